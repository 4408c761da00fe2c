/*
 * Robolectric tests that create a sheet with rows through the fixture and export or e-mail it from
 * the Enterprise tab's row menu or the entry screen. They then check the files written to the
 * app's file location, the notifications and the share chooser. Exports finish on a worker, so the
 * helpers wait with waitFor on a notification, a started activity or a closed dialog before
 * reading results. The folder and list fields carry state between setUp, each test and the
 * helpers. setUp deletes any StockRoom files, so every test reads only what it wrote itself.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.addRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetMenu;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export an enterprise sheet as CSV, XLSX and XML with a notification, and e-mail it. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseExportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The export folder as CommonMethods reports it; every check reads StockRoom files from here.
     */
    private File folder;
    /**
     * The Enterprise tab fragment; each test sets it before calling export, which opens its first
     * row's menu.
     */
    private EnterpriseSheetListFragment list;

    @Before
    public void setUp() {
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
        folder = new File(CommonMethods.getFileLocation(app));
        // A sheet named Stock Room is written as StockRoom, so these are the names the tests
        // produce.
        for (String name : new String[]{"StockRoom.csv", "StockRoom.xml", "StockRoom.xlsx"}) {
            new File(folder, name).delete();
        }
    }

    @Test
    public void exportsCsvXlsxAndXmlFromTheRowMenuWithANotificationEach() throws Exception {
        String id = makeSheet("Stock Room", new String[]{"Item", "Text", "0", "0"}, new String[]{"Qty", "Number", "0", "0"},
                new String[]{"Colour", "Dropdown", "0", "0"});
        // One line per row, one cell per column in the sheet's order: a row from before Colour was added
        // lacks its cell, and the rows' lock and audit fields are no cells.
        addRow(id, "A1", "5");
        addRow(id, "A2", "", "Green");
        list = EnterpriseSheetFixture.enterpriseTab();
        // The second argument picks CSV, XML and XLSX in turn, each waiting for its own
        // notification.
        export(R.string.item_export_sheet_data, 0);
        export(R.string.item_export_sheet_data, 1);
        export(R.string.item_export_sheet_data, 2);

        // notified sorts the names, so the order does not depend on which worker finished first.
        assertEquals(Arrays.asList("StockRoom.csv", "StockRoom.xlsx", "StockRoom.xml"), notified());
        // Every cell is quoted, but A1's absent Colour cell leaves a bare trailing comma while
        // A2's empty Qty is written as "".
        assertEquals(Arrays.asList("\"Item\",\"Qty\",\"Colour\"", "\"A1\",\"5\",", "\"A2\",\"\",\"Green\""), csv());
        // An empty cell and an absent cell both read as "" here, since xlsxCells maps null cells
        // to empty strings.
        assertEquals(Arrays.asList("Item", "Qty", "Colour", "A1", "5", "", "A2", "", "Green"), xlsxCells());
        String xml = xml();
        // The XML is passed as the failure message so a mismatch shows the whole file; absent and
        // empty values both give empty elements.
        assertTrue(xml, xml.contains("<StockRoom><value><Item>A1</Item><Qty>5</Qty><Colour></Colour></value>"
                + "<value><Item>A2</Item><Qty></Qty><Colour>Green</Colour></value></StockRoom>"));
    }

    @Test
    public void emailsTheSheetFromTheRowMenuAndFromTheEntryScreen() throws Exception {
        String id = makeSheet("Stock Room", new String[]{"Item", "Text", "0", "0"});
        addRow(id, "A1");
        list = EnterpriseSheetFixture.enterpriseTab();
        // For e-mail, export does not wait; mailed waits for the chooser instead.
        export(R.string.item_email_sheet_data, 0);
        Intent mail = mailed();
        assertEquals(Constants.FILE_TYPE_CSV, mail.getType());
        // The subject is the CSV prefix followed by the file name without its extension.
        assertEquals(Constants.subjectEmailCSV + "StockRoom", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/StockRoom.csv"));
        // Mailing writes the same CSV file that a plain export would.
        assertEquals(Arrays.asList("\"Item\"", "\"A1\""), csv());

        // Clicking the row's outer layout opens the entry screen, which is built from that started
        // intent.
        EnterpriseSheetFixture.sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        EnterpriseSheetEntryActivity entry = Robolectric.buildActivity(EnterpriseSheetEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        shadowOf(entry).clickMenuItem(R.id.action_export_sheet_to_xlsx_mail);
        mail = mailed();
        assertEquals(Constants.FILE_TYPE_XLSX, mail.getType());
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/StockRoom.xlsx"));
        assertEquals(Arrays.asList("Item", "A1"), xlsxCells());
    }

    @Test
    public void anExportWhoseFileCannotBeWrittenClosesItsProgressDialog() throws Exception {
        makeSheet("Stock Room", new String[]{"Item", "Text", "0", "0"});
        // A folder already holds the file's name, so the file cannot be written.
        File blocked = new File(folder, "StockRoom.csv");
        // mkdirs must create the directory, or the test would not be exercising a failed write.
        assertTrue(blocked.mkdirs());
        // The finally block removes the directory even when waiting fails, so later tests can
        // write the file.
        try {
            list = EnterpriseSheetFixture.enterpriseTab();
            sheetMenu(list, 0, R.string.item_export_sheet_data);
            ((MaterialDialog) latestDialog()).getRecyclerView().getChildAt(0).performClick();
            MaterialDialog progress = latestDialog();
            // The test passes only once the progress dialog closes after the write fails.
            waitFor(() -> !progress.isShowing());
        } finally {
            blocked.delete();
        }
        // A failed export shows no notification.
        assertEquals(Collections.emptyList(), notified());
    }

    /** The row menu item (Export or Email), then the file type at index (CSV, XML, XLSX). */
    private void export(int menuItem, int type) throws Exception {
        // Counting first makes the wait below need a new notification rather than one left from an
        // earlier export.
        int before = notified().size();
        sheetMenu(list, 0, menuItem);
        ((MaterialDialog) latestDialog()).getRecyclerView().getChildAt(type).performClick();
        // Only the export path is waited on here; e-mail callers wait in mailed.
        if (menuItem == R.string.item_export_sheet_data) {
            waitFor(() -> notified().size() > before);
        }
    }

    /** The e-mail the chooser offers, once the export's worker has handed it over. */
    private Intent mailed() throws Exception {
        // peek leaves the intent queued, so the get below takes the same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    private List<String> notified() {
        // The tests read each notification's content text as the exported file's name.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<String> files = new ArrayList<>();
        for (Notification notification : manager.getAllNotifications()) {
            files.add(shadowOf(notification).getContentText().toString());
        }
        // Sorting makes the list independent of notification order.
        Collections.sort(files);
        return files;
    }

    private List<String> csv() throws Exception {
        // Lines are read as UTF-8 and come back without their line endings.
        return Files.readAllLines(new File(folder, "StockRoom.csv").toPath(), StandardCharsets.UTF_8);
    }

    private String xml() throws Exception {
        return new String(Files.readAllBytes(new File(folder, "StockRoom.xml").toPath()), StandardCharsets.UTF_8);
    }

    /** Every cell of the workbook's first sheet, row by row. */
    private List<String> xlsxCells() throws Exception {
        List<String> cells = new ArrayList<>();
        // Try-with-resources closes the workbook after reading.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(new File(folder, "StockRoom.xlsx")))) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                // getLastCellNum is one past the last cell, so gaps before it come back null and
                // are recorded as "". getStringCellValue throws on numeric cells, so the expected
                // "5" also shows that Qty is written as text.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    cells.add(row.getCell(i) == null ? "" : row.getCell(i).getStringCellValue());
                }
            }
        }
        return cells;
    }
}
