/*
 * Parses one bank's SMS texts into SmsTransactionData by keyword. ParseData tokenizes on spaces
 * and sends the text to an income, ATM withdrawal (Transfer), shop purchase or internet payment
 * parser; any other text returns null. Each parser locates an anchor token with FindTokenIndex and
 * reads the amount and currency at fixed offsets from it. It returns null when the anchor is
 * absent or the amount fails to parse. GetAmmount parses a token as given, relying on
 * DecimalFormat to stop at the first character that is not part of a number.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AvalSmlsParser implements ISmsParser
{
    @Override
    public SmsTransactionData ParseData(String sms) {
        String tokens[] = SplitByTokens(sms);

        if(sms.contains("bulo zarakhovano"))
            return ParseIncomeTransaction(tokens);
        // The ATM test must come before the plain "Vasha operatsija" test, since an ATM message
        // also contains that phrase and would otherwise be booked as a purchase.
        if(sms.contains("ATM") && sms.contains("Vasha operatsija"))
            return ParseWidhtdrawTransaction(tokens);
        if(sms.contains("Vasha operatsija"))
            return ParseShopingTransaction(tokens);
        if(sms.contains("Suma operacii"))
            return ParseInternetPaymentTransaction(tokens);

        return null;
    }

    /*** private ***/
    private String[] SplitByTokens(String sms)
    {
        // Splitting on single spaces leaves empty strings where spaces repeat; the loop below
        // drops them so the fixed offsets count words only.
        String tokens[] = sms.split(" ");

        // remove empty spaces
        List<String> list = new ArrayList<String>();
        for(String s : tokens)
            if(s.trim().length() > 0)
                list.add(s);

        tokens = list.toArray(new String[list.size()]);

        return tokens;
    }

    //Suma operacii: 8697.04 UAH. AVL terminal.
    private SmsTransactionData ParseInternetPaymentTransaction(String[] tokens)
    {
        // Matching uses contains, so "operacii:" with its colon matches; in "Suma operacii:
        // 8697.04 UAH. AVL terminal." the anchor is token 1, the amount token 2 and the currency
        // token 3.
        String finderToken = "operacii";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;


        smsData.Ammount = GetAmmount(tokens[ammountsTokenIndex+1]);
        if(smsData.Ammount == -1)
            return null;

        // The currency token keeps its trailing period, which GetCurrencyCode strips: "UAH." gives
        // "UAH".
        String currencyCode = tokens[ammountsTokenIndex+2];
        smsData.CurrencyCode = GetCurrencyCode(currencyCode);

        // Comments keep the whole message, including the anchor and the amount.
        smsData.Comments = GetConcatenatedData(0, tokens.length-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseWidhtdrawTransaction(String[] tokens)
    {
        // With the colon in the anchor, a token reading just "operatsija" does not match.
        final String finderToken = "operatsija:";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Transfer;

        // Amount is the fifth token after "operatsija:" and currency the sixth; a shorter message
        // is not parsed.
        if(ammountsTokenIndex+6 >= tokens.length)
            return null;
        int ammestIndex = ammountsTokenIndex+5;
        smsData.Ammount = GetAmmount(tokens[ammestIndex]);
        if(smsData.Ammount == -1)
            return null;

        int currencyCodeIndex = ammestIndex + 1;
        // Currency is stored exactly as the token reads, without the trimming GetCurrencyCode
        // applies.
        smsData.CurrencyCode = tokens[currencyCodeIndex];

        // Comments start at token 2, leaving out the first two words of the message.
        smsData.Comments = GetConcatenatedData(2, tokens.length-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseShopingTransaction(String[] tokens)
    {
        final String finderToken = "operatsija:";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;


        // Same bound as the withdrawal parser: the amount at anchor+5 and the currency at anchor+6
        // must both exist.
        if(ammountsTokenIndex+6 >= tokens.length)
            return null;
        smsData.Ammount = GetAmmount(tokens[ammountsTokenIndex+5]);
        if(smsData.Ammount == -1)
            return null;

        int currencyCodeIndex = ammountsTokenIndex+6;
        smsData.CurrencyCode = tokens[currencyCodeIndex];

        smsData.Comments = GetConcatenatedData(2, tokens.length-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseIncomeTransaction(String[] tokens)
    {
        // Anchors on the first token containing "sumu"; the amount follows it, and the currency
        // token after that is stored unchanged.
        final String finderToken = "sumu";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;


        smsData.Ammount = GetAmmount(tokens[ammountsTokenIndex+1]);
        if(smsData.Ammount == -1)
            return null;

        int currencyCodeIndex = ammountsTokenIndex+2;
        smsData.CurrencyCode = tokens[currencyCodeIndex];

        // Comments keep the whole message.
        smsData.Comments = GetConcatenatedData(0, tokens.length-1, tokens);

        return smsData;
    }

    private String GetConcatenatedData(int startIndex, int endIndex, String[] tokens)
    {
        String concatenatedData = "";
        for(int i = startIndex; i<=endIndex; i++)
            concatenatedData += " " + tokens[i];

        return concatenatedData;
    }

    private String GetCurrencyCode(String ammountText)
    {
        int currencyCodeLength = 3;
        String currencyCode = ammountText.subSequence(ammountText.length()-currencyCodeLength-1,
                ammountText.length()-1).toString();
        return currencyCode;
    }

    private float GetAmmount(String ammountText)
    {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        format.setMaximumFractionDigits(2);
        // -1 marks failure; every caller compares against it and returns null.
        float ammount = -1;
        try
        {
            // DecimalFormat.parse reads the leading number and ignores trailing text, so
            // "8697.04UAH" also gives 8697.04; only text that does not start with a number throws.
            ammount = format.parse(ammountText).floatValue();

        }catch (ParseException e) {}

        return ammount;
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
