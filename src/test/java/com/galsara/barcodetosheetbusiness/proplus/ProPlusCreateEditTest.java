/*
 * Drives the Pro+ sheet create and edit screens through Robolectric, tapping views and dialogs as
 * a user would, then checks what was saved in the sheet, column and option tables and in the
 * sheet's own data table. setUp signs in before each test. openCreate builds the create screen,
 * and the column helpers fill one row of linearLayoutForm, adding a row with the + button when the
 * index is just past the last row. A column type is chosen by spinner position; going by the
 * assertions, 2 saves Number, 3 saves Number - Not Null, 4 saves Dropdown and opens the option
 * editor, 6 saves Pictures and first offers the picture pack, and 0 leaves Text. editColumns,
 * column and selectType are public static and take any Activity that has these view ids.
 */
package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.PlayStore;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewInventorySheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEditActivity;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.createSheet;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.idle;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.select;
import static com.galsara.barcodetosheetbusiness.proplus.ProPlusFixture.sheetIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing a Pro+ sheet (CreateNewInventorySheetActivity, InventorySheetEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProPlusCreateEditTest {

    /**
     * Serves as the source of string resources, as the shadow that records started activities, and
     * as the context for database helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the signed-in state that signIn sets
        // up.
        ProPlusFixture.signIn();
    }

    @Test
    public void createSheetWithTypedColumnsFromTheProTab() {
        // The Pro tab's floating button shows an options dialog, and the first entry in its list
        // starts the create screen.
        ProPlusFixture.proTab().findViewById(R.id.filterFloatingActionButton).performClick();
        idle();
        MaterialDialog options = latestDialog();
        options.getRecyclerView().getChildAt(0).performClick();
        // Robolectric only records the start, so the intent is read back from the application
        // shadow and the screen is built by hand with it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateNewInventorySheetActivity.class.getName(), started.getComponent().getClassName());
        CreateNewInventorySheetActivity create = Robolectric.buildActivity(CreateNewInventorySheetActivity.class, started).setup().get();
        idle();
        ((EditText) create.findViewById(R.id.editTextSheetName)).setText("Stock");
        // Type 0 skips selectType, so this row stays Text; the two ticked boxes are saved as
        // is_scannable 1 and is_unique 1.
        View item = column(create, 0, "Item", 0);
        ((CheckBox) item.findViewById(R.id.checkboxIsScannable)).setChecked(true);
        ((CheckBox) item.findViewById(R.id.checkboxIsUnique)).setChecked(true);
        // Position 2 is saved as Number.
        column(create, 1, "Qty", 2);
        // Position 4 is Dropdown; selecting it opens the option editor dialog that the next lines
        // fill.
        column(create, 2, "Colour", 4);
        // The option editor opens; the option whose field has focus (the added one) becomes the default.
        View editor = ((MaterialDialog) latestDialog()).getCustomView();
        ((EditText) editor.findViewById(R.id.editTextColumnNameFragment)).setText("Red");
        // The + button adds a second option field, which becomes child 1 of linearLayout and gets
        // Green; as the field in focus, Green is saved with isDefault 1 and Red with 0.
        editor.findViewById(R.id.floatingActionButtonNewOption).performClick();
        ((EditText) ((LinearLayout) editor.findViewById(R.id.linearLayout)).getChildAt(1)).setText("Green");
        // Saving the editor keeps the options with the column, and action_done then saves the
        // whole sheet.
        editor.findViewById(R.id.buttonSaveDropDownOption).performClick();
        shadowOf(create).clickMenuItem(R.id.action_done);

        // A finishing screen means the save passed validation.
        assertTrue(create.isFinishing());
        List<String> sheet = select("SELECT _id, google_sheet_id FROM table_inventory_sheets WHERE sheet_name = 'Stock'").get(0);
        // With no Google sheet linked, google_sheet_id is stored as an empty string.
        assertEquals("", sheet.get(1));
        List<List<String>> columns = select("SELECT _id, column_name, column_type, is_scannable, is_unique "
                + "FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", sheet.get(0));
        // subList(1, 5) drops the _id, so only name, type, scannable and unique are compared.
        assertEquals(Arrays.asList("Item", "Text", "1", "1"), columns.get(0).subList(1, 5));
        assertEquals(Arrays.asList("Qty", "Number", "0", "0"), columns.get(1).subList(1, 5));
        assertEquals(Arrays.asList("Colour", "Dropdown", "0", "0"), columns.get(2).subList(1, 5));
        assertEquals(Arrays.asList(Arrays.asList("Red", "0"), Arrays.asList("Green", "1")),
                select("SELECT column_value, isDefault FROM table_inventory_sheets_columns_type WHERE column_id = ? ORDER BY _id", columns.get(2).get(0)));
        // The data table is Inventory_ plus the sheet _id, with _id followed by one field_ column
        // per sheet column in order; for sheet 1 with columns 1, 2 and 3 that is Inventory_1
        // holding _id, field_1, field_2, field_3.
        assertEquals(Arrays.asList("_id", "field_" + columns.get(0).get(0), "field_" + columns.get(1).get(0), "field_" + columns.get(2).get(0)),
                dynamic_inventory_tables.getTableColumns(app, "Inventory_" + sheet.get(0)));
    }

    @Test
    public void optionEditorCancelledOnceSavesTheOptionsOfItsNextOpening() {
        CreateNewInventorySheetActivity create = openCreate();
        ((EditText) create.findViewById(R.id.editTextSheetName)).setText("Stock");
        // Picking Dropdown opens the editor, which the next line cancels with no option typed.
        View colour = column(create, 0, "Colour", 4);
        ((MaterialDialog) latestDialog()).getCustomView().findViewById(R.id.buttonCancelDropDownOption).performClick();
        idle();
        // Cancelling the editor puts the spinner back on Text.
        assertEquals("Text", ((Spinner) colour.findViewById(R.id.spinnerColumnType)).getSelectedItem());
        // Picking Dropdown again reopens the editor; Red typed there is saved and the dialog
        // closes.
        selectType(colour, 4);
        MaterialDialog options = latestDialog();
        ((EditText) options.getCustomView().findViewById(R.id.editTextColumnNameFragment)).setText("Red");
        options.getCustomView().findViewById(R.id.buttonSaveDropDownOption).performClick();
        assertFalse(options.isShowing());
        shadowOf(create).clickMenuItem(R.id.action_done);

        assertTrue(create.isFinishing());
        // Only the option from the second opening reaches the options table; the cancelled opening
        // leaves no row.
        assertEquals(Arrays.asList(Arrays.asList("Red")), select("SELECT column_value FROM table_inventory_sheets_columns_type"));
    }

    @Test
    public void saveRefusesATakenSheetNameAndAnUnnamedColumn() {
        // Seeds a sheet named Stock, so the same name typed next is taken.
        createSheet("Stock", "", new String[][]{{"Item", "Text", "0", "0"}});
        CreateNewInventorySheetActivity create = openCreate();
        EditText sheetName = create.findViewById(R.id.editTextSheetName);
        sheetName.setText("Stock");
        // Row 0 of the fresh form is already present but has no name typed.
        shadowOf(create).clickMenuItem(R.id.action_done);

        // The save is refused and the screen stays open, with both errors set in the same pass.
        assertFalse(create.isFinishing());
        assertEquals(app.getString(R.string.msg_sheet_name_already_exists), sheetName.getError().toString());
        assertEquals(app.getString(R.string.msg_required_validation),
                ((EditText) column(create, 0).findViewById(R.id.editTextColumnNameFragment)).getError().toString());
        // Only the seeded sheet exists, so nothing was written.
        assertEquals(1, select("SELECT _id FROM table_inventory_sheets").size());
    }

    @Test
    public void picturesTypeOffersThePicturePackAndNothingIsBought() {
        CreateNewInventorySheetActivity create = openCreate();
        // Without the pack bought, Pictures shows an offer dialog and the spinner returns to Text
        // at once.
        Spinner type = column(create, 0, "Photo", 6).findViewById(R.id.spinnerColumnType);

        MaterialDialog offer = latestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.buy), offer.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Text", type.getSelectedItem());
        // Buy starts a purchase flow, recorded as an intent sender request with request code 787.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(787, shadowOf(create).getLastIntentSenderRequest().requestCode);
        // The purchase step ends RESULT_CANCELED here, so the type stays Text and the purchase
        // flag stays unset.
        assertEquals(Activity.RESULT_CANCELED, PlayStore.runPurchaseStep(create));
        assertEquals("Text", type.getSelectedItem());
        assertFalse(LocalSharedPrefs.getIsPicturePurchase(app));
    }

    @Test
    public void restoreInThePicturePackDialogGivesBackAnOwnedPack() {
        // With nothing owned, Restore shows pack_not_restored and leaves the flag false.
        restorePicturePack();
        assertEquals(app.getString(R.string.pack_not_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(LocalSharedPrefs.getIsPicturePurchase(app));

        // Once the picture SKU is paid for, the same Restore flow finds it and sets the flag.
        PlayStore.pay(app.getString(R.string.sku_picture_purchase));
        restorePicturePack();
        assertEquals(app.getString(R.string.purchase_restored), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalSharedPrefs.getIsPicturePurchase(app));
    }

    /**
     * Opens a fresh create screen on each call, picks Pictures on row 0 and taps the offer's
     * neutral Restore button.
     */
    private void restorePicturePack() {
        column(openCreate(), 0, "Photo", 6);
        MaterialDialog offer = latestDialog();
        assertEquals(app.getString(R.string.restore), offer.getActionButton(DialogAction.NEUTRAL).getText().toString());
        offer.getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
    }

    @Test
    public void boughtPicturePackKeepsThePicturesType() {
        PlayStore.pay();
        CreateNewInventorySheetActivity create = openCreate();
        ((EditText) create.findViewById(R.id.editTextSheetName)).setText("Stock");
        View photo = column(create, 0, "Photo", 6);
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(787, shadowOf(create).getLastIntentSenderRequest().requestCode);
        // Delivers the purchase result for request 787, with INAPP_PURCHASE_DATA whose productId
        // is the picture SKU; this is what sets the picture purchase flag.
        shadowOf(create).callOnActivityResult(787, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + app.getString(R.string.sku_picture_purchase) + "\"}"));
        assertTrue(LocalSharedPrefs.getIsPicturePurchase(app));

        // With the pack owned, picking Pictures again keeps it, and it is saved as Pictures.
        selectType(photo, 6);
        shadowOf(create).clickMenuItem(R.id.action_done);
        assertEquals(Arrays.asList(Arrays.asList("Photo", "Pictures")), select("SELECT column_name, column_type FROM table_inventory_sheets_columns"));
    }

    @Test
    public void editSheetRenamesAddsChangesAndDeletesColumns() {
        // On a fresh database the four columns get _id 1 to 4; the assertions below rely on those
        // ids.
        String id = createSheet("Stock", "", new String[][]{{"Item", "Text", "1", "1"}, {"Qty", "Number", "0", "0"},
                {"Colour", "Dropdown", "0", "0"}, {"Email", "E-mail", "0", "0"}});
        // Adds one data row with a value for each column, so the edit has existing data to carry
        // over.
        ProPlusFixture.addRow(id, "A1", "5", "Green", "a@b.co");
        InventorySheetEditActivity edit = Robolectric.buildActivity(InventorySheetEditActivity.class,
                sheetIntent(InventorySheetEditActivity.class, id, "Stock", "")).setup().get();
        idle();
        editColumns(edit);

        assertTrue(edit.isFinishing());
        assertEquals("Stock 2", select("SELECT sheet_name FROM table_inventory_sheets WHERE _id = ?", id).get(0).get(0));
        // Email, id 4, is gone, Qty is renamed Quantity with the Not Null number type, and the new
        // Notes column takes the next id, 5.
        assertEquals(Arrays.asList(Arrays.asList("1", "Item", "Text", "1", "1"), Arrays.asList("2", "Quantity", "Number - Not Null", "0", "0"),
                Arrays.asList("3", "Colour", "Dropdown", "0", "0"), Arrays.asList("5", "Notes", "Text", "0", "0")),
                select("SELECT _id, column_name, column_type, is_scannable, is_unique FROM table_inventory_sheets_columns WHERE sheet_id = ? ORDER BY _id", id));
        // The Colour column's options, Red and Green with Green as default, are still attached to
        // column 3 after the edit.
        assertEquals(Arrays.asList(Arrays.asList("Red", "0"), Arrays.asList("Green", "1")),
                select("SELECT column_value, isDefault FROM table_inventory_sheets_columns_type WHERE column_id = 3 ORDER BY _id"));
        // The existing row keeps Item, quantity and Colour; the Email value is gone with its
        // column, and the new Notes column reads null.
        assertEquals(Arrays.asList(Arrays.asList("1", "A1", "5", "Green", null)), select("SELECT * FROM \"Inventory_" + id + "\""));
    }

    /**
     * On a sheet editor of four columns: renames the sheet "Stock 2" and column 1 "Quantity" of
     * type position 3, deletes column 3 (confirmed), adds a column "Notes" and saves.
     */
    public static void editColumns(Activity edit) {
        ((EditText) edit.findViewById(R.id.editTextSheetName)).setText("Stock 2");
        ((EditText) column(edit, 1).findViewById(R.id.editTextColumnNameFragment)).setText("Quantity");
        // Type position 3 is saved as Number - Not Null.
        selectType(column(edit, 1), 3);
        // Row 3's close icon asks for confirmation, and the positive button deletes the row,
        // leaving rows 0 to 2.
        column(edit, 3).findViewById(R.id.imageViewCloseFragment).performClick();
        idle();
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The + button appends a row, which takes index 3 now that the old row 3 is gone.
        edit.findViewById(R.id.filterFloatingActionButton).performClick();
        idle();
        ((EditText) column(edit, 3).findViewById(R.id.editTextColumnNameFragment)).setText("Notes");
        shadowOf(edit).clickMenuItem(R.id.action_done);
    }

    private CreateNewInventorySheetActivity openCreate() {
        // Builds the create screen from a plain intent, without going through the Pro tab.
        CreateNewInventorySheetActivity create = Robolectric.buildActivity(CreateNewInventorySheetActivity.class,
                new Intent(app, CreateNewInventorySheetActivity.class)).setup().get();
        idle();
        return create;
    }

    public static View column(Activity screen, int index) {
        // Returns null when index is past the last row, as getChildAt does.
        return ((LinearLayout) screen.findViewById(R.id.linearLayoutForm)).getChildAt(index);
    }

    /** Fills column row index (added with the + button when it is not there yet): its name and type position. */
    public static View column(Activity screen, int index, String name, int type) {
        // Only one row is added, so index may be at most the current row count.
        if (column(screen, index) == null) {
            screen.findViewById(R.id.filterFloatingActionButton).performClick();
            idle();
        }
        View row = column(screen, index);
        ((EditText) row.findViewById(R.id.editTextColumnNameFragment)).setText(name);
        // Type 0 leaves the spinner alone, so a new row keeps Text.
        if (type != 0) {
            selectType(row, type);
        }
        return row;
    }

    /**
     * Picks a column type as a tap on the spinner does: the listener hears it once, when the
     * spinner lays out. (Robolectric's AbsSpinner shadow also calls the listener at once for
     * setSelection(int), a second call that a device does not make.)
     */
    public static void selectType(View row, int position) {
        ((Spinner) row.findViewById(R.id.spinnerColumnType)).setSelection(position, false);
        // Dialogs that the type listener opens, such as the option editor or the pack offer, can
        // be read through latestDialog once this returns.
        idle();
    }
}
