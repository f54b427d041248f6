/*
 * Shows the deposit list screen. Each resume restores the saved type filter, loads deposits of
 * that type, fills each deposit's ProfitAmount through DepositHelper, sums the totals into two
 * text views and binds the list to DepositListAdapter. Picking a spinner entry stores its position
 * as the filter and rebuilds the list, and tapping a row opens EditDeposit with that row's
 * _GuidId. Without a license a banner ad is requested, and the ad view is then paused, resumed and
 * destroyed with the activity.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity.eThemeType;
import com.ic.myMoneyTracker.Adapters.DepositListAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DepositDAL;
import com.ic.myMoneyTracker.Dal.DepositDAL.eDepositType;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.DepositHelper;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public class DepositListActivity extends Activity {
	/**
	 * Kept so the anonymous click listener can build intents with this activity as context.
	 */
	private Context ctx;
	private DepositHelper depositHelper; 
	private NumberFormat nf;
	private Spinner filterSpinner;
	/**
	 * Current filter, set from the stored setting in InitSpinner and from spinner selections, and
	 * passed to rebuildDepositsList.
	 */
	private eDepositType type;
	private SettingsDAL sDal;
	/**
	 * Stays null unless the unlicensed path created it, so every lifecycle method checks it before
	 * use.
	 */
	private AdView adView; 
	private LinearLayout adsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views pick it up.
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_deposit_list);
		
		ctx = this;
		this.depositHelper = new DepositHelper(this);
		this.nf = NumberFormatHelper.GetNumberFormatInstance(this);
		sDal = new SettingsDAL(this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.DepositManager);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		if(ThemeHelper.GetTheme(this)==eThemeType.Classic)
			actionBar.setIcon( R.drawable.icon_048);
		ShowPlayServiceBannerAds();
	}
	
	private void ShowPlayServiceBannerAds()
	{
		// Ads are set up only when LicenseHelper reports no license; otherwise adView and
		// adsLayout stay null.
		if(!LicenseHelper.IsLicensed(this, false))
		{
			adsLayout = (LinearLayout)findViewById(R.id.Adslayout); 
			try
			{
				
				// The location is attached to the request only when one is available.
				Location lastLocation = LocationHelper.GetLastLocation(this);
				
				AdRequest  adRequest;
				
				if(lastLocation!=null)
					adRequest = new AdRequest.Builder().setLocation(lastLocation).build();
				else 
					adRequest = new AdRequest.Builder().build();
					
						adView = new AdView(this);
						
						adView.setAdSize(AdSize.SMART_BANNER);  
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");       
						     
						
						adView.loadAd(adRequest);
						
						// The banner is only added to the layout once an ad has loaded
						adView.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
							    try
							    {
							    	// The child count check stops a later onAdLoaded from adding
							    	// the same view a second time, which would throw because the
							    	// view already has a parent.
							    	if(adsLayout.getChildCount()==0)
							    		adsLayout.addView(adView);	
								}
								catch(Throwable e) {
									Log.e("throwable", "error", e);
								}
							}
						});
						
					}
			           
			    catch(Throwable e) {
					// Any failure while building or loading the ad is only logged, and the screen
					// carries on without a banner.
					Log.e("throwable", "error", e);
				}
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
    
	@Override
    public void onPause() {
		if(adView!=null)
			adView.pause();
		super.onPause();
		
	}
	@Override
	 protected void onDestroy(){
	    super.onDestroy();
	    if (adView != null) {
	    	// The view is detached from the layout before it is destroyed.
	    	adsLayout.removeView(adView);	
	    	adView.destroy();
		}
	    
	    
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Authorization is checked on every resume, before the list is rebuilt.
		SecurityHelper.CheckAuthorization(this);
		if(adView!=null)
			adView.resume();
		// Re-reading the stored filter on each resume keeps the spinner and the list in step with
		// the saved setting.
		InitSpinner();
		
		rebuildDepositsList(type); 
	}
	
	private void InitSpinner() {
		
		filterSpinner = (Spinner) this.findViewById(R.id.DepositFilterSpinner);
		filterSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is used directly as the enum index, so position 0 maps to
				// values()[0]. The spinner entries must be listed in the same order as the
				// eDepositType constants.
				type =  eDepositType.values()[position];
				sDal.setSharedPreferencesSeting("DEPOSIT_TYPE_FILTER", String.valueOf(type.ordinal()));
				rebuildDepositsList(type);				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}	
		});
		
		// The last selected filter is stored as the ordinal of the deposit type
		type = eDepositType.values()[Integer.valueOf(sDal.getSharedPreferencesSetting("DEPOSIT_TYPE_FILTER", String.valueOf(eDepositType.All.ordinal())))];
		// This uses the same stored ordinal. A non-numeric value would throw
		// NumberFormatException, and an out-of-range one would throw
		// ArrayIndexOutOfBoundsException on the line above.
		filterSpinner.setSelection(Integer.valueOf(sDal.getSharedPreferencesSetting("DEPOSIT_TYPE_FILTER", String.valueOf(eDepositType.All.ordinal()))));
	}
	
	private void rebuildDepositsList(eDepositType type){
		DepositDAL dDal = new DepositDAL(this);
		List<DepositModel> deposits = dDal.GetItems(type);
		
		// Profit must be filled in before buildTotal, which reads ProfitAmount.
		CalculateProfit(deposits);
		
		buildTotal(deposits);
		  
		
		// An empty result shows the placeholder text; any deposits hide it.
		if(deposits.size() == 0)
		{
			findViewById(R.id.NoDepositsTextView).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.NoDepositsTextView).setVisibility(View.GONE);
		}
		
		// A new adapter is bound on every rebuild, so the list always matches the latest query.
		DepositListAdapter adapter = new DepositListAdapter(this, R.layout.list_item_debt_list, deposits);
		ListView listView = (ListView)findViewById(R.id.DepositsListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lView = (ListView)findViewById(R.id.DepositsListView);
				// The clicked model comes from the adapter at the clicked position, and its
				// _GuidId identifies the deposit for EditDeposit.
				DepositModel clickedItem = (DepositModel)lView.getItemAtPosition(position);
				Intent intent = new Intent(ctx, EditDeposit.class);
				intent.putExtra("DepositId", clickedItem._GuidId);
				startActivity(intent);
			}
		});			
	}
	
	private void CalculateProfit(List<DepositModel> deposits)	{
		Iterator<DepositModel> it = deposits.iterator();
		while (it.hasNext()) {
			DepositModel deposits2 = (DepositModel) it.next();
			// Each model is updated in place, so the same list objects reach buildTotal and the
			// adapter.
			deposits2.ProfitAmount = depositHelper.CalculateProfitNew(deposits2);
		}
	}	
	
	private void buildTotal(List<DepositModel> deposits){
		float totalAmount = 0f;
		float currentTotal = 0f;
		float currentProfit = 0f;
		float difference = 0f;
		
		TextView TotalAmount = (TextView)findViewById(R.id.textViewTotalAmount);
		TextView TotalAccruedDividends = (TextView)findViewById(R.id.textViewTotalAccruedDividends);
		
		CurrencyDAL cDal = new CurrencyDAL(this);
		CurrencyModel defaultCurrency = cDal.GetDefaultCurrency();
		CurrencyModel alternativeCurrency = cDal.GetAlternativeCurrency();
		
		String alternCurrencyName = "";
		
		if(alternativeCurrency!=null)
			alternCurrencyName = alternativeCurrency.Name;
		
		// With a default currency, every amount is converted into it. Without one, the raw amounts
		// are summed with no label and no currency name.
		if(defaultCurrency!=null){
			
			for(DepositModel deposit : deposits){
				
				// Sums each deposit's difference in the alternative currency, used only for the
				// bracketed suffix below.
				difference+=depositHelper.GetAlternativeCurrencyAmountDiff(deposit);
				currentProfit += ((float)deposit.ProfitAmount * cDal.GetExchangeRate(deposit.account.CurrencyID, defaultCurrency.ID));
				// Balance plus profit is converted at the deposit account's rate. For example, a
				// balance of 100, a profit of 5 and a rate of 2 add 210 here and 10 to
				// currentProfit.
				currentTotal += (((float)deposit.account.Balance + (float)deposit.ProfitAmount) * (cDal.GetExchangeRate(deposit.account.CurrencyID, defaultCurrency.ID)));
			}
			 
			String totalAmountWithDifference = "";
			// A positive difference gets an explicit "+", a negative one relies on the formatter's
			// minus sign, and zero leaves the suffix empty.
			if(difference>0)
				totalAmountWithDifference = "(+"+nf.format(difference)+alternCurrencyName+")";
			if(difference<0)
				totalAmountWithDifference = "("+nf.format(difference)+alternCurrencyName+")";
			
			TotalAmount.setText(this.getString(R.string.TotalAmount) + nf.format(currentTotal) + " " + defaultCurrency.Name+totalAmountWithDifference);
			TotalAccruedDividends.setText(this.getString(R.string.TotalAccruedDividends) + nf.format(currentProfit)+ " " + defaultCurrency.Name);
		}
		else{
			for(DepositModel deposit : deposits){
				currentProfit += deposit.ProfitAmount;
				// Balance and profit are added without conversion, so totals across mixed
				// currencies are plain sums.
				totalAmount += ((float)deposit.account.Balance + (float)deposit.ProfitAmount); 
			}
			TotalAmount.setText(nf.format(totalAmount));
			TotalAccruedDividends.setText(nf.format(currentProfit));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.deposit_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Intent myintent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and finishes the activities above it.
			myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(myintent);
			// The break falls through to the superclass handler, whose result is returned.
			break;
			
		case R.id.menu_Deposit_Add:
			Intent intent = new Intent(ctx, EditDeposit.class);			
			startActivity(intent);
			// Returning true marks the add item as handled.
			return true;
			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
