/*
 * Renders a day-grouped transaction list. Each row shows category, amount, account, comments and
 * type icons, and the first row of each calendar day carries a date header with that day's income
 * and expense totals. getItemViewType and getView both call isNewGroup, which compares a
 * transaction's day with the entry before it, so a day's transactions group together only when
 * they sit next to each other. The constructor loads the account and currency lookups, the number
 * format, the default currency and the theme color once. getView calls the lookups again for
 * missing account names and for transfer targets.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//Custom adapter for transactions list, grouped by day
public class TransactionsAdapter extends ArrayAdapter<TransactionModel>{
    private List<TransactionModel> items;

    /**
     * Three view types: the first row, later day starts and ordinary rows. Both start types use
     * the separator layout, but keeping position 0 apart means its view is recycled only into
     * other first rows.
     */
    private static final int VIEW_TYPE_FIRST_GROUP_START 	= 0;
    private static final int VIEW_TYPE_GROUP_START 			= 1;
    private static final int VIEW_TYPE_ITEM 				= 2;
    
    /**
     * When true, getView colors rows by whether their date has passed instead of using the theme
     * color.
     */
    public boolean highlightExpired = false;

    /**
     * Scratch calendars reused by isNewGroup; every call overwrites both of them.
     */
    Calendar current;
    Calendar previous;

    private NumberFormat	nf;
    private AccountsDAL		accDAL;
    private CurrencyDAL		curDAL;
    /**
     * Default currency, fetched once here. Its name is appended to the daily totals, and when it
     * is null no suffix is added.
     */
    CurrencyModel	currency;
    
    SimpleDateFormat	gDateFormatItem;
    SimpleDateFormat	gDateFormatHeaderItem;
    
    private TypedValue colorRWTheme;
    
    public TransactionsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
    }
    public TransactionsAdapter(Context context, int textViewResourceId, List<TransactionModel> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            
            accDAL = new AccountsDAL(context);
	        nf = NumberFormatHelper.GetNumberFormatInstance(context);
	        
	        current = Calendar.getInstance();
	        previous = Calendar.getInstance();
	        
	        curDAL = new CurrencyDAL(context);
	        currency = curDAL.GetDefaultCurrency();

	        // The header pattern gives weekday, day, full month name and year in the default
	        // locale, since no locale is passed.
	        gDateFormatHeaderItem = new SimpleDateFormat("EEE, dd MMMM yyyy");
	        
            final Resources.Theme theme = context.getTheme();
            TypedValue resolvedAttr = new TypedValue();
            if (theme.resolveAttribute(R.attr.ColorRW, resolvedAttr, true)) {
                    colorRWTheme = resolvedAttr;
            }

	        gDateFormatItem = new SimpleDateFormat();
    }
    
    
    @Override
    public int getItemViewType(int position) {
            // Position 0 always starts a group; for every other position isNewGroup decides.
            if (position == 0) return VIEW_TYPE_FIRST_GROUP_START;
            return isNewGroup(position)? VIEW_TYPE_GROUP_START : VIEW_TYPE_ITEM;
    }
    
    // A new group starts when the day differs from the previous transaction's day
    private boolean isNewGroup(int position) {
            TransactionModel currentTran = items.get(position);
            current.setTime(currentTran.TransactionDate);
    
            if(position > 0) {
                    previous.setTime((items.get(position-1).TransactionDate));
                    // Day-of-year and year must both match. Two transactions on day 45 of
                    // different years share DAY_OF_YEAR but still start separate groups.
                    if (current.get(Calendar.DAY_OF_YEAR) == previous.get(Calendar.DAY_OF_YEAR) &&
                    		current.get(Calendar.YEAR) == previous.get(Calendar.YEAR)) return false;
            }
            return true;
    }
    
        @Override
        public int getViewTypeCount() {
                return 3;
        }
    
     @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		TransactionModel o = items.get(position);
    		if (o != null) {
    		  // The layout is chosen only for new views. Recycled views keep theirs, which fits
    		  // because getItemViewType applies the same group test.
    		  if (convertView == null) {
                  LayoutInflater vi;
                  vi = LayoutInflater.from(getContext());
    			  
    			  if (isNewGroup(position))
    				  convertView = vi.inflate(R.layout.list_item_fragments_transaction_withseparator, null);
    			  else
    				  convertView = vi.inflate(R.layout.list_item_fragments_transaction, null);
    		  }
    			
    		  TextView dateHeader = (TextView) convertView.findViewById(R.id.date_header);
    		  
    		  // When the inflated layout has no date_header, the lookup returns null and no header
    		  // text is set.
    		  if(dateHeader!= null) {
					dateHeader.setText(" " + gDateFormatHeaderItem.format(o.TransactionDate));
    		  }
    		  
    		  TextView incomeHeader = (TextView) convertView.findViewById(R.id.income_header1); 
    		  TextView expenseHeader = (TextView) convertView.findViewById(R.id.expense_header);
    		  
    		  String curName = "";
    		  if(currency!= null) curName = currency.Name;
    		  
    		  if(incomeHeader != null) {
    			  // DailyIncome -1 means the row carries no daily totals, so both totals and their
    			  // icons are hidden. Otherwise income and expense are formatted with the default
    			  // currency name appended directly, with no space.
    			  if(o.DailyIncome != -1) {
    				  incomeHeader.setVisibility(View.VISIBLE);
    				  expenseHeader.setVisibility(View.VISIBLE);
    				  
    				  convertView.findViewById(R.id.imageViewIncome).setVisibility(View.VISIBLE);
    				  convertView.findViewById(R.id.imageViewExpense).setVisibility(View.VISIBLE);
    				  
    				  incomeHeader.setText(nf.format(o.DailyIncome) + curName);
        			  expenseHeader.setText(nf.format(o.DailyExpense) + curName);
    			  } else {
    				  incomeHeader.setVisibility(View.GONE);
    				  expenseHeader.setVisibility(View.GONE);
    				  
    				  convertView.findViewById(R.id.imageViewIncome).setVisibility(View.GONE);
    				  convertView.findViewById(R.id.imageViewExpense).setVisibility(View.GONE);
    			  }
    		  }
    		  
    		  TextView titleView = (TextView) convertView.findViewById(R.id.transactionTextView1); 
    		  if(o.Category.SubCategoryID != -1)
    			  titleView.setText(o.Category.SubCategoryName);
    		  else
    			  titleView.setText(o.Category.CategoryName);
    		  
    		  TextView amountView = (TextView) convertView.findViewById(R.id.transactionTextView2); 
    		  // CurrencyID -1 means no currency, so the amount is shown bare; otherwise the
    		  // transaction's own currency name follows after a space.
    		  if(o.CurrencyID != -1)
    			  amountView.setText(nf.format(o.TransactionAmmount) + " " + o.CurrencyName);
    		  else
    			  amountView.setText(nf.format(o.TransactionAmmount));
    		  
    		  TextView item = (TextView) convertView.findViewById(R.id.transactionTextView3); 
    		  
    		  String accName = o.AccountName;
    		  // An empty AccountName is filled by looking up the name for AccountID.
    		  if(accName.equals("")) accName = accDAL.GetAccountName(o.AccountID);
    		  
    		  TextView commentsView = (TextView) convertView.findViewById(R.id.transactionCommentsTextView);
    		  commentsView.setText(o.TransactionComments);
    		  
    		  TextView ammount_TransferTo = (TextView) convertView.findViewById(R.id.transactionTransferToAmmountTextView);
    		  
    		  // Transfers show "source -> target" account names and the amount received in the
    		  // target account's currency. The currency name is left off when that lookup returns
    		  // null.
    		  if(o.Category.CategoryType == GeneralisedCategoryModel.eCategoryType.Transfer) {
    			  String accTransferName = accDAL.GetAccountName(o.TransferToAccountID);
    			  
    			  CurrencyModel curModel = curDAL.GetAccountCurrency(o.TransferToAccountID);
    			  
    			  item.setText(accName + " -> " + accTransferName);
    			  if(curModel != null) 
    				  ammount_TransferTo.setText(nf.format(o.TransferToAmmount) + " " + curModel.Name);
    			  else
    				  ammount_TransferTo.setText(nf.format(o.TransferToAmmount));
    						  
    		  } else {
    			  // Clearing the transfer amount stops a recycled transfer row's amount from
    			  // showing on a non-transfer row.
    			  item.setText(accName);
    			  ammount_TransferTo.setText("");
    		  }
    		  
			  ImageView oImg = (ImageView) convertView.findViewById(R.id.TransactionListImageView);
			  
			  // The first icon marks the category type: minus for expense, plus for income, arrows
			  // for transfer.
			  switch(o.Category.CategoryType){
			  case Expense:		  oImg.setImageResource(R.drawable.aminus16);
			  break;
			  case Income:		  oImg.setImageResource(R.drawable.plus16);
			  break;
			  case Transfer:		  oImg.setImageResource(R.drawable.transfer_left_right_16);
			  }
			  
			  
			  oImg = (ImageView) convertView.findViewById(R.id.TransactionListImageView2);
			  // The second icon uses the subcategory's icon when the row has a subcategory, and
			  // the category's icon otherwise.
			  if(o.Category.SubCategoryID == -1) 
				  oImg.setImageResource(o.Category.IconID);
			  else
				  oImg.setImageResource(o.Category.SubCategoryIconID);
			  
			  //Expired Transactions
			  if(highlightExpired){
				  // Dates earlier than the current moment, compared as milliseconds, turn red;
				  // dates from now on turn gray.
				  if(DbHelper.DateToMiliseconds(o.TransactionDate) < DbHelper.DateToMiliseconds(new Date())) {
					  titleView.setTextColor(Color.RED);
					  amountView.setTextColor(Color.RED);
				  } else {
					  titleView.setTextColor(Color.GRAY);
					  amountView.setTextColor(Color.GRAY);
					  commentsView.setTextColor(Color.GRAY);
				  }
			  } else {
				  // Without highlighting, all three texts get the theme color, which also resets
				  // any red or gray a recycled view may carry.
				  titleView.setTextColor(colorRWTheme.data);
				  amountView.setTextColor(colorRWTheme.data);
				  commentsView.setTextColor(colorRWTheme.data);
			  }
	    		}
			return convertView;
        }
}
