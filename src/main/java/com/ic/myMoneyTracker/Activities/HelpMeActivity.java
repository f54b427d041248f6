/*
 * Shows the help text and acts on a data URI carried by the launching intent. The HelpContent
 * string is rendered as HTML with clickable links. When a URI is present, its path selects an
 * action: /DeleteDemo asks for confirmation before clearing the database, and each other known
 * path starts the matching management screen. Up navigation returns to MainActivity.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.TransactionManagementActivity;

public class HelpMeActivity extends Activity {

    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_help_me);
        ctx = this;
        TextView content = findViewById(R.id.helpMe);
        // HelpContent is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        content.setText(Html.fromHtml(getString(R.string.HelpContent)));
        content.setMovementMethod(LinkMovementMethod.getInstance());

        Uri data = getIntent().getData();
        if (data != null) {
            // Only the URI path is compared, exactly and case-sensitively, with the action names
            // below, for example "/Sync".
            String host = data.getPath();
            // The toast shows the path for every URI, whether or not it matches an action.
            Toast.makeText(ctx, "Starting action " + host, Toast.LENGTH_SHORT).show();
            Intent intent = null;
            if (host.equals("/DeleteDemo")) {
                // Only the positive button clears the data through CleanUPDb; the negative button
                // shares this listener and does nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                DbHelper.getInstance(ctx).CleanUPDb();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.WARNING);
                builder.setMessage(R.string.deleteallexistingdata).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();
            }
            // Each path is distinct, so at most one branch sets intent; the account, group and
            // sub-group screens also receive help=true as an extra.
            if (host.equals("/ManageAccounts")) {
                intent = new Intent(this,
                        AccountSettingsActivity.class);
                intent.putExtra("help", true);
            }
            if (host.equals("/ManageGroups")) {
                intent = new Intent(this,
                        CategoriesSettingsActivity.class);
                intent.putExtra("help", true);
            }
            if (host.equals("/ManageSubGroups")) {
                intent = new Intent(this,
                        SubCategoriesSettingsActivity.class);
                intent.putExtra("help", true);
            }
            if (host.equals("/AddTransaction")) {
                intent = new Intent(this,
                        TransactionManagementActivity.class);
            }
            if (host.equals("/ManageBudgets")) {
                intent = new Intent(this,
                        BudgetSettingsActivity.class);
            }
            if (host.equals("/ManageCurrencies")) {
                intent = new Intent(this,
                        CurrencySettingsActivity.class);
            }
            if (host.equals("/Sync")) {
                intent = new Intent(this,
                        EditSyncActivity.class);
            }

            // No activity starts for /DeleteDemo or an unknown path; this activity is not
            // finished, so it stays beneath any screen it starts.
            if (intent != null)
                startActivity(intent);

        }

        ActionBar actionBar;
        actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.title_activity_help_me);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.whelp_circle_blue_48_48);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The authorization check runs on every resume, including returns from the screens
        // launched above.
        SecurityHelper.CheckAuthorization(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.help_me, menu);
        return true;
    }

}
