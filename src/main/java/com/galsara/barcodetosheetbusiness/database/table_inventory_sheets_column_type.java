/*
 * Stores a list of values for each column id in table_inventory_sheets_columns_type, with an
 * isDefault marker, an update flag and dates. Most methods take a SQLiteDatabase from the caller
 * and leave it open, so several inserts, deletes and reads can run on one connection that the
 * caller manages and closes. fetchAllValuesOfColumnByID is the exception: it opens and closes its
 * own connection. insertQuery builds the statement that insertColumnValues runs once per value.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;

import java.util.ArrayList;

public class table_inventory_sheets_column_type {

    public static final String _id = "_id";
    public static final String TableNAME = "table_inventory_sheets_columns_type";
    public static final String column_id = "column_id";
    public static final String column_value = "column_value";
    public static final String isDefault = "isDefault";
    public static final String update_flag = "update_flag";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";

    //To insert column values of the selected column
    public static void insertColumnValues(Context context, String columnId, ArrayList<InventorySheetColumnType> arrayListSheetColumnType, String currentDateTime,SQLiteDatabase db) {
        // Runs one INSERT per element on the given connection and starts no transaction of its
        // own, so the caller decides whether the batch is atomic.
        for (InventorySheetColumnType columnType : arrayListSheetColumnType) {
            db.execSQL(insertQuery(columnId,columnType.getColumn_value(), columnType.getIsDefault(), currentDateTime));
        }
    }
    //To create insert query
    public static String insertQuery(String columnId,String columnValue, String isDefault, String currentDateTime) {
        // update_flag is always written as '0', and created_date and modified_date both get
        // currentDateTime. Every value is quoted through sqlEscapeString, so columnId is stored as
        // quoted text.
        String str = "INSERT INTO `" + TableNAME + "`(`" + table_inventory_sheets_column_type.column_id + "`,`" + table_inventory_sheets_column_type.column_value + "`,`" + table_inventory_sheets_column_type.isDefault + "`,`" + table_inventory_sheets_column_type.update_flag + "`,`" + table_inventory_sheets_column_type.created_date + "`,`" + table_inventory_sheets_column_type.modified_date + "`)VALUES (" +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(columnId)) + "," +
                "" + DatabaseUtils.sqlEscapeString(columnValue) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(isDefault)) + "," +
                "'0'," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + ");";
        return str;
    }
    //To get last inserted id of the table
    public static int getLastInsertedId(Context context,SQLiteDatabase db) {
        int lastInsertedId = 0;
        // Returns the highest _id, or 0 when empty; only the cursor is closed, and the caller's
        // connection stays open.
        Cursor c = db.rawQuery("Select _id from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT 1", null);
        c.moveToNext();
        if (c != null && c.getCount() > 0) {
            lastInsertedId = c.getInt(0);
        }
        c.close();
        return lastInsertedId;
    }
    //To fetch all values of column
    public static ArrayList<InventorySheetColumnType> fetchAllValuesOfColumnByID(Context context, String columnId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ArrayList<InventorySheetColumnType> arrayList = new ArrayList<>();
        // columnId must parse as an int, or NumberFormatException is thrown; e.g. "12" becomes
        // WHERE column_id = 12. update_flag is not copied into the returned objects.
        Cursor c = db.rawQuery("Select * from " + TableNAME + " WHERE " + column_id + " = " + Integer.parseInt(columnId), null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                InventorySheetColumnType sheetColumnType = new InventorySheetColumnType();
                sheetColumnType.setId(c.getString(c.getColumnIndex(_id)));
                sheetColumnType.setColumn_id(c.getString(c.getColumnIndex(column_id)));
                sheetColumnType.setColumn_value(c.getString(c.getColumnIndex(column_value)));
                sheetColumnType.setIsDefault(c.getString(c.getColumnIndex(isDefault)));
                sheetColumnType.setCreated_date(c.getString(c.getColumnIndex(created_date)));
                sheetColumnType.setModified_date(c.getString(c.getColumnIndex(modified_date)));
                arrayList.add(sheetColumnType);
            }
        }
        c.close();
        db.close();
        dbHandler.close();
        return arrayList;
    }
    //To delete all values of a column using column_id
    public static void deleteAllRecordsOfColumnID(Context context, String colId,SQLiteDatabase db) {
        // colId is bound as a parameter, so every value row with that column_id is removed in one
        // statement.
        String deleteQuery = " Delete from " + TableNAME + " where " + table_inventory_sheets_column_type.column_id + " = ?;";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(colId)});
    }
    //Same as fetchAllValuesOfColumnByID but uses the given database
    public static ArrayList<InventorySheetColumnType> fetchAllValuesOfColumnByIDDB(Context context, String columnId,SQLiteDatabase db) {
        ArrayList<InventorySheetColumnType> arrayList = new ArrayList<>();
        // The query and mapping are identical to fetchAllValuesOfColumnByID, but the caller's
        // connection is used and left open.
        Cursor c = db.rawQuery("Select * from " + TableNAME + " WHERE " + column_id + " = " + Integer.parseInt(columnId), null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                InventorySheetColumnType sheetColumnType = new InventorySheetColumnType();
                sheetColumnType.setId(c.getString(c.getColumnIndex(_id)));
                sheetColumnType.setColumn_id(c.getString(c.getColumnIndex(column_id)));
                sheetColumnType.setColumn_value(c.getString(c.getColumnIndex(column_value)));
                sheetColumnType.setIsDefault(c.getString(c.getColumnIndex(isDefault)));
                sheetColumnType.setCreated_date(c.getString(c.getColumnIndex(created_date)));
                sheetColumnType.setModified_date(c.getString(c.getColumnIndex(modified_date)));
                arrayList.add(sheetColumnType);
            }
        }
        c.close();
        return arrayList;
    }

}
