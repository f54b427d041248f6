/*
 * Lists the predicted ending balance of every budget whose close date is still in the future.
 * onResume calls RenderReport, which shows a modal progress dialog, builds the list on a
 * background thread with GetItems, and posts back through a Handler to hide the dialog and bind
 * the list or toast the error. GetItems parses each prediction string into InitialBalance,
 * restores the LastPredictedBallance first seen for that budget in this activity, and writes the
 * new prediction back to storage. Tapping a row opens EditBudgetCategories for that budget.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Adapters.PredictedBallanceReportAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PredictedBallanceReport extends Activity {

	private BudgetDAL budgetDal;
	private ProgressDialog progressDialog;
	private List<BudgetModel> items;
	private Context ctx;
	private CurrencyDAL curDal;
	private CurrencyModel currencyModel;
	/**
	 * Maps BudgetID to the LastPredictedBallance read on the first load in this activity instance.
	 * Later reloads reuse it, because by then storage holds the prediction written by the previous
	 * load.
	 */
	private HashMap<Integer, Float> inMemoryLastPredictedBallance;
	private boolean needUpdateLastPredictedBallance = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_predicted_ballance_report);
		budgetDal = new BudgetDAL(this);
		curDal = new CurrencyDAL(this);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.predicted_ballance_per_budget);
        ctx = this;
        needUpdateLastPredictedBallance = true;
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.reports_icon_48_48);
        // Starts empty for each new activity instance, so the first load in this instance records
        // stored values afresh.
        inMemoryLastPredictedBallance = new HashMap<Integer, Float>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The report is recomputed on every resume unless a load is still running, for example
		// after returning from EditBudgetCategories.
		RenderReport();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// Home click
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private List<BudgetModel> GetItems()
	{
		NumberFormat nf = NumberFormatHelper.GetNumberFormatInstance(this);
		List<BudgetModel> items = budgetDal.GetAllBudgetsList(-1);
		List<BudgetModel> result = new ArrayList<BudgetModel>();
		for(BudgetModel model: items)
		{
			// Budgets whose close date is not later than now are skipped entirely and never appear
			// in the report.
			if (DbHelper.DateToMiliseconds(model.CloseDate) > DbHelper.DateToMiliseconds(new Date())){
				String predictedBallance = budgetDal.GetPredictedEndingBallance(model);
				if (predictedBallance != null)
				{
					try {
						// InitialBalance is reused to carry the predicted value; -1 marks a
						// prediction that is missing or cannot be parsed.
						model.InitialBalance = nf.parse(predictedBallance).floatValue();
						// Example: storage holds 100 as the last prediction and the new prediction
						// is 120. The first load shows 100, saves 120 and keeps 100 in the map. On
						// the next resume the model reads 120 from storage, but the map restores
						// 100.
						if(inMemoryLastPredictedBallance.containsKey(model.BudgetID))
							model.LastPredictedBallance = inMemoryLastPredictedBallance.get(model.BudgetID);
						else
							inMemoryLastPredictedBallance.put(model.BudgetID, model.LastPredictedBallance);
						// The stored last prediction is overwritten on every load of every open
						// budget.
						budgetDal.UpdateLastPredictedBallance(model.BudgetID, nf.parse(predictedBallance).floatValue());
					} catch (ParseException e) {
						model.InitialBalance = -1;
					}
				}
				else
					model.InitialBalance = -1;
				
				result.add(model);
				
			}
		}
		
		return result;
	}
	
	private void HideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()){
				// Errors from dismissing are ignored, for example when the dialog's window is no
				// longer attached.
				progressDialog.dismiss();	
			}
		} catch (Exception e) {

		}
	}
	
	private void RenderReport()
	{
		// Prevents a second concurrent load when a resume happens while a load is still running.
		if (progressDialog != null && progressDialog.isShowing())
			return;
		// The empty-list text stays hidden during loading, so it does not appear before the
		// results arrive.
		View v = findViewById(R.id.EmptyTextView);
		v.setVisibility(View.GONE);
		progressDialog = ProgressDialog
				.show((ThemeHelper.GetTheme(ctx) != EditApperianceActivity.eThemeType.Modern) ? new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Dialog)
						: ctx, getString(R.string.Loading),
						getString(R.string.Pleasewait), true);
		// Created on the UI thread, so the Runnables posted from the worker run there.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The field is assigned on the worker thread and read by ShowReport only after
					// the posted Runnable runs.
					items = GetItems();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							HideProgressDialog();
							ShowReport();
						}
					});
					
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							HideProgressDialog();
							Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		t.start();		
	}
	
	private void ShowReport()
	{
		View v = findViewById(R.id.EmptyTextView);
		// Made visible again here; setEmptyView shows this text only while the adapter has no
		// rows.
		v.setVisibility(View.VISIBLE);
		PredictedBallanceReportAdapter adapter = new PredictedBallanceReportAdapter(this, R.layout.list_item_reporting_predicted_ballance, items);
		ListView lv = (ListView)findViewById(R.id.groupsReportListView);
		lv.setEmptyView(findViewById(R.id.EmptyTextView));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView lv = (ListView)findViewById(R.id.groupsReportListView);
				BudgetModel bm = (BudgetModel)lv.getItemAtPosition(position);
				Intent intent = new Intent(ctx, EditBudgetCategories.class);
				// The edit screen receives the budget by its BudgetID; returning from it triggers
				// onResume and a fresh report.
				intent.putExtra("BudgetID", bm.BudgetID);
				startActivity(intent);
			}
		});
	}

}
