/*
 * Converts an amount between two currencies chosen in two spinners, with the exchange rate and the
 * amount shown as editable rows above a summary line. onCreate builds the currency code list and
 * moves the user's stored currencies to the top. onResume restores the last saved pair, attaches
 * the selection listeners and draws the screen. Each selection change saves the pair and calls
 * RefreshRate, which uses 1 for the same item, a stored rate if there is one, or else GetRates,
 * which fetches the rate on a worker thread behind a progress dialog and posts the redraw back
 * through a Handler.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyCodeAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Helpers.CurrencyHelper;
import com.ic.myMoneyTracker.Helpers.ExchangeRateHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrencyConverterActivity extends Activity {

	/**
	 * Starts at 1, so the first summary shows the rate for a single unit.
	 */
	private float amount = 1;
	private List<GenericUIListModel> items;
	private NumberFormat nf;
	/**
	 * Stays 0 until a rate is set, and InitUI blanks the summary unless it is positive; a
	 * stored-rate miss leaves -1 here, so if the fetch then finds no connection the summary stays
	 * empty.
	 */
	private float rate;
	/**
	 * Written on the worker thread in GetRates and read in the Runnable posted back to the UI
	 * thread.
	 */
	private boolean badConnection = false;
	private Context ctx;
	private Spinner sourceSpinner;
	private Spinner destSpinner;
	private ProgressDialog progressDialog;
	/**
	 * Stops GetRates from starting a second fetch while one is running; only HideProgressDialog
	 * clears it.
	 */
	private boolean refreshInProgress = false;
	private SettingsDAL sDal;
	private CurrencyDAL curDal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.ApplyTheme(this);

		setContentView(R.layout.activity_currency_converter);

		// Shows at most four fraction digits, so 1.23456 is displayed as 1.2346.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		curDal = new CurrencyDAL(this);
		ctx = this;
		sDal = new SettingsDAL(this);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setTitle(R.string.CurrencyConverter);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.vwwww_curconverter_48);

		sourceSpinner = (Spinner) findViewById(R.id.SourceSpinner);
		destSpinner = (Spinner) findViewById(R.id.DestSpinner);

		// GetItemPositionByCode searches this shared list by ItemName, and the onResume defaults
		// read its first two entries.
		items = CurrencyHelper.GetCorrencyCodes(ctx, false);

		List<CurrencyModel> curModels = curDal.GetAllCurrencies();
		// Each stored currency found in the list is moved to index 0, so the last one processed
		// ends up first; stored A then B gives a list that starts B, A.
		for (CurrencyModel c : curModels)
		{
			int pos = GetItemPositionByCode(c.CurrencyCode);
			if(pos >=0 )
			{
				GenericUIListModel item = items.get(pos);
				items.remove(pos);
				items.add(0, item);
			}
		}
		// Both spinners share one adapter, so a position means the same currency in each, which
		// Revert_Click relies on when it swaps positions.
		SelectCurrencyCodeAdapter adapter = new SelectCurrencyCodeAdapter(this,
				R.layout.list_item_currencyconverter, items);
		
		sourceSpinner.setAdapter(adapter);
		destSpinner.setAdapter(adapter);
	}

	/**
	 * The ItemId values 1 (rate) and 2 (amount) are the keys the click switch in InitUI dispatches
	 * on.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();
		GenericUIListModel item;

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.ExchangeRates);
		item.ItemValue = nf.format(rate);
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 1;
		items.add(item);

		item = new GenericUIListModel();
		item.ItemName = getString(R.string.amountDef);
		item.ItemValue = nf.format(amount);
		item.ImageResourceID = R.drawable.wedit_32_32;
		item.ItemId = 2;
		items.add(item);

		return items;
	}

	/**
	 * Rebuilds the rows and the summary from the current rate and amount; it runs after every
	 * change to either value.
	 */
	private void InitUI() {

		GenericManagementAdapter adapter;
		ListView lvData;
		adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList());


		lvData = (ListView) findViewById(R.id.ConverterListView);
		lvData.setAdapter(adapter);
		
		 GenericUIListModel source = (GenericUIListModel) sourceSpinner.getSelectedItem();
		 GenericUIListModel dest = (GenericUIListModel) destSpinner.getSelectedItem();
		 
		 TextView summary = (TextView) findViewById(R.id.textViewSummary);
		 // Example: with amount 2 and rate 1.5 the summary reads "2 <source> = 3 <dest>".
		 if (rate > 0)
			 summary.setText(nf.format(amount) + " " + source.ItemName + " = " + nf.format(amount * rate) + " " + dest.ItemName);
		 else
			 summary.setText("");
		 lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				ListView lvData = (ListView) findViewById(R.id.ConverterListView);
				GenericUIListModel selectedItem = (GenericUIListModel) lvData
						.getItemAtPosition(arg2);

				// Rows are told apart by ItemId rather than by position.
				switch (selectedItem.ItemId) {
				case 1:// RATE
					SetRateItemClick();
					break;
				case 2:// Amount
					SetAmountItemClick();
					break;
				}
			}
		});
	}

	/**
	 * Swaps the two selections by position; when the positions differ, the listeners set in
	 * onResume run RefreshRate for the new pair.
	 */
	public void Revert_Click(View source) {
		int pos1 = sourceSpinner.getSelectedItemPosition();
		int pos2 = destSpinner.getSelectedItemPosition();
		sourceSpinner.setSelection(pos2);
		destSpinner.setSelection(pos1);
	}
	/**
	 * The dialog opens with the current amount; closing it stores the new amount and redraws,
	 * without looking up a new rate.
	 */
	private void SetAmountItemClick() {

		EnterAmmountDialog dialog = new EnterAmmountDialog();

		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float ammont) {
				CurrencyConverterActivity.this.amount = ammont;
				InitUI();
			}

		});

		dialog.Show(this, getString(R.string.SetAmmount), amount);
	}

	/**
	 * A rate entered here replaces the field in memory only and is not written through curDal.
	 */
	private void SetRateItemClick() {
		EnterAmmountDialog dialog = new EnterAmmountDialog();

		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float ammont) {
				CurrencyConverterActivity.this.rate = ammont;
				InitUI();
			}

		});

		dialog.Show(this, getString(R.string.SetExchangeRate), rate);
	}

	/**
	 * Linear search comparing ItemName to the code; returns -1 when no item matches.
	 */
	private int GetItemPositionByCode(String code) {
		int i = 0;
		for (GenericUIListModel item : items) {
			if (item.ItemName.equals(code))
				return i;
			i++;
		}
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		SecurityHelper.CheckAuthorization(this);

		// Restore the last selected currency pair from the settings.
		String sourceCode = sDal.GetSetting("SOURCE_CUR_CODE1",
				items.get(0).ItemName);
		String destCode = sDal.GetSetting("DEST_CUR_CODE1",
				items.get(1).ItemName);
		sourceSpinner.setSelection(GetItemPositionByCode(sourceCode));
		destSpinner.setSelection(GetItemPositionByCode(destCode));

		// The listeners are attached after the saved selections have been applied.
		sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				RefreshRate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				RefreshRate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Draws with whatever rate is current before any selection callback arrives.
		InitUI();
	}

	/**
	 * Reads both selections, saves them as the last pair, then works out the rate from the
	 * cheapest source available.
	 */
	private void RefreshRate() {
		GenericUIListModel source = (GenericUIListModel) sourceSpinner
				.getSelectedItem();

		GenericUIListModel dest = (GenericUIListModel) destSpinner
				.getSelectedItem();
		
		/*should save current data.*/
		sDal.UpdateSetting("SOURCE_CUR_CODE1", source.ItemName);
		sDal.UpdateSetting("DEST_CUR_CODE1", dest.ItemName);
					
		
		// When both selections carry the same name string, the rate is 1 and no lookup runs.
		if(source.ItemName == dest.ItemName)
		{
			rate = 1f;
			InitUI();
			return;
		}
		
		// -1 from the DAL means no stored rate for the pair, so it is fetched from the network;
		// any other value is drawn at once.
		rate = curDal.GetExchangeRateByCode(source.ItemName, dest.ItemName);
		if(rate == -1)
		{
			GetRates(source.ItemName, dest.ItemName);
		}
		else
		{
			InitUI();
		}
	}

	
	public void GetRates(final String SourceCode, final String DestCode) {
		
		if (refreshInProgress)
			return;
		
		Log.i("refreshrate", "refreshRate");

		refreshInProgress = true;

		final ExchangeRateHelper helper = new ExchangeRateHelper();
		final Handler handler = new Handler();
		// The dialog context uses the Holo dialog style unless the Modern theme is active.
		Context dialogCtx = this.ctx;
		if(ThemeHelper.GetTheme(dialogCtx) != EditApperianceActivity.eThemeType.Modern)
			dialogCtx = new ContextThemeWrapper(this.ctx, android.R.style.Theme_Holo_Dialog);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					badConnection = false;

					// With no connection the rate keeps its earlier value and the flag makes the
					// posted Runnable show the no-internet toast.
					if (helper.hasActiveInternetConnection(ctx))
						rate = helper.GetExchangeRate(SourceCode, DestCode);
					else
						badConnection = true;


					// The Handler was created on the calling UI thread, so the dialog and view
					// updates run there and not on the worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							HideProgressDialog();
							if (badConnection)
								Toast.makeText(ctx,
										ctx.getString(R.string.NoInternet),
										Toast.LENGTH_LONG).show();
							InitUI();
						}
					});
				} catch (Exception ex) {

					// Any failure, including one from the fetch, keeps the current rate, redraws
					// the list and shows the retrieve error.
					Log.e("error", ex.toString());

					handler.post(new Runnable() {
						@Override
						public void run() {
							HideProgressDialog();
							InitUI();
							Toast.makeText(
									ctx,
									ctx.getString(R.string.UnableToRetreive),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

		// The dialog is shown before the thread starts, so the posted HideProgressDialog always
		// finds it to dismiss.
		progressDialog = ProgressDialog.show(dialogCtx, getString(R.string.Loading),
				getString(R.string.Pleasewait), true);
		thread.start();

	}

	/**
	 * The flag is cleared before the dismiss, so a later refresh can still start even if
	 * dismissing throws; such exceptions are ignored.
	 */
	private void HideProgressDialog() {
		try {
			refreshInProgress = false;
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception ex) {

		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.currency_converter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Up navigation returns to MainActivity and clears the activities above it.
		if (id == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}
}
