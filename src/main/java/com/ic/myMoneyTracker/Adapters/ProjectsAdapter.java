/*
 * Renders each project as a row with its name, its date in the device's date format and its
 * balance. The three-argument constructor reads the default currency once, and every row uses that
 * currency's name as the balance suffix. When there is no default currency, the balance is shown
 * without a suffix.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ProjectModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class ProjectsAdapter extends ArrayAdapter<ProjectModel> 
{
	private List<ProjectModel> items;
	private Context ctx;
	private CurrencyModel defaultCurrency=null;
	private NumberFormat nf;	
	
	public ProjectsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public ProjectsAdapter(Context context, int resource,List<ProjectModel> items) 
	{
		super(context, resource, items);
		this.items=items;
		CurrencyDAL dal= new CurrencyDAL(context);
		// This is read once per adapter, not per row, so a later change of default currency shows
		// up only in a newly created adapter.
		this.defaultCurrency=dal.GetDefaultCurrency();
		this.nf =NumberFormatHelper.GetNumberFormatInstance(context);
		this.ctx=context;
		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// A recycled row is reused and its fields are overwritten below for the current item. A
		// new row is inflated only when none is supplied.
		if (v == null) 
		{
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_item_projects, null);

		}

		// Rows are taken from the list passed to the three-argument constructor, which getView
		// needs set.
		ProjectModel p = items.get(position);
		if (p != null) 
		{
			TextView header= (TextView) v.findViewById(R.id.projectNameTextView);
			header.setText(p.ProjectName);
			
			TextView date= (TextView) v.findViewById(R.id.projectDateTextView);
			// The date format follows the device's locale settings, taken from the application
			// context.
			java.text.DateFormat df=DateFormat.getDateFormat(this.getContext().getApplicationContext());
			date.setText(df.format(p.Date));
			
			TextView comment= (TextView) v.findViewById(R.id.ballance);
			if(this.defaultCurrency!=null)
				comment.setText(nf.format(p.Ballance)+" "+this.defaultCurrency.Name);
			else
				comment.setText(nf.format(p.Ballance));
		}

		return v;
	}
	
	

	
	

}
