/*
 * Builds a data-entry screen for one sheet. It shows one labelled text field per stored column,
 * the sheet's saved rows in a list under a header row, and floating buttons to save, clear and
 * scan. The form fields, fieldIdsArrayList (which maps each field to its column) and newRowList
 * (which backs the list adapter) are all filled in onCreate and shared by every later handler.
 * Saving either inserts a new row or, after a row is picked for editing from the list dialog,
 * updates that row; both paths read the stored record back so the list shows what the database
 * holds. Barcode scans return through onActivityResult, are appended to the field last touched,
 * and then move focus to the next field. Menu items start background tasks that export the sheet
 * to a file or attach it to an email, and storage permission is checked on resume.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.adapters.TableRowListAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.ArrayList;

/**
 * Holds the form and list state for the single sheet whose id and name arrive as intent extras;
 * the edit-mode fields tie the next save to one list row.
 */
public class SheetEntry2Activity extends AppCompatActivity {

    @BindView(R.id.linearLayoutForm)
    LinearLayout linearLayoutForm;
    @BindView(R.id.filterFloatingActionButtonAddItem)
    FloatingActionButton filterFloatingActionButtonAddItem;
    @BindView(R.id.filterFloatingActionButtonClearItem)
    FloatingActionButton filterFloatingActionButtonClearItem;
    @BindView(R.id.filterFloatingActionButtonScanItem)
    FloatingActionButton filterFloatingActionButtonScanItem;
    @BindView(R.id.linearLayoutForHeaderRow)
    LinearLayout linearLayoutForHeaderRow;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Read from the intent extras "sheetName" and "sheetId" in onCreate; sheetId keys every
     * database call here and is handed to the export tasks as their second argument.
     */
    public String sheetName = "";
    public String sheetId = "";
    Context context;
    /**
     * Columns of the sheet in fetched order; form fields and header cells are created in this same
     * order, so the field with view id n belongs to the n-th column.
     */
    ArrayList<SheetColumns> sheetColumnsArrayList;
    /**
     * One entry per form field, pairing the generated view id (kept as a string) with its column
     * id; save, edit and clear all walk this list and find each EditText again by parsing that id.
     */
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();
    /**
     * Set only when storage permission was refused and no rationale can be shown; once true,
     * onResume stops calling checkPermissions.
     */
    boolean checkForPermissions = false;
    /**
     * Field that receives scanned text: the first field at start-up, then whichever field was last
     * touched, reset to the first field by clearEditTextFields, or advanced by a scan.
     */
    EditText currentlySelectedEditText;
    SharedPreferences sharedPreferences;
    boolean isBeepEnabled;
    /**
     * Stays null for premium and pro-plus users, which is why showInterstitials checks for null
     * before using it.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Edit-mode state set by the row dialog's Edit button and consumed by the next save: the row's
     * form id, its list position and the list item view to animate.
     */
    Boolean inEditMode = false;
    String inEditModeFormIdUsed = "";
    int inEditModeListViewPosition = 0;
    View inEditModeListItemView = null;
    /**
     * Backing list of the adapter; it is final and only changed in place, each change followed by
     * notifyDataSetChanged, so the adapter always holds this same list.
     */
    final ArrayList<RowList> newRowList = new ArrayList<>();
    TableRowListAdapter tableRowListAdapter;

    /**
     * Request code used by requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_Permission = 0;
    private String[] permissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rebuilt by checkPermissions on each call and turned into the array handed to the request
     * dialog.
     */
    ArrayList<String> askedPermissionList = new ArrayList<>();

