/*
 * Edits one budget's name, open and close dates and per-category amounts, then saves or deletes
 * it. onCreate loads the budget named by the BudgetID extra, or asks BudgetDAL for a new one.
 * onResume rebuilds a five-row list from it each time the screen comes to the front. The category
 * rows read the static budgetCategories list, which this class fills lazily and
 * EditBudgetCategories reads and replaces. Returning from that screen triggers onResume, so the
 * shown count and total pick up its changes, and SaveBudget copies the list into the budget before
 * writing it.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditBudget extends Activity {
	BudgetDAL dal;
	BudgetModel budget;
	private boolean IsOpenDate;
	private NumberFormat nf;
	/**
	 * Shared with EditBudgetCategories. Null means not loaded yet; otherwise it holds the
	 * categories picked for the budget being edited.
	 */
	public static List<BudgetDetailsModel> budgetCategories;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_budget);
		
		nf = NumberFormat.getInstance();
		// At most one decimal digit, so an amount of 12.34 is shown as 12.3.
		nf.setMaximumFractionDigits(1);
		
		dal = new BudgetDAL(this);
		
		// Cleared so that a list left by an earlier budget is not reused; BuildItemsList reloads
		// it the first time rows are built.
		budgetCategories = null;
		
		int Id = getIntent().getIntExtra("BudgetID", -1);
		if (Id!=-1)
		{
			budget = dal.GetBudget(Id);
			budget.Details = dal.GetBudgetDetails(budget.BudgetID);
		}
		else
		{
			budget = dal.GetNewBudget();
		}
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true); 
		ab.setTitle(R.string.EditBudget);
		ab.setIcon(R.drawable.settings_48_48);
	}
	
	private List<GenericUIListModel> BuildItemsList()
	{
		List<GenericUIListModel> itemsList = new ArrayList<GenericUIListModel>();
		
		GenericUIListModel item = new GenericUIListModel();
		item.ItemName = getString(R.string.EditBudgetName);
		item.ItemValue = budget.BudgetName;
		item.ImageResourceID = R.drawable.edit_32_32;
		item.ItemId = 1;
		itemsList.add(item);
		
		GenericUIListModel item1 = new GenericUIListModel();
		item1.ItemName = getString(R.string.OpenDate);
		item1.ItemValue = GetDateString(budget.OpendDate);
		item1.ImageResourceID = R.drawable.date;
		item1.ItemId = 2;
		itemsList.add(item1);	
		
		GenericUIListModel item2 = new GenericUIListModel();
		item2.ItemName = getString(R.string.CloseDate);
		item2.ItemValue = GetDateString(budget.CloseDate);
		item2.ImageResourceID = R.drawable.date;
		item2.ItemId = 3;
		itemsList.add(item2);
		
		GenericUIListModel item3 = new GenericUIListModel();
		item3.ItemName = getString(R.string.BudgetGroups);
		if (budgetCategories==null)
			budgetCategories = dal.GetBudgetDetails(budget.BudgetID);
		// The number of selected categories fills the placeholder in the resource pattern, so
		// three categories give that pattern with 3 substituted.
		item3.ItemValue = String.format(getString(R.string.BudgetcategoriesSelectedPattent), budgetCategories.size());
		item3.ImageResourceID = R.drawable.arrow_right_32_32;
		item3.ItemId = 4;
		itemsList.add(item3);
		
		GenericUIListModel item4 = new GenericUIListModel();
		item4.ItemName = getString(R.string.amountDef);
		if (budgetCategories==null)
			budgetCategories = dal.GetBudgetDetails(budget.BudgetID);
		item4.ItemValue = nf.format(GetInitialBalance());
		// An image id and ItemId of -1 make this a display-only total row, because the click
		// switch in InitUI has no case for -1.
		item4.ImageResourceID = -1;
		item4.ItemId = -1;
		itemsList.add(item4);	
		
		return itemsList;
	}
	
	/**
	 * Adds every entry's InitialBalance without checking its Checked flag. After
	 * EditBudgetCategories saves, the list holds only the rows that were checked there.
	 */
	private float GetInitialBalance()
	{
		float sum = 0;
		for(BudgetDetailsModel item : budgetCategories)
		{
			sum+=item.InitialBalance;
		}
		return sum;
	}
	
	private String GetDateString(Date date)
	{
		// Formats with the device's short date format for the current locale and user settings.
		DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		
		return df.format((date));
	}
	
	private void InitUI()
	{
		GenericManagementAdapter adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList()); 

		ListView lvData = (ListView)findViewById(R.id.ManageBudgetListView);
		lvData.setAdapter(adapter);
		
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lvData = (ListView)findViewById(R.id.ManageBudgetListView);
				GenericUIListModel clickedItem = (GenericUIListModel)lvData.getItemAtPosition(position);
				
				switch (clickedItem.ItemId)
				{
				case 1:
					EnterNameItemClick();
					break;
				case 2:
					// IsOpenDate records which date is being edited, because both dialogs share
					// PickDate and PickDate reads this flag when the date is set.
					IsOpenDate = true;
					SelectDateItemClick();
					break;
				case 3:
					IsOpenDate = false;
					SelectDateItemClick();
					break;
				case 4:
					EditCategoriesClick();
					break;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		InitUI();
	}
	
	private void EditCategoriesClick()
	{
		// No BudgetID extra is passed, so EditBudgetCategories works on the static
		// budgetCategories list rather than on the database.
		Intent i = new Intent(this,EditBudgetCategories.class);

		startActivity(i);
	}
	
	private void EnterNameItemClick()
	{
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent(){
			@Override
			public void OnClose(String data) {
				budget.BudgetName = data;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterBudgetName), budget.BudgetName);
	}
	
	private void SelectDateItemClick()
	{
		DatePickerDialog dialog;
		
		Calendar c = Calendar.getInstance();
		if (IsOpenDate)
		{
			// Calendar and DatePickerDialog both count months from 0, so the values pass straight
			// through without adjustment.
			c.setTime(budget.OpendDate);
			dialog = new DatePickerDialog(
                 this,
                 android.R.style.Theme_Dialog,
                 new PickDate(),
                 c.get(Calendar.YEAR),
                 c.get(Calendar.MONTH),
                 c.get(Calendar.DAY_OF_MONTH)
             );
			
			dialog.setTitle(R.string.SelectOpenDate);
		}
		else
		{
			c.setTime(budget.CloseDate);
			dialog = new DatePickerDialog(
	                 this,
	                 android.R.style.Theme_Dialog,
	                 new PickDate(),
	                 c.get(Calendar.YEAR),
	                 c.get(Calendar.MONTH),
	                 c.get(Calendar.DAY_OF_MONTH)
	             );
			
			dialog.setTitle(R.string.SelectCloseDate);
		}
		
		dialog.show();
	}
	
	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);
			if (IsOpenDate)
			{
				// The open date is pinned to 00:00:00 and the close date below to 23:59:59, so the
				// budget covers both end days in full.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				budget.OpendDate = cal.getTime();
			}
			else
			{
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				budget.CloseDate = cal.getTime();
			}
			
			InitUI();
		}
		
	};
	
	public void SaveBudget()
	{
		// Replaces the details loaded in onCreate with the shared list, so the category edits made
		// on the other screen are what get stored.
		budget.Details = budgetCategories;
		dal.UpdateBudget(budget);
		finish();
	}
	
	public void DeleteBudget()
	{
		dal.DeleteBudget(budget.BudgetID);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_budget, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        // The home case falls through to this break, reaches the second switch without a match,
        // and ends at the superclass call.
        default:
        	break;
	    }
        
        switch (item.getItemId()) {
        case R.id.menu_BudgetSettings_Update:
        	SaveBudget();
			return true;
        case R.id.menu_BudgetSettings_Delete:
        	DeleteBudget();
			return true;
        }

	    return super.onOptionsItemSelected(item);
	}
}
