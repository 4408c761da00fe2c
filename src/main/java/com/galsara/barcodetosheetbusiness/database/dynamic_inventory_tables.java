/*
 * Keeps one SQLite table per sheet, named "Inventory_" plus the sheet id, holding an autoincrement
 * _id and one column per sheet field named "field_" plus the field's column id. Most methods are
 * static: each opens its own Database helper, runs its statement and closes both handles. Only the
 * constructor, dynamic_inventory_tables_close and insertAllFormDataToDatabaseCopy share the
 * instance connection. Inserts and updates are built as SQL text from FieldIds lists, with values
 * escaped by DatabaseUtils.sqlEscapeString and names by quoteIdentifier. Whole-row reads return
 * string lists in the column order from getTableColumns, which dropColumn and the row-copy helpers
 * rely on.
 */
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
     * Opens one writable connection that stays open for insertAllFormDataToDatabaseCopy until
     * dynamic_inventory_tables_close is called.
     */
    public dynamic_inventory_tables(Context context) {
        if (dbHandler == null) {
            dbHandler = new Database(context);
        }
        if (db == null) {
            db = dbHandler.getWritableDatabase();
        }
    }

    /**
     * Closes the connection before the helper that produced it; after this the instance can no
     * longer run its insert.
     */
    public void dynamic_inventory_tables_close() {
        if (db != null) {
            db.close();
        }
        if (dbHandler != null) {
            dbHandler.close();
        }
    }

    /**
     * Wraps a name in double quotes and doubles any inner double quote, so "Inventory_a" plus a
     * quote plus "b" stays one identifier; a null name becomes the text null.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds the table from the sheet's column ids, e.g. sheetId 7 with ids [3, 5] gives CREATE
     * TABLE "Inventory_7" ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, field_3,field_5); the
     * field columns get no declared type.
     */
    public static void createTable(Context context, String sheetId, ArrayList<Integer> sheetColumnIds, String currentDateTime) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String tableName = "Inventory_" + sheetId;
        String createQuery = "CREATE TABLE " + quoteIdentifier(tableName) + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        int positionCount = 1;
        // Only the last id closes the parenthesis, so the list must hold at least one id for the
        // statement to be complete.
        for (int columnId : sheetColumnIds) {
            if (positionCount == sheetColumnIds.size()) {
                createQuery += "field_" + columnId + ");";
            } else {
                createQuery += "field_" + columnId + ",";
            }
            positionCount++;
        }
        Log.v("TAG", createQuery);
        // The statement has no IF NOT EXISTS, so execSQL throws if the sheet table already exists.
        sqLiteDatabase.execSQL(createQuery);
        database.close();
        sqLiteDatabase.close();
    }

    /**
     * Rebuilds a sheet table from a list of existing column names, as dropColumn does after
     * renaming the old table; each name is written as a single-quoted literal by sqlEscapeString.
     */
    public static void createTableFromColumnNames(Context context, String sheetId, ArrayList<String> columnNames) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String tableName = "Inventory_" + sheetId;
        String createQuery = "CREATE TABLE " + quoteIdentifier(tableName) + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        int positionCount = 1;
        for (String columnName : columnNames) {
            // An _id entry is skipped because the prefix already declares _id, but positionCount
            // still counts it, so for [_id, field_1, field_2] the closing ");" lands on field_2,
            // the third entry.
            if (!columnName.equalsIgnoreCase("_id")) {
                if (positionCount == columnNames.size()) {
                    createQuery += DatabaseUtils.sqlEscapeString(columnName) + ");";
                } else {
                    createQuery += DatabaseUtils.sqlEscapeString(columnName) + ",";
                }
            }
            positionCount++;
        }
        sqLiteDatabase.execSQL(createQuery);
        database.close();
        sqLiteDatabase.close();
    }

    /**
     * Appends one TEXT column field_<columnId> to an existing sheet table; rows already present
     * hold NULL in it.
     */
    public static void addNewColumn(Context context, String sheetId, int columnId) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String tableName = "Inventory_" + sheetId;
        sqLiteDatabase.execSQL("ALTER TABLE " + quoteIdentifier(tableName) + " ADD COLUMN " + "field_" + columnId + " Text");
        sqLiteDatabase.close();
        database.close();
    }

    /**
     * Removes a column by copying the table: the column list is read, field_<column_id> is taken
     * out, the table is renamed to its name plus _old, a fresh table is made from the remaining
     * names, the kept columns including _id are copied so ids survive, and the old table is
     * dropped. For [_id, field_1, field_2] and column_id 2, the copy uses _id,field_1.
     */
    public static void dropColumn(String sheet_id, String column_id, Context context, String currentDateTime) {
        String tableName = "Inventory_" + sheet_id;
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        ArrayList tableColumns = getTableColumns(context, tableName);
        // removeAll takes out every matching entry; if the name is absent the list is unchanged
        // and the table is rebuilt with all its columns.
        tableColumns.removeAll(Arrays.asList(new String[]{"field_" + column_id}));
        String columns = TextUtils.join(",", tableColumns);
        // The rename must come before createTableFromColumnNames, because the new table reuses the
        // original name.
        sqLiteDatabase.execSQL("ALTER TABLE " + quoteIdentifier(tableName) + " RENAME TO " + quoteIdentifier(tableName + "_old") + ";");
        createTableFromColumnNames(context, sheet_id, tableColumns);
        sqLiteDatabase.execSQL("INSERT INTO " + quoteIdentifier(tableName) + "(" + columns + ") SELECT " + columns + " FROM " + quoteIdentifier(tableName + "_old") + ";");
        sqLiteDatabase.execSQL("DROP TABLE " + quoteIdentifier(tableName + "_old") + ";");
        database.close();
        sqLiteDatabase.close();
    }

    public static ArrayList<String> getTableColumns(Context context, String table_name) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        ArrayList columns = new ArrayList();
        Cursor cursor = sqLiteDatabase.rawQuery("pragma table_info(" + quoteIdentifier(table_name) + ");", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        database.close();
        sqLiteDatabase.close();
        return columns;
    }

    /**
     * Runs the single INSERT built by insertQuery inside a transaction; the list must be
     * non-empty, and its first entry's sheet id picks the table for every value.
     */
    public static void insertAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayListValuesToInsert, String currentDateTime) {
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        writableDatabase.execSQL(insertQuery(arrayListValuesToInsert, currentDateTime));
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        writableDatabase.close();
        database.close();
    }

    /**
     * Runs the same insert on the instance's connection; endTransaction in finally ends the
     * transaction even when execSQL throws, and without setTransactionSuccessful the insert is
     * rolled back.
     */
    public void insertAllFormDataToDatabaseCopy(Context context, ArrayList<FieldIds> arrayListValuesToInsert, String currentDateTime) {
        db.beginTransaction();
        try {
            db.execSQL(insertQuery(arrayListValuesToInsert, currentDateTime));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the table columns first and then runs updateQuery in a transaction; the table comes
     * from the first FieldIds entry's sheet id, not from the sheetId argument.
     */
    public static void updateAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayListValuesToUpdate, String sheetId, String record_id) {
        ArrayList tableColumns = getTableColumns(context, "Inventory_" + arrayListValuesToUpdate.get(0).getSheetId());
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        writableDatabase.execSQL(updateQuery(context, arrayListValuesToUpdate, record_id, tableColumns));
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        database.close();
        writableDatabase.close();
    }

    /**
     * Writes one SET pair per FieldIds, quoting the field name and escaping the value, and
     * attaches the WHERE clause after the last pair; record_id is escaped as a quoted string, so
     * 12 becomes '12'.
     */
    public static String updateQuery(Context context, ArrayList<FieldIds> arrayListValuesToUpdate, String record_id, ArrayList<String> tableColumns) {
        int positionCount = 1;
        String query = "UPDATE " + quoteIdentifier("Inventory_" + arrayListValuesToUpdate.get(0).getSheetId()) + " SET ";
        for (FieldIds fieldIds : arrayListValuesToUpdate) {
            if (positionCount == arrayListValuesToUpdate.size()) {
                query += quoteIdentifier("field_" + fieldIds.getColumnId()) + " =" + DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue());
                query += " WHERE _id=" + DatabaseUtils.sqlEscapeString(String.valueOf(record_id)) + ";";
            } else {
                query += quoteIdentifier("field_" + fieldIds.getColumnId()) + " =" + DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ",";
            }
            positionCount++;
        }
        return query + " VALUES (";
    }

    /**
     * Builds the column and value lists in step, one entry per FieldIds, e.g. sheet 4 with column
     * 1 = a and column 2 = O'K gives INSERT INTO "Inventory_4"("field_1","field_2") VALUES
     * ('a','O''K');. Columns not listed take NULL and the table assigns _id.
     */
    public static String insertQuery(ArrayList<FieldIds> arrayListValuesToInsert, String currentDateTime) {
        String columns = "INSERT INTO " + quoteIdentifier("Inventory_" + arrayListValuesToInsert.get(0).getSheetId()) + "(";
        int positionCount = 1;
        String values = "VALUES (";
        for (FieldIds fieldIds : arrayListValuesToInsert) {
            if (positionCount == arrayListValuesToInsert.size()) {
                columns += quoteIdentifier("field_" + fieldIds.getColumnId()) + ")";
                values += DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ");";
            } else {
                columns += quoteIdentifier("field_" + fieldIds.getColumnId()) + ",";
                values += DatabaseUtils.sqlEscapeString(fieldIds.getFieldValue()) + ",";
            }

            positionCount++;
        }
        return columns + " " + values;

    }

    /**
     * Returns the highest _id in the sheet table, taken as the id of the newest form, or 0 when
     * the table is empty.
     */
    public static int getLastInsertedFormId(String sheetId, Context context) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectQuery = "Select _id from " + quoteIdentifier("Inventory_" + sheetId) + " ORDER BY _id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int id = 0;

        // With no rows getCount is 0, so the read is skipped and id stays 0.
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
     * Returns every row as a list of strings in getTableColumns order, so index 0 holds _id for
     * tables made here; an empty table gives an empty outer list. Each value is looked up by its
     * column name.
     */
    public static ArrayList<ArrayList<String>> getAllRecordsOfSheet(String sheet_id, Context context) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();

        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> tableColumns = getTableColumns(context, "Inventory_" + sheet_id);

        String selectQuery = "Select * from " + quoteIdentifier("Inventory_" + sheet_id);
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArrayList<String> rowValues = new ArrayList<>();
                for (String column : tableColumns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    rowValues.add(value);
                }
                rows.add(rowValues);
            }
        }

        cursor.close();
        db.close();
        dbHandler.close();
        return rows;
    }

    /**
     * Counts rows by running SELECT * and taking the cursor's row count.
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

    /**
     * Deletes only the row whose _id equals record_id, which is bound as a parameter rather than
     * joined into the SQL.
     */
    public static void deleteAllRecordsOfForm(Context context, String sheet_id, String record_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "Delete from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id = ?";
        db.execSQL(selectQuery + "", new Object[]{record_id});
        dbHandler.close();
        db.close();

    }

    /**
     * Returns the values of the one row with the given _id in column order, or an empty list when
     * no row matches.
     */
    public static ArrayList<String> getRecordsOfSheetOfFormId(Context context, String sheet_id, String row_id) {
        ArrayList<String> rowValues = new ArrayList<String>();
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> tableColumns = getTableColumns(context, "Inventory_" + sheet_id);
        String selectQuery = "Select * from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{row_id});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                for (String column : tableColumns) {
                    String colVal = cursor.getString(cursor.getColumnIndex(column));
                    rowValues.add(colVal);
                }
            }
        }
        cursor.close();
        db.close();
        dbHandler.close();
        return rowValues;
    }

    /**
     * Drops the sheet table with all its rows; execSQL throws if the table does not exist.
     */
    public static void deleteSheetTable(Context context, String sheet_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.execSQL("DROP TABLE " + quoteIdentifier("Inventory_" + sheet_id));
        dbHandler.close();
        db.close();

    }

    /**
     * Inserts all rows in one transaction, so if any insert throws, endTransaction runs without a
     * success mark and none of them are kept. columnNames and each row must line up position by
     * position, as getTableColumns and getAllRecordsOfSheet produce them.
     */
    public static void copyDataFromOldTableToNewTable(Context context, String newTableName, ArrayList<String> columnNames, ArrayList<ArrayList<String>> old_values) {
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (ArrayList<String> values : old_values) {
                writableDatabase.execSQL(insertQueryForSingleRow(newTableName, values, columnNames));
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
            database.close();
        }
    }

    /**
     * rowValues and columnNames run in parallel: position k of the value row goes to column
     * name k. Position 0 (_id) is skipped, so the target table gives new ids.
     */
    public static String insertQueryForSingleRow(String newTableName, ArrayList<String> rowValues, ArrayList<String> columnNames) {
        String columns = "INSERT INTO " + quoteIdentifier(newTableName) + "(";
        String values = "VALUES (";
        int positionCount = 1;
        int arrayIndex=0;
        // the first value is the _id column and is skipped
        for (String value : rowValues) {
            if(arrayIndex!=0) {
            // Because positionCount counts _id too, the final column is reached when
            // positionCount equals the list size.
            if (positionCount == columnNames.size()) {
                // Column names are added as given, without quoting.
                columns += columnNames.get(arrayIndex) + ")";
                // A null cell is stored as an empty string, so NULL does not survive the copy;
                // e.g. columns [_id, field_1, field_2] and row [9, x, null] give INSERT INTO
                // "T"(field_1,field_2)VALUES ('x','');.
                value = value != null ? value : "";
                values += DatabaseUtils.sqlEscapeString(value) + ");";
            } else {
                columns += columnNames.get(arrayIndex) + ",";
                value = value != null ? value : "";
                values += DatabaseUtils.sqlEscapeString(value) + ",";
            }
        }
            arrayIndex++;
            positionCount++;
        }
        return columns + values;
    }
    /**
     * The argument order fixes the stored columns: googleSheetId goes to google_sheet_id,
     * sheetId to sheet_id, rowId to row_id and rowData to row_data.
     */
    public static void insertSingleOfflineRow(String googleSheetId, int sheetId, int rowId, String rowData, Context context) {
        // All four values are bound as parameters, so rowData needs no escaping.
        String s = "Insert into table_inventory_sheets_offline_rows (google_sheet_id,sheet_id,row_id,row_data) VALUES (?,?,?,?)";
        Database database = new Database(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        writableDatabase.execSQL(s, new Object[]{googleSheetId, sheetId, rowId, rowData});
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        writableDatabase.close();
        database.close();
    }
    /**
     * Returns one field of one row: an empty string when no row has that _id, and null when the
     * row exists but the cell is NULL.
     */
    public static String getRecordsOfSheetOfColumn(Context context, String sheet_id, String row_id, String column_id) {
        String colVal = "";
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectQuery = "Select " + quoteIdentifier("field_" + column_id) + " from " + quoteIdentifier("Inventory_" + sheet_id) + " where _id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{row_id});
        if (cursor != null && cursor.getCount() > 0) {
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
     * Reports whether any row already holds value in field_<column_id>. When isEdit is true the
     * edited row is left out, so editing record 5 and keeping its own value ABC returns false
     * unless another row also holds ABC.
     */
    public static boolean doesContainThisValue(Context context, String sheet_id, String column_id, String value, String record_id, boolean isEdit) {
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
            // contains compares with String.equals, so the match is case-sensitive, and a null
            // value matches a NULL cell.
            if (values.contains(value)) {
                doesContain = true;
            } else {
                doesContain = false;
            }
        }
        return doesContain;
    }
}
