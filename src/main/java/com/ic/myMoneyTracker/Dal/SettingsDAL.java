/*
 * Stores and reads the app's settings from three sources: a Settings table in the SQLite database,
 * a SharedPreferences file, and Firebase Remote Config. Database writes through the methods that
 * open their own connection are also recorded in HistoryDAL, so a change can be replayed
 * elsewhere. The overloads that take an SQLiteDatabase write or read on the caller's connection
 * and record no history. Reads from SharedPreferences fall back to the Settings table and then to
 * a caller default. Remote values come from one static FirebaseRemoteConfig that is set up lazily
 * on first use.
 */
package com.ic.myMoneyTracker.Dal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The public String constants are the keys under which each setting is stored, in the Settings
 * table or in SharedPreferences. Changing a key's string value leaves any value already saved
 * under the old key unreachable.
 */
public class SettingsDAL {

    /**
     * Used to reach DbHelper and the SharedPreferences file. For InitRemoteSettings it must also
     * be an Activity.
     */
    private Context ctx;
    /**
     * Receives a record of each write that UpdateSetting(String, String) and RemoveSetting make.
     */
    private HistoryDAL hDal;

    public static final String DEFAULT_CATEGORY_ID = "DefaultCategoryID";
    public static final String DEFAULT_SUBCATEGORY_ID = "DefaultSubCategoryID";
    public static final String DEFAULT_CURRENCY_ID = "DefaultCurrencyID";
    public static final String ALTERNATIVE_CURRENCY_ID = "AlternativeCurrencyID";
    public static final String SHOW_ALTERNATIVE_CURRENCY_AMOUNT = "SHOW_ALTERNATIVE_CURRENCY_AMOUNT";

    public static final String FINGERPRINT_PROPOSE_DISPLAYED = "FINGERPRINT_PROPOSE_DISPLAYED";
    public static final String FINGERPRINT_ENABLED = "FINGERPRINT_ENABLED";

    public static final String SHOW_QUICK_TRANSACTION_BUTTON = "SHOW_QUICK_TRANSACTION_BUTTON";


    public static final String GOAL_FILTER = "GOAL_Filter";
    /**
     * Static, so every SettingsDAL instance shares one remote config object. It stays null until
     * InitRemoteSettings runs.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;

    public static final String USE_FIXED_TIMEZONE = "USE_FIXED_TIMEZONE";
    public static final String TIMEZONE = "TIMEZONE";
    /*Default template*/
    public static final String DEFAULT_ACCOUNT_ID = "DefaultAccountID";

    /*Start data filter*/
    public static final String TRANSACTION_FILETER_SETTING = "TransactionFilter";
    public static final String TRANSACTION_FILETER_STARTDATE = "TransactionFilterStartDate";
    public static final String TRANSACTION_FILETER_ENDDATE = "TransactionFilterEndDate";

    public static final String BUDGET_FILETER_SETTING = "BudgetFilter";

    public static final String GROUPS_REPORTING_FILETER_SETTING = "GroupsReportingFilter1";
    public static final String GROUPS_REPORTING_FILETER_STARTDATE = "GroupsReportingFilterStartDate";
    public static final String GROUPS_REPORTING_FILETER_ENDDATE = "GroupsReportingFilterEndDate";
    public static final String HELP_VISITED = "HELP_VISITED";

    public static final String MONTHS_REPORTING_FILETER_SETTING = "MONTHSReportingFilter1";
    public static final String MONTHS_REPORTING_FILETER_STARTDATE = "MONTHSReportingFilterStartDate";
    public static final String MONTHS_REPORTING_FILETER_ENDDATE = "MONTHSReportingFilterEndDate";
    public static final String TRANSACTION_REPORTING_FILETER_SETTING = "TransactionReportingFilter";
    public static final String TRANSACTION_REPORTING_FILETER_STARTDATE = "TransactionReportingFilterStartDate";
    public static final String TRANSACTION_REPORTING_FILETER_ENDDATE = "TransactionReportingFilterEndDate";

