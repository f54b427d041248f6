/*
 * Edits a single debt record: each resume loads the debt named by the DebtId intent extra and its
 * account, and InitUI builds a list of labelled rows from that in-memory copy. Tapping an editable
 * row opens a text, amount or date dialog whose callback writes the value into debtItem and calls
 * InitUI again, so nothing is stored until the Update menu item calls DebtDAL.UpdateItem. Delete
 * and Update both start the notification service (when enabled) and refresh widgets before
 * finishing. Buttons pass the debt id on to the payment screen or to the transaction report
 * filtered by debt.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.TransactionManagementActivity;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditDebt extends Activity {

    /**
     * In-memory copy of the debt being edited; dialog callbacks change it and only the Update menu
     * item writes it back.
     */
    private DebtModel debtItem;
    /**
     * Read from the "DebtId" extra, -1 when the extra is absent.
     */
    private int DebtId;
    private AccountsDAL accDal;
    private DebtDAL dDal;
    /**
     * Account the debt belongs to; supplies the currency suffix and the account-name row.
     */
    private AccountModel account;
    private NumberFormat nf;
    /**
     * Tells the shared PickDate listener which date to write; each date row sets it just before
     * showing its picker.
     */
    private boolean IsReturnDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_edit_debt);

        dDal = new DebtDAL(this);
        accDal = new AccountsDAL(this);
        nf = NumberFormatHelper.GetNumberFormatInstance(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.EditDebtActivityTitle);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            actionBar.setIcon(R.drawable.icon_036);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        SecurityHelper.CheckAuthorization(this);

        // Reloading here rather than in onCreate means a return from the payment screen shows the
        // stored values, but it also replaces any edits held in debtItem that were not yet saved
        // with Update.
        DebtId = getIntent().getIntExtra("DebtId", -1);
        debtItem = dDal.GetItem(DebtId);
        account = accDal.GetAccount(debtItem.AccountID);

        ActionBar actionBar = getActionBar();
        // MeToOthers gets the IOWE subtitle; every other debt type gets the ILENT one.
        if(debtItem.dType == DebtModel.DebtType.MeToOthers)
            actionBar.setSubtitle(R.string.IOWEActivitySubTitle);
        else
            actionBar.setSubtitle(R.string.ILENTActivitySubTitle);

        InitUI();
    }

    /**
     * ItemId values 1, 2, 4, 5 and 6 match the cases in InitUI's click switch; rows with -1
     * (remaining amount, account) have no case and so are read-only. type only picks the first
     * row's label.
     */
    private List<GenericUIListModel> BuildItemsList(final DebtModel.DebtType type) {
        List<GenericUIListModel> Items = new ArrayList<GenericUIListModel>();

        GenericUIListModel mGenericObj = new GenericUIListModel();

        if(type == DebtModel.DebtType.MeToOthers)
            mGenericObj.ItemName = getString(R.string.MeToOtherEdit);
        else
            mGenericObj.ItemName = getString(R.string.OtherToMeEdit);

        mGenericObj.ItemValue = debtItem.Whom;
        mGenericObj.ImageResourceID = R.drawable.wedit_32_32;
        mGenericObj.ItemId = 1;
        Items.add(mGenericObj);

        GenericUIListModel mGenericObj1 = new GenericUIListModel();
        mGenericObj1.ItemName = getString(R.string.dateDef);
        mGenericObj1.ItemValue = GetDateString(debtItem.date);
        mGenericObj1.ImageResourceID = R.drawable.wdate;
        mGenericObj1.ItemId = 2;
        Items.add(mGenericObj1);

        GenericUIListModel mGenericObj11 = new GenericUIListModel();
        mGenericObj11.ItemName = getString(R.string.DebtAmmount);
        // The amount is formatted with the user's number format and the currency name is appended
        // directly after it.
        mGenericObj11.ItemValue = String.valueOf(nf.format(debtItem.InitialAmount)) + account.CurrencyName;
        mGenericObj11.ImageResourceID = R.drawable.wedit_32_32;
        mGenericObj11.ItemId = 4;
        Items.add(mGenericObj11);

        GenericUIListModel mGenericObj112 = new GenericUIListModel();
        mGenericObj112.ItemName = getString(R.string.DebtRemaining);
        // Remaining is the initial amount minus the absolute AlreadySpend, so its sign does not
        // matter: 100 with AlreadySpend of -30 or 30 gives 70.
        mGenericObj112.ItemValue = String.valueOf(nf.format(debtItem.InitialAmount - Math.abs(debtItem.AlreadySpend))) + account.CurrencyName;
        mGenericObj112.ImageResourceID = -1;
        mGenericObj112.ItemId = -1;
        Items.add(mGenericObj112);

        GenericUIListModel mGenericObj2 = new GenericUIListModel();
        mGenericObj2.ItemName = getString(R.string.accountDef);
        mGenericObj2.ItemValue = account.AccountName;
        mGenericObj2.ImageResourceID = -1;
        mGenericObj2.ItemId = -1;
        Items.add(mGenericObj2);

        GenericUIListModel mGenericObj3 = new GenericUIListModel();
        mGenericObj3.ItemName = getString(R.string.commentsDef);
        mGenericObj3.ItemValue = debtItem.Comments;
        mGenericObj3.ImageResourceID = R.drawable.wedit_32_32;
        mGenericObj3.ItemId = 5;
        Items.add(mGenericObj3);

        GenericUIListModel mGenericObj4 = new GenericUIListModel();
        mGenericObj4.ItemName = getString(R.string.Reminder);
        // The epoch, Date(0), marks "no return date": only a later date is shown, otherwise
        // NotSet.
        if (debtItem.ReturnDate.compareTo(new Date(0)) > 0)
            mGenericObj4.ItemValue = GetDateString(debtItem.ReturnDate);
        else
            mGenericObj4.ItemValue = getString(R.string.NotSet);

        mGenericObj4.ImageResourceID = R.drawable.wdate;
        mGenericObj4.ItemId = 6;
        Items.add(mGenericObj4);

        return Items;
    }

    private void InitUI() {
        // A new adapter is built on every call; this is how each edit becomes visible in the list.
        final GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, this.BuildItemsList(debtItem.dType));
        ListView listView = (ListView) findViewById(R.id.EditDebtListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ListView listView1 = (ListView) findViewById(R.id.EditDebtListView);
                // The row is looked up by position, and the switch then works from its ItemId
                // rather than its position.
                GenericUIListModel obj = (GenericUIListModel) listView1.getItemAtPosition(position);

                switch (obj.ItemId) {
                    case 1:
                        EnterNameItemClick();
                        break;
                    case 2:
                        SelectDateItemClick();
                        break;
                    case 4:
                        SetAmountItemClick();
                        break;
                    case 5:
                        EnterCommentsItemClick();
                        break;
                    case 6:
                        SelectRetunrDateItemClick();
                        break;
                }
            }
        });
    }

    private void EnterNameItemClick() {
        EnterTextDialog UpdateDialog = new EnterTextDialog();
        UpdateDialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
            public void OnClose(String textValue) {
                debtItem.Whom = textValue;
                InitUI();
            }
        });

        if(debtItem.dType == DebtModel.DebtType.MeToOthers)
            UpdateDialog.Show(EditDebt.this, getString(R.string.MeToOtherEdit), debtItem.Whom);
        else
            UpdateDialog.Show(EditDebt.this, getString(R.string.OtherToMeEdit), debtItem.Whom);
    }

    /**
     * One listener serves both date rows; IsReturnDate decides whether it writes ReturnDate or
     * date.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            int mMonth = month;
            int mDay = day;
            int mYear = year;

            // Calendar.getInstance starts at the current moment and set(year, month, day) replaces
            // only the date fields, so the stored value keeps the current time of day; month is
            // 0-based in both the picker and Calendar, so it passes through unchanged.
            Calendar newDate = Calendar.getInstance();
            newDate.set(mYear, mMonth, mDay);

            if(IsReturnDate)
                debtItem.ReturnDate = newDate.getTime();
            else
                debtItem.date = newDate.getTime();

            InitUI();
        }
    }

    private void SelectDateItemClick() {

        Calendar c = Calendar.getInstance();
        DatePickerDialog dpd;
        // Cleared before the picker opens so PickDate writes debtItem.date.
        IsReturnDate = false;
        c.setTime(debtItem.date);

        // The Classic theme gets the explicit Theme_Dialog style; other themes use the default
        // picker style.
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            dpd = new DatePickerDialog(this,
                    android.R.style.Theme_Dialog, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        else
            dpd = new DatePickerDialog(this, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dpd.setTitle(getString(R.string.SelectDate));
        dpd.show();
    }

    private void SelectRetunrDateItemClick() {

        Calendar c = Calendar.getInstance();
        DatePickerDialog dpd;
        IsReturnDate = true;

        // An unset return date (the epoch) opens the picker on today instead of on 1970.
        if(debtItem.ReturnDate.compareTo(new Date(0)) == 0)
            c.setTime(new Date());
        else
            c.setTime(debtItem.ReturnDate);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            dpd = new DatePickerDialog(this,
                    android.R.style.Theme_Dialog, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        else
            dpd = new DatePickerDialog(this, new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dpd.setTitle(getString(R.string.SelectDate));

        // The negative button is relabelled NotSet and clears the reminder by storing the epoch
        // marker that BuildItemsList treats as unset.
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.NotSet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    debtItem.ReturnDate = new Date(0);
                    InitUI();
                }
            }
        });
        dpd.show();
    }

    private void EnterCommentsItemClick() {
        EnterTextDialog UpdateDialog = new EnterTextDialog();
        UpdateDialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
            public void OnClose(String textValue) {
                debtItem.Comments = textValue;
                InitUI();
            }
        });
        UpdateDialog.Show(EditDebt.this, getString(R.string.EnterComments), debtItem.Comments);
    }

    private void SetAmountItemClick() {

        EnterAmmountDialog AmmountDialog = new EnterAmmountDialog();
        AmmountDialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

            @Override
            public void OnClose(float ammount) {
                // The float from the dialog becomes the initial amount; the remaining row is
                // recomputed from it when InitUI rebuilds the list.
                debtItem.InitialAmount = ammount;
                InitUI();
            }
        });
        AmmountDialog.Show(EditDebt.this, getString(R.string.SetAmmount), debtItem.InitialAmount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_debt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_Debt_Delete:
                // Delete and Update return true after finish, so super is not called; only Home
                // falls through to it.
                dDal.DeleteItem(debtItem._id); // -- remove the item
                //Notify Widget
                NotifyWidgetOnDatachnage();
                finish();
                return true;
            case R.id.menu_Debt_Update:
                // Persists every edit made through the dialogs since the debt was last loaded.
                dDal.UpdateItem(debtItem, false);
                //Notify Widget
                NotifyWidgetOnDatachnage();
                finish();
                return true;
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void MakePayment(View view) {
        Intent TransActivity = new Intent(EditDebt.this, TransactionManagementActivity.class);
        // The debt id goes under the key "DebtID"; MakeFullPayment sends the same plus FullPayment
        // set to true.
        TransActivity.putExtra("DebtID", debtItem._id);
        TransActivity.putExtra("widgetCall", false);
        startActivity(TransActivity);
    }

    public void MakeFullPayment(View view) {
        Intent TransActivity = new Intent(EditDebt.this, TransactionManagementActivity.class);
        TransActivity.putExtra("DebtID", debtItem._id);
        TransActivity.putExtra("FullPayment", true);
        TransActivity.putExtra("widgetCall", false);
        startActivity(TransActivity);
    }

    public void ViewAllTransaction(View view) {
        Intent TransActivity = new Intent(EditDebt.this, ReportingTransactions.class);
        // The report type travels as an enum ordinal, so the receiver must decode it with the same
        // enum order.
        TransActivity.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByDebt.ordinal());
        TransActivity.putExtra("DebtID", debtItem._id);
        startActivity(TransActivity);
    }

    private String GetDateString(Date date) {
        // Uses the date format from the device's settings, so the text follows the user's locale.
        java.text.DateFormat dateForamt = DateFormat.getDateFormat(getApplicationContext());
        return dateForamt.format(date);
    }

    private void NotifyWidgetOnDatachnage() {

        SettingsDAL sDal = new SettingsDAL(this);
        // The setting is stored as a string and defaults to "true" when missing; Boolean.valueOf
        // yields true only for "true" in any letter case.
        String notificationsEnabledStr = sDal.GetSetting("NotificationsEnabled", "true");
        Boolean notificationsEnabled = Boolean.valueOf(notificationsEnabledStr);

        if(notificationsEnabled) {
            Intent myMoneyService = new Intent(this, MoneyNotificationService.class);
            startService(myMoneyService);
        }

        // Here only the MoneyWidget list views and the Income/Expense widget are refreshed; the
        // budget widget is not notified.
        int[] allWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));

        for (int widgetId : allWidgetIds) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(widgetId, R.id.accountListViewWidget);
        }

        int[] allIncomeExpenseWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
        Intent IncExpintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,IncomeExpenseWidget.class);
        IncExpintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allIncomeExpenseWidgetIds);
        this.sendBroadcast(IncExpintent);
    }
}
