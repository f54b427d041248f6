/*
 * Shows one grouped money report as a list with a total and a pie chart, and lets the user drill
 * down by starting this activity again or ReportingTransactions with narrower extras. The report
 * kind comes from the Intent: onCreate reads that kind and its ids and sets the titles. onResume
 * then restores the saved date filter into the spinner and calls RenderReport, which queries
 * GroupsReportingDAL and fills the info banner, list, total and chart. The date range is passed
 * between screens through SettingsDAL keys: a drill-down handler writes the range it wants before
 * starting the next screen, and that screen reads it back in InitSpinner. Dialogs change the
 * shared filter, account and category fields and then call RenderReport again.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Adapters.GeneralReportingAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.GroupsReportingDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.SelectGroupDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Fragments.FilterControl;
import com.ic.myMoneyTracker.Helpers.CommonHelper;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * FragmentActivity is needed because the filter banner is a support fragment found through
 * getSupportFragmentManager in onCreate and InitInfoBanner.
 */
public class ReportingGroups extends FragmentActivity {

    /**
     * These keys name the extras onCreate reads; the drill-down handlers below use the same keys
     * when they start a narrower ReportingGroups screen.
     */
    public static final String INTENT_BUDGETID = "BudgetID";
    public static final String INTENT_CATEGORYID = "CategoryID";
    public static final String INTENT_REPORTING_TYPE = "ReportingType";
    public static final String INTENT_NORESET = "NoReset";
    public static final String INTENT_AccountID = "AccountID";
    public static final String INTENT_AccountName = "AccountName";
    public static final String INTENT_BUDGETNAME = "BudgetName";
    public static final String INTENT_CATEGORYNAME = "CategoryName";
    public static final String INTENT_CATEGORYTYPE = "CategoryType";

