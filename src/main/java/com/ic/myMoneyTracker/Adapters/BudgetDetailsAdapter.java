/*
 * Renders budget categories as rows that compare planned spending with actual spending over the
 * budget's open and close dates. For each item, getView shows the name and icon and a per-day
 * limit from GetDayLimit. It also draws a planned bar from GetPlannedRemaining and an actual bar,
 * which gets the "low" background when IsOutOfPlannedExpenses finds the real remainder below the
 * plan. All three helpers read the current clock, so a row reflects the moment it is bound. The
 * public currency field is read at bind time, and when it is set its Name follows every amount.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BudgetDetailsAdapter extends ArrayAdapter<BudgetDetailsModel>
{
	private List<BudgetDetailsModel> items;
	private NumberFormat nf;
	Context ctx;
	/**
	 * May be assigned after construction; rows bound afterwards show its Name, while rows already
	 * bound keep their text until they are redrawn.
	 */
	public CurrencyModel currency = null;

	public BudgetDetailsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public BudgetDetailsAdapter(Context context, int textViewResourceId, List<BudgetDetailsModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);

		ctx = context;
		this.items = shoppingItems;

		nf = NumberFormatHelper.GetNumberFormatInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_budget_details, null);
		}

		BudgetDetailsModel item = items.get(position);
		if (item != null)
		{
			// Get category name TextView and planned progress bar
			TextView name = (TextView) view.findViewById(R.id.budgetCategoryNameTextView);
			AdvancedTextView plannedProgrssBar = (AdvancedTextView) view.findViewById(R.id.budgetPlannedBarOverview);

			// Set category's name
			name.setText(item.CategoryName);

			// Set icon
			ImageView imgView = (ImageView) view.findViewById(R.id.imageView1);
			imgView.setImageResource(item.IconID);

			// Set day limit
			TextView dayLimit = (TextView) view.findViewById(R.id.budgetCategoryDayLimitTextView);
			// GetDayLimit returns -1 when no days remain, and that hides the limit line.
			double limit = GetDayLimit(item);

			if (limit == -1)
			{
				dayLimit.setVisibility(View.GONE);
			}
			else
			{
				dayLimit.setVisibility(View.VISIBLE);
				if (currency != null)
					dayLimit.setText(ctx.getString(R.string.DayLimit) + " " + nf.format(limit) + " "
							+ currency.Name);
				else
					dayLimit.setText(ctx.getString(R.string.DayLimit) + " " + nf.format(limit));
			}

			// Set planned progress bar
			float amountsShouldBeRemain = GetPlannedRemaining(item);

			// The maximum is the initial balance truncated to int and the value is the rounded
			// planned remainder, so both are on the same scale.
			plannedProgrssBar.MaxValue = (int) item.InitialBalance;
			plannedProgrssBar.setValue(Math.round(amountsShouldBeRemain));
			if (currency != null)
				plannedProgrssBar.setText(ctx.getString(R.string.budgetDetailsChartPlannedDef) + " "
						+ nf.format(amountsShouldBeRemain) + "/" + nf.format(item.InitialBalance) + " "
						+ currency.Name);
			else
				plannedProgrssBar.setText(ctx.getString(R.string.budgetDetailsChartPlannedDef) + " "
						+ nf.format(amountsShouldBeRemain) + "/" + nf.format(item.InitialBalance));

			// Set actual progress bar
			AdvancedTextView actualProgressBar = (AdvancedTextView) view
					.findViewById(R.id.budgetProgressBarOverview);
			// Compares the actual remainder with the planned one computed just above, so both bars
			// use the same moment in time.
			if (IsOutOfPlannedExpenses(item, amountsShouldBeRemain))
				actualProgressBar.setBackgroundResource(R.drawable.budget_progress_background_low);
			else
				actualProgressBar.setBackgroundResource(R.drawable.budget_progress_backround);

			actualProgressBar.setMaxValue((int) item.InitialBalance);
			// The value is clamped at 0 once spending reaches the budget, while the text below
			// still shows the signed remainder, which can be negative.
			if (item.AlreadySpend < item.InitialBalance)
				actualProgressBar.setValue(Math.round(item.InitialBalance - item.AlreadySpend));
			else
				actualProgressBar.setValue(0);
			if (currency != null)
				actualProgressBar.setText(ctx.getString(R.string.budgetDetailsChartActualDef) + " "
						+ nf.format(item.InitialBalance - item.AlreadySpend) + "/"
						+ nf.format(item.InitialBalance) + " " + currency.Name);
			else
				actualProgressBar.setText(ctx.getString(R.string.budgetDetailsChartActualDef) + " "
						+ nf.format(item.InitialBalance - item.AlreadySpend) + "/"
						+ nf.format(item.InitialBalance));

			// Get / set Comments
			TextView comments = (TextView) view.findViewById(R.id.CategoryCommentTextView);

			// The comment line is collapsed when Comments is null or empty.
			if (item.Comments != null && !item.Comments.isEmpty())
			{
				comments.setVisibility(View.VISIBLE);
				comments.setText(item.Comments);
			}
			else
			{
				comments.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Scales the initial balance by the share of the period still ahead: 1 before the open date, 0
	 * after the close date. Example: a 30-day budget of 300 with 10 days left gives 10/30 * 300 =
	 * 100.
	 */
	private float GetPlannedRemaining(BudgetDetailsModel item)
	{
		long maxTime = DbHelper.milisecondsBetween(item.OpendDate, item.CloseDate);
		Date nowDate = new Date();
		long nowTime = nowDate.getTime() > item.CloseDate.getTime() ? 0
				: nowDate.getTime() < item.OpendDate.getTime() ? maxTime : DbHelper.milisecondsBetween(
						nowDate, item.CloseDate);

		float amountsShouldBeRemain = ((float) nowTime * item.InitialBalance) / maxTime;
		return amountsShouldBeRemain;
	}

	/**
	 * True when less money is left than the plan allows: with 300 initial, 250 spent and a planned
	 * remainder of 100, 50 < 100 gives true.
	 */
	private boolean IsOutOfPlannedExpenses(BudgetDetailsModel item, float amountsShouldBeRemain)
	{
		float amountToExpensesBalance = item.InitialBalance - item.AlreadySpend;
		if (amountToExpensesBalance < amountsShouldBeRemain)
			return true;
		return false;
	}

	/**
	 * Spreads the unspent balance evenly over the days left, counting a partial day as a whole
	 * one. Example: 150 left with 2.3 days remaining rounds up to 3 days, giving 50 per day. After
	 * the close date no time remains, days is 0, and -1 is returned.
	 */
	private double GetDayLimit(BudgetDetailsModel item)
	{
		Date nowDate = new Date();

		double maxTime = DbHelper.milisecondsBetween(item.OpendDate, item.CloseDate);

		// How much time is left till the end of budget?
		double nowTime = nowDate.getTime() > item.CloseDate.getTime() ? 0
				: nowDate.getTime() < item.OpendDate.getTime() ? maxTime : DbHelper.milisecondsBetween(
						nowDate, item.CloseDate);

		int days = roundUp(nowTime / (1000d * 60 * 60 * 24));

		if (days != 0)
			return (item.InitialBalance - item.AlreadySpend) / days;
		else
			return -1;
	}

	/**
	 * Ceiling for non-negative values: 2.0 stays 2 and 2.3 becomes 3.
	 */
	private int roundUp(double val)
	{
		int res = (int) val;
		if (val > res)
			return res + 1;
		return res;
	}
}
