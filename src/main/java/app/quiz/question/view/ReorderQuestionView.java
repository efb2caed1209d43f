/*
 * Shows a reorder question: the choices are shuffled and laid out as wrapping rows of draggable
 * labels, and the user drags them into order. The on-screen sequence is then graded against
 * choices in their given order. layoutItems measures each label after a layout pass and packs it
 * into rows no wider than viewWidth. The inner DragListener, attached to the rows, moves the
 * dragged view between rows and calls rearrangeItems to repack them all. Fields such as usedWidth,
 * answered, restoring and dropEnabled are shared by the layout, drag and grading code.
 * renderRightColumn first calls restoreUserResponses, so a played question is rebuilt in its saved
 * order and regraded after a delay, and gradeAnswer stores the order through saveResponse.
 */
package app.quiz.question.view;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.VocabDatabase;

import bc.leg.us.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import leg.bc.models.BaseElement;
import leg.bc.models.Question;
import leg.bc.models.Result;

import org.apache.commons.io.FileUtils;

public class ReorderQuestionView extends QuestionView
{
    /**
     * Holds the answer key, built from choices in their given order; it stays hidden except while
     * toggleAnswer has it highlighted.
     */
    private LinearLayout answerKeyLayout;
    /**
     * Rows of the user's arrangement in display order; their children, taken row after row, give
     * the sequence that gradeAnswer checks. Only layouts built with bottomBar true add rows here.
     */
    private ArrayList<LinearLayout> rows = new ArrayList<>();
    /**
     * Running width of the row being filled, reset to 0 whenever a new row starts; layoutItems,
     * rearrangeItems and the drag code all share it.
     */
    private int usedWidth;
    /**
     * Row that layoutItems is filling; the deferred layout callbacks read and replace it, so it
     * keeps changing after layoutItems returns.
     */
    private LinearLayout currentRow;
    /**
     * The user's items: new elements built from choices and shuffled, or entries rebuilt from the
     * saved response when restoring. showResults writes each result into the type of the entry at
     * the same index.
     */
    private ArrayList<BaseElement> elements = new ArrayList<>();
    /**
     * Set when a drag enters a row or a saved response is restored; gradeAnswer grades nothing
     * until it is true.
     */
    private boolean answered = false;
    /**
     * Item views in row order, gathered by gradeAnswer; saveResponse and both reset methods read
     * them.
     */
    private ArrayList<View> answerViews;
    /**
     * Outcome per position from the last grading: 1 when the item at that position matches the
     * choice at the same index, 0 otherwise.
     */
    int[] results;
    /**
     * Used as the string tag of each new row; it is never reset, so tags keep rising across
     * layouts.
     */
    private int rowCounter;
    /**
     * Item padding in pixels from a dimension resource; labels of three characters or fewer get it
     * doubled on both sides.
     */
    private float itemPadding;
    /**
     * True while the question is rebuilt from a saved response; renderRightColumn then keeps the
     * saved order, and gradeAnswer does not rebuild the view on a count mismatch.
     */
    private boolean restoring;
    private LayoutInflater inflater;
    /**
     * Cleared when a drag starts or enters a row, set again when a drop or a drag end is handled;
     * the DRAG_ENDED repositioning runs only while it is still false.
     */
    private boolean dropEnabled = true;
    /**
     * Starts a drag on touch down and passes the touched view as the local state, which is how
     * every DragListener finds the view to move.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public synchronized boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // The listeners never read the clip content; they work from the local state.
                ClipData data = ClipData.newPlainText("dummy", "dummy");
                TextView label = view.findViewById(R.id.tv_reorder);
                // The label takes the white text and shadow background before startDrag so the
                // shadow is drawn with that look; DRAG_STARTED and DRAG_ENDED later restore the
                // normal background.
                label.setTextColor(Color.WHITE);
                label.setBackgroundResource(R.drawable.bg_shape_reorder_shadow);
                view.startDrag(data, new ItemShadowBuilder(view), view, 0);
                label.setTextColor(Color.BLACK);
                return true;
            } else
            {
                // Other actions are not consumed, so moves and releases are left to the default
                // handling.
                return false;
            }
        }
    };

    /**
     * Holds the state of one drag across events from different rows: entering a row takes the view
     * out and records its origin, location events show an invisible copy at the prospective drop
     * index, a drop inserts the view, and drag end puts it back when no row accepted the drop. One
     * instance is made per layoutItems call and attached to the rows it creates.
     */
    class DragListener implements View.OnDragListener
    {
        /**
         * Overwritten from the event's local state on every event.
         */
        private View draggedView;
        /**
         * Invisible copy of the dragged item at the prospective drop index; it is removed on each
         * new location, on exit and on drop, so at most one copy is shown.
         */
        private View placeholder;
        /**
         * Pointer position at the last copy update; the next update needs a move of more than 10
         * pixels on either axis.
         */
        private float downX;
        private float downY;
        /**
         * Child index in container where the item will go; set to the child count on entry and
         * narrowed by the location handler.
         */
        private int dropIndex = -1;
        /**
         * Index the dragged view had in its parent when it entered a row, used to put it back if
         * the target row has no room.
         */
        private int originIndex = 0;
        /**
         * True only once the drag has entered a row; drop and drag-end handling are skipped before
         * that.
         */
        private boolean dragActive = false;
        /**
         * Parent the dragged view had on entry or at drop time.
         */
        private ViewGroup parentLayout;
        /**
         * Row the pointer last entered or dropped on.
         */
        private LinearLayout container;

