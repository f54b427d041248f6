/*
 * Tests that bank SMS templates can be added, edited and deleted through the settings screens, and
 * that incoming bank SMS and a banking app notification are turned into transactions. Templates
 * for the parsing tests are written straight through the DAL. Each one ties a card's last digits
 * (or, for the app notification, its package name) to a withdraw account and a transfer account.
 * Messages are fed in as a system SMS broadcast built from hand-made PDUs, or by calling the
 * notification listener service directly. Each test then waits until the new rows are saved and
 * finds them by their exact comment text to check type, signed amount and account.
 */
package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.ic.myMoneyTracker.Activities.EditSmsTemplate;
import com.ic.myMoneyTracker.Activities.SmsSettingsActivity;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.SmsTemplateDal;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Models.eBankType;
import com.ic.myMoneyTracker.SmsReader.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Bank SMS templates, and bank SMS / Monobank notifications becoming transactions. */
public class SmsTest extends AppTest {

    /**
     * This is the index of the named account in GetAllAccountsList(false), which the account
     * picker in the editor is expected to follow. It returns -1 when no account has that name.
     */
    private static int AccountPosition(String name) {
        List<AccountModel> accounts = new AccountsDAL(RuntimeEnvironment.getApplication()).GetAllAccountsList(false);
        for (int i = 0; i < accounts.size(); i++)
            if (accounts.get(i).AccountName.equals(name))
                return i;
        return -1;
    }

    @Test
    public void AddEditDeleteTemplate() {
        ActivityController<SmsSettingsActivity> list = Robolectric.buildActivity(SmsSettingsActivity.class, OpenSetting(StartApp(), 20)).setup();
        SmsSettingsActivity settings = list.get();
        // Adding a template first asks for SMS permissions. RECEIVE_SMS is granted and its result
        // delivered, then READ_SMS must be the next request, and only after both answers is the
        // editor started.
        shadowOf(settings).clickMenuItem(R.id.menu_SmsSettings_Add);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        settings.onRequestPermissionsResult(5364, new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.READ_SMS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        settings.onRequestPermissionsResult(5365, new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});

        EditSmsTemplate editor = Robolectric.buildActivity(EditSmsTemplate.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Rows 1 to 5 of the editor are name, bank type, withdraw account, transfer account and
        // last four digits.
        TapItem(editor, R.id.EditSmsTemplateListView, 1);
        EnterText("Aval card");
        TapItem(editor, R.id.EditSmsTemplateListView, 2);
        Select(1); // AVAL
        TapItem(editor, R.id.EditSmsTemplateListView, 3);
        Select(AccountPosition(app.getString(R.string.dbDefaultCreditCard)));
        shadowOf(editor).clickMenuItem(R.id.menu_Template_Update);
        // The template is refused with a toast until the row 4 account is chosen, and again until
        // the digits are entered. The zero count below confirms that nothing was saved in between.
        assertEquals(app.getString(R.string.choose_withdraw_account), ShadowToast.getTextOfLatestToast());
        TapItem(editor, R.id.EditSmsTemplateListView, 4);
        Select(AccountPosition(app.getString(R.string.dbDefaultCash)));
        shadowOf(editor).clickMenuItem(R.id.menu_Template_Update);
        assertEquals(app.getString(R.string.Enter_last_four_Digits), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new SmsTemplateDal(app).GetItems().size());
        TapItem(editor, R.id.EditSmsTemplateListView, 5);
        EnterText("5678");
        shadowOf(editor).clickMenuItem(R.id.menu_Template_Update);

        SmsTemplateModel saved = new SmsTemplateDal(app).GetItems().get(0);
        assertEquals("Aval card", saved.TemplateName);
        assertEquals(eBankType.AVAL, saved.BankType);
        assertEquals(app.getString(R.string.dbDefaultCreditCard), saved.Account.AccountName);
        assertEquals(app.getString(R.string.dbDefaultCash), saved.TransferToAccount.AccountName);
        assertEquals("5678", saved.cardNumberLast4Digits);

        // Pausing and resuming makes the settings list reload, so the newly saved template
        // appears.
        list.pause().resume();
        ListView rows = settings.findViewById(R.id.smsSettingsListView1);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        Intent edit = shadowOf(settings).getNextStartedActivity();
        // The edit intent carries the saved template, so the rename is stored under the same
        // _GuidId.
        editor = Robolectric.buildActivity(EditSmsTemplate.class, edit).setup().get();
        TapItem(editor, R.id.EditSmsTemplateListView, 1);
        EnterText("Aval salary card");
        shadowOf(editor).clickMenuItem(R.id.menu_Template_Update);
        assertEquals("Aval salary card", new SmsTemplateDal(app).GetItem(saved._GuidId).TemplateName);

        // A new editor is built from the same intent for the delete, after which the template can
        // no longer be read back.
        editor = Robolectric.buildActivity(EditSmsTemplate.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menu_Template_Delete);
        assertNull(new SmsTemplateDal(app).GetItem(saved._GuidId));
    }

    private static AccountModel Account(int nameId) {
        Application app = RuntimeEnvironment.getApplication();
        // Accounts are matched by their localized default names. With no match the result is null,
        // and any caller reading .Id fails.
        for (AccountModel a : new AccountsDAL(app).GetAllAccountsList(false))
            if (a.AccountName.equals(app.getString(nameId)))
                return a;
        return null;
    }

    /**
     * Saves a template without the UI. Account and TransferToAccount are looked up by their
     * default name resource ids.
     */
    private static void Template(eBankType bank, String digits, int account, int transferTo) {
        SmsTemplateDal dal = new SmsTemplateDal(RuntimeEnvironment.getApplication());
        SmsTemplateModel t = dal.NewItem();
        t.BankType = bank;
        t.cardNumberLast4Digits = digits;
        t.Account = Account(account);
        t.TransferToAccount = Account(transferTo);
        dal.UpdateItem(t);
    }

    /** One SMS-DELIVER PDU (3GPP TS 23.040) from a numeric sender, text in UCS-2. */
    private static byte[] Pdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                   // no service centre address
        pdu.write(0x04);                                   // SMS-DELIVER, no more messages
        pdu.writeBytes(new byte[]{0x0B, (byte) 0x91, (byte) 0x83, 0x40, 0x44, 0x21, 0x43, (byte) 0xF5}); // +38044412345
        pdu.write(0x00);                                   // protocol identifier
        pdu.write(0x08);                                   // data coding: UCS-2
        pdu.writeBytes(new byte[]{(byte) 0x91, 0x30, 0x21, 0x41, 0x52, 0x00, 0x00}); // 19-03-12 14:25:00
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is the number of octets in the UTF-16BE body, two per character, so a
        // 70-character part gives 140.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** The SMS_RECEIVED broadcast the system sends, the text split over PDUs of 70 characters. */
    private static void ReceiveSms(String text) {
        List<Object> pdus = new ArrayList<>();
        // Splitting at 70 characters keeps each UCS-2 part within 140 octets. An 85-character text
        // becomes parts of 70 and 15, carried in one broadcast.
        for (int i = 0; i < text.length(); i += 70)
            pdus.add(Pdu(text.substring(i, Math.min(text.length(), i + 70))));
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus.toArray());
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The idle lets the registered SMS receiver run.
        Idle(10);
    }

