/*
 * Opens the beauty activity on a drawn 300 × 400 px face and checks each tool by the pixels it
 * changes. A receiver registered before each start answers the activity's face-detect broadcast:
 * it runs ML Kit contour detection on the picture at its shown size and publishes the points
 * through BeautyActivity's static list and AppState. A test opens a tool, which waits for that
 * detection, then moves a seek bar by a tap or draws a stroke in picture pixels mapped to the
 * screen, commits, and reads currentBitmap. assertKept compares points outside a tool's region
 * with the unedited drawing within 3 per channel, so each test also proves that the tool stayed in
 * its area.
 */
package image.beauty.com.imagebeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.bubbleseekbar.BubbleSeekBar;
import com.base.common.shapeview.ScaleRotateView;
import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.base.common.state.AppState;
import app.common.base.save.SaveDialog;
import beauty.edit.core.support.face.FaceInfo;
import image.beauty.com.imagebeauty.fragment.ToolFragment;

/**
 * The beauty screen as the ID photo screen opens it in this build (the picture in sourceBitmap,
 * its file as beautyPhotoPath), with a made face: a skin oval on blue under dark hair, eyes (grey
 * white, dark iris) and red lips where a face's are, darker stripes on the left cheek and a spot on
 * the right. The test plays the home screen's face-detect receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    /**
     * Colours for the drawing; the tests read pixels back and compare them with these same
     * constants.
     */
    static final int BLUE = 0xFF3050A0, HAIR = 0xFF3A2418, SKIN = 0xFFE0AC8C, STRIPE = 0xFFC8967A, WHITE = 0xFFD0D0D0,
            IRIS = 0xFF302828, LIPS = 0xFFC03050, SPOT = 0xFF704030;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BeautyActivity> controller;
    private BeautyActivity activity;
    /**
     * The drawing the current activity was started with, and the reference that assertKept and
     * touch use for size and colour.
     */
    private Bitmap face;

    /** The home screen's receiver: the face detector on the picture as the image view shows it. */
    private final BroadcastReceiver homeScreen = new BroadcastReceiver() {
        // The shown image's left and top offsets are added to each contour point, turning picture
        // points into view coordinates. For example, with the image shown 600 px wide from left
        // 60, a point at x 100 in the scaled picture becomes 160.
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<FaceInfo> points = new ArrayList<>();
            float left = intent.getFloatExtra("beauty_face_detect_image_left", 0), top = intent.getFloatExtra("beauty_face_detect_image_top", 0);
            Bitmap shown = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(intent.getStringExtra("beauty_face_detect_file_path")),
                    Math.round(intent.getFloatExtra("beauty_face_detect_image_width", 0)),
                    Math.round(intent.getFloatExtra("beauty_face_detect_image_height", 0)), true);
            FaceDetectorOptions options = new FaceDetectorOptions.Builder().setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL).build();
            // The Runnable::run executor runs the listener on whichever thread completes
            // detection, not on the main looper.
            FaceDetection.getClient(options).process(InputImage.fromBitmap(shown, 0)).addOnSuccessListener(Runnable::run, faces -> {
                // Only the first face is used, and only its first 13 contours; with no face, the
                // list stays empty.
                for (FaceContour contour : faces.isEmpty() ? new ArrayList<FaceContour>() : faces.get(0).getAllContours().subList(0, 13)) {
                    for (PointF point : contour.getPoints()) {
                        points.add(new FaceInfo(point.x + left, point.y + top));
                    }
                }
            });
            // The list is handed over and AppState is marked finished, which the activity's
            // detection task reads.
            BeautyActivity.setSavedImageList(points);
            AppState.faceDetectFinished = true;
        }
    };

    /**
     * Layout in picture pixels: hair oval 50–250 × 50–190, and skin oval 70–230 × 110–330 drawn
     * over it, so (150, 80) is hair, (150, 160) is forehead skin and (10, 10) is background. The
     * irises are centred at (118, 202) and (182, 202), the lips at (150, 275) and the spot at
     * (200, 250).
     */
    public static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(HAIR);
        canvas.drawOval(50, 50, 250, 190, paint);
        paint.setColor(SKIN);
        canvas.drawOval(70, 110, 230, 330, paint);
        paint.setColor(STRIPE);
        // Five stripes, each 2 px tall, at rows 230, 234, 238, 242 and 246, with 2 px of skin
        // between them; the smoothing test compares rows 230 and 232.
        for (int y = 230; y < 250; y += 4) {
            canvas.drawRect(90, y, 120, y + 2, paint);
        }
        paint.setColor(WHITE);
        canvas.drawOval(102, 193, 134, 211, paint);
        canvas.drawOval(166, 193, 198, 211, paint);
        paint.setColor(IRIS);
        canvas.drawCircle(118, 202, 6, paint);
        canvas.drawCircle(182, 202, 6, paint);
        paint.setColor(LIPS);
        canvas.drawOval(124, 267, 176, 283, paint);
        paint.setColor(SPOT);
        canvas.drawCircle(200, 250, 4, paint);
        return bitmap;
    }

    /**
     * The screen gets a mutable copy, so its edits never reach the drawing that later assertions
     * compare against.
     */
    private BeautyActivity start(Bitmap picture) throws Exception {
        File file = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BeautyActivity.sourceBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        Intent intent = new Intent(app, BeautyActivity.class).putExtra("beautyPhotoPath", file.getPath()).putExtra("extra_output", "");
        controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        idle();
        return activity = controller.get();
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the activity starts so that the first face-detect broadcast is caught.
        ContextCompat.registerReceiver(app, homeScreen, new IntentFilter("beauty_function_face_detect_points"), ContextCompat.RECEIVER_NOT_EXPORTED);
        start(face = face());
    }

    @After
    public void tearDown() {
        // Tests that swap receivers put homeScreen back before they end, so this call always has
        // it registered.
        app.unregisterReceiver(homeScreen);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper, letting background tasks go on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 500 ms of looper time and 20 ms of wall time, about 4 s of real
        // waiting, and then the test fails with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens a tool from the menu; a face tool waits for the face points. */
    private void open(int id) {
        click(id);
        // Tools that start no detection leave the task null and go on at once; face tools wait
        // until their task has finished.
        waitFor(() -> activity.faceDetectTask == null || activity.faceDetectTask.getStatus() == AsyncTask.Status.FINISHED);
        idle();
    }

    private void pick(ToolFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.beauty_item_list);
        // Scrolling first makes sure the item has a view holder, as for the decor list's position
        // 7.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A finger's tap on the bar where the value lies. */
    private void slide(SeekBar bar, int progress) {
        // The tap lands at paddingLeft plus the track width times progress / 100. With width 500
        // and 20 px paddings, 80 gives 20 + 460 × 0.8 = 388.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    private Bitmap commit() {
        click(R.id.btn_commit);
        // After the commit, currentBitmap holds the edited picture.
        return activity.currentBitmap;
    }

    /** A finger through the points, given in the picture's pixels, on a view over the image view. */
    private void touch(View view, float... points) {
        RectF rect = activity.mainImage.getBitmapRect();
        // Maps picture pixels to the screen: with the image shown 600 px wide from left 30, scale
        // is 600 / 300 = 2, and x 100 lands at 230.
        float scale = rect.width() / face.getWidth();
        for (int i = 0; i < points.length; i += 2) {
            float x = rect.left + points[i] * scale, y = rect.top + points[i + 1] * scale;
            // The first point goes down and later points move, and the last point also lifts, so a
            // single point makes a tap, which the retouch test uses.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static boolean near(int expected, int pixel, int tolerance) {
        // Compares red, green and blue within the tolerance and ignores alpha.
        return Math.abs(Color.red(pixel) - Color.red(expected)) <= tolerance && Math.abs(Color.green(pixel) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= tolerance;
    }

    /** The picture outside the tool's region: background, hair and the forehead's skin. */
    private void assertKept(Bitmap result, int... points) {
        for (int i = 0; i < points.length; i += 2) {
            // The message names the failing point in picture coordinates.
            assertTrue("at " + points[i] + "," + points[i + 1], near(face.getPixel(points[i], points[i + 1]), result.getPixel(points[i], points[i + 1]), 3));
        }
    }

    @Test
    public void hairColourDyesThePaintedHair() {
        open(R.id.beauty_hair);
        // Hair colour 2 is stroked across the hair along row 80, from x 100 to x 200.
        pick(activity.hairFragment, 2);
        touch(activity.hairAndLipView, 100, 80, 200, 80);
        Bitmap result = commit();
        // The stroke must raise red at (150, 80) by more than 25, while the forehead and
        // background keep their colours.
        assertTrue(Color.red(result.getPixel(150, 80)) > Color.red(HAIR) + 25);
        assertKept(result, 150, 160, 150, 150, 10, 10);
        assertEquals(0, activity.currentMode);
        assertEquals(View.GONE, activity.hairAndLipView.getVisibility());
    }

    @Test
    public void lipstickColoursTheLipsTheFacePointsOutline() {
        open(R.id.beauty_lip);
        // The list the activity detected on must equal the one the receiver published.
        assertEquals(BeautyActivity.savedImageList, activity.detectedFaceList);
        pick(activity.lipFragment, 3);
        Bitmap result = commit();
        // The lip colour applied along the face points raises green at (150, 280) by more than 20.
        assertTrue(Color.green(result.getPixel(150, 280)) > Color.green(LIPS) + 20);
        assertKept(result, 150, 255, 150, 160, 10, 10);
        // Colours past the third ask for a subscription only in the camera hosts, not in this one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("show_prime_view", sent.getAction());
        }
    }

    @Test
    public void leavingWhileTheFacesAreSoughtEndsTheSearch() {
        // The recording receiver never answers, so the detection task keeps waiting until the
        // activity is destroyed; it must then finish instead of running on.
        app.unregisterReceiver(homeScreen);
        ArrayList<Intent> asked = new ArrayList<>();
        BroadcastReceiver slowHome = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("beauty_function_face_detect_points");
        ContextCompat.registerReceiver(app, slowHome, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        click(R.id.beauty_lip);
        waitFor(() -> !asked.isEmpty());
        app.unregisterReceiver(slowHome);
        // homeScreen goes back so that tearDown can unregister it.
        ContextCompat.registerReceiver(app, homeScreen, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        AsyncTask<?, ?, ?> search = activity.faceDetectTask;
        controller.pause().stop().destroy();
        waitFor(() -> search.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void teethWhiteningGreysThePaintedPart() {
        open(R.id.beauty_teeth);
        // The teeth tool hides the bottom pager while it is open.
        assertEquals(View.GONE, activity.bottomViewPager.getVisibility());
        touch(activity.hairAndLipView, 135, 276, 165, 276);
        Bitmap result = commit();
        int lips = result.getPixel(150, 276);
        // Red minus green under 60 turns the lip red towards grey.
        assertTrue(Color.red(lips) - Color.green(lips) < 60);
        assertKept(result, 150, 225, 10, 10);
        assertEquals(View.VISIBLE, activity.bottomViewPager.getVisibility());
    }

    @Test
    public void brightenLightensTheSkinOnly() {
        open(R.id.beauty_bright_skin);
        slide(activity.brightSkinFragment.seekBar, 80);
        // The bar's value shows as text.
        assertEquals("80", activity.brightAlphaText.getText().toString());
        Bitmap result = commit();
        // Blue rises by more than 40 on the forehead, while the background, hair and iris centre
        // keep theirs.
        assertTrue(Color.blue(result.getPixel(150, 160)) > Color.blue(SKIN) + 40);
        assertKept(result, 10, 10, 150, 80, 118, 202);
    }

    @Test
    public void skinToneWarmsTheSkinOnly() {
        open(R.id.beauty_skin_color);
        slide(activity.skinColorFragment.seekBar, 100);
        Bitmap result = commit();
        int skin = result.getPixel(150, 160);
        // Warming cuts blue below 70 % of the skin value and keeps red above 85 %.
        assertTrue(Color.blue(skin) < Color.blue(SKIN) * 0.7 && Color.red(skin) > Color.red(SKIN) * 0.85);
        assertKept(result, 10, 10, 150, 80, 150, 280);
    }

    @Test
    public void bigEyesEnlargesAroundTheEyes() {
        open(R.id.beauty_big_eyes);
        slide(activity.bigEyesFragment.seekBar, 100);
        Bitmap result = commit();
        // At full strength the eye whites reach x 138 and x 162, beyond the drawn ovals that end
        // at 134 and begin at 166.
        assertTrue(near(WHITE, result.getPixel(138, 202), 20));
        assertTrue(near(WHITE, result.getPixel(162, 202), 20));
        assertKept(result, 150, 160, 150, 280, 10, 10);
    }

    @Test
    public void theNextToolOpensWithoutActingOnTheLastOnesBar() {
        open(R.id.beauty_big_eyes);
        slide(activity.bigEyesFragment.seekBar, 100);
        commit();
        open(R.id.beauty_skin_color);
        commit();
        open(R.id.beauty_slim_face);
        slide(activity.slimFaceFragment.seekBar, 100);
        commit();
        open(R.id.beauty_bright_eyes);
        commit();
        open(R.id.beauty_bright_skin);
        slide(activity.brightSkinFragment.seekBar, 80);
        // Pixel after brightening; reopening skin tone must show it unchanged, so the new tool
        // does not apply the previous tool's bar value.
        int once = commit().getPixel(150, 160);
        open(R.id.beauty_skin_color);
        assertEquals(once, ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap().getPixel(150, 160));
    }

    @Test
    public void smoothingBlursTheSkinTexture() {
        open(R.id.beauty_smoother);
        slide(activity.smootherFragment.seekBar, 100);
        // The smoothed result is computed in the background; committing before it exists would
        // keep the unsmoothed picture.
        waitFor(() -> activity.smootherFragment.resultBitmap != null);
        Bitmap result = commit();
        // Row 230 is a stripe and row 232 skin; after smoothing, their reds differ by less than 8.
        assertTrue(Math.abs(Color.red(result.getPixel(100, 230)) - Color.red(result.getPixel(100, 232))) < 8);
        assertKept(result, 10, 10, 150, 80);
    }

    @Test
    public void retouchHealsTheTappedSpot() {
        open(R.id.beauty_retouch);
        // Size 0, then one tap on the spot at (200, 250); the pixel must be near skin before the
        // commit and after it.
        activity.retouchFragment.seekBar.setProgress(0);
        touch(activity.mainImage, 200, 250);
        assertTrue(near(SKIN, activity.currentBitmap.getPixel(200, 250), 10));
        Bitmap result = commit();
        assertTrue(near(SKIN, result.getPixel(200, 250), 10));
        assertKept(result, 150, 160, 150, 280, 10, 10);
    }

    @Test
    public void aFilterRecoloursThePicture() {
        open(R.id.beauty_filter);
        pick(activity.filterListFragment, 1);
        Bitmap result = commit();
        int skin = result.getPixel(150, 160);
        // Filter 1 brings red and blue within 4 of each other on the forehead; for this filter the
        // strength bar stays hidden.
        assertTrue(Math.abs(Color.red(skin) - Color.blue(skin)) < 4);
        assertEquals(View.GONE, activity.findViewById(R.id.filter_seekbar_layout).getVisibility());
    }

    @Test
    public void slimFacePullsTheJawIn() {
        open(R.id.beauty_slim_face);
        slide(activity.slimFaceFragment.seekBar, 100);
        idle();
        Bitmap result = commit();
        // At row 290 the skin oval spans about x 88 to 212. Points 92 and 208 start as skin, and
        // pulling the jaw in leaves them outside it.
        assertFalse(near(SKIN, result.getPixel(92, 290), 30));
        assertFalse(near(SKIN, result.getPixel(208, 290), 30));
        assertKept(result, 150, 250, 150, 160, 10, 10);
    }

    @Test
    public void slimFaceUndoGoesBackAStep() {
        open(R.id.beauty_slim_face);
        slide(activity.slimFaceFragment.seekBar, 100);
        idle();
        click(R.id.undo);
        // One undo restores the mesh, and with no earlier step, undo is disabled.
        assertTrue(near(SKIN, activity.slimFaceView.meshBitmap.getPixel(92, 290), 3));
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void brightEyesLightensTheEyes() {
        open(R.id.beauty_bright_eyes);
        Bitmap result = commit();
        // (106, 202) is eye white left of the iris; its red must rise by more than 20.
        assertTrue(Color.red(result.getPixel(106, 202)) > Color.red(WHITE) + 20);
        assertKept(result, 150, 160, 150, 280, 10, 10);
    }

    @Test
    public void blushStickersGoOnTheCheeksAndIntoThePicture() {
        open(R.id.beauty_decor);
        pick(activity.beautyDecorFragment, 7);
        // The blush adds stickers to the decor layout, three children in all, and the tool shows
        // its name.
        assertEquals(3, activity.decorLayout.getChildCount());
        assertEquals(activity.getString(R.string.beauty_blush), activity.editNameText.getText().toString());
        RectF rect = activity.decorImage.getBitmapRect();
        float scale = rect.width() / face.getWidth();
        View first = activity.decorLayout.getChildAt(1);
        touch(activity.decorLayout, 182, 246);
        // A tap at (182, 246) chooses the sticker at index 1 and moves it last, on top of the
        // drawing order.
        assertEquals(first, activity.decorLayout.getChildAt(2));
        assertTrue(((ScaleRotateView) first).chosen);
        Bitmap result = commit();
        // The decor result has the picture's on-screen width (±1), not 300, so the colour checks
        // scale picture points by the same factor.
        assertEquals(Math.round(rect.width()), result.getWidth(), 1);
        assertTrue(near(0xFFF07A8A, result.getPixel(Math.round(118 * scale), Math.round(246 * scale)), 12));
        assertTrue(near(BLUE, result.getPixel(3, 3), 12));
        assertTrue(near(SKIN, result.getPixel(Math.round(150 * scale), Math.round(160 * scale)), 12));
    }

    @Test
    public void leavingTheDecorToolTakesItsPictureAway() {
        open(R.id.beauty_decor);
        pick(activity.beautyDecorFragment, 7);
        commit();
        // After the commit the decor layer is hidden.
        assertEquals(View.GONE, activity.decorLayout.getVisibility());
    }

    @Test
    public void theBodyShapeScreenEditsThePictureAndHandsItBack() {
        click(R.id.beauty_body);
        // The body button starts the body-shape screen, which is driven by hand below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjustLegActivity.class.getName(), started.getComponent().getClassName());
        AdjustLegActivity body = Robolectric.buildActivity(AdjustLegActivity.class, started).setup().get();
        idle();
        body.findViewById(R.id.longerLeg_ll).performClick();
        idle();
        // The leg band is set directly, then a tap near the right end of the strength bar.
        body.legLineView.top = 300;
        body.legLineView.bottom = 380;
        BubbleSeekBar bar = body.findViewById(R.id.changeStrength);
        float x = bar.getWidth() - bar.getHeight() / 6f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        body.findViewById(R.id.doneBtn).performClick();
        body.findViewById(R.id.back_to_up).performClick();
        idle();
        controller.pause().resume();
        // The lengthened picture comes back 440 px tall, 40 more than the drawing, and the
        // forehead stays skin.
        waitFor(() -> activity.currentBitmap.getHeight() == 440);
        assertTrue(near(SKIN, activity.currentBitmap.getPixel(150, 160), 8));
        // The handed-back path is cleared from the preferences, and the picture counts as unsaved.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(app).getString("body_shape_result_file_path", null));
        assertFalse(AppState.isSaved);
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        open(R.id.beauty_skin_color);
        slide(activity.skinColorFragment.seekBar, 100);
        commit();
        View button = activity.findViewById(R.id.btn_compare);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While compare is held, the unedited picture shows; after release, the edited one is
        // back.
        assertEquals(SKIN, ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap().getPixel(150, 160));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(activity.currentBitmap, ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap());
        assertNotEquals(SKIN, activity.currentBitmap.getPixel(150, 160));
    }

    @Test
    public void resetGoesBackToTheOriginal() {
        open(R.id.beauty_skin_color);
        slide(activity.skinColorFragment.seekBar, 100);
        commit();
        click(R.id.reset_btn);
        // Reset asks first; the yes button restores the original.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(SKIN, activity.currentBitmap.getPixel(150, 160));
    }

    private ByteArrayOutputStream album() {
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Whatever the save writes to this album URI lands in the returned byte array.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        return album;
    }

    @Test
    public void saveWritesThePictureToTheAlbum() {
        ByteArrayOutputStream album = album();
        open(R.id.beauty_skin_color);
        slide(activity.skinColorFragment.seekBar, 100);
        commit();
        click(R.id.save_btn);
        ((SaveDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        waitFor(() -> AppState.isSaved);
        Bitmap saved = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size());
        // The dialog's save writes the full 300 px width.
        assertEquals(300, saved.getWidth());
        assertEquals(activity.currentBitmap.getPixel(150, 160), saved.getPixel(150, 160));
        assertEquals(activity.getString(R.string.beauty_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSaveSettingsSaveWithoutTheDialog() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("beauty_save_dialog_need_show", false)
                .putString("beauty_save_quality_without_show_save_dialog", "Normal")
                .putString("beauty_save_format_without_show_save_dialog", ".jpg").apply();
        ByteArrayOutputStream album = album();
        click(R.id.save_btn);
        waitFor(() -> album.size() > 0);
        // "Normal" quality in the stored settings halves the width, 300 → 150, and no save dialog
        // appears.
        assertEquals(150, BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size()).getWidth());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SaveDialog);
    }

    @Test
    public void doneSavesTheCutOutForTheCallerAndCloses() {
        open(R.id.beauty_bright_skin);
        slide(activity.brightSkinFragment.seekBar, 80);
        commit();
        click(R.id.cutbg_save);
        waitFor(activity::isFinishing);
        // The cut-out is saved at full size, 400 px tall, to cutout_temp.png in the files folder
        // before the screen closes.
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "cutout_temp.png").getPath());
        assertEquals(activity.currentBitmap.getPixel(150, 160), saved.getPixel(150, 160));
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void backAsksBeforeLeavingAnEditedPicture() {
        open(R.id.beauty_filter);
        // Filter 6, committed, marks the picture as edited, so back shows the exit dialog.
        pick(activity.filterListFragment, 6);
        commit();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSingleImageGoesBackToItsCallerOnceSaved() throws Exception {
        activity.getIntent().putExtra("image_from_where", "single_image_to_beauty");
        // Re-reads the extras after the test changes them; an unedited single image then leaves on
        // back with RESULT_OK.
        activity.readIntentExtras();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancellingBrightEyesClosesIt() {
        open(R.id.beauty_bright_eyes);
        // Back inside a tool cancels the tool, not the screen.
        activity.onBackPressed();
        assertEquals(0, activity.currentMode);
        assertEquals(View.GONE, activity.brightEyesView.getVisibility());
    }

    @Test
    public void backLeavesAnUneditedPictureAtOnce() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesThePictureAndTheTool() {
        open(R.id.beauty_hair);
        touch(activity.hairAndLipView, 100, 80, 200, 80);
        // The stroke is dropped: mode 0, the pager back on page 0, and the hair unchanged at (150,
        // 80).
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.currentMode);
        assertEquals(View.GONE, activity.hairAndLipView.getVisibility());
        assertEquals(0, activity.bottomViewPager.getCurrentItem());
        assertEquals(HAIR, activity.currentBitmap.getPixel(150, 80));
    }

    @Test
    public void strokesUndoAndRedo() {
        open(R.id.beauty_hair);
        touch(activity.hairAndLipView, 100, 80, 200, 80);
        click(R.id.undo);
        // Undo returns the painted layer's hair, redo becomes enabled, and redo plus commit gives
        // the dyed pixel.
        assertEquals(HAIR, activity.hairAndLipView.getSaveBitmap().getPixel(150, 80));
        assertTrue(activity.redoButton.isEnabled());
        click(R.id.redo);
        assertNotEquals(HAIR, commit().getPixel(150, 80));
    }

    @Test
    public void withoutAFaceTheFaceToolsChangeNothing() throws Exception {
        Bitmap plain = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        plain.eraseColor(BLUE);
        // A plain blue picture has no face, so the face tools report no face with a toast and
        // commit an unchanged picture.
        start(face = plain);
        open(R.id.beauty_big_eyes);
        assertFalse(activity.hasFaces);
        slide(activity.bigEyesFragment.seekBar, 100);
        assertEquals(activity.getString(R.string.beauty_no_face), ShadowToast.getTextOfLatestToast());
        assertKept(commit(), 150, 200, 10, 10);
    }
}
