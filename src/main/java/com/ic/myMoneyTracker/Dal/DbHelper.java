/*
 * Defines the app's SQLite schema and manages the database file. A shared helper from getInstance
 * creates every table on first open and moves older databases forward one version block at a time
 * in onUpgrade. CleanUPDb wipes the data and re-seeds it. Backup and restore copy the raw database
 * file: the helper opens a connection only to learn the file path, closes it, then copies bytes to
 * or from a fixed name in a Backup folder on external storage, opening a restore source read-only
 * first. Static helpers apply the time zone read from settings as the process default, convert
 * between Date and milliseconds, clamp dates to day bounds and run single-value queries.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Usually reached through getInstance. SQLiteOpenHelper calls onCreate or onUpgrade, based on the
 * version stored in the file, the first time getWritableDatabase opens it.
 */
public class DbHelper extends SQLiteOpenHelper
{
    /**
     * Time zone ID read from the "TIMEZONE" setting when the first instance is built.
     * ApplyTimeZone installs it as the JVM default, and every static date helper here depends on
     * it. Later getInstance calls do not refresh it.
     */
    public static String CurrentTimeZone;

    public enum eOperationResults
    {
        Ok, Warning,Error
    }

    /**
     * All columns except AccountName are nullable, so an insert may supply only the name, as
     * CleanUPDb does for its cash account.
     */
    private static final String DATABASE_CREATE_ACCOUNTS = "create table Accounts(_id integer primary key autoincrement," +
            "AccountName text not null, " +
            "Icon integer null," +
            "DebtId integer null," +
            "SortOrder integer null, " +
            "StartupAmount real null, " +
            "IsHidden integer null,"+
            "GUIDID text null, " +
            "LocationDescription text null," +
            "Latitude real null," +
            "Longtitude real null," +
            "IsSavingAccount integer null" +
            ")";

    /**
     * SavingGoals, like Deposits, Projects and SmsTemplate, is keyed by a GUIDID text primary key
     * instead of an autoincrement _id. It refers to its account through the AccountGUIDID text
     * column.
     */
    private static final String DATABASE_CREATE_SAVINGGOALS = "create table SavingGoals (" +
            "GUIDID text not null primary key," +
            "GoalName text not null, " +
            "AccountGUIDID text not null," +
            "GoalAmmount real not null," +
            "StartDate integer not null," +
            "EndDate integer not null," +
            "Comments text not null, IsComplete integer not null)";

    /**
     * Only Comments is nullable. Upgrading databases get this table in the version-29 block.
     */
    private static final String DATABASE_CREATE_DEPOSITS = "create table Deposits (" +
            "GUIDID text not null primary key," +
            "Name text not null, " +
            "AccountGUIDID text not null," +
            "ProfitPercentage real not null," +
            "TaxPercentage real not null," +
            "StartDate integer not null," +
            "EndDate integer not null," +
            "Comments text null)";

    /**
     * Transactions refer to a project through ProjectGUIDId, a text column added in the same
     * version-29 upgrade, with no foreign key constraint.
     */
    private static final String DATABASE_CREATE_PROJECTS = "create table Projects (" +
            "GUIDID text not null primary key," +
            "ProjectName text not null, " +
            "Comments text null," +
            "CreationDate integer not null)";

    /**
     * A name/value store with text values. Numbers put through ContentValues, such as the 0 filter
     * settings, are stored under the column's text affinity.
     */
    private static final String DATABASE_CREATE_SETTINGS = "create table Settings(_id integer primary key autoincrement," +
            "SettingName text not null," +
            "SettingValue text not null" +
            ")";

    /**
     * Has no primary key or unique constraint, so nothing here stops two rows for the same
     * BudgetId and CategoryId.
     */
    private static final String DATABASE_CREATE_BUDGETCATEGORIES = "create table BudgetCategories(" +
            "BudgetId integer not null," +
            "CategoryId integer not null," +
            "BudgetCategoryAmmount real not null, " +
            "SendDayLimit int null,"+
            " DayLimit real null, " +
            "Comments text null" +
            ")";

    /**
     * Created without CurrencyID, which onCreate and the version-2 upgrade block each add with an
     * alter statement. Adding the column to this string would make the plain execSQL alter in
     * onCreate fail on a duplicate column.
     */
    private static final String DATABASE_CREATE_BUDGETS = "create table Budgets(_id integer primary key autoincrement," +
            "BudgetName text not null," +
            "OpenDate integer not null," +
            "CloseDate integer not null," +
            "GUIDID text null," +
            " LastPredictedBallance real null" +
            ")";

    /**
     * Every column that onUpgrade adds to Transactions with alter table is already here, and
     * onUpgrade never runs on a fresh install. The tab characters inside the string are whitespace
     * to SQLite.
     */
    private static final String DATABASE_CREATE_TRANSACTIONS = "create table Transactions(_id integer primary key autoincrement," +
            "CategoryId integer not null,"+
            "\tAccountId integer not null," +
            "TransactionDate integer not null," +
            "\tTransactionComments text null," +
            "TransactionAmmount real not null," +
            "TransferToAmmount real null," +
            "TransferToAccountID integer null," +
            "SubCategoryId integer null," +
            "DebtId integer null," +
            "DebtInitialTransaction integer null," +
            "DeviceID text null," +
            "Photo text null," +
            "GUIDID text null," +
            "LocationDescription text null," +
            "Latitude real null," +
            "Longtitude real null," +
            "ShortDescription text null," +
            "SavingGUIDId text null, " +
            "AlternativeCurrencyAmount real null, " +
            "AlternativeCurrencyName text null, " +
            "ProjectGUIDId text null" +
            ")";

