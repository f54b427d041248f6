/*
 * Supplies the budget widget's list with a BudgetViewFactory built from the application context
 * and the request intent.
 */
package com.ic.myMoneyTracker.Widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class BudgetService  extends RemoteViewsService{
	public BudgetService(){
	}
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new BudgetViewFactory(this.getApplicationContext(),intent);
	}
}
