/*
 * Renders budgets in an overview list, each row showing the name, a bar of the money left, the
 * date range and a savings figure. The constructor keeps a BudgetDAL for savings lookups and loads
 * all currencies once. getView resolves the budget's currency, picks the bar background through
 * IsOutOfPlannedExpenses, and asks BudgetDAL.GetSavings for the savings text, so every bound row
 * runs a data query. The plan check reads the current clock each time a row is bound.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BudgetsOverviewAdapter extends ArrayAdapter<BudgetModel>
{
	private List<BudgetModel> items;
	private List<CurrencyModel> currencies;
	private NumberFormat nf;
	/**
	 * Kept for the life of the adapter because getView calls GetSavings on it for every row.
	 */
	private BudgetDAL bDal;

	public BudgetsOverviewAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public BudgetsOverviewAdapter(Context context, int textViewResourceId, List<BudgetModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		this.items = shoppingItems;
		bDal = new BudgetDAL(context);
		CurrencyDAL cDal = new CurrencyDAL(context);
		currencies = cDal.GetAllCurrencies();
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
	}
	
	/**
	 * Linear search over the currencies cached at construction; null means no match, and amounts
	 * are then shown without a currency name.
	 */
	private CurrencyModel GetCurrency(int id)
	{
		for (CurrencyModel m : currencies)
		{
			if (m.ID == id)
				return m;
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		LayoutInflater vi;
		if (view == null)
		{
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_fragments_budget, null);
		}
		BudgetModel item = items.get(position);
		if (item != null)
		{
			// Get budget currency
			CurrencyModel cm = GetCurrency(item.CurrencyID);

			// Get budget name textView
			TextView budgetNameTextView = (TextView) view.findViewById(R.id.budgetNameTextView);
			AdvancedTextView budgetSpendingProgressBar = (AdvancedTextView) view
					.findViewById(R.id.budgetProgressBarOverview);

			// Set budget name
			budgetNameTextView.setText(item.BudgetName);

			// Check if we are out of planned expenses
			if (IsOutOfPlannedExpenses(item))
				budgetSpendingProgressBar.setBackgroundResource(R.drawable.budget_progress_background_low);
			else
				budgetSpendingProgressBar.setBackgroundResource(R.drawable.budget_progress_backround);

			// A zero balance would give the bar a maximum of zero, so 1 is used instead; otherwise
			// the maximum is the balance truncated to int.
			if (item.InitialBalance == 0)
				budgetSpendingProgressBar.MaxValue = 1;
			else
				budgetSpendingProgressBar.MaxValue = (int) item.InitialBalance;
			// The value is clamped at 0 once spending meets the balance, while the text still
			// shows the signed remainder.
			if (item.AlreadySpend < item.InitialBalance)
				budgetSpendingProgressBar.setValue((int) (item.InitialBalance - item.AlreadySpend));
			else
				budgetSpendingProgressBar.setValue(0);	
			
			// Set budget details
			if (cm != null)
				budgetSpendingProgressBar.setText(nf.format(item.InitialBalance - item.AlreadySpend) + "/"
						+ nf.format(item.InitialBalance) + " " + cm.Name);
			else
				budgetSpendingProgressBar.setText(nf.format(item.InitialBalance - item.AlreadySpend) + "/"
						+ nf.format(item.InitialBalance));
			
			// Set budget date
			TextView date = (TextView) view.findViewById(R.id.budgetDatesTextView);
			DateFormat dfOne = android.text.format.DateFormat.getDateFormat(this.getContext()
					.getApplicationContext());
			date.setText(dfOne.format(item.OpendDate) + " - " + dfOne.format(item.CloseDate));

			// Budget saving
			TextView savingSum = (TextView) view.findViewById(R.id.SavingSumTxt);
			// GetSavings gets the period, the unspent amount and the currency id; when a currency
			// is found, its name is appended directly to the result with no space.
			if (cm == null)
				savingSum.setText(bDal.GetSavings(item.OpendDate, item.CloseDate, item.InitialBalance
						- item.AlreadySpend, item.CurrencyID));
			else
				savingSum.setText(bDal.GetSavings(item.OpendDate, item.CloseDate, item.InitialBalance
						- item.AlreadySpend, item.CurrencyID) + cm.Name);
		}

		return view;
	}

	/**
	 * Same plan check as in the budget details list: the planned remainder is the initial balance
	 * scaled by the share of the period left (1 before the open date, 0 after the close date).
	 * Example: 10 of 20 days left with 200 initial plans 100; with 120 spent, 80 < 100 gives true
	 * and the bar uses the low background.
	 */
	private boolean IsOutOfPlannedExpenses(BudgetModel item)
	{
		long maxTime = DbHelper.milisecondsBetween(item.OpendDate, item.CloseDate);
		Date nowDate = new Date();
		long nowTime = nowDate.getTime() > item.CloseDate.getTime() ? 0
				: nowDate.getTime() < item.OpendDate.getTime() ? maxTime : DbHelper.milisecondsBetween(
						nowDate, item.CloseDate);

		float amountsShouldBeRemain = ((float) nowTime * item.InitialBalance) / maxTime;
		float amountToExpensesBalance = item.InitialBalance - item.AlreadySpend;
		if (amountToExpensesBalance < amountsShouldBeRemain)
			return true;
		return false;
	}
}
