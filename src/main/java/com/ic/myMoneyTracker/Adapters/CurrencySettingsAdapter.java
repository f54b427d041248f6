/*
 * Lists currencies on a settings screen, showing each name and drawing the one whose ID equals the
 * stored "DefaultCurrencyID" setting in bold. The setting is read once in the constructor, so a
 * new default appears only after a new adapter is built.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

public class CurrencySettingsAdapter extends ArrayAdapter<CurrencyModel>
{

	private List<CurrencyModel> items;
	private int defaultCurrencyId;

	public CurrencySettingsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public CurrencySettingsAdapter(Context context, int textViewResourceId, List<CurrencyModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		this.items = shoppingItems;

		SettingsDAL sDal = new SettingsDAL(context);

		// Falls back to "-1" when no default is stored, which leaves every currency normal unless
		// one has ID -1.
		defaultCurrencyId = Integer
				.valueOf(sDal.GetSetting("DefaultCurrencyID", "-1"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		LayoutInflater vi;
		if (view == null)
		{
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_settings_currency, null);
		}

		CurrencyModel item = items.get(position);
		if (item != null)
		{
			TextView currencyName = (TextView) view.findViewById(R.id.CurrencySettingsName);

			currencyName.setText(item.Name);
			// Both branches set the typeface so that a recycled row drawn bold before is reset.
			if (item.ID == defaultCurrencyId)
				currencyName.setTypeface(null, Typeface.BOLD);
			else
				currencyName.setTypeface(null, Typeface.NORMAL);
		}

		return view;
	}
}
