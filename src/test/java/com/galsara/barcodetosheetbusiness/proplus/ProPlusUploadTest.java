/*
 * Uploads a Pro+ sheet from the Pro+ tab's sheet menu, to Dropbox and to Google Drive, and checks
 * each step that the app reaches without those servers. setUp signs in, clears Dropbox's kept
 * sign-in result, saves a two-column sheet called "Stock Room" with one row, and opens the main
 * screen on tab2. Each test taps a menu item of the first sheet and picks a type in the file type
 * dialog (CSV, XML, XLSX). The sheet is then exported under the app's file location, where the
 * test reads it back, before the app reports the upload failure. The Dropbox token is kept in the
 * AppPreferences preferences under access-token.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.CloudFixture.chooseFileType;
import static com.galsara.barcodetosheetbusiness.CloudFixture.showsDialog;
import static com.galsara.barcodetosheetbusiness.CloudFixture.signInToDropbox;
import static com.galsara.barcodetosheetbusiness.CloudFixture.signedInToGoogle;
import static com.galsara.barcodetosheetbusiness.CloudFixture.tapSheetMenuItem;
import static com.galsara.barcodetosheetbusiness.CloudFixture.waitUntil;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.addRow;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.proTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Pro+ sheet uploaded to Dropbox or Google Drive from the Pro+ list's sheet menu.
 * Dropbox's and Google's servers are not here: the upload runs up to its call, and the app's own
 * failure message follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // all ten items of the sheet menu on screen
public class ProPlusUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests read and write the Dropbox token here directly, under the key access-token.
     */
    private final SharedPreferences dropboxPrefs = app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    /**
     * The controller is kept so that tests can pause and resume the main screen and hand it
     * activity results.
     */
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() {
        ProPlusFixture.signIn();
        // Dropbox keeps a finished sign-in in a static field, which outlives a test.
        AuthActivity.result = null;
        String id = createSheet("Stock Room", "", new String[][]{{"Item", "Text", "0", "0"}, {"Qty", "Number", "0", "0"}});
        addRow(id, "A1", "5");
        // The tab extra tab2 opens the main screen on the Pro+ tab, where sheets() finds the list.
        main = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("tab", "tab2")).setup();
        idle();
    }

    @Test
    public void dropboxTokenUploadsTheExportedSheetAndReportsTheFailedCall() throws Exception {
        // commit() writes at once, so the token is in place before the menu tap.
        dropboxPrefs.edit().putString("access-token", "dropbox-token").commit();
        // Position 0 is the only sheet, Stock Room.
        tapSheetMenuItem(sheets(), 0, R.string.upload_to_dropbox);
        assertEquals(Arrays.asList("CSV", "XML", "XLSX"), ProPlusFixture.<MaterialDialog>latestDialog().getItems());
        chooseFileType("CSV");

        // UploadFileTask sends the file to content.dropboxapi.com, which no name resolves to here.
        String failed = app.getString(R.string.uploading_to_dropbox_error);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure toast has appeared, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The file takes the sheet's name without its space (Stock Room gives StockRoom.csv), with
        // a quoted header of column names followed by one quoted line per row.
        assertEquals(Arrays.asList("\"Item\",\"Qty\"", "\"A1\",\"5\""), Files.readAllLines(
                new File(CommonMethods.getFileLocation(app), "StockRoom.csv").toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutATokenDropboxSignInRunsThroughDropboxsPageAndTheTokenIsKept() {
        tapSheetMenuItem(sheets(), 0, R.string.upload_to_dropbox);
        // With no token, the tap starts Dropbox's sign-in; signInToDropbox(null) answers with no
        // token and returns the page that was opened.
        Uri page = signInToDropbox(null);
        // With the query removed, the page is Dropbox's connect address; its k parameter carries
        // the app key.
        assertEquals("https://www.dropbox.com/1/connect", page.buildUpon().clearQuery().build().toString());
        assertEquals(app.getString(R.string.app_key), page.getQueryParameter("k"));
        // The token is read when the main screen resumes; with none, the screen shows
        // please_try_again and stores nothing.
        main.pause().resume();
        idle();
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(dropboxPrefs.getString("access-token", null));

        tapSheetMenuItem(sheets(), 0, R.string.upload_to_dropbox);
        // The second try answers with a token, which must be stored on resume and lead straight to
        // the file type choice.
        signInToDropbox("dropbox-token");
        main.pause().resume();
        idle();
        assertEquals("dropbox-token", dropboxPrefs.getString("access-token", null));
        assertEquals(Arrays.asList("CSV", "XML", "XLSX"), ProPlusFixture.<MaterialDialog>latestDialog().getItems());
    }

    @Test
    public void signedInDriveHelperExportsTheChosenTypeAndReportsTheFailedUpload() throws Exception {
        tapSheetMenuItem(sheets(), 0, R.string.upload_to_google_drive);
        // With no Drive helper yet, the menu item starts Google sign-in for a result.
        ShadowActivity.IntentForResult signIn = shadowOf(main.get()).getNextStartedActivityForResult();
        // Google's sign-in screen, run here, answers "sign-in failed" (12500): no Play services.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        Status status = shadowOf(hub).getResultIntent().getParcelableExtra("googleSignInStatus");
        assertEquals(12500, status.getStatusCode());
        // Handing that failed result back must not open the file type dialog, which is a
        // MaterialDialog.
        shadowOf(main.get()).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // Signed in, as on a device with Play services: the file type choice starts ExportProDriveSheet.
        shadowOf(main.get()).receiveResult(signIn.intent, Activity.RESULT_OK, signedInToGoogle());
        // The signed-in result must open the file type choice.
        idle();
        chooseFileType("XML");
        // DriveServiceHelper.createFile asks Play services for the account's token, and that fails.
        waitUntil(() -> showsDialog(app.getString(R.string.app_text_failure)));
        // The failure appears as a dialog titled app_text_failure with sheet_uploaded_failed as
        // its text, and the XML export must already be written.
        assertEquals(app.getString(R.string.sheet_uploaded_failed),
                ProPlusFixture.<MaterialDialog>latestDialog().getContentView().getText().toString());
        assertTrue(new File(CommonMethods.getFileLocation(app), "StockRoom.xml").length() > 0);

        // The Drive helper is kept: a second upload asks for no new sign-in.
        tapSheetMenuItem(sheets(), 0, R.string.upload_to_google_drive);
        // This time no sign-in Intent is started: the helper from the earlier sign-in is used
        // again, and the file type dialog opens at once.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.title_upload_sheet_as),
                ProPlusFixture.<MaterialDialog>latestDialog().getTitleView().getText().toString());
    }

    private RecyclerView sheets() {
        // The sheet list on the Pro+ tab of the main screen this test holds, which every test taps
        // through.
        return proTab(main.get()).findViewById(R.id.recyclerViewTotalSheets);
    }
}
