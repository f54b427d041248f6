/*
 * Renders each GeneralisedCategoryModel as a settings row with its name plus an icon and a label
 * chosen by its category type. getView inflates a row only when the ListView offers no recycled
 * view. It then fills the row from the list passed to the three-argument constructor.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CategoriesSettingAdapter extends ArrayAdapter<GeneralisedCategoryModel> {

	/**
	 * The list reference kept by the three-argument constructor. getView reads from it by
	 * position.
	 */
	private List<GeneralisedCategoryModel> items;

	public CategoriesSettingAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public CategoriesSettingAdapter(Context context, int resource, List<GeneralisedCategoryModel> items) {
		super(context, resource, items);
		this.items = items;
	}

	@Override

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_settings_categories, null);
		}

		GeneralisedCategoryModel p = items.get(position);

		if (p != null) {
			TextView CategoryName = (TextView) v.findViewById(R.id.SettingListCategoryNameTextView);
			CategoryName.setText(p.CategoryName);

			ImageView CategoryTypeImage = (ImageView) v.findViewById(R.id.SettingListCategoryImageView);
			TextView CategoryTypeText = (TextView) v.findViewById(R.id.SettingListCategoryTypeTextView);

			// Expense, Income and Transfer each set a matching icon and localized label. Any other
			// type leaves the image and type text as they were in the inflated or recycled row.
			switch (p.CategoryType) {
			case Expense:
				CategoryTypeImage.setImageResource(R.drawable.coins_delete_32_32);
				CategoryTypeText.setText(R.string.category_expense);
				break;
			case Income:
				CategoryTypeImage.setImageResource(R.drawable.coins_add_32_32);
				CategoryTypeText.setText(R.string.category_income);
				break;
			case Transfer:
				CategoryTypeImage.setImageResource(R.drawable.transfer_left_right);
				CategoryTypeText.setText(R.string.category_transfer);
				break;
			default:
				break;
			}
		}
		return v;
	}
}
