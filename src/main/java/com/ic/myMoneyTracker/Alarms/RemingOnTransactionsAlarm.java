/*
 * Broadcast receiver that, on each alarm, has NotificationHelper send the transaction reminder and
 * then, on KitKat (API 19) and later only, calls SetupReminderAlarm again on the same helper.
 */
package com.ic.myMoneyTracker.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

/**
 * Broadcast Receiver class for  register the alarm
 *
 */
public class RemingOnTransactionsAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHelper nh=new NotificationHelper(context);
        nh.RemindOnTransactions();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            nh.SetupReminderAlarm();
        }
    }
}
