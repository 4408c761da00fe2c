// Stand-in for the Sandrios camera (com.sandrios.sandriosCamera): there is no camera device, so
// launchCamera "takes" a small solid-grey PNG in the activity's cache dir and hands its path to the
// callback straight away. The picker and cropping options are accepted and have no effect.
package com.sandrios.sandriosCamera.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.sandrios.sandriosCamera.internal.manager.CameraOutputModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SandriosCamera {
    private final Activity activity;
    private int mediaAction;

    private SandriosCamera(Activity activity) {
        this.activity = activity;
    }

    public static SandriosCamera with(Activity activity) {
        return new SandriosCamera(activity);
    }

    public SandriosCamera setShowPicker(boolean showPicker) {
        return this;
    }

    public SandriosCamera setShowPickerType(int type) {
        return this;
    }

    public SandriosCamera enableImageCropping(boolean enableImageCropping) {
        return this;
    }

    public SandriosCamera setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;
        return this;
    }

    public void launchCamera(CameraCallback cameraCallback) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try {
            File file = File.createTempFile("IMG_", ".png", activity.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            cameraCallback.onComplete(new CameraOutputModel(mediaAction, file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e("SandriosCamera", "Could not write the picture", e);
        }
    }

    public interface CameraCallback {
        void onComplete(CameraOutputModel cameraOutputModel);
    }
}
