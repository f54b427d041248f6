/*
 * Checks budgets end to end: the budgets tab and details screen with their amounts, progress bars
 * and savings breakdown, the month budget seeded on install, two-pane versus one-pane layouts, and
 * creating, editing, copying and deleting a budget through its editor. SeedWeekBudget clears the
 * sample data and saves one budget around today, and Spend records expenses against its
 * categories. The screens are then read through their adapters' row views and compared as
 * formatted text. Amounts appear in USD, and categories are referred to by the ids in FOOD and
 * CAR.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.ic.myMoneyTracker.Activities.BudgeDetails;
import com.ic.myMoneyTracker.Activities.BudgetSettingsActivity;
import com.ic.myMoneyTracker.Activities.EditBudget;
import com.ic.myMoneyTracker.Activities.EditBudgetCategories;
import com.ic.myMoneyTracker.Activities.EditNotificationCategories;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BudgetsTest extends AppTest {

    /**
     * Category ids in the seeded category table; the details rows confirm them by showing the
     * names "Car" and "Food".
     */
    static final int FOOD = 2, CAR = 3;

    /** Removes the sample budgets and transactions, then saves "Week" (today ±3 days): Food 100 with day limit, Car 50. */
    static int SeedWeekBudget(Context ctx) {
        // Sample budgets and transactions are removed first, so the totals checked later count
        // only what the test adds.
        BudgetDAL bdal = new BudgetDAL(ctx);
        for (BudgetModel b : bdal.GetAllBudgetsList(-1))
            bdal.DeleteBudget(b.BudgetID);
        TransactionDAL tdal = new TransactionDAL(ctx);
        for (TransactionModel t : tdal.GetAllTransactions(-1))
            tdal.DeleteTransaction(t);
        BudgetModel b = bdal.GetNewBudget();
        b.BudgetName = "Week";
        // The default dates from GetNewBudget are widened by three days on each side (86400000 ms
        // is one day), so today falls inside the budget whatever the default range is.
        b.OpendDate = new Date(b.OpendDate.getTime() - 3 * 86400000L);
        b.CloseDate = new Date(b.CloseDate.getTime() + 3 * 86400000L);
        b.Details = new ArrayList<>();
        b.Details.add(Line(FOOD, 100, true));
        b.Details.add(Line(CAR, 50, false));
        bdal.UpdateBudget(b);
        // The budget list was emptied beforehand, so its only entry is this budget, and its stored
        // id is read back from there.
        return bdal.GetAllBudgetsList(-1).get(0).BudgetID;
    }

    /**
     * Builds one budget line: a category, its planned amount, and whether day-limit notices are
     * sent for it.
     */
    static BudgetDetailsModel Line(int category, float amount, boolean dayLimit) {
        BudgetDetailsModel m = new BudgetDetailsModel();
        m.CategoryId = category;
        m.InitialBalance = amount;
        m.SendDayLimit = dayLimit;
        return m;
    }

    /** An expense of the amount today on the default account (Cash). */
    static void Spend(Context ctx, int category, float amount) {
        TransactionDAL tdal = new TransactionDAL(ctx);
        // Only the category and amount are changed from the new-transaction defaults; the tests
        // below count a positive amount as money spent.
        TransactionModel t = tdal.GetNewTransaction();
        t.Category = new CategoryDAL(ctx).GetCategory(category);
        t.TransactionAmmount = amount;
        tdal.SaveTransaction(t);
    }

    static AdvancedTextView ActualBar(ListView lines, int position) {
        // A new row view is built on each call, so the bar returned is not the one shown on
        // screen.
        return lines.getAdapter().getView(position, null, lines).findViewById(R.id.budgetProgressBarOverview);
    }

    static int BackgroundRes(View v) {
        // Reports which drawable resource the bar's ClipDrawable wraps, which tells the normal
        // background apart from the over-budget one.
        return shadowOf(((ClipDrawable) v.getBackground()).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void BudgetsTabAndDetailsShowRemainingAndMarkOverspentCategory() {
        Context ctx = RuntimeEnvironment.getApplication();
        SeedWeekBudget(ctx);
        Spend(ctx, FOOD, 30);
        Spend(ctx, CAR, 80);

        MainActivity main = StartApp();
        // Navigation item 1 is the budgets tab; Idle(500) gives the list time to load.
        main.getActionBar().setSelectedNavigationItem(1);
        Idle(500);
        ListView list = main.findViewById(R.id.budgetsListView1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Week", Text(row, R.id.budgetNameTextView));
        // The label shows remaining over planned: 150 planned minus 30 + 80 spent gives 40.
        assertEquals("40/150 USD", Text(row, R.id.budgetProgressBarOverview));

        Tap(list, 0);
        BudgeDetails details = Next(main, BudgeDetails.class).get();
        // The initial balance is Food 100 + Car 50 = 150, and the amount spent is 30 + 80 = 110.
        assertEquals("Initial balance: 150 USD", Text(details, R.id.textViewInitialBalance));
        assertEquals("Already spent: 110 USD", Text(details, R.id.textAlreadySpend));

        // Rows in category order: Car (overspent), Food. Four days are left, today included.
        ListView lines = details.findViewById(R.id.budgetDetailsListView1);
        View car = lines.getAdapter().getView(0, null, lines);
        assertEquals("Car", Text(car, R.id.budgetCategoryNameTextView));
        // Car has 50 - 80 = -30 left; spread over the four remaining days, that gives a day limit
        // of -30 / 4 = -7.5.
        assertEquals("Actual: -30/50 USD", Text(car, R.id.budgetProgressBarOverview));
        assertEquals("Day limit: -7.5 USD", Text(car, R.id.budgetCategoryDayLimitTextView));
        // A negative remaining amount switches the bar to the low background.
        assertEquals(R.drawable.budget_progress_background_low, BackgroundRes(ActualBar(lines, 0)));
        View food = lines.getAdapter().getView(1, null, lines);
        // Food has 100 - 30 = 70 left, which gives 70 / 4 = 17.5 per day.
        assertEquals("Actual: 70/100 USD", Text(food, R.id.budgetProgressBarOverview));
        assertEquals("Day limit: 17.5 USD", Text(food, R.id.budgetCategoryDayLimitTextView));
        AdvancedTextView foodBar = ActualBar(lines, 1);
        assertEquals(R.drawable.budget_progress_backround, BackgroundRes(foodBar));
        // Giving the bar a size first is needed; without it, draw has no area to fill.
        foodBar.layout(0, 0, 200, 40);
        foodBar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        // After drawing, the clip level is set from 70 left out of 100 on the 0–10000 Drawable
        // level scale, which gives 7000.
        assertEquals(7000, foodBar.getBackground().getLevel());

        // Accounts -110, minus the 70 not yet spent on Food (Car has nothing left).
        assertEquals("-180USD", Text(details, R.id.textViewSavingsNumber));
        // Tapping the savings area opens a dialog that splits the figure into the current balance
        // and the budget still to spend: -110 + -70 = -180.
        details.findViewById(R.id.LinearLayoutSaving).performClick();
        Dialog breakdown = ShadowDialog.getLatestDialog();
        assertEquals("-110 USD", Text(breakdown, R.id.textViewCurrentBallanceValue));
        assertEquals("-70 USD", Text(breakdown, R.id.textViewRemainingBudgetExpensesValue));
        assertEquals("-180 USD", Text(breakdown, R.id.textViewTotalValue));
    }

    @Test
    public void SeededMonthBudgetCoversItsFirstAndLastDayWhole() {
        // The seeded month budget must cover the very start of day 1 and the very end of the last
        // day, and each edge should find exactly one active budget.
        BudgetDAL bdal = new BudgetDAL(RuntimeEnvironment.getApplication());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, bdal.GetActiveBudgetIds(DbHelper.GetStartOfDay(c.getTime())).size());
        // getActualMaximum gives the length of the current month, from 28 to 31.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(1, bdal.GetActiveBudgetIds(DbHelper.GetEndOfDay(c.getTime())).size());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void TwoPaneShowsDetailsBesideTheListAndOnePaneOpensTheirScreen() {
        MainActivity main = StartApp();
        main.getActionBar().setSelectedNavigationItem(1);
        Idle(500);
        Tap(main.findViewById(R.id.budgetsListView1), 0);
        // In two panes no activity is started; the details are drawn inside MainActivity, which is
        // why its own view holds textViewInitialBalance.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Text(main, R.id.textViewInitialBalance).startsWith("Initial balance: "));

        // Turned to a narrow layout, a tap opens the details screen again.
        RuntimeEnvironment.setQualifiers("sw320dp");
        // The activity is rebuilt under the new qualifiers, standing in for a configuration
        // change, and then tapping a row starts BudgeDetails.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        main.getActionBar().setSelectedNavigationItem(1);
        Idle(500);
        Tap(main.findViewById(R.id.budgetsListView1), 0);
        Next(main, BudgeDetails.class);
    }

    @Test
    public void CreateEditCopyAndDeleteBudget() throws Exception {
        MainActivity main = StartApp();
        main.Budgets_Click(null);
        ActivityController<BudgetSettingsActivity> lc = Next(main, BudgetSettingsActivity.class);
        ListView budgets = lc.get().findViewById(R.id.budgetSettingsListView1);
        // The budget list starts with the two sample budgets.
        assertEquals(2, budgets.getAdapter().getCount());

        shadowOf(lc.get()).clickMenuItem(R.id.menu_BudgetSettings_Add);
        ActivityController<EditBudget> ec = Next(lc.get(), EditBudget.class);
        ListView rows = ec.get().findViewById(R.id.ManageBudgetListView);
        // Editor rows as used here: 0 is the name, 1 the start date, 2 the end date, 3 the
        // category lines, 4 the total, and 6 the notification categories.
        Tap(rows, 0);
        EnterText("Holiday");
        Tap(rows, 1);
        PickDate(2030, Calendar.JANUARY, 1);
        Tap(rows, 2);
        PickDate(2030, Calendar.JANUARY, 31);
        Tap(rows, 3);
        EditBudgetCategories cats = Next(ec.get(), EditBudgetCategories.class).get();
        ListView cl = cats.findViewById(R.id.ManageBudgetCategoriesListView);
        // The positions refer to the category list's own order, where row 3 is Food and row 1 is
        // Car.
        Tap(cl, 3); // Food
        EnterAmount("120");
        Tap(cl, 1); // Car
        EnterAmount("30");
        // The total adds up as 120 + 30 = 150, and the label keeps its double space.
        assertEquals("Total:  150 USD", Text(cats, R.id.textTotalBalance));
        shadowOf(cats).clickMenuItem(R.id.menu_BudgetCategoriesSettings_Update);
        // Pausing and resuming stands in for coming back from the child screen, so the editor
        // reloads what was chosen there.
        ec.pause().resume();
        Tap(rows, 6);
        EditNotificationCategories nc = Next(ec.get(), EditNotificationCategories.class).get();
        ListView nl = nc.findViewById(R.id.ManageBudgetCategoriesListView);
        ((CheckBox) nl.getAdapter().getView(1, null, nl).findViewById(R.id.CategorySelectedCheckBox)).performClick();
        shadowOf(nc).clickMenuItem(R.id.menu_BudgetCategoriesSettings_Update);
        ec.pause().resume();
        assertEquals("150 USD", ((GenericUIListModel) rows.getAdapter().getItem(4)).ItemValue);
        shadowOf(ec.get()).clickMenuItem(R.id.menu_BudgetSettings_Update);
        assertTrue(ec.get().isFinishing());
        Intent service;
        // Saving starts MoneyNotificationService with ForceDayLimitCheck set; any other services
        // started along the way are skipped.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(MoneyNotificationService.class.getName()));
        assertTrue(service.getBooleanExtra("ForceDayLimitCheck", false));

        BudgetDAL dal = new BudgetDAL(main);
        BudgetModel saved = dal.GetAllBudgetsList(-1).get(0);
        assertEquals("Holiday", saved.BudgetName);
        // The picker sets the time to the second (00:00:00), not the millisecond.
        assertEquals(new GregorianCalendar(2030, 0, 1).getTimeInMillis() / 1000, saved.OpendDate.getTime() / 1000);
        // The budget's initial balance is the sum of its lines: 120 + 30.
        assertEquals(150f, saved.InitialBalance, 0);
        List<BudgetDetailsModel> lines = dal.GetBudgetDetails(saved.BudgetID);
        // The stored lines come back as Car, then Food, each with its amount and day-limit flag.
        assertEquals("Car 30.0 false, Food 120.0 true", Describe(lines));

        // Edit: tap the row, rename, save.
        lc.pause().resume();
        Tap(budgets, 0);
        ec = Next(lc.get(), EditBudget.class);
        Tap((ListView) ec.get().findViewById(R.id.ManageBudgetListView), 0);
        EnterText("Trip");
        shadowOf(ec.get()).clickMenuItem(R.id.menu_BudgetSettings_Update);
        assertEquals("Trip", dal.GetBudget(saved.BudgetID).BudgetName);

        // Copy: a new budget for the next period of the same length, with the same lines.
        lc.pause().resume();
        // Long-pressing row 0 and choosing menu item 3 copies the budget, and the copy's editor is
        // saved unchanged.
        LongPress(budgets, 0, 3);
        shadowOf(Next(lc.get(), EditBudget.class).get()).clickMenuItem(R.id.menu_BudgetSettings_Update);
        BudgetModel copy = dal.GetAllBudgetsList(-1).get(0);
        assertEquals("Trip -copy", copy.BudgetName);
        // The copy starts the day after the source ends and runs the same 31 days; since February
        // 2030 has 28 days, it ends on 3 March at 23:59:59.
        assertEquals(new GregorianCalendar(2030, 1, 1).getTime(), copy.OpendDate);
        assertEquals(new GregorianCalendar(2030, 2, 3, 23, 59, 59).getTime(), copy.CloseDate);
        assertEquals("Car 30.0 false, Food 120.0 true", Describe(dal.GetBudgetDetails(copy.BudgetID)));
        // The source budget keeps its name; only the copy gets the " -copy" suffix.
        assertEquals("Trip", dal.GetBudget(saved.BudgetID).BudgetName);

        // The budgets tab, filtered to the last 20, lists all four.
        main.getActionBar().setSelectedNavigationItem(1);
        ((Spinner) main.findViewById(R.id.budgetsFilterSpinner)).setSelection(1);
        Idle(500);
        ListView tab = main.findViewById(R.id.budgetsListView1);
        assertEquals(4, tab.getAdapter().getCount());
        assertEquals("Trip -copy", ((BudgetModel) tab.getAdapter().getItem(0)).BudgetName);

        // Delete the copy from the long-press menu: the row and its lines go.
        lc.pause().resume();
        // Menu item 2 deletes the budget; its detail lines are removed along with it, and the list
        // then starts with Trip.
        LongPress(budgets, 0, 2);
        assertEquals(3, budgets.getAdapter().getCount());
        assertEquals(0, dal.GetBudgetDetails(copy.BudgetID).size());
        assertEquals("Trip", ((BudgetModel) budgets.getAdapter().getItem(0)).BudgetName);
    }

    /**
     * Joins the lines as "name amount flag" separated by ", ", for example "Car 30.0 false, Food
     * 120.0 true"; float amounts print with ".0".
     */
    static String Describe(List<BudgetDetailsModel> lines) {
        StringBuilder s = new StringBuilder();
        for (BudgetDetailsModel m : lines)
            s.append(s.length() > 0 ? ", " : "").append(m.CategoryName + " " + m.InitialBalance + " " + m.SendDayLimit);
        return s.toString();
    }
}
