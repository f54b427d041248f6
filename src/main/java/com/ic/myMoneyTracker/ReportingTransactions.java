/*
 * Shows a transaction report limited to one budget with a category or subcategory, or one account
 * with a category and subcategory, chosen by a reporting-type ordinal in the launching Intent.
 * onCreate reads the ids and names that type needs into fields, sets the action bar subtitle and
 * hands label/value rows to the FilterControl fragment. onResume restores the saved row-limit
 * choice on the filter spinner. Each spinner change calls RebuildTransactionsList, which queries
 * TransactionDAL through GetTransactionsList and binds a new TransactionsAdapter. The field
 * currPosition, shared by onResume and the spinner listener, keeps an unchanged selection from
 * rebuilding the list twice.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ReportingTransactions extends Activity {

	public static final String INTENT_BUDGETID = "BudgetID";
	public static final String INTENT_ACCOUNTID = "AccountID";
	
	public static final String INTENT_SUBCATEGORYID = "SubCategoryID";
	public static final String INTENT_SUBCATEGORYNAME = "SubCategoryName";

	public static final String INTENT_CATEGORYID = "CategoryID";
	public static final String INTENT_CATEGORYNAME = "CategoryName";
	
	public static final String INTENT_BUDGETNAME = "BudgetName";
	public static final String INTENT_ACCOUNTNAME = "AccountName";
	
	public static final String INTENT_REPORTING_TYPE = "ReportingType";
	
	/**
	 * Decides which intent extras onCreate reads, which filter labels GetFiltersList builds and
	 * which TransactionDAL query GetTransactionsList runs.
	 */
	private eReportingTransactionsType reportingType;
	
	private Context ctx;
	private int budgetID;
	private int accountID;
	private String subCategoryName;
	private int subCategoryID;
	private int CategoryID;
	private String CategoryName;
	private String budgetName;	
	private String accountName;
	/**
	 * Stays -1 until onResume records the first spinner position; the listener compares against it
	 * so that a selection event for the position already shown is ignored.
	 */
	private int currPosition=-1; //used for detection of the filter spinner

	public enum eReportingTransactionsType {

		ByBudgetSubCategories,
		ByBudgetCategories,
		ByAccountSubCategory,
		Unknown
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporting_activity_transactions);

		ctx = this;

		Intent intent = getIntent();

		// The extra holds an enum ordinal used as an index into values(). If the extra is absent
		// it falls back to Unknown (ordinal 3), and an integer outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		reportingType = eReportingTransactionsType.values()[intent.getIntExtra(INTENT_REPORTING_TYPE, eReportingTransactionsType.Unknown.ordinal())];

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.transactionsReport);
		ab.setIcon(R.drawable.reports_icon_48_48);
		
		//prepare data and layout
		//according to the category type
		switch(reportingType){

		case ByBudgetSubCategories:

			// Missing ids default to -1, while fields a branch does not read keep Java's default
			// of 0 or null.
			budgetID = intent.getIntExtra(INTENT_BUDGETID, -1);
			subCategoryID =  intent.getIntExtra(INTENT_SUBCATEGORYID, -1);
			subCategoryName = intent.getStringExtra(INTENT_SUBCATEGORYNAME);
			CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
			budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
			
			ab.setSubtitle(R.string.bybudgetsubgroup);

			break;

		case ByBudgetCategories:

			budgetID = intent.getIntExtra(INTENT_BUDGETID, -1);
			CategoryID =  intent.getIntExtra(INTENT_CATEGORYID, -1);
			CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
			budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
			
			ab.setSubtitle(R.string.bybudgetgroup);

			break;

		case ByAccountSubCategory:

			accountID = intent.getIntExtra(INTENT_ACCOUNTID, -1);
			accountName = intent.getStringExtra(INTENT_ACCOUNTNAME);
			subCategoryID = intent.getIntExtra(INTENT_SUBCATEGORYID, -1);
			subCategoryName = intent.getStringExtra(INTENT_SUBCATEGORYNAME);
			CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
			CategoryID =  intent.getIntExtra(INTENT_CATEGORYID, -1);

			ab.setSubtitle(R.string.byaccountsubgroup);

			break;
			
		// Unknown reads no extras, so every id stays 0 and every name stays null; GetFiltersList
		// and GetTransactionsList then both return null.
		default:
			break;

		}
		
		// The fragment is looked up in the layout inflated above, so setContentView has to run
		// first; it receives labels built from the fields filled in the switch.
		FilterControl filter = (FilterControl) getFragmentManager()
			    .findFragmentById(R.id.filterTransactions_fragment);

			filter.InitFilter(GetFiltersList());

	}

	/**
	 * Builds the filter rows from the fields set in onCreate, so it must run after that switch. It
	 * gives three rows (budget, group, subgroup) for ByBudgetSubCategories, two (budget, group)
	 * for ByBudgetCategories and three (account, group, subgroup) for ByAccountSubCategory.
	 */
	private List<GenericUIListModel> GetFiltersList() {
		List<GenericUIListModel> genericListItemsList = new ArrayList<GenericUIListModel>();

		switch (reportingType){
		
		case ByBudgetSubCategories:
		{
			GenericUIListModel group = new GenericUIListModel();
			group.ItemName = getString(R.string.budgetDef);
			group.ItemValue = budgetName;
			genericListItemsList.add(group);
			
			GenericUIListModel group1 = new GenericUIListModel();
			group1.ItemName = getString(R.string.groupDef);
			group1.ItemValue = CategoryName;
			genericListItemsList.add(group1);

			GenericUIListModel group2 = new GenericUIListModel();
			group2.ItemName = getString(R.string.subgroupDef);
			group2.ItemValue = subCategoryName;
			genericListItemsList.add(group2);
		}
		
			break;
		case ByBudgetCategories:
		{
			GenericUIListModel group = new GenericUIListModel();
			group.ItemName = getString(R.string.budgetDef);
			group.ItemValue = budgetName;
			genericListItemsList.add(group);
			
			GenericUIListModel group1 = new GenericUIListModel();
			group1.ItemName = getString(R.string.groupDef);
			group1.ItemValue = CategoryName;
			genericListItemsList.add(group1);
		}
			break;
		case ByAccountSubCategory:
			
			{
			GenericUIListModel account = new GenericUIListModel();
			account.ItemName = getString(R.string.accountDef);
			account.ItemValue = accountName;
			genericListItemsList.add(account);
			
			GenericUIListModel group = new GenericUIListModel();
			group.ItemName = getString(R.string.groupDef);
			group.ItemValue = CategoryName;
			genericListItemsList.add(group);

			GenericUIListModel group1 = new GenericUIListModel();
			group1.ItemName = getString(R.string.subgroupDef);
			group1.ItemValue = subCategoryName;
			genericListItemsList.add(group1);
		}
			
			
			break;
		default:

			genericListItemsList=null;
			break;

		}
		return genericListItemsList;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reporting_transactions, menu);
		return true;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Each SettingsDAL call opens and closes the database itself, so the listener below can
		// create its own instance from ctx.
		final SettingsDAL settingDAL=new SettingsDAL(this);

		//set the default of the filter
		String filterSetting = settingDAL.GetSetting(SettingsDAL.TRANSACTION_REPORTING_FILETER_SETTING);
		Spinner filterSpinner = (Spinner)findViewById(R.id.transactionReportingFilterSpinner);
		// The stored value is a spinner position written as text, such as "1". Integer.valueOf
		// throws if the setting row is missing (null) or holds non-numeric text.
		filterSpinner.setSelection(Integer.valueOf(filterSetting));


		//detect list item changes from the select spinner
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				final SettingsDAL settingDAL=new SettingsDAL(ctx);

				// setSelection and the spinner's layout both fire onItemSelected. When the
				// position equals the one onResume already built, the rebuild and the settings
				// write are skipped.
				if(currPosition!=position){
					try{
						RebuildTransactionsList(GetTopFilteredItems(position));
						// The position is saved and remembered only after the query succeeds, so a
						// failed choice is never persisted.
						settingDAL.UpdateSetting(SettingsDAL.TRANSACTION_REPORTING_FILETER_SETTING, String.valueOf(position));
						currPosition = position;
					}
					catch(Exception e){
						//the query caused an exception
						AlertDialog.Builder b = new AlertDialog.Builder(ctx);
						b.setMessage("List too long. Reset back to default filter");
						b.setTitle("Error");
						b.show();
						// On failure the stored filter and the spinner fall back to position 0 (20
						// rows). Because currPosition still holds the old value, setSelection(0)
						// fires this listener again for position 0, unless 0 was already current.
						settingDAL.UpdateSetting(SettingsDAL.TRANSACTION_REPORTING_FILETER_SETTING, "0");
						Spinner filterSpinner = (Spinner)findViewById(R.id.transactionReportingFilterSpinner);
						filterSpinner.setSelection(0);
					}
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// Passes -1 directly, the same count GetTopFilteredItems yields for positions past
				// 2.
				RebuildTransactionsList(-1);
			}
		});

		// Records the restored position before building, so the listener's first event for that
		// position is ignored. For example, a saved "2" gives currPosition 2 and a 100-row query.
		try{
			currPosition = filterSpinner.getSelectedItemPosition();
			RebuildTransactionsList(GetTopFilteredItems(currPosition));
		}
		catch(Exception e){
			//the query caused an exception
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setMessage("List too long. Reset back to default filter");
			b.setTitle("Error");
			b.show();
			// Resets the saved setting to "0" and retries once at position 0, which asks for 20
			// rows.
			settingDAL.UpdateSetting(SettingsDAL.TRANSACTION_REPORTING_FILETER_SETTING, "0");
			filterSpinner.setSelection(0);
			currPosition = filterSpinner.getSelectedItemPosition();
			RebuildTransactionsList(GetTopFilteredItems(currPosition));

		}
	}

	/**
	 * Maps a spinner position to a row limit: 0 gives 20, 1 gives 50, 2 gives 100, and any other
	 * position gives -1.
	 */
	private int GetTopFilteredItems(int position){

		int topXCount = -1;

		switch(position){
		case 0:
			topXCount=20;
			break;
		case 1:
			topXCount = 50;
			break;
		case 2:
			topXCount=100;
			break;
		default:
			topXCount=-1;
			break;
		}

		return topXCount;
	}


	/**
	 * Picks the TransactionDAL query matching reportingType and passes it the row limit plus the
	 * ids read in onCreate. ByAccountSubCategory sends both subCategoryID and CategoryID, and the
	 * result is null for Unknown.
	 */
	private List<TransactionModel> GetTransactionsList(int topTransactionsCount, eReportingTransactionsType reportingType){

		TransactionDAL dal = new TransactionDAL(this);
		List<TransactionModel> TransactionsList=null;

		switch(reportingType){

		case ByBudgetSubCategories:

			TransactionsList = dal.GetAllTransactionsByBudgetSubcategories(topTransactionsCount, budgetID, subCategoryID);

			break;

		case ByBudgetCategories:

			TransactionsList = dal.GetAllTransactionsByBudgetCategories(topTransactionsCount, budgetID,CategoryID);

			break;

		case ByAccountSubCategory:

			TransactionsList = dal.GetAllTransactionsByAccountCategoryOrSubcategory(topTransactionsCount, accountID, subCategoryID, CategoryID);

			break;

		default:
			break;

		}

		return TransactionsList;
	}


	/**
	 * Replaces the list's adapter and click listener on every call, so each filter change rebinds
	 * the whole list. The adapter receives whatever GetTransactionsList returns, including null
	 * for Unknown.
	 */
	private  void RebuildTransactionsList(int topTransactionsCount){

		List<TransactionModel> mylist = GetTransactionsList(topTransactionsCount, reportingType);

		TransactionsAdapter adapter = new TransactionsAdapter(this,R.layout.list_item_fragments_transaction, mylist);

		ListView yourListView = (ListView) findViewById(R.id.transactionsReportingListView);

		yourListView.setAdapter(adapter);

		yourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final ListView yourListView = (ListView) findViewById(R.id.transactionsReportingListView);

				// The clicked row's model supplies the TransactionID extra that
				// TransactionManagementActivity is started with.
				TransactionModel clickedItem = (TransactionModel)yourListView.getItemAtPosition(position);

				Intent intent = new Intent(ctx, TransactionManagementActivity.class);
				intent.putExtra("TransactionID", clickedItem.TransactionID);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent homeIntent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
			// activities above it, this one included.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;
		}
		// The home case also ends here, returning the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}
}
