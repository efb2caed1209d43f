/*
 * Robolectric tests for test mode: the pack list with native ad rows, how the question deck is
 * drawn for a pack, the info dialog that holds back the timer, the timer's text and thread, the
 * result screen, review, continue and the exit interstitial. Tests reach the pack list through the
 * splash and home screens, then open the first pack's test; `openTest` reuses an already open
 * list. The fields list, controller and test carry that state through the helpers.
 * TestModeActivity's static questionList and questionIndex are read and set directly, and the
 * @After hook destroys the activity so its timer thread does not outlive a test.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.core.PrefsHelper;
import app.core.QuestionDeck;
import app.core.SettingsPrefs;
import app.core.TickListener;
import app.database.VocabDatabase;
import app.quiz.fragment.ReviewFragment;
import app.result.ui.ResultFragment;
import bc.leg.us.R;
import leg.bc.admob.views.AdmobNativeView;
import leg.bc.learnenglishgrammar.activity.SplashScreenActivity;
import leg.bc.learnenglishgrammar.activity.TestModeActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

public class TestModeTest extends AppTest {
    private TestTopicActivity list;
    private ActivityController<TestModeActivity> controller;
    private TestModeActivity test;

    @After
    public void stopTimer() {
        // A test that has already destroyed the screen sets this field to null, so it is not
        // destroyed twice.
        if (controller != null) controller.destroy();
    }

    /**
     * Consumes the activity's started intents until one targets the wanted class, skipping any
     * others started before it; if none does, the test fails.
     */
    private static Intent started(Activity from, Class<?> target) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(target.getName())) return next;
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    private static void idle() {
        // Advances two seconds of virtual time so the delayed posts from loading and transitions
        // have run.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    /** Splash stores the remote-config ad settings; FirstActivity's Test button opens the pack list. */
    private void openPackList() {
        // The splash screen runs first so the ad settings it stores are in place before the list
        // uses them.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        installPacks();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.firstPage_bgTest_imageView).performClick();
        list = Robolectric.buildActivity(TestTopicActivity.class, started(first, TestTopicActivity.class)).setup().get();
        idle();
    }

    /** Taps the first pack row and starts the test it opens; the index is static, a new process starts at 0. */
    private void openTest() {
        if (list == null) openPackList();
        RecyclerView rv = list.findViewById(R.id.topicTestMode_item_recyclerView);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestModeActivity.questionIndex = 0;
        controller = Robolectric.buildActivity(TestModeActivity.class, started(list, TestModeActivity.class)).setup();
        test = controller.get();
        idle();
    }

    /**
     * Presses the positive button of the latest dialog, which in these tests is the test-mode info
     * dialog.
     */
    private void gotIt() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReviewFragment question() {
        return (ReviewFragment) test.getSupportFragmentManager().findFragmentByTag("QuestionFragment");
    }

    private String counter() {
        return ((TextView) question().getView().findViewById(R.id.total_question_textView)).getText().toString();
    }

    /**
     * The timer ticks on its own thread in real time, so this polls the count view up to 100
     * times, 50 ms apart, and returns the first non-empty text that differs from the given one;
     * passing "" accepts the first tick.
     */
    private String waitForTick(String after) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = question().countView.getText().toString();
            if (!shown.isEmpty() && !shown.equals(after)) return shown;
            Thread.sleep(50);
        }
        throw new AssertionError("no tick after " + after);
    }

    private void next() {
        question().getView().findViewById(R.id.bottomBar_next_layout).performClick();
        idle();
    }

    /** Finishes the test from the top-right button and returns the result screen. */
    private ResultFragment finish() {
        question().getView().findViewById(R.id.top_right_textView).performClick();
        idle();
        Fragment result = test.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        assertTrue(result != null && result.isVisible());
        return (ResultFragment) result;
    }

    private boolean inReview() {
        // Review mode needs the fragment flag, the review bottom bar and the touch-blocking
        // overlay all in place.
        View root = question().getView();
        return question().isReview
                && root.findViewById(R.id.bottomBar_review_layout).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.prevent_touch).getVisibility() == View.VISIBLE;
    }

    @Test
    public void packListShowsAdRowsAndOpensTheTestOfAPack() {
        openPackList();
        RecyclerView rv = list.findViewById(R.id.topicTestMode_item_recyclerView);
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // Nine packs with an ad in every fourth slot (remote config x = 4).
        assertEquals(11, adapter.getItemCount());
        // Nine packs with ads at positions 3 and 7 give rows pack, pack, pack, ad, pack, pack,
        // pack, ad, pack, pack, pack; view type 1 marks the ad rows.
        for (int i = 0; i < 11; i++) assertEquals(i == 3 || i == 7 ? 1 : 0, adapter.getItemViewType(i));
        View pack = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Beginner Pack 1", ((TextView) pack.findViewById(R.id.itemTest_packName_textView)).getText().toString());
        ViewGroup ad = (ViewGroup) rv.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(ad.getChildAt(0) instanceof AdmobNativeView);

        pack.performClick();
        // The tapped row passes its pack to the test screen as the "item" extra.
        Pack chosen = started(list, TestModeActivity.class).getParcelableExtra("item");
        assertEquals("Beginner Pack 1", chosen.getName());
    }

    @Test
    public void testTakesTwoQuestionsOfEachTopic() {
        openTest();
        List<Question> questions = TestModeActivity.questionList;
        Map<String, Set<String>> byTopic = new HashMap<>();
        // Questions are grouped by topic id so the per-topic draw can be counted.
        for (Question q : questions) {
            if (!byTopic.containsKey(q.gettID())) byTopic.put(q.gettID(), new HashSet<String>());
            byTopic.get(q.gettID()).add(q.getqID());
        }
        // The first pack has two topics and two questions are drawn from each, so the deck holds 4
        // and the counter starts at "1 / 4".
        assertEquals(2, byTopic.size());
        for (Set<String> ids : byTopic.values()) assertEquals(2, ids.size());
        assertEquals(4, questions.size());
        assertEquals("1 / 4", counter());
    }

    @Test
    public void deckNeverRepeatsAQuestionAndReachesEveryOne() {
        installPacks();
        Map<String, Set<String>> seen = new HashMap<>();
        // Twenty decks are drawn for pack "4"; within a deck no question may appear twice, and
        // across all the decks every topic must have shown all 4 of its questions.
        for (int run = 0; run < 20; run++) {
            Map<String, Set<String>> picked = new HashMap<>();
            for (Question q : new QuestionDeck(app, "4").getQuestions()) {
                if (!picked.containsKey(q.gettID())) picked.put(q.gettID(), new HashSet<String>());
                // A set's add returns false for an id it already holds, which flags a question
                // repeated inside one deck.
                assertTrue("question repeated", picked.get(q.gettID()).add(q.getqID()));
                if (!seen.containsKey(q.gettID())) seen.put(q.gettID(), new HashSet<String>());
                seen.get(q.gettID()).add(q.getqID());
            }
        }
        for (Set<String> ids : seen.values()) assertEquals(4, ids.size());

        // a topic of one question gives that one question
        VocabDatabase db = new VocabDatabase(app);
        List<String> ids = db.getQuestionIdsByTopic(Topic.findTopics(app, "4").get(0).getTopicId() + "");
        // Keeps only the first question of the first topic, so the deck draws 1 from that topic
        // and 2 from the other, 3 in all.
        db.deleteQuestionsByIds(ids.subList(1, ids.size()));
        List<String> deck = new ArrayList<>();
        for (Question q : new QuestionDeck(app, "4").getQuestions()) deck.add(q.getqID());
        assertEquals(3, deck.size());
        assertTrue(deck.contains(ids.get(0)));
    }

    @Test
    public void infoDialogShowsOnceAndHoldsTheTimer() {
        openTest();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(test.getString(R.string.TEST_MODE_INFO), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        // While the info dialog is open the timer has not been created.
        assertNull(test.timer);
        gotIt();
        assertNotNull(test.timer);
        // Pressing the button stores a flag so the dialog is not shown again.
        assertTrue(PrefsHelper.getBoolean(app, app.getString(R.string.pref_show_test_info), false));

        controller.destroy();
        openTest();
        // The latest dialog is still the one from the first run, so no new info dialog appeared
        // and the timer started right away.
        assertSame(info, ShadowDialog.getLatestDialog());
        assertNotNull(test.timer);
    }

    @Test
    public void timerCountsInTheQuestionScreen() throws Exception {
        openTest();
        assertEquals(View.GONE, question().countView.getVisibility());
        final Thread[] ticking = new Thread[1];
        // Wraps the screen's listener so the thread delivering ticks can be captured while the
        // shown text still updates.
        final TickListener shown = test.timerListener;
        test.timerListener = elapsed -> {
            ticking[0] = Thread.currentThread();
            shown.onElapsed(elapsed);
        };
        gotIt();
        assertEquals("00:00:00", waitForTick(""));
        assertEquals(View.VISIBLE, question().countView.getVisibility());
        // The next tick after zero must show between one and nine seconds.
        assertTrue(waitForTick("00:00:00").matches("00:00:0[1-9]"));

        // leaving the test ends the timer's thread
        controller.destroy();
        controller = null;
        // Destroying the screen must end the ticking thread within two seconds.
        ticking[0].join(2000);
        assertFalse(ticking[0].isAlive());
    }

    @Test
    public void timerTextIsHoursMinutesSeconds() {
        openTest();
        // 61 minutes and 5 seconds is 3665000 ms, which shows as 01:01:05 with each field padded
        // to two digits.
        test.timerListener.onElapsed((61 * 60 + 5) * 1000L);
        assertEquals("01:01:05", question().countView.getText().toString());
        test.timerListener.onElapsed(59 * 1000L);
        assertEquals("00:00:59", question().countView.getText().toString());
        // 10 hours 11 minutes 12 seconds shows as 10:11:12.
        test.timerListener.onElapsed(((10 * 60 + 11) * 60 + 12) * 1000L);
        assertEquals("10:11:12", question().countView.getText().toString());
    }

    @Test
    public void finishingShowsTheResultWithTheTimeTaken() throws Exception {
        openTest();
        gotIt();
        // Waits for the first tick and then the one after it, so the time read is later than
        // 00:00:00.
        String shown = waitForTick(waitForTick(""));
        ResultFragment result = finish();
        View root = result.getView();
        TextView time = root.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The time taken on the result screen equals the last tick shown before finishing.
        assertEquals(test.getString(R.string.TIME_TAKEN) + " " + shown, time.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_review).getVisibility());
        LinearLayout circles = root.findViewById(R.id.root_result_circle);
        // The first row of result circles holds one circle for each of the 4 questions.
        assertEquals(4, ((ViewGroup) circles.getChildAt(0)).getChildCount());
    }

    @Test
    public void reviewWalksTheAnswersReadOnlyFromTheFirst() {
        openTest();
        gotIt();
        next();
        next();
        finish().getView().findViewById(R.id.tv_review).performClick();
        idle();
        // Entering review drops the timer.
        assertNull(test.timer);
        int offWhite = ContextCompat.getColor(test, R.color.off_white);
        for (int i = 0; i < 4; i++) {
            assertEquals((i + 1) + " / 4", counter());
            assertTrue(inReview());
            View root = question().getView();
            // Previous is disabled only on the first question and next only on the last.
            assertEquals(i > 0, root.findViewById(R.id.bt_review_prev).isEnabled());
            assertEquals(i < 3, root.findViewById(R.id.bt_review_next).isEnabled());
            root.findViewById(R.id.bt_review_ans).performClick();
            // Tapping the answer button highlights its own shadow in off-white and sets the
            // your-answer shadow to 0.
            assertEquals(offWhite, ((ColorDrawable) root.findViewById(R.id.bt_shadow_answer).getBackground()).getColor());
            // A color of 0 means fully transparent, so the your-answer shadow is cleared.
            assertEquals(0, ((ColorDrawable) root.findViewById(R.id.bt_shadow_your_answer).getBackground()).getColor());
            root.findViewById(R.id.bt_your_ans).performClick();
            assertEquals(offWhite, ((ColorDrawable) root.findViewById(R.id.bt_shadow_your_answer).getBackground()).getColor());
            if (i < 3) {
                root.findViewById(R.id.bt_review_next).performClick();
                idle();
            }
        }
    }

    @Test
    public void reviewWithTheAnswerKeyLeavesUnansweredQuestionsUnanswered() {
        openPackList();
        // "A and an" keeps an MCQ and its drag and drop gap question, so the deck holds both.
        VocabDatabase db = new VocabDatabase(app);
        List<String> ids = db.getQuestionIdsByTopic(Topic.findTopics(app, "4").get(1).getTopicId() + "");
        // Removes the second and fourth questions of the second topic, leaving two, so the deck
        // must draw both of them.
        db.deleteQuestionsByIds(Arrays.asList(ids.get(1), ids.get(3)));
        openTest();
        gotIt();
        View result = finish().getView();
        String score = ((TextView) result.findViewById(R.id.tv_score)).getText().toString();
        String notAnswered = ((TextView) result.findViewById(R.id.tv_not_answers)).getText().toString();
        result.findViewById(R.id.tv_review).performClick();
        idle();
        // Shows the answer key on all four questions without answering any of them.
        for (int i = 0; i < 4; i++) {
            question().getView().findViewById(R.id.bt_review_ans).performClick();
            if (i < 3) question().getView().findViewById(R.id.bt_review_next).performClick();
            idle();
        }
        result = finish().getView();
        // Score and not-answered count are unchanged, and no question is marked played, so viewing
        // answers in review does not answer them.
        assertEquals(score, ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(notAnswered, ((TextView) result.findViewById(R.id.tv_not_answers)).getText().toString());
        for (Question q : TestModeActivity.questionList) assertFalse(q.getPlayStatus());
    }

    @Test
    public void continueReturnsToTheFirstUnansweredQuestion() {
        openTest();
        gotIt();
        for (int i = 0; i < 3; i++) next();
        assertEquals("4 / 4", counter());
        // Questions 1 and 2 stand answered, 3 left open.
        List<Question> questions = TestModeActivity.questionList;
        // Sets the played flags by hand so the third question is the first one left open.
        questions.get(0).setPlayStatus(true);
        questions.get(1).setPlayStatus(true);
        questions.get(2).setPlayStatus(false);
        Object oldTimer = test.timer;
        finish().getView().findViewById(R.id.tv_continue).performClick();
        idle();
        // Continue jumps to the first unplayed question, the third, outside review mode.
        assertEquals("3 / 4", counter());
        assertFalse(question().isReview);
        assertNotNull(test.timer);
        // Continuing creates a new timer instead of reusing the old one.
        assertNotEquals(oldTimer, test.timer);
    }

    @Test
    public void tappingACircleOpensThatQuestionForReview() {
        openTest();
        gotIt();
        LinearLayout circles = finish().getView().findViewById(R.id.root_result_circle);
        ((ViewGroup) circles.getChildAt(0)).getChildAt(2).performClick();
        idle();
        assertEquals("3 / 4", counter());
        assertTrue(inReview());
    }

    @Test
    public void testOfQuestionsWithNoViewIsWalkedReviewedAndLeft() {
        openPackList();
        // Switches the questions to the DICTATION type before the test opens.
        setQuestionType("DICTATION");
        openTest();
        gotIt();
        next();
        // Stepping back from question 2 returns to question 1.
        question().getView().findViewById(R.id.bottom_previous_layout).performClick();
        idle();
        assertEquals("1 / 4", counter());
        finish().getView().findViewById(R.id.tv_review).performClick();
        idle();
        assertTrue(inReview());
        question().getView().findViewById(R.id.bt_review_ans).performClick();
        question().getView().findViewById(R.id.bt_review_next).performClick();
        idle();
        assertEquals("2 / 4", counter());
        // The back button leaves the test from within review.
        test.onBackPressed();
        assertTrue(test.isFinishing());
    }

    @Test
    public void backShowsTheExitInterstitialOnlyPastItsThreshold() {
        // The played count stands for checked questions; b() tells a loaded, not yet shown ad.
        openTest();
        // At 4 played questions, back finishes the screen while the interstitial is still loaded,
        // resets the count to 0 and clears the static question list.
        SettingsPrefs.setNumQuestionPlay(app, 4);
        test.onBackPressed();
        assertTrue(test.isFinishing());
        assertTrue(test.adController.interstitial.isLoaded());
        assertEquals(0, SettingsPrefs.getNumQuestionPlay(app));
        assertNull(TestModeActivity.questionList);

        controller.destroy();
        openTest();
        // At 5 played questions, the interstitial is no longer loaded after back, and the count is
        // still reset to 0.
        SettingsPrefs.setNumQuestionPlay(app, 5);
        test.onBackPressed();
        assertFalse(test.adController.interstitial.isLoaded());
        assertEquals(0, SettingsPrefs.getNumQuestionPlay(app));
    }
}
