/*
 * Loads an existing sheet's columns from Firebase once, builds one column-editor fragment per
 * column inside a scrolling form, and lets the user rename the sheet, add column fragments with
 * the floating button, delete columns and save. The list fragmentSheetColumnsLists is the shared
 * record of every fragment on screen: its tag, the fragment, whether it came from the database
 * and, if so, its column id. Saving reads each fragment's widgets back, writes the sheet name and
 * modified date under "sheets", and writes each column under "sheet_columns" keyed by its id.
 * Deleting a loaded column removes it from the database at once, while deleting a new one only
 * drops its fragment.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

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
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.FragmentEnterpriseSheetColumnList;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.FragmentEnterpriseSheetColumn;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnterpriseEditSheetActivity extends AppCompatActivity implements FragmentSheetColumnInterface, IFragmentListener {

    /**
     * One entry per column fragment currently in the form, in the order added. Validation, removal
     * lookups by tag and saving all use this list, so it must change together with every fragment
     * add or remove.
     */
    ArrayList<FragmentEnterpriseSheetColumnList> fragmentSheetColumnsLists = new ArrayList<>();
    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;
    /**
     * Suffix for the next fragment tag. It only ever increases, so tags stay unique even after
     * removals; e.g. three loaded columns get fragment_1 to fragment_3 and the next added column
     * gets fragment_4.
     */
    int dynamicFragmentNameCreatorNumber = 1;
    /**
     * Columns as read from the database in onCreate. They are used to build the form, and again
     * when saving to recover each existing column's created date.
     */
    ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList = new ArrayList<>();
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;
    @BindView(R.id.scrollViewMain)
    ScrollView scrollViewMain;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textViewAddClickMessage)
    TextView textViewAddClickMessage;
    Context mContext;
    String[] mStringArrayColumnType = null;
    public String sheetName = "";
    public String sheetId = "";
    String firstColumnId = "";
    /**
     * Last seen vertical scroll offset, compared with the current one to decide whether the
     * floating button hides or shows.
     */
    private int mOldScrollY = 0;
    //Scroll
    private boolean autoScrolled = true;
    //FireBase
    private DatabaseReference mDatabaseColumns;
    /**
     * Stays null unless both the sheet name and the sheet id were present; onDestroy relies on
     * this before detaching it.
     */
    private ValueEventListener valueEventListenerColumns;

    /**
     * Firebase key of the current enterprise, taken from local preferences. Both the columns path
     * and the sheets path are nested under it.
     */
    private String enterpriseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_edit_sheet);
        mContext = EnterpriseEditSheetActivity.this;
        ButterKnife.bind(this);


        // Both extras are required. If either is empty, the screen shows a message and loads
        // nothing, which leaves the form empty and the add button without a click listener.
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_edit_sheets);


        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {

            enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
            // Points at sheet_columns/enterpriseId/sheetId. Every column read, write and delete in
            // this class goes through this reference.
            mDatabaseColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);

            /**
             * Showing Progress Dialog
             */
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), "Loading Sheet Data", this);

            // The progress dialog shown just above stays up until one of this listener's two
            // callbacks dismisses it.
            valueEventListenerColumns = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child under the sheet's column node is one column. It is mapped onto
                    // EnterpriseSheetColumns and appended in the order the snapshot returns it.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        EnterpriseSheetColumns sheetColumn = postSnapshot.getValue(EnterpriseSheetColumns.class);
                        sheetColumnsArrayList.add(sheetColumn);
                    }

                    /** Method to Fill the fragment created according to the columns present in the sheet **/
                    fillFormAndFragmentsForColumns();

                    // The click listener is attached only after the loaded columns are in the
                    // form. By then the tag counter has already been advanced past them, so a new
                    // column cannot reuse a loaded column's tag.
                    filterFloatingActionButtonClickListener();

                    CommonMethods.setLightNotoSansFont(mContext, editTextSheetName);

                    /**
                     * FAB Hide/Show on scroll
                     */

                    scrollViewMain.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // Hides the button when the view moved down more than 10 px since the
                            // last event, and shows it when it moved up 10 px or more. E.g. old
                            // 100 and new 115 give 15 and hide it, while new 92 gives -8 and
                            // changes nothing. When autoScrolled is true, the first downward move
                            // only clears the flag instead of hiding.
                            int scrollY = scrollViewMain.getScrollY();
                            int diff = (scrollY - mOldScrollY);
                            if (diff > 10) {
                                if (!autoScrolled)
                                    filterFloatingActionButton.hide(true);
                                autoScrolled = false;
                            } else if (diff <= -10) {
                                filterFloatingActionButton.show(true);
                            }
                            // Updated on every event, so diff compares consecutive events rather
                            // than the total distance from a starting point.
                            mOldScrollY = scrollY;
                        }
                    });


                    /**
                     * Dismiss Progress Dialog
                     */
                    CustomView.getInstance(mContext).dismissProgressDialog();

                    // Columns are only loaded once
                    mDatabaseColumns.removeEventListener(valueEventListenerColumns);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    /**
                     * Dismiss Progress Dialog
                     */
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    // On failure no fragments are built and the add button gets no listener; the
                    // user can still leave with back.
                    Toasty.error(mContext, getString(R.string.msg_failed_to_load_data), Toast.LENGTH_LONG).show();

                }
            };
            // Registered as a continuous listener but detached inside onDataChange after the first
            // delivery. Because of this, later changes, including this screen's own deletes and
            // saves, never append to sheetColumnsArrayList or build duplicate fragments.
            mDatabaseColumns.addValueEventListener(valueEventListenerColumns);
        } else {
            Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left before its columns came back takes the column listener with it.
        if (valueEventListenerColumns != null) {
            // The listener and mDatabaseColumns are assigned in the same branch of onCreate, so a
            // non-null listener means the reference is set too.
            mDatabaseColumns.removeEventListener(valueEventListenerColumns);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen twice: once through the app's own helper and once as the current
        // screen in Firebase Analytics, with the class name as the screen class.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Edit Sheet Screen-Enterprise Edition");

        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(EnterpriseEditSheetActivity.this, "Edit Sheet Screen-Enterprise Edition", this.getClass().getSimpleName());
    }

    /**
     * Creating MenuBar
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_new_sheet, menu);
        return true;
    }

    /**
     * Menu Items OnClick
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // Up navigation goes through the same confirmation as the back key, and Done validates and
        // saves. Both cases still fall through to the superclass call.
        switch (id) {
            case android.R.id.home:
                backPressedFunction();
                break;
            case R.id.action_done:
                makingEntryOfSheetInTheDatabaseWithColumns();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so leaving the screen always asks for confirmation
        // first.
        backPressedFunction();
    }

    /**
     * Called when a newly added column fragment has been initialized
     */
    @Override
    public void fragmentInitialized() {

        // Treats the last list entry as the fragment that just initialized. Only fragments added
        // by the floating button are given this activity as their fragment listener, and those are
        // always appended at the end.
        int newOne = fragmentSheetColumnsLists.size() - 1;
        FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumn = fragmentSheetColumnsLists.get(newOne).getFragmentEnterpriseSheetColumn();
        // getView() must already return the fragment's view here, since the name field is looked
        // up inside it.
        final EditText editTextColumnName = (EditText) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
        final Spinner spinner = (Spinner) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.spinnerColumnType);

        // The first column is not given focus, but any later one is. autoScrolled is set so that a
        // scroll this may cause skips hiding the floating button once.
        if (fragmentSheetColumnsLists.size() != 1) {
            editTextColumnName.requestFocus();
        }
        autoScrolled = true;

        final Spinner spinnerValues = (Spinner) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.spinnerColumnValues);

    }

    @Override
    public void onClickCloseButton(String fragmentTag) {

        // Finds the list entry whose tag matches, ignoring case. Tags are unique, so at most one
        // matches.
        int position = -1;
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            String tag = fragmentSheetColumnsLists.get(i).getFragment_name();
            if (tag.equalsIgnoreCase(fragmentTag)) {
                position = i;
            }
        }

        // Entries loaded from the database are marked edited. They are not dropped silently
        // because deleting one also removes the stored column.
        if (fragmentSheetColumnsLists.get(position).getEdited()) {
            /**
             * Existing column: ask the user before deleting it.
             */
            if (fragmentSheetColumnsLists.size() != 1) {
                showDialogToAskUserToDeleteColumn(position, fragmentTag);
            } else {
                new MaterialDialog.Builder(EnterpriseEditSheetActivity.this)
                        .title(R.string.msg_title_failure_validation)
                        .content(R.string.msg_sheet_must_one_column)
                        .positiveText(R.string.okay)
                        .show();
            }
        } else {
            /**
             * Using fragmentTag (Tag Name of the fragment to be removed) for removing the fragment dynamically.
             */

            fragmentSheetColumnsLists.remove(position);

            // A new column exists only in the form, so removing the list entry and the fragment is
            // enough; nothing is written to the database.
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(fragmentTag);

            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();

                //set animations
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                //remove fragment
                ft.remove(fragment).commit();
            }
        }

    }

    private void backPressedFunction() {

        // Positive finishes the activity without saving anything. Negative only closes the dialog,
        // which autoDismiss does, so its branch is empty.
        new MaterialDialog.Builder(EnterpriseEditSheetActivity.this)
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


    /**
     * indexFound and fragmentTag are captured when the dialog opens and are used only when the
     * user picks Delete.
     */
    private void showDialogToAskUserToDeleteColumn(final int indexFound, final String fragmentTag) {
        new MaterialDialog.Builder(EnterpriseEditSheetActivity.this)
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
                            // The id is read before the entry is removed, because removal shifts
                            // later entries down. The database delete below runs immediately and
                            // does not depend on Done, so leaving without saving still keeps the
                            // column deleted.
                            String columnId = fragmentSheetColumnsLists.get(indexFound).getIsEditedThenColumnId();
                            fragmentSheetColumnsLists.remove(indexFound);
                            FragmentManager fm = getSupportFragmentManager();
                            Fragment fragment = fm.findFragmentByTag(fragmentTag);

                            if (fragment != null) {
                                FragmentTransaction ft = fm.beginTransaction();

                                //set animations
                                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                                //remove fragment
                                ft.remove(fragment).commit();
                            }

                            /**
                             * Dropping the column
                             */
                            mDatabaseColumns.child(columnId).removeValue();

                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Method to fill fragment with existing data
     */
    private void fillFormAndFragmentsForColumns() {
        // Runs once after loading. The sheet name box is seeded from the intent extra, not from
        // the database.
        editTextSheetName.setText(sheetName);
        mStringArrayColumnType = getApplicationContext().getResources().getStringArray(R.array.column_type_array_enterprise);

        for (EnterpriseSheetColumns column : sheetColumnsArrayList) {

            // Each loaded column gets its own transaction and tag. Its list entry is marked edited
            // with the stored column id, so saving updates that id instead of pushing a new one.
            String tag = "fragment_" + dynamicFragmentNameCreatorNumber;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            FragmentEnterpriseSheetColumn fragment = new FragmentEnterpriseSheetColumn();

            ft.add(R.id.linearLayoutForm, fragment, tag);
            fragment.setTagNameOfFragment(tag);

            fragment.setEditTextColumnNameForEdit(column.getColumn_name());
            fragment.setScannableEnterprise(column.getIs_scannable());
            // Maps the stored column type to its spinner position. Positions 4 and 5 are the ones
            // that carry a list of values, and those values are handed to the fragment together
            // with the column id.
            int columnTypePosition = CommonMethods.getIndexOfSelectedColumnTypeEnterprise(column.getColumn_type());
            fragment.setSelectedColumnTypePosition(columnTypePosition);

            if (columnTypePosition == 4 || columnTypePosition == 5) {
                fragment.setSelectedSpinnerValues(column.getId());
                fragment.setColumn_values(column.getColumn_values());
            }

            ft.commit();
            fragment.setInterface(this);
            fragment.setScannableEnterprise(column.getIs_scannable());
            fragment.setUniqueEnterprise(column.getIs_unique());

            //Fragments Checking List
            FragmentEnterpriseSheetColumnList fragmentSheetColumnList = new FragmentEnterpriseSheetColumnList();
            fragmentSheetColumnList.setFragment_name(tag);
            fragmentSheetColumnList.setFragmentEnterpriseSheetColumn(fragment);
            fragmentSheetColumnList.setEdited(true);
            fragmentSheetColumnList.setIsEditedThenColumnId(column.getId());
            fragmentSheetColumnsLists.add(fragmentSheetColumnList);

            dynamicFragmentNameCreatorNumber++;
        }
    }

    /**
     * FAB Click Listener
     */

    private void filterFloatingActionButtonClickListener() {
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of 20 counts every entry, loaded and new; e.g. a sheet loaded with 18
                // columns allows two more.
                if (fragmentSheetColumnsLists.size() < 20) {
                    String tag = "fragment_" + dynamicFragmentNameCreatorNumber;

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    //set animations
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                    FragmentEnterpriseSheetColumn fragment = new FragmentEnterpriseSheetColumn();
                    fragment.setFragmentListener(EnterpriseEditSheetActivity.this);
                    ft.add(R.id.linearLayoutForm, fragment, tag);
                    fragment.setTagNameOfFragment(tag);
                    ft.commit();
                    fragment.setInterface(EnterpriseEditSheetActivity.this);

                    //Fragments Checking List
                    FragmentEnterpriseSheetColumnList fragmentSheetColumnList = new FragmentEnterpriseSheetColumnList();
                    fragmentSheetColumnList.setFragment_name(tag);
                    fragmentSheetColumnList.setFragmentEnterpriseSheetColumn(fragment);
                    // Marked not edited and given no column id. Saving therefore pushes a fresh
                    // key for it, and closing it never touches the database.
                    fragmentSheetColumnList.setEdited(false);

                    fragmentSheetColumnsLists.add(fragmentSheetColumnList);
                    dynamicFragmentNameCreatorNumber++;

                    // Hides the hint once any column has been added through the button.
                    textViewAddClickMessage.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mContext, R.string.max_column_limitation, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Method to validate Sheet Name and Column Names
     */
    private boolean validateForm() {

        // All checks run without returning early, so every invalid field shows its error at once.
        // Any single failure makes the result false.
        boolean valid = true;
        int editTextLength = editTextSheetName.getText().toString().trim().length();
        if (editTextLength == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            valid = false;
        }
        // A sheet name containing "/" is rejected; e.g. "A/B" fails while "A B" passes.
        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            valid = false;
        }

        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumn = fragmentSheetColumnsLists.get(i).getFragmentEnterpriseSheetColumn();
            // Reads the name from each fragment's view, so every fragment's view must exist by the
            // time Done is pressed.
            EditText editTextColumnName = (EditText) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
            int length = editTextColumnName.getText().toString().trim().length();
            if (length == 0) {
                editTextColumnName.setError(null);
                editTextColumnName.setError(getString(R.string.msg_required_validation));
                valid = false;
            }
        }

        // Reached with an empty form, e.g. a sheet that loaded no columns and had none added.
        if (fragmentSheetColumnsLists.size() == 0) {
            new MaterialDialog.Builder(EnterpriseEditSheetActivity.this)
                    .title(R.string.msg_title_failure_validation)
                    .content(R.string.msg_sheet_must_one_column)
                    .positiveText(R.string.okay)
                    .show();
            valid = false;
        }


        return valid;
    }


    /**
     * Updates the sheet and its columns in the Database according to the fragments forming the form
     */

    private void makingEntryOfSheetInTheDatabaseWithColumns() {
        if (validateForm()) {

            // One timestamp is shared by the sheet node and by every column written in this save.
            String dateTime = CommonMethods.getCurrentDateTime();

            DatabaseReference databaseSheets = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId).child(sheetId);
            // The sheet name is stored as typed, untrimmed, even though validation trimmed it for
            // its checks.
            databaseSheets.child("sheet_name").setValue(editTextSheetName.getText().toString());
            databaseSheets.child("modified_date").setValue(dateTime);

            for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {

                /**
                 * Here the code will check whether the fragment is edited or not, If not edited then create a new column of the Name provided else
                 * then edit the column by taking the primary key and edit details as provided by the user
                 */

                if (!fragmentSheetColumnsLists.get(i).getEdited()) {
                    // push().getKey() generates the id locally without writing anything; the
                    // column is stored under that id below.
                    String uniqueID = mDatabaseColumns.push().getKey();
                    FragmentEnterpriseSheetColumn fragment = fragmentSheetColumnsLists.get(i).getFragmentEnterpriseSheetColumn();
                    final EditText editTextColumnName = (EditText) fragment.getView().findViewById(R.id.editTextColumnNameFragment);
                    final Spinner spinner = (Spinner) fragment.getView().findViewById(R.id.spinnerColumnType);
                    final Spinner spinnerValues = (Spinner) fragment.getView().findViewById(R.id.spinnerColumnValues);
                    CheckBox isScannable = (CheckBox) fragment.getView().findViewById(R.id.checkboxIsScannable);
                    CheckBox isUnique = (CheckBox) fragment.getView().findViewById(R.id.checkboxIsUnique);

                    String columnName = editTextColumnName.getText().toString();

                    EnterpriseSheetColumns column = new EnterpriseSheetColumns();
                    column.setId(uniqueID);
                    column.setColumn_name(columnName);
                    // Converts the spinner position through CommonMethods into the stored column
                    // type, the reverse of the lookup used when filling the form.
                    column.setColumn_type(CommonMethods.getIndexOfSelectedColumnTypeEnterprise(spinner.getSelectedItemPosition()));
                    column.setIs_scannable(isScannable.isChecked());
                    column.setIs_unique(isUnique.isChecked());
                    column.setSheet_id(sheetId);
                    column.setCreated_date(dateTime);
                    column.setModified_date(dateTime);

                    // For positions 4 and 5, every spinner value is stored as a Column_values
                    // entry, with is_default true only for the selected index. E.g. values a, b, c
                    // with b selected give false, true, false. Any other type stores null values.
                    int spinnerItem = spinner.getSelectedItemPosition();
                    if (spinnerItem == 4 || spinnerItem == 5) {
                        ArrayList<Column_values> column_valuesArrayList = new ArrayList<>();
                        for (int j = 0; j < spinnerValues.getAdapter().getCount(); j++) {
                            Column_values column_values = new Column_values();
                            column_values.setColumn_name(spinnerValues.getItemAtPosition(j).toString());
                            if (j == spinnerValues.getSelectedItemPosition()) {
                                column_values.setIs_default(true);
                            } else {
                                column_values.setIs_default(false);
                            }
                            column_valuesArrayList.add(column_values);
                        }
                        column.setColumn_values(column_valuesArrayList);
                    } else {
                        column.setColumn_values(null);
                    }

                    Map<String, Object> columnMap = column.toMap();

                    Map<String, Object> childValues = new HashMap<>();
                    // updateChildren with the key "/id" replaces that column's whole node with
                    // columnMap and leaves sibling columns untouched.
                    childValues.put("/" + uniqueID, columnMap);

                    mDatabaseColumns.updateChildren(childValues);


                } else {
                    FragmentEnterpriseSheetColumn fragment = fragmentSheetColumnsLists.get(i).getFragmentEnterpriseSheetColumn();
                    final EditText editTextColumnName = (EditText) fragment.getView().findViewById(R.id.editTextColumnNameFragment);
                    final Spinner spinner = (Spinner) fragment.getView().findViewById(R.id.spinnerColumnType);
                    final Spinner spinnerValues = (Spinner) fragment.getView().findViewById(R.id.spinnerColumnValues);
                    CheckBox isScannable = (CheckBox) fragment.getView().findViewById(R.id.checkboxIsScannable);
                    CheckBox isUnique = (CheckBox) fragment.getView().findViewById(R.id.checkboxIsUnique);

                    String columnName = editTextColumnName.getText().toString();

                    // An existing column keeps the id it was loaded with, so this write overwrites
                    // the stored column in place.
                    String uniqueID = fragmentSheetColumnsLists.get(i).getIsEditedThenColumnId();
                    EnterpriseSheetColumns column = new EnterpriseSheetColumns();
                    column.setId(uniqueID);
                    column.setColumn_name(columnName);
                    column.setColumn_type(CommonMethods.getIndexOfSelectedColumnTypeEnterprise(spinner.getSelectedItemPosition()));
                    column.setIs_scannable(isScannable.isChecked());
                    column.setIs_unique(isUnique.isChecked());
                    column.setSheet_id(sheetId);
                    // An existing column keeps the creation time it was loaded with.
                    column.setCreated_date(dateTime);
                    // Falls back to the current time when no loaded column matches the id or when
                    // its created date is null.
                    for (EnterpriseSheetColumns loaded : sheetColumnsArrayList) {
                        if (loaded.getId().equals(uniqueID) && loaded.getCreated_date() != null)
                            column.setCreated_date(loaded.getCreated_date());
                    }
                    column.setModified_date(dateTime);

                    int spinnerItem = spinner.getSelectedItemPosition();
                    if (spinnerItem == 4 || spinnerItem == 5) {
                        ArrayList<Column_values> column_valuesArrayList = new ArrayList<>();
                        for (int j = 0; j < spinnerValues.getAdapter().getCount(); j++) {
                            Column_values column_values = new Column_values();
                            column_values.setColumn_name(spinnerValues.getItemAtPosition(j).toString());
                            if (j == spinnerValues.getSelectedItemPosition()) {
                                column_values.setIs_default(true);
                            } else {
                                column_values.setIs_default(false);
                            }
                            column_valuesArrayList.add(column_values);
                        }
                        column.setColumn_values(column_valuesArrayList);
                    } else {
                        column.setColumn_values(null);
                    }

                    Map<String, Object> columnMap = column.toMap();


                    Map<String, Object> childValues = new HashMap<>();
                    childValues.put("/" + uniqueID, columnMap);
                    mDatabaseColumns.updateChildren(childValues);

                }
            }
            // The success toast and finish run right after the writes are issued; none of the
            // writes has a completion callback attached.
            Toasty.success(mContext, getString(R.string.msg_sheet_updated_successfully), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
