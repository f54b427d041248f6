/*
 * Shows a fixed list of report choices and opens the matching report screen when one is tapped.
 * onCreate applies the theme, builds the items with GetReportsList, binds them to the list view
 * through ReportListAdapter, and attaches a click handler that switches on each item's ItemId.
 * Most ids open ReportingGroups with a "ReportingType" extra holding an enum ordinal, while ids 7
 * and 8 open their own screens. Before any launch the handler writes the No_Filter ordinal to the
 * "MONTHSReportingFilter1" setting through SettingsDAL. onResume calls
 * SecurityHelper.CheckAuthorization whenever the screen returns, and the Up button goes back to
 * MainActivity.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.ReportListAdapter;
import com.ic.myMoneyTracker.Dal.GroupsReportingDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends Activity {

    private ListView reportsListView;
    /**
     * Holds this activity so the anonymous click listener can build intents, since inside the
     * listener "this" refers to the listener object.
     */
    private Context ctx;
    /**
     * Created in onCreate before the listener is attached, so it is always set by the time a click
     * writes the filter setting.
     */
    private SettingsDAL sDal;

    public ReportListActivity(){
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.ApplyTheme(this);
        setContentView(R.layout.activity_report_list);
        ctx = this;
        sDal = new SettingsDAL(this);
        ActionBar bar = getActionBar();
        // Shows the Up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        bar.setDisplayHomeAsUpEnabled(true);
        // Only the Classic theme replaces the action-bar icon; other themes keep the default one.
        if (ThemeHelper.GetTheme(this) == EditApperianceActivity.eThemeType.Classic) {
            bar.setIcon(R.drawable.reports_icon_48_48);
        }
        //Get Reporting Categories List
        List<GenericUIListModel> reportsList = GetReportsList();
        ReportListAdapter reportListAdapter = new ReportListAdapter(this, R.layout.list_item_reports_list, reportsList);
        reportsListView = (ListView) findViewById(R.id.ReportsListView);
        reportsListView.setAdapter(reportListAdapter);
        reportsListView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GenericUIListModel selectedItem = (GenericUIListModel) reportsListView.getItemAtPosition(position);
                Intent i = null;
                // Resets the months filter to No_Filter on every tap, before the switch, so a
                // report opens unfiltered; it runs even for ids that do not open ReportingGroups.
                // The value is stored as the ordinal's decimal string, so reordering the
                // eReportingFilter constants changes what gets stored.
                sDal.setSharedPreferencesSeting("MONTHSReportingFilter1", String.valueOf(GroupsReportingDAL.eReportingFilter.No_Filter.ordinal()));
                // Switches on ItemId, not on list position: GetReportsList adds ids in the order
                // 1, 2, 5, 3, 4, 6, 9, 7, 8, so tapping position 2 gives Savings (id 5). An id
                // with no case leaves i null and nothing is started.
                switch (selectedItem.ItemId){

                    case (1):{ //By Months Spending
                        i = new Intent(ctx, ReportingGroups.class);
                        // The report type travels as an int ordinal, so the reading side has to
                        // map it back through the same eReportingGroupType constant order.
                        i.putExtra("ReportingType",ReportingGroups.eReportingGroupType.SpendingByMonths.ordinal());
                        break;
                    }
                    case (2):{ //By Months Income
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra("ReportingType",ReportingGroups.eReportingGroupType.IncomeByMonths.ordinal());
                        break;
                    }
                    case (3):{ //By Months Cattegory
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra(
                                "ReportingType",
                                ReportingGroups.eReportingGroupType.CattegoryByMonths.ordinal()
                        );
                        break;
                    }
                    case (4):{ //By Months SubCattegory
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra(
                                "ReportingType",
                                ReportingGroups.eReportingGroupType.SubCategoryByMonths.ordinal()
                        );
                        break;
                    }
                    case (5):{ //Savings by months
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra("ReportingType",ReportingGroups.eReportingGroupType.SavingsByMonths.ordinal());
                        break;
                    }
                    case (6):{ //By Location
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra(
                                "ReportingType",
                                ReportingGroups.eReportingGroupType.TransactionByLocation.ordinal()
                        );
                        break;
                    }
                    case (7):{ //Summary
                        // Summary and predicted-balance screens get no ReportingType extra;
                        // ReportListActivity.this is the same object held in ctx.
                        i = new Intent(ReportListActivity.this, ReportingMonthSummary.class);
                        break;
                    }
                    case (8):{ //predicted month summary
                        i = new Intent(ctx, PredictedBallanceReport.class);
                        break;
                    }
                    case (9):{ //By Account
                        i = new Intent(ctx, ReportingGroups.class);
                        i.putExtra(
                                "ReportingType",
                                ReportingGroups.eReportingGroupType.TransactionByAccount.ordinal()
                        );
                        break;
                    }
                }


                // Guards against ids that matched no case.
                if (i != null){
                    startActivity(i);
                }
            }
        }));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the authorization check every time the screen comes back to the front, including
        // on return from a report screen.
        SecurityHelper.CheckAuthorization(this);
    }

    /**
     * Builds nine items, each with a name from a string resource, an ItemId that matches one case
     * of the click switch, and the same stats icon. The order items are added is the order they
     * appear on screen, independent of their ids.
     */
    private List<GenericUIListModel> GetReportsList() {
        List<GenericUIListModel> listItems = new ArrayList<>();
        GenericUIListModel item = new GenericUIListModel();

        //By Months Spending
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.SpendingbyMonths);
        item.ItemId = 1;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //By Months Income
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.IncomebyMonths);
        item.ItemId = 2;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //Savings By Months
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.SavingsByMonths);
        item.ItemId = 5;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //By Months cattegory
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.GroupOperationsbyMonths);
        item.ItemId = 3;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //By Months sub cattegory
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.SubGroupOperationsbyMonths);
        item.ItemId = 4;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //TransactionOnLocation
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.TransactionsByLocation);
        item.ItemId = 6;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //Transactions By Account
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.transactionsByAccount);
        item.ItemId = 9;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        //Summary report
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.Summary);
        item.ItemId = 7;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);

        // Predicted balance per budget, id 8, handled by the PredictedBallanceReport case.
        item = new GenericUIListModel();
        item.ItemName = getString(R.string.predicted_ballance_per_budget);
        item.ItemId = 8;
        item.ImageResourceID = R.drawable.stats_48_48;
        listItems.add(item);


        return listItems;
    }

public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up button returns to the main screen
                Intent i = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are finished instead of a new copy being stacked on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);

                return true;

        default:
            // Any other menu item falls back to the default Activity handling.
            return super.onOptionsItemSelected(item);
    }
}
}
