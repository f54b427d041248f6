/*
 * A started, unbound service that runs the notification helper's checks for negative account and
 * budget balances, planned transactions and debt payments, and optionally the day limit. Each
 * start command runs them on a new thread. onStartCommand stores the helper and the
 * ForceDayLimitCheck flag in fields, starts the thread, and returns START_NOT_STICKY, so the
 * system does not restart the service after killing it.
 */
package com.ic.myMoneyTracker.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ic.myMoneyTracker.Helpers.NotificationHelper;

public class MoneyNotificationService extends Service {
	private boolean forceDayLimitCheck;
	private NotificationHelper notificationHelper;

	/**
	 * One lock per service instance, so the checks from overlapping start commands run one after
	 * another.
	 */
	private Object synchroniser = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.i("MyMoneyTracker Service", "onStartCommand call");
			
			notificationHelper = new NotificationHelper(this);
			// The fields are overwritten on each start. A thread reads them when it runs, so it
			// can see the values set by a later start.
			forceDayLimitCheck = intent.getBooleanExtra("ForceDayLimitCheck", false);

			
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						// only one invocation can be executed at a time
						synchronized (synchroniser) {
							if (forceDayLimitCheck) {
								// The three true arguments are passed as they stand; their meaning
								// lies in NotificationHelper.CheckDayLimit.
								notificationHelper.CheckDayLimit(true, true, true);
							}
							notificationHelper.CheckNegativeAccountBallance();
							notificationHelper.CheckNegativeBudgetBallanceAndDayLimit();
							notificationHelper.RemindOnPlannedTransactions();
							notificationHelper.PlannedTransactionsMoneyCheck();
							notificationHelper.RemindOnDebtPayment();
						}
					} catch (Exception e) {
						Log.e("MyMoneyTracker Service", String.valueOf(e.getMessage()));
					}
				}
			};

			Thread thread = new Thread(task);
			thread.start();

		} catch (Exception e) {
			Log.e("MyMoneyTracker Service", String.valueOf(e.getMessage()));
		}

		return START_NOT_STICKY;
	}

}
