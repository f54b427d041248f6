/*
 * Runs the debt screens end to end under Robolectric, reached from the main screen's drawer
 * button. It adds a loan to Bob on account and a debt owed to Shop off account, then checks four
 * things: the stored rows and initial transactions through DebtDAL and TransactionDAL, the list's
 * filter counts and balance text, an edit of the amount, and a partial and a full payment. It then
 * checks that the closed debt leaves the active filter, reads the transactions report and deletes
 * the debt. NewDebt needs the debt list in front, because it opens the add screen from that list's
 * menu. After each save the test builds screens afresh with Robolectric.buildActivity, so its
 * assertions read newly created views.
 */
package com.ic.myMoneyTracker;

import static com.ic.myMoneyTracker.DepositsTest.TapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.DebtListActivity;
import com.ic.myMoneyTracker.Activities.EditDebt;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.NewDebtActivity;
import com.ic.myMoneyTracker.Activities.ReportingTransactions;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.DebtModel.DebtType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Debts from the drawer, with their payments through the transaction editor. */
public class DebtsTest extends AppTest {

    /**
     * Selects the filter whose spinner position equals the DebtType ordinal, so the spinner's
     * entries must stay in the enum's order. The row count is read only after Idle(10), once the
     * selection has taken effect.
     */
    static int Filter(DebtListActivity list, DebtType type) {
        ((Spinner) list.findViewById(R.id.DebtsFilterSpinner)).setSelection(type.ordinal());
        Idle(10);
        return ((ListView) list.findViewById(R.id.DebtsListView)).getCount();
    }

    /** The Payment / Full payment / Transactions buttons under the debt's rows. */
    static View Button(EditDebt edit, int index) {
        View rows = edit.findViewById(R.id.EditDebtListView);
        // The buttons are the children of the second child of the list's parent layout. This test
        // uses index 0 as Payment, 1 as Full payment and 2 as Transactions, so changing the
        // layout's child order moves these indices.
        return ((ViewGroup) ((ViewGroup) rows.getParent()).getChildAt(1)).getChildAt(index);
    }

    /**
     * Fills the new-debt form row by row. Row 0 opens a type dialog where item 1 means lent and
     * item 0 owed, row 1 takes the name and row 4 the amount. Rows 2 and 3 keep their defaults,
     * and the Update menu item saves.
     */
    static void NewDebt(DebtListActivity list, boolean lent, String whom, String amount, boolean onAccount) throws Exception {
        shadowOf(list).clickMenuItem(R.id.menu_Debt_Add);
        NewDebtActivity debt = Open(list);
        TapRow(debt, R.id.EditDebtListView, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(null, lent ? 1 : 0, 0);
        TapRow(debt, R.id.EditDebtListView, 1);
        EnterText(whom);
        TapRow(debt, R.id.EditDebtListView, 4);
        EnterAmount(amount);
        // Only an off-account debt touches row 5, switching it off through its radio dialog; the
        // test later expects no initial transaction for such a debt.
        if (!onAccount) {
            TapRow(debt, R.id.EditDebtListView, 5);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.radioButtonFalse).performClick();
            d.findViewById(R.id.DialogButtonOK).performClick();
        }
        shadowOf(debt).clickMenuItem(R.id.menu_Debt_Update);
    }

