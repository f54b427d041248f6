/*
 * Fills each row of the balance list with an account's name and its balance. The balance is
 * formatted to at most one decimal place. Rows are drawn from the list passed to the
 * three-argument constructor.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

public class AccountsAdapter extends ArrayAdapter<AccountModel> {

	private List<AccountModel> items;
	private NumberFormat nf;

	/**
	 * This constructor leaves items and nf unset; getView reads both.
	 */
	public AccountsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public AccountsAdapter(Context context, int resource, List<AccountModel> items) {
		super(context, resource, items);
		this.items = items;
		nf = NumberFormat.getInstance();
		// Locale-aware formatting with at most one fraction digit, for example 1234.56 shows as
		// 1,234.6 in an English locale.
		nf.setMaximumFractionDigits(1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when the list offers one and inflates a new one only when
		// none is given.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// The row layout is fixed here, whatever resource id was passed to the constructor.
			v = vi.inflate(R.layout.list_item_fragments_account, null);
		}
		AccountModel p = items.get(position);

		if (p != null) {
			TextView AccountName = (TextView) v.findViewById(R.id.accountTextView1);
			AccountName.setText(p.AccountName);

			TextView AccountValue = (TextView) v.findViewById(R.id.accountTextView2);
			AccountValue.setText(nf.format(p.Balance));
		}

		return v;
	}
}
