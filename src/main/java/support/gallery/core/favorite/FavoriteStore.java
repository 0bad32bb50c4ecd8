package support.gallery.core.favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.image.singleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.base.common.AppUtils;
import support.gallery.core.data.ImageRepository;
import support.gallery.core.db.FavoriteDatabase;

/** The favourites, kept in FavoriteDatabase, and the gallery's lists of media. */
public class FavoriteStore {
    /** The folder name of the favourites in the gallery. */
    public static final String FAVORITES = "My Favorites";
    public static List<Image> favorites = new ArrayList<>();

    /** Reads the favourites saved when the viewer last stopped; those whose file is gone are left out. */
    public static void load(Context context) {
        favorites.clear();
        try {
            SQLiteDatabase db = FavoriteDatabase.getInstance(context).getReadableDatabase();
            try (Cursor cursor = db.query("favorite_table", new String[]{"favorite_path", "favorite_time", "favorite_duration"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    Image image = new Image();
                    image.path = cursor.getString(0);
                    image.time = cursor.getLong(1);
                    image.duration = cursor.getLong(2);
                    if (new File(image.path).exists()) {
                        favorites.add(image);
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Fills ImageRepository.imagePaths with the media of a folder, ordered by the date they were
     * added (sortBy 1, the one order there is), oldest first when ascending: mediaType 0 pictures
     * and videos, 1 pictures only; folderPath FAVORITES is the favourites, null every folder.
     */
    public static void sort(Context context, int sortBy, boolean ascending, int mediaType, String folderPath) {
        final List<Image> items = new ArrayList<>();
        if (FAVORITES.equals(folderPath)) {
            for (Image image : favorites) {
                if (mediaType == 0 || AppUtils.isImage(image.path)) {
                    items.add(image);
                }
            }
        } else {
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folderPath, items);
            if (mediaType == 0) {
                query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folderPath, items);
            }
        }
        Collections.sort(items, new Comparator<Image>() {
            @Override
            public int compare(Image a, Image b) {
                return ascending ? Long.compare(a.time, b.time) : Long.compare(b.time, a.time);
            }
        });
        ImageRepository.imagePaths.clear();
        for (Image image : items) {
            ImageRepository.imagePaths.add(image.path);
        }
    }

    private static void query(Context context, Uri collection, String folderPath, List<Image> items) {
        String selection = folderPath == null ? null : MediaStore.MediaColumns.DATA + " LIKE ?";
        String[] args = folderPath == null ? null : new String[]{folderPath + "/%"};
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED}, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Image image = new Image();
                image.path = cursor.getString(0);
                image.time = cursor.getLong(1);
                if (image.path != null && new File(image.path).exists()) {
                    items.add(image);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }
}
