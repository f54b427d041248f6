/*
 * Shows one saving goal as a list of labelled rows and lets the user change it in memory before
 * writing it back. onResume picks the model: a stored goal loaded by the "GoalId" extra, or a new
 * item from the DAL when no id is given. BuildItemsList turns the model into rows tagged with an
 * ItemId. InitUI binds those rows and sends each tap, by that id, to a dialog. Each dialog's close
 * callback changes one model field and calls InitUI again to rebuild the rows. Nothing is stored
 * until the Update menu item calls UpdateItem, and Delete goes through DeleteGoal.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SelectMonthYearDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditGoal extends Activity
{
	private String GoalId;
	private SavingGoalDAL dal;
	private CurrencyDAL cDal;
	/**
	 * The goal being edited. Every dialog callback and BuildItemsList read and write this one
	 * object, so it must be set in onResume before InitUI runs.
	 */
	private SavingGoalModel model;
	private NumberFormat nf;
	private boolean isEndDate = false;
	/**
	 * Set in onResume. BuildItemsList uses it to decide whether the currency row can be tapped.
	 */
	private boolean isNewGoal = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_edit_goal);
		dal = new SavingGoalDAL(this);
		cDal = new CurrencyDAL(this);
		// Locale-aware formatter, shared by every amount row that BuildItemsList builds.
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		
	 	ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(R.string.EditGoal);
	    EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(this);
	    // Only the Classic theme gets a custom action bar icon; other themes keep the default.
	    if(theme == EditApperianceActivity.eThemeType.Classic) actionBar.setIcon(R.drawable.icon_040);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu item)
	{
		getMenuInflater().inflate(R.menu.edit_goal, item);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_goal_Delete:
			{
				this.DeleteGoal();
				return true;
			}
			case R.id.menu_goal_Update:
			{
				// Writes every in-memory change made through the dialogs in one call. Edits made
				// before this point exist only in model.
				dal.UpdateItem(model);
				finish();
				return true;
			}
			case android.R.id.home:
			// Respond to the action bar's Up/Home button
			{
				// CLEAR_TOP returns to an existing MainActivity instance and drops the activities
				// above it. This case has no return, so it continues to the super call below.
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	} 
    @Override
    public void onResume()
    {
		super.onResume();
        // The authorization check runs on each resume, before the goal is loaded or shown.
        SecurityHelper.CheckAuthorization(this);
		// This runs on every resume, so an existing goal is re-read from the DAL each time the
		// screen returns to the foreground. A fresh item is created only the first time.
		GoalId = getIntent().getStringExtra("GoalId");
		LinearLayout payments = (LinearLayout)findViewById(R.id.PaymentLayout);
		Button viewAllTransactionsButton = (Button)findViewById(R.id.buttonViewTransactions);
		// A non-null id means an existing goal. Its payment controls and transaction button are
		// shown only in this case, because a new goal has no stored id to pass on.
		if(GoalId != null)
		{
			model = dal.GetItem(GoalId);
			isNewGoal = false;
			payments.setVisibility(View.VISIBLE);
			viewAllTransactionsButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// The null check keeps the same new model across later resumes, so values entered
			// before leaving the screen remain.
			if(model == null) model = dal.NewItem();
			isNewGoal = true;
			payments.setVisibility(View.GONE);
			viewAllTransactionsButton.setVisibility(View.GONE);
		}
		InitUI();
    }
    
    private String GetDateString(Date _date)
    {
    	// "LLLL yyyy" gives the full stand-alone month name and a four-digit year, in the device's
    	// default locale.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLLL yyyy");
		String date = simpleDateFormat.format(_date);
		return date;
    }
    
    private void InitUI()
	{
		// A new adapter and click listener are created on each call. Calling InitUI after any
		// model change is how every row shows fresh values.
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic,BuildItemsList());
		ListView list = (ListView) findViewById(R.id.EditGoalListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				ListView listView = (ListView)findViewById(R.id.EditGoalListView);
				GenericUIListModel item = (GenericUIListModel)listView.getItemAtPosition(arg2);
				// Rows built with ItemId -1 match no case, so tapping them does nothing. This is
				// how read-only rows are made.
				switch(item.ItemId)
				{
					case 1:
						EnterNameItemClick();
						break;
					case 2:
						EnterStartMonthItemClick();
						break;
					case 3:
						EnterEndMonthItemClick();
						break;
					case 4:
						SetAmountItemClick();
						break;
					case 5:
						{
							// With no currencies stored, the picker would be empty, so the user
							// goes straight to creating a currency.
							boolean hasCurrencies = cDal.HasCurrencies();
							if(hasCurrencies)
							{
								SelectCurrencyItemClick();
							}
							else
							{
								AddNewCurrency();
							}	
						}
						break;
					case 6:
						EnterCommentsItemClick();
						break;
					case 7:
						SetIsClosedItemClick();
						break;
				}
			}
		});
	}
    private void SelectCurrencyItemClick()
	{
		final List<CurrencyModel> currencies = cDal.GetAllCurrencies();
		SelectCurrencyAdapter adapter = new SelectCurrencyAdapter(this,R.layout.list_item_dialog_select_currency,currencies);
		// Extra entry appended at the end of the list. Its ID of -2 marks it as the "add new
		// currency" choice rather than a real currency.
		CurrencyModel addNew = new CurrencyModel();
		addNew.Name = getString(R.string.AddNewCurrency);
		addNew.ID = -2;
		currencies.add(addNew);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent()
		{
			@Override
			public void OnClose(final int SelectedItem)
			{
				// SelectedItem is a position in currencies, so the -2 check finds the appended
				// entry.
				if(currencies.get(SelectedItem).ID == -2)
				{
					AddNewCurrency();
				}
				else
				{
					model.CurrencyId = currencies.get(SelectedItem).ID;
					// The linked account's currency is updated too. BuildItemsList takes the
					// displayed currency name from the account when one exists, so without this
					// the row would still show the old name.
					if(model.account != null)
					{
						model.account.CurrencyID = currencies.get(SelectedItem).ID;
						model.account.CurrencyName = currencies.get(SelectedItem).Name;
					}
					InitUI();
				}
			}
		});
		String title = getString(R.string.SelectCurrency);
		dialog.Show(this,title,adapter);
	}
	
	private void AddNewCurrency()
	{
		Intent intent = new Intent(this,EditCurrency.class);
    	// Request code 1 is the only request this activity makes, and onActivityResult does not
    	// check it.
    	startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the returned data is checked; requestCode and resultCode are ignored. The new
		// currency's id is read from the "result" extra, defaulting to 0. If the DAL finds no
		// currency for that id, the model is left unchanged.
		if(data != null)
		{
			int currencyID = data.getIntExtra("result",0); 
			CurrencyModel newCurrency = cDal.GetCurrency(currencyID);
			if(model != null && newCurrency != null)
			{
				model.CurrencyId = newCurrency.ID;
				if(model.account != null)
				{
					model.account.CurrencyID = newCurrency.ID;
					model.account.CurrencyName = newCurrency.Name;
				}
				InitUI();
			}
		}
	}
	
	private void EnterStartMonthItemClick()
	{
		SelectMonthYearDialog dialog = new SelectMonthYearDialog();
		dialog.setCloseDialogEventObserver(new SelectMonthYearDialog.CloseDialogEvent()
		{
			@Override
			public void OnClose(int month, int year)
			{
				// The date is normalized to the first day of the chosen month at 00:00:00, so the
				// start covers the whole month.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, 1);
				
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);	
				
				model.StartDate = c.getTime();
				InitUI();
			}
		});
		Calendar c = Calendar.getInstance();
		c.setTime(model.StartDate);
		// The dialog opens on the month and year of the current start date.
		dialog.Show(this,getString(R.string.SelectDate), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
	}
	
	private void EnterEndMonthItemClick()
	{
		SelectMonthYearDialog dialog = new SelectMonthYearDialog();
		dialog.setCloseDialogEventObserver(new SelectMonthYearDialog.CloseDialogEvent()
		{
			@Override
			public void OnClose(int month, int year)
			{
				Calendar c = Calendar.getInstance();
				// The day is set to 1 before the month so that today's day number cannot roll the
				// date into the next month. For example, a 31st would otherwise overflow a 30-day
				// month. getActualMaximum then finds the chosen month's length.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				int maxdays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				// For a 30-day month, maxdays is 30. The time is then set to 23:59:59, so the end
				// date covers the whole last day.
				c.set(Calendar.DAY_OF_MONTH, maxdays);
				
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);	
				
				model.EndDate = c.getTime();
				InitUI();
			}
		});
		Calendar c = Calendar.getInstance();
		c.setTime(model.EndDate);
		dialog.Show(this, getString(R.string.SelectDate), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
	} 
	
	private void EnterCommentsItemClick()
	{
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent()
		{
			@Override
			public void OnClose(String newCommentString)
			{
				model.Comments = newCommentString;
				InitUI();
			}
		});
		String title = getString(R.string.EnterComments);
		dialog.Show(this,title,model.Comments);
	}
  	
	private void SetAmountItemClick()
	{
		EnterAmmountDialog dialog = new EnterAmmountDialog();
		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent()
		{
			@Override
			public void OnClose(float newAmmount)
			{
				model.GoalAmmount = newAmmount;
				InitUI();
			}
		});
		String title = getString(R.string.SetAmmount);
		dialog.Show(this, title,model.GoalAmmount);
	}
	
	private void EnterNameItemClick()
	{
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent()
		{
			@Override
			public void OnClose(String newGoalName)
			{
				model.GoalName = newGoalName;
				InitUI();
			}
		});

		String title = getString(R.string.EnterGoalName);
		dialog.Show(this,title,model.GoalName);
	}
	
	private void SetIsClosedItemClick()
	{
		SwitchDialog dialog = new SwitchDialog();
		dialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent()
		{
			@Override
			public void OnClose(boolean isCompleted)
			{
				model.IsComplete = isCompleted;
				InitUI();
			}
		});
		// The leading spaces are part of the title string handed to the dialog.
		String title = "  " + getString(R.string.GoalCompleted);
		dialog.Show(this, title, model.IsComplete);
	}
	
	private List<GenericUIListModel> BuildItemsList()
	{
		// Rows are shown in the order they are added. Taps are matched by ItemId, not by position,
		// and ItemId 4 (amount) comes after the currency row.
		List<GenericUIListModel> itemsList = new ArrayList<GenericUIListModel>();

		GenericUIListModel nameItem = new GenericUIListModel();
		nameItem.ItemName = getString(R.string.GoalName);
		nameItem.ItemValue = model.GoalName;
		nameItem.ImageResourceID = R.drawable.wedit_32_32;
		nameItem.ItemId = 1;
		itemsList.add(nameItem);

		GenericUIListModel startDateItem = new GenericUIListModel();
		startDateItem.ItemName = getString(R.string.StartDate);
		startDateItem.ItemValue = GetDateString(model.StartDate);
		startDateItem.ImageResourceID = R.drawable.wdate;
		startDateItem.ItemId = 2;
		itemsList.add(startDateItem);
		
		GenericUIListModel endDateItem = new GenericUIListModel();
		endDateItem.ItemName = getString(R.string.EndDate);
		endDateItem.ItemValue = GetDateString(model.EndDate);
		endDateItem.ImageResourceID = R.drawable.wdate;
		endDateItem.ItemId = 3;
		itemsList.add(endDateItem);
		
		final String currencyName;
		// The currency name is taken first from the linked account, then from a lookup by
		// CurrencyId unless it is -1, and is otherwise empty. The name is appended directly after
		// each formatted amount.
		if(model.account != null)
		{
			currencyName = model.account.CurrencyName;
		}
		else if(model.CurrencyId != -1)
		{
			CurrencyModel currency = cDal.GetCurrency(model.CurrencyId);
			if(currency != null)
			{
				currencyName = currency.Name;
			}
			else
			{
				currencyName = "";
			}
		}
		else
		{
			currencyName = "";
		}
		
		GenericUIListModel currencyItem = new GenericUIListModel();
		currencyItem.ItemName = getString(R.string.Currency);
		currencyItem.ItemValue = currencyName;
		currencyItem.ImageResourceID = R.drawable.wedit_32_32; 
		// Currency can be chosen only while the goal is new. Existing goals show it read-only,
		// with no icon.
		if(isNewGoal)
		{
			currencyItem.ItemId = 5;
		}
		else
		{
			currencyItem.ItemId = -1;
			currencyItem.ImageResourceID = -1; 
		}
		itemsList.add(currencyItem);
		
		GenericUIListModel goalAmountItem = new GenericUIListModel();
		goalAmountItem.ItemName = getString(R.string.GoalAmount);
		goalAmountItem.ItemValue = nf.format(model.GoalAmmount)+ currencyName;
		goalAmountItem.ImageResourceID = R.drawable.wedit_32_32;
		goalAmountItem.ItemId = 4;
		itemsList.add(goalAmountItem);
			
		float remaining = model.GoalAmmount;
		GenericUIListModel remainingAmountItem = new GenericUIListModel();
		remainingAmountItem.ItemName = getString(R.string.GoalRemaining);
		if(model.account != null)
		{
			// With an account, remaining is the goal minus the saved balance; a goal of 1000 with
			// a balance of 250 shows 750. Without an account, the full goal amount is shown.
			remaining = model.GoalAmmount - model.account.Balance;
		}
		remainingAmountItem.ItemValue = nf.format(remaining) + currencyName;
		remainingAmountItem.ImageResourceID = -1;
		remainingAmountItem.ItemId = -1;
		itemsList.add(remainingAmountItem);
			
		GenericUIListModel commentsItem = new GenericUIListModel();
		commentsItem.ItemName = getString(R.string.commentsDef);
		commentsItem.ItemValue = model.Comments;
		commentsItem.ImageResourceID = R.drawable.wedit_32_32;
		commentsItem.ItemId = 6;
		itemsList.add(commentsItem);
		
		// The monthly payment row appears only for an open goal that already has a stored id,
		// because the DAL computes it from that saved goal.
		if(model.IsComplete == false && model._GuidId != null)
		{
			GenericUIListModel monthlyPayment = new GenericUIListModel();
			monthlyPayment.ItemName = getString(R.string.MonthlyPayment);
			monthlyPayment.ItemValue = nf.format(dal.GetMonthlyPayments(model))+ currencyName;
			monthlyPayment.ImageResourceID = -1;
			monthlyPayment.ItemId = -1;
			itemsList.add(monthlyPayment);
		}
	
		GenericUIListModel completedItem = new GenericUIListModel();
		completedItem.ItemName = getString(R.string.GoalCompleted);
		if(model.IsComplete == true)
		{
			completedItem.ItemValue = getString(R.string.yes);
		}
		else
		{
			completedItem.ItemValue = getString(R.string.no);
		}	
		completedItem.ImageResourceID = R.drawable.wedit_32_32;
		// The completed flag can be toggled only when an account exists and its balance has
		// reached the goal. A goal of 1000 with a balance of 999.5 stays locked but keeps its
		// icon; with no account, the icon is removed too.
		if(model.account == null)
		{
			completedItem.ItemId = -1;
			completedItem.ImageResourceID = -1;
		}
		else if(model.account.Balance < model.GoalAmmount)
		{
			completedItem.ItemId = -1;
		}
		else completedItem.ItemId = 7;
		itemsList.add(completedItem);
		return itemsList;
	}
	
	public void DeleteGoal()
	{
		// A first delete attempt is made with false. Ok closes the screen. Warning asks the user
		// and, on yes, repeats the call with true. Any other result does nothing.
		DbHelper.eOperationResults result = dal.DeleteItem(model._GuidId, false);
		Context ctx = this;
		EditApperianceActivity.eThemeType theme = ThemeHelper.GetTheme(this);
		// Themes other than Modern wrap the context in the Holo dialog style so the warning dialog
		// matches them.
		if(theme != EditApperianceActivity.eThemeType.Modern)
		{
			ctx = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);
		}
		switch(result)
		{
			case Ok: this.finish(); break;
			case Warning:
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							dal.DeleteItem(model._GuidId, true);
							finish();
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.WARNING);
				builder.setMessage(R.string.DeleteGoalWarning).setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).show();
			}
			break;
			default:break;
		}
	}
	 
	public void DepositClick(View view)
	{
		Intent intent = new Intent(this,EnterDepositActivity.class);
        // The goal's stored id is passed under the same "GoalId" key this activity reads in
        // onResume.
        intent.putExtra("GoalId",model._GuidId);
		startActivity(intent);
 	}
 	
 	public void WithdrawClick(View view)
 	{
 		Intent intent = new Intent(this,WidthdrawActivity.class);
        intent.putExtra("GoalId",model._GuidId);
		startActivity(intent);
 	}

 	public void ViewAllTransaction(View view)
 	{
 		Intent intent = new Intent(this,ReportingTransactions.class);
     	// The report type is sent as the enum's ordinal int, so the receiver has to map it back by
     	// position.
     	intent.putExtra("ReportingType", ReportingTransactions.eReportingTransactionsType.BySaving.ordinal());
     	intent.putExtra("SavingID", model._GuidId); 
 		startActivity(intent);
 	}
}
