/*
 * Holds one saving goal: target amount, dates, completion, what was paid and is still due this
 * month, currency, comments and its account.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;

public class SavingGoalModel {

    /**
     * Maps each bank kind to its logo, notification channel and localized name, and ties an SMS
     * template to a card number and to the account, plus an optional transfer target, that it
     * feeds.
     */
    public String _GuidId;
    public String GoalName;
    public float GoalAmmount;
    public Date EndDate;
    public boolean IsComplete;
    public float Correction  = 0;
    public float RemainingPaymentThisMonth;

    public Date StartDate;
    public float StartupAmmount;
    public float PaydThisMonth;
    public int CurrencyId;
    public String Comments;
    public AccountModel account;
}
