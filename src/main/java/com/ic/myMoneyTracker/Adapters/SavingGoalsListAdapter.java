/*
 * Shows saving goals in a ListView, each with two AdvancedTextView bars: one for the linked
 * account's balance toward GoalAmmount, one for the amount that should be saved by the end of the
 * current month. GetPlannedRemaining spreads the goal evenly over its months and returns the part
 * planned for the months after this one. IsOutOfPlannedExpenses compares the balance with the goal
 * minus that part to choose the low-progress background. Goals with no account get both bars
 * cleared, and overdue incomplete goals get a red title.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SavingGoalsListAdapter extends ArrayAdapter<SavingGoalModel> {

    private List<SavingGoalModel> items;
    private NumberFormat nf;
    private Context ctx;
    private TransactionDAL transDal;
    /**
     * Colour for normal titles, assigned only when the theme defines ColorRW.
     */
    private TypedValue colorRWTheme;

    public SavingGoalsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SavingGoalsListAdapter(Context context, int textViewResourceId, List<SavingGoalModel> items) {
        super(context, textViewResourceId, items);
        ctx=context;
        this.items = items;
        nf= NumberFormatHelper.GetNumberFormatInstance(context);
        transDal=new TransactionDAL(context);
        Resources.Theme them = ctx.getTheme();
        TypedValue rw = new TypedValue();
        if (them.resolveAttribute(R.attr.ColorRW, rw, true)) {
            colorRWTheme = rw;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.list_item_goaal, null);
        }

        SavingGoalModel item = items.get(position);

        if (item != null) {
            TextView title = (TextView) v.findViewById(R.id.GoalNameTextView);
            AdvancedTextView progressBar = (AdvancedTextView) v.findViewById(R.id.goalProgressBarOverview);
            title.setText(item.GoalName);
            // Red only when the goal is not complete and its end date is already in the past;
            // otherwise the theme colour, set every time because rows are recycled.
            if(!item.IsComplete && item.EndDate.getTime()<new Date().getTime())

                title.setTextColor(Color.RED);
            else title.setTextColor(colorRWTheme.data);

            if(item.account!=null){
                // planedVal is what is still planned after this month, so GoalAmmount - planedVal
                // is what should be saved by the month's end.
                float  planedVal = GetPlannedRemaining(item);
                boolean outOfPlanned = IsOutOfPlannedExpenses(item, planedVal);
                if(outOfPlanned){
                    progressBar.setBackgroundResource(R.drawable.budget_progress_background_low);
                }else
                    progressBar.setBackgroundResource(R.drawable.budget_progress_backround);

                // A goal of 0 gets a maximum of 1, keeping the bar's maximum above zero; the (int)
                // cast drops fractions, e.g. 99.9 becomes 99.
                if(item.GoalAmmount==0) progressBar.MaxValue=1;
                else progressBar.MaxValue = (int)item.GoalAmmount;
                // The balance is capped at the maximum, so saving more than the goal shows a full
                // bar.
                if (item.account.Balance < item.GoalAmmount) {
                    progressBar.setValue(Math.round(item.account.Balance));
                }else
                    progressBar.setValue(progressBar.MaxValue);

                progressBar.setText(nf.format(item.account.Balance) + "/" + nf.format(item.GoalAmmount) + " " + item.account.CurrencyName);

                TextView datesTextView = (TextView) v.findViewById(R.id.goalDatesTextView);
                // The "MMM yyyy" pattern shows only the abbreviated month and the year, in the
                // default locale.
                SimpleDateFormat df =new SimpleDateFormat("MMM yyyy");
                datesTextView.setText(df.format(item.StartDate) + " - " +  df.format(item.EndDate));

                AdvancedTextView plannedBar = (AdvancedTextView) v.findViewById(R.id.goalPlannedBarOverview);
                if(item.GoalAmmount==0) plannedBar.MaxValue=1;
                else
                    plannedBar.MaxValue = (int)item.GoalAmmount;

                // Target bar value, e.g. goal 1200 with 800 still planned gives 400; if the
                // rounded remainder reaches the goal, the bar is set to the progress bar's
                // maximum.
                if(Math.round(planedVal)<item.GoalAmmount){
                    plannedBar.setValue(Math.round(item.GoalAmmount-planedVal));
                }else
                    plannedBar.setValue(progressBar.MaxValue);

                // A completed goal overrides the planned bar to full and shows the done text
                // instead of the amounts.
                if(item.IsComplete == true){
                    plannedBar.setValue(progressBar.MaxValue);
                    plannedBar.setText(ctx.getString(R.string.GoalDone));
                }
                else plannedBar.setText(ctx.getString(R.string.budgetDetailsChartPlannedDef) + " " + nf.format(item.GoalAmmount-planedVal) + "/" + nf.format(item.GoalAmmount) + " " + item.account.CurrencyName);

                TextView todayLimit = (TextView) v.findViewById(R.id.goalDayLimitTextView);

                // Visibility is set both ways because a recycled row may come from a completed
                // goal.
                if(item.IsComplete == true)
                    todayLimit.setVisibility(View.GONE);
                else todayLimit.setVisibility(View.VISIBLE);

                todayLimit.setText(ctx.getString(R.string.MonthLimit) + nf.format(item.RemainingPaymentThisMonth) + " " + item.account.CurrencyName);
            }else{
                progressBar.setBackgroundResource(R.drawable.budget_progress_backround);
                progressBar.setValue(0);
                progressBar.setText("");
                ((TextView) v.findViewById(R.id.goalDatesTextView)).setText("");
                AdvancedTextView plannedBar = (AdvancedTextView) v.findViewById(R.id.goalPlannedBarOverview);
                plannedBar.setValue(0);
                plannedBar.setText("");
                v.findViewById(R.id.goalDayLimitTextView).setVisibility(View.GONE);
            }
        }
        return v;
    }

    private float GetPlannedRemaining(SavingGoalModel goal){

        DbHelper.milisecondsBetween(goal.StartDate, goal.EndDate);
        Date currTime=new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(currTime);
        // Moves the calendar to the last day of the current month at 23:59:59, the point by which
        // the month's share is due.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        cal.set(
                Calendar.DAY_OF_MONTH,
                cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        );

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        Date endOfMonth=cal.getTime();

        // If the goal ends before this month ends, nothing is left planned; if it starts after,
        // the whole goal still lies ahead.
        if(endOfMonth.getTime()>goal.EndDate.getTime())
            return 0;

        if(endOfMonth.getTime()<goal.StartDate.getTime())
            return goal.GoalAmmount;

        if(goal.IsComplete==true) return 0;

        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTime(goal.StartDate);
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTime(goal.EndDate);

        // Months counted inclusively with zero-based Calendar.MONTH, e.g. start in March and end
        // in the following February gives 1*12 + 1 - 2 + 1 = 12.
        int months = (endDateCal.get(Calendar.YEAR) - startDateCal.get(Calendar.YEAR)) * 12 +
                endDateCal.get(Calendar.MONTH) - startDateCal.get(Calendar.MONTH) + 1;

        float monthlyBudget=0;

        if(months==0) monthlyBudget=goal.GoalAmmount;
        else monthlyBudget=goal.GoalAmmount/months;

        // Counts the months after the current one up to the end month, e.g. current month June (5)
        // and end December (11) in the same year gives 6.
        long plannedSpentUntillEndOfTheMonth = (endDateCal.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12 + endDateCal.get(Calendar.MONTH) - cal.get(Calendar.MONTH) ;

        // For example, 6 months left at a monthly share of 100 gives 600 still planned.
        float planedRemaining=plannedSpentUntillEndOfTheMonth * monthlyBudget;

        return planedRemaining;
    }

    private boolean IsOutOfPlannedExpenses(SavingGoalModel goal, float planedVal){
        // A balance above the goal is never out of plan; otherwise it is out when, say, goal 1200
        // with 600 planned needs 600 and the balance is 500.
        if(goal.account.Balance>goal.GoalAmmount) return false;

        if(goal.account.Balance<(goal.GoalAmmount-planedVal)){
            return true;
        }
        return false;
    }
}
