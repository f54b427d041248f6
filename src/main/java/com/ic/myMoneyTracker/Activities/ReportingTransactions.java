/*
 * Shows a list of transactions narrowed to one report kind, chosen by an ordinal intent extra:
 * budget category or subcategory, account, account subcategory, location, debt, saving goal or
 * project. onCreate copies the kind's extras into fields and adjusts the stored filter position.
 * onResume restores the spinner from that preference and loads either a top-N list or a saved date
 * range. Spinner position 4 chains two date pickers (start, then end) through SelectDateItemClick
 * and PickDate, which store the range and rebuild the list. startDate, endDate, isStartDate and
 * currPosition are shared by all these paths, and InitFilter mirrors them into the FilterControl
 * panel.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ic.myMoneyTracker.Adapters.TransactionsAdapter;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.ProjectsDAL;
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Fragments.FilterControl;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionManagementActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportingTransactions extends FragmentActivity {
	/**
	 * Keeps the activity so anonymous listeners and the inner PickDate class can build toasts,
	 * dialogs and intents.
	 */
	private Context ctx;		
	/**
	 * Positions 0 to 2 pick a row count through GetTopFilteredItems; position 4 means a custom
	 * date range.
	 */
	Spinner filterSpinner;
	private SettingsDAL settingDAL;
	/**
	 * Last spinner position acted on; the selection listener ignores a callback whose position
	 * equals it.
	 */
	private int currPosition = -1;
	/**
	 * Null when no range is active. SelectDateItemClick nulls the one being picked while its
	 * dialog is open, so the dismiss listeners can tell a cancel from a pick.
	 */
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Decides which extras onCreate reads, which rows GetFiltersList builds and which DAL query
	 * runs.
	 */
	private eReportingTransactionsType reportingType;
	private DebtDAL ddal;
	private DebtModel debt;
	private SavingGoalDAL goalDal;
	private SavingGoalModel saving;
	/**
	 * Ids and names below come from the intent and feed both the filter panel and the queries;
	 * ints default to -1 when an extra is absent.
	 */
	private String projectID;
	private int budgetID;
	private int subCategoryID;	
	private int accountID;
	private String accountName;
	private String subCategoryName;
	private String CategoryName;
	private int CategoryID;
	private String budgetName;
	private String locationDescr;
	/**
	 * True while the start date is still to be chosen; PickDate sets it false once the start is
	 * picked, so the next dialog asks for the end.
	 */
	private boolean isStartDate;
	
	/**
	 * Extra keys for callers building the intent; which ones are read depends on the value under
	 * INTENT_REPORTING_TYPE.
	 */
	public static final String INTENT_SAVING_ID = "SavingID";
	public static final String INTENT_DEBTID = "DebtID";
	public static final String INTENT_PROJECT_ID = "ProjectID";
	public static final String INTENT_REPORTING_TYPE = "ReportingType";
	public static final String INTENT_START_DATE = "StartDate";
	public static final String INTENT_END_DATE = "EndDate";
	public static final String INTENT_BUDGETNAME = "BudgetName";
	public static final String INTENT_BUDGETID = "BudgetID";
	public static final String INTENT_SUBCATEGORYNAME = "SubCategoryName";
	public static final String INTENT_SUBCATEGORYID = "SubCategoryID";
	public static final String INTENT_CATEGORYID = "CategoryID";
	public static final String INTENT_CATEGORYNAME = "CategoryName";
	public static final String INTENT_ACCOUNTID = "AccountID";
	public static final String INTENT_ACCOUNTNAME = "AccountName";
	public static final String INTENT_LOCATION_NAME = "LocationName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is inflated with it.
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.reporting_activity_transactions);
		ctx = this;
		settingDAL = new SettingsDAL(this);
		ddal = new DebtDAL(this);
		goalDal = new SavingGoalDAL(this);
		filterSpinner = (Spinner)findViewById(R.id.transactionReportingFilterSpinner);
		FilterControl control = (FilterControl) getSupportFragmentManager().findFragmentById(R.id.filterTransactions_fragment);
		LinearLayout layout =(LinearLayout) findViewById(R.id.FilterLayout);
		// Tapping the panel reopens the start date picker only while the range filter (position 4)
		// is selected, so the user can change the range.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if (filterSpinner.getSelectedItemPosition() == 4) {
		    		isStartDate = true;
					SelectDateItemClick();
		    	}
			}
		});
		
		// Same behaviour when the click comes from the fragment's own filter item event.
		control.setOnFilterItemClickEventObserver(new FilterControl.ClickFilterEvent() {
			
			@Override
			public void OnClickFilter() {
			   	if (filterSpinner.getSelectedItemPosition() == 4) {
			   		isStartDate = true;
					SelectDateItemClick();
		    	}
			}
		});
		
		// The stored filter position is kept as a string and parsed here; cases below compare it
		// with 4 to decide whether a saved range must be dropped.
		int transCountReportingFilterStatic = Integer.valueOf(settingDAL.getSharedPreferencesSetting("TransactionReportingFilter"));
		
		Intent intent = getIntent();
		// The intent carries the enum ordinal; with no extra, Unknown's ordinal is used, which
		// hits the default case and leaves every field unset. For example an extra of 5 gives
		// ByAccount.
		reportingType = eReportingTransactionsType.values()[intent.getIntExtra(INTENT_REPORTING_TYPE, eReportingTransactionsType.Unknown.ordinal())];
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.transactionsReport);
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
			actionBar.setIcon(R.drawable.reports_icon_48_48);
		}
		
		// Budget, debt, saving and project kinds reset a stored position 4 to 0, so onResume
		// starts them on a count filter. Account, account subcategory and location kinds given a
		// start date extra instead force position 4 and store that range, so onResume loads it.
		switch(reportingType)
		{
			case ByBudgetSubCategories:
				budgetID = intent.getIntExtra(INTENT_BUDGETID, -1);
				subCategoryID = intent.getIntExtra(INTENT_SUBCATEGORYID, -1);
				subCategoryName = intent.getStringExtra(INTENT_SUBCATEGORYNAME);
				CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
				budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
				if(transCountReportingFilterStatic == 4) {
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
				}
				
				actionBar.setSubtitle(R.string.bybudgetsubgroup);
				break;
				
			case ByBudgetCategories:
				budgetID = intent.getIntExtra(INTENT_BUDGETID, -1);
				CategoryID = intent.getIntExtra(INTENT_CATEGORYID, -1);
				CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
				budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
				if(transCountReportingFilterStatic == 4) {
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
				}
				
				actionBar.setSubtitle(R.string.bybudgetgroup);
				break;
				
			case ByAccountSubCategory:
				accountID = intent.getIntExtra(INTENT_ACCOUNTID, -1);
				accountName = intent.getStringExtra(INTENT_ACCOUNTNAME);
				// -1 means no single account was given, so the panel shows the all-accounts label
				// instead of a name.
				if(accountID == -1) {
					accountName = getString(R.string.AllAccounts);
				}
				
				subCategoryID = intent.getIntExtra(INTENT_SUBCATEGORYID, -1);
				subCategoryName = intent.getStringExtra(INTENT_SUBCATEGORYNAME);
				CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
				CategoryID = intent.getIntExtra(INTENT_CATEGORYID, -1);
				
				// -1 marks an absent start date; a range passed in replaces whatever range was
				// stored before.
				if(intent.getLongExtra(INTENT_START_DATE, -1) != -1) {
					startDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_START_DATE, -1));
					endDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_END_DATE, -1));
					// Writing 4 plus both times in milliseconds is what onResume reads to restore
					// this range.
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(4));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterStartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterEndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
				}
				else
				{
					if(transCountReportingFilterStatic == 4) {
						settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
					}
				}
				
				actionBar.setSubtitle(R.string.byaccountsubgroup);
				break;
			case ByTransactionLocation:
				accountID = intent.getIntExtra(INTENT_ACCOUNTID, -1);
				accountName = intent.getStringExtra(INTENT_ACCOUNTNAME);
				locationDescr = intent.getStringExtra(INTENT_LOCATION_NAME);
				
				if(accountID == -1) {
					accountName = getString(R.string.AllAccounts);
				}
				
				if(intent.getLongExtra(INTENT_START_DATE, -1) != -1) {
					startDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_START_DATE, -1));
					endDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_END_DATE, -1));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(4));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterStartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterEndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
				}
				else
				{
					if(transCountReportingFilterStatic == 4) {
						settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
					}
				}
				
				actionBar.setSubtitle(R.string.byLocation);
				break;
			case ByAccount:
				accountID = intent.getIntExtra(INTENT_ACCOUNTID, -1);
				accountName = intent.getStringExtra(INTENT_ACCOUNTNAME);
				if(intent.getLongExtra(INTENT_START_DATE, -1) != -1) {
					startDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_START_DATE, -1));
					endDate = DbHelper.DateFromMiliseconds(intent.getLongExtra(INTENT_END_DATE, -1));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(4));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterStartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)));
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilterEndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
				}
				else
				{
					if(transCountReportingFilterStatic == 4) {
						settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
					}
				}
				
				actionBar.setSubtitle(R.string.transactionsByAccount);
				break;
			case ByDebt:
				// The loaded debt supplies the subtitle here and debt._id for the queries later.
				int debtID = intent.getIntExtra(INTENT_DEBTID, -1);
				debt = ddal.GetItem(debtID);
				actionBar.setSubtitle(debt.Whom);
				if(transCountReportingFilterStatic == 4) {
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
				}
				break;
			case BySaving:
				String savingGoalID = intent.getStringExtra(INTENT_SAVING_ID);
				saving = goalDal.GetItem(savingGoalID);
				actionBar.setSubtitle(saving.GoalName);
				if(transCountReportingFilterStatic == 4) {
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
				}
				break;
			case ByProject:
				projectID = intent.getStringExtra(INTENT_PROJECT_ID);
				// The project is loaded only for its name; the id string is what the queries use.
				actionBar.setSubtitle(new ProjectsDAL(this).GetItem(projectID).ProjectName);
				if(transCountReportingFilterStatic == 4) {
					settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));
				}
				break;
			default:
				break;
		}
		
	}	

	/**
	 * Only defers to the base class.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
		
	/**
	 * Builds the filter panel. For date-capable types with both dates set, a "From ... To ..."
	 * line is appended, and the panel is editable only then. If the list is still null, as for
	 * debt, saving and project without a range, the panel is hidden.
	 */
	private void InitFilter(Date startDate, Date endDate) {
		FilterControl control = (FilterControl) getSupportFragmentManager().findFragmentById(R.id.filterTransactions_fragment);
		List<GenericUIListModel> items = GetFiltersList();
		
		// Each kind that accepts a date range gets a From/To row when both dates are set;
		// IsEditable is set true only in that case.
		if(reportingType == eReportingTransactionsType.ByAccountSubCategory || 
		   reportingType == eReportingTransactionsType.ByTransactionLocation  ||
		   reportingType == eReportingTransactionsType.ByAccount  ||
		   reportingType == eReportingTransactionsType.ByDebt ||
		   reportingType == eReportingTransactionsType.BySaving ||
		   reportingType == eReportingTransactionsType.ByProject) {
			if(startDate!=null && endDate !=null) {
				// Debt, saving and project reports get a null list from GetFiltersList, so a list is
				// created to hold the date line.
				if(items == null) {
					items = new ArrayList<GenericUIListModel>();
				}
				
				GenericUIListModel filterDate = new GenericUIListModel();
				filterDate.ItemName = getString(R.string.From) + " " + GetDateString(startDate) + " " + getString(R.string.To) + " " + GetDateString(endDate);
				items.add(filterDate);
				control.IsEditable = true;
				control.InitFilter(items);
			} 
			else {
				control.IsEditable = false;
			}
		}
		
		// Budget, account and location kinds always have a list here, so their panel is always
		// shown; debt, saving and project show it only once a range row was added.
		if(items != null) {
			findViewById(R.id.FilterLayout).setVisibility(View.VISIBLE);
			control.InitFilter(items);
		}
		else {
			findViewById(R.id.FilterLayout).setVisibility(View.GONE);
		}
	}
		
	/**
	 * Uses the device's short date format from the user's locale settings.
	 */
	private String GetDateString(Date dateString) {
		java.text.DateFormat shortDateFormat = DateFormat.getDateFormat(getApplicationContext());
		return shortDateFormat.format(dateString);
	}

	/**
	 * Returns the label and value rows for the report kind, or null for ByDebt, BySaving,
	 * ByProject and Unknown.
	 */
	private List<GenericUIListModel> GetFiltersList() {		
		// Each row pairs a label from string resources with a value copied from the fields
		// onCreate filled.
		List<GenericUIListModel> filterInfo = new ArrayList<GenericUIListModel>();
		GenericUIListModel entry;
		switch(reportingType) {
		case ByBudgetCategories:
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.budgetDef);
			entry.ItemValue = budgetName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.groupDef);
			entry.ItemValue = CategoryName;
			filterInfo.add(entry);
			return filterInfo;
			
		case ByBudgetSubCategories:
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.budgetDef);
			entry.ItemValue = budgetName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.groupDef);
			entry.ItemValue = CategoryName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.subgroupDef);
			entry.ItemValue = subCategoryName;
			filterInfo.add(entry);
			return filterInfo;
			
		case ByTransactionLocation:
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.accountDef);
			entry.ItemValue = accountName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.Location);
			entry.ItemValue = locationDescr;
			filterInfo.add(entry);
			return filterInfo;
			
		case ByAccount:
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.accountDef);
			entry.ItemValue = accountName;
			filterInfo.add(entry);
			return filterInfo;
			
		case ByAccountSubCategory:
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.accountDef);
			entry.ItemValue = accountName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.groupDef);
			entry.ItemValue = CategoryName;
			filterInfo.add(entry);
			
			entry = new GenericUIListModel();
			entry.ItemName = getString(R.string.subgroupDef);
			entry.ItemValue = subCategoryName;
			filterInfo.add(entry);
			return filterInfo;
		}
		
		// Every other kind gets null, which InitFilter turns into a hidden panel.
		return null;
	}

	/**
	 * The inflated menu holds the calculator item handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reporting_transactions, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Authorization is checked each time the activity comes back to the front.
		SecurityHelper.CheckAuthorization(this);
		
		SettingsDAL settingDal = new SettingsDAL(this);		
		filterSpinner = (Spinner)findViewById(R.id.transactionReportingFilterSpinner);
    	// The persisted position is restored before the listener is attached.
    	filterSpinner.setSelection(Integer.valueOf(settingDal.getSharedPreferencesSetting("TransactionReportingFilter")));
    			
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		            long id) {

	    		SettingsDAL settingDal = new SettingsDAL(ctx);
	    	    try {			    	
			    	// A repeated callback for the position already applied does nothing, so the
			    	// list is not queried twice.
			    	if(currPosition != pos) {
			    		if(pos == 4) {
			    			if(reportingType == eReportingTransactionsType.ByAccountSubCategory || 
			    			   reportingType == eReportingTransactionsType.ByDebt ||
			    			   reportingType == eReportingTransactionsType.ByTransactionLocation ||
			    			   reportingType == eReportingTransactionsType.BySaving ||
			    			   reportingType == eReportingTransactionsType.ByProject ||
							   reportingType == eReportingTransactionsType.ByAccount){
			    				isStartDate = true;
			    				// currPosition must be 4 before the pickers open, because PickDate
			    				// stores currPosition as the filter when the end date is chosen.
			    				currPosition = pos;
								SelectDateItemClick();
								
			    			}
			    			else {
			    				// Budget kinds do not take a date range, so the user is told and
			    				// the filter falls back to position 0.
			    				Toast.makeText(ctx, ctx.getString(R.string.NotSupported), Toast.LENGTH_LONG).show();
			    				ResetFilter();
			    			}
			    		} 
			    		else {
			    			// Clearing the range makes RebuildTransactionsList use the count
			    			// query; for example position 1 gives a limit of 50.
			    			startDate = null;
			    			endDate = null;

			    			int topItems = GetTopFilteredItems(pos); 
        	        		RebuildTransactionsList(topItems);
        	        		// Stored so the next onResume reselects the same position.
        	        		settingDal.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(pos));
        	        		currPosition = pos;
			    		}	        		
			    	}	
	    	    }
	    	    catch(Exception ex) {
	    	    		// On any failure the message is shown and both the preference and the
	    	    		// spinner go back to position 0.
	    	    		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ctx);   	    	
	    	    	 	dlgAlert.setMessage(R.string.ListTooLong);
    	            	dlgAlert.setTitle("Error");
    	            	dlgAlert.show(); 
    	            	
    	    	 		settingDal.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(0));			                 
    	    	 		((Spinner)findViewById(R.id.transactionReportingFilterSpinner)).setSelection(0);			                 
	    	    }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		        // With no selection the list is rebuilt with a count of -1.
		        RebuildTransactionsList(-1);  
		    }
		}); 
        // Set after attaching the listener, so the callback the spinner delivers for its initial
        // selection finds the same position and is ignored; the list is built once below.
        currPosition = filterSpinner.getSelectedItemPosition();
        
        try {
        	  // Only the date-capable types restore a saved range here. Any other type left at position
        	  // 4 gets the not-supported toast and is reset to 0.
        	  if(currPosition == 4 &&
     			  (reportingType == eReportingTransactionsType.ByAccountSubCategory ||
				   reportingType == eReportingTransactionsType.ByTransactionLocation ||
				   reportingType == eReportingTransactionsType.ByDebt ||
				   reportingType == eReportingTransactionsType.BySaving ||
				   reportingType == eReportingTransactionsType.ByProject ||
				   reportingType == eReportingTransactionsType.ByAccount)) {
        		  // The saved range comes back from milliseconds; the count of 0 passed on is not
        		  // used by the date queries of these six kinds.
        		  startDate = DbHelper.DateFromMiliseconds(Long.valueOf(settingDal.getSharedPreferencesSetting("TransactionReportingFilterStartDate")));
        		  endDate = DbHelper.DateFromMiliseconds(Long.valueOf(settingDal.getSharedPreferencesSetting("TransactionReportingFilterEndDate")));
        		  RebuildTransactionsList(0, startDate, endDate);
         	}
         	else { 
         	   if(currPosition == 4 && reportingType != eReportingTransactionsType.ByAccountSubCategory) {
         		   Toast.makeText(ctx, ctx.getString(R.string.NotSupported), Toast.LENGTH_LONG).show();
         		   ResetFilter();
         	   } 
         	   else {
         		   // Count-based positions map to their limit, for example position 2 gives 100.
         		   RebuildTransactionsList(GetTopFilteredItems(currPosition));
         	   }
         	}
        	// Rebuilds the panel from the current range after the list has been loaded.
        	InitFilter(startDate, endDate);
	    }
	    catch(Exception ex) {
		    	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ctx);   	    	
		    	dlgAlert.setMessage(R.string.ListTooLong);
	        	dlgAlert.setTitle(R.string.Error);
	        	dlgAlert.show();
	        	
	        	// After a failure the filter returns to position 0 and the list is rebuilt.
	        	ResetFilter();
	    }
	}

	/**
	 * Maps the report kind to its DAL query, passing the row limit and that kind's keys; Unknown
	 * matches no case and returns null to the adapter.
	 */
	private List<TransactionModel> GetTransactionsList(int topItemsCount, eReportingTransactionsType currReportingType) {		
		List<TransactionModel> transactions = null;
		TransactionDAL tdal = new TransactionDAL(this);		
		
		switch(currReportingType) {
			case ByBudgetSubCategories:				
				transactions =  tdal.GetAllTransactionsByBudgetSubcategories(topItemsCount, budgetID, subCategoryID);
				break;
				
			case ByBudgetCategories:
				transactions =  tdal.GetAllTransactionsByBudgetCategories(topItemsCount,budgetID,CategoryID);
				break;
				
			case ByAccountSubCategory:				
				transactions = tdal.GetAllTransactionsByAccountCategoryOrSubcategory(topItemsCount, accountID, subCategoryID, CategoryID);
				break;
				
			case ByTransactionLocation:
				transactions = tdal.GetAllTransactionsByLocation(topItemsCount, accountID, locationDescr);
				break;
				
			case ByAccount:				
				transactions =  tdal.GetAllTransactionsByAccount(topItemsCount, accountID);
				break;
				
			case ByDebt:
				transactions =  tdal.GetAllDebtTransactions(topItemsCount, debt._id); 
				break;
				
			case BySaving:
				transactions =  tdal.GetAllSavingTransactions(topItemsCount, saving._GuidId); 
				break;

			case ByProject:
				transactions =  tdal.GetAllProjectTransactions(topItemsCount, projectID);
				break;
		}
		
	
		return transactions;
	}
	
	/**
	 * Budget kinds ignore the dates and use the count; every other kind ignores the count and
	 * queries by start and end date.
	 */
	private List<TransactionModel> GetTransactionsList(int topItemsCount, eReportingTransactionsType currReportingType, Date startDate, Date endDate)
	{		
		List<TransactionModel> transactions = null;
		TransactionDAL tdal = new TransactionDAL(this);		
		
		switch(currReportingType)
		{
			case ByBudgetSubCategories:				
				transactions = tdal.GetAllTransactionsByBudgetSubcategories(topItemsCount, budgetID, subCategoryID);
				break;
				
			case ByBudgetCategories:
				transactions =  tdal.GetAllTransactionsByBudgetCategories(topItemsCount, budgetID, CategoryID);
				break;
				
			case ByAccountSubCategory:				
				transactions = tdal.GetAllTransactionsByAccountCategoryOrSubcategory(startDate, endDate, accountID, subCategoryID, CategoryID);
				break;
				
			case ByTransactionLocation:				
				transactions = tdal.GetAllTransactionsByTransactionLocation(startDate, endDate, accountID, locationDescr);
				break;
				
			case ByAccount:				
				transactions =  tdal.GetAllTransactionsByAccount(startDate, endDate, accountID);
				break;
				
			case ByDebt:
				transactions =  tdal.GetAllDebtTransactions(startDate, endDate, debt._id);
				break;
				
			case BySaving:
				transactions =  tdal.GetAllSavingTransactions(startDate, endDate, saving._GuidId);
				break;

			case ByProject:
				transactions =  tdal.GetAllProjectTransactions(startDate, endDate, projectID);
				break;
		}
		
	
		return transactions;
	}

	private void RebuildTransactionsList(int topItemsCount, Date startDate, Date endDate) {
		
		// The panel is built from the fields, while the parameters only choose the query: a null
		// startDate selects the count-only overload.
		InitFilter(this.startDate, this.endDate);
				
		List<TransactionModel> transactions = null;
		if(startDate!=null) {
			transactions = GetTransactionsList(topItemsCount, reportingType, startDate, endDate);
		} else {
			transactions = GetTransactionsList(topItemsCount, reportingType);
		}
		
				
		// A new adapter is set on each rebuild; the empty view shows when there are no rows.
		TransactionsAdapter adapter = new TransactionsAdapter(this, R.layout.list_item_fragments_transaction, transactions);
    	ListView view = (ListView)findViewById(R.id.transactionsReportingListView);
    	view.setEmptyView(findViewById(R.id.EmptyTextView));
    	view.setAdapter(adapter);
    	// Tapping a row opens TransactionManagementActivity for that transaction, with widgetCall
    	// set to false.
    	view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  		 @Override	  		
	  		 public void onItemClick(AdapterView<?> parent, final View view, int position, long id)	{
	  	     	ListView listView = (ListView) findViewById(R.id.transactionsReportingListView);

				final TransactionModel trans = (TransactionModel) listView.getItemAtPosition(position);
	  	     	
	  	     	Intent intent = new Intent(ctx, TransactionManagementActivity.class);
		 		intent.putExtra("TransactionID", trans.TransactionID);
		 		intent.putExtra("widgetCall", false);
		 		startActivity(intent);
	  		 }	  		
		});
	}

	/**
	 * Count-only rebuild; passing null dates selects the count query.
	 */
	private void RebuildTransactionsList(int topItemsCount){	
		RebuildTransactionsList(topItemsCount, null, null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		switch (item.getItemId()) {
			case android.R.id.home:
			// CLEAR_TOP brings back an existing MainActivity in the task and closes the activities
			// above it.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
			
			case R.id.menu_calc:
				// Opens the amount dialog as a calculator, starting from 0.
				EnterAmmountDialog ead = new EnterAmmountDialog();
				ead.calcInvoke=true;
				ead.Show(this, getString(R.string.Calculator), 0f);
				return true;
			default:
				return super.onOptionsItemSelected(item);
        }
	}

	@SuppressWarnings("deprecation")
	private void SelectDateItemClick() {
		// Seeds the picker with the current start or end date, or with today when none is set.
		final Calendar c = Calendar.getInstance();

		// The panel is refreshed from the current range before the value being picked is cleared.
		InitFilter(startDate, endDate);
		
		if(isStartDate) {
			if(startDate !=null) {
				c.setTime(startDate);
			} 
			else {
				c.setTime(new Date());
			}
			// Nulled so that cancelling leaves it null and the dismiss listener resets; picking a
			// date sets it again in PickDate before the dialog is dismissed.
			startDate = null;
		} 
		else {
			if(endDate != null) {
				c.setTime(endDate);
			} else {
				c.setTime(new Date());
			}
			endDate = null;
		}
		
		// Calendar months are zero-based, as DatePickerDialog expects, so the values pass straight
		// through.
		DatePickerDialog dp = new DatePickerDialog(ctx, android.R.style.Theme_Dialog, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

		if(isStartDate) {
			dp.setTitle(R.string.SelectStartDate);
			// Start and end pickers use separate listeners, each checking only its own date.
			dp.setOnDismissListener(mOnDismissStartListener);
		} 
		else {
			dp.setTitle(R.string.SelectEndDate);
			dp.setOnDismissListener(mOnDismissEndListener);
		}
		
		dp.show();
	}
	
	private DialogInterface.OnDismissListener mOnDismissStartListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// No start date was picked, so the user is told and the filter returns to position 0.
			if(startDate==null) {
				Toast.makeText(ctx, ctx.getString(R.string.ResetbackToDefault), Toast.LENGTH_LONG).show();
				ResetFilter();
			}			
		}
	};
	
	private DialogInterface.OnDismissListener mOnDismissEndListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// No end date was picked; ResetFilter also drops the start date chosen in the previous
			// dialog.
			if(endDate==null) {
				Toast.makeText(ctx, ctx.getString(R.string.ResetbackToDefault), Toast.LENGTH_LONG).show();
				ResetFilter();
			}			
		}
	};

	/**
	 * Returns to position 0 with no range and rebuilds the list with the 20-row limit;
	 * currPosition is set to 0 first, so the spinner callback triggered by setSelection(0) is
	 * ignored.
	 */
	private void ResetFilter() {
		settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", "0");
		filterSpinner.setSelection(0);
		startDate=null;
		endDate=null;
		currPosition = filterSpinner.getSelectedItemPosition();
		RebuildTransactionsList(GetTopFilteredItems(currPosition));
	}
	
	/**
	 * Turns a spinner position into a row limit: 0 gives 20, 1 gives 50, 2 gives 100, and every
	 * other position, 3 and 4 included, gives -1.
	 */
	private int GetTopFilteredItems(int filterId) {
		switch(filterId) {
			case 0:
				return 20;
				
			case 1:
				return 50;
				
			case 2:
				return 100;
			
			default:
				return -1;
		}
	}
	
	/**
	 * The start date is set to 00:00:00.000 and the end date to 23:59:59.999, so picking the same
	 * day twice covers that whole day.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(isStartDate) {
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startDate = cal.getTime();
				
				// Flipping the flag and calling SelectDateItemClick again opens the end picker as
				// soon as the start date is picked.
				isStartDate = false;
				
				SelectDateItemClick();
			} 
			else {
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				endDate = cal.getTime();		
				
				// The position and both times are stored so onResume can restore this range.
				settingDAL.setSharedPreferencesSeting("TransactionReportingFilter", String.valueOf(currPosition));
				settingDAL.setSharedPreferencesSeting("TransactionReportingFilterStartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)));
				settingDAL.setSharedPreferencesSeting("TransactionReportingFilterEndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
				
				try	{
				 	// Any failure while loading the range shows the message and falls back to
				 	// position 0.
				 	RebuildTransactionsList(0, startDate, endDate);
				 	 InitFilter(startDate, endDate);
				}
			    catch(Exception ex)	{
				    	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ctx); 	    	
				    	dlgAlert.setMessage(R.string.ListTooLong);
			        	dlgAlert.setTitle(R.string.Error);
			        	dlgAlert.show();
			        	
			        	ResetFilter();
			    }
			}			
		}		
	}
	
	/**
	 * Callers send the ordinal through the intent, so the constant order is part of that contract;
	 * reordering changes which kind a sent number means.
	 */
	public enum eReportingTransactionsType {
		ByBudgetSubCategories,
		ByBudgetCategories,
		ByAccountSubCategory,
		ByDebt,
		ByTransactionLocation,
		ByAccount,
		BySaving,
		Unknown,
		ByProject
	}
}
