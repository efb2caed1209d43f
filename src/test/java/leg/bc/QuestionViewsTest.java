/*
 * Drives each question view of MainActivity through Robolectric. open finds the first matching
 * question in the installed packs, opens its topic from a fresh TopicActivity and returns the
 * question layout. The tests then act on the views with click, setText, moveToEnd or sort, press
 * Check, and read the outcome through marks (the right and wrong icons in layout order) and saved
 * (the stored response and its correctness). main and question hold the activity and question from
 * the last open call, so reset, reshow, check and saved always act on the question opened most
 * recently. Each test answers wrongly, resets, answers rightly, reshows in the same session and
 * then reopens to see the saved response restored.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.VocabDatabase;
import app.quiz.question.view.ChoiceSlot;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * The eight question views, each shown in MainActivity as a tap on its topic opens it, answered on
 * its own views, checked with Check, and shown again, in the session and from the saved response.
 */
public class QuestionViewsTest extends AppTest {
    /**
     * The MainActivity built by the last open call; checkButton, reset and reshow read its views
     * or call it.
     */
    private MainActivity main;
    /**
     * The question shown by the last open call, taken from MainActivity.questions; saved looks up
     * its stored response by its id, and reshow finds its index.
     */
    private Question question;
    /**
     * Set once installPacks has run, so open installs the packs only once per test;
     * matchSortChoiceWithACommaIsRestored sets it itself because it edits the database between
     * installing and opening.
     */
    private boolean installed;

