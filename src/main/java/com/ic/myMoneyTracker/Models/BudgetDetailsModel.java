/*
 * Holds one category line of a budget: its dates, category and icon, the allotted and
 * already-spent amounts, day-limit values and a checked flag.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;

public class BudgetDetailsModel{
    public int budgetID;
    public Date OpendDate;
    public Date CloseDate;
    public int CategoryId;
    public String CategoryName;
    public int IconID;

    public float InitialBalance;
    public float AlreadySpend;
    public float CalculatedDayLimit;

    public boolean Checked;
    public double DayLimit;
    public String Comments;
    public boolean SendDayLimit;
}
