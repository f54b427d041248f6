/*
 * Binds each BudgetDetailsModel to a row showing its category name, its amount with at most one
 * decimal digit, and a checkbox. One shared checkbox listener writes the checked state into the
 * same list the activity holds. It then notifies every registered observer, which
 * EditBudgetCategories uses to refresh its total.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditBudgetCategoriesAdapter extends ArrayAdapter<BudgetDetailsModel>{

    public List<BudgetDetailsModel> items;
    private NumberFormat nf;
    
    public EditBudgetCategoriesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
    }
    
    public EditBudgetCategoriesAdapter(Context context, int resource, List<BudgetDetailsModel> items) {
        super(context, resource, items);
        this.items = items;
        
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
    }
    
    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{  
    		// The tag holds the row position set in getView, which maps the checkbox back to its
    		// list entry.
    		items.get((Integer)buttonView.getTag()).Checked = isChecked;
    		
        	for (ItemCheckeChangeEvent eventHappenedObserver : eventItemCheckeChangeObservers) {
                eventHappenedObserver.OnCheckeChange();
            }       		
		}
    };
    
    ArrayList<ItemCheckeChangeEvent> eventItemCheckeChangeObservers = new ArrayList<ItemCheckeChangeEvent>();
    public interface ItemCheckeChangeEvent {
        public void OnCheckeChange();
    }
    public void setItemCheckeChangeObserver(ItemCheckeChangeEvent observer) {
        eventItemCheckeChangeObservers.add(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is given and inflates a new one only when none is
            // available.
            if (v == null) {
                    LayoutInflater vi;
                    vi = LayoutInflater.from(getContext());
                    v = vi.inflate(R.layout.list_item_settings_select_budget_categories, null);
            }
            
            BudgetDetailsModel p = items.get(position);
            if (p != null) {
                TextView tt = (TextView) v.findViewById(R.id.SelectBudgetCategoryNameTextView);
                tt.setText(p.CategoryName);
                
                TextView tt1 = (TextView) v.findViewById(R.id.SelectBudgetCategoryAmountTextView);
                tt1.setText(nf.format(p.InitialBalance));       
                
                CheckBox cBox = (CheckBox) v.findViewById(R.id.CategorySelectedCheckBox);
                // The tag is set before setChecked. On a recycled row that already carries
                // mListener, the change event then fires with the new position, so it writes this
                // row's own value back to this row instead of to the row the view last showed.
                cBox.setTag(position);
                cBox.setChecked(p.Checked);
                cBox.setOnCheckedChangeListener(mListener);
            }

            return v;
    }	
}
