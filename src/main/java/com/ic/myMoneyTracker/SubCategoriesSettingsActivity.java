/*
 * Shows every sub-category as a settings list and opens EditSubCategory, either without extras
 * from the action bar's add item or with the tapped row's id in the "SubCategoryID" extra. The
 * list is rebuilt from CategoryDAL each time the screen resumes, and the up button returns to
 * MainActivity.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SubCategoriesSettingsActivity extends Activity {

	/**
	 * Holds this activity so that the anonymous click listener below can build intents; it is set
	 * in onCreate before any menu or click can arrive.
	 */
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_sub_categories_list);

		ctx = this;

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.settingsSubGroups);
		ab.setIcon(R.drawable.settings_48_48);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sub_categories_settings, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// The up button starts MainActivity with CLEAR_TOP and then falls through, so the
		// superclass also handles the item and its result is returned.
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// falls through to the default handling
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		// Starts the editor with no SubCategoryID extra and keeps retVal true, so the item counts
		// as handled.
		case R.id.menu_SubCategories_Settings_Add:
			Intent i = new Intent(ctx, EditSubCategory.class);
			startActivity(i);
			break;
		}
		return retVal;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is loaded here and not in onCreate, so changes saved in EditSubCategory show up
		// when this screen comes back to the front.
		CategoryDAL dal = new CategoryDAL(this);

		SubCategoriesSettingsAdapter adapter = new SubCategoriesSettingsAdapter(this, R.layout.list_item_settings_subcategories,
				dal.GetAllSubCategories());

		ListView lvData = (ListView) findViewById(R.id.SubCategoriesSettingsListView);
		lvData.setAdapter(adapter);

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lvData = (ListView) findViewById(R.id.SubCategoriesSettingsListView);
				// The row object comes from the adapter at the clicked position, so its
				// SubCategoryID matches the row the user sees.
				GeneralisedCategoryModel clickedItem = (GeneralisedCategoryModel) lvData.getItemAtPosition(position);
				Intent intent = new Intent(ctx, EditSubCategory.class);
				intent.putExtra("SubCategoryID", clickedItem.SubCategoryID);
				startActivity(intent);
			}
		});
	}
}
