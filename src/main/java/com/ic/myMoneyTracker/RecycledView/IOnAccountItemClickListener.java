/*
 * Receives short and long clicks on an account row, with that row's AccountModel.
 */
package com.ic.myMoneyTracker.RecycledView;

import com.ic.myMoneyTracker.Models.AccountModel;

public interface IOnAccountItemClickListener
{
    void onItemClick(AccountModel accountModel);
    void onItemLongClick( AccountModel accountModel );
}
