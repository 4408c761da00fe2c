/*
 * Creates, reshapes, fills and reads per-sheet SQLite tables named "Sheet_" plus a sheet id, where
 * each row is one saved form keyed by an autoincrement _id and the data columns are named "field_"
 * plus a column id. Each static method that touches the database builds its own Database helper,
 * opens a connection, runs SQL assembled by string concatenation and closes both when done. The
 * instance form instead keeps one writable connection open for repeated inserts until
 * dynamic_tables_close. Schema changes go through createTable and addNewColumn, while dropColumn
 * rebuilds a table with getTableColumns and createTableFromColumnNames. insertQuery, updateQuery
 * and insertQueryForSingleRow turn FieldIds lists or row value lists into statements that the
 * insert, update and copy methods execute.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galsara.barcodetosheetbusiness.classes.FieldIds;

import java.util.ArrayList;
import java.util.Arrays;

public class dynamic_tables {

    //Variables for Database
    Database dbHandler;
    /**
     * Each instance keeps its own handle, which dynamic_tables_close releases.
     */
    SQLiteDatabase db;

    /**
     * Opens one writable connection that lives as long as the instance;
     * insertAllFormDataToDatabaseCopy depends on it, and dynamic_tables_close has to be called to
     * release it.
     */
    public dynamic_tables(Context context) {
        dbHandler = new Database(context);
        db = dbHandler.getWritableDatabase();
    }

    //To close database connections
    public void dynamic_tables_close() {
        if (db != null)
            db.close();
        if (dbHandler != null)
            dbHandler.close();
    }

    /**
     * Builds the CREATE statement with an autoincrement _id followed by one untyped column per id.
     * For example, sheet "4" with ids [7, 9] gives CREATE TABLE Sheet_4 ('_id' INTEGER NOT NULL
     * PRIMARY KEY AUTOINCREMENT, field_7,field_9); and plain CREATE TABLE fails if Sheet_4 already
     * exists.
     */
    public static void createTable(Context context, String sheetId, ArrayList<Integer> arrayListColumnsId, String currentDateTime) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        int positionCount = 1;
        String tableName = "Sheet_" + sheetId;
        String tableColumns = "CREATE TABLE " + tableName + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        for (Integer i : arrayListColumnsId) {
            int id = i;
            // positionCount is the 1-based position, so only the last id closes the parenthesis
            // and the statement; the list needs at least one id for the SQL to be complete.
            if (positionCount == arrayListColumnsId.size()) {
                tableColumns += "field_" + id + ");";
            } else {
                tableColumns += "field_" + id + ",";
            }
            positionCount++;
        }
        db.execSQL(tableColumns);
        dbHandler.close();
        db.close();
    }

    //Creates the sheet table from the given column names, skipping _id which is always added first
    public static void createTableFromColumnNames(Context context, String sheetId, ArrayList<String> arrayListColumnNames) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // positionCount also counts the skipped _id, so the closing ");" lands on the final list
        // entry as long as _id is not last. Output from getTableColumns has _id first: [_id,
        // field_1, field_3] gives ... AUTOINCREMENT, 'field_1','field_3'); with each name quoted
        // by sqlEscapeString.
        int positionCount = 1;
        String tableName = "Sheet_" + sheetId;
        String tableColumns = "CREATE TABLE " + tableName + " ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
        for (String columnName : arrayListColumnNames) {
            if (!columnName.equalsIgnoreCase("_id")) {
                if (positionCount == arrayListColumnNames.size()) {
                    tableColumns += DatabaseUtils.sqlEscapeString(columnName) + ");";
                } else {
                    tableColumns += DatabaseUtils.sqlEscapeString(columnName) + ",";
                }
            }
            positionCount++;
        }
        db.execSQL(tableColumns);
        dbHandler.close();
        db.close();
    }

    /**
     * Adds field_<columnId> with TEXT affinity at the end of the table, so existing rows hold NULL
     * in it and getTableColumns lists it last.
     */
    public static void addNewColumn(Context context, String sheetId, int columnId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String tableName = "Sheet_" + sheetId;
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN field_" + columnId + " Text";
        db.execSQL(sql);
        dbHandler.close();
        db.close();
    }

    //Rebuilds the sheet table without the given column and copies the remaining data over
    public static void dropColumn(String sheetId, String colId, Context context, String currentDateTime) {
        String tableName = "Sheet_" + sheetId;
        String columnToDelete = "field_" + colId;
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Columns are read before the rename, so they describe the live table. For example, [_id,
        // field_1, field_2, field_3] with colId "2" becomes [_id, field_1, field_3], and columns
        // is "_id,field_1,field_3"; an id that is not present removes nothing.
        ArrayList<String> updatedTableColumns = dynamic_tables.getTableColumns(context, tableName);
        updatedTableColumns.removeAll(Arrays.asList(columnToDelete));
        String columns = TextUtils.join(",", updatedTableColumns);
        // Renaming frees the name Sheet_<id>, so createTableFromColumnNames can create the
        // narrower table under the same name.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
        createTableFromColumnNames(context, sheetId, updatedTableColumns);
        // _id is copied along with the kept columns, so form ids survive the rebuild, and the old
        // table is dropped only after the copy.
        db.execSQL("INSERT INTO " + tableName + "(" + columns + ") SELECT " + columns + " FROM " + tableName + "_old;");
        db.execSQL("DROP TABLE " + tableName + "_old;");
        dbHandler.close();
        db.close();
    }

    public static ArrayList<String> getTableColumns(Context context, String tableName) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ArrayList<String> columns = new ArrayList<>();
        Cursor c = db.rawQuery("pragma table_info(" + tableName + ");", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        dbHandler.close();
        db.close();
        return columns;
    }

    /**
     * The INSERT runs inside a transaction. If execSQL throws, endTransaction in the finally block
     * rolls it back and the exception propagates.
     */
    public static void insertAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayListValuesToInsert, String currentDateTime) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(insertQuery(arrayListValuesToInsert, currentDateTime));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        dbHandler.close();
    }


    /**
     * Uses this instance's connection from the constructor, so it only works while that
     * connection is open.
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
     * The current column list is read first because updateQuery maps values to columns by
     * position. The table comes from the first element's sheet id and the row from formId.
     */
    public static void updateAllFormDataToDatabase(Context context, ArrayList<FieldIds> arrayListValuesToInsert, String sheetId, String formId) {
        ArrayList<String> arrayListOldColumns = getTableColumns(context, "Sheet_" + arrayListValuesToInsert.get(0).getSheetId());
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.beginTransaction();
        db.execSQL(updateQuery(context, arrayListValuesToInsert, formId, arrayListOldColumns));
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHandler.close();
        db.close();
    }

    /**
     * The sheet comes from the first element, so the list must be non-empty and hold fields of one
     * sheet. For example, sheet 4 with fields (7,"a") and (9,"b'c") gives INSERT INTO
     * `Sheet_4`(field_7,field_9) VALUES ('a','b''c'); because sqlEscapeString doubles the quote.
     */
    public static String insertQuery(ArrayList<FieldIds> arrayListValuesToInsert, String currentDateTime) {
        String columns = "INSERT INTO `Sheet_" + arrayListValuesToInsert.get(0).getSheetId() + "`(";
        String values = "VALUES (";
        int positionCount = 1;
        for (FieldIds fields : arrayListValuesToInsert) {
            if (positionCount == arrayListValuesToInsert.size()) {
                columns += "field_" + fields.getColumnId() + ")";
                values += DatabaseUtils.sqlEscapeString(fields.getFieldValue()) + ");";
            } else {
                columns += "field_" + fields.getColumnId() + ",";
                values += DatabaseUtils.sqlEscapeString(fields.getFieldValue()) + ",";
            }
            positionCount++;
        }
        return columns + " " + values;
    }

    //Column names are read from tableColumns starting at index 1, so _id is skipped
    public static String updateQuery(Context context, ArrayList<FieldIds> arrayListValuesToUpdate, String formId, ArrayList<String> tableColumns) {
        // The n-th element is written to tableColumns.get(n), not to its own column id, so the
        // list must follow table column order after _id and be no longer than the columns after
        // _id. For example, columns [_id, field_7, field_9] with values "a", "b" and formId 12
        // build SET field_7 ='a',field_9 ='b' WHERE _id='12';
        String updateQuery = "UPDATE`Sheet_" + arrayListValuesToUpdate.get(0).getSheetId() + "` SET ";
        int positionCount = 1;
        for (FieldIds fields : arrayListValuesToUpdate) {
            if (positionCount == arrayListValuesToUpdate.size()) {
                updateQuery += tableColumns.get(positionCount) + " =" + DatabaseUtils.sqlEscapeString(fields.getFieldValue());
                updateQuery += " WHERE _id=" + DatabaseUtils.sqlEscapeString(String.valueOf(formId)) + ";";
            } else {
                updateQuery += tableColumns.get(positionCount) + " =" + DatabaseUtils.sqlEscapeString(fields.getFieldValue()) + ",";
            }
            positionCount++;
        }
        updateQuery += " VALUES (";
        return updateQuery;
    }

    /**
     * Returns the highest _id in Sheet_<id>, or 0 when the table has no rows. On an empty cursor
     * moveToNext just returns false, and the count check keeps getInt from running.
     */
    public static int getLastInsertedFormId(String sheetId, Context context) {

        int lastInsertedFormId = 0;
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor c = db.rawQuery("Select _id from Sheet_" + sheetId + " ORDER BY _id DESC LIMIT 1", null);
        c.moveToNext();
        if (c != null && c.getCount() > 0) {
            lastInsertedFormId = c.getInt(0);
        }
        c.close();
        db.close();
        db.close();
        dbHandler.close();
        return lastInsertedFormId;
    }

    /**
     * Each inner list holds one row's values as strings in getTableColumns order, _id first; a
     * table with no rows gives an empty outer list.
     */
    public static ArrayList<ArrayList<String>> getAllRecordsOfSheet(String sheetId, Context context) {
        ArrayList<ArrayList<String>> arrayListValues = new ArrayList<>();
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> tableColumns = getTableColumns(context, "Sheet_" + sheetId);
        Cursor c = db.rawQuery("Select * from Sheet_" + sheetId, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                ArrayList<String> arrayListValuesOfEachRow = new ArrayList<>();
                for (String column : tableColumns) {
                    arrayListValuesOfEachRow.add(c.getString(c.getColumnIndex(column)));
                }
                arrayListValues.add(arrayListValuesOfEachRow);
            }
        }
        c.close();
        db.close();
        dbHandler.close();
        return arrayListValues;
    }

    /**
     * form_id is bound as a parameter and matched against _id, so it removes that one form row; an
     * id with no row deletes nothing.
     */
    public static void deleteAllRecordsOfForm(Context context, String sheetId, String form_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String deleteQuery = "Delete from Sheet_" + sheetId + " where _id = ?";
        db.execSQL(deleteQuery, new Object[]{form_id});
        dbHandler.close();
        db.close();
    }

    /**
     * Returns the matching row's values flattened in column order, _id first. Because _id is the
     * primary key, at most one row contributes, and no match gives an empty list.
     */
    public static ArrayList<String> getRecordsOfSheetOfFormId(Context context, String sheetId, String form_id) {
        ArrayList<String> arrayListValues = new ArrayList<>();
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<String> tableColumns = getTableColumns(context, "Sheet_" + sheetId);
        Cursor c = db.rawQuery("Select * from Sheet_" + sheetId + " where _id=?", new String[]{form_id});
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                for (String column : tableColumns) {
                    arrayListValues.add(c.getString(c.getColumnIndex(column)));
                }
            }
        }
        c.close();
        db.close();
        dbHandler.close();
        return arrayListValues;
    }

    /**
     * Drops Sheet_<id> together with every form stored in it; DROP TABLE without IF EXISTS fails
     * when the table is absent.
     */
    public static void deleteSheetTable(Context context, String sheetId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String deleteTable = "DROP TABLE Sheet_" + sheetId;
        db.execSQL(deleteTable);
        dbHandler.close();
        db.close();
    }

    /**
     * All rows are inserted in one transaction, so if any insert throws nothing is committed. Rows
     * are expected in getAllRecordsOfSheet shape and columns in getTableColumns shape, both with
     * _id first.
     */
    public static void copyDataFromOldTableToNewTable(Context context, String tableName, ArrayList<String> arrayListOldColumns, ArrayList<ArrayList<String>> arrayListOldValues) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ArrayList<String> arrayListValues : arrayListOldValues) {
                db.execSQL(insertQueryForSingleRow(tableName, arrayListValues, arrayListOldColumns));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            dbHandler.close();
        }
    }


    //Builds an insert for one row; the first value (_id) is skipped
    public static String insertQueryForSingleRow(String tableName, ArrayList<String> arrayListValues, ArrayList<String> arrayListColumns) {
        String columns = "INSERT INTO `" + tableName + "`(";
        String values = "VALUES (";
        int positionCount = 1;
        int arrayIndex = 0;
        // Index 0 (_id) is skipped so the target table assigns fresh ids, and positionCount
        // reaching the column count closes both lists, so values and columns must be the same
        // length. For example, columns [_id, field_1, field_2] with values ["3","x",null] give
        // INSERT INTO `t`(field_1,field_2)VALUES ('x',''); where null is stored as an empty
        // string.
        for (String str : arrayListValues) {
            if (arrayIndex != 0) {
                if (positionCount == arrayListColumns.size()) {
                    columns += arrayListColumns.get(arrayIndex) + ")";
                    if (str == null) {
                        str = "";
                    }
                    values += DatabaseUtils.sqlEscapeString(str) + ");";
                } else {
                    columns += arrayListColumns.get(arrayIndex) + ",";
                    if (str == null) {
                        str = "";
                    }
                    values += DatabaseUtils.sqlEscapeString(str) + ",";
                }
            }
            arrayIndex++;
            positionCount++;
        }
        return columns + values;
    }
}