    @Test
    public void LendOweFilterPayPartAndFullTransactionsDelete() throws Exception {
        MainActivity main = StartApp();
        main.Debt_Click(null);
        DebtListActivity list = Open(main);
        // Bob is lent 300 on account and Shop is owed 200 off account; both are saved before the
        // DALs read them.
        NewDebt(list, true, "Bob", "300", true);
        NewDebt(list, false, "Shop", "200", false);
        DebtDAL dDal = new DebtDAL(list);
        TransactionDAL tDal = new TransactionDAL(list);
        // Each type holds exactly one debt here, so get(0) picks it.
        DebtModel bob = dDal.GetItems(DebtType.OtherToMe).get(0);
        DebtModel shop = dDal.GetItems(DebtType.MeToOthers).get(0);
        assertEquals("Bob", bob.Whom);
        assertEquals(-300f, tDal.GetDebtInitialTransaction(bob._id).TransactionAmmount, 0);  // lent: out of Cash
        // With no initial transaction for Shop, the stored InitialAmount is what carries its 200.
        assertNull(tDal.GetDebtInitialTransaction(shop._id));
        assertEquals(200f, shop.InitialAmount, 0);

        // A freshly built list shows both debts before any filter is chosen.
        list = Robolectric.buildActivity(DebtListActivity.class).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.DebtsListView)).getCount());
        // Each filter leaves one debt, and the balance text follows it: 200 USD for MeToOthers,
        // then 300 USD for OtherToMe.
        assertEquals(1, Filter(list, DebtType.MeToOthers));
        assertEquals("200 USD", ((TextView) list.findViewById(R.id.textViewAllBalanceAmount)).getText().toString());
        assertEquals(1, Filter(list, DebtType.OtherToMe));
        assertEquals("300 USD", ((TextView) list.findViewById(R.id.textViewAllBalanceAmount)).getText().toString());

        // With the OtherToMe filter still set, row 0 is Bob. Row 2 of the edit screen is the
        // amount, and changing it to 400 rewrites the initial transaction to -400.
        TapRow(list, R.id.DebtsListView, 0);
        EditDebt edit = Open(list);
        TapRow(edit, R.id.EditDebtListView, 2);
        EnterAmount("400");
        shadowOf(edit).clickMenuItem(R.id.menu_Debt_Update);
        assertEquals(-400f, tDal.GetDebtInitialTransaction(bob._id).TransactionAmmount, 0);

        // Rebuilding EditDebt from its own intent gives a screen built after the edit was saved.
        edit = Robolectric.buildActivity(EditDebt.class, edit.getIntent()).setup().get();
        Button(edit, 0).performClick();
        TransactionManagementActivity pay = Open(edit);
        // Item 4 of the transaction editor is the amount. Paying 100 of Bob's 400 leaves 300,
        // which row 3 shows with no space before the currency.
        TapItem(pay, R.id.ManageTransactionListView, 4);
        EnterAmount("100");
        shadowOf(pay).clickMenuItem(R.id.menu_transactions_save);
        edit = Robolectric.buildActivity(EditDebt.class, edit.getIntent()).setup().get();
        assertEquals("300USD", RowValue(edit, R.id.EditDebtListView, 3));
        // Full payment opens the editor already holding the remainder, so saving without edits
        // pays the 300 left. Row 3 then reads 0 and AlreadySpend reaches 100 + 300 = 400.
        Button(edit, 1).performClick();
        pay = Open(edit);
        shadowOf(pay).clickMenuItem(R.id.menu_transactions_save);
        edit = Robolectric.buildActivity(EditDebt.class, edit.getIntent()).setup().get();
        assertEquals("0USD", RowValue(edit, R.id.EditDebtListView, 3));
        assertEquals(400f, dDal.GetItem(bob._id).AlreadySpend, 0);      // repaid into Cash

        list = Robolectric.buildActivity(DebtListActivity.class).setup().get();
        assertEquals(1, Filter(list, DebtType.ONLYACTIVE));            // Bob is closed

        // edit still refers to the screen built after the full payment. Its Transactions button
        // lists three: the initial loan and the two payments.
        Button(edit, 2).performClick();
        ReportingTransactions report = Open(edit);
        assertEquals(3, ((ListView) report.findViewById(R.id.transactionsReportingListView)).getCount());

        // Deleting removes Bob together with every transaction tied to him, leaving Shop as the
        // one debt of any type.
        shadowOf(edit).clickMenuItem(R.id.menu_Debt_Delete);
        assertNull(dDal.GetItem(bob._id));
        assertTrue(tDal.GetAllDebtTransactions(-1, bob._id).isEmpty());
        assertEquals(1, dDal.GetItems(DebtType.ALL).size());
    }
}
