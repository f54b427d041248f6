/*
 * Creates, edits, pays, skips and deletes planned transactions by driving MainActivity's planned
 * view and the EditPlannedTranaction screen, then checks the stored records. NewPlan opens a new
 * plan from the menu and fills its category, amount and comments rows, leaving the save to the
 * caller. OpenPlan finds an existing plan in the list by its comments and opens it. Plan reads the
 * stored plan from PlannedTransactionsDAL and Paid reads the recorded payments from
 * TransactionDAL, both matched by comments, so each plan in a test needs unique comments. Dates
 * are compared through Seconds, which drops milliseconds.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ic.myMoneyTracker.Activities.EditPlannedTranaction;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Adapters.SelectCategoryAdapter;
import com.ic.myMoneyTracker.Dal.PlannedTransactionsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Planned transactions from the transactions tab's planned view. */
public class PlannedTest extends AppTest {

    /** Taps, in the open category dialog, the rows with these names (a group, then its subgroup). */
    static void PickCategory(String... names) {
        // Each name is searched in a dialog fetched again for that name; a name with no matching
        // row taps nothing and raises no error.
        for (String name : names) {
            ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.GroupsListView);
            SelectCategoryAdapter a = (SelectCategoryAdapter) lv.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                GeneralisedCategoryModel m = a.GetDisplayedValue(i);
                // A SubCategoryID of -1 marks a group row, matched by CategoryName, while other
                // rows match by SubCategoryName; e.g. "Bills/Water bill" taps the Bills group,
                // then its Water bill row.
                if (name.equals(m.SubCategoryID == -1 ? m.CategoryName : m.SubCategoryName)) {
                    lv.performItemClick(null, i, 0);
                    break;
                }
            }
        }
    }

    static EditPlannedTranaction NewPlan(MainActivity main, String category, String amount, String comments) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_Transaction_Add);
        EditPlannedTranaction plan = Open(main);
        // Row 2 opens the category dialog, row 4 the amount entry and row 5 the comments text; the
        // plan is left unsaved here.
        TapItem(plan, R.id.ManageTransactionListView, 2);
        PickCategory(category.split("/"));
        TapItem(plan, R.id.ManageTransactionListView, 4);
        EnterAmount(amount);
        TapItem(plan, R.id.ManageTransactionListView, 5);
        EnterText(comments);
        return plan;
    }

    /** Shows the planned view again and taps the plan with these comments. */
    static EditPlannedTranaction OpenPlan(MainActivity main, String comments) throws Exception {
        main.findViewById(R.id.toggleButtonPlanned).performClick();
        ListView lv = main.findViewById(R.id.transactionsListView);
        // Every row with matching comments is clicked, with no break, so comments must be unique
        // among the listed plans.
        for (int i = 0; i < lv.getCount(); i++)
            if (comments.equals(((TransactionModel) lv.getItemAtPosition(i)).TransactionComments))
                lv.performItemClick(null, i, 0);
        return Open(main);
    }

    /** The time to the second (plans keep the milliseconds of the moment they were computed). */
    static long Seconds(java.util.Date d) {
        // Integer division truncates, e.g. 12001 ms and 12999 ms both give 12.
        return d.getTime() / 1000;
    }

    static TransactionModel Plan(Context c, String comments) {
        // The first match wins; null when no stored plan has these comments, which the test uses
        // to see a plan removed.
        for (TransactionModel t : new PlannedTransactionsDAL(c).GetAllPlannedTransactions())
            if (comments.equals(t.TransactionComments)) return t;
        return null;
    }

    static List<TransactionModel> Paid(Context c, String comments) {
        List<TransactionModel> out = new ArrayList<>();
        for (TransactionModel t : new TransactionDAL(c).GetAllTransactions(100))
            if (comments.equals(t.TransactionComments)) out.add(0, t);
        return out;
    }

    @Test
    public void OneOffAndMonthlyEditPaySkipDelete() throws Exception {
        MainActivity main = StartApp();
        main.findViewById(R.id.toggleButtonPlanned).performClick();
        EditPlannedTranaction plan = NewPlan(main, "Medicine", "50", "Dentist");   // once, tomorrow
        shadowOf(plan).clickMenuItem(R.id.menu_transactions_save);
        plan = NewPlan(main, "Bills/Water bill", "700", "Rent");
        // Row 8 opens the recurrence list; item 3 then opens a day picker, set to 5, making Rent
        // monthly on the 5th as the assertions below expect.
        TapItem(plan, R.id.ManageTransactionListView, 8);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 3, 0);
        Dialog day = ShadowDialog.getLatestDialog();
        ((NumberPicker) day.findViewById(R.id.numberPicker1)).setValue(5);
        day.findViewById(R.id.buttonOk).performClick();
        shadowOf(plan).clickMenuItem(R.id.menu_transactions_save);

        Calendar fifth = Calendar.getInstance();
        fifth.set(Calendar.HOUR_OF_DAY, 0); fifth.set(Calendar.MINUTE, 0); fifth.set(Calendar.SECOND, 0);
        // Starts at midnight today and moves at least one day forward until the 5th: on 20 March
        // this gives 5 April, on 1 March it gives 5 March, and on 5 March itself it gives 5 April.
        // Milliseconds are left as they are, hence Seconds.
        do fifth.add(Calendar.DATE, 1); while (fifth.get(Calendar.DAY_OF_MONTH) != 5);
        TransactionModel rent = Plan(main, "Rent");
        assertEquals(TransactionModel.eRecurencyType.Monthly, rent.RecurencyType);
        // The 700 typed is stored with a negative sign.
        assertEquals(-700f, rent.TransactionAmmount, 0);
        assertEquals(Seconds(fifth.getTime()), Seconds(rent.TransactionDate));
        assertEquals("Water bill", rent.Category.SubCategoryName);

        plan = OpenPlan(main, "Dentist");
        TapItem(plan, R.id.ManageTransactionListView, 4);
        EnterAmount("60");
        shadowOf(plan).clickMenuItem(R.id.menu_transactions_save);
        // Editing the amount keeps the one-off recurrence, and the new amount is stored negative
        // too.
        assertEquals(TransactionModel.eRecurencyType.Ones, Plan(main, "Dentist").RecurencyType);
        assertEquals(-60f, Plan(main, "Dentist").TransactionAmmount, 0);

        // Paying a one-off plan removes it and records a payment of its amount.
        OpenPlan(main, "Dentist").findViewById(R.id.buttonMakePayment).performClick();
        assertNull(Plan(main, "Dentist"));
        assertEquals(-60f, Paid(main, "Dentist").get(0).TransactionAmmount, 0);

        // Paying Rent records it at the plan's due date and moves the plan one month on.
        OpenPlan(main, "Rent").findViewById(R.id.buttonMakePayment).performClick();
        assertEquals(Seconds(fifth.getTime()), Seconds(Paid(main, "Rent").get(0).TransactionDate));
        fifth.add(Calendar.MONTH, 1);
        assertEquals(Seconds(fifth.getTime()), Seconds(Plan(main, "Rent").TransactionDate));
        // Skipping moves the date another month and records no payment.
        OpenPlan(main, "Rent").findViewById(R.id.buttonSkipPayment).performClick();
        fifth.add(Calendar.MONTH, 1);
        assertEquals(Seconds(fifth.getTime()), Seconds(Plan(main, "Rent").TransactionDate));
        assertEquals(1, Paid(main, "Rent").size());
        // The second payment is dated at the skipped-to date, not at the first payment's date.
        OpenPlan(main, "Rent").findViewById(R.id.buttonMakePayment).performClick();
        List<TransactionModel> paid = Paid(main, "Rent");
        assertEquals(2, paid.size());
        assertEquals(Seconds(fifth.getTime()), Seconds(paid.get(1).TransactionDate));
        assertNotEquals(paid.get(0).GuidID, paid.get(1).GuidID);            // each payment its own record

        shadowOf(OpenPlan(main, "Rent")).clickMenuItem(R.id.menu_transactions_delete);
        assertNull(Plan(main, "Rent"));
    }
}
