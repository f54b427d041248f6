/*
 * Broadcast receiver for the day-limit calculation alarm: it calls
 * NotificationHelper.CheckDayLimit with only the second flag true, then, on KitKat (API 19) and
 * later, calls SetupDayLimitCalculateAlarm again.
 */
package com.ic.myMoneyTracker.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

public class DayLimitCalculateAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper nh = new NotificationHelper(context);

        nh.CheckDayLimit(false,true,false);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            nh.SetupDayLimitCalculateAlarm();
        }
    }
}
