/*
 * Tests for the reports screens, run under Robolectric. Each test starts the app, replaces the
 * sample transactions with four known ones over this month and last month, and then opens reports
 * by tapping list rows. It changes their filters through the spinner, the date pickers and the
 * selection dialogs, and compares each row's flattened text with the expected label, amount and
 * share. The static helpers hold no state of their own. They must run on the main looper in order:
 * a tap, then an idle so that the started screen or the reload can settle, then reading the rows.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.ic.myMoneyTracker.Activities.BudgeDetails;
import com.ic.myMoneyTracker.Activities.EditBudgetCategories;
import com.ic.myMoneyTracker.Activities.EditDebt;
import com.ic.myMoneyTracker.Activities.EditGoal;
import com.ic.myMoneyTracker.Activities.EditProject;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.ReportListActivity;
import com.ic.myMoneyTracker.Adapters.SelectCategoryAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.ProjectsDAL;
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.ProjectModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The expected rows below are worked out by hand from the four transactions that Seed writes, so
 * changing Seed means recomputing every percentage and total.
 */
public class ReportsTest extends AppTest {

    /**
     * These are database ids as Add uses them. CASH and CARD are account ids, and SALARY through
     * SAVE are top-level category ids. FUEL is a subcategory id, passed as Add's sub argument.
     * CASH and SALARY are both 1 because they index different tables.
     */
    static final int CASH = 1, CARD = 2, SALARY = 1, FOOD = 2, CAR = 3, MEDICINE = 5, SAVE = 7, FUEL = 1;