    private static TransactionModel Find(String comments) {
        // It returns the first transaction whose comment equals the text exactly, leading space
        // included, or null when none does.
        for (TransactionModel t : new TransactionDAL(RuntimeEnvironment.getApplication()).GetAllTransactions(-1))
            if (comments.equals(t.TransactionComments))
                return t;
        return null;
    }

    private static void Check(String comments, eCategoryType type, float amount, int account) {
        TransactionModel t = Find(comments);
        assertEquals(type, t.Category.CategoryType);
        // The amount is checked as stored, already signed and converted into the account's
        // currency.
        assertEquals(amount, t.TransactionAmmount, 0.001);
        assertEquals(Account(account).Id, t.AccountID);
    }

    @Test
    public void BankMessagesBecomeTransactions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline: a currency with no stored rate is kept at rate 1 instead of being looked up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Default data: Cash and Credit card in USD, Savings in EUR, 1 USD = 0.8 EUR.
        Template(eBankType.KREDOBANK, "1234", R.string.dbDefaultSavings, R.string.dbDefaultCash);
        Template(eBankType.AVAL, "5678", R.string.dbDefaultCreditCard, R.string.dbDefaultCash);
        Template(eBankType.SBERBANK, "4321", R.string.dbDefaultCash, R.string.dbDefaultSavings);
        Template(eBankType.ALFABANK, "9012", R.string.dbDefaultSavings, R.string.dbDefaultCash);
        Template(eBankType.MONOBANK, "com.ftband.mono", R.string.dbDefaultSavings, R.string.dbDefaultCash);
        // The count before the messages arrive lets the assertions count only new transactions.
        int before = new TransactionDAL(app).GetAllTransactions(-1).size();

