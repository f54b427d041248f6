/*
 * Records a withdrawal from a saving goal as a transfer transaction from the goal's account into
 * another account, which starts as the default account. onCreate loads the goal named by the
 * "GoalId" intent extra and prepares one unsaved transaction in the Savings transfer category,
 * tagged with the goal's GUID. InitUI shows that transaction as four tappable rows: date, target
 * account, amount and comments. Each dialog callback writes into the shared transaction and calls
 * InitUI to redraw. The update menu item converts the amount into the target account's currency,
 * saves it, and refreshes notifications and home-screen widgets before closing; banner ads appear
 * only when the app is unlicensed.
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
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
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
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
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

public class WidthdrawActivity extends Activity {

	//region Fields

	private String GoalId;

	/**
	 * Loads the goal being withdrawn from.
	 */
	private SavingGoalDAL dal;

	/**
	 * The goal's account is the transfer source and also supplies the currency symbol shown next
	 * to the amount.
	 */
	private SavingGoalModel model;

	/**
	 * Locale-aware formatter for the amount row.
	 */
	private NumberFormat nf;

	/**
	 * Used at save time to look up account currencies and exchange rates.
	 */
	private CurrencyDAL cDal;

	private TransactionDAL transDal;
	/**
	 * The single in-progress transaction that every dialog edits; nothing is persisted until
	 * SaveWidhtdraw runs.
	 */
	private TransactionModel transaction;

	private AccountsDAL acDal;
	/**
	 * Destination account, kept in step with transaction.TransferToAccountID whenever the user
	 * picks a new one.
	 */
	private AccountModel account;


	private Context ctx;
	private CategoryDAL catDal;

	/**
	 * Stays null when the app is licensed, which is why each lifecycle method checks it before
	 * use.
	 */
	private AdView adView;
	private LinearLayout adsLayout;

	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Applied before setContentView so the layout is inflated with the chosen theme.
		ThemeHelper.ApplyTheme(this);

		setContentView(R.layout.activity_widthdraw);

		dal = new SavingGoalDAL(this);
		cDal = new CurrencyDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		ctx = this;
		catDal = new CategoryDAL(this);

		acDal = new AccountsDAL(this);
		// Preselects the default account as the destination until the user picks another.
		account = acDal.GetDefaultAccount();

		transDal = new TransactionDAL(this);

		GoalId = getIntent().getStringExtra("GoalId");
		if(GoalId!=null)
		{
			model =dal.GetItem(GoalId);
		}

		transaction = transDal.GetNewTransaction();
		// Money leaves the goal's own account.
		transaction.AccountID = model.account.Id;
		// Category is looked up by the name "Savings" together with the Transfer type.
		transaction.Category = catDal.GetCategory("Savings", GeneralisedCategoryModel.eCategoryType.Transfer);
		transaction.TransferToAccountID = account.Id;

		// Both amounts start at zero; TransferToAmmount is only computed from TransactionAmmount
		// when saving.
		transaction.TransactionAmmount = 0.0f;
		transaction.TransferToAmmount = 0.0f;

		// Links the transaction back to the goal through its GUID.
		transaction.SavingGUIDID = model._GuidId;

		ShowPlayServiceBannerAds();

		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.Withdraw);
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
		    bar.setIcon(R.drawable.icon_040);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy () {
		// Failures during ad teardown are swallowed so super.onDestroy still runs.
		try
		{
			if(adView!=null)
				adView.destroy();
		}
		catch(Exception e)
		{

		}
		super.onDestroy();
	}

	@Override
	public void onPause(){
		try
		{
			if(adView!=null)
				adView.pause();
		}
		catch(Exception e)
		{

		}
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Authorization is checked on every resume, not only on first creation.
		SecurityHelper.CheckAuthorization(this);

		if(adView!=null)
		{
			adView.resume();
		}

		// Rebuilding here lets the rows reflect any state changed while the activity was in the
		// background.
		InitUI();
	}

	private void InitUI()
	{
		// A fresh adapter is built from the current transaction on every call, so redrawing simply
		// means calling InitUI again.
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());
		ListView lv =(ListView)findViewById(R.id.WidhtdrawListView);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener (new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lv =(ListView)findViewById(R.id.WidhtdrawListView);
				GenericUIListModel item = (GenericUIListModel)lv.getItemAtPosition(position);
				// These ItemId values must match the ones assigned in BuildItemsList: 1 date, 2
				// account, 3 amount, 4 comments.
				switch(item.ItemId)
				{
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
					default:
						break;
				}
			}

		});
	}

	private void EnterCommentsItemClick()
	{
		EnterTextDialog amd = new EnterTextDialog();
		amd.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent(){
			@Override
			public void OnClose(String text){
				// The redraw after storing the text makes the comments row show the new value.
				transaction.TransactionComments =text;
				InitUI();
			}
		});
		amd.Show(this, getString(R.string.EnterComments), transaction.TransactionComments);
	}

	private void SelectDateItemClick()
	{
		Calendar currentCal = Calendar.getInstance();
		// Seeds the picker with the transaction's current date.
		currentCal.setTime(transaction.TransactionDate);

		DatePickerDialog pickerDialog = null;
		// The Classic theme gets the old dialog style; other themes use the picker's default look.
		if(ThemeHelper.GetTheme(this)  == EditApperianceActivity.eThemeType.Classic)
		{
			pickerDialog = new DatePickerDialog(this,
                    android.R.style.Theme_Dialog,
                    new PickDate(),
                    currentCal.get(Calendar.YEAR),
                    currentCal.get(Calendar.MONTH),
                    currentCal.get(Calendar.DAY_OF_MONTH));
		}
        else
        {
            pickerDialog = new DatePickerDialog(this,
    				new PickDate(),
    				currentCal.get(Calendar.YEAR),
    				currentCal.get(Calendar.MONTH),
    				currentCal.get(Calendar.DAY_OF_MONTH));
        }

		pickerDialog.setTitle(getString(R.string.SelectDate));;
		pickerDialog.show();
	}


	private void SetAmountItemClick()
	{
		EnterAmmountDialog amd = new EnterAmmountDialog();
		amd.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent()
        {
            public void OnClose(float ammount)
            {
                transaction.TransactionAmmount = ammount;
                // The alternative-currency amount is recomputed each time the amount changes, so
                // it never lags behind it.
                FillAlternativeCurrencyAmount();
                InitUI();
            }
        });
		amd.Show(this,getString(R.string.SetAmmount), transaction.TransactionAmmount);
	}

    private void FillAlternativeCurrencyAmount()
    {
        CurrencyDAL cdal = new CurrencyDAL(this);
        CurrencyModel altCur = cdal.GetAlternativeCurrency();
        if(altCur!=null){
            //Convert only if an alternative currency is selected
            CurrencyModel accountCurrency = cdal.GetAccountCurrency(transaction.AccountID);
            if(accountCurrency !=null){
                // Rate from the source account's currency to the alternative currency; for
                // example, an amount of 50 at a rate of 0.5 stores 25. If either currency is
                // missing, the alternative fields are left as they were.
                float e = cdal.GetExchangeRate(accountCurrency.ID, altCur.ID);
                transaction.AlternativeCurrencyAmount = transaction.TransactionAmmount *e;
                transaction.AlternativeCurrencyName = altCur.Name;
            }
        }
    }

	private void SelectAccountItemClick()
	{
		// The same list is handed to the adapter, so the index returned by the dialog lines up
		// with listItems.
		List<AccountModel> listItems = acDal.GetAllAccountsList(false);
		SelectAccountAdapter adapter = new SelectAccountAdapter(this,
									   R.layout.list_item_dialog_select_account,
									   listItems);
		SelectItemDialog amd = new SelectItemDialog();
		amd.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int index) {
				WidthdrawActivity.this.account=(AccountModel)listItems.get(index);
				// The field and the transaction are updated together so the row display and the
				// saved transfer target agree.
				transaction.TransferToAccountID = WidthdrawActivity.this.account.Id;
				InitUI();
			}

		});
		amd.Show(this,getString(R.string.SelectAccount), adapter);
	}

	private String GetDateString(Date date) {
        // Uses the device's locale-specific date format.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(getApplicationContext());
		return dateFormat.format(date);
    }

	private List<GenericUIListModel> BuildItemsList()
	{
		List<GenericUIListModel> theList  = new ArrayList<GenericUIListModel>();

		//Date row
		GenericUIListModel dateItem =new GenericUIListModel();
		dateItem.ItemName = getString(R.string.dateDef);
		dateItem.ItemValue = GetDateString(transaction.TransactionDate);
		dateItem.ImageResourceID =R.drawable.wdate;
		dateItem.ItemId =1;
		theList.add(dateItem);

		//Account row
		GenericUIListModel transferToAccountItem =new GenericUIListModel();
		transferToAccountItem.ItemName = getString(R.string.transfertoAccountDef);
		transferToAccountItem.ItemValue = account.AccountName;
		transferToAccountItem.ImageResourceID = account.IconID;
		transferToAccountItem.ItemId =2;
		theList.add(transferToAccountItem);


		// The symbol is appended directly after the number with no space, for example "12.50"
		// followed by the symbol.
		String symbol = model.account.CurrencyName;

		//Ammount row
		GenericUIListModel amountItem =new GenericUIListModel();
		amountItem.ItemName = getString(R.string.SetAmmount);
		amountItem.ItemValue =  nf.format(transaction.TransactionAmmount)+symbol;
		amountItem.ImageResourceID = R.drawable.wedit_32_32;
		amountItem.ItemId =3;
		theList.add(amountItem);

		//Comments row
		GenericUIListModel commentItem =new GenericUIListModel();
		commentItem.ItemName = getString(R.string.commentsDef);
		// Shows whatever the transaction holds, which may be empty until the user enters text.
		commentItem.ItemValue = transaction.TransactionComments;
		commentItem.ImageResourceID = R.drawable.wedit_32_32;
		commentItem.ItemId =4;
		theList.add(commentItem);

		return theList;
	}

	private void SaveWidhtdraw()
	{
		CurrencyModel transactionCurrency= cDal.GetAccountCurrency(transaction.AccountID);
		// Currency of the destination account, which the transferred amount is converted into.
		CurrencyModel alteranativeCurrency= cDal.GetAccountCurrency(transaction.TransferToAccountID);
		CurrencyModel defaultCurrency= cDal.GetDefaultCurrency();

		if(transactionCurrency !=null && alteranativeCurrency !=null && defaultCurrency !=null)
        {
            // When both accounts share a currency, the amount is copied unchanged.
            if(transactionCurrency.ID == alteranativeCurrency.ID){
                transaction.TransferToAmmount =  transaction.TransactionAmmount;
            }
            else
            {
                //get intermediate from default
                float srcRate = cDal.GetExchangeRate(transactionCurrency.ID , defaultCurrency.ID );
                // Converts through the default currency. For example, a source-to-default rate of
                // 1.1 and a default-to-destination rate of 3 give a factor of 3.3, so 100 becomes
                // 330.
                float desRate = cDal.GetExchangeRate(defaultCurrency.ID,alteranativeCurrency.ID);
                float ammount = srcRate * desRate;
                transaction.TransferToAmmount =  transaction.TransactionAmmount*ammount;
            }
        }
        else
        {
            // If any currency lookup fails, the amount is copied one to one without conversion.
            transaction.TransferToAmmount =  transaction.TransactionAmmount;
        }

        //save transaction
        transDal.SaveTransaction(transaction);


		//Notify applet
		NotifyWidgetOnDatachnage();
	}

	//region Menu Handlers
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.enter_deposit, menu);
			// Reuses the deposit menu, whose update and delete items serve as save and cancel
			// here.
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.menu_deposit_Update:
				// Saving comes before finish so the data and widgets are updated before the screen
				// closes.
				SaveWidhtdraw();
				this.finish();
				return true;

            case R.id.menu_deposit_Delete:
				// Discards the in-progress transaction without saving anything.
				this.finish();
				return true;
            case android.R.id.home:
                // app icon in Action Bar clicked; go home
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instance and removes the
                // activities stacked above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Breaks out to the shared super call at the end rather than returning true.
                break;

			default:
				return super.onOptionsItemSelected(item);
			}
			return super.onOptionsItemSelected(item);
		}
	//endregion Menu Handlers

	//region Ads
	private void ShowPlayServiceBannerAds() {
		//hide ads for pro app
		if(com.ic.myMoneyTracker.Helpers.LicenseHelper.IsLicensed(this, false) == false)
		{
			// The layout is empty at first; the AdView is added to it only after an ad loads.
			adsLayout = (LinearLayout)this.findViewById(R.id.Adslayout);

			try {
				// The last known location is attached to the request when one is available.
				Location location = LocationHelper.GetLastLocation(this);
				AdRequest adRequest =  null;
				if(location !=null)
					adRequest =  new AdRequest.Builder().
								setLocation(location).
				 				build();
				else
					adRequest =  new AdRequest.Builder().build();

				// Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				// Start loading the ad in the background.
				adView.loadAd(adRequest);

				adView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						try {
							// The child-count check keeps the same AdView from being added twice
							// if onAdLoaded fires again.
							if (adsLayout.getChildCount() == 0) {
								adsLayout.addView(adView);
							}
						} catch (Throwable e) {
							Log.e("throwable", "error", e);
						}
					}
				});
			} catch (Throwable e) {
				// Any failure is logged and the screen keeps working without ads.
				Log.e("throwable", "error", e);
			}
		}
	}
	//endregion Ads

	//region Service Helpers
	private void NotifyWidgetOnDatachnage() {
		//wake service for notifications
		SettingsDAL dal = new SettingsDAL(this);
		// The setting is stored as text and defaults to "true"; any other value parsed by
		// Boolean.valueOf turns notifications off.
		Boolean ok = Boolean.valueOf(dal.GetSetting("NotificationsEnabled", "true"));
		if(ok){
			Intent intent = new Intent(this, MoneyNotificationService.class);
			this.startService(intent);
		}

		//refresh account widgets
		int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), MoneyWidget.class));
		for(int i : appWidgetIds){
			// Makes each account widget reload its list data.
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.accountListViewWidget);
		}


		int[] budgetWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), BudgetWidget.class));
		for(int i : budgetWidgetIds){
			// Makes each budget widget reload its list data.
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
		}

		int[] incomeWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), IncomeExpenseWidget.class));
		// The income/expense widget gets a full update broadcast carrying all of its IDs, instead
		// of a list-data refresh.
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, incomeWidgetIds);
		sendBroadcast(i);
	}
	//endregion Service Helpers

	//region Date Dialog Handling
	//date picker
	private class PickDate implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			// Only the date fields are replaced; the time of day stays as returned by getInstance.
			// The month arrives zero-based and is passed to Calendar.set unchanged, so no offset
			// is needed.
			cal.set(year, monthOfYear, dayOfMonth);
			transaction.TransactionDate = cal.getTime();
			// Redraws so the date row shows the new date.
			InitUI();
		}
	}


	//endregion 

}
