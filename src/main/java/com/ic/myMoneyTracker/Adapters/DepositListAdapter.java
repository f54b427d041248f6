/*
 * Renders each deposit in a list as a row with its name, a progress bar counting whole days from
 * start to end date, the current total (account balance plus profit), the deposited amount and the
 * profit, each followed by the account's currency name. getView relies on the item list, the
 * number format and the DepositHelper that only the three-argument constructor sets. The
 * two-argument constructor sets none of them.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.DepositHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.DepositModel;
import com.ic.myMoneyTracker.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class DepositListAdapter extends ArrayAdapter<DepositModel> 
{
	private List<DepositModel> items;
	private Context ctx;
	private DepositHelper helper;
	private NumberFormat nf;	
	
	public DepositListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public DepositListAdapter(Context context, int resource,List<DepositModel> items) 
	{
		super(context, resource, items);
		this.nf =NumberFormatHelper.GetNumberFormatInstance(context);
		this.ctx=context;
		this.items=items;
		helper=new DepositHelper(this.ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// A recycled row is reused and only refilled below. A new row is inflated only when the
		// list supplies none.
		if (v == null) 
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_deposit_list, null);

		}

		DepositModel p = items.get(position);
		if (p != null) 
		{
	
			TextView header= (TextView) v.findViewById(R.id.DepositNameTextView);
			header.setText(p.Name);		
			java.text.DateFormat df= android.text.format.DateFormat.getDateFormat(this.getContext().getApplicationContext());
			// progress is measured in whole days
			int max=(int)(DbHelper.milisecondsBetween( p.StartDate,p.EndDate)/86400000);
			// Both counts come from integer division by 86400000 ms, so partial days are dropped.
			// For example, a 90-day deposit that started 10.5 days ago gives max 90 and val 10.
			int val =(int)(DbHelper.milisecondsBetween( p.StartDate,new Date())/86400000);
			// Before the start date the elapsed time is negative, so the bar is clamped to start
			// at zero.
			if (val<0)
				val=0;
			AdvancedTextView progressBar= (AdvancedTextView) v.findViewById(R.id.DepositProgressBarOverview);			
			progressBar.MaxValue =max;
			progressBar.setValue(val);
			progressBar.setText(df.format(p.StartDate) + " - " + df.format(p.EndDate));
			
			// The deposited amount comes from DepositHelper and is shown apart from the
			// balance-plus-profit total below.
			float di = helper.GetDepositedAmount(p);
			TextView amount= (TextView) v.findViewById(R.id.DepositAmount);			
			// p.account must be loaded here, since the balance and the currency name both come
			// from it.
			amount.setText(nf.format(p.account.Balance+p.ProfitAmount) + " " + p.account.CurrencyName);
			
			TextView amountTxt= (TextView) v.findViewById(R.id.InitialAmountTextView);
			amountTxt.setText(nf.format(di) + " " + p.account.CurrencyName);
			
			TextView div= (TextView) v.findViewById(R.id.DividentsTextView);			
			div.setText(nf.format(p.ProfitAmount) + " " + p.account.CurrencyName);	
			
			
			

		}

		return v;
	}
}
