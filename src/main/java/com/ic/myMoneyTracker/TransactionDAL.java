/*
 * Reads and writes the Transactions table through DbHelper and turns each joined row of
 * Transactions, Categories and SubCategories (plus Accounts in GetAllTransactions) into a
 * TransactionModel through cursorToTransaction. Each public method opens the database, runs one
 * query or write, and closes it before returning. Ids, filters and limits are spliced into the SQL
 * text by replacing @ placeholders or by concatenation. Every select must keep the column order
 * that cursorToTransaction reads by position. SaveTransaction negates expense and transfer amounts
 * before it stores them.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.GeneralisedCategoryModel.eCategoryType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionDAL {
	/**
	 * Reassigned by every public method and closed at its end, so it holds no usable connection
	 * between calls.
	 */
	private SQLiteDatabase database;
	private DbHelper databaseHelper;
	/**
	 * Used for the NotDefined label in cursorToTransaction and to build the category and account
	 * DALs in GetNewTransaction.
	 */
	private Context currentContext;

	/**
	 * Inner joins on SubCategories and the budget tables keep only transactions whose category
	 * belongs to the given budget and whose date lies between OpenDate and CloseDate, both ends
	 * included by SQL BETWEEN. It selects 12 columns with no account name.
	 */
	private final String GET_TRANSACTIONS_BY_BUDGET_SUBCATEGORIES = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments "
			+ ",Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,Transactions.TransferToAmmount,"
			+ "SubCategories._id,SubCategories.SubCategoryName "
			+ "from Transactions join Categories on Transactions.CategoryId=Categories._id join SubCategories on Transactions.SubCategoryId=SubCategories._id "
			+ "join BudgetCategories on Categories._id= BudgetCategories.CategoryId join Budgets on Budgets._id= BudgetCategories.BudgetId "
			+ "where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.SubCategoryId=@SubCategoryID "
			+ "order by TransactionDate DESC";

	/**
	 * Left-joins SubCategories but also requires SubCategoryId to be NULL, so it returns only
	 * transactions booked on the category itself, with no sub-category.
	 */
	private final String GET_TRANSACTIONS_BY_BUDGET_CATEGORIES = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments "
			+ ",Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,Transactions.TransferToAmmount,"
			+ "SubCategories._id,SubCategories.SubCategoryName from Transactions join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id "
			+ "join BudgetCategories on Categories._id= BudgetCategories.CategoryId join Budgets on Budgets._id= BudgetCategories.BudgetId "
			+ "where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.CategoryId=@CategoryID " 
			+ "and Transactions.SubCategoryId is NULL order by TransactionDate DESC";
			
	private final String GET_TRANSACTIONS_BY_ACCOUNT_CATEGORY_OR_SUBCATEGORY = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate, "
			+ "Transactions.TransactionComments ,Transactions.TransactionAmmount, Categories.CategoryName,Categories.CategoryType,Categories._id, "
			+ "Transactions.TransferToAccountID,Transactions.TransferToAmmount, SubCategories._id,SubCategories.SubCategoryName " 
			+ "from Transactions left join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id "
			+ "@WhereClause  order by TransactionDate DESC";
	
	
	public TransactionDAL(Context context) {
		databaseHelper = new DbHelper(context);
		currentContext = context;
	}

	public List<TransactionModel> GetAllTransactions(int limit) {
		List<TransactionModel> transactions = new ArrayList<TransactionModel>();

		database = databaseHelper.getWritableDatabase();
		String query;

		// A limit of -1 means no LIMIT clause; any other value is appended, so 10 yields "LIMIT
		// 10" and 0 yields no rows.
		if (limit == -1) {

			// This select adds Accounts.AccountName as column 12, and the inner join on Accounts
			// drops any transaction whose AccountID matches no account.
			query = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments "
					+ ",Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,"
					+ "Transactions.TransferToAmmount,SubCategories._id,SubCategories.SubCategoryName,Accounts.AccountName "
					+ " from Transactions join Accounts on Accounts._id = Transactions.AccountID left join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id "
					+ " order by TransactionDate DESC";
		} else {
			query = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments "
					+ ",Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,"
					+ "Transactions.TransferToAmmount,SubCategories._id,SubCategories.SubCategoryName,Accounts.AccountName "
					+ " from Transactions join Accounts on Accounts._id = Transactions.AccountID left join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id order by TransactionDate DESC LIMIT "
					+ limit;
		}

		Cursor cursor = database.rawQuery(query, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TransactionModel transaction = cursorToTransaction(cursor);
			transactions.add(transaction);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();
		return transactions;
	}

	public List<TransactionModel> GetAllTransactionsByBudgetSubcategories(int limit,int BudgetID,int SubCategoryID) {
		List<TransactionModel> transactions = new ArrayList<TransactionModel>();

		database = databaseHelper.getWritableDatabase();
		String query;

		if (limit == -1) {

			// For example, BudgetID 3 and SubCategoryID 7 give "Budgets._id=3 and
			// Transactions.SubCategoryId=7".
			query = GET_TRANSACTIONS_BY_BUDGET_SUBCATEGORIES.replace("@BudgetID", String.valueOf(BudgetID));
			query = query.replace("@SubCategoryID", String.valueOf(SubCategoryID));
		} else {
			query = GET_TRANSACTIONS_BY_BUDGET_SUBCATEGORIES.replace("@BudgetID", String.valueOf(BudgetID));
			query = query.replace("@SubCategoryID", String.valueOf(SubCategoryID));
			// LIMIT is appended after the ORDER BY already in the template, which is where SQL
			// expects it.
			query = query + " LIMIT " + limit;
		}

		Cursor cursor = database.rawQuery(query, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TransactionModel transaction = cursorToTransaction(cursor);
			transactions.add(transaction);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();
		return transactions;
	}

	
	public List<TransactionModel> GetAllTransactionsByBudgetCategories(int limit,int BudgetID,int CategoryID) {
		List<TransactionModel> transactions = new ArrayList<TransactionModel>();

		database = databaseHelper.getWritableDatabase();
		String query;

		if (limit == -1) {

			query = GET_TRANSACTIONS_BY_BUDGET_CATEGORIES.replace("@BudgetID", String.valueOf(BudgetID));
			query = query.replace("@CategoryID", String.valueOf(CategoryID));
		} else {
			query = GET_TRANSACTIONS_BY_BUDGET_CATEGORIES.replace("@BudgetID", String.valueOf(BudgetID));
			query = query.replace("@CategoryID", String.valueOf(CategoryID));
			query = query + " LIMIT " + limit;
		}

		Cursor cursor = database.rawQuery(query, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TransactionModel transaction = cursorToTransaction(cursor);
			transactions.add(transaction);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();
		return transactions;
	}
	
	
	
	public List<TransactionModel> GetAllTransactionsByAccountCategoryOrSubcategory(int limit, int accountID, int subCategoryID,int categoryId) {
		List<TransactionModel> transactions = new ArrayList<TransactionModel>();

		database = databaseHelper.getWritableDatabase();
		String query;

		// By default it matches the account on either side of a transfer, source or destination,
		// together with one exact sub-category.
		String whereClause = " where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.SubCategoryId=@SubCategoryID ";
		// A subCategoryID of -2 asks for category-level rows instead. For example, account 2 and
		// categoryId 5 give "(Transactions.AccountId=2 or Transactions.TransferToAccountID=2) and
		// Transactions.CategoryId=5 and Transactions.SubCategoryId is NULL".
		if (subCategoryID==-2)
		{
			whereClause = " where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.CategoryId=@CategoryID and " + 
		                  " Transactions.SubCategoryId is NULL ";
			whereClause = whereClause.replace("@CategoryID", String.valueOf(categoryId));
		}
		
		whereClause = whereClause.replace("@AccountID", String.valueOf(accountID));
		// In the -2 branch the clause has no @SubCategoryID placeholder, so this replace changes
		// nothing.
		whereClause = whereClause.replace("@SubCategoryID", String.valueOf(subCategoryID));
		
		if (limit == -1) {

			query = GET_TRANSACTIONS_BY_ACCOUNT_CATEGORY_OR_SUBCATEGORY.replace("@WhereClause", whereClause);
			
		} else {
			query = GET_TRANSACTIONS_BY_ACCOUNT_CATEGORY_OR_SUBCATEGORY.replace("@WhereClause", whereClause);
			query = query + " LIMIT " + limit;
		}

		Cursor cursor = database.rawQuery(query, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TransactionModel transaction = cursorToTransaction(cursor);
			transactions.add(transaction);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();
		return transactions;
	}

	
	/**
	 * Reads columns by position: 0 id, 1 account, 2 date, 3 comments, 4 amount, 5 to 7 category
	 * name, type and id, 8 and 9 transfer account and amount, 10 and 11 sub-category id and name,
	 * and 12 account name when it is selected.
	 */
	private TransactionModel cursorToTransaction(Cursor cursor) {
		TransactionModel model = new TransactionModel();

		model.TransactionID = cursor.getLong(0);
		model.AccountID = cursor.getInt(1);
		// Dates are stored as milliseconds and converted back through DbHelper.
		model.TransactionDate = DbHelper.DateFromMiliseconds(cursor.getLong(2));
		if (cursor.isNull(3) == false) {
			model.TransactionComments = cursor.getString(3);
		}
		model.TransactionAmmount = cursor.getFloat(4);
		
		GeneralisedCategoryModel category = new GeneralisedCategoryModel();
		
		// A null Categories._id means the left join found no category, so the model gets the
		// NotDefined label, type Expense and id -1.
		if (cursor.isNull(7)==false)
		{
			category.CategoryName = cursor.getString(5);
			// The stored type is used as an index into eCategoryType.values(), so it must be a
			// valid ordinal, and reordering the enum changes what stored rows mean.
			category.CategoryType = eCategoryType.values()[cursor.getInt(6)];
			category.CategoryID = cursor.getInt(7);
		}
		else
		{
			category.CategoryName = currentContext.getString(R.string.NotDefined);
			category.CategoryType = eCategoryType.Expense;
			category.CategoryID = -1;
		}
		
		model.Category = category;
		// -1 marks "no transfer" for both the target account and the target amount.
		if (cursor.isNull(8)==false) { model.TransferToAccountID = cursor.getInt(8); } else { model.TransferToAccountID = -1; }
		if (cursor.isNull(9)==false) { model.TransferToAmmount = cursor.getFloat(9); } else { model.TransferToAmmount = -1; }
		
		// -1 marks "no sub-category"; SaveTransaction turns -1 back into NULL.
		if (cursor.isNull(10)==false) { model.Category.SubCategoryID = cursor.getInt(10); } else { model.Category.SubCategoryID = -1; }
		
		if (cursor.isNull(11)==false) { model.Category.SubCategoryName = cursor.getString(11);; }
		
		// account name is last as only some queries select it
		if (cursor.getColumnCount() > 12 && cursor.isNull(12)==false) { model.AccountName = cursor.getString(12);; }
		else
		{
			// Queries that do not select AccountName leave it as an empty string rather than null.
			model.AccountName = "";
		}
		
		return model;
	}

	/**
	 * Returns null when no row has this id; if the loop reads more than one row, the last one
	 * wins.
	 */
	public TransactionModel GetTransaction(long Id) {
		database = databaseHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments "
						+ ",Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,"
						+ "Transactions.TransferToAmmount,  SubCategories._id,SubCategories.SubCategoryName "
						+ " from Transactions left join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id where Transactions._id="
						+ Id, null);

		TransactionModel transaction = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			transaction = cursorToTransaction(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		database.close();

		return transaction;
	}

	/**
	 * Builds an unsaved model in memory: TransactionID -1 makes SaveTransaction insert it, and the
	 * category and account come from their DALs' defaults.
	 */
	public TransactionModel GetNewTransaction() {
		CategoryDAL catDAL = new CategoryDAL(currentContext);
		AccountsDAL accDAL = new AccountsDAL(currentContext);

		TransactionModel transaction = new TransactionModel();
		Date myDate = new Date();
		transaction.TransactionDate = myDate;
		transaction.Category = catDAL.GetDefaultSubCategory();
		transaction.AccountID = accDAL.GetDefaultAccount().Id;
		transaction.TransactionAmmount = 0;
		transaction.TransactionID = -1;
		transaction.TransferToAccountID = -1;
		transaction.TransferToAmmount = 0;

		return transaction;
	}

	/**
	 * Changes the caller's model in place: an Expense or Transfer amount is negated before
	 * storing, so an entered 12.5 is stored as -12.5 and the model now holds -12.5 too.
	 */
	public void SaveTransaction(TransactionModel transaction) {
		database = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CategoryId", transaction.Category.CategoryID);
		cv.put("AccountId", transaction.AccountID);
		cv.put("TransactionDate", DbHelper.DateToMiliseconds(transaction.TransactionDate));
		cv.put("TransactionComments", transaction.TransactionComments);
		
		if (transaction.Category.CategoryType == eCategoryType.Expense) {
			transaction.TransactionAmmount = transaction.TransactionAmmount * -1;
		}
		
		// Only transfers write the TransferTo columns; for other types an update leaves those
		// columns as they were, and an insert does not set them.
		if (transaction.Category.CategoryType == eCategoryType.Transfer)
		{
			cv.put("TransferToAccountID", transaction.TransferToAccountID);
			cv.put("TransferToAmmount", transaction.TransferToAmmount);
			transaction.TransactionAmmount = transaction.TransactionAmmount * -1;
		}
		
		// A SubCategoryID of -1 is stored as NULL, which the category-level queries look for with
		// "is NULL".
		if (transaction.Category.SubCategoryID != -1)
		{
			cv.put("SubCategoryId", transaction.Category.SubCategoryID);
		}
		else
		{
			cv.putNull("SubCategoryId");
		}
		
		cv.put("TransactionAmmount", transaction.TransactionAmmount);
		
		// -1 means the transaction was never saved, so it is inserted; any other id updates the
		// row with that _id.
		if (transaction.TransactionID == -1) {
			database.insert("Transactions", null, cv);
		} else {
			database.update("Transactions", cv, "_id=" + transaction.TransactionID, null);
		}
		database.close();
	}

	/**
	 * Only TransactionID is used; the rest of the model is ignored.
	 */
	public void DeleteTransaction(TransactionModel transaction) {
		database = databaseHelper.getWritableDatabase();
		database.delete("Transactions", "_id=" + transaction.TransactionID, null);
		database.close();
	}

}
