/*
 * Shows report rows with a bar and a percentage text giving each row's share of the total, plus a
 * name, an optional image and the amount. The constructor parses every ItemValue string with nf
 * and sums the absolute values once; getView parses the row's own value again and divides it by
 * that total. Rows with ItemId -1 get the theme's read-only color and have their trailing image
 * hidden, while other rows get the read-write color.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Controls.AdvancedTextView;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

public class GeneralReportingAdapter extends ArrayAdapter<GenericUIListModel> 
{
	private NumberFormat nf;		
	private List<GenericUIListModel> items;
	public CurrencyModel currency = null;
    private TypedValue colorRWTheme;
    private TypedValue colorROTheme;            
    
	/**
	 * Set only in the constructor, so later changes to the list do not update it.
	 */
	private float sumOnAllItems=0;
	
	public GeneralReportingAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);		
	}
	
	public GeneralReportingAdapter(Context context, int resource,
			List<GenericUIListModel> items) {
		super(context, resource, items);
		this.items = items;
		nf=NumberFormatHelper.GetNumberFormatInstance(context,1);
		
		for(int i = 0; i < items.size();i++)
			try {
				// Taking absolute values makes negative amounts count toward the total; a value
				// that fails to parse adds nothing.
				sumOnAllItems+= Math.abs(nf.parse(items.get(i).ItemValue).floatValue());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
        Resources.Theme rwTheme = context.getTheme();
        TypedValue rValue = new TypedValue();
        // If the attribute does not resolve, the field stays null; the color calls in getView then
        // throw into their empty catch, which leaves that row's color and image visibility
        // unchanged.
        if (rwTheme.resolveAttribute (R.attr.ColorRW, rValue, true))
                colorRWTheme = rValue;
        
        TypedValue roValue = new TypedValue();
        if (rwTheme.resolveAttribute (R.attr.ColorReadOnly, roValue, true))
                colorROTheme = roValue;        
	}
	
	// Rounds a non-negative value up to the next whole number
	private int roundUp(float value)
	{
		int truncated = (int) value;
		boolean didTruncate = value > truncated;
		  if (didTruncate)
		    ++truncated;
		  return truncated;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_reporting, null);
		}

		GenericUIListModel item = items.get(position);

		if (item != null) 
		{		
			AdvancedTextView percentageBar = (AdvancedTextView)v.findViewById(R.id.reportPercentageBarOverview);
			percentageBar.MaxValue = 100;
			float percentage = 0;
			// A zero total (an empty list, or values that are all zero or unparseable) leaves
			// percentage at 0 and avoids dividing by zero.
			if (sumOnAllItems>0)
			{
				try
				{
					// Example: values "30" and "-10" give a total of 40, so the "-10" row gets
					// 10*100/40 = 25.
					percentage = (Math.abs(nf.parse(item.ItemValue).floatValue())*100)/sumOnAllItems;
				}
				catch (ParseException e) {
					e.printStackTrace();
				}					
			}
			
			// The bar takes the percentage rounded up, so 12.5 fills 13 of MaxValue 100, while
			// PercentageTextView shows the unrounded value through nf.
			percentageBar.setValue((int)roundUp(percentage));
			percentageBar.setText(""); 
														
			TextView txtPercentage = (TextView)v.findViewById(R.id.PercentageTextView);
			txtPercentage.setText(nf.format(percentage)+"%");		
			
			TextView name = (TextView)v.findViewById(R.id.ReportingItemNameTextView);
			name.setText(item.ItemName); 
			
			ImageView img = (ImageView)v.findViewById(R.id.ReportingItemImageView);
			// -1 means no image; the drawable is cleared so a recycled row does not keep the
			// previous row's icon.
			if (item.ImageResourceID!=-1)
			{
				img.setImageResource(item.ImageResourceID);
			}
			else
				img.setImageDrawable(null);
			
			TextView txtAmmount = (TextView)v.findViewById(R.id.ReportingItemAmmountTextView);				            
            
            try {
                ImageView imgView = (ImageView)v.findViewById(R.id.imageView3);
                if (item.ItemId == -1 ) {                   
                	txtAmmount.setTextColor(colorROTheme.data);
                	imgView.setVisibility(View.INVISIBLE);
                } else {    
                	txtAmmount.setTextColor(colorRWTheme.data);
                	imgView.setVisibility(View.VISIBLE);
                }
            } catch(Exception ex)
            {
            	
            }            
            
			// The amount is shown as the original ItemValue string, not reformatted through nf.
			if (currency!=null)
				txtAmmount.setText(item.ItemValue+" " + currency.Name);
			else
				txtAmmount.setText(item.ItemValue);												
		}		
		return v;
	}
}
