/*
 * Robolectric tests of SheetEntry2Activity's export and e-mail menu items on a two-row "Stock"
 * sheet. Paused AsyncTasks run inline, so each file is finished by the time the menu click and a
 * main-looper idle return. The files are read back from CommonMethods.getFileLocation as
 * "Stock.<extension>": CSV as text, XLSX through Apache POI, and XML without its declaration. For
 * e-mail, the tests check that the chooser wraps an ACTION_SEND with the right MIME type. They
 * also check that the attached content URI reports the file's size and name, and that the file's
 * content matches the plain export.
 */
package com.galsara.barcodetosheetbusiness;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static com.galsara.barcodetosheetbusiness.StandardSheetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** Export a Standard sheet as CSV, XLSX and XML with a notification, and e-mail each file. */
@RunWith(RobolectricTestRunner.class)
public class ExportSheetTest {

    /**
     * Every value is quoted, the header too. The comma in "Pear, green" stays inside its quotes,
     * the empty Qty is written as "", and each line ends with \n, the last one included.
     */
    private static final String CSV = "\"Code\",\"Name\",\"Qty\"\n\"A1\",\"Apple\",\"3\"\n\"B2\",\"Pear, green\",\"\"\n";
    /**
     * The root element takes the sheet's name, with one value element per row and child elements
     * named after the columns. The empty Qty is written as an empty element.
     */
    private static final String XML = "<Stock><value><Code>A1</Code><Name>Apple</Name><Qty>3</Qty></value>"
            + "<value><Code>B2</Code><Name>Pear, green</Name><Qty></Qty></value></Stock>";

    private final Context app = RuntimeEnvironment.getApplication();
    private SheetEntry2Activity screen;

    @Before
    public void setUp() {
        signIn();
        // the export tasks run their background work at once, on this thread
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The second row has a comma in a value and an empty quantity, to test quoting and empty
        // cells.
        String id = makeSheet(new String[]{"A1", "Apple", "3"}, new String[]{"B2", "Pear, green", ""});
        screen = Robolectric.buildActivity(SheetEntry2Activity.class, sheetIntent(SheetEntry2Activity.class, id)).setup().get();
    }

    @After
    public void tearDown() {
        // Restores the default executor so the inline one does not leak into other tests.
        ShadowPausedAsyncTask.reset();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        // Idling runs the work the click posted back to the main looper, such as the task's
        // completion.
        shadowOf(getMainLooper()).idle();
    }

    private File exported(String extension) {
        return new File(CommonMethods.getFileLocation(app), "Stock." + extension);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // With a 4096-byte buffer, read returns 0 only at no point, so the loop ends on -1 at end
        // of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoding happens once all the bytes are in, so a multi-byte character split across two
        // reads still decodes correctly.
        return out.toString("UTF-8");
    }

    /** The XML file's elements, without the declaration. */
    private static String body(String xml) {
        // Expects a declaration: the text is cut just after "?>", and trim drops the line break
        // that follows.
        return xml.substring(xml.indexOf("?>") + 2).trim();
    }

    private static List<String[]> cells(InputStream xlsx) throws IOException {
        XSSFSheet sheet = new XSSFWorkbook(xlsx).getSheetAt(0);
        List<String[]> rows = new ArrayList<>();
        for (Row row : sheet) {
            // getLastCellNum is one past the last cell index, so with cells starting at column 0
            // the array holds one slot per cell. getCell(i) then expects every cell to be present
            // and to hold a string, so "3" and "" must both be string cells.
            String[] values = new String[row.getLastCellNum()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.getCell(i).getStringCellValue();
            }
            rows.add(values);
        }
        return rows;
    }

    private static void assertXlsx(List<String[]> rows) {
        assertEquals(3, rows.size());
        assertArrayEquals(new String[]{"Code", "Name", "Qty"}, rows.get(0));
        assertArrayEquals(new String[]{"A1", "Apple", "3"}, rows.get(1));
        assertArrayEquals(new String[]{"B2", "Pear, green", ""}, rows.get(2));
    }

    @Test
    public void exportWritesEachFileAndNotifies() throws IOException {
        menu(R.id.action_export_sheet_to_csv);
        menu(R.id.action_export_sheet_to_xlsx);
        menu(R.id.action_export_sheet_to_xml);

        assertEquals(CSV, read(new FileInputStream(exported("csv"))));
        assertXlsx(cells(new FileInputStream(exported("xlsx"))));
        assertEquals(XML, body(read(new FileInputStream(exported("xml")))));

        // Notifications come back in posting order, one per export, with the file name as their
        // text.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        ArrayList<String> texts = new ArrayList<>();
        for (Notification notification : posted) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertEquals(list("Stock.csv", "Stock.xlsx", "Stock.xml"), texts);
    }

    /**
     * Picks the e-mail menu item, checks the ACTION_SEND it offers and returns the name of the
     * attachment as a mail app reads it from the provider, after checking its size is the file's.
     */
    private String email(int id, String type, File file) {
        // menu() idles, so the chooser has already been started when it is read.
        menu(id);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Cursor cursor = app.getContentResolver().query(attached, null, null, null, null);
        cursor.moveToFirst();
        // A matching size shows that the provider serves the exported file itself.
        assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        cursor.close();
        return name;
    }

    @Test
    public void emailAttachesEachExportedFile() throws IOException {
        assertEquals("Stock.csv", email(R.id.action_export_sheet_to_csv_mail, "text/csv", exported("csv")));
        // The e-mail path writes the same content as the plain export.
        assertEquals(CSV, read(new FileInputStream(exported("csv"))));
        assertEquals("Stock.xlsx", email(R.id.action_export_sheet_to_xlsx_mail,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", exported("xlsx")));
        assertXlsx(cells(new FileInputStream(exported("xlsx"))));
        assertEquals("Stock.xml", email(R.id.action_export_sheet_to_xml_mail, "text/xml", exported("xml")));
        assertEquals(XML, body(read(new FileInputStream(exported("xml")))));
    }
}