    /*Auto backup settings*/
    public static final String DROPBOX_AUTOBACKUP_ENABLED = "DropboxAutoBackupEnabled";
    public static final String DROPBOX_SYNC_ENABLED = "drobboxSyncEnabled";
    public static final String DROPBOX_SYNC_KEY = "drobboxSyncKey";
    public static final String DROPBOX_SYNC_Secret = "drobboxSyncSecret";
    public static final String DROPBOX_SYNC_ACESS_TOKEN = "DROPBOX_SYNC_ACESS_TOKEN";
    public static final String DROPBOX_KEY = "drobboxKey";
    public static final String DROPBOX_Secret = "drobboxSecret";
    public static final String DROPBOX_ACESS_TOKEN = "DROPBOX_ACESS_TOKEN";
    public static final String DROPBOX_LAST_BACKUP_TIME = "DropboxLastBackupTime";
    public static final String DROPBOX_LAST_AUTOBACKUP_COMPLETED = "DropboxLastAutoBackupCompleted";

    public static final String SYNC_LAST_AUTO_SYNC_COMPLETED = "LastAutoSyncCompleted";

    public static final String SYNC_DATABASE_ID = "SyncDatabaseID";
    public static final String SYNC_DATABASE_REVISON = "SyncDatabaseRevision";

    /*security settings*/
    public static final String SECURITY_PASSWORD_PROTECTION_ENABLED_SETTING = "PasswordProtection";
    public static final String NEW_PASSWORD_SETTING = "NewPassword";
    public static final String APP_THEME = "APP_THEME";
    public static final String FONT_SIZE = "FONT_SIZE";

    public static final String HELP_SMS_DISPLAYED = "HelpSMSDisplayed";

    public static final String HELP_MOVE_DISPLAYED = "HELP_MOVE_DISPLAYED1";

    /*Notofications Settings*/
    public static final String NOTIFICATIONS_ENABLED = "NotificationsEnabled";
    public static final String LAST_AUTO_SYNC_TIME = "LastAutoSyncTime";
    public static final String LAST_REMINER_CHECK = "LastReminderCheck";
    public static final String NOTIFY_NEGATIVE_ACCOUNT_BALLANCE = "NotifyNegativeAccountBallance";
    public static final String NOTIFY_NEGATIVE_BUDGET_BALLANCE = "NotifyNegativeBudgetBallance";

    public static final String NOTIFY_TRANSACTION_REMINDER = "NotifyTransactionReminder";

    public static final String LAST_PLANNED_REMINER_CHECK = "LastPlannedReminderCheck";
    public static final String NOTIFY_PLANNED_TRANSACTION_REMINDER = "NOTIFY_PLANNED_TRANSACTION_REMINDER";
    public static final String ENABLE_PLANNED_TRANSACTIONS = "ENABLE_PLANNED_TRANSACTIONS";

    public static final String LAST_DAYLIMIT_CHECK = "LastDayLimitCheck";
    public static final String LAST_DAYLIMIT_SHOW = "LastDayLimitShow";

    public static final String NOTIFY_DAY_LIMIT = "NotifyDayLimit";

    public static final String SHOW_QUICK_START = "QuickStartNew";

    public static final String LEADBOLT_ADS_LAST_TIME = "LEADBOLT_ADS_LAST_TIME1";

    public static final String TOTAL_LAUNCH_COUNT = "LaunchCount";
    public static final String RATE_ME_DISPLAYED = "RateMeDisplayedNew34";
    public static final String RATE_ME_PRESSED = "RATE_ME_PRESSED";

    public static final String SHOW_WHATS_NEW = "ShowWhatsNEw3";
    /**
     * Name of the SharedPreferences file that every SharedPreferences read and write in this class
     * uses.
     */
    public static final String SETTING_FILE = "MyMoneyTrackerSettings";
    public static final String SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
    public static final String LAUNCHER_NOTIFICATIONS_CLEARED = "LAUNCHER_NOTIFICATIONS_CLEARED";


    public static final String LAUNCHER_UPDATE_ENABLED = "LAUNCHER_UPDATE_ENABLED";

