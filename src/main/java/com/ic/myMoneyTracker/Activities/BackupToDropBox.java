/*
 * Drives a Dropbox backup and restore screen for the app's database through BackupHelper. Each
 * onResume runs an authorization check and then InitUI, which reads the Dropbox status on a worker
 * thread and posts the result back through a Handler to show either the login layout or the
 * signed-in layout; the signed-in path then loads the database size and the last backup's
 * metadata. Backup and restore both cancel three alarms, show a blocking progress dialog, do the
 * Dropbox work off the main thread, and call NotificationHelper.SetupAlert whether they succeed or
 * fail. A successful restore replaces the database, refreshes the home screen widgets and
 * relaunches the app's launch activity. The progressDialog field is shared by every flow, and
 * InitUI does nothing while it is showing.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;
import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.BackupHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.io.File;
import java.util.Date;

public class BackupToDropBox extends Activity {
    /**
     * Layout shown only when Dropbox reports a signed-in account; the login layout beside it is
     * its opposite, and the two are toggled together.
     */
    private RelativeLayout LogedInLayout;
    private RelativeLayout NotLogedInLayout;
    private RelativeLayout BdBackupLayout;

    /**
     * Shared by InitUI, backup and restore; each flow replaces it, and InitUI checks it so a
     * second status query cannot start while a dialog is up.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout dbRestoreLayout;
    private BackupHelper backupHelper;
    /**
     * Holds the activity itself so the anonymous runnables can reach it for toasts, string lookups
     * and dialog themes.
     */
    private Context ctx;
    private TextView txt_dbSize;
    private TextView txt_LastBackupDate;
    /**
     * Reads and writes the string-valued preferences used for auto backup and last backup time.
     */
    private SettingsDAL sDal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        // Created before the checkbox listener below is attached, because that listener writes
        // through it.
        sDal = new SettingsDAL(this);

        setContentView(R.layout.settings_activity_backup_to_drop_box);

        // Must be set before any flow that uses ctx, including the first InitUI run from onResume.
        ctx = this;

        LogedInLayout = (RelativeLayout) findViewById(R.id.SignedIn);
        NotLogedInLayout = (RelativeLayout) findViewById(R.id.LoginLayout);
        BdBackupLayout = (RelativeLayout) findViewById(R.id.BackupLayout);
        dbRestoreLayout = (RelativeLayout) findViewById(R.id.RestoreLayout);
        txt_dbSize = (TextView) findViewById(R.id.dbSizeTextView);
        txt_LastBackupDate = (TextView) findViewById(R.id.textViewLastBackup);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.DatabaseSettings);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.settings_48_48);
        }
        backupHelper = new BackupHelper();
        // BackupHelper is given the activity before any of its Dropbox calls run on the worker
        // threads below.
        backupHelper.Init(this);
        // The login layout is shown first; InitUI in onResume switches to the signed-in layout
        // once the real status is known.
        InitNotLoggedInLayout();
        final CheckBox chkAutoBackupEnabled = (CheckBox)findViewById(R.id.checkBoxAutoBackup);
        // The preference is stored as the text of a boolean with a default of "false", so an unset
        // value leaves the box unchecked; any text other than "true" also reads as false.
        chkAutoBackupEnabled.setChecked(Boolean.valueOf(sDal.getSharedPreferencesSetting("DropboxAutoBackupEnabled",String.valueOf(false))));
        chkAutoBackupEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once on every toggle; Logout_click later forces this same key back to
                // false.
                sDal.setSharedPreferencesSeting("DropboxAutoBackupEnabled",String.valueOf(isChecked));
            }
        });

    }

    /**
     * Leaves the restore layout alone; InitBackupData decides its visibility and dismisses the
     * progress dialog left open by InitUI's LoggedIn branch.
     */
    private void InitLoggedInLayout(){
        LogedInLayout.setVisibility(View.VISIBLE);
        NotLogedInLayout.setVisibility(View.GONE);
        BdBackupLayout.setVisibility(View.VISIBLE);

        File fileDatabase = getDatabasePath("MyMoneyTrackerDb");
        // Integer division truncates, e.g. a 1,500,000 byte file shows as 1464 KB; a missing file
        // has length 0 and shows 0.
        long kb = fileDatabase.length()/1024;
        txt_dbSize.setText(String.valueOf(kb)+ctx.getString(R.string.Kb));
        InitBackupData();
    }
    /**
     * Also hides the restore layout so no restore can be started without an account.
     */
    private void InitNotLoggedInLayout(){
        LogedInLayout.setVisibility(View.GONE);
        NotLogedInLayout.setVisibility(View.VISIBLE);
        BdBackupLayout.setVisibility(View.GONE);
        dbRestoreLayout.setVisibility(View.GONE);
    }
    public void Login_click(View view){
        // The new sign-in state is not read here; it is picked up when onResume runs InitUI again.
        backupHelper.Loggin();
    }
    public void Logout_click(View view){
        // The Handler is bound to the UI thread that calls this, so the posted runnable can touch
        // views after Logout finishes on the worker thread.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                backupHelper.Logout();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Auto backup is turned off in both the preference and the checkbox, since
                        // there is no longer an account to back up to.
                        sDal.setSharedPreferencesSeting("DropboxAutoBackupEnabled",String.valueOf(false));
                        ((CheckBox)findViewById(R.id.checkBoxAutoBackup)).setChecked(false);

                        InitNotLoggedInLayout();
                    }
                });
            }
        });
        t.start();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before InitUI, so the status query only starts after the authorization check has
        // been called.
        SecurityHelper.CheckAuthorization(this);
        InitUI();
    }
    private void InitUI(){
        // Skips a duplicate status query, e.g. when onResume fires while a backup's dialog is
        // still open.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        findViewById(R.id.textViewError).setVisibility(View.GONE);
        findViewById(R.id.ContentLayout).setVisibility(View.VISIBLE);
        // The Modern theme uses the activity context as is; other themes wrap it in the Holo
        // dialog style. The same choice is repeated for every dialog in this class.
        progressDialog = ProgressDialog.show((ThemeHelper.GetTheme(ctx) == EditApperianceActivity.eThemeType.Modern)?ctx:new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog), getString(R.string.Loading), getString(R.string.Pleasewait), true);

        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // GetStatus runs on this worker thread; only the enum result is handed back to
                    // the UI thread.
                    final BackupHelper.DropBoxStatus status = backupHelper.GetStatus();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (status){
                                // The dialog stays open here; InitBackupData dismisses it once the
                                // backup metadata lookup ends.
                                case LoggedIn:
                                    InitLoggedInLayout();
                                    break;
                                case NoInternet:
                                    findViewById(R.id.ContentLayout).setVisibility(View.GONE);
                                    findViewById(R.id.textViewError).setVisibility(View.VISIBLE);
                                    HideProgressDialog();
                                    break;
                                case NotLoggedIn:
                                    InitNotLoggedInLayout();
                                    HideProgressDialog();
                                    break;

                            }

                        }
                    });
                } catch (final Exception e) {
                    // Any failure reading the status is shown as a toast and treated as signed
                    // out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HideProgressDialog();
                            Log.e("DbAuthLog", "Error authenticating", e);
                            Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
                            InitNotLoggedInLayout();
                        }
                    });
                }
            }
        });
        t.start();
    }
    /**
     * Exceptions from dismiss are swallowed, so this can be called from any callback path without
     * crashing the screen.
     */
    private void HideProgressDialog(){
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_database, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch ( item.getItemId() )
        {

            // Up goes to MainActivity with CLEAR_TOP; with no break it falls through to the super
            // call, whose result is returned.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    private void InitBackupData(){
        Log.i("MyMoneyTracker","Init Backup Data");

        if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
            new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
        }
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; a null result means no backup exists and selects
                    // the "never" branch below.
                    final FileMetadata existingEntry = backupHelper.GetBackupData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (existingEntry!=null) {
                                // getServerModified gives a Date, so the Date overload of
                                // GetDateString formats it with the default date-time format.
                                txt_LastBackupDate.setText(GetDateString(existingEntry.getServerModified()));
                                dbRestoreLayout.setVisibility(View.VISIBLE);
                            }
                            else{
                                dbRestoreLayout.setVisibility(View.GONE);
                                txt_LastBackupDate.setText(R.string.never);
                            }
                            HideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    Log.e("DropBox", e.toString());
                    // Any lookup error is shown the same as having no backup: "never" is displayed
                    // and restore stays hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HideProgressDialog();
                            txt_LastBackupDate.setText(R.string.never);
                            dbRestoreLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        t.start();
    }
    public void Backup_click(View view){
        DoBackupToDropBox();
    }
    private void DoBackupToDropBox(){
        final Handler handler = new Handler();
        // The alarms are cancelled before the upload; SetupAlert is called again on both outcomes
        // below.
        StopNotifications();
        progressDialog = ProgressDialog.show((ThemeHelper.GetTheme(ctx) == EditApperianceActivity.eThemeType.Modern)?ctx:new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog), getString(R.string.Backup), getString(R.string.BackupPleasewait), true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file handed to PutDbOnDropBox comes from DbHelper, not from the name
                    // used for the size shown in InitLoggedInLayout.
                    File fileDatabase = DbHelper.getInstance(BackupToDropBox.this).GetDBFile();
                    final FileMetadata response = backupHelper.PutDbOnDropBox(fileDatabase);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Division happens before concatenation, so the size is whole
                            // kilobytes, e.g. 204800 bytes shows "200".
                            Toast.makeText(BackupToDropBox.this,ctx.getString(R.string.BackupComplete)+ " - " + response.getSize() / 1024 + ctx.getString(R.string.Kb) , Toast.LENGTH_LONG).show();
                            // Records the success flag and the completion time in milliseconds,
                            // both stored as strings.
                            sDal.setSharedPreferencesSeting("DropboxLastAutoBackupCompleted",String.valueOf(true));
                            sDal.setSharedPreferencesSeting("DropboxLastBackupTime" ,String.valueOf(DbHelper.DateToMiliseconds(new Date())));
                            NotificationHelper nHelper = new NotificationHelper(BackupToDropBox.this);
                            nHelper.SetupAlert();
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            // Called after the dialog is dismissed, because InitUI returns early
                            // while a dialog is showing; this refresh updates the last backup
                            // date.
                            InitUI();
                        }
                    });
                } catch (final Exception e) {

                    e.printStackTrace();
                    Log.e("DropBox", e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            NotificationHelper nHelper = new NotificationHelper(BackupToDropBox.this);
                            // SetupAlert runs on failure as well, so the alarms cancelled before
                            // the upload are not left off.
                            nHelper.SetupAlert();
                            Toast.makeText(BackupToDropBox.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        });
        t.start();
    }

    private void RestoreFromDropBox() {
        final Handler handler = new Handler();
        // The alarms are cancelled before the restore. SetupAlert is called again on both the
        // success and failure paths.
        StopNotifications();
        progressDialog = ProgressDialog.show((ThemeHelper.GetTheme(ctx) == EditApperianceActivity.eThemeType.Modern)?ctx:new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog), getString(R.string.Restore), getString(R.string.RestorePleaseWait), true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // GetDbFromDropBox downloads on the worker thread; the returned temporary file
                    // is used and deleted on the UI thread.
                    final File tmpDbFile = backupHelper.GetDbFromDropBox();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The database is replaced on the UI thread before the alerts and
                            // widgets, which then read the restored data.
                            DbHelper.getInstance(BackupToDropBox.this).RestoreDatabase(tmpDbFile);
                            new NotificationHelper(BackupToDropBox.this).SetupAlert();
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            // Widgets are refreshed only after RestoreDatabase, so they redraw
                            // from the restored database.
                            NotifyWidgetOnDatachnage();
                            // The downloaded copy is removed once the restore has run.
                            if (tmpDbFile.exists())
                                tmpDbFile.delete();
                            Toast.makeText(ctx,ctx.getString(R.string.RestoreComplete), Toast.LENGTH_LONG).show();
                            // Relaunching the app's launch activity with CLEAR_TOP clears the
                            // activities above it so screens reload from the restored data.
                            Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ctx.startActivity(mStartActivity);
                        }
                    });

                } catch (final Exception e) {
                    Log.e("DropBox", e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            NotificationHelper nHelper = new NotificationHelper(BackupToDropBox.this);
                            nHelper.SetupAlert();
                            Toast.makeText(BackupToDropBox.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
        t.start();
    }

    /**
     * Restore only starts from the positive button; the negative button and dismissing the dialog
     * leave everything untouched.
     */
    public void Restore_click(View view){
        final Context context = (ThemeHelper.GetTheme(ctx) == EditApperianceActivity.eThemeType.Modern)?ctx:new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        RestoreFromDropBox();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder dialogYesNo = new AlertDialog.Builder(context);
        dialogYesNo.setTitle(R.string.WARNING);
        dialogYesNo.setMessage(R.string.overwriteallexistingdata).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }
    private String GetDateString(long miliseconds){
        // Converts milliseconds to a Date through DbHelper and formats it with the user's
        // date-only format.
        return DateFormat.getDateFormat(getApplicationContext()).format(DbHelper.DateFromMiliseconds(miliseconds));
    }
    /**
     * Each of the three widget providers gets an ACTION_APPWIDGET_UPDATE broadcast carrying its
     * current ids; an empty id array still sends the broadcast.
     */
    private void NotifyWidgetOnDatachnage(){
        //*Money Widget
        AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidget = new ComponentName(getApplication(), MoneyWidget.class);
        int[] appWidgetIds = appwidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null,this,MoneyWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        this.sendBroadcast(intent);

        //*Budget Widget
        appwidgetManager = AppWidgetManager.getInstance(getApplication());
        thisWidget = new ComponentName(getApplication(), BudgetWidget.class);
        int[] budgetWidgetIds = appwidgetManager.getAppWidgetIds(thisWidget);
        intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null,this,BudgetWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, budgetWidgetIds);
        sendBroadcast(intent);

        // The budget and account widgets use collection views, so their list data is also marked
        // changed for each instance, not just redrawn.
        for (int wid : budgetWidgetIds) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(wid, R.id.BudgetListViewWidget);
        }
        //*Auto Update Account List Widget
        for (int wid : appWidgetIds) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(wid, R.id.accountListViewWidget);
        }

        //*Income expense widget

        appwidgetManager = AppWidgetManager.getInstance(getApplication());
        thisWidget = new ComponentName(getApplication(), IncomeExpenseWidget.class);
        appWidgetIds = appwidgetManager.getAppWidgetIds(thisWidget);
        intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null,this,IncomeExpenseWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }
    /**
     * Cancels the day-limit calculate, day-limit show and transaction reminder alarms by building
     * broadcast PendingIntents for the same classes with request code 1.
     */
    private void StopNotifications() {
        Intent dayLimitCalculateIntent = new Intent(ctx, DayLimitCalculateAlarm.class);
        Intent dayLimitShowIntent = new Intent(ctx, DayLimitShowAlarm.class);
        Intent spinner_intent = new Intent(ctx, RemingOnTransactionsAlarm.class);
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, and
        // AlarmManager.cancel drops alarms registered with an equal one.
        alarmManager.cancel(PendingIntent.getBroadcast(ctx, 1, dayLimitCalculateIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(ctx, 1, dayLimitShowIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(ctx, 1, spinner_intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
    private String GetDateString(Date date){
        // Uses the default locale's date and time format, unlike the millisecond overload, which
        // shows the date only.
        return java.text.DateFormat.getDateTimeInstance().format(date);
    }
}
