/*
 * Shows the user's entered or planned money transactions in a list, with a total converted to the
 * default currency, and lets them add, edit, copy or delete entries. onCreateView picks the
 * starting view from the launching intent, onViewCreated adds the FilterControl child, and
 * onResume reloads settings, categories and theme attributes before calling
 * InitCurrentTransactionUI or InitPlannedTransactionsUI. The filter spinner, the two-step date
 * picker and the search dialog all end in RebuildTransactionsList, and each saves its choice in
 * shared preferences so the next resume restores the same filter. Changes made here are followed
 * by NotifyWidgetOnDatachnage to refresh widgets and the notification service.
 */
package com.ic.myMoneyTracker.Fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ic.myMoneyTracker.Activities.EditDebt;
import com.ic.myMoneyTracker.Activities.EditPlannedTranaction;
import com.ic.myMoneyTracker.Activities.HelpSelect;
import com.ic.myMoneyTracker.Adapters.ActionSpinnerAdapter;
import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Adapters.TransactionsAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.PlannedTransactionsDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.DrawImageHelper;
import com.ic.myMoneyTracker.Helpers.NotificationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ExchangeRateModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.TransactionManagementActivity;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Most view lookups go through getActivity().findViewById rather than rootView, so the activity's
 * layout must contain the toggle buttons, spinners, help banner, empty text and total view.
 */
public class TransactionsFragment extends Fragment {

	public TransactionsFragment() {
	}

	// The fragment argument representing the section number for a fragment.
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Row the user last tapped in the planned list. It is static so it outlives the fragment while
	 * the editor activity is open, and the next RebuildPlannedTransactionsList consumes it by
	 * scrolling there and resetting it to -1.
	 */
	private static int selectedPlannedItemPosition = -1;
	/**
	 * Same as the planned position, but for the entered list and RebuildTransactionsList.
	 */
	private static int selectedCurrentItemPosition = -1;
	private ImageButton tblButtonCurrent;
	private ImageButton tblButtonChart;
	private ListView yourListView;
	/**
	 * Which list is on screen. It is static and public, so it survives fragment recreation; every
	 * handler that chooses between the entered and planned editors or DALs reads it.
	 */
	public static eViewState selectedView;
	/**
	 * Themed attributes obtained in onResume: index 0 is the normal button background and index 1
	 * the selected one, which both Init*UI methods read. It is recycled before each new obtain.
	 */
	private TypedArray ta;
	TransactionDAL transDAL;
	CategoryDAL catDAL;
	private PlannedTransactionsDAL plannedDal;
	private NumberFormat nf;
	private CurrencyDAL curDal;
	private SettingsDAL settingDAL;
	/**
	 * Action spinner entries from GetCategories. They must be loaded before InitActionSpinner
	 * runs, and onResume keeps that order.
	 */
	private ArrayList<GeneralisedCategoryModel> categories;
	/**
	 * New transaction being quick-added. It is kept in a field so the amount dialog callback can
	 * fill in and save the same object.
	 */
	TransactionModel transation;
	/**
	 * Set to true right before a programmatic selection, so the resulting onItemSelected callback
	 * is swallowed instead of starting an add or edit.
	 */
	private boolean disableSpinner = false;
	private NotificationHelper notify;
	/**
	 * Filter spinner position last acted on; -1 before the first InitCurrentTransactionUI. The
	 * spinner listener compares against it, so a repeated selection of the same position does not
	 * rebuild the list.
	 */
	private int currPosition = -1;
	/**
	 * Date-range filter bounds, null meaning not chosen yet. SelectDateItemClick nulls the bound
	 * being picked, so the dismiss listeners can tell a cancelled picker from a confirmed one.
	 */
	private Date startDate = null, endDate = null;
	/**
	 * Which bound the next date picker sets. It is true for the start; PickDate then flips it to
	 * false and reopens the picker for the end.
	 */
	private boolean isStartDate;
	public View rootView;
	/**
	 * Active search text for filter position 5, or null when no search filter applies.
	 */
	private String searchString = null;
	private FragmentManager fm;
	/**
	 * Per-build exchange-rate cache, replaced with an empty list at the start of every buildTotal.
	 */
	private List<ExchangeRateModel> cachedRates;

	public enum eViewState {
		EnteredTransactions, PlannedTransactions, EditDebt
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		rootView = inflater.inflate(R.layout.fragments_transactions,
				container, false);
		TransactionManagementActivity.TransactionDate = new Date();

		settingDAL = new SettingsDAL(getActivity());
		nf = NumberFormatHelper.GetNumberFormatInstance(getActivity());
		plannedDal = new PlannedTransactionsDAL(getActivity());
		catDAL = new CategoryDAL(getActivity());
		Intent intent = getActivity().getIntent();
		
		curDal = new CurrencyDAL(getActivity());
		
		notify = new NotificationHelper(getActivity());
		// Ordinal of the view to open, passed by whatever launched the activity. A missing extra
		// gives ordinal 0, the entered list.
		selectedView = eViewState.values()[intent.getIntExtra(
				"SelectedView1", eViewState.EnteredTransactions.ordinal())];
		
		ActionBar actionBar = getActivity().getActionBar();
		
		// Only a positive ordinal changes the subtitle or starts EditDebt. Without the extra,
		// getIntExtra returns -1 and this block is skipped.
		if(intent.getIntExtra("SelectedView1", -1)>0)
		{
			if (selectedView == eViewState.EnteredTransactions) {				
				actionBar.setSubtitle(R.string.Entered);
			} else if (selectedView== eViewState.EditDebt){
				// A debt request hands straight off to EditDebt with the DebtId the caller
				// supplied, or -1 when absent.
				Intent i = new Intent(getActivity(), EditDebt.class);
				i.putExtra("DebtId", intent.getIntExtra("DebtId",-1));
				startActivity(i);
			}
			else {
				actionBar.setSubtitle(R.string.Planned);
			}
		}
		// Removed so that recreating the fragment from the same intent does not switch views or
		// relaunch EditDebt again.
		intent.removeExtra("SelectedView1");
				
