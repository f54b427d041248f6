/*
 * Shows the user's accounts in a list with a grand total, and lets the user open reports, add,
 * edit, delete or manage accounts, or correct a balance. onCreateView inflates the layout and
 * creates the number formatter and settings access. onResume finds the total views in the host
 * activity and calls RebuildAccountsList, which recomputes the total, updates the tab's
 * negative-balance icon and rebinds the list with its click handlers. A long press opens a
 * select-item dialog whose chosen index goes to RunContextMenuOperation. Data access goes through
 * DAL objects created per call, and deletions notify the home-screen widgets.
 */
package com.ic.myMoneyTracker.Fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ic.myMoneyTracker.Activities.AccountSettingsActivity;
import com.ic.myMoneyTracker.Activities.EditAccounts;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity.eThemeType;
import com.ic.myMoneyTracker.Activities.ReportingGroups;
import com.ic.myMoneyTracker.Activities.ReportingGroups.eReportingGroupType;
import com.ic.myMoneyTracker.Adapters.AccountsAdapter;
import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper.eOperationResults;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog.CloseAmmountDialogEvent;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog.CloseSelectItemDialogEvent;
import com.ic.myMoneyTracker.Helpers.DrawImageHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragments need a public no-argument constructor so the framework can re-create them, which is
 * why state is built in the lifecycle methods.
 */
