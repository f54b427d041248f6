/*
 * Checks the screens opened from MainActivity's Settings tab: advanced options, appearance,
 * language, database and security, including the PIN pad in EnterMainActivity and the fingerprint
 * option. Start builds each screen from the intent OpenSetting returns for a row position, or from
 * the intent the previous screen started, which chains the screens the way the app hands off
 * between them. Results are read back through SettingsDAL, direct SQL counts via DbHelper, the
 * shadowed toasts and dialogs, and the next started activity. SecurityHelper.isAuthorized is a
 * static flag, set before each start so that the PIN state of that start is known.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.EditAdvanced;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Activities.EditDatabase;
import com.ic.myMoneyTracker.Activities.EditLanguage;
import com.ic.myMoneyTracker.Activities.EditSecurity;
import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Advanced options, appearance, language, database, security (Settings tab rows). */
public class PreferencesTest extends AppTest {

    static <T extends Activity> T Start(Class<T> c, Intent i) {
        // setup takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static long Count(SQLiteDatabase db, String sql) {
        return DbHelper.ExecuteScalarLong(db, sql);
    }

    @Test
    public void AdvancedOptionsStoreEachCheckbox() {
        EditAdvanced adv = Start(EditAdvanced.class, OpenSetting(StartApp(), 19));
        // The two arrays are parallel: each box is checked against its default and then clicked
        // once, so each box ends the opposite of its default.
        int[] boxes = {R.id.checkBoxEnablePlannedTransactions, R.id.checkBoxEnableVibration, R.id.checkBoxEnableQuickTransaction,
                R.id.checkBoxUseFixedTimeZone, R.id.checkBoxShowPenny, R.id.checkBoxAlternativeCurrency};
        boolean[] defaults = {true, true, true, false, true, false};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox cb = adv.findViewById(boxes[i]);
            assertEquals(defaults[i], cb.isChecked());
            cb.performClick();
        }
        SettingsDAL s = new SettingsDAL(adv);
        // Unticking planned transactions also switches off their reminder setting.
        assertEquals("false", s.GetSetting("ENABLE_PLANNED_TRANSACTIONS"));
        assertEquals("false", s.GetSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER"));
        // Vibration and the quick button live in shared preferences; the other options are read
        // through GetSetting.
        assertEquals("false", s.getSharedPreferencesSetting("ENABLE_VIBRATION"));
        assertEquals("false", s.getSharedPreferencesSetting("SHOW_QUICK_TRANSACTION_BUTTON"));
        assertEquals("true", s.GetSetting("USE_FIXED_TIMEZONE"));
        // Ticking the fixed time zone stores a non-empty zone and makes it DbHelper's current
        // zone.
        assertFalse(s.GetSetting("TIMEZONE").isEmpty());
        assertEquals(s.GetSetting("TIMEZONE"), DbHelper.CurrentTimeZone);
        assertEquals("false", s.GetSetting("SHOW_PENNY"));
        assertEquals("true", s.GetSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT"));

        // The screen shows what is stored; unticking the fixed time zone clears it.
        adv = Start(EditAdvanced.class, new Intent(adv, EditAdvanced.class));
        assertFalse(((CheckBox) adv.findViewById(R.id.checkBoxShowPenny)).isChecked());
        adv.findViewById(R.id.checkBoxUseFixedTimeZone).performClick();
        assertEquals("", s.GetSetting("TIMEZONE"));
        assertNull(DbHelper.CurrentTimeZone);
    }

    @Test
    public void AppearanceThemeAndFontApplyOnRelaunch() {
        EditApperianceActivity app = Start(EditApperianceActivity.class, OpenSetting(StartApp(), 15));
        // Medium is the font shown before any change.
        assertEquals(app.getString(R.string.Medium), ((TextView) app.findViewById(R.id.textViewFontSelected)).getText().toString());
        app.findViewById(R.id.buttonThemeDark).performClick();
        // Choosing the dark theme restarts from EnterMainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // which clears the activities above it.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterMainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        app.findViewById(R.id.FontLayout).performClick();
        // List item 2 is the Large size, as the next assertion reads; this choice also relaunches
        // EnterMainActivity.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(2);
        assertEquals(app.getString(R.string.Large), ((TextView) app.findViewById(R.id.textViewFontSelected)).getText().toString());
        relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterMainActivity.class.getName(), relaunch.getComponent().getClassName());

        // The next activity started wears the dark theme and the large font.
        EnterMainActivity next = Start(EnterMainActivity.class, relaunch);
        TypedValue v = new TypedValue();
        // Passing true makes resolveAttribute follow references, so data holds the final colour
        // value rather than a reference to it.
        next.getTheme().resolveAttribute(R.attr.ColorRW, v, true);
        assertEquals(0xFF4FC3F7, v.data);
        next.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
        // The medium text appearance resolves to the large-size style, so the font choice reaches
        // the relaunched screen.
        assertEquals(R.style.TextSize_Large_Medium, v.resourceId);
    }

