/*
 * Holds one category's planned amount, spending and budget dates within a budget.
 */
package com.ic.myMoneyTracker;

import java.util.Date;

public class BudgetDetailsModel {
	public int CategoryId;
	public boolean Checked;
	public String CategoryName;
	public float InitialBalance;
	public Date OpendDate;
	public Date CloseDate;
	public float AlreadySpend;
}
