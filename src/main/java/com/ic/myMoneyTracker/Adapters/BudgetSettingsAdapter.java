/*
 * Lists budgets on a settings screen with the budget name, its open and close dates in the
 * device's date format, and the initial amount followed by the currency name. The constructor
 * loads all currencies once through CurrencyDAL, and getView finds each budget's CurrencyID among
 * them by linear search. A negative initial amount gets a warning drawn over the budget icon, and
 * an amount of exactly -1 is shown as the "Unknown" string instead of a number.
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

public class BudgetSettingsAdapter extends ArrayAdapter<BudgetModel>
{
	private List<BudgetModel> items;
	private List<CurrencyModel> currencies;

	private NumberFormat nf;
	private Context ctx;

	public BudgetSettingsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public BudgetSettingsAdapter(Context context, int textViewResourceId, List<BudgetModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		this.items = shoppingItems;

		CurrencyDAL cDal = new CurrencyDAL(context);
		currencies = cDal.GetAllCurrencies();
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
		ctx = context;
	}
	
	/**
	 * Returns the first currency with the given ID, or null when none matches; the amount is then
	 * shown without a currency name.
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
			view = vi.inflate(R.layout.list_item_settings_budget, null);
		}
		BudgetModel item = items.get(position);
		if (item != null)
		{
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			// Any negative balance, including the -1 that later shows as unknown, uses the icon
			// with a warning drawn on it by DrawImageHelper.
			if (item.InitialBalance < 0)
			{
				imageView.setImageDrawable(DrawImageHelper.DrawWarningOnImage(ctx,
						R.drawable.wwbudget_item_icon));
			}
			else
				imageView.setImageResource(R.drawable.wwbudget_item_icon);

			TextView amount = (TextView) view.findViewById(R.id.budgetSettingAmmount);
			TextView budgetName = (TextView) view.findViewById(R.id.budgetSettingNameTextView);
			TextView Date = (TextView) view.findViewById(R.id.budgetSettingDatesTextView);

			// Set budget name
			budgetName.setText(item.BudgetName);

			// Budget dates
			DateFormat dfOne = android.text.format.DateFormat.getDateFormat(this.getContext()
					.getApplicationContext());
			Date.setText(dfOne.format(item.OpendDate) + " - " + dfOne.format(item.CloseDate));

			// Set currency and amount
			CurrencyModel cm = GetCurrency(item.CurrencyID);
			if (cm != null)
				amount.setText(nf.format(item.InitialBalance) + " " + cm.Name);
			else
				amount.setText(nf.format(item.InitialBalance));
			
			// Runs after the amount text has been set so that it overwrites it; placed earlier,
			// the formatted -1 would replace the "Unknown" text.
			if (item.InitialBalance == -1)
				amount.setText(ctx.getString(R.string.Unknown));
		}

		return view;
	}
}
