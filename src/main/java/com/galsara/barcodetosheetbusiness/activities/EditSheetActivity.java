/*
 * Lets the user rename a stored sheet and its columns, add new column rows and delete existing
 * ones. onCreate takes the sheet name and id from the launching intent and loads the sheet's
 * columns. The first column goes into the fixed column field and each later one into a
 * FragmentSheetColumn row appended to the form. fragmentSheetColumnsLists tracks every row in the
 * order it was added, and flags rows loaded from the database with their column id. The floating
 * button appends unflagged rows, and the done action validates everything, updates the sheet and
 * flagged columns, and inserts the unflagged rows as new columns.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FragmentSheetColumnsList;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.fragments.FragmentSheetColumn;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import java.util.ArrayList;

/**
 * Row fragments call back into this activity through the two interfaces, with onClickCloseButton
 * when a row's close button is pressed and fragmentInitialized when a row is ready.
 */
public class EditSheetActivity extends AppCompatActivity implements FragmentSheetColumnInterface, IFragmentListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;

    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;

    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;

    @BindView(R.id.editTextColumnName)
    EditText editTextColumnName;

    @BindView(R.id.textViewHeadingText)
    TextView textViewHeadingText;

    @BindView(R.id.scrollViewForm)
    ScrollView scrollViewForm;

    Context context;

    /**
     * One entry per row fragment, in the order the rows were added, so the last entry is the
     * newest row. The first column is never in this list because it has its own field.
     */
    ArrayList<FragmentSheetColumnsList> fragmentSheetColumnsLists = new ArrayList<>();

    /**
     * Every column of the sheet as fetched from the table. Only fillFormAndFragmentsForColumns
     * reads it.
     */
    ArrayList<SheetColumns> sheetColumnsArrayList;


    /**
     * Supplies the tag suffix for each new row, so tags run "fragment_1", "fragment_2" and so on.
     * It only ever grows, so a tag is not reused after a row is removed, and it is saved across
     * recreation.
     */
    int dynamicFragmentNameCreatorNumber = 1;

    public String sheetName = "";

    public String sheetId = "";

    /**
     * Id of the column shown in editTextColumnName. It stays empty until the form is filled or
     * restored, and saving updates that column by this id.
     */
    String firstColumnId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sheet);
        // The application context serves toasts, database calls and fonts. Dialogs below are built
        // on the activity itself instead.
        context = getApplicationContext();
        // Must follow setContentView, because binding looks the views up in the inflated layout,
        // and the toolbar is used right after.
        ButterKnife.bind(this);
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_edit_sheets);

        // Both extras must be non-empty for anything to load. Otherwise only a toast is shown, the
        // form stays blank and the floating button gets no click handler.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {

            sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetId);

            // A null state means a fresh start, so the rows are built from the database.
            if (savedInstanceState == null) {
                fillFormAndFragmentsForColumns();
            } else {
                // A recreated screen (after a rotation) gets its fields and rows back, so the rows
                // are not loaded a second time. They are tracked again in the order they were
                // added, with the column ids saved in onSaveInstanceState.
                firstColumnId = savedInstanceState.getString("firstColumnId");
                // Restoring the counter keeps new tags past the restored ones. For example, after
                // three extra columns were loaded the counter is 4, and the next row becomes
                // "fragment_4".
                dynamicFragmentNameCreatorNumber = savedInstanceState.getInt("dynamicFragmentNameCreatorNumber");
                // The fragment manager has already restored the row fragments, so here they only
                // get their tag and callbacks set again.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof FragmentSheetColumn) {
                        FragmentSheetColumn fragmentSheetColumn = (FragmentSheetColumn) fragment;
                        fragmentSheetColumn.setTagNameOfFragment(fragment.getTag());
                        fragmentSheetColumn.setInterface(EditSheetActivity.this);
                        FragmentSheetColumnsList sheetColumnsList = new FragmentSheetColumnsList();
                        sheetColumnsList.setFragment_name(fragment.getTag());
                        sheetColumnsList.setFragmentSheetColumn(fragmentSheetColumn);
                        // A row is flagged exactly when a column id was saved under its tag, which
                        // is true only for rows loaded from the database. Rows added with the
                        // button saved nothing and come back unflagged.
                        sheetColumnsList.setIsEdited(savedInstanceState.getString(fragment.getTag()) != null);
                        sheetColumnsList.setIsEditedThenColumnId(savedInstanceState.getString(fragment.getTag()));
                        fragmentSheetColumnsLists.add(sheetColumnsList);
                    }
                }
            }

            filterFloatingActionButtonClickListener();

            CommonMethods.setLightNotoSansFont(context, textViewHeadingText);
            CommonMethods.setLightNotoSansFont(context, editTextSheetName);
            CommonMethods.setLightNotoSansFont(context, editTextColumnName);
        } else {
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("firstColumnId", firstColumnId);
        outState.putInt("dynamicFragmentNameCreatorNumber", dynamicFragmentNameCreatorNumber);
        // The column id of each loaded row, under the row's tag.
        for (FragmentSheetColumnsList sheetColumnsList : fragmentSheetColumnsLists) {
            // Unflagged rows have no id to keep, and their absence from the bundle is what marks
            // them as new on restore.
            if (sheetColumnsList.getIsEdited()) {
                outState.putString(sheetColumnsList.getFragment_name(), sheetColumnsList.getIsEditedThenColumnId());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_new_sheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up goes through the same leave confirmation as the back button.
            backPressedFunction();
        }
        if (id == R.id.action_done) {
            // Saving runs only if validation passes, and it finishes the screen on success.
            makingEntryOfSheetInTheDatabaseWithColumns();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void fragmentInitialized() {

        // Focuses the column field of the newest entry. Only rows added with the floating button
        // get this activity as their fragment listener, and such a row is always the last entry
        // when it is added.
        EditText editTextToFocusOn = ((EditText) fragmentSheetColumnsLists.get(fragmentSheetColumnsLists.size() - 1).getFragmentSheetColumn().getView().findViewById(R.id.editTextColumnNameFragment));
        editTextToFocusOn.requestFocus();
    }

    @Override
    public void onBackPressed() {
        backPressedFunction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(context, "Edit a sheet in the Standard Edition");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(this, "Edit a sheet in the Standard Edition", this.getClass().getSimpleName());
    }

    private void filterFloatingActionButtonClickListener() {

        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Caps the list at 20 rows, loaded ones included, on top of the fixed first column
                // field. With 19 rows one more is added, and with 20 the limit toast is shown.
                if (fragmentSheetColumnsLists.size() < 20) {

                    String fragmentName = "fragment_" + dynamicFragmentNameCreatorNumber;

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                    //for adding the fragment
                    FragmentSheetColumn new_fragment = new FragmentSheetColumn();
                    new_fragment.setFragmentListener(EditSheetActivity.this);
                    // The commit is not run at once, so the fragment has no view yet. Its tag and
                    // callbacks are set on the instance, and focusing waits for
                    // fragmentInitialized.
                    transaction.add(R.id.linearLayoutForm, new_fragment, fragmentName);
                    new_fragment.setTagNameOfFragment(fragmentName);
                    transaction.commit();
                    new_fragment.setInterface(EditSheetActivity.this);

                    //for creating the entry
                    FragmentSheetColumnsList sheetColumnsList = new FragmentSheetColumnsList();
                    sheetColumnsList.setFragment_name(fragmentName);
                    sheetColumnsList.setFragmentSheetColumn(new_fragment);
                    // No flag is set on this entry, so saving treats the row as a new column to
                    // insert.
                    fragmentSheetColumnsLists.add(sheetColumnsList);

                    // The counter is raised only after the tag is used, so the next row gets the
                    // next number.
                    dynamicFragmentNameCreatorNumber++;
                } else {
                    Toast.makeText(context, R.string.max_column_limitation, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onClickCloseButton(String fragmentName) {
        // The search is case-insensitive, and the last matching entry wins. If nothing matches,
        // the index stays -1, get throws, and the catch ends the method with nothing changed.
        int listLocation = -1;

        try {
            for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
                if (fragmentSheetColumnsLists.get(i).getFragment_name().equalsIgnoreCase(fragmentName)) {
                    listLocation = i;
                }
            }

            //to check whether the column is created newly or previously
            if (fragmentSheetColumnsLists.get(listLocation).getIsEdited()) {
                showDialogToAskUserToDeleteColumn(listLocation, fragmentName);
            } else {
                // Removing the entry shifts the indexes of later rows down by one. This matters
                // because indexes are looked up fresh on each close.
                fragmentSheetColumnsLists.remove(listLocation);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment frag = fragmentManager.findFragmentByTag(fragmentName);
                // Without this check, a tag that is no longer in the manager would reach remove as
                // null.
                if (frag != null) {

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                    ft.remove(frag).commit();
                }
            }

        } catch (Exception ex) {
        }

    }

    private void makingEntryOfSheetInTheDatabaseWithColumns() {
        // If any field fails validation, nothing is written and the screen stays open with the
        // error messages shown.
        if (validateForm()) {
            // One timestamp is shared by every write in this save.
            String dateTime = CommonMethods.getCurrentDateTime();

            ArrayList<String> columnNames = new ArrayList<String>();
            ArrayList<String> columnNamesEdited = new ArrayList<String>();
            ArrayList<String> editedColumnIds = new ArrayList<String>();

            table_sheets.updateSheetName(context, sheetId, editTextSheetName.getText().toString(), dateTime);
            // The first column is updated by its stored id, which on a recreated screen comes from
            // the saved state.
            table_sheet_columns.updateSingleColumn(context, sheetId, editTextColumnName.getText().toString(), firstColumnId, dateTime);

            for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
                String columnName;
                String columnId;

                // Unflagged rows are new columns to insert. Flagged rows are existing columns
                // renamed by their stored id, and columnNamesEdited and editedColumnIds stay
                // index-aligned.
                if (!fragmentSheetColumnsLists.get(i).getIsEdited()) {
                    columnName = ((EditText) fragmentSheetColumnsLists.get(i).getFragmentSheetColumn().getView().findViewById(R.id.editTextColumnNameFragment)).getText().toString();
                    columnNames.add(columnName);
                } else {
                    columnName = ((EditText) fragmentSheetColumnsLists.get(i).getFragmentSheetColumn().getView().findViewById(R.id.editTextColumnNameFragment)).getText().toString();
                    columnId = fragmentSheetColumnsLists.get(i).getIsEditedThenColumnId();
                    columnNamesEdited.add(columnName);
                    editedColumnIds.add(columnId);
                }

            }

            // Inserts run before the renames. Each id returned for an inserted column then gets a
            // matching column added to the sheet's dynamic table.
            ArrayList<Integer> newColumnIds = table_sheet_columns.insertColumns(context, sheetId, columnNames, dateTime);
            table_sheet_columns.updateColumns(context, sheetId, columnNamesEdited, editedColumnIds, dateTime);

            for (int newColumnId : newColumnIds) {
                dynamic_tables.addNewColumn(context, sheetId, newColumnId);
            }

            Toast.makeText(context, R.string.msg_sheet_updated_successfully, Toast.LENGTH_SHORT).show();
            finish();

        }

    }

    private boolean validateForm() {
        // Every check runs even after one fails, so all invalid fields show their error at once.
        boolean isValidated = true;

        String sheetName = editTextSheetName.getText().toString().trim();
        if (sheetName.length() == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            isValidated = false;
        }

        String columnName = editTextColumnName.getText().toString().trim();
        if (columnName.length() == 0) {
            editTextColumnName.setError(null);
            editTextColumnName.setError(getString(R.string.msg_required_validation));
            isValidated = false;
        }

        // Any "/" in the trimmed sheet name fails, for example "Stock/2". Column names are not
        // checked for it.
        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            isValidated = false;
        }

        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            // This needs each row's view to exist, which holds once the added fragments have been
            // created.
            EditText editTextColumnNameFragment = (EditText) fragmentSheetColumnsLists.get(i).getFragmentSheetColumn().getView().findViewById(R.id.editTextColumnNameFragment);
            String fragmentColumnName = editTextColumnNameFragment.getText().toString().trim();
            if (fragmentColumnName.length() == 0) {
                editTextColumnNameFragment.setError(null);
                editTextColumnNameFragment.setError(getString(R.string.msg_required_validation));
                isValidated = false;
            }
        }

        return isValidated;
    }

    private void fillFormAndFragmentsForColumns() {
        // The name comes from the intent extra, not from the fetched columns.
        editTextSheetName.setText(sheetName);

        int i = 0;

        // The first column fills the fixed field, and each later one becomes a flagged row. For
        // example, columns Code, Qty and Price give the field "Code", row fragment_1 "Qty" and row
        // fragment_2 "Price", and the counter ends at 3. An empty list leaves the field blank and
        // firstColumnId empty.
        for (SheetColumns sheetColumns : sheetColumnsArrayList) {
            if (i == 0) {
                editTextColumnName.setText(sheetColumns.getColumn_name());
                firstColumnId = sheetColumns.getId();
            } else {
                String fragmentName = "fragment_" + dynamicFragmentNameCreatorNumber;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                //for adding the fragment
                FragmentSheetColumn new_fragment = new FragmentSheetColumn();

                transaction.add(R.id.linearLayoutForm, new_fragment, fragmentName);
                new_fragment.setTagNameOfFragment(fragmentName);
                // The stored name is handed to the fragment before it has a view.
                new_fragment.setEditTextColumnNameForEdit(sheetColumns.getColumn_name());
                transaction.commit();
                new_fragment.setInterface(EditSheetActivity.this);

                //for creating the entry
                FragmentSheetColumnsList sheetColumnsList = new FragmentSheetColumnsList();
                sheetColumnsList.setFragment_name(fragmentName);
                sheetColumnsList.setFragmentSheetColumn(new_fragment);
                // Flagging with the column id makes saving rename this column rather than insert
                // it, and makes closing it ask for confirmation.
                sheetColumnsList.setIsEdited(true);
                sheetColumnsList.setIsEditedThenColumnId(sheetColumns.getId());
                fragmentSheetColumnsLists.add(sheetColumnsList);

                dynamicFragmentNameCreatorNumber++;
            }
            i++;
        }

    }

    private void showDialogToAskUserToDeleteColumn(final int indexFound, final String tagName) {
        // The dialog cannot be cancelled from outside, so only Delete or Cancel closes it. Cancel
        // leaves the row and the data untouched.
        new MaterialDialog.Builder(EditSheetActivity.this)
                .title(sheetName)
                .theme(Theme.LIGHT)
                .content(R.string.alert_delete_column)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {

                            //delete and drop the column from the db
                            final String columnIdToDelete = fragmentSheetColumnsLists.get(indexFound).getIsEditedThenColumnId();
                            // The column's records are deleted right away, not on save. Leaving
                            // without saving does not bring them back.
                            table_sheet_columns.deleteAllRecordsOfColumnIdWithSheetId(context, columnIdToDelete, sheetId);

                            //for deleting the instance in the arraylist
                            fragmentSheetColumnsLists.remove(indexFound);

                            //for deleting the fragment in the layout
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment frag = fragmentManager.findFragmentByTag(tagName);
                            if (frag != null) {

                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                                ft.remove(frag).commit();
                            }

                            //for dropping the column
                            dynamic_tables.dropColumn(sheetId, columnIdToDelete, context, CommonMethods.getCurrentDateTime());

                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .build()
                .show();
    }

    private void backPressedFunction() {
        // The back button and Up both end here. OK discards unsaved edits, but deletions that were
        // already confirmed stay applied.
        new MaterialDialog.Builder(EditSheetActivity.this)
                .title(R.string.msg_back_confirmation)
                .theme(Theme.LIGHT)
                .content(R.string.msg_leave_before_saving_changes_lost)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            finish();
                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .build()
                .show();
    }
}
