/*
 * Records a deposit into a saving goal as a transfer transaction from a chosen account to the
 * goal's account. onCreate loads the goal named by the "GoalId" extra and prepares one transaction
 * from the default account. Each resume rebuilds a four-row list whose rows open dialogs for date,
 * source account, amount and comments; each dialog callback edits that shared transaction and
 * calls InitUI to redraw. The Update menu item converts the amount into the goal account's
 * currency, saves the transaction, refreshes widgets and may mark the goal complete, while Delete
 * closes without saving.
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

public class EnterDepositActivity extends Activity {

	private Context ctx;
	private SavingGoalDAL dal;
	/**
	 * Saving goal loaded from the GoalId extra; its account is the transfer target and its
	 * GoalAmmount is compared against on save.
	 */
	private SavingGoalModel model;
	private CurrencyDAL cDal;
	private NumberFormat nf;
	private String GoalId;
	private CategoryDAL catDal;
	private TransactionDAL transDal;
	private AccountsDAL acDal;
	/**
	 * Currently selected source account; starts as the default account and is replaced by the
	 * account dialog, and BuildItemsList reads its name, icon and currency name.
	 */
	private AccountModel account;
	/**
	 * The single pending transaction that every dialog edits and SaveDeposit stores; nothing is
	 * persisted until Update is chosen.
	 */
	private TransactionModel transaction;
	
	private LinearLayout adsLayout;
	/**
	 * Stays null when the app is licensed or ad creation threw, which is why the lifecycle methods
	 * check it before use.
	 */
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//first set theme
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		//second load content
		setContentView(R.layout.activity_enter_deposit);
		dal = new SavingGoalDAL(this);
		cDal = new CurrencyDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		ctx = this;
		catDal = new CategoryDAL(this);
		acDal = new AccountsDAL(this);
		account = acDal.GetDefaultAccount();
		transDal = new TransactionDAL(this);
		
		//check if goal id is available
		GoalId = getIntent().getStringExtra("GoalId");
		if(GoalId!=null)
			model = dal.GetItem(GoalId);
		
		//init transaction
		transaction = transDal.GetNewTransaction();
		// The deposit is modelled as a Transfer in the "Savings" category from the source account
		// into the goal's account, with both amounts zero until the user sets one, and
		// SavingGUIDID ties the transaction to this goal.
		transaction.AccountID = account.Id;
		transaction.Category = catDal.GetCategory("Savings", GeneralisedCategoryModel.eCategoryType.Transfer);
		transaction.TransferToAccountID = model.account.Id;
		transaction.TransactionAmmount = 0;
		transaction.TransferToAmmount = 0;
		transaction.SavingGUIDID = model._GuidId;
		
		// Called after setContentView because it looks up the ads layout from the inflated view.
		ShowPlayServiceBannerAds();
		
		//setup action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	
		actionBar.setTitle(R.string.EnterDeposit);
		// Only the Classic theme sets a custom action bar icon.
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.icon_040);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		
		// Exceptions from the ad view are swallowed so teardown always reaches super.onDestroy.
		try {
			if(adView!=null)
				adView.destroy();
		} catch (Exception e) {}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		try {
			if(adView!=null)
				adView.pause();
		} catch (Exception e) {}
	    
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Authorization is checked on every resume, before the list is rebuilt from the current
		// transaction.
		SecurityHelper.CheckAuthorization(this);
		if(adView != null)
			adView.resume();
		//init UI
		InitUI();
	}

	/**
	 * Builds a fresh adapter from BuildItemsList on each call instead of updating the old one, so
	 * any change to transaction or account shows only after this is called again; the click
	 * listener is reattached each time.
	 */
	private void InitUI(){
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());
		ListView lstv = (ListView)findViewById(R.id.EnterDepositListView);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView lstv = (ListView)findViewById(R.id.EnterDepositListView);
				GenericUIListModel listModel = (GenericUIListModel)lstv.getItemAtPosition(position);
				// ItemId values match those assigned in BuildItemsList: 1 date, 2 account, 3
				// amount, 4 comments; any other id does nothing.
				switch(listModel.ItemId){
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
	
	private void EnterCommentsItemClick(){
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String text) {
				// The comment is stored and the list redrawn so the new text appears in the
				// comments row.
				transaction.TransactionComments = text;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterComments), transaction.TransactionComments);
	}
	
	
	private void SelectDateItemClick(){
		DatePickerDialog dlg;
		Calendar c = Calendar.getInstance();
		// The picker opens on the transaction's current date rather than today.
		c.setTime(transaction.TransactionDate);
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			dlg = new DatePickerDialog(this, android.R.style.Theme_Dialog, new PickDate(), 
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		else
			dlg = new DatePickerDialog(this, new PickDate(), 
					c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		dlg.setTitle(getString(R.string.SelectDate));
		dlg.show();
	}
	
	private class PickDate implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar cel = Calendar.getInstance();
			// Only year, month and day are replaced, so the current time of day is kept; month is
			// zero-based as supplied by DatePicker.
			cel.set(year, month, day);
			transaction.TransactionDate = cel.getTime();
			InitUI();
		}
	}
		
	private void SetAmountItemClick(){
		EnterAmmountDialog dialog = new EnterAmmountDialog();
		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
			@Override
			public void OnClose(float value) {
				// The new amount also changes the alternative-currency amount, so that is
				// recomputed before the list is redrawn.
				transaction.TransactionAmmount = value;
				
				//fill alternative currency amount field.
				FillAlternativeCurrencyAmount();
				
				//refresh UI
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SetAmmount), transaction.TransactionAmmount);
	}
	
	/**
	 * Fills the alternative-currency fields as amount times the rate from the source account's
	 * currency to the configured alternative currency, e.g. 50 at rate 1.2 gives 60. If no
	 * alternative currency exists or the account has no currency, the fields keep their previous
	 * values. Called after both amount and account changes because either input alters the result.
	 */
	private void FillAlternativeCurrencyAmount(){
		CurrencyDAL currencyDal = new CurrencyDAL(this);
		CurrencyModel cToCurrency = currencyDal.GetAlternativeCurrency();
		if(cToCurrency!=null){
			//get from currency
			CurrencyModel cFromCurrency = currencyDal.GetAccountCurrency(transaction.AccountID);
			if(cFromCurrency!=null){
				//get master exchange rate
				float masterExchangeRate = currencyDal.GetExchangeRate(cFromCurrency.ID, cToCurrency.ID);
				//update alternartive currency ammount
				transaction.AlternativeCurrencyAmount = transaction.TransactionAmmount * masterExchangeRate;
				transaction.AlternativeCurrencyName = cToCurrency.Name;
			}
		}
	}
	
	private void SelectAccountItemClick(){
		// Kept final so the dialog callback can map the selected position back to the same list it
		// displayed.
		final List<AccountModel> accounts = acDal.GetAllAccountsList(false);
		SelectAccountAdapter adapter = new SelectAccountAdapter(this, R.layout.list_item_dialog_select_account, accounts);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(int selectedItemPosition) {
				//get selected account.
				account = accounts.get(selectedItemPosition);
				// Changing the source account changes its currency, so the alternative amount is
				// recomputed too.
				transaction.AccountID = account.Id;
				FillAlternativeCurrencyAmount();
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SelectAccount), adapter);
	}
	
	/**
	 * Uses the device's locale date format for the list row.
	 */
	private String GetDateString(Date dt){
		java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext());
		return df.format(dt);
	}
	
	private List<GenericUIListModel> BuildItemsList(){
		List<GenericUIListModel> genericList = new ArrayList<GenericUIListModel>();
		
		GenericUIListModel date = new GenericUIListModel();
		date.ItemName = getString(R.string.dateDef);
		date.ItemValue = GetDateString(transaction.TransactionDate);
		date.ImageResourceID = R.drawable.wdate;
		date.ItemId = 1;
		genericList.add(date);
		
		GenericUIListModel account = new GenericUIListModel();
		account.ItemName = getString(R.string.takeFromAccount);
		// this.account refers to the field because the local row variable shadows it.
		account.ItemValue = this.account.AccountName;
		account.ImageResourceID = this.account.IconID;
		account.ItemId = 2;
		genericList.add(account);
		
		// The currency name is appended directly after the formatted number with no separator.
		String currencyName = this.account.CurrencyName;
		
		GenericUIListModel amount = new GenericUIListModel();
		amount.ItemName = getString(R.string.SetAmmount);
		amount.ItemValue = nf.format(transaction.TransactionAmmount) + currencyName;
		amount.ImageResourceID = R.drawable.wedit_32_32;
		amount.ItemId = 3;
		genericList.add(amount);
		
		GenericUIListModel comments = new GenericUIListModel();
		comments.ItemName = getString(R.string.commentsDef);
		comments.ItemValue = transaction.TransactionComments;
		comments.ImageResourceID = R.drawable.wedit_32_32;
		comments.ItemId = 4;
		genericList.add(comments);
		
		return genericList;
	}
	
	/**
	 * Computes TransferToAmmount in the target account's currency, then stores the transaction.
	 * Same currency copies the amount; otherwise it converts through the default currency, e.g.
	 * from-to-default rate 0.5 and default-to-target rate 2.0 give a combined 1.0, so 100 becomes
	 * 100. If any of the three currencies is missing the amount is copied unchanged.
	 */
	private void SaveDeposit(){
		//first get source currency
		CurrencyModel fCurrency = cDal.GetAccountCurrency(transaction.AccountID);
		//second get target currency - Saving account
		CurrencyModel tCurrency = cDal.GetAccountCurrency(transaction.TransferToAccountID);
		//get default currency
		CurrencyModel aCurrency = cDal.GetDefaultCurrency();
		
		// All three currencies must be known for conversion; otherwise the else branch treats the
		// currencies as equal.
		if(fCurrency != null && tCurrency != null && aCurrency != null){
			//check first if both currencies are equal
			if(fCurrency.ID == tCurrency.ID){
				transaction.TransferToAmmount = transaction.TransactionAmmount;
			}else{ //convert through default currency
				//get master brogate rates
				float brogateRate;
				//get from rate
				brogateRate = cDal.GetExchangeRate(fCurrency.ID, aCurrency.ID);
				//get to rate
				brogateRate *= cDal.GetExchangeRate(aCurrency.ID, tCurrency.ID);
				//convert
				transaction.TransferToAmmount = transaction.TransactionAmmount * brogateRate;
			}
		}else{
			//default - equal
			transaction.TransferToAmmount = transaction.TransactionAmmount;
		}
		
		//store transaction
		transDal.SaveTransaction(transaction);
		
		//notify if needed
		NotifyWidgetOnDatachnage();
		
		//update complete status of goal if needed
		//check if completed - C_amount + d_amount >= f_amount
		if(model.account.Balance + transaction.TransferToAmmount >= model.GoalAmmount){
			// Complete is only ever set to true here, never cleared; e.g. balance 900 plus a
			// converted deposit of 100 against a goal of 1000 marks it complete. The balance is
			// the one read when the goal was loaded in onCreate.
			model.IsComplete = true;
			dal.UpdateItem(model);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.enter_deposit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home starts MainActivity with CLEAR_TOP and falls through to super; Update saves before
		// finishing; Delete just finishes, discarding the in-memory transaction.
		switch((item.getItemId())){
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			Intent upIntent = new Intent(this, MainActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			break;
		case R.id.menu_deposit_Update:
			SaveDeposit();
			finish();
			return true;
		case R.id.menu_deposit_Delete:
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void ShowPlayServiceBannerAds(){
		
		// When licensed nothing is created and adView stays null.
		if(LicenseHelper.IsLicensed(this, false)){
			//hide ads
		}else{
			//show ads
			
			//create adView
			adsLayout = (LinearLayout)findViewById(R.id.Adslayout);
			try {
				
				//Build adView
				AdRequest adRequest=null;
				//check GPS location
				Location loc = LocationHelper.GetLastLocation(this);
				// The last known location is attached to the request only when one is available.
				if(loc!=null)
					adRequest = new AdRequest.Builder().setLocation(loc).build();
				else
					adRequest = new AdRequest.Builder().build();
				
				// The view is created and loading starts here, but it is added to the layout only
				// once an ad has loaded.
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.loadAd(adRequest);
				//add listener
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						try{
							//check if its first time loaded
							if(adsLayout.getChildCount()==0){
								//add the view
								adsLayout.addView(adView);
							}
						}catch(Throwable ex){
							Log.e("throwable", "error", ex);
						}
					}
				});
			} catch (Throwable ex){
				Log.e("throwable","error", ex);
			}
		}
	}
	
	/** Notify all widgets on data change
	 * If notifications enabled will start the notification service, then refreshes all widgets
	 */
	private void NotifyWidgetOnDatachnage(){
		//if notifications are enabled
		SettingsDAL sDal = new SettingsDAL(this);
		// The setting is stored as text and defaults to "true" when absent; Boolean.valueOf yields
		// true only for "true" in any case, so any other value disables the service start.
		if(Boolean.valueOf(sDal.GetSetting("NotificationsEnabled", "true"))) {
			Intent notifyIntent = new Intent(this, MoneyNotificationService.class);
			startService(notifyIntent);
		}
		
		//first - refresh money widget
		ComponentName m = new ComponentName(getApplication(), MoneyWidget.class);
		
		// Money and budget widgets are told their list data changed, so their collection views
		// fetch again for each widget instance.
		int[] moneyWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(m);
		for(int id : moneyWidgetIds){
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, 
					R.id.accountListViewWidget);
		}
		//second - refresh budget widget
		ComponentName b = new ComponentName(getApplication(), BudgetWidget.class);
		int[] budgetWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(b);
		for(int id : budgetWidgetIds){
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, 
					R.id.BudgetListViewWidget);
		}
		
		//third - refresh income expense widget
		ComponentName ie = new ComponentName(getApplication(), IncomeExpenseWidget.class);
		
		int[] ieWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(ie);
		
		// The income/expense widget is refreshed differently, by broadcasting a standard update
		// action carrying all its widget ids.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				null, this, IncomeExpenseWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ieWidgetIds);
		sendBroadcast(intent);
	}
	
}
