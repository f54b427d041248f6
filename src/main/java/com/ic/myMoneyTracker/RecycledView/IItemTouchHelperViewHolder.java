/*
 * Lets a view holder react when a drag or swipe begins on it and when it ends.
 */
package com.ic.myMoneyTracker.RecycledView;

public interface IItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
