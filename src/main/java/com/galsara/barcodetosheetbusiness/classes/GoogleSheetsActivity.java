/*
 * Runs Google Sheets API operations for one spreadsheet and mirrors the results in local database
 * tables: importing a sheet, adding or deleting a column, adding, updating or deleting a row, and
 * syncing in both directions. Each public entry method copies its arguments into instance fields
 * and calls getResultsFromApi. That method checks Play Services, the chosen account and
 * connectivity, then runs MakeRequestTask with the action string. The task reads those shared
 * fields on a background thread and returns a two-element list tagged "Message" or "Exception".
 * onPostExecute shows that text and notifies the calling activity. An ADD_ROW that fails is stored
 * offline as one "@#$"-joined string, which syncToGoogleSheets later splits and writes back.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.sheets.v4.SheetsScopes;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetRequest;
import com.google.api.services.sheets.v4.model.DeleteRangeRequest;
import com.google.api.services.sheets.v4.model.GridRange;
import com.google.api.services.sheets.v4.model.InsertRangeRequest;
import com.google.api.services.sheets.v4.model.Request;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.google.api.services.sheets.v4.model.UpdateValuesResponse;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.InventoryEditRowActivity;
import com.galsara.barcodetosheetbusiness.activities.InventoryPreviewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_offline_rows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the outcome of the GET_ACCOUNTS
 * request made in chooseAccount.
 */
