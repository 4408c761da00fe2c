/*
 * Collects a new sheet's name, one fixed first column and up to 20 extra columns, then writes the
 * sheet, its columns and a per-sheet table to the local database. Each extra column is a
 * FragmentSheetColumn added to the form with a tag "fragment_N" and tracked in
 * fragmentSheetColumnsLists. That list is read in add order by validation, by saving and by the
 * empty-form check, and onCreate rebuilds it after the screen is recreated. The fragments call
 * back into onClickCloseButton to remove themselves and into fragmentInitialized to take focus.
 * Back and Up both go through backPressedFunction, which asks before discarding a form that is not
 * empty.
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
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.fragments.FragmentSheetColumn;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import java.util.ArrayList;

public class CreateNewSheetActivity extends AppCompatActivity implements FragmentSheetColumnInterface, IFragmentListener {

    Context context;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    @BindView(R.id.editTextColumnName)
    EditText editTextColumnName;

    @BindView(R.id.textViewHeadingText)
    TextView textViewHeadingText;
    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;
    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;
    @BindView(R.id.textViewAddClickMessage)
    TextView textViewAddClickMessage;

    /**
     * One entry per extra column fragment on screen, in the order they were added; its size
     * enforces the limit of 20, and its entries supply the column names when saving.
     */
    ArrayList<FragmentSheetColumnsList> fragmentSheetColumnsLists = new ArrayList<>();
    /**
     * Number used for the next fragment tag; it only grows, so a tag freed by closing a column is
     * never reused.
     */
    int dynamicFragmentNameCreatorNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_sheet);
        context = getApplicationContext();
        // views binding
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.create_new_sheet);
        filterFloatingActionButtonClickListener();
        CommonMethods.setLightNotoSansFont(context, textViewHeadingText);
        CommonMethods.setLightNotoSansFont(context, editTextSheetName);
        CommonMethods.setLightNotoSansFont(context, editTextColumnName);

        // A recreated screen (after a rotation) gets its column rows back from the fragment
        // manager. They are tracked again in the order they were added, and new tags follow theirs.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentSheetColumn) {
                    FragmentSheetColumn fragmentSheetColumn = (FragmentSheetColumn) fragment;
                    fragmentSheetColumn.setTagNameOfFragment(fragment.getTag());
                    fragmentSheetColumn.setInterface(CreateNewSheetActivity.this);
                    FragmentSheetColumnsList fragmentSheetColumnsList = new FragmentSheetColumnsList();
                    fragmentSheetColumnsList.setFragment_name(fragment.getTag());
                    fragmentSheetColumnsList.setFragmentSheetColumn(fragmentSheetColumn);
                    fragmentSheetColumnsLists.add(fragmentSheetColumnsList);
                }
            }
            // Restoring the counter rather than starting at 1 keeps new tags clear of the restored
            // ones: with fragment_1 and fragment_3 restored and a saved value of 4, the next tag
            // is fragment_4.
            dynamicFragmentNameCreatorNumber = savedInstanceState.getInt("dynamicFragmentNameCreatorNumber", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the counter is saved; the column fragments themselves come back through the
        // fragment manager.
        outState.putInt("dynamicFragmentNameCreatorNumber", dynamicFragmentNameCreatorNumber);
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
            // Up follows the same confirm-before-discard path as the hardware back key.
            backPressedFunction();
        }
        if (id == R.id.action_done) {
            // Saves and finishes only if validation passes; otherwise the field errors stay on
            // screen.
            makingEntryOfSheetInTheDatabaseWithColumns();
        }

        // Every item still falls through to the default handling, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPressedFunction();
    }

    @Override
    public void fragmentInitialized() {
        // The fragment reporting that it is ready is taken to be the last one tracked, which holds
        // because the click handler appends each new entry right after committing it; the list
        // must not be empty here.
        FragmentSheetColumnsList fragmentSheetColumnsList = fragmentSheetColumnsLists.get(fragmentSheetColumnsLists.size() - 1);
        FragmentSheetColumn fragmentSheetColumn = fragmentSheetColumnsList.getFragmentSheetColumn();
        if (fragmentSheetColumn.getView() != null) {
            EditText editTextSheetColumn = (EditText) fragmentSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
            editTextSheetColumn.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen through the app's helper and also directly to Firebase Analytics, on
        // every resume.
        CommonFirebaseMethods.trackScreenView(context, "Create a Sheet in Standard Edition");
        //Obtain FirebaseAnalytics Instance
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(this, "Create a Sheet in Standard Edition", this.getClass().getSimpleName());
    }

    private void filterFloatingActionButtonClickListener() {
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint about tapping add is hidden on the first tap and stays hidden even if
                // every column is later closed.
                textViewAddClickMessage.setVisibility(View.GONE);
                // Caps the extra columns at 20, so a sheet has at most 21 columns counting the
                // fixed first one.
                if (fragmentSheetColumnsLists.size() < 20) {
                    // Example: on a fresh screen three taps create fragment_1, fragment_2 and
                    // fragment_3; closing fragment_2 and tapping again creates fragment_4.
                    String fragmentName = "fragment_" + dynamicFragmentNameCreatorNumber;

                    //create fragment object
                    final FragmentSheetColumn fragmentSheetColumn = new FragmentSheetColumn();
                    // begin transaction
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.setCustomAnimations(R.anim.enter,
                            R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                    fragmentSheetColumn.setFragmentListener(CreateNewSheetActivity.this);
                    ft.add(R.id.linearLayoutForm, fragmentSheetColumn, fragmentName);
                    //set tag name to fragment refrence
                    fragmentSheetColumn.setTagNameOfFragment(fragmentName);
                    // The commit runs later on the main thread, so the fragment's view is not
                    // ready yet; focusing its field waits for fragmentInitialized.
                    ft.commit();
                    fragmentSheetColumn.setInterface(CreateNewSheetActivity.this);
                    FragmentSheetColumnsList fragmentSheetColumnsList = new FragmentSheetColumnsList();
                    fragmentSheetColumnsList.setFragment_name(fragmentName);
                    fragmentSheetColumnsList.setFragmentSheetColumn(fragmentSheetColumn);
                    // The entry is appended at once, before the fragment is attached, so the list
                    // order matches the order of taps.
                    fragmentSheetColumnsLists.add(fragmentSheetColumnsList);
                    dynamicFragmentNameCreatorNumber = dynamicFragmentNameCreatorNumber + 1;
                } else {
                    Toast.makeText(context, R.string.max_column_limitation, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClickCloseButton(String fragmentName) {
        // Finds the entry with this tag, ignoring case; if several matched, the last would win.
        // The tag must be tracked, since remove(-1) would throw.
        int position = -1;
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {

            if (fragmentSheetColumnsLists.get(i).getFragment_name().equalsIgnoreCase(fragmentName)) {
                position = i;
            }
        }
        // The entry leaves the list first, so validation and saving stop reading this column even
        // if no fragment is found by tag below.
        fragmentSheetColumnsLists.remove(position);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentName);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter,
                    R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ft.remove(fragment).commit();
        }
    }

    private void makingEntryOfSheetInTheDatabaseWithColumns() {
        if (validateForm()) {
            // Names are gathered in screen order: the fixed first column, then each extra column
            // as tracked. They are not trimmed, unlike the sheet name.
            ArrayList<String> arrayListColumn = new ArrayList<>();
            arrayListColumn.add(editTextColumnName.getText().toString());
            for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
                FragmentSheetColumnsList fragmentSheetColumnsList = fragmentSheetColumnsLists.get(i);
                FragmentSheetColumn fragmentSheetColumn = fragmentSheetColumnsList.getFragmentSheetColumn();
                // Relies on every tracked fragment having a view by the time Done is tapped.
                EditText editTextSheetColumn = (EditText) fragmentSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
                arrayListColumn.add(editTextSheetColumn.getText().toString());
            }
            String dateTime = CommonMethods.getCurrentDateTime();
            // The order matters: the new sheet's id is read back right after this insert, the
            // column rows need that id, and the per-sheet table needs the ids the column insert
            // returns.
            table_sheets.insertNewSheet(context, editTextSheetName.getText().toString().trim(), dateTime);
            String sheetID = Integer.toString(table_sheets.getLastInsertedId(context));
            ArrayList<Integer> arrayListColumnId = table_sheet_columns.insertColumns(context, sheetID, arrayListColumn, dateTime);
            dynamic_tables.createTable(context, sheetID, arrayListColumnId, dateTime);
            Toast.makeText(context, R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean validateForm() {
        // Every check runs even after one fails, so all invalid fields show their errors together;
        // later sheet-name checks overwrite earlier messages, so a name with "/" that already
        // exists shows only the exists message.
        boolean valid = true;
        //Sheet Name
        if (editTextSheetName.getText().toString().trim().length() == 0) {
            //setting error to the Sheet Name EditText
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            valid = false;
        }
        // A slash is refused in the sheet name; an empty name passes this check and was already
        // caught above.
        if (editTextSheetName.getText().toString().trim().contains("/")) {
            //setting error to the Sheet Name EditText
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            valid = false;
        }
        // The duplicate check passes the trimmed name, which is also the name the insert saves.
        if (table_sheets.checkSheetExistWithSameName(context, editTextSheetName.getText().toString().trim())) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_sheet_name_already_exists));
            valid = false;
        }

        //Column_Name
        if (editTextColumnName.getText().toString().trim().length() == 0) {
            //setting error to the Column Name EditText
            editTextColumnName.setError(null);
            editTextColumnName.setError(getString(R.string.msg_required_validation));
            valid = false;
        }
        // Each extra column must be non-blank after trimming, and each blank one gets its own
        // error.
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            FragmentSheetColumnsList fragmentSheetColumnsList = fragmentSheetColumnsLists.get(i);
            FragmentSheetColumn fragmentSheetColumn = fragmentSheetColumnsList.getFragmentSheetColumn();
            EditText editTextSheetColumn = (EditText) fragmentSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
            if (editTextSheetColumn.getText().toString().trim().length() == 0) {
                //setting error to the added column EditText
                editTextSheetColumn.setError(null);
                editTextSheetColumn.setError(getString(R.string.msg_required_validation));
                valid = false;
            }
        }
        return valid;
    }

    // true only when the form is still completely empty
    private boolean validateFormBackPressed() {
        // Starts false and becomes true only when the sheet name is blank; any non-blank column
        // name turns it back to false. Example: a blank sheet name with a first column of "SKU"
        // gives false, so back shows the confirmation.
        boolean valid = false;
        //Sheet Name
        if (editTextSheetName.getText().toString().trim().length() == 0) {
            valid = true;
        }

        //Column_Name
        if (editTextColumnName.getText().toString().trim().length() != 0) {
            valid = false;
        }
        for (int i = 0; i < fragmentSheetColumnsLists.size(); i++) {
            FragmentSheetColumnsList fragmentSheetColumnsList = fragmentSheetColumnsLists.get(i);
            FragmentSheetColumn fragmentSheetColumn = fragmentSheetColumnsList.getFragmentSheetColumn();
            EditText editTextSheetColumn = (EditText) fragmentSheetColumn.getView().findViewById(R.id.editTextColumnNameFragment);
            if (editTextSheetColumn.getText().toString().trim().length() != 0) {
                valid = false;
            }
        }
        return valid;
    }

    private void backPressedFunction() {
        // A completely empty form closes at once without asking.
        if (validateFormBackPressed()) {
            finish();
        } else {
            // The dialog cannot be dismissed by tapping outside it or pressing back, so a button
            // must be chosen; auto-dismiss closes it on either button.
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
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // Only the positive button leaves; the negative button just closes the
                            // dialog and keeps the form.
                            if (dialogAction == DialogAction.POSITIVE) {
                                finish();

                            } else if (dialogAction == DialogAction.NEGATIVE) {
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }
}
