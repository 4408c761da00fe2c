package com.galsara.barcodetosheetbusiness.classes;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs Drive REST calls off the main thread and hands back their results as Tasks.
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Uploads the local file to the root of the user's Drive as fileName and returns the new file id.
     */
    public Task<String> createFile(final String fileName, final String localFilePath, final String mimeType) {
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setName(fileName)
                        .setMimeType(mimeType);
                FileContent content = new FileContent(mimeType, new java.io.File(localFilePath));

                File file = mDriveService.files().create(metadata, content).execute();
                if (file == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return file.getId();
            }
        });
    }
}
