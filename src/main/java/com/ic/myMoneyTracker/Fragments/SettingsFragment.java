/*
 * Builds the settings screen: onCreateView inflates the layout and fills a ListView through
 * SettingsAdapter with the entries from GetSettingList. On a tap it maps the entry's ItemId to an
 * Intent and starts it. The numeric ItemId is the only link between the list and the switch, so an
 * id added or changed in one place must be matched in the other. The order of the list sets only
 * the display order, never which screen opens.
 */
package com.ic.myMoneyTracker.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ic.myMoneyTracker.Activities.AccountSettingsActivity;
import com.ic.myMoneyTracker.Activities.BudgetSettingsActivity;
import com.ic.myMoneyTracker.Activities.CategoriesSettingsActivity;
import com.ic.myMoneyTracker.Activities.CurrencySettingsActivity;
import com.ic.myMoneyTracker.Activities.EditAdvanced;
import com.ic.myMoneyTracker.Activities.EditApperianceActivity;
import com.ic.myMoneyTracker.Activities.EditDatabase;
import com.ic.myMoneyTracker.Activities.EditLanguage;
import com.ic.myMoneyTracker.Activities.EditNotifications;
import com.ic.myMoneyTracker.Activities.EditSecurity;
import com.ic.myMoneyTracker.Activities.EditSyncActivity;
import com.ic.myMoneyTracker.Activities.ExportActivity;
import com.ic.myMoneyTracker.Activities.HelpSelect;
import com.ic.myMoneyTracker.Activities.NoAds;
import com.ic.myMoneyTracker.Activities.SmsSettingsActivity;
import com.ic.myMoneyTracker.Activities.SubCategoriesSettingsActivity;
import com.ic.myMoneyTracker.Adapters.SettingsAdapter;
import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment shown as the settings tab; it holds no state beyond the list view.
 */
