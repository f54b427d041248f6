/*
 * Stores named string settings as rows of a Settings table reached through DbHelper. Each call
 * opens the writable database, runs one query or write and closes it again, so the database field
 * holds nothing useful between calls.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDAL {

	private DbHelper databaseHelper = null;
    private SQLiteDatabase database = null;
    
	public final static String TRANSACTION_FILETER_SETTING = "TransactionFilter";
	public final static String TRANSACTION_REPORTING_FILETER_SETTING = "TransactionReportingFilter";
	public final static String BUDGET_FILETER_SETTING = "BudgetFilter";
	public final static String RATE_ME_DISPLAYED = "RateMeDisplayed";
	public final static String SHOW_QUICK_START = "QuickStart";
	public final static String SECURITY_PASSWORD_PROTECTION_ENABLED_SETTING = "PasswordProtection";
	public final static String SECURITY_DEFINED_PASSWORD_VALUE_SETTING = "Password";
	public final static String TOTAL_LAUNCH_COUNT ="LaunchCount";
	
	
	public SettingsDAL(Context context){
        databaseHelper = new DbHelper(context);
    }
	
	public String GetSetting(String settingName){
		
		database = databaseHelper.getWritableDatabase();
		
		// Stays null when no row matches, so callers get null for an unset setting. If several
		// rows match, only the first one's value is returned.
		String settingValue = null;
		
		String cmd = "select SettingValue from Settings where SettingName=?";
		 
		Cursor c = database.rawQuery(cmd, new String[] { settingName });
        
        if(c.getCount()!= 0){
	         c.moveToFirst();
	         settingValue = c.getString(0);
        }

        c.close();
        database.close();
		
		return settingValue;
	}
	
	public void UpdateSetting(String settingName, String settingValue){
		
		database = databaseHelper.getWritableDatabase();
		
	 	// Deleting before inserting keeps at most one row per name for values written here, which
	 	// lets GetSetting read just the first row. The delete and the insert are separate
	 	// statements, not one transaction.
	 	database.delete("Settings", "SettingName=?", new String[] { settingName });
		
		ContentValues cv = new ContentValues(); 
		cv.put("SettingName", settingName);
		cv.put("SettingValue", settingValue);
			
		database.insert("Settings", null, cv);
		
		database.close();
	}
	
	
}
