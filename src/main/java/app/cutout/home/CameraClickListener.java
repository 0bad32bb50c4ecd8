/*
 * Starts the camera app to take a photo into a new JPEG, named by timestamp, in the app's external
 * pictures folder. The path is kept in the static photoPath so the home screen can find the photo
 * when the camera returns with REQUEST_CAMERA.
 */
package app.cutout.home;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.common.AppUtils;

/**
 * Camera: the device's camera takes a picture into the app's pictures folder (photoPath); the
 * home screen hands it to the editor when the camera returns.
 */
public class CameraClickListener implements View.OnClickListener {
    public static final int REQUEST_CAMERA = 3;
    public static String photoPath;
    private final CutoutMainActivity activity;

    public CameraClickListener(CutoutMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Locale.US keeps the timestamp's digits Western whatever the device language is.
        photoPath = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg").getPath();
        // The camera app gets a content URI with write permission rather than a plain file path,
        // which it could not write to.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileProviderUri(activity, photoPath))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
