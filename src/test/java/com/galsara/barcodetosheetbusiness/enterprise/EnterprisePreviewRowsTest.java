/*
 * Robolectric tests drive the enterprise sheet preview and its row editor against the Firebase
 * tree, starting each time from a sheet "Stock" with a text column Code and a number column Qty
 * that already holds two rows. The helpers chain as the app does: openPreview taps the sheet's
 * menu, editRow and tapRow tap a list row, and each tap leaves a started intent on the application
 * shadow that the helper builds into the next activity. idle() follows every step so that database
 * callbacks posted to the main looper have run before anything is asserted. Row contents are
 * compared as lists of cell texts taken from the adapter's views.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.RowList;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditRowActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterprisePreviewActivity;
import com.galsara.barcodetosheetbusiness.enterprise.adapters.TableRowEnterpriseAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.ANN;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.BOB;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.addRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.columnIds;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.enterpriseId;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetMenu;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview an enterprise sheet's rows, lock a row and edit it, delete a row; a row locked by another user. */
@RunWith(RobolectricTestRunner.class)
public class EnterprisePreviewRowsTest {

    /**
     * Used for string resources and for the shadow's queue of started intents, which every helper
     * drains in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew for each test; the database keys of the rows holding A1 and A2 are then used to
     * build sheet_values paths.
     */
    private String sheetId;
    private String first;
    private String second;

    /**
     * Every test begins with Ann logged in; the rows are added in order, so the preview lists A1
     * at position 0 and A2 at position 1.
     */
    @Before
    public void setUp() {
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
        sheetId = makeSheet("Stock", new String[]{"Code", "Text", "0", "1"}, new String[]{"Qty", "Number - Not Null", "0", "0"});
        first = addRow(sheetId, "A1", "1");
        second = addRow(sheetId, "A2", "2");
    }

