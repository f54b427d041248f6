/*
 * Schedules and posts the app's reminder and budget-warning notifications. The Setup…Alarm methods
 * read the notification settings and either book an AlarmManager broadcast to one of five alarm
 * receiver classes at a fixed time of day, or cancel that broadcast. The Remind… and Check…
 * methods read budgets, accounts, debts and planned or entered transactions through the DAL
 * classes. The reminder and day-limit checks keep day-of-month stamps in shared preferences so
 * they skip a second run on the same day. Results go out through SendNotification on the single
 * channel that createNotificationChannel must register on API 26 and later; the cached account
 * list and the number format are instance state shared between calls.
 */
package com.ic.myMoneyTracker.Helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemindOnDebtAlarm;
import com.ic.myMoneyTracker.Alarms.RemindOnPlannedTransactionsAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.PlannedTransactionsDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Fragments.TransactionsFragment;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationHelper {

	/**
	 * Every notification built in SendNotification uses this channel id, so it must match the id
	 * registered in createNotificationChannel or posts on API 26+ have no channel.
	 */
	private String CHANNEL_ID = "myMoneyTrackerGeneral";
	private Context ctx;
	/**
	 * Starts as a default-locale format with at most one fraction digit; CheckDayLimit and the two
	 * negative-balance checks replace it with the NumberFormatHelper instance before formatting
	 * amounts.
	 */
	private NumberFormat nf;
	/**
	 * Lazily filled by CalculateBallanceOnAllAccounts and reloaded by
	 * CheckNegativeAccountBallance, so within one helper instance the totals may come from
	 * whichever of those loaded it last.
	 */
	private List<AccountModel> allAccounts = null;


	public NotificationHelper(Context context) {
		ctx = context;
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
	}

	public void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Both labels come from string resources, so the channel name shown in system settings
			// follows the device language at the time the channel is first created.
			CharSequence name = ctx.getString(R.string.NotificationChanelGeneral);
			CharSequence description = ctx.getString(R.string.NotificationChanelGeneralDescr);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description.toString());
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Books the midnight day-limit calculation broadcast, or cancels it when either the master
	 * NotificationsEnabled switch or NotifyDayLimit is off; both settings default to "true" when
	 * unset.
	 */
	public void SetupDayLimitCalculateAlarm() {
		SettingsDAL settingsDal = new SettingsDAL(ctx);
		boolean enabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
		boolean daylimit = Boolean.valueOf(settingsDal.GetSetting("NotifyDayLimit", "true"));
		if (enabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Target is today at 00:00:01; by the time this runs that moment has nearly always
			// passed, so the add below usually moves it to the next midnight.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);

			// Example: at 14:20 the computed 00:00:01 today is in the past, so the alarm is moved
			// one day ahead instead of firing immediately.
			if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
				calendar.add(Calendar.DATE, 1);
			}

			Intent intent = new Intent(ctx, DayLimitCalculateAlarm.class);
			// Request code 1 is used by all five schedulers, but each intent names a different
			// receiver class, so the PendingIntents do not match one another and each alarm is
			// replaced or cancelled on its own.
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if (daylimit) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// setExact books a single firing at the target time, unlike the setRepeating
					// branch below API 19, which repeats every INTERVAL_DAY.
					manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			} else {
				Intent cancelintent = new Intent(ctx, DayLimitCalculateAlarm.class);
				// Cancelling needs a PendingIntent that matches the booked one: same receiver
				// class and request code 1; the flags do not take part in the match.
				PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
				manager.cancel(cancelpendingIntent);
			}
		} else {
			Intent cancelintent = new Intent(ctx, DayLimitCalculateAlarm.class);
			AlarmManager cancelmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
			cancelmanager.cancel(cancelpendingIntent);
		}
	}

	/**
	 * Same scheme as SetupDayLimitCalculateAlarm, but targets DayLimitShowAlarm at 09:00:01, with
	 * the same two settings controlling whether it is booked or cancelled.
	 */
	public void SetupDayLimitShowAlarm() {
		SettingsDAL settingsDal = new SettingsDAL(ctx);
		boolean enabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
		boolean daylimit = Boolean.valueOf(settingsDal.GetSetting("NotifyDayLimit", "true"));
		if (enabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Example: run at 08:30 it fires today at 09:00:01; run at 09:15 the target has passed
			// and the next check moves it to tomorrow.
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);

			if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
				calendar.add(Calendar.DATE, 1);
			}

			Intent intent = new Intent(ctx, DayLimitShowAlarm.class);
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if (daylimit) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			} else {
				Intent cancelintent = new Intent(ctx, DayLimitShowAlarm.class);
				PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
				manager.cancel(cancelpendingIntent);
			}
		} else {
			Intent cancelintent = new Intent(ctx, DayLimitShowAlarm.class);
			AlarmManager cancelmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
			cancelmanager.cancel(cancelpendingIntent);
		}
	}


	/**
	 * Only the master NotificationsEnabled switch controls the debt alarm; there is no separate
	 * debt setting, so it is booked whenever notifications are on.
	 */
	public void SetupDebtReminderAlarm() {
		SettingsDAL settingsDal = new SettingsDAL(ctx);
		boolean enabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
		if (enabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);


			if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
				calendar.add(Calendar.DATE, 1);
			}

			Intent intent = new Intent(ctx, RemindOnDebtAlarm.class);
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		} else {

			Intent cancelintent = new Intent(ctx, RemindOnDebtAlarm.class);
			AlarmManager cancelmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
			cancelmanager.cancel(cancelpendingIntent);
		}
	}

	/**
	 * Books the evening "no transactions entered today" reminder at 21:01:01, gated by
	 * NotificationsEnabled and NotifyTransactionReminder.
	 */
	public void SetupReminderAlarm() {
		SettingsDAL settingsDal = new SettingsDAL(ctx);
		boolean enabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
		boolean remind = Boolean.valueOf(settingsDal.GetSetting("NotifyTransactionReminder", "true"));
		if (enabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 21);
			calendar.set(Calendar.MINUTE, 1);
			calendar.set(Calendar.SECOND, 1);


			// Example: called at 21:30 the target 21:01:01 has passed, so the first reminder is
			// tomorrow evening.
			if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
				calendar.add(Calendar.DATE, 1);
			}

			Intent intent = new Intent(ctx, RemingOnTransactionsAlarm.class);
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if (remind) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			} else {
				Intent cancelintent = new Intent(ctx, RemingOnTransactionsAlarm.class);
				PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
				manager.cancel(cancelpendingIntent);
			}
		} else {

			Intent cancelintent = new Intent(ctx, RemingOnTransactionsAlarm.class);
			AlarmManager cancelmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
			cancelmanager.cancel(cancelpendingIntent);
		}
	}

	/**
	 * Books the 09:00:01 planned-transactions reminder; its per-feature key
	 * NOTIFY_PLANNED_TRANSACTION_REMINDER is the same one RemindOnPlannedTransactions and
	 * PlannedTransactionsMoneyCheck read.
	 */
	public void SetupPlannedTransactionsReminderAlarm() {
		SettingsDAL settingsDal = new SettingsDAL(ctx);
		boolean enabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
		boolean remind = Boolean.valueOf(settingsDal.GetSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", "true"));
		if (enabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);


			if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
				calendar.add(Calendar.DATE, 1);
			}

			Intent intent = new Intent(ctx, RemindOnPlannedTransactionsAlarm.class);
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if (remind) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			} else {
				Intent cancelintent = new Intent(ctx, RemindOnPlannedTransactionsAlarm.class);
				PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
				manager.cancel(cancelpendingIntent);
			}
		} else {

			Intent cancelintent = new Intent(ctx, RemindOnPlannedTransactionsAlarm.class);
			AlarmManager cancelmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent cancelpendingIntent = PendingIntent.getBroadcast(ctx, 1, cancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
			cancelmanager.cancel(cancelpendingIntent);
		}
	}

	/**
	 * Re-runs all five schedulers so every alarm matches the current settings; since each booking
	 * reuses the same PendingIntent, running this again replaces the alarms rather than adding
	 * copies.
	 */
	public void SetupAlert() {
		SetupDayLimitCalculateAlarm();
		SetupDayLimitShowAlarm();
		SetupDebtReminderAlarm();
		SetupPlannedTransactionsReminderAlarm();
		SetupReminderAlarm();

	}

	/**
	 * Posts one reminder per day when no transaction has been entered between today's 00:00:00.000
	 * and 23:59:59.999; any exception is logged and swallowed.
	 */
	public void RemindOnTransactions() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// The stamp stores only a day of month (1–31), or "-1" when never set, so the first
			// run always proceeds.
			int LastReminderDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LastReminderCheck", "-1"));
			boolean isReminderEnabled = Boolean.valueOf(settingsDal.GetSetting("NotifyTransactionReminder", "true"));
			boolean isNotificationEnabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
			Log.i("MyMoneyTracker Notification", "RemindOnTransactions LastRemingDay: " + LastReminderDay + " CurrentDay:" + calendar.get(Calendar.DAY_OF_MONTH)
					+ " ISNotificationEnabled:" + isNotificationEnabled + " IsReminderEnabled:" + isReminderEnabled);
			// An equal stamp means today's check already ran, so nothing is queried or posted.
			if (calendar.get(Calendar.DAY_OF_MONTH) == LastReminderDay) {
				//do nothing.
			} else {
				TransactionDAL transactionDal = new TransactionDAL(ctx);
				if (isNotificationEnabled) {
					if (isReminderEnabled) {
						Log.i("MyMoneyTracker Notification", "Remind on transactions entered");
						Calendar beginCal = Calendar.getInstance();
						beginCal.setTime(new Date());
						beginCal.set(Calendar.HOUR_OF_DAY, 0);
						beginCal.set(Calendar.MINUTE, 0);
						beginCal.set(Calendar.SECOND, 0);
						beginCal.set(Calendar.MILLISECOND, 0);
						Date beginDate = beginCal.getTime();

						Calendar endCal = Calendar.getInstance();
						endCal.setTime(new Date());
						endCal.set(Calendar.HOUR_OF_DAY, 23);
						endCal.set(Calendar.MINUTE, 59);
						endCal.set(Calendar.SECOND, 59);
						endCal.set(Calendar.MILLISECOND, 999);
						Date endDate = endCal.getTime();
						// A non-empty list means the user entered something today, and no
						// notification is sent; the stamp below is still written either way.
						if (transactionDal.GetAllTransactions(beginDate, endDate).size() == 0) {
							SendNotification(10001, ctx.getString(R.string.Reminder), ctx.getString(R.string.ReportTodayTransactions), R.drawable.ic_launcher);
						}
						// The stamp is written only when both switches are on, so turning the
						// reminder off leaves the next enabled run free to check again the same
						// day.
						settingsDal.setSharedPreferencesSeting("LastReminderCheck", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					}
				}

			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "Remind on transactions error" + ex.getMessage());
		}


	}

	/**
	 * Counts planned transactions up to the end of today, sets the launcher badge to that count
	 * and posts a reminder when it is above zero; like RemindOnTransactions it runs at most once
	 * per day of month.
	 */
	public void RemindOnPlannedTransactions() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int LastReminderDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LastPlannedReminderCheck", "-1"));
			boolean isReminderEnabled = Boolean.valueOf(settingsDal.GetSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", "true"));
			boolean isNotificationEnabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
			Log.i("MyMoneyTracker Notification", "RemindOnPlannedTransactions LastRemingDay: " + LastReminderDay + " CurrentDay:" + calendar.get(Calendar.DAY_OF_MONTH)
					+ " ISNotificationEnabled:" + isNotificationEnabled + " IsReminderEnabled:" + isReminderEnabled);
			if (calendar.get(Calendar.DAY_OF_MONTH) == LastReminderDay) {
				//do nothing.
			} else {
				PlannedTransactionsDAL plannedTransactionsDAL = new PlannedTransactionsDAL(ctx);
				if (isNotificationEnabled) {
					if (isReminderEnabled) {
						Log.i("MyMoneyTracker Notification", "Remind on planned transactions entered");
						Calendar beginCal = Calendar.getInstance();
						beginCal.setTime(new Date());
						// Moving the start to year 2000, with the same month and day, makes the
						// range include overdue planned transactions as well as today's, not only
						// today's.
						beginCal.set(Calendar.YEAR, 2000);
						beginCal.set(Calendar.HOUR_OF_DAY, 0);
						beginCal.set(Calendar.MINUTE, 0);
						beginCal.set(Calendar.SECOND, 0);
						Date beginDate = beginCal.getTime();

						Calendar endCal = Calendar.getInstance();
						endCal.setTime(new Date());
						endCal.set(Calendar.HOUR_OF_DAY, 23);
						endCal.set(Calendar.MINUTE, 59);
						endCal.set(Calendar.SECOND, 59);
						Date endDate = endCal.getTime();
						int plannedTransactionsCount = plannedTransactionsDAL.GetAllPlannedTransactions(beginDate, endDate).size();
						// The badge is updated even for a count of 0, which lets
						// UpdateLauncherWithNotificationsCount clear an earlier number.
						UpdateLauncherWithNotificationsCount(plannedTransactionsCount);
						if (plannedTransactionsCount > 0) {
							// The string resource is a format with the count as its argument; for
							// example, a count of 3 is inserted into ReportPlannedTransactions.
							SendNotification(21301, ctx.getString(R.string.Reminder), String.format(ctx.getString(R.string.ReportPlannedTransactions), plannedTransactionsCount), R.drawable.ic_launcher, TransactionsFragment.eViewState.PlannedTransactions);
						}
						settingsDal.setSharedPreferencesSeting("LastPlannedReminderCheck", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					}
				}

			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "Remind on planned transactions error" + ex.getMessage());
		}

	}


	/**
	 * Posts one notification per debt returned by GetReminderItems, at most once per day of month;
	 * unlike the other reminders it reads no on/off setting here.
	 */
	public void RemindOnDebtPayment() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int LastDebtRemindingDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LAST_DEBT_DAYCHECK", "-1"));
			Log.i("MyMoneyTracker Notification", "RemindOnDebt LastRemingDay: " + LastDebtRemindingDay + " CurrentDay:" + calendar.get(Calendar.DAY_OF_MONTH));
			if (calendar.get(Calendar.DAY_OF_MONTH) == LastDebtRemindingDay) {
				//do nothing.
			} else {
				DebtDAL debtdal = new DebtDAL(ctx);
				for (DebtModel item : debtdal.GetReminderItems()) {
					// Debt notifications are posted under their own tag, so they do not share ids
					// with the other checks: 10001 reminder, 21301 planned, 500 + category day
					// limit, category id negative budget, 1000 + category overspend, account id
					// negative account. Posting an id that is already shown replaces that
					// notification.
					SendNotification(10000 + item._id, ctx.getString(R.string.DebtReminder), item.Whom, R.drawable.ic_launcher, TransactionsFragment.eViewState.EditDebt);
				}
				// Written after the loop, so an exception while posting leaves the stamp unchanged
				// and the next call retries all debts.
				settingsDal.setSharedPreferencesSeting("LAST_DEBT_DAYCHECK", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "Remind on debt error" + ex.getMessage());
		}

	}

	/**
	 * Warns when tomorrow's planned transactions would take more money than is available; unlike
	 * the reminders it keeps no day stamp, so each call may post again.
	 */
	public void PlannedTransactionsMoneyCheck() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			boolean isReminderEnabled = Boolean.valueOf(settingsDal.GetSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", "true"));
			boolean isNotificationEnabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
			Log.i("MyMoneyTracker Notification", "PlannedTransactionsMoneyCheck " + " ISNotificationEnabled:" + isNotificationEnabled + " IsReminderEnabled:" + isReminderEnabled);

			PlannedTransactionsDAL plannedTransactionsDAL = new PlannedTransactionsDAL(ctx);
			if (isNotificationEnabled) {
				if (isReminderEnabled) {
					Log.i("MyMoneyTracker Notification", "Planned transactions money check entered");
					Calendar beginCal = Calendar.getInstance();
					beginCal.setTime(new Date());
					beginCal.set(Calendar.HOUR_OF_DAY, 0);
					beginCal.set(Calendar.MINUTE, 0);
					beginCal.set(Calendar.SECOND, 0);
					beginCal.set(Calendar.MILLISECOND, 0);

					Calendar endCal = Calendar.getInstance();
					endCal.setTime(new Date());
					endCal.set(Calendar.HOUR_OF_DAY, 23);
					endCal.set(Calendar.MINUTE, 59);
					endCal.set(Calendar.SECOND, 59);
					endCal.set(Calendar.MILLISECOND, 999);
					// GetBallance is read as the net of planned items in the range; a negative
					// result means planned spending outweighs planned income for that day.
					float todayBallance = plannedTransactionsDAL.GetBallance(beginCal.getTime(), endCal.getTime());
					Log.i("MyMoneyTracker Notification", "PlannedTransactionsMoneyCheck " + "Planned today ballance :" + todayBallance);
					// The two calendars are shifted one day forward and reused, giving tomorrow's
					// 00:00:00.000–23:59:59.999 window.
					beginCal.add(Calendar.DAY_OF_MONTH, 1);
					endCal.add(Calendar.DAY_OF_MONTH, 1);
					float tomorrowBallance = plannedTransactionsDAL.GetBallance(beginCal.getTime(), endCal.getTime());
					Log.i("MyMoneyTracker Notification", "PlannedTransactionsMoneyCheck " + "Planned tomorrow ballance :" + tomorrowBallance);
					//There is more spendings then income. But what is the real balance...
					if (tomorrowBallance < 0) {
						// Today's planned net is added to the current account total to estimate
						// what will be left before tomorrow's items.
						float AllAcountsBallance = CalculateBallanceOnAllAccounts();
						float realBallance = AllAcountsBallance + todayBallance;
						Log.i("MyMoneyTracker Notification", "PlannedTransactionsMoneyCheck " + "Real ballance :" + realBallance);
						// Example: accounts 100, today −50, tomorrow −200 gives real 50; 50 − 200
						// < 0, so it warns. With accounts 300 real is 250 and 250 − 200 ≥ 0, so it
						// stays silent. A negative real balance always warns.
						if (realBallance < 0 || (Math.abs(realBallance) - Math.abs(tomorrowBallance)) < 0) {
							// Uses id 21301, the same id as the planned-transactions reminder, so
							// this warning replaces that notification if it is still shown.
							SendNotification(21301, ctx.getString(R.string.NotificationPlannedTransactions), ctx.getString(R.string.NotificationPlannedTransactionsInsufficientMoney), R.drawable.warning, TransactionsFragment.eViewState.PlannedTransactions);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "PlannedTransactionsMoneyCheck error" + ex.getMessage());
		}
	}

	/**
	 * Sums all account balances, converted into the default currency through GetExchangeRate when
	 * a default currency exists; otherwise raw balances in mixed currencies are added together.
	 */
	private float CalculateBallanceOnAllAccounts() {
		AccountsDAL accDal = new AccountsDAL(ctx);
		// The list is loaded only once per helper instance; later calls reuse it, so balances
		// changed since then are not seen unless CheckNegativeAccountBallance has reloaded it.
		if (allAccounts == null)
			allAccounts = accDal.GetAllAccountsList(false);
		CurrencyDAL currencyDAl = new CurrencyDAL(ctx);
		CurrencyModel defaultCurrency = currencyDAl.GetDefaultCurrency();
		float ballance = 0;
		if (defaultCurrency != null) {
			for (AccountModel acc : allAccounts) {
				ballance += acc.Balance * currencyDAl.GetExchangeRate(acc.CurrencyID, defaultCurrency.ID);
			}
		} else {
			for (AccountModel acc : allAccounts) {
				ballance += acc.Balance;
			}
		}

		return ballance;
	}

	/**
	 * Computes each active budget category's daily allowance and, when showMessage is set, posts
	 * it. force skips the once-per-day stamp checks; forceRecalculate always recomputes the limit
	 * instead of reading the stored one.
	 */
	public void CheckDayLimit(boolean showMessage, boolean forceRecalculate, boolean force) {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			nf = NumberFormatHelper.GetNumberFormatInstance(ctx, 1);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int LastDcalculateDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LastDayLimitCheck", "-1"));
			int LastDshowDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LastDayLimitShow", "-1"));
			Log.i("MyMoneyTracker Notification", "Day Limit LastDcalculateDay=" + LastDcalculateDay + " LastShowDay:" + LastDshowDay + " CurrentDay:" + calendar.get(Calendar.DAY_OF_MONTH)
					+ " recalculate:" + forceRecalculate + " force:" + force + " displayNote:" + showMessage);
			// showMessage picks which stamp gates the run: the display run compares
			// LastDayLimitShow, the silent calculation run compares LastDayLimitCheck, so a silent
			// midnight run does not block the morning display.
			if (!force) {
				if (showMessage) {
					if (calendar.get(Calendar.DAY_OF_MONTH) == LastDshowDay) {
						//do nothing
						return;
					}
				} else {
					if (calendar.get(Calendar.DAY_OF_MONTH) == LastDcalculateDay) {
						//do nothing
						return;
					}
				}
			}
			CurrencyDAL currencyDAL = new CurrencyDAL(ctx);
			BudgetDAL budgetDal = new BudgetDAL(ctx);
			boolean IsDayLimitEnabled = Boolean.valueOf(settingsDal.GetSetting("NotifyDayLimit", "true"));
			boolean IsNotificationEnabled = Boolean.valueOf(settingsDal.GetSetting("NotificationsEnabled", "true"));
			// When either switch is off the method stops here without writing any stamp.
			if (IsDayLimitEnabled && IsNotificationEnabled) {
				Log.i("MyMoneyTracker Notification", "Day Limit calculate enter");
				List<BudgetModel> budgets = budgetDal.GetActiveBudgetIds(new Date());
				for (BudgetModel budget : budgets) {
					List<BudgetDetailsModel> details = budgetDal.GetBudgetDetails(budget.BudgetID);
					for (BudgetDetailsModel item : details) {
						// Only categories flagged for a day limit are computed, stored and shown;
						// other details are skipped.
						if (item.SendDayLimit) {
							double dayLimit;
							if (forceRecalculate) {
								dayLimit = GetDayLimit(item);
								budgetDal.UpdateDayLimit(budget.BudgetID, item.CategoryId, dayLimit);
							} else {
								// Not calculated yet today: the limit is recomputed from the
								// budget figures and saved, so later reads the same day get the
								// stored value.
								if (LastDcalculateDay != calendar.get(Calendar.DAY_OF_MONTH)) {
									dayLimit = GetDayLimit(item);
									budgetDal.UpdateDayLimit(budget.BudgetID, item.CategoryId, dayLimit);
									Log.i("MyMoneyTracker Notification", "Day Limit not up-todate - recalculate");
								} else {
									dayLimit = budgetDal.GetDayLimit(budget.BudgetID, item.CategoryId);
									// When the stored limit equals this constant the whole method
									// returns, so remaining categories are not processed and
									// neither stamp is written for this run.
									if (dayLimit == 1.401298464324817e-45) {
										Log.i("MyMoneyTracker Notification", "Day Limit is null- exit");
										return;
									}
								}
							}
							if (showMessage) {
								CurrencyModel budgetCurrency = currencyDAL.GetBudgetCurrency(budget.BudgetID);
								if (budgetCurrency != null) {
									// Id 500 + CategoryId keeps one day-limit notification per
									// category; a later post for the same category replaces it.
									// The currency name is appended directly after the formatted
									// amount.
									SendNotification(500 + item.CategoryId, item.CategoryName + ": " + nf.format(dayLimit) + budgetCurrency.Name, ctx.getString(R.string.Yourbudgetlimitfortoday), R.drawable.ic_launcher);
								} else
									SendNotification(500 + item.CategoryId, item.CategoryName + ": " + nf.format(dayLimit), ctx.getString(R.string.Yourbudgetlimitfortoday), R.drawable.ic_launcher);

							}
						}
					}

				}
				// The calculation stamp is written on every completed run, including display runs,
				// so a later silent run the same day returns early.
				settingsDal.setSharedPreferencesSeting("LastDayLimitCheck", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				if (showMessage)
					settingsDal.setSharedPreferencesSeting("LastDayLimitShow", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "Day limit error" + ex.getMessage());
		}
	}

	/**
	 * Spreads the remaining budget evenly over the whole days left until CloseDate, counting a
	 * partial day as a full one.
	 */
	private double GetDayLimit(BudgetDetailsModel item) {
		double dayLimit;
		Date currentDate = new Date();
		long totalDays = DbHelper.milisecondsBetween(item.OpendDate, item.CloseDate);
		double daysUntillClose;
		// Past the close date no days remain; before the open date the full budget span is used,
		// as if the period started today.
		if (currentDate.getTime() > item.CloseDate.getTime()) daysUntillClose = 0;
		else if (currentDate.getTime() < item.OpendDate.getTime()) daysUntillClose = totalDays;
		else daysUntillClose = DbHelper.milisecondsBetween(currentDate, item.CloseDate);
		// Example: 2.5 days left (216,000,000 ms) gives 2.5, rounded up to 3; InitialBalance 300
		// and AlreadySpend 60 give (300 − 60) / 3 = 80 per day.
		int days = roundUp(daysUntillClose / (24 * 60 * 60 * 1000));
		if (days != 0) {
			dayLimit = (item.InitialBalance - item.AlreadySpend) / days;
		} else dayLimit = -1;
		return dayLimit;
	}

	/**
	 * Shorthand that opens the entered-transactions view when the notification is tapped.
	 */
	public void SendNotification(int id, String title, String text, int icon) {
		SendNotification(id, title, text, icon, TransactionsFragment.eViewState.EnteredTransactions);
	}

	/**
	 * Builds an auto-cancelling notification with expandable text and posts it under id; tapping
	 * it opens EnterMainActivity with the view ordinal to show.
	 */
	public void SendNotification(int id, String title, String text, int icon, TransactionsFragment.eViewState state) {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx, CHANNEL_ID)
						.setSmallIcon(icon)
						.setContentTitle(title)
						.setContentText(text)
						.setAutoCancel(true);
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.bigText(text);
		mBuilder.setStyle(bigStyle);
		Intent resultIntent = new Intent(ctx, EnterMainActivity.class);
		String tag = null;
		if (state == TransactionsFragment.eViewState.EditDebt) {
			// Reverses the 10000 + _id offset used by RemindOnDebtPayment, so the activity
			// receives the debt's own id.
			resultIntent.putExtra("DebtId", id - 10000);
			tag = "DebtReminder";
			resultIntent.setAction(tag);
		}
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The ordinal depends on the declaration order of TransactionsFragment.eViewState, so
		// reordering that enum changes which view a pending notification opens.
		resultIntent.putExtra("SelectedView1", state.ordinal());
		// Extras do not take part in intent matching, so the notification id is used as the
		// request code (and debt intents carry their own action). FLAG_CANCEL_CURRENT replaces only
		// the PendingIntent of a notification posted again under the same id.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, id, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = mBuilder.build();
		// The content intent is attached to the built notification object, after build() rather
		// than through the builder.
		notification.contentIntent = resultPendingIntent;
		NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// A null tag is used for every state except EditDebt, so only debt notifications live in a
		// separate tag space.
		mNotifyMgr.notify(tag, id, notification);
	}

	/**
	 * When NotifyNegativeAccountBallance is on (it defaults to "false"), posts one warning per
	 * account whose balance is below zero, using the account id as notification id.
	 */
	public void CheckNegativeAccountBallance() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			nf = NumberFormatHelper.GetNumberFormatInstance(ctx, 1);
			AccountsDAL accountsDAL = new AccountsDAL(ctx);
			boolean isNegativeNofificationEnabled = Boolean.valueOf(settingsDal.GetSetting("NotifyNegativeAccountBallance", "false"));
			if (isNegativeNofificationEnabled) {
				Log.i("MyMoneyTracker Notification", "CheckNegativeAccountBallance entered");
				// Always reloads the accounts and overwrites the shared cache, so a later
				// CalculateBallanceOnAllAccounts on this instance uses these fresh balances.
				allAccounts = accountsDAL.GetAllAccountsList(false);
				for (AccountModel acc : allAccounts) {
					if (acc.Balance < 0)
						SendNotification(acc.Id, acc.AccountName + " " + nf.format(acc.Balance) + acc.CurrencyName, ctx.getString(R.string.negativeAccountBallance), R.drawable.warning);
				}

			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "CheckNegativeAccountBallance error: " + ex.getMessage());
		}
	}

	/**
	 * For each active budget category, optionally warns when the remaining budget is negative and,
	 * when day limits are on, warns when today's spending exceeds the category's day limit.
	 */
	public void CheckNegativeBudgetBallanceAndDayLimit() {
		try {
			SettingsDAL settingsDal = new SettingsDAL(ctx);
			nf = NumberFormatHelper.GetNumberFormatInstance(ctx, 1);
			int LastDcalculateDay = Integer.valueOf(settingsDal.getSharedPreferencesSetting("LastDayLimitCheck", "-1"));
			BudgetDAL budgetDal = new BudgetDAL(ctx);
			CurrencyDAL currencyDAL = new CurrencyDAL(ctx);
			TransactionDAL transactionDAL = new TransactionDAL(ctx);
			Boolean negaticeBalanceEnabled = Boolean.valueOf(settingsDal.GetSetting("NotifyNegativeBudgetBallance", "false"));
			Boolean budgetDayLimitEnabled = Boolean.valueOf(settingsDal.GetSetting("NotifyDayLimit", "true"));
			Log.i("MyMoneyTracker Notification", "CheckNegativeBudgetBallanceAndDayLimit negaticeBalanceEnabled:" + negaticeBalanceEnabled + " budgetDayLimitEnabled:" + budgetDayLimitEnabled);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			// Milliseconds are not cleared here, so the start of the window keeps the current
			// time's millisecond part.
			calendar.set(Calendar.SECOND, 0);
			Date currentStartDate = calendar.getTime();

			// calendar is replaced by the end-of-today instance; it is still today, so its
			// DAY_OF_MONTH below compares correctly with the stored stamp.
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			Date currentEndDate = calendar.getTime();

			if (negaticeBalanceEnabled || budgetDayLimitEnabled) {
				List<BudgetModel> budgets = budgetDal.GetActiveBudgetIds(new Date());
				for (BudgetModel budget : budgets) {
					List<BudgetDetailsModel> details = budgetDal.GetBudgetDetails(budget.BudgetID);
					for (BudgetDetailsModel item : details) {
						if (negaticeBalanceEnabled) {
							// Example: InitialBalance 200 and AlreadySpend 230 give −30, so the
							// category is reported with −30 and its currency name.
							if ((item.InitialBalance - item.AlreadySpend) < 0) {
								CurrencyModel budgetCurrency = currencyDAL.GetBudgetCurrency(budget.BudgetID);
								if (budgetCurrency == null)
									SendNotification(item.CategoryId, item.CategoryName + " " + nf.format(item.InitialBalance - item.AlreadySpend), "Negative Budget Balance", R.drawable.warning);
								else
									SendNotification(item.CategoryId, item.CategoryName + " " + nf.format(item.InitialBalance - item.AlreadySpend) + budgetCurrency.Name, ctx.getString(R.string.negativeBudgetBallance), R.drawable.warning);
							}
						}
						if (budgetDayLimitEnabled) {
							if (item.SendDayLimit) {
								double dayLimit;
								dayLimit = budgetDal.GetDayLimit(budget.BudgetID, item.CategoryId);
								// This method never writes LastDayLimitCheck, so until
								// CheckDayLimit stamps today every call here recomputes and saves
								// the limit again.
								if (dayLimit == 1.401298464324817e-45 || LastDcalculateDay != calendar.get(Calendar.DAY_OF_MONTH)) {
									Log.i("MyMoneyTracker Notification", "CheckNegativeBudgetBallanceAndDayLimit - re-calculate day Limit");
									dayLimit = GetDayLimit(item);
									budgetDal.UpdateDayLimit(budget.BudgetID, item.CategoryId, dayLimit);
								}
								CurrencyModel currencyModel = currencyDAL.GetBudgetCurrency(budget.BudgetID);
								// −1 is passed to GetTodaySpend when the budget has no currency
								// record.
								int currencyID = -1;
								if (currencyModel != null)
									currencyID = currencyModel.ID;
								float todaySpend = transactionDAL.GetTodaySpend(currentStartDate, currentEndDate, item.CategoryId, budget.BudgetID, currencyID);
								// Absolute values are compared, so today's spend counts whether it
								// is stored as positive or negative.
								if ((Math.abs(todaySpend) > Math.abs(dayLimit))) {
									// A negative limit comes from GetDayLimit's −1 for no days
									// left or from an already overspent budget; such categories
									// are skipped instead of warned.
									if (dayLimit < 0)
										continue;

									// Example: limit 80 and today's spend 95 post "… -15/80" plus
									// currency, under id CategoryId + 1000, so one overspend
									// warning per category replaces the last one.
									if (currencyModel != null)
										SendNotification(item.CategoryId + 1000, item.CategoryName + " " + nf.format(Math.abs(dayLimit) - Math.abs(todaySpend)) + "/" + nf.format(dayLimit) + currencyModel.Name, ctx.getString(R.string.SpendMore), R.drawable.warning);
									else
										SendNotification(item.CategoryId + 1000, item.CategoryName + " " + nf.format(Math.abs(dayLimit) - Math.abs(todaySpend)) + "/" + nf.format(dayLimit), ctx.getString(R.string.SpendMore), R.drawable.warning);

								}
							}
						}

					}

				}
			}
		} catch (Exception ex) {
			Log.e("MyMoneyTracker Notification", "CheckNegativeBudgetBallanceAndDayLimit error " + ex.getMessage());
		}
	}

	/**
	 * Shows count on the launcher icon badge when the remote setting LAUNCHER_UPDATE_ENABLED is 1;
	 * otherwise removes the badge once and uses a shared-preferences flag so later calls do not
	 * repeat the removal.
	 */
	public void UpdateLauncherWithNotificationsCount(int count) {
		try {
			SettingsDAL settingsDAL = new SettingsDAL(ctx);
			int launcherUpdateEnabled = Integer.valueOf(settingsDAL.GetRemoteSetting("LAUNCHER_UPDATE_ENABLED"));
			if (launcherUpdateEnabled == 1) {
				ShortcutBadger.applyCount(ctx, count);
				// Resetting the flag to "0" means that if the remote setting is later turned off,
				// the next call removes the badge again.
				settingsDAL.setSharedPreferencesSeting("LAUNCHER_NOTIFICATIONS_CLEARED", "0");
			} else {
				int LAUNCHER_NOTIFICATIONS_CLEARED = Integer.valueOf(settingsDAL.getSharedPreferencesSetting("LAUNCHER_NOTIFICATIONS_CLEARED", "0"));
				if (LAUNCHER_NOTIFICATIONS_CLEARED == 0) {
					settingsDAL.setSharedPreferencesSeting("LAUNCHER_NOTIFICATIONS_CLEARED", "1");
					ShortcutBadger.removeCount(ctx);
				}
			}
		} catch (Throwable ex) {
			Log.e("LAUNCHER UPDATE", ex.toString());
		}
	}

	/**
	 * Rounds positive fractions up: 2.0 gives 2, 2.1 gives 3. Negative fractions truncate toward
	 * zero, since −0.5 casts to 0 and is not greater than 0.
	 */
	private int roundUp(double value) {
		int valueAsInt = (int) value;
		return value > valueAsInt ? valueAsInt + 1 : valueAsInt;
	}
}
