/*
 * Lists sheet templates read live from the Firebase Realtime Database node "template", prices the
 * paid ones through the in-app billing service, and creates a new sheet from a template the user
 * may use. onCreate binds the billing service and prepares database references, and onStart
 * attaches a listener that rebuilds templatesArrayList, the adapter and the SKU list on each
 * change. checkAndSetPrice is called both when data arrives and when the service connects, so
 * pricing starts from whichever comes second. GetSKUDetails fills prices and then chains
 * UserSubscriptionTasks, which unlocks templates the user already owns. A tap on an unlocked
 * template asks for a name and builds the sheet either in local tables or, for the enterprise
 * caller, under the enterprise's Firebase nodes.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.adapters.TemplatesAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.templates.Column_values;
import com.galsara.barcodetosheetbusiness.classes.templates.Template_columns;
import com.galsara.barcodetosheetbusiness.classes.templates.Templates;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppBillingData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppPurchaseData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;
import com.galsara.barcodetosheetbusiness.listeners.TemplateClickListeners;
import com.galsara.barcodetosheetbusiness.util.IabHelper;
import com.galsara.barcodetosheetbusiness.util.IabResult;
import com.galsara.barcodetosheetbusiness.util.Inventory;
import com.galsara.barcodetosheetbusiness.util.Purchase;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TemplateClickListeners so the adapter can hand taps back to onTemplateClick with a
 * position into templatesArrayList.
 */
public class TemplatesActivity extends AppCompatActivity implements TemplateClickListeners {

    private Context mContext;

    private Toolbar toolbar;
    /**
     * calledFrom stays empty when the intent has no extras, which keeps the default toolbar
     * colours and sends the OK button to local sheet creation; enterpriseId keys both enterprise
     * database references.
     */
    private String calledFrom = "", enterpriseId;


    private TemplatesAdapter templatesAdapter;
    /**
     * Shared by the adapter, every billing callback and sheet creation; it is cleared and refilled
     * on each data change, so adapter positions index it directly.
     */
    final private ArrayList<Templates> templatesArrayList = new ArrayList<>();

    /*Progress dialog*/
    MaterialDialog dialog;

    //firebase realtime database
    private DatabaseReference databaseReference;

    /** Listens to the templates while the screen is started; added in onStart, removed in onStop. */
    private ValueEventListener templatesListener;


    private RecyclerView recyclerViewTemplates;
    StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Progress layout (id relativeLayoutProgress) that showProgressDialog and hideProgressDialog
     * swap with the recycler view.
     */
    private RelativeLayout relativeLayoutTemplates;

    /**
     * mDatabase points at sheets/<enterpriseId> and mDatabaseColumn at
     * sheet_columns/<enterpriseId>; only createSheetProPlusEnterprise writes through them.
     */
    private DatabaseReference mDatabase, mDatabaseColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        mContext = this;

        // Only reads the caller tag when extras exist; otherwise calledFrom keeps its empty
        // default.
        if (getIntent().getExtras() != null) {
            calledFrom = getIntent().getStringExtra("calledFrom");
        }

        // Binding completes asynchronously, so mService stays null until
        // billingServiceConnection.onServiceConnected runs; checkAndSetPrice guards on that.
        InAppBilling.getInstance(mContext).bindService(TemplatesActivity.this, new billingServiceConnection());

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        recyclerViewTemplates = (RecyclerView) findViewById(R.id.recyclerViewTemplates);
        relativeLayoutTemplates = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitle(getString(R.string.title_activity_create_from_templates));

        // The templates listener added in onStart reads this node.
        databaseReference = FirebaseDatabase.getInstance().getReference("template");

