/*
 * Shows a yes/no setting as a pair of radio buttons and passes the chosen state to registered
 * listeners when OK is pressed. Show builds the dialog, checks one button according to isOn, and
 * gives each button a listener that keeps the pair opposite to each other. OK reads rTrue,
 * notifies every observer in the order they were added, and then dismisses the dialog. Cancel
 * dismisses without notifying anyone.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;

public class SwitchDialog {
	private Dialog dialog;
	private RadioButton rTrue;
	private RadioButton rFalse;
	
	public interface CloseSwitchDialogEvent {
		public void OnClose(boolean state);
	}
	
	/**
	 * Each call to setCloseDialogEventObserver adds one entry, and nothing removes entries. A
	 * listener added twice is notified twice.
	 */
	ArrayList<CloseSwitchDialogEvent> eventCloseDialogObservers = new ArrayList<SwitchDialog.CloseSwitchDialogEvent>();
	
	public void setCloseDialogEventObserver(CloseSwitchDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}
	
	public void Show(final Context context,
			  				final String description,
			  				final boolean isOn)
	{
		
		dialog = new Dialog(context, ThemeHelper.GetDialogTheme(context));
		dialog.setTitle(R.string.ChangeSetting);
		dialog.setContentView(R.layout.dialog_switch);
		rTrue = (RadioButton) dialog.findViewById(R.id.radioButtonTrue);
		rFalse = (RadioButton) dialog.findViewById(R.id.radioButtonFalse);
		TextView desc = (TextView) dialog.findViewById(R.id.textViewDescription);
		desc.setText(description);
		
		if (isOn){
			rTrue.setChecked(true);
			rFalse.setChecked(false);
		}
		else {
			rTrue.setChecked(false);
			rFalse.setChecked(true);
		}
		
		// Keeps the two buttons opposite: checking this one unchecks the other, and unchecking it
		// checks the other. setChecked with the state a button already has does not fire its
		// listener again, so the pair settles after one exchange.
		rTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					rTrue.setChecked(true);
					rFalse.setChecked(false);
				}
				else {
					rTrue.setChecked(false);
					rFalse.setChecked(true);
				}
			}
		});
		
		rFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					rTrue.setChecked(false);
					rFalse.setChecked(true);
				}
				else {
					rTrue.setChecked(true);
					rFalse.setChecked(false);
				}
			}
		});
		
		Button btnOK = (Button) dialog.findViewById(R.id.DialogButtonOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reported state is true only when the "true" button is checked.
				boolean onOff = rTrue.isChecked();		
				for(CloseSwitchDialogEvent listener : eventCloseDialogObservers)  {
					listener.OnClose(onOff);
				}
				dialog.dismiss();
			}
		});
		
		Button btnCancel = (Button) dialog.findViewById(R.id.DialogButtonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}	
}
