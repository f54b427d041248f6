package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;

public class SelectItemDialog {

	private Dialog dialog;

	/**
	 * Observers receive the clicked list position, not an item id.
	 */
	public interface CloseSelectItemDialogEvent {
		void OnClose(int selectedItem);

	}

	ArrayList<CloseSelectItemDialogEvent> eventCloseDialogObservers = new ArrayList<SelectItemDialog.CloseSelectItemDialogEvent>();

	public void setCloseDialogEventObserver(CloseSelectItemDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}

	/**
	 * Shows the dialog to the user for selecting an item from a list
	 * param ctx - Context to use
	 * param title - Title of the current dialog
	 * param adapter - Adapter that holds the list of the available items
	 */
	public void Show(Context ctx, String title, ListAdapter adapter) {
		// custom dialog
		dialog = new Dialog(ctx, ThemeHelper.GetDialogTheme(ctx));
		dialog.setContentView(R.layout.dialog_selectitem);

		ListView lv = (ListView) dialog.findViewById(R.id.ItemsListView);

		dialog.setTitle(title);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Inform the observers for the selected value
				for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
					eventHandler.OnClose(position);
				}
				// Backing out of the dialog closes it without notifying any observer.
				dialog.cancel();
			}
		});

		dialog.show();
	}
}
