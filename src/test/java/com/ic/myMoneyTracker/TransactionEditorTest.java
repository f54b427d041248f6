/*
 * Drives the transaction editor through its list of rows and the dialogs they open, then reads the
 * saved transaction back from the database to check amount, sign, category, account, date,
 * transfer, alternative currency and photo. RowValue, Pick and Keys find rows and dialog buttons
 * by ItemId, visible text or resource name, with Texts flattening a row's texts for Pick.
 * NewFromMenu opens a blank editor from MainActivity's menu and Open builds one from any intent.
 * Stored and NewestId read the result, taking the highest _id in Transactions as the transaction
 * just saved.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Calendar;

/** Add, edit and delete a transaction in TransactionManagementActivity. */
public class TransactionEditorTest extends AppTest {

    /** The value the editor row with this ItemId shows. */
    static String RowValue(Activity a, int itemId) {
        // Searches by each model's ItemId rather than by position, and returns null when no row
        // carries that id.
        ListView lv = a.findViewById(R.id.ManageTransactionListView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((GenericUIListModel) lv.getAdapter().getItem(i)).ItemId == itemId)
                return ((GenericUIListModel) lv.getAdapter().getItem(i)).ItemValue;
        return null;
    }

    static String Texts(View v) {
        // A TextView, Buttons included, gives its text plus "|"; a ViewGroup gives its children's
        // texts depth first, and any other view gives nothing. A row with texts Food and 12 yields
        // "Food|12|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(Texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Taps the row of the list in the open dialog whose texts start with the given one. */
    static void Pick(int listId, String text) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (("|" + Texts(lv.getAdapter().getView(i, null, lv))).contains("|" + text)) {
                lv.performItemClick(null, i, i);
                return;
            }
        // No row matched, so the test fails naming the text it looked for.
        fail("no " + text);
    }

