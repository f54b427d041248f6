/*
 * Fills ListView rows with each budget's predicted balance: name, open and close dates, amount
 * with currency name, a warning icon when the balance is negative, and an arrow showing the change
 * since the last prediction. The three-argument constructor loads every currency once and gets the
 * number format. getView looks up each row's currency in that cached list. The two-argument
 * constructor leaves items, currencies, nf and ctx unset, so getView depends on the three-argument
 * form.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Helpers.DrawImageHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

public class PredictedBallanceReportAdapter extends ArrayAdapter<BudgetModel> {

    /**
     * The same list that is handed to ArrayAdapter; getView reads rows from it directly.
     */
    private List<BudgetModel> items;
    private NumberFormat nf;
    private Context ctx;
    private List<CurrencyModel> currencies;

    public PredictedBallanceReportAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public PredictedBallanceReportAdapter(Context context,
                                      int textViewResourceId, List<BudgetModel> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        CurrencyDAL dal=new CurrencyDAL(context);
        currencies =dal.GetAllCurrencies();
        nf= NumberFormatHelper.GetNumberFormatInstance(context);
        ctx=context;
    }

    /**
     * Linear scan of the cached currencies; it returns null when no ID matches, and getView then
     * shows the number without a currency name.
     */
    private CurrencyModel GetCurrency(int CurrencyID) {
        for (CurrencyModel item : currencies)
            if (item.ID== CurrencyID)
                return item;
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled convertView is reused; otherwise the row is inflated with no parent.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.list_item_reporting_predicted_ballance, null);
        }

        BudgetModel item = items.get(position);

        if (item != null) {

            ImageView valueView = (ImageView) v.findViewById(R.id.imageView1);
            // A negative predicted balance gets the warning overlay drawn on the budget icon; zero
            // or positive shows the plain icon.
            if(item.InitialBalance <0)
                valueView.setImageDrawable(DrawImageHelper.DrawWarningOnImage(ctx,R.drawable.wwbudget_item_icon));
            else valueView.setImageResource(R.drawable.wwbudget_item_icon);


            TextView title = (TextView) v.findViewById(R.id.budgetSettingNameTextView);
            title.setText(item.BudgetName);

            TextView datesTextView = (TextView) v.findViewById(R.id.budgetSettingDatesTextView);
            // Uses the user's system date format setting rather than a fixed pattern.
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getContext().getApplicationContext());
            datesTextView.setText(df.format(item.OpendDate) + " - " + df.format(item.CloseDate));

            TextView ammount = (TextView) v.findViewById(R.id.budgetSettingAmmount);
            CurrencyModel ourCurrency=GetCurrency(item.CurrencyID);
            if (ourCurrency != null)
                ammount.setText(nf.format(item.InitialBalance) + " " + ourCurrency.Name);
            else ammount.setText(nf.format(item.InitialBalance));

            TextView balanceDifference = (TextView) v.findViewById(R.id.budgetComparisonToLastAmount);
            ImageView balanceDifferenceImage = (ImageView) v.findViewById(R.id.imageViewArrow);

            // Both the difference text and the arrow are shown or hidden together, in every
            // branch, because rows are recycled.
            if(item.HasLastPredictedBallance){
                balanceDifference.setVisibility(View.VISIBLE);
                balanceDifferenceImage.setVisibility(View.VISIBLE);

                // The difference is always formatted as a positive number with an explicit sign,
                // e.g. 150 now against 200 before gives "-50" with the red down arrow; equal
                // balances hide both views.
                if(item.InitialBalance > item.LastPredictedBallance){
                    balanceDifference.setText("+" + nf.format(item.InitialBalance - item.LastPredictedBallance));
                    balanceDifferenceImage.setImageResource(R.drawable.www_arrow_green_up);
                }else if(item.InitialBalance < item.LastPredictedBallance){
                    balanceDifference.setText("-" + nf.format(item.LastPredictedBallance-item.InitialBalance));
                    balanceDifferenceImage.setImageResource(R.drawable.www_arrow_red_down);
                }else{
                    balanceDifference.setVisibility(View.GONE);
                    balanceDifferenceImage.setVisibility(View.GONE);
                }
            }
            else{
                balanceDifference.setVisibility(View.GONE);
                balanceDifferenceImage.setVisibility(View.GONE);
            }

            // A balance of exactly -1 replaces the amount text with the Unknown string; being
            // below zero, it still draws the warning icon above.
            if(item.InitialBalance == -1) ammount.setText(ctx.getString(R.string.Unknown));


        }
        return v;
    }
}
