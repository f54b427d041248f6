/*
 * Shows the user's accounts as a reorderable RecyclerView list in settings: each row shows the
 * account icon and name, bolds the configured default account and greys out hidden ones. A drag
 * handle in each row starts a drag through the supplied drag listener on touch-down. Each
 * resulting onItemMove swaps two entries in the shared list, notifies the view and writes the new
 * order through AccountsDAL. Row clicks go to the click listener with the bound AccountModel.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.RecycledView.IItemTouchHelperAdapter;
import com.ic.myMoneyTracker.RecycledView.IOnAccountItemClickListener;
import com.ic.myMoneyTracker.RecycledView.IOnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewAccountSettingsAdapter extends RecyclerView.Adapter<NewAccountSettingsAdapter.AccountItemViewHolder>
        implements IItemTouchHelperAdapter {

    private AccountsDAL dal;
    /**
     * The caller's own list, not a copy, so swaps here reorder the caller's list too.
     */
    private List<AccountModel> items;
    /**
     * Read once at construction, so a later change to the default setting shows only in a new
     * adapter.
     */
    private int defaultAccountId;

    private final IOnAccountItemClickListener listener;
    private final IOnStartDragListener mDragStartListener;

    private TypedValue colorRWTheme;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping exchanges only the two positions: moving 0 to 1 on [A, B, C] gives [B, A, C].
        // Each step writes the whole order to storage through a copy of the list.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        dal.UpdateSorting(new ArrayList<AccountModel>(items));
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public NewAccountSettingsAdapter(Context context, List<AccountModel> items, IOnStartDragListener mDragStartListener, IOnAccountItemClickListener listener) {
        this.mDragStartListener = mDragStartListener;
        this.listener = listener;
        this.dal = new AccountsDAL(context);
        this.items = items;
        // The stored value must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. The fallback -1 bolds no row unless an account has id -1.
        this.defaultAccountId = Integer.valueOf(new SettingsDAL(context).GetSetting("DefaultAccountID", "-1"));

        Resources.Theme theme = context.getTheme();
        TypedValue tempColorRWTheme = new TypedValue();
        // colorRWTheme is set only when the current theme defines ColorRW.
        if (theme.resolveAttribute(R.attr.ColorRW, tempColorRWTheme, true)) {
            colorRWTheme = tempColorRWTheme;
        }
    }

    @NonNull
    @Override
    public AccountItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_account, parent, false);
        AccountItemViewHolder vh = new AccountItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final AccountItemViewHolder holder, final int position) {
        AccountModel item = items.get(position);
        holder.bind(items.get(position), listener);

        TextView accountName = holder.AccountName;
        accountName.setText(item.AccountName);

        // Both branches here and below set a value because holders are recycled and would
        // otherwise keep the previous row's style.
        if (item.Id == defaultAccountId)
            accountName.setTypeface(null, Typeface.BOLD);
        else
            accountName.setTypeface(null, Typeface.NORMAL);

        if (item.IsHidden)
            accountName.setTextColor(Color.GRAY);
        else
            accountName.setTextColor(colorRWTheme.data);

        holder.AccountIcon.setImageResource(item.IconID);

        holder.MoveImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starting the drag on ACTION_DOWN lets a row move as soon as its handle is
                // touched. Returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class AccountItemViewHolder extends RecyclerView.ViewHolder {
        public TextView AccountName;
        public ImageView AccountIcon;
        public ImageView MoveImageView;

        public AccountItemViewHolder(View itemView) {
            super(itemView);
            AccountName = (TextView) itemView.findViewById(R.id.AccountSettingsName);
            AccountIcon = (ImageView) itemView.findViewById(R.id.AccountSettingsImageView);
            MoveImageView = (ImageView) itemView.findViewById(R.id.imageView222);
        }

        public void bind(final AccountModel item, final IOnAccountItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
