/*
 * Shows the transaction list under a filter spinner that picks how many transactions to load: 20,
 * 50, 100 or all. onResume shows a one-time quick-start dialog guarded by a stored setting,
 * restores the saved filter and builds the list. A spinner change rebuilds the list and saves the
 * choice; if loading throws, the filter falls back to position 0. Tapping a row opens
 * TransactionManagementActivity with that row's TransactionID, and the add menu item opens it with
 * no ID.
 */
package com.ic.myMoneyTracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

public class TransactionsFragment extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private ListView yourListView;
	private SettingsDAL settingDAL;
	/**
	 * Spinner position whose list is on screen; onItemSelected skips a rebuild when the new
	 * position equals it.
	 */
	private int currPosition = -1;
	public View rootView;
	
	//gets called right before the view is generated. You can init stuff here.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragments_transactions, container,
				false);
		// Kept in a field because onResume and RebuildTransactionsList look up their views through
		// it.
		this.rootView = rootView;
		
		// onCreateView runs before onResume, so settingDAL is set by the time onResume reads
		// settings.
		settingDAL = new SettingsDAL(getActivity());
		
		return rootView;
	}
	
	private void ShowQuickStartTutorial(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Only the positive button opens the help screen; the negative button just closes
		        // the dialog.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	Intent intent = new Intent(getActivity(), HelpMeActivity.class);
		        	startActivity(intent);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.QuickStartTutorial);
		builder.setMessage(R.string.Pleaseread).setPositiveButton(R.string.Read, dialogClickListener)
		    .setNegativeButton(R.string.Cancel, dialogClickListener).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
			
		// A missing setting counts as true so the tutorial appears on first run; Boolean.valueOf
		// yields false for any string other than "true", ignoring case.
		Boolean shoudShowQuickStart = true;
		String value = settingDAL.GetSetting("QuickStart");
		if(value != null){
			shoudShowQuickStart = Boolean.valueOf(value);
		}
				
		if(shoudShowQuickStart){
			// The flag is saved before the dialog opens, so the tutorial is offered once whichever
			// button is pressed.
			settingDAL.UpdateSetting("QuickStart", "false");
			ShowQuickStartTutorial();
		}
		
		Spinner filterSpinner = (Spinner) rootView.findViewById(R.id.transactionFilterSpinner);
		filterSpinner.setSelection(Integer.valueOf(settingDAL.GetSetting("TransactionFilter")));
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	if(currPosition != position){
		    		try{
				    	int nrRecordsToSelect = GetTopFilteredItems(position);
				    	
				        RebuildTransactionsList(nrRecordsToSelect);
				        settingDAL.UpdateSetting("TransactionFilter", String.valueOf(position));
		    			currPosition = position;			    					    			
		    		}catch(Exception e){
						AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
						b.setMessage(R.string.ListTooLong);
						b.setTitle(R.string.Error); 		
						b.show();
						settingDAL.UpdateSetting("TransactionFilter", String.valueOf(0));
						((Spinner)rootView.findViewById(R.id.transactionFilterSpinner)).setSelection(0);
		    		}
		    	}
		    }
	     			 
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    	// Passes -1, the same value GetTopFilteredItems returns for the all-items
		    	// position.
		    	RebuildTransactionsList(-1);
		    }
	     			 
		});
		
		// Records the restored selection before building, so the listener's callback for that same
		// position does not load the list a second time.
		currPosition = filterSpinner.getSelectedItemPosition();
		try{
			int topNrItems = GetTopFilteredItems(currPosition);
			RebuildTransactionsList(topNrItems);
		}catch(Exception e){
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage(R.string.ListTooLong);
			b.setTitle(R.string.Error); 		
			b.show();
			
			// Falls back to position 0 and rebuilds with 20 items, updating currPosition so the
			// listener does not rebuild again.
			settingDAL.UpdateSetting("TransactionFilter", String.valueOf(0));
			filterSpinner.setSelection(0);
			currPosition = filterSpinner.getSelectedItemPosition();
			int topNrItems = GetTopFilteredItems(currPosition);
			RebuildTransactionsList(topNrItems);
		}

	}

	/**
	 * Maps spinner positions to row counts: 0 to 20, 1 to 50, 2 to 100; position 3 and any other
	 * value give -1.
	 */
	private int GetTopFilteredItems(int filterPosition) {
		int nrRecordsToSelect = -1;
		switch(filterPosition){
		case 0:
			nrRecordsToSelect = 20;
			break;
		case 1:
			nrRecordsToSelect = 50;
			break;
		case 2:
			nrRecordsToSelect = 100;
			break;
		case 3:
			break;
		default:
			break;
		}
		return nrRecordsToSelect;
	}

	private void RebuildTransactionsList(int topTransactionsCount) {
		TransactionDAL dal = new TransactionDAL(this.getActivity());
		// Each rebuild loads a fresh list and a fresh adapter instead of updating the old one.
		List<TransactionModel> mylist = dal.GetAllTransactions(topTransactionsCount);
		
		TransactionsAdapter adapter = new TransactionsAdapter(getActivity(), R.layout.list_item_fragments_transaction, mylist);
		
		yourListView = (ListView) rootView.findViewById(R.id.transactionsListView);
		yourListView.setAdapter(adapter);
		// The click listener is attached again on each rebuild and replaces the previous one.
		yourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   // selected item
		    TransactionModel clickedItem = (TransactionModel) yourListView.getItemAtPosition(position);
		    Intent intent = new Intent(getActivity(), TransactionManagementActivity.class);
	    	// The clicked model's TransactionID is passed so the management screen can identify
	    	// the transaction.
	    	intent.putExtra("TransactionID", clickedItem.TransactionID);
	    	startActivity(intent);	   		   
		  }
		});
		
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.fragmet_transactions, menu);	    
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.menu_Transaction_Add:
	        	// add new transaction screen
	        	Intent intent = new Intent(getActivity(), TransactionManagementActivity.class);
	        	startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
