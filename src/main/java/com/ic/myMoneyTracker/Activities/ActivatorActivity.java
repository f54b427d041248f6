/*
 * Activates a license from a file opened with this activity. It reads the content behind the
 * intent's data URI into one string and requires it to contain the marker "MyMoneyTracker". It
 * then strips "MyMoneyTracker-" and hands the rest to LicenseHelper.Activate. On success it shows
 * a message and relaunches the app after two seconds; a rejected key or a read error is shown as
 * text instead.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.myMoneyTracker.Helpers.LicenseHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ActivatorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_activator);        
		ActionBar actionBar = getActionBar();
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) 
			actionBar.setIcon(R.drawable.settings_48_48);
		
		Intent timeintent = getIntent();
		Uri fileuri = timeintent.getData();
		String string = null;
		TextView status = (TextView)findViewById(R.id.textView12345);
		try
		{
    		InputStream is = getContentResolver().openInputStream(fileuri);
			string = convertStreamToString(is);
			// A file without the marker closes the activity after only a log entry, with no
			// message to the user.
			if (!string.contains("MyMoneyTracker"))
			{
			    Log.e("License", "bad license file- quit");
			    finish();
			    return;
			}
			else
			{
				// replace removes every occurrence of the prefix, not just a leading one; for
				// example, "MyMoneyTracker-ABC" becomes "ABC".
				boolean bReturn = LicenseHelper.Activate(this, string.replace("MyMoneyTracker-", ""));
				if (bReturn == true)
				{
					status.setText(getString(R.string.LicenseActivated));
					// Restart the app shortly after a successful activation
					CountDownTimer interstitialTimer = new CountDownTimer(2000, 300)	{
		                public void onFinish() {
		        			Toast.makeText(ActivatorActivity.this, getString(R.string.LicenseRestart), Toast.LENGTH_LONG).show();
		        			// The app's own launch intent with CLEAR_TOP brings the user back to
		        			// its entry screen.
		        			Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName() );
		        			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			startActivity(i);				
		                }
		                public void onTick(long millisUntilFinished) {
		                }
		            };
					interstitialTimer.start();
				}
				else
					status.setText(getString(R.string.IncorrectLicense));
			}
		}
		catch (FileNotFoundException e) {
		  Log.e("License", e.toString());
			status.setText("ERROR " + e.getMessage());
		}
		catch (Exception e) {
			status.setText("ERROR " + e.getMessage());
			Log.e("License", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activator, menu);
		return true;
	}

	/**
	 * Lines are joined with no separator, so "AB\nCD" becomes "ABCD"; the stream is closed after
	 * the last line is read.
	 */
	public static String convertStreamToString(InputStream is)
	throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
}
