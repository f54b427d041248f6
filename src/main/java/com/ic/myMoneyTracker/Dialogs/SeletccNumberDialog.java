/*
 * Shows a themed dialog with one NumberPicker bounded by the caller's minimum and maximum and, on
 * OK, sends the picked value to every registered observer, while Cancel only dismisses. Nothing is
 * shown when the context is null.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;

/**
 * Dialog that is used for selecting a number
 */
public class SeletccNumberDialog {
	private Context ctx;
	public boolean isPassword = false;

	public interface CloseTextDialogEvent {
		void OnClose(int newValue);
	}

	public NumberPicker picker;

	ArrayList<CloseTextDialogEvent> eventCloseDialogObservers = new ArrayList<SeletccNumberDialog.CloseTextDialogEvent>();

	public void setCloseDialogEventObserver(CloseTextDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}

	public void Show(Context ctx, String title, int minValue, int maxValue, long currentValue, String[] displayedValues) {
		this.ctx = ctx;

		if (this.ctx != null) {
			// custom dialog
			final Dialog dialog = new Dialog(this.ctx, ThemeHelper.GetDialogTheme(this.ctx));
			dialog.setContentView(R.layout.dialog_selectnumber);
			dialog.setTitle(title);

			picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
			picker.setMaxValue(maxValue);
			picker.setMinValue(minValue);

			// currentValue is a long and is cast only after the range check; for example with min
			// 1, max 31 and current 40 the value is not set, and the picker keeps whatever value
			// it had after its bounds were set.
			if (currentValue <= maxValue && currentValue >= minValue)
				picker.setValue((int) currentValue);

			// With labels the picker shows text, but observers still receive the numeric value
			// between minValue and maxValue.
			if (displayedValues != null)
				picker.setDisplayedValues(displayedValues);

			Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int newValue = picker.getValue();

					// Inform the observers for the selected value
					for (CloseTextDialogEvent eventHandler : eventCloseDialogObservers) {
						eventHandler.OnClose(newValue);
					}
					dialog.dismiss();
				}
			});

			Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
