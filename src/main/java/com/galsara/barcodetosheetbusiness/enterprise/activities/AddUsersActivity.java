/*
 * Lets an enterprise admin see the enterprise's existing users and add new ones, backed by
 * Firebase Realtime Database. onCreate reads the enterprise id from local preferences. It keeps a
 * live listener on users/<enterpriseId> that redraws one row per non-admin user into
 * layoutCreateUsers, and it reads the enterprise record once. The add-user link appends blank
 * removable rows up to the plan's user limit. Save validates every row and writes only the new
 * rows, each to both users/<enterpriseId> and enterprise_users_map. Existing rows are read-only;
 * their edit dialog rewrites that one user record, and isEdited together with menu decides whether
 * Save shows.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.AddUsersFragment;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.UpgradeSubscriptionCallback;
import com.galsara.barcodetosheetbusiness.enterprise.models.Enterprise;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements UpgradeSubscriptionCallback so it can be passed to
 * CommonFirebaseMethods.showUpgradeOption, and its upgradeCallback opens the purchase screen.
 */
public class AddUsersActivity extends AppCompatActivity implements UpgradeSubscriptionCallback {
    AddUsersFragment addUsersFragment;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layout_user_create_add_user)
    LinearLayout layoutCreateUsers;
    @BindView(R.id.text_add_user_add_user)
    TextView textAddUserLayout;
    /**
     * Users from the latest snapshot of users/<enterpriseId>, admins included; loadFragment skips
     * admins when it draws rows.
     */
    public ArrayList<User> arrayListUser = new ArrayList<>();
    User adminUser;
    private Context mContext;
    private Menu menu;
    /**
     * Set when the add-user link is tapped; it makes Save visible and makes the toolbar Up button
     * ask before leaving. Removing a new row may clear it again.
     */
    private boolean isEdited = false;
    /**
     * Points at users/<enterpriseId>; it holds the live listener and is the target of edit saves.
     */
    private DatabaseReference dbReferenceUsersSheet;
    private String enterpriseId;
    /**
     * Filled by the one-off read in onCreate; it is null until that read returns, or if the read
     * is cancelled.
     */
    private Enterprise enterprise;
    private long userCount;
    /**
     * Kept so onDestroy can detach exactly the listener added in onCreate.
     */
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_users);
        ButterKnife.bind(this);
        // Application context, used for preferences, toasts and the shared progress dialog;
        // dialogs that need a window are built with the activity instead.
        mContext = getApplicationContext();
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.add_users);
        // The enterprise id must already be in preferences; it forms the path of both the users
        // node and the enterprise record read below.
        enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        dbReferenceUsersSheet = FirebaseDatabase.getInstance().getReference("users").child(enterpriseId);

        // The loading dialog is dismissed by the users listener's first callback, whether data
        // arrives or the read is cancelled.
        CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.message_loading_users), this);

        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only an existing snapshot replaces the list; when the node is absent, the
                // previous contents are kept.
                if (dataSnapshot.exists()) {
                    arrayListUser.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Firebase's class mapping builds each User, which needs User to have a
                        // public no-argument constructor.
                        User user = postSnapshot.getValue(User.class);
                        arrayListUser.add(user);
                    }
                }
                // Rows are wiped and redrawn on every change under the node, so rows typed but not
                // yet saved are dropped on each redraw. A saved edit reaches the screen through
                // this same path.
                layoutCreateUsers.removeAllViews();
                loadFragment();
                CustomView.getInstance(mContext).dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                CustomView.getInstance(mContext).dismissProgressDialog();
                // On cancel no rows are drawn and the add link gets no listener.
                Toasty.error(mContext, getString(R.string.msg_users_data_could_not_be_loaded), Toast.LENGTH_LONG).show();
            }
        };
        // Unlike the enterprise read below, this listener keeps firing on every change until
        // onDestroy removes it.
        dbReferenceUsersSheet.addValueEventListener(userListener);
        // Read once, so later changes to the enterprise record are not picked up while the screen
        // is open.
        FirebaseDatabase.getInstance().getReference("enterprises").child(enterpriseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                enterprise = dataSnapshot.getValue(Enterprise.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toasty.error(mContext, getString(R.string.msg_failed_to_load_data), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The users listener stays attached while the screen is open; it goes with the screen.
        dbReferenceUsersSheet.removeEventListener(userListener);
        super.onDestroy();
    }

    /**
     * Draws one read-only row per non-admin user, then wires the add-user link. Every user needs a
     * non-null user_type, because it is compared with equalsIgnoreCase. The link gets its listener
     * only when the list is non-empty, so with no users loaded no add action is wired. Each redraw
     * replaces the previous listener.
     */
    private void loadFragment() {
        if (arrayListUser.size() != 0) {
            for (User user : arrayListUser) {
                if (!user.getUser_type().equalsIgnoreCase("Admin"))
                    addLayoutToCreateUser(user, false);
            }

            textAddUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEdited is set before the cap check, so Save appears after any tap, even
                    // when no row is added.
                    isEdited = true;
                    // The row count includes existing users. With only one plan flag set, for
                    // example a 5-user plan with 5 rows: the 3 branch is skipped, 5 < 5 fails, and
                    // the 10 and 15 checks fail, so the upgrade option is offered. With 4 rows, a
                    // new blank row is added instead.
                    if (LocalSharedPrefs.getIsMonthly3Users(mContext) && layoutCreateUsers.getChildCount() < 3) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly5Users(mContext) && layoutCreateUsers.getChildCount() < 5) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly10Users(mContext) && layoutCreateUsers.getChildCount() < 10) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly15Users(mContext) && layoutCreateUsers.getChildCount() < 15) {
                        addLayoutToCreateUser(null, true);
                    } else if (LocalSharedPrefs.getIsMonthly15Users(mContext)) {
                        new MaterialDialog.Builder(AddUsersActivity.this)
                                .title(R.string.title_velocity)
                                .theme(Theme.LIGHT)
                                .content("Sample Corp \n\n" + getString(R.string.msg_further_queries) + " help@company.example")
                                .positiveText(R.string.okay)
                                .cancelable(true)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();

                                    }
                                })
                                .build()
                                .show();
                    } else {
                        // Every other case, including no plan flag set, offers an upgrade. This
                        // activity is passed as the callback, and its upgradeCallback opens the
                        // purchase screen.
                        CommonFirebaseMethods.showUpgradeOption(AddUsersActivity.this, AddUsersActivity.this);
                    }

                    showHideSaveButton();
                }
            });
        }
        // Called on every redraw so the Save item matches isEdited; it does nothing until the menu
        // exists.
        showHideSaveButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the custom tracker and Firebase Analytics record the screen on every resume, not
        // only the first show.
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Add Users Screen-Enterprise Edition");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        firebaseAnalytics.setCurrentScreen(AddUsersActivity.this, "Add Users Screen-Enterprise Edition", this.getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_new_sheet, menu);
        // Kept so showHideSaveButton can toggle the done item; before this runs, menu is null and
        // toggling is skipped.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up asks for confirmation only after the add link was tapped; the hardware back button
        // always asks, through onBackPressed.
        if (id == android.R.id.home) {
            if (isEdited)
                backPressedFunction();
            else
                finish();
        }
        // The two ids are checked independently, and the call always falls through to super.
        if (item.getItemId() == R.id.action_done) {
            // Each new user's map entry holds the enterprise record, so saving waits for its read.
            if (enterprise == null) {
                Toast.makeText(mContext, R.string.msg_please_wait, Toast.LENGTH_SHORT).show();
            } else if (validateForm()) {
                addUserToFirebase();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPressedFunction();
    }

    /**
     * The dialog can't be cancelled by touching outside it. Only the positive button closes the
     * screen; the negative one just dismisses the dialog through autoDismiss.
     */
    private void backPressedFunction() {
        new MaterialDialog.Builder(this)
                .title(R.string.msg_back_confirmation)
                .theme(Theme.LIGHT)
                .content(R.string.msg_leave_before_saving_changes_lost)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            finish();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Inflates one user row. A null user gives a blank, editable row with a remove icon
     * (is_removable true); a given user gives a filled, disabled row with an edit icon.
     * addUserToFirebase later uses the remove icon's visibility to tell new rows from existing
     * ones, so existing rows must keep it hidden.
     */
    private void addLayoutToCreateUser(User user, boolean is_removable) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the row gets no layout params from layoutCreateUsers until
        // addView.
        final View view = inflater.inflate(R.layout.item_create_user, null, false);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
        TextInputLayout textInputLayoutPassword = view.findViewById(R.id.text_input_password_toggle);
        final EditText userName = view.findViewById(R.id.edit_text_username_item_create_user);
        final EditText password = view.findViewById(R.id.edit_text_password_item_create_password);
        final EditText email = view.findViewById(R.id.edit_text_username_item_create_email);

        ImageView removeUserLayout = view.findViewById(R.id.image_remove_add_user_layout);
        ImageView editUserImage = view.findViewById(R.id.image_edit_user_layout);
        if (is_removable) {
            removeUserLayout.setVisibility(View.VISIBLE);
            removeUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right));
                    // The row is removed at once, without waiting for its slide-out animation.
                    layoutCreateUsers.removeView(view);
                    textAddUserLayout.setVisibility(View.VISIBLE);
                    if ((layoutCreateUsers.getChildCount() - 1) == (arrayListUser.size() - 2)) {
                        isEdited = false;
                        showHideSaveButton();
                    }
                }
            });

        } else {
            editUserImage.setVisibility(View.VISIBLE);
            editUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog changes this row's User object in place before saving it.
                    showEditUserDialog(user);
                }
            });
        }
        layoutCreateUsers.addView(view);
        showHideSaveButton();
        if (user != null) {
            email.setText(user.getEmail_id());
            email.setEnabled(false);
            // The stored password fills the field while its layout is hidden; validateForm still
            // checks its length like any other row.
            password.setText(user.getPassword());
            password.setEnabled(false);
            textInputLayoutPassword.setVisibility(View.GONE);
            userName.setText(user.getUser_name());
            userName.setEnabled(false);
        } else {
            // Focus and an implicit keyboard request go to the new row's name field.
            userName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(userName, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Checks every row, existing ones included, and marks each failing field with an error. It
     * returns false if any row fails, and the last field to call requestFocus keeps the focus.
     */
    public boolean validateForm() {

        boolean valid = true;
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            EditText userName = layout.findViewById(R.id.edit_text_username_item_create_user);
            EditText password = layout.findViewById(R.id.edit_text_password_item_create_password);
            EditText email = layout.findViewById(R.id.edit_text_username_item_create_email);
            userName.setError(null);
            password.setError(null);
            String userNameString = userName.getText().toString().trim();
            String passwordString = password.getText().toString().trim();
            String emailString = email.getText().toString().trim();
            if (userNameString.isEmpty()) {
                userName.setError(getString(R.string.msg_required_validation));
                userName.requestFocus();
                valid = false;
            }
            if (emailString.isEmpty()) {
                email.setError(getString(R.string.msg_required_validation));
                email.requestFocus();
                valid = false;
            } else if (!CommonMethods.isEmail(emailString)) {
                email.setError(getString(R.string.msg_enter_valid_email));
                email.requestFocus();
                valid = false;
            }
            if (passwordString.isEmpty()) {
                password.setError(getString(R.string.msg_required_validation));
                password.requestFocus();
                valid = false;
            }
            // An empty password fails both checks, so the length message replaces the required
            // message. Example after trim: "abc" (3 characters) fails and "abcd" passes.
            if (passwordString.length() <= 3) {
                password.setError(getString(R.string.password_should_be_greater_than_3));
                password.requestFocus();
                valid = false;
            }

            // Reject emails repeated in the form or equal to the current user's email
            if (checkForDuplicateEmail()) {
                valid = false;
            }

        }
        return valid;
    }
    //Function to create users
    private void addUserToFirebase() {
        DatabaseReference reference_enterprise_users_map = FirebaseDatabase.getInstance().getReference("enterprise_users_map");
        DatabaseReference reference_users = FirebaseDatabase.getInstance().getReference("users").child(enterpriseId);
        String date = CommonMethods.getCurrentDateTime();
        // The screen closes with the success message once every write has succeeded; the first failed write says so.
        final int[] pendingWrites = {0};
        final boolean[] failed = {false};
        DatabaseReference.CompletionListener userWritten = new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Completion callbacks run on the main thread after this loop has issued every
                // write, so the counter holds its full value before the first decrement. Example:
                // two new rows give 4, and the success toast and finish come only on the fourth
                // success.
                pendingWrites[0]--;
                // After the first error, later completions neither repeat the error nor finish, so
                // the screen stays open for another try.
                if (databaseError != null && !failed[0]) {
                    failed[0] = true;
                    Toasty.error(mContext, getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                } else if (pendingWrites[0] == 0 && !failed[0] && !isFinishing()) {
                    Toasty.success(mContext, getString(R.string.message_users_created), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        boolean anyNewUser = false;
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            ImageView removeImage = layout.findViewById(R.id.image_remove_add_user_layout);
            EditText userName = layout.findViewById(R.id.edit_text_username_item_create_user);
            EditText password = layout.findViewById(R.id.edit_text_password_item_create_password);
            EditText email = layout.findViewById(R.id.edit_text_username_item_create_email);
            userName.setError(null);
            password.setError(null);
            // Only rows built with is_removable true show this icon, which means rows added
            // through the add link.
            if (removeImage.getVisibility() == View.VISIBLE) {
                String userNameString = userName.getText().toString().trim();
                // The password is stored as the value returned by generateMD5Hash, not as typed.
                String passwordString = CommonFirebaseMethods.generateMD5Hash(password.getText().toString().trim());
                String emailString = email.getText().toString().trim();

                User new_user = new User()
                        .setId(CommonFirebaseMethods.encodedEmail(emailString))
                        .setUser_name(LocalSharedPrefs.getUserName(mContext))
                        .setUser_type("Normal")
                        .setUser_name(userNameString)
                        .setEmail_id(emailString)
                        .setPassword(passwordString)
                        .setEnterprise_id(enterpriseId)
                        .setEnterprise_name(LocalSharedPrefs.getEnterpriseName(mContext))
                        .setCreated_date(date)
                        .setModified_date(date);


                // getKey returns the last path segment, so map_id is simply the encoded email and
                // no database call is made.
                String map_id = reference_enterprise_users_map.child(CommonFirebaseMethods.encodedEmail(emailString)).getKey();
                Map<String, Object> childUpdatesSheets = new HashMap<>();
                // Writes enterprise_users_map/<map_id>/<enterpriseId> as a copy of the enterprise
                // record. enterprise is non-null here because onOptionsItemSelected checks it
                // before calling.
                childUpdatesSheets.put("/" + map_id + "/" + enterpriseId, enterprise.toMap());
                pendingWrites[0] += 2;
                reference_enterprise_users_map.updateChildren(childUpdatesSheets, userWritten);
                Map<String, Object> childUpdates = new HashMap<>();
                // Writes the full user map to users/<enterpriseId>/<map_id>, which also makes the
                // live listener redraw the rows.
                childUpdates.put("/" + map_id + "/", new_user.toMap());
                reference_users.updateChildren(childUpdates, userWritten);
                anyNewUser = true;
            }
        }
        // With no new rows there is nothing to wait for, so the screen closes at once with no
        // message.
        if (!anyNewUser)
            finish();
    }

    /**
     * The done item's visibility mirrors isEdited; before the menu is inflated, the call does
     * nothing.
     */
    private void showHideSaveButton() {
        if (menu != null) {
            MenuItem done = menu.findItem(R.id.action_done);
            if (isEdited)
                done.setVisible(true);
            else
                done.setVisible(false);
        }
    }

    /**
     * Seeds the list with the current user's email from preferences, then walks the rows in order
     * and flags the first email already seen, stopping there. Matching is exact after trim, and
     * two blank emails also count as a repeat. Example: own email a@x, rows b@x, c@x, b@x, so the
     * third row is flagged.
     */
    private boolean checkForDuplicateEmail() {
        ArrayList<String> email_list = new ArrayList<>();
        email_list.add(LocalSharedPrefs.getUserEmail(mContext));
        boolean isDuplicate = false;
        for (int i = 0; i < layoutCreateUsers.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) layoutCreateUsers.getChildAt(i);
            EditText email = layout.findViewById(R.id.edit_text_username_item_create_email);
            String emailString = email.getText().toString().trim();
            if (email_list.contains(emailString)) {
                email.setError(getString(R.string.message_email_already_used));
                email.requestFocus();
                isDuplicate = true;
                break;
            } else
                email_list.add(emailString);
        }
        return isDuplicate;
    }

    @Override
    public void upgradeCallback() {
        startActivity(new Intent(this, SubscriptionBuyActivity.class));
    }

    //function to edit user
    public void showEditUserDialog(final User editableUser) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View layout_dialog = getLayoutInflater().inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(layout_dialog);
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View view = inflater.inflate(R.layout.item_create_user, null, false);
            final EditText editTextUsername = view.findViewById(R.id.edit_text_username_item_create_user);
            final EditText editTextPassword = view.findViewById(R.id.edit_text_password_item_create_password);
            final EditText editTextEmail = view.findViewById(R.id.edit_text_username_item_create_email);
            editTextEmail.setEnabled(false);
            ImageView imageViewRemove = view.findViewById(R.id.image_remove_add_user_layout);
            ImageView imageViewEdit = view.findViewById(R.id.image_edit_password_enable);
            imageViewEdit.setVisibility(View.VISIBLE);
            imageViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap toggles the field: it is enabled for a new value, or disabled again
                    // with its error cleared, in which case its text is not checked on save.
                    if (!editTextPassword.isEnabled()) {
                        editTextPassword.setEnabled(true);
                        editTextPassword.requestFocus();
                    } else {
                        editTextPassword.setError(null);
                        editTextPassword.setEnabled(false);
                        editTextUsername.requestFocus();
                    }
                }
            });
            // The no-op listener only makes the button appear; its real handler is set after
            // show() below.
            builder.setPositiveButton(mContext.getString(R.string.menu_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog;
            alertDialog = builder.create();
            LinearLayout layoutHolder = layout_dialog.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock = layout_dialog.findViewById(R.id.imageViewLock);
            TextView textViewTitle = layout_dialog.findViewById(R.id.layout_dialog_info_title);
            TextView textViewMessage = layout_dialog.findViewById(R.id.layout_dialog_info_message);
            textViewTitle.setText(R.string.title_edit_user);
            imageViewLock.setImageResource(R.drawable.ic_group_white_24dp);
            textViewMessage.setText(R.string.msg_only_name_and_password_can_be_edited);
            layoutHolder.addView(view);
            if (editableUser != null) {
                editTextEmail.setText(editableUser.getEmail_id());
                editTextEmail.setEnabled(false);
                editTextPassword.setText("");
                editTextPassword.setEnabled(false);
                editTextUsername.setText(editableUser.getUser_name());
            }
            alertDialog.show();
            // Replacing the button's listener after show() keeps the dialog open when validation
            // fails; it is dismissed only on valid input.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String username = editTextUsername.getText().toString().trim();
                            String password = editTextPassword.getText().toString().trim();
                            String email = editTextEmail.getText().toString().trim();
                            boolean isValid = true;
                            if (username.isEmpty()) {
                                editTextUsername.setError(getString(R.string.msg_required_validation));
                                editTextUsername.requestFocus();
                                isValid = false;
                            }
                            if (email.isEmpty()) {
                                editTextEmail.setError(getString(R.string.msg_required_validation));
                                editTextEmail.requestFocus();
                                isValid = false;
                            } else if (!CommonMethods.isEmail(email)) {
                                editTextEmail.setError(getString(R.string.msg_enter_valid_email));
                                editTextEmail.requestFocus();
                                isValid = false;
                            }
                            // The password is checked only while its field is enabled.
                            if (editTextPassword.isEnabled()) {
                                if (password.isEmpty()) {
                                    editTextPassword.setError(getString(R.string.msg_required_validation));
                                    editTextPassword.requestFocus();
                                    isValid = false;
                                }
                                if (password.length() <= 3) {
                                    editTextPassword.setError(getString(R.string.password_should_be_greater_than_3));
                                    editTextPassword.requestFocus();
                                    isValid = false;
                                }
                            }
                            if (isValid) {
                                alertDialog.dismiss();
                                // The dialog is dismissed before saving; saveUserData reports the
                                // result by toast.
                                saveUserData(editableUser, username, password);
                            }
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //save user data
    public void saveUserData(User editableUser, String username, String password) {
        if (editableUser != null) {
            CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.msg_updating_user_data), this);
            editableUser.setUser_name(username);
            // An empty password means it was left unchanged
            if (!password.isEmpty())
                editableUser.setPassword(CommonFirebaseMethods.generateMD5Hash(password));
            String map_id = CommonFirebaseMethods.encodedEmail(editableUser.getEmail_id());
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/" + map_id + "/", editableUser.toMap());
            dbReferenceUsersSheet.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null)
                        Toasty.success(mContext, getString(R.string.msg_user_data_updated_successfully), Toast.LENGTH_LONG).show();
                    else
                        Toasty.error(mContext, getString(R.string.msg_user_data_not_updated_successfully), Toast.LENGTH_SHORT).show();
                    // The progress dialog is dismissed on both outcomes.
                    CustomView.getInstance(mContext).dismissProgressDialog();
                }
            });
        }
    }
}
