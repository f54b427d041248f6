/*
 * Checks, under Robolectric, the first-run state of the app, PIN creation and checking on the
 * launcher's PIN pad, fingerprint login and the one-time fingerprint proposal, and the account
 * list of the balance tab. The login tests seed the app's settings through SettingsDAL before
 * building the activity that reads them. StartMain and Type drive the screens, and the assertions
 * read results back through the DAL classes as well as from the views.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.EditSecurity;
import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;

/** Start, PIN and fingerprint login, fingerprint proposal, balance tab. */
public class StartLoginAndBalanceTest extends AppTest {

    /** Starts the app and closes the quick-start prompt a fresh install shows. */
    static MainActivity StartMain() {
        // The latest dialog is dismissed without checking which one it is;
        // FreshInstallStartsWithSeededData asserts that right after start it is the quick-start
        // one.
        MainActivity main = StartApp();
        ShadowDialog.getLatestDialog().dismiss();
        return main;
    }

    /** Taps the PIN pad keys by their labels; 'K' is OK. */
    private static void Type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // Only 'K' maps to the localized OK label; every other character is its own label, so
            // "12K" taps the 1 key, the 2 key, then OK.
            String label = c == 'K' ? a.getString(R.string.Ok) : String.valueOf(c);
            ArrayList<View> found = new ArrayList<>();
            a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any view whose text contains the label, ignoring case, so
            // the exact-equals check keeps only Buttons labelled with the key itself; if two
            // buttons carry the same label, both are clicked.
            for (View v : found)
                if (v instanceof Button && ((Button) v).getText().toString().equals(label)) v.performClick();
        }
    }

    @Test
    public void FreshInstallStartsWithSeededData() {
        MainActivity main = StartApp();
        assertEquals(main.getString(R.string.QuickStartTutorial), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // The counts pin the seeded data: three accounts, seven categories, USD as default
        // currency and seven transactions; the balance tests below rely on the same seed.
        assertEquals(3, new AccountsDAL(main).GetAllAccountsList(true).size());
        assertEquals(7, new CategoryDAL(main).GetAllCategories().size());
        assertEquals("USD", new CurrencyDAL(main).GetDefaultCurrency().Name);
        assertEquals(7, new TransactionDAL(main).GetAllTransactions(-1).size());
    }

    @Test
    public void PinIsCreatedTwiceThenChecked() {
        SettingsDAL dal = new SettingsDAL(RuntimeEnvironment.getApplication());
        dal.UpdateSetting("PasswordProtection", "true");
        EnterMainActivity pad = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        TextView message = pad.findViewById(R.id.textView2);
        // First entry 12, confirmation 21: the two differ.
        Type(pad, "12K21K");
        assertEquals(pad.getString(R.string.PasswordsNotMatch), message.getText().toString());
        // Matching entries create the PIN, and the pad then opens EditSecurity rather than
        // MainActivity.
        Type(pad, "1234K1234K");
        assertEquals(EditSecurity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("1234", dal.GetSetting("NewPassword", "-1")); // stored hashed

        // A fresh pad now finds a PIN stored, so it checks entries instead of creating one.
        pad = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        Type(pad, "99K");
        assertEquals(pad.getString(R.string.IncorrectPassword), ((TextView) pad.findViewById(R.id.textView2)).getText().toString());
        // The wrong PIN started nothing; getNextStartedActivity also removes each intent it
        // returns, so later checks see only newer starts.
        assertNull(shadowOf(pad).getNextStartedActivity());
        Type(pad, "1234K");
        assertEquals(MainActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());

        // A PIN that an earlier version stored in plain text is still accepted.
        dal.UpdateSetting("NewPassword", "5678");
        pad = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        Type(pad, "5678K");
        assertEquals(MainActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void FingerprintLogsInAndIsProposedOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets the fingerprint feature, detected hardware, one enrolled fingerprint, a secure
        // keyguard and the USE_FINGERPRINT permission; the fingerprint icon is asserted visible
        // once all five are in place.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(ctx.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SettingsDAL dal = new SettingsDAL(ctx);
        dal.UpdateSetting("PasswordProtection", "true");
        // The PIN is stored in plain text here; PinIsCreatedTwiceThenChecked shows such a value is
        // accepted.
        dal.UpdateSetting("NewPassword", "1234");
        dal.UpdateSetting("FINGERPRINT_ENABLED", "true");

        EnterMainActivity pad = Robolectric.buildActivity(EnterMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, pad.findViewById(R.id.imageViewFingerprint).getVisibility());
        // The shadow reports a successful scan to the callback the pad registered, so MainActivity
        // starts without any key typed.
        finger.authenticationSucceeds();
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // PIN on, fingerprint off: MainActivity proposes it once (quick start already seen).
        dal.UpdateSetting("FINGERPRINT_ENABLED", "false");
        // With quick start marked as seen, the latest alert dialog after setup is the fingerprint
        // proposal and not the quick-start prompt.
        dal.setSharedPreferencesSeting("QuickStartNew", "false");
        // The login intent is reused so MainActivity starts as it would after the PIN pad.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AlertDialog propose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.EnableFingerprintPrompt), shadowOf(propose).getMessage().toString());
        // The flag is already set before the proposal is answered, which keeps the second start
        // below silent.
        assertEquals("true", dal.GetSetting("FINGERPRINT_PROPOSE_DISPLAYED", "false"));
        propose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait gives the positive button's work time to start EditSecurity.
        Idle(100);
        assertEquals(EditSecurity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Reset clears the latest-dialog record, so the null check below proves the second start
        // showed no proposal at all.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void BalanceTabShowsAccountsAndCorrectsBalance() {
        MainActivity main = StartMain();
        // Navigation item 0 is the balance tab; the wait lets it build its account list.
        main.getActionBar().setSelectedNavigationItem(0);
        Idle(200);
        ListView list = main.findViewById(R.id.accountListView1);
        assertEquals(3, list.getCount());
        AccountModel cash = (AccountModel) list.getItemAtPosition(0);
        // Cash, the first row, starts at 359.5 and the three accounts total 859.5, so the other
        // two hold 500 between them.
        assertEquals(359.5f, cash.Balance, 0.001);
        // getView with a null convertView inflates a fresh row, so its text can be read even if
        // the list has not laid rows out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("359.5 USD", ((TextView) row.findViewById(R.id.accountTextView2)).getText().toString());
        TextView total = main.findViewById(R.id.textViewAllBalanceAmount);
        assertEquals("859.5 USD", total.getText().toString());

        // The correction sets Cash to 300: 300 − 359.5 = −59.5 is booked as a Correction
        // transaction on Cash, and the total drops from 859.5 to 800.
        LongPress(list, 0, 4);
        EnterAmount("300");
        assertEquals(300f, ((AccountModel) list.getItemAtPosition(0)).Balance, 0.001);
        assertEquals("800 USD", total.getText().toString());
        TransactionModel correction = null;
        for (TransactionModel t : new TransactionDAL(main).GetAllTransactions(-1))
            if (t.Category.CategoryName.equals("Correction")) correction = t;
        assertEquals(-59.5f, correction.TransactionAmmount, 0.001);
        assertEquals(cash.Id, correction.AccountID);
    }

    @Test
    public void BalanceTabDeleteAsksForUsedAccountAndRefusesLast() {
        MainActivity main = StartMain();
        main.getActionBar().setSelectedNavigationItem(0);
        Idle(200);
        ListView list = main.findViewById(R.id.accountListView1);
        LongPress(list, 2, 2); // Savings: no transactions, goes at once
        assertEquals(2, list.getCount());

        LongPress(list, 0, 2); // Cash: has transactions, asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.canontDeleteAccountInUseByTransactions), shadowOf(ask).getMessage().toString());
        // Confirming deletes Cash together with its transactions.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle(200);
        assertEquals(1, list.getCount());
        assertEquals(0, new TransactionDAL(main).GetAllTransactions(-1).size()); // all seeded ones were Cash's

        LongPress(list, 0, 2); // the last visible account stays
        assertEquals(main.getString(R.string.canontDeleteAccountOneActive),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // GetAllAccountsList(false) still holds one account, so the refusal left it in place.
        assertEquals(1, new AccountsDAL(main).GetAllAccountsList(false).size());
    }
}