    @Test
    public void choiceViewNeedsAllPicksOfSeveralAnswers() {
        // Single-answer button MCQ: choice 2000 is tapped, then 2001, and only one right mark
        // shows with "[1]" stored against answer "[2]", so the second tap replaces the first and
        // picks are stored zero-based.
        View root = open("MCQ", "button", "[2]");
        click(root.findViewById(2000));
        click(root.findViewById(2001));
        check();
        assertEquals("+", marks(root));
        assertEquals("[1]|1", saved());

        // With two answers, Check stays disabled after one pick; each pick gets its own mark, so
        // picks 0 and 1 against answers 1 and 3 (zero-based 0 and 2) give "+-" and are stored as
        // "[0,1]|0".
        root = open("MCQ", "button", "[1, 3]");
        click(root.findViewById(2000));
        assertFalse(checkButton().isEnabled());
        click(root.findViewById(2001));
        check();
        assertEquals("+-", marks(root));
        assertEquals("[0,1]|0", saved());
        // After Reset, picks 0 and 2 match both answers, so both marks are right and the response
        // is stored as correct.
        reset();
        click(root.findViewById(2000));
        click(root.findViewById(2002));
        check();
        assertEquals("++", marks(root));
        assertEquals("[0,2]|1", saved());
        // On reshow the marks only have to be one or more "++" pairs, not exactly one pair.
        assertTrue(marks(reshow()).matches("(\\+\\+)+"));

        // A fresh open restores the saved picks with their marks and leaves choice 2002 disabled,
        // so the answered question can't be changed.
        root = open("MCQ", "button", "[1, 3]");
        assertTrue(marks(root).matches("(\\+\\+)+"));
        assertFalse(root.findViewById(2002).isEnabled());

        // a stored response without a readable pick restores no pick
        root = open("MCQ", "button", "[2]");
        // An empty list and a non-numeric entry are each stored straight through VocabDatabase as
        // an incorrect response; the reopened question must show no mark and keep its first choice
        // enabled.
        for (String stored : new String[]{"[]", "[\"x\"]"}) {
            new VocabDatabase(app).saveUserResponse(question.getqID(), question.gettID(), stored, false);
            root = open("MCQ", "button", "[2]");
            assertEquals("", marks(root));
            assertTrue(root.findViewById(2000).isEnabled());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spinnerView() {
        // Picker MCQ shown as a Spinner with id 5000; native graphics mode gives real text
        // measuring, so getLineCount reports how the selected word wraps.
        View root = open("MCQ", "picker", "[3]");
        Spinner spinner = root.findViewById(5000);
        // Walks the selection from the last entry down to position 1 and checks that each selected
        // word fits on one line; the loop ends on position 1, which is the wrong pick checked
        // next.
        for (int i = spinner.getCount() - 1; i > 0; i--) {
            spinner.setSelection(i);
            idle();
            assertEquals(1, ((TextView) spinner.getSelectedView()).getLineCount());
        }
        check();
        assertEquals("-", marks(root));
        // The wrong mark is the root layout's last child; its right edge must lie at or left of
        // where the selected word's text begins, left padding included, so the mark never overlaps
        // the word.
        View mark = ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
        TextView word = (TextView) spinner.getSelectedView();
        int[] markAt = new int[2], wordAt = new int[2];
        mark.getLocationInWindow(markAt);
        word.getLocationInWindow(wordAt);
        assertTrue(markAt[0] + mark.getWidth() <= wordAt[0] + word.getTotalPaddingLeft());
        // Position 1 is stored as "[1]", and answer "[3]" matches position 3 in the next step, so
        // spinner positions are stored as they are, unlike the zero-based button picks.
        assertEquals("[1]|0", saved());
        reset();
        spinner.setSelection(3);
        idle();
        check();
        assertEquals("+", marks(root));
        assertEquals("[3]|1", saved());
        assertEquals("+", marks(reshow()));

        // Reopening restores the saved spinner position 3 together with its right mark.
        root = open("MCQ", "picker", "[3]");
        spinner = root.findViewById(5000);
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals("+", marks(root));
    }

    @Test
    public void fillBlankViewIsWrongWithOneWrongGapAndIgnoresCase() {
        // Text FIB with two gaps whose answers are "am" and "are": one wrong gap marks only that
        // gap wrong, but the whole response is stored as incorrect.
        View root = open("FIB", "text", "[[am], [are]]");
        List<TextView> gaps = all(root, R.id.ed_gap);
        gaps.get(0).setText("is");
        gaps.get(1).setText("are");
        check();
        assertEquals("-+", marks(root));
        assertEquals("[\"is\",\"are\"]|0", saved());
        reset();
        // Reset removes the stored response, so saved returns "".
        assertEquals("", saved());
        // "AM" in upper case and " are " with spaces both count as right; the stored response
        // keeps "AM" as typed but holds "are" without its spaces, so text is trimmed before saving
        // while its case is kept.
        gaps.get(0).setText("AM");
        gaps.get(1).setText(" are ");
        check();
        assertEquals("++", marks(root));
        assertEquals("[\"AM\",\"are\"]|1", saved());
        assertEquals("++", marks(reshow()));

        // Reopened, the typed text comes back and the gaps are disabled.
        root = open("FIB", "text", "[[am], [are]]");
        gaps = all(root, R.id.ed_gap);
        assertEquals("AM", gaps.get(0).getText().toString());
        assertFalse(gaps.get(1).isEnabled());
        assertEquals("++", marks(root));

        // A gap whose answer list holds several words accepts any of them with case ignored, so
        // "Which" matches "which".
        root = open("FIB", "text", "[[that, which]]");
        all(root, R.id.ed_gap).get(0).setText("Which");
        check();
        assertEquals("+", marks(root));
    }

    @Test
    public void dragDropViewIsWrongWithOneWrongGap() {
        // Drag-drop FIB: tapping a gap and then a choice fills that gap, and so does tapping a
        // choice and then a gap, as the first and second gaps show.
        View root = open("FIB", "dragdrop", "[2, 1]");
        List<TextView> gaps = all(root, R.id.bt_gap);
        click(gaps.get(0));
        click(text(root, "the"));
        click(text(root, "a"));
        click(gaps.get(1));
        check();
        assertEquals("-+", marks(root));
        // Choices are stored by their one-based place among the choices: "the" as 3 and "a" as 1,
        // against answers 2 and 1.
        assertEquals("[3,1]|0", saved());
        reset();
        // This time both gaps are filled gap first, then choice.
        click(gaps.get(0));
        click(text(root, "an"));
        click(gaps.get(1));
        click(text(root, "a"));
        check();
        assertEquals("++", marks(root));
        assertEquals("[2,1]|1", saved());
        assertEquals("++", marks(reshow()));

        // Reopened, the first gap shows "an" again.
        root = open("FIB", "dragdrop", "[2, 1]");
        assertEquals("an", all(root, R.id.bt_gap).get(0).getText().toString());
        assertEquals("++", marks(root));

        // answers that name their choices by text are graded as their numbers are
        SQLiteDatabase db = SQLiteDatabase.openDatabase(VocabDatabase.DB_PATH + VocabDatabase.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE questions SET qAnswers = CAST(? AS BLOB) WHERE qResponseType = ? AND CAST(qAnswers AS TEXT) = ?",
                new Object[]{"[an, a]", "dragdrop", "[2, 1]"});
        db.close();
        root = open("FIB", "dragdrop", "[an, a]");
        assertEquals("++", marks(root));
        reset();
        gaps = all(root, R.id.bt_gap);
        click(gaps.get(0));
        click(text(root, "the"));
        click(gaps.get(1));
        click(text(root, "a"));
        check();
        assertEquals("-+", marks(root));

        // A FIB with a button layout takes a single pick: the second tap replaces the first, and
        // "drinks" is stored as "[2]" and graded right.
        root = open("FIB", "button", "[2]");
        click(text(root, "drink"));
        click(text(root, "drinks"));
        check();
        assertEquals("+", marks(root));
        assertEquals("[2]|1", saved());

        // Nested answers "[[1,4]]" accept either choice, so "explained" alone is stored as "[4]"
        // and graded right.
        root = open("FIB", "button", "[[1,4]]");
        click(text(root, "explained"));
        check();
        assertEquals("+", marks(root));
        assertEquals("[4]|1", saved());
    }

    @Test
    public void reorderView() {
        // Horizontal reordering: moveToEnd drags a word to the end of the last row, so moving the
        // words in reverse order leaves the sentence reversed and all four marks wrong.
        View root = open("REORDERING", "horizontal", "");
        String[] words = {"My", "name", "is", "Anna."};
        for (int i = words.length - 1; i >= 0; i--) moveToEnd(root, words[i]);
        check();
        assertEquals("----", marks(root));
        // The response stores the words in their placed order, each as an object with a "data"
        // field.
        assertEquals("[{\"data\":\"Anna.\"}, {\"data\":\"is\"}, {\"data\":\"name\"}, {\"data\":\"My\"}]|0", saved());
        reset();
        // Moving each word to the end in sentence order rebuilds the sentence.
        for (String word : words) moveToEnd(root, word);
        check();
        assertEquals("++++", marks(root));
        assertEquals("[{\"data\":\"My\"}, {\"data\":\"name\"}, {\"data\":\"is\"}, {\"data\":\"Anna.\"}]|1", saved());
        assertEquals("++++", marks(reshow()));

        root = open("REORDERING", "horizontal", "");
        assertEquals("++++", marks(root));
    }

    @Test
    public void reorderCheckedBeforeItsItemsArePlacedIsNotGraded() {
        View root = open("REORDERING", "horizontal", "");
        // Only "My" is moved before the held drag starts.
        moveToEnd(root, "My");
        // a drag still held over the rows when Reset lays the items out again, and Check, all
        // before the next layout pass
        View held = item(root, "name");
        // A touch on "name" begins the hold that never finishes.
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View reset = main.findViewById(R.id.bottomBar_reset_layout);
        assertTrue(reset.isEnabled());
        reset.performClick();
        ViewGroup choices = root.findViewById(R.id.choice_container);
        ViewGroup row = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof LinearLayout) row = (ViewGroup) choices.getChildAt(i);
        }
        // Only DRAG_ENTERED reaches the row, so the drag has neither dropped nor ended when Check
        // is pressed.
        drag(row, held, 100000, DragEvent.ACTION_DRAG_ENTERED);
        assertTrue(checkButton().isEnabled());
        checkButton().performClick();
        // Check must grade nothing here: the question gets no play status, is not correct, stores
        // no response and shows no marks, and every word is still shown.
        idle();
        assertFalse(question.getPlayStatus());
        assertFalse(question.isCorrect());
        assertEquals("", saved());
        assertEquals("", marks(root));
        for (String word : new String[]{"My", "name", "is", "Anna."}) assertNotNull(word, text(root, word));
    }

