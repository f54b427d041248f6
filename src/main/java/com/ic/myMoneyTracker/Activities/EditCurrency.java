/*
 * Edits one currency record and its exchange rates to other currencies, loaded through CurrencyDAL
 * from the "CurrencyID" intent extra or built as a new record when that extra is absent. The
 * in-memory currency, currencies list and exchangeRates list are the shared state. Each dialog
 * handler changes a field on them and calls InitUI, which rebuilds the settings list from
 * BuildItemsList. Edits reach the database through SaveCurrency, through GetRatesClick (which
 * stores the currency before fetching rates) or through DeleteCurrency, and after each of these
 * the home-screen widgets are told to refresh.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyCodeAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.CurrencyHelper;
import com.ic.myMoneyTracker.Helpers.ExchangeRateHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ExchangeRateModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditCurrency extends Activity {
	 CurrencyModel currency;
	 CurrencyDAL dal;
	 private CurrencyModel defaultCurrency;
	 /**
	  * Currencies that get an exchange-rate row; InitUI may narrow this to just the default
	  * currency.
	  */
	 List<CurrencyModel> currencies = null;
	 /**
	  * Rates from this currency keyed by DestinationCurrencyId; dialogs edit these objects in
	  * place and SaveCurrency writes the whole list.
	  */
	 List<ExchangeRateModel> exchangeRates = null;
	 /**
	  * Rate object the rate dialog edits; the list click sets it before SetRateItemClick runs, and
	  * that method dereferences it.
	  */
	 ExchangeRateModel selectedItem;
	 private ProgressDialog progressDialog;
	private Button getRatesButton;
	private Context ctx;
	/**
	 * Written on the worker thread in GetRatesClick and read afterwards in the runnable posted
	 * back to the UI thread.
	 */
	private boolean badConnection = false;
	/**
	 * Shows rates with up to four fraction digits, the same limit SetRateItemClick gives the
	 * amount dialog.
	 */
	private NumberFormat nf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_currency);
		dal = new CurrencyDAL(this);
		// Read once here, so BuildItemsList locks the "use by default" row for whichever currency
		// was the default when the screen opened.
		defaultCurrency = dal.GetDefaultCurrency();
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		ctx = this;
		getRatesButton = (Button) findViewById(R.id.buttonGetRates);

		Intent intent = getIntent();
		  // -1 means no id was passed, so the screen works on a new, unsaved currency.
		  int id = intent.getIntExtra("CurrencyID", -1);
		  if (id != -1) {
		    currency  =  dal.GetCurrency(id);
		    currencies = dal.GetAllOtherCurrencies(id);
		    exchangeRates = dal.GetExcanageRates(id);
		  } else {
			  currency  =  dal.GetNewCurrency();
			  currencies = dal.GetAllCurrencies();
			  exchangeRates = dal.GetExcanageRatesforNewCurrency();
		  }
		  
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.EditCurrency);
		if(ThemeHelper.GetTheme(this)  == EditApperianceActivity.eThemeType.Classic){
			actionBar.setIcon(R.drawable.settings_48_48);
		}
		InitUI();
	}
	
	 @Override
	 public void onResume() {
		 super.onResume();
		 // Runs on every resume, so returning to this screen from elsewhere repeats the
		 // authorization check.
		 SecurityHelper.CheckAuthorization(this);
	 }
	
	/**
	 * Picks which currencies get rate rows, then rebuilds the list. A default currency gets rows
	 * for all other currencies (all currencies while its ID is -1). A non-default currency gets a
	 * single row for the existing default currency when there is one and it is not itself;
	 * otherwise the list keeps its earlier contents. Example: editing currency 5 while currency 2
	 * is the default leaves one rate row, for currency 2.
	 */
	private void InitUI(){
		 if(currency != null && currency.UseByDefault){
			  if(currency.ID == -1){
				  currencies = dal.GetAllCurrencies();
			  }else{
				  currencies = dal.GetAllOtherCurrencies(currency.ID);
			  }
		  }else if(currency != null){
			  CurrencyModel defaultCurr = dal.GetDefaultCurrency();
			  if(  defaultCurr != null  &&  defaultCurr.ID != currency.ID  ){
				  currencies = new ArrayList<CurrencyModel>();
				  currencies.add(defaultCurr);
			  }
		  }
		
		  // A new adapter is built on every call, so each dialog close redraws the whole list from
		  // the current in-memory values.
		  GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList() );
		  ListView lw = (ListView) findViewById(R.id.ManageCurrencyListView);
		  lw.setAdapter(adapter);
		  // Registered again on each InitUI call, replacing the previous listener.
		  lw.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View item, int position, long id)
		      {
		    	  ListView lView = (ListView)findViewById(R.id.ManageCurrencyListView);
				  GenericUIListModel selectedItem = (GenericUIListModel) lView.getItemAtPosition(position);
				  
				  // ItemId values come from BuildItemsList: 1 name, 2 default switch, 3 a rate
				  // row, 4 auto fill, 5 alternative switch, 6 currency code. Headers and locked
				  // rows carry -1 and match no case, so tapping them does nothing.
				  switch(selectedItem.ItemId){
				  	case 1:
				  		EnterNameItemClick();
				  	  break;
				  	case 2:
				  		SetDefaultItemClick();
				  	  break;
				  	case 3:
				  		// On a rate row HidenID holds the destination currency id, which selects
				  		// the rate object to edit.
				  		EditCurrency.this.selectedItem = GetExchangeRate(selectedItem.HidenID);
				  		SetRateItemClick();
				  	  break;
				  	case 4:
				  		AutoFillItemClick();
				  		break;
				  	case 5:
				  		SetAlternativeItemClick();
				  	break;
				  	case 6:
				  		SelectCorruencyCodeItemClick();
					default:
				  }
		      }
		  });
	}
	
	private void SelectCorruencyCodeItemClick() {
		// The dialog's position indexes into this same list, which is why it is final and captured
		// by the callback.
		final List<GenericUIListModel> items = CurrencyHelper.GetCorrencyCodes(ctx, true);
		SelectCurrencyCodeAdapter adapter = new SelectCurrencyCodeAdapter(this, R.layout.list_item_dialog_select_currency, items );

		SelectItemDialog itemDialog = new SelectItemDialog();
		itemDialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
    		@Override
    		public void OnClose(int position) {
    			currency.CurrencyCode = items.get(position).ItemName;
    			// ItemId -2 marks the custom choice; it stores an empty code, which BuildItemsList
    			// shows as NotSet and which hides the get-rates button.
    			if(items.get(position).ItemId == -2) // Custom currency 
    				currency.CurrencyCode = "";

    			 InitUI();
    		}
    	});
		itemDialog.Show(this, getString(R.string.CurrencyCode ), adapter);		
	}
	
	private void EnterNameItemClick() {
		EnterTextDialog itemDialog = new EnterTextDialog();
		itemDialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
    		@Override
    		public void OnClose(String enteredText) {
    			currency.Name = enteredText;
    			 InitUI();
    		}
    	});
		itemDialog.Show(this, getString(R.string.EnterCurrencyName), currency.Name);	
	}
	
	private void SetRateItemClick() {
		EnterAmmountDialog itemDialog = new EnterAmmountDialog();
		itemDialog.MaxFractionDigits = 4;
		itemDialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
    		@Override
    		public void OnClose(float ammount) {
    			selectedItem.Rate = ammount;
    			InitUI();
    		}
    	});
		// A rate of -1 means not set yet, so the dialog then starts at 1 instead of showing -1.
		float startVal = 1;
		if(selectedItem.Rate != -1)
			startVal = selectedItem.Rate;
		itemDialog.Show(this, getString(R.string.SetExchangeRate), startVal);	
	}
	
	private void SetDefaultItemClick() {
		SwitchDialog itemDialog = new SwitchDialog();
		itemDialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {
    		@Override
    		public void OnClose(boolean checkValue) {
    			 currency.UseByDefault = checkValue;
    			 InitUI();
    		}
    	});
		String dialogTtitle = "  " + getString(R.string.UseByDefault);
		itemDialog.Show(this, dialogTtitle ,currency.UseByDefault);	
	}
	
	private void SetAlternativeItemClick() {
		SwitchDialog itemDialog = new SwitchDialog();
		itemDialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {
    		@Override
    		public void OnClose(boolean checkValue) {
    			 currency.UseAsAlternativeCurrency = checkValue;
    			 InitUI();
    		}
    	});
		String dialogTtitle = "  " + getString(R.string.use_as_alternative_currency);
		itemDialog.Show(this, dialogTtitle ,currency.UseAsAlternativeCurrency);	
	}
	
	private void AutoFillItemClick() {
		SwitchDialog itemDialog = new SwitchDialog();
		itemDialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {
    		@Override
    		public void OnClose(boolean checkValue) {
    			 currency.AutoFillOppositeExchangeRate = checkValue;
    			 InitUI();
    		}
    	});
		String dialogTtitle = "  " + getString(R.string.AutoFill);
		itemDialog.Show(this, dialogTtitle ,currency.AutoFillOppositeExchangeRate);	
	}
	
	/**
	 * Returns the rows for the settings list. With no currency it sends the user back to
	 * MainActivity and returns an empty list. Otherwise it always adds a header, then name, code,
	 * default and alternative rows. The auto-fill row, an exchange-rate header and one row per
	 * entry in currencies follow only when currencies is not empty.
	 */
	private List<GenericUIListModel> BuildItemsList(){
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();
		
		if(currency == null){
			  Intent intent = new Intent(this, MainActivity.class);
			  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  startActivity(intent);
			  return items;
		}
				
		// The get-rates button is shown only when a code is set and at least one rate row will be
		// listed.
		if(currency.CurrencyCode.length() > 0 && currencies.size() != 0)
			this.getRatesButton.setVisibility(View.VISIBLE);
		else
			this.getRatesButton.setVisibility(View.GONE);
		
		GenericUIListModel info = new GenericUIListModel();
		info.ItemName = getString( R.string.Currencyname);
		info.ImageResourceID = -1;
		info.ItemId =-1;
		info.IsHeader = true;
		items.add(info);
		
		info = new GenericUIListModel();
		info.ItemName = getString( R.string.Currencyname);
		info.ItemValue = currency.Name;
		info.ImageResourceID = R.drawable.wedit_32_32;
		info.ItemId =1;
		items.add(info);
		
		info = new GenericUIListModel();
		info.ItemName = getString( R.string.CurrencyCode);
		if(currency.CurrencyCode.length() >0)
			info.ItemValue = currency.CurrencyCode;
		else
			info.ItemValue = getString(R.string.NotSet);
		info.ImageResourceID = R.drawable.wedit_32_32;
		info.ItemId =6;
		items.add(info);
		

		info = new GenericUIListModel();
		info.ItemName = getString( R.string.CurrencyUseByDefault);
		if(currency.UseByDefault)
			info.ItemValue = getString(R.string.yes);
		else
			info.ItemValue = getString(R.string.no);
		info.ImageResourceID = R.drawable.wedit_32_32;
		info.ItemId =2;
		// The default switch is locked (ItemId -1, no edit icon) when the currency is an
		// alternative currency, and also when it is the default captured in onCreate.
		if(currency.UseAsAlternativeCurrency){
			info.ItemId = -1;
			info.ImageResourceID = -1;
		}
		
		if(defaultCurrency != null  &&  currency.ID == defaultCurrency.ID ){
			info.ItemId = -1;
			info.ImageResourceID = -1;
		}

		items.add(info);
		
		info = new GenericUIListModel();
		info.ItemName = getString( R.string.use_as_alternative_currency);
		if(currency.UseAsAlternativeCurrency)
			info.ItemValue = getString(R.string.yes);
		else
			info.ItemValue = getString(R.string.no);
		info.ImageResourceID = R.drawable.wedit_32_32;
		info.ItemId =5;
		// A default currency cannot be switched to alternative
		if(currency.UseByDefault){
			info.ItemId = -1;
			info.ImageResourceID = -1;
		}
		items.add(info);
		
		if(currencies.size() != 0){
			info = new GenericUIListModel();
			info.ItemName = getString( R.string.AutoFill);
			if(currency.AutoFillOppositeExchangeRate)
				info.ItemValue = getString(R.string.yes);
			else
				info.ItemValue = getString(R.string.no);
			info.ImageResourceID = R.drawable.wedit_32_32;
			info.ItemId =4;
			items.add(info);
			// Exchange rates
			info = new GenericUIListModel();
			info.ItemName = getString( R.string.ExchangeRates);
			info.ImageResourceID = -1;
			info.ItemId =-1;
			info.IsHeader = true;
			items.add(info);
			
			// Example: currency "Euro" with rate 1.08 to "Dollar" gives the name "1 Euro   = " and
			// the value "1.08 Dollar"; an unset rate of -1 shows "? Dollar" instead.
			for(CurrencyModel dest : currencies){
				info = new GenericUIListModel();
				String val = "1 " + currency.Name + "   = ";
				info.ItemName = val;
				
				ExchangeRateModel er = GetExchangeRate(dest.ID);
				if(er.Rate != -1)
					info.ItemValue = nf.format(er.Rate) +  " " + dest.Name;
				else
					info.ItemValue = "? " + dest.Name;
				info.ImageResourceID = R.drawable.wedit_32_32;
				info.ItemId =3;
				info.HidenID = dest.ID;
				items.add(info);
			}
		}
			
		return items;
	}
	
	/**
	 * UpdateCurrency returns the stored id, which is the fresh id for a new currency. The rates
	 * are then saved under that id, and the id goes back to the caller as the "result" extra
	 * before the screen closes.
	 */
	public void SaveCurrency(){
		  int newID = dal.UpdateCurrency(currency);  
		  dal.UpdateExchanegRatesForCurrency(newID, exchangeRates, currency.AutoFillOppositeExchangeRate);
		  NotifyWidgetOnDatachnage();
		  Intent intent = new Intent();
		  intent.putExtra("result", newID);
		  setResult(RESULT_OK, intent);
		  finish();
	}
	
	public void DeleteCurrency() {

		// The first call passes false. On Warning the same removal is repeated with true only
		// after the user taps yes; on Ok the screen closes at once; any other result leaves it
		// open with nothing shown.
		DbHelper.eOperationResults res = dal.RemoveCurrency(currency.ID, false);
		Context deleteCtx = this;
		// Themes other than Modern wrap the context in the Holo dialog theme so the alert matches
		// them; GetRatesClick does the same.
		if(ThemeHelper.GetTheme(this) != EditApperianceActivity.eThemeType.Modern)
			deleteCtx = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);

		switch (res) {
			case Warning:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	dal.RemoveCurrency(currency.ID, true);
				        	NotifyWidgetOnDatachnage();
				        	 finish();
				            break;
	
				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }    
				    }
				};
	
				AlertDialog.Builder builder = new AlertDialog.Builder(deleteCtx);
				builder.setTitle(R.string.WARNING);
				builder.setMessage(R.string.CurrencyInUse).setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).show();
							
				
				break;
			case Ok:
				NotifyWidgetOnDatachnage();
				finish();
				break;
		
			default:
				break;
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_currency, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.menu_CurrencySettings_Update:
			SaveCurrency();
			return true;
		case R.id.menu_CurrencySettings_Delete:
			DeleteCurrency();
			return true;
		// Home goes to MainActivity with CLEAR_TOP and then also falls through to the superclass
		// handler.
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  startActivity(intent);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Linear search over exchangeRates; returns null when no rate exists for that destination.
	 */
	private ExchangeRateModel GetExchangeRate(int destID){
		for(ExchangeRateModel  model : this.exchangeRates){
			if(model.DestinationCurrencyId == destID)
				return model;
		}
		return null;
	}
	
	/**
	 * The currency is stored first, so a new one gets its id before any rates are fetched. When
	 * the DAL reports currency codes as set, a progress dialog is shown and a worker thread checks
	 * connectivity and calls UpdateExchangeRates. Results come back through the handler: a
	 * no-internet toast, a failure toast, or a success toast followed by reloading the rates and
	 * rebuilding the list. Without codes only an explanatory alert is shown.
	 */
	public void GetRatesClick(View v){
		final ExchangeRateHelper helper = new ExchangeRateHelper();
		
		   // Created here on the UI thread, so the posted runnables run there, where dialogs,
		   // toasts and the list may be touched.
		   final Handler handler = new Handler();
		   final Context context = this;
		   Context dialogContext = this;
				if(ThemeHelper.GetTheme(this) != EditApperianceActivity.eThemeType.Modern)
					dialogContext = new ContextThemeWrapper(this.ctx, android.R.style.Theme_Holo_Dialog);
		   Thread thread = new Thread(new Runnable(){
		       @Override
		       public void run() {
		           try {
		        	   badConnection = false;
		        	   if(helper.hasActiveInternetConnection(ctx))
		        		   helper.UpdateExchangeRates(ctx);
		        	   else
		        		   badConnection = true;

		               handler.post(new Runnable(){
		                   public void run() {
		                	   HideProgressDialog();
		                	   if(badConnection){
		                		   Toast toast = Toast.makeText(ctx, ctx.getString( R.string.NoInternet), Toast.LENGTH_LONG);
			    					toast.show();
			    				   
		                	   }else{
		                		   Toast toast = Toast.makeText(context, ctx.getString( R.string.ExchangeRatesUpdated), Toast.LENGTH_LONG);
		   	        			toast.show();
			                	   
		                		   // Rates are reloaded from the database after the helper's
		                		   // update, replacing any unsaved in-memory rate edits.
		                		   if(currency.ID == -1)
		                			   exchangeRates = dal.GetExcanageRatesforNewCurrency();
			                	   exchangeRates  = dal.GetExcanageRates(currency.ID);
			                	   NotifyWidgetOnDatachnage();
			                	   InitUI();
		                	   }
		                   }
		               });
		           } catch (Exception e) {
		        	   // Any exception from the check or the update ends in the "unable to
		        	   // retrieve" toast after the progress dialog is hidden.
		        	   Log.e("error", e.toString());
		        	   handler.post(new Runnable(){
		                   public void run() {
		                	   HideProgressDialog();
		                	   Toast toast = Toast.makeText(context, ctx.getString(R.string.UnableToRetreive), Toast.LENGTH_LONG);
		        			toast.show();
		                   }
		               });
		           }
		       }
		   });
   
		// The returned id is written back, so later reloads and SaveCurrency act on the stored
		// record rather than on -1.
		currency.ID = dal.UpdateCurrency(currency);   
   if(dal.IsCurrenciesCodeSet()){
   	progressDialog = ProgressDialog.show(dialogContext, ctx.getString(R.string.Loading), ctx.getString(R.string.Pleasewait), true);
       thread.start();
   }else{
   	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(dialogContext);
   	dlgAlert.setMessage(R.string.UnableToAutoUpdate);
   	dlgAlert.setTitle(R.string.AutoUpdate);
   	dlgAlert.show();
   }
				
	}
	
	
	 /**
	  * Any exception from dismiss is ignored, so hiding the dialog never stops the toast that
	  * follows it.
	  */
	 private void HideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {

		}
	}
	 
	/**
	 * Money and Budget widgets get notifyAppWidgetViewDataChanged on their list views so their
	 * collections reload. The Income/Expense widget instead receives an ACTION_APPWIDGET_UPDATE
	 * broadcast carrying all of its ids.
	 */
	private void NotifyWidgetOnDatachnage() {
	    int [] moneyWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class  ));
	    for(int  id : moneyWidgetIDs){
	    	 AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.accountListViewWidget);	
	    }
	   
	    int [] budgetWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class  ));
	    for(int  id : budgetWidgetIDs){
	    	 AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.BudgetListViewWidget);	
	    }
	    
	    int [] IncExpWidgetIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class  ));
	    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, IncExpWidgetIDs );
	    sendBroadcast(intent);
	    
	 }
}
