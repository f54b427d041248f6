/*
 * Settings screen that lists every account and opens the account editor. onResume reloads the list
 * from AccountsDAL each time the screen comes back into view, so changes made in the editor show
 * up on return. A tap on a row opens EditAccounts with that account's id. The menu's add item
 * opens EditAccounts with no id. The Up button returns to MainActivity.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AccountSettingsActivity extends Activity {
	/**
	 * Kept so the anonymous click listener can build intents without needing an outer-class
	 * reference.
	 */
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_account_list);
		// Show the Up button in the action bar.
		ctx = this;
		// Assumes the theme provides an action bar; getActionBar returns null otherwise.
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.settingsAccount);
		ab.setIcon(R.drawable.settings_48_48);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_Account_Add: {
			// No AccountID extra is passed, which the editor receives as a request for a new
			// account.
			Intent intent = new Intent(ctx, EditAccounts.class);
			startActivity(intent);
			return true;
		}

		case android.R.id.home: {
			// CLEAR_TOP reuses an existing MainActivity in the back stack instead of stacking a
			// new one on top.
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh adapter is built on every resume, so balances and names reflect the database as
		// it is now.
		AccountsDAL dal = new AccountsDAL(this);
		AccountSettingsAdapter adapter = new AccountSettingsAdapter(this,
				R.layout.list_item_settings_account, dal.GetAllAccountsList());
		ListView lvData = (ListView) findViewById(R.id.accountSettingsListView1);
		lvData.setAdapter(adapter);

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				ListView lvData = (ListView) findViewById(R.id.accountSettingsListView1);
				// The adapter holds AccountModel items, so the cast gives back the full row,
				// including its Id.
				AccountModel clickedItem = (AccountModel) lvData
						.getItemAtPosition(position);

				Intent intent = new Intent(ctx, EditAccounts.class);
				intent.putExtra("AccountID", clickedItem.Id);
				startActivity(intent);
			}
		});
	}
}
