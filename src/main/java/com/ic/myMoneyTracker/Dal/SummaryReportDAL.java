package com.ic.myMoneyTracker.Dal;

import android.content.Context;

import com.ic.myMoneyTracker.Helpers.CommonHelper;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;

import java.util.Calendar;
import java.util.Date;

/**
 * Totals of one category type (Income or Expense) for the summary dialog and widget, in the
 * default currency and always positive. The sums come from GroupsReportingDAL.GetTotalSpend.
 */
public class SummaryReportDAL {

    private GroupsReportingDAL dal;

    public SummaryReportDAL(Context context) {
        dal = new GroupsReportingDAL(context);
    }

    private float GetTotal(eCategoryType type, Date startDate, Date endDate) {
        return Math.abs(dal.GetTotalSpend(startDate, endDate, type));
    }

    /**
     * The whole local day that lies daysBack days before today.
     */
    private float GetDayTotal(eCategoryType type, int daysBack) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date start = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return GetTotal(type, start, cal.getTime());
    }

    /**
     * The whole month that lies monthsBack months before this one.
     */
    private float GetMonthTotal(eCategoryType type, int monthsBack) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -monthsBack);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        return GetTotal(type, CommonHelper.GetMonthStartDate(month, year), CommonHelper.GetMonthEndDate(month, year));
    }

    public float GetTodayIncomeExpense(eCategoryType type) {
        return GetDayTotal(type, 0);
    }

    public float GetYesterdayIncomeExpense(eCategoryType type) {
        return GetDayTotal(type, 1);
    }

    /**
     * The same weekday as yesterday, one week earlier.
     */
    public float GetLastWeekTillDateIncomeExpense(eCategoryType type) {
        return GetDayTotal(type, 8);
    }

    public float GetThisMonthIncomeExpense(eCategoryType type) {
        return GetMonthTotal(type, 0);
    }

    /**
     * From the 1st of last month to the end of the same day of last month (the last day when
     * last month is shorter).
     */
    public float GetLastMonthTillDateIncomeExpense(eCategoryType type) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        Date start = CommonHelper.GetMonthStartDate(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
        return GetTotal(type, start, cal.getTime());
    }

    public float GetLastMonthIncomeExpense(eCategoryType type) {
        return GetMonthTotal(type, 1);
    }

    public float GetMonthBeforeIncomeExpense(eCategoryType type) {
        return GetMonthTotal(type, 2);
    }

    public float GetLifeTimeIncomeExpense(eCategoryType type) {
        return GetTotal(type, new Date(Long.MIN_VALUE), new Date(Long.MAX_VALUE));
    }

    /**
     * The change as a share of the previous value, e.g. prev 100 and diff -25 give " (25%)".
     * Empty when prev is 0.
     */
    public String GetPercentageString(float prev, float diff) {
        if (prev == 0)
            return "";
        return " (" + Math.round(Math.abs(diff) / prev * 100) + "%)";
    }
}
