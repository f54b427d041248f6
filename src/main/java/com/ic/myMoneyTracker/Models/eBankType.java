/*
 * Lists the six banks whose messages can be parsed; SmsTemplateModel gives each a case in all
 * three of its switches.
 */
package com.ic.myMoneyTracker.Models;

public enum eBankType {
    KREDOBANK,
    PRIVATBANK,
    AVAL,
    SBERBANK,
    MONOBANK,
    ALFABANK,
}
