/*
 * Manages table_sheet_columns, where each row names one column of a sheet by sheet_id and
 * column_name, along with creation and modification dates. Columns are plain names here, with no
 * type, flags or value lists. Inserts and bulk renames each run in one transaction per call, and
 * insertColumns reads back each new id straight after its insert by asking for the largest _id.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.SheetColumns;

import java.util.ArrayList;

public class table_sheet_columns {

    public static final String TableNAME = "table_sheet_columns";
    public static final String _id = "_id";
    public static final String sheet_id = "sheet_id";
    public static final String column_name = "column_name";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";

    /**
     * Deletes every row and returns how many were removed; passing "1" as the where clause is what
     * makes SQLiteDatabase.delete return the count when removing all rows.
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
     * Removes only rows matching both ids; the bind array puts the sheet id first to follow the
     * placeholder order.
     */
    public static void deleteAllRecordsOfColumnIdWithSheetId(Context context, String columnID, String sheetID) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from " + TableNAME + " where " + sheet_id + " = ?"
                + " And " + _id + " = ?" ;

        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{sheetID, columnID});
        database.close();
        sqLiteDatabase.close();

    }

    /**
     * Removes every column row of the sheet in one statement.
     */
    public static void deleteAllRecordsOfSheetId(Context context,String sheetID) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from " + TableNAME + " where " + sheet_id + " = ?;";
        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{sheetID});
        database.close();
        sqLiteDatabase.close();

    }

    /**
     * Returns the sheet's columns as SheetColumns objects with each field read as a string; an
     * unknown sheet id gives an empty list.
     */
    public static ArrayList<SheetColumns> fetchAllSheetColumnsOfSheet(Context context,String sheetId){
        ArrayList<SheetColumns> fetchAllSheetColumns = new ArrayList<SheetColumns>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        String query = "Select * from "+TableNAME+" where "+sheet_id+" = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query,new String[]{sheetId});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SheetColumns sheetColumns = new SheetColumns();
                    sheetColumns.setId(cursor.getString(cursor.getColumnIndex(_id)));
                    sheetColumns.setSheet_id(cursor.getString(cursor.getColumnIndex(sheet_id)));
                    sheetColumns.setColumn_name(cursor.getString(cursor.getColumnIndex(column_name)));
                    sheetColumns.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    sheetColumns.setModified_date(cursor.getString(cursor.getColumnIndex(modified_date)));
                    fetchAllSheetColumns.add(sheetColumns);
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return fetchAllSheetColumns;
    }

    /**
     * Inserts one row per name in columnsArray for sheetID and returns the new ids in input order.
     * Because each id is read straight after its own insert, the returned list lines up one to one
     * with columnsArray.
     */
    public static ArrayList<Integer> insertColumns(Context context,
                                                   String sheetID,
                                                   ArrayList<String> columnsArray,
                                                   String currentDate) {
        ArrayList<Integer> lastInsertedColumns = new ArrayList<Integer>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        for (String columnName : columnsArray){
            sqLiteDatabase.execSQL(insertQuery(sheetID, columnName, currentDate));
            // The lookup runs on the same connection inside the open transaction, so it sees the
            // row just inserted even though it is not yet committed.
            int lastInsertedID = getLastInsertedId(context,sqLiteDatabase);
            lastInsertedColumns.add(lastInsertedID);
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        database.close();

        return lastInsertedColumns;
    }

    /**
     * Returns the largest _id in the table, or 0 when the table is empty, using the caller's
     * connection without closing it.
     */
    public static int getLastInsertedId(Context context,SQLiteDatabase sqLiteDatabase) {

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


        return lastInsertedId;
    }

    /**
     * Builds the INSERT text: name and sheet id are escaped and quoted, and currentDate is placed
     * between quotes as given, filling both date columns.
     */
    public static String insertQuery(String sheetID, String name, String currentDate) {

        String columnName = DatabaseUtils.sqlEscapeString(name);
        String sheet = DatabaseUtils.sqlEscapeString(sheetID);
        String insert_query = "INSERT INTO `" + TableNAME + "`(`"
                + sheet_id + "`,`"
                + column_name + "`,`"
                + created_date + "`,`"
                + modified_date
                + "`)VALUES ("
                + sheet + ","
                + columnName + ",'"
                + currentDate + "','"
                + currentDate
                + "');";
        return insert_query;
    }

    /**
     * Renames columns in one transaction, pairing columnsArray and column_ids by index. column_ids
     * must be at least as long as columnsArray, or ArrayList.get throws IndexOutOfBoundsException
     * part-way through the loop.
     */
    public static void updateColumns(Context context,
                                     String sheetID,
                                     ArrayList<String> columnsArray,
                                     ArrayList<String> column_ids,
                                     String currentDate) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        int arrayCount = 0;
        for (String columnName : columnsArray) {
            sqLiteDatabase.execSQL(updateQuery(sheetID, columnName, currentDate, column_ids.get(arrayCount)));
            arrayCount += 1;
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        database.close();


    }

    /**
     * Renames one column with a single UPDATE, running without a transaction.
     */
    public static void updateSingleColumn(Context context,
                                     String sheetID,
                                     String columnName,
                                     String column_id,
                                     String currentDate) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        sqLiteDatabase.execSQL(updateQuery(sheetID, columnName, currentDate, column_id));
        database.close();
        sqLiteDatabase.close();


    }

    /**
     * Builds an UPDATE that sets column_name and modified_date on the row whose _id and sheet_id
     * match; both ids are escaped and written as quoted literals.
     */
    public static String updateQuery(String sheetID, String name, String currentDate,String columnID) {

        String columnName = DatabaseUtils.sqlEscapeString(name);
        String update_query = "UPDATE "+TableNAME+" SET "
                +column_name+"= "+columnName+","+modified_date+"= '"
                +currentDate+"'"+" WHERE "
                +_id+"="+DatabaseUtils.sqlEscapeString(columnID)+" and "+sheet_id+" = "+DatabaseUtils.sqlEscapeString(sheetID)
                +";";
        return update_query;
    }
}
