/*
 * Opens or creates sticker.db at schema version 1. getInstance keeps one helper and builds a new
 * one only when the caller's application context differs from the one the current helper holds.
 */
package shared.edit.image.module.sticker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The recent stickers: table sticker_table, one row per sticker file path (sticker_path_name). */
public class StickerDatabaseHelper extends SQLiteOpenHelper {
    private static StickerDatabaseHelper instance;
    private final Context context;

    private StickerDatabaseHelper(Context context) {
        super(context, "sticker.db", null, 1);
        this.context = context;
    }

    /** One helper for the running app. */
    public static synchronized StickerDatabaseHelper getInstance(Context context) {
        // Comparing application contexts, not the context passed in, lets every activity of one
        // app share the helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StickerDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sticker_path_name has no UNIQUE constraint, so saving the same path twice makes two
        // rows, each with its own _id.
        db.execSQL("CREATE TABLE sticker_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_path_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
