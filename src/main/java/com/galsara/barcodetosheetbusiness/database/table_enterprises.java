/*
 * Stores login records, each an email with an enterprise id, an enterprise name and created and
 * modified dates, in table_enterprise_logged_in, and the constants name that table and its
 * columns. Each method opens a connection through Database, runs one statement and closes the
 * connection before returning. Records enter through insertEnterpriseLogin.
 * getAllLoggedInEnterprises returns them as EnterpriseLogin objects with the highest _id first.
 * They are removed either per email and enterprise pair or all at once.
 */
package com.galsara.barcodetosheetbusiness.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseLogin;

import java.util.ArrayList;

public class table_enterprises {
    public static final String _id = "_id";
    public static final String TableNAME = "table_enterprise_logged_in";
    public static final String email_id = "email_id";
    public static final String enterprise_id = "enterprise_id";
    public static final String enterprise_name = "enterprise_name";
    public static final String created_date = "created_date";
    public static final String modified_date = "modified_date";

    //To delete all logged in enterprise records
    public static int deleteAllRecords(Context context) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // A where clause of "1" matches every row, and delete returns how many rows were removed.
        int delete = db.delete(TableNAME, "1", null);
        db.close();
        dbHandler.close();
        return delete;
    }

    //To get all enterprise logged in records
    public static ArrayList<EnterpriseLogin> getAllLoggedInEnterprises(Context context) {

        ArrayList<EnterpriseLogin> arrayListEnterprise = new ArrayList<>();
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        // Ordering by _id descending puts the most recently assigned ids first; an empty table
        // yields an empty list.
        Cursor c = db.rawQuery("Select * from " + TableNAME + " ORDER BY " + _id + " DESC", null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                EnterpriseLogin enterpriseLogin = new EnterpriseLogin();
                enterpriseLogin.setId(c.getInt(c.getColumnIndex(_id)));
                enterpriseLogin.setEmailId(c.getString(c.getColumnIndex(email_id)));
                enterpriseLogin.setEnterpriseId(c.getString(c.getColumnIndex(enterprise_id)));
                enterpriseLogin.setEnterpriseName(c.getString(c.getColumnIndex(enterprise_name)));
                enterpriseLogin.setCreated_date(c.getString(c.getColumnIndex(created_date)));
                enterpriseLogin.setModified_date(c.getString(c.getColumnIndex(modified_date)));
                arrayListEnterprise.add(enterpriseLogin);
            }
        }
        c.close();
        db.close();
        return arrayListEnterprise;
    }


    //To insert the enterprise of the logged in user
    public static void insertEnterpriseLogin(Context context, EnterpriseLogin enterpriseLogin) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // _id is left out so the table assigns it; every value goes through sqlEscapeString, which
        // quotes it and doubles embedded single quotes.
        String insertQuery = "INSERT INTO `table_enterprise_logged_in`(`email_id`,`enterprise_id`,`enterprise_name`,`created_date`,`modified_date`)VALUES (" +
                "" + DatabaseUtils.sqlEscapeString(enterpriseLogin.getEmailId()) + "," +
                "" + DatabaseUtils.sqlEscapeString(enterpriseLogin.getEnterpriseId()) + "," +
                "" + DatabaseUtils.sqlEscapeString(enterpriseLogin.getEnterpriseName()) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(enterpriseLogin.getCreated_date())) + "," +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(enterpriseLogin.getModified_date())) + ");";

        db.execSQL(insertQuery);
        dbHandler.close();
        db.close();
    }

    //To delete the logged in record of the given email and enterprise
    public static void deleteEnterpriseLogin(Context context, String email_id, String enterprise_id) {
        Database dbHandler = new Database(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Both values are bound as parameters, so only rows matching the email and the enterprise
        // id together are deleted.
        String deleteQuery = "Delete from " + TableNAME + " where email_id = ? AND enterprise_id = ?";
        db.execSQL(deleteQuery, new Object[]{email_id, enterprise_id});
        dbHandler.close();
        db.close();
    }
}
