/*
 * Shows a keypad dialog for entering a money amount, with an optional four-operation calculator,
 * and reports the final value to registered listeners. Show builds the dialog and wires every
 * button. The click handlers share the fields calcStatus, calOperation, firstOper, secondOper,
 * needReset and equalPressed, which together form a small chained-calculator state machine. Digit,
 * point and backspace keys edit the display text, while operator and equals keys parse that text
 * and call DoCalculate. OK parses the display, completes any pending operation, dismisses the
 * dialog and passes the amount to each observer.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * One instance holds the calculator state used by all its handlers. Show does not reset firstOper,
 * secondOper, needReset or equalPressed, so they carry over if the same instance is shown again.
 */
public class EnterAmmountDialog {
public int MaxFractionDigits=2;	
/**
 * True when the display holds a left operand or a result that the next digit or point key should
 * replace rather than extend. It also tells operator keys that no new number was typed since the
 * last operator, so they only swap the pending operation.
 */
private boolean needReset=false;
/**
 * Set by equals and cleared by operators and clear. It lets a number typed after a result start a
 * fresh calculation, and makes OK skip recomputing a result already shown.
 */
private boolean equalPressed=false;
/**
 * Parses the display in the operator and equals handlers, using the default locale and up to four
 * fraction digits.
 */
private NumberFormat nFormat;
private enum	eCalcState {FistOper,SecondOper,Operation}
/**
 * Null until the calculator is opened, either through calcInvoke in Show or through the calculator
 * key. OK checks for null before switching on it.
 */
private eCalcState calcStatus;

private enum	eCalcOperation {Add,Divide,Substract,Multiply}
private eCalcOperation calOperation;

/**
 * Left operand, and after DoCalculate the running result that further operations chain onto.
 */
private float firstOper;
/**
 * Last right operand. It is kept after a calculation so pressing equals again repeats the same
 * operation on the new result.
 */
private float secondOper;
/**
 * Format from NumberFormatHelper, with grouping turned off in Show. It displays the start amount
 * and parses the value on OK.
 */
private NumberFormat nf;

// Vibration
private Vibrator myVib = null;

/**
 * Called once for each registered observer when OK is pressed, with the entered or computed
 * amount; Cancel calls nothing.
 */
public interface CloseAmmountDialogEvent{
	public void OnClose(float newAmmount);
}

ArrayList<CloseAmmountDialogEvent> eventCloseDialogObservers=new ArrayList<CloseAmmountDialogEvent>();
/**
 * Appends without checking for duplicates, so an observer added twice is called twice.
 */
public void setCloseDialogEventObserver(CloseAmmountDialogEvent eventSheet){
	this.eventCloseDialogObservers.add(eventSheet);
}

/**
 * When true before Show, the dialog opens with the calculator keys already visible and both the
 * calculator key and Cancel hidden.
 */
public boolean calcInvoke=false;

/**
 * Reads the vibration setting stored as a string, defaulting to "true". Boolean.valueOf gives true
 * only for "true" (ignoring case), and only then is the vibrator service fetched. Any exception is
 * logged.
 */
private void InitiateVibrator(Context activityContext){
	try {
		SettingsDAL settingDal=new SettingsDAL(activityContext);
		boolean vibOn=Boolean.valueOf(settingDal.getSharedPreferencesSetting("ENABLE_VIBRATION", String.valueOf(true)));
		
		if(vibOn ==true)
		{
			myVib = (Vibrator) activityContext.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	catch (Exception ex) { Log.e("error", "vibrate error"); }
}

/**
 * Gives a 15 ms pulse on a key press when a vibrator was obtained. Failures are only logged, so
 * the key's own action still runs.
 */
private void Vibrate(){
	try{
		if(myVib != null)
			myVib.vibrate(15);
	}
	catch (Exception ex) { Log.e("error", "viobrate error"); }
}

/**
 * Same as the four-argument Show with ShowZero false, so a start amount of zero or below leaves
 * the display empty.
 */
public void Show(final Context activityContext,String title, float startAmmount) {
	Show(activityContext, title, startAmmount, false);
}

public void Show(final Context activityContext,String title, float startAmmount, boolean ShowZero) {
	
		nFormat = NumberFormat.getInstance();
		nFormat.setMaximumFractionDigits(4);
		
		InitiateVibrator(activityContext);
		
		nf = NumberFormatHelper.GetNumberFormatInstance(activityContext);
		nf.setGroupingUsed(false);
		
		final Dialog dialog = new Dialog(activityContext,ThemeHelper.GetDialogTheme(activityContext));
		
		dialog.setContentView(R.layout.dialogs_layouts_amount);
		dialog.setTitle(title);
		
		TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
	
		// With ShowZero the start amount is always shown; otherwise it is shown only when
		// positive.
		if(ShowZero)
			amountCalcText.setText(nf.format(startAmmount));
		else if(startAmmount>0)
			amountCalcText.setText(nf.format(startAmmount));
		
		// Opens the calculator at once, with the same state and visibility changes that the
		// calculator key makes below.
		if(calcInvoke)
		{
			calcStatus=eCalcState.FistOper;
			(((ImageButton)dialog.findViewById(R.id.ammountDialogCalc1))).setVisibility(View.GONE);
			(dialog.findViewById(R.id.ammountDialogButtonEquals)).setVisibility(View.VISIBLE);
			(dialog.findViewById(R.id.ammountDialogButtonAdd)).setVisibility(View.VISIBLE);
			(dialog.findViewById(R.id.ammountDialogButtonDivide)).setVisibility(View.VISIBLE);
			(dialog.findViewById(R.id.ammountDialogButtonMultiply)).setVisibility(View.VISIBLE);
			(dialog.findViewById(R.id.ammountDialogButtonMinus)).setVisibility(View.VISIBLE);
		}
		((ImageButton)dialog.findViewById(R.id.ammountDialogCalc1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to calculator mode: a new calculation starts at the first operand, and
				// the operator keys replace this key.
				calcStatus=eCalcState.FistOper;
				(((ImageButton)dialog.findViewById(R.id.ammountDialogCalc1))).setVisibility(View.GONE);
				(dialog.findViewById(R.id.ammountDialogButtonEquals)).setVisibility(View.VISIBLE);
				(dialog.findViewById(R.id.ammountDialogButtonAdd)).setVisibility(View.VISIBLE);
				(dialog.findViewById(R.id.ammountDialogButtonDivide)).setVisibility(View.VISIBLE);
				(dialog.findViewById(R.id.ammountDialogButtonMultiply)).setVisibility(View.VISIBLE);
				(dialog.findViewById(R.id.ammountDialogButtonMinus)).setVisibility(View.VISIBLE);
				Vibrate();
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonAdd)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After equals, a number typed since the result (needReset false) starts a new
				// calculation. If nothing was typed, the result stays as the left operand.
				if(equalPressed && needReset==false) calcStatus=eCalcState.FistOper;
				equalPressed=false;
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float curVal = 0.0f;
				try {
					// On a parse failure the trace is printed and the value stays 0.
					curVal = nFormat.parse(amountCalcText.getText().toString()).floatValue();
				} catch (ParseException e) { e.printStackTrace(); }
				
				// Operator pressed right after another operator or a result: only the pending
				// operation changes, so 5 + then - subtracts the next number from 5.
				if(needReset)
					calOperation=eCalcOperation.Add;
					else{
				switch(calcStatus)
				{
				// First operator: the display becomes the left operand, and the next digit will
				// replace the display.
				case FistOper:
					firstOper=curVal;
					calcStatus=eCalcState.SecondOper;
					calOperation=eCalcOperation.Add;
					needReset=true;
				break;
				// Chained operator: the pending operation runs first, so 5 + 3 + shows 8 and then
				// waits to add the next number to 8.
				case SecondOper:
					secondOper=curVal;
					DoCalculate(amountCalcText);
					calOperation=eCalcOperation.Add;
				break;
				}
					}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonMinus)).setOnClickListener(new OnClickListener() {
			// Same state handling as the add key, recording Substract as the pending operation.
			@Override
			public void onClick(View v) {
				if(equalPressed && needReset==false) calcStatus=eCalcState.FistOper;
				equalPressed=false;
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float curVal = 0.0f;
				try {
					curVal = nFormat.parse(amountCalcText.getText().toString()).floatValue();
				} catch (ParseException e) { e.printStackTrace(); }
				
				if(needReset)
					calOperation=eCalcOperation.Substract;
				else{
				switch(calcStatus)
				{
				case FistOper:
					firstOper=curVal;
					calcStatus=eCalcState.SecondOper;
					calOperation=eCalcOperation.Substract;
					needReset=true;
				break;
				case SecondOper:
					secondOper=curVal;
					DoCalculate(amountCalcText);
					calOperation=eCalcOperation.Substract;
				break;
				}
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonMultiply)).setOnClickListener(new OnClickListener() {
			// Same state handling as the add key, recording Multiply as the pending operation.
			@Override
			public void onClick(View v) {
				if(equalPressed && needReset==false) calcStatus=eCalcState.FistOper;
				equalPressed=false;
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float curVal = 0.0f;
				try {
					curVal = nFormat.parse(amountCalcText.getText().toString()).floatValue();
				} catch (ParseException e) { e.printStackTrace(); }
				
				if(needReset)
					calOperation=eCalcOperation.Multiply;
				else{
				switch(calcStatus)
				{
				case FistOper:
					firstOper=curVal;
					calcStatus=eCalcState.SecondOper;
					calOperation=eCalcOperation.Multiply;
					needReset=true;
				break;
				case SecondOper:
					secondOper=curVal;
					DoCalculate(amountCalcText);
					calOperation=eCalcOperation.Multiply;
				break;
				}
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonDivide)).setOnClickListener(new OnClickListener() {
			// Same state handling as the add key, recording Divide as the pending operation.
			@Override
			public void onClick(View v) {
				if(equalPressed && needReset==false) calcStatus=eCalcState.FistOper;
				equalPressed=false;
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float curVal = 0.0f;
				try {
					curVal = nFormat.parse(amountCalcText.getText().toString()).floatValue();
				} catch (ParseException e) { e.printStackTrace(); }
				
				if(needReset)
					calOperation=eCalcOperation.Divide;
				else{
				switch(calcStatus)
				{
				case FistOper:
					firstOper=curVal;
					calcStatus=eCalcState.SecondOper;
					calOperation=eCalcOperation.Divide;
					needReset=true;
				break;
				case SecondOper:
					secondOper=curVal;
					DoCalculate(amountCalcText);
					calOperation=eCalcOperation.Divide;
				break;
				}
				}
			}
		});
		
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonEquals)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				equalPressed=true;
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float curVal = 0.0f;
				try {
					curVal = nFormat.parse(amountCalcText.getText().toString()).floatValue();
				} catch (ParseException e) { e.printStackTrace(); }
				
				// Equals acts only after an operator has been pressed; in FistOper it does
				// nothing.
				switch(calcStatus)
				{
				case SecondOper:
					// A number typed since the operator becomes the right operand. With nothing
					// typed, a zero secondOper takes the display, so 5 + = gives 10. Otherwise the
					// previous right operand is reused, so 5 + 3 = = shows 8, then 11.
					if(needReset==false)
						secondOper=curVal;
					else if(secondOper==0)
						secondOper=curVal;

					DoCalculate(amountCalcText);
				break;
				}
			}
		});
		
		
		((Button)dialog.findViewById(R.id.ammountDialogButton1))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Vibrate();
						TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
						// A pending result or left operand is replaced by the new digit; otherwise
						// the digit is appended. The keys for 2 to 9 and 0 below follow the same
						// rule.
						if(needReset){
							needReset=false;
							amountCalcText.setText("1");
						}
						else{
							amountCalcText.setText(amountCalcText.getText().toString()+"1");
						}
					}
				});

		((Button)dialog.findViewById(R.id.ammountDialogButton2))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("2");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"2");
				}
			}
		});
	
		((Button)dialog.findViewById(R.id.ammountDialogButton3))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("3");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"3");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButton4))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("4");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"4");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButton5))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("5");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"5");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButton6))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("6");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"6");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButton7))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("7");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"7");
				}
			}
		});

		((Button)dialog.findViewById(R.id.ammountDialogButton8))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("8");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"8");
				}
			}
		});

		((Button)dialog.findViewById(R.id.ammountDialogButton9))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("9");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"9");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButton0))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				if(needReset){
					needReset=false;
					amountCalcText.setText("0");
				}
				else{
					amountCalcText.setText(amountCalcText.getText().toString()+"0");
				}
			}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonBackSpace))
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Vibrate();
					
					// Clears the operands, the calculation state and the display, while
					// calOperation and needReset keep their values.
					equalPressed=false;
					calcStatus=eCalcState.FistOper;
					firstOper=0;
					secondOper=0;
					
					TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
					amountCalcText.setText("");
				}
		});
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonTrueBackSpace))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				
				// Editing a shown result turns it back into a number being typed. The calculation
				// restarts at the first operand, and needReset is cleared so digits append to what
				// remains.
				if(needReset)
				{
					calcStatus=eCalcState.FistOper;
					needReset=false;
				}
				String curVal=amountCalcText.getText().toString();
				// One character or an empty display clears the text instead of taking a substring.
				if(curVal.length() <=1)
					amountCalcText.setText("");
				else
					amountCalcText.setText(curVal.substring(0,curVal.length() - 1));
			}
		});
		
		
		((Button)dialog.findViewById(R.id.ammountDialogButtonPoint))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				
				// The separator comes from the default locale's DecimalFormat symbols, and falls
				// back to a point if the instance is another NumberFormat type.
				DecimalFormat df;
				char decimalSeparator='.';
				
				NumberFormat nf = NumberFormat.getInstance();
								
				 if (nf instanceof DecimalFormat) {
					 df = (DecimalFormat)nf;
					 decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator(); 
				 }
				
				TextView amountCalcText=(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				// Otherwise a separator is added only if the display is non-empty and has none yet.
				// Right after a result it starts a new number as "0" plus the separator.
				if(needReset){
					needReset=false;
					amountCalcText.setText("0"+String.valueOf(decimalSeparator));
				}
				else{
					if(amountCalcText.getText().toString().contains(String.valueOf(decimalSeparator))==false && amountCalcText.length()>0)
						amountCalcText.setText(amountCalcText.getText().toString()+String.valueOf(decimalSeparator));
				}
			}
		});
		
		

		((Button) dialog.findViewById(R.id.ammountDialogButtonOK)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				TextView amountCalcText =(TextView)dialog.findViewById(R.id.ammountDialogTextView);
				float fvalue=0.0f;
				// An empty display gives 0, and a parse failure also leaves 0.
				if(amountCalcText.getText().length()>0){
					try {
						fvalue = nf.parse(amountCalcText.getText().toString()).floatValue();
					} catch (ParseException e) { e.printStackTrace(); }
				}	
				
				// The dialog closes before the pending calculation, and DoCalculate still writes
				// its result to the text view, which is no longer shown.
				dialog.dismiss();
				
				// calcStatus is null when the calculator was never opened, so the typed amount
				// goes to the observers unchanged.
				if(calcStatus !=null)
				switch(calcStatus)
				{
				case SecondOper:
					// The right operand is chosen as in the equals handler. Unless equals was
					// pressed last, the pending operation is completed, so typing 5 + 3 and
					// pressing OK reports 8. After equals, the displayed value is reported as
					// parsed.
					if(needReset==false)
						secondOper=fvalue;
					else if(secondOper==0)
						secondOper=fvalue;
					
					if(equalPressed==false)
						fvalue=DoCalculate(amountCalcText);
				break;
				}
				
				// Each observer receives the same value, in the order it was registered.
				for (CloseAmmountDialogEvent observer : eventCloseDialogObservers) {
					observer.OnClose(fvalue);
				}
			}
		});

		Button btnCancel=(Button) dialog.findViewById(R.id.ammountDialogButtonCancel);
		// In calculator mode Cancel is hidden, leaving OK as the only button that closes the
		// dialog.
		if(calcInvoke)
			btnCancel.setVisibility(View.GONE);
		else
			btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate();
				dialog.dismiss();
			}
		});

		dialog.show();
}

