/*
 * Shows the subcategory list on a settings screen as a RecyclerView whose rows can be tapped or
 * dragged to reorder them. Each row shows the subcategory name, its parent category name, the
 * category type as text and icon, and the subcategory's own icon. The default subcategory ID, read
 * from settings, and the theme's ColorRW value are fetched once in the constructor and used when
 * binding. Pressing the move handle starts a drag through the listener, and each onItemMove call
 * swaps entries in the held list and saves the whole order through
 * CategoryDAL.UpdateSubCategorySorting.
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

public class NewSubCategoriesSettingsAdapter extends RecyclerView.Adapter<NewSubCategoriesSettingsAdapter.SubCategoryItemViewHolder> implements IItemTouchHelperAdapter {
    /**
     * This is the caller's list itself, so reordering here also changes the caller's order.
     */
    private List<GeneralisedCategoryModel> items;
    private final IOnStartDragListener mDragStartListener;
    private final IOnCategoryItemClickListener listener;
    private CategoryDAL dal;
    /**
     * Compared with each row's SubCategoryID, not CategoryID, to bold the default subcategory;
     * "-1" is passed to GetSetting as the fallback.
     */
    private int defaultId;
    /**
     * Colour for normal row text, assigned only when the theme defines ColorRW.
     */
    private TypedValue colorRWTheme;

    public NewSubCategoriesSettingsAdapter(Context context, List<GeneralisedCategoryModel> entries, IOnStartDragListener dragListener, IOnCategoryItemClickListener itemLlistener) {
        mDragStartListener = dragListener;
        listener = itemLlistener;
        dal = new CategoryDAL(context);
        items = entries;
        SettingsDAL daLSettings = new SettingsDAL(context);
        // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException
        // while the adapter is being built.
        defaultId = Integer.valueOf(daLSettings.GetSetting("DefaultSubCategoryID", "-1"));
        Resources.Theme them = context.getTheme();
        TypedValue rw = new TypedValue();
        if (them.resolveAttribute(R.attr.ColorRW, rw, true)) {
            colorRWTheme = rw;
        }
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // One swap per call moves the dragged row one slot, e.g. (0,1) turns A,B,C into B,A,C;
        // notifyItemMoved animates it without rebinding.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // A fresh ArrayList copy of the whole order is saved on every move step, not only when the
        // drag is released.
        dal.UpdateSubCategorySorting(new ArrayList<GeneralisedCategoryModel>(items));
        return true;
    }

    @Override
    public SubCategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout differs from the category adapter's layout; attachToRoot stays false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_subcategories, parent, false);
        return new SubCategoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCategoryItemViewHolder holder, int position) {
        GeneralisedCategoryModel model = items.get(position);
        // Rebinding replaces the click listener, so a recycled holder reports its new item rather
        // than the old one.
        holder.bind(items.get(position),listener);
        TextView name = holder.SubCategoryName;
        name.setText(model.SubCategoryName);
        // Hidden state is read from IsSubcategoryHidden, and both branches set a colour because
        // recycled rows keep their last style.
        if(model.IsSubcategoryHidden==true)
            name.setTextColor(Color.GRAY);
        else name.setTextColor(colorRWTheme.data);
        // Text from the parent category, so rows belonging to the same category can be told apart
        // by it.
        holder.ParentCategoryName.setText(model.CategoryName);
        if(model.SubCategoryID ==defaultId){
            name.setTypeface(null, Typeface.BOLD);
        } else name.setTypeface(null, Typeface.NORMAL);
        // Here the holder's CategoryIcon view gets the subcategory icon, while its
        // CategoryTypeImage view gets the income, expense or transfer icon.
        ImageView categoryTypeImageView = holder.CategoryIcon;
        ImageView typeIcon = holder.CategoryTypeImage;
        TextView categoryTypeTextView = holder.CategoryTypeText;

        // Any other type leaves the text and icon as the recycled view last had them.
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

        // SubCategoryIconID is used directly as a drawable resource ID.
        int iconId = model.SubCategoryIconID;
        categoryTypeImageView.setImageResource(iconId);

        // A new listener is attached on each bind so it refers to this holder; the first press on
        // the handle starts the drag, and returning false lets other handlers see the event.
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

    /**
     * The holder finds the row's views once, so binding does not search the layout again.
     */
    public static class SubCategoryItemViewHolder extends RecyclerView.ViewHolder {

        public TextView SubCategoryName;
        public TextView ParentCategoryName;
        public ImageView CategoryTypeImage;
        public TextView CategoryTypeText;
        public ImageView CategoryIcon;
        public ImageView MoveImageView;


        public SubCategoryItemViewHolder(View itemView) {
            super(itemView);
            SubCategoryName = itemView.findViewById(R.id.SettingListSubCategoryNameTextView);
            ParentCategoryName = itemView.findViewById(R.id.SettingListParentCategoryNameTextView);
            CategoryTypeImage = itemView.findViewById(R.id.SettingListSubCategoryTypeImageView);
            CategoryTypeText = itemView.findViewById(R.id.SettingListCategoryTypeTextView);
            CategoryIcon = itemView.findViewById(R.id.SettingListSubCategoryImageView);
            MoveImageView = itemView.findViewById(R.id.imageView222);
        }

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
