/*
 * Common contract: turn one message text into transaction data.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.SmsTransactionData;

public interface ISmsParser {
    public SmsTransactionData ParseData(String sms);
}
