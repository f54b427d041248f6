/*
 * Tests saving goals through their screens. One flow creates a goal in EditGoal and pays in and
 * withdraws through the deposit and withdraw screens. It then checks remaining amount, monthly
 * amount, total savings and progress text, and completes the goal. After that it filters completed
 * goals, lists the goal's transactions and deletes it after confirmation. A second test stores a
 * goal directly and reuses DepositsTest's check for paying in from an account in another currency.
 * PayIn is shared by both flows and needs an EditGoal that is showing a goal.
 */
package com.ic.myMoneyTracker;

import static com.ic.myMoneyTracker.DepositsTest.TapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.EditGoal;
import com.ic.myMoneyTracker.Activities.EnterDepositActivity;
import com.ic.myMoneyTracker.Activities.GoalListActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.ReportingTransactions;
import com.ic.myMoneyTracker.Activities.WidthdrawActivity;
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.SavingGoalModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Saving goals from the drawer. */
public class GoalsTest extends AppTest {

    /**
     * Opens the pay-in screen through the first child of PaymentLayout, taps row 2 and enters the
     * amount in what that opens, then saves with the update menu item.
     */
    static void PayIn(EditGoal edit, String amount) throws Exception {
        ((LinearLayout) edit.findViewById(R.id.PaymentLayout)).getChildAt(0).performClick();
        EnterDepositActivity pay = Open(edit);
        TapRow(pay, R.id.EnterDepositListView, 2);
        EnterAmount(amount);
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
    }

    @Test
    public void GoalPayInWithdrawCompleteTransactionsDelete() throws Exception {
        MainActivity main = StartApp();
        main.Goal_Click(null);
        GoalListActivity list = Open(main);
        shadowOf(list).clickMenuItem(R.id.menu_Goal_Add);
        EditGoal edit = Open(list);
        TapRow(edit, R.id.EditGoalListView, 0);
        EnterText("Car");
        TapRow(edit, R.id.EditGoalListView, 2);                 // end month: five months from this one
        Dialog months = ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        // Adding 4 months makes the current month the first of five. The picker takes Calendar's
        // zero-based month value as is.
        end.add(Calendar.MONTH, 4);
        ((NumberPicker) months.findViewById(R.id.numberPickerMonth)).setValue(end.get(Calendar.MONTH));
        ((NumberPicker) months.findViewById(R.id.numberPickerYear)).setValue(end.get(Calendar.YEAR));
        months.findViewById(R.id.buttonOk).performClick();
        TapRow(edit, R.id.EditGoalListView, 4);
        EnterAmount("1000");
        shadowOf(edit).clickMenuItem(R.id.menu_goal_Update);
        SavingGoalDAL dal = new SavingGoalDAL(edit);
        // Only this one goal exists at this point, so index 0 is the goal just saved.
        SavingGoalModel goal = dal.GetItems(SavingGoalDAL.eGoalType.All).get(0);
        // Saving a goal stores a hidden account named after it.
        assertEquals("Car", goal.account.AccountName);
        assertTrue(goal.account.IsHidden);

        // A freshly built list reloads goals from the database, so the new goal is at row 0.
        list = Robolectric.buildActivity(GoalListActivity.class).setup().get();
        TapRow(list, R.id.GoalsListView, 0);
        edit = Open(list);
        PayIn(edit, "600");
        ((LinearLayout) edit.findViewById(R.id.PaymentLayout)).getChildAt(1).performClick();
        WidthdrawActivity out = Open(edit);
        TapRow(out, R.id.WidhtdrawListView, 2);
        EnterAmount("100");
        shadowOf(out).clickMenuItem(R.id.menu_deposit_Update);
        // Rebuilding EditGoal with the same intent makes it read the updated balances.
        edit = Robolectric.buildActivity(EditGoal.class, edit.getIntent()).setup().get();
        // 600 paid in minus 100 withdrawn leaves 500 saved, and 1000 - 500 gives 500 remaining.
        assertEquals("500USD", RowValue(edit, R.id.EditGoalListView, 5));      // remaining
        assertEquals("220USD", RowValue(edit, R.id.EditGoalListView, 7));      // (1000 - 500 + 600 paid this month) / 5
        list = Robolectric.buildActivity(GoalListActivity.class).setup().get();
        // The list header totals the balances of all goals, here the single goal's 500.
        assertEquals(list.getString(R.string.total_savings) + "500 USD",
                ((TextView) list.findViewById(R.id.textViewTotalSavingsBalance)).getText().toString());
        ListView rows = list.findViewById(R.id.GoalsListView);
        View row = rows.getAdapter().getView(0, null, rows);
        // The progress text shows saved over target, with a grouping separator in the target.
        assertEquals("500/1,000 USD", ((TextView) row.findViewById(R.id.goalProgressBarOverview)).getText().toString());

        // 500 more brings the saved amount to 1000, equal to the target, which marks the goal
        // complete.
        PayIn(edit, "500");
        assertTrue(dal.GetItem(goal._GuidId).IsComplete);
        edit = Robolectric.buildActivity(EditGoal.class, edit.getIntent()).setup().get();
        assertEquals("0USD", RowValue(edit, R.id.EditGoalListView, 5));
        list = Robolectric.buildActivity(GoalListActivity.class).setup().get();
        ((Spinner) list.findViewById(R.id.GoalsFilterSpinner)).setSelection(SavingGoalDAL.eGoalType.OnlyComplete.ordinal());
        Idle(10);
        assertEquals(1, ((ListView) list.findViewById(R.id.GoalsListView)).getCount());

        edit.findViewById(R.id.buttonViewTransactions).performClick();
        ReportingTransactions report = Open(edit);
        // Two pay-ins and one withdrawal give three transactions linked to the goal.
        assertEquals(3, ((ListView) report.findViewById(R.id.transactionsReportingListView)).getCount());

        shadowOf(edit).clickMenuItem(R.id.menu_goal_Delete);
        assertFalse(edit.isFinishing());                         // the goal holds money: asked first
        // Confirming the dialog performs the delete and finishes the screen.
        Yes();
        assertTrue(edit.isFinishing());
        assertTrue(dal.GetItems(SavingGoalDAL.eGoalType.All).isEmpty());
    }

    @Test
    public void PayInFromAccountInOtherCurrencyStoresItsAlternativeAmount() throws Exception {
        MainActivity main = StartApp();
        SavingGoalDAL goals = new SavingGoalDAL(main);
        SavingGoalModel goal = goals.NewItem();
        goal.GoalName = "Bike";
        goals.UpdateItem(goal);
        // Setting the alternative currency before paying in is what makes the pay-in store an
        // alternative amount.
        new SettingsDAL(main).UpdateSetting(SettingsDAL.ALTERNATIVE_CURRENCY_ID, "1");   // USD
        // The pay-in screen is opened directly with the goal's ID in the GoalId extra, without
        // going through EditGoal.
        DepositsTest.PayFromCashThenSavings(Robolectric.buildActivity(EnterDepositActivity.class,
                new Intent().putExtra("GoalId", goal._GuidId)).setup().get());
    }
}
