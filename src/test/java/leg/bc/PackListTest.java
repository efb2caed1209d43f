/*
 * Checks the pack list screen in PackActivity, opened the way FirstActivity's Practice button
 * opens it. Each test first calls installPacks, which comes from AppTest, then reads the rows the
 * RecyclerView has bound. The tests cover the saved order and the ad rows, drag reordering in edit
 * mode, resetting a pack's progress, and deep links into one pack's topics. The helpers expect the
 * main looper to be drained before rows are read, because only bound rows have a view holder to
 * inspect.
 */
package leg.bc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.arrange.packs.PackStoreImpl;
import app.arrange.packs.SharedPrefsPackSource;
import app.core.SettingsPrefs;
import app.database.VocabDatabase;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Topic;

/**
 * The tall screen qualifier gives the RecyclerView room to lay out every row, including the ad
 * rows, so findViewHolderForAdapterPosition returns a holder for each position that rows and row
 * ask about.
 */
@Config(qualifiers = "h2000dp")
public class PackListTest extends AppTest {
    /**
     * Pack names in the order the installed packs are listed when no drag has been saved; the drag
     * test builds its expected order from this list.
     */
    private static final List<String> CATALOG = Arrays.asList("Beginner Pack 1", "Beginner Pack 2",
            "Elementary Pack 1", "Elementary Pack 2", "Elementary Pack 3", "Intermediate Pack 1",
            "Intermediate Pack 2", "Advanced Pack 1", "Advanced Pack 2");

