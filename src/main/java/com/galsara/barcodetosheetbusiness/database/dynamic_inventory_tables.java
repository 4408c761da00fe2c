package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galsara.barcodetosheetbusiness.classes.FieldIds;

import java.util.ArrayList;
import java.util.Arrays;

public class dynamic_inventory_tables {

    Database dbHandler;
    SQLiteDatabase db;

    /**
     * The fields are always null at this point, so both checks always pass; the connection stays
     * open until the close method is called.
     */
    public dynamic_inventory_tables(Context context) {
        if (dbHandler == null) {
            dbHandler = new Database(context);
        }
        if (db == null) {
            db = dbHandler.getWritableDatabase();
        }
    }

    public void dynamic_inventory_tables_close() {
        if (db != null) {
            db.close();
        }
        if (dbHandler != null) {
            dbHandler.close();
        }
    }

    /**
     * Wraps the name in double quotes and doubles any inner quote, so a sheet id such as a"b
     * becomes "Inventory_a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    public static void createTable(Context context, String sheetId, ArrayList<Integer> sheetColumnIds, String table_name) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase2 = database.getWritableDatabase();
        String str1 = "Inventory_" + sheetId;
        // Column names are built from integer ids as field_<id>, with no declared type.
        String str2 = "CREATE TABLE " + quoteIdentifier(str1) + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        int i = 1;
        for (int i2 : sheetColumnIds) {
            // The last id closes the statement; an empty list leaves it unterminated, so at least
            // one id is needed.
            if (i == sheetColumnIds.size()) {
                str2 += "field_" + i2 + ");";
            } else {
                str2 += "field_" + i2 + ",";
            }
            i++;
        }
        Log.v("TAG", str2);
        sqLiteDatabase2.execSQL(str2);
        database.close();
        sqLiteDatabase2.close();
    }

    public static void createTableFromColumnNames(Context context, String sheetId, ArrayList<String> sheetColumnIds) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase2 = database.getWritableDatabase();
        String str1 = "Inventory_" + sheetId;
        String str2 = "CREATE TABLE " + quoteIdentifier(str1) + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        int i = 1;
        for (String s : sheetColumnIds) {
            // The _id column is already declared, so it is skipped here. The closing parenthesis
            // is added by size count, which means the list must not end with _id.
            if (!s.equalsIgnoreCase("_id")) {
                if (i == sheetColumnIds.size()) {
                    // sqlEscapeString wraps the name in single quotes; SQLite accepts a quoted
                    // string as a column name in CREATE TABLE.
                    str2 += DatabaseUtils.sqlEscapeString(s) + ");";
                } else {
                    str2 += DatabaseUtils.sqlEscapeString(s) + ",";
                }
            }
            i++;
        }
        sqLiteDatabase2.execSQL(str2);
        database.close();
        sqLiteDatabase2.close();
    }

    public static void addNewColumn(Context context, String sheetId, int columnId) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase2 = database.getWritableDatabase();
        String str1 = "Inventory_" + sheetId;
        // A new column is always added as Text and holds NULL in existing rows.
        sqLiteDatabase2.execSQL("ALTER TABLE " + quoteIdentifier(str1) + " ADD COLUMN " + "field_" + columnId + " Text");
        sqLiteDatabase2.close();
        database.close();
    }

    /**
     * SQLite cannot drop a column directly here, so the table is rebuilt: rename it, create it
     * again without the column, copy the rows across, and drop the old copy.
     */
    public static void dropColumn(String sheet_id, String column_id, Context context, String sheet_name) {
        String str1 = "Inventory_" + sheet_id;
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase2 = database.getWritableDatabase();
        ArrayList tableColumns = getTableColumns(context, str1);
        // This removes the field_<column_id> entry while keeping _id, so row ids survive the copy.
        tableColumns.removeAll(Arrays.asList(new String[]{"field_" + column_id}));
        String str2 = TextUtils.join(",", tableColumns);
        sqLiteDatabase2.execSQL("ALTER TABLE " + quoteIdentifier(str1) + " RENAME TO " + quoteIdentifier(str1 + "_old") + ";");
        // This runs on its own connection to the same file, so the new table exists before the
        // INSERT below.
        createTableFromColumnNames(context, sheet_id, tableColumns);
        sqLiteDatabase2.execSQL("INSERT INTO " + quoteIdentifier(str1) + "(" + str2 + ") SELECT " + str2 + " FROM " + quoteIdentifier(str1 + "_old") + ";");
        sqLiteDatabase2.execSQL("DROP TABLE " + quoteIdentifier(str1 + "_old") + ";");
        database.close();
        sqLiteDatabase2.close();
    }

