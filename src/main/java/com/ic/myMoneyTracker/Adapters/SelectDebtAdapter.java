/*
 * Binds DebtModel rows into the account selection row layout. Each row shows who the debt is with,
 * plus an arrow icon and an income or expense subtitle chosen by the debt direction. Rows are read
 * by position from the list passed to the constructor, and the stored context supplies the
 * subtitle strings.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.R;

import java.util.List;

//Custom adapter for debts list
public class SelectDebtAdapter extends ArrayAdapter<DebtModel>{
        private List<DebtModel> items;
        
        /**
         * Kept for getString when filling the subtitle; only the three-argument constructor sets
         * it.
         */
        Context ctx;
        
        public SelectDebtAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId);
        }
        
        public SelectDebtAdapter(Context context, int textViewResourceId, List<DebtModel> items) {
                super(context, textViewResourceId, items);
                                
                ctx = context;
                this.items = items;
        }

 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi;
                        vi = LayoutInflater.from(getContext());
                        // Reuses the account selection layout, whose subtitle views carry the debt
                        // direction here.
                        v = vi.inflate(R.layout.list_item_dialog_select_account, null);
                        
                }
                DebtModel o = items.get(position);
                if (o != null) { 
                        TextView txt_Name = (TextView) v.findViewById(R.id.SelectDialogNameTextView);
                        
                        txt_Name.setText(o.Whom);
                        
                        TextView txt_Owner = (TextView) v.findViewById(R.id.ItemSubTitleName);
                        ImageView img_Type = (ImageView) v.findViewById(R.id.ItemSubTitleImage);
                        
                        ImageView oImg = (ImageView) v.findViewById(R.id.SelectDialogImageView);
                        
                        // OtherToMe rows get the expense label, the left arrow and the minus icon;
                        // every other direction gets income, the right arrow and plus. All three
                        // views are set in both branches, so recycled rows carry no stale state.
                        if (o.dType == DebtModel.DebtType.OtherToMe)
                        {
                        	txt_Owner.setText(ctx.getString(R.string.category_expense));
                        	oImg.setImageResource(R.drawable.left);
                        	img_Type.setImageResource(R.drawable.aminus16);
                        }
                        else
                        {
                        	oImg.setImageResource(R.drawable.right);
                        	txt_Owner.setText(ctx.getString(R.string.category_income));
                        	img_Type.setImageResource(R.drawable.plus16);
                        }

                }
                return v;
        }
}
