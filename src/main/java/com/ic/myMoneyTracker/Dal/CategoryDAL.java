/*
 * Reads and writes categories and subcategories in the SQLite tables Categories and SubCategories,
 * and returns each row, or each joined parent and subcategory row, as a GeneralisedCategoryModel.
 * Saves and removes made through the Update and Remove methods also pass the same values, or
 * delete statements that match them, to HistoryDAL.InsertItem after the database call. The default
 * category and subcategory live in SettingsDAL under DefaultCategoryID and DefaultSubCategoryID.
 * The save methods keep these two settings in step, and the getters use them to set the models'
 * default flags. Category listings and fallbacks select only rows whose System column is NULL; the
 * key lookup creates such system rows on demand. Two private mappers turn cursors into models: one
 * reads select * rows from Categories, and one reads the fixed column layout of the joins.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Dal.DbHelper.eOperationResults;
import com.ic.myMoneyTracker.Dal.HistoryDAL.eOperation;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one HistoryDAL. Every method asks DbHelper.getInstance for the database
 * afresh instead of keeping a handle in a field.
 */
public class CategoryDAL
{
    /**
     * Used to reach DbHelper, the string and drawable resources, and SettingsDAL.
     */
    Context ctx;
    /**
     * Created once in the constructor and shared by every write method of this instance.
     */
    private HistoryDAL hdal;

    public CategoryDAL(Context ctx)
    {
        this.ctx = ctx;
        this.hdal = new HistoryDAL(ctx);
    }

