/*
 * Supplies the rows of the account list in MoneyWidget. It loads all accounts through AccountsDAL
 * when created, and again whenever the host reports a data change. Each row shows one account's
 * name, its balance followed by the currency name, and its icon. Each row also carries a fill-in
 * intent, which the host merges with the pending intent template MoneyWidget sets on the list.
 */
package com.ic.myMoneyTracker.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class MoneyViewsFactory implements RemoteViewsService.RemoteViewsFactory{

    private List<AccountModel> accounts;
    private Context ctxt=null;
    private int appWidgetId;
    private NumberFormat nf;
    
    public MoneyViewsFactory(Context ctxt, Intent intent) {
        this.ctxt=ctxt;
        appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);        
        nf = NumberFormatHelper.GetNumberFormatInstance(ctxt);
    }
 
    @Override
    public int getCount() {
        // Before onCreate has loaded the list, the count is 0.
        if(accounts!=null){
            return(accounts.size());
        }
        else{
            return 0;
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // The host only asks for positions below getCount.
        AccountModel am = accounts.get(position);

        RemoteViews rv = new RemoteViews(ctxt.getPackageName(),
                R.layout.list_item_widget_accounts);

        rv.setTextViewText(R.id.accountTextView1, am.AccountName);

        String balText = nf.format(am.Balance) + am.CurrencyName;

        rv.setTextViewText(R.id.accountTextView2, balText);

        rv.setImageViewResource(R.id.imageView1, am.IconID);
        
        Intent i=new Intent();
        // The row position is merged into the template intent that opens EnterMainActivity.
        i.putExtra("WidgetRowNumber", position);

        rv.setOnClickFillInIntent(R.id.WidgetItemLayout, i);

        return(rv);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; with hasStableIds false, the host does not rely on these ids.
        return(0);
    }

    @Override
    public boolean hasStableIds() {
        return(false);
    }

    @Override
    public void onCreate() {
        AccountsDAL dal = new AccountsDAL(ctxt);
        accounts = dal.GetAllAccountsList(false);
    }

    @Override
    public void onDataSetChanged() {
        AccountsDAL dal = new AccountsDAL(ctxt);
        // The list is re-read rather than patched, so balances reflect the database at the time of
        // each refresh.
        accounts = dal.GetAllAccountsList(false);
    }

    @Override
    public void onDestroy() {
        if(accounts!=null){
            accounts.clear();
        }
    }
}
