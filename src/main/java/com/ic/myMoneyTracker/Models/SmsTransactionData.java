/*
 * Holds one parsed bank message: currency code, transaction type, amount and comments.
 */
package com.ic.myMoneyTracker.Models;

public class SmsTransactionData
{
    public String CurrencyCode;
    public  GeneralisedCategoryModel.eCategoryType TransactionType;
    public float Ammount;
    public String Comments;
}