        /**
         * Both measure specs 0 mean UNSPECIFIED, so the result is the total width the row's
         * children want, not the width the row was given.
         */
        private int measureWidth()
        {
            container.measure(0, 0);
            return container.getMeasuredWidth();
        }

        /**
         * Repacks every item of every row into the existing rows in order, wrapping when the next
         * item would not fit, and rewrites each slot's container and index. No row is added, so
         * once the last row is reached all remaining items go into it.
         */
        private void rearrangeItems()
        {
            usedWidth = 0;
            // All children are gathered first, because removing and re-adding views while walking
            // the rows would shift the indexes being iterated.
            ArrayList<View> children = new ArrayList<>();
            Iterator<LinearLayout> it = rows.iterator();
            int counter = 0;
            int viewCounter = 0;

            while (it.hasNext())
            {
                LinearLayout layout = it.next();
                for (int i = 0; i < layout.getChildCount(); i++)
                {
                    children.add(layout.getChildAt(i));
                }
            }
            Iterator<View> cIt = children.iterator();
            while (cIt.hasNext())
            {
                View view = cIt.next();
                // Every item except the copy gets its normal background back, clearing a shadow
                // background left over from touch down.
                if (view != placeholder)
                {
                    view.findViewById(R.id.tv_reorder).setBackgroundResource(R.drawable.bg_shape_reorder);
                }

                // Each view is detached before being re-added, since a view that has a parent
                // cannot be added to another layout.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                {
                    parent.removeView(view);
                }
                // The width comes from the slot measured in layoutItems, not from the view, so a
                // detached view still has its size.
                ChoiceSlot slot = (ChoiceSlot) view.getTag();
                int itemWidth = (int) slot.getWidth();
                // Example: viewWidth 1000, usedWidth 800, margin 16 and an item of 150: 200 > 182,
                // so the item stays in this row; at usedWidth 850 the 150 left is not more than
                // 182, so it wraps.
                if (viewWidth - usedWidth > (itemWidth + margin + margin))
                {
                    LinearLayout localLayout = rows.get(counter);
                    localLayout.addView(view);
                    slot.setContainer(localLayout);
                    slot.setIndex(viewCounter);

                } else
                {
                    LinearLayout localLayout = rows.get(counter);
                    localLayout.removeView(view);
                    usedWidth = 0;
                    counter++;
                    // Past the last row, counter stays on the last row, which then takes the
                    // remaining items even beyond its width.
                    if (counter > rows.size() - 1)
                    {
                        counter = rows.size() - 1;
                    }
                    if (counter <= (rows.size() - 1))
                    {
                        localLayout = rows.get(counter);
                        localLayout.addView(view);
                        slot.setContainer(localLayout);
                        slot.setIndex(viewCounter);
                    }
                }
                // After a wrap usedWidth was reset, so the running width restarts at this item's
                // width.
                usedWidth = addWidth(itemWidth);
                // viewCounter runs across all rows, so each slot index is the item's position in
                // the whole sequence.
                viewCounter++;
            }

        }

