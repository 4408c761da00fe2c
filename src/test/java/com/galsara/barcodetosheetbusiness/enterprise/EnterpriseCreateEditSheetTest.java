/*
 * Robolectric tests that drive the enterprise sheet screens the way a user would, then read back
 * what was stored under the enterprise's sheets and sheet_columns paths through the fixture's
 * snapshot helpers. Each test starts from the state set in setUp, with Ann logged in. It opens a
 * screen from the Enterprise tab or directly and fills it through the shared column helpers. It
 * calls idle after each step that posts work, so saves and list updates land before the assertions
 * run. The private helpers reshape stored column options into {name, is_default} pairs, so a whole
 * list can be compared in one assertEquals.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.activities.CreateEnterpriseSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.enterpriseId;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetMenu;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.snapshot;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.value;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusCreateEditTest.column;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusCreateEditTest.editColumns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create an enterprise sheet and edit its structure, from the Enterprise tab. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseCreateEditSheetTest {

    /**
     * The application whose shadow records the activities started by the tab's menus and dialogs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same enterprise and signed-in user.
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
    }

    @Test
    public void createSheetWithTypedColumnsFromTheEnterpriseTab() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // The floating button opens a list dialog; its first entry starts the create screen, which
        // the assertion below checks.
        list.getView().findViewById(R.id.filterFloatingActionButton).performClick();
        idle();
        ((MaterialDialog) latestDialog()).getRecyclerView().getChildAt(0).performClick();
        // The intent is replayed into buildActivity below, so the create screen gets whatever
        // extras the tab put on it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateEnterpriseSheetActivity.class.getName(), started.getComponent().getClassName());
        CreateEnterpriseSheetActivity create = Robolectric.buildActivity(CreateEnterpriseSheetActivity.class, started).setup().get();
        idle();
        ((EditText) create.findViewById(R.id.editTextSheetName)).setText("Stock");
        ((CheckBox) column(create, 0, "Item", 0).findViewById(R.id.checkboxIsScannable)).setChecked(true);
        ((CheckBox) column(create, 1, "Qty", 3).findViewById(R.id.checkboxIsUnique)).setChecked(true);
        // Type 4 makes a dropdown column, which opens the option editor; the stored types asserted
        // below pair the last argument 0 with Text, 3 with Number - Not Null, 4 with Dropdown and
        // 10 with Date (Auto-Filled).
        column(create, 2, "Colour", 4);
        // The option editor opens; the option whose field has focus (the added one) becomes the default.
        View editor = ((MaterialDialog) latestDialog()).getCustomView();
        ((EditText) editor.findViewById(R.id.editTextColumnNameFragment)).setText("Red");
        // The new-option button adds a second field at child 1 of linearLayout, which the next
        // line fills.
        editor.findViewById(R.id.floatingActionButtonNewOption).performClick();
        ((EditText) ((LinearLayout) editor.findViewById(R.id.linearLayout)).getChildAt(1)).setText("Green");
        // Saving the editor stores Red and Green on the Colour column, in that order.
        editor.findViewById(R.id.buttonSaveDropDownOption).performClick();
        column(create, 3, "Added", 10);
        // Done saves the sheet and its columns; idle lets the database writes and the tab's
        // listener run before anything is read back.
        shadowOf(create).clickMenuItem(R.id.action_done);
        idle();

        // The create screen closes itself after a successful save.
        assertTrue(create.isFinishing());
        DataSnapshot sheets = snapshot("sheets/" + enterpriseId());
        // Only the first child is read, so this relies on the new sheet being the only sheet under
        // the enterprise at this point.
        DataSnapshot sheet = sheets.getChildren().iterator().next();
        // Owner name, id and enterprise name come from the user and enterprise the fixture set up,
        // and a new sheet is stored unlocked.
        assertEquals(Arrays.asList("Stock", "Ann Lee", "ann@acme,test", false, "Acme"), Arrays.asList(sheet.child("sheet_name").getValue(),
                sheet.child("owner_name").getValue(), sheet.child("owner_id").getValue(), sheet.child("is_locked").getValue(),
                sheet.child("enterprise_name").getValue()));
        List<List<Object>> columns = new ArrayList<>();
        // Columns are compared in iteration order, so their keys must come back in the order the
        // columns were added.
        for (DataSnapshot column : snapshot("sheet_columns/" + enterpriseId() + "/" + sheet.getKey()).getChildren()) {
            // Each column record repeats its own key as id and points back to its sheet through
            // sheet_id.
            assertEquals(column.getKey(), column.child("id").getValue());
            assertEquals(sheet.getKey(), column.child("sheet_id").getValue());
            columns.add(Arrays.asList(column.child("column_name").getValue(), column.child("column_type").getValue(),
                    column.child("is_scannable").getValue(), column.child("is_unique").getValue()));
        }
        assertEquals(Arrays.asList(Arrays.<Object>asList("Item", "Text", true, false), Arrays.<Object>asList("Qty", "Number - Not Null", false, true),
                Arrays.<Object>asList("Colour", "Dropdown", false, false), Arrays.<Object>asList("Added", "Date (Auto-Filled)", false, false)), columns);
        // Index 2 is the Colour column, by the iteration order checked above.
        assertEquals(Arrays.asList(options("Red", false), options("Green", true)), optionsOf(sheet.getKey(), 2));
        // The tab's live list shows the new sheet.
        assertEquals("Stock", ((TextView) sheetRow(list, 0).findViewById(R.id.textViewSheetName)).getText().toString());
    }

    @Test
    public void editSheetRenamesChangesAddsAndDeletesColumnsFromTheRowMenu() {
        // Each array gives a name, a type and two flags as 1 or 0, which come back as is_scannable
        // and is_unique booleans.
        String id = makeSheet("Stock", new String[]{"Item", "Text", "1", "1"}, new String[]{"Qty", "Number", "0", "0"},
                new String[]{"Colour", "Dropdown", "0", "0"}, new String[]{"Email", "E-mail", "0", "0"});
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // Opens the menu of the tab's first row and picks the edit entry, which starts the edit
        // screen.
        sheetMenu(list, 0, R.string.item_edit_sheets);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterpriseEditSheetActivity.class.getName(), started.getComponent().getClassName());
        EnterpriseEditSheetActivity edit = Robolectric.buildActivity(EnterpriseEditSheetActivity.class, started).setup().get();
        idle();
        // Checks that the edit screen loaded the stored columns in order before anything is
        // changed.
        assertEquals("Colour", ((EditText) column(edit, 2).findViewById(R.id.editTextColumnNameFragment)).getText().toString());
        // editColumns drives the edit screen; the assertions below show its effect: the sheet
        // becomes Stock 2, Qty becomes Quantity of type Number - Not Null, Email is gone, Notes is
        // added as Text, and Item keeps both flags set.
        editColumns(edit);
        idle();

        assertTrue(edit.isFinishing());
        // value reads a single stored field, here the renamed sheet_name.
        assertEquals("Stock 2", value("sheets/" + enterpriseId() + "/" + id + "/sheet_name"));
        List<List<Object>> columns = new ArrayList<>();
        for (DataSnapshot column : snapshot("sheet_columns/" + enterpriseId() + "/" + id).getChildren()) {
            columns.add(Arrays.asList(column.child("column_name").getValue(), column.child("column_type").getValue(),
                    column.child("is_scannable").getValue(), column.child("is_unique").getValue()));
        }
        assertEquals(Arrays.asList(Arrays.<Object>asList("Item", "Text", true, true), Arrays.<Object>asList("Quantity", "Number - Not Null", false, false),
                Arrays.<Object>asList("Colour", "Dropdown", false, false), Arrays.<Object>asList("Notes", "Text", false, false)), columns);
        assertEquals(Arrays.asList(options("Red", false), options("Green", true)), optionsOf(id, 2));
        // list is the fragment opened before editing, so this checks that the row picks up the
        // rename live.
        assertEquals("Stock 2", ((TextView) sheetRow(list, 0).findViewById(R.id.textViewSheetName)).getText().toString());
    }

    @Test
    public void removeOptionWithNoOptionFocusedRemovesTheLastOption() {
        // Starts the create screen from an explicit intent, without going through the tab.
        CreateEnterpriseSheetActivity create = Robolectric.buildActivity(CreateEnterpriseSheetActivity.class,
                new Intent(app, CreateEnterpriseSheetActivity.class)).setup().get();
        idle();
        column(create, 0, "Colour", 4);
        View editor = ((MaterialDialog) latestDialog()).getCustomView();
        // Each option is an EditText child of this layout, in order.
        LinearLayout options = editor.findViewById(R.id.linearLayout);
        ((EditText) options.getChildAt(0)).setText("Red");
        editor.findViewById(R.id.floatingActionButtonNewOption).performClick();
        ((EditText) options.getChildAt(1)).setText("Green");
        // With a keyboard or D-pad the focus is on the remove button itself when it is pressed.
        View remove = editor.findViewById(R.id.floatingActionButtonRemoveOption);
        // requestFocus must succeed, so at the click no option field holds focus.
        assertTrue(remove.requestFocus());
        remove.performClick();

        // Green, the last option, was removed and Red is left.
        assertEquals(1, options.getChildCount());
        assertEquals("Red", ((EditText) options.getChildAt(0)).getText().toString());
    }

    /**
     * One expected option as {name, is_default}, matching the rows optionsOf returns.
     */
    private static List<Object> options(String name, boolean isDefault) {
        return Arrays.<Object>asList(name, isDefault);
    }

    /** The stored options of the sheet's column at index: {name, is_default} each. */
    private static List<List<Object>> optionsOf(String sheetId, int index) {
        List<List<Object>> options = new ArrayList<>();
        // Picks the column by its position among the sheet's columns; column_values must be stored
        // as a list of maps, or the casts below fail.
        DataSnapshot column = toList(snapshot("sheet_columns/" + enterpriseId() + "/" + sheetId).getChildren()).get(index);
        for (Object option : (List<?>) column.child("column_values").getValue()) {
            options.add(Arrays.asList(((Map<?, ?>) option).get("column_name"), ((Map<?, ?>) option).get("is_default")));
        }
        return options;
    }

    /**
     * Copies the snapshot children into a list so optionsOf can index them.
     */
    private static List<DataSnapshot> toList(Iterable<DataSnapshot> children) {
        List<DataSnapshot> list = new ArrayList<>();
        for (DataSnapshot child : children) {
            list.add(child);
        }
        return list;
    }
}
