/*
 * Shows the security settings screen and turns password protection and fingerprint unlock on or
 * off through stored settings. At creation the stored password flag picks which buttons are shown:
 * a set button when protection is off, and change and reset buttons plus the fingerprint option
 * when it is on. Before an enable is saved, the fingerprint checkbox checks device support; if a
 * requirement is missing it shows an error and unchecks itself. The three button handlers write
 * the password flags and then open EnterMainActivity with CLEAR_TOP. Disabling also clears the
 * fingerprint flag and sends an update broadcast to each of the three home-screen widget types.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.FingerprintHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

public class EditSecurity extends Activity {
    private SettingsDAL sDAL;
    private FingerprintHelper fingerprintHelper;
    /**
     * Holds the activity itself so that the anonymous checkbox listener, where this refers to the
     * listener, can reach it for the theme lookup and dialog creation.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.settings_activity_edit_security);
        sDAL = new SettingsDAL(this);
        this.ctx = this;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.SecuritySettings);

        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.settings_48_48);
        }

        // Read with no default; Boolean.valueOf treats null, or any text other than "true" in any
        // case, as false, so only a stored "true" counts as enabled.
        Boolean passwordEnabled = Boolean.valueOf(sDAL.GetSetting("PasswordProtection"));
        fingerprintHelper = new FingerprintHelper(this);

        if (passwordEnabled) {
            findViewById(R.id.setButton).setVisibility(View.GONE);
            findViewById(R.id.ChangeButton).setVisibility(View.VISIBLE);
            findViewById(R.id.ResetPasswordButton).setVisibility(View.VISIBLE);

            // The fingerprint option is only set up when password protection is on; otherwise its
            // checkbox is hidden just below.
            LoadFingerPrint();
        } else {
            findViewById(R.id.setButton).setVisibility(View.VISIBLE);
            findViewById(R.id.ChangeButton).setVisibility(View.GONE);
            findViewById(R.id.ResetPasswordButton).setVisibility(View.GONE);
            findViewById(R.id.checkBoxEnableFingerPrint).setVisibility(View.GONE);
        }
    }

    private void LoadFingerPrint() {
        // Stored under its own key as "true"/"false", with false as the default.
        Boolean isEnabled = Boolean.valueOf(sDAL.GetSetting("FINGERPRINT_ENABLED", String.valueOf(false)));
        final CheckBox chkFingerprint = (CheckBox) findViewById(R.id.checkBoxEnableFingerPrint);
        // On devices without fingerprint capability the checkbox is hidden and no listener is
        // attached.
        if (fingerprintHelper.IsDeviceCapableForFingerprint()) {
            chkFingerprint.setVisibility(View.VISIBLE);
            chkFingerprint.setChecked(isEnabled);
            chkFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only enabling goes through the support check; unchecking goes straight to
                    // saving false.
                    if (b) {
                        Context dialogCtx = ctx;
                        // Any theme other than Modern gets a Holo dialog theme wrapped around the
                        // context.
                        if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
                            dialogCtx = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
                        }

                        FingerprintHelper.eCheckResults result = fingerprintHelper.CheckFingerPrintSupport();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(dialogCtx);
                        // A null listener means Ok only closes the dialog.
                        alertDialog.setPositiveButton(getString(R.string.Ok), null);

                        switch (result) {
                            case LockScreenSecurityNotEnabled: {
                                alertDialog.setMessage(getString(R.string.LockScreenError));
                                alertDialog.setTitle(R.string.Error);
                                alertDialog.show();
                                // Unchecking here fires this listener again with false, and that
                                // inner call saves "false". The outer call then returns without
                                // saving, so a failed check leaves the stored value at false.
                                chkFingerprint.setChecked(false);
                                return;
                            }
                            case MissingPermission: {
                                alertDialog.setMessage(getString(R.string.NoFingerprintPermissions));
                                alertDialog.setTitle(R.string.Error);
                                alertDialog.show();
                                chkFingerprint.setChecked(false);
                                return;
                            }
                            case NoRegisteredFingerPrint: {
                                alertDialog.setMessage(getString(R.string.NoRegisteredFingerprint));
                                alertDialog.setTitle(R.string.Error);
                                alertDialog.show();
                                chkFingerprint.setChecked(false);
                                return;
                            }

                            // Only this case reaches the save below with true, after the
                            // explanation dialog is shown.
                            case Ok: {
                                alertDialog.setMessage(getString(R.string.FingerPrintUsageExplanation));
                                alertDialog.setTitle("");
                                alertDialog.show();
                                break;
                            }
                            // Any other result returns without saving, and the checkbox stays
                            // checked.
                            default:
                                return;
                        }
                    }
                    // Also reached when b is false, which stores the disable directly.
                    sDAL.UpdateSetting("FINGERPRINT_ENABLED", String.valueOf(b));
                }
            });
        } else {
            chkFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SecurityHelper.CheckAuthorization(this);
    }


    /************************************************************************
     *** CLICK EVENTS                                                    ***
     ************************************************************************/
    public void SetPasswordClick(View v) {
        // Also writes "-1" to the NewPassword setting before opening the password screen.
        sDAL.UpdateSetting("PasswordProtection", "true");
        sDAL.UpdateSetting("NewPassword", "-1");
        Intent intent = new Intent(this, EnterMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void ChangePasswordClick(View v) {
        sDAL.UpdateSetting("PasswordProtection", "true");
        Intent intent = new Intent(this, EnterMainActivity.class);
        // The mode is sent as the enum's ordinal int, so its meaning depends on the order of the
        // constants in ePasswordMode.
        intent.putExtra("Mode", EnterMainActivity.ePasswordMode.ChangePasssword.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void DisablePasswordClick(View v) {
        sDAL.UpdateSetting("PasswordProtection", "false");
        // Fingerprint unlock is cleared together with the password, so turning the password on
        // again later starts with fingerprint off.
        sDAL.UpdateSetting("FINGERPRINT_ENABLED", String.valueOf(false));
        // The widgets are refreshed before the password screen opens.
        NotifyWidgetOnDatachnage();

        Intent intent = new Intent(this, EnterMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    private void NotifyWidgetOnDatachnage() {
        // For each widget provider, the ids of its placed instances are fetched and sent in an
        // explicit ACTION_APPWIDGET_UPDATE broadcast to that provider class; with no instances
        // placed, the id array is empty.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
        Intent update = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MoneyWidget.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update);

        int[] ids2 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
        Intent update2 = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BudgetWidget.class);
        update2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(update2);

        int[] ids3 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
        Intent update3 = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
        update3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids3);
        sendBroadcast(update3);
    }

}
