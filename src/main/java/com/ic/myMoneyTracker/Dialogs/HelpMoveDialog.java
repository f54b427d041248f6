/*
 * Displays the move-help message at most once per installation state: Show checks the
 * "HELP_MOVE_DISPLAYED1" shared preference and, when it is not "true", shows the dialog and
 * immediately records it as displayed. Returns true only when the dialog was shown.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

public class HelpMoveDialog {
    private Dialog dialog;

    public HelpMoveDialog() {

    }

    public boolean Show(Context ctx)
    {
        SettingsDAL settingsDal = new SettingsDAL(ctx);

        if (ShouldDisplay(ctx))
        {
            dialog = new Dialog(ctx, ThemeHelper.GetDialogTheme(ctx));
            dialog.setTitle(R.string.HelpMoveTitle);
            dialog.setContentView(R.layout.dialog_custom_alert);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
            textViewMessage.setText(R.string.HelpMoveContent);
            dialog.show();
            // Written right after show, not on close, so the message counts as seen even if the
            // user dismisses it at once.
            settingsDal.setSharedPreferencesSeting("HELP_MOVE_DISPLAYED1", "true");
            return true;
        }

        return false;
    }

    private boolean ShouldDisplay(Context ctx)
    {
        SettingsDAL settingsDal = new SettingsDAL(ctx);
        Boolean result = Boolean.valueOf(settingsDal.getSharedPreferencesSetting("HELP_MOVE_DISPLAYED1", "false"));


        if (result)
        {
            return false;
        }
        return true;
    }
}
