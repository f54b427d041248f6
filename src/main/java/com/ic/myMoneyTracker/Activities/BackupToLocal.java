/*
 * Screen for backing up and restoring the app database to a fixed Backup folder on external
 * storage, or for restoring from a database file passed in by intent. InitUI reads the live
 * database size and whether a backup file exists, and runs again after each backup or restore.
 * Backup and restore both cancel the scheduled alarms first and show a blocking progress dialog.
 * They do the DbHelper and BackupHelper work on a background thread, then post back through a
 * Handler to dismiss the dialog, re-arm alerts with NotificationHelper and show a toast. The
 * backupStatusMessage field is shared between the worker thread and those posted runnables.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.BackupHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.io.File;
import java.util.Date;

public class BackupToLocal extends Activity {

	private Context ctx;
	private TextView txt_LastBackupDate;
	private TextView txt_dbSize;
	private TextView txt_BackupLocation;
	private TextView txt_restoreLocation;
	/**
	 * Status text written by the worker thread and read by the posted UI runnable; after a restore
	 * an empty value means success.
	 */
	private String backupStatusMessage = "";
	private ProgressDialog progressDialog;
	private LinearLayout dbRestoreLayout;
	/**
	 * Path of a database to import, read from the intent; it stays null when the extra is absent.
	 * In the import case it goes to RestoreDatabase and is also resolved under the Backup folder
	 * for the picture restore.
	 */
	private String importedDbPath = "";
	private boolean isExternalDbImport = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		
		setContentView(R.layout.settings_activity_backup_to_local);
		this.ctx = this;
		txt_LastBackupDate = (TextView) findViewById(R.id.lastDbBackupTextView);
		dbRestoreLayout = (LinearLayout) findViewById(R.id.RestoreDbLayour);
		txt_BackupLocation = (TextView) findViewById(R.id.backupLocationtextView);
		txt_restoreLocation = (TextView) findViewById(R.id.restoreLocationtextView);
		txt_dbSize = (TextView) findViewById(R.id.dbSizeTextView);
		ActionBar abar = getActionBar();
		abar.setDisplayHomeAsUpEnabled(true);
		abar.setTitle(R.string.DatabaseSettings);
		
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			abar.setIcon(R.drawable.settings_48_48);
		
		Intent intent = getIntent();
		// When started with externalDbImport set, the screen goes straight to the restore
		// confirmation once the views are filled.
		isExternalDbImport = intent.getBooleanExtra("externalDbImport", false);
		importedDbPath = intent.getStringExtra("importedDbPath");
		
		InitUI();	
		
		if(isExternalDbImport)
			Restore_click(null);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_database, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up navigation reopens MainActivity and clears the activities above it; the item is still
		// passed to the superclass afterwards.
		if(item.getItemId() == android.R.id.home)
		{
			Intent upIntent = new Intent(this, MainActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Refreshes the labels from disk: the live database size, plus the location and date of the
	 * backup file. The restore section is made visible only when that file exists.
	 */
	private void InitUI() {
		
		File dbFile = this.getDatabasePath("MyMoneyTrackerDb");	
		// Integer division truncates to whole kilobytes: 2047 bytes gives 1 and 1000 bytes gives
		// 0. A missing file has length 0.
		long numberOfKb =  dbFile.length() / 1024;
		txt_dbSize.setText(String.valueOf(numberOfKb) + ctx.getString(R.string.Kb));
		
		File folder = new File(Environment.getExternalStorageDirectory() + "/Backup");
		
		// Backup and restore use the same file, named after the database, inside the Backup folder
		// on external storage.
		File file = new File(folder,"MyMoneyTrackerDb");
		
		txt_BackupLocation.setText(file.toString());
		txt_restoreLocation.setText(file.toString());
		
		if(file.exists())
		{
			// The file's modification time is shown as the last backup date.
			txt_LastBackupDate.setText(GetDateString(file.lastModified()));
			dbRestoreLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			txt_LastBackupDate.setText(R.string.never);
			dbRestoreLayout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Formats epoch milliseconds as a date only, using the device's date format for the current
	 * locale.
	 */
	private String GetDateString(long dateInMillis)
	{
		Date date = DbHelper.DateFromMiliseconds(dateInMillis);
		java.text.DateFormat formatter = DateFormat.getDateFormat(getApplicationContext());
		return formatter.format(date);
	}

	/**
	 * Runs the database backup and then BackupHelper.BackupPicturesToLocal into the Backup folder
	 * on a worker thread. Alarms are cancelled first and re-armed through NotificationHelper on
	 * both the success and the failure path.
	 */
	public void Backup_click(View sender)
	{
		StopNotifications();
		// The Handler is created on the UI thread, so runnables the worker posts to it run on the
		// main thread, where toasts, dialogs and views may be touched.
		final Handler handler = new Handler();
		
		// Themes other than Modern get the Holo dialog theme wrapped around the context; Modern
		// uses the activity context as it is.
		Context dialogCtx = ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern ? new ContextThemeWrapper(ctx,android.R.style.Theme_Holo_Dialog) : ctx;
		progressDialog = ProgressDialog.show(dialogCtx , getString(R.string.Backup), getString(R.string.Pleasewait),true);
		
		 new Thread(new Runnable() {
	          public void run() {
	        	  
	        	  try
	        	  {
	        		  File folder = new File(Environment.getExternalStorageDirectory() + "/Backup");
	        		  BackupHelper backupHelper = new BackupHelper();
	        		  
	        		  // The returned message is shown as a toast unchanged, whatever its content.
	        		  backupStatusMessage = DbHelper.getInstance(BackupToLocal.this).BackupDatabase();
	        		  backupHelper.BackupPicturesToLocal(folder, ctx);
	        		  
	        		  handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								Toast.makeText(ctx, backupStatusMessage, Toast.LENGTH_LONG).show();
								new NotificationHelper(BackupToLocal.this).SetupAlert();
								
								try
								{
									// The activity may have gone, or the dialog may have been
									// dismissed, while the worker ran. So dismissal is guarded and
									// any exception from it is ignored.
									if(progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();
									
								}catch(Exception e){}
								
								// Refreshes the shown backup date and the restore section, since
								// the backup file may now exist.
								InitUI();
								
							}
						});
	        	  }
	        	  catch(Exception e)
	        	  {
	        		  e.printStackTrace();
	        		  Log.e("Backup", e.toString()); 
	        		  
	        		  handler.post(new Runnable() {
							
							@Override
							public void run() {
								try
								{
									if(progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();
									
								}catch(Exception e){}
								new NotificationHelper(BackupToLocal.this).SetupAlert();
								// The toast shows the message of the exception caught on the
								// worker thread.
								Toast.makeText(BackupToLocal.this, e.getMessage(), Toast.LENGTH_LONG).show();
								
							}
						});
	        	  }
	     
	          }
		 }).start();
    }  

	/**
	 * Asks for confirmation before a restore overwrites data. Only the positive button starts
	 * DoRestore. In the import case either button then closes the activity, while any other which
	 * value returns without closing it.
	 */
	public void Restore_click(View sender)
	{
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	DoRestore();
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	               break;

	            default:
	               return;
	            }
	            
	            if(isExternalDbImport)
	            	BackupToLocal.this.finish();
	        }
	    };
	    
	    Context dialogCtx = ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern ? new ContextThemeWrapper(ctx,android.R.style.Theme_Holo_Dialog) : ctx;

	    AlertDialog.Builder builder = new AlertDialog.Builder(dialogCtx);
	    builder.setTitle(R.string.WARNING);
	    builder.setMessage(R.string.overwriteallexistingdata).setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show();
	}
	
	/**
	 * Restores either the standard backup or the imported file on a worker thread. It then
	 * restores pictures using the Backup folder and the database file resolved inside it. Success
	 * is judged by an empty status string from RestoreDatabase.
	 */
	private void DoRestore()
	{
		StopNotifications();
		
		final Handler handler = new Handler();
		final String dbName = "MyMoneyTrackerDb";
		
		Context dialogCtx = ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern ? new ContextThemeWrapper(ctx,android.R.style.Theme_Holo_Dialog) : ctx;
		progressDialog = ProgressDialog.show(dialogCtx , getString(R.string.Restore), getString(R.string.Pleasewait),true);
		
		
		 new Thread(new Runnable() {
	          public void run() {
	        	  
	        	  try
	        	  {
	        		  File folder = new File(Environment.getExternalStorageDirectory() + "/Backup");
	        		  
	        		  if(isExternalDbImport)
	        			  backupStatusMessage = DbHelper.getInstance(BackupToLocal.this).RestoreDatabase(importedDbPath);
	        		  else
	        			  backupStatusMessage = DbHelper.getInstance(BackupToLocal.this).RestoreDatabase();
	         	  
	        		  BackupHelper backupHelper = new BackupHelper();
	     
	        		  // The picture restore gets the database file as a child of the Backup
	        		  // folder; for imports, importedDbPath is resolved relative to that folder.
	        		  if(isExternalDbImport)
	        			  backupHelper.RestorePicturesFromLocal(folder, new File(folder,importedDbPath),ctx);
	        		  else
	        			  backupHelper.RestorePicturesFromLocal(folder, new File(folder,dbName),ctx);
	        		  
	        		  handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								try
								{
									if(progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();
									
								}catch(Exception e){}
								
								new NotificationHelper(BackupToLocal.this).SetupAlert();
								// An empty message marks success. Any returned text is shown as
								// the error toast, and nothing is reloaded.
								if(backupStatusMessage.length() == 0)
								{
									InitUI();
									// Home screen widgets are told to update because their data
									// now comes from the restored database.
									NotifyWidgetOnDatachnage();
									
									if(isExternalDbImport)
									{
										// An import ends with the export-complete message and
										// closes this screen.
										Toast.makeText(ctx, ctx.getString(R.string.exportComplete), Toast.LENGTH_LONG).show();
										BackupToLocal.this.finish();
									}
									else
									{
										Toast.makeText(ctx, ctx.getString(R.string.RestoreComplete), Toast.LENGTH_LONG).show();
		    							// A normal restore relaunches the app's launch activity
		    							// with CLEAR_TOP, so activities above it in the task are
		    							// cleared.
		    							Intent i = ctx.getPackageManager().getLaunchIntentForPackage( ctx.getPackageName() );
		    							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    							ctx.startActivity(i);
									}
								}
								else
								{
									Toast.makeText(ctx, backupStatusMessage, Toast.LENGTH_LONG).show();
								}
							}
						});
	        	  }
	        	  catch(Exception e)
	        	  {
	        		  e.printStackTrace();
	        		  Log.e("Restore", e.toString());
	        		  
	        		  handler.post(new Runnable() {

							@Override
							public void run() {
								
								try
								{
									if(progressDialog != null && progressDialog.isShowing())
										progressDialog.dismiss();
									
								}catch(Exception e){}
								
								new NotificationHelper(BackupToLocal.this).SetupAlert();
								Toast.makeText(BackupToLocal.this, e.getMessage(), Toast.LENGTH_LONG).show();
								
							}
		        		  
	        		  });
	        	  }
	     
	          }
		 }).start();
    }
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Authorization is checked on every resume, including a return from the background.
		SecurityHelper.CheckAuthorization(this);
	}
	
	/**
	 * Sends an update broadcast to each of the three widget providers, addressed by class and
	 * carrying that provider's current widget ids. Budget and account widgets also get
	 * notifyAppWidgetViewDataChanged on their list views, so their collection data is fetched
	 * again. With no widgets placed, the id arrays are empty, the broadcasts carry no ids and the
	 * loops do nothing.
	 */
	private void NotifyWidgetOnDatachnage() {

		// update account widgets
		int accountWidget[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), MoneyWidget.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, accountWidget);
		sendBroadcast(intent);
		
		// update budgets widget
		int budgetWidget[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), BudgetWidget.class));
		Intent intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
		intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, budgetWidget);
		sendBroadcast(intent2);
		for (int i : budgetWidget) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
		}

		// update list widgets if exist
		for (int i : accountWidget) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.accountListViewWidget);
		}
		
		// update monthly income/expense widgets
		int statsWidgetIds[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), IncomeExpenseWidget.class));
		Intent intent3 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, statsWidgetIds);
		sendBroadcast(intent3);
	}
	
	/**
	 * Cancels the day limit calculation, day limit display and transaction reminder alarms.
	 * AlarmManager.cancel matches alarms by Intent.filterEquals, so freshly built PendingIntents
	 * for the same receiver classes remove the alarms already scheduled.
	 */
	private void StopNotifications()
	{
		Intent limitIntent = new Intent(ctx, DayLimitCalculateAlarm.class);
		Intent showIntent = new Intent(ctx, DayLimitShowAlarm.class);
		Intent remindIntent = new Intent(ctx, RemingOnTransactionsAlarm.class);
		
		AlarmManager limitAlarmMng = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		limitAlarmMng.cancel(PendingIntent.getBroadcast(ctx, 1, limitIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		limitAlarmMng.cancel(PendingIntent.getBroadcast(ctx, 1, showIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		limitAlarmMng.cancel(PendingIntent.getBroadcast(ctx, 1, remindIntent, PendingIntent.FLAG_CANCEL_CURRENT));
	}
	
}
