/*
 * Shows a list of filter items and, in editable mode, forwards taps on the list or on the info
 * layout to every observer registered through setOnFilterItemClickEventObserver. InitFilter fills
 * the list and uses rootView, so it must run after onCreateView. IsEditable must be set before
 * InitFilter, because the click handlers are attached only there.
 */
package com.ic.myMoneyTracker.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ic.myMoneyTracker.Adapters.FilterFragmentAdapter;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class FilterControl extends Fragment{

	private View rootView;
	public boolean IsEditable = false;

	/**
	 * Observers accumulate; adding the same one twice makes it run twice per click until
	 * CleanOnFilterItemClickEventObserver empties the list.
	 */
	public void setOnFilterItemClickEventObserver(ClickFilterEvent event){
		eventClickObservers.add(event);
	}

	public void CleanOnFilterItemClickEventObserver(){
		eventClickObservers.clear();
	}

	ArrayList<ClickFilterEvent> eventClickObservers = new ArrayList<ClickFilterEvent>();

	public interface ClickFilterEvent {
		public void OnClickFilter();
	}

	public FilterControl(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_control_filter, container, false);
		
		setHasOptionsMenu (true);
		
		return rootView;
	}

	/**
	 * items must hold at least one entry, since the first one decides the header: a nonzero
	 * ImageResourceID sets imageView1, found in the activity, and switches the adapter to its
	 * selector layout.
	 */
	public void InitFilter(List<GenericUIListModel> items){

		FilterFragmentAdapter adapter = new FilterFragmentAdapter(getActivity(), R.id.filterFragmentListView, items);
		ListView listView = (ListView) rootView.findViewById(R.id.filterFragmentListView);
		listView.setAdapter(adapter);

		ImageView imageView = (ImageView) getActivity().findViewById(R.id.imageView1);

		if (items.get(0).ImageResourceID != 0){

			imageView.setImageResource(items.get(0).ImageResourceID);
			adapter.UseSelectorLayout = true;
		}

		if (IsEditable){

			ImageView editimageView = (ImageView) rootView.findViewById(R.id.imageView2);
			editimageView.setImageResource(R.drawable.wedit_32_32);

			RelativeLayout linearLayout2 = (RelativeLayout) rootView.findViewById(R.id.InfoFilterLayout1);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					OnClick();
				}
			});

			linearLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					OnClick();
				}
			});
		}
	}

	/**
	 * One try covers the whole loop, so an exception thrown by an observer is logged and the
	 * observers after it are not called.
	 */
	private void OnClick() {

		try {
			for (ClickFilterEvent eventClickObserver : eventClickObservers) {
				eventClickObserver.OnClickFilter();
			}
		} catch(Exception ex){
			Log.e("FilterControl", ex.toString());
		}
	}
}