    /**
     * Holds the pie chart view currently added to relativeLayout1, so the next RenderChart can
     * remove it before adding a new one and the view buttons can show or hide it.
     */
    private View chartView = null;
    private Context ctx;
    private CategoryDAL catDal;
    private CurrencyDAL curDAL;
    private eReportingGroupType reportingType;
    /**
     * Holds the last spinner position the selection listener has acted on; onItemSelected compares
     * against it so that selections set by the code itself, or restored in onResume, do not
     * trigger a second render.
     */
    private int currentPosition;
    private int budgetId;
    private String budgetName;
    private int categoryId;
    private boolean isMonthReport = false;
    private String CategoryName;
    private int CategoryIcon;
    private int SubCategoryIcon;
    private int SubCategoryId;
    private String SubCategoryName;
    /**
     * -1 stands for all accounts: the month reports start with it, and index 0 of the account
     * dialog is a pseudo-account with this id.
     */
    private int accountId = -1;
    private String accountName = "";
    private int AccountIcon;
    private GeneralisedCategoryModel.eCategoryType categoryType;
    /**
     * Remembers whether the table or the chart is showing, so each RenderReport keeps the user's
     * choice.
     */
    private eViewState eState;
    private TypedValue colorTheme;
    private NumberFormat nf;
    private SettingsDAL settings;
    /**
     * Holds the two themed button backgrounds: index 0 is the normal drawable and index 1 the
     * selected one; recycled in onDestroy.
     */
    TypedArray ta;
    private ImageButton chartButton;
    private ImageButton tblButton;
    private GroupsReportingDAL dal;
    /**
     * The bounds of the current range. GetReportingList overwrites them on every render.
     * SelectDateItemClick sets one to null while its dialog is open, so the dismiss listeners can
     * tell whether a date was picked.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Tells the shared date-dialog code which of the two chained pickers, start or end, is in
     * progress.
     */
    private boolean isStartDate;
    private GroupsReportingDAL.eReportingFilter filterType;
    private Spinner filterSpinner;
    private RelativeLayout filterSpinnerLayout;
    /**
     * Set for the monthly, location and savings reports. A banner tap then selects the account or
     * category, and the spinner choice is also saved under the MONTHS keys so these reports keep
     * their own range.
     */
    private boolean useFilterForDataSelect = false;
    private FilterControl filter;
    private AdView adView;
    private LinearLayout adsLayout;
    private CurrencyModel currency = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.reporting_activity_groups);
        // The table button starts in the selected style because eState starts as eViewTable; the
        // chart button gets the normal style.
        int[] themeAttrs = {R.attr.ViewBotton_Normal_Background,
                R.attr.ViewBotton_Selected_Background};
        ta = obtainStyledAttributes(themeAttrs);
        tblButton = (ImageButton) findViewById(R.id.toggleButtonTable);
        chartButton = (ImageButton) findViewById(R.id.toggleButtonChart);
        tblButton.setBackgroundResource(ta.getResourceId(1, R.drawable.viewbutton_selected_light));
        chartButton.setBackgroundResource(ta.getResourceId(0, R.drawable.viewbutton_normal_light));
        eState = eViewState.eViewTable;

        Resources.Theme th = getTheme();
        TypedValue typedValue = new TypedValue();
        // The resolved ColorRW value is used later as the chart label color.
        if (th.resolveAttribute(R.attr.ColorRW, typedValue, true)) {
            colorTheme = typedValue;
        }


        this.ctx = this;
        settings = new SettingsDAL(this);
        filterType = GroupsReportingDAL.eReportingFilter.No_Filter;
        catDal = new CategoryDAL(this);
        curDAL = new CurrencyDAL(this);

        filter = (FilterControl) getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
        // A tap on the filter banner goes to OnFilterClick, which decides per report kind whether
        // it opens an account, category or date picker.
        filter.setOnFilterItemClickEventObserver(new FilterControl.ClickFilterEvent() {
            @Override
            public void OnClickFilter() {
                OnFilterClick();
            }
        });

        Intent intent = getIntent();

        // The report kind arrives as an enum ordinal. A missing extra gives Unknown, which matches
        // no case in the switch below, so no report-specific extras or titles are set.
        this.reportingType = eReportingGroupType.values()[intent.getIntExtra(INTENT_REPORTING_TYPE, eReportingGroupType.Unknown.ordinal())];
        // Callers set NoReset after storing a date range in the settings, so the money-flow kinds
        // below keep that range instead of clearing it.
        boolean NoReset = intent.getBooleanExtra(INTENT_NORESET, false);

        filterSpinnerLayout = (RelativeLayout) findViewById(R.id.FilterSpinnerLayout);
        filterSpinner = (Spinner) findViewById(R.id.transactionReportingFilterSpinner) ;

        ActionBar actionbar = this.getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionbar.setIcon(R.drawable.reports_icon_48_48);
        }

        // Each case reads only the extras its report needs and picks the title and subtitle. The
        // monthly-style kinds call InitMonthReportsSpinneer, which swaps the spinner items and
        // sets isMonthReport.
        switch (reportingType) {
            case ByBudgetSubCategories: {
                budgetId = intent.getIntExtra(INTENT_BUDGETID, -1);
                categoryId = intent.getIntExtra(INTENT_CATEGORYID, -1);
                budgetName = intent.getStringExtra(INTENT_BUDGETNAME);
                CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
                actionbar.setTitle(R.string.title_report_budget_expense);
                actionbar.setSubtitle(R.string.subtitle_report_by_budget_subgroup);
                filterSpinnerLayout.setVisibility(View.GONE);
                break;
            }
            case ByAccountMoneyFlow: {
                accountName = intent.getStringExtra(INTENT_AccountName);
                accountId = intent.getIntExtra(INTENT_AccountID, -1);
                // Unless the caller asked to keep it, the stored filter is reset to No_Filter so
                // the report opens unfiltered.
                if (!NoReset) {
                    settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                            String.valueOf(GroupsReportingDAL.eReportingFilter.No_Filter.ordinal()));
                }
                actionbar.setTitle(R.string.title_report_account_money_flow);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ByAccountMoneyFlowALL: {
                if (!NoReset) {
                    settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                            String.valueOf(GroupsReportingDAL.eReportingFilter.No_Filter.ordinal()));
                }
                actionbar.setTitle(R.string.title_report_account_money_flow);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ByAccountCategoriesInCategoryType: {
                accountId = intent.getIntExtra(INTENT_AccountID, -1);
                accountName = intent.getStringExtra(INTENT_AccountName);
                // The category type is sent as an ordinal of eCategoryType, with Income when the
                // extra is missing; it selects the title and is passed on to the DAL queries.
                categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
                switch (categoryType) {
                    case Expense: {
                        actionbar.setTitle(R.string.title_report_account_expense);
                        break;
                    }
                    case Transfer: {
                        actionbar.setTitle(R.string.title_report_account_transfer);
                        break;
                    }
                    case Income: {
                        actionbar.setTitle(R.string.title_report_account_income);
                        break;
                    }
                }
                actionbar.setSubtitle(R.string.subtitle_report_bygroups);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ByAccountCategoriesInCategoryTypeALL: {
                categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
                switch (categoryType) {
                    case Expense: {
                        actionbar.setTitle(R.string.title_report_account_expense);
                        break;
                    }
                    case Transfer: {
                        actionbar.setTitle(R.string.title_report_account_transfer);
                        break;
                    }
                    case Income: {
                        actionbar.setTitle(R.string.title_report_account_income);
                        break;
                    }
                }
                actionbar.setSubtitle(R.string.subtitle_report_bygroups);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ByAccountSubCategoriesInCategory: {
                accountId = intent.getIntExtra(INTENT_AccountID, -1);
                accountName = intent.getStringExtra(INTENT_AccountName);
                categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
                categoryId = intent.getIntExtra(INTENT_CATEGORYID, -1);
                CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
                switch (categoryType) {
                    case Expense: {
                        actionbar.setTitle(R.string.title_report_account_expense);
                        break;
                    }
                    case Transfer: {
                        actionbar.setTitle(R.string.title_report_account_transfer);
                        break;
                    }
                    case Income: {
                        actionbar.setTitle(R.string.title_report_account_income);
                        break;
                    }
                }
                actionbar.setSubtitle(R.string.subtitle_report_bysubroups);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ByAccountSubCategoriesInCategoryALL: {
                categoryType = GeneralisedCategoryModel.eCategoryType.values()[intent.getIntExtra(INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal())];
                categoryId = intent.getIntExtra(INTENT_CATEGORYID, -1);
                CategoryName = intent.getStringExtra(INTENT_CATEGORYNAME);
                switch (categoryType) {
                    case Expense: {
                        actionbar.setTitle(R.string.title_report_account_expense);
                        break;
                    }
                    case Transfer: {
                        actionbar.setTitle(R.string.title_report_account_transfer);
                        break;
                    }
                    case Income: {
                        actionbar.setTitle(R.string.title_report_account_income);
                        break;
                    }
                }
                actionbar.setSubtitle(R.string.subtitle_report_bysubroups);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                break;
            }
            // SpendingByMonths starts with all accounts, since accountId keeps its -1 default, and
            // with the generic account icon until the user picks an account from the banner.
            case SpendingByMonths: {
                actionbar.setTitle(R.string.title_report_account_expense);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                useFilterForDataSelect = true;
                AccountIcon = R.drawable.icon_083;
                actionbar.setSubtitle(R.string.ByMonths);
                InitMonthReportsSpinneer();
                break;
            }
            case IncomeByMonths: {
                actionbar.setTitle(R.string.title_report_account_income);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                useFilterForDataSelect = true;
                AccountIcon = R.drawable.icon_083;
                actionbar.setSubtitle(R.string.ByMonths);
                InitMonthReportsSpinneer();
                break;
            }
            case CattegoryByMonths: {
                actionbar.setTitle(R.string.ReportGroup);
                // CattegoryByMonths starts from the DAL's default category; the filter spinner
                // layout keeps the visibility set in the layout file.
                GeneralisedCategoryModel cat = catDal.GetDefaultCategory();
                this.categoryId = cat.CategoryID;
                this.CategoryName = cat.CategoryName;
                this.categoryType = cat.CategoryType;
                this.CategoryIcon = cat.IconID;
                useFilterForDataSelect = true;
                actionbar.setSubtitle(R.string.ByMonths);
                InitMonthReportsSpinneer();
                break;
            }
            case SubCategoryByMonths: {
                actionbar.setTitle(R.string.ReportSubGroup);
                // When no default subcategory is returned, the subcategory fields keep their
                // defaults until the user picks one from the banner.
                GeneralisedCategoryModel cat = catDal.GetDefaultSubCategoryForReport();
                if (cat != null) {
                    this.categoryId = cat.CategoryID;
                    this.CategoryName = cat.CategoryName;
                    this.categoryType = cat.CategoryType;
                    this.SubCategoryId = cat.SubCategoryID;
                    this.SubCategoryName = cat.SubCategoryName;
                    this.SubCategoryIcon = cat.SubCategoryIconID;
                }
                useFilterForDataSelect = true;
                actionbar.setSubtitle(R.string.ByMonths);
                InitMonthReportsSpinneer();
                break;
            }
            case SavingsByMonths: {
                actionbar.setTitle(R.string.ReportSavings);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                useFilterForDataSelect = true;
                AccountIcon = R.drawable.icon_083;
                actionbar.setSubtitle(R.string.ByMonths);
                InitMonthReportsSpinneer();
                break;
            }
            case TransactionByLocation: {
                actionbar.setTitle(R.string.TransactionsByLocation);
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                useFilterForDataSelect = true;
                AccountIcon = R.drawable.icon_083;
                InitMonthReportsSpinneer();
                break;
            }
            case TransactionByAccount: {
                actionbar.setTitle(R.string.transactionsByAccount);

                // Unlike the money-flow kinds, this case resets the stored filter whether or not
                // NoReset was passed.
                settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                        String.valueOf(GroupsReportingDAL.eReportingFilter.No_Filter.ordinal()));
                filterSpinnerLayout.setVisibility(View.VISIBLE);
                // With useFilterForDataSelect false, this report saves its spinner choice only
                // under the GroupsReporting keys.
                useFilterForDataSelect = false;
                AccountIcon = R.drawable.icon_083;
                InitMonthReportsSpinneer();
                break;
            }
        }

        // The DAL and number format are first used by RenderReport from onResume, which runs after
        // onCreate finishes.
        dal = new GroupsReportingDAL(this);
        nf = NumberFormatHelper.GetNumberFormatInstance(this);
    }

    private void InitMonthReportsSpinneer() {
        // The flag switches on the two-position offset used by InitSpinner, GetSelectedFilter and
        // PickDate, because the monthly item array is shorter than the filter enum.
        isMonthReport = true;
        String[] filterItems = getResources().getStringArray(R.array.filterGroupsItemsMothly);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, filterItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        filterSpinner.setAdapter(adapter);
    }

    private void ShowPlayServiceBannerAds(){
        // Banner ads are requested only when LicenseHelper reports no license.
        if (!LicenseHelper.IsLicensed(this, false)){
            adsLayout = (LinearLayout) findViewById(R.id.Adslayout);

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            // onAdLoaded can fire again when the ad refreshes; the child-count
                            // check keeps the same AdView from being added twice.
                            if (adsLayout.getChildCount() == 0) {
                                adsLayout.addView(adView);
                            }
                        }
                        catch (Throwable th){
                            Log.e("Ads", "show banner ads error", th);
                        }
                    }
                });
            }
            catch (Throwable th){
                Log.e("Ads", "show banner ads error", th);
            }
        }
    }

    /**
     * Maps a banner tap to the picker that fits the report. The month reports pick their data
     * source. Every other kind falls to the default branch, where a tap re-opens the date pickers
     * only if a date filter is active.
     */
    private void OnFilterClick(){
        switch (reportingType) {
            case CattegoryByMonths: {
                SelectCategoryItemClick();
                break;
            }
            case SubCategoryByMonths: {
                SelectSubCategoryItemClick();
                break;
            }
            case SpendingByMonths: {
                SelectAccountItemClick();
                break;
            }
            case IncomeByMonths: {
                SelectAccountItemClick();
                break;
            }
            case SavingsByMonths: {
                SelectAccountItemClick();
                break;
            }
            case TransactionByLocation: {
                SelectAccountItemClick();
                break;
            }
            default: {
                if (filterType != GroupsReportingDAL.eReportingFilter.No_Filter) {
                    // The picker chain always begins with the start date; PickDate then opens the
                    // end-date dialog.
                    isStartDate = true;
                    SelectDateItemClick();
                }
            }
        }
    }

    private void SelectAccountItemClick(){
        // Prepends a pseudo-account with id -1 and the all-accounts label at index 0. The dialog's
        // row index then maps straight into this list, and choosing row 0 sets accountId to -1,
        // the all-accounts value GetReportingList checks.
        List<AccountModel> accounts = new AccountsDAL(ctx).GetAllAccountsList(false);
        AccountModel de = new AccountModel();
        de.Id = -1;
        de.AccountName = getString(R.string.AllAccounts);
        de.IconID = R.drawable.icon_083;
        de.CurrencyID = -1;
        de.CurrencyName = "";
        accounts.add(0, de);

        SelectAccountAdapter adapter = new SelectAccountAdapter(this, R.layout.list_item_dialog_select_account,
                accounts);
        SelectItemDialog selItem = new SelectItemDialog();


        selItem.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
            @Override
            public void OnClose(int RowID) {
                // The account, name and icon are copied into fields before re-rendering, because
                // GetFiltersList and GetReportingList read them from there.
                accountId = accounts.get(RowID).Id;
                accountName = accounts.get(RowID).AccountName;
                AccountIcon = accounts.get(RowID).IconID;
                RenderReport(filterType);
            }
        });
        selItem.Show(this, getString(R.string.SelectAccount), adapter);
    }

    private void SelectCategoryItemClick(){
        // Opens a group-level picker; the chosen category replaces the id, name, type and icon
        // used by the CattegoryByMonths query and banner.
        SelectGroupDialog selItem = new SelectGroupDialog(this, SelectGroupDialog.eSelectionModel.Group);
        selItem.setCloseDialogEventObserver(new SelectGroupDialog.CloseSelectItemDialogEvent() {
            @Override
            public void OnClose(GeneralisedCategoryModel category) {
                categoryId = category.CategoryID;
                CategoryName = category.CategoryName;
                categoryType = category.CategoryType;
                CategoryIcon = category.IconID;
                RenderReport(filterType);
            }
        });
        selItem.Show();
    }

    private void SelectSubCategoryItemClick(){
        // Opens a subgroup picker and stores both the parent category and the subcategory.
        // SubCategoryByMonths queries by SubCategoryId, and the drill-down passes the parent too.
        SelectGroupDialog selItem = new SelectGroupDialog(this, SelectGroupDialog.eSelectionModel.Subgroup);
        selItem.setCloseDialogEventObserver(new SelectGroupDialog.CloseSelectItemDialogEvent() {
            @Override
            public void OnClose(GeneralisedCategoryModel category) {
                categoryId = category.CategoryID;
                CategoryName = category.CategoryName;
                categoryType = category.CategoryType;
                SubCategoryId = category.SubCategoryID;
                SubCategoryName = category.SubCategoryName;
                SubCategoryIcon = category.SubCategoryIconID;
                RenderReport(filterType);
            }
        });
        selItem.Show();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Returns the localized label for the category type, or an empty string for any type not
     * listed.
     */
    private String GetCategoryTypeDescription(GeneralisedCategoryModel.eCategoryType type) {
        switch (type) {
            case Expense: {
                return getString(R.string.category_expense);
            }
            case Transfer: {
                return getString(R.string.category_transfer);
            }
            case Income: {
                return getString(R.string.category_income);
            }
        }
        return "";
    }

    private GenericUIListModel GetFilterItem() {
        GenericUIListModel filterItem = null;
        // Budget reports have no date filter row, and No_Filter yields null, so callers add this
        // row only when a range applies.
        if (reportingType == eReportingGroupType.ByBudgetSubCategories) return  null;
        if (filterType != GroupsReportingDAL.eReportingFilter.No_Filter) {
            filterItem = new GenericUIListModel();
            // For Time_Range, GetFilterStartDate and GetFilterEndDate return the startDate and
            // endDate fields; for the preset filters they are computed from today.
            filterItem.ItemName = getString(R.string.From) + " " + GetDateString(GetFilterStartDate(filterType)) + "  " + getString(R.string.To) + " " + GetDateString(GetFilterEndDate(filterType));
        }
        return filterItem;
    }

    private String GetDateString(Date date) {
        // Uses Android's user-selected short date format for the app context, not a fixed pattern.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(getApplicationContext());
        return dateFormat.format(date);
    }

    /**
     * Builds the rows shown in the filter banner: what the report is scoped to (budget, account,
     * type, group), plus the date range when GetFilterItem yields one. Unknown falls to the
     * default and returns null.
     */
    private List<GenericUIListModel> GetFiltersList() {
        List<GenericUIListModel> list = new ArrayList<GenericUIListModel>();

        switch (this.reportingType) {
            case ByBudgetSubCategories: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.budgetDef);
                item.ItemValue = budgetName;
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.groupDef);
                item.ItemValue = CategoryName;
                list.add(item);
                break;
            }
            case ByAccountMoneyFlow: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = accountName;
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case ByAccountMoneyFlowALL: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = getString(R.string.AllAccounts);
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case ByAccountCategoriesInCategoryType: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = accountName;
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.categoryTypeDef);
                item.ItemValue = GetCategoryTypeDescription(categoryType);
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case ByAccountCategoriesInCategoryTypeALL: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = getString(R.string.AllAccounts);
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.categoryTypeDef);
                item.ItemValue = GetCategoryTypeDescription(categoryType);
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case ByAccountSubCategoriesInCategory: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = accountName;
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.categoryTypeDef);
                item.ItemValue = GetCategoryTypeDescription(categoryType);
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.groupDef);
                item.ItemValue = CategoryName;
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case ByAccountSubCategoriesInCategoryALL: {
                GenericUIListModel item = new GenericUIListModel();
                item.ItemName = getString(R.string.accountDef);
                item.ItemValue = getString(R.string.AllAccounts);
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.categoryTypeDef);
                item.ItemValue = GetCategoryTypeDescription(categoryType);
                list.add(item);

                item = new GenericUIListModel();
                item.ItemName = getString(R.string.groupDef);
                item.ItemValue = CategoryName;
                list.add(item);

                item = GetFilterItem();
                if (item != null) {
                    list.add(item);
                }
                break;
            }
            case SpendingByMonths: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = AccountIcon;
                item.ItemName = getString(R.string.accountDef);
                // -1 means all accounts, so the label is shown instead of the stored name, which
                // is empty by default.
                if (accountId == -1) {
                    item.ItemValue = getString(R.string.AllAccounts);
                } else {
                    item.ItemValue = accountName;
                }
                list.add(item);
                break;
            }
            case IncomeByMonths: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = AccountIcon;
                item.ItemName = getString(R.string.accountDef);
                if (accountId == -1) {
                    item.ItemValue = getString(R.string.AllAccounts);
                } else {
                    item.ItemValue = accountName;
                }
                list.add(item);
                break;
            }
            case CattegoryByMonths: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = CategoryIcon;
                item.ItemName = getString(R.string.groupDef);
                item.ItemValue = CategoryName;
                list.add(item);
                break;
            }
            case SubCategoryByMonths: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = SubCategoryIcon;
                item.ItemName = getString(R.string.subgroupDef);
                item.ItemValue = SubCategoryName;
                list.add(item);
                break;
            }
            case SavingsByMonths: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = AccountIcon;
                item.ItemName = getString(R.string.accountDef);
                if (accountId == -1) {
                    item.ItemValue = getString(R.string.AllAccounts);
                } else {
                    item.ItemValue = accountName;
                }
                list.add(item);
                break;
            }
            case TransactionByLocation: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = AccountIcon;
                item.ItemName = getString(R.string.accountDef);
                if (accountId == -1) {
                    item.ItemValue = getString(R.string.AllAccounts);
                } else {
                    item.ItemValue = accountName;
                }
                list.add(item);
                break;
            }
            case TransactionByAccount: {
                GenericUIListModel item = new GenericUIListModel();
                item.ImageResourceID = AccountIcon;
                item.ItemName = getString(R.string.accountDef);
                // This report always spans all accounts, so its banner shows the all-accounts
                // label.
                item.ItemValue = getString(R.string.AllAccounts);
                list.add(item);
                break;
            }
            default: {
                return null;
            }
        }
        return list;
    }

    private List<GenericUIListModel> GetReportingList(eReportingGroupType type, GroupsReportingDAL.eReportingFilter filterType) {
        List<GenericUIListModel> list = null;
        // The range fields are refreshed from the current filter before every query. For
        // Time_Range they are reassigned to themselves. The drill-down handlers later read these
        // fields to pass the same range on.
        startDate = GetFilterStartDate(filterType);
        endDate = GetFilterEndDate(filterType);
        switch (type) {
            case ByBudgetSubCategories: {
                // The currency is chosen per report: an account's own currency when a single
                // account is in scope, otherwise the default currency. RenderTotal and the list
                // adapter use it for their labels.
                currency = curDAL.GetBudgetCurrency(budgetId);
                list = dal.GetBudgetSubCategoriesReport(budgetId, categoryId);
                break;
            }
            case ByAccountMoneyFlow: {
                currency = curDAL.GetAccountCurrency(accountId);
                list = dal.GetAccountMoneyFlowReport(accountId, startDate, endDate);
                break;
            }
            case ByAccountMoneyFlowALL: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetAccountMoneyFlowReportALL(startDate, endDate);
                break;
            }
            case ByAccountCategoriesInCategoryType: {
                currency = curDAL.GetAccountCurrency(accountId);
                list = dal.GetAccountByCategoriesInTypeReport(accountId, this.categoryType, startDate, endDate);
                break;
            }
            case ByAccountCategoriesInCategoryTypeALL: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetAccountByCategoriesInTypeALLReport(this.categoryType, startDate, endDate);
                break;
            }
            case ByAccountSubCategoriesInCategory: {
                currency = curDAL.GetAccountCurrency(accountId);
                list = dal.GetAccountBySubCategoriesInCategoryReport(accountId, categoryId, categoryType, startDate, endDate);
                break;
            }
            case ByAccountSubCategoriesInCategoryALL: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetAccountBySubCategoriesInCategoryReportALL(categoryId, categoryType, startDate, endDate);
                break;
            }
            case SpendingByMonths: {
                // With a specific account the values are in that account's currency; with -1 (all
                // accounts) the default currency is used.
                if (accountId != -1) {
                    currency = curDAL.GetAccountCurrency(accountId);
                }
                else {
                    currency = curDAL.GetDefaultCurrency();
                }
                list = dal.GetAccountsByMonths(startDate, endDate, accountId, GeneralisedCategoryModel.eCategoryType.Expense);
                break;
            }
            case IncomeByMonths: {
                if (accountId != -1) {
                    currency = curDAL.GetAccountCurrency(accountId);
                }
                else {
                    currency = curDAL.GetDefaultCurrency();
                }
                list = dal.GetAccountsByMonths(startDate, endDate, accountId, GeneralisedCategoryModel.eCategoryType.Income);
                break;
            }
            case CattegoryByMonths: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetCategoryByMonths(startDate, endDate, categoryId);
                break;
            }
            case SubCategoryByMonths: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetSubCategoryByMonths(startDate, endDate, SubCategoryId);
                break;
            }
            case SavingsByMonths: {
                if (accountId != -1) {
                    currency = curDAL.GetAccountCurrency(accountId);
                }
                else {
                    currency = curDAL.GetDefaultCurrency();
                }
                list = dal.GetSavingsByMonths(startDate, endDate, accountId);
                break;
            }
            case TransactionByLocation: {
                if (accountId != -1) {
                    currency = curDAL.GetAccountCurrency(accountId);
                }
                else {
                    currency = curDAL.GetDefaultCurrency();
                }
                list = dal.GetTransactionsByLocation(startDate, endDate, accountId);
                break;
            }
            case TransactionByAccount: {
                currency = curDAL.GetDefaultCurrency();
                list = dal.GetTransactionsByAccount(startDate, endDate);
                break;
            }
        }
        return list;
    }

    private void RenderChart(List<GenericUIListModel> list, boolean isReports){
        try {
            // Builds a pie chart with one slice per row whose whole absolute amount is above zero.
            // Each slice is labeled with its share of the absolute total.
            CategorySeries distributionSeries = new CategorySeries("pie");

            DefaultRenderer defaultRenderer = new DefaultRenderer();

            NumberFormat percentFormat = NumberFormatHelper.GetNumberFormatInstance(this, 1);

            // Holds a fixed palette of 15 colors assigned to slices in order.
            int[] colors = new int[]{Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN, Color.DKGRAY, Color.MAGENTA, Color.parseColor("#00FF00"), Color.parseColor("#006699"), Color.parseColor("#CC6600"), Color.parseColor("#66CCFF"), Color.parseColor("#FF0066"), Color.parseColor("#339966"), Color.parseColor("#333399"), Color.parseColor("#CC0000")};
            int index = 0;
            float total = 0;
            // The total is a sum of absolute values, so income and expense rows both count as
            // positive shares. A row whose value does not parse is skipped here.
            for (GenericUIListModel gHistory : list) {
                try {
                    total += Math.abs(nf.parse(gHistory.ItemValue).floatValue());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            float percent = 0;
            String percentS = "";
            for (GenericUIListModel gHistory : list) {
                int summ = 0;
                try {
                    // intValue truncates, so a row of 0.75 gives summ 0 and is left out of the
                    // chart; its amount was still counted in total.
                    summ = Math.abs(nf.parse(gHistory.ItemValue).intValue());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (total > 0) {
                    try {
                        // Example: rows 30.5, -20 and 0.4 give total 50.9. The first two slices
                        // get shares of about 59.9% and 39.3%, and the 0.4 row is dropped because
                        // its summ is 0.
                        percent = (Math.abs(nf.parse(gHistory.ItemValue).floatValue()) * 100f) / total;
                        percentS = percentFormat.format(percent) + "%";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Only rows with a positive slice get a renderer, so renderers and series entries
                // stay paired one to one.
                if (summ > 0) {
                    distributionSeries.add(percentS + " " + gHistory.ItemName, summ);
                    SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
                    seriesRenderer.setColor(colors[index]);
                    seriesRenderer.setDisplayBoundingPoints(true);
                    seriesRenderer.setDisplayChartValuesDistance(5);
                    seriesRenderer.setDisplayChartValues(false);
                    seriesRenderer.setShowLegendItem(false);

                    seriesRenderer.setChartValuesTextSize(14f);

                    defaultRenderer.addSeriesRenderer(seriesRenderer);

                    index++;
                    // After the 15th slice the index restarts at 1, so the first palette color is
                    // used only once.
                    if (index >= colors.length) {
                        index = 1;
                    }
                }
            }

            // Reports rendered with isReports false, the money-flow chart, get no zoom buttons, no
            // panning and no value labels.
            defaultRenderer.setZoomButtonsVisible(isReports);
            defaultRenderer.setApplyBackgroundColor(false);
            defaultRenderer.setLabelsColor(colorTheme.data);
            defaultRenderer.setLabelsTextSize(20);
            defaultRenderer.setPanEnabled(isReports);
            defaultRenderer.setDisplayValues(isReports);


            LinearLayout layout = (LinearLayout) findViewById(R.id.relativeLayout1);
            // The previous chart is removed first, otherwise every re-render would stack another
            // chart in the layout.
            if (chartView != null) {
                layout.removeView(chartView);
            }


            chartView = ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer);
            layout.addView(chartView);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Sums the signed values, unlike RenderChart, so for example 100 and -40 show a total of 60. A
     * row that fails to parse hides the total view but the loop and text update continue.
     */
    private void RenderTotal(List<GenericUIListModel> list){
        TextView text = (TextView) findViewById(R.id.TextViewTotal);
        float income = 0;
        for (GenericUIListModel row : list) {
            try {
                income += nf.parse(row.ItemValue).floatValue();
            } catch (ParseException e) {
                text.setVisibility(View.GONE);
            }
        }
        // The currency name is appended only when GetReportingList resolved one.
        if (currency != null) {
            text.setText(getString(R.string.TotalDef) + " " + nf.format(income)+ " " + currency.Name);
        }
        else {
            text.setText(getString(R.string.TotalDef) + " " + nf.format(income));
        }
    }

    private void RenderReport(GroupsReportingDAL.eReportingFilter filterType){

        // The banner is set up before the query so that it reflects the current filter, even
        // though GetReportingList changes startDate and endDate afterwards.
        InitInfoBanner();

        List<GenericUIListModel> list = GetReportingList(reportingType, filterType);

        // Money-flow reports get no table/chart toggle and no total. Every other kind shows the
        // total and builds the chart, then shows either chart or list according to eState.
        if ((this.reportingType != eReportingGroupType.ByAccountMoneyFlowALL)&&
                (this.reportingType != eReportingGroupType.ByAccountMoneyFlow)){
            RenderTotal(list);
            findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
            RenderChart(list, true);
            if (eState == eViewState.eViewTable) {
                if (chartView != null) {
                    chartView.setVisibility(View.GONE);
                }
                findViewById(R.id.groupsReportListView).setVisibility(View.VISIBLE);
            }
            else {
                if (chartView != null) {
                    chartView.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.groupsReportListView).setVisibility(View.GONE);
            }
        }
        else {

            findViewById(R.id.togleLayout).setVisibility(View.GONE);
            findViewById(R.id.TextViewTotal).setVisibility(View.GONE);
            // For money flow the chart is drawn beside the list only on screens taller than 440
            // dp.
            if (getResources().getConfiguration().screenHeightDp > 440) {
                RenderChart(list, false);
            }
        }

        // The click listeners are set again on each render. They switch eState and swap which
        // button uses the selected background from ta.
        tblButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                eState = eViewState.eViewTable;
                chartView.setVisibility(View.GONE);
                findViewById(R.id.groupsReportListView).setVisibility(View.VISIBLE);
                tblButton.setBackgroundResource(ta.getResourceId(1, R.drawable.viewbutton_selected_light));
                chartButton.setBackgroundResource(ta.getResourceId(0, R.drawable.viewbutton_normal_light));

            }

        });

        chartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eState = eViewState.eViewChart;
                chartView.setVisibility(View.VISIBLE);
                findViewById(R.id.groupsReportListView).setVisibility(View.GONE);
                tblButton.setBackgroundResource(ta.getResourceId(0, R.drawable.viewbutton_normal_light));
                chartButton.setBackgroundResource(ta.getResourceId(1, R.drawable.viewbutton_selected_light));
            }

        });

        GeneralReportingAdapter adapter = new GeneralReportingAdapter(this, R.layout.list_item_reporting, list);
        // The adapter gets the same currency that RenderTotal used, so list rows and total show
        // matching units.
        adapter.currency = currency;
        ListView listView = (ListView) findViewById(R.id.groupsReportListView);
        // When the query returns no rows the empty-text view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.EmptyTextView));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ListView listView = (ListView) findViewById(R.id.groupsReportListView);
                GenericUIListModel gHistory = (GenericUIListModel) listView.getItemAtPosition(position);
                // Each kind drills down one level: to a narrower ReportingGroups report or to a
                // ReportingTransactions list.
                switch (reportingType) {
                    case ByBudgetSubCategories: {
                        byBudgetSubCategoriesItemClick(gHistory);
                        break;
                    }
                    case ByAccountMoneyFlow: {
                        // Money-flow rows with a negative ItemId are not drillable; a non-negative
                        // ItemId is used as a category type ordinal in the next screen.
                        if (gHistory.ItemId >= 0) {
                            byAccountMoneyFlowITemClick(gHistory);
                        }
                        break;
                    }
                    case ByAccountMoneyFlowALL: {
                        if (gHistory.ItemId >= 0) {
                            byAccountMoneyFlowALLItemClick(gHistory);
                        }
                        break;
                    }
                    case ByAccountCategoriesInCategoryType: {
                        ByAccountCategoriesInCategoryTypeItemClick(gHistory);
                        break;
                    }
                    case ByAccountCategoriesInCategoryTypeALL: {
                        ByAccountCategoriesInCategoryTypeALLItemClick(gHistory);
                        break;
                    }
                    case ByAccountSubCategoriesInCategory: {
                        ByAccountSubCategoriesInCategoryItemClick(gHistory);
                        break;
                    }
                    case ByAccountSubCategoriesInCategoryALL: {
                        // The ALL variant shares the per-account handler; accountId keeps its -1
                        // default in this mode and is passed on as is.
                        ByAccountSubCategoriesInCategoryItemClick(gHistory);
                        break;
                    }
                    case SpendingByMonths: {
                        SpendingByMonthsItemClick(gHistory);
                        break;
                    }
                    case IncomeByMonths: {
                        IncomeByMonthsItemClick(gHistory);
                        break;
                    }
                    case CattegoryByMonths: {
                        CategoryByMonthsItemClick(gHistory);
                        break;
                    }
                    case SubCategoryByMonths: {
                        SubCategoryByMonthsItemClick(gHistory);
                        break;
                    }
                    case SavingsByMonths: {
                        SavingsByMonthsItemClick(gHistory);
                        break;
                    }
                    case TransactionByLocation: {
                        TransactionsByLocationItemClick(gHistory);
                        break;
                    }
                    case TransactionByAccount: {
                        TransactionsByAccountItemClick(gHistory);
                        break;
                    }
                }


            }

        });
    }

    private void InitSpinner() {
        // Reports that use the banner for data selection restore from the MONTHS keys; the others,
        // except the budget report, restore from the GroupsReporting keys. The budget report keeps
        // No_Filter.
        if (useFilterForDataSelect){
            String savedFilter = settings.getSharedPreferencesSetting("MONTHSReportingFilter1");
            if (savedFilter != null) {
                // The stored value is a spinner position; GetSelectedFilter converts it back to a
                // filter, adding the monthly offset where needed.
                filterType = GetSelectedFilter(Integer.valueOf(savedFilter));
            }
            if (filterType == GroupsReportingDAL.eReportingFilter.Time_Range) {
                // For Time_Range the bounds are restored from their stored millisecond values.
                startDate = DbHelper.DateFromMiliseconds(Long.valueOf(settings.getSharedPreferencesSetting("MONTHSReportingFilterStartDate")));
                endDate = DbHelper.DateFromMiliseconds(Long.valueOf(settings.getSharedPreferencesSetting("MONTHSReportingFilterEndDate")));
            }
        }
        else {
            if (reportingType != eReportingGroupType.ByBudgetSubCategories) {
                String savedFilter = settings.getSharedPreferencesSetting("GroupsReportingFilter1");
                if (savedFilter != null) {
                    filterType = GetSelectedFilter(Integer.valueOf(savedFilter));
                }
                if (filterType == GroupsReportingDAL.eReportingFilter.Time_Range) {
                    startDate = DbHelper.DateFromMiliseconds(Long.valueOf(settings.getSharedPreferencesSetting("GroupsReportingFilterStartDate")));
                    endDate = DbHelper.DateFromMiliseconds(Long.valueOf(settings.getSharedPreferencesSetting("GroupsReportingFilterEndDate")));
                }
            }
        }
        // Converts the filter back to a spinner position. On monthly reports every filter except
        // No_Filter sits two places lower, so a filter at ordinal 5 shows at position 3.
        int position = filterType.ordinal();
        if (isMonthReport && filterType != GroupsReportingDAL.eReportingFilter.No_Filter) {
            position -= 2;
        }
        this.filterSpinner.setSelection(position);
    }

    // The monthly spinner lacks two of the filter values, so its positions are shifted by two.
    private GroupsReportingDAL.eReportingFilter GetSelectedFilter(int selectedItemPosition) {
        // Example: on a monthly report position 3 maps to ordinal 5 and position 0 stays 0; on
        // other reports position and ordinal are equal.
        int correctedPosition = selectedItemPosition;
        if ((selectedItemPosition != 0) && (isMonthReport)) {
            correctedPosition += 2;
        }
        GroupsReportingDAL.eReportingFilter res = GroupsReportingDAL.eReportingFilter.values()[correctedPosition];
        return res;
    }

    private void InitInfoBanner() {

        FilterControl fra = (FilterControl) getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
        // The banner is tappable when a date filter is active, since a tap re-opens the date
        // pickers. Data-select reports make it tappable in any case, since a tap picks the account
        // or category.
        if (filterType == GroupsReportingDAL.eReportingFilter.No_Filter){
            fra.IsEditable = false;
        }
        else {
            fra.IsEditable = true;
        }
        if (this.useFilterForDataSelect){
            fra.IsEditable = true;
        }
        // The banner rows come from GetFiltersList, so the fields it reads must be set before
        // RenderReport runs.
        fra.InitFilter(GetFiltersList());
    }

    @Override
    public void onDestroy() {
        try {
            if (adView != null){
                adView.destroy();
            }
            // The TypedArray from obtainStyledAttributes is released here; any error during
            // teardown is ignored so super.onDestroy still runs.
            ta.recycle();
        } catch (Throwable ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }

        // Authorization is checked on each resume, before the report is loaded and shown.
        SecurityHelper.CheckAuthorization(this);

        // The saved filter is applied before the listener is attached. currentPosition is captured
        // afterwards, so the restored selection does not count as a user change.
        InitSpinner();

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (currentPosition != position) {
                    // Choosing the time-range entry does not render directly. It starts the
                    // start/end date dialogs, and PickDate applies the range once both dates are
                    // set.
                    if (GetSelectedFilter(filterSpinner.getSelectedItemPosition()) == GroupsReportingDAL.eReportingFilter.Time_Range) {
                        isStartDate = true;
                        SelectDateItemClick();
                    } else {
                        // For a preset filter, the filter is applied at once and the spinner
                        // position is saved for the next visit.
                        filterType = GetSelectedFilter(position);
                        currentPosition = position;
                        RenderReport(filterType);
                        int si = filterSpinner.getSelectedItemPosition();
                        // The raw spinner position is stored. Monthly reports also store it under
                        // the MONTHS key so their choice survives apart from the grouped reports.
                        settings.setSharedPreferencesSeting("GroupsReportingFilter1", String.valueOf(si));
                        if (useFilterForDataSelect){
                            settings.setSharedPreferencesSeting("MONTHSReportingFilter1", String.valueOf(si));
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        currentPosition = filterSpinner.getSelectedItemPosition();
        // Renders once per resume with whatever filter InitSpinner restored.
        RenderReport(filterType);

    }

    private void SavingsByMonthsItemClick(GenericUIListModel gHistory) {
        // The row subtitle holds year and 1-based month separated by a slash. For example,
        // "<year>/04" gives month index 3, as Calendar expects.
        int month = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[1]) - 1;
        int year = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[0]);

        // Stores a Time_Range covering that month under the GroupsReporting keys. The money-flow
        // screen started below reads this in InitSpinner; it is not monthly, so the ordinal equals
        // its spinner position.
        settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                String.valueOf(GroupsReportingDAL.eReportingFilter.Time_Range.ordinal()));

        settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year))));

        settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year))));

        Intent intent = null;
        intent = new Intent(ctx, ReportingGroups.class);
        // NoReset stops the money-flow screen from clearing the range just stored.
        intent.putExtra(ReportingGroups.INTENT_NORESET, true);
        // -1 (all accounts) opens the all-accounts money flow; otherwise the account id and name
        // are passed.
        if      (accountId == -1) {
            intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountMoneyFlowALL.ordinal());
        }
        else {
            intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountMoneyFlow.ordinal());
            intent.putExtra(ReportingGroups.INTENT_AccountID, accountId);
            intent.putExtra(ReportingGroups.INTENT_AccountName, accountName);
        }

        startActivity(intent);
    }

    private void SpendingByMonthsItemClick(GenericUIListModel gHistory) {
        // Same month parsing as SavingsByMonthsItemClick.
        int month = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[1]) - 1;
        int year = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[0]);

        // Stores the clicked month as a Time_Range so the categories-in-type screen opens limited
        // to it.
        settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                String.valueOf(GroupsReportingDAL.eReportingFilter.Time_Range.ordinal()));

        settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year))));

        settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year))));

        Intent intent2 = null;
        intent2 = new Intent(ctx, ReportingGroups.class);
        if (accountId == -1) {
            intent2.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryTypeALL.ordinal());
        } else {
            intent2.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryType.ordinal());
            intent2.putExtra(ReportingGroups.INTENT_AccountID, accountId);
            intent2.putExtra(ReportingGroups.INTENT_AccountName, accountName);
        }
        // The next screen shows expense categories for the chosen account, or for all accounts.
        intent2.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
        startActivity(intent2);
    }

    private void CategoryByMonthsItemClick(GenericUIListModel gHistory) {
        // The clicked month is stored as a Time_Range; the transactions branch below also passes
        // the same bounds as extras.
        int month = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[1]) - 1;
        int year = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[0]);

        settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                String.valueOf(GroupsReportingDAL.eReportingFilter.Time_Range.ordinal()));

        settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year))));

        settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year))));

        CategoryDAL catDal = new CategoryDAL(ctx);
        // A group with subcategories opens the subcategory breakdown across all accounts;
        // otherwise the transactions list opens with SubCategoryID -2 and the not-defined label.
        if (catDal.HasSubCategories(this.categoryId)){
            Intent intent2 = null;
            intent2 = new Intent(ctx, ReportingGroups.class);
            intent2.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountSubCategoriesInCategoryALL.ordinal());
            intent2.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, this.categoryType.ordinal());
            intent2.putExtra(ReportingGroups.INTENT_CATEGORYNAME, this.CategoryName);
            intent2.putExtra(ReportingGroups.INTENT_CATEGORYID, this.categoryId );
            startActivity(intent2);
        }
        else {
            Intent intent = new Intent(ctx, ReportingTransactions.class);
            intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
            intent.putExtra("CategoryName", this.CategoryName);
            intent.putExtra("CategoryID", this.categoryId );
            intent.putExtra("SubCategoryID", -2);
            intent.putExtra("SubCategoryName", getString(R.string.NotDefined));
            intent.putExtra("StartDate", DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year)));
            intent.putExtra("EndDate", DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year)));
            startActivity(intent);
        }

    }

    private void SubCategoryByMonthsItemClick(GenericUIListModel gHistory) {
        // Stores the clicked month as a Time_Range, then opens the transaction list for the chosen
        // subcategory and month.
        int month = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[1]) - 1;
        int year = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[0]);

        settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                String.valueOf(GroupsReportingDAL.eReportingFilter.Time_Range.ordinal()));

        settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year))));

        settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year))));

        Intent intent = new Intent(ctx, ReportingTransactions.class);
        intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
        // accountId is not set by this report kind, so it keeps its -1 default.
        intent.putExtra("AccountID", accountId);
        intent.putExtra("AccountName", accountName);
        intent.putExtra("CategoryName", this.CategoryName);
        intent.putExtra("CategoryID", this.categoryId );
        intent.putExtra("SubCategoryID", this.SubCategoryId);
        intent.putExtra("SubCategoryName", this.SubCategoryName );
        intent.putExtra("StartDate", DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year)));
        intent.putExtra("EndDate", DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year)));
        startActivity(intent);
    }

    private void IncomeByMonthsItemClick(GenericUIListModel gHistory) {
        // Same as SpendingByMonthsItemClick but opens the income categories.
        int month = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[1]) - 1;
        int year = Integer.valueOf(gHistory.ItemSubTitleName.split("/")[0]);

        settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                String.valueOf(GroupsReportingDAL.eReportingFilter.Time_Range.ordinal()));

        settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthStartDate(month, year))));

        settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                String.valueOf(DbHelper.DateToMiliseconds(CommonHelper.GetMonthEndDate(month, year))));

        Intent intent2 = null;
        intent2 = new Intent(ctx, ReportingGroups.class);
        if (accountId == -1) {
            intent2.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryTypeALL.ordinal());
        } else {
            intent2.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryType.ordinal());
            intent2.putExtra(ReportingGroups.INTENT_AccountID, accountId);
            intent2.putExtra(ReportingGroups.INTENT_AccountName, accountName);
        }
        intent2.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, GeneralisedCategoryModel.eCategoryType.Income.ordinal());
        startActivity(intent2);
    }

    private void ByAccountSubCategoriesInCategoryItemClick(GenericUIListModel gHistory) {
        // Opens transactions for the clicked subcategory. The range comes from startDate and
        // endDate as last set by GetReportingList, and the date extras are left out when there is
        // no filter.
        Intent intent = new Intent(ctx, ReportingTransactions.class);
        intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
        intent.putExtra("AccountID", accountId);
        intent.putExtra("AccountName", accountName);
        intent.putExtra("CategoryName", this.CategoryName);
        intent.putExtra("CategoryID", this.categoryId);
        intent.putExtra("SubCategoryID", gHistory.ItemId);
        intent.putExtra("SubCategoryName", gHistory.ItemName);
        if (startDate != null) {
            intent.putExtra("StartDate", DbHelper.DateToMiliseconds(startDate));
        }
        if (endDate != null) {
            intent.putExtra("EndDate", DbHelper.DateToMiliseconds(endDate));
        }
        startActivity(intent);
    }

    private void TransactionsByLocationItemClick(GenericUIListModel gHistory) {
        // Opens transactions for the clicked location name, limited to the current account scope
        // and the current range.
        Intent intent = new Intent(ctx, ReportingTransactions.class);
        intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByTransactionLocation.ordinal());
        intent.putExtra("AccountID", accountId);
        intent.putExtra("AccountName", accountName);
        intent.putExtra("LocationName", gHistory.ItemName);
        if (startDate != null) {
            intent.putExtra("StartDate", DbHelper.DateToMiliseconds(startDate));
        }
        if (endDate != null) {
            intent.putExtra("EndDate", DbHelper.DateToMiliseconds(endDate));
        }
        startActivity(intent);
    }

    private void TransactionsByAccountItemClick(GenericUIListModel gHistory) {
        // The row only carries the account id, so the account is loaded to get its name for the
        // next screen.
        AccountsDAL accDAL = new AccountsDAL(ctx);
        AccountModel acc = accDAL.GetAccount(gHistory.ItemId);
        Intent intent = new Intent(ctx, ReportingTransactions.class);
        intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccount.ordinal());
        intent.putExtra("AccountID", gHistory.ItemId);
        intent.putExtra("AccountName", acc.AccountName);
        if (startDate != null) {
            intent.putExtra("StartDate", DbHelper.DateToMiliseconds(startDate));
        }
        if (endDate != null) {
            intent.putExtra("EndDate", DbHelper.DateToMiliseconds(endDate));
        }
        startActivity(intent);
    }

    private void ByAccountCategoriesInCategoryTypeItemClick(GenericUIListModel gHistory) {
        CategoryDAL catDal = new CategoryDAL(ctx);
        // A category with subcategories opens another ReportingGroups level for them; a category
        // without them goes straight to its transactions.
        if (catDal.HasSubCategories(gHistory.ItemId)) {
            Intent intent = new Intent(ctx, ReportingGroups.class);
            intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountSubCategoriesInCategory.ordinal());
            intent.putExtra(ReportingGroups.INTENT_AccountID, accountId);
            intent.putExtra(ReportingGroups.INTENT_AccountName, accountName);
            intent.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, this.categoryType.ordinal());
            intent.putExtra(ReportingGroups.INTENT_CATEGORYNAME, gHistory.ItemName);
            intent.putExtra(ReportingGroups.INTENT_CATEGORYID, gHistory.ItemId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, ReportingTransactions.class);
            intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
            intent.putExtra("AccountID", accountId);
            intent.putExtra("AccountName", accountName);
            intent.putExtra("CategoryName", gHistory.ItemName);
            intent.putExtra("CategoryID", gHistory.ItemId);
            intent.putExtra("SubCategoryID", -2);//UnDefined
            intent.putExtra("SubCategoryName", getString(R.string.NotDefined));
            if (startDate != null) {
                intent.putExtra("StartDate", DbHelper.DateToMiliseconds(startDate));
            }
            if (endDate != null) {
                intent.putExtra("EndDate", DbHelper.DateToMiliseconds(endDate));
            }
            startActivity(intent);
        }
    }

    private void ByAccountCategoriesInCategoryTypeALLItemClick(GenericUIListModel gHistory) {
        // Same branching as the per-account handler, but no account extras are sent, so the next
        // screens cover all accounts.
        CategoryDAL catDal = new CategoryDAL(ctx);
        if (catDal.HasSubCategories(gHistory.ItemId)) {
            Intent intent = new Intent(ctx, ReportingGroups.class);
            intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountSubCategoriesInCategoryALL.ordinal());
            intent.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, this.categoryType.ordinal());
            intent.putExtra(ReportingGroups.INTENT_CATEGORYNAME, gHistory.ItemName);
            intent.putExtra(ReportingGroups.INTENT_CATEGORYID, gHistory.ItemId);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(ctx, ReportingTransactions.class);
            intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByAccountSubCategory.ordinal());
            intent.putExtra("CategoryName", gHistory.ItemName);
            intent.putExtra("CategoryID", gHistory.ItemId);
            intent.putExtra("SubCategoryID", -2);//UnDefined
            intent.putExtra("SubCategoryName", getString(R.string.NotDefined));
            if (startDate != null) {
                intent.putExtra("StartDate", DbHelper.DateToMiliseconds(startDate));
            }
            if (endDate != null) {
                intent.putExtra("EndDate", DbHelper.DateToMiliseconds(endDate));
            }
            startActivity(intent);
        }

    }

    private void byAccountMoneyFlowITemClick(GenericUIListModel gHistory) {
        Intent intent = new Intent(ctx, ReportingGroups.class);
        intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryType.ordinal());
        intent.putExtra(ReportingGroups.INTENT_AccountID, accountId);
        intent.putExtra(ReportingGroups.INTENT_AccountName, accountName);
        // The row's ItemId is passed as the category type ordinal, so money-flow rows must carry
        // an eCategoryType ordinal as their id.
        intent.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, gHistory.ItemId);
        startActivity(intent);
    }

    private void byAccountMoneyFlowALLItemClick(GenericUIListModel gHistory) {
        // The ItemId check is repeated here, so the handler is safe to call on its own.
        if (gHistory.ItemId >= 0) {
            Intent intent = new Intent(ctx, ReportingGroups.class);
            intent.putExtra(ReportingGroups.INTENT_REPORTING_TYPE, ReportingGroups.eReportingGroupType.ByAccountCategoriesInCategoryTypeALL.ordinal());
            intent.putExtra(ReportingGroups.INTENT_CATEGORYTYPE, gHistory.ItemId);
            startActivity(intent);
        }
    }

    private void byBudgetSubCategoriesItemClick(GenericUIListModel gHistory) {

        // A row id of -2 opens the budget's category-level transaction list; any other id opens
        // that single subcategory.
        if (gHistory.ItemId == -2) {
            Intent intent = new Intent(ctx, ReportingTransactions.class);
            intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByBudgetCategories.ordinal());
            intent.putExtra("BudgetID", this.budgetId);
            intent.putExtra("BudgetName", this.budgetName);
            intent.putExtra("CategoryName", this.CategoryName);
            intent.putExtra("CategoryID", this.categoryId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, ReportingTransactions.class);
            intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.ByBudgetSubCategories.ordinal());
            intent.putExtra("BudgetID", this.budgetId);
            intent.putExtra("BudgetName", this.budgetName);
            intent.putExtra("CategoryName", this.CategoryName);
            intent.putExtra("SubCategoryID", gHistory.ItemId);
            intent.putExtra("SubCategoryName", gHistory.ItemName);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_budget_sub_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calculator item opens the amount dialog in calculator mode. Home returns to
        // MainActivity, and CLEAR_TOP drops the stacked report screens above it.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_calc) {
            EnterAmmountDialog dd = new EnterAmmountDialog();
            dd.calcInvoke = true;
            dd.Show(this, getString(R.string.Calculator), 0f);
            return true;
        }
        else if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SelectDateItemClick(){
        // Opens the start or end picker, preset to the current bound or today.
        Calendar cal = Calendar.getInstance();
        if (isStartDate) {
            if (startDate != null){
                cal.setTime(startDate);
            }
            else {
                cal.setTime(new Date());
            }
            // The field is nulled before showing the dialog. If the dialog closes without
            // onDateSet storing a date, the dismiss listener sees null and resets the filter.
            startDate = null;
        }
        else{
            if (endDate != null){
                cal.setTime(endDate);
            }
            else {
                cal.setTime(new Date());
            }
            endDate = null;
        }

        DatePickerDialog choseDat = null;

        choseDat = new DatePickerDialog(ctx, android.R.style.Theme_Dialog, new PickDate(),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        if (isStartDate) {
            choseDat.setTitle(R.string.SelectStartDate);
            choseDat.setOnDismissListener(mOnDismissStartListener);
        }
        else{
            choseDat.setTitle(R.string.SelectEndDate);
            choseDat.setOnDismissListener(mOnDismissEndListener);
        }

        choseDat.show();
    }

    /**
     * Handles both pickers. The start date is taken at 00:00:00 and chains to the end picker. The
     * end date is taken at 23:59:59 and applies the Time_Range filter.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (isStartDate) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 00);
                c.set(Calendar.SECOND, 00);
                startDate = c.getTime();
                // The end picker opens from inside the start picker's callback. The start dialog's
                // dismiss then finds startDate set and does not reset.
                isStartDate = false;
                SelectDateItemClick();
            }
            else{
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                endDate = c.getTime();
                filterType = GroupsReportingDAL.eReportingFilter.Time_Range;
                // The spinner position for Time_Range is its ordinal minus two on monthly reports,
                // matching InitSpinner.
                if (isMonthReport){
                    filterSpinner.setSelection(filterType.ordinal() - 2);
                }
                else {
                    filterSpinner.setSelection(filterType.ordinal());
                }
                // currentPosition is updated after the programmatic selection, so the listener
                // sees no change and does not open the date dialogs again.
                currentPosition = filterSpinner.getSelectedItemPosition();
                // The range is saved under the GroupsReporting keys, and also under the MONTHS
                // keys for data-select reports, so InitSpinner restores it on the next resume.
                settings.setSharedPreferencesSeting("GroupsReportingFilter1",
                        String.valueOf(currentPosition));
                settings.setSharedPreferencesSeting("GroupsReportingFilterStartDate",
                        String.valueOf(DbHelper.DateToMiliseconds(startDate)));
                settings.setSharedPreferencesSeting("GroupsReportingFilterEndDate",
                        String.valueOf(DbHelper.DateToMiliseconds(endDate)));

                if (useFilterForDataSelect){
                    settings.setSharedPreferencesSeting("MONTHSReportingFilter1",
                            String.valueOf(currentPosition));
                    settings.setSharedPreferencesSeting("MONTHSReportingFilterStartDate",
                            String.valueOf(DbHelper.DateToMiliseconds(startDate)));
                    settings.setSharedPreferencesSeting("MONTHSReportingFilterEndDate",
                            String.valueOf(DbHelper.DateToMiliseconds(endDate)));
                }

                RenderReport(filterType);
            }
        }
    }

    private DialogInterface.OnDismissListener mOnDismissStartListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // A null startDate means the start picker was closed without a date, so the filter
            // falls back to No_Filter with a notice.
            if (startDate == null) {
                Toast.makeText(ctx, ctx.getString(R.string.ResetbackToDefault), Toast.LENGTH_LONG).show();
                ResetFilter();
            }
        }
    };

    private DialogInterface.OnDismissListener mOnDismissEndListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Same check for the end picker: without an end date the whole range is dropped.
            if (endDate == null) {
                Toast.makeText(ctx, ctx.getString(R.string.ResetbackToDefault), Toast.LENGTH_LONG).show();
                ResetFilter();
            }
        }
    };

    private void ResetFilter() {
        // Stores No_Filter and moves the spinner to its position. currentPosition keeps the old
        // selection, so the listener can still see the change.
        filterType = GroupsReportingDAL.eReportingFilter.No_Filter;
        settings.setSharedPreferencesSeting("GroupsReportingFilter1", String.valueOf(filterType.ordinal()));
        currentPosition = filterSpinner.getSelectedItemPosition();
        filterSpinner.setSelection(GroupsReportingDAL.eReportingFilter.No_Filter.ordinal());
        RenderReport(filterType);
    }

    private Date GetFilterStartDate(GroupsReportingDAL.eReportingFilter eReportingFilter) {
        // Returns the first instant of the chosen period, null for No_Filter, or the stored
        // startDate for Time_Range. Preset periods are counted from today's date.
        Date res = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        switch (eReportingFilter) {
            case No_Filter:
            {
                res = null;
                break;
            }
            case Time_Range:
            {
                res = startDate;
                break;
            }
            case Today: {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Yesterday: {
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case This_Month: {
                cal.set( Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Last_Month: {
                // Day 1 is set before stepping back a month; on the 31st of a month this gives the
                // 1st of the previous month.
                cal.set( Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.MONTH, -1);
                res = cal.getTime();
                break;
            }
            case Last_3_Months: {
                // Calendar is lenient here, so a negative month rolls into the previous year: in
                // January, month 0 - 3 becomes October of the year before.
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 3);
                cal.set( Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Last_6_Months: {
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 6);
                cal.set( Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case This_Year: {
                cal.set( Calendar.DAY_OF_YEAR, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
        }
        return res;
    }

    private Date GetFilterEndDate(GroupsReportingDAL.eReportingFilter eReportingFilter) {
        // Returns the last second of the chosen period, null for No_Filter, or the stored endDate
        // for Time_Range.
        Date res = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        switch (eReportingFilter) {
            case No_Filter: {
                res = null;
                break;
            }
            case Time_Range:
            {
                res = endDate;
                break;
            }
            case Today: {
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Yesterday: {
                cal.add(Calendar.DAY_OF_MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case This_Month: {
                cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Last_Month: {
                // Stepping back a month first lets getActualMaximum return that month's length,
                // for example 28 or 29 when the previous month is February.
                cal.add(Calendar.MONTH, -1);
                cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Last_3_Months: {
                // For the last-3 and last-6 presets the range ends at the end of the current
                // month, so the current month is included.
                cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case Last_6_Months: {
                cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
            case This_Year: {
                // DAY_OF_YEAR's actual maximum is 365 or 366, so the range ends on the last day of
                // the year.
                cal.set( Calendar.DAY_OF_YEAR, cal.getActualMaximum( Calendar.DAY_OF_YEAR) );
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 0);
                res = cal.getTime();
                break;
            }
        }
        return res;
    }

    /**
     * Ordinals of this enum are sent in Intent extras and read back with values(), so reordering
     * or inserting constants changes which report an existing caller opens.
     */
    public enum eReportingGroupType{
        ByBudgetSubCategories,
        ByAccountMoneyFlow,
        ByAccountCategoriesInCategoryType,
        ByAccountSubCategoriesInCategory,
        ByAccountMoneyFlowALL,
        ByAccountCategoriesInCategoryTypeALL,
        ByAccountSubCategoriesInCategoryALL,
        SpendingByMonths,
        IncomeByMonths,
        CattegoryByMonths,
        SubCategoryByMonths,
        SavingsByMonths,
        TransactionByLocation,
        TransactionByAccount,
        Unknown,
        }

    /**
     * Tracks which of the two report views, table or chart, is visible.
     */
    private  enum eViewState{
        eViewTable,
        eViewChart,
    }
}
