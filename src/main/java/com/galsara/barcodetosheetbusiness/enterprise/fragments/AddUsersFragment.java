/*
 * Runs the user-creation slide of an enterprise setup wizard: the owner adds rows of name, email
 * and password fields, limited by the monthly plan flags in local preferences, and the rows are
 * validated when the wizard asks whether the slide may be left. Saving runs as a chain of Firebase
 * Realtime Database completion callbacks. createEnterprise stores the enterprise record,
 * registerAdminToFirebase then stores the owner as an Admin user, and createUsersInFirebase stores
 * every row plus per-email copies of the enterprise before it saves the result locally and opens
 * the main tabs. enterprise and enterpriseId are set by createEnterprise and read by the later
 * steps, so those steps must follow it.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.AddEnterpriseCallback;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.UpgradeSubscriptionCallback;
import com.galsara.barcodetosheetbusiness.enterprise.models.Enterprise;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As an ISlidePolicy the wizard asks isPolicyRespected before leaving this slide; dialogs opened
 * through CommonFirebaseMethods receive this fragment as their callback.
 */
public class AddUsersFragment extends Fragment implements ISlidePolicy, AddEnterpriseCallback, UpgradeSubscriptionCallback {

    /**
     * Holds one inflated item_create_user row per extra user; its child count is the user count
     * checked against the plan limits, and every child is cast to LinearLayout when rows are read
     * back.
     */
    @BindView(R.id.layout_user_create_add_user)
    LinearLayout layoutCreateUsers;
    @BindView(R.id.text_add_user_add_user)
    TextView textAddUserLayout;
    @BindView(R.id.progress_bar_add_user)
    ProgressBar progressBar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    private boolean isRequestSentOnNextButtonClick = false;
    private OnFragmentInteractionListener mListener;
    private Enterprise enterprise;
    /**
     * dbRefEnterprise is assigned in createEnterprise and reused by the later callbacks to set
     * owner_id or to delete the enterprise node after a failure.
     */
    private DatabaseReference dbRefEnterprise, dbRefUsers;
    /**
     * Push key of the enterprise being created; it names the enterprise node, the users/<id> group
     * and every enterprise_users_map leaf.
     */
    private String enterpriseId;
    private MaterialDialog materialDialog;
    private Context mContext;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_add_users, container, false);
        // Replaces the activity context stored in onAttach with the application context, which the
        // later Firebase callbacks use for toasts and preferences.
        mContext = getActivity().getApplicationContext();
        ButterKnife.bind(this, root);

        // Only inside the setup activity is a first editable row added and the add-user text made
        // clickable; under any other host the list starts empty.
        if (getActivity() instanceof SetupEnterpriseActivity) {
            addLayoutToCreateUser(null, true);
            textAddUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first plan flag that is set and still has room adds a row. Example: on
                    // the 5-user plan with 5 rows, 5 < 5 fails, the 10 and 15 checks fail on their
                    // flags, and the last branch offers an upgrade.
                    if (LocalSharedPrefs.getIsMonthly3Users(mContext) && layoutCreateUsers.getChildCount() < 3) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly5Users(mContext) && layoutCreateUsers.getChildCount() < 5) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly10Users(mContext) && layoutCreateUsers.getChildCount() < 10) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly15Users(mContext) && layoutCreateUsers.getChildCount() < 15) {
                        addLayoutToCreateUser(null, true);
                    } else if (!LocalSharedPrefs.getIsMonthly15Users(mContext)) {
                        // Reached when the current plan is full and is not the 15-user plan, or
                        // when no plan flag is set; a full 15-user plan does nothing.
                        CommonFirebaseMethods.showUpgradeOption(getActivity(), AddUsersFragment.this);
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws; the activity is kept
        // in mActivity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
            mActivity = getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the same screen name both through CommonFirebaseMethods and directly to Firebase
        // Analytics.
        CommonFirebaseMethods.trackScreenView(mContext, "Add users Screen");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        firebaseAnalytics.setCurrentScreen(getActivity(), "Add users Screen", getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adds one user row. A non-null user fills the fields and disables them; null focuses the name
     * field and asks for the soft keyboard. Every call in this class passes null and true.
     */
    private void addLayoutToCreateUser(User user, boolean showRemove) {

        // Inflated with no parent, so addView below supplies the layout params.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_create_user, null, false);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
        final EditText et_user_name = (EditText) view.findViewById(R.id.edit_text_username_item_create_user);
        final EditText et_password = (EditText) view.findViewById(R.id.edit_text_password_item_create_password);
        final EditText et_email = (EditText) view.findViewById(R.id.edit_text_username_item_create_email);
        final ImageView image_remove = (ImageView) view.findViewById(R.id.image_remove_add_user_layout);
        if (showRemove) {
            image_remove.setVisibility(View.VISIBLE);
            image_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed at once while the slide-out animation starts; the lower
                    // child count lets the add-user text create a new row again.
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right));
                    layoutCreateUsers.removeView(view);
                    textAddUserLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        layoutCreateUsers.addView(view);

        if (user != null) {
            et_email.setText(user.getEmail_id());
            et_email.setEnabled(false);
            et_password.setText(user.getPassword());
            et_password.setEnabled(false);
            et_user_name.setText(user.getUser_name());
            et_user_name.setEnabled(false);
        } else {
            et_user_name.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_user_name, InputMethodManager.SHOW_IMPLICIT);
        }


        // Posted so the scroll runs after the new row has been laid out; scrolling immediately
        // would use the old content height and leave the new row hidden.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                et_user_name.requestFocus();
            }
        });

    }

    /**
     * Starts the same write chain that isPolicyRespected starts when the plan is already full.
     */
    @Override
    public void addEnterpriseCallback() {
        createEnterprise();
    }

    /**
     * Adds another empty row instead of saving.
     */
    @Override
    public void addUsersNowCallback() {
        addLayoutToCreateUser(null, true);
    }

    /**
     * Returns true whenever every row is valid, even if it only opens the more-users dialog.
     * Example: on the 3-user plan with 2 valid rows it calls showMoreUsers("2", "3") and returns
     * true; with 3 rows it starts createEnterprise. Invalid rows return false, and the wizard
     * stays on this slide.
     */
    @Override
    public boolean isPolicyRespected() {
        if (validateForm()) {
            int currentUserCount = layoutCreateUsers.getChildCount();
            if (LocalSharedPrefs.getIsMonthly3Users(mContext) && currentUserCount < 3) {
                CommonFirebaseMethods.showMoreUsers(getActivity(), Integer.toString(currentUserCount), Integer.toString(3), this);
                return true;
            } else if (LocalSharedPrefs.getIsMonthly5Users(mContext) && currentUserCount < 5) {
                CommonFirebaseMethods.showMoreUsers(getActivity(), Integer.toString(currentUserCount), Integer.toString(5), this);
                return true;
            } else if (LocalSharedPrefs.getIsMonthly10Users(mContext) && currentUserCount < 10) {
                CommonFirebaseMethods.showMoreUsers(getActivity(), Integer.toString(currentUserCount), Integer.toString(10), this);
                return true;
            } else if (LocalSharedPrefs.getIsMonthly15Users(mContext) && currentUserCount < 15) {
                CommonFirebaseMethods.showMoreUsers(getActivity(), Integer.toString(currentUserCount), Integer.toString(15), this);
                return true;
            } else {
                createEnterprise();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Left empty because validateForm has already put error messages on the offending fields.
     */
    @Override
    public void onUserIllegallyRequestedNextPage() {
    }

    /**
     * Step one of the chain. The progress dialog shown here stays up until a later step ends in
     * success or error.
     */
    public void createEnterprise() {
        CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait),
                getString(R.string.msg_setting_up_enterprise), getActivity());

        String enterprise_name = LocalSharedPrefs.getEnterpriseName(mContext);
        String unique_enterprise_id = LocalSharedPrefs.getEnterpriseUniqueId(mContext);
        String user_name = LocalSharedPrefs.getUserName(mContext);

        dbRefEnterprise = FirebaseDatabase.getInstance().getReference("enterprises");
        // push() only generates a unique key on the client; nothing is written until
        // updateChildren.
        enterpriseId = dbRefEnterprise.push().getKey();
        String date_time = CommonMethods.getCurrentDateTime();
        // Marked as subscribed with a blank expiry and owner; owner_id is filled in after the
        // admin user is saved.
        enterprise = new Enterprise()
                .setId(enterpriseId)
                .setEnterprise_name(enterprise_name)
                .setUnique_enterprise_id(unique_enterprise_id)
                .setHas_subscription(true)
                .setSubscription_expiry_date("")
                .setOwner_id("")
                .setNumber_of_users(LocalSharedPrefs.getNumberOfUsers(mContext))
                .setPurchase_sku(LocalSharedPrefs.getPurchaseSKU(mContext))
                .setPurchase_token(LocalSharedPrefs.getPurchaseToken(mContext))
                .setOwner_name(user_name)
                .setCreated_date(date_time)
                .setModified_date(date_time);

        Map<String, Object> enterpriseMap = enterprise.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(enterpriseId, enterpriseMap);

        // A single key in the update writes the whole record at enterprises/<enterpriseId>.
        dbRefEnterprise.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Continues to the admin step only on success; on error nothing was written, so
                // the dialog is simply dismissed.
                if (databaseError == null) {
                    registerAdminToFirebase();
                } else {
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    Toasty.error(mContext, mContext.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Step two; it relies on enterpriseId and dbRefEnterprise from createEnterprise. The stored
     * password is hashed with generateMD5Hash, and the node is keyed by encodedEmail, the same key
     * used for this email everywhere else.
     */
    public void registerAdminToFirebase() {
        String user_name = LocalSharedPrefs.getUserName(mContext);
        final String email = LocalSharedPrefs.getUserEmail(mContext);
        String password = LocalSharedPrefs.getPassword(mContext);
        String hash_password = CommonFirebaseMethods.generateMD5Hash(password);

        dbRefUsers = FirebaseDatabase.getInstance().getReference("users")
                .child(enterpriseId);

        // Writes an empty-string placeholder at the user's key without waiting for it; the
        // updateChildren below replaces it with the full record.
        dbRefUsers.child(CommonFirebaseMethods.encodedEmail(email)).setValue("");

        String date_time = CommonMethods.getCurrentDateTime();
        final User admin = new User()
                .setId(CommonFirebaseMethods.encodedEmail(email))
                .setUser_name(LocalSharedPrefs.getUserName(mContext))
                .setUser_type("Admin")
                .setUser_name(user_name)
                .setEmail_id(email)
                .setPassword(hash_password)
                .setEnterprise_id(enterpriseId)
                .setEnterprise_name(LocalSharedPrefs.getEnterpriseName(mContext))
                .setCreated_date(date_time)
                .setModified_date(date_time);

        Map<String, Object> userMap = admin.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(CommonFirebaseMethods.encodedEmail(email), userMap);
        // On success owner_id receives the plain email, not the encoded key, and step three
        // starts.
        dbRefUsers.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    Toasty.success(mContext, mContext.getString(R.string.message_enterprise_created), Toast.LENGTH_LONG).show();

                    dbRefEnterprise.child(enterpriseId).child("owner_id").setValue(email);

                    createUsersInFirebase(email, admin);

                } else {
                    // No half-made enterprise is left under this unique id.
                    dbRefEnterprise.child(enterpriseId).removeValue();
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    Toasty.error(mContext, mContext.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Step three. Every user, admin included, goes into one map written in a single update under
     * users/<enterpriseId>, and that update's result decides success. The enterprise_users_map
     * writes are issued without listeners and are not awaited.
     */
    public void createUsersInFirebase(String admin_email_id, final User admin) {

        DatabaseReference dbRefEnterpriseMap =
                FirebaseDatabase.getInstance().getReference("enterprise_users_map");
        DatabaseReference dbRefUsersMain =
                FirebaseDatabase.getInstance().getReference("users");

        //Enterprise Map
        Map<String, Object> enterprise_users_fan_out_data = new HashMap<>();
        // The slash-separated path makes this a multi-path update, so only the
        // <email>/<enterpriseId> leaf is written and other enterprises stored under the same email
        // are kept.
        enterprise_users_fan_out_data.put("/" + CommonFirebaseMethods.encodedEmail(admin_email_id) + "/" + enterpriseId, enterprise.toMap());
        dbRefEnterpriseMap.updateChildren(enterprise_users_fan_out_data);

        //Users Main
        HashMap<String, Object> map = new HashMap<>();
        map.put(CommonFirebaseMethods.encodedEmail(admin_email_id), admin.toMap());


        //Add other users
        String date_time = CommonMethods.getCurrentDateTime();
        // Reads the rows again; validateForm has already run before either route into
        // createEnterprise.
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout userLayout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            EditText et_user_name = (EditText) userLayout.findViewById(R.id.edit_text_username_item_create_user);
            EditText et_password = (EditText) userLayout.findViewById(R.id.edit_text_password_item_create_password);
            EditText et_email = (EditText) userLayout.findViewById(R.id.edit_text_username_item_create_email);

            //set error to null
            et_user_name.setError(null);
            et_password.setError(null);

            String name = et_user_name.getText().toString().trim();
            // The password is trimmed before hashing, matching the trimmed length that
            // validateForm checked.
            String hash_pass = CommonFirebaseMethods.generateMD5Hash(et_password.getText().toString().trim());
            String email = et_email.getText().toString().trim();
            dbRefUsersMain.child(enterpriseId).child(CommonFirebaseMethods.encodedEmail(email)).setValue("");

            final User normal_user = new User()
                    .setId(CommonFirebaseMethods.encodedEmail(email))
                    .setUser_name(LocalSharedPrefs.getUserName(mContext))
                    .setUser_type("Normal")
                    .setUser_name(name)
                    .setEmail_id(email)
                    .setPassword(hash_pass)
                    .setEnterprise_id(enterpriseId)
                    .setEnterprise_name(LocalSharedPrefs.getEnterpriseName(mContext))
                    .setCreated_date(date_time)
                    .setModified_date(date_time);


            // Keyed by encoded email, so two equal emails would share one entry;
            // checkForDuplicateEmail rejects that earlier, including reuse of the owner's email.
            map.put(CommonFirebaseMethods.encodedEmail(email), normal_user.toMap());

            //Update enterprise map
            String userKeyTemp = dbRefEnterpriseMap.child(CommonFirebaseMethods.encodedEmail(email)).getKey();
            Map<String, Object> ent_users_fan_out_data = new HashMap<>();
            ent_users_fan_out_data.put("/" + userKeyTemp + "/" + enterpriseId, enterprise.toMap());
            dbRefEnterpriseMap.updateChildren(ent_users_fan_out_data);

        }

        Map<String, Object> userMap = new HashMap<>();
        // Example: with the admin and two rows, users/<enterpriseId> is replaced by a map of three
        // user records.
        userMap.put(enterpriseId, map);

        //Users Main
        dbRefUsersMain.updateChildren(userMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On success the admin and enterprise details are copied into local preferences
                // and the device is marked as logged in and subscribed.
                if (databaseError == null) {
                    Toasty.success(mContext, mContext.getString(R.string.message_users_created_successfully), Toast.LENGTH_SHORT).show();
                    //Localise the admin entry
                    LocalSharedPrefs.setUserType(mContext, admin.getUser_type());
                    LocalSharedPrefs.setUserName(mContext, admin.getUser_name());
                    LocalSharedPrefs.setEnterpriseFirebaseId(mContext, enterprise.getId());
                    LocalSharedPrefs.setPurchaseSKU(mContext, enterprise.getPurchase_sku());
                    LocalSharedPrefs.setNumberOfUsers(mContext, enterprise.getNumber_of_users());
                    LocalSharedPrefs.setPurchaseSKU(mContext, enterprise.getPurchase_sku());
                    LocalSharedPrefs.setNumberOfUsers(mContext, enterprise.getNumber_of_users());
                    LocalSharedPrefs.setPurchaseToken(mContext, enterprise.getPurchase_token());
                    LocalSharedPrefs.setEnterpriseName(mContext, enterprise.getEnterprise_name());

                    // Falls back to "Android" when the enterprise carries no platform value.
                    if (enterprise.getSubscription_platform() != null && !enterprise.getSubscription_platform().isEmpty()) {
                        LocalSharedPrefs.setSubscriptionPlatform(mContext, enterprise.getSubscription_platform());
                    } else {
                        LocalSharedPrefs.setSubscriptionPlatform(mContext, "Android");
                    }
                    LocalSharedPrefs.saveIsLoggedIn(mContext, true);
                    LocalSharedPrefs.saveIsSubscribed(mContext, true);

                    CustomView.getInstance(mContext).dismissProgressDialog();
                    // A user who left the wizard meanwhile finds the enterprise on the Enterprise tab.
                    if (getActivity() != null) {
                        // MainTabActivity receives tab3 through the "tab" extra, and finish
                        // removes the wizard from the back stack.
                        Intent intent = new Intent(getActivity(), MainTabActivity.class);
                        intent.putExtra("tab", "tab3");
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                    Toasty.success(mContext, mContext.getString(R.string.toast_login_successful), Toast.LENGTH_LONG).show();

                } else {
                    // No half-made enterprise is left under this unique id.
                    dbRefEnterprise.child(enterpriseId).removeValue();
                    CustomView.getInstance(mContext).dismissProgressDialog();
                    Toasty.error(mContext, mContext.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks every row without stopping at the first error, so each bad field gets a message; the
     * last requestFocus call decides where focus ends up.
     */
    public boolean validateForm() {
        boolean valid = true;
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout userLayout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            EditText et_user_name = (EditText) userLayout.findViewById(R.id.edit_text_username_item_create_user);
            EditText et_password = (EditText) userLayout.findViewById(R.id.edit_text_password_item_create_password);
            EditText et_email = (EditText) userLayout.findViewById(R.id.edit_text_username_item_create_email);

            //set error to null
            et_user_name.setError(null);
            et_password.setError(null);

            String user_name = et_user_name.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            String email = et_email.getText().toString().trim();

            if (user_name.isEmpty()) {
                valid = false;
                et_user_name.setError(getString(R.string.msg_required_validation));
                et_user_name.requestFocus();
            }
            if (email.isEmpty()) {
                valid = false;
                et_email.setError(getString(R.string.msg_required_validation));
                et_email.requestFocus();
            } else {
                if (!CommonMethods.isEmail(email)) {
                    valid = false;
                    et_email.setError(getString(R.string.msg_enter_valid_email));
                    et_email.requestFocus();
                }
            }
            if (password.isEmpty()) {
                valid = false;
                et_password.setError(getString(R.string.msg_required_validation));
                et_password.requestFocus();
            }
            // Passwords need at least 4 characters after trimming: "abc" fails and "abcd" passes.
            // An empty password also fails here, so its required message is replaced by this one.
            if (password.length() <= 3) {
                valid = false;
                et_password.setError(getString(R.string.password_should_be_greater_than_3));
                et_password.requestFocus();
            }
            // The duplicate scan covers all rows and runs once per row, giving the same answer
            // each time.
            if (checkForDuplicateEmail()) {
                valid = false;
            }

        }
        return valid;
    }

    private boolean checkForDuplicateEmail() {
        boolean duplicationFound = false;
        List<String> emails = new ArrayList<String>();
        emails.add(LocalSharedPrefs.getUserEmail(mContext));
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout userLayout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            EditText et_email = (EditText) userLayout.findViewById(R.id.edit_text_username_item_create_email);
            String email = et_email.getText().toString().trim();
            if (emails.contains(email)) {
                et_email.setError(getString(R.string.message_email_already_used));
                et_email.requestFocus();
                duplicationFound = true;
                break;
            } else {
                emails.add(email);
            }

        }
        return duplicationFound;
    }

    /**
     * Nothing happens when the upgrade dialog reports back.
     */
    @Override
    public void upgradeCallback() {

    }


    /**
     * The host activity must implement this or onAttach throws; this class never calls
     * onNextButtonClick.
     */
    public interface OnFragmentInteractionListener {
        void onNextButtonClick();
    }
}
