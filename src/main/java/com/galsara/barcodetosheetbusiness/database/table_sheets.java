/*
 * Stores sheets in table_sheets, one row per sheet with its name and its creation and modification
 * dates. Each method opens its own Database helper and closes its connection before returning.
 * insertNewSheet returns no id; afterwards the new id can be read with getLastInsertedId, which
 * returns the largest _id in the table. insertNewSheet does not check names itself, so
 * checkSheetExistWithSameName is the way to test for a duplicate before inserting or renaming.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.Sheets;

import java.util.ArrayList;

public class table_sheets {

    public static final String TableNAME = "table_sheets";
    public static final String _id = "_id";
    public static final String sheet_name = "sheet_name";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";


    /**
     * Deletes every sheet row and returns the count; the "1" where clause makes
     * SQLiteDatabase.delete report how many rows were removed.
     */
    public static int deleteAllRecords(Context context) {

        int no_of_records = 0;

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        no_of_records = sqLiteDatabase.delete(TableNAME, "1", null);

        sqLiteDatabase.close();
        database.close();

        return no_of_records;
    }

    /**
     * Deletes only the row of table_sheets whose _id equals sheetID.
     */
    public static void deleteAllRecordsOfSheet(Context context, String sheetID) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from "
                + TableNAME
                + " where "
                + _id
                + " = ?"
                ;

        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{sheetID});
        database.close();
        sqLiteDatabase.close();

    }


    //limit is "All" or the number of newest sheets to return
    public static ArrayList<Sheets> fetchAllSheets(Context context, String limit) {
        ArrayList<Sheets> sheets = new ArrayList<Sheets>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        String query = "";
        // "All" matches in any letter case and returns every sheet, with no ORDER BY. Any other
        // value must parse as an int, or Integer.parseInt throws NumberFormatException. A number
        // returns the newest sheets by _id, so "3" gives the three largest ids in descending
        // order.
        if (limit.equalsIgnoreCase("All")) {
            query = "Select * from " + TableNAME;
        } else {
            int limit_int = Integer.parseInt(limit);
            // Parsing first means only an integer's digits reach the query text. A negative number
            // such as -1 returns every row, because SQLite treats a negative LIMIT as no limit.
            query = "Select * from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT " + limit_int;


        }

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Sheets sheet = new Sheets();
                    sheet.setId(cursor.getString(cursor.getColumnIndex(_id)));
                    sheet.setSheet_name(cursor.getString(cursor.getColumnIndex(sheet_name)));
                    sheet.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    sheet.setModified_date(cursor.getString(cursor.getColumnIndex(modified_date)));
                    sheets.add(sheet);
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        return sheets;
    }


    /**
     * Inserts one sheet with its name escaped and quoted, and with currentDate as both created and
     * modified date.
     */
    public static void insertNewSheet(Context context, String sheetName, String currentDate) {

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        String name = DatabaseUtils.sqlEscapeString(sheetName);

        String insert_query = "INSERT INTO `" + TableNAME + "`(`"
                + sheet_name + "`,`"
                + created_date + "`,`"
                + modified_date
                + "`)VALUES ("
                + name + ",'"
                + currentDate + "','"
                + currentDate
                + "');";

        sqLiteDatabase.execSQL(insert_query);

        database.close();
        sqLiteDatabase.close();


    }

    /**
     * Opens its own connection and returns the largest _id, or 0 when there are no sheets.
     */
    public static int getLastInsertedId(Context context) {

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();

        String query = "Select " + _id + " from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        cursor.moveToNext();
        int lastInsertedId = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                lastInsertedId = cursor.getInt(0);
            }
        }

        cursor.close();
        sqLiteDatabase.close();


        return lastInsertedId;
    }

    /**
     * The new name is embedded as an escaped literal while sheetID is bound; only sheet_name and
     * modified_date change, and created_date is kept.
     */
    public static void updateSheetName(Context context, String sheetID, String newSheetName, String currentDate) {
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        String name = DatabaseUtils.sqlEscapeString(newSheetName);

        String update_name_query = "UPDATE "
                +TableNAME
                +" SET "
                +sheet_name+"= "+name+","
                +modified_date+"= '"+currentDate+"'"+" WHERE "
                +_id+"= ?"
                +";";

        sqLiteDatabase.execSQL(update_name_query, new Object[]{sheetID});

        database.close();
        sqLiteDatabase.close();

    }




    /**
     * Returns true when any row's sheet_name equals the given name. Only whether a row exists
     * matters; the selected _id is never read.
     */
    public static boolean checkSheetExistWithSameName(Context context,String sheetName){

        boolean isSheetExist = false;
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        String query = "Select "+_id+" from "+TableNAME+" where "+sheet_name+" = "+DatabaseUtils.sqlEscapeString(sheetName)+";";
        Cursor cursor = sqLiteDatabase.rawQuery(query,null);
        cursor.moveToNext();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isSheetExist = true;
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return isSheetExist;
    }






}
