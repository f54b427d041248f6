/*
 * Shows one deposit as a tappable list of fields and lets the user edit the name, open and close
 * dates, currency, yearly rate, tax and comments through dialogs, then save or delete it from the
 * menu. onResume loads the model and calls InitUI, which rebuilds the list from BuildItemsList.
 * Every dialog callback writes into the shared model and calls InitUI again, so the screen always
 * mirrors the in-memory model. Changes reach the store only when the Update menu item runs.
 * IsOpenDate must be set before SelectDateItemClick runs, because both the picker and PickDate
 * read it.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DepositDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.DepositHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditDeposit extends Activity {
	private Context ctx;
	/**
	 * Read again from the launching intent on every resume; null means the screen is editing a new
	 * deposit.
	 */
	private String DepositId;
	private DepositDAL dal;
	private TransactionDAL transDal;
	private CurrencyDAL cDal;
	/**
	 * Chooses whether the shared date picker edits StartDate (true) or EndDate (false); the list
	 * click handler sets it before opening the picker.
	 */
	private boolean IsOpenDate;
	private DepositModel model;
	private DepositHelper depositHelper;
	private boolean isEndDate = false;
	private NumberFormat nf;
	/**
	 * Controls whether the currency row can be tapped and whether the payment buttons are shown.
	 */
	private boolean isNewDeposit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;// Help to pass the context to listeners on dialogs

		depositHelper = new DepositHelper(this);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_edit_deposit);
		dal = new DepositDAL(this);
		transDal = new TransactionDAL(this);
		cDal = new CurrencyDAL(this);
		// One formatter shared by every percentage and amount row, so all values show the same
		// precision.
		nf = NumberFormatHelper.GetPreciseNumberFormatInstance(this, 2);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EditDepositActivityTitle);

			// Only the Classic theme swaps in the app icon; other themes keep the default.
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
				ab.setIcon(R.drawable.icon_048);
			}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_deposit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Dialog edits change only the in-memory model, so this is the single point where they are
		// written to the store before the screen closes.
		case R.id.menu_deposit_Update:
			dal.UpdateItem(model);
			finish();
			return true;

		case R.id.menu_deposit_Delete:
			DeleteDeposit();
			return true;

		// With CLEAR_TOP, an existing MainActivity in the task is reused and the activities above
		// it are finished; the case then falls through to the base handler.
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Authorization is checked before any deposit data is loaded or shown.
		SecurityHelper.CheckAuthorization(this);

		// This runs on every return to the screen. The model is reloaded from the store when a
		// DepositId extra is present, otherwise it is created by NewItem only the first time.
		final Intent resultIntent = this.getIntent();
		DepositId = resultIntent.getStringExtra("DepositId");
		LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.PaymentLayout);

		if (DepositId != null) {
			model = dal.GetItem(DepositId);
			// Accrued profit is recomputed on every resume and cached on the model; the accrued
			// row and the alternative-currency amount both read this cached value.
			model.ProfitAmount = depositHelper.CalculateProfitNew(model);

			isNewDeposit = false;
			// Existing deposits show the deposit, withdraw and transactions buttons; those
			// handlers need the model's id and account.
			paymentLayout.setVisibility(View.VISIBLE);

		} else {
			// Keeping the existing model across resumes lets unsaved edits to a new deposit
			// survive a trip to EditCurrency; an existing deposit is instead reloaded, so
			// returning from the payment screens replaces any unsaved edits.
			if (model == null) {
				model = dal.NewItem();
			}
			isNewDeposit = true;
			paymentLayout.setVisibility(View.GONE);
		}
		InitUI();

	}

	/**
	 * Formats with the device's locale date pattern, so the displayed order of day, month and year
	 * follows the system settings.
	 */
	private String GetDateString(Date d) {
		java.text.DateFormat dateFormat = DateFormat
				.getDateFormat(getApplicationContext());
		return dateFormat.format(d);
	}

	/**
	 * A new adapter is built on every call, which is how each edit is re-rendered; rows whose
	 * ItemId is -1 match no case below, so tapping them does nothing.
	 */
	private void InitUI() {

		final GenericManagementAdapter adapter = new GenericManagementAdapter(
				this, R.layout.list_item_generic, BuildItemsList());

		final ListView accounts = (ListView) this
				.findViewById(R.id.EditDepositListView);
		accounts.setAdapter(adapter);
		accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				GenericUIListModel selectedValue = (GenericUIListModel) accounts
						.getItemAtPosition(position);

				switch (selectedValue.ItemId) {

				case 1:
					EnterNameItemClick();
					break;

				case 2:
					IsOpenDate = true;
					SelectDateItemClick();
					break;

				case 3:
					IsOpenDate = false;
					SelectDateItemClick();
					break;

				case 4:
					// With no currencies stored, the user goes straight to currency creation
					// instead of an empty picker.
					if (cDal.HasCurrencies()) {
						SelectCurrencyItemClick();
					} else {
						AddNewCurrency();
					}
					break;

				case 5:
					SetProfitPercentageItemClick();
					break;

				case 6:
					SetTaxPercentageItemClick();
					break;

				case 7:
					EnterCommentsItemClick();
					break;
				}

			}
		});
	}

	private void SelectCurrencyItemClick() {

		final List<CurrencyModel> currencies = cDal.GetAllCurrencies();

		final SelectCurrencyAdapter adapter = new SelectCurrencyAdapter(this,
				R.layout.list_item_dialog_select_currency, currencies);
		// An extra entry with ID -2 is appended to the same list handed to the adapter; picking it
		// opens currency creation instead of assigning a currency.
		CurrencyModel m = new CurrencyModel();
		m.Name = getString(R.string.AddNewCurrency);
		m.ID = -2;
		currencies.add(m);
		SelectItemDialog dig = new SelectItemDialog();
		dig.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int value) {
				// The dialog returns a position, which indexes the same list, including the
				// appended entry.
				if (currencies.get(value).ID == -2) {
					AddNewCurrency();
				} else {
					model.CurrencyId = currencies.get(value).ID;
					// The linked account's currency is updated too, because BuildItemsList prefers
					// the account's currency name when an account exists.
					if (model.account != null) {
						model.account.CurrencyID = currencies.get(value).ID;
						model.account.CurrencyName = currencies.get(value).Name;
					}
					InitUI();
				}
			}
		});
		dig.Show(this, getString(R.string.SelectCurrency), adapter);

	}

	private void AddNewCurrency() {
		Intent i = new Intent(this, EditCurrency.class);
		// onActivityResult checks neither this request code nor the result code; any returned
		// intent is treated as the new currency's id.
		startActivityForResult(i, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			// A missing extra yields 0; if no currency is found for that id, the model is left
			// unchanged.
			int result = data.getIntExtra("result", 0);
			CurrencyModel c = cDal.GetCurrency(result);
			if (model != null && c != null) {
				model.CurrencyId = c.ID;
				if (model.account != null) {
					model.account.CurrencyID = c.ID;
					model.account.CurrencyName = c.Name;
				}
				InitUI();

			}
		}

	}

	/**
	 * The picker opens at the currently stored date, and the Classic theme uses the platform
	 * dialog style.
	 */
	private void SelectDateItemClick() {

		Calendar cal = Calendar.getInstance();
		DatePickerDialog diag;
		if (IsOpenDate) {
			cal.setTime(model.StartDate);
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
				diag = new DatePickerDialog(this,
						android.R.style.Theme_Dialog, new PickDate(),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			} else {
				diag = new DatePickerDialog(this, new PickDate(),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			}
			diag.setTitle(R.string.SelectOpenDate);
		} else {
			cal.setTime(model.EndDate);
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
				diag = new DatePickerDialog(this,
						android.R.style.Theme_Dialog, new PickDate(),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			} else {
				diag = new DatePickerDialog(this, new PickDate(),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			}
			diag.setTitle(R.string.SelectCloseDate);
		}

		diag.show();

	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			// The month from the picker is zero-based like Calendar's, so it is passed through
			// unchanged; the time fields set below replace the hour, minute and second copied from
			// the current clock.
			final Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);

			// Open date starts at the beginning of the day, close date ends at its last second
			if (IsOpenDate) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				model.StartDate = cal.getTime();
			} else {
				// For example, choosing 5 March as the close date stores 5 March 23:59:59, so the
				// whole last day falls inside the deposit period.
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				model.EndDate = cal.getTime();
			}

			InitUI();
		}
	}

	private void EnterCommentsItemClick() {
		EnterTextDialog textDiag = new EnterTextDialog();

		textDiag.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String value) {

				model.Comments = value;
				InitUI();

			}
		});
		textDiag.Show(ctx, getString(R.string.EnterComments), model.Comments);
	}

	/**
	 * The entered float is stored as a plain percentage, e.g. 3.5 is shown as "3.50%" if the
	 * formatter uses two decimals.
	 */
	private void SetProfitPercentageItemClick() {
		EnterAmmountDialog ammountDiag = new EnterAmmountDialog();

		ammountDiag.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float value) {

				model.ProfitPercentage = value;
				InitUI();

			}
		});
		ammountDiag.Show(ctx, getString(R.string.Enter_yearly_deposit_rate),
				model.ProfitPercentage);
	}

	/**
	 * Same flow as the yearly rate, but writes TaxPercentage.
	 */
	private void SetTaxPercentageItemClick() {
		EnterAmmountDialog ammountDiag = new EnterAmmountDialog();

		ammountDiag.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float value) {

				model.TaxPercentage = value;
				InitUI();

			}
		});
		ammountDiag.Show(ctx, getString(R.string.Enter_tax_percentage_rate),
				model.TaxPercentage);
	}

	private void EnterNameItemClick() {
		EnterTextDialog textDiag = new EnterTextDialog();

		textDiag.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String value) {

				model.Name = value;
				InitUI();

			}
		});
		textDiag.Show(this, getString(R.string.enterDepositName), model.Name);

	}

	/**
	 * Row order is fixed, and ItemId values 1 to 7 must match the cases in InitUI's click switch;
	 * computed rows use -1 so they ignore clicks.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		final List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
		GenericUIListModel g = new GenericUIListModel();
		g.ItemName = getString(R.string.DepositName);
		g.ItemValue = model.Name;
		g.ImageResourceID = R.drawable.wedit_32_32;
		g.ItemId = 1;
		data.add(g);

		GenericUIListModel g2 = new GenericUIListModel();
		g2.ItemName = getString(R.string.StartDate);
		g2.ItemValue = GetDateString(model.StartDate);
		g2.ImageResourceID = R.drawable.wdate;
		g2.ItemId = 2;
		data.add(g2);

		GenericUIListModel g3 = new GenericUIListModel();
		g3.ItemName = getString(R.string.EndDate);
		g3.ItemValue = GetDateString(model.EndDate);
		g3.ImageResourceID = R.drawable.wdate;
		g3.ItemId = 3;
		data.add(g3);

		// The name comes from the linked account if there is one; otherwise it is looked up by
		// CurrencyId, with -1 meaning none chosen. If neither source gives a name, it stays empty.
		String currencyName = "";

		if (model.account != null) {
			currencyName = model.account.CurrencyName;
		} else if (model.CurrencyId != -1) {
			CurrencyModel c = cDal.GetCurrency(model.CurrencyId);
			if (c != null) {
				currencyName = c.Name;
			}

		}

		GenericUIListModel g4 = new GenericUIListModel();
		g4.ItemName = getString(R.string.Currency);
		g4.ItemValue = currencyName;
		g4.ImageResourceID = R.drawable.wedit_32_32;
		// Currency can only be changed for a new deposit
		if (isNewDeposit) {
			g4.ItemId = 4;
		} else {
			// An existing deposit's currency is shown read-only, because -1 matches no click case.
			g4.ItemId = -1;
			g4.ImageResourceID = -1;
		}
		data.add(g4);

		GenericUIListModel g5 = new GenericUIListModel();
		g5.ItemName = getString(R.string.Yearly_deposit_rate);
		g5.ItemValue = nf.format(model.ProfitPercentage) + "%";
		g5.ImageResourceID = R.drawable.wedit_32_32;
		g5.ItemId = 5;
		data.add(g5);

		GenericUIListModel g6 = new GenericUIListModel();
		g6.ItemName = getString(R.string.Tax_percentage);
		g6.ItemValue = nf.format(model.TaxPercentage) + "%";
		g6.ImageResourceID = R.drawable.wedit_32_32;
		g6.ItemId = 6;
		data.add(g6);

		GenericUIListModel g7 = new GenericUIListModel();
		g7.ItemName = getString(R.string.commentsDef);
		g7.ItemValue = model.Comments;
		g7.ImageResourceID = R.drawable.wedit_32_32;
		g7.ItemId = 7;
		data.add(g7);

		GenericUIListModel g8 = new GenericUIListModel();
		g8.ItemName = getString(R.string.Deposited_Amount);
		float depositedAmount = depositHelper.GetDepositedAmount(model);
		// The currency name is appended directly after the number, e.g. "1,000.00USD" for a
		// deposited amount of 1000.
		g8.ItemValue = nf.format(depositedAmount) + currencyName;
		g8.ImageResourceID = -1;
		g8.ItemId = -1;
		data.add(g8);

		GenericUIListModel g9 = new GenericUIListModel();
		g9.ItemName = getString(R.string.Accrued_dividends);

		// This value was cached in onResume, so changing the dates in this screen does not update
		// it until the next resume.
		float accruedVal = model.ProfitAmount;
		
		g9.ItemValue = nf.format(accruedVal) + currencyName;
		g9.ImageResourceID = -1;
		g9.ItemId = -1;
		data.add(g9);

		// Predicted dividends to the close date are shown only when the deposit has a linked
		// account.
		if (model.account != null) {
			GenericUIListModel g10 = new GenericUIListModel();
			g10.ItemName = getString(R.string.Predicted_dividents);
			float profit = depositHelper.CalculateProfitNew(model, model.EndDate);
			g10.ItemValue = nf.format(profit) + currencyName;
			g10.ImageResourceID = -1;
			g10.ItemId = -1;
			data.add(g10);
		}

		String alternativeCurrencyAmount = GetAlternativeCurrencyAmount();
		if (alternativeCurrencyAmount != null) {

			GenericUIListModel g11 = new GenericUIListModel();
			g11.ItemName = getString(R.string.Current_Price_in_Alternative_currency);
			g11.ItemValue = alternativeCurrencyAmount;
			g11.ImageResourceID = -1;
			g11.ItemId = -1;
			data.add(g11);
		}
		return data;

	}

	/**
	 * Returns null, which hides the row, unless the deposit has an account and an alternative
	 * currency is configured.
	 */
	private String GetAlternativeCurrencyAmount() {
		String alternativeCurrencyAmount = null;
		CurrencyDAL cDal = new CurrencyDAL(this);
		CurrencyModel altCurrency = cDal.GetAlternativeCurrency();
		if (model.account != null && altCurrency != null) {
			float diff = this.depositHelper
					.GetAlternativeCurrencyAmountDiff(model);

			String diffString = "";
			// Positive differences get an explicit plus sign, negative ones carry the formatter's
			// minus sign, and zero adds no suffix.
			if (diff > 0) {
				diffString = "(+" + nf.format(diff) + altCurrency.Name + ")";
			}
			if (diff < 0) {
				diffString = "(" + nf.format(diff) + altCurrency.Name + ")";
			}

			float rate = cDal.GetExchangeRate(model.account.CurrencyID,
					altCurrency.ID);

			// Balance plus accrued profit, converted at the current rate; e.g. balance 1000,
			// profit 50 and rate 0.5 give 525, followed by the currency name and any difference.
			float amount = (model.account.Balance + model.ProfitAmount) * rate;
			alternativeCurrencyAmount = nf.format(amount) + altCurrency.Name
					+ diffString;

		}
		return alternativeCurrencyAmount;
	}

	/**
	 * The first call passes false; a Warning result asks the user to confirm and then repeats the
	 * delete with true, while an Ok result closes the screen at once.
	 */
	public void DeleteDeposit() {
		DbHelper.eOperationResults result = this.dal.DeleteItem(model._GuidId,
				false);
		Context c = this;
		// Themes other than Modern wrap the context in the Holo dialog theme so the confirmation
		// dialog is styled to match.
		if (ThemeHelper.GetTheme(this) != EditApperianceActivity.eThemeType.Modern) {
			c = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);
		}
		switch (result) {
		case Ok:
			finish();
			break;
		case Warning:
			// ask for user confirmation
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dal.DeleteItem(model._GuidId, true);
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(R.string.WARNING);
			builder.setMessage(R.string.depositDeleteWarning);
			builder.setPositiveButton(R.string.yes, dialogClickListener)
					.setNegativeButton(R.string.no, dialogClickListener).show();
		// Results other than Ok and Warning leave the screen open and do nothing else.
		default:
			break;

		}
	}

	public void DepositClick(View v) {
		Intent i = new Intent(this, EnterRealDepositActivity.class);
		// The deposit's GUID is passed under the same extra name this screen reads in onResume.
		i.putExtra("DepositId", model._GuidId);
		startActivity(i);
	}

	public void WithdrawClick(View v) {
		Intent i = new Intent(this, WidthdrawDepositActivity.class);
		i.putExtra("DepositId", model._GuidId);
		startActivity(i);
	}

	public void ViewAllTransaction(View v) {

		Intent i = new Intent(this, ReportingTransactions.class);
		// The report type is sent as its ordinal, so the receiving screen must map the number back
		// to ByAccount; this button is only shown for existing deposits, which the code expects to
		// have an account.
		i.putExtra("ReportingType",
				ReportingTransactions.eReportingTransactionsType.ByAccount
						.ordinal());
		i.putExtra("AccountID", model.account.Id);
		i.putExtra("AccountName", model.account.AccountName);
		startActivity(i);
	}
}
