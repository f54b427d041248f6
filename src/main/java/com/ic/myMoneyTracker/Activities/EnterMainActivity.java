/*
 * Runs the app's entry screen: each launch is counted, and each resume may copy the database for
 * an auto backup, then either waits for a daily sync behind a progress dialog or goes straight on.
 * Without password protection a one-second splash opens MainActivity; with protection a digit
 * keypad builds a PIN in a TextView, and the OK button runs the create, enter or change flow
 * chosen by mMode, with optional fingerprint login. The password and isOldPasswordValidated fields
 * carry a multi-press entry between OK clicks, and SetupEnterPassword resets them. The settings
 * key SYNC_IN_PROGRESS links the sync service, a polling thread and the dialog's Cancel button.
 * The extras this activity was launched with are passed on to whichever activity it opens next.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Alarms.DayLimitCalculateAlarm;
import com.ic.myMoneyTracker.Alarms.DayLimitShowAlarm;
import com.ic.myMoneyTracker.Alarms.RemingOnTransactionsAlarm;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.BackupHelper;
import com.ic.myMoneyTracker.Helpers.FingerprintHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.SyncHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.DbBackupService;
import com.ic.myMoneyTracker.Services.DbSyncService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that stands between launch and MainActivity, gating entry by PIN or fingerprint when
 * PasswordProtection is on.
 */
public class EnterMainActivity extends Activity {

    /**
     * Splash countdown, kept so onPause and onStop can cancel it; without that, MainActivity would
     * still open after the user has left this screen.
     */
    private CountDownTimer waitTimer;
    /**
     * Decides both which screen onResume builds and which handler the OK button runs;
     * SetupEnterPassword may rewrite it from stored settings.
     */
    private ePasswordMode mMode;
    /**
     * Settings access; IncreaseLaunchCount replaces this instance with a new one during onCreate.
     */
    private SettingsDAL dal;
    private TextView passwordTxt;
    private TextView messageTxt;
    private Context ctx;
    /**
     * First entry of a new password waiting for its repeat; null means the next OK press is taken
     * as the first entry.
     */
    private String password;
    /**
     * In change mode, true once the old password has been accepted, so later OK presses handle the
     * new password instead.
     */
    private boolean isOldPasswordValidated;
    //Ads
    private AdView adView;
    private BackupHelper backup;
    private SyncHelper sync;
    /**
     * Stays null when vibration is disabled or the service lookup fails, which makes Vibrate do
     * nothing.
     */
    private Vibrator myVib = null;
    private LinearLayout adsLayout;
    private boolean doSync = false;
    private FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        dal = new SettingsDAL(this);
        ctx = this;

        sync = new SyncHelper();
        sync.Init(this);

        fingerprintHelper = new FingerprintHelper(this);
        // Fingerprint callbacks update the fingerprint label; each body catches Throwable and only
        // logs it, so a failure inside a callback never reaches the helper.
        fingerprintHelper.setAuthEventObserver(new FingerprintHelper.MMTAuthnticationEvents() {
            @Override
            public void OnFail() {
                try {
                    Animation shake = AnimationUtils.loadAnimation(ctx, R.anim.shake);
                    TextView fingerPrintTextView = (TextView) EnterMainActivity.this.findViewById(R.id.textViewFingerprint);
                    fingerPrintTextView.setText(R.string.NoMatches);
                    fingerPrintTextView.startAnimation(shake);
                } catch (Throwable th) {
                    Log.e("throwable", "error", th);
                }
            }

            @Override
            public void OnHelp(CharSequence msg) {
                try {
                    TextView fingerPrintTextView = (TextView) EnterMainActivity.this.findViewById(R.id.textViewFingerprint);
                    fingerPrintTextView.setText(msg);
                } catch (Throwable th) {
                    Log.e("throwable", "error", th);
                }
            }

            @Override
            public void OnSuccess() {
                try {
                    TextView fingerPrintTextView = (TextView) EnterMainActivity.this.findViewById(R.id.textViewFingerprint);
                    fingerPrintTextView.setText(R.string.FingerprintRecognized);

                    // On a match: short vibration, SecurityHelper records a fingerprint login,
                    // then MainActivity opens with the launch extras.
                    Vibrate();
                    SecurityHelper.LoginFingerprint();
                    Intent target = new Intent(ctx, MainActivity.class);
                    Bundle data = getIntent().getExtras();
                    if (data != null) {
                        target.putExtras(data);
                    }
                    startActivity(target);
                } catch (Throwable th) {
                    Log.e("throwable", "error", th);
                }
            }
        });


