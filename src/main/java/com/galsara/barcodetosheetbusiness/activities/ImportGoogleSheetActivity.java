/*
 * Lets the user type a spreadsheet ID and sheet name, then fetch that sheet through
 * performFunction inherited from GoogleSheetsActivity, but only once a purchase flag in
 * LocalSharedPrefs is set. Without the flag, the fetch button binds the in-app billing service
 * instead, and BillingServiceConnection then starts a GetSKUDetailsTask. The purchase result comes
 * back through onActivityResult, which sets the flag when the product ID matches. A floating
 * button opens the barcode scanner, and the scanned text is appended to whichever of the two
 * fields last received focus, tracked in currentlySelectedEditText.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.github.clans.fab.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.GetSKUDetailsTask;
import com.galsara.barcodetosheetbusiness.classes.GoogleSheetsActivity;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ImportGoogleSheetActivity extends GoogleSheetsActivity implements EasyPermissions.PermissionCallbacks {
    private static final int INTENT_REQUEST_GET_IMAGES = 5000;
    private static final long FASTEST_INTERVAL = 5000;
    private static final long INTERVAL = 10000;
    private static final int REQUEST_LOCATION = 1006;
    /**
     * Only an OK result with this code is handed to the parent's onActivityResult; a failed
     * account pick falls through to the scan parser at the end of the chain.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private Button mCallApiButton;
    GoogleAccountCredential mCredential;
    private TextView mOutputText;
    EditText editTextSheetId, editTextSheetName;
    String spreadsheetId;
    int sheetId = 0;
    boolean isLocationNeeded = false;

    Context mContext;
    private ImageView imageViewHelp;
    Button addData;
    FloatingActionButton filterFloatingActionButtonScanItem;

    /**
     * Set by the focus listeners and read by both the scan button and the scan result; it stays
     * null until one of the fields has gained focus.
     */
    EditText currentlySelectedEditText;
    boolean isBeepEnabled;
    private ArrayList<InventorySheetColumn> inventorySheetColumnsArrayList = new ArrayList<>();
    String spreadsheetName;
    /**
     * Passed to performFunction as the operation name; each fetch click resets it to "GET_DATA".
     */
    public String action = "GET_DATA";
    /**
     * Assigned when the billing service connects and set back to null on disconnect.
     */
    private IInAppBillingService mService;

    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_google_sheet);

        mCallApiButton = (Button) findViewById(R.id.btn_getdata);
        addData = (Button) findViewById(R.id.btn_adddata);

        mOutputText = (TextView) findViewById(R.id.textView);

        mContext = this.getApplicationContext();

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please wait ...");


        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageViewHelp = (ImageView) findViewById(R.id.imageViewHelp);
        imageViewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/b2s-faq"));
                startActivity(intent);
            }
        });

        filterFloatingActionButtonScanItem = (FloatingActionButton) findViewById(R.id.filterFloatingActionButtonScanItem);
        mCallApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase flag decides the path: fetch the sheet, or start buying the
                // feature.
                if(LocalSharedPrefs.getIsGoogleSreadsheetPurchased(mContext)) {
                    // editTextSheetId and editTextSheetName are only assigned further down in
                    // onCreate, which works because a click can only be handled after onCreate has
                    // returned.
                    spreadsheetId = editTextSheetId.getText().toString().trim();
                    spreadsheetName = editTextSheetName.getText().toString().trim();
                    // Both trimmed values must be non-empty, so input made only of spaces also
                    // gets the "Please fill details" toast.
                    if (!spreadsheetId.isEmpty() && !spreadsheetName.isEmpty()) {
                        action = "GET_DATA";
                        mCallApiButton.setEnabled(false);
                        mOutputText.setText("");
                        performFunction(action, spreadsheetId, spreadsheetName);
                        // The button is re-enabled as soon as performFunction returns, so it stays
                        // disabled only while that call runs on this thread.
                        mCallApiButton.setEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please fill details", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Not purchased yet: start the in-app purchase flow
                    InAppBilling inAppBilling = InAppBilling.getInstance(mContext);
                    // Binding finishes asynchronously, and onServiceConnected then looks up the
                    // product details for the purchase.
                    inAppBilling.bindService(ImportGoogleSheetActivity.this, new BillingServiceConnection());
                }
            }
        });



        editTextSheetId = (EditText) findViewById(R.id.editTextSheetId);
        editTextSheetName = (EditText) findViewById(R.id.editTextSheetName);
        editTextSheetId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextSheetId.requestFocus();

            }
        });

        editTextSheetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextSheetName.requestFocus();
            }
        });

        editTextSheetId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    currentlySelectedEditText = editTextSheetId;
                }
            }
        });

        editTextSheetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentlySelectedEditText = editTextSheetName;
            }
        });


        filterFloatingActionButtonScanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ImportGoogleSheetActivity.this);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                if (currentlySelectedEditText != null){
                    // The focused field's hint goes to the scanner as the "column_name" extra; if
                    // no field has been focused, the extra is left out.
                    integrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }
                integrator.setPrompt(getString(R.string.msg_scan_barcode));
                // Camera 0 is requested, with beeping set from isBeepEnabled and rotation left
                // unlocked.
                integrator.setCameraId(0);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the in-app purchase flow
        if (requestCode == 787) {
            // The response code and purchase extras are read before resultCode is checked, so they
            // are taken from the intent even when the purchase did not succeed.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    // The flag is saved only when the result is OK and the purchase JSON has a
                    // productId equal, ignoring case, to the SKU string resource; a JSON parse
                    // error is swallowed and leaves the flag as it was.
                    JSONObject jo = new JSONObject(purchaseData);
                    if(jo.has("productId") && jo.getString("productId").equalsIgnoreCase(getString(R.string.sku_googleSpreadsheet_purchse))) {
                        LocalSharedPrefs.saveIsGoogleShreadsheetPurchased(mContext, true);
                    }
                } catch (JSONException e) {
                }
            }
        }
        // This chain is separate from the purchase check above, so a purchase result is also
        // examined here and ends up in the final else branch.
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            // Nothing to do for a location result
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.d("Intent", "File Shared " + data);
            Toast.makeText(getApplicationContext(), R.string.file_shared_successfully, Toast.LENGTH_LONG).show();

        } else if (requestCode == INTENT_REQUEST_GET_IMAGES) {
            // Nothing to do for an image pick result
        } else {
            // Any request code not matched above lands here, including the account-picker and
            // location codes when their result is not OK; a null result or null contents, as with
            // a cancelled scan, does nothing.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    if (currentlySelectedEditText != null){
                        String barcodeData = result.getContents();
                        currentlySelectedEditText.selectAll();
                        // The scan is appended, not substituted: a field holding "AB" and a scan
                        // of "123" end up as "AB123".
                        currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + barcodeData);
                    }else{
                        // With no field focused, the scan result is passed on to the parent's
                        // handler instead.
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }

            }

        }
    }


    /**
     * Connection callback for the billing bind made by the fetch button; it uses the enclosing
     * activity's mService field.
     */
    public class BillingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Closes the progress dialog held by the shared CustomView instance once the bind
            // succeeds, and again on disconnect.
            CustomView.getInstance(getApplicationContext()).dismissProgressDialog();
            // The task receives the activity, the application context and the live service, so it
            // must run after mService has been assigned.
            GetSKUDetailsTask getSKUDetailsTask = new GetSKUDetailsTask(ImportGoogleSheetActivity.this, getApplicationContext(), mService);
            getSKUDetailsTask.execute();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            CustomView.getInstance(getApplicationContext()).dismissProgressDialog();
        }
    }
}
