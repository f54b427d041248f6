/*
 * Entry screen for help that records a visit in preferences and offers either the video or the
 * written help. Each creation stores HELP_VISITED as "true". Watch_click opens the VideoUrl
 * resource in any app that handles ACTION_VIEW, and Read_click opens HelpMeActivity without a data
 * URI, so only the help text is shown.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

public class HelpSelect extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_help_select);
        SettingsDAL sDal = new SettingsDAL(this);
        // Written on every onCreate, not only the first, so the flag stays "true" once it has been
        // set.
        sDal.setSharedPreferencesSeting("HELP_VISITED", "true");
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
        SecurityHelper.CheckAuthorization(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void Watch_click(View v) {
        String urlstring = getString(R.string.VideoUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));
        startActivity(i);
    }

    public void Read_click(View v) {
        Intent intent = new Intent(this,
                HelpMeActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation returns to an existing MainActivity and clears the activities above it in
        // the task.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
