/*
 * Builds a one-month report once, in onCreate. The filter extra picks this month or last month,
 * and CommonHelper turns that month into a start and an end date. The same date range feeds three
 * queries: the income, expense and transfer totals from GroupsReportingDAL, the per-category
 * expense rows drawn by GeneralReportingAdapter, and the ten most expensive transactions from
 * TransactionDAL. The default currency's name, when there is one, is added after each total and
 * handed to the category adapter. onResume only repeats the authorization check and does not
 * reload the data.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Adapters.GeneralReportingAdapter;
import com.ic.myMoneyTracker.Adapters.TransactionsAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.GroupsReportingDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Helpers.CommonHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Summary of one month: income, expense and transfer totals, the expense categories (largest
 * first) and the most expensive transactions. The extra "ReportingFilter" picks the month;
 * without it this month is shown.
 */
public class ReportingMonthSummary extends Activity {

    public enum eReportingFilter {
        This_Month, Last_Month
    }

    /**
     * Set once in onCreate and never null after that, because a missing extra falls back to
     * This_Month.
     */
    private eReportingFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.reporting_activity_month_summary);

        filter = (eReportingFilter) getIntent().getSerializableExtra("ReportingFilter");
        if (filter == null)
            filter = eReportingFilter.This_Month;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.Summary);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.reports_icon_48_48);
        }

        Calendar cal = Calendar.getInstance();
        // Only MONTH and YEAR are read from cal after this, so the day only anchors the month
        // step. For example, on 15 January with Last_Month, cal becomes 1 December of the previous
        // year, and month 11 with that year goes to CommonHelper.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (filter == eReportingFilter.Last_Month)
            cal.add(Calendar.MONTH, -1);
        Date startDate = CommonHelper.GetMonthStartDate(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
        Date endDate = CommonHelper.GetMonthEndDate(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));

        ((TextView) findViewById(R.id.MonthSummaryTitle)).setText(new SimpleDateFormat("LLLL yyyy").format(startDate));

        CurrencyModel currency = new CurrencyDAL(this).GetDefaultCurrency();
        // The leading space separates the amount from the currency name. With no default currency
        // the totals show the bare number.
        String currencyName = currency != null ? " " + currency.Name : "";

        // The same DAL instance serves the totals and the category query below, both over the same
        // start and end dates.
        GroupsReportingDAL dal = new GroupsReportingDAL(this);
        // Rows 0, 1 and 2 are always income, expense and transfer.
        List<GenericUIListModel> totals = dal.GetAccountMoneyFlowReportALL(startDate, endDate);
        ((TextView) findViewById(R.id.MonthSummaryIncome)).setText(totals.get(0).ItemName + ": " + totals.get(0).ItemValue + currencyName);
        ((TextView) findViewById(R.id.MonthSummaryExpense)).setText(totals.get(1).ItemName + ": " + totals.get(1).ItemValue + currencyName);
        ((TextView) findViewById(R.id.MonthSummaryTransfer)).setText(totals.get(2).ItemName + ": " + totals.get(2).ItemValue + currencyName);

        GeneralReportingAdapter categoriesAdapter = new GeneralReportingAdapter(this, R.layout.list_item_reporting,
                dal.GetAccountByCategoriesInTypeALLReport(GeneralisedCategoryModel.eCategoryType.Expense, startDate, endDate));
        // The currency is given to the adapter before it is attached to the list, so the rows it
        // draws can show the currency name.
        categoriesAdapter.currency = currency;
        ((ListView) findViewById(R.id.MonthSummaryCategoriesListView)).setAdapter(categoriesAdapter);

        // The limit of 10 caps how many of the month's transactions the lower list shows.
        TransactionsAdapter transactionsAdapter = new TransactionsAdapter(this, R.layout.list_item_fragments_transaction,
                new TransactionDAL(this).GetMostExpensiveTransactions(startDate, endDate, 10));
        ((ListView) findViewById(R.id.MonthSummaryTransactionsListView)).setAdapter(transactionsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the report passes the authorization check again.
        SecurityHelper.CheckAuthorization(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
