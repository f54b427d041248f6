/*
 * Lets the user create, edit or duplicate a budget through a list of tappable setting rows, then
 * save or delete it. onCreate loads the budget, or a new one, through BudgetDAL. onResume and
 * every dialog callback rebuild the list through InitUI and BuildItemsList, so the rows always
 * reflect the in-memory budget. The static budgetCategories list is shared state: BuildItemsList
 * fills it on demand and SaveBudget writes it into the budget. Saving or deleting then refreshes
 * the notification service and the widgets before finishing.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditBudget extends Activity {
	BudgetModel budget;
	CurrencyDAL curDAL;
	CurrencyModel currentCurrency = null;
	/**
	 * Public and static, so it is reachable outside this instance. onCreate resets it to null, and
	 * BuildItemsList reloads it only while it is null, so category changes held here survive list
	 * rebuilds until SaveBudget stores them.
	 */
	public static List<BudgetDetailsModel> budgetCategories; // Temp list

	/**
	 * Set just before SelectDateItemClick and read again by PickDate, so one flag picks both the
	 * date the picker opens on and the field the result is written to.
	 */
	private boolean IsOpenDate;

	private NumberFormat nf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_budget);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		// Get local DAL
		dal = new BudgetDAL(this);
		curDAL = new CurrencyDAL(this);
		// Clear local data
		budgetCategories = null;
		// Get passed in budget id - if one was passed
		Intent intent = getIntent();

		// -1 marks "no budget passed" and leads to a fresh budget from GetNewBudget.
		int ItemId = intent.getIntExtra("BudgetID", -1);
		boolean IsDupliacte = intent.getBooleanExtra("Duplicate", false);

		if (ItemId != -1) {
			// Get passed in budget
			budget = dal.GetBudget(ItemId);
			// Load the budget's details
			budget.Details = dal.GetBudgetDetails(budget.BudgetID);

			// DuplicateBudget sets the id to -1, so the loaded details are kept here; otherwise
			// BuildItemsList would look up details for id -1 instead of the source budget.
			if (IsDupliacte) {
				budget = DuplicateBudget(budget);
				budgetCategories = budget.Details;
			}
		} else
			// Init a new budget
			budget = dal.GetNewBudget();

		// -1 means no currency chosen, so currentCurrency stays null and the rows show the amount
		// alone and "not defined" for the currency.
		if (budget.CurrencyID != -1)
			currentCurrency = curDAL.GetCurrency(budget.CurrencyID);

		// Init Action Bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.EditBudget);

		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.settings_48_48);

	}

	List<CurrencyModel> currencies;

	/**
	 * Each row's ItemId (1 to 6) is the key the click handler switches on. The amount row uses -1,
	 * which matches no case, so tapping it does nothing.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();
		GenericUIListModel item;
		item = new GenericUIListModel();
		item.ItemName = getString(R.string.EditBudgetName);
		item.ItemValue = budget.BudgetName;
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 1;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.OpenDate);
		item.ItemValue = GetDateString(budget.OpendDate);
		item.ImageResourceID = R.drawable.wdate;
		item.ItemId = 2;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.CloseDate);
		item.ItemValue = GetDateString(budget.CloseDate);
		item.ImageResourceID = R.drawable.wdate;
		item.ItemId = 3;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.BudgetGroups);
		if (budgetCategories == null)
			budgetCategories = dal.GetBudgetDetails(budget.BudgetID);// Get
																		// from
																		// global
		item.ItemValue = String.format(getString(R.string.BudgetcategoriesSelectedPattent),
				budgetCategories.size());
		item.ImageResourceID = R.drawable.warrow_right_32_32;
		item.ItemId = 4;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.amountDef);
		if (budgetCategories == null)
			budgetCategories = dal.GetBudgetDetails(budget.BudgetID);
		// The amount row shows the sum of the categories' initial balances. For example,
		// categories of 100 and 50 show "150" plus the currency name, formatted by nf.
		if (currentCurrency != null)
			item.ItemValue = nf.format(GetInitialBalance()) + " " + currentCurrency.Name;
		else
			item.ItemValue = nf.format(GetInitialBalance());
		item.ImageResourceID = -1;
		item.ItemId = -1;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.Currency);
		if (currentCurrency != null)
			item.ItemValue = currentCurrency.Name;
		else
			item.ItemValue = getString(R.string.NotDefined);
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 5;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.Notifications);
		// Counts categories flagged SendDayLimit. For example, three categories with two flagged
		// give 2.
		int num = 0;
		for (BudgetDetailsModel dt : budgetCategories) {
			if (dt.SendDayLimit)
				num++;
		}
		item.ItemValue = String.format(getString(R.string.BudgetcategoriesSelectedPattent), num);
		item.ImageResourceID = R.drawable.warrow_right_32_32;
		item.ImageResourceID = R.drawable.warrow_right_32_32;
		item.ItemId = 6;
		items.add(item);

		return items;
	}

	/**
	 * Sums InitialBalance over budgetCategories as a float and gives 0 for an empty list. The list
	 * must already be non-null, which BuildItemsList ensures before calling.
	 */
	private float GetInitialBalance() {
		float res = 0;
		for (BudgetDetailsModel bd : budgetCategories)
			res += bd.InitialBalance;
		return res;
	}

	/**
	 * Formats with the device's locale date format, so the text follows the user's settings.
	 */
	private String GetDateString(Date dtDate) {
		return DateFormat.getDateFormat(getApplicationContext()).format(dtDate);
	}

	/**
	 * A new adapter is built on every call, so any change to budget appears once this runs. It is
	 * called from onResume and after each edit.
	 */
	private void InitUI() {
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic,
				BuildItemsList());
		ListView lvBudgets = (ListView) findViewById(R.id.ManageBudgetListView);
		lvBudgets.setAdapter(adapter);
		lvBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lvBudgets = (ListView) findViewById(R.id.ManageBudgetListView);
				// The row's ItemId is used rather than its position, so reordering rows in
				// BuildItemsList keeps the dispatch correct.
				GenericUIListModel item = (GenericUIListModel) lvBudgets.getItemAtPosition(position);
				switch (item.ItemId) {
				case 1:// Edit name
					EnterNameItemClick();
					break;
				case 2: // Open Date
					IsOpenDate = true;
					SelectDateItemClick();
					break;
				case 3: // Close date
					IsOpenDate = false;
					SelectDateItemClick();
					break;
				case 4: // Edit Categories
					EditCategoriesClick();
					break;
				case 5: // Select currency
					SelectCurrencyItemClick();
					break;
				case 6: // Select Notifications
					EditNotificationsClick();
					break;
				}
			}
		});
	}

	/**
	 * A sentinel currency with ID -2 is appended last. Choosing it opens EditCurrency instead of
	 * assigning a currency.
	 */
	private void SelectCurrencyItemClick() {
		currencies = curDAL.GetAllCurrencies();
		CurrencyModel c = new CurrencyModel();
		c.Name = getString(R.string.AddNewCurrency);
		c.ID = -2;
		currencies.add(c);
		SelectCurrencyAdapter adapter = new SelectCurrencyAdapter(this, R.layout.list_item_dialog_select_currency,
				currencies);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(int item) {
				if(currencies.get(item).ID == -2){
					AddNewCurrency();
				}else{
					// The currency is reloaded by id so currentCurrency matches what the list
					// displays.
					budget.CurrencyID = currencies.get(item).ID;
					currentCurrency = curDAL.GetCurrency(budget.CurrencyID);
					InitUI();
				}
			}

		});
		dialog.Show(EditBudget.this, getString(R.string.SelectCurrency), adapter);
	}

	/**
	 * Started without a result request and given only the currency id. This screen picks up the
	 * outcome when onResume rebuilds the list.
	 */
	private void EditCategoriesClick() {
		Intent i = new Intent(this, EditBudgetCategories.class);
		i.putExtra("CurrencyID", budget.CurrencyID);
		startActivity(i);
	}

	private void EditNotificationsClick() {
		Intent i = new Intent(this, EditNotificationCategories.class);
		i.putExtra("CurrencyID", budget.CurrencyID);
		startActivity(i);
	}

	/**
	 * The dialog opens with the current name. On close the text replaces the name, and the list is
	 * rebuilt.
	 */
	private void EnterNameItemClick() {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String text) {
				budget.BudgetName = text;
				InitUI();
			}
		});
		dialog.Show(EditBudget.this, getString(R.string.EnterBudgetName), budget.BudgetName);
	}

	// Select date clicked
	private void SelectDateItemClick() {
		DatePickerDialog dialog;
		// The calendar is seeded from the chosen date so the picker opens on it. The Classic theme
		// gets the Theme_Dialog style.
		Calendar c = Calendar.getInstance();
		if (IsOpenDate) {
			c.setTime(budget.OpendDate);
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
				dialog = new DatePickerDialog(this, android.R.style.Theme_Dialog, new PickDate(), c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			else
				dialog = new DatePickerDialog(this, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.SelectOpenDate);

		} else {
			c.setTime(budget.CloseDate);
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
				dialog = new DatePickerDialog(this, android.R.style.Theme_Dialog, new PickDate(), c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			else
				dialog = new DatePickerDialog(this, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.SelectCloseDate);
		}
		dialog.show();
	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			// set keeps the current time of day from getInstance, so the hour, minute and second
			// are then forced for each case.
			c.set(year, monthOfYear, dayOfMonth);

			if (IsOpenDate) {
				// Set to first moment of the day
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				budget.OpendDate = c.getTime();
			} else {
				// Set to last moment of the day
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				budget.CloseDate = c.getTime();
			}
			InitUI();

		}

	}

	/**
	 * Created in onCreate and shared by loading, saving and deleting.
	 */
	BudgetDAL dal;

	// Save budget and exit window
	public void SaveBudget() {
		// Copies the session's category list back so edits made in this screen are saved with the
		// budget.
		budget.Details = budgetCategories;
		dal.UpdateBudget(budget);
		// Runs after the write, so the service and widgets read the updated data.
		NotifyWidgetOnDatachnage();
		finish();
	}

	public void DeleteBudget() {
		dal.DeleteBudget(budget.BudgetID);
		NotifyWidgetOnDatachnage();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, before the UI is rebuilt.
		SecurityHelper.CheckAuthorization(this);
		// Init UI
		InitUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked. Any returned intent is treated as a currency
		// id under "result", defaulting to 0, and is applied only if that currency exists.
		if (data != null) {
			CurrencyModel cu = curDAL.GetCurrency(data.getIntExtra("result", 0));
			if (budget != null && cu != null) {
				budget.CurrencyID = cu.ID;
				currentCurrency = curDAL.GetCurrency(budget.CurrencyID);
				InitUI();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_budget, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to MainActivity, clearing the activities above it, without
			// saving.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		case R.id.menu_BudgetSettings_Update:
			SaveBudget();
			return true;
		case R.id.menu_BudgetSettings_Delete:
			DeleteBudget();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Mutates b in place and returns it. The new period starts the day after the old close date
	 * and lasts as long as the old one: a close on a month's last day gives an open at midnight on
	 * the next month's first day.
	 */
	private BudgetModel DuplicateBudget(BudgetModel b) {
		b.BudgetName += " -" + getString(R.string.CopySuffix);
		try {
			Calendar dtOpen = Calendar.getInstance();
			Calendar dtClose = Calendar.getInstance();
			dtOpen.setTime(b.CloseDate);
			dtOpen.add(Calendar.DATE, 1);
			// New period starts at the first moment of the day after the old close date
			dtOpen.set(Calendar.HOUR_OF_DAY, 0);
			dtOpen.set(Calendar.MINUTE, 0);
			dtOpen.set(Calendar.SECOND, 0);
			dtOpen.set(Calendar.MILLISECOND, 0);

			// The old period's length is added to the new open time, and the close is then moved
			// to the end of that day.
			long ms = DbHelper.milisecondsBetween(b.OpendDate, b.CloseDate);
			dtClose.setTime(DbHelper.DateFromMiliseconds(DbHelper.DateToMiliseconds(dtOpen.getTime()) + ms));
			// New period ends at the last second of its last day
			dtClose.set(Calendar.HOUR_OF_DAY, 23);
			dtClose.set(Calendar.MINUTE, 59);
			dtClose.set(Calendar.SECOND, 59);
			dtClose.set(Calendar.MILLISECOND, 0);
			b.OpendDate = dtOpen.getTime();
			b.CloseDate = dtClose.getTime();
		} catch (Exception e) {
			Log.e("DuplicateBudgetDates Error", e.toString());
		}
		// The copy drops the source id and uses -1, the same marker onCreate treats as "no
		// budget".
		b.BudgetID = -1;
		return b;
	}

	private void AddNewCurrency() {
		// Request code 1; the new currency comes back through onActivityResult.
		startActivityForResult(new Intent(this, EditCurrency.class), 1);
	}
	
	private void NotifyWidgetOnDatachnage() {
		// Update notification service - force update
		SettingsDAL dal = new SettingsDAL(this);
		// Boolean.valueOf yields true only for "true", ignoring case, so any other stored value
		// disables the forced check. A missing setting defaults to enabled.
		Boolean EnableNotifications = Boolean.valueOf(dal.GetSetting("NotificationsEnabled", "true"));
		if (EnableNotifications) {
			Intent i = new Intent(this, MoneyNotificationService.class);
			i.putExtra("ForceDayLimitCheck", true);
			this.startService(i);
		}
		// Notify Widget On Datachnage:
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), BudgetWidget.class));
		Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
		for (int i : ids) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
		}
	}
}
