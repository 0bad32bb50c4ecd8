package app.base.common.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

import app.base.common.AppUtils;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;

    /** Cut-out state: the photo is still as loaded; undo ends at the recognized cut-out; the loaded photo. */
    public static boolean isOriginalImage, useRecognizedBitmap;
    public static Bitmap sourceBitmap;

    /** The EXIF rotation of a picture in degrees (0, 90, 180, 270); 0 when it has none or can't be read. */
    public static int getOrientation(Context context, String path) {
        try (InputStream in = AppUtils.openStream(context, path)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A copy turned clockwise by degrees, or the bitmap itself for 0. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees % 360 == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
