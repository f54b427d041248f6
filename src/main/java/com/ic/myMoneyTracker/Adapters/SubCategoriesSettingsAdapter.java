/*
 * Supplies list rows for a settings list of sub-categories: each row shows the sub-category name,
 * its parent category's name, the income, expense or transfer type as text and icon, and the
 * sub-category's icon. The constructor reads the default sub-category ID through SettingsDAL,
 * records each item's starting position in mIdMap and resolves the theme's ColorRW attribute.
 * getItemId and getView then read that shared state. Hidden sub-categories are drawn grey and the
 * default one in bold.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubCategoriesSettingsAdapter extends ArrayAdapter<GeneralisedCategoryModel> {

    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    private List<GeneralisedCategoryModel> items;
    /**
     * Default sub-category ID parsed from the stored setting, or -1 when none is stored.
     */
    private int defaultId;
    /**
     * Resolved ColorRW theme value whose data field colors the names of visible rows; it is only
     * assigned when the attribute resolves.
     */
    private TypedValue colorRWTheme;

    public SubCategoriesSettingsAdapter(Context context, int textViewResourceId) {
        // Delegates with a new empty list, so items and mIdMap start empty and getItemId returns
        // INVALID_ID for every position.
        this(context, textViewResourceId, new ArrayList<GeneralisedCategoryModel>());

    }

    public SubCategoriesSettingsAdapter(Context context, int resource, List<GeneralisedCategoryModel> items) {
        super(context, resource, items);
        this.items = items;

        SettingsDAL sdal = new SettingsDAL(context);
        // Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
        defaultId = Integer.valueOf(sdal.GetSetting("DefaultSubCategoryID", "-1"));

        // mIdMap already exists here because field initializers run right after super(). Each item
        // is keyed to its index at construction, so items that compare equal keep the later index.
        for (int i = 0; i < items.size(); ++i) {
            mIdMap.put(items.get(i), i);
        }

        Resources.Theme themes = context.getTheme();
        TypedValue colorValueTheme = new TypedValue();
        if ( themes.resolveAttribute(R.attr.ColorRW, colorValueTheme, true))
        {
            colorRWTheme = colorValueTheme;
        }
    }

    HashMap<GeneralisedCategoryModel, Integer> mIdMap = new HashMap<GeneralisedCategoryModel, Integer>();
    final int INVALID_ID = -1;

    /**
     * Returns the index an item had when the adapter was built, so an item keeps its ID after
     * reordering, as hasStableIds promises. The bound uses the map's size, so with four items
     * position 4 or -1 returns INVALID_ID.
     */
    @Override
    public long getItemId(int position) {
        long id = INVALID_ID;
        if (position >= 0 && position < mIdMap.size()) {
            GeneralisedCategoryModel item = getItem(position);
            id = mIdMap.get(item);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout parameters declared on the row's root are not
            // applied.
            v = vi.inflate(R.layout.list_item_settings_subcategories, null);
        }
        GeneralisedCategoryModel p = items.get(position);
        if (p != null) {
            TextView SubCategoryName = (TextView) v.findViewById(R.id.SettingListSubCategoryNameTextView);

            SubCategoryName.setText(p.SubCategoryName);

            // The hidden flag checked is the sub-category's own, not the parent category's
            // IsHidden.
            if (p.IsSubcategoryHidden) {
                SubCategoryName.setTextColor(Color.GRAY);
            } else {
                // Both branches set a color because a recycled row may still carry the color of
                // the row it showed before.
                SubCategoryName.setTextColor(colorRWTheme.data);
            }

            TextView ParentCategoryNameText = (TextView)v.findViewById(R.id.SettingListParentCategoryNameTextView);
            ParentCategoryNameText.setText(p.CategoryName);

            // With DefaultSubCategoryID stored as 12, only the row whose SubCategoryID is 12 is
            // bold; the NORMAL branch clears bold left on a recycled row.
            if (p.SubCategoryID == defaultId) {
                SubCategoryName.setTypeface(null, Typeface.BOLD);
            } else {
                SubCategoryName.setTypeface(null, Typeface.NORMAL);
            }

            ImageView CategoryImage = (ImageView) v.findViewById(R.id.SettingListSubCategoryImageView);
            ImageView CategoryTypeImage = (ImageView) v.findViewById(R.id.SettingListSubCategoryTypeImageView);
            TextView CategoryTypeText = (TextView) v.findViewById(R.id.SettingListCategoryTypeTextView);

            // A type matching no case leaves the type text and icon as the view already had them.
            switch (p.CategoryType){
                case Income:
                    CategoryTypeText.setText(R.string.category_income);
                    CategoryTypeImage.setImageResource(R.drawable.plus16);

                    break;
                case Expense:
                    CategoryTypeText.setText(R.string.category_expense);
                    CategoryTypeImage.setImageResource(R.drawable.aminus16);
                    break;
                case Transfer:
                    CategoryTypeText.setText(R.string.category_transfer);
                    CategoryTypeImage.setImageResource(R.drawable.transfer_left_right_16);
                    break;
                default:
                    break;
            }
            // The sub-category's own icon, set after the type icon in a separate image view.
            CategoryImage.setImageResource(p.SubCategoryIconID);
        }
        return v;
    }

}
