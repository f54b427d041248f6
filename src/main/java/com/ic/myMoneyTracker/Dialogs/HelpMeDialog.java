/*
 * Shows a one-time hint dialog about extra actions unless the "DROWER_OPENED" setting already
 * reads "true". The checkbox only records the user's choice in a field; the setting is written
 * only when the Try button is pressed with the box checked. Show returns true when the dialog was
 * displayed and false when it was suppressed.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

public class HelpMeDialog {
    private Context context;
    private boolean dontShowAgain = false;

    public boolean Show(Context context)
    {
        if (ShouldDisplay(context))
        {
            // Stored only when the dialog is shown, because the Try click handler builds its
            // SettingsDAL from this field.
            this.context = context;
            final Dialog dialog = new Dialog(this.context, ThemeHelper.GetDialogTheme(context));
            dialog.setContentView(R.layout.dilalog_help_me);
            dialog.setTitle(R.string.MoreActions);

            CheckBox dontShowAgainCb = (CheckBox) dialog.findViewById(R.id.checkBoxDontShow);
            dontShowAgainCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dontShowAgain = isChecked;
                }
            });
            Button tryNow = (Button) dialog.findViewById(R.id.buttonTry);
            tryNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog any way other than Try, even with the box checked, leaves
                    // the setting unchanged, so the hint appears again next time.
                    if (dontShowAgain)
                    {
                        SettingsDAL settingsDal = new SettingsDAL(context);
                        settingsDal.UpdateSetting("DROWER_OPENED", "true");
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
            return true;
        }
        else{
            return false;
        }
    }

    private boolean ShouldDisplay(Context ctx)
    {
        SettingsDAL settingsDal = new SettingsDAL(ctx);
        // Boolean.valueOf is true only for "true" ignoring case; the default "false" or any other
        // stored text shows the dialog.
        Boolean result = Boolean.valueOf(settingsDal.GetSetting("DROWER_OPENED", "false"));


        if (result)
        {
            return false;
        }
        return true;
    }
}
