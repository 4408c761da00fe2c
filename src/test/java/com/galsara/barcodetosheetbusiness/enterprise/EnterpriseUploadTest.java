/*
 * Robolectric tests that start an enterprise sheet's upload to Dropbox or Google Drive from the
 * Enterprise list and from the entry screen, then check the exported file and the app's failure
 * message. setUp signs in to the licence, clears Dropbox's static sign-in result, builds
 * enterprise "acme" with Ann, logs her in and writes one sheet with one column and one row
 * straight into Firebase. Dropbox tests either seed a token in AppPreferences or go through
 * signInToDropbox, and two of them recreate the entry screen during sign-in to see which later tap
 * saves the token. Drive tests answer the sign-in started for result with a signed-in result. Each
 * test ends in a helper that picks a file type, waits for the failure and checks the file with
 * assertExported.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.galsara.barcodetosheetbusiness.CloudFixture.chooseFileType;
import static com.galsara.barcodetosheetbusiness.CloudFixture.showsDialog;
import static com.galsara.barcodetosheetbusiness.CloudFixture.signInToDropbox;
import static com.galsara.barcodetosheetbusiness.CloudFixture.signedInToGoogle;
import static com.galsara.barcodetosheetbusiness.CloudFixture.tapSheetMenuItem;
import static com.galsara.barcodetosheetbusiness.CloudFixture.waitUntil;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.app;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An enterprise sheet (read from Firebase) uploaded to Dropbox or Google
 * Drive, from the Enterprise list's sheet menu and from the entry screen's menu. Dropbox's and
 * Google's servers are not here: the upload runs up to its call, and the app's own failure
 * message follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // all items of the sheet menu on screen
public class EnterpriseUploadTest {

    /**
     * Dropbox token store: "access-token" in AppPreferences, which tests either seed beforehand or
     * check after sign-in.
     */
    private final SharedPreferences dropboxPrefs = app().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    /**
     * Toast text the Dropbox upload shows when it fails; the wait in
     * dropboxUploadFailsAfterExporting compares against it.
     */
    private final String dropboxFailed = app().getString(R.string.uploading_to_dropbox_error);
    private String sheetId;

    @Before
    public void setUp() {
        EnterpriseFixture.signInToLicence();
        // Dropbox keeps a finished sign-in in a static field, which outlives a test.
        AuthActivity.result = null;
        // makeSheet runs after logIn because it takes the owner email and names from
        // LocalSharedPrefs.
        String enterpriseId = EnterpriseFixture.makeEnterprise("acme", "Acme", 3, new String[]{"Ann Admin", "ann@acme.example", "secret1"});
        EnterpriseFixture.logIn("acme", "ann@acme.example", "secret1");
        sheetId = makeSheet(enterpriseId, "Stock Room", "Item", "A1");
        // Drops intents queued by login, so no intent from setUp stays on the application's queue.
        shadowOf((Application) app()).clearNextStartedActivities();
    }

    @Test
    public void listUploadsTheSheetWithTheStoredDropboxToken() throws Exception {
        // With a token already stored, the test goes from the menu tap straight to choosing the
        // file type.
        dropboxPrefs.edit().putString("access-token", "dropbox-token").commit();
        ActivityController<MainTabActivity> main = enterpriseTab();
        tapSheetMenuItem(sheets(main), 0, R.string.upload_to_dropbox);
        dropboxUploadFailsAfterExporting("CSV");
    }

    @Test
    public void entryScreenSignsInToDropboxThenUploadsTheEnterpriseSheet() throws Exception {
        ActivityController<EnterpriseSheetEntryActivity> entry = entryScreen();
        // With no token stored, the tap leads to signInToDropbox; pausing and resuming brings the
        // screen back, which saves the token and carries on to the file type.
        shadowOf(entry.get()).clickMenuItem(R.id.action_upload_to_dropbox);
        signInToDropbox("dropbox-token");
        entry.pause().resume();
        idle();
        assertEquals("dropbox-token", dropboxPrefs.getString("access-token", null));
        dropboxUploadFailsAfterExporting("CSV");
    }

    @Test
    public void dropboxSignInThatOutlivedTheEntryScreenIsUsedByItsNextTap() throws Exception {
        // The token left unsaved by the recreated screen is saved by this next tap, before the
        // upload proceeds.
        ActivityController<EnterpriseSheetEntryActivity> entry = entryScreenRecreatedDuringDropboxSignIn();
        shadowOf(entry.get()).clickMenuItem(R.id.action_upload_to_dropbox);
        assertEquals("dropbox-token", dropboxPrefs.getString("access-token", null));
        dropboxUploadFailsAfterExporting("CSV");
    }

    @Test
    public void dropboxSignInThatOutlivedTheEntryScreenIsUsedByTheList() throws Exception {
        // The same unsaved sign-in, picked up this time by the list's menu tap, with XML as the
        // export type.
        entryScreenRecreatedDuringDropboxSignIn();
        ActivityController<MainTabActivity> main = enterpriseTab();
        tapSheetMenuItem(sheets(main), 0, R.string.upload_to_dropbox);
        assertEquals("dropbox-token", dropboxPrefs.getString("access-token", null));
        dropboxUploadFailsAfterExporting("XML");
    }

    @Test
    public void listUploadsTheSheetToDriveAfterTheMainScreensSignIn() throws Exception {
        ActivityController<MainTabActivity> main = enterpriseTab();
        // From the list, Drive starts Google sign-in for result on the main activity; answering
        // with the signed-in result lets the upload go on.
        tapSheetMenuItem(sheets(main), 0, R.string.upload_to_google_drive);
        ShadowActivity.IntentForResult signIn = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(signIn.intent, Activity.RESULT_OK, signedInToGoogle());
        idle();
        driveUploadFailsAfterExporting("CSV");
    }

    @Test
    public void entryScreenSignsInToDriveOnceAndUploadsTheEnterpriseSheet() throws Exception {
        // The entry screen signs in once; the second tap starts no sign-in activity and goes
        // straight to the "upload sheet as" dialog.
        ActivityController<EnterpriseSheetEntryActivity> entry = entryScreen();
        shadowOf(entry.get()).clickMenuItem(R.id.action_upload_to_google_drive);
        ShadowActivity.IntentForResult signIn = shadowOf(entry.get()).getNextStartedActivityForResult();
        shadowOf(entry.get()).receiveResult(signIn.intent, Activity.RESULT_OK, signedInToGoogle());
        idle();
        driveUploadFailsAfterExporting("XLSX");
        shadowOf(entry.get()).clickMenuItem(R.id.action_upload_to_google_drive);
        assertNull(shadowOf(entry.get()).getNextStartedActivityForResult());
        assertEquals(app().getString(R.string.title_upload_sheet_as), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    /**
     * Writes a one-column sheet with one row into the tree as CreateEnterpriseSheetActivity writes a
     * sheet and its columns and EnterpriseSheetEntryActivity a row; returns its id.
     */
    private static String makeSheet(String enterpriseId, String name, String column, String value) {
        // Three updateChildren writes: the sheet under sheets/<enterprise>, its column under
        // sheet_columns/<enterprise>/<sheet>, and the row under sheet_values/<enterprise>/<sheet>.
        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        // The encoded email is used as both owner_id and locked_by_id, while is_locked stays
        // false.
        String owner = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(app()));
        String now = CommonMethods.getCurrentDateTime();
        DatabaseReference sheets = firebase.getReference().child("sheets").child(enterpriseId);
        // push() makes a new key on the client; the same key is the sheet's id field and its key
        // in the map.
        String id = sheets.push().getKey();
        EnterpriseSheets sheet = new EnterpriseSheets().setEnterprise_name(LocalSharedPrefs.getEnterpriseName(app()))
                .setCreated_date(now).setIs_locked(false).setLocked_by_id(owner).setLocked_by_user(LocalSharedPrefs.getUserName(app()))
                .setOwner_id(owner).setOwner_name(LocalSharedPrefs.getUserName(app())).setSheet_name(name).setModified_date(now);
        sheet.setId(id);
        // A one-entry map writes only this sheet's node and leaves sibling sheets untouched.
        sheets.updateChildren(Collections.<String, Object>singletonMap(id, sheet.toMap()));
        DatabaseReference columns = firebase.getReference().child("sheet_columns").child(enterpriseId);
        String columnId = columns.child(id).push().getKey();
        EnterpriseSheetColumns sheetColumn = new EnterpriseSheetColumns().setId(columnId).setColumn_name(column)
                .setColumn_type("Text").setSheet_id(id).setCreated_date(now).setModified_date(now);
        // The path key "/<sheetId>/<columnId>" nests the column under its sheet in a single
        // update.
        columns.updateChildren(Collections.<String, Object>singletonMap("/" + id + "/" + columnId, sheetColumn.toMap()));
        DatabaseReference rows = firebase.getReference("sheet_values").child(enterpriseId).child(id);
        // The row keys its cell by column id, and its is_locked is the string "false", unlike the
        // sheet's boolean.
        Map<String, Object> row = new HashMap<>();
        row.put(columnId, value);
        row.put("is_locked", "false");
        rows.updateChildren(Collections.<String, Object>singletonMap("/" + rows.push().getKey(), row));
        // Idling lets the queued writes run before the id is returned.
        idle();
        return id;
    }

    private static ActivityController<MainTabActivity> enterpriseTab() {
        // Opens the main screen with "tab" set to tab3, the Enterprise tab in these tests, and
        // idles so that the list loads.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app(), MainTabActivity.class).putExtra("tab", "tab3")).setup();
        idle();
        return main;
    }

    private static RecyclerView sheets(ActivityController<MainTabActivity> main) {
        // Finds the list fragment among the fragment manager's fragments and returns its sheet
        // RecyclerView; throws AssertionError if the fragment is not present.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnterpriseSheetListFragment) {
                return fragment.getView().findViewById(R.id.recyclerViewTotalSheets);
            }
        }
        throw new AssertionError("no Enterprise tab");
    }

    /** The entry screen as the list opens it for an unlocked sheet (EnterpriseSheetListFragment.lockUnlockSheet). */
    private ActivityController<EnterpriseSheetEntryActivity> entryScreen() {
        // The extras carry the sheet id and name, lock_status true, and the current user as
        // lockedBy.
        ActivityController<EnterpriseSheetEntryActivity> entry = Robolectric.buildActivity(EnterpriseSheetEntryActivity.class,
                new Intent(app(), EnterpriseSheetEntryActivity.class).putExtra("sheetId", sheetId).putExtra("sheetName", "Stock Room")
                        .putExtra("lock_status", true).putExtra("lockedBy", LocalSharedPrefs.getUserName(app()))).setup();
        idle();
        return entry;
    }

    /**
     * The entry screen's Dropbox sign-in finished while the screen was destroyed and made anew: the
     * new screen has no upload pending, so the token stays with Dropbox's Auth, unsaved.
     */
    private ActivityController<EnterpriseSheetEntryActivity> entryScreenRecreatedDuringDropboxSignIn() {
        ActivityController<EnterpriseSheetEntryActivity> entry = entryScreen();
        shadowOf(entry.get()).clickMenuItem(R.id.action_upload_to_dropbox);
        signInToDropbox("dropbox-token");
        // Recreating the screen after sign-in leaves the token unsaved, which the assertNull below
        // confirms.
        entry.recreate();
        idle();
        assertNull(dropboxPrefs.getString("access-token", null));
        return entry;
    }

    /**
     * Picks the file type: CommonFirebaseMethods writes the sheet to the file, and UploadFileTask's
     * call to content.dropboxapi.com, which no name resolves to here, fails with the app's message.
     */
    private void dropboxUploadFailsAfterExporting(String type) throws Exception {
        // Chooses the type in the open dialog, then polls until the latest toast is the Dropbox
        // failure text.
        chooseFileType(type);
        waitUntil(() -> dropboxFailed.equals(ShadowToast.getTextOfLatestToast()));
        // The file name is the sheet name with its space dropped plus the lower-cased type, e.g.
        // "XML" gives "StockRoom.xml"; Locale.US keeps the lower-casing the same on every default
        // locale.
        assertExported("StockRoom." + type.toLowerCase(Locale.US));
    }

    /**
     * Picks the file type: the sheet is written to the file, and ExportEnterpriseDriveSheet hands it
     * to DriveServiceHelper, whose token request to Play services fails with the app's message.
     */
    private void driveUploadFailsAfterExporting(String type) throws Exception {
        chooseFileType(type);
        // A Drive failure shows as a dialog titled app_text_failure whose content is
        // sheet_uploaded_failed.
        waitUntil(() -> showsDialog(app().getString(R.string.app_text_failure)));
        assertEquals(app().getString(R.string.sheet_uploaded_failed),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertExported("StockRoom." + type.toLowerCase(Locale.US));
    }

    /** The exported file holds the sheet's column and row (the XLSX as a non-empty workbook). */
    private static void assertExported(String fileName) throws Exception {
        // The file is looked up in the folder CommonMethods.getFileLocation gives for the app.
        File file = new File(CommonMethods.getFileLocation(app()), fileName);
        if (fileName.endsWith(".csv")) {
            // The CSV has two lines, header then value, each wrapped in double quotes.
            assertEquals(Arrays.asList("\"Item\"", "\"A1\""), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } else if (fileName.endsWith(".xml")) {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The XML uses the column name as an element tag; the string is the assertion message,
            // so a failure prints the whole file.
            assertTrue(xml, xml.contains("<Item>A1</Item>"));
        } else {
            // The XLSX is only checked for being non-empty.
            assertTrue(file.length() > 0);
        }
    }
}
