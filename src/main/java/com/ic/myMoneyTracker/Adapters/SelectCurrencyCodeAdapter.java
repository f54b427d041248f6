/*
 * Binds GenericUIListModel entries to a name and an optional icon for currency code lists,
 * including a spinner's drop-down. The row layout is whatever resource id the caller passes as
 * textViewResourceId. getView and getDropDownView inflate and bind it in the same way, so the
 * closed and open states look alike.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for currency codes list
public class SelectCurrencyCodeAdapter extends ArrayAdapter<GenericUIListModel>{
        private List<GenericUIListModel> items;
        
        /**
         * Layout inflated for both collapsed and drop-down rows; it must contain
         * SelectDialogNameTextView and SelectDialogImageView.
         */
        int layoutResource;
        
        public SelectCurrencyCodeAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId);
        }
        
        public SelectCurrencyCodeAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, textViewResourceId, items);
                                
                this.items = items;
                
                // Here the constructor's resource id serves as the row layout, not as a text view
                // id.
                this.layoutResource = textViewResourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        v = vi.inflate(layoutResource, null);
                }
                GenericUIListModel o = items.get(position);
                if (o != null) { 
                        TextView txt_Name = (TextView) v.findViewById(R.id.SelectDialogNameTextView);

                        txt_Name.setText(o.ItemName);

        				ImageView oImg = (ImageView) v.findViewById(R.id.SelectDialogImageView);
        				// ImageResourceID -1 means no icon. The image is cleared rather than left
        				// alone, so a recycled row does not keep the icon of the item it showed
        				// before.
        				if (o.ImageResourceID != -1)
        					oImg.setImageResource(o.ImageResourceID);
        				else
        					oImg.setImageDrawable(null);
                }
                return v;
        }

        /**
         * Overridden so the open drop-down uses the same custom layout and binding as the selected
         * row, not ArrayAdapter's default drop-down view.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        v = vi.inflate(layoutResource, null);
                }
                GenericUIListModel o = items.get(position);
                if (o != null) { 
                        TextView txt_Name = (TextView) v.findViewById(R.id.SelectDialogNameTextView);

                        txt_Name.setText(o.ItemName);

                        ImageView oImg = (ImageView) v.findViewById(R.id.SelectDialogImageView);
        				if (o.ImageResourceID != -1)
        					oImg.setImageResource(o.ImageResourceID);
        				else
        					oImg.setImageDrawable(null);
                }
                return v;
        }
}
