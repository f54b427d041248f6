package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.DepositListActivity;
import com.ic.myMoneyTracker.Activities.EditDeposit;
import com.ic.myMoneyTracker.Activities.EnterRealDepositActivity;
import com.ic.myMoneyTracker.Activities.ReportingTransactions;
import com.ic.myMoneyTracker.Activities.WidthdrawDepositActivity;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.DepositDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 26: deposits, started by their intent as the host would. Helpers here serve the other job tests too. */
public class DepositsTest extends AppTest {

    static void TapRow(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, 0);
    }

    /** Taps the row of a GenericUIListModel list that carries the given ItemId. */
    static void TapItem(Activity a, int listId, int itemId) {
        ListView lv = a.findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++)
            if (((GenericUIListModel) lv.getItemAtPosition(i)).ItemId == itemId)
                lv.performItemClick(null, i, 0);
    }

    /** The value shown in a row of a GenericUIListModel list. */
    static String RowValue(Activity a, int listId, int position) {
        return ((GenericUIListModel) ((ListView) a.findViewById(listId)).getItemAtPosition(position)).ItemValue;
    }

    static void TypeText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EnterText)).setText(text);
        d.findViewById(R.id.buttonOk).performClick();
    }

    static void TypeAmount(String amount) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.ammountDialogTextView)).setText(amount);
        d.findViewById(R.id.ammountDialogButtonOK).performClick();
    }

    /** Picks a date in the open date picker, daysFromToday days away. */
    static void PickDate(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle(10);
    }

    static void Confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle(10);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T Open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    @Test
    public void DepositPayInWithdrawDividendsTransactionsDelete() throws Exception {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        TapRow(edit, R.id.EditDepositListView, 0);
        TypeText("Bank deposit");
        TapRow(edit, R.id.EditDepositListView, 1);
        PickDate(-200);
        TapRow(edit, R.id.EditDepositListView, 2);
        PickDate(-20);                                  // ended: 180 days of interest
        TapRow(edit, R.id.EditDepositListView, 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 0, 0);
        TapRow(edit, R.id.EditDepositListView, 4);
        TypeAmount("10");
        TapRow(edit, R.id.EditDepositListView, 5);
        TypeAmount("10");
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Update);
        DepositModel d = new DepositDAL(edit).GetItems(DepositDAL.eDepositType.All).get(0);
        assertEquals("Bank deposit", d.account.AccountName);
        assertTrue(d.account.IsHidden);
        assertEquals(10f, d.TaxPercentage, 0);

        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        TapRow(list, R.id.DepositsListView, 0);
        edit = Open(list);
        LinearLayout buttons = edit.findViewById(R.id.PaymentLayout);
        buttons.getChildAt(0).performClick();
        EnterRealDepositActivity pay = Open(edit);
        TapRow(pay, R.id.EnterDepositListView, 0);
        PickDate(-200);
        TapRow(pay, R.id.EnterDepositListView, 2);
        TypeAmount("1000");
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
        buttons.getChildAt(1).performClick();
        WidthdrawDepositActivity out = Open(edit);
        TapRow(out, R.id.WidhtdrawListView, 2);
        TypeAmount("400");
        shadowOf(out).clickMenuItem(R.id.menu_deposit_Update);
        assertEquals(600f, new AccountsDAL(edit).GetAccountByGUID(d.account.GuidID).Balance, 0.001);

        // 1000 at 10 % for 180 days, less 10 % tax: 44.38
        edit = Robolectric.buildActivity(EditDeposit.class, edit.getIntent()).setup().get();
        assertEquals("1,000USD", RowValue(edit, R.id.EditDepositListView, 7));
        assertEquals("44.38USD", RowValue(edit, R.id.EditDepositListView, 8));
        assertEquals("44.38USD", RowValue(edit, R.id.EditDepositListView, 9));
        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        assertEquals(list.getString(R.string.TotalAmount) + "644.38 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAmount)).getText().toString());
        assertEquals(list.getString(R.string.TotalAccruedDividends) + "44.38 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAccruedDividends)).getText().toString());
        ((Spinner) list.findViewById(R.id.DepositFilterSpinner)).setSelection(DepositDAL.eDepositType.OnlyActive.ordinal());
        Idle(10);
        assertEquals(View.VISIBLE, list.findViewById(R.id.NoDepositsTextView).getVisibility());   // it has ended

        buttons = edit.findViewById(R.id.PaymentLayout);
        buttons.getChildAt(2).performClick();
        ReportingTransactions report = Open(edit);
        assertEquals(2, ((ListView) report.findViewById(R.id.transactionsReportingListView)).getAdapter().getCount());

        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Delete);
        Confirm();
        assertTrue(edit.isFinishing());
        assertTrue(new DepositDAL(edit).GetItems(DepositDAL.eDepositType.All).isEmpty());
        assertNull(new AccountsDAL(edit).GetAccountByGUID(d.account.GuidID));
        assertTrue(new TransactionDAL(edit).GetIncomeTransactionsForDeposit(-1, d.account.Id).isEmpty());
    }

    @Test
    public void ForeignDepositCountsInDefaultCurrencyTotal() throws Exception {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        TapRow(edit, R.id.EditDepositListView, 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 1, 0);
        assertEquals("EUR", RowValue(edit, R.id.EditDepositListView, 3));
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Update);
        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        TapRow(list, R.id.DepositsListView, 0);
        edit = Open(list);
        ((LinearLayout) edit.findViewById(R.id.PaymentLayout)).getChildAt(0).performClick();
        EnterRealDepositActivity pay = Open(edit);
        TapRow(pay, R.id.EnterDepositListView, 2);
        TypeAmount("100");                               // 100 USD from Cash arrive as 80 EUR
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        assertEquals(list.getString(R.string.TotalAmount) + "100 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAmount)).getText().toString());
    }
}
