/*
 * Robolectric tests drive CreateNewSheetActivity and EditSheetActivity through their views and the
 * done menu item, then read back what was stored. table_sheets holds the sheet names, the
 * fixture's columnNames holds the column titles, and dynamic_tables holds the physical
 * "Sheet_<id>" table, whose columns are _id plus field_N. Every test first calls the fixture's
 * signIn. makeSheet() gives a "Stock" sheet with columns Code, Name and Qty, which the edit test's
 * assertions bear out. Column fields added with the floating button show up as EditTexts inside
 * linearLayoutForm, after the separate first-column field.
 */
package com.galsara.barcodetosheetbusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.activities.CreateNewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.EditSheetActivity;
import com.galsara.barcodetosheetbusiness.classes.Sheets;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static com.galsara.barcodetosheetbusiness.StandardSheetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a Standard sheet and edit its structure. */
@RunWith(RobolectricTestRunner.class)
public class CreateAndEditSheetTest {

    /**
     * Context used to build intents, look up strings and query the databases.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test so every one starts from the fixture's signed-in state.
        signIn();
    }

    private CreateNewSheetActivity openCreate() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(CreateNewSheetActivity.class, new Intent(app, CreateNewSheetActivity.class)).setup().get();
    }

    /** Taps the add-column button n times and returns the added column fields. */
    private static ArrayList<EditText> addColumns(Activity screen, int n) {
        // The clicks only queue the new column rows; idling the main looper builds them before the
        // form is read.
        for (int i = 0; i < n; i++) {
            screen.findViewById(R.id.filterFloatingActionButton).performClick();
        }
        shadowOf(getMainLooper()).idle();
        // Returns every added column field in the form, not only the n just added. After two
        // earlier additions, a call with n = 1 returns three fields.
        return editTexts(screen.findViewById(R.id.linearLayoutForm));
    }