    /**
     * RecurencyType and RecurencyTime are required. Upgrade blocks 12 and 16 reuse this same
     * string, so a change here also changes what older databases receive when they reach those
     * blocks.
     */
    private static final String DATABASE_CREATE_PLANNED_TRANSACTIONS = "create table PlannedTransactions(_id integer primary key autoincrement," +
            "CategoryId integer not null,"+
            "\tAccountId integer not null," +
            "TransactionDate integer not null," +
            "\tTransactionComments text null," +
            "TransactionAmmount real not null," +
            "TransferToAmmount real null," +
            "TransferToAccountID integer null," +
            "SubCategoryId integer null," +
            "DeviceID text null," +
            "RecurencyType int not null, " +
            "RecurencyTime int not null," +
            "Photo text null," +
            "GUIDID text null" +
            " );";

    /**
     * System marks the built-in rows that CleanUPDb keeps, and Key tags them. CategoryType holds
     * an eCategoryType ordinal, so reordering that enum changes the meaning of stored rows.
     */
    private static final String DATABASE_CREATE_CATEGORIES = "create table Categories(_id integer primary key autoincrement,CategoryName text not null,CategoryType integer not null, Icon integer null, System integer null, Key text null,SortOrder integer null, DefaultAccountId integer null,GUIDID text null, IsHidden integer null)";
    /**
     * Created here for new installs and through ExecuteSQLSafe in the version-24 block.
     */
    private static final String DATABASE_CREATE_SMSTEMPLATE = "create table SmsTemplate (GUIDID text not null primary key,TemplateName text not null, BankType int not null, AccountID int not null,TransferToAccountID int not null,CardNumber text not null)";
    /**
     * Subcategories point to their category through ParentCategoryId, with no foreign key
     * constraint.
     */
    private static final String DATABASE_CREATE_SUBCATEGORIES = "create table SubCategories(_id integer primary key autoincrement,SubCategoryName text not null,ParentCategoryId integer not null, Icon integer null,SortOrder integer null, DefaultAccountId integer null,GUIDID text null, IsHidden integer null)";
    private static final String DATABASE_CREATE_CURRENCIES = "create table Currencies (_id integer primary key autoincrement,Name text not null, AutoFillExchangeRate integer null,GUIDID text null, CurrencyCode text null)";
    /**
     * ExcangeRates and AccountCurrecyAssigment are link tables without keys. Their names are
     * spelled this way in every statement that uses them, CleanUPDb included.
     */
    private static final String DATABASE_CREATE_EXCHANGERATES = "create table ExcangeRates (SourceCurrecyID integer not null,DestinationCurrencyID integer not null, ExchanageRate real not null)";
    private static final String DATABASE_CREATE_ACCOUNTCURRENCYASSIGMENT = "create table AccountCurrecyAssigment (AccountID integer not null,CurrecyID integer not null)";

    /**
     * Comments has no declared type, so SQLite applies no type conversion to its values.
     */
    private static final String DATABASE_CREATE_DEBT = "create table Debt (_id integer primary key autoincrement,Whom text not null,Type integer not null, AccountID integer not null, InitialBallance real not null,Date integer not null,Comments not null, ReturnDate integer null,GUIDID text null)";

    /**
     * Each row keeps an action time and an SQL text. The version-10 block creates it through
     * ExecuteSQLSafe, so a failure there is only logged.
     */
    private static final String DATABASE_CREATE_HISTORY = "create table History (_id integer primary key autoincrement,ActionDate integer not null, SQLQuery text not null)";

    /**
     * File name SQLiteOpenHelper opens in the app's database directory. Backups are written under
     * the same literal name in the Backup folder.
     */
    public static final String DB_NAME = "MyMoneyTrackerDb";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. The highest block there tests oldVersion<29, matching this value.
     */
    public static final int DB_VERSION = 29;

    /**
     * Shared helper, created lazily by getInstance from the application context.
     */
    private static DbHelper mInstance = null;


    /**
     * Used for string resources, drawables and toasts. getInstance passes the application context,
     * while callers of the public constructor supply their own.
     */
    private Context ctx;

    /**
     * Direct construction builds a separate helper on the same file, bypassing getInstance and
     * leaving CurrentTimeZone untouched.
     */
    public DbHelper(Context context)
    {

        super(context, DB_NAME, null, DB_VERSION);
        this.ctx = context;
    }


    /**
     * Returns the shared helper, building it on the first call. Only that first call reads the
     * time zone setting, and later calls return the cached instance unchanged.
     */
    public static DbHelper getInstance(Context ctx) {

            if (mInstance == null) {
                mInstance = new DbHelper(ctx.getApplicationContext());
                SettingsDAL dalSettings=new SettingsDAL(ctx);
                // Assigned only here, so a later change to the TIMEZONE setting does not reach
                // CurrentTimeZone while this static value is kept.
                CurrentTimeZone =dalSettings.GetSetting("TIMEZONE");

            }



        return mInstance;
    }

