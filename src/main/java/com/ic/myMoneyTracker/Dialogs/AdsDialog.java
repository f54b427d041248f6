/*
 * Shows a one-off dialog that promotes three companion apps to users without a license,
 * rate-limited through shared preferences. Show asks ShouldDisplay first, which checks the
 * license, whether all three apps are installed, a stored display counter and the time of the last
 * display, and updates the counter and time whenever it permits a display. The dialog then hides
 * each app that is already installed, and clicking an app's row or its button closes the dialog
 * and opens that app's store page.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.Date;

public class AdsDialog {
    private Context context;
    private Dialog dialog;

    /**
     * Returns true only when the dialog was actually built and shown; when ShouldDisplay refuses,
     * nothing is created and the fields stay as they were.
     */
    public boolean Show(Context context) {
        boolean display = this.ShouldDisplay(context);

        if (display) {
            // The caller's context is stored before any theme wrapping, so the install methods
            // start the store activity from the original context, not the themed one.
            this.context = context;            
            // Outside the Modern theme the dialog gets the platform Theme_Dialog style; with
            // Modern it uses the caller's own theme.
            if(EditApperianceActivity.eThemeType.Modern!=ThemeHelper.GetTheme(context)){
            	context = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
            }
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.ads_dialog);
            dialog.setTitle(R.string.TryOtherApp);

            RelativeLayout mdpLayout = (RelativeLayout) dialog.findViewById(R.id.mdpLayout);
            RelativeLayout ftLayout = (RelativeLayout) dialog.findViewById(R.id.FtLayout); 
            RelativeLayout mslLayout = (RelativeLayout) dialog.findViewById(R.id.mslLayout);

            // Each app's row is hidden when that app is already installed, so only apps the user
            // lacks are offered.
            if (isPackageInstalled("com.ic.myshoppinglist", context))
            	mslLayout.setVisibility(View.GONE);
            else
            	mslLayout.setVisibility(View.VISIBLE);
            
            if (isPackageInstalled("com.ic.mydatakeeper", context))
            	mdpLayout.setVisibility(View.GONE);
            else
            	mdpLayout.setVisibility(View.VISIBLE);
            
            if (isPackageInstalled("com.ic.myfueltracker", context)) 
            	ftLayout.setVisibility(View.GONE);
            else
            	ftLayout.setVisibility(View.VISIBLE);
            
            // The row and the image button for an app both call the same install method, so either
            // one opens the same store page.
            mdpLayout.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View view) {
                    Install_MyDataKeeeper();
                }
            });

            ImageButton installButton1 = (ImageButton) dialog.findViewById(R.id.buttonTryMdp);
            installButton1.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View view) {
                    Install_MyDataKeeeper();
                }
            });
            
            ftLayout.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View view) {
                    Install_MyFuelTracker();
                }
            });

            ImageButton installButton2 = (ImageButton) dialog.findViewById(R.id.buttonTryFt);
            installButton2.setOnClickListener(new View.OnClickListener() {
            	
            	public void onClick(View view){
            	   Install_MyFuelTracker();
            	}  
            });
            mslLayout.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View view) {
                    Install_MyShoppingList();
                }
            });

            ImageButton installButton3 = (ImageButton) dialog.findViewById(R.id.buttonTryMSL);
            installButton3.setOnClickListener(new View.OnClickListener() {
            	
            	public void onClick(View view){
            	   Install_MyShoppingList();
            	}  
            });

            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Gates display on the license first and the installed apps second, and only then on the
     * stored counter and timer, so licensed users and users with all three apps never change the
     * stored values.
     */
    private boolean ShouldDisplay(Context context) {

        boolean isLicensed = LicenseHelper.IsLicensed(context, false);
        if (isLicensed)
            return false;
        
        if(isPackageInstalled("com.ic.mydatakeeper", context) && isPackageInstalled("com.ic.myfueltracker", context) && isPackageInstalled("com.ic.myshoppinglist", context)){
        	return false;
        }

        SettingsDAL settingsDAL = new SettingsDAL(context);
        String displayCountAsString = settingsDAL.getSharedPreferencesSetting("ADS_DISPLAY_COUNT9", "0");
        // On a fresh install the counter reads "0" and the first call only records the time,
        // moving the count to 1. Later displays move it 1→2, 2→3 and 3→4, after which 4 > 3 blocks
        // further displays, giving three shows in total.
        int displayCount = Integer.valueOf(displayCountAsString);
        if (displayCount > 3) {
            return false; // no more then 3 displays
        }

        try {
            String appTime = settingsDAL.getSharedPreferencesSetting("LAST_Our_ADS_DISPLAYTIME2");

            // With no stored time (null), the current time is saved and the counter is bumped
            // without showing, so the first display comes no sooner than six hours later.
            if (appTime == null) {
                appTime = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
                settingsDAL.setSharedPreferencesSeting("LAST_Our_ADS_DISPLAYTIME2", appTime);
                settingsDAL.setSharedPreferencesSeting("ADS_DISPLAY_COUNT9", String.valueOf(displayCount+1));
                return false;
            }
            // 1000 * 60 * 60 * 6 = 21,600,000 ms. This fits in an int before it is widened, so it
            // does not overflow.
            long timeBetweenDisplays = 1000 * 60 * 60 * 6;// every 6 hours
            long lastDisplay = Long.valueOf(appTime);
            long dateNow = DbHelper.DateToMiliseconds(new Date());
            // The absolute difference means that a clock set backwards by more than six hours also
            // counts as enough time having passed.
            long deltaMilliseconds = Math.abs(dateNow - lastDisplay);

            // check if need to display  
            if (deltaMilliseconds > timeBetweenDisplays) {
            	// The new time and count are saved before returning true, so the dialog counts as
            	// shown even if building it later fails.
            	settingsDAL.setSharedPreferencesSeting("LAST_Our_ADS_DISPLAYTIME2", String.valueOf(dateNow));
            	settingsDAL.setSharedPreferencesSeting("ADS_DISPLAY_COUNT9", String.valueOf(displayCount+1));
                return true;
            }

        } catch (Exception ex) {
            // Any failure, such as an unparsable stored time, is logged and falls through to
            // return false, so the dialog is not shown.
            Log.e("RequestAds error", ex.toString());
        }

        return false;
    }

    /**
     * Dismisses the dialog first, then opens the store page through a market: URI. If no activity
     * handles that URI, the exception is swallowed and nothing opens.
     */
    private void Install_MyDataKeeeper() {
        try {
        	dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.ic.mydatakeeper")); 
            context.startActivity(intent);

        } catch (Exception ex) {
        }
    }
    
    private void Install_MyFuelTracker() {
        try {
        	dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.ic.myfueltracker"));
            // Unlike the data keeper install, this intent also sets NEW_TASK, CLEAR_TOP and
            // INCLUDE_STOPPED_PACKAGES.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startActivity(intent);

        } catch (Exception ex) {
        }
    }
    
    private void Install_MyShoppingList() {
        try {
        	dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.ic.myshoppinglist"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startActivity(intent);

        } catch (Exception ex) {
        }
    }   
    
    /**
     * Detects an installed app by asking the PackageManager for its info; NameNotFoundException is
     * the only signal treated as not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
