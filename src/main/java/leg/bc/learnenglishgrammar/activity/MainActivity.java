/*
 * Runs a practice session over the question list held by QuestionStore, keeping the position in a
 * static index that the question and result fragments move through callbacks. onQuestionUpdate
 * moves forward or back, or swaps in the result fragment. onResultAction jumps back to a chosen
 * question, and onQuestionSelected recomputes topic and pack progress and stores it. Two
 * interstitial wrappers, rebuilt in each onCreate, show at counts read from SettingsPrefs, while
 * their listeners log analytics. Leaving through back logs the question the user quit on, resets
 * the played-question count and finishes.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.database.VocabDatabase;
import app.database.QuestionStore;
import app.quiz.fragment.QuestionFragment;
import app.quiz.topic.PreferenceProgressStore;
import app.core.fragment.practice.support.PracticeSession;
import app.quiz.question.view.QuestionSelectListener;
import app.result.ui.ResultFragment;
import app.ads.InterstitialAdWrapper;
import app.core.SettingsPrefs;
import app.core.BaseScreen;

import androidx.fragment.app.FragmentTransaction;

import bc.leg.us.R;

import java.util.List;

import leg.bc.app.LEApplication;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * Hosts one practice session. Questions are shown one fragment at a time, followed by a result
 * fragment. Its interstitial ads fire analytics events.
 */
