/*
 * Android notification listener that forwards each posted notification to SmsHandler as one text:
 * package name, title and body joined by spaces and tagged with the Notification channel. Removals
 * are only logged.
 */
package com.ic.myMoneyTracker.SmsReader;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ic.myMoneyTracker.Models.eNotificationChannel;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class NotificationReceiver extends NotificationListenerService
{
    Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onNotificationPosted relies on this stored application context to build its SmsHandler.
        context = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        try
        {
            String packageName = sbn.getPackageName();
            Bundle extras = sbn.getNotification().extras;
            String notificationTitle = extras.getString("android.title");
            // getCharSequence returns null when the notification has no text, so toString throws
            // and the catch below logs it; a missing title is instead joined as "null".
            String notificationText = extras.getCharSequence("android.text").toString();

            // A new handler is created for every notification.
            SmsHandler smsHandler = new SmsHandler(context);
            smsHandler.HandleSms(packageName+" "+notificationTitle+" "+notificationText,
                    eNotificationChannel.Notification);

            Log.i("myTest1",packageName);


        }catch (Exception e){
            Log.e("NotificationReceiver",e.toString());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        Log.e("Msg", "Notification Removed");
    }
}
