/*
 * Builds Pro+ sheets through ProPlusFixture and drives InventoryPreviewSheetActivity and
 * InventoryEditRowActivity on them, checking each result in the sheet's Inventory_<id> table. A
 * test saves a sheet and its rows, then builds a screen from the Intent another screen would send,
 * or from one that screen started. It acts on the screen by taps and typing, and reads the stored
 * rows back with SQL. A preview row tap opens a MaterialDialog: its positive button deletes the
 * row and its neutral button opens the edit screen. The helpers at the end find a column's input
 * on the edit form by its label.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.InventoryEditRowActivity;
import com.galsara.barcodetosheetbusiness.activities.InventoryPreviewSheetActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.addRow;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.sheetIntent;
import static com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Previewing a Pro+ sheet with no Google link, editing and deleting its rows, and the picture
 * column (InventoryPreviewSheetActivity, InventoryEditRowActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProPlusRowsTest {

    /**
     * Qty must hold a number, and Colour is a dropdown that the fixture fills with Red then Green
     * (Green the default), so spinner position 0 is Red.
     */
    private static final String[][] COLUMNS = {{"Item", "Text", "0", "0"}, {"Qty", "Number - Not Null", "0", "0"}, {"Colour", "Dropdown", "0", "0"}};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // signIn marks the user as logged in and makes AsyncTasks run on the calling thread, so
        // database work a screen starts is done by the time a click returns.
        ProPlusFixture.signIn();
    }

    @Test
    public void previewEditsAndDeletesRows() {
        // An empty Google sheet id leaves the sheet unlinked; the offline test below passes a
        // non-empty id to get a linked sheet.
        String id = createSheet("Stock", "", COLUMNS);
        addRow(id, "A1", "5", "Red");
        addRow(id, "A2", "6", "Green");
        addRow(id, "A3", "7", "Green");
        InventoryPreviewSheetActivity preview = openPreview(sheetIntent(InventoryPreviewSheetActivity.class, id, "Stock", ""));
        ListView list = preview.findViewById(R.id.listView);
        assertEquals(3, list.getCount());

        // Position 1 is the second row, A2; its neutral button must start the edit screen with
        // formId 2 and finish the preview.
        tapRow(list, 1, DialogAction.NEUTRAL);
        Intent editIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals("2", editIntent.getStringExtra("formId"));
        assertTrue(preview.isFinishing());
        InventoryEditRowActivity edit = openEdit(editIntent);
        assertEquals("6", text(edit, "Qty").getText().toString());
        text(edit, "Qty").setText("60");
        ((Spinner) input(edit, "Colour")).setSelection(0, false);
        edit.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(app.getString(R.string.msg_row_updated_successfully), ShadowToast.getTextOfLatestToast());
        // SELECT * gives _id first, then one field per column in column order, so the updated row
        // reads 2, A2, 60, Red.
        assertEquals(Arrays.asList("2", "A2", "60", "Red"), select("SELECT * FROM \"Inventory_" + id + "\" WHERE _id = 2").get(0));

        // The Intent that the edit screen starts after Update is used to build a fresh preview,
        // which reads the rows again.
        preview = openPreview(shadowOf(edit).getNextStartedActivity());
        list = preview.findViewById(R.id.listView);
        // Deleting A1 with the positive button leaves ids 2 and 3, so the remaining rows keep
        // their ids and are not renumbered.
        tapRow(list, 0, DialogAction.POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList(Arrays.asList("2"), Arrays.asList("3")), select("SELECT _id FROM \"Inventory_" + id + "\""));
    }

    @Test
    public void editRowRefusesANonNumberInARequiredNumberColumn() {
        String id = createSheet("Stock", "", COLUMNS);
        addRow(id, "A1", "5", "Red");
        // rowIntent opens the edit screen directly, with no preview before it.
        InventoryEditRowActivity edit = openEdit(rowIntent(id, "1"));
        text(edit, "Qty").setText("abc");
        edit.findViewById(R.id.buttonUpdate).performClick();

        // A refused update puts an error on the field, leaves the stored Qty (read here from
        // field_2) at 5 and starts no other screen.
        assertEquals(app.getString(R.string.msg_enter_number_only_validation), text(edit, "Qty").getError().toString());
        assertEquals("5", select("SELECT field_2 FROM \"Inventory_" + id + "\"").get(0).get(0));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void cameraPictureIsFiledWithTheSheetAndKeptWhenTheRowIsEdited() {
        // A second sheet, so that column ids no longer match column positions.
        createSheet("Old", "", new String[][]{{"Note", "Text", "0", "0"}});
        String id = createSheet("Stock", "", new String[][]{{"Item", "Text", "0", "0"}, {"Photo", "Pictures", "0", "0"}, {"Qty", "Number", "0", "0"}});
        addRow(id, "A1", "", "5");
        InventoryEditRowActivity edit = openEdit(rowIntent(id, "1"));
        // The camera icon takes no taps of its own; a tap on it reaches the row around the field.
        ((View) input(edit, "Photo").getParent()).performClick();
        // The tap stores a picture and writes its path into the Photo field; the file must sit in
        // an Inventory_<sheetId> folder under the app's file location and must not be empty.
        String picture = text(edit, "Photo").getText().toString();
        assertEquals(new File(CommonMethods.getFileLocation(app), "Inventory_" + id), new File(picture).getParentFile());
        assertTrue(new File(picture).length() > 0);
        edit.findViewById(R.id.buttonUpdate).performClick();

        // After reopening, the row must show the same path, and an update to another column must
        // keep that path in the stored row.
        edit = openEdit(rowIntent(id, "1"));
        assertEquals(picture, text(edit, "Photo").getText().toString());
        text(edit, "Qty").setText("6");
        edit.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(Arrays.asList("1", "A1", picture, "6"), select("SELECT * FROM \"Inventory_" + id + "\"").get(0));
    }

    @Test
    public void rowsStayTappableAfterAnOfflineRefusalOnALinkedSheet() {
        // A non-empty Google sheet id links the sheet; with no active network, both delete and
        // edit are refused with a toast.
        String id = createSheet("Stock", "1AbC", COLUMNS);
        addRow(id, "A1", "5", "Red");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InventoryPreviewSheetActivity preview = openPreview(sheetIntent(InventoryPreviewSheetActivity.class, id, "Stock", "1AbC"));
        ListView list = preview.findViewById(R.id.listView);

        tapRow(list, 0, DialogAction.POSITIVE);
        assertEquals("You can not delete online sheets while offline", ShadowToast.getTextOfLatestToast());
        // The list must stay enabled after each refusal so that later taps still reach the rows.
        assertTrue(list.isEnabled());
        tapRow(list, 0, DialogAction.NEUTRAL);
        assertEquals("Online Rows Can be edited when device is online", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isEnabled());
    }

    @Test
    public void editRowWorksWhenColumnIdsRunPastTheColumnCount() {
        // Columns of an older sheet take ids 1-99, so this sheet's columns get 100 and up.
        String[][] old = new String[99][];
        // Every slot holds the same array, which createSheet only reads.
        Arrays.fill(old, new String[]{"Note", "Text", "0", "0"});
        createSheet("Old", "", old);
        String id = createSheet("Stock", "", new String[][]{{"Size", "Radio buttons", "0", "0"}, {"Item", "Text", "0", "0"}, {"Qty", "Number", "0", "0"}});
        // Values follow column order: Size M, Item A1, Qty 5.
        addRow(id, "M", "A1", "5");
        InventoryEditRowActivity edit = openEdit(rowIntent(id, "1"));
        assertEquals("A1", text(edit, "Item").getText().toString());

        // Touching Item before any scan makes it the target of the first scan; the expected row
        // shows B added to Item (A1 to A1B) and 7 added to the next field, Qty (5 to 57).
        text(edit, "Item").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (String code : new String[]{"B", "7"}) {
            edit.findViewById(R.id.fabScan).performClick();
            // Each press of the scan button must start the scanner for a result with the ZXing
            // request code; the test answers with SCAN_RESULT set to the code.
            ShadowActivity.IntentForResult scanner = shadowOf(edit).getNextStartedActivityForResult();
            assertEquals(REQUEST_CODE, scanner.requestCode);
            shadowOf(edit).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        }
        ((RadioButton) ((RadioGroup) input(edit, "Size")).getChildAt(0)).setChecked(true);
        edit.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(Arrays.asList("1", "S", "A1B", "57"), select("SELECT * FROM \"Inventory_" + id + "\"").get(0));
    }

    /** The Intent the preview opens a row's edit screen with (InventoryPreviewSheetActivity.tableRowClick). */
    private Intent rowIntent(String sheetId, String formId) {
        // position is formId minus one, so form 1 is list position 0.
        return sheetIntent(InventoryEditRowActivity.class, sheetId, "Stock", "").putExtra("formId", formId)
                .putExtra("position", Integer.toString(Integer.parseInt(formId) - 1)).putExtra("offlinerow", false);
    }

    private static InventoryPreviewSheetActivity openPreview(Intent intent) {
        // setup() takes the screen through create, start and resume; idle then runs the main
        // looper's pending work for up to a second before the test looks at the screen.
        InventoryPreviewSheetActivity preview = Robolectric.buildActivity(InventoryPreviewSheetActivity.class, intent).setup().get();
        idle();
        return preview;
    }

    private static InventoryEditRowActivity openEdit(Intent intent) {
        InventoryEditRowActivity edit = Robolectric.buildActivity(InventoryEditRowActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    /** The input of a column on the edit screen: the view beside the column's name (inside its wrapper, if any). */
    private static View input(Activity screen, String column) {
        LinearLayout form = screen.findViewById(R.id.linearLayoutForm);
        for (int i = 0; i < form.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) form.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(column)) {
                View input = row.getChildAt(1);
                // Each form child is one column's row, with the label TextView first and the input
                // second. A RadioGroup is itself a LinearLayout, so it is excluded here and the
                // whole group comes back rather than its first button; any other LinearLayout is a
                // wrapper whose first child is the input.
                return input instanceof LinearLayout && !(input instanceof RadioGroup) ? ((LinearLayout) input).getChildAt(0) : input;
            }
        }
        // An unknown column name fails the test at once instead of returning null.
        throw new AssertionError("no column " + column);
    }

    private static EditText text(Activity screen, String column) {
        return (EditText) input(screen, column);
    }

    private static void tapRow(ListView list, int position, DialogAction choice) {
        // getChildAt counts the views on screen, so the child matches the position only while the
        // list is unscrolled, as it is with these few rows.
        list.performItemClick(list.getChildAt(position), position, position);
        // The item click opens a MaterialDialog; clicking its button picks the action, and idle
        // lets the posted work of that action finish.
        MaterialDialog dialog = latestDialog();
        dialog.getActionButton(choice).performClick();
        idle();
    }
}
