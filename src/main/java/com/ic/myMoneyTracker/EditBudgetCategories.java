/*
 * Shows every category with a checkbox and an amount, so the user can choose which categories
 * belong to a budget and how much each gets. Without a BudgetID extra it starts from
 * EditBudget.budgetCategories and writes the checked rows back there on save. With the extra it
 * reads and writes the budget's details through BudgetDAL. getConcatenatedBudgetsList merges the
 * starting selection into the full category list once. Row taps open an amount dialog, checkbox
 * changes come back from the adapter, and both update the running total of checked amounts.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditBudgetCategories extends Activity {

	private EditBudgetCategoriesAdapter adapter = null;
	private List<BudgetDetailsModel> items = null;
	private int selectedItemPosition;
	private NumberFormat nf;
	private int budgetId = -1;
	private List<BudgetDetailsModel> originalBudgetItems;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_budget_categories);

		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		int Id = getIntent().getIntExtra("BudgetID", -1);
		// Needs EditBudget to have already filled its static list, which happens when EditBudget
		// first builds its rows.
		if (Id==-1)
			originalBudgetItems = EditBudget.budgetCategories;
		else
		{
			BudgetDAL bDal = new BudgetDAL(this);
			originalBudgetItems = bDal.GetBudgetDetails(Id);
			budgetId = Id;
		}

		InitUI();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true); 
		ab.setTitle(R.string.SelectBudgetGroups);
		ab.setIcon(R.drawable.settings_48_48);
	}

	private void InitUI()
	{
		// Built only once, so checks and amounts survive the adapter being recreated after each
		// amount edit.
		if (items==null)
			items = getConcatenatedBudgetsList(originalBudgetItems);
		
		adapter = new EditBudgetCategoriesAdapter(this, 
				R.layout.list_item_settings_select_budget_categories, items);	

		ListView lvData = (ListView)findViewById(R.id.ManageBudgetCategoriesListView);	
		lvData.setAdapter(adapter);
		// Every call creates a new adapter, so the observer has to be registered again on that
		// adapter.
		adapter.setItemCheckeChangeObserver(new EditBudgetCategoriesAdapter.ItemCheckeChangeEvent(){
			@Override
			public void OnCheckeChange() {
				UpdateTotal();
			}        	
		});

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedItemPosition = position;
				SetAmountItemClick();
			}});
		UpdateTotal();
	}

	private void UpdateTotal()
	{
		TextView totalText = (TextView)findViewById(R.id.textTotalBalance);

		// Only checked rows count: amounts 10 (checked), 5 (unchecked) and 2.5 (checked) show the
		// TotalDef text followed by 12.5.
		float sum = 0;
		for(BudgetDetailsModel item : items)
		{
			if (item.Checked)
				sum += item.InitialBalance;
		}
		totalText.setText(getString(R.string.TotalDef)+" "+nf.format(sum));
	}

	private void SetAmountItemClick()
	{
		EnterAmmountDialog dialog = new EnterAmmountDialog();

		ListView lvData = (ListView)findViewById(R.id.ManageBudgetCategoriesListView);	
		BudgetDetailsModel selectedItem = (BudgetDetailsModel)lvData.getItemAtPosition(selectedItemPosition);
		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent(){
			@Override
			public void OnClose(float data) {
				items.get(selectedItemPosition).InitialBalance = data;
				// Entering an amount also selects the category.
				items.get(selectedItemPosition).Checked = true;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SetAmmount), selectedItem.InitialBalance);
	}

	private List<BudgetDetailsModel> getConcatenatedBudgetsList(List<BudgetDetailsModel> SelectedItems)
	{
		CategoryDAL dal = new CategoryDAL(this);

		List<GeneralisedCategoryModel> allCategories = dal.GetAllCategories(true);
		List<BudgetDetailsModel> BudgetCategories = new ArrayList<BudgetDetailsModel>();
		for(GeneralisedCategoryModel item : allCategories)
		{
			BudgetDetailsModel budgetItem = new BudgetDetailsModel();
			budgetItem.CategoryName = item.CategoryName;
			budgetItem.CategoryId = item.CategoryID;

			// Matches by CategoryId. A selected id with no matching category is dropped from the
			// result, and categories with no match stay unchecked with default values.
			for(BudgetDetailsModel SelectedItem : SelectedItems)
			{
				if (SelectedItem.CategoryId == budgetItem.CategoryId)
				{
					budgetItem.Checked = true;
					budgetItem.InitialBalance = SelectedItem.InitialBalance;
				}
			}

			BudgetCategories.add(budgetItem);
		}

		return BudgetCategories;
	}


	public void SaveClick()
	{
		List<BudgetDetailsModel> newItems = new ArrayList<BudgetDetailsModel>();
		for(BudgetDetailsModel item : items)
		{
			if (item.Checked)
				newItems.add(item);
		}

		// -1 means the screen was opened from EditBudget, whose own SaveBudget later stores this
		// list.
		if (budgetId==-1)		
			EditBudget.budgetCategories = newItems;
		else
		{
			BudgetDAL dal = new BudgetDAL(this);
			BudgetModel budget = dal.GetBudget(budgetId);
			budget.Details = newItems;
			dal.UpdateBudget(budget);
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_budget_categories, menu);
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
		default:
			break;
		}

		switch (item.getItemId()) {
		case R.id.menu_BudgetCategoriesSettings_Update:
			SaveClick();
			return true;
		case R.id.menu_BudgetCategoriesSettings_Delete:
			// The Delete item closes the screen without saving, so all changes made here are
			// discarded.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