    /**
     * Row action dialog now on screen; tableRowClick dismisses it before building a new one, so
     * two row dialogs are not stacked.
     */
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_entry_2);

        context = this;
        ButterKnife.bind(this);

        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_enter_data_to_sheets);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once per creation; it decides whether the scanner beeps on a successful read.
        isBeepEnabled = sharedPreferences.getBoolean("example_switch", false);

        // Columns are fetched before both builders because each iterates sheetColumnsArrayList.
        // The buttons are wired afterwards because their handlers use fieldIdsArrayList and
        // tableRowListAdapter, which are created here. With an empty name or id, only a toast is
        // shown.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            sheetColumnsArrayList = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetId);
            createFormFromColumns();
            createTableLayoutOfDataByCode();

            filterFloatingActionButtonAddItemClick();
            filterFloatingActionButtonClearItemClick();
            filterFloatingActionButtonScanItemClick();
        } else {
            Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }

        //Mobile Ads
        if (!LocalSharedPrefs.getIsPremiumUser(context) && !LocalSharedPrefs.getIsProPlusUser(context)) {
            // Ads are set up only for users who are neither premium nor pro-plus; each time an
            // interstitial closes, the listener loads the next one so a later showInterstitials
            // call can find a loaded ad.
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            requestNewInterstitials();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitials();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sheet_entry, menu);
        MenuItem googleDriveMI = menu.findItem(R.id.action_upload_to_google_drive);
        MenuItem dropBoxMI = menu.findItem(R.id.action_upload_to_dropbox);
        // The two upload actions in the shared menu resource are hidden on this screen.
        googleDriveMI.setVisible(false);
        dropBoxMI.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up navigation finishes the activity and returns true; for any other id at most one
        // branch below matches, starts its task, and the method then falls through to super.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_preview_sheet) {
            showInterstitials();
            Intent intent = new Intent(this, PreviewSheet2Activity.class);
            intent.putExtra("sheetId", sheetId);
            intent.putExtra("sheetName", sheetName);
            startActivity(intent);
        }

        if (id == R.id.action_export_sheet_to_csv_mail) {
            showInterstitials();
            // Each task receives the sheet name and id, read back as strings[0] and strings[1] in
            // doInBackground.
            new EmailCSV().execute(sheetName, sheetId);
        }

        if (id == R.id.action_export_sheet_to_xml_mail) {
            showInterstitials();
            new EmailXML().execute(sheetName, sheetId);
        }

        if (id == R.id.action_export_sheet_to_xlsx_mail) {
            showInterstitials();
            new EmailXLSX().execute(sheetName, sheetId);
        }

        if (id == R.id.action_export_sheet_to_csv) {
            new ExportListCSV().execute(sheetName, sheetId);
            showInterstitials();
        }

        if (id == R.id.action_export_sheet_to_xml) {
            new ExportListXML().execute(sheetName, sheetId);
            showInterstitials();
        }

        if (id == R.id.action_export_sheet_to_xlsx) {
            new ExportListXLSX().execute(sheetName, sheetId);
            showInterstitials();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the sheet to an XML file off the UI thread behind a spinner that cannot be cancelled.
     * The helper returns the file name, and a null result only dismisses the spinner; on success a
     * toast is shown and a notification for the file is posted with the XML MIME type.
     */
    public class ExportListXML extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return CommonMethods.exportXMLFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String xmlFileName) {
            progressDialog.dismiss();
            if (xmlFileName != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, SheetEntry2Activity.this, xmlFileName, "text/xml");
            }
        }
    }

    /**
     * Same flow as ExportListXML, but it writes a CSV file and posts the notification with the CSV
     * MIME type.
     */
    public class ExportListCSV extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return CommonMethods.exportCSVFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String csvFileName) {
            progressDialog.dismiss();
            if (csvFileName != null) {
                Toast.makeText(context, R.string.msg_exported_csv_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, SheetEntry2Activity.this, csvFileName, "text/csv");
            }
        }
    }

    /**
     * Same flow as ExportListXML, but it writes an XLSX file and posts the notification with the
     * spreadsheet MIME type.
     */
    public class ExportListXLSX extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return CommonMethods.exportXLSXFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String xlsxFileName) {
            progressDialog.dismiss();
            if (xlsxFileName != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, SheetEntry2Activity.this, xlsxFileName, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    /**
     * Runs the same CSV export, then hands the finished file to sendFileInEmail instead of posting
     * a notification. The sheet id is copied into this task's own field in doInBackground so that
     * onPostExecute can pass it along; a null file name sends nothing.
     */
    public class EmailCSV extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            sheetId = strings[1];
            return CommonMethods.exportCSVFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String csvFileName) {
            progressDialog.dismiss();
            if (csvFileName != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, SheetEntry2Activity.this, csvFileName, sheetId, "text/csv");
            }
        }
    }

    /**
     * XML counterpart of EmailCSV: exports the sheet as XML and passes the file, the sheet id
     * saved in doInBackground, and the XML MIME type to sendFileInEmail.
     */
    public class EmailXML extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            sheetId = strings[1];
            return CommonMethods.exportXMLFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String xmlFileName) {
            progressDialog.dismiss();
            if (xmlFileName != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, SheetEntry2Activity.this, xmlFileName, sheetId, "text/xml");
            }
        }
    }

    /**
     * XLSX counterpart of EmailCSV: exports the sheet as XLSX and emails it with the spreadsheet
     * MIME type when a file name comes back.
     */
    public class EmailXLSX extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            sheetId = strings[1];
            return CommonMethods.exportXLSXFile(context, strings[0], strings[1], true);
        }

        @Override
        protected void onPostExecute(String xlsxFileName) {
            progressDialog.dismiss();
            if (xlsxFileName != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, SheetEntry2Activity.this, xlsxFileName, sheetId, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission check repeats on every resume until checkPermissions is switched off. The
        // screen view is logged to analytics on every resume.
        if (!checkForPermissions) {
            checkPermissions();
        }

        //Google Analytics & Firebase
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Entry Data Screen-Standard Edition");

        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, "Entry Data Screen-Standard Edition", getClass().getSimpleName());
    }

    //Load a new interstitial ad
    private void requestNewInterstitials() {
        // Called only where mInterstitialAd has been created: once at setup and again from the
        // close listener.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitials() {
        // Does nothing if ads were never set up or no ad has finished loading; the caller's action
        // goes ahead either way.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    private void filterFloatingActionButtonAddItemClick() {
        filterFloatingActionButtonAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is taken on each click, so every insert and update gets its own
                // save time.
                final String uploadTime = CommonMethods.getCurrentDateTime();
                // Edit mode is cleared first, so the form is back in insert mode even when the
                // edited row is no longer in the list.
                if (inEditMode) {
                    inEditMode = false;
                    //Data is to be edited
                    for (final FieldIds fieldIds : fieldIdsArrayList) {
                        // View ids were assigned as 1..N in createEditTextByCode, so the parsed id
                        // finds the EditText built for that column.
                        EditText editText = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        fieldIds.setFieldValue(editText.getText().toString());
                        fieldIds.setSheetId(sheetId);
                    }
                    //Update the edited row in the database
                    dynamic_tables.updateAllFormDataToDatabase(context, fieldIdsArrayList, uploadTime, inEditModeFormIdUsed);
                    //if rowlist size>inEditModePosition
                    if (newRowList.size() > inEditModeListViewPosition) {
                        // The position check skips the list refresh if the list has shrunk since
                        // the row was picked, for example after a deletion.
                        RowList rowList = newRowList.get(inEditModeListViewPosition);
                        // The record is read back after the update; its first value is the form id
                        // and the rest are column values, e.g. ["7", "abc", "12"] gives form id
                        // "7" and row values ["abc", "12"].
                        ArrayList<String> allValues = dynamic_tables.getRecordsOfSheetOfFormId(context, sheetId, inEditModeFormIdUsed);

                        int i = 0;
                        String formIdValue = "";
                        ArrayList<String> rowValues = new ArrayList<>();
                        for (String value : allValues) {
                            if (i == 0) {
                                formIdValue = value;
                            } else {
                                rowValues.add(value);
                            }
                            i++;
                        }


                        rowList.setRowValues(rowValues);
                        rowList.setFormId(formIdValue);
                        // The same RowList object is updated and stored again at its position
                        // before the adapter redraws.
                        newRowList.set(inEditModeListViewPosition, rowList);
                        tableRowListAdapter.notifyDataSetChanged();
                        //List item changed by animation
                        updateListItemAnimation(inEditModeListItemView, inEditModeListViewPosition, formIdValue);
                        clearEditTextFields();

                        // White marks the form as back in insert mode; Edit had turned it gray.
                        linearLayoutForm.setBackgroundColor(Color.WHITE);
                    } else {
                        clearEditTextFields();
                        linearLayoutForm.setBackgroundColor(Color.WHITE);
                        // By this point the database update has already run; only the list refresh
                        // and animation are skipped.
                        Toast.makeText(getApplicationContext(), R.string.row_not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    for (final FieldIds fieldIds : fieldIdsArrayList) {
                        EditText editText = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
                        fieldIds.setFieldValue(editText.getText().toString());
                        fieldIds.setSheetId(sheetId);
                    }

                    //Insert new item and update tableView
                    dynamic_tables.insertAllFormDataToDatabase(context, fieldIdsArrayList, uploadTime);
                    // The new row's form id comes from the last insert for this sheet, and its
                    // record is read back so the list shows the stored values rather than the raw
                    // field text.
                    int lastFormIdUsed = dynamic_tables.getLastInsertedFormId(sheetId, context);
                    ArrayList<String> allValues = dynamic_tables.getRecordsOfSheetOfFormId(context, sheetId, Integer.toString(lastFormIdUsed));
                    int i = 0;
                    String formIdValue = "";
                    RowList rowList = new RowList();
                    ArrayList<String> rowValues = new ArrayList<>();
                    for (String value : allValues) {
                        if (i == 0) {
                            formIdValue = value;
                        } else {
                            rowValues.add(value);
                        }
                        i++;
                    }
                    rowList.setRowValues(rowValues);
                    rowList.setFormId(formIdValue);
                    // Only rows added by this save carry the inserted flag; rows loaded at
                    // start-up do not set it.
                    rowList.setInserted(true);
                    newRowList.add(rowList);
                    tableRowListAdapter.notifyDataSetChanged();
                    // Scrolls the list to the row just appended.
                    listView.setSelection(newRowList.size() - 1);
                    clearEditTextFields();
                }
            }
        });

    }

    private void filterFloatingActionButtonClearItemClick() {
        filterFloatingActionButtonClearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditTextFields();
            }
        });
    }

    private void createFormFromColumns() {
        // The counter starts at 1 and becomes each field's view id, so with two columns the fields
        // get ids 1 and 2 in column order.
        int number = 1;
        for (SheetColumns sheetColumns : sheetColumnsArrayList) {
            createEditTextByCode(linearLayoutForm, sheetColumns, number);
            number = number + 1;
        }
    }

    /**
     * Adds one horizontal row holding a label and a field, each with weight 1 out of a weight sum
     * of 2 so they split the width evenly. It then records the field's id and column id in
     * fieldIdsArrayList.
     */
    private void createEditTextByCode(LinearLayout formLayout, SheetColumns sheetColumn, int number) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(2);

        TextView textView = new TextView(this);
        textView.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        textView.setText(sheetColumn.getColumn_name());
        textView.setGravity(Gravity.CENTER);
        CommonMethods.setLightNotoSansFont(context, textView);

        final EditText editText = new EditText(this);
        // These small numbers are the ids passed to findViewById later and compared in
        // onActivityResult to find the next field.
        editText.setId(number);
        editText.setHint(sheetColumn.getColumn_name());
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        CommonMethods.setLightNotoSansFont(context, editText);
        editText.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The first field is the default scan target until the user touches another.
        if (number == 1) {
            currentlySelectedEditText = editText;
        }

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false keeps normal touch handling, so the field still takes focus and
                // opens the keyboard; the touch only records it as the scan target.
                currentlySelectedEditText = (EditText) view;
                return false;
            }
        });

        linearLayout.addView(textView);
        linearLayout.addView(editText);

        formLayout.addView(linearLayout);
        int editTextId = editText.getId();
        FieldIds fieldIds = new FieldIds();
        fieldIds.setFieldId(Integer.toString(editTextId));
        fieldIds.setColumnId(sheetColumn.getId());
        fieldIdsArrayList.add(fieldIds);
    }

    /**
     * Builds the header from a serial-number cell and one cell per column, each 250 pixels wide.
     * It then loads every stored record into newRowList and attaches the adapter and the row click
     * handler.
     */
    private void createTableLayoutOfDataByCode() {
        //Create the header row
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setText("S.NO");
        textView.setPadding(10, 10, 10, 10);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayoutForHeaderRow.addView(textView);
        for (SheetColumns sheetColumns : sheetColumnsArrayList) {
            TextView columnHeader = new TextView(this);
            columnHeader.setPadding(10, 10, 10, 10);
            columnHeader.setTextColor(Color.BLACK);
            columnHeader.setText(sheetColumns.getColumn_name());
            columnHeader.setTypeface(null, Typeface.BOLD);
            columnHeader.setGravity(Gravity.CENTER);
            columnHeader.setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayoutForHeaderRow.addView(columnHeader);

        }

        // Each record starts with the form id, followed by the column values, and is split the
        // same way as after a save.
        ArrayList<ArrayList<String>> allRecordsOfSheet = dynamic_tables.getAllRecordsOfSheet(sheetId, context);

        String formIdValue = "";
        int i;
        for (ArrayList<String> row : allRecordsOfSheet) {
            RowList rowList = new RowList();
            // The counter is reset for each record so that record's first value becomes its form
            // id.
            i = 0;
            ArrayList<String> rowValues = new ArrayList<>();
            for (String value : row) {
                if (i == 0) {
                    formIdValue = value;
                } else {
                    rowValues.add(value);
                }
                i++;
            }
            rowList.setRowValues(rowValues);
            rowList.setFormId(formIdValue);
            newRowList.add(rowList);
        }

        tableRowListAdapter = new TableRowListAdapter(context, R.layout.list_item_row, newRowList, "");
        listView.setAdapter(tableRowListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The form id is read from newRowList at click time, so it matches the row
                // currently at that position even after earlier rows were removed.
                String formIdValue = newRowList.get(position).getFormId();
                tableRowClick(view, formIdValue, position);
            }
        });
    }

    //Table Row click listener
    private void tableRowClick(final View tableRowView, final String formIdValue, final int position) {
        // Offers Delete, Edit or Cancel for the tapped row, and the message shows the position
        // plus one, so the top row reads as row 1. Delete removes the record from the database at
        // once and the list entry after the exit animation. Edit grays the form, stores the row's
        // form id, position and view for the next save, and fills the fields; Cancel does nothing.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(sheetName)
                .theme(Theme.LIGHT)
                .content(getString(R.string.edit_delete_row) + (position + 1) + "?")
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .neutralText(R.string.edit)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            dynamic_tables.deleteAllRecordsOfForm(context, sheetId, formIdValue);
                            removeListItemAnimation(tableRowView, position, formIdValue);
                        } else if (which == DialogAction.NEGATIVE) {

                        } else if (which == DialogAction.NEUTRAL) {
                            linearLayoutForm.setBackgroundColor(Color.GRAY);
                            inEditMode = true;
                            inEditModeFormIdUsed = formIdValue;
                            inEditModeListItemView = tableRowView;
                            inEditModeListViewPosition = position;
                            editClickTableView(formIdValue);
                        }
                    }
                });

        // Any dialog still showing is dismissed before the new one is built and shown.
        if (dialog == null) {
            dialog = builder.build();
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = builder.build();
            dialog.show();
        }

    }

    /**
     * Plays the exit animation on the row view, then removes the entry 500 ms later on the UI
     * thread; the size check skips the removal if the list has already shrunk past that position.
     */
    protected void removeListItemAnimation(final View view, final int position, String formIdValue) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit);
        view.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.cancel();
                if (newRowList.size() > position) {
                    newRowList.remove(position);
                    tableRowListAdapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    /**
     * Plays a fade-in on the edited row and cancels it after one second; the caller has already
     * updated the list data.
     */
    protected void updateListItemAnimation(View view, int position, String formIdValue) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        view.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.cancel();
            }
        }, 1000);
    }

    //Fill the form with the values of the row to edit
    private void editClickTableView(String formIdValue) {
        // Reading starts at index 1 to skip the form id, so field k gets record value k; fields
        // past the record's end are emptied, e.g. record ["7", "abc"] against three fields gives
        // "abc", "", "".
        ArrayList<String> allValues = dynamic_tables.getRecordsOfSheetOfFormId(context, sheetId, formIdValue);
        int i = 1;

        for (FieldIds fieldIds : fieldIdsArrayList) {
            EditText editText = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
            if (i < allValues.size()) {
                editText.setText(allValues.get(i));
            } else {
                editText.setText("");
            }
            i++;
        }
    }

    /**
     * Launches the scanner with the custom capture screen and passes the current field's hint (its
     * column name) as an extra. It requests camera 0, lets orientation follow the device, and
     * beeps only if the stored preference allows it.
     */
    private void filterFloatingActionButtonScanItemClick() {
        filterFloatingActionButtonScanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open scan activity
                IntentIntegrator integrator = new IntentIntegrator(SheetEntry2Activity.this);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                if (currentlySelectedEditText != null) {
                    integrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }
                integrator.setPrompt(getString(R.string.msg_scan_barcode));
                integrator.setCameraId(0);  // Use a specific camera of the device
                if (isBeepEnabled) {
                    integrator.setBeepEnabled(true);
                } else {
                    integrator.setBeepEnabled(false);
                }
                integrator.setOrientationLocked(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and those go to super;
        // a cancelled scan has null contents and changes nothing.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                if (currentlySelectedEditText != null) {
                    String scanContent = scanningResult.getContents();
                    currentlySelectedEditText.selectAll();
                    // The scanned text is appended to whatever the field already holds rather than
                    // replacing it.
                    currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + scanContent);

                    // Focus then moves to the field whose id is one higher, found by walking each
                    // label/field row. With 3 columns, a scan into field 2 moves to field 3, while
                    // a scan into field 3 finds no field 4 and stays put.
                    if (currentlySelectedEditText.getId() <= sheetColumnsArrayList.size()) {
                        for (int i = 0; i < linearLayoutForm.getChildCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout) linearLayoutForm.getChildAt(i);
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                if (linearLayout.getChildAt(j) instanceof EditText) {
                                    EditText editText = (EditText) linearLayout.getChildAt(j);
                                    if (editText.getId() == currentlySelectedEditText.getId() + 1) {
                                        currentlySelectedEditText = (EditText) linearLayout.getChildAt(j);
                                        currentlySelectedEditText.requestFocus();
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
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; if it is missing, an explanation dialog is shown, and
     * its OK button makes the actual request.
     */
    public void checkPermissions() {
        // Only what is still missing on this resume is asked for.
        askedPermissionList.clear();
        //WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this,
                permissionsArray[0])
                != PackageManager.PERMISSION_GRANTED) {
            askedPermissionList.add(permissionsArray[0]);
        }
        if (askedPermissionList.size() > 0) {
            String permissionToBeAsked[] = askedPermissionList.toArray(new String[0]);
            String message = getString(R.string.storage_permission);
            message = message + getString(R.string.msg_provide_permission);
            showMessageDialogAndRestartActivity(message, permissionToBeAsked);
        }
    }

    private void loadPermissions(String[] perArray, int requestCode) {
        ActivityCompat.requestPermissions(this, perArray, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Names of denied permissions are joined only to test whether any was denied.
        String permissionNotGranted = "";
        switch (requestCode) {
            case REQUEST_Permission: {
                if (grantResults.length > 0) {
                    int i = 0;
                    for (final int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            // Accepted
                        } else {
                            permissionNotGranted += permissions[i];
                        }
                        i = i + 1;
                    }
                }

                if (!permissionNotGranted.isEmpty()) {
                    boolean showRationale = false;
                    // If the permission is now granted or a rationale can still be shown, nothing
                    // more happens and the next resume asks again. Otherwise the refusal is
                    // treated as final: asking stops and the dialog points the user to the phone
                    // settings.
                    showRationale = ContextCompat.checkSelfPermission(this,
                            permissionsArray[0])
                            == PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsArray[0]);
                    if (!showRationale) {
                        checkForPermissions = true;
                        String message = getString(R.string.storage_permission);
                        message = message + getString(R.string.msg_enable_from_phone_setting);
                        showMessageDialogThatYouCanEnablePermissionsFromSettings(message);
                    }
                }
                return;
            }
        }
    }

    /**
     * Explains why the permission is needed, then requests it with REQUEST_Permission. The dialog
     * cannot be cancelled, so the request is always made.
     */
    private void showMessageDialogAndRestartActivity(String message, final String[] permissionToBeAsked) {
        // Its single OK button dismisses the dialog and requests the listed permissions with
        // REQUEST_Permission.
        new MaterialDialog.Builder(this)
                .title(R.string.msg_oops)
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText(R.string.okay)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                        loadPermissions(permissionToBeAsked, REQUEST_Permission);
                    }
                })
                .build()
                .show();
    }

    private void showMessageDialogThatYouCanEnablePermissionsFromSettings(String message) {
        // Its only button finishes the activity, so once asking has stopped the screen closes
        // instead of running without storage permission.
        new MaterialDialog.Builder(this)
                .title(R.string.msg_oops)
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText(R.string.okay)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build().show();
    }

    /**
     * Empties every form field and puts focus and the scan target back on the first field; it runs
     * after each save, from the clear button, and when an edited row is missing.
     */
    public void clearEditTextFields() {
        int i = 0;
        for (FieldIds fieldIds : fieldIdsArrayList) {
            EditText editText = (EditText) findViewById(Integer.parseInt(fieldIds.getFieldId()));
            editText.setText("");
            if (i == 0) {
                editText.requestFocus();
                currentlySelectedEditText = editText;
            }
            i++;
        }
    }

}
