/*
 * Shows the notification preferences screen, made of a master switch and five checkboxes, each
 * loaded from a stored string setting and written back the moment the user toggles it. The master
 * switch also shows or hides the layout holding the individual options, both at start and on every
 * change. Values are stored as the strings "true"/"false" from String.valueOf and read back
 * through Boolean.valueOf, so a missing key falls back to the default given at each read. When the
 * screen pauses, the alert set-up is rerun and the notification service is started if
 * notifications are on.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;

public class EditNotifications extends Activity {
    /**
     * One settings accessor, created in onCreate and used by every toggle listener for its writes.
     */
    private SettingsDAL sDAL;
    private Switch mySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_edit_notifications);

        sDAL = new SettingsDAL(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.NotificationSettings);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.settings_48_48);
        }

        // Boolean.valueOf ignores case, so the defaults "True" and "true" both read as enabled,
        // and any other stored text reads as disabled.
        Boolean isNotificationEnabled = Boolean.valueOf(sDAL.GetSetting("NotificationsEnabled", "True"));
        mySwitch = (Switch) findViewById(R.id.switch222);
        mySwitch.setChecked(isNotificationEnabled);
        // Matches the options area to the stored state before the listener is attached, so the
        // first layout does not depend on a change event.
        if (isNotificationEnabled) {
            findViewById(R.id.notificationAreaLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notificationAreaLayout).setVisibility(View.GONE);
        }

        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on each toggle, before the visibility change; the pause handler reads
                // this same key to decide whether to start the service.
                sDAL.UpdateSetting("NotificationsEnabled", String.valueOf(isChecked));
                if (isChecked) {
                    findViewById(R.id.notificationAreaLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.notificationAreaLayout).setVisibility(View.GONE);
                }
            }
        });
        // Setting the same checked state again does not fire the listener, because a compound
        // button only notifies on an actual change, so nothing is written here.
        mySwitch.setChecked(isNotificationEnabled);


        CheckBox chkDayLimIt = (CheckBox) findViewById(R.id.checkBoxBudgetDayLimit);
        // Each checkbox below follows the same pattern: it reads its key with its own default,
        // then stores every toggle as "true" or "false" under that key.
        chkDayLimIt.setChecked(Boolean.valueOf(sDAL.GetSetting("NotifyDayLimit", "True")));
        chkDayLimIt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sDAL.UpdateSetting("NotifyDayLimit", String.valueOf(b));
            }
        });

        CheckBox chkAccNegative = (CheckBox) findViewById(R.id.checkBoxAccountNegativeBallance);
        // The two negative-balance alerts default to off, unlike the other options.
        chkAccNegative.setChecked(Boolean.valueOf(sDAL.GetSetting("NotifyNegativeAccountBallance", "False")));
        chkAccNegative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sDAL.UpdateSetting("NotifyNegativeAccountBallance", String.valueOf(b));
            }
        });

        CheckBox chkBudgetNegative = (CheckBox) findViewById(R.id.checkBoxBudgetNegativeBallance);
        chkBudgetNegative.setChecked(Boolean.valueOf(sDAL.GetSetting("NotifyNegativeBudgetBallance", "False")));
        chkBudgetNegative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sDAL.UpdateSetting("NotifyNegativeBudgetBallance", String.valueOf(b));
            }
        });

        CheckBox chkReminder = (CheckBox) findViewById(R.id.checkBoxRemingOnTransactions);
        chkReminder.setChecked(Boolean.valueOf(sDAL.GetSetting("NotifyTransactionReminder", "true")));
        chkReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sDAL.UpdateSetting("NotifyTransactionReminder", String.valueOf(b));
            }
        });

        CheckBox chkReminderPlanned = (CheckBox) findViewById(R.id.checkBoxRemingOnPlannedTransactions);
        chkReminderPlanned.setChecked(Boolean.valueOf(sDAL.GetSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", "True")));
        chkReminderPlanned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sDAL.UpdateSetting("NOTIFY_PLANNED_TRANSACTION_REMINDER", String.valueOf(b));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button starts MainActivity with CLEAR_TOP, which drops the activities stacked
        // above an existing MainActivity instead of adding another copy on top.
        if (id == android.R.id.home) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Runs on every pause, including leaving by Up or Back, and before the base class pause.
        NotifyServive();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Repeated on every resume, not only at creation, so returning to this screen goes through
        // the same authorization check.
        super.onResume();
        SecurityHelper.CheckAuthorization(this);
    }

    private void NotifyServive() {
        NotificationHelper nh = new NotificationHelper(this);
        // Alert set-up is rerun whatever the master switch says; only the service start depends on
        // it.
        nh.SetupAlert();

        // Read through a fresh accessor with default "true", so with no stored value the service
        // is started.
        Boolean enableNotifications = Boolean.valueOf(new SettingsDAL(this).GetSetting("NotificationsEnabled", "true"));
        if (enableNotifications) {
            startService(new Intent(this, MoneyNotificationService.class));
        }
    }
}
