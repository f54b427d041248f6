/*
 * Binds a list that mixes header rows and item rows, each with its own layout, and reports two
 * view types so recycled views match the kind of row. An item row shows an image, taken either
 * from a photo file scaled by TransactionPictureHelper or from a resource id. It also shows a
 * value colored by whether ItemId is -1, and an optional subtitle with its icon. The read-only and
 * read-write colors are resolved once from the theme in the constructor, and dpToPx uses ctx to
 * convert the photo size to pixels.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.io.File;
import java.util.List;

public class GenericManagementAdapter extends ArrayAdapter<GenericUIListModel> 
{	
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;	
    
	/**
	 * Used for theme lookup, bitmap loading and density in dpToPx; only the three-argument
	 * constructor sets it.
	 */
	private Context ctx;
	private List<GenericUIListModel> items;
	private TransactionPictureHelper photoHelper;
    private TypedValue colorRWTheme;
    private TypedValue colorROTheme; 	
	
	public GenericManagementAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
	}	
	
	public GenericManagementAdapter(Context context, int resource, List<GenericUIListModel> items) 
	{
		super(context, resource, items);
		ctx = context;
		this.items = items;
		this.photoHelper = new TransactionPictureHelper();		
		
        Resources.Theme rwTheme = ctx.getTheme();
        TypedValue rValue = new TypedValue();
        if (rwTheme.resolveAttribute (R.attr.ColorRW, rValue, true))
                colorRWTheme = rValue;
        
        TypedValue roValue = new TypedValue();
        if (rwTheme.resolveAttribute (R.attr.ColorReadOnly, roValue, true))
                colorROTheme = roValue;            		
	}	
	
    @Override
    public int getViewTypeCount() {
        // item and header
        return 2;
    }
	 
    @Override
    public int getItemViewType(int position) {
            GenericUIListModel item = items.get(position);
            // Must stay within the range getViewTypeCount allows (0 or 1), so the list only hands
            // back a recycled view of the same kind.
            return item.IsHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;    	
    }	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		GenericUIListModel item = items.get(position);
		
		if (v == null) 
		{
			LayoutInflater vi = LayoutInflater.from(getContext());
			// Because recycled views already match getItemViewType, choosing the layout by
			// IsHeader only when convertView is null gives every row the right layout.
			if (item.IsHeader)
				v = vi.inflate(R.layout.list_item_generic_header, null);
	        else
				v = vi.inflate(R.layout.list_item_generic, null);
		}	
		
		if (item != null) 
		{
			TextView itemNameView = (TextView)v.findViewById(R.id.ItemNameTextView);
			// Headers show only the name; everything below applies to item rows.
			itemNameView.setText(item.ItemName);
									
			if (!item.IsHeader)
			{			
				ImageView itemView = (ImageView)v.findViewById(R.id.ItemImageView);
				// A photo path takes precedence over ImageResourceID. If the file is missing or no
				// bitmap is produced, the image is cleared.
				if (item.PhotoAbsolutePath!=null)
				{
					File file = new File(item.PhotoAbsolutePath);
					// The image is cleared first so a recycled row never keeps an earlier photo
					// when this file is missing or yields no bitmap.
					itemView.setImageDrawable(null);
					
					// The photo is requested at 25 dp square, converted to pixels for this screen.
					int s=dpToPx(25); 							
					if (file.exists()) 			
					{				
						Bitmap bitmap = photoHelper.getScaledImageBitmap(s, s, file,ctx);
						if (bitmap!=null)
							itemView.setImageBitmap(bitmap); 					
					}
				}
				else
				{
					if (item.ImageResourceID!=-1)
					{
						itemView.setImageResource(item.ImageResourceID);
					}
					else 
					{
						itemView.setImageDrawable(null);
					}
				}			
				
				TextView itemValueView = (TextView)v.findViewById(R.id.ItemValueTextView);
	            try {
	                // -1 marks a read-only row, which gets the theme's read-only color; if the
	                // color did not resolve, the exception is caught and the text color stays as
	                // it was.
	                if (item.ItemId == -1 ) {                   
	                	itemValueView.setTextColor(colorROTheme.data);                   	
	                } else {    
	                	itemValueView.setTextColor(colorRWTheme.data);                	
	                }
	            } catch(Exception ex)
	            {
	            	
	            }								
				itemValueView.setText(item.ItemValue);
											
				TextView txtItemSubTitleName = (TextView)v.findViewById(R.id.ItemSubTitleName);
				ImageView imgItemSubTitleImage = (ImageView)v.findViewById(R.id.ItemSubTitleImage);
				
				// The subtitle text and icon are shown or hidden together, and they are set to
				// GONE explicitly so a recycled row does not keep a previous subtitle.
				if (item.ItemSubTitleName!=null)
				{
					txtItemSubTitleName.setVisibility(View.VISIBLE);			
					imgItemSubTitleImage.setVisibility(View.VISIBLE);
					
					txtItemSubTitleName.setText(item.ItemSubTitleName);
					imgItemSubTitleImage.setImageResource(item.ItemSubTitleImage);
				}
				else
				{
					txtItemSubTitleName.setVisibility(View.GONE);			
					imgItemSubTitleImage.setVisibility(View.GONE);				
				}
			}
		}	
		return v;		
	}
	
	public int dpToPx(int dp)
	{
	    float density = ctx.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 is 37.5 +
	    // 0.5, which gives 38 px, and at density 2.0 it gives 50 px.
	    return (int)((double)(dp * density) + 0.5);
	}	
}
