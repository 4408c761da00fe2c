/*
 * Builds the create-sheet screen: the user types a sheet name and adds up to 20 column-editor
 * fragments, then the sheet and its columns are written to the Firebase Realtime Database. Each
 * column fragment is tracked in fragmentSheetColumnsLists under a tag "fragment_N". That list is
 * shared by adding, closing, validating and saving, and its order is the order columns are saved.
 * The done menu item validates the form, writes the sheet under sheets/<enterpriseId>/<sheetId>,
 * writes each column under sheet_columns/<enterpriseId>/<sheetId>/<columnId>, then finishes the
 * activity. Both the back key and the home arrow open a leave-confirmation dialog instead of
 * leaving at once.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.FragmentEnterpriseSheetColumnList;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.FragmentEnterpriseSheetColumn;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateEnterpriseSheetActivity extends AppCompatActivity implements FragmentSheetColumnInterface, IFragmentListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;
    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;
    @BindView(R.id.shadowToolbar)
    View viewShadowToolBar;
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    @BindView(R.id.textViewHeadingText)
    TextView textViewHeadingText;
    @BindView(R.id.textViewAddClickMessage)
    TextView textViewAddClickMessage;
    @BindView(R.id.scrollViewMain)
    ScrollView scrollViewMain;
    private Context mContext;
    /**
     * Column fragments paired with their tags, in the order they were added. Entries are appended
     * by addFragmentSheet and removed by onClickCloseButton.
     */
    ArrayList<FragmentEnterpriseSheetColumnList> fragmentSheetColumnsLists = new ArrayList<>();
    /**
     * Tag counter that only grows, so a closed fragment's tag is never reused: after
     * fragment_1..fragment_3 are added and fragment_2 is closed, the next tag is fragment_4.
     */
    int dynamicFragmentNameCreatorNumber = 1;
    ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList = new ArrayList<>();
    /**
     * Scroll position seen by the previous scroll callback, used to work out each scroll's
     * direction and size.
     */
    private int mOldScrollY = 0;
    /**
     * Set when a new column fragment finishes initializing, so the next downward jump (the form
     * growing) does not hide the add button.
     */
    private boolean autoScrolled = true;
    /**
     * Set in onCreate from the enterprise id; saving must not run before onCreate has set them.
     */
    private DatabaseReference mDatabase, mDatabaseColumn;
    private String enterpriseId = "", sheetId;
    private String TAG = "CreateEnterpriseSheet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_inventory_sheet);

        //=============================================initializing the global variables starting=====================================================
        mContext = getApplicationContext();
        // Binding has to come after setContentView and before any bound view is used, since the
        // toolbar and text views are read in the next lines.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.create_new_sheet);
        // Starts the form with one empty column.
        addFragmentSheet();
        filterFloatingActionButtonClickListener();
        CommonMethods.setLightNotoSansFont(mContext, textViewHeadingText);
        CommonMethods.setLightNotoSansFont(mContext, editTextSheetName);
        editTextSheetName.requestFocus();
        //=================================================initializing the global variables ending==============================================
        //=================================================scroll change listener setting for ScrollView starting===============================
        scrollViewMain.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollViewMain.getScrollY(); //for verticalScrollView
                // A positive diff means the user scrolled down. For example, old 100 and new 115
                // gives diff 15.
                int diff = scrollY - mOldScrollY;
                // this is the part that makes the button disappear or show
                if (diff > 10) {
                    if (!autoScrolled) {
                        filterFloatingActionButton.hide(true);
                    }
                    // Cleared after the first downward jump, so later downward scrolls hide the
                    // button.
                    autoScrolled = false;
                } else if (diff <= -10) {
                    filterFloatingActionButton.show(true);
                }
                mOldScrollY = scrollY;
            }
        });
        //=================================================scroll change listener setting for ScrollView ending===================================
        //================================To get the instances of the firebase database references===============
        enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        // An empty enterprise id from preferences would make both references point at the parent
        // nodes themselves.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("sheets").child(enterpriseId);
        mDatabaseColumn = FirebaseDatabase.getInstance().getReference().child("sheet_columns").child(enterpriseId);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_new_sheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Neither branch consumes the event; the super result is returned for every item.
        if (id == android.R.id.home) {
            backPressedFunction();
        }
        if (id == R.id.action_done) {
            makingEntryOfSheetInTheDatabaseWithColumns();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving depends only on the dialog's positive button.
        backPressedFunction();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the screen both through the app's helper and directly in Firebase Analytics
        // under the same name.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Create Sheet Screen-Enterprise");
        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, "Create Sheet Screen-Enterprise", getClass().getSimpleName());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void fragmentInitialized() {
        // Assumes the fragment that just initialized is the last one in the list. The list must be
        // non-empty and the fragment's view must exist. The column name field gets focus, except
        // that for the very first column focus returns to the sheet name.
        FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumn = fragmentSheetColumnsLists.get(fragmentSheetColumnsLists.size() - 1).getFragmentEnterpriseSheetColumn();
        EditText editTextColumnName = (EditText) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
        Spinner spinnerColumnType = (Spinner) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.spinnerColumnType);
        editTextColumnName.requestFocus();
        Spinner spinnerValueFragment = (Spinner) fragmentEnterpriseSheetColumn.getView().findViewById(R.id.spinnerColumnValues);
        if (fragmentSheetColumnsLists.size() == 1) {
            editTextSheetName.requestFocus();
        }
        // Suppresses hiding the button for the scroll caused by the new fragment's layout.
        autoScrolled = true;
    }

    @Override
    public void onClickCloseButton(String passedFragmentName) {
        // Linear case-insensitive scan by tag; if tags repeated, the last match would win. The
        // caller must pass a tag that is in the list, because index stays -1 otherwise.
        int index = -1;
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            if (fragmentSheetColumnsLists.get(i).getFragment_name().equalsIgnoreCase(passedFragmentName)) {
                index = i;
            }
        }
        // The list entry is dropped first; the fragment itself is removed only if the manager
        // still holds it under that tag.
        fragmentSheetColumnsLists.remove(index);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(passedFragmentName);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ft.remove(fragment).commit();
        }


    }

    private void filterFloatingActionButtonClickListener() {
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint text is hidden once the user adds a column with the button.
                textViewAddClickMessage.setVisibility(View.GONE);
                addFragmentSheet();
            }
        });
    }

    /**
     * Method to show the fragment
     */
    public void addFragmentSheet() {
        // Caps the form at 20 columns. A 21st attempt only shows a toast; nothing is added and the
        // counter does not move.
        if (fragmentSheetColumnsLists.size() < 20) {
            String dynamicFragmentTag = "fragment_" + dynamicFragmentNameCreatorNumber;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            FragmentEnterpriseSheetColumn fragmentColumnSheet = new FragmentEnterpriseSheetColumn();
            fragmentColumnSheet.setFragmentListener(this);
            // The tag added with the fragment is the one later used by findFragmentByTag in
            // onClickCloseButton.
            ft.add(R.id.linearLayoutForm, fragmentColumnSheet, dynamicFragmentTag);
            fragmentColumnSheet.setTagNameOfFragment(dynamicFragmentTag);
            // commit() schedules the transaction instead of running it at once. The fragment's
            // view is not ready yet, so focus is set later in fragmentInitialized.
            ft.commit();
            fragmentColumnSheet.setInterface(this);
            FragmentEnterpriseSheetColumnList fragmentSheetColumnsList = new FragmentEnterpriseSheetColumnList();
            fragmentSheetColumnsList.setFragment_name(dynamicFragmentTag);
            fragmentSheetColumnsList.setFragmentEnterpriseSheetColumn(fragmentColumnSheet);
            // The list entry and the counter are updated in the same call that adds the fragment,
            // keeping tags and list entries in step.
            fragmentSheetColumnsLists.add(fragmentSheetColumnsList);
            dynamicFragmentNameCreatorNumber++;
        } else {
            Toast.makeText(mContext, R.string.max_column_limitation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method will add the sheet entry in the database and also all the columns under the sheet
     */
    private void makingEntryOfSheetInTheDatabaseWithColumns() {
        // When validation fails nothing is written and the screen stays open.
        if (validateForm()) {
            //================================parameters to record entry in sheet database====================
            String enterprise_name = LocalSharedPrefs.getEnterpriseName(mContext);
            // The owner id is the encoded email, and the same owner doubles as the locker.
            String owner_id = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(mContext));
            String owner_name = LocalSharedPrefs.getUserName(mContext);
            String created_date = CommonMethods.getCurrentDateTime();
            // Creation and modification time are the same string when the sheet is first created.
            String modified_date = created_date;
            String sheet_name = editTextSheetName.getText().toString();
            String locked_by_id = owner_id;
            String locked_by_name = owner_name;

            //======================creating sheet data object to set in the database
            EnterpriseSheets enterpriseSheet = new EnterpriseSheets().setEnterprise_name(enterprise_name)
                    .setCreated_date(created_date).setIs_locked(false).setLocked_by_id(locked_by_id)
                    .setLocked_by_user(locked_by_name).setOwner_id(owner_id).setOwner_name(owner_name)
                    .setSheet_name(sheet_name).setModified_date(modified_date);

            //==================================making entry in the sheet first===================================
            sheetId = mDatabase.push().getKey();
            // push().getKey() creates a unique key without writing anything. The same key is
            // stored inside the record as its id.
            enterpriseSheet.setId(sheetId);
            Map<String, Object> sheetValues = enterpriseSheet.toMap();
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(sheetId, sheetValues);
            // Writes the sheet at sheets/<enterpriseId>/<sheetId>. No completion listener is
            // attached, so the method goes on without waiting for the server.
            mDatabase.updateChildren(childUpdates);
            //======================================================================================================

            //=======================================defining all the objects to set with the values starting============
            String past_sheet_id;
            // Columns are saved in list order, each under its own pushed key beneath the sheet id.
            for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
                String columnId = mDatabaseColumn.child(sheetId).push().getKey();
                FragmentEnterpriseSheetColumn fragmentColumnSheetFragmentData = fragmentSheetColumnsLists.get(i).getFragmentEnterpriseSheetColumn();
                // Values are read straight from each fragment's views, so every listed fragment
                // must still have its view.
                EditText editTextColumnName = (EditText) fragmentColumnSheetFragmentData.getView().findViewById(R.id.editTextColumnNameFragment);
                Spinner spinnerColumnType = (Spinner) fragmentColumnSheetFragmentData.getView().findViewById(R.id.spinnerColumnType);
                Spinner spinnerValueFragment = (Spinner) fragmentColumnSheetFragmentData.getView().findViewById(R.id.spinnerColumnValues);
                CheckBox checkboxIsScannable = (CheckBox) fragmentColumnSheetFragmentData.getView().findViewById(R.id.checkboxIsScannable);
                CheckBox checkboxIsUnique = (CheckBox) fragmentColumnSheetFragmentData.getView().findViewById(R.id.checkboxIsUnique);

                past_sheet_id = sheetId;
                String column_name = editTextColumnName.getText().toString();
                EnterpriseSheetColumns enterpriseSheetColumnsData = new EnterpriseSheetColumns();
                enterpriseSheetColumnsData.setId(columnId);
                enterpriseSheetColumnsData.setColumn_name(column_name);
                // The stored type is mapped from the spinner position by CommonMethods, not taken
                // from the position itself.
                enterpriseSheetColumnsData.setColumn_type(CommonMethods.getIndexOfSelectedColumnTypeEnterprise(spinnerColumnType.getSelectedItemPosition()));
                enterpriseSheetColumnsData.setIs_scannable(checkboxIsScannable.isChecked());
                enterpriseSheetColumnsData.setIs_unique(checkboxIsUnique.isChecked());
                enterpriseSheetColumnsData.setSheet_id(past_sheet_id);
                enterpriseSheetColumnsData.setCreated_date(created_date);
                enterpriseSheetColumnsData.setModified_date(modified_date);

                // column types at positions 4 and 5 carry a list of values
                if (spinnerColumnType.getSelectedItemPosition() == 4 ||
                        spinnerColumnType.getSelectedItemPosition() == 5) {
                    // Every item in the values spinner becomes one value entry, and the selected
                    // item is marked default. For example, items A, B, C with B selected give A
                    // false, B true, C false.
                    ArrayList<Column_values> column_valuesArrayList = new ArrayList<>();
                    for (int m = 0; m < spinnerValueFragment.getAdapter().getCount(); m++) {
                        Column_values column_values = new Column_values();
                        column_values.setColumn_name(spinnerValueFragment.getItemAtPosition(m).toString());
                        if (m == spinnerValueFragment.getSelectedItemPosition()) {
                            column_values.setIs_default(true);
                        } else {
                            column_values.setIs_default(false);
                        }
                        column_valuesArrayList.add(column_values);
                    }
                    enterpriseSheetColumnsData.setColumn_values(column_valuesArrayList);
                } else {
                    // Column types other than positions 4 and 5 store no value list.
                    enterpriseSheetColumnsData.setColumn_values(null);
                }

                Map<String, Object> sheetColumnsDataValues = enterpriseSheetColumnsData.toMap();
                Map<String, Object> childUpdatesColumns = new HashMap<>();
                // The "/sheetId/columnId" key makes updateChildren on sheet_columns/<enterpriseId>
                // write to the nested path. Each column is a separate write, apart from the sheet
                // write.
                childUpdatesColumns.put("/" + sheetId + "/" + columnId, sheetColumnsDataValues);
                mDatabaseColumn.updateChildren(childUpdatesColumns);

            }

            // The success toast and finish() come right after the writes are started, whatever
            // their outcome.
            Toast.makeText(mContext, R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * To check form validation of the sheet
     */
    private boolean validateForm() {
        // All checks run instead of stopping at the first failure, so every bad field shows its
        // error at once. Trimmed text is checked, so a name of only spaces counts as empty.
        boolean isValid = true;
        int lengthString = editTextSheetName.getText().toString().trim().length();
        if (lengthString == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            isValid = false;
        }
        // A name containing "/" fails even when it is otherwise filled in. This message replaces
        // any "required" error set just above.
        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            isValid = false;
        }
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            FragmentEnterpriseSheetColumn fragmentEnterpriseSheetColumnLocal = fragmentSheetColumnsLists.get(i).getFragmentEnterpriseSheetColumn();
            EditText editTextColumnName = (EditText) fragmentEnterpriseSheetColumnLocal.getView().findViewById(R.id.editTextColumnNameFragment);
            Spinner spinnerColumnType = (Spinner) fragmentEnterpriseSheetColumnLocal.getView().findViewById(R.id.spinnerColumnType);
            int length = editTextColumnName.getText().toString().trim().length();
            if (length == 0) {
                editTextColumnName.setError(null);
                editTextColumnName.setError(getString(R.string.msg_required_validation));
                isValid = false;
            }
        }
        // With no columns the column loop does nothing, and a dialog explains that at least one
        // column is needed.
        if (fragmentSheetColumnsLists.size() == 0) {
            isValid = false;
            new MaterialDialog.Builder(this)
                    .title(R.string.msg_title_failure_validation)
                    .content(R.string.msg_sheet_must_one_column)
                    .positiveText(R.string.okay)
                    .show();
        }
        return isValid;
    }


    private void backPressedFunction() {
        // cancelable(false) means a tap outside the dialog cannot close it. Only the positive
        // button finishes the activity; negative just dismisses it through autoDismiss.
        new MaterialDialog.Builder(this)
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
                .build().show();
    }

}
