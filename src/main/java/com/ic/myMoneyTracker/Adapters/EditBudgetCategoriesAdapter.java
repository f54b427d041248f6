/*
 * Renders each budget detail as a selectable row showing its category name, icon, initial balance
 * (with the currency name when one is set), a notes icon and any comment text. A single
 * checked-change listener and a single click listener serve all rows, and each finds its row
 * through the position that getView stores in the view tag. Checking a box writes Checked on the
 * matching model in items and then notifies every registered check observer. Tapping the notes
 * icon passes the row position to every notes observer.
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

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditBudgetCategoriesAdapter extends ArrayAdapter<BudgetDetailsModel> 
{
	public interface ItemCheckeChangeEvent
	{
		void OnCheckeChange();
	}		
	
	/**
	 * Observers are called in registration order and are never removed, so an observer added twice
	 * is called twice per change.
	 */
	ArrayList<ItemCheckeChangeEvent> eventItemCheckeChangeObservers = new ArrayList<EditBudgetCategoriesAdapter.ItemCheckeChangeEvent>();
	public  void setItemCheckeChangeObserver(ItemCheckeChangeEvent o)
	{
		eventItemCheckeChangeObservers.add(o);
	}	
	

	public interface ItemEnterNotesEvent
	{
		void OnEnterNotesClick(int position);
	}		
	
	ArrayList<ItemEnterNotesEvent> eventItemEnterNotesObservers = new ArrayList<EditBudgetCategoriesAdapter.ItemEnterNotesEvent>();
	public  void setItemEnterNotesObserver(ItemEnterNotesEvent o)
	{
		eventItemEnterNotesObservers.add(o);
	}	
	
	

	/**
	 * Only the three-argument constructor assigns nf and items, and getView reads both.
	 */
	private NumberFormat nf;  
	public List<BudgetDetailsModel> items;
	/**
	 * Read on every getView call; while it is null, amounts are shown without a currency name.
	 */
	public CurrencyModel currency; 
	
	public EditBudgetCategoriesAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);		
	}
	
	public EditBudgetCategoriesAdapter(Context context, int resource,
			List<BudgetDetailsModel> items) {
		super(context, resource, items);
		this.items = items;
		nf=NumberFormatHelper.GetNumberFormatInstance(context);
	}	

	CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The tag is the adapter position set in getView, so this index selects the model of
			// the row that was toggled.
			items.get((Integer)buttonView.getTag()).Checked = isChecked;
			
			for (ItemCheckeChangeEvent observer : eventItemCheckeChangeObservers) {
				observer.OnCheckeChange();
			}
		}
	};	
	
	View.OnClickListener notesClickListener =new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
				for (ItemEnterNotesEvent observer : eventItemEnterNotesObservers) {
					observer.OnEnterNotesClick((Integer)v.getTag());
				}
		}
	}; 	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// A new row is inflated only when no recycled row is supplied; every field below is
			// rebound either way.
			v = vi.inflate(R.layout.list_item_settings_select_budget_categories, null);
		}

		BudgetDetailsModel item = items.get(position);

		if (item != null) {		
			TextView tt = (TextView) v.findViewById(R.id.SelectBudgetCategoryNameTextView);		
			tt.setText(item.CategoryName);
			
			ImageView imageView = (ImageView)v.findViewById(R.id.imageView1);
			imageView.setImageResource(item.IconID);			
			
			TextView resultBalanceTextView =(TextView)v.findViewById(R.id.SelectBudgetCategoryAmountTextView); 			
			if (currency != null)
				resultBalanceTextView.setText(nf.format(item.InitialBalance)+" "+currency.Name);
			else
				resultBalanceTextView.setText(nf.format(item.InitialBalance));
				
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.CategorySelectedCheckBox);
			// The tag must be set before setChecked. On a recycled row mListener is still
			// attached, so setChecked can fire it, and the fresh tag makes that callback write to
			// this item rather than the row's previous one; observers are still notified.
			checkBox.setTag(position);
			checkBox.setChecked(item.Checked);
			checkBox.setOnCheckedChangeListener(mListener);
			
			ImageView imageViewNotes = (ImageView)v.findViewById(R.id.imageViewNotes);
			imageViewNotes.setTag(position);
			imageViewNotes.setOnClickListener(notesClickListener);
			
			TextView commentTextView =(TextView)v.findViewById(R.id.CategoryCommentTextView);
			// A null or empty comment collapses the text view so the row reserves no space for it.
			if (item.Comments == null || item.Comments.isEmpty()) {
				commentTextView.setVisibility(View.GONE);
			}
			else
			{
				commentTextView.setVisibility(View.VISIBLE);
				commentTextView.setText(item.Comments); 
			}
			
			
		}		
		return v;
	}
}
