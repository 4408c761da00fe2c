package com.galsara.barcodetosheetbusiness;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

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

    /** The Play Store where this user has paid: it hands out a buy intent for a purchase screen of its own. */
    public static class PaidPlayStore extends IInAppBillingService.UnpaidPlayStore {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }
}
