/*
 * A settings screen that sends the user to the system locale settings to change the language. It
 * keeps no language state of its own. Up navigation returns to MainActivity, and
 * onOptionsItemSelected reports every menu item as handled.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class EditLanguage extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_language);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.title_activity_edit_language);
		ab.setIcon(R.drawable.settings_48_48);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_language, menu);
		return true;
	}

	public void ChangeLanguageClick(View v)
	{
		// show setting language dialog
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:

				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

		}

		// Returns true for every item, including unmatched ones, so no item falls through to the
		// superclass.
		return true;
	}
}
