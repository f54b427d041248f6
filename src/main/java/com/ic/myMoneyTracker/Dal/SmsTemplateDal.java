/*
 * Manages SMS templates stored in the SmsTemplate table. Each template links a bank type, an
 * account, a transfer-to account and the last four card digits. Each template is keyed by a GUID
 * string. Every insert, update and delete is mirrored into HistoryDAL for replay. Account columns
 * hold integer ids, which are turned into account objects through AccountsDAL when rows are read.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Models.SmsTemplateModel;
import com.ic.myMoneyTracker.Models.eBankType;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SmsTemplateDal {

    private Context ctx;
    private HistoryDAL hdal;
    private AccountsDAL accDal;

    public SmsTemplateDal(Context ctx) {
        this.ctx = ctx;
        this.hdal = new HistoryDAL(ctx);
        this.accDal = new AccountsDAL(ctx);
    }

    /**
     * Returns an empty list when the table is empty, because moveToFirst fails and isAfterLast is
     * then true.
     */
    public  List<SmsTemplateModel> GetItems()
    {
        List<SmsTemplateModel> resut = new ArrayList<>();

        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getReadableDatabase();

        String selectQuery = "select GUIDID, TemplateName, BankType, AccountID, TransferToAccountID, CardNumber from SmsTemplate";

        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SmsTemplateModel item = cursorToSmsTemplate(cursor);
            resut.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return resut;
    }

    /**
     * Returns null when no row matches. If several rows share the GUID, the loop keeps the last
     * one.
     */
    public  SmsTemplateModel GetItem(String guidId)
    {
        SmsTemplateModel result = null;

        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getReadableDatabase();

        String selectQuery = "select GUIDID, TemplateName, BankType, AccountID, TransferToAccountID, CardNumber from SmsTemplate where GUIDID='{0}'".replace("{0}", guidId);

        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursorToSmsTemplate(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return result;
    }

    /**
     * Builds an unsaved template with a default bank, the default account and a localized name.
     * _GuidId is left unset, so passing it to UpdateItem inserts a new row.
     */
    public SmsTemplateModel NewItem() {
        SmsTemplateModel newItem = new SmsTemplateModel();

        newItem.BankType = eBankType.KREDOBANK;
        newItem.Account = accDal.GetDefaultAccount();
        newItem.TemplateName = ctx.getString(R.string.New_Tempate);
        newItem.cardNumberLast4Digits = "";

        return newItem;
    }

    /**
     * Deletes by GUID and logs the matching DELETE statement to history.
     */
    public void DeleteItem(String itemId)
    {
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getWritableDatabase();

        db.delete("SmsTemplate", "GUIDID='" + itemId + "'", null);

        hdal.InsertItem("Delete from SmsTemplate where GUIDID='" + itemId + "'");
    }

    /**
     * Account and TransferToAccount are dereferenced for their Id, so both must be set before
     * calling.
     */
    public void UpdateItem(SmsTemplateModel inObject)
    {
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getWritableDatabase();

        ContentValues itemContentValues = new ContentValues();
        // The bank type is stored as its enum ordinal, so reordering eBankType constants changes
        // the meaning of rows already saved.
        itemContentValues.put("BankType", inObject.BankType.ordinal());
        itemContentValues.put("AccountID", inObject.Account.Id);
        itemContentValues.put("TransferToAccountID", inObject.TransferToAccount.Id);
        itemContentValues.put("CardNumber", inObject.cardNumberLast4Digits);
        itemContentValues.put("TemplateName", inObject.TemplateName);

        // A null GUID means the template is new. A random UUID is assigned and written back to the
        // object, so a second call on the same object updates instead of inserting again.
        if (inObject._GuidId == null) {
            inObject._GuidId = UUID.randomUUID().toString();
            itemContentValues.put("GUIDID", inObject._GuidId);
            db.insert("SmsTemplate", null, itemContentValues);
            hdal.InsertItem(itemContentValues, "SmsTemplate", HistoryDAL.eOperation.Insert, null);
        } else {
            db.update("SmsTemplate", itemContentValues, "GUIDID='" + inObject._GuidId + "'", null);
            hdal.InsertItem(itemContentValues, "SmsTemplate", HistoryDAL.eOperation.Update, "where GUIDID='" + inObject._GuidId + "'");
        }
    }

    /**
     * Reads columns by position, so the order must match the SELECT lists in GetItems and GetItem.
     * Each row makes two extra AccountsDAL lookups to resolve the account ids.
     */
    private  SmsTemplateModel cursorToSmsTemplate(Cursor c)
    {
        SmsTemplateModel result = new SmsTemplateModel();
        result._GuidId = c.getString(0);
        result.TemplateName = c.getString(1);
        result.BankType = eBankType.values()[c.getInt(2)];
        result.Account = accDal.GetAccount(c.getInt(3));
        result.TransferToAccount = accDal.GetAccount(c.getInt(4));
        result.cardNumberLast4Digits= c.getString(5);

        return result;
    }
}
