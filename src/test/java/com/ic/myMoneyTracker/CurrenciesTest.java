/*
 * Tests currencies against a local exchange-rate server that is started before each test and
 * stopped after it, with its address passed in through system properties. The tests add a currency
 * and fetch rates, cope with a server that is down or wrong, edit a rate by hand, delete a
 * currency in use, run the daily sync service, use the converter, and open a currency that does
 * not exist. A fresh install provides USD as the default and EUR with a stored EUR→USD rate of
 * 1.25, and several expected values depend on that. Fetched rates are compared against
 * RateServer.rate, so they follow the server's table.
 */
package com.ic.myMoneyTracker;

import static com.ic.myMoneyTracker.EntitiesTest.AlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.fxexchangerate.RateServer;
import com.ic.myMoneyTracker.Activities.CurrencyConverterActivity;
import com.ic.myMoneyTracker.Activities.CurrencySettingsActivity;
import com.ic.myMoneyTracker.Activities.EditCurrency;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.CurrencyHelper;
import com.ic.myMoneyTracker.Helpers.ExchangeRateHelper;
import com.ic.myMoneyTracker.Models.ExchangeRateModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Services.ExchangeRateSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesTest extends AppTest {

    RateServer server;

    @Before
    public void StartRateServer() throws Exception {
        // Port 0 picks any free port, and setProperties publishes the server's address for the app
        // to use.
        server = RateServer.start(0);
        server.setProperties();
    }

    @After
    public void StopRateServer() {
        server.stop();
        // Both properties are cleared so that a later test does not inherit an address or probe
        // setting from this one.
        System.clearProperty("exchangerate.probe");
        System.clearProperty("exchangerate.url");
    }

    static int CodePosition(List<GenericUIListModel> codes, String code) {
        // Finds a code's position by ItemName; a code that is not in the list fails with an
        // AssertionError naming it.
        for (int i = 0; i < codes.size(); i++)
            if (codes.get(i).ItemName.equals(code))
                return i;
        throw new AssertionError(code);
    }

    /** Opens the currency at this row of the currency list for editing. */
    static ActivityController<EditCurrency> OpenCurrency(ActivityController<CurrencySettingsActivity> list, int row) {
        Tap((AdapterView<?>) list.get().findViewById(R.id.currenciesListView1), row);
        return Next(list.get(), EditCurrency.class);
    }

    static ActivityController<CurrencySettingsActivity> OpenCurrencies(MainActivity main) {
        main.Currencies_Click(null);
        return Next(main, CurrencySettingsActivity.class);
    }

    @Test
    public void AddCurrencyAndGetRatesFromServer() throws Exception {
        MainActivity main = StartApp();
        ActivityController<CurrencySettingsActivity> list = OpenCurrencies(main);
        // A fresh install has two currencies, USD and EUR.
        assertEquals(2, ((ListView) list.get().findViewById(R.id.currenciesListView1)).getCount());

        // add Pound (GBP); USD (default) and EUR come with a fresh install, with codes
        shadowOf(list.get()).clickMenuItem(R.id.menu_Currencies_Add);
        ActivityController<EditCurrency> edit = Next(list.get(), EditCurrency.class);
        ListView lv = edit.get().findViewById(R.id.ManageCurrencyListView);
        // Editor rows as used here: 1 is the name, 2 the code picker, 5 a yes/no value, and 7 the
        // rate against USD, which shows "?" while no rate is known.
        Tap(lv, 1);
        EnterText("Pound");
        Tap(lv, 2);
        // The code's position is looked up in the same list the picker shows, instead of being
        // hard-coded.
        Select(CodePosition(CurrencyHelper.GetCorrencyCodes(main, true), "GBP"));
        assertEquals("? USD", RowValue(edit.get(), R.id.ManageCurrencyListView, 7));

        edit.get().findViewById(R.id.buttonGetRates).performClick();
        WaitFor(() -> main.getString(R.string.ExchangeRatesUpdated).equals(ShadowToast.getTextOfLatestToast()));
        CurrencyDAL dal = new CurrencyDAL(main);
        for (String[] pair : new String[][]{{"GBP", "USD"}, {"USD", "GBP"}, {"GBP", "EUR"}, {"EUR", "GBP"}, {"USD", "EUR"}, {"EUR", "USD"}})
            assertEquals(RateServer.rate(pair[0], pair[1]), dal.GetExchangeRateByCode(pair[0], pair[1]), 0.0001);
        // The row shows the fetched GBP→USD rate rounded to four decimals.
        assertEquals("1.2719 USD", RowValue(edit.get(), R.id.ManageCurrencyListView, 7));
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CurrencySettings_Update);
        // The new currency is given id 3, after USD and EUR.
        assertEquals("Pound", dal.GetCurrency(3).Name);
        assertEquals(RateServer.rate("GBP", "USD"), dal.GetExchangeRateByCode("GBP", "USD"), 0.0001);
    }

    @Test
    public void GetRatesWithServerDownSaysNoInternet() throws Exception {
        MainActivity main = StartApp();
        // The server is stopped only after the app has started, and row 1 of the list is EUR.
        server.stop();
        ActivityController<EditCurrency> edit = OpenCurrency(OpenCurrencies(main), 1);
        edit.get().findViewById(R.id.buttonGetRates).performClick();
        WaitFor(() -> main.getString(R.string.NoInternet).equals(ShadowToast.getTextOfLatestToast()));
        // A failed fetch leaves the stored 1.25 untouched.
        assertEquals(1.25f, new CurrencyDAL(main).GetExchangeRateByCode("EUR", "USD"), 0.0001);
    }

    @Test
    public void RateEditedByHandStoresItsInverse() {
        MainActivity main = StartApp();
        ActivityController<EditCurrency> edit = OpenCurrency(OpenCurrencies(main), 1);
        ListView lv = edit.get().findViewById(R.id.ManageCurrencyListView);
        assertEquals(main.getString(R.string.yes), RowValue(edit.get(), R.id.ManageCurrencyListView, 5));
        Tap(lv, 7);
        EnterAmount("1.1");
        assertEquals("1.1 USD", RowValue(edit.get(), R.id.ManageCurrencyListView, 7));
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CurrencySettings_Update);
        CurrencyDAL dal = new CurrencyDAL(main);
        assertEquals(1.1f, dal.GetExchangeRateByCode("EUR", "USD"), 0.0001);
        // Saving stores the rate entered by hand and also its inverse, USD→EUR = 1 / 1.1 ≈ 0.9091.
        assertEquals(1 / 1.1f, dal.GetExchangeRateByCode("USD", "EUR"), 0.0001);
    }

    @Test
    public void FailedRateFetchKeepsStoredRates() throws Exception {
        MainActivity main = StartApp();
        // the server answers, but not with a rate feed: every fetch fails
        System.setProperty("exchangerate.url", server.getBase() + "none/@source/@dest.xml");
        try {
            // UpdateExchangeRates is called directly and has to throw here; if it returns
            // normally, fail() ends the test.
            new ExchangeRateHelper().UpdateExchangeRates(main);
            fail();
        } catch (Exception expected) {
        }
        CurrencyDAL dal = new CurrencyDAL(main);
        assertEquals(1.25f, dal.GetExchangeRateByCode("EUR", "USD"), 0.0001);
        // Both directions stay as they were: 1.25 and its inverse 0.8.
        assertEquals(0.8f, dal.GetExchangeRateByCode("USD", "EUR"), 0.0001);
    }

    @Test
    public void DeletingUsedCurrencyAsksFirst() {
        MainActivity main = StartApp();
        ActivityController<EditCurrency> edit = OpenCurrency(OpenCurrencies(main), 1);
        // EUR is in use, so Delete first asks for confirmation, and nothing is removed until Yes
        // is given.
        shadowOf(edit.get()).clickMenuItem(R.id.menu_CurrencySettings_Delete);
        assertEquals(main.getString(R.string.CurrencyInUse), AlertMessage());
        assertEquals(2, new CurrencyDAL(main).GetAllCurrencies().size());
        Yes();
        assertTrue(edit.get().isFinishing());
        assertEquals(1, new CurrencyDAL(main).GetAllCurrencies().size());
        // The rates of the deleted currency go with it, and the lookup then returns -1, the value
        // given for a pair with no stored rate.
        assertEquals(-1f, new CurrencyDAL(main).GetExchangeRateByCode("USD", "EUR"), 0);
    }

    @Test
    public void DailyRefreshUpdatesRatesOnceADayAndNotifies() {
        MainActivity main = StartApp();
        Intent sync = null;
        // Start-up queues services, and the last ExchangeRateSyncService intent is kept so the
        // service can be run by hand.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(ExchangeRateSyncService.class.getName()))
                sync = i;
        ActivityController<CurrencySettingsActivity> list = OpenCurrencies(main);
        ((Switch) list.get().findViewById(R.id.AutoUpdateSwitch)).setChecked(true);
        // The switch saves its state as the string "true" in the AUTOUPDATE_EXCHANGERATE setting.
        assertEquals("true", new SettingsDAL(main).GetSetting("AUTOUPDATE_EXCHANGERATE"));

        // Robolectric does not run started services, so the handler is invoked once here.
        Robolectric.buildIntentService(ExchangeRateSyncService.class, sync).create().handleIntent();
        CurrencyDAL dal = new CurrencyDAL(main);
        assertEquals(RateServer.rate("EUR", "USD"), dal.GetExchangeRateByCode("EUR", "USD"), 0.0001);
        assertEquals(RateServer.rate("USD", "EUR"), dal.GetExchangeRateByCode("USD", "EUR"), 0.0001);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 5808, and its text shows one EUR in USD to four
        // decimals; trim drops surrounding whitespace.
        Notification n = shadowOf(manager).getNotification(5808);
        assertEquals(main.getString(R.string.CurrenciesExchangeRateUpdated), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 EUR = 1.0884 USD", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());

        // later the same day: nothing is fetched again
        manager.cancelAll();
        // The first rate of currency 2 is EUR→USD, as the check below shows; it is set to 2 by
        // hand so that an unwanted refetch would overwrite it.
        List<ExchangeRateModel> rates = dal.GetExcanageRates(2);
        rates.get(0).Rate = 2;
        dal.UpdateExchanegRatesForCurrency(2, rates, true);
        Robolectric.buildIntentService(ExchangeRateSyncService.class, sync).create().handleIntent();
        // A second run on the same day posts no notification and leaves the hand-set rate of 2 as
        // it is.
        assertEquals(null, shadowOf(manager).getNotification(5808));
        assertEquals(2f, dal.GetExchangeRateByCode("EUR", "USD"), 0);

        // the next day it is
        new SettingsDAL(main).UpdateSetting("LAST_AUTOUPDATE_EXCHANGERATE_TIME", String.valueOf(System.currentTimeMillis() - 86400000L));
        Robolectric.buildIntentService(ExchangeRateSyncService.class, sync).create().handleIntent();
        assertEquals(RateServer.rate("EUR", "USD"), dal.GetExchangeRateByCode("EUR", "USD"), 0.0001);
        assertNotNull(shadowOf(manager).getNotification(5808));
    }

    static String Summary(Activity a) {
        return Text(a, R.id.textViewSummary);
    }

    @Test
    public void ConverterUsesStoredRateSwapsAndFetchesMissingPair() throws Exception {
        MainActivity main = StartApp();
        main.Converter_Click(null);
        CurrencyConverterActivity c = Next(main, CurrencyConverterActivity.class).get();
        // The converter opens on the stored pair, EUR→USD at 1.25.
        assertEquals("1 EUR = 1.25 USD", Summary(c));
        // Row 1 is the amount, so entering 100 gives 100 × 1.25 = 125.
        Tap((AdapterView<?>) c.findViewById(R.id.ConverterListView), 1);
        EnterAmount("100");
        assertEquals("100 EUR = 125 USD", Summary(c));

        // buttonRevert swaps source and destination, and 100 USD × 0.8 gives 80 EUR.
        c.findViewById(R.id.buttonRevert).performClick();
        Idle(100);
        assertEquals("100 USD = 80 EUR", Summary(c));

        // USD -> GBP has no stored rate: it is fetched from the rate server (and not stored)
        Spinner dest = c.findViewById(R.id.DestSpinner);
        List<GenericUIListModel> codes = new ArrayList<>();
        for (int i = 0; i < dest.getCount(); i++)
            codes.add((GenericUIListModel) dest.getItemAtPosition(i));
        dest.setSelection(CodePosition(codes, "GBP"));
        // No rate is stored for USD→GBP, so it is fetched in the background, hence the wait; the
        // result, 78.62 GBP, comes from the server's rate.
        WaitFor(() -> Summary(c).equals("100 USD = 78.62 GBP"));
        // The fetched rate is only used for display: the stored lookup still returns -1.
        assertEquals(-1f, new CurrencyDAL(main).GetExchangeRateByCode("USD", "GBP"), 0);
        // The chosen destination code is saved in the DEST_CUR_CODE1 setting.
        assertEquals("GBP", new SettingsDAL(main).GetSetting("DEST_CUR_CODE1"));
    }

    @Test
    public void EditingMissingCurrencyGoesBackToMain() {
        MainActivity main = StartApp();
        // No currency has id 99, so the edit screen is expected to start MainActivity instead of
        // showing an editor.
        EditCurrency edit = Robolectric.buildActivity(EditCurrency.class,
                new Intent(main, EditCurrency.class).putExtra("CurrencyID", 99)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
