/*
 * Shows the accounts in a RecyclerView whose rows can be dragged to reorder, and opens the account
 * editor either empty from the add menu item or for one account when its row is tapped. The list,
 * adapter and drag helper are all rebuilt in onResume, so changes made in the editor show up when
 * the user comes back. The activity passes itself to the adapter as both the drag-start listener
 * and the click listener. onStartDrag then forwards to the ItemTouchHelper that onResume created.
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

import com.ic.myMoneyTracker.Adapters.NewAccountSettingsAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dialogs.HelpMoveDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.RecycledView.IOnAccountItemClickListener;
import com.ic.myMoneyTracker.RecycledView.IOnStartDragListener;
import com.ic.myMoneyTracker.RecycledView.SimpleItemTouchHelperCallback;

import java.util.List;

public class AccountSettingsActivity extends Activity implements IOnStartDragListener, IOnAccountItemClickListener  {
	private ItemTouchHelper mItemTouchHelper;
	Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_account_list);
		ctx = this;		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settingsAccount);		
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			actionBar.setIcon(R.drawable.settings_48_48);

		// The help panel is shown only when the launching intent carries the extra "help" set to
		// true; if the extra is absent, the default false keeps it hidden.
		if (getIntent().getBooleanExtra("help", false) == true) {
			findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_Account_Add:
			Intent intentAdd = new Intent(ctx, EditAccounts.class);
			startActivity(intentAdd);
			return true;
		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity by finishing the
			// activities above it, instead of stacking another copy; the case then still falls
			// through to the superclass handler.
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
		
		AccountsDAL acctDAL = new AccountsDAL(this);
		List<AccountModel> listAccounts = acctDAL.GetAllAccountsList(true);
		// The move hint is offered only when there are at least two accounts, since with zero or
		// one account there is nothing to reorder.
		if (listAccounts.size() > 1)
		    new HelpMoveDialog().Show(this);
		NewAccountSettingsAdapter adapter=new NewAccountSettingsAdapter(this, listAccounts, this, this);
		
        RecyclerView rv=(RecyclerView)findViewById(R.id.accountSettingsListView1);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setClickable(true);
        rv.setLongClickable(true);
        // The callback wraps the same adapter the list displays, so drag and swipe events act on
        // the rows currently shown.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        // Because onResume runs on every return to this screen, the previous helper is detached
        // first; otherwise several helpers would all handle touches on the same RecyclerView.
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Depends on onResume having already created mItemTouchHelper, which holds for any row the
		// adapter is showing.
		mItemTouchHelper.startDrag(viewHolder);
	}
	@Override
	public void onItemClick(AccountModel accInfo) {
		Intent intent = new Intent(ctx, EditAccounts.class);
		intent.putExtra("AccountID", accInfo.Id);
		startActivity(intent);
	}
	@Override
	public void onItemLongClick(AccountModel accInfo) {
	}
}
