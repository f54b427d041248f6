/*
 * Shows one budget's details in a fragment, chosen by the BudgetID intent extra, with menu actions
 * to edit its categories or open a calculator. Unlicensed use also gets a banner ad whose
 * lifecycle follows the activity's pause, resume and destroy. The fragment content is reloaded on
 * every resume, so changes made in the category editor appear on return.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Fragments.NewBudgetDetailsFragment;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

public class BudgeDetails extends FragmentActivity{
	
	private int budgetId;
	private Context ctx;
	private NewBudgetDetailsFragment fragment;

	//Ads
	private LinearLayout adsLayout;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.budgets_activity_budget_details);
		
		this.ctx = this;
		// Falls back to -1 when the extra is missing; the value goes unchanged to the fragment and
		// to the category editor.
		budgetId = getIntent().getIntExtra("BudgetID", -1);
		
		//Set Action Bar Buttons
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ShowPlayServiceBannerAds();
		
		fragment = (NewBudgetDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.budgetDetails_fragment);
		
		actionBar.setTitle(R.string.budgetBalance);
		
		if(ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.wwbudget_item_icon);

	}
	
	private void ShowPlayServiceBannerAds(){
		
		// Licensed users get no ads, and adView then stays null, so the lifecycle methods skip it.
		if(LicenseHelper.IsLicensed(this, false))
			return;
		
		adsLayout = (LinearLayout)findViewById(R.id.Adslayout);
		
		try
		{
			// The last known location is attached to the ad request when one is available;
			// otherwise a plain request is built.
			Location location = LocationHelper.GetLastLocation(BudgeDetails.this);
			AdRequest adRequest = null;
			
			if(location != null)
			{	
				
				adRequest = new AdRequest.Builder()
					.setLocation(location)
					.build();
			}
			else
			{
				adRequest = new AdRequest.Builder()
					.build();
			}	
			    
			adView = new AdView(BudgeDetails.this); 
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			//Execute Ads Request
			adView.loadAd(adRequest);
			
			adView.setAdListener(new AdListener()
			{
			    @Override
			    public void onAdLoaded()
			    {		
			    	try
			    	{
			    		//Add ads banner
			    		if(adsLayout.getChildCount() == 0)
			    			adsLayout.addView(adView);
			    	}
			    	catch (Throwable e) 
			    	{ 
			    	    Log.e("Ads" , "show banner ads error" , e); 
			    	} 
			    }
			   
			});
		}
		catch (Throwable e) 
		{ 
		    // Any failure in ad setup is only logged, and the screen works without ads.
		    Log.e("Ads" , "show banner ads error" , e); 
		} 

	}
	
	@Override
	public void onStop() {

		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		try {
	        if (adView != null) {
	        	adView.destroy();
	        }
	    } catch (Exception e) {
	        // NOP
	    }
		super.onDestroy();
		
	}
	
	@Override
	public void onPause() {

		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if (adView != null) {
			adView.resume();
	    }
		
		SecurityHelper.CheckAuthorization(this);
		
		// The fragment was looked up in onCreate; its content reloads only after the authorization
		// check has run.
		fragment.UpdateContent(budgetId);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.budge_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home case breaks and still reaches the superclass call; the other handled items
		// return true directly.
		switch(item.getItemId()){
		
		case android.R.id.home:
			Intent budgetIntent = new Intent(this, MainActivity.class);
			budgetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(budgetIntent);
			break;
			
		case R.id.menu_BudgetDetails_Modify:
			Intent intent = new Intent(this, EditBudgetCategories.class);
			intent.putExtra("BudgetID", budgetId);
			startActivity(intent);
			return true;

		case R.id.menu_calc:
			
			// The amount dialog opens in calculator mode with a starting value of 0.
			EnterAmmountDialog dialog = new EnterAmmountDialog();
			dialog.calcInvoke = true;
			dialog.Show(this, getString(R.string.Calculator), 0.0F);
			
			return true;
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
