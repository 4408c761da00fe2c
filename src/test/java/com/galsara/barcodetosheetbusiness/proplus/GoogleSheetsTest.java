/*
 * Exercises the paid Google Sheets import and the syncing of a linked sheet under Robolectric,
 * checking results through the database (select), toasts and dialogs. Every test starts signed in
 * through ProPlusFixture. setOnline sets the shadowed connectivity before a screen acts, and that
 * choice decides whether a row is queued on the device or a request is started. A started request
 * halts at the Play services check, which assertStoppedAtPlayServices confirms. send then runs
 * that pending request task itself against a MockHttpTransport from sheetsServer, which records
 * row inserts and value writes so the tests can check what reached the server and what the app did
 * with the answer.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.ImportGoogleSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventoryEditRowActivity;
import com.galsara.barcodetosheetbusiness.activities.InventoryPreviewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.classes.GoogleSheetsActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.ConnectionResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.Json;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.sheets.v4.Sheets;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.addRow;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.sheetIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Sheets: importing a Google sheet (a paid pack), and a linked Pro+ sheet
 * kept in step with Google Sheets. Play services are not here, so every Sheets request stops at
 * GoogleSheetsActivity's Play services check, whose error dialog is the app's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSheetsTest {

    /**
     * Google sheet id given to linked sheets; a sheet created with an empty id instead counts as
     * local, as the sync-items test shows.
     */
    private static final String GOOGLE_ID = "1AbCdEfGh-sheet";
    /**
     * Reads the offline queue as [row_id, row_data] pairs; a row with several columns is stored as
     * one joined string, as the two-column test shows.
     */
    private static final String OFFLINE_ROWS = "SELECT row_id, row_data FROM table_inventory_sheets_offline_rows";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from the fixture's signed-in state.
        ProPlusFixture.signIn();
    }

    @Test
    public void unpaidGoogleSheetImportGoesToBillingAndImportsNothing() {
        // The create options open from the Pro+ tab's floating button; the import item is found by
        // its text rather than by a fixed position.
        ProPlusFixture.proTab().findViewById(R.id.filterFloatingActionButton).performClick();
        MaterialDialog options = latestDialog();
        int item = options.getItems().indexOf(app.getString(R.string.option_import_google_sheet));
        // Lets the dialog lay out its list, so that the child at that index exists before it is
        // clicked.
        idle();
        options.getRecyclerView().getChildAt(item).performClick();
        // The started intent is built into a real import activity, so the screen's own views and
        // handlers run.
        ImportGoogleSheetActivity importScreen = Robolectric.buildActivity(ImportGoogleSheetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The id is scanned into the focused field, the name typed.
        importScreen.findViewById(R.id.editTextSheetId).requestFocus();
        // The scan button starts the barcode scanner for a result; the reply below carries the id
        // in SCAN_RESULT and lands in whichever field had focus.
        importScreen.findViewById(R.id.filterFloatingActionButtonScanItem).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(importScreen).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(importScreen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", GOOGLE_ID));
        assertEquals(GOOGLE_ID, ((EditText) importScreen.findViewById(R.id.editTextSheetId)).getText().toString());
        ((EditText) importScreen.findViewById(R.id.editTextSheetName)).setText("Stock");
        // Both fields are filled but the pack is unbought, so Get Data shows the purchase offer
        // instead of making a request.
        importScreen.findViewById(R.id.btn_getdata).performClick();
        idle();

        MaterialDialog offer = latestDialog();
        assertEquals(app.getString(R.string.buy), offer.getActionButton(DialogAction.POSITIVE).getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // Buy starts the billing flow with request code 787; runPurchaseStep plays that step out
        // and it comes back cancelled, so the purchase flag stays false and no sheet is imported.
        assertEquals(787, shadowOf(importScreen).getLastIntentSenderRequest().requestCode);
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(importScreen));
        assertFalse(LocalSharedPrefs.getIsGoogleSreadsheetPurchased(app));
        assertEquals(0, select("SELECT _id FROM table_inventory_sheets").size());
    }

    @Test
    public void boughtGoogleSheetPackGoesOnToTheSheetsRequest() {
        // The billing step is set up here before the screen opens; the purchase itself only counts
        // once the screen gets its result below.
        PlayStore.pay();
        ImportGoogleSheetActivity importScreen = Robolectric.buildActivity(ImportGoogleSheetActivity.class).setup().get();
        importScreen.findViewById(R.id.btn_getdata).performClick();
        idle();
        // Accepting the offer and then returning result 787 with purchase data naming the Google
        // sheet pack's SKU is what sets the purchased flag.
        ProPlusFixture.<MaterialDialog>latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(importScreen).callOnActivityResult(787, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + app.getString(R.string.sku_googleSpreadsheet_purchse) + "\"}"));
        assertTrue(LocalSharedPrefs.getIsGoogleSreadsheetPurchased(app));

        ((EditText) importScreen.findViewById(R.id.editTextSheetId)).setText(GOOGLE_ID);
        // With only the id filled, the screen refuses with a toast and sends nothing; both the id
        // and the name are needed.
        importScreen.findViewById(R.id.btn_getdata).performClick();
        assertEquals("Please fill details", ShadowToast.getTextOfLatestToast());
        ((EditText) importScreen.findViewById(R.id.editTextSheetName)).setText("Stock");
        importScreen.findViewById(R.id.btn_getdata).performClick();
        idle();

        // Paid and filled, the request reaches the Play services check and halts there, so no
        // sheet is imported.
        assertStoppedAtPlayServices();
        assertEquals(0, select("SELECT _id FROM table_inventory_sheets").size());
    }

    @Test
    public void rowQueuedOfflineIsMarkedAndSyncToKeepsItUntilItIsSent() {
        // Row 1 is added straight to the table and row 2 through the entry screen while offline,
        // so only row 2 sits in the queue, as (2, A2).
        String id = linkedSheetWithAQueuedSecondRow();
        assertEquals(Collections.singletonList(Arrays.asList("2", "A2")), select(OFFLINE_ROWS));

        InventoryPreviewSheetActivity preview = openPreview(id);
        ListView list = preview.findViewById(R.id.listView);
        // The first cell of each row is coloured: green for a row already on Google, red for a
        // queued row.
        assertEquals(ContextCompat.getColor(app, R.color.light_green), indexColour(list, 0));
        assertEquals(ContextCompat.getColor(app, R.color.light_red), indexColour(list, 1));
        Menu menu = menu(preview);
        // A Google id plus a queued row shows both sync items; the next test covers the other
        // cases.
        assertTrue(menu.findItem(R.id.action_sync_from_google_sheets).isVisible());
        assertTrue(menu.findItem(R.id.action_sync_to_google_sheets).isVisible());

        // Offline, sync-to only shows a toast and makes no request.
        shadowOf(preview).clickMenuItem(R.id.action_sync_to_google_sheets);
        assertEquals("Connect Device With Internet", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        shadowOf(preview).clickMenuItem(R.id.action_sync_to_google_sheets);
        idle();
        assertStoppedAtPlayServices();
        // The halted request leaves the queue untouched, because a row leaves the queue only once
        // it has been sent.
        assertEquals(Collections.singletonList(Arrays.asList("2", "A2")), select(OFFLINE_ROWS));

        shadowOf(preview).clickMenuItem(R.id.action_sync_from_google_sheets);
        idle();
        assertStoppedAtPlayServices();
        // A halted sync-from likewise leaves the device's table as it was.
        assertEquals(Arrays.asList(Arrays.asList("1", "A1"), Arrays.asList("2", "A2")), select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    @Test
    public void syncItemsAreOfferedForLinkedSheetsAndSyncToOnlyWithQueuedRows() {
        // A local sheet, with an empty Google id, shows neither sync item.
        String local = createSheet("Local", "", new String[][]{{"Item", "Text", "0", "0"}});
        Menu menu = menu(openPreview(local));
        assertFalse(menu.findItem(R.id.action_sync_from_google_sheets).isVisible());
        assertFalse(menu.findItem(R.id.action_sync_to_google_sheets).isVisible());

        // Linked but with nothing queued: sync-from shows, and sync-to stays hidden until some row
        // is queued.
        String linked = createSheet("Linked", GOOGLE_ID, new String[][]{{"Item", "Text", "0", "0"}});
        menu = menu(openPreview(linked));
        assertTrue(menu.findItem(R.id.action_sync_from_google_sheets).isVisible());
        assertFalse(menu.findItem(R.id.action_sync_to_google_sheets).isVisible());
    }

    @Test
    public void queuedRowIsEditedAndDeletedOnTheDeviceWhileOffline() {
        String id = linkedSheetWithAQueuedSecondRow();
        setOnline(false);
        InventoryPreviewSheetActivity preview = openPreview(id);
        // NEUTRAL in the row's dialog is edit; the intent marks the row as offline, so the edit is
        // made on the device alone.
        tapRow(preview, 1, DialogAction.NEUTRAL);
        Intent editIntent = shadowOf(preview).getNextStartedActivity();
        assertTrue(editIntent.getBooleanExtra("offlinerow", false));
        InventoryEditRowActivity edit = Robolectric.buildActivity(InventoryEditRowActivity.class, editIntent).setup().get();
        idle();
        // The first field is child 1 of the form's first child, which is the input for the first
        // column.
        EditText item = (EditText) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.linearLayoutForm)).getChildAt(0)).getChildAt(1);
        item.setText("A2b");
        edit.findViewById(R.id.buttonUpdate).performClick();
        // Updating a queued row rewrites both its queue entry and its table row, and the row keeps
        // its id of 2.
        assertEquals(Collections.singletonList(Arrays.asList("2", "A2b")), select(OFFLINE_ROWS));
        assertEquals(Arrays.asList("2", "A2b"), select("SELECT * FROM \"Inventory_" + id + "\" WHERE _id = 2").get(0));

        preview = openPreview(id);
        // POSITIVE deletes; a queued row is removed from the queue and from the table together,
        // with no network needed.
        tapRow(preview, 1, DialogAction.POSITIVE);
        assertEquals(0, select(OFFLINE_ROWS).size());
        assertEquals(Collections.singletonList(Arrays.asList("1", "A1")), select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    @Test
    public void rowAlreadyOnGoogleWaitsForTheNetworkThenGoesToTheSheetsRequest() {
        String id = linkedSheetWithAQueuedSecondRow();
        setOnline(false);
        InventoryPreviewSheetActivity preview = openPreview(id);
        // Row 0 is already on Google, so while offline both delete and edit refuse it with a
        // toast.
        tapRow(preview, 0, DialogAction.POSITIVE);
        assertEquals("You can not delete online sheets while offline", ShadowToast.getTextOfLatestToast());
        tapRow(preview, 0, DialogAction.NEUTRAL);
        assertEquals("Online Rows Can be edited when device is online", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Online, the delete and then the edit each start a Sheets request, which halts at the
        // Play services check.
        tapRow(preview, 0, DialogAction.POSITIVE);
        assertStoppedAtPlayServices();
        updateFirstField(preview, 0, "A1b");
        assertStoppedAtPlayServices();
        // The device's copy changes only once Google Sheets has taken the change.
        assertEquals(Arrays.asList(Arrays.asList("1", "A1"), Arrays.asList("2", "A2")), select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    @Test
    public void queuedRowEditedOfflineWithAnEmptyFirstFieldKeepsEachValueInItsColumn() {
        // Two columns, with each row holding its value in both, so the queued entry joins A2 and
        // A2 with the @#$ separator.
        String id = linkedSheetWithAQueuedSecondRow(new String[][]{{"Item", "Text", "0", "0"}, {"Note", "Text", "0", "0"}}, "A1", "A2");
        assertEquals(Collections.singletonList(Arrays.asList("2", "A2@#$A2")), select(OFFLINE_ROWS));
        InventoryPreviewSheetActivity preview = openPreview(id);
        // Clearing the first field leaves an empty piece before the separator rather than dropping
        // it, so A2 stays in the second column.
        updateFirstField(preview, 1, "");
        assertEquals(Collections.singletonList(Arrays.asList("2", "@#$A2")), select(OFFLINE_ROWS));
    }

    @Test
    public void addedRowIsWrittenIntoTheRowInsertedForItAndAFailedSendQueuesIt() throws Exception {
        // Added online, the row makes the entry screen start a request; it halts at Play services
        // and stays pending, so send can run it below.
        InventorySheetEntryActivity entry = secondRowAdded(true, new String[][]{{"Item", "Text", "0", "0"}}, "A1", "A2");
        assertStoppedAtPlayServices();
        // The request the entry screen started, sent to a local stand-in for the Sheets server.
        List<String> sent = new ArrayList<>();
        // A 200 answer gives a Message result with the success text, and the row is not queued.
        assertEquals(Arrays.asList("Message", app.getString(R.string.app_text_row_added_successfully)), send(entry, sheetsServer(200, "{}", sent)));
        // Grid row 2 (below the header and row 1) is inserted, then written as A3 (1-based).
        assertEquals(Arrays.asList("insert at 2", "values/A3:Z [[\"A2\"]]"), sent);
        assertEquals(0, select(OFFLINE_ROWS).size());

        // A server error without JSON details: its status is shown and the row waits for "sync to".
        List<String> failed = send(entry, sheetsServer(502, "<html>Bad Gateway</html>", sent));
        // A 502 with an HTML body gives an Exception result whose text starts with the status
        // line, and the row is queued as (2, A2).
        assertEquals("Exception", failed.get(0));
        assertTrue(failed.get(1), failed.get(1).startsWith("502 Bad Gateway"));
        assertEquals(Collections.singletonList(Arrays.asList("2", "A2")), select(OFFLINE_ROWS));

        // Play services fail the request (as the account's token fetch does): their dialog shows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The transport fails as Play services do when the service is missing; that exception's
        // constructor is not public, so reflection builds it.
        assertEquals(Collections.singletonList("Exception"), send(entry, new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
                try {
                    Constructor<GooglePlayServicesAvailabilityException> missing = GooglePlayServicesAvailabilityException.class
                            .getDeclaredConstructor(int.class, String.class, Intent.class);
                    missing.setAccessible(true);
                    throw new GooglePlayServicesAvailabilityIOException(missing.newInstance(ConnectionResult.SERVICE_MISSING, "SERVICE_MISSING", null));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }));
        // The failure shows exactly one more dialog, and it is the Play services one.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertStoppedAtPlayServices();
    }

    @Test
    public void syncFromRebuildsTheSheetUnderItsOwnIdWhenANewerSheetExists() throws Exception {
        // Created first, this sheet gets a lower id than the newer sheet made below.
        String id = createSheet("Stock", GOOGLE_ID, new String[][]{{"Item", "Text", "0", "0"}});
        addRow(id, "A1");
        String newer = createSheet("Newer", "", new String[][]{{"Name", "Text", "0", "0"}});
        setOnline(true);
        InventoryPreviewSheetActivity preview = openPreview(id);
        shadowOf(preview).clickMenuItem(R.id.action_sync_from_google_sheets);
        idle();
        assertStoppedAtPlayServices();

        // The server answers with a header row and two data rows, the last one shorter than the
        // header.
        assertEquals(Arrays.asList("Message", app.getString(R.string.app_text_sync_from_google_sheet)),
                send(preview, sheetsServer(200, "{\"values\": [[\"Item\", \"Qty\"], [\"A1\", \"5\"], [\"A2\"]]}", new ArrayList<String>())));
        // The sheet keeps its id and name, and the newer sheet is left alone.
        assertEquals(Arrays.asList(Arrays.asList(id, "Stock"), Arrays.asList(newer, "Newer")), select("SELECT _id, sheet_name FROM table_inventory_sheets ORDER BY _id"));
        // The columns are replaced by Google's header row, so Qty is added after Item.
        assertEquals(Arrays.asList(Arrays.asList("Item"), Arrays.asList("Qty")), select("SELECT column_name FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id));
        assertEquals(Collections.singletonList(Arrays.asList("Name")), select("SELECT column_name FROM table_inventory_sheets_columns WHERE sheet_id = ?", newer));
        // The short row is padded with an empty value, so every row fills both columns; the rows
        // get ids 1 and 2.
        assertEquals(Arrays.asList(Arrays.asList("1", "A1", "5"), Arrays.asList("2", "A2", "")), select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    /**
     * Runs the screen's pending Sheets request (GoogleSheetsActivity's MakeRequestTask, for the
     * action its last call set) on a worker thread as AsyncTask does, with the task's client sent
     * to the given transport instead of Google's servers. Returns the task's result.
     */
    private static List<String> send(GoogleSheetsActivity screen, HttpTransport server) throws Exception {
        // The task is a nested class looked up by name; its constructor takes the activity first,
        // followed by the credential.
        Class<?> type = Class.forName(GoogleSheetsActivity.class.getName() + "$MakeRequestTask");
        Constructor<?> make = type.getDeclaredConstructor(GoogleSheetsActivity.class, GoogleAccountCredential.class);
        make.setAccessible(true);
        // The credential is passed as null, and the client built from it is replaced just below.
        final Object task = make.newInstance(screen, null);
        Field service = type.getDeclaredField("mService");
        service.setAccessible(true);
        // A Sheets client on the given transport with no request initializer, so the requests
        // carry no auth headers.
        service.set(task, new Sheets.Builder(server, JacksonFactory.getDefaultInstance(), null).build());
        final Method run = type.getDeclaredMethod("doInBackground", String[].class);
        run.setAccessible(true);
        final Object[] result = new Object[1];
        // The action that the screen's last call set picks which request doInBackground performs.
        final String action = screen.action;
        // Runs the task on its own thread as AsyncTask would; a failure inside the task is
        // unwrapped from the reflection exception to its real cause.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = run.invoke(task, (Object) new String[]{action});
                } catch (ReflectiveOperationException e) {
                    result[0] = e.getCause();
                }
            }
        });
        worker.start();
        // join waits for the worker, so its result is complete before it is read here.
        worker.join();
        idle();
        if (result[0] instanceof Throwable) {
            throw new AssertionError("the request task failed", (Throwable) result[0]);
        }
        // Unchecked cast; the tests read item 0 as Message or Exception, followed by the text to
        // show when there is one.
        return (List<String>) result[0];
    }

    /** A Sheets server that answers every request with that status and body (JSON for 200), noting row inserts and value writes. */
    private static HttpTransport sheetsServer(final int status, final String answer, final List<String> sent) {
        return new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, final String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        String body = getContentAsString();
                        // A batchUpdate body with insertRange records its startRowIndex, which
                        // counts from 0; for example, "insert at 2" is the row below the header
                        // and row 1.
                        Matcher insert = Pattern.compile("\"insertRange\".*\"startRowIndex\":(\\d+)").matcher(body);
                        // Otherwise a values write is recorded with its range, taken from the URL
                        // path, and its JSON values.
                        Matcher values = Pattern.compile("\"values\":(\\[.*\\])").matcher(body);
                        if (insert.find()) {
                            sent.add("insert at " + insert.group(1));
                        } else if (values.find()) {
                            // Takes the path before the query string and URL-decodes it, so a
                            // range such as A3:Z reads as written.
                            String path = URLDecoder.decode(url.substring(0, url.indexOf('?')), "UTF-8");
                            sent.add(path.substring(path.lastIndexOf("values/")) + " " + values.group(1));
                        }
                        // A 200 answer is served as JSON; any other status gets a text/html body
                        // with reason Bad Gateway, so the client finds no JSON error details.
                        return status == 200 ? new MockLowLevelHttpResponse().setContentType(Json.MEDIA_TYPE).setContent(answer)
                                : new MockLowLevelHttpResponse().setStatusCode(status).setReasonPhrase("Bad Gateway").setContentType("text/html").setContent(answer);
                    }
                };
            }
        };
    }

    /** A sheet linked to Google: row 1 came from Google, row 2 was entered offline, so the entry screen queued it. */
    private String linkedSheetWithAQueuedSecondRow() {
        return linkedSheetWithAQueuedSecondRow(new String[][]{{"Item", "Text", "0", "0"}}, "A1", "A2");
    }

    /** As above, over these columns; each row holds its one value in every column. */
    private String linkedSheetWithAQueuedSecondRow(String[][] columns, String first, String second) {
        // The entry screen's own intent carries the new sheet's id.
        return secondRowAdded(false, columns, first, second).getIntent().getStringExtra("sheetId");
    }

    /** A sheet linked to Google whose row 1 came from Google; row 2 is entered on its entry screen, online or offline. */
    private InventorySheetEntryActivity secondRowAdded(boolean online, String[][] columns, String first, String second) {
        String id = createSheet("Stock", GOOGLE_ID, columns);
        String[] values = new String[columns.length];
        // Row 1 holds the same value in every column.
        Arrays.fill(values, first);
        addRow(id, values);
        // Connectivity is set before the entry screen opens, and it decides whether the new row is
        // queued or sent.
        setOnline(online);
        InventorySheetEntryActivity entry = Robolectric.buildActivity(InventorySheetEntryActivity.class,
                sheetIntent(InventorySheetEntryActivity.class, id, "Stock", GOOGLE_ID)).setup().get();
        idle();
        // The entry form's fields have view ids from 1 up to the number of columns, one field per
        // column.
        for (int field = 1; field <= columns.length; field++) {
            ((EditText) entry.findViewById(field)).setText(second);
        }
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();
        return entry;
    }

    /** Edits the row at that position from the preview: its first field gets the text, then Update. */
    private static void updateFirstField(InventoryPreviewSheetActivity preview, int position, String text) {
        tapRow(preview, position, DialogAction.NEUTRAL);
        InventoryEditRowActivity edit = Robolectric.buildActivity(InventoryEditRowActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.linearLayoutForm)).getChildAt(0)).getChildAt(1)).setText(text);
        edit.findViewById(R.id.buttonUpdate).performClick();
        idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the two states differ; both use TYPE_WIFI and are marked available.
        shadowOf(connectivity).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private InventoryPreviewSheetActivity openPreview(String id) {
        // The preview's intent carries the sheet's stored Google id, which is empty for a local
        // sheet.
        InventoryPreviewSheetActivity preview = Robolectric.buildActivity(InventoryPreviewSheetActivity.class,
                sheetIntent(InventoryPreviewSheetActivity.class, id, "Stock", select("SELECT google_sheet_id FROM table_inventory_sheets WHERE _id = ?", id).get(0).get(0)))
                .setup().get();
        idle();
        return preview;
    }

    /** The preview's menu, as its toolbar shows it. */
    private static Menu menu(InventoryPreviewSheetActivity preview) {
        return ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
    }

    private static void tapRow(InventoryPreviewSheetActivity preview, int position, DialogAction choice) {
        ListView list = preview.findViewById(R.id.listView);
        // The click opens the row's action dialog, and the chosen button is then pressed in it.
        list.performItemClick(list.getChildAt(position), position, position);
        ProPlusFixture.<MaterialDialog>latestDialog().getActionButton(choice).performClick();
        idle();
    }

    private static int indexColour(ListView list, int position) {
        ViewGroup row = list.getChildAt(position).findViewById(R.id.linearLayoutRow);
        // The index cell is the row layout's first child, and its colour comes from its
        // ColorDrawable background.
        return ((ColorDrawable) row.getChildAt(0).getBackground()).getColor();
    }

    /** GoogleSheetsActivity.getResultsFromApi stopped at its Play services check: Google's error dialog shows. */
    private static void assertStoppedAtPlayServices() {
        // Only the latest dialog is checked, so a newer dialog shown after the Play services one
        // would fail this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Google Play services"));
    }
}
