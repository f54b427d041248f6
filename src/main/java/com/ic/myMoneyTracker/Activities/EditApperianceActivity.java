/*
 * Edits appearance settings: the theme, through four public click handlers, and the font size,
 * through a SelectItemDialog. The theme is saved as an eThemeType ordinal under APP_THEME in
 * SettingsDAL. The font size is saved as an eFontSize ordinal under FONT_SIZE in shared
 * preferences. After either change, the app's launch intent is started with
 * FLAG_ACTIVITY_CLEAR_TOP so its screens open again under the new setting. onResume runs the
 * authorization check each time the screen comes back to the front.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.myMoneyTracker.Adapters.SelectItemAdpater;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class EditApperianceActivity extends Activity {

	/**
	 * Stored by ordinal, for example Classic as "3". Reordering or inserting constants would
	 * change what existing saved values mean, so add new ones at the end.
	 */
	public static enum eThemeType {
		Light,
		Dark,
		Modern,
		Classic
	}
	
	/**
	 * Stored by ordinal under FONT_SIZE, for example Large as "2". The dialog lists its items in
	 * this same order.
	 */
	public static enum eFontSize {
		Small,
		Medium,
		Large
	}
	
	private Context ctx;
	private SettingsDAL settings;
	private eFontSize fontSize;
	private TextView fontTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.settings_activity_edit_apperiance);
		
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_activity_edit_apperiance);
        ctx = this;
        if (ThemeHelper.GetTheme(this) ==  EditApperianceActivity.eThemeType.Classic) {
        	actionBar.setIcon(R.drawable.settings_48_48);
        }
				
		settings = new SettingsDAL(EditApperianceActivity.this);
		// The default is Medium's ordinal, "1". A stored value that is not a number makes
		// Integer.valueOf throw, and a number outside 0 to 2 makes the values() lookup throw.
		int s = Integer.valueOf(settings.getSharedPreferencesSetting("FONT_SIZE", String.valueOf(eFontSize.Medium.ordinal())));
		fontSize = eFontSize.values()[s];
		fontTxt = (TextView)findViewById(R.id.textViewFontSelected);
		fontTxt.setText(GetFontSizeDescr(fontSize));
		
		RelativeLayout fontLayout = (RelativeLayout)findViewById(R.id.FontLayout);
		fontLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectFontItemClick();
			}
		});
	}

	/**
	 * Maps each size to its localized label; the default branch falls back to the Medium text.
	 */
	private String GetFontSizeDescr(eFontSize fontSize) {
		switch(fontSize) {
			case Small: return ctx.getString(R.string.Small);
			case Medium: return ctx.getString(R.string.Medium);
			case Large: return ctx.getString(R.string.Large);
			default: return ctx.getString(R.string.Medium);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the background, not just on first
		// creation.
		SecurityHelper.CheckAuthorization(this);
	}
	
	private void SelectFontItemClick() {
		// OnClose indexes eFontSize.values() with selectedId, so the items are added in the enum's
		// order: Small, Medium, Large.
		List<GenericUIListModel> items = new ArrayList<GenericUIListModel>();
		GenericUIListModel  i1 = new GenericUIListModel();
			i1.ItemName = ctx.getString(R.string.Small);
			i1.ImageResourceID = -1;
			i1.ItemId = 1;
		items.add(i1);

		GenericUIListModel  i2 = new GenericUIListModel();
			i2.ItemName = ctx.getString(R.string.Medium);
			i2.ImageResourceID = -1;
			i2.ItemId = 1;
		items.add(i2);
		
		GenericUIListModel  i3 = new GenericUIListModel();
		i3.ItemName = ctx.getString(R.string.Large);
		i3.ImageResourceID = -1;
		i3.ItemId = 1;
		items.add(i3);
		
		SelectItemAdpater adp = new SelectItemAdpater(EditApperianceActivity.this, R.layout.list_item_dialog_select_item, items);
    	
    	SelectItemDialog dialog = new SelectItemDialog();
    	dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
			
			@Override
			public void OnClose(int selectedId) {
				// For example, a selectedId of 2 maps to Large, and the label is updated before
				// the app is started again.
				fontSize = eFontSize.values()[selectedId];
				fontTxt.setText(GetFontSizeDescr(fontSize));
				
				//Refresh app
				ThemeHelper.ApplyTheme(ctx);
				
				// Saved as the ordinal string, so Large is stored as "2" and read back by onCreate
				// on the next start.
				settings.setSharedPreferencesSeting("FONT_SIZE", String.valueOf(fontSize.ordinal()));
	        	// The launch intent opens the app's entry activity again. With CLEAR_TOP, if that
	        	// activity is already in the task, the activities above it are finished.
	        	Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
    	
		dialog.Show(EditApperianceActivity.this, ctx.getString(R.string.SelectFontSize), adp);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void LightClick(View view) {
		// For example, Light is saved as "0". The app is then started again through its launch
		// intent so the new theme is applied.
		settings.UpdateSetting("APP_THEME", String.valueOf(eThemeType.Light.ordinal()));
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void DarkClick(View view) {
		settings.UpdateSetting("APP_THEME", String.valueOf(eThemeType.Dark.ordinal()));
    	Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void ModernClick(View view) {
		settings.UpdateSetting("APP_THEME", String.valueOf(eThemeType.Modern.ordinal()));
    	Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void ClassicClick(View view) {
		settings.UpdateSetting("APP_THEME", String.valueOf(eThemeType.Classic.ordinal()));
    	Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up button goes back to the main screen
        Intent i = new Intent(EditApperianceActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
