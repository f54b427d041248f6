/*
 * Lets the user choose which categories belong to a budget and set each one's starting amount and
 * comments. onCreate loads the budget's current details, either from the static
 * EditBudget.budgetCategories list when no BudgetID extra is given or from BudgetDAL. InitUI then
 * merges them with every category into the shared items list behind the list view. Tapping a row
 * opens an amount dialog and the notes button opens a text dialog; each dialog's close callback
 * edits items and calls InitUI again, which rebuilds the adapter and refreshes the total. Saving
 * keeps only checked items and either writes them back to the static list or updates the stored
 * budget, then refreshes notifications and widgets.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Adapters.EditBudgetCategoriesAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditBudgetCategories extends Activity {

    private CurrencyDAL curDal;
    /**
     * Set by the row click listener and read again inside the amount dialog's close callback, so
     * the callback edits the row that was tapped last.
     */
    private int selectedItemPosition;
    private NumberFormat nf;
    private Context ctx;
    private CurrencyModel currency;
    /**
     * Sum of InitialBalance over all merged items, computed once when items is first built;
     * UpdateTotal compares the current checked total against it to show the change.
     */
    private float initialAmmount = 0;
    private EditBudgetCategoriesAdapter adapter = null;
    /**
     * Null until the first InitUI call; later calls reuse this list so edits survive each adapter
     * rebuild.
     */
    private List<BudgetDetailsModel> items = null;
    private List<BudgetDetailsModel> originalBudgetItems;
    /**
     * -1 means an unsaved budget whose details live in EditBudget.budgetCategories rather than in
     * the database.
     */
    private int budgetId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_edit_budget_categories);
        curDal = new CurrencyDAL(this);
        ctx = this;
        nf = NumberFormatHelper.GetNumberFormatInstance(this);

        Intent intent = getIntent();
        // This local shadows the field, which is assigned only in the else branch, so the field
        // stays -1 for the static-list case.
        int budgetId = intent.getIntExtra("BudgetID", -1);
        if (budgetId == -1) {
            originalBudgetItems = EditBudget.budgetCategories;
            currency = curDal.GetCurrency(intent.getIntExtra("CurrencyID", -1));
        } else {
            originalBudgetItems = new BudgetDAL(this).GetBudgetDetails(budgetId);
            this.budgetId = budgetId;
            currency = curDal.GetBudgetCurrency(this.budgetId);

        }
        // Must come after originalBudgetItems and currency are set, because InitUI reads both.
        InitUI();

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.SelectBudgetGroups);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            bar.setIcon(R.drawable.settings_48_48);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on creation.
        SecurityHelper.CheckAuthorization(this);

    }

    /**
     * Builds items and initialAmmount only on the first call; every call creates a fresh adapter
     * over the same list, reattaches the listeners and recomputes the total.
     */
    private void InitUI() {
        if (items == null) {
            items = getConcatenatedBudgetsList(originalBudgetItems);
            for (BudgetDetailsModel model : items) {
                initialAmmount += model.InitialBalance;
            }
        }
        adapter = new EditBudgetCategoriesAdapter(this, R.layout.list_item_settings_select_budget_categories, items);
        adapter.currency = currency;
        final ListView lv = (ListView) findViewById(R.id.ManageBudgetCategoriesListView);
        lv.setAdapter(adapter);
        adapter.setItemCheckeChangeObserver(new EditBudgetCategoriesAdapter.ItemCheckeChangeEvent() {
            @Override
            public void OnCheckeChange() {
                UpdateTotal();
            }
        });
        adapter.setItemEnterNotesObserver(new EditBudgetCategoriesAdapter.ItemEnterNotesEvent() {
            @Override
            public void OnEnterNotesClick(int position) {
                EnterCommentsItemClick(position);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                selectedItemPosition = position;
                SetAmountItemClick();
            }
        });
        UpdateTotal();
    }

    /**
     * The dialog opens with the row's current comments, and its close callback stores the new text
     * on items at the same position and rebuilds the UI.
     */
    private void EnterCommentsItemClick(final int position) {
        ListView listView = (ListView) findViewById(R.id.ManageBudgetCategoriesListView);
        final BudgetDetailsModel model = (BudgetDetailsModel) listView.getItemAtPosition(position);

        EnterTextDialog dialog = new EnterTextDialog();

        dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
            @Override
            public void OnClose(String text) {
                items.get(position).Comments = text;
                InitUI();
            }
        });

        dialog.Show(this, getString(R.string.EnterComments), model.Comments);

    }

    /**
     * Only checked rows count toward the total, and the difference is shown only when
     * initialAmmount is nonzero. For example, with an initial 100 and checked rows summing to 120,
     * the text reads the total label, then "120 (+20)", then the currency name.
     */
    private void UpdateTotal() {
        String ammount = "";


        if (currency != null) {
            // The leading space separates the currency name from the number or the bracketed
            // difference.
            ammount = " " + currency.Name;
        }

        TextView total = (TextView) findViewById(R.id.textTotalBalance);
        float totalAmmount = 0;
        for (BudgetDetailsModel loopModel : items) {
            if (loopModel.Checked)
                totalAmmount += loopModel.InitialBalance;
        }

        // Show the difference to the initial total when it changed
        if (initialAmmount == 0)
            total.setText(getString(R.string.TotalDef) + " " + nf.format(totalAmmount) + ammount);
        else if (initialAmmount == totalAmmount)
            total.setText(getString(R.string.TotalDef) + " " + nf.format(totalAmmount) + ammount);
        else if (initialAmmount < totalAmmount)
            total.setText(getString(R.string.TotalDef) + " " + nf.format(totalAmmount) + " (+" + nf.format(totalAmmount - initialAmmount) + ")" + ammount);
        else
            total.setText(getString(R.string.TotalDef) + " " + nf.format(totalAmmount) + " (-" + nf.format(initialAmmount - totalAmmount) + ")" + ammount);

    }

    /**
     * Entering an amount also checks the row, so setting a value includes that category in the
     * budget.
     */
    private void SetAmountItemClick() {
        EnterAmmountDialog enterAmountDialog = new EnterAmmountDialog();

        ListView listView = (ListView) findViewById(R.id.ManageBudgetCategoriesListView);
        final BudgetDetailsModel model = (BudgetDetailsModel) listView.getItemAtPosition(selectedItemPosition);

        enterAmountDialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
            @Override
            public void OnClose(float ammount) {
                items.get(selectedItemPosition).InitialBalance = ammount;
                items.get(selectedItemPosition).Checked = true;
                InitUI();
            }
        });

        enterAmountDialog.Show(this, getString(R.string.SetAmmount), model.InitialBalance);
    }

    /**
     * Returns one entry per category, in the order GetAllCategories(true) gives them. A category
     * that matches an existing detail copies Checked, SendDayLimit, InitialBalance and Comments
     * from it, and if several details match, the last one wins. Categories without a match stay
     * unchecked, and details whose category is not returned are dropped.
     */
    private List<BudgetDetailsModel> getConcatenatedBudgetsList(List<BudgetDetailsModel> existingBudgets) {
        CategoryDAL dal = new CategoryDAL(this);
        List<GeneralisedCategoryModel> allBudgets = dal.GetAllCategories(true);


        List<BudgetDetailsModel> ret = new ArrayList<>();

        for (GeneralisedCategoryModel item : allBudgets) {
            BudgetDetailsModel newItem = new BudgetDetailsModel();
            newItem.CategoryName = item.CategoryName;
            newItem.CategoryId = item.CategoryID;
            newItem.IconID= item.IconID;
            for (BudgetDetailsModel budgetModel : existingBudgets) {
                if (budgetModel.CategoryId == newItem.CategoryId) {
                    newItem.Checked = true;
                    newItem.SendDayLimit = budgetModel.SendDayLimit;
                    newItem.InitialBalance = budgetModel.InitialBalance;
                    newItem.Comments = budgetModel.Comments;
                }
            }
            ret.add(newItem);
        }

        return ret;
    }

    /**
     * Saves only the checked rows, so unchecking a row removes its category from the budget.
     */
    public void SaveClick() {
        List<BudgetDetailsModel> newBudgetItems = new ArrayList<BudgetDetailsModel>();
        for (BudgetDetailsModel loopModel : items) {
            if (loopModel.Checked) {
                newBudgetItems.add(loopModel);
            }
        }
        if (budgetId == -1) {
            // EditBudget reads this static list after this activity finishes, so nothing is
            // written to the database for an unsaved budget.
            EditBudget.budgetCategories = newBudgetItems;
        } else {
            BudgetDAL dal = new BudgetDAL(this);
            // Reloads the full budget and replaces only its Details, so the budget's other fields
            // are written back as they were loaded.
            BudgetModel model = dal.GetBudget(budgetId);
            model.Details = newBudgetItems;
            dal.UpdateBudget(model);
            // Runs only for stored budgets, since only then has the database changed.
            NotifyWidgetOnDatachnage();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_budget_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returns to MainActivity with the activities above it cleared; the case breaks, so
            // the super call still runs.
            case android.R.id.home  :
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_BudgetCategoriesSettings_Delete:
                // Closes without saving, discarding any edits made to items.
                finish();
                return true;
            case R.id.menu_BudgetCategoriesSettings_Update:
                SaveClick();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts the notification service with a forced day-limit check when notifications are
     * enabled, then asks every BudgetWidget instance to redraw and to reload its list data.
     */
    private void NotifyWidgetOnDatachnage() {
        // The setting defaults to "true" when absent, and Boolean.valueOf treats anything other
        // than a case-insensitive "true" as false.
        if (Boolean.valueOf(new SettingsDAL(this).GetSetting("NotificationsEnabled", "true"))) {
            Intent notificationServiceIntent = new Intent(this, MoneyNotificationService.class);
            notificationServiceIntent.putExtra("ForceDayLimitCheck",true);
            startService(notificationServiceIntent);

        }
        AppWidgetManager m = AppWidgetManager.getInstance(getApplication());
        ComponentName name = new ComponentName(getApplication(), BudgetWidget.class);
        int mAppWidgetIds[] = m.getAppWidgetIds(name);
        // The update broadcast carries every BudgetWidget id, so all placed instances refresh.
        Intent iClick = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
        iClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetIds);
        sendBroadcast(iClick);
        for (int wid : mAppWidgetIds) {
            // Needed as well as the broadcast so the widget's list view fetches the changed budget
            // rows.
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(wid, R.id.BudgetListViewWidget);
        }
    }

}
