/*
 * Builds an edit form for one stored row of a sheet. On creation it loads the sheet's columns,
 * creates a label and a single-line text field for each column with view ids 1, 2, 3 and so on,
 * and fills the fields from the stored record for the given form id. The scan button starts a
 * barcode capture, whose result is appended to the selected field before focus moves to the field
 * with the next id. Update copies each field's text into the field/column pairs collected while
 * building, saves them with the current date-time, and opens the sheet preview before finishing.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;

public class EditRowActivity extends Activity {
    public String sheetName = "";
    public String sheetId = "";
    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;
    @BindView(R.id.buttonUpdate)
    Button buttonUpdate;
    @BindView(R.id.buttonCancel)
    Button buttonCancel;
    ArrayList<SheetColumns> sheetColumnsArrayList;
    /**
     * One entry per generated field, in column order, pairing the field's view id with its column
     * id. It is filled while building the form and then reused both to fill the fields and to save
     * them.
     */
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();
    ArrayList<RowList> newRowList = null;
    String position = "";
    String formId = "";
    Context context;
    /**
     * The field that receives scanned text. It starts as the first field, then changes when the
     * user touches a field or when a scan auto-advances.
     */
    EditText currentlySelectedEditText;
    boolean isBeepEnabled;
    SharedPreferences sharedPreferences;
    @BindView(R.id.fabScan)
    FloatingActionButton floatingActionButtonScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_row);

        context = getApplicationContext();

        // binding the objects
        ButterKnife.bind(this);

        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        formId = getIntent().getStringExtra("formId");
        position = getIntent().getStringExtra("position");
        // The form, its values and the button handlers are set up only when both sheet name and id
        // are non-empty. Otherwise a message is shown and no form is built.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetId);
            createFormFromColumns();
            // Must run after createFormFromColumns, because it finds fields through
            // fieldIdsArrayList, which is empty until the form exists.
            fillEditFormValues();
            buttonCancelClick();
            buttonUpdateClick();

            // Floating action buttons
            filterFloatingActionButtonScanItemClick();
        } else
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();

        // Getting shared preferences value
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here in onCreate, before any click can happen, so the scan handler always sees the
        // stored preference.
        isBeepEnabled = sharedPreferences.getBoolean("example_switch", false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking the screen view event in the Firebase console
        CommonFirebaseMethods.trackScreenView(context, "Edit a row in Standard Edition");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Runs on every resume, so coming back to this screen logs another screen view.
        firebaseAnalytics.setCurrentScreen(this, "Edit a row in Standard Edition", this.getClass().getSimpleName());
    }

    private void filterFloatingActionButtonScanItemClick() {
        floatingActionButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(EditRowActivity.this);
                intentIntegrator.setCaptureActivity(CustomScannerActivity.class); // Custom activity

                // Passes the selected field's hint, which is its column name, to the capture
                // screen under "column_name".
                if (currentlySelectedEditText != null)
                    intentIntegrator.addExtra("column_name", currentlySelectedEditText.getHint());

                intentIntegrator.setPrompt(getString(R.string.msg_scan_barcode));
                intentIntegrator.setCameraId(0); // front camera = 1, back camera = 0
                if (isBeepEnabled) {
                    intentIntegrator.setBeepEnabled(true);
                } else {
                    intentIntegrator.setBeepEnabled(false);
                }
                // orientation is not locked
                intentIntegrator.setOrientationLocked(false);
                // no barcode image is saved
                intentIntegrator.setBarcodeImageEnabled(false);
                intentIntegrator.initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner. Those
        // are handed to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A result with no contents is ignored, and the fields stay as they were.
            if (result.getContents() != null) {
                if (currentlySelectedEditText != null) {
                    String scannedText = result.getContents();
                    String prevTxt = currentlySelectedEditText.getText().toString();
                    currentlySelectedEditText.selectAll();
                    // Scanned text is appended rather than replacing the field. For example, "AB"
                    // plus a scan of "123" gives "AB123".
                    String finalTxt = prevTxt + scannedText;
                    currentlySelectedEditText.setText(finalTxt);

                    // Select next field automatically for edit text
                    if (currentlySelectedEditText.getId() <= sheetColumnsArrayList.size()) {
                        for (int i = 0; i < linearLayoutForm.getChildCount(); i++) {
                            // Each form row is a horizontal layout holding a label and a field, so
                            // fields are found by scanning each row's children.
                            LinearLayout linearLayoutOuter = (LinearLayout) linearLayoutForm.getChildAt(i);
                            for (int j = 0; j < linearLayoutOuter.getChildCount(); j++) {
                                if (linearLayoutOuter.getChildAt(j) instanceof EditText) {
                                    EditText editText = (EditText) linearLayoutOuter.getChildAt(j);
                                    if (editText.getId() == (currentlySelectedEditText.getId() + 1)) {
                                        // Get the next EditText field view
                                        currentlySelectedEditText = editText;
                                        currentlySelectedEditText.requestFocus();
                                        // Stops at the first match, so focus moves exactly one
                                        // field forward.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.msg_select_a_text_field, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void createFormFromColumns() {
        // Starts at 1 so view ids begin at 1. The next-field search and the value offset in
        // fillEditFormValues both depend on this.
        int i = 1;
        for (SheetColumns sheetColumn : sheetColumnsArrayList) {
            /**TextViews & EditText fields*/
            createEditTextByCode(linearLayoutForm, sheetColumn, i);
            ++i;
        }
    }

    private void createEditTextByCode(LinearLayout linearLayout, SheetColumns sheetColumn, int i) {
        /**Container of subItems*/
        LinearLayout linearLayoutSingleSubItem = new LinearLayout(context);
        linearLayoutSingleSubItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutSingleSubItem.setOrientation(LinearLayout.HORIZONTAL);
        // The label and the field each have weight 1 with width 0, so each takes half of the row.
        linearLayoutSingleSubItem.setWeightSum(2);

        /**sub item name*/
        TextView textViewSubItemName = new TextView(this);
        textViewSubItemName.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        textViewSubItemName.setText(sheetColumn.getColumn_name());
        CommonMethods.setLightNotoSansFont(context, textViewSubItemName);

        /**edit text*/
        EditText editText = new EditText(this);
        // The view id is the column's 1-based position. fillEditFormValues and the update handler
        // look the field up by this id.
        editText.setId(i);
        editText.setHint(sheetColumn.getColumn_name());
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        CommonMethods.setLightNotoSansFont(context, editText);
        editText.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1f));

        // The first field is preselected, so a scan made before touching any field goes into it.
        if (i == 1)
            currentlySelectedEditText = editText;
        // get the text field in focus
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentlySelectedEditText = (EditText) v;
                // Returning false lets the field still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });

        linearLayoutSingleSubItem.addView(textViewSubItemName);
        linearLayoutSingleSubItem.addView(editText);

        linearLayout.addView(linearLayoutSingleSubItem);

        /**Keeping the field id of each column*/
        int fieldID = editText.getId();
        FieldIds fieldIds = new FieldIds();
        fieldIds.setFieldId(Integer.toString(fieldID));
        fieldIds.setColumnId(sheetColumn.getId());
        fieldIdsArrayList.add(fieldIds);
    }

    private void fillEditFormValues() {
        // Field k shows rowValues.get(k), so the value at index 0 is never shown. For example,
        // with two columns and a record ["7", "apple", "3"], field 1 gets "apple" and field 2 gets
        // "3".
        ArrayList<String> rowValues = dynamic_tables.getRecordsOfSheetOfFormId(context, sheetId, formId);
        int i = 1;
        for (FieldIds f : fieldIdsArrayList) {
            EditText editText = (EditText) findViewById(Integer.parseInt(f.getFieldId()));
            // Fields beyond the record's length are cleared. With 3 columns and a record of size
            // 2, field 1 gets index 1 and fields 2 and 3 are left empty.
            if (i < rowValues.size())
                editText.setText(rowValues.get(i));
            else
                editText.setText("");
            ++i;
        }
    }

    private void buttonCancelClick() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without writing any edits.
                finish();
            }
        });
    }

    private void buttonUpdateClick() {
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same FieldIds objects are reused, so each press overwrites their values and
                // sheet id with the current field texts.
                for (FieldIds f : fieldIdsArrayList) {
                    EditText editText = (EditText) findViewById(Integer.parseInt(f.getFieldId()));
                    f.setFieldValue(editText.getText().toString());
                    f.setSheetId(sheetId);
                }
                // formId picks the stored row to update, and the current date-time is saved with
                // it.
                dynamic_tables.updateAllFormDataToDatabase(context, fieldIdsArrayList, CommonMethods.getCurrentDateTime(), formId);
                Intent intent = new Intent(EditRowActivity.this, PreviewSheet2Activity.class);
                intent.putExtra("sheetId", sheetId);
                intent.putExtra("sheetName", sheetName);
                // The sheet id, name and position received at start are handed to the preview.
                // finish then removes this screen from the back stack.
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });
    }
}
