/*
 * Feeds a selection list of categories and subcategories, each row a GeneralisedCategoryModel,
 * with search filtering and two row layouts. The constructor keeps the given list as the
 * unfiltered source and as the first displayed list, and it also resolves two theme text colors.
 * getFilter builds a new list by case-insensitive substring match, and publishResults swaps that
 * list into mDisplayedValues. After that, getCount, getItemViewType, getView and GetDisplayedValue
 * read the displayed list. Rows with SubCategoryID -1 are category rows and all others are
 * subcategory rows. Rows with CategoryID -2 are drawn in the read-only color with no type
 * subtitle.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

//Custom adapter for categories list
public class SelectCategoryAdapter extends ArrayAdapter<GeneralisedCategoryModel> implements Filterable {
    /**
     * Unfiltered source list that every filter pass searches; after the three-argument constructor
     * it is the same list object that was passed in.
     */
    private List<GeneralisedCategoryModel> items;
    /**
     * List the adapter currently shows. It starts as the same object as items and is replaced by
     * each published filter result, so positions given to the view methods index into this list.
     */
    private List<GeneralisedCategoryModel> mDisplayedValues;    // Values to be displayed

    // Colors
    private TypedValue colorRWTheme;
    /**
     * Both color fields hold the resolved ColorRW and ColorReadOnly theme attributes, whose data
     * is the text color. Each is left null when its attribute does not resolve in the context's
     * theme.
     */
    private TypedValue colorROTheme;

    /**
     * Item view types returned by getItemViewType. The list recycles a row view only into a row of
     * the same type, so a category layout is never reused for a subcategory row.
     */
    private static final int VIEW_TYPE_ITEM_VS_SUBITEM = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * When true, getView hides the category-type subtitle on every row; the flag is read each time
     * a row is bound.
     */
    public boolean HideSubTitle = false;

    private Context ctx;

    public SelectCategoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SelectCategoryAdapter(Context context, int textViewResourceId, List<GeneralisedCategoryModel> items) {
        super(context, textViewResourceId, items);

        this.ctx = context;
        this.items = items;
        mDisplayedValues = items;

        // A fresh TypedValue is used for each attribute so the second lookup does not overwrite
        // the first resolved color.
        final Resources.Theme theme = context.getTheme();
        TypedValue resolvedAttr = new TypedValue();
        if (theme.resolveAttribute(R.attr.ColorRW, resolvedAttr, true)) {
            colorRWTheme = resolvedAttr;
        }
        resolvedAttr = new TypedValue();
        if (theme.resolveAttribute(R.attr.ColorReadOnly, resolvedAttr, true)) {
            colorROTheme = resolvedAttr;
        }
    }

    //**************************************************************
    public GeneralisedCategoryModel GetDisplayedValue(int position) {
        // ArrayAdapter's own getItem is not overridden and reads its own list, so after filtering,
        // the row actually on screen at a position must be fetched through this method.
        return mDisplayedValues.get(position);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The cast holds because both branches of performFiltering store a List of
                // GeneralisedCategoryModel in values. Notifying afterwards makes the list query
                // getCount again and rebind its rows from the new list.
                mDisplayedValues = (List<GeneralisedCategoryModel>) filterResults.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<GeneralisedCategoryModel> filteredArrList = new ArrayList<GeneralisedCategoryModel>();

                // The source is rebuilt from the displayed list only when it is missing. Later
                // passes therefore search the full set rather than the last result.
                if (items == null) {
                    items = new ArrayList<GeneralisedCategoryModel>(mDisplayedValues); // saves the original data in items
                }

                // An empty constraint returns the original items,
                // otherwise the items are filtered by (sub)category name
                if (charSequence == null || charSequence.length() == 0) {

                    // set the Original result to return
                    results.count = items.size();
                    results.values = items;
                } else {
                    // The constraint is lowercased once, and each name is lowercased before the
                    // contains test, so the match ignores case; for example "FO" matches a
                    // subcategory named "Food".
                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < items.size(); i++) {
                        String dataNames = items.get(i).CategoryName;
                        String dataSubNames = items.get(i).SubCategoryName;

                        // Subcategory rows are matched only on their subcategory name and category
                        // rows only on their category name. Typing a parent category's name
                        // therefore does not bring up its subcategory rows, and a null name never
                        // matches.
                        if (items.get(i).SubCategoryID != -1) {
                            if (dataSubNames != null)
                                if (dataSubNames.toLowerCase().contains(charSequence.toString())) {
                                    filteredArrList.add(items.get(i));
                                }
                        } else {
                            if (dataNames != null)
                                if (dataNames.toLowerCase().contains(charSequence.toString())) {
                                    filteredArrList.add(items.get(i));
                                }
                        }

                    }
                    // set the Filtered result to return
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }
    //**************************************************************

    @Override
    public int getCount() {
        // Counts the displayed, filtered list rather than the source list, and returns 0 when that
        // list is null.
        if (mDisplayedValues == null)
            return 0;
        else
            return mDisplayedValues.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Subcategory rows use their own layout
        if (mDisplayedValues.get(position).SubCategoryID != -1)
            return VIEW_TYPE_ITEM_VS_SUBITEM;

        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position in the displayed list, so ids shift whenever a filter result
        // is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralisedCategoryModel categoryModel = mDisplayedValues.get(position);

        // Only a new view picks its layout from the row kind. A recycled convertView already has
        // the right layout because getItemViewType keeps the two kinds apart.
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());

            if (categoryModel.SubCategoryID == -1) {
                convertView = vi.inflate(R.layout.list_item_dialog_select_item, null);
            } else {
                convertView = vi.inflate(R.layout.list_item_dialog_select_sub_item, null);
            }
        }

        if (categoryModel != null) {
            TextView    catItemName = (TextView) convertView.findViewById(R.id.SelectDialogNameTextView);
            ImageView   catItemImage = (ImageView) convertView.findViewById(R.id.SelectDialogImageView);
            TextView    catSubItemName = (TextView) convertView.findViewById(R.id.SelectDialogSubNameTextView);
            ImageView   catItemSubTitleImage = (ImageView) convertView.findViewById(R.id.ItemSubTitleImage);
            TextView    catItemSubTitleText = (TextView) convertView.findViewById(R.id.ItemSubTitleName);

            // Category rows show the category name and icon. Subcategory rows put the subcategory
            // name in the main text, the parent category name in the secondary text, and show the
            // subcategory icon.
            if (categoryModel.SubCategoryID == -1) {
                catItemName.setText(categoryModel.CategoryName);
                catItemImage.setImageResource(categoryModel.IconID);
            } else {
                catSubItemName.setText(categoryModel.CategoryName);
                catItemName.setText(categoryModel.SubCategoryName);
                catItemImage.setImageResource(categoryModel.SubCategoryIconID);
            }

            // CategoryID -2 marks a special row: its main text is forced back to CategoryName in
            // the read-only color, overriding the subcategory naming above. Every other row is set
            // to the read-write color, so a recycled view never keeps the read-only color.
            if (categoryModel.CategoryID == -2) {
                catItemName.setTextColor(colorROTheme.data);
                catItemName.setText(categoryModel.CategoryName);
            } else {
                catItemName.setTextColor(colorRWTheme.data);
            }

            // Visibility is set in both branches, so a recycled row whose subtitle was hidden
            // shows it again and the other way round.
            if ((!HideSubTitle) && (categoryModel.CategoryID != -2)) {
                catItemSubTitleImage.setVisibility(View.VISIBLE);
                catItemSubTitleText.setVisibility(View.VISIBLE);

                switch (categoryModel.CategoryType) {
                    case Income:
                        catItemSubTitleImage.setImageResource(R.drawable.plus16);
                        catItemSubTitleText.setText(R.string.category_income);
                        break;
                    case Expense:
                        catItemSubTitleImage.setImageResource(R.drawable.aminus16);
                        catItemSubTitleText.setText(R.string.category_expense);
                        break;
                    case Transfer:
                        catItemSubTitleImage.setImageResource(R.drawable.transfer_left_right_16);
                        catItemSubTitleText.setText(R.string.category_transfer);
                        break;
                }
            } else {
                catItemSubTitleImage.setVisibility(View.GONE);
                catItemSubTitleText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
