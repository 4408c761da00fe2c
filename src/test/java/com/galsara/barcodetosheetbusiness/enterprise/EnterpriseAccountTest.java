/*
 * Robolectric tests for the enterprise account flows around the main screen's Enterprise tab:
 * logging in, adding and editing users, buying, upgrading or renewing the subscription, logging
 * out, and being logged out when the subscription has expired. setUp signs in to the licence and
 * creates an enterprise with a three-user plan and both test users, keeping its tree id in
 * enterpriseId so tests can read nodes under it. Most tests log in through EnterpriseFixture, open
 * the main screen offline on tab3 and reach the screen under test from the options menu. Billing
 * answers come from PlayStore, and user paths in the tree key each email with its dots replaced by
 * commas.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.MainScreen;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.AddUsersActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.LoginActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SubscriptionBuyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.plan;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, manage users, buy or upgrade the subscription, log out. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAccountTest {

    /**
     * Each user is {name, email, password}, and the helpers read indexes 1 and 2 to log in.
     */
    private static final String[] ANN = {"Ann", "ann@acme.example", "secret1"};
    private static final String[] BOB = {"Bob", "bob@acme.example", "pass22"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tree key of the enterprise made in setUp, used to build read paths.
     */
    private String enterpriseId;

    @Before
    public void setUp() {
        EnterpriseFixture.signInToLicence();
        // The 3 matches the three-user plan flag that login reports through getIsMonthly3Users.
        enterpriseId = EnterpriseFixture.makeEnterprise("acme", "Acme", 3, ANN, BOB);
    }

    @Test
    public void logInFromTheEnterpriseTab() {
        // Opened on tab3 while nobody is logged in, so the Enterprise tab shows its login row.
        MainTabActivity main = MainScreen.open("tab3");
        MainScreen.page(main, EnterpriseSheetListFragment.class).getView().findViewById(R.id.linearLayoutLogin).performClick();
        // Tapping the login row closes the main screen and starts the login screen.
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editTextEnterpriseId)).setText("acme");
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("bob@acme.example");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("pass22");
        login.findViewById(R.id.buttonSignIn).performClick();
        // Idled so the tree reads behind the sign-in have answered before the checks.
        idle();

        assertTrue(login.isFinishing());
        assertTrue(LocalSharedPrefs.getIsLoggedIn(app));
        assertTrue(LocalSharedPrefs.getIsSubscribed(app));
        assertEquals(enterpriseId, LocalSharedPrefs.getEnterpriseFirebaseId(app));
        // User type, name, email and enterprise name are saved locally from the tree, and BOB is a
        // Normal user.
        assertEquals("Normal Bob bob@acme.example Acme", LocalSharedPrefs.getUserType(app) + " " + LocalSharedPrefs.getUserName(app)
                + " " + LocalSharedPrefs.getUserEmail(app) + " " + LocalSharedPrefs.getEnterpriseName(app));
        assertTrue(LocalSharedPrefs.getIsMonthly3Users(app));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        // Login returns to the Enterprise tab through the "tab" extra.
        assertEquals("tab3", home.getStringExtra("tab"));
    }

    @Test
    public void logInRefusesAWrongPasswordAnUnknownIdAndAnUnknownEmail() {
        LoginActivity login = EnterpriseFixture.logIn("acme", "bob@acme.example", "pass23");
        // A wrong password shows the failed title and the mismatch body in one toast, separated by
        // a blank line.
        assertEquals(app.getString(R.string.title_login_failed) + "\n\n" + app.getString(R.string.body_password_not_match),
                ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login = EnterpriseFixture.logIn("acme9", "bob@acme.example", "pass22");
        assertEquals(app.getString(R.string.body_enterprise_does_not_exist), ShadowToast.getTextOfLatestToast());
        // An unknown enterprise id also leaves a dialog showing besides the toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        login = EnterpriseFixture.logIn("acme", "cy@acme.example", "pass22");
        assertEquals(app.getString(R.string.body_user_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // None of the three attempts logged in.
        assertFalse(LocalSharedPrefs.getIsLoggedIn(app));
    }

    @Test
    public void addAUserFromTheEnterpriseTabMenu() {
        AddUsersActivity users = openAddUsers();
        LinearLayout rows = users.findViewById(R.id.layout_user_create_add_user);
        // With ANN logged in, the list holds one row, for BOB.
        assertEquals(1, rows.getChildCount());
        EditText bob = rows.getChildAt(0).findViewById(R.id.edit_text_username_item_create_user);
        assertEquals("Bob", bob.getText().toString());
        // An existing user's name field is disabled in the row.
        assertFalse(bob.isEnabled());
        saveNewUserCy(users);
        idle();

        assertTrue(users.isFinishing());
        String path = "users/" + enterpriseId + "/cy@acme,example/";
        // The stored password is a hex string, not the typed text.
        assertEquals("Normal Cy cy@acme.example 7a33c0fc3823abdb9ec8b761d8268c33",
                read(path + "user_type") + " " + read(path + "user_name") + " " + read(path + "email_id") + " " + read(path + "password"));
        // A second index, under enterprise_users_map, keyed by email and enterprise id, holds the
        // enterprise's own id text.
        assertEquals("acme", read("enterprise_users_map/cy@acme,example/" + enterpriseId + "/unique_enterprise_id"));
    }

    @Test
    public void savingANewUserWaitsForTheEnterpriseRead() {
        MainTabActivity main = signedInTab(ANN);
        shadowOf(main).clickMenuItem(R.id.action_add_user);
        // Only create() runs, leaving the screen unstarted so the looper can be stepped one task
        // at a time.
        ActivityController<AddUsersActivity> screen = Robolectric.buildActivity(AddUsersActivity.class, shadowOf(app).getNextStartedActivity()).create();
        AddUsersActivity users = screen.get();
        LinearLayout rows = users.findViewById(R.id.layout_user_create_add_user);
        // The users listener answers first; the enterprise read is still on its way.
        while (rows.getChildCount() == 0) {
            // runOneTask runs one posted task. The loop stops as soon as a user row exists, before
            // the enterprise read has answered.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        saveNewUserCy(users);
        // Saving before the enterprise read arrives shows a wait toast and keeps the screen open.
        assertEquals(app.getString(R.string.msg_please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(users.isFinishing());

        // Completing the lifecycle and idling lets the enterprise read answer, after which the
        // same save goes through.
        screen.start().resume().visible();
        idle();
        shadowOf(users).clickMenuItem(R.id.action_done);
        idle();
        assertTrue(users.isFinishing());
        assertEquals("acme", read("enterprise_users_map/cy@acme,example/" + enterpriseId + "/unique_enterprise_id"));
    }

    @Test
    public void editAUsersNameAndPassword() {
        AddUsersActivity users = openAddUsers();
        ((LinearLayout) users.findViewById(R.id.layout_user_create_add_user)).getChildAt(0)
                .findViewById(R.id.image_edit_user_layout).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text_username_item_create_user)).setText("Robert");
        // The password field's toggle is tapped before a new password is typed.
        edit.findViewById(R.id.image_edit_password_enable).performClick();
        ((EditText) edit.findViewById(R.id.edit_text_password_item_create_password)).setText("newpass");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        String path = "users/" + enterpriseId + "/bob@acme,example/";
        // The name and stored password change, and the user type stays Normal.
        assertEquals("Robert e6053eb8d35e02ae40beeeacef203c1a Normal", read(path + "user_name") + " " + read(path + "password") + " " + read(path + "user_type"));
        assertEquals(app.getString(R.string.msg_user_data_updated_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingUsersStopsAtThePlansCountAndOffersTheUpgrade() {
        // The fixture adds users past the three-user plan and returns the upgrade dialog shown;
        // accepting it starts the subscription screen.
        AlertDialog upgrade = EnterpriseFixture.addUsersPastAThreeUserPlan(openAddUsers());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscriptionBuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeTheSubscriptionFromTheEnterpriseTabMenu() {
        // The 3-user subscription is owned before the screen opens, and opening it writes that
        // purchase's token to the enterprise node. PlayStore tokens are "token-" plus the product
        // id.
        PlayStore.pay(app.getString(R.string.sku_monthly_3_user_subscription));
        SubscriptionBuyActivity buy = openSubscriptionBuy();
        assertEquals("token-monthly_3_user_subscription", read("enterprises/" + enterpriseId + "/purchase_token"));
        // Plan 0 is the owned plan, so tapping it shows the already-subscribed dialog instead of
        // starting billing.
        plan(buy, 0).performClick();
        assertEquals(app.getString(R.string.title_already_subscribed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_info_title)).getText().toString());
        plan(buy, 1).performClick();
        // With the 3-user plan owned, this button's request code is 788, while in the unpaid test,
        // where no plan is owned, the same button uses 786.
        assertEquals(788, shadowOf(buy).getLastIntentSenderRequest().requestCode);
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(buy));
        idle();

        String path = "enterprises/" + enterpriseId + "/";
        // After the upgrade the enterprise node holds the 5-user count, the new sku, its token and
        // has_subscription true.
        assertEquals("5 monthly_5_user_subscription token-monthly_5_user_subscription true", read(path + "number_of_users") + " "
                + read(path + "purchase_sku") + " " + read(path + "purchase_token") + " " + read(path + "has_subscription"));
        assertTrue(buy.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidRenewalAfterExpiryOpensTheSheetsAgain() {
        // The admin logs in and makes a sheet, then the local subscribed flag is cleared.
        EnterpriseFixture.logIn("acme", ANN[1], ANN[2]);
        EnterpriseSheetFixture.makeSheet("Stock", new String[]{"Item", "Text", "0", "0"});
        LocalSharedPrefs.saveIsSubscribed(app, false);
        shadowOf(app).clearNextStartedActivities();
        // Every billing step after this succeeds.
        PlayStore.pay();
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // While unsubscribed, tapping a sheet shows a dialog with a buy option instead of opening
        // the sheet.
        EnterpriseSheetFixture.sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBuyOption).performClick();
        SubscriptionBuyActivity buy = Robolectric.buildActivity(SubscriptionBuyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        plan(buy, 0).performClick();
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(buy));
        idle();

        assertTrue(LocalSharedPrefs.getIsSubscribed(app));
        // The purchase starts the main screen, which is opened from that intent, and the same
        // sheet now opens its entry screen.
        list = MainScreen.page(MainScreen.open(shadowOf(app).getNextStartedActivity()), EnterpriseSheetListFragment.class);
        EnterpriseSheetFixture.sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        assertEquals(EnterpriseSheetEntryActivity.class.getName(), MainScreen.nextScreen());
    }

    @Test
    public void unpaidBillingLeavesTheSubscriptionAsItWas() {
        SubscriptionBuyActivity buy = openSubscriptionBuy();
        plan(buy, 1).performClick();
        assertEquals(786, shadowOf(buy).getLastIntentSenderRequest().requestCode);
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(buy));
        idle();

        String path = "enterprises/" + enterpriseId + "/";
        // A cancelled purchase leaves the node with the values setUp wrote: 3 users, "sku" and
        // "token".
        assertEquals("3 sku token", read(path + "number_of_users") + " " + read(path + "purchase_sku") + " " + read(path + "purchase_token"));
        assertFalse(buy.isFinishing());
        assertTrue(LocalSharedPrefs.getIsMonthly3Users(app));
        assertFalse(LocalSharedPrefs.getIsMonthly5Users(app));
    }

    @Test
    public void logOutFromTheEnterpriseTabMenu() {
        MainTabActivity main = signedInTab(BOB);
        Menu menu = shadowOf(main).getOptionsMenu();
        // The log-out item shows for the logged-in user, and it is hidden once logged out (checked
        // at the end).
        assertTrue(menu.findItem(R.id.action_log_out).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_log_out);

        assertTrue(main.isFinishing());
        assertFalse(LocalSharedPrefs.getIsLoggedIn(app));
        assertFalse(LocalSharedPrefs.getIsSubscribed(app));
        // Type, name and email are each cleared to an empty string.
        assertEquals("", LocalSharedPrefs.getUserType(app) + LocalSharedPrefs.getUserName(app) + LocalSharedPrefs.getUserEmail(app));
        // The plan that the login set goes too, so a later set-up on this device must pay again.
        assertFalse(LocalSharedPrefs.getIsMonthly3Users(app));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("tab3", home.getStringExtra("tab"));
        // The signed-out main screen is opened online, unlike the offline screens from
        // signedInTab.
        EnterpriseFixture.setOnline(true);
        MainTabActivity signedOut = Robolectric.buildActivity(MainTabActivity.class, home).setup().get();
        idle();
        View tab = MainScreen.page(signedOut, EnterpriseSheetListFragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayoutEnterpriseHolder).getVisibility());
        assertFalse(shadowOf(signedOut).getOptionsMenu().findItem(R.id.action_log_out).isVisible());
    }

    @Test
    public void anExpiredSubscriptionLogsANormalUserOut() {
        EnterpriseFixture.logIn("acme", BOB[1], BOB[2]);
        LocalSharedPrefs.saveIsSubscribed(app, false);
        // Offline and locally unsubscribed before the main screen opens.
        EnterpriseFixture.setOnline(false);
        MainTabActivity main = MainScreen.open("tab1");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Moving to page index 2 with the subscription expired shows the expired dialog once
        // idled.
        idle();
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_subscription_expired),
                ((TextView) expired.findViewById(R.id.layout_dialog_info_title)).getText().toString());
        // For this Normal user the buy option logs out, clears the user type and opens the login
        // screen instead of billing.
        expired.findViewById(R.id.buttonBuyOption).performClick();

        assertFalse(LocalSharedPrefs.getIsLoggedIn(app));
        assertEquals("", LocalSharedPrefs.getUserType(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Logged in through LoginActivity, then the main screen on the Enterprise tab, offline. */
    private MainTabActivity signedInTab(String[] user) {
        // Login leaves intents queued. They are cleared so callers read only what the main screen
        // starts, and the network is set offline before that screen opens.
        EnterpriseFixture.logIn("acme", user[1], user[2]);
        shadowOf(app).clearNextStartedActivities();
        EnterpriseFixture.setOnline(false);
        return MainScreen.open("tab3");
    }

    /** Adds a row for user Cy, fills it and taps Save. */
    private static void saveNewUserCy(AddUsersActivity users) {
        // Adds an empty row after the existing one, so the new user's row is child 1.
        users.findViewById(R.id.text_add_user_add_user).performClick();
        View cy = ((LinearLayout) users.findViewById(R.id.layout_user_create_add_user)).getChildAt(1);
        ((EditText) cy.findViewById(R.id.edit_text_username_item_create_user)).setText("Cy");
        ((EditText) cy.findViewById(R.id.edit_text_username_item_create_email)).setText("cy@acme.example");
        ((EditText) cy.findViewById(R.id.edit_text_password_item_create_password)).setText("pass33");
        shadowOf(users).clickMenuItem(R.id.action_done);
    }

    private AddUsersActivity openAddUsers() {
        MainTabActivity main = signedInTab(ANN);
        shadowOf(main).clickMenuItem(R.id.action_add_user);
        // Built from the intent the menu click started, then idled so the users list is loaded.
        AddUsersActivity users = Robolectric.buildActivity(AddUsersActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return users;
    }

    private SubscriptionBuyActivity openSubscriptionBuy() {
        MainTabActivity main = signedInTab(ANN);
        shadowOf(main).clickMenuItem(R.id.action_upgrade_subscription);
        // Choosing the upgrade item closes the main screen.
        assertTrue(main.isFinishing());
        SubscriptionBuyActivity buy = Robolectric.buildActivity(SubscriptionBuyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return buy;
    }
}