    /**
     * One flow runs through preview, lock, edit, return and delete, with each screen built from
     * the intent the previous one started.
     */
    @Test
    public void previewLockAndEditARowThenDeleteOne() {
        EnterprisePreviewActivity preview = openPreview();
        // A row's cells are its 1-based number followed by one text per column, so A1 reads "1",
        // "A1", "1".
        assertEquals(Arrays.asList("1", "A1", "1"), cells(preview, 0));
        assertEquals(Arrays.asList("2", "A2", "2"), cells(preview, 1));

        // Choosing Edit on A2 writes the lock before the editor opens, and the preview finishes
        // itself as it hands over.
        EnterpriseEditRowActivity edit = editRow(preview, 1);
        String row = "sheet_values/" + enterpriseId() + "/" + sheetId + "/" + second;
        // The lock fields are stored as strings: "true", then the locker's e-mail, then the
        // locker's name.
        assertEquals(Arrays.<Object>asList("true", "ann@acme.test", "Ann Lee"),
                Arrays.asList(value(row + "/is_locked"), value(row + "/locked_by_id"), value(row + "/locked_by_user")));
        assertTrue(preview.isFinishing());
        // The editor gives its fields the view ids 1, 2 and so on in column order, so id 1 is Code
        // and id 2 is Qty.
        assertEquals("A2", ((EditText) edit.findViewById(1)).getText().toString());
        ((EditText) edit.findViewById(2)).setText("7");
        edit.findViewById(R.id.buttonUpdate).performClick();
        idle();

        // Update writes the new Qty, releases the lock ("false" and an empty locked_by_user) and
        // records Ann as updated_by_user, all on the same row node.
        assertEquals(Arrays.<Object>asList("A2", "7", "false", "", "Ann Lee"), Arrays.asList(value(row + "/" + columnIds(sheetId).get(0)),
                value(row + "/" + columnIds(sheetId).get(1)), value(row + "/is_locked"), value(row + "/locked_by_user"), value(row + "/updated_by_user")));
        assertTrue(edit.isFinishing());
        // The editor returns by starting a new preview, because the old one has already finished.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterprisePreviewActivity.class.getName(), back.getComponent().getClassName());

        // Back on the preview, the list goes to the edited row; then the first row is deleted.
        preview = Robolectric.buildActivity(EnterprisePreviewActivity.class, back).setup().get();
        idle();
        ListView list = preview.findViewById(R.id.listView);
        // The new preview scrolls smoothly to position 1, the row that was just edited.
        assertEquals(1, shadowOf(list).getSmoothScrolledPosition());
        assertEquals(Arrays.asList("2", "A2", "7"), cells(preview, 1));
        // Row 0's dialog deletes the row with its positive button.
        tapRow(preview, 0).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // A deleted row reads back as null; the list shrinks to one entry, and the remaining row
        // is numbered 1 again.
        assertNull(value("sheet_values/" + enterpriseId() + "/" + sheetId + "/" + first));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("1", "A2", "7"), cells(preview, 0));
    }

    /**
     * Ann's editor stays open on row 0 and so keeps its lock while Bob looks at the same sheet.
     */
    @Test
    public void aRowLockedByAnotherUserCannotBeEditedAndCancelFreesIt() {
        EnterpriseEditRowActivity annEdit = editRow(openPreview(), 0);

        EnterpriseSheetFixture.logIn(BOB);
        EnterprisePreviewActivity preview = openPreview();
        // A tap on a row locked by someone else shows an info dialog instead of the edit and
        // delete choices.
        shadowOf((ListView) preview.findViewById(R.id.listView)).performItemClick(0);
        idle();
        AlertDialog locked = latestDialog();
        assertEquals(app.getString(R.string.row_locked), ((TextView) locked.findViewById(R.id.layout_dialog_info_title)).getText().toString());
        // The message names the locker, quoting Ann's name.
        assertTrue(((TextView) locked.findViewById(R.id.layout_dialog_info_message)).getText().toString().contains("\"" + ANN[0]));
        // No editor starts and the preview stays open, so Bob cannot reach the row.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(preview.isFinishing());

        // Ann leaves her editor with Cancel: the row is free, and Bob's tap now offers edit and delete.
        annEdit.findViewById(R.id.buttonCancel).performClick();
        // Cancel clears the lock in the database without saving any values.
        idle();
        String row = "sheet_values/" + enterpriseId() + "/" + sheetId + "/" + first;
        assertEquals(Arrays.<Object>asList("false", ""), Arrays.asList(value(row + "/is_locked"), value(row + "/locked_by_user")));
        // With the lock gone, Bob's tap opens the row dialog, whose neutral button is Edit.
        assertEquals(app.getString(R.string.edit), tapRow(preview, 0).getActionButton(DialogAction.NEUTRAL).getText().toString());
    }

    /**
     * Code must be unique across rows, but a row may keep its own value; Qty must parse as a
     * number.
     */
    @Test
    public void rowEditorRefusesAnotherRowsUniqueValueAndAWrongNumberButKeepsItsOwnValue() {
        EnterpriseEditRowActivity edit = editRow(openPreview(), 0);
        EditText code = edit.findViewById(1);
        // "A2" is already held by the other row, so Update must refuse it.
        code.setText("A2");
        edit.findViewById(R.id.buttonUpdate).performClick();
        idle();
        // The refusal appears as the field's error, the editor stays open and the stored Code is
        // still A1.
        assertEquals(app.getString(R.string.msg_enter_unique_value), code.getError().toString());
        assertFalse(edit.isFinishing());
        String row = "sheet_values/" + enterpriseId() + "/" + sheetId + "/" + first;
        assertEquals("A1", value(row + "/" + columnIds(sheetId).get(0)));

        // Restoring the row's own value passes the unique check, which isolates the number check
        // on "7x".
        code.setText("A1");
        EditText qty = edit.findViewById(2);
        qty.setText("7x");
        edit.findViewById(R.id.buttonUpdate).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_enter_number_only_validation), qty.getError().toString());
        assertFalse(edit.isFinishing());

        // Once both values are valid, Update finishes the editor and writes both cells.
        qty.setText("7");
        edit.findViewById(R.id.buttonUpdate).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.<Object>asList("A1", "7"), Arrays.asList(value(row + "/" + columnIds(sheetId).get(0)), value(row + "/" + columnIds(sheetId).get(1))));
    }

    /**
     * Exercises the adapter alone with rows of different lengths, passing one row's view back in
     * as the convertView for the other.
     */
    @Test
    public void aRecycledRowViewShowsTheCellsOfItsNewRow() {
        ArrayList<RowList> rows = new ArrayList<>();
        for (String[] values : new String[][]{{"A1"}, {"A2", "2", "Green"}}) {
            RowList row = new RowList();
            row.setRowValues(new ArrayList<>(Arrays.asList(values)));
            rows.add(row);
        }
        TableRowEnterpriseAdapter adapter = new TableRowEnterpriseAdapter(app, R.layout.list_item_row, rows);
        ListView list = new ListView(app);
        // Row 1's view is built on top of row 0's view, so it must grow from one cell to three
        // column cells.
        View view = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(Arrays.asList("2", "A2", "2", "Green"), cells(view));
        // Reusing the longer view for row 0 has to drop the extra cells: the result is two texts,
        // not four.
        assertEquals(Arrays.asList("1", "A1"), cells(adapter.getView(0, view, list)));
    }

    /**
     * Built through a controller so that the test can later destroy the screen itself.
     */
    @Test
    public void aColumnRenamedWhileOpenBuildsTheTableOnceAndAClosedPreviewStopsListening() {
        sheetMenu(EnterpriseSheetFixture.enterpriseTab(), 0, R.string.item_preview_sheets);
        ActivityController<EnterprisePreviewActivity> screen = Robolectric.buildActivity(EnterprisePreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        EnterprisePreviewActivity preview = screen.get();
        // Renames Code to Item while the preview is open, which fires the column listener again.
        FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId()).child(sheetId)
                .child(columnIds(sheetId).get(0)).child("column_name").setValue("Item");
        idle();
        LinearLayout header = preview.findViewById(R.id.linearLayoutForHeaderRow);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            titles.add(((TextView) header.getChildAt(i)).getText().toString());
        }
        // Exactly one header of four titles means the rebuild replaced the table rather than
        // adding a second header.
        assertEquals(Arrays.asList(app.getString(R.string.msg_last_updated_by), "S.NO", "Item", "Qty"), titles);
        assertEquals(Arrays.asList("1", "A1", "1"), cells(preview, 0));

        // Leaving the screen: a row added later no longer reaches its list.
        ListView list = preview.findViewById(R.id.listView);
        // Destroying the preview has to detach its row listener; after that a third row leaves the
        // list at two entries.
        screen.pause().stop().destroy();
        addRow(sheetId, "A3", "3");
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * A scan result is written into the focused field of the row editor.
     */
    @Test
    public void aScanIntoAFilledFieldOfTheRowEditorReplacesItsValue() {
        EnterpriseEditRowActivity edit = editRow(openPreview(), 0);
        // Field 1 (Code) already holds A1, and the scan has to replace that text rather than add
        // to it.
        edit.findViewById(1).requestFocus();
        edit.findViewById(R.id.fabScan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(edit).getNextStartedActivityForResult();
        // The scanner's answer comes back through onActivityResult with the code in the
        // SCAN_RESULT extra.
        shadowOf(edit).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B9"));
        assertEquals("B9", ((EditText) edit.findViewById(1)).getText().toString());
    }

    /** The Preview item of the sheet's menu on the Enterprise tab. */
    private EnterprisePreviewActivity openPreview() {
        // Opens the menu of the sheet at position 0 and picks the item labelled with the preview
        // string.
        sheetMenu(EnterpriseSheetFixture.enterpriseTab(), 0, R.string.item_preview_sheets);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterprisePreviewActivity.class.getName(), started.getComponent().getClassName());
        EnterprisePreviewActivity preview = Robolectric.buildActivity(EnterprisePreviewActivity.class, started).setup().get();
        idle();
        return preview;
    }

    /** Taps the row and its Edit: the row is locked for this user and the row editor opens. */
    private EnterpriseEditRowActivity editRow(EnterprisePreviewActivity preview, int position) {
        // The row dialog's neutral button is Edit, which locks the row and then starts the editor.
        tapRow(preview, position).getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterpriseEditRowActivity.class.getName(), started.getComponent().getClassName());
        EnterpriseEditRowActivity edit = Robolectric.buildActivity(EnterpriseEditRowActivity.class, started).setup().get();
        idle();
        return edit;
    }

    /**
     * Taps a list row and returns the material dialog it shows, once idle has let any database
     * read finish.
     */
    private static MaterialDialog tapRow(EnterprisePreviewActivity preview, int position) {
        shadowOf((ListView) preview.findViewById(R.id.listView)).performItemClick(position);
        idle();
        return latestDialog();
    }

    /** The texts of a preview row's cells: its number, then one per column. */
    private static List<String> cells(EnterprisePreviewActivity preview, int position) {
        // A null convertView makes the adapter build a fresh row, so the texts come from the
        // adapter's data and not from views already on screen.
        ListView rows = preview.findViewById(R.id.listView);
        return cells(rows.getAdapter().getView(position, null, rows));
    }

    /**
     * Keeps only the TextView children of linearLayoutRow, in child order; any other child is
     * skipped.
     */
    private static List<String> cells(View row) {
        LinearLayout cells = row.findViewById(R.id.linearLayoutRow);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) cells.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }
}
