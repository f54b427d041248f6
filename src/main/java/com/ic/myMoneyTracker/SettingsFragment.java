/*
 * Builds the settings menu as a list of GenericUIListModel rows, each carrying a label, an icon
 * and a numeric ItemId, and shows them through SettingsAdapter. A tap reads the ItemId of the
 * tapped row and starts the matching settings activity. The display order set in GetSettingList
 * can therefore change without touching the click handling, as long as the ids stay the same.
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

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

	/**
	 * Kept as a field so the click listener can resolve the tapped position back to its model.
	 */
	private ListView SettingsListView;

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public SettingsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragments_settings, container, false);

		SettingsAdapter adapter = new SettingsAdapter(getActivity(),R.layout.list_item_fragment_settings, GetSettingList());

		SettingsListView = (ListView) rootView.findViewById(R.id.settingsListView1);

		SettingsListView.setAdapter(adapter);

		SettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Dispatch goes by ItemId, not by position. The list puts help (8) fifth and
				// language (5) last, so position 4 opens HelpMeActivity.
				GenericUIListModel clickedItem = (GenericUIListModel)SettingsListView.getItemAtPosition(position);
				
				Intent intent = null; 
				
				switch(clickedItem.ItemId){
					case 1:
						intent = new Intent(getActivity(), AccountSettingsActivity.class);
						break;
						
					case 2:
						intent = new Intent(getActivity(), BudgetSettingsActivity.class);
						break;
					
					case 3:
						intent = new Intent(getActivity(), CategoriesSettingsActivity.class);
						break;
						
					case 4:
						intent = new Intent(getActivity(), SubCategoriesSettingsActivity.class);
						break;
						
					case 5:
						intent = new Intent(getActivity(), EditLanguage.class);
						break;
					case 6:
						intent = new Intent(getActivity(), EditSecurity.class);
						break;
					case 7:
						intent = new Intent(getActivity(), EditDatabase.class);
						break;
					case 8:
						intent = new Intent(getActivity(), HelpMeActivity.class);
						break;
					
				}
				
				// An ItemId outside 1..8 leaves intent null, and the tap does nothing.
				if(intent!=null)
					startActivity(intent);

			}
		});

		return rootView;
	}


	/**
	 * Each id added here needs a matching case in the click switch. Ids 1 to 8 are each used once,
	 * listed in the order account, budget, groups, subgroups, help, database, security, language.
	 */
	private List<GenericUIListModel> GetSettingList(){

		List<GenericUIListModel> genericListSettingList = new ArrayList<GenericUIListModel>();

		GenericUIListModel tr = new GenericUIListModel();

		//add an account model
		GenericUIListModel account = new GenericUIListModel();
		account.ItemName = getString(R.string.settingsAccount);
		account.ItemId = 1; 
		account.ImageResourceID = R.drawable.wallet;
		genericListSettingList.add(account);

		//add budget model
		GenericUIListModel budget = new GenericUIListModel();
		budget.ItemName = getString(R.string.settingsBudget);
		budget.ItemId = 2;
		budget.ImageResourceID = R.drawable.budget_item_64_64;
		genericListSettingList.add(budget);

		//categories
		GenericUIListModel groups = new GenericUIListModel();
		groups.ItemName = getString(R.string.settingsGroups);
		groups.ItemId = 3;
		groups.ImageResourceID = R.drawable.coin_64_64;
		genericListSettingList.add(groups);

		//subCategories
		GenericUIListModel subGroups = new GenericUIListModel();
		subGroups.ItemName = getString(R.string.settingsSubGroups);
		subGroups.ItemId = 4; 
		subGroups.ImageResourceID = R.drawable.coin_single_64_64;
		genericListSettingList.add(subGroups);

		//help me
		GenericUIListModel help = new GenericUIListModel();
		help.ItemName = getString(R.string.title_activity_help_me);
		help.ItemId = 8;
		help.ImageResourceID = R.drawable.help_circle_blue_64_64;
		genericListSettingList.add(help);

		//database
		GenericUIListModel database = new GenericUIListModel();
		database.ItemName = getString(R.string.Database);
		database.ItemId = 7;   
		database.ImageResourceID = R.drawable.database_64_64;
		genericListSettingList.add(database);
		
		//security
		GenericUIListModel security = new GenericUIListModel();
		security.ItemName = getString(R.string.Security);
		security.ItemId = 6;   
		security.ImageResourceID = R.drawable.locked;
		genericListSettingList.add(security);
		
		//language
		GenericUIListModel language = new GenericUIListModel();
		language.ItemName = getString(R.string.Language); 
		language.ItemId = 5; 
		language.ImageResourceID = R.drawable.earth_64_64;
		genericListSettingList.add(language);

		return genericListSettingList;

	}
}
