/*
 * Reads, creates, updates and deletes debt records in SQLite. Each read joins a debt to the sum of
 * its linked non-initial transactions and to its account's currency. Every public method except
 * NewItem first calls FixDBDebtRemainder on the shared DbHelper instance. Writes are mirrored into
 * HistoryDAL, and saving a new debt can also create its initial transaction through
 * TransactionDAL. Result rows become DebtModel objects in cursorToDebt, which depends on the fixed
 * column order of both select strings.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebtDAL {
    Context ctx;
    // @Type is replaced with the filter condition before the query is run
    private String GET_ALL_DEBTS = "" +
            "select "
            + "Debt._id,Debt.Whom,Debt.Type,Debt.AccountID,Debt.InitialBallance,tbl1.spend,Date,Comments, Currencies.Name, Currencies._id, Debt.ReturnDate " +
            "from Debt " +
            "left join (select debtId, Sum (TransactionAmmount) as spend from Transactions where DebtInitialTransaction is NULL or DebtInitialTransaction=0 group by debtId) as tbl1 on Debt._id=tbl1.DebtId " +
            "left join AccountCurrecyAssigment on AccountCurrecyAssigment.AccountID=Debt.AccountID " +
            "left join Currencies on Currencies._id= AccountCurrecyAssigment.CurrecyID " +
            "where @Type " +
            "order by ReturnDate desc, Date desc";

    private String GET_SINGLE_DEBTS = "select "
            + "Debt._id,Debt.Whom,Debt.Type,Debt.AccountID,Debt.InitialBallance,tbl1.spend,Date,Comments,Currencies.Name, Currencies._id, Debt.ReturnDate " +
            "from Debt " +
            "left join (select debtId, Sum (TransactionAmmount) as spend from Transactions where DebtInitialTransaction is NULL or DebtInitialTransaction=0 group by debtId) as tbl1 on Debt._id=tbl1.DebtId " +
            "left join AccountCurrecyAssigment on AccountCurrecyAssigment.AccountID=Debt.AccountID " +
            "left join Currencies on Currencies._id= AccountCurrecyAssigment.CurrecyID " +
            "where Debt._id=@ID";

    /**
     * History log that receives every insert, update and delete done through this class.
     */
    private HistoryDAL hdal;

    public DebtDAL(Context ctx) {
        this.ctx = ctx;
        this.hdal = new HistoryDAL(ctx);
    }

    /**
     * ALL uses the always-true 1=1. ONLYACTIVE keeps debts with a positive initial balance whose
     * absolute spend is below it, or that have no counted transactions. Example: balance 100 and
     * spend -40 gives ABS 40 < 100, so the debt is active; spend -100 is excluded. Any other type
     * filters on the enum ordinal, so stored Type values must follow the enum order.
     */
    public List<DebtModel> GetItems(DebtModel.DebtType dtype) {
        DbHelper.getInstance(ctx).FixDBDebtRemainder();

        List<DebtModel> result = new ArrayList<DebtModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        if (dtype == DebtModel.DebtType.ALL) {
            query = GET_ALL_DEBTS.replace("@Type", "1=1");
        } else if (dtype == DebtModel.DebtType.ONLYACTIVE) {
            query = GET_ALL_DEBTS.replace("@Type", "(Debt.InitialBallance>ABS (tbl1.spend) OR tbl1.spend is NULL) AND Debt.InitialBallance>0");
        } else {
            query = GET_ALL_DEBTS.replace("@Type", "Debt.Type=" +String.valueOf(dtype.ordinal()));
        }
        Cursor cursor = db.rawQuery(query, null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DebtModel debt = cursorToDebt(cursor);
            result.add(debt);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Selects debts whose return date is before now but after epoch zero, and that are still open
     * by the same rule as ONLYACTIVE. Epoch zero is the "no return date" value set by NewItem and
     * cursorToDebt, so such debts never appear here.
     */
    public List<DebtModel> GetReminderItems() {
        DbHelper.getInstance(ctx).FixDBDebtRemainder();

        List<DebtModel> result = new ArrayList<DebtModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        query = GET_ALL_DEBTS.replace("@Type", "Debt.ReturnDate<" + DbHelper.DateToMiliseconds(new Date()) + " and Debt.ReturnDate> " +  DbHelper.DateToMiliseconds(new Date(0))  + " and (Debt.InitialBallance>ABS (tbl1.spend) OR tbl1.spend is NULL) AND Debt.InitialBallance>0 and Debt.ReturnDate is not NULL");
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DebtModel debt = cursorToDebt(cursor);
            result.add(debt);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no row matches. If the currency join yields several rows for one debt, the
     * last row read wins.
     */
    public DebtModel GetItem(Integer id) {
        DbHelper.getInstance(ctx).FixDBDebtRemainder();

        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = GET_SINGLE_DEBTS.replace("@ID", String.valueOf(id));
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        DebtModel result = null;
        while (!cursor.isAfterLast()) {
            result = cursorToDebt(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Builds an unsaved model and writes nothing to the database. It only reads the default
     * account. _id -1 tells UpdateItem to insert, and ReturnDate at epoch zero means no return
     * date. Any type other than OtherToMe becomes MeToOthers.
     */
    public DebtModel NewItem(DebtModel.DebtType dtype) {
        AccountsDAL accountDal = new AccountsDAL(ctx);


        DebtModel newDebt = new DebtModel();
        newDebt.AccountID = accountDal.GetDefaultAccount().Id;
        newDebt._id = -1;
        newDebt.InitialAmount = 0;
        newDebt.ReturnDate = new Date(0);
        newDebt.Whom = ctx.getString(R.string.NewName);
        if (dtype == DebtModel.DebtType.OtherToMe) {
            newDebt.dType= DebtModel.DebtType.OtherToMe;
        } else {
            newDebt.dType=DebtModel.DebtType.MeToOthers;
        }
        newDebt.date = new Date();


        return newDebt;
    }

    /**
     * Inserts when _id is -1 and otherwise updates the existing row. On insert, the new row id is
     * written back into the model, so later calls on the same object update that row.
     */
    public void UpdateItem(DebtModel toUpdate, boolean addInitialTransaction) {
        DbHelper.getInstance(ctx).FixDBDebtRemainder();

        SQLiteDatabase db = DbHelper.getInstance(ctx).getWritableDatabase();
        TransactionDAL tdal = new TransactionDAL(ctx);

        ContentValues values = new ContentValues();
        values.put("Whom", toUpdate.Whom);
        values.put("Type", toUpdate.dType.ordinal());
        values.put("AccountID", toUpdate.AccountID);
        values.put("InitialBallance", toUpdate.InitialAmount);
        values.put("Date", DbHelper.DateToMiliseconds(toUpdate.date));
        values.put("Comments", toUpdate.Comments);
        values.put("ReturnDate", DbHelper.DateToMiliseconds(toUpdate.ReturnDate));

        if (toUpdate._id == -1) {
            toUpdate._id = (int) db.insert("Debt", null, values);
            this.hdal.InsertItem(values, "Debt", HistoryDAL.eOperation.Insert, null);
            // The initial transaction is flagged with DebtInitialTransaction. The debt queries
            // leave flagged rows out of spend, so the opening amount is not counted as repayment.
            if (addInitialTransaction) {

                CategoryDAL cdal = new CategoryDAL(this.ctx);
                TransactionModel trans = tdal.GetNewTransaction();
                trans.AccountID = toUpdate.AccountID;
                trans.TransactionAmmount = toUpdate.InitialAmount;
                trans.TransactionDate = toUpdate.date;
                trans.DebtID = toUpdate._id;
                trans.DebtInitialTransaction =true;
                trans.Latitude =toUpdate.Latitude;
                trans.Longtitude =toUpdate.Longtitude;
                trans.LocationDescription =toUpdate.LocationDescription;
                trans.LocationShortDescription =toUpdate.LocationShortDescription;
                if (toUpdate.dType == DebtModel.DebtType.MeToOthers) {
                    trans.TransactionComments = ctx.getString(R.string.InitTransactionCommentsMeToOther) + " " + toUpdate.Whom;
                } else {
                    trans.TransactionComments = ctx.getString(R.string.InitTransactionCommentsOtherToMe) + " " + toUpdate.Whom;
                }

                // OtherToMe gets the "Debt" category of Expense type, and MeToOthers gets the
                // Income one.
                if (toUpdate.dType== DebtModel.DebtType.OtherToMe) {
                    trans.Category = cdal.GetCategory("Debt", GeneralisedCategoryModel.eCategoryType.Expense);
                } else {
                    trans.Category = cdal.GetCategory("Debt", GeneralisedCategoryModel.eCategoryType.Income);
                }
                tdal.SaveTransaction(trans);
            }
        } else {
            // The id is concatenated into the where clause. The same clause text is stored in the
            // history entry.
            db.update("Debt", values,
                    "_id=" + toUpdate._id, null);
            this.hdal.InsertItem(values, "Debt", HistoryDAL.eOperation.Update, "where _id=" + toUpdate._id);
            // Only the amount of an existing initial transaction is kept in sync; its account,
            // date and comments are left as they were. If the debt has no initial transaction,
            // none is created.
            TransactionModel trans = tdal.GetDebtInitialTransaction(toUpdate._id);
            if(trans!=null){
                trans.TransactionAmmount = toUpdate.InitialAmount;
                tdal.SaveTransaction(trans);
            }
        }
    }

    /**
     * Deletes the debt row and the photo files of its transactions, then the transactions
     * themselves, and logs the two deletes as raw statements.
     */
    public void DeleteItem(Integer id) {
        DbHelper.getInstance(ctx).FixDBDebtRemainder();

        SQLiteDatabase db = DbHelper.getInstance(ctx).getWritableDatabase();
        db.delete("Debt", "_id=" + id, null);
        TransactionPictureHelper tph = new TransactionPictureHelper();
       String dir= tph.GetPhotoStorageDir();
       // The photo names must be read before the Transactions rows are deleted below, or the files
       // could no longer be found.
       Cursor cursor = db.rawQuery("select photo from Transactions where Photo is not NULL and DebtId=" + id, null);
       cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
                tph.DeletePicture(dir + "/" + cursor.getString(0),ctx);
            cursor.moveToNext();
        }
        cursor.close();
        db.delete("Transactions", "DebtId=" + id, null);
        this.hdal.InsertItem("Delete from Transactions where DebtId=" + id);
        this.hdal.InsertItem("Delete from Debt where _id=" + id);
    }

    /**
     * Column indexes follow the select order shared by both queries, and dType is rebuilt from the
     * stored ordinal. A null spend, meaning no counted transactions, becomes 0. A missing currency
     * becomes "" and -1, and a null ReturnDate becomes epoch zero.
     */
    private DebtModel cursorToDebt(Cursor cursor) {
        DebtModel newDebt = new DebtModel();
        newDebt._id = cursor.getInt(0);
        newDebt.Whom = cursor.getString(1);
        newDebt.dType= DebtModel.DebtType.values()[cursor.getInt(2)];
        newDebt.AccountID = cursor.getInt(3);
        newDebt.InitialAmount = cursor.getFloat(4);
        if (cursor.isNull(5)) {
            newDebt.AlreadySpend = 0.0f;
        } else {
            newDebt.AlreadySpend = cursor.getFloat(5);
        }
        newDebt.date = DbHelper.DateFromMiliseconds(cursor.getLong(6));
        newDebt.Comments = cursor.getString(7);
        if (cursor.isNull(8)) {
            newDebt.CurrencyName = "";
        } else {
            newDebt.CurrencyName = cursor.getString(8);
        }
        if (cursor.isNull(9)) {
            newDebt.CurrencyId = -1;
        } else {
            newDebt.CurrencyId = cursor.getInt(9);
        }
        if (cursor.isNull(10)) {
            newDebt.ReturnDate = new Date(0);
        } else {
            newDebt.ReturnDate = DbHelper.DateFromMiliseconds(cursor.getLong(10));
        }

        return newDebt;
    }
}
