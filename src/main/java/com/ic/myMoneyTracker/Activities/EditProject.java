/*
 * Edits one project's name, date and comments as rows of a generic list, then saves it, deletes it
 * or opens its transaction report. onCreate sets up the DAL, the number format and the default
 * currency. onResume loads or refreshes the ProjectModel held in projectItem and rebuilds the list
 * through InitUI. Each row tap opens a dialog or a date picker, and its callback writes into
 * projectItem and calls InitUI again, so the list is redrawn from projectItem after each edit.
 * Nothing is written to storage until the update menu item is chosen.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Dal.ProjectsDAL;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.ProjectModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditProject extends Activity {
	
	/**
	 * Working copy of the project. Edits stay in memory here across later resumes until the update
	 * item saves them or the activity ends.
	 */
	private ProjectModel projectItem;
	private NumberFormat nf;
	private ProjectsDAL pDal;
	/**
	 * May be null, in which case BuildItemsList shows the balance without a currency name.
	 */
	private CurrencyModel defaultCurrency;
	private String projectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the layout is inflated with it.
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_edit_project);
		
		pDal=new ProjectsDAL(this);
		nf = NumberFormatHelper.GetNumberFormatInstance(this);
		defaultCurrency=new CurrencyDAL(this).GetDefaultCurrency();
		
		ActionBar ab=getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.EditProject);
		if(ThemeHelper.GetTheme(this)==EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.icon_036);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the front, before projectItem is read or shown.
		SecurityHelper.CheckAuthorization(this);
		// The project is loaded on the first resume only, so unsaved edits held in projectItem are
		// kept whenever the activity returns to the front; only its balance is read again, for
		// example after coming back from the transactions report. A missing "ProjectId" extra means a new
		// project, which has no transactions to view.
		projectId=getIntent().getStringExtra("ProjectId");
		if(projectId==null) 
		{
			findViewById(R.id.buttonViewTransactions).setVisibility(View.GONE);
			if(projectItem==null)
				projectItem=pDal.NewItem();
		}
		else
		{
			findViewById(R.id.buttonViewTransactions).setVisibility(View.VISIBLE);
			if(projectItem==null)
				projectItem=pDal.GetItem(projectId);
			else
				projectItem.Ballance=pDal.GetItem(projectId).Ballance;
		}
		InitUI();
	}
	
	/**
	 * Builds the four rows in display order. ItemIds 1 to 3 choose the editor in InitUI's click
	 * handler, while the balance row uses -1 and no image, so a tap on it matches no case and does
	 * nothing.
	 */
	private List<GenericUIListModel> BuildItemsList()
	{
			List<GenericUIListModel> Items=new ArrayList<GenericUIListModel>();
			
			GenericUIListModel NameModel=new GenericUIListModel();
			NameModel.ItemName=getString(R.string.ProjectName)+"";
			NameModel.ItemValue=projectItem.ProjectName;
			NameModel.ImageResourceID=R.drawable.wedit_32_32;
			NameModel.ItemId=1;
			Items.add(NameModel);
			
			GenericUIListModel DateModel=new GenericUIListModel();
			DateModel.ItemName=getString(R.string.dateDef)+"";
			DateModel.ItemValue=GetDateString(projectItem.Date);
			DateModel.ImageResourceID=R.drawable.wdate;
			DateModel.ItemId=2;
			Items.add(DateModel);
			
			GenericUIListModel COmmentModel=new GenericUIListModel();
			COmmentModel.ItemName=getString(R.string.commentsDef)+"";
			COmmentModel.ItemValue=projectItem.Comments;
			COmmentModel.ImageResourceID=R.drawable.wedit_32_32;
			COmmentModel.ItemId=3;
			Items.add(COmmentModel);
			
			GenericUIListModel Balance=new GenericUIListModel();
			Balance.ItemName=getString(R.string.current_ballance)+"";
			// With a default currency the text is the formatted balance, a space, then the
			// currency name, for example "1,234.50 EUR"; the exact digits and separators come from
			// nf.
			if(defaultCurrency!=null)
				Balance.ItemValue=nf.format(projectItem.Ballance)+" "+defaultCurrency.Name;
			else
				Balance.ItemValue=nf.format(projectItem.Ballance)+"";
			Balance.ImageResourceID=-1;
			Balance.ItemId=-1;
			Items.add(Balance);
		return Items;
	}
	private String GetDateString(Date d)
	{
		// Uses the device's locale and date-format setting, so the same date can show differently
		// on different devices.
		java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext());
		return df.format(d);
	}
	private void InitUI()
	{
		// A new adapter is built on each call, so every edit is shown by rebuilding all rows from
		// projectItem rather than by updating one row.
		GenericManagementAdapter ada=new GenericManagementAdapter(this, R.layout.list_item_generic, BuildItemsList());
		ListView lv=(ListView)findViewById(R.id.EditProjectListView);
		lv.setAdapter(ada);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The row is looked up by its position, but the switch dispatches on ItemId, so
				// reordering the rows in BuildItemsList does not break the mapping.
				GenericUIListModel mod=(GenericUIListModel)((ListView)findViewById(R.id.EditProjectListView)).getItemAtPosition(arg2);
				switch(mod.ItemId)
				{
					case 1:
						EnterNameItemClick();
						break;
					case 2:
						SelectDateItemClick();
						break;
					case 3:
						EnterCommentsItemClick();
						break;
				}
				
			}
		});
		
	}
	private void SelectDateItemClick()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(projectItem.Date);
		DatePickerDialog dp=null;
		// The Classic theme forces the platform dialog style; other themes use the activity's
		// default dialog theme.
		if(ThemeHelper.GetTheme(this)==EditApperianceActivity.eThemeType.Classic)
			dp=new DatePickerDialog(this,android.R.style.Theme_Dialog ,new PickDate(),	c.get(Calendar.YEAR),
					         												c.get(Calendar.MONTH),
					         												c.get(Calendar.DAY_OF_MONTH));
		else
			dp=new DatePickerDialog(this,new PickDate(),	c.get(Calendar.YEAR),
															c.get(Calendar.MONTH),
															c.get(Calendar.DAY_OF_MONTH));
		   dp.setTitle(getString(R.string.SelectDate));
		   dp.show();
	}
	private void EnterNameItemClick()
	{
		EnterTextDialog etd=new EnterTextDialog();
		etd.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String newValue) {
				projectItem.ProjectName=newValue;
				InitUI();
			}
		});
		etd.Show(this, getString(R.string.ProjectName), projectItem.ProjectName);
	}
	private void EnterCommentsItemClick()
	{
		EnterTextDialog etd=new EnterTextDialog();
		etd.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {
			@Override
			public void OnClose(String newValue) {
				projectItem.Comments=newValue;
				InitUI();
			}
		});
		etd.Show(this, getString(R.string.EnterComments), projectItem.Comments);
	}
	/**
	 * Puts the picked day on a Calendar from getInstance, so the hour, minute and second at the
	 * moment of picking are kept. monthOfYear is zero-based like Calendar.MONTH, so 0 means
	 * January.
	 */
	private class PickDate implements  DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			Calendar cc=Calendar.getInstance();
			cc.set(year, monthOfYear, dayOfMonth);
			projectItem.Date=cc.getTime();
			
			//update UI
			InitUI();
			
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_project, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Persists projectItem and returns its GUID under "result" with RESULT_OK, so the caller
		// can identify the saved project.
		case R.id.menu_Project_Update:
			pDal.UpdateItem(projectItem);
		    Intent dat=new Intent();
			dat.putExtra("result", projectItem._GuidId);
			this.setResult(RESULT_OK, dat);	
			finish();
			return true;
		// Returns to MainActivity and clears the activities above it. The break then hands the
		// item on to the superclass as well.
		case android.R.id.home:
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
		case R.id.menu_Project_Delete:
			// Deletes the project by its GUID and closes without setting any result.
			pDal.DeleteItem(projectItem._GuidId);
			// close this activity
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * onClick click handler for View All Transactions button
	 * shows ReportingTransactions for this project
	 * @param v
	 */
	public void ViewAllTransaction(View v)
	{
		Intent i = new Intent(this,ReportingTransactions.class);
		// The report type is passed as the enum's ordinal, so ReportingTransactions must turn the
		// int back into the enum using the same constant order.
		i.putExtra("ReportingType",ReportingTransactions.eReportingTransactionsType.ByProject.ordinal());
		i.putExtra("ProjectID", projectItem._GuidId);
    	startActivity(i);
	}
}
