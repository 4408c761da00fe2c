/*
 * Signs a device in against a licence document in Firestore. The user types a licence id, the
 * document at UniqueLicences/<id> is read, and its purchased count, used count and registered
 * device ids are copied into fields. checkDeviceAlreadyRegistered then decides from those fields:
 * a device already listed goes straight to MainTabActivity, a licence with seats left offers to
 * register the device, and a full licence shows a refusal. Accepting the offer writes an
 * incremented used count and the extended device list back to the same document, then marks the
 * user logged in. Each network call is bracketed by showProgressDialog and hideProgressDialog.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInActivity extends AppCompatActivity {

    Button btnContinue;
    EditText editTextUniqueId;
    /**
     * Compared against the stored device ids, and appended to them when the device is registered.
     */
    String currentDeviceId;
    MaterialDialog dialog;
    /**
     * Set by the first back press; the second press then runs the normal back behaviour.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Filled from the most recently fetched licence document and read by
     * checkDeviceAlreadyRegistered and updateLicenceCollectionInFirebase.
     */
    ArrayList<String> arrayListDeviceId = new ArrayList<>();
    int licencePurchased = 0;
    int licenceUsed = 0;

    FirebaseFirestore firestoreDatabase = FirebaseFirestore.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        btnContinue = findViewById(R.id.btnContinue);
        editTextUniqueId = findViewById(R.id.editTextUniqueId);

        // Read once at creation; the same id is used for the membership check and for the
        // registration write.
        currentDeviceId = CommonMethods.getDeviceId(getApplicationContext());

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataFromFireStore();
            }
        });


    }


    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.press_back_again), Toast.LENGTH_LONG).show();
            this.doubleBackToExitPressedOnce = true;
        }
    }


    public void getDataFromFireStore() {

        // Trimmed so that spaces typed around the id do not change the document id; the update
        // later trims the same way.
        String uniqueId = editTextUniqueId.getText().toString().trim();

        if (uniqueId.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_empty_unique_id), Toast.LENGTH_LONG).show();

        } else {
            showProgressDialog();

            // Reset before each lookup so values from an earlier id do not carry over. A document
            // lacking a key keeps these defaults: with no licencePurchased there are 0 seats, and
            // with licenceUsed at 0 the check 0 < 0 fails, so the refusal popup appears.
            arrayListDeviceId = new ArrayList<>();
            licencePurchased = 0;
            licenceUsed = 0;
            DocumentReference userRef = firestoreDatabase.collection("UniqueLicences").document(uniqueId);
            userRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // The dialog is hidden before the result is examined, on both the success and
                    // the failure path.
                    hideProgressDialog();
                    if (documentSnapshot.exists()) {
                        Map<String, Object> map = documentSnapshot.getData();
                        if (map.containsKey("licencePurchased")) {
                            // Firestore returns whole numbers as longs, so the value is narrowed
                            // to int.
                            licencePurchased = documentSnapshot.getLong("licencePurchased").intValue();
                        }
                        if (map.containsKey("licenceUsed")) {
                            licenceUsed = documentSnapshot.getLong("licenceUsed").intValue();
                        }

                        if (map.containsKey("uniqueDeviceId")) {
                            // The field is read as a list of strings and copied into a fresh list,
                            // which the registration step later appends to.
                            List<String> uniqueDeviceIds = (List<String>) documentSnapshot.get("uniqueDeviceId");
                            arrayListDeviceId = new ArrayList<>();
                            for (String deviceId : uniqueDeviceIds) {
                                arrayListDeviceId.add(deviceId);
                            }
                        }

                        // Runs only when the document exists; an unknown id stops at the toast
                        // below.
                        checkDeviceAlreadyRegistered();
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry the entered id does not exist", Toast.LENGTH_LONG).show();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            });

        }


    }


    /**
     * Order matters: membership is checked first, so a listed device signs in even when every seat
     * is used. Otherwise the seat counts decide: 3 used of 5 purchased offers registration, while
     * 5 of 5 shows the refusal.
     */
    public void checkDeviceAlreadyRegistered() {

        if (arrayListDeviceId.contains(currentDeviceId)) {
            // The logged-in flag is stored before leaving, and finish removes the sign-in screen
            // from the back stack.
            LocalSharedPrefs.setIsUserLoggedIn(getApplicationContext(), true);
            startActivity(new Intent(SignInActivity.this, MainTabActivity.class));
            finish();

        } else {
            if (licenceUsed < licencePurchased) {
                showSuccessPopup();
            } else {
                showFailurePopup();
            }
        }

    }


    /**
     * The dialog cannot be cancelled, so the user must answer: YES registers this device, and NO
     * only closes the dialog.
     */
    public void showSuccessPopup() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(getApplicationContext().getString(R.string.app_name))
                .setMessage(getString(R.string.msg_new_licence_added))
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateLicenceCollectionInFirebase();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * This dialog also cannot be cancelled; its single button only closes it, leaving the user on
     * this screen to enter another id.
     */
    public void showFailurePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(getApplicationContext().getString(R.string.app_name))
                .setMessage(getString(R.string.msg_max_licence_purchased_limit))
                .setCancelable(false)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        builder.show();
    }


    /**
     * Writes back with update, which changes only licenceUsed and uniqueDeviceId and requires the
     * document to exist. For a licence with 3 used and devices [A, B], registering device C sets
     * licenceUsed to 4 and the list to [A, B, C].
     */
    public void updateLicenceCollectionInFirebase() {

        showProgressDialog();

        List<String> uniqueDeviceIds = new ArrayList<>();
        // After this assignment the list is arrayListDeviceId itself, so the add below also
        // extends that field.
        uniqueDeviceIds = arrayListDeviceId;
        uniqueDeviceIds.add(currentDeviceId);

        Map<String, Object> map = new HashMap<>();
        map.put("licenceUsed", licenceUsed + 1);
        map.put("uniqueDeviceId", uniqueDeviceIds);

        // The document id is read from the text box again, so the box must still hold the id that
        // was looked up.
        firestoreDatabase.collection("UniqueLicences").document(editTextUniqueId.getText().toString().trim())
                .update(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        hideProgressDialog();
                        LocalSharedPrefs.setIsUserLoggedIn(getApplicationContext(), true);
                        startActivity(new Intent(SignInActivity.this, MainTabActivity.class));
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Each call builds a new dialog and overwrites the field, so hideProgressDialog can dismiss
     * only the most recent one.
     */
    public void showProgressDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.store_initialization)
                .content(R.string.please_wait)
                .cancelable(false)
                .progress(true, 0)
                .build();
        dialog.show();
    }

    public void hideProgressDialog() {
        // The null and isShowing checks make this call do nothing when no dialog was created or it
        // is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
