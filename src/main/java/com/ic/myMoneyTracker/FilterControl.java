/*
 * Inflates the filter layout when the view is created and later fills its list with the given
 * items through a FilterFragmentAdapter, keeping the inflated view in rootView so InitFilter can
 * find the list.
 */
package com.ic.myMoneyTracker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

public class FilterControl extends Fragment {

	private View rootView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_control_filter, container, false);
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	/**
	 * Call only after onCreateView has run, because rootView is null until then and the lookup
	 * would throw a NullPointerException.
	 */
	public void InitFilter(List<GenericUIListModel> items) {
		FilterFragmentAdapter adapter = new FilterFragmentAdapter(getActivity(), R.id.filterFragmentListView, items);
		
		ListView lvData = (ListView)rootView.findViewById(R.id.filterFragmentListView);
		lvData.setAdapter(adapter);
	}
}
