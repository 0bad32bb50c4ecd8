/*
 * Each bar move cancels the running smoothing task and starts a new one on currentBitmap; a
 * loading dialog shows meanwhile, and the finished bitmap replaces both the shown image and the
 * last result. The work runs off the main thread in smooth, which blurs by scaling down and back
 * up and blends only skin pixels. Runs never stack, since each starts from currentBitmap.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.common.base.dialog.LoadingDialog;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/** Smooth: the skin blended towards a blurred copy of the picture by the bar's value, in the background. */
public class SmootherFragment extends SliderFragment {
    public Bitmap resultBitmap;
    public AsyncTask<Bitmap, Void, Bitmap> task;
    public Dialog dialog;

    @Override
    public void enterEdit() {
        resetBar(0);
        alphaText = activity.smootherAlphaText;
        resultBitmap = null;
    }

    @Override
    protected void onValue(int progress) {
        if (task != null) {
            // A cancelled AsyncTask does not get onPostExecute, so only the newest run reaches the
            // picture and recycles the previous result.
            task.cancel(true);
        }
        task = new SmoothTask(progress / 100f).execute(activity.currentBitmap);
    }

    /** Skin pixels moved by amount 0..1 towards the picture blurred (shrunk to an eighth and back). */
    static Bitmap smooth(Bitmap source, float amount) {
        int width = source.getWidth(), height = source.getHeight();
        // Math.max keeps each side at least one pixel for pictures under 8 pixels wide or high;
        // filtering on both scalings is what produces the blur.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 8), Math.max(1, height / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        int[] pixels = new int[width * height], blur = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blurred.getPixels(blur, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (BlushKeyPoint.isSkin(pixels[i])) {
                int color = pixels[i];
                for (int shift = 0; shift < 24; shift += 8) {
                    int c = color >> shift & 0xFF;
                    // E.g. c = 100, blurred 160, amount 0.5: 100 + round(30) = 130; amount 1 gives
                    // the blurred value. Alpha, at shift 24, is kept.
                    c += Math.round(((blur[i] >> shift & 0xFF) - c) * amount);
                    color = color & ~(0xFF << shift) | c << shift;
                }
                pixels[i] = color;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private class SmoothTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private final float amount;

        SmoothTask(float amount) {
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            // Made once and reused for later runs.
            if (dialog == null) {
                dialog = new LoadingDialog(activity);
            }
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return smooth(bitmaps[0], amount);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Bitmap old = resultBitmap;
            resultBitmap = result;
            activity.mainImage.setImageBitmap(result);
            // Recycled only after the new bitmap is shown, so the view never draws a recycled
            // bitmap.
            BlushKeyPoint.recycleBitmap(old);
        }
    }
}
