package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class EditSubCategory extends Activity {
	private GeneralisedCategoryModel subCategory;
	private CategoryDAL catDAL;
	private List<GeneralisedCategoryModel> categories;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_subcategory);
		
		catDAL = new CategoryDAL(this);
		
		int Id = getIntent().getIntExtra("SubCategoryID", -1);
		
		if (Id != -1) {
			subCategory = catDAL.GetSubCategory(Id);
		} else {
			subCategory = catDAL.GetNewSubCategory(); 
		}
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EditSubgroup);
		ab.setIcon(R.drawable.settings_48_48);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_sub_category, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch (item.getItemId()) {
			case R.id.menu_SubCategorySettings_Update:
				this.SaveClick();
				break;
			case R.id.menu_SubCategorySettings_Delete:
				this.DeleteClick();
				break;
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			default: 
				retVal = super.onOptionsItemSelected(item);
		}
		
		return retVal;
	}
	
	public void SaveClick() {
		catDAL.UpdateSubCategory(subCategory);
		finish();
	}
	
	public void DeleteClick() {
		if (catDAL.RemoveSubCategory(subCategory.SubCategoryID)) {
			finish();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(R.string.CannotDeleteSubCategory);
			b.setTitle(R.string.UnabletoDelete);
			b.show();
		}
	}
	
	public void onResume() {
		super.onResume();
		
		categories = catDAL.GetAllCategories();
		
		InitUI();
	}
	
	/**
	 * Initialise the UI interface.
	 */
	private void InitUI() {
		// initialise the UI component
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());
		ListView lvData = (ListView)findViewById(R.id.ManageSubCategoryListView);
		lvData.setAdapter(adapter);
		
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lvData = (ListView)findViewById(R.id.ManageSubCategoryListView);
    			GenericUIListModel clickedItem = (GenericUIListModel)lvData.getItemAtPosition(position);
    			switch(clickedItem.ItemId) {
    				case 1:
    					SelectCategoryItemClick();
    					break;
    				case 2:
    					EnterNameItemClick();
    					break;
    			}
			}
		});
	}
	
	private void EnterNameItemClick() {
		
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

			@Override
			public void OnClose(String data) {
				subCategory.SubCategoryName = data;
				
				InitUI();
			}
		});
		
		dialog.Show(this, getString(R.string.EnterSubCategoryName), subCategory.SubCategoryName);
	}
	
	/**
	 * Handle a click on the select category item occurring.
	 */
	private void SelectCategoryItemClick() {
		// create adapter for list of categories
		catDAL = new CategoryDAL(this);
		SelectCategoryAdapter adapter = new SelectCategoryAdapter(this, R.layout.list_item_dialog_select_item, categories);
		
		// create dialog instance
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

			@Override
			public void OnClose(int selectedItemIndex) {
				// the category is changed so this needs to copy the set 
				// the values from the new selected category onto the
				// (un)selected sub category values.
				String oldName = subCategory.SubCategoryName;
				
				subCategory  = categories.get(selectedItemIndex);
				subCategory.SubCategoryName = oldName;
				
				InitUI();
			}
		});
		
		dialog.Show(this, getString(R.string.SelectParentCategory), adapter);
	}
	
	/**
	 * Build list of items to be displayed in the select list for the edit sub category screen.
	 */
	private List<GenericUIListModel> BuildItemsList() {
		List<GenericUIListModel> itemsList = new ArrayList<GenericUIListModel>();

		GenericUIListModel item = new GenericUIListModel();
		
		item.ItemName = getString(R.string.ParentCategory);
		item.ItemValue = subCategory.CategoryName;
		item.ImageResourceID = GetCategoryTypeImageId(subCategory.CategoryType);
		// if a known sub category is already selected then this item is not 
		// clickable - i.e. its parent category cannot be changed.
		// The ItemId flag tells the item click listener whether to react.
		if (subCategory.SubCategoryID == -1) {
			item.ItemId = 1;
		} else {
			item.ItemId = -1;
		}
		itemsList.add(item);
		
		item = new GenericUIListModel();
		item.ItemName = getString(R.string.nameDef);
		item.ItemValue = subCategory.SubCategoryName;
		item.ImageResourceID = R.drawable.edit_32_32;
		item.ItemId = 2;
		itemsList.add(item);
		
		return itemsList;
	}
	
	/**
	 * Get the image which represents the category type.
	 */
	private int GetCategoryTypeImageId(GeneralisedCategoryModel.eCategoryType type) {
	    switch (type) {
	    	case Expense:
	    		return R.drawable.coins_delete_32_32;
	    	case Income:
	    		return R.drawable.coins_add_32_32;
	    	case Transfer:
	    		return R.drawable.transfer_left_right;
    	}
	    
	    return -1;
	}

}
