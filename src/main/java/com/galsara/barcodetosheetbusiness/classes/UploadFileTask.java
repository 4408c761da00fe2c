/*
 * Runs a Dropbox upload on AsyncTask's background thread and reports back on the main thread
 * through the Callback. doInBackground resolves the path, streams the file up and stores any
 * failure in mException. onPostExecute then picks exactly one callback method based on that field
 * and the result.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads one exported file to the root of the user's Dropbox, replacing a file of the same name.
 * A relative file name is taken inside CommonMethods.getFileLocation().
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the background thread and read in onPostExecute. AsyncTask runs those two steps in
     * order, so the value set first is the one read.
     */
    private Exception mException;

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // Only params[0] is read. A relative name such as "report.csv" is resolved inside
        // getFileLocation(context); an absolute path is used as given.
        File localFile = new File(params[0]);
        if (!localFile.isAbsolute()) {
            localFile = new File(CommonMethods.getFileLocation(mContext), params[0]);
        }

        try (InputStream inputStream = new FileInputStream(localFile)) {
            // Uploads under the file's bare name at the Dropbox root, so "/a/b/report.csv" is
            // stored as "/report.csv". OVERWRITE replaces any existing file there.
            return mDbxClient.files().uploadBuilder("/" + localFile.getName())
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            // A null result with no stored exception calls onError(null), so callbacks must accept
            // a null argument.
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }
}
