/*
 * Sets up each account-list widget. When password protection is off, or the widget's saved
 * password copy still equals the app's current password setting, the list is bound to
 * WidgetService, which fills it through MoneyViewsFactory. Otherwise the list is hidden and a
 * wrong-password message is shown. Row taps use a template intent that opens EnterMainActivity,
 * completed by each row's fill-in intent.
 */
package com.ic.myMoneyTracker.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

/**
 * Implementation of App Widget functionality.
 */
public class MoneyWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Loop through each of the created instances and update the RemoteViews
        for (int appWidgetId : appWidgetIds) {

            ThemeHelper.ApplyTheme(context);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_money);

            Intent svcIntent = new Intent(context, WidgetService.class);

            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Embedding the intent's own URI as its data makes intents for different widget ids
            // differ in more than their extras. Without this the system would treat them as equal,
            // so each widget now gets its own factory holding its own id.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The message text is cleared first and filled only in the locked branch.
            views.setTextViewText(R.id.wrongWidgetPasswordTextView, "");

            SettingsDAL sdal = new SettingsDAL(context);
            if(Boolean.valueOf(sdal.GetSetting("PasswordProtection"))){
                String savedPassword = WidgetSettings.loadPassword(context, appWidgetId);
                // The copy saved by WidgetSettings at configuration time is compared with the
                // current setting, so changing the app password afterwards locks the widget.
                if(sdal.GetSetting("NewPassword", "-1").equals(savedPassword)){
                    views.setRemoteAdapter(R.id.accountListViewWidget,svcIntent);
                    views.setViewVisibility(R.id.accountListViewWidget, View.VISIBLE);
                    views.setViewVisibility(R.id.wrongWidgetPasswordTextView, View.GONE);
                }
                else{
                    views.setViewVisibility(R.id.wrongWidgetPasswordTextView, View.VISIBLE);
                    views.setTextViewText(R.id.wrongWidgetPasswordTextView, context.getString(R.string.widgetWrongPassword));
                    views.setViewVisibility(R.id.accountListViewWidget, View.GONE);
                }
            }
            else{
                views.setRemoteAdapter(R.id.accountListViewWidget,svcIntent);
                views.setViewVisibility(R.id.accountListViewWidget, View.VISIBLE);
                views.setViewVisibility(R.id.wrongWidgetPasswordTextView, View.GONE);
            }

            // add the pending intent.
            Intent myIntent = new Intent(context, EnterMainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
            // The template is set even when the widget is locked, but a hidden list offers no rows
            // to tap.
            views.setPendingIntentTemplate(R.id.accountListViewWidget,pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
