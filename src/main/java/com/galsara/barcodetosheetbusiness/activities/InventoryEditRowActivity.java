/*
 * Builds an editing form for one stored inventory row from the sheet's column definitions, fills
 * it with that row's saved values, and writes the edited values back. onCreate reads the sheet and
 * row identifiers from the launching Intent. It then builds one labelled input per column, greys
 * out the read-only ones, loads the stored values and wires the buttons, in that order. Every
 * later lookup depends on the FieldIds lists that the build step fills, and each input's view id
 * is its column id. A barcode scan or a photo goes into the field held in
 * currentlySelectedEditText. On update the form is validated, then the row is saved locally, sent
 * to the linked Google sheet, or stored as an offline row.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sandrios.sandriosCamera.internal.SandriosCamera;
import com.sandrios.sandriosCamera.internal.manager.CameraOutputModel;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.GoogleSheetsActivity;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_column_type;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_offline_rows;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Extends GoogleSheetsActivity, which supplies the updateGoogleSheetRow call used when the row
 * belongs to a linked sheet and the device is online.
 */
public class InventoryEditRowActivity extends GoogleSheetsActivity {

    /**
     * Identifies the row being edited. It is passed to every per-column read, to the uniqueness
     * check and to the final update.
     */
    String formId = "";

    /**
     * Gets one horizontal LinearLayout per column, in column order. The child walks in
     * onActivityResult and openFocusListener cast every direct child to LinearLayout, so nothing
     * else may be added here.
     */
    @BindView(R.id.linearLayoutForm)
    LinearLayout mainLayoutContainer;

    Context context;

    public String sheetName = "";
    /**
     * Local sheet id, used for the column and value lookups and stamped onto every FieldIds entry
     * before saving.
     */
    public String sheetId = "";
    /**
     * An empty value selects the local-only save path in buttonUpdateClick. Any other value routes
     * the save to the Google sheet or to the offline-row table.
     */
    public String google_sheet_id = "";

    /**
     * The field that receives scanned text and picked pictures. It is set by touch, by focus on a
     * scannable field, by a picture click and by the forward move after a scan, and it starts as
     * the first column's field when that column is Text or Number. It stays null otherwise, and a
     * scan then only shows the select-a-field toast.
     */
    EditText currentlySelectedEditText;

    @BindView(R.id.buttonUpdate)
    Button buttonUpdate;

    @BindView(R.id.buttonCancel)
    Button buttonCancel;

    @BindView(R.id.fabScan)
    FloatingActionButton floatingActionButtonScan;

    /**
     * Holds one entry for every EditText-based input: text, number, e-mail, web, both date kinds,
     * time, latitude/longitude and pictures. In each entry fieldId and columnId hold the same
     * string, because the view id is the parsed column id.
     */
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();
    /**
     * Spinner-backed Dropdown columns. They are kept apart because they are read with
     * getSelectedItem instead of getText.
     */
    ArrayList<FieldIds> fieldIdsArrayListSpinner = new ArrayList<>();
    /**
     * Radio-button columns. They are read through the checked child's text.
     */
    ArrayList<FieldIds> fieldIdsArrayListRadioGroup = new ArrayList<>();

    /**
     * Column definitions in display order. The layout, the value loading and the last-column check
     * after a scan all follow this order.
     */
    ArrayList<InventorySheetColumn> sheetColumnsArrayList;

    ArrayList<RowList> newRowList = null;

    /**
     * Passed to setTextSize(float), which treats the value as scaled pixels.
     */
    int textSize = 17;

    SharedPreferences sharedPreferences;
    /**
     * Read from the "example_switch" preference at the end of onCreate and consulted only when a
     * scan starts.
     */
    boolean isBeepEnabled;
    /**
     * Set to true whenever a latitude or longitude column is built.
     */
    boolean isLocationNeeded = false;

