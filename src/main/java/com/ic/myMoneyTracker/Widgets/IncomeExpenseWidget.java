/*
 * Fills each income or expense summary widget with totals read through SummaryReportDAL: today,
 * yesterday, this month, last month and lifetime. Yesterday, this month and last month are each
 * paired with a comparison value, shown as an unsigned difference plus a direction arrow. The
 * per-widget choices come from IncomeExpenseWidgetSettings: the income or expense type and, when
 * password protection is on, the copy of the app password setting saved at configuration time. A
 * widget whose saved copy no longer equals the current setting shows only the bad-password layout.
 * Tapping an unlocked widget opens EnterMainActivity.
 */
package com.ic.myMoneyTracker.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ic.myMoneyTracker.Activities.EnterMainActivity;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.SummaryReportDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;

/**
 * Implementation of App Widget functionality.
 */
public class IncomeExpenseWidget extends AppWidgetProvider {
    /**
     * Called by the widget host with the ids to redraw, and by IncomeExpenseWidgetSettings for a
     * single id after saving. Because of that second caller, the per-widget preferences must
     * already be written when this runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // One formatter is built before the loop and shared by every widget and every amount in
        // this update.
        NumberFormat nf = NumberFormatHelper.GetNumberFormatInstance(context, 1);

        // Loop through each of the created instances and update the RemoteViews
        for (int appWidgetId : appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_income_expense);

            SettingsDAL sdal = new SettingsDAL(context);
            // Boolean.valueOf gives true only for the text "true", ignoring case. A missing or
            // other value therefore leaves the widget unprotected.
            if (Boolean.valueOf(sdal.GetSetting("PasswordProtection"))) {
                String savedPassword = IncomeExpenseWidgetSettings.loadPassword(context, appWidgetId);
                // The saved copy is the app password setting as it stood when the widget was
                // configured. If that setting changes later, the two strings differ and the widget
                // is locked.
                if (!sdal.GetSetting("NewPassword", "-1").equals(savedPassword)) {
                    views.setViewVisibility(R.id.BadPasswordLayout, View.VISIBLE);
                    views.setViewVisibility(R.id.ContentLayout, View.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    // The locked view is pushed at once, and the loop skips all data queries for
                    // this widget.
                    continue;
                } else {
                    views.setViewVisibility(R.id.BadPasswordLayout, View.GONE);
                    views.setViewVisibility(R.id.ContentLayout, View.VISIBLE);
                }
            }

            CurrencyDAL cdal = new CurrencyDAL(context);
            CurrencyModel cm = cdal.GetDefaultCurrency();
            // With no default currency, the amounts are shown without any suffix.
            String currency = "";

            if (cm != null) {
                currency = cm.Name;
            }

            SummaryReportDAL sdal2 = new SummaryReportDAL(context);

            // Widgets with no saved type fall back to Expense, the default in loadShowDataType.
            GeneralisedCategoryModel.eCategoryType showDataType = IncomeExpenseWidgetSettings.loadShowDataType(context, appWidgetId);

            int greenPositiveIndicator = R.drawable.www_arrow_green_up;
            int redNegativeIndicator = R.drawable.www_arrow_red_down;

            views.setImageViewResource(R.id.imageViewType, R.drawable.www_coinns_income);
            // For expenses a rise is bad news, so the up arrow turns red and the down arrow green.
            // For example, expenses of 50 against 30 show a red up arrow, while income of the same
            // values shows a green one.
            if (showDataType == GeneralisedCategoryModel.eCategoryType.Expense) {
                //In the case of expense need to reverse the arrows.
                greenPositiveIndicator = R.drawable.www_arrow_red_up;
                redNegativeIndicator = R.drawable.www_arrow_green_down;
                views.setImageViewResource(R.id.imageViewType, R.drawable.www_coinns_expense);
            }

            float valToday = 0;
            String todayReport = "";
            valToday = sdal2.GetTodayIncomeExpense(showDataType);
            todayReport = nf.format(valToday) + currency;

            float valYesterday = 0;
            float valLastWeekTillDate = 0;
            String yesterdayReport = "";
            String yesterdayDiffReport = "";
            valYesterday = sdal2.GetYesterdayIncomeExpense(showDataType);
            valLastWeekTillDate = sdal2.GetLastWeekTillDateIncomeExpense(showDataType);
            // A positive difference means yesterday exceeded the comparison value. For example, 50
            // - 30 = 20 picks the positive arrow, and an exact tie shows the equals icon.
            float valDiff = valYesterday - valLastWeekTillDate;
            if (valDiff > 0) {
                views.setImageViewResource(R.id.imageViewYesterday, greenPositiveIndicator);
            } else if (valDiff < 0) {
                views.setImageViewResource(R.id.imageViewYesterday, redNegativeIndicator);
            } else {
                views.setImageViewResource(R.id.imageViewYesterday, R.drawable.www_equals);
            }
            yesterdayReport = nf.format(valYesterday) + currency;
            // Math.abs drops the sign because the arrow already shows direction. With the 20
            // above, the text is the formatted 20, then the currency name, then the percentage
            // text GetPercentageString builds from the comparison value 30 and the difference.
            yesterdayDiffReport = nf.format(Math.abs(valDiff)) + currency +
                    sdal2.GetPercentageString(valLastWeekTillDate, valDiff);

            float valThisMonth = 0;
            float valMonthTillDate = 0;
            String thisMonthReport = "";
            String thisMonthDiffReport = "";
            valThisMonth = sdal2.GetThisMonthIncomeExpense(showDataType);
            valMonthTillDate = sdal2.GetLastMonthTillDateIncomeExpense(showDataType);
            // valDiff is reused here. The same arrow and text rules apply, comparing this month
            // with the last-month-till-date total.
            valDiff = valThisMonth - valMonthTillDate;
            if (valDiff > 0) {
                views.setImageViewResource(R.id.imageViewThisMont, greenPositiveIndicator);
            } else if (valDiff < 0) {
                views.setImageViewResource(R.id.imageViewThisMont, redNegativeIndicator);
            } else {
                views.setImageViewResource(R.id.imageViewThisMont, R.drawable.www_equals);
            }

            thisMonthReport = nf.format(valThisMonth) + currency;
            thisMonthDiffReport = nf.format(Math.abs(valDiff)) + currency +
                    sdal2.GetPercentageString(valMonthTillDate, valDiff);

            float valLastMonth = 0;
            float valMonthBeforeLast = 0;
            String lastMonthReport = "";
            String lastMonthDiffReport = "";
            valLastMonth = sdal2.GetLastMonthIncomeExpense(showDataType);
            valMonthBeforeLast = sdal2.GetMonthBeforeIncomeExpense(showDataType);
            // Last month is compared with the month before it, using the same arrow and text
            // rules.
            valDiff = valLastMonth - valMonthBeforeLast;
            if (valDiff > 0) {
                views.setImageViewResource(R.id.imageViewLastMont, greenPositiveIndicator);
            } else if (valDiff < 0) {
                views.setImageViewResource(R.id.imageViewLastMont, redNegativeIndicator);
            } else {
                views.setImageViewResource(R.id.imageViewLastMont, R.drawable.www_equals);
            }

            lastMonthReport = nf.format(valLastMonth) + currency;
            lastMonthDiffReport = nf.format(Math.abs(valDiff)) + currency +
                    sdal2.GetPercentageString(valMonthBeforeLast, valDiff);

            // The lifetime total has no comparison, so it gets no arrow and no difference text.
            String lifeTimeReport = nf.format(sdal2.GetLifeTimeIncomeExpense(showDataType)) + currency;

            views.setTextViewText(R.id.textViewTodayNumber, todayReport);
            views.setTextViewText(R.id.textViewYesterdayNumber, yesterdayReport);
            views.setTextViewText(R.id.textViewYesterdayVsNumber, yesterdayDiffReport);

            views.setTextViewText(R.id.textViewThisMontNumber, thisMonthReport);
            views.setTextViewText(R.id.textViewThisMontVsNumber, thisMonthDiffReport);

            views.setTextViewText(R.id.textViewLastMontNumber, lastMonthReport);
            views.setTextViewText(R.id.textViewLastMontVsNumber, lastMonthDiffReport);

            views.setTextViewText(R.id.textViewLifeTimeNumber, lifeTimeReport);

            // add the pending intent.
            Intent myIntent = new Intent(context, EnterMainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

            // Clicks anywhere on the root layout launch the app. Only unlocked widgets reach this,
            // since locked ones returned earlier in the loop.
            views.setOnClickPendingIntent(R.id.linearLayoutWidget1, pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
