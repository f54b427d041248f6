/*
 * Lets the touch callback tell an adapter to move an item between positions or remove the item at
 * a position.
 */
package com.ic.myMoneyTracker.RecycledView;

public interface IItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
