/*
 * Android screen for editing one subcategory: it loads an existing subcategory by id or starts a
 * new one, and may take its parent from the launching intent. It then shows the subcategory's
 * properties as a clickable list. Each row opens a dialog that changes the in-memory model and
 * rebuilds the list; nothing is written to the database until Save. Delete asks for confirmation
 * when the data layer returns a warning. A chosen or newly created default account is kept in a
 * field and is stored with the subcategory on Save.
 */
package com.ic.myMoneyTracker.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.myMoneyTracker.Adapters.GenericManagementAdapter;
import com.ic.myMoneyTracker.Adapters.SelectAccountAdapter;
import com.ic.myMoneyTracker.Adapters.SelectCategoryAdapter;
import com.ic.myMoneyTracker.Dal.AccountsDAL;
import com.ic.myMoneyTracker.Dal.CategoryDAL;
import com.ic.myMoneyTracker.Dal.DbHelper;
import com.ic.myMoneyTracker.Dialogs.EnterTextDialog;
import com.ic.myMoneyTracker.Dialogs.SelectItemDialog;
import com.ic.myMoneyTracker.Dialogs.SwitchDialog;
import com.ic.myMoneyTracker.Helpers.SecurityHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.List;

public class EditSubCategory extends Activity {

    /**
     * The model being edited; onCreate replaces it and every dialog callback mutates it in place,
     * so Save writes whatever the dialogs left here.
     */
    public static GeneralisedCategoryModel subCategory;
    private CategoryDAL catDAL;
    private AccountsDAL accDal;
    /**
     * Id of the chosen default account, or -1 for none. It is set in onCreate, changed by the
     * account picker or by a newly created account, and saved in SaveClick.
     */
    private int defaultAccountID;
    /**
     * Reloaded on every onResume; the parent-category picker's positions index straight into this
     * list.
     */
    private List<GeneralisedCategoryModel> categories;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ThemeHelper.ApplyTheme( this );
        setContentView( R.layout.settings_activity_edit_subcategory );

        catDAL = new CategoryDAL( this );
        accDal = new AccountsDAL( this );

        Intent intent = getIntent();
        // A missing "SubCategoryID" extra gives -1, which means a new subcategory is being
        // created.
        int subCategoryID = intent.getIntExtra( "SubCategoryID", -1 );

        if ( subCategoryID != -1 )
            subCategory = catDAL.GetSubCategory( subCategoryID );
        else
            subCategory = catDAL.GetNewSubCategory();

        // Applied after loading, so a valid "ParentCategory" extra overrides the parent even of an
        // existing subcategory; an unknown id leaves the parent unchanged.
        int categoryID = intent.getIntExtra("ParentCategory", -1);
        if ( categoryID != -1 ) {
            GeneralisedCategoryModel categoryModel = catDAL.GetCategory( categoryID );

            if ( categoryModel != null ) {
                subCategory.CategoryID = categoryModel.CategoryID;
                subCategory.CategoryName = categoryModel.CategoryName;
                subCategory.CategoryType = categoryModel.CategoryType;
            }
        }

        // Called with -1 for the category and the subcategory's id, the same argument pattern
        // SaveClick uses when writing the default account back.
        AccountModel accountModel = accDal.GetDefaultAccountForCategoryOrSubcategory( -1, subCategory.SubCategoryID );
        if ( accountModel != null )
            defaultAccountID = accountModel.Id;
        else
            defaultAccountID = -1;

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle( R.string.EditSubgroup );

