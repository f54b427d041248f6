/*
 * Activity that shows one budget's details inside a fragment declared in its layout. The budget id
 * comes from the BudgetID intent extra, and the fragment is refreshed with that id on every
 * resume. Because of this, edits made on the EditBudgetCategories screen, opened from the menu,
 * appear on return.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class BudgeDetails extends FragmentActivity {

	private NewBudgetDetailsFragment fragment;
	private Context ctx;
	private int budgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budgets_activity_budget_details);
		ctx = this;

		// The value is -1 when the launching intent carries no BudgetID. This -1 is handed on
		// unchanged to the fragment and to the edit screen.
		budgetId = getIntent().getIntExtra("BudgetID", -1);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// The fragment comes from the layout inflated above, so it has to be looked up after
		// setContentView has run.
		fragment = (NewBudgetDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.budgetDetails_fragment);

		ab.setTitle(R.string.budgetBalance);
		ab.setIcon(R.drawable.budget_item_icon);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the content on each resume rather than once, so the view picks up changes made
		// on other screens.
		fragment.UpdateContent(budgetId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.budge_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_BudgetDetails_Modify: {
			Intent intent = new Intent(this, EditBudgetCategories.class);
			intent.putExtra("BudgetID", budgetId);
			startActivity(intent);
			return true;
		}

		case android.R.id.home: {
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
