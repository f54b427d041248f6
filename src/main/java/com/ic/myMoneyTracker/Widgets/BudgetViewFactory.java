/*
 * Feeds the rows of the budget widget's list. onCreate and onDataSetChanged load the first budget
 * active today, with its currency and per-category details, into fields. getCount and getViewAt
 * then build one row per detail from those fields.
 */
package com.ic.myMoneyTracker.Widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BudgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
private Context ctxt=null;
/**
 * Stays null until a budget is found, and the list shows no rows while it is null.
 */
private List<BudgetDetailsModel> budgetDetails=null;
private CurrencyModel currency=null;
private NumberFormat nf;
    public BudgetViewFactory(Context ctx, Intent intent){
		ctxt=ctx;    
          nf = NumberFormatHelper.GetNumberFormatInstance(ctxt);
    }
	 @Override
		public int getCount() {
			if(budgetDetails!=null)
			    return budgetDetails.size();
			else
				return 0;
		}
	@Override
	public RemoteViews getLoadingView() {
		// Null lets the system show its default loading view.
		return null;
	}
	@Override
	public RemoteViews getViewAt(int position) {
		if(budgetDetails!=null)
		{
			BudgetDetailsModel detail= budgetDetails.get(position);
			RemoteViews row=new RemoteViews(ctxt.getPackageName(), R.layout.list_item_widget_budget);
			row.setTextViewText(R.id.budgetCategoryNameTextView,detail.CategoryName);
			row.setImageViewResource(R.id.imageView1, detail.IconID);
			// The balance reads remaining over initial: InitialBalance 500 and AlreadySpend 120
			// give "380/500". The currency name is appended directly when it is known.
			if(currency!=null)
				row.setTextViewText(R.id.budgetCategoryBalanceTextView, nf.format(detail.InitialBalance-detail.AlreadySpend)+"/"+nf.format(detail.InitialBalance)	+currency.Name);
			else 
				row.setTextViewText(R.id.budgetCategoryBalanceTextView, nf.format(detail.InitialBalance-detail.AlreadySpend)+"/"+nf.format(detail.InitialBalance));

	 
	        // The row number is merged into the click template that the widget sets on the list.
	        Intent i = new Intent();
	        i.putExtra("WidgetRowNumber", position);
	        row.setOnClickFillInIntent(R.id.BudgetWidgetItemLayout, i);
	 
		return row;
		}
		else return null;
	}
	@Override
	public int getViewTypeCount() 	{
		return 1;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public void onCreate() {
		BudgetDAL dal=new BudgetDAL(ctxt);
		CurrencyDAL cdal=new CurrencyDAL(ctxt);
		BudgetModel budget=dal.GetTop1ActiveBudgetLight(new Date());
        if(budget!=null)
        {
		currency=cdal.GetBudgetCurrency(budget.BudgetID);
		budgetDetails=dal.GetBudgetDetails(budget.BudgetID);
        }
	}
	@Override
	public void onDataSetChanged() {
		BudgetDAL dal=new BudgetDAL(ctxt);
		CurrencyDAL cdal=new CurrencyDAL(ctxt);
		BudgetModel budget=dal.GetTop1ActiveBudgetLight(new Date());
        // If no budget is active, the previously loaded details and currency are kept.
        if(budget!=null)
        {
		currency=cdal.GetBudgetCurrency(budget.BudgetID);
		budgetDetails=dal.GetBudgetDetails(budget.BudgetID);
        }
	}
	@Override
	public void onDestroy() {
	  if(budgetDetails!=null)
		  budgetDetails.clear();
	}
	/**
	 * Every row reports id 0, in line with hasStableIds returning false.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
  
}
