/*
 * Renders accounts as list rows showing icon, name and balance, using the number format from
 * NumberFormatHelper. The constructor caches that format and the list, and getView fills either a
 * recycled row or a newly inflated one from the item at the given position.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class AccountsAdapter extends ArrayAdapter<AccountModel>
{

	private List<AccountModel> items;

	private NumberFormat nf;

	private Context ctx;

	public AccountsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public AccountsAdapter(Context context, int textViewResourceId, List<AccountModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		this.items = shoppingItems;
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A null convertView means there is no row to recycle, so the layout is inflated without a
		// parent.
		if (view == null)
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_fragments_account, null);

		}

		// A null item leaves the inflated or recycled row as it was.
		AccountModel item = items.get(position);
		if (item != null)
		{

			// Get both TextViews
			TextView accountName = (TextView) view.findViewById(R.id.accountTextView1);
			// A CurrencyID of -1 marks an account with no currency, so its balance is shown alone;
			// otherwise a space and CurrencyName follow the formatted balance.
			TextView accountAmmount = (TextView) view.findViewById(R.id.accountTextView2);

			// Set account name
			accountName.setText(item.AccountName);
			// Set account balance
			if (item.CurrencyID != -1)
				accountAmmount.setText(nf.format(item.Balance) + " " + item.CurrencyName);
			else
				accountAmmount.setText(nf.format(item.Balance));

			// Set icon
			ImageView imgView = (ImageView) view.findViewById(R.id.imageView1);
			imgView.setImageResource(item.IconID);
		}

		return view;
	}
}
