/*
 * Renders a list of transactions and groups them by calendar day, so the first transaction of each
 * day is drawn with a layout that carries a date header. getItemViewType and getView both ask
 * isNewGroup, which compares an item's day-of-year and year with those of the item before it,
 * using two Calendar fields it overwrites on every call. A day forms one group only when its
 * transactions sit next to each other in the list. Account names missing from a model are fetched
 * through AccountsDAL, and transfers show both the source and target account plus the target
 * amount.
 */
package com.ic.myMoneyTracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TransactionsAdapter extends ArrayAdapter<TransactionModel> 
{ 
  /**
   * The same list handed to the superclass; getView and isNewGroup index it directly by position.
   */
  private List<TransactionModel> items; 
  private AccountsDAL accDAL;
  private NumberFormat nf;
  
  public TransactionsAdapter(Context context, int textViewResourceId) 
  { 
    super(context, textViewResourceId); 
  } 
  
  public TransactionsAdapter(Context context, int resource, List<TransactionModel> items) 
  { 
    super(context, resource, items); 
    this.items = items; 
    accDAL = new AccountsDAL(context);
    // Default-locale number format capped at one fraction digit, so an amount of 12.34 is shown as
    // 12.3 in a locale that uses a dot.
    nf = NumberFormat.getInstance(); 
    nf.setMaximumFractionDigits(1);
  } 
  
  /**
   * Position 0 gets its own type even though, like every group start, it is drawn with the
   * separator layout.
   */
  private static final int VIEW_TYPE_FIRST_GROUP_START = 0; 
  private static final int VIEW_TYPE_GROUP_START = 1; 
  private static final int VIEW_TYPE_ITEM = 2; 
  
  @Override public int getViewTypeCount() 
  { 
    // Must equal the number of type constants above, since ListView recycles a row only into a
    // slot of the same type.
    return 3; 
  } 
  
  @Override public int getItemViewType(int position) 
  { 
    int type = position == 0 ? VIEW_TYPE_FIRST_GROUP_START : isNewGroup(position) ? VIEW_TYPE_GROUP_START : VIEW_TYPE_ITEM; 
    return type; 
  } 
  
  SimpleDateFormat gDateFormatItem = new SimpleDateFormat();
  SimpleDateFormat gDateFormatHeaderItem = new SimpleDateFormat("EEE, dd MMMM yyyy");
  /**
   * Scratch calendars shared by all isNewGroup calls; their values mean something only inside the
   * call that set them.
   */
  Calendar current = Calendar.getInstance(); 
  Calendar previous = Calendar.getInstance();
  
  @Override public View getView(int position, View convertView, ViewGroup parent) 
  { 
    View v = convertView; 
    TransactionModel p = items.get(position); 
    if(p != null) 
    { 
      // A recycled convertView comes from the same view type, so it already has the matching
      // separator or plain layout.
      if(v == null) 
      { 
    	  
        LayoutInflater vi = LayoutInflater.from(getContext()); 
        if(isNewGroup(position)){ 
          v = vi.inflate(R.layout.list_item_fragments_transaction_withseparator, null);
        }else{
          v = vi.inflate(R.layout.list_item_fragments_transaction, null); 
        }        
      } 

      //the actual mechanics of rendering each item in the list 
      TextView tt4 = (TextView) v.findViewById(R.id.message_item_when_header); 
      // The header TextView exists only in the separator layout, so a null here means an ordinary
      // row.
      if (tt4 != null)  
      { 
        tt4.setText(" " + gDateFormatHeaderItem.format(p.TransactionDate)); 
      } 
      
      TextView tt = (TextView) v.findViewById(R.id.transactionTextView1); 
      // A SubCategoryID of -1 means the transaction has no subcategory, so the category name is
      // shown instead.
      if(p.Category.SubCategoryID != -1)
      	tt.setText(p.Category.SubCategoryName);
      else
    	tt.setText(p.Category.CategoryName);
      
      TextView tt2 = (TextView) v.findViewById(R.id.transactionTextView2); 
      tt2.setText(nf.format(p.TransactionAmmount));
      
      TextView tt3 = (TextView) v.findViewById(R.id.transactionTextView3); 
      String account = p.AccountName;
      // An empty cached name triggers a lookup by AccountID.
      if(account.equals(""))
    	  account = accDAL.GetAccountName(p.AccountID);
      
      TextView ttComments = (TextView) v.findViewById(R.id.transactionCommentsTextView); 
      ttComments.setText(p.TransactionComments);
      
      TextView tt5 = (TextView) v.findViewById(R.id.transactionTransferToAmmountTextView); 
      // Transfers show the text "source -> target" and the amount credited to the target account;
      // other types clear that field so a recycled row keeps no old value.
      if(p.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer)
      {
    	 String transferToAccount = accDAL.GetAccountName(p.TransferToAccountID);
      	 tt3.setText(account + " -> " + transferToAccount);
    	 tt5.setText(nf.format(p.TransferToAmmount));
      }
      else
      {
    	  tt3.setText(account);
    	  tt5.setText("");
      }
      
      ImageView img = (ImageView) v.findViewById(R.id.TransactionListImageView);
      // Each of the three category types picks its icon.
      switch(p.Category.CategoryType){
      case Expense:
      	img.setImageResource(R.drawable.coins_delete_32_32);
      	break;
      case Income:
      	img.setImageResource(R.drawable.coins_add_32_32);
      	break;
      case Transfer:
        img.setImageResource(R.drawable.transfer_left_right);
      	break;
      }

    } 
    return v; 
  } 
  
  // return true if the current is the first in a new group 
  private boolean isNewGroup(int position) 
  {
    current.setTime(items.get(position).TransactionDate); 
    boolean z;
    if (position > 0) 
    { 
      previous.setTime(items.get(position - 1).TransactionDate); 
      int nDayThis = current.get(Calendar.DAY_OF_YEAR); 
      int nDayPrev = previous.get(Calendar.DAY_OF_YEAR); 
      // Both fields are compared because two dates with the same day-of-year in different years
      // must still start a new group.
      z = nDayThis != nDayPrev || current.get(Calendar.YEAR) != previous.get(Calendar.YEAR); 
    } 
    else 
    { 
      z = true; 
    } 
    return z; 
  } 
}
