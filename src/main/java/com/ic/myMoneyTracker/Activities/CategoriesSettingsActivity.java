/*
 * Shows every category in a RecyclerView that can be reordered by drag, and opens EditCategory to
 * add a category or edit a tapped one. The activity is both the drag-start and the item-click
 * listener passed to NewCategoriesSettingAdapter. When the adapter calls onStartDrag, the view
 * holder goes to the ItemTouchHelper built around SimpleItemTouchHelperCallback. onResume rebuilds
 * the adapter and touch helper from CategoryDAL each time, so edits made in EditCategory show on
 * return.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ic.myMoneyTracker.Adapters.NewCategoriesSettingAdapter;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dialogs.HelpMoveDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.RecycledView.IOnCategoryItemClickListener;
import com.ic.myMoneyTracker.RecycledView.IOnStartDragListener;
import com.ic.myMoneyTracker.RecycledView.SimpleItemTouchHelperCallback;

import java.util.List;

public class CategoriesSettingsActivity extends Activity
		implements IOnStartDragListener, IOnCategoryItemClickListener {
	Context ctx;
	/**
	 * Recreated on every onResume; onStartDrag always uses the current instance.
	 */
	private ItemTouchHelper mItemTouchHelper;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_categories_list);
		ctx = this;
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settingsGroups);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.settings_48_48);
		//Show Help if reached via Help
		if (getIntent().getBooleanExtra("help", false)==true)
			findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.categories_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_Categories_Settings_Add:
			// Same as Add_Click: EditCategory starts with no CategoryID, which is the add path.
			startActivity(new Intent(ctx, EditCategory.class));
			return true;
			
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();
		SecurityHelper.CheckAuthorization(this);

		// Obtain a list of all categories
		CategoryDAL dal = new CategoryDAL(this);
		
		List<GeneralisedCategoryModel> model = dal.GetAllCategories();
		// The move-help dialog shows on every resume when there are at least two categories, e.g.
		// 3 categories show it, while 0 or 1 do not.
		if(model.size() > 1)
		{
			//Show the Help Move Dialog
			HelpMoveDialog dialog = new HelpMoveDialog();
			dialog.Show(this);
		}
		NewCategoriesSettingAdapter adapter = new NewCategoriesSettingAdapter(this, model, this, this);
		
		RecyclerView lvData = (RecyclerView) findViewById(R.id.CategoriesSettingsListView);
		lvData.setLayoutManager(new LinearLayoutManager(this));
		lvData.setAdapter(adapter);
		lvData.setClickable(true);
		lvData.setLongClickable(true);

		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
		// The previous helper is detached first, so the list never has two helpers reacting to the
		// same gestures.
		if (mItemTouchHelper != null)
			mItemTouchHelper.attachToRecyclerView(null);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(lvData);

	}
	
	public void Add_Click(View v)
	{
		startActivity(new Intent(ctx, EditCategory.class));
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onItemClick(GeneralisedCategoryModel item) {
		Intent intent = new Intent(this.ctx, EditCategory.class);
		// The tapped category's ID tells EditCategory which record to open.
		intent.putExtra("CategoryID", item.CategoryID);
		startActivity(intent);
	}

	@Override
	public void onItemLongClick(GeneralisedCategoryModel item) {
		//No action on long click
	}
}
