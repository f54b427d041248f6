/*
 * Lists budget details as rows whose checkbox toggles the SendDayLimit flag on each model. It
 * reuses the budget category row layout and hides that layout's amount and comment areas. One
 * listener shared by all rows finds its model through the position held in the checkbox tag.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

public class EditBudgetNotificationsAdapter extends ArrayAdapter<BudgetDetailsModel> 
{	
	public List<BudgetDetailsModel> items;
	
	public EditBudgetNotificationsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);		
	}
	
	public EditBudgetNotificationsAdapter(Context context, int resource,
			List<BudgetDetailsModel> items) {
		super(context, resource, items);
		this.items = items;
	}	

	CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Writes straight into the model and notifies no one, so callers read SendDayLimit
			// back from items.
			items.get((Integer)buttonView.getTag()).SendDayLimit = isChecked;
		}
	};	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_settings_select_budget_categories, null);
		}

		BudgetDetailsModel item = items.get(position);

		if (item != null) {		
			TextView tt = (TextView) v.findViewById(R.id.SelectBudgetCategoryNameTextView);		
			tt.setText(item.CategoryName);
			
			ImageView imageView = (ImageView)v.findViewById(R.id.imageView1);
			imageView.setImageResource(item.IconID);
			
			// The shared layout also carries an amount and a comment; both are hidden on every
			// bind because this list shows only the flag.
			v.findViewById(R.id.AmountLayout).setVisibility(View.GONE);
			v.findViewById(R.id.CategoryCommentTextView).setVisibility(View.GONE);
			
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.CategorySelectedCheckBox);
			// The tag is set before setChecked so that, on a recycled row still holding mListener,
			// any callback fired by setChecked updates this position's model.
			checkBox.setTag(position);
			checkBox.setChecked(item.SendDayLimit);
			checkBox.setOnCheckedChangeListener(mListener);
		}		
		return v;
	}
}
