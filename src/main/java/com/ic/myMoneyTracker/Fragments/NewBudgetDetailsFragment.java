/*
 * Shows one budget in a details pane: a predicted ending balance panel, the initial balance, the
 * amount already spent and a list of per-category rows. Every value is written into views found
 * through the host activity rather than rootView. BudgetFragment calls UpdateContent with a budget
 * id each time a budget is picked or its list is rebuilt, and each call reloads everything from
 * BudgetDAL and CurrencyDAL. Tapping a category row opens a grouped report when the category has
 * subcategories and a transaction report otherwise.
 */
package com.ic.myMoneyTracker.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ic.myMoneyTracker.Activities.ReportingGroups;
import com.ic.myMoneyTracker.Activities.ReportingTransactions;
import com.ic.myMoneyTracker.Adapters.BudgetDetailsAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dialogs.PredictedBallanceDetails;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.List;

public class NewBudgetDetailsFragment extends Fragment {
	
	/**
	 * Stays -1 until UpdateContent receives a real id; the subcategory report reads the id from
	 * here.
	 */
	public int budgetId = -1;
	private BudgetModel budget;
	
	private View rootView;

	public NewBudgetDetailsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragments_budget_details, container, false);
		
		setHasOptionsMenu (true);
		
		return rootView;
	}
	
	
	/**
	 * An id of -1 leaves every view untouched, and because views are looked up in the activity,
	 * the pane's layout must already be attached when this runs.
	 */
	public void UpdateContent(int budgetId){
		
		if (budgetId != -1){
			
			getActivity().findViewById(R.id.LinearLayoutSaving).setVisibility(View.VISIBLE);
			
			this.budgetId = budgetId;
			
			BudgetDAL bdal = new BudgetDAL(getActivity());

			this.budget = bdal.GetBudget(this.budgetId);

			RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.LinearLayoutSaving);
			// The listener reads the budget field at tap time, so the dialog always shows the
			// budget loaded by the latest call.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PredictedBallanceDetails dialog = new PredictedBallanceDetails();
					dialog.Show(getActivity(), budget);
				}
			});

			TextView tv = (TextView)getActivity().findViewById(R.id.textViewSavingsNumber);
			
			CurrencyDAL cdal = new CurrencyDAL(getActivity());
			
			CurrencyModel cm = cdal.GetCurrency(budget.CurrencyID);

			String predictedSaving = bdal.GetPredictedEndingBallance(budget);

			// A null predicted balance hides the savings panel whether or not a currency was
			// found; with a currency, its name is appended directly after the value with no space.
			if (cm != null){
				if (predictedSaving == null)
					getActivity().findViewById(R.id.LinearLayoutSaving).setVisibility(View.GONE);
				else{
					getActivity().findViewById(R.id.LinearLayoutSaving).setVisibility(View.VISIBLE);

					tv.setText(bdal.GetPredictedEndingBallance(budget) + cm.Name);
				}
			}else{
				if (predictedSaving == null)
					getActivity().findViewById(R.id.LinearLayoutSaving).setVisibility(View.GONE);
				else{
					getActivity().findViewById(R.id.LinearLayoutSaving).setVisibility(View.VISIBLE);

					tv.setText(predictedSaving);
				}
			}

			List<BudgetDetailsModel> items = bdal.GetBudgetDetails(budgetId);

	 		NumberFormat nf = NumberFormatHelper.GetNumberFormatInstance(getActivity());
						
			BudgetDetailsAdapter adapter = new BudgetDetailsAdapter(getActivity(), R.layout.list_item_budget_details,
					items);

			adapter.currency = cm;
			ListView listViewBudgetDetails = (ListView) getActivity().findViewById(R.id.budgetDetailsListView1);
			
			listViewBudgetDetails.setEmptyView( getActivity().findViewById(R.id.EmptyTextViewBudgetDetails) );
			
			listViewBudgetDetails.setAdapter(adapter);
			
			listViewBudgetDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
					
					ListView listViewBudgetDetails = (ListView) getActivity().findViewById(R.id.budgetDetailsListView1);
					
					BudgetDetailsModel bdm = (BudgetDetailsModel)listViewBudgetDetails.getItemAtPosition(pos);

					CategoryDAL cdal = new CategoryDAL(getActivity());
					
					// Categories with subcategories go to ReportingGroups with the
					// ByBudgetSubCategories ordinal, and the others go to ReportingTransactions
					// with ByBudgetCategories; both get the budget id and name and the category id
					// and name.
					if (cdal.HasSubCategories(bdm.CategoryId)){
						Intent intent = new Intent(getActivity(), ReportingGroups.class);
						intent.putExtra("ReportingType",ReportingGroups.eReportingGroupType.ByBudgetSubCategories.ordinal());
						intent.putExtra("BudgetID", NewBudgetDetailsFragment.this.budgetId);
						intent.putExtra("CategoryID", bdm.CategoryId);
						intent.putExtra("CategoryName", bdm.CategoryName);
						intent.putExtra("BudgetName", budget.BudgetName);
						startActivity(intent);						
					}else{
						Intent intent = new Intent(getActivity(), ReportingTransactions.class);
						intent.putExtra("ReportingType",ReportingTransactions.eReportingTransactionsType.ByBudgetCategories.ordinal());
						intent.putExtra("BudgetID", budget.BudgetID);
						intent.putExtra("BudgetName", budget.BudgetName);
						intent.putExtra("CategoryName", bdm.CategoryName);
						intent.putExtra("CategoryID", bdm.CategoryId);
						startActivity(intent);		
					}
				}
			});
			
			
			TextView tv2 = (TextView)getActivity().findViewById(R.id.textViewInitialBalance);
		
			// Each balance line is the label, a space, the amount in the app's number format and,
			// when a currency is found, a space and its name.
			if (cm!= null){
				tv2.setText(getString(R.string.BudgetInitialBalance) + " " + nf.format(budget.InitialBalance) + " " +cm.Name);	
			}else{
				tv2.setText(getString(R.string.BudgetInitialBalance) + " " + nf.format(budget.InitialBalance));
			}
			
			
			TextView tv3 = (TextView)getActivity().findViewById(R.id.textAlreadySpend);
			
			if (cm!= null){
				tv3.setText(getString(R.string.BudgetAlreadySpend) + " "+ nf.format(budget.AlreadySpend) + " " + cm.Name);	
			}else{
				tv3.setText(getString(R.string.BudgetAlreadySpend) + " "+ nf.format(budget.AlreadySpend));
			}
		}
	}
}
