/*
 * Stores the column definitions of an inventory sheet in table_inventory_sheets_columns and keeps
 * each column's list of InventorySheetColumnType values in step through
 * table_inventory_sheets_column_type. Inserts and updates build SQL text with escaped values and
 * run it on one SQLiteDatabase. That same handle is passed to the value-table helpers, so the
 * value rows are written on the same connection, and updateColumns wraps its whole loop in one
 * transaction. A new column's id is read back by asking for the largest _id, so each insert is
 * followed by that lookup before the next insert. Value lists in columnValuesMAP are matched to
 * columns by their position in the input list, starting at 0.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;

import java.util.ArrayList;
import java.util.HashMap;

public class table_inventory_sheets_columns {

    /**
     * Every query in this class builds its SQL from these name constants rather than from
     * literals.
     */
    public static final String TableNAME = "table_inventory_sheets_columns";
    public static final String _id = "_id";
    public static final String sheet_id = "sheet_id";
    public static final String column_name = "column_name";
    public static final String column_type = "column_type";
    /**
     * The two flags are stored and read back as strings, through getString and the String setters,
     * not as booleans.
     */
    public static final String is_scannable = "is_scannable";
    public static final String is_unique = "is_unique";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";



    /**
     * Removes only rows matching both the column id and the sheet id, so a column id that belongs
     * to another sheet removes nothing.
     */
    public static void deleteAllRecordsOfColumnIdWithSheetId(Context context, String columnID, String sheetID) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String delete_all_records = "Delete from " + TableNAME + " where " + sheet_id + " = ?"
                + " And " + _id + " = ?" ;

        // The bind array follows the order of the placeholders: sheet id first, then column id,
        // which is the reverse of the parameter order.
        sqLiteDatabase.execSQL(delete_all_records + "", new Object[]{sheetID, columnID});
        database.close();
        sqLiteDatabase.close();

    }

    /**
     * Removes every column row of the sheet in one statement; a sheet with no columns changes
     * nothing.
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
     * Returns every column row of the sheet as InventorySheetColumn objects, with each field
     * copied as a string, in whatever order SQLite yields them since there is no ORDER BY; an
     * unknown sheet id gives an empty list rather than null.
     */
    public static ArrayList<InventorySheetColumn> fetchAllSheetColumnsOfSheet(Context context,String sheetId){
        ArrayList<InventorySheetColumn> fetchAllSheetColumns = new ArrayList<InventorySheetColumn>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        String query = "Select * from "+TableNAME+" where "+sheet_id+"=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query,new String[]{sheetId});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    InventorySheetColumn inventorySheetColumn = new InventorySheetColumn();
                    // Columns are looked up by name, so the order in which Select * returns them
                    // does not matter.
                    inventorySheetColumn.setId(cursor.getString(cursor.getColumnIndex(_id)));
                    inventorySheetColumn.setSheet_id(cursor.getString(cursor.getColumnIndex(sheet_id)));
                    inventorySheetColumn.setColumn_name(cursor.getString(cursor.getColumnIndex(column_name)));
                    inventorySheetColumn.setColumn_type(cursor.getString(cursor.getColumnIndex(column_type)));
                    inventorySheetColumn.setIsScannable(cursor.getString(cursor.getColumnIndex(is_scannable)));
                    inventorySheetColumn.setIs_unique(cursor.getString(cursor.getColumnIndex(is_unique)));
                    inventorySheetColumn.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    inventorySheetColumn.setModified_date(cursor.getString(cursor.getColumnIndex(modified_date)));
                    fetchAllSheetColumns.add(inventorySheetColumn);
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return fetchAllSheetColumns;
    }

    /**
     * Inserts each column of columnsArray for sheetID and returns the new ids in input order. The
     * column at position i takes its values from columnValuesMAP.get(i): with three columns and a
     * map holding only key 1, only the second column gets value rows, and a missing or null entry
     * just skips them. Each statement runs without an enclosing transaction.
     */
    public static ArrayList<Integer> insertColumns(Context context,
                                                   String sheetID,
                                                   ArrayList<InventorySheetColumn> columnsArray,
                                                   HashMap<Integer,ArrayList<InventorySheetColumnType>> columnValuesMAP,
                                                   String currentDate) {
        ArrayList<Integer> lastInsertedColumns = new ArrayList<Integer>();
        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        int columnCount = 0;
        for (InventorySheetColumn sheetColumn : columnsArray){
            sqLiteDatabase.execSQL(
                    insertQuery(sheetID, sheetColumn.getColumn_name(), currentDate,sheetColumn.getColumn_type(),
                            sheetColumn.getIsScannable(),sheetColumn.getIs_unique()));
            // The id is read straight after this insert on the same connection, because the lookup
            // returns the largest _id in the whole table rather than the id produced by this
            // statement.
            int lastInsertedID = getLastInsertedId(context, sqLiteDatabase);
            lastInsertedColumns.add(lastInsertedID);
            // Map keys are list positions, not column ids, so columnCount must advance once for
            // every column, including columns that have no values.
            ArrayList<InventorySheetColumnType> columnValuesArray = columnValuesMAP.get(columnCount);
            if (columnValuesArray != null){
                // The open sqLiteDatabase is handed over so the value rows are written on this
                // same connection before it is closed below.
                table_inventory_sheets_column_type.
                insertColumnValues(context,Integer.toString(lastInsertedID),
                        columnValuesArray,currentDate,sqLiteDatabase);
            }

            columnCount+=1;
        }
        sqLiteDatabase.close();
        database.close();

        return lastInsertedColumns;
    }

    /**
     * Returns the largest _id in the table, or 0 when the table is empty. It matches the newest
     * row only while ids grow with each insert and no other insert runs in between. It works on
     * the caller's connection and leaves that connection open.
     */
    public static int getLastInsertedId(Context context,SQLiteDatabase sqLiteDatabase) {

        String query = "Select " + _id + " from " + TableNAME + " ORDER BY " + _id + " DESC LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        cursor.moveToNext();
        int lastInsertedId = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Index 0 is the only selected column, _id.
                lastInsertedId = cursor.getInt(0);
            }
        }

        cursor.close();


        return lastInsertedId;
    }

    /**
     * Builds one INSERT statement as text. The five string values go through sqlEscapeString,
     * which wraps them in single quotes and doubles any quote inside, so it's becomes 'it''s'.
     * currentDate is placed between quotes as given and fills both created_date and modified_date.
     */
    public static String insertQuery(String sheetID, String name, String currentDate,String columnType,
                                     String scannable, String uniqueFeature) {

        String columnName = DatabaseUtils.sqlEscapeString(name);
        String type = DatabaseUtils.sqlEscapeString(columnType);
        String is_scan = DatabaseUtils.sqlEscapeString(scannable);
        String is_unique_column = DatabaseUtils.sqlEscapeString(uniqueFeature);
        String sheet = DatabaseUtils.sqlEscapeString(sheetID);

        String insert_query = "INSERT INTO `" + TableNAME + "`(`"
                + sheet_id + "`,`"
                + column_name + "`,`"
                + column_type + "`,`"
                + is_scannable + "`,`"
                + is_unique + "`,`"
                + created_date + "`,`"
                + modified_date
                + "`)VALUES ("
                + sheet + ","
                + columnName + ","
                + type + ","
                + is_scan + ","
                + is_unique_column + ",'"
                + currentDate + "','"
                + currentDate
                + "');";
        return insert_query;
    }

    /**
     * Updates every column of columnsArray in one transaction and replaces its value list.
     * Existing value rows of the column are deleted, then the list at the same position in
     * columnValuesMAP is inserted, so a column without a map entry ends with no values. Each
     * InventorySheetColumn must carry its stored id, because the UPDATE matches on that id
     * together with sheetID.
     */
    public static void updateColumns(Context context,
                                     String sheetID,
                                     ArrayList<InventorySheetColumn> columnsArray,
                                     HashMap<Integer,ArrayList<InventorySheetColumnType>> columnValuesMAP,
                                     String currentDate) {


        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // The helper calls below receive this same handle, so their deletes and inserts join this
        // transaction.
        sqLiteDatabase.beginTransaction();
        ArrayList<Integer> lastInsertedColumns = new ArrayList<Integer>();
        int columnCount = 0;
        for (InventorySheetColumn sheetColumn : columnsArray) {
            String columnName = sheetColumn.getColumn_name();
            String column_id = sheetColumn.getId();
            String columnType = sheetColumn.getColumn_type();
            String isScannable = sheetColumn.getIsScannable();
            String isUnique = sheetColumn.getIs_unique();
            sqLiteDatabase.execSQL(updateQuery(sheetID, columnName, currentDate, column_id,columnType,isScannable,isUnique));

            // The existing values are fetched only to decide whether a delete is needed; when
            // there are none, the delete is skipped.
            ArrayList<InventorySheetColumnType> existingColumnValues = table_inventory_sheets_column_type.fetchAllValuesOfColumnByIDDB(context,column_id,sqLiteDatabase);
            if (existingColumnValues.size() > 0){
              table_inventory_sheets_column_type.
                        deleteAllRecordsOfColumnID(context,column_id,sqLiteDatabase);
            }
            // As in insertColumns, the key is the column's position in columnsArray, starting at
            // 0.
            ArrayList<InventorySheetColumnType> columnValuesArray = columnValuesMAP.get(columnCount);

            if (columnValuesArray != null){
                table_inventory_sheets_column_type.
                insertColumnValues(context,column_id,
                        columnValuesArray,currentDate,sqLiteDatabase);
            }

            columnCount+=1;
        }



        // Marking success before endTransaction commits all updates, deletions and inserts of the
        // loop together; ending without it rolls them all back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        database.close();
    }

    /**
     * Builds an UPDATE that sets name, type, both flags and modified_date on the row whose _id and
     * sheet_id match, leaving created_date as it was. Both ids are escaped and written as quoted
     * literals, so columnID 5 appears as _id='5'.
     */
    public static String updateQuery(String sheetID, String name, String currentDate,String columnID,String column_type_s,String is_scannable_s,String is_unique_s) {

        String columnName = DatabaseUtils.sqlEscapeString(name);
        String columnType = DatabaseUtils.sqlEscapeString(column_type_s);
        String isScannable = DatabaseUtils.sqlEscapeString(is_scannable_s);
        String isUnique = DatabaseUtils.sqlEscapeString(is_unique_s);
        String update_query = "UPDATE "+TableNAME+" SET "
                +column_name+"= "+columnName+","
                +column_type+"= "+columnType+","
                +is_scannable+"= "+isScannable+","
                +is_unique+"= "+isUnique+","
                +modified_date+"= '"+currentDate+"'"+" WHERE "
                +_id+"="+DatabaseUtils.sqlEscapeString(columnID)+" and "+sheet_id+" = "+DatabaseUtils.sqlEscapeString(sheetID)
                +";";
        return update_query;
    }

    /**
     * Returns the stored column_type of one column of one sheet, or an empty string when no row
     * matches both ids.
     */
    public static String getColumnTypeByColumnID(Context context,String sheetID, String columnID) {

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String query_cType = "SELECT "+column_type+" FROM "+TableNAME+" WHERE "+_id+" = ? AND "+sheet_id+" = ?;";
        Cursor cursor = sqLiteDatabase.rawQuery(query_cType,new String[]{columnID, sheetID});
        // The cursor must be on the first row before getString; the count check keeps an empty
        // result from being read.
        cursor.moveToNext();

        String columnType = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                columnType = cursor.getString(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        database.close();
        return columnType;
    }


    /**
     * Same lookup as getColumnTypeByColumnID, but it returns the is_unique string, or an empty
     * string when no row matches both ids.
     */
    public static String getColumnUniqueFeatureByColumnID(Context context,String sheetID, String columnID) {

        Database database = new Database(context);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        String query_cType = "SELECT "+is_unique+" FROM "+TableNAME+" WHERE "+_id+" = ? AND "+sheet_id+" = ?;";
        Cursor cursor = sqLiteDatabase.rawQuery(query_cType,new String[]{columnID, sheetID});
        cursor.moveToNext();

        String uniqueColumn = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                uniqueColumn = cursor.getString(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        database.close();
        return uniqueColumn;
    }
}
