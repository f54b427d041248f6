/*
 * Supplies list rows for a settings list of categories: each row shows a category's name, its
 * income, expense or transfer type as text and icon, and the category's own icon. The constructor
 * reads the default category ID through SettingsDAL, records each item's starting position in
 * mIdMap and resolves the theme's ColorRW attribute. getItemId and getView then read that shared
 * state. Hidden categories are drawn grey and the default category in bold.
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

import java.util.HashMap;
import java.util.List;

public class CategoriesSettingAdapter extends ArrayAdapter<GeneralisedCategoryModel> {

    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    private List<GeneralisedCategoryModel> items;
    /**
     * Default category ID parsed from the stored setting, or -1 when none is stored.
     */
    private int defaultId;
    /**
     * Resolved ColorRW theme value whose data field colors the names of visible rows; it is only
     * assigned when the attribute resolves.
     */
    private TypedValue colorRWTheme;

    public CategoriesSettingAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public CategoriesSettingAdapter(Context context, int resource, List<GeneralisedCategoryModel> items) {
        super(context, resource, items);
        this.items = items;

        SettingsDAL sdal = new SettingsDAL(context);
        // Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
        defaultId = Integer.valueOf(sdal.GetSetting("DefaultCategoryID", "-1"));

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
     * reordering, as hasStableIds promises. The bound uses the map's size, so with three items
     * position 3 returns INVALID_ID.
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
            v = vi.inflate(R.layout.list_item_settings_categories, null);
        }
        GeneralisedCategoryModel p = items.get(position);
        if (p != null) {
            TextView CategoryName = (TextView) v.findViewById(R.id.SettingListCategoryNameTextView);

            CategoryName.setText(p.CategoryName);

            // Both branches set a color because a recycled row may still carry the color of the
            // row it showed before.
            if (p.IsHidden) {
                CategoryName.setTextColor(Color.GRAY);
            } else {
                CategoryName.setTextColor(colorRWTheme.data);
            }

            ImageView CategoryTypeImage = (ImageView) v.findViewById(R.id.SettingListCategoryImageView);
            TextView CategoryTypeText = (TextView) v.findViewById(R.id.SettingListCategoryTypeTextView);

            // With DefaultCategoryID stored as 7, only the category whose CategoryID is 7 is bold;
            // both branches run so recycled rows lose an earlier bold style.
            if (p.CategoryID == defaultId) {
                CategoryName.setTypeface(null, Typeface.BOLD);
            } else {
                CategoryName.setTypeface(null, Typeface.NORMAL);
            }

            ImageView img = (ImageView) v.findViewById(R.id.imageViewTypeIcon);

            // A type matching no case leaves the type text and icon as the view already had them.
            switch (p.CategoryType){
                case Income:
                    CategoryTypeText.setText(R.string.category_income);
                    img.setImageResource(R.drawable.plus16);

                    break;
                case Expense:
                    CategoryTypeText.setText(R.string.category_expense);
                    img.setImageResource(R.drawable.aminus16);
                    break;
                case Transfer:
                    CategoryTypeText.setText(R.string.category_transfer);
                    img.setImageResource(R.drawable.transfer_left_right_16);
                    break;
                default:
                    break;
            }

            // This image shows the category's own icon, while the type icon went to
            // imageViewTypeIcon above.
            CategoryTypeImage.setImageResource(p.IconID);
        }
        return v;
    }

}