        /**
         * Handles events for the row it is attached to; returning true for every event, including
         * STARTED, keeps the row receiving the rest of the drag.
         */
        @Override
        public synchronized boolean onDrag(View view, DragEvent event)
        {
            int actionType = event.getAction();
            draggedView = (View) event.getLocalState();
            // A drag with no view as local state is accepted but changes nothing.
            if (draggedView == null)
            {
                return true;
            }

            switch (actionType)
            {
                // Sent to every row with a listener at the start of a drag; it resets the per-drag
                // flags and restores the dragged label's normal background after the shadow look
                // set on touch down.
                case DragEvent.ACTION_DRAG_STARTED:
                    dragActive = false;
                    dropEnabled = false;
                    this.draggedView.findViewById(R.id.tv_reorder).setBackgroundResource(R.drawable.bg_shape_reorder);
                    this.draggedView.setVisibility(View.VISIBLE);
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // The copy is rebuilt only after a move of more than 10 pixels on either axis,
                    // which keeps small moves from relaying out every row.
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10)
                    {
                        // With usedWidth at 0, the fit check below only asks whether the item is
                        // narrower than the full view width.
                        usedWidth = 0;
                        downX = event.getX();
                        downY = event.getY();
                        if (placeholder != null)
                        {
                            ViewGroup parent = (ViewGroup) placeholder.getParent();
                            if (parent != null)
                            {
                                parent.removeView(placeholder);
                            }
                            placeholder = null;
                        }

                        // drop before the first child whose middle lies right of the pointer
                        int[] rowLocation = new int[2];
                        view.getLocationOnScreen(rowLocation);
                        float x = event.getX() + rowLocation[0];
                        // The pointer x, row-local in the event, is moved to screen coordinates
                        // and compared against each child's midpoint on screen; the default drop
                        // index of getChildCount() means the drop goes at the end of the row when
                        // no midpoint lies right of the pointer.
                        int dIndex = dropIndex = container.getChildCount();
                        for (int i = 0; i < dIndex; i++)
                        {
                            int[] location = new int[2];
                            View cView = container.getChildAt(i);
                            cView.getLocationOnScreen(location);
                            int screenX = location[0];
                            int screenY = location[1];

                            if (x < (screenX + (cView.getWidth()) / 2) ||
                                    x < (screenX + (cView.getWidth()) / 2))
                            {
                                dropIndex = i;
                                break;
                            }
                        }

                        /*
                         * Use the text from the dragged view as the text for the
                         * new view that's going to be added to the container.
                         */
                        TextView draggedLabel = draggedView.findViewById(R.id.tv_reorder);
                        String text = draggedLabel.getText().toString();
                        RelativeLayout tlayout = new RelativeLayout(context);
                        // With attachToRoot true, inflate returns tlayout itself, so the copy is
                        // the wrapper holding the inflated item, the same shape as the items built
                        // in layoutItems.
                        placeholder = inflater.inflate(R.layout.item_reorder, tlayout, true);
                        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int labelMargin = dpToPx(7);
                        labelParams.setMargins(labelMargin, labelMargin, 0, 0);
                        // Sharing the dragged view's slot gives the copy the same measured width
                        // for the fit check and for rearrangeItems.
                        placeholder.setTag(draggedView.getTag());

                        TextView label = placeholder.findViewById(R.id.tv_reorder);
                        label.setText(text);

                        int px = Math.round(itemPadding);
                        int horizontalPx = px;
                        // Labels of up to three characters get double side padding, as in
                        // layoutItems, so the copy is exactly as wide as the item.
                        if (text.length() <= 3)
                        {
                            horizontalPx *= 2;
                        }
                        label.setPadding(horizontalPx, px, horizontalPx, px);
                        label.setLayoutParams(labelParams);
                        label.setBackgroundResource(R.drawable.bg_shape_reorder);
                        // An invisible copy keeps its space in the row without being drawn, so the
                        // neighbouring items move apart to show the gap.
                        placeholder.setVisibility(View.INVISIBLE);

                        measureWidth();
                        ChoiceSlot slot = (ChoiceSlot) placeholder.getTag();
                        int pWidth = (int) slot.getWidth();
                        if (viewWidth - usedWidth > pWidth)
                        {
                            // Inserting the copy and then repacking all rows can push items onto
                            // the next row, so the gap is shown where the item would land.
                            container.addView(placeholder, dropIndex);
                            placeholder.setOnTouchListener(touchListener);
                            rearrangeItems();
                        }
                    }

                    break;

                // Delivered only to the row under the pointer, which becomes the container the
                // view is inserted into.
                case DragEvent.ACTION_DROP:
                    this.draggedView = (View) event.getLocalState();
                    // When drag enter has already taken the view out, this parent is null and
                    // originIndex stays as the return index.
                    parentLayout = (ViewGroup) this.draggedView.getParent();
                    container = (LinearLayout) view;
                    if (dragActive)
                    {
                        // Setting dropEnabled here stops the DRAG_ENDED handler from moving the
                        // view a second time.
                        dropEnabled = true;
                        if (placeholder != null)
                        {
                            ViewGroup parent = (ViewGroup) placeholder.getParent();
                            if (parent != null)
                            {
                                parent.removeView(placeholder);
                            }
                        }
                        // The old position in the source row is recorded so the view can go back
                        // there if the target row lacks room. Drag enter has usually taken the view
                        // out already, and recorded its place in originIndex.
                        int index = originIndex;
                        if (parentLayout != null)
                        {
                            for (int i = 0; i < parentLayout.getChildCount(); i++)
                            {
                                if (!parentLayout.getChildAt(i).equals(draggedView))
                                {
                                    continue;
                                }
                                index = i;
                                break;
                            }
                            parentLayout.removeView(this.draggedView);
                        }
                        ViewGroup parent = (ViewGroup) this.draggedView.getParent();
                        if (parent != null)
                        {
                            parent.removeView(this.draggedView);
                        }
                        usedWidth = 0;
                        // Width of the target row without the dragged view, measured
                        // unconstrained.
                        int cWidth = measureWidth();
                        ChoiceSlot slot = (ChoiceSlot) draggedView.getTag();
                        int vWidth = (int) slot.getWidth();
                        // With viewWidth 1000, a row currently 700 wide, margin 16 and an item
                        // width of 250: 1000 - 700 - 32 = 268 > 250, so the item fits.
                        if (viewWidth - cWidth - margin * 2 > vWidth)
                        {
                            // Removing the copy can leave dropIndex one past the last child, so it
                            // is clamped to the count, which appends.
                            if (dropIndex > container.getChildCount())
                            {
                                dropIndex = container.getChildCount();
                            }
                            draggedView.setVisibility(View.VISIBLE);
                            container.addView(draggedView, dropIndex);

                        } else
                        {
                            // no room in the target row: put the view back where it was
                            LinearLayout cLayout = slot.getContainer();
                            draggedView.setVisibility(View.VISIBLE);
                            // The view goes back into the row recorded in its slot, at the index
                            // found above.
                            cLayout.addView(draggedView, index);
                        }
                    }
                    break;

                // Sent to every row with a listener, so this runs once per row; after the first
                // run sets dropEnabled, the later runs only reset the label.
                case DragEvent.ACTION_DRAG_ENDED:
                    // dropped outside a row: put the view at the last drop position
                    if (dragActive && !event.getResult() && !dropEnabled)
                    {
                        dropEnabled = true;
                        if (placeholder != null)
                        {
                            ViewGroup parent = (ViewGroup) placeholder.getParent();
                            if (parent != null)
                            {
                                parent.removeView(placeholder);
                            }
                        }
                        if (this.parentLayout != null)
                        {
                            this.parentLayout.removeView(draggedView);
                        }
                        ViewGroup parent = (ViewGroup) draggedView.getParent();
                        if (parent != null)
                        {
                            parent.removeView(draggedView);
                        }
                        ChoiceSlot slot = (ChoiceSlot) draggedView.getTag();
                        LinearLayout returnLayout = slot.getContainer();
                        if (container == null)
                        {
                            container = returnLayout;

                        }

                        // Clamp so addView never gets an index past the end of the row; the end
                        // itself appends.
                        if (dropIndex > container.getChildCount())
                        {
                            dropIndex = container.getChildCount();
                        }
                        draggedView.setVisibility(View.VISIBLE);
                        // dropIndex is the last index computed for the row the pointer was over,
                        // so the view lands where its gap was last shown.
                        container.addView(draggedView, dropIndex);
                        // Repacking afterwards moves items that no longer fit onto the following
                        // rows.
                        rearrangeItems();
                    }
                    // Make sure to update the visibility of the dragged view
                    // when the drag operation finishes.
                    if (draggedView != null)
                    {
                        TextView label = this.draggedView.findViewById(R.id.tv_reorder);
                        label.setTextColor(Color.BLACK);
                        label.setBackgroundResource(R.drawable.bg_shape_reorder);

                        this.draggedView.setVisibility(View.VISIBLE);
                    }
                    break;

                // Entering any row counts as answering: both callbacks fire and answered lets
                // gradeAnswer run. The dragged view is hidden and taken out of its row, with its
                // index kept in originIndex, so the rows show it only through the copy.
                case DragEvent.ACTION_DRAG_ENTERED:
                    this.draggedView = (View) event.getLocalState();
                    this.draggedView.setVisibility(View.INVISIBLE);
                    answered = true;
                    callback.onChoiceMoved();
                    callback.onAnswered();
                    dragActive = true;
                    dropIndex = -1;
                    usedWidth = 0;
                    if (view != null)
                    {
                        container = (LinearLayout) view;
                    }
                    dropIndex = container.getChildCount();
                    if (placeholder != null)
                    {
                        ViewGroup parent = (ViewGroup) placeholder.getParent();
                        if (parent != null)
                        {
                            parent.removeView(placeholder);
                        }
                    }
                    if (this.draggedView != null)
                    {
                        ViewGroup parent = (ViewGroup) this.draggedView.getParent();
                        parentLayout = parent;
                        if (parent != null)
                        {
                            originIndex = parent.indexOfChild(this.draggedView);
                            parent.removeView(this.draggedView);
                        }
                    }
                    dropEnabled = false;
                    break;

                // Only the gap is removed; the dragged view stays detached until a drop or the
                // drag end puts it back.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (placeholder != null)
                    {
                        ViewGroup parent = (ViewGroup) placeholder.getParent();
                        if (parent != null)
                        {
                            parent.removeView(placeholder);
                        }
                    }
                    break;

                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Example: 7 dp at density 2.625 gives 18.375 + 0.5 = 18.875, which truncates to 19 px.
     */
    private int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5); // round to the nearest pixel
        return px;
    }

    /**
     * Draws the drag shadow at 1.2 times the view's size, touched at the horizontal centre and
     * three quarters of the way down.
     */
    private static class ItemShadowBuilder extends View.DragShadowBuilder
    {

        public ItemShadowBuilder(View v)
        {
            super(v);
        }

        @Override
        public void onDrawShadow(Canvas canvas)
        {
            // The canvas scale has to match the 1.2 factor used for the shadow size, or the
            // drawing would be cut off or leave empty space.
            canvas.scale(1.2f, 1.2f);
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(
                Point outShadowSize, Point outShadowTouchPoint)
        {
            View v = getView();
            int shadowWidth = (int) (v.getWidth() * 1.2f);
            int shadowHeight = (int) (v.getHeight() * 1.2f);
            outShadowSize.set(shadowWidth, shadowHeight);
            // Example: a 100 by 40 view gives a 120 by 48 shadow touched at (60, 36).
            outShadowTouchPoint.set(shadowWidth / 2, (int) (shadowHeight * .75));
        }
    }

    /**
     * Looks up the answer key layout in rootLayout once the super constructor has run; the item
     * rows are built later by addAnswerButton.
     */
    public ReorderQuestionView(Context context, int width, int height, AnswerListener answerListener, QuestionCallback callback, View parent, Question question)
    {
        super(context, width, height, answerListener, callback, parent, question);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        answerKeyLayout = rootLayout.findViewById(R.id.root_reorder_answer);
        // Vertical, so each row of the answer key stacks below the one before it.
        answerKeyLayout.setOrientation(LinearLayout.VERTICAL);

        // getDimension returns pixels, converted from the resource's own unit.
        itemPadding = context.getResources().getDimension(R.dimen.reorder_padding_item);
    }

    /**
     * Each call flips between the answer key (answerKeyLayout shown, the user's rows hidden) and the
     * user's rows. Switching back to the rows of a played question grades it again.
     */
    @Override
    public void toggleAnswer()
    {
        super.toggleAnswer();
        highlighted = !highlighted;
        if (highlighted)
        {
            answerKeyLayout.setVisibility(View.VISIBLE);
            choiceContainer.setVisibility(View.GONE);
            callback.onResetBlocked();
            callback.onHintChanged(true);

        } else
        {
            if (question.getPlayStatus())
            {
                answerKeyLayout.setVisibility(View.INVISIBLE);
                choiceContainer.setVisibility(View.VISIBLE);
                callback.onAnswered();
                callback.onHintChanged(false);
                gradeAnswer(questionIndex);
            } else
            {
                answerKeyLayout.setVisibility(View.INVISIBLE);
                choiceContainer.setVisibility(View.VISIBLE);
                callback.onAnswered();
                callback.onHintChanged(false);
            }


        }
    }

    /**
     * Builds the item rows and the prompt only once while initialized stays true; gradeAnswer
     * clears it to force a rebuild.
     */
    @Override
    public void addAnswerButton()
    {
        super.addAnswerButton();
        if (initialized)
        {
            return;
        }
        initialized = true;
        // renderRightColumn comes first because it restores any saved response before laying out
        // the items.
        renderRightColumn();

        renderPrompt();
    }


    /**
     * Appends a new element built from each choice, in order; only this list is shuffled later, so
     * choices keeps the order that grading and the answer key rely on.
     */
    private void collectElements(ArrayList<BaseElement> elements)
    {
        for (int i = 0; i < choices.size(); i++)
        {
            BaseElement choice = choices.get(i);
            BaseElement element = new BaseElement(choice);
            elements.add(element);
        }
    }

    /**
     * A disabled view no longer passes touches to its touch listener, so graded items can no
     * longer be dragged.
     */
    private void disableRows()
    {

        Iterator<LinearLayout> it = rows.iterator();
        while (it.hasNext())
        {
            LinearLayout layout = it.next();
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                layout.getChildAt(i).setEnabled(false);
            }
        }
    }


    /**
     * Each item is first added invisibly to the container so it gets measured. Its one-shot layout
     * callback then records the width plus margins as the slot width and moves the item into the
     * current row, or into a new row when it does not fit. Items therefore reach rows only after a
     * layout pass, not when this method returns.
     */
    private synchronized void layoutItems(ArrayList<BaseElement> elements, final LinearLayout container, final boolean bottomBar)
    {
        usedWidth = 0;
        // One listener is shared by every row created in this call, including rows the layout
        // callbacks add later.
        final DragListener listener = new DragListener();
        // Only the user's layout clears and refills rows; the answer key's rows stay out of rows,
        // so rearranging and grading never touch them.
        if (bottomBar)
        {
            Iterator<LinearLayout> it = rows.iterator();
            while (it.hasNext())
            {
                LinearLayout layout = it.next();
                layout.removeAllViews();
            }
            rows.clear();
        }

        currentRow = new LinearLayout(context);
        if (bottomBar)
        {
            rows.add(currentRow);
        }

        if (bottomBar)
        {
            // The first row of the answer key gets no drag listener.
            currentRow.setOnDragListener(listener);
        }
        currentRow.setTag(rowCounter + "");
        container.addView(currentRow);

        for (int i = 0; i < elements.size(); i++)
        {

            RelativeLayout tlayout = new RelativeLayout(context);
            // With attachToRoot true, inflate returns tlayout, so the wrapper is the view that is
            // tagged, measured and moved.
            final View userChoiceView = inflater.inflate(R.layout.item_reorder, tlayout, true);
            final TextView tvReorder = userChoiceView.findViewById(R.id.tv_reorder);


            tvReorder.setEnabled(false);
            userChoiceView.findViewById(R.id.img_status).setEnabled(false);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int labelMargin = dpToPx(7);
            String itemText = elements.get(i).getData();
            labelParams.setMargins(labelMargin, labelMargin, 0, 0);


            tvReorder.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_label_size));

            tvReorder.setText(itemText);
            tvReorder.setBackgroundResource(R.drawable.bg_shape_reorder);

            // While the answer is shown, items get no touch listener and cannot be dragged.
            if (!isAnswerShown())
            {
                userChoiceView.setOnTouchListener(touchListener);
            }

            ChoiceSlot slotChoice = new ChoiceSlot();
            int px = Math.round(itemPadding);
            int horizontalPx = px;
            if (itemText.length() <= 3)
            {
                horizontalPx *= 2;
            }
            tvReorder.setPadding(horizontalPx, px, horizontalPx, px);


            slotChoice.setPicked(true);
            slotChoice.setLabel(elements.get(i).getData());
            slotChoice.setContainer(currentRow);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(0, 0, 0, 0);


            userChoiceView.setLayoutParams(itemParams);
            tvReorder.setLayoutParams(labelParams);

            userChoiceView.setTag(slotChoice);

            // add view to collector for measuring
            final View collector = userChoiceView;
            // Added to the container first so it takes part in a layout pass and gets a real
            // width.
            container.addView(collector);

            // Invisible keeps the item measured while hiding it until it reaches its row.
            collector.setVisibility(View.INVISIBLE);

            collector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {

                    // removeGlobalOnLayoutListener is the older name used on Jelly Bean and below;
                    // removing the listener makes the callback run only once for each item.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        collector.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                    {
                        collector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int itemWidth = collector.getWidth();
                    int itemHeight = collector.getHeight();
                    ChoiceSlot slotChoice = (ChoiceSlot) collector.getTag();

                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) collector.getLayoutParams();
                    int leftMargin = p.leftMargin;
                    int rightMargin = p.rightMargin;
                    // The slot width includes the item's left and right margins, which itemParams
                    // sets to 0.
                    slotChoice.setWidth(leftMargin + itemWidth + rightMargin);
                    slotChoice.setHeight(itemHeight);

                    int width = Math.round(slotChoice.getWidth());

                    // Taken out of the container so it can be re-added inside a row.
                    container.removeView(collector);

                    // usedWidth and currentRow carry over between callbacks, so each item
                    // continues the row where the previous callback left it.
                    if (viewWidth - usedWidth > (width + margin + margin))
                    {
                        try
                        {
                            currentRow.addView(collector);
                        } catch (IllegalStateException ise)
                        {
                            ise.printStackTrace();
                        }

                    } else
                    {
                        // The new row gets the shared listener and the next rowCounter tag, and
                        // usedWidth restarts at 0 before this item's width is added.
                        currentRow = new LinearLayout(context);
                        slotChoice.setContainer(currentRow);
                        if (bottomBar)
                        {
                            rows.add(currentRow);
                        }

                        currentRow.setOnDragListener(listener);
                        rowCounter++;
                        currentRow.setTag(rowCounter + "");

                        container.addView(currentRow);
                        currentRow.addView(collector);
                        usedWidth = 0;
                    }
                    collector.setVisibility(View.VISIBLE);

                    usedWidth = addWidth(width);
                }
            });
        }
    }

    /**
     * Adds to usedWidth and returns the new total, which callers assign back to usedWidth.
     */
    private int addWidth(int width)
    {
        usedWidth += width;
        return usedWidth;
    }

    /**
     * Collects the item views of all rows in order and marks each position right when its trimmed
     * text equals the trimmed text of the choice at that index. A count that differs from choices
     * means the rows are incomplete; outside a restore the whole question is then rebuilt. A
     * graded pass sets correctness and play status, plays a sound and saves the order.
     */
    @Override
    public boolean gradeAnswer(int index)
    {
        if (!answered)
        {
            choiceContainer.bringToFront();
            return false;
        }
        boolean ret = false;
        boolean hasWrong = false;
        // Rows are locked before grading, so the graded order cannot change afterwards.
        disableRows();
        answerViews = new ArrayList<>();
        Iterator<LinearLayout> it = rows.iterator();
        while (it.hasNext())
        {
            LinearLayout layout = it.next();
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                View view = layout.getChildAt(i);
                answerViews.add(view);
            }
        }

        // Example: choices A, B, C and rows showing A, C, B give results 1, 0, 0.
        results = new int[choices.size()];
        if (choices.size() == answerViews.size())
        {
            for (int i = 0; i < choices.size(); i++)
            {

                BaseElement element = choices.get(i);
                View view = answerViews.get(i);

                String text = ((TextView) view.findViewById(R.id.tv_reorder)).getText().toString();
                String choiceText = element.getData();
                if (text.trim().equals(choiceText.trim()))
                {
                    results[i] = 1;
                } else
                {
                    results[i] = 0;
                    hasWrong = true;
                }
            }
            showResults(results);
            ret = true;
        } else
        {
            if (!restoring)
            {

                // Clearing initialized lets addAnswerButton rebuild both layouts from scratch.
                choiceContainer.removeAllViews();
                answerKeyLayout.removeAllViews();
                initialized = false;
                addAnswerButton();
            }

            // Nothing was compared, so the question is not graded.
            return false;
        }

        // submitted follows correctness: only a fully correct order counts as submitted.
        if (hasWrong)
        {
            playIncorrectSound();
            submitted = false;
            question.isCorrect = false;
        } else
        {
            playCorrectSound();
            submitted = true;
            question.isCorrect = true;

        }

        question.setPlayStatus(true);
        callback.onCheckBlocked();
        ((QuestionSelectListener) context).onQuestionSelected(questionIndex);
        // Persists the on-screen order through saveResponse.
        if (answered)
        {
            saveResponse();
        }

        return ret;
    }

    /**
     * Turns the items back on for the reset methods after disableRows.
     */
    private void enableRows()
    {

        Iterator<LinearLayout> it = rows.iterator();
        while (it.hasNext())
        {
            LinearLayout layout = it.next();
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                layout.getChildAt(i).setEnabled(true);
            }
        }
    }

    /**
     * In read-only mode the results are drawn only while the answer is shown.
     */
    private void showResults(int[] results)
    {

        if (readOnly && !isAnswerShown())
        {
            return;
        }
        for (int i = 0; i < results.length; i++)
        {
            View view = answerViews.get(i);
            ImageView img = view.findViewById(R.id.img_status);
            if (results[i] == 0)
            {
                img.setImageResource(R.drawable.wrong);
            } else
            {
                img.setImageResource(R.drawable.correct);
            }
            // The result is also stored as text in the type of the entry of elements at the same
            // index.
            elements.get(i).setType("" + results[i]);
            img.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Lays out the user's items, shuffled for a fresh question or in saved order when restoring,
     * and schedules the answer key.
     */
    @Override
    public void renderRightColumn()
    {

        restoreUserResponses();
        if (!restoring)
        {
            elements.clear();
            collectElements(elements);
            Collections.shuffle(elements);
            layoutItems(elements, choiceContainer, true);
        } else
        {
            layoutItems(elements, choiceContainer, true);
            // gradeAnswer reads the rows, which the layout callbacks fill only after a layout
            // pass, so grading at once would count too few items.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // auto select
                    gradeAnswer(questionIndex);
                }
            }, 300);

        }

        // The answer key is built 500 ms later into answerKeyLayout from choices in their original
        // order. It stays hidden and disabled until toggleAnswer shows it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                answerKeyLayout.removeAllViews();
                layoutItems(choices, answerKeyLayout, false);
                answerKeyLayout.setEnabled(false);
                answerKeyLayout.setVisibility(View.INVISIBLE);

                if (restoring)
                {
                    callback.onReplayRequested();
                }

            }
        }, 500);
    }

    /**
     * For a played question, parses the stored JSON array into elements in saved order and sets
     * answered and restoring; otherwise both flags are cleared.
     */
    @Override
    public void restoreUserResponses()
    {
        super.restoreUserResponses();
        String storedResponse = question.getUserResponses();
        if (question.getPlayStatus())
        {
            restoring = true;
            List<Result> savedItems = null;
            // The stored string is also written to a file; failures to create or write that file
            // are ignored.
            File file = new File("sdcard/tempReorder.text");
            try
            {
                file.createNewFile();
            } catch (IOException e)
            {
            }
            try
            {
                FileUtils.writeStringToFile(file, storedResponse, "utf-8");
            } catch (IOException e)
            {
            }


            Gson serializer = new Gson();
            // The stored string is a JSON array of objects with a data property, the form that
            // saveResponse writes.
            savedItems = serializer.fromJson(storedResponse, new TypeToken<List<Result>>()
            {
            }.getType());

            Iterator<Result> it = savedItems.iterator();
            while (it.hasNext())
            {
                Result r = it.next();
                BaseElement element = new BaseElement();
                String data = r.getData();
                // A missing data field becomes an empty label instead of null, which the later
                // setText and trim calls depend on.
                if (data == null)
                {
                    data = "";
                }
                element.setData(data);
                element.setType("text");
                elements.add(element);

            }
            answered = true;
        } else
        {
            answered = false;
            restoring = false;
        }

    }

    /**
     * Clears the play state and result icons and lays the items out again in a new random order.
     */
    @Override
    public void resetQuestion()
    {
        super.resetQuestion();
        question.setPlayStatus(false);
        answered = false;
        enableRows();
        for (int i = 0; answerViews != null && i < answerViews.size(); i++)
        {
            View view = answerViews.get(i);
            ImageView img = view.findViewById(R.id.img_status);

            // The status icon is cleared but left visible.
            img.setImageBitmap(null);
            img.setVisibility(View.VISIBLE);
        }
        Collections.shuffle(elements);
        layoutItems(elements, choiceContainer, true);

    }

    /**
     * Keeps the items marked right at their positions, shuffles only the wrong ones, and lays the
     * items out again with wrong positions typed 0. It reads results from the last grading.
     */
    @Override
    public void resetResponses()
    {
        super.resetResponses();
        question.setPlayStatus(false);
        answered = false;
        enableRows();
        for (int i = 0; answerViews != null && i < answerViews.size(); i++)
        {
            View view = answerViews.get(i);
            ImageView img = view.findViewById(R.id.img_status);
            img.setImageBitmap(null);
            img.setVisibility(View.VISIBLE);
        }
        ArrayList<Integer> wrongIndexes = new ArrayList<>();
        for (int i = 0; i < answerViews.size(); i++)
        {
            if (results[i] == 0)
            {
                wrongIndexes.add(i);
            }
        }
        if (wrongIndexes.size() > 0)
        {
            View wrongView;
            ArrayList<BaseElement> cElements = new ArrayList<>();
            for (int i = 0; i < answerViews.size(); i++)
            {
                // Example: wrong positions 1, 3 and 4: each pass picks r from 0 to 2 and, unless
                // it is 0, swaps the views at position 1 and at wrongIndexes[r]; with a single
                // wrong position r is always 0 and nothing moves.
                int random = new Random().nextInt(wrongIndexes.size());
                if (random != 0)
                {
                    wrongView = this.answerViews.get(wrongIndexes.get(0));
                    answerViews.set(wrongIndexes.get(0), answerViews.get(wrongIndexes.get(random)));
                    answerViews.set(wrongIndexes.get(random), wrongView);
                }
            }

            // Each position becomes a new element with the view's text; positions that were wrong
            // get type 0, the others "Text".
            for (int i = 0; i < answerViews.size(); i++)
            {
                BaseElement element = new BaseElement();
                boolean hasWrong = false;
                Iterator<Integer> it = wrongIndexes.iterator();
                while (it.hasNext())
                {
                    Integer inum = it.next();
                    if (i == inum)
                    {
                        hasWrong = true;
                        break;
                    }
                }
                if (hasWrong)
                {
                    element.setType("0");
                } else
                {
                    element.setType("Text");
                }
                element.setData(((TextView) answerViews.get(i).findViewById(R.id.tv_reorder)).getText().toString());

                cElements.add(element);
            }

            // These elements replace the items in the rows; elements itself is left unchanged.
            layoutItems(cElements, choiceContainer, true);
        }
    }

    /**
     * Serializes the labels of answerViews, in grading order, as a JSON array of objects with a
     * data property; nothing is saved before the first grading, since answerViews stays null until
     * then.
     */
    @Override
    public void saveResponse()
    {

        String result;

        List<JsonObject> resultsel = new ArrayList<>();
        if (answerViews != null)
        {
            for (View view : answerViews)
            {

                JsonObject object = new JsonObject();
                String text = ((TextView) view.findViewById(R.id.tv_reorder)).getText().toString();
                object.addProperty("data", text);
                resultsel.add(object);
            }
            // JsonObject's toString gives JSON text and the list joins the items in brackets with
            // commas, so the result is a JSON array such as [{"data":"A"}, {"data":"B"}].
            result = resultsel.toString();
            Log.v(ReorderQuestionView.class.getName(), result);
            // Answers made in this session also go to the database; the string is always kept on
            // the question, which restores it when the question is shown again.
            if (answered && !readOnly)
            {
                new VocabDatabase(context).saveUserResponse(question.getqID(), question.gettID(), result, isSubmitted());
                question.setUserResponses(result);
            } else
            {
                question.setUserResponses(result);
            }
        }

    }
}
