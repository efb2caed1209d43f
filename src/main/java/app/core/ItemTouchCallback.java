/*
 * Configures ItemTouchHelper to allow vertical drags and horizontal swipes on list items,
 * forwarding each drag step to a SeekListener as a pair of adapter positions. While an item is
 * selected for a drag or swipe its view holder is stopped, and it is started again once
 * ItemTouchHelper clears the view. Every view holder passed in must implement Toggleable, or the
 * casts throw ClassCastException.
 */
package app.core;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final SeekListener moveHandler;

    public ItemTouchCallback(SeekListener moveHandler) {
        this.moveHandler = moveHandler;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press disabled, a drag begins only when ItemTouchHelper.startDrag is called.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any drag or swipe state stops the holder; the idle state passed when selection ends does
        // not.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((Toggleable) viewHolder).stop();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((Toggleable) viewHolder).start();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.DOWN | ItemTouchHelper.UP,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        moveHandler.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the item
        // at its new position.
        return true;
    }

    /**
     * A completed swipe has no effect here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }
}
