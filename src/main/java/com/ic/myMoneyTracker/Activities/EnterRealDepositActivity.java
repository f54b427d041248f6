/*
 * Records money moved into a deposit's account as one transfer transaction from another account,
 * with the date, source account, amount and comments edited as list rows. onCreate loads the
 * deposit named by the DepositId extra and prepares a new TransactionModel whose source is the
 * default account and whose target is the deposit's account. Each row dialog changes that
 * transaction and calls InitUI to rebuild the list. Saving converts the amount into the deposit
 * account's currency, stores the transaction and then refreshes notifications and home-screen
 * widgets. For unlicensed users a banner ad is loaded and tied to the pause, resume and destroy
 * calls.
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

public class EnterRealDepositActivity extends Activity {

	/**
	 * The deposit being funded. Only its account is used, as the transfer target.
	 */
	private DepositModel model;
	private String DepositId;
	private Context ctx;
	private DepositDAL dal;
	private CurrencyDAL cDal;
	private CategoryDAL catDal;
	private NumberFormat nf;
	private LinearLayout adsLayout;
    private AdView adView;
    /**
     * Source account shown in the list. It starts as the default account and is replaced when the
     * user picks another.
     */
    private AccountModel account;
    private AccountsDAL acDal;
    private TransactionDAL transDal;
    /**
     * The unsaved transfer. Every dialog edits it, and SaveDeposit writes it once.
     */
    private TransactionModel transaction;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_depostit_enter_deposit);
		
		dal=new DepositDAL(this);
		cDal=new CurrencyDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		ctx=this;
		catDal=new CategoryDAL(this);
		acDal=new AccountsDAL(this);
		account=acDal.GetDefaultAccount();
		transDal=new TransactionDAL(this);
		// Only the GetItem call sits under the following if; the transaction setup after it reads
		// model.account, so this screen needs the DepositId extra to be present.
		DepositId=getIntent().getStringExtra("DepositId");
		
		if(DepositId!=null)
			model=dal.GetItem(DepositId);
		
			//create new transaction
			transaction=transDal.GetNewTransaction();
			transaction.AccountID=account.Id; // set deposit default account
			// Tags the transfer with the category named "Deposit" of the Transfer type, looked up
			// through CategoryDAL.
			transaction.Category=catDal.GetCategory("Deposit", GeneralisedCategoryModel.eCategoryType.Transfer);
			transaction.TransferToAccountID=model.account.Id;
			// Both amounts start at zero. TransferToAmmount is worked out only in SaveDeposit,
			// from the amount the user enters.
			transaction.TransactionAmmount=0;
			transaction.TransferToAmmount=0;
			
			
		// Ads are set up before the action bar. adView stays null for licensed users, which is why
		// the lifecycle methods check it for null.
		ShowPlayServiceBannerAds();
			
		ActionBar ab=getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EnterDeposit);
		if(ThemeHelper.GetTheme(this)==EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.icon_048);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
    @Override
	public void onDestroy()
	{
    	// Exceptions from the ad view are caught and ignored so that an ad failure does not stop
    	// super.onDestroy from running.
    	try
    	{
		//call adView destroy event to cleanup resources and background threads
    	if (adView!=null)
			adView.destroy();
    	}
    	catch(Exception e)
    	{}
		 
		 super.onDestroy();	
	}
	@Override
	public void onPause()
	{
		try
		{
		//call adView pause event 
		if (adView!=null)
			adView.pause();
		}
		catch(Exception e)
    	{}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SecurityHelper.CheckAuthorization(this);
		if (adView!=null)
		  adView.resume();
		// The list is rebuilt on every resume from the in-memory transaction, so edits made before
		// a pause are kept.
		InitUI();
	}
	
	private void InitUI()
	{
		GenericManagementAdapter ada=new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());
		ListView lv=(ListView)findViewById(R.id.EnterDepositListView);
		lv.setAdapter(ada);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				GenericUIListModel item=(GenericUIListModel)((ListView)findViewById(R.id.EnterDepositListView)).getItemAtPosition(arg2);
				
				// Dispatches on the ItemId set in BuildItemsList: 1 is the date, 2 the account, 3
				// the amount and 4 the comments.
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
				}
				
			}
		});
		
	}
	private void EnterCommentsItemClick()
	{
		EnterTextDialog etd=new EnterTextDialog();
		etd.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String newValue) {
				transaction.TransactionComments=newValue;
				//update UI
				InitUI();
			}
		});
		etd.Show(this, getString(R.string.EnterComments), transaction.TransactionComments);
	}
	private void SelectDateItemClick()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(transaction.TransactionDate);
		DatePickerDialog dp=null;
		if(ThemeHelper.GetTheme(this)==EditApperianceActivity.eThemeType.Classic)
			dp=new DatePickerDialog(this,android.R.style.Theme_Dialog ,new PickDate(),	c.get(Calendar.YEAR),
					         																c.get(Calendar.MONTH),
					         																c.get(Calendar.DAY_OF_MONTH));
		else
			dp=new DatePickerDialog(this,new PickDate(),	c.get(Calendar.YEAR),
															c.get(Calendar.MONTH),
															c.get(Calendar.DAY_OF_MONTH));
		   dp.setTitle(getString(R.string.SelectDate));
		   dp.show();
	}
	private void SetAmountItemClick()
	{
		EnterAmmountDialog etd=new EnterAmmountDialog();
		etd.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
			@Override
			public void OnClose(float newValue) {
				transaction.TransactionAmmount=newValue;
				// check if we are tracking in alternative currecny
				FillAlternativeCurrencyAmount();
				InitUI();
			}
		});
		etd.Show(this, getString(R.string.SetAmmount), transaction.TransactionAmmount);
	}
	/**
	 * Sets the amount in the alternative currency when one is configured. It returns without
	 * changing anything if there is no alternative currency or the source account has no currency,
	 * which leaves any earlier values in place. For example, an amount of 50 at a rate of 1.1
	 * gives 55.
	 */
	private void FillAlternativeCurrencyAmount()
	{
		CurrencyDAL cDal = new CurrencyDAL(this);
		CurrencyModel alternativeCurrency = cDal.GetAlternativeCurrency();
		if (alternativeCurrency == null)
			return;
		CurrencyModel accountCurrency = cDal.GetAccountCurrency(transaction.AccountID);
		if (accountCurrency == null)
			return;
		// calculate exchange rate between accountCurrency and alternativeCurrency
		float exRate = cDal.GetExchangeRate(accountCurrency.ID, alternativeCurrency.ID);
		transaction.AlternativeCurrencyAmount = transaction.TransactionAmmount * exRate;
		transaction.AlternativeCurrencyName = alternativeCurrency.Name;
	}
	private void SelectAccountItemClick()
	{
		
		// The chosen index is mapped back into this same list, so the adapter and the callback
		// must see the same order. The list is final so the anonymous callback can capture it.
		final List<AccountModel> accounts = acDal.GetAllAccountsList(false);
		
		SelectAccountAdapter selAdap = new SelectAccountAdapter(this, R.layout.list_item_dialog_select_account,
				accounts);
		
		SelectItemDialog sd = new SelectItemDialog();
		sd.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(int selectedIndex) {
				
				account = accounts.get(selectedIndex);
				transaction.AccountID=account.Id;
				// Changing the source account can change its currency, so the alternative amount
				// is recomputed.
				FillAlternativeCurrencyAmount();
				InitUI();
			}
		});
		sd.Show(this,getString(R.string.SelectAccount), selAdap);
	}
	private class PickDate implements  DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			Calendar cc=Calendar.getInstance();
			cc.set(year, monthOfYear, dayOfMonth);
			transaction.TransactionDate=cc.getTime();
			
			//update UI
			InitUI();
			
		}
	}
	private String GetDateString(Date d)
	{
		java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext());
		return df.format(d);
	}
	private List<GenericUIListModel> BuildItemsList()
	{
		List<GenericUIListModel> Items=new ArrayList<GenericUIListModel>();
		
		GenericUIListModel DateModel=new GenericUIListModel();
		DateModel.ItemName=getString(R.string.dateDef)+"";
		DateModel.ItemValue=GetDateString(transaction.TransactionDate);
		DateModel.ImageResourceID=R.drawable.wdate;
		DateModel.ItemId=1;
		Items.add(DateModel);
		
		GenericUIListModel AcountModel=new GenericUIListModel();
		AcountModel.ItemName=getString(R.string.takeFromAccount);
		AcountModel.ItemValue=account.AccountName;
		AcountModel.ImageResourceID=account.IconID;
		AcountModel.ItemId=2;
		Items.add(AcountModel);
		
		// The currency name is appended directly after the formatted amount, with no separator.
		String currencyNote = account.CurrencyName;
		
		GenericUIListModel AmntModel=new GenericUIListModel();
		AmntModel.ItemName=getString(R.string.SetAmmount);
		AmntModel.ItemValue=nf.format(transaction.TransactionAmmount)+currencyNote;
		AmntModel.ImageResourceID=R.drawable.wedit_32_32;
		AmntModel.ItemId=3;
		Items.add(AmntModel);
		
		GenericUIListModel COmmentModel=new GenericUIListModel();
		COmmentModel.ItemName=getString(R.string.commentsDef)+"";
		COmmentModel.ItemValue=transaction.TransactionComments;
		COmmentModel.ImageResourceID=R.drawable.wedit_32_32;
		COmmentModel.ItemId=4;
		Items.add(COmmentModel);
	return Items;
}
	/**
	 * SaveDeposit saves the deposit transfer transaction
	 */
	private void SaveDeposit()
	{
		
		// Converts TransactionAmmount into the deposit account's currency before saving, going
		// through the default currency when the two account currencies differ.
		CurrencyModel incomeCurrency = cDal.GetAccountCurrency(transaction.AccountID);
		CurrencyModel depositAccCurrency = cDal.GetAccountCurrency(transaction.TransferToAccountID);
		CurrencyModel defaultCurrency=cDal.GetDefaultCurrency();
		// If any of the three currencies is missing, the amount is copied one to one.
		if (incomeCurrency == null || depositAccCurrency==null || defaultCurrency==null)
		{
			// Currencies not defined.
				transaction.TransferToAmmount = transaction.TransactionAmmount;
		}
		else if(incomeCurrency.ID == depositAccCurrency.ID)
		{
			// Currencies of these accounts are equal. Income Amount will be deposit amount.
				transaction.TransferToAmmount = transaction.TransactionAmmount;
		}
		else
		{
			float exRateInDefaultCurrency=cDal.GetExchangeRate(incomeCurrency.ID,defaultCurrency.ID); // income currency to default currency
			float exRateFromDefaultCurrency=cDal.GetExchangeRate(defaultCurrency.ID,depositAccCurrency.ID); // default currency to deposit account currency
			
			// Example: 100 in the source currency, with a source-to-default rate of 0.5 and a
			// default-to-deposit rate of 4, gives a combined rate of 2, so the deposit account
			// receives 200.
			float exrate = exRateInDefaultCurrency * exRateFromDefaultCurrency;
			// calculate deposit amount according currencies exchange rate
			transaction.TransferToAmmount = transaction.TransactionAmmount * exrate;
		}
		// insert new transaction
		transDal.SaveTransaction(transaction);
		// notify widgets
		NotifyWidgetOnDatachnage();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.enter_deposit, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Stores the transfer and closes. No result is set for the caller.
		case R.id.menu_deposit_Update:
			SaveDeposit();
			finish();
			return true;
		// This item only closes the screen. The transaction was never stored, so nothing needs
		// removing.
		case R.id.menu_deposit_Delete:
			finish();
			return true;
		// Starts MainActivity and clears the activities above it. The break then hands the item on
		// to the superclass as well.
		case android.R.id.home:
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * ShowPlayServiceBannerAds shows adds
	 */
	   private void ShowPlayServiceBannerAds() {
		   
		   // Licensed users get no ad view, so adView stays null.
		   if(!LicenseHelper.IsLicensed(this,false))
		   {
		   adsLayout=(LinearLayout) findViewById(R.id.Adslayout);
		   try {
			    
			 
		    	// The last known location, when there is one, is attached to the ad request.
		    	Location loc=LocationHelper.GetLastLocation(this);
		    	
		    	AdRequest adRequest;
				if(loc!=null)
				   adRequest = new AdRequest.Builder().setLocation(loc).build();
				else
					adRequest = new AdRequest.Builder().build();
		  
			    // Create the adView.
			    adView = new AdView(this);
			    adView.setAdSize(AdSize.SMART_BANNER);
			    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			  
			   
			  
			   adView.loadAd(adRequest);
			  
          // The view is attached only after an ad loads, and only into an empty layout, so later
          // loads do not add it a second time.
          adView.setAdListener(new AdListener() {
      	   @Override
             public void onAdLoaded() {
      		   try {
      		     if(adsLayout.getChildCount()==0)
      		    	   adsLayout.addView(adView);
      		     }
      		     catch(Throwable e)
      		     {
      		    	 Log.e("throwable","error",e);
      		     } 
     			}
   		   });
		  } catch (Throwable e) {
			  Log.e("throwable","error",e);
			  }
		   }
	   }
	   private void NotifyWidgetOnDatachnage()
		{
		      	SettingsDAL sDal = new SettingsDAL(this);
		      	// The setting is stored as text and defaults to "true". Boolean.valueOf returns
		      	// true only for "true" in any letter case, so any other stored value turns the
		      	// notification service off.
		      	boolean notifActive = Boolean.valueOf(sDal.GetSetting("NotificationsEnabled", "true")).booleanValue();
		      	if (notifActive)
				  {
				  // Notification
				  Intent notifIntent = new Intent(this, MoneyNotificationService.class);
				  startService(notifIntent);
				  }
				  
				  int[] ids;
				  // Submit data to Money Widget which shows accounts.
				  // acquire access to the widget manager
				  AppWidgetManager mgr = AppWidgetManager.getInstance(this.getApplication());
				  // ask the manager for a list of this application's widget IDs
				  ids = mgr.getAppWidgetIds(new ComponentName(this.getApplication(), MoneyWidget.class));
				  // submit IDs and other data to the adapter
				  for(int id: ids)
				  {
				  // Asks each MoneyWidget instance to reload its account list view. If no such
				  // widget exists, ids is empty and the loop does nothing.
				  mgr.notifyAppWidgetViewDataChanged(id, R.id.accountListViewWidget);
				  }
				  
				  //ACCOUNT BUDGET WIDGET 
				  // Submit data to Budget Widget
				  mgr = AppWidgetManager.getInstance(this.getApplication());
				  // ask the manager for a list of this application's widget IDs
				  ids = mgr.getAppWidgetIds(new ComponentName(this.getApplication(), BudgetWidget.class));
				  // submit IDs and other data to the adapter
				  for(int id: ids)
				  {
				  // The same refresh for every budget widget's list view.
				  mgr.notifyAppWidgetViewDataChanged(id, R.id.BudgetListViewWidget);
				  }
				  
				  // INCOME EXPENSE WIDGET 
				  mgr =AppWidgetManager.getInstance(this.getApplication());
				  ids = mgr.getAppWidgetIds(new ComponentName(this.getApplication(), IncomeExpenseWidget.class));
				  // The income/expense widget is instead sent an update broadcast carrying its
				  // ids, so its provider redraws it whole rather than reloading a list.
				  Intent updateIntent2= new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
				  updateIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				  this.sendBroadcast(updateIntent2);
				  
			}
	   }
