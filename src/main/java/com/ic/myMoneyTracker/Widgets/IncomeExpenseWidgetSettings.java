/*
 * Configuration screen for an income/expense widget. It records, in a preferences file keyed by
 * widget id, which type to show; when password protection is on, it also stores a copy of the
 * app's stored password once the user re-enters it correctly. After saving, it returns RESULT_OK
 * with the widget id and broadcasts an update so IncomeExpenseWidget redraws that widget with the
 * new values. IncomeExpenseWidget calls the static save and load helpers here to read these values
 * back.
 */
package com.ic.myMoneyTracker.Widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

public class IncomeExpenseWidgetSettings extends Activity {
    private SettingsDAL sdal;
    /**
     * Stays -1 when the launching intent has no extras. In that case the preferences are stored
     * under keys ending in -1.
     */
    private int mAppWidgetId = -1;
    /**
     * WidgetSettings uses the same file name, and both write "MyPassword" keys suffixed by widget
     * id, so both widget kinds share one preferences file.
     */
    private static final String PREFS_NAME = "com.ic.myMoneyTracker.Widget";

    private boolean usePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_income_expense_widget_settings);

        sdal = new SettingsDAL(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        usePassword = Boolean.valueOf(sdal.GetSetting("PasswordProtection"));

        // Without protection, the password field is hidden and SaveClick skips the check.
        if(!usePassword){
            findViewById(R.id.PasswordLayout).setVisibility(View.GONE);
        }
    }

    public void SaveClick(View v){
        if(usePassword){
            EditText pwdText = (EditText)findViewById(R.id.WidgetSettingsEditText);
            String password = pwdText.getText().toString();
            // The "-1" default means a missing setting still yields a non-null string here.
            String appPassword = sdal.GetSetting("NewPassword", "-1");

            // A wrong entry keeps the activity open with an error dialog so the user can retry;
            // nothing is saved.
            if(!SecurityHelper.CheckPassword(appPassword, password)){
               /*Show our error*/

                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(IncomeExpenseWidgetSettings.this);
                dlgAlert.setMessage(R.string.IncorrectPassword);
                dlgAlert.setTitle(R.string.AccessDenied);
                dlgAlert.show();

            }
            else{
                // Write the app password as it is stored (hashed) to the SharedPreferences object for this widget
                savePassword(this, mAppWidgetId, appPassword);
                showWidget();
            }
        }
        else{
            showWidget();
        }
    }

    private void showWidget(){

        Spinner typeSpinner = (Spinner)findViewById(R.id.MonitorSpinner);
        // Position 0 maps to Income and any other position to Expense, so the spinner's item order
        // must match.
        if(typeSpinner.getSelectedItemPosition()==0)
        {
            saveShowDataType(this, mAppWidgetId, GeneralisedCategoryModel.eCategoryType.Income);
        }
        else{
            saveShowDataType(this, mAppWidgetId, GeneralisedCategoryModel.eCategoryType.Expense);
        }

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        // The host expects RESULT_OK carrying the widget id before it keeps a newly added widget.
        setResult(RESULT_OK, resultValue);

        // This explicit update broadcast makes IncomeExpenseWidget.onUpdate run at once for just
        // this id. commit has already written the preferences synchronously, so onUpdate reads the
        // new type and password.
        Intent updateWidget=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,this, IncomeExpenseWidget.class);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
        IncomeExpenseWidgetSettings.this.sendBroadcast(updateWidget);

        finish();
    }

    static void savePassword(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString("MyPassword" + appWidgetId, text);
        prefs.commit();
    }

    static void saveShowDataType(Context context, int appWidgetId, GeneralisedCategoryModel.eCategoryType type) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // The enum's ordinal is stored, so reordering eCategoryType would change what
        // loadShowDataType maps saved values to.
        prefs.putInt("IncomeExpenseType" + appWidgetId, type.ordinal());
        prefs.commit();
    }

    static GeneralisedCategoryModel.eCategoryType loadShowDataType(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        int pref = prefs.getInt("IncomeExpenseType" + appWidgetId, GeneralisedCategoryModel.eCategoryType.Expense.ordinal());

        // values()[pref] turns the stored ordinal back into the enum. A stored number outside the
        // enum's range would throw.
        return GeneralisedCategoryModel.eCategoryType.values()[pref];
    }

    static String loadPassword(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key yields null, which is turned into an empty string so callers always get a
        // non-null value to compare.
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
        getMenuInflater().inflate(R.menu.income_expense_widget_settings, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
