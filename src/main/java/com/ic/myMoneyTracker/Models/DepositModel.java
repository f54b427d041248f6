/*
 * Plain data holder for a deposit: interest and tax percentages, start and end dates, accrued
 * profit and linked account.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;

public class DepositModel {
	public String _GuidId;
	public String Name;
	public float ProfitPercentage;
	public float TaxPercentage;
	public Date StartDate;
	public Date EndDate;
	public float ProfitAmount;
	public String Comments;
	public int CurrencyId;
	public AccountModel account;
	public Date LastProfitCalculationTime;
}
