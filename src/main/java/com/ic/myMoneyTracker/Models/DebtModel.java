/*
 * Holds one debt: the other party, its direction, initial and already-spent amounts, currency,
 * account, dates, comments and an optional location.
 */
package com.ic.myMoneyTracker.Models;

import java.util.Date;

public class DebtModel {
    public int _id;
    public String Whom;
    public float InitialAmount;
    public float AlreadySpend;
    public DebtType dType;

    public String Comments = "";
    public int CurrencyId;
    public Date date;
    /**
     * Starts at epoch zero rather than null, so reading it never needs a null check.
     */
    public Date ReturnDate = new Date( 0 );
    public int AccountID;

    public String LocationDescription = "";
    public String LocationShortDescription = "";
    public double Latitude = 0.0;
    public double Longtitude = 0.0;

    public String CurrencyName;

    /**
     * Besides the two debt directions, it carries ALL and ONLYACTIVE, so one variable of this type
     * can also hold those two choices.
     */
    public enum DebtType {
        OtherToMe,
        MeToOthers,
        ALL,
        ONLYACTIVE
    }
}
