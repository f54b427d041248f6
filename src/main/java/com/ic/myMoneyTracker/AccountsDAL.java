/*
 * Reads and writes the Accounts table through DbHelper and computes each account's balance from
 * Transactions. Every method except GetAllAccounts opens the database, runs its work and closes it
 * before returning. GetAllAccounts leaves the database open along with the cursor it returns, and
 * closes any previously opened handle on its next call. Ids are written into SQL text directly
 * rather than bound as parameters.
 */
package com.ic.myMoneyTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AccountsDAL {

	/**
	 * The balance is the sum of TransactionAmmount over rows where the account is the source, plus
	 * TransferToAmmount over rows where it is the transfer target. The left joins keep accounts
	 * that have no transactions, and rows come out ordered by name.
	 */
	private static final String GET_ACCOUNTS_QUERY = "select _id,AccountName, SUM (TransactionAmmount) as Balance from ( "
			+ "select  Accounts._id,Accounts.AccountName, Transactions.TransactionAmmount from Accounts left join Transactions on Transactions.AccountId = Accounts._id "
			+ "union all select  Accounts._id,Accounts.AccountName,Transactions.TransferToAmmount from Accounts left join Transactions on Transactions.TransferToAccountID = Accounts._id "
			+ ")as tbl1 group by tbl1._id,tbl1.AccountName order by AccountName";

	private static final String GET_SINGLE_ACCOUNT_QUERY = "select _id,AccountName, SUM (TransactionAmmount) as Balance from ( "
			+ "select  Accounts._id,Accounts.AccountName, Transactions.TransactionAmmount from Accounts left join Transactions on Transactions.AccountId = Accounts._id "
			+ "union all select  Accounts._id,Accounts.AccountName,Transactions.TransferToAmmount from Accounts left join Transactions on Transactions.TransferToAccountID = Accounts._id "
			+ ")as tbl1 "
			+ " where _id= @ID "
			+ "group by tbl1._id,tbl1.AccountName";

	private DbHelper databaseHelper;
	private SQLiteDatabase database = null;
	Context ctx;

	public AccountsDAL(Context context) {
		databaseHelper = new DbHelper(context);
		ctx = context;
	}

	/**
	 * The caller owns the returned cursor and must close it. The database stays open until the
	 * next call or until another method replaces the handle.
	 */
	public Cursor GetAllAccounts() {
		if (database != null) {
			database.close();
		}
		database = databaseHelper.getWritableDatabase();
		Cursor c = database.rawQuery(GET_ACCOUNTS_QUERY, null);
		return c;
	}

	public AccountModel GetAccount(int id) {
		AccountModel account = new AccountModel();
		database = databaseHelper.getWritableDatabase();
		String query = GET_SINGLE_ACCOUNT_QUERY.replace("@ID", String.valueOf(id));
		Cursor c = database.rawQuery(query, null);
		// When no row matches, the loop does not run and the blank AccountModel is returned with
		// Id 0 and a null name. If several rows match, the last one wins.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			account = cursorToAccount(c);
			c.moveToNext();
		}
		c.close();
		database.close();

		return account;
	}

	public String GetAccountName(int id) {
		AccountModel account = new AccountModel();
		database = databaseHelper.getWritableDatabase();
		String query = "Select AccountName From Accounts where _id=@ID";
		query = query.replace("@ID", String.valueOf(id));
		Cursor c = database.rawQuery(query, null);
		c.moveToFirst();
		// This value stays in place when no account has the given id.
		String rez = "";
		while (!c.isAfterLast()) {
			rez = c.getString(0);
			c.moveToNext();
		}
		c.close();
		database.close();

		return rez;
	}

	public void UpdateAccount(AccountModel account) {
		database = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("AccountName", account.AccountName);
		// An Id of -1 marks a new account. Only the name is stored, because the balance is derived
		// from transactions.
		if (account.Id == -1) {
			// add new account
			database.insert("Accounts", null, cv);
		} else {
			// update existing account
			database.update("Accounts", cv, "_id=" + account.Id, null);
		}
		database.close();
	}

	public Boolean RemoveAccount(int accountID, StringBuilder message) {
		Boolean rez = false;

		database = databaseHelper.getWritableDatabase();
		// Only transactions that use this account as their source AccountId are counted here.
		String query = "select COUNT(1) from Transactions where AccountId="
				+ accountID;
		long count = DbHelper.ExecuteScalarLong(database, query);
		if (count > 0) {
			message.append(ctx
					.getString(R.string.canontDeleteAccountInUseByTransactions));
		} else {
			query = "select COUNT(1) from Accounts";
			count = DbHelper.ExecuteScalarLong(database, query);

			// Deletion proceeds only when the count is not 1, so the last remaining account is
			// kept. For example, with 3 accounts the row is deleted and true is returned.
			if (count != 1) {
				database.delete("Accounts", "_id=" + accountID, null);
				rez = true;
			} else {
				message.append(ctx.getString(R.string.canontDeleteAccountOneActive));
			}
		}

		database.close();
		return rez;
	}

	public List<AccountModel> GetAllAccountsList() {
		List<AccountModel> accountsList = new ArrayList<AccountModel>();

		database = databaseHelper.getWritableDatabase();
		Cursor c = database.rawQuery(GET_ACCOUNTS_QUERY, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			AccountModel account = cursorToAccount(c);
			accountsList.add(account);
			c.moveToNext();
		}
		c.close();
		database.close();

		return accountsList;
	}

	public AccountModel GetDefaultAccount() {
		AccountModel account = new AccountModel();

		database = databaseHelper.getWritableDatabase();
		// LIMIT is appended after the ORDER BY, so the default account is the first one
		// alphabetically by name.
		Cursor c = database.rawQuery(GET_ACCOUNTS_QUERY + " LIMIT 1", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			account = cursorToAccount(c);
			c.moveToNext();
		}
		c.close();
		database.close();

		return account;
	}

	/**
	 * The column indexes 0, 1 and 2 follow the select order _id, AccountName, Balance shared by
	 * both account queries.
	 */
	private AccountModel cursorToAccount(Cursor cursor) {
		AccountModel account = new AccountModel();
		account.Id = cursor.getInt(0);
		account.AccountName = cursor.getString(1);
		account.Balance = cursor.getFloat(2);

		return account;
	}

}
