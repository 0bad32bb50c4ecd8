/*
 * Keeps one helper for the process, built on the application context at the first getInstance
 * call. Later calls ignore their context. The schema is version 1, with one table created on first
 * open.
 */
package support.gallery.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The favourites' database, favorite.db, with the table the viewer rewrites when it stops. */
public class FavoriteDatabase extends SQLiteOpenHelper {
    private static FavoriteDatabase instance;

    private FavoriteDatabase(Context context) {
        super(context, "favorite.db", null, 1);
    }

    public static synchronized FavoriteDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar(20) as a length limit, so long paths are stored whole.
        // As the primary key, a path can appear only once.
        db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
