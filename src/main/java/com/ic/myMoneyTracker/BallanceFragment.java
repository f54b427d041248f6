/*
 * Fragment that shows every account with its current balance. The list is rebuilt from AccountsDAL
 * on each resume, so balances stay current after transactions change elsewhere. Tapping an account
 * opens ReportingGroups in money-flow-by-account mode, passing the account's id and name.
 */
package com.ic.myMoneyTracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class BallanceFragment extends Fragment {

	private View rootView;

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept so that RebuildAccountsList and the click listener can find the
		// list inside it after creation.
		rootView = inflater.inflate(R.layout.fragments_balance, container,
				false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here, rather than in onCreateView, refreshes the balances every time the
		// fragment becomes visible again.
		RebuildAccountsList();
	}

	private void RebuildAccountsList() {
		AccountsDAL dal = new AccountsDAL(getActivity());
		List<AccountModel> mylist = dal.GetAllAccountsList();
		AccountsAdapter adapter = new AccountsAdapter(getActivity(),
				R.layout.list_item_fragments_account, mylist);

		ListView accountListView = (ListView) rootView
				.findViewById(R.id.accountListView1);
		accountListView.setAdapter(adapter);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				ListView accountListView = (ListView) rootView
						.findViewById(R.id.accountListView1);
				AccountModel clickedItem = (AccountModel) accountListView
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						ReportingGroups.class);
				// The report type is sent as the enum's ordinal, so the receiving screen must map
				// the int back through the same enum order.
				intent.putExtra("ReportingType",
						ReportingGroups.eReportingGroupType.ByAccountMoneyFlow.ordinal());
				intent.putExtra("AccountID", clickedItem.Id);
				intent.putExtra("AccountName", clickedItem.AccountName);
				startActivity(intent);
			}
		});
	}
}
