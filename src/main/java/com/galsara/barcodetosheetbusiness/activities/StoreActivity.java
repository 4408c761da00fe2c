/*
 * Shows the prices of the Pro and Pro+ in-app products and starts their purchase flows through the
 * Play in-app billing service. onCreate shows a progress dialog and binds the billing service. On
 * connection, GetSKUDetails fetches and sorts the product details off the UI thread, fills the
 * price labels, and then starts UserSubscriptionTasks to look up purchases the user already owns.
 * Existing purchases and newly completed ones are saved to LocalSharedPrefs, and they move the
 * device from the non-premium messaging topic to the premium one. Both purchase buttons pass
 * mService, which is null until the service connects.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppBillingData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppPurchaseData;
import com.galsara.barcodetosheetbusiness.enterprise.models.InAppSku;
import com.galsara.barcodetosheetbusiness.util.IabHelper;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity {

    public Context mContext;
    /**
     * Receives the billing binder. Connecting swaps the store-initialization dialog for the
     * product-details load, so GetSKUDetails is only started once mService has been assigned.
     */
    public class billingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            // Closes the dialog opened in onCreate before GetSKUDetails opens its own, so the two
            // dialogs never stack.
            CustomView.getInstance(mContext).dismissProgressDialog();

            mService = IInAppBillingService.Stub.asInterface(iBinder);

            // This is the only place GetSKUDetails starts, so product loading depends entirely on
            // the service binding succeeding.
            new GetSKUDetails().execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @BindView(R.id.cut_off_price)
    TextView textViewCutOffPrice;

    @BindView(R.id.pro_user_price)
    TextView textViewProUserPrice;

    @BindView(R.id.pro_plus_user_price)
    TextView textViewproPlusUserPrice;

    @BindView(R.id.buttonPro)
    Button buttonPro;

    @BindView(R.id.buttonProPlus)
    Button buttonProPlus;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Messaging topic names. Every purchase path unsubscribes from the first and subscribes to the
     * second.
     */
    private String topic_no_purchase_user = "not_premium_user";
    private String topic_premium_purchase_user = "premium_user";
    private String intentExtra = "";
    private IInAppBillingService mService;
    /**
     * Product IDs sent to the billing service. They are filled in onCreate before the service is
     * bound, because the connection callback reads them right away.
     */
    private ArrayList<String> getSkuList = new ArrayList<String>();
    /**
     * Replaced with the returned product list by GetSKUDetails. It stays empty if that fetch
     * fails.
     */
    ArrayList<InAppSku> inAppSkuList = new ArrayList<>();
    private IabHelper mHelper;
    private MaterialDialog dialog;

    private static final String ITEM_NO_ADS_SKU = "remove_ads";
    private static final String ITEM_PRO_PLUS_USER_SKU = "pro_plus_pack";
    /**
     * Queried only so its price can fill the cut-off price label. No button purchases this ID.
     */
    private static final String ITEM_PRO_PLUS_USER_FAKE_SKU = "pro_plus_pack_fake";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_3);
        ButterKnife.bind(this);
        mContext = this;

        toolbar.setNavigationIcon(R.drawable.ic_shopping_cart_white_24dp);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_store);

        // Stays visible until the service connection callback dismisses it.
        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.please_wait), mContext.getString(R.string.store_initialization), this);

        // getStringExtra is only called when extras exist. Otherwise intentExtra keeps its empty
        // default.
        if (getIntent().getExtras() != null) {
            intentExtra = getIntent().getStringExtra("purchase_intent");
        }

        getSkuList.add(ITEM_NO_ADS_SKU);
        getSkuList.add(ITEM_PRO_PLUS_USER_SKU);
        getSkuList.add(ITEM_PRO_PLUS_USER_FAKE_SKU);


        // Binding is started last so the SKU list above is complete before any callback can
        // arrive.
        InAppBilling.getInstance(mContext).bindService(this, new billingServiceConnection());

        buttonPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception thrown while starting the purchase is caught and reported with an
                // error toast instead of crashing the click handler.
                try {
                    InAppBilling.getInstance(mContext).purchaseSkuProducts(StoreActivity.this, ITEM_NO_ADS_SKU, mService);
                } catch (Exception e) {
                    Toasty.error(mContext, mContext.getString(R.string.msg_purchase_not_initiated), Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonProPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InAppBilling.getInstance(mContext).purchaseSkuProducts(StoreActivity.this, ITEM_PRO_PLUS_USER_SKU, mService);
                } catch (Exception e) {
                    Toasty.error(mContext, mContext.getString(R.string.msg_purchase_not_initiated), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Queries the purchases the user already owns and applies each known one to prefs, topics and
     * buttons. It receives the service and context through its constructor rather than reading the
     * outer fields.
     */
    public class UserSubscriptionTasks extends AsyncTask<Void, Void, InAppBillingData> {
        public IInAppBillingService mService;
        public Activity mActivity;
        public Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.msg_checking_previous_purchases), StoreActivity.this);
        }

        public UserSubscriptionTasks(IInAppBillingService mService, Activity mActivity, Context mContext) {
            this.mService = mService;
            this.mActivity = mActivity;
            this.mContext = mContext;
        }

        @Override
        protected InAppBillingData doInBackground(Void... voids) {

            try {
                // Any failure returns null. onPostExecute treats null the same as an empty
                // purchase list.
                return InAppBilling.getInstance(mContext).getUserPurchases(mService);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(InAppBillingData inAppBillingData) {
            super.onPostExecute(inAppBillingData);

            CustomView.getInstance(mContext).dismissProgressDialog();

            if (inAppBillingData != null && inAppBillingData.getPurchaseDataList().size() != 0) {
                for (InAppPurchaseData data : inAppBillingData.getPurchaseDataList()) {
                    if (data.getProductId().equalsIgnoreCase(ITEM_NO_ADS_SKU)) {
                        // Pro stays on this screen with its button disabled, so a second purchase
                        // of the same item cannot be started.
                        LocalSharedPrefs.saveIsPremiumUser(mContext, true);

                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_no_purchase_user);
                        FirebaseMessaging.getInstance().subscribeToTopic(topic_premium_purchase_user);

                        buttonPro.setEnabled(false);
                        buttonPro.setText("Pro User");

                        Toast.makeText(mContext, R.string.msg_already_pro_user, Toast.LENGTH_LONG).show();

                    } else if (data.getProductId().equalsIgnoreCase(ITEM_PRO_PLUS_USER_SKU)) {
                        // Unlike Pro, an owned Pro+ purchase sends the user straight to tab2 of
                        // MainTabActivity and closes the store.
                        LocalSharedPrefs.saveIsProPlusUser(mContext, true);

                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_no_purchase_user);
                        FirebaseMessaging.getInstance().subscribeToTopic(topic_premium_purchase_user);

                        Toast.makeText(mContext, R.string.msg_already_pro_plus_user, Toast.LENGTH_LONG).show();

                        buttonProPlus.setEnabled(false);
                        buttonProPlus.setText("Pro+ ");


                        Intent tabIntent = new Intent(StoreActivity.this, MainTabActivity.class);
                        tabIntent.putExtra("tab", "tab2");
                        // REORDER_TO_FRONT brings an existing MainTabActivity instance forward
                        // rather than stacking a new one.
                        tabIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(tabIntent);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen views are recorded on every resume, including returns from the purchase flow, not
        // only on first creation.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Purchase (PRO and PRO+) Screen");

        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(StoreActivity.this, "Purchase (PRO and PRO+) Screen", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Back always returns to tab2 of MainTabActivity and closes the store, instead of
        // following the normal back stack.
        Intent tabIntent = new Intent(StoreActivity.this, MainTabActivity.class);
        tabIntent.putExtra("tab", "tab2");
        tabIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(tabIntent);
        finish();
    }

    /**
     * Joins every digit in the text into one number. For example, "Pack 2" gives 2, while "v1 pack
     * 20" gives 120 because the digits 1, 2 and 0 are concatenated. Text with no digits gives 0.
     */
    private int extractInt(String text) {
        String extractedInt = text.replaceAll("\\D", "");
        return extractedInt.isEmpty() ? 0 : Integer.parseInt(extractedInt);
    }


    /**
     * Loads the details of the products in getSkuList, fills the price labels, and then hands off
     * to UserSubscriptionTasks.
     */
    private class GetSKUDetails extends AsyncTask<Void, Void, ArrayList<InAppSku>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.msg_getting_product_details), StoreActivity.this);
        }

        @Override
        protected ArrayList<InAppSku> doInBackground(Void... voids) {

            try {
                // Overwrites the shared field, so the sort below and the value returned both use
                // the fresh list.
                inAppSkuList = InAppBilling.getInstance(mContext).getInAppSkuDetailsProducts(getSkuList, mService);

                // orders products by the number contained in their titles
                Collections.sort(inAppSkuList, new Comparator<InAppSku>() {
                    @Override
                    public int compare(InAppSku lhs, InAppSku rhs) {
                        return extractInt(lhs.getTitle()) - extractInt(rhs.getTitle());
                    }
                });

            } catch (RemoteException | JSONException ex) {
            }

            // If the fetch threw, this returns the list held before the fetch, which is empty the
            // first time. The labels then stay unset, but the purchase check below still runs.
            return inAppSkuList;
        }

        @Override
        protected void onPostExecute(ArrayList<InAppSku> inAppSkuList) {
            super.onPostExecute(inAppSkuList);

            CustomView.getInstance(mContext).dismissProgressDialog();

            // Each product is matched by ID, not by position, so the sort order does not affect
            // which label a price goes to.
            for (InAppSku item : inAppSkuList) {
                if (item.getProductId().equalsIgnoreCase(ITEM_NO_ADS_SKU)) {
                    textViewProUserPrice.setText(item.getPrice());
                } else if (item.getProductId().equalsIgnoreCase(ITEM_PRO_PLUS_USER_FAKE_SKU)) {
                    textViewCutOffPrice.setText(item.getPrice());
                } else if (item.getProductId().equalsIgnoreCase(ITEM_PRO_PLUS_USER_SKU)) {
                    textViewproPlusUserPrice.setText(item.getPrice());
                }
            }

            // Started only after the prices are shown, so the progress dialogs run one after the
            // other and never overlap.
            new UserSubscriptionTasks(mService, StoreActivity.this, mContext).execute();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with request code 787 are handled. Any other request code falls through
        // with no action.
        if (requestCode == 787) { // --> result of the purchase flow
            if (data == null) return;

            // Falls back to 0 when the extra is absent.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0); //--> The response code.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"); //-> A string in JSON format that contains details about the purchase order.
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE"); //--> A signature of the purchase data.

            // Only a successful result is parsed. A cancelled flow leaves the store open with
            // nothing saved.
            if (resultCode == RESULT_OK) {
                try {
                    // A JSONException from the purchase data is caught and ignored, so the screen
                    // simply stays open.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = "";
                    String orderId = "";
                    String purchaseToken = "";

                    if (jo.has("orderId")) {
                        orderId = jo.getString("orderId");
                    }
                    if (jo.has("purchaseToken")) {
                        purchaseToken = jo.getString("purchaseToken");
                    }
                    if (jo.has("productId")) {
                        sku = jo.getString("productId");

                        // Pro sends the user to tab1 and Pro+ to tab2. Neither intent sets
                        // REORDER_TO_FRONT, unlike the back and already-owned paths.
                        if (jo.getString("productId").equalsIgnoreCase(ITEM_NO_ADS_SKU)) {

                            LocalSharedPrefs.saveIsPremiumUser(mContext, true);

                            Toast.makeText(mContext, R.string.msg_congrats_no_ads_application, Toast.LENGTH_LONG).show();

                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_no_purchase_user);
                            FirebaseMessaging.getInstance().subscribeToTopic(topic_premium_purchase_user);

                            Intent tabIntent = new Intent(StoreActivity.this, MainTabActivity.class);
                            tabIntent.putExtra("tab", "tab1");
                            startActivity(tabIntent);
                            finish();
                        } else if (jo.getString("productId").equalsIgnoreCase(ITEM_PRO_PLUS_USER_SKU)) {

                            LocalSharedPrefs.saveIsProPlusUser(mContext, true);

                            Toast.makeText(mContext, R.string.msg_full_functionality_of_application_unlocked, Toast.LENGTH_LONG).show();

                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic_no_purchase_user);
                            FirebaseMessaging.getInstance().subscribeToTopic(topic_premium_purchase_user);

                            Intent tabIntent = new Intent(StoreActivity.this, MainTabActivity.class);
                            tabIntent.putExtra("tab", "tab2");
                            startActivity(tabIntent);
                            finish();
                        }
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Builds its own non-cancelable, indeterminate dialog and keeps it in dialog, separate from
     * the CustomView dialog used by the loading steps.
     */
    public void showProgressDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.store_initialization)
                .content(R.string.please_wait)
                .cancelable(false)
                .progress(true, 0)
                .build();

        dialog.show();
    }

    public void hideProgressDialog() {
        // Safe to call before showProgressDialog or twice in a row. hide() leaves the dialog
        // object in place for reuse.
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }
}
