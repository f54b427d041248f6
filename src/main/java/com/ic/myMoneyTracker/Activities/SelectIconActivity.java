/*
 * Shows a grid of icons from ImageAdapter. A tap writes that icon's drawable id into the static
 * model of the editor chosen by the extra, then closes the picker. That model must be set before
 * this activity starts, because the tap writes straight into EditAccounts.account,
 * EditCategory.category or EditSubCategory.subCategory.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ic.myMoneyTracker.Adapters.ImageAdapter;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

/**
 * Icon picker for accounts, categories and subcategories. The tapped icon's drawable id is stored
 * on the caller's static model (chosen by the SELECTION_TYPE extra, an eSelectionType ordinal), and
 * the caller redraws in onResume.
 */
public class SelectIconActivity extends Activity {

	/**
	 * Intent extra key. Its value is an int ordinal of eSelectionType, not the enum itself.
	 */
	public static final String SELECTION_TYPE = "SelectionType";

	/**
	 * The order of these constants is part of the extra's format, so reordering them changes which
	 * model an ordinal selects.
	 */
	public enum eSelectionType { Account, Category, SubCategory }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_select_icon);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.Icon);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) actionBar.setIcon(R.drawable.settings_48_48);

		// A missing extra gives 0, which is Account. An ordinal outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		final eSelectionType selectionType = eSelectionType.values()[getIntent().getIntExtra(SELECTION_TYPE, 0)];
		final ImageAdapter adapter = new ImageAdapter(this);
		GridView grid = (GridView) findViewById(R.id.iconsGridView);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// ImageAdapter identifies icons by position only.
				int iconId = adapter.mThumbIds[position];
				switch (selectionType)
				{
					case Account:
						EditAccounts.account.IconID = iconId;
						break;
					case Category:
						EditCategory.category.IconID = iconId;
						break;
					case SubCategory:
						EditSubCategory.subCategory.SubCategoryIconID = iconId;
						break;
				}
				// The picker closes after every tap, so each visit sets at most one icon.
				finish();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SecurityHelper.CheckAuthorization(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
