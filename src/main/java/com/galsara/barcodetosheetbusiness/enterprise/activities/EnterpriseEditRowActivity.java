/*
 * Shows one stored row of an enterprise sheet as an editable form, checks the input, and writes it
 * back to Firebase under sheet_values/enterpriseId/sheetId/formId. onCreate reads the sheet, row
 * and column definitions from the intent and builds one horizontal row of views per column, with
 * view ids 1, 2, 3 in column order. It then fills those views from the stored values and wires the
 * buttons and the barcode scanner. Three FieldIds lists map each view id to its column id, split
 * into text fields, spinners and radio groups, and the fill, validation and write steps all go
 * through them. Update runs the unique checks, which can finish asynchronously, and each finish
 * runs the validation and write again until every unique column is confirmed. Cancel and Back
 * clear the row lock when not in compatibility mode and return to the preview screen.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CustomScannerActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of a single edit session; the fields below are set in onCreate or by the
 * builders it calls, and the click, focus and Firebase listeners read them later.
 */
public class EnterpriseEditRowActivity extends AppCompatActivity {


    /**
     * Parent of the generated form; createViewByCode appends one horizontal LinearLayout per
     * column here, and the focus searches cast each child back to LinearLayout.
     */
    @BindView(R.id.linearLayoutForm)
    LinearLayout mainLayoutContainer;
    /**
     * Application context, used for toasts, preferences, fonts and colors; the dialogs, labels and
     * radio buttons are created with the activity itself instead.
     */
    Context mContext;

    @BindView(R.id.fabScan)
    FloatingActionButton floatingActionButtonScan;

    /**
     * Target of the next scan result. It starts as the first column's field when that column is
     * text or number; touching a field, focusing a scannable column and the post-scan focus move
     * all update it. When column 1 is another type it stays null until the user touches a field.
     */
    EditText currentlySelectedEditText;

    @BindView(R.id.buttonCancel)
    Button buttonCancel;
    @BindView(R.id.buttonUpdate)
    Button buttonUpdate;
    /**
     * Cleared by any failed check and set back to true only in the first loop of
     * checkUniqueConstraint, so one Update press shares a single verdict across the direct
     * entryDataIntoSheets call and every query callback.
     */
    boolean success = true;
    /**
     * Recomputed on each entryDataIntoSheets call; it becomes false while any EditText column
     * still has its unique flag unset, which holds back the write until every pending query has
     * answered.
     */
    boolean isAllValidated = true;

    public String sheetName = "";
    public String sheetId = "";
    /**
     * Column definitions from the intent; the column at index i owns the view with id i + 1, and
     * several methods rely on that by calling get(fieldId - 1).
     */
    ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList = new ArrayList<>();

    /**
     * Stored values of the row being edited, keyed by column id; fillEditFormValues copies them
     * into the views.
     */
    HashMap<String, String> dataTobeFilled = new HashMap<>();
    /**
     * Links view id to column id for every column backed by an EditText: text, number, e-mail,
     * web, the date and time types, latitude and longitude. The unique check, validation and gray
     * fill cast each of these ids to EditText.
     */
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();
    /**
     * The same link for dropdown columns, whose value is read back from the spinner's selected
     * item.
     */
    ArrayList<FieldIds> fieldIdsArrayListSpinner = new ArrayList<>();
    /**
     * The same link for radio-button columns, whose value is the text of the checked button.
     */
    ArrayList<FieldIds> fieldIdsArrayListRadioGroup = new ArrayList<>();

    /**
     * Points at the sheet node; set in entryDataIntoSheets just before the write.
     */
    private DatabaseReference mDatabaseRef;
    /**
     * Firebase key of the enterprise, read from local prefs in onCreate and used as the second
     * path segment of every database path here.
     */
    private String enterpriseId;
    /**
     * Read at the end of onCreate; the scan listener reads it only when the button is clicked, so
     * scans still honor it.
     */
    boolean isBeepEnabled;
    SharedPreferences sharedPreferences;
    ArrayList<RowList> newRowList = null;
    /**
     * Key of the edited row under the sheet node; the lock reset, the unique check and the write
     * all address the row by it.
     */
    String formId = "";

    /**
     * Text size for labels and fields, in sp, since setTextSize(float) takes scaled pixels.
     */
    int textSize = 17;
    /**
     * Passed in through the intent and handed back unchanged to the preview screen.
     */
    String position = "";
    /**
     * Set to true by createViewByCode when any longitude or latitude column exists.
     */
    boolean isLocationNeeded = false;

