/*
 * Collects an incoming SMS and hands its text to SmsHandler as an SMS-channel notification.
 */
package com.ic.myMoneyTracker.SmsReader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ic.myMoneyTracker.Models.eNotificationChannel;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String smsContent = "";

		// A long message arrives as several PDUs, and their bodies are joined in order into one
		// text before matching.
		Object[] pdus = (Object[]) bundle.get("pdus");
		msgs = new SmsMessage[pdus.length];
		for (int i = 0; i < msgs.length; i++) {
			msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			smsContent += msgs[i].getMessageBody();
		}
				
		SmsHandler handler = new SmsHandler(context);
		handler.HandleSms(smsContent, eNotificationChannel.SMS);

	}
}
