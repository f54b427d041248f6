/*
 * Records a bank notification as a saved transaction. HandleSms works on a background thread and
 * matches the text against stored templates by card digits and notification channel. ProceedSms
 * parses the text with the bank's parser and converts the amount into the account currency, and
 * also into the target account's currency for transfers. It then fills an alternative-currency
 * amount and saves. The first template that succeeds ends the search, and errors are only logged.
 */
package com.ic.myMoneyTracker.SmsReader;

import android.content.Context;
import android.util.Log;

import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SmsTemplateDal;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Helpers.ExchangeRateHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.Models.SmsTransactionData;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Models.eNotificationChannel;

import java.util.List;

public class SmsHandler {

	private Context ctx;
	private SmsTemplateDal smsDal;
	private TransactionDAL transDal;
	private CurrencyDAL curDal;
	private CategoryDAL catDal;
	/**
	 * Read once at construction; when false, converted amounts are rounded to whole units.
	 */
	private boolean shouldShowPenny;
	
	public SmsHandler(Context context) {

		this.ctx = context;
		smsDal = new SmsTemplateDal(ctx);
		transDal = new TransactionDAL(ctx);
		curDal = new CurrencyDAL(ctx);
		catDal = new CategoryDAL(ctx);
		
		shouldShowPenny = NumberFormatHelper.ShouldShowPenny(ctx);
	}

