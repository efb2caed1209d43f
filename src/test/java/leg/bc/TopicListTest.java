/*
 * Robolectric tests of the topic list for pack "5": each test seeds the first two topics at 50%
 * and 75% in the database, opens the pack list, taps its second row and builds the topic activity
 * from the intent that tap started. They check the rows with their percentages and an optional ad
 * row, the pack percentage derived from its topics, the edit-mode reset behind a confirmation
 * dialog, and the intents and result codes that link the topic list to the practice screen and
 * back to the pack list. The lists show what the database holds, so tests change progress there
 * directly and then deliver an activity result to make the lists reload.
 */
package leg.bc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.arrange.packs.SharedPrefsPackSource;
import app.core.SettingsPrefs;
import app.database.QuestionStore;
import app.database.VocabDatabase;
import app.quiz.fragment.QuestionFragment;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * A 2000dp tall screen lets the RecyclerViews lay out every row, so the row helpers can reach each
 * position the tests click and read.
 */
@Config(qualifiers = "h2000dp")
public class TopicListTest extends AppTest {
    /**
     * The pack list that started the topic list; tests hand it the topic list's result to check
     * that it reloads or finishes.
     */
    private PackActivity packs;
    /**
     * Topic ids of pack "5" in the order the database returns them; index 0 is the row shown as
     * Plural nouns and index 1 is Simple present, which the assertions below rely on.
     */
    private List<String> topicIds;

