/*
 * Lists the user's stored currencies, lets them add, edit or delete one, and sets whether exchange
 * rates update automatically. onResume reloads the list from CurrencyDAL and wires up the
 * handlers: a tap opens EditCurrency with the currency ID, and a long press shows a three-entry
 * menu that RunContextMenuOperation dispatches by index. Deletion first tries a normal remove and,
 * on a Warning result, asks before forcing it; a completed removal notifies the money and budget
 * widgets and closes the activity. The auto-update choice is stored as a "true" or "false" string
 * in settings, and the switch is shown only when more than one currency exists.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Adapters.CurrencySettingsAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.util.ArrayList;
import java.util.List;

/*
 * 
 * This contains user's currencies.
 */
	public class CurrencySettingsActivity extends Activity {
	
		/**
		 * Kept so that listeners and dialogs created later can reach the activity.
		 */
		Context ctx;
		CurrencyDAL dal;
		SettingsDAL sDal;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			ThemeHelper.ApplyTheme(this);
	
			setContentView(R.layout.settings_activity_currency_list);
			ctx = this;
			sDal = new SettingsDAL(this);
			dal = new CurrencyDAL(this);
			
	
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
	
			ab.setTitle(R.string.Currencies);
			if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
				ab.setIcon(R.drawable.settings_48_48);
		}
	
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.currency_settings, menu);
			return true;
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			int id = item.getItemId();
	
			if (id == android.R.id.home) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (id == R.id.menu_Currencies_Add) {
				Intent intent = new Intent(ctx, EditCurrency.class);
	
				startActivity(intent);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	
		/**
		 * The order sets the indexes RunContextMenuOperation switches on: 0 add, 1 edit, 2 delete.
		 */
		private List<GenericUIListModel> BuildContextMenuItems() {
	
			List<GenericUIListModel> ContexMenuItems = new ArrayList<GenericUIListModel>();
	
			// ADD
			GenericUIListModel item = new GenericUIListModel();
			item.ItemName = getString(R.string.AddCurrency);
			ContexMenuItems.add(item);
	
			// EDIT
			item = new GenericUIListModel();
			item.ItemName = getString(R.string.EditCurrency);
			ContexMenuItems.add(item);
	
			// Delete
			item = new GenericUIListModel();
			item.ItemName = getString(R.string.DeleteCurrency);
			ContexMenuItems.add(item);
	
			return ContexMenuItems;
	
		}
	
		/**
		 * A null currency does nothing; ADD ignores the clicked currency, and EDIT passes its ID
		 * to EditCurrency.
		 */
		private void RunContextMenuOperation(CurrencyModel account,
				int operationIndex) {
	
			if (account == null)
				return;
	
			switch (operationIndex) {
			case 0: // ADD
				Intent intent = new Intent(this, EditCurrency.class);
				startActivity(intent);
				break;
			case 1: // EDIT
	
				Intent i = new Intent(this, EditCurrency.class);
				i.putExtra("CurrencyID", account.ID);
				startActivity(i);
				break;
	
			case 2: // DELETE
				DeleteCurrency(account);
				// Reloads the list and rewires the listeners; after a Warning result the
				// confirmation dialog is still open at that point.
				onResume();
				break;
			}
		}
	
		/**
		 * The first call asks for a normal removal; Ok notifies the widgets and finishes, Warning
		 * asks the user whether to force it, and any other result does nothing.
		 */
		public void DeleteCurrency(final CurrencyModel account) {
	
			final CurrencyDAL dal = new CurrencyDAL(this);
			DbHelper.eOperationResults result = dal.RemoveCurrency(account.ID, false);
			Context ctx = this.ctx;
			// Dialogs use the Holo dialog style unless the Modern theme is active.
			if(ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern)
				ctx = new ContextThemeWrapper(this.ctx, android.R.style.Theme_Holo_Dialog);
	
			switch (result) {
			case Ok:
				NotifyWidgetOnDatachnage();
				this.finish();
				break;
			case Warning:
	
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							//Yes Button is clicked, 
							//dismiss the dialog and forcebly remove the currency
							dal.RemoveCurrency(account.ID, true);
							NotifyWidgetOnDatachnage();
							CurrencySettingsActivity.this.finish();
							break;
	
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							// dialog will be cancelled
							break;
						}
					}
				};
	
				// The dialog does not block, so the forced removal runs later from the
				// positive-button handler.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.WARNING);
				builder.setMessage(R.string.CurrencyInUse)
				.setPositiveButton(R.string.yes, dialogClickListener)
				.setNegativeButton(R.string.no, dialogClickListener).show();
	
				break;
	
			default:
			}
		}
	
		@Override
		public void onResume() {
			super.onResume();
	
			// Check if user enabled security
			SecurityHelper.CheckAuthorization(this);
	
			// Reloaded on every resume, so changes made in EditCurrency appear on return.
			List<CurrencyModel> curs = dal.GetAllCurrencies();
			CurrencySettingsAdapter adapter = new CurrencySettingsAdapter(this,
					R.layout.list_item_settings_currency, curs);
	
			final ListView lvData = (ListView) findViewById(R.id.currenciesListView1);
			lvData.setAdapter(adapter);
			// The empty-text view replaces the list when there are no currencies.
			lvData.setEmptyView(findViewById(R.id.EmptyTextView));
	
			lvData.setLongClickable(true);
			lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
	
					// Captured as final so the menu callback acts on the item that was
					// long-pressed.
					final CurrencyModel clickedCurrencyItem = (CurrencyModel) lvData
							.getItemAtPosition(position);
					List<GenericUIListModel> contextMenuItems = BuildContextMenuItems();
					
	
					ContextMenuAdapter adapter = new ContextMenuAdapter(ctx,
							R.layout.list_item_contextmenu, contextMenuItems);
	
					SelectItemDialog dialog = new SelectItemDialog();
					dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
	
						@Override
						public void OnClose(int index) {
							RunContextMenuOperation(clickedCurrencyItem, index);
						}
					});
					// Returning true marks the long press as consumed, so no normal click follows
					// it.
					dialog.Show(ctx, ctx.getString(R.string.CurrencyDef), adapter);
					return true;
				}
			});
	
			lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					ListView listView = (ListView) findViewById(R.id.currenciesListView1);
					CurrencyModel selectedCurrency = (CurrencyModel) listView
							.getItemAtPosition(position);
					Intent i = new Intent(ctx, EditCurrency.class);
					i.putExtra("CurrencyID", selectedCurrency.ID);
					startActivity(i);
				}
			});
	
			/*init autoFetch of exchange rates data*/
			boolean autoUpdate = Boolean.valueOf(sDal.GetSetting("AUTOUPDATE_EXCHANGERATE", String.valueOf(false)));
			// Final so the listener can turn it back off when auto-update is refused.
			final Switch mySwitch = (Switch) findViewById(R.id.AutoUpdateSwitch);
	
	
			// With one currency or none the switch is hidden and the setting is forced to false,
			// so auto-update never stays on in that case.
			if (curs.size() > 1) 
			{
				mySwitch.setVisibility(View.VISIBLE);
				mySwitch.setChecked(autoUpdate);
				mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
	
						// Turning it on is saved only if IsCurrenciesCodeSet passes; otherwise a
						// dialog is shown and setChecked(false) runs this listener again with
						// false, which stores "false".
						if (isChecked)
							if (dal.IsCurrenciesCodeSet())
								sDal.UpdateSetting("AUTOUPDATE_EXCHANGERATE",String.valueOf(isChecked));
							else 
							{
								Context ctx = CurrencySettingsActivity.this.ctx;
								if(ThemeHelper.GetTheme(CurrencySettingsActivity.this.ctx) != EditApperianceActivity.eThemeType.Modern)
									ctx = new ContextThemeWrapper(CurrencySettingsActivity.this.ctx, android.R.style.Theme_Holo_Dialog);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
								builder.setMessage(R.string.UnableToAutoUpdate);
								builder.setTitle(R.string.AutoUpdate);
								builder.show();
								mySwitch.setChecked(false);
							}
						else
							sDal.UpdateSetting("AUTOUPDATE_EXCHANGERATE", String.valueOf(isChecked));
	
					}
				});
			}
			else
			{
				mySwitch.setVisibility(View.GONE);
				sDal.UpdateSetting("AUTOUPDATE_EXCHANGERATE", String.valueOf(false));
			}
		}
		// Tells the account and budget widgets that their list data changed.
		private void NotifyWidgetOnDatachnage() {
			// Each placed MoneyWidget instance has its account list view marked as changed so that
			// its collection reloads.
			int[] allWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
					new ComponentName(getApplication(), MoneyWidget.class));
	
			for (int widgetId : allWidgetIds)
			{
				AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(widgetId,
				R.id.accountListViewWidget);
			}
	
			// The same is done for each BudgetWidget instance through its budget list view.
			allWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
					new ComponentName(getApplication(), BudgetWidget.class));
				
			for (int widgetId : allWidgetIds)
				AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(widgetId,
						R.id.BudgetListViewWidget);
	
		}
	}
