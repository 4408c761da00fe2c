package com.galsara.barcodetosheetbusiness;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The Play Store's side of a purchase, for tests: its purchase step, and a store where the user has paid. */
public final class PlayStore {

    private PlayStore() {
    }

    /** Binds the app to a Play Store where this user pays and already owns the products given. */
    public static void pay(String... owned) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new PaidPlayStore(owned));
    }

    /**
     * Opens the purchase step that the caller's last BUY_INTENT names, as the system does, and hands
     * its result back to the caller's onActivityResult. Returns the step's result code.
     */
    public static int runPurchaseStep(Activity caller) {
        ShadowActivity.IntentSenderRequest request = shadowOf(caller).getLastIntentSenderRequest();
        request.send();
        Intent step = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(step), step).setup().get();
        int code = shadowOf(screen).getResultCode();
        shadowOf(caller).callOnActivityResult(request.requestCode, code, shadowOf(screen).getResultIntent());
        return code;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The Play Store where this user pays: a buy intent opens a purchase step that completes
     * (PaidPurchaseActivity), and the products given here (subscriptions or in-app) are owned already.
     */
    private static class PaidPlayStore extends IInAppBillingService.UnpaidPlayStore {
        private final String[] owned;

        public PaidPlayStore(String... owned) {
            this.owned = owned;
        }

        /** Each product's price reads "price of <its id>". */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String item : bundle.getStringArrayList("DETAILS_LIST")) {
                    JSONObject json = new JSONObject(item);
                    details.add(json.put("price", "price of " + json.getString("productId")).toString());
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            for (String sku : owned) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase(sku));
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            }
            return bundle;
        }

        @Override
        protected Class<? extends Activity> purchaseStep() {
            return PaidPurchaseActivity.class;
        }
    }

    /** The purchase step where the user pays: it comes back RESULT_OK with the purchase's data. */
    public static class PaidPurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase(getIntent().getStringExtra("sku")))
                    .putExtra("INAPP_DATA_SIGNATURE", ""));
            finish();
        }
    }

    /** A purchase's data as the Play Store writes it (INAPP_PURCHASE_DATA), its token "token-" + sku. */
    static String purchase(String sku) {
        return "{\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"autoRenewing\":true,\"orderId\":\"GPA.0\",\"purchaseToken\":\"token-" + sku + "\"}";
    }
}
