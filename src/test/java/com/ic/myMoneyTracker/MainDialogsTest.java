/*
 * Tests dialogs and summaries reachable from the main screen: the menu calculator, the drawer's
 * day calendar and overview, and the month summary. The month summary opens on the first start of
 * a new month or from the report list. Shared helpers clear the sample transactions, save
 * Cash-account transactions for given categories and dates, and build dates relative to today.
 * Drawer and FindText locate drawer entries by their visible text. Image reads the resource an
 * ImageView's drawable was created from.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.ReportListActivity;
import com.ic.myMoneyTracker.Activities.ReportingMonthSummary;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Calculator, day calendar, overview and month summary. */
public class MainDialogsTest extends AppTest {

    /**
     * Category IDs for Save. The assertions treat SALARY as income and FOOD and CAR as expense.
     */
    static final int SALARY = 1, FOOD = 2, CAR = 3;

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none matches.
     */
    static TextView FindText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = FindText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps an entry of the main screen's drawer (its android:onClick handler runs). */
    static void Drawer(MainActivity main, String entry) {
        FindText(main.findViewById(R.id.list_slidermenu), entry).performClick();
    }

    /**
     * Returns the drawable resource ID an image was created from, so arrows can be compared with
     * R.drawable IDs.
     */
    static int Image(Dialog d, int id) {
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Stores a transaction of the Cash account (USD, the default currency) as the app does. */
    static void Save(Context ctx, int categoryId, float amount, Date date) {
        TransactionDAL dal = new TransactionDAL(ctx);
        TransactionModel t = dal.GetNewTransaction();
        t.Category = new CategoryDAL(ctx).GetCategory(categoryId);
        t.AccountID = 1;
        // Amounts are saved positive, yet an expense such as 45.5 is shown as -45.5 below.
        t.TransactionAmmount = amount;
        t.TransactionDate = date;
        dal.SaveTransaction(t);
    }

    static void DeleteSampleTransactions(Context ctx) {
        // Removing every transaction, including sample data, leaves only what a test saves in the
        // sums.
        DbHelper.getInstance(ctx).getWritableDatabase().delete("Transactions", null, null);
    }

    /** Noon of the day daysBack days ago, or of day 1 of the month monthsBack months ago. */
    static Date Noon(int daysBack, int monthsBack) {
        // Only the hour is set, so minutes and seconds keep their current values. Example: Noon(2,
        // 0) is two days ago at 12, and Noon(0, 1) is day 1 of last month at 12.
        Calendar c = Calendar.getInstance();
        if (monthsBack > 0) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -monthsBack);
        }
        c.add(Calendar.DATE, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTime();
    }

