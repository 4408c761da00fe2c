/*
 * Exports an enterprise sheet held in Firebase Realtime Database to XLSX, CSV or XML and hands the
 * file to email, a notification, Dropbox or Drive. It also hosts the sheet and row lock dialogs,
 * the subscription and user dialogs, and small helpers for email keys, MD5 and Google Analytics.
 * An export reads the column list, then the rows, waits for both Tasks, writes the file on a new
 * thread with one of three writers, and picks delivery from the "from" string. Sheet lock changes
 * write locked_by_user, locked_by_id and is_locked under sheets/<enterprise id>/<sheet id> and, on
 * success, open showLockUnlockComplete, which moves on to another screen only after a lock. The
 * user name, email and enterprise id come from LocalSharedPrefs, so they must be set before the
 * lock or renewal methods run; the subscription dialog clears them on sign-out.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.crashlytics.android.Crashlytics;
import com.dropbox.core.v2.files.FileMetadata;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.opencsv.CSVWriter;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.classes.AnalyticsTracker;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.DriveServiceHelper;
import com.galsara.barcodetosheetbusiness.classes.DropboxClientFactory;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.UploadFileTask;
import com.galsara.barcodetosheetbusiness.enterprise.activities.AddUsersActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditRowActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterprisePreviewActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.LoginActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SubscriptionBuyActivity;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.AddEnterpriseCallback;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.UpgradeSubscriptionCallback;
import com.galsara.barcodetosheetbusiness.enterprise.models.Enterprise;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheetColumns;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no state of its own: every member is static, and shared values come from LocalSharedPrefs,
 * the FirebaseDatabase singleton and the analytics tracker singleton.
 */
public class CommonFirebaseMethods {

