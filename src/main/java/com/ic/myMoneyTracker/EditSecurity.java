/*
 * Manages password protection through two SettingsDAL keys: a true/false protection flag and the
 * stored password hash, where an empty string means no password. The passwordDefined field mirrors
 * whether a hash is stored and picks between the set flow and the change flow. Setting a password
 * uses two chained text dialogs: the first keeps the entry in firstPassword, and the second saves
 * a hash only when the confirmation matches it. Changing a password first checks the old one.
 * Turning the switch off clears the stored password.
 */
package com.ic.myMoneyTracker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ic.myMoneyTracker.EnterTextDialog.CloseTextDialogEvent;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;

public class EditSecurity extends Activity 
{
	private Switch mySwitch;
	private SettingsDAL sDAL;
	/**
	 * Kept in step with the label and button text wherever the stored password changes.
	 */
	private Boolean passwordDefined;
	private Context ctx;
	/**
	 * Holds the first entry of the new password until the confirmation dialog closes.
	 */
	private String firstPassword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_edit_security);

		sDAL = new SettingsDAL(this);
		ctx = this;

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.SecuritySettings);
		ab.setIcon(R.drawable.settings_48_48);

		// Boolean.valueOf gives true only for the text true, ignoring case. Any other value, or
		// null, leaves the switch off.
		Boolean isEnabled = Boolean.valueOf(sDAL.GetSetting("PasswordProtection"));

		mySwitch = (Switch) findViewById(R.id.switch1);

		mySwitch.setChecked(isEnabled);

		TextView txt = (TextView) findViewById(R.id.textPasswordDefined);
		Button setButton = (Button) findViewById(R.id.setButton);

		// An empty stored value counts as no password. Otherwise the stored value is the hash
		// written when a password is confirmed.
		if (sDAL.GetSetting("Password").equals(""))
		{
			txt.setText(R.string.PasswordNotDefined);
			passwordDefined = false;
			setButton.setText(R.string.SetPassword);
		}
		else
		{
			txt.setText(R.string.PasswordDefined);
			passwordDefined = true;
			setButton.setText(R.string.ChangePassword);
		}

		// The listener is attached after setChecked, so showing the saved state does not trigger a
		// write back to settings.
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				// Stores true or false as text, which is the form read back when the screen is
				// created.
				sDAL.UpdateSetting("PasswordProtection", String.valueOf(isChecked));

				// Only switching off has a side effect: it wipes the password and resets the UI.
				// Switching on does not prompt for a password.
				if (!isChecked)
				{
					// Clear password
					sDAL.UpdateSetting("Password", "");

					TextView txt = (TextView) findViewById(R.id.textPasswordDefined);
					Button setButton = (Button) findViewById(R.id.setButton);

					txt.setText(R.string.PasswordNotDefined);
					passwordDefined = false;
					setButton.setText(R.string.SetPassword);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_security, menu);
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

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A stored password sends the user through old-password verification first. Otherwise they go
	 * straight to entering a new one.
	 */
	public void ChangePasswordClick(View v)
	{
		if (passwordDefined)
		{
			ChangePassword();
		}
		else
		{
			showEnterPassword(true);
		}
	}

	private void ChangePassword()
	{
		EnterTextDialog dialog = new EnterTextDialog();
		dialog.setCloseDialogEventObserver( new CloseTextDialogEvent() 
		{
			@Override
			public void OnClose(String data) 
			{
				// Checks the entered text against the stored hash. Only a match moves on to the
				// new-password entry, starting with the first of its two dialogs.
				if (SecurityHelper.CheckPassword(sDAL.GetSetting("Password"), data))
				{
					showEnterPassword(true);	
				}
				else
				{
					// Show error
					AlertDialog.Builder b =  new AlertDialog.Builder(ctx);
					b.setMessage(R.string.IncorrectPassword);
					b.setTitle(R.string.AccessDenied);
					b.show();
				}
			}
		});

		dialog.Show(this, ctx.getString(R.string.EnterOldPassword), "");
	}
	
	/**
	 * With Isfirst true, the dialog asks for the new password and chains a confirmation dialog.
	 * With false, it compares the entry to firstPassword. For example, entering abc and then abd
	 * shows a mismatch error, and nothing is saved.
	 */
	private void showEnterPassword(Boolean Isfirst) 
	{
		EnterTextDialog dialog = new EnterTextDialog();
		
		if (Isfirst)
		{
			dialog.setCloseDialogEventObserver( new CloseTextDialogEvent() 
			{
				@Override
				public void OnClose(String data) 
				{
					firstPassword = data;
					
					showEnterPassword(false);
				}
			});
		}
		else
		{
			dialog.setCloseDialogEventObserver( new CloseTextDialogEvent() 
			{
				@Override
				public void OnClose(String data) 
				{
					// Only a confirmed match is saved, and it is stored as a hash from
					// SecurityHelper rather than as the typed text.
					if (data.equals(firstPassword))
					{
						// Save value
						sDAL.UpdateSetting("Password", SecurityHelper.HashPassword(data));
						
						// Update label
						TextView txt = (TextView) findViewById(R.id.textPasswordDefined);
						txt.setText(R.string.PasswordDefined);
						passwordDefined = true;
						((Button) findViewById(R.id.setButton)).setText(R.string.ChangePassword);
					}
					else
					{
						// Show password do not match error
						AlertDialog.Builder b =  new AlertDialog.Builder(ctx);
						b.setMessage(R.string.Passwordsnotmatch);
						b.setTitle(R.string.Error);
						b.show();
					}
				}
			});
		}
		
		//Show dialog
		if (Isfirst)
			dialog.Show(this, ctx.getString(R.string.EnterNewPassword), "");
		else
			dialog.Show(this, ctx.getString(R.string.ConfirmPassword), "");
	}
	
}
