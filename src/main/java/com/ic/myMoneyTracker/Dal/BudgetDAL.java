/*
 * Reads and writes budgets and their per-category allocations in the app's SQLite database, maps
 * rows to BudgetModel and BudgetDetailsModel, and records every write through HistoryDAL. Queries
 * are built by replacing @-placeholders with plain numbers, with dates turned into milliseconds by
 * DbHelper, and the results are read back by column position. Spending is summed from transactions
 * in a budget's categories that fall inside its open and close dates, converted to the budget
 * currency with a stored exchange rate, or with 1 when no rate row exists. The prediction methods
 * walk, in order of opening date, the budgets that close between now and the target budget's
 * opening. Each step carries a running balance forward, adjusted by planned transactions, unspent
 * budget amounts and saving-goal payments due on the 26th of each month. Saving goals are changed
 * during this walk, so the order of budgets matters.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.PredictedBallanceDetailsModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BudgetDAL {
 
    /**
     * Used to reach the DbHelper singleton and string resources, and passed to every helper DAL
     * created here.
     */
    private Context ctx=null;
	/**
	 * Looks up the default currency for new budgets and each budget's own currency for the details
	 * query.
	 */
	private CurrencyDAL curDAL=null;
	/**
	 * Locale-aware number format from NumberFormatHelper, used to format predicted amounts and to
	 * parse the values in report items.
	 */
	private NumberFormat nf=null;
	/**
	 * Receives a copy of every insert, update and delete made here, as ContentValues or as raw SQL
	 * text.
	 */
	private HistoryDAL hdal=null;
	
	public BudgetDAL(Context context){
        ctx=context;
        curDAL=new CurrencyDAL(context);
        nf= NumberFormatHelper.GetNumberFormatInstance(context);
        hdal=new HistoryDAL(context);
    }
	
	/**
	 * Column order is the contract with cursorToBudget: 0 id, 1 name, 2 open, 3 close, 4
	 * InitialBalance, 5 AlreadySpend, 6 CurrencyID, 7 GUIDID, 8 LastPredictedBallance.
	 * InitialBalance comes from a subquery grouped per budget, so the category and transaction
	 * joins cannot multiply it. In tbl1, each transaction is multiplied by the rate from its
	 * account's currency to the budget currency; for example, -50 at a rate of 0.5 adds -25. The
	 * WHERE clause keeps expense categories, and also budgets with no categories at all, whose
	 * CategoryType is NULL from the left join.
	 */
	private static final String BUDGET_QUERY="SELECT "+
            //only budget data
            "Budgets._id" +
            "  ,Budgets.BudgetName " +
            " ,Budgets.OpenDate" +
            " ,Budgets.CloseDate" +
            " ,InitialBudget.InitialBalance"+
            " ,sum (tbl1.TransactionAmmount)  as AlreadySpend" +
            " ,Budgets.CurrencyID"+
            ", Budgets.GUIDID"+
            " ,Budgets.LastPredictedBallance"+
            " FROM " +
            "Budgets left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId left join Categories on  BudgetCategories.CategoryId=Categories._id  " +
            "left join" +
            "   (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"+
            "	group by BudgetCategories.BudgetId " +
            " ) as InitialBudget on Budgets._id= InitialBudget.BudgetId " +
            "left join " +
            "(Select Budgets._id, Transactions.CategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount from Transactions  join BudgetCategories on Transactions.CategoryId= BudgetCategories.CategoryId  join Budgets on " +
            "Budgets._id=BudgetCategories.BudgetId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=Budgets.CurrencyID" +
            ") as tbl1 on " +
            "BudgetCategories.CategoryId=tbl1.CategoryId and tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate  and tbl1._id=Budgets._id " +
            "where Categories.CategoryType="+Integer.toString(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())+" or Categories.CategoryType is NULL " +
            "group by Budgets._id,Budgets.BudgetName,Budgets.OpenDate,Budgets.CloseDate, InitialBudget.InitialBalance, Budgets.CurrencyID "+
            "order by Budgets.OpenDate DESC";
	
	private static final String BUDGET_ACTIVE_TIMERANGE_QUERY="SELECT "+
            //only budget data
            "Budgets._id" +
            "  ,Budgets.BudgetName " +
            " ,Budgets.OpenDate" +
            " ,Budgets.CloseDate" +
            " ,InitialBudget.InitialBalance"+
            " ,sum (tbl1.TransactionAmmount)  as AlreadySpend" +
            " ,Budgets.CurrencyID"+
            ", Budgets.GUIDID"+
            " FROM " +
            "Budgets left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId left join Categories on  BudgetCategories.CategoryId=Categories._id  " +
            "left join" +
            "   (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"+
            "	group by BudgetCategories.BudgetId " +
            " ) as InitialBudget on Budgets._id= InitialBudget.BudgetId " +
            "left join " +
            "(Select Budgets._id,Transactions.CategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount from Transactions  join BudgetCategories on Transactions.CategoryId= BudgetCategories.CategoryId  join Budgets on " +
            "Budgets._id=BudgetCategories.BudgetId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=Budgets.CurrencyID" +
            ") as tbl1 on " +
            "BudgetCategories.CategoryId=tbl1.CategoryId and tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate and tbl1._id=Budgets._id " +
            "where (@Date Between Budgets.OpenDate and Budgets.CloseDate) and (Categories.CategoryType="+Integer.toString(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())+" or Categories.CategoryType is NULL) " +
            "group by Budgets._id,Budgets.BudgetName,Budgets.OpenDate,Budgets.CloseDate, InitialBudget.InitialBalance, Budgets.CurrencyID "+
            "order by Budgets.OpenDate DESC";
	
	private static final String BUDGET_ACTIVE_PERIOD_QUERY="SELECT "+
            //only budget data
            "Budgets._id" +
            "  ,Budgets.BudgetName " +
            " ,Budgets.OpenDate" +
            " ,Budgets.CloseDate" +
            " ,InitialBudget.InitialBalance"+
            " ,sum (tbl1.TransactionAmmount)  as AlreadySpend" +
            " ,Budgets.CurrencyID"+
            ",  Budgets.GUIDID"+
            " FROM " +
            "Budgets left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId left join Categories on  BudgetCategories.CategoryId=Categories._id  " +
            "left join" +
            "   (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"+
            "	group by BudgetCategories.BudgetId " +
            " ) as InitialBudget on Budgets._id= InitialBudget.BudgetId " +
            "left join " +
            "(Select Budgets._id,Transactions.CategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount from Transactions  join BudgetCategories on Transactions.CategoryId= BudgetCategories.CategoryId  join Budgets on " +
            "Budgets._id=BudgetCategories.BudgetId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=Budgets.CurrencyID" +
            ") as tbl1 on " +
            "BudgetCategories.CategoryId=tbl1.CategoryId and tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate and tbl1._id=Budgets._id " +
            "where (Budgets.CloseDate<@End and Budgets.CloseDate>@Start ) and (Categories.CategoryType="+Integer.toString(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())+" or Categories.CategoryType is NULL) " +
            "group by Budgets._id,Budgets.BudgetName,Budgets.OpenDate,Budgets.CloseDate, InitialBudget.InitialBalance, Budgets.CurrencyID "+
            "order by Budgets.OpenDate ASC";
	
	private static final String BUDGET_SINGLE_QUERY="SELECT "+
            //only budget data
            "Budgets._id" +
            "  ,Budgets.BudgetName " +
            " ,Budgets.OpenDate" +
            " ,Budgets.CloseDate" +
            " ,InitialBudget.InitialBalance"+
            " ,sum (tbl1.TransactionAmmount)  as AlreadySpend" +
            " ,Budgets.CurrencyID"+
            ", Budgets.GUIDID"+
            " FROM " +
            "Budgets left join BudgetCategories on Budgets._id= BudgetCategories.BudgetId left join Categories on  BudgetCategories.CategoryId=Categories._id  " +
            "left join" +
            "   (select BudgetCategories.BudgetId,sum (BudgetCategories.BudgetCategoryAmmount) as InitialBalance from BudgetCategories"+
            "	group by BudgetCategories.BudgetId " +
            " ) as InitialBudget on Budgets._id= InitialBudget.BudgetId " +
            "left join " +
            "(Select Budgets._id, Transactions.CategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount from Transactions  join BudgetCategories on Transactions.CategoryId= BudgetCategories.CategoryId  join Budgets on " +
            "Budgets._id=BudgetCategories.BudgetId and Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=Budgets.CurrencyID" +
            ") as tbl1 on " +
            "BudgetCategories.CategoryId=tbl1.CategoryId and tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate  and tbl1._id=Budgets._id " +
            "where Budgets._id=@ID and (Categories.CategoryType="+Integer.toString(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())+" or Categories.CategoryType is NULL) " +
            "group by Budgets._id,Budgets.BudgetName,Budgets.OpenDate,Budgets.CloseDate, InitialBudget.InitialBalance, Budgets.CurrencyID " +
            " order by Budgets.OpenDate,Budgets.BudgetName DESC";
	
	
	
	//get budget details
	private static final String BUDGET_DETAILS_QUERY="select "+
            "Categories._id,  Categories.CategoryName, BudgetCategories.BudgetCategoryAmmount, Budgets.OpenDate, Budgets.CloseDate, SUM (tbl1.TransactionAmmount)  as AlreadySpend, BudgetCategories.SendDayLimit, Categories.Icon, BudgetCategories.Comments "+
            "from Categories join BudgetCategories on Categories._id= BudgetCategories.CategoryId join Budgets on BudgetCategories.BudgetId=Budgets._id "+
            "left join "+
					"(Select Transactions.CategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount "+
							"from Transactions "  +
							"left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
							"left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID) "+
					"as tbl1 on "+
					"BudgetCategories.CategoryId=tbl1.CategoryId and tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate "+
					"where BudgetCategories.BudgetId=@ID and Categories.CategoryType="+Integer.toString(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())+
					" group by Categories._id, Categories.CategoryName,BudgetCategories.BudgetCategoryAmmount,Budgets.OpenDate,Budgets.CloseDate,BudgetCategories.SendDayLimit "+
							"order by Categories.SortOrder, Categories.CategoryName";
	
	/**
	 * Returns the names of budgets that include the category and whose window contains the date,
	 * joined with ", ". Each name is appended with a leading ", " and the first comma is then
	 * removed. For example, A and B become ", A, B" and then " A, B", which keeps a leading space.
	 * With no match the result is an empty string.
	 */
	public String GetActiveBudgetNames(Date transactionDate,int CategoryId){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        String query="select BudgetName from Budgets join BudgetCategories on Budgets._id= BudgetCategories.BudgetId where BudgetCategories.CategoryId=@CategoryID and "
                +"@TransactionDate BETWEEN Budgets.OpenDate and  Budgets.CloseDate ";
        query=query.replace("@CategoryID",String.valueOf(CategoryId));
        query=query.replace("@TransactionDate",String.valueOf(DbHelper.DateToMiliseconds(transactionDate)));
        Cursor cursor=db.rawQuery(query,null);
        StringBuilder out=new StringBuilder();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            out.append(", "+cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return out.toString().replaceFirst(",","");
    }

    public List<String> GetMostUsedNames() {
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        // Distinct budget names, most used first, capped at 100 rows.
        String query = "select BudgetName, count (BudgetName) as theCount from Budgets group by BudgetName	 order by theCount desc LIMIT 100";
        Cursor cursor = db.rawQuery(query, null);
        List<String> items = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String str = cursor.getString(0);
            items.add(str);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }



    /**
     * Only BudgetID is filled in each returned model; all other fields keep their defaults.
     */
    public List<BudgetModel> GetActiveBudgetIds(Date transactionDate){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        String query="select _id from Budgets where "
                +" @TransactionDate BETWEEN Budgets.OpenDate and  Budgets.CloseDate ";
        query=query.replace("@TransactionDate",String.valueOf(DbHelper.DateToMiliseconds(transactionDate)));
        Cursor cursor=db.rawQuery(query,null);
        cursor.moveToFirst();
        List<BudgetModel> models=new ArrayList<BudgetModel>();
        while (!cursor.isAfterLast()){
            BudgetModel model=new BudgetModel();
            model.BudgetID=cursor.getInt(0);
            models.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return models;
    }

    /**
     * Gives name and id of one budget active at the date, or null when none is. LIMIT 1 without
     * ORDER BY means that, when several budgets overlap the date, the query itself does not fix
     * which one is returned.
     */
    public BudgetModel GetTop1ActiveBudgetLight(Date transactionDate){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        String query="select BudgetName,_id from Budgets where "
                +"@TransactionDate BETWEEN Budgets.OpenDate and  Budgets.CloseDate LIMIT 1";
        query=query.replace("@TransactionDate",String.valueOf(DbHelper.DateToMiliseconds(transactionDate)));
        Cursor cursor=db.rawQuery(query,null);
        BudgetModel out=null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            out=new BudgetModel();
            out.BudgetName=cursor.getString(0);
            out.BudgetID=cursor.getInt(1);
            cursor.moveToNext();
        }
        cursor.close();
        return out;
    }


    /**
     * Per-category rows for one budget, expense categories only, each with its allocated amount
     * and the amount spent within the budget dates.
     */
    public List<BudgetDetailsModel> GetBudgetDetails(int budgetID){
		List<BudgetDetailsModel> out=new ArrayList<BudgetDetailsModel>();
		SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
		CurrencyModel cur=curDAL.GetBudgetCurrency(budgetID);
		// -1 is substituted into @CurrencyID when the budget has no currency, so the rate join
		// matches only rows whose destination id is -1 and amounts otherwise keep a rate of 1.
		int currencyId=-1;
		if(cur!=null){
			currencyId=cur.ID;
		}
		// @ID is replaced before @CurrencyID; the longer placeholder does not contain "@ID", so
		// the two replacements cannot interfere.
		Cursor cursor=db.rawQuery(BUDGET_DETAILS_QUERY.replace("@ID", String.valueOf(budgetID)).replace("@CurrencyID", String.valueOf(currencyId)), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
	      out.add(cursorToBudgetDetails(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		return out;		
	}

    /**
     * Returns null when no budget has this id; otherwise the single grouped row.
     */
    public BudgetModel GetBudget(int budgetId){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        String query=BUDGET_SINGLE_QUERY.replace("@ID",String.valueOf(budgetId));
        Cursor cursor=db.rawQuery(query,null);
        BudgetModel model=null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model=cursorToBudget(cursor);
            cursor.moveToNext();
        }
        cursor.close();
       return model;
    }


    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number. It is returned when
     * no row matches or DayLimit is NULL. When several rows match, the last non-null value wins.
     */
    public float GetDayLimit(int budgetId,int categoryId){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        Cursor cursor=db.rawQuery("Select DayLimit from BudgetCategories where BudgetId="+String.valueOf(budgetId)+" and CategoryID="+
                String.valueOf(categoryId),null);
        cursor.moveToFirst();
        float limit=Float.MIN_VALUE;
        while (!cursor.isAfterLast()){
            if(!cursor.isNull(0)){
               limit=cursor.getFloat(0);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return limit;
    }

    /**
     * The same ContentValues and condition are written to history so the update can be replayed;
     * nothing happens when no BudgetCategories row matches.
     */
    public void UpdateDayLimit(int budgetId,int categoryId,double dayLimit){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("DayLimit", dayLimit);
        db.update("BudgetCategories",cv,"BudgetID="+budgetId+" and CategoryID="+categoryId,null);
        hdal.InsertItem(cv, "BudgetCategories", HistoryDAL.eOperation.Update, "where BudgetID="+budgetId+" and CategoryID="+categoryId);
    }

	/**
	 * Removes the budget row first and then its category rows; each delete is logged as SQL text
	 * right after it runs.
	 */
	public void DeleteBudget(long budgetID){
		SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();
        db.delete("Budgets", "_id="+budgetID, null);
        hdal.InsertItem("Delete from Budgets where _id="+budgetID);
        db.delete("BudgetCategories", "BudgetId="+budgetID,null);
        hdal.InsertItem("Delete from BudgetCategories where BudgetId="+budgetID);
	}
	
	/**
	 * Saves a budget and replaces all of its category rows. A BudgetID of -1 means unsaved: the
	 * row is inserted and the new row id is used for the detail rows. Otherwise the row is updated
	 * in place. The detail rows for budget.BudgetID are then deleted, and one row is inserted per
	 * entry in Details.
	 */
	public void UpdateBudget(BudgetModel budget){
		SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();
		long idWrite=budget.BudgetID;
        ContentValues cv=new ContentValues();
			cv.put("BudgetName", budget.BudgetName);
			cv.put("OpenDate", DbHelper.DateToMiliseconds(budget.OpendDate));
			cv.put("CloseDate", DbHelper.DateToMiliseconds(budget.CloseDate));
			cv.put("GUIDID", budget.GuidID);
			// A CurrencyID of -1 means none, so the column is left out: an update keeps the stored
			// currency and an insert leaves the column at its table default.
			if(budget.CurrencyID!=-1)
				cv.put("CurrencyID", budget.CurrencyID);

            // idWrite takes the id returned by insert so the detail rows below point at the new
            // budget, not at -1.
            if(budget.BudgetID==-1){
                idWrite=db.insert("Budgets",null,cv);
                hdal.InsertItem(cv, "Budgets", HistoryDAL.eOperation.Insert, null);
            }else
            {
                db.update("Budgets",cv,"_id="+budget.BudgetID,null);
                hdal.InsertItem(cv, "Budgets", HistoryDAL.eOperation.Update, "where _id="+budget.BudgetID);
            }

				
			//delete old details
			db.delete("BudgetCategories", "BudgetId="+budget.BudgetID, null);
            hdal.InsertItem("Delete from BudgetCategories where BudgetId="+budget.BudgetID);
			//add new details
			for(BudgetDetailsModel BDm:budget.Details){
                ContentValues cd=new ContentValues();
				cd.put("CategoryId", BDm.CategoryId);
				cd.put("BudgetId", idWrite);
				if(BDm.SendDayLimit)
					cd.put("SendDayLimit", (Integer)1);
				else
					cd.put("SendDayLimit", (Integer)0);		
				cd.put("BudgetCategoryAmmount", BDm.InitialBalance);
				cd.put("Comments", BDm.Comments);
				db.insert("BudgetCategories",null,cd);
                hdal.InsertItem(cd,"BudgetCategories", HistoryDAL.eOperation.Insert, null);
			}
	}

    /**
     * Stores a cached prediction; BUDGET_QUERY is the only query here that reads it back, as
     * column 8.
     */
    public void UpdateLastPredictedBallance(long budgetId,float ballance){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("LastPredictedBallance", ballance);
        db.update("Budgets",cv,"_id="+budgetId,null);
        hdal.InsertItem(cv,"Budgets", HistoryDAL.eOperation.Update, "where _id="+budgetId);
    }
	
	/**
	 * Builds an unsaved budget covering today, from 00:00:00 to 23:59:59. MILLISECOND is never
	 * reset, so both dates keep the current millisecond. BudgetID -1 makes UpdateBudget insert it,
	 * and a random UUID gives it a GUIDID.
	 */
	public BudgetModel GetNewBudget(){
		Calendar calendar = Calendar.getInstance();
		BudgetModel out=new BudgetModel();
		//set now as default Date()
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date newDate=calendar.getTime();
		out.OpendDate=newDate;
		
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		newDate=calendar.getTime();
		out.CloseDate=newDate;
		
		out.BudgetName=ctx.getString(R.string.NewBudget);
		out.BudgetID=-1;
		out.InitialBalance=0;
		out.AlreadySpend=0;
		out.Details=new ArrayList<BudgetDetailsModel>();
		out.GuidID= UUID.randomUUID().toString();
		CurrencyModel defaultCur=curDAL.GetDefaultCurrency();
		if(defaultCur !=null){
			out.CurrencyID=defaultCur.ID;
		}else  out.CurrencyID=-1;
		
		return out;
	}
	
	/**
	 * A limit of -1 returns every budget; any other value is appended as a SQL LIMIT, newest
	 * opening date first.
	 */
	public List<BudgetModel> GetAllBudgetsList(int limit){
		List<BudgetModel> out=new ArrayList<BudgetModel>();
		SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
		Cursor cursor=null;
		if(limit==-1)
			cursor=db.rawQuery(BUDGET_QUERY, null);
		else 
			cursor=db.rawQuery(BUDGET_QUERY+" LIMIT "+limit, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
	      out.add(cursorToBudget(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		return out;
	}

    /**
     * Budgets whose open and close dates contain the given date, newest first.
     */
    public List<BudgetModel> GetAllBudgetsList(Date date){
        List<BudgetModel> out=new ArrayList<BudgetModel>();
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        Cursor cursor=null;
        cursor=db.rawQuery(BUDGET_ACTIVE_TIMERANGE_QUERY.replace("@Date",String.valueOf(DbHelper.DateToMiliseconds(date))), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            out.add(cursorToBudget(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return out;
    }

    /**
     * The list is chronological, as BUDGET_ACTIVE_PERIOD_QUERY orders it; callers pass now as
     * start and a budget's opening as end.
     */
    private List<BudgetModel> GetAllBudgetsForPeriod(Date start,Date end){
        List<BudgetModel> out=new ArrayList<BudgetModel>();
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();
        Cursor cursor=null;
        cursor=db.rawQuery(BUDGET_ACTIVE_PERIOD_QUERY.replace("@Start", String.valueOf(DbHelper.DateToMiliseconds(start)))
                .replace("@End", String.valueOf(DbHelper.DateToMiliseconds(end))), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            out.add(cursorToBudget(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return out;
    }
	
	/**
	 * Maps a row by column position, so it works for every budget query as long as the first
	 * columns keep their order. NULL totals become 0 and a missing currency becomes -1.
	 * AlreadySpend is stored as a magnitude: a summed -120.5 becomes 120.5.
	 */
	private BudgetModel cursorToBudget(Cursor cursor){
		BudgetModel bm=new BudgetModel();
		//only budget data
		bm.BudgetID=cursor.getInt(0);
		bm.BudgetName=cursor.getString(1);
		bm.OpendDate=DbHelper.DateFromMiliseconds(cursor.getLong(2));
		bm.CloseDate=DbHelper.DateFromMiliseconds(cursor.getLong(3));
		if(!cursor.isNull(4))
			bm.InitialBalance=cursor.getFloat(4);
		else bm.InitialBalance=0;
		if(!cursor.isNull(5))
			bm.AlreadySpend=Math.abs(cursor.getFloat(5));
		else bm.AlreadySpend=0;
		if(!cursor.isNull(6))
			bm.CurrencyID=cursor.getInt(6);
		else bm.CurrencyID=-1;
        // The column-count checks let 8-column queries skip LastPredictedBallance; in that case
        // HasLastPredictedBallance keeps the model's default.
        if(cursor.getColumnCount()>7) {
            if (!cursor.isNull(7))
                bm.GuidID = cursor.getString(7);
            else bm.GuidID = null;
        }
        if(cursor.getColumnCount()>8){
            if (!cursor.isNull(8)){
                bm.LastPredictedBallance=cursor.getFloat(8);
                bm.HasLastPredictedBallance=true;
            }
            else
            bm.HasLastPredictedBallance=false;
        }
        return bm;
	}
	
	/**
	 * Column positions follow BUDGET_DETAILS_QUERY. AlreadySpend is kept as an absolute value so
	 * it can be compared directly with InitialBalance.
	 */
	private BudgetDetailsModel cursorToBudgetDetails(Cursor cursor){
		BudgetDetailsModel bdm=new BudgetDetailsModel();
		bdm.CategoryId=cursor.getInt(0);
		bdm.CategoryName=cursor.getString(1);
		bdm.InitialBalance=cursor.getFloat(2);
		bdm.OpendDate=DbHelper.DateFromMiliseconds(cursor.getLong(3));
		bdm.CloseDate=DbHelper.DateFromMiliseconds(cursor.getLong(4));
		bdm.AlreadySpend=Math.abs(cursor.getFloat(5));
		// SendDayLimit is true only when the stored value is exactly 1; NULL and any other number
		// mean false.
		if(cursor.isNull(6))
			bdm.SendDayLimit=false;
		else if(cursor.getInt(6)==1)
            bdm.SendDayLimit=true;
         else bdm.SendDayLimit=false;

        // Categories without an icon fall back to a fixed drawable so the list always has
        // something to show.
        if(!cursor.isNull(7))
            bdm.IconID=cursor.getInt(7);
         else bdm.IconID= R.drawable.icon_017;
         // Comments keeps the model's default when the column is NULL.
         if(!cursor.isNull(8))
            bdm.Comments=cursor.getString(8);
		return bdm;
	}

    /**
     * Returns formatted income minus the absolute expense minus the reserve, over the account
     * money-flow report for the period. Report items are picked by ItemId matching the category
     * type ordinal; if the same type appears twice, the later item wins. Amounts are converted
     * from the default currency to destCurrency, with a rate of 1 when there is no default. For
     * example, income 1000, expense -400, reserve 100 and rate 1 give 500.
     */
    public String GetSavings(Date start,Date end,float Reserve,int destCurrency){
        GroupsReportingDAL gdal=new GroupsReportingDAL(ctx);
        CurrencyDAL cdal=new CurrencyDAL(ctx);
        List<GenericUIListModel> summary=gdal.GetAccountMoneyFlowReportALL(start, end);
        CurrencyModel source=cdal.GetDefaultCurrency();
        float rate=1;
        if(source!=null) rate=cdal.GetExchangeRate(source.ID, destCurrency);
        float income=0;
        // A negative reserve is clamped to 0 so it can never raise the result.
        if(Reserve<0) Reserve=0;
        float expense=0;
        for(GenericUIListModel model:summary) {
            if (model.ItemId == GeneralisedCategoryModel.eCategoryType.Income.ordinal()) {
               income=ParseFromString(model.ItemValue)*rate;
            }
            if (model.ItemId == GeneralisedCategoryModel.eCategoryType.Expense. ordinal()) {
                expense=ParseFromString(model.ItemValue)*rate;
            }
        }
        return nf.format(income-Math.abs(expense)-Reserve);
    }

    /**
     * Sums all account balances in the destination currency. Conversion happens only when both the
     * account and the destination have a positive currency id; otherwise the raw balance is added.
     * For example, 100 at rate 2 plus 50 with no currency gives 250.
     */
    private float CalculateBallanceOnAllAccounts(int destinationCurrency){
        AccountsDAL adal=new AccountsDAL(ctx);
        List<AccountModel> accounts=new ArrayList<>();
        accounts=adal.GetAllAccountsList(false);
        CurrencyDAL cdal=new CurrencyDAL(ctx);
        float ballance=0;
        for(AccountModel account:accounts){
            if(account.CurrencyID>0 && destinationCurrency>0){
                //multiply by rate
                ballance+=account.Balance*cdal.GetExchangeRate(account.CurrencyID,destinationCurrency);
            }else ballance+=account.Balance;
        }
        return ballance;
    }

    /**
     * Same walk as GetPredictedEndingBallance, but it returns the accumulated parts of the
     * prediction instead of one formatted number. Each earlier budget adds its planned amounts,
     * unspent allocation and saving payments into the same model, converted to the target budget's
     * currency. Null is returned for a budget that has already closed, when any budget on the path
     * overlaps another, or when anything throws.
     */
    public PredictedBallanceDetailsModel GetPredictedEndingBallanceDetails(BudgetModel budget){

            try {
                PredictedBallanceDetailsModel out=new PredictedBallanceDetailsModel();
                SavingGoalDAL sdal=new SavingGoalDAL(ctx);
                CurrencyDAL cdal=new CurrencyDAL(ctx);
                List<SavingGoalModel> sgoals=sdal.GetItems(SavingGoalDAL.eGoalType.OnlyActive);
                // Loads the budgets closing between now and the target's opening, in opening
                // order; these are the steps taken before the target itself.
                List<BudgetModel> budgets=GetAllBudgetsForPeriod(new Date(),budget.OpendDate);
                PlannedTransactionsDAL ptdal=new PlannedTransactionsDAL(ctx);
                List<TransactionModel> plannedTrans=ptdal.GetAllPlannedTransactions();
                long now=DbHelper.DateToMiliseconds(new Date());
                long budgetDateTo=DbHelper.DateToMiliseconds(budget.CloseDate);
                if(budgetDateTo<now) {
                    return null;//budget has already ended, only future budgets are predicted
                }
                float cuurentBallance=0;
                for(BudgetModel model:budgets) {
                    if (IsBudgetOverlapWithOther(model)) {
                      return null;
                    }
                   // The balance is read from the first budget's currency. A total of exactly 0 is
                   // indistinguishable from "not yet read", so it is read again on the next pass.
                   if (cuurentBallance==0) {
                        cuurentBallance = CalculateBallanceOnAllAccounts(model.CurrencyID);
                       out.CurrentBallance=cuurentBallance;
                    }
                    out=GetPredictedEndingBallanceDetails(model, sgoals,plannedTrans,out,budget.CurrencyID);
                }
                // The target is checked too, because the loop covers only earlier budgets.
                if (IsBudgetOverlapWithOther(budget)) {
                    return null;
                }
                // With no earlier budgets the current balance is taken directly in the target's
                // currency.
                if(budgets.size()==0) {
                    out.CurrentBallance= CalculateBallanceOnAllAccounts(budget.CurrencyID);
                }
                out=GetPredictedEndingBallanceDetails(budget, sgoals,plannedTrans,out,budget.CurrencyID);

                return out;
            } catch (Throwable throwable) {
                Log.e("GetPredictedBallance",throwable.toString());
            }


        return null;
    }

    /**
     * Adds one budget's share into baseModel and returns that same object. Each planned
     * transaction's amount up to the budget's close, in budget currency, goes into expenses,
     * income or transfers by category type after conversion to the destination currency.
     * trans.Category must be non-null. The sgoals list is shared across calls, and each goal's
     * Correction grows here, so the next budget in the walk sees what is already set aside.
     */
    private PredictedBallanceDetailsModel GetPredictedEndingBallanceDetails(BudgetModel budget, List<SavingGoalModel> sgoals,List<TransactionModel> plannedTrans,PredictedBallanceDetailsModel baseModel,int destinationCurency) {
        PlannedTransactionsDAL ptdal=new PlannedTransactionsDAL(ctx);
        CurrencyDAL cdal=new CurrencyDAL(ctx);
        List<BudgetDetailsModel> details=GetBudgetDetails(budget.BudgetID);
        if(plannedTrans!=null) {
            for (TransactionModel trans : plannedTrans) {
               float amount=ptdal.GetBallanceForTimeFrame(trans, budget.CloseDate, budget.CurrencyID);
                if(trans.Category.CategoryType== GeneralisedCategoryModel.eCategoryType.Expense)
                 baseModel.PlannedExpenses+=(cdal.GetExchangeRate(budget.CurrencyID,destinationCurency)*amount);
                if(trans.Category.CategoryType== GeneralisedCategoryModel.eCategoryType.Income)
                    baseModel.PlannedIncome+=(cdal.GetExchangeRate(budget.CurrencyID,destinationCurency)*amount);
                if(trans.Category.CategoryType== GeneralisedCategoryModel.eCategoryType.Transfer)
                    baseModel.PlannedTransfers+=(cdal.GetExchangeRate(budget.CurrencyID,destinationCurency)*amount);

                //Add planner expenses to matched budget if match exist
                //in case of budget match sum up and budget diff at the end
                for (BudgetDetailsModel detail : details) {
                    // Only the first detail with the same category gets the planned amount, added
                    // to its spent total so it is not also counted as unspent allocation below.
                    if (trans.Category.CategoryID == detail.CategoryId) {
                        detail.AlreadySpend+=Math.abs(amount);
                        break;
                    }
                }
            }
        }

        for(BudgetDetailsModel detail:details){
            // Unspent allocation counts only when positive: allocated 300, spent 120 and planned
            // 50 leave 130, while overspending adds nothing.
            if(detail.InitialBalance>detail.AlreadySpend) baseModel.RemainingBudgetExpenses+=(detail.InitialBalance-detail.AlreadySpend)*cdal.GetExchangeRate(budget.CurrencyID,destinationCurency);
        }

            //get saving dates between and subtract amount for each saving goal from destination currency
            List<Date> payDates=GetRequiredSavingPaymentsDates(budget.OpendDate,budget.CloseDate);//payment dates between budget open and close dates
            SavingGoalDAL sdal=new SavingGoalDAL(ctx);
            for(SavingGoalModel goal:sgoals){
                float intermediateSavings=0;
                for(Date date:payDates){
                    // Each month's payment is asked for with the correction plus what this budget
                    // has already set aside, so one goal is not paid twice across consecutive
                    // months.
                    intermediateSavings+=sdal.GetRemainingPaymentThisMonth(goal,date,goal.Correction+intermediateSavings);
                    //  correction is calculated in each month. Deduct it from there
                }
                goal.Correction+=intermediateSavings;
                // Converted from the goal's account currency; goal.account must be set.
                baseModel.RemainingSavingGoalsPayment+=intermediateSavings*cdal.GetExchangeRate(goal.account.CurrencyID,destinationCurency);
            }
        return baseModel;

    }

    /***
     * Predicts the ending balance of the given budget from the current balance on all accounts,
     * planned transactions, remaining budget amounts and active saving goals of the budgets up to it.
     * Returns null for past budgets, overlapping budgets or on error.
     * @param budget
     * @return
     */
    public String GetPredictedEndingBallance(BudgetModel budget){

        try {
            SavingGoalDAL sdal=new SavingGoalDAL(ctx);
            CurrencyDAL cdal=new CurrencyDAL(ctx);
            List<SavingGoalModel> sgoals=sdal.GetItems(SavingGoalDAL.eGoalType.OnlyActive);
            List<BudgetModel> budgets=GetAllBudgetsForPeriod(new Date(),budget.OpendDate);
            PlannedTransactionsDAL ptdal=new PlannedTransactionsDAL(ctx);
            List<TransactionModel> plannedTrans=ptdal.GetAllPlannedTransactions();
            long now=DbHelper.DateToMiliseconds(new Date());
            long budgetDateTo=DbHelper.DateToMiliseconds(budget.CloseDate);
            if(budgetDateTo<now) {
                return null;//budget has already ended, only future budgets are predicted
            }

            // Both the balance and its currency are carried through the loop. currencyID starts at
            // -1, so the first conversion asks for a rate from -1 into the first budget's
            // currency.
            float cuurentBallance=0;
            int currencyID=-1;
            for(BudgetModel model:budgets) {
                if (IsBudgetOverlapWithOther(model)) {
                    return null;
                        }
                // As in the details variant, a balance of exactly 0 triggers a fresh read on the
                // next pass.
                if (cuurentBallance==0)
                     cuurentBallance = CalculateBallanceOnAllAccounts(model.CurrencyID);
                // The previous result is converted from the previous budget's currency into this
                // budget's before being used as the base for this step.
                float ballanceForBudget=GetPredictedEndingBallance(model, sgoals,plannedTrans,cuurentBallance*cdal.GetExchangeRate(currencyID,model.CurrencyID));
                cuurentBallance=ballanceForBudget;
                currencyID=model.CurrencyID;

                }
              if (IsBudgetOverlapWithOther(budget)) {
                 return null;
                    }
            // When no budget comes earlier, the base is the account total in the target's
            // currency; currencyID is still -1 for the conversion below.
            if(budgets.size()==0) {
               cuurentBallance = CalculateBallanceOnAllAccounts(budget.CurrencyID);
                }
              cuurentBallance=GetPredictedEndingBallance(budget, sgoals,plannedTrans,cuurentBallance*cdal.GetExchangeRate(currencyID,budget.CurrencyID));
                // Formatted with the shared NumberFormat, so the output follows the locale chosen
                // by NumberFormatHelper.
                String out=nf.format(cuurentBallance);
                return out;
        } catch (Throwable throwable) {
            Log.e("GetPredictedBallance",throwable.toString());
        }


        return null;
    }

    /**
     * Returns base minus saving payments plus planned_expenses. planned_expenses is the sum of all
     * planned amounts as returned, whatever their category type, minus each positive unspent
     * allocation. For example, base 1000, planned -200, unspent 130 and savings 100 give 1000 -
     * 100 + (-200 - 130) = 570. Like the details variant, it raises matching details' spent totals
     * and each goal's Correction.
     */
    private float GetPredictedEndingBallance(BudgetModel budget, List<SavingGoalModel> sgoals,List<TransactionModel> plannedTrans,float baseModel) {
        PlannedTransactionsDAL ptdal=new PlannedTransactionsDAL(ctx);
        float planned_expenses=0;
        List<BudgetDetailsModel> details=GetBudgetDetails(budget.BudgetID);
        if(plannedTrans!=null) {
            for (TransactionModel trans : plannedTrans) {
               float amount=ptdal.GetBallanceForTimeFrame(trans, budget.CloseDate, budget.CurrencyID);
                planned_expenses=planned_expenses+amount;
            //add planner expenses to matched budget if match exist
                //in case of budget match sum up and budget diff at the end
                for (BudgetDetailsModel detail : details) {
                    if (trans.Category.CategoryID == detail.CategoryId) {
                        // Spent totals grow by the magnitude, so negative planned expenses still
                        // reduce the remaining allocation.
                        detail.AlreadySpend+=Math.abs(amount);
                        break;
                    }
                }

            }
        }

        for(BudgetDetailsModel detail:details){
            // Subtracts only what is still unspent; overspent categories add nothing.
            if(detail.InitialBalance>detail.AlreadySpend) planned_expenses-=detail.InitialBalance-detail.AlreadySpend;
        }

        //get saving dates between and subtract amount for each saving goal
        List<Date> payDates=GetRequiredSavingPaymentsDates(budget.OpendDate,budget.CloseDate);//payment dates between budget open and close dates
        SavingGoalDAL sdal=new SavingGoalDAL(ctx);
        CurrencyDAL cdal=new CurrencyDAL(ctx);
        float savings=0;
        for(SavingGoalModel goal:sgoals){
            float intermediateSavings=0;
            for(Date date:payDates){
                intermediateSavings+=sdal.GetRemainingPaymentThisMonth(goal,date,goal.Correction+intermediateSavings);
                //  correction is calculated in each month. Deduct it from there
            }
           goal.Correction+=intermediateSavings;
            // Goal payments are converted from the goal account's currency into this budget's
            // currency.
            savings+=intermediateSavings*cdal.GetExchangeRate(goal.account.CurrencyID,budget.CurrencyID);
        }


        return baseModel-savings+planned_expenses;

    }

    //dates on the 26th of each month, starting with the first one not before the opening date, that fall within the given interval
    private List<Date> GetRequiredSavingPaymentsDates(Date opensBudget,Date closesBudget){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(opensBudget);
        // The day is moved to the 26th while keeping the opening time of day. If that lands before
        // the opening, the next month is used. For example, a budget opening on the 28th starts at
        // the 26th of the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 26);
        if(calendar.getTime().before(opensBudget))
            calendar.add(Calendar.MONTH, 1);
        long dateFrom=DbHelper.DateToMiliseconds(opensBudget);
        long dateTo=DbHelper.DateToMiliseconds(closesBudget);
        List<Date> dates=new ArrayList<>();
        long iterationDate=DbHelper.DateToMiliseconds(calendar.getTime());
        // Stops at the first 26th after the close date; a budget that closes before its first 26th
        // yields an empty list.
        while(iterationDate>=dateFrom && iterationDate<=dateTo){
            dates.add(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            iterationDate=DbHelper.DateToMiliseconds(calendar.getTime());
        }
        return dates;
    }

    /**
     * Counts budgets whose window contains either end date of the given budget. A stored budget
     * always matches its own dates and counts itself once, so only a count above 1 is treated as
     * an overlap. For example, two saved budgets sharing one day give a count of 2 and return
     * true.
     */
    private boolean IsBudgetOverlapWithOther(BudgetModel cameBudget){
    String query="select count (Budgets._id) from Budgets where (@openDate between Budgets.OpenDate and Budgets.CloseDate) " +
            "OR (@closeDate between Budgets.OpenDate and Budgets.CloseDate)" ;
    query=query.replace("@openDate", String.valueOf(DbHelper.DateToMiliseconds(cameBudget.OpendDate)));
        query=query.replace("@closeDate", String.valueOf(DbHelper.DateToMiliseconds(cameBudget.CloseDate)));
        if(DbHelper.ExecuteScalarLong(DbHelper.getInstance(ctx).getReadableDatabase(),query)>1)
            return true;
        else return false;

    }

    /**
     * Parses with the shared NumberFormat; text it cannot parse logs a stack trace and yields 0.
     */
    private float ParseFromString(String str){
        float out=0;
        try {
            out=nf.parse(str).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return out;
    }

	
	
	

}