    @Test
    public void MonthlyReportsWithAccountAndDateFilters() {
        MainActivity main = StartApp();
        Seed(main);
        ReportListActivity list = ReportList(main);
        ListView reports = list.findViewById(R.id.ReportsListView);
        // The report list has nine entries, and the tests below open them by position: 0 spending,
        // 1 income, 2 savings, 3 category, 4 subcategory, 5 location, 6 account and 8 predicted
        // balance.
        assertEquals(9, reports.getCount());

        Activity r = Open(list, reports, 0); // spending by months
        // Shares are taken of the absolute total. This month has -20 and last month has -40, so
        // 20/60 = 33.3% and 40/60 = 66.7%.
        assertEquals(Arrays.asList(MonthName(0) + " | -20 USD | 33.3%", MonthName(-1) + " | -40 USD | 66.7%"), Rows(r));
        assertEquals("Total:  -60 USD", Text(r, R.id.TextViewTotal));
        Select(r, 6); // straight from the first position to time range
        PickLastMonth();
        // Limiting the range to days 1 to 28 of last month leaves only that month's -40 (-30 cash
        // food and -10 card fuel), which is therefore 100%.
        assertEquals(Arrays.asList(MonthName(-1) + " | -40 USD | 100%"), Rows(r));
        Select(r, 1); // this month
        assertEquals(Arrays.asList(MonthName(0) + " | -20 USD | 100%"), Rows(r));
        assertEquals("Total:  -20 USD", Text(r, R.id.TextViewTotal));
        Select(r, 6); // time range again, the start picker dismissed without a date
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the dismiss listener run. The next two assertions show that cancelling the
        // start picker puts the spinner back to position 0 and shows the reset toast.
        Idle(100);
        assertEquals(r.getString(R.string.ResetbackToDefault), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) r.findViewById(R.id.transactionReportingFilterSpinner)).getSelectedItemPosition());
        // Back on the default filter, both months are listed again.
        assertEquals(2, Rows(r).size());
        r.findViewById(R.id.InfoFilterLayout1).performClick(); // account filter: Credit card
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 2, 2);
        // With only Credit card counted, this month has the -20 food and last month the -10 fuel,
        // giving 20/30 = 66.7% and 10/30 = 33.3%.
        assertEquals(Arrays.asList(MonthName(0) + " | -20 USD | 66.7%", MonthName(-1) + " | -10 USD | 33.3%"), Rows(r));

        assertEquals(Arrays.asList(MonthName(0) + " | 1,000 USD | 100%"), Rows(Open(list, reports, 1))); // income
        r = Open(list, reports, 2); // savings
        // Savings are income minus spending per month: 1000 - 20 = 980 this month and -40 last
        // month. The shares are 980/1020 = 96.1% and 40/1020 = 3.9%, and the total is 980 - 40 =
        // 940.
        assertEquals(Arrays.asList(MonthName(0) + " | 980 USD | 96.1%", MonthName(-1) + " | -40 USD | 3.9%"), Rows(r));
        assertEquals("Total:  940 USD", Text(r, R.id.TextViewTotal));

        r = Open(list, reports, 3); // a category by months, Food picked in the group dialog
        r.findViewById(R.id.InfoFilterLayout1).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.GroupsListView);
        // Food's place in the group dialog is not fixed, so the loop walks the adapter until it
        // finds CategoryID FOOD. It would run past the end if Food were missing.
        int food = 0;
        while (((SelectCategoryAdapter) groups.getAdapter()).GetDisplayedValue(food).CategoryID != FOOD) food++;
        groups.performItemClick(null, food, food);
        // Food alone is -20 this month (card) and -30 last month (cash), so 20/50 = 40% and 30/50
        // = 60%.
        assertEquals(Arrays.asList(MonthName(0) + " | -20 USD | 40%", MonthName(-1) + " | -30 USD | 60%"), Rows(r));
        assertEquals(Arrays.asList(MonthName(-1) + " | -10 USD | 100%"), Rows(Open(list, reports, 4))); // Fuel
        // The location rows group by place. Salary 1000 and fuel -10 have no place, giving 990.
        // Both food entries were at Market, giving -50. The shares are 990/1040 = 95.2% and
        // 50/1040 = 4.8%.
        assertEquals(Arrays.asList("Not defined | 990 USD | 95.2%", "Market | -50 USD | 4.8%"),
                Rows(Open(list, reports, 5))); // by location

        r = Open(list, reports, 6); // by account
        // Cash holds 1000 - 30 = 970 and the card holds -20 - 10 = -30, so 970/1000 = 97% and
        // 30/1000 = 3%.
        assertEquals(Arrays.asList("Cash | 970 USD | 97%", "Credit card | -30 USD | 3%"), Rows(r));
        Select(r, 2); // last month
        // Spinner position 2 keeps only last month: cash -30 and card -10, giving 75% and 25%.
        assertEquals(Arrays.asList("Cash | -30 USD | 75%", "Credit card | -10 USD | 25%"), Rows(r));
    }

    @Test
    public void MoneyFlowDrillDownChartAndBudgetSubcategories() {
        MainActivity main = StartApp();
        Seed(main);
        // Navigation item 0 brings up the page holding accountListView1. The idle gives it time to
        // fill before a row is tapped.
        main.getActionBar().setSelectedNavigationItem(0);
        Idle(500);
        Activity flow = Open(main, main.findViewById(R.id.accountListView1), 1); // Credit card
        // The card has only the two expenses, -20 and -10, so Expense takes the whole 100% and the
        // other two types show 0.
        assertEquals(Arrays.asList("Income | 0 USD | 0%", "Expense | -30 USD | 100%", "Transfer | 0 USD | 0%"), Rows(flow));
        // The money-flow screen hides the chart/table toggle, while the category screen opened
        // next has one, used below.
        assertEquals(View.GONE, flow.findViewById(R.id.togleLayout).getVisibility());

        Activity cats = Open(flow, List(flow), 1);
        // Tapping the Expense row (position 1) splits the card's -30 into Food -20 (66.7%) and Car
        // -10 (33.3%).
        assertEquals(Arrays.asList("Food | -20 USD | 66.7%", "Car | -10 USD | 33.3%"), Rows(cats));
        assertEquals("Total:  -30 USD", Text(cats, R.id.TextViewTotal));
        cats.findViewById(R.id.toggleButtonChart).performClick();
        ViewGroup host = cats.findViewById(R.id.relativeLayout1);
        // The pie chart is found as the last child of relativeLayout1. Switching to the chart
        // hides the list, and switching to the table brings it back.
        assertEquals(View.VISIBLE, host.getChildAt(host.getChildCount() - 1).getVisibility()); // the pie
        assertEquals(View.GONE, List(cats).getVisibility());
        cats.findViewById(R.id.toggleButtonTable).performClick();
        assertEquals(View.VISIBLE, List(cats).getVisibility());

        // Position 1 is Car. Its only subcategory row is Fuel, and tapping that row opens the
        // matching transaction list.
        Activity subs = Open(cats, List(cats), 1);
        assertEquals(Arrays.asList("Fuel | -10 USD | 100%"), Rows(subs));
        Activity trans = Open(subs, List(subs), 0);
        assertTrue(Rows(trans).get(0).endsWith("Fuel | Credit card | -10 USD"));

        // Tapping the total row opens the money flow over all accounts. Income 1000 against
        // expense -60 gives 1000/1060 = 94.3% and 60/1060 = 5.7%.
        main.findViewById(R.id.RelativeLayoutTotal).performClick(); // the total row: all accounts
        Activity all = Open(main);
        assertEquals(Arrays.asList("Income | 1,000 USD | 94.3%", "Expense | -60 USD | 5.7%", "Transfer | 0 USD | 0%"), Rows(all));
        // All accounts' expenses by category: Food -30 and -20 make -50 (83.3%), and Car makes -10
        // (16.7%).
        assertEquals(Arrays.asList("Food | -50 USD | 83.3%", "Car | -10 USD | 16.7%"), Rows(Open(all, List(all), 1)));

        // Last month's budget: Car has subcategories, so its row opens the subcategory report.
        BudgeDetails details = Robolectric.buildActivity(BudgeDetails.class,
                new Intent().putExtra("BudgetID", 2)).setup().get();
        // The budget screen's list needs an idle to fill before its rows are built.
        Idle(500);
        ListView budget = details.findViewById(R.id.budgetDetailsListView1);
        // The Car row is found by its text, because its position in the budget list is not fixed.
        int car = 0;
        while (!Texts(budget.getAdapter().getView(car, null, budget)).startsWith("Car")) car++;
        assertEquals(Arrays.asList("Fuel | -10 USD | 100%"), Rows(Open(details, budget, car)));
    }

    @Test
    public void TransactionListForEachTypeWithItsFilters() {
        MainActivity main = StartApp();
        Seed(main);
        // Twenty-five more cash expenses of 1 this month bring Cash to 27 transactions: these 25,
        // the salary and last month's food.
        for (int i = 0; i < 25; i++)
            Add(main, CASH, MEDICINE, -1, 1, Month(0), null);
        ReportListActivity list = ReportList(main);
        Activity byLocation = Open(list, list.findViewById(R.id.ReportsListView), 5);
        // Market is row 1 in the location report, after the row for no place. Its two food
        // transactions are listed newest first, so this month's card -20 comes before last month's
        // cash -30.
        List<String> market = Rows(Open(byLocation, List(byLocation), 1)); // Market
        assertEquals(2, market.size());
        assertTrue(market.get(0).endsWith("Food | Credit card | -20 USD") && market.get(1).endsWith("Food | Cash | -30 USD"));
        Activity byAccount = Open(list, list.findViewById(R.id.ReportsListView), 6);
        Activity r = Open(byAccount, List(byAccount), 0); // Cash
        ListView rows = r.findViewById(R.id.transactionsReportingListView);
        // The first filter position shows 20 of the 27 cash transactions.
        assertEquals(20, rows.getCount());
        // Each pair is a spinner position and the row count it must give. Positions 1 to 3 show
        // all 27, and returning to 0 gives 20 again.
        int[][] counts = {{1, 27}, {2, 27}, {3, 27}, {0, 20}};
        for (int[] c : counts) {
            Select(r, c[0]);
            assertEquals(c[1], rows.getCount());
        }
        // In this transaction list the date range is position 4, not the 6 used by the monthly
        // reports.
        Select(r, 4); // date range: last month
        PickLastMonth();
        assertEquals(1, rows.getCount());
        // Days 1 to 28 of last month hold only the cash food -30, since the 25 new entries and the
        // salary are dated this month.
        assertTrue(Rows(rows).get(0).endsWith("Food | Cash | -30 USD"));
        // Tapping a transaction starts TransactionManagementActivity for that row's TransactionID,
        // with widgetCall set to false.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(r).getNextStartedActivity();
        assertEquals(TransactionManagementActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((TransactionModel) rows.getItemAtPosition(0)).TransactionID, open.getLongExtra("TransactionID", -1));
        assertEquals(false, open.getBooleanExtra("widgetCall", true));

        DebtDAL debts = new DebtDAL(main);
        DebtModel debt = debts.NewItem(DebtModel.DebtType.MeToOthers);
        debt.Whom = "Bob";
        debt.InitialAmount = 100;
        // Saving a debt with an initial amount creates a first transaction on Cash. Its comment is
        // the localized prefix followed by the debtor's name, with the full 100 as the amount.
        debts.UpdateItem(debt, true);
        EditDebt editDebt = Robolectric.buildActivity(EditDebt.class, new Intent().putExtra("DebtId", debt._id)).setup().get();
        editDebt.ViewAllTransaction(null);
        assertTrue(Rows(Open(editDebt)).get(0).endsWith("Debt | Cash | " + main.getString(R.string.InitTransactionCommentsMeToOther) + " Bob | 100 USD"));

        SavingGoalDAL goals = new SavingGoalDAL(main);
        SavingGoalModel goal = goals.NewItem();
        goal.GoalName = "Bike";
        goals.UpdateItem(goal);
        // This is a 50 transfer from Cash into the account that the saved goal owns, which is read
        // back by GetItem because UpdateItem sets it. Add copies the amount into
        // TransferToAmmount, so the row shows both -50 and 50.
        TransactionModel payIn = Add(main, CASH, SAVE, -1, 50, Month(0), null, goals.GetItem(goal._GuidId).account.Id, goal._GuidId);
        EditGoal editGoal = Robolectric.buildActivity(EditGoal.class, new Intent().putExtra("GoalId", goal._GuidId)).setup().get();
        editGoal.ViewAllTransaction(null);
        assertTrue(Rows(Open(editGoal)).get(0).endsWith("Cash -> Bike | -50 USD | 50 USD"));

        ProjectsDAL projects = new ProjectsDAL(main);
        ProjectModel project = projects.NewItem();
        project.ProjectName = "House";
        projects.UpdateItem(project);
        // Nothing in the program writes Transactions.ProjectGUIDId; the report reads it.
        DbHelper.getInstance(main).getWritableDatabase().execSQL("update Transactions set ProjectGUIDId=? where _id=?",
                new Object[]{project._GuidId, payIn.TransactionID});
        EditProject editProject = Robolectric.buildActivity(EditProject.class, new Intent().putExtra("ProjectId", project._GuidId)).setup().get();
        editProject.ViewAllTransaction(null);
        // The project report names the project in the action bar subtitle and lists the goal
        // pay-in tied to the project by the update above.
        Activity byProject = Open(editProject);
        assertEquals("House", byProject.getActionBar().getSubtitle());
        assertTrue(Rows(byProject).get(0).endsWith("Cash -> Bike | -50 USD | 50 USD"));

        // Budget 1 is this month's. Its Food row lists only this month's card -20, not last
        // month's cash -30.
        BudgeDetails details = Robolectric.buildActivity(BudgeDetails.class, new Intent().putExtra("BudgetID", 1)).setup().get();
        Idle(500);
        ListView budget = details.findViewById(R.id.budgetDetailsListView1);
        int food = 0;
        while (!Texts(budget.getAdapter().getView(food, null, budget)).startsWith("Food")) food++;
        List<String> byBudget = Rows(Open(details, budget, food));
        assertEquals(1, byBudget.size());
        assertTrue(byBudget.get(0).endsWith("Food | Credit card | -20 USD"));
    }

    @Test
    public void PredictedBalancePerOpenBudgetWithItsChange() throws InterruptedException {
        MainActivity main = StartApp();
        Seed(main);
        ReportListActivity list = ReportList(main);
        ListView reports = list.findViewById(R.id.ReportsListView);
        // Row names use the year, the month number and the standalone month name. The trailing
        // space in the pattern is removed by trim before comparing.
        String name = new SimpleDateFormat("yyyy/MM LLLL ").format(Month(0));
        // 940 on the accounts less 400 left in this month's budget; last month's budget is closed.
        assertEquals(Arrays.asList(name.trim() + " | " + Dates(1) + " | 540 USD"), Rows(Predicted(list, reports)));
        // Opening the report also stores the prediction on the open budget as
        // LastPredictedBallance, and the next run compares against it.
        assertEquals(540f, new BudgetDAL(main).GetAllBudgetsList(-1).get(0).LastPredictedBallance, 0);

        Add(main, CASH, MEDICINE, -1, 5, Month(0), null); // outside the budget
        Activity again = Predicted(list, reports);
        // The extra -5 drops the accounts to 935. 935 - 400 = 535, and the -5 after the amount is
        // the change from the stored 540.
        assertEquals(Arrays.asList(name.trim() + " | " + Dates(1) + " | 535 USD | -5"), Rows(again));
        Activity categories = Open(again, List(again), 0);
        assertEquals(EditBudgetCategories.class, categories.getClass());
        // Tapping the prediction row opens the category editor of budget 1, the open one.
        assertEquals(1, categories.getIntent().getIntExtra("BudgetID", -1));
    }

    /** Opens the report and waits for its worker thread to post the result. */
    static Activity Predicted(Activity list, ListView reports) throws InterruptedException {
        // The prediction is computed off the main thread, so its list adapter appears only after
        // the result is posted.
        Activity p = Open(list, reports, 8);
        // It polls up to 200 times, sleeping 50 ms and then idling the looper so that the posted
        // result can run, which makes about 10 seconds of sleep in all. After the last try it
        // returns even if there is still no adapter.
        for (int i = 0; i < 200 && List(p).getAdapter() == null; i++) {
            Thread.sleep(50);
            Idle(50);
        }
        return p;
    }

    static String Dates(int budgetId) {
        // This uses the app's short date format, the same one the prediction row uses to show the
        // budget's open and close dates.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(org.robolectric.RuntimeEnvironment.getApplication());
        com.ic.myMoneyTracker.Models.BudgetModel b = new BudgetDAL(org.robolectric.RuntimeEnvironment.getApplication()).GetBudget(budgetId);
        return df.format(b.OpendDate) + " - " + df.format(b.CloseDate);
    }

    /**
     * A fresh set of transactions in two accounts and two months (this one and the one before),
     * in place of the sample ones.
     */
    static void Seed(Activity ctx) {
        // All transactions are deleted first, so the reports see only the four below and no sample
        // data.
        DbHelper.getInstance(ctx).getWritableDatabase().delete("Transactions", null, null);
        Add(ctx, CASH, FOOD, -1, 30, Month(-1), "Market");
        Add(ctx, CARD, CAR, FUEL, 10, Month(-1), null);
        Add(ctx, CARD, FOOD, -1, 20, Month(0), "Market");
        Add(ctx, CASH, SALARY, -1, 1000, Month(0), null);
    }

    /**
     * The 1st of this month plus add months, at the time of day of now: the sample budgets open on
     * the 1st at the time of day the database was made.
     */
    static Date Month(int add) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before months are added, so no month-end clamping can occur. Without
        // it, March 31 minus one month would fall on February 28 or 29 instead of the 1st.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        return c.getTime();
    }

    /** A month row's name as the monthly reports show it. */
    static String MonthName(int add) {
        // The pattern uses LLLL, the standalone month name, to match the month row labels.
        return new SimpleDateFormat("yyyy/MM LLLL").format(Month(add));
    }

    static TransactionModel Add(Activity ctx, int account, int category, int sub, float amount, Date date, String place) {
        // An account of -1 and a null goal make a plain income or expense with no transfer.
        return Add(ctx, account, category, sub, amount, date, place, -1, null);
    }

    /** Saves a transaction the way the transaction screen does (positive amount, signed on save). */
    static TransactionModel Add(Activity ctx, int account, int category, int sub, float amount, Date date, String place,
                                int toAccount, String goal) {
        TransactionDAL dal = new TransactionDAL(ctx);
        TransactionModel t = dal.GetNewTransaction();
        // A sub of -1 takes the top-level category id. Any other value is looked up as a
        // subcategory id, as with FUEL under Car.
        t.Category = sub == -1 ? new CategoryDAL(ctx).GetCategory(category) : new CategoryDAL(ctx).GetSubCategory(sub);
        t.AccountID = account;
        t.TransactionAmmount = amount;
        t.TransactionDate = date;
        t.LocationShortDescription = place;
        t.TransferToAccountID = toAccount;
        // Transfers move the same amount that leaves the source account. A non-transfer keeps 0
        // here.
        t.TransferToAmmount = toAccount == -1 ? 0 : amount;
        t.SavingGUIDID = goal;
        dal.SaveTransaction(t);
        return t;
    }

    /** The drawer's Reports entry. */
    static ReportListActivity ReportList(MainActivity main) {
        main.Reports_Click(null);
        return (ReportListActivity) Open(main);
    }

    /** Taps a row and starts the screen it opens. */
    static Activity Open(Activity from, ListView list, int position) {
        // The real row view is built and passed to the click, so a handler that reads the clicked
        // view finds its data.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Open(from);
    }

    /** Answers the start and end date pickers with the 1st and the 28th of last month. */
    static void PickLastMonth() {
        Calendar c = Calendar.getInstance();
        // Month(-1) is only the source of the year and month. Day 28 is used for the end because
        // every month has it.
        c.setTime(Month(-1));
        for (int day : new int[]{1, 28}) {
            // Each loop turn takes the newest dialog. Confirming the start picker opens the end
            // picker, and the idle lets it appear before the second turn.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Idle(100);
        }
    }

    /** Picks a date filter in the report's spinner. */
    static void Select(Activity report, int position) {
        ((Spinner) report.findViewById(R.id.transactionReportingFilterSpinner)).setSelection(position);
        // The idle lets the spinner listener run and the report reload before rows are read.
        Idle(300);
    }

    static ListView List(Activity report) {
        ListView l = report.findViewById(R.id.groupsReportListView);
        // Grouped reports use groupsReportListView and transaction lists use
        // transactionsReportingListView. Whichever the screen has is returned.
        return l != null ? l : report.findViewById(R.id.transactionsReportingListView);
    }

    static List<String> Rows(Activity report) {
        return Rows(List(report));
    }

    static List<String> Rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row view is built from the adapter, not read from the visible children, so rows
        // below the screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(Texts(list.getAdapter().getView(i, null, list)));
        return out;
    }
}
