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

import com.ic.myMoneyTracker.EnterTextDialog.CloseTextDialogEvent;
import com.ic.myMoneyTracker.GeneralisedCategoryModel.eCategoryType;
import com.ic.myMoneyTracker.SelectItemDialog.CloseSelectItemDialogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit a category.
 *
 */
public class EditCategory extends Activity
{

	/* Private Variables ===========================================================================*/
	/** The category. */
	private GeneralisedCategoryModel category;
	private CategoryDAL dal;
	private List<GeneralisedCategoryModel> categoryTypesList = null;

	/* Overrides ==================================================================================*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_category);

		dal = new CategoryDAL(this);

		//try to get category id passed
		int Id = getIntent().getIntExtra("CategoryID",-1);

		//if received id get category from DB by id
		if (Id != -1)
		{
			category = dal.GetCategory(Id);
		}
		//if category id not received - create new category and add to view.
		else
			category =  dal.GetNewCategory();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EditGroup);
		ab.setIcon(R.drawable.settings_48_48);
	}

	private List<GenericUIListModel> BuildItemsList()
	{
		List<GenericUIListModel> itemsList = new ArrayList<GenericUIListModel>();

		//create Name record
		GenericUIListModel item = new GenericUIListModel();
		item.ItemName = getString(R.string.nameDef);
		item.ItemValue =  category.CategoryName;
		item.ImageResourceID = R.drawable.edit_32_32;
		item.ItemId = 1;
		itemsList.add(item);

		//create category type record
		GenericUIListModel item1 = new GenericUIListModel();
		item1.ItemName = getString(R.string.categoryTypeDef);
		item1.ItemValue = GetCategoryTypeDescription(category.CategoryType);
		item1.ImageResourceID = GetCategoryTypeImageId(category.CategoryType);

		//enable item only if new category - cant change type of existing category
		if (category.CategoryID == -1)
			item1.ItemId = 2;
		else
			item1.ItemId = -1;
		itemsList.add(item1);

		return itemsList;
	}

	private void InitUI()
	{
		//build adapter
		GenericManagementAdapter adapter = new GenericManagementAdapter(this, R.layout.list_item_generic, this.BuildItemsList());

		//bind view to adapter
		ListView lvData = (ListView) findViewById(R.id.ManageCategoryListView);
		lvData.setAdapter(adapter);
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			//Item click - open dialog for the selected property
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				//get selected item
				ListView lvData = (ListView) findViewById(R.id.ManageCategoryListView);
				GenericUIListModel clickedItem = (GenericUIListModel) lvData.getItemAtPosition(position);

				//check item id to understand which property we want to edit
				switch (clickedItem.ItemId)
				{
					case 1:
						//edit name
						EnterNameItemClick();
						break;
					case 2:
						//edit category type
						SelectTypeItemClick();
						break;
					default:
						break;
				}
			}
		});
	}

	private void SelectTypeItemClick()
	{
		categoryTypesList = new ArrayList<GeneralisedCategoryModel>();

		//create Income record
		GeneralisedCategoryModel categoryItem = new GeneralisedCategoryModel();
		categoryItem.CategoryType = eCategoryType.Income;
		categoryItem.CategoryName = GetCategoryTypeDescription(eCategoryType.Income);
		categoryItem.SubCategoryID = -1;
		categoryTypesList.add(categoryItem);

		//create Expense record
		GeneralisedCategoryModel categoryItem1 = new GeneralisedCategoryModel();
		categoryItem1.CategoryType = eCategoryType.Expense;
		categoryItem1.CategoryName = GetCategoryTypeDescription(eCategoryType.Expense);
		categoryItem1.SubCategoryID = -1;
		categoryTypesList.add(categoryItem1);

		//create Transfer record
		GeneralisedCategoryModel categoryItem2 = new GeneralisedCategoryModel();
		categoryItem2.CategoryType = eCategoryType.Transfer;
		categoryItem2.CategoryName = GetCategoryTypeDescription(eCategoryType.Transfer);
		categoryItem2.SubCategoryID = -1;
		categoryTypesList.add(categoryItem2);

		//create select item dialog
		SelectCategoryAdapter adapter = new SelectCategoryAdapter(this, R.layout.list_item_dialog_select_item, categoryTypesList);
		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setCloseDialogEventObserver( new CloseSelectItemDialogEvent()
		{
			//set result item after dialog closed
			@Override
			public void OnClose(int selectedItemIndex)
			{
				//get selected category type -
				//update selected category with selected type by index of selected item.
				category.CategoryType = categoryTypesList.get(selectedItemIndex).CategoryType;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.SelectCategoryType),adapter);
	}

	private void EnterNameItemClick()
	{
		//create enter text dialog
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver( new CloseTextDialogEvent()
		{
			//set result text after dialog closed
			@Override
			public void OnClose(String data)
			{
				category.CategoryName = data;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterCategoryName), category.CategoryName);
	}

	private String GetCategoryTypeDescription(eCategoryType type)
	{
		String description;

		switch (type)
		{
			case Expense:
				description = getString(R.string.category_expense);
				break;
			case Income:
				description = getString(R.string.category_income);
				break;
			case Transfer:
				description = getString(R.string.category_transfer);
				break;
			default:
				description = "Unknown";
				break;
		}

		return description;
	}

	private int GetCategoryTypeImageId(eCategoryType type)
	{
		int imageId;

		switch (type)
		{
			case Expense:
				imageId = R.drawable.coins_delete_32_32;
				break;
			case Income:
				imageId = R.drawable.coins_add_32_32;
				break;
			case Transfer:
				imageId = R.drawable.transfer_left_right;
				break;
			default:
				imageId = -1;
				break;
		}

		return imageId;
	}
	
	public void SaveClick()
	{
		//update entity in DB
		dal.UpdateCategory(category);

		//close activity
		finish();
	}

	//delete category
	public void DeleteClick()
	{
		//show error message if category could not be removed.
		StringBuilder errorMessage = new StringBuilder();
		if (dal.RemoveCategory(category.CategoryID,errorMessage))
			finish();
		else
		{
			AlertDialog.Builder b =  new AlertDialog.Builder(this);
			b.setMessage(errorMessage.toString());
			b.setTitle(R.string.UnabletoDelete);
			b.show();
		}

	}

	/* Overrides ==================================================================================*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_category, menu);
		return true;
	}
	
	@Override 
	public void onResume()
	{
	    super.onResume();
	    InitUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        boolean result = true;
        
		switch (item.getItemId())
		{
		    case android.R.id.home:
		    	
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = super.onOptionsItemSelected(item);
		        break;
		    
		    case R.id.menu_CategorySettings_Update:
		
		    	SaveClick();
		    	break;
		    
		    case R.id.menu_CategorySettings_Delete:
				
		    	DeleteClick();
		    	break;
		    
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
		}
		
		return result;
	}
	
}
