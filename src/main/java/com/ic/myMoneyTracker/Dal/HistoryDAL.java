/*
 * Keeps a queue of data changes as SQL statement text in the History table, each row stamped with
 * the time it was recorded. Callers pass either a finished statement or a ContentValues row with a
 * table name and an insert or update operation, which is turned into SQL with every value quoted
 * as text. Both paths do nothing when tracking is off, while GetChangesCount and CleanQueue work
 * whatever the flag, all through the shared DbHelper instance.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class HistoryDAL {
    public enum eOperation {
        Insert,
        Update
    }

    Context ctx;
    /**
     * Decides whether either InsertItem overload writes anything; it is fixed at construction.
     */
    private boolean trackHistory;

    public HistoryDAL(Context ctx, boolean trackHistory) {
        this.ctx = ctx;
        this.trackHistory = trackHistory;
    }

    public HistoryDAL(Context ctx) {
        this.ctx = ctx;
        SettingsDAL dal = new SettingsDAL(ctx);
        // Tracking follows a shared-preference setting read as text. Boolean.valueOf gives true
        // only for "true", ignoring case, so the default "false" or any other value leaves
        // tracking off.
        trackHistory = Boolean.valueOf(dal.getSharedPreferencesSetting("drobboxSyncEnabled", String.valueOf(false)));
    }

    public void InsertItem(String queryToInsert) {
        if (!trackHistory)
            return;

        DbHelper helper = DbHelper.getInstance(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues valuesToInsert = new ContentValues();
        valuesToInsert.put("ActionDate", DbHelper.DateToMiliseconds(new Date()));
        valuesToInsert.put("SQLQuery", queryToInsert);
        db.insert("History", null, valuesToInsert);
    }

    public void CleanQueue() {
        DbHelper helper = DbHelper.getInstance(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete("History", null, null);
    }

    public long GetChangesCount() {
        DbHelper helper = DbHelper.getInstance(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();

        long updatesCount = 0;
        // count returns a single row, so the loop assigns once; an empty History table yields 0.
        Cursor cursor = db.rawQuery("select count(_id) from History", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            updatesCount = cursor.getLong(0);
            cursor.moveToNext();
        }
        cursor.close();
        return updatesCount;
    }

    public void InsertItem(ContentValues itemToInsert, String tableName, eOperation operation, String whereClause) {
        if (!trackHistory)
            return;

        String insertQuery = "";
        switch (operation) {
            case Insert:
                insertQuery = "Insert into " + tableName + ConvertContentValuesToInsertSQL(itemToInsert);
                break;
            case Update:
                insertQuery = "update " + tableName + " set " + ConvertContentValuesToUpdateSQL(itemToInsert);
            default:
                break;
        }

        // The clause is appended after a single space with no keyword added, so whereClause must
        // include its own WHERE.
        if (whereClause != null) {
            insertQuery = insertQuery + " " + whereClause;
        }

        InsertItem(insertQuery);
    }

    private String ConvertContentValuesToInsertSQL(ContentValues item) {
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();

        fields.append("(");
        values.append("(");

        // Columns and values are appended in the same loop, so they stay aligned. For example,
        // Name=O'Neil and Icon=null on Accounts gives "(Name,Icon) Values ('O''Neil',NULL)".
        for (String key : item.keySet()) {
            fields.append(key + ",");
            if (item.get(key) != null)
                values.append("'" + item.get(key).toString().replace("'", "''") + "',");
            else {
                //For null values
                values.append("NULL" + ",");
            }
        }


        // The trailing commas are cut off; with an empty ContentValues, both lists collapse to
        // ")".
        String Result = fields.substring(0, fields.length() - 1) + ")";
        Result += " Values ";
        Result += values.substring(0, values.length() - 1) + ")";
        return Result;
    }

    private String ConvertContentValuesToUpdateSQL(ContentValues item) {
        StringBuilder updateStatment = new StringBuilder();

        for (String key : item.keySet()) {
            // Each pair becomes key='value' with single quotes doubled, so numbers are also
            // written as quoted text.
            if (item.get(key) != null)
                updateStatment.append(key + "='" + item.get(key).toString().replace("'", "''") + "',");
            else {
                //for null values
                updateStatment.append(key + "=NULL" + ",");
            }
        }

        // Drops the last comma; with no keys, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return updateStatment.toString().substring(0, updateStatment.length() - 1);
    }
}
