/*
 * Parses one bank's SMS texts into SmsTransactionData. ParseData tokenizes the text, picks a
 * parser from keyword phrases in the raw text, and returns null when none matches. Most parsers
 * anchor on the first token containing "CARD**" or "KARTY" and read a fused amount-and-currency
 * token such as "250.00UAH" just before it, keeping all earlier tokens as the comment. The
 * cancellation parser instead reads separate amount and currency tokens after "SUMA:". A -1 amount
 * from GetAmmount, or a parse failure in the cancellation parser, makes the parser return null.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class KredobankSmsParser implements ISmsParser
{
    @Override
    public SmsTransactionData ParseData(String sms) {
        String tokens[] = SplitByTokens(sms);
        // Order matters: the cancellation phrase contains "INTERNET", so it is tested before the
        // plain internet check, which would otherwise book a refund as an expense.
        if(sms.contains("KREDOBANK ZNYATIA HOTIVKY"))
            return ParseWidhtdrawTransaction(tokens);
        if(sms.contains("VIDMINA ROZRAKHUNOK V INTERNETI"))
            return ParseInternetCancellTransaction(tokens);
        if(sms.contains("INTERNET"))
            return ParseInternetPaymentTransaction(tokens);
        if(sms.contains("KUPIVLIA"))
            return ParseShopingTransaction(tokens);
        if(sms.contains("ZARAKHUVANIA"))
            return ParseIncomeTransaction(tokens);
        // These checks run on the raw SMS, so the double space in "Z  KARTY" must appear in the
        // text itself; tokenizing later drops the empty token but has no effect on these tests.
        if(sms.contains("KREDOBANK PEREKAZ") && sms.contains("NA KARTY"))
            return ParseTransferToCard(tokens);
        if(sms.contains("KREDOBANK PEREKAZ") && sms.contains("Z  KARTY"))
            return ParseTransferFromCard(tokens);
        if(sms.contains("KREDOBANK SPYSANIA"))
            return ParseSpysania(tokens);

        return null;
    }

    /*** private ***/
    private String[] SplitByTokens(String sms)
    {
        // Splitting on single spaces leaves empty strings where spaces repeat; the loop below
        // drops them so neighbouring-token offsets count words only.
        String tokens[] = sms.split(" ");

        // remove empty spaces
        List<String> list = new ArrayList<String>();
        for(String s : tokens)
            if(s.trim().length() > 0)
                list.add(s);

        tokens = list.toArray(new String[list.size()]);

        return tokens;
    }

    private SmsTransactionData ParseSpysania(String[] tokens)
    {
        // This message type uses the CARD** layout: the amount token sits directly before the card
        // token.
        final String finderToken = "CARD**";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        // For "A B 250.00UAH CARD**1234" the anchor is token 3, the amount token 2 and the comment
        // " A B".
        int ammountIndex = ammountsTokenIndex-1;
        String ammestText = tokens[ammountIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammountIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseTransferToCard(String[] tokens)
    {
        // FindTokenIndex returns the first token containing "KARTY", so the offset is taken from
        // its first occurrence.
        final String finderToken = "KARTY";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;

        // The amount sits two tokens before the anchor, one token in between; in "500.00UAH NA
        // KARTY" the amount is "500.00UAH".
        int ammountIndex = ammountsTokenIndex-2;
        String ammestText = tokens[ammountIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        // The comment holds every token before the amount, and is empty when the amount is the
        // first token.
        smsData.Comments = GetConcatenatedData(0, ammountIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseTransferFromCard(String[] tokens)
    {
        final String finderToken = "KARTY";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        // Same layout as the incoming transfer: the amount sits two tokens before the first
        // "KARTY" token; only the transaction type differs.
        int ammountIndex = ammountsTokenIndex-2;
        String ammestText = tokens[ammountIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammountIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseInternetPaymentTransaction(String[] tokens)
    {
        // Internet payments share the CARD** layout, with the amount token right before the
        // anchor.
        final String finderToken = "CARD**";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        int ammountIndex = ammountsTokenIndex-1;
        String ammestText = tokens[ammountIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammountIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseInternetCancellTransaction(String[] tokens)
    {
        // Here amount and currency are separate tokens after "SUMA:"; the amount is parsed
        // directly because GetAmmount would cut off three characters it expects to be a currency
        // code.
        final String finderToken = "SUMA:";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;

        DecimalFormat format = new DecimalFormat();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        format.setMaximumFractionDigits(2);

        int ammestIndex = ammountsTokenIndex+1;
        try
        {
            // A ParseException makes the whole parse return null instead of storing a -1 amount.
            float ammount = format.parse(tokens[ammestIndex]).floatValue();
            smsData.Ammount = ammount;

        }catch (ParseException e) {
            return null;
        }


        int currencyCodeIndex = ammountsTokenIndex+2;
        // Currency is stored as the token reads, with no trimming.
        smsData.CurrencyCode = tokens[currencyCodeIndex];

        // Comments end four tokens before "SUMA:", so the three tokens in between are left out;
        // with "SUMA:" at index 7 they are tokens 0 to 3.
        int telTokenIndex = ammountsTokenIndex-4;
        smsData.Comments = GetConcatenatedData(0, telTokenIndex, tokens);

        return smsData;
    }

    private SmsTransactionData ParseWidhtdrawTransaction(String[] tokens)
    {
        final String finderToken = "CARD**";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        // Cash withdrawals are recorded as Transfer rather than Expense.
        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Transfer;

        int ammestIndex = ammountsTokenIndex-1;
        String ammestText = tokens[ammestIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammestIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseShopingTransaction(String[] tokens)
    {
        final String finderToken = "CARD**";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Expense;

        // The amount token comes directly before the CARD** token; everything earlier becomes the
        // comment.
        int ammestIndex = ammountsTokenIndex-1;
        String ammestText = tokens[ammestIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammestIndex-1, tokens);

        return smsData;
    }

    private SmsTransactionData ParseIncomeTransaction(String[] tokens)
    {
        final String finderToken = "CARD**";
        int ammountsTokenIndex = FindTokenIndex(tokens, finderToken);
        if(ammountsTokenIndex == -1)
            return null;

        SmsTransactionData smsData =  new SmsTransactionData();

        // Incoming payments use the same CARD** layout, stored as Income.
        smsData.TransactionType =  GeneralisedCategoryModel.eCategoryType.Income;

        int ammestIndex = ammountsTokenIndex-1;
        String ammestText = tokens[ammestIndex];
        smsData.Ammount = GetAmmount(ammestText);
        if(smsData.Ammount == -1)
            return null;

        smsData.CurrencyCode = GetCurrencyCode(ammestText);

        smsData.Comments = GetConcatenatedData(0, ammestIndex-1, tokens);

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
        // Takes the last three characters: "250.00UAH" gives "UAH".
        String currencyCode = ammountText.subSequence(ammountText.length()-currencyCodeLength,
                ammountText.length()).toString();
        return currencyCode;
    }

    private float GetAmmount(String ammountText)
    {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        format.setMaximumFractionDigits(2);
        // -1 marks failure; callers compare against it and return null.
        float ammount = -1;
        try
        {
            // Drops the three-letter code at the end: "250.00UAH" leaves "250.00", parsed as
            // 250.0; only ParseException is caught here.
            int currencyCodeLength = 3;
            String data = ammountText.substring(0, ammountText.length()-currencyCodeLength); // cutting amount  data
            ammount = format.parse(data).floatValue();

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
