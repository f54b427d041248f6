/*
 * Shows the size of the app's database file, the path of its backup file on external storage and
 * when that backup was last changed, and offers backup, restore and clear-data actions. InitUI
 * reads the file system on each call, so it runs once from onCreate and again after every action
 * to refresh all four labels. Restore and clear first ask for confirmation in an AlertDialog, and
 * only the positive button calls into DbHelper. The restore section is shown only while the backup
 * file exists.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class EditDatabase extends Activity 
{
	/**
	 * Label for the database size in whole kilobytes; filled by InitUI.
	 */
	private TextView txt_dbSize;
	private TextView txt_BackupLocation;
	private TextView txt_restoreLocation;
	private TextView txt_LastBackupDate;
	private DbHelper db;
	private Context ctx;
	/**
	 * Section holding the restore controls; InitUI makes it visible only when a backup file
	 * exists.
	 */
	private LinearLayout dbRestoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_database);
		ctx = this;
		
		txt_LastBackupDate = (TextView) findViewById(R.id.lastDbBackupTextView);
		dbRestoreLayout = (LinearLayout) findViewById(R.id.RestoreDbLayour); 
		txt_BackupLocation = (TextView) findViewById(R.id.backupLocationtextView);
		txt_restoreLocation = (TextView) findViewById(R.id.restoreLocationtextView);
		txt_dbSize = (TextView) findViewById(R.id.dbSizeTextView);
		db = new DbHelper(this);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.DatabaseSettings);
		ab.setIcon(R.drawable.settings_48_48);

		InitUI();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_database, menu);
		return true;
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
				break;


		}
		// The home case opens MainActivity with CLEAR_TOP, which removes activities above an
		// existing MainActivity in the task, and then still reaches this super call.
		return super.onOptionsItemSelected(item);
	}

	private void InitUI()
	{
		File dbFile = getDatabasePath("MyMoneyTrackerDb");  // returns a File object

		// Integer division drops the remainder, so 3000 bytes shows as 2 Kb. A missing file has
		// length 0 and shows 0 Kb.
		long size = dbFile.length() / 1024; // Get length of file in Kilobytes

		txt_dbSize.setText(String.valueOf(size) + ctx.getString(R.string.Kb));

		// The backup file has the same name as the database and sits in a Backup folder under
		// external storage. The same path is shown as both the backup and the restore location.
		File backupFile = new File(Environment.getExternalStorageDirectory() + 
				"/Backup", "MyMoneyTrackerDb");

		txt_BackupLocation.setText(backupFile.toString());
		txt_restoreLocation.setText(backupFile.toString());
		
		// The file's last-modified time stands in for the last backup date. When no file exists,
		// the label says never and the restore layout is hidden. INVISIBLE still keeps its space
		// in the layout.
		if (backupFile.exists())
		{
			txt_LastBackupDate.setText(GetDateString(backupFile.lastModified()));
			dbRestoreLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			txt_LastBackupDate.setText(R.string.never);
			dbRestoreLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void Backup_click(View v)
	{
		db.BackupDatabase();
		
		// Refresh so the new size, backup date and restore section appear at once.
		InitUI();

	}
	
	public void Restore_click(View v)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The negative button also reaches this listener. Since no case handles it,
				// choosing no only closes the dialog.
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						
						db.RestoreDatabase();
						InitUI();
						
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.WARNING);
		builder.setMessage(R.string.overwriteallexistingdata).setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener).show();
	}
	
	public void Delete_click(View v)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						
						db.CleanUPDb();
						InitUI();
						
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.WARNING);
		builder.setMessage(R.string.deleteallexistingdata).setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener).show();
	}
	
	/**
	 * Formats a millisecond timestamp as a date only, in the date format of the device's current
	 * locale.
	 */
	private String GetDateString(long milliseconds)
	{
		DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());		

		Date d= DbHelper.DateFromMiliseconds(milliseconds);

		String date = df.format(d);
		
		return date;
	}

}
