/*
 * Shows a themed dialog listing categories and reports the chosen entry, or a request to add a new
 * group or subgroup, to every registered observer. Show builds the UI. InitUI picks the starting
 * list from the selection model or, for All, from the saved GROUPBY_CATEGORIES_VIEW setting
 * through LoadValues. GetAdapter loads rows from CategoryDAL and appends an add-new row. The
 * item-click handler branches on the current view type and may move it from groups to subgroups,
 * so viewType, categoryId and categories are state shared between the handler and GetAdapter,
 * while a search box filters whichever adapter the list holds.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ic.myMoneyTracker.Adapters.SelectCategoryAdapter;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.SettingsDAL;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupDialog {

	private RadioButton rbTree;
	private RadioButton rbList;
	/**
	 * Category picked in the group or concatenated list. GetAdapter reads it to load that group's
	 * subgroups and the subgroup add-new result copies it, so it must be set before the switch to
	 * SubgroupsView.
	 */
	private int categoryId;
	private SettingsDAL sDal;
	private CategoryDAL catDAL;

	ListView lv;
	private Context ctx;
	private Dialog dialog;
	private EditText etSearch;
	private List<GeneralisedCategoryModel> categories;

	/**
	 * Which list is shown; the click handler branches on it and changes it from GrupsView to
	 * SubgroupsView when a group with subgroups is picked.
	 */
	private eViewType viewType;

	/**
	 * Group shows and returns only groups, Subgroup lists all visible subgroups at once, and All
	 * lets the user drill from group to subgroup or use the flat list; the one-argument
	 * constructor keeps All.
	 */
	private eSelectionModel selectionModel = eSelectionModel.All;

	public enum eSelectionModel {
		Group, Subgroup, All
	}

	public interface CloseSelectItemDialogEvent {
		void OnClose(GeneralisedCategoryModel selectedCategory);
	}

	public SelectGroupDialog(Context ctx) {
		this.ctx = ctx;
		this.sDal = new SettingsDAL(this.ctx);
		this.catDAL = new CategoryDAL(this.ctx);
	}

	public SelectGroupDialog(Context ctx, eSelectionModel selectionModel) {
		this.ctx = ctx;
		this.sDal = new SettingsDAL(this.ctx);
		this.catDAL = new CategoryDAL(this.ctx);
		this.selectionModel = selectionModel;
	}

	/**
	 * Observers are read at click time and called in the order they were added, each with the same
	 * model, before the dialog is dismissed.
	 */
	ArrayList<CloseSelectItemDialogEvent> eventCloseDialogObservers = new ArrayList<CloseSelectItemDialogEvent>();

	public void setCloseDialogEventObserver(CloseSelectItemDialogEvent eventListener) {
		eventCloseDialogObservers.add(eventListener);
	}

	/**
	 * Syncs the two radio buttons with the stored view setting, builds the matching adapter and
	 * sets it on the list; any stored value other than 0, including the default 1 used when the
	 * setting is absent, gives the concatenated list, while 0 checks the tree button and loads
	 * GrupsView.
	 */
	private SelectCategoryAdapter LoadValues() {

		SelectCategoryAdapter adapter;

		int gbIndex = Integer.valueOf(sDal.GetSetting("GROUPBY_CATEGORIES_VIEW", "1"));
		if (gbIndex == 0) {
			rbList.setChecked(false);
			rbTree.setChecked(true);
			this.viewType = eViewType.GrupsView;
			adapter = this.GetAdapter(this.viewType);
			lv.setAdapter(adapter);
		} else {
			rbList.setChecked(true);
			rbTree.setChecked(false);
			this.viewType = eViewType.ConcatenatedView;
			adapter = this.GetAdapter(this.viewType);
			lv.setAdapter(adapter);
		}

		return adapter;
	}

	private void InitUI() {

		String title = this.ctx.getString(R.string.SelectCategory);

		// custom dialog
		dialog = new Dialog(this.ctx, ThemeHelper.GetDialogTheme(this.ctx));
		dialog.setContentView(R.layout.dialog_selectgroup);

		dialog.setTitle(title);

		lv = (ListView) dialog.findViewById(R.id.GroupsListView);
		rbTree = (RadioButton) dialog.findViewById(R.id.radioButtonTree);
		rbList = (RadioButton) dialog.findViewById(R.id.radioButtonList);
		etSearch = (EditText) dialog.findViewById(R.id.Search);

		SelectCategoryAdapter adapter;
		// Group and Subgroup models hide the view toggle, so the stored setting is neither read
		// nor written for them.
		if (selectionModel == eSelectionModel.Group) {
			rbTree.setVisibility(View.GONE);
			rbList.setVisibility(View.GONE);
			this.viewType = eViewType.GrupsView;
			adapter = this.GetAdapter(this.viewType);
			lv.setAdapter(adapter);
		} else if (selectionModel == eSelectionModel.Subgroup) {
			rbTree.setVisibility(View.GONE);
			rbList.setVisibility(View.GONE);
			this.viewType = eViewType.SubgroupsView;
			adapter = this.GetAdapter(this.viewType);
			lv.setAdapter(adapter);
		} else {
			adapter = LoadValues();
		}

		// Every branch notifies the observers and dismisses, except picking a group that has
		// subgroups outside the Group model, which keeps the dialog open and swaps in the subgroup
		// list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SelectCategoryAdapter adapter = ((SelectCategoryAdapter) arg0.getAdapter());

				switch (viewType) {
				case ConcatenatedView:
					// -2 matches the CategoryID that GetAdapter gives the appended add-new row, so
					// that row is answered with a fresh model rather than a category.
					categoryId = adapter.GetDisplayedValue(position).CategoryID;

					// Main group add new button pressed
					if (categoryId == -2) {
						GeneralisedCategoryModel model = new GeneralisedCategoryModel();
						// Add new group button pushed
						model.SubCategoryID = -3;
						for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
							eventHandler.OnClose(model);
						}
						dialog.dismiss();
						return;
					}

					for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
						eventHandler.OnClose(adapter.GetDisplayedValue(position));
					}
					dialog.dismiss();
					break;
				case GrupsView:
					categoryId = adapter.GetDisplayedValue(position).CategoryID;

					// Main group add new button pressed
					if (categoryId == -2) {
						GeneralisedCategoryModel model = new GeneralisedCategoryModel();
						// Add new group button pushed
						model.SubCategoryID = -3;
						for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
							eventHandler.OnClose(model);
						}
						dialog.dismiss();
						return;
					}

					// Check if selection model is by group
					if (selectionModel == eSelectionModel.Group) {
						for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
							eventHandler.OnClose(adapter.GetDisplayedValue(position));
						}
						dialog.dismiss();
					}
					// Not selection by group ...must be by subgroup or all
					else {
						// Check if any subgroups exist with the selected
						// category
						if (catDAL.HasSubCategories(categoryId)) {
							viewType = eViewType.SubgroupsView;

							dialog.setTitle(ctx.getString(R.string.SelectSubCategory));

							View selectViewLayout = dialog.findViewById(R.id.SelectViewLayout);
							selectViewLayout.setVisibility(View.GONE);

							// Clear search filter since the context had
							// changed
							etSearch.setText("");

							lv.setAdapter(GetAdapter(viewType));
							dialog.show();
						} else {
							for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
								eventHandler.OnClose(adapter.GetDisplayedValue(position));
							}
							dialog.dismiss();
						}
					}
					break;
				case SubgroupsView:
					// Add new subgroup pressed from the subgroups widget
					if (adapter.GetDisplayedValue(position).CategoryID == -2) {
						GeneralisedCategoryModel model = new GeneralisedCategoryModel();
						// Add new subgroup button pushed
						model.SubCategoryID = -4;
						model.CategoryID = categoryId;
						for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
							eventHandler.OnClose(model);
						}
						dialog.dismiss();
						return;
					}

					for (CloseSelectItemDialogEvent eventHandler : eventCloseDialogObservers) {
						eventHandler.OnClose(adapter.GetDisplayedValue(position));
					}
					dialog.dismiss();
					break;
				}
			}
		});

		dialog.show();

		// The radio listeners are attached after LoadValues has already set the buttons, so the
		// initial setChecked calls neither store the setting nor reload the list.
		rbTree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button stores its choice, but the callbacks of both the
				// checked and the unchecked button reload the list.
				if (isChecked)
					sDal.UpdateSetting("GROUPBY_CATEGORIES_VIEW", "0");

				LoadValues();
			}
		});

		rbList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					sDal.UpdateSetting("GROUPBY_CATEGORIES_VIEW", "1");

				LoadValues();
			}
		});

		this.RegisterSearch(etSearch);
	}

	private void RegisterSearch(EditText etSearch) {
		// Filters whatever adapter the list holds at that moment, so after the switch to subgroups
		// the text filters subgroup rows.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((SelectCategoryAdapter) lv.getAdapter()).getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private enum eViewType {
		GrupsView, SubgroupsView, ConcatenatedView
	}

	/**
	 * Loads rows for the given view and appends an add-new row with CategoryID -2, SubCategoryID
	 * -1 and the add icon, labelled for a new group or, in SubgroupsView, a new subgroup. Each
	 * call replaces the categories field, and the default branch returns null.
	 */
	private SelectCategoryAdapter GetAdapter(eViewType type) {
		GeneralisedCategoryModel model = new GeneralisedCategoryModel();

		GeneralisedCategoryModel addNewGroup = new GeneralisedCategoryModel();
		// Add new group button
		addNewGroup.CategoryID = -2;
		addNewGroup.CategoryName = "";
		addNewGroup.SubCategoryID = -1;
		addNewGroup.IconID = R.drawable.waction_list_add_icon;

		SelectCategoryAdapter adapter = null;

		switch (type) {
		case ConcatenatedView:

			categories = catDAL.GetAllConcatenatedCategories(true);

			addNewGroup.CategoryName = ctx.getString(R.string.AddNewGroup);
			this.categories.add(addNewGroup);
			adapter = new SelectCategoryAdapter(this.ctx, R.layout.list_item_dialog_select_item, categories);
			break;
		case GrupsView:
			categories = catDAL.GetAllNotHiddenCategories();

			addNewGroup.CategoryName = ctx.getString(R.string.AddNewGroup);
			this.categories.add(addNewGroup);
			adapter = new SelectCategoryAdapter(this.ctx, R.layout.list_item_dialog_select_item, categories);
			break;
		case SubgroupsView:
			// The Subgroup model has no parent group, so it lists every non-hidden subcategory;
			// otherwise only those under categoryId are loaded.
			if (selectionModel == eSelectionModel.Subgroup)
				categories = catDAL.GetAllNonHiddenSubCategories();
			else
				categories = catDAL.GetAllSubCategoriesForCategory(categoryId, true);

			addNewGroup.CategoryName = ctx.getString(R.string.AddNewSubGroup);
			this.categories.add(addNewGroup);
			adapter = new SelectCategoryAdapter(this.ctx, R.layout.list_item_dialog_select_item, categories);
			break;
		default:
			break;
		}
		return adapter;
	}

	/**
	 * Shows the dialog to the user for selecting a category or a subcategory
	 */
	public void Show() {
		this.InitUI();
	}
}
