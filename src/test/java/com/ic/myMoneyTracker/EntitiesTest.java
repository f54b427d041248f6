/*
 * Drives the settings screens for accounts, categories and subcategories. Each full test adds an
 * entry through its edit screen and checks the stored fields through the DAL. It then renames,
 * reorders by drag and deletes, including the refusals and confirmations shown in alert dialogs.
 * Screens run under ActivityControllers, and a list is paused and resumed after an edit before it
 * is read again. The helpers answer the switch dialogs, pick icons, lay out RecyclerViews so their
 * rows exist, and replay ItemTouchHelper moves. They also turn DAL results into name lists for the
 * asserts. The expected lists rely on the app's starting data: three accounts, seven categories
 * and four subcategories.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.myMoneyTracker.Activities.AccountSettingsActivity;
import com.ic.myMoneyTracker.Activities.CategoriesSettingsActivity;
import com.ic.myMoneyTracker.Activities.EditAccounts;
import com.ic.myMoneyTracker.Activities.EditCategory;
import com.ic.myMoneyTracker.Activities.EditSubCategory;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.SelectIconActivity;
import com.ic.myMoneyTracker.Activities.SubCategoriesSettingsActivity;
import com.ic.myMoneyTracker.Adapters.ImageAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.RecycledView.IItemTouchHelperAdapter;
import com.ic.myMoneyTracker.RecycledView.SimpleItemTouchHelperCallback;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EntitiesTest extends AppTest {

    static Dialog LatestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the open SwitchDialog. */
    static void Switch(boolean on) {
        // Clicks the true or false radio button, then OK. Idle(100) follows, so the next step runs
        // only after the click has been handled.
        Dialog d = LatestDialog();
        d.findViewById(on ? R.id.radioButtonTrue : R.id.radioButtonFalse).performClick();
        d.findViewById(R.id.DialogButtonOK).performClick();
        Idle(100);
    }

    /** Lays the list out tall enough to hold every row. */
    static void LayOut(RecyclerView rv) {
        // MeasureSpec value 0 means UNSPECIFIED with size 0. layout then gives a 480 by 4000 box,
        // tall enough for every row in these tests to be bound as a child.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
    }

    /** Taps the icon row of an edit screen, picks the icon at this place of the grid; returns its drawable. */
    static int PickIcon(ActivityController<? extends Activity> edit, AdapterView<?> rows, int row, int icon) {
        // Tapping the icon row starts SelectIconActivity, and a tap in its grid finishes it.
        // edit.pause().resume() brings the edit screen back before its rows are read. The drawable
        // comes from ImageAdapter.mThumbIds at the same index, so the grid and that array must
        // keep one order.
        Tap(rows, row);
        ActivityController<SelectIconActivity> icons = Next(edit.get(), SelectIconActivity.class);
        Tap((AdapterView<?>) icons.get().findViewById(R.id.iconsGridView), icon);
        assertTrue(icons.get().isFinishing());
        edit.pause().resume();
        return new ImageAdapter(edit.get()).mThumbIds[icon];
    }

    /** Drags row from one place to the next, step by step, as ItemTouchHelper reports it. */
    static void Drag(RecyclerView rv, int from, int to) {
        // The callback wraps the list's own adapter, so each onMove reorders through it. Every
        // step moves the row by one place, with signum giving +1 or -1: from 3 to 0 it moves 3 to
        // 2, 2 to 1 and 1 to 0. LayOut runs on each pass because holders shift after every move
        // and must be found again. When from equals to, nothing moves.
        SimpleItemTouchHelperCallback cb = new SimpleItemTouchHelperCallback((IItemTouchHelperAdapter) rv.getAdapter());
        for (int p = from; p != to; p += Integer.signum(to - from)) {
            LayOut(rv);
            cb.onMove(rv, rv.findViewHolderForAdapterPosition(p), rv.findViewHolderForAdapterPosition(p + Integer.signum(to - from)));
        }
    }

    static List<String> AccountNames(Activity ctx) {
        List<String> names = new ArrayList<>();
        // Passing true brings back hidden accounts as well, and the "(hidden)" suffix lets the
        // lists assert visibility too. The order is the DAL's, which the drag check compares.
        for (AccountModel a : new AccountsDAL(ctx).GetAllAccountsList(true))
            names.add(a.AccountName + (a.IsHidden ? "(hidden)" : ""));
        return names;
    }

    static String AlertMessage() {
        // Reads the message of the newest AlertDialog, where the guards below report a refusal or
        // ask for confirmation.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void AccountsAddEditHideReorderDelete() {
        MainActivity main = StartApp();
        main.Accounts_Click(null);
        ActivityController<AccountSettingsActivity> list = Next(main, AccountSettingsActivity.class);
        RecyclerView rv = list.get().findViewById(R.id.accountSettingsListView1);
        assertEquals(3, rv.getAdapter().getItemCount());

        // add Wallet: EUR, 150, default, an icon
        shadowOf(list.get()).clickMenuItem(R.id.menu_Account_Add);
        ActivityController<EditAccounts> edit = Next(list.get(), EditAccounts.class);
        AdapterView<?> lv = edit.get().findViewById(R.id.ManageAccountListView);
        // Account editor rows: 0 name, 1 currency (entry 1 gives EUR, as asserted below), 2 start
        // amount, 3 default switch, 4 hidden switch, 5 icon.
        Tap(lv, 0);
        EnterText("Wallet");
        Tap(lv, 1);
        Select(1);
        Tap(lv, 2);
        EnterAmount("150");
        Tap(lv, 3);
        Switch(true);
        // The picked drawable must already show on row 5 before the account is saved.
        int icon = PickIcon(edit, lv, 5, 7);
        assertEquals(icon, ((GenericUIListModel) lv.getItemAtPosition(5)).ImageResourceID);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Update);
        assertTrue(edit.get().isFinishing());

        // add Bank with the defaults
        shadowOf(list.get()).clickMenuItem(R.id.menu_Account_Add);
        edit = Next(list.get(), EditAccounts.class);
        lv = edit.get().findViewById(R.id.ManageAccountListView);
        Tap(lv, 0);
        EnterText("Bank");
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Update);
        list.pause().resume();
        // Before any drag the names come out in alphabetical order, so Bank comes first although
        // it was added last.
        assertEquals(Arrays.asList("Bank", "Cash", "Credit card", "Savings", "Wallet"), AccountNames(main));

        AccountsDAL dal = new AccountsDAL(main);
        // Wallet sorts last of the five, so it is at index 4.
        AccountModel wallet = dal.GetAllAccountsList(true).get(4);
        assertEquals("EUR", wallet.CurrencyName);
        assertEquals(150f, wallet.StartupAmount, 0.001);
        assertEquals(icon, wallet.IconID);
        // The default switch made Wallet the default account.
        assertEquals(wallet.Id, dal.GetDefaultAccount().Id);

        // edit Wallet: rename; hide Bank
        rv = list.get().findViewById(R.id.accountSettingsListView1);
        // TapRow finds rows by their shown name, so these taps do not depend on positions.
        TapRow(rv, R.id.AccountSettingsName, "Wallet");
        edit = Next(list.get(), EditAccounts.class);
        lv = edit.get().findViewById(R.id.ManageAccountListView);
        Tap(lv, 0);
        EnterText("Purse");
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Update);
        TapRow(rv, R.id.AccountSettingsName, "Bank");
        edit = Next(list.get(), EditAccounts.class);
        lv = edit.get().findViewById(R.id.ManageAccountListView);
        Tap(lv, 4);
        Switch(true);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Update);
        list.pause().resume();
        // Renaming puts Purse in Wallet's old place, and the hidden Bank stays listed with its
        // suffix.
        assertEquals(Arrays.asList("Bank(hidden)", "Cash", "Credit card", "Purse", "Savings"), AccountNames(main));

        // drag Purse to the top: the SortOrder follows the list
        rv = list.get().findViewById(R.id.accountSettingsListView1);
        // Purse is at position 3. Dragging it to 0 shifts Bank, Cash and Credit card down one, and
        // reading back through the DAL gives the same order.
        Drag(rv, 3, 0);
        assertEquals(Arrays.asList("Purse", "Bank(hidden)", "Cash", "Credit card", "Savings"), AccountNames(main));

        // delete Bank
        TapRow(rv, R.id.AccountSettingsName, "Bank");
        edit = Next(list.get(), EditAccounts.class);
        // Bank is not the last visible account, so Delete closes the editor with no confirmation.
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Delete);
        assertTrue(edit.get().isFinishing());
        assertEquals(Arrays.asList("Purse", "Cash", "Credit card", "Savings"), AccountNames(main));
    }

    @Test
    public void LastVisibleAccountCannotBeHiddenOrDeleted() {
        MainActivity main = StartApp();
        AccountsDAL dal = new AccountsDAL(main);
        // Removing accounts 2 and 3 leaves Cash as the only account, as the last assert confirms.
        dal.RemoveAccount(2, true);
        dal.RemoveAccount(3, true);
        main.Accounts_Click(null);
        ActivityController<AccountSettingsActivity> list = Next(main, AccountSettingsActivity.class);
        TapRow((RecyclerView) list.get().findViewById(R.id.accountSettingsListView1), R.id.AccountSettingsName, "Cash");
        ActivityController<EditAccounts> edit = Next(list.get(), EditAccounts.class);
        // Row 4 is the hidden switch. Hiding the last visible account is refused on save, and
        // deleting it is refused with the same message. The editor stays open, and Cash is still
        // there.
        Tap((AdapterView<?>) edit.get().findViewById(R.id.ManageAccountListView), 4);
        Switch(true);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Update);
        assertEquals(main.getString(R.string.canontDeleteAccountOneActive), AlertMessage());
        shadowOf(edit.get()).clickMenuItem(R.id.menu_AccountSettings_Delete);
        assertEquals(main.getString(R.string.canontDeleteAccountOneActive), AlertMessage());
        assertFalse(edit.get().isFinishing());
        assertEquals(Arrays.asList("Cash"), AccountNames(main));
    }

    static List<String> CategoryNames(Activity ctx) {
        List<String> names = new ArrayList<>();
        for (GeneralisedCategoryModel c : new CategoryDAL(ctx).GetAllCategories())
            names.add(c.CategoryName);
        return names;
    }

    /** The row that shows this name in a settings RecyclerView. */
    static void TapRow(RecyclerView rv, int nameId, String name) {
        // The list is laid out first so that every row is a bound child. Only children are
        // searched, and a name not found fails the test rather than tapping nothing.
        LayOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Saves an expense of 10 in this category (and subcategory, or -1) on the default account. */
    static void SaveExpense(Activity ctx, int categoryId, int subCategoryId) {
        TransactionDAL dal = new TransactionDAL(ctx);
        // Starts from GetNewTransaction's defaults. The subcategory id is set on the freshly
        // loaded category, so the transaction is tied to it, or to no subcategory with -1.
        TransactionModel t = dal.GetNewTransaction();
        t.Category = new CategoryDAL(ctx).GetCategory(categoryId);
        t.Category.SubCategoryID = subCategoryId;
        t.TransactionAmmount = 10;
        dal.SaveTransaction(t);
    }

    @Test
    public void CategoriesAddEditReorderDeleteUsed() {
        MainActivity main = StartApp();
        main.Groups_Click(null);
        ActivityController<CategoriesSettingsActivity> list = Next(main, CategoriesSettingsActivity.class);
        // The seven starting categories, in list order.
        assertEquals(Arrays.asList("Bills", "Car", "Clothing", "Food", "Medicine", "Salary", "Save for vacation"), CategoryNames(main));

        // add Pets: Income, default, an icon, default account Credit card, hidden
        shadowOf(list.get()).clickMenuItem(R.id.menu_Categories_Settings_Add);
        ActivityController<EditCategory> edit = Next(list.get(), EditCategory.class);
        AdapterView<?> lv = edit.get().findViewById(R.id.ManageCategoryListView);
        // Category editor rows: 0 name, 1 type (entry 0 gives Income), 2 default switch, 3 icon, 4
        // default account (entry 1 is Credit card), 5 hidden switch.
        Tap(lv, 0);
        EnterText("Pets");
        Tap(lv, 1);
        Select(0);
        Tap(lv, 2);
        Switch(true);
        int icon = PickIcon(edit, lv, 3, 12);
        Tap(lv, 4);
        Select(1);
        Tap(lv, 5);
        Switch(true);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CategorySettings_Update);
        assertTrue(edit.get().isFinishing());
        // The editor hands back the new category's id as the int extra "result"; -1 would show up
        // if the extra were absent.
        int petsId = shadowOf(edit.get()).getResultIntent().getIntExtra("result", -1);
        GeneralisedCategoryModel pets = new CategoryDAL(main).GetCategory(petsId);
        assertEquals("Pets", pets.CategoryName);
        assertEquals(GeneralisedCategoryModel.eCategoryType.Income, pets.CategoryType);
        assertTrue(pets.UseCategoryByDefault);
        assertTrue(pets.IsHidden);
        assertEquals(icon, pets.IconID);
        assertEquals("Credit card", new AccountsDAL(main).GetDefaultAccountForCategoryOrSubcategory(petsId, -1).AccountName);

        // edit: rename Pets to Animals (the type of a saved category can't change)
        list.pause().resume();
        // The list was paused and resumed so that the new row can be found by name.
        RecyclerView rv = list.get().findViewById(R.id.CategoriesSettingsListView);
        TapRow(rv, R.id.SettingListCategoryNameTextView, "Pets");
        edit = Next(list.get(), EditCategory.class);
        lv = edit.get().findViewById(R.id.ManageCategoryListView);
        Tap(lv, 0);
        EnterText("Animals");
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CategorySettings_Update);
        list.pause().resume();
        // Animals keeps Pets' place between Medicine and Salary, so a rename does not re-sort the
        // list.
        assertEquals(Arrays.asList("Bills", "Car", "Clothing", "Food", "Medicine", "Animals", "Salary", "Save for vacation"), CategoryNames(main));

        // drag Animals up to the second place
        rv = list.get().findViewById(R.id.CategoriesSettingsListView);
        // Dragging from 5 to 1 moves Animals up four single steps, pushing Car, Clothing, Food and
        // Medicine down one.
        Drag(rv, 5, 1);
        assertEquals(Arrays.asList("Bills", "Animals", "Car", "Clothing", "Food", "Medicine", "Salary", "Save for vacation"), CategoryNames(main));

        // delete Food, which a transaction uses: it asks, then removes both
        GeneralisedCategoryModel food = new CategoryDAL(main).GetAllCategories().get(4);
        SaveExpense(main, food.CategoryID, -1);
        // Deleting a category that a transaction uses first shows the in-use alert and keeps the
        // category. Only Yes removes it, and the loop below checks that no transaction still
        // points at it.
        TapRow(rv, R.id.SettingListCategoryNameTextView, "Food");
        edit = Next(list.get(), EditCategory.class);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CategorySettings_Delete);
        assertEquals(main.getString(R.string.canontDeleteCategoryInUseByTransactions), AlertMessage());
        assertTrue(CategoryNames(main).contains("Food"));
        Yes();
        assertTrue(edit.get().isFinishing());
        assertEquals(Arrays.asList("Bills", "Animals", "Car", "Clothing", "Medicine", "Salary", "Save for vacation"), CategoryNames(main));
        for (TransactionModel t : new TransactionDAL(main).GetAllTransactions(100))
            assertNotEquals(food.CategoryID, t.Category.CategoryID);
    }

    static List<String> SubCategoryNames(Activity ctx) {
        List<String> names = new ArrayList<>();
        // Hidden subcategories come back too, as Snacks does after it is hidden. Each is written
        // with its parent category, so the same name under two categories stays distinct.
        for (GeneralisedCategoryModel c : new CategoryDAL(ctx).GetAllSubCategories(true))
            names.add(c.CategoryName + "/" + c.SubCategoryName);
        return names;
    }

    @Test
    public void SubCategoriesAddEditReorderDeleteUsed() {
        MainActivity main = StartApp();
        main.SubGroups_Click(null);
        ActivityController<SubCategoriesSettingsActivity> list = Next(main, SubCategoriesSettingsActivity.class);
        assertEquals(Arrays.asList("Bills/Electricity bill", "Bills/Water bill", "Car/Car repair", "Car/Fuel"), SubCategoryNames(main));

        // add Food/Snacks: default, an icon, default account Credit card, hidden
        shadowOf(list.get()).clickMenuItem(R.id.menu_SubCategories_Settings_Add);
        ActivityController<EditSubCategory> edit = Next(list.get(), EditSubCategory.class);
        AdapterView<?> lv = edit.get().findViewById(R.id.ManageSubCategoryListView);
        // Subcategory editor rows: 0 parent category (entry 3 gives Food), 1 name, 2 default
        // switch, 3 icon, 4 default account (entry 1 is Credit card), 5 hidden switch.
        Tap(lv, 0);
        Select(3);
        Tap(lv, 1);
        EnterText("Snacks");
        Tap(lv, 2);
        Switch(true);
        int icon = PickIcon(edit, lv, 3, 20);
        Tap(lv, 4);
        Select(1);
        Tap(lv, 5);
        Switch(true);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_SubCategorySettings_Update);
        assertTrue(edit.get().isFinishing());
        // As for categories, the new subcategory's id comes back as the "result" extra.
        int snacksId = shadowOf(edit.get()).getResultIntent().getIntExtra("result", -1);
        GeneralisedCategoryModel snacks = new CategoryDAL(main).GetSubCategory(snacksId);
        assertEquals("Food", snacks.CategoryName);
        assertEquals("Snacks", snacks.SubCategoryName);
        assertTrue(snacks.UseSubCategoryByDefault);
        assertTrue(snacks.IsSubcategoryHidden);
        assertEquals(icon, snacks.SubCategoryIconID);
        assertEquals("Credit card", new AccountsDAL(main).GetDefaultAccountForCategoryOrSubcategory(-1, snacksId).AccountName);

        // edit: rename Snacks to Sweets
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.SubCategoriesSettingsListView);
        TapRow(rv, R.id.SettingListSubCategoryNameTextView, "Snacks");
        edit = Next(list.get(), EditSubCategory.class);
        lv = edit.get().findViewById(R.id.ManageSubCategoryListView);
        Tap(lv, 1);
        EnterText("Sweets");
        shadowOf(edit.get()).clickMenuItem(R.id.menu_SubCategorySettings_Update);
        list.pause().resume();
        // Sweets stays at the end of the list after its rename.
        assertEquals(Arrays.asList("Bills/Electricity bill", "Bills/Water bill", "Car/Car repair", "Car/Fuel", "Food/Sweets"), SubCategoryNames(main));

        // drag Sweets to the top
        rv = list.get().findViewById(R.id.SubCategoriesSettingsListView);
        // From 4 to 0, Sweets moves up four single steps to the top, shifting the other four down
        // one.
        Drag(rv, 4, 0);
        assertEquals(Arrays.asList("Food/Sweets", "Bills/Electricity bill", "Bills/Water bill", "Car/Car repair", "Car/Fuel"), SubCategoryNames(main));

        // delete Fuel, which a transaction uses: it asks, then removes both
        GeneralisedCategoryModel fuel = new CategoryDAL(main).GetAllSubCategories(true).get(4);
        // The expense carries both Car's id and Fuel's subcategory id. The delete below then asks
        // first, and after Yes both Fuel and its transaction are gone.
        SaveExpense(main, fuel.CategoryID, fuel.SubCategoryID);
        TapRow(rv, R.id.SettingListSubCategoryNameTextView, "Fuel");
        edit = Next(list.get(), EditSubCategory.class);
        shadowOf(edit.get()).clickMenuItem(R.id.menu_SubCategorySettings_Delete);
        assertEquals(main.getString(R.string.CannotDeleteSubCategory), AlertMessage());
        Yes();
        assertTrue(edit.get().isFinishing());
        assertEquals(Arrays.asList("Food/Sweets", "Bills/Electricity bill", "Bills/Water bill", "Car/Car repair"), SubCategoryNames(main));
        for (TransactionModel t : new TransactionDAL(main).GetAllTransactions(100))
            assertNotEquals(fuel.SubCategoryID, t.Category.SubCategoryID);
    }
}
