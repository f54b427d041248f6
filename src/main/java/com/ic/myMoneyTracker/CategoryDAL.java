/*
 * Reads and writes categories and subcategories in the SQLite database obtained through DbHelper,
 * and turns each row into a GeneralisedCategoryModel. Every method that touches the database opens
 * it, runs its query or change, and closes it before returning; the database field is only reused
 * between calls. One model type carries both levels: category-only rows leave the subcategory
 * fields unset, while joined rows fill SubCategoryID, with -1 meaning none. On save, an ID of -1
 * means insert and any other ID updates that row. Removals first count matching Transactions rows.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAL {
	// Database fields
	private SQLiteDatabase database;
	private DbHelper databaseHelper;
	/**
	 * Supplies localized strings for refusal messages and the default names of new items.
	 */
	Context ctx;

	public CategoryDAL(Context context) {
		this.databaseHelper = new DbHelper(context);
		this.ctx = context;
	}

	/**
	 * The OnlyExpense filter compares against the Expense enum's ordinal, because CategoryType is
	 * stored as that ordinal. Either way, rows come sorted by type and then by name.
	 */
	public List<GeneralisedCategoryModel> GetAllCategories(boolean OnlyExpense) {
		List<GeneralisedCategoryModel> l = new ArrayList<GeneralisedCategoryModel>();

		this.database = this.databaseHelper.getWritableDatabase();
		String query;
		if (OnlyExpense)
			query = "select * from Categories where CategoryType="
					+ GeneralisedCategoryModel.eCategoryType.Expense.ordinal()
					+ " order by Categories.CategoryType, Categories.CategoryName";
		else
			query = "select * from Categories order by Categories.CategoryType, Categories.CategoryName";
		Cursor c = this.database.rawQuery(query, null);
		// On an empty result, moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			l.add(cursorToCategory(c));
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return l;
	}

	public List<GeneralisedCategoryModel> GetAllCategories() {
		return GetAllCategories(false);
	}

	public void UpdateCategory(GeneralisedCategoryModel category) {
		this.database = this.databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CategoryName", category.CategoryName);
		// The type is stored as its enum ordinal, so changing the order of eCategoryType would
		// change the meaning of saved rows.
		cv.put("CategoryType", category.CategoryType.ordinal());

		// -1 marks an unsaved category, as set by GetNewCategory, and leads to an insert.
		if (category.CategoryID == -1)
			this.database.insert("Categories", null, cv);
		else
			this.database.update("Categories", cv, "_id="
					+ category.CategoryID, null);

		this.database.close();
	}

	/**
	 * Returns true only after deleting. Otherwise it appends a localized reason to message and
	 * returns false. A category that any transaction uses is kept, and so is the only remaining
	 * category.
	 */
	public Boolean RemoveCategory(int categoryID, StringBuilder message) {
		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select COUNT(1) from Transactions where CategoryId=" + categoryID;

		if (DbHelper.ExecuteScalarLong(this.database, query) > 0) {
			message.append(ctx
					.getString(R.string.canontDeleteCategoryInUseByTransactions));
		} else {
			query = "select COUNT(1) from Categories";

			if (DbHelper.ExecuteScalarLong(this.database, query) == 1) {
				message.append(ctx
						.getString(R.string.canontDeleteCategoryOneActive));
			} else {
				// The category's subcategories and its BudgetCategories links are deleted along
				// with it.
				this.database.delete("Categories", "_id="
						+ categoryID, null);
				this.database.delete("SubCategories",
						"ParentCategoryId=" + categoryID, null);
				this.database.delete("BudgetCategories",
						"CategoryId=" + categoryID, null);
				this.database.close();
				return true;
			}
		}
		this.database.close();
		return false;

	}

	/**
	 * Returns the first row SQLite yields, since there is no ORDER BY. On an empty table it
	 * returns a default-constructed model.
	 */
	public GeneralisedCategoryModel GetDefaultCategory() {
		GeneralisedCategoryModel category = new GeneralisedCategoryModel();

		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select * from Categories LIMIT 1";
		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			category = cursorToCategory(c);
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return category;
	}

	public GeneralisedCategoryModel GetNewCategory() {
		GeneralisedCategoryModel category = new GeneralisedCategoryModel();
		category.CategoryID = -1;
		category.CategoryName = ctx.getString(R.string.NewCategory);
		category.CategoryType = GeneralisedCategoryModel.eCategoryType.Expense;
		return category;
	}

	/**
	 * An id with no matching row returns a new, unfilled model rather than null.
	 */
	public GeneralisedCategoryModel GetCategory(int id) {
		GeneralisedCategoryModel category = new GeneralisedCategoryModel();

		this.database = this.databaseHelper.getWritableDatabase();

		String query = "select * from Categories where _id=" + id;
		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			category = cursorToCategory(c);
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return category;
	}

	private GeneralisedCategoryModel cursorToCategory(Cursor cursor) {
		GeneralisedCategoryModel catModel = new GeneralisedCategoryModel();
		// Columns are read by position: _id, CategoryName, then CategoryType. The type column is
		// used as an index into eCategoryType.values().
		catModel.CategoryID = cursor.getInt(0);
		catModel.CategoryName = cursor.getString(1);
		catModel.CategoryType = GeneralisedCategoryModel.eCategoryType
				.values()[cursor.getInt(2)];

		return catModel;
	}

	/**
	 * This is an inner join, so only categories with subcategories appear, one model per
	 * subcategory, sorted by category name and then subcategory name.
	 */
	public List<GeneralisedCategoryModel> GetAllSubCategories() {
		List<GeneralisedCategoryModel> l = new ArrayList<GeneralisedCategoryModel>();

		this.database = this.databaseHelper.getWritableDatabase();

		String query = "select Categories._id, Categories.CategoryName,"
				+ "Categories.CategoryType,SubCategories._id,"
				+ "SubCategories.SubCategoryName from SubCategories join Categories"
				+ " on Categories._id= SubCategories.ParentCategoryId"
				+ "  order by Categories.CategoryName,SubCategories.SubCategoryName";

		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			l.add(cursorToSubCategory(c));
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return l;
	}

	public GeneralisedCategoryModel GetSubCategory(int id) {
		GeneralisedCategoryModel category = new GeneralisedCategoryModel();

		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select Categories._id, Categories.CategoryName,"
				+ "Categories.CategoryType,SubCategories._id,"
				+ "SubCategories.SubCategoryName from SubCategories join Categories"
				+ " on Categories._id= SubCategories.ParentCategoryId"
				+ " where SubCategories._id=" + id;
		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			category = cursorToSubCategory(c);
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return category;
	}

	/**
	 * The left join with LIMIT 1 returns a category even when it has no subcategory; its
	 * SubCategoryID is then -1. The result stays null only when Categories has no rows.
	 */
	public GeneralisedCategoryModel GetDefaultSubCategory() {
		GeneralisedCategoryModel category = null;

		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select Categories._id, Categories.CategoryName,"
				+ "Categories.CategoryType,SubCategories._id,"
				+ "SubCategories.SubCategoryName from Categories left join "
				+ " SubCategories on Categories._id= SubCategories.ParentCategoryId"
				+ " LIMIT 1";
		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			category = cursorToSubCategory(c);
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return category;
	}

	/**
	 * The left join gives one row per subcategory plus one row, with SubCategoryID -1, for each
	 * category that has none.
	 */
	public List<GeneralisedCategoryModel> GetAllConcatenatedCategories() {
		List<GeneralisedCategoryModel> l = new ArrayList<GeneralisedCategoryModel>();

		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select Categories._id, Categories.CategoryName,"
				+ "Categories.CategoryType,SubCategories._id,"
				+ "SubCategories.SubCategoryName from Categories left join"
				+ " SubCategories on Categories._id= SubCategories.ParentCategoryId"
				+ " order by Categories.CategoryName,SubCategories.SubCategoryName";

		Cursor c = this.database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			l.add(cursorToSubCategory(c));
			c.moveToNext();
		}
		c.close();
		this.database.close();
		return l;
	}

	/**
	 * Uses the default category as the parent and marks the subcategory as unsaved with -1, so
	 * UpdateSubCategory will insert it.
	 */
	public GeneralisedCategoryModel GetNewSubCategory() {

		GeneralisedCategoryModel subCategory = GetDefaultCategory();
		subCategory.SubCategoryID = -1;
		subCategory.SubCategoryName = ctx.getString(R.string.NewSubCategory);
		return subCategory;
	}

	public void UpdateSubCategory(GeneralisedCategoryModel subCategory) {
		// A null name is stored as an empty string.
		if (subCategory.SubCategoryName == null)
			subCategory.SubCategoryName = "";
		this.database = this.databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("SubCategoryName", subCategory.SubCategoryName);
		// CategoryID is written as the link to the parent category.
		cv.put("ParentCategoryId", subCategory.CategoryID);
		if (subCategory.SubCategoryID == -1)
			this.database.insert("SubCategories", null, cv);
		else
			this.database.update("SubCategories", cv, "_id="
					+ subCategory.SubCategoryID, null);

		this.database.close();
	}

	/**
	 * Deletes only when no transaction references the subcategory, and returns whether the row was
	 * deleted.
	 */
	public Boolean RemoveSubCategory(int subCategoryID) {
		Boolean b;
		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select COUNT(1) from Transactions where SubCategoryId=" + subCategoryID;

		if (DbHelper.ExecuteScalarLong(this.database, query) == 0) {
			this.database.delete("SubCategories", "_id="
					+ subCategoryID, null);
			b = true;
		} else
			b = false;
		this.database.close();
		return b;

	}

	public Boolean HasSubCategories(int ParentCategoryId) {
		this.database = this.databaseHelper.getWritableDatabase();
		String query = "select COUNT(1) from SubCategories where ParentCategoryId="
				+ ParentCategoryId;

		long num = DbHelper.ExecuteScalarLong(this.database, query);
		this.database.close();
		// True when at least one subcategory has this parent.
		return num == 0 ? false : true;
	}

	private GeneralisedCategoryModel cursorToSubCategory(Cursor cursor) {
		GeneralisedCategoryModel catModel = new GeneralisedCategoryModel();
		catModel.CategoryID = cursor.getInt(0);
		catModel.CategoryName = cursor.getString(1);
		catModel.CategoryType = GeneralisedCategoryModel.eCategoryType
				.values()[cursor.getInt(2)];
		// A category left-joined with no subcategory gives nulls in columns 3 and 4. The ID then
		// becomes -1 and SubCategoryName is left unset.
		if (!cursor.isNull(3))
			catModel.SubCategoryID = cursor.getInt(3);
		else
			catModel.SubCategoryID = -1;
		if (!cursor.isNull(4))
			catModel.SubCategoryName = cursor.getString(4);
		return catModel;
	}
}
