/*
 * Signs a user into an enterprise account by checking three form fields against the Firebase
 * Realtime Database, then caching the account's details in LocalSharedPrefs. A tap on Sign In runs
 * validateForm and then a chain of three asynchronous steps: getEnterprise finds the enterprise by
 * its typed ID and stores it in enterpriseToLogin, validateUserEmail finds the user under that
 * enterprise's key and stores it in user, and processPasswordAndLoginUser compares password
 * hashes. Each step starts the next only from its success callback, so both fields are set before
 * they are read. Every success and failure path dismisses the shared progress dialog that the
 * click shows.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.table_enterprises;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.models.Enterprise;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseLogin;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;

import es.dmoral.toasty.Toasty;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.editTextEnterpriseId)
    EditText editTextEnterpriseId;
    @BindView(R.id.editTextEmail)
    EditText editTextEmail;
    @BindView(R.id.editTextPassword)
    EditText editTextPassword;
    @BindView(R.id.buttonSignIn)
    Button buttonSignIn;

    private Context mContext;

    /**
     * Hold the trimmed form values; validateForm refreshes them on every tap, and the Firebase
     * queries and the saved login record read them afterwards.
     */
    private String uniqueEnterpriseId = "";
    private String email = "";
    private String password = "";

    /**
     * Query roots: enterprises is searched by unique_enterprise_id, while users is keyed first by
     * the enterprise's database key and then searched by email_id.
     */
    private DatabaseReference dbRefEnterprises, dbRefUsers;

    private MaterialDialog progressDialog;

    /**
     * Filled by the two query callbacks in turn; processPasswordAndLoginUser reads both, so it
     * must run only after both lookups have succeeded.
     */
    private Enterprise enterpriseToLogin;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mContext = getApplicationContext();

        // Intent extras win over saved preferences, so a caller can prefill a chosen enterprise
        // and email; otherwise the values saved by the last attempt are shown.
        if (getIntent().getStringExtra("unique_id") != null)
            uniqueEnterpriseId = getIntent().getStringExtra("unique_id");
        else
            uniqueEnterpriseId = LocalSharedPrefs.getEnterpriseUniqueId(mContext);

        if (getIntent().getStringExtra("email") != null)
            email = getIntent().getStringExtra("email");
        else
            email = LocalSharedPrefs.getUserEmail(mContext);

        // Only non-empty values are written into the fields; empty ones leave the fields as the
        // layout set them.
        if (!uniqueEnterpriseId.isEmpty())
            editTextEnterpriseId.setText(uniqueEnterpriseId);
        if (!email.isEmpty())
            editTextEmail.setText(email);

        dbRefEnterprises = FirebaseDatabase.getInstance().getReference("enterprises");
        dbRefUsers = FirebaseDatabase.getInstance().getReference("users");

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase work starts only when every field passes; the progress dialog then
                // stays up until one of the later callbacks dismisses it.
                if (validateForm()) {
                    CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.title_authenticating), LoginActivity.this);
                    getEnterprise();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Login in the Enterprise Edition");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this, "Login in the Enterprise Edition", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
        // REORDER_TO_FRONT brings an existing MainTabActivity forward instead of stacking a new
        // one, and the tab extra asks it to show tab3.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tab", "tab3");
        startActivity(intent);
        finish();
    }

    /**
     * Reads and trims all three fields, then checks each one without stopping at the first
     * failure, so every bad field shows its own error. Each failing field calls requestFocus in
     * turn, so focus ends on the last failure: with an empty ID and a two-letter password, the
     * password field keeps focus.
     */
    private boolean validateForm() {

        boolean valid = true;

        uniqueEnterpriseId = editTextEnterpriseId.getText().toString().trim();
        email = editTextEmail.getText().toString().trim();
        password = editTextPassword.getText().toString().trim();

        if (uniqueEnterpriseId.isEmpty()) {
            editTextEnterpriseId.setError(getString(R.string.msg_required_validation));
            editTextEnterpriseId.requestFocus();
            valid = false;
        }

        if (email.isEmpty()) {
            editTextEmail.setError(getString(R.string.msg_required_validation));
            editTextEmail.requestFocus();
            valid = false;
        } else if (!CommonMethods.isEmail(email)) {
            editTextEmail.setError(getString(R.string.msg_enter_valid_email));
            editTextEmail.requestFocus();
            valid = false;
        }

        // Any length under 3 fails, so "ab" is rejected and "abc" passes; the isEmpty test is
        // already covered by the length test.
        if (password.isEmpty() || password.length() < 3) {
            editTextPassword.setError(getString(R.string.password_should_be_greater_than_3));
            editTextPassword.requestFocus();
            valid = false;
        }

        // ID and email are saved whatever the result, even when validation fails, so onCreate can
        // prefill them next time this screen opens.
        LocalSharedPrefs.setEnterpriseUniqueId(mContext, uniqueEnterpriseId);
        LocalSharedPrefs.setUserEmail(mContext, email);

        return valid;
    }

    /**
     * Runs a single-value query over enterprises for children whose unique_enterprise_id equals
     * the typed ID; a result with no children means no such enterprise exists.
     */
    public void getEnterprise() {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // When several children match, each one overwrites enterpriseToLogin, so the
                    // last child returned is the one used.
                    for (DataSnapshot enterpriseSnapShot : dataSnapshot.getChildren()) {
                        enterpriseToLogin = enterpriseSnapShot.getValue(Enterprise.class);
                    }

                    validateUserEmail();

                } else {
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    CustomView.getInstance(mContext).showErrorAlertDialog(getString(R.string.title_login_failed),
                            getString(R.string.body_enterprise_does_not_exist),
                            LoginActivity.this);
                    Toast.makeText(mContext, getString(R.string.body_enterprise_does_not_exist), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read ends the attempt with a generic retry toast; unlike
                // the not-found case, no alert dialog is shown.
                CustomView.getInstance(mContext).dismissProgressDialog();
                Toasty.error(mContext, getString(R.string.title_login_failed) + "\n\n" + getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
            }
        };
        dbRefEnterprises.orderByChild("unique_enterprise_id").equalTo(uniqueEnterpriseId).addListenerForSingleValueEvent(valueEventListener);
    }

    private void validateUserEmail() {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // As with enterprises, if several users share the email the last child
                    // returned wins.
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        user = userSnapshot.getValue(User.class);
                    }

                    processPasswordAndLoginUser();

                } else {
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    CustomView.getInstance(mContext).showErrorAlertDialog(getString(R.string.title_login_failed),
                            getString(R.string.body_user_does_not_exist),
                            LoginActivity.this);
                    Toast.makeText(mContext, getString(R.string.body_user_does_not_exist), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                CustomView.getInstance(mContext).dismissProgressDialog();
                Toasty.error(mContext, getString(R.string.title_login_failed) + "\n\n" + getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
            }
        };
        // Users are nested under the enterprise's database key from getId(), not under the typed
        // ID, so enterpriseToLogin must already be set; equalTo matches the trimmed email exactly.
        dbRefUsers.child(enterpriseToLogin.getId()).orderByChild("email_id").equalTo(email).addListenerForSingleValueEvent(valueEventListener);
    }

    private void processPasswordAndLoginUser() {
        // Hashes the trimmed password text with generateMD5Hash and compares it to the stored
        // value ignoring case, so a stored hash that differs only in letter case still matches.
        String hashPassword = CommonFirebaseMethods.generateMD5Hash(editTextPassword.getText().toString().trim());
        if (user.getPassword().equalsIgnoreCase(hashPassword)) {
            LocalSharedPrefs.setUserType(mContext, user.getUser_type());
            LocalSharedPrefs.setUserName(mContext, user.getUser_name());
            LocalSharedPrefs.setEnterpriseFirebaseId(mContext, enterpriseToLogin.getId());
            LocalSharedPrefs.setPurchaseSKU(mContext, enterpriseToLogin.getPurchase_sku());
            LocalSharedPrefs.setNumberOfUsers(mContext, enterpriseToLogin.getNumber_of_users());
            LocalSharedPrefs.setPurchaseToken(mContext, enterpriseToLogin.getPurchase_token());
            LocalSharedPrefs.setEnterpriseName(mContext, enterpriseToLogin.getEnterprise_name());

            // A null or empty platform is saved as "Android", so the preference always holds a
            // non-empty value after a successful login.
            if (enterpriseToLogin.getSubscription_platform() != null && !enterpriseToLogin.getSubscription_platform().isEmpty()) {
                LocalSharedPrefs.setSubscriptionPlatform(mContext, enterpriseToLogin.getSubscription_platform());
            } else {
                LocalSharedPrefs.setSubscriptionPlatform(mContext, "Android");
            }

            // Exactly one of the four monthly flags ends true for counts 3, 5, 10 and 15; for
            // example 10 users sets only the 10-user flag and clears the other three. Any other
            // count leaves all four flags as they were.
            if (enterpriseToLogin.getNumber_of_users() == 3) {
                LocalSharedPrefs.setMonthly3Users(mContext, true);
                LocalSharedPrefs.setMonthly5Users(mContext, false);
                LocalSharedPrefs.setMonthly10Users(mContext, false);
                LocalSharedPrefs.setMonthly15Users(mContext, false);
            } else if (enterpriseToLogin.getNumber_of_users() == 5) {
                LocalSharedPrefs.setMonthly3Users(mContext, false);
                LocalSharedPrefs.setMonthly5Users(mContext, true);
                LocalSharedPrefs.setMonthly10Users(mContext, false);
                LocalSharedPrefs.setMonthly15Users(mContext, false);
            } else if (enterpriseToLogin.getNumber_of_users() == 10) {
                LocalSharedPrefs.setMonthly3Users(mContext, false);
                LocalSharedPrefs.setMonthly5Users(mContext, false);
                LocalSharedPrefs.setMonthly10Users(mContext, true);
                LocalSharedPrefs.setMonthly15Users(mContext, false);
            } else if (enterpriseToLogin.getNumber_of_users() == 15) {
                LocalSharedPrefs.setMonthly3Users(mContext, false);
                LocalSharedPrefs.setMonthly5Users(mContext, false);
                LocalSharedPrefs.setMonthly10Users(mContext, false);
                LocalSharedPrefs.setMonthly15Users(mContext, true);
            }

            LocalSharedPrefs.saveIsLoggedIn(mContext, true);
            LocalSharedPrefs.saveIsSubscribed(mContext, true);
            // Kept for the Enterprise tab's list of past logins, whose row opens this screen again.
            EnterpriseLogin enterpriseLogin = new EnterpriseLogin();
            enterpriseLogin.setEmailId(email);
            enterpriseLogin.setEnterpriseId(uniqueEnterpriseId);
            enterpriseLogin.setEnterpriseName(enterpriseToLogin.getEnterprise_name());
            enterpriseLogin.setCreated_date(CommonMethods.getCurrentDateTime());
            enterpriseLogin.setModified_date(CommonMethods.getCurrentDateTime());
            // Deleting by email and enterprise ID before inserting keeps a single record per pair,
            // with its dates reset to the current time.
            table_enterprises.deleteEnterpriseLogin(mContext, enterpriseLogin.getEmailId(), enterpriseLogin.getEnterpriseId());
            table_enterprises.insertEnterpriseLogin(mContext, enterpriseLogin);

            CustomView.getInstance(mContext).dismissProgressDialog();

            Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
            intent.putExtra("tab", "tab3");
            // NEW_TASK with CLEAR_TASK empties the task before MainTabActivity starts, so Back
            // from the main screen cannot return to this login form.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // The toast uses the application context, which stays valid after finish() has been
            // called.
            Toasty.success(mContext, getString(R.string.toast_login_successful), Toast.LENGTH_LONG).show();

        } else {
            CustomView.getInstance(mContext).dismissProgressDialog();
            // A wrong password only dismisses the dialog and shows a toast; the form stays filled
            // so the user can try again.
            Toasty.error(mContext, getString(R.string.title_login_failed) + "\n\n" + getString(R.string.body_password_not_match), Toast.LENGTH_LONG).show();
        }
    }
}
