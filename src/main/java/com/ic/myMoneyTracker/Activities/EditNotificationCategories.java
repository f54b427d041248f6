/*
 * Settings screen that lists budget categories for notification settings. It works directly on the
 * static list EditBudget.budgetCategories. onCreate shows either an empty-state text or the list,
 * and InitUI binds the list to the adapter. The Update menu item assigns the list back to the
 * static field and closes; the Delete item only closes.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.EditBudgetNotificationsAdapter;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class EditNotificationCategories extends Activity
{
	private NumberFormat nf;
	/**
	 * Holds the same list object as EditBudget.budgetCategories, not a copy. Changes to its
	 * elements are therefore visible there whether or not Save is chosen.
	 */
	private List<BudgetDetailsModel> originalBudgetItems;
	private EditBudgetNotificationsAdapter adapter = null;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.setings_activity_edit_notification_categories);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		originalBudgetItems = EditBudget.budgetCategories;
		// With no categories, the empty text replaces the list view; otherwise the list is shown
		// and the empty text hidden.
		if(originalBudgetItems.size() == 0)
		{
			View emptyView = findViewById(R.id.emptyTextView);
			emptyView.setVisibility(View.VISIBLE);
			View view = findViewById(R.id.ManageBudgetCategoriesListView);
			view.setVisibility(View.GONE);
		}
		else
		{
			View emptyView = findViewById(R.id.emptyTextView);
			emptyView.setVisibility(View.GONE);
			View view = findViewById(R.id.ManageBudgetCategoriesListView);
			view.setVisibility(View.VISIBLE);
		}
		InitUI();

		 	ActionBar actionBar = getActionBar();
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setTitle(R.string.Notifications);
		    EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(this);
		    if(theme == EditApperianceActivity.eThemeType.Classic) actionBar.setIcon(R.drawable.settings_48_48);
	}

    @Override
    public void onResume()
    {
		super.onResume();
        SecurityHelper.CheckAuthorization(this);
    }
	
	private void InitUI()
	{
		adapter =  new EditBudgetNotificationsAdapter(this
				,R.layout.list_item_settings_select_budget_categories
				,originalBudgetItems);
		ListView list = (ListView) findViewById(R.id.ManageBudgetCategoriesListView);
		list.setAdapter(adapter);
	}
	
	public void SaveClick()
	{
		// Points the static field back at this list. Unless another list was assigned there
		// meanwhile, this reference is already stored there.
		EditBudget.budgetCategories = originalBudgetItems;
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_budget_categories, menu);
		return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	        case R.id.menu_BudgetCategoriesSettings_Update:
	        {
	        	this.SaveClick();
	            return true;
	        }
	        case R.id.menu_BudgetCategoriesSettings_Delete:
	        {
	        	// This menu item does not delete anything. It closes the screen without calling
	        	// SaveClick.
	        	finish();
	            return true;
	        }
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            Intent intent = new Intent(this, MainActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
		}
	    return super.onOptionsItemSelected(item);
	}
}
