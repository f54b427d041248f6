/*
 * Android screen that edits one category, either an existing one or a new one, as a list of
 * settings rows. onCreate loads the category into the static category field and finds its current
 * default account. onResume checks authorization and then builds the list through InitUI. Tapping
 * a row opens a dialog or another activity, and every dialog callback writes into category or
 * defaultAccountID and calls InitUI again, so the rows always show the unsaved state. Nothing
 * reaches the database until the Update menu item calls SaveClick. The Delete menu item calls
 * DeleteClick, which removes the category and may ask for confirmation first.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCategoryAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

import java.util.ArrayList;
import java.util.List;

public class EditCategory extends Activity {


    private CategoryDAL dal;
    private AccountsDAL accDal;

    /**
     * Public and static, so the model being edited outlives this instance and can be reached from
     * other classes. The callbacks here change it in place, and SaveClick writes it out.
     */
    public static GeneralisedCategoryModel category;

    /**
     * Stays null until SelectTypeItemClick fills it. The type dialog's callback then reads the
     * chosen entry by index, so the list order must match the order shown in the dialog.
     */
    private List<GeneralisedCategoryModel> categoryTypesList = null;
    /**
     * A value of -1 means no default account. Changes made on this screen stay in this field until
     * SaveClick writes them through accDal.
     */
    private int defaultAccountID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_edit_category);

        dal = new CategoryDAL(this);
        accDal = new AccountsDAL(this);

        // A missing extra gives -1. In that case GetNewCategory supplies the model, and its
        // CategoryID is what later decides whether the type can still be changed.
        int categoryId = getIntent().getIntExtra("CategoryID", -1);
        if (categoryId != -1)
            category = dal.GetCategory(categoryId);
        else
            category = dal.GetNewCategory();

        // The -1 here is the same second argument that SaveClick passes when it writes the link
        // back.
        AccountModel acc = accDal.GetDefaultAccountForCategoryOrSubcategory(category.CategoryID, -1);
        // A null account becomes -1, which BuildItemsList shows as "not defined".
        defaultAccountID = acc != null ? acc.Id : -1;

        final ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.EditGroup);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            bar.setIcon(R.drawable.settings_48_48);
        }

    }


    /**
     * Each row's ItemId is the key that the click listener in InitUI switches on. Rows 1 to 6 map
     * to name, type, default flag, icon, default account and hidden flag.
     */
    private List<GenericUIListModel> BuildItemsList() {
        List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();

        {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.nameDef);
            item.ItemValue = category.CategoryName;
            item.ImageResourceID = R.drawable.wedit_32_32;
            item.ItemId = 1;
            items.add(item);
        }

        {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.categoryTypeDef);
            item.ItemValue = GetCategoryTypeDescription(category.CategoryType);
            item.ImageResourceID = GetCategoryTypeImageId(category.CategoryType);
            // The type can only be picked while CategoryID is -1, which means the category has not
            // been saved yet. For a saved category the row gets ItemId -1, which matches no case
            // in the listener, so tapping it does nothing.
            if (category.CategoryID == -1) {
                item.ItemId = 2;
            } else {
                item.ItemId = -1;
            }
            items.add(item);
        }
        {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.GroupByDefault);
            if (category.UseCategoryByDefault) {
                item.ItemValue = getString(R.string.yes);
            } else {
                item.ItemValue = getString(R.string.no);
            }
            item.ImageResourceID = R.drawable.wedit_32_32;
            item.ItemId = 3;
            items.add(item);
        }
        {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.Icon);
            // The icon row shows only the image and has no text value.
            item.ImageResourceID = category.IconID;
            item.ItemId = 4;
            items.add(item);
        }

        // Transfer categories get no default-account row. defaultAccountID is still kept and still
        // written by SaveClick.
        if (category.CategoryType != GeneralisedCategoryModel.eCategoryType.Transfer) {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.DefaultAccount);
            item.ItemId = 5;

            AccountModel acc = null;
            // The account is looked up again on every rebuild. If the id no longer resolves, acc
            // stays null and the row shows "not defined" with no image.
            if (defaultAccountID != -1)
                acc = accDal.GetAccount(defaultAccountID);

            if (acc != null) {
                item.ImageResourceID = acc.IconID;
                item.ItemValue = acc.AccountName;
            } else {
                item.ItemValue = getString(R.string.NotDefined);
            }

            items.add(item);
        }

        {
            GenericUIListModel item = new GenericUIListModel();
            item.ItemName = getString(R.string.IsHidden);
            if (category.IsHidden) {
                item.ItemValue = getString(R.string.yes);
            } else {
                item.ItemValue = getString(R.string.no);
            }
            item.ImageResourceID = R.drawable.wedit_32_32;
            item.ItemId = 6;
            items.add(item);
        }
        return items;

    }

    /**
     * Creates a new adapter from scratch on each call. onResume and every edit callback call this,
     * which is how the screen refreshes.
     */
    private void InitUI() {
        GenericManagementAdapter adapter = new GenericManagementAdapter(this,
                R.layout.list_item_generic, BuildItemsList());

        ListView listView = (ListView) findViewById(R.id.ManageCategoryListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ListView lst = (ListView) findViewById(R.id.ManageCategoryListView);
                GenericUIListModel selectedItem = (GenericUIListModel) lst.getItemAtPosition(position);
                switch (selectedItem.ItemId) {
                    case 1:
                        EnterNameItemClick();
                        break;
                    case 2:
                        SelectTypeItemClick();
                        break;
                    case 3:
                        SetDefaultItemClick();
                        break;
                    case 4:
                        // The icon picker is started without asking for a result. The list is
                        // rebuilt by onResume when this screen comes back to the front.
                        Intent i = new Intent(EditCategory.this, SelectIconActivity.class);
                        i.putExtra(SelectIconActivity.SELECTION_TYPE,
                                SelectIconActivity.eSelectionType.Category.ordinal());
                        startActivity(i);
                        break;
                    case 5:
                        SelectDefaultAccountItemClick();
                        break;
                    case 6:
                        SetIsHiddenItemClick();
                        break;
                }
            }
        });

    }

    private void SelectDefaultAccountItemClick() {

        // A sentinel entry with Id -2 is added at the end to stand for "add new account". The
        // dialog returns a position, and that position indexes this same list.
        final List<AccountModel> accounts = accDal.GetAllAccountsList(true);
        AccountModel ai = new AccountModel();
        ai.AccountName = getString(R.string.AddNewAccount);
        ai.IconID = R.drawable.waction_list_add_icon;
        ai.Id = -2;
        ai.CurrencyName = "";
        ai.CurrencyID = -1;
        accounts.add(ai);

        SelectAccountAdapter adapter = new SelectAccountAdapter(this,
                R.layout.list_item_dialog_select_account, accounts);

        SelectItemDialog dlg = new SelectItemDialog();
        dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

            @Override
            public void OnClose(int selectedValue) {
                // Choosing the sentinel opens account creation instead of setting a default. The
                // new account's id comes back later through onActivityResult.
                if (accounts.get(selectedValue).Id == -2) {
                    NewAccount();
                    return;
                }
                defaultAccountID = accounts.get(selectedValue).Id;
                InitUI();
            }
        });

        dlg.Show(this, getString(R.string.SelectAccount), adapter);

    }

    private void NewAccount() {
        Intent i = new Intent(EditCategory.this, EditAccounts.class);
        // Request code 3 must match the check in onActivityResult and AddNewAccountOnResult, or
        // the created account is never picked up.
        startActivityForResult(i, 3);
    }

    private void SetDefaultItemClick() {
        SwitchDialog dlg = new SwitchDialog();
        dlg.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {

            @Override
            public void OnClose(boolean status) {
                // Only the in-memory model changes here. The flag is saved when SaveClick runs.
                EditCategory.category.UseCategoryByDefault = status;
                InitUI();
            }
        });
        dlg.Show(this, "  " + getString(R.string.GroupByDefault), category.UseCategoryByDefault);
    }

    private void SetIsHiddenItemClick() {
        SwitchDialog dlg = new SwitchDialog();
        dlg.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {

            @Override
            public void OnClose(boolean status) {
                EditCategory.category.IsHidden = status;
                InitUI();
            }
        });
        dlg.Show(this, "  " + getString(R.string.IsHidden), category.IsHidden);
    }

    private void SelectTypeItemClick() {
        // Built in the order Income, Expense, Transfer, so position 0 in the dialog means Income,
        // 1 means Expense and 2 means Transfer. SubCategoryID -1 marks these entries as plain
        // types, not real categories.
        categoryTypesList = new ArrayList<GeneralisedCategoryModel>();

        {
            GeneralisedCategoryModel i = new GeneralisedCategoryModel();
            i.CategoryType = GeneralisedCategoryModel.eCategoryType.Income;
            i.CategoryName = GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType.Income);
            i.SubCategoryID = -1;
            i.IconID = R.drawable.wwcoins_add_32_32;
            categoryTypesList.add(i);
        }
        {
            GeneralisedCategoryModel i = new GeneralisedCategoryModel();
            i.CategoryType = GeneralisedCategoryModel.eCategoryType.Expense;
            i.CategoryName = GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType.Expense);
            i.SubCategoryID = -1;
            i.IconID = R.drawable.wcoins_delete_32_32;
            categoryTypesList.add(i);
        }
        {
            GeneralisedCategoryModel i = new GeneralisedCategoryModel();
            i.CategoryType = GeneralisedCategoryModel.eCategoryType.Transfer;
            i.CategoryName = GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType.Transfer);
            i.SubCategoryID = -1;
            i.IconID = R.drawable.transfer_left_right;
            categoryTypesList.add(i);
        }
        SelectCategoryAdapter adapter = new SelectCategoryAdapter(this,
                R.layout.list_item_dialog_select_item, categoryTypesList);
        // Type entries have no subtitle to show, so the adapter is told to hide it.
        adapter.HideSubTitle = true;

        SelectItemDialog dlg = new SelectItemDialog();
        dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

            @Override
            public void OnClose(int selectedValue) {
                // Picking Transfer here makes the next rebuild drop the default-account row.
                EditCategory.category.CategoryType = categoryTypesList.get(selectedValue).CategoryType;
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.SelectCategoryType), adapter);

    }

    private void EnterNameItemClick() {
        EnterTextDialog dlg = new EnterTextDialog();
        dlg.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

            @Override
            public void OnClose(String value) {
                // The entered text is stored as-is, with no check for an empty name.
                EditCategory.category.CategoryName = value;
                InitUI();
            }
        });
        dlg.Show(this, getString(R.string.EnterCategoryName), category.CategoryName);
    }

    private String GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType cType) {
        // The fallback text remains only if the type matches none of the three cases below.
        String d = "Unknown";
        switch (cType) {
            case Expense:
                d = getString(R.string.category_expense);
                break;

            case Income:
                d = getString(R.string.category_income);
                break;
            case Transfer:
                d = getString(R.string.category_transfer);
                break;
        }
        return d;
    }

    private int GetCategoryTypeImageId(GeneralisedCategoryModel.eCategoryType cType) {
        // A value of -1 is returned when the type matches none of the cases.
        int d = -1;
        switch (cType) {
            case Expense:
                d = R.drawable.wcoins_delete_32_32;
                break;
            case Income:
                d = R.drawable.wwcoins_add_32_32;
                break;
            case Transfer:
                d = R.drawable.transfer_left_right;
                break;
        }
        return d;
    }

    /**
     * UpdateCategory runs first, because the id it returns is the key for storing the
     * default-account link. After that, the widgets are refreshed and the result is returned to
     * the caller.
     */
    public void SaveClick() {

        final int resultID = dal.UpdateCategory(category);
        accDal.UpdateDefaultAccountForCategoryOrSubcategory(resultID, -1, defaultAccountID);

        this.NotifyWidgetOnDatachnage();

        // Return update result
        Intent returnIntent = new Intent();
        // The caller receives category.CategoryID, not the resultID returned by UpdateCategory.
        returnIntent.putExtra("result", category.CategoryID);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    public void DeleteClick() {

        final Context context = this;

        // The first attempt passes false. The result chooses the path: Error shows a refusal
        // message, Ok closes the screen, and Warning asks the user and then retries with true.
        DbHelper.eOperationResults res = dal
                .RemoveCategory(category.CategoryID, false);
        final Context myContext;

        // For themes other than Modern, the alerts are built on a Holo dialog theme wrapper so
        // they get dialog styling.
        if (ThemeHelper.GetTheme(this) != EditApperianceActivity.eThemeType.Modern) {
            myContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
        } else {
            myContext = this;
        }

        switch (res) {
            case Error: {
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setMessage(R.string.canontDeleteCategoryOneActive);
                builder.setTitle(R.string.UnabletoDelete);
                builder.show();
                break;
            }
            case Ok: {
                this.NotifyWidgetOnDatachnage();
                finish();
                break;
            }
            case Warning: {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // This is the confirmed removal. Its result is not checked before
                                // the widgets are refreshed and the screen closes.
                                dal.RemoveCategory(category.CategoryID, true);
                                NotifyWidgetOnDatachnage();
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setTitle(R.string.WARNING);
                builder.setMessage(R.string.canontDeleteCategoryInUseByTransactions)
                        .setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();
                break;
            }
        }
    }

    /**
     * Sends an APPWIDGET_UPDATE broadcast carrying every BudgetWidget id, then tells each widget
     * that its list data changed. With no widgets placed, the broadcast carries an empty array and
     * the loop does nothing.
     */
    private void NotifyWidgetOnDatachnage() {
        // Notify widget
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(
                        new ComponentName(getApplication(), BudgetWidget.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null, this, BudgetWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
        for (int widgetId : ids) {
            AppWidgetManager.getInstance(getApplication())
                    .notifyAppWidgetViewDataChanged(widgetId,
                            R.id.BudgetListViewWidget);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_category, menu);
        return true;
    }

    public void onResume() {
        super.onResume();
        // Authorization is checked before the list is rebuilt on each resume.
        SecurityHelper.CheckAuthorization(this);
        InitUI();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_CategorySettings_Update:
                SaveClick();
                return true;
            case R.id.menu_CategorySettings_Delete:
                DeleteClick();
                return true;
            // Home clears the back stack down to MainActivity. This case does not return, so it
            // falls through to the superclass call below.
            case android.R.id.home: {
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requests started by NewAccount are handled here. Other request codes are ignored.
        if (requestCode == 3) {
            AddNewAccountOnResult(requestCode, resultCode, data);
        }
    }

    private void AddNewAccountOnResult(int requestCode, int resultCode, Intent data) {

        // This guards against the static category being null when this screen is recreated to
        // deliver the result.
        if (category == null)
            return;
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                int resultID = Integer.valueOf(data.getIntExtra("result", -1));
                // If the extra is missing, the value is -1 and the current default stays
                // unchanged. A new account id becomes the default only in memory until SaveClick
                // runs.
                if (resultID != -1) {
                    defaultAccountID = resultID;
                    InitUI();
                }
            }
        }


    }

}
