/*
 * Draws the rows of the report list: each GenericUIListModel becomes a row showing its ItemName
 * and the drawable that ImageResourceID names.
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

//Custom adapter for reports list
public class ReportListAdapter extends ArrayAdapter<GenericUIListModel>{
        /**
         * getView reads rows from this field rather than through getItem.
         */
        private List<GenericUIListModel> items;

        public ReportListAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                // getView below inflates its own layout, so this id is not used for the rows
                // getView draws.
                super(context, textViewResourceId, items);

                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused when the list offers one, and only a new row is
                // inflated.
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        // Same row layout and ids as SmsListAdapter
                        v = vi.inflate(R.layout.list_item_reports_list, null);
                }
                GenericUIListModel o = items.get(position);
                // A null item leaves the row as it was inflated or recycled, so a recycled row
                // keeps the previous item's text and icon.
                if (o != null) {
                        TextView tt = (TextView) v.findViewById(R.id.SettingNameTextView);

                        tt.setText(o.ItemName);
                        ImageView oImg = (ImageView) v.findViewById(R.id.SettingImageView);
                        oImg.setImageResource(o.ImageResourceID);
                }
                return v;
        }
}
