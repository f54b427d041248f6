/*
 * Lets the user edit one account's name, then save or delete it. onCreate loads the account whose
 * id arrives in the AccountID extra, or builds an unsaved one with id -1, and InitUI shows it as a
 * one-row list. Tapping that row opens a text dialog whose result changes the in-memory model and
 * rebuilds the list. AccountsDAL is only called when the Update or Delete menu item runs
 * SaveAccount or DeleteAccount, and a successful call closes the screen.
 */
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

public class EditAccounts extends Activity {
	AccountsDAL dal;
	AccountModel account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_accounts);
		
		dal = new AccountsDAL(this);
		// -1 is the default when the extra is absent and marks a new account; the same -1 is then
		// stored as the model's Id.
		int Id = getIntent().getIntExtra("AccountID", -1);
		if (Id!=-1)
			account = dal.GetAccount(Id);
		else
		{
			account = new AccountModel();
			account.AccountName = getString(R.string.NewAccount);
			account.Id = -1;
		}
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true); 
		ab.setTitle(R.string.EditAccount);
		ab.setIcon(R.drawable.settings_48_48);
		
		InitUI();
	}
	
	/**
	 * Builds a new adapter from the current model on every call, so calling it again after an edit
	 * is how the shown value gets refreshed.
	 */
	private void InitUI()
	{
		GenericManagementAdapter adapter = new GenericManagementAdapter(this,
				R.layout.list_item_generic, BuildItemsList()); 

		ListView lvData = (ListView)findViewById(R.id.ManageAccountListView);
		lvData.setAdapter(adapter);
		
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ListView lvData = (ListView)findViewById(R.id.ManageAccountListView);
				GenericUIListModel clickedItem = (GenericUIListModel)lvData.getItemAtPosition(position);
				
				// ItemId 1 is the name row built in BuildItemsList; any other id is ignored.
				switch (clickedItem.ItemId)
				{
				case 1:
					EnterNameItemClick();
					break;
				}
			}
		});
	}
	
	private void EnterNameItemClick()
	{
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent(){
			@Override
			public void OnClose(String data) {
				// Only the in-memory model changes here; the new name is stored only if
				// SaveAccount runs afterwards.
				account.AccountName = data;
				InitUI();
			}
		});
		dialog.Show(this, getString(R.string.EnterAccountName), account.AccountName);
	}
	
	private List<GenericUIListModel> BuildItemsList()
	{
		List<GenericUIListModel> itemsList = new ArrayList<GenericUIListModel>();
		
		GenericUIListModel item = new GenericUIListModel();
		item.ItemName = getString(R.string.EditCategoryName);
		item.ItemValue = account.AccountName;
		item.ImageResourceID = R.drawable.edit_32_32;
		item.ItemId = 1;
		itemsList.add(item);	
		
		return itemsList;
	}
	
	public void SaveAccount()
	{
		dal.UpdateAccount(account);
		finish();
	}
	
	public void DeleteAccount()
	{
		StringBuilder message = new StringBuilder();
		// RemoveAccount signals failure by returning false and writing the reason into message,
		// which the alert then shows; on success the activity closes.
		if (dal.RemoveAccount(account.Id, message))
			finish();
		else
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(message);
			b.setTitle(R.string.UnabletoDelete);
			b.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_accounts, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        // The home case falls through to here, so after MainActivity is started control still
        // reaches the second switch, which has no home case and passes the item to the superclass.
        default:
        	break;
	    }
        
        switch (item.getItemId()) {
        case R.id.menu_AccountSettings_Update:
        	SaveAccount();
			return true;
        case R.id.menu_AccountSettings_Delete:
        	DeleteAccount();
			return true;
        }

	    return super.onOptionsItemSelected(item);
	}
}