    /**
     * Clears the data and re-seeds a minimal starting set. Every table is emptied except built-in
     * Categories rows. The settings onCreate writes are stored again, plus HELP_VISITED and
     * QuickStartNew, one cash account and one food expense category. DefaultDataDAL is not called,
     * so the larger default set from onCreate is not restored.
     */
    public void CleanUPDb()
    {
        SQLiteDatabase db=getWritableDatabase();
        db.delete("SubCategories", null, null);
        db.delete("Transactions", null, null);
        db.delete("Budgets", null, null);
        db.delete("BudgetCategories", null, null);
        db.delete("Accounts", null, null);
        // Keeps rows whose System is set and non-zero: the Debt, Correction, BankAutoFill and
        // Savings categories seeded by onCreate and onUpgrade.
        db.delete("Categories", "System is NULL or System=0", null);
        db.delete("Settings", null, null);
        db.delete("Currencies", null, null);
        db.delete("ExcangeRates", null, null);
        db.delete("AccountCurrecyAssigment", null, null);
        db.delete("Debt", null, null);
        db.delete("SavingGoals", null, null);
        db.delete("Deposits", null, null);
        db.delete("Projects", null, null);
        db.delete("History", null, null);
        db.delete("PlannedTransactions", null, null);
        db.delete("SmsTemplate", null, null);

        // onCreate does not seed HELP_VISITED or QuickStartNew. The version-9 upgrade also writes
        // HELP_VISITED.
        ContentValues helpvalues=new ContentValues();
        helpvalues.put("SettingName", "HELP_VISITED");
        helpvalues.put("SettingValue", "true");
        db.insert("Settings",null,helpvalues);

        ContentValues quickvalues=new ContentValues();
        quickvalues.put("SettingName", "QuickStartNew");
        quickvalues.put("SettingValue", "false");
        db.insert("Settings",null,quickvalues);


        // Only AccountName is set, so Icon, SortOrder and the other nullable columns stay NULL,
        // unlike rows that onCreate gives SortOrder 1000.
        ContentValues cashAccount=new ContentValues();
        cashAccount.put("AccountName",ctx.getString(R.string.dbDefaultCash));
        db.insert("Accounts",null,cashAccount);

        ContentValues foodCat=new ContentValues();
        foodCat.put("CategoryName",ctx.getString(R.string.dbDefaultFood));
        // CategoryType stores the enum ordinal. System stays NULL, so a later CleanUPDb deletes
        // this row again.
        foodCat.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
        db.insert("Categories",null,foodCat);

        ContentValues keyTransactionFilter=new ContentValues();
        keyTransactionFilter.put("SettingName","TransactionFilter");
        keyTransactionFilter.put("SettingValue",0);
        db.insert("Settings",null,keyTransactionFilter);

        ContentValues keyTransactionReportingFilter=new ContentValues();
        keyTransactionReportingFilter.put("SettingName","TransactionReportingFilter");
        keyTransactionReportingFilter.put("SettingValue",0);
        db.insert("Settings",null,keyTransactionReportingFilter);

        ContentValues keyBudgetFilter=new ContentValues();
        keyBudgetFilter.put("SettingName","BudgetFilter");
        keyBudgetFilter.put("SettingValue",0);
        db.insert("Settings",null,keyBudgetFilter);

        ContentValues passwordProtection=new ContentValues();
        passwordProtection.put("SettingName","PasswordProtection");
        passwordProtection.put("SettingValue",0);
        db.insert("Settings",null,passwordProtection);


        // New random UUIDs replace the deleted sync values, so after a reset this database no
        // longer shares its ID with any earlier copy.
        ContentValues databaseID=new ContentValues();
        databaseID.put("SettingName","SyncDatabaseID");
        databaseID.put("SettingValue",UUID.randomUUID().toString());
        db.insert("Settings",null,databaseID);

        ContentValues databaseRevision=new ContentValues();
        databaseRevision.put("SettingName","SyncDatabaseRevision");
        databaseRevision.put("SettingValue",UUID.randomUUID().toString());
        db.insert("Settings",null,databaseRevision);


        // Closes the connection this helper holds; a later getWritableDatabase reopens it.
        db.close();
    }


/**
 * Appended as a string to the external storage root, giving for example
 * "/storage/emulated/0/Backup" when the root is "/storage/emulated/0".
 */
public  static final String BACKUP_DIR="/Backup";


    /**
     * Copies the live database file byte for byte to Backup/MyMoneyTrackerDb on external storage
     * and returns a localized status message. The fixed name means each backup overwrites the
     * previous one, and RestoreDatabase() reads that name back. If external storage cannot be
     * written, nothing is copied and a "cannot write" message is returned. Copy errors are thrown
     * as IOException.
     */
    public String BackupDatabase() throws IOException
    {
        File externalStorage = Environment.getExternalStorageDirectory();
        File  backupDir = new File(Environment.getExternalStorageDirectory()+BACKUP_DIR);

        if (externalStorage.canWrite())
        {
            if(!backupDir.exists())
            {
                 // A failed mkdir only shows a toast. Execution continues to the copy, where
                 // opening the output stream in the missing folder fails with an IOException to
                 // the caller.
                 if(!backupDir.mkdir())
                 {
                   Toast.makeText(ctx,ctx.getString(R.string.Cannotcreatedirectory)+" "+backupDir.toString(),Toast.LENGTH_LONG).show();
                 }
            }

            // The database is opened only to learn its file path and is closed at once, so this
            // helper holds no open connection on the file while it is copied.
            SQLiteDatabase db = getWritableDatabase();
            final String inFileName = db.getPath();
            db.close();

            File dbFile = new File(inFileName);
            File backup = new File(backupDir,"MyMoneyTrackerDb");

            try (FileChannel src = new FileInputStream(dbFile).getChannel();
                 FileChannel dst = new FileOutputStream(backup).getChannel())
            {
                // Copies src.size() bytes starting at offset 0 of the destination.
                // FileOutputStream has already truncated any earlier backup.
                dst.transferFrom(src, 0, src.size());
            }

            return  ctx.getString(R.string.BackupComplete)+" "+backup.toString();

        }
else
        {
            return  ctx.getString(R.string.Cannotwriteto)+" "+externalStorage.toString();
        }

    }

    /**
     * Opens and closes a connection only to obtain the path. The returned File is not opened.
     */
    public File GetDBFile()
    {
        SQLiteDatabase db = getWritableDatabase();
        final String inFileName = db.getPath();
        db.close();
        File dbFile = new File(inFileName);
        return dbFile;

    }



