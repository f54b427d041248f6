/*
 * Fills a newly created database with sample accounts, categories, subcategories, current-month
 * transactions and two monthly budgets. Later inserts refer to earlier rows by hard-coded ids, so
 * the insert order fixes which id each row gets. The three calendars are set to the current
 * month's first, last and fifteenth day. The middle one is then advanced a day at a time to spread
 * transaction dates over days 16 to 19.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DefaultDataDAL {

	/**
	 * A single try covers every insert. On an exception the message is logged and the remaining
	 * inserts are skipped, while rows already inserted stay.
	 */
	public static void CreateDefaultData(SQLiteDatabase db, Context ctx)
	{
		
		try{
			//accounts
			ContentValues cv = new ContentValues();
			// On empty tables these become ids 1 Cash, 2 credit card and 3 savings, which the
			// transactions below rely on.
			cv.put("AccountName", ctx.getString(R.string.dbDefaultCash));
			
			db.insert("Accounts", null, cv);
			cv = new ContentValues();
			cv.put("AccountName", ctx.getString(R.string.dbDefaultCreditCard));
			
			db.insert("Accounts", null, cv);
			
			cv = new ContentValues();
			cv.put("AccountName", ctx.getString(R.string.dbDefaultSavings));
			
			db.insert("Accounts", null, cv);			
			//categories
			cv = new ContentValues();
			// Category ids follow insert order: 1 salary (income), 2 food, 3 car, 4 bills, 5
			// medicine, 6 clothing (expenses), 7 save for vacation (transfer).
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultReceiveSalary));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
			db.insert("Categories", null, cv);
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultFood));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
			db.insert("Categories", null, cv);
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultCar));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
			db.insert("Categories", null, cv);	
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultBills));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
			db.insert("Categories", null, cv);	
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultMedicine));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
			db.insert("Categories", null, cv);	
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultClothing));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
			db.insert("Categories", null, cv);	
			
			cv = new ContentValues();
			cv.put("CategoryName", ctx.getString(R.string.dbDefaultSaveForVacation));
			cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
			db.insert("Categories", null, cv);
			//Subcategories
			cv = new ContentValues();
			cv.put("SubCategoryName", ctx.getString(R.string.dbDefaultFuel));
			// The string "3" is stored as the integer 3 under the column's integer affinity.
			// Parents are 3 car and 4 bills, giving subcategory ids 1 fuel, 2 car repair, 3
			// electricity and 4 water.
			cv.put("ParentCategoryId", "3");
			db.insert("SubCategories", null, cv);		
			
			cv = new ContentValues();
			cv.put("SubCategoryName", ctx.getString(R.string.dbDefaultCarRepair));
			cv.put("ParentCategoryId", "3");
			db.insert("SubCategories", null, cv);	
			
			cv = new ContentValues();
			cv.put("SubCategoryName", ctx.getString(R.string.dbDefaultElectricityBill));
			cv.put("ParentCategoryId", "4");
			db.insert("SubCategories", null, cv);	
			
			cv = new ContentValues();
			cv.put("SubCategoryName", ctx.getString(R.string.dbDefaultWaterBill));
			cv.put("ParentCategoryId", "4");
			db.insert("SubCategories", null, cv);
			
			//dates for transactions and budgets
			Calendar calBegin = Calendar.getInstance();
			calBegin.setTime(new Date(System.currentTimeMillis()));
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(new Date(System.currentTimeMillis()));
			Calendar calMiddle = Calendar.getInstance();
			calMiddle.setTime(new Date(System.currentTimeMillis()));
			
			
			// Only the day of month changes, so each calendar keeps the current time of day. For a
			// 30-day month, calEnd lands on day 30.
			calBegin.set(Calendar.DATE, 1);
			int maxDay = calEnd.getActualMaximum(Calendar.DAY_OF_MONTH);
			calEnd.set(Calendar.DATE, maxDay);
			calMiddle.set(Calendar.DATE, 15);
			
			//test data
			cv = new ContentValues();	
			cv.put("CategoryId", 1);
			cv.put("AccountId", 1);		
			Date dtNow = new Date(System.currentTimeMillis());
			// Each add moves calMiddle forward one day: salary on day 16, food and fuel on 17,
			// electricity, transfer and sneakers on 18, oil change on 19. Every month has at least
			// 28 days, so all dates stay in the current month.
			calMiddle.add(Calendar.DATE, 1);
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", "");		
			// Income is stored as a positive amount into account 1.
			cv.put("TransactionAmmount", 1000);
			db.insert("Transactions", null, cv);
			
			cv = new ContentValues();	
			cv.put("CategoryId", 2);
			cv.put("AccountId", 1);	 	
			dtNow = new Date(System.currentTimeMillis());
			calMiddle.add(Calendar.DATE, 1);
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", ctx.getString(R.string.dbDefaultboughtsomefood));		
			// Expenses are stored as negative amounts.
			cv.put("TransactionAmmount", -50);
			db.insert("Transactions", null, cv);
			
			cv = new ContentValues();	
			cv.put("CategoryId", 3);
			cv.put("AccountId", 1);				
			dtNow = new Date(System.currentTimeMillis());
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", "");
			// Subcategory 1 is fuel, whose parent is category 3, matching CategoryId.
			cv.put("SubCategoryId", "1");
			cv.put("TransactionAmmount", -20);
			db.insert("Transactions", null, cv);	
			
			cv = new ContentValues();	
			cv.put("CategoryId", 4);
			cv.put("AccountId", 1);	 	
			dtNow = new Date(System.currentTimeMillis());
			calMiddle.add(Calendar.DATE, 1);
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", "");
			cv.put("SubCategoryId", "3");
			cv.put("TransactionAmmount", -30);
			db.insert("Transactions", null, cv);		

			cv = new ContentValues();	
			// The transfer moves money out of account 1 as -500 under the transfer-type category 7
			// and records +500 into account 3.
			cv.put("CategoryId", 7);
			cv.put("AccountId", 1);	 	
			dtNow = new Date(System.currentTimeMillis());
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", "");
			cv.put("TransactionAmmount", -500);
			cv.put("TransferToAccountID", 3);
			cv.put("TransferToAmmount", 500);
			// A repeated put replaces the earlier value for the same key, so the row holds only
			// one comment.
			cv.put("TransactionComments", "");
			db.insert("Transactions", null, cv);			
			
			cv = new ContentValues();	
			cv.put("CategoryId", 6);
			cv.put("AccountId", 1);	 	
			dtNow = new Date(System.currentTimeMillis());
			cv.put("TransactionDate", calMiddle.getTimeInMillis());		
			cv.put("TransactionComments", ctx.getString(R.string.dbDefaultboughtnewsneakers));				
			cv.put("TransactionAmmount", -15.5);
			db.insert("Transactions", null, cv);			
			
			cv = new ContentValues();	
			cv.put("CategoryId", 3);
			cv.put("AccountId", 1);	 	
			dtNow = new Date(System.currentTimeMillis());
			calMiddle.add(Calendar.DATE, 1);
			cv.put("TransactionDate", calMiddle.getTimeInMillis());
			cv.put("TransactionComments", "");
			cv.put("SubCategoryId", "2");
			cv.put("TransactionAmmount", -25);
			// Replaces the empty comment put a few lines above. Subcategory 2 is car repair under
			// category 3.
			cv.put("TransactionComments", ctx.getString(R.string.dbDefaultchangeoil));
			db.insert("Transactions", null, cv);		
			
			
			//budgets
			cv = new ContentValues();
			// Pattern gives year, two-digit month, then the standalone full month name and a
			// trailing space, in the default locale.
			SimpleDateFormat gDateFormat = new SimpleDateFormat("yyyy/MM LLLL "); 
			cv.put("BudgetName", gDateFormat.format(calBegin.getTime()));
			cv.put("OpenDate", calBegin.getTimeInMillis());
			cv.put("CloseDate", calEnd.getTimeInMillis());
			db.insert("Budgets", null, cv);
			
			cv = new ContentValues();
			// calBegin is already on day 1, so stepping the month back cannot overflow the day.
			// For January, month -1 rolls to December of the previous year under the lenient
			// Calendar.
			calBegin.set(Calendar.MONTH, calBegin.get(Calendar.MONTH)-1);
			// Day 1 is set before the month changes: a day of 31 moved into a 30-day month would
			// roll into the next month. The month's real last day is then applied.
			calEnd.set(Calendar.DATE, 1);
			calEnd.set(Calendar.MONTH, calEnd.get(Calendar.MONTH)-1);
			maxDay = calEnd.getActualMaximum(Calendar.DAY_OF_MONTH);
			calEnd.set(Calendar.DATE, maxDay);
			cv.put("BudgetName", gDateFormat.format(calBegin.getTime()));
			cv.put("OpenDate", calBegin.getTimeInMillis());
			cv.put("CloseDate", calEnd.getTimeInMillis());
			db.insert("Budgets", null, cv);		
			
			//BudgetCategories
			cv = new ContentValues();
			// Budget 1 is the current month, inserted first: food 70, car 100, bills 150, clothing
			// 100.
			cv.put("BudgetId", 1);
			cv.put("CategoryId", 2);
			cv.put("BudgetCategoryAmmount", 70);
			db.insert("BudgetCategories", null, cv);
			
			cv = new ContentValues();
			cv.put("BudgetId", 1);
			cv.put("CategoryId", 3);
			cv.put("BudgetCategoryAmmount", 100);
			db.insert("BudgetCategories", null, cv);		
			
			cv = new ContentValues();
			cv.put("BudgetId", 1);
			cv.put("CategoryId", 4);
			cv.put("BudgetCategoryAmmount", 150);
			db.insert("BudgetCategories", null, cv);	
			
			cv = new ContentValues();
			cv.put("BudgetId", 1);
			cv.put("CategoryId", 6);
			cv.put("BudgetCategoryAmmount", 100);
			db.insert("BudgetCategories", null, cv);	
			
			//budget 2 categories
			cv = new ContentValues();
			// Budget 2 is the previous month, with the same four categories at zero.
			cv.put("BudgetId", 2);
			cv.put("CategoryId", 2);
			cv.put("BudgetCategoryAmmount", 0);
			db.insert("BudgetCategories", null, cv);
			
			cv = new ContentValues();
			cv.put("BudgetId", 2);
			cv.put("CategoryId", 3);
			cv.put("BudgetCategoryAmmount", 0);
			db.insert("BudgetCategories", null, cv);		
			
			cv = new ContentValues();
			cv.put("BudgetId", 2);
			cv.put("CategoryId", 4);
			cv.put("BudgetCategoryAmmount", 0);
			db.insert("BudgetCategories", null, cv);	
			
			cv = new ContentValues();
			cv.put("BudgetId", 2);
			cv.put("CategoryId", 6);
			cv.put("BudgetCategoryAmmount", 0);
			db.insert("BudgetCategories", null, cv);				
		
		}
		catch (Exception ex)
		{
			// Logs under the tag DefaultDBData and returns normally, so onCreate continues as if
			// seeding had finished.
			Log.e("DefaultDBData", ex.getMessage());
		}
		
		
	}
}
