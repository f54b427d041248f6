/*
 * Holds a category and, optionally, one of its subcategories as a single serializable record, with
 * type, icons, names, default and hidden flags.
 */
package com.ic.myMoneyTracker.Models;

import com.ic.myMoneyTracker.R;

import java.io.Serializable;

public class GeneralisedCategoryModel implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -3949609226739248940L;
    public int CategoryID;
    public String CategoryName;
    public eCategoryType CategoryType;
    public boolean UseCategoryByDefault;
    /**
     * Starts at -1 while no subcategory is set, and the subcategory icon starts at the same
     * drawable as the category icon.
     */
    public int SubCategoryID = -1;
    public int SubCategoryIconID = R.drawable.icon_017;
    public String SubCategoryName;
    public boolean UseSubCategoryByDefault;
    public int SortOrder;
    public int IconID = R.drawable.icon_017;
    public boolean IsHidden = false;
    public boolean IsSubcategoryHidden = false;

    public enum eCategoryType
    {
        Expense, Income, Transfer
    }

}
