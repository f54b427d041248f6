/*
 * Shows a day calendar whose headers display the selected date and that day's total income and
 * expense in the default currency. Show loads the default currency and the reporting data access
 * object, builds the dialog, and renders today's figures from the calendar's initial date. Every
 * day the user picks then runs RenderIncomeExpense again, which turns the date into full-day
 * bounds and fills both headers from the money-flow report. The fields are set in Show and read by
 * the listener and the render method, so Show must run before either of them.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.GroupsReportingDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDialog{

	private Dialog dialog;
	private CurrencyDAL curDAL;
	private CurrencyModel currency;
	private GroupsReportingDAL dal;
	private NumberFormat nf;
	private TextView incomeHeader;
	private TextView expenseHeader;
	private TextView dateHeader;
	
	private SimpleDateFormat dateFormatHeaderItem;
	
	private long date;
	
	public void Show(Context context) {
		dateFormatHeaderItem = new SimpleDateFormat("EEE, dd MMMM yyyy");
		
		curDAL = new CurrencyDAL(context);
		currency = curDAL.GetDefaultCurrency();
		nf = NumberFormatHelper.GetNumberFormatInstance(context);
		dal = new GroupsReportingDAL(context);
		
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_calendar);
		CalendarView calendatView = (CalendarView) dialog.findViewById(R.id.calendarView1);
		calendatView.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
		// The calendar's initial date, usually the current moment, seeds the first header and
		// report before the user picks anything.
		date = calendatView.getDate();
		
		incomeHeader = (TextView)dialog.findViewById(R.id.income_header1);
		expenseHeader = (TextView)dialog.findViewById(R.id.expense_header);
		dateHeader = (TextView)dialog.findViewById(R.id.date_header);
		
		dateHeader.setText(dateFormatHeaderItem.format(DbHelper.DateFromMiliseconds(date)));
		
		RenderIncomeExpense(DbHelper.DateFromMiliseconds(date));
		
		// The month from CalendarView is zero-based, like Calendar.MONTH, so it is passed straight
		// through; the time of day stays at the current time and is cleared later in
		// RenderIncomeExpense.
		calendatView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month,
					int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateHeader.setText(dateFormatHeaderItem.format(c.getTime()));
				RenderIncomeExpense(c.getTime());
			}
		});

		Button dialogButton = (Button)dialog.findViewById(R.id.button1);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Queries the report for one whole local day. For 5 March, for example, the range runs from 5
	 * March 00:00:00.000 to 5 March 23:59:59.999.
	 */
	private void RenderIncomeExpense(Date date) {
		CurrencyModel currency = this.currency;
		// The currency name stays empty when there is no default currency, so the amount is shown
		// alone.
		String currencyName = "";
		if (currency != null)
			currencyName = currency.Name;

		Calendar cc = Calendar.getInstance();
		cc.setTime(date);
		cc.set(Calendar.HOUR_OF_DAY, 0);
		cc.set(Calendar.MINUTE, 0);
		cc.set(Calendar.SECOND, 0);
		cc.set(Calendar.MILLISECOND, 0);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date);
		c2.set(Calendar.HOUR_OF_DAY, 23);
		c2.set(Calendar.MINUTE, 59);
		c2.set(Calendar.SECOND, 59);
		c2.set(Calendar.MILLISECOND, 999);
		
		// Report items are matched to the headers by comparing ItemId with the category type
		// ordinals. A type with no item in the result leaves its header showing the previously
		// rendered text.
		for (GenericUIListModel item : dal.GetAccountMoneyFlowReportALL(cc.getTime(),c2.getTime()))
		{
			if (item.ItemId == GeneralisedCategoryModel.eCategoryType.Income.ordinal()) {
				// The value is joined to the currency name with no separator, for example "120"
				// and "USD" give "120USD".
				incomeHeader.setText(item.ItemValue + currencyName);
			}
			if (item.ItemId == GeneralisedCategoryModel.eCategoryType.Expense.ordinal()) 
				expenseHeader.setText(item.ItemValue + currencyName);
		}
	}
	
}