    /**
     * Returns non-system categories ordered by SortOrder, then type, then name. With expenseOnly
     * true, the type is matched against the ordinal of Expense, which is the same number
     * UpdateCategory stores, so reordering eCategoryType would change which rows match.
     */
    public List<GeneralisedCategoryModel> GetAllCategories(boolean expenseOnly)
    {
        List<GeneralisedCategoryModel> categories = new ArrayList<GeneralisedCategoryModel>();

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = expenseOnly == false ? "select * from Categories where Categories.System is NULL order by SortOrder, Categories.CategoryType, Categories.CategoryName"
                : "select * from Categories where CategoryType=" + GeneralisedCategoryModel.eCategoryType.Expense.ordinal() + " and Categories.System is NULL order by SortOrder, Categories.CategoryType, Categories.CategoryName";
        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        // On an empty result the cursor is already after last, so the loop adds nothing and the
        // method returns an empty list, not null.
        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel category = cursorToCategory(cursor);

            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * Like GetAllCategories(false), but it also leaves out rows whose IsHidden is set to anything
     * other than 0. A NULL IsHidden counts as visible.
     */
    public List<GeneralisedCategoryModel> GetAllNotHiddenCategories()
    {
        List<GeneralisedCategoryModel> categories = new ArrayList<GeneralisedCategoryModel>();

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select * from Categories where Categories.System is NULL  AND (Categories.IsHidden is NULL or Categories.IsHidden=0) order by SortOrder, Categories.CategoryType, Categories.CategoryName ";
        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel category = cursorToCategory(cursor);

            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * Writes each category's list position as its SortOrder, starting at 0: for [A, B, C], A gets
     * 0, B gets 1 and C gets 2. Only SortOrder is written, with one update and one HistoryDAL
     * entry per item, and the models themselves are not changed.
     */
    public void UpdateSorting(ArrayList<GeneralisedCategoryModel> categories)
    {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        for (int i = 0; i < categories.size(); i++)
        {
            ContentValues values = new ContentValues();
            values.put("SortOrder", String.valueOf(i));

            database.update("Categories", values, "_id=" + String.valueOf(categories.get(i).CategoryID), null);
            // The where clause given to HistoryDAL repeats the update's condition with a leading
            // "where", so the two describe the same row.
            hdal.InsertItem(values, "Categories", eOperation.Update, "where _id=" + String.valueOf(categories.get(i).CategoryID));
        }
    }

    /**
     * Same as GetAllCategories(false): every non-system category, hidden or not.
     */
    public List<GeneralisedCategoryModel> GetAllCategories()
    {
        return GetAllCategories(false);
    }

    /**
     * Inserts when CategoryID is -1 and otherwise updates the row with that _id, then brings the
     * default-category setting into line. Returns the id; after an insert this is the new row id,
     * which is also written back into the model. SQLiteDatabase.insert returns -1 on failure, so
     * in that case the model keeps -1.
     */
    public int UpdateCategory(GeneralisedCategoryModel category)
    {
        int id = 0;
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CategoryName", category.CategoryName);
        values.put("CategoryType", category.CategoryType.ordinal());
        values.put("Icon", category.IconID);

        // SortOrder is written only when it is positive. With 0 or less the column is left out, so
        // an update keeps the stored position and an insert leaves the column to the table.
        if (category.SortOrder > 0)
            values.put("SortOrder", category.SortOrder);
        // IsHidden is always written as 0 or 1, so saving a category replaces a NULL with an
        // explicit value.
        if (category.IsHidden)
            values.put("IsHidden", 1);
        else
            values.put("IsHidden", 0);
        // -1 marks an unsaved model, such as the one GetNewCategory builds.
        if (category.CategoryID == -1)
        {
            id = (int) database.insert("Categories", null,
                    values);
            category.CategoryID = id;
            hdal.InsertItem(values, "Categories", eOperation.Insert, null);
        } else
        {
            database.update("Categories", values, "_id=" + category.CategoryID,
                    null);
            hdal.InsertItem(values, "Categories", eOperation.Update, "where _id=" + category.CategoryID);
        }

        // Choosing this category as the default also clears DefaultSubCategoryID, so the two
        // defaults are not both set through this method. Clearing the flag removes
        // DefaultCategoryID only when it points at this category. Example: the setting holds "7";
        // saving category 7 with the flag off removes it, while saving category 8 the same way
        // keeps it.
        SettingsDAL sdal = new SettingsDAL(ctx);
        if (category.UseCategoryByDefault)
        {
            sdal.UpdateSetting("DefaultCategoryID", String.valueOf(category.CategoryID));
            sdal.RemoveSetting("DefaultSubCategoryID");
        } else
        {
            // A missing setting reads as "-1". Integer.valueOf throws NumberFormatException if the
            // stored text is not a whole number.
            int defaultCatID = Integer.valueOf(sdal.GetSetting("DefaultCategoryID", "-1"));
            if (defaultCatID == category.CategoryID)
                sdal.RemoveSetting("DefaultCategoryID");
        }
        return category.CategoryID;
    }

    /**
     * Deletes a category either forcibly or only when nothing references it, and reports Ok,
     * Warning or Error. With removeAll, the category, its subcategories, its budget links, its
     * transactions and its planned transactions are all deleted. The five matching delete
     * statements are then sent to HistoryDAL.
     */
    public DbHelper.eOperationResults RemoveCategory(int categoryId, boolean removeAll)
    {

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (removeAll == true)
        {
            database.delete("Categories", "_id=" + categoryId, null);
            database.delete("SubCategories", "ParentCategoryId=" + categoryId,
                    null);
            database.delete("BudgetCategories", "CategoryId=" + categoryId, null);
            database.delete("Transactions", "CategoryId=" + categoryId, null);
            database.delete("PlannedTransactions", "CategoryId=" + categoryId, null);
            hdal.InsertItem("Delete from Categories where _id=" + categoryId);
            hdal.InsertItem("Delete from SubCategories where ParentCategoryId=" + categoryId);
            hdal.InsertItem("Delete from BudgetCategories where CategoryId=" + categoryId);
            hdal.InsertItem("Delete from Transactions where CategoryId=" + categoryId);
            hdal.InsertItem("Delete from PlannedTransactions where CategoryId=" + categoryId);
            return eOperationResults.Ok;
        } else
        {
            // Returns Error when exactly one non-system category exists, so the last one cannot be
            // removed without removeAll.
            long counter = DbHelper.ExecuteScalarLong(database, "select COUNT(1) from Categories where Categories.System is NULL");
            if (counter == 1)
            {
                return eOperationResults.Error;
            } else
            {
                // Returns Warning, with nothing deleted, when any transaction still uses the
                // category; the same holds for planned transactions below. Example: category 5
                // with two transactions returns Warning.
                long transactions = DbHelper.ExecuteScalarLong(database, "select COUNT(1) from Transactions where CategoryId="
                        + categoryId);
                if (transactions > 0)
                    return eOperationResults.Warning;
                else
                {
                    long plannedTransactions = DbHelper.ExecuteScalarLong(database, "select COUNT(1) from PlannedTransactions where CategoryId="
                            + categoryId);
                    if (plannedTransactions > 0)
                        return eOperationResults.Warning;
                    else
                    {
                        // Reached only when no references remain. The category, its subcategories
                        // and its budget links are removed, and HistoryDAL gets the three matching
                        // deletes.
                        database.delete("Categories", "_id=" + categoryId, null);
                        database.delete("SubCategories", "ParentCategoryId=" + categoryId,
                                null);
                        database.delete("BudgetCategories", "CategoryId=" + categoryId, null);
                        hdal.InsertItem("Delete from Categories where _id=" + categoryId);
                        hdal.InsertItem("Delete from SubCategories where ParentCategoryId=" + categoryId);
                        hdal.InsertItem("Delete from BudgetCategories where CategoryId=" + categoryId);
                        return eOperationResults.Ok;
                    }
                }
            }
        }
    }

    /**
     * Returns the category named by DefaultCategoryID, falling back to the first non-system row
     * when the setting is absent or names a row that no longer exists. LIMIT 1 has no order by, so
     * SQLite decides which row comes first. With no non-system categories, the first branch
     * returns the blank model built here, while the second returns the null it got from
     * GetCategory.
     */
    public GeneralisedCategoryModel GetDefaultCategory()
    {

        SettingsDAL sdal = new SettingsDAL(ctx);
        GeneralisedCategoryModel category = new GeneralisedCategoryModel();
        String categoryId = sdal.GetSetting("DefaultCategoryID");
        if (categoryId == null)
        {
            DbHelper dbHelper = DbHelper.getInstance(ctx);
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            String sqlGetAllCategories = "select * from Categories where Categories.System is NULL LIMIT 1";

            Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

            cursor.moveToFirst();
            while (cursor.isAfterLast() != true)
            {
                category = cursorToCategory(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } else
        {
            // Integer.valueOf throws on setting text that is not a number. GetCategory does not
            // filter out System rows, so a setting that names a system category returns that
            // category.
            category = GetCategory(Integer.valueOf(categoryId));
            if (category == null)
            {
                DbHelper dbHelper = DbHelper.getInstance(ctx);
                SQLiteDatabase database = dbHelper.getReadableDatabase();

                String sqlGetAllCategories = "select * from Categories where Categories.System is NULL LIMIT 1";

                Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

                cursor.moveToFirst();
                while (cursor.isAfterLast() != true)
                {
                    category = cursorToCategory(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return category;
    }

    /**
     * Builds an unsaved expense category. CategoryID -1 makes UpdateCategory insert it, and
     * SortOrder 1000 is positive, so it is stored and places the category after those renumbered
     * by UpdateSorting as long as fewer than 1000 exist.
     */
    public GeneralisedCategoryModel GetNewCategory()
    {
        GeneralisedCategoryModel category = new GeneralisedCategoryModel();
        category.CategoryID = -1;
        category.CategoryName = ctx.getString(R.string.NewCategory);
        category.CategoryType = GeneralisedCategoryModel.eCategoryType.Expense;
        category.IconID = R.drawable.icon_017;
        category.SortOrder = 1000;
        return category;
    }

    /**
     * Looks up one row by _id, system rows included, and sets UseCategoryByDefault by comparing
     * the id with DefaultCategoryID. Returns null when no row matches; otherwise it keeps the last
     * row read.
     */
    public GeneralisedCategoryModel GetCategory(int categoryId)
    {

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select * from Categories where _id=" + categoryId;

        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);
        GeneralisedCategoryModel category = null;
        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            category = cursorToCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (category != null)
        {
            SettingsDAL sdal = new SettingsDAL(ctx);

            int defaultCatID = Integer.valueOf(sdal.GetSetting("DefaultCategoryID", "-1"));
            if (category.CategoryID == defaultCatID)
                category.UseCategoryByDefault = true;
            else
                category.UseCategoryByDefault = false;
        }

        return category;
    }

    /**
     * Finds a system category by Key and type, creating it if it is absent. The key is bound
     * through the ? placeholder, and the type is written into the SQL as its ordinal. When nothing
     * matches, a row is inserted with System "1", the DbDebtCategoryName text and icon_036, and
     * the same query is run again, so repeated calls with one key return the same row. Because
     * System is set, these rows stay out of the listings that require System is NULL.
     */
    public GeneralisedCategoryModel GetCategory(String key,
                                                eCategoryType catType)
    {
        GeneralisedCategoryModel category = null;


        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select * from Categories where Key=?"
                + " and CategoryType=" + catType.ordinal();
        String[] keyArgs = new String[] { String.valueOf(key) };

        Cursor cursor = database.rawQuery(sqlGetAllCategories, keyArgs);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            category = cursorToCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        if (category == null)
        {
            ContentValues values = new ContentValues();
            values.put("CategoryName", ctx.getString(R.string.DbDebtCategoryName));
            values.put("Key", key);
            values.put("System", "1");
            values.put("CategoryType", catType.ordinal());
            values.put("Icon", R.drawable.icon_036);

            database.insert("Categories", null, values);
            cursor = database.rawQuery(sqlGetAllCategories, keyArgs);

            cursor.moveToFirst();
            while (cursor.isAfterLast() != true)
            {
                category = cursorToCategory(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return category;
    }

    /**
     * Maps a select * row of Categories by position: 0 is _id, 1 the name, 2 the type ordinal, 3
     * the icon and 9 the hidden flag. Adding or reordering table columns would shift these
     * positions. This mapper does not set the subcategory fields, SortOrder or
     * UseCategoryByDefault.
     */
    private GeneralisedCategoryModel cursorToCategory(Cursor cursor)
    {

        GeneralisedCategoryModel category = new GeneralisedCategoryModel();
        category.CategoryID = cursor.getInt(0);
        category.CategoryName = cursor.getString(1);
        // The stored ordinal indexes eCategoryType.values(), so a number out of range throws
        // ArrayIndexOutOfBoundsException.
        category.CategoryType = GeneralisedCategoryModel.eCategoryType.values()[(cursor
                .getInt(2))];

        // A NULL icon falls back to icon_017, the same icon GetNewCategory uses.
        if (cursor.isNull(3))
            category.IconID = R.drawable.icon_017;
        else
            category.IconID = cursor.getInt(3);
        // Only 1 counts as hidden; NULL or any other number reads as visible.
        if(!cursor.isNull(9))
        {
            if(cursor.getInt(9)==1) category.IsHidden=true;
            else category.IsHidden=false;
        }
        else
        {
            category.IsHidden=false;
        }
        return category;
    }

    /**
     * Lists the subcategories of one category joined to their parent, in the fixed column layout
     * that cursorToSubCategory expects. The {IsHidden} token is replaced before the query runs.
     * With excludeHidden, the subcategory's own flag is filtered and the parent's is not. Example:
     * categoryId 4 with excludeHidden false produces "...ParentCategoryId=4   order by...".
     */
    public List<GeneralisedCategoryModel> GetAllSubCategoriesForCategory(
            int categoryId,boolean excludeHidden)
    {
        List<GeneralisedCategoryModel> subcategories = new ArrayList<GeneralisedCategoryModel>();

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        String sqlGetAllSubCategories = "select "
                + "Categories._id, Categories.CategoryName,Categories.CategoryType,Categories.IsHidden"
                + ", "
                + "SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden"
                + " from SubCategories join Categories on Categories._id= SubCategories.ParentCategoryId"
                + " where SubCategories.ParentCategoryId=" + categoryId+" {IsHidden} order by SubCategories.SortOrder, SubCategories.SubCategoryName";

        if (excludeHidden)
            sqlGetAllSubCategories = sqlGetAllSubCategories.replace("{IsHidden}", " and (SubCategories.IsHidden is NULL or SubCategories.IsHidden=0) ");
        else
            sqlGetAllSubCategories = sqlGetAllSubCategories.replace("{IsHidden}", " ");

        Cursor cursor = database.rawQuery(sqlGetAllSubCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel subcategory = cursorToSubCategory(cursor);

            subcategories.add(subcategory);
            cursor.moveToNext();
        }
        cursor.close();
        return subcategories;
    }
    /**
     * Includes hidden subcategories.
     */
    public List<GeneralisedCategoryModel> GetAllSubCategoriesForCategory(
            int categoryId)
    {
        return GetAllSubCategoriesForCategory(categoryId,false);
    }

    /**
     * Returns every subcategory of every category, including those under System categories. Here
     * the token becomes a where clause on the parent category's IsHidden, so a hidden subcategory
     * under a visible category is still returned.
     */
    public List<GeneralisedCategoryModel> GetAllSubCategories(boolean excludeHidden)
    {
        List<GeneralisedCategoryModel> subcategories = new ArrayList<GeneralisedCategoryModel>();
        final String sqlGetAllSubCategories0 = "select Categories._id, Categories.CategoryName,Categories.CategoryType, Categories.IsHidden,SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden  from SubCategories join Categories on Categories._id= SubCategories.ParentCategoryId  {IsHidden} order by SubCategories.SortOrder, Categories.CategoryName,SubCategories.SubCategoryName";
        String sqlGetAllSubCategories;
        if (excludeHidden == true)
            sqlGetAllSubCategories = sqlGetAllSubCategories0.replace("{IsHidden}", "where Categories.IsHidden is NULL or Categories.IsHidden=0");
        else
            sqlGetAllSubCategories = sqlGetAllSubCategories0.replace("{IsHidden}", " ");

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(sqlGetAllSubCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel subcategory = cursorToSubCategory(cursor);

            subcategories.add(subcategory);
            cursor.moveToNext();
        }
        cursor.close();
        return subcategories;
    }

    /**
     * Includes everything, hidden or not.
     */
    public List<GeneralisedCategoryModel> GetAllSubCategories()
    {
        return GetAllSubCategories(false);
    }

    /**
     * Applies the same 0-based renumbering as UpdateSorting to SubCategories, keyed by
     * SubCategoryID. The parent is not considered, so the positions follow the order of the list
     * given.
     */
    public void UpdateSubCategorySorting(ArrayList<GeneralisedCategoryModel> subCategories)
    {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        for (int i = 0; i < subCategories.size(); i++)
        {
            ContentValues values = new ContentValues();
            values.put("SortOrder", String.valueOf(i));

            database.update("SubCategories", values, "_id=" + String.valueOf(subCategories.get(i).SubCategoryID), null);
            hdal.InsertItem(values, "SubCategories", eOperation.Update, "where _id=" + String.valueOf(subCategories.get(i).SubCategoryID));
        }
    }


    /**
     * Leaves out rows where either the parent or the subcategory is hidden, treating NULL as
     * visible. Unlike GetAllSubCategories(true), both flags count here.
     */
    public List<GeneralisedCategoryModel> GetAllNonHiddenSubCategories()
    {
        List<GeneralisedCategoryModel> subcategories = new ArrayList<GeneralisedCategoryModel>();
        final String sqlGetAllSubCategories0 = "select Categories._id, Categories.CategoryName,Categories.CategoryType, " +
                "Categories.IsHidden,SubCategories._id,SubCategories.SubCategoryName, "+
                "SubCategories.Icon, SubCategories.IsHidden " +
                " from SubCategories join Categories on Categories._id= SubCategories.ParentCategoryId " +
                " where (Categories.IsHidden is NULL or Categories.IsHidden=0) AND (SubCategories.IsHidden is NULL or SubCategories.IsHidden=0)" +
                " order by SubCategories.SortOrder, Categories.CategoryName,SubCategories.SubCategoryName";

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(sqlGetAllSubCategories0, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel subcategory = cursorToSubCategory(cursor);

            subcategories.add(subcategory);
            cursor.moveToNext();
        }
        cursor.close();
        return subcategories;
    }

    /**
     * Returns one subcategory with its parent fields filled in. It returns null when the id is
     * unknown or its parent row is gone, because the inner join needs both. Sets
     * UseSubCategoryByDefault by comparing the id with DefaultSubCategoryID.
     */
    public GeneralisedCategoryModel GetSubCategory(int subcategoryId)
    {

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        final String sqlGetAllSubCategories0 = "select Categories._id, Categories.CategoryName,Categories.CategoryType, Categories.IsHidden, SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden  from SubCategories join Categories on Categories._id= SubCategories.ParentCategoryId where SubCategories._id=" + subcategoryId;

        Cursor cursor = database.rawQuery(sqlGetAllSubCategories0, null);
        GeneralisedCategoryModel subcategory = null;
        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            subcategory = cursorToSubCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (subcategory != null)
        {
            SettingsDAL sdal = new SettingsDAL(ctx);
            int defaultSubCatID = Integer.valueOf(sdal.GetSetting("DefaultSubCategoryID", "-1"));
            if (subcategory.SubCategoryID == defaultSubCatID)
                subcategory.UseSubCategoryByDefault = true;
            else
                subcategory.UseSubCategoryByDefault = false;
        }
        return subcategory;
    }

    /**
     * Picks a category and subcategory pair in three steps. First comes the subcategory in
     * DefaultSubCategoryID, if it still exists. Next comes the first subcategory of the category
     * in DefaultCategoryID, or that category alone when it has none. Last comes the first
     * non-system category. Example: with DefaultSubCategoryID absent and DefaultCategoryID "3"
     * naming a category with no subcategories, category 3 is returned as GetCategory loads it, and
     * cursorToCategory leaves its SubCategoryID unset.
     */
    public GeneralisedCategoryModel GetDefaultSubCategory()
    {

        SettingsDAL sdal = new SettingsDAL(ctx);
        GeneralisedCategoryModel subcategory = null;
        String catId = sdal.GetSetting("DefaultSubCategoryID");
        String defaultCatId = sdal.GetSetting("DefaultCategoryID");
        if (catId != null)
        {
            subcategory = GetSubCategory(Integer.valueOf(catId));
            if (subcategory != null)
                return subcategory;
        }
        if (defaultCatId != null)
        {
            subcategory = GetCategory(Integer.valueOf(defaultCatId));
            if (subcategory != null)
            {
                GeneralisedCategoryModel result = GetFirstSubcategoryForCategory(subcategory.CategoryID);
                if(result==null) return subcategory;
                else return result;
            }
        }

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // The left join keeps a category that has no subcategories, and cursorToSubCategory gives
        // such a row SubCategoryID -1. With no non-system category, the result stays null.
        String sqlGetAllCategories = "select Categories._id, Categories.CategoryName,Categories.CategoryType, Categories.IsHidden, SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden  from Categories left join  SubCategories on Categories._id= SubCategories.ParentCategoryId where Categories.System is NULL LIMIT 1";

        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            subcategory = cursorToSubCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return subcategory;
    }

    /**
     * Follows the same steps as GetDefaultSubCategory except for the last one.
     */
    public GeneralisedCategoryModel GetDefaultSubCategoryForReport()
    {

        SettingsDAL sdal = new SettingsDAL(ctx);
        GeneralisedCategoryModel subcategory = null;
        String catId = sdal.GetSetting("DefaultSubCategoryID");
        String defaultCatId = sdal.GetSetting("DefaultCategoryID");
        if (catId != null)
        {
            subcategory = GetSubCategory(Integer.valueOf(catId));
            if (subcategory != null)
                return subcategory;
        }
        if (defaultCatId != null)
        {
            subcategory = GetCategory(Integer.valueOf(defaultCatId));
            if (subcategory != null)
            {
                GeneralisedCategoryModel result = GetFirstSubcategoryForCategory(subcategory.CategoryID);
                if(result==null) return subcategory;
                else return result;
            }
        }

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // This is an inner join, so the last step returns only a category with at least one
        // subcategory, and returns null when no category has one.
        String sqlGetAllCategories = "select Categories._id, Categories.CategoryName,Categories.CategoryType, Categories.IsHidden,  SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden  from Categories join  SubCategories on Categories._id= SubCategories.ParentCategoryId where Categories.System is NULL LIMIT 1";

        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            subcategory = cursorToSubCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return subcategory;
    }
    private GeneralisedCategoryModel GetFirstSubcategoryForCategory(int categoryId)
    {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select Categories._id, Categories.CategoryName,Categories.CategoryType,Categories.IsHidden, SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden  from Categories  join  SubCategories on Categories._id= SubCategories.ParentCategoryId where Categories._id=@ID LIMIT 1";
        sqlGetAllCategories=sqlGetAllCategories.replace("@ID", String.valueOf(categoryId));

        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);
        GeneralisedCategoryModel subcategory = null;
        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            subcategory = cursorToSubCategory(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return subcategory;
    }
    /**
     * Produces one row per category and subcategory pair, with the parent icon as a ninth column.
     * The left join yields one row with SubCategoryID -1 for a category that has no subcategories.
     * With excludeHidden, that row also passes the subcategory test, because its SubCategories
     * columns are NULL, so a visible category with no subcategories stays listed. A category whose
     * subcategories are all hidden drops out entirely.
     */
    public List<GeneralisedCategoryModel> GetAllConcatenatedCategories(boolean excludeHidden)
    {
        List<GeneralisedCategoryModel> categories = new ArrayList<GeneralisedCategoryModel>();

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select Categories._id, Categories.CategoryName,Categories.CategoryType, Categories.IsHidden, SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden, Categories.Icon  from Categories left join SubCategories on Categories._id= SubCategories.ParentCategoryId  where Categories.System is NULL @IsHidden order by Categories.SortOrder,SubCategories.SortOrder, Categories.CategoryName,SubCategories.SubCategoryName";

        if (excludeHidden == true)
            sqlGetAllCategories = sqlGetAllCategories.replace("@IsHidden", "AND (Categories.IsHidden is NULL or Categories.IsHidden=0) and (SubCategories.IsHidden is NULL or SubCategories.IsHidden=0)");
        else
            sqlGetAllCategories = sqlGetAllCategories.replace("@IsHidden", " ");
        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel category = cursorToSubCategory(cursor);

            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }
    public List<GeneralisedCategoryModel> GetAllConcatenatedCategories()
    {
        return GetAllConcatenatedCategories(false);
    }

    /**
     * Like GetAllConcatenatedCategories(false), but it leaves out the Transfer type, compared by
     * ordinal.
     */
    public List<GeneralisedCategoryModel> GetAllConcatenatedIncomeExpenseCategories()
    {
        List<GeneralisedCategoryModel> categories = new ArrayList<GeneralisedCategoryModel>();

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sqlGetAllCategories = "select Categories._id, Categories.CategoryName,Categories.CategoryType,Categories.IsHidden, SubCategories._id,SubCategories.SubCategoryName, SubCategories.Icon, SubCategories.IsHidden, Categories.Icon  from Categories left join SubCategories on Categories._id= SubCategories.ParentCategoryId  where Categories.System is NULL and Categories.CategoryType<> " + String.valueOf(GeneralisedCategoryModel.eCategoryType.Transfer.ordinal()) + " order by Categories.SortOrder,SubCategories.SortOrder, Categories.CategoryName,SubCategories.SubCategoryName";

        Cursor cursor = database.rawQuery(sqlGetAllCategories, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() != true)
        {
            GeneralisedCategoryModel category = cursorToSubCategory(cursor);

            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }


    /**
     * Maps the fixed join layout. Columns 0 to 3 hold the parent's id, name, type ordinal and
     * hidden flag, and columns 4 to 7 the subcategory's id, name, icon and hidden flag. Left-join
     * rows without a subcategory get SubCategoryID -1 and icon_017, and SubCategoryName is left
     * unset when it is NULL. As in cursorToCategory, only the value 1 counts as hidden.
     */
    private GeneralisedCategoryModel cursorToSubCategory(Cursor cursor)
    {

        GeneralisedCategoryModel category = new GeneralisedCategoryModel();
        category.CategoryID = cursor.getInt(0);
        category.CategoryName = cursor.getString(1);
        category.CategoryType = GeneralisedCategoryModel.eCategoryType.values()[(cursor
                .getInt(2))];
        if(!cursor.isNull(3))
        {
            if(cursor.getInt(3)==1) category.IsHidden=true;
            else category.IsHidden=false;
        }
        else
        {
            category.IsHidden=false;
        }

        if (!cursor.isNull(4))
            category.SubCategoryID = cursor.getInt(4);
        else
            category.SubCategoryID = -1;
        if (!cursor.isNull(5))
            category.SubCategoryName = cursor.getString(5);
        if (!cursor.isNull(6))
            category.SubCategoryIconID = cursor.getInt(6);
        else
        {
            category.SubCategoryIconID = R.drawable.icon_017;
        }
        if(!cursor.isNull(7))
        {
            if(cursor.getInt(7)==1) category.IsSubcategoryHidden=true;
            else category.IsSubcategoryHidden=false;
        }
        else
        {
            category.IsSubcategoryHidden=false;
        }
        // Only the concatenated queries select the parent category icon as a ninth column
        if (cursor.getColumnCount() > 8)
        {

            if (!cursor.isNull(8))
                category.IconID = cursor.getInt(8);
            else
                category.IconID = R.drawable.icon_017;
        }

        return category;
    }

    /**
     * Starts from GetDefaultCategory, so the new subcategory's parent id and fields are those of
     * the default category. SubCategoryID -1 makes UpdateSubCategory insert it, and SortOrder 1000
     * places it after the renumbered subcategories.
     */
    public GeneralisedCategoryModel GetNewSubCategory()
    {
        GeneralisedCategoryModel category = GetDefaultCategory();

        category.SubCategoryID = -1;
        category.SubCategoryName = ctx.getString(R.string.NewSubCategory);
        category.SortOrder = 1000;

        return category;
    }

    /**
     * Saves a subcategory under the parent in CategoryID: it inserts when SubCategoryID is -1 and
     * otherwise updates by _id, then brings DefaultSubCategoryID into line. Returns SubCategoryID,
     * which is written back after an insert. SortOrder is written only when positive, as in
     * UpdateCategory.
     */
    public int UpdateSubCategory(GeneralisedCategoryModel category)
    {
        int id = 0;
        // A null name is stored as an empty string, and the model is changed to match.
        if (category.SubCategoryName == null)
            category.SubCategoryName = "";

        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SubCategoryName", category.SubCategoryName);
        values.put("ParentCategoryId", category.CategoryID);
        values.put("Icon", category.SubCategoryIconID);

        if (category.SortOrder > 0)
            values.put("SortOrder", category.SortOrder);
        if(category.IsSubcategoryHidden)
            values.put("IsHidden",1);
        else
            values.put("IsHidden",0);

        if (category.SubCategoryID == -1)
        {
            id = (int) database.insert("SubCategories", null,
                    values);
            category.SubCategoryID = id;
            hdal.InsertItem(values, "SubCategories", eOperation.Insert, null);
        } else
        {
            database.update("SubCategories", values, "_id="
                    + category.SubCategoryID, null);
            hdal.InsertItem(values, "SubCategories", eOperation.Update, "where _id=" + category.SubCategoryID);
        }

        // Works the reverse way from UpdateCategory. Choosing this subcategory as the default
        // removes DefaultCategoryID. Clearing the flag removes DefaultSubCategoryID only when it
        // names this subcategory.
        SettingsDAL sdal = new SettingsDAL(ctx);
        if (category.UseSubCategoryByDefault)
        {
            sdal.UpdateSetting("DefaultSubCategoryID", String.valueOf(category.SubCategoryID));
            sdal.RemoveSetting("DefaultCategoryID");
        } else
        {
            int defaultCatID = Integer.valueOf(sdal.GetSetting("DefaultSubCategoryID", "-1"));
            if (defaultCatID == category.SubCategoryID)
                sdal.RemoveSetting("DefaultSubCategoryID");
        }
        return category.SubCategoryID;
    }

    /**
     * With removeAll, the subcategory and every transaction and planned transaction that uses it
     * are deleted, but budget rows are not touched. Otherwise it is deleted only when both counts
     * are zero, and when either count is positive Warning is returned with nothing deleted. Unlike
     * RemoveCategory, there is no Error case.
     */
    public DbHelper.eOperationResults RemoveSubCategory(int subcategoryId, boolean removeAll)
    {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (removeAll == true)
        {
            database.delete("SubCategories", "_id=" + subcategoryId, null);
            database.delete("Transactions", "SubCategoryId=" + subcategoryId,
                    null);
            database.delete("PlannedTransactions", "SubCategoryId=" + subcategoryId,
                    null);


            hdal.InsertItem("Delete from SubCategories where _id=" + subcategoryId);
            hdal.InsertItem("Delete from Transactions where SubCategoryId=" + subcategoryId);
            hdal.InsertItem("Delete from PlannedTransactions where SubCategoryId=" + subcategoryId);
            return eOperationResults.Ok;
        } else
        {
            long transactions = DbHelper.ExecuteScalarLong(database, "select COUNT(1) from Transactions where SubCategoryId=" + subcategoryId);
            long plannedTransactions = DbHelper.ExecuteScalarLong(database, "select COUNT(1) from PlannedTransactions where SubCategoryId=" + subcategoryId);
            if (transactions == 0 && plannedTransactions == 0)
            {
                database.delete("SubCategories", "_id=" + subcategoryId, null);
                hdal.InsertItem("Delete from SubCategories where _id=" + subcategoryId);
                return eOperationResults.Ok;
            } else
                return eOperationResults.Warning;
        }
    }

    /**
     * Returns true when at least one SubCategories row names categoryID as its parent. The result
     * is a boxed Boolean.
     */
    public Boolean HasSubCategories(int categoryID)
    {
        DbHelper dbHelper = DbHelper.getInstance(ctx);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        if (DbHelper.ExecuteScalarLong(database, "select COUNT(1) from SubCategories where ParentCategoryId="
                + categoryID) == 0)
            return false;
        else
            return true;
    }
}
