/*
 * Settings screen for the app language. It has no language choice of its own and instead sends the
 * user to the system locale settings. It applies the current theme, sets up the action bar with Up
 * navigation, and runs the authorization check on every resume.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

public class EditLanguage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_language);
		
	 	ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(R.string.title_activity_edit_language);
	    EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(this);
	    if(theme == EditApperianceActivity.eThemeType.Classic) actionBar.setIcon(R.drawable.settings_48_48);
	}

    @Override
    public void onResume()
    {
		super.onResume();
        SecurityHelper.CheckAuthorization(this);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_language, menu);
		return true;
	}
 
	public void ChangeLanguageClick(View view)
	{
		// Opens the platform's locale settings screen, where the device language is changed.
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		startActivity(intent);
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            Intent intent = new Intent(this, MainActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            break;
		}
	    // Every menu item is reported as handled, including ones this switch ignores.
	    return true;
	}
}
