/*
 * Builds a new debt record through a list of editable fields and saves it from the action bar
 * menu. onCreate creates a DebtModel with DebtDAL.NewItem for the type passed in the "DebtType"
 * intent extra, and loads its account. Each row carries a numeric ItemId, and the click listener
 * maps that id to an editing dialog. Each dialog's close callback writes the value into debtItem,
 * account or createInitialTransaction, then calls InitUI, which rebuilds the whole list from that
 * state. Saving passes debtItem and createInitialTransaction to DebtDAL.UpdateItem, then refreshes
 * notifications and widgets before the activity finishes.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Adapters.SelectDebtAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.LocationDescription;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewDebtActivity extends Activity {
	/**
	 * Same object as this; kept so the background location thread and the inner Runnables can pass
	 * a Context to LocationHelper.
	 */
	private Context ctx;
	private DebtModel debtItem;
	private DebtDAL dDal;
	private AccountsDAL accDal;
	private CategoryDAL catDal;
	/**
	 * Account currently chosen for the debt. It is kept in step with debtItem.AccountID and
	 * supplies the name, icon and currency shown in the list.
	 */
	private AccountModel account;
	/**
	 * Passed to DebtDAL.UpdateItem on save. It starts true and only the switch dialog changes it.
	 */
	private boolean createInitialTransaction = true;
	/**
	 * Tells the shared PickDate listener which date to overwrite. Each date-picker opener sets it
	 * just before showing its dialog.
	 */
	private boolean IsReturnDate = false;
	/**
	 * Makes RefreshLocation start its lookup at most once per activity instance, although InitUI
	 * calls it on every redraw.
	 */
	private boolean locationRequested = false;
	private NumberFormat nf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		ctx = this;
		// Set layout resource
		setContentView(R.layout.activity_new_debt);
		dDal = new DebtDAL(this);
		accDal = new AccountsDAL(this);
		catDal = new CategoryDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);

		// Setup back arrow
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.NewDebtActivityTitle);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.icon_036);

		// Get debt type
		Intent intent = getIntent();
		// The extra holds the ordinal of a DebtType; when it is absent, the ordinal of OtherToMe
		// is used. Any other number must be a valid index into values().
		DebtModel.DebtType dType = DebtModel.DebtType.values()[intent
				.getIntExtra("DebtType", DebtModel.DebtType.OtherToMe.ordinal())];
		debtItem = dDal.NewItem(dType);
		// The new item already carries an AccountID from NewItem, so the list can show an account
		// before the user picks one.
		this.account = accDal.GetAccount(debtItem.AccountID);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		SecurityHelper.CheckAuthorization(this);
		// The list is rebuilt on every resume, so values changed while the activity was paused are
		// shown.
		InitUI();
	}

	/**
	 * Returns the rows in display order. ItemId values do not follow that order (the type row is
	 * first with id 7), and each id must match a case in the click switch in InitUI.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> result = new ArrayList<GenericUIListModel>();

		// Debt type: IOWE/ILEND
		GenericUIListModel item2 = new GenericUIListModel();
		item2.ItemName = getString(R.string.DebtType);

		// Any type other than MeToOthers gets the "lent" label.
		if (debtItem.dType == DebtModel.DebtType.MeToOthers) {
			item2.ItemValue = getString(R.string.DeptTypeSelectIOWE);
		} else {
			item2.ItemValue = getString(R.string.DeptTypeSelectILENT);
		}

		item2.ImageResourceID = R.drawable.wedit_32_32;
		item2.ItemId = 7;
		result.add(item2);

		// Debt name edit button
		GenericUIListModel item1 = new GenericUIListModel();
		if (debtItem.dType == DebtModel.DebtType.MeToOthers) {
			item1.ItemName = getString(R.string.MeToOtherAdd);
		} else {
			item1.ItemName = getString(R.string.OtherToMeAdd);
		}
		item1.ItemValue = debtItem.Whom;
		item1.ImageResourceID = R.drawable.wedit_32_32;
		item1.ItemId = 1;
		result.add(item1);

		// Debt date edit button
		GenericUIListModel item3 = new GenericUIListModel();
		item3.ItemName = getString(R.string.dateDef);
		item3.ItemValue = GetDateString(debtItem.date);
		item3.ImageResourceID = R.drawable.wdate;
		item3.ItemId = 2;
		result.add(item3);

		// Select account edit button
		GenericUIListModel item4 = new GenericUIListModel();
		item4.ItemName = getString(R.string.accountDef);
		// Reads the cached account, so onCreate or SelectAccountItemClick must have set it before
		// any redraw.
		item4.ItemValue = account.AccountName;
		item4.ImageResourceID = account.IconID;
		item4.ItemId = 3;
		result.add(item4);

		// Set amount edit button
		GenericUIListModel item5 = new GenericUIListModel();
		item5.ItemName = getString(R.string.DebtAmmount);
		// The currency name is appended directly to the number formatted by the app's
		// NumberFormat, with no separator.
		item5.ItemValue = nf.format(debtItem.InitialAmount)
				+ account.CurrencyName;
		item5.ImageResourceID = R.drawable.wedit_32_32;
		item5.ItemId = 4;
		result.add(item5);

		// Set initial ammount on account
		GenericUIListModel item7 = new GenericUIListModel();
		if (debtItem.dType == DebtModel.DebtType.MeToOthers) {
			item7.ItemName = getString(R.string.PutDebtAmountonAccount);
		} else {
			item7.ItemName = getString(R.string.GetDebtAmountfromAccount);
		}
		// Shows the pending createInitialTransaction choice; this flag is not stored in debtItem.
		if (createInitialTransaction)
			item7.ItemValue = getString(R.string.yes);
		else
			item7.ItemValue = getString(R.string.no);
		item7.ImageResourceID = R.drawable.wedit_32_32;
		item7.ItemId = 6;
		result.add(item7);

		// Comments edit button
		GenericUIListModel item6 = new GenericUIListModel();
		item6.ItemName = getString(R.string.commentsDef);
		item6.ItemValue = debtItem.Comments;
		item6.ImageResourceID = R.drawable.wedit_32_32;
		item6.ItemId = 5;
		result.add(item6);

		// Reminder Date
		GenericUIListModel item9 = new GenericUIListModel();
		item9.ItemName = getString(R.string.Reminder);
		// Date(0), the epoch, marks "no reminder". Only a date after the epoch is shown; the epoch
		// or anything earlier reads as NotSet.
		if (debtItem.ReturnDate.compareTo(new Date(0)) > 0) {
			item9.ItemValue = GetDateString(debtItem.ReturnDate);
		} else {
			item9.ItemValue = getString(R.string.NotSet);
		}
		item9.ImageResourceID = R.drawable.wdate;
		item9.ItemId = 8;
		result.add(item9);

		return result;
	}

	/**
	 * Creates a new adapter and a new click listener on every call rather than updating the
	 * existing ones; this rebuild is how each edit appears on screen.
	 */
	private void InitUI() {
		RefreshLocation();
		GenericManagementAdapter adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList());
		ListView lView = (ListView) findViewById(R.id.EditDebtListView);
		lView.setAdapter(adapter);

		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked row is looked up by position and dispatched by its ItemId, so rows
				// can be reordered without changing this switch.
				ListView lView = (ListView) findViewById(R.id.EditDebtListView);
				GenericUIListModel model = (GenericUIListModel) lView
						.getItemAtPosition(position);
				switch (model.ItemId) {
				case 1:
					EnterNameItemClick();
					break;
				case 2:
					SelectDateItemClick();
					break;
				case 3:
					SelectAccountItemClick();
					break;
				case 4:
					SetAmountItemClick();
					break;
				case 5:
					EnterCommentsItemClick();
					break;
				case 6:
					SetInitialAmmountItemClick();
					break;
				case 7:
					SelectDebtTypeItemClick();
					break;
				case 8:
					SelectRetunrDateItemClick();
					break;
				default:
					break;
				}

			}
		});

	}

	private void EnterNameItemClick() {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String value) {
				debtItem.Whom = value;
				InitUI();
			}
		});
		// The dialog title follows the debt type, the same way the name row is labeled in
		// BuildItemsList.
		dialog.Show(this, debtItem.dType == DebtModel.DebtType.MeToOthers ? getString(R.string.MeToOtherAdd)
				: getString(R.string.OtherToMeAdd), debtItem.Whom);
	}

	private void SelectDateItemClick() {
		Calendar calendar = Calendar.getInstance();
		// Must be reset here because PickDate is shared with the reminder picker, and the flag
		// keeps whatever value the last opened picker set.
		IsReturnDate = false;
		calendar.setTime(debtItem.date);
		DatePickerDialog pickerDialog;
		// Under the Classic theme the picker gets an explicit dialog style; otherwise it uses the
		// default theme.
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			pickerDialog = new DatePickerDialog(this, android.R.style.Theme_Dialog,new PickDate(),
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		else
			pickerDialog = new DatePickerDialog(this, new PickDate(),
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.setTitle(getString(R.string.SelectDate));
		pickerDialog.show();
	}
	
	private void SelectRetunrDateItemClick()
	{
		Calendar calendar = Calendar.getInstance();
		IsReturnDate = true;
		
		// When no reminder is set (the epoch marker), the picker opens on today; otherwise it
		// opens on the stored reminder.
		if ((debtItem.ReturnDate.compareTo(new Date(0)) == 0))
		{
			calendar.setTime(new Date());
		}
		else
		{
			calendar.setTime(debtItem.ReturnDate);
		}
		DatePickerDialog pickerDialog;
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			pickerDialog = new DatePickerDialog(this, android.R.style.Theme_Dialog,new PickDate(),
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		else
			pickerDialog = new DatePickerDialog(this, new PickDate(),
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.setTitle(getString(R.string.SelectDate));
		// The negative button is replaced with NotSet, which writes the epoch marker back so
		// BuildItemsList shows the reminder as not set.
		pickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.NotSet), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE)
				{
					debtItem.ReturnDate = new Date(0);
					InitUI();
				}
			}
		});
		pickerDialog.show();
	}

	private void SelectAccountItemClick() {
		// Declared final so the close callback can map the chosen position back to an AccountModel
		// in this same list.
		final List<AccountModel> accounts = accDal.GetAllAccountsList(false);
		SelectAccountAdapter adapter = new SelectAccountAdapter(this,
				R.layout.list_item_dialog_select_account, accounts);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int position) {
				// Both the cached account and the item's AccountID are updated, so the displayed
				// account and the saved record agree.
				account = accounts.get(position);
				debtItem.AccountID = account.Id;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SelectAccount), adapter);
	}

	private void SelectDebtTypeItemClick() {
		// Two throwaway DebtModels exist only to feed the adapter: dType holds the choice and Whom
		// holds its label. Position 0 is MeToOthers and position 1 is OtherToMe.
		final List<DebtModel> typeItems = new ArrayList<DebtModel>();
		DebtModel model = new DebtModel();
		model.dType = DebtModel.DebtType.MeToOthers;
		model.Whom = getString(R.string.DeptTypeSelectIOWE);
		typeItems.add(model);

		model = new DebtModel();
		model.dType = DebtModel.DebtType.OtherToMe;
		model.Whom = getString(R.string.DeptTypeSelectILENT);
		typeItems.add(model);

		SelectDebtAdapter adapter = new SelectDebtAdapter(this,
				R.layout.list_item_dialog_select_account, typeItems);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int position) {
				// Only the type is copied. The redraw then relabels the name row and the
				// account-transaction row to match it.
				debtItem.dType = typeItems.get(position).dType;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.DebtType), adapter);
	}

	private void EnterCommentsItemClick() {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String value) {
				debtItem.Comments = value;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterComments), debtItem.Comments);
	}

	private void SetInitialAmmountItemClick() {
		SwitchDialog dialog = new SwitchDialog();
		dialog.setCloseDialogEventObserver(new SwitchDialog.CloseSwitchDialogEvent() {

			@Override
			public void OnClose(boolean value) {
				createInitialTransaction = value;
				InitUI();
			}
		});
		// The title is the same type-dependent label that BuildItemsList uses, prefixed with two
		// spaces.
		dialog.Show(
				this,
				"  "
						+ (debtItem.dType == DebtModel.DebtType.MeToOthers ? getString(R.string.PutDebtAmountonAccount)
								: getString(R.string.GetDebtAmountfromAccount)),
				createInitialTransaction);
	}

	private void SetAmountItemClick() {
		EnterAmmountDialog dialog = new EnterAmmountDialog();
		dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {

			@Override
			public void OnClose(float value) {
				// The float from the dialog is stored unchanged as the debt's initial amount.
				debtItem.InitialAmount = value;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SetAmmount), debtItem.InitialAmount);
	}

	private String GetDateString(Date date) {
		// Uses the device's locale-specific date format from android.text.format.DateFormat.
		return DateFormat.getDateFormat(getApplicationContext()).format(date);
	}

	/**
	 * Runs after a save. It starts the notification service when enabled, tells each MoneyWidget
	 * to reload its account list view, and sends an update broadcast to every IncomeExpenseWidget.
	 */
	private void NotifyWidgetOnDatachnage() {
		// The setting defaults to "true". Boolean.valueOf gives true only for "true" in any letter
		// case, so any other stored value skips the service.
		if (Boolean.valueOf(new SettingsDAL(this).GetSetting("NotificationsEnabled","true"))) {
			startService(new Intent(this, MoneyNotificationService.class));
		}

		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),MoneyWidget.class));
		for (int i : ids) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.accountListViewWidget);
		}

		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), IncomeExpenseWidget.class));

		// IncomeExpenseWidget instances get an explicit ACTION_APPWIDGET_UPDATE broadcast carrying
		// all their ids, rather than a per-view data-change notification.
		Intent updateWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateWidget);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_debt, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Closes the screen without calling UpdateItem, so none of the edits made here are
		// written.
		case R.id.menu_Debt_Delete:
			// Discard the new item
			finish();
			return true;
		case R.id.menu_Debt_Update:
			// Save item
			dDal.UpdateItem(debtItem, createInitialTransaction);
			NotifyWidgetOnDatachnage();
			finish();
			return true;
		case android.R.id.home:
			// Home click
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and removes the activities above it.
			// This case breaks to the super call instead of returning true.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void RefreshLocation() {
		// _id == -1 marks an item that has not been saved, so location is attached only to new
		// debts, and only once per activity instance.
		if (!locationRequested && debtItem._id == -1) {
			locationRequested = true;
			// The lookup runs off the UI thread. Its results go into debtItem on the UI thread, so
			// they are included only if they arrive before save.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final Location location = LocationHelper
								.GetLastLocation(ctx);
						if (location != null) {
							final LocationDescription ld = LocationHelper
									.GetLocationDescription(location, ctx);
							// The location fields are assigned on the UI thread, the same thread
							// that handles the dialogs and the save.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									debtItem.Latitude = location.getLatitude();
									debtItem.Longtitude = location.getLongitude();
									debtItem.LocationDescription = ld.FullAdress;
									debtItem.LocationShortDescription = ld.ShortDescription;
								}
							});
						}
					} catch (Throwable e) {
						// Any failure is only logged, and the debt is then saved without location
						// data.
						Log.e("GetLocation", "Error", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Single listener for both date pickers; IsReturnDate decides whether the result becomes the
	 * debt date or the reminder date.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker picker, int year, int month,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			// Only year, month and day are set, so the stored date keeps the current time of day.
			// The month is zero-based, as the picker supplies it.
			cal.set(year, month, dayOfMonth);
			if (IsReturnDate)
				debtItem.ReturnDate = cal.getTime();
			else
				debtItem.date = cal.getTime();
			
			InitUI();
		}
	}
}
