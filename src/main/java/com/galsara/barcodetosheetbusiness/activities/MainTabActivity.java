/*
 * Sets up a three-tab pager as the home screen, picks the starting tab from the launching intent,
 * and runs the Google sign-in that Drive uploads need. A fragment calls requestSignIn, which
 * stores the sheet name, id and origin in fields. It then either opens the sign-in screen or, once
 * a Drive helper exists, goes straight to the file-type chooser. After a successful sign-in,
 * onActivityResult builds and caches the helper and resumes the same upload from those stored
 * fields. Each resume reports the screen to analytics.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.adapters.CustomPagerAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.DriveServiceHelper;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

import java.util.Collections;

/**
 * Home screen: one tab per edition. Pager positions follow CustomPagerAdapter (0 = Pro+,
 * 1 = Standard, 2 = Enterprise), while callers name them by the extra "tab": "tab1" = Standard,
 * "tab2" = Pro+, "tab3" = Enterprise. Also signs in to Google Drive for the fragments' uploads.
 */
public class MainTabActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult so that only the result of this sign-in request is handled.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    ViewPager viewPager;
    /**
     * Built on the first successful sign-in and reused by later uploads.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Shared state that carries the pending upload across the trip to the sign-in screen; a second
     * request made before the result returns overwrites them, so the latest request is the one
     * uploaded.
     */
    private String uploadSheetName, uploadSheetId, uploadFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tab order must match the adapter's page order, because the two listeners below link tabs
        // and pages only by index.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_pro_plus));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_standard));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_enterprise));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The page count of 3 must equal the number of tabs added above.
        viewPager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager(), 3));
        // Paired with the next line so that swiping moves the tab indicator and tapping a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Example: "tab1" selects page 1 (Standard) and "tab3" selects page 2 (Enterprise);
        // "tab2", any other value, or a missing extra (null, which the literal-first
        // equalsIgnoreCase accepts) leaves page 0, Pro+.
        String tab = getIntent().getStringExtra("tab");
        if ("tab1".equalsIgnoreCase(tab)) {
            viewPager.setCurrentItem(1);
        } else if ("tab3".equalsIgnoreCase(tab)) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFirebaseMethods.trackScreenView(getApplicationContext(), "Main Screen");
        FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, "Main Screen", this.getClass().getSimpleName());
    }

    /**
     * Uploads a sheet to Google Drive. from is "Pro" (local Pro+ sheet) or "Enterprise"; the
     * Google sign-in is asked only once per activity.
     */
    public void requestSignIn(String sheetName, String sheetId, String from) {
        uploadSheetName = sheetName;
        uploadSheetId = sheetId;
        uploadFrom = from;
        // With no helper yet, the upload waits for onActivityResult; later calls skip sign-in and
        // go straight to the chooser.
        if (mDriveServiceHelper == null) {
            // Only the Drive file scope is requested here, the same scope the credential uses
            // after sign-in.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                            .build();
            startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } else {
            showFileTypeGoogleDrive();
        }
    }

    private void showFileTypeGoogleDrive() {
        // Any origin other than "Enterprise", ignoring case, takes the Pro+ path.
        if (uploadFrom.equalsIgnoreCase("Enterprise")) {
            CommonMethods.showFileTypeGoogleDriveEnterprise(this, uploadSheetName, uploadSheetId, mDriveServiceHelper);
        } else {
            CommonMethods.showFileTypeGoogleDrivePro(this, uploadSheetName, uploadSheetId, mDriveServiceHelper);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in or a missing result intent is ignored without a message, leaving the
        // helper null so the next upload asks for sign-in again.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK && data != null) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                    MainTabActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                            // Binds the credential to the account that just signed in, so Drive
                            // calls run as that user.
                            credential.setSelectedAccount(googleSignInAccount.getAccount());
                            Drive googleDriveService = new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                                    .setApplicationName("BarcodeToSheet")
                                    .build();
                            // Cached for the life of this activity, so later uploads skip sign-in.
                            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                            showFileTypeGoogleDrive();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the helper stays null and the pending upload is dropped;
                            // only the error message is shown.
                            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
}
