/*
 * Manages table_inventory_sheets, the list of sheets, where each row holds a name, an optional
 * Google Sheets id and created and modified dates under an _id. Each method opens a connection
 * through Database, runs one query or statement and closes the connection before returning. Three
 * insertNewSheet overloads differ in whether google_sheet_id and an explicit _id are written, and
 * getLastInsertedId reads back the highest _id. Reads come from fetchAllSheets, newest id first,
 * and from checkSheetExistWithSameName for duplicate-name checks, while updateSheetName and the
 * delete methods change or remove rows.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.Sheets;

import java.util.ArrayList;

public class table_inventory_sheets {

    public static final String _id = "_id";
    public static final String TableNAME = "table_inventory_sheets";
    public static final String sheet_name = "sheet_name";
    public static final String google_sheet_id = "google_sheet_id";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";

    //To get all the sheets of inventory
    public static ArrayList<Sheets> fetchAllSheets(Context context, String totalRecordsToFetchStr) {
        ArrayList<Sheets> arrayList = new ArrayList<>();
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        String query = "";
        // "All" in any letter case removes the limit; any other value must parse as an int, so
        // "10" gives LIMIT 10 and non-numeric text throws NumberFormatException. Parsing first
        // means only a number is concatenated into the SQL.
        if (totalRecordsToFetchStr.equalsIgnoreCase("All")) {
            query = "Select * from " + TableNAME + " ORDER BY " + _id + " DESC ";
        } else {
            int totalRecordsToFetch = Integer.parseInt(totalRecordsToFetchStr);
            query = "Select * from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT " + totalRecordsToFetch;
        }
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                Sheets sheets = new Sheets();
                sheets.setId(c.getString(c.getColumnIndex(_id)));
                sheets.setSheet_name(c.getString(c.getColumnIndex(sheet_name)));
                sheets.setCreated_date(c.getString(c.getColumnIndex(created_date)));
                sheets.setModified_date(c.getString(c.getColumnIndex(modified_date)));
                sheets.setGoogle_sheet_id(c.getString(c.getColumnIndex(google_sheet_id)));
                arrayList.add(sheets);
            }
        }
        c.close();
        db.close();
        return arrayList;
    }

    //To insert new sheet to the existing list
    public static void insertNewSheet(Context context, String sheetName, String currentDateTime) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // No google_sheet_id is written, so that column gets whatever default the table defines.
        String str = "INSERT INTO `table_inventory_sheets`(`sheet_name`,`created_date`,`modified_date`)VALUES (" +
                "" + DatabaseUtils.sqlEscapeString(sheetName) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + ");";
        db.execSQL(str);
        dbHandler.close();
        db.close();
    }

    //To insert new sheet to the existing list with google sheet id
    public static void insertNewSheet(Context context, String sheetName, String currentDateTime, String googleSheetId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Same insert as the overload above, but it also stores googleSheetId.
        String str = "INSERT INTO `table_inventory_sheets`(`sheet_name`,`created_date`,`modified_date`,`google_sheet_id`)VALUES (" +
                "" + DatabaseUtils.sqlEscapeString(sheetName) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(googleSheetId)) + ");";
        db.execSQL(str);
        dbHandler.close();
        db.close();
    }

    //To insert a sheet with a given _id
    public static void insertNewSheet(Context context, String id, String sheetName, String currentDateTime, String googleSheetId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Writes the caller's _id instead of letting the table assign one, so callers control
        // which id the sheet keeps.
        String str = "INSERT INTO `table_inventory_sheets`(`_id`,`sheet_name`,`created_date`,`modified_date`,`google_sheet_id`)VALUES (" +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + "," +
                "" + DatabaseUtils.sqlEscapeString(sheetName) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(currentDateTime)) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(googleSheetId)) + ");";
        db.execSQL(str);
        dbHandler.close();
        db.close();
    }

    //To get the highest _id of the sheets table
    public static int getLastInsertedId(Context context) {
        int lastInsertedId = 0;
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        // Returns the highest _id, or 0 for an empty table; moveToNext on an empty cursor returns
        // false, and the count check guards getInt.
        Cursor c = db.rawQuery("Select _id from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT 1", null);
        c.moveToNext();
        if (c != null && c.getCount() > 0) {
            lastInsertedId = c.getInt(0);
        }
        c.close();
        db.close();
        return lastInsertedId;
    }

    //To update sheet name
    public static void updateSheetName(Context context, String sheetId, String sheetName, String modified_date) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Only the name and modified_date of the row whose _id equals sheetId change; created_date
        // stays as it was.
        String str = "UPDATE " + TableNAME + " SET " + table_inventory_sheets.sheet_name + "= " + DatabaseUtils.sqlEscapeString(sheetName) + "," +
                "" + table_inventory_sheets.modified_date + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(modified_date)) + " WHERE " + _id + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(sheetId)) + ";";
        db.execSQL(str);
        dbHandler.close();
        db.close();
    }

    //To delete selected sheet
    public static void deleteAllRecordsOfSheet(Context context, String sheetId) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Removes only this list row; it does not touch any Sheet_ data table.
        String deleteQuery = "Delete from " + TableNAME + " where " + _id + " = ?";
        db.execSQL(deleteQuery, new Object[]{sheetId});
        dbHandler.close();
        db.close();
    }
    //To delete all records of entire list i.e. sheets
    public static int deleteAllRecords(Context context) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // The "1" where clause matches every sheet row, and the return value is the number
        // deleted.
        int delete = db.delete(TableNAME, "1", null);
        db.close();
        dbHandler.close();
        return delete;
    }

    //To check if sheet exist with the same name
    public static boolean checkSheetExistWithSameName(Context context,String sheetName) {
        boolean isSheetExist = false;
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        // true when at least one row's sheet_name equals the given name; the name is quoted
        // through sqlEscapeString.
        Cursor c = db.rawQuery("Select " + _id + " from " + TableNAME + " where "+sheet_name+" = "+ DatabaseUtils.sqlEscapeString(sheetName)+";", null);
        c.moveToNext();
        isSheetExist = c != null && c.getCount() > 0;
        c.close();
        db.close();
        return isSheetExist;
    }
}
