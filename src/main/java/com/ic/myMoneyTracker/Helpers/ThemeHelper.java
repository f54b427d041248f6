/*
 * Maps the appearance settings to Android style resources: the saved theme and font size are
 * stored as enum ordinals in text, turned back into eThemeType and eFontSize, and then applied to
 * a context or used to pick a dialog style. ApplyTheme reads the theme through GetSetting but the
 * font size through getSharedPreferencesSetting.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity.eFontSize;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity.eThemeType;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.R;

public class ThemeHelper {

    /**
     * Light keeps the initial dialog style, and since there is no default branch any other theme
     * constant falls back to it as well.
     */
    public static int GetDialogTheme(Context ctx){
        int theme = R.style.MyDialog_Light;

        switch (ThemeHelper.GetTheme(ctx))
        {
            case Light:
                break;
            case Dark:
                theme = R.style.MyDialog_Dark;
                break;
            case Modern:
                theme = R.style.MyDialog_Modern;
                break;
            case Classic:
                theme = R.style.MyDialog_Classic;
                break;
        }

        return theme;
    }

    public static void ApplyTheme(Context ctx){
        SettingsDAL dal = new SettingsDAL(ctx);

        // The setting holds an ordinal as text, defaulting to Light's; for example a stored 2
        // selects eThemeType.values()[2], while non-numeric text throws NumberFormatException and
        // an out-of-range number throws ArrayIndexOutOfBoundsException.
        eThemeType theme = eThemeType.values()[Integer.valueOf(dal.GetSetting("APP_THEME",String.valueOf(eThemeType.Light.ordinal())))];

        switch (theme)
        {
            case Light:
                ctx.setTheme(R.style.MyTheme_Light);
                break;
            case Dark:
                ctx.setTheme(R.style.MyTheme_Dark);
                break;
            case Modern:
                ctx.setTheme(R.style.MyTheme_Modern);
                break;
            case Classic:
                ctx.setTheme(R.style.MyTheme_Classic);
                break;
            default:
                ctx.setTheme(R.style.MyTheme_Light);
                break;
        }

        // Same ordinal lookup as the theme, defaulting to Medium's ordinal.
        eFontSize fontSize = eFontSize.values()[Integer.valueOf(dal.getSharedPreferencesSetting("FONT_SIZE",String.valueOf(eFontSize.Medium.ordinal())))];

        // applyStyle with force set to true overlays the font style on the theme chosen above,
        // overriding attributes both define.
        switch (fontSize){
            case Large:
                ctx.getTheme().applyStyle(R.style.FontStyle_Large, true);
                break;
            case Medium:
                ctx.getTheme().applyStyle(R.style.FontStyle_Default, true);
                break;
            case Small:
                ctx.getTheme().applyStyle(R.style.FontStyle_Small, true);
                break;
            default:
                ctx.getTheme().applyStyle(R.style.FontStyle_Default, true);
                break;
        }
    }

    /**
     * Same lookup as in ApplyTheme, returning the theme without applying anything.
     */
    public static EditApperianceActivity.eThemeType GetTheme(Context ctx){
        SettingsDAL dal = new SettingsDAL(ctx);
        eThemeType theme = eThemeType.values()[Integer.valueOf(dal.GetSetting("APP_THEME",String.valueOf(eThemeType.Light.ordinal())))];
        return theme;
    }

    /**
     * Registers one receiver for both screen-on and screen-off broadcasts, each through its own
     * filter; the receiver only logs the event.
     */
    private static void RegisterReceiver(Context ctx){
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("[BroadcastReceiver]", "MyReceiver");

                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.i("[BroadcastReceiver]", "Screen ON");
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.i("[BroadcastReceiver]", "Screen OFF");
                }
            }
        };

        IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        ctx.registerReceiver(mReceiver,filterOn);
        ctx.registerReceiver(mReceiver,filterOff);
    }
}
