/*
 * Mutable holder for one account's name, icon, opening amount, balance, currency, sort order and
 * visibility flags; callers read and set its public fields directly.
 */
package com.ic.myMoneyTracker.Models;

import com.ic.myMoneyTracker.R;

public class AccountModel {
    public int Id;
    public String AccountName;
    /**
     * Starts with a fixed drawable so an account made without a chosen icon still has one to show.
     */
    public int IconID = R.drawable.waccount_icon_001;
    public float StartupAmount;
    public float Balance;
    public boolean IsHidden = false;
    public boolean IsSavingAccount = false;
    /**
     * Set for the hidden account a deposit creates. Nothing stores it.
     */
    public boolean IsDepositAccount = false;
    public int CurrencyID;
    public boolean UseByDefault;
    public int SortOrder;
    public String GuidID = null;

    public String CurrencyName;

    /**
     * Returns only the name, so any widget that renders items through toString shows the account
     * name.
     */
    @Override
    public String toString()
    {
        return AccountName;
    }

}
