/*
 * The main tabbed screen of the money tracker, built from four pager fragments (balance, budgets,
 * transactions, settings) that are kept in step with action-bar tabs, plus a side drawer whose
 * buttons open other screens. onCreate builds the pager, tabs and drawer, seeds preference
 * timestamps, starts the exchange-rate sync, refreshes home-screen widgets and may open a
 * last-month summary. onResume shows at most one prompt, checked in this order: quick-start
 * tutorial, house ads dialog, fingerprint proposal, then an interstitial ad for unlicensed users.
 * Static flags and timestamps in preferences limit how often ads and prompts appear, and the Back
 * key and Exit button both go through an exit confirmation that starts a database sync.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.AdsDialog;
import com.ic.myMoneyTracker.Dialogs.CalendarDialog;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.SummaryDialog;
import com.ic.myMoneyTracker.Fragments.BallanceFragment;
import com.ic.myMoneyTracker.Fragments.BudgetFragment;
import com.ic.myMoneyTracker.Fragments.SettingsFragment;
import com.ic.myMoneyTracker.Fragments.TransactionsFragment;
import com.ic.myMoneyTracker.Helpers.FingerprintHelper;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.DbSyncService;
import com.ic.myMoneyTracker.Services.ExchangeRateSyncService;
import com.ic.myMoneyTracker.TransactionManagementActivity;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	
	/**
	 * Chooses when an interstitial may appear: OnEnter needs only the time interval to pass, while
	 * AfterTransaction also needs SecurityHelper.transactionEntered to be set.
	 */
	private enum AdsDisplayType 
	{
		OnEnter,
		AfterTransaction
	}

	/**
	 * Static so the Play Services error dialog is shown at most once per process, even when the
	 * activity is recreated.
	 */
	private static boolean isPlayServicesWarningDisplayed;
	/**
	 * Time of the last interstitial request, static so it survives activity recreation; starting
	 * at epoch zero lets the first 30-second throttle check in ShouldDisplayAdd pass.
	 */
	private static Date requestDate = new Date(0);	
	
	private ActionBarDrawerToggle mDrawerToggle;
	private RelativeLayout mDrawerList;
	private DrawerLayout mDrawerLayout;
	private String fragmentTitle;
	private Context ctx;
	private AdView adView;
	/**
	 * Screen-off receiver registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mybroadcast;
	private ActionBar actionBar;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private static boolean adDisplayed;
	/**
	 * Static so the notification channel and alert are set up once per process rather than on
	 * every onCreate.
	 */
	private static boolean alertStarted;
	private InterstitialAd interstitial;
	private InterstitialAd interstitialExit;
	private SettingsDAL dal;
	private LinearLayout adsLayout;
	/**
	 * Index of the current pager page, updated on page change and read by onCreateOptionsMenu to
	 * pick which menu to inflate.
	 */
	int myposition =0;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be applied before setContentView so the inflated layout picks it up.
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_main);
		ctx = this;
		// Any Throwable from loading the AsyncTask class is swallowed so startup continues
		// regardless.
		try
		{
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable ignore)
		{
			
		}

		MobileAds.initialize(this);
		MobileAds.setAppVolume(0.5f);
		
        // Banner setup runs before the action bar is configured; it only touches the ads layout
        // and does nothing for licensed users.
        ShowPlayServiceBannerAds();

		
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keeps tabs in step when the user swipes: the selected tab follows the page, and
		// invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu for the new myposition.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				myposition = position;
				actionBar.setSelectedNavigationItem(position);
				invalidateOptionsMenu();
			}
		});
		
		// One tab per pager page, in the same order, so tab position and page index stay
		// interchangeable.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setIcon(GetPageIcon(i)).setTabListener(this));
		}

		dal = new SettingsDAL(this);
		dal.InitRemoteSettings();
		
		// The default "0" marks the first run after upgrade; any later run finds a stored time and
		// skips the write, so the upgrade time is recorded only once.
		String val = dal.getSharedPreferencesSetting("upgradeTime", "0");
		long strVal = Long.valueOf(val);
		if(strVal == 0)
		{
			//This is first run on upgrade to this version 
			
			//store this time to display version specific message
			dal.setSharedPreferencesSeting("upgradeTime", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
		}

		if(!alertStarted)
		{
			NotificationHelper notificationHelper=	new NotificationHelper(this);
			notificationHelper.createNotificationChannel();
			notificationHelper.SetupAlert();
			alertStarted= true;
		}
        //Setting for Drawer
        ConfigureDrawer();
        // Opens on the transactions tab; this must come after the tabs are added and mViewPager is
        // set, because selecting a tab calls onTabSelected, which moves the pager and sets the
        // titles.
        actionBar.setSelectedNavigationItem(2);
        
		
		RegisterReceiver();
		
		NotifyWidgetOnDatachnage();
		
		// Exchange-rate sync is started on every onCreate, not only on first run.
		Intent in=new Intent(MainActivity.this,ExchangeRateSyncService.class);
		startService(in);
		
		DisplayMonthSummary();
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);		
	}
	
	//Shows the month summary once the month has changed since the last display
	private  void DisplayMonthSummary()
	{
		// The one-argument lookup is treated as returning null when the key has never been stored.
		String val = dal.getSharedPreferencesSetting("MONTH_SUMMARY_LAST_DISPLAY_TIME");
		//default value = today 
		if(val == null)
		{
			// Seeding with now means the first run never opens the summary, because the stored
			// month equals the current one.
			val = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
			dal.setSharedPreferencesSeting("MONTH_SUMMARY_LAST_DISPLAY_TIME", val);
		}
		
		
		Calendar lastTime = Calendar.getInstance();
		lastTime.setTimeInMillis(Long.valueOf(val));
		
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		// Only the MONTH field is compared; for example, a last display on March 31 and a check on
		// April 1 give 2 versus 3, so the summary opens.
		boolean differentMonths = calendar.get(Calendar.MONTH) != lastTime.get(Calendar.MONTH); 		
		
		
		if(differentMonths)
		{
			// The new time is stored before the report starts, so another onCreate in the same
			// month does not open it again.
			dal.setSharedPreferencesSeting("MONTH_SUMMARY_LAST_DISPLAY_TIME", String.valueOf(DbHelper.DateToMiliseconds(calendar.getTime())));
	        Intent intent = new Intent(ctx, ReportingMonthSummary.class);
	        intent.putExtra("ReportingFilter", ReportingMonthSummary.eReportingFilter.Last_Month);
	        intent.putExtra("IsMonthSummary", true);
	        startActivity(intent); 
		}

	}
	
	private void ShowPlayServiceBannerAds() {
		try
		{
			// Banners are loaded only for unlicensed users; for licensed users the ads layout
			// stays empty.
			if(!LicenseHelper.IsLicensed(this, false))
			{
				adsLayout = (LinearLayout)findViewById(R.id.Adslayout);
				int playSeriviceAvailable;
				
				playSeriviceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this);
				if(playSeriviceAvailable == ConnectionResult.SUCCESS)
				{
					//check if coordinates was got
					Location lastLocation = LocationHelper.GetLastLocation(this);
					AdRequest request;
					
					 if(lastLocation!=null)
					 		request = new AdRequest.Builder().setLocation(lastLocation).build();
					 else   
					 		request = new AdRequest.Builder().build();
					 
					adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
					adView.loadAd(request);
					adView.setAdListener(new AdListener(){
						public void onAdLoaded()
						{
							try {
								// The view is added only while the layout is empty, so a second
								// onAdLoaded for the same banner does not add it twice.
								if(adsLayout.getChildCount() == 0)
									adsLayout.addView(adView);
							} catch (Throwable e) 
							{
								Log.e("throwable", "error", e);
							}
						}
					});
				}
				else
				{
					// When Play Services is missing or out of date, the error dialog appears once
					// per process, and a plain banner request is still made below.
					if(!isPlayServicesWarningDisplayed)
					{
						// display warning
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playSeriviceAvailable, this, 0);
			            // getErrorDialog can return null for a status it cannot resolve, and then
			            // no dialog is shown.
			            if (dialog != null) {
			            	dialog.show();
			            }
			            
			            isPlayServicesWarningDisplayed = true;
					}
					
					AdRequest request = new AdRequest.Builder().build();
					adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
					adView.loadAd(request);
					adView.setAdListener(new AdListener(){
						public void onAdLoaded()
						{
							try {
								if(adsLayout.getChildCount() == 0)
									adsLayout.addView(adView);
							} catch (Throwable e) 
							{
								Log.e("throwable", "error", e);	
							}
						}
					});
				}
			}
		} catch (Throwable e) 
		{
			// Any failure during banner setup is logged and swallowed so the activity still opens.
			Log.e("throwable", "error", e);
		}

	}
	private int GetPxDimension (int dp)
	{
		   // Converts density-independent pixels to device pixels using the current display
		   // metrics.
		   return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	private void RegisterReceiver()
	{
		 mybroadcast = new BroadcastReceiver() {
		        public void onReceive(Context context, android.content.Intent intent) {
		            try 
		            {
		                Log.i("[BroadcastReceiver]","MyReceiver");
		                // The filter below lists only ACTION_SCREEN_OFF, so in practice only the
		                // screen-off branch runs for this registration.
		                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
		                {
		                    Log.i("[BroadcastReceiver]","Screen ON");
		                } 
		                else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
		                {
		                    Log.i("[BroadcastReceiver]","Screen OFF");
		                    //mark that pincode need to be entered 
		                    SecurityHelper.isAuthorized = false;
		                    SecurityHelper.screenOff = true;
		                    SecurityHelper.transactionEntered = false;
		                }
		            } 
		            catch(Exception e)
		            {
		                // getMessage may be null, and the exception is not rethrown.
		                Log.e("Receiver error",e.getMessage());
		            }
		        }
		    };

		    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

		    registerReceiver(mybroadcast, filter);

	}
	
	/**
	 * Drawer buttons from here down are click handlers wired by view, and each one opens its own
	 * screen or dialog.
	 */
	public void Reports_Click(View view) {
		
        Intent intent = new Intent(this, ReportListActivity.class);
        startActivity(intent);
	}

	public void Debt_Click(View view)
	{
        Intent intent = new Intent(this, DebtListActivity.class);
        startActivity(intent);		
	}
	public void Goal_Click(View view)
	{
        Intent intent = new Intent(this, GoalListActivity.class);
        startActivity(intent);		
	}

	public void Converter_Click(View view) {
		
        Intent intent = new Intent(this, CurrencyConverterActivity.class);
        startActivity(intent);
	}


	public void Calendar_Click(View view)
	{
		CalendarDialog dialog = new CalendarDialog();
		dialog.Show(this);
	}

	public void Help_Click(View view)
	{
        Intent intent = new Intent(this, HelpSelect.class);
        startActivity(intent);
	}

	public void SubGroups_Click(View view) {
        Intent intent = new Intent(this, SubCategoriesSettingsActivity.class);
        startActivity(intent);
	}

	public void Groups_Click(View view) {
        Intent intent = new Intent(this, CategoriesSettingsActivity.class);
        startActivity(intent);
	}


	public void Budgets_Click(View view) {
        Intent intent = new Intent(this, BudgetSettingsActivity.class);
        startActivity(intent);
	}

	public void Currencies_Click(View view) {
        Intent intent = new Intent(this, CurrencySettingsActivity.class);
        startActivity(intent);
	}

	public void Accounts_Click(View view) {
        Intent intent = new Intent(this, AccountSettingsActivity.class);
        startActivity(intent);
	}
	
	public void Calc_Click(View view) {
		// The drawer is closed first so the calculator dialog is not shown behind it.
		mDrawerLayout.closeDrawers();
		EnterAmmountDialog dlg = new EnterAmmountDialog();
		// calcInvoke marks the amount dialog as a stand-alone calculator rather than input for a
		// transaction.
		dlg.calcInvoke = true;
		dlg.Show(this, getString(R.string.Calculator), 0);            
	}

	public void Overview_Click(View view) {
		mDrawerLayout.closeDrawers();
		SummaryDialog dlg = new SummaryDialog();
		dlg.Show(this, getString(R.string.Overview));
	}
	
	public void Exit_Click(View view)
	{
		mDrawerLayout.closeDrawers();
		ShowExitPrompt();
	}

	@Override
	public void onBackPressed()
	{
		// Back never finishes the activity directly; it always goes through the exit confirmation.
		ShowExitPrompt();
	}
	
	private void ShowExitPrompt()
	{
        AlertDialog.Builder builder;

		EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(this);
		
		// Any theme other than Modern gets a Holo dialog wrapper so the prompt matches the older
		// look.
		if(theme != EditApperianceActivity.eThemeType.Modern)
			//build old style dialog
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Dialog));
		else
			builder = new AlertDialog.Builder(this);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        // Only Yes acts: it starts the database sync service and then leaves the app; No
		        // just dismisses the dialog.
		        if (which==DialogInterface.BUTTON_POSITIVE){
		        	Intent in=new Intent(MainActivity.this, DbSyncService.class);
		        	startService(in);
		        	DoExit();
		        }
		    }
		};
		builder.setTitle(R.string.Exit);
		
		builder.setMessage(R.string.DoYouWantExit).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
	}
	
	private void DoExit(){
		
		Intent intent = new Intent(this, EnterMainActivity.class);
        // CLEAR_TOP finishes every activity above EnterMainActivity in the task, including this
        // one, and the ExitMe extra is passed along to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ExitMe", true);
        startActivity(intent);
	}
	
	private void ConfigureDrawer()
	{
        mDrawerList = (RelativeLayout) findViewById(R.id.list_slidermenu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the home button to the drawer: opening saves the current title and shows
        // "More actions", closing puts the saved title back.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.wic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(fragmentTitle);
				// calling onPrepareOptionsMenu() to show action bar
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				fragmentTitle = (String) getActionBar().getTitle();
				// set a custom title
				getActionBar().setTitle(R.string.MoreActions);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
        };
		// Without this listener the open and close callbacks above would never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	   @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
		   boolean drawerOpen;
		   
	        // if nav drawer is opened, hide the action items
		   try
		   {
	        // Each lookup is null-checked because only the menu inflated for the current page is
	        // present, so most of these items are missing on any given tab.
	        drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
	        MenuItem item = menu.findItem(R.id.menu_calc);
	        if(item != null)
	        	item.setVisible(!drawerOpen);
	        
	        item = menu.findItem(R.id.menu_Account_Add);
	        if(item != null)
	        	item.setVisible(!drawerOpen);

	        item = menu.findItem(R.id.menu_Budgets_Add);
	        if(item != null)
	        	item.setVisible(!drawerOpen);

	        item = menu.findItem(R.id.menu_Transaction_Add);
	        if(item != null)
	        	item.setVisible(!drawerOpen);
		   }
		   catch(Exception ex)
		   {
		   }

	        return super.onPrepareOptionsMenu(menu);
	    }
	   
		
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// The banner is paused while the activity is not in front and resumed in onResume.
		if (adView != null) adView.pause();
		super.onPause();
	}

	
	@Override
	public void onDestroy() {
		try
		{
			// Destroying the banner releases its resources; any exception is ignored so
			// unregistering still happens.
			if (adView != null) adView.destroy();
		}
		catch(Exception ex)
		{
		}

		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		if(mybroadcast != null)
			unregisterReceiver(mybroadcast);
	}

	 private boolean DisplayOurAds()
	 {
		AdsDialog dlg = new AdsDialog();
		// Returns the dialog's own result; onResume treats true as "a prompt was shown" and skips
		// the remaining prompts.
		return dlg.Show(this);
	 }
	
	
	private boolean ShowQuickStartTutorial()
	 {
		 // Defaults to "true", so a fresh install sees the tutorial prompt; Boolean.valueOf gives
		 // false for any value other than "true" in any case.
		 String quickStartNew =dal.getSharedPreferencesSetting("QuickStartNew", "true");
		 
		 if(!Boolean.valueOf(quickStartNew))
			 return false;
	
		 //mark that this is not new. So ads display depends on other settings. 
		 dal.setSharedPreferencesSeting("QuickStartNew", "false");

        AlertDialog.Builder builder;

        Context context = ctx;
        EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(ctx);
		if(theme != EditApperianceActivity.eThemeType.Modern)
		{
			//build old style dialog
			context = new ContextThemeWrapper(ctx,android.R.style.Theme_Holo_Dialog);
			builder = new AlertDialog.Builder(context); 
		}
		else
			builder = new AlertDialog.Builder(context);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        if (which==DialogInterface.BUTTON_POSITIVE){
		        	Intent intent = new Intent(ctx, HelpSelect.class);
		        	startActivity(intent);
		        }
		    }
		};
		builder.setTitle(R.string.QuickStartTutorial);
		
		builder.setMessage(R.string.Pleaseread).setPositiveButton(R.string.Read, listener).setNegativeButton(R.string.Cancel, listener).show();
		
		// True tells onResume that a prompt was shown on this resume.
		return true;
	 }  

	 
	 private AdsDisplayType GetAdsDisplayType()
	 {
		 // Only the exact value "AfterTransaction" selects that mode; any other value gives
		 // OnEnter, and a null value throws, which DisplayAdd catches.
		 String displayType = dal.GetRemoteSetting("ADS_DISPLAY_TYPE");
		 
		 
		 if(displayType.equals("AfterTransaction"))
			 return AdsDisplayType.AfterTransaction;
		 
		 //default behavior
		 return AdsDisplayType.OnEnter;
	 }
	 
	 private boolean ShouldDisplayAdd(AdsDisplayType adsType)
	 {
		 // In AfterTransaction mode nothing is shown until a transaction has been entered since
		 // the last screen-off.
		 if(adsType == AdsDisplayType.AfterTransaction)
			 if(!SecurityHelper.transactionEntered)
			 {
				return false; 
			 }
		 
		 String val = dal.getSharedPreferencesSetting("LastAdsDisplayTime");
		 
		 //default value = today 
		 if(val == null)
		 {
			 val = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
		 }
		 // The value is written back, so on the first check the stored time becomes now, and the
		 // first ad waits for a full interval or the next day.
		 dal.setSharedPreferencesSeting("LastAdsDisplayTime", val);
		 
		 Calendar lastTime = Calendar.getInstance();
		 lastTime.setTimeInMillis(Long.valueOf(val));
		 
		 
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(new Date());
		 
		 long nowTime = DbHelper.DateToMiliseconds(new Date());
		 long reqTime = DbHelper.DateToMiliseconds(requestDate);
		 
		 // The remote interval is read as whole hours; a non-numeric value makes Integer.valueOf
		 // throw, which DisplayAdd catches and logs.
		 String retVal = dal.GetRemoteSetting("ADS_DISPLAY_INTERVAL_HRS");
		 
		 //request is in progress
		 if(nowTime - reqTime <30000)
			 return false;
		 
		 
		 // Any change in day of month counts as a new day.
		 boolean differentDays = Math.abs(calendar.get(Calendar.DAY_OF_MONTH) - lastTime.get(Calendar.DAY_OF_MONTH)) > 0; 
		 
		 // On the same day, the hour difference must reach the interval; for example, last display
		 // at 9, now 13, interval "4" gives 4 >= 4, so the ad is allowed.
		 return differentDays || Math.abs(calendar.get(Calendar.HOUR_OF_DAY) - lastTime.get(Calendar.HOUR_OF_DAY)) >= Integer.valueOf(retVal);
	 }
	 
	 private void DisplayAdd() 
	 {
		 try
		 {	 
			 AdsDisplayType adsType = GetAdsDisplayType(); 
			 if(ShouldDisplayAdd(adsType))
			 {
				 // A new interstitial is created for every allowed request, replacing the field's
				 // earlier reference.
				 interstitial = new InterstitialAd(this);
				 interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
				 
				 Location lastLocation = LocationHelper.GetLastLocation(this);
				 AdRequest request;
				 if(lastLocation!=null)
				 		request = new AdRequest.Builder().setLocation(lastLocation).build();
				 else   
				 		request = new AdRequest.Builder().build();
	
				 interstitial.loadAd(request);
				 // Set right after loadAd so the 30-second check in ShouldDisplayAdd blocks
				 // duplicate requests while this one loads.
				 requestDate = new Date();
				 interstitial.setAdListener(new AdListener()
				 {
					 public void onAdLoaded()
					 {
						 // The ad is shown as soon as it loads, and LastAdsDisplayTime is updated
						 // only after a successful show, so a failed load does not restart the
						 // interval.
						 if(interstitial.isLoaded())
						 {
							 try
							 {
								 interstitial.show();
								 //store last date
								 dal.setSharedPreferencesSeting("LastAdsDisplayTime", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
							 }
							 catch(Throwable ex)
							 {
								 Log.e("DisplayAds error", ex.toString());
							 }
						 }
					 }
							
					public void onAdClosed()
					{
					}
				 
				 });
				 Log.i("DisplayAds", "Send request to display Ads");
			 }
		 }
		 catch(Throwable ex)
		 {
			 // A failure anywhere, including bad remote settings, only logs and skips the ad.
			 Log.e("RequestAds error", ex.toString());
		 }
	 }
	 
	 private boolean ShowLeadBolt() 
	 { 
		// This uses the same scheme as ShouldDisplayAdd but with its own timestamp key and no hour
		// interval: it returns true at most once per day of month.
		String val = dal.getSharedPreferencesSetting("LEADBOLT_ADS_LAST_TIME1");
		 
		 if(val == null)
		 {
			 //default value = today 
			 val = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
		 }
		 // A missing value is stored as now, so the first call returns false and arms the next
		 // day.
		 dal.setSharedPreferencesSeting("LEADBOLT_ADS_LAST_TIME1", val);
		 
		 Calendar lastTime = Calendar.getInstance();
		 lastTime.setTimeInMillis(Long.valueOf(val));
		 
		 
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(new Date());
		 
		 long nowTime = DbHelper.DateToMiliseconds(new Date());
		 long reqTime = DbHelper.DateToMiliseconds(requestDate);
		 
		 // It shares requestDate with DisplayAdd, so it also stays quiet for 30 seconds after an
		 // interstitial request.
		 if(nowTime - reqTime <30000)
			 return false;
		 
		 boolean differentDays = Math.abs(calendar.get(Calendar.DAY_OF_MONTH) - lastTime.get(Calendar.DAY_OF_MONTH)) > 0; 
		 
		 if(differentDays )
		 {
			 // Only a true result moves the stored time forward.
			 dal.setSharedPreferencesSeting("LEADBOLT_ADS_LAST_TIME1", String.valueOf(DbHelper.DateToMiliseconds(new Date())));
			 
			 return true;
		 }
		 
		 return false;
	 }
	 

	 private boolean ShowSetupFingerprint()
	 { 
			// These three values come from GetSetting, a different store from the preference
			// lookups used for ads and the tutorial.
			boolean pinCodeEnabled = Boolean.valueOf(dal.GetSetting("PasswordProtection", "false"));
			boolean fingerprintEnabled = Boolean.valueOf(dal.GetSetting("FINGERPRINT_ENABLED", String.valueOf(false)));
			boolean isDisplayPropose = Boolean.valueOf(dal.GetSetting("FINGERPRINT_PROPOSE_DISPLAYED", String.valueOf(false)));
			
			//propose only when pin code is on, fingerprint is off and it was not proposed yet
			if(!pinCodeEnabled || fingerprintEnabled ||isDisplayPropose)
				return false;
			
			FingerprintHelper fingerPrintHelper = new FingerprintHelper(ctx); 
			// Devices that cannot do fingerprint checks are skipped, and the proposal flag stays
			// unset for them.
			if(!fingerPrintHelper.IsDeviceCapableForFingerprint())
				return false;

			
			ShowFingerprintDialog();
			
			//mark that we don't want to display that again
			dal.UpdateSetting("FINGERPRINT_PROPOSE_DISPLAYED", String.valueOf(true));
			
			return true;
	 }
	 
	 
	 private void ShowFingerprintDialog()
	 {
         DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 if (which==DialogInterface.BUTTON_POSITIVE){
                     Intent intent = new Intent(ctx, EditSecurity.class);
                     //pass the extra if app has been just started 
                     Bundle extras = getIntent().getExtras();
                     if(extras != null)
                     {
                        intent.putExtras(extras);
                     }

                     startActivity(intent);
                 }
             }
         };
         
         AlertDialog.Builder builder;

         Context context = ctx;
         EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(ctx);
        	if(theme != EditApperianceActivity.eThemeType.Modern)
        	{
        		//build old style dialog
        		context = new ContextThemeWrapper(ctx,android.R.style.Theme_Holo_Dialog);
        		builder = new AlertDialog.Builder(context); 
        	}
        	else
        		builder = new AlertDialog.Builder(context);
        	
			
			builder.setTitle(R.string.Security);
			
			String message = getString(R.string.EnableFingerprintPrompt);
			builder.setMessage(message).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
		}
	  
	@Override
	public void onResume() {
		super.onResume();
		// Balances the pause in onPause.
		if (adView != null) adView.resume();
		
		// Authorization is checked before any prompt, so prompts are not shown on top of the lock
		// flow.
		SecurityHelper.CheckAuthorization(this);
		
		// Only one prompt is shown per resume, tried in order: tutorial, house ads dialog,
		// fingerprint proposal, then interstitial; each later step runs only if no earlier one
		// showed anything.
		boolean showQuickStart = ShowQuickStartTutorial();
		boolean showAds = !showQuickStart;
		
		if(!showQuickStart)
		{
			showAds = !DisplayOurAds();
		}
		
		//only one prompt per resume
		if(showAds)
		{
			boolean displayedFingerprintPropose = ShowSetupFingerprint(); 
			showAds = !displayedFingerprintPropose;
		}
		
		// The interstitial is limited to unlicensed users, and its timing is decided by
		// ShouldDisplayAdd.
		if(showAds && !LicenseHelper.IsLicensed(this, false))
			DisplayAdd();

		//display correct icons 
	    for (int i = 0; i < actionBar.getTabCount(); i++) {
	    	actionBar.getTabAt(i).setIcon(GetPageIcon(i));
	    }
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on the current page, which is set by the page listener; a position
		// outside 0 to 3 inflates nothing but still returns true.
		switch (myposition){

		case 0:
			getMenuInflater().inflate(R.menu.fragment_balance, menu);
		break;

		case 1:
			getMenuInflater().inflate(R.menu.fragmet_budgets, menu);
		break;

		case 2:
			getMenuInflater().inflate(R.menu.fragmet_transactions, menu);
		break;

		case 3:
			getMenuInflater().inflate(R.menu.settings, menu);
		break;
		  }

		return true;
		  
	}
	
	
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The action bar home/up action should open or close the drawer.
	        // ActionBarDrawerToggle will take care of this.
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
	       
	        switch (item.getItemId()) {
	            case R.id.menu_Account_Add:
	    	        Intent intent = new Intent(this, EditAccounts.class);
	    	        startActivity(intent);
		            return true;
	            case R.id.menu_BudgetDetails_Modify:
	               	// This relies on a static fragment reference; when it is null the item is
	               	// consumed and nothing happens.
	               	if(BudgetFragment.fragment != null)
	               	{
	               		// A budgetId of -1 means no budget is selected, so a toast is shown
	               		// instead of opening the editor.
	               		if(BudgetFragment.fragment.budgetId == -1)
	               				Toast.makeText(this, getString(R.string.NoBudget), Toast.LENGTH_LONG).show();
	               		else
	               		{
	               			Intent i = new Intent(this, EditBudgetCategories.class);
	               			i.putExtra("BudgetID", BudgetFragment.fragment.budgetId);
	               			startActivity(i);
	               		}
	               		
	               	}
	                return true;
	            case R.id.menu_Budgets_Add:
	    	        intent = new Intent(this, EditBudget.class);
	    	        startActivity(intent);
	                return true;
	            case R.id.menu_Transaction_Add:
	        		Intent list; 
	        
	            	//display current transactions add of planed tranactions 
	        		if(TransactionsFragment.selectedView == TransactionsFragment.eViewState.EnteredTransactions)
	        			list = new Intent(this, TransactionManagementActivity.class);
	        		else
	        			list = new Intent(this, EditPlannedTranaction.class);

	        		// widgetCall false tells the editor it was opened from the app and not from a
	        		// widget.
	        		list.putExtra("widgetCall", false);
	        		startActivity(list);
	            
	                return true;
	            case R.id.menu_calc:
	                EnterAmmountDialog dlg = new EnterAmmountDialog();
	                dlg.calcInvoke = true;
	                dlg.Show(this, getString(R.string.Calculator), 0);            
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
		
	
	/**
	 * The four page positions here must match GetPageIcon, onTabSelected and onCreateOptionsMenu,
	 * since tab index and page index are used interchangeably.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each position; FragmentPagerAdapter calls this only when
			// it has no fragment for that position yet.
			switch (position){
			
			case 0:
				return new BallanceFragment();

			case 1:
				return new BudgetFragment();

			case 2:
				return new TransactionsFragment();

			case 3:
				return new SettingsFragment();
		}
			// Any position outside 0 to 3 falls back to the balance page.
			return new BallanceFragment();

		}
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position){
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			case 3:
				return getString(R.string.title_section4).toUpperCase(l);
				}
			// Positions outside 0 to 3 have no title.
			return null;
		}

		@Override
		public int getCount() {
			
			// Fixed at four pages, which is also the number of tabs created in onCreate.
			return 4;
		}
	}


	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
		
		ActionBar actionBar = getActionBar();
		
		//remove subtitle if none osf going to be defined 
		actionBar.setSubtitle(null);
		
	    switch (tab.getPosition()){

	    case 0:
	    	actionBar.setTitle(R.string.title_section1);
			break;

	    case 1:
	    	actionBar.setTitle(R.string.title_section2);
			break;

	    case 2:
	    	actionBar.setTitle(R.string.title_section3);
	    	
	    	//set last state
	    	if(TransactionsFragment.selectedView == TransactionsFragment.eViewState.PlannedTransactions)
	    		actionBar.setSubtitle(R.string.Planned);
	    	else
	    		actionBar.setSubtitle(R.string.Entered);
			break;

	    case 3:
	    	actionBar.setTitle(R.string.title_section4);
			break;
	  }		
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	
	private void NotifyWidgetOnDatachnage()
	{
		// This method refresh(update) Text and Lists in Widget. 
		int[] appWidgetIds = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), MoneyWidget.class));
		Intent refresh_intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);
		refresh_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		sendBroadcast(refresh_intent);

		int[] appWidgetIds2 = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(),BudgetWidget.class));
		Intent refresh_intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
		refresh_intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds2);
		sendBroadcast(refresh_intent2);
		
		// Budget and money widgets also have list views, so their collection data is marked
		// changed to reload the lists; the income/expense widget gets only the update broadcast.
		for (int appWidgetId : appWidgetIds2)
		{
			AppWidgetManager.getInstance(this.getApplication()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.BudgetListViewWidget);
		}
		
		for (int appWidgetId : appWidgetIds)
		{
			AppWidgetManager.getInstance(this.getApplication()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.accountListViewWidget);
		}
		
		int[] appWidgetIds3 = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(),IncomeExpenseWidget.class));
		Intent refresh_intent3 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		refresh_intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds3);
		sendBroadcast(refresh_intent3);
	
	}


	private int GetPageIcon(int position) 
	{
		 // The order matches the pager pages, and any other position falls back to the balance
		 // icon.
		 switch (position){

		 case 0:
			return R.drawable.wwbalance_48_48;
			
		 case 1:
				return R.drawable.wwbudget_48_48;
		 case 2:
				return R.drawable.amoney_48_48;
			 
		 case 3:
				return R.drawable.settings_48_48;
				
		}
		 
		return R.drawable.wwbalance_48_48;
	}

	


}
