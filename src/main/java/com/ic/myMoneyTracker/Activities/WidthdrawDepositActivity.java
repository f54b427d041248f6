/*
 * Records a withdrawal from a deposit as a transfer transaction: money leaves the deposit's
 * account and goes to a chosen target account. onCreate loads the deposit named by the "DepositId"
 * extra, then prefills an in-memory transaction with the "Deposit" transfer category and the
 * default account as target. The user edits date, target account, amount and comments through a
 * list; each dialog callback writes into the transaction and calls InitUI to redraw the rows.
 * Update converts the amount into the target account's currency, saves it, and refreshes the
 * notification service and home-screen widgets. Delete only closes the screen, so nothing is
 * written. When the app is not licensed, a banner ad is shown, and its pause, resume and destroy
 * calls follow the activity's lifecycle.
 */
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DepositDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidthdrawDepositActivity extends Activity {

	private DepositDAL dal;
	/**
	 * The deposit being withdrawn from. Its account supplies the source AccountID and the currency
	 * suffix shown next to the amount.
	 */
	private DepositModel model;

	private AccountsDAL acDal;
	/**
	 * The transfer target. It starts as the default account and is replaced by the account dialog.
	 */
	private AccountModel account;
	private TransactionDAL transDal;
	/**
	 * Held only in memory until SaveWidhtdraw persists it. Every edit dialog writes into this
	 * object.
	 */
	private TransactionModel transaction;

	private Context ctx;

	private CategoryDAL catDal;

	private NumberFormat nf;

	private CurrencyDAL cDal;

	private String DepositId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_widthdraw);

		dal = new DepositDAL(this);
		cDal = new CurrencyDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);

		ctx = this;
		catDal = new CategoryDAL(this);

		acDal = new AccountsDAL(this);
		account = acDal.GetDefaultAccount();

		transDal = new TransactionDAL(this);

		Intent intent = getIntent();
		DepositId = intent.getStringExtra("DepositId");
		if (DepositId != null)
			this.model = this.dal.GetItem(DepositId);

		// INIT NEW ACCOUNT
		this.transaction = this.transDal.GetNewTransaction();
		// The deposit must already be loaded here, because the source account is read from it.
		this.transaction.AccountID = this.model.account.Id;
		// The category is looked up by the name "Deposit" together with the Transfer type.
		this.transaction.Category = this.catDal.GetCategory("Deposit",
				GeneralisedCategoryModel.eCategoryType.Transfer);

		this.transaction.TransferToAccountID = this.account.Id;

		// Both amounts start at zero. TransferToAmmount is only computed at save time.
		this.transaction.TransactionAmmount = 0f;
		this.transaction.TransferToAmmount = 0f;

		ShowPlayServiceBannerAds();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.Withdraw);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.icon_048);
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		try {
			// adView stays null when the app is licensed or ad setup failed. Exceptions are
			// swallowed so super.onDestroy still runs.
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception ex) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Authenticate
		SecurityHelper.CheckAuthorization(this);

		if (adView != null) {
			adView.resume();
		}
		// Rebuilds the rows from the current transaction every time the screen returns to the
		// foreground.
		InitUI();
	}

	/**
	 * Creates a new adapter on each call, which is how edits made in the dialogs become visible.
	 * The click listener is attached again as well.
	 */
	private void InitUI() {

		GenericManagementAdapter adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList());
		ListView lv = (ListView) findViewById(R.id.WidhtdrawListView);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				ListView lv1 = (ListView) findViewById(R.id.WidhtdrawListView);
				GenericUIListModel gm = (GenericUIListModel) lv1
						.getItemAtPosition(arg2);

				// These ItemIds are the ones set in BuildItemsList (1 date, 2 account, 3 amount, 4
				// comments). Change both places together.
				switch (gm.ItemId) {
				case 1:
					SelectDateItemClick();
					break;
				case 2:
					SelectAccountItemClick();
					break;
				case 3:
					SetAmountItemClick();
					break;
				case 4:
					EnterCommentsItemClick();
					break;
				}

			}
		});

	}

	private void EnterCommentsItemClick() {

		EnterTextDialog dlg = new EnterTextDialog();
		dlg.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String val) {
				transaction.TransactionComments = val;
				InitUI();

			}
		});
		// The dialog opens prefilled with the current comments, and the entered text replaces
		// them.
		dlg.Show(this, getString(R.string.EnterComments),
				transaction.TransactionComments);

	}

	private void SelectDateItemClick() {

		Calendar cal = Calendar.getInstance();
		cal.setTime(transaction.TransactionDate);

		DatePickerDialog dlg;
		// The Classic theme forces the older Theme_Dialog style on the picker. Both branches open
		// on the transaction's current date.
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
			dlg = new DatePickerDialog(this, android.R.style.Theme_Dialog,
					new PickDate(), cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		} else {
			dlg = new DatePickerDialog(this, new PickDate(),
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		dlg.setTitle(getString(R.string.SelectDate));
		dlg.show();

	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			Calendar cal = Calendar.getInstance();
			// Month is zero-based, as DatePicker reports it, so 5 March arrives as month 2. The
			// time of day comes from Calendar.getInstance, meaning the moment the date is picked.
			cal.set(year, month, day);
			transaction.TransactionDate = cal.getTime();
			InitUI();
		}

	}

	private void SetAmountItemClick() {

		EnterAmmountDialog dlg = new EnterAmmountDialog();
		dlg.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
			@Override
			public void OnClose(float val) {
				transaction.TransactionAmmount = val;
				// CALC ALTERNATIVE CURRENCY AMOUNT
				FillAlternativeCurrencyAmount();

				InitUI();

			}
		});
		dlg.Show(this, getString(R.string.SetAmmount),
				transaction.TransactionAmmount);

	}

	/**
	 * Converts the amount from the source account's currency into the alternative currency. For
	 * example, 100 at a rate of 0.9 gives 90. If either currency is missing, the previous values
	 * are left unchanged.
	 */
	private void FillAlternativeCurrencyAmount() {
		CurrencyDAL cDal = new CurrencyDAL(this);
		CurrencyModel cAlternative = cDal.GetAlternativeCurrency();
		if (cAlternative != null) {

			CurrencyModel cAccount = cDal
					.GetAccountCurrency(this.transaction.AccountID);
			if (cAccount != null) {
				float ex = cDal.GetExchangeRate(cAccount.ID,
						cAlternative.ID);
				transaction.AlternativeCurrencyAmount = transaction.TransactionAmmount
						* ex;
				transaction.AlternativeCurrencyName = cAlternative.Name;
			}

		}
	}

	private void SelectAccountItemClick() {

		List<AccountModel> accounts = acDal.GetAllAccountsList(false);
		SelectAccountAdapter adapter = new SelectAccountAdapter(this,
				R.layout.list_item_dialog_select_account, accounts);

		SelectItemDialog dlg = new SelectItemDialog();
		dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(int index) {
				// index comes from the dialog showing this same accounts list, so it maps directly
				// to the chosen account.
				account = accounts.get(index);
				transaction.TransferToAccountID = account.Id;
				InitUI();
			}
		});
		dlg.Show(this, getString(R.string.SelectAccount), adapter);

	}

	private String GetDateString(Date date) {
		// Formats the date with the device's locale date format.
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		return dateFormat.format(date);
	}

	private List<GenericUIListModel> BuildItemsList() {

		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();
		GenericUIListModel gm;

		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.dateDef);
		gm.ItemValue = GetDateString(transaction.TransactionDate);
		gm.ImageResourceID = R.drawable.wdate;
		gm.ItemId = 1;
		items.add(gm);

		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.transfertoAccountDef);
		gm.ItemValue = this.account.AccountName;
		gm.ImageResourceID = this.account.IconID;
		gm.ItemId = 2;
		items.add(gm);

		// The amount is entered in the source (deposit) account's currency, so that currency's
		// name is appended to the formatted number.
		String currName = model.account.CurrencyName;

		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.SetAmmount);
		gm.ItemValue = nf.format(this.transaction.TransactionAmmount) + currName;
		gm.ImageResourceID = R.drawable.wedit_32_32;
		gm.ItemId = 3;
		items.add(gm);

		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.commentsDef);
		gm.ItemValue = this.transaction.TransactionComments;
		gm.ImageResourceID = R.drawable.wedit_32_32;
		gm.ItemId = 4;
		items.add(gm);

		return items;
	}

	/**
	 * Sets the credited amount before saving. If any of the three currencies is missing, or source
	 * and target share a currency, the amount is copied unchanged. Otherwise it goes through the
	 * default (base) currency: with amount 100, source-to-base rate 0.5 and base-to-target rate 4,
	 * the conversion rate is 2 and the target receives 200.
	 */
	private void SaveWidhtdraw() {

		// RESOLVE TRANSACTION AMOUNT FROM CURRENCY OF SOURCE TO TARGET
		CurrencyModel cSource = cDal
				.GetAccountCurrency(this.transaction.AccountID);
		CurrencyModel cDest = cDal
				.GetAccountCurrency(this.transaction.TransferToAccountID);
		CurrencyModel base = cDal.GetDefaultCurrency();

		if (cSource == null || cDest == null || base == null) {
			// TODO REPORT AN ERROR
			this.transaction.TransferToAmmount = this.transaction.TransactionAmmount;
		} else {
			if (cSource.ID == cDest.ID) {
				// DO NOT CONVERT ANY THING
				this.transaction.TransferToAmmount = this.transaction.TransactionAmmount;
			} else {
				// FROM SOURCE TO BASE
				float ex = cDal.GetExchangeRate(cSource.ID, base.ID);
				// FROM BASE TO DEST
				float ex1 = cDal.GetExchangeRate(base.ID, cDest.ID);
				float conversionrate = ex * ex1;
				this.transaction.TransferToAmmount = this.transaction.TransactionAmmount
						* conversionrate;
			}
		}

		// Widgets and the notification service are refreshed only after the transaction is stored.
		this.transDal.SaveTransaction(this.transaction);
		NotifyWidgetOnDatachnage();
		return;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.enter_deposit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// respond to menu item selection
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		// Closes the screen without saving and without deleting anything.
		case R.id.menu_deposit_Delete:
			finish();
			return true;

		case R.id.menu_deposit_Update:
			// The transaction is saved first, and only then is the screen closed.
			SaveWidhtdraw();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ===============================
	// SHOWPLAYSERVICEBANNERADS
	// ===============================
	private LinearLayout adsLayout;
	private AdView adView;

	/**
	 * An ad is requested only when LicenseHelper reports no license. The last known location is
	 * attached when one is available. Any failure is logged and ignored, so the screen still works
	 * without an ad.
	 */
	private void ShowPlayServiceBannerAds() {
		// Check for license
		boolean isLicensed = LicenseHelper.IsLicensed(this,false);
		if (!isLicensed) {
			adsLayout = (LinearLayout) findViewById(R.id.Adslayout);
			try {
				// Init the add
				Location loc = null;
				loc = LocationHelper.GetLastLocation(this);
				AdRequest adRequest;
				if (loc != null) {
					adRequest = new AdRequest.Builder().setLocation(loc)
							.build();
				} else {
					adRequest = new AdRequest.Builder().build();
				}

				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						try {
							// Add once to the layout
							if (adsLayout.getChildCount() == 0) {
								adsLayout.addView(adView);
							}
						} catch (Throwable ex) {
							Log.e("throwable", "error", ex);
						}
					}
				});
			} catch (Throwable t) {
				Log.e("throwable", "error", t);
			}
		}
	}

	private void NotifyWidgetOnDatachnage() {
		// Notify Me of change
		SettingsDAL dal = new SettingsDAL(this);
		// The setting defaults to "true" when it is absent. Any stored value other than "true"
		// (ignoring case) turns off the service start.
		Boolean notificationEnabled = Boolean.valueOf(dal.GetSetting(
				"NotificationsEnabled", "true"));
		if (notificationEnabled) {
			Intent i = new Intent(this, MoneyNotificationService.class);
			startService(i);
		}

		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(), MoneyWidget.class));
		// Each MoneyWidget instance has its account list marked stale. If no instances exist, the
		// loop does nothing.
		for (int id : ids) {
			AppWidgetManager.getInstance(getApplication())
					.notifyAppWidgetViewDataChanged(id,
							R.id.accountListViewWidget);
		}

		// Refresh the budget widget
		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), BudgetWidget.class));
		for (int id : ids) {
			AppWidgetManager.getInstance(getApplication())
					.notifyAppWidgetViewDataChanged(id,
							R.id.BudgetListViewWidget);
		}

		// Refresh the income/expense widget
		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), IncomeExpenseWidget.class));
		// The income/expense widget is refreshed by an update broadcast carrying its instance ids,
		// not by invalidating list data.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				null, this, IncomeExpenseWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

}
