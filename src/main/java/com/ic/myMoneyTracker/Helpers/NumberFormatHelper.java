/*
 * Builds default-locale NumberFormat instances whose fraction digits follow the SHOW_PENNY
 * setting, plus one variant that ignores that setting.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;

import com.ic.myMoneyTracker.Dal.SettingsDAL;

import java.text.NumberFormat;

public class NumberFormatHelper {

    public static NumberFormat GetNumberFormatInstance(Context ctx)
    {
        // Two fraction digits, the usual cents.
        return GetNumberFormatInstance(ctx, 2);
    }

    public static NumberFormat GetNumberFormatInstance(Context ctx, int maxFractionDigits)
    {
        NumberFormat format = NumberFormat.getInstance();
        // With SHOW_PENNY off, 12.75 prints as "13" in an English locale; with it on, it prints as
        // "12.75".
        if(ShouldShowPenny(ctx))
            format.setMaximumFractionDigits(maxFractionDigits);
        else
            format.setMaximumFractionDigits(0);

        return format;
    }

    /**
     * Always allows up to digits fraction digits, whatever SHOW_PENNY says.
     */
    public static NumberFormat GetPreciseNumberFormatInstance(Context ctx, int digits)
    {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(digits);

        return format;
    }

    /**
     * Reads the setting on every call. A missing setting counts as true. Any value other than
     * "true" in any letter case gives false.
     */
    public static Boolean ShouldShowPenny(Context ctx){
        SettingsDAL settingsDAL = new SettingsDAL(ctx);
        String showPenny = settingsDAL.GetSetting("SHOW_PENNY", "True");
        Boolean val = Boolean.valueOf(showPenny);

        return val;
    }
}
