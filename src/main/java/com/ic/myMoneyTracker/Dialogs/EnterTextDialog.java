/*
 * Collects one line of text from the user in a themed dialog and hands it to registered listeners.
 * Callers register close and dismiss observers, then call Show, which inflates the layout,
 * prefills and selects the value, and wires the OK, Cancel and speech buttons. OK passes the typed
 * text to every close observer and Cancel notifies every dismiss observer, in registration order,
 * before the dialog is dismissed. The speech button instead closes the dialog and starts the
 * platform speech recognizer, whose result is delivered to the hosting Activity rather than to
 * these observers.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class EnterTextDialog {
    private Context ctx;
    /**
     * Reassigned on each Show, so it always refers to the edit field of the most recently shown
     * dialog.
     */
    public EditText tt;

    public interface CloseTextDialogEvent {
        abstract void OnClose(String text);
    }

    public interface DismissTextDialogEvent {
        abstract void OnDismiss();
    }

    /**
     * Observer lists keep every registration, including duplicates, and are never cleared, so
     * listeners added before several Show calls fire for each of those dialogs.
     */
    ArrayList<CloseTextDialogEvent> eventCloseDialogObservers = new ArrayList<CloseTextDialogEvent>();
    ArrayList<DismissTextDialogEvent> eventDismissDialogObservers = new ArrayList<DismissTextDialogEvent>();

    public void setCloseDialogEventObserver(CloseTextDialogEvent eventListener) {
        eventCloseDialogObservers.add(eventListener);
    }

    public void setDismissDialogEventObserver(DismissTextDialogEvent eventListener) {
        eventDismissDialogObservers.add(eventListener);
    }

    public boolean isPassword=false;

    public void Show(Context context, String title, String value){
        Show( context, title, value, false);
    }

    public void Show(final Context context, String title, String value, boolean allowSpeechReconition)
     {
        // A null context makes Show return silently with nothing displayed and no observer called.
        ctx = context;
        if (ctx == null) {
            return;
        }
        final Dialog dialog = new Dialog(ctx, ThemeHelper.GetDialogTheme(ctx));
        dialog.setContentView(R.layout.dialog_entertext);
        dialog.setTitle(title);
        tt = (EditText) dialog.findViewById(R.id.EnterText);

        tt.setText(value);
        // Selecting the prefilled value means the first keystroke replaces it, while focus plus
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard without an extra tap.
        tt.selectAll();
        tt.requestFocus();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        // if button is clicked, close the custom dialog
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tt.getText().toString();
                for (CloseTextDialogEvent cf : eventCloseDialogObservers) {
                    cf.OnClose(text);
                }
                dialog.dismiss();
            }
        });
        Button cancelDialog = (Button) dialog.findViewById(R.id.buttonCancel);
        // if button is clicked, close the custom dialog
        cancelDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DismissTextDialogEvent cf : eventDismissDialogObservers) {
                    cf.OnDismiss();
                }
                dialog.dismiss();
            }
        });
        ImageButton buttonSay = (ImageButton)dialog.findViewById(R.id.imageButtonSay);
        buttonSay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here notifies neither observer list, so callers that need the spoken
                // text must handle it in their Activity's result callback.
                dialog.dismiss();
                startVoiceRecognitionActivity();
            }
        });

        // The button is visible only when speech is allowed and at least one installed activity
        // handles ACTION_RECOGNIZE_SPEECH; with no handler it is hidden instead of failing on tap.
        if (!allowSpeechReconition) {
            buttonSay.setVisibility(View.GONE);
        } else {
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0)
            {
                buttonSay.setVisibility(View.GONE);
            }
            else {
                buttonSay.setVisibility(View.VISIBLE);
            }
        }

        dialog.show();
    }

    private void startVoiceRecognitionActivity()
    {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, ctx.getString(R.string.SayYourComments));
            ((Activity) ctx).startActivityForResult(intent, 12345);
        }
        catch (Exception e)
        {
            Log.e("error",e.toString());
        }
    }
}
