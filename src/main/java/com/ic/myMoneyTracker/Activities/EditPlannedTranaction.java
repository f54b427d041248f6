package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity.eThemeType;
import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.ReportListAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.PlannedTransactionsDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectGroupDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SeletccNumberDialog;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.LocationDescription;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Models.TransactionModel.eRecurencyType;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen for creating or editing a planned transaction. All edits go to the in-memory model, and
 * the list is rebuilt after each change. Nothing reaches the database until save, delete, skip or
 * make payment is chosen.
 */
public class EditPlannedTranaction extends Activity {

	private AccountsDAL accDAL;
	private DebtDAL dDal;
	private DebtModel debt;
	private CategoryDAL catDAL;
	private CurrencyDAL currencyDAL;
	private PlannedTransactionsDAL transDAL;
	private AccountModel account;
	private TransactionModel transation;
	private NumberFormat nf;
	private Context ctx;
	private List<GeneralisedCategoryModel> categories;
	private List<AccountModel> accounts;
	SettingsDAL settings;
	private boolean locationRequested = false;
	private AdView adView;
	private LinearLayout adsLayout;
	private boolean isAccountTransfer = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the inflated layout uses the chosen theme.
		ThemeHelper.ApplyTheme(this);
		ctx = this;

		settings = new SettingsDAL(this);

		setContentView(R.layout.plannedtransaction_activity_edit);

		accDAL = new AccountsDAL(this);
		dDal = new DebtDAL(this);
		catDAL = new CategoryDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		transDAL = new PlannedTransactionsDAL(this);
		currencyDAL = new CurrencyDAL(this);

		ShowPlayServiceBannerAds();

		Intent takenIntent = getIntent();

		long transactionID = takenIntent.getLongExtra("TransactionID", -1);

		ActionBar bar = getActionBar();

