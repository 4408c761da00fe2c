/*
 * Lets the user pick a CSV or spreadsheet file, asks for a sheet name and a 1-based header row,
 * then imports the file in the background into one of three stores chosen by the calledFrom extra.
 * The picker result lands in onActivityResult, which sorts the file by MIME type and opens
 * showInputNameOfSheetDialog; its Okay button starts ImportCSV or ImportXLSX. Those tasks call the
 * read method for "standard", "proplus" or any other value: the first two write local tables
 * through the table_* and dynamic_* helpers, the last pushes the sheet, its columns and its rows
 * to Firebase. Each read method builds the sheet and its columns on reaching the header row and
 * keeps the column ids in a field, which later data rows index by column position.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.opencsv.CSVReader;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;

/**
 * The activity holds state that the whole import shares. calledFrom and the Firebase references
 * are set in onCreate; sheetId and the column lists are set by a read method at the header row and
 * read by every later data row and by the task callbacks. A read method therefore only works after
 * onCreate has run, and it only stores data rows once its header row has been handled.
 */
public class ImportSheetsActivity extends AppCompatActivity {

    /**
     * Set as the support action bar in onCreate; its navigation icon finishes the activity.
     */
    Toolbar toolbar;
    //Context
    private Context mContext;
    //Layout
    RelativeLayout mRelativeLayoutError;
    /**
     * The error image and message live inside mRelativeLayoutError. The same panel also serves as
     * the "select a file" prompt after the dialog is cancelled or the user picks again.
     */
    ImageView mImageViewError;
    /**
     * Set to the failure, validation or select-a-file message, whichever case made the panel
     * visible.
     */
    TextView mTextViewErrorMessage;
    /**
     * Starts callFilePicker; Cancel and Choose again in the dialog reset its label to the
     * select-a-file text.
     */
    Button mButtonFilePicker;

    //other
    private String calledFrom = "";
    /**
     * Local id of the sheet made by the last standard or proplus import; 0 means no header row has
     * been stored yet. The task callbacks read it after a failure to decide whether to show the
     * header-row hint. The enterprise read methods keep their Firebase key in a local string and
     * never assign this field.
     */
    private int sheetId = 0;
    /**
     * Filled once the header row is stored. Data cells are matched to column ids by position in
     * this list, so a data cell to the right of the last header cell has no entry here and is
     * dropped.
     */
    private ArrayList<SheetColumns> sheetColumnsArrayList = new ArrayList<>();
    /**
     * The proplus counterpart of sheetColumnsArrayList, read back from the inventory tables after
     * the header row. The data row at index i takes the column id at position i, and indexes at or
     * past its size are skipped.
     */
    private ArrayList<InventorySheetColumn> inventorySheetColumnsArrayList = new ArrayList<>();


    //firebase
    private DatabaseReference mDatabase;
    /**
     * Points at sheet_columns/<enterprise>; each imported sheet's columns go under a child named
     * by that sheet's push key. mDatabase, just above, is the matching sheets/<enterprise> node.
     */
    private DatabaseReference mDatabaseColumn;
    /**
     * The enterprise columns of the sheet being imported, replaced when its header row is stored.
     * Data rows index into it by column position, so it holds only the current sheet's columns.
     */
    private ArrayList<EnterpriseSheetColumns> enterpriseSheetColumnsArrayList = new ArrayList<>();
    /**
     * Read from shared preferences in onCreate whatever the mode, and used as the child under
     * sheets, sheet_columns and sheet_values.
     */
    private String enterpriseId;
    /**
     * Points at sheet_values/<enterprise>/<sheet key> once an enterprise header row is stored, and
     * stays null until then; each data row is pushed as a child of it.
     */
    private DatabaseReference mDatabaseRef;

    /**
     * Builds the views, reads the mode, recolours the bars for the proPlus and enterprise modes,
     * and prepares the Firebase references. When the intent has no extras, calledFrom stays "":
     * the colours keep their defaults, and later imports take the enterprise branches, because
     * those branches are the fallback for any value other than standard or proplus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_sheets);

        // The application context is kept for colours, toasts and preferences; the dialogs are
        // built on ImportSheetsActivity.this, because a dialog needs an activity window.
        mContext = getApplicationContext();
        //Field Initialisations
        if (getIntent().getExtras() != null) {
            // Decides the storage tier for the whole screen. Every comparison against it is
            // case-insensitive, so "proPlus" here and "proplus" in the tasks match the same value.
            calledFrom = getIntent().getStringExtra("calledFrom");
        }
        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.relativeLayoutError);
        mImageViewError = (ImageView) findViewById(R.id.imageViewEmpty);
        mTextViewErrorMessage = (TextView) findViewById(R.id.textViewErrorMessage);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mButtonFilePicker = (Button) findViewById(R.id.buttonFilePicker);
        // Clicking the button only opens the picker; the rest of the import flow continues in
        // onActivityResult.
        mButtonFilePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFilePicker();
            }
        });

        //use toolbar as action bar
        setSupportActionBar(toolbar);
        //change the title
        setTitle(getString(R.string.title_import_new_sheet));
        //will show back button on toolbar
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        //back button click event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // The back arrow leaves without importing. Any task that is already running is left to
            // finish on its own.
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the proPlus and enterprise modes recolour the window. Clearing translucency and
        // enabling system bar backgrounds are what let setStatusBarColor take effect. That call,
        // like the image tint below, runs only on Lollipop and later, where setStatusBarColor
        // exists.
        if (calledFrom.equalsIgnoreCase("proPlus")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
            // The toolbar colour is set on every API level, so older devices still get the mode's
            // colour on the toolbar, though not on the status bar.
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (calledFrom.equalsIgnoreCase("enterprise")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDarkCustom));
                // The enterprise mode also tints the error image and the picker button to its
                // custom palette.
                DrawableCompat.setTint(mImageViewError.getDrawable(), ContextCompat.getColor(mContext, R.color.colorPrimaryCustom));
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryCustom));
            // The picker button gets the accent colour through the app's own view-colouring
            // helper.
            CommonMethods.setViewColor(mContext, mButtonFilePicker, R.color.colorAccent);
        }

        //enterprise firebase init
        enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        // sheets/<enterpriseId>: each enterprise import pushes exactly one sheet node here.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("sheets").child(enterpriseId);
        // sheet_columns/<enterpriseId>: the parent under which each enterprise sheet's columns are
        // grouped by sheet key.
        mDatabaseColumn = FirebaseDatabase.getInstance().getReference().child("sheet_columns").child(enterpriseId);
    }

    /**
     * Reports the screen every time it comes to the front, once through the app's own tracking
     * helper and once through FirebaseAnalytics with the activity and its class name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(mContext,"Import a sheet");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setCurrentScreen(this, "Import a sheet",this.getClass().getSimpleName());
    }

    /**
     * Handles only request code 4, the code that callFilePicker starts with; any other code, or a
     * cancelled picker, shows the select-a-file message. A picked file is sorted by MIME type: the
     * two CSV types go to the dialog as "csv", the two Excel types as "xlsx", and anything else
     * shows the only-CSV message. If no MIME type can be found, nothing is shown at all.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // The picker's result Intent carries the chosen document as its data URI; this URI,
            // and not a path, is what the dialog and the read methods receive.
            Uri selectedFile = data.getData(); //The uri with the location of the file
            String mimeType = CommonMethods.getMimeType(getApplicationContext(), selectedFile);
            if (mimeType != null) {
                // Either CSV MIME string selects the csv path; the comparison ignores case.
                if (mimeType.equalsIgnoreCase("text/csv") || mimeType.equalsIgnoreCase("text/comma-separated-values")) {
                    //import csv file

                    showInputNameOfSheetDialog(selectedFile, "csv", "");
                    // The dialog is opened first, and the toast then shows over it. The dialog
                    // ignores its third argument.
                    Toast.makeText(mContext, R.string.msg_csv_file_selected, Toast.LENGTH_LONG).show();

                } else if (mimeType.equalsIgnoreCase("application/vnd.ms-excel") || mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {

                    // Both legacy .xls and .xlsx files take the "xlsx" path; WorkbookFactory later
                    // tells the two formats apart from the file's content.
                    showInputNameOfSheetDialog(selectedFile, "xlsx", "");
                    Toast.makeText(mContext, R.string.msg_xlsx_file_selected, Toast.LENGTH_LONG).show();

                } else {

                    // An unsupported type shows the error panel with the empty-record image, and
                    // no dialog is opened.
                    mRelativeLayoutError.setVisibility(View.VISIBLE);
                    mImageViewError.setImageResource(R.drawable.empty_record);
                    mTextViewErrorMessage.setText(R.string.msg_select_only_csv_validation);
                    Toast.makeText(mContext, R.string.msg_select_only_csv_validation, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Reached when the picker is cancelled (RESULT_CANCELED) or when the result belongs to
            // another request code.
            mRelativeLayoutError.setVisibility(View.VISIBLE);
            mImageViewError.setImageResource(R.drawable.empty_record);
            mTextViewErrorMessage.setText(R.string.msg_select_a_file);
            Toast.makeText(mContext, R.string.msg_select_a_file, Toast.LENGTH_LONG).show();
        }
    }

    public void callFilePicker() {
        //Create a new Intent object
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        //Set the MIME type
        pickIntent.setType("*/*");

