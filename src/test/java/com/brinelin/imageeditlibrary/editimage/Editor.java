package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Executor;

import app.common.base.save.SaveDialog;

/**
 * The editor as the app starts it: a made photo (400×300, red, green / blue, yellow quarters)
 * written to a file and handed to EditImageActivity.startEditor by a caller; the photo the editor
 * saves into the album, read back.
 */
public final class Editor {
    public static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    public static File photo() throws IOException {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUARTERS[i]);
            canvas.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, paint);
        }
        return write(photo, new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
    }

    /** Writes a picture as a PNG, or a JPEG for a .jpg name. */
    public static File write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the editor on the made photo, as the home and works screens do. */
    public static EditImageActivity open() throws IOException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.startEditor(caller, photo().getPath(), "", 2, "single_image_to_edit");
        return open(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    /**
     * The editor's tasks run at once, so the photo is decoded before the screen's first layout, as
     * a small photo's is (Robolectric idles between onCreate and onStart).
     */
    public static EditImageActivity open(Intent intent) {
        return open(intent, Runnable::run);
    }

    public static EditImageActivity open(Intent intent, Executor tasks) {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the list's item at position. */
    public static void pick(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A finger down at (x, y), moved by (dx, dy), and up. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Saves through the save button and the save dialog (original size, PNG); the album's new picture. */
    public static Bitmap save(EditImageActivity editor) {
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        int next = shadowOf(editor.getContentResolver()).getInsertStatements().size() + 1;
        shadowOf(editor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + next), album);
        click(editor, R.id.save_btn);
        if (ShadowDialog.getLatestDialog() instanceof SaveDialog && ShadowDialog.getLatestDialog().isShowing()) {
            click(((SaveDialog) ShadowDialog.getLatestDialog()).okButton);
        }
        try {
            await(() -> editor.saveTask != null && editor.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        return BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size());
    }

    /** The colour at a share of the width and height. */
    public static int at(Bitmap bitmap, float x, float y) {
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** The four quarters' colours of a picture, sampled at their centres. */
    public static int[] quarters(Bitmap bitmap) {
        return new int[]{at(bitmap, .25f, .25f), at(bitmap, .75f, .25f), at(bitmap, .25f, .75f), at(bitmap, .75f, .75f)};
    }

    public static void assertQuarters(int[] expected, Bitmap bitmap) {
        int[] actual = quarters(bitmap);
        for (int i = 0; i < 4; i++) {
            assertTrue("quarter " + i + ": " + Integer.toHexString(actual[i]), near(expected[i], actual[i]));
        }
    }
}
