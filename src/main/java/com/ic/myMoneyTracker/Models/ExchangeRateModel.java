/*
 * Holds one conversion rate from a source currency id to a destination currency id.
 */
package com.ic.myMoneyTracker.Models;

public class ExchangeRateModel {
    public int SourceCurrencyId;
    public int DestinationCurrencyId;
    public float Rate;
}
