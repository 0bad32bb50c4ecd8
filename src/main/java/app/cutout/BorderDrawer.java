package app.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Outlines the opaque subject of a cut-out: its silhouette, grown by width pixels, in color behind it. */
public class BorderDrawer {
    public static Bitmap addBorder(Bitmap cutout, int color, int width) {
        Bitmap result = Bitmap.createBitmap(cutout.getWidth(), cutout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint silhouette = new Paint(Paint.FILTER_BITMAP_FLAG);
        silhouette.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // The silhouette shifted all round on two rings covers a band width pixels wide.
        for (float radius : new float[]{width / 2f, width}) {
            for (int angle = 0; angle < 360; angle += 15) {
                double a = Math.toRadians(angle);
                canvas.drawBitmap(cutout, (float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), silhouette);
            }
        }
        canvas.drawBitmap(cutout, 0, 0, null);
        return result;
    }

    /** Same as addBorder. */
    public static Bitmap drawBorder(Bitmap cutout, int color, int width) {
        return addBorder(cutout, color, width);
    }
}
