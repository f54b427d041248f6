/*
 * Reads and writes rows of the SQLite table PlannedTransactions and computes balances from them.
 * Each read joins accounts, categories, subcategories and currencies in one fixed column order,
 * and cursorToTransaction maps each row to a TransactionModel. SaveTransaction and
 * DeleteTransaction change the table and then record the same change through HistoryDAL. The SQL
 * balance sums the rows in a date range in the default currency. GetBallanceForTimeFrame instead
 * walks one transaction's recurrences with CalculateNextRunTime and converts each occurrence
 * through CurrencyDAL. The context, the history DAL and the rounding flag are all set once in the
 * constructor.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PlannedTransactionsDAL {


    /**
     * The first half takes a transfer's stored (positive) source amount as negative, so it nets
     * against the destination amount. The second half adds each row's TransferToAmmount in the destination account's currency.
     * Rows where it is NULL add nothing, because SUM skips NULLs. When no exchange rate matches,
     * coalesce takes the amount at a rate of 1, unconverted.
     */
    private final String PLANNED_TRANSACTIONS_BALLANCE = "select SUM (amount) as amount from  " +
            "( " +
            "Select case when TransferToAmmount is null then TransactionAmmount else -abs(TransactionAmmount) end *  coalesce (ExcangeRates.ExchanageRate,1) as amount from PlannedTransactions " +
            "left join AccountCurrecyAssigment on PlannedTransactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID " +
            "and ExcangeRates.DestinationCurrencyID=@CurrencyID " +
            "where PlannedTransactions.TransactionDate between @StartDate and @EndDate " +
            "union all " +
            "select TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from PlannedTransactions " +
            "left join AccountCurrecyAssigment on PlannedTransactions.TransferToAccountID=AccountCurrecyAssigment.AccountID " +
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID " +
            "and ExcangeRates.DestinationCurrencyID=@CurrencyID " +
            "where PlannedTransactions.TransactionDate between @StartDate and @EndDate" +
            ") as tbl1";
    /**
     * Passed to every DbHelper and DAL this class creates, and used to resolve the fallback
     * category name string.
     */
    private Context currentContext;
    /**
     * Gets one history entry for every insert, update or delete made here.
     */
    private HistoryDAL hdal;
    /**
     * Read once at construction. When false, SaveTransaction rounds both amounts to whole units
     * before storing them.
     */
    private boolean shouldShowPenny;


    public PlannedTransactionsDAL(Context context) {
        currentContext = context;
        hdal = new HistoryDAL(context);
        shouldShowPenny = NumberFormatHelper.ShouldShowPenny(context);
    }

    /**
     * Calculate ballance for a given time range - default currency
     */
    public float GetBallance(Date start, Date end) {
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getReadableDatabase();
        // The dates are written into the SQL text as millisecond numbers by plain string
        // replacement, not bound as parameters. BETWEEN includes both ends.
        String query = PLANNED_TRANSACTIONS_BALLANCE.replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(start)))
                .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(end)));

        Cursor cursor;
        CurrencyDAL cDal = new CurrencyDAL(currentContext);
        CurrencyModel curr = cDal.GetDefaultCurrency();
        // With no default currency the id is -1, so the rate join finds nothing unless a rate row
        // has destination -1, and coalesce then leaves the amounts unconverted.
        int currencyId = curr != null ? curr.ID : -1;
        query = query.replace("@CurrencyID", String.valueOf(currencyId));
        cursor = db.rawQuery(query, null);
        float retVal = 0;
        cursor.moveToFirst();
        // The SUM query returns a single aggregate row, so this loop reads one value at most.
        while (!cursor.isAfterLast()) {
            retVal = cursor.getFloat(0);
            cursor.moveToNext();
        }
        cursor.close();

        return retVal;
    }

    /**
     * Calculates the ballance of a planned transaction, with all its recurrences, up to the given end date
     */
    public float GetBallanceForTimeFrame(TransactionModel transactionModel, Date endDate, int curencyModelId) {
        float retVal = 0;
        CurrencyDAL cDal = new CurrencyDAL(currentContext);
        CurrencyModel accountcurencyModel = cDal.GetAccountCurrency(transactionModel.AccountID);
        CurrencyModel TransferTo_AccountcurencyModel = cDal.GetAccountCurrency(transactionModel.TransferToAccountID);
        // A missing account currency becomes id -1, which is what GetExchangeRate receives in that
        // case.
        int accoundCurrencyId = accountcurencyModel != null ? accountcurencyModel.ID : -1;
        int transferAccoundCurrencyId = TransferTo_AccountcurencyModel != null ? TransferTo_AccountcurencyModel.ID : -1;

        long newStartDate = DbHelper.DateToMiliseconds(endDate);
        long transactionDateSec = DbHelper.DateToMiliseconds(transactionModel.TransactionDate);

        // For example, an amount of -50 recurring daily from day D with endDate D+2 at 23:59
        // counts D, then D+1 and D+2 at midnight, which gives -150 at a rate of 1.
        while (transactionDateSec <= newStartDate) {
            float amount = transactionModel.TransactionAmmount * cDal.GetExchangeRate(accoundCurrencyId, curencyModelId);
            retVal += amount;

            // Models built by cursorToTransaction hold a transfer's source amount as negative and
            // its destination amount as positive. So the two additions net to the value moved
            // between currencies.
            if (transactionModel.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer) {
                amount = transactionModel.TransferToAmmount * cDal.GetExchangeRate(transferAccoundCurrencyId, curencyModelId);
                retVal += amount;
            }

            if (transactionModel.RecurencyType == TransactionModel.eRecurencyType.Ones) {
                // Moving the date past any end date keeps a later call from counting the one-time
                // transaction again.
                transactionModel.TransactionDate = new Date(Long.MAX_VALUE);
                break;
            }
            // CalculateNextRunTime starts from today when the current date is in the past.
            // Occurrences between that date and today are therefore skipped after the first one.
            transactionModel.TransactionDate = CalculateNextRunTime(transactionModel);
            transactionDateSec = DbHelper.DateToMiliseconds(transactionModel.TransactionDate);
        }
        return retVal;
    }

    /**
     * Get all available planneds transactions
     */
    public List<TransactionModel> GetAllPlannedTransactions() {
        // The result is ordered by date, oldest first, and is empty when no rows match.
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getReadableDatabase();

        // The column order here must match the indexes read in cursorToTransaction, from 0 for _id
        // to 20 for GUIDID. The inner join on Accounts drops rows whose account no longer exists.
        // The other joins are left joins, so missing categories or currencies come back as NULL.
        Cursor cursor = db.rawQuery("select PlannedTransactions._id,PlannedTransactions.AccountId," +
                "PlannedTransactions.TransactionDate," +
                "PlannedTransactions.TransactionComments ," +
                "PlannedTransactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "PlannedTransactions.TransferToAccountID," +
                "PlannedTransactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  " +
                ",currencies._id," +
                "currencies.Name" +
                ", Categories.Icon" +
                ", SubCategories.Icon" +
                ",PlannedTransactions.DeviceID" +
                ", PlannedTransactions.RecurencyType" +
                ", PlannedTransactions.RecurencyTime" +
                ", PlannedTransactions.GUIDID" +
                " from PlannedTransactions join Accounts on " +
                "Accounts._id = PlannedTransactions.AccountID left" +
                " join Categories on PlannedTransactions.CategoryId=" +
                "Categories._id left join SubCategories on " +
                "PlannedTransactions.SubCategoryId=" +
                "SubCategories._id  left join " +
                "AccountCurrecyAssigment on " +
                "PlannedTransactions.AccountId=" +
                "AccountCurrecyAssigment.AccountID left join " +
                "Currencies on " +
                "Currencies._id=" +
                "AccountCurrecyAssigment.CurrecyID " +
                " order by TransactionDate ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TransactionModel oTransaction = cursorToTransaction(cursor);
            transactions.add(oTransaction);
            cursor.moveToNext();
        }
        cursor.close();
        return transactions;
    }

    /**
     * Get planned transactions for a given time rage
     */
    public List<TransactionModel> GetAllPlannedTransactions(Date startDate, Date endDate) {
        List<TransactionModel> transactions = new ArrayList<TransactionModel>();
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getReadableDatabase();

        // Same column list and joins as the unfiltered query, with a date filter on the stored
        // milliseconds that includes both ends.
        Cursor cursor = db.rawQuery("select PlannedTransactions._id," +
                "PlannedTransactions.AccountId," +
                "PlannedTransactions.TransactionDate," +
                "PlannedTransactions.TransactionComments ," +
                "PlannedTransactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "PlannedTransactions.TransferToAccountID," +
                "PlannedTransactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  " +
                ",currencies._id," +
                "currencies.Name" +
                ", Categories.Icon" +
                ", SubCategories.Icon" +
                ",PlannedTransactions.DeviceID" +
                ", PlannedTransactions.RecurencyType" +
                ", PlannedTransactions.RecurencyTime" +
                ", PlannedTransactions.GUIDID" +
                " from PlannedTransactions join Accounts on " +
                "Accounts._id = PlannedTransactions.AccountID left" +
                " join Categories on PlannedTransactions.CategoryId=" +
                "Categories._id left join SubCategories on " +
                "PlannedTransactions.SubCategoryId=" +
                "SubCategories._id  left join " +
                "AccountCurrecyAssigment on " +
                "PlannedTransactions.AccountId=" +
                "AccountCurrecyAssigment.AccountID left join " +
                "Currencies on " +
                "Currencies._id=" +
                "AccountCurrecyAssigment.CurrecyID " +
                "where PlannedTransactions.TransactionDate between " +
                DbHelper.DateToMiliseconds(startDate) + " and " + DbHelper.DateToMiliseconds(endDate) +
                " order by TransactionDate ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TransactionModel oTransaction = cursorToTransaction(cursor);
            transactions.add(oTransaction);
            cursor.moveToNext();
        }
        cursor.close();
        return transactions;
    }


    /**
     * Gets a specific planned transactions
     */
    public TransactionModel GetPlannedTransaction(long PlannedTransactionId) {
        // Stays null when no row has the id.
        TransactionModel transaction = null;
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getReadableDatabase();

        Cursor cursor = db.rawQuery("select PlannedTransactions._id," +
                "PlannedTransactions.AccountId," +
                "PlannedTransactions.TransactionDate," +
                "PlannedTransactions.TransactionComments ," +
                "PlannedTransactions.TransactionAmmount," +
                "Categories.CategoryName," +
                "Categories.CategoryType," +
                "Categories._id," +
                "PlannedTransactions.TransferToAccountID," +
                "PlannedTransactions.TransferToAmmount," +
                "SubCategories._id," +
                "SubCategories.SubCategoryName," +
                "Accounts.AccountName  " +
                ",currencies._id," +
                "currencies.Name" +
                ", Categories.Icon" +
                ", SubCategories.Icon" +
                ",PlannedTransactions.DeviceID" +
                ", PlannedTransactions.RecurencyType" +
                ", PlannedTransactions.RecurencyTime" +
                ", PlannedTransactions.GUIDID" +
                "  from PlannedTransactions join Accounts on " +
                "Accounts._id = PlannedTransactions.AccountID left" +
                " join Categories on PlannedTransactions.CategoryId=" +
                "Categories._id left join SubCategories on " +
                "PlannedTransactions.SubCategoryId=" +
                "SubCategories._id  left join " +
                "AccountCurrecyAssigment on " +
                "PlannedTransactions.AccountId=" +
                "AccountCurrecyAssigment.AccountID left join " +
                "Currencies on " +
                "Currencies._id=" +
                "AccountCurrecyAssigment.CurrecyID " +
                " where PlannedTransactions._id=" +
                PlannedTransactionId, null);
        cursor.moveToFirst();
        // If the joins yield more than one row for the id, the last row read is the one returned.
        while (!cursor.isAfterLast()) {
            transaction = cursorToTransaction(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return transaction;
    }


    /**
     * Deletes a given planned transactions
     */
    public void DeleteTransaction(TransactionModel transaction) {
        // The row is deleted by its local _id.
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getWritableDatabase();
        if (transaction.GuidID == null) {
            // Reloads the row so that its GUIDID, if stored, can key the history entry.
            transaction = GetPlannedTransaction(transaction.TransactionID);
        }
        db.delete("PlannedTransactions", "_id=" + transaction.TransactionID, null);
        // The history statement refers to the row by GUIDID when known and falls back to _id only
        // otherwise.
        if (transaction.GuidID != null) {
            hdal.InsertItem("Delete from PlannedTransactions where GUIDID='" + transaction.GuidID + "'");
        } else {
            hdal.InsertItem("Delete from PlannedTransactions where _id=" + transaction.TransactionID);
        }

    }

    /**
     * creates a new planned transactions model
     */
    public TransactionModel GetNewPalnnedTransaction() {
        // Builds an unsaved model that SaveTransaction will insert.
        CategoryDAL cDal = new CategoryDAL(currentContext);
        AccountsDAL aDal = new AccountsDAL(currentContext);
        TransactionModel retVal = new TransactionModel();
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        // The default date is this time tomorrow.
        c.add(Calendar.DATE, 1);
        dt = c.getTime();

        retVal.TransactionDate = dt;
        retVal.Category = cDal.GetDefaultSubCategory();
        retVal.AccountID = aDal.GetDefaultAccount().Id;
        retVal.TransactionAmmount = 0;
        // -1 marks the model as new, which makes SaveTransaction insert it instead of updating.
        retVal.TransactionID = -1;
        retVal.TransferToAccountID = -1;
        retVal.TransferToAmmount = 0;
        retVal.RecurencyType = TransactionModel.eRecurencyType.Ones;
        // For a one-time model, CalculateNextRunTime returns this value as the date, so it is kept
        // equal to TransactionDate.
        retVal.RecurencyDate = DbHelper.DateToMiliseconds(dt);
        retVal.GuidID = UUID.randomUUID().toString();
        // If reading the device fields throws, DeviceID is left unset and the model is still
        // returned.
        try {
            retVal.DeviceID = Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Saves a planned transaction: inserts it when new, updates it otherwise
     */
    public void SaveTransaction(TransactionModel transaction) {
        SQLiteDatabase db = DbHelper.getInstance(currentContext).getWritableDatabase();
        // Math.round(float) rounds half up, so 12.5 becomes 13 and -12.5 becomes -12. The rounded
        // values are also written back into the caller's model.
        if (!shouldShowPenny) {
            transaction.TransactionAmmount = Math.round(transaction.TransactionAmmount);
            transaction.TransferToAmmount = Math.round(transaction.TransferToAmmount);
        }
        // The amount columns are added only after the sign rules below have run, so the stored
        // values are the adjusted ones.
        ContentValues entryValues = new ContentValues();
        entryValues.put("CategoryId", transaction.Category.CategoryID);
        entryValues.put("AccountId", transaction.AccountID);
        entryValues.put("TransactionDate", DbHelper.DateToMiliseconds(transaction.TransactionDate));
        entryValues.put("TransactionComments", transaction.TransactionComments);
        entryValues.put("RecurencyType ", transaction.RecurencyType.ordinal());
        entryValues.put("RecurencyTime ", transaction.RecurencyDate);
        entryValues.put("GUIDID", transaction.GuidID);

        // Expenses are stored as negative and income as positive, whatever sign the caller used.
        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Expense && transaction.TransactionAmmount > 0)
            transaction.TransactionAmmount = 0 - transaction.TransactionAmmount;

        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Income && transaction.TransactionAmmount < 0)
            transaction.TransactionAmmount = Math.abs(transaction.TransactionAmmount);

        // A transfer's source amount is first forced negative, then negated when the transfer
        // columns are added. For example, 100 or -100 both become -100 and are stored as 100, and
        // the caller's model keeps 100.
        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer && transaction.TransactionAmmount > 0)
            transaction.TransactionAmmount = 0 - transaction.TransactionAmmount;

        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer && transaction.TransferToAmmount < 0)
            transaction.TransferToAmmount = Math.abs(transaction.TransferToAmmount);

        // Non-transfer rows get NULL transfer columns. The balance SQL relies on that NULL to tell
        // transfers from other rows.
        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer) {
            entryValues.put("TransferToAccountID", transaction.TransferToAccountID);
            entryValues.put("TransferToAmmount", transaction.TransferToAmmount);
            transaction.TransactionAmmount = -transaction.TransactionAmmount;
        } else {
            entryValues.putNull("TransferToAccountID");
            entryValues.putNull("TransferToAmmount");
        }
        // A subcategory id of -1 means none and is stored as NULL.
        if (transaction.Category.SubCategoryID != -1)
            entryValues.put("SubCategoryId", transaction.Category.SubCategoryID);
        else
            entryValues.putNull("SubCategoryId");
        entryValues.put("TransactionAmmount", transaction.TransactionAmmount);

        // DeviceID is replaced with the current device on every save. If reading it throws, the
        // column is left out of the values.
        try {
            transaction.DeviceID = Build.MANUFACTURER + " " + Build.MODEL;
            entryValues.put("DeviceID", transaction.DeviceID);
        } catch (Exception ex) {
        }

        if (transaction.TransactionID == -1) {
            // The new row id returned by insert is written back into the model, so a second save
            // of the same model updates it.
            transaction.TransactionID = db.insert("PlannedTransactions", null, entryValues);
            // The history entry gets the same values that were written to the table.
            hdal.InsertItem(entryValues, "PlannedTransactions", HistoryDAL.eOperation.Insert, null);
        } else {
            db.update("PlannedTransactions", entryValues, "_id=" + transaction.TransactionID, null);
            // The update itself uses the local _id, while the history entry is keyed by GUIDID
            // when the model has one.
            if (transaction.GuidID != null)
                hdal.InsertItem(entryValues, "PlannedTransactions", HistoryDAL.eOperation.Update, "where GUIDID='" + transaction.GuidID + "'");
            else
                hdal.InsertItem(entryValues, "PlannedTransactions", HistoryDAL.eOperation.Update, "where _id=" + transaction.TransactionID);

        }
    }

    /**
     * Calculates the next date for a given planned transactions
     */
    public Date CalculateNextRunTime(TransactionModel transactionModel) {
        Calendar cal = Calendar.getInstance();
        // The later of now and the current TransactionDate is the base, so a date in the past
        // moves forward from today.
        if (DbHelper.DateToMiliseconds(new Date()) > DbHelper.DateToMiliseconds(transactionModel.TransactionDate))
            cal.setTime(new Date());
        else
            cal.setTime(transactionModel.TransactionDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        switch (transactionModel.RecurencyType) {
            case Ones:
                // A one-time transaction returns its stored RecurencyDate, not a date derived from
                // the base.
                return DbHelper.DateFromMiliseconds(transactionModel.RecurencyDate);
            case Daily:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                return cal.getTime();
            case Weekly:
                // RecurencyDate must be a Calendar day-of-week value, 1 to 7, or this search never
                // ends. Starting the day after the base, it returns a date 1 to 7 days ahead. For
                // example, from a Wednesday with RecurencyDate Calendar.MONDAY (2), it steps
                // through Thursday to Sunday and returns the next Monday.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                boolean find = false;
                while (!find) {
                    if (cal.get(Calendar.DAY_OF_WEEK) == transactionModel.RecurencyDate)
                        find = true;
                    else
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                return cal.getTime();
            case Monthly:
                // RecurencyDate must be a day of the month, 1 to 31, or this search never ends.
                // Months too short for it are skipped: from 10 February with RecurencyDate 31, the
                // search lands on 31 March.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                find = false;
                while (!find) {
                    if (cal.get(Calendar.DAY_OF_MONTH) == transactionModel.RecurencyDate)
                        find = true;
                    else
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                return cal.getTime();
            default:
                // Any other recurrence type gives the current moment.
                return new Date();
        }
    }

    /**
     * Converts cursor row to PlannedTransactions model
     */
    private TransactionModel cursorToTransaction(Cursor cursor) {
        // The indexes below follow the column order of the three SELECT statements in this class.
        TransactionModel transaction = new TransactionModel();
        transaction.TransactionID = cursor.getLong(0);
        transaction.AccountID = cursor.getInt(1);
        transaction.TransactionDate = DbHelper.DateFromMiliseconds(cursor.getLong(2));
        if (!cursor.isNull(3))
            transaction.TransactionComments = cursor.getString(3);
        transaction.TransactionAmmount = cursor.getFloat(4);

        GeneralisedCategoryModel gCatModel = new GeneralisedCategoryModel();

        // A NULL category id means the category row is gone. The model then gets the localized
        // NotDefined name, Expense type and id -1, and IconID is left untouched.
        if (!cursor.isNull(7)) {
            gCatModel.CategoryName = cursor.getString(5);
            // CategoryType is stored as an enum ordinal, so the stored number must be a valid
            // index into the enum values.
            gCatModel.CategoryType = GeneralisedCategoryModel.eCategoryType.values()[cursor.getInt(6)];
            gCatModel.CategoryID = cursor.getInt(7);
            if (!cursor.isNull(15))
                gCatModel.IconID = cursor.getInt(15);
            else
                gCatModel.IconID = R.drawable.icon_017;
        } else {
            gCatModel.CategoryName = currentContext.getString(R.string.NotDefined);
            gCatModel.CategoryType = GeneralisedCategoryModel.eCategoryType.Expense;
            gCatModel.CategoryID = -1;
        }
        transaction.Category = gCatModel;
        // NULL transfer columns become -1, which is also the value SaveTransaction and
        // GetNewPalnnedTransaction use for no target account.
        if (!cursor.isNull(8))
            transaction.TransferToAccountID = cursor.getInt(8);
        else
            transaction.TransferToAccountID = -1;
        if (!cursor.isNull(9)) {
            transaction.TransferToAmmount = cursor.getFloat(9);
        } else
            transaction.TransferToAmmount = -1;
        if (!cursor.isNull(10))
            transaction.Category.SubCategoryID = cursor.getInt(10);
        else
            transaction.Category.SubCategoryID = -1;
        if (!cursor.isNull(11))
            transaction.Category.SubCategoryName = cursor.getString(11);
        if (!cursor.isNull(12))
            transaction.AccountName = cursor.getString(12);
        else
            transaction.AccountName = "";
        if (!cursor.isNull(13))
            transaction.CurrencyID = cursor.getInt(13);
        else
            transaction.CurrencyID = -1;
        if (!cursor.isNull(14)) {
            transaction.CurrencyName = cursor.getString(14);
        } else {
            transaction.CurrencyName = "";
        }
        if (!cursor.isNull(16))
            gCatModel.SubCategoryIconID = cursor.getInt(16);
        else
            gCatModel.SubCategoryIconID = R.drawable.icon_017;
        if (!cursor.isNull(17))
            transaction.DeviceID = cursor.getString(17);
        else
            transaction.DeviceID = null;
        // Recurrence type is stored as an ordinal. RecurencyTime is loaded into RecurencyDate,
        // which CalculateNextRunTime reads as a millisecond date, a weekday or a day of the month,
        // depending on the type.
        transaction.RecurencyType = TransactionModel.eRecurencyType.values()[cursor.getInt(18)];
        transaction.RecurencyDate = cursor.getLong(19);
        // All three queries here select 21 columns, so GUIDID is read for each row they return.
        if (cursor.getColumnCount() > 20) {
            if (!cursor.isNull(20))
                transaction.GuidID = cursor.getString(20);
            else
                transaction.GuidID = null;
        }
        // These rules match SaveTransaction except that the transfer source amount is not negated
        // back. So a loaded transfer holds a negative source amount and a positive destination
        // amount, and a -1 destination amount read from NULL becomes 1.
        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Expense && transaction.TransactionAmmount > 0)
            transaction.TransactionAmmount = 0 - transaction.TransactionAmmount;

        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Income && transaction.TransactionAmmount < 0)
            transaction.TransactionAmmount = Math.abs(transaction.TransactionAmmount);

        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer && transaction.TransactionAmmount > 0)
            transaction.TransactionAmmount = 0 - transaction.TransactionAmmount;

        if (transaction.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer && transaction.TransferToAmmount < 0)
            transaction.TransferToAmmount = Math.abs(transaction.TransferToAmmount);
        return transaction;
    }
}
