/*
 * Broadcast receiver for the day-limit display alarm: it calls NotificationHelper.CheckDayLimit
 * with only the first flag true (the calculate alarm sets only the second), then on KitKat (API
 * 19) and later calls SetupDayLimitShowAlarm again.
 */
package com.ic.myMoneyTracker.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

public class DayLimitShowAlarm extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationHelper nh = new NotificationHelper(context);

            nh.CheckDayLimit(true,false,false);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                nh.SetupDayLimitShowAlarm();
            }
        }
    }