    /** Opens the pack list as FirstActivity's Practice button does. */
    static PackActivity openPacks() {
        // getNextStartedActivity returns the intent the click tried to start; that intent is then
        // used to build the real PackActivity, so PackActivity receives the same extras the button
        // sends.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.firstPage_bgPractice_imageView).performClick();
        PackActivity packs = Robolectric.buildActivity(PackActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // Drains posted work such as list loading, so the rows exist when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return packs;
    }

    /** What each row shows: "name percent", or "ad: headline" for an ad row. */
    static List<String> rows(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        List<String> rows = new ArrayList<>();
        // Reads every adapter position, so the count includes ad rows; a position with no laid-out
        // holder would throw here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.itemPack_packName_textView);
            // Ad rows have no pack name view, which is how they are told apart from pack rows.
            if (name == null) {
                TextView headline = row.findViewById(R.id.contentad_headline);
                rows.add("ad: " + (headline == null ? null : headline.getText()));
            } else {
                rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.itemPack_packPercent_textView)).getText());
            }
        }
        return rows;
    }

    static void clickEdit(Activity activity) {
        activity.findViewById(R.id.action_edit_pack).performClick();
        // Toggling edit mode changes which rows exist and which handles show, so the looper is
        // drained before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity activity, int recyclerId, int position) {
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Reads the order saved in shared preferences directly, not what the screen shows, so the
        // tests can tell when a reorder is actually stored.
        for (Pack pack : new SharedPrefsPackSource(RuntimeEnvironment.getApplication()).loadArrangedPacks())
            names.add(pack.getName());
        return names;
    }

    @Test
    public void listsPacksInSavedOrderWithAdRows() {
        // With N = 3 an ad follows every two packs, at indexes 2, 5, 8 and 11; 9 packs plus 4 ads
        // make 13 rows, and no ad follows the last pack.
        SettingsPrefs.setNativeExpressQuestionEveryXRow(app, 3);
        installPacks();
        PackActivity activity = openPacks();
        assertEquals(Arrays.asList("Beginner Pack 1 0%", "Beginner Pack 2 0%", "ad: Test ad",
                "Elementary Pack 1 0%", "Elementary Pack 2 0%", "ad: Test ad",
                "Elementary Pack 3 0%", "Intermediate Pack 1 0%", "ad: Test ad",
                "Intermediate Pack 2 0%", "Advanced Pack 1 0%", "ad: Test ad",
                "Advanced Pack 2 0%"), rows(activity, R.id.pack_item_recyclerView));
        // Outside edit mode a pack row shows its arrow and hides its drag handle.
        assertEquals(View.VISIBLE, row(activity, R.id.pack_item_recyclerView, 0).findViewById(R.id.itemPack_arrow_imageView).getVisibility());
        assertEquals(View.GONE, row(activity, R.id.pack_item_recyclerView, 0).findViewById(R.id.itemPack_drag_imageView).getVisibility());

        // Without a saved order the database order and its progress are shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_arranged_packs").commit();
        // With the saved order removed, row 1 is expected to show the 40% just stored for pack id
        // "5", so the list must be read back from the database with its progress.
        new VocabDatabase(app).updatePackProgress(40, "5");
        List<String> rows = rows(openPacks(), R.id.pack_item_recyclerView);
        assertEquals("Beginner Pack 2 40%", rows.get(1));
        assertEquals(13, rows.size());
    }

    @Test
    public void dragReorderIsSavedWhenEditModeEnds() throws Exception {
        SettingsPrefs.setNativeExpressQuestionEveryXRow(app, 3);
        installPacks();
        PackActivity activity = openPacks();
        clickEdit(activity);
        RecyclerView list = activity.findViewById(R.id.pack_item_recyclerView);
        // In edit mode the list has 9 rows, one per pack, with no ad rows, and every row shows its
        // drag handle.
        assertEquals(9, rows(activity, R.id.pack_item_recyclerView).size());
        assertEquals(View.VISIBLE, row(activity, R.id.pack_item_recyclerView, 0).findViewById(R.id.itemPack_drag_imageView).getVisibility());

        // A touch on the handle starts the drag; the row is dragged down past two rows, then let go.
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        long now = SystemClock.uptimeMillis();
        // A down event on the handle starts the drag; the dragged row is drawn at half alpha while
        // it is held.
        dragged.itemView.findViewById(R.id.itemPack_drag_imageView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.5f, dragged.itemView.getAlpha(), 0f);
        // ItemTouchHelper keeps its callback in a private field, so reflection is the only way to
        // reach onMove and simulate the row moving over its neighbours.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(activity.itemTouchHelper);
        assertTrue(callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1)));
        // Lets the first move be laid out before the holder at position 2 is looked up for the
        // second move.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(2)));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        // Moves the clock on two seconds so the delayed work after release runs and the row's
        // alpha is back at 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, dragged.itemView.getAlpha(), 0f);
        // The stored order is still the catalog order, so a drag alone does not save anything.
        assertEquals(CATALOG, savedNames());

        clickEdit(activity);
        List<String> order = new ArrayList<>(CATALOG);
        // Leaving edit mode saves the new order: moving index 0 to index 2 gives Beginner Pack 2,
        // Elementary Pack 1, Beginner Pack 1, and the rest unchanged.
        order.add(2, order.remove(0));
        assertEquals(order, savedNames());
        List<String> shown = rows(activity, R.id.pack_item_recyclerView);
        // With ads back on, the moved pack appears after the first ad row; reopening the screen
        // shows the same rows, so the order is read back from storage.
        assertEquals(Arrays.asList("Beginner Pack 2 0%", "Elementary Pack 1 0%", "ad: Test ad", "Beginner Pack 1 0%"), shown.subList(0, 4));
        assertEquals(shown, rows(openPacks(), R.id.pack_item_recyclerView));
    }

    @Test
    public void packResetAfterConfirm() {
        installPacks();
        VocabDatabase db = new VocabDatabase(app);
        List<String> topicIds = db.getTopicIdsByPack("5");
        // Gives one topic of pack "5" some progress and one saved response, so the reset has data
        // to clear in every store.
        db.updateTopicProgress(50, topicIds.get(0));
        db.saveUserResponse(db.getQuestionIdsByTopic(topicIds.get(0)).get(0), topicIds.get(0), "[]", true);
        // Stores 25% for the pack, which row 1 is then expected to show.
        new PackStoreImpl(app).updateProgress("BCQP0002", "5", 25);
        PackActivity activity = openPacks();
        assertEquals("Beginner Pack 2 25%", rows(activity, R.id.pack_item_recyclerView).get(1));

        clickEdit(activity);
        row(activity, R.id.pack_item_recyclerView, 1).performClick();
        // In edit mode a tap on a row does not open its topics.
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(activity, R.id.pack_item_recyclerView, 1).findViewById(R.id.itemPack_refresh_imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the pack's saved response in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getAnsweredQuestionIds(topicIds.get(0)).size());

        row(activity, R.id.pack_item_recyclerView, 1).findViewById(R.id.itemPack_refresh_imageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beginner Pack 2 0%", rows(activity, R.id.pack_item_recyclerView).get(1));
        // The refresh icon stays visible after the reset.
        assertEquals(View.VISIBLE, row(activity, R.id.pack_item_recyclerView, 1).findViewById(R.id.itemPack_refresh_imageView).getVisibility());
        assertEquals(0, db.getAnsweredQuestionIds(topicIds.get(0)).size());
        assertEquals(0, Topic.findTopics(app, "5").get(0).getProgress());
        assertEquals("0", new SharedPrefsPackSource(app).loadArrangedPacks().get(1).getProgress());
        assertEquals("0", Pack.findPacks(app).get(1).getProgress());
    }

    @Test
    public void deepLinkOpensOnePacksTopics() {
        installPacks();
        // SchemeActivity starts two activities; getNextStartedActivity returns them in the order
        // they were started, so the first one returned is PackActivity and the second is
        // FirstActivity.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("leg://practiceTopic?qpGUID=ecqp0002"))).setup().get();
        Intent packIntent = shadowOf(scheme).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        PackActivity packs = Robolectric.buildActivity(PackActivity.class, packIntent).setup().get();
        // Given a scheme guid, PackActivity finishes at once and starts TopicActivity for the
        // matching pack; here the lowercase guid resolves to Elementary Pack 2.
        assertTrue(packs.isFinishing());
        Intent topicIntent = shadowOf(packs).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topicIntent.getComponent().getClassName());
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, topicIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Elementary Pack 2", ((Toolbar) topics.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Simple past 0%", "Questions 0%"), rows(topics, R.id.topic_item_recyclerView));

        // A guid that matches no pack still finishes the screen, but starts nothing.
        PackActivity unknown = Robolectric.buildActivity(PackActivity.class,
                new Intent(app, PackActivity.class).putExtra("extra_guid_scheme", "XXQP0009")).setup().get();
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void adRowEveryNthRow() {
        installPacks();
        // {N, rows}: an ad on every N-th row, none at the end, none for N <= 1 (0 when unset).
        int[][] cases = {{0, 9}, {1, 9}, {2, 17}, {4, 11}};
        for (int[] c : cases) {
            SettingsPrefs.setNativeExpressQuestionEveryXRow(app, c[0]);
            // Each case opens a new PackActivity, so every case reads the setting just written.
            List<String> rows = rows(openPacks(), R.id.pack_item_recyclerView);
            assertEquals("every " + c[0], c[1], rows.size());
            for (int i = 0; i < rows.size(); i++)
                assertEquals("every " + c[0] + " row " + i, c[0] > 1 && (i + 1) % c[0] == 0, rows.get(i).startsWith("ad: Test ad"));
        }
    }
}