        startActivityForResult(pickIntent, 4);


    }

    /**
     * The text a cell stores, whatever its display format: an xlsx cell's raw value. A legacy xls
     * cell keeps no such text, so its number (or a formula's cached number) is written the way a
     * spreadsheet stores it, e.g. 12 and not "12.00"; anything else is its shown text.
     */
    private static String rawValue(Cell cell) {
        // Callers only pass cells whose type is not string. For an xlsx cell, the raw value is
        // therefore the stored number or the cached result, e.g. "7" for a cell shown as 7.00.
        if (cell instanceof XSSFCell) {
            return ((XSSFCell) cell).getRawValue();
        }
        // A formula is judged by the type of its cached result, so a formula that evaluated to 24
        // is written as a number.
        int type = cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (type == Cell.CELL_TYPE_NUMERIC) {
            // NumberToTextConverter gives the shortest text that reads back as the same double:
            // 12.0 becomes "12" and 0.1 stays "0.1", whereas String.valueOf would give "12.0".
            return NumberToTextConverter.toText(cell.getNumericCellValue());
        }
        // Cached string results are returned as text; booleans, errors and any other type fall
        // back to DataFormatter's displayed text.
        return type == Cell.CELL_TYPE_STRING ? cell.getStringCellValue() : new DataFormatter().formatCellValue(cell);
    }

    /**
     * Standard-tier import of an xlsx or a legacy xls file. It reads only the first worksheet,
     * creates the sheet when it meets the header row, and inserts every later row. IO and parse
     * errors propagate to ImportXLSX, which reports failure. Rows above the header row are skipped.
     */
    public boolean readXLSXFileStandard(Context context, Uri uri, String sheetNameString, String headerRowNumber) throws IOException, InvalidFormatException {
        // WorkbookFactory chooses HSSF or XSSF from the stream's content, so xls and xlsx files
        // share every step below.
        InputStream inputStream = getContentResolver().openInputStream(uri);
        Workbook wb = WorkbookFactory.create(inputStream);
        Sheet sheet = wb.getSheetAt(0);
        Row row;
        Cell cell;
        // rowIterator yields only the rows that exist in the file, in ascending order. Missing
        // rows produce no iteration, which is why getRowNum, not a counter, gives each row's
        // position.
        Iterator<Row> rows = sheet.rowIterator();
        // The dialog's number is 1-based and POI rows are 0-based, so entering 1 makes headerRow
        // 0. A non-numeric entry throws NumberFormatException, which this method passes on to
        // ImportXLSX.
        int headerRow = Integer.parseInt(headerRowNumber) - 1;
        // Created at the header row, reused for every data row, and closed once after the loop.
        dynamic_tables dDynamicTable = null;

        while (rows.hasNext()) {
            row = rows.next();
            Iterator<Cell> cells = row.cellIterator();
            if (row.getRowNum() == headerRow) {
                ArrayList<String> headerNames = new ArrayList<>();
                // cellIterator skips undefined cells, so a gap in the header is filled with
                // empty names. The names then line up with getColumnIndex on the data rows.
                while (cells.hasNext()) {
                    cell = cells.next();
                    // Example: header cells in columns 0 and 3 give the names [A, "", "", D], four
                    // entries in all.
                    while (headerNames.size() < cell.getColumnIndex()) {
                        headerNames.add("");
                    }

                    // String headers are kept as written; numeric ones go through rawValue, so a
                    // header of 7 becomes "7", not "7.0".
                    if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                        headerNames.add(cell.getStringCellValue());

                    } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                        headerNames.add(rawValue(cell));

                    } else {
                        // A blank cell gives an empty name; booleans, formulas and errors give
                        // their raw text.
                        if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                            headerNames.add(rawValue(cell));
                        } else {
                            headerNames.add("");
                        }
                    }
                }
                // One timestamp is shared by the sheet, its columns and its table, so all three
                // carry the same creation time.
                String currentDate = CommonMethods.getCurrentDateTime();
                //Insert sheet
                table_sheets.insertNewSheet(getApplicationContext(), sheetNameString, currentDate);
                // The new sheet's id is read back as the last inserted id, and every step below is
                // keyed by it. The columns are then inserted, a table is created from their ids,
                // and the columns are read back into sheetColumnsArrayList for the data rows.
                sheetId = table_sheets.getLastInsertedId(getApplicationContext());

                //Insert column of sheet
                ArrayList<Integer> columnIdArray = table_sheet_columns.insertColumns(getApplicationContext(), Integer.toString(sheetId), headerNames, currentDate);

                //create dynamic table for the sheet
                dynamic_tables.createTable(getApplicationContext(), Integer.toString(sheetId), columnIdArray, currentDate);

                //get sheet columns
                sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, Integer.toString(sheetId));

                //init dynamic table
                dDynamicTable = new dynamic_tables(context);


            } else if (row.getRowNum() > headerRow) {
                // Each data row becomes one list of FieldIds. fieldId is the 1-based column
                // number, so a cell in column C gets "3" and the column id at index 2.
                ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();
                while (cells.hasNext()) {
                    cell = cells.next();
                    // Cells come in column order, so the first one beyond the header width ends
                    // the row; it has no column.
                    if (cell.getColumnIndex() >= sheetColumnsArrayList.size()) {
                        break;
                    }
                    // String cells keep their text; numeric cells go through rawValue, so a price
                    // shown as 3.50 is stored as "3.5".
                    if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                        FieldIds fieldIds = new FieldIds();
                        fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                        // The lookup uses the physical column index.
                        fieldIds.setColumnId(sheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                        fieldIds.setSheetId(Integer.toString(sheetId));
                        fieldIds.setFieldValue(cell.getStringCellValue());
                        fieldIdArrayList.add(fieldIds);
                    } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                        FieldIds fieldIds = new FieldIds();
                        fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                        fieldIds.setColumnId(sheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                        fieldIds.setSheetId(Integer.toString(sheetId));
                        fieldIds.setFieldValue(rawValue(cell));
                        fieldIdArrayList.add(fieldIds);
                    } else {
                        // A blank cell that is defined in the file still gives an entry with an
                        // empty value. An undefined cell gives no entry, because cellIterator
                        // skips it.
                        if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                            FieldIds fieldIds = new FieldIds();
                            fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                            fieldIds.setColumnId(sheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                            fieldIds.setSheetId(Integer.toString(sheetId));
                            fieldIds.setFieldValue(rawValue(cell));
                            fieldIdArrayList.add(fieldIds);
                        } else {
                            FieldIds fieldIds = new FieldIds();
                            fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                            fieldIds.setColumnId(sheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                            fieldIds.setSheetId(Integer.toString(sheetId));
                            fieldIds.setFieldValue("");
                            fieldIdArrayList.add(fieldIds);
                        }
                    }
                }
                // A row with no cell under the header (an empty row, or one whose cells all lie
                // past it) stores nothing.
                if (fieldIdArrayList.isEmpty()) {
                    continue;
                }
                //insert form data to database
                if (dDynamicTable != null) {
                    // The whole row is passed in one call, with a fresh timestamp for each row.
                    dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                } else {
                    // Used when no header row has been stored before this data row, so that no
                    // table helper exists yet.
                    dDynamicTable = new dynamic_tables(context);
                    dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                }
            }
        }
        //close db instances
        if (dDynamicTable != null) {
            // The helper is closed once, after all rows. If no header row was found, a helper is
            // created here only so that it can be closed.
            dDynamicTable.dynamic_tables_close();
        } else {
            dDynamicTable = new dynamic_tables(context);
            dDynamicTable.dynamic_tables_close();
        }

        // True only once a sheet id has been set by a header row. If the file has no row at the
        // header position, the result is false, and ImportXLSX then shows the header-row hint.
        return sheetId != 0;
    }

    /**
     * Pro-plus import of an xls or xlsx file into the inventory tables. Like the standard import,
     * it reads the first worksheet and creates the sheet when it reaches the header row. Unlike
     * it, it walks each row by index up to getLastCellNum, so undefined cells become placeholder
     * columns or values, and it types each column as Text or Number. Every exception is caught and
     * reported as false.
     */
    public boolean readXLSXFileProPlus(Context context, Uri uri, String sheetName, String headerRowNumber) {

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Workbook wb = WorkbookFactory.create(inputStream);
            Sheet sheet = wb.getSheetAt(0);
            Row row;
            Cell cell;
            Iterator<Row> rows = sheet.rowIterator();
            // Example: entering 0 makes headerRow -1. No row then matches the header, and the data
            // branch also requires headerRow != -1, so nothing is stored and the method returns
            // false while sheetId is still 0.
            int headerRow = Integer.parseInt(headerRowNumber) - 1;

            dynamic_inventory_tables dDynamicTable = null;


            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                if (row.getRowNum() == headerRow) {
                    //Map of column index to column types
                    HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeMap = new HashMap<>();
                    //init array
                    ArrayList<InventorySheetColumn> inventorySheetColumnsList = new ArrayList<>();
                    // getLastCellNum is one past the last defined cell. A header with cells in A
                    // and C therefore loops i = 0, 1, 2, and row.getCell(1) returns null.
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        //Get the cell of the current row (Base 0, so first cell would be cell 0)
                        cell = row.getCell(i);
                        // An undefined header cell becomes a Text column named "BLANK".
                        if (cell == null) {
                            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                            inventorySheetColumn.setColumn_name("BLANK");
                            inventorySheetColumn.setColumn_type("Text");
                            inventorySheetColumn.setIsScannable("0");
                            inventorySheetColumn.setIs_unique("0");
                            inventorySheetColumnsList.add(inventorySheetColumn);

                            // Every branch stores null for its index, so the map holds one null
                            // entry per header column and no column gets a type list.
                            columnTypeMap.put(i, null);
                        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                            // An empty string header is named "default_column", while an undefined
                            // cell is named "BLANK" and a blank cell "": the three missing-header
                            // cases get three different names.
                            if (cell.getStringCellValue().isEmpty()) {
                                inventorySheetColumn.setColumn_name("default_column");
                            } else {
                                inventorySheetColumn.setColumn_name(cell.getStringCellValue());
                            }
                            inventorySheetColumn.setColumn_type("Text");
                            inventorySheetColumn.setIsScannable("0");
                            inventorySheetColumn.setIs_unique("0");
                            inventorySheetColumnsList.add(inventorySheetColumn);
                            columnTypeMap.put(i, null);
                        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                            // The name is the cell's stored text; getStringCellValue would throw on a
                            // numeric cell.
                            if (rawValue(cell).isEmpty()) {
                                inventorySheetColumn.setColumn_name(" ");
                            } else {
                                inventorySheetColumn.setColumn_name(rawValue(cell));
                            }
                            // Only a numeric header makes a Number column; strings, formulas,
                            // booleans, errors and blanks all make Text columns.
                            inventorySheetColumn.setColumn_type("Number");
                            inventorySheetColumn.setIsScannable("0");
                            inventorySheetColumn.setIs_unique("0");
                            inventorySheetColumnsList.add(inventorySheetColumn);
                            columnTypeMap.put(i, null);
                        } else {
                            if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                                InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                                if (rawValue(cell).isEmpty()) {
                                    inventorySheetColumn.setColumn_name(" ");
                                } else {
                                    inventorySheetColumn.setColumn_name(rawValue(cell));
                                }
                                inventorySheetColumn.setColumn_type("Text");
                                inventorySheetColumn.setIsScannable("0");
                                inventorySheetColumn.setIs_unique("0");
                                inventorySheetColumnsList.add(inventorySheetColumn);
                                columnTypeMap.put(i, null);
                            } else {
                                // A defined but blank cell gets an empty name, unlike the "BLANK"
                                // placeholder used for an undefined cell.
                                InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                                inventorySheetColumn.setColumn_name("");
                                inventorySheetColumn.setColumn_type("Text");
                                inventorySheetColumn.setIsScannable("0");
                                inventorySheetColumn.setIs_unique("0");
                                inventorySheetColumnsList.add(inventorySheetColumn);
                                columnTypeMap.put(i, null);
                            }
                        }

                    }

                    // As in the standard import, one timestamp is shared by the sheet, its columns
                    // and its table.
                    String currentDate = CommonMethods.getCurrentDateTime();
                    //Insert sheet
                    table_inventory_sheets.insertNewSheet(context, sheetName, currentDate);
                    // The inventory sheet id is read back as the last inserted id, then used to
                    // insert the columns with their type map, create the table, and read the
                    // columns back.
                    sheetId = table_inventory_sheets.getLastInsertedId(context);

                    //Insert column of sheet
                    ArrayList<Integer> columnIdArray = table_inventory_sheets_columns.insertColumns(context, Integer.toString(sheetId), inventorySheetColumnsList, columnTypeMap, currentDate);

                    //create dynamic table for the sheet
                    dynamic_inventory_tables.createTable(context, Integer.toString(sheetId), columnIdArray, currentDate);

                    //get sheet columns
                    inventorySheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, Integer.toString(sheetId));

                    //init dynamic table
                    dDynamicTable = new dynamic_inventory_tables(context);

                } else if ((row.getRowNum() > headerRow) && (headerRow != -1)) {
                    // Each data row is read by index up to getLastCellNum, but only up to the
                    // column count. With 3 columns, a row whose last cell is in E yields entries
                    // for indexes 0 to 2 only.
                    ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();

                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        // Indexes past the stored columns are skipped. A row shorter than the
                        // header gets no entries for the columns after its last cell.
                        if (i < inventorySheetColumnsArrayList.size()) {

                            // HSSFDataFormatter returns each value as it is displayed. Unlike the
                            // standard import, a 3.5 formatted with two decimals is therefore
                            // stored as "3.50". A new formatter is made for every cell.
                            DataFormatter dataFormatter = new HSSFDataFormatter();
                            //Get the cell of the current row (Base 0, so first cell would be cell 0)
                            cell = row.getCell(i);
                            // A gap between defined cells is stored as the text "BLANK", with the
                            // field id and column id of its own index.
                            if (cell == null) {
                                FieldIds fieldIds = new FieldIds();
                                fieldIds.setFieldId(Integer.toString(i + 1));
                                fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                                fieldIds.setSheetId(Integer.toString(sheetId));
                                fieldIds.setFieldValue("BLANK");
                                fieldIdArrayList.add(fieldIds);
                            } else if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                                FieldIds fieldIds = new FieldIds();
                                // getCell(i) returns the cell at index i, so getColumnIndex() + 1
                                // here equals i + 1.
                                fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                                fieldIds.setSheetId(Integer.toString(sheetId));
                                fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                fieldIdArrayList.add(fieldIds);
                            } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                                FieldIds fieldIds = new FieldIds();
                                fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                                fieldIds.setSheetId(Integer.toString(sheetId));
                                fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                fieldIdArrayList.add(fieldIds);
                            } else {
                                if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                                    FieldIds fieldIds = new FieldIds();
                                    fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                    fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                                    fieldIds.setSheetId(Integer.toString(sheetId));
                                    fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                    fieldIdArrayList.add(fieldIds);
                                } else {
                                    // A defined blank cell formats to an empty string, so its
                                    // stored value is "".
                                    FieldIds fieldIds = new FieldIds();
                                    fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                    fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                                    fieldIds.setSheetId(Integer.toString(sheetId));
                                    fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                    fieldIdArrayList.add(fieldIds);
                                }
                            }
                        }
                    }
                    // An empty row has no cells to read, so it stores nothing.
                    if (fieldIdArrayList.isEmpty()) {
                        continue;
                    }
                    //insert form data to database
                    if (dDynamicTable != null) {
                        // As in the standard import, the row is inserted in one call with its own
                        // timestamp.
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    } else {
                        dDynamicTable = new dynamic_inventory_tables(context);
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    }
                }

            }
            //close db instances
            if (dDynamicTable != null) {
                // Closed once on the success path; if the loop never met a header row, a helper is
                // created here just to be closed.
                dDynamicTable.dynamic_inventory_tables_close();
            } else {
                dDynamicTable = new dynamic_inventory_tables(context);
                dDynamicTable.dynamic_inventory_tables_close();
            }

        } catch (Exception e) {

            // Any failure returns false: an unreadable file, a parse error, a non-numeric header
            // number or a database error. Nothing here removes a sheet or rows that were inserted
            // before the failure.
            return false;
        }

        // True once a header row has set sheetId.
        return sheetId != 0;
    }

    /**
     * Enterprise import of an xls or xlsx file into Firebase. At the header row it pushes one
     * sheet node under sheets/<enterprise>, unlocked and owned by the current user, and then one
     * node per column under sheet_columns/<enterprise>/<sheet key>. Each later row becomes one
     * child of sheet_values/<enterprise>/<sheet key>, mapping column keys to cell text. The writes
     * are started with updateChildren and not awaited, so true means the writes were issued.
     */
    public boolean readXLSXFileEnterprise(Context context, Uri uri, String sheetNameString, String headerRowNumber) {


        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Workbook wb = WorkbookFactory.create(inputStream);
            Sheet sheet = wb.getSheetAt(0);
            Row row;
            Cell cell;
            Iterator<Row> rows = sheet.rowIterator();
            // 1-based to 0-based, as in the other readers; a header number of 0 gives -1, which
            // matches no row and, through the check on the data branch, stores no data.
            int headerRow = Integer.parseInt(headerRowNumber) - 1;
            // This local string hides the int sheetId field inside this method; only this.sheetId
            // reaches the field. It stays "" unless a header row is met.
            String sheetId = "";

            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                if (row.getRowNum() == headerRow) {
                    HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeMap = new HashMap<>();
                    ArrayList<EnterpriseSheetColumns> enterpriseSheetColumnsList = new ArrayList<>();
                    String currentDate = CommonMethods.getCurrentDateTime();

                    // insert into database

                    String enterpriseName = LocalSharedPrefs.getEnterpriseName(context);
                    // The encoded email of the current user serves as both owner id and lock id,
                    // and the user name as both owner name and locked-by name.
                    String emailEncodedString = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(context));
                    String userName = LocalSharedPrefs.getUserName(context);
                    EnterpriseSheets enterpriseSheets = new EnterpriseSheets()
                            .setEnterprise_name(enterpriseName)
                            .setCreated_date(currentDate)
                            .setIs_locked(false)
                            .setLocked_by_id(emailEncodedString)
                            .setLocked_by_user(userName)
                            .setOwner_id(emailEncodedString)
                            .setOwner_name(userName)
                            .setSheet_name(sheetNameString)
                            .setModified_date(currentDate);

                    //add sheet to firebase
                    String key = mDatabase.push().getKey();
                    // push().getKey() makes a unique, time-ordered key on the device without a
                    // network round trip. The same key becomes the sheet id, the parent of its
                    // columns and the parent of its values.
                    sheetId = key;
                    enterpriseSheets.setId(key);
                    Map<String, Object> postValues = enterpriseSheets.toMap();
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(key, postValues);
                    // The sheet node is written as a child named by its key, through a single
                    // update.
                    mDatabase.updateChildren(childUpdates);


                    //reference for the sheet values
                    mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("sheet_values").child(enterpriseId).child(key);

                    // j is the column index: a gap in the header is read as a blank cell, so it
                    // keeps its place as a column with an empty name.
                    int j = 0;
                    // getLastCellNum is one past the last defined cell. Cells in A and C give j =
                    // 0, 1, 2, and column B is read as a blank cell.
                    while (j < row.getLastCellNum()) {
                        cell = row.getCell(j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);

                        // Headers become Text columns, except numeric ones, which become Number.
                        // Each column starts with empty column_values and is neither scannable nor
                        // unique.
                        if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                            EnterpriseSheetColumns enterpriseSheetColumns = new EnterpriseSheetColumns();
                            enterpriseSheetColumns.setSheet_id(sheetId);
                            enterpriseSheetColumns.setColumn_name(cell.getStringCellValue());
                            enterpriseSheetColumns.setColumn_type("Text");
                            enterpriseSheetColumns.setColumn_values(new ArrayList<Column_values>());
                            enterpriseSheetColumns.setIs_scannable(false);
                            enterpriseSheetColumns.setIs_unique(false);
                            enterpriseSheetColumns.setCreated_date(CommonMethods.getCurrentDateTime());
                            enterpriseSheetColumns.setModified_date(CommonMethods.getCurrentDateTime());
                            enterpriseSheetColumnsList.add(enterpriseSheetColumns);
                            columnTypeMap.put(j, null);
                        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                            EnterpriseSheetColumns enterpriseSheetColumns = new EnterpriseSheetColumns();
                            enterpriseSheetColumns.setSheet_id(sheetId);
                            // The name is the cell's stored text; getStringCellValue would throw on
                            // a numeric header cell after the sheet node has been written.
                            enterpriseSheetColumns.setColumn_name(rawValue(cell));
                            enterpriseSheetColumns.setColumn_type("Number");
                            enterpriseSheetColumns.setColumn_values(new ArrayList<Column_values>());
                            enterpriseSheetColumns.setIs_scannable(false);
                            enterpriseSheetColumns.setIs_unique(false);
                            enterpriseSheetColumns.setCreated_date(CommonMethods.getCurrentDateTime());
                            enterpriseSheetColumns.setModified_date(CommonMethods.getCurrentDateTime());
                            enterpriseSheetColumnsList.add(enterpriseSheetColumns);
                            columnTypeMap.put(j, null);
                        } else {
                            if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                                EnterpriseSheetColumns enterpriseSheetColumns = new EnterpriseSheetColumns();
                                enterpriseSheetColumns.setSheet_id(sheetId);
                                enterpriseSheetColumns.setColumn_name(rawValue(cell));
                                enterpriseSheetColumns.setColumn_type("Text");
                                enterpriseSheetColumns.setColumn_values(new ArrayList<Column_values>());
                                enterpriseSheetColumns.setIs_scannable(false);
                                enterpriseSheetColumns.setIs_unique(false);
                                enterpriseSheetColumns.setCreated_date(CommonMethods.getCurrentDateTime());
                                enterpriseSheetColumns.setModified_date(CommonMethods.getCurrentDateTime());
                                enterpriseSheetColumnsList.add(enterpriseSheetColumns);
                                columnTypeMap.put(j, null);
                            } else {
                                // A blank cell, including a gap filled in above, returns "" from
                                // getStringCellValue, so this column's name is empty.
                                EnterpriseSheetColumns enterpriseSheetColumns = new EnterpriseSheetColumns();
                                enterpriseSheetColumns.setSheet_id(sheetId);
                                enterpriseSheetColumns.setColumn_name(cell.getStringCellValue());
                                enterpriseSheetColumns.setColumn_type("Text");
                                enterpriseSheetColumns.setColumn_values(new ArrayList<Column_values>());
                                enterpriseSheetColumns.setIs_scannable(false);
                                enterpriseSheetColumns.setIs_unique(false);
                                enterpriseSheetColumns.setCreated_date(CommonMethods.getCurrentDateTime());
                                enterpriseSheetColumns.setModified_date(CommonMethods.getCurrentDateTime());
                                enterpriseSheetColumnsList.add(enterpriseSheetColumns);
                                columnTypeMap.put(j, null);
                            }
                        }
                        j++;
                    }

                    //add columns of sheet to firebase
                    for (EnterpriseSheetColumns enterpriseSheetColumns : enterpriseSheetColumnsList) {

                        // Each column gets its own push key under the sheet and is written with
                        // its own update. Push keys are time-ordered, so the columns keep header
                        // order.
                        String columnKey = mDatabaseColumn.child(key).push().getKey();
                        enterpriseSheetColumns.setId(columnKey);
                        Map<String, Object> columnValues = enterpriseSheetColumns.toMap();
                        Map<String, Object> columnUpdates = new HashMap<>();
                        columnUpdates.put("/" + key + "/" + columnKey, columnValues);
                        mDatabaseColumn.updateChildren(columnUpdates);
                    }
                    // Kept for the data rows. Its entries now carry their push keys, which become
                    // the keys in each row's value map.
                    enterpriseSheetColumnsArrayList = enterpriseSheetColumnsList;

                } else if ((row.getRowNum() > headerRow) && (headerRow != -1)) {
                    // A row is sent as a map from column key to text. Undefined cells and cells
                    // past the header width add no key.
                    ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();
                    int i = 0;
                    // Stops once the count of visited cells reaches the column count, or at the
                    // first cell beyond the header width (cells come in column order).
                    while (cells.hasNext() && i < enterpriseSheetColumnsArrayList.size()) {

                        cell = cells.next();
                        if (cell.getColumnIndex() >= enterpriseSheetColumnsArrayList.size()) {
                            break;
                        }
                        // Values are sent as displayed, e.g. 0.5 formatted as a percentage is sent
                        // as "50%".
                        DataFormatter dataFormatter = new HSSFDataFormatter();
                        if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
                            FieldIds fieldIds = new FieldIds();
                            fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                            // The column index is used directly; the header kept its gaps, so it
                            // names the same column.
                            fieldIds.setColumnId(enterpriseSheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                            // The FieldIds sheet id comes from the int field and not from the
                            // Firebase key. Only the column id and the value are sent below.
                            fieldIds.setSheetId(Integer.toString(this.sheetId));
                            fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                            fieldIdArrayList.add(fieldIds);
                        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                            FieldIds fieldIds = new FieldIds();
                            fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                            fieldIds.setColumnId(enterpriseSheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                            fieldIds.setSheetId(Integer.toString(this.sheetId));
                            fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                            fieldIdArrayList.add(fieldIds);
                        } else {
                            if (cell != null && cell.getCellType() != XSSFCell.CELL_TYPE_BLANK) {
                                FieldIds fieldIds = new FieldIds();
                                fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                fieldIds.setColumnId(enterpriseSheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                                fieldIds.setSheetId(Integer.toString(this.sheetId));
                                fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                fieldIdArrayList.add(fieldIds);
                            } else {
                                FieldIds fieldIds = new FieldIds();
                                fieldIds.setFieldId(Integer.toString(cell.getColumnIndex() + 1));
                                fieldIds.setColumnId(enterpriseSheetColumnsArrayList.get(cell.getColumnIndex()).getId());
                                fieldIds.setSheetId(Integer.toString(this.sheetId));
                                fieldIds.setFieldValue(dataFormatter.formatCellValue(cell));
                                fieldIdArrayList.add(fieldIds);
                            }
                        }
                        // i counts visited cells and ends the loop at the column count, even when
                        // the row has further cells.
                        i++;
                    }
                    //insert form data to database
                    Map<String, Object> childUpdates = new HashMap<>();
                    // Each data row gets its own push key and one update, so rows keep their file
                    // order by key. The map is written even when the row yielded no values.
                    Map<String, Object> postValues = new HashMap<>();
                    String key = mDatabaseRef.push().getKey();
                    for (FieldIds fieldIds : fieldIdArrayList) {
                        postValues.put(fieldIds.getColumnId(), fieldIds.getFieldValue());
                    }
                    childUpdates.put("/" + key, postValues);
                    mDatabaseRef.updateChildren(childUpdates);

                }

            }

            // True once a header row has pushed a sheet key. Write failures on the server do not
            // change this result.
            return !sheetId.equalsIgnoreCase("");


        } catch (Exception e) {
            // Any exception, including a non-numeric header number parsed inside the try, returns
            // false. Nodes pushed before it stay as written.
            return false;
        }
    }

    /**
     * Standard-tier CSV import. It turns the picked URI into a file path, reads every line with
     * opencsv at once, and at the header line creates the sheet, columns and table, as the
     * spreadsheet import does. Each later line is stored as one row, and lines above the header
     * are skipped.
     */
    public boolean readCSVFileStandard(Context context, Uri uri, String sheetNameString, String headerRowNumber) throws IOException {
        File externalFile;
        // This stream is never read; the CSV is read through a File path below.
        InputStream fis = getContentResolver().openInputStream(uri);
        // The header number is parsed before the try, so a non-numeric value throws to ImportCSV
        // rather than being caught here.
        int headerRow = Integer.parseInt(headerRowNumber) - 1;
        try {
            if (uri.getScheme().equalsIgnoreCase("content")) {

                externalFile = new File(CommonMethods.getPath(context, uri));
            } else {
                externalFile = new File(uri.getPath());
            }
            CSVReader reader = new CSVReader(new FileReader(externalFile));
            String[] nextLine;
            // readAll loads every line into memory before any row is stored; opencsv handles
            // quoted commas inside values.
            List<String[]> allElements = reader.readAll();
            Iterator<String[]> iterator = allElements.iterator();

            // Counts lines from 0, so a header number of 1 matches the first line.
            int rowNum = 0;
            dynamic_tables dDynamicTable = null;

            while (iterator.hasNext()) {
                nextLine = iterator.next();
                if (rowNum == headerRow) {
                    // Header values are kept exactly as written; empty names are stored as empty.
                    ArrayList<String> headerNames = new ArrayList<>();
                    for (int j = 0; j < nextLine.length; j++) {
                        headerNames.add(nextLine[j]);
                    }
                    String currentDate = CommonMethods.getCurrentDateTime();
                    //Insert sheet
                    table_sheets.insertNewSheet(getApplicationContext(), sheetNameString, currentDate);
                    sheetId = table_sheets.getLastInsertedId(getApplicationContext());

                    //Insert column of sheet
                    ArrayList<Integer> columnIdArray = table_sheet_columns.insertColumns(getApplicationContext(), Integer.toString(sheetId), headerNames, currentDate);

                    //create dynamic table for the sheet
                    dynamic_tables.createTable(getApplicationContext(), Integer.toString(sheetId), columnIdArray, currentDate);

                    //get sheet columns
                    sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, Integer.toString(sheetId));


                    //init dynamic table
                    dDynamicTable = new dynamic_tables(context);
                } else if (rowNum > headerRow) {
                    ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();
                    // The loop runs over the width of this row, up to the header's width: values
                    // past the last column have no column and are dropped.
                    for (int j = 0; j < nextLine.length && j < sheetColumnsArrayList.size(); j++) {
                        // With a 3-column header and the line "a,b", two values are stored with
                        // field ids 1 and 2, and the third column gets no entry.
                        FieldIds fieldIds = new FieldIds();
                        fieldIds.setFieldId(Integer.toString(j + 1));
                        fieldIds.setColumnId(sheetColumnsArrayList.get(j).getId());
                        fieldIds.setSheetId(Integer.toString(sheetId));
                        fieldIds.setFieldValue(nextLine[j]);
                        fieldIdArrayList.add(fieldIds);
                    }

                    //insert form data to database
                    if (dDynamicTable != null) {
                        // Each line is inserted in one call with its own timestamp.
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    } else {
                        dDynamicTable = new dynamic_tables(context);
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    }
                }
                rowNum = rowNum + 1;
            }
            //close db instances
            if (dDynamicTable != null) {
                // Closed once after every line, or created just to be closed when no header line
                // was reached.
                dDynamicTable.dynamic_tables_close();
            } else {
                dDynamicTable = new dynamic_tables(context);
                dDynamicTable.dynamic_tables_close();
            }

        } catch (Exception e) {
            // Logs the message under the "URI Formation:" tag and reports failure.
            Log.d("URI Formation:", e.getMessage());

            return false;
        }
        // True once a header line has set sheetId.
        return sheetId != 0;

    }

    /**
     * Pro-plus CSV import into the inventory tables. The header line makes one Text column per
     * value, and each later line is padded or cut to the header width. Every exception closes the
     * table helper and returns false; unlike the standard CSV reader, that includes a bad header
     * number.
     */
    public boolean readCSVFileProPlus(Context context, Uri uri, String sheetNameString, String headerRowNumber) {
        File externalFile;
        InputStream fis = null;
        dynamic_inventory_tables dDynamicTable = null;
        try {
            fis = getContentResolver().openInputStream(uri);
            // Parsed inside the try, so a non-numeric header number ends in the catch below.
            int headerRow = Integer.parseInt(headerRowNumber) - 1;

            if (uri.getScheme().equalsIgnoreCase("content")) {

                externalFile = new File(CommonMethods.getPath(context, uri));
            } else {
                externalFile = new File(uri.getPath());
            }
            CSVReader reader = new CSVReader(new FileReader(externalFile));

            String[] nextLine;
            List<String[]> allElements = reader.readAll();
            Iterator<String[]> iterator = allElements.iterator();

            int rowNum = 0;

            while (iterator.hasNext()) {
                nextLine = iterator.next();
                if (rowNum == headerRow) {

                    HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeMap = new HashMap<>();
                    ArrayList<InventorySheetColumn> inventorySheetColumnsList = new ArrayList<>();
                    // allElements.get(headerRow) is the same array as nextLine on this line, so
                    // the loop covers every header value.
                    for (int j = 0; j < allElements.get(headerRow).length; j++) {
                        InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                        // Every CSV column is Text; unlike the spreadsheet import, nothing here
                        // makes a Number column.
                        inventorySheetColumn.setColumn_name(nextLine[j]);
                        inventorySheetColumn.setColumn_type("Text");
                        inventorySheetColumn.setIsScannable("0");
                        inventorySheetColumn.setIs_unique("0");
                        inventorySheetColumnsList.add(inventorySheetColumn);
                        columnTypeMap.put(j, null);
                    }
                    String currentDate = CommonMethods.getCurrentDateTime();
                    //Insert sheet
                    table_inventory_sheets.insertNewSheet(context, sheetNameString, currentDate);
                    // The inventory sheet id is read back, then used to insert the columns, create
                    // the table and read the columns back, in that order.
                    sheetId = table_inventory_sheets.getLastInsertedId(context);

                    //Insert column of sheet
                    ArrayList<Integer> columnIdArray = table_inventory_sheets_columns.insertColumns(context, Integer.toString(sheetId), inventorySheetColumnsList, columnTypeMap, currentDate);

                    //create dynamic table for the sheet
                    dynamic_inventory_tables.createTable(context, Integer.toString(sheetId), columnIdArray, currentDate);

                    //get sheet columns
                    inventorySheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, Integer.toString(sheetId));

                    //init dynamic table
                    dDynamicTable = new dynamic_inventory_tables(context);

                } else if (rowNum > headerRow) {
                    // Example: with the header a,b,c, the line x stores x, "" and "" under field
                    // ids 1, 2 and 3, and a longer line's extra values are dropped. A header
                    // number of 0 sends the first line here, where allElements.get(-1) throws and
                    // the catch returns false.
                    ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();
                    // Rows are read to the header width. A shorter data row leaves its missing
                    // values empty.
                    for (int j = 0; j < allElements.get(headerRow).length; j++) {
                        FieldIds fieldIds = new FieldIds();
                        fieldIds.setFieldId(Integer.toString(j + 1));
                        fieldIds.setColumnId(inventorySheetColumnsArrayList.get(j).getId());
                        fieldIds.setSheetId(Integer.toString(sheetId));
                        fieldIds.setFieldValue(j < nextLine.length ? nextLine[j] : "");
                        fieldIdArrayList.add(fieldIds);
                    }

                    //insert form data to database
                    if (dDynamicTable != null) {
                        // Each padded line is inserted in one call with its own timestamp.
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    } else {
                        dDynamicTable = new dynamic_inventory_tables(context);
                        dDynamicTable.insertAllFormDataToDatabaseCopy(context, fieldIdArrayList, CommonMethods.getCurrentDateTime());
                    }
                }

                rowNum++;
            }
            //close db instances
            if (dDynamicTable != null) {
                // Closed once after every line.
                dDynamicTable.dynamic_inventory_tables_close();
            } else {
                dDynamicTable = new dynamic_inventory_tables(context);
                dDynamicTable.dynamic_inventory_tables_close();
            }
        } catch (Exception e) {
            Log.d("URI Formation:", e.getMessage());
            //close db instances
            if (dDynamicTable != null) {
                // The failure path also closes the helper, creating one if no header line was
                // reached.
                dDynamicTable.dynamic_inventory_tables_close();
            } else {
                dDynamicTable = new dynamic_inventory_tables(context);
                dDynamicTable.dynamic_inventory_tables_close();
            }
            // Returns false whatever failed; rows already stored stay in place.
            return false;
        }
        // True once a header line has set sheetId.
        return sheetId != 0;

    }

    /**
     * Enterprise CSV import into Firebase. The header line makes one Text column node per value
     * under a newly pushed sheet node. Each later line, padded or cut to the header width, is
     * pushed as one map from column key to text. Any exception returns false, including a header
     * number of 0, because the first line then reaches the data branch and reads
     * allElements.get(-1).
     */
    public boolean readCSVFileEnterprise(Context context, Uri uri, String sheetNameString, String headerRowNumber) {
        File externalFile;
        InputStream fis = null;
        try {
            fis = getContentResolver().openInputStream(uri);
            int headerRow = Integer.parseInt(headerRowNumber) - 1;
            // As in the spreadsheet enterprise reader, this local key hides the int field and
            // stays "" until the header line is met.
            String sheetId = "";
            if (uri.getScheme().equalsIgnoreCase("content")) {

                externalFile = new File(CommonMethods.getPath(context, uri));
            } else {
                externalFile = new File(uri.getPath());
            }
            CSVReader reader = new CSVReader(new FileReader(externalFile));
            String[] nextLine;
            List<String[]> allElements = reader.readAll();
            Iterator<String[]> iterator = allElements.iterator();

            int rowNum = 0;
            while (iterator.hasNext()) {
                nextLine = iterator.next();
                if (rowNum == headerRow) {
                    HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeMap = new HashMap<>();
                    ArrayList<EnterpriseSheetColumns> enterpriseSheetColumnsList = new ArrayList<>();
                    String currentDate = CommonMethods.getCurrentDateTime();

                    // insert into database
                    String enterpriseName = LocalSharedPrefs.getEnterpriseName(context);
                    String emailEncodedString = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(context));
                    String userName = LocalSharedPrefs.getUserName(context);
                    EnterpriseSheets enterpriseSheets = new EnterpriseSheets()
                            .setEnterprise_name(enterpriseName)
                            .setCreated_date(currentDate)
                            .setIs_locked(false)
                            .setLocked_by_id(emailEncodedString)
                            .setLocked_by_user(userName)
                            .setOwner_id(emailEncodedString)
                            .setOwner_name(userName)
                            .setSheet_name(sheetNameString)
                            .setModified_date(currentDate);


                    //add sheet to firebase
                    String key = mDatabase.push().getKey();
                    // The push key becomes the sheet id, the parent of its columns and the parent
                    // of its values.
                    sheetId = key;
                    enterpriseSheets.setId(key);
                    Map<String, Object> postValues = enterpriseSheets.toMap();
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(key, postValues);
                    mDatabase.updateChildren(childUpdates);


                    //reference for the sheet values
                    mDatabaseRef = FirebaseDatabase.getInstance().getReference().child("sheet_values").child(enterpriseId).child(key);

                    // One Text column per header value, named as written, with empty
                    // column_values, neither scannable nor unique.
                    for (int j = 0; j < allElements.get(headerRow).length; j++) {
                        EnterpriseSheetColumns enterpriseSheetColumns = new EnterpriseSheetColumns();
                        enterpriseSheetColumns.setSheet_id(sheetId);
                        enterpriseSheetColumns.setColumn_name(nextLine[j]);
                        enterpriseSheetColumns.setColumn_type("Text");
                        enterpriseSheetColumns.setColumn_values(new ArrayList<Column_values>());
                        enterpriseSheetColumns.setIs_scannable(false);
                        enterpriseSheetColumns.setIs_unique(false);
                        enterpriseSheetColumns.setCreated_date(CommonMethods.getCurrentDateTime());
                        enterpriseSheetColumns.setModified_date(CommonMethods.getCurrentDateTime());
                        enterpriseSheetColumnsList.add(enterpriseSheetColumns);
                        columnTypeMap.put(j, null);
                    }

                    //add columns of sheet to firebase
                    for (EnterpriseSheetColumns enterpriseSheetColumns : enterpriseSheetColumnsList) {

                        // Columns are written one at a time, each under its own push key, so they
                        // keep header order.
                        String columnKey = mDatabaseColumn.child(key).push().getKey();
                        enterpriseSheetColumns.setId(columnKey);
                        Map<String, Object> columnValues = enterpriseSheetColumns.toMap();
                        Map<String, Object> columnUpdates = new HashMap<>();
                        columnUpdates.put("/" + key + "/" + columnKey, columnValues);
                        mDatabaseColumn.updateChildren(columnUpdates);
                    }
                    // Kept for the data lines, whose values are keyed by these columns' push keys.
                    enterpriseSheetColumnsArrayList = enterpriseSheetColumnsList;


                } else if (rowNum > headerRow) {
                    ArrayList<FieldIds> fieldIdArrayList = new ArrayList<>();
                    // Every row is read to the header width; a short row leaves its missing values
                    // empty.
                    for (int j = 0; j < allElements.get(headerRow).length; j++) {
                        // With the header a,b,c, the line x pushes {a-key: x, b-key: "", c-key:
                        // ""}.
                        FieldIds fieldIds = new FieldIds();
                        fieldIds.setFieldId(Integer.toString(j + 1));
                        fieldIds.setColumnId(enterpriseSheetColumnsArrayList.get(j).getId());
                        fieldIds.setSheetId(Integer.toString(this.sheetId));
                        fieldIds.setFieldValue(j < nextLine.length ? nextLine[j] : "");
                        fieldIdArrayList.add(fieldIds);
                    }

                    //insert form data to database
                    Map<String, Object> childUpdates = new HashMap<>();
                    Map<String, Object> postValues = new HashMap<>();
                    // One push key and one update per line, so lines keep their file order.
                    String key = mDatabaseRef.push().getKey();
                    for (FieldIds fieldIds : fieldIdArrayList) {
                        postValues.put(fieldIds.getColumnId(), fieldIds.getFieldValue());
                    }
                    childUpdates.put("/" + key, postValues);
                    mDatabaseRef.updateChildren(childUpdates);
                }


                rowNum++;
            }


            // True once a header line has pushed a sheet key.
            return !sheetId.equalsIgnoreCase("");
        } catch (Exception e) {
            Log.d("URI Formation:", e.getMessage());

            // Failures are logged and return false; nodes written before the failure remain.
            return false;
        }

    }

    //inputname dialog and message
    private void showInputNameOfSheetDialog(final Uri uri, final String importType, final String hrow) {

        // Hides the error panel while the dialog is up; Cancel and Choose again bring it back as a
        // select-a-file prompt.
        mRelativeLayoutError.setVisibility(View.GONE);

        try {


            // inflate the sheet name input view
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImportSheetsActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View alertDialogView = inflater.inflate(R.layout.layout_sheet_name_input, null);

            alertDialogBuilder.setView(alertDialogView);
            // Created before the listeners are set, so each button can dismiss it.
            final AlertDialog alertDialog = alertDialogBuilder.create();

            final TextView mTextViewTitle = (TextView) alertDialogView.findViewById(R.id.layout_dialog_info_title);
            final LinearLayout linearLayoutHeader = (LinearLayout) alertDialogView.findViewById(R.id.linearLayoutHeader);
            final EditText mEditTextSheetName = (EditText) alertDialogView.findViewById(R.id.editTextSheetName);
            final EditText mEditTextHeaderRow = (EditText) alertDialogView.findViewById(R.id.editTextHeaderRowNumber);
            Button mButtonCancel = (Button) alertDialogView.findViewById(R.id.buttonCancel);
            Button mButtonChooseAgain = (Button) alertDialogView.findViewById(R.id.buttonChooseAgain);
            final Button mButtonOkay = (Button) alertDialogView.findViewById(R.id.buttonOkay);

            // Both branches set the same header colour; only the Okay button's colour depends on
            // the mode.
            if (calledFrom.equalsIgnoreCase("enterprise")) {
                linearLayoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDarkCustom));
                CommonMethods.setViewColor(mContext, mButtonOkay, R.color.colorPrimaryLightCustom);
            } else {
                linearLayoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDarkCustom));
                CommonMethods.setViewColor(mContext, mButtonOkay, R.color.colorPrimaryLight);
            }


            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel leaves no import running and turns the panel into a prompt to pick a
                    // file.
                    mRelativeLayoutError.setVisibility(View.VISIBLE);
                    mImageViewError.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
                    mTextViewErrorMessage.setText(R.string.msg_select_a_file);
                    mButtonFilePicker.setText(R.string.msg_select_a_file);

                    alertDialog.dismiss();
                }
            });

            mButtonChooseAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker first, then resets the prompt and closes this dialog. A new
                    // pick opens a new dialog through onActivityResult.
                    callFilePicker();
                    mRelativeLayoutError.setVisibility(View.VISIBLE);
                    mImageViewError.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
                    mTextViewErrorMessage.setText(R.string.msg_select_a_file);
                    mButtonFilePicker.setText(R.string.msg_select_a_file);

                    alertDialog.dismiss();
                }

            });


            mButtonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // && checks the header row only when the name passes, so a bad name hides the
                    // header-row error until the name is fixed. The dialog stays open until both
                    // checks pass.
                    if (validateSheetName(mEditTextSheetName) && validateHeaderRowNumber(mEditTextHeaderRow)) {

                        if (importType.equalsIgnoreCase("csv")) {
                            ImportCSV importCSV = new ImportCSV();
                            // The task receives the URI as a string, the sheet name as typed
                            // (untrimmed, although validation trimmed it) and the header-row text.
                            // A new task is built on each press, since an AsyncTask runs only
                            // once.
                            importCSV.execute(uri.toString(), mEditTextSheetName.getText().toString(), mEditTextHeaderRow.getText().toString());
                        } else if (importType.equalsIgnoreCase("xlsx")) {
                            ImportXLSX importXLSX = new ImportXLSX();
                            importXLSX.execute(uri.toString(), mEditTextSheetName.getText().toString(), mEditTextHeaderRow.getText().toString());
                        }


                        alertDialog.dismiss();
                    }
                }
            });

            // Not cancelable, so only its three buttons close it.
            alertDialog.setCancelable(false);

            alertDialog.show();


        } catch (Exception e) {

            // Any failure while building the dialog shows the error panel and toasts the exception
            // message.
            mRelativeLayoutError.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs three checks in turn: blank, a "/" anywhere, and an existing sheet with the same
     * trimmed name. Each failure overwrites the field's error, so the last failing check's message
     * is the one shown; for example, "a/b" fails only the slash check. Any mode other than
     * standard, enterprise included, checks the inventory sheets table.
     */
    private boolean validateSheetName(EditText mEditTextSheetName) {
        boolean isValid = true;

        //name should not be blank
        if (mEditTextSheetName.getText().toString().trim().length() == 0) {
            mEditTextSheetName.setError(null);
            mEditTextSheetName.setError(getString(R.string.msg_required_validation));
            isValid = false;
        }
        //should not contain "/"
        if (mEditTextSheetName.getText().toString().trim().contains("/")) {
            mEditTextSheetName.setError(null);
            mEditTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            isValid = false;
        }

        //should not contain same name
        String sheetName = mEditTextSheetName.getText().toString().trim();
        // "standard" checks the local sheets table; every other mode checks the inventory sheets
        // table.
        if (calledFrom.equalsIgnoreCase("standard") ? table_sheets.checkSheetExistWithSameName(mContext, sheetName)
                : table_inventory_sheets.checkSheetExistWithSameName(mContext, sheetName)) {
            mEditTextSheetName.setError(null);
            mEditTextSheetName.setError(getString(R.string.msg_sheet_name_already_exists));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Only blankness is checked. A blank field is filled with 1 and flagged, so a second Okay
     * press goes ahead with header row 1. Non-numeric values and 0 pass here and are left to the
     * read methods.
     */
    private boolean validateHeaderRowNumber(EditText mEditTextHeaderRow) {
        boolean isValid = true;

        //header row number should not be blank
        if (CommonMethods.isBlank(mEditTextHeaderRow.getText().toString())) {
            mEditTextHeaderRow.setText("1");
            mEditTextHeaderRow.setError(getString(R.string.msg_first_row_header));
            isValid = false;
        }


        return isValid;
    }




    /**
     * Runs one CSV import off the main thread behind a spinner that cannot be dismissed. params
     * are the URI string, the sheet name and the header-row text, in that order.
     */
    public class ImportCSV extends AsyncTask<String, Void, Boolean> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new MaterialDialog.Builder(ImportSheetsActivity.this)
                    .content(R.string.msg_importing_csv)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // "standard" and "proplus" (any case) pick the local readers; every other value
                // goes to the enterprise reader.
                if (calledFrom.equalsIgnoreCase("standard")) {
                    return readCSVFileStandard(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);
                } else if (calledFrom.equalsIgnoreCase("proplus")) {
                    return readCSVFileProPlus(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);

                } else {
                    return readCSVFileEnterprise(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);

                }
            } catch (Exception e) {
                // Catches what the standard reader throws, such as a non-numeric header number or
                // a failed openInputStream, and reports it as a failed import.
                Log.d("Exception ", e.getMessage());
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is dismissed before the outcome is handled, whatever the result.
            progressDialog.dismiss();
            // On success the app opens MainTabActivity on the mode's tab, tab1 to tab3, then
            // finishes this screen.
            if (result) {
                if (calledFrom.equalsIgnoreCase("standard")) {
                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab1");
                    startActivity(intent);
                    finish();
                } else if (calledFrom.equalsIgnoreCase("proplus")) {

                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab2");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab3");
                    startActivity(intent);
                    finish();

                }
                Toast.makeText(getApplicationContext(), R.string.msg_import_successfull, Toast.LENGTH_LONG).show();
            } else {

                mRelativeLayoutError.setVisibility(View.VISIBLE);
                mImageViewError.setImageResource(R.drawable.empty_record);
                mTextViewErrorMessage.setText(R.string.msg_import_unsuccessfull);
                // sheetId is still 0 when a local import found no header row. Enterprise imports
                // never set it, so they always get this hint on failure. Both toasts are queued,
                // the header hint first.
                if (sheetId == 0) {
                    Toast.makeText(getApplicationContext(), R.string.msg_valid_header_row, Toast.LENGTH_LONG).show();
                }
                Toast.makeText(getApplicationContext(), R.string.msg_import_unsuccessfull, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * The xlsx counterpart of ImportCSV: same parameters, the same mode dispatch and the same
     * result handling, around the three spreadsheet readers.
     */
    public class ImportXLSX extends AsyncTask<String, Void, Boolean> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new MaterialDialog.Builder(ImportSheetsActivity.this)
                    .content(R.string.msg_importing_XLSX)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                if (calledFrom.equalsIgnoreCase("standard")) {
                    // Only this standard reader throws; the proplus and enterprise readers catch
                    // their own errors and return false.
                    return readXLSXFileStandard(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);
                } else if (calledFrom.equalsIgnoreCase("proplus")) {
                    return readXLSXFileProPlus(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);

                } else {
                    return readXLSXFileEnterprise(getApplicationContext(), Uri.parse(params[0]), params[1], params[2]);

                }
            } catch (Exception e) {
                // Reports any thrown exception as a failed import.
                Log.d("Exception ", e.getMessage());
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // Success follows the same tab choice as ImportCSV: tab1 for standard, tab2 for
                // proplus, tab3 otherwise.
                if (calledFrom.equalsIgnoreCase("standard")) {
                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab1");
                    startActivity(intent);
                    finish();
                } else if (calledFrom.equalsIgnoreCase("proplus")) {
                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab2");
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(ImportSheetsActivity.this, MainTabActivity.class);
                    intent.putExtra("tab", "tab3");
                    startActivity(intent);
                    finish();
                }


                Toast.makeText(getApplicationContext(), R.string.msg_import_successfull, Toast.LENGTH_LONG).show();
            } else {

                mRelativeLayoutError.setVisibility(View.VISIBLE);
                mImageViewError.setImageResource(R.drawable.empty_record);
                mTextViewErrorMessage.setText(R.string.msg_import_unsuccessfull);
                // Same rule as in ImportCSV: the header hint shows when no local sheet id was set,
                // which is always the case after an enterprise failure.
                if (sheetId == 0) {
                    Toast.makeText(getApplicationContext(), R.string.msg_valid_header_row, Toast.LENGTH_LONG).show();
                }

                Toast.makeText(getApplicationContext(), R.string.msg_import_unsuccessfull, Toast.LENGTH_LONG).show();

            }
        }
    }
}
