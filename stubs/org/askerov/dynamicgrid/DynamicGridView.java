// Stand-in for askerov's DynamicGridView: a GridView whose items are dragged to a new place.
// setEditModeEnabled allows edit mode, startEditMode/stopEditMode start and stop it (startEditMode
// starts dragging the item given to setPositionDrag); setWobbleInEditMode is accepted and ignored;
// listeners OnDragListener, OnDropListener and OnEditModeChangeListener.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    private boolean editModeEnabled = true;
    private int positionDrag = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener onDragListener;
    private OnDropListener onDropListener;
    private OnEditModeChangeListener onEditModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public void setEditModeEnabled(boolean enabled) {
        editModeEnabled = enabled;
    }

    public void setPositionDrag(int position) {
        positionDrag = position;
    }

    /**
     * Ignored in this stub, unlike the library's view, which makes the items wobble during edit
     * mode when this is set.
     */
    public void setWobbleInEditMode(boolean wobble) {
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        onEditModeChangeListener = listener;
    }

    public void startEditMode() {
        if (!editModeEnabled) {
            return;
        }
        if (onEditModeChangeListener != null) {
            onEditModeChangeListener.onEditModeChanged(true);
        }
        if (positionDrag != INVALID_POSITION) {
            dragPosition = positionDrag;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (onDragListener != null) {
                onDragListener.onDragStarted(dragPosition);
            }
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        if (onEditModeChangeListener != null) {
            onEditModeChangeListener.onEditModeChanged(false);
        }
    }

    /**
     * Drags by moving the adapter item straight into each cell under the finger, while the
     * library's view also draws a floating copy of the dragged cell and animates the swap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, target);
                    }
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnDragListener {

        void onDragPositionsChanged(int oldPosition, int newPosition);

        void onDragStarted(int position);
    }

    public interface OnDropListener {

        void onActionDrop();
    }

    public interface OnEditModeChangeListener {

        void onEditModeChanged(boolean inEditMode);
    }
}
