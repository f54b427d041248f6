/*
 * Renders debts as list rows showing the other party, the direction (owed by the user or lent), an
 * Active or Closed status, the date, an optional return date, and a bar of the amount still
 * outstanding. Repaid amounts are compared by absolute value, so the sign of AlreadySpend does not
 * change the status or the progress.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class DebtListAdapter extends ArrayAdapter<DebtModel>
{

	private List<DebtModel> items;

	private NumberFormat nf;

	private Context ctx;

	public DebtListAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public DebtListAdapter(Context context, int textViewResourceId, List<DebtModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
		ctx = context;
		this.items = shoppingItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_debt_list, null);
		}

		DebtModel item = items.get(position);
		if (item != null)
		{
			TextView name = (TextView) view.findViewById(R.id.DebtNameTextView);
			name.setText(item.Whom);

			TextView type = (TextView) view.findViewById(R.id.DebtTypeTextView);
			// Any type other than MeToOthers is shown with the lent subtitle.
			if (item.dType == DebtModel.DebtType.MeToOthers)
				type.setText(ctx.getString(R.string.IOWEActivitySubTitle));
			else
				type.setText(ctx.getString(R.string.ILENTActivitySubTitle));

			TextView status = (TextView) view.findViewById(R.id.DebtStatusTextView);
			// A debt is Closed once the absolute repaid amount reaches the initial amount: with
			// 100 initial, a repaid amount of 100 or -100 is closed, while 60 is active.
			if (Math.abs(item.AlreadySpend) >= item.InitialAmount)
				status.setText(ctx.getString(R.string.Closed));
			else
				status.setText(ctx.getString(R.string.Active));

			TextView occurDate = (TextView) view.findViewById(R.id.DebtDateTextView);

			DateFormat dfOne = android.text.format.DateFormat.getDateFormat(this.getContext()
					.getApplicationContext());

			occurDate.setText(dfOne.format(item.date));

			TextView remingDate = (TextView) view.findViewById(R.id.DebtRemingDateTextView);
			// A return date at or before the epoch counts as not set and shows the "NotSet"
			// string.
			if (item.ReturnDate.compareTo(new Date(0)) > 0)
				remingDate.setText(dfOne.format(item.ReturnDate));
			else
				remingDate.setText(ctx.getString(R.string.NotSet));

			// The maximum is the rounded initial amount and the value is the rounded remainder, so
			// 100 initial with 35 repaid gives 65/100; the currency name follows the amount
			// directly.
			AdvancedTextView progress = (AdvancedTextView) view.findViewById(R.id.DebtProgressBarOverview);
			progress.MaxValue = Math.round(item.InitialAmount);
			progress.setValue(Math.round(item.InitialAmount - Math.abs(item.AlreadySpend)));
			progress.setText(ctx.getString(R.string.DebtListAdapterRemain) + " "
					+ nf.format(item.InitialAmount - Math.abs(item.AlreadySpend)) + "/"
					+ nf.format(item.InitialAmount) + item.CurrencyName);
		}

		return view;
	}
}
