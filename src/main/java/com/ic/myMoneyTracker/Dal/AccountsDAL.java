/*
 * Reads and writes money accounts in a SQLite database through the shared DbHelper instance, and
 * records each write in a history log through HistoryDAL. The three query constants compute each
 * account's balance by adding its startup amount to the sum of the amounts it sent and received,
 * and cursorToAccount turns their rows into AccountModel objects by column position. The default
 * account is kept as the "DefaultAccountID" setting through SettingsDAL, and currency links live
 * in AccountCurrecyAssigment. Most methods call FixDB before touching the database, and failures
 * in the read methods are logged and shown as a toast instead of being thrown.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AccountsDAL{
    Context ctx;
    public AccountsDAL(Context context){
        ctx = context;
        // The history writer is created once here and reused by every write below except
        // UpdateDefaultAccountForCategoryOrSubcategory, which makes its own.
        hdal = new HistoryDAL(ctx);
    }

    private HistoryDAL hdal;

    /**
     * The first union branch gives one row per transaction the account owns (TransactionAmmount),
     * and the second gives one row per transfer into it (TransferToAmmount). Because both joins
     * are left joins, an account with no activity still yields a 0 row from each branch, so its
     * Balance equals its startup amount. Example: startup 100, own amounts -20 and -30, incoming
     * transfer 50, gives -20 + -30 + 50 + 100 = 100. {IsHidden} must be replaced before running.
     * The selected column order is the one cursorToAccount reads by index.
     */
    private static final String GET_ACCOUNTS_QUERY = "select _id,AccountName, SUM (TransactionAmmount) + ifnull(StartupAmount,0) as Balance, CurrencyID,CurrencyName, Icon, ifnull(StartupAmount,0), IsHidden, IsSavingAccount, GUIDID " +
            " from ( select  Accounts._id,Accounts.AccountName, Accounts.StartupAmount, ifnull (Transactions.TransactionAmmount,0) as TransactionAmmount, Currencies._id as CurrencyID,Currencies.Name as CurrencyName, Accounts.Icon, Accounts.SortOrder,Accounts.IsHidden,Accounts.IsSavingAccount," +
            "Accounts.GUIDID from Accounts left join Transactions on Transactions.AccountId = Accounts._id left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
            "union all select  Accounts._id,Accounts.AccountName, Accounts.StartupAmount, ifnull (Transactions.TransferToAmmount,0) as TransactionAmmount, Currencies._id as CurrencyID,Currencies.Name as CurrencyName, Accounts.Icon, Accounts.SortOrder, Accounts.IsHidden, " +
            "Accounts.IsSavingAccount,Accounts.GUIDID from Accounts left join Transactions on Transactions.TransferToAccountID = Accounts._id left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID " +
            "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID)as tbl1  {IsHidden} group by tbl1._id,tbl1.AccountName,tbl1.CurrencyID,tbl1.CurrencyName,tbl1.Icon ,tbl1.StartupAmount,tbl1.IsHidden," +
            "tbl1.IsSavingAccount,tbl1.SortOrder, tbl1.GUIDID order by SortOrder, AccountName";

    private static final String GET_SINGLE_ACCOUNT_QUERY = "select _id,AccountName, SUM (TransactionAmmount) + ifnull(StartupAmount,0) as Balance, CurrencyID,CurrencyName, Icon, ifnull(StartupAmount,0), IsHidden, IsSavingAccount, " +
            "GUIDID from ( select  Accounts._id,Accounts.AccountName, Accounts.StartupAmount, ifnull (Transactions.TransactionAmmount,0) as TransactionAmmount, Currencies._id as CurrencyID,Currencies.Name as CurrencyName, " +
            "Accounts.Icon, Accounts.IsHidden,Accounts.IsSavingAccount, Accounts.GUIDID from Accounts left join Transactions on Transactions.AccountId = Accounts._id left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
            "union all select  Accounts._id,Accounts.AccountName,  Accounts.StartupAmount, ifnull (Transactions.TransferToAmmount,0) as TransactionAmmount, Currencies._id as CurrencyID,Currencies.Name as CurrencyName, Accounts.Icon, Accounts.IsHidden," +
            "Accounts.IsSavingAccount, Accounts.GUIDID from Accounts left join Transactions on Transactions.TransferToAccountID = Accounts._id left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID " +
            "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID )as tbl1  where _id= '@ID' group by tbl1._id,tbl1.AccountName,tbl1.CurrencyID,tbl1.CurrencyName,tbl1.Icon ,tbl1.StartupAmount,tbl1.IsHidden, " +
            "tbl1.IsSavingAccount,  tbl1.GUIDID";

    private static final String GET_SINGLE_ACCOUNT_QUERYByGUID = "select _id,AccountName, SUM (TransactionAmmount) + ifnull(StartupAmount,0) as Balance, CurrencyID,CurrencyName, Icon, ifnull(StartupAmount,0), IsHidden, IsSavingAccount," +
            "GUIDID from ( select  Accounts._id,Accounts.AccountName, Accounts.StartupAmount, ifnull (Transactions.TransactionAmmount,0) as TransactionAmmount, Currencies._id as CurrencyID,Currencies.Name as CurrencyName, Accounts.Icon, " +
            "Accounts.IsHidden,Accounts.IsSavingAccount,Accounts.GUIDID from Accounts left join Transactions on Transactions.AccountId = Accounts._id left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID " +
            "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID union all select  Accounts._id,Accounts.AccountName,  Accounts.StartupAmount, ifnull (Transactions.TransferToAmmount,0) as TransactionAmmount, " +
            "Currencies._id as CurrencyID,Currencies.Name as CurrencyName, Accounts.Icon, Accounts.IsHidden,Accounts.IsSavingAccount,Accounts.GUIDID from Accounts left join Transactions on Transactions.TransferToAccountID = Accounts._id " +
            "left join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID )as tbl1  where GUIDID= '@ID' group by tbl1._id," +
            "tbl1.AccountName,tbl1.CurrencyID,tbl1.CurrencyName,tbl1.Icon ,tbl1.StartupAmount,tbl1.IsHidden, tbl1.IsSavingAccount, tbl1.GUIDID ";

    /**
     * Returns the open cursor rather than a list, so the caller is responsible for closing it.
     * With includeHidden the placeholder becomes empty and every account is returned, including
     * saving accounts.
     */
    public Cursor GetAllAccounts(boolean includeHidden){
        DbHelper.getInstance(ctx).FixDB();
        String query = GET_ACCOUNTS_QUERY;
        if(includeHidden)
        {
            query = query.replace("{IsHidden}","");
        }
        else {
            // NULL in IsHidden counts as visible, matching how cursorToAccount maps NULL to false.
            query = query.replace("{IsHidden}", " where IsHidden is NULL or IsHidden=0");
        }
	    SQLiteDatabase db= DbHelper.getInstance(ctx).getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }
    /**
     * Stores each account's position in the given list as its SortOrder. For example, a list
     * holding ids 7 and 3 writes SortOrder "0" for account 7 and "1" for account 3.
     * GET_ACCOUNTS_QUERY orders by this value first and by name second.
     */
    public void UpdateSorting(ArrayList<AccountModel> values){

        SQLiteDatabase db= DbHelper.getInstance(ctx).getWritableDatabase();
        for(int i=0;i<values.size();i++)
        {
            ContentValues cv = new ContentValues();
            cv.put("SortOrder", String.valueOf(i));
            String where = "_id="+ String.valueOf(values.get(i).Id);
            db.update("Accounts", cv, where,null);
            // The history entry stores the same where clause with a "where " prefix, so it
            // describes exactly the update just applied.
            hdal.InsertItem(cv,"Accounts", HistoryDAL.eOperation.Update, "where "+where);
        }
    }
    /**
     * Returns null when no row matches or when an error is caught. The model is also enriched with
     * the default flag and with the currency from CurrencyDAL.
     */
    public AccountModel GetAccount(int accountId){
        DbHelper.getInstance(ctx).FixDB();
        AccountModel result = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            String query = GET_SINGLE_ACCOUNT_QUERY;
            query = query.replace("@ID", String.valueOf(accountId));
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            // The loop keeps only the last row. The query groups by currency as well, so an
            // account linked to several currencies would produce several rows.
            while (!cursor.isAfterLast()) {
                result = new AccountModel();
                result = cursorToAccount(cursor);
                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();

            if (result != null){
                SettingsDAL setDal = new SettingsDAL(ctx);
                // If the setting is absent, -1 is used, and that never matches a real row id.
                String defAccId = setDal.GetSetting("DefaultAccountID");
                int defAccountdid = -1;
                if (defAccId!=null)
                    defAccountdid = Integer.valueOf(defAccId);
                if (result.Id == defAccountdid)
                    result.UseByDefault = true;
                CurrencyDAL chDal = new CurrencyDAL(ctx);
                // The currency from the query is overwritten by the CurrencyDAL lookup, and -1
                // marks an account with no currency.
                CurrencyModel curModel = chDal.GetAccountCurrency(result.Id);
                if (curModel!=null){
                    result.CurrencyID = curModel.ID;
                    result.CurrencyName = curModel.Name;
                }
                else {
                    result.CurrencyID = -1;
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e("throwable","error",ex);
            Toast.makeText(ctx,"Get Account Error",Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * Unlike GetAccount, this method does not call FixDB and does not set UseByDefault, so that
     * flag keeps whatever value AccountModel starts with.
     */
    public AccountModel GetAccountByGUID(String accountId){
        AccountModel result = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            String query = GET_SINGLE_ACCOUNT_QUERYByGUID;
            // the GUID is bound as a parameter instead of being pasted into the SQL
            query = query.replace("'@ID'", "?");
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(accountId)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = new AccountModel();
                result = cursorToAccount(cursor);
                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();

            if (result != null){
                CurrencyDAL chDal = new CurrencyDAL(ctx);
                CurrencyModel curModel = chDal.GetAccountCurrency(result.Id);
                if (curModel!=null){
                    result.CurrencyID = curModel.ID;
                    result.CurrencyName = curModel.Name;
                }
                else {
                    result.CurrencyID = -1;
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e("throwable","error",ex);
            Toast.makeText(ctx,"Get Account Error",Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * Returns an empty string when no account has this id. Errors are not caught here, unlike in
     * the other read methods.
     */
    public String GetAccountName(int accountId){
        DbHelper.getInstance(ctx).FixDB();
        String result ="";
            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            String query = "Select AccountName From Accounts where _id=@ID";
            query = query.replace("@ID", String.valueOf(accountId));
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = cursor.getString(0);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

        return result;
    }
    /**
     * Inserts the account when Id is -1, otherwise updates it. It returns false without writing
     * anything only when the account is being hidden and no other visible account exists.
     */
    public boolean UpdateAccount(AccountModel account){
        DbHelper.getInstance(ctx).FixDB();
        SQLiteDatabase db= DbHelper.getInstance(ctx).getWritableDatabase();
        if (account.IsHidden){
            // Counts visible accounts other than this one. For example, with visible accounts 1
            // and 2, hiding account 2 counts 1 and goes ahead, but afterwards hiding account 1
            // counts 0 and is refused.
            String query = "select COUNT(1) from Accounts where (IsHidden is NULL or IsHidden=0) and _id!="+(account.Id);
            long temp = DbHelper.ExecuteScalarLong(db,query);
            if (temp==0)
                return false;
        }

        // A GUID is assigned once and then kept on every later save, because only a null value is
        // replaced.
        if (account.GuidID == null)
        {
            account.GuidID = UUID.randomUUID().toString();
        }
        ContentValues values = new ContentValues();
        values.put("AccountName",account.AccountName);
        values.put("Icon", account.IconID);
        values.put("GUIDID", account.GuidID);
        values.put("StartupAmount",(account.StartupAmount));
        // Booleans are stored as 1 and 0, and cursorToAccount treats only 1 as true.
        if (account.IsHidden)
        {
            values.put("IsHidden",1);
        }
        else {
            values.put("IsHidden",0);
        }
        if (account.IsSavingAccount)
        {
            values.put("IsSavingAccount",1);
        }
        else {
            values.put("IsSavingAccount",0);
        }
        // A SortOrder of 0 or less is not written, so an update keeps the stored order and an
        // insert leaves the column to its table default.
        if (account.SortOrder > 0){
            values.put("SortOrder",(account.SortOrder));
        }
        if (account.Id == -1)
        {
            long række = db.insert("Accounts",null, values);
            // The new row id is written back into the model, so the currency link and the default
            // setting below refer to the inserted account.
            account.Id = (int)række;
            hdal.InsertItem(values,"Accounts", HistoryDAL.eOperation.Insert,null);
        }
        else {
            db.update("Accounts", values, "_id=" + account.Id, null);
            hdal.InsertItem(values,"Accounts", HistoryDAL.eOperation.Update,"where _id="+ account.Id);
        }

        // A currency of -1 leaves existing links untouched. Otherwise all links for the account
        // are deleted before one is inserted, so after this save the account has exactly one
        // currency link.
        if (account.CurrencyID != -1) {

            db.delete("AccountCurrecyAssigment", "AccountID=" + account.Id, null);
            hdal.InsertItem("Delete from AccountCurrecyAssigment where AccountID="+ account.Id);
            ContentValues cv = new ContentValues();
            cv.put("AccountID", (account.Id));
            cv.put("CurrecyID", (account.CurrencyID));
            db.insert("AccountCurrecyAssigment", null, cv);
            hdal.InsertItem(cv,"AccountCurrecyAssigment", HistoryDAL.eOperation.Insert,null);
        }

        SettingsDAL setDal = new SettingsDAL(ctx);
        // Marking the account as default overwrites any previous default. Unmarking it resets the
        // setting to "-1", but only when this account was the default, so another account's
        // default status is never cleared here.
        if (account.UseByDefault){
            setDal.UpdateSetting("DefaultAccountID",String.valueOf(account.Id));
        }
        else {
            String defAccId = setDal.GetSetting("DefaultAccountID","-1");
            int defAccountdid = Integer.valueOf(defAccId);

            if (defAccountdid == account.Id)
                setDal.UpdateSetting("DefaultAccountID","-1");
        }

        return true;
    }
    /**
     * With force, the account and every row referring to it (transactions in either direction,
     * planned transactions, SMS templates, debts and the currency link) are deleted, and the
     * visible-account check is skipped. Without force, the method returns Error or Warning and
     * deletes nothing when a check fails.
     */
    public DbHelper.eOperationResults RemoveAccount(int accountId,boolean force){
        DbHelper.getInstance(ctx).FixDB();
        SQLiteDatabase db= DbHelper.getInstance(ctx).getWritableDatabase();
        if (force) {
            db.delete("AccountCurrecyAssigment", "AccountID=" + accountId, null);
            db.delete("Accounts", "_id=" + accountId,null);
            db.delete("Transactions", "AccountId=" + accountId, null);
            db.delete("Transactions", "TransferToAccountID=" + accountId, null);
            db.delete("PlannedTransactions", "AccountId=" + accountId, null);
            db.delete("PlannedTransactions", "TransferToAccountID=" + accountId, null);
            db.delete("SmsTemplate", "TransferToAccountID=" + accountId, null);
            db.delete("SmsTemplate", "AccountID=" + accountId, null);
            db.delete("Debt", "AccountID=" + accountId, null);

            // History entries are written after the deletes and repeat each one as SQL text.
            hdal.InsertItem("Delete from AccountCurrecyAssigment where AccountID=" + accountId);
            hdal.InsertItem("Delete from Accounts where _id=" + accountId);
            hdal.InsertItem("Delete from Transactions where AccountId=" + accountId);
            hdal.InsertItem("Delete from Transactions where TransferToAccountID=" + accountId);
            hdal.InsertItem("Delete from PlannedTransactions where AccountId=" + accountId);
            hdal.InsertItem("Delete from PlannedTransactions where TransferToAccountID=" + accountId);
            hdal.InsertItem("Delete from Debt where AccountID=" + accountId);
            hdal.InsertItem("Delete from SmsTemplate where AccountID=" + accountId);
            hdal.InsertItem("Delete from SmsTemplate where TransferToAccountID=" + accountId);
        }
        else
        {
            String query = "select COUNT(1) from Accounts where (IsHidden is NULL or IsHidden=0) and _id!="+accountId;
            long temp = DbHelper.ExecuteScalarLong(db,query);
            // The count covers the visible accounts other than this one, so removal is refused
            // whenever no other visible account would remain.
            if (temp==0)
                return DbHelper.eOperationResults.Error;

            // Any transaction that the account sent or received blocks a non-forced removal with
            // Warning. The caller can then retry with force, which also deletes those
            // transactions.
            query = "select COUNT(1) from Transactions where AccountId="+accountId+" or TransferToAccountID="+accountId;
            temp = DbHelper.ExecuteScalarLong(db,query);
            if (temp>0)
                return DbHelper.eOperationResults.Warning;

            query = "select COUNT(1) from PlannedTransactions where AccountId="+accountId+" or TransferToAccountID="+accountId;
            temp = DbHelper.ExecuteScalarLong(db,query);
            if (temp>0)
                return DbHelper.eOperationResults.Warning;

            // Debts, SMS templates and the currency link do not block removal. They are deleted
            // along with the account.
            db.delete("AccountCurrecyAssigment", "AccountID=" + accountId, null);
            db.delete("Accounts", "_id=" + accountId,null);
            db.delete("Debt", "AccountID=" + accountId, null);
            db.delete("SmsTemplate", "TransferToAccountID=" + accountId, null);
            db.delete("SmsTemplate", "AccountID=" + accountId, null);
            hdal.InsertItem("Delete from SmsTemplate where AccountID=" + accountId);
            hdal.InsertItem("Delete from SmsTemplate where TransferToAccountID=" + accountId);
            hdal.InsertItem("Delete from AccountCurrecyAssigment where AccountID="+ accountId);
            hdal.InsertItem("Delete from Accounts where _id="+ accountId);
            hdal.InsertItem("Delete from Debt where AccountID=" + accountId);
        }
        return DbHelper.eOperationResults.Ok;
    }
    /**
     * Builds a list of AccountModel objects instead of returning a cursor. Both branches exclude
     * saving accounts, and includeHidden only decides whether hidden accounts are kept.
     */
    public List<AccountModel> GetAllAccountsList(Boolean includeHidden){

        DbHelper.getInstance(ctx).FixDB();
        String query = GET_ACCOUNTS_QUERY;
        if(includeHidden)
        {
            query = query.replace("{IsHidden}", "where IsSavingAccount is NULL or IsSavingAccount=0");
        }
        else {
            query = query.replace("{IsHidden}", " where (IsHidden is NULL or IsHidden=0) and (IsSavingAccount is NULL or IsSavingAccount=0)");
        }
        ArrayList<AccountModel> accountModels = new ArrayList<>();
        try {
            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AccountModel acc = cursorToAccount(cursor);

                accountModels.add(acc);
                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();
        }
        catch (Throwable ex)
        {
            Log.e("throwable","error",ex);
            Toast.makeText(ctx,"Get Account Error",Toast.LENGTH_LONG).show();
        }

        return accountModels;
    }

    /**
     * An accountId of -1 means no change. The category takes priority, and the subcategory is
     * updated only when categoryID is -1.
     */
    public void UpdateDefaultAccountForCategoryOrSubcategory(int categoryID,int subcategoryID,int accountId){
        if (accountId == -1)
            return;

        try {
            HistoryDAL hdal = new HistoryDAL(ctx);
            SQLiteDatabase db = DbHelper.getInstance(ctx).getWritableDatabase();
            String que="";
            if (categoryID != -1){
                que = "update Categories set DefaultAccountId="+accountId+" where _id="+categoryID;
                db.execSQL(que);
                hdal.InsertItem(que);
            }
            else
            if (subcategoryID != -1){
              que = "update SubCategories set DefaultAccountId="+accountId+" where _id="+subcategoryID;
                db.execSQL(que);
                hdal.InsertItem(que);
            }
        }
        catch (Throwable ex){
            Log.e("GetDefaultAccountForCategoryOrSubcategory","ERROR",ex);
        }

    }

    /**
     * Returns null when both ids are -1, when the stored DefaultAccountId is NULL, or when the
     * referenced account no longer exists. The category is checked first, in the same order as the
     * update method above.
     */
    public AccountModel GetDefaultAccountForCategoryOrSubcategory(int categoryID,int subcategoryID){
        AccountModel result = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            AccountsDAL acDal = new AccountsDAL(ctx);
            if (categoryID != -1){
                String que = "select DefaultAccountId  from Categories  where _id="+categoryID;
                Cursor cursor = db.rawQuery(que, null);

                cursor.moveToFirst();
                int accountId = -1;
                while (!cursor.isAfterLast()) {
                    // A NULL column leaves accountId at -1, which skips the lookup below.
                    if (!cursor.isNull(0)) {
                        accountId = cursor.getInt(0);
                    }
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
                if (accountId != -1)
                    result = acDal.GetAccount(accountId);
            }
            else
            if (subcategoryID != -1){
                String que = "select DefaultAccountId  from SubCategories  where _id="+subcategoryID;
                Cursor cursor = db.rawQuery(que, null);

                cursor.moveToFirst();
                int accountId = -1;
                while (!cursor.isAfterLast()) {
                    if (!cursor.isNull(0)) {
                        accountId = cursor.getInt(0);
                    }
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
                if (accountId != -1)
                    result = acDal.GetAccount(accountId);
            }
        }
        catch (Throwable ex){
            Log.e("GetDefaultAccountForCategoryOrSubcategory","ERROR",ex);
        }
        return result;
    }
    /**
     * Resolves the account to preselect. It uses the stored default when that account exists and
     * is visible, and otherwise the first visible account in sort order.
     */
    public AccountModel GetDefaultAccount(){
        DbHelper.getInstance(ctx).FixDB();
        AccountModel account = null;
        SettingsDAL setDal = new SettingsDAL(ctx);
        String accountId = setDal.GetSetting("DefaultAccountID");
        // Starts from a blank model with a fresh GUID. When no setting exists and there are no
        // visible accounts, this blank model is what gets returned.
        account = new AccountModel();
        account.GuidID = UUID.randomUUID().toString();
        if (accountId == null){
            String query = GET_ACCOUNTS_QUERY;
            // Appending LIMIT 1 after the order by clause yields the first visible account by
            // SortOrder and then by name.
            query = query.replace("{IsHidden}", " where IsHidden is NULL or IsHidden=0 ") + " LIMIT 1";

            SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                account = cursorToAccount(cursor);

                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();


	        CurrencyDAL chDal = new CurrencyDAL(ctx);
	        // Only this branch refreshes the currency through CurrencyDAL. The fallback branch
	        // below keeps the currency read by the query.
	        CurrencyModel curModel = chDal.GetAccountCurrency(account.Id);
	        if (curModel!=null){
		        account.CurrencyID = curModel.ID;
		        account.CurrencyName = curModel.Name;
	        }
	        else {
		        account.CurrencyID = -1;
	        }

        }
        else {
            // A setting of "-1", written when the default was cleared, matches no row, so
            // GetAccount returns null and the fallback below runs.
            account = GetAccount(Integer.valueOf(accountId));
        	if (account!=null && account.IsHidden)
        	    account = null;

            // In this fallback, account stays null if no visible account exists, unlike the branch
            // above that returns a blank model.
            if (account == null) {
                String query = GET_ACCOUNTS_QUERY;
                query = query.replace("{IsHidden}", " where IsHidden is NULL or IsHidden=0") + " LIMIT 1";
                SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
                Cursor cursor = db.rawQuery(query, null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    account = cursorToAccount(cursor);

                    cursor.moveToNext();
                }

                // make sure to close the cursor
                cursor.close();
            }
        }

        return account;
    }
    /**
     * Reads columns by position, so every query passed here must select id, name, balance,
     * currency id, currency name, icon, startup amount, hidden, saving flag and GUID in that
     * order. NULL values become -1, an empty string, the default icon, false and null
     * respectively.
     */
    private AccountModel cursorToAccount(Cursor cursor) {
        AccountModel acc = new AccountModel();
        acc.Id = cursor.getInt(0);
        acc.AccountName = cursor.getString(1);
        acc.Balance = cursor.getFloat(2);
        if (!cursor.isNull(3)) {
            acc.CurrencyID = cursor.getInt(3);
        } else {
            acc.CurrencyID = -1;
        }
        if (!cursor.isNull(4)) {
            acc.CurrencyName = cursor.getString(4);
        } else {
            acc.CurrencyName = "";
        }
        if (!cursor.isNull(5)) {
            acc.IconID = cursor.getInt(5);
        } else {
            acc.IconID = R.drawable.waccount_icon_001;
        }
        acc.StartupAmount = cursor.getFloat(6);
        if (!cursor.isNull(7)) {
            // Only the value 1 counts as true, so any other stored number reads as false.
            if (cursor.getInt(7)==1)
                acc.IsHidden = true;
            else
                acc.IsHidden = false;
        }
        else
        {
            acc.IsHidden = false;
        }
        if (!cursor.isNull(8)) {
            if (cursor.getInt(8)==1)
                acc.IsSavingAccount = true;
            else
                acc.IsSavingAccount = false;
        }
        else
        {
            acc.IsSavingAccount = false;
        }
        if (!cursor.isNull(9)) {
            acc.GuidID = cursor.getString(9);

        } else {
            acc.GuidID = null;
        }
        return acc;
    }
}
