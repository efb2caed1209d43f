/*
 * Runs a timed test over one question pack, with each question shown in a ReviewFragment inside
 * R.id.container. onCreate loads the pack's questions into the static questionList, shows the
 * first one and starts the timer, either right away if the info dialog was confirmed before or
 * once its button is pressed. Fragments report back through onQuestionUpdate to step forward or
 * back, or to open the result screen. The result screen calls onResultAction to jump to a
 * question, possibly in review mode and with a new timer. onBackPressed may show an exit
 * interstitial, then clears the static state and finishes.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bc.leg.us.R;

import app.analytics.AnalyticsTracker;
import app.core.BaseScreen;
import app.core.CountdownTimer;
import app.core.PeriodicTimer;
import app.core.PrefsHelper;
import app.core.QuestionDeck;
import app.core.SettingsPrefs;
import app.core.TickListener;
import app.database.QuestionStore;
import app.ads.InterstitialAdWrapper;
import app.pack.util.PackLocaleKt;
import app.quiz.fragment.QuestionFragment;
import app.quiz.fragment.ReviewFragment;
import app.quiz.question.view.QuestionSelectListener;
import app.result.ui.ResultFragment;

import java.util.List;

import leg.bc.app.LEApplication;
import leg.bc.models.Pack;
import leg.bc.models.Question;

public class TestModeActivity extends BaseActivity implements QuestionFragment.QuestionListener, ResultFragment.ResultListener, QuestionSelectListener {


    /**
     * Filled from the Pack in onCreate and passed to every ReviewFragment and to the result
     * screen; they stay empty if no "item" extra arrived.
     */
    public String packGuid = "";
    public String localePackName = "";
    public String packName = "";
    /**
     * Static, so every navigation method reads the same list; set in onCreate from QuestionStore
     * and set to null in onBackPressed, so none of those methods may run after a back press.
     */
    public static List<Question> questionList;
    /**
     * Static position in questionList; the step methods keep it within 0..size-1, and
     * onResultAction overwrites it from the result bundle.
     */
    public static int questionIndex;
    /**
     * Replaced on every navigation step; the timer listener writes the time into whichever
     * fragment is held here, so it must be non-null once ticks arrive.
     */
    public ReviewFragment questionFragment;
    /**
     * Null until startTimer creates it and again after releaseTimer, which is how startTimer knows
     * to build a fresh one.
     */
    public PeriodicTimer timer;
    /**
     * Passed to each new ReviewFragment; onResultAction sets it from the result bundle, and
     * onCreate resets it to false.
     */
    public boolean reviewMode = false;
    public boolean continued = true;
    /**
     * Created and loaded in onCreate so the ad can be ready by the time onBackPressed calls show.
     */
    public InterstitialAdWrapper adController;

    /**
     * Listener for the exit interstitial. Each logging callback reports the configured ad unit and
     * the question threshold. onLoadFailed and onLoaded log nothing.
     */
    public BaseScreen.BaseScreenListener adCallback = new BaseScreen.BaseScreenListener() {
        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onExit() {
            AnalyticsTracker.Companion.getInstance().logTestExitAdDismissed(SettingsPrefs.getInterstitialTestExitAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialTestExitOverXQuestion(getApplicationContext()));
        }

        @Override
        public void onOpened() {
            AnalyticsTracker.Companion.getInstance().logTestExitAdLoaded(SettingsPrefs.getInterstitialTestExitAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialTestExitOverXQuestion(getApplicationContext()));
        }

        @Override
        public void onClicked() {
            AnalyticsTracker.Companion.getInstance().logTestExitInterstitialAdClicked(SettingsPrefs.getInterstitialTestExitAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialTestExitOverXQuestion(getApplicationContext()));
        }

        @Override
        public void onLoaded() {

        }
    };

    /**
     * Puts the Pack under "item", the key onCreate checks; Pack must be Parcelable because
     * onCreate reads it with getParcelableExtra.
     */
    public static void start(Context context, Pack pack) {
        Intent qIntent = new Intent(context, TestModeActivity.class);
        qIntent.putExtra("item", pack);
        context.startActivity(qIntent);
    }

    /**
     * "next" is checked before "prev", so a bundle with both moves forward; a bundle with neither
     * means the test is over, and only then are the time values used.
     */
    @Override
    public void onQuestionUpdate(Bundle bundle) {
        boolean next = bundle.getBoolean("next");
        boolean prev = bundle.getBoolean("prev");
        String timeString = bundle.getString("time", "");
        int timeSeconds = bundle.getInt("time_seconds");

        if (next) {
            showNextQuestion();
        } else if (prev) {
            showPreviousQuestion();
        } else {
            checkPlayStatus();

            //show result screen
            QuestionStore.setQuestions(questionList);

            ResultFragment resultF = ResultFragment.FACTORY.newTestResultInstance(packGuid, packName, timeString, timeSeconds);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.container, resultF, ResultFragment.TAG);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.addToBackStack(null);
            // The result screen goes on the back stack like the questions; commitAllowingStateLoss
            // avoids the exception a plain commit throws once state is saved.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * At the end the index is pushed back, e.g. size 10 and index 9 gives 10, which is clamped to
     * 9 and nothing is shown.
     */
    public void showNextQuestion() {

        questionIndex += 1;
        if (questionIndex > questionList.size() - 1) {
            questionIndex = questionList.size() - 1;
        } else {
            questionFragment = ReviewFragment.newInstance(packGuid, packName, localePackName, questionList.size(), questionList.get(questionIndex), reviewMode);
            questionFragment.setCurrentIndex(questionIndex);

            // A Handler made on the main thread posts the transaction to run after the current
            // callback returns rather than inside it.
            Handler queue = new Handler();
            queue.post(new Runnable() {
                @Override
                public void run() {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                    transaction.replace(R.id.container, questionFragment, "QuestionFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();

                    // Stops and restarts the existing timer object without creating a new one;
                    // with a null timer both calls do nothing.
                    stopTimer();
                    resumeTimer();
                }
            });
        }
    }

    /**
     * At index 0 the decrement gives -1, which is clamped back to 0 with no fragment change.
     */
    public void showPreviousQuestion() {
        questionIndex -= 1;
        if (questionIndex < 0) {
            questionIndex = 0;
        } else {
            questionFragment = ReviewFragment.newInstance(packGuid, packName, localePackName, questionList.size(), questionList.get(questionIndex), reviewMode);
            questionFragment.setCurrentIndex(questionIndex);

            Handler queue = new Handler();
            queue.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The animation pairs are reversed from showNextQuestion so the old question
                    // slides out the other way; the timer is not touched here.
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
                    transaction.replace(R.id.container, questionFragment, "QuestionFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * No bounds check: questionIndex must already be a valid position, as onResultAction sets it
     * from the "num" value.
     */
    public final void showCurrentQuestion() {
        questionFragment = ReviewFragment.newInstance(packGuid, packName, localePackName, questionList.size(), questionList.get(questionIndex), reviewMode);
        questionFragment.setCurrentIndex(questionIndex);

        Handler queue = new Handler();
        queue.post(new Runnable() {
            @Override
            public void run() {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transaction.replace(R.id.container, questionFragment, "QuestionFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

                stopTimer();
                resumeTimer();
            }
        });
    }

    public final void checkPlayStatus() {

        for (Question ques : questionList) {
            ques.getPlayStatus();
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    public void resumeTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Sets every question's play flag to false so a freshly opened pack starts with nothing marked
     * played.
     */
    public final void clearPlayStatus() {
        for (Question ques : questionList) {
            ques.setPlayStatus(false);
        }
    }

    public void trackExit(String actionType) {
    }

    /**
     * DIALOG
     */
    public final void showInfoDialog() {
        // Only the positive button starts the timer and stores the preference; onCreate reads that
        // preference and skips this dialog on later launches.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setPositiveButton(R.string.TEST_MODE_GOT_IT, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                startTimer();

                PrefsHelper.putBoolean(getApplicationContext(), getString(R.string.pref_show_test_info), true);
            }
        });
        builder.setTitle(R.string.TEST_MODE_TITLE);
        builder.setMessage(R.string.TEST_MODE_INFO);
        builder.create().show();
    }

    public final void startTimer() {
        if (timer == null) {
            // Called with 1000 and 10 * 3600 * 1000 = 36,000,000, ten hours in milliseconds, and
            // reports through timerListener.
            timer = new CountdownTimer(1000, 10 * 3600 * 1000, timerListener);
            timer.start();
        }
    }

    /**
     * Stopping before dropping the reference keeps an orphaned timer from ticking on; the null
     * lets the next startTimer build a new one.
     */
    public final void releaseTimer() {
        if (timer != null) {
            stopTimer();
            timer = null;
        }
    }

    @Override
    public void onResultAction(Bundle bundle) {
        if (bundle != null) {
            // A missing "num" gives 0, so the result screen reopens the first question.
            int questionIndex = bundle.getInt("num");
            continued = bundle.getBoolean("continue", false);
            reviewMode = bundle.getBoolean("review", false);

            TestModeActivity.questionIndex = questionIndex;

            // The timer is always released here and rebuilt only when continuing; in review
            // without continuing it stays null and later stop/resume calls do nothing.
            releaseTimer();
            if (continued) {
                releaseTimer();
                startTimer();
            }

            showCurrentQuestion();
        } else {
            reviewMode = false;
        }
    }


    public TickListener timerListener = new TickListener() {

        @Override
        public void onElapsed(long elapsedMillis) {
            // Example: 3,725,000 ms gives 3725 s, hour 1, min 3725 / 60 = 62 then % 60 = 2, sec 5;
            // hours are not wrapped, so 100 or more shows three digits.
            int totalSec = (int) (elapsedMillis / 1000);
            int min = totalSec / 60 % 60;
            int sec = totalSec % 60;
            int hour = totalSec / 3600;

            if (min > 59)
                min = 0;
            if (sec > 59)
                sec = 0;

            // Single-digit parts get the R.string.zero text in front so each part keeps two
            // characters.
            final String minString = (min < 10 ? getString(R.string.zero) : "") + min;
            final String secString = (sec < 10 ? getString(R.string.zero) : "") + sec;
            final String hourString = (hour < 10 ? getString(R.string.zero) : "") + hour;

            final String timeString = String.format("%s:%s:%s", hourString, minString, secString);

            // The fragment is updated through runOnUiThread so the view change happens on the main
            // thread whichever thread delivers the tick.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    questionFragment.showTimeText(timeString, totalSec);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // A threshold of 0 or less turns the exit ad off; e.g. threshold 5 with 7 questions played
        // shows it, 4 played does not.
        int overXQuestion = SettingsPrefs.getInterstitialTestExitOverXQuestion(getApplicationContext());
        if (overXQuestion > 0) {
            int numQuestionHasPlayed = SettingsPrefs.getNumQuestionPlay(getApplicationContext());
            if (numQuestionHasPlayed >= overXQuestion) {
                adController.show();
            }
        }

        // The played counter is reset on every back press, whether or not the ad was shown.
        SettingsPrefs.setNumQuestionPlay(getApplicationContext(), 0);

        boolean isResFrag = false;

        Fragment res = getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        if (res != null) {
            isResFrag = true;
        } else {
            isResFrag = false;
        }

        // The fragment under the "QuestionFragment" tag is cast to QuestionFragment so its play
        // status can be cleared before leaving.
        Fragment current = getSupportFragmentManager().findFragmentByTag("QuestionFragment");
        if (current != null) {
            QuestionFragment q = (QuestionFragment) current;
            q.clearPlayStatus();
        }

        if (!isResFrag) {
            AnalyticsTracker.Companion.getInstance().noOp();
        }

        // The static state is reset before finish so the next start reads only what onCreate
        // loads.
        questionIndex = 0;

        questionList = null;
        finish();
        // Set right after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // True once the info dialog's button has been pressed on an earlier launch.
        boolean showInfo = PrefsHelper.getBoolean(getApplicationContext(), getString(R.string.pref_show_test_info), false);

        reviewMode = false;

        trackExit("back");

        if (getIntent().hasExtra("item")) {

            Pack qPack = getIntent().getParcelableExtra("item");

            // The deck's questions go through QuestionStore and are read back, so questionList is
            // whatever list the store hands out.
            QuestionDeck deck = new QuestionDeck(this, qPack.getQpID());
            QuestionStore.setQuestions(deck.getQuestions());
            questionList = QuestionStore.getQuestionList();
            clearPlayStatus();

            localePackName = PackLocaleKt.getLocalePackName(qPack, this);
            packName = qPack.getName();
            packGuid = qPack.getGuid();

            // questionList.get(0) needs at least one question in the pack, or this throws.
            questionFragment = ReviewFragment.newInstance(packGuid, packName, localePackName, questionList.size(), questionList.get(0), false);
            questionFragment.setCurrentIndex(0);

            // Plain add without the back stack, so the first question is the base that later
            // replace calls stack on.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, questionFragment, "QuestionFragment");
            transaction.commit();

            if (showInfo) {
                startTimer();
            }
        }

        // Runs even when no "item" extra arrived; its button then starts a timer with no pack
        // loaded.
        if (!showInfo) {
            showInfoDialog();
        }

        adController = new InterstitialAdWrapper(getApplicationContext(), SettingsPrefs.getInterstitialTestExitAdUnit(getApplicationContext()), adCallback);
        adController.create();
        adController.load();
    }

    public void onDestroy() {
        releaseTimer();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Logging runs only when the application reports it is paused, which trackExit labels as
        // "home".
        if (((LEApplication) getApplication()).isPaused()) {
            trackExit("home");
            AnalyticsTracker.Companion.getInstance().noOp();
        }
    }

    @Override
    public void onQuestionSelected(int pos) {
        int numberOfAnswered = 0;
        for (Question ques : questionList) {
            if (ques.getPlayStatus()) {
                numberOfAnswered += 1;
            }
        }
    }
}
