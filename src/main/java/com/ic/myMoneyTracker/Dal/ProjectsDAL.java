/*
 * Reads and writes projects in the Projects table and computes each project's balance in SQL from
 * the transactions that reference it. GetItems and GetItem both look up the default currency, put
 * its ID into the query text and map the rows with cursorToProjectModel. UpdateItem inserts or
 * updates a row and DeleteItem removes one. Each write is also recorded through HistoryDAL.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ProjectModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProjectsDAL 
{

	// project balance converted to the default currency (@CurrencyID)
	private String GET_ALL_PROJECTS="select GUIDID, ProjectName, Comments, SUM (balance) as amount, CreationDate from "+
									" ( "+
								    "Select Projects.ProjectName, Projects.GUIDID, Projects.Comments, coalesce(Transactions.TransactionAmmount,0) "+ 
								    "*  coalesce (ExcangeRates.ExchanageRate,1) as balance, CreationDate from Projects "+
								    "left join Transactions on Transactions.ProjectGUIDId= Projects.GUIDID "+
								    "left join Accounts on Accounts._id=Transactions.AccountId "+
								    "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
								    "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID "+
								    "and ExcangeRates.DestinationCurrencyID=@CurrencyID "+
								    "union all "+
								    "Select Projects.ProjectName, Projects.GUIDID, Projects.Comments, coalesce(Transactions.TransferToAmmount,0) "+  
								    "*  coalesce (ExcangeRates.ExchanageRate,1) as balance, CreationDate from Projects "+
								    "left join Transactions on Transactions.ProjectGUIDId= Projects.GUIDID "+ 
								    "left join Accounts on Accounts._id=Transactions.AccountId "+ 
									"left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID "+ 
									"left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID "+ 
									"and ExcangeRates.DestinationCurrencyID=@CurrencyID "+
									") as tbl1 group by tbl1.GUIDID, tbl1.ProjectName, tbl1.CreationDate, tbl1.Comments";

	/**
	 * This is the list query narrowed by tbl1.GUIDID=? before grouping. Each project yields two
	 * sets of rows. One holds TransactionAmmount times the rate for the source account's currency,
	 * the other TransferToAmmount times the rate for the target account's currency. A missing rate
	 * counts as 1 and a missing amount as 0. For example, 100 at rate 0.5 adds 50, and a project
	 * with no transactions sums to 0.
	 */
	private String GET_PROJECT= "select GUIDID, ProjectName, Comments, SUM (balance) as amount, CreationDate from "+
									" ( "+
									"Select Projects.ProjectName, Projects.GUIDID, Projects.Comments, coalesce(Transactions.TransactionAmmount,0) "+  
									"*  coalesce (ExcangeRates.ExchanageRate,1) as balance, CreationDate from Projects "+
									"left join Transactions on Transactions.ProjectGUIDId= Projects.GUIDID "+ 
									"left join Accounts on Accounts._id=Transactions.AccountId "+ 
									"left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+ 
									"left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID "+ 
									"and ExcangeRates.DestinationCurrencyID=@CurrencyID "+
									"union all "+
									"Select Projects.ProjectName, Projects.GUIDID, Projects.Comments, coalesce(Transactions.TransferToAmmount,0) "+ 
									"*  coalesce (ExcangeRates.ExchanageRate,1) as balance, CreationDate from Projects "+
									"left join Transactions on Transactions.ProjectGUIDId= Projects.GUIDID "+ 
									"left join Accounts on Accounts._id=Transactions.AccountId "+ 
									"left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID "+ 
									"left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID "+ 
									"and ExcangeRates.DestinationCurrencyID=@CurrencyID "+
									") as tbl1 where tbl1.GUIDID=? group by tbl1.GUIDID, tbl1.ProjectName, tbl1.CreationDate, tbl1.Comments";

	private Context ctx;

	private HistoryDAL hdal;
	private NumberFormat nf;	
	
	public ProjectsDAL(Context ctx)
	{
		this.ctx=ctx;				
		hdal=new HistoryDAL(ctx);		
		nf = NumberFormatHelper.GetNumberFormatInstance(ctx);
	}	
	
	
	
	public List<ProjectModel> GetItems()
	{
		List<ProjectModel> projectItems = new ArrayList<ProjectModel>();
		
		CurrencyDAL dal= new CurrencyDAL(ctx);
		CurrencyModel model= dal.GetDefaultCurrency();
		// With no default currency, -1 is substituted for @CurrencyID. Only rate rows with that
		// destination ID can then match, and otherwise the factor falls back to 1.
		int val= -1;
		if(model!=null)
			val=model.ID;
		
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		// @CurrencyID occurs twice in the query, and String.replace substitutes every occurrence.
		// The query takes no bound arguments.
		String sql =GET_ALL_PROJECTS.replace("@CurrencyID",  String.valueOf(val));
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			ProjectModel item = cursorToProjectModel(cursor);
			projectItems.add(item);
			cursor.moveToNext();
		}
		
		cursor.close();		
	    return projectItems;
	}



	/**
	 * When no project has this GUID, a blank ProjectModel with a null _GuidId is returned. With
	 * several rows, the last one read wins.
	 */
	public ProjectModel GetItem(String id) 
	{		
		ProjectModel item= new ProjectModel();		
		CurrencyDAL dal= new CurrencyDAL(ctx);
		CurrencyModel model= dal.GetDefaultCurrency();
		int val= -1;
		if(model!=null)
			val=model.ID;
		
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database=dbHelper.getReadableDatabase();				
		String sql = GET_PROJECT;
		sql=sql.replace("@CurrencyID", String.valueOf(val));
		
		// Only the ? for GUIDID is bound here, because the currency ID is already part of the
		// query text.
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			item = cursorToProjectModel(cursor);			
			cursor.moveToNext();
		}
		
		cursor.close();	
		return item;
	}



	/**
	 * A new project is dated now and has no GUID, so a later UpdateItem call inserts it.
	 */
	public ProjectModel NewItem() 
	{
		ProjectModel item= new ProjectModel();
		item.ProjectName= ctx.getString(R.string.NewProject);
		item.Comments="";
		item.Date=new Date();
		return item;
	}

	
	/**
	 * Only the Projects row is removed. Transactions keep their ProjectGUIDId, but because both
	 * balance queries start from Projects, those transactions stop counting toward any project.
	 */
	public void DeleteItem(String id) 
	{
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		SQLiteDatabase database= dbHelper.getWritableDatabase();	
		database.delete("Projects", "GUIDID=?", new String[] { String.valueOf(id) });
		hdal.InsertItem("delete from Projects where GUIDID='"+id+"'");		
	}



	public void UpdateItem(ProjectModel model) 
	{
		DbHelper dbHelper= DbHelper.getInstance(ctx);
		
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("ProjectName", model.ProjectName);		
		values.put("Comments", model.Comments);		
		values.put("CreationDate", DbHelper.DateToMiliseconds(model.Date));		
		
		// A null _GuidId marks a project that has never been saved. The new GUID is written back
		// to the model, so a repeat call updates the same row.
		if(model._GuidId==null)
		{
			model._GuidId=UUID.randomUUID().toString();		
			values.put("GUIDID", model._GuidId);
			database.insert("Projects", null,values);		
			hdal.InsertItem(values, "Projects",HistoryDAL.eOperation.Insert, null);
		}
		else
		{				
			values.put("GUIDID", model._GuidId);
			database.update("Projects", values, "GUIDID=?", new String[] { model._GuidId });
			// History gets the same values and a where clause that selects the row by GUID.
			hdal.InsertItem(values, "Projects",HistoryDAL.eOperation.Update,"where GUIDID='"+model._GuidId+"'");		
		}		
	}
	
		
	/**
	 * Columns are read by position: GUIDID, ProjectName, Comments, the summed amount and
	 * CreationDate in milliseconds.
	 */
	private ProjectModel cursorToProjectModel(Cursor cursor) 
	{
		ProjectModel item = new ProjectModel();
		item._GuidId=cursor.getString(0);
		item.ProjectName=cursor.getString(1);
		item.Comments=cursor.getString(2);
		// The balance is the SUM over both halves of the union. Every term is coalesced, so the
		// sum is a number, and a project without transactions gets 0.
		item.Ballance=cursor.getFloat(3);
		item.Date= DbHelper.DateFromMiliseconds(cursor.getLong(4));
		return item;
	}

	
	
}
