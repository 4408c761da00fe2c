/*
 * A slide in an intro wizard that collects the enterprise name and id, the person's name, email
 * and password, filled in at first from shared preferences. isPolicyRespected lets the wizard move
 * on only when the form validates and the id has been found free. That check is a query on
 * unique_enterprise_id under the Firebase "enterprises" node. It runs when the keyboard's Next is
 * pressed on the id field or when the wizard tries to advance. A free id records
 * checkedEnterpriseId and calls the host's onNextButtonClick, so the wizard asks again and this
 * time passes. Two flags shared by these paths tie the approval to the id text and keep a repeated
 * advance from sending a second query.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.OnUserActions;

import es.dmoral.toasty.Toasty;

/**
 * Class that represents AddEnterprise Screen
 */

public class AddEnterpriseFragment extends Fragment implements ISlidePolicy {

    @BindView(R.id.editTextEnterpriseName)
    EditText editTextEnterpriseName;
    @BindView(R.id.editTextEnterpriseId)
    EditText editTextEnterpriseId;
    @BindView(R.id.editTextPersonName)
    EditText editTextPersonName;
    @BindView(R.id.editTextEmail)
    EditText editTextEmail;
    @BindView(R.id.editTextPassword)
    EditText editTextPassword;

    /**
     * The result of the latest validateForm call; it is reset to true at the start of each one.
     */
    private boolean success = true;
    /**
     * True only between a "free" answer and either the next successful advance or an edit to the
     * id.
     */
    private boolean isEnterpriseIdChecked = false;
    /**
     * Stops isPolicyRespected, which may be called again while a query is pending, from sending a
     * second query; it is cleared when a query answers or is cancelled.
     */
    private boolean isRequestSentOnNextButtonClick = false;
    // The id that the last successful check found free; the check holds only while the field shows it.
    private String checkedEnterpriseId = "";
    /**
     * The "enterprises" node, set in onCreateView; uniqueIdExists queries it.
     */
    private DatabaseReference mRef;
    /**
     * The application context, used for preferences, the progress dialog and toasts.
     */
    private Context mContext;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_enterprise, container, false);
        // The application context is kept rather than the Activity, so this field does not hold
        // the screen.
        mContext = getActivity().getApplicationContext();
        // Must run before the EditTexts are touched below, since it is what fills those fields.
        ButterKnife.bind(this, view);

        //Fetch saved enterprise and user details via local SharedPrefs and autofill the EditTexts
        String enterpriseName = LocalSharedPrefs.getEnterpriseName(mContext);
        String enterpriseUniqueId = LocalSharedPrefs.getEnterpriseUniqueId(mContext);
        String userName = LocalSharedPrefs.getUserName(mContext);
        String userEmail = LocalSharedPrefs.getUserEmail(mContext);
        if (!enterpriseName.isEmpty()) {
            editTextEnterpriseName.setText(enterpriseName);
        }

        if (!enterpriseUniqueId.isEmpty()) {
            editTextEnterpriseId.setText(enterpriseUniqueId);

        }

        if (!userName.isEmpty()) {
            editTextPersonName.setText(userName);
        }
        if (!userEmail.isEmpty()) {
            editTextEmail.setText(userEmail);
        }

        mRef = FirebaseDatabase.getInstance().getReference().child("enterprises");

        editTextEnterpriseId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Next action starts the check. Returning false leaves the
                // event unconsumed, so focus still moves on. A free answer also advances the
                // wizard, because checkUniqueEnterpriseId calls onNextButtonClick.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    checkUniqueEnterpriseId();

                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(mContext, "Add an Enterprise Screen");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Add an Enterprise Screen", getClass().getSimpleName());
    }

    public void uniqueIdExists(final String enterpriseId, final OnUserActions listener) {
        // This is a single-read query for children whose unique_enterprise_id equals the id.
        // exists() is true if any record matches; for example, "acme" matches a record holding
        // "acme". On cancel the listener is never called, so the approval state stays as it was.
        mRef.orderByChild("unique_enterprise_id").equalTo(enterpriseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                listener.onUserExists(dataSnapshot.exists());
                CustomView.getInstance(mContext).dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Next may send the check again.
                isRequestSentOnNextButtonClick = false;
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });
    }

    @Override
    public boolean isPolicyRespected() {

        // Drops an earlier approval once the id is edited. For example, after "acme" is approved,
        // changing it to "acme2" needs a new check. Both sides are trimmed, so " acme " still
        // counts as approved.
        if (!editTextEnterpriseId.getText().toString().trim().equals(checkedEnterpriseId)) {
            isEnterpriseIdChecked = false;
        }
        // validateForm also writes every field to shared preferences, so each call here saves the
        // form. On success both flags are reset, so coming back to this slide and pressing Next
        // queries again.
        if (validateForm() && isEnterpriseIdChecked) {
            isRequestSentOnNextButtonClick = false;
            isEnterpriseIdChecked = false;
            return true;
        } else if (validateForm() && !isEnterpriseIdChecked) {
            // The first press sends the query and returns false. A free answer then calls
            // onNextButtonClick, which brings the wizard back here and passes the first branch.
            if (!isRequestSentOnNextButtonClick) {
                isRequestSentOnNextButtonClick = true;
                checkUniqueEnterpriseId();
            }
            return false;
        } else {
            // Form errors are already shown by validateForm, and no query is sent.
            return false;
        }
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }

    /**
     * Method that checks for validation errors and forces the user to enter valid data.
     */
    public boolean validateForm() {
        success = true;
        // Clears earlier errors so that only the current problems are marked.
        editTextEnterpriseName.setError(null);
        editTextEnterpriseId.setError(null);
        editTextPersonName.setError(null);
        editTextEmail.setError(null);
        editTextPassword.setError(null);

        String enterpriseName = editTextEnterpriseName.getText().toString().trim();
        String enterpriseId = editTextEnterpriseId.getText().toString().trim();
        String userName = editTextPersonName.getText().toString().trim();
        String userEmail = editTextEmail.getText().toString().trim();
        String enterprisePassword = editTextPassword.getText().toString().trim();

        // The trimmed values, the password included, are saved before validation, even when
        // invalid, so onCreateView fills them back in next time.
        LocalSharedPrefs.setEnterpriseName(getActivity().getApplicationContext(), enterpriseName);
        LocalSharedPrefs.setEnterpriseUniqueId(getActivity().getApplicationContext(), enterpriseId);
        LocalSharedPrefs.setUserName(getActivity().getApplicationContext(), userName);
        LocalSharedPrefs.setUserEmail(getActivity().getApplicationContext(), userEmail);
        LocalSharedPrefs.setPassword(getActivity().getApplicationContext(), enterprisePassword);

        // Each failing check calls requestFocus and the checks run top to bottom, so focus ends on
        // the last failing field. For example, an empty name plus a short password leaves focus on
        // the password.
        if (enterpriseName.isEmpty()) {
            editTextEnterpriseName.setError(getString(R.string.msg_required_validation));
            editTextEnterpriseName.requestFocus();
            success = false;
        }
        if (enterpriseId.isEmpty()) {
            editTextEnterpriseId.setError(getString(R.string.msg_required_validation));
            editTextEnterpriseId.requestFocus();
            success = false;
        }
        if (userName.isEmpty()) {
            editTextPersonName.setError(getString(R.string.msg_required_validation));
            editTextPersonName.requestFocus();
            success = false;
        }
        if (userEmail.isEmpty()) {
            editTextEmail.setError(getString(R.string.msg_required_validation));
            editTextEmail.requestFocus();
            success = false;
        } else if (!CommonMethods.isEmail(userEmail)) {
            editTextEmail.setError(getString(R.string.msg_enter_valid_email));
            editTextEmail.requestFocus();
            success = false;
        }

        if (enterprisePassword.isEmpty()) {
            editTextPassword.setError(getString(R.string.msg_required_validation));
            editTextPassword.requestFocus();
            success = false;
        }
        // Also true for an empty password, so that case shows this message in place of the
        // "required" one. "abc" (3 characters) fails and "abcd" passes.
        if (enterprisePassword.length() <= 3) {
            editTextPassword.setError(getString(R.string.password_should_be_greater_than_3));
            editTextPassword.requestFocus();
            success = false;
        }
        return success;
    }

    /**
     * Method that checks whether the enterprise unique id provided is available or not.
     */
    private void checkUniqueEnterpriseId() {
        // Trimmed the same way as in isPolicyRespected, so the id recorded below compares equal
        // there.
        final String enterpriseId = editTextEnterpriseId.getText().toString().trim();

        // Shown before the query; it is dismissed when the query answers or is cancelled.
        CustomView.getInstance(mContext).showProgressDialog(getString(R.string.please_wait), getString(R.string.check_unique_enterprise_id), getActivity());
        uniqueIdExists(enterpriseId, new OnUserActions() {
            @Override
            public void onUserExists(Boolean isExists) {
                // The user has left the wizard; there is no screen to answer on.
                if (!isAdded()) {
                    return;
                }
                if (isExists) {
                    // A taken id clears both flags, so the next Next press sends a fresh query.
                    isRequestSentOnNextButtonClick = false;
                    isEnterpriseIdChecked = false;
                    CommonFirebaseMethods.showAccountAlreadyExists(getActivity(), true);
                } else {
                    isRequestSentOnNextButtonClick = false;
                    isEnterpriseIdChecked = true;
                    // Records the id as read when the query started. If the user typed during the
                    // query, isPolicyRespected sees a mismatch and asks again.
                    checkedEnterpriseId = enterpriseId;
                    Toasty.success(mContext.getApplicationContext(), getString(R.string.unique_enterprise_id_available), Toast.LENGTH_LONG).show();
                    Activity activity = getActivity();
                    // The wizard advances only when this fragment is hosted by
                    // SetupEnterpriseActivity.
                    if (activity instanceof SetupEnterpriseActivity) {
                        ((SetupEnterpriseActivity) activity).onNextButtonClick();
                    }
                }
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });
    }
}
