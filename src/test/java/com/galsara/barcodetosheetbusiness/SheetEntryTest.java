/*
 * Tests of SheetEntry2Activity on a sheet that setUp seeds with the single row A1/Apple/3 and
 * opens fresh for every test. Form fields are found by view id, which equals the 1-based column
 * number. The tests cover Add, which stores a row or updates the row being edited and then empties
 * the form, and Clear, which empties the form without storing. Scanning is answered by hand with
 * the extras a ZXing scan returns, and the tests check which field receives the scanned text.
 * Tapping a list row opens an edit or delete dialog. The last two tests cover the storage
 * permission prompt and what happens after a refusal or a grant.
 */
package com.galsara.barcodetosheetbusiness;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.activities.CustomScannerActivity;
import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.galsara.barcodetosheetbusiness.StandardSheetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enter, scan, edit and delete rows on SheetEntry2Activity. */
@RunWith(RobolectricTestRunner.class)
public class SheetEntryTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String sheetId;
    /**
     * Built in setUp. Tests that need their own permission state build a separate instance.
     */
    private SheetEntry2Activity screen;

    @Before
    public void setUp() {
        signIn();
        sheetId = makeSheet(new String[]{"A1", "Apple", "3"});
        screen = Robolectric.buildActivity(SheetEntry2Activity.class, sheetIntent(SheetEntry2Activity.class, sheetId)).setup().get();
        // Lets loading posted to the main looper finish before any field or the list is read.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Column 1 is Code, 2 is Name and 3 is Qty.
     */
    private EditText field(int column) {
        return screen.findViewById(column);
    }

    /**
     * values[i] goes into column i + 1, so fill("B2", "Pear", "5") fills all three columns.
     */
    private void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            field(i + 1).setText(values[i]);
        }
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted, so stores and list refreshes are done before the test makes
        // its checks.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the list row and picks the dialog button. */
    private void tapRow(int position, DialogAction choice) {
        ListView list = screen.findViewById(R.id.listView);
        // Without populateItems the list has no child views, and getChildAt would return null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The question ends with the 1-based row number, so position 0 reads "...1?".
        assertEquals(app.getString(R.string.edit_delete_row) + (position + 1) + "?", dialog.getContentView().getText().toString());
        dialog.getActionButton(choice).performClick();
        // Advances the main looper clock by one second, so delayed tasks posted after the button
        // press also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps Scan, checks the scanner is asked for, and answers as ZXing does. */
    private void scan(String code) {
        tap(R.id.filterFloatingActionButtonScanItem);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request code must be IntentIntegrator.REQUEST_CODE for the screen to handle the
        // answer as a scan result.
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        // The result carries the same extras ZXing returns, SCAN_RESULT and SCAN_RESULT_FORMAT,
        // and is delivered to the screen's onActivityResult.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void addStoresRowsAndClearEmptiesTheForm() {
        fill("B2", "Pear", "5");
        tap(R.id.filterFloatingActionButtonAddItem);
        // Add empties the form, so the next row can be typed straight away.
        assertEquals("", field(1).getText().toString());
        fill("C3", "Plum", "7");
        tap(R.id.filterFloatingActionButtonAddItem);

        // The seeded row comes first, followed by the added rows in the order they were added.
        assertEquals(list(list("A1", "Apple", "3"), list("B2", "Pear", "5"), list("C3", "Plum", "7")), rows(sheetId));
        assertEquals(3, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

        fill("D4", "Fig", "1");
        tap(R.id.filterFloatingActionButtonClearItem);
        // The three field texts are joined, so the check passes only if every field is empty.
        assertEquals("", field(1).getText().toString() + field(2).getText() + field(3).getText());
        // Clear stores nothing: the count is still the three rows from before.
        assertEquals(3, rows(sheetId).size());
    }

    @Test
    public void scanAppendsToTheFocusedFieldAndMovesOn() {
        // Before any scan or touch, the scanner is told the first column's name.
        assertEquals("Code", scanColumnName());
        field(1).setText("X-");
        scan("4006381333931");
        // A scan appends to the text already in the field ("X-" followed by the code) and does not
        // replace it.
        assertEquals("X-4006381333931", field(1).getText().toString());
        scan("Pear");
        // After a scan the target moves to the next column, which was empty, so it holds just
        // "Pear".
        assertEquals("Pear", field(2).getText().toString());

        // a touched field becomes the target; the last field keeps it
        field(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        scan("1");
        scan("2");
        // Both scans land in the touched field: "1" followed by "2" gives "12".
        assertEquals("12", field(3).getText().toString());

        tap(R.id.filterFloatingActionButtonAddItem);
        // Index 1, because index 0 is the seeded row.
        assertEquals(list("X-4006381333931", "Pear", "12"), rows(sheetId).get(1));
    }

    /** The column name the scanner screen is given. */
    private String scanColumnName() {
        tap(R.id.filterFloatingActionButtonScanItem);
        // Only the scanner request is read here. No result is delivered, so the form is left
        // unchanged.
        return shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("column_name");
    }

    @Test
    public void editFromTheListUpdatesThatRowThenAddInsertsAgain() {
        fill("B2", "Pear", "5");
        tap(R.id.filterFloatingActionButtonAddItem);

        // NEUTRAL is the dialog's edit choice. It loads row 0's values into the form.
        tapRow(0, DialogAction.NEUTRAL);
        assertEquals("Apple", field(2).getText().toString());
        field(2).setText("Green apple");
        tap(R.id.filterFloatingActionButtonAddItem);
        // Add now overwrites row 0 in place instead of appending a row, and then empties the form.
        assertEquals(list(list("A1", "Green apple", "3"), list("B2", "Pear", "5")), rows(sheetId));
        assertEquals("", field(2).getText().toString());

        fill("C3", "Plum", "7");
        tap(R.id.filterFloatingActionButtonAddItem);
        // After the update, Add appends again: the seeded row, Pear and Plum make three.
        assertEquals(3, rows(sheetId).size());
    }

    @Test
    public void deleteFromTheListRemovesTheRow() {
        fill("B2", "Pear", "5");
        tap(R.id.filterFloatingActionButtonAddItem);

        // POSITIVE is the dialog's delete choice.
        tapRow(0, DialogAction.POSITIVE);

        assertEquals(list(list("B2", "Pear", "5")), rows(sheetId));
        // The list shrinks along with the stored sheet.
        assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void withoutStorageAccessItAsksAndClosesWhenRefusedForGood() {
        // Denied before the screen is built, so the check during setup finds no access.
        shadowOf((Application) app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SheetEntry2Activity entry = Robolectric.buildActivity(SheetEntry2Activity.class, sheetIntent(SheetEntry2Activity.class, sheetId)).setup().get();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.storage_permission) + app.getString(R.string.msg_provide_permission), ask.getContentView().getText().toString());
        // Confirming the first dialog makes the screen request the permission.
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(entry).getLastRequestedPermission();
        assertEquals(list(Manifest.permission.WRITE_EXTERNAL_STORAGE), list(request.requestedPermissions));
        // The refusal is delivered by hand. The screen then points to the phone's settings, and
        // confirming that dialog closes the screen.
        entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.storage_permission) + app.getString(R.string.msg_enable_from_phone_setting), settings.getContentView().getText().toString());
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void onceStorageAccessIsGrantedAResumeAsksNoMore() {
        shadowOf((Application) app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SheetEntry2Activity> controller = Robolectric.buildActivity(SheetEntry2Activity.class, sheetIntent(SheetEntry2Activity.class, sheetId)).setup();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The grant is set before the result is delivered, so any later permission check sees
        // access.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        controller.pause().resume();
        // The latest dialog is still the first one, which means resuming after the grant showed no
        // new prompt.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }
}
