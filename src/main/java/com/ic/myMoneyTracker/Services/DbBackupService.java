/*
 * Uploads the database file named by the intent's "DbFileName" extra to Dropbox as an automatic
 * backup, on the IntentService worker thread, and then deletes that local file. onHandleIntent
 * turns the extra into a File, and DoAutoBackup drives the helpers. It records its progress in
 * shared preferences: the completed flag is set false first and set true only if the status switch
 * ends without an exception. A failure posts a warning notification instead.
 */
package com.ic.myMoneyTracker.Services;

import android.app.IntentService;
import android.content.Intent;

import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.BackupHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.R;

import java.io.File;
import java.util.Date;

public class DbBackupService extends IntentService{

	private SettingsDAL dal;
	private BackupHelper backup;
	private NotificationHelper notifyHelper = new NotificationHelper(this);;	
	
	
	public DbBackupService() {
		super("DbBackupService");	
	
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {	
		// A missing extra gives null here, and new File(null) then throws NullPointerException
		// before any backup step runs.
		String dbPath= intent.getStringExtra("DbFileName");		
		File backupDb= new File(dbPath);	
		DoAutoBackup(backupDb);
		
	}
	
	
	private void DoAutoBackup(File backupDb) {
		
		dal=new SettingsDAL(this);		
		backup= new BackupHelper();
		backup.Init(this);
		
		// ---------------making auto backup----------------//
		dal.setSharedPreferencesSeting("DropboxLastAutoBackupCompleted", String.valueOf(false));
		try {					
			// Only LoggedIn uploads and notifies. NoInternet leaves DropboxLastBackupTime
			// unchanged. Every other status records the current time without uploading.
			switch(backup.GetStatus()){
			case NoInternet:
				break;
			case LoggedIn:				
				backup.PutDbOnDropBox(backupDb);						
				dal.setSharedPreferencesSeting("DropboxLastBackupTime", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
				
				notifyHelper.SendNotification(0,
						getString(R.string.AutoBackupTitle), 
						getString(R.string.AutoBackupDescr), 
						R.drawable.xxaiconupload);
				
				break;
			default:			
				dal.setSharedPreferencesSeting("DropboxLastBackupTime", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
				break;
			}			
			dal.setSharedPreferencesSeting("DropboxLastAutoBackupCompleted", String.valueOf(true));
		
		}catch (Exception e) {
					
				// notify of access problems
				notifyHelper.SendNotification(0, 
						   getString(R.string.AutoBackupTitle), 
						   getString(R.string.AutoBackupErrorDescription), 
						   R.drawable.warning);
		}
		// The file is deleted whether the upload succeeded or threw, so the file passed in is
		// consumed by every run.
		if(backupDb.exists()){
			backupDb.delete();
		}
		
	}

}
