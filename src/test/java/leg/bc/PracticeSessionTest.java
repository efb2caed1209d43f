/*
 * Drives a practice session in MainActivity for one topic. start finds the topic by title, builds
 * the intent extras, puts the topic's questions into QuestionStore, and keeps the controller, the
 * activity and the topic id in fields for the helpers. Each test must call start, because
 * endSession tears down the session after every test. The MCQ choice views are found by the ids
 * 2000 plus the choice index, and answer picks choices and then presses check. The helpers read
 * state back both from the shown fragment and from the database, so the tests can check what is
 * displayed and what is stored.
 */
package leg.bc;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.InstructionImages;
import app.core.SettingsPrefs;
import app.database.QuestionStore;
import app.database.VocabDatabase;
import app.pack.util.PackLocaleKt;
import app.quiz.fragment.QuestionFragment;
import app.result.ui.ResultFragment;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * The practice session: MainActivity started as TopicActivity starts it for a topic, its
 * questions shown one at a time, answered through the MCQ buttons.
 */
public class PracticeSessionTest extends AppTest {
    /**
     * Topic titles the tests open; start matches them exactly against the installed topics.
     */
    private static final String A_AN = "A and an", PRESENT_CONT = "Present continuous";
    private ActivityController<MainActivity> session;
    private MainActivity a;
    private String topicId;

    private void start(String topicTitle) {
        // Packs are installed only once, so a test that installs them and changes them before
        // calling start keeps its changes.
        if (Pack.findPacks(app).isEmpty()) installPacks();
        for (Pack pack : Pack.findPacks(app)) {
            for (Topic topic : Topic.findTopics(app, pack.getQpID())) {
                if (!topic.getTitle().equals(topicTitle)) continue;
                // Attaches the topic's questions to the topic object; topic.getQuestion() then
                // supplies the list put into QuestionStore.
                Topic.setQuestiontoTopic(app, topic);
                Intent intent = new Intent(app, MainActivity.class);
                intent.putExtra(QuestionFragment.ARG_FILENAME, pack.getPath());
                intent.putExtra(QuestionFragment.ARG_PACK_ID, pack.getQpID());
                intent.putExtra(QuestionFragment.ARG_PACK_GUID, pack.getGuid());
                intent.putExtra(QuestionFragment.ARG_PACK_NAME, pack.getName());
                intent.putExtra(QuestionFragment.ARG_LOCALE_PACK_NAME, PackLocaleKt.getLocalePackName(pack, app));
                intent.putExtra(QuestionFragment.ARG_TOPIC_NAME, topic.getTitle());
                intent.putExtra(QuestionFragment.ARG_TOPIC_ID, String.valueOf(topic.getTopicId()));
                // Questions are handed over through the static QuestionStore, not through the
                // intent, so q(index) reads the same objects the session changes.
                QuestionStore.setQuestions(topic.getQuestion());
                topicId = String.valueOf(topic.getTopicId());
                // setup() runs the activity through to resumed; the idle that follows lets the
                // first question fragment appear.
                session = Robolectric.buildActivity(MainActivity.class, intent).setup();
                a = session.get();
                idle();
                return;
            }
        }
        throw new AssertionError(topicTitle);
    }

    @After
    public void endSession() {
        // Tears down whichever session is current; tests that start a second session reassign
        // session, so only the last one is torn down here.
        session.pause().stop().destroy();
    }

