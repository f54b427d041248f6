/*
 * Covers deposits from their own list screen, built directly with Robolectric rather than reached
 * from the main screen. The tests create a deposit, pay in, withdraw, check the interest and tax
 * shown and the list totals and filter, open the transactions report and delete. Two of them pay
 * in from a foreign currency. The expected amounts depend on the app's starting accounts as the
 * comments give them: Cash in USD, Savings in EUR, and 1.25 USD to the euro.
 * PayFromCashThenSavings works on any pay-in screen that uses the same row layout and the same
 * EnterDepositListView and menu ids.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Deposits, started by their intent as the host would. Helpers here serve the other tests too. */
public class DepositsTest extends AppTest {

    /**
     * Clicks a ListView row by adapter position with a null view and id 0, which fires the list's
     * item click listener as a tap would. It does not need the row to be laid out.
     */
    static void TapRow(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, 0);
    }

    /** Picks a date in the open date picker, daysFromToday days away. */
    static void PickDate(int daysFromToday) {
        // Counts from the day the test runs, so the picked date moves with the run date.
        // Calendar.add carries across month and year ends, and MONTH is passed on zero-based, as
        // Calendar gives it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        PickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void DepositPayInWithdrawDividendsTransactionsDelete() throws Exception {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        // Rows 0 to 5 take the name, start date, end date, currency (dialog item 0), and then two
        // amounts of 10. The asserts show that one of these is the tax percentage, and the
        // interest check later fits the other being a 10 % rate.
        TapRow(edit, R.id.EditDepositListView, 0);
        EnterText("Bank deposit");
        TapRow(edit, R.id.EditDepositListView, 1);
        PickDate(-200);
        TapRow(edit, R.id.EditDepositListView, 2);
        PickDate(-20);                                  // ended: 180 days of interest
        TapRow(edit, R.id.EditDepositListView, 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 0, 0);
        TapRow(edit, R.id.EditDepositListView, 4);
        EnterAmount("10");
        TapRow(edit, R.id.EditDepositListView, 5);
        EnterAmount("10");
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Update);
        // Saving also creates a hidden account that carries the deposit's name; get(0) is the only
        // deposit.
        DepositModel d = new DepositDAL(edit).GetItems(DepositDAL.eDepositType.All).get(0);
        assertEquals("Bank deposit", d.account.AccountName);
        assertTrue(d.account.IsHidden);
        assertEquals(10f, d.TaxPercentage, 0);

        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        TapRow(list, R.id.DepositsListView, 0);
        edit = Open(list);
        // This test uses PaymentLayout's children in this order: pay-in, withdraw, transactions.
        LinearLayout buttons = edit.findViewById(R.id.PaymentLayout);
        buttons.getChildAt(0).performClick();
        EnterRealDepositActivity pay = Open(edit);
        // The pay-in is dated 200 days back, the deposit's start, so interest counts over the
        // whole 180-day term.
        TapRow(pay, R.id.EnterDepositListView, 0);
        PickDate(-200);
        TapRow(pay, R.id.EnterDepositListView, 2);
        EnterAmount("1000");
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
        // buttons still belongs to the same edit screen. Taking 400 out of the 1000 paid in leaves
        // 600 on the deposit's account.
        buttons.getChildAt(1).performClick();
        WidthdrawDepositActivity out = Open(edit);
        TapRow(out, R.id.WidhtdrawListView, 2);
        EnterAmount("400");
        shadowOf(out).clickMenuItem(R.id.menu_deposit_Update);
        assertEquals(600f, new AccountsDAL(edit).GetAccountByGUID(d.account.GuidID).Balance, 0.001);

        // 1000 at 10 % for 180 days, less 10 % tax: 44.38
        edit = Robolectric.buildActivity(EditDeposit.class, edit.getIntent()).setup().get();
        // Row 7 shows the 1,000 paid in, with a grouping comma, not the 600 balance. The dividend
        // works out as 1000 × 0.10 × 180 / 365 = 49.32 before tax, and 90 % of that rounds to
        // 44.38.
        assertEquals("1,000USD", RowValue(edit, R.id.EditDepositListView, 7));
        assertEquals("44.38USD", RowValue(edit, R.id.EditDepositListView, 8));
        assertEquals("44.38USD", RowValue(edit, R.id.EditDepositListView, 9));
        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        // The total adds the 600 left on the account to the 44.38 of dividends, giving 644.38. It
        // follows the label text directly, with a space before the currency.
        assertEquals(list.getString(R.string.TotalAmount) + "644.38 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAmount)).getText().toString());
        assertEquals(list.getString(R.string.TotalAccruedDividends) + "44.38 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAccruedDividends)).getText().toString());
        ((Spinner) list.findViewById(R.id.DepositFilterSpinner)).setSelection(DepositDAL.eDepositType.OnlyActive.ordinal());
        // The filter is read only after Idle(10). OnlyActive then leaves no deposits, so the
        // empty-list text is visible.
        Idle(10);
        assertEquals(View.VISIBLE, list.findViewById(R.id.NoDepositsTextView).getVisibility());   // it has ended

        // edit was rebuilt above, so the buttons must be found again on the new screen; the old
        // references belong to the discarded one.
        buttons = edit.findViewById(R.id.PaymentLayout);
        buttons.getChildAt(2).performClick();
        ReportingTransactions report = Open(edit);
        // Two transactions were saved for this deposit, the pay-in and the withdrawal, and the
        // report counts two rows.
        assertEquals(2, ((ListView) report.findViewById(R.id.transactionsReportingListView)).getAdapter().getCount());

        // Delete asks first. After Yes the screen finishes, and the deposit, its account and its
        // income transactions are all gone.
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Delete);
        Yes();
        assertTrue(edit.isFinishing());
        assertTrue(new DepositDAL(edit).GetItems(DepositDAL.eDepositType.All).isEmpty());
        assertNull(new AccountsDAL(edit).GetAccountByGUID(d.account.GuidID));
        assertTrue(new TransactionDAL(edit).GetIncomeTransactionsForDeposit(-1, d.account.Id).isEmpty());
    }

    @Test
    public void DeletingUnsavedDepositCloses() {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Delete);
        assertTrue(edit.isFinishing());
        assertTrue(new DepositDAL(edit).GetItems(DepositDAL.eDepositType.All).isEmpty());
    }

    @Test
    public void ForeignDepositCountsInDefaultCurrencyTotal() throws Exception {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        // Currency dialog item 1 is EUR, as the next assert confirms. The deposit is saved with no
        // other field set.
        TapRow(edit, R.id.EditDepositListView, 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, 1, 0);
        assertEquals("EUR", RowValue(edit, R.id.EditDepositListView, 3));
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Update);
        EnterRealDepositActivity pay = OpenFirstPayIn();
        TapRow(pay, R.id.EnterDepositListView, 2);
        EnterAmount("100");                               // 100 USD from Cash arrive as 80 EUR
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
        list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        // The total is given in the default currency, so the 80 EUR held count as the 100 USD
        // paid.
        assertEquals(list.getString(R.string.TotalAmount) + "100 USD",
                ((TextView) list.findViewById(R.id.textViewTotalAmount)).getText().toString());
    }

    @Test
    public void PayInFromAccountInOtherCurrencyStoresItsAlternativeAmount() throws Exception {
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_Deposit_Add);
        EditDeposit edit = Open(list);
        // Saved with default fields only, the deposit is row 0 of the fresh list that
        // OpenFirstPayIn builds.
        shadowOf(edit).clickMenuItem(R.id.menu_deposit_Update);
        new SettingsDAL(edit).UpdateSetting(SettingsDAL.ALTERNATIVE_CURRENCY_ID, "1");   // USD
        PayFromCashThenSavings(OpenFirstPayIn());
    }

    /** Opens the pay-in screen of the first deposit in a fresh deposit list. */
    static EnterRealDepositActivity OpenFirstPayIn() {
        // A new list reflects the current database. The edit screen is kept only long enough to
        // open the pay-in screen, which is returned.
        DepositListActivity list = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        TapRow(list, R.id.DepositsListView, 0);
        EditDeposit edit = Open(list);
        ((LinearLayout) edit.findViewById(R.id.PaymentLayout)).getChildAt(0).performClick();
        return Open(edit);
    }

    /**
     * On a deposit or goal pay-in screen: 100 entered from Cash (USD), then the source switched to
     * Savings (EUR) and saved. The stored alternative amount (USD) is worked out from Savings.
     */
    static void PayFromCashThenSavings(Activity pay) {
        // Row 2 is the amount and row 1 the source account. The amount is typed before the source
        // changes, to show that the switch carries it over.
        TapRow(pay, R.id.EnterDepositListView, 2);
        EnterAmount("100");                               // from Cash, in USD
        TapRow(pay, R.id.EnterDepositListView, 1);
        Select(2);                                        // then from Savings, in EUR
        shadowOf(pay).clickMenuItem(R.id.menu_deposit_Update);
        // NewestId gives the transaction just saved, and AccountID 3 is Savings. The 100 now
        // counts as euros, so the stored USD amount is 125 rather than the 100 first typed.
        TransactionModel t = new TransactionDAL(pay).GetTransaction(TransactionEditorTest.NewestId(pay));
        assertEquals(3, t.AccountID);
        assertEquals("USD", t.AlternativeCurrencyName);
        assertEquals(125f, t.AlternativeCurrencyAmount, 0.001);   // 100 EUR at 1.25
    }
}
