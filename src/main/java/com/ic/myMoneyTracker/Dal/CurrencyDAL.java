/*
 * Reads and writes currencies and the exchange rates between them in the app's SQLite database,
 * reached through the DbHelper singleton, and keeps the default and alternative currency choices
 * as IDs in SettingsDAL. Each insert, update and delete on the Currencies and ExcangeRates tables
 * is also passed to HistoryDAL, either as equivalent SQL text or as the ContentValues with table
 * and operation. Rates are stored per directed pair of source and destination IDs; in the rate
 * lists exchanged with callers, -1 marks an unknown rate, and such entries are skipped when
 * saving. A currency carries ID -1 until UpdateCurrency inserts it and writes back the new row ID.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ExchangeRateModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyDAL {

    /**
     * Context from which DbHelper is looked up and SettingsDAL and HistoryDAL are created.
     */
    Context ctx;
    /**
     * Receives a copy of every change this class makes to the currency and rate tables.
     */
    private HistoryDAL hdal;

    public CurrencyDAL(Context ctx){

        this.ctx=ctx;

        hdal=new HistoryDAL(ctx);
    }

    /**
     * Counts currencies with a non-empty code and is true only when more than one has one;
     * cursorToCurrency turns a NULL code into an empty string, so length() is safe. Example: codes
     * USD, empty and EUR give a count of 2, so true; a single coded currency gives false.
     */
    public boolean IsCurrenciesCodeSet(){
        List<CurrencyModel> oCurrencies=GetAllCurrencies();

        int i=0;

        for(CurrencyModel oCurrency:oCurrencies){
            if(oCurrency.CurrencyCode.length()>0) i++;
        }

        return i>1?true:false;
    }

    /**
     * Looks up the stored rate between two currencies matched by their codes, passed as bound
     * arguments; -1 means no matching row, and if several rows match, the last one read wins.
     */
    public float GetExchangeRateByCode(String SourceCurrencyCode,String DestinationCurrencyCode){
        float rate=-1;

        Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select ExchanageRate from ExcangeRates " +
                "join Currencies as source on source._id= ExcangeRates.SourceCurrecyID  " +
                "join Currencies dest on dest._id= ExcangeRates.DestinationCurrencyID  where source.CurrencyCode=?" +
                " and dest.CurrencyCode=?",
                new String[]{String.valueOf(SourceCurrencyCode), String.valueOf(DestinationCurrencyCode)});
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            rate = cur.getFloat(0);
            cur.moveToNext();
        }
        cur.close();

        return rate;
    }

    /**
     * Same as GetExchangeRateByCode, but each side matches on either its code or its name, so each
     * argument is bound twice, once for each test.
     */
    public float GetExchangeRateByCodeOrName(String SourceCurrencyCode,String DestinationCurrencyCode){
        float rate=-1;

        Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select ExchanageRate from ExcangeRates " +
                "join Currencies as source on source._id= ExcangeRates.SourceCurrecyID  " +
                "join Currencies dest on dest._id= ExcangeRates.DestinationCurrencyID  " +
                "where (source.CurrencyCode=?" +
                " OR source.Name=?) " +
                " and (dest.CurrencyCode=? OR dest.Name=?)",
                new String[]{String.valueOf(SourceCurrencyCode), String.valueOf(SourceCurrencyCode),
                        String.valueOf(DestinationCurrencyCode), String.valueOf(DestinationCurrencyCode)});
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            rate = cur.getFloat(0);
            cur.moveToNext();
        }
        cur.close();

        return rate;
    }

    /**
     * Returns every currency row; cursorToCurrency does not set UseByDefault or
     * UseAsAlternativeCurrency, so only GetCurrency reflects the settings.
     */
    public List<CurrencyModel> GetAllCurrencies(){
        List<CurrencyModel> vals=new ArrayList<CurrencyModel>();

        Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select _id,Name,AutoFillExchangeRate,CurrencyCode from Currencies", null);
        cur.moveToFirst();
        while (!cur.isAfterLast()){
            CurrencyModel item=cursorToCurrency(cur);
            vals.add(item);
            cur.moveToNext();
        }
        cur.close();
        return  vals;
    }

    /**
     * Lists every currency except the given ID; an ID that matches no row returns them all.
     */
    public List<CurrencyModel> GetAllOtherCurrencies(int id){
        List<CurrencyModel> vals=new ArrayList<CurrencyModel>();

        // cursorToCurrency reads columns by position 0-3, so the columns are selected in its order.
        Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select _id,Name,AutoFillExchangeRate,CurrencyCode from Currencies where _id<>"+id, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            CurrencyModel item=cursorToCurrency(cur);
            vals.add(item);
            cur.moveToNext();
        }
        cur.close();
        return  vals;
    }

    /**
     * Looks up the rate by currency IDs; unlike the code lookups it falls back to 1 when no row
     * exists, so a missing pair acts as one-to-one. Example: IDs 2 and 5 with no stored row give
     * 1.
     */
    public float GetExchangeRate(int SourceCurrencyID,int DestinationCurrencyID){
        float rate=1;

        Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select ExchanageRate from ExcangeRates where SourceCurrecyID="+String.valueOf(SourceCurrencyID)+
                " and DestinationCurrencyID="+String.valueOf(DestinationCurrencyID), null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            rate = cur.getFloat(0);
            cur.moveToNext();
        }
        cur.close();

        return rate;
    }

    /**
     * Builds one entry for each other currency, starting at Rate -1, then copies in the stored
     * rate from this currency wherever the destination matches. Example: currencies 1, 2 and 3
     * with a stored row 1→2 at 7.4 give, for CurrencyId 1, {dest 2, 7.4} and {dest 3, -1}.
     * SourceCurrencyId is not set on the returned entries.
     */
    public List<ExchangeRateModel> GetExcanageRates(int CurrencyId){
        List<ExchangeRateModel> vals=new ArrayList<ExchangeRateModel>();

        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        // cursorToExchangeRate reads columns by position, so this select * relies on the table
        // having source, destination and rate as its first three columns.
        Cursor cur = db.rawQuery("select * from ExcangeRates where SourceCurrecyID="+String.valueOf(CurrencyId), null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            ExchangeRateModel item=cursorToExchangeRate(cur);
            vals.add(item);
            cur.moveToNext();
        }
        cur.close();

        //add missing currencies
        cur = db.rawQuery("Select * from Currencies where _id<>"+CurrencyId, null);
        cur.moveToFirst();

        List<ExchangeRateModel> vals1=new ArrayList<ExchangeRateModel>();

        // Column 0 of select * on Currencies is read as the currency ID.
        while (!cur.isAfterLast()) {
            ExchangeRateModel oModel=new ExchangeRateModel();
            oModel.DestinationCurrencyId=cur.getInt(0);
            oModel.Rate=-1;

            vals1.add(oModel);

            cur.moveToNext();

        }
        cur.close();

        // Matches every placeholder against every stored rate; if two stored rows share a
        // destination, the later one in vals decides.
        for(ExchangeRateModel mod1:vals1)
            for(ExchangeRateModel mod2:vals)
                if(mod1.DestinationCurrencyId==mod2.DestinationCurrencyId) mod1.Rate=mod2.Rate;

        return vals1;
    }

    /**
     * Gives one -1 entry per existing currency, since a currency not yet saved has no stored rates
     * from it.
     */
    public List<ExchangeRateModel> GetExcanageRatesforNewCurrency(){
        List<ExchangeRateModel> vals=new ArrayList<ExchangeRateModel>();

        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        Cursor cur = db.rawQuery("Select * from Currencies", null);
        cur.moveToFirst();

        while (!cur.isAfterLast()) {
            ExchangeRateModel oModel=new ExchangeRateModel();
            oModel.DestinationCurrencyId=cur.getInt(0);
            oModel.Rate=-1;

            vals.add(oModel);

            cur.moveToNext();

        }
        cur.close();

        return vals;
    }

    /**
     * True when the Currencies table has at least one row.
     */
    public boolean HasCurrencies(){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        long res=DbHelper.ExecuteScalarLong(db,"select COUNT(1) from Currencies");

        return res!=0?true:false;
    }

    /**
     * True when a Source→Destination row exists; takes the caller's database handle so
     * UpdateExchanegRatesForCurrency can run it on its writable connection.
     */
    public boolean HasCurrencyRates(int Source,int Destination,SQLiteDatabase db){

        long res=DbHelper.ExecuteScalarLong(db,"select COUNT(1) from ExcangeRates where SourceCurrecyID="+String.valueOf(Source)+
                                " and DestinationCurrencyID="+String.valueOf(Destination));

        return res!=0?true:false;
    }

    /**
     * Builds an unsaved template: when no currency exists it gets usd/USD and is marked default,
     * otherwise eur/EUR. If that name is already taken (exact, case-sensitive match), the name
     * becomes the localized NewName string while the code is kept. ID -1 makes UpdateCurrency
     * insert it.
     */
    public CurrencyModel GetNewCurrency(){
        CurrencyModel defaultModel=new CurrencyModel();
        List<CurrencyModel> oCurrencies=GetAllCurrencies();

        if(HasCurrencies()) {
            defaultModel.Name = "eur";
            defaultModel.CurrencyCode = "EUR";
        }
        else {
            defaultModel.Name = "usd";
            defaultModel.CurrencyCode = "USD";
            defaultModel.UseByDefault=true;
        }

        for(CurrencyModel mod : oCurrencies)
            if(mod.Name.equals(defaultModel.Name)) {
                defaultModel.Name = ctx.getString(R.string.NewName);
                break;
            }

        defaultModel.ID=-1;
        defaultModel.AutoFillOppositeExchangeRate=true;

        return defaultModel;
    }

    /**
     * Finds the currency linked to an account through AccountCurrecyAssigment; null when the
     * account has no assignment, and the last row read when it has several.
     */
    public CurrencyModel GetAccountCurrency(int AccountId){
        CurrencyModel item=null;

        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        String sql="select Currencies._id,Currencies.Name,Currencies.AutoFillExchangeRate,Currencies.CurrencyCode from Currencies " +
                "join AccountCurrecyAssigment on Currencies._id=AccountCurrecyAssigment.CurrecyID " +
                "where AccountCurrecyAssigment.AccountID="+AccountId;

        Cursor cur = db.rawQuery(sql, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            item = cursorToCurrency(cur);
            cur.moveToNext();
        }
        cur.close();

        return  item;
    }

    /**
     * Same pattern for a budget, via Budgets.CurrencyID; null when the budget does not exist or
     * its currency row is gone.
     */
    public CurrencyModel GetBudgetCurrency(int BudgetId){
        CurrencyModel item=null;

        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        String sql="select Currencies._id,Currencies.Name,Currencies.AutoFillExchangeRate,Currencies.CurrencyCode from Currencies " +
                "join Budgets on Currencies._id=Budgets.CurrencyID " +
                "where  budgets._id="+BudgetId;

        Cursor cur = db.rawQuery(sql, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            item = cursorToCurrency(cur);
            cur.moveToNext();
        }
        cur.close();

        return  item;
    }

    /**
     * Loads one currency by ID and, unlike the list methods, sets its default and alternative
     * flags by comparing it with the IDs stored in settings. Returns null when no row has that ID,
     * and settings are then not read.
     */
    public CurrencyModel GetCurrency(int Id){
        CurrencyModel item=null;

        SQLiteDatabase db=DbHelper.getInstance(ctx).getReadableDatabase();

        String sql="select _id,Name,AutoFillExchangeRate,CurrencyCode from Currencies where _id="+Id;

        Cursor cur = db.rawQuery(sql, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            item = cursorToCurrency(cur);
            cur.moveToNext();
        }
        cur.close();

        if(item!=null) {
            SettingsDAL oSettings=new SettingsDAL(ctx);

            // A stored value that is not a number would make Integer.valueOf throw
            // NumberFormatException.
            int idefaultCurrencyID=Integer.valueOf(oSettings.GetSetting("DefaultCurrencyID", "-1"));

            if(item.ID==idefaultCurrencyID) item.UseByDefault=true;

            int ialternativeCurrencyID=Integer.valueOf(oSettings.GetSetting("AlternativeCurrencyID", "-1"));
            if(item.ID==ialternativeCurrencyID) item.UseAsAlternativeCurrency=true;
        }

        return  item;
    }

    /**
     * Returns the currency named by DefaultCurrencyID, falling back to the first row of Currencies
     * (LIMIT 1 with no ORDER BY) when the setting is absent or points at a missing currency; null
     * only when the table is empty. The fallback row comes straight from cursorToCurrency, so its
     * UseByDefault flag is not set.
     */
    public CurrencyModel GetDefaultCurrency(){
        SettingsDAL oSettings=new SettingsDAL(ctx);
        String currencyId=oSettings.GetSetting("DefaultCurrencyID");

        CurrencyModel oCurrency=null;

        if(currencyId==null){
            Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select _id,Name,AutoFillExchangeRate,CurrencyCode from Currencies LIMIT 1" , null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                oCurrency = cursorToCurrency(cur);
                cur.moveToNext();
            }
            cur.close();
        }else {
            oCurrency = GetCurrency(Integer.valueOf(currencyId));
            if(oCurrency==null) {
                Cursor cur = DbHelper.getInstance(ctx).getReadableDatabase().rawQuery("select _id,Name,AutoFillExchangeRate,CurrencyCode from Currencies LIMIT 1", null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    oCurrency = cursorToCurrency(cur);
                    cur.moveToNext();
                }
                cur.close();
            }
        }

        return  oCurrency;
    }

    /**
     * Unlike the default, the alternative currency has no fallback: null when the setting is
     * absent or the stored ID no longer exists.
     */
    public CurrencyModel GetAlternativeCurrency(){
        SettingsDAL oSettings=new SettingsDAL(ctx);
        String currencyId=oSettings.GetSetting("AlternativeCurrencyID");

        if(currencyId==null) return null;

        CurrencyModel oCurrency=GetCurrency(Integer.valueOf(currencyId));

        if(oCurrency==null) return null;

        return  oCurrency;
    }

    /**
     * Returns Warning while any account assignment or budget still uses the currency; otherwise
     * deletes its rates in both directions, then the currency row, logs each delete to history as
     * SQL text, and returns Ok. With CreateHistory set, the same three deletes and log entries are
     * also done before those checks.
     */
    public DbHelper.eOperationResults RemoveCurrency(int currencyId,boolean CreateHistory){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();

        if(CreateHistory){
            db.delete("ExcangeRates", "SourceCurrecyID=" + currencyId, null);
            db.delete("ExcangeRates", "DestinationCurrencyID=" + currencyId, null);
            db.delete("Currencies", "_id=" + currencyId, null);

            hdal.InsertItem("Delete from ExcangeRates where SourceCurrecyID=" + currencyId);
            hdal.InsertItem("Delete from ExcangeRates where DestinationCurrencyID=" + currencyId);
            hdal.InsertItem("Delete from Currencies where _id=" + currencyId);

        }

        //tjekker om der findes konti der er assigned til den pågældene currency.
        long res=DbHelper.ExecuteScalarLong(db,"select COUNT(1) from Accounts " +
                "join AccountCurrecyAssigment on Accounts._id=AccountCurrecyAssigment.AccountID " +
                "where AccountCurrecyAssigment.CurrecyID= "+currencyId);

        if(res>0){
            return DbHelper.eOperationResults.Warning;
        }

        //tjekker om der findes budgetter der er assigned til den pågældene currency.
        res=DbHelper.ExecuteScalarLong(db,"select COUNT(1) from Budgets " +
                " where CurrencyID= "+currencyId);

        if(res>0){
            return DbHelper.eOperationResults.Warning;
        }

        db.delete("ExcangeRates","SourceCurrecyID="+currencyId,null);
        db.delete("ExcangeRates","DestinationCurrencyID="+currencyId,null);
        db.delete("Currencies","_id="+currencyId,null);

        hdal.InsertItem("Delete from ExcangeRates where SourceCurrecyID="+currencyId);
        hdal.InsertItem("Delete from ExcangeRates where DestinationCurrencyID="+currencyId);
        hdal.InsertItem("Delete from Currencies where _id="+currencyId);

        return DbHelper.eOperationResults.Ok;
    }



    /**
     * Maps positions 0-3 (_id, Name, AutoFillExchangeRate, CurrencyCode); a NULL or 0 auto-fill
     * value gives false and any other integer true, and a NULL code becomes an empty string.
     */
    private CurrencyModel cursorToCurrency(Cursor cursor) {
        CurrencyModel comment = new CurrencyModel();
        comment.ID = cursor.getInt(0);
        comment.Name = cursor.getString(1);

        if (cursor.isNull(2))
            comment.AutoFillOppositeExchangeRate = false;
        else {
            if (cursor.getInt(2) == 0)
                comment.AutoFillOppositeExchangeRate = false;
            else
                comment.AutoFillOppositeExchangeRate = true;
        }

        if(cursor.isNull(3))
            comment.CurrencyCode="";
        else
            comment.CurrencyCode=cursor.getString(3);

        return comment;
    }

    /**
     * Reads positions 0, 1 and 2 as source ID, destination ID and rate, matching select * on
     * ExcangeRates.
     */
    private ExchangeRateModel cursorToExchangeRate(Cursor cursor) {
        ExchangeRateModel item = new ExchangeRateModel();
        item.SourceCurrencyId=cursor.getInt(0);
        item.DestinationCurrencyId=cursor.getInt(1);
        item.Rate=cursor.getFloat(2);

        return item;
    }

    /**
     * Replaces the outgoing rates of CurrencyId with the entries in oRates whose Rate is not -1,
     * and also writes each one in reverse as 1/Rate. With Reverse set, all incoming rates are
     * deleted first, so every reverse row is rebuilt; without it, an existing incoming row is kept
     * and only missing ones are added. Example: Rate 4 toward currency 7 stores CurrencyId→7 at 4
     * and, when needed, 7→CurrencyId at 0.25.
     */
    public void UpdateExchanegRatesForCurrency(int CurrencyId, List<ExchangeRateModel> oRates,boolean Reverse){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();

        //removing current exchange rates
        db.delete("ExcangeRates","SourceCurrecyID="+String.valueOf(CurrencyId),null);
        hdal.InsertItem("delete from ExcangeRates where SourceCurrecyID="+String.valueOf(CurrencyId));

        if(Reverse){
            db.delete("ExcangeRates","DestinationCurrencyID="+String.valueOf(CurrencyId),null);
            hdal.InsertItem("delete from ExcangeRates where DestinationCurrencyID="+String.valueOf(CurrencyId));
        }

        for(ExchangeRateModel item:oRates){
            if(item.Rate!=-1) {
                ContentValues values = new ContentValues();

                values.put("SourceCurrecyID", CurrencyId);
                values.put("DestinationCurrencyID", item.DestinationCurrencyId);
                values.put("ExchanageRate", item.Rate);

                db.insert("ExcangeRates", null, values);
                hdal.InsertItem(values, "ExcangeRates", HistoryDAL.eOperation.Insert, null);

                // The check runs on the same writable handle after the forward insert, which does
                // not touch the reverse pair. A Rate of 0 would store Infinity as the reverse,
                // since Rate holds getFloat values and the division is floating-point.
                if(Reverse==false && HasCurrencyRates(item.DestinationCurrencyId,CurrencyId,db)) continue;
                else {
                    values = new ContentValues();

                    values.put("SourceCurrecyID", item.DestinationCurrencyId);
                    values.put("DestinationCurrencyID", CurrencyId);
                    values.put("ExchanageRate", 1 / item.Rate);

                    db.insert("ExcangeRates", null, values);
                    hdal.InsertItem(values, "ExcangeRates", HistoryDAL.eOperation.Insert, null);
                }


            }
        }
    }

    /**
     * Inserts when ID is -1, otherwise updates the row with that ID; the auto-fill flag is stored
     * as 1 or 0. It then brings the settings in line: a flagged currency becomes the default or
     * alternative, and an unflagged one clears the setting only if it points at this ID. Example:
     * currency 3 is the default and is saved with UseByDefault false, so DefaultCurrencyID is
     * cleared; saving currency 4 the same way leaves it at 3. Returns the ID, which is new after
     * an insert.
     */
    public int UpdateCurrency(CurrencyModel oCurrency){
        SQLiteDatabase db=DbHelper.getInstance(ctx).getWritableDatabase();


        ContentValues values=new ContentValues();
        values.put("Name",oCurrency.Name);
        values.put("CurrencyCode",oCurrency.CurrencyCode);
        values.put("AutoFillExchangeRate",oCurrency.AutoFillOppositeExchangeRate==true?1:0);

        if(oCurrency.ID==-1){
            // db.insert returns the new row ID, or -1 on failure, and that value becomes the
            // model's ID.
            oCurrency.ID=(int)db.insert("Currencies",null,values);
            hdal.InsertItem(values,"Currencies",HistoryDAL.eOperation.Insert,null);
        }else {
            db.update("Currencies", values, "_id=" + oCurrency.ID, null);
            hdal.InsertItem(values, "Currencies", HistoryDAL.eOperation.Update, "where _id=" + oCurrency.ID);
        }


        SettingsDAL oSettings=new SettingsDAL(ctx);

        if(oCurrency.UseByDefault)
            oSettings.UpdateSetting("DefaultCurrencyID",String.valueOf(oCurrency.ID));
        else
            if(Integer.valueOf(oSettings.GetSetting("DefaultCurrencyID","-1"))==oCurrency.ID)
                oSettings.UpdateSetting("DefaultCurrencyID",null);

        if(oCurrency.UseAsAlternativeCurrency)
            oSettings.UpdateSetting("AlternativeCurrencyID",String.valueOf(oCurrency.ID));
        else
            if(Integer.valueOf(oSettings.GetSetting("AlternativeCurrencyID","-1"))==oCurrency.ID)
                oSettings.UpdateSetting("AlternativeCurrencyID",null);

        return oCurrency.ID;
    }
}