    @Test
    public void createSavesSheetColumnsAndItsTable() {
        CreateNewSheetActivity screen = openCreate();
        ((EditText) screen.findViewById(R.id.editTextSheetName)).setText("Stock");
        ((EditText) screen.findViewById(R.id.editTextColumnName)).setText("Code");
        // Together with editTextColumnName this makes four columns before one is closed.
        ArrayList<EditText> added = addColumns(screen, 3);
        added.get(0).setText("Name");
        added.get(1).setText("Dropped");
        added.get(2).setText("Qty");
        // a row closed before saving is not saved
        ((View) added.get(1).getParent()).findViewById(R.id.imageViewCloseFragment).performClick();
        shadowOf(getMainLooper()).idle();

        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertEquals(app.getString(R.string.msg_sheet_created_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        ArrayList<Sheets> sheets = table_sheets.fetchAllSheets(app, "All");
        assertEquals(1, sheets.size());
        assertEquals("Stock", sheets.get(0).getSheet_name());
        String id = sheets.get(0).getId();
        // Only the three remaining titles are stored, in form order.
        assertEquals(list("Code", "Name", "Qty"), columnNames(id));
        // Each saved column gets field_1, field_2, field_3 in order; the closed "Dropped" row gets
        // no table column.
        assertEquals(list("_id", "field_1", "field_2", "field_3"), dynamic_tables.getTableColumns(app, "Sheet_" + id));
    }

    @Test
    public void emptyDuplicateOrSlashNamesAndEmptyColumnsAreRefused() {
        // The existing "Stock" sheet is what makes the duplicate-name check fire below.
        makeSheet();
        CreateNewSheetActivity screen = openCreate();
        EditText name = screen.findViewById(R.id.editTextSheetName);
        EditText first = screen.findViewById(R.id.editTextColumnName);
        EditText added = addColumns(screen, 1).get(0);
        first.setText("Code");
        added.setText("Qty");

        // A blank of spaces counts as empty, so the name is trimmed before the required check.
        name.setText("  ");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.msg_required_validation), name.getError().toString());

        name.setText("Stock");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.msg_sheet_name_already_exists), name.getError().toString());

        name.setText("In/Out");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.msg_special_character_not_allowed_validation), name.getError().toString());

        name.setText("Tools");
        // An otherwise valid sheet with an empty added column still fails, and the error sits on
        // that column's field.
        added.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.msg_required_validation), added.getError().toString());

        assertFalse(screen.isFinishing());
        // Nothing from these attempts was stored; the only sheet is the one makeSheet made.
        assertEquals(1, table_sheets.fetchAllSheets(app, "All").size());
    }

    @Test
    public void atMostTwentyColumnsCanBeAdded() {
        CreateNewSheetActivity screen = openCreate();
        // Of 21 taps only 20 add a field; the 21st shows the limit toast instead. The first-column
        // field is not counted in the 20.
        assertEquals(20, addColumns(screen, 21).size());
        assertEquals(app.getString(R.string.max_column_limitation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editRenamesAddsAndDeletesColumnsKeepingRows() {
        // Two rows over the columns Code, Name and Qty.
        String id = makeSheet(new String[]{"A1", "Apple", "3"}, new String[]{"B2", "Pear", "5"});
        EditSheetActivity screen = Robolectric.buildActivity(EditSheetActivity.class, sheetIntent(EditSheetActivity.class, id)).setup().get();
        // Idling lets the edit screen fill the form with the stored name and columns.
        shadowOf(getMainLooper()).idle();
        EditText name = screen.findViewById(R.id.editTextSheetName);
        EditText first = screen.findViewById(R.id.editTextColumnName);
        ArrayList<EditText> columns = editTexts(screen.findViewById(R.id.linearLayoutForm));
        assertEquals("Stock", name.getText().toString());
        assertEquals("Code", first.getText().toString());
        assertEquals("Name", columns.get(0).getText().toString());
        assertEquals("Qty", columns.get(1).getText().toString());

        // delete Qty: asks, then drops the column at once
        ((View) columns.get(1).getParent()).findViewById(R.id.imageViewCloseFragment).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the delete drops the column in storage at once, before any save.
        shadowOf(getMainLooper()).idle();
        assertEquals(list("Code", "Name"), columnNames(id));

        name.setText("Stores");
        first.setText("Barcode");
        columns.get(0).setText("Item");
        // With Qty gone, index 0 is the Name field and index 1 is the new one.
        addColumns(screen, 1).get(1).setText("Price");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertEquals(app.getString(R.string.msg_sheet_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Stores", table_sheets.fetchAllSheets(app, "All").get(0).getSheet_name());
        assertEquals(list("Barcode", "Item", "Price"), columnNames(id));
        // Renaming leaves field_1 and field_2 in place. Qty's field_3 is gone, and the new Price
        // column takes field_4 rather than reusing field_3.
        assertEquals(list("_id", "field_1", "field_2", "field_4"), dynamic_tables.getTableColumns(app, "Sheet_" + id));
        ArrayList<ArrayList<String>> rows = rows(id);
        // Existing rows keep their values under the renamed columns; the new column is null in
        // every row.
        assertEquals(list("A1", "Apple", null), rows.get(0));
        assertEquals(list("B2", "Pear", null), rows.get(1));
    }

    @Test
    public void columnsAddedBeforeARotationAreKeptAndSaved() {
        // The controller is kept so the activity can be recreated, as happens on rotation.
        ActivityController<CreateNewSheetActivity> controller = Robolectric.buildActivity(CreateNewSheetActivity.class,
                new Intent(app, CreateNewSheetActivity.class)).setup();
        CreateNewSheetActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.editTextSheetName)).setText("Stock");
        ((EditText) screen.findViewById(R.id.editTextColumnName)).setText("Code");
        ArrayList<EditText> added = addColumns(screen, 2);
        added.get(0).setText("Name");
        added.get(1).setText("Qty");

        // recreate() destroys the activity and builds a new one with saved state. The two typed
        // rows come back, so adding one more gives three fields.
        screen = controller.recreate().get();
        added = addColumns(screen, 1);
        assertEquals(3, added.size());
        added.get(2).setText("Price");
        ((View) added.get(0).getParent()).findViewById(R.id.imageViewCloseFragment).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertTrue(screen.isFinishing());
        assertEquals(list("Code", "Qty", "Price"), columnNames(table_sheets.fetchAllSheets(app, "All").get(0).getId()));
    }

    @Test
    public void editKeepsItsRowsThroughARotation() {
        String id = makeSheet(new String[]{"A1", "Apple", "3"});
        ActivityController<EditSheetActivity> controller = Robolectric.buildActivity(EditSheetActivity.class, sheetIntent(EditSheetActivity.class, id)).setup();
        shadowOf(getMainLooper()).idle();
        // Index 2 is the new field, after the loaded Name and Qty.
        addColumns(controller.get(), 1).get(2).setText("Price");

        // The unsaved Price field and its text survive the recreation along with the loaded
        // columns.
        EditSheetActivity screen = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        ArrayList<EditText> columns = editTexts(screen.findViewById(R.id.linearLayoutForm));
        assertEquals(3, columns.size());
        assertEquals("Price", columns.get(2).getText().toString());
        columns.get(0).setText("Item");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        // Index 0 was Name and is now Item; Price is appended after Qty.
        assertEquals(list("Code", "Item", "Qty", "Price"), columnNames(id));
        // The stored row keeps its values and gets null in the new column.
        assertEquals(list(list("A1", "Apple", "3", null)), rows(id));
    }
}
