/*
 * Broadcast receiver that, on each alarm, runs the planned-transaction reminder and then the
 * planned-transaction money check through one NotificationHelper, and on KitKat (API 19) and later
 * calls SetupPlannedTransactionsReminderAlarm again.
 */
package com.ic.myMoneyTracker.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

public class RemindOnPlannedTransactionsAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHelper nh=new NotificationHelper(context);
        nh.RemindOnPlannedTransactions();
        nh.PlannedTransactionsMoneyCheck();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            nh.SetupPlannedTransactionsReminderAlarm();
        }
    }
}
