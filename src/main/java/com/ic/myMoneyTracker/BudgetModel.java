/*
 * Holds one budget's name, date range, planned and spent totals, and category details; a BudgetID
 * of -1 marks an unsaved budget.
 */
package com.ic.myMoneyTracker;

import java.util.Date;
import java.util.List;

public class BudgetModel {
	public int BudgetID;
	public String BudgetName;
	public Date OpendDate;
	public Date CloseDate;
	public float InitialBalance;
	public float AlreadySpend;
	public List<BudgetDetailsModel> Details;
}