    /**
     * Sent back to the preview screen. For offline rows it is parsed as an int and increased by
     * one before being passed to the offline-rows table.
     */
    String position="";
    /**
     * When true, the update goes to the local and offline-row tables even if the device is online.
     */
    boolean offlinerow=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory_edit_row);

        // The application context is used for database calls, toasts and resource lookups. Dialogs
        // and most created views use the activity instead.
        context = getApplicationContext();

        ButterKnife.bind(this);

        // The row identifiers all come from the launching Intent. getStringExtra yields null for a
        // missing key, so callers must supply at least sheetName and sheetId.
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        formId=getIntent().getStringExtra("formId");
        position=getIntent().getStringExtra("position");
        google_sheet_id=getIntent().getStringExtra("google_sheet_id");
        offlinerow=getIntent().getBooleanExtra("offlinerow",false);



        // The form is built only when both sheet name and sheet id are non-empty. Otherwise the
        // screen stays empty apart from a toast.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            // Loads the column definitions that createLayoutByCode, fillEditFormValues and the
            // post-scan move all iterate.
            sheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, sheetId);

            // The views and the FieldIds lists must exist before the next calls run, because each
            // of them finds its views with findViewById through those lists.
            createLayoutByCode();
            fillGrayColorInDisabled();
            fillEditFormValues();
            buttonCancelClick();
            buttonUpdateClick();

            filterFloatingActionButtonScanItemClick();
        } else {
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }

        // The preference is read after the listeners are set, which is harmless because the scan
        // button reads isBeepEnabled only when it is clicked.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        isBeepEnabled=sharedPreferences.getBoolean("example_switch",false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the same screen name both through the app's own tracker and through Firebase
        // Analytics.
        CommonFirebaseMethods.trackScreenView(context, "Edit a row in PRO+ Edition");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(InventoryEditRowActivity.this, "Edit a row in PRO+ Edition", getClass().getSimpleName());
    }

    //scan qrcode starts
    private void filterFloatingActionButtonScanItemClick() {
        // Launches the ZXing scanner through CustomScannerActivity. The result comes back in
        // onActivityResult, which writes it into currentlySelectedEditText.
        floatingActionButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(InventoryEditRowActivity.this);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                // The current field's hint, which is the column name, is handed to the scanner
                // screen as the "column_name" extra.
                if (currentlySelectedEditText != null) {
                    integrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }
                integrator.setPrompt(getString(R.string.msg_scan_barcode));
                integrator.setCameraId(0);

                // Beep follows the preference value captured in onCreate.
                if(isBeepEnabled){
                    integrator.setBeepEnabled(true);
                }
                else{
                    integrator.setBeepEnabled(false);
                }

                // Rotation is left unlocked, and no image of the barcode is returned, only its
                // text.
                integrator.setOrientationLocked(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that did not come from
        // IntentIntegrator, so other results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // getContents is null when the scan was cancelled, and the field is then left
            // untouched.
            if (result.getContents() != null) {
                if (currentlySelectedEditText != null) {
                    String scannedResult = result.getContents();
                    // setText replaces the whole text with the old text plus the scan, so a scan
                    // appends. For example, "AB" followed by a scan of "123" gives "AB123".
                    currentlySelectedEditText.selectAll();
                    currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + scannedResult);

                    //for moving one edittext forward - start
                    // Field ids are column ids, so there is a next field unless this is the last column.
                    if (currentlySelectedEditText.getId() < Integer.parseInt(sheetColumnsArrayList.get(sheetColumnsArrayList.size() - 1).getId())) {
                        // Rows are walked in layout order, and the first direct EditText child
                        // whose id exceeds the current one becomes the target. Date, time and
                        // picture fields sit inside an extra LinearLayout, so this walk never
                        // picks them. If the new target is scannable, its focus listener starts
                        // another scan at once.
                        for (int i = 0; i < mainLayoutContainer.getChildCount(); i++) {
                            LinearLayout childLinearLayout = (LinearLayout) mainLayoutContainer.getChildAt(i);
                            for (int j = 0; j < childLinearLayout.getChildCount(); j++) {
                                if (childLinearLayout.getChildAt(j) instanceof EditText) {
                                    if (((EditText) childLinearLayout.getChildAt(j)).getId() > currentlySelectedEditText.getId()) {
                                        currentlySelectedEditText = (EditText) childLinearLayout.getChildAt(j);
                                        currentlySelectedEditText.requestFocus();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    //for moving one edittext forward - end
                } else {
                    Toast.makeText(context, R.string.msg_select_a_text_field, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    //scan qrcode ends

    public void createLayoutByCode() {
        // count is 1-based. It marks the first column for the default selection and feeds the
        // radio-button id formula.
        int count = 1;
        for (InventorySheetColumn inventorySheetColumn : sheetColumnsArrayList) {
            createViewByCode(mainLayoutContainer, inventorySheetColumn, count);
            count++;
        }
    }

    //create edittexts method code start
    public void createViewByCode(LinearLayout mainLayoutContainer, final InventorySheetColumn inventorySheetColumn, int count) {
        // Each row splits a weight sum of 5 between the label (weight 3) and the input area
        // (weight 2).
        LinearLayout linearLayoutRow = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutRow.setLayoutParams(layoutParams);
        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutRow.setPadding(10, 10, 10, 10);
        linearLayoutRow.setWeightSum(5);
        // Converts 30dp into pixels for the input height. At a display density of 2.0 this gives
        // 60 pixels.
        int estimatedHeightAndWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

        TextView name = new TextView(this);
        name.setTextSize(textSize);
        // The label takes weight 3 of the row's 5 and a width of 0, so that it shares the row by
        // weight.
        name.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 3));
        name.setText(inventorySheetColumn.getColumn_name());
        CommonMethods.setLightNotoSansFont(context, name);

        linearLayoutRow.addView(name);

        //Case : Text
        if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text - Not Null") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("web") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail (Required)") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("web (Required)")) {
            // The plain, e-mail and web types, with or without the required flag, all get the same
            // single-line text field. Their format rules are applied only on update.
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            // Using the column id as the view id is what lets every other method find this field
            // from the column id alone. The id must therefore parse as an int and be unique among
            // the form's views.
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));
            // Only the first column can become the initial scan target, and only if it is one of
            // these typed fields.
            if (count == 1) {
                currentlySelectedEditText = editTextColumnName;
            }

            // Returning false lets the normal touch handling run, so the field still gets focus
            // and the cursor. The only side effect is the new scan target.
            editTextColumnName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    currentlySelectedEditText = (EditText) view;
                    return false;
                }
            });

            // Focusing a column flagged as scannable ("1") clicks the scan button automatically,
            // so moving onto such a field opens the scanner.
            editTextColumnName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus == true && inventorySheetColumn.getIsScannable().equalsIgnoreCase("1")) {
                        currentlySelectedEditText = (EditText) view;
                        floatingActionButtonScan.performClick();
                    }
                }
            });

            linearLayoutRow.addView(editTextColumnName);

            int idOfEditText = editTextColumnName.getId();

            // Records the view-id-to-column pairing that the fill, the grey-out and the update
            // steps all rely on.
            final FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());

            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Number
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number - Not Null")) {
            // Number columns are built like text columns apart from the input type.
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            // TYPE_CLASS_PHONE gives a numeric keypad but still allows symbols. Whether the value
            // is a number is checked only when the row is updated.
            editTextColumnName.setInputType(InputType.TYPE_CLASS_PHONE);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));
            if (count == 1) {
                currentlySelectedEditText = editTextColumnName;
            }

            editTextColumnName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    currentlySelectedEditText = (EditText) view;
                    return false;
                }
            });

            editTextColumnName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus == true && inventorySheetColumn.getIsScannable().equalsIgnoreCase("1")) {
                        currentlySelectedEditText = (EditText) view;
                        floatingActionButtonScan.performClick();
                    }
                }
            });

            linearLayoutRow.addView(editTextColumnName);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Dropdown
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Dropdown")) {
            // The dropdown's options come from the column-type table, and its id is the column id
            // so that fill and update can find it.
            Spinner spinner = (Spinner) getLayoutInflater().inflate(R.layout.spinner_dynamic_layout, null);
            spinner.setId(Integer.parseInt(inventorySheetColumn.getId()));
            spinner.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));

            ArrayList<InventorySheetColumnType> inventorySheetColumnTypes = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(getApplicationContext(), inventorySheetColumn.getId());
            ArrayList<String> stringArrayList = new ArrayList<>();
            // If no option is flagged as default, the first one is shown. If several are flagged,
            // the last flagged one wins, because each match overwrites defaultPosition.
            int defaultPosition = 0;
            for (InventorySheetColumnType inventorySheetColumnType : inventorySheetColumnTypes) {
                stringArrayList.add(inventorySheetColumnType.getColumn_value());
                if (inventorySheetColumnType.getIsDefault().equals("1")) {
                    defaultPosition = inventorySheetColumnTypes.indexOf(inventorySheetColumnType);
                }
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_dropdown_item_layout, stringArrayList);
            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinner.setAdapter(arrayAdapter);
            // Passing false selects the default without animation. fillEditFormValues later moves
            // the selection to the stored value when one matches.
            spinner.setSelection(defaultPosition, false);
            // Both callbacks are empty, because the selection is read only when Update is pressed.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            linearLayoutRow.addView(spinner);

            int idOfSpinner = spinner.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfSpinner));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayListSpinner.add(fieldIds);
        }
        //Case : Radio buttons
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Radio buttons")) {
            // The radio group's id is the column id, and its buttons get negative ids as described
            // above.
            RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.radiogroup_dynamic_layout, null);
            radioGroup.setId(Integer.parseInt(inventorySheetColumn.getId()));
            radioGroup.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 2));

            ArrayList<InventorySheetColumnType> inventorySheetColumnTypes = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(getApplicationContext(), inventorySheetColumn.getId());
            // Radio button ids are -(99 + count + index within the group). For example, the third
            // column's buttons get -102, -103, -104 and so on. Ranges from different columns can
            // overlap, but being negative they never match a column id, by which the fields are
            // looked up.
            int radioButtonCount = 99;

            for (InventorySheetColumnType inventorySheetColumnType : inventorySheetColumnTypes) {
                RadioButton radioButton = new RadioButton(this);
                // With count at least 1 every id is -100 or below, so no button id equals -1, the
                // value getCheckedRadioButtonId returns when nothing is checked.
                radioButton.setId(-(radioButtonCount + count));
                radioButton.setText(inventorySheetColumnType.getColumn_value());
                // Reuses the row's MATCH_PARENT/WRAP_CONTENT params for each button.
                radioGroup.addView(radioButton, layoutParams);
                radioButtonCount++;
            }

            linearLayoutRow.addView(radioGroup);
            int idOfRadioGroup = radioGroup.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfRadioGroup));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayListRadioGroup.add(fieldIds);
        }

        //Case : Date
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Auto-Filled)") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Current Date and Time")) {
            // Auto-filled date and current date-time columns are shown but disabled.
            // fillGrayColorInDisabled gives them a grey background, and their stored value is
            // loaded into them.
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(false);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));
            linearLayoutRow.addView(editTextColumnName);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Date
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Selectable)")) {
            // The calendar starts at the current date and keeps the last picked date, so reopening
            // the picker starts there.
            final Calendar myCalendar = Calendar.getInstance();
            final EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            // Inside the wrapper, the field takes weight 1 and the calendar icon takes weight 3.
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 1));

            // Uses the platform Material Light image-button style.
            final ImageButton dateButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
            dateButton.setImageResource(R.drawable.ic_date_range_grey_500_24dp);
            dateButton.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 3));

            //start date click s we go to datepicker - start

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int day) {
                    // DatePicker months are 0-based like Calendar's, so they are stored without
                    // adjustment. Picking the fifth day of the third month stores month 2.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, month);
                    myCalendar.set(Calendar.DAY_OF_MONTH, day);
                    // A fresh Calendar set to the picked day, keeping the current time of day, is
                    // formatted by CommonMethods.getFormattedDate for display.
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    editTextColumnName.setText(CommonMethods.getFormattedDate(context,c.getTime()));

                }

            };
            //end date click s we go to datepicker - end

            LinearLayout linearLayoutCalendar = new LinearLayout(this);
            linearLayoutCalendar.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutCalendar.setOrientation(LinearLayout.HORIZONTAL);

            linearLayoutCalendar.addView(editTextColumnName);
            linearLayoutCalendar.addView(dateButton);

            // The click listener sits on the wrapper that holds the field and the icon, not on the
            // field itself.
            linearLayoutCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DatePickerDialog(InventoryEditRowActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            linearLayoutRow.addView(linearLayoutCalendar);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Time
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Time (Selectable)")) {
            // Same arrangement as the selectable date, with a time picker instead.
            final Calendar myCalendar = Calendar.getInstance();
            final EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 1));

            final ImageButton timeButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
            timeButton.setImageResource(R.drawable.ic_access_time_grey_500_24dp);
            timeButton.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 3));

            LinearLayout linearLayoutTime = new LinearLayout(this);
            linearLayoutTime.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutTime.setOrientation(LinearLayout.HORIZONTAL);

            linearLayoutTime.addView(editTextColumnName);
            linearLayoutTime.addView(timeButton);

            //Time button click starts here
            final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // Only the hour and minute change, so the calendar keeps the picked time for
                    // the next opening of the dialog.
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);
                    editTextColumnName.setText(CommonMethods.getFormattedTime(context,myCalendar.getTime()));
                }
            };

            linearLayoutTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final false makes the picker use the 12-hour clock.
                    new TimePickerDialog(InventoryEditRowActivity.this, timePickerListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false)
                            .show();
                }
            });
            //Time button click Ends here

            linearLayoutRow.addView(linearLayoutTime);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Lat long
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("longitude") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("latitude")) {
            // Latitude and longitude fields are read-only and greyed. They only display the stored
            // value.
            isLocationNeeded = true;
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setEnabled(false);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));

            linearLayoutRow.addView(editTextColumnName);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        //Case : Pictures
        else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Pictures")) {
            // Picture columns show a read-only field holding a stored image path, plus a camera
            // icon that opens the camera and picker.
            final EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            // The view id is the column id, as for every other field, so fillEditFormValues loads
            // the stored picture path.
            editTextColumnName.setId(Integer.parseInt(inventorySheetColumn.getId()));
            editTextColumnName.setTextSize(textSize);
            // Disabled so the path can only change through the camera flow.
            // fillGrayColorInDisabled also greys it.
            editTextColumnName.setEnabled(false);
            editTextColumnName.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);

            CommonMethods.setLightNotoSansFont(context, editTextColumnName);

            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 1));

            final ImageButton cameraButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
            cameraButton.setImageResource(R.drawable.ic_camera_alt_grey_500_24dp);
            cameraButton.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 3));

            LinearLayout linearLayoutCamera = new LinearLayout(this);
            linearLayoutCamera.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutCamera.setOrientation(LinearLayout.HORIZONTAL);

            linearLayoutCamera.addView(editTextColumnName);
            linearLayoutCamera.addView(cameraButton);

            // Clicking the wrapper makes this field the current target before the camera opens,
            // because the completion callback writes to currentlySelectedEditText.
            linearLayoutCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentlySelectedEditText = editTextColumnName;
                    currentlySelectedEditText.requestFocus();

                    // The camera is opened with picking from storage and cropping enabled. Its
                    // result arrives in the callback, not in onActivityResult.
                    SandriosCamera
                            .with(InventoryEditRowActivity.this)
                            .setShowPicker(true)
                            .enableImageCropping(true)
                            .setShowPickerType(101)
                            .setMediaAction(101)
                            .enableImageCropping(true)
                            .launchCamera(new SandriosCamera.CameraCallback() {
                                              @Override
                                              public void onComplete(CameraOutputModel file) {
                                                  // Logs the returned path and type at error level.
                                                  Log.e("File", "" + file.getPath());
                                                  Log.e("Type", "" + file.getType());
                                                  // Both branches do the same thing: the image is
                                                  // saved under the sheet's folder, named from this
                                                  // sheet id and the field's hint (the column name),
                                                  // and the returned path replaces the field's text.
                                                  if (currentlySelectedEditText.getText().toString() != null && !currentlySelectedEditText.getText().toString().isEmpty()) {
                                                      String savedImagePath = CommonMethods.saveImageToSheetFolder(context, sheetId, currentlySelectedEditText.getHint().toString(), "", file.getPath());
                                                      currentlySelectedEditText.setText(savedImagePath);
                                                  } else {
                                                      String savedImagePath = CommonMethods.saveImageToSheetFolder(context, sheetId, currentlySelectedEditText.getHint().toString(), "", file.getPath());
                                                      currentlySelectedEditText.setText(savedImagePath);
                                                  }
                                              }
                                          }
                            );
                }
            });

            linearLayoutRow.addView(linearLayoutCamera);

            int idOfEditText = editTextColumnName.getId();

            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(Integer.toString(idOfEditText));
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }

        // Columns whose type matches no case still get a row holding only the label. They add no
        // FieldIds entry, so fill and update skip them.
        mainLayoutContainer.addView(linearLayoutRow);
    }
    //create edittexts method code end

    //fill form values code start

    private void fillEditFormValues() {
        // For each column, reads this row's stored value with getRecordsOfSheetOfColumn and puts
        // it into the input whose field id equals the column id.
        for (InventorySheetColumn inventorySheetColumn : sheetColumnsArrayList) {

            // The first, second and last branches all fill an EditText the same way. Types not
            // named here, such as the required e-mail and web kinds, dates, times, coordinates and
            // pictures, reach the final else.
            if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("E-mail") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Web")) {
                String value = dynamic_inventory_tables.getRecordsOfSheetOfColumn(context, sheetId, formId, inventorySheetColumn.getId());
                for (FieldIds fieldIds : fieldIdsArrayList) {
                    if (fieldIds.getFieldId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editTextLine = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        editTextLine.setText(value);
                    }
                }
            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Number - Not Null") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Text - Not Null")) {
                // The not-null text and number kinds load exactly as the plain kinds do.
                String value = dynamic_inventory_tables.getRecordsOfSheetOfColumn(context, sheetId, formId, inventorySheetColumn.getId());
                for (FieldIds fieldIds : fieldIdsArrayList) {
                    if (fieldIds.getFieldId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editTextLine = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        editTextLine.setText(value);
                    }
                }
            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Dropdown")) {
                // The stored dropdown value is matched to an option ignoring case. If nothing
                // matches, the default selection made during the build is kept.
                String value = dynamic_inventory_tables.getRecordsOfSheetOfColumn(context, sheetId, formId, inventorySheetColumn.getId());
                for (FieldIds fieldIds : fieldIdsArrayListSpinner) {
                    if (fieldIds.getFieldId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        Spinner spinner = (Spinner) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        // The options are fetched again in the same order as at build time, so an
                        // index in this list is also the spinner position.
                        ArrayList<InventorySheetColumnType> inventorySheetColumnTypes = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(getApplicationContext(), inventorySheetColumn.getId());
                        for (InventorySheetColumnType inventorySheetColumnType : inventorySheetColumnTypes
                                ) {
                            // If several options match ignoring case, the last one matched ends up
                            // selected.
                            if (inventorySheetColumnType.getColumn_value().equalsIgnoreCase(value)) {
                                spinner.setSelection(inventorySheetColumnTypes.indexOf(inventorySheetColumnType));
                            }
                        }
                    }
                }
            } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Radio buttons")) {
                // Radio values are matched to the button text with equals rather than ignoring
                // case, unlike dropdowns.
                String value = dynamic_inventory_tables.getRecordsOfSheetOfColumn(context, sheetId, formId, inventorySheetColumn.getId());
                for (FieldIds fieldIds : fieldIdsArrayListRadioGroup) {
                    if (fieldIds.getFieldId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        RadioGroup radioGroup = (RadioGroup) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        for (int i = 0; i < radioGroup.getChildCount(); i++) {
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                            // Checking a button inside a RadioGroup clears the others, so at most
                            // one stays checked.
                            if (radioButton.getText().equals(value)) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                }
            } else {
                // Every remaining EditText-based type lands here. If the column has no FieldIds
                // entry, the loop finds nothing and no view is touched.
                String value = dynamic_inventory_tables.getRecordsOfSheetOfColumn(context, sheetId, formId, inventorySheetColumn.getId());
                for (FieldIds fieldIds : fieldIdsArrayList) {
                    if (fieldIds.getFieldId().equalsIgnoreCase(inventorySheetColumn.getId())) {
                        EditText editTextLine = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        editTextLine.setText(value);
                    }
                }
            }
        }
    }

    //fill form values code end

    private void buttonCancelClick() {
        // Returns to the preview screen with the sheet identifiers and position, and finishes this
        // activity without saving anything.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentPreviewActivity = new Intent(InventoryEditRowActivity.this, InventoryPreviewSheetActivity.class);
                intentPreviewActivity.putExtra("sheetId", sheetId);
                intentPreviewActivity.putExtra("sheetName", sheetName);
                intentPreviewActivity.putExtra("position", position);
                intentPreviewActivity.putExtra("google_sheet_id", google_sheet_id);
                startActivity(intentPreviewActivity);
                finish();
            }
        });
    }

    private void buttonUpdateClick() {
        // Copies every input into its FieldIds entry and validates the text-based ones, then saves
        // through one of three paths chosen from google_sheet_id, connectivity and offlinerow.
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation never stops early, so every invalid field gets its own error before
                // the save is refused.
                boolean isValidated = true;

                // Every text-based field is checked against the rules for its column type, which
                // is read from the database, not from the build-time definitions.
                for (FieldIds fieldIds : fieldIdsArrayList) {
                    EditText editTextLine = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                    String valueOfColumn = editTextLine.getText().toString();
                    // The value is stored on the entry before validation, so the entries hold the
                    // current text even when the save is refused.
                    fieldIds.setFieldValue(valueOfColumn);

                    // The column type and the unique flag are looked up per field by sheet and
                    // column id.
                    String columnType = table_inventory_sheets_columns.getColumnTypeByColumnID(context, sheetId, fieldIds.getColumnId());
                    String uniqueFeature = table_inventory_sheets_columns.getColumnUniqueFeatureByColumnID(context, sheetId, fieldIds.getColumnId());

                    // Not-null types get the empty check; "Number - Not Null" also gets the
                    // number-format check below.
                    if (columnType.equalsIgnoreCase("Text - Not Null") || columnType.equalsIgnoreCase("Number - Not Null")) {
                        if (editTextLine.getText().toString().trim().length() == 0) {
                            editTextLine.setError(getString(R.string.empty_field));
                            isValidated = false;
                        }
                    }
                    if (columnType.equalsIgnoreCase("Number") || columnType.equalsIgnoreCase("Number - Not Null")) {
                        //for numbers
                        if (editTextLine.getText().toString().trim().length() != 0) {
                            // A blank plain Number field passes. Only non-blank text must satisfy
                            // CommonMethods.isOnlyNumber.
                            if (!CommonMethods.isOnlyNumber(editTextLine.getText().toString().trim())) {
                                editTextLine.setError(getString(R.string.msg_enter_number_only_validation));
                                isValidated = false;
                            }
                        }
                    }

                    //for email - start
                    if (columnType.equalsIgnoreCase("E-mail") || columnType.equalsIgnoreCase("e-mail (Required)")) {
                        // Blank passes for plain E-mail but fails for the required kind. Non-blank
                        // text must satisfy CommonMethods.isEmail.
                        if (editTextLine.getText().toString().trim().length() == 0) {
                            if (columnType.equalsIgnoreCase("e-mail (Required)")) {
                                editTextLine.setError(getString(R.string.empty_field));
                                isValidated = false;
                            }
                        } else {
                            if (editTextLine.getText().toString().trim().length() != 0) {
                                if (!CommonMethods.isEmail(editTextLine.getText().toString().trim())) {
                                    editTextLine.setError(getString(R.string.msg_enter_valid_email));
                                    isValidated = false;
                                }
                            }
                        }
                    }
                    //for email - end

                    //for webs - start
                    if (columnType.equalsIgnoreCase("Web") || columnType.equalsIgnoreCase("Web (Required)")) {
                        // Web follows the same pattern as e-mail, with blank allowed unless the
                        // type is required, and non-blank text checked by
                        // CommonMethods.isValidURL.
                        if (editTextLine.getText().toString().trim().length() == 0) {
                            if (columnType.equalsIgnoreCase("web (Required)")) {
                                editTextLine.setError(getString(R.string.empty_field));
                                isValidated = false;
                            }
                        } else {
                            if (editTextLine.getText().toString().trim().length() != 0) {
                                if (!CommonMethods.isValidURL(editTextLine.getText().toString().trim())) {
                                    editTextLine.setError(getString(R.string.msg_enter_valid_url));
                                    isValidated = false;
                                }
                            }
                        }
                    }
                    //for webs - end

                    if(columnType.equalsIgnoreCase("Date (Selectable)")){
                        // Selectable dates and times are always required, and their text must
                        // parse with the app's date or time check. This matters because the fields
                        // remain typeable as well as pickable.
                        if (editTextLine.getText().toString().trim().length() == 0){
                            editTextLine.setError(getString(R.string.msg_enter_a_date));
                            isValidated = false;
                        } else{
                            if (!CommonMethods.isValidDate(context,editTextLine.getText().toString().trim())){
                                editTextLine.setError(getString(R.string.msg_enter_a_valid_date));
                                isValidated = false;
                            }
                        }
                    }

                    if(columnType.equalsIgnoreCase("Time (Selectable)")){
                        if (editTextLine.getText().toString().trim().length() == 0){
                            editTextLine.setError(getString(R.string.msg_enter_a_time));
                            isValidated = false;
                        } else{
                            if (!CommonMethods.isValidTime(context,editTextLine.getText().toString().trim())){
                                editTextLine.setError(getString(R.string.msg_enter_a_valid_time));
                                isValidated = false;
                            }
                        }
                    }

                    //for unique column - start
                    if (uniqueFeature.equalsIgnoreCase("1")) {
                        // A column flagged unique ("1") must be non-blank and must pass the
                        // duplicate check, whatever its type.
                        if (editTextLine.getText().toString().trim().length() == 0) {
                            editTextLine.setError(getString(R.string.empty_field));
                            isValidated = false;
                        } else {
                            // Asks whether the value already occurs in this column of the sheet,
                            // passing this row's formId and true.
                            boolean contains = dynamic_inventory_tables.doesContainThisValue(context, sheetId, fieldIds.getColumnId(), valueOfColumn, formId, true);
                            if (contains) {
                                editTextLine.setError(getString(R.string.msg_enter_unique_value));
                                isValidated = false;
                            }
                        }
                    }
                    //for unique column - end

                    fieldIds.setSheetId(sheetId);
                }

                // Dropdown values are taken from the current selection without validation.
                for (FieldIds fieldIds : fieldIdsArrayListSpinner) {
                    Spinner spinner = (Spinner) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                    // getSelectedItem is the option's string, so toString returns the displayed
                    // text.
                    fieldIds.setFieldValue(spinner.getSelectedItem().toString());
                    fieldIds.setSheetId(sheetId);
                }

                // With no button checked, the value stays an empty string.
                for (FieldIds fieldIds : fieldIdsArrayListRadioGroup) {
                    RadioGroup radioGroup = (RadioGroup) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                    int count = radioGroup.getChildCount();
                    String radioButtonValue = "";
                    for (int j = 0; j < count; j++) {
                        RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
                        // Compares against the group's own checked id. Ids are unique within one
                        // group, so at most one button matches.
                        if (rb.getId() == radioGroup.getCheckedRadioButtonId()) {
                            radioButtonValue = rb.getText().toString();
                        }
                    }
                    fieldIds.setFieldValue(radioButtonValue);
                    fieldIds.setSheetId(sheetId);
                }

                // All three lists are saved together only when every text rule passed. The error
                // marks stay on the failing fields otherwise.
                if (isValidated == true) {
                    // The merged list holds text-based entries first, then dropdowns, then radio
                    // groups.
                    ArrayList<FieldIds> newFieldIdsArrayList = new ArrayList<>();
                    newFieldIdsArrayList.addAll(fieldIdsArrayList);
                    newFieldIdsArrayList.addAll(fieldIdsArrayListSpinner);
                    newFieldIdsArrayList.addAll(fieldIdsArrayListRadioGroup);

                    // A row with no linked Google sheet is saved only locally, stamped with the
                    // current date-time, and then the preview screen is shown again.
                    if(google_sheet_id.isEmpty()) {
                        dynamic_inventory_tables.updateAllFormDataToDatabase(context, newFieldIdsArrayList, CommonMethods.getCurrentDateTime(), formId);
                        Toast.makeText(context, R.string.msg_row_updated_successfully, Toast.LENGTH_SHORT).show();

                        Intent intentReturnToPreview = new Intent(InventoryEditRowActivity.this, InventoryPreviewSheetActivity.class);
                        intentReturnToPreview.putExtra("sheetId", sheetId);
                        intentReturnToPreview.putExtra("sheetName", sheetName);
                        intentReturnToPreview.putExtra("position", position);
                        // REORDER_TO_FRONT brings an existing preview activity forward instead of
                        // creating another.
                        intentReturnToPreview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intentReturnToPreview);
                        finish();
                    }else if(!google_sheet_id.isEmpty() && CommonMethods.isConnectingToInternet(context) && !offlinerow){

                        // Online edits of a linked, non-offline row are handed to the inherited
                        // updateGoogleSheetRow. It receives both the text-field list and the
                        // merged list, and this branch neither shows a toast nor finishes the
                        // activity.
                        updateGoogleSheetRow("UPDATE_ROW",google_sheet_id,sheetName,sheetId,position,fieldIdsArrayList,newFieldIdsArrayList,formId,InventoryEditRowActivity.this);

                    }
                    else if(offlinerow){

                        // Offline rows are written to the local table and to the offline-row
                        // table, and the activity stays open afterwards.
                        dynamic_inventory_tables.updateAllFormDataToDatabase(context, newFieldIdsArrayList, CommonMethods.getCurrentDateTime(), formId);

                        // The offline-row table is keyed by the Google sheet id and the position
                        // plus one. For example, position "4" is passed as 5.
                        table_inventory_sheets_offline_rows.updateAllFormDataToDatabase(context,newFieldIdsArrayList,google_sheet_id,Integer.parseInt(position)+1);

                        Toast.makeText(context, R.string.msg_row_updated_successfully, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Reached for a linked row that is not offline while the device has no
                        // connection, and nothing is saved.
                        Toast.makeText(context,"Cannot Update the row",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Only EditText-based fields are checked, which covers the auto date, coordinate and picture
     * inputs that the build step disabled.
     */
    private void fillGrayColorInDisabled() {
        for (FieldIds fieldIds : fieldIdsArrayList) {
            EditText editText = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
            if (!editText.isEnabled()) {
                editText.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_transparent1));
            }
        }
    }

    /**
     * Walks the rows in layout order to the first direct EditText or Spinner whose id exceeds the
     * given id. An EditText becomes the focused current target, and a Spinner is opened instead.
     * Fields nested in the date, time or picture wrappers are not direct row children and are
     * never reached.
     */
    private void openFocusListener(int idOfSelectedEditText) {
        for (int i = 0; i < mainLayoutContainer.getChildCount(); i++) {
            LinearLayout childLinearLayout = (LinearLayout) mainLayoutContainer.getChildAt(i);
            for (int j = 0; j < childLinearLayout.getChildCount(); j++) {
                if (childLinearLayout.getChildAt(j) instanceof EditText) {
                    if (((EditText) childLinearLayout.getChildAt(j)).getId() > idOfSelectedEditText) {
                        currentlySelectedEditText = (EditText) childLinearLayout.getChildAt(j);
                        currentlySelectedEditText.requestFocus();
                        return;
                    }
                } else if (childLinearLayout.getChildAt(j) instanceof Spinner) {
                    // Performing a click on a spinner opens its option list, so the user picks the
                    // value next.
                    if (childLinearLayout.getChildAt(j).getId() > idOfSelectedEditText) {
                        Spinner spinner = (Spinner) childLinearLayout.getChildAt(j);
                        spinner.performClick();
                        return;
                    }
                }
            }
        }
    }


}
