/*
 * Shows the budget list, filtered by a spinner whose choice is saved as the BudgetFilter setting
 * and restored on resume. Each filter position maps either to a row limit or to the marker -2 for
 * budgets active today, and RebuildBudgetsList loads the matching budgets through BudgetDAL into a
 * fresh adapter. When the inflated layout contains the details fragment, clicks update it in place
 * and the first budget is shown automatically. Otherwise a click opens the BudgeDetails activity
 * with the budget's id and totals.
 */
package com.ic.myMoneyTracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Date;
import java.util.List;

public class BudgetFragment extends Fragment {

	private View rootView=null;
	private ListView budgetListView=null;
	
	/**
	 * Holds the last filter position used to build the list; the spinner listener skips the
	 * rebuild when it fires for this same position.
	 */
	private int currPosition=-1;
	
	private NewBudgetDetailsFragment fragment = null;
	private FragmentManager fm;
	
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragments_budgets,container, false);

		fm = getFragmentManager();
		
	    // Null when the layout has no details pane, which switches item clicks to starting an
	    // activity.
	    fragment = (NewBudgetDetailsFragment)fm.findFragmentById(R.id.fragment_budgetDetails2);
	
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
	    if (fragment != null) {
	        try {
	            FragmentTransaction transaction = getFragmentManager().beginTransaction();
	            transaction.remove(fragment);
	            transaction.commit();
	        } catch(Exception e) {

	            // failures while removing the fragment are ignored
	        }
	    }
	    super.onDestroyView();
	}
	
	@Override
	 public void onResume() {
	  super.onResume();
	  
	  SettingsDAL settingDAL = new SettingsDAL(getActivity());
	  Spinner filterSpinner = (Spinner)rootView.findViewById( R.id.budgetsFilterSpinner );	
	  // The stored setting must be a number string, because Integer.valueOf throws otherwise.
	  filterSpinner
		.setSelection(
		Integer.valueOf(settingDAL.GetSetting("BudgetFilter")));
	
	  filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			
		
			@Override
			public void onItemSelected(AdapterView<?> parentView,
										View selectedItemView,
										int position,
										long id)
			{
				
				if (currPosition!= position)
				{
					SettingsDAL settingDAL = new SettingsDAL(getActivity());
				  	settingDAL.UpdateSetting("BudgetFilter", String.valueOf(position));

				  	
					RebuildBudgetsList(GetTopFilteredItems(position));
					 
					currPosition =position;
				
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			
				    RebuildBudgetsList(-1);	
			}
		
		});
	
	  // Recorded before the first build, so a selection callback for this same position does not
	  // rebuild the list a second time.
	  currPosition = filterSpinner.getSelectedItemPosition();
		  
	  RebuildBudgetsList(GetTopFilteredItems(currPosition)); 
	}

	
	
	/**
	 * Maps spinner positions: 0 to -2 (active today); 1, 2 and 3 to 20, 50 and 100 rows; and 4 or
	 * any other position to -1, meaning all budgets.
	 */
	private int GetTopFilteredItems(int filterPosition) {
		int topItems=-1;
		
		switch (filterPosition)
		{
		case 0:
			topItems=-2;
			break;
		case 1:
			topItems=20;
			break;
		case 2:
			topItems=50;
			break;
		case 3:
			topItems=100;
			break;
		case 4:
			
			break;
		}
		return topItems;
	}

	private void RebuildBudgetsList(int topBudgetsCount)
	{
		BudgetDAL dal = new BudgetDAL(getActivity()); 
		List<BudgetModel> mylist;
		
		// -2 selects the date query; every other value, including -1, goes to the limit overload.
		if (topBudgetsCount!=-2)
		{
			mylist = dal.GetAllBudgetsList(topBudgetsCount);
		}
		else
		{
			mylist = dal.GetAllBudgetsList(new Date());
		}
		
		BudgetsOverviewAdapter adapter = new BudgetsOverviewAdapter(getActivity(), R.layout.list_item_fragments_budget, mylist);
					
		budgetListView = (ListView)rootView.findViewById( R.id.budgetsListView1 );
		budgetListView.setAdapter(adapter);
				
		budgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	
		    	BudgetModel clickedItem = (BudgetModel) budgetListView.getItemAtPosition(position);
		    	
		    	if (fragment == null)
		    	{
					Intent intent = new Intent(getActivity(),BudgeDetails.class);
					intent.putExtra("BudgetID", clickedItem.BudgetID);
					intent.putExtra("BudgetInitialBalance", clickedItem.InitialBalance);
					intent.putExtra("BudgetAlreadySpend", clickedItem.AlreadySpend);
				
					startActivity(intent);
		    	}
		    	else
		    	{
		    		fragment.UpdateContent(clickedItem.BudgetID);
		    	}
		    		    
		    	
		    }
		});
		
		// With a details pane present, the first budget is shown and checked, so the pane matches
		// the list after each rebuild.
		if (fragment != null && !mylist.isEmpty())
    	{
    		fragment.UpdateContent(mylist.get(0).BudgetID);
    		budgetListView.setItemChecked( 0 , true );
    	}
	}
	
	
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	        inflater.inflate(R.menu.fragmet_budgets, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean consumed = true;
	  
	  switch (item.getItemId()) {
	                // Opens EditBudget with no extras.
	                case R.id.menu_Budgets_Add:    
	                    Intent intent = new Intent(getActivity(), EditBudget.class);
	                        startActivity(intent);                      
	                        break;
	                default:
	                		consumed = super.onOptionsItemSelected(item);
	    }     
	    
	  return consumed;
	   
	}
}