	public void HandleSms(final String smsData, final eNotificationChannel channel) {

		// Parsing and database work run off the caller's thread, so HandleSms returns at once and
		// the caller gets no result.
		Thread smsHandlerThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					List<SmsTemplateModel> templates = smsDal.GetItems();

					for (SmsTemplateModel template : templates) {
						// A template applies only when its card digits appear in the text and its
						// bank's channel equals the channel the text arrived on.
						if (smsData.contains(template.cardNumberLast4Digits)) {
							
							if(SmsTemplateModel.GetNotificationChannel(template.BankType) != channel)
								continue;
							
							// Returning here stops at the first template whose parse and save
							// succeed; a failed parse moves on to the next matching template.
							if (ProceedSms(template, smsData))
								return;

						}

					}
				} catch (Exception e) {
					Log.e("handleSms error", e.toString());
				}
			}

		});

		smsHandlerThread.start();

	}

	private boolean ProceedSms(SmsTemplateModel template, String smsContent) {

		// For a bank type the factory does not handle, the parser is null, and the resulting
		// exception ends in HandleSms's catch.
		ISmsParser parser = SmsParserFactory.GetParser(template.BankType);
		SmsTransactionData transactionData = parser.ParseData(smsContent);

		if (transactionData == null)
			return false;

		TransactionModel transaction = transDal.GetNewTransaction();

		transaction.AccountID = template.Account.Id;

		CurrencyModel accountCurrency = curDal
				.GetCurrency(template.Account.CurrencyID);

		float correctedAmmount = transactionData.Ammount;

		if (accountCurrency != null) {

			String accountCurrencyCode = accountCurrency.CurrencyCode;

			// A currency with an empty code falls back to its name, which the rate lookup also
			// accepts.
			if (accountCurrencyCode.length() == 0) {
				accountCurrencyCode = accountCurrency.Name;
			}

			correctedAmmount = CalculateAmmount(transactionData.Ammount,
					transactionData.CurrencyCode, accountCurrencyCode);
		}
		
		transaction.TransactionAmmount = correctedAmmount;
		transaction.TransactionComments = transactionData.Comments;

		transaction.Category = catDal.GetCategory("BankAutoFill",
				transactionData.TransactionType);

		// For transfers, the same parsed amount is converted separately into the target account's
		// currency.
		if (transactionData.TransactionType == GeneralisedCategoryModel.eCategoryType.Transfer) {

			transaction.TransferToAccountID = template.TransferToAccount.Id;

			CurrencyModel targetAccountCurrency = curDal
					.GetCurrency(template.TransferToAccount.CurrencyID);

			float transferToAmmount = transactionData.Ammount;

			if (targetAccountCurrency != null) {

				String targetAccountCurrencyCode = targetAccountCurrency.CurrencyCode;

				if (targetAccountCurrencyCode.length() == 0) {
					targetAccountCurrencyCode = targetAccountCurrency.Name;
				}

				transferToAmmount = CalculateAmmount(transactionData.Ammount,
						transactionData.CurrencyCode, targetAccountCurrencyCode);
			}

			transaction.TransferToAmmount = transferToAmmount;

		}
		
		// Reads TransactionAmmount, so it must run after the account-currency conversion above.
		FillAlternativeCurrencyAmount(transaction);
		
		transDal.SaveTransaction(transaction);

		return true;

	}
	
	/**
	 * Does nothing when no alternative currency is set or the account has no currency. Otherwise
	 * it multiplies the account amount by the stored rate.
	 */
	private void FillAlternativeCurrencyAmount(TransactionModel transaction)
	{
		CurrencyModel alternativeCurrency = curDal.GetAlternativeCurrency();
		
		if(alternativeCurrency == null)
			return;
		
		CurrencyModel accountCurrency = curDal.GetAccountCurrency(transaction.AccountID);
		
		if(accountCurrency == null)
			return;
		
		float exchangeRage = curDal.GetExchangeRate(accountCurrency.ID, alternativeCurrency.ID);
		
		transaction.AlternativeCurrencyAmount = transaction.TransactionAmmount * exchangeRage;
		transaction.AlternativeCurrencyName = alternativeCurrency.Name;
	}

	/**
	 * Returns the amount unchanged when either code is missing or both are equal. Otherwise the
	 * rate comes from stored rates, then the internet, then a cross rate through the default
	 * currency, and finally 1. For example, 100 at rate 0.037 gives 3.7, or 4 when pennies are
	 * hidden. Cross rates of 2 and 0.5 return 100 directly, without rounding.
	 */
	private float CalculateAmmount(float ammount, String fromCurrencyCode,
			String toCurrencyCode) {

		if (fromCurrencyCode == null || fromCurrencyCode.length() == 0
				|| toCurrencyCode == null || toCurrencyCode.length() == 0)
			return ammount;
			
		if(fromCurrencyCode.equals(toCurrencyCode))
			return ammount;

		float rate = -1;

		try {
			
			rate = curDal.GetExchangeRateByCodeOrName(
					fromCurrencyCode, toCurrencyCode);

			// -1 is the not-found value that both the stored lookup and GetRateFromInternet use.
			if (rate == -1) {
				
				ExchangeRateHelper exchanageRateHelper = new ExchangeRateHelper();

				rate = GetRateFromInternet(fromCurrencyCode, toCurrencyCode);
				
			}
			
			if(rate == -1)
			{
				CurrencyModel defaultCurrency = curDal.GetDefaultCurrency();
				
				if(defaultCurrency != null)
				{
					String defaultCurrencyCode = defaultCurrency.CurrencyCode;
					
					if(defaultCurrencyCode.length() == 0)
						defaultCurrencyCode = defaultCurrency.Name;
				
					float fromToDefault = curDal.GetExchangeRateByCodeOrName(fromCurrencyCode, defaultCurrencyCode);
					
					float defaultToTo = curDal.GetExchangeRateByCodeOrName(defaultCurrencyCode, toCurrencyCode);
	
					if(fromToDefault > 0 && defaultToTo > 0)
						return ammount * fromToDefault * defaultToTo;
				}
			}
			
			// no rate found anywhere, keep the original amount
			if(rate == -1)
				rate = 1;
			
			if(shouldShowPenny)
				return ammount * rate;
			
			int result = Math.round(rate * ammount);
			
			return result;
		} catch (Throwable ex) {
			Log.e("SmsParserExchangeRate", "Error retreiving exchnage rate", ex);
		}

		if(shouldShowPenny)
			return ammount;
		
		ammount = Math.round(ammount);

		return ammount;

	}
	
	/**
	 * Codes are upper-cased for the online lookup; no connection or any error gives -1.
	 */
	private float GetRateFromInternet(String from, String to)
	{
			try{
			ExchangeRateHelper helper =	new ExchangeRateHelper();

			if(helper.hasActiveInternetConnection(ctx)){
				return helper.GetExchangeRate(from.toUpperCase(), to.toUpperCase());
			}
			}
			catch(Throwable ex){
				Log.e("GetRateFromInternet", "Unable to retreive rate from internet", ex);
			}
			
			return -1;
	
	}
}
