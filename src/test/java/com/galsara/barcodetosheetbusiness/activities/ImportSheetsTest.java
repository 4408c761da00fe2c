/*
 * Robolectric tests that import CSV and workbook files through ImportSheetsActivity into Standard,
 * Pro+ and enterprise sheets, then read what was stored. csv and workbook write the files to the
 * cache directory. pick hands the file to the screen behind a registered content Uri,
 * nameAndImport fills and confirms the name dialog, and assertHome checks that the screen finished
 * and started the main screen on the tab that matches calledFrom. Standard and Pro+ results come
 * from the local tables through select; enterprise results come from the tree that
 * EnterpriseFixture.read returns. sheet turns any of the three stores into one shape, a header
 * list then the rows, so one expected table serves every target.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture;
import com.galsara.barcodetosheetbusiness.fragments.StandardPlusFragment;
import com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing a CSV or an XLSX file (ImportSheetsActivity) into a Standard, Pro+ or enterprise sheet. */
@RunWith(RobolectricTestRunner.class)
public class ImportSheetsTest {

    /**
     * Row 0 names the columns; "Apples, red" holds a comma so csv must quote it, and xlsx turns
     * the Qty values into numbers.
     */
    private static final String[][] STOCK = {{"Code", "Name", "Qty"}, {"A1", "Apples, red", "5"}, {"B2", "Bread", "12"}, {"C3", "Cheese", "7"}};

