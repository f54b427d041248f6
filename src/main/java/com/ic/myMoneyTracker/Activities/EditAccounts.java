/*
 * Edits one account, new or existing, through a list of setting rows, and saves or deletes it from
 * the action bar menu. InitAccount loads the account named by the AccountID extra, or builds a
 * default one, into the static field account. Each setting dialog writes its result into that
 * object and calls InitUI, which rebuilds the rows from it through BuildItemsList. Nothing is
 * written to the database until SaveAccount or DeleteAccount, which on success notify the
 * home-screen widgets and finish. A currency can also come back from EditCurrency through
 * onActivityResult.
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
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditAccounts extends Activity {

	Context ctx;
	/**
	 * Static, so the account being edited is not tied to one instance and can be read or written
	 * by any code that refers to EditAccounts.account; onResume rebuilds the rows from whatever it
	 * holds at that moment.
	 */
	public static AccountModel account;
	AccountsDAL dal;
	CurrencyDAL curDAL;
	/**
	 * Currencies last offered in the selection dialog, plus a trailing sentinel entry; the
	 * dialog's selected index is looked up in this list.
	 */
	List<CurrencyModel> currencies;
	private NumberFormat nf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_accounts);
		ctx = this;
		InitAccount();
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EditAccount);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.settings_48_48);
	}

	/**
	 * An id of -1 means there was no AccountID extra; that case and an id with no stored account
	 * both produce a new account with Id -1, sort order 1000 and the default currency, or
	 * CurrencyID -1 when no default currency exists.
	 */
	private void InitAccount() {
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		dal = new AccountsDAL(this);
		curDAL = new CurrencyDAL(this);
		ctx = this;
		int accountID = getIntent().getIntExtra("AccountID", -1);
		if (accountID != -1) {
			account = dal.GetAccount(accountID);
			if (account == null) {
				account = new AccountModel();
				account.AccountName = getString(R.string.NewAccount);
				account.Id = -1;
				account.SortOrder = 1000;
				CurrencyModel defaultCyr = curDAL.GetDefaultCurrency();
				if (defaultCyr != null) {
					account.CurrencyID = defaultCyr.ID;
					account.CurrencyName = defaultCyr.Name;
				} else {
					account.CurrencyID = -1;
				}
			}
		} else {
			account = new AccountModel();
			account.AccountName = getString(R.string.NewAccount);
			account.Id = -1;
			account.SortOrder = 1000;
			CurrencyModel defaultCyr = curDAL.GetDefaultCurrency();
			if (defaultCyr != null) {
				account.CurrencyID = defaultCyr.ID;
				account.CurrencyName = defaultCyr.Name;
			} else {
				account.CurrencyID = -1;
			}
		}
	}

	/**
	 * Builds a new adapter from the current account on every call, which is how each dialog's
	 * change becomes visible.
	 */
	private void InitUI() {
		GenericManagementAdapter adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList());
		ListView lv = ((ListView) findViewById(R.id.ManageAccountListView));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GenericUIListModel item = ((GenericUIListModel) ((ListView) findViewById(R.id.ManageAccountListView))
						.getItemAtPosition(arg2));
				// Rows are dispatched by the ItemId set in BuildItemsList, not by list position,
				// because the rows appear in a different order from their ids.
				switch (item.ItemId) {
					case 1: { // name
						EnterNameItemClick();
						break;
					}
					case 2: { // default
						SetDefaultItemClick();
						break;
					}
					case 3: { // currency
						// When no currencies are stored, the picker is skipped and EditCurrency
						// opens directly.
						if (curDAL.HasCurrencies())
							SelectCurrencyItemClick();
						else
							AddNewCurrency();
						break;
					}
					case 4: {// icon
						Intent iconSelector = new Intent(EditAccounts.this,
								SelectIconActivity.class);
						// The icon picker is told that it is choosing an account icon; it is
						// started without a request code, so no result comes back through
						// onActivityResult, and onResume rebuilds the rows from account on return.
						iconSelector.putExtra(SelectIconActivity.SELECTION_TYPE, SelectIconActivity.eSelectionType.Account.ordinal());
						startActivity(iconSelector);
						break;
					}
					case 5: { // set startup ammount
						SetAmountItemClick();
						break;
					}
					case 6: { // set hidden
						SetIsHiddenItemClick();
						break;
					}
				}
			}
		});
	}

	/**
	 * Started for a result, so onActivityResult can apply the new currency to the account.
	 */
	private void AddNewCurrency() {
		Intent intent = new Intent(ctx, EditCurrency.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * The dialog opens with the current name filled in; closing it replaces the name in memory
	 * only.
	 */
	private void EnterNameItemClick() {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String newName) {
				account.AccountName = newName;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterAccountName),
				account.AccountName);
	}

	private void SelectCurrencyItemClick() {
		currencies = curDAL.GetAllCurrencies();
		SelectCurrencyAdapter adapter = new SelectCurrencyAdapter(this,
				R.layout.list_item_dialog_select_currency, currencies);

        // add new
        CurrencyModel item = new CurrencyModel();
        item.Name = getString(R.string.AddNewCurrency);
        // ID -2 marks the extra add-new-currency entry appended after the real currencies; OnClose
        // checks it to open EditCurrency instead of assigning a currency.
        item.ID = -2;
        currencies.add(item);

		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int selectedIndex) {

                if(currencies.get(selectedIndex).ID == -2) {
                    AddNewCurrency();
                } else {
    				account.CurrencyID = currencies.get(selectedIndex).ID;
                    account.CurrencyName = currencies.get(selectedIndex).Name;
                    InitUI();
                }
			}
		});
		dialog.Show(this, getString(R.string.SelectCurrency), adapter);
	}

	/**
	 * Toggles UseByDefault on the in-memory account, with the dialog starting from its current
	 * value.
	 */
	private void SetDefaultItemClick() {
		SwitchDialog dialog = new SwitchDialog();

		dialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {

			@Override
			public void OnClose(boolean isChecked) {
				account.UseByDefault = isChecked;
				InitUI();
			}
		});
		dialog.Show(this, "  " + getString(R.string.UseByDefault),
				account.UseByDefault);
	}

	/**
	 * Toggles IsHidden on the in-memory account, with the dialog starting from its current value.
	 */
	private void SetIsHiddenItemClick() {
		SwitchDialog dialog = new SwitchDialog();

		dialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {

			@Override
			public void OnClose(boolean isChecked) {
				account.IsHidden = isChecked;
				InitUI();
			}
		});
		dialog.Show(this, "  " + getString(R.string.IsHidden), account.IsHidden);
	}

	/**
	 * When account is null, the user is sent to MainActivity and an empty list is returned, so
	 * InitUI shows no rows.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();

		if (account == null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return items;
		}

		GenericUIListModel name = new GenericUIListModel();
		name.ItemName = getString(R.string.EditCategoryName);
		name.ItemValue = account.AccountName;
		name.ImageResourceID = R.drawable.wedit_32_32;
		name.ItemId = 1;
		items.add(name);

		GenericUIListModel currency = new GenericUIListModel();
		currency.ItemName = getString(R.string.Currency);
		// CurrencyID -1 means the account has no currency; that is shown as NotDefined, and the
		// startup balance is then shown without a currency suffix.
		if (account.CurrencyID != -1)
			currency.ItemValue = account.CurrencyName;
		else
			currency.ItemValue = getString(R.string.NotDefined);
		currency.ImageResourceID = R.drawable.wedit_32_32;
		currency.ItemId = 3;
		items.add(currency);

		GenericUIListModel ammount = new GenericUIListModel();
		ammount.ItemName = getString(R.string.StartupBalance);
		// Example: a StartupAmount of 250 in a currency named EUR shows as the formatted 250, a
		// space, then EUR.
		if (account.CurrencyID != -1)
			ammount.ItemValue = nf.format(account.StartupAmount) + " " + account.CurrencyName;
		else
			ammount.ItemValue = nf.format(account.StartupAmount);
		ammount.ImageResourceID = R.drawable.wedit_32_32;
		ammount.ItemId = 5;
		items.add(ammount);

		GenericUIListModel useByDefault = new GenericUIListModel();
		useByDefault.ItemName = getString(R.string.UseByDefault);
		if (account.UseByDefault)
			useByDefault.ItemValue = getString(R.string.yes);
		else
			useByDefault.ItemValue = getString(R.string.no);
		useByDefault.ImageResourceID = R.drawable.wedit_32_32;
		useByDefault.ItemId = 2;
		items.add(useByDefault);

		GenericUIListModel hidden = new GenericUIListModel();
		hidden.ItemName = getString(R.string.IsHidden);
		if (account.IsHidden)
			hidden.ItemValue = getString(R.string.yes);
		else
			hidden.ItemValue = getString(R.string.no);
		hidden.ImageResourceID = R.drawable.wedit_32_32;
		hidden.ItemId = 6;
		items.add(hidden);


		GenericUIListModel icon = new GenericUIListModel();
		icon.ItemName = getString(R.string.Icon);
		// The icon row shows the account's own icon resource in place of the edit glyph and
		// carries no text value.
		icon.ImageResourceID = account.IconID;
		icon.ItemId = 4;
		items.add(icon);

		return items;
	}

	private void SetAmountItemClick() {
		EnterAmmountDialog dialog = new EnterAmmountDialog();

		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float newAmmount) {
				if (account != null)
					account.StartupAmount = newAmmount;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SetStartupBalance),
				account.StartupAmount);
	}

	/**
	 * If UpdateAccount returns false, the activity stays open and shows an alert; on success the
	 * widgets are refreshed, the account Id is returned under result with RESULT_OK, and the
	 * activity finishes.
	 */
	public void SaveAccount() {
		if (!dal.UpdateAccount(account)) {
			Context ctx1 = ctx;
			// Themes other than Modern wrap the context in the Holo dialog theme before the alert
			// is built.
			if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
				ctx1 = new ContextThemeWrapper(ctx,
						android.R.style.Theme_Holo_Dialog);
			}
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx1);
			alertDialog.setMessage(R.string.canontDeleteAccountOneActive);
			alertDialog.setTitle(R.string.UnabletoDelete);
			alertDialog.show();
			return;
		} else {
			NotifyWidgetOnDatachnage();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", account.Id);
			setResult(RESULT_OK, resultIntent);
			finish();
		}

	}

	public void DeleteAccount() {
		// The first attempt passes false, and the DAL's result picks the path: Ok refreshes the
		// widgets and finishes, Warning asks before retrying with true, and Error shows an alert
		// and keeps the screen open.
		DbHelper.eOperationResults operationResult = dal.RemoveAccount(account.Id, false);
		Context ctx1 = ctx;

		if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
			ctx1 = new ContextThemeWrapper(ctx,
					android.R.style.Theme_Holo_Dialog);
		}

		switch (operationResult) {
			case Ok:
				NotifyWidgetOnDatachnage();
				finish();
				break;
			case Warning:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button acts; choosing no just closes the dialog and
						// leaves the account in place.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dal.RemoveAccount(account.Id, true);
								NotifyWidgetOnDatachnage();
								finish();
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx1);
				builder.setTitle(R.string.WARNING);
				builder.setMessage(R.string.canontDeleteAccountInUseByTransactions)
						.setPositiveButton(R.string.yes, dialogClickListener)
						.setNegativeButton(R.string.no, dialogClickListener).show();
				break;
			case Error:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx1);
				alertDialog.setMessage(R.string.canontDeleteAccountOneActive);
				alertDialog.setTitle(R.string.UnabletoDelete);
				alertDialog.show();
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_accounts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_AccountSettings_Delete: {
				DeleteAccount();
				return true;
			}
			case R.id.menu_AccountSettings_Update: {
				SaveAccount();
				return true;
			}
			// Up navigation goes to MainActivity without saving, clearing activities above it,
			// then falls through to the superclass handler.
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Authorization is checked on every return to the foreground, before the rows are rebuilt.
		SecurityHelper.CheckAuthorization(this);
		InitUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent is handled, whatever the request or result code; its result extra is
		// read as a currency id, defaulting to 0, and is applied only when that currency exists
		// and an account is loaded.
		if (data != null) {
			int returnedID = data.getIntExtra("result", 0);
			CurrencyModel curr = curDAL.GetCurrency(returnedID);
			if (account != null && curr != null) {
				account.CurrencyID = curr.ID;
				account.CurrencyName = curr.Name;
				InitUI();
			}
		}
	}

	/**
	 * MoneyWidget instances are told that their account list data changed, while all
	 * IncomeExpenseWidget instances get an explicit update broadcast carrying their ids.
	 */
	private void NotifyWidgetOnDatachnage() {
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), MoneyWidget.class));
		for (int id : ids) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.accountListViewWidget);
		}

		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), IncomeExpenseWidget.class));

		Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				null, this, IncomeExpenseWidget.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		this.sendBroadcast(updateIntent);
	}

}