    private static void idle() {
        // Runs the posted and delayed work for the next two seconds, enough for slide transitions
        // and other delayed steps to finish.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    private View v(int id) {
        // Looks views up inside the fragment now in the container, so after a slide to another
        // question the ids resolve against the new question.
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    private String text(int id) {
        // Collapses runs of whitespace, such as line breaks, into single spaces, so displayed text
        // compares against a one-line string.
        return ((TextView) v(id)).getText().toString().replaceAll("\\s+", " ");
    }

    private void click(int id) {
        View view = v(id);
        // Fails on a disabled view; otherwise a click on it would do nothing and a later assertion
        // would fail with a less clear message.
        assertTrue("enabled " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    private void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private Question q(int index) {
        return QuestionStore.getQuestions().get(index);
    }

    /** The stored response and its isCorrect flag, e.g. "[1] 1", or null. */
    private String saved(int index) {
        // Reads the stored response for the question's id; for example "[0,2] 1" means choices 0
        // and 2 were saved and marked correct.
        Cursor c = new VocabDatabase(app).getUserResponses(q(index).getqID());
        try {
            return c.moveToFirst() ? new String(c.getBlob(c.getColumnIndex("responseData"))) + " " + c.getInt(c.getColumnIndex("isCorrect")) : null;
        } finally {
            c.close();
        }
    }

    /** Visibility of each right/wrong mark on the question. */
    private List<Integer> marks() {
        List<Integer> marks = new ArrayList<>();
        ViewGroup root = (ViewGroup) v(R.id.root_question);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Right and wrong marks are found by their view tag among the question root's direct
            // children.
            if ("answer:image:check".equals(root.getChildAt(i).getTag())) marks.add(root.getChildAt(i).getVisibility());
        }
        return marks;
    }

    private int topicProgress() {
        for (Pack pack : Pack.findPacks(app)) {
            for (Topic topic : Topic.findTopics(app, pack.getQpID())) {
                // Reloads the topics from storage each time, so the value reflects what the
                // session has saved.
                if (String.valueOf(topic.getTopicId()).equals(topicId)) return topic.getProgress();
            }
        }
        throw new AssertionError(topicId);
    }

    private String packProgress() {
        for (Pack pack : Pack.findPacks(app)) {
            for (Topic topic : Topic.findTopics(app, pack.getQpID())) {
                if (String.valueOf(topic.getTopicId()).equals(topicId)) return pack.getProgress();
            }
        }
        throw new AssertionError(topicId);
    }

    private void answer(int... choices) {
        // Choice views have ids starting at 2000, so answer(0, 2) clicks ids 2000 and 2002, then
        // presses check.
        for (int choice : choices) click(2000 + choice);
        click(R.id.bottomBar_check_layout);
    }

    @Test
    public void answerIsCheckedAndSaved() {
        start(A_AN);
        assertEquals("I have ___ apple.", text(R.id.tv_question));
        // Check stays disabled until a choice is picked.
        assertFalse(v(R.id.bottomBar_check_layout).isEnabled());
        click(2001);
        // A pick on its own saves nothing; the response is stored only when check is pressed.
        assertNull(saved(0));
        click(R.id.bottomBar_check_layout);
        assertTrue(q(0).getPlayStatus());
        assertTrue(q(0).isCorrect());
        assertEquals("[1] 1", saved(0));
        assertEquals(1, marks().size());
        // After check the choices and check are disabled, while the show-answer and reset buttons
        // become usable.
        assertFalse(v(2000).isEnabled());
        assertFalse(v(R.id.bottomBar_check_layout).isEnabled());
        assertTrue(v(R.id.bottom_answer_layout).isEnabled());
        assertTrue(v(R.id.bottomBar_reset_layout).isEnabled());
    }

    @Test
    public void correctAnswerIsShownAndHidden() {
        start(A_AN);
        answer(0);
        // A wrong pick is stored with isCorrect 0.
        assertEquals("[0] 0", saved(0));
        assertEquals("Answer", text(R.id.lbl_answer));
        // Showing the answer moves the half-alpha highlight from the user's pick to the correct
        // choice and hides the marks; pressing again switches back, and the stored response does
        // not change.
        click(R.id.bottom_answer_layout);
        assertEquals(0.5f, v(2001).getAlpha(), 0);
        assertEquals(1f, v(2000).getAlpha(), 0);
        assertFalse(marks().contains(View.VISIBLE));
        assertEquals("Your answer", text(R.id.lbl_answer));
        click(R.id.bottom_answer_layout);
        assertEquals(1f, v(2001).getAlpha(), 0);
        assertEquals(0.5f, v(2000).getAlpha(), 0);
        assertTrue(marks().contains(View.VISIBLE));
        assertEquals("Answer", text(R.id.lbl_answer));
        assertEquals("[0] 0", saved(0));
        // an answer that is the first choice is undimmed again too
        click(R.id.bottomBar_next_layout);
        answer(1);
        click(R.id.bottom_answer_layout);
        assertEquals(0.5f, v(2000).getAlpha(), 0);
        click(R.id.bottom_answer_layout);
        assertEquals(1f, v(2000).getAlpha(), 0);
    }

    @Test
    public void resetsWholeOrResponsesAndRemembersTheChoice() {
        start(PRESENT_CONT);
        // one answer: reset at once, no dialog
        answer(0);
        // With a single answer picked, reset acts at once: no dialog opens, the stored response
        // and marks are cleared, and the choice can be picked again.
        click(R.id.bottomBar_reset_layout);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(q(0).getPlayStatus());
        assertNull(saved(0));
        assertTrue(marks().isEmpty());
        assertTrue(v(2000).isEnabled());
        assertFalse(v(2000).isSelected());

        click(R.id.bottomBar_next_layout);
        click(R.id.bottomBar_next_layout);
        assertEquals("3 / 4", text(R.id.total_question_textView));
        // two answers (choices 0 and 2): 0 and 1 is one right and one wrong
        answer(0, 1);
        // Choices 0 and 1 make one right and one wrong pick, so the whole response is stored as
        // incorrect.
        assertEquals("[0,1] 0", saved(2));
        click(R.id.bottomBar_reset_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The partial reset clears the stored response and the marks but keeps the right pick
        // (choice 0) selected, so adding choice 2 then gives a correct response.
        clickIn(dialog, R.id.bt_some_reset);
        assertFalse(dialog.isShowing());
        assertTrue(v(2000).isSelected());
        assertFalse(v(2001).isSelected());
        assertTrue(marks().isEmpty());
        assertNull(saved(2));
        assertFalse(q(2).getPlayStatus());
        answer(2);
        assertEquals("[0,2] 1", saved(2));

        click(R.id.bottomBar_reset_layout);
        dialog = ShadowDialog.getLatestDialog();
        // Ticking the checkbox before choosing the whole reset makes that choice the default for
        // later resets.
        clickIn(dialog, R.id.checkBox);
        clickIn(dialog, R.id.bt_whole_reset);
        assertFalse(v(2000).isSelected());
        assertFalse(v(2002).isSelected());
        assertNull(saved(2));

        // remembered: the whole question resets without asking
        answer(0, 2);
        click(R.id.bottomBar_reset_layout);
        // No new dialog appears, because the latest dialog is still the earlier one, yet the whole
        // question is reset.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(v(2000).isSelected());
        assertFalse(q(2).getPlayStatus());
        assertNull(saved(2));
    }

    @Test
    public void nextAndPreviousSlideBetweenQuestions() {
        start(A_AN);
        assertEquals("1 / 4", text(R.id.total_question_textView));
        // Previous is disabled on the first question.
        assertFalse(v(R.id.bottom_previous_layout).isEnabled());
        // a pick not yet checked is checked on the way
        click(2001);
        // Moving on checks the pending pick first, so it is saved before question 2 appears.
        click(R.id.bottomBar_next_layout);
        assertEquals("[1] 1", saved(0));
        assertEquals("2 / 4", text(R.id.total_question_textView));
        assertEquals("She is ___ doctor.", text(R.id.tv_question));
        click(R.id.bottom_previous_layout);
        assertEquals("1 / 4", text(R.id.total_question_textView));
        // Back on question 1 the checked state is shown again: the pick is at half alpha and can
        // no longer be changed.
        assertEquals(0.5f, v(2001).getAlpha(), 0);
        assertEquals(1f, v(2000).getAlpha(), 0);
        assertFalse(v(2001).isEnabled());
        assertEquals("[1] 1", saved(0));
        assertTrue(q(0).isCorrect());
    }

    @Test
    public void movesStillPendingWhenTheSessionClosesAreDropped() {
        start(A_AN);
        click(R.id.bottomBar_next_layout);
        // a pick not yet checked holds the move for the result to show; the screen closes first
        click(2001);
        // Previous is clicked without idling, so the move is still queued when the session is
        // destroyed; the idle afterwards runs the queued work after the screen is gone.
        v(R.id.bottom_previous_layout).performClick();
        session.pause().stop().destroy();
        idle();

        start(A_AN);
        click(2001);
        // Two quick next clicks queue moves that never finish; a new session still opens on
        // question 1 of 4, so the pending moves were not kept.
        v(R.id.bottomBar_next_layout).performClick();
        v(R.id.bottomBar_next_layout).performClick();
        session.pause().stop().destroy();
        idle();
        start(A_AN);
        assertEquals("1 / 4", text(R.id.total_question_textView));
    }

    @Test
    public void questionOfAKindWithNoViewCanBeLeft() {
        // Packs are installed before setQuestionType runs, so start does not install them again
        // and the changed question type is kept.
        installPacks();
        setQuestionType("DICTATION");
        start(A_AN);
        click(R.id.bottomBar_next_layout);
        assertEquals("2 / 4", text(R.id.total_question_textView));
        click(R.id.bottom_previous_layout);
        assertEquals("1 / 4", text(R.id.total_question_textView));
        // Info, next, previous and the result screen must still work for a question type that has
        // no question view.
        click(R.id.icon_info);
        click(R.id.top_right_textView);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG));
    }

    @Test
    public void rotationKeepsTheSessionOnItsQuestion() {
        start(A_AN);
        click(R.id.bottomBar_next_layout);
        // recreate replaces the activity instance, so the field is refreshed from the controller
        // before any view is looked up.
        session.recreate();
        a = session.get();
        idle();
        assertEquals("2 / 4", text(R.id.total_question_textView));
        answer(0);
        assertTrue(q(1).isCorrect());
        // One correct answer out of the topic's 4 questions gives 25.
        assertEquals(25, topicProgress());
        click(R.id.bottomBar_next_layout);
        assertEquals("3 / 4", text(R.id.total_question_textView));
        // The subtitle still shows the topic name after the activity is rebuilt.
        assertEquals(A_AN, text(R.id.subtitle_textView));
    }

    @Test
    public void infoShowsTheInstructionImageOfTheType() throws Exception {
        start(A_AN);
        click(R.id.icon_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The info dialog loads a drawable for the current question's type.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_instruction)).getDrawable());
        InstructionImages images = InstructionImages.InstructionImagesFactory.forLanguage(5);
        // Image paths depend on the language index and the question; the paths asserted here are
        // the ones returned for indexes 5 and 1.
        assertEquals("instruction/Japanese/mcqbuttondefaultwtimage.webp", images.getMcqImage(q(0)));
        assertEquals("instruction/Japanese/gapfillpicker.webp", images.getGapFillImage(q(2)));
        assertEquals("instruction/Chinese-Trad/groupingquestion.webp", InstructionImages.InstructionImagesFactory.forLanguage(1).getGroupingImage());
        for (int language : new int[]{1, 2, 3, 5, 6}) {
            // open throws if an asset is missing, so this loop checks that the MCQ image exists
            // for each listed language.
            app.getAssets().open(InstructionImages.InstructionImagesFactory.forLanguage(language).getMcqImage(q(0))).close();
        }
    }

    @Test
    public void resultShowsScoreAndReopensAQuestionFromItsCircle() {
        start(A_AN);
        answer(1);
        click(R.id.bottomBar_next_layout);
        // a pick not yet checked is checked on the way to the result
        click(2001);
        click(R.id.top_right_textView);
        ResultFragment result = (ResultFragment) a.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        View root = result.getView();
        // Score counts only the one correct answer; the two questions never reached count as not
        // answered.
        assertEquals("Score: 1 / 4", ((TextView) root.findViewById(R.id.tv_score)).getText().toString().replaceAll("\\s+", " "));
        assertEquals("Not answered: 2", ((TextView) root.findViewById(R.id.tv_not_answers)).getText().toString().replaceAll("\\s+", " "));
        assertEquals("[1] 0", saved(1));
        // The first row of circles holds one circle per question, labelled from 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) root.findViewById(R.id.root_result_circle)).getChildAt(0);
        assertEquals(4, row.getChildCount());
        assertEquals("1", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        idle();
        // Tapping circle 1 puts a QuestionFragment back in the container, showing that question in
        // its checked state.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QuestionFragment);
        assertEquals("1 / 4", text(R.id.total_question_textView));
        assertEquals(0.5f, v(2001).getAlpha(), 0);
        assertFalse(v(2001).isEnabled());
    }

    @Test
    public void continueOpensTheFirstUnansweredQuestion() {
        start(A_AN);
        answer(1);
        click(R.id.top_right_textView);
        View root = a.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG).getView();
        // Continue skips the answered question 1 and opens question 2, the first without an
        // answer.
        root.findViewById(R.id.tv_continue).performClick();
        idle();
        assertEquals("2 / 4", text(R.id.total_question_textView));
        assertEquals("She is ___ doctor.", text(R.id.tv_question));
    }

    @Test
    public void answeringUpdatesTheTopicProgress() {
        start(A_AN);
        assertEquals(0, topicProgress());
        answer(1);
        assertEquals(25, topicProgress());
        // the pack's progress, the average of its two topics, is stored too
        assertEquals("13", packProgress());
        click(R.id.bottomBar_next_layout);
        answer(1);
        assertEquals(50, topicProgress());
        click(R.id.bottom_previous_layout);
        click(R.id.bottomBar_reset_layout);
        // Resetting the second question's answer lowers the topic progress back to one correct
        // answer in four.
        assertEquals(25, topicProgress());
    }

    @Test
    public void nextInterstitialOnEveryThirdMoveOfALongerSession() {
        start(A_AN);
        click(R.id.bottomBar_next_layout);
        click(R.id.bottomBar_next_layout);
        // After two moves the next interstitial is still loaded; the third move uses it, so it is
        // no longer loaded afterwards.
        assertTrue(a.nextInterstitial.interstitial.isLoaded());
        click(R.id.bottomBar_next_layout);
        assertFalse(a.nextInterstitial.interstitial.isLoaded());
        // The exit interstitial is untouched by next moves, and next is disabled on the last
        // question.
        assertTrue(a.exitInterstitial.interstitial.isLoaded());
        assertEquals("4 / 4", text(R.id.total_question_textView));
        assertFalse(v(R.id.bottomBar_next_layout).isEnabled());
        session.pause().stop().destroy();

        // a session of no more questions than the threshold gets no next interstitial
        SettingsPrefs.setInterstitialPracticeNext(app, 4);
        start(A_AN);
        for (int i = 0; i < 3; i++) click(R.id.bottomBar_next_layout);
        assertTrue(a.nextInterstitial.interstitial.isLoaded());
        assertTrue(a.exitInterstitial.interstitial.isLoaded());
    }

    @Test
    public void exitInterstitialAfterTheThresholdOfCheckedQuestions() {
        SettingsPrefs.setInterstitialPracticeExitOverXQuestion(app, 2);
        start("Verb to be");
        answer(1);
        // Only one question has been checked, fewer than the threshold of 2, so leaving keeps the
        // exit interstitial loaded; the checked-question counter is still reset to 0.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(a.exitInterstitial.interstitial.isLoaded());
        assertEquals(0, SettingsPrefs.getNumQuestionPlay(app));
        session.pause().stop().destroy();

        start(A_AN);
        answer(1);
        click(R.id.bottomBar_next_layout);
        answer(0);
        // Checked questions are counted across the session; two checks reach the threshold.
        assertEquals(2, SettingsPrefs.getNumQuestionPlay(app));
        Toolbar toolbar = (Toolbar) v(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton child, so every ImageButton child
            // is clicked to leave the session.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
        // Leaving after reaching the threshold uses the exit interstitial and resets the counter;
        // the next interstitial is left loaded.
        assertFalse(a.exitInterstitial.interstitial.isLoaded());
        assertTrue(a.nextInterstitial.interstitial.isLoaded());
        assertEquals(0, SettingsPrefs.getNumQuestionPlay(app));
    }
}
