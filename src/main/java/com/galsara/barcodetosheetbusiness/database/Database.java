/*
 * Opens the app's SQLite database, barcode_to_sheet.db, through SQLiteAssetHelper, which supplies
 * the file from the app's assets at schema version 6.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class Database extends SQLiteAssetHelper
{
    public static final String DATABASE_NAME="barcode_to_sheet.db";
    private static final int  DATABASE_VERSION=6;
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
