/*
 * Runs the launch screen: it starts crash reporting and analytics and counts launches. When the
 * application object reports a first-run value of 0, it sets it to 1, starts a fresh copy of
 * itself and closes the task, so the rest runs in that second instance. After one second a posted
 * task applies the saved language and checks storage write permission. Once permission is granted,
 * a database file found in the external files folder is moved into the app's private databases
 * folder. The user is then sent to the main tab screen or the sign-in screen, according to the
 * saved login flag.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.AnalyticsTracker;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.GlobalClass;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.listeners.PermissionListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashScreenActivity extends Activity {
    // Splash screen timer
    private static final int SPLASH_DURATION = 1000; // 1 seconds
    /**
     * Set in onBackPressed and read by the delayed task, so the language and permission work is
     * skipped if the user leaves during the one-second wait.
     */
    private boolean mIsBackButtonPressed;
    GlobalClass globalClass;
    /**
     * The progress dialog from showProgressDialog. It stays null until that runs, which is why
     * hideProgressDialog checks for null first.
     */
    private MaterialDialog dialog;
    /**
     * Stays null unless the delayed task finds a saved language that differs from the current one.
     */
    private Locale locale;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_Permission= 0;
    /**
     * Only the first entry is ever read, both in checkPermissions and when a denial is handled.
     */
    private String[] permissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public SplashScreenActivity() {
        locale = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so failures from that point on
        // are captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        // The cast only succeeds if the manifest registers GlobalClass as the application class;
        // otherwise it throws ClassCastException.
        globalClass = (GlobalClass) getApplicationContext();

        // initialize google analytics tracker
        AnalyticsTracker.initialize(getApplicationContext());
        AnalyticsTracker.getInstance(getApplicationContext()).get(AnalyticsTracker.Target.APP);

        // The first run stores a launch count of 1; every later run adds one to the stored value.
        // The first pass of a process restarts this activity (below), so only the restarted
        // instance counts the launch.
        if (globalClass.getFirstTimeRun() != 0) {
            if (LocalSharedPrefs.getIsAppFirstTimeRun(getApplicationContext())) {
                LocalSharedPrefs.saveLaunchCount(getApplicationContext(), 1);
            } else {
                // For example, a stored count of 4 is saved back as 5.
                int launchCount = LocalSharedPrefs.getLauchCount(getApplicationContext());
                launchCount++;
                LocalSharedPrefs.saveLaunchCount(getApplicationContext(), launchCount);
            }
        }

        /* New Handler to apply the saved language
         * and check permissions after some seconds.*/
        new Handler().postDelayed(new Runnable() {
            // using a handler and runnable to post a task
            public void run() {
                // Skips language and permission work once the user has backed out or this
                // instance has finished (the first pass restarts itself), so no dialog or redirect
                // starts on a finished activity.
                if (!mIsBackButtonPressed && !isFinishing()) {
                    PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
                    // The base context's current configuration object is edited in place and then
                    // handed back to updateConfiguration below.
                    Configuration config = getBaseContext().getResources().getConfiguration();

                    String lang = LocalSharedPrefs.getLanguageAlreadySet(getApplicationContext());
                    // An empty saved value means no language was chosen. A saved "fr" on a device
                    // already showing French also skips the change, because the current locale's
                    // language code matches.
                    if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                        //change language/locale if language is other than set locale
                        if (lang.equalsIgnoreCase("fr")) {
                            locale = new Locale("fr", "FR");
                        } else if (lang.equalsIgnoreCase("es")) {
                            locale = new Locale("es", "US");
                        } else if (lang.equalsIgnoreCase("ru")) {
                            locale = new Locale("ru", "RU");
                        } else {
                            // Any other saved code, "en" included, becomes plain English with no
                            // country part.
                            locale = new Locale("en");
                        }

                        // Changing both the process default and the resource configuration makes
                        // later getString calls, such as the permission dialog texts, use the
                        // chosen language.
                        Locale.setDefault(locale);
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config,
                                getBaseContext().getResources().getDisplayMetrics());
                    }
                    // Runs whether or not the language was changed.
                    checkPermissions();
                }
            }
        }, SPLASH_DURATION);// for 1 seconds

        // This test runs after the delayed task was posted, so the first instance has already
        // queued its task. Its isFinishing check drops that task once finishAffinity has closed
        // the instance.
        if (globalClass.getFirstTimeRun() == 0) {

            globalClass.setFirstTimeRun(1);

            // The new instance's onCreate sees the first-run value as 1, so it counts the launch
            // and goes on normally.
            startActivity(new Intent(this, SplashScreenActivity.class));

            // finishAffinity exists only from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // close this activity
        mIsBackButtonPressed = true;
        // The default back handling finishes this activity.
        super.onBackPressed();
    }

    public void checkPermissions() {
        final List<String> permissionsList = new ArrayList<>();
        int result;

        // With a single permission checked, permissionsList ends up with either zero entries or
        // one.
        result = ContextCompat.checkSelfPermission(this, permissionsArray[0]);
        if (result != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permissionsArray[0]);
        }

        // A missing permission first shows an explanation alert. Yes starts the system request,
        // and No shows a message whose button reloads this activity.
        if (permissionsList.size() > 0) {
            final String[] permissionToBeAsked = permissionsList.toArray(new String[0]);

            CommonMethods.showPermissionAlert(SplashScreenActivity.this,
                    getString(R.string.title_storage_access), getString(R.string.storage_permission) + " " + getString(R.string.msg_provide_permission),
                    R.drawable.ic_sd_card_blue_grey_500_24dp,
                    new PermissionListener() {
                        @Override
                        public void onYesClicked() {
                            loadPermissions(permissionToBeAsked, REQUEST_Permission);
                        }

                        @Override
                        public void onNoClicked() {
                            showMessageDialogAndRestartActivity(getString(R.string.storage_permission) + getString(R.string.msg_provide_permission));
                        }
                    }
            );
        } else {
            // Call the method
            optimizeDatabase(getApplicationContext());
        }
    }

    /**
     * load permissions on click of Yes button
     */
    private void loadPermissions(String[] permissionToBeAsked, int requestCode) {
        // The outcome arrives asynchronously in onRequestPermissionsResult with this same request
        // code.
        ActivityCompat.requestPermissions(this, permissionToBeAsked, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] results) {
        String deniedPermissions = "";
        switch (requestcode) {
            case REQUEST_Permission:
                if (results.length > 0) {
                    // p pairs each result with the permission at the same index. Denied names are
                    // joined into one string, but only whether that string is empty is used.
                    int p = 0;
                    for (int grantResult : results) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions = deniedPermissions + permissions[p];
                        }
                        p++;
                    }
                }

                if (deniedPermissions.isEmpty()) {
                    // Call the method
                    optimizeDatabase(getApplicationContext());
                } else {
                    // A granted permission, or one the system still allows to be asked again,
                    // leads to a reload so the request can be repeated. A denial with no rationale
                    // to show means asking again will not prompt, so the user is pointed to the
                    // phone settings instead.
                    if (ContextCompat.checkSelfPermission(this, permissionsArray[0]) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsArray[0])) {
                        showMessageDialogAndRestartActivity(getString(R.string.storage_permission) + getString(R.string.msg_provide_permission));
                    } else {
                        showMessageDialogThatYouCanEnablePermissionsFromSettings(getString(R.string.msg_enable_from_phone_setting));
                    }
                }

                break;
        }
    }

    // show message dialog
    private void showMessageDialogAndRestartActivity(String message) {
        // The dialog cannot be cancelled, so OK is the only way to leave it.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.msg_oops)
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText(R.string.okay)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CommonMethods.reloadActivity(SplashScreenActivity.this);
                    }
                })
                .build();

        // show material dialog
        materialDialog.show();
    }

    private void showMessageDialogThatYouCanEnablePermissionsFromSettings(String message) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.msg_oops)
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText(R.string.okay)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closes the splash screen without redirecting anywhere.
                        SplashScreenActivity.this.finish();
                    }
                })
                .build();

        // show material dialog
        materialDialog.show();
    }

    private void redirectUserToHome() {
        // check if user logged in then redirect to dashboard else sign-in page
        if (LocalSharedPrefs.getIsUserLoggedIn(getApplicationContext())) {
            // Finishing before startActivity still opens the next screen, and it removes the
            // splash screen from the back stack.
            finish();

            Intent mainActivity = new Intent(SplashScreenActivity.this, MainTabActivity.class);
            // CLEAR_TOP clears any activities above an existing instance of the target in the
            // task, so it is not stacked twice.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        } else {
            finish();

            Intent mainActivity = new Intent(SplashScreenActivity.this, SignInActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        }
    }

    private void optimizeDatabase(Context context) {
        boolean isDataBaseExist = checkDataBase(getApplicationContext());
        if (isDataBaseExist) {
            // The progress dialog is shown only while a copy runs. In the other branch,
            // hideProgressDialog does nothing if no dialog was ever shown.
            showProgressDialog();
            // shift database from external to internal
            moveDBFromExternalToInternal(getApplicationContext());
        } else {
            hideProgressDialog();

            // check if user logged in then redirect to dashboard else sign-in page
            redirectUserToHome();
        }
    }

    /**
     * Tests whether the file exists by opening it read-write. A missing or unopenable file throws
     * SQLiteException and leaves checkDB null. A null external folder, for example when storage is
     * unavailable, also gives false. checkDB stays non-null after close, so true means the open
     * succeeded.
     */
    private boolean checkDataBase(Context context) {
        SQLiteDatabase checkDB = null;
        try {
            File file = context.getExternalFilesDir(null);
            if (null != file) {
                String myPath = file.getAbsolutePath() + "/barcode_to_sheet.db";
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
                checkDB.close();
            }
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        return checkDB != null;
    }

    /**
     * Copies the external database over any internal file of the same name, then deletes the
     * external copy so later launches skip this step; a failed copy keeps it for the next launch.
     */
    private void moveDBFromExternalToInternal(Context context) {
        File file = context.getExternalFilesDir(null);
        if (null != file) {
            // Same path that checkDataBase opened successfully.
            File externalDatabaseFile = new File(file.getAbsolutePath() + "/barcode_to_sheet.db");
            InputStream in = null;
            OutputStream out = null;
            boolean copied = false;
            try {
                in = new FileInputStream(externalDatabaseFile);
                // The databases folder does not exist before the app first opens its database.
                new File(context.getApplicationInfo().dataDir + "/databases").mkdirs();
                out = new FileOutputStream(context.getApplicationInfo().dataDir + "/databases/barcode_to_sheet.db");

                int read;
                // Copies one byte at a time until read returns -1 at the end of the file.
                while ((read = in.read()) != -1) {
                    out.write(read);
                }
                out.flush();
                // Set only after every byte has been written and flushed, so a partial copy leaves
                // the external file in place.
                copied = true;
            } catch (Exception e) {
                // Any failure is only logged, and control moves on to the finally block.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    // delete database from external storage, only once it has been copied in full
                    if (copied && externalDatabaseFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        externalDatabaseFile.delete();
                    }

                    // Hiding the dialog and redirecting sit in the finally block, so the user
                    // moves on whether or not the copy succeeded, unless closing a stream throws
                    // first.
                    hideProgressDialog();

                    // check if user logged in then redirect to dashboard else sign-in page
                    redirectUserToHome();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showProgressDialog() {
        // An indeterminate spinner that cannot be cancelled. It stays up until hideProgressDialog
        // dismisses it.
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.msg_please_wait)
                .content("")
                .cancelable(false)
                .progress(true, 0)
                .build();
        dialog.show();
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                // dismissed, not hidden, so no window is left when redirectUserToHome finishes
                dialog.dismiss();
            }
        }
    }
}
