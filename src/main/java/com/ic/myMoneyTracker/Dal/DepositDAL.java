/*
 * Reads and writes deposits in the Deposits table, each linked through AccountGUIDID to a hidden
 * account that holds the deposit's money. Reads map rows with cursorToDeposit, which also loads
 * the linked account by GUID. UpdateItem inserts a new deposit together with its account, or
 * updates both. DeleteItem removes the deposit, its account and that account's transactions. Every
 * write is also recorded through HistoryDAL, either as ContentValues or as an equivalent SQL
 * string.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DepositDAL 
{

	/**
	 * GetItems replaces {0} with either nothing or a where clause on EndDate. Results are ordered
	 * by name.
	 */
	private String GET_ALL_DEPOSITS="select GUIDID,Name,AccountGUIDID,ProfitPercentage,TaxPercentage, StartDate,EndDate,Comments from Deposits {0} order by Name";
	private String GET_DEPOSIT="select GUIDID,Name,AccountGUIDID,ProfitPercentage,TaxPercentage,  StartDate,EndDate,Comments from Deposits where GUIDID=?";	
	
	private Context ctx;

	private HistoryDAL  hdal;
	private AccountsDAL accDal;
	private CurrencyDAL cDal;
	private GroupsReportingDAL rDal;
	private NumberFormat nf;	
	
	public DepositDAL(Context ctx)
	{
		this.ctx=ctx;				
		hdal=new HistoryDAL(ctx);
		accDal=new AccountsDAL(ctx);
		cDal=new  CurrencyDAL(ctx);		
		rDal=new GroupsReportingDAL(ctx);
		nf = NumberFormatHelper.GetNumberFormatInstance(ctx);
	}	
	
	/**
	 * Selects which deposits GetItems returns, by comparing each stored EndDate with the current
	 * time.
	 */
	public  enum eDepositType
	{
		OnlyActive, OnlyComplete, All
	}		    
	
	
	public List<DepositModel> GetItems(eDepositType depType)
	{				
		List<DepositModel> depositItems = new ArrayList<DepositModel>();
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database=dbHelper.getReadableDatabase();		
		
		String sql= GET_ALL_DEPOSITS;
		// EndDate is stored in milliseconds, so it is compared with the current time in the same
		// unit. Both comparisons are strict, so a deposit ending at exactly this millisecond
		// appears only under All.
		switch (depType) {
	      case All:
	    	  sql=sql.replace("{0}", "");	    	  	         
	         break;
	      case OnlyActive:	         	    	  
	    	  sql=sql.replace("{0}", "where EndDate>"+ DbHelper.DateToMiliseconds(new Date()));
	         break;
	      case OnlyComplete:
	    	  sql=sql.replace("{0}", "where EndDate<"+ DbHelper.DateToMiliseconds(new Date()));
	         break;
	    }//switch		
		
		// The cursor is read from first row to after-last. An empty result returns an empty list.
		Cursor cursor = database.rawQuery(sql, null);		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			DepositModel item = cursorToDeposit(cursor);
			depositItems.add(item);
			
			cursor.moveToNext();
		}
		
		cursor.close();		
	    return depositItems;
	}
	
	/**
	 * A new deposit defaults to the current month, starting on the 1st at 00:00:00 and ending on
	 * the last day at 23:59:59. For example, in a 30-day month it runs from day 1 to day 30.
	 */
	public DepositModel NewItem()
	{
		Calendar calendar= Calendar.getInstance();
		DepositModel item= new DepositModel();
		item.Name=ctx.getString(R.string.NewDeposit);		
		item.ProfitPercentage=0;
		item.TaxPercentage=0;
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		item.StartDate=calendar.getTime();
		
		// getActualMaximum gives the real length of the month, so in February the end date is the
		// 28th or 29th.
		calendar.set(Calendar.DATE,calendar.getActualMaximum(Calendar.DATE));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		item.EndDate=calendar.getTime();
		
		item.Comments="";
		
		// Without a default currency, CurrencyId is set to -1. UpdateItem later copies that value
		// into the new deposit account.
		CurrencyModel curModel=cDal.GetDefaultCurrency();
		if(curModel!=null)
			item.CurrencyId=curModel.ID;
		else
			item.CurrencyId=-1;
		
		return item;
	}
	
	/**
	 * When no row matches, a blank DepositModel with a null _GuidId and no account is returned.
	 * With several matches, the last row read wins.
	 */
	public DepositModel GetItem(String id)
	{
		DepositModel item= new DepositModel();
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database=dbHelper.getReadableDatabase();		
		
		String sql= GET_DEPOSIT;			
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			item= cursorToDeposit(cursor);			
			cursor.moveToNext();
		}

		cursor.close();
		return item;
	}
	
	/**
	 * When the linked account has a positive balance and force is false, nothing is deleted and
	 * Warning is returned. Otherwise the deposit is removed and Ok is returned.
	 */
	public DbHelper.eOperationResults DeleteItem(String id, boolean force) 
	{
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database= dbHelper.getWritableDatabase();		
		DepositModel dep= this.GetItem(id);		
		
		if (dep.account!=null && dep.account.Balance >0 && !force)
			return DbHelper.eOperationResults.Warning;
		
		// The deposit row goes first, then its account by GUID, then every transaction on either
		// side of the account, matched by the account's numeric Id.
		database.delete("Deposits", "GUIDID=?", new String[] { String.valueOf(id) });
		if (dep.account!=null)
		{
			database.execSQL("delete from Accounts where GUIDID =?", new Object[] { dep.account.GuidID });
			database.delete("Transactions", "AccountId="+dep.account.Id,null);
			database.delete("Transactions", "TransferToAccountID="+dep.account.Id,null);
		}
		
		
		// The same deletions are logged to history as SQL strings, with the account deletion
		// logged before the deposit's.
		if (dep.account!=null)
			hdal.InsertItem("delete from Accounts where GUIDID ='"+ dep.account.GuidID +"'");
		hdal.InsertItem("Delete from Deposits where GUIDID='"+ id +"'");
		if (dep.account!=null)
		{
			hdal.InsertItem("delete from Transactions where AccountId="+dep.account.Id);
			hdal.InsertItem(" delete from Transactions where TransferToAccountID="+dep.account.Id);
		}
		return DbHelper.eOperationResults.Ok;
	
		
	}
	
	public void UpdateItem(DepositModel item)
	{
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database=dbHelper.getWritableDatabase();		
		ContentValues values = new ContentValues();
		
		values.put("Name", item.Name);	
		values.put("ProfitPercentage", item.ProfitPercentage);
		values.put("TaxPercentage", item.TaxPercentage);		
		values.put("StartDate", DbHelper.DateToMiliseconds(item.StartDate));
		values.put("EndDate", DbHelper.DateToMiliseconds(item.EndDate));
		values.put("Comments", item.Comments);
				
		// A null _GuidId marks a deposit that has never been saved. The new GUID is written back
		// to the model, so a second call updates the row instead of inserting another.
		if (item._GuidId==null)
		{
			// a new deposit gets its own hidden account
			item._GuidId=UUID.randomUUID().toString();
			AccountModel acc= new AccountModel();			
			acc.SortOrder=1000;
			acc.Id=-1;
			acc.AccountName=item.Name;
			acc.StartupAmount=0;
			acc.CurrencyID= item.CurrencyId;
			acc.IsHidden=true;
			acc.IconID=R.drawable.wicon_327;
			acc.IsDepositAccount=true;
			// The account is saved before the deposit row, because acc.GuidID is read just below
			// for the AccountGUIDID column.
			accDal.UpdateAccount(acc);
			item.account=acc;	
			
			values.put("AccountGUIDID", item.account.GuidID);
			values.put("GUIDID", item._GuidId);
			database.insert("Deposits", null,values);		
			hdal.InsertItem(values, "Deposits",HistoryDAL.eOperation.Insert, null);
		}
		else
		{				
			// Updates need item.account to be loaded. Its name is synced to the deposit name and
			// the account is saved again along with the deposit.
			values.put("AccountGUIDID", item.account.GuidID);
			item.account.AccountName=item.Name;				
			database.update("Deposits", values, "GUIDID=?", new String[] { item._GuidId });
			accDal.UpdateAccount(item.account);
			hdal.InsertItem(values, "Deposits", HistoryDAL.eOperation.Update,"where GUIDID='"+item._GuidId+"'");		
		}
	}
	
	/**
	 * Columns are read by position in the select order of both queries: GUIDID, Name,
	 * AccountGUIDID, ProfitPercentage, TaxPercentage, StartDate, EndDate, Comments. Each row also
	 * triggers an account lookup by GUID.
	 */
	private DepositModel cursorToDeposit(Cursor cursor) 
	{
		DepositModel item = new DepositModel();		
		item._GuidId=cursor.getString(0);
		item.Name=cursor.getString(1);
		String dedAccGuid=cursor.getString(2);
				
		item.account= accDal.GetAccountByGUID(dedAccGuid);
		
		item.ProfitPercentage=cursor.getFloat(3);
		item.TaxPercentage=cursor.getFloat(4);					
		item.StartDate=DbHelper.DateFromMiliseconds(cursor.getLong(5));
		item.EndDate=DbHelper.DateFromMiliseconds(cursor.getLong(6));	
		item.Comments=cursor.getString(7);					
		
		return item;
	}
}
