/*
 * Reads and writes rows of the SQLite Transactions table and turns them into TransactionModel
 * objects, joined with categories, subcategories, accounts and account currencies. Each query that
 * yields TransactionModel objects builds SQL text, runs it on the DbHelper singleton's readable
 * database and passes each cursor row to cursorToTransaction. That mapper reads columns by
 * position, so every select list must keep the same column order. Three list methods also attach
 * per-day income and expense from GroupsReportingDAL to the first row of each day. SaveTransaction
 * and DeleteTransaction change rows and log each change through HistoryDAL, and ExportToCSV writes
 * every transaction to a CSV file under the public Downloads folder.
 */
package com.ic.myMoneyTracker.Dal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DailyBallanceModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TransactionDAL
{
    private final String GET_TRANSACTIONS_BY_BUDGET_SUBCATEGORIES = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments ,Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,Transactions.TransferToAmmount, SubCategories._id,SubCategories.SubCategoryName,'' as AccountName ,currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  from Transactions join Categories on Transactions.CategoryId=Categories._id join SubCategories on Transactions.SubCategoryId=SubCategories._id join BudgetCategories on Categories._id= BudgetCategories.CategoryId join Budgets on Budgets._id= BudgetCategories.BudgetId left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.SubCategoryId=@SubCategoryID order by TransactionDate DESC";
    private final String GET_TRANSACTIONS_BY_BUDGET_CATEGORIES = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate,Transactions.TransactionComments ,Transactions.TransactionAmmount,Categories.CategoryName,Categories.CategoryType,Categories._id,Transactions.TransferToAccountID,Transactions.TransferToAmmount,SubCategories._id,SubCategories.SubCategoryName,'' as AccountName ,currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  from Transactions join Categories on Transactions.CategoryId=Categories._id left join SubCategories on Transactions.SubCategoryId=SubCategories._id join BudgetCategories on Categories._id= BudgetCategories.CategoryId join Budgets on Budgets._id= BudgetCategories.BudgetId left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.CategoryId=@CategoryID and Transactions.SubCategoryId is NULL order by TransactionDate DESC";
    private final String GET_TRANSACTIONS_BY_ACCOUNT_CATEGORY_OR_SUBCATEGORY = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate, Transactions.TransactionComments ,Transactions.TransactionAmmount, Categories.CategoryName,Categories.CategoryType,Categories._id, Transactions.TransferToAccountID,Transactions.TransferToAmmount, SubCategories._id,SubCategories.SubCategoryName,'' as AccountName ,currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  from Transactions left join Categories on Transactions.CategoryId=Categories._id  left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId   left join Accounts as ToAccount  on ToAccount._id=Transactions.TransferToAccountID  left join SubCategories on Transactions.SubCategoryId=SubCategories._id left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID @WhereClause  order by TransactionDate DESC";
    private final String GET_MOST_EXPENSIVE_TRANSACTIONS = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate, Transactions.TransactionComments ,Transactions.TransactionAmmount, Categories.CategoryName,Categories.CategoryType,Categories._id, Transactions.TransferToAccountID,Transactions.TransferToAmmount, SubCategories._id,SubCategories.SubCategoryName,'' as AccountName ,currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  from Transactions left join Categories on Transactions.CategoryId=Categories._id  left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId   left join Accounts as ToAccount  on ToAccount._id=Transactions.TransferToAccountID  left join SubCategories on Transactions.SubCategoryId=SubCategories._id left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID @WhereClause  order by Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) asc";
    private final String GET_TRANSACTIONS_BY_LOCATION = "select Transactions._id,Transactions.AccountId,Transactions.TransactionDate, Transactions.TransactionComments ,Transactions.TransactionAmmount, Categories.CategoryName,Categories.CategoryType,Categories._id, Transactions.TransferToAccountID,Transactions.TransferToAmmount, SubCategories._id,SubCategories.SubCategoryName,'' as AccountName ,currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  from Transactions left join Categories on Transactions.CategoryId=Categories._id  left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId  left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId left join SubCategories on Transactions.SubCategoryId=SubCategories._id left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID @WhereClause  order by TransactionDate DESC";

    /**
     * Used to open the DbHelper singleton and to load string resources. ExportToCSV and
     * GetExportFile cast it to Activity to post toasts, so those two need an Activity here.
     */
    private Context currentContext;
    /**
     * Read once in the constructor, so this instance does not see later changes to the setting.
     * When false, SaveTransaction rounds both amounts to whole units before storing them.
     */
    private boolean shouldShowPenny;

    /**
     * Directory prefix joined to the bare file name stored in the Photo column to form
     * PhotoFileAbsolutePath; SaveTransaction reduces the path back to the name.
     */
    private String photoStorageDir;

    /**
     * currDal and accDal are used only by MakeCSVDataRow, to look up the target account and its
     * currency for transfer rows.
     */
    private CurrencyDAL currDal;
    private AccountsDAL accDal;
    /**
     * History log written after every insert, update and delete done by SaveTransaction and
     * DeleteTransaction.
     */
    private HistoryDAL hdal;

    /**
     * Every helper DAL gets the same context. The photo directory and the penny setting are read
     * here once and kept for the object's lifetime.
     */
    public TransactionDAL(Context currentContext)
    {
        this.currentContext = currentContext;
        accDal = new AccountsDAL(currentContext);
        currDal = new CurrencyDAL(currentContext);
        hdal = new HistoryDAL(currentContext);

        TransactionPictureHelper pictureHelper = new TransactionPictureHelper();
        photoStorageDir =   pictureHelper.GetPhotoStorageDir();

        shouldShowPenny = NumberFormatHelper.ShouldShowPenny(currentContext);

    }

    /**
     * Groups all transactions by comment text and returns up to 200 distinct comments, most used
     * first. count() skips NULLs, so the group of transactions without a comment counts 0 and
     * sorts last. cursor.getString returns null for that group, so the list can contain one null
     * entry.
     */
    public List<String> GetMostUsedCommments()
    {
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        List<String> comments = new ArrayList<String>();
        final String query =
                "select TransactionComments, count (transactionComments) as transCount from Transactions group by TransactionComments\t order by transCount desc LIMIT 200";
        Cursor cursor = database.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned; the same holds for every read loop below.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            comments.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        return comments;
    }

    /**
     * Returns the newest numberOfRecords transactions across all accounts, or all of them when
     * numberOfRecords is -1. Each row carries the account name and the extended columns, and the
     * first transaction of each calendar day also gets that day's income and expense totals.
     */
    public List<TransactionModel> GetAllTransactions(int numberOfRecords)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        // The inner join with Accounts drops any transaction whose AccountID has no account row.
        // The 27 selected columns reach index 26 (SavingGUIDId), so cursorToTransaction fills
        // every field except the two alternative-currency ones.
        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                ",Transactions.DebtID, DebtInitialTransaction, Transactions.DeviceID, Transactions.Photo,Transactions.GUIDID " +
                ", Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription" +
        ", Transactions.SavingGUIDId " +
        "from Transactions " +
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "order by TransactionDate DESC";

        final String allTransactionsSQL=allTransactionsSQLNoLimit +" LIMIT " + numberOfRecords;

        Cursor cursor;

        // Only -1 selects the text without a LIMIT clause; any other value, including 0, is
        // appended as the row limit.
        if (numberOfRecords==-1)
            cursor=database.rawQuery(allTransactionsSQLNoLimit,null);
        else
                cursor=database.rawQuery(allTransactionsSQL, null);


        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        // Rows are newest first, so the last element holds the oldest date and the first the
        // newest, and the balance is requested for that span. With no rows ballance stays null,
        // but the loop below then has nothing to visit and never reads it.
        GroupsReportingDAL grdal = new GroupsReportingDAL(currentContext);
        List<DailyBallanceModel> ballance=null;
        if (transactions.size()>0)
            ballance=grdal.GetDaillyBallance(transactions.get(transactions.size()-1).TransactionDate,transactions.get(0).TransactionDate);

        // i indexes transactions for isNewGroup, and j walks the balance list. Pairing is
        // positional: the n-th day group gets the n-th balance entry. Once the balance runs out,
        // the size check leaves later groups with their default totals.
        int i=0;
        int j=0;
        for (TransactionModel tr: transactions)
        {
            if (isNewGroup(i,transactions))
            {
                if (j<ballance.size()) {
                    tr.DailyIncome = ballance.get(j).Income;
                    tr.DailyExpense = ballance.get(j).Expense;
                    j++;
                }
            }
            i++;
        }


        return transactions;
    }

    /**
     * True when the transaction at index i falls on a different calendar day from the one before
     * it, comparing year and day of year in the device's default time zone; index 0 always starts
     * a group. Example: an evening row, a morning row of the same day, then a row from the day
     * before give true, false, true.
     */
    private boolean isNewGroup(int i,List<TransactionModel> transactions)
    {
        boolean isNew=true;
        Calendar c=Calendar.getInstance();
        Calendar pc=Calendar.getInstance();

        c.setTime(transactions.get(i).TransactionDate);

        if (i>0)
        {
            pc.setTime(transactions.get(i-1).TransactionDate);
            if (c.get(Calendar.DAY_OF_YEAR)==pc.get(Calendar.DAY_OF_YEAR) &&
                    c.get(Calendar.YEAR)==pc.get(Calendar.YEAR))
                isNew=false;
        }

        return isNew;

    }


    /**
     * Same columns and day totals as GetAllTransactions(int), restricted to transactions dated
     * between startDate and endDate. SQL between includes both ends, which DbHelper converts to
     * milliseconds.
     */
    public List<TransactionModel> GetAllTransactions(Date startDate, Date endDate)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                ",Transactions.DebtID, DebtInitialTransaction, Transactions.DeviceID, Transactions.Photo,Transactions.GUIDID " +
                ", Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription" +
                ", Transactions.SavingGUIDId " +
                "from Transactions "+
                        "join Accounts on Accounts._id = Transactions.AccountID " +
                        "left join Categories on Transactions.CategoryId=Categories._id " +
                        "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                        " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                        "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                        "where Transactions.TransactionDate between "+ DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+
                " order by TransactionDate DESC";

        Cursor cursor=database.rawQuery(allTransactionsSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        GroupsReportingDAL grdal = new GroupsReportingDAL(currentContext);
        List<DailyBallanceModel> ballance=null;
        if (transactions.size()>0)
            ballance=grdal.GetDaillyBallance(transactions.get(transactions.size()-1).TransactionDate,transactions.get(0).TransactionDate);

        int i=0;
        int j=0;
        // Each day group takes ballance.get(j) directly, so the balance list must hold at least as
        // many entries as there are day groups, matched by position.
        for (TransactionModel tr: transactions)
        {
            if (isNewGroup(i,transactions))
            {
                tr.DailyIncome=ballance.get(j).Income;
                tr.DailyExpense=ballance.get(j).Expense;
                j++;
            }
            i++;
        }


        return transactions;
    }


    /**
     * Returns every transaction whose category name, subcategory name or comment contains
     * searchString, newest first, with day totals on each day's first match. searchString must not
     * be null. It is placed inside a LIKE pattern, so '%' and '_' in it act as wildcards, and
     * SQLite's LIKE ignores case for ASCII letters.
     */
    public List<TransactionModel> SearchAllTransactions(String searchString)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                ",Transactions.DebtID, Transactions.DebtInitialTransaction, Transactions.DeviceID, Transactions.Photo,Transactions.GUIDID " +
                ", Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription" +
                ", Transactions.SavingGUIDId " +
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Categories.CategoryName like ('%@SearchString%') or SubCategories.SubCategoryName like ('%@SearchString%')" +
                " or Transactions.TransactionComments like ('%@SearchString%') " +
                " order by TransactionDate DESC";


        // quotes are doubled so the search text stays inside the SQL string literal
        String sql=allTransactionsSQL.replace("@SearchString",searchString.replace("'", "''"));

        // The same search text fills all three LIKE patterns because String.replace substitutes
        // every occurrence of the placeholder.
        Cursor cursor=database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        GroupsReportingDAL grdal = new GroupsReportingDAL(currentContext);
        List<DailyBallanceModel> ballance=null;
        // The balance holds every day in the range that has transactions, also days with no match,
        // so each day group skips the newer balance days before taking its own income and expense.
        if (transactions.size()>0)
            ballance=grdal.GetDaillyBallance(transactions.get(transactions.size()-1).TransactionDate,transactions.get(0).TransactionDate);

        int i=0;
        int j=0;
        for (TransactionModel tr: transactions)
        {
            if (isNewGroup(i,transactions))
            {
                // Formatted as yyyy/MM/dd so it can be compared as text with each balance entry's
                // Date; in this fixed-width form, text order matches date order.
                String day=DateFormat.format("yyyy/MM/dd",tr.TransactionDate).toString();
                // Stopping at size()-1 keeps j a valid index for the get below, even when every
                // remaining balance day is newer. Example: balance days A, B, C newest first, with
                // matches only on A and C. The first group takes A and moves j to B; the second
                // group skips B and takes C.
                while (j<ballance.size()-1 && ballance.get(j).Date.compareTo(day)>0)
                    j++;
                tr.DailyIncome=ballance.get(j).Income;
                tr.DailyExpense=ballance.get(j).Expense;
                j++;
            }
            i++;
        }


        return transactions;
    }

    /**
     * Returns transactions linked to debt DebtId within the date range, newest first. Only the 17
     * base columns are selected, so DebtID, GUID, photo, location and saving fields are not filled
     * from the row.
     */
    public List<TransactionModel> GetAllDebtTransactions(Date StartDate, Date EndDate, int DebtId)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Transactions.DebtID=@debtId and Transactions.TransactionDate between "+ DbHelper.DateToMiliseconds(StartDate) + " and " +
                DbHelper.DateToMiliseconds(EndDate)+
                " order by TransactionDate DESC";


        // The debt id is an int, so its decimal text replaces the placeholder in the where clause.
        final String updatedSQL=allTransactionsSQL.replace("@debtId", String.valueOf(DebtId));


        Cursor cursor=database.rawQuery(updatedSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Same 17-column read for rows whose SavingGUIDId equals the given id within the date range.
     * String.valueOf turns a null id into the text null, which then only matches rows storing that
     * literal.
     */
    public List<TransactionModel> GetAllSavingTransactions(Date StartDate, Date EndDate, String SavingGUIDId)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Transactions.SavingGUIDId='@savingId' and Transactions.TransactionDate between "+ DbHelper.DateToMiliseconds(StartDate) + " and " +
                DbHelper.DateToMiliseconds(EndDate)+
                " order by TransactionDate DESC";


        final String updatedSQL=allTransactionsSQL.replace("@savingId", String.valueOf(SavingGUIDId));


        Cursor cursor=database.rawQuery(updatedSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }

    /**
     * Saving transactions without a date filter, newest first; limit -1 drops the LIMIT clause.
     */
    public List<TransactionModel> GetAllSavingTransactions( int limit,String SavingGUIDId)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNolimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                " where Transactions.SavingGUIDId='@savingId' " +
                " order by TransactionDate DESC";

        final String allTransactionsSQL =allTransactionsSQLNolimit + " LIMIT " + limit;

        Cursor cursor;

        // Both branches substitute the saving id after the LIMIT choice, so the placeholder is
        // replaced in whichever text runs.
        if (limit==-1)
            cursor=database.rawQuery(allTransactionsSQLNolimit.replace("@savingId", String.valueOf(SavingGUIDId)), null);
        else
                cursor=database.rawQuery(allTransactionsSQL.replace("@savingId", String.valueOf(SavingGUIDId)), null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Base 17-column query for one project. It ends in an open where clause with one ? for
     * ProjectGUIDId, so callers append more conditions, the ordering and the limit, and pass bind
     * values in the order their ? marks appear.
     */
    private static final String PROJECT_TRANSACTIONS_SQL="select " +
            "Transactions._id," +
            "Transactions.AccountId," +
            "Transactions.TransactionDate," +
            "Transactions.TransactionComments ," +
            "Transactions.TransactionAmmount," +
            "Categories.CategoryName," +
            "Categories.CategoryType," +
            "Categories._id," +
            "Transactions.TransferToAccountID," +
            "Transactions.TransferToAmmount," +
            "SubCategories._id," +
            "SubCategories.SubCategoryName," +
            "Accounts.AccountName  ," +
            "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
            "from Transactions "+
            "join Accounts on Accounts._id = Transactions.AccountID " +
            "left join Categories on Transactions.CategoryId=Categories._id " +
            "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
            " where Transactions.ProjectGUIDId=? ";

    public List<TransactionModel> GetAllProjectTransactions(Date StartDate, Date EndDate, String ProjectGUIDId)
    {
        // Bind values follow the ? order: project id first, then start and end converted to
        // milliseconds and passed as strings.
        return GetTransactionsList(PROJECT_TRANSACTIONS_SQL + " and Transactions.TransactionDate between ? and ? order by TransactionDate DESC",
                new String[] { String.valueOf(ProjectGUIDId), String.valueOf(DbHelper.DateToMiliseconds(StartDate)), String.valueOf(DbHelper.DateToMiliseconds(EndDate)) });
    }

    /**
     * -1 means no limit.
     */
    public List<TransactionModel> GetAllProjectTransactions(int limit, String ProjectGUIDId)
    {
        if (limit==-1)
            return GetTransactionsList(PROJECT_TRANSACTIONS_SQL + " order by TransactionDate DESC", new String[] { String.valueOf(ProjectGUIDId) });
        // The limit is bound as the second argument, after the project id, matching the LIMIT ?
        // placed after the order by.
        return GetTransactionsList(PROJECT_TRANSACTIONS_SQL + " order by TransactionDate DESC LIMIT ?", new String[] { String.valueOf(ProjectGUIDId), String.valueOf(limit) });
    }

    /**
     * Transactions that move money into the account (TransferToAccountID), newest first; -1 means
     * no limit. All 29 columns are read, as GetTransaction does, so TransferToAmmount and
     * AlternativeCurrencyAmount are filled.
     */
    public List<TransactionModel> GetIncomeTransactionsForDeposit(int limit, int accountId)
    {
        // The left join on Accounts keeps rows whose source account row is missing, unlike the
        // inner joins used by the other all-column lists.
        final String sql="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                " SubCategories._id," +
                "SubCategories.SubCategoryName, " +
                "Accounts.AccountName , " +
                "currencies._id, currencies.Name, Categories.Icon, SubCategories.Icon, Transactions.DebtID, DebtInitialTransaction, Transactions.DeviceID, " +
                "Transactions.Photo,Transactions.GUIDID, Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription, " +
                "Transactions.SavingGUIDId, Transactions.AlternativeCurrencyAmount, Transactions.AlternativeCurrencyName from Transactions " +
                "left join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Transactions.TransferToAccountID=? " +
                "order by TransactionDate DESC";

        if (limit==-1)
            return GetTransactionsList(sql, new String[] { String.valueOf(accountId) });
        return GetTransactionsList(sql + " LIMIT ?", new String[] { String.valueOf(accountId), String.valueOf(limit) });
    }

    /**
     * Runs a parameterised query and maps every row with cursorToTransaction. args must supply one
     * value per ? in sql, in order. Column count in sql decides which extra model fields get
     * filled.
     */
    private List<TransactionModel> GetTransactionsList(String sql, String[] args)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        Cursor cursor=database.rawQuery(sql, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }

    /**
     * Sums TransferToAmmount, not TransactionAmmount, over the saving's transactions in the date
     * range. DbHelper.ExecuteScalarFloat reads the single aggregate value.
     */
    public float GetSavingTransactionPayments(String SavingGUIDId,Date StartDate, Date EndDate)
    {
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Sum (Transactions.TransferToAmmount) " +
                "from Transactions "+
                "where Transactions.SavingGUIDId='@savingId' and Transactions.TransactionDate between "+ DbHelper.DateToMiliseconds(StartDate) + " and " +
                DbHelper.DateToMiliseconds(EndDate);

        final String updatedSQL=allTransactionsSQL.replace("@savingId", String.valueOf(SavingGUIDId));

        return DbHelper.ExecuteScalarFloat(database, updatedSQL);


     }

    /**
     * Debt transactions without a date filter, newest first, read as 17 columns; limit -1 drops
     * the LIMIT clause.
     */
    public List<TransactionModel> GetAllDebtTransactions(int limit, int DebtId)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLN="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  ," +
                "currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon  " +
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                " where Transactions.DebtID=@debtId " +
                " order by TransactionDate DESC";

        final String allTransactionsSQL =allTransactionsSQLN + " LIMIT " + limit;

        final String updatedSQL= allTransactionsSQL.replace("@debtId", String.valueOf(DebtId));
        Cursor cursor;

        // The -1 branch substitutes into the text without LIMIT; the other branch uses updatedSQL,
        // which already has both the limit and the debt id.
        if (limit==-1)
            cursor=database.rawQuery(allTransactionsSQLN.replace("@debtId", String.valueOf(DebtId)), null);
        else
        cursor=database.rawQuery(updatedSQL, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;

    }



    /**
     * Suggests an amount for the given category or subcategory by reading the three newest
     * matching transactions. It returns their amount only when all three are exactly equal;
     * otherwise, and with fewer than three rows, it returns 0. Amounts come back as stored, so
     * expense suggestions carry the negative sign SaveTransaction writes.
     */
    public float GetSmartTransactionAmmount(
            GeneralisedCategoryModel row)
    {
        String squery;

        // SubCategoryID -1 means the whole category: every transaction of it counts, with or
        // without a subcategory.
        if (row.SubCategoryID==-1)
        {
            squery="select TransactionAmmount from Transactions where CategoryId= " + String.valueOf(row.CategoryID) +
                    " order by TransactionDate DESC LIMIT 3";
        }
        else
        {
            squery="select TransactionAmmount from Transactions where SubCategoryId= " + String.valueOf(row.SubCategoryID) +
                    " order by TransactionDate DESC LIMIT 3";
        }

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();
        Cursor cursor=database.rawQuery(squery, null);
        cursor.moveToFirst();


        // ret starts at -1; it is replaced by the first row's amount before any
        // comparison.
        float ret=-1;

        if (cursor.getCount()<3)
            ret=0;
        else
        {
            // isFirst seeds ret from the first row, so that row always matches itself. Example:
            // stored amounts -9.5, -9.5, -9.5 give -9.5, while -9.5, -9.5, -7 give 0 at the third
            // row. The test is exact float equality, so amounts that differ in any fraction digit
            // count as different.
            while (!cursor.isAfterLast())
            {
                if (cursor.isFirst())
                    ret=cursor.getFloat(0);

                if (ret==cursor.getFloat(0))
                {
                    cursor.moveToNext();

                } else
                {
                  ret=0;
                    break;

                }

            }

        }
        cursor.close();

        return ret;
    }


    /**
     * Sums the signed amounts of all transactions in CategoryID dated between startDate and
     * endDate. Each amount is multiplied by the exchange rate from its account's currency to
     * DefaultCurrencyID, or by 1 when no rate is found, so expenses make the total negative.
     */
    public float GetTodaySpend(Date startDate, Date endDate,int CategoryID, int SubCategoryID,int DefaultCurrencyID)
    {
        SQLiteDatabase sdb = DbHelper.getInstance(currentContext).getReadableDatabase();
        Cursor c;

        // Values are placed by text replacement, and @CategoryID is replaced before @CurrencyID.
        // Each placeholder name therefore has to stay distinct from the others' text.
        c = sdb.rawQuery(("Select sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount from Transactions join Categories on Transactions.CategoryId= Categories._Id " +


                   "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID "+
                "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID where Categories._id=@CategoryID " +
                "and Transactions.TransactionDate between @startDate and @endDate ").replace("@CategoryID",String.valueOf(CategoryID))
                .replace("@startDate", String.valueOf(DbHelper.DateToMiliseconds(startDate))).replace("@endDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)))
                        .replace("@CurrencyID", String.valueOf(DefaultCurrencyID)), null);

        // An aggregate without group by yields exactly one row, so the loop reads that row once; a
        // sum over no rows is SQL NULL.
        c.moveToFirst();

        float transAmmount=0;
        while (!c.isAfterLast())
        {
            transAmmount=c.getFloat(0);
            c.moveToNext();
        }

        c.close();


        return transAmmount;
    }

    /**
     * Transactions of SubCategoryID dated inside budget BudgetID's OpenDate to CloseDate window,
     * newest first; limit -1 means no limit. The join to BudgetCategories goes through the
     * transaction's category, so the subcategory's parent category must belong to the budget.
     */
    public List<TransactionModel> GetAllTransactionsByBudgetSubcategories(int limit,int BudgetID,int SubCategoryID)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "join Categories on Transactions.CategoryId=Categories._id " +
                "join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "join BudgetCategories on Categories._id= BudgetCategories.CategoryId "+
                "join Budgets on Budgets._id= BudgetCategories.BudgetId " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID "+

                "where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.SubCategoryId=@SubCategoryID " +
        " order by TransactionDate DESC";

        final String allTransactionsSQL = allTransactionsSQLNoLimit  + " LIMIT " + limit;

        Cursor cursor;
        if (limit==-1)
        cursor=database.rawQuery(allTransactionsSQLNoLimit.replace("@BudgetID", String.valueOf(BudgetID)).replace("@SubCategoryID",String.valueOf(SubCategoryID)), null);
        else
            cursor=database.rawQuery(allTransactionsSQL.replace("@BudgetID", String.valueOf(BudgetID)).replace("@SubCategoryID",String.valueOf(SubCategoryID)), null);



        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Category-level budget rows: transactions of category CategoryD with no subcategory, inside
     * the budget window. Rows that have a subcategory are returned by
     * GetAllTransactionsByBudgetSubcategories instead.
     */
    public List<TransactionModel> GetAllTransactionsByBudgetCategories(int limit,int BudgetID,int CategoryD)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "join BudgetCategories on Categories._id= BudgetCategories.CategoryId "+
                "join Budgets on Budgets._id= BudgetCategories.BudgetId " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID "+

                "where (Transactions.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) and Budgets._id=@BudgetID and Transactions.CategoryId=@CategoryID and Transactions.SubCategoryId is NULL " +
                " order by TransactionDate DESC";

        final String allTransactionsSQL = allTransactionsSQLNoLimit  + " LIMIT " + limit;

        Cursor cursor;

        if (limit==-1)
        cursor=database.rawQuery(allTransactionsSQLNoLimit.replace("@BudgetID", String.valueOf(BudgetID)).replace("@CategoryID",String.valueOf(CategoryD)), null);
        else
                cursor=database.rawQuery(allTransactionsSQL.replace("@BudgetID", String.valueOf(BudgetID)).replace("@CategoryID",String.valueOf(CategoryD)), null);


        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }



    /**
     * Lists transactions for one account, or for all visible accounts when AccountID is -1. They
     * are filtered by SubCategoryID, or, when SubCategoryID is -2, by rows of CategoryID that have
     * no subcategory. An account matches as the source or as the transfer target, and CategoryID
     * is used only in the -2 case.
     */
    public List<TransactionModel> GetAllTransactionsByAccountCategoryOrSubcategory(int limit,int AccountID,int SubCategoryID, int CategoryID)
    {
        DbHelper.getInstance(currentContext).FixDB();

        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();


        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
         "  left join Accounts as ToAccount  on ToAccount._id=Transactions.TransferToAccountID " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";

        String sqlNoLimit=allTransactionsSQLNoLimit;
        String sql =allTransactionsSQLNoLimit+ " LIMIT "  + limit;


        String whereClause;

        if (AccountID!=-1)
       {
           if (SubCategoryID==-2)
           {
               //get uncategorised transactions for given account
                whereClause=(" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.CategoryId=@CategoryID" +
                       " and " +
                        " " +
                       " Transactions.SubCategoryId is NULL ")
                       .replace("@CategoryID",String.valueOf(CategoryID));
           }else
           {
                // A concrete subcategory id is enough to select rows, so CategoryID is not part of
                // this clause.
                whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.SubCategoryId=@SubCategoryID "
                        ;

           }

            // Both placeholders are replaced on whichever clause was chosen; in the -2 branch
            // @SubCategoryID does not occur, so that replace changes nothing.
            whereClause=whereClause
               .replace("@AccountID",String.valueOf(AccountID)).replace("@SubCategoryID",String.valueOf(SubCategoryID));

       }
       else
       {

           // Without an account filter, a row is kept when its source account is missing or not
           // hidden, or when it has a target account that is not hidden. A transfer from a hidden
           // account into a visible one therefore stays in the list.
           if (SubCategoryID==-2)
           {
               //get uncategorised transactions
               whereClause=(" where Transactions.CategoryId=@CategoryID" +
                       " and " +
                       " Transactions.SubCategoryId is NULL and ((FromAccount.IsHidden is null or FromAccount.IsHidden=0) or  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) ")
                       .replace("@CategoryID",String.valueOf(CategoryID));
           }else
           {
               whereClause=" where Transactions.SubCategoryId=@SubCategoryID" +
                       " and (" +
                       "(FromAccount.IsHidden is null or FromAccount.IsHidden=0) or" +
                       "  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) "
               ;

           }

           whereClause=whereClause
                   .replace("@SubCategoryID",String.valueOf(SubCategoryID));

       }

        // The where clause is spliced in before LIMIT is added, so the limit lands after the order
        // by.
        Cursor cursor=database.rawQuery(limit==-1 ? sqlNoLimit.replace("@WhereClause", whereClause) :
                sql.replace("@WhereClause", whereClause), null);



        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }



    /**
     * Returns up to limit expense transactions from visible accounts, largest spend first,
     * optionally restricted to startDate..endDate. Expenses are stored negative, so ascending
     * order of the converted amount puts the largest outflow first. Example: -100 at rate 3
     * becomes -300 and comes before -200, which comes before -50.
     */
    public List<TransactionModel> GetMostExpensiveTransactions(Date startDate,Date endDate, int limit)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();
        DbHelper.getInstance(currentContext).FixDB();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount  on ToAccount._id=Transactions.TransferToAccountID " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID "+
                "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID "+
                "@WhereClause "+
                " order by Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) asc";

        String whereClause;

        // A null startDate drops the date condition entirely, and endDate is then ignored.
        if (startDate!=null)
        {
        // CategoryType is stored as the enum's ordinal, the same encoding cursorToTransaction
        // reads back through values().
        whereClause = " where  Categories.CategoryType= " + String.valueOf(GeneralisedCategoryModel.eCategoryType.Expense.ordinal()) +
                " and ((FromAccount.IsHidden is null or FromAccount.IsHidden=0) or  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) " +
            " and (Transactions.TransactionDate between " +
                DbHelper.DateToMiliseconds(startDate) + " and " +
                DbHelper.DateToMiliseconds(endDate)+" )";
        }
        else
        {
            whereClause = " where  Categories.CategoryType= " + String.valueOf(GeneralisedCategoryModel.eCategoryType.Expense.ordinal())
                    + " and ((FromAccount.IsHidden is null or FromAccount.IsHidden=0) or  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) " ;
        }

        final String sql = allTransactionsSQL.replace("@WhereClause", whereClause);

        // With no default currency the placeholder becomes -1. Wherever no rate joins, coalesce
        // multiplies by 1, so those amounts are ranked in their own currencies.
        CurrencyModel defaultCurrency=new CurrencyDAL(currentContext).GetDefaultCurrency();
        final String sql1=sql.replace("@CurrencyID", String.valueOf((defaultCurrency!=null ? defaultCurrency.ID:-1)));

        // LIMIT is always appended; SQLite treats a negative limit such as -1 as no upper bound.
        String sql2=sql1+" LIMIT " + limit ;

        Cursor cursor=database.rawQuery(sql2, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Transactions whose ShortDescription equals location and whose date lies in the range. The
     * filter covers one account, as source or target, or all visible accounts when AccountID is
     * -1. When location equals the localised NotDefined string, rows with a null or empty
     * ShortDescription are matched instead.
     */
    public List<TransactionModel> GetAllTransactionsByTransactionLocation(Date startDate,Date endDate, int AccountID,String location)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";




        String sqlNoLimit=allTransactionsSQLNoLimit;


        String whereClause;

        if (AccountID!=-1)
        {
            whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) " +
                    "and Transactions.ShortDescription= '@location'  and " +
                    "(Transactions.TransactionDate between " +
                    DbHelper.DateToMiliseconds(startDate) + " and " +
                    DbHelper.DateToMiliseconds(endDate)+" )";

            // This check replaces the whole clause, so the later @location replacement finds
            // nothing to replace in that case.
            if (location.equals(currentContext.getString(R.string.NotDefined)))
            {
                whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) " +
                        "and (Transactions.ShortDescription is null or Transactions.ShortDescription='') " +
                        " " +
                        " and " +
                        "(Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )";

            }


            // Single quotes in location are doubled so the text stays inside the quoted SQL
            // literal. The match uses =, so it is exact and not a pattern.
            whereClause=whereClause.replace("@AccountID",String.valueOf(AccountID)).replace
                    ("@location",location.replace("'", "''"));

        }
        else
        {

            // The all-accounts form adds the same hidden-account rule as the other lists: a row is
            // kept when its source account is visible or missing, or when it has a visible target
            // account.
            whereClause=" where Transactions.ShortDescription='@location'" +
                    " and (" +
                    "(FromAccount.IsHidden is null or FromAccount.IsHidden=0) or" +
                    "  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) and " +
                    "(Transactions.TransactionDate between " +
                    DbHelper.DateToMiliseconds(startDate) + " and " +
                    DbHelper.DateToMiliseconds(endDate)+" )";

            if (location.equals(currentContext.getString(R.string.NotDefined)))
            {
                whereClause=" where (Transactions.ShortDescription is null or Transactions.ShortDescription='') " +
                        " and (" +
                        "(FromAccount.IsHidden is null or FromAccount.IsHidden=0) or" +
                        "  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) and " +
                        "(Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )";
            }
            whereClause=whereClause

                    .replace("@location",location.replace("'", "''"));
        }

        Cursor cursor=database.rawQuery(sqlNoLimit.replace("@WhereClause", whereClause), null);



        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }



    /**
     * Same location filter as the date-range variant, without dates; limit -1 means no LIMIT,
     * other values are appended after the order by.
     */
    public List<TransactionModel> GetAllTransactionsByLocation(int limit,int AccountID,String location)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";




        String sqlNoLimit=allTransactionsSQLNoLimit;


        String whereClause;

        if (AccountID!=-1)
       {
            whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) " +
                    "and Transactions.ShortDescription='@location' ";

            if (location.equals(currentContext.getString(R.string.NotDefined)))
            {
                whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) " +
                        "and (Transactions.ShortDescription is null or Transactions.ShortDescription='')"
                ;

            }


            whereClause=whereClause.replace("@AccountID",String.valueOf(AccountID)).replace
                    ("@location",location.replace("'", "''"));

       }
       else
       {

           whereClause=" where " +
                   " (" +
                   "(FromAccount.IsHidden is null or FromAccount.IsHidden=0) or" +
                   "  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) and " +
                   "Transactions.ShortDescription='@location' ";

           if (location.equals(currentContext.getString(R.string.NotDefined)))
           {
               whereClause=" where " +
                       " (" +
                       "(FromAccount.IsHidden is null or FromAccount.IsHidden=0) or" +
                       "  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null)) " +
                       " and " +

                       "(Transactions.ShortDescription is null or Transactions.ShortDescription='')"
               ;
           }
         whereClause=whereClause

                   .replace("@location",location.replace("'", "''"));

       }

        Cursor cursor=database.rawQuery(limit==-1 ? sqlNoLimit.replace("@WhereClause", whereClause) :
                sqlNoLimit.replace("@WhereClause", whereClause) + " LIMIT " + limit, null);



        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * All transactions where AccountID is the source or the transfer target, within the date
     * range, newest first. A transfer between two accounts therefore appears in both accounts'
     * lists.
     */
    public List<TransactionModel> GetAllTransactionsByAccount(Date startDate,Date endDate,int AccountID)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";


        String whereClause;

        whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID)" +
                " and " +
                "(Transactions.TransactionDate between " +
                    DbHelper.DateToMiliseconds(startDate) + " and " +
                    DbHelper.DateToMiliseconds(endDate)+" )";

        whereClause=whereClause.replace("@AccountID",String.valueOf(AccountID));


        final String sql = allTransactionsSQL.replace("@WhereClause", whereClause);
        Cursor cursor=database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Same account match as the date-range variant, without dates; no hidden-account filter
     * applies because a specific account is requested.
     */
    public List<TransactionModel> GetAllTransactionsByAccount(int limit,int AccountID)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQLNoLimit="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";




        String sqlNoLimit=allTransactionsSQLNoLimit;


        String whereClause;

        whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) ";


        whereClause=whereClause.replace("@AccountID",String.valueOf(AccountID));

        Cursor cursor=database.rawQuery(limit==-1 ? sqlNoLimit.replace("@WhereClause", whereClause) : sqlNoLimit.replace("@WhereClause", whereClause) + " LIMIT " + limit, null);



        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }


    /**
     * Date-bounded twin of the limit variant: the same four where-clause shapes, each with the
     * date range appended, and no LIMIT. SubCategoryID -2 again selects category rows without a
     * subcategory.
     */
    public List<TransactionModel> GetAllTransactionsByAccountCategoryOrSubcategory(Date startDate,Date endDate,int AccountID,int SubCategoryID, int CategoryID)
    {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();
        DbHelper.getInstance(currentContext).FixDB();


        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL= "select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate, " +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount, " +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id, " +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                " '' as AccountName " +
                ",currencies._id,currencies.Name, Categories.Icon, SubCategories.Icon " +
                " from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id "+
                " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId "+
                "  left join Accounts as ToAccount  on ToAccount._id=Transactions.TransferToAccountID " +
                " left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "@WhereClause " +
                " order by TransactionDate DESC";

        String whereClause;

        if (AccountID!=-1)
        {
            if (SubCategoryID==-2)
            {
                //get uncategorised transactions for given account
                whereClause=(" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.CategoryId=@CategoryID" +
                        " and " +
                        " " +
                        " Transactions.SubCategoryId is NULL " +
                        " and (Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )")

                        .replace("@CategoryID",String.valueOf(CategoryID));
            }else
            {
                whereClause=" where (Transactions.AccountId=@AccountID or Transactions.TransferToAccountID=@AccountID) and Transactions.SubCategoryId=@SubCategoryID " +
                        " and " +
                        "(Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )";


            }

            whereClause=whereClause
                    .replace("@AccountID",String.valueOf(AccountID)).replace("@SubCategoryID",String.valueOf(SubCategoryID));

        }
        else
        {

            if (SubCategoryID==-2)
            {
                //get uncategorised transactions
                whereClause=(" where Transactions.CategoryId=@CategoryID" +
                        " and " +
                        " Transactions.SubCategoryId is NULL and ((FromAccount.IsHidden is null or FromAccount.IsHidden=0) or  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null))" +
                        " and (Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )")

                        .replace("@CategoryID",String.valueOf(CategoryID));
            }else
            {
                whereClause=" where Transactions.SubCategoryId=@SubCategoryID and ((FromAccount.IsHidden is null or FromAccount.IsHidden=0) or  ( (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and ToAccount._id is not null))" +
                        " and (Transactions.TransactionDate between " +
                        DbHelper.DateToMiliseconds(startDate) + " and " +
                        DbHelper.DateToMiliseconds(endDate)+" )"
                ;

            }

            whereClause=whereClause
                    .replace("@SubCategoryID",String.valueOf(SubCategoryID));

        }

        final String sql=allTransactionsSQL.replace("@WhereClause", whereClause);
        Cursor cursor=database.rawQuery(sql, null);


        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            transactions.add(cursorToTransaction(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return transactions;
    }



    /**
     * Maps one row by column position: 0 id, 1 account, 2 date in ms, 3 comment, 4 amount, 5 to 7
     * category name, type ordinal and id, 8 and 9 transfer target and amount. Then come 10 and 11
     * subcategory id and name, 12 account name, 13 and 14 currency id and name, 15 and 16 icons.
     * Columns from 17 on are read only when the query selects them, so a query's column count
     * decides which extra fields get filled.
     */
    private TransactionModel cursorToTransaction(Cursor cursor)
    {
        TransactionModel transaction=new TransactionModel();

        transaction.TransactionID=cursor.getLong(0);

        transaction.AccountID=cursor.getInt(1);
        transaction.TransactionDate=DbHelper.DateFromMiliseconds(cursor.getLong(2));
        if (!cursor.isNull(3))
            transaction.TransactionComments=cursor.getString(3);

        transaction.TransactionAmmount=cursor.getFloat(4);

        GeneralisedCategoryModel row=new GeneralisedCategoryModel();

        // Category presence is judged by its id column. A null id means no category row joined and
        // yields the NotDefined name, Expense type and id -1; IconID is not set in that branch.
        if (!cursor.isNull(7)) {
            row.CategoryName = cursor.getString(5);
            // An ordinal outside the enum's range would throw ArrayIndexOutOfBoundsException here.
            row.CategoryType =
                    GeneralisedCategoryModel.eCategoryType.values()[cursor.getInt(6)];
            row.CategoryID = cursor.getInt(7);

            if (!cursor.isNull(15))
            {
                row.IconID=cursor.getInt(15);
            }
            else
            {
                // A category without its own icon gets the same fallback drawable as a subcategory
                // without one.
                row.IconID= R.drawable.icon_017;
            }

        }
        else
        {
            row.CategoryName= currentContext.getString(R.string.NotDefined);
            row.CategoryType= GeneralisedCategoryModel.eCategoryType.Expense;
            row.CategoryID= -1;
        }

        transaction.Category=row;

        // Missing values become -1 here and for TransferToAmmount, SubCategoryID and CurrencyID.
        // SaveTransaction reads SubCategoryID -1 as no subcategory and writes NULL for it.
        if (!cursor.isNull(8))
        transaction.TransferToAccountID=cursor.getInt(8);
        else
            transaction.TransferToAccountID=-1;


        if (!cursor.isNull(9))
        transaction.TransferToAmmount=cursor.getFloat(9);
        else
        transaction.TransferToAmmount=-1;

        if (!cursor.isNull(10))
        transaction.Category.SubCategoryID=cursor.getInt(10);
        else
            transaction.Category.SubCategoryID=-1;

        if (!cursor.isNull(11))
        transaction.Category.SubCategoryName=cursor.getString(11);


        // The 17-column queries select '' as AccountName, so only queries that join Accounts and
        // select its name give a real one.
        if (!cursor.isNull(12))
            transaction.AccountName=cursor.getString(12);
        else
            transaction.AccountName="";

        if (!cursor.isNull(13))
        transaction.CurrencyID=cursor.getInt(13);
        else
            transaction.CurrencyID=-1;

        if (!cursor.isNull(14))
        transaction.CurrencyName=cursor.getString(14);
        else
            transaction.CurrencyName="";

        if (!cursor.isNull(16))
            row.SubCategoryIconID=cursor.getInt(16);
        else
            row.SubCategoryIconID= R.drawable.icon_017;

        // Columns 17 to 20 are read as one block, so a query that selects any of them must select
        // all four, in this order.
        if (cursor.getColumnCount()>17)
       {
           if (!cursor.isNull(17))
               transaction.DebtID = cursor.getInt(17);
           else
               transaction.DebtID = -1;

           // Any stored value other than 1, including NULL, reads as false.
           if (!cursor.isNull(18))
           if (cursor.getInt(18)==1)
               transaction.DebtInitialTransaction=true;
           else
               transaction.DebtInitialTransaction=false;
           else
               transaction.DebtInitialTransaction=false;

           if (!cursor.isNull(19))
               transaction.DeviceID = cursor.getString(19);
           else
               transaction.DeviceID = null;

           // Only the file name is stored. Prefixing photoStorageDir rebuilds the full path, which
           // SaveTransaction later reduces back to the name.
           if (!cursor.isNull(20))
               transaction.PhotoFileAbsolutePath = photoStorageDir+"/"+cursor.getString(20);
           else
               transaction.PhotoFileAbsolutePath = null;
       }

        // Each later column is checked on its own against the count, so a query may end after any
        // index from 21 to 28; GetDebtInitialTransaction ends after 25.
        if (cursor.getColumnCount()>21)
        {
            if (!cursor.isNull(21))
                transaction.GuidID = cursor.getString(21);
            else
                transaction.GuidID = null;
        }

        if (cursor.getColumnCount()>22)
        {
            if (!cursor.isNull(22))
                transaction.LocationDescription = cursor.getString(22);
            else
                transaction.LocationDescription = null;
        }

        if (cursor.getColumnCount()>23)
        {
            // A missing coordinate reads as 0, and SaveTransaction writes a coordinate only when
            // it is non-zero, so 0 is the absent marker in both directions.
            if (!cursor.isNull(23))
                transaction.Latitude = cursor.getDouble(23);
            else
                transaction.Latitude = 0;
        }

        if (cursor.getColumnCount()>24)
        {
            if (!cursor.isNull(24))
                transaction.Longtitude = cursor.getDouble(24);
            else
                transaction.Longtitude = 0;
        }

        if (cursor.getColumnCount()>25)
        {
            if (!cursor.isNull(25))
                transaction.LocationShortDescription = cursor.getString(25);
            else
                transaction.LocationShortDescription = "";
        }

        if (cursor.getColumnCount()>26)
        {
            if (!cursor.isNull(26))
                transaction.SavingGUIDID = cursor.getString(26);
            else
                transaction.SavingGUIDID = null;
        }

        if (cursor.getColumnCount()>27)
        {
            // -1 marks a missing alternative amount, while GetNewTransaction starts a new one at 0
            // when an alternative currency exists.
            if (!cursor.isNull(27))
                transaction.AlternativeCurrencyAmount= cursor.getFloat(27);
            else
                transaction.AlternativeCurrencyAmount = -1f;
        }

        if (cursor.getColumnCount()>28)
        {
            if (!cursor.isNull(28))
                transaction.AlternativeCurrencyName=
                        cursor.getString(28);
            else
                transaction.AlternativeCurrencyName = null;
        }

        return transaction;
    }

    /**
     * Loads one transaction by _id with all 29 columns, AccountName as ''. Returns null when no
     * row matches. If the currency join yields several rows, the last row read wins.
     */
    public TransactionModel GetTransaction(long transactionID)
    {
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                " SubCategories._id," +
                "SubCategories.SubCategoryName, " +
                "'' as AccountName , " +
                "currencies._id, currencies.Name, Categories.Icon, SubCategories.Icon, DebtID, DebtInitialTransaction, Transactions.DeviceID, " +
                "Transactions.Photo,Transactions.GUIDID, Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription, " +
                "Transactions.SavingGUIDId, Transactions.AlternativeCurrencyAmount, Transactions.AlternativeCurrencyName from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Transactions._id="+transactionID;

        TransactionModel transaction=null;
        Cursor cursor=database.rawQuery(allTransactionsSQL, null);
        cursor.moveToFirst();


        while (!cursor.isAfterLast())
        {
            transaction=cursorToTransaction(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return transaction;
    }


    /**
     * Finds the transaction flagged as the initial one of debt debtId, reading 26 columns, so the
     * saving and alternative-currency fields are not read. The flag is cleared on the returned
     * model. Saving that model does not write the column, so an update keeps the stored 1, and it
     * does not reset the debt's InitialAmount.
     */
    public TransactionModel GetDebtInitialTransaction(long debtId)
    {
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getReadableDatabase();

        final String allTransactionsSQL="select " +
                "Transactions._id," +
                "Transactions.AccountId," +
                "Transactions.TransactionDate," +
                "Transactions.TransactionComments ," +
                "Transactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "Transactions.TransferToAccountID," +
                "Transactions.TransferToAmmount, " +
                " SubCategories._id," +
                "SubCategories.SubCategoryName, " +
                "'' as AccountName , " +
                "currencies._id, currencies.Name, Categories.Icon, SubCategories.Icon," +
                "DebtID, DebtInitialTransaction, Transactions.DeviceID, " +
                "Transactions.Photo,Transactions.GUIDID, Transactions.LocationDescription,Transactions.Latitude,Transactions.Longtitude,Transactions.ShortDescription from Transactions " +
                "left join Categories on Transactions.CategoryId=Categories._id " +
                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id " +
                "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where Transactions.DebtInitialTransaction=1 and Transactions.DebtId="+debtId;

        TransactionModel transaction=null;
        Cursor cursor=database.rawQuery(allTransactionsSQL, null);
        cursor.moveToFirst();


        while (!cursor.isAfterLast())
        {
            transaction=cursorToTransaction(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        if (transaction!=null)
            transaction.DebtInitialTransaction=false;

        return transaction;
    }


    /**
     * Builds an unsaved transaction: now as the date, the default subcategory, an account chosen
     * for it, zero amounts and a fresh random GUID. The account lookup uses the subcategory, or
     * the category when SubCategoryID is -1, with the general default account as fallback.
     * TransactionID -1 makes SaveTransaction insert the model instead of updating.
     */
    public TransactionModel GetNewTransaction()
    {
        CategoryDAL cdal = new CategoryDAL(currentContext);
        AccountsDAL adal = new AccountsDAL(currentContext);

        TransactionModel transaction=new TransactionModel();

        transaction.TransactionDate=new Date();
        transaction.Category=cdal.GetDefaultSubCategory();

        AccountModel defAccount;

        if  (transaction.Category.SubCategoryID!=-1)
        {
            defAccount=adal.GetDefaultAccountForCategoryOrSubcategory(-1,transaction.Category.SubCategoryID);
        }
        else
            defAccount=adal.GetDefaultAccountForCategoryOrSubcategory(transaction.Category.CategoryID,-1);

        if (defAccount!=null)
            transaction.AccountID=defAccount.Id;
        else
           transaction.AccountID=adal.GetDefaultAccount().Id;

        transaction.TransactionAmmount=0;
        transaction.TransactionID=-1;
        transaction.TransferToAccountID=-1;
        transaction.TransferToAmmount=0;

        transaction.GuidID=UUID.randomUUID().toString();

        CurrencyDAL cdal2 = new CurrencyDAL(currentContext);
        // When an alternative currency is configured, its name and a zero amount go on the model,
        // so SaveTransaction will store both columns.
        CurrencyModel cm = cdal2.GetAlternativeCurrency();

        if (cm!=null)
        {
            transaction.AlternativeCurrencyName=cm.Name;
            transaction.AlternativeCurrencyAmount=0;
        }

        try
        {
            // Any exception while reading the Build fields is swallowed, leaving DeviceID at the
            // model's default.
            transaction.DeviceID=Build.MANUFACTURER+" "+Build.MODEL;
        }
        catch (Exception ex)
        {
        }

        return transaction;
    }
    /**
     * Inserts the transaction when TransactionID is -1, otherwise updates the row with that _id,
     * then logs the same values to history. The model itself is changed: amounts may be rounded,
     * expense and transfer amounts negated, the new row id stored back and DeviceID set to the
     * current device.
     */
    public void SaveTransaction(TransactionModel transaction)
    {

        if (!shouldShowPenny)
        {
            // Math.round rounds halves toward positive infinity, so 12.5 becomes 13 and -12.5
            // becomes -12. The rounding runs before the sign flip below, on the amount as entered.
            transaction.TransactionAmmount= (float) Math.round(transaction.TransactionAmmount);
            transaction.TransferToAmmount= (float) Math.round(transaction.TransferToAmmount);

        }

        SQLiteDatabase database = DbHelper.getInstance(currentContext).getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("CategoryId", transaction.Category.CategoryID);
        values.put("AccountId", transaction.AccountID);
        values.put("TransactionDate", DbHelper.DateToMiliseconds(transaction.TransactionDate));
        values.put("TransactionComments", transaction.TransactionComments);
        // A DebtID of -1 means no debt, and the column is then left out of the values. An update
        // therefore keeps any debt link already stored.
        if (transaction.DebtID!=-1)
            values.put("DebtId", transaction.DebtID);

        if (transaction.DebtInitialTransaction)
            values.put("DebtInitialTransaction", 1);



        // Expenses and transfers are stored negative and incomes as entered. The negation changes
        // the model's own field, so the model must hold the positive entered amount each time it
        // is saved; saving the same object twice would store the opposite sign.
        if (transaction.Category.CategoryType==GeneralisedCategoryModel.eCategoryType.Expense)
            transaction.TransactionAmmount=-transaction.TransactionAmmount;

        if (transaction.Category.CategoryType==GeneralisedCategoryModel.eCategoryType.Transfer)
            {
                // Only transfers keep a target account and amount. TransferToAmmount keeps the
                // sign it was given while the source amount is negated, so a transfer of 50 stores
                // -50 on the source and 50 as TransferToAmmount.
                values.put("TransferToAccountID", transaction.TransferToAccountID);
                values.put("TransferToAmmount", transaction.TransferToAmmount);
                transaction.TransactionAmmount=-transaction.TransactionAmmount;
        }
        else
        {
            // Explicit NULLs clear leftover transfer data when an update turns a transfer into
            // another type.
            values.putNull("TransferToAccountID");
            values.putNull("TransferToAmmount");
        }

        if (transaction.Category.SubCategoryID!=-1)
            values.put("SubCategoryId", transaction.Category.SubCategoryID);
        else
            values.putNull("SubCategoryId");


        values.put("TransactionAmmount", transaction.TransactionAmmount);
        values.put("GUIDID", transaction.GuidID);
        values.put("LocationDescription", transaction.LocationDescription);

        // Zero coordinates are skipped, so on update a zero leaves the stored coordinate
        // unchanged.
        if (transaction.Latitude!=0)
        {
            values.put("Latitude", transaction.Latitude);
        }

        if (transaction.Longtitude!=0)
        {
            values.put("Longtitude", transaction.Longtitude);
        }

        values.put("ShortDescription",transaction.LocationShortDescription);

        try
        {
            // DeviceID is overwritten with the saving device on every save, including updates of
            // rows that came from another device.
            transaction.DeviceID=Build.MANUFACTURER+" "+Build.MODEL;
            values.put("DeviceID", transaction.DeviceID);
        }
        catch (Exception ex)
        {
        }

        // Only the file name goes into Photo; cursorToTransaction prepends photoStorageDir when
        // reading it back.
        if (transaction.PhotoFileAbsolutePath!=null)
        {
            File f=new File(transaction.PhotoFileAbsolutePath);
            String fileNameOnly=f.getName();

            values.put("Photo", fileNameOnly);
        }
        else
            values.putNull("Photo");

        // SavingGUIDId and the alternative-currency pair are written only when set, so an update
        // with null keeps the stored values.
        if (transaction.SavingGUIDID!=null)
            values.put("SavingGUIDId",transaction.SavingGUIDID);

        if (transaction.AlternativeCurrencyName!=null)
        {
            values.put("AlternativeCurrencyName",transaction.AlternativeCurrencyName);
            values.put("AlternativeCurrencyAmount", transaction.AlternativeCurrencyAmount);
        }

        if (transaction.TransactionID==-1)
        {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, which leaves
            // TransactionID at -1.
            transaction.TransactionID=database.insert("Transactions", null, values);

            // The history entry receives the same ContentValues that went to the database, so it
            // records exactly the columns written.
            hdal.InsertItem(values, "Transactions", HistoryDAL.eOperation.Insert, null);

        }
        else
        {
            database.update("Transactions", values, "_id=" + transaction.TransactionID, null);

            // The update is logged with a where clause on GUIDID when the model has one, falling
            // back to the local _id.
            if (transaction.GuidID != null)
                hdal.InsertItem(values, "Transactions", HistoryDAL.eOperation.Update, "where GUIDID='" + transaction.GuidID+"'");
            else
                hdal.InsertItem(values, "Transactions", HistoryDAL.eOperation.Update, "where _id=" + transaction.TransactionID);
        }

        // For a debt's initial transaction, the debt's InitialAmount is set to the size of the
        // stored amount; Math.abs undoes the negation applied above.
        if (transaction.DebtInitialTransaction)
        {
            //re-set debt initial amount
            DebtDAL ddal = new DebtDAL(currentContext);
            DebtModel dm= ddal.GetItem(transaction.DebtID);
            dm.InitialAmount=Math.abs(transaction.TransactionAmmount);
            ddal.UpdateItem(dm, false);

        }}

    /**
     * Deletes the row by _id, removes its photo file and logs a delete statement to history. A
     * model without GuidID is reloaded first, so the log can use the stored GUID and the photo
     * path comes from the row.
     */
    public void DeleteTransaction(TransactionModel transaction)
    {
        SQLiteDatabase database = DbHelper.getInstance(currentContext).getWritableDatabase();
        if (transaction.GuidID==null)
            transaction=GetTransaction(transaction.TransactionID);

        database.delete("Transactions", "_id=" + transaction.TransactionID, null);

        if (transaction.PhotoFileAbsolutePath!=null)
            TransactionPictureHelper.DeletePicture(transaction.PhotoFileAbsolutePath,currentContext);

        // The logged delete statement uses GUIDID when present, otherwise the local _id; the GUID
        // is placed between quotes as text.
        if (transaction.GuidID!=null)
            hdal.InsertItem("Delete from Transactions where GUIDID='"+transaction.GuidID+"'");
        else
            hdal.InsertItem("Delete from Transactions where _id="+transaction.TransactionID);
    }

    /**
     * Writes all transactions to Transactions.csv in the export folder: a byte order mark, a
     * header row, then one row per transaction from GetAllTransactionsToExport. Outcomes are
     * reported by toast through runOnUiThread on currentContext, which must therefore be an
     * Activity.
     */
    public void ExportToCSV(final Context context)
    {
        try {


            String firstLine = GetCSVHeaders();

            final File fMfile = GetExportFile(true);

            // A null file means the folder could not be made or looked up; GetExportFile already
            // showed its own toast, so this returns without another.
            if (fMfile == null)
                return;

            // GetFileWriter deletes any previous export first and returns null on failure, which
            // leads to the ExportError toast below.
            BufferedWriter bw = GetFileWriter(fMfile);

            if (bw != null) {
                Cursor cur = null;
                // The first character written is U+FEFF, which the UTF-8 writer emits as the
                // three-byte byte order mark. The finally block closes the cursor and the writer
                // even when a write fails; the exception then reaches the outer catch and its
                // toast.
                try {
                //scan through transactions and write them

                //write bom
                bw.write('\uFEFF');

                bw.write(firstLine);




                // The export cursor has its own column layout, read by MakeCSVDataRow instead of
                // cursorToTransaction.
                cur = GetAllTransactionsToExport();
                cur.moveToFirst();


                while (!cur.isAfterLast()) {
                    bw.write(MakeCSVDataRow(cur));
                    cur.moveToNext();

                }
                } finally {
                    if (cur != null)
                        cur.close();
                    bw.close();
                }

                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, currentContext.getString(R.string.ExportComplete)+" "+fMfile.toString(), Toast.LENGTH_LONG).show();

                    }
                });

            } else {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(currentContext, currentContext.getString(R.string.ExportError), Toast.LENGTH_LONG).show();

                    }
                });

            }
        }
        catch (final Exception ex)
        {
            ((Activity) currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(currentContext, currentContext.getString(R.string.ExportError)+" "+ex.getMessage(), Toast.LENGTH_LONG).show();

                }
            });

        }
    }

    /**
     * Returns the same MMTDATA folder under the public Downloads directory that GetExportFile
     * uses, without creating it; returns null if the lookup throws.
     */
    public File GetExportDir()
    {
        try
        {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/MMTDATA");}
        catch (Exception ex)
        {
            return null;
        }
    }


    /**
     * Returns the Transactions.csv file inside the export folder, creating the folder when absent.
     * It returns null if creation fails, with a toast when showMessage is true, or if any
     * exception is thrown.
     */
    public File GetExportFile(boolean showMessage)
    {
        try
        {

         final File directory=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/MMTDATA");


        // mkdir creates only the last path level, so the public Downloads directory itself must
        // already exist.
        if (!(directory.exists()))
          if (!directory.mkdir())
             {
                 if (showMessage)
                 ((Activity) currentContext).runOnUiThread(new Runnable() {
                     @Override
                     public void run() {


                         Toast.makeText(currentContext, currentContext.getString(R.string.Cannotcreatedirectory)+" "+directory.toString(), Toast.LENGTH_LONG).show();

                     }
                 });

                 return null;
             }


        // Only a File object is returned; the file is created, or replaced, later by
        // GetFileWriter.
        return new File(directory,"Transactions.csv");
    }
        catch (Exception ex)
    {
        return null;
    }
    }

    /**
     * Formats one export row in the header's 15-column order. Each field is wrapped in double
     * quotes with inner quotes doubled. Every field, the last included, is followed by a comma,
     * then the line separator ends the row.
     */
    private String MakeCSVDataRow(Cursor csr)
    {


        StringBuilder sb=new StringBuilder();

        // Column indexes here follow GetAllTransactionsToExport's select list, not
        // cursorToTransaction's layout.
        Date d=DbHelper.DateFromMiliseconds(csr.getLong(0));

        // The device's short date format is used, so the time of day is dropped and the text
        // depends on the locale.
        java.text.DateFormat df = DateFormat.getDateFormat(currentContext);

        String dateString = df.format(d);

        sb.append(String.format("\"%s\",",dateString));
        sb.append(String.format("\"%s\",",csr.getInt(1)));
        // String.valueOf turns a null account name into the text null before quotes are doubled.
        sb.append(String.format("\"%s\",",String.valueOf(csr.getString(2)).replace("\"", "\"\"")));
        sb.append(String.format("\"%s\",",csr.getInt(3)));
        String s=String.format("\"%s\",",String.valueOf(csr.getString(4)).replace("\"", "\"\""));
        sb.append(s);

        // The category type is decoded from the stored ordinal and written as its localised type
        // name.
        GeneralisedCategoryModel.eCategoryType categoryType=GeneralisedCategoryModel.eCategoryType.values()[csr.getInt(5)];
        switch (categoryType)
        {
            case Transfer :
                s=String.format("\"%s\",",currentContext.getString(R.string.category_transfer));
                break;
            case Income:
                 s=String.format("\"%s\",",currentContext.getString(R.string.category_income));
                break;
            case Expense:
                s=String.format("\"%s\",",currentContext.getString(R.string.category_expense));
                break;

        }
        sb.append(s);
        if (csr.isNull(6))
            sb.append(String.format("\"%s\",",""));
        else
        sb.append(String.format("\"%s\",",csr.getInt(6)));

        if (csr.isNull(7))
            sb.append(String.format("\"%s\",",""));
        else
        sb.append(String.format("\"%s\",",csr.getString(7).replace("\"", "\"\"")));

        // Amounts are written with the sign stored in the database, so expenses and outgoing
        // transfers appear negative, in Float.toString form such as -12.5.
        sb.append(String.format("\"%s\",",csr.getFloat(8)));

        if (csr.isNull(9))
            sb.append(String.format("\"%s\",",""));
        else
        sb.append(String.format("\"%s\",",csr.getString(9).replace("\"", "\"\"")));

        if (csr.isNull(10))
            sb.append(String.format("\"%s\",",""));
        else
        sb.append(String.format("\"%s\",",csr.getInt(10)));



        // Transfers get three extra fields looked up through other DALs: the target account's
        // name, the transfer amount and the target account's currency. Other types get three empty
        // fields so the columns stay aligned with the header.
        if  (categoryType== GeneralisedCategoryModel.eCategoryType.Transfer)
        {
            AccountModel accm=accDal.GetAccount(csr.getInt(10));

            sb.append(String.format("\"%s\",",String.valueOf(accm.AccountName).replace("\"", "\"\"")));

            sb.append(String.format("\"%s\",",csr.getFloat(11)));

            CurrencyModel cm=currDal.GetAccountCurrency(accm.Id);
            sb.append(String.format("\"%s\",",String.valueOf(cm.Name).replace("\"", "\"\"")));


        }
        else
        {
            sb.append(String.format("\"%s\",",""));
            sb.append(String.format("\"%s\",",""));
            sb.append(String.format("\"%s\",",""));
        }

        // Comments come last; a null comment becomes an empty quoted field.
        if (csr.isNull(12))
            sb.append(String.format("\"%s\",",""));
        else
            sb.append(String.format("\"%s\",",csr.getString(12).replace("\"", "\"\"")));

        sb.append(System.getProperty("line.separator"));

        return sb.toString();
    }

    /**
     * Opens a cursor over all transactions, newest first, with the 13 columns MakeCSVDataRow
     * reads; the caller owns the cursor and must close it. The inner join to Accounts leaves out
     * transactions without an account row.
     */
    private Cursor GetAllTransactionsToExport()
    {

        final String sql="select \t" +
        "Transactions.TransactionDate," + //date
        "Accounts._id,"+ //acc id
        "Accounts.AccountName,"+ //acc name
        "Categories._id,"+//gr id
        "Categories.CategoryName,"+//gr nm
        "Categories.CategoryType,"+
        "SubCategories._id,"+//s gr id
        " SubCategories.SubCategoryName,"+ //s gr nm
                "Transactions.TransactionAmmount," +
                " currencies.Name," +
                "Transactions.TransferToAccountID,"+//tr acc
        " Transactions.TransferToAmmount," +
                "Transactions.TransactionComments "+
                "from Transactions "+
                "join Accounts on Accounts._id = Transactions.AccountID " +
                "left join Categories on Transactions.CategoryId=Categories._id\t" +

                "left join SubCategories on Transactions.SubCategoryId=SubCategories._id "+
                "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\t" +
                "left join Currencies on Currencies._id=AccountCurrecyAssigment.CurrecyID " +

                "order by TransactionDate DESC";

        SQLiteDatabase sdb = DbHelper.getInstance(currentContext).getReadableDatabase();
        Cursor cr= sdb.rawQuery(sql,null);

        return cr;
    }
    /**
     * Builds the 15 quoted header labels from string resources in the same order MakeCSVDataRow
     * writes fields, so changing a column here means changing that method too. Colons are removed
     * from the label texts.
     */
    private String GetCSVHeaders()
    {
        StringBuilder sb=new StringBuilder();

        sb.append(String.format("\"%s\",",currentContext.getString(R.string.dateDef).replace(":", "")));
        sb.append(String.format("\"%s\",",currentContext.getString(R.string.AcountID)));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.accountDef).replace(":","")));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.GroupID)));
        sb.append(String.format("\"%s\",",currentContext.getString(R.string.groupDef).replace(":","")));
        sb.append(String.format("\"%s\",",currentContext.getString(R.string.categoryTypeDef).replace(":","")));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.SubgroupID)));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.subgroupDef).replace(":","")));

        sb.append(String.format("\"%s\",",currentContext.getString(R.string.amountDef).replace(":","")));
        sb.append(String.format("\"%s\",",currentContext.getString(R.string.Currency).replace(":","")));

        sb.append(String.format("\"%s\",",currentContext.getString(R.string.TranferToAccountID)));
        sb.append(String.format("\"%s\",",currentContext.getString(R.string.transfertoAccountDef).replace(":","")));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.transfertoAmountDef).replace(":", "")));

        sb.append(String.format("\"%s\",", currentContext.getString(R.string.TranferToAccountCurrency)));
        sb.append(String.format("\"%s\",", currentContext.getString(R.string.commentsDef).replace(":", "")));

        sb.append(System.getProperty("line.separator"));

        return sb.toString();

    }
  /**
   * Deletes any existing file, then opens it for UTF-8 text with an 8 KiB buffer; returns null if
   * opening throws. The caller must close the returned writer.
   */
  private BufferedWriter GetFileWriter(File fMfile)
    {
        BufferedWriter writer;
        try {

            fMfile.delete();

            writer = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(fMfile),
                            "utf8"), 8 * 1024);


        }
        catch (Exception ex)
        {
            return null;
        }

        return writer;
    }

}