    /**
     * Reads a sheet's columns and rows, writes them to a local file named exportFileName under
     * CommonMethods.getFileLocation, then delivers it. The type is compared case-insensitively:
     * "XLSX" and "CSV" pick those writers, and any other value gives XML. The from value, also
     * case-insensitive, is "EMAIL", "NOTIFY_USER", "dropbox" or "drive"; any other value leaves
     * the file on disk and only closes the dialog. mGoogleApiClient is used only by the drive
     * branch. The method returns at once, and all work happens in listeners.
     */
    public static void createDataToExportFile(String sheetId, DatabaseReference
            enterprise_sheets_columns, DatabaseReference enterprise_sheets_values,
                                              final Activity mActivity, final String exportFileName, final String type, final String from, final GoogleApiClient mGoogleApiClient) {
        // The progress text uses the same three-way choice as the writer below, so an unknown type
        // is reported and written as XML.
        String message = "";
        if (type.equalsIgnoreCase("XLSX")) {
            message = mActivity.getString(R.string.msg_exporting_xlsx);
        } else if (type.equalsIgnoreCase("CSV")) {
            message = mActivity.getString(R.string.msg_exporting_csv);
        } else {
            message = mActivity.getString(R.string.msg_export_xml);
        }
        // Not cancelable, so the user cannot leave while the export runs. Each delivery branch, a
        // failed write and the failure listener dismiss it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(mActivity)
                .content(message)
                .cancelable(false)
                .progress(true, 0)
                .show();

        // Two completion sources turn the callback-style database reads into Tasks, so that
        // Tasks.whenAll can wait on both. Each task is completed only from the listeners below.
        TaskCompletionSource<ArrayList<EnterpriseSheetColumns>> tcs = new TaskCompletionSource<>();
        final Task<ArrayList<EnterpriseSheetColumns>> sheetColumns = tcs.getTask();
        TaskCompletionSource<ArrayList<String[]>> tcsData = new TaskCompletionSource<>();
        final Task<ArrayList<String[]>> sheetData = tcsData.getTask();

        // A single-value read takes one snapshot of the columns. Later edits to the sheet do not
        // fire it again in the middle of an export.
        enterprise_sheets_columns.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<EnterpriseSheetColumns> arrayList = new ArrayList<EnterpriseSheetColumns>();
                // Columns keep the snapshot's child order. That order sets the header and the
                // position of every cell in each row array, so the writers can pair header i with
                // cell i.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    EnterpriseSheetColumns enterpriseSheetColumns = postSnapshot.getValue(EnterpriseSheetColumns.class);
                    arrayList.add(enterpriseSheetColumns);
                }
                // Completing this task fires the success listener below, which only then starts
                // the row read.
                tcs.setResult(arrayList);
            }

            // A refused read fails both tasks (the rows are read only after the columns), so the
            // failure listener below closes the dialog.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setException(new Exception(databaseError.getMessage()));
                // Tasks.whenAll finishes only after both tasks finish. If the data task were left
                // pending here, neither the complete nor the failure listener would run.
                tcsData.setException(new Exception(databaseError.getMessage()));
            }
        });

        // The rows are read once the columns have arrived, since each row's cells follow their
        // order. Each child there is one row, keyed by row id, whose value is a map from column id
        // to cell text.
        sheetColumns.addOnSuccessListener(new OnSuccessListener<ArrayList<EnterpriseSheetColumns>>() {
            @Override
            public void onSuccess(ArrayList<EnterpriseSheetColumns> columns) {
                // This listener is added only after the columns arrive, so
                // sheetColumns.getResult() inside it always has a value and does not throw.
                enterprise_sheets_values.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
                        ArrayList<String> tempSheetKeys = new ArrayList<>();
                        HashMap<String, HashMap<String, String>> tempData = new HashMap<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            tempData.put(postSnapshot.getKey(), (HashMap<String, String>) postSnapshot.getValue());

                            ArrayList<String> rowValues = new ArrayList<String>();
                            // Each row child must be an object node, which getValue returns as a
                            // map from column id to cell text. The cast to String values is not
                            // checked at this point.
                            HashMap<String, String> cellsByColumnId = (HashMap<String, String>) postSnapshot.getValue();
                            //iterating through the columns and add each one's cell on rowValues
                            for (int j = 0; j < sheetColumns.getResult().size(); ++j) {
                                // A column id missing from the row gives a null cell. For example,
                                // with columns [c1, c2] and a row {c2: "5"}, rowValues becomes
                                // [null, "5"]. The XLSX and XML writers treat the null as an empty
                                // cell.
                                rowValues.add(cellsByColumnId.get(sheetColumns.getResult().get(j).getId()));
                            }
                            //  adding the row values to rows
                            tempSheetKeys.add(postSnapshot.getKey());
                            // Rows follow the snapshot's child order, which for a plain reference
                            // is row-key order. This is the order in which they appear in the
                            // exported file.
                            rows.add(rowValues);

                        }
                        // Each array has exactly as many entries as there are columns.
                        // exportDataToXML relies on this when it indexes the header array with its
                        // cell counter.
                        ArrayList<String[]> finalData = new ArrayList<String[]>();
                        for (ArrayList<String> row : rows) {
                            //convert the ArrayList to an String[]
                            String[] items = new String[row.size()];
                            int k = 0;
                            for (String value : row) {
                                items[k] = value;
                                ++k;
                            }
                            finalData.add(items);
                        }
                        // The rows are handed over only when the whole snapshot has been
                        // processed, so the writers never see a partial sheet.
                        tcsData.setResult(finalData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The column task has already succeeded by this point, so only the data
                        // task fails. That is enough for whenAll to fail and for the failure
                        // listener to close the dialog.
                        tcsData.setException(new Exception(databaseError.getMessage()));
                    }
                });
            }
        });

        // The combined task succeeds only if both reads succeed. Either failure routes to the
        // failure listener at the end of the method.
        Task<Void> allTasks = Tasks.whenAll(sheetColumns, sheetData);
        // A Task listener registered with an Activity is removed automatically when that activity
        // stops, so the export does not begin once the screen has gone. Activity-scoped listeners
        // run on the main thread.
        allTasks.addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Failures are handled by the separate failure listener, so this one returns
                // without touching the dialog.
                if (!task.isSuccessful()) {
                    return;
                }
                // Building an XLSX workbook with POI and writing files can take a while, so the
                // writer runs on a new plain thread instead of the main thread that delivered the
                // Task result.
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The flag is true only when the chosen writer finished without an
                        // exception. On false no delivery step runs and the dialog just closes.
                        boolean fileCreated = false;
                        // Only one writer runs, chosen exactly as the progress message was, so the
                        // file format always matches the text the user saw.
                        if (type.equalsIgnoreCase("XLSX")) {
                            fileCreated = exportDataToXLSX(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        } else if (type.equalsIgnoreCase("CSV")) {
                            fileCreated = exportDataToCSV(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        } else {
                            fileCreated = exportDataToXML(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        }

                        if (fileCreated) {

                            // Email and notification delivery close the dialog first, then pass
                            // only the file name on. CommonMethods locates the file from that
                            // name.
                            if (from.equalsIgnoreCase("EMAIL")) {
                                progressDialog.dismiss();
                                CommonMethods.sendFileInEmailEnterprise(mActivity.getApplicationContext(), mActivity, exportFileName, "", "");
                            } else if (from.equalsIgnoreCase("NOTIFY_USER")) {
                                progressDialog.dismiss();
                                CommonMethods.showNotification(mActivity.getApplicationContext(), mActivity, exportFileName, "");
                            } else if (from.equalsIgnoreCase("dropbox")) {
                                // For Dropbox the dialog stays up until the upload reports back:
                                // onUploadComplete or onError closes it. The file name is passed
                                // as the task's argument, and the client comes from
                                // DropboxClientFactory.
                                new UploadFileTask(mActivity.getApplicationContext(), DropboxClientFactory.getClient(), new UploadFileTask.Callback() {
                                    @Override
                                    public void onUploadComplete(FileMetadata result) {
                                        progressDialog.dismiss();
                                        // The toast names the file using the metadata Dropbox
                                        // returned, not the local exportFileName.
                                        String message = result.getName() + " " + mActivity.getString(R.string.uploaded_to_dropbox);
                                        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(mActivity, R.string.uploading_to_dropbox_error,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }).execute(exportFileName);
                            } else if (from.equalsIgnoreCase("drive")) {
                                // For Drive the dialog closes before the upload starts.
                                // ExportEnterpriseDriveSheet gets the activity, the API client and
                                // a MIME type that matches the written format.
                                progressDialog.dismiss();
                                String mimeType = "";
                                // Uses the same fallback as the writer: XLSX maps to the Office
                                // Open XML spreadsheet type, CSV to text/csv, and every other type
                                // to text/xml.
                                if (type.equalsIgnoreCase("XLSX")) {
                                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                                } else if (type.equalsIgnoreCase("CSV")) {
                                    mimeType = "text/csv";
                                } else {
                                    mimeType = "text/xml";
                                }
                                ExportEnterpriseDriveSheet mExportFile = new ExportEnterpriseDriveSheet(mActivity, mGoogleApiClient, mimeType);
                                mExportFile.execute(exportFileName);
                            } else {
                                // An unrecognised from value still keeps the written file on disk.
                                // Only the dialog is closed.
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
                mThread.start();
            }
        });

        // This runs for a failed column read or a failed row read. It closes the dialog and shows
        // a single generic toast, whichever read failed.
        allTasks.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(mActivity, R.string.msg_failed_to_load_data, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Writes the column names as a bold header row, then one row per data array, into the first
     * sheet of a workbook loaded from the R.raw.template resource. The result goes to
     * CommonMethods.getFileLocation(context) + "/" + fileName, replacing any existing file of that
     * name. The method returns true only after the workbook has been written and both streams
     * closed. Any exception is logged to Crashlytics and gives false.
     */
    public static boolean exportDataToXLSX(Activity context, ArrayList<EnterpriseSheetColumns> columnsList, ArrayList<String[]> columnSheetData, String fileName) {

        ArrayList<String> strNames = new ArrayList<>();
        for (EnterpriseSheetColumns sheetColumns : columnsList) {
            strNames.add(sheetColumns.getColumn_name());
        }
        // The header array has the same order as the columns the rows were built from, so header i
        // sits above cell i in every data row.
        String[] sheetTitle = strNames.toArray(new String[strNames.size()]);

        InputStream inp = null;
        FileOutputStream fileOut = null;
        try {
            String filePath = CommonMethods.getFileLocation(context) + "/" + fileName;
            inp = context.getResources().openRawResource(R.raw.template);

            // The template must contain at least one sheet. If it has none, getSheetAt(0) throws
            // and the method returns false.
            XSSFWorkbook wb = new XSSFWorkbook(inp);
            XSSFSheet sheet1 = wb.getSheetAt(0);
            // Each style is created once and shared by every cell of its kind: one bold, wrapping
            // style for headers and one wrapping style for data. This stops the workbook's style
            // count growing with the number of cells.
            CellStyle cellStyleTitle = wb.createCellStyle();
            cellStyleTitle.setWrapText(true);
            XSSFFont rowFontTitle = wb.createFont();
            rowFontTitle.setBoldweight(Font.BOLDWEIGHT_BOLD);
            cellStyleTitle.setFont(rowFontTitle);


            XSSFRow rowhead = sheet1.createRow((short) 0);
            int sheetTitleColCounter = 0;
            for (int i = 0; i < sheetTitle.length; i++) {
                XSSFCell cell = rowhead.createCell(sheetTitleColCounter);
                cell.setCellStyle(cellStyleTitle);
                cell.setCellValue(sheetTitle[i]);// column heading
                sheetTitleColCounter++;

            }
            // Data rows start at index 1, just under the header. For example, three data arrays
            // fill rows 1, 2 and 3.
            int rowCounter = 1;
            CellStyle cellStyleData = wb.createCellStyle();
            cellStyleData.setWrapText(true);
            for (String[] rowData : columnSheetData) {
                XSSFRow row = sheet1.createRow(rowCounter);
                int colCounter = 0;
                for (String value : rowData) {
                    XSSFCell cell = row.createCell(colCounter);
                    cell.setCellStyle(cellStyleData);
                    // A null value, which appears when a row has no cell for a column, is written
                    // with the String overload, which leaves the cell blank.
                    cell.setCellValue(value);
                    colCounter++;
                }
                rowCounter++;
            }

            // The workbook is serialised straight into the file stream. The stream is flushed and
            // closed on success, and the template stream is closed after it.
            fileOut = new FileOutputStream(filePath);
            wb.write(fileOut);
            fileOut.flush();
            fileOut.close();

            inp.close();

            return true;

        } catch (Exception e) {
            // Either stream may still be null here if the failure came before it was opened. Both
            // are closed without throwing, so the method can still return false.
            Crashlytics.logException(e);
            IOUtils.closeQuietly(fileOut);
            IOUtils.closeQuietly(inp);
        }
        return false;

    }

    /**
     * Writes the header array, then every data array, as CSV lines through opencsv, into fileName
     * under the same export folder. Returns true after the writer has been closed. An IOException
     * is printed, logged to Crashlytics and gives false.
     */
    public static boolean exportDataToCSV(Activity context, ArrayList<EnterpriseSheetColumns> columnsList, ArrayList<String[]> columnSheetData,
                                          String fileName) {
        ArrayList<String> strNames = new ArrayList<>();
        for (EnterpriseSheetColumns sheetColumns : columnsList) {
            strNames.add(sheetColumns.getColumn_name());
        }
        String[] sheetTitle = strNames.toArray(new String[strNames.size()]);

        String filePath = new File(CommonMethods.getFileLocation(context.getApplicationContext()), fileName).toString();
        try {

            // FileWriter uses the platform default charset, which on Android is UTF-8.
            CSVWriter writer = new CSVWriter(new FileWriter(filePath));

            List<String[]> list = new ArrayList<>();
            list.add(sheetTitle);
            for (String[] currentDataArray : columnSheetData) {
                list.add(currentDataArray);
            }
            // The header is put first in the same list as the rows, so a single writeAll call
            // produces the whole file in order. Closing the writer flushes the text to disk.
            writer.writeAll(list);
            writer.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return false;
    }

    /**
     * Builds the whole XML document in memory, then writes it to fileName under the export folder.
     * The root tag is the file name with ".xml" removed. Each row becomes a <value> element with
     * one child per column, tagged with the column name with spaces turned into underscores. For
     * example, file "stock.xml", columns "Item Name" and "Qty", and row ["Pen", "3"] give
     * <stock><value><Item_Name>Pen</Item_Name><Qty>3</Qty></value></stock>. Returns false after
     * logging if anything throws.
     */
    public static boolean exportDataToXML(Activity context, ArrayList<EnterpriseSheetColumns> columnsList, ArrayList<String[]> columnSheetData,
                                          String fileName) {
        ArrayList<String> strNames = new ArrayList<>();
        for (EnterpriseSheetColumns sheetColumns : columnsList) {
            strNames.add(sheetColumns.getColumn_name());
        }
        String[] sheetTitle = strNames.toArray(new String[strNames.size()]);
        FileOutputStream fos = null;
        try {
            File file = new File(CommonMethods.getFileLocation(context.getApplicationContext()), fileName);

            fos = new FileOutputStream(file);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            // The serializer writes into a StringWriter, so no bytes reach the file until the
            // document is complete.
            xmlSerializer.setOutput(writer);
            // start DOCUMENT
            xmlSerializer.startDocument("UTF-8", true);
            // open root tag named after the file
            xmlSerializer.startTag(null, fileName.replace(".xml", ""));

            for (String[] rowData : columnSheetData) {
                // open tag: <value>
                xmlSerializer.startTag(null, "value");
                // The cell counter indexes the header array. Every row array has exactly one entry
                // per column, so the counter stays within its bounds.
                int cellcounter = 0;

                for (String value : rowData) {

                    String tagName = sheetTitle[cellcounter].replace(" ", "_");
                    xmlSerializer.startTag(null, tagName);
                    // insert text
                    if (value == null) {
                        xmlSerializer.text("");
                    } else if (value.isEmpty()) {
                        xmlSerializer.text("");
                    } else {
                        xmlSerializer.text(value);
                    }

                    xmlSerializer.endTag(null, tagName);

                    cellcounter++;

                }

                xmlSerializer.endTag(null, "value");
            }

            // close root tag
            xmlSerializer.endTag(null, fileName.replace(".xml", ""));

            // end DOCUMENT
            xmlSerializer.endDocument();
            // Flushing moves the serializer's buffered output into the StringWriter before its
            // text is read. That text is then encoded with getBytes, whose Android default of
            // UTF-8 matches the encoding declared in startDocument.
            xmlSerializer.flush();

            // write xml data into the FileOutputStream
            fos.write(writer.toString().getBytes());
            fos.close();

            return true;

        } catch (Exception e) {
            Crashlytics.logException(e);
            IOUtils.closeQuietly(fos);
        }

        return false;

    }

    /**
     * Tells the user that another person has locked the sheet. "View data" opens
     * EnterprisePreviewActivity with lock_status true and the locker's name, but only when the
     * host is MainTabActivity; on other hosts the button just closes the dialog. An error while
     * building the dialog is shown as a toast holding the exception message.
     */
    public static void showLockedDialogPopup(final EnterpriseSheets enterpriseSheets, final Activity mActivity, final String lockedByUser, final boolean isLocked) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // Most dialogs in this class share this layout and fill its title and message views.
            // The layout is inflated without a parent because the dialog supplies the container.
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);

            builder.setView(convertView);
            builder.setPositiveButton(R.string.text_view_data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (mActivity instanceof MainTabActivity) {
                        String sheetId = enterpriseSheets.getId();
                        String sheetName = enterpriseSheets.getSheet_name();
                        Intent intent = new Intent(mActivity, EnterprisePreviewActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        intent.putExtra("lock_status", true);
                        intent.putExtra("lockedBy", lockedByUser);
                        mActivity.startActivity(intent);
                    }

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.sheet_locked);
            // The locker's name is placed after an opening quote, between two string resources.
            message.setText(mActivity.getString(R.string.msg_sheet_locked) + " \"" + lockedByUser + mActivity.getString(R.string.message_only_view_data));

            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Offers to lock a sheet that nobody holds. "Lock & edit" writes the current user's name, the
     * comma-encoded email and is_locked true under sheets/<enterprise id>/<sheet id>. When the
     * last write succeeds, showLockUnlockComplete opens the edit screen if is_edit is true, or the
     * entry screen if it is false. "View data" opens the preview with lock_status false.
     */
    public static void showUnlockedDialogPopup(final EnterpriseSheets enterpriseSheets, final Activity mActivity, final String lockedByUser, final boolean is_edit) {
        try {
            final String userName = LocalSharedPrefs.getUserName(mActivity.getApplicationContext());
            final String userEmail = encodedEmail(LocalSharedPrefs.getUserEmail(mActivity.getApplicationContext()));
            final String enterprise_id = LocalSharedPrefs.getEnterpriseFirebaseId(mActivity.getApplicationContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);

            builder.setView(convertView);

            builder.setPositiveButton(R.string.text_lock_and_edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("sheets");
                    DatabaseReference mDatabaseReference = mRef.child(enterprise_id).child(enterpriseSheets.getId());
                    // Three separate writes are made, and only the last one reports back. A
                    // client's writes are applied in the order they are sent, so a successful
                    // is_locked write comes after the two name fields have been sent.
                    mDatabaseReference.child("locked_by_user").setValue(userName);
                    mDatabaseReference.child("locked_by_id").setValue(userEmail);
                    mDatabaseReference.child("is_locked").setValue(true, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                showLockUnlockComplete(mActivity, enterpriseSheets, true, is_edit);
                            } else {
                                Toast.makeText(mActivity.getApplicationContext(), R.string.message_sheet_cant_be_locked, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.text_view_data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mActivity instanceof MainTabActivity) {
                        String sheetId = enterpriseSheets.getId();
                        String sheetName = enterpriseSheets.getSheet_name();
                        Intent intent = new Intent(mActivity, EnterprisePreviewActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        intent.putExtra("lock_status", false);
                        intent.putExtra("lockedBy", lockedByUser);
                        mActivity.startActivity(intent);
                    }


                }
            });

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.title_sheet_available_for_editing);
            message.setText(R.string.message_sheet_needs_to_be_locked);

            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Tells the user that another person has locked a row. On MainTabActivity it offers "View
     * data", which opens the preview with lock_status true, and Cancel. On any other host it shows
     * only OK, which closes the dialog.
     */
    public static void showRowLockedDialogPopup(final EnterpriseSheets enterpriseSheets, final Activity mActivity, final String lockedByUser, final boolean isLocked) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);

            if (mActivity instanceof MainTabActivity) {
                builder.setPositiveButton(R.string.text_view_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String sheetId = enterpriseSheets.getId();
                        String sheetName = enterpriseSheets.getSheet_name();
                        Intent intent = new Intent(mActivity, EnterprisePreviewActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        intent.putExtra("lock_status", true);
                        intent.putExtra("lockedBy", lockedByUser);
                        mActivity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            } else {
                builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            }

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.row_locked);
            message.setText(mActivity.getString(R.string.msg_row_locked) + " \"" + lockedByUser + mActivity.getString(R.string.message_only_data));
            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows no dialog. It locks the row directly under sheet_values/<enterprise id>/<sheet
     * id>/<row id>. On success it opens EnterpriseEditRowActivity with the sheet, row id,
     * position, columns and current cell map, then finishes the calling activity so the edit
     * screen replaces it. On failure it shows a toast saying the sheet cannot be locked.
     */
    public static void showRowUnlockedDialogPopup(final String sheetId, final String sheetName, final Activity mActivity, final String rowId, final int position,
                                                  final ArrayList<EnterpriseSheetColumns> sheetColumnsArrayList, final HashMap<String, String> stringHashMap) {
        try {
            final String userName = LocalSharedPrefs.getUserName(mActivity.getApplicationContext());
            final String encodedEmail = encodedEmail(LocalSharedPrefs.getUserEmail(mActivity.getApplicationContext()));
            final String enterprise_id = LocalSharedPrefs.getEnterpriseFirebaseId(mActivity.getApplicationContext());
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("sheet_values");

            DatabaseReference mDatabaseReference = mRef.child(enterprise_id).child(sheetId).child(rowId);

            // Row locks store is_locked as the string "true" and locked_by_id as the plain email.
            // The sheet lock in showUnlockedDialogPopup uses a boolean and the comma-encoded
            // email, so code that reads each kind of lock has to expect its own form.
            Map<String, Object> taskMap = new HashMap<String, Object>();
            taskMap.put("locked_by_user", userName);
            taskMap.put("is_locked", "true");
            taskMap.put("locked_by_id", LocalSharedPrefs.getUserEmail(mActivity.getApplicationContext()));

            // updateChildren writes all three fields as one atomic update, so the row is never
            // seen half-locked and a single callback decides the outcome.
            mDatabaseReference.updateChildren(taskMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError,
                                       DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        Intent intent = new Intent(mActivity, EnterpriseEditRowActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        intent.putExtra("formId", rowId);
                        // The position travels as a String, so the receiving activity has to parse
                        // it back to an int.
                        intent.putExtra("position", Integer.toString(position));
                        intent.putExtra("sheetColumns", sheetColumnsArrayList);
                        intent.putExtra("sheetData", stringHashMap);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity.getApplicationContext(), R.string.message_sheet_cant_be_locked, Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the lock or unlock success message. OK moves on only when is_lock is true: to
     * EnterpriseEditSheetActivity if is_editing is true, otherwise to
     * EnterpriseSheetEntryActivity. After an unlock, OK just closes the dialog.
     */
    public static void showLockUnlockComplete(final Activity mActivity, final EnterpriseSheets enterpriseSheets, final boolean is_lock, final boolean is_editing) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);

            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (is_lock) {
                        String sheetId = enterpriseSheets.getId();
                        String sheetName = enterpriseSheets.getSheet_name();
                        if (is_editing) {
                            Intent intent = new Intent(mActivity, EnterpriseEditSheetActivity.class);
                            intent.putExtra("sheetId", sheetId);
                            intent.putExtra("sheetName", sheetName);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, EnterpriseSheetEntryActivity.class);
                            intent.putExtra("sheetId", sheetId);
                            intent.putExtra("sheetName", sheetName);
                            mActivity.startActivity(intent);
                        }

                    }
                }
            });

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            ImageView imageViewLock = (ImageView) convertView.findViewById(R.id.imageViewLock);
            imageViewLock.setImageResource(R.drawable.ic_check_circle_white_24dp);
            if (is_lock) {
                title.setText(R.string.title_sheet_lock_complete);
                message.setText(R.string.message_lock_successful);
            } else {
                title.setText(R.string.title_sheet_unlock_successful);
                message.setText(R.string.message_sheet_unlock_successfull);
            }

            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a dialog that cannot be cancelled, saying the account is already registered. Only OK
     * closes it.
     */
    public static void showAccountAlreadyExists(final Activity mActivity, final boolean is_lock) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.title_already_registered);
            message.setText(R.string.message_already_registered_try_another);
            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the owner of a lock whether to release it. "Unlock" clears locked_by_user and
     * locked_by_id to empty strings and sets is_locked false at the same sheet path the lock was
     * written to. When the last write succeeds, the unlock success dialog is shown, and it does
     * not navigate anywhere.
     */
    public static void showDialogPopupToUnlock(final EnterpriseSheets enterpriseSheets, final Activity mActivity) {
        try {
            final String userName = LocalSharedPrefs.getUserName(mActivity.getApplicationContext());
            final String encodedEmail = encodedEmail(LocalSharedPrefs.getUserEmail(mActivity.getApplicationContext()));
            final String enterprise_id = LocalSharedPrefs.getEnterpriseFirebaseId(mActivity.getApplicationContext());

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);

            builder.setView(convertView);

            builder.setPositiveButton(R.string.unlock, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("sheets");
                    DatabaseReference mDatabaseReference = mRef.child(enterprise_id).child(enterpriseSheets.getId());
                    mDatabaseReference.child("locked_by_user").setValue("");
                    mDatabaseReference.child("locked_by_id").setValue("");
                    mDatabaseReference.child("is_locked").setValue(false, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                showLockUnlockComplete(mActivity, enterpriseSheets, false, false);
                            } else {
                                Toast.makeText(mActivity.getApplicationContext(), R.string.msg_sheet_cannot_be_unlocked, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.text_keep_locked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.title_unlock_sheet);
            message.setText(R.string.message_unlock_the_sheet_for_others);

            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the MD5 digest of the input's default-charset bytes as 32 lowercase hex characters.
     * Returns an empty string if the MD5 algorithm is unavailable.
     */
    public static String generateMD5Hash(String input) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Masking with 0xFF makes the byte unsigned, and OR-ing 0x100 forces three hex
                // digits so a leading zero survives. For example, byte 0x0A becomes 0x10A, which
                // gives "10a", and substring(1, 3) keeps "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Does nothing when mActivity is null. Otherwise it shows a trial-limit dialog that cannot be
     * cancelled, with the caller's title and message. The continue button signs the user out: it
     * clears the ten stored session values, including the logged-in and subscribed flags, opens
     * LoginActivity and finishes the host. For an admin the buy button reads "renew" and opens
     * SubscriptionBuyActivity; for anyone else it reads OK and signs out the same way.
     */
    public static void showSubscriptionExpired(final Activity mActivity,String mTitle, String mMessage, final boolean is_admin){
        if (mActivity != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                final View convertView = (View) inflater.inflate(R.layout.trial_limit_reached, null);

                builder.setView(convertView);
                final AlertDialog alertDialog = builder.create();

                TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
                TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
                Button buttonContinue = (Button) convertView.findViewById(R.id.buttonContinueTrial);
                Button buttonBuy = (Button) convertView.findViewById(R.id.buttonBuyOption);
                // The buy button gets the primary light colour before its label is chosen.
                CommonMethods.setViewColor(mActivity.getApplicationContext(), buttonBuy, R.color.colorPrimaryLightCustom);

                if (is_admin) {
                    buttonBuy.setText(R.string.text_renew);
                } else {
                    buttonBuy.setText(R.string.okay);
                }
                title.setText(mTitle);
                message.setText(mMessage);

                buttonContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        LocalSharedPrefs.setUserName(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setUserType(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setPassword(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setEnterpriseName(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setEnterpriseFirebaseId(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setUserEmail(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setPurchaseSKU(mActivity.getApplicationContext(), "");
                        LocalSharedPrefs.setNumberOfUsers(mActivity.getApplicationContext(), 0);
                        LocalSharedPrefs.saveIsSubscribed(mActivity.getApplicationContext(), false);
                        LocalSharedPrefs.saveIsLoggedIn(mActivity.getApplicationContext(), false);
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                });

                buttonBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (is_admin) {
                            Intent intent = new Intent(mActivity, SubscriptionBuyActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else {
                            LocalSharedPrefs.setUserName(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setUserType(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setPassword(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setEnterpriseName(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setEnterpriseFirebaseId(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setUserEmail(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setPurchaseSKU(mActivity.getApplicationContext(), "");
                            LocalSharedPrefs.setNumberOfUsers(mActivity.getApplicationContext(), 0);
                            LocalSharedPrefs.saveIsSubscribed(mActivity.getApplicationContext(), false);
                            LocalSharedPrefs.saveIsLoggedIn(mActivity.getApplicationContext(), false);
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }


                    }
                });

                alertDialog.show();
            }
            catch(Exception ex){
                Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }
    public static String encodedEmail(String userEmail) {
        return userEmail.replace(".", ",");
    }

    /**
     * Undoes encodedEmail by turning commas back into dots. The round trip gives back the original
     * only when the original email had no commas.
     */
    public static String decodeEmail(String userEmail) {
        return userEmail.replace(",", ".");
    }

    /**
     * Synchronized on the class, so concurrent callers get the APP tracker from the
     * AnalyticsTracker singleton one at a time.
     */
    synchronized public static Tracker getGoogleAnalyticsTracker(Context mContext) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(mContext);
        return analyticsTracker.get(AnalyticsTracker.Target.APP);
    }

    /***
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public static void trackScreenView(Context context, String screenName) {
        // Any failure in tracking is swallowed, so a screen view can never interrupt the caller.
        // dispatchLocalHits sends queued hits now instead of waiting for the next scheduled
        // dispatch.
        try {
            Tracker t = getGoogleAnalyticsTracker(context);

            // Set screen name.
            t.setScreenName(screenName);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());

            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        } catch (Exception e) {

        }

    }

    /***
     * Tracking exception
     *
     * @param e exception to be tracked
     */
    public static void trackException(Context context, Exception e) {
        // A null exception is ignored. Others are reported as non-fatal, with a description built
        // from the current thread's name and the exception.
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker(context);
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(context, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /***
     * Tracking event
     *
     * @param category event category
     * @param action   action of the event
     * @param label    label
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        // Unlike trackScreenView, this has no try block, so a failure to get or use the tracker
        // reaches the caller.
        Tracker t = getGoogleAnalyticsTracker(context);

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
    /**
     * Lists the given users, one inflated row each, under the shared layout's text holder. Each
     * row shows the user's name, an initials avatar and a role badge. Admin users, compared
     * case-insensitively, get "Add users", which opens AddUsersActivity, and Cancel; everyone else
     * gets OK. Errors are shown as a toast.
     */
    public static void showUsersDialog(final Activity mActivity,ArrayList<User> userArrayList) {
        final Context mContext=mActivity.getApplicationContext();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);

            builder.setView(convertView);
            int icon_sizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mActivity.getResources().getDisplayMetrics());

            if(LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                builder.setPositiveButton(R.string.add_users, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, AddUsersActivity.class);
                        mActivity.startActivity(intent);

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            }else {
                builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            }

            final AlertDialog alertDialog = builder.create();
            LinearLayout linearLayoutTextHolder=(LinearLayout) convertView.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock=(ImageView) convertView.findViewById(R.id.imageViewLock);

            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);
            title.setText(R.string.text_users);
            imageViewLock.setImageResource(R.drawable.ic_group_white_24dp);
            message.setText(R.string.sheet_shared_with_users);

            ColorGenerator generator=ColorGenerator.MATERIAL;
            for (User user:userArrayList) {

                final View userRowDialog=LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.layout_users_dialog, null);

                ImageView ivUser=(ImageView) userRowDialog.findViewById(R.id.imageViewUsers);
                TextView textViewUserName=(TextView) userRowDialog.findViewById(R.id.textViewUserName);
                ImageView imageViewUserRole=(ImageView) userRowDialog.findViewById(R.id.imageViewUserRole);
                String firstName=CommonMethods.getFirstName(user.getUser_name());
                String lastName=CommonMethods.getLastName(user.getUser_name());
                textViewUserName.setText(user.getUser_name());
                // ColorGenerator.MATERIAL picks a colour from the key's hash, so the same user
                // type or user name always gets the same colour in every dialog.
                int roleColor = generator.getColor(user.getUser_type());
                String userRole;
                // Any type other than "Admin", compared case-insensitively, is labelled as
                // standard.
                if(user.getUser_type().equalsIgnoreCase("Admin")){
                    userRole=mContext.getString(R.string.text_admin);
                }else {
                    userRole=mContext.getString(R.string.text_standard);
                }
                TextDrawable drawableRole = TextDrawable.builder()
                        .buildRect(userRole,roleColor);
                imageViewUserRole.setImageDrawable(drawableRole);
                int nameColor = generator.getColor(user.getUser_name());
                // The avatar shows the first character of the first name, plus the first character
                // of the last name when getLastName is not empty. The first name must be
                // non-empty, otherwise charAt(0) throws and the catch shows a toast instead of the
                // dialog.
                if(lastName.isEmpty()) {
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(firstName.charAt(0)), nameColor, 100);
                    ivUser.setImageDrawable(drawable);
                }else {
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(firstName.charAt(0))+String.valueOf(lastName.charAt(0)), nameColor, 100);
                    ivUser.setImageDrawable(drawable);
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixels, not dp, so the spacing between rows changes with
                // screen density.
                param.setMargins(0, 20, 20, 0);
                userRowDialog.setLayoutParams(param);

                linearLayoutTextHolder.addView(userRowDialog);
            }

            // AlertDialog creates its buttons only when it is shown, so the button colours are set
            // after show().
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        catch(Exception ex){
            Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows an "already subscribed" message with only OK. Any error while building it is ignored
     * silently, so no dialog and no toast appear.
     */
    public static void showAlreadySubscribedDialog(final Activity mActivity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);
            int icon_sizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mActivity.getResources().getDisplayMetrics());

            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            final AlertDialog alertDialog = builder.create();
            LinearLayout linearLayoutTextHolder = (LinearLayout) convertView.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock = (ImageView) convertView.findViewById(R.id.imageViewLock);
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);

            title.setText(R.string.title_already_subscribed);
            imageViewLock.setImageResource(R.drawable.ic_check_circle_white_24dp);
            message.setText(R.string.already_subscribed_no_upgrade_available);

            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Shows how many users exist against the plan limit, for example current_count "3" and count
     * "5" give "3/5" followed by the message text, in 20sp. "Continue" calls addEnterpriseCallback
     * and "Add now" calls addUsersNowCallback, each after closing the dialog. Errors show a short
     * toast.
     */
    public static void showMoreUsers(final Activity mActivity, String current_count, String count, final AddEnterpriseCallback callbackListener) {
        Context mContext=mActivity.getApplicationContext();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);

            builder.setPositiveButton(R.string.msg_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackListener.addEnterpriseCallback();

                }
            });
            builder.setNegativeButton(R.string.text_add_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackListener.addUsersNowCallback();

                }
            });

            AlertDialog alertDialog = builder.create();
            LinearLayout linearLayoutTextHolder = (LinearLayout) convertView.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock = (ImageView) convertView.findViewById(R.id.imageViewLock);
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);

            title.setText(R.string.title_add_more_users);
            imageViewLock.setImageResource(R.drawable.ic_warning_white_24dp);
            String total_users_created = current_count + "/" + count;
            message.setText(total_users_created + " " + mActivity.getString(R.string.msg_subscription_users_created));
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        catch(Exception ex){
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Tells the user the plan allows no more users. "Upgrade now" closes the dialog and calls
     * upgradeCallback; "Later" only closes it. Errors are ignored silently.
     */
    public static void showUpgradeOption(final Activity mActivity,  final UpgradeSubscriptionCallback callbackListener) {
        Context mContext=mActivity.getApplicationContext();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);

            builder.setPositiveButton(R.string.text_upgrade_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackListener.upgradeCallback();


                }
            });
            builder.setNegativeButton(R.string.text_upgrade_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            AlertDialog alertDialog = builder.create();
            LinearLayout linearLayoutTextHolder = (LinearLayout) convertView.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock = (ImageView) convertView.findViewById(R.id.imageViewLock);
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);

            title.setText(R.string.text_want_to_add_more_users);
            imageViewLock.setImageResource(R.drawable.ic_warning_white_24dp);
            String messageString = mActivity.getString(R.string.msg_current_sub_no_more_users) + "\n\n" + mActivity.getString(R.string.msg_upgrade_subscription_plan);
            message.setText(messageString);
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        catch(Exception ex){
        }

    }
    /**
     * Shows the same no-more-users notice with only OK and a message saying to upgrade after the
     * enterprise is created. The callback is accepted but never called.
     */
    public static void showUpgradeOptionForFragment(final Activity mActivity, final UpgradeSubscriptionCallback callbackListener) {
        Context mContext=mActivity.getApplicationContext();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.layout_sheet_locked_message, null);
            builder.setView(convertView);

            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            AlertDialog alertDialog = builder.create();
            LinearLayout linearLayoutTextHolder = (LinearLayout) convertView.findViewById(R.id.linearLayoutTextHolder);
            ImageView imageViewLock = (ImageView) convertView.findViewById(R.id.imageViewLock);
            TextView title = (TextView) convertView.findViewById(R.id.layout_dialog_info_title);
            TextView message = (TextView) convertView.findViewById(R.id.layout_dialog_info_message);

            title.setText(R.string.text_want_to_add_more_users);
            imageViewLock.setImageResource(R.drawable.ic_warning_white_24dp);
            String messageString = mActivity.getString(R.string.msg_current_sub_no_more_users) + "\n\n" + mContext.getString(R.string.text_upgrade_enterprise_created);
            message.setText(messageString);
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
        }
        catch(Exception ex){
        }
    }

    /**
     * Reads enterprises/<stored enterprise id> once while a CustomView progress dialog is shown,
     * then passes the loaded Enterprise to updateSubscriptionDetails, which closes the dialog. If
     * the read is cancelled, only the dialog is closed.
     */
    public static void renewSubscription(Context mContext, Activity mActivity, boolean redirect_user){
        String enterprise_firebase_id = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        final DatabaseReference dbReferenceEnterprise = FirebaseDatabase.getInstance().getReference("enterprises");
        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.please_wait), mContext.getString(R.string.message_renewing_subscription), mActivity);
        dbReferenceEnterprise.child(enterprise_firebase_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Enterprise enterprise = dataSnapshot.getValue(Enterprise.class);
                updateSubscriptionDetails(mContext, enterprise, dbReferenceEnterprise, mActivity, redirect_user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });
    }
    /**
     * Copies the stored user count, SKU and purchase token into the enterprise, marks it as an
     * Android subscription with has_subscription true, and writes the whole object back. Using the
     * path "/" + id in updateChildren replaces that enterprise node with toMap()'s content. The
     * callback closes the progress dialog and saves the platform locally. When the host is
     * SubscriptionBuyActivity and redirect_user is true, it also shows a success toast and returns
     * to MainTabActivity.
     */
    public static void updateSubscriptionDetails(final Context mContext, Enterprise enterprise, DatabaseReference dbReferenceEnterprise, final Activity mActivity,final boolean redirect_user){
        enterprise.setNumber_of_users(LocalSharedPrefs.getNumberOfUsers(mContext));
        enterprise.setSubscription_platform("Android");
        enterprise.setPurchase_sku(LocalSharedPrefs.getPurchaseSKU(mContext));
        enterprise.setPurchase_token(LocalSharedPrefs.getPurchaseToken(mContext));
        enterprise.setHas_subscription(true);
        Map<String, Object> enterpriseMap = new HashMap<>();
        enterpriseMap.put("/" + enterprise.getId(), enterprise.toMap());
        dbReferenceEnterprise.updateChildren(enterpriseMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // These steps run whether or not databaseError is set.
                CustomView.getInstance(mContext).dismissProgressDialog();
                LocalSharedPrefs.setSubscriptionPlatform(mContext, "Android");
                if (mActivity instanceof SubscriptionBuyActivity && redirect_user) {
                    String boughtMessage = mContext.getString(R.string.message_subscription_renewe_success);
                    Toasty.success(mContext, boughtMessage, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mActivity, MainTabActivity.class);
                    // REORDER_TO_FRONT brings an existing MainTabActivity forward instead of
                    // stacking a new one. The value "tab3" is passed under the key "tab".
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("tab", "tab3");
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }

            }
        });
    }

    /**
     * Follows the same read, write and deliver path as createDataToExportFile, with the same type
     * and from values. The drive branch here uses a DriveServiceHelper and passes fileName to
     * ExportEnterpriseDriveSheet, while exportFileName still names the local file the writers
     * create. This variant takes no GoogleApiClient.
     */
    public static void createDataToExportFileNew(String sheetId, DatabaseReference
            enterprise_sheets_columns, DatabaseReference enterprise_sheets_values,
                                                 final Activity mActivity, final String exportFileName, final String type, final String from, final DriveServiceHelper mDriveServiceHelper, final String fileName) {
        String message = "";
        if (type.equalsIgnoreCase("XLSX")) {
            message = mActivity.getString(R.string.msg_exporting_xlsx);
        } else if (type.equalsIgnoreCase("CSV")) {
            message = mActivity.getString(R.string.msg_exporting_csv);
        } else {
            message = mActivity.getString(R.string.msg_export_xml);
        }
        // Not cancelable. It is dismissed by the delivery branches, a failed write and the failure
        // listener, as in the older variant.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(mActivity)
                .content(message)
                .cancelable(false)
                .progress(true, 0)
                .show();

        TaskCompletionSource<ArrayList<EnterpriseSheetColumns>> tcs = new TaskCompletionSource<>();
        final Task<ArrayList<EnterpriseSheetColumns>> sheetColumns = tcs.getTask();
        TaskCompletionSource<ArrayList<String[]>> tcsData = new TaskCompletionSource<>();
        final Task<ArrayList<String[]>> sheetData = tcsData.getTask();

        // Columns are read first, as a single snapshot, and their order decides the header and
        // cell positions in the file.
        enterprise_sheets_columns.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<EnterpriseSheetColumns> arrayList = new ArrayList<EnterpriseSheetColumns>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    EnterpriseSheetColumns enterpriseSheetColumns = postSnapshot.getValue(EnterpriseSheetColumns.class);
                    arrayList.add(enterpriseSheetColumns);
                }
                tcs.setResult(arrayList);
            }

            // A refused read fails both tasks (the rows are read only after the columns), so the
            // failure listener below closes the dialog.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setException(new Exception(databaseError.getMessage()));
                tcsData.setException(new Exception(databaseError.getMessage()));
            }
        });

        // The rows are read once the columns have arrived, as in the older variant.
        sheetColumns.addOnSuccessListener(new OnSuccessListener<ArrayList<EnterpriseSheetColumns>>() {
            @Override
            public void onSuccess(ArrayList<EnterpriseSheetColumns> columns) {
                enterprise_sheets_values.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
                        ArrayList<String> tempSheetKeys = new ArrayList<>();
                        HashMap<String, HashMap<String, String>> tempData = new HashMap<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            tempData.put(postSnapshot.getKey(), (HashMap<String, String>) postSnapshot.getValue());

                            ArrayList<String> rowValues = new ArrayList<String>();
                            HashMap<String, String> cellsByColumnId = (HashMap<String, String>) postSnapshot.getValue();
                            //iterating through the columns and add each one's cell on rowValues
                            for (int j = 0; j < sheetColumns.getResult().size(); ++j) {
                                // A column the row has no cell for gives null at that position, so
                                // every row has exactly one entry per column.
                                rowValues.add(cellsByColumnId.get(sheetColumns.getResult().get(j).getId()));
                            }
                            //  adding the row values to rows
                            tempSheetKeys.add(postSnapshot.getKey());
                            rows.add(rowValues);

                        }
                        ArrayList<String[]> finalData = new ArrayList<String[]>();
                        for (ArrayList<String> row : rows) {
                            //convert the ArrayList to an String[]
                            String[] items = new String[row.size()];
                            int k = 0;
                            for (String value : row) {
                                items[k] = value;
                                ++k;
                            }
                            finalData.add(items);
                        }
                        // Completing the data task, with the column task already done, lets
                        // whenAll succeed and start the writer thread.
                        tcsData.setResult(finalData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Only the data task can still fail here. Failing it makes whenAll fail,
                        // and the failure listener closes the dialog.
                        tcsData.setException(new Exception(databaseError.getMessage()));
                    }
                });
            }
        });

        // Succeeds only when both reads succeed. The listeners are tied to mActivity and are
        // dropped when it stops.
        Task<Void> allTasks = Tasks.whenAll(sheetColumns, sheetData);
        allTasks.addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // The chosen writer runs off the main thread, and its boolean result decides
                // whether delivery happens at all.
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        boolean fileCreated = false;
                        if (type.equalsIgnoreCase("XLSX")) {
                            fileCreated = exportDataToXLSX(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        } else if (type.equalsIgnoreCase("CSV")) {
                            fileCreated = exportDataToCSV(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        } else {
                            fileCreated = exportDataToXML(mActivity, sheetColumns.getResult(), sheetData.getResult(), exportFileName);
                        }

                        if (fileCreated) {

                            if (from.equalsIgnoreCase("EMAIL")) {
                                progressDialog.dismiss();
                                CommonMethods.sendFileInEmailEnterprise(mActivity.getApplicationContext(), mActivity, exportFileName, "", "");
                            } else if (from.equalsIgnoreCase("NOTIFY_USER")) {
                                progressDialog.dismiss();
                                CommonMethods.showNotification(mActivity.getApplicationContext(), mActivity, exportFileName, "");
                            } else if (from.equalsIgnoreCase("dropbox")) {
                                // For Dropbox the dialog stays open until the upload's success or
                                // error callback closes it.
                                new UploadFileTask(mActivity.getApplicationContext(), DropboxClientFactory.getClient(), new UploadFileTask.Callback() {
                                    @Override
                                    public void onUploadComplete(FileMetadata result) {
                                        progressDialog.dismiss();
                                        String message = result.getName() + " " + mActivity.getString(R.string.uploaded_to_dropbox);
                                        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(mActivity, R.string.uploading_to_dropbox_error,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }).execute(exportFileName);
                            } else if (from.equalsIgnoreCase("drive")) {
                                // The dialog closes before the Drive upload. The MIME type follows
                                // the same three-way choice as the writer.
                                progressDialog.dismiss();
                                String mimeType = "";
                                if (type.equalsIgnoreCase("XLSX")) {
                                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                                } else if (type.equalsIgnoreCase("CSV")) {
                                    mimeType = "text/csv";
                                } else {
                                    mimeType = "text/xml";
                                }
                                // The helper gets the Drive service helper and fileName, while
                                // execute gets the local exportFileName that the writer produced.
                                ExportEnterpriseDriveSheet mExportFile = new ExportEnterpriseDriveSheet(mActivity, mDriveServiceHelper, mimeType, fileName);
                                mExportFile.execute(exportFileName);
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
                mThread.start();
            }
        });

        // Any failed read ends here with one generic toast, and the progress dialog is closed.
        allTasks.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(mActivity, R.string.msg_failed_to_load_data, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
