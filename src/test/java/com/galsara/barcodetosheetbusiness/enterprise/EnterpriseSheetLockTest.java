/*
 * Robolectric tests that drive the Enterprise sheet list through its lock flow, checking both the
 * dialogs shown and the lock fields written under sheets/<enterprise>/<sheet> in the database.
 * Each test starts from setUp's state: a fixture enterprise with Ann logged in and one sheet named
 * Stock holding one row. The first test locks the sheet as Ann, opens the entry screen and the
 * structure editor, and then unlocks it. The second test locks as Ann, logs in as Bob and follows
 * him to the preview, where row taps are refused. Both tests pass through chooseCompatibilityMode
 * first, and every click is followed by idle() so that queued work runs before a dialog or
 * database value is read.
 */
package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterprisePreviewActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.ANN;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.BOB;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.addRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.enterpriseId;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.latestDialog;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.makeSheet;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetMenu;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.sheetRow;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseSheetFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock a sheet for editing and unlock it in compatibility mode; a lock held by another user. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSheetLockTest {

    /**
     * The Robolectric application; strings are resolved through it, and its shadow holds the queue
     * of started intents, each getNextStartedActivity call taking the next one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Push key of the sheet made in setUp; used to build database paths and to check the "sheetId"
     * intent extra.
     */
    private String sheetId;

    @Before
    public void setUp() {
        EnterpriseSheetFixture.enterpriseWithAnnLoggedIn();
        // addRow gives the sheet one row, and both tests address this sheet as row 0 of the list.
        sheetId = makeSheet("Stock", new String[]{"Item", "Text", "0", "0"});
        addRow(sheetId, "A1");
    }

    @Test
    public void lockAndEditThenUnlockInCompatibilityMode() {
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        // Compatibility mode is chosen before any lock action, and the assertion checks that the
        // choice reached the stored preferences.
        chooseCompatibilityMode(list);
        assertTrue(LocalSharedPrefs.getIsCompatibilityMode(app));

        // Tapping the outer layout of an unlocked sheet offers it for editing; the positive button
        // then takes the lock.
        sheetRow(list, 0).findViewById(R.id.linearLayoutOuter).performClick();
        idle();
        AlertDialog offer = latestDialog();
        assertEquals(app.getString(R.string.title_sheet_available_for_editing), text(offer, R.id.layout_dialog_info_title));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Path of the sheet node, e.g. "sheets/<enterpriseId>/<sheetId>"; the three lock fields
        // are its children.
        String sheet = "sheets/" + enterpriseId() + "/" + sheetId;
        // After locking, is_locked is true and locked_by_id and locked_by_user both name Ann as
        // the holder.
        assertEquals(Arrays.<Object>asList(true, "ann@acme,test", "Ann Lee"),
                Arrays.asList(value(sheet + "/is_locked"), value(sheet + "/locked_by_id"), value(sheet + "/locked_by_user")));
        AlertDialog done = latestDialog();
        assertEquals(app.getString(R.string.title_sheet_lock_complete), text(done, R.id.layout_dialog_info_title));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the lock-complete dialog starts the entry screen for this sheet, and the list
        // row now reads that the current user holds the lock.
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterpriseSheetEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(sheetId, entry.getStringExtra("sheetId"));
        assertEquals(app.getString(R.string.message_you_locked_the_sheet),
                ((TextView) sheetRow(list, 0).findViewById(R.id.textViewLockedBy)).getText().toString());

        // The sheet is mine now: Edit opens the structure editor at once.
        sheetMenu(list, 0, R.string.item_edit_sheets);
        assertEquals(EnterpriseEditSheetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // linearLayoutLock is the row's lock control; when the current user holds the lock,
        // tapping it offers to unlock.
        sheetRow(list, 0).findViewById(R.id.linearLayoutLock).performClick();
        idle();
        AlertDialog unlock = latestDialog();
        assertEquals(app.getString(R.string.title_unlock_sheet), text(unlock, R.id.layout_dialog_info_title));
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Unlocking writes false and two empty strings into the fields rather than removing them.
        assertEquals(Arrays.<Object>asList(false, "", ""),
                Arrays.asList(value(sheet + "/is_locked"), value(sheet + "/locked_by_id"), value(sheet + "/locked_by_user")));
        assertEquals(app.getString(R.string.title_sheet_unlock_successful), text(latestDialog(), R.id.layout_dialog_info_title));
        // With no lock held, the row hides its locked-by text entirely (GONE, not merely empty).
        assertEquals(View.GONE, sheetRow(list, 0).findViewById(R.id.textViewLockedBy).getVisibility());
    }

    @Test
    public void aSheetLockedByAnotherUserCanOnlyBeViewed() {
        // Ann takes the lock the same way as in the first test before Bob logs in.
        EnterpriseSheetListFragment annList = EnterpriseSheetFixture.enterpriseTab();
        chooseCompatibilityMode(annList);
        sheetRow(annList, 0).findViewById(R.id.linearLayoutOuter).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Bob logs in against the same database, so his list sees the lock Ann left.
        EnterpriseSheetFixture.logIn(BOB);
        EnterpriseSheetListFragment list = EnterpriseSheetFixture.enterpriseTab();
        TextView lockedBy = sheetRow(list, 0).findViewById(R.id.textViewLockedBy);
        // The row names the holder from ANN[0], and the lock control is hidden because Bob is not
        // the holder.
        assertEquals(app.getString(R.string.message_locked_by) + " " + ANN[0], lockedBy.getText().toString());
        assertEquals(View.GONE, sheetRow(list, 0).findViewById(R.id.linearLayoutLock).getVisibility());

        // Edit on a sheet locked by someone else shows the sheet_locked dialog, naming the holder
        // in quotes, and starts no activity before it is answered.
        sheetMenu(list, 0, R.string.item_edit_sheets);
        AlertDialog locked = latestDialog();
        assertEquals(app.getString(R.string.sheet_locked), text(locked, R.id.layout_dialog_info_title));
        assertTrue(text(locked, R.id.layout_dialog_info_message).contains("\"" + ANN[0]));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Confirming the dialog opens the preview instead of the editor, with lock_status true in
        // the intent.
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterprisePreviewActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(view.getBooleanExtra("lock_status", false));

        // The preview is built from that same intent, so it starts with lock_status set.
        EnterprisePreviewActivity preview = Robolectric.buildActivity(EnterprisePreviewActivity.class, view).setup().get();
        idle();
        ListView rows = preview.findViewById(R.id.listView);
        // A row tap in the locked preview shows sheet_locked again, leaves Ann's lock in the
        // database unchanged, and keeps the preview open.
        shadowOf(rows).performItemClick(0);
        idle();
        assertEquals(app.getString(R.string.sheet_locked), text(latestDialog(), R.id.layout_dialog_info_title));
        assertEquals(Arrays.<Object>asList(true, "ann@acme,test"), Arrays.asList(value("sheets/" + enterpriseId() + "/" + sheetId + "/is_locked"),
                value("sheets/" + enterpriseId() + "/" + sheetId + "/locked_by_id")));
        assertFalse(preview.isFinishing());
    }

    /** Leaves the tab and comes back: the compatibility-mode question shows, and the user runs in compatibility mode. */
    private static void chooseCompatibilityMode(EnterpriseSheetListFragment list) {
        // Page 2 of the pager is taken to be the Enterprise tab and page 0 some other tab; idling
        // after each move lets the page change settle before the latest dialog is read.
        ViewPager pager = list.getActivity().findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        idle();
        pager.setCurrentItem(2);
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the text of a TextView inside a dialog by its id; a missing id gives a
     * NullPointerException, and a view of another type gives a ClassCastException.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
