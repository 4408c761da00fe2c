/*
 * Tests the Pro+ tab's sheet list: a sheet's row and its bottom-sheet menu lead to entry, preview,
 * edit, copy, delete, export, email and the uploads, while the floating button opens either the
 * create options or the two-sheet limit. setUp signs in and makes one sheet, Stock Room, with a
 * text column and a dropdown column and two rows. Each test opens the main screen on tab2 through
 * proTab, acts through the MainScreen helpers, and checks the database, the started intents and
 * the dialogs. Copy and delete restart the main screen, so a test calls proTab again before it
 * acts further.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewInventorySheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportGoogleSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportSheetsActivity;
import com.galsara.barcodetosheetbusiness.activities.InventoryPreviewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEditActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.StoreActivity;
import com.galsara.barcodetosheetbusiness.activities.TemplatesActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.addRow;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pro+ tab's own jobs (ProFragment): open a sheet, its bottom sheet, the create options, the sheet limit, remove ads. */
@RunWith(RobolectricTestRunner.class)
public class ProListTest {

    /**
     * Each column is given as name, type and two flags; the third flag is read back as
     * is_scannable in columns().
     */
    private static final String[][] COLUMNS = {{"Item", "Text", "1", "0"}, {"Colour", "Dropdown", "0", "0"}};

    private final Application app = RuntimeEnvironment.getApplication();
    private String sheetId;
    private MainTabActivity main;
    private View page;

    @Before
    public void setUp() {
        ProPlusFixture.signIn();
        sheetId = createSheet("Stock Room", "", COLUMNS);
        addRow(sheetId, "A1", "Red");
        addRow(sheetId, "A2", "Green");
    }

    @After
    public void tearDown() {
        // Clears Robolectric's paused AsyncTask state, so no task from one test runs in the next.
        ShadowPausedAsyncTask.reset();
    }

    /** The main screen on the Pro+ tab, as StoreActivity and the list's own reload open it ("tab2"). */
    private View proTab() {
        // Refreshes main and page; references from an earlier call point at a screen that has
        // since finished.
        main = open("tab2");
        page = tab(main, PRO_PLUS).getView();
        return page;
    }

    private void assertOpened(Class<?> screen) {
        // Each sheet screen gets the sheet's id and name plus its Google id, which is empty for
        // this local sheet.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(sheetId, next.getStringExtra("sheetId"));
        assertEquals("Stock Room", next.getStringExtra("sheetName"));
        assertEquals("", next.getStringExtra("google_sheet_id"));
    }

    @Test
    public void sheetOpensItsEntryPreviewAndEditScreens() {
        proTab();
        // Tapping the row itself opens the entry screen, just as the add-data menu item does.
        row(page, "Stock Room").findViewById(R.id.linearLayoutOuter).performClick();
        assertOpened(InventorySheetEntryActivity.class);
        pickFromSheetMenu(page, "Stock Room", R.string.item_add_data_to_sheets);
        assertOpened(InventorySheetEntryActivity.class);
        pickFromSheetMenu(page, "Stock Room", R.string.item_preview_sheets);
        assertOpened(InventoryPreviewSheetActivity.class);
        pickFromSheetMenu(page, "Stock Room", R.string.item_edit_sheets);
        assertOpened(InventorySheetEditActivity.class);
    }

    /** Submits the copy panel that a copy item opened, under the name given. */
    private void copy(int item, String name) {
        pickFromSheetMenu(page, "Stock Room", item);
        // The panel prefills the name as the sheet name with _copy appended.
        assertEquals("Stock Room_copy", ((EditText) page.findViewById(R.id.editTextSheetName)).getText().toString());
        ((EditText) page.findViewById(R.id.editTextSheetName)).setText(name);
        page.findViewById(R.id.buttonSubmitCopySheet).performClick();
        idle();
    }

    private String idOf(String name) {
        return select("SELECT _id FROM table_inventory_sheets WHERE sheet_name = ?", name).get(0).get(0);
    }

    private List<List<String>> columns(String id) {
        // For each column: its name, its type, its scannable flag, and its dropdown values as
        // value:isDefault pairs joined by commas in insert order (null when a column has no
        // values).
        return select("SELECT column_name, column_type, is_scannable, (SELECT group_concat(v) FROM (SELECT column_value || ':' || isDefault v "
                + "FROM table_inventory_sheets_columns_type WHERE column_id = c._id ORDER BY _id)) "
                + "FROM table_inventory_sheets_columns c WHERE sheet_id = ? ORDER BY _id", id);
    }

    private List<List<String>> values(String id) {
        return select("SELECT * FROM \"Inventory_" + id + "\" ORDER BY _id");
    }

    @Test
    public void copyTakesTheTypedColumnsAndWithDataTheRowsToo() {
        // Pro+ bought: the state StoreActivity leaves, so the sheet limit does not come in.
        LocalSharedPrefs.saveIsProPlusUser(app, true);
        proTab();
        copy(R.string.item_copy_without_data_sheets, "Empty Room");
        String empty = idOf("Empty Room");
        assertEquals(columns(sheetId), columns(empty));
        // The dropdown's values and which of them is the default are copied too.
        assertEquals(Arrays.asList(Arrays.asList("Colour", "Dropdown", "0", "Red:0,Green:1")), columns(empty).subList(1, 2));
        assertTrue(values(empty).isEmpty());
        // The copy restarts the main screen on tab2 and finishes the current one.
        Intent reload = shadowOf(app).getNextStartedActivity();
        assertEquals("tab2", reload.getStringExtra("tab"));
        assertTrue(main.isFinishing());

        proTab();
        copy(R.string.item_copy_with_data_sheets, "Full Room");
        List<List<String>> copied = values(idOf("Full Room"));
        assertEquals(2, copied.size());
        // subList(1, 3) skips the _id column, so only the copied values are compared.
        assertEquals(Arrays.asList("A1", "Red"), copied.get(0).subList(1, 3));
        assertEquals(Arrays.asList("A2", "Green"), copied.get(1).subList(1, 3));

        proTab();
        // A name already in use puts an error on the field and adds nothing, so there are still
        // three sheets.
        copy(R.string.item_copy_with_data_sheets, "Stock Room");
        assertEquals(app.getString(R.string.msg_sheet_name_already_exists),
                ((EditText) page.findViewById(R.id.editTextSheetName)).getError().toString());
        assertEquals(3, select("SELECT _id FROM table_inventory_sheets").size());
    }

