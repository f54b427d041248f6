/*
 * Shows the category list on a settings screen as a RecyclerView whose rows can be tapped or
 * dragged to reorder them. The constructor reads the default category ID from settings and
 * resolves the theme's ColorRW attribute once. onBindViewHolder then uses both to style each row:
 * bold for the default category, gray for hidden ones. Pressing a row's move handle asks the drag
 * listener to start a drag, and each later onItemMove call swaps entries in the held list and
 * saves the whole new order through CategoryDAL.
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

import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.RecycledView.IItemTouchHelperAdapter;
import com.ic.myMoneyTracker.RecycledView.IOnCategoryItemClickListener;
import com.ic.myMoneyTracker.RecycledView.IOnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewCategoriesSettingAdapter extends RecyclerView.Adapter<NewCategoriesSettingAdapter.CategoryItemViewHolder> implements IItemTouchHelperAdapter {
    /**
     * This is the caller's own list, not a copy, so the reordering in onItemMove is also seen by
     * whoever passed it in.
     */
    private List<GeneralisedCategoryModel> items;
    private final IOnStartDragListener mDragStartListener;
    private final IOnCategoryItemClickListener listener;
    private CategoryDAL dal;
    /**
     * Compared with each row's CategoryID to choose bold text; "-1" is passed to GetSetting as the
     * fallback value.
     */
    private int defaultId;
    /**
     * Colour for normal row text; it is only assigned when the theme defines ColorRW.
     */
    private TypedValue colorRWTheme;

    public NewCategoriesSettingAdapter(Context context, List<GeneralisedCategoryModel> entries, IOnStartDragListener dragListener, IOnCategoryItemClickListener itemLlistener) {
        mDragStartListener = dragListener;
        listener = itemLlistener;
        dal = new CategoryDAL(context);

        items = entries;
        SettingsDAL daLSettings = new SettingsDAL(context);
        // Integer.valueOf parses the stored string, so a non-numeric stored value throws
        // NumberFormatException here.
        defaultId = Integer.valueOf(daLSettings.GetSetting("DefaultCategoryID", "-1"));


        Resources.Theme them = context.getTheme();
        TypedValue rw = new TypedValue();
        // With resolveRefs true, any reference is followed, so rw.data holds the final colour
        // rather than another resource reference.
        if (them.resolveAttribute(R.attr.ColorRW, rw, true)) {
            colorRWTheme = rw;
        }
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping two neighbours moves one row a single slot, e.g. (2,3) turns A,B,C,D into
        // A,B,D,C; notifyItemMoved lets the RecyclerView animate that without rebinding.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // A copy of the entire order is written on every move step of a drag, not only when the
        // drag ends.
        dal.UpdateSorting(new ArrayList<GeneralisedCategoryModel>(items));
        return true;
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row correct layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_categories, parent, false);
        return new CategoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryItemViewHolder holder, int position) {
        GeneralisedCategoryModel model = items.get(position);
        // Setting the click listener again on each bind replaces the one left by the item this
        // recycled holder showed before.
        holder.bind(items.get(position),listener);
        TextView name = holder.CategoryName;
        name.setText(model.CategoryName);
        // Colour and typeface are set in both branches because a recycled holder keeps the style
        // of its previous row.
        if(model.IsHidden==true)
            name.setTextColor(Color.GRAY);
        else name.setTextColor(colorRWTheme.data);
        ImageView categoryTypeImageView = holder.CategoryTypeImage;
        TextView categoryTypeTextView = holder.CategoryTypeText;
        if(model.CategoryID ==defaultId){
            name.setTypeface(null, Typeface.BOLD);
        } else name.setTypeface(null, Typeface.NORMAL);
        ImageView typeIcon = holder.CategoryIcon;
        // A type outside these three cases sets neither text nor icon, so the row keeps whatever
        // the recycled holder last showed.
        switch (model.CategoryType) {
            case Income:
                categoryTypeTextView.setText(R.string.category_income);
                typeIcon.setImageResource(R.drawable.plus16);
                break;
            case Expense:
                categoryTypeTextView.setText(R.string.category_expense);
                typeIcon.setImageResource(R.drawable.aminus16);
                break;
            case Transfer:
                categoryTypeTextView.setText(R.string.category_transfer);
                typeIcon.setImageResource(R.drawable.transfer_left_right_16);;
                break;
        }

        // IconID is used directly as a drawable resource ID.
        int iconId = model.IconID;
        categoryTypeImageView.setImageResource(iconId);


        // The drag starts on the first touch of the handle, with no long press; returning false
        // leaves the event for other handlers.
        holder.MoveImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

    public static class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        public TextView CategoryName;
        public ImageView CategoryTypeImage;
        public TextView CategoryTypeText;
        public ImageView CategoryIcon;
        public ImageView MoveImageView;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);
            CategoryName = itemView.findViewById(R.id.SettingListCategoryNameTextView);
            CategoryTypeImage = itemView.findViewById(R.id.SettingListCategoryImageView);
            CategoryTypeText = itemView.findViewById(R.id.SettingListCategoryTypeTextView);
            CategoryIcon = itemView.findViewById(R.id.imageViewTypeIcon);
            MoveImageView = itemView.findViewById(R.id.imageView222);
        }

        /**
         * The listener receives the model captured at bind time, which is the row's item as of the
         * last bind.
         */
        public void bind(final GeneralisedCategoryModel item, final IOnCategoryItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
