/*
 * Shows the saved SMS templates in a list and lets the user open one for editing or add a new one
 * once RECEIVE_SMS and READ_SMS are granted. onResume checks authorization and then rebuilds the
 * list from SmsTemplateDal, so changes made in EditSmsTemplate appear on return. On the first
 * visit onCreate shows a help dialog, and a "HelpSMSDisplayed" setting in SettingsDAL records that
 * it was shown. Permission requests are chained: each granted result calls the check again, which
 * either asks for the next missing permission or opens the editor.
 */
package com.ic.myMoneyTracker.Activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Adapters.SmsListAdapter;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.SmsTemplateDal;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.R;

public class SmsSettingsActivity extends Activity {

	private ListView lvData;
	SmsListAdapter adapter;
	Context ctx;
	private SettingsDAL sDal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		
		setContentView(R.layout.activity_sms_settings);
		// Kept so the anonymous click listener and the help dialog can build intents and views
		// from the activity.
		ctx=this;
		sDal = new SettingsDAL(this);
		
		//setup list
		lvData = (ListView) this.findViewById(R.id.smsSettingsListView1);
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.SMS_Templates);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
        	actionBar.setIcon(R.drawable.settings_48_48);
        
        ShowHelp();
	}

	private void ShowHelp() {

		// The flag is stored as a string with "false" as the default, so a first visit shows help;
		// Boolean.valueOf returns false for anything except "true" (any case), so an unreadable
		// value also shows it.
		String helpShown = sDal.GetSetting("HelpSMSDisplayed", String.valueOf(false));
		boolean hShown = Boolean.valueOf(helpShown);
		if (!hShown)
		{
			Context dialogContext = ctx;			
        	
			// Only the Modern theme uses the activity's own context; other themes wrap it in the
			// platform dialog style.
			if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
			    // No custom theme, we use the built in one ....
					dialogContext = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
			}
			
			AlertDialog.Builder builder;
			if (dialogContext !=null)
				builder = new AlertDialog.Builder(dialogContext);
			else
				builder = new AlertDialog.Builder(ctx);
			
			builder.setTitle(R.string.HowToUse);
			TextView textView = new TextView (dialogContext);
			textView.setTextSize(12f);
			textView.setText(Html.fromHtml(getString(R.string.HowToUseSms)));
			builder.setView(textView);
			builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {				
										dialog.dismiss();
									}
								});
			
			builder.create().show();
			// The flag is saved as soon as the dialog is shown, so help appears once even if the
			// user leaves without pressing OK.
			sDal.UpdateSetting("HelpSMSDisplayed", String.valueOf(true));
		}
	}
	
	//menu handling
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()){
			case R.id.menu_SmsSettings_Add:
				CheckSmsPermissionsAndRunActivity();
				return true;
			// Up navigation returns to MainActivity, and CLEAR_TOP closes the activities above it
			// in the task; the call then falls through to super.
			case android.R.id.home:
		    	Intent intent = new Intent(this, MainActivity.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    	break;
		}
	return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sms_settings, menu);
		return true;
	}
	
	/**
	 * Checks one permission per call: it requests the first missing one and returns, and
	 * onRequestPermissionsResult calls back here. If neither is granted, it requests 5364
	 * (RECEIVE_SMS); after that grant it requests 5365 (READ_SMS); after the second grant it
	 * starts the editor.
	 */
	private void CheckSmsPermissionsAndRunActivity()
	{		
		// check for permissions
        if (!LocationHelper.HasPermissions(this, Manifest.permission.RECEIVE_SMS)) {
        	LocationHelper.RequestPermission(this, Manifest.permission.RECEIVE_SMS, 5364);
        	return;
        }
        if (!LocationHelper.HasPermissions(this, Manifest.permission.READ_SMS)) {
        	LocationHelper.RequestPermission(this, Manifest.permission.READ_SMS, 5365);
        	return;
        }     
        StartSmsTemplatesActivity();
	}
	
	private void StartSmsTemplatesActivity()
	{
		Intent intent = new Intent(ctx, EditSmsTemplate.class);
		startActivity(intent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		//if permission was granted, check the next one or open the editor
		switch (requestCode)
		{
			// An empty result array (request cancelled) or a denial ends the chain without opening
			// the editor.
			case 5364:
	        	if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
	        		CheckSmsPermissionsAndRunActivity();
	        	}
	        	else{
	        		return;
	        	}
	        	break;
			case 5365:
	        	if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
	        		CheckSmsPermissionsAndRunActivity();
	        	else
	        		return;
	        	break;		
		}
	}
	
	/**
	 * Called from every onResume, so a new adapter is built from a fresh query each time the
	 * screen returns.
	 */
	private void BuildList()
	{
		SmsTemplateDal dal = new SmsTemplateDal(this);

		adapter = new SmsListAdapter(this, R.layout.list_item_reports_list, dal.GetItems());
		// ListView shows this view by itself whenever the adapter has no items.
		lvData.setEmptyView(this.findViewById(R.id.EmptyTextView));
		lvData.setAdapter(adapter);	
		
		//setup on click
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				ListView lv = (ListView) findViewById(R.id.smsSettingsListView1);
				SmsTemplateModel transd = (SmsTemplateModel) lv.getItemAtPosition(position); 
				Intent intent = new Intent(ctx, EditSmsTemplate.class);
				// The template's GUID identifies which one to edit; the add path in
				// StartSmsTemplatesActivity starts the same editor without this extra.
				intent.putExtra("TemplateId", transd._GuidId);
				startActivity(intent);					
			}
		});
		
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		// Authorization is checked before the template data is loaded into the list.
		SecurityHelper.CheckAuthorization(this);
		BuildList();
	}
	
}
