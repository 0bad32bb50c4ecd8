/*
 * Checks the home activity under Robolectric, each test starting from a freshly built activity
 * with the picture-reading permission granted in setUp. A test clicks a view, sends a broadcast or
 * feeds an activity result, runs the main looper, and then reads the next started intent and the
 * flags the home screen left in the default shared preferences. The click, send and pick helpers
 * all return that next intent; getNextStartedActivity removes it from the queue, so each intent is
 * read once. Several tests go on through the picker into the editor, beauty, body-shape or outline
 * screens, with a drawn face as the picked picture. Statics such as AppState and BeautyActivity's
 * lists are shared across screens.
 */
package com.lorlalin.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.BgOutlineActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.Editor;
import com.bramerel.adjustbody.AdjustLegActivity;
import com.common.code.util.PermissionUtils;
import com.image.singleselector.GalleryFixtures;
import com.image.singleselector.CutResultEditActivity;
import com.image.singleselector.ImageProductionActivity;
import com.lorlalin.background.editor.R;
import com.lorlalin.background.live.OpJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.base.common.state.AppState;
import app.cutout.home.CameraClickListener;
import beauty.edit.core.support.face.FaceInfo;
import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.BeautyActivityTest;
import resource.server.ResourceServer;

/**
 * The home screen as the launcher starts it, with the permission to read pictures granted unless
 * a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutMainActivityTest {
    /**
     * The permission checked before a tool opens the picker: granted in setUp, denied by one test
     * to reach the permission window.
     */
    private static final String READ = "android.permission.READ_MEDIA_IMAGES";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity writes its entry flags and one-time markers here, and the assertions read them
     * back.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so that tests can pause and resume the live activity, which runs the home screen's
     * return-time cleanup.
     */
    private ActivityController<CutoutMainActivity> controller;
    private CutoutMainActivity home;

    @Before
    public void setUp() {
        // Granted before start so that the first launch already sees the permission.
        shadowOf(app).grantPermissions(READ);
        start();
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so views are measured and
        // the feature grid has view holders.
        controller = Robolectric.buildActivity(CutoutMainActivity.class).setup();
        home = controller.get();
        // Lets work posted during launch run, such as layout passes and the one-time steps, before
        // any test looks.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs what falls due in that
        // window; anything posted for later, like the banner's 5 s turn, stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns null when the click started nothing. Otherwise it returns the intent the home
     * activity started, after the looper has run.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Compares only the component's class name, so extras and flags are left to the caller.
     */
    private static void assertStarts(Class<? extends Activity> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Broadcasts to the home screen, as the app's screens do. */
    private Intent send(Intent intent) {
        // setPackage keeps the broadcast inside this app. The result is read from the
        // application's shadow and is null when the receiver started nothing, as the missing-file
        // case relies on.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensWithTheBannerTheToolsAndTheFeatureGrid() throws Exception {
        // Three banner pages: beauty at 0, filter at 1, spiral at 2, as the banner tests click
        // them.
        assertEquals(3, home.bannerPager.getAdapter().getItemCount());
        // The height follows the width at a 1.67 ratio, rounded: a 360-px-wide banner would be
        // round(215.57) = 216 px tall.
        assertEquals(Math.round(home.bannerPager.getWidth() / 1.67f), home.bannerPager.getHeight());
        assertEquals(View.GONE, home.editTopButton.getVisibility());
        assertEquals(14, home.featuresView.getAdapter().getItemCount());
        // The banner turns its pages every 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // setUp already ran 500 ms, so 5000 more covers the first 5 s turn, and the pager moves
        // from page 0 to page 1.
        assertEquals(1, home.bannerPager.mViewPager.getCurrentItem());
        // One-time steps; and the keep-alive job, now and every 15 minutes.
        assertEquals(".png", prefs.getString("spiral_save_format_without_show_save_dialog", null));
        // The Glide cache flag starts out true and ends up false after the first launch's steps.
        assertFalse(prefs.getBoolean("clear_glide_cache", true));
        List<Integer> jobs = new ArrayList<>();
        // Every pending job must target OpJobService, and both the immediate and the periodic ids
        // must be among them.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            assertEquals(OpJobService.class.getName(), job.getService().getClassName());
            jobs.add(job.getId());
        }
        assertTrue(jobs.contains(OpJobService.JOB_NOW) && jobs.contains(OpJobService.JOB_PERIODIC));
        // The empty video is written off the main thread, so the loop polls for at most 50 × 20 ms
        // = 1 s of wall time for a non-empty file.
        File video = new File(home.getExternalFilesDir(null), "empty.mp4");
        for (int i = 0; i < 50 && video.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(video.length() > 0);
    }

    @Test
    public void aScreenAtMost1point9TimesAsTallAsWideSpans360dp() {
        Resources system = Resources.getSystem();
        // At the default qualifiers the density is rescaled to widthPixels / 360, so the screen
        // spans 360 dp whatever its pixel width; for example, 1080 px gives density 3.
        assertEquals(system.getDisplayMetrics().widthPixels / 360f, system.getDisplayMetrics().density, 1e-6);
        // The regular layout's root is not a FrameLayout, which tells it from the tall layout.
        assertFalse(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aTallScreenShowsTheTallLayoutAtItsOwnDensity() {
        // 800 / 360 ≈ 2.22, past 1.9, so no rescaling happens and the density stays at the
        // qualifiers' default of 1.
        assertEquals(1f, Resources.getSystem().getDisplayMetrics().density, 1e-6);
        assertTrue(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void eachToolButtonMarksWhereThePickGoesAndOpensThePicker() {
        // Each row pairs a button with the preference flag it must set; null means the test checks
        // no flag for that button.
        Object[][] buttons = {{R.id.btn_background, "enter_background"}, {R.id.btn_scenes, "from_homepage_scenes"},
                {R.id.btn_spiral, "from_homepage_spiral"}, {R.id.btn_idphoto, "from_homepage_idphoto"},
                {R.id.btn_cutout, "from_homepage_cutout"}, {R.id.btn_edit, "from_homepage_edit"},
                {R.id.btn_edit_top, "from_homepage_edit"}, {R.id.btn_filter, "enter_filter"},
                {R.id.btn_sticker, "enter_sticker"}, {R.id.btn_effect, "enter_effect"}, {R.id.btn_blur, "enter_blur"},
                {R.id.btn_dimension, null}, {R.id.btn_gallery, null}};
        for (Object[] button : buttons) {
            Intent intent = click((int) button[0]);
            assertStarts(ImageProductionActivity.class, intent);
            if (button[1] != null) {
                assertTrue((String) button[1], prefs.getBoolean((String) button[1], false));
            }
            // Only the body-shape button tells the picker where the pick goes; every other button
            // leaves select_image_to unset.
            assertEquals((int) button[0] == R.id.btn_dimension ? "adjust_body" : null, intent.getStringExtra("select_image_to"));
            assertTrue(prefs.getBoolean("is_enter_from_homepage", false));
            // A pause and resume, as on returning from the picker, runs the home screen's flag
            // cleanup. That way a true flag on the next round comes from that round's button.
            controller.pause().resume();
        }
    }

    @Test
    public void aFeatureCardSetsItsPresetAndOpensItsTool() {
        // Holders exist only because setup laid the grid out; an off-screen position would give
        // null.
        RecyclerView grid = home.featuresView;
        // Halo: the effect button, with the halo tab and its second preset.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertStarts(ImageProductionActivity.class, shadowOf(home).getNextStartedActivity());
        // The halo card sets the effect entry and asks the effect screen to show its halo tab.
        assertTrue(prefs.getBoolean("enter_effect", false) && prefs.getBoolean("is_need_show_halo_tab", false));
        assertEquals(2, prefs.getInt("is_need_apply_effect_index", -1));
        // Atmosphere's preset is always the fifth; a new card drops the last one's flags.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Read without idling: the card writes its flags during the click itself, and a new card
        // resets the previous card's halo flag.
        assertFalse(prefs.getBoolean("is_need_show_halo_tab", true));
        assertEquals(5, prefs.getInt("is_need_apply_effect_index", -1));
    }

    @Test
    public void theFilterAndSpiralBannerPagesOpenTheirTools() {
        // Indexed by banner page. Page 0, the beauty page, sets no flag here and is followed to
        // the beauty screen in a later test.
        String[] flags = {null, "enter_filter", "from_homepage_spiral"};
        for (int position = 1; position <= 2; position++) {
            // setCurrentItem without smooth scrolling; the idle lets ViewPager2 lay the page out
            // in the RecyclerView it holds as child 0.
            home.bannerPager.mViewPager.setCurrentItem(position, false);
            idle();
            ((RecyclerView) home.bannerPager.mViewPager.getChildAt(0)).getLayoutManager().findViewByPosition(position).performClick();
            assertStarts(ImageProductionActivity.class, shadowOf(home).getNextStartedActivity());
            assertTrue(prefs.getBoolean(flags[position], false));
        }
    }

    @Test
    public void withoutThePermissionAButtonAsksForItFirst() {
        // Denied after launch, so the check has to happen at click time, not at creation.
        shadowOf(app).denyPermissions(READ);
        Intent ask = click(R.id.btn_spiral);
        // Instead of the picker, the permission window opens, and the spiral flag is not yet set.
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertFalse(prefs.getBoolean("from_homepage_spiral", false));
        // Built from the intent the click produced; on creation the window requests the
        // permission, which is recorded as the last request.
        PermissionUtils.PermissionActivity window = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        assertEquals(READ, shadowOf(window).getLastRequestedPermission().requestedPermissions[0]);
        // Refused: a hint, and the app's settings, where it can still be allowed.
        window.onRequestPermissionsResult(1, new String[]{READ}, new int[]{-1});
        // Result -1 is PackageManager.PERMISSION_DENIED. On a refusal the window closes itself,
        // shows a toast and opens this app's details page in system settings.
        assertTrue(window.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Permissions"));
        // The settings intent is taken from the home activity's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // Granted, the button opens the picker.
        shadowOf(app).grantPermissions(READ);
        assertStarts(ImageProductionActivity.class, click(R.id.btn_spiral));
    }

    @Test
    public void returningClearsTheFlagsAndMakesTheAlbumFolderOnce() {
        // apply() updates the in-memory preferences at once, so the resume below sees these
        // values.
        prefs.edit().putBoolean("from_homepage_cutout", true).putBoolean("enter_adjust", true).putInt("is_need_apply_frame_index", 3).apply();
        // A static flag that the return-time cleanup must reset as well.
        AppState.enteredEditor = true;
        // The album-folder step on resume needs a MediaStore provider under its authority.
        Robolectric.setupContentProvider(com.image.singleselector.VideoFixtures.MediaStoreProvider.class, MediaStore.AUTHORITY);
        controller.pause().resume();
        assertFalse(prefs.getBoolean("from_homepage_cutout", true) || prefs.getBoolean("enter_adjust", true) || AppState.enteredEditor);
        // The frame preset index goes back to -1, meaning no preset is pending.
        assertEquals(-1, prefs.getInt("is_need_apply_frame_index", 0));
        // create_folder false records that the folder was made, so later resumes skip that step.
        assertFalse(prefs.getBoolean("create_folder", true));
    }

    @Test
    public void backTwiceWithin2SecondsLeaves() {
        // Gives the window focus, as on a device before a key arrives.
        controller.windowFocusChanged(true);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        // The first back press shows a custom-view toast and keeps the activity.
        assertNotNull(ShadowToast.getLatestToast().getView());
        // No looper time passes between the presses, so the second falls inside the 2-second
        // window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theCameraPictureOpensInTheEditor() throws Exception {
        // FileProvider keeps the folders of the first test that used it; this test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is FileProvider's static map from authority to path strategy. Clearing it makes
        // the next getUriForFile rebuild it from this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Intent camera = click(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent carries an output URI for the camera to write to.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes an 8×8 JPEG where the camera app would have saved it.
        try (FileOutputStream out = new FileOutputStream(CameraClickListener.photoPath)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK to onActivityResult with the request code the camera intent was
        // started with.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertStarts(EditImageActivity.class, editor);
        // The editor gets the same path the camera wrote to.
        assertEquals(CameraClickListener.photoPath, editor.getStringExtra("file_path"));
        assertTrue(prefs.getBoolean("from_homepage_edit", false));
    }

    @Test
    public void settingsChooseTheAlbumFolderAndBringBackTheSaveDialogs() {
        // Turned off first so that the neutral button's effect shows as a change back to true.
        prefs.edit().putBoolean("spiral_save_dialog_need_show", false).apply();
        click(R.id.btn_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first list item toggles the camera-folder choice; the second round below toggles it
        // back off.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        assertTrue(AppState.useCameraFolder() && prefs.getBoolean("save_to_camera_folder", false));
        // The neutral button brings back the save dialogs that were switched off.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs.getBoolean("spiral_save_dialog_need_show", false));
        click(R.id.btn_setting);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        assertFalse(AppState.useCameraFolder() || prefs.getBoolean("save_to_camera_folder", true));
    }

    @Test
    public void rateOpensTheStorePage() {
        Intent store = click(R.id.btn_rate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the market scheme and this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("had_goto_google_play_rate", false));
    }

    /** Puts the picture among the device's, and picks it in the picker that the intent opens. */
    private static Intent pick(Intent picker, Bitmap picture) throws Exception {
        // The picture goes into the public Pictures folder so that the gallery fixture can list
        // it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "face.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryFixtures.setUp();
        GalleryFixtures.add(file, 1, 100, 0);
        // The picker is built from the intent the home screen started, so it sees the same extras
        // and flags.
        ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, picker).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.image_grid);
        // The grid is laid out by hand at 1080 × 1920 px so that position 0 has a view holder to
        // click.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Whatever the picker started next: the beauty, body-shape or editor screen, depending on
        // how the picker was opened.
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void theBannersBeautyPageFindsTheFacePointsOfAMadeFace() throws Exception {
        // Banner page 0 is the beauty page.
        View page = ((RecyclerView) home.bannerPager.mViewPager.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        page.performClick();
        Intent beautyIntent = pick(shadowOf(home).getNextStartedActivity(), BeautyActivityTest.face());
        assertStarts(BeautyActivity.class, beautyIntent);
        // An empty list first, so only points that the home screen finds for this picture can
        // appear.
        BeautyActivity.setSavedImageList(new ArrayList<>());
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, beautyIntent).setup().get();
        idle();
        // The lipstick waits for the points that the home screen finds in the picture.
        beauty.findViewById(R.id.beauty_lip).performClick();
        // Polls for at most 200 rounds of 500 ms of looper time plus 20 ms of wall time for the
        // detection task to finish.
        for (int i = 0; i < 200 && beauty.faceDetectTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        // More than 13 points. Each must fall inside the picture's rectangle on screen, because
        // the points are in view coordinates.
        assertTrue(beauty.hasFaces && beauty.detectedFaceList.size() > 13);
        RectF shown = beauty.mainImage.getBitmapRect();
        for (FaceInfo point : beauty.detectedFaceList) {
            assertTrue(shown.contains(point.x, point.y));
        }
    }

    @Test
    public void theDimensionButtonsPickOpensTheBodyShapeScreen() throws Exception {
        Intent body = pick(click(R.id.btn_dimension), BeautyActivityTest.face());
        assertStarts(AdjustLegActivity.class, body);
        // The picked file's path goes to the body-shape screen as input_path.
        assertTrue(body.getStringExtra("input_path").endsWith("face.png"));
        // The picture reaches the body-shape screen's static sourceBitmap at the drawn width of
        // 300 px.
        assertEquals(300, AdjustLegActivity.sourceBitmap.getWidth());
    }

    @Test
    public void theEditorsToolButtonsPickOpensTheEditorOnTheirTool() throws Exception {
        // Each row pairs a tool button with the mode number the editor must report once it opens.
        int[][] tools = {{R.id.btn_filter, 2}, {R.id.btn_sticker, 1}, {R.id.btn_blur, 10}};
        for (int[] tool : tools) {
            EditImageActivity editor = Editor.open(pick(click(tool[0]), BeautyActivityTest.face()));
            assertEquals(tool[1], editor.currentMode);
            // A resume clears the previous tool's entry flag before the next round.
            controller.pause().resume();
        }
    }

    @Test
    public void theOutlineCardShowsTheCutOutsOutlineAndTheSnowCardAppliesItsPicture() throws Exception {
        // Serves the downloads that the outline and snow features fetch.
        ResourceServer.start();
        // The cut-out's worker waits on the segmenter's answer, which comes on the main thread.
        Executor threads = Executors.newCachedThreadPool();
        // Feature card 2 leads through the picker and editor to the outline screen.
        home.featuresView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Editor.open(pick(shadowOf(home).getNextStartedActivity(), BeautyActivityTest.face()), threads);
        // await polls until some activity is started, since the cut-out finishes on the worker
        // threads.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent outline = shadowOf(app).getNextStartedActivity();
        assertStarts(BgOutlineActivity.class, outline);
        // The outline screen must stay open on the cut-out it was given.
        assertFalse(Robolectric.buildActivity(BgOutlineActivity.class, outline).setup().get().isFinishing());
        controller.pause().resume();
        // Feature card 0, the snow card, applies its picture as a foreground layer that becomes
        // visible once it is ready.
        home.featuresView.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditImageActivity editor = Editor.open(pick(shadowOf(home).getNextStartedActivity(), BeautyActivityTest.face()), threads);
        await(() -> editor.forgroundImage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBroadcastHubOpensTheGalleryTheEditorAndTheCutOutResult() throws Exception {
        Intent gallery = send(new Intent("select_gallery_photo"));
        assertStarts(ImageProductionActivity.class, gallery);
        // The gallery broadcast marks the pick as a background photo chosen from the editor entry.
        assertTrue(prefs.getBoolean("select_background_photo", false) && prefs.getBoolean("from_homepage_edit", false));
        File picture = new File(app.getCacheDir(), "pic.jpg");
        // An empty file is enough: the receiver only needs the path to exist.
        picture.createNewFile();
        Intent editor = send(new Intent("action_get_pic").putExtra("pic_path", picture.getPath()));
        assertStarts(EditImageActivity.class, editor);
        assertEquals("single_image_to_edit", editor.getStringExtra("image_from_where"));
        // A path to no file starts nothing.
        assertNull(send(new Intent("action_get_pic").putExtra("pic_path", "/no/such.jpg")));
        // cutout_to_edit hands its cut_path to the cut-result screen as input_path, and the start
        // carries FLAG_ACTIVITY_NEW_TASK.
        Intent result = send(new Intent("cutout_to_edit").putExtra("cut_path", picture.getPath()));
        assertStarts(CutResultEditActivity.class, result);
        assertEquals(picture.getPath(), result.getStringExtra("input_path"));
        assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
