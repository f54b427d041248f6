/*
 * Lets the user edit one bank SMS template: its name, bank, default account, withdraw account and
 * the last four card digits. onResume loads the template named by the "TemplateId" intent extra,
 * or creates a new one, and then InitUI fills the list from the in-memory model through
 * BuildItemsList. Each row click opens a dialog. The dialog's close callback writes into model and
 * calls InitUI again, so the list is rebuilt from model after every change. Nothing reaches
 * storage until the update menu item passes ValidateInput; the delete item removes the template by
 * its id and closes the screen.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyCodeAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.SmsTemplateDal;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.Models.eBankType;
import com.ic.myMoneyTracker.Models.eNotificationChannel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class EditSmsTemplate extends Activity {

    /**
     * Template data access, created in onCreate and used to load, create, update and delete the
     * template being edited.
     */
    private SmsTemplateDal templateDal;
    /**
     * Supplies the account lists shown by both account pickers.
     */
    private AccountsDAL accDal;

    /**
     * Id taken from the launching intent; null means the screen is editing a new template.
     */
    private String templateId;
    /**
     * The template being edited. Every dialog writes into this object and the list is always
     * rebuilt from it, so it must be non-null before InitUI runs.
     */
    private SmsTemplateModel model;
    /**
     * Holds the activity as a Context for the notification check and the alert dialogs, which are
     * reached from anonymous listeners.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //привяжем тему к Активити
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_edit_sms_template);

        // Both data access objects must exist before onResume runs, because onResume uses
        // templateDal.
        templateDal = new SmsTemplateDal(this);
        accDal = new AccountsDAL(this);
        ctx = this;

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.Edit_Template);

        //для темы Classic установим иконку 036
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            ab.setIcon(R.drawable.icon_036);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Authorization is checked before any template data is loaded or shown.
        SecurityHelper.CheckAuthorization(this);

        Intent intent = getIntent();

        // The extra is read again on every resume, but it only matters while model is still null.
        templateId = intent.getStringExtra("TemplateId");
        if (templateId != null && model == null) {
            model = templateDal.GetItem(templateId);
        }

        // This runs on every resume. An existing template is loaded from storage only on the first
        // resume, so edits not yet saved are kept. A new template keeps its in-memory object, because model
        // is no longer null on later resumes.
        if (model == null) {
            model = templateDal.NewItem();
        }

        InitUI();
    }

    /**
     * Builds the rows in display order. ItemId is the key that the click handler in InitUI
     * switches on, so ids 1 to 5 here must match its cases. The notification channel row gets
     * ItemId -1, which matches no case, so it is display only.
     */
    private List<GenericUIListModel> BuildItemsList() {
        List<GenericUIListModel> list = new ArrayList<GenericUIListModel>();
        GenericUIListModel item;

        item = new GenericUIListModel();
        item.ItemName = getString(R.string.Template_Name);
        item.ItemValue = model.TemplateName;
        item.ImageResourceID = R.drawable.wedit_32_32;
        item.ItemId = 1;
        list.add(item);

        item = new GenericUIListModel();
        item.ItemName = getString(R.string.Bank_Name);
        item.ItemValue = model.GetBankName(this);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(model.BankType);
        item.ItemId = 2;
        list.add(item);

        item = new GenericUIListModel();
        item.ItemName = getString(R.string.NotificationChannel);
        // The channel is derived from the bank type, so this row changes whenever a different bank
        // is chosen.
        item.ItemValue = GetNotificationChannelDescription(SmsTemplateModel.GetNotificationChannel(model.BankType));
        item.ImageResourceID = -1;
        item.ItemId = -1;
        list.add(item);

        item = new GenericUIListModel();
        item.ItemName = getString(R.string.accountDef);
        // model.Account is read without a null check, so a loaded or new template must already
        // carry an account.
        item.ItemValue = model.Account.AccountName;
        item.ImageResourceID = model.Account.IconID;
        item.ItemId = 3;
        list.add(item);

        item = new GenericUIListModel();
        item.ItemName = getString(R.string.withdraw_operation);
        // Until a withdraw account is chosen, this row shows only its label. ValidateInput later
        // refuses to save in that state.
        if (model.TransferToAccount != null) {
            item.ItemValue = model.TransferToAccount.AccountName;
            item.ImageResourceID = model.TransferToAccount.IconID;
        }
        item.ItemId = 4;
        list.add(item);

        // для Монобанка поле с цифрами карты скрываем
        if(!ShouldHideCardDigits(model.BankType)){

            item = new GenericUIListModel();
            item.ItemName = getString(R.string.Last_four_digits_card_number);
            item.ItemValue = model.cardNumberLast4Digits;
            item.ImageResourceID = R.drawable.wedit_32_32;
            item.ItemId = 5;
            list.add(item);

        }

        return list;
    }

    /**
     * Returns true only for MONOBANK, and in that case it sets the card digits as a side effect,
     * so the emptiness check in ValidateInput passes even though the row is hidden.
     */
    private boolean ShouldHideCardDigits(eBankType bankType) {
        if(bankType == eBankType.MONOBANK){
            model.cardNumberLast4Digits = "com.ftband.mono"; // заполняем непустым значением,
            return true;                                     // чтобы проходила валидация
        }
        return false;
    }

    /**
     * Maps the channel to a localized label. Any value not handled by the switch gives an empty
     * string.
     */
    private String GetNotificationChannelDescription(eNotificationChannel channel) {
        switch (channel) {
            case SMS:
                return getString(R.string.SMS);
            case Notification:
                return getString(R.string.Notification);
        }
        return "";
    }

    /**
     * The secure setting holds the enabled notification listeners as a single string, and the
     * result is whether this package's name appears in it. Any exception thrown while reading or
     * searching it yields false, which leads CheckNotificationPermissions to show its prompt.
     */
    public boolean checkNotificationEnabled() {
        try {
            String notifications = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");
            String packageName = ctx.getPackageName();
            return notifications.contains(packageName);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new adapter is created on every call, so calling InitUI after a model change is how the
     * screen refreshes.
     */
    private void InitUI() {
        //адаптер для вывода элементов
        GenericManagementAdapter adapter = new GenericManagementAdapter(
                this,
                R.layout.list_item_generic,
                BuildItemsList()); //набор элементов

        final ListView listView = (ListView) findViewById(R.id.EditSmsTemplateListView);

        listView.setAdapter(adapter);
        // настраиваем обработчик нажатия
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListView lv = (ListView) findViewById(R.id.EditSmsTemplateListView);
                // The clicked row is taken back from the adapter by position, and its ItemId, not
                // the position, picks the action.
                GenericUIListModel item = (GenericUIListModel)lv.getItemAtPosition(position);

                switch (item.ItemId) {
                    case 1:
                        EnterNameItemClick();
                        break;

                    case 2:
                        SelectBankTypeItemClick();
                        break;

                    case 3:
                        SelectAccountItemClick();
                        break;

                    case 4:
                        SelectWithdrawAccountItemClick();
                        break;

                    case 5:
                        EnterCardNumberItemClick();
                        break;
                }
            }
        });
    }

    /**
     * The chosen index is looked up in the same list that was given to the adapter, so dialog
     * position n maps to accounts.get(n).
     */
    private void SelectAccountItemClick() {
        final List<AccountModel> accounts = accDal.GetAllAccountsList(false);
        SelectAccountAdapter adapter = new SelectAccountAdapter(this,
                R.layout.list_item_dialog_select_account,
                accounts);
        SelectItemDialog dlg = new SelectItemDialog();
        dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
            public void OnClose(int itemPos) {
                model.Account = accounts.get(itemPos);
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.SelectAccount), adapter);
    }

    /**
     * Same flow as the default account picker, but it sets TransferToAccount, which ValidateInput
     * requires.
     */
    private void SelectWithdrawAccountItemClick() {
        final List<AccountModel> accounts = accDal.GetAllAccountsList(false);
        SelectAccountAdapter adapter = new SelectAccountAdapter(this,
                R.layout.list_item_dialog_select_account,
                accounts);
        SelectItemDialog dlg = new SelectItemDialog();
        dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
            public void OnClose(int itemPos) {
                model.TransferToAccount = accounts.get(itemPos);
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.SelectAccount), adapter);
    }

    /**
     * The dialog is pre-filled with the current name, and whatever string it returns is stored as
     * is.
     */
    private void EnterNameItemClick() {
        EnterTextDialog dlg = new EnterTextDialog();
        dlg.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
            public void OnClose(String str) {
                model.TemplateName = str;
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.Template_Name), model.TemplateName);
    }

    /**
     * The entered text is stored without checking its length or its digits. ValidateInput only
     * rejects an empty value.
     */
    private void EnterCardNumberItemClick() {
        EnterTextDialog dlg = new EnterTextDialog();
        dlg.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
            public void OnClose(String str) {
                model.cardNumberLast4Digits = str;
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.Enter_last_four_Digits), model.cardNumberLast4Digits);
    }

    private void SelectBankTypeItemClick() {
        final List<GenericUIListModel> items = GetBankTemplates();

        SelectCurrencyCodeAdapter adapter = new SelectCurrencyCodeAdapter(this,
                R.layout.list_item_dialog_select_currency,
                items);

        SelectItemDialog dlg = new SelectItemDialog();
        dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
            public void OnClose(int itemPos) {
                // The "add new" entry carries ItemId -1, so it only shows instructions and leaves
                // BankType unchanged.
                if (items.get(itemPos).ItemId == -1) {
                    AddNewBank();
                } else {
                    // ItemId holds the enum ordinal, so values()[ItemId] recovers the bank. For
                    // example, the Monobank row was built with MONOBANK.ordinal() and maps back to
                    // MONOBANK.
                    model.BankType = eBankType.values()[items.get(itemPos).ItemId];
                    InitUI();
                    // InitUI runs first, so the list already shows the new bank before any
                    // permission prompt appears.
                    if (SmsTemplateModel.GetNotificationChannel(model.BankType) == eNotificationChannel.Notification)
                        CheckNotificationPermissions();
                }
            }
        });

        dlg.Show(this, getString(R.string.SelectBank), adapter);

    }

    /**
     * Shows a help dialog only when the app is not an enabled notification listener. Its OK button
     * opens the system listener settings so the user can grant access.
     */
    private void CheckNotificationPermissions() {
        if (checkNotificationEnabled()==false) {
            AlertDialog.Builder dlgAlertHelp;
            Context appCtx = ctx;

            // Non-Modern themes get the platform dialog style wrapped around the context.
            if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern)
                appCtx = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);

            if(appCtx == null)
                dlgAlertHelp = new AlertDialog.Builder(ctx);
            else
                dlgAlertHelp = new AlertDialog.Builder(appCtx);

            dlgAlertHelp.setTitle(R.string.HowToUse);

            TextView tv = new TextView(appCtx);
            tv.setTextSize(12);
            tv.setText(R.string.GrandNotificationPermissions);

            dlgAlertHelp.setView(tv);

            dlgAlertHelp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            });
            dlgAlertHelp.create().show();
        }
    }

    /**
     * Only shows HTML-formatted instructions from resources and makes no change to model.
     */
    private void AddNewBank() {
        AlertDialog.Builder dlgAlertHelp;
        Context appCtx = ctx;

        if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern)
            appCtx = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);

        if(appCtx == null)
            dlgAlertHelp = new AlertDialog.Builder(ctx);
        else
            dlgAlertHelp = new AlertDialog.Builder(appCtx);

        dlgAlertHelp.setTitle(R.string.AddNewBank);

        TextView tv = new TextView(appCtx);
        tv.setTextSize(12);
        tv.setText(Html.fromHtml(getString(R.string.NewBankInstructions)));

        dlgAlertHelp.setView(tv);

        dlgAlertHelp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgAlertHelp.create().show();

    }

    /**
     * Builds the bank picker entries, each with ItemId set to its enum ordinal. A final "add new"
     * entry with ItemId -1 is handled separately by the close handler in SelectBankTypeItemClick.
     */
    private List<GenericUIListModel> GetBankTemplates() {
        List<GenericUIListModel> list = new ArrayList<GenericUIListModel>();
        GenericUIListModel item;

        item = new GenericUIListModel();
        item.ItemId = eBankType.KREDOBANK.ordinal();
        item.ItemName = getString(R.string.Kredobank);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.KREDOBANK);
        list.add(item);

        item = new GenericUIListModel();
        item.ItemId = eBankType.PRIVATBANK.ordinal();
        item.ItemName = getString(R.string.Privatbank);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.PRIVATBANK);

        item = new GenericUIListModel();
        item.ItemId = eBankType.AVAL.ordinal();
        item.ItemName = getString(R.string.BankAval);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.AVAL);
        list.add(item);

        item = new GenericUIListModel();
        item.ItemId = eBankType.SBERBANK.ordinal();
        item.ItemName = getString(R.string.bankSberbank);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.SBERBANK);
        list.add(item);

        item = new GenericUIListModel();
        item.ItemId = eBankType.MONOBANK.ordinal();
        item.ItemName = getString(R.string.BankTypeMonobank);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.MONOBANK);
        list.add(item);

        item = new GenericUIListModel();
        item.ItemId = eBankType.ALFABANK.ordinal();
        item.ItemName = getString(R.string.AlfaBank);
        item.ImageResourceID = SmsTemplateModel.GetImageResourceId(eBankType.ALFABANK);
        list.add(item);

        item = new GenericUIListModel();
        // -1 cannot clash with a bank entry, because ordinals are never negative.
        item.ItemId = -1;
        item.ItemName = "---" + getString(R.string.AddNew) + "---";
        item.ImageResourceID = R.drawable.waction_list_add_icon;
        list.add(item);

        return list;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the update and delete items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.edit_sms, menu);
        return true;
    }

    /**
     * Shows a toast for the first failing check and returns false. The withdraw account is checked
     * before the card digits. For Monobank the digits check passes because BuildItemsList has
     * already filled them.
     */
    private boolean ValidateInput(){
        if (model.TransferToAccount == null) {
            Toast.makeText(this, R.string.choose_withdraw_account, Toast.LENGTH_LONG).show();
            return false;
        }

        if(model.cardNumberLast4Digits.length() == 0){
            Toast.makeText(this, R.string.Enter_last_four_Digits, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation starts MainActivity with CLEAR_TOP, which removes activities above
                // it in the task. The case then breaks and still reaches the super call below.
                Intent upIntent = new Intent(this, MainActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                break;

            case R.id.menu_Template_Update:
                // Saves and closes only when validation passes. Otherwise the toast is shown and
                // the screen stays open with its edits.
                if(ValidateInput()) {
                    templateDal.UpdateItem(model);
                    finish();
                }
                return true;

            case R.id.menu_Template_Delete:
                // Deletion skips validation and uses the model's id, which also exists for a new
                // template created by NewItem.
                templateDal.DeleteItem(model._GuidId);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