		// -1 means "create new". An ID that no longer loads falls back to a new plan, while the
		// screen still shows the edit title and the payment buttons.
		if (transactionID != -1) {
			transation = transDAL.GetPlannedTransaction(transactionID);
			if (transation == null)
				transation = transDAL.GetNewPalnnedTransaction();
			bar.setTitle(com.ic.myMoneyTracker.R.string.EditTransaction);
			if (ThemeHelper.GetTheme(this) == eThemeType.Classic)
				bar.setIcon(com.ic.myMoneyTracker.R.drawable.amoney_48_48);
			
			this.findViewById(R.id.PaymentLayout).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.PaymentLayout).setVisibility(View.GONE);
			transation = transDAL.GetNewPalnnedTransaction();
			long transactionDateMilliseconds = takenIntent.getLongExtra("Date", -1);
			// A missing extra gives -1, so only a positive timestamp overrides the new plan's
			// default date.
			if (transactionDateMilliseconds > 0)
				transation.TransactionDate = DbHelper.DateFromMiliseconds(transactionDateMilliseconds);
		}

		bar.setDisplayHomeAsUpEnabled(true);

		// A saved model replaces the one loaded above, so unsaved edits survive recreation. If
		// deserialisation throws, the freshly loaded model is kept.
		if (savedInstanceState != null) {
			// check if we can deserialise the transaction model
			try {
				transation = (TransactionModel) savedInstanceState.getSerializable("transaction");
			} catch (Exception ex) {
				Log.e("TransactionManagement", "Deserialisation error" + ex.getMessage());
			}
		}

	}

	private void ShowPlayServiceBannerAds() {
		// Ads are built only for unlicensed installs. Any failure is logged and the screen
		// continues without a banner.
		if (!LicenseHelper.IsLicensed(this, false)) {
			this.adsLayout = (LinearLayout) this.findViewById(R.id.Adslayout);

			try {
				Location l = LocationHelper.GetLastLocation(this);
				AdRequest adRequest = null;
				if (l != null) {
					adRequest = new AdRequest.Builder().setLocation(l).build();
				} else {
					adRequest = new AdRequest.Builder().build();
				}
				this.adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {

					public void onAdLoaded() {
						try {
							// Adds the view only on the first load, so later ad refreshes do not
							// add it a second time.
							if (adsLayout.getChildCount() == 0)
								adsLayout.addView(adView);
						} catch (Throwable ex) {
							Log.e("throwable", "error", ex);
						}
					}

				});
			} catch (Throwable ex) {
				Log.e("throwable", "error", ex);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		try {
			if (this.adView != null)
				this.adView.destroy();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	public void onPause() {
		try {
			if (this.adView != null)
				this.adView.pause();
		} catch (Exception ex) {
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.ic.myMoneyTracker.R.menu.activity_manage_transaction, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent nextActivity = null;
		switch (item.getItemId()) {
		// Returns to MainActivity and clears the activities above it. It breaks rather than
		// returning, so super still sees the item.
		case android.R.id.home:
			nextActivity = new Intent(this, MainActivity.class);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(nextActivity);
			break;

		case R.id.menu_transactions_save:
			transDAL.SaveTransaction(transation);
			SecurityHelper.transactionEntered = true;
			NotifyWidgetOnDatachnage();
			finish();
			return true;
		case R.id.menu_transactions_delete:
			transDAL.DeleteTransaction(transation);
			NotifyWidgetOnDatachnage();
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the rows in display order. ItemId chooses the click action in InitUI, and -1 makes a
	 * row read-only.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> result = new ArrayList<GenericUIListModel>();
		CurrencyModel accountCurrency = null;

		GenericUIListModel item = null;
		// Item #1 Transaction date
		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.NextDate);
		item.ItemValue = this.GetDateString(transation.TransactionDate);
		item.ImageResourceID = R.drawable.wdate;
		// This ItemId is 9, not 1, so tapping the date row opens the schedule chooser (cases 8 and
		// 9) rather than the plain date picker.
		item.ItemId = 9;
		result.add(item);

		// Item #2 Category
		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.groupDef);
		int subCategoryID = transation.Category.SubCategoryID;
		if (subCategoryID != -1) {
			item.ItemValue = transation.Category.SubCategoryName;
			item.ImageResourceID = transation.Category.SubCategoryIconID;
		} else {
			item.ItemValue = transation.Category.CategoryName;
			item.ImageResourceID = transation.Category.IconID;
		}

		switch (transation.Category.CategoryType) {
		case Income:
			item.ItemSubTitleImage = R.drawable.plus16;
			item.ItemSubTitleName = this.getString(R.string.category_income);
			break;
		case Expense:
			item.ItemSubTitleImage = R.drawable.aminus16;
			item.ItemSubTitleName = this.getString(R.string.category_expense);
			break;
		case Transfer:
			item.ItemSubTitleImage = R.drawable.transfer_left_right_16;
			item.ItemSubTitleName = this.getString(R.string.category_transfer);
			break;
		}

		item.ItemId = 2;
		result.add(item);

		// Item #3 Account
		item = new GenericUIListModel();
		switch (transation.Category.CategoryType) {
		case Income:
			item.ItemName = this.getString(R.string.transfertoAccountDef);
			break;
		case Expense:
			item.ItemName = this.getString(R.string.takeFromAccount);
			break;
		case Transfer:
			item.ItemName = this.getString(R.string.takeFromAccount);
			break;
		}
		accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);

		account = accDAL.GetAccount(transation.AccountID);

		item.ItemValue = account.AccountName;
		item.ImageResourceID = account.IconID;
		// A plan tied to a debt gets ItemId -1, which no click case handles, so its account row
		// cannot be changed from here.
		if (transation.DebtID == -1)
			item.ItemId = 3;
		else
			item.ItemId = -1;
		result.add(item);

		// Item #4 Amount
		// we alway present the trasnaction ammount as positive
		transation.TransactionAmmount = Math.abs(transation.TransactionAmmount);
		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.amountDef);
		if (accountCurrency != null)
			item.ItemValue = nf.format(transation.TransactionAmmount) + " " + accountCurrency.Name;
		else
			item.ItemValue = nf.format(transation.TransactionAmmount);
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 4;
		result.add(item);

		// Item #5 Comments
		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.commentsDef);
		item.ItemValue = transation.TransactionComments;
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 5;
		result.add(item);
		if (transation.Category.CategoryType == eCategoryType.Transfer) {
			// Transfer to account
			CurrencyModel secondAccountCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
			// default the transfer account to the source account if not set
			if (transation.TransferToAccountID == -1) {
				transation.TransferToAccountID = transation.AccountID;
			}

			// Item #6 Transfer Account
			AccountModel account = accDAL.GetAccount(transation.TransferToAccountID);
			item = new GenericUIListModel();
			item.ItemName = this.getString(R.string.transfertoAccountDef);
			item.ItemValue = account.AccountName;
			item.ImageResourceID = account.IconID;
			// fill TransferToAmmount if it was not filled before
			if (transation.TransferToAmmount == -1) {
				CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
				CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
				float changerate = (float) 1;
				if (fromCurrency != null && toCurrency != null)
					changerate = currencyDAL.GetExchangeRate(fromCurrency.ID, toCurrency.ID);
				transation.TransferToAmmount = transation.TransactionAmmount * changerate;
			}
			item.ItemId = 6;
			result.add(item);

			// Item #7 Transfer to amount
			item = new GenericUIListModel();
			item.ItemName = this.getString(R.string.transfertoAmountDef);
			if (secondAccountCurrency != null)
				item.ItemValue = nf.format(transation.TransferToAmmount) + " " + secondAccountCurrency.Name;
			else
				item.ItemValue = nf.format(transation.TransferToAmmount);
			item.ImageResourceID = R.drawable.wedit_32_32;
			item.ItemId = 7;
			result.add(item);
		}

		// Item #8 Transaction Recurency
		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.Schedule);
		item.ItemValue = GetRecurencyString(transation);
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 8;
		result.add(item);

		// The setting is stored as a string; only "true" (any case) enables the device row, and a
		// missing setting reads as false.
		Boolean isDrobboxSyncEnabled = Boolean.valueOf(settings.getSharedPreferencesSetting("drobboxSyncEnabled", String.valueOf(false)));
		if (isDrobboxSyncEnabled) {
			// A missing device ID is filled with the "Unknown" text in the model itself, so it is
			// saved that way.
			if (transation.DeviceID == null)
				transation.DeviceID = ctx.getString(R.string.Unknown);
			// Item #9 DeviceName
			item = new GenericUIListModel();
			item.ItemName = ctx.getString(R.string.Device_ID);
			item.ItemValue = transation.DeviceID;
			item.ImageResourceID = -1;
			item.ItemId = -1;
			result.add(item);
		}
		return result;
	}

	private String GetRecurencyString(TransactionModel transaction) {
		String result = "none";
		Date date = null;
		// The meaning of RecurencyDate depends on RecurencyType: Ones stores epoch milliseconds,
		// Weekly a Calendar.DAY_OF_WEEK value (1 = Sunday), Monthly a day of month, and Daily is
		// set to -1. An unmatched type leaves the literal "none".
		switch (transaction.RecurencyType) {
		case Ones:
			date = DbHelper.DateFromMiliseconds(transaction.RecurencyDate);
			result = this.getString(R.string.OnesAt) + " " + GetDateStringShort(date);
			break;
		case Daily:
			result = this.getString(R.string.Daily);
			break;
		case Weekly:
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Moves the current date onto the stored weekday within the same week; only the
			// weekday name is used, so which week it lands in does not matter.
			calendar.set(Calendar.DAY_OF_WEEK, (int) transaction.RecurencyDate);
			result = this.getString(R.string.WeeklyEach) + " " + this.GetDayOfWeekName(calendar.getTime());
			break;
		case Monthly:
			result = this.getString(R.string.Monthly) + " " + (transaction.RecurencyDate) + " " + this.getString(R.string.day);
			break;
		}

		return result;
	}

	private String GetDayOfWeekName(Date date) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE");
		return simpleDateformat.format(date);
	}

	private String GetDateString(Date date) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE, dd MMMM yyyy");

		return simpleDateformat.format(date);
	}

	private String GetDateStringShort(Date date) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd MMM yyyy");

		return simpleDateformat.format(date);
	}

	private void InitUI() {
		RefreshLocation();
		GenericManagementAdapter transAdapter = new GenericManagementAdapter(this, R.layout.list_item_generic, this.BuildItemsList());

		ListView listview = ((ListView) this.findViewById(R.id.ManageTransactionListView));
		listview.setAdapter(transAdapter);
		// set onClick listner for skip transaction
		Button b = (Button) this.findViewById(R.id.buttonSkipPayment);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// if transaction is one time delete it
				if (transation.RecurencyType == eRecurencyType.Ones)
					transDAL.DeleteTransaction(transation);
				else {
					// if transaction is regular find the next transaction data
					// and save it
					// find the next date and save the transaction
					transation.TransactionDate = transDAL.CalculateNextRunTime(transation);
					transDAL.SaveTransaction(transation);

				}
				// finish the activity
				NotifyWidgetOnDatachnage();
				finish();

			}

		});
		// set onClick listner for make payment
		b = (Button) this.findViewById(R.id.buttonMakePayment);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Save the transaction as a new regular transaction
				// if transaction is one time delete it

				long transID = transation.TransactionID;
				String planGuid = transation.GuidID;
				// The same model is saved once through TransactionDAL as an actual transaction.
				// The ID is set to -1 and a fresh GUID given for that save, as the comment above
				// says it becomes a new regular transaction (each payment of a recurring plan its
				// own). Both are restored before the planned row is deleted or advanced, so those
				// calls act on the original planned record.
				transation.TransactionID = -1;
				transation.GuidID = UUID.randomUUID().toString();
				TransactionDAL transdal = new TransactionDAL(ctx);
				// Must run before the save so the stored transaction carries the alternative
				// currency amount.
				FillAlternativeCurrencyAmount();
				transdal.SaveTransaction(transation);
				transation.TransactionID = transID;
				transation.GuidID = planGuid;

				if (transation.RecurencyType == eRecurencyType.Ones)
					transDAL.DeleteTransaction(transation);
				else {
					// if transaction is regular find the next transaction data
					// and save it
					// find the next date and save the transaction
					transation.TransactionDate = transDAL.CalculateNextRunTime(transation);
					transDAL.SaveTransaction(transation);

				}
				// finish the activity
				NotifyWidgetOnDatachnage();
				finish();

			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listview = (ListView) findViewById(R.id.ManageTransactionListView);
				GenericUIListModel item = (GenericUIListModel) listview.getItemAtPosition(position);
				switch (item.ItemId) {
				case 1: // Date Item
					SelectDateItemClick();
					break;
				case 2: // category item
					SelectCategoryItemClick();
					break;
				case 3: // Account Item
					SelectAccountItemClick(false);
					break;
				case 4: // Amount Item
					SetAmountItemClick(false);
					break;
				case 5: // Comments Item
					EnterCommentsItemClick(transation.TransactionComments);
					break;
				case 6: // Transfer To account item
					SelectAccountItemClick(true);
					break;
				case 7: // Transfer To amount item
					SetAmountItemClick(true);
					break;
				case 8: // Transaction Recurency
				case 9: // Transaction Recurency
					SelectRecurencyClick();
					break;

				}

			}

		});

	}

	private void FillAlternativeCurrencyAmount() {
		CurrencyModel alternativeCurrency = currencyDAL.GetAlternativeCurrency();
		if (alternativeCurrency != null) {
			CurrencyModel currency = currencyDAL.GetAccountCurrency(transation.AccountID);
			if (currency != null) {
				// get the Exchnagerate
				float exchangeRate = currencyDAL.GetExchangeRate(currency.ID, alternativeCurrency.ID);
				transation.AlternativeCurrencyAmount = exchangeRate * transation.TransactionAmmount;
				transation.AlternativeCurrencyName = alternativeCurrency.Name;
			}
		}
	}

	private void SelectRecurencyClick() {
		// Init the list for the select recurency dialog
		final List<GenericUIListModel> list = new ArrayList<GenericUIListModel>();
		GenericUIListModel item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.SelectRecurencyOnes);
		item.ItemId = 1;
		item.ImageResourceID = R.drawable.wdate;
		list.add(item);

		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.SelectRecurencyDaily);
		item.ItemId = 2;
		item.ImageResourceID = R.drawable.wdate;
		list.add(item);

		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.SelectRecurencyWeekly);
		item.ItemId = 3;
		item.ImageResourceID = R.drawable.wdate;
		list.add(item);

		item = new GenericUIListModel();
		item.ItemName = this.getString(R.string.SelectRecurencyMonthly);
		item.ItemId = 4;
		item.ImageResourceID = R.drawable.wdate;
		list.add(item);

		ReportListAdapter adapter = new ReportListAdapter(this, R.layout.list_item_reports_list, list);
		SelectItemDialog dialog = new SelectItemDialog();

		dialog.Show(this, this.getString(R.string.Schedule), adapter);

		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(int position) {
				eRecurencyType selectedItem = eRecurencyType.Ones; // Default to
																	// ones time
				switch (list.get(position).ItemId) {
				case 1: // Ones time
					selectedItem = eRecurencyType.Ones;
					break;
				case 2: // Daily
					selectedItem = eRecurencyType.Daily;
					break;
				case 3: // Weekly
					selectedItem = eRecurencyType.Weekly;
					break;
				case 4: // Monthly
					selectedItem = eRecurencyType.Monthly;
					break;
				}
				SetRecurencyClick(selectedItem);

			}
		});

	}

	/**
	 * Ones goes to the date picker, Daily is set at once, and Weekly and Monthly ask for a day
	 * number first (1 to 7 or 1 to 31).
	 */
	private void SetRecurencyClick(final eRecurencyType recurencyType) {
		SeletccNumberDialog d = new SeletccNumberDialog();
		switch (recurencyType) {
		case Ones:
			SelectDateItemClick();
			break;
		case Daily:
			// just set the properties and init UI
			transation.RecurencyType = recurencyType;
			transation.RecurencyDate = -1;
			// Same reset-then-recompute order as the number dialog below; daily needs no day
			// value, so RecurencyDate is -1.
			transation.TransactionDate = DbHelper.DateFromMiliseconds(0);
			transation.TransactionDate = transDAL.CalculateNextRunTime(transation);
			this.InitUI();
			break;
		case Weekly:
			DateFormatSymbols symbols = new DateFormatSymbols();
			String[] weekDays = symbols.getShortWeekdays();
			// Skip the empty day cell
			String[] eachWeekDay = new String[7];
			// getShortWeekdays returns eight entries with index 0 empty, because Calendar weekdays
			// start at 1. Copying indices 1 to 7 makes dialog value 1 show Sunday's name and 7
			// Saturday's, matching what GetRecurencyString reads back.
			System.arraycopy(weekDays, 1, eachWeekDay, 0, 7);

			d.Show(this, this.getString(R.string.SelectDayOfWeek), 1, 7, transation.RecurencyDate, eachWeekDay);
			break;
		case Monthly:
			d.Show(this, this.getString(R.string.SelectDayOfMonth), 1, 31, transation.RecurencyDate, null);
			break;
		}
		// The observer is attached for every type, but only the weekly and monthly branches show
		// this dialog. For Ones the date picker handles the choice instead.
		d.setCloseDialogEventObserver(new SeletccNumberDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(int value) {
				transation.RecurencyDate = value;
				transation.RecurencyType = recurencyType;
				// The date is reset to the zero-millisecond date before it is recomputed, so
				// CalculateNextRunTime receives the new type and day with the reset date rather
				// than the old one.
				transation.TransactionDate = DbHelper.DateFromMiliseconds(0);
				transation.TransactionDate = transDAL.CalculateNextRunTime(transation);
				// Refresh UI

				InitUI();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
		// The list, adapter and click listeners are rebuilt on every resume, so edits made in
		// child activities show up.
		InitUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			// Stores the whole model so that onCreate can restore it over the database copy.
			outState.putSerializable("transaction", this.transation);
		} catch (Exception ex) {
			Log.e("TransactionManagement", "onSaveInstanceState Serialisation Error" + ex.getMessage());
		}

	}

	private void SetAmountItemClick(boolean isTransferToAmmount) {
		EnterAmmountDialog dialog = new EnterAmmountDialog();

		// With the transfer to ammount we just ask the user to enter the
		// ammount
		if (isTransferToAmmount) {
			dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

				public void OnClose(float result) {

					transation.TransferToAmmount = result;
					InitUI();

				}
			});
			dialog.Show(this, this.getString(R.string.SetAmmount), transation.TransferToAmmount);
		} else {
			// With the regular ammount the transfer to ammount is recalculated
			// for transfer transactions
			dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

				public void OnClose(float result) {

					transation.TransactionAmmount = result;
					if (transation.Category.CategoryType == eCategoryType.Transfer) {
						// adjust the transfer to ammount according to the
						// current change rate
						CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

						// Changing the source amount always recalculates the destination amount
						// for transfers, overwriting any amount entered by hand through item 7.
						float changerate = (float) 1;
						if (accountCurrency != null && trasnertoCurrency != null)
							changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
						transation.TransferToAmmount = transation.TransactionAmmount * changerate;
					}
					InitUI();

				}
			});

			dialog.Show(this, this.getString(R.string.SetAmmount), transation.TransactionAmmount);
		}
	}

	private void SelectCategoryItemClick() {
		SelectGroupDialog dialog = new SelectGroupDialog(this);
		dialog.setCloseDialogEventObserver(new SelectGroupDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(GeneralisedCategoryModel item) {

				// -3 and -4 are entries of the group dialog that ask for a new category or
				// subcategory; any other value is a real selection.
				if (item.SubCategoryID == -3) {
					// add new category
					AddNewCategoryItem();
				} else if (item.SubCategoryID == -4) {
					// add new sub category
					AddNewSubCategoryItem(item.CategoryID);
				} else {
					transation.Category = item;
					// re calculate the transfer ammount
					if (transation.Category.CategoryType == eCategoryType.Transfer) {
						// adjust the transfer to ammount according to the
						// current change rate
						CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

						float changerate = (float) 1;
						if (accountCurrency != null && trasnertoCurrency != null)
							changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
						transation.TransferToAmmount = transation.TransactionAmmount * changerate;
					}

					InitUI();
				}
			}
		});
		dialog.Show();

	}

	private void SelectAccountItemClick(boolean selectTransferAccount) {
		accounts = accDAL.GetAllAccountsList(false);
		// Add the "new account" item
		AccountModel item = new AccountModel();
		item.AccountName = ctx.getString(R.string.AddNewAccount);
		item.IconID = R.drawable.waction_list_add_icon;
		// Id -2 marks the appended "add new account" entry; both close handlers check for it
		// before treating the choice as a real account.
		item.Id = -2;
		item.CurrencyName = "";
		item.CurrencyID = -1;
		accounts.add(item);

		// create the adapter
		SelectAccountAdapter adapter = new SelectAccountAdapter(this, R.layout.list_item_dialog_select_account, accounts);

		// create the select account dialog
		SelectItemDialog dialog = new SelectItemDialog();
		// Kept in a field because the "new account" path returns through onActivityResult.
		// AddNewAccountOnResult needs it to know whether the new account is the source or the
		// destination.
		this.isAccountTransfer = selectTransferAccount;
		if (isAccountTransfer) {
			dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

				@Override
				public void OnClose(int itemPosition) {
					if (accounts.get(itemPosition).Id == -2) {
						// New Account selected, open the account editor
						NewAccount();
					} else {
						transation.TransferToAccountID = accounts.get(itemPosition).Id;
						// re calculate the transfer ammount
						CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

						float changerate = (float) 1;
						if (accountCurrency != null && trasnertoCurrency != null)
							changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
						transation.TransferToAmmount = transation.TransactionAmmount * changerate;

						InitUI();
					}
				}
			});
		} else {
			dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

				@Override
				public void OnClose(int itemPosition) {
					if (accounts.get(itemPosition).Id == -2) {
						// New Account selected, open the account editor
						NewAccount();
					} else {
						transation.AccountID = accounts.get(itemPosition).Id;
						// re calculate the transfer ammount
						if (transation.Category.CategoryType == eCategoryType.Transfer) {
							// adjust the transfer to ammount according to the
							// current change rate
							CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
							CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

							float changerate = (float) 1;
							if (accountCurrency != null && trasnertoCurrency != null)
								changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
							transation.TransferToAmmount = transation.TransactionAmmount * changerate;
						}
						InitUI();
					}

				}
			});
		}

		dialog.Show(this, this.getString(R.string.SelectAccount), adapter);
	}

	private void NewAccount() {
		// Open edit account activity
		Intent intent = new Intent(this, EditAccounts.class);
		startActivityForResult(intent, 3);
	}

	private void AddNewCategoryItem() {

		Intent categoryIntent = new Intent(this.ctx, EditCategory.class);
		// Set the request code to any code we like, you can identify a specific
		// call later
		// in onActivityResult using the request code
		startActivityForResult(categoryIntent, 1);

	}

	private void AddNewSubCategoryItem(int CategoryID) {

		Intent categoryIntent = new Intent(this.ctx, EditSubCategory.class);
		categoryIntent.putExtra("ParentCategory", CategoryID);

		// Set the request code to any code we like, you can identify a specific
		// call later
		// in onActivityResult using the request code
		startActivityForResult(categoryIntent, 2);

	}

	private void NewCategoryOnResult(int requestCode, int resultCode, Intent data) {
		// set the new category if we returned from new category with ok and a
		// not -1 result
		if (resultCode == RESULT_OK) {
			// Only an OK result with an ID other than -1 changes the category; request code 2
			// means the ID refers to a subcategory.
			Integer newCategoryID = Integer.valueOf(data.getIntExtra("result", -1));
			if (newCategoryID != -1) {
				// Get the new category object and set it to the model
				GeneralisedCategoryModel item = null;
				if (requestCode == 2)// New Sub category
					item = catDAL.GetSubCategory(newCategoryID);
				else
					// new Category
					item = catDAL.GetCategory(newCategoryID);

				transation.Category = item;
				if (transation.Category.CategoryType == eCategoryType.Transfer) {
					// adjust the transfer to ammount according to the
					// current change rate
					CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
					CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

					float changerate = (float) 1;
					if (accountCurrency != null && trasnertoCurrency != null)
						changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
					transation.TransferToAmmount = transation.TransactionAmmount * changerate;
				}
				InitUI();
			}
		}

	}

	private void AddNewAccountOnResult(int requestCode, int resultCode, Intent data) {
		// set the new account if we returned from new account with ok and a
		// not -1 result
		if (transation == null)
			return;
		if (requestCode == 3 && resultCode == RESULT_OK) {
			Integer newAccountID = Integer.valueOf(data.getIntExtra("result", -1));
			if (newAccountID != -1) {
				// set the new account to the model
				if (isAccountTransfer) {
					transation.TransferToAccountID = newAccountID;
					// re calculate the transfer ammount
					CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
					CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

					float changerate = (float) 1;
					if (accountCurrency != null && trasnertoCurrency != null)
						changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
					transation.TransferToAmmount = transation.TransactionAmmount * changerate;

					InitUI();
				} else {
					transation.AccountID = newAccountID;
					if (transation.Category.CategoryType == eCategoryType.Transfer) {
						CurrencyModel accountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel trasnertoCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);

						float changerate = (float) 1;
						if (accountCurrency != null && trasnertoCurrency != null)
							changerate = currencyDAL.GetExchangeRate(accountCurrency.ID, trasnertoCurrency.ID);
						transation.TransferToAmmount = transation.TransactionAmmount * changerate;
					}
					InitUI();
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// See which child activity is calling us back.
		switch (requestCode) {
		// Request codes: 1 new category, 2 new subcategory, 3 new account, 12345 voice input. They
		// must match the startActivityForResult calls.
		case 1// new Category
		:
			NewCategoryOnResult(requestCode, resultCode, data);
			break;
		case 2// New Sub category
		:
			NewCategoryOnResult(requestCode, resultCode, data);
			break;
		case 3// New Account
		:
			AddNewAccountOnResult(requestCode, resultCode, data);
			break;
		case 12345: // voice input
			HandleVoiceInput(requestCode, resultCode, data);
			break;

		}

	}

	private void HandleVoiceInput(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// take the first string the recognizer thought it could have heard
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recogniser returns candidates best first; the first one prefills the comments
			// dialog for the user to confirm.
			if (matches.size() > 0) {
				String firstResult = matches.get(0);
				this.EnterCommentsItemClick(firstResult);
			}
		}
	}

	private void EnterCommentsItemClick(String value) {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			public void OnClose(String result) {

				transation.TransactionComments = result;
				InitUI();

			}
		});

		dialog.Show(ctx, this.getString(R.string.EnterComments), value, true);
	}

	private void SelectDateItemClick() {
		Date newTransactionDate = null;
		Calendar cal = Calendar.getInstance();
		// set the selected date to be today if the recurency date is not set yet
		if (transation.RecurencyDate > 31) {
			newTransactionDate = DbHelper.DateFromMiliseconds(transation.RecurencyDate);
			cal.setTime(newTransactionDate);
		} else
			cal.setTime(new Date());
		DatePickerDialog dialog = null;
		if (ThemeHelper.GetTheme(this) == eThemeType.Classic) {
			dialog = new DatePickerDialog(this, android.R.style.Theme_Dialog, new PickDate(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));

		} else {
			dialog = new DatePickerDialog(this, new PickDate(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		}
		dialog.setTitle(this.getString(R.string.SelectDate));
		dialog.show();

	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			Calendar cal = Calendar.getInstance();
			// Month is zero-based, as both DatePicker and Calendar use it. The time is fixed at
			// 00:00:01, so the stored value is the start of that day. Picking a date always turns
			// the plan into a one-time plan at that instant.
			cal.set(year, monthOfYear, dayOfMonth, 0, 0, 1);
			transation.TransactionDate = cal.getTime();
			transation.RecurencyType = eRecurencyType.Ones;
			transation.RecurencyDate = DbHelper.DateToMiliseconds(cal.getTime());
			InitUI();
		}

	}

	private void RefreshLocation() {
		// Try to get the last location, to avoid multiple calls to get location
		// only perform the action once
		if (!locationRequested) {
			locationRequested = true;
			Thread contextThread = null;
			// Runs off the UI thread; the location fields are written into the model on the UI
			// thread. They are only filled if the lookup finishes before the model is saved.
			contextThread = new Thread(new Runnable() {
				public void run() {
					try {
						final Location location = LocationHelper.GetLastLocation(ctx);
						if (location != null) {
							final LocationDescription description = LocationHelper.GetLocationDescription(location, ctx);
							runOnUiThread(new Runnable() {
								public void run() {
									transation.Latitude = location.getLatitude();
									transation.Longtitude = location.getLongitude();
									transation.LocationDescription = description.FullAdress;
									transation.LocationShortDescription = description.ShortDescription;
								}
							});
						} // location found

					} catch (Throwable t) {
						Log.e("GetLocation", "Error", t);
					}
				}
			});
			contextThread.start();
		}
	}

	private void NotifyWidgetOnDatachnage() {
		SettingsDAL settings = new SettingsDAL(this);
		// Notifications default to enabled when the setting is absent.
		boolean isNotificationsVisible = Boolean.valueOf(settings.GetSetting("NotificationsEnabled", "true"));

		if (isNotificationsVisible)
			startService(new Intent(this, MoneyNotificationService.class));
		// List-backed widgets are told their collection data changed; the income/expense widget
		// instead receives a full update broadcast with all of its IDs.
		int[] moneywWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
		for (int i : moneywWidgetIDs) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.accountListViewWidget);
		}

		int[] budgetWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
		for (int i : budgetWidgetIDs) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
		}

		int[] incomeExpenseWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), IncomeExpenseWidget.class));
		Intent widgetUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, incomeExpenseWidgetIDs);
		sendBroadcast(widgetUpdateIntent);

	}

}
