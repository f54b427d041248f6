/*
 * Holds one currency's id, code and name, plus three usage flags.
 */
package com.ic.myMoneyTracker.Models;

public class CurrencyModel {
    public int ID;
    public String CurrencyCode;
    public String Name;
    public boolean UseByDefault;
    public boolean UseAsAlternativeCurrency;
    public boolean AutoFillOppositeExchangeRate;
}
