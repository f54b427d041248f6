/*
 * Renders each BudgetModel in a list as a settings row showing its name, its open-to-close date
 * range and its initial balance. The list given to the three-argument constructor is kept, and
 * getView reads rows from it by position.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

public class BudgetSettingsAdapter extends ArrayAdapter<BudgetModel> {

	/**
	 * The list reference passed to the three-argument constructor. getView indexes into it
	 * directly instead of calling getItem.
	 */
	private List<BudgetModel> items;

	public BudgetSettingsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public BudgetSettingsAdapter(Context context, int resource, List<BudgetModel> items) {
		super(context, resource, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row from the ListView is reused as is; only a fresh row is inflated from the
		// layout.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_settings_budget, null);
		}

		BudgetModel p = items.get(position);

		if (p != null) {
			TextView BudgetName = (TextView) v.findViewById(R.id.budgetSettingNameTextView);
			BudgetName.setText(p.BudgetName);
			TextView BudgetDates = (TextView) v.findViewById(R.id.budgetSettingDatesTextView);
			// The date pattern follows the user's system date setting, so the same dates can show
			// in day-month or month-day order depending on the device.
			DateFormat df = android.text.format.DateFormat
					.getDateFormat(getContext().getApplicationContext());
			BudgetDates.setText(df.format(p.OpendDate) + " - " + df.format(p.CloseDate));
			TextView BudgetAmmount = (TextView) v.findViewById(R.id.budgetSettingAmmount);
			BudgetAmmount.setText(String.valueOf(p.InitialBalance));
		}
		return v;
	}
}