        // A launch carrying ExitMe=true asks this activity to close itself.
        if (getIntent().getBooleanExtra("ExitMe", false)) {
            finish();
        }

        backup = new BackupHelper();
        backup.Init(this);
        // Runs on every onCreate, so a recreated activity is counted as another launch.
        IncreaseLaunchCount();


        // The setting is stored as text; Boolean.valueOf gives true only for "true" in any letter
        // case, so any other value leaves protection off.
        Boolean PasswordProtectionEnabledString = Boolean.valueOf(dal.GetSetting("PasswordProtection", "false"));
        if (PasswordProtectionEnabledString) {
            setContentView(R.layout.activity_enter_password);
            Intent startIntent = getIntent();
            // The Mode extra holds an enum ordinal, defaulting to EnterPassword; for example
            // Mode=2 selects ChangePasssword, and an ordinal outside 0 to 3 would throw
            // ArrayIndexOutOfBoundsException.
            mMode = EnterMainActivity.ePasswordMode.values()[startIntent.getIntExtra("Mode", EnterMainActivity.ePasswordMode.EnterPassword.ordinal())];
            ActionBar action = getActionBar();
            action.hide();
            View fingerPrintImage = EnterMainActivity.this
                    .findViewById(R.id.imageViewFingerprint);
            // Both fingerprint views start hidden; SetupEnterPassword shows them only when support
            // is confirmed and the feature is enabled.
            fingerPrintImage.setVisibility(View.GONE);
            TextView fingerPrintTextView = (TextView) EnterMainActivity.this
                    .findViewById(R.id.textViewFingerprint);
            fingerPrintTextView.setVisibility(View.GONE);
            passwordTxt = (TextView) findViewById(R.id.textView1);
            messageTxt = (TextView) findViewById(R.id.textView2);
        } else {
            // noPassword makes onResume show the splash icon and timer instead of the keypad.
            mMode = ePasswordMode.noPassword;
            setContentView(R.layout.activity_enter_main);
        }
        InitiateVibrator();
    }

    private void InitiateVibrator() {
        try {
            SettingsDAL dal = new SettingsDAL(ctx);
            // The default is "true", so vibration is on unless ENABLE_VIBRATION is stored as
            // something else.
            Boolean VibrationEnabledString = Boolean.valueOf(dal.getSharedPreferencesSetting("ENABLE_VIBRATION", String.valueOf(true)));
            if (VibrationEnabledString) {
                myVib = (Vibrator) this.ctx.getSystemService(VIBRATOR_SERVICE);
            }
        } catch (Exception ex) {
            Log.e("error", "Initiation viobrator error");
        }
    }

    private void Vibrate() {
        try {
            if (myVib != null) {
                myVib.vibrate((long) 30); //30 miliseconds
            }
        } catch (Exception ex) {
            Log.e("error", "viobrate error");
        }
    }

    /**
     * Reads LaunchCount as text, counts a missing value as 0 and stores the incremented value, so
     * the first launch saves "1"; a non-numeric stored value makes Long.valueOf throw out of
     * onCreate.
     */
    private void IncreaseLaunchCount() {
        dal = new SettingsDAL(this);
        String launchCountString = dal.getSharedPreferencesSetting("LaunchCount");
        long launchCount = 0;
        if (launchCountString != null) {
            launchCount = Long.valueOf(launchCountString);
        }

        launchCount++;

        dal.setSharedPreferencesSeting("LaunchCount", String.valueOf(launchCount));
    }

    /**
     * Chooses the splash icon by the current month, so December and January show the seasonal
     * image.
     */
    private void SetupIcon() {
        //Christmes icon
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        ImageView appIcon = (ImageView) findViewById(R.id.imageView1);
        // Calendar.MONTH and the DECEMBER and JANUARY constants are both zero-based, so comparing
        // them directly is consistent.
        if (cal.get(Calendar.MONTH) == Calendar.DECEMBER || cal.get(Calendar.MONTH) == Calendar.JANUARY) {
            appIcon.setImageResource(R.drawable.webiconchristmas);
        } else {
            appIcon.setImageResource(R.drawable.webicon);
        }
    }

    /**
     * Order matters here: the backup check only starts a service and returns, while a needed sync
     * takes over and opens the splash or password screen itself once it finishes. Only when no
     * sync is due is the next screen set up directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Ads
        if (adView != null) {
            adView.resume();
        }
        // The splash icon view exists only in the no-password layout.
        if (mMode == ePasswordMode.noPassword) {
            SetupIcon();
        }
        //AutoBackup
        boolean needAutoBackup = NeedAutoBackup();
        boolean needAutoSync = NeedAutoSync();
        if (needAutoBackup) {
            DoAutoBackup();
        }
        if (!needAutoSync) {
            if (mMode == ePasswordMode.noPassword) {
                SetupSplashScreen();
            } else {
                SetupEnterPassword();
            }
        } else {
            DoAutoSync();
        }
    }

    /**
     * Returns true at once if a sync is already flagged as running, so a resume joins that sync
     * instead of skipping it. Otherwise a sync is needed only when sync is enabled, the last auto
     * sync completed, the network is up and the stored time falls on another calendar date; the
     * debug flag RUN_SYNC_ON_EACH_START forces true only after those same gates pass.
     */
    private boolean NeedAutoSync() {
        boolean needAutoSync = false;

        String SyncInProgress = dal.getSharedPreferencesSetting("SYNC_IN_PROGRESS", String.valueOf(false));
        if (Boolean.valueOf(SyncInProgress)) {
            return true;//Yes it is - made consistancy with current sync
        }

        String autoBackupEnabledString = dal.getSharedPreferencesSetting("drobboxSyncEnabled", String.valueOf(false));
        Boolean autoBackupEnabled = Boolean.valueOf(autoBackupEnabledString);
        if (autoBackupEnabled) {
            if (Boolean.valueOf(dal.getSharedPreferencesSetting("LastAutoSyncCompleted", String.valueOf(true)))) {//Last time auto sync was done?
                //Check connection
                if (sync.isNetworkAvailable()) {
                    String lastAutoSyncString = dal.getSharedPreferencesSetting("LastAutoSyncTime");
                    // A missing time is seeded with now, so the very first check finds the same
                    // day and does not sync until the date changes.
                    if (lastAutoSyncString == null) {
                        //Save now - to not check the date here
                        lastAutoSyncString = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
                        dal.setSharedPreferencesSeting("LastAutoSyncTime", lastAutoSyncString);
                    }
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(Long.valueOf(lastAutoSyncString));
                    Calendar today = Calendar.getInstance();
                    // For example, a last sync at 23:50 and a check at 00:10 the next day differ
                    // in DAY_OF_YEAR, so a sync runs although only 20 minutes have passed.
                    today.setTime(new Date());
                    // The full calendar date is compared. Any other date, including the same day
                    // number in another month or year, gives 1, so a sync runs.
                    int dayDifferenceCheck = (today.get(Calendar.YEAR) != cal1.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) != cal1.get(Calendar.DAY_OF_YEAR)) ? 1 : 0;
                    //Day difference
                    if (dayDifferenceCheck > 0) {
                        Log.i("info", "Need Auto sync");
                        needAutoSync = true;
                    }

                    //Check debug settings
                    if (Boolean.valueOf(dal.getSharedPreferencesSetting("RUN_SYNC_ON_EACH_START", "false"))) {
                        Log.i("info", "Need Auto sync");
                        return true;//Yes it is
                    }
                }
            }
        }

        return needAutoSync;
    }


    /**
     * Shows a modal 0 to 100 progress dialog, starts DbSyncService unless a sync is already
     * flagged, and polls the settings on a background thread until SYNC_IN_PROGRESS turns false.
     * The dialog closing and the move to the next screen are posted back through a Handler made on
     * the calling thread.
     */
    private void DoAutoSync() {
        //Starting process
        dal.setSharedPreferencesSeting("SYNC_PERCANTAGE_COMPLETE", String.valueOf(0));
        final Handler handler = new Handler();

        final Intent dbSyncService = new Intent(ctx, DbSyncService.class);
        final Context applicationCntext;
        // Every theme except Modern gets a Holo dialog theme wrapper for the dialog.
        EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(ctx);
        if (theme != EditApperianceActivity.eThemeType.Modern) {
            applicationCntext = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
        } else {
            applicationCntext = ctx;
        }
        final ProgressDialog progressDialog = new ProgressDialog(applicationCntext);
        progressDialog.setMessage(ctx.getString(R.string.Pleasewait));
        progressDialog.setTitle(ctx.getString(R.string.Synchronizingdata));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        doSync = false;
        // Cancel stops the service and clears the flag; the polling loop then sees false on its
        // next check, closes the dialog and moves on.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService(dbSyncService);
                dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(false));
            }
        });
        progressDialog.show();
        // The flag is set before the service starts, so a second resume during the same sync only
        // attaches a new dialog and never starts a second service.
        if (!Boolean.valueOf(dal.getSharedPreferencesSetting("SYNC_IN_PROGRESS", String.valueOf(false)))) {
            dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(true));
            startService(dbSyncService);
        }
        //Progress bar
        new Thread(new Runnable() {
            int sleepCounter = 0;
            // Polls once a second. After the 31st poll the counter exceeds 30 and the flag is
            // cleared, so at most about 31 seconds pass before the loop's next check ends it.
            public void run() {
                try {
                    while (Boolean.valueOf(dal.getSharedPreferencesSetting("SYNC_IN_PROGRESS", String.valueOf(false)))) {
                        Thread.sleep(1000);
                        // The percentage is read back as text; a non-numeric value throws here and
                        // is handled by the catch below.
                        int percantageComplete = Integer.valueOf(dal.getSharedPreferencesSetting("SYNC_PERCANTAGE_COMPLETE", "0"));
                        progressDialog.setProgress(percantageComplete);
                        sleepCounter++;
                        if (sleepCounter > 30) {
                            //If sync didn't finish in 30 seconds something is wrong
                            dal.setSharedPreferencesSeting("SYNC_IN_PROGRESS", String.valueOf(false));
                        }
                    }
                    // UI work goes through the Handler, because this code runs on the background
                    // thread.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception ex) {

                            }
                            //Enter password screen
                            if (mMode == ePasswordMode.noPassword) {
                                SetupSplashScreen();
                            } else {
                                SetupEnterPassword();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // On any failure in the loop, such as an interrupted sleep or a bad
                    // percentage, the sync helper is cleaned up and the error is shown, and the
                    // flow still continues to the next screen.
                    sync.CleanUP();
                    handler.post(new Runnable() {
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Log.e("error", ex.toString());
                            Toast.makeText(ctx, ctx.getString(R.string.Error) + " " + ex.toString(), Toast.LENGTH_LONG).show();
                            //What ever happen we moving to the next screen
                            if (mMode == ePasswordMode.noPassword) {
                                SetupSplashScreen();
                            } else {
                                SetupEnterPassword();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /*..................................Auto Backup...................................................*/
    private boolean NeedAutoBackup() {
        // Uses the same gates as NeedAutoSync with the Dropbox backup keys, but has no in-progress
        // or debug override, and it returns true as soon as the stored backup time falls on
        // another calendar date.
        boolean needBackup = false;
        String autoBackupEnabledString = dal.getSharedPreferencesSetting("DropboxAutoBackupEnabled", String.valueOf(false));
        Boolean autoBackupEnabled = Boolean.valueOf(autoBackupEnabledString);
        if (autoBackupEnabled) {
            if (Boolean.valueOf(dal.getSharedPreferencesSetting("DropboxLastAutoBackupCompleted", String.valueOf(true)))) {//Last time auto backup was done?
                //Check connection
                if (sync.isNetworkAvailable()) {
                    String lastBackup = dal.getSharedPreferencesSetting("DropboxLastBackupTime");
                    // Seeding a missing time with now means no backup runs on the day it is first
                    // checked.
                    if (lastBackup == null) {
                        //Save now - to not check the date here
                        lastBackup = String.valueOf(DbHelper.DateToMiliseconds(new Date()));
                        dal.setSharedPreferencesSeting("DropboxLastBackupTime", lastBackup);
                    }
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(Long.valueOf(lastBackup));
                    Calendar today = Calendar.getInstance();
                    today.setTime(new Date());
                    // Same rule as the sync check: the full calendar date counts. Any other date
                    // gives 1, so a backup runs.
                    int dayDifferenceCheck = (today.get(Calendar.YEAR) != cal1.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) != cal1.get(Calendar.DAY_OF_YEAR)) ? 1 : 0;
                    //Day difference
                    if (dayDifferenceCheck > 0) {
                        Log.i("info", "Need Auto backup");
                        return true;
                    }
                }
            }
        }
        return needBackup;
    }

    /**
     * Copies the database file into a new temp file in the cache directory and gives
     * DbBackupService the path of that copy, not of the live database. Any failure is only logged,
     * and in that case no backup is started.
     */
    private void DoAutoBackup() {
        File internalDir = ctx.getCacheDir();
        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempDb", null, internalDir);
            File dbFileSource = DbHelper.getInstance(EnterMainActivity.this).GetDBFile();

            // try-with-resources closes both channels, so the copy is complete and flushed before
            // the service gets the path.
            try (FileChannel src = new FileInputStream(dbFileSource).getChannel();
                 FileChannel dst = new FileOutputStream(tmpFile).getChannel()) {
                // Transfers src.size() bytes into the destination starting at position 0, which
                // copies the whole file.
                dst.transferFrom(src, 0, src.size());
            }

            Intent DbBackupServiceIntent = new Intent(this, DbBackupService.class);
            DbBackupServiceIntent.putExtra("DbFileName", tmpFile.getAbsolutePath());
            startService(DbBackupServiceIntent);
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

	/**************** Splash Screen ******************/

    private void SetupSplashScreen() {
        // Counts down 1000 ms with 300 ms ticks that do nothing; only onFinish acts, by opening
        // MainActivity with the launch extras.
        waitTimer = new CountDownTimer(1000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // ctx is checked for null before the Intent is built.
                if (ctx != null) {
                    Intent intent = new Intent(ctx, MainActivity.class);
                    Bundle data = getIntent().getExtras();
                    if (data != null) {
                        intent.putExtras(data);
                    }
                    startActivity(intent);
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Cancelling here stops the splash from opening MainActivity after the user leaves;
        // onResume starts a new timer when the user comes back.
        try {
            if (waitTimer != null) {
                waitTimer.cancel();
            }
        } catch (Exception ex) {
            //Currently nothing to do
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (waitTimer != null) {
                waitTimer.cancel();
            }
        } catch (Exception ex) {
            //Currently nothing to do
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ex) {
            //Currently nothing to do
        }
        super.onDestroy();
    }

	/**************** ENTER PASSWORD SCREEN ******************/

    private void SetupEnterPassword() {
        // Called on every resume in password mode, so entry state is cleared each time. The mode
        // comes from stored state: ChangePasssword is kept as it is; otherwise a stored
        // NewPassword of "-1" means no password exists yet and selects CreatePassword, and any
        // other value selects EnterPassword. A Mode extra of EnterPassword or CreatePassword is
        // therefore overridden.
        passwordTxt = (TextView) findViewById(R.id.textView1);
        messageTxt = (TextView) findViewById(R.id.textView2);
        password = null;
        isOldPasswordValidated = false;
        passwordTxt.setText("");
        // "-1" is also the default returned when the setting is missing, so a fresh install lands
        // in CreatePassword.
        String oldPassword = dal.GetSetting("NewPassword", "-1");
        if (mMode == ePasswordMode.ChangePasssword) {
            messageTxt.setText(getString(R.string.EnterOldPassword));
        } else if (oldPassword.equals("-1")) {
            messageTxt.setText(getString(R.string.CreateYourPassword));
            mMode = ePasswordMode.CreatePassword;
        } else {
            messageTxt.setText(getString(R.string.EnterPassword));
            mMode = ePasswordMode.EnterPassword;

            // Fingerprint login is offered only in EnterPassword mode, and only when the helper
            // reports Ok and FINGERPRINT_ENABLED is stored as true.
            Boolean isFingerprintEnabled = Boolean.valueOf(dal.GetSetting("FINGERPRINT_ENABLED", String.valueOf(false)));
            try {
                FingerprintHelper.eCheckResults checkResults = fingerprintHelper.CheckFingerPrintSupport();
                if ((checkResults == FingerprintHelper.eCheckResults.Ok) && isFingerprintEnabled) {
                    View fingerPrintImage = EnterMainActivity.this
                            .findViewById(R.id.imageViewFingerprint);
                    fingerPrintImage.setVisibility(View.VISIBLE);
                    View fingerPrintTextView = EnterMainActivity.this
                            .findViewById(R.id.textViewFingerprint);
                    fingerPrintTextView.setVisibility(View.VISIBLE);
                    fingerprintHelper.StartAuthenticate();
                } else {
                    View fingerPrintImage = EnterMainActivity.this
                            .findViewById(R.id.imageViewFingerprint);
                    fingerPrintImage.setVisibility(View.GONE);
                    View fingerPrintTextView = EnterMainActivity.this
                            .findViewById(R.id.textViewFingerprint);
                    fingerPrintTextView.setVisibility(View.GONE);
                }
            } catch (Throwable th) { //No fingerprint support
                Log.e("throwable", "error", th);
            }
        }
    }

    /******* Click Listiners *****/

    public void Button1_Click(View v) {
        // Each digit button appends its digit to the shown text and vibrates; the PIN is whatever
        // digits this TextView holds when OK is pressed.
        passwordTxt.setText(passwordTxt.getText().toString() + "1");
        Vibrate();
    }

    public void Button2_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "2");
        Vibrate();
    }

    public void Button3_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "3");
        Vibrate();
    }

    public void Button4_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "4");
        Vibrate();
    }

    public void Button5_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "5");
        Vibrate();
    }

    public void Button6_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "6");
        Vibrate();
    }

    public void Button7_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "7");
        Vibrate();
    }

    public void Button8_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "8");
        Vibrate();
    }

    public void Button9_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "9");
        Vibrate();
    }

    public void Button0_Click(View v) {
        passwordTxt.setText(passwordTxt.getText().toString() + "0");
        Vibrate();
    }

    public void ButtonOk_Click(View v) {
        // noPassword matches no case, so in that mode OK only vibrates.
        switch (mMode) {
            case CreatePassword:
                CreatePasswordMode();
                break;
            case EnterPassword:
                LoginMode();
                break;
            case ChangePasssword:
                ChangePasswordMode();
                break;
        }
        Vibrate();
    }

    public void FaceBook_Click(View v) {
        // Opens the link from the FacebookLink string resource with ACTION_VIEW, so the system
        // picks the app that shows it.
        final String appStatistics_url = getString(R.string.FacebookLink);
        Intent CalASAPPUSEIntent = new Intent(Intent.ACTION_VIEW);

        CalASAPPUSEIntent.setData(Uri.parse(appStatistics_url));
        startActivity(CalASAPPUSEIntent);
    }


    /************** Mode Functions *************/
    private void CreatePasswordMode() {
        // Works across two OK presses: the first stores the entry and asks for a repeat, and the
        // second compares. For example, 1234 then 1234 logs in through SecurityHelper.Login,
        // refreshes the widgets and opens EditSecurity; 1234 then 1243 shows a mismatch, shakes
        // the field and clears password, so the user starts again from the first entry.
        if (password == null) {
            password = String.valueOf(passwordTxt.getText());
            messageTxt.setText(getString(R.string.RepeatPassword));
            passwordTxt.setText("");
        } else if (password.equals(passwordTxt.getText().toString())) {//same
            SecurityHelper.Login(ctx, password);
            //Need to update the Widget in case it was there before the password mode
            NotifyWidgetOnDatachnage();

            Intent intent = new Intent(ctx, EditSecurity.class);
            Bundle data = getIntent().getExtras();
            if (data != null) {
                intent.putExtras(data);
            }
            startActivity(intent);
        } else {//Not the same
            messageTxt.setText(getString(R.string.PasswordsNotMatch));
            passwordTxt.setText("");
            Animation shake = AnimationUtils.loadAnimation(EnterMainActivity.this, R.anim.shake);
            passwordTxt.startAnimation(shake);
            password = null;
        }
    }

    private void ChangePasswordMode() {
        // Works across three OK presses: check the old password, take the new one, then take its
        // repeat. A failed old password keeps this first step. A failed repeat clears only the
        // pending new password, so isOldPasswordValidated stays true and the old password is not
        // asked for again.
        if (!isOldPasswordValidated) {
            if (SecurityHelper.Login(this, passwordTxt.getText().toString())) {
                messageTxt.setText(getString(R.string.EnterNewPassword));
                isOldPasswordValidated = true;
                passwordTxt.setText("");
            } else {
                messageTxt.setText(getString(R.string.IncorrectPasswordEnterOldPassword));
                Animation shake = AnimationUtils.loadAnimation(EnterMainActivity.this, R.anim.shake);
                passwordTxt.startAnimation(shake);
                passwordTxt.setText("");
            }
        } else {
            if (password == null) {
                password = passwordTxt.getText().toString();
                messageTxt.setText(getString(R.string.RepeatPassword));
                passwordTxt.setText("");
            } else if (password.equals(passwordTxt.getText().toString())) {
                //Password are identical 	
                dal.UpdateSetting("NewPassword", "-1");
                SecurityHelper.Login(ctx, password);
                //Need to update the Widget in case it was there before the password mode
                NotifyWidgetOnDatachnage();

                Intent intent = new Intent(ctx, EditSecurity.class);
                Bundle data = getIntent().getExtras();
                if (data != null) {
                    intent.putExtras(data);
                }
                startActivity(intent);
            } else { //Not the same 	
                messageTxt.setText(getString(R.string.PasswordsnotmatchEnterNewPassword));
                password = null;
                Animation shake = AnimationUtils.loadAnimation(EnterMainActivity.this, R.anim.shake);
                passwordTxt.startAnimation(shake);
                passwordTxt.setText("");
            }
        }
    }

    private void LoginMode() {
        // On success, fingerprint listening is cancelled before MainActivity opens. On failure the
        // field is cleared and shaken, and the mode stays EnterPassword for the next try.
        if (SecurityHelper.Login(this, passwordTxt.getText().toString())) {
            fingerprintHelper.Cancell();
            Intent intent = new Intent(this, MainActivity.class);
            Bundle data = getIntent().getExtras();
            if (data != null) {
                intent.putExtras(data);
            }
            startActivity(intent);
        } else {
            messageTxt.setText(getString(R.string.IncorrectPassword));
            Animation shake = AnimationUtils.loadAnimation(EnterMainActivity.this, R.anim.shake);
            passwordTxt.startAnimation(shake);
            passwordTxt.setText("");
        }
    }
	
	/*.................................Wigets...........................*/

    //Refresh Wigets data
    private void NotifyWidgetOnDatachnage() {
        // num of accounts wigets
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplication());
        // For the money, budget and income-expense widget providers, gets the ids of placed
        // widgets and broadcasts ACTION_APPWIDGET_UPDATE with them. The budget and money widgets
        // also get notifyAppWidgetViewDataChanged on their list views so those lists reload; an
        // empty id array simply skips the loops.
        int[] moneywidgetID = manager.getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, moneywidgetID);
        sendBroadcast(widgetIntent);
        // num of budget wigets
        AppWidgetManager budgetManager = AppWidgetManager.getInstance(getApplication());
        int[] budgetwidgetID = budgetManager.getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
        Intent s = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
        s.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, budgetwidgetID);
        sendBroadcast(s);
        // budget wigets
        int budgetnum = budgetwidgetID.length;
        for (int i = 0; i < budgetnum; i++) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(budgetwidgetID[i], R.id.BudgetListViewWidget);
        }
        // account wigets
        int num = moneywidgetID.length;
        for (int i = 0; i < num; i++) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(moneywidgetID[i], R.id.accountListViewWidget);
        }
        //Refresh Income-Expense Wigets data
        // num of Income-Expense Wigets
        AppWidgetManager incomeExpenseWidgetManager = AppWidgetManager.getInstance(getApplication());
        int[] incomeExpensewidgetID = incomeExpenseWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
        Intent incomeExpenseWidgetWintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
        incomeExpenseWidgetWintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, incomeExpensewidgetID);
        sendBroadcast(incomeExpenseWidgetWintent);

    }

    private void StopNotifications() {
        // Cancels the day-limit calculation, day-limit display and transaction reminder alarms.
        // Each PendingIntent is built from its receiver class with request code 1, and
        // AlarmManager.cancel removes any alarm whose intent matches.
        Intent intentDayCheckNotify = new Intent(ctx, DayLimitCalculateAlarm.class);
        Intent intentDayUpadteNotify = new Intent(ctx, DayLimitShowAlarm.class);
        Intent intentRemindOnTransactionNotify = new Intent(ctx, RemingOnTransactionsAlarm.class);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        //Calculate notification for UpdateRemaining Day limit 
        PendingIntent DayCheckPending = PendingIntent.getBroadcast(ctx, 1, intentDayCheckNotify, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(DayCheckPending);
        //Show notification UpdateRemaining Day limit 
        PendingIntent DayUpadtePending = PendingIntent.getBroadcast(ctx, 1, intentDayUpadteNotify, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(DayUpadtePending);
        //Reaming on transactions notifications
        PendingIntent RemindOnTransactionPending = PendingIntent.getBroadcast(ctx, 1, intentRemindOnTransactionNotify, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(RemindOnTransactionPending);
    }

    /******** Types ********/
    public enum ePasswordMode {CreatePassword, EnterPassword, ChangePasssword, noPassword}

}
