package com.ic.myMoneyTracker;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class EnterAmmountDialog {
	private NumberFormat nf;
	
	public interface CloseAmmountDialogEvent {
		void OnClose(float ammount);
	}
	
	public void setCloseDialogEventObserver(CloseAmmountDialogEvent observer) {
		eventCloseDialogObservers.add(observer);
	}

	ArrayList<CloseAmmountDialogEvent> eventCloseDialogObservers = new ArrayList<CloseAmmountDialogEvent>();
	
	public void Show(Context ctx, String title, final float value) {
		// Object to format the entered value for display later..
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
		final Dialog dialog = new Dialog(ctw);
		
		dialog.setContentView(R.layout.dialogs_layouts_amount);
		dialog.setTitle(title);
		
		// Set the value (or empty string) to the text view on the dialog.
		final TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);
		if (value > 0) {
			amountTxt.setText(nf.format(value));	
		}
		
		// Register the click listener for number button 1 (on the screen)
		Button b1 = (Button)dialog.findViewById(R.id.ammountDialogButton1);
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "1");
			}
		});
		
		// Register the click listener for number button 2 (on the screen)
		Button b2 = (Button)dialog.findViewById(R.id.ammountDialogButton2);
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "2");
			}
		});
		
		// Register the click listener for number button 3 (on the screen)
		Button b3 = (Button)dialog.findViewById(R.id.ammountDialogButton3);
		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "3");
			}
		});
		
		// Register the click listener for number button 4 (on the screen)
		Button b4 = (Button)dialog.findViewById(R.id.ammountDialogButton4);
		b4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "4");
			}
		});
		
		// Register the click listener for number button 5 (on the screen)
		Button b5 = (Button)dialog.findViewById(R.id.ammountDialogButton5);
		b5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "5");
			}
		});
		
		// Register the click listener for number button 6 (on the screen)
		Button b6 = (Button)dialog.findViewById(R.id.ammountDialogButton6);
		b6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "6");
			}
		});
		
		// Register the click listener for number button 7 (on the screen)
		Button b7 = (Button)dialog.findViewById(R.id.ammountDialogButton7);
		b7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "7");
			}
		});
		
		// Register the click listener for number button 8 (on the screen)
		Button b8 = (Button)dialog.findViewById(R.id.ammountDialogButton8);
		b8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "8");
			}
		});
		
		// Register the click listener for number button 9 (on the screen)
		Button b9 = (Button)dialog.findViewById(R.id.ammountDialogButton9);
		b9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "9");
			}
		});
		
		// Register the click listener for 0 button (on the screen)
		Button b0 = (Button)dialog.findViewById(R.id.ammountDialogButton0);
		b0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);	
				
				// update the value on it
				amountTxt.setText(amountTxt.getText() + "0");
			}
		});
		
		// Register the click listener for the back space button (on the screen)
		// This simply resets the value in the test box to display nothing
		// any numbers will the already entered will be stripped out.
		Button bC = (Button)dialog.findViewById(R.id.ammountDialogButtonBackSpace);
		bC.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get a hand on the text box
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);
				
				// clear ammount and reset to blank.
				amountTxt.setText("");
			}
		});
		
		// Register the click listener for the decimal point button (on the screen)
		Button bDot = (Button)dialog.findViewById(R.id.ammountDialogButtonPoint);
		bDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get a hand on the text box
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);
				
				// decimal separator of the current locale
				String sep = String.valueOf(new DecimalFormatSymbols().getDecimalSeparator());
				
				// check if the screen already has . in the 
				// textbox e.g. 45.2.
				if (amountTxt.getText().toString().contains(sep)) {
					return;
				}
				
				// check if the string is already blank.
				// if true then not allow him to put the . key
				if (amountTxt.length() <= 0) {
					return;
				}
				
				// append the decimal point.
				amountTxt.setText(amountTxt.getText() + sep);
			}
		});
		
		// register the click event for the OK button
		Button btnOK = (Button)dialog.findViewById(R.id.ammountDialogButtonOK);		
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float enteredValue = 0;
				
				// get a handle on the text view object
				TextView amountTxt = (TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if (amountTxt.getText().length() > 0) {
					try {
						enteredValue = nf.parse(amountTxt.getText().toString()).floatValue();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					enteredValue = 0;
				}
				
				// dismiss this dialog box.
				dialog.dismiss();
			
				// raise an event so that the caller is notified of a selection.
				for (CloseAmmountDialogEvent eventHappenedObserver : eventCloseDialogObservers) {
					eventHappenedObserver.OnClose(enteredValue);
				}
			}
		});
		
		// register the click event for the Cancel button
		Button btnCancel = (Button)dialog.findViewById(R.id.ammountDialogButtonCancel);		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss this dialog box.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
