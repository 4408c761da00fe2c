/*
 * Exercises the Enterprise tab's per-sheet actions against the database tree: copying a sheet
 * without and with its data, deleting it, the users dialog, and what a normal user is not offered.
 * Every test starts from the setUp state: the admin logged in and one sheet, Stock, with Item and
 * Qty columns and one row. Actions are reached through sheetMenu, which opens a row's menu and
 * taps the item with the given title. idle() then lets the writes and listeners settle before
 * snapshot and value read the tree. Two tests build MainTabActivity directly so they control its
 * lifecycle, once to recreate it and once to destroy it.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.MainScreen;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.AddUsersActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.BOB;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.addRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.columnIds;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.enterpriseId;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetMenu;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.snapshot;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Enterprise tab's own actions: copy a sheet with and without data, delete a sheet, the users dialog. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSheetListActionsTest {

    /**
     * Used to resolve string resources and to inspect started activities through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Stock sheet's id, set anew by setUp for each test.
     */
    private String sheetId;

    @Before
    public void setUp() {
        // The admin is logged in, so the sheet made next is owned by the admin.
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
        // Both columns are plain: neither scannable nor unique.
        sheetId = makeSheet("Stock", new String[]{"Item", "Text", "0", "0"}, new String[]{"Qty", "Number", "0", "0"});
        // One row, so that copying with data has something to copy.
        addRow(sheetId, "A1", "5");
    }

    @Test
    public void copiesASheetWithoutAndWithItsData() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // Copy without data opens an inline panel whose name field is prefilled with the sheet
        // name plus "_copy".
        sheetMenu(list, 0, R.string.item_copy_without_data_sheets);
        View panel = list.getView().findViewById(R.id.relativeLayoutCopySheet);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Stock_copy", ((EditText) list.getView().findViewById(R.id.editTextSheetName)).getText().toString());
        list.getView().findViewById(R.id.buttonSubmitCopySheet).performClick();
        idle();
        sheetMenu(list, 0, R.string.item_copy_with_data_sheets);
        ((EditText) list.getView().findViewById(R.id.editTextSheetName)).setText("Stock full");
        // The second copy is submitted under the name typed in, replacing the suggested one.
        list.getView().findViewById(R.id.buttonSubmitCopySheet).performClick();
        idle();

        List<String> names = new ArrayList<>();
        List<String> copies = new ArrayList<>();
        // Sheets come back in key order; push keys follow creation order, so the original is
        // listed first, then the two copies.
        for (DataSnapshot sheet : snapshot("sheets/" + enterpriseId()).getChildren()) {
            names.add((String) sheet.child("sheet_name").getValue());
            // Every sheet, copies included, carries the same owner fields as makeSheet wrote and
            // is unlocked.
            assertEquals(Arrays.<Object>asList("Ann Lee", "ann@acme,test", false),
                    Arrays.asList(sheet.child("owner_name").getValue(), sheet.child("owner_id").getValue(), sheet.child("is_locked").getValue()));
            // Any key other than the original's is a copy: copies.get(0) is the copy without data
            // and copies.get(1) the copy with data.
            if (!sheet.getKey().equals(sheetId)) {
                copies.add(sheet.getKey());
            }
        }
        assertEquals(Arrays.asList("Stock", "Stock_copy", "Stock full"), names);
        for (String copy : copies) {
            // The copies reuse the original's column ids rather than new keys.
            assertEquals(columnIds(sheetId), columnIds(copy));
            assertEquals(Arrays.asList("Item", "Qty"), Arrays.asList(value("sheet_columns/" + enterpriseId() + "/" + copy + "/" + columnIds(sheetId).get(0) + "/column_name"),
                    value("sheet_columns/" + enterpriseId() + "/" + copy + "/" + columnIds(sheetId).get(1) + "/column_name")));
        }
        // The copy without data has no sheet_values node at all.
        assertNull(value("sheet_values/" + enterpriseId() + "/" + copies.get(0)));
        // The copy with data holds the same row tree as the original, with the same row keys and
        // values.
        assertEquals(value("sheet_values/" + enterpriseId() + "/" + sheetId), value("sheet_values/" + enterpriseId() + "/" + copies.get(1)));
        assertEquals(View.GONE, list.getView().findViewById(R.id.relativeLayoutCopySheet).getVisibility());
        // The new sheet appears as the third row of the list.
        assertEquals("Stock full", ((TextView) sheetRow(list, 2).findViewById(R.id.textViewSheetName)).getText().toString());
    }

    @Test
    public void deletesASheetWithItsColumnsAndRows() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // The delete item asks for confirmation in a dialog, and its positive button confirms.
        sheetMenu(list, 0, R.string.item_delete_sheets);
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // The sheet, its columns and its rows are all removed.
        assertNull(value("sheets/" + enterpriseId() + "/" + sheetId));
        assertNull(value("sheet_columns/" + enterpriseId() + "/" + sheetId));
        assertNull(value("sheet_values/" + enterpriseId() + "/" + sheetId));
        // With the only sheet gone, the list shows its empty panel.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.relativeLayoutNoSheet).getVisibility());
    }

    @Test
    public void usersDialogListsTheEnterprisesUsersAndLetsTheAdminAddMore() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // Tapping a row's shared-with area opens a dialog listing the enterprise's users.
        sheetRow(list, 0).findViewById(R.id.linearLayoutSharedWith).performClick();
        idle();
        AlertDialog users = latestDialog();
        // The users appear in the order the fixture created them, the admin first.
        assertEquals(Arrays.asList("Ann Lee", "Bob"), userNames(users));
        // For the admin, the positive button leads to AddUsersActivity.
        users.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AddUsersActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNormalUserGetsNoDeleteAndNoAddUsers() {
        // Switches the session to the normal user; the sheet is still owned by the admin.
        EnterpriseSheetFixture.logIn(BOB);
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        List<String> menu = EnterpriseSheetFixture.sheetMenuTitles(list, 0);
        assertTrue(menu.contains(app.getString(R.string.item_copy_with_data_sheets)));
        assertFalse(menu.contains(app.getString(R.string.item_delete_sheets)));
        ((Dialog) latestDialog()).dismiss();
        sheetRow(list, 0).findViewById(R.id.linearLayoutSharedWith).performClick();
        idle();
        AlertDialog users = latestDialog();
        assertEquals(Arrays.asList("Ann Lee", "Bob"), userNames(users));
        // For a normal user the positive button only says okay, and no negative button is shown.
        assertEquals(app.getString(R.string.okay), users.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(users.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCreateButtonStaysHiddenForANormalUser() {
        // With no sheet there is no list to scroll, whose scroll listener hides the button again.
        FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId()).removeValue();
        // The sheets are removed first, because the list's scroll listener would otherwise hide
        // the button and the test could pass whatever the role rule did.
        EnterpriseSheetFixture.logIn(BOB);
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.relativeLayoutNoSheet).getVisibility());
        // The create button must not be visible to a normal user.
        assertFalse(list.getView().findViewById(R.id.filterFloatingActionButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theListStillShowsTheSheetsAfterARotation() {
        // The "tab" extra opens the Enterprise tab directly.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("tab", "tab3")).setup();
        idle();
        // Recreates the activity, as a rotation would.
        main.recreate();
        idle();
        // The fragment is fetched from the new activity instance.
        EnterpriseSheetListFragment list = MainScreen.page(main.get(), EnterpriseSheetListFragment.class);
        assertEquals("Stock", ((TextView) sheetRow(list, 0).findViewById(R.id.textViewSheetName)).getText().toString());
    }

    @Test
    public void afterADeleteAClosedTabNoLongerFollowsTheSheets() {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("tab", "tab3")).setup();
        idle();
        EnterpriseSheetListFragment list = MainScreen.page(main.get(), EnterpriseSheetListFragment.class);
        sheetMenu(list, 0, R.string.item_delete_sheets);
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        View noSheet = list.getView().findViewById(R.id.relativeLayoutNoSheet);
        assertEquals(View.VISIBLE, noSheet.getVisibility());
        main.pause().stop().destroy();
        // A new sheet is written only after the tab has been destroyed.
        makeSheet("Later", new String[]{"Item", "Text", "0", "0"});

        // The destroyed tab's view keeps its empty panel, so its listener no longer reacts to
        // sheet changes.
        assertEquals(View.VISIBLE, noSheet.getVisibility());
    }

    private static List<String> userNames(AlertDialog users) {
        // Each child of the holder may be a user row; children without a user-name view are
        // skipped.
        LinearLayout holder = users.findViewById(R.id.linearLayoutTextHolder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            TextView name = holder.getChildAt(i).findViewById(R.id.textViewUserName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
