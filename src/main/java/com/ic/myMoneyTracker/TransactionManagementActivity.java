/*
 * Screen for creating or editing one transaction. It is opened with a TransactionID to edit, a
 * DebtID to record a debt payment, or intent extras such as Price, Comments and Date for a new
 * entry. onCreate builds the shared transation model and records its original accounts and
 * amounts. Each onResume calls InitUI, which rebuilds the list from BuildItemsList. Every row
 * carries an ItemId that the click listener routes to a dialog or child activity; most callbacks
 * edit transation and call InitUI again to redraw the previews. Save and delete go through
 * TransactionDAL, remove any marked photo file, refresh the widgets and finish the screen.
 */
package com.ic.myMoneyTracker;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Activities.EditAccounts;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Activities.EditCategory;
import com.ic.myMoneyTracker.Activities.EditCurrency;
import com.ic.myMoneyTracker.Activities.EditSubCategory;
import com.ic.myMoneyTracker.Activities.MainActivity;
import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCurrencyAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dal.TransactionDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.PhotoPreviewDialog;
import com.ic.myMoneyTracker.Dialogs.SelectGroupDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.DebtModel.DebtType;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.LocationDescription;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.Services.MoneyNotificationService;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;
import com.ic.myMoneyTracker.Widgets.IncomeExpenseWidget;
import com.ic.myMoneyTracker.Widgets.MoneyWidget;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionManagementActivity extends Activity {

	/**
	 * Static, so it outlives this screen and is shared by every instance. A new transaction takes
	 * its calendar date from here, and PickDate writes the chosen date back, so the next new entry
	 * opens on the last picked day.
	 */
	public static Date TransactionDate = new Date();
	private TransactionDAL transDAL;
	private TransactionModel transation;
	private AccountModel account;
	private DebtModel debt;
	private AccountsDAL accDAL;
	private CurrencyDAL currencyDAL;
	private DebtDAL dDal;
	private CategoryDAL catDAL;
	SettingsDAL settings;
	//Init data
	private int originalAccountID = 0;
	/**
	 * Snapshot of the destination account taken in onCreate. BuildItemsList compares it with the
	 * current accounts so that an edit is not counted twice in the balance preview, including when
	 * source and destination are swapped.
	 */
	private int originalTransferToAccountID = 0;
	/**
	 * Signed amount used in balance previews. FillInTypedAmount makes it positive for Income and
	 * negative for Expense and Transfer, so a single addition formula covers every category type.
	 */
	private float typedAmount = 0 ;
	/**
	 * The amount as loaded, before any smart default, and saved across orientation changes.
	 * BuildItemsList subtracts it from the account balance so the preview shows the balance as if
	 * the loaded transaction were replaced by the typed one.
	 */
	private float originalAmount = 0 ;
	private float typedTransferToAmount = 0 ;
	private float originalTransferToAmount = 0 ;

	private List<GeneralisedCategoryModel> categories;
	private List<AccountModel> accounts;
	private Context ctx;
	private Activity act;
	private NumberFormat nf;
	private boolean isWidgetCall;
	/**
	 * Set when the intent carries a Price extra of zero or more. It skips the smart amount default
	 * and keeps the task in front after save or delete.
	 */
	private boolean isExport = false;
	private boolean isDebtPayment = false;
	private boolean isCameraAvailable = false;
	/**
	 * First photo path the user deleted in the preview dialog. It is only removed from storage on
	 * save or delete, so leaving without saving keeps the file that the stored transaction still
	 * points to.
	 */
	private String filetoDelete = null;
	/**
	 * Guards RefreshLocation so the background lookup starts at most once, even though
	 * BuildItemsList runs on every redraw.
	 */
	private boolean locationRequested = false;
	/**
	 * True once an amount exists that must not be replaced: when editing, when an export Price
	 * arrived, or after the amount dialog closes. While false, a category change may overwrite the
	 * amount with the historical one.
	 */
	private boolean amountTyped = false;
	private CurrencyModel defaultCurrency;
	/**
	 * Remembers which account row opened the account picker, because the add-account result comes
	 * back later through onActivityResult and must be applied to the same side.
	 */
	private boolean isAccountTransfer = false;
	private LinearLayout adsLayout;
	private AdView adView;

	//Photo
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout picks it up.
		ThemeHelper.ApplyTheme(this);
		ctx = this;
		act = this;
		settings = new SettingsDAL(this);
		setContentView(R.layout.transactions_activity_manage_transaction);

		accDAL = new AccountsDAL(this);
		dDal = new DebtDAL(this);
		catDAL = new CategoryDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		transDAL = new TransactionDAL(this);
		currencyDAL = new CurrencyDAL(this);
		// Without a camera feature the "take photo" row is left out of the list.
		isCameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		ShowPlayServiceBannerAds();
		
		//ActionBar icon and visibility.
		Intent setIntent = getIntent();
		// -1 means no existing transaction; any other value selects edit mode.
		long editTransactionId = setIntent.getLongExtra("TransactionID", -1);
		// Defaults to true when the extra is absent. A widget call hides Up navigation, skips the
		// rate prompt and the authorization check in onResume, and sends the task to the back
		// after saving.
		isWidgetCall = setIntent.getBooleanExtra("widgetCall", true);

		ActionBar ab = getActionBar();

		if (editTransactionId != -1) { // Editing an existing transaction
			amountTyped = true;
			transation = transDAL.GetTransaction(editTransactionId);
			// An id that no longer loads falls back to a blank new transaction, so the screen can
			// still open.
			if (transation == null) {
				transation = transDAL.GetNewTransaction();
			}
			ab.setTitle(R.string.EditTransaction);
			if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
				ab.setIcon(R.drawable.amoney_48_48);
			}
			// A linked debt is loaded so that BuildItemsList can show the debt direction and
			// counterpart.
			if (transation.DebtID != -1) {
				debt = dDal.GetItem(transation.DebtID);
			}
		} else {

			// Without a transaction id, a DebtID extra switches to debt-payment mode; otherwise a
			// plain new transaction is built.
			int debtID = setIntent.getIntExtra("DebtID", -1);
			if (debtID == -1) { //New transaction
				//not passing transaction ID
				transation = transDAL.GetNewTransaction();
				Calendar calGlobalTime = Calendar.getInstance();
				calGlobalTime.setTime(TransactionDate);
				//Date is set from calendar but time is current time
				Calendar current = Calendar.getInstance();
				current.setTime(new Date());
				// Only the year, month and day come from the shared TransactionDate; the hour and
				// minute stay at the current time.
				current.set(calGlobalTime.get(Calendar.YEAR), calGlobalTime.get(Calendar.MONTH), calGlobalTime.get(Calendar.DATE));
				transation.TransactionDate = current.getTime();
				// The -1 default separates "no Price extra" from a Price of zero. Any Price that
				// is zero or more marks the call as an export with an amount already typed.
				if (setIntent.getFloatExtra("Price", -1) >= 0) {
					isExport = true;
					amountTyped = true;
				}
				//Settings from intent
				transation.TransactionAmmount = setIntent.getFloatExtra("Price", 0);
				transation.TransactionComments = setIntent.getStringExtra("Comments");
				FillAlternativeCurrencyAmount();
				// A positive Date extra in milliseconds overrides the calendar date set above.
				long dateInMilis = setIntent.getLongExtra("Date", -1);
				if (dateInMilis > 0) {
					transation.TransactionDate = DbHelper.DateFromMiliseconds(dateInMilis);
				}
			} else { //New transaction debt payment
				// Debt payment. The account, debt link and Debt category come from the debt
				// itself. The category direction follows the debt type: money owed to the user is
				// booked as Income, money the user owes as Expense.
				isDebtPayment = true;
				debt = dDal.GetItem(debtID);
				account = accDAL.GetAccount(debt.AccountID);
				transation = transDAL.GetNewTransaction();
				transation.AccountID = debt.AccountID;
				transation.DebtID = debt._id;
				transation.DebtInitialTransaction = false;
				transation.TransactionComments = "Dept Payment: " + debt.Whom;
				if (debt.dType == DebtType.OtherToMe) {
					transation.Category = catDAL.GetCategory("Debt", eCategoryType.Income);
					transation.TransactionComments = getString(R.string.PAymentDebtCommentOtherToMe) + " " + debt.Whom;
				} else {
					transation.Category = catDAL.GetCategory("Debt", eCategoryType.Expense);
					transation.TransactionComments = getString(R.string.PAymentDebtCommentMeToOther) + " " + debt.Whom;
				}
				if (setIntent.getBooleanExtra("FullPayment", false)) {
					// For a full payment the remaining balance is computed. For example,
					// InitialAmount 100 and AlreadySpend -30 give paid 30, so the amount is 70.
					// When paid already exceeds the initial amount, for example 120, the amount is
					// 0 rather than negative.
					float paidAmount = Math.abs(debt.AlreadySpend);
					if (paidAmount > debt.InitialAmount) { // Already paid more than the initial amount
						transation.TransactionAmmount = 0;
					} else {
						transation.TransactionAmmount = debt.InitialAmount - paidAmount;
					}
					FillAlternativeCurrencyAmount();
				}
				ab.setTitle(getString(R.string.MakePaymentTitle));
				if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
					ab.setIcon(R.drawable.icon_036);
				}
			}
		}

		// Up navigation and the rate prompt only appear when the screen was opened from inside the
		// app.
		if (isWidgetCall) {
			ab.setDisplayHomeAsUpEnabled(false);
		} else {
			ab.setDisplayHomeAsUpEnabled(true);
			ShowRateMeDialog();
		}
		// After a configuration change, the serialized model and the saved snapshots replace
		// everything built from the intent above. This keeps in-progress edits and the original
		// values that the balance previews rely on.
		if (savedInstanceState != null) { // Restore state during orientation changes
			try {
				transation = (TransactionModel) savedInstanceState.getSerializable("transaction");
				typedTransferToAmount = savedInstanceState.getFloat("typedTransferToAmount");
				// A failed restore is only logged, so the values built from the intent stay in
				// use.
				typedAmount = savedInstanceState.getFloat("typedAmount");;
				originalAmount = savedInstanceState.getFloat("originalAmount");;
				originalTransferToAmount = savedInstanceState.getFloat("originalTransferToAmount");;
				originalAccountID = savedInstanceState.getInt("originalAccountID");;
				originalTransferToAccountID = savedInstanceState.getInt("originalTransferToAccountID");;
			} catch (Exception ex) {
				Log.e("TransactionManagement", "Deserialisation error" + ex.getMessage());
			}
		} else {
			// Export and debt-payment amounts are used as given. The snapshot and smart default
			// only apply to ordinary new or edited entries.
			if(!isExport && !isDebtPayment){
				originalAmount = transation.TransactionAmmount;
				originalTransferToAmount = transation.TransferToAmmount;
				// A new entry is pre-filled with the amount that TransactionDAL returns for its
				// category; originalAmount was captured first, so the preview still treats this as
				// new money.
				if (editTransactionId == -1) { // New
					//do we have historical amount type it
					transation.TransactionAmmount = GetSmartTransactionAmmount(transation);
				}
			}			
			// Account ids are snapshotted for every mode, so the balance previews can tell
			// original accounts from newly chosen ones.
			originalAccountID = transation.AccountID;
			originalTransferToAccountID = transation.TransferToAccountID;				
		}
		// The default currency is read once here and kept in this field.
		defaultCurrency = currencyDAL.GetDefaultCurrency();
	}

	/**
	 * Banner ads are only shown when LicenseHelper reports no license. The ad view is created and
	 * loaded here and only attached to the layout once an ad has arrived.
	 */
	private void ShowPlayServiceBannerAds() {
		if (!LicenseHelper.IsLicensed(this, false)) {
			adsLayout = (LinearLayout) this.findViewById(R.id.Adslayout);
			try {
				// Use the last known location for the ad request if available.
				Location lkl = LocationHelper.GetLastLocation(this);
				AdRequest adRequest;
				if (lkl != null)
					adRequest = new AdRequest.Builder().setLocation(lkl).build();
				else
					adRequest = new AdRequest.Builder().build();

				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						try {
							// The child-count check means a later reload does not add the same
							// view a second time.
							if (adsLayout.getChildCount() == 0) {
								adsLayout.addView(adView);
							}
						} catch (Throwable t) {
							Log.e("throwable", "error", t);
						}
					}
				});
			} catch (Throwable t) {
				// Any failure while setting up the ad is logged and the screen continues without a
				// banner.
				Log.e("throwable", "error", t);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The ad view is released with the activity, and errors during teardown are ignored so
		// destruction still completes.
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The ad is paused with the activity and resumed in onResume.
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception ex) {

		}
		super.onPause();
	}

	/**
	 * Offers to open the store page after more than 10 launches. It is shown once, while the
	 * RateMeDisplayedNew34 flag is missing or false, and only if Rate was never pressed. The flag
	 * is set right after the dialog is shown, so Cancel also suppresses it later.
	 */
	private void ShowRateMeDialog() {
		try {
			final SettingsDAL settings = new SettingsDAL(this);
			String rateMeSetting = settings.getSharedPreferencesSetting("RateMeDisplayedNew34");
			// A missing setting counts as "not yet shown".
			boolean rateMeDisplayed = rateMeSetting == null ? true : !Boolean.valueOf(rateMeSetting);
			if (rateMeDisplayed) {
				// A missing or non-numeric LaunchCount throws here, and the catch at the end logs
				// it and skips the dialog.
				long currentLaunchCount = Long.valueOf(settings.getSharedPreferencesSetting("LaunchCount"));
				if (currentLaunchCount > 10) {
					String ratePressedSetting = settings.getSharedPreferencesSetting("RATE_ME_PRESSED", "false");
					boolean ratePressed = Boolean.valueOf(ratePressedSetting);
					if (!ratePressed) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									try {
										Intent goToMarket = new Intent(Intent.ACTION_VIEW);
										// The pressed flag is stored before the store intent
										// starts, so even a failed launch stops later prompts.
										settings.setSharedPreferencesSeting("RATE_ME_PRESSED", "true");
										goToMarket.setData(
												Uri.parse("market://details?id=" + TransactionManagementActivity.this.getPackageName()));
										goToMarket.addFlags(335544352);
										startActivity(goToMarket);
									} catch (Exception ex) {
										// IGNORE
									}

									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								}
							}
						};

						Context ctxf = ctx;
						// On any theme other than Modern the dialog is wrapped in the Holo dialog
						// theme; the same pattern is used for the alternative-currency prompt.
						if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
							ctxf = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ctxf);
						builder.setTitle(R.string.RatethisApp);
						builder.setMessage(ctx.getString(R.string.RatethisMeessage1) + " " + currentLaunchCount + " "
								+ ctx.getString(R.string.RatethisMeessage2)).setPositiveButton(R.string.Rate, dialogClickListener)
								.setNegativeButton(R.string.Cancel, dialogClickListener).show();
						settings.setSharedPreferencesSeting("RateMeDisplayedNew34", "true");
					}
				}
			}
		} catch (Exception ex) {
			Log.e("RateMeDialog", ex.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_manage_transaction, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Up returns to MainActivity, and CLEAR_TOP removes any activities stacked above it.
		case android.R.id.home:
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainActivityIntent);
			break;
		case R.id.menu_transactions_save:
			// Save persists the whole model, sets the global transactionEntered flag, deletes the
			// photo the user marked for removal, and refreshes the notification service and
			// widgets before closing.
			transDAL.SaveTransaction(transation);
			SecurityHelper.transactionEntered = true;
			if (filetoDelete != null) {
				TransactionPictureHelper.DeletePicture(filetoDelete, ctx);
			}
			NotifyWidgetOnDatachnage();
			finish();
			// For widget launches without an export the task is also moved to the back, so the
			// user lands where they started rather than in the app.
			if (isWidgetCall && !isExport) {
				moveTaskToBack(true);
			}
			return true;
		case R.id.menu_transactions_delete:
			// Delete removes both the marked photo and the current photo so no image files are
			// left behind.
			transDAL.DeleteTransaction(transation);
			if (filetoDelete != null) {
				TransactionPictureHelper.DeletePicture(filetoDelete, ctx);
			}

			if (transation.PhotoFileAbsolutePath != null) {
				TransactionPictureHelper.DeletePicture(transation.PhotoFileAbsolutePath, ctx);
			}

			NotifyWidgetOnDatachnage();
			finish();
			if (isWidgetCall && !isExport) {
				moveTaskToBack(true);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Builds the rows shown on screen and updates transation along the way. The amount is made
	 * absolute, a missing transfer destination and amount are filled in, and an unknown DeviceID
	 * is named. Rows with ItemId -1 are display-only, because the click listener has no case for
	 * -1; other ids select an editor in InitUI.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		boolean isPermissionGranted = LocationHelper.HasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (isPermissionGranted) {
			// Starts the one-time background location lookup when coarse location is granted; its
			// result arrives later and triggers another InitUI.
			RefreshLocation();
		}
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();

		GenericUIListModel date = new GenericUIListModel();
		date.ItemName = getString(R.string.dateDef);
		date.ItemValue = GetDateString(transation.TransactionDate);
		date.ImageResourceID = R.drawable.wdate;
		date.ItemId = 1;
		items.add(date);

		GenericUIListModel category = new GenericUIListModel();
		category.ItemName = getString(R.string.groupDef);

		// A chosen subcategory takes priority over its parent category for both the name and the
		// icon.
		if (transation.Category.SubCategoryID != -1) {
			category.ItemValue = transation.Category.SubCategoryName;
			category.ImageResourceID = transation.Category.SubCategoryIconID;
		} else {
			category.ItemValue = transation.Category.CategoryName;
			category.ImageResourceID = transation.Category.IconID;
		}

		// Displaying Income , Expense or Transfer as sub-header.
		switch (transation.Category.CategoryType) {
		case Income:
			category.ItemSubTitleImage = R.drawable.plus16;
			category.ItemSubTitleName = getString(R.string.category_income);
			break;
		case Expense:
			category.ItemSubTitleImage = R.drawable.aminus16;
			category.ItemSubTitleName = getString(R.string.category_expense);
			break;
		case Transfer:
			category.ItemSubTitleImage = R.drawable.transfer_left_right_16;
			category.ItemSubTitleName = getString(R.string.category_transfer);
			break;
		}

		// Debt payments and saving-linked transactions keep their category fixed by making the row
		// non-clickable.
		if (transation.DebtID != -1 || transation.SavingGUIDID != null)
			category.ItemId = -1;
		else
			category.ItemId = 2;

		items.add(category);

		GenericUIListModel takeFromAccount = new GenericUIListModel();
		// For Income the account row is labelled as the receiving account; Expense and Transfer
		// label it as the account the money is taken from.
		switch (transation.Category.CategoryType) {
		case Income:
			takeFromAccount.ItemName = getString(R.string.transfertoAccountDef);
			break;
		case Expense:
			takeFromAccount.ItemName = getString(R.string.takeFromAccount);
			break;
		case Transfer:
			takeFromAccount.ItemName = getString(R.string.takeFromAccount);
			break;
		}
		CurrencyModel currency = currencyDAL.GetAccountCurrency(transation.AccountID);
		AccountModel acc = accDAL.GetAccount(transation.AccountID);
		takeFromAccount.ItemValue = acc.AccountName;
		takeFromAccount.ItemSubTitleImage = R.drawable.wwballance_16;
		float balanceAfterTransaction = 0;
		// The signed typedAmount must be current before the balance preview below uses it.
		FillInTypedAmount();
		// With the same account on both sides the preview shows the stored balance unchanged.
		if (transation.AccountID == transation.TransferToAccountID) { // We don't know what to do here. -> possible issue
			balanceAfterTransaction = acc.Balance;
		} else {
			// Same account as loaded: the original amount is backed out before the typed one is
			// added. For a new expense with originalAmount 0, balance 100 and amount 25,
			// typedAmount is -25 and the preview shows 75.
			if (originalAccountID == transation.AccountID) {
				if (transation.Category.CategoryType == eCategoryType.Income) {
					balanceAfterTransaction = acc.Balance - originalAmount + typedAmount;
				} else { // Transfer / Expense
					balanceAfterTransaction = acc.Balance - originalAmount + typedAmount;
				}
			} else if (transation.AccountID == originalTransferToAccountID) { // Accounts swapped
				Log.e("SWIPE", typedAmount + " " + originalTransferToAmount);
				if (transation.Category.CategoryType == eCategoryType.Income) {
					balanceAfterTransaction = acc.Balance + typedAmount - originalTransferToAmount;
				} else { // Transfer / Expense
					balanceAfterTransaction = acc.Balance + typedAmount - originalTransferToAmount;
				}
			} else {
				if (transation.Category.CategoryType == eCategoryType.Income) {
					balanceAfterTransaction = acc.Balance + typedAmount;
				} else { // Transfer / Expense
					balanceAfterTransaction = acc.Balance + typedAmount;
				}
			}
		}
		if (currency != null) {
			takeFromAccount.ItemSubTitleName = nf.format(balanceAfterTransaction) + " " + currency.Name;
		} else {
			takeFromAccount.ItemSubTitleName = nf.format(balanceAfterTransaction);
		}
		takeFromAccount.ImageResourceID = acc.IconID;

		// Debt payments and saving accounts lock the source account.
		if (transation.DebtID != -1 || acc.IsSavingAccount)
			takeFromAccount.ItemId = -1;
		else
			takeFromAccount.ItemId = 3;

		items.add(takeFromAccount);

		// The amount is always displayed as a positive value.
		transation.TransactionAmmount = Math.abs(transation.TransactionAmmount);
		GenericUIListModel amountItem = new GenericUIListModel();
		amountItem.ItemName = getString(R.string.amountDef);
		if (currency != null) {
			amountItem.ItemValue = nf.format(transation.TransactionAmmount) + " " + currency.Name;
		} else {
			amountItem.ItemValue = nf.format(transation.TransactionAmmount);
		}
		amountItem.ImageResourceID = R.drawable.wedit_32_32;

		amountItem.ItemId = 4;

		items.add(amountItem);

		GenericUIListModel commentsItem = new GenericUIListModel();
		commentsItem.ItemName = getString(R.string.commentsDef);
		commentsItem.ItemValue = transation.TransactionComments;
		commentsItem.ImageResourceID = R.drawable.wedit_32_32;
		commentsItem.ItemId = 5;
		items.add(commentsItem);

		if (transation.Category.CategoryType == eCategoryType.Transfer) {
			CurrencyModel transferToAccountCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
			// A transfer with no destination yet defaults to the source account.
			if (transation.TransferToAccountID == -1) {
				transation.TransferToAccountID = transation.AccountID; // catch
																		// on
																		// transfer
			}
			AccountModel depositAcc = accDAL.GetAccount(transation.TransferToAccountID);

			GenericUIListModel deposittoAccount = new GenericUIListModel();
			deposittoAccount.ItemName = getString(R.string.transfertoAccountDef);
			deposittoAccount.ItemValue = depositAcc.AccountName;
			deposittoAccount.ImageResourceID = depositAcc.IconID;
			// -1 marks a destination amount not yet computed. It is filled in with the direct
			// exchange rate between the two account currencies, or a rate of 1 when either
			// currency is missing. For example, amount 10 at rate 1.2 gives 12.
			if (transation.TransferToAmmount == -1) { // When loading new
														// transations.
				CurrencyModel nativeAccountCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
				CurrencyModel transferAccountCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
				float rate = 1;
				if (nativeAccountCurrency != null && transferAccountCurrency != null) {
					rate = currencyDAL.GetExchangeRate(nativeAccountCurrency.ID, transferAccountCurrency.ID);
				}
				transation.TransferToAmmount = transation.TransactionAmmount * rate;
			}

			// Recomputed because TransferToAmmount may have just been set above.
			FillInTypedAmount();
			float balTransferToAcc = 0;
			// With both sides on one account the two signed amounts cancel at equal values. For
			// example, -10 plus 10 leaves the balance unchanged.
			if (transation.AccountID == transation.TransferToAccountID) { // Same account on both sides
				Log.e("ii", typedAmount + " " + typedTransferToAmount);
				balTransferToAcc = depositAcc.Balance + typedAmount + typedTransferToAmount;
			} else {
				// As on the source side, the destination's original amount is backed out when the
				// destination is unchanged, and the source's original amount is backed out when
				// the two were swapped.
				if (originalTransferToAccountID == transation.TransferToAccountID) {
					balTransferToAcc = depositAcc.Balance - originalTransferToAmount + typedTransferToAmount;
				} else if (transation.TransferToAccountID == originalAccountID) {
					Log.e("SWIPE TransferTohappens", typedTransferToAmount + " " + originalAmount);
					balTransferToAcc = depositAcc.Balance + typedTransferToAmount - originalAmount;
				} else
					balTransferToAcc = depositAcc.Balance + typedTransferToAmount;
			}

			deposittoAccount.ItemSubTitleImage = R.drawable.wwballance_16;
			if (transferToAccountCurrency != null) {
				deposittoAccount.ItemSubTitleName = nf.format(balTransferToAcc) + " " + transferToAccountCurrency.Name;
			} else {
				deposittoAccount.ItemSubTitleName = nf.format(balTransferToAcc);
			}

			if (depositAcc.IsSavingAccount)
				deposittoAccount.ItemId = -1;
			else
				deposittoAccount.ItemId = 6;
			items.add(deposittoAccount);

			GenericUIListModel transfertoAmount = new GenericUIListModel();
			transfertoAmount.ItemName = getString(R.string.transfertoAmountDef);
			if (transferToAccountCurrency != null) {
				transfertoAmount.ItemValue = nf.format(transation.TransferToAmmount) + " " + transferToAccountCurrency.Name;
			} else {
				transfertoAmount.ItemValue = nf.format(transation.TransferToAmmount);
			}
			transfertoAmount.ImageResourceID = R.drawable.wedit_32_32;
			transfertoAmount.ItemId = 7;
			items.add(transfertoAmount);
		}

		// Photo rows depend on storage permission. When granted, an existing file shows as a
		// thumbnail, and a missing one offers the camera. When not granted, the row uses ItemId 11
		// to request permission. The camera prompt rows are only added on devices with a camera.
		boolean isWritePermissionGranted = LocationHelper.HasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GenericUIListModel takePhoto = new GenericUIListModel();
		takePhoto.ItemName = getString(R.string.PhotoDef);
		takePhoto.ItemId = 8;

		if (isWritePermissionGranted) {
			if (transation.PhotoFileAbsolutePath != null) {
				if (new File(transation.PhotoFileAbsolutePath).exists()) {
					takePhoto.PhotoAbsolutePath = transation.PhotoFileAbsolutePath; //Render photo on UI;
					items.add(takePhoto);
				} else {
					takePhoto.ItemValue = getString(R.string.TakePhoto);
					takePhoto.ImageResourceID = R.drawable.wwcamera;
					if (isCameraAvailable)
						items.add(takePhoto);
				}
			} else {
				takePhoto.ItemValue = getString(R.string.TakePhoto);
				takePhoto.ImageResourceID = R.drawable.wwcamera;
				if (isCameraAvailable)
					items.add(takePhoto);
			}
		} else 	{
			takePhoto.ItemId = 11;
			takePhoto.ItemValue = getString(R.string.RequirePermission);
			takePhoto.ImageResourceID = R.drawable.wwcamera;
			if (isCameraAvailable)
				items.add(takePhoto);
		}

		// Active budget names are shown only for ordinary expenses, looked up by the transaction
		// date and category id.
		if (transation.Category.CategoryType == eCategoryType.Expense && transation.DebtID == -1) {
			BudgetDAL budgetDAL = new BudgetDAL(this);
			GenericUIListModel budget = new GenericUIListModel();
			budget.ItemName = getString(R.string.currentBudgetDef);
			budget.ItemValue = budgetDAL.GetActiveBudgetNames(transation.TransactionDate, transation.Category.CategoryID);
			budget.ImageResourceID = -1;
			budget.ItemId = -1;
			items.add(budget);
		}

		if (transation.DebtID != -1) {
			GenericUIListModel debt = new GenericUIListModel();
			if (this.debt.dType == DebtType.MeToOthers)
				debt.ItemName = ctx.getString(R.string.MeToOtherEdit);
			else
				debt.ItemName = ctx.getString(R.string.OtherToMeEdit);

			debt.ItemValue = this.debt.Whom;
			debt.ImageResourceID = -1;
			debt.ItemId = -1;
			items.add(debt);
		}

		// The originating device is only shown when sync is enabled; a missing DeviceID is
		// replaced on the model by the Unknown label.
		String dropboxEnabledSetting = settings.getSharedPreferencesSetting("drobboxSyncEnabled", String.valueOf(false));
		boolean dropboxEnabled = Boolean.valueOf(dropboxEnabledSetting);
		if (dropboxEnabled) {
			if (transation.DeviceID == null) {
				transation.DeviceID = ctx.getString(R.string.Unknown);
			}

			GenericUIListModel DeviceIDView = new GenericUIListModel();
			DeviceIDView.ItemName = ctx.getString(R.string.Device_ID);
			DeviceIDView.ItemValue = transation.DeviceID;
			DeviceIDView.ImageResourceID = -1;
			DeviceIDView.ItemId = -1;
			items.add(DeviceIDView);
		}

		GenericUIListModel location = new GenericUIListModel();
		location.ItemName = getString(R.string.Location);

		// With location permission the row is read-only and appears only once a description
		// exists; an empty full address falls back to the short description. Without permission,
		// ItemId 10 requests it.
		if (isPermissionGranted) {
			location.ItemId = -1;
			location.ItemValue = transation.LocationDescription;
			if (location.ItemValue != null && location.ItemValue.length() == 0) {
				location.ItemValue = transation.LocationShortDescription;
			}
			location.ImageResourceID = -1;
			if (location.ItemValue != null && location.ItemValue.length() > 0)
				items.add(location);
		} else {
			location.ItemId = 10;
			location.ImageResourceID = R.drawable.wedit_32_32;
			location.ItemValue = getString(R.string.RequirePermission);
			items.add(location);
		}

		String showAlternativeCurrencyAmountSetting = settings.GetSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT");
		GenericUIListModel amountInAlternativeCurrency = new GenericUIListModel();
		amountInAlternativeCurrency.ItemName = getString(R.string.Amount_in_Alternative_Currency);
		// Only offered when several currencies exist and the account has a currency
		if (currencyDAL.GetAllCurrencies().size() > 1 && currencyDAL.GetAccountCurrency(transation.AccountID) != null) {
			if (showAlternativeCurrencyAmountSetting == null) {
				amountInAlternativeCurrency.ItemId = 12;
				amountInAlternativeCurrency.ItemValue = getString(R.string.Configure);
				amountInAlternativeCurrency.ImageResourceID = R.drawable.wedit_32_32;
				items.add(amountInAlternativeCurrency);
			} else {
				boolean showAlternativeCurrencyAmount = Boolean.valueOf(showAlternativeCurrencyAmountSetting);
				if (showAlternativeCurrencyAmount) {
					if (transation.AlternativeCurrencyName != null) {
						amountInAlternativeCurrency.ItemId = -1;
						amountInAlternativeCurrency.ItemValue = nf.format(transation.AlternativeCurrencyAmount) + " " + transation.AlternativeCurrencyName;
						amountInAlternativeCurrency.ImageResourceID = -1;
						items.add(amountInAlternativeCurrency);
					} else {
						CurrencyModel amountIinAlternativeCurrency = currencyDAL.GetAlternativeCurrency();
						if (amountIinAlternativeCurrency == null) {
							amountInAlternativeCurrency.ItemId = 13;
							amountInAlternativeCurrency.ItemValue = getString(R.string.Configure);
							amountInAlternativeCurrency.ImageResourceID = R.drawable.wedit_32_32;
							items.add(amountInAlternativeCurrency);
						}
					}
				}
			}
		}

		return items;

	}

	private String GetDateString(Date date) {
		// Formats with the default locale as the abbreviated weekday, two-digit day, full month
		// name and four-digit year; a new formatter is made on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMMM yyyy");
		return formatter.format(date);
	}

	/**
	 * Rebuilds the adapter from scratch on each call, so every change to transation shows up after
	 * the next InitUI. The click listener maps ItemId to actions, and the permission ids match the
	 * request codes handled in onRequestPermissionsResult.
	 */
	private void InitUI() {
		GenericManagementAdapter ga = new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());

		ListView edListView = (ListView) findViewById(R.id.ManageTransactionListView);
		edListView.setAdapter(ga);
		edListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView ev = (ListView) findViewById(R.id.ManageTransactionListView);
				// The row model is fetched by position and dispatched on its ItemId; -1 and
				// unknown ids do nothing.
				GenericUIListModel uiItem = (GenericUIListModel) ev.getItemAtPosition(position);
				switch (uiItem.ItemId) {
				case 1:
					SelectDateItemClick();
					break;
				case 2:
					SelectCategoryItemClick();
					break;
				case 3:
					SelectAccountItemClick(false);
					break;
				case 4:
					SetAmountItemClick(false);
					break;
				case 5:
					EnterCommentsItemClick(transation.TransactionComments);
					break;
				case 6:
					SelectAccountItemClick(true);// Deposit to acc
					break;
				case 7:
					SetAmountItemClick(true); // Transfer to amount
					break;
				case 8:
					TakePhotoItemClick();
					break;
				case 10:
					LocationHelper.RequestPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION, 5362);
					break;
				case 11:
					LocationHelper.RequestPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE, 5363);
					break;
				case 12:
					SetupAlternativeCurrencyItemClick();
					break;
				case 13:
					SelectAlternativeCurrency();
					break;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// onResume runs after onActivityResult, so results that do not call InitUI themselves,
		// such as a newly added currency, still redraw here.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (!isWidgetCall) {
			// Authorization is checked only for launches from inside the app.
			SecurityHelper.CheckAuthorization(this);
		}
		InitUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// These keys must match the ones read in onCreate; the snapshots are saved alongside
			// the model because the balance previews depend on them.
			outState.putSerializable("transaction", transation);
			outState.putFloat("typedAmount", typedAmount);
			outState.putFloat("typedTransferToAmount", typedTransferToAmount);
			outState.putFloat("originalAmount", originalAmount);
			outState.putFloat("originalTransferToAmount", originalTransferToAmount);
			outState.putInt("originalAccountID", originalAccountID);
			outState.putInt("originalTransferToAccountID", originalTransferToAccountID);
		} catch (Exception ex) {
			Log.e("TransactionManagement", "onSaveInstanceState Serialisation Error" + ex.getMessage());
		}
	}

	/**
	 * Asks once whether to show amounts in an alternative currency. Yes stores true and opens
	 * currency selection; No stores false, which hides the row in BuildItemsList from then on.
	 */
	private void SetupAlternativeCurrencyItemClick() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					settings.UpdateSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT", String.valueOf(true));
					SelectAlternativeCurrency();
					InitUI();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					settings.UpdateSetting("SHOW_ALTERNATIVE_CURRENCY_AMOUNT", String.valueOf(false));
					break;
				}
			}
		};
		Context ctxf = ctx;
		if (ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) {
			ctxf = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctxf);
		builder.setMessage(R.string.show_alternative_currency).setPositiveButton(R.string.yes, dialogClickListener)
				.setNegativeButton(R.string.no, dialogClickListener).show();
	}

	/**
	 * Lists the currencies other than the account's own, plus an "add new" entry with ID -2.
	 * Picking a currency stores its id as AlternativeCurrencyID and converts the amount. The -2
	 * entry opens EditCurrency, and its result comes back under request code 555. Nothing opens
	 * when the account has no currency.
	 */
	private void SelectAlternativeCurrency() {
		CurrencyModel currentCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
		if (currentCurrency != null) {
			final List<CurrencyModel> currencies = currencyDAL.GetAllOtherCurrencies(currentCurrency.ID);
			SelectCurrencyAdapter adapter = new SelectCurrencyAdapter(this, R.layout.list_item_dialog_select_currency, currencies);

			CurrencyModel addNewCurrency = new CurrencyModel();
			addNewCurrency.Name = getString(R.string.AddNewCurrency);
			addNewCurrency.ID = -2;
			currencies.add(addNewCurrency);
			SelectItemDialog dialog = new SelectItemDialog();
			dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
				@Override
				public void OnClose(final int position) {
					if (currencies.get(position).ID == -2) {
						AddNewCurrency();
					} else {
						settings.UpdateSetting("AlternativeCurrencyID", String.valueOf(currencies.get(position).ID));
						FillAlternativeCurrencyAmount();
						InitUI();
					}
				}
			});
			dialog.Show(this, getString(R.string.SelectCurrency), adapter);
		}
	}

	private void AddNewCurrency() {
		Intent intent = new Intent(ctx, EditCurrency.class);
		startActivityForResult(intent, 555);
	}

	/**
	 * One dialog serves two fields. The destination amount is stored as typed. The main amount
	 * sets amountTyped and, for transfers, recomputes the destination amount, then updates the
	 * alternative-currency amount.
	 */
	private void SetAmountItemClick(boolean transferToAmount) {
		EnterAmmountDialog dialog = new EnterAmmountDialog();
		if (transferToAmount) {
			dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
				@Override
				public void OnClose(final float result) {
					transation.TransferToAmmount = result;
					typedTransferToAmount = transation.TransferToAmmount;
					InitUI();
				}
			});
			dialog.Show(this, getString(R.string.SetAmmount), transation.TransferToAmmount);
		} else {
			dialog.setCloseDialogEventObserver(new EnterAmmountDialog.CloseAmmountDialogEvent() {
				@Override
				public void OnClose(final float result) {
					transation.TransactionAmmount = result;
					amountTyped = true;
					// Special scenario.
					if (transation.Category.CategoryType == eCategoryType.Transfer) {
						CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
						CurrencyModel defaultCurrency = currencyDAL.GetDefaultCurrency();
						float rate = 1;
						if (fromCurrency != null && toCurrency != null && defaultCurrency != null) {
							// The transfer rate goes through the default currency. For example,
							// from→default 0.5 and default→to 4 give a rate of 2, so an amount of
							// 10 becomes 20. The rate stays 1 when any of the three currencies is
							// missing.
							rate = currencyDAL.GetExchangeRate(fromCurrency.ID, defaultCurrency.ID)
									* currencyDAL.GetExchangeRate(defaultCurrency.ID, toCurrency.ID);
						}
						transation.TransferToAmmount = transation.TransactionAmmount * rate;
					}
					
					FillAlternativeCurrencyAmount();
					InitUI();
				}
			});
			dialog.Show(this, getString(R.string.SetAmmount), transation.TransactionAmmount);
		}
	}

	/**
	 * Converts the amount with the rate from the account currency to the configured alternative
	 * currency. For example, 50 at rate 0.9 stores 45 with the currency name. Nothing changes when
	 * either currency is missing.
	 */
	private void FillAlternativeCurrencyAmount() {
		CurrencyModel alternativeCurrencyModel = currencyDAL.GetAlternativeCurrency();
		if (alternativeCurrencyModel != null) {
			CurrencyModel nativeCurrencyModel = currencyDAL.GetAccountCurrency(transation.AccountID);
			if (nativeCurrencyModel != null) {
				float rate = currencyDAL.GetExchangeRate(nativeCurrencyModel.ID, alternativeCurrencyModel.ID);
				transation.AlternativeCurrencyAmount = transation.TransactionAmmount * rate;
				transation.AlternativeCurrencyName = alternativeCurrencyModel.Name;
			}
		}
	}

	/**
	 * SubCategoryID -3 and -4 are dialog entries for adding a category or subcategory. A real
	 * choice replaces the category. A transfer recomputes the destination amount. Any other type
	 * may switch to the category's default account, and while amountTyped is false it loads the
	 * historical amount.
	 */
	private void SelectCategoryItemClick() {
		SelectGroupDialog dialog = new SelectGroupDialog(this);
		dialog.setCloseDialogEventObserver(new SelectGroupDialog.CloseSelectItemDialogEvent() {
			@Override
			public void OnClose(final GeneralisedCategoryModel result) {
				if (result.SubCategoryID == -3) { // Add new category item
					AddNewCategoryItem();
				} else if (result.SubCategoryID == -4) { // Add new sub category
					AddNewSubCategoryItem(result.CategoryID);
				} else {
					transation.Category = result;
					if (transation.Category.CategoryType == eCategoryType.Transfer) {
						CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
						CurrencyModel defaultCurrency = currencyDAL.GetDefaultCurrency();
						float rate = 1;
						if (fromCurrency != null && toCurrency != null && defaultCurrency != null) {
							rate = currencyDAL.GetExchangeRate(fromCurrency.ID, defaultCurrency.ID)
									* currencyDAL.GetExchangeRate(defaultCurrency.ID, toCurrency.ID);
						}
						transation.TransferToAmmount = transation.TransactionAmmount * rate;
					} else {
						// Get default account for amount
						AccountModel acc = null;
						// A subcategory's default account takes priority; the category id is
						// passed only when no subcategory is set.
						if (transation.Category.SubCategoryID != -1) {
							acc = accDAL.GetDefaultAccountForCategoryOrSubcategory(-1, transation.Category.SubCategoryID);
						} else {
							acc = accDAL.GetDefaultAccountForCategoryOrSubcategory(transation.Category.CategoryID, -1);
						}
						if (acc != null) {
							transation.AccountID = acc.Id;
						}
						
						//Use historical amount if not typed.
						if (!amountTyped){
							transation.TransactionAmmount = GetSmartTransactionAmmount(transation);
						}
					}
					InitUI();
				}
			}
		});
		dialog.Show();
	}

	/**
	 * Shows all accounts plus an "add new" entry with Id -2. isDepositAccount chooses whether the
	 * pick sets the transfer destination or the source. isAccountTransfer is stored so that the
	 * add-account result applies to the same side.
	 */
	private void SelectAccountItemClick(final boolean isDepositAccount) {
		accounts = accDAL.GetAllAccountsList(true);
		AccountModel newAcc = new AccountModel();
		newAcc.AccountName = ctx.getString(R.string.AddNewAccount);
		newAcc.IconID = R.drawable.waction_list_add_icon;
		newAcc.Id = -2;
		newAcc.CurrencyName = "";
		newAcc.CurrencyID = -1;
		accounts.add(newAcc);
		SelectAccountAdapter adapter = new SelectAccountAdapter(this, R.layout.list_item_dialog_select_account, accounts);
		SelectItemDialog dialog = new SelectItemDialog();
		isAccountTransfer = isDepositAccount;
		if (isDepositAccount) {
			dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
				@Override
				public void OnClose(int result) {
					if (accounts.get(result).Id == -2) {
						NewAccount();
					} else {
						transation.TransferToAccountID = accounts.get(result).Id;
						CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
						CurrencyModel defaultCurrency = currencyDAL.GetDefaultCurrency();
						float rate = 1;
						if (fromCurrency != null && toCurrency != null && defaultCurrency != null) {
							rate = currencyDAL.GetExchangeRate(fromCurrency.ID, defaultCurrency.ID)
									* currencyDAL.GetExchangeRate(defaultCurrency.ID, toCurrency.ID);
						}
						transation.TransferToAmmount = transation.TransactionAmmount * rate;
						InitUI();
					}
				}
			});
		} else {
			dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
				@Override
				public void OnClose(final int result) {
					if (accounts.get(result).Id == -2) {
						NewAccount();
					} else {
						transation.AccountID = accounts.get(result).Id;
						// Changing the source only affects the destination amount for transfers.
						// The result is also stored in typedTransferToAmount so the preview does
						// not lag behind.
						if (transation.Category.CategoryType == eCategoryType.Transfer) {
							CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
							CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
							CurrencyModel defaultCurrency = currencyDAL.GetDefaultCurrency();
							float rate = 1;
							if (fromCurrency != null && toCurrency != null && defaultCurrency != null) {
								rate = currencyDAL.GetExchangeRate(fromCurrency.ID, defaultCurrency.ID)
										* currencyDAL.GetExchangeRate(defaultCurrency.ID, toCurrency.ID);
							}
							transation.TransferToAmmount = transation.TransactionAmmount * rate;
							typedTransferToAmount = transation.TransferToAmmount;
						}

						InitUI();
					}
				}
			});
		}
		dialog.Show(this, getString(R.string.SelectAccount), adapter);
	}

	/**
	 * With an existing photo, opens a preview. Delete there marks the first file, removes a photo
	 * taken after it, and clears the path on the model. Without a photo, starts the camera, and
	 * the result arrives under request code 5308.
	 */
	private void TakePhotoItemClick() {
		if (transation != null && transation.PhotoFileAbsolutePath != null
				&& new File(transation.PhotoFileAbsolutePath).exists()) {
			PhotoPreviewDialog dialog = new PhotoPreviewDialog();
			dialog.setDeleteDialogEventObserver(new PhotoPreviewDialog.DeleteTextDialogEvent() {
				@Override
				public void OnDelete() {
					// A second delete in the same session removes the current file at once, since
					// filetoDelete already holds the first one; the model path is cleared in both
					// cases.
					if (filetoDelete != null) {
						TransactionPictureHelper.DeletePicture(transation.PhotoFileAbsolutePath, ctx);
					} else {
						filetoDelete = transation.PhotoFileAbsolutePath;
					}
					transation.PhotoFileAbsolutePath = null;
					InitUI();
				}
			});

			dialog.setCloseDialogEventObserver(new PhotoPreviewDialog.CloseTextDialogEvent() {
				@Override
				public void OnClose() {
					InitUI();
				}
			});

			dialog.Show(this, ctx.getString(R.string.Preview), transation.PhotoFileAbsolutePath);
		} else {
			// The returned file is kept so the camera result handler can process the image.
			photoFile = TransactionPictureHelper.TakePicture(this);
		}
	}

	private void NewAccount() {
		Intent activity = new Intent(this, EditAccounts.class);
		startActivityForResult(activity, 3);
	}

	private void AddNewCategoryItem() {
		Intent intent = new Intent(ctx, EditCategory.class);
		startActivityForResult(intent, 1);
	}

	private void AddNewSubCategoryItem(int parentCategoryID) {
		Intent intent = new Intent(ctx, EditSubCategory.class);
		intent.putExtra("ParentCategory", parentCategoryID);
		startActivityForResult(intent, 2);
	}

	/**
	 * Handles request codes 1 and 2. A valid "result" id is loaded as a subcategory for request 2
	 * or as a category otherwise, and becomes the transaction's category. Transfers recompute the
	 * destination amount with the direct rate between the two accounts.
	 */
	private void NewCategoryOnResult(int requestCode, int resultCode, Intent intent) {
		int newEntityID = -1;

		if (resultCode == Activity.RESULT_OK) {
			newEntityID = Integer.valueOf(intent.getIntExtra("result", -1));
			if (newEntityID != -1) {
				GeneralisedCategoryModel newCatItem = null;
				if (requestCode == 2) {
					newCatItem = catDAL.GetSubCategory(newEntityID);
				} else {
					newCatItem = catDAL.GetCategory(newEntityID);
				}
				transation.Category = newCatItem;
				if (transation.Category.CategoryType == eCategoryType.Transfer) {
					CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
					CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
					float rate = 1;
					if (fromCurrency != null && toCurrency != null) {
						rate = currencyDAL.GetExchangeRate(fromCurrency.ID, toCurrency.ID);
					}

					transation.TransferToAmmount = transation.TransactionAmmount * rate;
				}
				InitUI();
			}
		}
	}

	/**
	 * Applies a newly created account to the side recorded in isAccountTransfer. The destination
	 * amount is recomputed with the direct rate when the destination changes, or when the source
	 * of a transfer changes.
	 */
	private void AddNewAccountOnResult(int requestCode, int resultCode, Intent intent) {
		int newEntityID = -1;
		if (transation == null)
			return;
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				newEntityID = Integer.valueOf(intent.getIntExtra("result", -1));
				if (newEntityID != -1) {
					if (isAccountTransfer) {
						transation.TransferToAccountID = newEntityID;
						CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
						CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
						float rate = 1;
						if (fromCurrency != null && toCurrency != null) {
							rate = currencyDAL.GetExchangeRate(fromCurrency.ID, toCurrency.ID);
						}
						transation.TransferToAmmount = transation.TransactionAmmount * rate;
						InitUI();
					} else {
						transation.AccountID = newEntityID;
						if (transation.Category.CategoryType == eCategoryType.Transfer) {
							CurrencyModel fromCurrency = currencyDAL.GetAccountCurrency(transation.AccountID);
							CurrencyModel toCurrency = currencyDAL.GetAccountCurrency(transation.TransferToAccountID);
							float rate = 1;
							if (fromCurrency != null && toCurrency != null) {
								rate = currencyDAL.GetExchangeRate(fromCurrency.ID, toCurrency.ID);
							}
							transation.TransferToAmmount = transation.TransactionAmmount * rate;
						}
						InitUI();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		switch (requestCode) {
		case 1:
		case 2:
			NewCategoryOnResult(requestCode, resultCode, result);
			break;
		case 3:
			AddNewAccountOnResult(requestCode, resultCode, result);
			break;
		// Scales the captured image in place, rotates it by 90 degrees, stores the path only if
		// the file still exists, and adds it to the gallery. Errors are logged, and the list is
		// redrawn either way.
		case 5308: /* Take photo */
			if (resultCode == RESULT_OK) {
				try {
					if (transation != null) {
						if (photoFile != null) {
							TransactionPictureHelper.RewriteImageScalled(photoFile, photoFile, ctx);
							TransactionPictureHelper.rotateImage(photoFile.getAbsolutePath(), 90, ctx);
							if (photoFile.exists()) {
								transation.PhotoFileAbsolutePath = photoFile.getAbsolutePath();
							}
							TransactionPictureHelper.galleryAddPic(photoFile, ctx);
						}
					}
				} catch (Exception ex) {
					Log.e("throwable", "error", ex);

				}
				InitUI();
			}
			break;
		case 12345: /* Speech recognition */
			HandleVoiceInput(requestCode, resultCode, result);
			break;
		// A returned currency becomes the alternative currency and the amount is converted;
		// onResume then redraws the list.
		case 555: /* Alternative Currency */
			if (result != null) {
				int currencyID = result.getIntExtra("result", 0);
				CurrencyModel addedCurrency = currencyDAL.GetCurrency(currencyID);
				if (addedCurrency != null) {
					settings.UpdateSetting("AlternativeCurrencyID", String.valueOf(addedCurrency.ID));
					FillAlternativeCurrencyAmount();
				}
			}
			break;
		}
	}

	private void HandleVoiceInput(int requestCode, int resultCode, Intent result) {
		// The first recognition match pre-fills the comments dialog for editing.
		if (resultCode == RESULT_OK) {
			ArrayList<String> matches = result.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				EnterCommentsItemClick(matches.get(0));
			}
		}
	}

	private void EnterCommentsItemClick(String voiceText) {
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String result) {
				// Any text confirmed in the dialog replaces the comments, including text from
				// voice input.
				transation.TransactionComments = result;
				InitUI();
			}
		});
		dialog.Show(ctx, getString(R.string.EnterComments), voiceText, true);
	}

	private void SelectDateItemClick() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(transation.TransactionDate); // set cal to date



		DatePickerDialog dialog;
		// The Classic theme uses the platform Theme_Dialog style; other themes use the default
		// picker.
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
			dialog =
					new DatePickerDialog(this, android.R.style.Theme_Dialog, new PickDate(), calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			dialog = new DatePickerDialog(this, new PickDate(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		String title = getString(R.string.SelectDate);
		dialog.setTitle(title);
		dialog.show();
	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Calendar.getInstance() starts at the current moment, so the saved time of day
			// becomes the current time, not the transaction's earlier time.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);

			// Keeps the current time of day, only the date changes
			transation.TransactionDate = cal.getTime();
			// The shared static date is updated too, so the next new transaction opens on the same
			// day.
			TransactionDate = cal.getTime();
			InitUI();
		}
	}

	/**
	 * Converts the stored amounts to signed preview values. Income adds to the account, Expense
	 * and Transfer subtract, and only Transfer carries a destination amount. For example, an
	 * expense of 25 gives typedAmount -25 and typedTransferToAmount 0.
	 */
	private void FillInTypedAmount() {
		switch (transation.Category.CategoryType) {
		case Income:
			typedAmount = Math.abs(transation.TransactionAmmount);
			typedTransferToAmount = 0;
			break;
		case Expense:
			typedAmount = -Math.abs(transation.TransactionAmmount);
			typedTransferToAmount = 0;
			break;
		case Transfer:
			typedAmount = -Math.abs(transation.TransactionAmmount);
			typedTransferToAmount = Math.abs(transation.TransferToAmmount);
			break;
		}
	}

	/**
	 * Runs at most once per screen and only for new transactions (TransactionID -1). The lookup
	 * runs on a background thread, and the model update and list refresh are posted back through
	 * a Handler created on the calling thread.
	 */
	private void RefreshLocation() {
		// Get location and desription
		if (!locationRequested && transation.TransactionID == -1) { // Only for new
																// entries.
			locationRequested = true;
			// The Handler is created on the calling thread, so the posted runnable updates
			// transation and the list on that thread rather than the background one.
			final Handler m_handle = new Handler();
			final Thread background = new Thread(new Runnable() {
				public void run() {
					try {

						// The address lookup runs only when a last location exists; otherwise
						// location stays null.
						final Location currentLocation = LocationHelper.GetLastLocation(ctx);
						final LocationDescription location = currentLocation != null ? LocationHelper.GetLocationDescription(currentLocation, ctx) : null;
						Runnable r = new Runnable() {
							public void run() {
								try {
									if (currentLocation != null) {
										transation.Latitude = currentLocation.getLatitude();
										transation.Longtitude = currentLocation.getLongitude();
										transation.LocationDescription = location.FullAdress;
										transation.LocationShortDescription = location.ShortDescription;
									}
									// A redraw happens only when some description text exists; any
									// exception here, such as a missing description, is swallowed
									// and the list stays as it was.
									if (transation.LocationDescription.length() > 0) {
										InitUI();
									} else if (transation.LocationShortDescription.length() > 0) {
										InitUI();
									}
								} catch (Exception ex) {
									// No location description available
								}
							}
						};
						m_handle.post(r);
					} catch (Throwable t) {
						Log.e("GetLocation", "Error", t);
					}

				}
			});
			background.start();
		}
	}

	/**
	 * After a save or delete this starts the notification service when NotificationsEnabled is on
	 * (true by default). It tells every MoneyWidget and BudgetWidget instance that its list data
	 * changed, and broadcasts an update to all IncomeExpenseWidget instances.
	 */
	private void NotifyWidgetOnDatachnage() {
		SettingsDAL settings = new SettingsDAL(this);
		if (Boolean.valueOf(settings.GetSetting("NotificationsEnabled", "true")))
			this.startService(new Intent(this, MoneyNotificationService.class));

		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), MoneyWidget.class));
		for (int i : ids) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.accountListViewWidget);
		}

		// Budget
		int[] ids1 = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), BudgetWidget.class));
		for (int i : ids1) {
			AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
		}
		
		//Income Expense
		int[] allWidgetIds2 = AppWidgetManager.getInstance(getApplication()) //Update income Widget.
				.getAppWidgetIds(new ComponentName(getApplication(), IncomeExpenseWidget.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, IncomeExpenseWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		sendBroadcast(intent);           
	}

	/* To find out last applied amount for similar transactions especially on quick add */
	private float GetSmartTransactionAmmount(TransactionModel transation) {
		// Returns 0 when there is no model or category; otherwise TransactionDAL chooses the
		// amount for that category.
		float ammount = 0;
		if (transation != null && transation.Category != null) {
			ammount = transDAL.GetSmartTransactionAmmount(transation.Category);
		}
		return ammount;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request codes 5362 and 5363 match the permission rows 10 and 11; when permission is
		// granted the list is rebuilt, so the location or photo row changes to its normal form.
		switch (requestCode) {
		case 5362: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				InitUI();
			}
			break;
		}
		case 5363: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				InitUI();
			}
			break;
		}
		}
	}
}
