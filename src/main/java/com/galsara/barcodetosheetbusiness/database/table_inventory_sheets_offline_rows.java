/*
 * Reads, deletes and rewrites rows of table_inventory_sheets_offline_rows, each holding one sheet
 * row as a single packed text value keyed by google_sheet_id and row_id. Column names appear as
 * literals inside each query. updateAllFormDataToDatabase packs a list of field values into that
 * text and overwrites the matching row's row_data.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.FieldIds;
import com.galsara.barcodetosheetbusiness.classes.OfflineSheets;

import java.util.ArrayList;

public class table_inventory_sheets_offline_rows {

    public static final String TableNAME = "table_inventory_sheets_offline_rows";



    /**
     * Returns every stored row for the given spreadsheet id as OfflineSheets objects, with _id,
     * sheet_id and row_id read as ints and row_data left as packed text; when nothing matches, the
     * list is empty.
     */
    public static ArrayList<OfflineSheets>
    fetchSheetsByGoogleSheetId(Context context,String g_Sheet_ID)
    {
        ArrayList<OfflineSheets> offlineSheetsArray = new ArrayList<OfflineSheets>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();


        String query = "Select * from "+TableNAME+ " WHERE google_sheet_id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query,new String[]{g_Sheet_ID});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    OfflineSheets offlineSheets = new OfflineSheets();
                    offlineSheets.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    offlineSheets.setGoogle_sheet_id(cursor.getString(cursor.getColumnIndex("google_sheet_id")));
                    offlineSheets.setSheet_id(cursor.getInt(cursor.getColumnIndex("sheet_id")));
                    offlineSheets.setRow_id(cursor.getInt(cursor.getColumnIndex("row_id")));
                    offlineSheets.setRow_data(cursor.getString(cursor.getColumnIndex("row_data")));
                    offlineSheetsArray.add(offlineSheets);
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        return offlineSheetsArray;
    }

    /**
     * Returns only the row_id values for the spreadsheet id, as Integer elements of a raw
     * ArrayList, so readers must cast each element to Integer.
     */
    public static ArrayList fetchRowIdByGoogleSheetId(Context context,String g_Sheet_ID)
    {
        ArrayList<Integer> rowIDs = new ArrayList<Integer>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();


        String query = "Select row_id from "+TableNAME+ " WHERE google_sheet_id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query,new String[]{g_Sheet_ID});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    rowIDs.add(cursor.getInt(0));
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        return rowIDs;
    }

    /**
     * Removes every stored row of that spreadsheet id.
     */
    public static void deleteAllRecordsOfSheetById(Context context,String g_Sheet_ID){

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from " + TableNAME + " "+"where "+" google_sheet_id = ?";
        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{g_Sheet_ID});
        database.close();
        sqLiteDatabase.close();
    }

    /**
     * Removes one row by spreadsheet id and row_id; row_ID is bound as its decimal text, so 7 is
     * passed as "7".
     */
    public static void deleteAllRecordsOfSheetByIdAndRowId(Context context,String g_Sheet_ID,int row_ID){

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from "
                + TableNAME +
                " "+"where "
                +" google_sheet_id = ?"
                +" AND row_id = ?";
        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{g_Sheet_ID, String.valueOf(row_ID)});
        database.close();
        sqLiteDatabase.close();

    }


    /**
     * Joins the field values in list order and writes the result as row_data of the row that
     * matches gSpreadSheetId and row_id. For example, values A, empty and C give A@#$@#$C. An
     * empty list leaves final_value empty, so row_data becomes an empty string.
     */
    public static void updateAllFormDataToDatabase(Context context, ArrayList<FieldIds> fieldIds, String gSpreadSheetId,int row_id){
        String final_value = "";
        for (FieldIds fields : fieldIds){
            // The first field starts the string and every later one is appended after a
            // separator, so an empty field still keeps its position.
            if (fields == fieldIds.get(0)){
                final_value = fields.getFieldValue();
            }
            else {
                final_value += "@#$"+fields.getFieldValue();
            }
        }

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        // The packed value is embedded as an escaped literal, while the two ids are bound as
        // parameters.
        String update_row_data_query = "UPDATE "
                +TableNAME
                +" SET "
                +" row_data "
                +" ="+DatabaseUtils.sqlEscapeString(String.valueOf(final_value))
                +" where "
                +" google_sheet_id = ?"
                +" AND row_id = ?";
        sqLiteDatabase.execSQL(update_row_data_query + "", new Object[]{gSpreadSheetId, String.valueOf(row_id)});
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        database.close();
        sqLiteDatabase.close();


    }
}
