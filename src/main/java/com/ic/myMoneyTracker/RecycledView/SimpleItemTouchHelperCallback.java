/*
 * Adapts ItemTouchHelper events to an IItemTouchHelperAdapter and IItemTouchHelperViewHolder. Grid
 * layouts get four-way drag with no swipe; list layouts get vertical drag and sideways swipe.
 * Moves and swipes are forwarded to the adapter by position, a swiped row fades as it slides, and
 * clearView restores full opacity and tells the holder the gesture ended.
 */
package com.ic.myMoneyTracker.RecycledView;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move and dismiss; the callback does not keep list data of its own.
     */
    private final IItemTouchHelperAdapter mAdapter;

    /**
     * Opacity a row returns to in clearView, and the starting value for the fade during a swipe.
     */
    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(IItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Long press does not start a drag, so drags begin only when code calls startDrag on the
     * ItemTouchHelper.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Swipe gestures are off even though list layouts get swipe flags, so a swipe happens only
     * when startSwipe is called on the ItemTouchHelper.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid cells can move in any direction and get no swipe flags, since a sideways move there
        // is a reorder.
        if( recyclerView.getLayoutManager() instanceof GridLayoutManager )
        {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        else
        {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Rows of different view types, such as a header and an item, never swap; false makes the
        // helper keep looking for another target.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The boolean from onItemMove is ignored and true is always returned, so the helper treats
        // the move as done and keeps tracking the dragged row.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the row's adapter position; the adapter is expected to remove that item and
        // notify the RecyclerView.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw (Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // Fades in proportion to the distance moved: on a 400-pixel row, dX of -100 gives 1 -
            // 100/400 = 0.75, and a full-width swipe reaches 0.
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
        else
        {
            // Drags and idle drawing keep the library's default translation.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only holders that implement the interface get the callback; other holders are still
            // handled by the super call.
            if (viewHolder instanceof IItemTouchHelperViewHolder) {
                ((IItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
        }

        // Runs for every state, including idle, so the helper's own selection handling is kept.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call resets the helper's own view changes first; the alpha set by onChildDraw
        // is not one of them, so it is reset on the next line.
        super.clearView(recyclerView, viewHolder);

        viewHolder.itemView.setAlpha(ALPHA_FULL);

        // Pairs with onItemSelected so the holder can undo whatever look it gave the row for the
        // gesture.
        if (viewHolder instanceof IItemTouchHelperViewHolder) {
            ((IItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
