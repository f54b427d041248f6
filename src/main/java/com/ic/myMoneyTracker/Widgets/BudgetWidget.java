/*
 * Draws each instance of the budget widget. For every widget id it builds the layout and wires the
 * list to BudgetService. When password protection is on, it shows the list only if the widget's
 * saved password equals the app's stored one. It then shows the active budget's name or a
 * no-budget message, and sets a click template that opens the main activity.
 */
package com.ic.myMoneyTracker.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.R;

import java.util.Date;

public class BudgetWidget  extends AppWidgetProvider{
	public BudgetWidget(){
		super();
	}
	@Override
	public void onUpdate(Context items, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 		{
		for(int i=0; i<appWidgetIds.length; i++) 		{
			RemoteViews updateViews=new RemoteViews(items.getPackageName(), R.layout.widget_budget);
			Intent serviceIntent = new Intent(items, BudgetService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
			// Intents that differ only in extras compare equal, so putting the intent with its
			// widget id into the data URI gives each widget its own list factory.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			 
   		    updateViews.setTextViewText(R.id.wrongWidgetPasswordTextView, "");
		    
     	    BudgetModel activeBudget=null;
    	    BudgetDAL dal=new BudgetDAL(items);
		    SettingsDAL sm;
		    sm = new SettingsDAL(items);		
		    // A missing setting, or any value other than "true", counts as off.
		    if(Boolean.valueOf(sm.GetSetting("PasswordProtection")))
		    {
		    	String newPassword = WidgetSettings.loadPassword(items, appWidgetIds[i]); 

				// The stored password defaults to "-1" when it is not set.
				String oldPassword=sm.GetSetting("NewPassword","-1");
				if(oldPassword.equals(newPassword))
				{
					updateViews.setRemoteAdapter(R.id.BudgetListViewWidget, serviceIntent);
		    	    updateViews.setViewVisibility(R.id.BudgetListViewWidget, LinearLayout.VISIBLE);
		    	    updateViews.setViewVisibility(R.id.wrongWidgetPasswordTextView, LinearLayout.GONE);
		    	    activeBudget=dal.GetTop1ActiveBudgetLight(new Date());
				}
				else
				{
					// On a mismatch no budget is loaded, so the block below also replaces the name
					// with the no-budget text and sets the list INVISIBLE.
					updateViews.setViewVisibility(R.id.wrongWidgetPasswordTextView, LinearLayout.VISIBLE);
	    			updateViews.setTextViewText(R.id.wrongWidgetPasswordTextView,items.getString(R.string.widgetWrongPassword));
					updateViews.setViewVisibility(R.id.BudgetListViewWidget, LinearLayout.GONE);
				}
		    }
		    else
		    {
				updateViews.setRemoteAdapter(R.id.BudgetListViewWidget, serviceIntent);
	    	    updateViews.setViewVisibility(R.id.BudgetListViewWidget, LinearLayout.VISIBLE);
	    	    updateViews.setViewVisibility(R.id.wrongWidgetPasswordTextView, LinearLayout.GONE);
	    	    activeBudget=dal.GetTop1ActiveBudgetLight(new Date());
		    }
		    
			if(activeBudget!=null)
			{
				updateViews.setTextViewText(R.id.budgetNameTextView, activeBudget.BudgetName);
				updateViews.setViewVisibility(R.id.BudgetListViewWidget, LinearLayout.VISIBLE);
			}
			else
			{
				updateViews.setTextViewText(R.id.budgetNameTextView, items.getString(R.string.widgetNoActiveBudgets));
				updateViews.setViewVisibility(R.id.BudgetListViewWidget, LinearLayout.INVISIBLE);
			}
			
	 		// Rows supply fill-in intents carrying their row number, and these are merged into
	 		// this template on click.
	 		Intent clickIfent=new Intent(items,EnterMainActivity.class);
	 		 PendingIntent clickPI = PendingIntent
	 				    .getActivity(items, 0,
	 				        clickIfent,
	 				        0);
	           updateViews.setPendingIntentTemplate(R.id.BudgetListViewWidget,
	 				                                clickPI);
			// Pushes the finished views for this widget id.
			appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}
	
	}
}