    /** Opens the pack list from the app's start and taps Beginner Pack 2, whose topics are seeded at 50% and 75%. */
    private TopicActivity openTopics() {
        installPacks();
        VocabDatabase db = new VocabDatabase(app);
        topicIds = db.getTopicIdsByPack("5");
        db.updateTopicProgress(50, topicIds.get(0));
        db.updateTopicProgress(75, topicIds.get(1));
        packs = PackListTest.openPacks();
        PackListTest.row(packs, R.id.pack_item_recyclerView, 1).performClick();
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent here to keep its extras.
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, shadowOf(packs).getNextStartedActivity()).setup().get();
        // Runs the main looper's queued tasks so the list is filled before the caller reads its
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return topics;
    }

    private List<String> rows(Activity activity) {
        return PackListTest.rows(activity, R.id.topic_item_recyclerView);
    }

    @Test
    public void topicListShowsProgressAndAdRows() {
        // With this setting at 2 the ad row lands between the two topics, as the expected rows
        // show; its headline Test ad comes from AdLoader.loadAd.
        SettingsPrefs.setNativeExpressTopicListEvery(app, 2);
        TopicActivity topics = openTopics();
        assertEquals("Beginner Pack 2", ((Toolbar) topics.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Plural nouns 50%", "ad: Test ad", "Simple present 75%"), rows(topics));
        // Outside edit mode a topic row shows its arrow and hides the reset icon;
        // topicResetAfterConfirm checks the opposite in edit mode.
        assertEquals(View.VISIBLE, PackListTest.row(topics, R.id.topic_item_recyclerView, 0).findViewById(R.id.itemPack_arrow_imageView).getVisibility());
        assertEquals(View.GONE, PackListTest.row(topics, R.id.topic_item_recyclerView, 0).findViewById(R.id.itemPack_refresh_imageView).getVisibility());
    }

    @Test
    public void packProgressIsTheTopicsAverageRoundedUp() {
        TopicActivity topics = openTopics();
        // Both pack sources give 63: the topics at 50 and 75 average 62.5, which is rounded up.
        assertEquals("63", Pack.findPacks(app).get(1).getProgress());
        assertEquals("63", new SharedPrefsPackSource(app).loadArrangedPacks().get(1).getProgress());

        // A practice session stores its topic's progress; on return the lists show the new average.
        PackListTest.row(topics, R.id.topic_item_recyclerView, 0).performClick();
        new VocabDatabase(app).updateTopicProgress(100, topicIds.get(0));
        // Answering the started practice intent with RESULT_OK makes the topic list reload
        // progress from the database.
        shadowOf(topics).receiveResult(shadowOf(topics).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Plural nouns 100%", "Simple present 75%"), rows(topics));
        // Even a cancelled result from the topic list makes the pack list reload: (100 + 75) / 2 =
        // 87.5, shown as 88%.
        shadowOf(packs).receiveResult(topics.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beginner Pack 2 88%", PackListTest.rows(packs, R.id.pack_item_recyclerView).get(1));
        assertEquals("88", Pack.findPacks(app).get(1).getProgress());
    }

    @Test
    public void topicResetAfterConfirm() {
        TopicActivity topics = openTopics();
        VocabDatabase db = new VocabDatabase(app);
        String qId = db.getQuestionIdsByTopic(topicIds.get(0)).get(0);
        // Marks one question of the first topic as answered, so the reset has a stored answer to
        // clear.
        db.saveUserResponse(qId, topicIds.get(0), "[]", true);
        PackListTest.clickEdit(topics);
        assertEquals(View.VISIBLE, PackListTest.row(topics, R.id.topic_item_recyclerView, 0).findViewById(R.id.itemPack_refresh_imageView).getVisibility());
        assertEquals(View.GONE, PackListTest.row(topics, R.id.topic_item_recyclerView, 0).findViewById(R.id.itemPack_arrow_imageView).getVisibility());
        PackListTest.row(topics, R.id.topic_item_recyclerView, 0).performClick();
        assertNull(shadowOf(topics).getNextStartedActivity());

        // The reset icon opens a confirmation dialog, and its positive button confirms the reset.
        PackListTest.row(topics, R.id.topic_item_recyclerView, 0).findViewById(R.id.itemPack_refresh_imageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Plural nouns 0%", "Simple present 75%"), rows(topics));
        assertEquals(0, Topic.findTopics(app, "5").get(0).getProgress());
        assertTrue(db.getAnsweredQuestionIds(topicIds.get(0)).isEmpty());
        // The pack falls to 38: (0 + 75) / 2 = 37.5, rounded up.
        assertEquals("38", Pack.findPacks(app).get(1).getProgress());
    }

    @Test
    public void tappingATopicOpensItsPractice() {
        TopicActivity topics = openTopics();
        // Row 1 is Simple present here, since this test leaves the ad setting alone and no ad row
        // appears.
        PackListTest.row(topics, R.id.topic_item_recyclerView, 1).performClick();
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BCQP0002", intent.getStringExtra(QuestionFragment.ARG_PACK_GUID));
        assertEquals("5", intent.getStringExtra(QuestionFragment.ARG_PACK_ID));
        assertEquals("Beginner Pack 2", intent.getStringExtra(QuestionFragment.ARG_PACK_NAME));
        assertEquals("Beginner Pack 2", intent.getStringExtra(QuestionFragment.ARG_LOCALE_PACK_NAME));
        assertEquals("Simple present", intent.getStringExtra(QuestionFragment.ARG_TOPIC_NAME));
        assertEquals(topicIds.get(1), intent.getStringExtra(QuestionFragment.ARG_TOPIC_ID));
        // The tap has already loaded the chosen topic's four questions into QuestionStore before
        // the practice screen starts.
        List<Question> questions = QuestionStore.getQuestions();
        assertEquals(4, questions.size());
        for (Question question : questions)
            assertEquals(topicIds.get(1), question.gettID());

        // Building MainActivity from the same intent shows that its extras are enough to open the
        // practice fragment.
        MainActivity practice = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(practice.getSupportFragmentManager().findFragmentByTag("QuestionPracticeFragment"));

        // The session's result closes both lists when it carries code 3.
        shadowOf(topics).receiveResult(intent, 3, null);
        assertTrue(topics.isFinishing());
        // The topic list passes 2001 up to its caller, and the pack list finishes on that code as
        // well.
        assertEquals(2001, shadowOf(topics).getResultCode());
        shadowOf(packs).receiveResult(topics.getIntent(), 2001, null);
        assertTrue(packs.isFinishing());
    }
}
