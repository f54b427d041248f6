package com.ic.myMoneyTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.myMoneyTracker.Activities.EditProject;
import com.ic.myMoneyTracker.Activities.ProjectsListActivity;
import com.ic.myMoneyTracker.Activities.ReportingTransactions;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dal.ProjectsDAL;
import com.ic.myMoneyTracker.Models.ProjectModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Projects, started by their intent as the host does (nothing in the program opens them). */
public class ProjectsTest extends AppTest {

    private static EditProject Open(Intent i) {
        return Robolectric.buildActivity(EditProject.class, i).setup().get();
    }

    /** Taps a row of EditProject (by position) and types into the text dialog it opens. */
    private static void TypeRow(EditProject edit, int row, String text) {
        shadowOf((ListView) edit.findViewById(R.id.EditProjectListView)).performItemClick(row);
        EnterText(text);
    }

    @Test
    public void AddEditProjectCountItsTransactionsAndDelete() {
        StartApp();
        ActivityController<ProjectsListActivity> listCtl = Robolectric.buildActivity(ProjectsListActivity.class).setup();
        ProjectsListActivity list = listCtl.get();
        ListView lv = list.findViewById(R.id.projectsListView1);
        assertEquals(0, lv.getCount());

        // Add: the menu opens an empty EditProject; name it and save.
        shadowOf(list).clickMenuItem(R.id.menu_Projects_Add);
        EditProject edit = Open(shadowOf(list).getNextStartedActivity());
        TypeRow(edit, 0, "Kitchen");
        shadowOf(edit).clickMenuItem(R.id.menu_Project_Update);
        assertTrue(edit.isFinishing());
        List<ProjectModel> projects = new ProjectsDAL(list).GetItems();
        assertEquals(1, projects.size());
        assertEquals("Kitchen", projects.get(0).ProjectName);
        String guid = projects.get(0)._GuidId;

        // An income of 25 saved through the app, named as the project's in the DB (nothing in the
        // program writes Transactions.ProjectGUIDId).
        Intent t = new Intent(list, TransactionManagementActivity.class);
        t.putExtra("widgetCall", false);
        t.putExtra("Price", 25f);
        TransactionManagementActivity tm = Robolectric.buildActivity(TransactionManagementActivity.class, t).setup().get();
        shadowOf(tm).clickMenuItem(R.id.menu_transactions_save);
        DbHelper.getInstance(list).getWritableDatabase().execSQL(
                "update Transactions set ProjectGUIDId=? where _id=(select max(_id) from Transactions)", new Object[]{guid});

        // Back on the list the row shows the project and its balance; a tap opens it.
        listCtl.pause().resume();
        shadowOf(lv).populateItems();
        assertEquals("Kitchen", ((TextView) lv.getChildAt(0).findViewById(R.id.projectNameTextView)).getText().toString());
        assertEquals("25 USD", ((TextView) lv.getChildAt(0).findViewById(R.id.ballance)).getText().toString());
        shadowOf(lv).performItemClick(0);
        edit = Open(shadowOf(list).getNextStartedActivity());
        assertEquals("25 USD", RowValue(edit, R.id.EditProjectListView, 3));

        // Edit: rename, comment, new date; save updates the same row.
        TypeRow(edit, 0, "Kitchen 2");
        TypeRow(edit, 2, "tiles");
        shadowOf((ListView) edit.findViewById(R.id.EditProjectListView)).performItemClick(1);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2026, Calendar.MARCH, 5);
        dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Idle(100);
        shadowOf(edit).clickMenuItem(R.id.menu_Project_Update);
        ProjectModel saved = new ProjectsDAL(list).GetItem(guid);
        assertEquals("Kitchen 2", saved.ProjectName);
        assertEquals("tiles", saved.Comments);
        Calendar c = Calendar.getInstance();
        c.setTime(saved.Date);
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));

        // Its transactions: the report by project lists just that one.
        edit = Open(new Intent(list, EditProject.class).putExtra("ProjectId", guid));
        edit.findViewById(R.id.buttonViewTransactions).performClick();
        Intent rep = shadowOf(edit).getNextStartedActivity();
        assertEquals(guid, rep.getStringExtra(ReportingTransactions.INTENT_PROJECT_ID));
        ReportingTransactions report = Robolectric.buildActivity(ReportingTransactions.class, rep).setup().get();
        Idle(500);
        assertEquals("Kitchen 2", report.getActionBar().getSubtitle().toString());
        assertEquals(1, ((ListView) report.findViewById(R.id.transactionsReportingListView)).getCount());

        // Delete from the long-press menu (position 2).
        listCtl.pause().resume();
        shadowOf(lv).populateItems();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ItemsListView)).performItemClick(2);
        assertEquals(0, new ProjectsDAL(list).GetItems().size());
        assertEquals(0, lv.getCount());
    }
}