public class MainActivity extends BaseActivity implements
		QuestionFragment.QuestionListener,
		ResultFragment.ResultListener,
		QuestionSelectListener
{
	/**
	 * Set from intent extras in onCreate; each is null if the starter omitted that extra.
	 */
	public String packGuid;
	public String topicName;
	/**
	 * Set in onCreate from the size of the loaded question list, not from the intent.
	 */
	public int questionCount;
	/**
	 * Counts forward moves made by this instance and is never reset. The next-question
	 * interstitial is timed from it.
	 */
	public int answerCount = 0;
	public String localePackName;
	public String packName;
	public String topicId;
	/**
	 * BACK_ARG and HOME_ARG are passed to onSessionAction, NUM_ARG carries the index chosen on the
	 * result screen, and NEXT_ARG and PREV_ARG are boolean flags in onQuestionUpdate's bundle.
	 */
	public static String BACK_ARG = "back";
	public static String HOME_ARG = "home";
	public static String NUM_ARG = "num";
	public static String NEXT_ARG = "next";
	public static String PREV_ARG = "prev";
	/**
	 * Static, so it outlives an instance. onDestroy resets it to 0 for the next session, but not
	 * when the activity is only recreated.
	 */
	public static int currentIndex;
	/**
	 * Static and shared, and reassigned from QuestionStore in every onCreate.
	 */
	public static List<Question> questions;
	public InterstitialAdWrapper exitInterstitial;
	public InterstitialAdWrapper nextInterstitial;
	/**
	 * Loaded and load-failed events are ignored. Opened, clicked and dismissed events are logged
	 * with the exit ad unit and the exit threshold.
	 */
	public BaseScreen.BaseScreenListener homeListener = new BaseScreen.BaseScreenListener() {
		@Override
		public void onLoaded() {

		}

		@Override
		public void onLoadFailed() {

		}

		@Override
		public void onOpened() {
			AnalyticsTracker.Companion.getInstance().logPracticeExitInterstitialAdLoaded(SettingsPrefs.getInterstitialExitOverAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeExitOverXQuestion(getApplicationContext()));
		}

		@Override
		public void onClicked() {
			AnalyticsTracker.Companion.getInstance().logPracticeExitInterstitialAdClicked(SettingsPrefs.getInterstitialExitOverAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeExitOverXQuestion(getApplicationContext()));
		}

		@Override
		public void onExit() {
			AnalyticsTracker.Companion.getInstance().logPracticeExitInterstitialAdDismissed(SettingsPrefs.getInterstitialExitOverAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeExitOverXQuestion(getApplicationContext()));
		}
	};
	/**
	 * Same event handling as homeListener, but logged with the next-question ad unit and the
	 * next-question limit.
	 */
	public BaseScreen.BaseScreenListener nextListener = new BaseScreen.BaseScreenListener() {
		@Override
		public void onLoaded() {

		}

		@Override
		public void onLoadFailed() {

		}

		@Override
		public void onOpened() {
			AnalyticsTracker.Companion.getInstance().logPracticeNextInterstitialAdLoaded(SettingsPrefs.getInterstitialNextQuestionAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeNext(getApplicationContext()));
		}

		@Override
		public void onClicked() {
			AnalyticsTracker.Companion.getInstance().logPracticeNextInterstitialAdClicked(SettingsPrefs.getInterstitialNextQuestionAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeNext(getApplicationContext()));
		}

		@Override
		public void onExit() {
			AnalyticsTracker.Companion.getInstance().logPracticeNextInterstitialAdDismissed(SettingsPrefs.getInterstitialNextQuestionAdUnit(getApplicationContext()), SettingsPrefs.getInterstitialPracticeNext(getApplicationContext()));
		}
	};

	@Override
	public void onQuestionUpdate(Bundle data)
	{
		boolean moveNext = data.getBoolean(NEXT_ARG);
		boolean movePrev = data.getBoolean(PREV_ARG);
		// NEXT takes priority when both flags are set. With neither flag set, the result screen
		// replaces the question.
		if (moveNext) {
			goToNextQuestion();
		} else if (movePrev) {
			goToPreviousQuestion();
		} else {
			boolean summary = data.getBoolean(QuestionFragment.ARG_PRACTICE);

			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			ResultFragment resultFragment = ResultFragment.FACTORY.newPracticeInstance(packGuid, packName, topicName);
			fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
			fragmentTransaction.replace(R.id.container, resultFragment, ResultFragment.TAG);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			fragmentTransaction.addToBackStack(null);
			// commitAllowingStateLoss does not throw after state has been saved, but in that case
			// the transaction can be lost when the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Returns the ceiling of the summed topic progress divided by the number of enabled topics.
	 * For example, three enabled topics at 50, 35 and 100 give 185 / 3 = 61.67, which becomes 62.
	 * A null list returns 0. An empty list gives 0/0 = NaN, which casts to 0.
	 */
	public final int calculateTopicProgress(final String qpID)
	{
		List<Topic> topics = Topic.findTopics(this.getApplicationContext(), qpID);
		if (topics == null)
			return 0;

		float total = 0;
		for (Topic topic : topics) {
			total += topic.getProgress();
		}
		float enabled = 0;
		for (Topic topic : topics) {
			if (topic.isEnable()) {
				enabled++;
			}
		}
		return (int) Math.ceil(total / enabled);
	}

	/**
	 * Floor of the share answered correctly. For example, 7 of 9 gives 77.78, which becomes 77. An
	 * empty list gives NaN from the double division, which casts to 0.
	 */
	public final int calculateScorePercent(List<Question> questions)
	{
		int count = questions.size();
		int numOfCorrect = 0;
		for (Question question : questions) {
			if (question.isCorrect()) {
				numOfCorrect++;
			}
		}
		return (int) Math.floor(numOfCorrect * 100.0 / count);
	}

	/**
	 * Merges the answered ids stored for topicId with the ids of questions played in the current
	 * list, skipping duplicates. The result is the ceiling of that count as a percent of the list
	 * size. For example, 3 stored ids plus 2 new ones over 12 questions gives 41.67, which becomes
	 * 42.
	 */
	public final int calculateOverallProgress()
	{
		VocabDatabase db = new VocabDatabase(getApplicationContext());
		List<String> questionIDList = db.getAnsweredQuestionIds(topicId);
		List<Question> questionList = QuestionStore.getQuestions();
		int length = questionList.size();
		for (int i = 0; i < length; ++i) {
			Question question = questionList.get(i);
			if (question.getPlayStatus() && !questionIDList.contains(question.getqID())) {
				questionIDList.add(question.getqID());
			}
		}
		float numOfQuestions = QuestionStore.getQuestions().size();
		float numOfQuestionPlayed = questionIDList.size();
		float progress = numOfQuestionPlayed * 100 / numOfQuestions;
		return (int) Math.ceil(progress);
	}

	/**
	 * The fragment is built now, but its transaction is posted, so it commits only after the
	 * current callback returns.
	 */
	public final void showCurrentQuestion()
	{
		final QuestionFragment questionFragment = QuestionFragment.newInstance(packGuid, localePackName, topicName, questionCount, true, questions.get(currentIndex));
		questionFragment.setCurrentIndex(currentIndex);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
				fragmentTransaction.replace(R.id.container, questionFragment, "QuestionPracticeFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	public void goToNextQuestion()
	{
		++answerCount;
		// Both counters advance before the bounds check, so answerCount keeps growing even on
		// presses made at the last question.
		++currentIndex;
		// A limit of 0 or less turns this off. If the session has at most the limit of questions,
		// the exit interstitial shows on passing the last one. Otherwise the next interstitial
		// shows on every limit-th move: with a limit of 5, after moves 5, 10 and 15.
		if (SettingsPrefs.getInterstitialPracticeNext(getApplicationContext()) > 0) {
			if (questionCount <= SettingsPrefs.getInterstitialPracticeNext(getApplicationContext())) {
				if (currentIndex == questionCount) {
					exitInterstitial.show();
				}
			} else {
				if (answerCount % SettingsPrefs.getInterstitialPracticeNext(getApplicationContext()) == 0) {
					nextInterstitial.show();
				}
			}
		}
		// Past the last question: stay on it and report it if it was not played.
		if (currentIndex > (questions.size() - 1)) {
			// Clamped so the index stays on the last valid question.
			currentIndex = questions.size() - 1;
			Question question = questions.get(currentIndex);
			if (!question.getPlayStatus()) {
				String quesType = question.getQuestionType();
				String key = packGuid + "_" + topicName + "_" + currentIndex;
				AnalyticsTracker.Companion.getInstance().ignorePackTopicQuestionType(key, quesType);
			}
			return;
		}

		// Same build and posted commit as showCurrentQuestion, for the new index.
		final QuestionFragment questionFragment = QuestionFragment.newInstance(packGuid, localePackName, topicName, questionCount, true, questions.get(currentIndex));
		questionFragment.setCurrentIndex(currentIndex);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
				fragmentTransaction.replace(R.id.container, questionFragment, "QuestionPracticeFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Moving back never shows an interstitial. A press on the first question is absorbed.
	 */
	public void goToPreviousQuestion()
	{
		--currentIndex;
		if (currentIndex < 0) {
			currentIndex = 0;
			return;
		}

		final QuestionFragment questionFragment = QuestionFragment.newInstance(packGuid, localePackName, topicName, questionCount, true, questions.get(currentIndex));
		questionFragment.setCurrentIndex(currentIndex);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// The animations are mirrored from forward moves, so the earlier question slides
				// in from the left.
				fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
				fragmentTransaction.replace(R.id.container, questionFragment, "QuestionPracticeFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	public final void updateProgress(final int overallProgress, final int scorePercent)
	{
		// Only packs whose name matches the current pack, ignoring case, are processed. Each one
		// stores the average of its topics' progress as its own.
		List<Pack> packs = Pack.findPacks(this.getApplicationContext());
		for (Pack pack : packs) {
			if (!pack.getName().equalsIgnoreCase(packName)) {
				continue;
			}
			// The progress store is created again for each matching pack, and each save recomputes
			// that pack's topic average.
			new PreferenceProgressStore(getApplicationContext()).saveProgress(pack.getGuid(), pack.getQpID(), calculateTopicProgress(pack.getQpID()));
		}
	}

	@Override
	public void onResultAction(Bundle data)
	{
		// A null bundle is ignored. A bundle without NUM_ARG gives index 0, the default of getInt.
		if (data != null) {
			currentIndex = data.getInt(NUM_ARG);
			showCurrentQuestion();
		}
	}

	@Override
	public void onBackPressed()
	{
		boolean isSummaried = true;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
		// Finding the result fragment means the session reached the summary.
		if (fragment == null) {
			isSummaried = false;
		}
		// The exit interstitial shows once the played count reaches a positive limit. The count is
		// reset on every back press regardless.
		if (SettingsPrefs.getInterstitialPracticeExitOverXQuestion(getApplicationContext()) > 0) {
			if (SettingsPrefs.getNumQuestionPlay(getApplicationContext()) >= SettingsPrefs.getInterstitialPracticeExitOverXQuestion(getApplicationContext())) {
				exitInterstitial.show();
			}
		}
		SettingsPrefs.setNumQuestionPlay(getApplicationContext(), 0);

		if (!isSummaried) {
			// The key uses a 1-based position. For example, pack guid g and topic t at index 2
			// give "g_t_3".
			String key = packGuid + "_" + topicName + "_" + (currentIndex + 1);
			AnalyticsTracker.Companion.getInstance().ignorePackTopicQuestion(key);
		}
		finish();
		// Called after finish, so the exit uses these animations.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Started here and released in onDestroy, so a recreation releases and starts it again.
		PracticeSession.getInstance().start(getApplicationContext());
		questions = QuestionStore.getQuestions();
		onSessionAction(BACK_ARG);

		Intent intent = getIntent();
		questionCount = questions.size();

		// Intent extras are read on every start, a recreation too, since the intent is kept.
		intent.getStringExtra(QuestionFragment.ARG_PACK_ID);
		packGuid = intent.getStringExtra(QuestionFragment.ARG_PACK_GUID);
		packName = intent.getStringExtra(QuestionFragment.ARG_PACK_NAME);
		localePackName = intent.getStringExtra(QuestionFragment.ARG_LOCALE_PACK_NAME);
		topicName = intent.getStringExtra(QuestionFragment.ARG_TOPIC_NAME);
		topicId = intent.getStringExtra(QuestionFragment.ARG_TOPIC_ID);

		// An existing question fragment means the activity was recreated.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("QuestionPracticeFragment");
		if (fragment == null) {
			// Requires at least one question; get(0) throws on an empty list.
			final QuestionFragment questionFragment = QuestionFragment.newInstance(packGuid, localePackName, topicName, questionCount, true, questions.get(0));
			questionFragment.setCurrentIndex(0);

			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.container, questionFragment, "QuestionPracticeFragment");
			// The first question is not added to the back stack, unlike the fragments committed
			// later.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			// The restored fragment keeps its arguments but not its index, which the kept static
			// index gives back.
			((QuestionFragment) fragment).setCurrentIndex(currentIndex);
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			for (Fragment each : fragments) {
				// Each fragment is hidden in its own transaction before the matching question
				// fragment alone is shown again.
				FragmentTransaction hideTransaction = fm.beginTransaction();
				hideTransaction.hide(each);
				hideTransaction.commit();
			}
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.show(fragment);
			fragmentTransaction.commit();
		}
		// Both interstitials are rebuilt on every onCreate, using keys read from preferences.
		exitInterstitial = new InterstitialAdWrapper(getApplicationContext(), SettingsPrefs.getInterstitialExitOverAdUnit(getApplicationContext()), homeListener);
		exitInterstitial.create();
		exitInterstitial.load();

		nextInterstitial = new InterstitialAdWrapper(getApplicationContext(), SettingsPrefs.getInterstitialNextQuestionAdUnit(getApplicationContext()), nextListener);
		nextInterstitial.create();
		nextInterstitial.load();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A recreation, such as on rotation, keeps the index for the restored question.
		if (!isChangingConfigurations()) {
			currentIndex = 0;
		}
		PracticeSession.getInstance().release();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Uses the app-wide flag to tell leaving from switching. Pressing Home pauses and then
		// stops this activity with no resume in between, so the flag is true. Opening another
		// screen of the app resumes it first, so the flag is false here.
		if (((LEApplication) getApplication()).isPaused()) {
			onSessionAction(HOME_ARG);
		}
	}

	/**
	 * The index only selects which question's topic id receives the overall progress. It must be
	 * within the list.
	 */
	@Override
	public void onQuestionSelected(int index)
	{
		List<Question> questions = QuestionStore.getQuestions();
		VocabDatabase db = new VocabDatabase(this);
		int overallProgress = calculateOverallProgress();
		db.updateTopicProgress(overallProgress, questions.get(index).gettID());

		int scorePercent = calculateScorePercent(questions);
		updateProgress(overallProgress, scorePercent);
	}

	/**
	 * Receives BACK_ARG from onCreate and HOME_ARG from onStop.
	 */
	public void onSessionAction(String type)
	{
	}
}
