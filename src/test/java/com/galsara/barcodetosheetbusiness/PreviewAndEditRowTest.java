/*
 * Tests of the preview of a Standard sheet and of editing one row from it. The preview is expected
 * to show a serial-number column before the sheet's own columns. A long press on a row starts
 * EditRowActivity with the row's form id and list position. Saving the edit writes to the stored
 * sheet and starts a fresh preview that shows the new values. A separate test reuses a single row
 * view across rows of different lengths, so cells left over from a longer row would show up.
 * texts() flattens a view tree into its shown strings so each row can be compared as a list.
 */
package com.galsara.barcodetosheetbusiness;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.activities.EditRowActivity;
import com.galsara.barcodetosheetbusiness.activities.PreviewSheet2Activity;
import com.galsara.barcodetosheetbusiness.adapters.TableRowListAdapter;
import com.galsara.barcodetosheetbusiness.classes.RowList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static com.galsara.barcodetosheetbusiness.StandardSheetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview a Standard sheet and edit one row from it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndEditRowTest {

    @Before
    public void setUp() {
        signIn();
    }

    /**
     * Builds the preview screen and makes its rows readable by the test.
     */
    private static PreviewSheet2Activity preview(Intent intent) {
        PreviewSheet2Activity screen = Robolectric.buildActivity(PreviewSheet2Activity.class, intent).setup().get();
        // Runs the work posted to the main looper, so the rows are loaded before the list is read.
        shadowOf(getMainLooper()).idle();
        // populateItems makes the ListView create its child views, so getChildAt returns real rows
        // instead of null.
        shadowOf((ListView) screen.findViewById(R.id.listView)).populateItems();
        return screen;
    }

    /** The texts shown in a view tree, in layout order. */
    private static ArrayList<String> texts(View view) {
        // Walks the tree depth-first. Subclasses of TextView such as EditText and Button count as
        // text and are not searched further. Any other view that is not a group adds nothing.
        ArrayList<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void previewShowsRowsAndLongPressEditsOneRow() {
        // Two rows in the fixture's columns Code, Name and Qty.
        String id = makeSheet(new String[]{"A1", "Apple", "3"}, new String[]{"B2", "Pear", "5"});
        PreviewSheet2Activity screen = preview(sheetIntent(PreviewSheet2Activity.class, id));
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(list("S.NO", "Code", "Name", "Qty"), texts(screen.findViewById(R.id.linearLayoutForHeaderRow)));
        // The first cell is the 1-based serial number: row 0 shows "1".
        assertEquals(list("1", "A1", "Apple", "3"), texts(list.getChildAt(0)));
        assertEquals(list("2", "B2", "Pear", "5"), texts(list.getChildAt(1)));

        // Long-presses list position 1 (the Pear row). Form id and position are both checked
        // because they differ for this row: form id "2" against position "1".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditRowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("formId"));
        assertEquals("1", open.getStringExtra("position"));

        EditRowActivity edit = Robolectric.buildActivity(EditRowActivity.class, open).setup().get();
        // The edit form is filled with the chosen row's values only, without the serial number.
        assertEquals(list("B2", "Pear", "5"), valuesOf(edit));
        ((EditText) edit.findViewById(2)).setText("Red pear");
        ((EditText) edit.findViewById(3)).setText("6");
        // Fields 2 and 3 hold the Name and Qty columns, because form field view ids equal 1-based
        // column numbers.
        edit.findViewById(R.id.buttonUpdate).performClick();

        // Only the edited row changes, and the Apple row stays as it was.
        assertEquals(list(list("A1", "Apple", "3"), list("B2", "Red pear", "6")), rows(id));
        assertTrue(edit.isFinishing());
        // Besides finishing, the edit screen starts a new preview. Building a preview from that
        // intent shows the updated row.
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewSheet2Activity.class.getName(), back.getComponent().getClassName());
        ListView shown = preview(back).findViewById(R.id.listView);
        assertEquals(list("2", "B2", "Red pear", "6"), texts(shown.getChildAt(1)));
    }

    @Test
    public void recycledRowShowsOnlyTheCellsOfTheRowItNowShows() {
        ArrayList<RowList> rows = new ArrayList<>();
        // The first row has two values and the second has three, so the cell counts differ between
        // them.
        for (String[] values : new String[][]{{"A1", "Apple"}, {"B2", "Pear", "5"}}) {
            RowList row = new RowList();
            row.setRowValues(list(values));
            row.setFormId(values[0]);
            rows.add(row);
        }
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        TableRowListAdapter adapter = new TableRowListAdapter(parent.getContext(), R.layout.list_item_row, rows, "");
        // A view made for row 0 is reused for row 1 (four texts with the serial number) and then
        // reused again for row 0. The last check expects three texts, so Pear's "5" cell must not
        // remain.
        View recycled = adapter.getView(0, null, parent);
        assertEquals(list("2", "B2", "Pear", "5"), texts(adapter.getView(1, recycled, parent)));
        assertEquals(list("1", "A1", "Apple"), texts(adapter.getView(0, recycled, parent)));
    }

    /**
     * Reads the edit form's fields in the order the fixture's editTexts returns them.
     */
    private static ArrayList<String> valuesOf(EditRowActivity edit) {
        ArrayList<String> values = new ArrayList<>();
        for (EditText field : editTexts(edit.findViewById(R.id.linearLayoutForm))) {
            values.add(field.getText().toString());
        }
        return values;
    }
}
