/*
 * Holds the expense and income totals for one date, given as a string.
 */
package com.ic.myMoneyTracker.Models;

public class DailyBallanceModel {
    public String Date;
    public float Expense;
    public float Income;
}
