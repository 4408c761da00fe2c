package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.LoginActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.models.Enterprise;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the Enterprise tests: the licence gate passed as SignInActivity leaves it, an empty
 * Firebase tree, an enterprise with its users written as the set-up wizard writes them, and a
 * session opened through LoginActivity.
 */
public final class EnterpriseFixture {

    private EnterpriseFixture() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Behind the licence gate, on an empty tree; AsyncTasks run as soon as they start. The
     * Enterprise tab's subscription check goes to a closed port of this machine, so it fails.
     */
    public static void signInToLicence() {
        LocalSharedPrefs.setIsUserLoggedIn(app(), true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("subscription_check_url", "http://127.0.0.1:" + closedPort() + "/verify.php").commit();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes an enterprise, its admin and its normal users (MD5 passwords) as AddUsersFragment does,
     * and returns the enterprise's Firebase id. users: {name, e-mail, password}, the first the admin.
     */
    public static String makeEnterprise(String uniqueId, String name, int numberOfUsers, String[]... users) {
        DatabaseReference enterprises = FirebaseDatabase.getInstance().getReference("enterprises");
        String id = enterprises.push().getKey();
        String now = CommonMethods.getCurrentDateTime();
        Enterprise enterprise = new Enterprise().setId(id).setEnterprise_name(name).setUnique_enterprise_id(uniqueId)
                .setHas_subscription(true).setSubscription_expiry_date("").setOwner_id(users[0][1])
                .setNumber_of_users(numberOfUsers).setPurchase_sku("sku").setPurchase_token("token")
                .setOwner_name(users[0][0]).setCreated_date(now).setModified_date(now);
        enterprises.child(id).setValue(enterprise.toMap());
        Map<String, Object> userMaps = new HashMap<>();
        for (int i = 0; i < users.length; i++) {
            String encoded = CommonFirebaseMethods.encodedEmail(users[i][1]);
            userMaps.put(encoded, new User().setId(encoded).setUser_type(i == 0 ? "Admin" : "Normal")
                    .setUser_name(users[i][0]).setEmail_id(users[i][1])
                    .setPassword(CommonFirebaseMethods.generateMD5Hash(users[i][2]))
                    .setEnterprise_id(id).setEnterprise_name(name).setCreated_date(now).setModified_date(now).toMap());
        }
        FirebaseDatabase.getInstance().getReference("users").child(id).setValue(userMaps);
        idle();
        return id;
    }

    /** Logs in through LoginActivity's form; returns the screen, which finishes when the login succeeds. */
    public static LoginActivity logIn(String uniqueId, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.editTextEnterpriseId)).setText(uniqueId);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonSignIn).performClick();
        idle();
        return login;
    }

    /** The value at a path of the stand-in's tree, as a single read hands it over (nodes as maps). */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Online or not. Offline, a signed-in Enterprise tab shows its retry panel and sends no
     * subscription check (that server is a placeholder address the code names); its menu still works.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A plan's card on the payment screen; the plans are sorted by user count (3, 5, 10, 15). */
    public static View plan(Activity screen, int position) {
        RecyclerView plans = screen.findViewById(R.id.recyclerView);
        plans.scrollToPosition(position);
        idle();
        return plans.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * On a screen of user rows under a 3-user plan, taps "add user" until there are three rows and
     * once more; that tap must add no row and offer the upgrade, whose dialog is returned.
     */
    public static AlertDialog addUsersPastAThreeUserPlan(Activity screen) {
        LinearLayout rows = screen.findViewById(R.id.layout_user_create_add_user);
        for (int row = rows.getChildCount(); row <= 3; row++) {
            screen.findViewById(R.id.text_add_user_add_user).performClick();
        }
        assertEquals(3, rows.getChildCount());
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(app().getString(R.string.text_want_to_add_more_users),
                ((TextView) upgrade.findViewById(R.id.layout_dialog_info_title)).getText().toString());
        return upgrade;
    }
}
