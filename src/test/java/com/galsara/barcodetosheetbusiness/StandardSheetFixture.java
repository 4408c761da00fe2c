/*
 * Static helpers shared by the Standard-tab tests. They set the signed-in state and build a sheet
 * named "Stock" with columns Code, Name and Qty through the app's own database classes. They read
 * rows and column names back in plain lists, so tests compare them with list(...) values.
 * makeSheet returns the sheet id that rows, columnNames and sheetIntent take.
 */
package com.galsara.barcodetosheetbusiness;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheets;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Signs in, and makes a Standard sheet "Stock" (Code, Name, Qty) with rows through the app's DB helpers. */
final class StandardSheetFixture {

    /**
     * Holds only static helpers; no instances.
     */
    private StandardSheetFixture() {
    }

    /** The state the licence gate leaves behind (SignInActivity), plus storage access. */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the user as logged in and grants storage write access, which the export tests need
        // to write files.
        LocalSharedPrefs.setIsUserLoggedIn(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates the sheet with the given rows and returns its id. */
    static String makeSheet(String[]... rows) {
        Context app = RuntimeEnvironment.getApplication();
        table_sheets.insertNewSheet(app, "Stock", "2024-01-01 10:00:00");
        // The id is read as the last inserted row, so nothing may be inserted between this and
        // insertNewSheet.
        String sheetId = Integer.toString(table_sheets.getLastInsertedId(app));
        // The returned column ids come back in the order of the names; index i of every row is
        // stored under ids.get(i).
        ArrayList<Integer> ids = table_sheet_columns.insertColumns(app, sheetId,
                new ArrayList<>(Arrays.asList("Code", "Name", "Qty")), "2024-01-01 10:00:00");
        // Creates the sheet's own data table from those column ids.
        dynamic_tables.createTable(app, sheetId, ids, "");
        for (String[] row : rows) {
            ArrayList<FieldIds> fields = new ArrayList<>();
            // Each row may hold at most three values; a fourth would index past the three column
            // ids.
            for (int i = 0; i < row.length; i++) {
                FieldIds field = new FieldIds();
                field.setColumnId(ids.get(i).toString());
                field.setFieldValue(row[i]);
                field.setSheetId(sheetId);
                fields.add(field);
            }
            // One insert per row, so the rows keep the order they were passed in.
            dynamic_tables.insertAllFormDataToDatabase(app, fields, "");
        }
        return sheetId;
    }

    /** The Intent StandardPlusFragment sends for a sheet. */
    static Intent sheetIntent(Class<? extends Activity> screen, String sheetId) {
        // Carries the same sheetId and sheetName extras that assertOpened checks.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sheetId", sheetId).putExtra("sheetName", "Stock");
    }

    /** The sheet's rows without their _id. */
    static ArrayList<ArrayList<String>> rows(String sheetId) {
        ArrayList<ArrayList<String>> rows = dynamic_tables.getAllRecordsOfSheet(sheetId, RuntimeEnvironment.getApplication());
        for (ArrayList<String> row : rows) {
            // Drops the first value, the row's _id, in place, so a row reads like the values given
            // to makeSheet, e.g. [A1, Apple, 3].
            row.remove(0);
        }
        return rows;
    }

    static ArrayList<String> columnNames(String sheetId) {
        ArrayList<String> names = new ArrayList<>();
        // Names come back in the order the column fetch returns them.
        for (SheetColumns column : table_sheet_columns.fetchAllSheetColumnsOfSheet(RuntimeEnvironment.getApplication(), sheetId)) {
            names.add(column.getColumn_name());
        }
        return names;
    }

    @SafeVarargs
    static <T> ArrayList<T> list(T... values) {
        // Wraps the values in a resizable ArrayList; a row built with list("A1", "Apple", "3")
        // compares equal to a row read back by rows.
        return new ArrayList<>(Arrays.asList(values));
    }

    /** Every EditText under the view, in layout order. */
    static ArrayList<EditText> editTexts(View view) {
        ArrayList<EditText> found = new ArrayList<>();
        // Walks the tree depth first, so fields come out in child order at every level.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
