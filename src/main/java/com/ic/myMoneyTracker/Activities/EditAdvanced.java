/*
 * Shows a screen of checkboxes for advanced options. Each box is first set from a stored string
 * and then writes "true" or "false" back on every toggle. Two stores are used: the SettingsDAL
 * settings (GetSetting/UpdateSetting) and shared preferences
 * (getSharedPreferencesSetting/setSharedPreferencesSeting). The fixed time zone box also sets the
 * static DbHelper.CurrentTimeZone, so code reading that field sees the change at once.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EditAdvanced extends Activity {

	/**
	 * Created in onCreate before any listener is attached, because every listener below writes
	 * through it.
	 */
	private SettingsDAL sDAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_advanced);
		
		sDAL = new SettingsDAL(EditAdvanced.this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_activity_edit_advanced);
		if (ThemeHelper.GetTheme(this) ==  EditApperianceActivity.eThemeType.Classic) {
			actionBar.setIcon(R.drawable.settings_48_48);
		}
		
		CheckBox enablePlannedTransaction  = (CheckBox)findViewById(R.id.checkBoxEnablePlannedTransactions);
		// Boolean.valueOf ignores case and returns true only for "true", so the default "True"
		// means enabled when unset, and any other stored text reads as false.
		enablePlannedTransaction.setChecked(Boolean.valueOf(sDAL.GetSetting("ENABLE_PLANNED_TRANSACTIONS", "True")));
		// The listener is attached only after setChecked, so setting the stored value does not
		// fire a write back.
		enablePlannedTransaction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	sDAL.UpdateSetting("ENABLE_PLANNED_TRANSACTIONS", String.valueOf(isChecked));
		    	// The reminder setting follows the same box, so this screen cannot set it apart
		    	// from the planned transactions setting.
		    	sDAL.UpdateSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", String.valueOf(isChecked));
		    }
		});
		
		CheckBox enableVibration  = (CheckBox)findViewById(R.id.checkBoxEnableVibration);
		// Vibration and the quick transaction button are kept in shared preferences, not in the
		// SettingsDAL settings store.
		enableVibration.setChecked(Boolean.valueOf(sDAL.getSharedPreferencesSetting("ENABLE_VIBRATION", "True")));
		enableVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	sDAL.setSharedPreferencesSeting("ENABLE_VIBRATION", String.valueOf(isChecked));
		    }
		});
		
		CheckBox enableQuickTransaction  = (CheckBox)findViewById(R.id.checkBoxEnableQuickTransaction);
		enableQuickTransaction.setChecked(Boolean.valueOf(sDAL.getSharedPreferencesSetting("SHOW_QUICK_TRANSACTION_BUTTON", "True")));
		enableQuickTransaction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	sDAL.setSharedPreferencesSeting("SHOW_QUICK_TRANSACTION_BUTTON", String.valueOf(isChecked));
		    }
		});
		
		CheckBox useFixedTimeZone  = (CheckBox)findViewById(R.id.checkBoxUseFixedTimeZone);
		useFixedTimeZone.setChecked(Boolean.valueOf(sDAL.GetSetting("USE_FIXED_TIMEZONE", "False")));
		
		// The zone string formatted from the current instant is shown only in the label here and
		// is not stored.
		SimpleDateFormat dfm = new SimpleDateFormat("ZZZZ", Locale.getDefault()); 
		String timeZone = dfm.format(System.currentTimeMillis()); 
		
		useFixedTimeZone.setText(getString(R.string.Use_Fixed_TimeZone) + " " + timeZone);
		useFixedTimeZone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// The flag is written first, then TIMEZONE and DbHelper.CurrentTimeZone are set
		    	// together: the formatted zone when checked, and an empty string and null when
		    	// cleared.
		    	sDAL.UpdateSetting("USE_FIXED_TIMEZONE", String.valueOf(isChecked));
		    	if (isChecked) {
		    		
		    		// The zone is formatted again at toggle time instead of reusing the label's
		    		// value, so the stored zone is the one current when the box is checked.
		    		SimpleDateFormat dfm = new SimpleDateFormat("ZZZZ", Locale.getDefault()); 
		    		String timeZone = dfm.format(System.currentTimeMillis()); 
		    		sDAL.UpdateSetting("TIMEZONE", timeZone);
		    		DbHelper.CurrentTimeZone = timeZone;
		    	}
		    	else {
		    		DbHelper.CurrentTimeZone = null;
		    		sDAL.UpdateSetting("TIMEZONE", "");
		    	}
		    }
		});
		
		CheckBox showPenny  = (CheckBox)findViewById(R.id.checkBoxShowPenny);
		showPenny.setChecked(Boolean.valueOf(sDAL.GetSetting("SHOW_PENNY", "True")));
		showPenny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	sDAL.UpdateSetting("SHOW_PENNY", String.valueOf(isChecked));
		    }
		});
		
		CheckBox alternativeCurrency  = (CheckBox)findViewById(R.id.checkBoxAlternativeCurrency);
		// The default here is lowercase "false"; since Boolean.valueOf ignores case, it parses the
		// same as "False".
		alternativeCurrency.setChecked(Boolean.valueOf(sDAL.GetSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT", "false")));
		alternativeCurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	sDAL.UpdateSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT", String.valueOf(isChecked));
		    }
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_advanced, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the base class.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
