/*
 * Exercises the gallery screen against the fake media store from GalleryFixtures: setUp fills it
 * with two album works, a video and one device photo in the Pictures folder. start() builds the
 * activity and drains the main looper so that the grid's load has finished. tap() lays out the
 * grid at a fixed size so its view holders exist, clicks one cell and returns the intent that
 * click started. Tests pick a route by setting default SharedPreferences flags before start, then
 * check item counts, started intents, broadcasts and the static ImageRepository.imagePaths list.
 */
package com.image.singleselector;

import static com.image.singleselector.GalleryFixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braviro.IdPhotoActivity;
import com.dalvivia.ScenesActivity;
import com.garromex.SpiralActivity;
import com.jalrevik.CutOutActivity;
import com.lorlalin.background.CutoutMainActivity;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import support.gallery.core.data.ImageRepository;

/**
 * The gallery, opened as the home screen opens it: two works in the album (added at 100 and 200 s)
 * with a video (150 s), and one more picture of the device's (300 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preference store the activity reads its routing flags from and writes its
     * visit counter to.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private String work1, work2, video, photo;
    private ImageProductionActivity activity;

    @Before
    public void setUp() throws Exception {
        // works() replaces the media store with a new one, so every test begins with exactly these
        // rows.
        String[] works = GalleryFixtures.works(app);
        work1 = works[0];
        work2 = works[1];
        video = works[2];
        // Added at 300 s and outside the album, the photo is the newest row; it shows in the
        // photos tab and in pick lists but not among the works.
        photo = GalleryFixtures.picture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png", Color.BLUE, 40, 30, 300);
    }

    /**
     * Static so the viewer tests can reuse it; idle() runs the work queued on the main looper,
     * without which the grid would be counted before its load lands.
     */
    static ImageProductionActivity start() {
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the grid's picture at position and returns the screen it started. */
    static Intent tap(ImageProductionActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.image_grid);
        // Without measure and layout the RecyclerView binds no cells, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets any work the click posted to the looper run before the started intent is
        // read.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private int count() {
        return ((RecyclerView) activity.findViewById(R.id.image_grid)).getAdapter().getItemCount();
    }

    @Test
    public void opensASavedWorkInTheViewer() {
        activity = start();
        // From an empty preference store the first open leaves the counter at 1.
        assertEquals(1, prefs.getInt("enter_production_activity_count", 0));
        // 3 is the two works plus the video; the photo outside the album is left out.
        assertEquals(3, count());
        Intent viewer = tap(activity, 0);
        assertEquals(ShowProductionImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("select_image_from_main", viewer.getStringExtra("select_image_from_where"));
        assertEquals(0, viewer.getIntExtra("select_position", -1));
        assertEquals(GalleryFixtures.works().getPath(), viewer.getStringExtra("select_image_folder_path"));
        // Oldest first: the viewer turns it round.
        assertEquals(Arrays.asList(work1, video, work2), ImageRepository.imagePaths);

        // The photos tab lists every row, so the count rises to 4 with the photo.
        activity.findViewById(R.id.tab_photos).performClick();
        assertEquals(4, count());
        viewer = tap(activity, 0);
        assertEquals("select_image_from_gallery", viewer.getStringExtra("select_image_from_where"));
        // Here the order is newest first: photo 300, work2 200, video 150, work1 100.
        assertEquals(Arrays.asList(photo, work2, video, work1), ImageRepository.imagePaths);
    }

    @Test
    public void aTapWhileTheGridReloadsOpensNothing() {
        activity = start();
        RecyclerView grid = activity.findViewById(R.id.image_grid);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // The cell is taken from the works tab before switching tabs; clicking it while the photos
        // tab loads must start nothing.
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        activity.findViewById(R.id.tab_photos).performClick();
        cell.performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickLandsWhereTheHomeButtonSaid() {
        List<Object[]> routes = Arrays.asList(
                new Object[]{"from_homepage_spiral", SpiralActivity.class, "input_file_path"},
                new Object[]{"from_homepage_idphoto", IdPhotoActivity.class, "input_file_path"},
                new Object[]{"from_homepage_scenes", ScenesActivity.class, "input_file_path"},
                new Object[]{"from_homepage_cutout", CutOutActivity.class, "CUTOUT_EXTRA_SOURCE"});
        for (Object[] route : routes) {
            // clear() drops every earlier flag and the counter, so only this row's route flag is
            // set for this start.
            prefs.edit().clear().putBoolean((String) route[0], true).apply();
            activity = start();
            // Pictures only, newest first.
            assertEquals(3, count());
            // Pick lists hold photo, work2 and work1 in that order, so position 0 is the photo
            // each target must receive under its own key.
            Intent next = tap(activity, 0);
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(photo, next.getStringExtra((String) route[2]));
        }
    }

    @Test
    public void anEditorPickGoesToTheHomeScreenWhichOpensTheEditor() {
        prefs.edit().putBoolean("enter_filter", true).apply();
        activity = start();
        // In the pick list (photo, work2, work1), position 1 is work2; no screen starts, and the
        // pick goes out as the action_get_pic broadcast instead.
        assertNull(tap(activity, 1));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("action_get_pic", broadcast.getAction());
        assertEquals(work2, broadcast.getStringExtra("pic_path"));
    }

    @Test
    public void aBackgroundPickGoesBackToTheEditorsBackgroundTool() {
        // As the home screen opens it for the select_gallery_photo broadcast.
        prefs.edit().putBoolean("from_homepage_edit", true).putBoolean("is_enter_from_homepage", true)
                .putBoolean("select_background_photo", true).apply();
        activity = start();
        // Position 2 of the pick list is work1, the oldest picture.
        assertNull(tap(activity, 2));
        assertEquals(work1, prefs.getString("gallery_bg_path", null));
        // The flag is cleared by the pick, so a later pick is not sent to the background tool
        // again.
        assertFalse(prefs.getBoolean("select_background_photo", true));
        assertTrue(activity.isFinishing());
        // A background pick returns only through preferences and finishing, with no broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aBackgroundPickLeftWithoutAPickLeavesTheNextToolsPickToIt() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // The home screen is a real one here, so the picker launch and the spiral button both go
        // through its own code and preferences.
        ActivityController<CutoutMainActivity> home = Robolectric.buildActivity(CutoutMainActivity.class).setup();
        app.sendBroadcast(new Intent("select_gallery_photo").setPackage(app.getPackageName()));
        idle();
        ActivityController<ImageProductionActivity> picker = Robolectric.buildActivity(ImageProductionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Leaving by back without a pick must not leave the background route set, or the spiral
        // pick below would not reach SpiralActivity.
        picker.get().onBackPressed();
        picker.pause().stop().destroy();
        home.pause().resume();
        home.get().findViewById(R.id.btn_spiral).performClick();
        activity = Robolectric.buildActivity(ImageProductionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(SpiralActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
    }

    @Test
    public void answersTheViewersBroadcasts() throws Exception {
        activity = start();
        // IMG_3 is added at 400 s after the grid has loaded, so only the reload broadcast can show
        // it.
        GalleryFixtures.picture(GalleryFixtures.works(), "IMG_3.png", Color.BLACK, 40, 30, 400);
        app.sendBroadcast(new Intent("reload_image_from_sdcard").setPackage(app.getPackageName()));
        idle();
        // 4 is the three earlier rows plus IMG_3.
        assertEquals(4, count());
        app.sendBroadcast(new Intent("reset_enter_production_activity_count").setPackage(app.getPackageName()));
        idle();
        assertEquals(0, prefs.getInt("enter_production_activity_count", -1));
        app.sendBroadcast(new Intent("start_main_activity").setPackage(app.getPackageName()));
        idle();
        assertEquals("com.lorlalin.background.CutoutMainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(new Intent("finish_activity").setPackage(app.getPackageName()));
        idle();
        assertTrue(activity.isFinishing());
    }
}