    /** Presses the keys of the open amount dialog: digits, '+', '=' and 'K' for OK. */
    static void Keys(String keys) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (char c : keys.toCharArray()) {
            // Each key becomes a button id name, for example '+' gives ammountDialogButtonAdd, '='
            // ammountDialogButtonEquals, 'K' ammountDialogButtonOK and '2' ammountDialogButton2,
            // looked up through getIdentifier in the dialog's package.
            String name = c == '+' ? "Add" : c == '=' ? "Equals" : c == 'K' ? "OK" : String.valueOf(c);
            d.findViewById(d.getContext().getResources().getIdentifier("ammountDialogButton" + name, "id",
                    d.getContext().getPackageName())).performClick();
        }
    }

    static TransactionManagementActivity Open(Intent intent) {
        return Robolectric.buildActivity(TransactionManagementActivity.class, intent).setup().get();
    }

    static TransactionManagementActivity NewFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_Transaction_Add);
        // The menu item starts the editor; its intent is taken off the queue and the editor is
        // built from it.
        return Open(shadowOf(main).getNextStartedActivity());
    }

    static TransactionModel Stored(TransactionManagementActivity tma, long id) {
        return new TransactionDAL(tma).GetTransaction(id);
    }

    static long NewestId(Activity a) {
        // Called right after a save, so the largest _id is the row that save added.
        return DbHelper.ExecuteScalarLong(DbHelper.getInstance(a).getReadableDatabase(), "select max(_id) from Transactions");
    }

    @Test
    public void AddExpenseThenEditFromTransactionsTabThenDelete() {
        // Reaching MainActivity through the splash gives it its real starting intent, and keeping
        // the controller lets the test pause and resume it later.
        EnterMainActivity splash = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        Idle(2000);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = mc.get();
        Idle(1000);

        TransactionManagementActivity tma = NewFromMenu(main);
        // Row 2 opens the category groups, 4 the amount keys, 5 a text entry and 1 a date picker,
        // as the dialogs used after each tap show.
        TapItem(tma, R.id.ManageTransactionListView, 2);
        Pick(R.id.GroupsListView, "Food");
        TapItem(tma, R.id.ManageTransactionListView, 4);
        Keys("25K");
        TapItem(tma, R.id.ManageTransactionListView, 5);
        EnterText("lunch");
        TapItem(tma, R.id.ManageTransactionListView, 1);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Three days back; the stored date is compared only by day of year below, so the time of
        // day does not matter.
        dp.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Idle(10);
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        assertTrue(tma.isFinishing());

        long id = NewestId(tma);
        TransactionModel t = Stored(tma, id);
        assertEquals("Food", t.Category.CategoryName);
        // Food is an expense, so the typed 25 is stored as −25, on account 1.
        assertEquals(-25f, t.TransactionAmmount, 0.001);
        assertEquals(1, t.AccountID);
        assertEquals("lunch", t.TransactionComments);
        Calendar stored = Calendar.getInstance();
        stored.setTime(t.TransactionDate);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));

        // Back on the transactions tab, a tap on the row opens it for editing: it becomes income.
        mc.pause().resume();
        ListView list = main.findViewById(R.id.transactionsListView);
        int pos = -1;
        // The row is found by its TransactionID because its place in the list is not fixed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TransactionModel) list.getAdapter().getItem(i)).TransactionID == id) pos = i;
        list.performItemClick(null, pos, pos);
        tma = Open(shadowOf(main).getNextStartedActivity());
        // The amount row shows the absolute value with the currency: −25 stored, "25 USD" shown.
        assertEquals("25 USD", RowValue(tma, 4));
        TapItem(tma, R.id.ManageTransactionListView, 2);
        Pick(R.id.GroupsListView, "Salary");
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        t = Stored(tma, id);
        assertEquals("Salary", t.Category.CategoryName);
        // Switching to Salary, an income category, flips the sign: −25 becomes 25.
        assertEquals(25f, t.TransactionAmmount, 0.001);

        // The TransactionID and widgetCall=false extras open the saved transaction directly rather
        // than from the list.
        tma = Open(new Intent(main, TransactionManagementActivity.class).putExtra("TransactionID", id).putExtra("widgetCall", false));
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_delete);
        // After the delete, GetTransaction finds no row and returns null.
        assertNull(Stored(tma, id));
    }

    @Test
    public void TransferToAccountInOtherCurrencyFollowsStoredRate() {
        TransactionManagementActivity tma = NewFromMenu(StartApp());
        TapItem(tma, R.id.ManageTransactionListView, 2);
        // With the Save for vacation category, row 6 chooses the target account and row 7 shows
        // the amount that account receives.
        Pick(R.id.GroupsListView, "Save for vacation");
        TapItem(tma, R.id.ManageTransactionListView, 4);
        Keys("100K");
        TapItem(tma, R.id.ManageTransactionListView, 6);
        Pick(R.id.ItemsListView, "Savings");
        assertEquals("80 EUR", RowValue(tma, 7)); // ExcangeRates USD -> EUR is 0.8
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);

        TransactionModel t = Stored(tma, NewestId(tma));
        assertEquals(-100f, t.TransactionAmmount, 0.001);
        assertEquals(1, t.AccountID);
        assertEquals(3, t.TransferToAccountID);
        // Traced: 100 leaves account 1 as −100 and arrives in account 3, Savings, as 100 × 0.8 =
        // 80.
        assertEquals(80f, t.TransferToAmmount, 0.001);
    }

    @Test
    public void AlternativeCurrencyAmountIsStored() {
        TransactionManagementActivity tma = NewFromMenu(StartApp());
        TapItem(tma, R.id.ManageTransactionListView, 2);
        Pick(R.id.GroupsListView, "Food");
        TapItem(tma, R.id.ManageTransactionListView, 4);
        Keys("40K");
        TapItem(tma, R.id.ManageTransactionListView, 12);
        // Row 12 first shows an alert, and its positive button leads on to the currency list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle(10);
        Pick(R.id.ItemsListView, "EUR");
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);

        TransactionModel t = Stored(tma, NewestId(tma));
        assertEquals("EUR", t.AlternativeCurrencyName);
        // 40 × 0.8 = 32, using the same USD to EUR rate as the transfer test.
        assertEquals(32f, t.AlternativeCurrencyAmount, 0.001);
    }

    @Test
    public void CameraPhotoIsSavedWithTheTransaction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage points at a temporary sdcard folder with a Pictures subfolder, so the
        // photo file lands where the test can write and check it.
        Path sd = temp.newFolder("sdcard").toPath();
        sd.resolve("Pictures").toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sd);
        ShadowEnvironment.setExternalStoragePublicDirectory(sd);
        // The camera feature, the storage permission and an activity for ACTION_IMAGE_CAPTURE are
        // registered so that an image-capture intent resolves.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        TransactionManagementActivity tma = NewFromMenu(StartApp());
        File file = Shoot(tma, sd);
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);

        long id = NewestId(tma);
        // The saved transaction keeps the absolute path of the file the camera wrote.
        assertEquals(file.getAbsolutePath(), Stored(tma, id).PhotoFileAbsolutePath);

        // Reopened, the photo is removed in the preview, a new one is taken and previewed, and the
        // screen is left without saving: the stored photo stays.
        tma = Open(new Intent(tma, TransactionManagementActivity.class).putExtra("TransactionID", id).putExtra("widgetCall", false));
        TapItem(tma, R.id.ManageTransactionListView, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeletePhoto).performClick();
        Shoot(tma, sd);
        TapItem(tma, R.id.ManageTransactionListView, 8);
        tma.finish();
        assertEquals(file.getAbsolutePath(), Stored(tma, id).PhotoFileAbsolutePath);
        assertTrue(file.exists());

        // Reopened, the photo row previews it; delete there marks it, and the save removes it.
        tma = Open(new Intent(tma, TransactionManagementActivity.class).putExtra("TransactionID", id).putExtra("widgetCall", false));
        TapItem(tma, R.id.ManageTransactionListView, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeletePhoto).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        // The save both clears the stored path and deletes the file.
        assertNull(Stored(tma, id).PhotoFileAbsolutePath);
        assertFalse(file.exists());
    }

    /** Taps the photo row with no photo shown, and the camera returns a small picture. */
    static File Shoot(TransactionManagementActivity tma, Path sd) throws Exception {
        TapItem(tma, R.id.ManageTransactionListView, 8);
        // The intent started by the tap is the capture request, and its EXTRA_OUTPUT uri names the
        // file to write.
        Intent shot = shadowOf(tma).getNextStartedActivity();
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture where the FileProvider uri points.
        File file = sd.resolve("Pictures/MMTTransactionImages/" + out.getLastPathSegment()).toFile();
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Any small valid JPEG will do; here a 40×20 bitmap is written at quality 90.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Returning RESULT_OK for the same intent tells the editor the picture is ready.
        shadowOf(tma).receiveResult(shot, Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void CalculatorStartsANewNumberAfterAResult() {
        // A number typed after "=" and then an operator starts a new sum: 7 + 1.
        MainActivity main = StartApp();
        TransactionManagementActivity tma = NewFromMenu(main);
        TapItem(tma, R.id.ManageTransactionListView, 2);
        Pick(R.id.GroupsListView, "Food");
        TapItem(tma, R.id.ManageTransactionListView, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.ammountDialogCalc1).performClick();
        // Traced: 2 + 3 = shows 5; the 7 replaces it rather than extending it, + 1 gives 8 on OK,
        // and Food stores it as −8.
        Keys("2+3=7+1K");
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        assertEquals(-8f, Stored(tma, NewestId(tma)).TransactionAmmount, 0.001);

        // The point after a result with a separator starts a new number: 0.5.
        tma = NewFromMenu(main);
        TapItem(tma, R.id.ManageTransactionListView, 2);
        Pick(R.id.GroupsListView, "Food");
        TapItem(tma, R.id.ManageTransactionListView, 4);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ammountDialogCalc1).performClick();
        Keys("5");
        // 5 ÷ 2 = 2.5, whose text already holds a separator.
        d.findViewById(R.id.ammountDialogButtonDivide).performClick();
        Keys("2=");
        assertEquals("2.5", Text(d, R.id.ammountDialogTextView));
        d.findViewById(R.id.ammountDialogButtonPoint).performClick();
        // The point starts a new number 0., the 5 makes it 0.5, and Food stores −0.5.
        Keys("5K");
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        assertEquals(-0.5f, Stored(tma, NewestId(tma)).TransactionAmmount, 0.001);
    }

    @Test
    public void SavingUntouchedNewTransactionStoresZeroInDefaultCategory() {
        // Nothing refuses an amount of 0, and a new transaction always carries the default category.
        TransactionManagementActivity tma = NewFromMenu(StartApp());
        shadowOf(tma).clickMenuItem(R.id.menu_transactions_save);
        assertTrue(tma.isFinishing());
        TransactionModel t = Stored(tma, NewestId(tma));
        assertEquals("Salary", t.Category.CategoryName);
        assertEquals(0f, t.TransactionAmmount, 0.001);
    }
}
