/*
 * Exports a sheet to a local file on a worker thread and then uploads it to Dropbox. execute takes
 * the same four strings as the Drive export: a name, a second export argument, the format, and the
 * service name. One progress dialog covers the export, and a second covers the upload. The upload
 * is handed to UploadFileTask with the client from DropboxClientFactory, and its callback closes
 * the dialog and shows a toast.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.v2.files.FileMetadata;
import com.galsara.barcodetosheetbusiness.R;

public class ExportProDropboxSheet extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    private MaterialDialog progressDialog;
    private String dropboxOrDrive = Constants.DROPBOX;

    ExportProDropboxSheet(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new MaterialDialog.Builder(mActivity)
                .content(R.string.prepare_sheet_for_upload)
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    @Override
    protected String doInBackground(String... extras) {
        // Index 3 replaces the default service name, and onPostExecute starts an upload only when
        // it matches the Dropbox name.
        dropboxOrDrive = extras[3];
        // Format matching ignores case, and any value other than XLSX or CSV produces an XML file.
        if (extras[2].equalsIgnoreCase(Constants.FILE_XLSX)) {
            return CommonMethods.exportInventoryXLSXFile(mActivity, extras[0], extras[1], true);
        } else if (extras[2].equalsIgnoreCase(Constants.FILE_CSV)) {
            return CommonMethods.exportInventoryCSVFile(mActivity, extras[0], extras[1], true);
        } else {
            return CommonMethods.exportInventoryXMLFile(mActivity, extras[0], extras[1], true);
        }
    }

    @Override
    protected void onPostExecute(String fileLocation) {
        progressDialog.dismiss();

        if (fileLocation != null) {
            // The field is overwritten with the upload dialog. The callbacks read the field when
            // they run, so they close this second dialog and not the export one.
            progressDialog = new MaterialDialog.Builder(mActivity)
                    .content(R.string.uploading_to_dropbox)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();

            if (dropboxOrDrive.equalsIgnoreCase(Constants.DROPBOX)) {
                // The name returned by the export helper becomes the single argument of the upload
                // task.
                new UploadFileTask(mActivity, DropboxClientFactory.getClient(),
                        new UploadFileTask.Callback() {
                            @Override
                            public void onUploadComplete(FileMetadata result) {
                                progressDialog.dismiss();

                                // For example, an uploaded file "Stock.xlsx" produces a toast
                                // reading "Stock.xlsx " followed by the uploaded_to_dropbox
                                // string.
                                String message = result.getName() + " "
                                        + mActivity.getString(R.string.uploaded_to_dropbox);
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                progressDialog.dismiss();

                                Toast.makeText(mActivity,
                                        R.string.uploading_to_dropbox_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        })
                        .execute(fileLocation);
            }
        }
    }
}
