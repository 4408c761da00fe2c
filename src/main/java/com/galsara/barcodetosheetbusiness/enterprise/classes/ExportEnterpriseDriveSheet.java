/*
 * Uploads a sheet file from the app's file location to Drive through DriveServiceHelper, then
 * reports success or failure as a message on the activity. doInBackground only passes the first
 * argument through. The upload starts in onPostExecute on the main thread, where that name is
 * joined to CommonMethods.getFileLocation to form the local path. Only the constructor that takes
 * a DriveServiceHelper can lead to an upload; with the GoogleApiClient constructor the helper
 * stays null and onPostExecute does nothing. execute must receive at least one name.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.DriveServiceHelper;

public class ExportEnterpriseDriveSheet extends AsyncTask<String, Void, String> {
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private String dropboxOrDrive = "drive";

    private String mimeType = "";
    private DriveServiceHelper mDriveServiceHelper;
    private String fileName = "";
    private int REQUEST_CODE_CREATOR = 2;

    public ExportEnterpriseDriveSheet(Activity activity, GoogleApiClient googleApiClient,String mime) {
        this.mActivity = activity;
        this.mGoogleApiClient = googleApiClient;
        this.mimeType = mime;
    }

    /**
     * The sheet name is stored but not used by the upload, which names the Drive file after the
     * string passed to execute.
     */
    public ExportEnterpriseDriveSheet(Activity activity, DriveServiceHelper mDriveServiceHelper, String mimeType,String sheetname) {
        this.mActivity = activity;
        this.mDriveServiceHelper = mDriveServiceHelper;
        this.mimeType = mimeType;
        this.fileName = sheetname;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... names) {
        // With no arguments this throws ArrayIndexOutOfBoundsException; any further names are
        // ignored.
        return names[0];
    }

    @Override
    protected void onPostExecute(String result) {
        // A null name or a missing helper skips the upload silently, with no message shown.
        if (result != null && mDriveServiceHelper != null) {
            String filePath=CommonMethods.getFileLocation(mActivity) + "/" + result;

            // createFile runs asynchronously; its listeners fire later, so the activity must still
            // be able to show messages by then.
            mDriveServiceHelper.createFile(result, filePath, this.mimeType)
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            CommonMethods.showMessage(mActivity, mActivity.getString(R.string.sheet_uploaded_successfully), mActivity.getString(R.string.app_text_success));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            CommonMethods.showMessage(mActivity, mActivity.getString(R.string.sheet_uploaded_failed), mActivity.getString(R.string.app_text_failure));
                        }
                    });
        }
    }
}
