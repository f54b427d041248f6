/*
 * Renders each budget as an overview row with its name, its date range and a progress bar for the
 * amount left against the initial balance. getView fills the row and asks IsOutOfPlannedExpenses
 * whether spending has run ahead of an even pace over the budget period. When it has, the bar gets
 * the low background. One NumberFormat, created in the three-argument constructor, formats the
 * amounts with at most one fraction digit.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BudgetsOverviewAdapter extends ArrayAdapter<BudgetModel> {

	private List<BudgetModel> items;
	/**
	 * Formats amounts with at most one fraction digit, so 12.34 shows as 12.3 using the locale's
	 * decimal separator.
	 */
	private NumberFormat nf;

	public BudgetsOverviewAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public BudgetsOverviewAdapter(Context context, int resource, List<BudgetModel> items) {
		super(context, resource, items);
		this.items = items;
		this.nf = NumberFormat.getInstance();
		this.nf.setMaximumFractionDigits(1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_fragments_budget, null);
		}

		BudgetModel p = items.get(position);

		if (p != null) {
			TextView tt = (TextView) v.findViewById(R.id.budgetNameTextView);
			AdvancedTextView b = (AdvancedTextView) v.findViewById(R.id.budgetProgressBarOverview);
			tt.setText(p.BudgetName);
			if (IsOutOfPlannedExpenses(p))
				b.setBackgroundResource(R.drawable.budget_progress_background_low);
			else
				b.setBackgroundResource(R.drawable.budget_progress_backround);
			// Keeps the bar's maximum at 1 when the balance is 0, so it never has a zero maximum.
			if (p.InitialBalance == 0)
				b.MaxValue = 1;
			else
				b.MaxValue = (int) p.InitialBalance;
			// The bar shows what is left, clamped at 0. With a balance of 100, spending 30 sets 70
			// and spending 120 sets 0; the int cast drops any fraction.
			if (p.AlreadySpend < p.InitialBalance)
				b.setValue((int) (p.InitialBalance - p.AlreadySpend));
			else
				b.setValue(0);
			// The label is not clamped, so overspending shows a negative remainder, for example
			// -20/100.
			b.setText(nf.format(p.InitialBalance - p.AlreadySpend) + "/"
					+ nf.format(p.InitialBalance));
			TextView dateText = (TextView) v.findViewById(R.id.budgetDatesTextView);
			DateFormat df = android.text.format.DateFormat
					.getDateFormat(getContext().getApplicationContext());
			dateText.setText(df.format(p.OpendDate) + " - " + df.format(p.CloseDate));
		}
		return v;
	}

	/**
	 * Compares what is left with the share of the balance that an even spending rate would still
	 * have left for the remaining time, and returns true when less is left.
	 */
	private boolean IsOutOfPlannedExpenses(BudgetModel p) {
		long budgetMiliseconds = DbHelper.milisecondsBetween(p.OpendDate, p.CloseDate);
		Date nowDate = new Date();
		long remainingMiliseconds;

		// Remaining time is 0 after the close date and the whole period before the open date.
		// Between the two it is the time from now until the close date.
		if (nowDate.getTime() > p.CloseDate.getTime())
			remainingMiliseconds = 0;
		else if (nowDate.getTime() < p.OpendDate.getTime())
			remainingMiliseconds = budgetMiliseconds;
		else
			remainingMiliseconds = DbHelper.milisecondsBetween(nowDate, p.CloseDate);

		// Example: a balance of 300 over 30 days with 10 days left plans 100. Having 80 left is
		// less than that, so the method returns true.
		float plannedAmmount = remainingMiliseconds * p.InitialBalance / budgetMiliseconds;

		if ((p.InitialBalance - p.AlreadySpend) < plannedAmmount)
			return true;
		else
			return false;
	}
}
