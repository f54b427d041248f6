/*
 * Fills rows of an account-picker dialog with each account's name and currency, its icon, and,
 * when the layout has the views for it, its balance. Both theme colours are resolved once in the
 * constructor. getView picks the read-only colour for the entry whose Id is -2 and the normal
 * colour for every other entry.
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

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class SelectAccountAdapter extends ArrayAdapter<AccountModel> {

    private NumberFormat nf;
    private List<AccountModel> items;
    private TypedValue colorRWTheme;
    /**
     * Colour used for the Id -2 entry, assigned only when the theme defines ColorReadOnly.
     */
    private TypedValue colorROTheme;

    public SelectAccountAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SelectAccountAdapter(Context context, int textViewResourceId,
                                List<AccountModel> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        nf= NumberFormatHelper.GetNumberFormatInstance(context);
        Resources.Theme them = context.getTheme();
        TypedValue rw = new TypedValue();
        if (them.resolveAttribute(R.attr.ColorRW, rw, true)) {
            colorRWTheme = rw;
        }
        TypedValue ro = new TypedValue();
        if (them.resolveAttribute(R.attr.ColorReadOnly, ro, true)) {
            colorROTheme = ro;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.list_item_dialog_select_account, null);
        }

        AccountModel item = items.get(position);

        if (item != null) {
            TextView valueView = (TextView) v.findViewById(R.id.SelectDialogNameTextView);
            // A CurrencyID of -1 leaves the currency name out of the label.
            if(item.CurrencyID!=-1){
                valueView.setText(item.AccountName + " (" + item.CurrencyName + ")");
            }
            else {
                valueView.setText(item.AccountName);
            }
            // Both branches set a colour, since a recycled row may have shown the Id -2 entry.
            if(item.Id==-2){
                valueView.setTextColor(colorROTheme.data);
            }else valueView.setTextColor(colorRWTheme.data);


            ImageView imageView = (ImageView) v.findViewById(R.id.SelectDialogImageView);
            // IconID is used directly as a drawable resource ID.
            imageView.setImageResource(item.IconID);

            TextView ammount = (TextView) v.findViewById(R.id.ItemSubTitleName);
            // findViewById returns null when the inflated layout lacks this view, so the balance
            // line is filled only for layouts that include it.
            if (ammount != null) {
                ammount.setText(nf.format(item.Balance) + " " + item.CurrencyName);

                ImageView ballanceIcon = (ImageView) v.findViewById(R.id.ItemSubTitleImage);
                if (ballanceIcon != null) {
                    ballanceIcon.setImageResource(R.drawable.wwballance_16);
                }
            }
        }
        return v;
    }
}