    @Test
    public void CalculatorFromMenuAddsTwelveAndThirty() {
        MainActivity main = StartApp();
        shadowOf(main).clickMenuItem(R.id.menu_calc);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.ammountDialogButtonCancel).getVisibility());
        // Keys 1, 2, +, 3, 0, = compute 12 + 30, giving 42.
        for (int id : new int[]{R.id.ammountDialogButton1, R.id.ammountDialogButton2, R.id.ammountDialogButtonAdd,
                R.id.ammountDialogButton3, R.id.ammountDialogButton0, R.id.ammountDialogButtonEquals})
            d.findViewById(id).performClick();
        assertEquals("42", Text(d, R.id.ammountDialogTextView));
        d.findViewById(R.id.ammountDialogButtonOK).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void CalendarShowsIncomeAndExpenseOfPickedDay() {
        MainActivity main = StartApp();
        // Clearing first leaves only the two saved rows on the tested day.
        DeleteSampleTransactions(main);
        Date day = Noon(2, 0);
        Save(main, SALARY, 200, day);
        Save(main, FOOD, 45.5f, day);

        Drawer(main, "Calendar");
        Dialog d = ShadowDialog.getLatestDialog();
        CalendarView cv = d.findViewById(R.id.calendarView1);
        // The day the user taps reaches the dialog through the calendar's date-change listener.
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        tap.onSelectedDayChange(cv, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The header shows weekday, day, full month name and year of the picked date.
        assertEquals(new SimpleDateFormat("EEE, dd MMMM yyyy").format(day), Text(d, R.id.date_header));
        assertEquals("200USD", Text(d, R.id.income_header1));
        assertEquals("-45.5USD", Text(d, R.id.expense_header));

        // The following day holds no saved transactions, so both totals fall to 0.
        c.add(Calendar.DATE, 1);
        tap.onSelectedDayChange(cv, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        assertEquals("0USD", Text(d, R.id.income_header1));
        assertEquals("0USD", Text(d, R.id.expense_header));
    }

    @Test
    public void OverviewShowsPeriodsWithArrowsAndPercentages() {
        MainActivity main = StartApp();
        DeleteSampleTransactions(main);
        Save(main, FOOD, 30, new Date());
        Save(main, FOOD, 20, Noon(1, 0));
        // Yesterday's 20 against 10 a week earlier is a rise of 10, or 100% of 10.
        Save(main, CAR, 10, Noon(8, 0)); // same weekday as yesterday, a week before
        Save(main, SALARY, 50, new Date());
        Save(main, SALARY, 100, Noon(0, 1));
        Save(main, SALARY, 200, Noon(0, 2));

        Drawer(main, "Overview");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Expense", Text(d, R.id.textViewDataType));
        assertEquals("30USD", Text(d, R.id.textViewTodayNumber));
        assertEquals("20USD", Text(d, R.id.textViewYesterdayNumber));
        assertEquals("10USD (100%)", Text(d, R.id.textViewYesterdayVsNumber));
        assertEquals(R.drawable.www_arrow_red_up, Image(d, R.id.imageViewYesterday));
        // The expense lifetime total is 30 + 20 + 10 = 60.
        assertEquals("60USD", Text(d, R.id.textViewLifeTimeNumber));

        // The right arrow switches the overview from expense to income.
        d.findViewById(R.id.imageViewGoRigh).performClick();
        assertEquals("Income", Text(d, R.id.textViewDataType));
        assertEquals("50USD", Text(d, R.id.textViewThisMontNumber));
        // This month's 50 against last month's 100 is a drop of 50, or 50%, shown with a down
        // arrow.
        assertEquals("50USD (50%)", Text(d, R.id.textViewThisMontVsNumber));
        assertEquals(R.drawable.www_arrow_red_down, Image(d, R.id.imageViewThisMont));
        assertEquals("100USD", Text(d, R.id.textViewLastMontNumber));
        // Last month's 100 against 200 two months ago is a drop of 100, or 50%.
        assertEquals("100USD (50%)", Text(d, R.id.textViewLastMontVsNumber));
        assertEquals(R.drawable.www_arrow_red_down, Image(d, R.id.imageViewLastMont));
        // The income lifetime total is 50 + 100 + 200 = 350.
        assertEquals("350USD", Text(d, R.id.textViewLifeTimeNumber));
    }

    @Test
    public void FirstStartInNewMonthOpensLastMonthsSummary() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsDAL settings = new SettingsDAL(app);
        Date lastMonth = Noon(0, 1);
        // A last display time in the previous month makes the next start count as the first start
        // of a new month.
        settings.setSharedPreferencesSeting("MONTH_SUMMARY_LAST_DISPLAY_TIME", String.valueOf(lastMonth.getTime()));
        Save(app, SALARY, 900, lastMonth);
        Save(app, FOOD, 120, lastMonth);
        Save(app, CAR, 80, lastMonth);

        MainActivity main = StartApp();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportingMonthSummary.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsMonthSummary", false));
        ReportingMonthSummary summary = Robolectric.buildActivity(ReportingMonthSummary.class, next).setup().get();
        assertEquals(new SimpleDateFormat("LLLL yyyy").format(lastMonth), Text(summary, R.id.MonthSummaryTitle));
        assertEquals("Income: 900 USD", Text(summary, R.id.MonthSummaryIncome));
        // Expense is 120 + 80 = 200, shown negative.
        assertEquals("Expense: -200 USD", Text(summary, R.id.MonthSummaryExpense));
        ListView categories = summary.findViewById(R.id.MonthSummaryCategoriesListView);
        // Two expense categories are listed, FOOD with 120 ahead of CAR with 80.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals(FOOD, ((GenericUIListModel) categories.getAdapter().getItem(0)).ItemId);
        ListView expensive = summary.findViewById(R.id.MonthSummaryTransactionsListView);
        // The first transaction listed is the 120 one; abs allows for a negative stored sign.
        assertEquals(120f, Math.abs(((TransactionModel) expensive.getAdapter().getItem(0)).TransactionAmmount), 0.001);

        // Shown once: the next start in the same month opens no summary.
        assertNotEquals(String.valueOf(lastMonth.getTime()), settings.getSharedPreferencesSetting("MONTH_SUMMARY_LAST_DISPLAY_TIME"));
        // Showing the summary replaced the stored time, so a second start in the same month starts
        // no activity.
        MainActivity again = StartApp();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void ReportListEntryOpensThisMonthsSummary() {
        // The report list entry with ItemId 7 is the one expected to start ReportingMonthSummary.
        ReportListActivity reports = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        ListView list = reports.findViewById(R.id.ReportsListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((GenericUIListModel) list.getAdapter().getItem(i)).ItemId == 7)
                list.performItemClick(null, i, i);
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportingMonthSummary.class.getName(), next.getComponent().getClassName());
        ReportingMonthSummary summary = Robolectric.buildActivity(ReportingMonthSummary.class, next).setup().get();
        // Opened from the report list, the summary's title names the current month.
        assertEquals(new SimpleDateFormat("LLLL yyyy").format(new Date()), Text(summary, R.id.MonthSummaryTitle));
    }
}
