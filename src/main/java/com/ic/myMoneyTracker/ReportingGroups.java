/*
 * One activity serves four grouped reports, chosen by an eReportingGroupType ordinal in the
 * launching intent. onCreate reads only the extras that type needs, sets the action bar titles,
 * and fills the filter fragment with label and value pairs that describe the current selection.
 * onResume loads the rows from GroupsReportingDAL and binds them with a click handler. A click
 * either starts this same activity one level deeper (money flow, then categories of one type, then
 * sub-categories of one category) or opens ReportingTransactions. The fields that onCreate fills
 * are the shared state read by the filter list, the report query and every click handler.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

// it can be either an account or a budget reporting
public class ReportingGroups extends Activity {
	
	/**
	 * Holds the report type as an eReportingGroupType ordinal; the other keys carry the ids and
	 * names of the selected budget, account and category.
	 */
	public static final String INTENT_REPORTING_TYPE = "ReportingType";
	
	public static final String INTENT_BUDGETID = "BudgetID";
	public static final String INTENT_BUDGETNAME = "BudgetName";
	public static final String INTENT_CATEGORYNAME = "CategoryName";
	public static final String INTENT_CATEGORYID = "CategoryID";
	public static final String INTENT_CATEGORYTYPE = "CategoryType";
	public static final String INTENT_AccountName= "AccountName";
	public static final String INTENT_AccountID =  "AccountID";

	// this is an important interface. Used by the activity and all lower activities to find out which reporting type they have to manage 
	public static enum eReportingGroupType { ByBudgetSubCategories, ByAccountMoneyFlow, ByAccountCategoriesInCategoryType,
		ByAccountSubCategoriesInCategory, Unknown };

	/**
	 * Each field is filled only for the report types that use it; the rest keep Java defaults (0
	 * or null).
	 */
	private int budgetId;
	private int categoryId;
	private String budgetName;
	private String CategoryName;
	private String accountName;
	private int accountId;
	
	/**
	 * Stays null for the budget and money-flow reports, which never read it.
	 */
	private GeneralisedCategoryModel.eCategoryType  categoryType;
	
	private eReportingGroupType reportingType;
	private GroupsReportingDAL dal;
	private NumberFormat nf;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reporting_activity_groups);
		
		ctx = this;
		
		Intent intent = getIntent();
		// A missing extra gives Unknown. Any ordinal outside the enum range throws
		// ArrayIndexOutOfBoundsException. For example, 1 selects ByAccountMoneyFlow.
		reportingType = eReportingGroupType.values()[intent.getIntExtra(INTENT_REPORTING_TYPE, eReportingGroupType.Unknown.ordinal())];
			
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(R.drawable.reports_icon_48_48);
		
		
		// Unknown matches no case, so no title is set and no extras are read.
		switch (reportingType){
		case ByBudgetSubCategories: 
			budgetId = intent.getIntExtra(INTENT_BUDGETID, -1);
			categoryId = intent.getIntExtra(INTENT_CATEGORYID, -1);
			budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
			CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
			ab.setTitle(R.string.title_report_budget_expense);
			ab.setSubtitle(R.string.subtitle_report_by_budget_subgroup);
		break;
		
		case ByAccountMoneyFlow: 
			accountName= intent.getStringExtra(INTENT_AccountName);
			accountId = intent.getIntExtra(INTENT_AccountID, -1);
			ab.setTitle(R.string.title_report_account_money_flow);
		break;
		
		case ByAccountCategoriesInCategoryType:
			accountId = intent.getIntExtra(INTENT_AccountID, -1);
			accountName = intent.getStringExtra(INTENT_AccountName);
			// A missing type extra falls back to Income. For the money-flow drill-down, this value
			// is the clicked row's ItemId, read as an eCategoryType ordinal.
			categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
			// There is no default branch, so any type not listed here leaves the title unchanged,
			// but the subtitle is still set.
			switch(categoryType){
			case Expense:
				ab.setTitle(R.string.title_report_account_expense);
				break;
			case Income:
				ab.setTitle(R.string.title_report_account_income);
				break;
			case Transfer:
				ab.setTitle(R.string.title_report_account_transfer);
				break;
			}
			ab.setSubtitle(R.string.subtitle_report_bygroups);
			break;
			
		case ByAccountSubCategoriesInCategory:
			accountId = intent.getIntExtra(INTENT_AccountID, -1);
			accountName = intent.getStringExtra(INTENT_AccountName);
			categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
			categoryId =  intent.getIntExtra(INTENT_CATEGORYID, -1);
			CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
			switch(categoryType){
			case Expense:
				ab.setTitle(R.string.title_report_account_expense);
				break;
			case Income:
				ab.setTitle(R.string.title_report_account_income);
				break;
			case Transfer:
				ab.setTitle(R.string.title_report_account_transfer);
				break;
			}
			ab.setSubtitle(R.string.subtitle_report_bysubroups);
			break;
		}
		
		// filter
		FilterControl filter = (FilterControl) getFragmentManager().findFragmentById(R.id.filter_fragment);
		// The filter fragment comes from the layout. For Unknown it receives null, because
		// GetFiltersList has no pairs for that type.
		filter.InitFilter(GetFiltersList());
		
    	// The DAL and number format are only used from onResume on, which runs after onCreate.
    	dal = new GroupsReportingDAL(this);
    	
    	  nf = NumberFormat.getInstance();
          nf.setMaximumFractionDigits(1);
	
	}
	
	/**
	 * Returns an empty string for any type other than the three listed.
	 */
	private String GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType type){
		String result = "";
		switch(type){
		case Expense:
			result = getString(R.string.category_expense);
            break;
		case Income:
			result = getString(R.string.category_income);
            break;
		case Transfer:
			result = getString(R.string.category_transfer);
            break;
		}
		return result;
	}
	
	/**
	 * Each case builds label and value pairs in display order, and deeper levels add one more
	 * pair. For example, the sub-category level yields three pairs: account, category type and
	 * group.
	 */
	private List <GenericUIListModel> GetFiltersList(){
		List <GenericUIListModel> list = new ArrayList<GenericUIListModel>();
		switch(reportingType){
		case ByBudgetSubCategories:
			GenericUIListModel item = new GenericUIListModel();
			item.ItemName = getString(R.string.budgetDef);
			item.ItemValue = budgetName;
			list.add(item);
			
			GenericUIListModel item1 = new GenericUIListModel();
			item1.ItemName = getString(R.string.groupDef);
			item1.ItemValue = CategoryName;
			list.add(item1);

		break;
		
		case ByAccountMoneyFlow:
			GenericUIListModel item2 = new GenericUIListModel();
			item2.ItemName = getString(R.string.accountDef);
			item2.ItemValue = accountName;
			list.add(item2);

		break;
		
		case ByAccountCategoriesInCategoryType:
			GenericUIListModel item3 = new GenericUIListModel();
			item3.ItemName = getString(R.string.accountDef);
			item3.ItemValue = accountName;
			list.add(item3);
			
			GenericUIListModel item4 = new GenericUIListModel();
			item4.ItemName = getString(R.string.categoryTypeDef);
			item4.ItemValue = GetCategoryTypeDescription(categoryType);
			list.add(item4);
		
		break;
		case ByAccountSubCategoriesInCategory:
			GenericUIListModel item5 = new GenericUIListModel();
			item5.ItemName = getString(R.string.accountDef);
			item5.ItemValue = accountName;
			list.add(item5);
			
			GenericUIListModel item6 = new GenericUIListModel();
			item6.ItemName = getString(R.string.categoryTypeDef);
			item6.ItemValue = GetCategoryTypeDescription(categoryType);
			list.add(item6);
			
			GenericUIListModel item7 = new GenericUIListModel();
			item7.ItemName = getString(R.string.groupDef);
			item7.ItemValue = CategoryName;
			list.add(item7);
		break;
		
		default:
			list = null; 
		}
		return list;
		
	}
	
	/**
	 * Returns null for Unknown, and that null is passed straight to the adapter.
	 */
	private List <GenericUIListModel> GetReportingList(eReportingGroupType type){
		
		List <GenericUIListModel> list = null;
		
		switch(type){
		case ByBudgetSubCategories:
			list = dal.GetBudgetSubCategoriesReport(budgetId, categoryId);
			break;
		case ByAccountMoneyFlow:
			list = dal.GetAccountMoneyFlowReport(accountId);
			break;
		case ByAccountCategoriesInCategoryType:
			list = dal.GetAccountByCategoriesInTypeReport(accountId, categoryType);
			break;
		case ByAccountSubCategoriesInCategory:
			list = dal.GetAccountBySubCategoriesInCategoryReport(accountId, categoryId,categoryType);
			break;
		default:
			;
	}
		
		return list;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		
		List <GenericUIListModel> mylist = GetReportingList(reportingType);
		
    	GeneralReportingAdapter adapter = new GeneralReportingAdapter(this, R.layout.list_item_reporting, mylist);
    	ListView listView = (ListView) findViewById(R.id.groupsReportListView);
    	listView.setAdapter(adapter);

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		        
				ListView lvData = (ListView) findViewById(R.id.groupsReportListView);
				GenericUIListModel clickedItem = (GenericUIListModel)lvData.getItemAtPosition(position);
				
				// The handler reads reportingType when the click happens, and sends it to the
				// drill-down method for the current level.
				switch(reportingType){
				case ByBudgetSubCategories:
					byBudgetSubCategoriesItemClick(clickedItem);
					break;
				case ByAccountMoneyFlow:
					byAccountMoneyFlowITemClick(clickedItem);
					break;
				case ByAccountCategoriesInCategoryType:
					ByAccountCategoriesInCategoryTypeItemClick(clickedItem);
					break;
				case ByAccountSubCategoriesInCategory:
					ByAccountSubCategoriesInCategoryItemClick(clickedItem);
					break;
					
				}
				
				
			}
		});
    	
	}

	/**
	 * Last grouped level: the parent category comes from this activity's own fields, and the
	 * clicked row is passed on as the sub-category.
	 */
	private void ByAccountSubCategoriesInCategoryItemClick(GenericUIListModel clickedItem){
		Intent intent1 = new Intent(ctx, ReportingTransactions.class); 
		intent1.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
        intent1.putExtra("AccountID", accountId);
        intent1.putExtra("AccountName", accountName);
        intent1.putExtra("CategoryName", CategoryName);
        intent1.putExtra("CategoryID", categoryId);
        intent1.putExtra("SubCategoryID", clickedItem.ItemId);
        intent1.putExtra("SubCategoryName", clickedItem.ItemName);
        startActivity(intent1);
	}

	private void ByAccountCategoriesInCategoryTypeItemClick(GenericUIListModel clickedItem){
		CategoryDAL catDal = new CategoryDAL(ctx);
       	// A category with sub-categories opens this activity again at the sub-category level;
       	// otherwise its transactions open directly.
       	if (catDal.HasSubCategories(clickedItem.ItemId)){
       		// next layer
       		Intent intent1 = new Intent(ctx, ReportingGroups.class); 
    		intent1.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, eReportingGroupType.ByAccountSubCategoriesInCategory.ordinal());
            intent1.putExtra(ReportingGroups.INTENT_AccountID, accountId);
            intent1.putExtra(ReportingGroups.INTENT_AccountName, accountName);
            intent1.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, categoryType.ordinal());
            intent1.putExtra(ReportingGroups.INTENT_CATEGORYNAME, clickedItem.ItemName);
            intent1.putExtra(ReportingGroups.INTENT_CATEGORYID, clickedItem.ItemId);
            startActivity(intent1);	
       	}else{ // transactions
       		Intent intent1 = new Intent(ctx, ReportingTransactions.class); 
    		intent1.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
            intent1.putExtra("AccountID", accountId);
            intent1.putExtra("AccountName", accountName);
            intent1.putExtra("CategoryName", clickedItem.ItemName);
            intent1.putExtra("CategoryID", clickedItem.ItemId);
            // -2 with the NotDefined name stands for no sub-category.
            // byBudgetSubCategoriesItemClick uses the same -2 marker on budget rows.
            intent1.putExtra("SubCategoryID", -2);
            intent1.putExtra("SubCategoryName", getString(R.string.NotDefined));
            startActivity(intent1);
       	}
	}

	private void byAccountMoneyFlowITemClick(GenericUIListModel clickedItem){

		Intent intent1 = new Intent(ctx, ReportingGroups.class); 
		intent1.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, eReportingGroupType.ByAccountCategoriesInCategoryType.ordinal());
        intent1.putExtra(ReportingGroups.INTENT_AccountID, accountId);
        intent1.putExtra(ReportingGroups.INTENT_AccountName, accountName);
        // The row id is sent as the category type ordinal, and the new instance turns it back into
        // an eCategoryType in onCreate.
        intent1.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, clickedItem.ItemId);
        startActivity(intent1);
	}
	
	private void byBudgetSubCategoriesItemClick(GenericUIListModel clickedItem){
		// A -2 row lists the transactions of the whole category by its id. Any other row lists one
		// sub-category's transactions by that row's id and name.
		if(clickedItem.ItemId == -2){ // we dont have any more subcategories show transactions
			Intent intent1 = new Intent(ctx, ReportingTransactions.class); 
			intent1.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByBudgetCategories.ordinal());
	        intent1.putExtra("BudgetID", budgetId);
	        intent1.putExtra("BudgetName", budgetName);
	        intent1.putExtra("CategoryName", CategoryName);
	        intent1.putExtra("CategoryID", categoryId);
	        startActivity(intent1);
		}else {
			Intent intent1 = new Intent(ctx, ReportingTransactions.class); 
			intent1.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByBudgetSubCategories.ordinal());
	        intent1.putExtra("BudgetID", budgetId);
	        intent1.putExtra("BudgetName", budgetName);
	        intent1.putExtra("CategoryName", CategoryName);
	        intent1.putExtra("SubCategoryID", clickedItem.ItemId);
	        intent1.putExtra("SubCategoryName", clickedItem.ItemName);
	        startActivity(intent1);
	        
		}
        
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_budget_sub_categories, menu);
		return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) { 
				
   		 // Home starts MainActivity with CLEAR_TOP, which finishes every activity above it in the
   		 // task when it is already there, so the whole drill-down chain closes instead of going
   		 // back one level.
   		 switch (item.getItemId()) {
   	     case android.R.id.home:
   	    	// start the view owner activity
      	    Intent intent = new Intent(this, MainActivity.class); 
      	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    	startActivity(intent);
   	       break;
   	     default:
	    	    
   	     }
   		 // The superclass result is returned even after Home has been handled here.
   		 return super.onOptionsItemSelected(item);
	 }
	

}
