/*
 * Screen for switching data synchronization on or off and running it through a SyncHelper: login,
 * logout, reset and sync. onResume restores the two checkboxes from shared preferences and calls
 * InitUI. InitUI fetches the sync status on a worker thread and posts the result back through a
 * Handler, which picks the layout to show. The fields syncStatus, isBaselineSync and isSyncenabled
 * are shared between these UI callbacks and the posted runnables. Sync_Click acts on the status
 * InitUI last stored, and RunSync cancels the alarms, syncs, re-arms the alarms, refreshes the
 * home-screen widgets and then restarts the app or redraws the screen.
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
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.SyncHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.SyncModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.util.UUID;

public class EditSyncActivity extends Activity {

    /**
     * Keeps a reference to the activity for use inside anonymous listeners and runnables, where
     * `this` would mean the inner object instead.
     */
    private Context ctx;
    /**
     * Built and initialised in onCreate before any button or status query can use it; CleanUP is
     * called on it in both onPause and onDestroy.
     */
    private SyncHelper sync;

    private RelativeLayout LogedInLayout;
    private RelativeLayout NotLogedInLayout;
    private TextView intro;
    /**
     * Written on InitUI's worker thread, then read in the runnable that thread posts and later by
     * Sync_Click; it stays null until the first status fetch succeeds.
     */
    private SyncModel syncStatus = null;
    /**
     * Set when the status is NeedFirstTimeSync_Baseline and cleared the next time a Synhronised
     * status is shown; RunSync reads it to choose between refreshing this screen and restarting
     * the app.
     */
    private boolean isBaselineSync = false;
    private SettingsDAL sDal;
    /**
     * In-memory copy of the "drobboxSyncEnabled" preference, loaded in onResume and updated by the
     * enable checkbox; InitUI branches on it.
     */
    private boolean isSyncenabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        ThemeHelper.ApplyTheme(this);
        sDal = new SettingsDAL(this);

        setContentView(R.layout.settings_activity_edit_sync);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.DataSynchronization);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.settings_48_48);
        }

        sync = new SyncHelper();
        // Init receives this activity and must run before InitUI, Login_click or any other sync
        // call.
        sync.Init(this);

        LogedInLayout = (RelativeLayout) this.findViewById(R.id.SignedIn);
        NotLogedInLayout = (RelativeLayout) this.findViewById(R.id.LoginLayout);
        intro = (TextView) findViewById(R.id.textViewIntro);

        ShowHelp();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Shows the help dialog only once. The "HelpSyncDisplayed" setting defaults to "false", and it
     * is set to "true" right after show() is called rather than when OK is pressed, so leaving
     * without pressing OK still counts as displayed.
     */
    private void ShowHelp() {
        boolean isShown = Boolean.valueOf(sDal.GetSetting(
                "HelpSyncDisplayed",
                Boolean.toString(false)));
        if (!isShown) {
            Context context = ctx;
            // For themes other than Modern, the dialog and its TextView are built on a
            // Theme_Dialog wrapper so they take dialog styling.
            if (ThemeHelper.GetTheme(context) != EditApperianceActivity.eThemeType.Modern) {
                context = new ContextThemeWrapper(ctx,
                        android.R.style.Theme_Dialog);
            }

            AlertDialog.Builder alertDialog;
            if (context != null)
                alertDialog = new AlertDialog.Builder(context);
            else
                alertDialog = new AlertDialog.Builder(ctx);
            alertDialog.setTitle(R.string.HowToUse);

            TextView tv = new TextView(context);
            // The single-argument setTextSize is in scaled pixels, so 12 follows the user's
            // font-size setting.
            tv.setTextSize(12);
            // The help string resource holds HTML markup, which fromHtml turns into styled text.
            tv.setText(Html.fromHtml(getString(R.string.HowToUseSync)));
            alertDialog.setView(tv);
            alertDialog.setPositiveButton("OK",
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.create().show();
            sDal.UpdateSetting("HelpSyncDisplayed", Boolean.toString(true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When CheckAuthorization returns false, nothing below runs: the checkboxes keep their
        // previous state and listeners, and the status is not refreshed.
        if (!SecurityHelper.CheckAuthorization(this))
            return;

        // It is made visible again here because InitUI's NoInternet branch hides it.
        findViewById(R.id.checkBoxEnableSync).setVisibility(View.VISIBLE);
        CheckBox cb= (CheckBox) findViewById(R.id.checkBoxEnableSync);
        // The stored value is the string form of a boolean, and a missing key reads as "false";
        // Boolean.valueOf treats any text other than "true" as false.
        isSyncenabled = Boolean.valueOf(sDal.getSharedPreferencesSetting("drobboxSyncEnabled", Boolean.toString(false)));
        cb.setChecked(isSyncenabled);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isSyncenabled = isChecked;
                sDal.setSharedPreferencesSeting("drobboxSyncEnabled", Boolean.toString(isSyncenabled));
                // Turning sync on writes only the flag; turning it off also replaces the stored
                // database ID with a fresh random UUID and clears the auto-sync preference.
                if(!isChecked) {
                    // Disabling sync gives this database a new identity and turns off auto sync
                    sDal.UpdateSetting("SyncDatabaseID", UUID.randomUUID().toString());
                    sDal.setSharedPreferencesSeting("RUN_SYNC_ON_EACH_START", Boolean.toString(false));
                }

                // Redraws at once, so the screen switches between the intro text and the status
                // views without waiting for another resume.
                InitUI();
            }
        });


        CheckBox cbAuto= (CheckBox) findViewById(R.id.checkBoxEnableAutoSync);
        boolean isauto = Boolean.valueOf(sDal.getSharedPreferencesSetting("RUN_SYNC_ON_EACH_START", Boolean.toString(false)));
        cbAuto.setChecked(isauto);
        // The auto-sync box writes only its own preference and needs no redraw.
        cbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                sDal.setSharedPreferencesSeting("RUN_SYNC_ON_EACH_START", Boolean.toString(isChecked));
            }
        });

        InitUI();
    }

    /**
     * Hides the reset button and error text first, then branches. With sync off, only the intro is
     * shown. With sync on, it opens a progress dialog, calls GetSyncStatus on a worker thread, and
     * posts the result back to pick a layout: login for NotLoggedIn, the error text for
     * NoInternet, or InitLoggedInLayout for any other status.
     */
    private void InitUI() {
        findViewById(R.id.ResetButton).setVisibility(View.GONE);
        findViewById(R.id.textViewError).setVisibility(View.GONE);
        
        if (isSyncenabled) {
            intro.setVisibility(View.GONE);
            // Created here on the UI thread, so the runnables posted from the worker run on the UI
            // thread, the only thread allowed to touch the views.
            final Handler handler = new Handler();
            Context c=ctx;
            if(ThemeHelper.GetTheme(ctx)!= EditApperianceActivity.eThemeType.Modern)
                c=new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
            // The dialog is indeterminate and is shown before the thread starts; both the success
            // path and the failure path dismiss it.
            final ProgressDialog progressDialog = ProgressDialog.show(c, getString(R.string.ReceivingData), getString(R.string.Pleasewait),
                    true);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The call can block, so it runs here off the UI thread; the value is
                        // stored before the post, so the posted runnable sees it.
                        syncStatus = sync.GetSyncStatus();
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    // Any exception from dismissing is swallowed so that the
                                    // status switch below still runs.
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                switch (syncStatus.Status) {
                                    case NotLoggedIn:
                                        InitNotLoggedInLayout();
                                        break;
                                    case NoInternet:
                                        // Only the error text and the enable checkbox change here;
                                        // the login and logged-in layouts keep whatever visibility
                                        // they had before.
                                        findViewById(R.id.textViewError).setVisibility(View.VISIBLE);
                                        findViewById(R.id.checkBoxEnableSync).setVisibility(View.GONE);
                                        break;
                                    default:
                                        InitLoggedInLayout(syncStatus);
                                }
                            }
                        });
                    } catch (final Exception ex) {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(ctx, R.string.SyncError,
                                        Toast.LENGTH_LONG).show();
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                Log.e("error", ex.toString());
                                InitNotLoggedInLayout();
                                Button btnReset = (Button) findViewById(R.id.ResetButton);
                                btnReset.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With sync off, every status layout is hidden so that only the intro remains.
            intro.setVisibility(View.VISIBLE);
            LogedInLayout.setVisibility(View.GONE);
            NotLogedInLayout.setVisibility(View.GONE);
            findViewById(R.id.OperationalLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the logged-in and operational layouts, then sets the texts and buttons for the status.
     * The reset button starts hidden and is shown for Overwrite, NeedUpgrade and
     * NeedSynhronisation; the sync button is shown for both first-time cases and
     * NeedSynhronisation, and hidden for NeedUpgrade and Synhronised. The parameter shadows the
     * field of the same name.
     */
    private void InitLoggedInLayout(SyncModel syncStatus) {
        Button btnReset = (Button) findViewById(R.id.ResetButton);
        btnReset.setVisibility(View.GONE);

        LogedInLayout.setVisibility(View.VISIBLE);
        NotLogedInLayout.setVisibility(View.GONE);
        findViewById(R.id.OperationalLayout).setVisibility(View.VISIBLE);
        
        TextView txtStatus = (TextView) findViewById(R.id.textViewStatusText);
        TextView txtDescription = (TextView) findViewById(R.id.textViewDescription);
        RelativeLayout versionLayout = (RelativeLayout) findViewById(R.id.VersionsLayout);
        TextView txtServerVersionStatus = (TextView) findViewById(R.id.textViewServerText);
        TextView txtClientVersionStatus = (TextView) findViewById(R.id.textViewClientText);

        switch (syncStatus.Status) {
            case NeedFirstTimeSync_Baseline:
                // Remembered so that after RunSync the screen redraws instead of restarting the
                // app, and so that the next Synhronised status shows the other-device hint once.
                isBaselineSync = true;
                txtStatus.setText(ctx.getString(R.string.NeedFirsttimeSynchronization));
                versionLayout.setVisibility(View.GONE);
                findViewById(R.id.buttonSync).setVisibility(View.VISIBLE);
                txtDescription.setText(ctx.getString(R.string.DatabaseBaseline));
                break;
            case NeedFirstTimeSync_Overwrite:
                txtStatus.setText(ctx.getString(R.string.NeedFirsttimeSynchronization));
                versionLayout.setVisibility(View.GONE);
                findViewById(R.id.buttonSync).setVisibility(View.VISIBLE);
                // Unlike Baseline, the Overwrite case also offers reset, and Sync_Click asks for
                // confirmation before syncing in this status.
                btnReset.setVisibility(View.VISIBLE);
                txtDescription.setText(ctx.getString(R.string.DatabaseOverwrite));
                break;
            case NeedUpgrade:
                txtStatus.setText(ctx.getString(R.string.NeedUpgrade));
                versionLayout.setVisibility(View.GONE);
                txtDescription.setText(ctx.getString(R.string.NeedUpgradeDescr));
                btnReset.setVisibility(View.VISIBLE);
                findViewById(R.id.buttonSync).setVisibility(View.GONE);
                break;
            case NeedSynhronisation:
                txtStatus.setText(ctx.getString(R.string.NeedSynchronization));
                versionLayout.setVisibility(View.VISIBLE);
                // Cleared because the description view may still hold text from an earlier status.
                txtDescription.setText("");

                txtServerVersionStatus.setText(syncStatus.ServerVersionStatus);
                txtClientVersionStatus.setText(syncStatus.ClinetVersionStatus);

                findViewById(R.id.buttonSync).setVisibility(View.VISIBLE);
                btnReset.setVisibility(View.VISIBLE);
                break;
            case Synhronised:
                txtStatus.setText(ctx.getString(R.string.Synchronized));
                versionLayout.setVisibility(View.GONE);
                // Example: the status is Baseline, so the flag is set to true; the user syncs, and
                // RunSync sees the flag and calls InitUI; the new status is Synhronised, so
                // SyncOnOtherDeviceNow is shown and the flag is cleared, and any later refresh
                // shows an empty description.
                if (isBaselineSync) {
                    txtDescription.setText(ctx.getString(R.string.SyncOnOtherDeviceNow));
                    isBaselineSync = false;
                } else {
                    txtDescription.setText("");
                }
                findViewById(R.id.buttonSync).setVisibility(View.GONE);
                break;
            // Statuses not listed keep the texts and buttons from the last status, apart from the
            // reset button hidden above.
            default:
                break;
        }
    }

    private void InitNotLoggedInLayout() {
        LogedInLayout.setVisibility(View.GONE);
        NotLogedInLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.OperationalLayout).setVisibility(View.GONE);
    }

    /**
     * Its public (View) signature is the form android:onClick expects. The screen is not redrawn
     * here; the status is read again the next time onResume calls InitUI.
     */
    public void Login_click(View v) {
        sync.Loggin();
    }

    /**
     * Logout runs off the UI thread. Afterwards, sync is switched off and the screen is
     * refreshed.
     */
    public void Logout_click(View v) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                // Logout can block, so it runs here; only the preference write and the redraw are
                // posted back to the UI thread.
                sync.Logout();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logging out also turns off sync.
                        sDal.setSharedPreferencesSeting(SettingsDAL.DROPBOX_SYNC_ENABLED, Boolean.toString(false));
                        InitUI();
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation before resetting. Both dialog buttons share one listener, but only
     * BUTTON_POSITIVE starts DoReset; choosing no simply closes the dialog.
     */
    public void Reset_click(View v) {
        Context c=this;
        if(ThemeHelper.GetTheme(this)!= EditApperianceActivity.eThemeType.Modern)
            c=new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);

        DialogInterface.OnClickListener dialogClickListener =new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    DoReset();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.WARNING);
        builder.setMessage(R.string.SyncResetWarning).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Runs Reset on a worker thread, then posts InitUI back so that the screen shows the status
     * after the reset.
     */
    private void DoReset() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                sync.Reset();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InitUI();
                    }
                });
            }
        }).start();
    }

    /**
     * Only the NeedFirstTimeSync_Overwrite status, as last stored by InitUI, goes through a yes/no
     * warning first; every other status syncs at once.
     */
    public void Sync_Click(View v) {
        if (syncStatus.Status == SyncModel.eSyncStatus.NeedFirstTimeSync_Overwrite) {
            Context c=ctx;
            if(ThemeHelper.GetTheme(ctx)!= EditApperianceActivity.eThemeType.Modern)
                c=new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);

            DialogInterface.OnClickListener dialogClickListener =new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        RunSync();
                        // RunSync only shows the progress dialog and starts a thread, so it
                        // returns quickly and this confirmation closes straight after.
                        dialog.dismiss();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(R.string.WARNING);
            builder.setMessage(R.string.SyncWarning).setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
        } else
            RunSync();
    }

    /**
     * Shows a progress dialog, cancels the alarms, and marks "LastAutoSyncCompleted" as false. A
     * worker thread then runs DoSync and re-arms the alarms. On success the flag is set to true,
     * the widgets are refreshed, and the app either restarts or this screen redraws; on failure
     * only a toast and a log entry follow.
     */
    private void RunSync() {
        final Handler handler = new Handler();
        Context c=ctx;
        if(ThemeHelper.GetTheme(ctx)!= EditApperianceActivity.eThemeType.Modern)
            c=new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
        final ProgressDialog progressDialog = ProgressDialog.show(c, getString(R.string.Synchronizingdata), getString(R.string.Pleasewait),
                true);

        // The day-limit and transaction-reminder alarms are cancelled before the sync starts, and
        // set up again when it ends.
        StopNotifications();

        // Set to "false" before the sync and back to "true" only in the success path, so a failed
        // or interrupted sync leaves it false.
        sDal.setSharedPreferencesSeting("LastAutoSyncCompleted", Boolean.toString(false));
        new Thread(new Runnable() {
            public void run() {
                try {
                    sync.DoSync();
                    // The alarms are re-armed on the worker thread right after the sync, before
                    // the result is posted back to the UI thread.
                    new NotificationHelper(ctx).SetupAlert();
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                            }

                            sDal.setSharedPreferencesSeting("LastAutoSyncCompleted", Boolean.toString(true));
                            NotifyWidgetOnDatachnage();
                            // After an ordinary sync the app is relaunched from its launch intent;
                            // after a baseline sync the screen only redraws, so the next status
                            // and the other-device hint appear here.
                            if (!isBaselineSync) {

                                Toast.makeText(ctx, ctx.getString(R.string.SyncCompleteRestart), Toast.LENGTH_LONG).show();

                                // Restart the app so it picks up the synchronized data
                                Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                                // If the launch activity is already in the task, CLEAR_TOP closes
                                // the activities above it, this screen included, so it comes back
                                // to the front.
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ctx.startActivity(mStartActivity);
                            } else
                                InitUI();
                        }
                    });
                } catch (final Exception ex) {
                    // The alarms are re-armed even when the sync fails, because StopNotifications
                    // already cancelled them; LastAutoSyncCompleted stays "false" in this path.
                    new NotificationHelper(ctx).SetupAlert();
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(ctx, R.string.SyncError, Toast.LENGTH_LONG).show();
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Log.e("error", ex.toString());
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After MainActivity starts, control falls through to the super call, whose return value
        // is passed on for every item, home included.
        switch (id) {
            case android.R.id.home:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // onPause always comes before onDestroy, so CleanUP can run twice on the same helper when
        // the activity closes.
        if (sync != null)
            sync.CleanUP();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (sync != null)
            sync.CleanUP();
        super.onDestroy();
    }

    /**
     * For each of the three widget providers it reads the IDs of the placed instances and
     * broadcasts ACTION_APPWIDGET_UPDATE for them. The money and budget widgets are also told that
     * their list view data changed, so their list adapters reload. When no instances are placed,
     * the ID arrays are empty and the loops do nothing.
     */
    private void NotifyWidgetOnDatachnage() {
        int[] moneyIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
        // The intent names the provider class, so the update broadcast reaches only that widget's
        // receiver.
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, moneyIds);
        sendBroadcast(updateIntent);

        int[] budgetIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
        updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, budgetIds);
        sendBroadcast(updateIntent);

        for (int id : budgetIds) {
            AppWidgetManager.getInstance(getApplication())
                    .notifyAppWidgetViewDataChanged(id, R.id.BudgetListViewWidget);
        }

        for (int id : moneyIds) {
            AppWidgetManager.getInstance(getApplication())
                    .notifyAppWidgetViewDataChanged(id, R.id.accountListViewWidget);
        }

        int[] incomeExpenseIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
        updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, incomeExpenseIds);
        sendBroadcast(updateIntent);
    }

    /**
     * AlarmManager.cancel removes an alarm only if its PendingIntent matches by intent and request
     * code. These intents name each alarm class with request code 1, so they must stay in step
     * with wherever those alarms are set.
     */
    private void StopNotifications() {
        Intent calculateAlarm = new Intent(ctx, DayLimitCalculateAlarm.class);
        Intent showAlarm = new Intent(ctx, DayLimitShowAlarm.class);
        Intent transactionsReminderAlarm = new Intent(ctx, RemingOnTransactionsAlarm.class);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);

        am.cancel(PendingIntent.getBroadcast(ctx, 1, calculateAlarm, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getBroadcast(ctx, 1, showAlarm, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getBroadcast(ctx, 1, transactionsReminderAlarm, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