    @Test
    public void matchSortView() {
        // sort drags the grid's items into the given order, top to bottom; swapping the first two
        // gives "--++", and the last two stay right.
        View root = open("MATCHSORT", "", "");
        String[] items = {"two men", "two feet", "two mice", "two teeth"};
        sort(root, items[1], items[0], items[2], items[3]);
        check();
        assertEquals("--++", marks(root));
        // Only the correctness suffix is checked for the wrong order.
        assertTrue(saved().endsWith("|0"));
        reset();
        sort(root, items);
        check();
        assertEquals("++++", marks(root));
        assertEquals("[{\"data\":\"two men\"}, {\"data\":\"two feet\"}, {\"data\":\"two mice\"}, {\"data\":\"two teeth\"}]|1", saved());
        assertEquals("++++", marks(reshow()));

        root = open("MATCHSORT", "", "");
        assertEquals("++++", marks(root));
    }

    @Test
    public void matchSortChoiceWithACommaIsRestored() {
        // Packs are installed before open so the options can be edited first; setting installed
        // keeps open from installing them again.
        installPacks();
        installed = true;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(VocabDatabase.DB_PATH + VocabDatabase.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        // Replaces "two men" with a choice containing a comma in every question's options, so that
        // choice has to survive saving and restoring as one item.
        db.execSQL("UPDATE questions SET qOptions = CAST(replace(CAST(qOptions AS TEXT), ?, ?) AS BLOB)",
                new Object[]{"two men", "two men, two women"});
        db.close();
        View root = open("MATCHSORT", "", "");
        String[] items = {"two men, two women", "two feet", "two mice", "two teeth"};
        sort(root, items);
        check();
        assertEquals("++++", marks(root));
        assertEquals("++++", marks(reshow()));
        // The marks survive both a reshow and a fresh open with the comma choice.
        assertEquals("++++", marks(open("MATCHSORT", "", "")));
    }

    @Test
    public void verticalReorderingUsesMatchSortView() {
        // Vertical reordering is shown in the same grid as MATCHSORT, so sort works on it; the
        // reversed order marks all four lines wrong.
        View root = open("REORDERING", "vertical", "");
        String[] lines = {"Hi! What are you doing?", "I am cooking dinner.", "What are you making?", "I am making soup."};
        sort(root, lines[3], lines[2], lines[1], lines[0]);
        check();
        assertEquals("----", marks(root));
        assertTrue(saved().endsWith("|0"));
        reset();
        sort(root, lines);
        check();
        assertEquals("++++", marks(root));
        assertEquals("++++", marks(reshow()));

        root = open("REORDERING", "vertical", "");
        assertEquals("++++", marks(root));
    }

    @Test
    public void labelViewNeedsExactlyTheAnswerCount() {
        // LABELLING needs exactly two labelled words here: Check with one label shows the no-word
        // alert, shows no marks and stores nothing.
        View root = open("LABELLING", "", "");
        click(word(root, "like"));
        check();
        assertEquals(main.getString(R.string.TEXT_LABELLING_NO_WORD), alert());
        assertEquals("", marks(root));
        assertEquals("", saved());
        click(word(root, "brother"));
        click(word(root, "play"));
        // A third label is refused with the limit alert, so "like" and "brother" stay labelled.
        assertEquals(main.getString(R.string.TEXT_LABELLING_LIMIT), alert());
        // Tapping "like" again removes its label, so the following tap on "play" is accepted;
        // "brother" and "play" are then stored as word numbers 2 and 6.
        click(word(root, "like"));
        click(word(root, "play"));
        check();
        assertEquals("-+", marks(root));
        assertEquals("[2, 6]|0", saved());
        reset();
        click(word(root, "like"));
        click(word(root, "play"));
        check();
        assertEquals("++", marks(root));
        assertEquals("[3, 6]|1", saved());
        assertEquals("++", marks(reshow()));

        root = open("LABELLING", "", "");
        assertEquals("++", marks(root));
    }

    @Test
    public void groupSortView() {
        // GROUPING: tapping an item and then a group puts the item in that group; the first pass
        // puts all six items in group "a".
        View root = open("GROUPING", "", "");
        String[][] items = {{"cat", "a"}, {"egg", "an"}, {"hour", "an"}, {"book", "a"}, {"orange", "an"}, {"car", "a"}};
        for (String[] item : items) {
            click(text(root, item[0]));
            click(text(root, "a"));
        }
        check();
        assertEquals("+--+-+", marks(root));
        // Each item's group is stored by number, 1 for all of them here; the three items that
        // belong to "an" get wrong marks.
        assertEquals("[1, 1, 1, 1, 1, 1]|0", saved());
        reset();
        // The second pass taps the group first and then the item, and each item still lands in its
        // group.
        for (String[] item : items) {
            click(text(root, item[1]));
            click(text(root, item[0]));
        }
        check();
        assertEquals("++++++", marks(root));
        assertTrue(saved().endsWith("|1"));
        assertEquals("++++++", marks(reshow()));

        root = open("GROUPING", "", "");
        assertEquals("++++++", marks(root));
    }

    /**
     * Taps, in a fresh TopicActivity of its pack, the topic holding the first question of the type
     * whose response type plus layout is kind and whose answers read so ("": any), shows that
     * question and returns its question layout.
     */
    private View open(String type, String kind, String answers) {
        if (!installed) {
            installPacks();
            installed = true;
        }
        // Scans every pack and its topics in order, filling each topic's questions before
        // matching; the first question whose type, kind and, unless answers is "", answers string
        // all match is the one opened.
        for (Pack pack : Pack.findPacks(app)) {
            for (Topic topic : Topic.findTopics(app, pack.getQpID())) {
                Topic.setQuestiontoTopic(app, topic);
                List<Question> questions = topic.getQuestion();
                for (int i = 0; i < questions.size(); i++) {
                    Question q = questions.get(i);
                    // kind is compared with the response type and the layout joined with no
                    // separator.
                    if (!q.getQuestionType().equals(type) || !(q.getResponseType() + q.getQuestionLayout()).equals(kind)
                            || !answers.isEmpty() && !q.getAnswers().toString().equals(answers)) {
                        continue;
                    }
                    // A fresh TopicActivity gets the pack as the "item" extra; tapping the topic
                    // starts MainActivity, which is then built and set up from the intent that tap
                    // started.
                    TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("item", pack)).setup().get();
                    topics.onTopicClicked(topic);
                    main = Robolectric.buildActivity(MainActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
                    idle();
                    // The question is taken from MainActivity.questions at the same index i it had
                    // in the topic's list.
                    question = MainActivity.questions.get(i);
                    // The first question is shown on start, and any later one is brought up
                    // through reshow.
                    return i > 0 ? reshow() : main.findViewById(R.id.root_question);
                }
            }
        }
        // When no question matches, the test fails, naming the type and kind searched for.
        throw new AssertionError(type + kind);
    }

    /** Shows the open question (again), as a tap on its circle in the practice result does. */
    private View reshow() {
        // Passes the question's index as MainActivity.NUM_ARG to onResultAction, then runs queued
        // main-thread work so the question layout is rebuilt before it is returned.
        Bundle data = new Bundle();
        data.putInt(MainActivity.NUM_ARG, MainActivity.questions.indexOf(question));
        main.onResultAction(data);
        idle();
        return main.findViewById(R.id.root_question);
    }

    private void idle() {
        // Runs main-looper tasks posted up to one second ahead, so delayed UI updates finish
        // before the next assertion.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private void click(View view) {
        // checkedPerformClick fails on a view that can't be clicked as shown, and the assertion
        // also fails when the click reaches no handler.
        assertTrue(shadowOf(view).checkedPerformClick());
        idle();
    }

    private View checkButton() {
        return main.findViewById(R.id.bottomBar_check_layout);
    }

    private void check() {
        click(checkButton());
    }

    /** Resets with the Reset button, choosing the whole question when the dialog asks. */
    private void reset() {
        // Reset may open a dialog asking how much to reset; bt_whole_reset is tapped only when
        // that dialog is showing, so both cases end with the whole question reset.
        click(main.findViewById(R.id.bottomBar_reset_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_whole_reset) != null) {
            click(dialog.findViewById(R.id.bt_whole_reset));
        }
    }

    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Needs some dialog shown earlier in the test; returns its message while it shows, "" once
        // it is closed.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /** The stored response and correctness of the open question, "" when none. */
    private String saved() {
        Cursor cursor = new VocabDatabase(app).getUserResponses(question.getqID());
        try {
            // The response blob is read as text and joined with isCorrect by "|", e.g. "[1]|1";
            // only the first row is read.
            return cursor.moveToFirst() ? new String(cursor.getBlob(cursor.getColumnIndex("responseData"))) + "|"
                    + cursor.getInt(cursor.getColumnIndex("isCorrect")) : "";
        } finally {
            // Closes the cursor whether or not reading succeeded.
            cursor.close();
        }
    }

    /** The right (+) and wrong (-) marks shown, in layout order. */
    private String marks(View view) {
        String marks = "";
        // Only shown ImageViews with a non-bitmap drawable count; the resource the drawable came
        // from gives "+" for R.drawable.correct, "-" for R.drawable.wrong and nothing for others.
        // Children follow depth-first, so the marks read in layout order.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && !(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            marks = res == R.drawable.correct ? "+" : res == R.drawable.wrong ? "-" : "";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marks += marks(((ViewGroup) view).getChildAt(i));
        }
        return marks;
    }

