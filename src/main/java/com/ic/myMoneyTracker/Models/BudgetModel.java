/*
 * Holds a budget header with its dates, currency, total allotted and spent amounts, and its
 * per-category BudgetDetailsModel lines.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;
import java.util.List;

public class BudgetModel {

    public int BudgetID;
    public String BudgetName;
    public Date OpendDate;
    public Date CloseDate;
    public int CurrencyID;

    public float InitialBalance;
    public float AlreadySpend;

    public float LastPredictedBallance;
    /**
     * Says whether LastPredictedBallance holds a value, since a float field cannot be null.
     */
    public boolean HasLastPredictedBallance;

    public String GuidID = null;

    public List<BudgetDetailsModel> Details;
}
