/*
 * Exports a sheet to a local file on a worker thread and then uploads that file to Google Drive.
 * execute takes four strings: index 0 is passed to the export helper and kept as fileName, index 1
 * is passed through to the export helper, index 2 picks the format, and index 3 names the service.
 * onPreExecute shows a non-cancelable progress dialog, and doInBackground writes the file and
 * records its MIME type. onPostExecute closes the dialog, uploads through the DriveServiceHelper
 * when one was supplied and the export returned a name, and reports success or failure in a
 * message dialog.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.galsara.barcodetosheetbusiness.R;

public class ExportProDriveSheet extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    MaterialDialog progressDialog;
    private String dropboxOrDrive = Constants.DRIVE;
    private int REQUEST_CODE_CREATOR = 2;
    private String fileName;
    private String mimeType;
    private DriveServiceHelper mDriveServiceHelper;
    private GoogleApiClient mGoogleApiClient;

    ExportProDriveSheet(Activity activity, GoogleApiClient googleApiClient) {
        mActivity = activity;
        mGoogleApiClient = googleApiClient;
    }

    /**
     * Only this constructor sets mDriveServiceHelper, and onPostExecute uploads only when it is
     * non-null, so a task built with the GoogleApiClient constructor stops after the export.
     */
    ExportProDriveSheet(Activity activity, DriveServiceHelper driveServiceHelper) {
        mActivity = activity;
        mDriveServiceHelper = driveServiceHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new MaterialDialog.Builder(mActivity)
                .content("Preparing sheet for upload")
                .cancelable(false)
                .progress(true, 0).show();
    }

    @Override
    protected String doInBackground(String... extras) {
        // The extras array must hold at least four strings, or this line throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        dropboxOrDrive = extras[3];
        fileName = extras[0];
        // The format match ignores case, so "xlsx" also selects XLSX, and any value other than
        // XLSX or CSV falls through to XML. The mimeType set in each branch is read later by
        // onPostExecute.
        if (extras[2].equalsIgnoreCase(Constants.FILE_XLSX)) {
            mimeType = Constants.FILE_TYPE_XLSX;
            return CommonMethods.exportInventoryXLSXFile(mActivity, extras[0], extras[1], true);
        } else if (extras[2].equalsIgnoreCase(Constants.FILE_CSV)) {
            mimeType = Constants.FILE_TYPE_CSV;
            return CommonMethods.exportInventoryCSVFile(mActivity, extras[0], extras[1], true);
        } else {
            mimeType = Constants.FILE_TYPE_XML;
            return CommonMethods.exportInventoryXMLFile(mActivity, extras[0], extras[1], true);
        }
    }

    @Override
    protected void onPostExecute(String fileLocation) {
        progressDialog.dismiss();

        // A null result from the export helper skips the upload, and no message is shown after the
        // dialog closes.
        if (fileLocation != null && mDriveServiceHelper != null) {

            // The path joins the export folder with the returned name. For example, folder F and
            // result "Stock.csv" give "F/Stock.csv" to read from, while the Drive file is named
            // "Stock.csv".
            String filePath = CommonMethods.getFileLocation(mActivity)+"/"+fileLocation;

            mDriveServiceHelper.createFile(fileLocation, filePath, mimeType)
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // Task listeners added without an executor run on the main thread, so
                            // showing a dialog from here is allowed.
                            CommonMethods.showMessage(mActivity,
                                    mActivity.getString(R.string.sheet_uploaded_successfully),
                                    mActivity.getString(R.string.app_text_success));
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    CommonMethods.showMessage(mActivity,
                            mActivity.getString(R.string.sheet_uploaded_failed),
                            mActivity.getString(R.string.app_text_failure));
                }
            });

        }
    }
}
