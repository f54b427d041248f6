/*
 * Shows a themed AlertDialog listing the rows of a caller-supplied ListAdapter, and reports the
 * tapped row's position to every observer registered through setCloseDialogEventObserver.
 */
package com.ic.myMoneyTracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class SelectItemDialog {

	/**
	 * Observers are only ever added, never removed; an observer registered twice is notified
	 * twice, in registration order.
	 */
	ArrayList<CloseSelectItemDialogEvent> eventCloseDialogObservers = new ArrayList<CloseSelectItemDialogEvent>();
	
	public void setCloseDialogEventObserver(CloseSelectItemDialogEvent oCloseSelectItemDialogEvent) {

			eventCloseDialogObservers.add(oCloseSelectItemDialogEvent);
	}
	
    public void Show(Context ctx, String dialogTitle, ListAdapter listAdapter){
    	
        ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
    	builder.setTitle(dialogTitle);
    	// Observers must be registered before a row is tapped. The adapter-backed list dismisses
    	// the dialog on selection, and each observer's OnClose receives the adapter position.
    	builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	for(CloseSelectItemDialogEvent eventHappenedObserver : eventCloseDialogObservers){
					 eventHappenedObserver.OnClose(item);
				 }
    	    	
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }
	
	 public interface CloseSelectItemDialogEvent
	 {
		//int is the position
		 
	     public void OnClose(int position);
	 }
}
