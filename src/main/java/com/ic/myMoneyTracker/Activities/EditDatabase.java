/*
 * Shows database statistics (file size in kilobytes, transaction count, stored picture count) and
 * sends the user to the local or BackupToDropBox backup screens, or through a confirmed wipe of
 * all data. Local backup needs write-external-storage permission: Local_click either starts
 * BackupToLocal at once or requests the permission, and onRequestPermissionsResult continues down
 * the same path once it is granted. The wipe runs DbHelper.CleanUPDb, deletes the pictures,
 * refreshes the home-screen widgets and relaunches the app's launch activity.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionPictureHelper;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.io.File;

public class EditDatabase extends Activity {

    /**
     * Holds this activity so the anonymous dialog listener in Delete_click can reach it; it is set
     * in onCreate, so Delete_click depends on onCreate having run.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeHelper.ApplyTheme(this);

        ctx = this;

        setContentView(R.layout.settings_activity_edit_database);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.DatabaseSettings);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            actionBar.setIcon(R.drawable.settings_48_48);

        // getDatabasePath only resolves the app-private path for that database name; the file
        // itself need not exist.
        File database = getDatabasePath("MyMoneyTrackerDb");

        // Integer division truncates, so 1,536,000 bytes shows as 1500 Kb; a missing file has
        // length 0 and shows 0.
        long length = database.length() / 1024;
        ((TextView) findViewById(R.id.dbSizeTextView)).setText(String.valueOf(length) + getString(R.string.Kb));

        DbHelper instance = DbHelper.getInstance(this);
        ((TextView) findViewById(R.id.dbTransactionsTextView)).setText(String.valueOf(DbHelper.GetTotalTransactions(instance.getReadableDatabase())));

        new TransactionPictureHelper();

        ((TextView) findViewById(R.id.textViewPicturesCount)).setText(String.valueOf(TransactionPictureHelper.GetTotalPicturesCount(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the authorization check on every return to the foreground, not only when the
        // activity is first created.
        SecurityHelper.CheckAuthorization(this);
    }

    public void Local_click(View view) {

        // 5363 is the request code; onRequestPermissionsResult acts only on that same value, so
        // the two must change together.
        if (!LocationHelper.HasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            LocationHelper.RequestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 5363);
        else
            StartBackupToLocalActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if(requestCode != 5363)
            return;

        // An empty result array (the request was interrupted) or a denial leaves the user on this
        // screen with nothing started.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        StartBackupToLocalActivity();
    }

    private void StartBackupToLocalActivity() {
        startActivity(new Intent(this, BackupToLocal.class));
    }

    public void DropBox_click(View view) {
        startActivity(new Intent(this, BackupToDropBox.class));
    }

    public void Delete_click(View view) {
        // One listener serves both buttons; only BUTTON_POSITIVE does anything, so "no" just
        // dismisses the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Yes button clicked
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    DbHelper db = DbHelper.getInstance(ctx);
                    db.CleanUPDb();

                    TransactionPictureHelper.DeleteAllPictures(ctx);

                    //Notify Widgets
                    NotifyWidgetOnDatachnage();

                    Toast.makeText(ctx, ctx.getString(R.string.DeleteComplete), Toast.LENGTH_LONG).show();

                    // With CLEAR_TOP, if the launch activity is already in the task, the
                    // activities above it are closed, so screens showing pre-wipe data are
                    // removed.
                    Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(mStartActivity);
                }
            }
        };

        Context currentContext = this.ctx;
        // Every theme other than Modern, such as Classic, gets the dialog wrapped in the Holo
        // dialog theme.
        if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
            currentContext = new ContextThemeWrapper(this.ctx, android.R.style.Theme_Holo_Dialog);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
        builder.setTitle(R.string.WARNING);
        builder.setMessage(R.string.deleteallexistingdata).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // Home opens MainActivity with CLEAR_TOP and then falls through, so the result of
            // super.onOptionsItemSelected is still returned.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void NotifyWidgetOnDatachnage() {
        // With no widgets of a provider placed, the id array is empty: the broadcast carries an
        // empty list and the loops below do nothing.
        int[] allWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,MoneyWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        this.sendBroadcast(intent);

        //Notify Budget Widget
        int[] allWidgetIds2 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
        Intent intent2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,BudgetWidget.class);
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
        this.sendBroadcast(intent2);

        // notifyAppWidgetViewDataChanged makes each widget's list view re-query its data; the
        // Income/Expense widget gets only the update broadcast.
        for (int widgetId : allWidgetIds2) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(widgetId, R.id.BudgetListViewWidget);
        }

        for (int widgetId : allWidgetIds) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(widgetId, R.id.accountListViewWidget);
        }

        int[] allIncomeExpenseWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
        Intent IncExpintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,IncomeExpenseWidget.class);
        IncExpintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allIncomeExpenseWidgetIds);
        this.sendBroadcast(IncExpintent);
    }
}