    private List<TextView> all(View view, int id) {
        List<TextView> views = new ArrayList<>();
        // Collects views with this id depth-first, each view before its children; every match must
        // be a TextView.
        if (view.getId() == id) views.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) view).getChildAt(i), id));
        }
        return views;
    }

    /** The shown text view, not a gap, that reads exactly this text. */
    private TextView text(View view, String text) {
        // Skips EditTexts, hidden views and drag-drop gaps, so a choice isn't confused with a gap
        // showing the same word; text is trimmed before comparing. Returns the first match
        // depth-first, or null.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && view.getId() != R.id.bt_gap
                && ((TextView) view).getText().toString().trim().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The tappable label holding this word. */
    private View word(View root, String word) {
        // The word's text view sits inside the label, and the label's parent view receives the
        // tap.
        return (View) text(root, word).getParent();
    }

    /**
     * Drags the reorder item with this text to the end of the last row: touches it, then sends that
     * row the drag events the system sends while the item is dropped there.
     */
    private void moveToEnd(View root, String word) {
        View item = item(root, word);
        // ACTION_DOWN at (1, 1) on the item starts the hold as a real touch would.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ViewGroup row = (ViewGroup) item.getParent();
        ViewGroup container = (ViewGroup) row.getParent();
        ViewGroup last = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            // The target is the last child that is a non-empty LinearLayout, counting the item's
            // own row whatever its type.
            if (container.getChildAt(i) instanceof LinearLayout && ((ViewGroup) container.getChildAt(i)).getChildCount() > 0
                    || container.getChildAt(i) == row) {
                last = (ViewGroup) container.getChildAt(i);
            }
        }
        // x = 100000 lies past any item, so the drop lands after the row's last item.
        drag(last, item, 100000, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        idle();
    }

    /** The reorder item that holds this word. */
    private View item(View root, String word) {
        View item = text(root, word);
        while (!(item.getTag() instanceof ChoiceSlot)) item = (View) item.getParent();
        return item;
    }

    /** Sends the row the drag events the system sends while the item is dragged over it at x. */
    private static void drag(ViewGroup row, View item, float x, int... actions) {
        for (int action : actions) {
            // The row's drag listener is read from View's private listener info by reflection and
            // called directly; each built event carries the dragged item as local state, y = 1 and
            // a true result.
            View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(row, "mListenerInfo"), "mOnDragListener");
            listener.onDrag(row, DragEventBuilder.newBuilder().setAction(action).setX(x).setY(1).setLocalState(item)
                    .setResult(true).build());
        }
    }

    /** Drags the grid's items, top to bottom, into this order. */
    private void sort(View root, String... order) {
        GridView grid = null;
        // Climbs from the first item's text up to the enclosing GridView.
        for (View v = text(root, order[0]); grid == null; v = (View) v.getParent()) {
            if (v instanceof GridView) grid = (GridView) v;
        }
        // Places items one at a time: for each target place it finds the item's current child
        // position, presses there, moves to the target child and lifts.
        for (int to = 0; to < order.length; to++) {
            int from = 0;
            while (!((TextView) grid.getChildAt(from).findViewById(R.id.item_tv)).getText().toString().equals(order[to])) from++;
            touch(grid, from, MotionEvent.ACTION_DOWN);
            touch(grid, to, MotionEvent.ACTION_MOVE);
            touch(grid, to, MotionEvent.ACTION_UP);
        }
    }

    private void touch(GridView grid, int position, int action) {
        View item = grid.getChildAt(position).findViewById(R.id.item_tv);
        int[] at = new int[2];
        int[] origin = new int[2];
        item.getLocationInWindow(at);
        grid.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // The event point is the item's centre measured from the grid's window position.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] - origin[0] + item.getWidth() / 2f,
                at[1] - origin[1] + item.getHeight() / 2f, 0));
        idle();
    }
}