public class SettingsFragment  extends Fragment {
	/**
	 * Kept as a field so the click listener can read the tapped model back from the same list the
	 * adapter fills.
	 */
	private ListView SettingsListView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        View view = inflater.inflate(R.layout.fragments_settings, container, false);        
		// The list is rebuilt each time the view is created, so the license check inside
		// GetSettingList is evaluated again on every recreation of the view.
		SettingsAdapter adapter = new SettingsAdapter(getActivity(), R.layout.list_item_fragment_settings, GetSettingList());  
        SettingsListView=(ListView)view.findViewById(R.id.settingsListView1);
        SettingsListView.setAdapter(adapter);         
        SettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
					// index is the adapter position; the cast relies on the adapter returning the
					// GenericUIListModel objects built by GetSettingList.
					GenericUIListModel item =(GenericUIListModel) SettingsListView.getItemAtPosition(index);		    
				    // Stays null when no case matches, for example ids 9, 10 or 13, which have no
				    // case, so the startActivity guard below is skipped and the tap does nothing.
				    Intent intent = null;				    
				    // Ids are not contiguous, and their values bear no relation to display
				    // position; for example, the first row shown has id 8.
				    switch (item.ItemId) {					    	
				    	case 1: {
				    		intent = new Intent(getActivity(), AccountSettingsActivity.class);
				    		break;
				    	}				    	
				    	case 2: {
				    		intent = new Intent(getActivity(), BudgetSettingsActivity.class);
				    		break;
				    	}
				    	case 3: {
				    		intent = new Intent(getActivity(), CategoriesSettingsActivity.class);
				    		break;
				    	}
				    	case 4: {
				    		intent = new Intent(getActivity(), SubCategoriesSettingsActivity.class);
				    		break;
				    	}
				    	case 5: {
				    		intent = new Intent(getActivity(), EditLanguage.class);
				    		break;
				    	}
				    	case 6: {
				    		intent = new Intent(getActivity(), EditSecurity.class);
				    		break;
				    	}				    	
				    	case 7: {
				    		intent = new Intent(getActivity(), EditDatabase.class);
				    		break;
				    	}
				    	case 8: {
				    		intent = new Intent(getActivity(), HelpSelect.class);
				    		break;
				    	}	
				    	case 11: {
				    		intent = new Intent(getActivity(), CurrencySettingsActivity.class);
				    		break;
				    	}
				    	case 12: {
				    		intent = new Intent(getActivity(), EditNotifications.class);
				    		break;
				    	}
				    	case 14: {
				    		// Reachable only while the entry with id 14 is in the list, which
				    		// GetSettingList adds only when the app is not licensed.
				    		intent = new Intent(getActivity(), NoAds.class);
				    		break;
				    	}
						case 15: {
							intent = new Intent(getActivity(), EditApperianceActivity.class);
							break;
						}
						case 16: {
							intent = new Intent(getActivity(), ExportActivity.class);
							break;
						}
						case 17: {
							// Unlike every other case, this builds an implicit ACTION_VIEW intent
							// from a URL string resource, so the system chooses which installed
							// app handles it.
							String url = getActivity().getString(R.string.FacebookLink);
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							break;
						}
						case 18:{
							intent = new Intent(getActivity(), EditSyncActivity.class);
							break;
						}
						case 19: {
							intent = new Intent(getActivity(), EditAdvanced.class);
							break;
						}
						case 20: {
							intent = new Intent(getActivity(), SmsSettingsActivity.class);
							break;
						}
				    }					    
				    // Guards ids without a case, for which intent is still null.
				    if(intent!=null){
				    	startActivity(intent);
				    }
				}
		    });		
		return view;
	}
	
	/*Generate and return list of settings items*/
	private List<GenericUIListModel> GetSettingList(){
		List<GenericUIListModel> list=new ArrayList<GenericUIListModel>();
		// The first object is replaced straight away on the next line, so only the objects created
		// from there on reach the list.
		GenericUIListModel item=new GenericUIListModel();
		item=new GenericUIListModel();
	    item.ItemName=getString(R.string.title_activity_help_me);
	    item.ItemId=8;
	    item.ImageResourceID =R.drawable.whelp_circle_blue_64_64;
	    list.add(item);
	    
	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.settingsAccount);
	    item.ItemId=1;
	    item.ImageResourceID =R.drawable.xxwallet;
	    list.add(item);
	    
	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.settingsBudget);
	    item.ItemId=2;
	    item.ImageResourceID =R.drawable.wwbudget_item_64_64;
	    list.add(item);
	    
	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.settingsGroups);
	    item.ItemId=3;
	    item.ImageResourceID =R.drawable.wwcoin_64_64;
	    list.add(item);
	    
	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.settingsSubGroups);
	    item.ItemId=4;
	    item.ImageResourceID =R.drawable.wwcoin_single_64_64;
	    list.add(item);	    	    
	    
		item=new GenericUIListModel();
		item.ItemName=getString(R.string.Synhronization);
		item.ItemId=18;
		item.ImageResourceID =R.drawable.wwcloud_sync;
		list.add(item);

	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.Database);
	    item.ItemId=7;
	    item.ImageResourceID =R.drawable.wdatabase_64_64;
	    list.add(item);
		
		item=new GenericUIListModel();
		item.ItemName=getString(R.string.SMS_Parsing);
		item.ItemId=20;
		item.ImageResourceID =R.drawable.wwwww_sms_bubble_icon;
		list.add(item);

		item=new GenericUIListModel();
		item.ItemName=getString(R.string.title_activity_edit_apperiance);
		item.ItemId=15;
		item.ImageResourceID =R.drawable.wcolor_64_64;
		list.add(item);
		
		item=new GenericUIListModel();
	    item.ItemName=getString(R.string.Notifications);
	    item.ItemId=12;
	    item.ImageResourceID =R.drawable.anotify_64_64;
	    list.add(item);
		
		item=new GenericUIListModel();
	    item.ItemName=getString(R.string.Currencies);
	    item.ItemId=11;
	    item.ImageResourceID =R.drawable.wcurrencies_64_64;
	    list.add(item);

		item=new GenericUIListModel();
		item.ItemName=getString(R.string.title_activity_export);
		item.ItemId=16;
		item.ImageResourceID =R.drawable.wcsv_64;
		list.add(item);

	    item=new GenericUIListModel();
	    item.ItemName=getString(R.string.Security);
	    item.ItemId=6;
	    item.ImageResourceID =R.drawable.locked;
	    list.add(item);

		// Adds the no-ads entry only when IsLicensed(activity, false) returns false, so the list
		// has 17 rows for an unlicensed app and 16 for a licensed one.
		if(!LicenseHelper.IsLicensed(getActivity(),false)){
			item = new GenericUIListModel();
			item.ItemName = getString(R.string.title_activity_no_ads);
			item.ItemId = 14;
			item.ImageResourceID = R.drawable.ano_ads;
			list.add(item);
		}
	    
		item=new GenericUIListModel();
	    item.ItemName=getString(R.string.Language);
	    item.ItemId=5;
	    item.ImageResourceID =R.drawable.wearth_64_64;
	    list.add(item);

		item=new GenericUIListModel();
		item.ItemName=getString(R.string.title_activity_edit_advanced);
		item.ItemId=19;
		item.ImageResourceID =R.drawable.waw_advanced_settings;
		list.add(item);


		// The last row is id 17, the only entry that opens an external link instead of an activity
		// of this app.
		item=new GenericUIListModel();
		item.ItemName=getString(R.string.VisitOnFacebook);
		item.ItemId=17;
		item.ImageResourceID =R.drawable.wfacebook;
		list.add(item);
	    
	    return list;
	}
}
