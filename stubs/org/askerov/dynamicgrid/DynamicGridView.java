// Stand-in for askerov's DynamicGridView: a GridView whose items are dragged to a new place.
// K(enabled) allows edit mode, f0()/i0() start/stop it (f0 starts dragging the item given to
// setPositionDrag); setWobbleInEditMode is accepted and ignored; listeners k_2 (a moved,
// b started), l_2 (a dropped), m_2 (a edit mode).
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

import m.b.a.b_2;

public class DynamicGridView extends GridView {

    private boolean editModeEnabled = true;
    private int positionDrag = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private k_2 onDragListener;
    private l_2 onDropListener;
    private m_2 onEditModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public void K(boolean enabled) {
        editModeEnabled = enabled;
    }

    public void setPositionDrag(int position) {
        positionDrag = position;
    }

    public void setWobbleInEditMode(boolean wobble) {
    }

    public void setOnDragListener(k_2 listener) {
        onDragListener = listener;
    }

    public void setOnDropListener(l_2 listener) {
        onDropListener = listener;
    }

    public void setOnEditModeChangeListener(m_2 listener) {
        onEditModeChangeListener = listener;
    }

    public void f0() {
        if (!editModeEnabled) {
            return;
        }
        if (onEditModeChangeListener != null) {
            onEditModeChangeListener.a(true);
        }
        if (positionDrag != INVALID_POSITION) {
            dragPosition = positionDrag;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (onDragListener != null) {
                onDragListener.b(dragPosition);
            }
        }
    }

    public void i0() {
        dragPosition = INVALID_POSITION;
        if (onEditModeChangeListener != null) {
            onEditModeChangeListener.a(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((b_2) getAdapter()).reorderItems(dragPosition, target);
                    if (onDragListener != null) {
                        onDragListener.a(dragPosition, target);
                    }
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (onDropListener != null) {
                    onDropListener.a();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface k_2 {

        void a(int originalPosition, int newPosition);

        void b(int position);
    }

    public interface l_2 {

        void a();
    }

    public interface m_2 {

        void a(boolean inEditMode);
    }
}
