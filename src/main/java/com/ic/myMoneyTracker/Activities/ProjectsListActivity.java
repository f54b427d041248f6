/*
 * Shows the stored projects in a list and lets the user open, add, edit or delete them. Each
 * onResume checks authorization and then calls BuildList, which reloads projects from ProjectsDAL
 * into a new ProjectsAdapter and attaches the click handlers. A tap opens EditProject with the
 * project's id as the "ProjectId" extra. A long press shows a SelectItemDialog built from
 * BuildContextMenuItems, and the chosen position is handled by RunContextMenuOperation, so the
 * order of those menu entries and the switch cases must stay in step.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Adapters.ProjectsAdapter;
import com.ic.myMoneyTracker.Dal.ProjectsDAL;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.ProjectModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectsListActivity extends Activity {

	private ListView lvData;
	/**
	 * Holds the activity so the anonymous listeners below can pass it where a plain this would
	 * mean the listener.
	 */
	Context ctx;
	/**
	 * Replaced with a fresh adapter on every BuildList call.
	 */
	ProjectsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.ApplyTheme(this);
		setContentView(R.layout.activity_projects_list);

		ctx = this;

		lvData = (ListView) findViewById(R.id.projectsListView1);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.Projects);
		if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic)
			ab.setIcon(R.drawable.zzzz_document);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// respond to menu item selection
		case android.R.id.home:
			// CLEAR_TOP removes activities above an existing MainActivity. The case breaks instead
			// of returning true, so control still reaches super.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.menu_Projects_Add:
			Intent ii = new Intent(ctx, EditProject.class);
			startActivity(ii);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.projects_list, menu);
		return true;
	}

	/**
	 * The positions in this list are the indices RunContextMenuOperation switches on: 0 add, 1
	 * edit, 2 delete.
	 */
	private List<GenericUIListModel> BuildContextMenuItems() {
		List<GenericUIListModel> ret = new ArrayList<GenericUIListModel>();

		// ADD Project
		GenericUIListModel gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.AddProject);
		ret.add(gm);

		// Edit Project
		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.EditProject);
		ret.add(gm);

		// Delete Project
		gm = new GenericUIListModel();
		gm.ItemName = getString(R.string.DeleteProject);
		ret.add(gm);

		return ret;
	}

	/**
	 * A null project is ignored, and a position outside 0..2 does nothing.
	 */
	private void RunContextMenuOperation(ProjectModel p, int positionSelected) {
		if (p == null)
			return;

		Intent intent;

		switch (positionSelected) {
		// Add needs no project, so p is not used here.
		case 0: // ADD PROJECT
			intent = new Intent(this, EditProject.class);
			startActivity(intent);
			break;
		case 1: // EDIT PROJECT
			intent = new Intent(this, EditProject.class);
			intent.putExtra("ProjectId", p._GuidId);
			startActivity(intent);
			break;
		case 2: // DELETE
			ProjectsDAL dal = new ProjectsDAL(this);
			dal.DeleteItem(p._GuidId);
			// Deleting starts no activity, so onResume will not run again. The list is rebuilt
			// here so the deleted row disappears at once.
			BuildList();
			break;
		}
	}

	private void BuildList() {
		ProjectsDAL pr = new ProjectsDAL(this);
		adapter = new ProjectsAdapter(this, R.layout.list_item_projects,
				pr.GetItems());
		View v = findViewById(R.id.EmptyTextView);
		// The empty view is shown instead of the list when GetItems returns no projects.
		lvData.setEmptyView(v);

		lvData.setAdapter(adapter);

		lvData.setLongClickable(true);
		lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Captured as final so the dialog's close callback acts on the row that was
				// long-pressed.
				final ProjectModel p = (ProjectModel) lvData
						.getItemAtPosition(arg2);

				// Build Dialog
				final List<GenericUIListModel> items = BuildContextMenuItems();

				ContextMenuAdapter adapter = new ContextMenuAdapter(ctx,
						R.layout.list_item_contextmenu, items);

				SelectItemDialog dlg = new SelectItemDialog();
				dlg.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {
					@Override
					public void OnClose(int positionSelected) {
						RunContextMenuOperation(p, positionSelected);
					}
				});
				dlg.Show(ctx, getString(R.string.Project), adapter);

				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				ListView lv = (ListView) findViewById(R.id.projectsListView1);
				ProjectModel p = (ProjectModel) lv.getItemAtPosition(arg2);

				Intent intent = new Intent(ctx, EditProject.class);
				intent.putExtra("ProjectId", p._GuidId);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Authenticate
		SecurityHelper.CheckAuthorization(this);

		// Runs after the authorization check. Returning from EditProject therefore always shows
		// freshly loaded data.
		BuildList();
	}
}
