package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for the floating quick add spinner
public class ActionSpinnerAdapter extends ArrayAdapter<GeneralisedCategoryModel>{
        private List<GeneralisedCategoryModel> items;

        int layoutResource;

        /**
         * The resource id is the drop-down row layout. It must contain SelectDialogNameTextView
         * and SelectDialogImageView.
         */
        public ActionSpinnerAdapter(Context context, int textViewResourceId, List<GeneralisedCategoryModel> items) {
                super(context, textViewResourceId, items);

                this.items = items;

                this.layoutResource = textViewResourceId;
        }

        /**
         * The closed spinner is the floating "add" button whatever is selected: an icon, no text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView instanceof ImageView)
                        return convertView;

                ImageView addButton = new ImageView(getContext());
                int size = Math.round(48 * getContext().getResources().getDisplayMetrics().density);
                addButton.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addButton.setImageResource(R.drawable.waction_list_add_icon);
                addButton.setContentDescription(getContext().getString(R.string.AddNewTransaction));
                return addButton;
        }

        /**
         * Rows show icon and name; a subcategory row shows the subcategory's. Position 0
         * (CategoryID -3) is the blank item the spinner rests on, position 1 (CategoryID -2) is
         * the edit entry.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        v = vi.inflate(layoutResource, null);
                }
                GeneralisedCategoryModel o = items.get(position);
                if (o != null) {
                        TextView txt_Name = (TextView) v.findViewById(R.id.SelectDialogNameTextView);
                        ImageView oImg = (ImageView) v.findViewById(R.id.SelectDialogImageView);

                        if (o.CategoryID == -3) {
                                txt_Name.setText("");
                                oImg.setImageDrawable(null);
                        } else if (o.SubCategoryID == -1) {
                                txt_Name.setText(o.CategoryName);
                                oImg.setImageResource(o.IconID);
                        } else {
                                txt_Name.setText(o.SubCategoryName);
                                oImg.setImageResource(o.SubCategoryIconID);
                        }
                }
                return v;
        }
}
