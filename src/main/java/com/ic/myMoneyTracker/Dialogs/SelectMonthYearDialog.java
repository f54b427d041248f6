/*
 * Shows a themed dialog with two NumberPickers for month and year and, on OK, passes the picked
 * values to every registered observer, while Cancel only dismisses. Show does nothing when the
 * context is null, and the public picker fields are reassigned on each call.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * Dialog that is used for selecting a month and a year
 */
public class SelectMonthYearDialog {
	private Context ctx;

	public NumberPicker monthPicker;
	public NumberPicker yearPicker;

	public interface CloseDialogEvent {
		void OnClose(int month, int year);
	}

	/**
	 * Observers are called in registration order before the dialog is dismissed.
	 */
	ArrayList<CloseDialogEvent> eventCloseDialogObservers = new ArrayList<SelectMonthYearDialog.CloseDialogEvent>();

	public void setCloseDialogEventObserver(CloseDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}

	public void Show(Context ctx, String title, int oldMonth, int oldYear) {
		this.ctx = ctx;

		if (this.ctx != null) {
			// custom dialog
			final Dialog dialog = new Dialog(this.ctx, ThemeHelper.GetDialogTheme(this.ctx));
			dialog.setContentView(R.layout.dialog_select_moth_year);
			dialog.setTitle(title);

			monthPicker = (NumberPicker) dialog.findViewById(R.id.numberPickerMonth);
			yearPicker = (NumberPicker) dialog.findViewById(R.id.numberPickerYear);

			// Months are zero-based, 0 for the first month to 11 for the last, so oldMonth and the
			// month sent to observers share the 0..11 range; years run from 1970 to 2099.
			monthPicker.setMaxValue(11);
			monthPicker.setMinValue(0);

			yearPicker.setMaxValue(2099);
			yearPicker.setMinValue(1970);

			monthPicker.setValue(oldMonth);
			yearPicker.setValue(oldYear);

			// The picker shows the default locale's short month names instead of the numbers
			// 0..11, while getValue still returns the index.
			String[] shortMonthName = new DateFormatSymbols().getShortMonths();

			monthPicker.setDisplayedValues(shortMonthName);

			Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedMonth = monthPicker.getValue();
					int selectedYear = yearPicker.getValue();

					// Inform the observers for the value
					for (CloseDialogEvent eventHandler : eventCloseDialogObservers) {
						eventHandler.OnClose(selectedMonth, selectedYear);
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
