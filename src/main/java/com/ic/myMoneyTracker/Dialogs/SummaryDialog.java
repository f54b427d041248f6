/*
 * Shows a modal summary of either income or expense totals for today, yesterday, this month, last
 * month and lifetime, where the middle three periods are compared with an earlier figure using an
 * arrow icon and the size of the difference. Show builds the dialog, stores every view it fills in
 * fields, and wires the close button and the two arrow buttons. Both arrows call ChangeView, which
 * flips viewType and calls InitUI to refill every view. InitUI reads the default currency name and
 * queries SummaryReportDAL for each figure. It depends on Show having set ctx, nf and the view
 * fields first.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SummaryReportDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;

public class SummaryDialog {

	/**
	 * Icon for the current view type; InitUI sets it to the income icon and replaces it when the
	 * view is Expense.
	 */
	ImageView imgtype;
	ImageView imgYesterday;
	ImageView imgThisMonth;
	ImageView imgLastMonth;

	TextView descr;
	
	TextView textViewTodayNumber;
	TextView textViewYesterdayNumber;
	TextView textViewYesterdayVsNumber;
	
	TextView textViewThisMontNumber;
	TextView textViewThisMontVsNumber;
	
	TextView textViewLastMontNumber;
	TextView textViewLastMontVsNumber;	
	
	TextView textViewLifeTimeNumber;
	
	/**
	 * Kept so InitUI can create the DAL objects and read strings on later arrow clicks, long after
	 * Show has returned.
	 */
	private Context ctx;
	
	/**
	 * The view being shown, toggled between Income and Expense by ChangeView.
	 */
	private eCategoryType viewType;
	
	NumberFormat nf;
	
	public void Show(Context ctx, String title){
		this.ctx = ctx;
		// Stored in a field because every InitUI call formats its amounts with it, including calls
		// made later from the arrow buttons.
		nf = NumberFormatHelper.GetNumberFormatInstance(ctx, 1);
		try {
			if (this.ctx != null){
				final Dialog dialog = new Dialog(ctx, ThemeHelper.GetDialogTheme(this.ctx));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_summary);
				
				// Each call to Show starts on the Expense view, whatever was shown the last time
				// the dialog was open.
				viewType = eCategoryType.Expense;
				
				imgtype=(ImageView)dialog.findViewById(R.id.imageViewType);
				
				imgYesterday=(ImageView)dialog.findViewById(R.id.imageViewYesterday);
				imgThisMonth=(ImageView)dialog.findViewById(R.id.imageViewThisMont);
				imgLastMonth=(ImageView)dialog.findViewById(R.id.imageViewLastMont);
				
				textViewTodayNumber=(TextView)dialog.findViewById(R.id.textViewTodayNumber);
				
				textViewYesterdayNumber=(TextView)dialog.findViewById(R.id.textViewYesterdayNumber);
				textViewYesterdayVsNumber=(TextView)dialog.findViewById(R.id.textViewYesterdayVsNumber);
				
				textViewThisMontNumber=(TextView)dialog.findViewById(R.id.textViewThisMontNumber);
				textViewThisMontVsNumber=(TextView)dialog.findViewById(R.id.textViewThisMontVsNumber);
				
				textViewLastMontNumber=(TextView)dialog.findViewById(R.id.textViewLastMontNumber);
				textViewLastMontVsNumber=(TextView)dialog.findViewById(R.id.textViewLastMontVsNumber);
				
				textViewLifeTimeNumber=(TextView)dialog.findViewById(R.id.textViewLifeTimeNumber);
				
				ImageView button = (ImageView) dialog.findViewById(R.id.imageViewClose);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				ImageView left = (ImageView) dialog.findViewById(R.id.imageViewGoLeft);
				ImageView right = (ImageView) dialog.findViewById(R.id.imageViewGoRigh);
				
				descr = (TextView) dialog.findViewById(R.id.textViewDataType);
				
				left.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// There are only two views, so going left or going right performs the same
						// toggle.
						ChangeView();
					}
				});
				
				right.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						ChangeView();
					}
				});
				
				// Has to run after all the findViewById assignments above, because InitUI writes
				// into those fields.
				InitUI(viewType);
				dialog.show();
			}
			
		} catch (Throwable ex) {
			// Any Throwable raised while building the dialog or filling it the first time ends up
			// here, and its message is shown as a toast. If it is thrown before dialog.show, the
			// dialog never appears.
			Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void ChangeView() {
		if (viewType == eCategoryType.Income)
			viewType = eCategoryType.Expense;
		else
			viewType = eCategoryType.Income;
		InitUI(viewType);
	}
	
	private void InitUI(eCategoryType type){
		if (viewType == eCategoryType.Income)
			descr.setText(ctx.getString(R.string.category_income));
		else 
			descr.setText(ctx.getString(R.string.category_expense));
		
		CurrencyModel currency = new CurrencyDAL(ctx).GetDefaultCurrency();
		// With no default currency, amounts are shown with no suffix.
		String currencyCode = "";
		if (currency != null)
			currencyCode = currency.Name;
		
		SummaryReportDAL dal = new SummaryReportDAL(ctx);
		
		// These are the arrows for Income: an increase gets the green up arrow and a decrease the
		// red down arrow. For Expense the colours are swapped.
		int up = R.drawable.www_arrow_green_up;
		int down = R.drawable.www_arrow_red_down;
		
		//Income
		imgtype.setImageResource(R.drawable.www_coinns_income);				
		//Expense
		if (type == eCategoryType.Expense) { 
			up = R.drawable.www_arrow_red_up;
			down = R.drawable.www_arrow_green_down;			
			imgtype.setImageResource(R.drawable.www_coinns_expense);
		}
		
		float f = dal.GetTodayIncomeExpense(type);
		String s = nf.format(f) + currencyCode; 
		
		f = dal.GetYesterdayIncomeExpense(type);
		// Yesterday's total is compared with the value returned for last week to date. For
		// example, f=120 and prev=100 give diff=20, so the up arrow is shown and the text reads 20
		// plus the currency plus GetPercentageString(100, 20).
		float prev = dal.GetLastWeekTillDateIncomeExpense(type);
		float diff = f - prev;
		if (diff > 0)
			imgYesterday.setImageResource(up);	
		else
			if (diff < 0)
				imgYesterday.setImageResource(down);
			else
				imgYesterday.setImageResource(R.drawable.www_equals);
			
		String sY = nf.format(f) + currencyCode;
		
		// The absolute value is shown because the arrow already gives the direction. For example,
		// diff=-20 appears as 20 next to the down arrow.
		String sYV = nf.format(Math.abs(diff)) + currencyCode + dal.GetPercentageString(prev, diff);
		
		f = dal.GetThisMonthIncomeExpense(type);
		// This month's total so far is compared with last month up to the same point.
		prev = dal.GetLastMonthTillDateIncomeExpense(type);
		diff = f - prev;
		if (diff > 0)
			imgThisMonth.setImageResource(up);
		else
			if (diff < 0)
				imgThisMonth.setImageResource(down);
			else
				imgThisMonth.setImageResource(R.drawable.www_equals);
		
		String sTM = nf.format(f) + currencyCode;
		String sTMV = nf.format(Math.abs(diff)) + currencyCode + dal.GetPercentageString(prev, diff);
		
		f = dal.GetLastMonthIncomeExpense(type);
		// The last full month is compared with the month before it.
		prev = dal.GetMonthBeforeIncomeExpense(type);
		diff = f - prev;
		if (diff > 0)
			imgLastMonth.setImageResource(up);
		else 
			if (diff < 0)
				imgLastMonth.setImageResource(down);
			else
				imgLastMonth.setImageResource(R.drawable.www_equals);
		
		String sLM = nf.format(f) + currencyCode;
		String sLMV = nf.format(Math.abs(diff)) + currencyCode + dal.GetPercentageString(prev, diff);
				
		f = dal.GetLifeTimeIncomeExpense(type);
		String sLT = nf.format(f) + currencyCode;		
				
		// Every text view is written only after all the DAL queries have run. If a query throws,
		// none of the numbers shown change.
		textViewTodayNumber.setText(s);
		
		textViewYesterdayNumber.setText(sY);
		textViewYesterdayVsNumber.setText(sYV);
		
		textViewThisMontNumber.setText(sTM);
		textViewThisMontVsNumber.setText(sTMV);
		
		textViewLastMontNumber.setText(sLM);
		textViewLastMontVsNumber.setText(sLMV);
		
		textViewLifeTimeNumber.setText(sLT);
	}
}
