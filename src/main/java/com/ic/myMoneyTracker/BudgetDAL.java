/*
 * Reads and writes budgets in SQLite. Each public method opens the database through DbHelper, runs
 * a raw query or an insert, update or delete, copies rows into BudgetModel or BudgetDetailsModel
 * objects, then closes the cursor and the database. The four query strings share one shape: a
 * budget joined to its categories, a per-budget sum of planned category amounts, and the
 * transactions of those categories dated inside the budget's open-to-close range. Placeholders
 * such as @ID and @Date are filled in by string replace before a query runs. Dates go in and out
 * as millisecond numbers through DbHelper's conversion helpers.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BudgetDAL {

	/**
	 * Lists every budget with its planned total and the sum of matching transactions. Left joins
	 * keep budgets that have no categories or no transactions, and the CategoryType test accepts
	 * NULL for that reason, so such budgets still appear with null totals. The planned total comes
	 * from a separate grouped subquery because summing BudgetCategoryAmmount in the outer query
	 * would count each category once per joined transaction row. For example, a category of 100
	 * with three transactions would add 300.
	 */
	private static final String BUDGET_QUERY="SELECT "
												+" Budgets._id "
												+" ,Budgets.BudgetName "
												+" ,Budgets.OpenDate "
												+" ,Budgets.CloseDate" 
												+" ,InitialBudget.InitialBalance "
												+" ,sum (Transactions.TransactionAmmount) as AlreadySpend" 
											+" FROM "
												+" Budgets "
												+" left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId"
												+" left join Categories on  BudgetCategories.CategoryId=Categories._id"
												+" left join     "
												+" (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"
												+"	group by BudgetCategories.BudgetId "
												+"  ) as InitialBudget"
												+" on Budgets._id= InitialBudget.BudgetId"
												+" left join Transactions on BudgetCategories.CategoryId=Transactions.CategoryId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate "
											 +" where Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Expense.ordinal()+" or Categories.CategoryType is NULL "
											 +" group by "
												+" Budgets._id"
												+" ,Budgets.BudgetName" 
												+" ,Budgets.OpenDate"
												+" ,Budgets.CloseDate" 
												+" , InitialBudget.InitialBalance" 
											+" order by Budgets.OpenDate,Budgets.BudgetName DESC";

	private static final String BUDGET_ACTIVE_TIMERANGE_QUERY=
												"SELECT "
												+" Budgets._id "
												+" ,Budgets.BudgetName "
												+" ,Budgets.OpenDate "
												+" ,Budgets.CloseDate" 
												+" ,InitialBudget.InitialBalance "
												+" ,sum (Transactions.TransactionAmmount) as AlreadySpend" 
											+" FROM "
												+" Budgets "
												+" left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId"
												+" left join Categories on  BudgetCategories.CategoryId=Categories._id"
												+" left join     "
												+" (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"
												+"	group by BudgetCategories.BudgetId "
												+"  ) as InitialBudget"
												+" on Budgets._id= InitialBudget.BudgetId"
												+" left join Transactions on BudgetCategories.CategoryId=Transactions.CategoryId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate "
											 +" where (@Date Between Budgets.OpenDate and Budgets.CloseDate) and (Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Expense.ordinal()+" or Categories.CategoryType is NULL) "
											 +" group by "
												+" Budgets._id"
												+" ,Budgets.BudgetName" 
												+" ,Budgets.OpenDate"
												+" ,Budgets.CloseDate" 
												+" , InitialBudget.InitialBalance" 
											+" order by Budgets.OpenDate,Budgets.BudgetName DESC";
	private static final String BUDGET_SINGLE_QUERY= 	"SELECT "
														+" Budgets._id "
														+" ,Budgets.BudgetName "
														+" ,Budgets.OpenDate "
														+" ,Budgets.CloseDate" 
														+" ,InitialBudget.InitialBalance "
														+" ,sum (Transactions.TransactionAmmount) as AlreadySpend" 
													+" FROM "
														+" Budgets "
														+" left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId"
														+" left join Categories on  BudgetCategories.CategoryId=Categories._id"
														+" left join     "
														+" (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"
														+"	group by BudgetCategories.BudgetId "
														+"  ) as InitialBudget"
														+" on Budgets._id= InitialBudget.BudgetId"
														+" left join Transactions on BudgetCategories.CategoryId=Transactions.CategoryId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate "
													 +" where Budgets._id=@ID and (Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Expense.ordinal()+" or Categories.CategoryType is NULL) "
													 +" group by "
														+" Budgets._id"
														+" ,Budgets.BudgetName" 
														+" ,Budgets.OpenDate"
														+" ,Budgets.CloseDate" 
														+" , InitialBudget.InitialBalance" 
													+" order by Budgets.OpenDate DESC";

	private static final String BUDGET_DETAILS_QUERY="select Categories._id, Categories.CategoryName, BudgetCategories.BudgetCategoryAmmount, Budgets.OpenDate, Budgets.CloseDate, SUM (Transactions.TransactionAmmount)  as AlreadySpend "
													+"from Categories "
													+"join BudgetCategories on Categories._id= BudgetCategories.CategoryId "
													+"join Budgets on BudgetCategories.BudgetId=Budgets._id "
													+"left join Transactions on BudgetCategories.CategoryId=Transactions.CategoryId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate "
													+"where BudgetCategories.BudgetId=@ID and Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Expense.ordinal()+" "
													+"group by Categories._id, Categories.CategoryName,BudgetCategories.BudgetCategoryAmmount,Budgets.OpenDate,Budgets.CloseDate "			
													+"order by Categories.CategoryName";
	
	/**
	 * Shared by all methods: each one reassigns it at the start and closes it at the end, so calls
	 * on one instance must not overlap.
	 */
	private SQLiteDatabase database = null;
	private DbHelper databaseHelper;
	
	public BudgetDAL (Context ctx)
	{
			databaseHelper = new DbHelper(ctx);
	}
	
	/**
	 * Returns the names of the budgets that include the category and whose date range contains the
	 * transaction date, joined into one string; the string is empty when none match.
	 */
	public String GetActiveBudgetNames( Date TransactionDate , int CategoryID) {
		
		database = databaseHelper.getWritableDatabase();
			String query="select BudgetName from "
						+"Budgets "
						+"join BudgetCategories on Budgets._id= BudgetCategories.BudgetId "
						+"where BudgetCategories.CategoryId=@CategoryID and @TransactionDate BETWEEN Budgets.OpenDate and  Budgets.CloseDate ";
			
			query = query.replace("@CategoryID",String.valueOf(CategoryID));
			// The date is compared as the millisecond number DbHelper produces, the same form in
			// which the dates are read back with getLong.
			query = query.replace("@TransactionDate",String.valueOf(DbHelper.DateToMiliseconds(TransactionDate)));
			Cursor c = database.rawQuery(query, null);

			StringBuilder builder = new StringBuilder();
	    	c.moveToFirst();
	    	while (!c.isAfterLast()) {
	    		
	    		builder.append(", "+c.getString(0));
	    		
	    		c.moveToNext();
	    	}
	    	
	    	c.close();
	    	database.close();
	    	// Each name was appended with a leading ", ", so removing the first comma turns ",
	    	// Food, Rent" into " Food, Rent".
	    	return builder.toString().replaceFirst(",", "");
		   
	    	
	}
	
	public List<BudgetDetailsModel> GetBudgetDetails(int budgetId)
	{
		List<BudgetDetailsModel> budgetDetailsList=new ArrayList<BudgetDetailsModel>();
		
		database = databaseHelper.getWritableDatabase();
		
		String query=BUDGET_DETAILS_QUERY.replace("@ID", String.valueOf(budgetId));
		
		Cursor c = database.rawQuery(query, null);

    	c.moveToFirst();
    	while (!c.isAfterLast()) {
    	
    		budgetDetailsList.add(cursorToBudgetDetails(c));
    		
    		c.moveToNext();
    	}
    	
    	c.close();
    	database.close();
    	
    	return budgetDetailsList;
		
	}
	
	/**
	 * Returns null when no budget has that id, or when all of its categories are non-expense
	 * types, because the WHERE clause then removes every row. Otherwise the loop keeps the last
	 * row, which is the only one.
	 */
	public BudgetModel GetBudget(int budgetId)
	{
		BudgetModel b =null;
		
		database = databaseHelper.getWritableDatabase();
		
		String query=BUDGET_SINGLE_QUERY.replace("@ID", String.valueOf(budgetId));
		
		Cursor c = database.rawQuery(query, null);

    	c.moveToFirst();
    	while (!c.isAfterLast()) {
    	
    		b = cursorToBudget(c);
    		
    		c.moveToNext();
    	}
    	
    	c.close();
    	database.close();
    	
    	return b;
	}
	
	public void DeleteBudget(long budgetId)
	{
		database = databaseHelper.getWritableDatabase();
		
		// Removes the budget row and then its category links; transactions are not touched.
		database.delete("Budgets", "_id=" + budgetId, null);
		database.delete("BudgetCategories", "BudgetId=" + budgetId, null);
		
		database.close();
	}

	/**
	 * Saves a budget. A BudgetID of -1 inserts a new row and takes the id SQLite returns; any
	 * other id updates that row. The category links are then rewritten from budget.Details, each
	 * carrying the resolved id, so Details must not be null.
	 */
	public void UpdateBudget(BudgetModel budget)
	{
		
		database = databaseHelper.getWritableDatabase();
		
		long id = budget.BudgetID;
		
		ContentValues cv=new ContentValues();
		cv.put("BudgetName",budget.BudgetName);
		cv.put("OpenDate",DbHelper.DateToMiliseconds(budget.OpendDate));
		cv.put("CloseDate",DbHelper.DateToMiliseconds(budget.CloseDate));
		
		if (budget.BudgetID == -1)
		{
			id = database.insert("Budgets", null, cv);
		}
		else
		{
			database.update("Budgets", cv, "_id=" + budget.BudgetID, null);
		}
		
		// Existing links are removed before reinserting, so the saved set matches Details exactly
		// instead of adding to it.
		database.delete("BudgetCategories", "BudgetId="+budget.BudgetID, null);
		
		for(BudgetDetailsModel item : budget.Details)
		{
			ContentValues cv1 = new ContentValues();
			cv1.put("CategoryId", item.CategoryId);
			cv1.put("BudgetId", id);
			cv1.put("BudgetCategoryAmmount", item.InitialBalance);
			
			database.insert("BudgetCategories", null, cv1);
		}
		
		database.close();
	}
	
	/**
	 * Builds an unsaved budget covering today, from 00:00:00 to 23:59:59 local time. It has id -1,
	 * so UpdateBudget inserts it, and an empty Details list.
	 */
	public BudgetModel GetNewBudget()
	{
		Calendar cal = Calendar.getInstance();
		BudgetModel budget  = new BudgetModel();
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		budget.OpendDate = cal.getTime();
		
		cal.set(Calendar.HOUR_OF_DAY,23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		budget.CloseDate = cal.getTime();
		
		budget.BudgetName = "New Budget";
		budget.BudgetID = -1;
		budget.InitialBalance = 0;
		budget.AlreadySpend = 0;
		budget.Details = new ArrayList<BudgetDetailsModel>();
		return budget;
	}
	
	public List<BudgetModel> GetAllBudgetsList(int limit)
	{
		List<BudgetModel> budgetsList=new ArrayList<BudgetModel>();
		
		database = databaseHelper.getWritableDatabase();
		
		Cursor c;
		
		// -1 returns every budget; any other value is appended as a SQL LIMIT.
		if (limit==-1)
		{
			c = database.rawQuery( BUDGET_QUERY , null);
		}
		else
		{
			c = database.rawQuery( BUDGET_QUERY+" LIMIT "+limit , null);
		}
		
    	c.moveToFirst();
    	while (!c.isAfterLast()) {
    	
    		budgetsList.add(cursorToBudget(c));
    		
    		c.moveToNext();
    	}
    	
    	c.close();
    	database.close();
    	
    	return budgetsList;
	}
	
	/**
	 * Returns only the budgets whose open-to-close range contains the given date.
	 */
	public List<BudgetModel> GetAllBudgetsList(Date date)
	{
		List<BudgetModel> budgetsList=new ArrayList<BudgetModel>();
		
		database = databaseHelper.getWritableDatabase();
		
	
		Cursor c = database.rawQuery( 
					BUDGET_ACTIVE_TIMERANGE_QUERY
					.replace("@Date",String.valueOf(DbHelper.DateToMiliseconds(date))) , null);
		
    	c.moveToFirst();
    	while (!c.isAfterLast()) {
    	
    		budgetsList.add(cursorToBudget(c));
    		
    		c.moveToNext();
    	}
    	
    	c.close();
    	database.close();
    	
    	return budgetsList;
	}
	
	/**
	 * Maps a row of the three budget queries by column position. Null planned or spent totals,
	 * from budgets without categories or transactions, become 0.
	 */
	private BudgetModel cursorToBudget(Cursor cursor) {
		BudgetModel budget = new BudgetModel();
		budget.BudgetID= cursor.getInt(0);
		budget.BudgetName= cursor.getString(1);
		budget.OpendDate = DbHelper.DateFromMiliseconds(cursor.getLong(2));
		budget.CloseDate = DbHelper.DateFromMiliseconds(cursor.getLong(3));
		
		if (cursor.isNull(4)==false)
		{
			budget.InitialBalance=cursor.getFloat(4);
		}
		else
		{
			budget.InitialBalance=0;
		}
		
		if (cursor.isNull(5)==false)
		{
			// The magnitude of the sum is kept, so AlreadySpend is never negative.
			budget.AlreadySpend = Math.abs(cursor.getFloat(5));
		}
		else
		{
			budget.AlreadySpend = 0;
		}
		return budget;
	}
	
	/**
	 * Maps a BUDGET_DETAILS_QUERY row by position. Unlike cursorToBudget, it does not check the
	 * spent column for null.
	 */
	private BudgetDetailsModel cursorToBudgetDetails(Cursor c) {
		
		BudgetDetailsModel details = new BudgetDetailsModel();
		
		details.CategoryId= c.getInt(0);
		details.CategoryName= c.getString(1);
		details.InitialBalance=c.getFloat(2);
		details.OpendDate = DbHelper.DateFromMiliseconds(c.getLong(3));
		details.CloseDate = DbHelper.DateFromMiliseconds(c.getLong(4));
		details.AlreadySpend = Math.abs(c.getFloat(5));
	
		return details;
	}

	
	
	
}