		transDAL = new TransactionDAL(getActivity());

		return rootView;
	}

    /**
     * Create the FilterFragment
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm2 = getChildFragmentManager();

        // The child FilterControl is looked up by tag first, because after a configuration change
        // the child fragment manager has already restored it.
        FilterControl fragment = (FilterControl) fm2.findFragmentByTag("filterFragment");

        if(fragment == null){
            // We only add the fragment if it does not exist.

            fragment = new FilterControl();
            FragmentTransaction transaction = fm2.beginTransaction();
            transaction.add(R.id.FilterLayout, fragment, "filterFragment");
            transaction.commit();
            // Run at once so that InitFilter, called later from the onResume path, finds the
            // fragment by tag instead of getting null.
            fm2.executePendingTransactions();
        }
    }

	/**
	 * Shows the filter bar describing the active filter, or hides it. A complete date range wins
	 * over a search. Tapping the bar or the FilterControl item reopens the matching editor: the
	 * start-date picker or the search dialog.
	 */
	private void InitFilter(Date start, Date end, String search) {
		// Both bounds are required. During the two-step pick only the start is set, so the bar
		// falls through to the search or hidden case until the end date arrives.
		if (start != null && end != null) {
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.FilterLayout);
			layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(null);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isStartDate = true;
                    SelectDateItemClick();
                }
            });

			fm = getChildFragmentManager();
			FilterControl fragment = (FilterControl) fm.findFragmentByTag("filterFragment");
			// The FilterControl must already exist; onViewCreated adds it and executes the
			// transaction synchronously.
			fragment.IsEditable = true;
			// Runs before each new registration because InitFilter is called again on every filter
			// change and every resume.
			fragment.CleanOnFilterItemClickEventObserver();
			fragment.setOnFilterItemClickEventObserver(new FilterControl.ClickFilterEvent() {

                @Override
                public void OnClickFilter() {
                    isStartDate = true;
                    SelectDateItemClick();

                }
            });
			List<GenericUIListModel> operationNames = new ArrayList<GenericUIListModel>();
			GenericUIListModel operation = new GenericUIListModel();
			// The label reads From <start> To <end>, with both dates formatted through
			// GetDateString.
			operation.ItemName = getActivity().getString(R.string.From) + " "
					+ GetDateString(start) + " "
					+ getActivity().getString(R.string.To) + " "
					+ GetDateString(end);
			operationNames.add(operation);
			fragment.InitFilter(operationNames);

		} else if (searchString != null) {
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.FilterLayout);
			layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(null);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    SearchItemClick(searchString);
                }
            });

            fm = getChildFragmentManager();
            FilterControl fragment = (FilterControl) fm.findFragmentByTag("filterFragment");
			fragment.IsEditable = true;
			fragment.CleanOnFilterItemClickEventObserver();
			fragment.setOnFilterItemClickEventObserver(new FilterControl.ClickFilterEvent() {

                @Override
                public void OnClickFilter() {
                    SearchItemClick(searchString);

                }
            });
			List<GenericUIListModel> operationNames = new ArrayList<GenericUIListModel>();
			GenericUIListModel operation = new GenericUIListModel();
			operation.ItemName = getActivity().getString(
					R.string.SearchString)
					+ " " + searchString;
			operationNames.add(operation);
			fragment.InitFilter(operationNames);
		} else {
			((LinearLayout) rootView.findViewById(R.id.FilterLayout)).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the device's date format and locale, as supplied by android.text.format.DateFormat.
	 */
	private String GetDateString(Date date) {
		return DateFormat.getDateFormat(
				getActivity().getApplicationContext()).format(date);
	}

	/**
	 * Shows the help banner until the HELP_VISITED preference reads true (a missing value counts
	 * as false), and wires the banner to open HelpSelect.
	 */
	private void SetupHelpBanner() {

		Boolean showed = Boolean.valueOf(settingDAL.getSharedPreferencesSetting("HELP_VISITED", "false"));
		if (showed) {
			getActivity().findViewById(R.id.LayoutHelp).setVisibility(View.GONE);

		} else {
			getActivity().findViewById(R.id.LayoutHelp).setVisibility(
					View.VISIBLE);
		}

		RelativeLayout ButtonHelp = (RelativeLayout) getActivity().findViewById(R.id.LayoutHelp);
		ButtonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), HelpSelect.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens a text prompt prefilled with the given string. Dismissing without confirming resets to
	 * the default filter. Confirming stores and saves the string and the current spinner position,
	 * then lists the matches.
	 */
	private void SearchItemClick(String searchString) {
		EnterTextDialog dlg = new EnterTextDialog();
		dlg.setDismissDialogEventObserver(new EnterTextDialog.DismissTextDialogEvent() {
			@Override
			public void OnDismiss() {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.ResetbackToDefault),
						Toast.LENGTH_LONG).show();
				ResetFilter();
			}
		});

		dlg.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String searchString) {
				try {
					TransactionsFragment.this.searchString = searchString;
					// The position is saved with the text so that InitCurrentTransactionUI,
					// reading 5, restores the search on the next resume.
					settingDAL.setSharedPreferencesSeting("TransactionFilter", String.valueOf(currPosition));
					settingDAL.setSharedPreferencesSeting("TRANSACTION_SEARCH_STRING", searchString);
					RebuildTransactionsList(0, null, null, searchString);
					InitFilter(null, null, TransactionsFragment.this.searchString);
				} catch (Exception e) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					alert.setMessage(R.string.ListTooLong);
					alert.setTitle(R.string.Error);
					alert.show();
					ResetFilter();
				}
			}
		});

		dlg.Show(getActivity(), getString(R.string.EnterSearchString),
                searchString, false);
	}

	/**
	 * Switches to the planned view. It highlights the planned toggle, hides the filter spinner and
	 * filter bar, shows the next-payment header and planned icon, and reloads the planned list.
	 * Filter state is left as it is for when the entered view returns.
	 */
	public void InitPlannedTransactionsUI() {
		this.tblButtonCurrent.setBackgroundColor(0);
		tblButtonChart
				.setBackgroundResource(ta.getResourceId(1, R.drawable.viewbutton_selected_light));

		selectedView = eViewState.PlannedTransactions;
		
		// Must run after selectedView is set, because InitActionSpinner uses it to choose between
		// the category spinner and the plain edit button.
		InitActionSpinner();
		
		getActivity().findViewById(R.id.relativeLayoutSpinner).setVisibility(
				View.GONE);
		getActivity().findViewById(R.id.FilterLayout).setVisibility(View.GONE);
		getActivity().findViewById(R.id.NextPaymentTextView).setVisibility(
				View.VISIBLE);
		// show icon
		getActivity().findViewById(R.id.imageViewPlanned).setVisibility(
				View.VISIBLE);
		RebuildPlannedTransactionsList();
	}

	/**
	 * Switches to the entered view, restores the saved filter spinner position and rebuilds the
	 * list for it. Positions 0 to 3 set a row limit, 4 a saved date range and 5 a saved search.
	 */
	public void InitCurrentTransactionUI() {
		tblButtonCurrent
				.setBackgroundResource(ta.getResourceId(1, R.drawable.viewbutton_selected_light));
		tblButtonChart.setBackgroundColor(0);
		selectedView = eViewState.EnteredTransactions;
		InitActionSpinner();		
		
		// Clears the filter state so that only the values read back from preferences below are
		// used.
		startDate = null;
		endDate = null;
		searchString = null;
		getActivity().findViewById(R.id.relativeLayoutSpinner).setVisibility(
				View.VISIBLE);
		getActivity().findViewById(R.id.NextPaymentTextView).setVisibility(
				View.GONE);
		// hide icon
		getActivity().findViewById(R.id.imageViewPlanned).setVisibility(
				View.GONE);
		startDate = null;
		endDate = null;
		final Spinner spinner = (Spinner) getActivity().findViewById(R.id.transactionFilterSpinner);

		// TransactionFilter holds the position as text, for example "4" after a date range was
		// applied.
		spinner.setSelection(Integer.valueOf(settingDAL
				.getSharedPreferencesSetting("TransactionFilter")));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v,
					int position, long index) {

				// Skips the callback for the position already applied. This is how the initial
				// selection and ResetFilter's setSelection(0) avoid a second rebuild.
				if (currPosition != position) {
					((LinearLayout) rootView.findViewById(R.id.FilterLayout)).setVisibility(View.GONE);
					try {
						// Position 4 starts the two-step date pick. The list is rebuilt only when
						// PickDate receives the end date.
						if (position == 4) {
							isStartDate = true;
							currPosition = position;
							SelectDateItemClick();

						} else if (position == 5) {
							// Position 5 opens the search dialog, which saves and applies the
							// filter itself.
							currPosition = position;
							SearchItemClick(searchString);

						} else {
							// Limit positions rebuild at once; for example, position 1 lists 50
							// rows. The preference is written only after the rebuild succeeds.
							RebuildTransactionsList(GetTopFilteredItems(position));
							settingDAL.setSharedPreferencesSeting("TransactionFilter",String.valueOf(position));
							currPosition = position;
						}

					} catch (Exception e) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								getActivity());
						alert.setMessage(R.string.ListTooLong);
						alert.setTitle(R.string.Error);
						alert.show();
						// On failure, both the stored filter and the visible spinner go back to
						// position 0.
						settingDAL.setSharedPreferencesSeting("TransactionFilter", "0");
						((Spinner) rootView.findViewById(R.id.transactionFilterSpinner)).setSelection(0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// -1 goes to GetAllTransactions unchanged, the same value GetTopFilteredItems
				// returns for position 3.
				RebuildTransactionsList(-1);
			}

		});

		// Read after the listener is attached, so the later selection callback sees an equal
		// position and is skipped. That leaves the restore below as the only rebuild.
		currPosition = spinner.getSelectedItemPosition();
		try {
			if (currPosition == 4) {
				// PickDate saved both bounds as millisecond strings when the range was confirmed.
				startDate = DbHelper.DateFromMiliseconds(Long.valueOf(settingDAL.getSharedPreferencesSetting("TransactionFilterStartDate")));
				endDate = DbHelper.DateFromMiliseconds(Long.valueOf(settingDAL.getSharedPreferencesSetting("TransactionFilterEndDate")));
				RebuildTransactionsList(0, startDate, endDate,null);
			} else if (currPosition == 5) {
				searchString = settingDAL.getSharedPreferencesSetting("TRANSACTION_SEARCH_STRING");
				RebuildTransactionsList(0, null, null, searchString);
			} else
				RebuildTransactionsList(GetTopFilteredItems(currPosition));

			// Shows the bar for whichever filter was restored, or hides it for a plain row limit.
			InitFilter(startDate, endDate, searchString);
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage(R.string.ListTooLong);
			alert.setTitle(R.string.Error);
			alert.show();
			ResetFilter();
		}
	}

	/**
	 * Rebuilds the whole screen on every resume, so returning from an editor shows fresh data.
	 * Categories and the TypedArray must be ready before the final Init*UI call reads them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SetupHelpBanner();
		categories = GetCategories();
		UpdatePlannedTransactionsIcon();
		// Recycled before it is replaced, because onResume can run many times, including the
		// direct call after a delete.
		if (ta != null)
			ta.recycle();
		// This array order defines ta: index 0 is the normal background and index 1 the selected
		// background.
		ta = getActivity().obtainStyledAttributes(
				new int[] { R.attr.ViewBotton_Normal_Background,
						R.attr.ViewBotton_Selected_Background });

		tblButtonCurrent = (ImageButton) getActivity().findViewById(
				R.id.toggleButtonCurrent);
		tblButtonChart = (ImageButton) getActivity().findViewById(
				R.id.toggleButtonPlanned);
		
		tblButtonCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setSubtitle(R.string.Entered);
			
				InitCurrentTransactionUI();
			}
		});
		
		tblButtonChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setSubtitle(R.string.Planned);
				InitPlannedTransactionsUI();
			}
		});
		
		// ENABLE_PLANNED_TRANSACTIONS defaults to true. When it is off, the toggle row is hidden
		// and the entered view is forced.
		boolean plannedEnabled = Boolean.valueOf(settingDAL.GetSetting(
				"ENABLE_PLANNED_TRANSACTIONS", String.valueOf(true)));
		if (!plannedEnabled) {
			getActivity().findViewById(R.id.togleLayout).setVisibility(
					View.GONE);
			selectedView = eViewState.EnteredTransactions;
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) 
					getActivity().findViewById(R.id.TextViewTotal).getLayoutParams();
			if (layoutParams != null){
				// With the toggle row gone, the total text and the action spinner are pinned to
				// the bottom of the parent. Passing 0 in the else branch removes that rule again.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
				getActivity().findViewById(R.id.TextViewTotal).setLayoutParams(layoutParams);
			}
			layoutParams = (RelativeLayout.LayoutParams) 
					getActivity().findViewById(R.id.floatingSpinnerAction).getLayoutParams();
			if (layoutParams != null){
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
				getActivity().findViewById(R.id.floatingSpinnerAction).setLayoutParams(layoutParams);
			}
		}
		else{
			getActivity().findViewById(R.id.togleLayout).setVisibility(
					View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) 
					getActivity().findViewById(R.id.TextViewTotal).getLayoutParams();
			if (layoutParams != null){
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				getActivity().findViewById(R.id.TextViewTotal).setLayoutParams(layoutParams);
			}
			layoutParams = (RelativeLayout.LayoutParams) 
					getActivity().findViewById(R.id.floatingSpinnerAction).getLayoutParams();
			if (layoutParams != null){
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				getActivity().findViewById(R.id.floatingSpinnerAction).setLayoutParams(layoutParams);
			}
		}

		// Runs last, after the toggle listeners, theme array and categories are in place.
		if (selectedView == eViewState.PlannedTransactions) {
			InitPlannedTransactionsUI();
		} else {
			InitCurrentTransactionUI();
		}
	}

	/**
	 * Counts planned transactions due between the same calendar day in the year 2000 and the end
	 * of today. The count is sent to the launcher badge and drawn on the planned toggle; for
	 * example, three due items draw 3 over ww_planned, while zero restores the plain image. Errors
	 * are only logged.
	 */
	private void UpdatePlannedTransactionsIcon() {
		try {
			ImageView view = (ImageView) getActivity().findViewById(
					R.id.toggleButtonPlanned);

			Date start = DbHelper.GetStartOfDay(new Date());
			Date end = DbHelper.GetEndOfDay(new Date());
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			// Moving the start back to the year 2000 widens the window, so overdue items from
			// earlier days are counted too.
			cal.set(Calendar.YEAR, 2000);
			List<TransactionModel> data = plannedDal.GetAllPlannedTransactions(
					cal.getTime(), end);

			notify.UpdateLauncherWithNotificationsCount(data.size());

			if (data.size() > 0) {
				view.setImageBitmap(DrawImageHelper.DrawNumberOnImage(getActivity(), data.size(), R.drawable.ww_planned));
			} else {
				view.setImageResource(R.drawable.ww_planned);
			}
		} catch (Exception ex) {

			Log.e("UpdatePlannedTransactionsIcon", ex.toString());
		}
	}

	/**
	 * The order of these entries is what RunContextMenuOperation relies on: 0 add, 1 edit, 2
	 * delete, 3 copy.
	 */
	private List<GenericUIListModel> BuildContextMenuItems(
			TransactionModel clickedtransactionItem) {

		List<GenericUIListModel> operationNames = new ArrayList<GenericUIListModel>();
		GenericUIListModel operation = new GenericUIListModel();
		operation.ItemName = getActivity().getString(R.string.AddNewTransaction);
		operationNames.add(operation);

		operation = new GenericUIListModel();
		operation.ItemName = getActivity().getString(R.string.EditTransaction);
		operationNames.add(operation);

		operation = new GenericUIListModel();
		operation.ItemName = getActivity().getString(R.string.DeleteTransaction);
		operationNames.add(operation);

		// Copy is offered only for items with no SavingGUIDID and a DebtID of -1, so for such
		// items the menu has three entries and index 3 cannot be chosen.
		if (clickedtransactionItem.SavingGUIDID == null
				&& clickedtransactionItem.DebtID == -1) {
			operation = new GenericUIListModel();
			operation.ItemName = getActivity().getString(R.string.CopyTransaction);
			operationNames.add(operation);
		}

		return operationNames;
	}

	/**
	 * Carries out the long-press menu choice 'which' against the entered or planned store,
	 * depending on selectedView. A null item does nothing, as does any index outside 0 to 3.
	 */
	private void RunContextMenuOperation(TransactionModel clickedtransactionItem,
			int which) {

		TransactionDAL transDal = new TransactionDAL(getActivity());
		PlannedTransactionsDAL plannedDal = new PlannedTransactionsDAL(getActivity());

		if (clickedtransactionItem != null) {

			Intent intent;

			switch (which) {
			// Add opens the editor without a TransactionID extra.
			case 0:
				if (selectedView == eViewState.EnteredTransactions) {
					intent = new Intent(getActivity(),
							TransactionManagementActivity.class);
				} else {
					intent = new Intent(getActivity(),
							EditPlannedTranaction.class);
				}
				intent.putExtra("widgetCall", false);

				startActivity(intent);
				break;
			case 1:
				if (selectedView == eViewState.EnteredTransactions) {
					intent = new Intent(getActivity(),
							TransactionManagementActivity.class);
				} else {
					intent = new Intent(getActivity(),
							EditPlannedTranaction.class);
				}
				intent.putExtra("TransactionID",
						clickedtransactionItem.TransactionID);
				intent.putExtra("widgetCall", false);
				startActivity(intent);
				break;
			case 2:

				if (selectedView == eViewState.EnteredTransactions) {
					transDal.DeleteTransaction(clickedtransactionItem);
				} else {
					plannedDal.DeleteTransaction(clickedtransactionItem);
				}
				NotifyWidgetOnDatachnage();
				// onResume is called directly to reload the list, total, icon and spinners after
				// the delete.
				onResume();
				break;

			case 3:
				// An id of -1 and a new random GUID give the copy an identity separate from the
				// source before it is saved.
				clickedtransactionItem.TransactionID = -1;
				clickedtransactionItem.GuidID = UUID.randomUUID().toString();
				// Moves the copy's timestamp one millisecond past the source's, so the two do not
				// share an exact time.
				clickedtransactionItem.TransactionDate.setTime(clickedtransactionItem.TransactionDate.getTime() + 1);
				// The listed amount is stored signed; the save applies the sign again.
				clickedtransactionItem.TransactionAmmount = Math.abs(clickedtransactionItem.TransactionAmmount);
				if (selectedView == eViewState.EnteredTransactions) {

					transDal.SaveTransaction(clickedtransactionItem);
					intent = new Intent(getActivity(),
							TransactionManagementActivity.class);
				} else {
					plannedDal.SaveTransaction(clickedtransactionItem);
					intent = new Intent(getActivity(),
							EditPlannedTranaction.class);
				}
				NotifyWidgetOnDatachnage();
				// The editor then opens on the copy so the user can adjust it.
				intent.putExtra("TransactionID",
						clickedtransactionItem.TransactionID);
				intent.putExtra("widgetCall", false);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Loads every planned transaction, updates the total and binds a new adapter that highlights
	 * expired items. Tapping a row opens EditPlannedTranaction; long-pressing opens the context
	 * menu.
	 */
	private void RebuildPlannedTransactionsList() {

		PlannedTransactionsDAL plannedDal = new PlannedTransactionsDAL(getActivity());
		List<TransactionModel> items = plannedDal.GetAllPlannedTransactions();
		buildTotal(items);
		TransactionsAdapter adapter = new TransactionsAdapter(getActivity(),
				R.layout.list_item_fragments_transaction, items);

		adapter.highlightExpired = true;
		yourListView = (ListView) rootView.findViewById(R.id.transactionsListView);

		yourListView.setEmptyView(getActivity().findViewById(R.id.EmptyTextView));

		yourListView.setAdapter(adapter);

		// The empty text separates "no planned transactions in the database" (NoDataTransactions)
		// from "none returned" (NoData).
		if (items.size() == 0) {
			TextView tw = (TextView) getActivity().findViewById(R.id.EmptyTextView);
			if (DbHelper.GetTotalPlannedTransactions(
					DbHelper.getInstance(getActivity()).getReadableDatabase()) == 0) {
				tw.setText(getActivity().getString(R.string.NoDataTransactions));
			} else {
				tw.setText(getActivity().getString(R.string.NoData));
			}
		}

		yourListView.setLongClickable(true);

		yourListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				final TransactionModel clickedtransactionItem = (TransactionModel) yourListView.getItemAtPosition(position);

				List<GenericUIListModel> operationNames = BuildContextMenuItems(clickedtransactionItem);

				ContextMenuAdapter menuAdapter = new ContextMenuAdapter(
						getActivity(), R.layout.list_item_contextmenu,
						operationNames);

				SelectItemDialog dlg = new SelectItemDialog();

				dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
					@Override
					public void OnClose(int which) {
						RunContextMenuOperation(clickedtransactionItem, which);
					}
				});

				dlg.Show(getActivity(), getString(R.string.Transaction), menuAdapter);
				return true;
			}
		});

		yourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Remembered so the list scrolls back to this row after the editor closes and
				// onResume rebuilds.
				selectedPlannedItemPosition = position;
				TransactionModel item = (TransactionModel) yourListView.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(), EditPlannedTranaction.class);

				intent.putExtra("TransactionID", item.TransactionID);
				startActivity(intent);
			}
		});

		// Scrolls to the remembered row once, then forgets it so later rebuilds start at the top.
		SmoothScrool(yourListView, selectedPlannedItemPosition);
		selectedPlannedItemPosition = -1;
	}

	/**
	 * Loads entered transactions by the first filter that applies: a non-null search string wins,
	 * then a start date with the range start to end, otherwise the topItems limit. For example,
	 * (50, null, null, null) asks for 50 rows, while (0, d1, d2, null) ignores the 0.
	 */
	private void RebuildTransactionsList(int topItems, Date start, Date end,
			String searchString) {

		TransactionDAL transDal = new TransactionDAL(getActivity());

		List<TransactionModel> items;
		if (searchString != null)
			items = transDal.SearchAllTransactions(searchString);
		else {
			if (start == null)
				items = transDal.GetAllTransactions(topItems);
			else
				items = transDal.GetAllTransactions(start, end);
		}
		buildTotal(items);
		TransactionsAdapter adapter = new TransactionsAdapter(getActivity(),
				R.layout.list_item_fragments_transaction, items);

		yourListView = (ListView) rootView.findViewById(R.id.transactionsListView);

		yourListView.setEmptyView(getActivity().findViewById(R.id.EmptyTextView));
		yourListView.setAdapter(adapter);

		// Same empty-text rule as the planned list: NoDataTransactions when the database holds no
		// transactions at all, NoData when the filter left none.
		if (items.size() == 0) {
			TextView tw = (TextView) getActivity().findViewById(R.id.EmptyTextView);
			if (DbHelper.GetTotalTransactions(
					DbHelper.getInstance(getActivity()).getReadableDatabase()) == 0) {
				tw.setText(getActivity().getString(R.string.NoDataTransactions));
			} else {
				tw.setText(getActivity().getString(R.string.NoData));
			}
		}

		yourListView.setLongClickable(true);

		yourListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				final TransactionModel clickedtransactionItem = (TransactionModel) yourListView
						.getItemAtPosition(position);

				List<GenericUIListModel> operationNames = BuildContextMenuItems(clickedtransactionItem);
				ContextMenuAdapter menuAdapter = new ContextMenuAdapter(
						getActivity(), R.layout.list_item_contextmenu,
						operationNames);

				SelectItemDialog dlg = new SelectItemDialog();

				dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

					@Override
					public void OnClose(int which) {
						RunContextMenuOperation(clickedtransactionItem, which);
					}
				});
				dlg.Show(getActivity(), getString(R.string.Transaction), menuAdapter);

				return true;
			}
		});

		yourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Same scroll-back mechanism as the planned list, using its own static field.
				selectedCurrentItemPosition = position;
				TransactionModel item = (TransactionModel) yourListView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),TransactionManagementActivity.class);
				intent.putExtra("TransactionID", item.TransactionID);
				intent.putExtra("widgetCall", false);
				startActivity(intent);
			}
		});

		SmoothScrool(yourListView, selectedCurrentItemPosition);
		selectedCurrentItemPosition = -1;
	}

	/**
	 * Restores the list position after an adapter swap; -1 means there is nothing to restore.
	 * setSelection is posted so it runs after the list has laid out the new adapter, and errors
	 * are only logged.
	 */
	private void SmoothScrool(ListView listView, int position) {

		if (position != -1)
			try {
				listView.clearFocus();

				Runnable r = new Runnable() {
					public void run() {
						listView.setSelection(position);
					}
				};

				listView.post(r);
			} catch (Throwable e) {
				Log.e("Scroll", e.toString());
			}
	}

	/**
	 * Limit-only overload used for spinner positions 0 to 3 and for resets.
	 */
	private void RebuildTransactionsList(int topItems) {
		RebuildTransactionsList(topItems, null, null, null);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragmet_transactions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_Transaction_Add:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/* Handles showing Dialog for date picking. */
	private class PickDate implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Start picks are set to 00:00:00.000 and end picks to 23:59:59.999, so a range such
			// as the 3rd to the 5th covers all three days in full.
			if (isStartDate) {
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startDate = cal.getTime();
				isStartDate = false;
				// Opens the second picker for the end date at once; nothing is saved until the end
				// date is set.
				SelectDateItemClick();
			} else {

				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				endDate = cal.getTime();

				// The position and both bounds are saved as milliseconds before the rebuild.
				// InitCurrentTransactionUI reads these back for position 4.
				settingDAL.setSharedPreferencesSeting("TransactionFilter",String.valueOf(currPosition));
				settingDAL.setSharedPreferencesSeting("TransactionFilterStartDate",String.valueOf(DbHelper.DateToMiliseconds(startDate)));
				settingDAL.setSharedPreferencesSeting("TransactionFilterEndDate",String.valueOf(DbHelper.DateToMiliseconds(endDate)));

				try {
					RebuildTransactionsList(0, startDate, endDate,null);
					InitFilter(startDate, endDate,null);
				} catch (Exception e) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage(R.string.ListTooLong);
					alert.setTitle(R.string.Error);
					alert.show();
					ResetFilter();
				}
			}
		}
	}
	
	/* Open show DatePicker dialog. */
	private void SelectDateItemClick() {

		// Seeds the picker with the bound being edited, or today if it is unset, then clears that
		// bound. The dismiss listener treats a bound that is still null as a cancel.
		Calendar cal = Calendar.getInstance();

		InitFilter(startDate, endDate,null);

		if (isStartDate) {
			if (startDate != null) {
				cal.setTime(startDate);
			} else {
				cal.setTime(new Date());
			}
			startDate = null;
		} else {
			if (endDate != null) {
				cal.setTime(endDate);
			} else {
				cal.setTime(new Date());
			}
			endDate = null;
		}

		DatePickerDialog dlg = new DatePickerDialog(getActivity(),
				android.R.style.Theme_Dialog, new PickDate(),
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		if (isStartDate) {
			dlg.setTitle(R.string.SelectStartDate);
			dlg.setOnDismissListener(mOnDismissStartListener);
		} else {
			dlg.setTitle(R.string.SelectEndDate);
			dlg.setOnDismissListener(mOnDismissEndListener);
		}

		dlg.show();
	}

	/**
	 * DatePickerDialog calls onDateSet before the dialog is dismissed, so a confirmed pick has
	 * already filled startDate when this check runs.
	 */
	private DialogInterface.OnDismissListener mOnDismissStartListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if (startDate == null) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.ResetbackToDefault),
						Toast.LENGTH_LONG).show();
				ResetFilter();
			}

		}
	};

	/**
	 * Same cancel check as the start listener, applied to endDate.
	 */
	private DialogInterface.OnDismissListener mOnDismissEndListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if (endDate == null) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.ResetbackToDefault),
						Toast.LENGTH_LONG).show();
				ResetFilter();
			}
		}
	};

	/**
	 * Returns to filter position 0 (the latest 20 rows) in both the preference and the spinner,
	 * and hides the filter bar. currPosition is updated before the spinner delivers its own
	 * selection callback, so that callback is ignored.
	 */
	private void ResetFilter() {
		Spinner spinner = (Spinner) rootView.findViewById(R.id.transactionFilterSpinner);
		settingDAL.setSharedPreferencesSeting("TransactionFilter", "0");
		spinner.setSelection(0);
		currPosition = spinner.getSelectedItemPosition();
		RebuildTransactionsList(GetTopFilteredItems(currPosition));
		((LinearLayout) rootView.findViewById(R.id.FilterLayout)).setVisibility(View.GONE);
	}

	/**
	 * Returns the rate from the first currency to the second. CurrencyDAL is queried only the
	 * first time an ordered pair is requested during the current buildTotal. For example, 40 rows
	 * in currency 3 with default 1 cost one GetExchangeRate call, while a later (1, 3) lookup is a
	 * separate entry.
	 */
	private float GetExchangeRateCached(int firstCurrencyId, int secondCurrencyId)
	{
		for (ExchangeRateModel rate : cachedRates)
		{
			if (rate.SourceCurrencyId == firstCurrencyId && rate.DestinationCurrencyId == secondCurrencyId)
				return rate.Rate;
		}
		float rate = curDal.GetExchangeRate(firstCurrencyId, secondCurrencyId);
		ExchangeRateModel model = new ExchangeRateModel();
		model.SourceCurrencyId = firstCurrencyId;
		model.DestinationCurrencyId = secondCurrencyId;
		model.Rate = rate;
		cachedRates.add(model);

		return rate;
	}

	/**
	 * Sums the listed transactions into the total label. With a default currency, each amount is
	 * converted at its currency's rate, and a transfer also adds TransferToAmmount at the
	 * destination account's currency rate (currency id 0 if that account has none). For example,
	 * -40 at rate 1.2 plus a transfer-in of 40 at rate 1.2 gives -48 + 48 = 0. Without a default
	 * currency, raw amounts are added and no currency name is shown.
	 */
	private void buildTotal(List<TransactionModel> transactions) {
		// A new cache on each call, so rates changed since the last rebuild are picked up.
		cachedRates = new ArrayList<>();
		TextView total = (TextView) getActivity().findViewById(R.id.TextViewTotal);
		// Hidden for an empty list, though the text is still computed.
		if (transactions.size()>0)
			total.setVisibility(View.VISIBLE);
		else
			total.setVisibility(View.GONE);
		total.setText(String.valueOf(150503.98f));
		CurrencyModel defaultCurrency = curDal.GetDefaultCurrency();
		if (defaultCurrency != null) {
			float finalTotal = 0;
			for (TransactionModel t : transactions) {
				if (t.TransferToAccountID > 0) {

					CurrencyModel accountCurrency = curDal.GetAccountCurrency(t.TransferToAccountID);
					int accountCurreencyID = 0;
					if (accountCurrency != null)
						accountCurreencyID = accountCurrency.ID;

					float rate = GetExchangeRateCached(accountCurreencyID, defaultCurrency.ID);

					float moneyInTransfer = t.TransferToAmmount;
					finalTotal = finalTotal + (moneyInTransfer * rate);
				}
				float rate = GetExchangeRateCached(t.CurrencyID, defaultCurrency.ID);
				float money = t.TransactionAmmount;
				finalTotal = finalTotal + (money * rate);
			}
			total.setText(getActivity().getString(R.string.TotalDef) + nf.format(finalTotal)+ " " + defaultCurrency.Name);
		} else {
			float finalTotal = 0;
			for (TransactionModel t : transactions) {
				if (t.TransferToAccountID > 0) {
					float moneyInTransfer = t.TransferToAmmount;
					finalTotal = finalTotal + moneyInTransfer;
				}
				float money = t.TransactionAmmount;
				finalTotal = finalTotal + money;
			}
			total.setText(getActivity().getString(R.string.TotalDef) + nf.format(finalTotal));
		}
	}

	/**
	 * Pushes a data change out. It starts MoneyNotificationService when NotificationsEnabled is on
	 * (default true), tells every Money and Budget widget that its list collection changed, and
	 * broadcasts APPWIDGET_UPDATE with all IncomeExpense widget ids to that provider.
	 */
	private void NotifyWidgetOnDatachnage() {

		if (Boolean.valueOf(new SettingsDAL(getActivity())
				.GetSetting("NotificationsEnabled", String.valueOf(true)))) {
			Intent serviceIntent = new Intent(getActivity(),
					MoneyNotificationService.class);
			getActivity().startService(serviceIntent);
		}

		int[] AllMoneyWidgetIds = AppWidgetManager.getInstance(
				getActivity().getApplication()).getAppWidgetIds(
				new ComponentName(getActivity().getApplication(),
						MoneyWidget.class));

		for (int widgetId : AllMoneyWidgetIds) {
			AppWidgetManager.getInstance(getActivity().getApplication())
					.notifyAppWidgetViewDataChanged(widgetId,
							R.id.accountListViewWidget);
		}

		int[] AllBudgetWidgetIds = AppWidgetManager.getInstance(
				getActivity().getApplication()).getAppWidgetIds(
				new ComponentName(getActivity().getApplication(),
						BudgetWidget.class));

		for (int widgetId : AllBudgetWidgetIds) {
			AppWidgetManager.getInstance(getActivity().getApplication())
					.notifyAppWidgetViewDataChanged(widgetId,
							R.id.BudgetListViewWidget);
		}

		final int[] AllIncomeExpenseWidgetIds = AppWidgetManager.getInstance(
				getActivity().getApplication()).getAppWidgetIds(
				new ComponentName(getActivity().getApplication(),
						IncomeExpenseWidget.class));

		// IncomeExpense widgets are refreshed by an explicit update broadcast to their provider
		// rather than by a collection change notification.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				null, getActivity(), IncomeExpenseWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				AllIncomeExpenseWidgetIds);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Sets up the quick-add control from SHOW_QUICK_TRANSACTION_BUTTON (default "True"). The
	 * entered view shows a category spinner; the planned view shows a plain button that opens the
	 * editor. When the setting is off, both are hidden.
	 */
	private void InitActionSpinner() {
		SettingsDAL settingDAL = new SettingsDAL(getActivity());
		final Spinner spinnerAction = (Spinner) getActivity().findViewById(R.id.floatingSpinnerAction);
		ImageView imageActionBtn = (ImageView) getActivity().findViewById(R.id.floatingImageAction);
		Boolean showActionButton = Boolean.valueOf(settingDAL.getSharedPreferencesSetting("SHOW_QUICK_TRANSACTION_BUTTON", "True"));
		if(showActionButton) {
			imageActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditTransaction();
				}
			});
			if (selectedView == eViewState.EnteredTransactions)
			{
				imageActionBtn.setVisibility(View.GONE);
				spinnerAction.setVisibility(View.VISIBLE);
			}
			else
			{
				imageActionBtn.setVisibility(View.VISIBLE);
				spinnerAction.setVisibility(View.GONE);
			}

			// The adapter order comes from GetCategories: index 0 is the blank resting entry, 1 is
			// edit, and 2 onward are real categories.
			spinnerAction.setAdapter(new ActionSpinnerAdapter(getActivity(), R.layout.spinner_action_item, categories));
			// Arms the guard so the callback caused by attaching the adapter and calling
			// setSelection(0) does not trigger an action.
			disableSpinner = true;
			spinnerAction.setSelection(0);
			spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					if (disableSpinner) {
						disableSpinner = false;
					} else {
						// For example, picking index 4 quick-adds with categories.get(4), while
						// index 1 opens the full editor. Afterwards the spinner returns to the
						// blank entry with the guard armed.
						if (i == 1)
							EditTransaction();
						else
							AddNewTransaction(categories.get(i));
						disableSpinner = true;
						spinnerAction.setSelection(0, false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		}
		else
		{
			imageActionBtn.setVisibility(View.GONE);
			spinnerAction.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the editor for a new item of the current view, without a TransactionID extra.
	 */
	private void EditTransaction() {
		Intent intent;
		if (selectedView == eViewState.EnteredTransactions)
			intent = new Intent(getActivity(), TransactionManagementActivity.class);
		else
			intent = new Intent(getActivity(), EditPlannedTranaction.class);
		intent.putExtra("widgetCall", false);
		startActivity(intent);
	}

	/**
	 * Prepares a quick transaction for the chosen category. It uses the default account for the
	 * subcategory when one is set (SubCategoryID not -1), otherwise for the category, with the
	 * current time and the absolute value of GetSmartTransactionAmmount as the suggested amount.
	 * Nothing is saved until the amount dialog is confirmed.
	 */
	private void AddNewTransaction(GeneralisedCategoryModel cat) {
		if(cat != null) {
			TransactionDAL tr = new TransactionDAL(getActivity());
			AccountsDAL accDal = new AccountsDAL(getActivity());
			AccountModel accountModel = null;
			transation = tr.GetNewTransaction();
			transation.Category = cat;
			if (transation.Category.SubCategoryID != -1)
				accountModel = accDal.GetDefaultAccountForCategoryOrSubcategory(-1, transation.Category.SubCategoryID);
			else
				accountModel = accDal.GetDefaultAccountForCategoryOrSubcategory(transation.Category.CategoryID, -1);
			if (accountModel != null)
				transation.AccountID = accountModel.Id;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			transation.TransactionDate = cal.getTime();
			float smartAmount = tr.GetSmartTransactionAmmount(cat);
			// Stored as a positive number to be the dialog's starting value; the dialog's result
			// replaces it.
			transation.TransactionAmmount = Math.abs(smartAmount);
			SetAmountItemClick();
		}
	}

	/**
	 * Builds the action spinner list by putting two synthetic entries in front of the DAL's
	 * categories. A blank CategoryID -3 entry at index 0 is the resting selection, and an edit
	 * entry (CategoryID -2, edit icon) sits at index 1. With five real categories, the list has
	 * seven entries.
	 */
	private ArrayList<GeneralisedCategoryModel> GetCategories()
	{
		ArrayList<GeneralisedCategoryModel> data = new ArrayList<>();
		GeneralisedCategoryModel model = new GeneralisedCategoryModel();
		model.CategoryID = -2;
		model.CategoryName = "";
		model.SubCategoryID = -1;
		model.IconID = R.drawable.vwww_edit_icon;
		List<GeneralisedCategoryModel> categories = catDAL.GetAllConcatenatedIncomeExpenseCategories();
		// The list returned by the DAL is used from here on and receives the two inserts below.
		data = (ArrayList)categories;
		model.CategoryName = getActivity().getString(R.string.EditTransaction);
		data.add(0, model);
		model = new GeneralisedCategoryModel();
		model.CategoryID = -3;
		// Inserted second so it lands at index 0 and pushes the edit entry to index 1.
		data.add(0, model);
		return data;
	}

	/**
	 * Prompts for the amount, starting from the suggested value. On confirm, it saves through
	 * TransactionDAL, refreshes the widgets and rebuilds the current view.
	 */
	private void SetAmountItemClick() {
		EnterAmmountDialog dlg = new EnterAmmountDialog();

		dlg.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
			@Override
			public void OnClose(float amount) {

				if (transation != null) {
					transation.TransactionAmmount = amount;

					transDAL.SaveTransaction(transation);
					NotifyWidgetOnDatachnage();
					if (selectedView == eViewState.EnteredTransactions)
						InitCurrentTransactionUI();
					else
						InitPlannedTransactionsUI();
				}
			}
		});
		if (transation != null)
			dlg.Show(getActivity(), getString(R.string.SetAmmount),
					transation.TransactionAmmount);
	}

	/**
	 * Maps filter spinner positions to a row limit: 0 gives 20, 1 gives 50, 2 gives 100. Any other
	 * position yields -1, which callers pass on to GetAllTransactions.
	 */
	private int GetTopFilteredItems(int position) {

		switch (position) {
		case 0:
			return 20;
		case 1:
			return 50;
		case 2:
			return 100;
		default:
			return -1;
		}
	}
}
