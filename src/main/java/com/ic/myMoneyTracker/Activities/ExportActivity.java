/*
 * Exports the transaction data to a CSV file and lets the user send that file through any app that
 * accepts a shared stream. onCreate shows the export directory and the total transaction count,
 * then Init shows or hides the send button depending on whether an export file already exists.
 * ExportClick checks the storage-write permission and either runs DoExport at once or asks for it,
 * and onRequestPermissionsResult resumes the export when it is granted. DoExport writes the file
 * on a worker thread and posts back to the UI thread to close the progress dialog and call Init
 * again, so the send button appears once the file exists.
 */
package com.ic.myMoneyTracker.Activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.io.File;

public class ExportActivity extends Activity {

    /**
     * Data access object created in onCreate that supplies the export directory and file and
     * performs the CSV export, so onCreate must run before any click handler.
     */
    private TransactionDAL dal;
    /**
     * Holds this activity and is used as the Context inside the anonymous runnables and the
     * FileProvider lookup.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_export);
        dal = new TransactionDAL(this);
        ctx = this;
        ActionBar actionBar;
        actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.title_activity_export);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.settings_48_48);
        }
        TextView backupLocation = findViewById(R.id.backupLocationtextView);
        backupLocation.setText(dal.GetExportDir().toString());

        TextView dbSize = findViewById(R.id.dbSizeTextView);
        // Shows the number of all transactions, read through the shared database helper instance.
        dbSize.setText(String.valueOf(DbHelper.GetTotalTransactions(DbHelper.getInstance(this).getReadableDatabase())));

        Init();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        SecurityHelper.CheckAuthorization(this);
    }

    /**
     * The send button is visible only when GetExportFile(false) returns a file that exists on
     * disk; a null result and a missing file both hide it.
     */
    private void Init() {
        File f = dal.GetExportFile(false);
        if (f == null) {
            findViewById(R.id.buttonSend).setVisibility(View.GONE);
        } else if (!f.exists()) {
            findViewById(R.id.buttonSend).setVisibility(View.GONE);
        } else {
            findViewById(R.id.buttonSend).setVisibility(View.VISIBLE);
        }
    }

    public void SendClick(View view) {
        Intent emailIntent;
        Uri file = null;
        if (Build.VERSION.SDK_INT >= 24) {
            file = FileProvider.getUriForFile(ctx, "com.ic.myMoneyTracker.provider", dal.GetExportFile(true));
        } else {
            file = Uri.parse("file://" + dal.GetExportFile(true).getAbsolutePath());
        }

        // A null URI shows the open-error toast instead of launching the chooser; otherwise the
        // user picks any app handling ACTION_SEND, with the file attached as EXTRA_STREAM.
        if (file == null) {
            Toast.makeText(this, getString(R.string.fileOpenError), Toast.LENGTH_LONG).show();
        } else {
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MyMoneyTracker CSV");
            emailIntent.putExtra(Intent.EXTRA_STREAM, file);
            startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.Send)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5363, the one ExportClick passes to RequestPermission, is handled, and
        // only the first result is checked; if the permission is denied nothing happens.
        switch (requestCode) {
            case 5363:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DoExport();
                }
        }
    }

    /**
     * Write access to external storage is required before exporting; when it is already held the
     * export starts at once, otherwise the answer arrives later in onRequestPermissionsResult.
     */
    public void ExportClick(View view) {
        if (LocationHelper.HasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DoExport();
        } else {
            LocationHelper.RequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 5363);
        }
    }

    private void DoExport() {
        // Created on the UI thread that runs the click or permission callback, so runnables posted
        // to it run there and may touch views.
        final Handler handler = new Handler();
        // Creating Progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(ThemeHelper.GetTheme(ctx) == EditApperianceActivity.eThemeType.Modern ? ctx : new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog), getString(R.string.Exporting), getString(
                R.string.Pleasewait), true);
        new Thread(new Runnable() { // Starting Thread
            @Override
            public void run() {
                try {
                    // Runs the whole CSV export off the UI thread; the indeterminate dialog stays
                    // up until one of the posted runnables dismisses it.
                    dal.ExportToCSV(ctx);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismiss failures are caught and logged so that Init still runs and
                            // refreshes the send button.
                            try {
                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e("Export dialog", String.valueOf(ex.getMessage()));
                            }
                            Init();
                        }
                    });

                } catch (Exception e) {
                    // On failure the error is only logged, and the same cleanup is posted, so the
                    // dialog closes and Init shows the send button only if a file exists from this
                    // or an earlier export.
                    Log.e("Export Error", String.valueOf(e.getMessage()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e("Export dialog", String.valueOf(ex.getMessage()));
                            }
                            Init();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation starts MainActivity with CLEAR_TOP, which removes the activities above an
        // existing MainActivity in the task; the item is then still passed on to the default
        // handling.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
