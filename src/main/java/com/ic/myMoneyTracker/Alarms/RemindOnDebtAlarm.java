/*
 * Broadcast receiver that, on each alarm, has NotificationHelper remind about debt payments and
 * then, on KitKat (API 19) and later, calls SetupDebtReminderAlarm again.
 */
package com.ic.myMoneyTracker.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

public class RemindOnDebtAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHelper nh=new NotificationHelper(context);
        nh.RemindOnDebtPayment();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            nh.SetupDebtReminderAlarm();
        }
    }
}
