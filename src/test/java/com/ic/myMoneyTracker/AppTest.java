package com.ic.myMoneyTracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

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
}
