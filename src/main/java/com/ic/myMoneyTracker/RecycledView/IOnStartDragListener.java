package com.ic.myMoneyTracker.RecycledView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag is off in SimpleItemTouchHelperCallback, so drags start through explicit
 * requests.
 */
public interface IOnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