    @Test
    public void LanguageOpensSystemLocaleSettings() {
        EditLanguage lang = Start(EditLanguage.class, OpenSetting(StartApp(), 5));
        lang.findViewById(R.id.buttonChangeLanguage).performClick();
        // The button hands the language choice to the system screen through
        // ACTION_LOCALE_SETTINGS.
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(lang).getNextStartedActivity().getAction());
    }

    @Test
    public void DatabaseShowsCountsAndDeleteAllLeavesDefaults() throws Exception {
        MainActivity main = StartApp();
        SQLiteDatabase db = DbHelper.getInstance(main).getWritableDatabase();
        // One transaction holds a photo that is on the storage.
        File photos = new File(TransactionPictureHelper.GetPhotoStorageDir());
        photos.mkdirs();
        assertTrue(new File(photos, "p1.jpg").createNewFile());
        // Only the newest transaction gets the file name, so the screen is expected to count 1
        // picture.
        db.execSQL("update Transactions set Photo='p1.jpg' where _id=(select max(_id) from Transactions)");

        EditDatabase screen = Start(EditDatabase.class, OpenSetting(main, 7));
        // The size is shown in whole KB by integer division, e.g. 40960 bytes gives 40, followed
        // by the Kb string.
        long kb = main.getDatabasePath("MyMoneyTrackerDb").length() / 1024;
        assertTrue(kb > 0);
        assertEquals(kb + main.getString(R.string.Kb), ((TextView) screen.findViewById(R.id.dbSizeTextView)).getText().toString());
        // The screen's transaction count must match a direct count of the table.
        assertEquals(String.valueOf(Count(db, "select count(*) from Transactions")),
                ((TextView) screen.findViewById(R.id.dbTransactionsTextView)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.textViewPicturesCount)).getText().toString());

        screen.findViewById(R.id.buttonDeleteAllData).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.deleteallexistingdata), shadowOf(confirm).getMessage().toString());
        // Confirming the dialog starts the delete; the toast and the relaunch of EnterMainActivity
        // are checked afterwards.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle(500);
        assertEquals(main.getString(R.string.DeleteComplete), ShadowToast.getTextOfLatestToast());
        assertEquals(EnterMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        db = DbHelper.getInstance(main).getReadableDatabase();
        // After the delete, transactions, currencies, budgets and subcategories are empty, while
        // exactly one account, the default cash, and one non-system category, the default food,
        // exist again, and the photo file is gone.
        assertEquals(0, Count(db, "select count(*) from Transactions"));
        assertEquals(0, Count(db, "select count(*) from Currencies"));
        assertEquals(0, Count(db, "select count(*) from Budgets"));
        assertEquals(0, Count(db, "select count(*) from SubCategories"));
        assertEquals(1, Count(db, "select count(*) from Accounts"));
        assertEquals(1, Count(db, "select count(*) from Accounts where AccountName='" + main.getString(R.string.dbDefaultCash) + "'"));
        assertEquals(1, Count(db, "select count(*) from Categories where System is null or System=0"));
        assertEquals(1, Count(db, "select count(*) from Categories where CategoryName='" + main.getString(R.string.dbDefaultFood) + "'"));
        assertFalse(new File(photos, "p1.jpg").exists());
    }

    private static void Type(EnterMainActivity a, String pin) {
        // Digits 1 to 4 press their own buttons and every other character presses button 9, so
        // "9999" is four presses of 9; OK is pressed after the digits.
        for (char ch : pin.toCharArray()) {
            switch (ch) {
                case '1': a.Button1_Click(null); break;
                case '2': a.Button2_Click(null); break;
                case '3': a.Button3_Click(null); break;
                case '4': a.Button4_Click(null); break;
                default: a.Button9_Click(null); break;
            }
        }
        a.ButtonOk_Click(null);
    }

    private static String Prompt(EnterMainActivity a) {
        return Text(a, R.id.textView2);
    }

    @Test
    public void PinSetAskedOnNextStartChangedAndDisabled() {
        MainActivity main = StartApp();
        SettingsDAL s = new SettingsDAL(main);
        EditSecurity sec = Start(EditSecurity.class, OpenSetting(main, 6));
        assertEquals(View.GONE, sec.findViewById(R.id.ChangeButton).getVisibility());

        // Set: the PIN pad asks for a new PIN twice, then returns to the security screen.
        sec.findViewById(R.id.setButton).performClick();
        EnterMainActivity pad = Start(EnterMainActivity.class, shadowOf(sec).getNextStartedActivity());
        assertEquals(main.getString(R.string.CreateYourPassword), Prompt(pad));
        Type(pad, "1234");
        assertEquals(main.getString(R.string.RepeatPassword), Prompt(pad));
        Type(pad, "1234");
        sec = Start(EditSecurity.class, shadowOf(pad).getNextStartedActivity());
        assertNotEquals("1234", s.GetSetting("NewPassword")); // stored hashed
        assertEquals(View.VISIBLE, sec.findViewById(R.id.ChangeButton).getVisibility());
        assertEquals(View.GONE, sec.findViewById(R.id.setButton).getVisibility());

        // The next start asks for it: a wrong PIN is refused, the right one opens MainActivity.
        SecurityHelper.isAuthorized = false;
        EnterMainActivity start = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        Idle(2000);
        assertEquals(main.getString(R.string.EnterPassword), Prompt(start));
        Type(start, "9999");
        assertEquals(main.getString(R.string.IncorrectPassword), Prompt(start));
        // A wrong PIN starts no activity; only the prompt changes.
        assertNull(shadowOf(start).getNextStartedActivity());
        Type(start, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Change: the old PIN first (a wrong one is refused), then the new one twice.
        sec.findViewById(R.id.ChangeButton).performClick();
        pad = Start(EnterMainActivity.class, shadowOf(sec).getNextStartedActivity());
        assertEquals(main.getString(R.string.EnterOldPassword), Prompt(pad));
        Type(pad, "4321");
        assertEquals(main.getString(R.string.IncorrectPasswordEnterOldPassword), Prompt(pad));
        Type(pad, "1234");
        assertEquals(main.getString(R.string.EnterNewPassword), Prompt(pad));
        Type(pad, "2222");
        Type(pad, "2222");
        // After the new PIN is entered twice, the pad returns to EditSecurity.
        assertEquals(EditSecurity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("2222", s.GetSetting("NewPassword"));
        // CheckPassword confirms that the stored hash matches 2222, not just that it differs from
        // the plain text.
        assertTrue(SecurityHelper.CheckPassword(s.GetSetting("NewPassword"), "2222"));

        // Disable: the next start shows no PIN pad.
        sec.findViewById(R.id.ResetPasswordButton).performClick();
        // ResetPasswordButton switches PasswordProtection off.
        assertEquals("false", s.GetSetting("PasswordProtection"));
        SecurityHelper.isAuthorized = false;
        start = Start(EnterMainActivity.class, shadowOf(sec).getNextStartedActivity());
        // With protection off, no PIN prompt view exists on the start screen.
        assertNull(start.findViewById(R.id.textView2));
        Idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void FingerprintOnlyWhereTheDeviceSupportsIt() {
        MainActivity main = StartApp();
        SettingsDAL s = new SettingsDAL(main);
        // The fingerprint option is tested with PIN protection on and the session marked
        // authorized.
        s.UpdateSetting("PasswordProtection", "true");
        SecurityHelper.isAuthorized = true;
        // No fingerprint hardware: no checkbox.
        EditSecurity sec = Start(EditSecurity.class, OpenSetting(main, 6));
        assertEquals(View.GONE, sec.findViewById(R.id.checkBoxEnableFingerPrint).getVisibility());

        // Hardware, a secure lock screen and the permission, but no finger enrolled: its message.
        ShadowFingerprintManager fm = Shadow.extract(main.getSystemService(Context.FINGERPRINT_SERVICE));
        // All three device conditions are set, and then the screen is rebuilt so that it reads
        // them.
        fm.setIsHardwareDetected(true);
        shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sec = Start(EditSecurity.class, OpenSetting(main, 6));
        CheckBox box = sec.findViewById(R.id.checkBoxEnableFingerPrint);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertEquals(main.getString(R.string.NoRegisteredFingerprint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused tick is undone and the stored setting stays false.
        assertFalse(box.isChecked());
        assertEquals("false", s.GetSetting("FINGERPRINT_ENABLED", "false"));

        // Supported: it turns on, explained, and is stored.
        fm.setDefaultFingerprints(1);
        box.performClick();
        assertEquals(main.getString(R.string.FingerPrintUsageExplanation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(box.isChecked());
        assertEquals("true", s.GetSetting("FINGERPRINT_ENABLED"));
    }
}
