/*
 * Exports a seeded Pro+ sheet from the entry screen's menu and reads back the files written under
 * getFileLocation, parsing the XLSX with Apache POI. setUp creates a three-column sheet named
 * Stock Room with two rows and opens the entry screen on it. The first test checks the CSV, XLSX
 * and XML contents and that each file gets one notification naming it; the second checks the share
 * chooser built for the XLSX e-mail export.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.addRow;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.sheetIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Pro+ sheet: export as CSV, XLSX and XML, and e-mail, from the entry screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProPlusExportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew in setUp for each test.
     */
    private InventorySheetEntryActivity entry;

    @Before
    public void setUp() {
        ProPlusFixture.signIn();
        // The space in the sheet name is dropped from the file names, so Stock Room gives
        // StockRoom.csv.
        String id = createSheet("Stock Room", "", new String[][]{{"Item", "Text", "0", "0"}, {"Qty", "Number", "0", "0"}, {"Colour", "Dropdown", "0", "0"}});
        addRow(id, "A1", "5", "Red");
        // The empty Qty shows how a blank cell is written in each format.
        addRow(id, "A2", "", "Green");
        entry = Robolectric.buildActivity(InventorySheetEntryActivity.class,
                sheetIntent(InventorySheetEntryActivity.class, id, "Stock Room", "")).setup().get();
        idle();
    }

    @Test
    public void exportsCsvXlsxAndXmlWithANotificationEach() throws Exception {
        shadowOf(entry).clickMenuItem(R.id.action_export_sheet_to_csv);
        shadowOf(entry).clickMenuItem(R.id.action_export_sheet_to_xlsx);
        shadowOf(entry).clickMenuItem(R.id.action_export_sheet_to_xml);
        // All three exports are clicked first, and idle runs once before any file is read.
        idle();

        File folder = new File(CommonMethods.getFileLocation(app));
        // The CSV has a header of column names, then one line per row, with every value quoted,
        // including the empty one.
        assertEquals(Arrays.asList("\"Item\",\"Qty\",\"Colour\"", "\"A1\",\"5\",\"Red\"", "\"A2\",\"\",\"Green\""),
                Files.readAllLines(new File(folder, "StockRoom.csv").toPath(), StandardCharsets.UTF_8));
        List<String> cells = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(new File(folder, "StockRoom.xlsx")))) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                for (int i = 0; i < 3; i++) {
                    // row.getCell is null for the blank Qty cell of row A2, which is read as an
                    // empty string so the list still has nine entries.
                    cells.add(row.getCell(i) == null ? "" : row.getCell(i).getStringCellValue());
                }
            }
        }
        assertEquals(Arrays.asList("Item", "Qty", "Colour", "A1", "5", "Red", "A2", "", "Green"), cells);
        String xml = new String(Files.readAllBytes(new File(folder, "StockRoom.xml").toPath()), StandardCharsets.UTF_8);
        // Only the first row's element is checked; the whole XML is the failure message.
        assertTrue(xml, xml.contains("<value><Item>A1</Item><Qty>5</Qty><Colour>Red</Colour></value>"));

        List<String> notified = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified.add(shadowOf(notification).getContentText().toString());
        }
        // Sorting removes the order of the notifications from the check, leaving one content text
        // per exported file.
        Collections.sort(notified);
        assertEquals(Arrays.asList("StockRoom.csv", "StockRoom.xlsx", "StockRoom.xml"), notified);
    }

    @Test
    public void emailsTheExportedSheet() {
        shadowOf(entry).clickMenuItem(R.id.action_export_sheet_to_xlsx_mail);
        idle();

        Intent chooser = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Constants.FILE_TYPE_XLSX, mail.getType());
        // The subject is the Constants prefix followed by the file base name, StockRoom.
        assertEquals(Constants.subjectEmailCSV + "StockRoom", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attachment.toString(), attachment.toString().endsWith("/StockRoom.xlsx"));
        // The attached file is also written to the export folder.
        assertTrue(new File(CommonMethods.getFileLocation(app), "StockRoom.xlsx").exists());
    }
}
