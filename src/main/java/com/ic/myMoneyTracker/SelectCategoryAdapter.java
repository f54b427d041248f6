/*
 * Renders GeneralisedCategoryModel rows for a selection list. Main categories (SubCategoryID -1)
 * use one layout, and subcategory rows use another that shows the subcategory name over its parent
 * category's name. getItemViewType and getView apply the same -1 test, so the two view types tell
 * ListView which recycled views fit which rows. Every row gets an icon chosen by CategoryType.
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

public class SelectCategoryAdapter extends ArrayAdapter<GeneralisedCategoryModel>  {

	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it null, so
	 * getItemViewType and getView need the list-taking constructor.
	 */
	private List<GeneralisedCategoryModel> items;
	private static final int VIEW_TYPE_ITEM_VS_SUBITEM = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	
	public SelectCategoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
	
	public SelectCategoryAdapter(Context context, int resource, List<GeneralisedCategoryModel> items) {
		super(context, resource,items);
		this.items = items;
	}
	
	@Override 
	public int getViewTypeCount() {
	    return 2;
	}
	
	@Override
	public int getItemViewType(int position) {

		GeneralisedCategoryModel item = items.get(position); 
		
		return item.SubCategoryID == -1 ? VIEW_TYPE_ITEM : VIEW_TYPE_ITEM_VS_SUBITEM ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		GeneralisedCategoryModel category = items.get(position);
		
		// A recycled convertView already has the matching layout, because ListView only passes
		// back views of the type that getItemViewType reported for that position.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			
			if(category.SubCategoryID == -1){
				//main category
				v = vi.inflate(R.layout.list_item_dialog_select_item, null);
			}
			else{
				//subcategory
				v = vi.inflate(R.layout.list_item_dialog_select_sub_item, null);
			}
		}

		if (category != null) {
			TextView ttName = (TextView) v.findViewById(R.id.SelectDialogNameTextView);
			TextView ttSubName = (TextView) v.findViewById(R.id.SelectDialogSubNameTextView);

			if(category.SubCategoryID == -1){
				ttName.setText(category.CategoryName);
			}
			else
			{
				ttSubName.setText(category.CategoryName);
				ttName.setText(category.SubCategoryName);

			}
			
			ImageView img = (ImageView) v.findViewById(R.id.SelectDialogImageView);
			switch(category.CategoryType){
			case Expense:
				img.setImageResource(R.drawable.coins_delete_32_32);
				break;
			case Income:
				img.setImageResource(R.drawable.coins_add_32_32);
				break;
			case Transfer:
				img.setImageResource(R.drawable.transfer_left_right);
				break;
			default:
				break;
			}
		}

		return v;
	}
}
