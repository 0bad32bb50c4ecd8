/*
 * Shows image paths from one of three tabs in a three-column grid: all device media, the
 * saved-works folder or favourites. It then routes a tapped path by preference flags and the
 * select_image_to extra. onCreate fixes pick mode once and starts picks on all media, other visits
 * on the works folder. load has FavoriteStore.sort fill ImageRepository.imagePaths, copies that
 * into items and recolours the tabs. open tests the targets in a fixed order, so the first flag
 * found set wins. A receiver registered in onCreate and removed in onDestroy lets broadcasts
 * reload or close this screen and reset its visit counter.
 */
package com.image.singleselector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.braviro.IdPhotoActivity;
import com.bumptech.glide.Glide;
import com.dalvivia.ScenesActivity;
import com.garromex.SpiralActivity;
import com.jalrevik.CutOutActivity;
import com.lorlalin.background.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.base.common.AppUtils;
import app.base.common.state.AppState;
import image.beauty.com.imagebeauty.BeautyActivity;
import support.gallery.core.data.ImageRepository;
import support.gallery.core.favorite.FavoriteStore;

/**
 * The gallery: the device's pictures, the works saved in the album (DCIM/Camera or DCIM/cool
 * cutout) and the favourites, in a grid. A home button that opens it first sets where a pick goes
 * (select_background_photo, from_homepage_*, the editor's flags, or the extra select_image_to);
 * a tap then hands the picture there. Opened with none of them, it is the saved-works gallery,
 * and a tap opens the viewer.
 */
public class ImageProductionActivity extends AppCompatActivity {
    /** Any of these sends a pick to the editor. */
    private static final String[] EDITOR_FLAGS = {"from_homepage_edit", "enter_background", "enter_filter",
            "enter_sticker", "enter_blur", "enter_effect", "enter_adjust", "enter_frame"};

    private SharedPreferences prefs;
    /**
     * Set only in onCreate; it picks the starting tab and the fourth argument load passes to
     * FavoriteStore.sort.
     */
    private boolean pickMode;
    /** A screen that no flag stands for, which the home screen names: "beauty" or "adjust_body". */
    private String pickFor;
    /** The folder shown: null for all the device's media, the album's folder, or FavoriteStore.FAVORITES. */
    private String folder;
    /**
     * The grid's own list. load fills it from the shared repository list, so later changes to that
     * list do not move grid positions until the next load.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private RecyclerView grid;
    /**
     * tabs[i] selects folders[i], so the two arrays must keep the same length and order.
     */
    private TextView[] tabs;
    private String[] folders;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("reload_image_from_sdcard".equals(action)) {
                load();
            } else if ("finish_activity".equals(action)) {
                finish();
            } else if ("start_main_activity".equals(action)) {
                // Starts the app's launch activity without finishing this one.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } else if ("reset_enter_production_activity_count".equals(action)) {
                // Zeroes the counter that onCreate increments on each visit.
                prefs.edit().putInt("enter_production_activity_count", 0).apply();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_production);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("enter_production_activity_count", prefs.getInt("enter_production_activity_count", 0) + 1).apply();
        pickFor = getIntent().getStringExtra("select_image_to");
        // A pick is any of these: the select_image_to extra, the background-photo flag, a
        // from_homepage_* flag or an editor flag. With none of them, a tap opens the viewer.
        pickMode = pickFor != null || prefs.getBoolean("select_background_photo", false) || isSet("from_homepage_spiral", "from_homepage_idphoto",
                "from_homepage_scenes", "from_homepage_cutout") || isSet(EDITOR_FLAGS);
        // Loaded here, before onResume makes the first load call, which uses FavoriteStore.sort.
        FavoriteStore.load(this);

