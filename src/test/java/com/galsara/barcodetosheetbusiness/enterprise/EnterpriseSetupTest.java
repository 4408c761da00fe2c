/*
 * Robolectric tests walk SetupEnterpriseActivity's slides (welcome, enterprise form, payment and
 * users), checking the pager position, dialogs and toasts, and what the wizard finally writes to
 * Firebase and LocalSharedPrefs. Each test first passes the licence gate. A test that must get
 * past payment calls PlayStore.pay before opening the wizard and then PlayStore.runPurchaseStep,
 * which reports the billing flow's result code; without pay that code is RESULT_CANCELED. The
 * enterprise-id check answers only on the next idle(), so the pager position is always read after
 * idling. Stored data is read back with EnterpriseFixture.read.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.MainScreen;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.plan;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Enterprise tab's set-up button and the set-up wizard (SetupEnterpriseActivity and its slides). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSetupTest {

    /**
     * The wizard uses the AppIntro library's layout, so its Next button has that library's id and
     * not one of the app's.
     */
    private static final int NEXT = com.github.paolorotolo.appintro.R.id.next;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts logged in to the licence, on an empty tree, with AsyncTasks running as
        // soon as they start.
        EnterpriseFixture.signInToLicence();
    }

    /**
     * The whole path, from the Enterprise tab's button to an enterprise stored in the database and
     * an open session.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void setUpAnEnterpriseFromTheEnterpriseTab() {
        PlayStore.pay();
        MainTabActivity main = MainScreen.open("tab3");
        // The set-up entry on the Enterprise tab only starts the wizard's intent, which the test
        // then builds.
        MainScreen.page(main, EnterpriseSheetListFragment.class).getView().findViewById(R.id.linearLayoutEnterprise).performClick();
        SetupEnterpriseActivity setup = Robolectric.buildActivity(SetupEnterpriseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        toPaymentSlide(setup, "acme");
        // Position 0 is the 3-user plan, since the plans are sorted by user count.
        plan(setup, 0).performClick();
        assertEquals(Activity.RESULT_OK, PlayStore.runPurchaseStep(setup));
        idle();
        // A successful purchase moves the pager to slide 3, the users slide.
        assertEquals(3, setup.getPager().getCurrentItem());
        // Ann entered on the form is the admin; the first user row adds Bob as a normal user.
        userRow(setup, 0, "Bob", "bob@acme.example", "pass22");
        setup.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        AlertDialog moreUsers = (AlertDialog) ShadowDialog.getLatestDialog();
        // Done with one of the plan's three users filled asks whether to add more, and its
        // positive button goes ahead with the writes.
        assertEquals("1/3 " + app.getString(R.string.msg_subscription_users_created),
                ((TextView) moreUsers.findViewById(R.id.layout_dialog_info_message)).getText().toString());
        moreUsers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Map<String, Object> enterprises = (Map<String, Object>) read("enterprises");
        assertEquals(1, enterprises.size());
        String id = enterprises.keySet().iterator().next();
        Map<String, Object> enterprise = (Map<String, Object>) enterprises.get(id);
        // Compares every enterprise field in one string, so a failure shows all of them together;
        // the SKU names the 3-user monthly plan.
        assertEquals("acme Acme ann@acme.example 3 monthly_3_user_subscription token-monthly_3_user_subscription true",
                enterprise.get("unique_enterprise_id") + " " + enterprise.get("enterprise_name") + " " + enterprise.get("owner_id") + " "
                        + enterprise.get("number_of_users") + " " + enterprise.get("purchase_sku") + " " + enterprise.get("purchase_token") + " "
                        + enterprise.get("has_subscription"));
        // Users are stored under the enterprise id, keyed by the e-mail with a comma in place of
        // the dot; the last word is the stored password hash, not the typed password.
        assertEquals("Admin Ann e52d98c459819a11775936d8dfbb7929", user(id, "ann@acme,example"));
        assertEquals("Normal Bob b9974191c2e2806abb0ed0fe229ca0f6", user(id, "bob@acme,example"));
        // Each user also gets a lookup entry, from e-mail to enterprise id, that holds the unique
        // id.
        assertEquals("acme", read("enterprise_users_map/bob@acme,example/" + id + "/unique_enterprise_id"));
        assertTrue(LocalSharedPrefs.getIsLoggedIn(app));
        assertEquals(id, LocalSharedPrefs.getEnterpriseFirebaseId(app));
        assertEquals("Admin", LocalSharedPrefs.getUserType(app));
        // The finished wizard starts MainTabActivity on tab3 and closes itself.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("tab3", home.getStringExtra("tab"));
        assertTrue(setup.isFinishing());
    }

    /**
     * A cancelled purchase leaves the wizard stuck on the payment slide.
     */
    @Test
    public void unpaidBillingStopsTheWizardAtThePaymentSlide() {
        SetupEnterpriseActivity setup = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup().get();
        idle();
        toPaymentSlide(setup, "acme");
        plan(setup, 1).performClick();
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(setup));
        // The buy button retries the purchase, which fails again.
        setup.findViewById(R.id.button_purchase_buy_subscription).performClick();
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(setup));
        idle();
        setup.findViewById(NEXT).performClick();

        // Next stays on slide 2 and shows a toast asking for payment, and nothing has been written
        // or logged in.
        assertEquals(2, setup.getPager().getCurrentItem());
        assertEquals(app.getString(R.string.message_make_payment), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        assertNull(read("enterprises"));
        assertFalse(LocalSharedPrefs.getIsLoggedIn(app));
    }

    /**
     * An id that another enterprise already uses keeps the wizard on the form.
     */
    @Test
    public void aTakenEnterpriseIdIsRefused() {
        EnterpriseFixture.makeEnterprise("acme", "Acme", 3, new String[]{"Zoe", "zoe@acme.example", "secret9"});
        SetupEnterpriseActivity setup = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup().get();
        idle();
        toPaymentSlide(setup, "acme");

        // The form is slide 1; the refusal is an info dialog titled "already registered".
        assertEquals(1, setup.getPager().getCurrentItem());
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(taken.isShowing());
        assertEquals(app.getString(R.string.title_already_registered),
                ((TextView) taken.findViewById(R.id.layout_dialog_info_title)).getText().toString());
        // After the dialog closes, a free id passes the check and Next moves on to the payment
        // slide.
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) setup.findViewById(R.id.editTextEnterpriseId)).setText("acme2");
        setup.findViewById(NEXT).performClick();
        idle();
        assertEquals(2, setup.getPager().getCurrentItem());
    }

    /**
     * The users slide holds no more rows than the purchased plan allows.
     */
    @Test
    public void theUsersSlideStopsAtThePlansCount() {
        PlayStore.pay();
        SetupEnterpriseActivity setup = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup().get();
        idle();
        toPaymentSlide(setup, "acme");
        plan(setup, 0).performClick();
        PlayStore.runPurchaseStep(setup);
        idle();
        EnterpriseFixture.addUsersPastAThreeUserPlan(setup);
    }

    /**
     * A check that passed must not carry over once the id has been changed.
     */
    @Test
    public void anIdEditedAfterItsCheckIsCheckedAgain() {
        EnterpriseFixture.makeEnterprise("acme", "Acme", 3, new String[]{"Zoe", "zoe@acme.example", "secret9"});
        SetupEnterpriseActivity setup = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup().get();
        idle();
        // The id's Next key checks "acme2" (free) while the password is still empty, so the slide stays.
        fillEnterpriseForm(setup, "acme2", "");
        idle();
        EditText id = setup.findViewById(R.id.editTextEnterpriseId);
        id.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        // The free id was checked, but the empty password keeps the form on slide 1.
        assertEquals(1, setup.getPager().getCurrentItem());
        id.setText("acme");
        ((EditText) setup.findViewById(R.id.editTextPassword)).setText("secret1");
        setup.findViewById(NEXT).performClick();
        idle();

        // Changing the id to the taken "acme" triggers a new check, which refuses it.
        assertEquals(1, setup.getPager().getCurrentItem());
        assertEquals(app.getString(R.string.title_already_registered),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_info_title)).getText().toString());
    }

    /**
     * Destroying the wizard before its database answers arrive must not crash, and the writes it
     * already started still complete.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void leavingTheWizardWhileTheDatabaseAnswersKeepsTheAppRunning() {
        ActivityController<SetupEnterpriseActivity> checking = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup();
        idle();
        fillEnterpriseForm(checking.get(), "acme", "secret1");
        // The first wizard is destroyed before idle delivers the answer to its id check.
        checking.pause().stop().destroy();
        idle();

        PlayStore.pay();
        ActivityController<SetupEnterpriseActivity> creating = Robolectric.buildActivity(SetupEnterpriseActivity.class).setup();
        SetupEnterpriseActivity setup = creating.get();
        idle();
        toPaymentSlide(setup, "acme");
        plan(setup, 0).performClick();
        PlayStore.runPurchaseStep(setup);
        idle();
        // All three of the plan's users, so Done starts the writes at once.
        setup.findViewById(R.id.text_add_user_add_user).performClick();
        setup.findViewById(R.id.text_add_user_add_user).performClick();
        for (int row = 0; row < 3; row++) {
            userRow(setup, row, "User" + row, "user" + row + "@acme.example", "pass22");
        }
        setup.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        // The wizard is destroyed right after Done, before any write callback has run.
        creating.pause().stop().destroy();
        idle();

        // The writes still land once, and the session is still stored as Admin.
        assertEquals(1, ((Map<String, Object>) read("enterprises")).size());
        assertTrue(LocalSharedPrefs.getIsLoggedIn(app));
        assertEquals("Admin", LocalSharedPrefs.getUserType(app));
    }

    /** From the welcome slide through the enterprise form (Ann, ann@acme.example, secret1) to the payment slide. */
    private static void toPaymentSlide(SetupEnterpriseActivity setup, String uniqueId) {
        // Idles so that the id check's answer moves the pager past the form.
        fillEnterpriseForm(setup, uniqueId, "secret1");
        idle();
    }

    /** Fills the enterprise form and presses Next; the id check's answer waits for the next idle. */
    private static void fillEnterpriseForm(SetupEnterpriseActivity setup, String uniqueId, String password) {
        // The first Next leaves the welcome slide, and the second submits the form.
        setup.findViewById(NEXT).performClick();
        ((EditText) setup.findViewById(R.id.editTextEnterpriseName)).setText("Acme");
        ((EditText) setup.findViewById(R.id.editTextEnterpriseId)).setText(uniqueId);
        ((EditText) setup.findViewById(R.id.editTextPersonName)).setText("Ann");
        ((EditText) setup.findViewById(R.id.editTextEmail)).setText("ann@acme.example");
        ((EditText) setup.findViewById(R.id.editTextPassword)).setText(password);
        setup.findViewById(NEXT).performClick();
    }

    private static void userRow(SetupEnterpriseActivity setup, int row, String name, String email, String password) {
        // Rows are the children of the users layout, in the order they were added.
        View user = ((LinearLayout) setup.findViewById(R.id.layout_user_create_add_user)).getChildAt(row);
        ((EditText) user.findViewById(R.id.edit_text_username_item_create_user)).setText(name);
        ((EditText) user.findViewById(R.id.edit_text_username_item_create_email)).setText(email);
        ((EditText) user.findViewById(R.id.edit_text_password_item_create_password)).setText(password);
    }

    /**
     * Joins user_type, user_name and password into one string so that a single assertion checks
     * all three.
     */
    private static String user(String enterpriseId, String encodedEmail) {
        String path = "users/" + enterpriseId + "/" + encodedEmail + "/";
        return read(path + "user_type") + " " + read(path + "user_name") + " " + read(path + "password");
    }
}
