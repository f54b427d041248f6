/*
 * Lists every budget for editing. The list is reloaded from BudgetDAL on each resume, so changes
 * made in EditBudget appear on return. Tapping a row opens EditBudget with that budget's BudgetID,
 * the add menu item opens it with no id, and the Up button returns to MainActivity.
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

public class BudgetSettingsActivity extends Activity {

	Context ctx;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.settings_activity_budget_list);
	        ctx=this;
	        
	     // Show the Up button in the action bar.
	     		ActionBar ab = getActionBar();
	     		ab.setDisplayHomeAsUpEnabled(true);
	     		
	     		ab.setTitle(R.string.settingsBudget);
	     		ab.setIcon(R.drawable.settings_48_48);
	  
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId())
	        {
	        case R.id.menu_BudgetSettings_Add: 
	        	Intent intent = new Intent(ctx, EditBudget.class);
         		
	         		startActivity(intent);
	         		return true;
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	        	
	        	
	        	Intent parentActivityIntent = new Intent(this, MainActivity.class);
	        	// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
	        	// in the task, including this one, instead of stacking another copy on top.
	        	parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(parentActivityIntent);

	 
	        }

	        // The Up case has no return statement, so it also reaches this superclass call.
	        return super.onOptionsItemSelected(item);
	    }

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.budget_settings, menu);
	        return true;
	    }
	 
	 @Override
	    public void onResume() {

		 super.onResume();
		 
		 BudgetDAL dal = new BudgetDAL(this);
		 // -1 loads all budgets with no row limit.
		 BudgetSettingsAdapter adapter = new BudgetSettingsAdapter(this, R.layout.list_item_settings_budget, dal.GetAllBudgetsList(-1));
		 
		 ListView lvData = (ListView) findViewById(R.id.budgetSettingsListView1);
		
		 lvData.setAdapter(adapter);
		 
		 lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
		        @Override
		        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		 
		        	// Looks the list up again inside the listener and reads the clicked
		        	// BudgetModel from the adapter by position.
		        	ListView lvData = (ListView) findViewById(R.id.budgetSettingsListView1);
		        	
		        	BudgetModel clickedItem = (BudgetModel) lvData.getItemAtPosition(position);
		        	
	        		Intent intent = new Intent(ctx, EditBudget.class);
	         		intent.putExtra("BudgetID", clickedItem.BudgetID);
	         		startActivity(intent);
		        }
		    });
		 
		 
	 }
	 

}