    /**
     * The application whose cache directory holds the test files and whose shadow tracks started
     * activities and content streams.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts past the licence gate.
        EnterpriseFixture.signInToLicence();
    }

    @Test
    public void csvAndXlsxFromTheStandardTabBecomeStandardSheets() throws IOException {
        // Each file becomes a sheet named after the file, which is how the id is found afterwards.
        for (String file : new String[]{"stock.csv", "stock.xlsx"}) {
            // The toolbar belongs to the activity, so it is found from the fragment view's root
            // view.
            Menu menu = ((Toolbar) ProPlusFixture.tab("tab1", StandardPlusFragment.class).getRootView().findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_import_sheet).isVisible());
            menu.performIdentifierAction(R.id.action_import_sheet, 0);
            // Fails unless the menu action started the import screen with calledFrom "standard".
            ImportSheetsActivity screen = CreateSteps.started(ImportSheetsActivity.class, "standard");
            pick(screen, file.endsWith(".csv") ? csv(file, STOCK) : xlsx(file));
            // Header row "1" means the file's first line names the columns.
            nameAndImport(file, "1");

            assertHome(screen, "tab1");
            // select returns rows of string cells; the first cell of the first row is the sheet's
            // _id.
            String id = select("SELECT _id FROM table_sheets WHERE sheet_name = ?", file).get(0).get(0);
            assertEquals(Arrays.asList(Arrays.asList("Code"), Arrays.asList("Name"), Arrays.asList("Qty")),
                    select("SELECT column_name FROM table_sheet_columns WHERE sheet_id = ? ORDER BY _id", id));
            // rows(STOCK, 1) skips the header line, and withoutId drops the table's _id column, so
            // three data rows compare value for value.
            assertEquals(file, rows(STOCK, 1), withoutId(select("SELECT * FROM Sheet_" + id)));
        }
    }

    @Test
    public void xlsxFromTheProTabBecomesAProPlusSheet() throws IOException {
        // The Pro tab's button shows the create options dialog; idle lets it appear before
        // chooseImport reads it.
        ProPlusFixture.proTab().findViewById(R.id.filterFloatingActionButton).performClick();
        idle();
        ImportSheetsActivity screen = chooseImport("proPlus");
        pick(screen, xlsx("stock.xlsx"));
        nameAndImport("Stock", "1");

        assertHome(screen, "tab2");
        String id = select("SELECT _id FROM table_inventory_sheets WHERE sheet_name = 'Stock'").get(0).get(0);
        // Every imported Pro+ column is typed Text, Qty included, although the workbook stores it
        // as numbers.
        assertEquals(Arrays.asList(Arrays.asList("Code", "Text"), Arrays.asList("Name", "Text"), Arrays.asList("Qty", "Text")),
                select("SELECT column_name, column_type FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id));
        // The table name is quoted in the SQL.
        assertEquals(rows(STOCK, 1), withoutId(select("SELECT * FROM \"Inventory_" + id + "\"")));
    }

    @Test
    public void csvAndXlsxForTheEnterpriseAreWrittenToTheTree() throws IOException {
        // Makes the enterprise and logs its admin in; that leaves started activities behind, which
        // are cleared so the next read is the import screen.
        String enterpriseId = enterprise();
        shadowOf(app).clearNextStartedActivities();
        for (String file : new String[]{"stock.csv", "stock.xlsx"}) {
            // The Enterprise tab's + button makes this call (EnterpriseSheetListFragment.filterFloatingActionButtonClickListener). The tab itself is
            // not opened: loading its list posts the subscription check to the host the code names.
            CommonMethods.showCreateSheetOption(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "enterprise");
            // Lets the create options dialog show before chooseImport picks from it.
            idle();
            ImportSheetsActivity screen = chooseImport("enterprise");
            pick(screen, file.endsWith(".csv") ? csv(file, STOCK) : xlsx(file));
            nameAndImport(file, "1");
            assertHome(screen, "tab3");
        }

        // The enterprise's sheets, keyed by their push keys, each a map of fields.
        Map<String, Map<String, Object>> sheets = (Map<String, Map<String, Object>>) EnterpriseFixture.read("sheets/" + enterpriseId);
        // Two sheets, one per imported file.
        assertEquals(2, sheets.size());
        for (Map<String, Object> sheet : sheets.values()) {
            assertEquals("Ann Admin", sheet.get("owner_name"));
            // Each sheet, named after its file, holds three Text columns and the same three rows
            // as the local imports.
            assertEquals(sheet.get("sheet_name").toString(), table(Arrays.asList("Code:Text", "Name:Text", "Qty:Text"), rows(STOCK, 1)),
                    sheet("enterprise", sheet.get("sheet_name").toString()));
        }
    }

    @Test
    public void legacyExcelFilesImportLikeXlsx() throws IOException {
        enterprise();
        for (String calledFrom : new String[]{"standard", "proPlus", "enterprise"}) {
            // An .xls name makes workbook write the legacy format; each sheet is named after its
            // target so sheet can find it.
            importFile(calledFrom, xlsx("stock.xls"), calledFrom);
            List<List<String>> sheet = sheet(calledFrom, calledFrom);
            // subList(1, ...) skips the header line, which differs between targets, and compares
            // only the values; numeric Qty cells read back as "5", not "5.0".
            assertEquals(calledFrom, rows(STOCK, 1), sheet.subList(1, sheet.size()));
        }
    }

    @Test
    public void numericHeaderCellsNameTheirColumns() throws IOException {
        enterprise();
        // The numeric header 2024.0 becomes a column named "2024" typed Number, while a numeric
        // data cell (5.0) leaves Qty typed Text and stored as "5".
        Object[][] yearly = {{"Code", 2024.0, "Qty"}, {"A1", "Apples", 5.0}};
        for (String calledFrom : new String[]{"proPlus", "enterprise"}) {
            importFile(calledFrom, workbook("yearly.xlsx", yearly), "Yearly " + calledFrom);
            assertEquals(calledFrom, table(Arrays.asList("Code:Text", "2024:Number", "Qty:Text"), Arrays.asList(Arrays.asList("A1", "Apples", "5"))),
                    sheet(calledFrom, "Yearly " + calledFrom));
        }
    }

    @Test
    public void headerGapsAndCellsPastTheHeaderKeepValuesInTheirColumns() throws IOException {
        enterprise();
        // An empty row (as a row's own height or style leaves it) stores nothing, nor (but for Pro+,
        // whose missing cells read "BLANK") does a row with only a note past the header.
        Object[][] gapped = {{"Code", null, "Qty"}, {"A1", "Apples", 5.0, "note"}, {}, {null, null, null, "note"}, {"B2", null, 12.0}};
        // For Standard and enterprise, the missing Name of B2 stays null, the note past the header
        // is dropped and the empty and note-only rows store no row.
        List<List<String>> expected = Arrays.asList(Arrays.asList("A1", "Apples", "5"), Arrays.asList("B2", null, "12"));
        importFile("proPlus", workbook("gapped.xlsx", gapped), "Gapped Pro+");
        // Pro+ names the header gap "BLANK", writes "BLANK" into missing cells, and keeps the
        // note-only row as a row of three "BLANK" values.
        assertEquals(table(Arrays.asList("Code:Text", "BLANK:Text", "Qty:Text"), Arrays.asList(Arrays.asList("A1", "Apples", "5"),
                Arrays.asList("BLANK", "BLANK", "BLANK"), Arrays.asList("B2", "BLANK", "12"))), sheet("proPlus", "Gapped Pro+"));
        importFile("standard", workbook("gapped.xlsx", gapped), "Gapped");
        // In a Standard sheet the header gap becomes a column with an empty name.
        assertEquals(table(Arrays.asList("Code", "", "Qty"), expected), sheet("standard", "Gapped"));
        importFile("enterprise", workbook("gapped.xlsx", gapped), "Gapped");
        // The enterprise sheet also keeps the gap as an empty name, typed Text.
        assertEquals(table(Arrays.asList("Code:Text", ":Text", "Qty:Text"), expected), sheet("enterprise", "Gapped"));
        // The A1 line ends with an extra empty cell, written as a trailing comma; only the
        // header's three columns are kept, so the result is the header, A1 and B2 rows of STOCK.
        importFile("standard", csv("wide.csv", new String[][]{STOCK[0], {"A1", "Apples, red", "5", ""}, STOCK[2]}), "Wide");
        assertEquals(rows(STOCK, 0).subList(0, 3), sheet("standard", "Wide"));
    }

    @Test
    public void csvRowsShorterThanTheHeaderLeaveTheRestEmpty() throws IOException {
        enterprise();
        // The A1 line has only two cells, so Qty is missing from it.
        String[][] ragged = {STOCK[0], {"A1", "Apples, red"}, STOCK[2]};
        for (String calledFrom : new String[]{"proPlus", "enterprise"}) {
            importFile(calledFrom, csv("ragged.csv", ragged), "Ragged " + calledFrom);
            // A Qty missing from a short row is stored as an empty string, not null.
            assertEquals(calledFrom, table(Arrays.asList("Code:Text", "Name:Text", "Qty:Text"),
                    Arrays.asList(Arrays.asList("A1", "Apples, red", ""), Arrays.asList(STOCK[2]))), sheet(calledFrom, "Ragged " + calledFrom));
        }
    }

    @Test
    public void headerRowNumberPicksTheRowThatNamesTheColumns() throws IOException {
        String[][] titled = {{"Stock list, March"}, STOCK[0], STOCK[1], STOCK[2], STOCK[3]};
        ImportSheetsActivity screen = open("proPlus");
        pick(screen, csv("titled.csv", titled));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText headerRow = dialog.findViewById(R.id.editTextHeaderRowNumber);
        // An empty header row number is refused: the dialog stays open and the field shows "1"
        // again, which the next import overwrites with "2".
        headerRow.setText("");
        ((EditText) dialog.findViewById(R.id.editTextSheetName)).setText("Titled");
        dialog.findViewById(R.id.buttonOkay).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("1", headerRow.getText().toString());
        nameAndImport("Titled", "2");

        assertHome(screen, "tab2");
        String id = select("SELECT _id FROM table_inventory_sheets WHERE sheet_name = 'Titled'").get(0).get(0);
        assertEquals(Arrays.asList(Arrays.asList("Code"), Arrays.asList("Name"), Arrays.asList("Qty")),
                select("SELECT column_name FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id));
        assertEquals(rows(STOCK, 1), withoutId(select("SELECT * FROM \"Inventory_" + id + "\"")));
    }

    @Test
    public void aHeaderRowTheFileDoesNotHaveImportsNothing() throws IOException {
        // The CSV has four lines, so header row 9 lies past its end.
        ImportSheetsActivity screen = open("proPlus");
        pick(screen, csv("stock.csv", STOCK));
        nameAndImport("Stock", "9");

        // The import fails in place: the screen stays open, shows the unsuccessful-import message
        // in its error layout and creates no sheet.
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.msg_import_unsuccessfull), ((TextView) screen.findViewById(R.id.textViewErrorMessage)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayoutError).getVisibility());
        assertTrue(select("SELECT _id FROM table_inventory_sheets").isEmpty());
    }

    @Test
    public void emptyAndTakenNamesAreRefused() throws IOException {
        // A sheet named "Stock" already exists, so that name is taken.
        table_sheets.insertNewSheet(app, "Stock", CommonMethods.getCurrentDateTime());
        ImportSheetsActivity screen = open("standard");
        pick(screen, csv("stock.csv", STOCK));
        // An empty name, a name of spaces only and the taken name are each refused in turn.
        CreateSteps.assertRefused((AlertDialog) ShadowDialog.getLatestDialog(), "", "  ", "Stock");
        assertFalse(screen.isFinishing());
        // Still only the sheet made before the import.
        assertEquals(1, select("SELECT _id FROM table_sheets").size());
    }

    /** The import screen, started with the calledFrom that a tab sends. */
    private ImportSheetsActivity open(String calledFrom) {
        // Starts the screen directly with the extra a tab would send, without going through the
        // tab.
        ImportSheetsActivity screen = Robolectric.buildActivity(ImportSheetsActivity.class,
                new Intent(app, ImportSheetsActivity.class).putExtra("calledFrom", calledFrom)).setup().get();
        idle();
        return screen;
    }

