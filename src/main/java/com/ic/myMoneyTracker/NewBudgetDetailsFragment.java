/*
 * Shows the rows of one budget in a list under a header with the budget's initial balance and
 * amount already spent, and opens a report when a row is tapped. onCreateView only inflates the
 * layout. The content appears when UpdateContent is called with a budget id: it loads the budget
 * and its detail rows through BudgetDAL, binds the rows to the list and installs the click
 * handler. Every view is looked up through the host activity, so the fragment's layout must
 * already be attached before UpdateContent runs, or the lookups return null.
 */
package com.ic.myMoneyTracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

public class NewBudgetDetailsFragment extends Fragment {
	
	/**
	 * -1 means no budget has been loaded yet, and UpdateContent ignores that value.
	 */
	public int budgetId = -1;
	private View rootView;
	private BudgetModel budget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView =  inflater.inflate(R.layout.fragments_budget_details, container, false);
		setHasOptionsMenu(true);
		return rootView;
		
		
	}
	
	
	/**
	 * A call with -1 changes nothing, so the previous budget and views stay on screen; any other
	 * id replaces the adapter, the click listener and the header texts.
	 */
	public void  UpdateContent(int Id){
		if(Id != -1){
			budgetId = Id;
	
			BudgetDAL dal = new BudgetDAL(getActivity());
			
			budget = dal.GetBudget(budgetId);
			
			List <BudgetDetailsModel> mylist = dal.GetBudgetDetails(budgetId);
				
			// At most one decimal is shown, so 1234.56 is printed as 1234.6, with grouping and
			// decimal signs taken from the device locale.
			NumberFormat nf = NumberFormat.getInstance();
	        nf.setMaximumFractionDigits(1);
	        final BudgetDetailsAdapter adapter = new BudgetDetailsAdapter(getActivity(), R.layout.list_item_budget_details, mylist);
	        
	       
	        ListView budgetListView = (ListView) getActivity().findViewById(R.id.budgetDetailsListView1);
	        budgetListView.setAdapter(adapter);
	        
	        
	    	budgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					
					ListView budgetListView = (ListView) getActivity().findViewById(R.id.budgetDetailsListView1);
					BudgetDetailsModel clickedItem = (BudgetDetailsModel)budgetListView.getItemAtPosition(position);
			        
					CategoryDAL catDal = new CategoryDAL(getActivity());
			        // A category with sub-categories opens the grouped sub-category report; a
			        // category without them goes straight to its transactions.
			        if(catDal.HasSubCategories(clickedItem.CategoryId)) {
			        	Intent intent = new Intent(getActivity(), ReportingGroups.class); 
				        intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByBudgetSubCategories.ordinal());
				        intent.putExtra(ReportingGroups.INTENT_BUDGETID, budgetId);
				        intent.putExtra(ReportingGroups.INTENT_CATEGORYID, clickedItem.CategoryId);
				        intent.putExtra(ReportingGroups.INTENT_CATEGORYNAME, clickedItem.CategoryName);
				        // budget is read when the row is clicked, not when the listener is made,
				        // so a later UpdateContent call changes what is sent here.
				        intent.putExtra(ReportingGroups.INTENT_BUDGETNAME, budget.BudgetName);
				        startActivity(intent);
			        }else{
			        	   Intent intent = new Intent(getActivity(), ReportingTransactions.class); 
				        intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByBudgetCategories.ordinal());
				        intent.putExtra("BudgetID", budget.BudgetID);
				        intent.putExtra("BudgetName", budget.BudgetName);
				        intent.putExtra("CategoryName", clickedItem.CategoryName);
				        intent.putExtra("CategoryID", clickedItem.CategoryId);
				        startActivity(intent);
			        }
				}});
	        
	         // update the Budget header	        
	       TextView initialBalanceTextView = (TextView) getActivity().findViewById(R.id.textViewInitialBalance);
	       initialBalanceTextView.setText(getString(R.string.BudgetInitialBalance)  + " " + nf.format(budget.InitialBalance));
	       
	       TextView alreadySpendTextView = (TextView) getActivity().findViewById(R.id.textAlreadySpend);
	       alreadySpendTextView.setText(getString(R.string.BudgetAlreadySpend) + " " + nf.format(budget.AlreadySpend));
		
		}
	} 
	

}
