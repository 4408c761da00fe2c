/*
 * Builds a data-entry form at run time from one enterprise sheet's column definitions in Firebase,
 * checks each entry, and pushes it as a new row under the sheet's stored values. A column listener
 * stays attached and rebuilds the form whenever the definitions change. Each row's input view
 * takes the column's 1-based position as its view id, and three FieldIds lists map those ids back
 * to column ids for checking and saving. Text fields can be filled by a barcode scanner and
 * location columns by fused location updates, while a one-second background thread keeps "Current
 * Date and Time" fields current. The options menu previews the sheet, exports it, or uploads it to
 * Dropbox or Google Drive after signing in.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dropbox.core.android.Auth;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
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
import com.galsara.barcodetosheetbusiness.classes.DriveServiceHelper;
import com.galsara.barcodetosheetbusiness.classes.DropboxClientFactory;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.LatitudeLongitude;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.listeners.PermissionListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own fused-location listener and Google API connection callback, so the client built
 * in getLocation reports connection and position changes straight back into this screen.
 */
public class EnterpriseSheetEntryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code under which the Google sign-in result returns to onActivityResult; it differs
     * from 41, 2 and REQUEST_LOCATION, so the branches there cannot overlap.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    Context mContext;
    @BindView(R.id.linearLayoutForm)
    LinearLayout mainLayoutContainer;
    @BindView(R.id.filterFloatingActionButtonScanItem)
    FloatingActionButton filterFloatingActionButtonScanItem;

    @BindView(R.id.filterFloatingActionButtonAddItem)
    FloatingActionButton filterFloatingActionButtonAddItem;

    @BindView(R.id.filterFloatingActionButtonClearItem)
    FloatingActionButton filterFloatingActionButtonClearItem;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Target of scanned text. It is set to column 1's field when that field is text or number,
     * then to any field the user touches or that gains focus on a scannable column, and it moves
     * forward after each scan.
     */
    EditText currentlySelectedEditText;
    /**
     * Cleared by any failed check in checkUniqueConstraint, checkIsUniqueValueForEditext or
     * entryDataIntoSheets, and set back to true only in checkUniqueConstraint, so one bad field
     * blocks the write for the whole submit.
     */
    boolean success = true;
    /**
     * Recomputed on each entryDataIntoSheets call; it is false while any EditText-based column
     * still waits for its uniqueness result.
     */
    boolean isAllValidated = true;

    /**
     * Points at sheet_values/<enterprise>/<sheet>; entryDataIntoSheets sets it and uses it for
     * both the push key and the write.
     */
    private DatabaseReference mDatabaseRef;

    /**
     * Assigned together with valueEventListener in onCreate, so onDestroy can take a non-null
     * listener as proof that this reference is set too.
     */
    private DatabaseReference mDatabaseColumn;

    private ValueEventListener valueEventListener;
    public String sheetName = "";
    public String sheetId = "";

    /**
     * Column definitions in the order the database returned them. The view built for element i
     * gets id i + 1, which is why every lookup elsewhere uses the parsed field id minus one.
     */
    ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList = new ArrayList<>();
    /**
     * One entry per EditText-based column (text, number, e-mail, web, date, time, auto-filled and
     * location types), pairing the view id with the column id; the spinner and radio-group lists
     * below do the same for "dropdown" and "Radio buttons" columns.
     */
    ArrayList<FieldIds> fieldIdsArrayList = new ArrayList<>();
    ArrayList<FieldIds> fieldIdsArrayListSpinner = new ArrayList<>();
    ArrayList<FieldIds> fieldIdsArrayListRadioGroup = new ArrayList<>();
    ArrayList<FieldIds> fieldIdsArrayListALL = new ArrayList<>();

    /**
     * Passed to setTextSize(float), which takes scaled pixels, so labels and fields are drawn at
     * 17 sp.
     */
    int textSize = 17;

    /**
     * Created in onCreate only for users with neither paid tier, so it stays null for the others.
     */
    private InterstitialAd mInterstitialAd;

    private String enterpriseId = "";
    /**
     * Set to true only by createViewByCode when a latitude or longitude column is built; nothing
     * in this class sets it back to false.
     */
    boolean isLocationNeeded = false;
    DriveServiceHelper mDriveServiceHelper;
    /**
     * Request code for the location-settings dialog opened in getLocation; an OK result leads to
     * getLastLocation.
     */
    private final static int REQUEST_LOCATION = 1001;
    /**
     * 10 000 ms preferred and 5 000 ms fastest update interval, used by createLocationRequest; the
     * settings check in getLocation builds its own 30 s / 5 s request.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Built by createLocationRequest the first time updates are requested; onConnected takes a
     * non-null value as a sign that updates were requested before.
     */
    private LocationRequest mLocationRequest;
    /**
     * Location client built once in getLocation, disconnected in onStop and connected again in
     * onResume.
     */
    private GoogleApiClient googleApiClient;
    private LatitudeLongitude latitudeLongitude;
    /**
     * Sheet id and name stored by requestSignIn on the first Drive sign-in; later Drive uploads
     * from this screen reuse these values rather than new arguments.
     */
    private String uploadDriveSheetId;
    private String uploadSheetDriveName;
    private GoogleApiClient googleApiClientDriveScope;
    /**
     * True only while a Dropbox sign-in started from the menu is still outstanding; onResume
     * finishes the upload and clears it.
     */
    boolean uploadToDropbox = false;
    private AlertDialog alertDialog;
    Location mLastLocation;
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the default preferences under "example_switch"; it decides
     * whether the scanner beeps.
     */
    boolean isBeepEnabled;
    /**
     * Background thread that refreshes the "Current Date and Time" fields once a second; onDestroy
     * clears this field to end it.
     */
    private Thread refreshThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_sheet_entry);
        mContext = this;
        // Binding must follow setContentView, since ButterKnife looks up the @BindView fields in
        // the layout just inflated.
        ButterKnife.bind(this);
        // Both extras are expected: the name becomes the toolbar subtitle and the export file
        // names, and the id keys every database path used here.
        sheetName = getIntent().getStringExtra("sheetName");
        sheetId = getIntent().getStringExtra("sheetId");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(sheetName);
        setTitle(R.string.title_activity_enter_data_to_sheets);
        checkCompatibilityMode();
        // Without both a name and an id there is no column path to listen on, so the form stays
        // empty and only a message is shown.
        if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
            enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
            // The progress dialog stays up until the first onDataChange or onCancelled dismisses
            // it.
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.message_loading_column_data), this);

            // Column definitions live at sheet_columns/<enterpriseId>/<sheetId>, one child per
            // column.
            mDatabaseColumn = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
            // This listener stays attached until onDestroy, so every change to the columns runs it
            // again: the column list, the field lists and the form are built again from scratch.
            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sheetColumnsArrayList.clear();
                    fieldIdsArrayList.clear();
                    fieldIdsArrayListSpinner.clear();
                    fieldIdsArrayListRadioGroup.clear();
                    // Old rows must go before the rebuild: the new views reuse ids 1..n, and a
                    // leftover view with the same id could be the one findViewById returns.
                    mainLayoutContainer.removeAllViews();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Each child is mapped onto EnterpriseSheetColumns by Firebase's bean
                        // mapping, and its position in this loop fixes its view id.
                        EnterpriseSheetColumns enterpriseSheetColumns = child.getValue(EnterpriseSheetColumns.class);
                        sheetColumnsArrayList.add(enterpriseSheetColumns);
                    }
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    createLayoutByCode();
                    // Gray backgrounds come after the build, because fillGrayColorInDisabled finds
                    // views by the ids createLayoutByCode has just assigned.
                    fillGrayColorInDisabled();
                    // The buttons get their click listeners again after every rebuild;
                    // setOnClickListener replaces the previous one, so repeated changes do not
                    // stack handlers.
                    filterFloatingActionButtonAddItemClick();
                    filterFloatingActionButtonClearItemClick();
                    filterFloatingActionButtonScanItemClick();
                    // createLayoutByCode has just set isLocationNeeded if a location column
                    // exists, so this check must come after the build.
                    if (isLocationNeeded) {
                        getLocation();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read the dialog goes away and the form is left as it was.
                    CustomView.getInstance(mContext).dismissProgressDialog();
                }
            };
            mDatabaseColumn.addValueEventListener(valueEventListener);
        } else {
            Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
            Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
        }
        // Ads are set up only when the user has neither the premium nor the pro plus flag.
        if (!LocalSharedPrefs.getIsPremiumUser(mContext) && !LocalSharedPrefs.getIsProPlusUser(mContext)) {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The beep setting is read once here, so a change made elsewhere takes effect only when
        // this screen is created again.
        isBeepEnabled = sharedPreferences.getBoolean("example_switch", false);
        // The thread loops while the field refreshThread still points to it. onDestroy sets that
        // field to null and interrupts it, which ends the inner loop and then the outer one.
        refreshThread = new Thread() {
            @Override
            public void run() {
                // The thread keeps a reference to itself so the outer loop can compare it with the
                // field that onDestroy clears.
                Thread thread = Thread.currentThread();
                while (refreshThread == thread) {
                    try {
                        while (!isInterrupted()) {
                            // Sleeping first means the first refresh comes one second after start;
                            // an interrupt during the sleep throws and leaves the inner loop at
                            // once.
                            Thread.sleep(1000);
                            // Refresh the "Current Date and Time" fields every second
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateEditText();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        refreshThread.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sheet_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both references are built on every menu tap, even for items that do not use them; one
        // addresses the sheet's columns, the other its stored rows.
        int id = item.getItemId();
        final DatabaseReference refColumns;
        final DatabaseReference refValues;
        refColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
        refValues = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);
        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            // Up closes this screen and returns true at once; every other item falls through to
            // the superclass result at the end.
            finish();
            return true;
        }
        // Preview opens EnterprisePreviewActivity with the same sheet id and name extras this
        // screen received.
        if (id == R.id.action_preview_sheet) {
            showInterstitials();
            Intent intent = new Intent(this, EnterprisePreviewActivity.class);
            intent.putExtra("sheetId", sheetId);
            intent.putExtra("sheetName", sheetName);
            startActivity(intent);
        }
        if (id == R.id.action_export_sheet_to_csv_mail) {
            showInterstitials();
            // The file name is the sheet name with spaces removed, so "Stock List" becomes
            // "StockList.csv"; the format and the "EMAIL" or "NOTIFY_USER" mode strings go to
            // createDataToExportFile as they are.
            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".csv", "CSV", "EMAIL", null);
        }
        if (id == R.id.action_export_sheet_to_xml_mail) {
            showInterstitials();
            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".xml", "XML", "EMAIL", null);
        }
        if (id == R.id.action_export_sheet_to_xlsx_mail) {
            showInterstitials();

            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".xlsx", "XLSX", "EMAIL", null);
        }
        if (id == R.id.action_export_sheet_to_csv) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".csv", "CSV", "NOTIFY_USER", null);
            showInterstitials();
        }
        if (id == R.id.action_export_sheet_to_xml) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".xml", "XML", "NOTIFY_USER", null);
            showInterstitials();
        }
        if (id == R.id.action_export_sheet_to_xlsx) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, refColumns, refValues, this, sheetName.replace(" ", "") + ".xlsx", "XLSX", "NOTIFY_USER", null);
            showInterstitials();
        }
        if (id == R.id.action_upload_to_dropbox) {
            // The flag is raised before any branch, and both branches that reach the file-type
            // chooser clear it at once, so it stays true only when the Dropbox sign-in is started.
            uploadToDropbox = true;
            SharedPreferences prefs = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            // A token saved by an earlier sign-in lets the upload start without signing in again.
            String accessToken = prefs.getString("access-token", null);
            if (accessToken == null) {
                // Auth.getOAuth2Token gives the token of a finished Dropbox sign-in, or null when
                // none has finished; a token found here is saved for later taps.
                accessToken = Auth.getOAuth2Token();
                if (accessToken != null) {
                    //noinspection ConstantConditions
                    prefs.edit().putString("access-token", accessToken).apply();
                    DropboxClientFactory.init(accessToken);
                    CommonMethods.showFileTypeDropboxEnterprise(this, sheetName, sheetId);
                    uploadToDropbox = false;
                } else {
                    // Opens the Dropbox sign-in; when the user comes back, onResume sees
                    // uploadToDropbox and completes the upload.
                    Auth.startOAuth2Authentication(mContext, getString(R.string.app_key));
                }
            } else {
                DropboxClientFactory.init(accessToken);
                CommonMethods.showFileTypeDropboxEnterprise(EnterpriseSheetEntryActivity.this, sheetName, sheetId);
                uploadToDropbox = false;
            }
        }
        if (id == R.id.action_upload_to_google_drive) {
            // A Drive upload goes through Google sign-in first unless a Drive helper already
            // exists from an earlier sign-in.
            requestSignIn(sheetName, sheetId);
        }
        // Items other than Up return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no Drive helper yet, it stores the sheet id and name for handleSignInResult and starts
     * Google sign-in asking for the email and the DRIVE_FILE scope; the result returns under
     * REQUEST_CODE_SIGN_IN. Once the helper exists it opens the file-type chooser at once, using
     * the stored name and id rather than the arguments.
     */
    public void requestSignIn(String sheetName, String sheetId) {
        if (mDriveServiceHelper == null) {
            uploadDriveSheetId = sheetId;
            uploadSheetDriveName = sheetName;
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
            startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } else {
            CommonMethods.showFileTypeGoogleDriveEnterprise(EnterpriseSheetEntryActivity.this, uploadSheetDriveName, uploadDriveSheetId, mDriveServiceHelper);
        }

    }

    @Override
    protected void onStop() {
        // The location client is disconnected while the screen is hidden; onResume connects it
        // again when location is needed.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (valueEventListener != null) {
            // Removing the column listener keeps later column changes from rebuilding the form of
            // a destroyed screen.
            mDatabaseColumn.removeEventListener(valueEventListener);
        }
        // The refresh thread runs while the screen lives. With refreshThread cleared first, the
        // interrupt ends both of its loops.
        Thread refresh = refreshThread;
        refreshThread = null;
        refresh.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The compatibility snackbar is checked on every return to the screen, not only at
        // creation.
        checkCompatibilityMode();
        // The screen name is recorded twice, by the app's own tracker and by Firebase Analytics.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Enter Data in Sheet-Enterprise");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this, "Enter Data in Sheet-Enterprise", this.getClass().getSimpleName());
        if (isLocationNeeded) {
            // getLocation only does work while no client exists yet; the branch below deals with a
            // client that onStop disconnected.
            getLocation();
            if (googleApiClient != null && googleApiClient.isConnected()) {
                getLastLocation();
            } else {
                // onStop disconnected the client: connecting again brings onConnected, which asks
                // for the updates again (a client still connecting ignores this).
                googleApiClient.connect();
            }
        }
        // This is true only when the menu started a Dropbox sign-in, so this block completes that
        // upload.
        if (uploadToDropbox) {
            if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
                SharedPreferences prefs = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                String accessToken = prefs.getString("access-token", null);
                // When a token is already stored, nothing is shown here and the flag is simply
                // cleared below.
                if (accessToken == null) {
                    accessToken = Auth.getOAuth2Token();
                    if (accessToken != null) {
                        //noinspection ConstantConditions
                        prefs.edit().putString("access-token", accessToken).apply();
                        DropboxClientFactory.init(accessToken);
                        CommonMethods.showFileTypeDropboxEnterprise(this, sheetName, sheetId);
                        uploadToDropbox = false;
                    } else {
                        // No token came back from the sign-in screen, so the user is asked to try
                        // again.
                        Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
            }
            // Cleared on every path, so a later resume does not repeat the upload.
            uploadToDropbox = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Loads a new interstitial with a default request; mInterstitialAd must be non-null, which
     * holds only for users onCreate treated as free.
     */
    private void requestNewInterstitials() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The Add button runs the whole submit: uniqueness checks, per-type checks, then the write.
     */
    public void filterFloatingActionButtonAddItemClick() {

        filterFloatingActionButtonAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUniqueConstraint();
            }
        });
    }

    /**
     * The Clear button resets the form through clearEditTextFields and writes nothing.
     */
    public void filterFloatingActionButtonClearItemClick() {
        filterFloatingActionButtonClearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEditTextFields();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    }

    /**
     * The Scan button opens CustomScannerActivity through the ZXing integrator; the result returns
     * in onActivityResult and goes into currentlySelectedEditText.
     */
    private void filterFloatingActionButtonScanItemClick() {
        filterFloatingActionButtonScanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(EnterpriseSheetEntryActivity.this);
                scanIntegrator.setCaptureActivity(CustomScannerActivity.class);
                if (currentlySelectedEditText != null) {
                    // The target field's hint is the column name, passed to the scanner screen as
                    // the "column_name" extra.
                    scanIntegrator.addExtra("column_name", currentlySelectedEditText.getHint());
                }
                scanIntegrator.setPrompt(getString(R.string.msg_scan_barcode));
                scanIntegrator.setCameraId(0);
                if (isBeepEnabled) {
                    scanIntegrator.setBeepEnabled(true);
                } else {
                    scanIntegrator.setBeepEnabled(false);
                }
                // Orientation is left unlocked and no barcode image is requested, so only the text
                // content comes back.
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setBarcodeImageEnabled(false);
                scanIntegrator.initiateScan();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes are checked in this order: 41, REQUEST_LOCATION, 2, REQUEST_CODE_SIGN_IN; any
        // other result is handed to the ZXing parser.
        if (requestCode == 41 && resultCode == RESULT_OK) {
            getLocation();
        } else if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            // The user accepted the location-settings dialog opened by getLocation, so updates can
            // now be requested.
            getLastLocation();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // A result with code 2 only logs the intent and shows a toast.
            Log.d("Intent", "File Shared " + intent);
            Toast.makeText(getApplicationContext(), R.string.file_shared_successfully, Toast.LENGTH_LONG).show();
        } else if (requestCode == REQUEST_CODE_SIGN_IN) {
            // A sign-in that returns no OK result or no intent is ignored.
            if (resultCode == RESULT_OK && intent != null) {
                handleSignInResult(intent);
            }
        } else {
            // parseActivityResult returns null for results that are not the scanner's, and those
            // go to the superclass.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                // Null contents mean the scan was cancelled, so no field changes.
                if (scanningResult.getContents() != null) {
                    if (currentlySelectedEditText != null) {
                        String scanContent = scanningResult.getContents();

                        currentlySelectedEditText.selectAll();
                        // The scan is appended to the field's current text: "AB" followed by a
                        // scan of "123" gives "AB123".
                        currentlySelectedEditText.setText(currentlySelectedEditText.getText().toString() + scanContent);

                        // Move the focus to the next text field after the scanned one
                        if (currentlySelectedEditText.getId() <= sheetColumnsArrayList.size()) {
                            // Rows are walked in form order, and only an EditText that is a direct
                            // child of a row counts, so spinners, radio groups, and fields nested
                            // in an inner layout (selectable date, selectable time, latitude,
                            // longitude) are passed over. Example: from field 2, with row 3 a
                            // dropdown and row 4 a text field, focus moves to field 4; after the
                            // last field nothing moves.
                            for (int i = 0; i < mainLayoutContainer.getChildCount(); i++) {
                                // Every child of the form container is a row LinearLayout added by
                                // createViewByCode, so this cast holds.
                                LinearLayout nextLayout = (LinearLayout) mainLayoutContainer.getChildAt(i);
                                for (int j = 0; j < nextLayout.getChildCount(); j++) {

                                    if (nextLayout.getChildAt(j) instanceof EditText) {
                                        if (((EditText) nextLayout.getChildAt(j)).getId() > currentlySelectedEditText.getId()) {

                                            currentlySelectedEditText = (EditText) nextLayout.getChildAt(j);
                                            currentlySelectedEditText.requestFocus();
                                            return;
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        // A scan with no target field is dropped and the user is asked to pick a
                        // field.
                        Toast.makeText(mContext, R.string.msg_select_a_text_field, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Builds one row per column in list order, numbering from 1, and that number becomes the row's
     * input view id. An exception in any row ends the loop there; the rows already added stay and
     * no message is shown.
     */
    public void createLayoutByCode() {
        try {
            int count = 1;
            for (EnterpriseSheetColumns inventorySheetColumn : sheetColumnsArrayList) {
                createViewByCode(mainLayoutContainer, inventorySheetColumn, count);
                count++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one labelled row for a column and adds its input view to the list for its kind:
     * fieldIdsArrayList for EditText-based types, fieldIdsArrayListSpinner for "dropdown",
     * fieldIdsArrayListRadioGroup for "Radio buttons". Types are compared ignoring case, and a
     * type that matches no branch gets a label with no input. count must equal the column's
     * 1-based index in sheetColumnsArrayList, since other methods map view ids back to columns
     * through it.
     */
    public void createViewByCode(LinearLayout linearLayout, EnterpriseSheetColumns inventorySheetColumn, int count) {

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutRowForEditText = new LinearLayout(mContext);
        layoutRowForEditText.setLayoutParams(lParams);
        layoutRowForEditText.setOrientation(LinearLayout.HORIZONTAL);
        layoutRowForEditText.setPadding(10, 10, 10, 10);
        int heightInDp = 30;
        // Converts 30 dp into pixels for this screen; at a density of 2.0 that gives 60 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp,
                getResources().getDisplayMetrics());

        TextView textViewColumnName = new TextView(this);
        textViewColumnName.setTextSize(textSize);

        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight works in this
        // horizontal row: width 0 with weight 3 for the label and 2 for the input splits the row
        // 60/40.
        textViewColumnName.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        textViewColumnName.setText(inventorySheetColumn.getColumn_name());
        CommonMethods.setLightNotoSansFont(mContext, textViewColumnName);
        layoutRowForEditText.addView(textViewColumnName);

        // Free text, e-mail and web columns share one plain-text field; their format checks happen
        // only at save time in entryDataIntoSheets.
        if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("text") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("text - not null") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("web") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("e-mail (Required)") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("web (Required)")) {
            // Inflating with a null parent drops the layout file's root params, which is why each
            // field gets explicit params below.
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 2));
            // Only column 1 can become the starting scan target, and only in the text and number
            // branches.
            if (count == 1) {
                currentlySelectedEditText = editTextColumnName;

            }
            // Returning false lets the touch go on to the EditText, so it still takes focus and
            // the cursor; the listener only records which field the next scan fills.
            editTextColumnName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    currentlySelectedEditText = (EditText) v;
                    return false;
                }
            });

            // When a scannable column's field gains focus, the scanner opens at once by clicking
            // the Scan button, with this field as the target.
            editTextColumnName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (inventorySheetColumn.getIs_scannable()) {
                            currentlySelectedEditText = (EditText) v;
                            filterFloatingActionButtonScanItem.performClick();
                        }
                    }
                }
            });
            layoutRowForEditText.addView(editTextColumnName);
            // FieldIds stores the view id as a string; every reader turns it back into an id with
            // Integer.parseInt.
            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("number") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("number - not null")) {

            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            // The decimal flag lets the keyboard offer a decimal point; the real number check is
            // CommonMethods.isOnlyNumber at save time.
            editTextColumnName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 2));

            if (count == 1) {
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
                            filterFloatingActionButtonScanItem.performClick();
                        }
                    }
                }
            });
            layoutRowForEditText.addView(editTextColumnName);
            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("dropdown")) {
            Spinner spinnerColumnName = (Spinner) getLayoutInflater().inflate(R.layout.spinner_dynamic_layout, null);
            spinnerColumnName.setId(count);
            spinnerColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 2));

            List<String> list = new ArrayList<String>();
            // The default option's position comes from indexOf, so the last flagged option wins
            // and 0 is used when none is flagged; options S, M and L with M flagged select index
            // 1.
            int default_index = 0;
            for (Column_values column_values : inventorySheetColumn.getColumn_values()) {
                list.add(column_values.getColumn_name());
                if (column_values.getIs_default()) {
                    default_index = inventorySheetColumn.getColumn_values().indexOf(column_values);
                }
            }
            // The adapter holds option names only, so the value saved later is the selected name
            // as a string.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_dropdown_item_layout, list);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinnerColumnName.setAdapter(dataAdapter);
            spinnerColumnName.setSelection(default_index, false);
            spinnerColumnName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            layoutRowForEditText.addView(spinnerColumnName);
            String fieldId = Integer.toString(spinnerColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayListSpinner.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Radio buttons")) {

            RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.radiogroup_dynamic_layout, null);
            radioGroup.setId(count);
            radioGroup.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            // Buttons get ids from count + 99 upward: column 3 with three options gets 102, 103
            // and 104. With fewer than 100 columns these stay above every row id.
            int radioButtonIdOffset = 99;
            for (Column_values column_values : inventorySheetColumn.getColumn_values()) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setId(count + radioButtonIdOffset);
                radioButton.setText(column_values.getColumn_name());
                radioGroup.addView(radioButton, lParams);
                // Options flagged as default start checked.
                if (column_values.getIs_default()) {
                    radioButton.setChecked(true);
                }
                radioButtonIdOffset++;
            }
            layoutRowForEditText.addView(radioGroup);
            String fieldId = Integer.toString(radioGroup.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayListRadioGroup.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Auto-Filled)") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("Current Date and Time")) {
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(false);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 2));

            layoutRowForEditText.addView(editTextColumnName);
            // Date-only columns get today's date; the other type gets the current date and time.
            if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Auto-Filled)")) {
                editTextColumnName.setText(CommonMethods.getFormattedDate(mContext, Calendar.getInstance().getTime()));
            } else {
                editTextColumnName.setText(CommonMethods.getFormattedDateTime(mContext));
            }

            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Date (Selectable)")) {

            // Holds the last picked date and seeds the picker with it, so reopening the dialog
            // starts on the previous choice rather than today.
            final Calendar myCalendar = Calendar.getInstance();
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            // Inside the inner row the text takes weight 1 and the icon weight 3, so the text gets
            // a quarter of the inner row's width.
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 1));
            ImageButton imageButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
            imageButton.setImageResource(R.drawable.ic_date_range_grey_500_24dp);
            imageButton.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The shown date comes from a new Calendar set to the picked day, which keeps
                    // the current time of day.
                    Calendar myCal = Calendar.getInstance();
                    myCal.set(year, monthOfYear, dayOfMonth);
                    editTextColumnName.setText(CommonMethods.getFormattedDate(mContext, myCal.getTime()));

                }

            };

            LinearLayout linearLayoutHorizontal = new LinearLayout(this);
            linearLayoutHorizontal.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutHorizontal.addView(editTextColumnName);
            linearLayoutHorizontal.addView(imageButton);
            // The listener is on the whole inner row and on both children, which take their own
            // taps, so a tap on the text or the icon opens the picker too.
            View.OnClickListener showDatePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(EnterpriseSheetEntryActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            };
            linearLayoutHorizontal.setOnClickListener(showDatePicker);
            editTextColumnName.setOnClickListener(showDatePicker);
            imageButton.setOnClickListener(showDatePicker);
            layoutRowForEditText.addView(linearLayoutHorizontal);
            // The field starts on today's date, the same value clearEditTextFields restores after
            // each save.
            editTextColumnName.setText(CommonMethods.getFormattedDate(mContext, Calendar.getInstance().getTime()));

            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("Time (Selectable)")) {

            // Holds the last picked time and seeds the time picker with it, as the date branch
            // does for dates.
            final Calendar myCalendar = Calendar.getInstance();
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setEnabled(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 1));
            ImageButton imageButton = new ImageButton(this, null, android.R.style.Widget_Material_Light_ImageButton);
            imageButton.setImageResource(R.drawable.ic_access_time_grey_500_24dp);
            imageButton.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));

            LinearLayout linearLayoutHorizontal = new LinearLayout(this);
            linearLayoutHorizontal.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutHorizontal.addView(editTextColumnName);
            linearLayoutHorizontal.addView(imageButton);
            final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);
                    editTextColumnName.setText(CommonMethods.getFormattedTime(mContext, myCalendar.getTime()));

                }
            };
            View.OnClickListener showTimePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the last chosen time, in 12-hour mode since the last
                    // argument is false.
                    new TimePickerDialog(EnterpriseSheetEntryActivity.this, time, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
                }
            };
            // The text and the icon take their own taps, so they open the picker as the row does.
            linearLayoutHorizontal.setOnClickListener(showTimePicker);
            editTextColumnName.setOnClickListener(showTimePicker);
            imageButton.setOnClickListener(showTimePicker);

            layoutRowForEditText.addView(linearLayoutHorizontal);
            // The field starts on the current time, as clearEditTextFields sets it again after
            // each save.
            editTextColumnName.setText(CommonMethods.getFormattedTime(mContext));
            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        } else if (inventorySheetColumn.getColumn_type().equalsIgnoreCase("longitude") || inventorySheetColumn.getColumn_type().equalsIgnoreCase("latitude")) {
            // A single location column turns on location handling for the whole screen.
            isLocationNeeded = true;
            EditText editTextColumnName = (EditText) getLayoutInflater().inflate(R.layout.edittext_dynamic_layout, null);
            editTextColumnName.setId(count);
            editTextColumnName.setTextSize(textSize);
            // Disabled, so only location updates fill the field.
            editTextColumnName.setEnabled(false);
            editTextColumnName.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text_color));
            editTextColumnName.setHint(inventorySheetColumn.getColumn_name());
            editTextColumnName.setSingleLine(true);
            editTextColumnName.setInputType(InputType.TYPE_CLASS_TEXT);
            CommonMethods.setLightNotoSansFont(mContext, editTextColumnName);
            editTextColumnName.setLayoutParams(new TableLayout.LayoutParams(0, height, 2));
            final TextView textViewAllowPermission = new TextView(mContext);
            // The warning gets id count * 20, so gpsLocationReceived can find and hide it from the
            // field id alone; field 4 pairs with warning 80.
            textViewAllowPermission.setId(count * 20);
            textViewAllowPermission.setTextColor(ContextCompat.getColor(mContext, R.color.error_color));
            textViewAllowPermission.setText("Location Permission is needed to fill this filed. Give Permissions ?");
            // Tapping the warning runs getLastLocation, which asks for the permission when it is
            // missing.
            textViewAllowPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLastLocation();
                }
            });
            textViewAllowPermission.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

            LinearLayout linearLayoutVertical = new LinearLayout(this);
            linearLayoutVertical.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            linearLayoutVertical.setOrientation(LinearLayout.VERTICAL);
            linearLayoutVertical.addView(editTextColumnName);
            linearLayoutVertical.addView(textViewAllowPermission);
            // The warning shows only when neither fine nor coarse location is granted; either one
            // hides it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                textViewAllowPermission.setVisibility(View.VISIBLE);

            } else {
                // Permission has already been granted
                textViewAllowPermission.setVisibility(View.GONE);
            }
            layoutRowForEditText.addView(linearLayoutVertical);
            String fieldId = Integer.toString(editTextColumnName.getId());
            FieldIds fieldIds = new FieldIds();
            fieldIds.setFieldId(fieldId);
            fieldIds.setColumnId(inventorySheetColumn.getId());
            fieldIdsArrayList.add(fieldIds);
        }
        linearLayout.addView(layoutRowForEditText);
    }

    /**
     * Starts a submit. Every EditText-based column is first marked not yet unique-checked; columns
     * without a unique rule are then marked checked at once, while each non-empty unique column
     * starts an async query. entryDataIntoSheets runs now and again after each query, and the
     * write happens on the first run with all columns checked and success still true. Example with
     * unique columns A and B: the direct call sees both pending and writes nothing, A's answer
     * still sees B pending, and B's answer writes the row if neither value exists yet.
     */
    private void checkUniqueConstraint() {
        for (FieldIds fieldValue : fieldIdsArrayList) {
            // success is reset here, inside the loop, so it stays as it was when there are no
            // EditText-based columns.
            success = true;
            sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).setUniqueValidated(false);
        }
        for (final FieldIds fieldValue : fieldIdsArrayList) {
            // Every entry in this list is an EditText, so the cast holds.
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            fieldValue.setFieldValue(editText.getText().toString());
            String type = sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type();
            if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getIs_unique()) {

                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.empty_field));
                    success = false;
                } else {
                    // Each unique column starts its own progress dialog and query; the callback
                    // dismisses the dialog.
                    CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.msg_same_data_check), EnterpriseSheetEntryActivity.this);
                    checkIsUniqueValueForEditext(editText, fieldValue, fieldValue.getColumnId());
                }

            } else {
                // Columns without a unique rule count as checked at once.
                sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).setUniqueValidated(true);
            }
        }
        // This first call can write only when no unique column is pending; otherwise the query
        // callbacks call entryDataIntoSheets again.
        entryDataIntoSheets();
    }

    /**
     * Looks for a stored row whose child under this column id equals the trimmed value; rows keep
     * values under column ids, as entryDataIntoSheets writes them. A match puts an error on the
     * field and clears success. The column is marked checked either way before entryDataIntoSheets
     * runs again. On a cancelled query only the dialog is dismissed, so the column stays unchecked
     * and no write follows.
     */
    private void checkIsUniqueValueForEditext(final EditText editText, final FieldIds finalFieldIdItem, String columnId) {
        DatabaseReference valuesRef = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);
        Query query = valuesRef.orderByChild(columnId).equalTo(finalFieldIdItem.getFieldValue().trim());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sheetColumnsArrayList.get(Integer.parseInt(finalFieldIdItem.getFieldId()) - 1).setUniqueValidated(true);
                if (dataSnapshot.exists()) {
                    success = false;
                    editText.setError(getString(R.string.msg_enter_unique_value));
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
     * Reads every input again, runs the per-type checks, and writes a new row only when success is
     * still true and every EditText-based column has passed its uniqueness step. One submit can
     * run this several times, once directly and once per finished uniqueness query. Each run
     * rebuilds mDatabaseRef at the sheet's values path.
     */
    private void entryDataIntoSheets() {
        isAllValidated = true;
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);

        for (FieldIds fieldValue : fieldIdsArrayList) {
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            fieldValue.setFieldValue(editText.getText().toString());
            String type = sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type();
            boolean isUnique = sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getIs_unique();
            // Type names are compared ignoring case, so "Text - Not Null" also matches the
            // lower-case spelling used when the form is built. "Number - Not Null" gets both the
            // empty check and the number check.
            if (type.equalsIgnoreCase("Text - Not Null") || type.equalsIgnoreCase("Number - Not Null")) {
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.empty_field));
                    success = false;
                }
            }
            // Empty number fields pass; a non-empty one must satisfy CommonMethods.isOnlyNumber.
            if (type.equalsIgnoreCase("Number") || type.equalsIgnoreCase("Number - Not Null")) {
                if (editText.getText().toString().trim().length() != 0) {
                    if (!CommonMethods.isOnlyNumber(editText.getText().toString().trim())) {
                        editText.setError(getString(R.string.msg_enter_number_only_validation));
                        success = false;
                    }
                }
            } else if (type.equalsIgnoreCase("E-mail") || type.equalsIgnoreCase("e-mail (Required)")) {
                // An empty e-mail fails only for the Required type; a non-empty one must pass
                // CommonMethods.isEmail.
                if (editText.getText().toString().trim().length() == 0) {
                    if (type.equalsIgnoreCase("e-mail (Required)")) {
                        editText.setError(getString(R.string.empty_field));
                        success = false;
                    }
                } else {
                    if (editText.getText().toString().trim().length() != 0) {
                        if (!CommonMethods.isEmail(editText.getText().toString().trim())) {
                            editText.setError(getString(R.string.msg_enter_valid_email));
                            success = false;
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("Web") || type.equalsIgnoreCase("Web (Required)")) {
                // An empty web address fails only for the Required type; a non-empty one must pass
                // CommonMethods.isValidURL.
                if (editText.getText().toString().trim().length() == 0) {
                    if (type.equalsIgnoreCase("web (Required)")) {
                        editText.setError(getString(R.string.empty_field));
                        success = false;
                    }
                } else {
                    if (editText.getText().toString().trim().length() != 0) {
                        if (!CommonMethods.isValidURL(editText.getText().toString().trim())) {
                            editText.setError(getString(R.string.msg_enter_valid_url));
                            success = false;
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("Date (Selectable)")) {
                // A selectable date must be present and pass CommonMethods.isValidDate for this
                // context.
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.msg_enter_a_date));
                    success = false;
                } else if (!CommonMethods.isValidDate(mContext, editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_a_valid_date));
                    success = false;
                }
            } else if (type.equalsIgnoreCase("Time (Selectable)")) {
                // A selectable time must be present and pass CommonMethods.isValidTime for this
                // context.
                if (editText.getText().toString().trim().length() == 0) {
                    editText.setError(getString(R.string.msg_enter_a_time));
                    success = false;
                } else if (!CommonMethods.isValidTime(mContext, editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.msg_enter_a_valid_time));
                    success = false;
                }
            }

            // Each value is tagged with the sheet id, whether or not it passed.
            fieldValue.setSheetId(sheetId);
        }

        // A dropdown saves the text of its selected option.
        for (FieldIds fieldValue : fieldIdsArrayListSpinner) {
            fieldValue.setFieldValue(((Spinner) findViewById(Integer.parseInt(fieldValue.getFieldId()))).getSelectedItem().toString());
            fieldValue.setSheetId(sheetId);
        }

        for (FieldIds fieldValue : fieldIdsArrayListRadioGroup) {
            RadioGroup radioGroup = (RadioGroup) findViewById(Integer.parseInt(fieldValue.getFieldId()));
            // An empty string is saved when no button is checked.
            String radioButtonSelected = "";
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                // The checked button is found by comparing ids, so its text becomes the saved
                // value.
                if (btn.getId() == radioGroup.getCheckedRadioButtonId()) {
                    radioButtonSelected = btn.getText().toString();
                }
            }
            fieldValue.setFieldValue(radioButtonSelected);
            fieldValue.setSheetId(sheetId);
        }
        // The last pass reads the text values again and checks uniqueness state; a single pending
        // column blocks the write.
        for (FieldIds fieldValue : fieldIdsArrayList) {
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            fieldValue.setFieldValue(editText.getText().toString());
            if (!sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).isUniqueValidated()) {
                isAllValidated = false;
            }
        }
        if (success && isAllValidated) {
            ArrayList<FieldIds> allFieldIds = new ArrayList<>();
            allFieldIds.addAll(fieldIdsArrayList);
            allFieldIds.addAll(fieldIdsArrayListSpinner);
            allFieldIds.addAll(fieldIdsArrayListRadioGroup);
            Map<String, Object> map = new HashMap<String, Object>();
            // push().getKey() makes a new unique child key on the client, without a server round
            // trip.
            String pushKey = mDatabaseRef.push().getKey();
            for (FieldIds fieldValue : allFieldIds) {
                // Keys are column ids, so a row stored as {colA: "ABC", colB: "5"} ties each value
                // to its column; checkIsUniqueValueForEditext queries this layout.
                map.put(fieldValue.getColumnId(), fieldValue.getFieldValue());
            }
            // Outside compatibility mode the row also gets lock and audit fields: unlocked, no
            // locking user, the current user's name and email, and the modification time.
            if (!LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
                map.put("is_locked", "false");
                map.put("locked_by_user", "");
                map.put("updated_by_user", LocalSharedPrefs.getUserName(mContext));
                map.put("updated_by_id", LocalSharedPrefs.getUserEmail(mContext));
                map.put("modified_date", CommonMethods.getCurrentDateTime());
            }
            Map<String, Object> postValueMap = new HashMap<>();
            // Writing under "/" + pushKey with updateChildren adds one child at
            // sheet_values/<enterprise>/<sheet>/<pushKey> and leaves the other rows untouched.
            postValueMap.put("/" + pushKey, map);
            mDatabaseRef.updateChildren(postValueMap);
            // The toast and the form reset follow the call at once; the write's completion is not
            // awaited.
            Toasty.success(mContext, getString(R.string.msg_data_inserted_successfully), Toast.LENGTH_SHORT).show();
            clearEditTextFields();
        }

    }

    /**
     * Resets the EditText-based fields after a save or the Clear button; spinners and radio groups
     * keep their choices, and disabled location fields keep their last values.
     */
    public void clearEditTextFields() {
        if (isLocationNeeded) {
            // getLocation only does work while no location client exists yet.
            getLocation();
        }
        int count = 0;
        for (FieldIds fieldValue : fieldIdsArrayList) {
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            if (editText.isEnabled()) {
                editText.setText("");
                editText.setError(null);
            } else {
                // Disabled date fields are refilled: today's date or the current date and time.
                if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("Date (Auto-Filled)")) {
                    editText.setText(CommonMethods.getFormattedDate(mContext, Calendar.getInstance().getTime()));
                } else if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("Current Date and Time")) {
                    editText.setText(CommonMethods.getFormattedDateTime(mContext));
                }
            }
            // Selectable date and time fields are enabled, so they were cleared above; here they
            // get today's date or the current time again.
            if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("Date (Selectable)")) {
                editText.setText(CommonMethods.getFormattedDate(mContext, Calendar.getInstance().getTime()));
            } else if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("Time (Selectable)")) {
                editText.setText(CommonMethods.getFormattedTime(mContext));
            }
            // Only the first entry in fieldIdsArrayList can take focus, and only when enabled; if
            // column 1 is "Date (Auto-Filled)", focus and scan target stay where they were.
            if (count == 0) {
                if (editText.isEnabled()) {
                    editText.requestFocus();
                    currentlySelectedEditText = editText;
                }
            }
            count++;
        }
    }

    /**
     * On the first call it builds and connects the location client, then checks the device's
     * location settings against a high-accuracy request (30 s interval, 5 s fastest). SUCCESS goes
     * straight to getLastLocation; RESOLUTION_REQUIRED opens the system dialog, whose result
     * returns as REQUEST_LOCATION. Other status codes are left alone, and while a client exists
     * later calls do nothing.
     */
    private void getLocation() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            getLastLocation();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(EnterpriseSheetEntryActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * From KitKat on it reads LOCATION_MODE; when that setting is missing, locationMode stays 0,
     * the value of LOCATION_MODE_OFF, so the result is false. Older versions count location as on
     * when LOCATION_PROVIDERS_ALLOWED is non-empty, so "gps,network" gives true and an empty value
     * gives false.
     */
    public static boolean isLocationEnabled(Context context) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (isLocationNeeded) {
            // The client already exists when it connects, so getLocation does nothing here; only
            // the branch below acts.
            getLocation();
            // A reconnect after onStop: updates were asked for before, so they are asked for again.
            if (mLocationRequest != null) {
                getLastLocation();
            }
        }
    }

    /**
     * With fine or coarse permission it builds mLocationRequest and registers this screen for
     * fused updates, which arrive in onLocationChanged. Without either it shows an explanation
     * dialog: Yes requests fine location under code 41, which onRequestPermissionsResult handles;
     * No shows an error dialog. It returns the latitudeLongitude field as it stands.
     */
    private LatitudeLongitude getLastLocation() {


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                CommonMethods.showPermissionAlert(this, getString(R.string.title_location_permission_needed), getString(R.string.msg_location_needed_to_auto_fill_sheet), R.drawable.ic_location_on_blue_grey_500_24dp, new PermissionListener() {
                    @Override
                    public void onYesClicked() {
                        ActivityCompat.requestPermissions(EnterpriseSheetEntryActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                41);
                    }

                    @Override
                    public void onNoClicked() {
                        CustomView.getInstance(mContext).showErrorAlertDialog(getString(R.string.title_location_permission_not_granted), getString(R.string.msg_location_data_no_auto_fill), EnterpriseSheetEntryActivity.this);
                    }
                });

            } else {
                CommonMethods.showPermissionAlert(this, getString(R.string.title_location_permission_needed), getString(R.string.msg_location_needed_to_auto_fill_sheet), R.drawable.ic_location_on_blue_grey_500_24dp, new PermissionListener() {
                    @Override
                    public void onYesClicked() {
                        // Request the permission.
                        ActivityCompat.requestPermissions(EnterpriseSheetEntryActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                41);
                    }

                    @Override
                    public void onNoClicked() {
                        CustomView.getInstance(mContext).showErrorAlertDialog(getString(R.string.title_location_permission_not_granted), getString(R.string.msg_location_data_no_auto_fill), EnterpriseSheetEntryActivity.this);
                    }
                });

            }

        } else {
            // A new 10 s / 5 s request is built on each call, and updates report to
            // onLocationChanged.
            createLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        }

        return latitudeLongitude;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 41, the one getLastLocation uses, is handled here.
        if (requestCode == 41) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getLocation acts only while no location client exists yet.
                getLocation();
            }
        }
    }

    /**
     * Writes a fix into every longitude or latitude field in the form Double.toString gives, so
     * 12.5 becomes "12.5", and hides that field's permission warning at id field id × 20.
     */
    private void gpsLocationReceived(Location location) {
        for (FieldIds fieldValue : fieldIdsArrayList) {
            // Views whose id does not belong to an EditText are skipped.
            if (findViewById(Integer.parseInt(fieldValue.getFieldId())) instanceof EditText) {
                EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
                if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("longitude")) {
                    editText.setText(Double.toString(location.getLongitude()));
                    final TextView textViewAllowPermission = (TextView) findViewById(Integer.parseInt(fieldValue.getFieldId()) * 20);
                    if (textViewAllowPermission != null) {
                        textViewAllowPermission.setVisibility(View.GONE);
                    }


                }
                if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("latitude")) {
                    editText.setText(Double.toString(location.getLatitude()));
                    final TextView textViewAllowPermission = (TextView) findViewById(Integer.parseInt(fieldValue.getFieldId()) * 20);
                    if (textViewAllowPermission != null) {
                        textViewAllowPermission.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Gives each disabled EditText-based field a gray background: the auto-filled date, the
     * current date and time, and the location fields. It needs the views built, so it runs after
     * createLayoutByCode.
     */
    private void fillGrayColorInDisabled() {
        for (FieldIds fieldValue : fieldIdsArrayList) {
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            if (!editText.isEnabled()) {
                editText.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_transparent1));
            }
        }
    }

    /**
     * Runs every second on the UI thread, posted by refreshThread, and rewrites only "Current Date
     * and Time" fields. onDataChange also runs on the UI thread, so the lists cannot change during
     * this loop.
     */
    private void updateEditText() {
        for (FieldIds fieldValue : fieldIdsArrayList) {
            final EditText editText = ((EditText) findViewById(Integer.parseInt(fieldValue.getFieldId())));
            if (sheetColumnsArrayList.get(Integer.parseInt(fieldValue.getFieldId()) - 1).getColumn_type().equalsIgnoreCase("Current Date and Time")) {
                editText.setText(CommonMethods.getFormattedDateTime(mContext));
            }
        }
    }

    /**
     * Replaces mLocationRequest on every call with a high-accuracy request of 10 s preferred and 5
     * s fastest.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the latest fix and fills the location fields from it; a null location changes
        // nothing.
        mLastLocation = location;
        if (mLastLocation != null) {
            gpsLocationReceived(mLastLocation);
        }
    }

    /**
     * Looks up the root view as the anchor for the snackbar, which is shown only in compatibility
     * mode and given the current sheetId.
     */
    private void checkCompatibilityMode() {
        View view = findViewById(R.id.activity_inventory_sheet_entry);
        if (LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
            CustomView.getInstance(mContext).showCompatibilitySnackBar(EnterpriseSheetEntryActivity.this, view, sheetId);
        }

    }

    /**
     * Turns the signed-in account into a Drive client: an OAuth2 credential limited to DRIVE_FILE
     * and bound to the account feeds a Drive service over the Android HTTP transport with Gson
     * JSON. The DriveServiceHelper around it is kept, so later uploads skip sign-in, and the
     * file-type chooser opens with the stored sheet name and id. On failure the exception's
     * message is shown in a toast.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        EnterpriseSheetEntryActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(googleSignInAccount.getAccount());
                        Drive googleDriveService =
                                new Drive.Builder(
                                        AndroidHttp.newCompatibleTransport(),
                                        new GsonFactory(),
                                        credential)
                                        .setApplicationName("BarcodeToSheet")
                                        .build();
                        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                        CommonMethods.showFileTypeGoogleDriveEnterprise(EnterpriseSheetEntryActivity.this, uploadSheetDriveName, uploadDriveSheetId, mDriveServiceHelper);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }
                });
    }

    private void showInterstitials() {
    }

    /**
     * On a background thread it writes the sheet as CSV through exportInventoryCSVFile, with
     * params[0] as the sheet id and params[1] as the third argument, then offers the file by
     * e-mail as text/csv on the main thread. A null path skips the e-mail, and the non-cancelable
     * dialog covers the whole task.
     */
    public class EmailCSV extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryCSVFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(mContext, EnterpriseSheetEntryActivity.this, filePath, "", "text/csv");
            }
        }

    }

    /**
     * Same flow as EmailCSV, but the file is XLSX and the e-mail uses the spreadsheetml MIME type.
     */
    public class EmailXLSX extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryXLSXFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(mContext, EnterpriseSheetEntryActivity.this, filePath, "", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }

    }

    /**
     * Same flow as EmailCSV, but the file is XML and the e-mail uses text/xml.
     */
    public class EmailXML extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryXMLFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(mContext, EnterpriseSheetEntryActivity.this, filePath, "", "text/xml");
            }
        }

    }

    /**
     * Same CSV export as EmailCSV, but a successful file is announced with a toast and a
     * notification instead of being e-mailed.
     */
    public class ExportListCSV extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryCSVFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                Toast.makeText(mContext, R.string.msg_exported_csv_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(mContext, EnterpriseSheetEntryActivity.this, filePath, "text/csv");
            }
        }
    }

    /**
     * Same flow as ExportListCSV, producing an XLSX file and a notification with the spreadsheetml
     * MIME type.
     */
    public class ExportListXLSX extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryXLSXFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                Toast.makeText(mContext, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(mContext, EnterpriseSheetEntryActivity.this, filePath, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    /**
     * Same flow as ExportListCSV, producing an XML file and a notification with text/xml.
     */
    public class ExportListXML extends AsyncTask<String, Void, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sheetId = params[0];
            String filePath = CommonMethods.exportInventoryXMLFile(mContext, sheetId, params[1], true);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            progressDialog.dismiss();
            if (filePath != null) {
                Toast.makeText(mContext, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(mContext, EnterpriseSheetEntryActivity.this, filePath, "text/xml");
            }
        }

    }

}
