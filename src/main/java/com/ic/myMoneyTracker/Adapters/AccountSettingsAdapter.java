/*
 * Lists accounts on a settings screen, showing each account's name and icon. The account whose Id
 * matches the stored "DefaultAccountID" setting is drawn bold, and hidden accounts are drawn gray.
 * The constructor reads that setting once, numbers each account by its list position in mIdMap,
 * and resolves the theme's ColorRW attribute, and getView and getItemId then work from these
 * cached values. Because hasStableIds reports true, ids come from mIdMap and not from the position
 * at call time.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;

import java.util.HashMap;
import java.util.List;

public class AccountSettingsAdapter extends ArrayAdapter<AccountModel>
{
	private List<AccountModel> items;
	/**
	 * Parsed from the setting with "-1" as the fallback, so when no default is stored no account
	 * is bold unless one has Id -1.
	 */
	private int defaultAccountId;

	/**
	 * Holds the resolved ColorRW attribute; its data is the text color for accounts that are not
	 * hidden.
	 */
	private TypedValue colorRWTheme;

	public AccountSettingsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);

	}

	public AccountSettingsAdapter(Context context, int textViewResourceId, List<AccountModel> shoppingItems)
	{
		super(context, textViewResourceId, shoppingItems);
		this.items = shoppingItems;

		SettingsDAL sDal = new SettingsDAL(context);

		defaultAccountId = Integer.valueOf(sDal.GetSetting("DefaultAccountID", "-1"));
		
		// mIdMap already exists here, because field initializers run before the rest of the
		// constructor body. An account that appears twice keeps the index of its last occurrence.
		for (int i = 0; i < shoppingItems.size(); ++i)
			mIdMap.put(shoppingItems.get(i), i);

		// Theme
		Theme currentTheme = context.getTheme();
		TypedValue colorRWTheme = new TypedValue();

		if (currentTheme.resolveAttribute(com.ic.myMoneyTracker.R.attr.ColorRW, colorRWTheme, true))
			this.colorRWTheme = colorRWTheme;
	}

	final int INVALID_ID = -1;

	HashMap<AccountModel, Integer> mIdMap = new HashMap<AccountModel, Integer>();

	/**
	 * Positions outside 0 to mIdMap.size()-1 return INVALID_ID; otherwise the result is the item's
	 * index recorded at construction.
	 */
	public long getItemId(int position)
	{
		if (position < 0 || position >= mIdMap.size())
		{
			return INVALID_ID;
		}
		AccountModel item = getItem(position);
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.list_item_settings_account, null);
		}
		AccountModel item = items.get(position);
		if (item != null)
		{
			TextView accountName = (TextView) view.findViewById(R.id.AccountSettingsName);

			accountName.setText(item.AccountName);
			if (item.Id == defaultAccountId)
				accountName.setTypeface(null, Typeface.BOLD);
			else
				accountName.setTypeface(null, Typeface.NORMAL);
			if (item.IsHidden)
				accountName.setTextColor(Color.GRAY);
			else
				accountName.setTextColor(this.colorRWTheme.data);

			ImageView imgView = (ImageView) view.findViewById(R.id.AccountSettingsImageView);
			imgView.setImageResource(item.IconID);
		}

		return view;
	}
}