    /**
     * The order of setup matters: the views must exist before the gray fill and the value fill
     * look them up by id. The stored values are filled after the builders, so they replace the
     * auto-filled dates, times and default choices.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_edit_row);
        mContext = getApplicationContext();

        ButterKnife.bind(this);
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        formId = getIntent().getStringExtra("formId");
        position = getIntent().getStringExtra("position");
        sheetColumnsArrayList = (ArrayList<EnterpriseSheetColumns>) getIntent().getSerializableExtra("sheetColumns");
        dataTobeFilled = (HashMap<String, String>) getIntent().getSerializableExtra("sheetData");

        // Runs before the form is built, so the compatibility snackbar appears even when the sheet
        // name or id is empty; onResume runs it again, so at launch it runs twice.
        checkCompatibilityMode();

        // Both extras must be non-empty to build the form; otherwise only a toast shows, no
        // listeners are set, and Back, which clicks Cancel, has no listener to run.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {

            enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);

            createLayoutByCode();
            fillGrayColorInDisabled();
            fillEditFormValues();
            buttonCancelClick();
            buttonUpdateClick();
            filterFloatingActionButtonScanItemClick();
        } else {
            Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }

        // The preference is read after the listeners are set; that works because isBeepEnabled is
        // needed only later, when the scan button is clicked.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isBeepEnabled = sharedPreferences.getBoolean("example_switch", false);

    }

    /**
     * Shows the compatibility snackbar again on every return to the screen, and reports the screen
     * view both through the shared helper and directly to Firebase Analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkCompatibilityMode();

        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Edit Row Screen-Enterprise Edition");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.
                getInstance(getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this, "Edit Row Screen" +
                "-Enterprise Edition", this.getClass().getSimpleName());
    }

    /**
     * Wires the scan button to start a ZXing scan through CustomScannerActivity; the result comes
     * back in onActivityResult and goes into currentlySelectedEditText.
     */
    private void filterFloatingActionButtonScanItemClick() {
        floatingActionButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(EnterpriseEditRowActivity.this);
                intentIntegrator.setCaptureActivity(CustomScannerActivity.class);

                // The hint holds the column name, so it is passed along to the scanner screen;
                // with no field selected the scan still starts, but its result is later turned
                // away with a toast.
                if (currentlySelectedEditText != null) {
                    intentIntegrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }

                intentIntegrator.setPrompt(getString(R.string.msg_scan_barcode));
                intentIntegrator.setCameraId(0);
                if (isBeepEnabled) {
                    intentIntegrator.setBeepEnabled(true);
                } else
                    intentIntegrator.setBeepEnabled(false);
                // Orientation stays unlocked and no barcode image is kept, because only the
                // decoded text is used.
                intentIntegrator.setOrientationLocked(false);
                intentIntegrator.setBarcodeImageEnabled(false);

                intentIntegrator.initiateScan();
            }
        });
    }

    /**
     * parseActivityResult returns null for requests that are not ZXing scans, and only those go on
     * to the superclass. A cancelled scan gives a result with null contents and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                if (currentlySelectedEditText != null) {
                    String value = result.getContents();
                    currentlySelectedEditText.selectAll();
                    // The field holds the row's stored value, so the scanned value takes its place.
                    currentlySelectedEditText.setText(value);
                    int currentId = currentlySelectedEditText.getId();

                    // Field ids run from 1 to the column count, so this holds for any field made
                    // here. The search then gives focus to the first directly placed EditText with
                    // a larger id. Date and time fields sit one level deeper in their own
                    // container, so they are passed over. When the next column is scannable, its
                    // focus listener starts another scan, so scannable columns can be filled one
                    // after another.
                    if (currentId <= sheetColumnsArrayList.size()) {

                        // move the focus to the next text field after the scanned one
                        for (int i = 0; i < mainLayoutContainer.getChildCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout) mainLayoutContainer.getChildAt(i);

                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                if (linearLayout.getChildAt(j) instanceof EditText) {
                                    if (((EditText) linearLayout.getChildAt(j)).getId() > currentlySelectedEditText.getId()) {
                                        currentlySelectedEditText = (EditText) linearLayout.getChildAt(j);
                                        currentlySelectedEditText.requestFocus();
                                        // Returning stops at the first match; when the scanned
                                        // field is the last one, focus stays where it was.
                                        return;

                                    }
                                }
                            }
                        }
                    }

                } else {
                    Toast.makeText(mContext, R.string.msg_select_a_text_field, Toast.LENGTH_LONG).show();
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Numbers the columns from 1 in list order, and that number becomes the view id, so the order
     * of sheetColumnsArrayList fixes both the layout order and the id-to-index rule used
     * elsewhere.
     */
    public void createLayoutByCode() {
        int countTextView = 1;
        for (EnterpriseSheetColumns inventorySheetColumn : sheetColumnsArrayList) {
            createViewByCode(mainLayoutContainer, inventorySheetColumn, countTextView);
            countTextView++;
        }
    }

    /**
     * Back goes through the Cancel button, so the row lock is released the same way.
     */
    @Override
    public void onBackPressed() {
        buttonCancel.performClick();
    }

    /**
     * Builds one horizontal row with a label and the input that fits the column type, gives the
     * input the id indexPlusOne, and records it in one of the three FieldIds lists. Type names are
     * compared ignoring case; a type that matches no branch gets only a label and no list entry.
     */
    public void createViewByCode(LinearLayout linearLayout, EnterpriseSheetColumns inventorySheetColumn, int indexPlusOne) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayoutHorizontal = new LinearLayout(mContext);
        linearLayoutHorizontal.setLayoutParams(linearLayoutParams);

        linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal.setPadding(10, 10, 10, 10);

        // Converts 30 dp to pixels for the current screen; for example, a density of 2.0 gives 60
        // px.
        int editTextHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        TextView textViewColumnName = new TextView(EnterpriseEditRowActivity.this);
        textViewColumnName.setTextSize(textSize);
        // With width 0 the row is split by weight: the label's 3 against the input's 2 gives the
        // label three fifths of the width.
        textViewColumnName.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        textViewColumnName.setText(inventorySheetColumn.getColumn_name());

        CommonMethods.setLightNotoSansFont(mContext, textViewColumnName);

        linearLayoutHorizontal.addView(textViewColumnName);

        // Free-text types, including e-mail and web, share one plain text input; their format
        // checks happen only in entryDataIntoSheets.
        if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("text")
                || inventorySheetColumn.getColumn_type().equalsIgnoreCase("text - not null") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("web") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail (Required)") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("web (Required)")) {
            // Inflating with a null parent drops the layout's own root layout params, so the size
            // and weight are set in code below.
            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            // The id equals the column's 1-based position; the third column's input gets id 3.
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 2));
            // The first column's field is the default scan target before the user touches
            // anything.
            if (indexPlusOne == 1) {
                currentlySelectedEditText = editTextColumnName;
            }
            // Returning false leaves the touch to the EditText, so it still gains focus and shows
            // the cursor.
            editTextColumnName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    currentlySelectedEditText = (EditText) v;

                    return false;
                }
            });

            // For scannable columns, gaining focus both selects the field and starts a scan at
            // once, whether the focus came from a tap or from the post-scan focus move.
            editTextColumnName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (inventorySheetColumn.getIs_scannable()) {
                            currentlySelectedEditText = (EditText) v;
                            floatingActionButtonScan.performClick();
                        }

                    }
                }
            });
            linearLayoutHorizontal.addView(editTextColumnName);
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("number") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("number - not null")) {

            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            // The decimal flag lets the keyboard enter a decimal point; the stricter number check
            // still runs on Update.
            editTextColumnName.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 2));
            if (indexPlusOne == 1) {
                currentlySelectedEditText = editTextColumnName;
            }
            editTextColumnName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    currentlySelectedEditText = (EditText) v;

                    return false;
                }
            });

            editTextColumnName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (inventorySheetColumn.getIs_scannable()) {
                            currentlySelectedEditText = (EditText) v;
                            floatingActionButtonScan.performClick();
                        }

                    }
                }
            });

            linearLayoutHorizontal.addView(editTextColumnName);
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("dropdown")) {
            Spinner spinner = (Spinner) getLayoutInflater
                    ().inflate(R.layout.spinner_dynamic_layout, null);
            spinner.setId(indexPlusOne);
            spinner.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 2));
            List<String> listForSpinner = new ArrayList<>();
            int defaultIndex = 0;
            for (Column_values column_values : inventorySheetColumn.getColumn_values()) {
                listForSpinner.add(column_values.getColumn_name());
                // With values A, B (default) and C, defaultIndex ends at 1; when several values
                // are marked default, the last one wins.
                if (column_values.getIs_default()) {
                    defaultIndex = inventorySheetColumn.getColumn_values().indexOf(column_values);
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.simple_spinner_dropdown_item_layout, listForSpinner);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinner.setAdapter(adapter);
            spinner.setSelection(defaultIndex, false);
            // Selection changes are not tracked here; the chosen option is read from
            // getSelectedItem when Update runs.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            linearLayoutHorizontal.addView(spinner);
            int currentId = spinner.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());

            fieldIdsArrayListSpinner.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Radio buttons")) {
            RadioGroup radioGroup = (RadioGroup) getLayoutInflater
                    ().inflate(R.layout.radiogroup_dynamic_layout, null);
            radioGroup.setId(indexPlusOne);
            radioGroup.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

            // radio button ids are offset from the group id to keep them apart from the field ids
            int count = 99;
            for (Column_values column_values : inventorySheetColumn.getColumn_values()) {
                RadioButton radioGroupButton = new RadioButton(this);
                // With the offset of 99, column 4 with three options gets group id 4 and button
                // ids 103, 104 and 105.
                radioGroupButton.setId(indexPlusOne + count);
                radioGroupButton.setText(column_values.getColumn_name());
                radioGroup.addView(radioGroupButton, linearLayoutParams);
                // Default options start checked; fillEditFormValues checks the stored option
                // afterwards, and the RadioGroup keeps only one button checked at a time.
                if (column_values.getIs_default()) {
                    radioGroupButton.setChecked(true);
                }
                count++;
            }

            linearLayoutHorizontal.addView(radioGroup);
            int currentId = radioGroup.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayListRadioGroup.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Auto-Filled)") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("Current Date and Time")) {

            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(false);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 2));

            linearLayoutHorizontal.addView(editTextColumnName);
            if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Auto-Filled)")) {
                editTextColumnName.setText(CommonMethods.getFormattedDate(mContext, Calendar.getInstance()
                        .getTime()));
            } else
                editTextColumnName.setText(CommonMethods.getFormattedDateTime(mContext));
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());

            fieldIdsArrayList.add(fieldIdAndColumnId);


        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Selectable)")) {
            // Each date column keeps its own calendar. It starts at today and holds the last
            // picked date, so the picker reopens on that date.
            final Calendar myCalendar = Calendar.getInstance();

            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            // Inside the container the field's weight of 1 against the icon's 3 gives the text
            // field a quarter of the container width.
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 1));


            ImageButton imageButton = new ImageButton(
                    this, null, android.R.style.Widget_Material_Light_ImageButton);
            imageButton.setImageResource(R.drawable.ic_date_range_grey_500_24dp);
            imageButton.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // A fresh calendar is formatted here; only its year, month and day are set, so
                    // its time part is the current time.
                    Calendar calendarDateFormatter = Calendar.getInstance();
                    calendarDateFormatter.set(year, monthOfYear, dayOfMonth);
                    editTextColumnName.setText(CommonMethods.getFormattedDate(mContext, calendarDateFormatter.getTime()));
                }

            };

            LinearLayout linearLayoutDateContainer = new LinearLayout(this);
            linearLayoutDateContainer.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutDateContainer.setOrientation(LinearLayout.HORIZONTAL);

            linearLayoutDateContainer.addView(editTextColumnName);
            linearLayoutDateContainer.addView(imageButton);
            View.OnClickListener showDatePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(EnterpriseEditRowActivity.this, date, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            };
            // The field and the icon take their own taps, so each opens the picker too.
            linearLayoutDateContainer.setOnClickListener(showDatePicker);
            editTextColumnName.setOnClickListener(showDatePicker);
            imageButton.setOnClickListener(showDatePicker);
            linearLayoutHorizontal.addView(linearLayoutDateContainer);
            // Today's date is shown first; fillEditFormValues then replaces it with the stored
            // date.
            editTextColumnName.setText(CommonMethods.getFormattedDate(mContext,
                    (Calendar.getInstance().getTime())));
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Time (Selectable)")) {
            // Works like the date branch but uses a TimePickerDialog; its calendar remembers the
            // last chosen hour and minute.
            final Calendar myCalendar = Calendar.getInstance();

            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 1));


            ImageButton imageButton = new ImageButton(
                    this, null, android.R.style.Widget_Material_Light_ImageButton);
            imageButton.setImageResource(R.drawable.ic_access_time_grey_500_24dp);
            imageButton.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            LinearLayout linearLayoutDateContainer = new LinearLayout(this);
            linearLayoutDateContainer.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutDateContainer.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutDateContainer.addView(editTextColumnName);
            linearLayoutDateContainer.addView(imageButton);

            final TimePickerDialog.OnTimeSetListener timePickerDialogSetListener = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour,
                                      int minute) {

                    myCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    myCalendar.set(Calendar.MINUTE, minute);
                    editTextColumnName.setText(CommonMethods.getFormattedTime(mContext, myCalendar.getTime()));
                }

            };

            View.OnClickListener showTimePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last argument, false, opens the picker in 12-hour mode.
                    new TimePickerDialog(EnterpriseEditRowActivity.this, timePickerDialogSetListener, myCalendar.get(Calendar.HOUR_OF_DAY),
                            myCalendar.get(Calendar.MINUTE), false).show();

                }
            };
            // The field and the icon take their own taps, so each opens the picker too.
            linearLayoutDateContainer.setOnClickListener(showTimePicker);
            editTextColumnName.setOnClickListener(showTimePicker);
            imageButton.setOnClickListener(showTimePicker);

            linearLayoutHorizontal.addView(linearLayoutDateContainer);
            // The current time is shown first; fillEditFormValues replaces it with the stored
            // value.
            editTextColumnName.setText(CommonMethods.getFormattedTime(mContext));
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIdAndColumnId);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("longitude") ||
                inventorySheetColumn.getColumn_type().equalsIgnoreCase("latitude")) {
            isLocationNeeded = true;
            EditText editTextColumnName = (EditText) getLayoutInflater
                    ().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(indexPlusOne);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setEnabled(false);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, editTextHeight, 2));
            linearLayoutHorizontal.addView(editTextColumnName);
            int currentId = editTextColumnName.getId();
            FieldIds fieldIdAndColumnId = new FieldIds();
            fieldIdAndColumnId.setFieldId(Integer.toString(currentId));
            fieldIdAndColumnId.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIdAndColumnId);
        }

        // The finished row is added last, so rows appear in column order.
        linearLayout.addView(linearLayoutHorizontal);
    }

    /**
     * Copies each stored value into its view by finding the FieldIds entries that carry the
     * column's id, then looking the view up by field id. Any type not named in the first four
     * branches, such as the required e-mail and web types, dates, times and locations, falls to
     * the last branch and is filled like text. A column id missing from the map yields null from
     * get.
     */
    private void fillEditFormValues() {
        for (final EnterpriseSheetColumns inventorySheetColumn : sheetColumnsArrayList) {

            if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text")
                    || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number")
                    || inventorySheetColumn.getColumn_type().equalsIgnoreCase("E-mail") ||
                    inventorySheetColumn.getColumn_type().equalsIgnoreCase("Web")) {

                String value = dataTobeFilled.get(inventorySheetColumn.getId());
                for (FieldIds fieldId : fieldIdsArrayList) {
                    if (fieldId.getColumnId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editText = (EditText) findViewById(Integer.parseInt(fieldId.getFieldId()));
                        editText.setText(value);
                    }
                }

            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number - Not Null")
                    || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text - Not Null")) {
                String value = dataTobeFilled.get(inventorySheetColumn.getId());
                for (FieldIds fieldId : fieldIdsArrayList) {
                    if (fieldId.getColumnId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editText = (EditText) findViewById(Integer.parseInt(fieldId.getFieldId()));
                        editText.setText(value);
                    }
                }
            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Dropdown")) {
                // The stored text is matched to an option ignoring case; with no match the spinner
                // keeps its default option.
                String valueToBeFill = dataTobeFilled.get(inventorySheetColumn.getId());
                for (FieldIds fieldId : fieldIdsArrayListSpinner) {
                    if (fieldId.getColumnId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        Spinner spinner = (Spinner) findViewById(Integer.parseInt(fieldId.getFieldId()));

                        ArrayList<Column_values> column_valuesArrayList = inventorySheetColumn.getColumn_values();
                        for (Column_values column_values : column_valuesArrayList) {
                            if (column_values.getColumn_name().equalsIgnoreCase(valueToBeFill)) {
                                spinner.setSelection(column_valuesArrayList.indexOf(column_values));
                            }
                        }
                    }
                }
            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Radio buttons")) {
                // Radio options match on exact text; with no match the checked state set by the
                // builder stays.
                String valueToBeFill = dataTobeFilled.get(inventorySheetColumn.getId());
                for (FieldIds fieldId : fieldIdsArrayListRadioGroup) {
                    if (fieldId.getColumnId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        RadioGroup radioGroup = (RadioGroup) findViewById(Integer.parseInt(fieldId.getFieldId()));
                        for (int i = 0; i < radioGroup.getChildCount(); i++) {
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                            if (radioButton.getText().equals(valueToBeFill)) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                }
            } else {
                String value = dataTobeFilled.get(inventorySheetColumn.getId());
                for (FieldIds fieldId : fieldIdsArrayList) {
                    if (fieldId.getColumnId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editText = (EditText) findViewById(Integer.parseInt(fieldId.getFieldId()));
                        editText.setText(value);
                    }
                }
            }
        }
    }

    /**
     * Leaves without saving. Outside compatibility mode it first clears is_locked and
     * locked_by_user on the row, and opens the preview only once Firebase reports success; on an
     * error the screen stays open and no message is shown. In compatibility mode it opens the
     * preview at once.
     */
    private void buttonCancelClick() {

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!LocalSharedPrefs.getIsCompatibilityMode(mContext)) {

                    // Only the two lock fields of the row node are changed; the stored column
                    // values stay as they were.
                    DatabaseReference rowReference = FirebaseDatabase.getInstance().
                            getReference("sheet_values").
                            child(enterpriseId).
                            child(sheetId).
                            child(formId);
                    Map<String, Object> map = new HashMap<>();
                    map.put("locked_by_user", "");
                    map.put("is_locked", "false");

                    rowReference.updateChildren(map, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                Intent previewIntent = new Intent(EnterpriseEditRowActivity.this, EnterprisePreviewActivity.class);
                                previewIntent.putExtra("sheetId", sheetId);
                                previewIntent.putExtra("sheetName", sheetName);
                                previewIntent.putExtra("position", position);
                                startActivity(previewIntent);
                                finish();

                            }
                        }
                    });

                } else {
                    Intent previewIntent = new Intent(EnterpriseEditRowActivity.this, EnterprisePreviewActivity.class);
                    previewIntent.putExtra("sheetId", sheetId);
                    previewIntent.putExtra("sheetName", sheetName);
                    previewIntent.putExtra("position", position);
                    startActivity(previewIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Update only starts the unique check, and that check drives the validation and the write.
     */
    private void buttonUpdateClick() {

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUniqueConstraint();

            }
        });
    }

    /**
     * Starts an Update attempt. The first loop resets success and clears the unique flag of every
     * EditText column. The second marks columns that need not be unique as passed, flags empty
     * unique columns as errors, and sends one Firebase query per filled unique column. The direct
     * entryDataIntoSheets call at the end shows format errors at once but cannot write while any
     * query is pending; each query callback calls it again.
     */
    private void checkUniqueConstraint() {

        for (FieldIds fieldIdItem : fieldIdsArrayList) {
            success = true;
            // The field id minus one gives the column index: field 3 belongs to
            // sheetColumnsArrayList.get(2).
            sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).setUniqueValidated(false);

        }

        for (FieldIds fieldIdItem : fieldIdsArrayList) {

            EditText editText = (EditText) findViewById(Integer
                    .parseInt(fieldIdItem.getFieldId()));

            fieldIdItem.setFieldValue(editText.getText().toString());

            String columnType = sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).getColumn_type();

            if (sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).getIs_unique()) {
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.empty_field));
                    success = false;
                } else {
                    // The wait dialog is shown before each query and dismissed in that query's
                    // callback.
                    CustomView.getInstance(mContext).showProgressDialog(getString(R.string
                            .please_wait), getString(R.string.msg_same_data_check), this);
                    checkIsUniqueValueForEditext(editText, fieldIdItem, fieldIdItem
                            .getColumnId());
                }

            } else
                sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).setUniqueValidated(true);

        }
        entryDataIntoSheets();
    }

    /**
     * Reads once the rows of the sheet whose child under this column id equals the trimmed value.
     * The column's flag is set to passed whatever the result; success is cleared instead when
     * another row matches, so the next entryDataIntoSheets call holds back the write.
     */
    private void checkIsUniqueValueForEditext(final EditText editText, final FieldIds fieldIdItem, String columnId) {

        Query query = FirebaseDatabase.getInstance().
                getReference("sheet_values").
                child(enterpriseId).
                child(sheetId).
                orderByChild(columnId).
                equalTo((fieldIdItem.getFieldValue().trim()));

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).setUniqueValidated(true);

                // any other row holding the same value breaks the unique constraint
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // The row being edited holds its own old value, so a match on its own key,
                        // formId, does not count.
                        if (!child.getKey().equalsIgnoreCase(formId.trim())) {
                            success = false;
                            editText.setError(getString(R.string.msg_enter_unique_value));
                        }

                    }
                }

                entryDataIntoSheets();
                CustomView.getInstance(mContext).dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });

    }

    /**
     * Reads every field back into its FieldIds entry, runs the format checks for each column type,
     * and writes only when success is still true and every EditText column has passed its unique
     * check. It runs once directly from checkUniqueConstraint and once from each query callback,
     * so it can run several times per press, setting the field errors again each time.
     */
    private void entryDataIntoSheets() {
        isAllValidated = true;

        mDatabaseRef = FirebaseDatabase.getInstance().
                getReference("sheet_values").
                child(enterpriseId).
                child(sheetId);

        for (FieldIds fieldIdItem : fieldIdsArrayList) {

            EditText editText = (EditText) findViewById(Integer
                    .parseInt(fieldIdItem.getFieldId()));

            fieldIdItem.setFieldValue(editText.getText().toString());

            String columnType = sheetColumnsArrayList.get(Integer.parseInt(fieldIdItem.getFieldId()) - 1).getColumn_type();
            // "Number - Not Null" gets both the empty check and the number check.
            if (columnType.equalsIgnoreCase("Text - Not Null") ||
                    columnType.equalsIgnoreCase("Number - Not Null")) {
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.empty_field));
                    success = false;
                }
            }
            // An empty number field passes here; only the Not Null type rejects it, in the check
            // above.
            if (columnType.equalsIgnoreCase("Number") || columnType.equalsIgnoreCase("Number - Not Null")) {
                if (editText.getText().toString().trim().length() != 0 && !CommonMethods.isOnlyNumber(editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_number_only_validation));
                    success = false;
                }
            } else if (columnType.equalsIgnoreCase("E-mail") || columnType.equalsIgnoreCase("e-mail (Required)")) {
                // Optional e-mail and web fields may stay empty, while the Required variants flag
                // empty text; any non-empty text must pass the format check.
                if (editText.getText().toString().trim().length() == 0) {
                    if (columnType.equalsIgnoreCase("e-mail (Required)")) {
                        editText.setError(getString(R.string.empty_field));
                        success = false;
                    }
                } else if (editText.getText().toString().trim().length() != 0 && !CommonMethods.isEmail(editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_valid_email));
                    success = false;
                }
            } else if (columnType.equalsIgnoreCase("Web") || columnType.equalsIgnoreCase("Web (Required)")) {
                if (editText.getText().toString().trim().length() == 0) {
                    if (columnType.equalsIgnoreCase("web (Required)")) {
                        editText.setError(getString(R.string.empty_field));
                        success = false;
                    }
                } else if (editText.getText().toString().trim().length() != 0 && !CommonMethods.isValidURL(editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_valid_url));
                    success = false;
                }
            } else if (columnType.equalsIgnoreCase("Date (Selectable)")) {
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.msg_enter_a_date));
                    success = false;
                } else if (!CommonMethods.isValidDate(mContext, editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_a_valid_date));
                    success = false;
                }
            } else if (columnType.equalsIgnoreCase("Time (Selectable)")) {
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.msg_enter_a_time));
                    success = false;
                } else if (!CommonMethods.isValidTime(mContext, editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_a_valid_time));
                    success = false;
                }
            }

            // Each entry is stamped with the sheet id as it is read.
            fieldIdItem.setSheetId(sheetId);

        }

        for (FieldIds fieldIdItem : fieldIdsArrayListSpinner) {

            Spinner spinner = (Spinner) findViewById(Integer
                    .parseInt(fieldIdItem.getFieldId()));


            fieldIdItem.setFieldValue(spinner.getSelectedItem().toString());

            fieldIdItem.setSheetId(sheetId);

        }

        for (FieldIds fieldIdItem : fieldIdsArrayListRadioGroup) {

            RadioGroup radioGroup = (RadioGroup) findViewById(Integer
                    .parseInt(fieldIdItem.getFieldId()));

            // Stays empty when no button is checked, because getCheckedRadioButtonId then returns
            // -1 and matches no button.
            String valueToBeAdded = "";

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                if (radioButton.getId() == radioGroup.getCheckedRadioButtonId()) {
                    valueToBeAdded = radioButton.getText().toString();
                }
            }
            fieldIdItem.setFieldValue(valueToBeAdded);
            fieldIdItem.setSheetId(sheetId);

        }

        // A final pass reads the text again and sets isAllValidated to false for any column still
        // waiting on its unique check.
        for (FieldIds fieldId : fieldIdsArrayList) {
            EditText editText = (EditText) findViewById(Integer
                    .parseInt(fieldId.getFieldId()));
            fieldId.setFieldValue(editText.getText().toString());

            EnterpriseSheetColumns sheetColumns = sheetColumnsArrayList.get(Integer.parseInt(fieldId.getFieldId()) - 1);
            if (!sheetColumns.isUniqueValidated())
                isAllValidated = false;
        }

        if (success && isAllValidated) {
            // Text entries come first, then spinners, then radio groups; if two entries shared a
            // column id, the later one's value would win in the map.
            ArrayList<FieldIds> fieldIdsArrayListAll = new ArrayList<>();
            fieldIdsArrayListAll.addAll(fieldIdsArrayList);

            ArrayList<FieldIds> fieldIdsArrayListAllTemp = new ArrayList<>();
            fieldIdsArrayListAllTemp.addAll(fieldIdsArrayListAll);
            fieldIdsArrayListAllTemp.addAll(fieldIdsArrayListSpinner);
            fieldIdsArrayListAllTemp.addAll(fieldIdsArrayListRadioGroup);

            HashMap<String, String> dataTobeUpdated = new HashMap<>();

            for (FieldIds fieldIdItem : fieldIdsArrayListAllTemp) {
                dataTobeUpdated.put(fieldIdItem.getColumnId(), fieldIdItem.getFieldValue());
            }

            // Outside compatibility mode the write also releases the lock and records who changed
            // the row and when.
            if (!LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
                dataTobeUpdated.put("is_locked", "false");
                dataTobeUpdated.put("locked_by_user", "");
                dataTobeUpdated.put("updated_by_user", LocalSharedPrefs.getUserName(mContext));
                dataTobeUpdated.put("updated_by_id", LocalSharedPrefs.getUserEmail(mContext));
                dataTobeUpdated.put("modified_date", CommonMethods.getCurrentDateTime());
            }

            Map<String, Object> childUpdates = new HashMap<>();
            // The key "/" + formId makes updateChildren replace the whole row node with this map,
            // so after the write the row holds only the keys in the map.
            childUpdates.put("/" + formId, dataTobeUpdated);
            // The write is not awaited: the toast and the move to the preview screen follow at
            // once.
            mDatabaseRef.updateChildren(childUpdates);

            Toast.makeText(mContext, R.string.msg_row_updated_successfully, Toast.LENGTH_SHORT).show();

            Intent intentEnterprisePreviewIntent = new Intent(this, EnterprisePreviewActivity.class);
            intentEnterprisePreviewIntent.putExtra("sheetId", sheetId);
            intentEnterprisePreviewIntent.putExtra("sheetName", sheetName);
            intentEnterprisePreviewIntent.putExtra("position", position);
            // REORDER_TO_FRONT brings an existing preview screen to the front instead of stacking
            // a new one, and finish then removes this screen.
            intentEnterprisePreviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentEnterprisePreviewIntent);
            finish();
        }

    }

    /**
     * Gives disabled fields, that is the auto-filled dates and the location columns, a translucent
     * gray background so they look read-only. It has to run after createLayoutByCode, which
     * creates and disables them.
     */
    private void fillGrayColorInDisabled() {
        for (FieldIds fieldIdItem : fieldIdsArrayList) {

            EditText editText = (EditText) findViewById(Integer
                    .parseInt(fieldIdItem.getFieldId()));

            if (!editText.isEnabled())
                editText.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_transparent1));
        }

    }

    /**
     * Moves on from the field with currentId to the next input by id among each row's direct
     * children. An EditText gets focus and becomes the scan target, while a Spinner has its
     * dropdown opened through performClick. Like the post-scan focus move, it passes over date and
     * time fields and radio groups.
     */
    private void openFocusListener(int currentId) {

        for (int i = 0; i < mainLayoutContainer.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) mainLayoutContainer.getChildAt(i);

            for (int j = 0; j < linearLayout.getChildCount(); j++) {

                if (linearLayout.getChildAt(j) instanceof EditText) {
                    if (((EditText) linearLayout.getChildAt(j)).getId() > currentId) {
                        currentlySelectedEditText = (EditText) linearLayout.getChildAt(j);
                        currentlySelectedEditText.requestFocus();

                        return;
                    }

                } else if (linearLayout.getChildAt(j) instanceof Spinner) {
                    if (linearLayout.getChildAt(j).getId() > currentId) {
                        ((Spinner) linearLayout.getChildAt(j)).performClick();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows the compatibility snackbar on the frameLayout view whenever local prefs have
     * compatibility mode set; otherwise it does nothing.
     */
    private void checkCompatibilityMode() {
        View mainView = findViewById(R.id.frameLayout);
        if (LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
            CustomView.getInstance(mContext).showCompatibilitySnackBar(this, mainView, sheetId);
        }
    }
}
