/*
 * Lists all subcategories in a RecyclerView with drag-to-reorder, opens EditSubCategory on a tap
 * or the add menu item, and shows an empty message when there are none. Each onResume reloads the
 * items from CategoryDAL, then rebuilds the adapter and the ItemTouchHelper. A drag begins when
 * the adapter calls onStartDrag through IOnStartDragListener, and the activity passes it to the
 * current ItemTouchHelper.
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

import com.ic.myMoneyTracker.Adapters.NewSubCategoriesSettingsAdapter;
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

public class SubCategoriesSettingsActivity extends Activity implements IOnStartDragListener, IOnCategoryItemClickListener {

	private ItemTouchHelper mItemTouchHelper;
	Context ctx;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        
        setContentView(R.layout.settings_activity_sub_categories_list);
        ctx=this;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settingsSubGroups);
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
        	actionBar.setIcon(R.drawable.settings_48_48);
        
        // The "help" boolean extra shows the inline help layout; without it the layout keeps its
        // default visibility.
        if (getIntent().getBooleanExtra("help",false) == true)        	
        	findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_categories_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()){
        	case R.id.menu_SubCategories_Settings_Add:
	        	Intent intent = new Intent(ctx, EditSubCategory.class);
	        	startActivity(intent);
        		return true;
        	case android.R.id.home:
		    	Intent intent1 = new Intent(this, MainActivity.class);
		    	intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent1);
		    	break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume ()
    {
    	super.onResume();
		SecurityHelper.CheckAuthorization(this);
    	//setup list
    	CategoryDAL dal = new CategoryDAL(this);
				
		List<GeneralisedCategoryModel> items = dal.GetAllSubCategories(true);
		// The move-help dialog appears only with two or more items, the case in which reordering
		// can apply.
		if (items.size() > 1)
			new HelpMoveDialog().Show(this);
		setupSubCategories(items);     
		
	  	// Switches between the empty message and the list, so only one of the two is visible.
	  	if (items.size() == 0)
	  	{
	  		findViewById(R.id.EmptyTextView).setVisibility(View.VISIBLE);
	  		findViewById(R.id.SubCategoriesSettingsListView).setVisibility(View.GONE);
	  	}
	  	else
	  	{
	  		findViewById(R.id.EmptyTextView).setVisibility(View.GONE);
	  		findViewById(R.id.SubCategoriesSettingsListView).setVisibility(View.VISIBLE);
	  	}
    }

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is created in setupSubCategories during onResume, so it exists before
        // the list can start a drag.
        mItemTouchHelper.startDrag(viewHolder);
	}
    
    private void setupSubCategories(List<GeneralisedCategoryModel> items)
    {
    	// The activity is passed twice, once as the drag-start listener and once as the item-click
    	// listener.
    	NewSubCategoriesSettingsAdapter adapter = new NewSubCategoriesSettingsAdapter(this, items, this, this);
    	
    	RecyclerView recyclerView = (RecyclerView)findViewById(R.id.SubCategoriesSettingsListView);
    	recyclerView.setLayoutManager(new LinearLayoutManager(this));
    	recyclerView.setAdapter(adapter);
    	recyclerView.setClickable(true);
    	recyclerView.setLongClickable(true);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        // The previous helper is detached from the RecyclerView before a new one is made on each
        // resume; otherwise the old helper would stay attached and also handle touches.
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);    	  
    	    	  
    }

	@Override
	public void onItemClick(GeneralisedCategoryModel item) {

    	Intent intent = new Intent(ctx, EditSubCategory.class);
    	// The SubCategoryID extra tells the editor which subcategory to load, while the add menu
    	// item starts it without one.
    	intent.putExtra("SubCategoryID", item.SubCategoryID);
    	startActivity(intent);
	}

	@Override
	public void onItemLongClick(GeneralisedCategoryModel item) {
		
	}
}
