/*
 * Drives the Pro+ entry screen through Robolectric and checks the rows that the Add button writes
 * to the sheet's Inventory_ table. Scans are faked by answering the ZXing request code with a
 * SCAN_RESULT extra, and fields are reached by column position through field. Other tests cover
 * per-type validation, unique columns, and sheets linked to a Google sheet id: the Play services
 * error dialog when online, the offline row queue when the network is down, and the account picker
 * after the accounts permission is granted. setUp signs in first, and open builds the screen from
 * sheetIntent.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.ALL_TYPES;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.sheetIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Entering rows into a Pro+ sheet (InventorySheetEntryActivity). Its fields are numbered by
 * column position from 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPlusEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ProPlusFixture.signIn();
    }

    @Test
    public void entersAScannedTypedRowWithAPicture() {
        String id = createSheet("Stock", "", ALL_TYPES);
        // Tapping the first sheet card on the Pro tab starts the entry screen, and its recorded
        // intent is used to build it.
        RecyclerView sheets = ProPlusFixture.proTab().findViewById(R.id.recyclerViewTotalSheets);
        sheets.getChildAt(0).findViewById(R.id.linearLayoutOuter).performClick();
        InventorySheetEntryActivity entry = Robolectric.buildActivity(InventorySheetEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // Item takes the first scan, and the scan moves on to Qty.
        scan(entry, "4006381333931");
        // The second scan lands in Qty, field 2.
        scan(entry, "12");
        // Fields 3 and 4 are not typed, yet the stored row holds Green and M for them.
        field(entry, 5).setText("a@b.co");
        field(entry, 6).setText("https://example.com");
        field(entry, 11).setText("51.5");
        ((ViewGroup) field(entry, 7).getParent()).getChildAt(1).performClick();
        String picture = field(entry, 7).getText().toString();
        assertEquals(new File(CommonMethods.getFileLocation(app), "Inventory_" + id), new File(picture).getParentFile());
        // Add inserts the row, shows the success toast and clears the form.
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();

        assertEquals(app.getString(R.string.msg_data_inserted_successfully), ShadowToast.getTextOfLatestToast());
        List<String> row = select("SELECT * FROM \"Inventory_" + id + "\"").get(0);
        // Columns 9 and 10 hold today's date formatted by getFormattedDate, so they are compared
        // as strings.
        String today = CommonMethods.getFormattedDate(app, new Date());
        assertEquals(Arrays.asList("1", "4006381333931", "12", "Green", "M", "a@b.co", "https://example.com", picture, today, today),
                row.subList(0, 10));
        // The time column depends on the clock, so it is only checked for being a valid time.
        assertTrue(CommonMethods.isValidTime(app, row.get(10)));
        assertEquals("51.5", row.get(11));
        // The form is cleared, and the scannable Item field, focused again, starts the next scan.
        assertEquals("", field(entry, 1).getText().toString());
        assertEquals("", field(entry, 7).getText().toString());
        // The scanner started again proves focus returned to the scannable Item field.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(entry).getNextStartedActivityForResult().requestCode);
        field(entry, 5).setText("x");
        // The clear button empties a field typed after the last Add.
        entry.findViewById(R.id.filterFloatingActionButtonClearItem).performClick();
        assertEquals("", field(entry, 5).getText().toString());
    }

    @Test
    public void fieldChecksRejectWrongValuesUntilTheyAreRight() {
        // Six columns, one for each checked type, matched by order to the wrong values, the right
        // values and the errors below.
        String id = createSheet("Checks", "", new String[][]{{"Name", "Text - Not Null", "0", "0"}, {"Count", "Number", "0", "0"},
                {"Mail", "e-mail (Required)", "0", "0"}, {"Url", "Web", "0", "0"}, {"Due", "Date (Selectable)", "0", "0"},
                {"At", "Time (Selectable)", "0", "0"}});
        InventorySheetEntryActivity entry = open(id, "Checks", "");
        // Each value breaks its column's rule: blank text, letters in a number, an e-mail without
        // a domain, text with spaces as a web address, a day past the month's end, and an hour and
        // minute out of range.
        String[] wrong = {"  ", "12a", "a@", "not a site", "31/02/2026", "13:75 PM"};
        int[] errors = {R.string.empty_field, R.string.msg_enter_number_only_validation, R.string.msg_enter_valid_email,
                R.string.msg_enter_valid_url, R.string.msg_enter_a_valid_date, R.string.msg_enter_a_valid_time};
        for (int i = 0; i < wrong.length; i++) {
            field(entry, i + 1).setText(wrong[i]);
        }
        // One Add sets an error on every wrong field in the same pass.
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        for (int i = 0; i < wrong.length; i++) {
            assertEquals(app.getString(errors[i]), field(entry, i + 1).getError().toString());
        }
        // Once emptied, the required e-mail field reports empty_field rather than the e-mail
        // error.
        field(entry, 3).setText("");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        assertEquals(app.getString(R.string.empty_field), field(entry, 3).getError().toString());
        // No row is written while any field fails.
        assertEquals(0, select("SELECT _id FROM \"Inventory_" + id + "\"").size());

        // A negative decimal passes the number check and a web address without a scheme passes the
        // web check; both are stored as typed.
        String[] right = {"Bolt", "-1.5", "a@b.co", "example.com", "28/02/2026", "01:05 PM"};
        for (int i = 0; i < right.length; i++) {
            field(entry, i + 1).setText(right[i]);
        }
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        assertEquals(Collections.singletonList(Arrays.asList("1", "Bolt", "-1.5", "a@b.co", "example.com", "28/02/2026", "01:05 PM")),
                select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    @Test
    public void uniqueColumnRefusesARepeatedValue() {
        // is_unique 1 on Item makes the second identical value fail.
        String id = createSheet("Stock", "", new String[][]{{"Item", "Text", "0", "1"}});
        InventorySheetEntryActivity entry = open(id, "Stock", "");
        field(entry, 1).setText("A1");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        field(entry, 1).setText("A1");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();

        assertEquals(app.getString(R.string.msg_enter_unique_value), field(entry, 1).getError().toString());
        assertEquals(1, select("SELECT _id FROM \"Inventory_" + id + "\"").size());
    }

    @Test
    public void linkedSheetKeepsTheRowOnTheDeviceWhenPlayServicesAreMissing() {
        // A non-empty google_sheet_id makes this a linked sheet.
        String id = createSheet("Stock", "sheet-123", new String[][]{{"Item", "Text", "0", "0"}});
        InventorySheetEntryActivity entry = open(id, "Stock", "sheet-123");
        field(entry, 1).setText("A1");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();

        // GoogleSheetsActivity.getResultsFromApi stops at its Play services check and shows the
        // Play services error dialog; the Sheets request, and its offline fallback, never run.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Google Play services"));
        // The row is stored locally even though the sync stops, and nothing is added to the
        // offline queue.
        assertEquals(Collections.singletonList(Arrays.asList("1", "A1")), select("SELECT * FROM \"Inventory_" + id + "\""));
        assertEquals(0, select("SELECT _id FROM table_inventory_sheets_offline_rows").size());
    }

    @Test
    public void linkedSheetQueuesTheRowWhileOffline() {
        // Reports the active network as disconnected Wi-Fi, so the screen treats itself as
        // offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String id = createSheet("Stock", "sheet-123", new String[][]{{"Item", "Text", "0", "0"}, {"Qty", "Number", "0", "0"}});
        InventorySheetEntryActivity entry = open(id, "Stock", "sheet-123");
        field(entry, 1).setText("A1");
        field(entry, 2).setText("5");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();

        // The offline queue holds the Google sheet id, the local sheet id, the new row's _id and
        // the row's values joined into one string, here A1 and 5.
        assertEquals(Collections.singletonList(Arrays.asList("sheet-123", id, "1", "A1@#$5")),
                select("SELECT google_sheet_id, sheet_id, row_id, row_data FROM table_inventory_sheets_offline_rows"));
        assertEquals(1, select("SELECT _id FROM \"Inventory_" + id + "\"").size());
        // No dialog appears, so the offline path never reaches the Play services check.
        assertNull(ProPlusFixture.<Dialog>latestDialog());
    }

    @Test
    public void grantedAccountsPermissionOpensTheAccountPicker() {
        String id = createSheet("Stock", "sheet-123", new String[][]{{"Item", "Text", "0", "0"}});
        InventorySheetEntryActivity entry = open(id, "Stock", "sheet-123");
        // The grant must be in place before the result is delivered.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // EasyPermissions 3.0.0 hands the result to GoogleSheetsActivity's @AfterPermissionGranted chooseAccount.
        entry.onRequestPermissionsResult(1003, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        // The picker is started for result with request code 1000 and the CHOOSE_ACCOUNT action.
        assertEquals(1000, picker.requestCode);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
    }

    private InventorySheetEntryActivity open(String id, String name, String googleSheetId) {
        InventorySheetEntryActivity entry = Robolectric.buildActivity(InventorySheetEntryActivity.class,
                sheetIntent(InventorySheetEntryActivity.class, id, name, googleSheetId)).setup().get();
        idle();
        return entry;
    }

    public static EditText field(Activity entry, int position) {
        // findViewById gives null when no field has that id, such as a position past the last
        // column.
        return entry.findViewById(position);
    }

    /** Taps Scan and returns the scanner's result to the screen as ZXing's capture activity does. */
    public static void scan(Activity entry, String contents) {
        entry.findViewById(R.id.filterFloatingActionButtonScanItem).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(entry).getNextStartedActivityForResult();
        // Checks that the Scan tap started the ZXing request before answering it; the screen then
        // puts contents into its current scan target.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(entry).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }
}
