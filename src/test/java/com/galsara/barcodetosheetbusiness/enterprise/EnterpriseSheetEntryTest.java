/*
 * Drives the enterprise sheet entry screen under Robolectric. Each test writes a sheet's columns
 * with makeSheet, opens the screen by tapping the first row of the Enterprise tab, fills or scans
 * fields, presses Add and reads the stored rows back from the database. The setUp login must run
 * first, because makeSheet and addRow take the enterprise id, user name and e-mail from the saved
 * login. idle() follows each click or write so that queued main-looper work and database callbacks
 * finish before any assertion. Form views are addressed by 1-based column position, so
 * findViewById(3) is the third column's spinner.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.addRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.columnIds;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.enterpriseId;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.snapshot;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusEntryTest.field;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusEntryTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Enter and scan rows on the entry screen built from an enterprise sheet's columns. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSheetEntryTest {

    /**
     * Used to read string resources and, through its shadow, the activities the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test gets a fresh enterprise with the admin logged in, and every sheet it makes lives
     * under that enterprise's id.
     */
    @Before
    public void setUp() {
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
    }

    @Test
    public void entersAScannedTypedRowFromTheEnterpriseTab() {
        // Each spec is {name, type, scannable, unique}, so only Item is scannable; Colour and Size
        // get the options Red and Green, with Green as the default.
        String id = makeSheet("Stock", new String[]{"Item", "Text", "1", "0"}, new String[]{"Qty", "Number", "0", "0"},
                new String[]{"Colour", "Dropdown", "0", "0"}, new String[]{"Size", "Radio buttons", "0", "0"},
                new String[]{"Added", "Date (Auto-Filled)", "0", "0"});
        EnterpriseSheetEntryActivity entry = openFromTab();
        // Item takes the first scan, and the scan moves on to Qty.
        scan(entry, "4006381333931");
        // The second scan fills Qty because the first scan moved focus on from Item.
        scan(entry, "12");
        ((Spinner) entry.findViewById(3)).setSelection(0);
        // Add writes the row; idle() lets the database write complete before the rows are read.
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();

        // The auto-filled date column is expected to hold today's date in the app's own date
        // format.
        String today = CommonMethods.getFormattedDate(app, new Date());
        List<String> columns = columnIds(id);
        Map<String, Object> expected = new HashMap<>();
        // The values follow column order: Colour is Red because spinner position 0 was selected,
        // and Size keeps its default, Green.
        String[] values = {"4006381333931", "12", "Red", "Green", today};
        for (int i = 0; i < values.length; i++) {
            expected.put(columns.get(i), values[i]);
        }
        // Every added row also carries these bookkeeping fields, stored as strings, with the lock
        // flag written as "false".
        expected.put("is_locked", "false");
        expected.put("locked_by_user", "");
        expected.put("updated_by_user", "Ann Lee");
        expected.put("updated_by_id", "ann@acme.test");
        List<Map<String, Object>> rows = rows(id);
        assertEquals(1, rows.size());
        // modified_date is a time that cannot be predicted, so it is copied from the stored row
        // and the map comparison covers only the other fields.
        expected.put("modified_date", rows.get(0).get("modified_date"));
        assertEquals(expected, rows.get(0));
        // The form is cleared, and the scannable Item field, focused again, starts the next scan.
        assertEquals("", field(entry, 1).getText().toString());
        // The refocused scannable field starts the barcode scanner, which shows up as an activity
        // started for result with the scanner library's request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(entry).getNextStartedActivityForResult().requestCode);

        // Clear empties typed fields and refills the auto-filled date (here: a form left open since yesterday).
        field(entry, 2).setText("x");
        // A stale date stands in the auto-filled field, as if the form had been open since an
        // earlier day.
        field(entry, 5).setText("01/01/2000");
        entry.findViewById(R.id.filterFloatingActionButtonClearItem).performClick();
        assertEquals("", field(entry, 2).getText().toString());
        // Clear refills the auto-filled date with today rather than leaving it empty.
        assertEquals(today, field(entry, 5).getText().toString());
    }

    @Test
    public void checksRefuseADuplicateUniqueValueAndAWrongNumber() {
        // Code is unique but not scannable; Qty must be a number and cannot be empty.
        String id = makeSheet("Codes", new String[]{"Code", "Text", "0", "1"}, new String[]{"Qty", "Number - Not Null", "0", "0"});
        // The existing row makes A1 a duplicate Code.
        addRow(id, "A1", "1");
        EnterpriseSheetEntryActivity entry = openFromTab();

        field(entry, 1).setText("A1");
        field(entry, 2).setText("2");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();
        // The duplicate is flagged on field 1 and nothing is written, so the count stays at 1.
        assertEquals(app.getString(R.string.msg_enter_unique_value), field(entry, 1).getError().toString());
        assertEquals(1, rows(id).size());

        field(entry, 1).setText("A2");
        // A2 passes the uniqueness check, but 2x fails the number check on field 2.
        field(entry, 2).setText("2x");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_enter_number_only_validation), field(entry, 2).getError().toString());
        assertEquals(1, rows(id).size());

        // With both fields valid the row is saved; rows() returns rows in key order, which gives
        // A1 then A2.
        field(entry, 2).setText("2");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();
        List<String> codes = new ArrayList<>();
        for (Map<String, Object> row : rows(id)) {
            codes.add((String) row.get(columnIds(id).get(0)));
        }
        assertEquals(Arrays.asList("A1", "A2"), codes);
    }

    @Test
    public void aColumnRenamedWhileOpenBuildsTheFormOnce() {
        String id = makeSheet("Codes", new String[]{"Code", "Text", "0", "0"}, new String[]{"Qty", "Number", "0", "0"});
        EnterpriseSheetEntryActivity entry = openFromTab();
        // Renames the first column in the database while the screen is open, so the screen's
        // column listener fires a second time.
        FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId()).child(id)
                .child(columnIds(id).get(0)).child("column_name").setValue("Item");
        idle();
        LinearLayout form = entry.findViewById(R.id.linearLayoutForm);
        // Two children means the form was rebuilt in place; an added second set of fields would
        // give four.
        assertEquals(2, form.getChildCount());
        assertEquals("Item", field(entry, 1).getHint().toString());
        field(entry, 1).setText("A1");
        field(entry, 2).setText("3");
        entry.findViewById(R.id.filterFloatingActionButtonAddItem).performClick();
        idle();
        assertEquals(1, rows(id).size());
        // Values still land under the same column ids, because only column_name changed.
        assertEquals(Arrays.asList("A1", "3"), Arrays.asList(rows(id).get(0).get(columnIds(id).get(0)), rows(id).get(0).get(columnIds(id).get(1))));
    }

    @Test
    public void dateAndTimeFieldsAndTheirIconsOpenThePickersAndTheClockStopsWithTheScreen() throws Exception {
        makeSheet("Visits", new String[]{"Day", "Date (Selectable)", "0", "0"}, new String[]{"At", "Time (Selectable)", "0", "0"});
        // Threads that exist before the screen opens, so that the screen's new thread can be
        // picked out later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        // The controller is kept, unlike in openFromTab, so the test can drive the screen through
        // destroy.
        ActivityController<EnterpriseSheetEntryActivity> screen = Robolectric.buildActivity(EnterpriseSheetEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        EnterpriseSheetEntryActivity entry = screen.get();
        // Field 1 is the Day date column and field 2 is the At time column.
        for (int id = 1; id <= 2; id++) {
            ViewGroup row = (ViewGroup) field(entry, id).getParent();
            // The field's parent row holds the field and its icon as children 0 and 1, and a click
            // on either must open the picker.
            for (int child = 0; child < 2; child++) {
                // Reset so that getLatestDialog reports only the dialog opened by this click.
                ShadowDialog.reset();
                row.getChildAt(child).performClick();
                assertEquals(id == 1 ? DatePickerDialog.class : TimePickerDialog.class, ShadowDialog.getLatestDialog().getClass());
            }
        }

        // The screen's clock thread (refreshing date-time fields) ends when the screen is destroyed.
        List<Thread> clocks = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The clock is the new thread whose class name begins with the activity's name,
            // meaning a class nested in the activity.
            if (!before.contains(thread) && thread.getClass().getName().startsWith(EnterpriseSheetEntryActivity.class.getName())) {
                clocks.add(thread);
            }
        }
        assertEquals(1, clocks.size());
        screen.pause().stop().destroy();
        // Waits up to 3000 ms for the thread to finish after destroy.
        clocks.get(0).join(3000);
        assertFalse(clocks.get(0).isAlive());
    }

    /**
     * Taps the first sheet row, checks that the started intent targets the entry screen, builds
     * the screen from that intent, and idles so the column data can build the form.
     */
    private EnterpriseSheetEntryActivity openFromTab() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterpriseSheetEntryActivity.class.getName(), started.getComponent().getClassName());
        EnterpriseSheetEntryActivity entry = Robolectric.buildActivity(EnterpriseSheetEntryActivity.class, started).setup().get();
        idle();
        return entry;
    }

    /** The sheet's rows in the tree, in key order. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(String sheetId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Reads sheet_values/<enterprise>/<sheet>, where each child is one row keyed by column ids
        // plus the bookkeeping fields.
        for (DataSnapshot row : snapshot("sheet_values/" + enterpriseId() + "/" + sheetId).getChildren()) {
            // Assumes each row node reads back as a map.
            rows.add((Map<String, Object>) row.getValue());
        }
        return rows;
    }
}