    public static ArrayList<String> getTableColumns(Context context, String table_name) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase2 = database.getWritableDatabase();
        ArrayList arrayList = new ArrayList();
        Cursor rawQuery = sqLiteDatabase2.rawQuery("pragma table_info(" + quoteIdentifier(table_name) + ");", null);
        while (rawQuery.moveToNext()) {
            arrayList.add(rawQuery.getString(rawQuery.getColumnIndex("name")));
        }
        rawQuery.close();
        database.close();
        sqLiteDatabase2.close();
        return arrayList;
    }

    public static void insertAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayList2, String record_id) {
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        // The whole form goes into a single INSERT, so every field of one record shares a sheet id
        // and goes in together.
        writableDatabase.execSQL(insertQuery(arrayList2, record_id));
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        writableDatabase.close();
        database.close();
    }

    public void insertAllFormDataToDatabaseCopy(Context context, ArrayList<FieldIds> arrayList2, String record_id) {
        db.beginTransaction();
        try {
            db.execSQL(insertQuery(arrayList2, record_id));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void updateAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayList2, String sheetId, String record_id) {
        // The table name comes from the first field's sheet id, not from the sheetId parameter.
        ArrayList tableColumns = getTableColumns(context, "Inventory_" + arrayList2.get(0).getSheetId());
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        writableDatabase.execSQL(updateQuery(context, arrayList2, record_id, tableColumns));
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        database.close();
        writableDatabase.close();
    }

    public static String updateQuery(Context context, ArrayList<FieldIds> arrayList2, String record_id, ArrayList<String> getSheetFields) {
        int i = 1;
        // The column order follows the list order. The WHERE clause is appended only after the
        // final field.
        String str = "UPDATE " + quoteIdentifier("Inventory_" + arrayList2.get(0).getSheetId()) + " SET ";
        for (FieldIds fieldIds : arrayList2) {
            if (i == arrayList2.size()) {
                str += quoteIdentifier("field_" + fieldIds.getColumnId()) + " =" + DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue());
                str += " WHERE _id=" + DatabaseUtils.sqlEscapeString(String.valueOf(record_id)) + ";";
            } else {
                str += quoteIdentifier("field_" + fieldIds.getColumnId()) + " =" + DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ",";
            }
            i++;
        }
        return str + " VALUES (";
    }

    public static String insertQuery(ArrayList<FieldIds> arrayList2, String record_id) {
        // Field values are escaped as string literals, so every column stores text.
        String s = "INSERT INTO " + quoteIdentifier("Inventory_" + arrayList2.get(0).getSheetId()) + "(";
        int i = 1;
        String s1 = "VALUES (";
        for (FieldIds fieldIds : arrayList2) {
            if (i == arrayList2.size()) {
                s += quoteIdentifier("field_" + fieldIds.getColumnId()) + ")";
                s1 += DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ");";
            } else {
                s += quoteIdentifier("field_" + fieldIds.getColumnId()) + ",";
                s1 += DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ",";
            }

            i++;
        }
        return s + " " + s1;

    }

    public static int getLastInsertedFormId(String table_name, Context context) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectQuery = "Select _id from " + quoteIdentifier("Inventory_" + table_name) + " ORDER BY _id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int id = 0;

        // Rows are ordered by _id descending, so the first row holds the highest id; an empty
        // table returns 0.
        cursor.moveToNext();
        if (cursor != null && cursor.getCount() > 0) {
            id = cursor.getInt(0);
        }

        cursor.close();
        db.close();
        db.close();
        dbHandler.close();
        return id;
    }

    /**
     * Each inner list follows the order from getTableColumns, so index 0 is _id.
     */
    public static ArrayList<ArrayList<String>> getAllRecordsOfSheet(String sheet_id, Context context) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();

        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> getSheetFields = getTableColumns(context, "Inventory_" + sheet_id);

        String selectQuery = "Select * from " + quoteIdentifier("Inventory_" + sheet_id);
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArrayList<String> columns = new ArrayList<>();
                for (String column : getSheetFields) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    columns.add(value);
                }
                rows.add(columns);
            }
        }

        cursor.close();
        db.close();
        dbHandler.close();
        return rows;
    }

    /**
     * The count comes from the cursor over all rows.
     */
    public static int getAllRecordsCount(String sheet_id, Context context) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        getTableColumns(context, "Inventory_" + sheet_id);

        String selectQuery = "Select * from " + quoteIdentifier("Inventory_" + sheet_id);
        Cursor cursor = db.rawQuery(selectQuery, null);
        int rows_count = cursor.getCount();
        cursor.close();
        db.close();
        dbHandler.close();
        return rows_count;
    }

    public static void deleteAllRecordsOfForm(Context context, String sheet_id, String record_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "Delete from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id = ?";
        // The record id is bound as a parameter instead of concatenated into the SQL.
        db.execSQL(selectQuery + "", new Object[]{record_id});
        dbHandler.close();
        db.close();

    }

    public static ArrayList<String> getRecordsOfSheetOfFormId(Context context, String sheet_id, String row_id) {
        ArrayList<String> rows = new ArrayList<String>();
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> getSheetFields = getTableColumns(context, "Inventory_" + sheet_id);
        String selectQuery = "Select * from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{row_id});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                for (String column : getSheetFields) {
                    String colVal = cursor.getString(cursor.getColumnIndex(column));
                    rows.add(colVal);
                }
            }
        }
        cursor.close();
        db.close();
        dbHandler.close();
        return rows;
    }

    public static void deleteSheetTable(Context context, String sheet_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.execSQL("DROP TABLE " + quoteIdentifier("Inventory_" + sheet_id));
        dbHandler.close();
        db.close();

    }

    public static void copyDataFromOldTableToNewTable(Context context, String new_sheet_name, ArrayList<String> arrayList2, ArrayList<ArrayList<String>> old_values) {
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (ArrayList<String> values : old_values) {
                writableDatabase.execSQL(insertQueryForSingleRow(new_sheet_name, values, arrayList2));
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
            database.close();
        }
    }

    /**
     * values and old_values run in parallel: position k of the value row goes to column name k.
     * Position 0 (_id) is skipped, so the target table gives new ids.
     */
    public static String insertQueryForSingleRow(String new_sheet_name, ArrayList<String> values, ArrayList<String> old_values) {
        String s = "INSERT INTO " + quoteIdentifier(new_sheet_name) + "(";
        String s1 = "VALUES (";
        int columns = 1;
        int values_count=0;
        // the first value is the _id column and is skipped
        for (String column : values) {
            if(values_count!=0) {
            // Because columns counts _id too, the final column is reached when columns equals the
            // list size.
            if (columns == old_values.size()) {
                s += old_values.get(values_count) + ")";
                // A null cell is written as an empty string.
                column = column != null ? column : "";
                s1 += DatabaseUtils.sqlEscapeString(column) + ");";
            } else {
                s += old_values.get(values_count) + ",";
                column = column != null ? column : "";
                s1 += DatabaseUtils.sqlEscapeString(column) + ",";
            }
        }
            values_count++;
            columns++;
        }
        return s + s1;
    }
    /**
     * The argument order fixes the stored columns: sheet_id goes to google_sheet_id, table_id to
     * sheet_id, columns_count to row_id and row_info to row_data.
     */
    public static void insertSingleOfflineRow(String sheet_id, int table_id, int columns_count, String row_info, Context context) {
        String s = "Insert into table_inventory_sheets_offline_rows (google_sheet_id,sheet_id,row_id,row_data) VALUES (?,?,?,?)";
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        writableDatabase.execSQL(s, new Object[]{sheet_id, table_id, columns_count, row_info});
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        writableDatabase.close();
        database.close();
    }
    public static String getRecordsOfSheetOfColumn(Context context, String sheet_id, String row_id, String column_id) {
        String colVal = "";
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectQuery = "Select " + quoteIdentifier("field_" + column_id) + " from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{row_id});
        if (cursor != null && cursor.getCount() > 0) {
            // If several rows matched, the last one wins; no match returns the empty string.
            while (cursor.moveToNext()) {
                colVal = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
        dbHandler.close();
        return colVal;
    }
    /**
     * When editing, the record itself is excluded so that its own current value does not count as
     * a duplicate.
     */
    public static boolean doesContainThisValue(Context context, String sheet_id, String column_id, String substring, String record_id, boolean isEdit) {
        boolean doesContain = false;
        ArrayList<String> values = new ArrayList<>();
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cur;
        if (isEdit) {
            cur = db.rawQuery("Select " + quoteIdentifier("field_" + column_id) + " from " +
                    quoteIdentifier("Inventory_" + sheet_id) + " WHERE _id !=?", new String[]{record_id});
        } else {
            cur = db.rawQuery("Select " + quoteIdentifier("field_" + column_id) + " from " +
                    quoteIdentifier("Inventory_" + sheet_id), null);
        }

        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                values.add(cur.getString(0));
            }
        }
        cur.close();
        db.close();
        dbHandler.close();
        if (values.size() == 0) {
            doesContain = false;
        } else {
            // This is an exact, case-sensitive match on the whole value, not a substring search.
            if (values.contains(substring)) {
                doesContain = true;
            } else {
                doesContain = false;
            }
        }
        return doesContain;
    }
}
