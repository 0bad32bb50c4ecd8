/*
 * Drives the saved-works viewer as the gallery opens it. open() starts the gallery through
 * ImageProductionActivityTest, taps a grid cell, builds ShowProductionImageActivity from the
 * intent that tap started and advances the main looper's clock by 600 ms. The viewer keeps its
 * list newest first in imagePaths and its page in snapHelper.currentPosition. Tests read these,
 * along with the favourite icon's resource, toasts, dialogs and the intents the viewer starts.
 * Favourites live in the static FavoriteStore.favorites list, which setUp and restart() both
 * empty.
 */
package com.image.singleselector;

import static com.image.singleselector.GalleryFixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.videoclip.VideoTrimActivity;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.gallery.core.favorite.FavoriteStore;

/**
 * The saved-works viewer, opened from the gallery on two works (added at 100 and 200 s) and a
 * video (150 s): newest first it shows work2, the video, work1.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private String work1, work2, video;
    private ImageProductionActivity gallery;
    /**
     * Kept so that restart() can run the viewer through destroy.
     */
    private ActivityController<ShowProductionImageActivity> controller;
    private ShowProductionImageActivity activity;

    @Before
    public void setUp() throws Exception {
        String[] works = GalleryFixtures.works(app);
        work1 = works[0];
        work2 = works[1];
        video = works[2];
        // FavoriteStore.favorites is static and outlives a test, so it is emptied before each one.
        FavoriteStore.favorites.clear();
    }

    /** Opens the gallery and taps the work at position. */
    private void open(int position) {
        gallery = ImageProductionActivityTest.start();
        // The gallery grid and the viewer share positions: cell 2 is work1 and opens the viewer on
        // its page 2.
        Intent intent = ImageProductionActivityTest.tap(gallery, position);
        controller = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup();
        activity = controller.get();
        // 600 ms of looper time lets delayed work posted on opening, such as moving to the opened
        // page, run before the checks.
        wait(600);
    }

    private static void wait(int ms) {
        // idleFor moves the paused looper's clock forward and runs whatever falls due, whereas
        // idle() runs only what is due at the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Buttons take a tap half a second (of the clock's real time) after the last one. */
    private void click(View root, int id) {
        // Zeroing lastClickTime makes the last tap look long past, so back-to-back clicks within a
        // test are all taken.
        activity.lastClickTime = 0;
        root.findViewById(id).performClick();
        idle();
    }

    private void click(int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the drawable resource the icon was set from, so the favourite
        // and plain states can be compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsesTheWorksFromTheOneItWasOpenedOn() {
        open(2);
        // Newest first: work2 (200 s), video (150 s), work1 (100 s); cell 2 opened on work1's
        // page.
        assertEquals(Arrays.asList(work2, video, work1), activity.imagePaths);
        assertEquals(2, activity.layoutManager.findFirstVisibleItemPosition());
        assertEquals(1f, activity.recyclerView.getAlpha(), 0);
        // The play button is hidden on a picture's page, and page 2 is work1.
        assertEquals(View.GONE, activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_play).getVisibility());
        activity.recyclerView.smoothScrollToPosition(0);
        wait(2000);
        // After scrolling to page 0 the snap helper reports 0, so the favourite tap below applies
        // to work2.
        assertEquals(0, activity.snapHelper.currentPosition);
        click(R.id.favorite);
        assertEquals(work2, FavoriteStore.favorites.get(0).path);
    }

    /** Leaves the viewer and the gallery, forgets the favourites as a new start of the app does, and opens the gallery's favourites. */
    private void restart() {
        // The viewer runs through destroy, so nothing it holds carries over into the new gallery.
        controller.pause().stop().destroy();
        gallery.finish();
        FavoriteStore.favorites.clear();
        gallery = ImageProductionActivityTest.start();
        // The favourites tab opens after the in-memory list was emptied, so whatever it shows must
        // come from storage outside that list.
        gallery.findViewById(R.id.tab_favorites).performClick();
    }

    @Test
    public void aFavouriteSurvivesARestartOfTheScreen() {
        open(2);
        click(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_select, icon(R.id.favorite_icon));
        assertEquals("Added to \"My Favorites\" folder", ShadowToast.getTextOfLatestToast());
        // 100 is work1's date_added in seconds, carried onto the favourite.
        assertEquals(100, FavoriteStore.favorites.get(0).time);

        restart();
        // The only favourite, work1, sits at position 0 of the favourites tab.
        controller = Robolectric.buildActivity(ShowProductionImageActivity.class, ImageProductionActivityTest.tap(gallery, 0)).setup();
        activity = controller.get();
        assertEquals(work1, activity.imagePaths.get(0));
        assertEquals(R.drawable.ic_favorite_select, icon(R.id.favorite_icon));
        // Tapped again, it is no longer one, after a restart too.
        click(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_default, icon(R.id.favorite_icon));
        restart();
        // Zero cells shows that the removal persisted just as the addition did.
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.image_grid)).getAdapter().getItemCount());
    }

    @Test
    public void sharesToAnAppOrThroughTheChooser() {
        open(2);
        click(R.id.share);
        // Share opens a bar inside the screen, from which a target app is chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_snackbar).getVisibility());
        click(R.id.whatsapp);
        // The started intent is a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // With the trailing id stripped, what remains is the images content URI, so the work is
        // shared by its media-store URI rather than a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), stream.toString().replaceAll("/\\d+$", ""));
        click(R.id.more_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        // The chooser share carries no package but the same stream as the app share.
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.down_btn);
        // 400 ms of looper time lets the bar finish hiding.
        wait(400);
        assertEquals(View.GONE, activity.findViewById(R.id.my_snackbar).getVisibility());
    }

    @Test
    public void deletesTheWorkAfterAsking() {
        // Background tasks run on the calling thread, so the delete completes inside the
        // confirming click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(2);
        click(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_photo), ((TextView) dialog.findViewById(R.id.delete_msg)).getText().toString());
        // The dialog's own button, also R.id.delete, confirms the deletion.
        click(dialog.getWindow().getDecorView(), R.id.delete);
        wait(200);
        assertFalse(new File(work1).exists());
        // The fake provider narrows this query to image rows with that _data, so zero rows means
        // the row was removed from the store.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{work1}, null)) {
            assertEquals(0, row.getCount());
        }
        assertEquals(Arrays.asList(work2, video), activity.imagePaths);
        // The last page went, so the one before it shows.
        assertEquals(1, activity.snapHelper.currentPosition);
        assertEquals(1f, activity.recyclerView.getAlpha(), 0);
    }

    @Test
    public void deletesTheWorkAskedForThoughThePagesMoveMeanwhile() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the pages can move before the deletion
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        open(2);
        click(R.id.delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.delete);
        // Scrolling to page 1 and then to page 0 moves the viewer off work1 while the task waits.
        activity.recyclerView.smoothScrollToPosition(1);
        wait(2000);
        activity.recyclerView.smoothScrollToPosition(0);
        wait(2000);
        // Run only now, the task must delete work1, the page the question was asked on, and leave
        // work2, where the viewer now stands.
        background.get(0).run();
        idle();
        assertFalse(new File(work1).exists());
        assertTrue(new File(work2).exists());
    }

    @Test
    public void editsAPictureInTheEditorAndAVideoInTheTrimmer() {
        open(2);
        click(R.id.edit);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(work1, editor.getStringExtra("file_path"));
        // A second open builds a new gallery and viewer; cell 1 is the video.
        open(1);
        click(R.id.edit);
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(video, trimmer.getStringExtra("saved_media_file"));
    }

    @Test
    public void showsThePicturesDetails() {
        open(2);
        click(R.id.detail);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The title is the file name without its extension, and width and height come from the
        // 40×30 picture.
        assertEquals("Title: IMG_1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Width: 40", ((TextView) dialog.findViewById(R.id.width)).getText().toString());
        assertEquals("Height: 30", ((TextView) dialog.findViewById(R.id.height)).getText().toString());
        assertEquals("Path: " + work1, ((TextView) dialog.findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void ratesInTheStoreAndAsksByItselfOnTheSecondVisit() {
        open(2);
        click(R.id.rate);
        // Tapping the dialog's own rate button sends the user to the store.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("had_goto_google_play_rate", false));

        // Resetting the flag and the shadow's dialogs makes any dialog found after the next open
        // one that the viewer raised by itself.
        prefs.edit().putBoolean("had_goto_google_play_rate", false).apply();
        ShadowDialog.reset();
        open(2);
        // On the second visit the rate dialog shows unasked, and the visit counter goes back to 0.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("had_show_rate_dialog", false));
        assertEquals(0, prefs.getInt("enter_production_activity_count", -1));
    }

    @Test
    public void playsAVideoAndTakesInANewWork() {
        open(1);
        // Page 1 is the video, the only page whose play button is shown.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_play).performClick();
        idle();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("saved_media_file"));

        // work1's path stands in as the trimmed clip's output; the viewer puts it first and moves
        // to page 0.
        app.sendBroadcast(new Intent("refresh_video_clip_finish").setPackage(app.getPackageName()).putExtra("video_clip_path", work1));
        wait(200);
        assertEquals(work1, activity.imagePaths.get(0));
        assertEquals(0, activity.snapHelper.currentPosition);
    }

    @Test
    public void aNewWorkComesFirstAndShowsThoughTheGalleryReloads() throws Exception {
        open(2);
        // Added at 400 s, IMG_3 is the newest work.
        String work3 = GalleryFixtures.picture(GalleryFixtures.works(), "IMG_3.png", Color.BLACK, 40, 30, 400);
        // The gallery also reloads from the store meanwhile, yet the list must still lead with
        // work3 and show page 0.
        app.sendBroadcast(new Intent("refresh_gallery_image").setPackage(app.getPackageName()).putExtra("save_image_path", work3));
        wait(200);
        assertEquals(Arrays.asList(work3, work2, video, work1), activity.imagePaths);
        assertEquals(0, activity.layoutManager.findFirstVisibleItemPosition());
    }

    @Test
    public void leavesForTheGalleryOrTheHomeScreen() {
        open(2);
        // back_up_gallery finishes only the viewer, while back_to_main finishes the gallery as
        // well.
        click(R.id.back_up_gallery);
        assertTrue(activity.isFinishing());
        assertFalse(gallery.isFinishing());
        open(2);
        click(R.id.back_to_main);
        assertTrue(activity.isFinishing());
        assertTrue(gallery.isFinishing());
    }
}
