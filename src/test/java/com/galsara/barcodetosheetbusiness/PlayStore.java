package com.galsara.barcodetosheetbusiness;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** The Play Store's side of a purchase, for tests: its purchase step, and a store where the user has paid. */
public final class PlayStore {

    private PlayStore() {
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
     * The Play Store where this user has paid: it hands out a buy intent for a purchase screen of its
     * own, which buys the sku asked for, and reports the subscription given (if any) as owned.
     */
    public static class PaidPlayStore extends IInAppBillingService.UnpaidPlayStore {
        private final String ownedSubscription;

        public PaidPlayStore() {
            this(null);
        }

        public PaidPlayStore(String ownedSubscription) {
            this.ownedSubscription = ownedSubscription;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(RuntimeEnvironment.getApplication(), PaidPurchase.class).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (ownedSubscription != null && type.equals("subs")) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(ownedSubscription);
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchaseData(packageName, ownedSubscription));
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            }
            return bundle;
        }
    }

    /** The paid store's purchase screen: the sku is bought at once (RESULT_OK, RESPONSE_CODE 0). */
    public static class PaidPurchase extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchaseData(getPackageName(), getIntent().getStringExtra("sku")))
                    .putExtra("INAPP_DATA_SIGNATURE", ""));
            finish();
        }
    }

    /** The purchase JSON Play hands back for a bought sku, its token "token-" + sku. */
    static String purchaseData(String packageName, String sku) {
        try {
            return new JSONObject().put("orderId", "order-" + sku).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", 1L).put("purchaseState", 0).put("purchaseToken", "token-" + sku)
                    .put("autoRenewing", true).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