    public static final String ADS_DISPLAY_TYPE = "ADS_DISPLAY_TYPE";
    public static final String ADS_DISPLAY_INTERVAL_HRS = "ADS_DISPLAY_INTERVAL_HRS";
    public static final String LAST_OUR_ADS_DISPLAYTIME = "LAST_Our_ADS_DISPLAYTIME2";
    public static final String ADS_DISPLAY_COUNT = "ADS_DISPLAY_COUNT9";
    public static final String DROWER_OPENED = "DROWER_OPENED";
    public static final String SOURCE_CUR_CODE = "SOURCE_CUR_CODE1";
    public static final String DEST_CUR_CODE = "DEST_CUR_CODE1";
    public static final String ENABLE_VIBRATION = "ENABLE_VIBRATION";
    public static final String SYNC_PERCENTAGE_COMPLETE = "SYNC_PERCANTAGE_COMPLETE";
    public static final String TRANSACTION_SEARCH_STRING = "TRANSACTION_SEARCH_STRING";

    public static final String RUN_SYNC_ON_EACH_START = "RUN_SYNC_ON_EACH_START";
    public static final String HELP_SYNC_DISPLAYED = "HelpSyncDisplayed";

    public static final String SHOW_PENNY = "SHOW_PENNY";

    public static final String LAST_AUTOUPDATE_EXCHANGERATE_TIME = "LAST_AUTOUPDATE_EXCHANGERATE_TIME";
    public static final String AUTOUPDATE_EXCHANGERATE = "AUTOUPDATE_EXCHANGERATE";

    public static final String IS_DB_FIXED = "IS_DB_FIXED1";

    public static final String LAST_DEBT_DAYCHECK = "LAST_DEBT_DAYCHECK";
    public static final String DEBT_FILTER = "DEBT_FILTER";

    public static final String LAST_ADS_DISPLAYTIME = "LastAdsDisplayTime";
    public static final String GROUPBY_CATEGORIES_VIEW = "GROUPBY_CATEGORIES_VIEW";

    public static final String MONTH_SUMMARY_LAST_DISPLAY_TIME = "MONTH_SUMMARY_LAST_DISPLAY_TIME";
    public static final String UPGRADE_TIME = "upgradeTime";

    public SettingsDAL(Context ctx) {
        this.ctx = ctx;
        // The sync flag is read through the SharedPreferences-then-database lookup, with "false"
        // as the fallback. Boolean.valueOf yields true only for "true", ignoring case, so a
        // missing or malformed value turns history sync off. The flag is read once, so a later
        // change takes effect only in a new SettingsDAL.
        boolean syncEnabled = Boolean.valueOf(getSharedPreferencesSetting(DROPBOX_SYNC_ENABLED, String.valueOf(false)));
        hDal = new HistoryDAL(ctx, syncEnabled);
    }

