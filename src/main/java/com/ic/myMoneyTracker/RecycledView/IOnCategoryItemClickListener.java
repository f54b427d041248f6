/*
 * Receives short and long clicks on a category row, with that row's GeneralisedCategoryModel.
 */
package com.ic.myMoneyTracker.RecycledView;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;

public interface IOnCategoryItemClickListener {
    void onItemClick(GeneralisedCategoryModel category);
    void onItemLongClick(GeneralisedCategoryModel category);
}
