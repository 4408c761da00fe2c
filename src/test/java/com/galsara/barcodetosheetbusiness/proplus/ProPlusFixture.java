package com.galsara.barcodetosheetbusiness.proplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galsara.barcodetosheetbusiness.MainScreen;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.Database;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.fragments.ProFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Shared setup of the Pro+ sheet tests: the signed-in user, a typed sheet, the screens' Intents. */
public final class ProPlusFixture {

    /** {name, type, scannable, unique}; Dropdown and Radio buttons get two options, the second the default. */
    static final String[][] ALL_TYPES = {
            {"Item", "Text", "1", "1"}, {"Qty", "Number - Not Null", "0", "0"}, {"Colour", "Dropdown", "0", "0"},
            {"Size", "Radio buttons", "0", "0"}, {"Email", "E-mail", "0", "0"}, {"Site", "web (Required)", "0", "0"},
            {"Photo", "Pictures", "0", "0"}, {"Added", "Date (Auto-Filled)", "0", "0"}, {"Due", "Date (Selectable)", "0", "0"},
            {"At", "Time (Selectable)", "0", "0"}, {"Lat", "latitude", "0", "0"}};

    private ProPlusFixture() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Behind the licence gate, as SignInActivity leaves it; AsyncTasks run as soon as they start. */
    public static void signIn() {
        LocalSharedPrefs.setIsUserLoggedIn(app(), true);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Saves a sheet with the calls CreateNewInventorySheetActivity makes and returns its id. */
    public static String createSheet(String name, String googleSheetId, String[][] columns) {
        String now = CommonMethods.getCurrentDateTime();
        table_inventory_sheets.insertNewSheet(app(), name, now, googleSheetId);
        String sheetId = Integer.toString(table_inventory_sheets.getLastInsertedId(app()));
        ArrayList<InventorySheetColumn> list = new ArrayList<>();
        HashMap<Integer, ArrayList<InventorySheetColumnType>> values = new HashMap<>();
        for (String[] c : columns) {
            InventorySheetColumn column = new InventorySheetColumn();
            column.setColumn_name(c[0]);
            column.setColumn_type(c[1]);
            column.setIsScannable(c[2]);
            column.setIs_unique(c[3]);
            if (c[1].equals("Dropdown") || c[1].equals("Radio buttons")) {
                String[] options = c[1].equals("Dropdown") ? new String[]{"Red", "Green"} : new String[]{"S", "M"};
                ArrayList<InventorySheetColumnType> types = new ArrayList<>();
                for (int i = 0; i < options.length; i++) {
                    InventorySheetColumnType type = new InventorySheetColumnType();
                    type.setColumn_value(options[i]);
                    type.setIsDefault(i == 1 ? "1" : "0");
                    types.add(type);
                }
                values.put(list.size(), types);
            }
            list.add(column);
        }
        dynamic_inventory_tables.createTable(app(), sheetId, table_inventory_sheets_columns.insertColumns(app(), sheetId, list, values, now), now);
        return sheetId;
    }

    /** Stores one row the way the entry screen's Add does, one value per column in column order. */
    public static void addRow(String sheetId, String... values) {
        ArrayList<FieldIds> fields = new ArrayList<>();
        ArrayList<InventorySheetColumn> columns = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(app(), sheetId);
        for (int i = 0; i < values.length; i++) {
            FieldIds field = new FieldIds();
            field.setSheetId(sheetId);
            field.setColumnId(columns.get(i).getId());
            field.setFieldValue(values[i]);
            fields.add(field);
        }
        dynamic_inventory_tables.insertAllFormDataToDatabase(app(), fields, CommonMethods.getCurrentDateTime());
    }

    /** The Intent ProFragment starts a sheet's entry, edit or preview screen with (ProFragment.onLinearLayoutOuterClick and its sheet menu). */
    static Intent sheetIntent(Class<? extends Activity> screen, String sheetId, String sheetName, String googleSheetId) {
        return new Intent(app(), screen).putExtra("sheetId", sheetId).putExtra("sheetName", sheetName)
                .putExtra("google_sheet_id", googleSheetId);
    }

    /** The Pro+ tab's view of the main screen, opened on that tab as StoreActivity does ("tab2"). */
    public static View proTab() {
        return tab("tab2", ProFragment.class);
    }

    /** A tab's view of the main screen, opened on that tab by the extra the app's screens send ("tab1".."tab3"). */
    public static View tab(String tab, Class<? extends Fragment> type) {
        return MainScreen.page(MainScreen.open(tab), type).getView();
    }

    /** The Pro+ tab's view of a main screen that the test holds. */
    static View proTab(MainTabActivity main) {
        return MainScreen.page(main, ProFragment.class).getView();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T latestDialog() {
        return (T) ShadowDialog.getLatestDialog();
    }

    /** The rows of a query, each cell as text. */
    public static List<List<String>> select(String sql, String... args) {
        SQLiteDatabase db = new Database(app()).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        List<List<String>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(Arrays.asList(row));
        }
        cursor.close();
        db.close();
        return rows;
    }
}
