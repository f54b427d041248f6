/*
 * Shows a titled list of items from a WhatsNewAdapter in an AlertDialog, together with one button
 * that stores "false" under the setting key ShowWhatsNEw3. Tapping a row passes that row's index
 * to every registered observer. For any theme other than Modern, the context is wrapped in the
 * platform Theme_Dialog style; the Modern theme uses the caller's context unchanged.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Adapters.WhatsNewAdapter;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;

public class WhatsNewDialog {
	
	private SettingsDAL sDal;
	
	public interface CloseSelectItemDialogEvent {
		public void OnClose(int index);
	}
	
	ArrayList<CloseSelectItemDialogEvent> eventCloseDialogObservers = new ArrayList<WhatsNewDialog.CloseSelectItemDialogEvent>();
	
	public void setCloseDialogEventObserver(CloseSelectItemDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}
	
	
	public void Show(final Context context,
					  				String title,
					  				final WhatsNewAdapter itemsAdapter)
	{
		// Held in a field because the button's click handler uses it after Show has returned.
		sDal = new SettingsDAL(context);
		Context contextWrapper = context;
		if (ThemeHelper.GetTheme(context) != EditApperianceActivity.eThemeType.Modern)
			contextWrapper = new ContextThemeWrapper (context, android.R.style.Theme_Dialog);
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder (contextWrapper);
        alertDialog.setTitle(title);
        
        // This button only writes the setting. The dialog closes itself after a button press, and
        // list observers are not notified.
        alertDialog.setPositiveButton(R.string.dontShowAgain, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sDal.UpdateSetting("ShowWhatsNEw3", "false");
			}
		});
         
        alertDialog.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
    			// which is the adapter position of the tapped row, and it is passed unchanged to
    			// each observer in the order they were registered.
    			for(CloseSelectItemDialogEvent listener : eventCloseDialogObservers)  {
    				listener.OnClose(which);
    			}
            } });
                 
         AlertDialog alert = alertDialog.create();
         alert.show();
	}
}
