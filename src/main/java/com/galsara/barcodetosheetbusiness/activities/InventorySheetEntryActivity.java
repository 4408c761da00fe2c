package com.galsara.barcodetosheetbusiness.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sandrios.sandriosCamera.internal.SandriosCamera;
import com.sandrios.sandriosCamera.internal.manager.CameraOutputModel;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.GoogleSheetsActivity;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_column_type;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Pro+ data entry: one typed field per column, stored in Inventory_<sheetId> and, for a sheet
 * linked to Google Sheets, appended there through GoogleSheetsActivity.addRow.
 */
public class InventorySheetEntryActivity extends GoogleSheetsActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.linearLayoutForm)
    LinearLayout mainLayoutContainer;

    @BindView(R.id.filterFloatingActionButtonScanItem)
    FloatingActionButton filterFloatingActionButtonScanItem;

    @BindView(R.id.filterFloatingActionButtonAddItem)
    FloatingActionButton filterFloatingActionButtonAddItem;

    @BindView(R.id.filterFloatingActionButtonClearItem)
    FloatingActionButton filterFloatingActionButtonClearItem;

    Context context;

    public String sheetName = "";
    public String sheetId = "";
    public String google_sheet_id = "";

    EditText currentlySelectedEditText;

    ArrayList<InventorySheetColumn> sheetColumnsArrayList = new ArrayList<>();
    // One entry per column in column order; the view id of a field is its 1-based position.
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();

    int textSize = 17;
    boolean isBeepEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets its own import layout, which is replaced here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_sheet_entry);
        context = this;
        ButterKnife.bind(this);

        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        google_sheet_id = getIntent().getStringExtra("google_sheet_id");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_enter_data_to_sheets);

        isBeepEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("example_switch", false);

        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            sheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, sheetId);
            int count = 1;
            for (InventorySheetColumn inventorySheetColumn : sheetColumnsArrayList) {
                createViewByCode(inventorySheetColumn, count);
                count++;
            }
            filterFloatingActionButtonScanItemClick();
            filterFloatingActionButtonAddItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertFormData();
                }
            });
            filterFloatingActionButtonClearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearEditTextFields();
                }
            });
        } else {
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Enter data in PRO+ Edition");
        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, "Enter data in PRO+ Edition", getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sheet_entry, menu);
        // Uploads are offered from the sheet list, not here.
        menu.findItem(R.id.action_upload_to_google_drive).setVisible(false);
        menu.findItem(R.id.action_upload_to_dropbox).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_preview_sheet) {
            Intent intent = new Intent(this, InventoryPreviewSheetActivity.class);
            intent.putExtra("sheetId", sheetId);
            intent.putExtra("sheetName", sheetName);
            intent.putExtra("google_sheet_id", google_sheet_id);
            startActivity(intent);
        } else if (id == R.id.action_export_sheet_to_csv || id == R.id.action_export_sheet_to_csv_mail) {
            new ExportSheet(Constants.FILE_CSV, id == R.id.action_export_sheet_to_csv_mail).execute();
        } else if (id == R.id.action_export_sheet_to_xlsx || id == R.id.action_export_sheet_to_xlsx_mail) {
            new ExportSheet(Constants.FILE_XLSX, id == R.id.action_export_sheet_to_xlsx_mail).execute();
        } else if (id == R.id.action_export_sheet_to_xml || id == R.id.action_export_sheet_to_xml_mail) {
            new ExportSheet(Constants.FILE_XML, id == R.id.action_export_sheet_to_xml_mail).execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the sheet as CSV, XLSX or XML, then notifies the user or opens an e-mail with the file.
     */
    private class ExportSheet extends AsyncTask<Void, Void, String> {
        final String fileType;
        final boolean isEmail;
        MaterialDialog progressDialog;

        ExportSheet(String fileType, boolean isEmail) {
            this.fileType = fileType;
            this.isEmail = isEmail;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new MaterialDialog.Builder(context)
                    .content(fileType.equals(Constants.FILE_CSV) ? R.string.msg_exporting_csv : fileType.equals(Constants.FILE_XML) ? R.string.msg_export_xml : R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (fileType.equals(Constants.FILE_CSV)) {
                return CommonMethods.exportInventoryCSVFile(context, sheetName, sheetId, true);
            } else if (fileType.equals(Constants.FILE_XML)) {
                return CommonMethods.exportInventoryXMLFile(context, sheetName, sheetId, true);
            }
            return CommonMethods.exportInventoryXLSXFile(context, sheetName, sheetId, true);
        }

        @Override
        protected void onPostExecute(String fileName) {
            progressDialog.dismiss();
            if (fileName != null) {
                String mimeType = fileType.equals(Constants.FILE_CSV) ? Constants.FILE_TYPE_CSV : fileType.equals(Constants.FILE_XML) ? Constants.FILE_TYPE_XML : Constants.FILE_TYPE_XLSX;
                if (isEmail) {
                    CommonMethods.sendFileInEmail(context, InventorySheetEntryActivity.this, fileName, sheetId, mimeType);
                } else {
                    Toast.makeText(context, fileType.equals(Constants.FILE_CSV) ? R.string.msg_exported_csv_successfully : R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                    CommonMethods.showNotification(context, InventorySheetEntryActivity.this, fileName, mimeType);
                }
            }
        }
    }

    //scan qrcode starts
    private void filterFloatingActionButtonScanItemClick() {
        filterFloatingActionButtonScanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(InventorySheetEntryActivity.this);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                if (currentlySelectedEditText != null) {
                    integrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }
                integrator.setPrompt(getString(R.string.msg_scan_barcode));
                integrator.setCameraId(0);
                integrator.setBeepEnabled(isBeepEnabled);
                integrator.setOrientationLocked(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null) {
            // Account picker and authorization results belong to GoogleSheetsActivity.
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (result.getContents() != null) {
            if (currentlySelectedEditText == null) {
                Toast.makeText(context, R.string.msg_select_a_text_field, Toast.LENGTH_LONG).show();
                return;
            }
            // The scanned text is appended, then focus moves to the next editable field.
            currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + result.getContents());
            for (FieldIds fieldIds : fieldIdsArrayList) {
                View view = mainLayoutContainer.findViewById(Integer.parseInt(fieldIds.getFieldId()));
                if (view.getId() > currentlySelectedEditText.getId() && view instanceof EditText && view.isEnabled()) {
                    currentlySelectedEditText = (EditText) view;
                    currentlySelectedEditText.requestFocus();
                    return;
                }
            }
        }
    }
    //scan qrcode ends

    /**
     * Adds one row: the column name (weight 3) and an input (weight 2) chosen by the column type,
     * as InventoryEditRowActivity.createViewByCode does.
     */
    private void createViewByCode(final InventorySheetColumn inventorySheetColumn, int count) {
        final String type = inventorySheetColumn.getColumn_type();
        LinearLayout linearLayoutRow = new LinearLayout(this);
        linearLayoutRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutRow.setPadding(10, 10, 10, 10);
        int estimatedHeightAndWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

        TextView name = new TextView(this);
        name.setTextSize(textSize);
        name.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        name.setText(inventorySheetColumn.getColumn_name());
        CommonMethods.setLightNotoSansFont(context, name);
        linearLayoutRow.addView(name);

        View field;
        if (type.equalsIgnoreCase("Dropdown") || type.equalsIgnoreCase("Radio buttons")) {
            ArrayList<InventorySheetColumnType> inventorySheetColumnTypes = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(context, inventorySheetColumn.getId());
            if (type.equalsIgnoreCase("Dropdown")) {
                Spinner spinner = (Spinner) getLayoutInflater().inflate(R.layout.spinner_dynamic_layout, null);
                ArrayList<String> stringArrayList = new ArrayList<>();
                int defaultPosition = 0;
                for (InventorySheetColumnType inventorySheetColumnType : inventorySheetColumnTypes) {
                    if ("1".equals(inventorySheetColumnType.getIsDefault())) {
                        defaultPosition = stringArrayList.size();
                    }
                    stringArrayList.add(inventorySheetColumnType.getColumn_value());
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_dropdown_item_layout, stringArrayList);
                arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
                spinner.setAdapter(arrayAdapter);
                spinner.setSelection(defaultPosition, false);
                spinner.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));
                field = spinner;
            } else {
                RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.radiogroup_dynamic_layout, null);
                radioGroup.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                int radioButtonId = 99 + count;
                for (InventorySheetColumnType inventorySheetColumnType : inventorySheetColumnTypes) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setId(radioButtonId++);
                    radioButton.setText(inventorySheetColumnType.getColumn_value());
                    radioGroup.addView(radioButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if ("1".equals(inventorySheetColumnType.getIsDefault())) {
                        radioButton.setChecked(true);
                    }
                }
                field = radioGroup;
            }
            field.setId(count);
            linearLayoutRow.addView(field);
        } else {
            final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editText.setId(count);
            editText.setTextSize(textSize);
            editText.setTextColor(ContextCompat.getColor(context, R.color.heading_text_color));
            editText.setHint(inventorySheetColumn.getColumn_name());
            editText.setSingleLine(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(context, editText);
            editText.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 2));
            fillDefaultValue(editText, type);

            if (type.toLowerCase().startsWith("number")) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (type.equalsIgnoreCase("latitude") || type.equalsIgnoreCase("longitude")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            // Auto-filled dates and pictures are read-only and shaded.
            if (type.equalsIgnoreCase("Date (Auto-Filled)") || type.equalsIgnoreCase("Current Date and Time") || type.equalsIgnoreCase("Pictures")) {
                editText.setEnabled(false);
                editText.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_transparent1));
            } else if (currentlySelectedEditText == null) {
                currentlySelectedEditText = editText;
            }

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    currentlySelectedEditText = (EditText) view;
                    return false;
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && "1".equals(inventorySheetColumn.getIsScannable())) {
                        currentlySelectedEditText = (EditText) view;
                        filterFloatingActionButtonScanItem.performClick();
                    }
                }
            });

            // Selectable date/time and pictures get a button beside the field.
            int icon = type.equalsIgnoreCase("Date (Selectable)") ? R.drawable.ic_date_range_grey_500_24dp
                    : type.equalsIgnoreCase("Time (Selectable)") ? R.drawable.ic_access_time_grey_500_24dp
                    : type.equalsIgnoreCase("Pictures") ? R.drawable.ic_camera_alt_grey_500_24dp : 0;
            if (icon != 0) {
                editText.setLayoutParams(new TableLayout.LayoutParams(0, estimatedHeightAndWidth, 1));
                ImageButton imageButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
                imageButton.setImageResource(icon);
                imageButton.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFieldButtonClick(editText, type);
                    }
                });
                LinearLayout linearLayoutField = new LinearLayout(this);
                linearLayoutField.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                linearLayoutField.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutField.addView(editText);
                linearLayoutField.addView(imageButton);
                linearLayoutRow.addView(linearLayoutField);
            } else {
                linearLayoutRow.addView(editText);
            }
        }

        FieldIds fieldIds = new FieldIds();
        fieldIds.setFieldId(Integer.toString(count));
        fieldIds.setColumnId(inventorySheetColumn.getId());
        fieldIdsArrayList.add(fieldIds);

        mainLayoutContainer.addView(linearLayoutRow);
    }

    /**
     * Opens the date or time picker, or the camera for a picture column.
     */
    private void onFieldButtonClick(final EditText editText, String type) {
        final Calendar calendar = Calendar.getInstance();
        if (type.equalsIgnoreCase("Date (Selectable)")) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    calendar.set(year, month, day);
                    editText.setText(CommonMethods.getFormattedDate(context, calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (type.equalsIgnoreCase("Time (Selectable)")) {
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    editText.setText(CommonMethods.getFormattedTime(context, calendar.getTime()));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        } else {
            SandriosCamera
                    .with(InventorySheetEntryActivity.this)
                    .setShowPicker(true)
                    .setShowPickerType(101)
                    .setMediaAction(101)
                    .enableImageCropping(true)
                    .launchCamera(new SandriosCamera.CameraCallback() {
                        @Override
                        public void onComplete(CameraOutputModel file) {
                            editText.setText(CommonMethods.saveImageToSheetFolder(context, sheetId, editText.getHint().toString(), "", file.getPath()));
                        }
                    });
        }
    }

    /**
     * Dates and times start at now; every other field starts empty.
     */
    private void fillDefaultValue(EditText editText, String type) {
        if (type.equalsIgnoreCase("Date (Auto-Filled)") || type.equalsIgnoreCase("Date (Selectable)")) {
            editText.setText(CommonMethods.getFormattedDate(context, Calendar.getInstance().getTime()));
        } else if (type.equalsIgnoreCase("Current Date and Time")) {
            editText.setText(CommonMethods.getFormattedDateTime(context));
        } else if (type.equalsIgnoreCase("Time (Selectable)")) {
            editText.setText(CommonMethods.getFormattedTime(context, Calendar.getInstance().getTime()));
        } else {
            editText.setText("");
        }
    }

    private void clearEditTextFields() {
        currentlySelectedEditText = null;
        for (FieldIds fieldIds : fieldIdsArrayList) {
            View view = mainLayoutContainer.findViewById(Integer.parseInt(fieldIds.getFieldId()));
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                fillDefaultValue(editText, getColumn(fieldIds).getColumn_type());
                editText.setError(null);
                if (currentlySelectedEditText == null && editText.isEnabled()) {
                    currentlySelectedEditText = editText;
                    editText.requestFocus();
                }
            }
        }
    }

    private InventorySheetColumn getColumn(FieldIds fieldIds) {
        return sheetColumnsArrayList.get(Integer.parseInt(fieldIds.getFieldId()) - 1);
    }

    /**
     * Returns the error message for a field value, or 0 when it is valid, with the checks of
     * InventoryEditRowActivity's update button.
     */
    private int getValidationError(InventorySheetColumn inventorySheetColumn, String value) {
        String type = inventorySheetColumn.getColumn_type();
        String trimmed = value.trim();
        boolean isUnique = "1".equals(inventorySheetColumn.getIs_unique());
        if (trimmed.isEmpty()) {
            if (type.equalsIgnoreCase("Date (Selectable)")) {
                return R.string.msg_enter_a_date;
            } else if (type.equalsIgnoreCase("Time (Selectable)")) {
                return R.string.msg_enter_a_time;
            } else if (isUnique || type.equalsIgnoreCase("Text - Not Null") || type.equalsIgnoreCase("Number - Not Null")
                    || type.equalsIgnoreCase("e-mail (Required)") || type.equalsIgnoreCase("web (Required)")) {
                return R.string.empty_field;
            }
            return 0;
        }
        String lowerType = type.toLowerCase();
        if (lowerType.startsWith("number") && !CommonMethods.isOnlyNumber(trimmed)) {
            return R.string.msg_enter_number_only_validation;
        } else if (lowerType.startsWith("e-mail") && !CommonMethods.isEmail(trimmed)) {
            return R.string.msg_enter_valid_email;
        } else if (lowerType.startsWith("web") && !CommonMethods.isValidURL(trimmed)) {
            return R.string.msg_enter_valid_url;
        } else if (type.equalsIgnoreCase("Date (Selectable)") && !CommonMethods.isValidDate(context, trimmed)) {
            return R.string.msg_enter_a_valid_date;
        } else if (type.equalsIgnoreCase("Time (Selectable)") && !CommonMethods.isValidTime(context, trimmed)) {
            return R.string.msg_enter_a_valid_time;
        } else if (isUnique && dynamic_inventory_tables.doesContainThisValue(context, sheetId, inventorySheetColumn.getId(), value, "", false)) {
            return R.string.msg_enter_unique_value;
        }
        return 0;
    }

    /**
     * Validates every field, stores the row locally and, for a linked sheet, appends it to the
     * Google Sheet.
     */
    private void insertFormData() {
        boolean isValidated = true;
        for (FieldIds fieldIds : fieldIdsArrayList) {
            View view = mainLayoutContainer.findViewById(Integer.parseInt(fieldIds.getFieldId()));
            String value;
            if (view instanceof Spinner) {
                value = ((Spinner) view).getSelectedItem().toString();
            } else if (view instanceof RadioGroup) {
                RadioButton radioButton = (RadioButton) view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
                value = radioButton == null ? "" : radioButton.getText().toString();
            } else {
                EditText editText = (EditText) view;
                String type = getColumn(fieldIds).getColumn_type();
                if (type.equalsIgnoreCase("Date (Auto-Filled)") || type.equalsIgnoreCase("Current Date and Time")) {
                    fillDefaultValue(editText, type);
                }
                value = editText.getText().toString();
                int error = getValidationError(getColumn(fieldIds), value);
                if (error != 0) {
                    editText.setError(getString(error));
                    isValidated = false;
                }
            }
            fieldIds.setFieldValue(value);
            fieldIds.setSheetId(sheetId);
        }

        if (isValidated) {
            dynamic_inventory_tables.insertAllFormDataToDatabase(context, fieldIdsArrayList, CommonMethods.getCurrentDateTime());
            if (!TextUtils.isEmpty(google_sheet_id)) {
                if (CommonMethods.isConnectingToInternet(context)) {
                    addRow("ADD_ROW", google_sheet_id, sheetName, fieldIdsArrayList, dynamic_inventory_tables.getAllRecordsCount(sheetId, context), sheetId);
                } else {
                    // GoogleSheetsActivity sends nothing while offline, so the row is queued here
                    // the way its failed ADD_ROW is, for "sync to Google Sheets" later.
                    ArrayList<String> rowValues = new ArrayList<>();
                    for (FieldIds fieldIds : fieldIdsArrayList) {
                        rowValues.add(fieldIds.getFieldValue());
                    }
                    dynamic_inventory_tables.insertSingleOfflineRow(google_sheet_id, Integer.parseInt(sheetId), dynamic_inventory_tables.getLastInsertedFormId(sheetId, context), TextUtils.join("@#$", rowValues), context);
                }
            }
            Toast.makeText(context, R.string.msg_data_inserted_successfully, Toast.LENGTH_SHORT).show();
            clearEditTextFields();
        }
    }
}
