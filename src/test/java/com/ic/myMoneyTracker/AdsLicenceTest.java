/*
 * Two Robolectric tests built on AppTest's fresh install. The first starts the app from the
 * launcher, opens the Settings tab and taps the "No ads" row. It then checks that the screen this
 * opens shows the ANDROID_ID set beforehand. The second gives ActivatorActivity a licence file
 * whose payload is random bytes. It then checks for the error text, that the app is still
 * unlicensed and that no key was saved.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.ActivatorActivity;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Activities.NoAds;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Ads and the "No ads" screen for an unlicensed user; an unverifiable licence file is refused. */
public class AdsLicenceTest extends AppTest {

    @Test
    public void UnlicensedUserSeesBannerAndNoAdsEntryWithDeviceId() {
        // The id is written before the app starts, and the test later expects exactly this string
        // in NoAds' device id view.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6789");
        MainActivity main = StartApp();
        // One child in Adslayout stands for the banner added for an unlicensed user.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.Adslayout)).getChildCount());

        // Tab index 3 is the Settings tab, the same index OpenSetting uses. The idle lets the
        // tab's list fill.
        main.getActionBar().setSelectedNavigationItem(3);
        Idle(100);
        ListView settings = main.findViewById(R.id.settingsListView1);
        int noAds = -1;
        for (int i = 0; i < settings.getAdapter().getCount(); i++)
            if (((GenericUIListModel) settings.getAdapter().getItem(i)).ItemId == 14) noAds = i;
        assertEquals(main.getString(R.string.title_activity_no_ads), ((GenericUIListModel) settings.getAdapter().getItem(noAds)).ItemName);
        settings.performItemClick(null, noAds, noAds);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoAds.class.getName(), next.getComponent().getClassName());
        NoAds screen = Robolectric.buildActivity(NoAds.class, next).setup().get();
        assertEquals("5a1b2c3d4e5f6789", ((TextView) screen.findViewById(R.id.textViewDeviceId)).getText().toString());
    }

    @Test
    public void LicenceFileThatDoesNotVerifyIsRefused() throws Exception {
        byte[] garbage = new byte[128];
        // A fixed seed gives the same bytes on every run, so a failure repeats the same way.
        new Random(7).nextBytes(garbage);
        File file = temp.newFile("MyMoneyTracker.lic");
        Files.write(file.toPath(), ("MyMoneyTracker-" + Base64.encodeToString(garbage, Base64.NO_WRAP)).getBytes());

        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        assertEquals(activator.getString(R.string.IncorrectLicense),
                ((TextView) activator.findViewById(R.id.textView12345)).getText().toString());
        assertFalse(LicenseHelper.IsLicensed(activator, true));
        // After a refused file, the preferences must hold no licence key.
        assertNull(activator.getSharedPreferences(LicenseHelper.SETTING_FILE, 0).getString(LicenseHelper.LIC_KEY, null));
    }
}
