/*
 * Drives the transactions tab of MainActivity under Robolectric, starting from the data
 * StartLoginAndBalanceTest.StartMain sets up, and checks rows, day headers and the total line
 * after each action. List finds the list view, Text builds one row's view and reads a single
 * TextView from it, and RowWithAmount finds a row by its amount. After each action a test waits
 * with Idle before it reads the list again.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Transactions tab: list by day, filters, planned view, long-press menu, quick add. */
public class TransactionsTabTest extends AppTest {

    private static ListView List(MainActivity main) {
        return main.findViewById(R.id.transactionsListView);
    }

    /** Text of one view of a list row, null when the row has no such view (no day header). */
    private static String Text(ListView list, int row, int id) {
        // Passing null as convertView makes the adapter build a new row view, so no recycled view
        // carries text from another row. A row without that id gives null instead of throwing.
        TextView t = list.getAdapter().getView(row, null, list).findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    private static String Total(MainActivity main) {
        return Text(main, R.id.TextViewTotal);
    }

    private static int RowWithAmount(ListView list, float amount) {
        for (int i = 0; i < list.getCount(); i++)
            if (((TransactionModel) list.getItemAtPosition(i)).TransactionAmmount == amount) return i;
        return -1;
    }

    @Test
    public void ListByDayAndFilters() {
        MainActivity main = StartLoginAndBalanceTest.StartMain();
        ListView list = List(main);
        assertEquals(7, list.getCount());
        assertEquals("Total: 859.5 USD", Total(main));
        int food = RowWithAmount(list, -50); // the food day: food -50 and fuel -20
        // The header sits on the first row of a day and sums that day's expenses: food -50 plus
        // fuel -20 gives -70USD. The next row, fuel on the same day, has no header.
        assertEquals("-70USD", Text(list, food, R.id.expense_header));
        assertNull(Text(list, food + 1, R.id.expense_header));
        assertEquals("Cash -> Credit card", Text(list, RowWithAmount(list, -500), R.id.transactionTextView3));

        Spinner filter = main.findViewById(R.id.transactionFilterSpinner);
        filter.setSelection(5);
        Idle(200);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.EnterText)).setText("Car"); // car repair, then fuel two days before
        search.findViewById(R.id.buttonOk).performClick();
        Idle(200);
        assertEquals(2, list.getCount());
        assertEquals("-70USD", Text(list, 1, R.id.expense_header)); // the fuel day's own totals
        assertEquals(View.VISIBLE, main.findViewById(R.id.FilterLayout).getVisibility());

        // A Spinner does not report a selection of the position it already holds. Moving to 0
        // first makes choosing 5 again a real change, so the search dialog opens anew.
        filter.setSelection(0);
        Idle(200);
        filter.setSelection(5);
        Idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        Idle(200);
        assertEquals(main.getString(R.string.ResetbackToDefault), ShadowToast.getTextOfLatestToast());
        assertEquals(0, filter.getSelectedItemPosition());
        assertEquals(7, list.getCount());

        // Position 4 asks for a start date and then an end date in two dialogs. Picking the food
        // day for both keeps its 2 rows, and -50 plus -20 gives the total of -70.
        filter.setSelection(4);
        Idle(200);
        Calendar day = Calendar.getInstance();
        day.setTime(((TransactionModel) list.getItemAtPosition(food)).TransactionDate);
        for (int i = 0; i < 2; i++) { // start day, then end day: the same day
            DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
            pick.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            Idle(200);
        }
        assertEquals(2, List(main).getCount());
        assertEquals("Total: -70 USD", Total(main));

        main.findViewById(R.id.toggleButtonPlanned).performClick();
        Idle(200);
        assertEquals(1, List(main).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.floatingImageAction).getVisibility());
    }

    @Test
    public void LongPressCopyKeepsSignAndDeleteRemoves() {
        MainActivity main = StartLoginAndBalanceTest.StartMain();
        ListView list = List(main);
        // Item 3 copies the row and opens TransactionManagementActivity with the copy's id as
        // TransactionID. The copy must keep the expense sign (-50, not 50) and the comment.
        LongPress(list, RowWithAmount(list, -50), 3);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionManagementActivity.class.getName(), edit.getComponent().getClassName());
        TransactionModel copy = new TransactionDAL(main).GetTransaction(edit.getLongExtra("TransactionID", -1));
        assertEquals(-50f, copy.TransactionAmmount, 0.001);
        assertEquals(main.getString(R.string.dbDefaultboughtsomefood), copy.TransactionComments);

        LongPress(list, RowWithAmount(list, -500), 2);
        // Still 7 rows, because the copy added one and item 2 removed the -500 Cash -> Credit card
        // row. The total falls only by the copy (859.5 - 50 = 809.5), so removing that row leaves
        // the total as it was.
        assertEquals(7, List(main).getCount());
        assertEquals(-1, RowWithAmount(List(main), -500));
        assertEquals("Total: 809.5 USD", Total(main));
    }

    @Test
    public void QuickAddSavesChosenCategory() {
        MainActivity main = StartLoginAndBalanceTest.StartMain();
        Spinner quick = main.findViewById(R.id.floatingSpinnerAction);
        int food = -1;
        // The search starts at position 2, so the first two entries are never matched. If no entry
        // is the food category, food stays -1.
        for (int i = 2; i < quick.getCount(); i++)
            if (((GeneralisedCategoryModel) quick.getItemAtPosition(i)).CategoryName.equals(main.getString(R.string.dbDefaultFood))) food = i;
        quick.setSelection(food);
        Idle(200);
        // The expense is stored as -42 on the cash account, and the spinner goes back to position
        // 0. Rows grow from 7 to 8, and the total becomes 859.5 - 42 = 817.5.
        EnterAmount("42");
        assertEquals(0, quick.getSelectedItemPosition());
        ListView list = List(main);
        assertEquals(8, list.getCount());
        TransactionModel added = (TransactionModel) list.getItemAtPosition(RowWithAmount(list, -42));
        assertEquals(main.getString(R.string.dbDefaultFood), added.Category.CategoryName);
        assertEquals(main.getString(R.string.dbDefaultCash), added.AccountName);
        assertEquals("Total: 817.5 USD", Total(main));
    }
}