        String works = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                AppState.useCameraFolder() ? "Camera" : "cool cutout").getPath();
        tabs = new TextView[]{findViewById(R.id.tab_photos), findViewById(R.id.tab_works), findViewById(R.id.tab_favorites)};
        folders = new String[]{null, works, FavoriteStore.FAVORITES};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a local because the lambda cannot capture the changing loop index.
            String tabFolder = folders[i];
            tabs[i].setOnClickListener(v -> {
                folder = tabFolder;
                load();
            });
        }
        // Picks start on all media and the saved-works gallery starts on its own folder; this tab
        // is not shown until onResume calls load.
        folder = pickMode ? null : works;
        findViewById(R.id.gallery_back).setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });

        grid = findViewById(R.id.image_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new GridAdapter());

        IntentFilter filter = new IntentFilter();
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("finish_activity");
        filter.addAction("start_main_activity");
        filter.addAction("reset_enter_production_activity_count");
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * True if any key holds a true boolean preference; a missing key counts as false.
     */
    private boolean isSet(String... keys) {
        for (String key : keys) {
            if (prefs.getBoolean(key, false)) {
                return true;
            }
        }
        return false;
    }

    /** Lists the folder newest first; a pick lists pictures only. */
    private void load() {
        // Only the all-media tab (folder null) keeps the repository's order; the works and
        // favourites lists are reversed.
        boolean ownFolder = folder != null;
        FavoriteStore.sort(this, 1, ownFolder, pickMode ? 1 : 0, folder);
        items.clear();
        items.addAll(ImageRepository.imagePaths);
        if (ownFolder) {
            Collections.reverse(items);
        }
        for (int i = 0; i < tabs.length; i++) {
            // Objects.equals also matches the null folder, so the photos tab lights up when all
            // media is shown.
            tabs[i].setTextColor(ContextCompat.getColor(this, Objects.equals(folders[i], folder) ? R.color.accent_color : R.color.white_text_color));
        }
        // The whole list may have changed, so the grid is fully rebound.
        grid.getAdapter().notifyDataSetChanged();
    }

    /** Hands the picture at position where the pick goes, or opens the viewer on it. */
    private void open(int position) {
        String path = items.get(position);
        // Checked first, and it ends the pick here. It stores the path in gallery_bg_path and
        // clears its own flag, so the next visit is not a background pick.
        if (prefs.getBoolean("select_background_photo", false)) {
            prefs.edit().putString("gallery_bg_path", path).putBoolean("select_background_photo", false).apply();
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return;
        }
        // A picked photo is a new one, not a beauty result that the ID photo and spiral screens take as
        // already cut out.
        AppState.fromBeauty = false;
        Intent intent;
        if ("beauty".equals(pickFor)) {
            // This build's beauty and body-shape screens take the picture itself.
            BeautyActivity.sourceBitmap = AppState.loadBitmap(this, path);
            // Returns without this screen's startActivity or transition; start2 opens the screen.
            BeautyActivity.start2(this, path, "", 2, "single_image_to_beauty");
            return;
        } else if ("adjust_body".equals(pickFor)) {
            AdjustLegActivity.sourceBitmap = AppState.loadBitmap(this, path);
            intent = new Intent(this, AdjustLegActivity.class).putExtra("input_path", path).putExtra("output_path", "");
        } else if (isSet("from_homepage_spiral")) {
            intent = new Intent(this, SpiralActivity.class).putExtra("input_file_path", path);
        } else if (isSet("from_homepage_idphoto")) {
            intent = new Intent(this, IdPhotoActivity.class).putExtra("input_file_path", path);
        } else if (isSet("from_homepage_scenes")) {
            intent = new Intent(this, ScenesActivity.class).putExtra("input_file_path", path);
        } else if (isSet("from_homepage_cutout")) {
            intent = new Intent(this, CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", path);
        } else if (isSet(EDITOR_FLAGS)) {
            // The home screen opens the editor on it.
            sendBroadcast(new Intent("action_get_pic").setPackage(getPackageName()).putExtra("pic_path", path));
            // Returns without starting an activity, so this screen stays open.
            return;
        } else {
            // The viewer turns the list of the app's own folders round, newest first again.
            ImageRepository.imagePaths.clear();
            ImageRepository.imagePaths.addAll(items);
            // Undoes load's reversal for the app's own folders. The shared list is back in
            // repository order, while select_position still counts in the grid's order.
            if (folder != null) {
                Collections.reverse(ImageRepository.imagePaths);
            }
            // The source tag is select_image_from_gallery for all media and select_image_from_main
            // for the app's own folders.
            intent = new Intent(this, ShowProductionImageActivity.class)
                    .putExtra("select_image_from_where", folder == null ? "select_image_from_gallery" : "select_image_from_main")
                    .putExtra("select_position", position)
                    .putExtra("select_image_folder_path", folder);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, which also gives the first load after onCreate.
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real finish clears the background flag; leaving for another screen and coming
        // back keeps the pick pending.
        if (isFinishing()) {
            prefs.edit().putBoolean("select_background_photo", false).apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Binds items to square ImageViews, each a third of the screen width, with Glide loading each
     * path.
     */
    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(ImageProductionActivity.this);
            // For example, a 1080 px wide screen gives 360 px cells, so three fill a row.
            int size = AppUtils.getScreenWidth() / 3;
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(1, 1, 1, 1);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(image) {
            };
            image.setOnClickListener(v -> {
                // The position is read at tap time rather than bind time, so it matches the
                // current items; taps on a cell with no position are ignored.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    open(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Glide.with(ImageProductionActivity.this).load(items.get(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
