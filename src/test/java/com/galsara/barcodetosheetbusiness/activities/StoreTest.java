/*
 * Robolectric tests for the store screen's two products. Each buy button sends a billing request
 * for its own product, an unpaid result changes nothing, and a paid or already-owned product sets
 * its local flag, logs topic changes and sends the user back to the main tabs. ProPlusFixture
 * signs in before every test. PlayStore answers the billing steps: RESULT_CANCELED unless pay()
 * was called first, RESULT_OK after it. Topic changes are read back from log lines under the
 * FirebaseMessaging tag, so tests clear the log just before the step they check.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.fragments.StandardPlusFragment;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store (remove ads, Pro+), reached from the tabs' remove-ads button; unpaid, and paid from test code. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts from the signed-in state the fixture sets up.
        ProPlusFixture.signIn();
    }

    @Test
    public void storeFromTheProTabBuysNothingWhileUnpaidAndEachBuyNamesItsProduct() {
        StoreActivity store = openStore(ProPlusFixture.proTab());
        // Cleared after the store has opened, so topics() sees only what the buy clicks log.
        ShadowLog.clear();
        // The two arrays are read in step: index 0 pairs the Pro button with remove_ads, and index
        // 1 pairs the Pro+ button with pro_plus_pack.
        String[] skus = {"remove_ads", "pro_plus_pack"};
        int[] buttons = {R.id.buttonPro, R.id.buttonProPlus};
        for (int i = 0; i < buttons.length; i++) {
            store.findViewById(buttons[i]).performClick();
            // The buy click launches an intent sender for a result, which Robolectric records. Its
            // pending intent's saved intent carries the product in the "sku" extra.
            ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
            assertEquals(787, request.requestCode);
            assertEquals(skus[i], shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("sku"));
            // runPurchaseStep delivers the recorded request's result to the store. Without pay()
            // the result is RESULT_CANCELED, and the checks below show that nothing was bought.
            assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(store));
        }

        assertFalse(LocalSharedPrefs.getIsPremiumUser(app));
        assertFalse(LocalSharedPrefs.getIsProPlusUser(app));
        assertFalse(store.isFinishing());
        // Drains every started activity. None of them may be the main tabs, which a completed
        // purchase starts (see assertHome).
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        }
        // An empty list means no topic was subscribed or unsubscribed.
        assertEquals(new ArrayList<String>(), topics());
    }

    @Test
    public void paidPurchasesSetTheirFlagAndTopicsAndReturnToTheirTab() {
        // After pay() with no products, billing steps succeed. PlayStore's price text is "price of
        // " plus the product id, so each label shows which product was asked for, and
        // cut_off_price shows the _fake product's price.
        PlayStore.pay();
        StoreActivity store = openStore(ProPlusFixture.tab("tab1", StandardPlusFragment.class));
        assertEquals("price of remove_ads", ((TextView) store.findViewById(R.id.pro_user_price)).getText().toString());
        assertEquals("price of pro_plus_pack", ((TextView) store.findViewById(R.id.pro_plus_user_price)).getText().toString());
        assertEquals("price of pro_plus_pack_fake", ((TextView) store.findViewById(R.id.cut_off_price)).getText().toString());
        ShadowLog.clear();
        store.findViewById(R.id.buttonPro).performClick();
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(store));

        assertTrue(LocalSharedPrefs.getIsPremiumUser(app));
        assertFalse(LocalSharedPrefs.getIsProPlusUser(app));
        // Buying remove_ads unsubscribes not_premium_user and then subscribes premium_user, in log
        // order. Pro+ stays unset because only the Pro button was pressed.
        assertEquals(Arrays.asList("unsubscribe not_premium_user", "subscribe premium_user"), topics());
        // The store finishes and reopens the main tabs on tab1, the tab it was opened from, which
        // is passed back as the "tab" extra.
        assertHome(store, "tab1");

        // This store is opened with a bare intent that carries no tab, yet the Pro+ buy below
        // still returns to tab2.
        store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        idle();
        store.findViewById(R.id.buttonProPlus).performClick();
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(store));
        assertTrue(LocalSharedPrefs.getIsProPlusUser(app));
        assertHome(store, "tab2");
    }

    @Test
    public void openingTheStoreRestoresOwnedProducts() {
        // Both products are owned before the store opens, so its restore pass finds them without
        // any click.
        PlayStore.pay("remove_ads", "pro_plus_pack");
        ShadowLog.clear();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        idle();

        assertTrue(LocalSharedPrefs.getIsPremiumUser(app));
        assertTrue(LocalSharedPrefs.getIsProPlusUser(app));
        // An owned Pro product disables its button and relabels it "Pro User".
        assertFalse(store.findViewById(R.id.buttonPro).isEnabled());
        assertEquals("Pro User", ((Button) store.findViewById(R.id.buttonPro)).getText().toString());
        // The unsubscribe and subscribe pair is logged twice while the two owned products are
        // restored.
        assertEquals(Arrays.asList("unsubscribe not_premium_user", "subscribe premium_user",
                "unsubscribe not_premium_user", "subscribe premium_user"), topics());
        Intent home = assertHome(store, "tab2");
        // The return intent carries exactly FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing
        // main-tabs screen is brought forward instead of a new one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());

        // Opened again in the same process, the owned products are read afresh, not added to the last answer.
        store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        idle();
        assertHome(store, "tab2");
        // The second open starts only the one return intent, and then the queue is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the store with the tab's remove-ads button, which also closes the main screen. */
    private StoreActivity openStore(android.view.View tab) {
        // The remove-ads button starts the store and closes the main screen, so the store intent
        // is the next one popped.
        tab.findViewById(R.id.removeAds).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the tab sent, so any "tab" extra it carries reaches the
        // store.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
        // Lets the store's posted work finish before the caller clicks anything.
        idle();
        return store;
    }

    /**
     * Checks that the store finished, pops the next started activity and requires it to be the
     * main tabs with the given "tab" extra. It returns that intent so callers can check its flags.
     */
    private Intent assertHome(Activity store, String tab) {
        assertTrue(store.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(tab, home.getStringExtra("tab"));
        return home;
    }

    /**
     * Collects the message of each log line under the FirebaseMessaging tag in log order, giving
     * strings such as "subscribe premium_user".
     */
    private static List<String> topics() {
        List<String> topics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            topics.add(item.msg);
        }
        return topics;
    }
}
