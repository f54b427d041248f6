/*
 * Binds SMS template models into the reports list row layout, one name and one icon per row. Rows
 * are read by position from the list passed to the constructor.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for SMS templates list
public class SmsListAdapter extends ArrayAdapter<SmsTemplateModel>{
        /**
         * Same list object given to ArrayAdapter; getView reads it directly by position.
         */
        private List<SmsTemplateModel> items;
        
        public SmsListAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId);
        }
        
        public SmsListAdapter(Context context, int textViewResourceId, List<SmsTemplateModel> items) {
                super(context, textViewResourceId, items);
                
                this.items = items;
        }

 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        // Borrows the reports list row layout, so binding relies on that layout's
                        // SettingNameTextView and SettingImageView ids.
                        v = vi.inflate(R.layout.list_item_reports_list, null);
                }
                SmsTemplateModel o = items.get(position);
                if (o != null) { 
                        TextView tt = (TextView) v.findViewById(R.id.SettingNameTextView);
                        
                        tt.setText(o.TemplateName);
                        ImageView oImg = (ImageView) v.findViewById(R.id.SettingImageView);
                        // The model chooses its own icon through GetImageResourceId.
                        oImg.setImageResource(o.GetImageResourceId());

                }
                return v;
        }
}
