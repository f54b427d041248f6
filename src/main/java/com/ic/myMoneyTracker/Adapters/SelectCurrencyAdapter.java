/*
 * Feeds a currency selection list, binding each CurrencyModel to a name and an icon in one shared
 * row layout. The constructor resolves two theme text colors, and getView reads rows by position
 * from the list passed in. The row with ID -2 is drawn as an add entry in the read-only color.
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

import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for currencies list
public class SelectCurrencyAdapter extends ArrayAdapter<CurrencyModel>{
        /**
         * Same list object handed to ArrayAdapter; getView indexes it directly by position.
         */
        private List<CurrencyModel> items;
        
        // Colors
        private TypedValue colorRWTheme;
        /**
         * Theme colors from ColorRW and ColorReadOnly; each stays null when its attribute does not
         * resolve.
         */
        private TypedValue colorROTheme;
        
        public SelectCurrencyAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId);
        }
        
        public SelectCurrencyAdapter(Context context, int textViewResourceId, List<CurrencyModel> items) {
                super(context, textViewResourceId, items);
                
                final Resources.Theme theme = context.getTheme();
                TypedValue resolvedAttr = new TypedValue();
                if (theme.resolveAttribute(R.attr.ColorRW, resolvedAttr, true)) {
                	colorRWTheme = resolvedAttr;
                }
                // A new TypedValue keeps the read-write color from being overwritten by the second
                // lookup.
                resolvedAttr = new TypedValue();
                if (theme.resolveAttribute(R.attr.ColorReadOnly, resolvedAttr, true)) {
                	colorROTheme = resolvedAttr;
                }                	

                this.items = items;
        }

 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A view offered by the list is reused; only one layout exists, so any recycled
                // row fits.
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        v = vi.inflate(R.layout.list_item_dialog_select_currency, null);
                }
                CurrencyModel o = items.get(position);
                if (o != null) { 
                        TextView tt = (TextView) v.findViewById(R.id.SelectDialogNameTextView);
                        
                        tt.setText(o.Name);
        				ImageView oImg = (ImageView) v.findViewById(R.id.SelectDialogImageView);

                        // ID -2 marks the add entry, which gets the read-only color and the add
                        // icon. Both branches set the color and the icon, so a recycled row never
                        // keeps the look of the other kind.
                        if (o.ID == -2)
                        {
                            tt.setTextColor(colorROTheme.data);
                            oImg.setImageResource(R.drawable.waction_list_add_icon);
                        }
                        else
                        {
                            tt.setTextColor(colorRWTheme.data);
                            oImg.setImageResource(R.drawable.wcurrency_item);
                        }

                }
                return v;
        }
}
