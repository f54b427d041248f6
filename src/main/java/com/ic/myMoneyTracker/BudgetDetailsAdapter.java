/*
 * Renders each budget category row with two bars. The first shows how much of the planned amount
 * should remain now if spending were spread evenly over the budget period. The second shows what
 * actually remains after recorded spending, and it switches to a low background when that actual
 * remainder falls below the pro-rata figure. Amounts are formatted with at most one decimal digit.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BudgetDetailsAdapter extends ArrayAdapter<BudgetDetailsModel> {
	
	Context ctx;
	private List<BudgetDetailsModel> items;
	private NumberFormat nf;
	
    /**
     * This constructor leaves items, ctx and nf unset, so getView depends on the other
     * constructor.
     */
    public BudgetDetailsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public BudgetDetailsAdapter(Context context, int resource, List<BudgetDetailsModel> items) {
        super(context, resource, items);
        ctx =context;
        this.items = items;
        nf =NumberFormat.getInstance();
        nf.setMaximumFractionDigits( 1 );
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.list_item_budget_details, null);
        }

        BudgetDetailsModel p = items.get(position);

        if (p != null) {

            TextView categoryName = (TextView) v.findViewById(R.id.budgetCategoryNameTextView);
            			
            AdvancedTextView plannedBar = (AdvancedTextView) v.findViewById(R.id.budgetPlannedBarOverview);
           
            categoryName.setText(p.CategoryName);
           
            float plannedRemaining =GetPlannedRemaining(p);
            // Bar maxima are the planned amount truncated to an int, so 99.9 becomes 99.
            plannedBar.MaxValue = (int)p.InitialBalance;
            plannedBar.setValue(Math.round(plannedRemaining));
            plannedBar.setText(ctx.getString(R.string.budgetDetailsChartPlannedDef)+" " +nf.format(plannedRemaining)+"/"+nf.format(p.InitialBalance));
           
            AdvancedTextView actualBar = (AdvancedTextView) v.findViewById(R.id.budgetProgressBarOverview);
            
            if (IsOutOfPlannedExpenses(p,plannedRemaining))
            {
            	actualBar.setBackgroundResource(R.drawable.budget_progress_background_low);
            }
            else
            {
            	actualBar.setBackgroundResource(R.drawable.budget_progress_backround);
            }
            actualBar.setMaxValue((int)p.InitialBalance);
            
            // The bar is clamped at 0 when the category is overspent, while the text still shows
            // the negative remainder; for example, 300 planned and 350 spent gives -50/300.
            if (p.AlreadySpend < p.InitialBalance)
            {
	            actualBar.setValue(Math.round(p.InitialBalance-p.AlreadySpend));
            }
            else
            {
            	actualBar.setValue(0);
            }
            actualBar.setText(ctx.getString(R.string.budgetDetailsChartActualDef)+" " +nf.format(p.InitialBalance-p.AlreadySpend) +"/"+nf.format(p.InitialBalance));
        }

        return v;

    }

	/**
	 * Scales the planned amount by the share of the period still ahead: 0 after the close date,
	 * and all of it before the open date. For example, 300 over a 30-day budget with 10 days left
	 * gives 10*300/30 = 100.
	 */
	private float GetPlannedRemaining(BudgetDetailsModel p) {
		
		long budgetMiliseconds = DbHelper.milisecondsBetween(p.OpendDate, p.CloseDate);
		Date nowDate = new Date();
		long remainingMiliseconds;
		
		if (nowDate.getTime()>p.CloseDate.getTime())
		{
			remainingMiliseconds=0;
		}
		else if (nowDate.getTime()<p.OpendDate.getTime())
		{
			remainingMiliseconds=budgetMiliseconds;
		}
		else
		{
			remainingMiliseconds=DbHelper.milisecondsBetween(nowDate, p.CloseDate);
		}
	
		float plannedAmmount = (remainingMiliseconds*p.InitialBalance) / budgetMiliseconds ;
		return plannedAmmount;
	}




	/**
	 * True when the actual remainder is below the pro-rata plan. For example, 300 planned and 250
	 * spent, with 100 planned remaining, gives 50 < 100, so the result is true.
	 */
	private boolean IsOutOfPlannedExpenses(BudgetDetailsModel p , float plannedAmmount) {
		return p.InitialBalance-p.AlreadySpend<plannedAmmount;
	}
}