public class BallanceFragment extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Assigned in onCreateView; the click handlers installed by RebuildAccountsList read items
	 * from it.
	 */
	ListView accountListView;
	/**
	 * Created in onCreateView and used by buildTotal, which runs later from onResume.
	 */
	private NumberFormat nf;
	/**
	 * Read only by CheckNegativeBallanceDrawWarning to get the negative-balance notification
	 * setting.
	 */
	private SettingsDAL sDal;
	private View rootView;
	/**
	 * This field and textViewAllBalanceAmount belong to the host activity's layout, not to
	 * rootView, so they are looked up through getActivity() in onResume.
	 */
	private RelativeLayout totalLayout;
	private TextView textViewAllBalanceAmount;

	public BallanceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragments_balance, container,
				false);
		nf = NumberFormatHelper.GetNumberFormatInstance(getActivity());
		sDal = new SettingsDAL(getActivity());
		accountListView = (ListView) rootView
				.findViewById(R.id.accountListView1);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		totalLayout = (RelativeLayout) getActivity().findViewById(
				R.id.RelativeLayoutTotal);
		textViewAllBalanceAmount = (TextView) getActivity().findViewById(
				R.id.textViewAllBalanceAmount);
		totalLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myInt = new Intent(getActivity(), ReportingGroups.class);
				// The enum is passed as its ordinal, so ReportingGroups must map it back using the
				// same constant order.
				myInt.putExtra("ReportingType",
						eReportingGroupType.ByAccountMoneyFlowALL.ordinal());
				startActivity(myInt);
			}
		});
		// The list is rebuilt on every resume, so changes made in activities started from this
		// fragment appear on return.
		RebuildAccountsList();
	}

	/**
	 * First tries a non-forced removal, and the result picks the reaction: Error shows a message,
	 * Ok refreshes the widgets, Warning asks for confirmation. A yes answer forces the removal.
	 */
	public void DeleteAccount(final AccountModel account) {
		final AccountsDAL dal = new AccountsDAL(getActivity());
		eOperationResults opRes = dal.RemoveAccount(account.Id, false);
		Context conx = getActivity();
		// On non-Modern themes the dialogs are wrapped in the Holo dialog theme.
		if (ThemeHelper.GetTheme(getActivity()) != eThemeType.Modern) {
			conx = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Dialog);
		}
		switch (opRes) {

		case Error:
			AlertDialog.Builder builder = new AlertDialog.Builder(conx);
			builder.setMessage(R.string.canontDeleteAccountOneActive);
			builder.setTitle(R.string.UnabletoDelete);
			builder.show();
			break;
		case Ok:
			NotifyWidgetOnDatachnage();
			break;
		case Warning:
			// One listener serves both buttons and tells them apart by the button id.
			DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// forse delete
						dal.RemoveAccount(account.Id, true);
						NotifyWidgetOnDatachnage();
						// This rebuild is needed because the rebuild that RunContextMenuOperation
						// does after DeleteAccount runs while this dialog is still open, before
						// the forced delete.
						RebuildAccountsList();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// do nothing
						break;
					}
				}
			};
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(conx);
			alertDialog.setTitle(R.string.WARNING);
			alertDialog
					.setMessage(R.string.canontDeleteAccountInUseByTransactions)
					.setPositiveButton(R.string.yes, dialogClickListener2)
					.setNegativeButton(R.string.no, dialogClickListener2)
					.show();
			break;
		}
	}

	/**
	 * The order of items fixes their indexes, which must match the switch in
	 * RunContextMenuOperation: 0 add, 1 edit, 2 delete, 3 manage, 4 correct balance.
	 */
	private List<GenericUIListModel> BuildContextMenuItems() {
		List<GenericUIListModel> cmymList = new ArrayList<GenericUIListModel>();
		GenericUIListModel cmy = new GenericUIListModel();
		cmy.ItemName = getActivity().getString(R.string.AddAccount);
		cmymList.add(cmy);

		cmy = new GenericUIListModel();
		cmy.ItemName = getActivity().getString(R.string.EditAccount);
		cmymList.add(cmy);

		cmy = new GenericUIListModel();
		cmy.ItemName = getActivity().getString(R.string.DeleteAccount);
		cmymList.add(cmy);

		cmy = new GenericUIListModel();
		cmy.ItemName = getActivity().getString(R.string.ManageAccounts);
		cmymList.add(cmy);

		cmy = new GenericUIListModel();
		cmy.ItemName = getActivity().getString(R.string.CorrectBalance);
		cmymList.add(cmy);
		return cmymList;
	}

	/**
	 * The index comes from the select-item dialog. A null account returns at once, and indexes
	 * outside 0 to 4 do nothing.
	 */
	private void RunContextMenuOperation(final AccountModel account, int index) {

		if (account == null)
			return;
		switch (index) {
		case 0:
			// Same activity as case 1, but started without the AccountID extra.
			startActivity(new Intent(getActivity(), EditAccounts.class));
			break;
		case 1:
			Intent intt = new Intent(getActivity(), EditAccounts.class);
			intt.putExtra("AccountID", account.Id);
			startActivity(intt);
			break;
		case 2:
			DeleteAccount(account);
			RebuildAccountsList();
			break;
		case 3:
			startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
			break;
		case 4:
			// The dialog is prefilled with the current balance, and its callback receives the
			// balance the user entered.
			EnterAmmountDialog ecbd = new EnterAmmountDialog();
			ecbd.setCloseDialogEventObserver(new CloseAmmountDialogEvent() {

				@Override
				public void OnClose(float value) {
					InsertCorrectionTransaction(account, value);
					RebuildAccountsList();
				}
			});
			ecbd.Show(getActivity(), getString(R.string.EnterCorrectedBalance),
					account.Balance, true);
			break;
		}
	}

	/**
	 * Records the difference between the old and the entered balance as a "Correction"
	 * transaction. For example, balance 150 and value 100 gives an expense of 50, and balance 80
	 * and value 100 gives an income of 20. Equal values fall into the else branch and save an
	 * income of 0.
	 */
	private void InsertCorrectionTransaction(final AccountModel account,
			float value) {
		TransactionDAL transDal = new TransactionDAL(getActivity());

		CategoryDAL catDal = new CategoryDAL(getActivity());
		TransactionModel t = transDal.GetNewTransaction();
		if (account.Balance > value) {
			t.Category = catDal.GetCategory("Correction",
					eCategoryType.Expense);
			t.TransactionAmmount = account.Balance - value;
		}else
		{
			t.Category = catDal.GetCategory("Correction",
					eCategoryType.Income);
			
			t.TransactionAmmount =  value - account.Balance;
		}
		
		t.AccountID = account.Id;
		transDal.SaveTransaction(t);
	}

	private void RebuildAccountsList() {
		AccountsDAL adal = new AccountsDAL(getActivity());
		List<AccountModel> accModellst = adal.GetAllAccountsList(false);
		// The total and the warning icon are both derived from the same freshly loaded list before
		// it is bound to the adapter.
		buildTotal(accModellst);
		CheckNegativeBallanceDrawWarning(accModellst);
		AccountsAdapter adapter1 = new AccountsAdapter(getActivity(),
				R.layout.list_item_fragments_account, accModellst);
		accountListView.setAdapter(adapter1);
		accountListView.setLongClickable(true);
		accountListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The account is final so that the dialog callback created below can
						// capture it.
						final AccountModel account = (AccountModel) accountListView
								.getItemAtPosition(arg2);
						List<GenericUIListModel> list = BuildContextMenuItems();
						ContextMenuAdapter cmAdapter = new ContextMenuAdapter(
								getActivity(), R.layout.list_item_contextmenu,
								list);
						SelectItemDialog contextMenuDialog = new SelectItemDialog();
						contextMenuDialog
								.setCloseDialogEventObserver(new CloseSelectItemDialogEvent() {

									@Override
									public void OnClose(int index) {
										RunContextMenuOperation(account, index);

									}
								});
						contextMenuDialog.Show(getActivity(),
								getString(R.string.accountDef), cmAdapter);
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});

		accountListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// get account id from items
				AccountModel amodel = (AccountModel) ((ListView) rootView
						.findViewById(R.id.accountListView1))
						.getItemAtPosition(arg2);
				Intent myInt = new Intent(getActivity(), ReportingGroups.class);
				myInt.putExtra("ReportingType",
						eReportingGroupType.ByAccountMoneyFlow.ordinal());

				myInt.putExtra("AccountID", amodel.Id);
				myInt.putExtra("AccountName", amodel.AccountName);
				startActivity(myInt);
			}
		});

	}

	/**
	 * Runs only when the "NotifyNegativeAccountBallance" setting parses as true. If any account is
	 * below zero, tab 0 gets the warning-marked icon, otherwise the plain one. Any exception, for
	 * example from a missing action bar or tab, is only logged.
	 */
	private void CheckNegativeBallanceDrawWarning(
			List<AccountModel> accountModellst) {
		String showWarning = null;
		try {
			showWarning = sDal.GetSetting("NotifyNegativeAccountBallance",
					"false");
			if (Boolean.valueOf(showWarning)) {
				// Action bar icon dynamically set
				boolean needsWarn = false;
				for (AccountModel a : accountModellst) {
					// One negative balance is enough, so the loop stops at the first one.
					if (a.Balance < 0) {
						needsWarn = true;
						break;
					}
				}

				ActionBar actionBar = getActivity().getActionBar();
				if (needsWarn) {
					Drawable warnimage = DrawImageHelper
							.DrawWarningOnImage(getActivity(),
									R.drawable.wwbalance_48_48);
					actionBar.getTabAt(0).setIcon(warnimage);
				} else
					actionBar.getTabAt(0).setIcon(
							R.drawable.wwbalance_48_48);
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
	}

	/**
	 * With a default currency, each balance is multiplied by the rate from its currency to the
	 * default and the total is shown with that currency's name. For example, 100 at rate 0.5 plus
	 * 20 at rate 1 shows 70. Without a default currency, raw balances are added regardless of
	 * currency and no name is shown. An empty list shows a formatted 0.
	 */
	private void buildTotal(List<AccountModel> accModelList) {

		float globalamount = 0;
		CurrencyDAL currDal = new CurrencyDAL(getActivity());
		CurrencyModel defCurency = currDal.GetDefaultCurrency();
		if (defCurency != null) {
			for (AccountModel accountModel : accModelList) {
				globalamount += accountModel.Balance
						* currDal.GetExchangeRate(accountModel.CurrencyID,
								defCurency.ID);
			}
			textViewAllBalanceAmount.setText(nf.format(globalamount) + " "
					+ defCurency.Name);
		} else {
			for (AccountModel a : accModelList) {
				globalamount += a.Balance;
			}
			textViewAllBalanceAmount.setText(nf.format(globalamount));
		}
	}

	/**
	 * Refreshes the two widget types differently: each MoneyWidget instance has its list data
	 * invalidated, while IncomeExpenseWidget receives an update broadcast.
	 */
	private void NotifyWidgetOnDatachnage() {
		int[] appWidgetIds = AppWidgetManager.getInstance(
				getActivity().getApplication()).getAppWidgetIds(
				new ComponentName(getActivity().getApplication(),
						MoneyWidget.class));
		for (int i : appWidgetIds) {
			// notifyAppWidgetViewDataChanged makes a collection widget re-query the data behind
			// the given list view for that widget id.
			AppWidgetManager.getInstance(getActivity().getApplication())
					.notifyAppWidgetViewDataChanged(i,
							R.id.accountListViewWidget);
		}
		appWidgetIds = AppWidgetManager.getInstance(getActivity()
				.getApplication()).getAppWidgetIds(
				new ComponentName(getActivity().getApplication(),
						IncomeExpenseWidget.class));

		// ask to update Incme/Expense widget as soon as posible
		Intent updateIntent=new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null,getActivity(),IncomeExpenseWidget.class);
		
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
		
		getActivity().sendBroadcast(updateIntent);
	}
}
