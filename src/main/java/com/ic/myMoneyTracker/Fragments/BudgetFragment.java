/*
 * Lists budgets filtered by a spinner choice that is saved in shared preferences. When the layout
 * has a details pane, it also hosts a child NewBudgetDetailsFragment that shows the selected
 * budget beside the list. onCreateView builds the views and data access objects, and onViewCreated
 * picks one-pane or two-pane mode through the static fragment field. onResume restores the saved
 * filter and builds the list through RebuildBudgetsList, which reloads the budgets, rewires the
 * click handlers and, with a pane, shows the first budget. A long press opens a dialog, and the
 * chosen index goes to RunContextMenuOperation to add, edit, delete, copy or manage budgets.
 */
package com.ic.myMoneyTracker.Fragments;

import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ic.myMoneyTracker.Activities.BudgeDetails;
import com.ic.myMoneyTracker.Activities.BudgetSettingsActivity;
import com.ic.myMoneyTracker.Activities.EditBudget;
import com.ic.myMoneyTracker.Adapters.BudgetsOverviewAdapter;
import com.ic.myMoneyTracker.Adapters.ContextMenuAdapter;
import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Helpers.DrawImageHelper;
import com.ic.myMoneyTracker.Models.BudgetDetailsModel;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;
import com.ic.myMoneyTracker.Widgets.BudgetWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BudgetFragment extends Fragment {

    /**
     * Set in onViewCreated when the details pane exists, and cleared there when it does not. The
     * click handler and RebuildBudgetsList treat null as single-pane mode.
     */
    public static NewBudgetDetailsFragment fragment = null;

    public static final String ARG_SECTION_NUMBER = "section_number";
    private View rootView = null;
    private ListView budgetListView = null;
    private BudgetDAL dal;
    private BudgetsOverviewAdapter adapter;
    private FragmentManager fm;
    /**
     * Spinner position last used to build the list, -1 until onResume reads the spinner; the
     * selection listener compares against it so a callback for the position already shown does not
     * rebuild again.
     */
    private int currPosition = -1;
    private SettingsDAL sDal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragments_budgets, container, false);

        budgetListView = (ListView) rootView.findViewById(R.id.budgetsListView1);

        dal = new BudgetDAL(getActivity());

        sDal = new SettingsDAL(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the two-pane layout contains budgetDetailsLayout; when it is absent the static
        // fragment stays null and item clicks open the BudgeDetails activity instead.
        LinearLayout lout = rootView.findViewById(R.id.budgetDetailsLayout);
        fragment = null;
        if (lout != null){
            fm = getChildFragmentManager();
            // Looking the child up by tag reuses a details fragment the child manager already
            // holds, instead of adding a second one into the same container.
            fragment = (NewBudgetDetailsFragment) fm.findFragmentByTag("budgetDetails");

            if (fragment ==null ){
                fragment = new NewBudgetDetailsFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.budgetDetailsLayout, fragment, "budgetDetails");
                ft.commit();
                // Applies the add right away, so the details fragment is attached before onResume
                // calls RebuildBudgetsList, which calls UpdateContent on it.
                fm.executePendingTransactions();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        SettingsDAL dal = new SettingsDAL(getActivity());

        Spinner spin = (Spinner)rootView.findViewById(R.id.budgetsFilterSpinner);

        // The saved value is the spinner position as a string, written by the selection listener
        // below; it sets the spinner selection and, through GetTopFilteredItems, the list filter.
        String item = dal.getSharedPreferencesSetting("BudgetFilter");
        int index = Integer.valueOf(item);
        spin.setSelection(index);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {

                if (currPosition != position){
                    SettingsDAL dal = new SettingsDAL(getActivity());
                    dal.setSharedPreferencesSeting("BudgetFilter", String.valueOf(position));
                    // Saving first means the choice is restored on the next onResume; the position
                    // is then mapped to a filter value, for example position 2 to 50.
                    RebuildBudgetsList(GetTopFilteredItems(position));
                    currPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                RebuildBudgetsList(-1);
            }
        });

        // Recording the position before the first rebuild lets the listener skip a callback for
        // this same position, so the list is not built twice.
        currPosition = spin.getSelectedItemPosition();

        RebuildBudgetsList(GetTopFilteredItems(currPosition));
    }

    /**
     * The order of entries fixes the indexes RunContextMenuOperation switches on: 0 add, 1 edit, 2
     * delete, 3 create copy, 4 manage budgets, so reordering or inserting an entry here needs
     * matching changes there.
     */
    private List<GenericUIListModel> BuildContextMenuItems(){

        List<GenericUIListModel> menuItems = new ArrayList<GenericUIListModel>();

        GenericUIListModel model = new GenericUIListModel();
        model.ItemName = getActivity().getString(R.string.AddBudget);
        menuItems.add(model);

        GenericUIListModel model1 = new GenericUIListModel();
        model1.ItemName = getActivity().getString(R.string.EditBudget);
        menuItems.add(model1);

        GenericUIListModel model2 = new GenericUIListModel();
        model2.ItemName = getActivity().getString(R.string.DeleteBudget);
        menuItems.add(model2);

        GenericUIListModel modelDuplicate = new GenericUIListModel();
        modelDuplicate.ItemName = getActivity().getString(R.string.CreateCopy);
        menuItems.add(modelDuplicate);

        GenericUIListModel model3 = new GenericUIListModel();
        model3.ItemName = getActivity().getString(R.string.ManageBudgets);
        menuItems.add(model3);

        return menuItems;
    }

    /**
     * selectedValue is the index chosen in the dialog built from BuildContextMenuItems; nothing
     * runs when model is null, including add and manage, which do not use the budget.
     */
    private void RunContextMenuOperation(BudgetModel model, int selectedValue){

        if (model != null){
            switch (selectedValue) {
                case 0:
                    Intent intent = new Intent(this.getActivity(), EditBudget.class);
                    startActivity(intent);
                    break;

                case 1:
                    Intent intent1 = new Intent(this.getActivity(), EditBudget.class);
                    intent1.putExtra("BudgetID", model.BudgetID);
                    startActivity(intent1);
                    break;

                case 4:
                    Intent intent4 = new Intent(getActivity(), BudgetSettingsActivity.class);
                    startActivity(intent4);
                    break;

                case 2:
                    // After deleting, widgets are told to refresh and the list is rebuilt with the
                    // current filter so the removed budget disappears.
                    BudgetDAL dal = new BudgetDAL(getActivity());
                    dal.DeleteBudget(model.BudgetID);

                    NotifyWidgetOnDatachnage();

                    RebuildBudgetsList(GetTopFilteredItems(currPosition));
                    break;
                // Copy passes the source BudgetID together with the Duplicate flag, which is what
                // separates it from edit in case 1.
                case 3:
                    Intent intent3 = new Intent(getActivity(), EditBudget.class);
                    intent3.putExtra("BudgetID", model.BudgetID);
                    intent3.putExtra("Duplicate", true);
                    startActivity(intent3);
                    break;
            }
        }
    }

    /**
     * BudgetFilter is a value from GetTopFilteredItems, not a spinner position: -2 loads the
     * budgets for today's date and refreshes the tab warning icon, and any other value, including
     * -1, goes to GetAllBudgetsList as is.
     */
    private void RebuildBudgetsList(int BudgetFilter){

        List<BudgetModel> items = null;

        if (BudgetFilter != -2){
            items = dal.GetAllBudgetsList(BudgetFilter);
        }else{
            items = dal.GetAllBudgetsList(new Date());
            DrawWarningOnNegativeBallance(items);
        }

        // The empty-text view is looked up in the activity, not in rootView, and swapped with the
        // list so only one of them is visible.
        if (items.size() > 0){
            getActivity().findViewById(R.id.EmptyTextViewBudget).setVisibility(View.GONE);
            budgetListView.setVisibility(View.VISIBLE);
        }else{
            getActivity().findViewById(R.id.EmptyTextViewBudget).setVisibility(View.VISIBLE);
            budgetListView.setVisibility(View.GONE);
        }

        adapter = new BudgetsOverviewAdapter(getActivity(), R.layout.list_item_fragments_budget, items);
        budgetListView.setAdapter(adapter);

        budgetListView.setLongClickable(true);

        budgetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept final so the dialog's close callback, which runs later, acts on the budget
                // that was long-pressed.
                final BudgetModel clickedBudgetItem = (BudgetModel)budgetListView.getItemAtPosition(position);

                List<GenericUIListModel> menuItems = BuildContextMenuItems();

                ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity(),R.layout.list_item_contextmenu, menuItems);

                SelectItemDialog dialog = new SelectItemDialog();
                dialog.setCloseDialogEventObserver(new SelectItemDialog.CloseSelectItemDialogEvent() {

                    @Override
                    public void OnClose(int selectedValue) {
                        RunContextMenuOperation(clickedBudgetItem, selectedValue);
                    }
                });

                dialog.Show(getActivity(),getString(R.string.budgetDef), adapter);

                // Returning true consumes the long press so the item click handler does not also
                // fire.
                return true;
            }
        });

        budgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                BudgetModel itemText = (BudgetModel)budgetListView.getItemAtPosition(position);

                // Null means single-pane mode, so the details open in their own activity with the
                // id and the two balance values already loaded with the list item.
                if (fragment ==null){

                    Intent intent = new Intent(getActivity(), BudgeDetails.class);
                    intent.putExtra("BudgetID", itemText.BudgetID);
                    intent.putExtra("BudgetInitialBalance", itemText.InitialBalance);
                    intent.putExtra("BudgetAlreadySpend", itemText.AlreadySpend);
                    startActivity(intent);
                }else{
                    fragment.UpdateContent(itemText.BudgetID);
                }
            }
        });

        // In two-pane mode the first budget is shown and checked after each rebuild, so the pane
        // follows the new filter; with an empty list the pane keeps what it showed before.
        if (fragment != null && !items.isEmpty()){
            fragment.UpdateContent(items.get(0).BudgetID);
            budgetListView.setItemChecked(0, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragmet_budgets, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            int id = item.getItemId();

            switch (id) {
                // Same action as the Add entry of the long-press menu: EditBudget without a
                // BudgetID.
                case R.id.menu_Budgets_Add:
                    Intent intent = new Intent(this.getActivity(), EditBudget.class);
                    startActivity(intent);
                    return true;

            }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the NotifyNegativeBudgetBallance setting reads true. A budget counts as
     * exceeded when any detail row has AlreadySpend above InitialBalance (100 initial and 120
     * spent gives -20). In that case the icon of action bar tab 1 gets a warning overlay;
     * otherwise the plain icon is restored, and any exception is only logged.
     */
    private void DrawWarningOnNegativeBallance(List<BudgetModel> budgets){

        try{
            boolean drawNotifyIcon = Boolean.valueOf(sDal.GetSetting("NotifyNegativeBudgetBallance", "false"));

            if (drawNotifyIcon){

                boolean hasBudgExceeded = false;

                for (BudgetModel bm : budgets) {
                    for (BudgetDetailsModel bdm : dal.GetBudgetDetails(bm.BudgetID)) {
                        if (bdm.InitialBalance-bdm.AlreadySpend < 0){
                            hasBudgExceeded = true;
                            break;
                        }
                    }
                }

                ActionBar bar = getActivity().getActionBar();

                if (hasBudgExceeded){
                    bar.getTabAt(1).setIcon(DrawImageHelper.DrawWarningOnImage(getActivity(), R.drawable.wwbudget_48_48));
                }else{
                    bar.getTabAt(1).setIcon(R.drawable.wwbudget_48_48);
                }
            }
        }catch(Exception ex){
            Log.e("error",ex.toString());
        }
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE with every BudgetWidget id so each widget redraws, then
     * marks each one's BudgetListViewWidget collection as changed so its list data reloads; with
     * no widgets placed the id array is empty and only the broadcast is sent.
     */
    private void NotifyWidgetOnDatachnage(){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity().getApplication());
        ComponentName thisWidget = new ComponentName(getActivity().getApplication(), BudgetWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null, getActivity(), BudgetWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        getActivity().sendBroadcast(intent);

        for (int i : appWidgetIds) {
            AppWidgetManager.getInstance(getActivity().getApplication()).notifyAppWidgetViewDataChanged(i, R.id.BudgetListViewWidget);
        }
    }

    /**
     * Get an integer that represents the size of the top items list to return based on budget filter goal
     */
    private int GetTopFilteredItems(int BudgetFilter) {
        // Position 0 maps to -2, which RebuildBudgetsList treats as the date-based list rather
        // than a count; positions outside 0 to 3 keep -1.
        int size = -1;

        switch (BudgetFilter){
            case 0:
                size = -2;
                break;
            case 1:
                size = 20;
                break;
            case 2:
                size = 50;
                break;
            case 3:
                size = 100;
                break;
        }

        return size;
    }
}
