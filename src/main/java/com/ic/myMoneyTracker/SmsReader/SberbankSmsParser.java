/*
 * Turns a bank SMS into a transaction record. ParseData splits the text into words and picks one
 * of three layouts by the first keyword the text contains. Each layout parser finds its marker
 * word, reads the amount and a one-character currency code at fixed offsets after it, and joins a
 * run of words into the comment. A missing marker, an amount that cannot be parsed, or text with
 * none of the keywords yields null.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SberbankSmsParser implements ISmsParser {

	@Override
	public SmsTransactionData ParseData(String content) {

		String[] tokens = SplitByTokens(content);

		// The checks run in this order, so text that contains more than one keyword is parsed by
		// the first one that matches.
		if (content.contains("Выдача")) {

			return ParseWidhtdrawTransaction(tokens);
		} else if (content.contains("Покупка")) {
			return ParseShopingTransaction(tokens);
		} else if (content.contains("Suma operacii")) {
			return ParseInternetPaymentTransaction(tokens);

		}

		return null;
	}

	private String[] SplitByTokens(String content) {

		// Splitting on single spaces leaves empty strings where spaces repeat, and those are
		// dropped: "a  b" gives ["a", "b"]. This keeps the fixed offsets counting only real words.
		// Kept tokens are not trimmed.
		String[] tempTokens = content.split(" ");
		List<String> tokens = new ArrayList<String>();
		for (String token : tempTokens) {
			if (token.trim().length() > 0)
				tokens.add(token);
		}

		return tokens.toArray(new String[tokens.size()]);
	}

	private SmsTransactionData ParseInternetPaymentTransaction(String[] tokens) {

		int markerIndex = FindTokenIndex(tokens, "operacii");

		if (markerIndex == -1)
			return null;

		SmsTransactionData transData = new SmsTransactionData();

		transData.TransactionType = GeneralisedCategoryModel.eCategoryType.Expense;

		// The amount is the token right after the marker, and the currency is the last character
		// of the token after that. If the marker is one of the last two tokens, indexing runs past
		// the end and throws.
		transData.Ammount = GetAmmount(tokens[markerIndex + 1]);

		if (transData.Ammount == -1) // unable to parse ammount
			return null;

		transData.CurrencyCode = GetCurrencyCode(tokens[markerIndex + 2]);

		transData.Comments = GetConcatenatedData(0, tokens.length - 1, tokens);

		return transData;
	}

	private SmsTransactionData ParseWidhtdrawTransaction(String[] tokens) {
		int markerIndex = FindTokenIndex(tokens, "Выдача");

		if (markerIndex == -1)
			return null;

		SmsTransactionData transData = new SmsTransactionData();

		transData.TransactionType = GeneralisedCategoryModel.eCategoryType.Transfer;

		String ammountToken = tokens[markerIndex + 1];

		transData.Ammount = GetAmmount(ammountToken);

		if (transData.Ammount == -1) // unable to parse ammount
			return null;

		// In this layout the amount token itself ends with the currency character, and the comment
		// skips the first four tokens.
		transData.CurrencyCode = GetCurrencyCode(ammountToken);

		transData.Comments = GetConcatenatedData(4, tokens.length - 1, tokens);

		return transData;
	}

	private SmsTransactionData ParseShopingTransaction(String[] tokens) {
		int markerIndex = FindTokenIndex(tokens, "Покупка");

		if (markerIndex == -1)
			return null;

		SmsTransactionData transData = new SmsTransactionData();

		transData.TransactionType = GeneralisedCategoryModel.eCategoryType.Expense;

		String ammountToken = tokens[markerIndex + 1];

		transData.Ammount = GetAmmount(ammountToken);

		if (transData.Ammount == -1) // unable to parse ammount
			return null;

		transData.CurrencyCode = GetCurrencyCode(ammountToken);

		transData.Comments = GetConcatenatedData(4, tokens.length - 1, tokens);

		return transData;
	}

	/**
	 * Each token gets a leading space, so a non-empty result starts with a space, and beginIndex
	 * past endIndex gives an empty string.
	 */
	private String GetConcatenatedData(int beginIndex, int endIndex,
			String[] targetArray) {
		int currentTokenIndex = beginIndex;

		String concatenatedData = "";

		while (currentTokenIndex <= endIndex) {
			concatenatedData += " " + targetArray[currentTokenIndex];
			currentTokenIndex++;
		}
		return concatenatedData;
	}

	private String GetCurrencyCode(String ammountToken) {
		return ammountToken.subSequence(ammountToken.length() - 1,
				ammountToken.length()).toString();
	}

	/**
	 * The last character, the currency code, is cut off and the rest is parsed with '.' as the
	 * decimal separator, so "12.5U" gives 12.5. Text with no leading number returns -1, which
	 * callers treat as failure.
	 */
	private float GetAmmount(String ammountToken) {
		String strAmmount = ammountToken.substring(0,
				ammountToken.length() - 1);

		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		df.setMaximumFractionDigits(2);
		try {
			return df.parse(strAmmount).floatValue();
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * Matches by substring, so the first token that merely contains the marker wins.
	 */
	private int FindTokenIndex(String[] tokens, String token) {
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].contains(token))
				return i;
		}

		return -1;
	}
}
