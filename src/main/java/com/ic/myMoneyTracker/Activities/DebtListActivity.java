/*
 * Shows the user's debts in a list filtered by a spinner, with an optional outstanding total and,
 * for unlicensed users, a banner ad. onResume drives the flow: it checks authorization, restores
 * the saved filter in InitSpinner, then RebuildDebtList queries DebtDAL, fills the list and calls
 * buildTotal. The field type holds the current filter and is shared by the spinner listener, the
 * total label choice and the add-debt menu item, which passes its ordinal to NewDebtActivity.
 * Tapping a debt opens EditDebt with that debt's id.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ic.myMoneyTracker.Adapters.DebtListAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DebtDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DebtModel;
import com.ic.myMoneyTracker.Models.DebtModel.DebtType;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class DebtListActivity extends Activity
{
    /**
     * Kept so the anonymous listeners can start activities with this activity as their context.
     */
    private Context ctx;
    private AdView adView;
    private LinearLayout adsLayout;

    /**
     * Current filter; set from the stored setting in InitSpinner before the first RebuildDebtList,
     * and again on each spinner selection.
     */
    private DebtType type;
    private Spinner filterSpinner;
    private SettingsDAL sDal;
    private NumberFormat nf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_debt_list);
        ctx = this;
        nf = NumberFormatHelper.GetNumberFormatInstance(this);
        sDal = new SettingsDAL(this);
        ActionBar ab = getActionBar();
        ab.setTitle(R.string.DebtManager);
        ab.setDisplayHomeAsUpEnabled(true);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
            ab.setIcon(R.drawable.icon_036);
        ShowPlayServiceBannerAds();
    }

    /**
     * Builds and loads a smart banner only when LicenseHelper reports no license; otherwise adView
     * stays null, which the lifecycle methods check before touching it.
     */
    private void ShowPlayServiceBannerAds()
    {
        if (!LicenseHelper.IsLicensed(this, false)) {
            adsLayout = (LinearLayout) findViewById(R.id.Adslayout);
            try {

                // The last known location is attached to the request when one is available;
                // otherwise a plain request is sent.
                AdRequest adRequest = null;
                Location loc = LocationHelper.GetLastLocation(this);
                if (loc != null) {
                    adRequest = new AdRequest.Builder().setLocation(loc).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            // The view is added only when an ad has loaded and only if the layout
                            // is still empty, so later loads firing onAdLoaded do not add it a
                            // second time.
                            if (adsLayout.getChildCount() == 0)
                                adsLayout.addView(adView);
                        } catch (Throwable e) {
                            Log.e("throwable", "error", e);
                        }
                    }
                });
            } catch (Throwable e) {
                // Any failure while building or loading the ad is logged and ignored, so the debt
                // list still appears.
                Log.e("throwable", "error", e);
            }
        }

    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // Pauses ad work while the screen is hidden; onResume resumes it.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // adsLayout is assigned in the same branch that creates adView, so it is set here; the
        // view is detached from its layout before being destroyed.
        if (adView != null) {
            adsLayout.removeView(adView);
            adView.destroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Authorization is checked on every return to the foreground, before anything is rebuilt.
        SecurityHelper.CheckAuthorization(this);
        if (adView != null)
            adView.resume();
        // The spinner and list are rebuilt on each resume, so debts added or edited in other
        // screens show when the user comes back.
        InitSpinner();
        RebuildDebtList(type);

    }

    /**
     * Spinner positions map directly to DebtType ordinals, so the spinner's entries must follow
     * the same order as the enum's constants.
     */
    private void InitSpinner(){
        filterSpinner = (Spinner) findViewById(R.id.DebtsFilterSpinner);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
                                       long arg3) {
                // The selected position becomes DebtType.values()[position], and its ordinal is
                // stored as a string under DEBT_FILTER so the choice survives restarts.
                type = DebtType.values()[arg2];
                sDal.setSharedPreferencesSeting("DEBT_FILTER", String.valueOf(type.ordinal()));
                RebuildDebtList(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Reads the stored ordinal, defaulting to ALL's ordinal when nothing is saved, and sets
        // both the field and the spinner from it; a stored value that is not an integer, or is
        // outside the enum's range, throws here.
        type = DebtType.values()[Integer.valueOf(sDal.getSharedPreferencesSetting("DEBT_FILTER", String.valueOf(DebtType.ALL.ordinal())))];
        filterSpinner.setSelection(Integer.valueOf(sDal.getSharedPreferencesSetting("DEBT_FILTER", String.valueOf(DebtType.ALL.ordinal()))));
    }

    /**
     * The parameter drives the query, while buildTotal reads the field type; onResume and the
     * spinner listener always pass that same field.
     */
    private void RebuildDebtList(DebtType type) {
        DebtDAL dal = new DebtDAL(this);
        List<DebtModel> debts = dal.GetItems(type);
        buildTotal(debts);
        // An empty result shows the no-debts message in place of a blank list.
        if (debts.size() == 0)
            findViewById(R.id.NoDebtsTextView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.NoDebtsTextView).setVisibility(View.GONE);

        DebtListAdapter adapter = new DebtListAdapter(this, R.layout.list_item_debt_list, debts);
        ListView lv = ((ListView) findViewById(R.id.DebtsListView));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Looks the tapped row up again through the list view to get its DebtModel, then
                // passes its _id as DebtId.
                DebtModel item = (DebtModel) ((ListView) findViewById(R.id.DebtsListView)).getItemAtPosition(arg2);

                Intent iDebt = new Intent(ctx, EditDebt.class);
                iDebt.putExtra("DebtId", item._id);
                startActivity(iDebt);

            }
        });
    }

    /**
     * Shows the outstanding total only for the MeToOthers and OtherToMe filters, each with its own
     * label; any other filter, such as ALL, hides the total row and returns early.
     */
    private void buildTotal(List<DebtModel> debts) {
        findViewById(R.id.RelativeLayoutTotal).setVisibility(View.VISIBLE);
        TextView txtAmount = (TextView) findViewById(R.id.textViewAllBalanceAmount);
        TextView txtlable = (TextView) findViewById(R.id.textViewAllBalance);
        if (type == DebtType.MeToOthers) {
            txtlable.setText(getString(R.string.IOWEActivitySubTitle));
        } else if (type == DebtType.OtherToMe) {
            txtlable.setText(getString(R.string.ILENTActivitySubTitle));
        } else {
            findViewById(R.id.RelativeLayoutTotal).setVisibility(View.GONE);
            return;
        }

        // Only debts whose InitialAmount exceeds AlreadySpend count, each adding the difference of
        // the absolute values; example: 100 with 30 already spent and an exchange rate of 2 adds
        // (100 − 30) × 2 = 140, while 50 with 50 spent adds nothing.
        float amount = 0;
        CurrencyDAL curDal = new CurrencyDAL(this);
        CurrencyModel defaultCurrency = curDal.GetDefaultCurrency();
        if (defaultCurrency != null) {
            for (DebtModel item : debts) {
                if (item.InitialAmount > item.AlreadySpend) {
                    float tmpAmount = Math.abs(item.InitialAmount) - Math.abs(item.AlreadySpend);
                    // Each debt is converted from its own currency to the default one, so the sum
                    // is in a single unit and is shown with that currency's name.
                    amount += tmpAmount * curDal.GetExchangeRate(item.CurrencyId, defaultCurrency.ID);
                }
            }
            txtAmount.setText(nf.format(amount) + " " + defaultCurrency.Name);
        } else {
            // With no default currency there is no conversion target, so raw amounts are summed
            // and shown without a currency name.
            for (DebtModel item : debts) {
                if (item.InitialAmount > item.AlreadySpend) {
                    float tmpAmount = Math.abs(item.InitialAmount) - Math.abs(item.AlreadySpend);
                    amount += tmpAmount;
                }
            }
            txtAmount.setText(nf.format(amount));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.debt_list, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_Debt_Add: {
                Intent intent = new Intent(ctx, NewDebtActivity.class);
                // A new debt starts with the list's current filter as its type.
                intent.putExtra("DebtType", type.ordinal());
                startActivity(intent);
                return true;
            }
            // Up navigation returns to MainActivity, clearing activities above it, and then still
            // falls through to the superclass handler.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
