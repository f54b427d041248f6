package com.ic.myMoneyTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.ic.myMoneyTracker.Helpers.SecurityHelper;

public class EnterMainActivity extends Activity {
	private Button enterButton;
	
	private SettingsDAL dal;
	private Boolean authPassed = false;
	private Context ctx;
	private Boolean IsFirstTime = true;
	private CountDownTimer loginTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_main);
		
		dal = new SettingsDAL(this);
		ctx = this;
		
		SettingsDAL dal = new SettingsDAL(this);
		String launchCountStr = dal.GetSetting("LaunchCount");

		long launchCount = 0;
		if (launchCountStr != null) {
			launchCount = Long.valueOf(launchCountStr);
		}
		
		dal.UpdateSetting("LaunchCount", String.valueOf(launchCount + 1));
		
		enterButton = (Button)findViewById(R.id.EnterButton);
		enterButton.setVisibility(View.GONE);
		
		// Off by default so even if this is the first time then nothing needs to be done.
		if (! Boolean.valueOf(dal.GetSetting("PasswordProtection")))
			authPassed = true;
		
		// Show the login screen after 2 seconds.
		loginTimer = new CountDownTimer(2000, 300) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Login();
			}

		}.start();
	}
	
	public void onResume() {
		super.onResume();
		
		// Off by default so even if this is the first time then nothing needs to be done.
		if (! Boolean.valueOf(dal.GetSetting("PasswordProtection")))
			authPassed = true;
		
		// Only display the enter button on resume except the very first time the activity is shown.
		if (!IsFirstTime) {
			enterButton.setVisibility(View.VISIBLE);
		} else {
			IsFirstTime = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (loginTimer != null)
			loginTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.enter_main, menu);
		return true;
	}
	
	public void EnterClick(View v) {
		// Off by default so even if this is the first time then nothing needs to be done.
		if (! Boolean.valueOf(dal.GetSetting("PasswordProtection")))
			authPassed = true;
		else
			authPassed = false;

		Login();
	}
	
	private void Login() {
		if (authPassed) {
			Intent intent = new Intent(this, MainActivity.class);
		    startActivity(intent);	
		} else {
			EnterTextDialog dialog = new EnterTextDialog();
			dialog.setCloseDialogEventObserver(new EnterTextDialog.CloseTextDialogEvent() {

				@Override
				public void OnClose(String data) {
					String Success = dal.GetSetting("Password");
					if (SecurityHelper.CheckPassword(Success, data)) {
						authPassed = true;
						Login();
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(ctx);
						b.setMessage(R.string.IncorrectPassword);
						b.setTitle(R.string.AccessDenied);
						b.show();
					}
				}
			});
			
			dialog.Show(this, ctx.getString(R.string.EnterPassword), "");
		}
	}
	
}
