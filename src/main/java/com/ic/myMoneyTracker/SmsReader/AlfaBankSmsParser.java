/*
 * Turns one bank's SMS into a SmsTransactionData. ParseData splits the text into non-empty
 * space-separated tokens and marks it as income when it contains "popovnennya kartki", otherwise
 * as expense. Both paths read the amount and currency from the first token and keep the remaining
 * tokens as comments. GetAmmount returns -1 on failure, and the parse methods then return null
 * before the currency is cut out of that same token.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AlfaBankSmsParser implements ISmsParser
{
    @Override
    public SmsTransactionData ParseData(String sms) {
        String tokens[] = SplitByTokens(sms);

        if(sms.contains("popovnennya kartki"))
            return ParseIncomeTransaction(tokens);

        return ParseExpenseTransaction(tokens);
    }
    /*** private ***/
    private String[] SplitByTokens(String sms)
    {
        // Splitting on single spaces leaves empty strings where spaces repeat; the loop below
        // drops them so token positions count words only.
        String tokens[] = sms.split(" ");

        // remove empty spaces
        List<String> list = new ArrayList<String>();
        for(String s : tokens)
            if(s.trim().length() > 0)
                list.add(s);

        tokens = list.toArray(new String[list.size()]);

        return tokens;
    }

    private SmsTransactionData ParseExpenseTransaction(String[] tokens)
    {
        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        int ammountsTokenIndex = 0;
        // The first token holds amount and currency together; a token such as "+150.00UAH," yields
        // 150.0 and "UAH".
        String ammestText = tokens[ammountsTokenIndex];
        smsData.Ammount = GetAmmount(ammestText);
        // Testing the -1 result before GetCurrencyCode matters: a token of three characters or
        // fewer would make the currency cut throw.
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(ammountsTokenIndex+1, tokens.length-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseIncomeTransaction(String[] tokens)
    {
        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;

        int ammountsTokenIndex = 0;
        String ammestText = tokens[ammountsTokenIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(ammountsTokenIndex+1, tokens.length-1, tokens);

        return smsData;
    }

    private String GetConcatenatedData(int startIndex, int endIndex, String[] tokens)
    {
        // Each token is prefixed by a space, so a non-empty result starts with a space; startIndex
        // past endIndex, as with a one-token SMS, gives an empty string.
        String concatenatedData = "";
        for(int i = startIndex; i<=endIndex; i++)
            concatenatedData += " " + tokens[i];

        return concatenatedData;
    }

    private String GetCurrencyCode(String ammountText)
    {
        int currencyCodeLength = 3;
        // Takes the three characters before the last one, so "+150.00UAH," gives "UAH".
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
        // Stays -1 when the text is not a number or is too short for the substring bounds, since
        // both exceptions are swallowed.
        float ammount = -1;
        try
        {
            // Drops the first character and the last four (three-letter code plus one trailing
            // character); "+150.00UAH," leaves "150.00".
            int currencyCodeLength = 3;
            String data = ammountText.substring(1, ammountText.length()-currencyCodeLength-1); // cutting amount  data
            ammount = format.parse(data).floatValue();
        }catch (ParseException e){}
        catch (IndexOutOfBoundsException e){}

        return ammount;
    }

    private int FindTokenIndex(String[] tokens, String finderToken)
    {
        // Returns the index of the first token containing finderToken as a substring, or -1.
        for(int i = 0; i < tokens.length; i++)
            if(tokens[i].contains(finderToken))
                return i;

        return -1;
    }
}