    /**
     * Overwrites the live database file with the given backup and returns true only when the copy
     * finishes. A missing or unreadable file, a file SQLite cannot open, or any exception returns
     * false after a toast; for an invalid file the toast comes from checkDbIsValid. The connection
     * is closed before the copy, so no handle from this helper is open on the file being replaced.
     */
    public boolean RestoreDatabase(File  backupFile)
    {

        try {
        SQLiteDatabase db = getWritableDatabase();
        final String inFileName = db.getPath();
        db.close();


        File dbFile = new File(inFileName);
        File backup = backupFile;

            if (backup.exists())
            {
                if (backup.canRead())
                {

                    // A backup that fails validation falls through to return false without a
                    // further toast here.
                    if(checkDbIsValid(backup))
                    {
                        // Try-with-resources closes both channels, and with them their streams,
                        // even when the transfer throws.
                        try (FileChannel src = new FileInputStream(backup).getChannel();
                             FileChannel dst = new FileOutputStream(dbFile).getChannel())
                        {
                            // FileOutputStream truncates the live file first, so a backup smaller
                            // than the current database leaves no trailing bytes.
                            dst.transferFrom(src, 0, src.size());
                        }
                        return true;
                    }
                }
                else
                {
                    Toast.makeText(ctx, ctx.getString(R.string.CannotReadfrombackupfile)+" "+backup.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(ctx, ctx.getString(R.string.Backupfilenotexist)+" "+backup.toString(),Toast.LENGTH_LONG).show();
            }


    } catch (Exception ex)
    {
        // Any failure, including an IO error during the copy, reaches the user only as a toast of
        // the exception text.
        Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
    }
        return false;

    }


    /**
     * Uses the fixed name BackupDatabase writes, so it brings back the most recent backup.
     */
    public String RestoreDatabase() throws IOException
    {
        return RestoreDatabase("MyMoneyTrackerDb");
    }
    /**
     * Returns an empty string when the copy runs, and a localized message when the file is missing
     * or unreadable. A file that fails checkDbIsValid also yields an empty string, with
     * checkDbIsValid's toast as the only signal. IO errors during the copy propagate as
     * IOException instead of a toast. The name is resolved inside the Backup folder, so
     * "MyMoneyTrackerDb" gives the root path followed by /Backup/MyMoneyTrackerDb.
     */
    public String RestoreDatabase(String backupFileName) throws IOException
    {
        String result="";
        File  backupDir = new File(Environment.getExternalStorageDirectory()+BACKUP_DIR);

            SQLiteDatabase db = getWritableDatabase();
            final String inFileName = db.getPath();
            db.close();
            File dbFile = new File(inFileName);
            File backup = new File(backupDir,backupFileName);


            if (backup.exists())
            {
                if (backup.canRead())
                {
                    if(checkDbIsValid(backup))
                    {
                    try (FileChannel src = new FileInputStream(backup).getChannel();
                         FileChannel dst = new FileOutputStream(dbFile).getChannel())
                    {
                        dst.transferFrom(src, 0, src.size());
                    }
                    }

                }
                else
                {
                    result= ctx.getString(R.string.CannotReadfrombackupfile)+" "+backup.toString();
                }
            }
            else
            {
                result=ctx.getString(R.string.Backupfilenotexist)+" "+backup.toString() ;
            }

        return result;
    }


    /**
     * Only checks that SQLite can open the file read-only; no table or version is inspected, so a
     * backup with an older schema passes. Read-only mode leaves the backup file unmodified.
     */
    private boolean checkDbIsValid(File backupFile)
    {
        try
        {
                   // Try to open the database defined by the given file
                   SQLiteDatabase database = SQLiteDatabase.openDatabase(backupFile.getPath(),null, SQLiteDatabase.OPEN_READONLY);
                   // If this works, the file is a readable SQLite database
                   database.close();
                   return true;
               }
        catch (Exception ex)    {
                   // If an error occurs, the file cannot be opened as a database
                    Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
                    return false;
        }
    }




    /**
     * Builds the full current schema in one pass, then seeds the settings rows, DefaultDataDAL's
     * default data and the built-in categories. The built-in rows mirror those that upgrade blocks
     * 6, 11, 22 and 24 insert, so new and upgraded databases get the same Debt, Correction,
     * Savings and BankAutoFill entries. SQLiteOpenHelper calls this only when the file has no
     * version yet and then records DB_VERSION, so onUpgrade does not run for new installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE_ACCOUNTS);//Accounts
        db.execSQL(DATABASE_CREATE_TRANSACTIONS); //Transactions
        db.execSQL(DATABASE_CREATE_BUDGETCATEGORIES); //BudgetCategories
        db.execSQL(DATABASE_CREATE_CATEGORIES); //Categories
        db.execSQL(DATABASE_CREATE_SUBCATEGORIES); //SubCategories
        db.execSQL(DATABASE_CREATE_BUDGETS);//Budgets
        db.execSQL(DATABASE_CREATE_SETTINGS);//Settings
        db.execSQL(DATABASE_CREATE_CURRENCIES); //Currencies
        db.execSQL(DATABASE_CREATE_EXCHANGERATES); //ExchangeRates
        db.execSQL(DATABASE_CREATE_ACCOUNTCURRENCYASSIGMENT);//AccountCurrencyAsiggment
        db.execSQL(DATABASE_CREATE_DEBT);//Debt
        db.execSQL(DATABASE_CREATE_HISTORY);//History
        db.execSQL(DATABASE_CREATE_PLANNED_TRANSACTIONS);//PlannedTransactions
        db.execSQL(DATABASE_CREATE_SAVINGGOALS);//SavingGoals
        db.execSQL(DATABASE_CREATE_DEPOSITS);//Deposits
        db.execSQL(DATABASE_CREATE_PROJECTS);//Projects
        db.execSQL(DATABASE_CREATE_SMSTEMPLATE);//SmsTemplate

        // Mirrors the version-2 upgrade step because DATABASE_CREATE_BUDGETS lacks CurrencyID, so
        // it must follow that create statement. SQLite table names are case-insensitive, so
        // "budgets" matches Budgets.
        db.execSQL("alter table budgets add CurrencyID int null");


        // The four filter and protection settings start at 0. CleanUPDb writes the same rows after
        // a reset.
        ContentValues keyTransactionFilter=new ContentValues();
        keyTransactionFilter.put("SettingName","TransactionFilter");
        keyTransactionFilter.put("SettingValue",0);
        db.insert("Settings",null,keyTransactionFilter);


        ContentValues keyTransactionReportingFilter=new ContentValues();
        keyTransactionReportingFilter.put("SettingName","TransactionReportingFilter");
        keyTransactionReportingFilter.put("SettingValue",0);
        db.insert("Settings",null,keyTransactionReportingFilter);

        ContentValues keyBudgetFilter=new ContentValues();
        keyBudgetFilter.put("SettingName","BudgetFilter");
        keyBudgetFilter.put("SettingValue",0);
        db.insert("Settings",null,keyBudgetFilter);

        ContentValues passwordProtection=new ContentValues();
        passwordProtection.put("SettingName","PasswordProtection");
        passwordProtection.put("SettingValue",0);
        db.insert("Settings",null,passwordProtection);


        // Each install gets its own random SyncDatabaseID and SyncDatabaseRevision values.
        ContentValues databaseID=new ContentValues();
        databaseID.put("SettingName","SyncDatabaseID");
        databaseID.put("SettingValue",UUID.randomUUID().toString());
        db.insert("Settings",null,databaseID);

        ContentValues databaseRevision=new ContentValues();
        databaseRevision.put("SettingName","SyncDatabaseRevision");
        databaseRevision.put("SettingValue",UUID.randomUUID().toString());
        db.insert("Settings",null,databaseRevision);

        //Default data
        DefaultDataDAL.CreateDefaultData(db,ctx);



        // Built-in categories share a Key with one row per CategoryType; Debt, for example, has an
        // Expense row and an Income row. The System value "1" is stored under integer affinity as
        // 1, which is what keeps these rows through CleanUPDb.
        ContentValues debtCateg=new ContentValues();
        debtCateg.put("CategoryName",ctx.getString(R.string.DbDebtCategoryName));
        debtCateg.put("Key", "Debt");
        debtCateg.put("System", "1");
        debtCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
        debtCateg.put("Icon",R.drawable.icon_036);
        db.insert("Categories",null,debtCateg);
        ContentValues debtCateg2=new ContentValues();
        debtCateg2.put("CategoryName",ctx.getString(R.string.DbDebtCategoryName));
        debtCateg2.put("Key", "Debt");
        debtCateg2.put("System", "1");
        debtCateg2.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Income.ordinal());
        debtCateg2.put("Icon",R.drawable.icon_036);
        db.insert("Categories",null,debtCateg2);

        ContentValues correctCateg=new ContentValues();
        correctCateg.put("CategoryName",ctx.getString(R.string.CorrectionGroupName));
        correctCateg.put("Key", "Correction");
        correctCateg.put("System", "1");
        correctCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
        correctCateg.put("Icon",R.drawable.wicon_126);
        db.insert("Categories",null,correctCateg);
        ContentValues correctCateg2=new ContentValues();
        correctCateg2.put("CategoryName",ctx.getString(R.string.CorrectionGroupName));
        correctCateg2.put("Key", "Correction");
        correctCateg2.put("System", "1");
        correctCateg2.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
        correctCateg2.put("Icon",R.drawable.wicon_126);
        db.insert("Categories",null,correctCateg2);

        ContentValues bankCateg=new ContentValues();
        bankCateg.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
        bankCateg.put("Key", "BankAutoFill");
        bankCateg.put("System", "1");
        bankCateg.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
        bankCateg.put("Icon",R.drawable.wicon_327);
        db.insert("Categories",null,bankCateg);
        ContentValues bankCateg2=new ContentValues();
        bankCateg2.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
        bankCateg2.put("Key", "BankAutoFill");
        bankCateg2.put("System", "1");
        bankCateg2.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
        bankCateg2.put("Icon",R.drawable.wicon_327);
        db.insert("Categories",null,bankCateg2);
        ContentValues bankCateg3=new ContentValues();
        bankCateg3.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
        bankCateg3.put("Key", "BankAutoFill");
        bankCateg3.put("System", "1");
        bankCateg3.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
        bankCateg3.put("Icon",R.drawable.icon_070);
        db.insert("Categories",null,bankCateg3);



        ContentValues savingCateg=new ContentValues();
        savingCateg.put("CategoryName",ctx.getString(R.string.SavingsCategory));
        savingCateg.put("Key", "Savings");
        savingCateg.put("System", "1");
        savingCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
        savingCateg.put("Icon",R.drawable.icon_091);
        db.insert("Categories",null,savingCateg);

        // Runs after DefaultDataDAL, so every category, subcategory and account row inserted so
        // far, default data included, gets SortOrder 1000. This is the value the version-8 upgrade
        // gives existing rows.
        db.execSQL("update Categories set SortOrder =1000");
        db.execSQL("update SubCategories set SortOrder =1000");
        db.execSQL("update Accounts set SortOrder =1000");
    }



    /**
     * The returned Date holds the same instant as the input milliseconds whatever zone is set,
     * because the Calendar zone only affects its field values. The call's lasting effect is
     * installing CurrentTimeZone as the default zone, which GetStartOfDay and GetEndOfDay then
     * use.
     */
    public static Date DateFromMiliseconds(long miliseconds)
    {
        ApplyTimeZone();



         Calendar c= Calendar.getInstance();
         c.setTimeInMillis(miliseconds);
        return c.getTime();

    }

    /**
     * Replaces the process-wide default TimeZone, which affects every Calendar and date formatter
     * created afterwards in the app. A null or empty CurrentTimeZone leaves the default unchanged,
     * and an ID that TimeZone does not recognize, such as "Mars/Base", yields GMT.
     */
    private static void ApplyTimeZone(){
        if(CurrentTimeZone!=null) {
            if (CurrentTimeZone.length() != 0) {

                TimeZone.setDefault(TimeZone.getTimeZone(CurrentTimeZone));
            }
        }
    }


    /**
     * Returns the same value as sourceDate.getTime(), after applying CurrentTimeZone as
     * DateFromMiliseconds does. A null sourceDate throws from Calendar.setTime.
     */
    public static long DateToMiliseconds(Date sourceDate)
    {
        ApplyTimeZone();

        Calendar c= Calendar.getInstance();

        c.setTime(sourceDate);
        return c.getTimeInMillis();


    }

           /**
            * Signed difference: a start at 1000 ms and an end at 4500 ms give 3500, and an end
            * before the start gives a negative value.
            */
           public static long milisecondsBetween(Date start, Date end)
           {
               return  end.getTime()-start.getTime();
           }


    /**
     * Uses the default zone, so the result depends on whether ApplyTimeZone has run. Milliseconds
     * are reset: 14:30:15.250 gives 00:00:00.000.
     */
    public static Date GetStartOfDay(Date Day)
    {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(Day);
        calDate.set(Calendar.HOUR_OF_DAY,0);
        calDate.set(Calendar.MINUTE, 0);
        calDate.set(Calendar.SECOND, 0);
        calDate.set(Calendar.MILLISECOND, 0);
        return calDate.getTime();
    }

    /**
     * Sets milliseconds to 999: 08:00:00.400 gives 23:59:59.999. Every time on the same day, such
     * as 23:59:59.900, therefore compares at or before the result.
     */
    public static Date GetEndOfDay (Date Day)
    {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(Day);
        calDate.set(Calendar.HOUR_OF_DAY,23);
        calDate.set(Calendar.MINUTE, 59);
        calDate.set(Calendar.SECOND, 59);
        calDate.set(Calendar.MILLISECOND, 999);
        return calDate.getTime();
    }

    /**
     * Walks every row and returns column 0 of the last one, or the initial -1 when the query
     * returns no rows, so an empty result looks the same as a stored -1. A count query returns
     * exactly one row, so its count is the result. No bind arguments are passed, so any values
     * must already be inside sql. Errors from rawQuery, such as bad SQL, propagate to the caller.
     */
    public static long ExecuteScalarLong(SQLiteDatabase db, String sql)
    {
        Cursor cursor =db.rawQuery(sql, null);
        long result=-1;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            result=cursor.getLong(0);

            cursor.moveToNext();
        }


        cursor.close();
        return result;

    }


    /**
     * Same walk as ExecuteScalarLong, returning -1 for no rows. The value is read as a float, so a
     * stored real loses double precision.
     */
    public static float ExecuteScalarFloat(SQLiteDatabase db, String sql)
    {
        Cursor cursor =db.rawQuery(sql, null);
        float result=-1;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            result=cursor.getFloat(0);

            cursor.moveToNext();
        }


        cursor.close();
        return result;

    }



