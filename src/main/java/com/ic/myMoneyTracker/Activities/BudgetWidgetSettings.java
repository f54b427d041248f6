/*
 * Configuration screen for a BudgetWidget instance, which reads the widget ID from the launching
 * intent. If the PasswordProtection setting is not "true" it finishes configuration straight away.
 * Otherwise it waits for SaveClick, which compares the typed text with the stored app password
 * and, only on a match, saves that stored value under this widget's ID. showWidget then returns
 * RESULT_OK with the widget ID, broadcasts an update for that widget and finishes.
 */
package com.ic.myMoneyTracker.Activities;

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
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

public class BudgetWidgetSettings extends Activity {

	private static final String PREFS_NAME = "com.ic.myMoneyTracker.Widget";
	private int mAppWidgetId;
	private SettingsDAL dal;
	private boolean usePassword;

	public BudgetWidgetSettings() {
		super();
		// Stays -1 if the launching intent has no extras.
		mAppWidgetId = -1;
		usePassword = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_settings);
		dal = new SettingsDAL(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Apply pass key
		usePassword = Boolean.valueOf(dal.GetSetting("PasswordProtection"));

		// Do not apply password if not set previously
		if (usePassword == false) {
			// Display widget
			showWidget();
		}
	}

	public void SaveClick(View view) {
		EditText pwd = (EditText) findViewById(R.id.WidgetSettingsEditText);
		String txtPwd = pwd.getText().toString();
		// Falls back to "-1" when no app password has been stored.
		String appPwd = dal.GetSetting("NewPassword","-1");

		if (!SecurityHelper.CheckPassword(appPwd, txtPwd)) {
			// Incorrect Password
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.IncorrectPassword);
			builder.setTitle(R.string.AccessDenied);
			builder.show();
		} else {
			// Store the app password as it is stored (hashed)
			savePassword(this, mAppWidgetId, appPwd);
			// Display Budget Widget
			showWidget();
		}
	}

	private void showWidget() {
		Intent resultValue = new Intent();
		// The host needs the widget ID in an OK result to keep the widget; without this result the
		// placement is cancelled.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);

		// Trigger View Update
		Intent refresh_intent = new Intent(
				AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
				BudgetWidget.class);
		refresh_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { mAppWidgetId });
		sendBroadcast(refresh_intent);

		finish();
	}

	/**
	 * Each widget gets its own key, e.g. ID 12 is stored as "MyPassword12"; commit writes
	 * synchronously before returning.
	 */
	static void savePassword(Context context, int appWidgetId, String titlePrefix) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString("MyPassword" + appWidgetId, titlePrefix);
		prefs.commit();
	}

	static String loadPassword(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String titleValue = prefs.getString("MyPassword" + appWidgetId, null);
		// A widget with no saved entry yields an empty string rather than null.
		if (titleValue != null) {
			return titleValue;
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
