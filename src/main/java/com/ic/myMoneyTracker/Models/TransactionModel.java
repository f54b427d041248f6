/*
 * Holds one serializable transaction: name, category, amount, date, recurrence, account and
 * currency, transfer target, debt link, photo, location and sync ids.
 */
package com.ic.myMoneyTracker.Models;

import java.io.Serializable;
import java.util.Date;

public class TransactionModel implements Serializable
{
    public long TransactionID;
    public String TransactionName;
    public GeneralisedCategoryModel Category;
    public String TransactionComments;
    public String PhotoFileAbsolutePath = null;
    public Date TransactionDate;
    public float TransactionAmmount;
    /**
     * Ones marks a one-time transaction; the other three give the repeat period.
     */
    public eRecurencyType RecurencyType;

    public long RecurencyDate; //will beused in recuriring transactions to identify recurring date
    public int CurrencyID;
    /**
     * Used together with TransferToAmmount when the category type is Transfer, so the target
     * account can receive an amount in its own currency.
     */
    public int TransferToAccountID;
    public int AccountID;
    public float TransferToAmmount;
    public float AlternativeCurrencyAmount;
    /**
     * Both start at -1 rather than 0, so an unfilled total is told apart from a real zero.
     */
    public float DailyIncome = -1;
    public float DailyExpense = -1;

    /**
     * Starts at -1, and DebtInitialTransaction starts false, until the transaction is tied to a
     * debt.
     */
    public int DebtID = -1;
    public boolean DebtInitialTransaction = false;

    public String CurrencyName;
    public String AlternativeCurrencyName;
    public String AccountName;

    public String DeviceID = null;
    public String GuidID = null;

    public String LocationDescription = "";
    public String LocationShortDescription = "";
    public double Latitude = 0.0;
    public double Longtitude = 0.0;

    public String SavingGUIDID = null;

    public enum eRecurencyType
    {
        Ones, Daily, Weekly, Monthly
    }

    /**
     * A fixed serialVersionUID lets serialized copies, including the nested category, be read back
     * after compatible class changes.
     */
    private static final long serialVersionUID = 486707890453059142L;
}
