package com.ic.myMoneyTracker.Widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

/**
 * Configuration screen for the account list widget. It uses the same preferences file and password
 * keys as IncomeExpenseWidgetSettings.
 */
public class WidgetSettings extends Activity {
    private SettingsDAL sdal;
    private int mAppWidgetId = -1;
    private static final String PREFS_NAME = "com.ic.myMoneyTracker.Widget";
    private boolean usePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_widget_settings);

        sdal = new SettingsDAL(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        usePassword = Boolean.valueOf(sdal.GetSetting("PasswordProtection"));

        // With no protection there is nothing to ask, so the widget is confirmed and the screen
        // closes straight away.
        if(!usePassword){
            showWidget();
        }
    }

    public void SaveClick(View v){
        EditText pwdText = (EditText)findViewById(R.id.WidgetSettingsEditText);
        String password = pwdText.getText().toString();

        // The app password falls back to "-1" when no password is stored.
        String appPassword = sdal.GetSetting("NewPassword", "-1");
        if(!SecurityHelper.CheckPassword(appPassword, password)){
               /*Show our error*/

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(WidgetSettings.this);
            dlgAlert.setMessage(R.string.IncorrectPassword);
            dlgAlert.setTitle(R.string.AccessDenied);
            dlgAlert.show();

        }
        else{
            // Write the app password as it is stored (hashed) to the SharedPreferences object for this widget
            savePassword(this, mAppWidgetId, appPassword);
            // Saved before the update broadcast so that MoneyWidget's password check sees it.
            showWidget();
        }
    }

    private void showWidget(){

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        // The widget host expects RESULT_OK with the same widget id, or the new widget is not
        // added.
        setResult(RESULT_OK, resultValue);

        // The host does not call onUpdate after a configuration activity, so this broadcast
        // triggers it.
        Intent updateWidget=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,this, MoneyWidget.class);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
        WidgetSettings.this.sendBroadcast(updateWidget);

        finish();
    }

    // Write the password to the SharedPreferences object for this widget
    static void savePassword(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString("MyPassword" + appWidgetId, text);
        // commit() writes synchronously, before the update broadcast is sent.
        prefs.commit();
    }

    // Read the password from the SharedPreferences object for this widget.
    // If there is no password saved, return an empty string
    static String loadPassword(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString("MyPassword" + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_settings, menu);
        return true;
    }
}
