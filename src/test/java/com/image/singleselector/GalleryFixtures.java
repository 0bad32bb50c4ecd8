package com.image.singleselector;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's media store, as far as the gallery reads and deletes in it, and made pictures in it. */
public final class GalleryFixtures {
    static MediaStoreProvider store;

    /** The album folder the works are saved in. */
    public static File works() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cool cutout");
    }

    /** A new media store with two works (added at 100 and 200 s) and the test video (150 s) among them. */
    public static String[] works(Context context) throws IOException {
        setUp();
        return new String[]{picture(works(), "IMG_1.png", Color.RED, 40, 30, 100),
                picture(works(), "IMG_2.png", Color.GREEN, 40, 30, 200), video(context, 150)};
    }

    /** A w×h picture of one colour written into dir and added to the media store, added at time s. */
    public static String picture(File dir, String name, int color, int w, int h, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add(file, 1, time, 0);
        return file.getPath();
    }

    /** The test video among the works, in the media store too. */
    public static String video(Context context, long time) throws IOException {
        String path = VideoFixtures.savedVideo(context);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        add(new File(path), 3, time, VideoFixtures.DURATION_MS);
        return path;
    }

    public static void add(File file, int mediaType, long time, long duration) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("date_added", time);
        row.put("datetaken", time * 1000);
        row.put("duration", duration);
        row.put("media_type", mediaType);
        store.db.insert("files", null, row);
    }

    /** A new, empty media store. */
    public static void setUp() {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of images/media or video/media is a file of that kind; its _data is the file. */
    public static class MediaStoreProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                    + " date_added INTEGER, datetaken INTEGER, duration INTEGER, media_type INTEGER)");
            return true;
        }

        /** The selection narrowed to the uri's kind and, for an item's uri, its id; then its arguments. */
        private static Object[] where(Uri uri, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            args.add(uri.getPathSegments().contains("video") ? "3" : "1");
            String where = "media_type = ?";
            if (uri.getLastPathSegment().matches("\\d+")) {
                where += " AND _id = ?";
                args.add(uri.getLastPathSegment());
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return new Object[]{selection == null ? where : where + " AND (" + selection + ")", args.toArray(new String[0])};
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Object[] where = where(uri, selection, selectionArgs);
            return db.query("files", projection, (String) where[0], (String[]) where[1], null, null, sortOrder);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            Object[] where = where(uri, selection, selectionArgs);
            return db.delete("files", (String) where[0], (String[]) where[1]);
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return android.os.ParcelFileDescriptor.open(new File(cursor.getString(0)), android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
