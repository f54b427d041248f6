/*
 * Drives the notification settings screen, the notification check service and the alarm receivers
 * under Robolectric, then reads back what the shadowed system services hold. Each test seeds data
 * through the BudgetsTest helpers or the DAL classes and starts the app. It then either ticks
 * boxes in EditNotifications or fires the armed alarms. Posted turns the active notifications into
 * an id-keyed map of "title | text". Alarms lists the receivers behind the scheduled alarms, and
 * StartedCheck drains the queue of started services looking for a MoneyNotificationService intent.
 * Because StartedCheck throws away what it skips, calling it also clears older start requests
 * before a later check.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.ic.myMoneyTracker.Activities.EditNotifications;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.PlannedTransactionsDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class NotificationsTest extends AppTest {

    static Context Ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posted notifications by id: "title | text". */
    static Map<Integer, String> Posted() {
        NotificationManager nm = (NotificationManager) Ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // A TreeMap keeps the entries in id order; a missing title or text extra is joined in as
        // the text null by string concatenation.
        Map<Integer, String> out = new TreeMap<>();
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            out.put(sbn.getId(), n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return out;
    }

    /** The receivers of the armed alarms, sorted by name. */
    static String Alarms() {
        // A TreeSet drops duplicate receivers and sorts the names, so the expected strings are
        // alphabetical and an empty set joins to the empty string.
        TreeSet<String> names = new TreeSet<>();
        // The short class name is relative to the app package, e.g. .Alarms.DayLimitShowAlarm;
        // removing .Alarms. leaves DayLimitShowAlarm.
        for (ScheduledAlarm a : shadowOf((AlarmManager) Ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            names.add(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName().replace(".Alarms.", ""));
        return String.join(" ", names);
    }

    /** Opens the Notifications entry of the settings tab. */
    static ActivityController<EditNotifications> OpenSettings(MainActivity main) {
        return Robolectric.buildActivity(EditNotifications.class, OpenSetting(main, 12)).setup();
    }

    /** The next MoneyNotificationService start the app asked for, or null. */
    static Intent StartedCheck() {
        Intent i;
        // Each call takes one intent off the shadow's started-service queue; non-matching intents
        // are discarded, and an empty queue ends the loop with null.
        while ((i = shadowOf((Application) Ctx()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(MoneyNotificationService.class.getName()))
                return i;
        return null;
    }

    @Test
    public void CheckPostsOverspentBudgetNegativeAccountAndDayOverLimit() throws Exception {
        BudgetsTest.SeedWeekBudget(Ctx());
        BudgetsTest.Spend(Ctx(), BudgetsTest.FOOD, 60);
        BudgetsTest.Spend(Ctx(), BudgetsTest.CAR, 80);
        MainActivity main = StartApp();

        ActivityController<EditNotifications> settings = OpenSettings(main);
        // Ticks the account and budget negative-balance boxes; the test expects pausing the screen
        // to request the check service start.
        settings.get().findViewById(R.id.checkBoxAccountNegativeBallance).performClick();
        settings.get().findViewById(R.id.checkBoxBudgetNegativeBallance).performClick();
        settings.pause();
        // Runs the service from the intent the paused screen requested; 0 and 1 are the flags and
        // start id passed on to onStartCommand.
        Robolectric.buildService(MoneyNotificationService.class, StartedCheck()).create().startCommand(0, 1);
        // The check runs on its own thread; its last step (debts) stamps LAST_DEBT_DAYCHECK.
        SettingsDAL sdal = new SettingsDAL(Ctx());
        // Polls at most 200 times 50 ms, about ten seconds; if the stamp never appears, the
        // assertions still run on whatever was posted by then.
        for (int i = 0; i < 200 && sdal.getSharedPreferencesSetting("LAST_DEBT_DAYCHECK", "-1").equals("-1"); i++)
            Thread.sleep(50);

        Map<Integer, String> posted = Posted();
        // The -140 matches the two spends, 60 and 80, added together.
        assertEquals("Cash -140USD | Negative account balance", posted.get(1));
        assertEquals("Car -30USD | Negative budget balance", posted.get(BudgetsTest.CAR));
        // Food: 40 left over 4 days gives 10 a day; 60 went today.
        assertEquals("Food -50/10USD | You spent more than your day limit", posted.get(1000 + BudgetsTest.FOOD));
        // Exactly three entries, so no Food negative-balance notice and nothing else was posted.
        assertEquals(3, posted.size());
    }

    @Test
    public void AlarmsPostDayLimitAndReminders() throws Exception {
        int budget = BudgetsTest.SeedWeekBudget(Ctx());
        PlannedTransactionsDAL pdal = new PlannedTransactionsDAL(Ctx());
        TransactionModel plan = pdal.GetNewPalnnedTransaction();
        plan.TransactionDate = new Date();
        plan.TransactionAmmount = 10;
        // A one-off plan dated now, so the planned-transactions reminder counts one for today.
        pdal.SaveTransaction(plan);
        DebtDAL ddal = new DebtDAL(Ctx());
        // Debt 1 (no return date) keeps Bob's notification id (10000 + debt id) off 10001,
        // the id the transaction reminder also uses.
        ddal.UpdateItem(ddal.NewItem(DebtModel.DebtType.OtherToMe), false);
        DebtModel debt = ddal.NewItem(DebtModel.DebtType.OtherToMe);
        debt.Whom = "Bob";
        debt.InitialAmount = 100;
        debt.Comments = "";
        // 86400000 ms is one day, so Bob's return date is yesterday and the debt reminder names
        // him.
        debt.ReturnDate = new Date(System.currentTimeMillis() - 86400000L);
        ddal.UpdateItem(debt, false);
        StartApp();

        // The system fires each armed alarm: its broadcast reaches the receiver.
        for (ScheduledAlarm a : shadowOf((AlarmManager) Ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            a.operation.send();
        Idle(500);

        Map<Integer, String> posted = Posted();
        assertEquals("Food: 25USD | Your budget limit for today", posted.get(500 + BudgetsTest.FOOD));
        assertEquals("Reminder | Don't forget to enter today's transactions", posted.get(10001));
        assertEquals("Reminder | You have 1 planned transactions for today", posted.get(21301));
        assertEquals("Debt reminder | Bob", posted.get(10000 + debt._id));
        // Four in all, so the alarms post nothing beyond the entries checked above.
        assertEquals(4, posted.size());
        // The day limit the alarm showed is also what BudgetDAL computes for Food in this budget.
        assertEquals(25f, new BudgetDAL(Ctx()).GetDayLimit(budget, BudgetsTest.FOOD), 0.001f);
    }

    @Test
    public void EditNotificationsArmsAndCancelsAlarms() {
        BudgetsTest.SeedWeekBudget(Ctx());
        MainActivity main = StartApp();
        // Starting the app with a budget arms all five alarms.
        assertEquals("DayLimitCalculateAlarm DayLimitShowAlarm RemindOnDebtAlarm "
                + "RemindOnPlannedTransactionsAlarm RemingOnTransactionsAlarm", Alarms());

        ActivityController<EditNotifications> settings = OpenSettings(main);
        // Drains the start requests made so far, so the later check sees only what pausing the
        // screen requests.
        StartedCheck();
        // After switch222 is clicked and the screen paused, the test expects no armed alarm and no
        // check start.
        settings.get().findViewById(R.id.switch222).performClick();
        settings.pause();
        assertEquals("", Alarms());
        assertNull(StartedCheck());
        // Firing the transaction reminder receiver directly must post nothing while notifications
        // are off.
        new RemingOnTransactionsAlarm().onReceive(Ctx(), new Intent());
        assertEquals(0, Posted().size());

        settings.resume();
        // Clicking switch222 again brings the three reminder alarms back; the day-limit box click
        // leaves both DayLimit alarms cancelled, as the next assertion expects.
        settings.get().findViewById(R.id.switch222).performClick();
        settings.get().findViewById(R.id.checkBoxBudgetDayLimit).performClick();
        settings.pause();
        assertEquals("RemindOnDebtAlarm RemindOnPlannedTransactionsAlarm RemingOnTransactionsAlarm", Alarms());
        // Pausing with notifications on asks for a new check run.
        assertEquals(MoneyNotificationService.class.getName(), StartedCheck().getComponent().getClassName());
    }
}
