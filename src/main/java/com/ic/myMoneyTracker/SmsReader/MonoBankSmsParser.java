/*
 * Parses one bank's notification texts, whose amounts carry a currency symbol (₴, $ or €), into
 * SmsTransactionData. ParseData treats texts with either of two sender markers as income, texts
 * containing "Банкомат" as a Transfer withdrawal, and all others as an expense. Each parser finds
 * the first token containing a currency symbol and rebuilds the amount from it and up to two
 * numeric tokens before it. It then parses the number, maps the symbol to a code and keeps the
 * tokens after the symbol as the comment. The withdrawal parser also adds a commission when a
 * commission word is present.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MonoBankSmsParser implements ISmsParser {
    @Override
    public SmsTransactionData ParseData(String sms) {
        String tokens[] = SplitByTokens(sms);
        // Both markers lead to the same income parser and are checked before "Банкомат", so an
        // income text mentioning it still counts as income.
        if (sms.contains("\u0412i\u0434:"))
            return ParseIncomeTransaction(tokens);
        if (sms.contains("От:"))
            return ParseIncomeTransaction(tokens);
        if(sms.contains("Банкомат"))
            return ParseWidthdrawTransaction(tokens);

        // Any other text is treated as a purchase; it yields null only when no currency symbol or
        // parsable amount is found.
        return ParseShopingTransaction(tokens);
    }
    /*** private ***/
    private String[] SplitByTokens(String sms)
    {
        // Splitting on single spaces leaves empty strings where spaces repeat; the loop below
        // drops them so neighbouring tokens are real words.
        String tokens[] = sms.split(" ");

        // remove empty spaces
        List<String> list = new ArrayList<String>();
        for(String s : tokens)
            if(s.trim().length() > 0)
                list.add(s);

        tokens = list.toArray(new String[list.size()]);

        return tokens;
    }

    private SmsTransactionData ParseIncomeTransaction(String[] tokens)
    {
        int curencyTokenIndex = GetCurrencyToken(tokens);
        if(curencyTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;

        String ammestText = GetAmmountText(tokens, curencyTokenIndex);
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        // Comments are the tokens after the currency token.
        smsData.Comments = GetConcatenatedData(curencyTokenIndex+1, tokens.length-1, tokens);

        return smsData;
    }

    private String GetAmmountText(String[] tokens, int curencyTokenIndex)
    {
        // Amounts with grouped thousands are split by spaces: tokens "12" and "345.67₴" join into
        // "12345.67₴", and "345.67" and "₴" join into "345.67₴".
        String ammestText = tokens[curencyTokenIndex];
        // IsNumeric accepts any token that starts with a number, so a token like "12abc" would
        // also be joined.
        if(curencyTokenIndex>0 && IsNumeric(tokens[curencyTokenIndex-1]))
        {
            ammestText = tokens[curencyTokenIndex-1] + ammestText;
            // A third token is considered only after the second matched, so at most two
            // predecessors are joined.
            if(curencyTokenIndex>1 && IsNumeric(tokens[curencyTokenIndex-2]))
                ammestText = tokens[curencyTokenIndex-2] + ammestText;
        }

        return ammestText;
    }

    private SmsTransactionData ParseShopingTransaction(String[] tokens)
    {
        int curencyTokenIndex = GetCurrencyToken(tokens);
        if(curencyTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        String ammestText = GetAmmountText(tokens, curencyTokenIndex);
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(curencyTokenIndex+1, tokens.length-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseWidthdrawTransaction(String[] tokens)
    {
        int curencyTokenIndex = GetCurrencyToken(tokens);
        if(curencyTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Transfer;

        String ammestText = GetAmmountText(tokens, curencyTokenIndex);
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(curencyTokenIndex+1, tokens.length-1, tokens);

        // check if have commission ammount
        String commissionTokenUa = "Комісія";
        String commissionTokenRus = "Комисия";
        // Tries the Ukrainian spelling first, then the Russian one; contains-matching also catches
        // forms with trailing punctuation.
        int commissionTokenIndex = FindTokenIndex(tokens, commissionTokenUa);
        if(commissionTokenIndex == -1)
            commissionTokenIndex = FindTokenIndex(tokens, commissionTokenRus);

        if(commissionTokenIndex == -1)
            return smsData;

        // The commission is read from the token before "Банкомат" and rebuilt with GetAmmountText
        // like the main amount; if "Банкомат" is token 0 or absent, no commission is added.
        int bankomatTokenIndex = FindTokenIndex(tokens, "Банкомат");
        if(bankomatTokenIndex>0) {
            String commissionAMestText = GetAmmountText(tokens, bankomatTokenIndex-1);
            float commissionAmmount = GetAmmount(commissionAMestText);
            // A commission that fails to parse is ignored, and the base amount is returned
            // unchanged.
            if(commissionAmmount != -1)
                smsData.Ammount = smsData.Ammount + commissionAmmount;
        }

        return smsData;
    }

    private int GetCurrencyToken(String[] tokens)
    {
        final String currencyTokenUAH = "₴";
        final String currencyTokenUSD = "$";
        final String currencyTokenEUR = "€";

        // Search order is ₴, then $, then €: a text containing both ₴ and $ anchors on the ₴ token
        // even when the $ token comes first.
        int curencyTokenIndex = FindTokenIndex(tokens, currencyTokenUAH);
        if(curencyTokenIndex == -1)
            curencyTokenIndex = FindTokenIndex(tokens, currencyTokenUSD);
        if(curencyTokenIndex == -1)
            curencyTokenIndex = FindTokenIndex(tokens, currencyTokenEUR);

        return curencyTokenIndex;
    }

    private String GetCurrencyCode(String ammountText)
    {
        // Only the last character decides the code; any character other than $ or € falls back to
        // "UAH".
        String currencyToken = ammountText.subSequence(ammountText.length()-1,
                ammountText.length()).toString();

        final String currencyTokenUAH = "₴";
        final String currencyTokenUSD = "$";
        final String currencyTokenEUR = "€";

        String currencyCode = "UAH";
        switch (currencyToken)
        {
            case currencyTokenUAH:
                currencyCode = "UAH";
                break;
            case currencyTokenUSD:
                currencyCode = "USD";
                break;
            case currencyTokenEUR:
                currencyCode = "EUR";
                break;
        }


        return currencyCode;
    }

    private String GetConcatenatedData(int startIndex, int endIndex, String[] tokens)
    {
        String concatenatedData = "";
        for(int i = startIndex; i<=endIndex; i++)
            concatenatedData += " " + tokens[i];

        return concatenatedData;
    }

    private float GetAmmount(String ammountText)
    {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        format.setMaximumFractionDigits(2);
        float ammount = -1;
        try
        {
            // Strips the one-character symbol: "12345.67₴" leaves "12345.67", parsed as 12345.67,
            // while a lone "₴" leaves an empty string whose ParseException keeps -1.
            int currencyCodeLength = 1;
            String data = ammountText.substring(0, ammountText.length()-currencyCodeLength); // cutting amount  data
            ammount = format.parse(data).floatValue();

        }catch (ParseException e) {}

        return ammount;
    }

    private Boolean IsNumeric(String data)
    {
        // Returns true when DecimalFormat can read a number at the start of data; trailing
        // characters do not cause failure.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(decimalFormatSymbols);

        try
        {
            format.parse(data);
            return true;
        }catch (ParseException e) {}

        return false;
    }

    private int FindTokenIndex(String[] tokens, String finderToken)
    {
        // Returns the index of the first token containing finderToken as a substring, or -1.
        for (int i = 0; i < tokens.length; i++)
            if (tokens[i].contains(finderToken))
                return i;

        return -1;
    }
}