    /**
     * Same walk, returning "" rather than null when no row comes back.
     */
    public static String ExecuteScalarString(SQLiteDatabase db, String sql)
    {
        Cursor cursor =db.rawQuery(sql, null);
        String result="";
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            result=cursor.getString(0);

            cursor.moveToNext();
        }


        cursor.close();
        return result;

    }



    /**
     * count(_id) counts every row because _id is the non-null primary key, and an empty table
     * gives 0.
     */
    public static long GetTotalTransactions(SQLiteDatabase db)
    {
        return ExecuteScalarLong(db,"select count (_id) from Transactions");
    }

    public static long GetTotalPlannedTransactions(SQLiteDatabase db)
    {
        return ExecuteScalarLong(db,"select count (_id) from PlannedTransactions");
    }


    /**
     * Runs one statement and logs any failure under "UpdateDatabase" instead of throwing. A later
     * upgrade step therefore still runs when, for example, an alter table add fails because the
     * column already exists.
     */
    private void ExecuteSQLSafe(SQLiteDatabase db,String sqlQuery,boolean logException)
    {
        try{
           db.execSQL(sqlQuery);
        }
        catch (Throwable ex)
        {
              Log.e("UpdateDatabase", ex.toString());
        }
    }


    /**
     * Runs each block whose threshold is above oldVersion, in ascending order. A version-1
     * database passes through every block from 2 to 29, while a version-28 one runs only the last.
     * Later blocks rely on earlier ones: Debt is created at 6 before 7 deletes from it, and
     * PlannedTransactions is created at 12 before 13 adds Photo. A new schema change needs a new
     * block for the raised DB_VERSION, plus the same column in the matching create string for
     * fresh installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {


        try{

        // Blocks 2 to 9 use plain execSQL, so a failure in any of them jumps to the outer catch
        // and skips every later block.
        if (oldVersion < 2) {

            db.execSQL(DATABASE_CREATE_CURRENCIES); //Currencies
            db.execSQL(DATABASE_CREATE_EXCHANGERATES); //ExchangeRates
            db.execSQL(DATABASE_CREATE_ACCOUNTCURRENCYASSIGMENT);//AccountCurrencyAsiggment
            db.execSQL("alter table budgets add CurrencyID int null");

        }

        if(oldVersion<3 )
        {
            db.execSQL("alter table BudgetCategories add SendDayLimit int null");
        }

        if(oldVersion<4 )
        {
            db.execSQL("alter table BudgetCategories add DayLimit real null");
        }


        if(oldVersion<5)
        {
            db.execSQL("alter table Categories add Icon integer null");
            db.execSQL("alter table SubCategories add Icon integer null");
            db.execSQL("alter table Accounts add Icon integer null");

        }

        // Adds the Categories System and Key columns before the two Debt inserts that name them.
        // The inserts would fail if they came first.
        if(oldVersion<6)
        {
            db.execSQL(DATABASE_CREATE_DEBT);//Debt
            db.execSQL("alter table Categories add System integer null");
            db.execSQL("alter table Categories add Key text null");
            db.execSQL("alter table Transactions add DebtId integer null");
            db.execSQL("alter table Transactions add DebtInitialTransaction integer null");
            ContentValues debtCateg=new ContentValues();
            debtCateg.put("CategoryName", ctx.getString(R.string.DbDebtCategoryName));
            debtCateg.put("Key", "Debt");
            debtCateg.put("System", "1");
            debtCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            debtCateg.put("Icon",R.drawable.icon_036);
            db.insert("Categories",null,debtCateg);

            ContentValues debtCateg2=new ContentValues();
            debtCateg2.put("CategoryName", ctx.getString(R.string.DbDebtCategoryName));
            debtCateg2.put("Key", "Debt");
            debtCateg2.put("System", "1");
            debtCateg2.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Income.ordinal());
            debtCateg2.put("Icon",R.drawable.icon_036);
            db.insert("Categories",null,debtCateg2);
        }


        if(oldVersion<7)
        {
            // Removes debts whose AccountID matches no account; a Debt with AccountID 7 goes once
            // account 7 no longer exists.
            db.execSQL("delete from Debt where AccountID not in (select _id from Accounts)");
        }

        // Each new column starts NULL, so it is filled with 1000 right after being added, the same
        // value onCreate sets.
        if(oldVersion<8)
        {
            db.execSQL("alter table Categories add SortOrder integer null");
            db.execSQL("update Categories set SortOrder =1000");
            db.execSQL("alter table SubCategories add SortOrder integer null");
            db.execSQL("update SubCategories set SortOrder =1000");
            db.execSQL("alter table Accounts add SortOrder integer null");
            db.execSQL("update Accounts set SortOrder =1000");
        }

        if(oldVersion<9)
        {
            db.execSQL("alter table Accounts add StartupAmount real null");
            ContentValues helpvalues=new ContentValues();
            helpvalues.put("SettingName", "HELP_VISITED");
            helpvalues.put("SettingValue", "true");
            db.insert("Settings",null,helpvalues);
        }

        // From here on, schema statements go through ExecuteSQLSafe, so a failed statement is
        // logged and later blocks still run.
        if(oldVersion<10)
        {
            ExecuteSQLSafe(db, DATABASE_CREATE_HISTORY,true);//History
            ExecuteSQLSafe(db, "alter table Transactions add DeviceID text null",true);


            // Databases upgraded from below 10 get their sync identity values here.
            ContentValues databaseID=new ContentValues();
            databaseID.put("SettingName","SyncDatabaseID");
            databaseID.put("SettingValue",UUID.randomUUID().toString());
            db.insert("Settings",null,databaseID);

            ContentValues databaseRevision=new ContentValues();
            databaseRevision.put("SettingName","SyncDatabaseRevision");
            databaseRevision.put("SettingValue",UUID.randomUUID().toString());
            db.insert("Settings",null,databaseRevision);

        }

        if(oldVersion<11)
        {


            ContentValues correctCateg=new ContentValues();
            correctCateg.put("CategoryName",ctx.getString(R.string.CorrectionGroupName));
            correctCateg.put("Key", "Correction");
            correctCateg.put("System", "1");
            correctCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            correctCateg.put("Icon",R.drawable.wicon_126);
            db.insert("Categories",null,correctCateg);
            ContentValues correctCateg2=new ContentValues();
            correctCateg2.put("CategoryName",ctx.getString(R.string.CorrectionGroupName));
            correctCateg2.put("Key", "Correction");
            correctCateg2.put("System", "1");
            correctCateg2.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
            correctCateg2.put("Icon",R.drawable.wicon_126);
            db.insert("Categories",null,correctCateg2);

            ExecuteSQLSafe(db,"alter table Currencies add AutoFillExchangeRate integer null",true);
        }


        if(oldVersion<12)
        {
            ExecuteSQLSafe(db, DATABASE_CREATE_PLANNED_TRANSACTIONS ,true);
        }

        if(oldVersion<13)
        {
            ExecuteSQLSafe(db, "alter table Transactions add Photo text null",true);
            ExecuteSQLSafe(db, "alter table PlannedTransactions add Photo text null",true);
        };


        if(oldVersion<14)
        {
            ExecuteSQLSafe(db, "alter table Accounts add IsHidden integer null",true);

        }

        if(oldVersion<15)
        {
            ExecuteSQLSafe(db, "alter table Debt add ReturnDate integer null",true);
        }



        // Repeats the statements of blocks 12 to 15. On a database that already ran them, each one
        // fails on the existing table or column and is only logged. A database where one of them
        // had failed gets it now.
        if(oldVersion<16)
        {
            ExecuteSQLSafe(db, DATABASE_CREATE_PLANNED_TRANSACTIONS ,false);

            ExecuteSQLSafe(db, "alter table Transactions add Photo text null",false);

            ExecuteSQLSafe(db, "alter table PlannedTransactions add Photo text null",false);

            ExecuteSQLSafe(db, "alter table Accounts add IsHidden integer null",false);


            ExecuteSQLSafe(db, "alter table Debt add ReturnDate integer null",false);
        };



        if(oldVersion<17)
        {
            ExecuteSQLSafe(db, "alter table Categories add DefaultAccountId integer null",false);
            ExecuteSQLSafe(db, "alter table SubCategories add DefaultAccountId integer null",false);
        }

        if(oldVersion<18)
        {
           ExecuteSQLSafe(db, "alter table Transactions add GUIDID text null",true);
           ExecuteSQLSafe(db, "alter table PlannedTransactions add GUIDID text null",true);

            ExecuteSQLSafe(db, "alter table Accounts add GUIDID text null",true);
            ExecuteSQLSafe(db, "alter table Categories add GUIDID text null",true);
            ExecuteSQLSafe(db, "alter table SubCategories add GUIDID text null",true);
            ExecuteSQLSafe(db, "alter table Budgets add GUIDID text null",true);
            ExecuteSQLSafe(db, "alter table Currencies add GUIDID text null",true);
            ExecuteSQLSafe(db, "alter table Debt add GUIDID text null",true);
        }

        if(oldVersion<19)
        {
         ExecuteSQLSafe(db, "alter table Transactions add LocationDescription text null",true);
         ExecuteSQLSafe(db, "alter table Transactions add Latitude real null",true);
         ExecuteSQLSafe(db, "alter table Transactions add Longtitude real null",true);
        }

        if(oldVersion<20)
        {
         ExecuteSQLSafe(db, "alter table Transactions add ShortDescription text null",true);
        }

        if(oldVersion<21)
        {
         ExecuteSQLSafe(db, "alter table Currencies add CurrencyCode text null",true);
        }

        if(oldVersion<22)
        {
            ExecuteSQLSafe(db, DATABASE_CREATE_SAVINGGOALS ,true);
            ExecuteSQLSafe(db, "alter table Accounts add IsSavingAccount integer null",true);
            ExecuteSQLSafe(db, "alter table Transactions add SavingGUIDId text null",true);

            ContentValues savingCateg=new ContentValues();
            savingCateg.put("CategoryName",ctx.getString(R.string.SavingsCategory));
            savingCateg.put("Key", "Savings");
            savingCateg.put("System", "1");
            savingCateg.put("CategoryType",GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
            savingCateg.put("Icon",R.drawable.icon_091);
            db.insert("Categories",null,savingCateg);
        }

        if(oldVersion<23)
        {
            ExecuteSQLSafe(db, "alter table Categories add IsHidden integer null",true);
            ExecuteSQLSafe(db, "alter table SubCategories add IsHidden integer null",true);
        }

        // db.insert reports failure through its return value rather than by throwing, so these
        // three rows are attempted even if the table create above was only logged as failed.
        if(oldVersion<24)
        {
            ExecuteSQLSafe(db,DATABASE_CREATE_SMSTEMPLATE,true);



            ContentValues bankCateg=new ContentValues();
            bankCateg.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
            bankCateg.put("Key", "BankAutoFill");
            bankCateg.put("System", "1");
            bankCateg.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            bankCateg.put("Icon",R.drawable.wicon_327);
            db.insert("Categories",null,bankCateg);
            ContentValues bankCateg2=new ContentValues();
            bankCateg2.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
            bankCateg2.put("Key", "BankAutoFill");
            bankCateg2.put("System", "1");
            bankCateg2.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
            bankCateg2.put("Icon",R.drawable.wicon_327);
            db.insert("Categories",null,bankCateg2);
            ContentValues bankCateg3=new ContentValues();
            bankCateg3.put("CategoryName",ctx.getString(R.string.bank_AutoFill));
            bankCateg3.put("Key", "BankAutoFill");
            bankCateg3.put("System", "1");
            bankCateg3.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
            bankCateg3.put("Icon",R.drawable.icon_070);
            db.insert("Categories",null,bankCateg3);
        }

        if(oldVersion<25)
        {
            ExecuteSQLSafe(db,"alter table Budgets add LastPredictedBallance real null",true);

        }

        if(oldVersion<26)
        {
            // Adds 327680 to every stored Icon value and leaves NULL icons as they are. Only
            // databases older than 26 pass through here, so rows inserted by onCreate on new
            // installs are never shifted.
            ExecuteSQLSafe(db,"update Accounts set Icon= icon+327680 where icon is not null",true);
            ExecuteSQLSafe(db,"update Categories set Icon= icon+327680 where icon is not null",true);
            ExecuteSQLSafe(db,"update SubCategories set Icon= icon+327680 where icon is not null",true);

        }

        if(oldVersion<27)
        {
            ExecuteSQLSafe(db,"alter table BudgetCategories add Comments text null",true);
        }

        if(oldVersion<28)
        {
            ExecuteSQLSafe(db,"alter table Transactions add AlternativeCurrencyAmount real null",true);
            ExecuteSQLSafe(db,"alter table Transactions add AlternativeCurrencyName text null",true);
        }

        if(oldVersion<29)
        {
            ExecuteSQLSafe(db, DATABASE_CREATE_DEPOSITS ,true);
            ExecuteSQLSafe(db, DATABASE_CREATE_PROJECTS ,true);
            ExecuteSQLSafe(db, "alter table Transactions add ProjectGUIDId text null",true);
        }


            // Logged at error level with the old and new versions once the blocks finish; skipped
            // if a block threw.
            Log.e("DBUpgrade", "Run old version:" + oldVersion+" new version:"+newVersion);

        } catch (Exception ex)
        {
            // Catching the exception lets onUpgrade return normally, so SQLiteOpenHelper still
            // records newVersion, and later opens do not run the skipped blocks again.
            Log.e("UpdateDatabase", ex.toString());
        }


    }




    /**
     * Probes for the Accounts IsHidden column by selecting it. If rawQuery throws because the
     * column is missing, the failure is only logged and the schema is left unchanged. The writable
     * connection stays open on the shared helper.
     */
    public void FixDB()
    {
        SQLiteDatabase db= this.getWritableDatabase();
        try
        {
            // LIMIT 1 reads at most one row. An empty Accounts table still succeeds as long as the
            // column exists.
            Cursor cr=db.rawQuery("Select IsHidden from Accounts LIMIT 1",null);
            cr.close();

        } catch (Throwable ex)
        {
            Log.e("DbUpdate","IsHidden column missing");
        }
    }

    /**
     * Same probe for the Debt ReturnDate column, also logging the full throwable with its stack
     * trace.
     */
    public void FixDBDebtRemainder()
    {
        SQLiteDatabase db= this.getWritableDatabase();
        try
        {
            Cursor cr=db.rawQuery("Select ReturnDate from Debt LIMIT 1",null);
            cr.close();

        } catch (Throwable ex)
        {
            Log.e("DbUpdate","ReturnDate column missing");
            Log.e("throwable","error",ex);
        }
    }
}
