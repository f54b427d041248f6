package com.ic.myMoneyTracker.Helpers;

import java.util.Calendar;
import java.util.Date;

public class CommonHelper {

    /**
     * First moment of the month: day 1, 00:00:00.000. The month is 0-based, as Calendar.MONTH.
     */
    public static Date GetMonthStartDate(int month, int year)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Last moment of the month: its last day, 23:59:59.999. The month is 0-based, as Calendar.MONTH.
     */
    public static Date GetMonthEndDate(int month, int year)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1, 23, 59, 59);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTime();
    }
}