        // The settings icon is set only for the Classic theme; other themes keep the default
        // action bar icon.
        if ( ThemeHelper.GetTheme( this ) == EditApperianceActivity.eThemeType.Classic )
            actionBar.setIcon( R.drawable.settings_48_48 );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.edit_sub_category, menu );
        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_SubCategorySettings_Update:
                SaveClick();
                return true;
            case R.id.menu_SubCategorySettings_Delete:
                DeleteClick();
                return true;
            // Up navigation returns to MainActivity with CLEAR_TOP so the screens above it are
            // dropped; unlike the other cases it falls through to the superclass call.
            case android.R.id.home:
                Intent intentHome = new Intent( this,MainActivity.class);
                intentHome.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intentHome);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Writes the subcategory first because the default account is stored against the id
     * UpdateSubCategory returns; the result intent then carries the model's SubCategoryID under
     * "result".
     */
    public void SaveClick(    ) {
        int subCategoryID = catDAL.UpdateSubCategory( subCategory );
        accDal.UpdateDefaultAccountForCategoryOrSubcategory( -1, subCategoryID, defaultAccountID );

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", subCategory.SubCategoryID);
        setResult( RESULT_OK, returnIntent );

        finish();
    }

    /**
     * First tries a normal removal (false). Ok closes the screen; Warning asks the user and, on
     * yes, removes again with true; any other result leaves the screen open with no message.
     */
    public void DeleteClick() {
        DbHelper.eOperationResults result = catDAL.RemoveSubCategory( subCategory.SubCategoryID, false );

        Context context = this;

        switch ( result ) {
            case Ok:
                finish();
                break;
            case Warning:

                // Non-Modern themes wrap the context in the Holo dialog style so the alert matches
                // them.
                if ( ThemeHelper.GetTheme( EditSubCategory.this ) != EditApperianceActivity.eThemeType.Modern )
                    context = new ContextThemeWrapper( EditSubCategory.this,android.R.style.Theme_Holo_Dialog );

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Second call with true, made only after the user confirms with
                                // yes.
                                catDAL.RemoveSubCategory( subCategory.SubCategoryID, true );
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder( context );
                builder.setTitle( R.string.WARNING );
                builder.setMessage( R.string.CannotDeleteSubCategory )
                       .setPositiveButton( R.string.yes, dialogClickListener )
                       .setNegativeButton( R.string.no, dialogClickListener )
                       .show();

                break;
        }
    }

    /**
     * The authorization check runs before any data is shown. Categories and the list are rebuilt
     * here, so returning from the icon picker or the account editor shows fresh values.
     */
    @Override
    public void onResume() {
        super.onResume();

        SecurityHelper.CheckAuthorization( this );

        categories = catDAL.GetAllCategories();

        InitUI();
    }

    private void InitUI() {
        // Builds a new adapter from BuildItemsList on every call; each dialog callback calls this
        // to redraw the rows after changing the model.
        GenericManagementAdapter adapter = new GenericManagementAdapter( this,R.layout.list_item_generic,BuildItemsList() );
        ListView list = (ListView) findViewById( R.id.ManageSubCategoryListView );
        list.setAdapter( adapter );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) findViewById( R.id.ManageSubCategoryListView );
                GenericUIListModel itemModel = (GenericUIListModel) listView.getItemAtPosition( position );

                // Routing goes by each row's ItemId, not its position. The parent row gets -1 for
                // an existing subcategory, so clicking it does nothing; no row uses id 3.
                switch ( itemModel.ItemId ) {
                    case 1:
                        SelectCategoryItemClick();
                        break;
                    case 2:
                        EnterNameItemClick();
                        break;
                    case 4:
                        SetDefaultItemClick();
                        break;
                    case 5:
                        // Started without a request code, so no result comes back here; the list
                        // is refreshed by onResume when this screen returns.
                        Intent intent = new Intent( EditSubCategory.this,SelectIconActivity.class );
                        intent.putExtra( SelectIconActivity.SELECTION_TYPE, SelectIconActivity.eSelectionType.SubCategory.ordinal() );
                        startActivity( intent );
                        break;
                    case 6:
                        SelectDefaultAccountItemClick();
                        break;
                    case 7:
                        SetIsHiddenItemClick();
                        break;
                }
            }
        } );
    }

    private void SetIsHiddenItemClick() {
        SwitchDialog dialog = new SwitchDialog();
        dialog.setCloseDialogEventObserver( new SwitchDialog.CloseSwitchDialogEvent() {
            @Override
            public void OnClose( boolean result ) {
                subCategory.IsSubcategoryHidden = result;
                InitUI();
            }
        } );

        // The title is prefixed with two spaces; the switch starts at the current hidden flag and
        // the callback stores the new value.
        dialog.Show( this, "  " + getString( R.string.IsHidden ), subCategory.IsSubcategoryHidden );
    }

    private void SelectDefaultAccountItemClick() {
        // The last entry added below is a fake "Add new account" row with id -2, kept apart from
        // -1, which means no default account.
        final List<AccountModel> accounts = accDal.GetAllAccountsList( true );

        AccountModel newAccount = new AccountModel();
        newAccount.AccountName = getString( R.string.AddNewAccount );
        newAccount.IconID = R.drawable.waction_list_add_icon;
        newAccount.Id = -2;
        newAccount.CurrencyName = "";
        newAccount.CurrencyID = -1;
        accounts.add( newAccount );

        final SelectAccountAdapter adapter = new SelectAccountAdapter( this, R.layout.list_item_dialog_select_account,accounts );
        SelectItemDialog dialog = new SelectItemDialog();
        dialog.setCloseDialogEventObserver( new SelectItemDialog.CloseSelectItemDialogEvent() {
            @Override
            public void OnClose( int indexOfSelectedItem ) {
                // Picking the fake -2 row opens the account editor instead of choosing an account;
                // the result arrives later in onActivityResult.
                if ( accounts.get( indexOfSelectedItem ).Id == -2 ) {
                    NewAccount();
                    return;
                }

                defaultAccountID = accounts.get( indexOfSelectedItem ).Id;
                InitUI();
            }
        } );

        dialog.Show( this,getString( R.string.SelectAccount ),adapter );
    }

    private void SetDefaultItemClick() {
        SwitchDialog dialog = new SwitchDialog();
        dialog.setCloseDialogEventObserver( new SwitchDialog.CloseSwitchDialogEvent() {
            @Override
            public void OnClose( boolean result ) {
                subCategory.UseSubCategoryByDefault = result;
                InitUI();
            }
        } );

        // Same pattern as the hidden switch: the dialog starts from the current flag and the
        // callback stores the result and redraws.
        dialog.Show( this, "  " + getString( R.string.SubByDefault ), subCategory.UseSubCategoryByDefault );
    }

    private void EnterNameItemClick() {
        EnterTextDialog dialog = new EnterTextDialog();
        dialog.setCloseDialogEventObserver( new EnterTextDialog.CloseTextDialogEvent() {
            @Override
            public void OnClose(String newValue) {
                subCategory.SubCategoryName = newValue;
               InitUI();
            }
        } );

        // The dialog is seeded with the current name, and whatever text it returns replaces the
        // name.
        dialog.Show( this,getString( R.string.EnterSubCategoryName ),subCategory.SubCategoryName );
    }

    private void SelectCategoryItemClick() {
        // The picker uses the categories loaded in the last onResume, not this freshly created
        // DAL.
        catDAL = new CategoryDAL( this );
        final SelectCategoryAdapter adapter = new SelectCategoryAdapter( this, R.layout.list_item_dialog_select_item,categories );
        SelectItemDialog dialog = new SelectItemDialog();
        dialog.setCloseDialogEventObserver( new SelectItemDialog.CloseSelectItemDialogEvent() {
            @Override
            public void OnClose( int indexOfSelectedItem ) {
                // Only the parent's id, name and type are copied from the chosen entry. The
                // subcategory's own fields stay as edited, and the entry in categories is not
                // changed.
                GeneralisedCategoryModel categoryModel = categories.get( indexOfSelectedItem );
                subCategory.CategoryID = categoryModel.CategoryID;
                subCategory.CategoryName = categoryModel.CategoryName;
                subCategory.CategoryType = categoryModel.CategoryType;
                InitUI();
            }
        } );

        dialog.Show( this,getString( R.string.SelectParentCategory ),adapter );
    }

    /**
     * Rows are built in a fixed order with ids 1, 2, 4, 5, 6, 7. For a Transfer subcategory the
     * default account and hidden rows are left out, so only parent, name, by-default and icon
     * remain, four rows in all.
     */
    private List<GenericUIListModel> BuildItemsList() {
        List<GenericUIListModel> items = new ArrayList<GenericUIListModel>(  );

        GenericUIListModel model = new GenericUIListModel();
        model.ItemName = getString( R.string.ParentCategory );
        model.ItemValue = subCategory.CategoryName;
        model.ImageResourceID = GetCategoryTypeImageId( (subCategory.CategoryType) );
        // The parent can be changed only while the subcategory is new (id -1); an existing one
        // gets id -1, which the click handler ignores.
        if ( subCategory.SubCategoryID == -1 )
            model.ItemId = 1;
        else
            model.ItemId = -1;
        items.add( model );

        model = new GenericUIListModel();
        model.ItemName = getString( R.string.nameDef );
        model.ItemValue = subCategory.SubCategoryName;
        model.ImageResourceID = R.drawable.wedit_32_32;
        model.ItemId = 2;
        items.add( model );

        model = new GenericUIListModel();
        model.ItemName = getString( R.string.SubByDefault );
        if ( subCategory.UseSubCategoryByDefault )
            model.ItemValue = getString( R.string.yes );
        else
            model.ItemValue = getString( R.string.no );
        model.ImageResourceID = R.drawable.wedit_32_32;
        model.ItemId = 4;
        items.add( model );

        model = new GenericUIListModel();
        model.ItemName = getString( R.string.Icon );
        // The icon row shows the subcategory's icon as its image and has no value text.
        model.ImageResourceID = subCategory.SubCategoryIconID;
        model.ItemId = 5;
        items.add( model );

        if ( subCategory.CategoryType != GeneralisedCategoryModel.eCategoryType.Transfer ) {

            model = new GenericUIListModel();
            model.ItemName = getString( R.string.DefaultAccount );
            model.ItemId = 6;

            AccountModel accountModel = null;

            // With no default account (-1), or when the lookup returns null, the row shows "Not
            // defined" and no image is set.
            if ( defaultAccountID != -1 )
                accountModel = accDal.GetAccount( defaultAccountID );

            if ( accountModel != null ) {
                model.ImageResourceID = accountModel.IconID;
                model.ItemValue = accountModel.AccountName;
            } else {
                model.ItemValue = getString( R.string.NotDefined );
            }

            items.add( model );

            model = new GenericUIListModel();
            model.ItemName = getString( R.string.IsHidden );
            if ( subCategory.IsSubcategoryHidden )
                model.ItemValue = getString( R.string.yes );
            else
                model.ItemValue = getString( R.string.no );
            model.ImageResourceID = R.drawable.wedit_32_32;
            model.ItemId = 7;
            items.add( model );
        }

        return items;
    }


    /**
     * Maps the category type to its row image; a type that matches none of the three cases gives
     * -1.
     */
    private int GetCategoryTypeImageId( GeneralisedCategoryModel.eCategoryType type ) {
        switch ( type ) {
            case Income:
                return R.drawable.wwcoins_add_32_32;
            case Expense:
                return R.drawable.wcoins_delete_32_32;
            case Transfer:
                return R.drawable.transfer_left_right;
        }

        return -1;
    }

    private void NewAccount( ) {
        // Request code 3 must match the value checked in onActivityResult and
        // AddNewAccountOnResult.
        int editAccResult = 3;

        Intent intent = new Intent( EditSubCategory.this, EditAccounts.class );
        startActivityForResult( intent, editAccResult );
    }

    /**
     * Only request code 3, the new-account editor, is handled here.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( requestCode == 3 ) {
            AddNewAccountOnResult( requestCode, resultCode, data );
        }
    }

    private void AddNewAccountOnResult( int requestCode, int resultCode, Intent data ) {
        // Skips the update when no subcategory model is loaded.
        if ( subCategory == null )
            return;

        if ( requestCode == 3 ) {
            if ( resultCode == RESULT_OK ) {
                // Only a RESULT_OK with a real id is used. For example, an editor returning
                // "result" 12 sets defaultAccountID to 12 and the row then shows account 12, while
                // a missing extra gives -1 and leaves the previous choice.
                Integer accID = Integer.valueOf( data.getIntExtra( "result", -1 ) );
                if ( accID != -1 ) {
                    defaultAccountID = accID;
                    InitUI();
                }
            }
        }
    }

}