public class GoogleSheetsActivity extends AppCompatActivity               //parent class : AppCompatActivity
        implements EasyPermissions.PermissionCallbacks
{

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * On denial nothing happens, so the action stored in the fields is not run and no message is
     * shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * OAuth2 credential with the spreadsheet scope. Until its selected account name is set,
     * getResultsFromApi goes to chooseAccount instead of starting a request.
     */
    GoogleAccountCredential mCredential;
    private Button mCallApiButton;
    private TextView mOutputText;
    String spreadsheetName;

    /**
     * Operation key that MakeRequestTask dispatches on and onPostExecute checks again to decide
     * which caller callback to run. Each entry method overwrites it.
     */
    public String action="GET_DATA";

    /**
     * Created in onCreate, shown in onPreExecute and dismissed in onPostExecute, so one dialog is
     * shared by every task this activity starts.
     */
    ProgressDialog mProgress;
    /**
     * Set only by updateGoogleSheetRow after the remote write reports updated rows. onPostExecute
     * toasts it, in addition to the result list, whenever it is non-empty.
     */
    String message = "";

    /**
     * columnNoToBeDeleted is a 0-based grid column index, used as the start of a one-column range
     * in deleteColumnFromSheet.
     */
    int columnNoToBeAdded,columnNoToBeDeleted;
    Activity activity;
    /**
     * Filled from fieldIdsArrayList by updateGoogleSheetRow and by the ADD_ROW failure path in the
     * task's catch block.
     */
    List<Object> rowValues;
    /**
     * Field that receives scanned barcode text in onActivityResult. When it is null, a scan result
     * is passed to the superclass instead.
     */
    EditText currentlySelectedEditText;


    /**
     * Local columns of the sheet being built, read by position i when a row is imported. Its order
     * must match the header cells, or values are stored under the wrong column ids.
     */
    private ArrayList<InventorySheetColumn> inventorySheetColumnsArrayList=new ArrayList<>();
    /**
     * Remote spreadsheet id. It is used in every API call and as the key for offline rows.
     */
    String spreadsheetId;
    /**
     * Cell values in column order for ADD_ROW and UPDATE_ROW. On an ADD_ROW failure it is also the
     * source of the offline copy.
     */
    ArrayList<FieldIds> fieldIdsArrayList=new ArrayList<>();
    /**
     * Values written to the local table, but only after an UPDATE_ROW whose remote write reports
     * updated rows.
     */
    ArrayList<FieldIds> databaseInsertionArrayList;
    /**
     * 0-based grid row index where ADD_ROW inserts its new row. addRowToGoogleSheet explains how
     * it is derived.
     */
    int count=-1;
    /**
     * Local numeric sheet id. It is parsed from stringSheetId for row delete and update.
     * getDataFromApi sets it to the id of the newly inserted sheet record, and the UPDATE_ROW
     * navigation passes it on.
     */
    int sheetId=0;
    /**
     * Local record id of the row being deleted or updated. It selects which local rows to remove
     * or change.
     */
    String formId="";
    /**
     * 0-based position of the row among data rows. The header occupies grid row 0, so
     * deleteRowFromApi targets rowIndex+1.
     */
    int rowIndex;
    /**
     * Results returned under this request code are ignored by onActivityResult.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 5000;
    /**
     * View of the deleted row, handed back to the preview activity so it can animate the row's
     * removal.
     */
    View rowView;
    /**
     * 0-based data row position held as a string. updateGoogleSheetRow parses it and adds 2 to get
     * the 1-based A1 row.
     */
    String position;
    /**
     * Local sheet id as a string. It names the local columns, the data table and the folder that a
     * sync rebuilds.
     */
    String stringSheetId;
    Context mContext;
    Button addData;
    /**
     * Every column name, in order, written over row 1 by ADD_COLUMN.
     */
    ArrayList<InventorySheetColumn> sheetColumnsArrayList;

    /**
     * Request codes used to tell apart the activity results that continue the account,
     * authorization and Play Services flows.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private static final int REQUEST_LOCATION = 1001;


    /**
     * Full read and write access to spreadsheets, needed because the task both reads values and
     * sends structural batch updates.
     */
    private static final String[] SCOPES = { SheetsScopes.SPREADSHEETS };
    private static final String PREF_ACCOUNT_NAME = "accountName";


    /**
     * Sets up the credential and the progress dialog. Entry methods rely on both, so they can only
     * run after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_google_sheet);
        mCallApiButton = (Button) findViewById(R.id.btn_getdata);
        addData=(Button)findViewById(R.id.btn_adddata);

        mOutputText = (TextView) findViewById(R.id.textView);

        // The application context is used for the database, preferences and toasts, so those calls
        // do not hold the activity itself.
        mContext = getApplicationContext();

        // The exponential backoff is attached to the credential for retries when obtaining tokens.
        // Scopes come from SCOPES.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait ...");
    }

    /**
     * Generic entry point needing only the spreadsheet id and name, for example GET_DATA to import
     * a sheet. Whatever action string is passed is dispatched as given.
     */
    public void performFunction(String action,String spreadsheetId, String spreadSheetName)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        getResultsFromApi();
    }



    /**
     * Stores the 0-based column index to remove from the remote sheet. Local column records are
     * not touched by the task.
     */
    public void deleteColoumn(String action,String spreadsheetId, String spreadSheetName, int columnNoToBeDeleted)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.columnNoToBeDeleted=columnNoToBeDeleted;

        getResultsFromApi();
    }

    /**
     * addColumnToSheet writes the whole list as row 1, so the list must carry every column name in
     * order, the new one included. columnNoToBeAdded is only stored.
     */
    public void addColumn(String action,String spreadsheetId, String spreadSheetName, int columnNoToBeAdded, ArrayList<InventorySheetColumn> sheetColumnsArrayList)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.columnNoToBeAdded=columnNoToBeAdded;
        this.sheetColumnsArrayList=sheetColumnsArrayList;

        getResultsFromApi();
    }

    /**
     * count is the grid row index where the row is inserted. stringSheetId is needed only if the
     * request fails and the row is kept offline.
     */
    public void addRow(String action, String spreadsheetId,String spreadSheetName,ArrayList<FieldIds> fieldIdsArrayList,int count,String stringSheetId)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.fieldIdsArrayList=fieldIdsArrayList;
        this.count=count;
        this.stringSheetId=stringSheetId;
        getResultsFromApi();
    }

    /**
     * stringSheetId names an existing local sheet whose records are deleted and rebuilt from the
     * remote data. activity is reloaded afterwards if it is a preview screen.
     */
    public void syncFromSheet(String action,String spreadsheetId,String spreadSheetName,String stringSheetId,Activity activity)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.stringSheetId=stringSheetId;
        this.activity=activity;
        getResultsFromApi();
    }

    /**
     * Pushes the offline rows stored under spreadsheetId. A preview activity passed in is reloaded
     * once the task ends.
     */
    public void syncToGoogleSheet(String action,String spreadsheetId,String spreadSheetName,String stringSheetId,Activity activity)
    {
        this.action=action;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.stringSheetId=stringSheetId;
        this.activity=activity;
        getResultsFromApi();
    }

    /**
     * The argument order differs from the other entry methods. Integer.parseInt throws
     * NumberFormatException for a non-numeric stringSheetId before any request starts.
     */
    public void deleteGoogleSheetRow(String spreadsheetId,String spreadSheetName,String stringSheetId, String action, int rowIndex, String formId,Activity activity,View rowView)
    {
        this.action=action;
        this.rowIndex=rowIndex;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.sheetId=Integer.parseInt(stringSheetId);
        this.formId=formId;
        this.activity=activity;
        this.rowView=rowView;
        getResultsFromApi();
    }

    /**
     * position is a string data-row position. fieldIdsArrayList goes to the remote row, and
     * databaseInsertionArrayList updates the local form formId only after the remote write
     * succeeds.
     */
    public void updateGoogleSheetRow(String action,String spreadsheetId,String spreadSheetName,String stringSheetId,String position,ArrayList<FieldIds> fieldIdsArrayList,ArrayList<FieldIds> databaseInsertionArrayList,String formId,Activity activity)
    {
        this.action=action;
        this.fieldIdsArrayList=fieldIdsArrayList;
        this.spreadsheetId=spreadsheetId;
        this.spreadsheetName=spreadSheetName;
        this.sheetId=Integer.parseInt(stringSheetId);
        this.position=position;
        this.formId=formId;
        this.databaseInsertionArrayList=databaseInsertionArrayList;
        this.activity=activity;

        getResultsFromApi();
    }

    /**
     * Checks three conditions in order. A missing Play Services or account starts a flow whose
     * activity result calls this method again. When the device is offline nothing happens and no
     * message is shown.
     */
    private void getResultsFromApi() {
        if (! isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (isDeviceOnline()) {
            // The action is passed as the task parameter, but the task still reads all other
            // inputs from the activity's fields when it runs.
            new MakeRequestTask(mCredential).execute(action);
        }
    }

    /**
     * Uses the account name saved by LocalSharedPrefs when there is one, so the picker is shown
     * only the first time. Without GET_ACCOUNTS it asks for the permission, and the annotation
     * reruns this method once the permission is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = LocalSharedPrefs.getAccountName(mContext);
            if (accountName != null && !accountName.isEmpty()) {
                mCredential.setSelectedAccountName(accountName);
                // Recursing now that an account is set passes the first two checks and goes on to
                // the connectivity check.
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * True only when an active network exists and reports itself connected. With no active network
     * getActiveNetworkInfo gives null, which yields false.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including states the user could fix.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Only user-resolvable errors show a dialog. For other errors the action is dropped silently.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * The dialog's outcome comes back to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES,
     * which retries on RESULT_OK.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                GoogleSheetsActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Routes results by request code. Retries happen only on RESULT_OK for Play Services, account
     * picking and authorization. Codes not matched earlier fall through to barcode scan parsing.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // Results with request code 41 and RESULT_OK are consumed without any action.
        if (requestCode == 41 && resultCode == RESULT_OK) {
        }
        else if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            if (resultCode == RESULT_OK) {
                getResultsFromApi();
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            // The chosen name is saved so chooseAccount can reuse it later. It is then set on the
            // credential, and the stored action is retried.
            if (resultCode == RESULT_OK && data != null &&
                    data.getExtras() != null) {
                String accountName =
                        data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    LocalSharedPrefs.saveAccountName(mContext, accountName);
                    mCredential.setSelectedAccountName(accountName);
                    getResultsFromApi();
                }
            }
        } else if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                getResultsFromApi();
            }
        }
        else if(requestCode== REQUEST_LOCATION && resultCode==RESULT_OK)
        {

        }
        else if (requestCode == 2 && resultCode==RESULT_OK) {
            // Request code 2 with RESULT_OK only logs the returned intent and shows a
            // shared-successfully toast.
            Log.d("Intent", "File Shared "+data);
            Toast.makeText(getApplicationContext(),R.string.file_shared_successfully,Toast.LENGTH_LONG).show();
        }
        else if(requestCode==INTENT_REQUEST_GET_IMAGES){
        }
        else
        {
            // parseActivityResult gives null for results that do not belong to a scan, so those
            // are dropped.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null){
                if (result.getContents() != null){
                    if(currentlySelectedEditText!=null) {
                        String textToBeAppended = result.getContents();
                        // The scan is appended to the field's current text: for example, "AB" with
                        // a scan of "12" becomes "AB12".
                        currentlySelectedEditText.selectAll();
                        currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + textToBeAppended);
                    }
                    else
                    {
                        // Reached only for a non-empty scan while no field is selected.
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }


    /**
     * Background worker for one action. Each getResultsFromApi call creates and executes a new
     * instance. It reads the outer activity's fields when it runs, not when it is created.
     */
    private class MakeRequestTask extends AsyncTask<String, Void, List<String>> {
        private com.google.api.services.sheets.v4.Sheets mService = null;
        /**
         * Set in the catch block of doInBackground and read by onCancelled to decide how to
         * recover.
         */
        private Exception mLastError = null;

        /**
         * Builds a Sheets client from Android's HTTP transport, Jackson JSON parsing and the
         * account credential, so each request is sent as the selected account.
         */
        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.sheets.v4.Sheets.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("Google Sheets API Android Quickstart")
                    .build();
        }

        /**
         * Background task to call Google Sheets API.
         * @param params the action to perform, as the first element.
         */
        @Override
        protected List<String> doInBackground(String... params) {
            // Each branch runs one operation. GET_DATA and SYNC_FROM_GOOGLE_SHEETS return their
            // own lists, and the others wrap a fixed success text as ["Message", text] once their
            // call returns without throwing.
            try {
                if(params[0]=="GET_DATA")
                {
                    return getDataFromApi();
                }
                else if(params[0]=="DELETE_COLUMN") {
                    deleteColumnFromSheet();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.msg_sheet_updated_successfully));
                    return arrMessage;
                }
                else if(params[0]=="ADD_COLUMN")
                {
                    addColumnToSheet();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.msg_sheet_updated_successfully));
                    return arrMessage;
                }
                else if(params[0]=="ADD_ROW")
                {
                    addRowToGoogleSheet();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.app_text_row_added_successfully));
                    return arrMessage;
                }
                else if(params[0]=="SYNC_FROM_GOOGLE_SHEETS")
                {
                    return syncFromGoogleSheets();
                }
                else if(params[0]=="SYNC_TO_GOOGLE_SHEETS")
                {
                    syncToGoogleSheets();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.app_text_sync_to_google_sheet));
                    return arrMessage;
                }
                else if(params[0]=="DELETE_ROW")
                {
                    deleteRowFromApi();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.app_text_row_deleted));
                    return arrMessage;
                }
                else if(params[0]=="UPDATE_ROW")
                {
                    updateGoogleSheetRow();
                    List<String> arrMessage=new ArrayList<>();
                    arrMessage.add("Message");
                    arrMessage.add(getString(R.string.app_text_row_updated_successfully));
                    return arrMessage;
                }

                // An action matching no branch returns null, so onPostExecute shows no result
                // toast.
                return null;

            } catch (Exception e) {
                            // Any failure becomes a list tagged "Exception". For Play Services and
                            // recoverable-auth errors only the tag is added, because a recovery
                            // flow is started instead of showing a message.
                            mLastError = e;
                            List<String> arrError=new ArrayList<>();
                            arrError.add("Exception");
                            if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                                // This runs on the background thread, so the dialog is shown on
                                // the main thread; the activity start below is issued from here.
                                final int connectionStatusCode = ((GooglePlayServicesAvailabilityIOException) mLastError)
                                        .getConnectionStatusCode();
                                // The Play Services dialog must be built and shown on the main
                                // thread, hence runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
                                    }
                                });
                            } else if (mLastError instanceof UserRecoverableAuthIOException) {
                                // Opens the consent screen. Its REQUEST_AUTHORIZATION result
                                // reruns getResultsFromApi, which repeats the stored action.
                                startActivityForResult(
                                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                                        GoogleSheetsActivity.REQUEST_AUTHORIZATION);

                                } else if (e instanceof GoogleJsonResponseException) {
                                // getDetails() is null for an HTTP error without JSON details;
                                // the exception's own message (its status line) is shown then.
                                GoogleJsonError details=((GoogleJsonResponseException)e).getDetails();
                                String message=details!=null ? details.getMessage() : e.getMessage();
                                arrError.add(message);
                                } else {
                                // An exception without a message is shown as a general failure.
                                arrError.add(e.getMessage()!=null ? e.getMessage() : getString(R.string.please_try_again));
                                }

                                // Keep the row offline so it can be synced later
                                if(params[0]=="ADD_ROW")
                                {
                                // Joins the row's values with "@#$" for offline storage. The i==0
                                // test keeps an empty first cell: "", "B" gives "@#$B", while "A",
                                // "B", "C" gives "A@#$B@#$C".
                                rowValues= new ArrayList<>();
                                int i=0;
                                String rowValuesString="";
                                for (FieldIds fieldIds: fieldIdsArrayList)
                                {
                                rowValues.add(fieldIds.getFieldValue());
                                if(rowValuesString.isEmpty() && i==0) {
                                rowValuesString = fieldIds.getFieldValue();
                                }
                                else
                                {
                                rowValuesString = rowValuesString +"@#$" + fieldIds.getFieldValue();
                                }
                                i++;
                                }

                                // The offline record is keyed by spreadsheetId, the parsed local
                                // sheet id and the form id from getLastInsertedFormId.
                                // syncToGoogleSheets later finds it by spreadsheetId.
                                int formId= dynamic_inventory_tables.getLastInsertedFormId(stringSheetId,mContext);
                                dynamic_inventory_tables.insertSingleOfflineRow(spreadsheetId,Integer.parseInt(stringSheetId),formId,rowValuesString,mContext);
                                }
                                // The message, where one was added, is the second element, which
                                // onPostExecute toasts.
                                return arrError;
                        }
        }

        /**
         * Imports a sheet as a new local sheet. The first row becomes the columns, all typed
         * "Text" and neither scannable nor unique, and every later row becomes one local record.
         * It then opens the main tabs and finishes this activity.
         */
        private List<String> getDataFromApi() throws IOException {
            // The range stops at column Z, so at most 26 columns are read and anything to the
            // right is ignored.
            ValueRange response = this.mService.spreadsheets().values()
                    .get(spreadsheetId, "A1:Z")
                    .execute();

            List<List<Object>> values = null;

            values = response.getValues();

            // A sheet with no values returns a message before anything is written locally.
            if(response.getValues()==null)
            {
                List<String> arrError=new ArrayList<>();
                arrError.add("Message");
                arrError.add(getString(R.string.app_text_sheet_is_empty));
                return arrError;
            }

            // An empty header row comes back as an empty first list. It is rejected because the
            // columns are built from that row.
            if (response.getValues() != null && response.getValues().get(0).size()==0) {
                List<String> arrError=new ArrayList<>();
                arrError.add("Message");
                arrError.add(getString(R.string.app_text_first_row_cannot_be_empty));
                return arrError;
            }
            
            // Set from the header length. Every data row is cut or padded to this many cells.
            int columns_count=0;

            dynamic_inventory_tables dynamicInventoryTables=null;


            for (int rowIndex = 0; rowIndex < values.size(); rowIndex++) {

                List row = values.get(rowIndex);
                
                    if(rowIndex==0) {
                        HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeHashMap = new HashMap<Integer, ArrayList<InventorySheetColumnType>>();
                        ArrayList<InventorySheetColumn> arrInventorySheetColumns = new ArrayList<>();

                        columns_count = row.size();

                        for (int i = 0; i < row.size(); i++) {
                            Object column = row.get(i);
                            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                            inventorySheetColumn.setColumn_name((String) column);
                            inventorySheetColumn.setColumn_type("Text");
                            inventorySheetColumn.setIsScannable("0");
                            inventorySheetColumn.setIs_unique("0");
                            arrInventorySheetColumns.add(inventorySheetColumn);

                            // Each column index maps to a null type list, because every imported
                            // column is plain text.
                            columnTypeHashMap.put(i, null);
                        }


                        String creationDateTime = CommonMethods.getCurrentDateTime();
                        // The new sheet record gets its id from the database. getLastInsertedId
                        // then reads it into sheetId, which the data rows below are tagged with.
                        table_inventory_sheets.insertNewSheet(mContext, spreadsheetName, creationDateTime, spreadsheetId);

                        sheetId = table_inventory_sheets.getLastInsertedId(mContext);


                        // The returned column ids define the columns of the per-sheet data table
                        // created next.
                        ArrayList<Integer> column_ids = table_inventory_sheets_columns.insertColumns(mContext, Integer.toString(sheetId), arrInventorySheetColumns, columnTypeHashMap, creationDateTime);

                        
                        dynamic_inventory_tables.createTable(mContext, Integer.toString(sheetId), column_ids, creationDateTime);



                        // Columns are fetched back to get their database ids. They are read by
                        // header position in the loop below, so the returned order must match the
                        // header.
                        inventorySheetColumnsArrayList = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(mContext, Integer.toString(sheetId));

                        dynamicInventoryTables=new dynamic_inventory_tables(mContext);
                    }
                    else
                    {
                        ArrayList<FieldIds> fieldIdsArrayList=new ArrayList<>();

                        // Short rows are padded because the API omits trailing empty cells. With a
                        // 3-column header, a row ["x"] becomes "x", "", "", and cells beyond the
                        // header are dropped.
                        for(int i=0;i<columns_count;i++) {
                            Object value;

                            if(row.size()>i)
                            {
                                value = row.get(i);
                            }
                            else
                            {
                                value = "";
                            }

                            FieldIds fieldIds = new FieldIds();

                            // The field id is the 1-based column number: column index 0 gets "1".
                            fieldIds.setFieldId(Integer.toString(i + 1));
                            fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                            fieldIds.setSheetId(Integer.toString(sheetId));
                            // The cast assumes string cells, which is what the default formatted
                            // rendering returns.
                            fieldIds.setFieldValue((String) value);

                            fieldIdsArrayList.add(fieldIds);
                        }
                        
                        // Reuses the table helper opened while handling the header, so all rows go
                        // through one connection.
                        if(dynamicInventoryTables!=null) {
                            dynamicInventoryTables.insertAllFormDataToDatabaseCopy(mContext, fieldIdsArrayList, CommonMethods.getCurrentDateTime());
                        }
                        else
                        {
                            dynamicInventoryTables = new dynamic_inventory_tables(mContext);
                            dynamicInventoryTables.insertAllFormDataToDatabaseCopy(mContext, fieldIdsArrayList, CommonMethods.getCurrentDateTime());
                        }
                    }


            }

            // Closes the helper. If the loop never opened one, one is created just to be closed.
            if(dynamicInventoryTables!=null)
                dynamicInventoryTables.dynamic_inventory_tables_close();
            else
            {
                dynamicInventoryTables=new dynamic_inventory_tables(mContext);
                dynamicInventoryTables.dynamic_inventory_tables_close();
            }

            // After the import, the user is sent to the main tabs and this activity is finished.
            startActivity(new Intent(GoogleSheetsActivity.this,MainTabActivity.class));
            finish();

            List<String> arrMessage=new ArrayList<>();
            arrMessage.add("Message");
            arrMessage.add(getString(R.string.app_text_sheet_added_successfully));
            return arrMessage;
        }


        /**
         * Writes the column names over row 1 starting at A1. Only as many cells as the list holds
         * are written.
         */
        private void addColumnToSheet() throws IOException {

            List<Object> columnValues = new ArrayList<>();
            for (InventorySheetColumn inventorySheetColumn : sheetColumnsArrayList)
            {
                columnValues.add(inventorySheetColumn.getColumn_name());
            }

            ValueRange valueRange=new ValueRange();
            // Arrays.asList wraps the names as a single row of values.
            valueRange.setValues(Arrays.asList(columnValues));

            this.mService.spreadsheets().values()
                    .update(spreadsheetId, "A1:Z", valueRange)
                    .setValueInputOption("RAW")
                    .execute();
        }

        /**
         * Inserts an empty row at 0-based grid index count and then writes the values into it.
         */
        private void addRowToGoogleSheet() throws IOException {

            // count is the number of local rows, the new one included. With a header in grid row 0
            // the new row is grid row count: one past the last data row. For example, count 3
            // gives grid index 3.
            int rowPosition=count;

            ValueRange valueRange=new ValueRange();

            List<Object> rowValues= new ArrayList<>();
            for (FieldIds fieldIds : fieldIdsArrayList) {
                rowValues.add(fieldIds.getFieldValue());
            }

            // One inner list means the ValueRange holds exactly one row.
            valueRange.setValues(Arrays.asList(rowValues));

            GridRange gridRange=new GridRange();
            gridRange.setStartRowIndex(rowPosition);
            // The end index is exclusive, so the range covers exactly one row.
            gridRange.setEndRowIndex(rowPosition+1);

            Request request=new Request();
            List<Request> requests= new ArrayList<>();

            InsertRangeRequest insertRangeRequest=new InsertRangeRequest();

            // Shifting by ROWS pushes existing rows down, so the insertion does not overwrite
            // data.
            request.setInsertRange(
                    insertRangeRequest.setRange(gridRange)
                    .setShiftDimension("ROWS"));
            requests.add(request);

            BatchUpdateSpreadsheetRequest batchUpdateSpreadsheetRequest=new BatchUpdateSpreadsheetRequest();
            batchUpdateSpreadsheetRequest.setRequests(requests);

            // The empty row must exist before the values are written, otherwise the write would
            // overwrite whatever row sits at that position.
            this.mService.spreadsheets().batchUpdate(spreadsheetId, batchUpdateSpreadsheetRequest).execute();

            // The A1 row number is 1-based, while rowPosition is a 0-based grid index. For example,
            // rowPosition 3 inserts at grid row 3 and writes to A4:Z, the inserted row.
            String range="A"+(rowPosition+1)+":Z";

            this.mService.spreadsheets().values()
                    .update(spreadsheetId, range, valueRange)
                    .setValueInputOption("RAW")
                    .execute();
        }


        /**
         * Rebuilds the local copy of an existing sheet from the remote one. It deletes the local
         * sheet record, columns and data table, then recreates them under the same id.
         */
        private List<String> syncFromGoogleSheets() throws IOException {
            // Reads the same A1:Z range as an import, so columns past Z are dropped on every sync
            // as well.
            ValueRange response = this.mService.spreadsheets().values()
                    .get(spreadsheetId, "A1:Z")
                    .execute();

            List<List<Object>> values = null;

            // Both empty checks return before the local delete, so an empty or header-less remote
            // sheet leaves the local copy intact.
            if(response.getValues()==null)
            {
                List<String> arrError=new ArrayList<>();
                arrError.add("Message");
                arrError.add(getString(R.string.app_text_sheet_is_empty));
                return arrError;
            }

            if (response.getValues() != null && response.getValues().get(0).size()==0) {
                List<String> arrError=new ArrayList<>();
                arrError.add("Message");
                arrError.add(getString(R.string.app_text_first_row_cannot_be_empty));
                return arrError;
            }
            
            int columns_count=0;

            table_inventory_sheets table_inventory_sheets=new table_inventory_sheets();
            table_inventory_sheets_columns table_inventory_sheets_columns=new table_inventory_sheets_columns();

            // Drop the local copy before rebuilding it from the sheet
            table_inventory_sheets.deleteAllRecordsOfSheet(GoogleSheetsActivity.this,stringSheetId);
            // Records and the data table are removed first, so the rebuild below cannot mix old
            // and new rows.
            table_inventory_sheets_columns.deleteAllRecordsOfSheetId(getApplicationContext(),stringSheetId);
            dynamic_inventory_tables.deleteSheetTable(getApplicationContext(),stringSheetId);

            // The sheet's folder, named by stringSheetId as syncFromSheet sets it.
            CommonMethods.deleteSheetFolder(mContext,stringSheetId);
            values = response.getValues();
            dynamic_inventory_tables dynamicInventoryTables=null;

            for (int rowIndex = 0; rowIndex < values.size(); rowIndex++) {

                List row = values.get(rowIndex);
                
                    if(rowIndex==0) {
                        HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypeHashMap = new HashMap<Integer, ArrayList<InventorySheetColumnType>>();
                        ArrayList<InventorySheetColumn> arrInventorySheetColumns = new ArrayList<>();

                        columns_count = row.size();

                        for (int i = 0; i < row.size(); i++) {
                            Object column = row.get(i);
                            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                            inventorySheetColumn.setColumn_name((String) column);
                            inventorySheetColumn.setColumn_type("Text");
                            inventorySheetColumn.setIsScannable("0");
                            inventorySheetColumn.setIs_unique("0");
                            arrInventorySheetColumns.add(inventorySheetColumn);

                            columnTypeHashMap.put(i,null);
                        }


                        String creationDateTime= CommonMethods.getCurrentDateTime();
                        // The explicit stringSheetId argument makes the new record reuse the old
                        // id instead of getting a fresh one.
                        table_inventory_sheets.insertNewSheet(mContext,stringSheetId,spreadsheetName,creationDateTime,spreadsheetId);

                        // The sheet is inserted again under its own id, so its columns and table
                        // below, and the preview that reloads it, keep stringSheetId (the highest id
                        // is another sheet's once a newer sheet exists).
                        
                        ArrayList<Integer> column_ids= table_inventory_sheets_columns.insertColumns(mContext,stringSheetId,arrInventorySheetColumns,columnTypeHashMap,creationDateTime);

                        
                        dynamic_inventory_tables.createTable(mContext,stringSheetId,column_ids,creationDateTime);


                        // As in the import, these columns are indexed by header position when rows
                        // are mapped.
                        inventorySheetColumnsArrayList=table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(mContext,stringSheetId);

                        dynamicInventoryTables=new dynamic_inventory_tables(mContext);
                    }
                    else
                    {
                        ArrayList<FieldIds> fieldIdsArrayList=new ArrayList<>();

                        // Pads or cuts rows to the header length, exactly as the import does.
                        for(int i=0;i<columns_count;i++) {
                            Object value;

                            if(row.size()>i)
                            {
                                value = row.get(i);
                            }
                            else
                            {
                                value = "";
                            }

                            FieldIds fieldIds = new FieldIds();

                            fieldIds.setFieldId(Integer.toString(i + 1));
                            fieldIds.setColumnId(inventorySheetColumnsArrayList.get(i).getId());
                            // Rows are tagged with the reused id, not with a newly generated one.
                            fieldIds.setSheetId(stringSheetId);
                            fieldIds.setFieldValue((String) value);

                            fieldIdsArrayList.add(fieldIds);
                        }
                        
                        if(dynamicInventoryTables!=null) {
                            dynamicInventoryTables.insertAllFormDataToDatabaseCopy(mContext, fieldIdsArrayList, CommonMethods.getCurrentDateTime());
                        }
                        else
                        {
                            dynamicInventoryTables = new dynamic_inventory_tables(mContext);
                            dynamicInventoryTables.insertAllFormDataToDatabaseCopy(mContext, fieldIdsArrayList, CommonMethods.getCurrentDateTime());
                        }
                    }

            }

            if(dynamicInventoryTables!=null)
                dynamicInventoryTables.dynamic_inventory_tables_close();
            else
            {
                dynamicInventoryTables=new dynamic_inventory_tables(mContext);
                dynamicInventoryTables.dynamic_inventory_tables_close();
            }

            // onPostExecute shows this text and reloads the preview activity if that is the
            // caller.
            List<String> arrMessage=new ArrayList<>();
            arrMessage.add("Message");
            arrMessage.add(getString(R.string.app_text_sync_from_google_sheet));
            return arrMessage;
        }

        /**
         * Writes each offline row over its own row number rather than inserting it. The offline
         * records are cleared only after every write succeeds. If a write throws, all of them
         * remain, and the rows already written are simply overwritten with the same values on the
         * next sync.
         */
        private void syncToGoogleSheets() throws IOException {
            ArrayList<OfflineSheets> offlineSheetsArrayList= table_inventory_sheets_offline_rows.fetchSheetsByGoogleSheetId(mContext,spreadsheetId);
            for (OfflineSheets offlineSheets : offlineSheetsArrayList){
                ValueRange valueRange=new ValueRange();

                List<Object> rowValues= new ArrayList<>();

                String[] cellValues;
                // split takes a regex, so $ is escaped. "A@#$B" gives ["A", "B"], and Java's split
                // drops trailing empty strings, so "A@#$" gives ["A"].
                cellValues = offlineSheets.getRow_data().split("@#\\$");

                for(String value : cellValues){
                    rowValues.add(value);

                }
                valueRange.setValues(Arrays.asList(rowValues));

                // row_id plus 1 gives the 1-based A1 row: a row_id of 3 writes to A4:Z.
                String range="A"+(offlineSheets.getRow_id()+1)+":Z";

                this.mService.spreadsheets().values()
                        .update(spreadsheetId, range, valueRange)
                        .setValueInputOption("RAW")
                        .execute();

            }
       // Deletes every offline record for this spreadsheet in one call, after the loop.
       table_inventory_sheets_offline_rows.deleteAllRecordsOfSheetById(mContext,spreadsheetId);

        }

        /**
         * Deletes one row remotely and then its local copies. If the remote call throws, the local
         * form record and the offline record stay in place.
         */
        private void deleteRowFromApi() throws IOException  {

            GridRange gridRange=new GridRange();
            // The +1 skips the header: data position 0 is grid row 1, which is A2 in A1 notation.
            gridRange.setStartRowIndex(rowIndex+1);
            gridRange.setEndRowIndex(rowIndex+2);

            Request request=new Request();
            List<Request> requests= new ArrayList<>();

            DeleteRangeRequest deleteRangeRequest=new DeleteRangeRequest();

            // Shifting ROWS moves later rows up, closing the gap.
            request.setDeleteRange(
                    deleteRangeRequest.setRange(gridRange)
                            .setShiftDimension("ROWS"));
            requests.add(request);

            BatchUpdateSpreadsheetRequest batchUpdateSpreadsheetRequest=new BatchUpdateSpreadsheetRequest();
            batchUpdateSpreadsheetRequest.setRequests(requests);

            this.mService.spreadsheets().batchUpdate(spreadsheetId, batchUpdateSpreadsheetRequest).execute();

            // Removes the local record of this row by its form id within the local sheet's table.
            dynamic_inventory_tables.deleteAllRecordsOfForm(mContext,String.valueOf(sheetId),formId);

            // The offline record is matched by the same grid index that was deleted remotely.
            table_inventory_sheets_offline_rows.deleteAllRecordsOfSheetByIdAndRowId(mContext,spreadsheetId,rowIndex+1);

        }


        /**
         * Overwrites one remote row in place, then updates the local record only if the API
         * reports updated rows.
         */
        private void updateGoogleSheetRow() throws IOException {

            // Adding 2 accounts for the header row and 1-based numbering: position "0" writes to
            // A2:Z, and "4" to A6:Z.
            String range="A"+String.valueOf(Integer.parseInt(position)+2)+":Z";

            rowValues=  new ArrayList<>();
            for (FieldIds fieldIds : fieldIdsArrayList) {
                rowValues.add(fieldIds.getFieldValue());
            }

            ValueRange valueRange=new ValueRange();
            valueRange.setValues(Arrays.asList(rowValues));

            UpdateValuesResponse result = this.mService.spreadsheets().values()
                    .update(spreadsheetId, range, valueRange)
                    .setValueInputOption("RAW")
                    .execute();

            // The local update depends on the remote result, so a write that changes no rows
            // leaves the local data and message unchanged.
            if(result.getUpdatedRows().intValue()>0)
            {
                dynamic_inventory_tables.updateAllFormDataToDatabase(mContext,databaseInsertionArrayList,CommonMethods.getCurrentDateTime(),formId);
                message=getString(R.string.app_text_row_updated_successfully);
            }
        }

        /**
         * Removes one column from the remote sheet only. The local column records are not touched
         * here.
         */
        private void deleteColumnFromSheet() throws IOException {

            GridRange gridRange=new GridRange();
            // A 0-based index with an exclusive end: 2 deletes column C.
            gridRange.setStartColumnIndex(columnNoToBeDeleted);
            gridRange.setEndColumnIndex(columnNoToBeDeleted+1);

            Request request=new Request();
            List<Request> requests= new ArrayList<>();

            DeleteRangeRequest deleteRangeRequest=new DeleteRangeRequest();

            // Shifting COLUMNS moves later columns left.
            request.setDeleteRange(
                    deleteRangeRequest.setRange(gridRange)
                    .setShiftDimension("COLUMNS"));
            requests.add(request);

            BatchUpdateSpreadsheetRequest batchUpdateSpreadsheetRequest=new BatchUpdateSpreadsheetRequest();
            batchUpdateSpreadsheetRequest.setRequests(requests);

            this.mService.spreadsheets().batchUpdate(spreadsheetId, batchUpdateSpreadsheetRequest).execute();
        }

        /**
         * Shows the shared dialog unless it is already up. Any exception while showing it is
         * swallowed, so the request still runs.
         */
        @Override
        protected void onPreExecute() {
            try{
                if (mProgress != null) {
                    if (!mProgress.isShowing()) {
                        mProgress.show();
                    }
                }
            }catch(Exception e ){

            }

        }

        /**
         * Dismisses the dialog, toasts the second element for either tag, then toasts message. It
         * then calls back the caller based on action and activity type. Any exception in this
         * sequence is swallowed, which skips the remaining steps.
         */
        @Override
        protected void onPostExecute(List<String> output) {
            try{
                if (mProgress != null) {
                    if (mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
                if (output != null) {
                    if(output.get(0).equalsIgnoreCase("Exception"))
                    {
                        Toast.makeText(getApplicationContext(), output.get(1).toString(), Toast.LENGTH_LONG).show();
                    }
                    if(output.get(0).equalsIgnoreCase("Message"))
                    {
                        Toast.makeText(getApplicationContext(), output.get(1).toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if(message!=null && !message.isEmpty()){
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

                // DELETE_ROW on a preview screen asks it to animate away the row at rowIndex for
                // formId.
                if(activity!=null && activity instanceof InventoryPreviewSheetActivity && action.equalsIgnoreCase("DELETE_ROW")) {
                    ((InventoryPreviewSheetActivity) activity).removeListItemAnimation(rowView,rowIndex,formId);
                }
                else if(action.equalsIgnoreCase("SYNC_FROM_GOOGLE_SHEETS")|| action.equalsIgnoreCase("SYNC_TO_GOOGLE_SHEETS"))
                {
                    // After either sync direction, a preview caller reloads so it shows the
                    // current data.
                    if(activity instanceof InventoryPreviewSheetActivity)
                    {
                        ((InventoryPreviewSheetActivity)activity).reloadPreviewSheetActivity();
                    }
                }
                else if(activity instanceof InventoryEditRowActivity && action.equalsIgnoreCase("UPDATE_ROW"))
                {
                    // After UPDATE_ROW from the edit screen, opens the preview with the local id,
                    // name and remote id as extras, then finishes this activity.
                    Intent previewSheetIntent= new Intent(activity, InventoryPreviewSheetActivity.class);
                    previewSheetIntent.putExtra("sheetId", String.valueOf(sheetId));
                    previewSheetIntent.putExtra("sheetName",spreadsheetName);
                    previewSheetIntent.putExtra("google_sheet_id",spreadsheetId);
                    startActivity(previewSheetIntent);
                    finish();
                }
            }catch(Exception e ){

            }


        }

        /**
         * Handles cancellation the way the catch block handles errors: the Play Services dialog,
         * the consent screen, or the error text in mOutputText. With no recorded error it shows a
         * cancelled note.
         */
        @Override
        protected void onCancelled() {
            // hide keeps the dialog object, so a later task can show it again.
            mProgress.hide();
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            GoogleSheetsActivity.REQUEST_AUTHORIZATION);
                } else {
                    // The error text is shown in the activity's text view, not as a toast.
                    mOutputText.setText("The following error occurred:\n"
                            + mLastError.getMessage());
                }
            } else {
                mOutputText.setText("Request cancelled.");
            }
        }
    }
}
