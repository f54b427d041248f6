package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Fragments.BudgetFragment;
import com.ic.myMoneyTracker.Fragments.TransactionsFragment;
import com.ic.myMoneyTracker.Helpers.BackupHelper;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.SyncHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Test helper: every test starts as a fresh install. The app keeps state in static fields (the
 * database helper, licence and login flags), which outlive a Robolectric test, so they are reset here.
 * The Dropbox folder and the exchange-rate addresses point at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void FreshInstall() throws Exception {
        System.setProperty("dropbox.folder", temp.newFolder("dropbox").getPath());
        // Nothing answers here: no test reaches an outside host (a test may start the rate server)
        System.setProperty("exchangerate.probe", "http://127.0.0.1:9/");
        System.setProperty("exchangerate.url", "http://127.0.0.1:9/@source.fxexchangerate.com/@dest.xml");
        SetStatic(DbHelper.class, "mInstance", null);
        // FileProvider keeps the folders it resolved on first use; each test has folders of its own
        ((java.util.Map<?, ?>) GetStatic(FileProvider.class, "sCache")).clear();
        SetStatic(SettingsDAL.class, "firebaseRemoteConfig", null);
        SetStatic(LicenseHelper.class, "isInitiaised", false);
        SetStatic(LicenseHelper.class, "licensed", false);
        SetStatic(MainActivity.class, "isPlayServicesWarningDisplayed", false);
        SetStatic(MainActivity.class, "adDisplayed", false);
        SetStatic(MainActivity.class, "alertStarted", false);
        SetStatic(TransactionsFragment.class, "selectedPlannedItemPosition", -1);
        SetStatic(TransactionsFragment.class, "selectedCurrentItemPosition", -1);
        SetStatic(SyncHelper.class, "isAuthRequest", false);
        SetStatic(BackupHelper.class, "isAuthRequest", false);
        SetStatic(SyncHelper.class, "sDbxClient", null);
        SetStatic(BackupHelper.class, "sDbxClient", null);
        TransactionManagementActivity.TransactionDate = new Date();
        TransactionsFragment.selectedView = null;
        BudgetFragment.fragment = null;
        SecurityHelper.isAuthorized = false;
        SecurityHelper.transactionEntered = false;
        SecurityHelper.screenOff = false;
    }

    @After
    public void CloseDb() throws Exception {
        DbHelper db = (DbHelper) GetStatic(DbHelper.class, "mInstance");
        if (db != null)
            db.close();
    }

    protected static Object GetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void SetStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs posted work and timers on the main thread for the given time. */
    protected static void Idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from its launcher and returns the MainActivity that the splash opens. */
    protected static MainActivity StartApp() {
        EnterMainActivity splash = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        Idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Idle(1000);
        return main;
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    protected static void WaitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> Next(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        Idle(100);
        return c;
    }

    /** Starts the screen that from started last, whatever its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T Open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            T a = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            Idle(300);
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the Settings tab row with the given ItemId and returns the intent it starts. */
    protected static Intent OpenSetting(MainActivity main, int itemId) {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.getActionBar().setSelectedNavigationItem(3);
        Idle(500);
        ListView lv = main.findViewById(R.id.settingsListView1);
        for (int i = 0; i < lv.getCount(); i++)
            if (((GenericUIListModel) lv.getItemAtPosition(i)).ItemId == itemId)
                shadowOf(lv).performItemClick(i);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text of the TextView with this id in an activity, a dialog or a view. */
    protected static String Text(Object on, int id) {
        View v = on instanceof Activity ? ((Activity) on).findViewById(id)
                : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps the row at the position of a list (or grid). */
    protected static void Tap(AdapterView<?> list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        Idle(100);
    }

    /** Taps the row of a GenericUIListModel list that carries the given ItemId. */
    protected static void TapItem(Activity a, int listId, int itemId) {
        ListView lv = a.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((GenericUIListModel) lv.getAdapter().getItem(i)).ItemId == itemId) {
                lv.performItemClick(null, i, i);
                return;
            }
        fail("no row " + itemId);
    }

    /** The value shown in a row of a GenericUIListModel list. */
    protected static String RowValue(Activity a, int listId, int position) {
        return ((GenericUIListModel) ((ListView) a.findViewById(listId)).getItemAtPosition(position)).ItemValue;
    }

    /** Long-presses a row and picks an entry of the context menu. */
    protected static void LongPress(ListView list, int row, int entry) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Select(entry);
    }

    /** Picks a row of the open SelectItemDialog. */
    protected static void Select(int pos) {
        Tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView), pos);
    }

    /** Types into the open EnterTextDialog and presses OK. */
    protected static void EnterText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EnterText)).setText(text);
        d.findViewById(R.id.buttonOk).performClick();
        Idle(100);
    }

    /** Clears the open EnterAmmountDialog, types digits and presses OK. */
    protected static void EnterAmount(String digits) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.ammountDialogButton0, R.id.ammountDialogButton1, R.id.ammountDialogButton2,
                R.id.ammountDialogButton3, R.id.ammountDialogButton4, R.id.ammountDialogButton5,
                R.id.ammountDialogButton6, R.id.ammountDialogButton7, R.id.ammountDialogButton8,
                R.id.ammountDialogButton9};
        d.findViewById(R.id.ammountDialogButtonBackSpace).performClick();
        for (char ch : digits.toCharArray())
            d.findViewById(ch == '.' ? R.id.ammountDialogButtonPoint : keys[ch - '0']).performClick();
        d.findViewById(R.id.ammountDialogButtonOK).performClick();
        Idle(100);
    }

    /** Sets the open date picker to this date and presses OK. */
    protected static void PickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle(200);
    }

    /** Presses Yes on the open alert. */
    protected static void Yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle(100);
    }

    /** The visible texts of a view, joined with " | ". */
    static String Texts(View v) {
        if (v instanceof TextView)
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString().trim() : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = Texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        return sb.toString();
    }
}
