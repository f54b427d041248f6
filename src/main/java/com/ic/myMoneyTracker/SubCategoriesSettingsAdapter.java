/*
 * Fills each list row from a GeneralisedCategoryModel with the sub-category name, the parent
 * category name and an icon picked by category type. It keeps its own reference to the same list
 * it hands to ArrayAdapter.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesSettingsAdapter extends ArrayAdapter<GeneralisedCategoryModel> {
	/**
	 * The same list object passed to the superclass; getView reads entries from it by position.
	 */
	private List<GeneralisedCategoryModel> items;

	public SubCategoriesSettingsAdapter(Context context, int textViewResourceId) {
		// Starts with an empty list, so the adapter shows no rows until items are added.
		this(context, textViewResourceId, new ArrayList<GeneralisedCategoryModel>());
	}

	public SubCategoriesSettingsAdapter(Context context, int resource, List<GeneralisedCategoryModel> items) {
		super(context, resource, items);
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is; a new row is inflated only when none is supplied.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_settings_subcategories, null);
		}
		// A null entry leaves the row as it was inflated or recycled, with no text or icon set.
		GeneralisedCategoryModel item = items.get(position);
		if (item != null) {
			TextView SubCategoryName = (TextView) v.findViewById(R.id.SettingListSubCategoryNameTextView);
			SubCategoryName.setText(item.SubCategoryName);

			TextView ParentCategoryNameText = (TextView) v.findViewById(R.id.SettingListParentCategoryNameTextView);
			ParentCategoryNameText.setText(item.CategoryName);

			ImageView CategoryTypeImage = (ImageView) v.findViewById(R.id.SettingListSubCategoryImageView);

			// The icon follows the enum value: Expense, Income and Transfer each get their own
			// drawable, and any other value sets none.
			switch (item.CategoryType) {
			case Expense:
				CategoryTypeImage.setImageResource(R.drawable.coins_delete_32_32);
				break;
			case Income:
				CategoryTypeImage.setImageResource(R.drawable.coins_add_32_32);
				break;
			case Transfer:
				CategoryTypeImage.setImageResource(R.drawable.transfer_left_right);
				break;
			default:
				break;
			}
		}
		return v;
	}
}
