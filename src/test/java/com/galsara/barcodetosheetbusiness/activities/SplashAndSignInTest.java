/*
 * Robolectric tests for app start-up: where the splash screen routes, how it counts launches, how
 * it applies the saved language, its storage-permission prompt, and how it moves an old database
 * from external storage into the app's databases folder. They also check that the sign-in screen
 * refuses bad ids. The launch helper creates each splash, advances the main looper past its delay
 * and collects every activity started, following the splash's own restart. Each test grants or
 * withholds the storage permission before launching, because without it the splash shows an access
 * dialog.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAndSignInTest {

    /**
     * The Robolectric application is shared with the code under test, so permissions, preferences
     * and the started-activity queue set or read here are the ones the activities see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches the splash screen, lets its delayed work run, follows the splash it restarts on
     * the process's first pass, and returns the screens opened, latest first.
     */
    private List<String> launch() {
        // setup() runs create, start, resume and visible, but the splash's delayed work is only
        // posted to the main looper and does not run until the looper is idled.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Two seconds of simulated time fires the splash delay; if that delay were longer, the
        // started-activity queue would still be empty here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> opened = new ArrayList<>();
        Intent next;
        // getNextStartedActivity pops one intent from the application's queue per pass, so the
        // loop ends only when nothing more was started, including by a followed splash.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            opened.add(next.getComponent().getClassName());
            // Only a restarted splash is built and idled. Other screens are recorded but never
            // created, so their own start-up does not run.
            if (next.getComponent().getClassName().equals(SplashScreenActivity.class.getName())) {
                Robolectric.buildActivity(SplashScreenActivity.class, next).setup();
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            }
        }
        return opened;
    }

    /** A database left in external app storage by an earlier version, holding one sheet "Stock". */
    private File externalDatabase() {
        // Uses the same file name the app's database path uses, so the splash finds this file as
        // the leftover to move.
        File external = new File(app.getExternalFilesDir(null), "barcode_to_sheet.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(external, null);
        // One table with one row is enough for the move test to read the row back from the copy.
        old.execSQL("CREATE TABLE table_sheets (_id INTEGER PRIMARY KEY, sheet_name TEXT)");
        old.execSQL("INSERT INTO table_sheets (sheet_name) VALUES ('Stock')");
        // Closed before launch so the splash can copy and delete the file.
        old.close();
        return external;
    }

    @Test
    public void launchWithoutSignInEndsOnSignInAndCountsLaunches() {
        // Granted so the splash goes on to route instead of showing the storage-access dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash restarts itself once per process; the finished first one opens nothing more.
        assertEquals(Arrays.asList(SplashScreenActivity.class.getName(), SignInActivity.class.getName()), launch());
        // The count is 1 after the first launch even though two splash screens were created.
        assertEquals(1, LocalSharedPrefs.getLauchCount(app));

        // With the first-run flag cleared, the second launch opens only the sign-in screen and the
        // counter reaches 2.
        LocalSharedPrefs.saveIsAppFirstTimeRun(app, false);
        assertEquals(Collections.singletonList(SignInActivity.class.getName()), launch());
        assertEquals(2, LocalSharedPrefs.getLauchCount(app));
    }

    @Test
    public void signedInLaunchAppliesSavedLanguageAndOpensMainTabs() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A logged-in user makes the splash route to the main tabs instead of sign-in.
        LocalSharedPrefs.setIsUserLoggedIn(app, true);
        // commit() writes synchronously, so the language is stored before the splash reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_language", "fr").commit();

        assertEquals(Arrays.asList(SplashScreenActivity.class.getName(), MainTabActivity.class.getName()), launch());
        // Applying the saved language changes the process default locale, so the check reads
        // Locale.getDefault().
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void withoutStorageAccessTheSplashAsksForIt() {
        launch();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_storage_access), dialog.getTitleView().getText().toString());
    }

    @Test
    public void databaseLeftInExternalStorageMovesIntoTheDatabasesFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File external = externalDatabase();

        assertEquals(Arrays.asList(SplashScreenActivity.class.getName(), SignInActivity.class.getName()), launch());

        // After the move the external file is gone, and the copy, opened read-only under the app's
        // database path, still holds the seeded row.
        assertFalse(external.exists());
        SQLiteDatabase moved = SQLiteDatabase.openDatabase(app.getDatabasePath("barcode_to_sheet.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = moved.rawQuery("SELECT sheet_name FROM table_sheets", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Stock", cursor.getString(0));
        cursor.close();
        moved.close();
    }

    @Test
    public void databaseThatCannotBeCopiedStaysInExternalStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File external = externalDatabase();
        // The copy cannot be written: a folder stands where the database file would go.
        assertTrue(app.getDatabasePath("barcode_to_sheet.db").mkdirs());

        // The launch still runs when the copy cannot be written. The source file must survive with
        // its one row.
        launch();
        assertTrue(external.exists());
        SQLiteDatabase kept = SQLiteDatabase.openDatabase(external.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, kept.rawQuery("SELECT sheet_name FROM table_sheets", null).getCount());
        kept.close();
    }

    @Test
    public void signInRefusesAnEmptyIdAndAnIdTheLicenceServerDoesNotKnow() {
        // Built on its own, without the splash in front of it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText id = signIn.findViewById(R.id.editTextUniqueId);

        // The empty-id check answers on the click itself, so its toast is readable without idling
        // the looper.
        signIn.findViewById(R.id.btnContinue).performClick();
        assertEquals(app.getString(R.string.msg_empty_unique_id), ShadowToast.getTextOfLatestToast());

        id.setText("LIC-0001");
        signIn.findViewById(R.id.btnContinue).performClick();
        // The licence lookup for a non-empty id only answers once the main looper runs, so it is
        // idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Sorry the entered id does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(LocalSharedPrefs.getIsUserLoggedIn(app));
        // A refused id leaves the user signed out, starts no activity and keeps the sign-in screen
        // open.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }
}
