/*
 * Lists every stored budget and sends the user to EditBudget to create, edit or copy one, or
 * deletes a budget in place. onResume checks authorization and then calls BuildList. BuildList
 * rebuilds the adapter from BudgetDAL, opens a tapped budget for editing, and on a long press
 * shows a SelectItemDialog whose choice RunContextMenuOperation carries out. A delete stays on
 * this screen, so it refreshes every placed BudgetWidget and rebuilds the list itself; no onResume
 * follows to do it.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.BudgetSettingsAdapter;
import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

import java.util.ArrayList;
import java.util.List;

public class BudgetSettingsActivity extends Activity {
	private ListView lvData;
	Context ctx;
	/**
	 * Replaced with a new adapter on every BuildList call, so it always reflects the last DAL
	 * read.
	 */
	BudgetSettingsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_budget_list);
		ctx = this;
		lvData = (ListView) findViewById(R.id.budgetSettingsListView1);
		
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settingsBudget);
		// Only the Classic theme gets the settings icon; other themes keep the default action bar
		// icon.
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.settings_48_48);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_BudgetSettings_Add:
			startActivity(new Intent(ctx, EditBudget.class));
			return true;
		
		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and removes the
			// activities above it, instead of stacking another copy.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.budget_settings, menu);
		return true;
	}

	
	/**
	 * The order of these four items is the position the dialog reports back, and
	 * RunContextMenuOperation maps 0 to 3 onto these entries, so reordering here needs matching
	 * switch cases.
	 */
	private List<GenericUIListModel> BuildContextMenuItems()
	{
		List<GenericUIListModel> model = new ArrayList<GenericUIListModel>();

		GenericUIListModel item1 = new GenericUIListModel();
		item1.ItemName = getString(R.string.AddBudget);
		model.add(item1);

		GenericUIListModel item2 = new GenericUIListModel();
		item2.ItemName = getString(R.string.EditBudget);
		model.add(item2);
		
		GenericUIListModel item3 = new GenericUIListModel();
		item3.ItemName = getString(R.string.DeleteBudget);
		model.add(item3);

		GenericUIListModel item4 = new GenericUIListModel();
		item4.ItemName = getString(R.string.CreateCopy);
		model.add(item4);

		return model;
		
	}
	
	
	
	
	private void RunContextMenuOperation(BudgetModel budgetItemToProcess,int clickedItem)
	{
		// A null budget turns any choice into -1, which matches no case, so nothing runs; even
		// Create New (0) is skipped in that case.
		switch(budgetItemToProcess!= null ? clickedItem : -1)
		{
			case 0:  //Create New
				startActivity(new Intent(this, EditBudget.class));
				break;
				
			case 1: //Edit Budget
				Intent intent = new Intent(this, EditBudget.class);
				intent.putExtra("BudgetID", budgetItemToProcess.BudgetID);
				startActivity(intent);
				break;
			
			case 2: //Delete Budget
				// The deletion is followed by a widget refresh and a list rebuild, so both views
				// drop the removed budget at once.
				BudgetDAL dal = new BudgetDAL(this);
				dal.DeleteBudget(budgetItemToProcess.BudgetID);
				NotifyWidgetOnDatachnage();
				BuildList();
				break;
	
			case 3: //Create new from Existing
				intent = new Intent(this, EditBudget.class);
				intent.putExtra("BudgetID", budgetItemToProcess.BudgetID);
				// A copy differs from an edit only by this Duplicate extra sent alongside the
				// source BudgetID.
				intent.putExtra("Duplicate", true);
				startActivity(intent);
				break;
				
		}
		
		
	}
	
	
	
	
	private void BuildList() {

		BudgetDAL dal = new BudgetDAL(this);
		adapter = new BudgetSettingsAdapter(this,
				R.layout.list_item_settings_budget,
				dal.GetAllBudgetsList(-1));
		// When the adapter has zero budgets the list hides and EmptyTextView is shown instead.
		lvData.setEmptyView(findViewById(R.id.EmptyTextView));
		lvData.setAdapter(adapter);
		lvData.setLongClickable(true);
		lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> lv, View view,int arg2, long id) 
			{
				//Final so it can be accessed in the close event
				final BudgetModel item = (BudgetModel) lvData.getItemAtPosition(arg2);
				
				// The menu list and its adapter are built fresh for every long press.
				List<GenericUIListModel> source = BuildContextMenuItems();
				ContextMenuAdapter listAdapter = new ContextMenuAdapter(ctx,R.layout.list_item_contextmenu,source);
				SelectItemDialog dialog = new SelectItemDialog();
				dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent()
				{
					@Override
					public void OnClose(int clickedItem)
					{
						RunContextMenuOperation(item,clickedItem);
					}
					
				});
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the budget.
				dialog.Show(ctx, getString(R.string.budgetDef), listAdapter);
				//The chosen option is processed when the dialog closes
				return true;
			}
			
		});
		
		
		
		
		// Launch item in Edit Mode
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View arg1,
					int position, long arg3) {
				ListView lv;
				// Looks up the same list view that lvData already holds, by the same ID.
				lv = (ListView) findViewById(R.id.budgetSettingsListView1);

				BudgetModel item = (BudgetModel) lv.getItemAtPosition(position);

				Intent intent = new Intent(ctx, EditBudget.class);
				intent.putExtra("BudgetID", item.BudgetID);
				startActivity(intent);
			}
		};

		lvData.setOnItemClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		SecurityHelper.CheckAuthorization(this);
		// The list is rebuilt on every resume, so changes saved in EditBudget appear on return.
		BuildList();
	}

	/**
	 * Finds the IDs of every placed BudgetWidget, broadcasts an update for them, then tells each
	 * one its BudgetListViewWidget data changed so its list reloads. With no widgets placed the ID
	 * array is empty, the broadcast carries an empty array and the loop does nothing.
	 */
	private void NotifyWidgetOnDatachnage()
	{
		AppWidgetManager mgr = AppWidgetManager.getInstance(getApplication());
		int[] ids = mgr.getAppWidgetIds(new ComponentName(getApplication(),BudgetWidget.class));

		Intent refresh_intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
		refresh_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(refresh_intent);

		for (int id : ids)
		{
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.BudgetListViewWidget);
		}
	}
}
