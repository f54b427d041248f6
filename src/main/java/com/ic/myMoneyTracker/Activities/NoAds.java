/*
 * Builds a screen with no input: it applies the theme, inflates the layout, puts the device id
 * from LicenseHelper into a text view, checks authorization on every resume and sends the Up
 * button back to MainActivity.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

/**
 * Tells unlicensed users that a licence removes the ads and shows the device id a licence is
 * issued for. Activation itself stays with ActivatorActivity.
 */
public class NoAds extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_no_ads);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_activity_no_ads);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) actionBar.setIcon(R.drawable.settings_48_48);

		TextView deviceId = (TextView) findViewById(R.id.textViewDeviceId);
		deviceId.setText(LicenseHelper.GetDeviceID(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every return to the screen, not only on creation, so coming back from the
		// background passes through SecurityHelper again.
		SecurityHelper.CheckAuthorization(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above a running MainActivity
				// instead of stacking a new one on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