        // Online, the list is hidden behind the progress layout until the listener's onDataChange
        // or onCancelled calls hideProgressDialog. Offline, a non-cancelable dialog is shown whose
        // only button leaves the screen.
        if (CommonMethods.isConnectingToInternet(getApplicationContext())) {
            showProgressDialog();
        } else {
            if (templatesArrayList.size() == 0) {
                MaterialDialog dialogNoInternet = new MaterialDialog.Builder(this)
                        .title(R.string.msg_no_internet_connection)
                        .content(R.string.msg_connect_to_internet_atry_again)
                        .positiveText(R.string.okay)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // onBackPressed hides the progress layout before finishing.
                                onBackPressed();
                            }
                        })
                        .show();
            }
        }

        // Both branches clear the translucent status flag and request system bar backgrounds,
        // which setStatusBarColor needs to take effect; only the colour resources differ between
        // "proPlus" and the enterprise theme.
        if(calledFrom.equalsIgnoreCase("proPlus")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //set color to status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if(calledFrom.equalsIgnoreCase("enterprise")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //set color to status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDarkCustom));
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryCustom));
        }


        // Read for every caller, not just the enterprise one, because both references below are
        // built here in onCreate.
        enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        mDatabase = FirebaseDatabase.getInstance().getReference().child("sheets").child(enterpriseId);
        mDatabaseColumn = FirebaseDatabase.getInstance().getReference().child("sheet_columns").child(enterpriseId);
    }

    @Override
    public void onBackPressed() {
        // Restores the list view before leaving so the progress layout is not left showing.
        hideProgressDialog();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to analytics on every resume, including returns from the purchase
        // flow.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Template Screen");
        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(TemplatesActivity.this, "Template Screen", TemplatesActivity.this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The returned listener is kept so onStop can remove this exact instance. Children are
        // read by key "0", "1", … up to the child count, so the node is expected to hold templates
        // keyed by consecutive indexes; three children keyed 0, 1 and 2 give three templates in
        // that order.
        templatesListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                templatesArrayList.clear();
                int i = 0;
                for (DataSnapshot childRef : dataSnapshot.getChildren()) {
                    Templates template = dataSnapshot.child(String.valueOf(i)).getValue(Templates.class);
                    templatesArrayList.add(template);
                    i++;
                }

                if (templatesArrayList != null) {
                    // Each paid template adds two SKUs, its fake and its real one, to getSkuList,
                    // which is the set GetSKUDetails queries for prices.
                    for (Templates templates : templatesArrayList) {
                        if (templates.is_paid()) {
                            getSkuList.add(templates.getFake_google_play_purchase_sku());
                            getSkuList.add(templates.getReal_google_play_purchase_sku());
                        }
                    }

                    //recycler view settings
                    mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    recyclerViewTemplates.setLayoutManager(mStaggeredLayoutManager);
                    templatesAdapter = new TemplatesAdapter(templatesArrayList);
                    templatesAdapter.setListener(TemplatesActivity.this);
                    recyclerViewTemplates.setItemAnimator(new DefaultItemAnimator());
                    recyclerViewTemplates.setAdapter(templatesAdapter);

                    // Does nothing if the billing service has not connected yet;
                    // onServiceConnected calls it again once mService is set.
                    checkAndSetPrice();
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.msg_no_templates_found,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Read failed or was refused; the list is shown again (possibly empty) and the
                // error message appears as a toast.
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), databaseError.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so the listener only runs while the screen is
        // started.
        databaseReference.removeEventListener(templatesListener);
        super.onStop();
    }

    private String readJson() {
        return readFile("templates.json");
    }

    final private ArrayList<String> getSkuList = new ArrayList<>();
    ArrayList<InAppSku> inAppSkuList = new ArrayList<>();
    private IInAppBillingService mService;

    private void checkAndSetPrice() {
        if (mService != null && getSkuList.size() != 0) {
            new GetSKUDetails().execute();
        }
    }

    /**
     * Concatenates lines with no separators, so line breaks are lost. On any error it shows an
     * alert and returns whatever text was gathered before the failure, which may be the empty
     * string.
     */
    private String readFile(String filename) {
        String result = "";

        try {
            InputStream stream = getAssets().open(filename);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }

            bufferedReader.close();
        }
        catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("The JSON file was not able to load properly. These tests won't work until you completely kill this demo app and restart it.")
                    .setPositiveButton("OK", null)
                    .show();
        }

        return result;
    }

    /**
     * Keeps only the digits and parses them, e.g. "Pack 12 v2" becomes "122" and returns 122,
     * while a title with no digits such as "Basic" returns 0.
     */
    private int extractInt(String str)
    {
        str = str.replaceAll("\\D", "");
        return str.isEmpty() ? 0 : Integer.parseInt(str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed launches may return no intent, which is ignored.
        if (null == data) return;
        // Handles only results with request code 787; the extras read are the billing service's
        // purchase result keys.
        if (requestCode == 787) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String purchaseSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    // A matching productId unlocks every template whose real SKU equals it,
                    // ignoring case, by clearing is_paid and storing the purchase in shared
                    // preferences, so a later tap opens the name dialog instead of the purchase
                    // flow. Malformed JSON leaves the list as it was.
                    JSONObject purchaseJsonObject = new JSONObject(purchaseData);
                    String orderId = "";
                    String token = "";
                    if (purchaseJsonObject.has("orderId")) {
                        orderId = purchaseJsonObject.getString("orderId");
                    }
                    if (purchaseJsonObject.has("purchaseToken")) {
                        token = purchaseJsonObject.getString("purchaseToken");
                    }
                    if (purchaseJsonObject.has("productId")) {
                        for (Templates templates : templatesArrayList) {
                            if (purchaseJsonObject.getString("productId").equalsIgnoreCase(templates.getReal_google_play_purchase_sku())) {
                                templates.setIs_paid(false);
                                LocalSharedPrefs.setTemplatePurchased(getApplicationContext(), templates.getReal_google_play_purchase_sku(), true);
                            }
                        }
                        templatesAdapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e) {
                }
            }

        }
    }

    //region background async task
    private class GetSKUDetails extends AsyncTask<Void, Void, ArrayList<InAppSku>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog shows while
            // the remote SKU query runs.
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait),
                    getString(R.string.msg_getting_product_details), TemplatesActivity.this);
        }

        @Override
        protected ArrayList<InAppSku> doInBackground(Void... voids) {
            try {
                // The billing call is a remote binder call, so it runs off the main thread.
                // Sorting uses extractInt on each title: for titles "Template 10" and "Template 2"
                // the comparator returns 10 - 2 = 8, placing "Template 2" first.
                inAppSkuList = InAppBilling.getInstance(mContext).getInAppSkuDetailsProducts(getSkuList, mService);

                //sort list
                Collections.sort(inAppSkuList, new Comparator<InAppSku>() {
                    @Override
                    public int compare(InAppSku  lhs, InAppSku  rhs) {
                        String first  = lhs.getTitle();
                        String second = rhs.getTitle();

                        return extractInt(first) - extractInt(second);
                    }
                });
            }
            catch (RemoteException e) {

            }
            catch (JSONException e) {

            }

            return inAppSkuList;
        }

        @Override
        protected void onPostExecute(ArrayList<InAppSku> inAppSkus) {
            // The real SKU's price goes to discount_price and the fake SKU's price to price, so
            // each paid template carries both. The owned-purchase check is chained only after
            // prices are set.
            CustomView.getInstance(mContext).dismissProgressDialog();
            for (InAppSku skuProducts : inAppSkus) {
                for (Templates templates : templatesArrayList) {
                    if (templates.getReal_google_play_purchase_sku().equalsIgnoreCase(skuProducts.getProductId())) {
                        templates.setDiscount_price(skuProducts.getPrice());
                    } else if (templates.getFake_google_play_purchase_sku().equalsIgnoreCase(skuProducts.getProductId())) {
                        templates.setPrice(skuProducts.getPrice());
                    }
                }
            }

            templatesAdapter.notifyDataSetChanged();
            new UserSubscriptionTasks(mService, TemplatesActivity.this, mContext).execute();
        }
    }

    /**
     * Its fields shadow the activity's mService and mContext; the constructor sets them before
     * execute, so onPreExecute already sees the passed context.
     */
    public class UserSubscriptionTasks extends AsyncTask<Void, Void, InAppBillingData> {
        public IInAppBillingService mService;
        public Activity mActivity;
        public Context mContext;

        @Override
        protected void onPreExecute() {
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait),
                    getString(R.string.msg_checking_previous_purchases), TemplatesActivity.this);
        }

        public UserSubscriptionTasks(IInAppBillingService mService, Activity mActivity, Context mContext) {
            this.mService = mService;
            this.mActivity = mActivity;
            this.mContext = mContext;
        }

        @Override
        protected InAppBillingData doInBackground(Void... voids) {
            try {
                // Any failure yields null, and onPostExecute then only dismisses the progress
                // dialog.
                return InAppBilling.getInstance(mContext).getUserPurchases(mService);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(InAppBillingData aVoid) {
            CustomView.getInstance(mContext).dismissProgressDialog();
            // Unlocks every template whose real SKU appears among the user's purchases and
            // persists that in shared preferences; the adapter may still be null if no data has
            // arrived yet, hence the check.
            if (aVoid != null && aVoid.getPurchaseDataList().size() != 0) {
                for (InAppPurchaseData data : aVoid.getPurchaseDataList()) {
                    for (Templates templates : templatesArrayList) {
                        if (templates.getReal_google_play_purchase_sku().equalsIgnoreCase(data.getProductId())) {
                            templates.setIs_paid(false);
                            LocalSharedPrefs.setTemplatePurchased(getApplicationContext(), templates.getReal_google_play_purchase_sku(), true);
                        }
                    }
                }

                if (templatesAdapter != null) {
                    templatesAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    //endregion

    private static IabHelper mHelper;

    /**
     * Billing-helper purchase callback: a failed result leaves the list untouched; a success
     * unlocks the templates matching the purchased SKU the same way onActivityResult does.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure()) {
                return;
            }

            for (Templates templates : templatesArrayList) {
                if (purchase.getSku().equalsIgnoreCase(templates.getReal_google_play_purchase_sku())) {
                    templates.setIs_paid(false);
                    LocalSharedPrefs.setTemplatePurchased(getApplicationContext(), templates.getReal_google_play_purchase_sku(), true);
                }
            }
            templatesAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onTemplateClick(int templatePosition) {
        // Locked templates start a purchase of their real SKU, and a failure to start shows an
        // error toast; unlocked ones go straight to naming the new sheet.
        Templates templates = templatesArrayList.get(templatePosition);
        if (templates.is_paid()) {
            try {
                InAppBilling.getInstance(mContext).purchaseSkuProducts(TemplatesActivity.this, templates.getReal_google_play_purchase_sku(), mService);
            }
            catch (Exception e) {
                Toasty.error(mContext, mContext.getString(R.string.msg_purchase_not_initiated), Toast.LENGTH_LONG).show();
            }
        } else {
            showNameInputDialog(templatePosition);
        }
    }

    /**
     * Only a successful inventory query updates the templates; a failure is ignored.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
            }
            else if (result.isSuccess()) {
                setAfterQueryInventory(inv);
            }
        }
    };

    //Get product details
    public void setAfterQueryInventory(Inventory inv) {
        // For each template, inventory details for the real SKU set discount_price and, if it was
        // bought, unlock it; details for the fake SKU set price. Templates whose SKUs the
        // inventory lacks keep their values.
        for (Templates templates : templatesArrayList) {
            if (inv.hasDetails(templates.getReal_google_play_purchase_sku())) {
                if (inv.hasPurchase(templates.getReal_google_play_purchase_sku())) {
                    templates.setIs_paid(false);
                    LocalSharedPrefs.setTemplatePurchased(getApplicationContext(), templates.getReal_google_play_purchase_sku(), true);
                }

                templates.setDiscount_price(inv.getSkuDetails(templates.getReal_google_play_purchase_sku()).getPrice());
            }

            if (inv.hasDetails(templates.getFake_google_play_purchase_sku())) {
                templates.setPrice(inv.getSkuDetails(templates.getFake_google_play_purchase_sku()).getPrice());
            }
        }

        if (templatesAdapter != null) {
            templatesAdapter.notifyDataSetChanged();
        }
    }

    IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {

            }
            else {

            }
        }
    };

    /**
     * Connection callbacks for the bind in onCreate.
     */
    public class billingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL interface, then retries pricing, since template data
            // may already be waiting on mService.
            CustomView.getInstance(mContext).dismissProgressDialog();
            mService = IInAppBillingService.Stub.asInterface(service);

            checkAndSetPrice();
        }
    }

    /**
     * All three checks run even after one fails, so the last failing check's message is what the
     * field shows, and true comes back only if none failed. For an empty name the "required" error
     * is set, the "/" check passes, then the duplicate lookup runs on the empty string. Calling
     * setError(null) first clears any earlier message before setting the new one.
     */
    public boolean validateSheetName(final EditText editTextSheetName) {
        boolean result = true;
        if (editTextSheetName.getText().toString().trim().length() == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            result = false;
        }

        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            result = false;
        }

        // Both creation paths use this same table_inventory_sheets lookup to find duplicates.
        boolean isAlreadyExist = table_inventory_sheets.checkSheetExistWithSameName(mContext, editTextSheetName.getText().toString().trim());
        if (isAlreadyExist) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_sheet_name_already_exists));
            result = false;
        }

        return result;
    }

    /**
     * Uses the layout's own Cancel and OK buttons instead of dialog buttons, so the dialog stays
     * open while validation fails and closes only after a sheet is created. Any exception while
     * building it is shown as a toast.
     */
    public void showNameInputDialog(final int position) {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(TemplatesActivity.this);
            View viewToInflate = getLayoutInflater().inflate(R.layout.layout_sheet_name, null);
            alertDialogBuilder.setView(viewToInflate);
            final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

            TextView textViewInfoValue = (TextView) viewToInflate.findViewById(R.id.layout_dialog_info_title);
            final EditText editTextSheetName = (EditText) viewToInflate.findViewById(R.id.editTextSheetName);
            final Button buttonCancel = (Button) viewToInflate.findViewById(R.id.buttonCancel);
            final Button buttonOkay = (Button) viewToInflate.findViewById(R.id.buttonOkay);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // The enterprise caller writes the sheet to Firebase; every other caller writes it to
            // local tables.
            buttonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateSheetName(editTextSheetName)) {
                        if (calledFrom.equalsIgnoreCase("enterprise")) {
                            createSheetProPlusEnterprise(position, editTextSheetName.getText().toString());
                        } else {
                            createSheetProPlus(position, editTextSheetName.getText().toString());
                        }
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the template's columns into InventorySheetColumn rows plus a map from column index to
     * its value options, with the first option as default. For example, column 0 with values New
     * and Used gives {0: [New isDefault "1", Used isDefault "0"]}, and column 1 with no values
     * gives {1: null}.
     */
    public void createSheetProPlus(int position, String sheetName) {
        HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypesHashMap = new HashMap<>();
        ArrayList<InventorySheetColumn> columnArrayList = new ArrayList<>();

        ArrayList<Template_columns> template_columnsArrayList = templatesArrayList.get(position).getTemplate_column();
        for (int i=0; i<template_columnsArrayList.size(); i++) {
            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
            inventorySheetColumn.setColumn_name(template_columnsArrayList.get(i).getColumn_name());
            inventorySheetColumn.setColumn_type(template_columnsArrayList.get(i).getColumn_types());
            // Template columns always start as not scannable and not unique, stored as the string
            // "0".
            inventorySheetColumn.setIsScannable("0");
            inventorySheetColumn.setIs_unique("0");
            columnArrayList.add(inventorySheetColumn);

            if (template_columnsArrayList.get(i).getColumn_values().size() != 0) {
                ArrayList<InventorySheetColumnType> columnTypeListForHashMap = new ArrayList<>();
                for (int k=0; k<template_columnsArrayList.get(i).getColumn_values().size(); k++) {
                    InventorySheetColumnType inventorySheetColumnType = new InventorySheetColumnType();
                    inventorySheetColumnType.setColumn_value(template_columnsArrayList.get(i).getColumn_values().get(k).getValue());
                    if (k == 0) {
                        inventorySheetColumnType.setIsDefault("1");
                    } else {
                        inventorySheetColumnType.setIsDefault("0");
                    }

                    columnTypeListForHashMap.add(inventorySheetColumnType);
                }

                columnTypesHashMap.put(i, columnTypeListForHashMap);
            }
            else {
                columnTypesHashMap.put(i, null);
            }
        }

        // One timestamp is shared by the sheet, its columns and its data table, so all three carry
        // the same creation time.
        String time = CommonMethods.getCurrentDateTime();
        table_inventory_sheets.insertNewSheet(getApplicationContext(), sheetName, time);
        // The order matters: the new sheet's id is taken right after its insert and needed for the
        // columns, and the column ids returned by insertColumns are needed to create the sheet's
        // data table.
        int sheetId = table_inventory_sheets.getLastInsertedId(getApplicationContext());
        ArrayList<Integer> columnIds = table_inventory_sheets_columns.insertColumns(getApplicationContext(), Integer.toString(sheetId), columnArrayList, columnTypesHashMap, time);
        dynamic_inventory_tables.createTable(getApplicationContext(), Integer.toString(sheetId), columnIds, time);

        Toast.makeText(getApplicationContext(), R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();

        // Closes the screen once the sheet exists, returning to the caller.
        finish();
    }

    /**
     * Builds the same column structures as createSheetProPlus, then writes the sheet under
     * sheets/<enterpriseId>/<key> and each column under
     * sheet_columns/<enterpriseId>/<key>/<columnKey>. The current user is stored both as owner and
     * as locker, with is_locked set to false.
     */
    public void createSheetProPlusEnterprise(int position, String sheetName) {
        HashMap<Integer, ArrayList<InventorySheetColumnType>> columnTypesHashMap = new HashMap<>();
        ArrayList<InventorySheetColumn> columnArrayList = new ArrayList<>();

        ArrayList<Template_columns> template_columnsArrayList = templatesArrayList.get(position).getTemplate_column();
        for (int i=0; i<template_columnsArrayList.size(); i++) {
            InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
            inventorySheetColumn.setColumn_name(template_columnsArrayList.get(i).getColumn_name());
            inventorySheetColumn.setColumn_type(template_columnsArrayList.get(i).getColumn_types());
            inventorySheetColumn.setIsScannable("0");
            inventorySheetColumn.setIs_unique("0");
            columnArrayList.add(inventorySheetColumn);

            if (template_columnsArrayList.get(i).getColumn_values().size() != 0) {
                ArrayList<InventorySheetColumnType> columnTypeListForHashMap = new ArrayList<>();
                for (int k=0; k<template_columnsArrayList.get(i).getColumn_values().size(); k++) {
                    InventorySheetColumnType inventorySheetColumnType = new InventorySheetColumnType();
                    inventorySheetColumnType.setColumn_value(template_columnsArrayList.get(i).getColumn_values().get(k).getValue());
                    if (k == 0) {
                        inventorySheetColumnType.setIsDefault("1");
                    } else {
                        inventorySheetColumnType.setIsDefault("0");
                    }

                    columnTypeListForHashMap.add(inventorySheetColumnType);
                }

                columnTypesHashMap.put(i, columnTypeListForHashMap);
            }
            else {
                columnTypesHashMap.put(i, null);
            }
        }

        //--------- Start creating sheet in firebase
        String time = CommonMethods.getCurrentDateTime();
        String enterpriseName = LocalSharedPrefs.getEnterpriseName(mContext);
        // The encoded email identifies the creator in both owner_id and locked_by_id, and the user
        // name fills the matching name fields.
        String encodedUserEmail = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(mContext));
        String userName = LocalSharedPrefs.getUserName(mContext);

        EnterpriseSheets sheets = new EnterpriseSheets()
                .setEnterprise_name(enterpriseName)
                .setCreated_date(time)
                .setIs_locked(false)
                .setLocked_by_id(encodedUserEmail)
                .setLocked_by_user(userName)
                .setOwner_id(encodedUserEmail)
                .setOwner_name(userName)
                .setSheet_name(sheetName)
                .setModified_date(time);


        // push().getKey() makes a unique key on the client, so the sheet id is known before any
        // write and can be stored inside the sheet itself and in each column's sheet_id.
        String key = mDatabase.push().getKey();
        sheets.setId(key);

        Map<String, Object> sheetsValues = sheets.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, sheetsValues);

        // updateChildren with the key as the path writes only this sheet node and leaves sibling
        // sheets untouched.
        mDatabase.updateChildren(childUpdates);

        for (int i=0; i<template_columnsArrayList.size(); i++) {
            //--------- Start creating column in firebase
            String column_key = mDatabaseColumn.child(key).push().getKey();

            EnterpriseSheetColumns columns = new EnterpriseSheetColumns();
            columns.setColumn_name(template_columnsArrayList.get(i).getColumn_name());
            columns.setId(column_key);
            columns.setCreated_date(CommonMethods.getCurrentDateTime());
            columns.setModified_date(CommonMethods.getCurrentDateTime());
            columns.setIs_scannable(false);
            columns.setSheet_id(key);
            columns.setColumn_type(template_columnsArrayList.get(i).getColumn_types());

            //set column values
            ArrayList<com.galsara.barcodetosheetbusiness.enterprise.models.Column_values> columnValuesArrayList = new ArrayList<>();
            ArrayList<Column_values> templateColumnValuesArrayList = template_columnsArrayList.get(i).getColumn_values();
            for (int j=0; j<templateColumnValuesArrayList.size(); j++) {
                com.galsara.barcodetosheetbusiness.enterprise.models.Column_values values = new com.galsara.barcodetosheetbusiness.enterprise.models.Column_values();
                // Each template value's text is stored through setColumn_name on the enterprise
                // value model; as in local creation, only the first value is marked default.
                values.setColumn_name(templateColumnValuesArrayList.get(j).getValue());
                if (j == 0) {
                    values.setIs_default(true);
                } else {
                    values.setIs_default(false);
                }
                values.setModified_date(CommonMethods.getCurrentDateTime());
                values.setCreated_date(CommonMethods.getCurrentDateTime());
                columnValuesArrayList.add(values);
            }
            columns.setColumn_values(columnValuesArrayList);

            Map<String, Object> columnValues = columns.toMap();
            Map<String, Object> childUpdatesColumn = new HashMap<>();
            // The "/<key>/<columnKey>" path is relative to mDatabaseColumn, so this multi-path
            // update adds one column without replacing the sheet's other columns.
            childUpdatesColumn.put("/" + key + "/" + column_key, columnValues);

            mDatabaseColumn.updateChildren(childUpdatesColumn);
        }

        Toast.makeText(getApplicationContext(), R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * Swaps the list for the progress layout rather than opening a dialog; hideProgressDialog
     * reverses the swap.
     */
    public void showProgressDialog() {
        recyclerViewTemplates.setVisibility(View.GONE);
        relativeLayoutTemplates.setVisibility(View.VISIBLE);
    }

    public void hideProgressDialog() {
        recyclerViewTemplates.setVisibility(View.VISIBLE);
        relativeLayoutTemplates.setVisibility(View.GONE);
    }
}
