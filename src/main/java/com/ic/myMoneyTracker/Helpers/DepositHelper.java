/*
 * Computes figures for a deposit held in an account: the total transferred in, the difference
 * measured in an alternative currency, and interest accrued from day-by-day balances. Each method
 * reads its data through DAL objects built from the stored context. CalculateProfitNew walks the
 * daily balances in order, charging simple interest on the running balance for each gap between
 * dates, then adds a final stretch to the end date and deducts tax.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.text.format.DateUtils;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DepositDAL;
import com.ic.myMoneyTracker.Dal.GroupsReportingDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DailyBallanceModel;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DepositHelper
{
	private Context ctx;
	private NumberFormat nf;
	
	private DepositDAL dal;
	private TransactionDAL transDal;
	
	public DepositHelper(Context context)
	{
		ctx = context;
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
		
		dal = new DepositDAL(context);
		transDal = new TransactionDAL(context);
	}
	
	public float GetDepositedAmount(DepositModel d)
	{
		// With no linked account there is nothing to query, so the result is zero.
		if(d.account == null) return 0.0f;
		
		float amount = 0f;
		
		List<TransactionModel> income = transDal.GetIncomeTransactionsForDeposit(-1, d.account.Id);
		
		for(TransactionModel tm : income){
			amount += tm.TransferToAmmount;
		}
		
		return amount;
	}
		
	public float GetAlternativeCurrencyAmountDiff(DepositModel d)
	{
		CurrencyDAL dal = new CurrencyDAL(ctx);
		CurrencyModel alternativeCurrency = dal.GetAlternativeCurrency();
		if(d.account == null || alternativeCurrency==null) return 0f;
		
		float amount = 0f;
		float alternativeAmount = 0f;
		
		List<TransactionModel> income = transDal.GetIncomeTransactionsForDeposit(-1, d.account.Id);
		
		for(TransactionModel tm : income){
			alternativeAmount += tm.AlternativeCurrencyAmount;
			amount += tm.TransferToAmmount;
		}
		
		float exchangeRate = dal.GetExchangeRate(d.account.CurrencyID, alternativeCurrency.ID);
		// Converts deposited amount plus recorded profit at the current rate and subtracts what
		// was logged in the alternative currency; e.g. (100 + 5) * 2 - 200 = 10.
		float diff = (amount + d.ProfitAmount)*exchangeRate - alternativeAmount;
		
		return diff;
	}

	public float CalculateProfitNew(DepositModel d){
		return CalculateProfitNew(d, new Date());
	}
	
	public float CalculateProfitNew(DepositModel d, Date profitCalculationDate){
		//if EndDate < today then calculation date = enddate ELSE calculation date = profitCalculationDate
		Date endDate = profitCalculationDate;
		// A deposit whose end date has already passed accrues only up to that end date; otherwise
		// the given date is used.
		if(DbHelper.DateToMiliseconds(d.EndDate) - DbHelper.DateToMiliseconds(new Date())<0) endDate = d.EndDate;
		
		GroupsReportingDAL ballanceDal = new GroupsReportingDAL(ctx);
		List<DailyBallanceModel> ballances = ballanceDal.GetBallancePerDay(d.StartDate, endDate, d.account.Id);
		
		float ammount = 0f;
		float totalProfit = 0f;
		float todayProfit = 0f;
		Date yesterday = d.StartDate;
		
		for(DailyBallanceModel dbm : ballances){
			String[] dateAsString = dbm.Date.split("/");
			Calendar cal = Calendar.getInstance();
			// The current time of day is kept and only the date fields are replaced from the
			// "year/month/day" string, with the month shifted to Calendar's zero-based range.
			cal.setTime(new Date());
			cal.set(Calendar.DATE, Integer.valueOf(dateAsString[2]).intValue());
			cal.set(Calendar.MONTH, Integer.valueOf(dateAsString[1])-1);
			cal.set(Calendar.YEAR, Integer.valueOf(dateAsString[0]).intValue());
			
			long numberOfDays = roundUp(DbHelper.milisecondsBetween(yesterday, cal.getTime()) / DateUtils.DAY_IN_MILLIS);
			// Interest uses the balance before this day's movements are added; e.g. 1000 at 5%
			// gives 1000/100*5/365 ≈ 0.137 per day, times 30 days ≈ 4.11.
			todayProfit = (d.ProfitPercentage==0 || ammount <=0) ? 0f : ((ammount / 100) * d.ProfitPercentage / 365) * numberOfDays;
			totalProfit += todayProfit;
			
			ammount += (dbm.Income + dbm.Expense);
			ammount = (ammount<0) ? ammount + totalProfit : ammount;
			yesterday = cal.getTime();
		}
		
		// Accrues the last stretch from the final balance date to the end date.
		long numberOfDays = roundUp(DbHelper.milisecondsBetween(yesterday, endDate) / DateUtils.DAY_IN_MILLIS);
		todayProfit = (d.ProfitPercentage==0 || ammount <=0) ? 0f : ((ammount / 100) * d.ProfitPercentage / 365) * numberOfDays;
		totalProfit += todayProfit;
		
		// Tax is a percentage of total profit; e.g. 10 profit at 10% tax leaves 9.
		totalProfit -= (d.TaxPercentage !=0) ? (totalProfit / 100) * d.TaxPercentage : 0f;
		return totalProfit;
	}
	
	/**
	 * Truncates to whole days and adds one when a fraction remains, so 2.3 gives 3 and 2.0 gives
	 * 2.
	 */
	private int roundUp(double milisec){
		int nrOfDays = (int)milisec;
		if(milisec > nrOfDays) return nrOfDays + 1;
		return nrOfDays;
	}
}