/**
 * Applies calOperation to firstOper and secondOper, stores the result in firstOper, shows it with
 * at most four fraction digits and no grouping, and returns it. Every branch leaves calcStatus at
 * SecondOper and needReset true, so the next digit starts the right operand and a further operator
 * only swaps the operation.
 */
private	float DoCalculate(TextView amountCalcText)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		
		switch(calOperation){
		case Add:
			firstOper +=secondOper;
			amountCalcText.setText(nf.format(firstOper));
			calcStatus=eCalcState.SecondOper;
			needReset=true;
		break;
		case Substract:
			firstOper -=secondOper;
			amountCalcText.setText(nf.format(firstOper));
			calcStatus=eCalcState.SecondOper;
			needReset=true;
		break;
		case Multiply:
			firstOper *=secondOper;
			amountCalcText.setText(nf.format(firstOper));
			calcStatus=eCalcState.SecondOper;
			needReset=true;
		break;
		case Divide:
			// Dividing by zero shows 0 and resets the running result to 0 instead of dividing, so
			// 6 / 0 = gives 0.
			if(secondOper !=0){
				firstOper /=secondOper;
				amountCalcText.setText(nf.format(firstOper));
			}
			else{
				amountCalcText.setText(nf.format(0));
				firstOper=0;
			}
			calcStatus=eCalcState.SecondOper;
			needReset=true;
		break;
		}
		
		return firstOper;
	}
}
