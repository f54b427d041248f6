/*
 * Updates currency exchange rates at most once per calendar day while AUTOUPDATE_EXCHANGERATE is
 * on, then posts a notification listing the rates against the default currency and refreshes the
 * home screen widgets. onHandleIntent builds the helpers, NeedAutoSync applies the setting,
 * network and day checks, and DoAutoSync does the update. Any exception in DoAutoSync is logged
 * and swallowed. If it happens before the time is stored, the next start tries again.
 */
package com.ic.myMoneyTracker.Services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ExchangeRateHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExchangeRateSyncService extends IntentService{
	
	private SettingsDAL dal;	
	private NotificationHelper notifyHelper;
	private ExchangeRateHelper sync;	
	private Context ctx;
	
	
	public ExchangeRateSyncService() {
		super("ExchangeRateSyncService");	
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		notifyHelper = new NotificationHelper(this);		
		dal=new SettingsDAL(this);
		sync= new ExchangeRateHelper();
		// ctx holds this service as the Context passed to the helper and to CurrencyDAL.
		ctx=this;
		
		if(NeedAutoSync()){
			DoAutoSync();
		}
	}

	private boolean NeedAutoSync(){
		
		if(!Boolean.valueOf(dal.GetSetting("AUTOUPDATE_EXCHANGERATE", String.valueOf(false)))){
			return false;
		}
		
		if(!sync.isNetworkAvailable(ctx)){
			return false;
		}
		
		
		String lastSyncTime=dal.GetSetting("LAST_AUTOUPDATE_EXCHANGERATE_TIME");
		// With no stored time the update runs at once, unlike DbSyncService, which stores the
		// current time first and waits a day.
		if(lastSyncTime==null) return true;
		
		Calendar lastUpdateCalendar=Calendar.getInstance();;		
		lastUpdateCalendar.setTimeInMillis(Long.valueOf(lastSyncTime));
		
		Calendar curDate=Calendar.getInstance();
		curDate.setTime(new Date());
		
		// Same calendar-day rule as DbSyncService: the 5th and the next month's 5th are different
		// days.
		if(curDate.get(Calendar.YEAR)!=lastUpdateCalendar.get(Calendar.YEAR) || curDate.get(Calendar.DAY_OF_YEAR)!=lastUpdateCalendar.get(Calendar.DAY_OF_YEAR)){
			Log.i("info", "Need Auto sync exchange rate");
			return true;
		}	
		
		return false;
	}
	
	private void DoAutoSync(){   
        
        try{       	
        	// Returning here skips the time update, so the next start checks again.
        	if(!sync.hasActiveInternetConnection(ctx)){
        		return;
        	}
        	
        	sync.UpdateExchangeRates(ctx); 
        	
        	// The time is stored only after UpdateExchangeRates returns without throwing.
        	dal.UpdateSetting("LAST_AUTOUPDATE_EXCHANGERATE_TIME", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
        	
        	// The time is already stored at this point, so an exception while building the
        	// notification or refreshing widgets does not cause a retry the same day.
        	notifyHelper.SendNotification(5808, 
					getString(R.string.CurrenciesExchangeRateUpdated), 
					GetRatesNotificationString(),
					R.drawable.www_icon_exchangrates);
        	
			NotifyWidgetOnDatachnage();
							
		}catch (Exception ex) {
			Log.e("error",ex.toString());
		}					
	}	
	
	/**
	 * Builds one line for each currency, for example "1 A = 1.2346 B \n" for a rate of 1.23456789
	 * from currency A to default currency B. The formatter uses the default locale's separators
	 * and keeps at most 4 fraction digits.
	 */
	private String GetRatesNotificationString(){
		
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(4);
		
		CurrencyDAL db= new CurrencyDAL(ctx);
		List<CurrencyModel> currencies= db.GetAllCurrencies();
		CurrencyModel defaultCurrency=db.GetDefaultCurrency();
		
		String result="";
		// With no default currency the result is an empty string, so the notification has empty
		// text.
		if(defaultCurrency!=null){
			for (CurrencyModel cur : currencies) {
				// Currencies with an empty code and the default currency itself are left out of
				// the list.
				if(cur.CurrencyCode.length()>0 && cur.ID!=defaultCurrency.ID){
					result+="1 "+cur.Name+" = "+ formatter.format(db.GetExchangeRate(cur.ID, defaultCurrency.ID)) +" "+defaultCurrency.Name+" \n";
				}
			}
		}
		return result;
	}
	
	
	

	@Override
    public void onDestroy() {    
		super.onDestroy();
    }
	
	// update widgets
	private void NotifyWidgetOnDatachnage(){
		
		 ComponentName thisWidget;
		    int appWidgetIds[];
		    Intent dataUpdateIntent;
		    
		    
		    thisWidget= new ComponentName(getApplication(), MoneyWidget.class);	
			appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(thisWidget);

			dataUpdateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);			
			dataUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		    sendBroadcast(dataUpdateIntent);
		   
		    thisWidget= new ComponentName(getApplication(), BudgetWidget.class);	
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
			appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(thisWidget);

			dataUpdateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);			
			dataUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		    sendBroadcast(dataUpdateIntent);  
	
	}

}