    /** Picks "import a file" in the create options and opens the screen it starts. */
    private ImportSheetsActivity chooseImport(String calledFrom) {
        MaterialDialog options = ProPlusFixture.latestDialog();
        // The third entry of the create options list is the import option.
        options.getRecyclerView().getChildAt(2).performClick();
        return CreateSteps.started(ImportSheetsActivity.class, calledFrom);
    }

    /** Presses the file button and answers the picker with the file, as a document provider's content Uri. */
    private void pick(ImportSheetsActivity screen, final File file) {
        screen.findViewById(R.id.buttonFilePicker).performClick();
        // The file button starts a picker for a result; it must ask with ACTION_GET_CONTENT.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + file.getName());
        // The shadow resolver gives a fresh stream from the file each time the Uri is opened, so
        // the screen may read it more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // A missing file fails the test instead of handing the screen an empty read.
                    throw new AssertionError(e);
                }
            }
        });
        // Delivers the Uri as if the picker had returned it, and idle lets the screen react and
        // show its name dialog.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Fills the name dialog and confirms it; the import runs at once. */
    private static void nameAndImport(String name, String headerRow) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextSheetName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextHeaderRowNumber)).setText(headerRow);
        dialog.findViewById(R.id.buttonOkay).performClick();
        // A dialog that closes means the name and header row were accepted; idle then lets the
        // import finish.
        assertFalse(dialog.isShowing());
        idle();
    }

    private void assertHome(ImportSheetsActivity screen, String tab) {
        // The screen's error text is the failure message, so a failed import shows why it did not
        // finish.
        assertTrue(((TextView) screen.findViewById(R.id.textViewErrorMessage)).getText().toString(), screen.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(tab, home.getStringExtra("tab"));
    }

    /**
     * Writes one line per row, commas between cells, quoting only cells that hold a comma: {"A1",
     * "Apples, red", "5"} becomes A1,"Apples, red",5.
     */
    private File csv(String name, String[][] rows) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        for (String[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (String cell : row) {
                line.append(line.length() == 0 ? "" : ",").append(cell.contains(",") ? "\"" + cell + "\"" : cell);
            }
            out.write(line + "\n");
        }
        out.close();
        return file;
    }

    /** STOCK as a workbook (.xlsx, or a legacy .xls), the quantities as numbers. */
    private File xlsx(String name) throws IOException {
        // Copies each STOCK row as an Object array and, from row 1 on, turns Qty into a Double,
        // e.g. "12" into 12.0; the header stays text.
        Object[][] table = new Object[STOCK.length][];
        for (int r = 0; r < STOCK.length; r++) {
            table[r] = Arrays.copyOf(STOCK[r], STOCK[r].length, Object[].class);
            if (r > 0) {
                table[r][2] = Double.valueOf(STOCK[r][2]);
            }
        }
        return workbook(name, table);
    }

    /** One worksheet of text, numbers (Double) and missing cells (null). */
    private File workbook(String name, Object[][] table) throws IOException {
        // A name ending in ".xls" gets the legacy binary format; any other name gets an XLSX
        // workbook.
        Workbook workbook = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("Stock");
        for (int r = 0; r < table.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < table[r].length; c++) {
                if (table[r][c] instanceof Double) {
                    Cell cell = row.createCell(c);
                    cell.setCellValue((Double) table[r][c]);
                    if (cell instanceof XSSFCell) { // stored as a spreadsheet program stores it: "5", not POI's "5.0"
                        ((XSSFCell) cell).getCTCell().setV(NumberToTextConverter.toText((Double) table[r][c]));
                    }
                } else if (table[r][c] != null) {
                    // Null cells are never created, so the stored row has a gap at that column.
                    row.createCell(c).setCellValue((String) table[r][c]);
                }
            }
        }
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        workbook.write(out);
        out.close();
        return file;
    }

    /** Imports the file from the screen that calledFrom names, and checks that it went to its home tab. */
    private void importFile(String calledFrom, File file, String name) {
        ImportSheetsActivity screen = open(calledFrom);
        pick(screen, file);
        nameAndImport(name, "1");
        // Standard sheets belong on tab1, Pro+ on tab2 and enterprise on tab3.
        assertHome(screen, calledFrom.equals("standard") ? "tab1" : calledFrom.equals("proPlus") ? "tab2" : "tab3");
    }

    /** An enterprise whose admin is logged in; its id. */
    private static String enterprise() {
        // Logging in stores the enterprise id in the prefs, where sheet reads it back.
        String enterpriseId = EnterpriseFixture.makeEnterprise("ACME-1", "Acme", 3, new String[]{"Ann Admin", "ann@acme.co", "secret1"});
        EnterpriseFixture.logIn("ACME-1", "ann@acme.co", "secret1");
        return enterpriseId;
    }

    /**
     * The imported sheet of that name: its column names first (with ":" and the type, but for a
     * standard sheet), then its rows' values in column order.
     */
    private static List<List<String>> sheet(String calledFrom, String name) {
        // Enterprise sheets live in the tree under sheets, sheet_columns and sheet_values, each
        // keyed by the enterprise id.
        if (calledFrom.equals("enterprise")) {
            String enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(RuntimeEnvironment.getApplication());
            for (Map<String, Object> sheet : ((Map<String, Map<String, Object>>) EnterpriseFixture.read("sheets/" + enterpriseId)).values()) {
                if (name.equals(sheet.get("sheet_name"))) {
                    // Push keys sort in the order they were made.
                    Map<String, Map<String, Object>> columns = new TreeMap<>((Map<String, Map<String, Object>>) EnterpriseFixture.read("sheet_columns/" + enterpriseId + "/" + sheet.get("id")));
                    List<String> names = new ArrayList<>();
                    // Each name joins column_name and column_type with ":", e.g. "Qty:Text".
                    for (Map<String, Object> column : columns.values()) {
                        names.add(column.get("column_name") + ":" + column.get("column_type"));
                    }
                    List<List<String>> rows = new ArrayList<>();
                    // Rows are also sorted by key, so they come out in the order they were made.
                    for (Map<String, Object> row : new TreeMap<>((Map<String, Map<String, Object>>) EnterpriseFixture.read("sheet_values/" + enterpriseId + "/" + sheet.get("id"))).values()) {
                        List<String> values = new ArrayList<>();
                        // Values are taken by column id in column order; a cell the row lacks
                        // reads null.
                        for (String columnId : columns.keySet()) {
                            values.add((String) row.get(columnId));
                        }
                        rows.add(values);
                    }
                    return table(names, rows);
                }
            }
            // No enterprise sheet with that name gives null.
            return null;
        }
        boolean standard = calledFrom.equals("standard");
        // get(0) throws if no sheet has that name.
        String id = select("SELECT _id FROM " + (standard ? "table_sheets" : "table_inventory_sheets") + " WHERE sheet_name = ?", name).get(0).get(0);
        List<String> names = new ArrayList<>();
        // For Pro+ the SQL joins name and type with ":", matching the enterprise form; Standard
        // columns have no type.
        for (List<String> column : select(standard ? "SELECT column_name FROM table_sheet_columns WHERE sheet_id = ? ORDER BY _id"
                : "SELECT column_name || ':' || column_type FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id)) {
            names.add(column.get(0));
        }
        // The table name is quoted, and the _id column is dropped from every row.
        return table(names, withoutId(select("SELECT * FROM \"" + (standard ? "Sheet_" : "Inventory_") + id + "\"")));
    }

    private static List<List<String>> table(List<String> columnNames, List<List<String>> rows) {
        List<List<String>> table = new ArrayList<>();
        // The header list comes first, then the rows.
        table.add(columnNames);
        table.addAll(rows);
        return table;
    }

    private static List<List<String>> rows(String[][] table, int from) {
        List<List<String>> rows = new ArrayList<>();
        // from = 1 skips STOCK's header line; from = 0 keeps it.
        for (int i = from; i < table.length; i++) {
            rows.add(Arrays.asList(table[i]));
        }
        return rows;
    }

    private static List<List<String>> withoutId(List<List<String>> rows) {
        List<List<String>> trimmed = new ArrayList<>();
        for (List<String> row : rows) {
            // Each trimmed row is a view of the original row without its first cell, the _id.
            trimmed.add(row.subList(1, row.size()));
        }
        return trimmed;
    }
}
