/*
 * Creates and opens the app's SQLite database, seeds it, clears it back to a minimal state, and
 * copies its file to and from external storage for backup and restore. onCreate builds seven
 * tables, inserts five Settings rows and then hands off to DefaultDataDAL.CreateDefaultData for
 * sample data. CleanUPDb, BackupDatabase and RestoreDatabase each use the Context kept by the
 * constructor for string resources and toasts. CleanUPDb and RestoreDatabase then relaunch the app
 * so its screens reload from the changed file. The static helpers convert between Date and epoch
 * milliseconds and read a single value from a raw query.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

public class DbHelper extends SQLiteOpenHelper {
	
	/**
	 * Appended straight to the external storage path string, so backups live in a Backup folder
	 * directly under it; BackupDatabase and RestoreDatabase build this path the same way and must
	 * stay in step.
	 */
	public static final String BACKUP_DIR = "/Backup";
	/**
	 * Serves both as the SQLite database name and as the backup file's name.
	 */
	public static final String DB_NAME =  "MyMoneyTrackerDb";
	private Context ctx;
	
	private static final String DATABASE_CREATE_ACCOUNTS =
	        "create table Accounts(_id integer primary key autoincrement," +
	        "AccountName text not null)";
	
	
	/**
	 * Amounts are signed: the seed data stores income as positive and expenses as negative values,
	 * and transfers also fill TransferToAccountID and TransferToAmmount.
	 */
	private static final String DATABASE_CREATE_TRANSACTIONS =
	        "create table Transactions(_id integer primary key autoincrement," +
	        "CategoryId integer not null,"+
	        "	AccountId integer not null," +
	        "TransactionDate integer not null," +
	        "	TransactionComments text null," +
	        "TransactionAmmount real not null," +
	        "TransferToAmmount real null," +
	        "TransferToAccountID integer null," +
	        "SubCategoryId integer null)";
	
	/**
	 * No primary key or unique constraint, so rows are told apart only by the BudgetId and
	 * CategoryId pair and nothing here stops duplicate pairs.
	 */
	private static final String DATABASE_CREATE_BUDGETCATEGORIES =
	        "create table BudgetCategories(BudgetId integer not null," +
	        "CategoryId integer not null," +
	        "BudgetCategoryAmmount real not null)";	
	
	private static final String DATABASE_CREATE_CATEGORIES =
	        "create table Categories(_id integer primary key autoincrement," +
	        "CategoryName text not null," +
	        "CategoryType integer not null)";	
	
	private static final String DATABASE_CREATE_SUBCATEGORIES =
	        "create table SubCategories(_id integer primary key autoincrement," +
	        "SubCategoryName text not null," +
	        "ParentCategoryId integer not null)";	
	
	private static final String DATABASE_CREATE_BUDGETS =
	        "create table Budgets(_id integer primary key autoincrement," +
	        "BudgetName text not null," +
	        "OpenDate integer not null," +
	        "CloseDate integer not null)";	

	private static final String DATABASE_CREATE_SETTINGS =
	        "create table Settings(_id integer primary key autoincrement," +
	        "SettingName text not null," +
	        "SettingValue text not null)";		
	 
	
	
	/**
	 * Schema version is fixed at 1, so onCreate runs only when the database file does not yet
	 * exist.
	 */
	public DbHelper(Context context) {
	    super(context, DB_NAME, null, 1);
	    this.ctx = context;
	}

	/**
	 * Passing a null where clause to delete removes every row. AUTOINCREMENT keeps its counters,
	 * so reseeded rows get ids after the old highest ones rather than starting at 1. The five
	 * Settings rows repeat the ones written in onCreate, and the two lists must match.
	 */
	public void CleanUPDb(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("SubCategories", null, null);
		db.delete("Transactions",null, null);
		db.delete("Budgets",null, null);
		db.delete("BudgetCategories",null, null);
		db.delete("Accounts",null, null);
		db.delete("Categories",null, null);
		db.delete("Settings",null, null);
		ContentValues cv = new ContentValues();
		cv.put("AccountName", ctx.getString(R.string.dbDefaultCash));
		db.insert("Accounts", null, cv);
		
		cv = new ContentValues();
		cv.put("CategoryName", ctx.getString(R.string.dbDefaultFood));
		// Stores the enum's ordinal, so reordering eCategoryType's constants would change the
		// meaning of values already saved.
		cv.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
		db.insert("Categories", null, cv);	
		
		cv = new ContentValues();
		cv.put("SettingName", "TransactionFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);
		
		cv = new ContentValues();
		cv.put("SettingName", "TransactionReportingFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);
		
		cv = new ContentValues();
		cv.put("SettingName", "BudgetFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);		
		
		cv = new ContentValues();
		cv.put("SettingName", "PasswordProtection");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);	
		
		cv = new ContentValues();
		cv.put("SettingName", "Password");
		cv.put("SettingValue", "");
		db.insert("Settings", null, cv);
		
		Toast.makeText(ctx, ctx.getString(R.string.DeleteComplete), Toast.LENGTH_LONG).show();
		db.close();
		// Restarts the launcher activity with CLEAR_TOP, so activities above an existing instance
		// in the task are removed and the app reloads from the emptied tables.
		Intent i1 =  ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName() );
		i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i1);		
	}
	
	/**
	 * Does the copy only when external storage is writable and the Backup folder exists or can be
	 * made. Any exception is shown as a toast and is not rethrown.
	 */
	public void BackupDatabase (){
		try {
		    File sd = Environment.getExternalStorageDirectory();
		    File directory = new File (Environment.getExternalStorageDirectory() + BACKUP_DIR);
		    if (sd.canWrite()) {	 
		        // The braced block belongs to the inner if: it runs only when the folder is
		        // missing and mkdir fails.
		        if (!directory.exists())
		        	if (!directory.mkdir())
		        {
		        	Toast.makeText(ctx, ctx.getString(R.string.Cannotcreatedirectory)+" "+directory.toString(), Toast.LENGTH_LONG).show();
		        	return;
		        }
		        // Opening the database first creates it through onCreate if absent, so the path
		        // names a real file. Closing it then keeps this helper's connection from holding
		        // the file during the copy.
		        SQLiteDatabase db = this.getWritableDatabase();
		        String currentDBPath = db.getPath();
		        db.close();
		        String backupDBPath = DB_NAME;
		        File currentDB = new File(currentDBPath);
		        File backupDB = new File(directory, backupDBPath);
		        // Try-with-resources closes both channels. FileOutputStream truncates an existing
		        // file, so each backup fully replaces the previous one.
		        try (FileChannel src = new FileInputStream(currentDB).getChannel();
		             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
		        	dst.transferFrom(src, 0, src.size());
		        }
		        Toast.makeText(ctx, ctx.getString(R.string.BackupComplete) + " " + backupDB.toString(), Toast.LENGTH_LONG).show();
		    }
		    else
		    {
		    	Toast.makeText(ctx, ctx.getString(R.string.Cannotwriteto) + " " + sd.toString(), Toast.LENGTH_LONG).show();
		    }
		} catch (Exception e) {
		    Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
		}		
		
	}
	
	/**
	 * Checks run in order: the backup file exists, it is readable, and it opens as SQLite. Each
	 * failure shows its own toast. Unlike BackupDatabase, it does not test whether external
	 * storage is writable.
	 */
	public void RestoreDatabase(){
		try {
		    File directory = new File (Environment.getExternalStorageDirectory() + BACKUP_DIR);
		        // Closes this helper's connection before the live file is overwritten below.
		        SQLiteDatabase db = this.getWritableDatabase();
		        String currentDBPath = db.getPath();
		        db.close();
		        String backupDBPath = DB_NAME;
		        File currentDB = new File(currentDBPath);
		        File backupDB = new File(directory, backupDBPath);
		        if (backupDB.exists())
		        {
		        if (backupDB.canRead())
		        {
		        	// When validation fails, checkDbIsValid has already shown the error, so
		        	// nothing else is reported here.
		        	if (checkDbIsValid(backupDB)){
		        		try (FileChannel src = new FileInputStream(backupDB).getChannel();
		        		     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
				        	dst.transferFrom(src, 0, src.size());
		        		}
				        Toast.makeText(ctx, ctx.getString(R.string.RestoreComplete), Toast.LENGTH_LONG).show();
				        Intent i =  ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName() );
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(i);	
		        	}
		        }
		        else
		        {
		        	Toast.makeText(ctx, ctx.getString(R.string.CannotReadfrombackupfile)+" " + backupDB.toString(), Toast.LENGTH_LONG).show();
		        }
		        }
		        else
		        {
		        	Toast.makeText(ctx, ctx.getString(R.string.Backupfilenotexist)+" " + backupDB.toString(), Toast.LENGTH_LONG).show();
		        }
		        
		} catch (Exception e) {
		    Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	/**
	 * The only test is that the file opens read-only. No table or schema is inspected, so any
	 * openable SQLite file passes. On failure it toasts the exception text and returns false.
	 */
	private boolean checkDbIsValid (File db){
		
			boolean rez = true;
			try{
				SQLiteDatabase sqlDb = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				
				sqlDb.close();
			}
			catch (Exception ex)
			{
				Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
				rez =  false;
			}
			return rez;
			 
		
	}
	
	/**
	 * Tables must exist before the inserts below. SettingValue is a text column, so the integer 0
	 * is stored as the text "0" under SQLite's type affinity.
	 */
	@Override
	  public void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE_ACCOUNTS);
	    db.execSQL(DATABASE_CREATE_TRANSACTIONS);
	    db.execSQL(DATABASE_CREATE_BUDGETCATEGORIES);
	    db.execSQL(DATABASE_CREATE_CATEGORIES);
	    db.execSQL(DATABASE_CREATE_SUBCATEGORIES);
	    db.execSQL(DATABASE_CREATE_BUDGETS);
	    db.execSQL(DATABASE_CREATE_SETTINGS);
	    
	    ContentValues cv = new ContentValues();
	    cv.put("SettingName", "TransactionFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);
	    
	    cv = new ContentValues();
	    cv.put("SettingName", "TransactionReportingFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);
		
		cv = new ContentValues();
		cv.put("SettingName", "BudgetFilter");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);		
		
		cv = new ContentValues();
		cv.put("SettingName", "PasswordProtection");
		cv.put("SettingValue", 0);
		db.insert("Settings", null, cv);	
		
		cv = new ContentValues();
		cv.put("SettingName", "Password");
		cv.put("SettingValue", "");
		db.insert("Settings", null, cv);
		
	    // Runs last, on freshly created tables, so the ids CreateDefaultData hard-codes match
	    // autoincrement values starting at 1.
	    DefaultDataDAL.CreateDefaultData(db,ctx);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	  }
	  
	  
	  /**
	   * Calendar uses the default time zone, but the zone does not change the instant, so the
	   * result equals new Date(milliSeconds).
	   */
	  public static Date DateFromMiliseconds(long milliSeconds){
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(milliSeconds);
		  return calendar.getTime();		  
	  }
	  
	  /**
	   * Inverse of DateFromMiliseconds; the result equals date.getTime().
	   */
	  public static long DateToMiliseconds(Date date){
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(date);
		  return cal.getTimeInMillis();		  
	  }
	  
	  
	  /**
	   * End minus start, negative when the end is earlier: start 1000, end 3500 gives 2500.
	   */
	  public static long milisecondsBetween(Date startDate, Date endDate){
		  long milisecondsDiff = endDate.getTime() - startDate.getTime();
		  return milisecondsDiff;
	  }	
	  
		/**
		 * Reads column 0 of every row and keeps the last one, so rows 5, 7, 9 give 9. An empty
		 * cursor reports isAfterLast as true, so no rows gives -1.
		 */
		public static long ExecuteScalarLong(SQLiteDatabase db, String query)
		{
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			long rez = -1;
			while (!c.isAfterLast()){
				rez = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return(rez);			
		}
		
		/**
		 * Same last-row rule as ExecuteScalarLong, but returns an empty string when the query
		 * yields no rows.
		 */
		public static  String ExecuteScalarString(SQLiteDatabase db, String query)
		{
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			String rez = "";
			while (!c.isAfterLast()){
				rez = c.getString(0);
				c.moveToNext();
			}
			c.close();
			return(rez);			
		}

}
