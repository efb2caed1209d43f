/*
 * Runs the first-start install end to end and checks the data it leaves. The first test follows
 * the splash screen to the home screen, which starts the progress screen and the install service.
 * It runs the service by hand, idling the main looper until the completion broadcast has arrived
 * and the screen is finishing. It then compares each stored pack, topic and question with the
 * catalog and the pack's asset file. The other tests drive the progress screen with local
 * broadcasts, install the packs more than once, save user responses and count open SQLite
 * connections around VocabDatabase calls, each on a database AppTest has removed before the test.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.core.PackCatalog;
import app.core.PackLoader;
import app.database.VocabDatabase;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.InsertProgressActivity;
import leg.bc.learnenglishgrammar.activity.SplashScreen2Activity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.models.ItemPack;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/** The first-start database install: FirstActivity, InsertProgressActivity, InsertDatabaseService. */
public class InstallTest extends AppTest {
    /**
     * The progress broadcasts' action: the receiver registered below and the broadcasts sent to
     * the progress screen both use it.
     */
    private static final String ACTION = "leg.bc.learnenglishgrammar.BROADCAST_PERCENT";

    @Test
    public void firstStartInstallsTheNinePacksAndClosesTheProgressScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen2Activity.class).setup().get();
        // Moves the main looper's clock one second ahead so work the splash screen has posted
        // within that time runs, including the start of the next screen whose intent is read
        // below.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent firstIntent = shadowOf(splash).getNextStartedActivity();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, firstIntent).setup().get();
        // On an empty database the home screen is expected to start the progress screen.
        Intent progress = shadowOf(first).getNextStartedActivity();
        assertEquals(InsertProgressActivity.class.getName(), progress.getComponent().getClassName());
        Intent service = null;
        // Takes started services off the queue until the install service is found; intents without
        // a component are skipped.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null && service == null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(InsertDatabaseService.class.getName())) service = i;
        }
        assertNotNull(service);

        InsertProgressActivity screen = Robolectric.buildActivity(InsertProgressActivity.class, progress).setup().get();
        assertEquals("0%", ((TextView) screen.findViewById(R.id.dialogInsert_compliancePercentage_textView)).getText().toString());
        // A one-element array, since the anonymous receiver can only capture effectively final
        // locals; |= keeps it true once any broadcast carried INSTALL_EXTRA true.
        final boolean[] done = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] |= intent.getBooleanExtra(InsertDatabaseService.INSTALL_EXTRA, false);
            }
        }, new IntentFilter(ACTION));
        // Robolectric only records started services, so the service is created and given one start
        // command here.
        Robolectric.buildService(InsertDatabaseService.class, service).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        // Idling every 20 ms delivers the service's broadcasts and the screen's posted work; the
        // loop ends once both conditions hold or after 30 real seconds, and the asserts below tell
        // which one failed.
        while (!(done[0] && screen.isFinishing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        assertTrue(screen.isFinishing());

        // Every pack reads back through Pack/Topic as its asset file reads through PackLoader.
        List<Pack> packs = Pack.findPacks(app);
        ArrayList<Pack> catalog = new PackCatalog().getPacks();
        assertEquals(9, packs.size());
        Set<String> kinds = new TreeSet<>();
        for (int p = 0; p < 9; p++) {
            Pack pack = packs.get(p);
            assertEquals(catalog.get(p).getGuid(), pack.getGuid());
            assertEquals(catalog.get(p).getName(), pack.getName());
            // Stored packs come back in catalog order with qpIDs from 4: p = 0 gives "4", p = 8
            // gives "12".
            assertEquals("" + (p + 4), pack.getQpID());
            // The asset name is the pack's guid in lower case plus ".json".
            ItemPack asset = PackLoader.loadPack(app, PackLoader.assetPath(pack.getGuid().toLowerCase() + ".json"), true);
            List<Topic> topics = Topic.findTopics(app, pack.getQpID());
            assertEquals(asset.getTopics().size(), topics.size());
            for (int t = 0; t < topics.size(); t++) {
                Topic topic = topics.get(t);
                Topic.setQuestiontoTopic(app, topic);
                assertEquals(asset.getTopics().get(t).getTitle(), topic.getTitle());
                assertTrue(topic.isEnable());
                List<Question> questions = topic.getQuestion();
                // Each topic is expected to hold four questions, in the database as in the asset.
                assertEquals(4, questions.size());
                for (int q = 0; q < 4; q++) {
                    Question stored = questions.get(q);
                    // form reduces both questions to the same field string, so stored and asset
                    // data must agree on every field it joins.
                    assertEquals(form(asset.getTopics().get(t).getQuestion().get(q)), form(stored));
                    assertEquals("" + topic.getTopicId(), stored.gettID());
                    // No response has been saved yet, so no question reads as played.
                    assertFalse(stored.getPlayStatus());
                    // Response type and layout are joined without a separator, and the TreeSet
                    // sorts and drops repeats; "GROUPING " means both were empty strings, since a
                    // null would print as null.
                    kinds.add(stored.getQuestionType() + " " + stored.getResponseType() + stored.getQuestionLayout());
                }
            }
        }
        assertEquals("[FIB button, FIB dragdrop, FIB text, GROUPING , LABELLING , MATCHSORT , MCQ button, MCQ picker,"
                + " REORDERING horizontal, REORDERING vertical]", kinds.toString());

        // The answers in the forms the views read (Beginner Pack 1 and Advanced Pack 1).
        List<Topic> beginner = Topic.findTopics(app, "4");
        Topic.setQuestiontoTopic(app, beginner.get(0));
        Topic.setQuestiontoTopic(app, beginner.get(1));
        Question mcq = beginner.get(0).getQuestion().get(0);
        // Answer lists hold different element kinds per question type: a JsonPrimitive index for
        // MCQ, a Java list of strings per gap for FIB, a JsonArray for GROUPING.
        assertEquals(2, ((JsonPrimitive) mcq.getAnswers().get(0)).getAsInt());
        Question fib = beginner.get(0).getQuestion().get(1);
        assertEquals("[[am], [are]]", fib.getAnswers().toString());
        assertTrue(fib.getAnswers().get(0) instanceof ArrayList);
        assertEquals("gap", fib.getQuestionRightCol().get(1).getType());
        assertNull(fib.getQuestionRightCol().get(1).getData());
        Question grouping = beginner.get(1).getQuestion().get(3);
        assertEquals("GROUPING", grouping.getQuestionType());
        assertEquals(6, ((JsonArray) grouping.getAnswers().get(0)).size());
        assertEquals(2, ((JsonArray) grouping.getAnswers().get(0)).get(1).getAsInt());
        // qpID "11" is the eighth pack (index 7, as 7 + 4 = 11); this takes its second topic.
        Topic advanced = Topic.findTopics(app, "11").get(1);
        Topic.setQuestiontoTopic(app, advanced);
        // The inner element prints as "[1,4]" without spaces, as a Gson JsonArray does, where a
        // Java list of numbers would print "[1, 4]".
        assertEquals("[[1,4]]", advanced.getQuestion().get(3).getAnswers().toString());
    }

    @Test
    public void progressScreenClosesOnlyAtOneHundred() throws Exception {
        InsertProgressActivity screen = Robolectric.buildActivity(InsertProgressActivity.class,
                new Intent(app, InsertProgressActivity.class)).setup().get();
        TextView text = screen.findViewById(R.id.dialogInsert_compliancePercentage_textView);
        ProgressBar bar = screen.findViewById(R.id.circle_progress_bar);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

        broadcasts.sendBroadcast(new Intent(ACTION).putExtra(InsertDatabaseService.PERCENT_EXTRA, 44));
        // waitFor runs the screen's animation until the text reaches 44%, then the bar is checked
        // at the same value.
        waitFor(screen, text, "44%");
        assertEquals(44, bar.getProgress());
        // The service's failure broadcast and a lower value leave it as it is; back does nothing.
        broadcasts.sendBroadcast(new Intent(ACTION));
        broadcasts.sendBroadcast(new Intent(ACTION).putExtra(InsertDatabaseService.PERCENT_EXTRA, 22));
        screen.onBackPressed();
        // The text never equals an empty target, so this idles the full half second, giving the
        // ignored broadcasts and back press time to show any change before the text is checked.
        waitFor(screen, text, "");
        assertEquals("44%", text.getText().toString());
        assertFalse(screen.isFinishing());

        // The install flag together with 100 percent is what lets the screen close.
        broadcasts.sendBroadcast(new Intent(ACTION).putExtra(InsertDatabaseService.INSTALL_EXTRA, true)
                .putExtra(InsertDatabaseService.PERCENT_EXTRA, 100));
        waitFor(screen, text, "100%");
        assertEquals(100, bar.getProgress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedPacksAreNotInsertedTwice() {
        installPacks();
        installPacks();
        // Removing the arranged-packs preference makes the third install run without it, and the
        // packs still must not be duplicated.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.pref_arranged_packs)).commit();
        installPacks();

        List<Pack> packs = Pack.findPacks(app);
        assertEquals(9, packs.size());
        // The last pack keeps qpID "12", so no extra rows with later ids were added.
        assertEquals("12", packs.get(8).getQpID());
        List<Topic> topics = Topic.findTopics(app, "4");
        assertEquals(2, topics.size());
        Topic.setQuestiontoTopic(app, topics.get(0));
        assertEquals(4, topics.get(0).getQuestion().size());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, new Intent(app, FirstActivity.class)).setup().get();
        // With packs stored, the home screen starts neither the progress screen nor the install
        // service.
        assertNull(shadowOf(first).getNextStartedActivity());
        // Drains every started service intent, checking that none is the install service.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(InsertDatabaseService.class.getName()));
        }
    }

    @Test
    public void storedUserResponseComesBackOnItsQuestion() {
        installPacks();
        Topic topic = Topic.findTopics(app, "5").get(1);
        Topic.setQuestiontoTopic(app, topic);
        Question question = topic.getQuestion().get(2);
        VocabDatabase db = new VocabDatabase(app);
        // Two saves for one question: the later one is what reads back, and only one answered id
        // is counted.
        db.saveUserResponse(question.getqID(), question.gettID(), "[3, 6]", true);
        db.saveUserResponse(question.getqID(), question.gettID(), "[2, 6]", false);

        Topic.setQuestiontoTopic(app, topic);
        Question played = topic.getQuestion().get(2);
        assertEquals(question.getqID(), played.getqID());
        assertTrue(played.getPlayStatus());
        assertFalse(played.isCorrect());
        assertEquals("[2, 6]", played.getUserResponses());
        // A neighbouring question with no saved response stays unplayed.
        assertFalse(topic.getQuestion().get(1).getPlayStatus());
        assertEquals(1, db.getAnsweredQuestionIds(question.gettID()).size());
    }

    @Test
    public void progressUpdatesAndIdQueriesCloseTheirConnections() {
        installPacks();
        VocabDatabase db = new VocabDatabase(app);
        // Counted after the install and after this VocabDatabase is built, so only the calls below
        // must leave the count unchanged.
        int open = openConnections();
        db.updatePackProgress(50, "4");
        db.updateTopicProgress(50, "1");
        db.resetTopicProgress("4");
        assertEquals(0, db.getAnsweredQuestionIds("1").size());
        assertEquals(2, db.getTopicIdsByPack("4").size());
        assertEquals(4, db.getQuestionIdsByTopic("1").size());
        // Deleting pack "12" also leaves no topic ids for it, as the last assertion checks.
        db.deletePack("12");
        assertEquals(open, openConnections());
        assertEquals(0, db.getTopicIdsByPack("12").size());
    }

    /** The SQLite connections opened in this process and not closed. */
    private static int openConnections() {
        // Reads SQLiteDatabase's private static map of active databases by reflection and counts
        // only those still open, holding the map's lock while iterating.
        Map<SQLiteDatabase, Object> databases = ReflectionHelpers.getStaticField(SQLiteDatabase.class, "sActiveDatabases");
        int open = 0;
        synchronized (databases) {
            for (SQLiteDatabase database : databases.keySet()) {
                if (database.isOpen()) open++;
            }
        }
        return open;
    }

    private static String form(Question q) {
        // Joining every field with "|" lets one assertEquals compare whole questions, and a
        // failure shows both strings side by side.
        return q.getQuestionType() + "|" + q.getResponseType() + "|" + q.getQuestionLayout() + "|" + q.getOptionsLayout()
                + "|" + q.getCommandLabel() + "|" + q.getQuestionBody() + "|" + q.getLeftCol() + "|" + q.getQuestionRightCol()
                + "|" + q.getChoice() + "|" + q.getAnswers() + "|" + q.getModelParagraph();
    }

    /** Runs the screen's animation until it shows the text (or for half a second if none is given). */
    private static void waitFor(Activity screen, TextView text, String shown) throws InterruptedException {
        // Ten seconds when a real text is awaited; an empty target never matches, so it always
        // waits the full 500 ms.
        long end = System.currentTimeMillis() + (shown.isEmpty() ? 500 : 10000);
        while (!text.getText().toString().equals(shown) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