    @Test
    public void withoutProPlusTheSecondSheetIsTheLastOne() {
        // With one sheet the button opens the create dialog.
        proTab();
        page.findViewById(R.id.filterFloatingActionButton).performClick();
        assertEquals(app.getString(R.string.title_create_sheet), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Copying is allowed while only one sheet exists, and it brings the count to two.
        copy(R.string.item_copy_without_data_sheets, "Second Room");
        assertEquals(2, select("SELECT _id FROM table_inventory_sheets").size());

        proTab();
        // With two sheets and no Pro+, the button shows the quota dialog, and POSITIVE on it opens
        // the store.
        page.findViewById(R.id.filterFloatingActionButton).performClick();
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_trial_quota_reached), limit.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.maximum_two_sheets), limit.getContentView().getText().toString());
        pickDialogButton(DialogAction.POSITIVE);
        assertEquals(StoreActivity.class.getName(), nextScreen());
        // Copying is blocked by the same limit, and the sheet count stays at two.
        copy(R.string.item_copy_with_data_sheets, "Third Room");
        assertEquals(app.getString(R.string.title_trial_quota_reached),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals(2, select("SELECT _id FROM table_inventory_sheets").size());

        // Setting the Pro+ flag lifts the limit, so the create dialog is back.
        LocalSharedPrefs.saveIsProPlusUser(app, true);
        proTab();
        page.findViewById(R.id.filterFloatingActionButton).performClick();
        assertEquals(app.getString(R.string.title_create_sheet), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void createOptionsLeadToCreateTemplateAndImports() {
        proTab();
        // The create options in the dialog's order, 0 to 3; options 1 and 2 also pass calledFrom
        // as proPlus.
        String[] screens = {CreateNewInventorySheetActivity.class.getName(), TemplatesActivity.class.getName(),
                ImportSheetsActivity.class.getName(), ImportGoogleSheetActivity.class.getName()};
        for (int option = 0; option < screens.length; option++) {
            page.findViewById(R.id.filterFloatingActionButton).performClick();
            pickFromDialog(option);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[option], next.getComponent().getClassName());
            if (option == 1 || option == 2) {
                assertEquals("proPlus", next.getStringExtra("calledFrom"));
            }
        }
    }

    @Test
    public void deleteAsksThenRemovesTheSheetItsColumnsAndTable() {
        proTab();
        pickFromSheetMenu(page, "Stock Room", R.string.item_delete_sheets);
        // Confirming removes the sheet row and its columns and drops its Inventory table, then
        // reloads the list on tab2.
        pickDialogButton(DialogAction.POSITIVE);

        assertTrue(select("SELECT _id FROM table_inventory_sheets").isEmpty());
        assertTrue(select("SELECT _id FROM table_inventory_sheets_columns").isEmpty());
        assertTrue(dynamic_inventory_tables.getTableColumns(app, "Inventory_" + sheetId).isEmpty());
        assertEquals("tab2", shadowOf(app).getNextStartedActivity().getStringExtra("tab"));
    }

    @Test
    public void exportWritesTheChosenFileAndEmailSendsIt() {
        proTab();
        pickFromSheetMenu(page, "Stock Room", R.string.item_export_sheet_data);
        // Export option 2 writes an xlsx named after the sheet with the space removed, and posts a
        // notification naming that file.
        pickFromDialog(2);
        assertTrue(new File(CommonMethods.getFileLocation(app), "StockRoom.xlsx").exists());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("StockRoom.xlsx", shadowOf(notification).getContentText().toString());

        pickFromSheetMenu(page, "Stock Room", R.string.item_email_sheet_data);
        // Email option 0 writes a csv and starts a chooser; the ACTION_SEND intent it wraps is in
        // EXTRA_INTENT.
        pickFromDialog(0);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/csv", mail.getType());
        assertTrue(new File(CommonMethods.getFileLocation(app), "StockRoom.csv").exists());
    }

    @Test
    public void dropboxAndDriveItemsReachTheirUploads() {
        // With an access-token stored, the Dropbox item shows the upload-format dialog.
        app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putString("access-token", "token").commit();
        proTab();
        pickFromSheetMenu(page, "Stock Room", R.string.upload_to_dropbox);
        assertEquals(app.getString(R.string.title_upload_sheet_as),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        pickFromSheetMenu(page, "Stock Room", R.string.upload_to_google_drive);
        // The Google Drive item makes the main screen start an activity for a result, with request
        // code 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void removeAdsOpensTheStoreForProPlus() {
        proTab();
        // Remove ads opens the store with purchase_intent pro_plus_purchase and finishes the main
        // screen.
        page.findViewById(R.id.removeAds).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("pro_plus_purchase", store.getStringExtra("purchase_intent"));
        assertTrue(main.isFinishing());
    }
}