    /**
     * Builds the shared remote config, installs local defaults and starts an asynchronous fetch.
     * Until a fetch succeeds and is activated, getString returns the values from the defaults map.
     */
    public void InitRemoteSettings() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);

        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
        // These defaults are what GetRemoteSetting returns before any fetched values are active.
        // For example, ADS_DISPLAY_INTERVAL_HRS reads "3".
        remoteConfigDefaults.put(ADS_DISPLAY_TYPE, "OnEnter");
        remoteConfigDefaults.put(ADS_DISPLAY_INTERVAL_HRS, "3");
        remoteConfigDefaults.put(LAUNCHER_UPDATE_ENABLED, "1");
        firebaseRemoteConfig.setDefaults(remoteConfigDefaults);
        // The 600 is the cache expiration in seconds, so a fetch within ten minutes of a previous
        // one may be served from cache. The cast throws ClassCastException if ctx is not an
        // Activity. Passing the Activity ties the listener to that Activity's lifecycle.
        firebaseRemoteConfig.fetch(600L).addOnCompleteListener(((Activity) ctx), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Makes the fetched values visible to getString. Without this step, reads keep
                    // returning the previous or default values.
                    firebaseRemoteConfig.activateFetched();
                } else {
                    Log.e("Fetch Failed", "Fetch Failed");
                }
            }
        });
    }

    /**
     * Initializes lazily on first call. Because the fetch is asynchronous, a read right after
     * initialization still sees the defaults.
     */
    public String GetRemoteSetting(String settingName) {
        if (firebaseRemoteConfig == null) {
            InitRemoteSettings();
        }
        return firebaseRemoteConfig.getString(settingName);
    }

    /**
     * Opens the shared database itself. It returns null when no row exists, and the first row's
     * value when the name matches more than one row.
     */
    public String GetSetting(String settingName) {
        String result = null;
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getReadableDatabase();
        // The setting name is placed inside single quotes without escaping, so the name must not
        // contain a quote character.
        String selectQuery = "select SettingValue from Settings where SettingName='" + settingName + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Same lookup as the one-argument overload, but on a connection the caller supplies and keeps
     * open.
     */
    public String GetSetting(String settingName, SQLiteDatabase db) {
        String result = null;

        String selectQuery = "select SettingValue from Settings where SettingName='" + settingName + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the stored value when a row exists; otherwise it returns defaultValue unchanged. A
     * stored NULL value still overrides the default.
     */
    public String GetSetting(String settingName, String defaultValue) {
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getReadableDatabase();
        String selectQuery = "select SettingValue from Settings where SettingName='" + settingName + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            defaultValue = cursor.getString(0);
        }

        cursor.close();

        return defaultValue;
    }

    /**
     * Deletes every row with this name, then logs the equivalent DELETE statement to history so
     * the removal can be replayed.
     */
    public void RemoveSetting(String settingName) {
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getWritableDatabase();
        db.delete("Settings", "SettingName='" + settingName + "'", null);

        hDal.InsertItem("Delete from Settings where SettingName='" + settingName + "'");
    }


    /**
     * Replaces a setting by deleting any rows with the name and inserting one new row. Afterwards
     * at most one row exists per name, which GetSetting relies on. Both steps are logged to
     * history in the same order.
     */
    public void UpdateSetting(String settingName, String value) {
        DbHelper instace = DbHelper.getInstance(ctx);
        SQLiteDatabase db = instace.getWritableDatabase();

        String whereClauses = "SettingName='" + settingName + "'";

        db.delete("Settings", whereClauses, null);

        hDal.InsertItem("Delete from Settings where SettingName='" + settingName + "'");

        ContentValues values = new ContentValues();
        values.put("SettingName", settingName);
        values.put("SettingValue", value);

        db.insert("Settings", null, values);

        hDal.InsertItem(values, "Settings", HistoryDAL.eOperation.Insert, null);
    }

    /**
     * Same delete-then-insert replacement on the caller's connection. It writes nothing to
     * history, so this change is not recorded for replay.
     */
    public void UpdateSetting(String settingName, String value, SQLiteDatabase db) {
        String whereClauses = "SettingName='" + settingName + "'";

        db.delete("Settings", whereClauses, null);

        ContentValues values = new ContentValues();
        values.put("SettingName", settingName);
        values.put("SettingValue", value);

        db.insert("Settings", null, values);
    }

    /**
     * Looks up in three tiers: SharedPreferences, then the Settings table, then defaultValue. For
     * example, a key absent from preferences but stored in the table as "true" returns "true" and
     * never reaches the default.
     */
    public String getSharedPreferencesSetting(String settingName, String defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTING_FILE, 0);
        String result = settings.getString(settingName, null);
        if (result == null) {
            // try to read from db
            result = GetSetting(settingName);
        }
        if (result == null) {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Same two-tier lookup without a default, so it returns null when neither store holds the key.
     */
    public String getSharedPreferencesSetting(String settingName) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTING_FILE, 0);
        String result = settings.getString(settingName, null);
        if (result == null) {
            // try to read from db
            result = GetSetting(settingName);
        }

        return result;
    }

    /**
     * Writes only to SharedPreferences, never to the Settings table or history. commit() is
     * synchronous, so the value is on disk before this returns.
     */
    public void setSharedPreferencesSeting(String settingName, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTING_FILE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(settingName, value);
        editor.commit();
    }


}
