/*
 * Runs an automatic database sync at most once per calendar day, or on every start when
 * RUN_SYNC_ON_EACH_START is set, on the IntentService worker thread. onHandleIntent builds the
 * helpers and NeedAutoSync decides from preferences, network and the last sync time. DoAutoSync
 * then runs the sync and publishes progress through the SYNC_PERCANTAGE_COMPLETE and
 * SYNC_IN_PROGRESS preferences for other readers. Alarms are cancelled before the sync, and the
 * notification helper's SetupAlert runs afterwards on both the success and the exception path.
 * onDestroy stops the sync helper.
 */
package com.ic.myMoneyTracker.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SyncHelper;
import com.ic.myMoneyTracker.Models.SyncModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.util.Calendar;
import java.util.Date;

public class DbSyncService extends IntentService  {

	private SyncHelper sync;	
	private SettingsDAL dal;	
	private NotificationHelper notifyHelper;	

	
	public DbSyncService() {
		super("DbSyncService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		 
		// The helpers are rebuilt for each intent, because NeedAutoSync and DoAutoSync both read
		// these fields.
		notifyHelper = new NotificationHelper(this);
		dal=new SettingsDAL(this);	
		sync= new SyncHelper();
		sync.Init(this);
		if(NeedAutoSync()){			
			DoAutoSync();			
		}	
	}
	
	@Override
	public void onDestroy() {
		// sync is still null if the service is destroyed before any intent was handled.
		if(sync!=null){
			sync.Stop();
		}
		super.onDestroy();
	}


	private boolean NeedAutoSync(){
		
		
		// A missing setting defaults to "false", so auto sync stays off until it is enabled under
		// this exact key.
		if(!Boolean.valueOf(dal.getSharedPreferencesSetting("drobboxSyncEnabled", String.valueOf(false)))){
			return false;
		}
		
		// DoAutoSync sets this false at its start and true again when it ends, so it stays false
		// only when a run was cut off (the process died) before it ended.
		if(!Boolean.valueOf(dal.getSharedPreferencesSetting("LastAutoSyncCompleted", String.valueOf(true)))){			
			return false;
		}
		
		if(!sync.isNetworkAvailable()){
			return false;
		}
		
		Calendar lastSyncCalendar=Calendar.getInstance();;
		String lastSyncTime=dal.getSharedPreferencesSetting("LastAutoSyncTime");
		// On the first run no time is stored, so now is saved. The day check below then sees the
		// same day, and the first sync waits until the next day unless RUN_SYNC_ON_EACH_START is
		// true.
		if(lastSyncTime==null){
			lastSyncTime=String.valueOf(DbHelper.DateToMiliseconds(new Date()));
			dal.setSharedPreferencesSeting("LastAutoSyncTime",lastSyncTime);
		}		
		lastSyncCalendar.setTimeInMillis(Long.valueOf(lastSyncTime));
		
		Calendar curDate=Calendar.getInstance();
		curDate.setTime(new Date());
		
		// The calendar day (year and day of year) is compared. Last sync on the 5th and now the 6th
		// syncs, and so does the 5th of one month and the 5th of the next.
		if(curDate.get(Calendar.YEAR)!=lastSyncCalendar.get(Calendar.YEAR) || curDate.get(Calendar.DAY_OF_YEAR)!=lastSyncCalendar.get(Calendar.DAY_OF_YEAR)){
			Log.i("sync", "Need Auto sync");
			return true;
		}
		
		// Boolean.valueOf is true only for "true" in any letter case, so any other stored text
		// counts as off.
		if(Boolean.valueOf(dal.getSharedPreferencesSetting("RUN_SYNC_ON_EACH_START", "false"))){
			Log.i("sync", "Need Auto sync");
			return true;
		}
		
		return false;
	}
	
	private void DoAutoSync(){		
		
		// The progress moves through 10, 25 and 100; the exception path leaves whatever value was
		// reached.
		dal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE", String.valueOf(10));
		dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(true));
		// Day limit and reminder alarms are cancelled before the data changes underneath them, and
		// set up again when the sync ends.
		StopNotifications();
		dal.setSharedPreferencesSeting("LastAutoSyncCompleted", String.valueOf(false));
		
		SyncModel.eSyncStatus status;	
		try {			
				// NeedSynhronisation runs the sync. NoInternet leaves LastAutoSyncTime alone, so a
				// later start the same day tries again. Any other status marks the day as done.
				status = sync.GetSyncStatus().Status;	
				dal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE", String.valueOf(25));
				
				switch(status){												
				
					case NeedSynhronisation:						
						 // LastAutoSyncTime advances only when DoSync returns true, so a failed
						 // sync is retried on the next start.
						 boolean success = sync.DoSync();
						 if(success){	
				
							notifyHelper.SendNotification(2307, 
									getString(R.string.SynchronizationComplete), 
									"", 
									R.drawable.xxaiconupload);
							dal.setSharedPreferencesSeting("LastAutoSyncTime",String.valueOf(DbHelper.DateToMiliseconds(new Date())));
						}																		
						break;
					
					case NoInternet:
						
						break;
					default:
						dal.setSharedPreferencesSeting("LastAutoSyncTime",String.valueOf(DbHelper.DateToMiliseconds(new Date())));
						break;
					}
					// CleanUP runs here and in the catch block, so the helper is cleaned up on
					// both paths.
					sync.CleanUP();
					
					dal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE", String.valueOf(100));	
					
					// Widgets are refreshed only when no exception was thrown.
					NotifyWidgetOnDatachnage();
					
					dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(false));				
					dal.setSharedPreferencesSeting("LastAutoSyncCompleted", String.valueOf(true));

			
			} catch (Exception e) {	
				
				// The percentage keeps its value; a later start tries the sync again.
				sync.CleanUP();
				Log.e("error",e.toString());
				dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(false));			
				dal.setSharedPreferencesSeting("LastAutoSyncCompleted", String.valueOf(true));
				
			}
			notifyHelper.SetupAlert();
						
	}	

	
	// widget notification
	private void NotifyWidgetOnDatachnage(){
		ComponentName thisWidget;
		int appWidgetIds[];
		Intent dataUpdateIntent;
	
		// MoneyWidget and BudgetWidget each get an ACTION_APPWIDGET_UPDATE broadcast with their
		// ids and then a collection-data change for their list view. IncomeExpenseWidget gets only
		// the broadcast.
		thisWidget= new ComponentName(getApplication(), MoneyWidget.class);	
		appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(thisWidget);

		dataUpdateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);			
		dataUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	    sendBroadcast(dataUpdateIntent);

	    thisWidget= new ComponentName(getApplication(), BudgetWidget.class);	
		// A separate array is used so that appWidgetIds still holds the MoneyWidget ids for the
		// loop that follows.
		int widgetIds[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(thisWidget);

		Intent budgetdataUpdateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);			
		budgetdataUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
	    sendBroadcast(budgetdataUpdateIntent);
		
	    for (int appWidgetId:widgetIds) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.BudgetListViewWidget);
		}
		
	    for (int appWidgetId:appWidgetIds) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.accountListViewWidget);	
		}
	    
	 // IncomeExpense Widget     
	    thisWidget= new ComponentName(getApplication(), IncomeExpenseWidget.class);	
		// appWidgetIds is reused only after the MoneyWidget loop above has finished with it.
		appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(thisWidget);

		dataUpdateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);			
		dataUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	    sendBroadcast(dataUpdateIntent); 	    
	  
}
	    
	private void StopNotifications() {

		// AlarmManager.cancel matches alarms by an equal intent and by request code 1. These
		// intents and that code must therefore match the ones used wherever the alarms are set.
		Intent intent1 = new Intent(this, DayLimitCalculateAlarm.class);
		Intent intent2 = new Intent(this, DayLimitShowAlarm.class);
		Intent intent3 = new Intent(this, RemingOnTransactionsAlarm.class);
		
		AlarmManager am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(this, 1, intent1, PendingIntent.FLAG_CANCEL_CURRENT));
		am.cancel(PendingIntent.getBroadcast(this, 1, intent2, PendingIntent.FLAG_CANCEL_CURRENT));
		am.cancel(PendingIntent.getBroadcast(this, 1, intent3, PendingIntent.FLAG_CANCEL_CURRENT));

	}	

}