        // Card digits 0000 match no template, so this message adds nothing. That is why five
        // transactions are expected from five SMS and one notification.
        ReceiveSms("KREDOBANK KUPIVLIA ATB LVIV 10.00USD CARD**0000 ZALYSHOK 990.00USD"); // no template
        ReceiveSms("KREDOBANK KUPIVLIA SILPO KYIV 25.00USD CARD**1234 ZALYSHOK 965.00USD");
        ReceiveSms("Kartka *5678. Vasha operatsija: 12.03 14:25 ATM KYIV 200.00 USD Zalyshok: 800.00 USD");
        ReceiveSms("VISA4321 12.03.19 14:25 Покупка 150.50$ TEREMOK Баланс: 849.50$");
        ReceiveSms("-125.50USD. Karta *9012. Pokupka SILPO KYIV. Dostupno 4874.50USD");
        Notification n = new Notification.Builder(app, "mono").setContentTitle("Поповнення")
                .setContentText("100.00$ \u0412i\u0434: Іван Петренко").build();
        // The listener service is built and fed a posted notification directly. Its package
        // matches the value stored in the last template's digits field.
        NotificationReceiver listener = Robolectric.buildService(NotificationReceiver.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.ftband.mono", "com.ftband.mono", 1, null,
                10123, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        // Saving may finish after the broadcast returns, so the test waits for five new rows. The
        // exact count then shows that no sixth was added.
        WaitFor(() -> new TransactionDAL(app).GetAllTransactions(-1).size() >= before + 5);
        assertEquals(before + 5, new TransactionDAL(app).GetAllTransactions(-1).size());

        // 25 USD is charged on the Savings account, which is in EUR, so it is stored as 25 × 0.8 =
        // -20.
        Check(" KREDOBANK KUPIVLIA SILPO KYIV", eCategoryType.Expense, -20f, R.string.dbDefaultSavings);
        String aval = " Vasha operatsija: 12.03 14:25 ATM KYIV 200.00 USD Zalyshok: 800.00 USD";
        // An ATM withdrawal on the card becomes a transfer to the template's transfer account,
        // Cash. Both are in USD, so 200 leaves and 200 arrives.
        Check(aval, eCategoryType.Transfer, -200f, R.string.dbDefaultCreditCard);
        assertEquals(Account(R.string.dbDefaultCash).Id, Find(aval).TransferToAccountID);
        assertEquals(200f, Find(aval).TransferToAmmount, 0.001);
        // Cash is in USD, so the 150.50 spent is stored without conversion.
        Check(" 150.50$ TEREMOK Баланс: 849.50$", eCategoryType.Expense, -150.5f, R.string.dbDefaultCash);
        // 125.50 USD on the EUR Savings account gives 125.5 × 0.8 = -100.4.
        Check(" Karta *9012. Pokupka SILPO KYIV. Dostupno 4874.50USD", eCategoryType.Expense, -100.4f, R.string.dbDefaultSavings);
        // A top-up notification becomes income: 100 USD into Savings gives 100 × 0.8 = 80.
        Check(" \u0412i\u0434: Іван Петренко", eCategoryType.Income, 80f, R.string.dbDefaultSavings);
    }

    @Test
    public void MonobankWithdrawalKeepsItsAmount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no network, the currency rate is not looked up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Template(eBankType.MONOBANK, "com.ftband.mono", R.string.dbDefaultCreditCard, R.string.dbDefaultCash);
        int before = new TransactionDAL(app).GetAllTransactions(-1).size();
        // a commission is named, but the word before "Банкомат" is no amount
        Notification n = new Notification.Builder(app, "mono").setContentTitle("Готівка")
                .setContentText("200.00$ KYIV Видача Банкомат Комісія 0.00$").build();
        // The notification reaches the listener directly, as in the test above.
        NotificationReceiver listener = Robolectric.buildService(NotificationReceiver.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.ftband.mono", "com.ftband.mono", 1, null,
                10124, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        // This waits for the single transaction the notification should add.
        WaitFor(() -> new TransactionDAL(app).GetAllTransactions(-1).size() >= before + 1);
        String comments = " KYIV Видача Банкомат Комісія 0.00$";
        // The card account is in USD, so the withdrawal keeps its 200. The zero commission does
        // not change the amount that leaves or the 200 that arrives in Cash.
        Check(comments, eCategoryType.Transfer, -200f, R.string.dbDefaultCreditCard);
        assertEquals(200f, Find(comments).TransferToAmmount, 0.001);
    }
}
