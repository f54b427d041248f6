package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.content.Intent;

import com.ic.myMoneyTracker.Dal.SettingsDAL;

public class SecurityHelper {

    public static boolean isAuthorized = false;
    public static boolean transactionEntered = false;
    public static boolean screenOff = false;

    public static boolean Login(Context ctx, String enteredPass){
        SettingsDAL settingsDAL = new SettingsDAL(ctx);
        String password = settingsDAL.GetSetting("NewPassword", "-1");

        if(password.equals("-1")){
            settingsDAL.UpdateSetting("NewPassword", enteredPass);
            isAuthorized = true;
            return true;
        }

        if(password.equals(enteredPass)){
            isAuthorized = true;
            return true;
        }

        return false;
    }

    public static void LoginFingerprint(){
        isAuthorized = true;
    }

    public static boolean CheckAuthorization(Context ctx){
        SettingsDAL settingsDAL = new SettingsDAL(ctx);
        String passProtection = settingsDAL.GetSetting("PasswordProtection", "false");

        Boolean shouldBeProtected = Boolean.valueOf(passProtection);

        if(screenOff){
            Boolean runSyncOnEachSTart = Boolean.valueOf(settingsDAL.getSharedPreferencesSetting("RUN_SYNC_ON_EACH_START", "false"));
            if(runSyncOnEachSTart) {
                screenOff = false;
                Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(mStartActivity);
                }
                return false;
            }
        }

        if(!shouldBeProtected || ( shouldBeProtected && isAuthorized))
            return true;

        Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(mStartActivity);
        }

        return false;
    }
}
