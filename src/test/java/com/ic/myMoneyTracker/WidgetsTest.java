/*
 * Checks the account list, budget and income/expense widgets, with and without the app's PIN. Each
 * widget is created on the AppWidgetManager shadow from Host and configured through its settings
 * activity by Configure. A widget is redrawn only after Deliver passes the update broadcast its
 * settings screen sent to the widget's own provider. Rows reads list widgets through their
 * RemoteViewsService as the launcher would. With protection on, widgets stay locked until a
 * settings screen is given the matching PIN.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;

import com.ic.myMoneyTracker.Activities.BudgetWidgetSettings;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Widgets.BudgetService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidgetSettings;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;
import com.ic.myMoneyTracker.Widgets.WidgetService;
import com.ic.myMoneyTracker.Widgets.WidgetSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetsTest extends AppTest {

    @Test
    public void WidgetsShowAccountsBudgetAndIncomeExpense() {
        MainActivity main = StartApp();
        ReportsTest.Seed(main);
        ShadowAppWidgetManager host = Host();

        int money = host.createWidget(MoneyWidget.class, R.layout.widget_money);
        Configure(host, money, WidgetSettings.class, null);
        assertEquals(View.VISIBLE, host.getViewFor(money).findViewById(R.id.accountListViewWidget).getVisibility());
        // One row per account, with its balance and currency. Savings shows 0EUR, so each row
        // keeps its own account's currency.
        assertEquals(Arrays.asList("Cash | 970USD", "Credit card | -30USD", "Savings | 0EUR"),
                Rows(Robolectric.buildService(WidgetService.class).create().get(), money));

        int budget = host.createWidget(BudgetWidget.class, R.layout.widget_budget);
        Configure(host, budget, BudgetWidgetSettings.class, null);
        View v = host.getViewFor(budget);
        // The header is the current month, Month(0), formatted in the default locale: year/month
        // number, then the stand-alone month name and a trailing space, all of which must match
        // exactly.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM LLLL ").format(ReportsTest.Month(0)),
                Text(v, R.id.budgetNameTextView));
        assertEquals(Arrays.asList("Bills | 150/150USD", "Car | 100/100USD", "Clothing | 100/100USD", "Food | 50/70USD"),
                Rows(Robolectric.buildService(BudgetService.class).create().get(), budget));

        int expense = host.createWidget(IncomeExpenseWidget.class, R.layout.widget_income_expense);
        Activity settings = Configure(host, expense, IncomeExpenseWidgetSettings.class, 1);
        // Spinner position 1 is saved as the Expense ordinal under IncomeExpenseType plus the
        // widget id, so each widget keeps its own choice.
        assertEquals(GeneralisedCategoryModel.eCategoryType.Expense.ordinal(), settings.getSharedPreferences("com.ic.myMoneyTracker.Widget", 0)
                .getInt("IncomeExpenseType" + expense, -1));
        v = host.getViewFor(expense);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ContentLayout).getVisibility());
        assertEquals("20USD", Text(v, R.id.textViewThisMontNumber));
        assertEquals("40USD", Text(v, R.id.textViewLastMontNumber));
        // This month's 20 against last month's 40 is a change of 20, shown as 50% of 40. The
        // lifetime 60 equals 20 + 40.
        assertEquals("20USD (50%)", Text(v, R.id.textViewThisMontVsNumber));
        assertEquals("60USD", Text(v, R.id.textViewLifeTimeNumber));
    }

    @Test
    public void WithPinWidgetsShowFiguresOnlyAfterTheRightPassword() {
        MainActivity main = StartApp();
        SettingsDAL s = new SettingsDAL(main);
        s.UpdateSetting("PasswordProtection", "true");
        s.UpdateSetting("NewPassword", SecurityHelper.HashPassword("1234"));
        ShadowAppWidgetManager host = Host();

        int money = host.createWidget(MoneyWidget.class, R.layout.widget_money);
        // With protection on and the PIN's hash saved, a widget that was never configured shows
        // the wrong-password text and hides its account list.
        View v = host.getViewFor(money);
        assertEquals(main.getString(R.string.widgetWrongPassword), Text(v, R.id.wrongWidgetPasswordTextView));
        assertEquals(View.GONE, v.findViewById(R.id.accountListViewWidget).getVisibility());
        WidgetSettings ws = Robolectric.buildActivity(WidgetSettings.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, money)).setup().get();
        ((EditText) ws.findViewById(R.id.WidgetSettingsEditText)).setText("1111");
        ws.findViewById(R.id.buttonSave).performClick();
        assertEquals(main.getString(R.string.IncorrectPassword),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ws.isFinishing());
        ((EditText) ws.findViewById(R.id.WidgetSettingsEditText)).setText("1234");
        ws.findViewById(R.id.buttonSave).performClick();
        assertTrue(ws.isFinishing());
        Deliver(host, money);
        assertEquals(View.VISIBLE, host.getViewFor(money).findViewById(R.id.accountListViewWidget).getVisibility());
        assertEquals(View.GONE, host.getViewFor(money).findViewById(R.id.wrongWidgetPasswordTextView).getVisibility());

        // The widget keeps the app's hashed PIN, not the PIN itself.
        assertEquals(s.GetSetting("NewPassword"), main.getSharedPreferences("com.ic.myMoneyTracker.Widget", 0).getString("MyPassword" + money, null));

        int budget = host.createWidget(BudgetWidget.class, R.layout.widget_budget);
        assertEquals(View.VISIBLE, host.getViewFor(budget).findViewById(R.id.wrongWidgetPasswordTextView).getVisibility());
        Configure(host, budget, BudgetWidgetSettings.class, null);
        assertEquals(View.VISIBLE, host.getViewFor(budget).findViewById(R.id.BudgetListViewWidget).getVisibility());
        assertEquals(View.GONE, host.getViewFor(budget).findViewById(R.id.wrongWidgetPasswordTextView).getVisibility());

        // One locked income/expense widget does not keep the others of the same pass from updating.
        int[] ie = host.createWidgets(IncomeExpenseWidget.class, R.layout.widget_income_expense, 2);
        // ie[0] is never configured, so it stays locked. ie[1] is set to income and shows 1,000USD
        // lifetime.
        Configure(host, ie[1], IncomeExpenseWidgetSettings.class, 0); // income
        assertEquals("1,000USD", Text(host.getViewFor(ie[1]), R.id.textViewLifeTimeNumber));
        ReportsTest.Add(main, ReportsTest.CASH, ReportsTest.SALARY, -1, 100, new java.util.Date(), null);
        // One onUpdate call covers both ids. After the 100 salary, ie[1] goes from 1,000 to 1,100
        // even though ie[0], in the same array, shows its bad-password layout.
        host.getAppWidgetProviderFor(ie[0]).onUpdate(main, AppWidgetManager.getInstance(main), ie);
        assertEquals("1,100USD", Text(host.getViewFor(ie[1]), R.id.textViewLifeTimeNumber));
        assertEquals(View.VISIBLE, host.getViewFor(ie[0]).findViewById(R.id.BadPasswordLayout).getVisibility());
        assertEquals(View.GONE, host.getViewFor(ie[1]).findViewById(R.id.BadPasswordLayout).getVisibility());
        assertEquals(View.VISIBLE, host.getViewFor(ie[1]).findViewById(R.id.ContentLayout).getVisibility());
    }

    /**
     * The widget host. Android delivers the settings screens' explicit update broadcast to its own
     * provider only; Robolectric hands it to every receiver of the action, so the manifest's widget
     * receivers are taken out and Deliver routes the broadcast as Android does.
     */
    static ShadowAppWidgetManager Host() {
        Application app = RuntimeEnvironment.getApplication();
        // Only receivers that are AppWidgetProvider instances are removed. The shadow returned
        // still creates widgets and maps each id to its provider for getAppWidgetProviderFor.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider)
                app.unregisterReceiver(w.broadcastReceiver);
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    static void Deliver(ShadowAppWidgetManager host, int id) {
        // Only the most recent broadcast is taken, so the update must be the last one sent. It
        // must be APPWIDGET_UPDATE aimed at this widget's provider class, or the test fails. It
        // then goes straight to that provider's onReceive.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(host.getAppWidgetProviderFor(id).getClass().getName(), update.getComponent().getClassName());
        host.getAppWidgetProviderFor(id).onReceive(RuntimeEnvironment.getApplication(), update);
    }

    /**
     * Runs the widget's settings screen as the launcher does: a screen that waits for input gets
     * the type spinner at the given position (income/expense) and the app's PIN (1234) when it
     * asks for one. Then delivers the update the screen sends.
     */
    static Activity Configure(ShadowAppWidgetManager host, int id, Class<? extends Activity> screen, Integer type) {
        Activity a = Robolectric.buildActivity(screen,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // A screen that finishes during setup needs no input and skips this branch. Otherwise a
        // null type leaves the spinner as it is, and the PIN is typed only when its field is
        // shown, as when protection is on.
        if (!a.isFinishing()) {
            if (type != null)
                ((Spinner) a.findViewById(R.id.MonitorSpinner)).setSelection(type);
            EditText pin = a.findViewById(R.id.WidgetSettingsEditText);
            if (pin.isShown())
                pin.setText("1234");
            a.findViewById(R.id.buttonSave).performClick();
        }
        // Either path must end with the screen finishing with RESULT_OK before the update is
        // delivered.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Deliver(host, id);
        return a;
    }

    /** The list rows as the host gets them from the widget's RemoteViewsService. */
    static List<String> Rows(RemoteViewsService service, int id) {
        // The intent carries the widget id, so the factory builds that widget's rows. onCreate is
        // called first, as the host does, before getCount and getViewAt.
        RemoteViewsService.RemoteViewsFactory f = service.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        f.onCreate();
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < f.getCount(); i++)
            rows.add(ReportsTest.Texts(f.getViewAt(i).apply(ctx, new FrameLayout(ctx))));
        return rows;
    }
}
