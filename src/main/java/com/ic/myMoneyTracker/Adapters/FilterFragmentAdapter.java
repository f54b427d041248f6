package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for the filter control list
public class FilterFragmentAdapter extends ArrayAdapter<GenericUIListModel>{
        private List<GenericUIListModel> items;

        /**
         * Rows get the "tap to choose" layout with a chevron. FilterControl sets it after
         * setAdapter, before the list draws its rows.
         */
        public boolean UseSelectorLayout = false;

        private static final int VIEW_TYPE_PLAIN = 0;
        private static final int VIEW_TYPE_SELECTOR = 1;

        /**
         * The caller passes the list view's id, not a layout, so it is not handed to ArrayAdapter
         * (which would inflate it); the row layouts are chosen in getView.
         */
        public FilterFragmentAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, 0, items);

                this.items = items;
        }

        @Override
        public int getViewTypeCount() {
                return 2;
        }

        @Override
        public int getItemViewType(int position) {
                return UseSelectorLayout ? VIEW_TYPE_SELECTOR : VIEW_TYPE_PLAIN;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        if (UseSelectorLayout)
                                v = vi.inflate(R.layout.list_item_filter_selector, null);
                        else
                                v = vi.inflate(R.layout.list_item_filter, null);
                }
                GenericUIListModel o = items.get(position);
                if (o != null) {
                        TextView txt_Name = (TextView) v.findViewById(R.id.FilterItemNameTextView);
                        TextView txt_Value = (TextView) v.findViewById(R.id.FilterItemValueTextView);

                        // A null value shows the name only
                        if (o.ItemValue != null) {
                                txt_Name.setText(o.ItemName);
                                txt_Value.setText(o.ItemValue);
                                txt_Value.setVisibility(View.VISIBLE);
                        } else {
                                txt_Name.setText(o.ItemName);
                                txt_Value.setText("");
                                txt_Value.setVisibility(View.GONE);
                        }
                }
                return v;
        }
}
