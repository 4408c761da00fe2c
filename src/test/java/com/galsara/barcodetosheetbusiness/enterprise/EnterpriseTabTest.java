/*
 * Robolectric tests of the Enterprise tab inside MainTabActivity: the signed-out page and its list
 * of past logins, the signed-in toolbar menu for an admin and for a plain user, and the
 * subscription check. setUp signs in to the licence, grants storage permission, makes enterprise
 * ACME1 with Ann and Bob, and turns off the compatibility-mode popup so that no extra dialog
 * interferes. Most tests log in through EnterpriseFixture and then open the MainTabActivity intent
 * the login started, reading the tab through the MainScreen helpers open, tab and rows. The
 * subscription test serves verify.php from a local HttpServer whose reply is set by a shared
 * status array; awaitAnswer waits on a request counter before it idles the main looper.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.SettingsActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.AddUsersActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.LoginActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SubscriptionBuyActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Enterprise tab (EnterpriseSheetListFragment) signed out and signed in, its menu and the subscription check. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTabTest {

    /**
     * Application under test; its shadow queues started intents, and each getNextStartedActivity
     * call removes and returns the oldest one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id returned by makeEnterprise; only the subscription test reads it, to find the enterprise's
     * has_subscription node.
     */
    private String enterpriseId;

    @Before
    public void setUp() {
        EnterpriseFixture.signInToLicence();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterpriseId = EnterpriseFixture.makeEnterprise("ACME1", "Acme", 3,
                new String[]{"Ann Admin", "ann@acme.example", "secret"}, new String[]{"Bob User", "bob@acme.example", "hunter"});
        // the compatibility-mode question is not part of these jobs
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_compatibility_popup", false).commit();
    }

    /**
     * Root view of the ENTERPRISE tab's fragment; some callers discard the result and only need
     * the call made before they use the menu.
     */
    private View enterpriseTab(MainTabActivity main) {
        return tab(main, ENTERPRISE).getView();
    }

    /**
     * Rows of the enterpriseListing RecyclerView, one card per remembered login.
     */
    private List<View> pastLogins(View page) {
        return rows((RecyclerView) page.findViewById(R.id.enterpriseListing));
    }

    @Test
    public void signedOutTabSetsUpLogsInAndListsPastLogins() {
        // from the Standard tab, as the user goes there
        MainTabActivity main = open("tab1");
        // Signed out, the page shows its empty layout, and a MaterialDialog titled with the
        // enterprise-features string is on screen.
        View page = enterpriseTab(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutEmpty).getVisibility());
        assertEquals(app.getString(R.string.title_enterprise_features),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Each card starts its screen, and nextScreen returns that screen's class name; after
        // Login is tapped, the main activity is finishing.
        page.findViewById(R.id.linearLayoutEnterprise).performClick();
        assertEquals(SetupEnterpriseActivity.class.getName(), nextScreen());
        page.findViewById(R.id.linearLayoutLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(main.isFinishing());

        // Bob logs in and then logs out from the menu; log-out starts a new MainTabActivity, which
        // is opened so that the page is built in the signed-out state.
        EnterpriseFixture.logIn("ACME1", "bob@acme.example", "hunter");
        main = open(shadowOf(app).getNextStartedActivity());
        enterpriseTab(main);
        shadowOf(main).clickMenuItem(R.id.action_log_out);
        main = open(shadowOf(app).getNextStartedActivity());
        page = enterpriseTab(main);

        // With a past login stored, the choose-enterprise layout shows, and the card carries the
        // enterprise name, id and email.
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayoutChooseEnterprise).getVisibility());
        View login = pastLogins(page).get(0);
        assertEquals("Acme", ((TextView) login.findViewById(R.id.textViewEnterpriseName)).getText().toString());
        assertEquals("ACME1", ((TextView) login.findViewById(R.id.textViewEnterpriseId)).getText().toString());
        assertEquals("bob@acme.example", ((TextView) login.findViewById(R.id.textViewEmailId)).getText().toString());
        // Tapping the card reopens Login with the email and the "unique_id" extra filled in from
        // that past login.
        login.findViewById(R.id.cardViewEnterprise).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("bob@acme.example", again.getStringExtra("email"));
        assertEquals("ACME1", again.getStringExtra("unique_id"));

        // The close icon removes the only past login, so the list empties and the empty layout
        // returns.
        login.findViewById(R.id.imageViewClose).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutEmpty).getVisibility());
        assertTrue(pastLogins(page).isEmpty());
    }

    @Test
    public void aRepeatLoginKeepsOnePastLoginRow() {
        // Two login/logout rounds with the same enterprise and email; clearing the
        // started-activity queue each round drops the log-out intent, so the final open("tab3")
        // shows exactly one row, not two.
        for (int i = 0; i < 2; i++) {
            EnterpriseFixture.logIn("ACME1", "bob@acme.example", "hunter");
            MainTabActivity main = open(shadowOf(app).getNextStartedActivity());
            enterpriseTab(main);
            shadowOf(main).clickMenuItem(R.id.action_log_out);
            shadowOf(app).clearNextStartedActivities();
        }
        assertEquals(1, pastLogins(enterpriseTab(open("tab3"))).size());
    }

    /**
     * The toolbar's menu, where the Enterprise tab's actions appear.
     */
    private static Menu menu(MainTabActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void signedInMenuReachesSettingsAddUsersUpgradeAndLogOut() {
        // Ann is the admin in setUp, and all four actions are visible to her.
        EnterpriseFixture.logIn("ACME1", "ann@acme.example", "secret");
        MainTabActivity main = open(shadowOf(app).getNextStartedActivity());
        enterpriseTab(main);
        Menu menu = menu(main);
        for (int item : new int[]{R.id.action_add_user, R.id.action_upgrade_subscription, R.id.action_settings_app, R.id.action_log_out}) {
            assertTrue(menu.findItem(item).isVisible());
        }

        // Settings opens SettingsActivity directly at GeneralPreferenceFragment through
        // EXTRA_SHOW_FRAGMENT.
        shadowOf(main).clickMenuItem(R.id.action_settings_app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        shadowOf(main).clickMenuItem(R.id.action_add_user);
        assertEquals(AddUsersActivity.class.getName(), nextScreen());
        shadowOf(main).clickMenuItem(R.id.action_upgrade_subscription);
        assertEquals(SubscriptionBuyActivity.class.getName(), nextScreen());
        assertTrue(main.isFinishing());

        // Log-out clears the logged-in flag and stores an empty email, then starts a new main
        // screen with "tab" set to tab3.
        main = open("tab3");
        enterpriseTab(main);
        shadowOf(main).clickMenuItem(R.id.action_log_out);
        assertFalse(LocalSharedPrefs.getIsLoggedIn(app));
        assertEquals("", LocalSharedPrefs.getUserEmail(app));
        assertEquals("tab3", shadowOf(app).getNextStartedActivity().getStringExtra("tab"));

        // Bob, as a plain user, keeps Settings but loses Add User and Upgrade.
        EnterpriseFixture.logIn("ACME1", "bob@acme.example", "hunter");
        main = open(shadowOf(app).getNextStartedActivity());
        enterpriseTab(main);
        menu = menu(main);
        assertFalse(menu.findItem(R.id.action_add_user).isVisible());
        assertFalse(menu.findItem(R.id.action_upgrade_subscription).isVisible());
        assertTrue(menu.findItem(R.id.action_settings_app).isVisible());
    }

    /** Idles the main looper until the subscription check has answered (its requests are counted by the server). */
    private static void awaitAnswer(AtomicInteger answered, int count) throws InterruptedException {
        // Waits up to 100 × 50 ms, about 5 s, for the server to count `count` requests; it stops
        // as soon as the count is reached and does not fail on timeout.
        for (int i = 0; i < 100 && answered.get() < count; i++) {
            Thread.sleep(50);
        }
        // Then ten rounds of a 50 ms sleep followed by idling the main looper by one second, so
        // the response callback and any work it posts get to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void failedSubscriptionCheckChangesNothingAndAnExpiredOneEndsTheSubscription() throws Exception {
        // answered counts requests served, and status[0] is the value put in the reply; null makes
        // the handler answer with 500.
        final AtomicInteger answered = new AtomicInteger();
        final String[] status = {"true"};
        // Port 0 lets the system choose a free port on the loopback address, and a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/verify.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean fail = status[0] == null;
                // The body is JSON whose "response" field is itself a JSON string, e.g. for
                // "false": {"response":"{\"subscription_status\":\"false\"}","error":"{}"}; when
                // status is null the text reads "null", but the 500 code marks the failure.
                byte[] body = ("{\"response\":\"{\\\"subscription_status\\\":\\\"" + status[0] + "\\\"}\",\"error\":\"{}\"}")
                        .getBytes(StandardCharsets.UTF_8);
                // The content length is the exact byte count, and the counter is incremented only
                // after the body is written and closed, so awaitAnswer sees a request once its
                // reply has been sent.
                exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                answered.incrementAndGet();
            }
        });
        server.start();
        try {
            // The app's check URL is pointed at the local server; the port is read after start
            // because it is chosen at bind time.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("subscription_check_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/verify.php").commit();
            EnterpriseFixture.logIn("ACME1", "ann@acme.example", "secret");
            // The home intent started by login is kept and used to open the main screen twice.
            Intent home = shadowOf(app).getNextStartedActivity();

            // First round: the server answers 500, the single request changes nothing, the
            // subscription flags stay true, and the page shows its no-sheet layout.
            status[0] = null;
            MainTabActivity main = open(home);
            View page = enterpriseTab(main);
            awaitAnswer(answered, 1);
            assertEquals(1, answered.get());
            assertTrue(LocalSharedPrefs.getIsSubscribed(app));
            assertTrue(LocalSharedPrefs.getIsMonthly3Users(app));
            assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutNoSheet).getVisibility());

            // Second round: the status "false" clears both flags, shows the expired dialog and
            // writes has_subscription false for the enterprise.
            status[0] = "false";
            main = open(home);
            enterpriseTab(main);
            awaitAnswer(answered, 2);
            assertFalse(LocalSharedPrefs.getIsSubscribed(app));
            assertFalse(LocalSharedPrefs.getIsMonthly3Users(app));
            Dialog expired = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.title_subscription_expired),
                    ((TextView) expired.findViewById(R.id.layout_dialog_info_title)).getText().toString());
            // One-shot read of has_subscription; idle lets the listener fill the array slot before
            // the assertion, and onCancelled leaves it null so the assertion fails.
            final Object[] hasSubscription = new Object[1];
            FirebaseDatabase.getInstance().getReference("enterprises").child(enterpriseId).child("has_subscription")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            hasSubscription[0] = dataSnapshot.getValue();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
            EnterpriseFixture.idle();
            assertEquals(Boolean.FALSE, hasSubscription[0]);
        } finally {
            // stop(0) shuts the server down without delay, and the finally block makes this happen
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
