package com.galsara.barcodetosheetbusiness.enterprise;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galsara.barcodetosheetbusiness.MainScreen;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.app;
import static com.galsara.barcodetosheetbusiness.enterprise.EnterpriseFixture.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the Enterprise sheet tests: enterprise "acme" with an admin and a normal user,
 * the Enterprise tab, sheets and rows written the way the app's own screens write them, the list's
 * row menu, and reads of the Firebase stand-in's tree.
 */
final class EnterpriseSheetFixture {

    static final String UNIQUE_ID = "acme";
    /** {name, e-mail, password}: the admin, then a normal user. */
    static final String[] ANN = {"Ann Lee", "ann@acme.test", "pw-ann"};
    static final String[] BOB = {"Bob", "bob@acme.test", "pw-bob"};

    private EnterpriseSheetFixture() {
    }

    /** Behind the licence gate, enterprise acme (Ann admin, Bob normal) made, Ann logged in; returns its Firebase id. */
    static String enterpriseWithAnnLoggedIn() {
        EnterpriseFixture.signInToLicence();
        String id = EnterpriseFixture.makeEnterprise(UNIQUE_ID, "Acme", 3, ANN, BOB);
        logIn(ANN);
        return id;
    }

    /** Logs the user in through LoginActivity; the main screen it starts is left unopened (tests open the tab themselves). */
    static void logIn(String[] user) {
        EnterpriseFixture.logIn(UNIQUE_ID, user[1], user[2]);
        shadowOf((Application) app()).clearNextStartedActivities();
    }

    /** The Enterprise tab as LoginActivity opens it (MainTabActivity, tab3). */
    static EnterpriseSheetListFragment enterpriseTab() {
        return MainScreen.page(MainScreen.open("tab3"), EnterpriseSheetListFragment.class);
    }

    /** The list's row at index, laid out. */
    static View sheetRow(EnterpriseSheetListFragment list, int index) {
        return MainScreen.rows((RecyclerView) list.getView().findViewById(R.id.recyclerViewTotalSheets)).get(index);
    }

    /** Opens the row's menu (its icon) and taps the item with that title. */
    static void sheetMenu(EnterpriseSheetListFragment list, int index, int titleRes) {
        RecyclerView items = openSheetMenu(list, index);
        String title = app().getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens the row's menu and returns the titles of its items. */
    static List<String> sheetMenuTitles(EnterpriseSheetListFragment list, int index) {
        RecyclerView items = openSheetMenu(list, index);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView openSheetMenu(EnterpriseSheetListFragment list, int index) {
        sheetRow(list, index).findViewById(R.id.iconMenu).performClick();
        idle();
        BottomSheetDialog menu = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.recyclerView);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        return items;
    }

    /**
     * Writes a sheet owned by the logged-in user and its columns as CreateEnterpriseSheetActivity
     * saves them; returns the sheet id. columns: {name, type, scannable, unique}; Dropdown and
     * Radio buttons get options Red, Green (Green the default).
     */
    static String makeSheet(String name, String[]... columns) {
        String enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(app());
        String owner = CommonFirebaseMethods.encodedEmail(LocalSharedPrefs.getUserEmail(app()));
        String ownerName = LocalSharedPrefs.getUserName(app());
        String now = CommonMethods.getCurrentDateTime();
        DatabaseReference sheets = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId);
        String sheetId = sheets.push().getKey();
        EnterpriseSheets sheet = new EnterpriseSheets().setEnterprise_name(LocalSharedPrefs.getEnterpriseName(app()))
                .setCreated_date(now).setIs_locked(false).setLocked_by_id(owner).setLocked_by_user(ownerName)
                .setOwner_id(owner).setOwner_name(ownerName).setSheet_name(name).setModified_date(now);
        sheet.setId(sheetId);
        sheets.child(sheetId).setValue(sheet.toMap());
        DatabaseReference sheetColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
        for (String[] c : columns) {
            String columnId = sheetColumns.push().getKey();
            EnterpriseSheetColumns column = new EnterpriseSheetColumns().setId(columnId).setColumn_name(c[0]).setColumn_type(c[1])
                    .setIs_scannable(c[2].equals("1")).setIs_unique(c[3].equals("1")).setSheet_id(sheetId)
                    .setCreated_date(now).setModified_date(now);
            if (c[1].equals("Dropdown") || c[1].equals("Radio buttons")) {
                ArrayList<Column_values> options = new ArrayList<>();
                options.add(new Column_values().setColumn_name("Red").setIs_default(false));
                options.add(new Column_values().setColumn_name("Green").setIs_default(true));
                column.setColumn_values(options);
            }
            sheetColumns.child(columnId).setValue(column.toMap());
        }
        idle();
        return sheetId;
    }

    /** The sheet's column ids in their order. */
    static List<String> columnIds(String sheetId) {
        List<String> ids = new ArrayList<>();
        for (DataSnapshot column : snapshot("sheet_columns/" + enterpriseId() + "/" + sheetId).getChildren()) {
            ids.add(column.getKey());
        }
        return ids;
    }

    /** Writes a row as the entry screen's Add does outside compatibility mode (one value per column, in order); returns its id. */
    static String addRow(String sheetId, String... values) {
        List<String> columns = columnIds(sheetId);
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(columns.get(i), values[i]);
        }
        row.put("is_locked", "false");
        row.put("locked_by_user", "");
        row.put("updated_by_user", LocalSharedPrefs.getUserName(app()));
        row.put("updated_by_id", LocalSharedPrefs.getUserEmail(app()));
        row.put("modified_date", CommonMethods.getCurrentDateTime());
        DatabaseReference rows = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId()).child(sheetId);
        String rowId = rows.push().getKey();
        rows.child(rowId).setValue(row);
        idle();
        return rowId;
    }

    static String enterpriseId() {
        return LocalSharedPrefs.getEnterpriseFirebaseId(app());
    }

    /** The node at path, read once through the stand-in as the app reads it. */
    static DataSnapshot snapshot(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return read[0];
    }

    static Object value(String path) {
        return snapshot(path).getValue();
    }

    /** Idles the main looper until the condition holds (work that the app hands to a plain Thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T latestDialog() {
        return (T) ShadowDialog.getLatestDialog();
    }
}
