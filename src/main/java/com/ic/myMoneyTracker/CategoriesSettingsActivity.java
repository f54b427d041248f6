/*
 * Lists every category so the user can open one for editing or add a new one; both go through the
 * EditCategory screen. The list is rebuilt from the database in onResume, so changes saved on the
 * edit screen show when the user comes back. A click passes the chosen category's ID as the
 * "CategoryID" extra. Adding starts EditCategory with no extra, from either the menu item or
 * Add_Click.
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

public class CategoriesSettingsActivity extends Activity {

	/**
	 * Holds this activity so the anonymous click listener and the menu code can build intents with
	 * it.
	 */
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_categories_list);

		this.ctx = this;
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.settingsGroups);
		ab.setIcon(R.drawable.settings_48_48);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.categories_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
			// above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		case R.id.menu_Categories_Settings_Add:
			Intent intent1 = new Intent(this.ctx, EditCategory.class);
			this.startActivity(intent1);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Change adapter for ListView
		CategoryDAL dal = new CategoryDAL(this);
		CategoriesSettingAdapter adapter = new CategoriesSettingAdapter(this,
				R.layout.list_item_settings_categories, dal.GetAllCategories());
		ListView lvData = (ListView) findViewById(R.id.CategoriesSettingsListView);
		lvData.setAdapter(adapter);
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lvData = (ListView) findViewById(R.id.CategoriesSettingsListView);
				GeneralisedCategoryModel clickedItem = (GeneralisedCategoryModel) lvData
						.getItemAtPosition(position);
				Intent intent = new Intent(ctx, EditCategory.class);
				// EditCategory receives the ID under the "CategoryID" key; the add paths leave
				// this extra out.
				intent.putExtra("CategoryID", clickedItem.CategoryID);
				startActivity(intent);
			}

		});
	}

	/**
	 * Its View parameter fits the signature used for handlers named in a layout's onClick
	 * attribute. It opens EditCategory with no ID, the same as the add menu item.
	 */
	public void Add_Click(View view) {
		Intent intent = new Intent(this.ctx, EditCategory.class);
		this.startActivity(intent);
	}
}
