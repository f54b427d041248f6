/*
 * Lists saving goals filtered by a spinner choice, shows their totals converted into the default
 * currency, and shows a banner ad when the app is not licensed. onCreate sets up the action bar
 * and the ads. Each onResume loads the saved filter into the spinner and rebuilds the list, and
 * picking a filter stores it in preferences and rebuilds again. RebuildGoalList loads the goals,
 * has buildTotal sum balances and remaining monthly payments through an exchange-rate cache that
 * lasts for one rebuild, and binds the list with a click that opens the goal editor. The ad view
 * follows the activity's pause, resume and destroy callbacks.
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
import com.ic.myMoneyTracker.Adapters.SavingGoalsListAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.SavingGoalDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterAmmountDialog;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.LocationHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.ExchangeRateModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GoalListActivity extends Activity {

    private Context ctx;
    private SettingsDAL sDal;
    /**
     * Current filter, written by InitSpinner and by the spinner listener and read by onResume when
     * it rebuilds the list.
     */
    private SavingGoalDAL.eGoalType type;
    private Spinner filterSpinner;
    private CurrencyDAL curDal;
    /**
     * Rates looked up during one buildTotal pass; the list is reset at the start of each pass, so
     * rates are fetched again on every rebuild.
     */
    private List<ExchangeRateModel> cachedRates;
    /**
     * adView and adsLayout are set only when the app is unlicensed, so the null checks on adView
     * also guard adsLayout.
     */
    private AdView adView;
    private LinearLayout adsLayout;
    private NumberFormat nf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_goal_list);
        this.ctx = this;
        sDal = new SettingsDAL(this);
        this.nf = NumberFormatHelper.GetNumberFormatInstance(this);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.SavingManager);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            actionBar.setIcon(R.drawable.icon_040);
        }
        ShowPlayServiceBannerAds();
    }

    private void ShowPlayServiceBannerAds() {
        boolean licensed = LicenseHelper.IsLicensed(this, false);

        // Ads are built only when the license check fails; for licensed users adView stays null
        // and the lifecycle methods skip it.
        if (!licensed) {
            adsLayout = findViewById(R.id.Adslayout);
            try {
                Location l = LocationHelper.GetLastLocation(this);
                AdRequest adReq;
                // The last known location is attached to the ad request when one exists; otherwise
                // a plain request is sent.
                if (l != null) {
                    adReq = new AdRequest.Builder().setLocation(l).build();
                } else {
                    adReq = new AdRequest.Builder().build();
                }
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.loadAd(adReq);
                // The view is inserted into the layout only from onAdLoaded, so the layout stays
                // empty until an ad has loaded.
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        try {
                            // only add if no ads were added yet,
                            // otherwise it will be added on every refresh
                            if (adsLayout.getChildCount() == 0)
                                adsLayout.addView(adView);
                        } catch (Throwable e) {
                            Log.e("throwable", "error", e);
                        }
                    }
                });

            } catch (Throwable e) {
                // Any failure while building or loading the ad is logged, and the screen carries
                // on without ads.
                Log.e("throwable", "error", e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        if (this.adView != null)
            this.adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            // The banner is detached from its layout before it is destroyed.
            this.adsLayout.removeView(adView);
            this.adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SecurityHelper.CheckAuthorization(this);
        if (this.adView != null)
            this.adView.resume();
        // InitSpinner runs before the rebuild so that type holds the saved filter, not a stale or
        // null value, when RebuildGoalList is called.
        InitSpinner();
        RebuildGoalList(type);
    }

    private void InitSpinner() {
        filterSpinner = (Spinner) findViewById(R.id.GoalsFilterSpinner);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Spinner positions are used directly as eGoalType ordinals, so the spinner's
                // entries must follow the enum's declaration order; the choice is saved under
                // GOAL_Filter as its ordinal string.
                type = SavingGoalDAL.eGoalType.values()[position];
                sDal.setSharedPreferencesSeting("GOAL_Filter", String.valueOf(type.ordinal()));
                RebuildGoalList(type);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Falls back to the All filter's ordinal when nothing has been saved yet; the stored
        // string is parsed back into an ordinal that indexes values(), so "2" selects the third
        // constant.
        String savedSetting = sDal.getSharedPreferencesSetting("GOAL_Filter", String.valueOf(SavingGoalDAL.eGoalType.All.ordinal()));

        type = SavingGoalDAL.eGoalType.values()[Integer.valueOf(savedSetting)];

        filterSpinner.setSelection(Integer.valueOf(type.ordinal()));
    }

    private void RebuildGoalList(SavingGoalDAL.eGoalType type) {
        SavingGoalDAL dal = new SavingGoalDAL(this);
        // A new DAL instance is made on each rebuild, and the totals are computed from the same
        // list that feeds the adapter.
        List<SavingGoalModel> models = dal.GetItems(type);
        buildTotal(models);
        TextView lblNoGoal = findViewById(R.id.NoGoalsTextView);
        // An empty list shows a notice, with a separate text when only completed goals were
        // requested.
        if (models.size() == 0) {
            lblNoGoal.setVisibility(View.VISIBLE);
            if (type == SavingGoalDAL.eGoalType.OnlyComplete)
                lblNoGoal.setText(R.string.NoCompletedGoals);
            else
                lblNoGoal.setText(R.string.NoGoalss);
        } else
            lblNoGoal.setVisibility(View.GONE);
        SavingGoalsListAdapter adapter = new SavingGoalsListAdapter(this, R.layout.list_item_fragments_budget,
                models);
        ListView goalsList = findViewById(R.id.GoalsListView);

        goalsList.setAdapter(adapter);
        // A click looks the goal up by its position and opens EditGoal with the goal's _GuidId
        // passed as GoalId.
        goalsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int e,
                                    long l) {
                ListView lvGoals = findViewById(R.id.GoalsListView);
                SavingGoalModel model = (SavingGoalModel) lvGoals
                        .getItemAtPosition(e);
                Intent intent = new Intent(ctx, EditGoal.class);
                intent.putExtra("GoalId", model._GuidId);
                startActivity(intent);

            }
        });
    }

    /**
     * Returns the rate from the source to the destination currency by scanning cachedRates
     * linearly and asking CurrencyDAL only on a miss, then storing the result. buildTotal must set
     * cachedRates and curDal first. For example, two goals whose accounts both use currency 3,
     * with default currency 1, make four calls here: one DAL lookup and three cache hits.
     */
    private float GetExchangeRateCached(int sourceCurrencyId, int destinationCurrencyId) {
        for (ExchangeRateModel erm : cachedRates) {
            if (erm.SourceCurrencyId == sourceCurrencyId && erm.DestinationCurrencyId == destinationCurrencyId)
                return erm.Rate;
        }

        float exchangeRate = this.curDal.GetExchangeRate(sourceCurrencyId, destinationCurrencyId);
        ExchangeRateModel erm = new ExchangeRateModel();
        erm.SourceCurrencyId = sourceCurrencyId;
        erm.DestinationCurrencyId = destinationCurrencyId;
        erm.Rate = exchangeRate;
        cachedRates.add(erm);
        return exchangeRate;
    }

    /**
     * Build total Amount
     */
    private void buildTotal(List<SavingGoalModel> models) {
        cachedRates = new ArrayList<ExchangeRateModel>();
        TextView tvTotalBudget = (TextView) findViewById(R.id.textViewTotalSavingsBalance);
        TextView tvRemainingPaymentThisMonth = (TextView) findViewById(R.id.textViewRemainingPayment);

        // The total lines and the separator are hidden when no goals match and shown otherwise.
        if (models.size() > 0) {
            tvTotalBudget.setVisibility(View.VISIBLE);
            tvRemainingPaymentThisMonth.setVisibility(View.VISIBLE);
            findViewById(R.id.separatorLine).setVisibility(View.VISIBLE);
        } else {
            tvTotalBudget.setVisibility(View.GONE);
            tvRemainingPaymentThisMonth.setVisibility(View.GONE);
            findViewById(R.id.separatorLine).setVisibility(View.GONE);
        }

        curDal = new CurrencyDAL(this);
        CurrencyModel defaultCurrencyModel = curDal.GetDefaultCurrency();

        // With a default currency, each goal's account balance and remaining payment this month
        // are converted into it before summing; balances of 100 at rate 0.5 and 200 at rate 1 give
        // a total of 250. Goals without an account are skipped.
        if (defaultCurrencyModel != null) {
            float totalBudgets = 0;
            float remainingPaymentThisMonth = 0;
            for (SavingGoalModel model : models) {
                if (model.account != null) {
                    totalBudgets += model.account.Balance * GetExchangeRateCached(model.account.CurrencyID, defaultCurrencyModel.ID);
                    remainingPaymentThisMonth += model.RemainingPaymentThisMonth * GetExchangeRateCached(model.account.CurrencyID, defaultCurrencyModel.ID);
                }
            }

            // Both lines end with a space and the default currency's name.
            tvTotalBudget.setText(getString(R.string.total_savings)
                    + nf.format(totalBudgets)
                    + " "
                    + defaultCurrencyModel.Name);
            tvRemainingPaymentThisMonth.setText(getString(R.string.total_remaining_payment_this_month)
                    + nf.format(remainingPaymentThisMonth)
                    + " "
                    + defaultCurrencyModel.Name);
        } else {
            // Without a default currency the amounts are summed as stored, with no conversion, and
            // no currency name is appended.
            float totalBudgets = 0;
            float remainingPaymentThisMonth = 0;
            for (SavingGoalModel model : models) {
                if (model.account != null) {
                    totalBudgets += model.account.Balance;
                    remainingPaymentThisMonth += model.RemainingPaymentThisMonth;
                }
            }

            tvTotalBudget.setText(getString(R.string.TotalDef) + nf.format(totalBudgets));
            tvRemainingPaymentThisMonth.setText(getString(R.string.total_remaining_payment_this_month)
                    + nf.format(remainingPaymentThisMonth));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goals_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.menu_Goal_Add) {
            // Opens EditGoal without a GoalId extra, unlike a click on a list item.
            Intent intent = new Intent(ctx, EditGoal.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_calc) {
            EnterAmmountDialog d = new EnterAmmountDialog();
            // The amount dialog is shown titled Calculator, with calcInvoke set before Show and 0
            // passed as its numeric argument.
            d.calcInvoke = true;
            d.Show(this, getString(R.string.Calculator), 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
