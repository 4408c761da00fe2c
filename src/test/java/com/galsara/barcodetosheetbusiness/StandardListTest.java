/*
 * Robolectric tests that drive the Standard tab's list page through its row clicks, sheet menu
 * items and buttons. Each test starts signed in and licensed, with one sheet named "Stock" holding
 * two rows. It opens the main tab screen on "tab1" and keeps the Standard tab's root view in page.
 * Each test then checks one of three things: the next started intent, the database through the
 * fixture's read helpers, or the files written under the app's file location.
 */
package com.galsara.barcodetosheetbusiness;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.galsara.barcodetosheetbusiness.activities.CreateNewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.EditSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.PreviewSheet2Activity;
import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;
import com.galsara.barcodetosheetbusiness.activities.StoreActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Sheets;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.MainScreen.*;
import static com.galsara.barcodetosheetbusiness.StandardSheetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Standard tab's own jobs (StandardPlusFragment): open a sheet, its bottom sheet, the create and remove-ads buttons. */
@RunWith(RobolectricTestRunner.class)
public class StandardListTest {

    /**
     * The same Application the fixture writes to; shadowOf(app) gives the queue of started
     * activities that every check reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainTabActivity main;
    private View page;
    private String sheetId;

    @Before
    public void setUp() {
        // Sign-in state and the licence come first, then the sheet is made before the screen
        // opens, so the list the tab loads already holds "Stock".
        signIn();
        EnterpriseFixture.signInToLicence();
        sheetId = makeSheet(new String[]{"A1", "Apple", "3"}, new String[]{"B2", "Pear", "5"});
        main = open("tab1");
        // All view lookups in the tests go through this root view of the Standard tab's fragment.
        page = tab(main, STANDARD).getView();
    }

    @After
    public void tearDown() {
        // Clears the paused AsyncTask shadow's static state so tasks queued by one test do not
        // carry into the next.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Each call takes one intent off the started-activity queue, so calls must pair one-to-one
     * with the clicks that start screens; it checks the target class and that the sheet's id and
     * name travel as extras.
     */
    private void assertOpened(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(sheetId, next.getStringExtra("sheetId"));
        assertEquals("Stock", next.getStringExtra("sheetName"));
    }

    @Test
    public void sheetOpensItsEntryPreviewAndEditScreens() {
        // A plain tap on the row's outer layout opens the entry screen, the same target as the
        // menu's add-data item checked next.
        row(page, "Stock").findViewById(R.id.linearLayoutOuter).performClick();
        assertOpened(SheetEntry2Activity.class);
        pickFromSheetMenu(page, "Stock", R.string.item_add_data_to_sheets);
        assertOpened(SheetEntry2Activity.class);
        pickFromSheetMenu(page, "Stock", R.string.item_preview_sheets);
        assertOpened(PreviewSheet2Activity.class);
        pickFromSheetMenu(page, "Stock", R.string.item_edit_sheets);
        assertOpened(EditSheetActivity.class);
    }

    /** Submits the copy panel that a copy item opened, under the name given. */
    private void copy(int item, String name) {
        // The copy items open an in-page panel rather than a new screen; its name field is
        // prefilled with the sheet's name plus "_copy".
        pickFromSheetMenu(page, "Stock", item);
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutCopySheet).getVisibility());
        assertEquals("Stock_copy", ((EditText) page.findViewById(R.id.editTextSheetName)).getText().toString());
        ((EditText) page.findViewById(R.id.editTextSheetName)).setText(name);
        page.findViewById(R.id.buttonSubmitCopySheet).performClick();
        // Lets the copy's queued work finish before the caller reads the database.
        idle();
    }

    /**
     * Searches every sheet (the "All" filter) by name; an AssertionError naming the sheet makes a
     * copy that never happened fail clearly.
     */
    private String idOf(String name) {
        for (Sheets sheet : table_sheets.fetchAllSheets(app, "All")) {
            if (sheet.getSheet_name().equals(name)) {
                return sheet.getId();
            }
        }
        throw new AssertionError("no sheet " + name);
    }

    @Test
    public void copyTakesTheColumnsAndWithDataTheRowsToo() {
        // Copying without data keeps the three columns but leaves the new table with zero rows.
        copy(R.string.item_copy_without_data_sheets, "Empty Stock");
        String empty = idOf("Empty Stock");
        assertEquals(list("Code", "Name", "Qty"), columnNames(empty));
        assertEquals(0, rows(empty).size());
        // A successful copy closes the main screen.
        assertTrue(main.isFinishing());

        copy(R.string.item_copy_with_data_sheets, "Full Stock");
        String full = idOf("Full Stock");
        assertEquals(list("Code", "Name", "Qty"), columnNames(full));
        assertEquals(list(list("A1", "Apple", "3"), list("B2", "Pear", "5")), rows(full));
        // The source sheet keeps its own two rows after being copied.
        assertEquals(list(list("A1", "Apple", "3"), list("B2", "Pear", "5")), rows(sheetId));

        // Reusing a taken name leaves an error on the name field and no new sheet: the count stays
        // 3 (Stock, Empty Stock, Full Stock).
        copy(R.string.item_copy_with_data_sheets, "Full Stock");
        assertEquals("name already exist!", ((EditText) page.findViewById(R.id.editTextSheetName)).getError().toString());
        assertEquals(3, table_sheets.fetchAllSheets(app, "All").size());
    }

    @Test
    public void deleteAsksThenRemovesTheSheetAndItsTable() {
        pickFromSheetMenu(page, "Stock", R.string.item_delete_sheets);
        // The delete item only asks; pressing the positive button confirms it.
        pickDialogButton(DialogAction.POSITIVE);

        assertEquals(0, table_sheets.fetchAllSheets(app, "All").size());
        // An empty column list for "Sheet_" plus the id means the sheet's data table was removed
        // along with its record.
        assertTrue(dynamic_tables.getTableColumns(app, "Sheet_" + sheetId).isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exportWritesTheChosenFileAndEmailSendsIt() throws Exception {
        pickFromSheetMenu(page, "Stock", R.string.item_export_sheet_data);
        // Choice 0 is the one that writes a CSV: a quoted header line and one quoted line per row,
        // named after the sheet.
        pickFromDialog(0);
        assertEquals(Arrays.asList("\"Code\",\"Name\",\"Qty\"", "\"A1\",\"Apple\",\"3\"", "\"B2\",\"Pear\",\"5\""),
                Files.readAllLines(new File(CommonMethods.getFileLocation(app), "Stock.csv").toPath(), StandardCharsets.UTF_8));
        // The export posts a notification whose text is the written file's name.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Stock.csv", shadowOf(notification).getContentText().toString());

        pickFromSheetMenu(page, "Stock", R.string.item_email_sheet_data);
        // Choice 1 here produces an XML file, sent as a text/xml ACTION_SEND wrapped in a chooser.
        pickFromDialog(1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/xml", mail.getType());
        assertTrue(new File(CommonMethods.getFileLocation(app), "Stock.xml").exists());
    }

    @Test
    public void createButtonOpensCreateAndRemoveAdsOpensTheStore() {
        // The floating action button opens the create screen; nextScreen reads the class of the
        // next started activity.
        page.findViewById(R.id.filterFloatingActionButton).performClick();
        assertEquals(CreateNewSheetActivity.class.getName(), nextScreen());

        page.findViewById(R.id.removeAds).performClick();
        assertEquals(StoreActivity.class.getName(), nextScreen());
        assertTrue(main.isFinishing());
    }
}
