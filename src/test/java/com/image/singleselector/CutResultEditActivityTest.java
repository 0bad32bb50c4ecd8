/*
 * Drives the cut-out result screen under Robolectric on a 60×40 red PNG written to the app's files
 * folder and passed in the "input_path" extra. setUp builds and resumes the screen, and click()
 * taps a button and reads back the intent that tap started. Each test then checks that intent
 * against the screen and the extra key expected to carry the cut-out path. One test chains a real
 * CutOutActivity, the broadcast it sends, a SpiralActivity and an IdPhotoActivity, then checks
 * that the shared AppState.loadError flag is still false.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.braviro.IdPhotoActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.dalvivia.ScenesActivity;
import com.garromex.SpiralActivity;
import com.jalrevik.CutOutActivity;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import app.base.common.state.AppState;

/** The cut-out result, opened as the home screen opens it for cutout_to_edit, on a made cut-out. */
@RunWith(RobolectricTestRunner.class)
public class CutResultEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String cutout;
    private ActivityController<CutResultEditActivity> controller;
    private CutResultEditActivity activity;

    @Before
    public void setUp() throws Exception {
        // The file is written again for every test, and its path, kept in cutout, is what every
        // started intent must carry back.
        File file = new File(app.getFilesDir(), "cut_result.png");
        // The width of 60 is what the first assertion of eachButtonOpensItsScreenOnTheCutOut reads
        // back from the shown bitmap, so changing it means changing that expectation too.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cutout = file.getPath();
        Intent intent = new Intent(app, CutResultEditActivity.class).putExtra("input_path", cutout).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so the image view and the buttons exist before
        // any test taps them.
        controller = Robolectric.buildActivity(CutResultEditActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Returns null when the tap started nothing, which the second-tap checks rely on; reading the
     * next started activity also removes it, so each call sees only what its own tap started.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenOnTheCutOut() {
        // A width of 60 shows that the file from setUp was decoded into the image view before any
        // tap.
        assertEquals(60, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getWidth());
        // Each row holds a button id, the screen it must start and the extra key that must hold
        // the cut-out path; the keys differ by target, for example CUTOUT_EXTRA_SOURCE for the
        // cut-out screen and file_path for the editor.
        Object[][] buttons = {
                {R.id.btn_edit, CutOutActivity.class, "CUTOUT_EXTRA_SOURCE"},
                {R.id.btn_creative_bg, ScenesActivity.class, "input_file_path"},
                {R.id.btn_spiral, SpiralActivity.class, "input_file_path"},
                {R.id.btn_id_photo, IdPhotoActivity.class, "input_file_path"},
                {R.id.btn_fun_bg, EditImageActivity.class, "file_path"}};
        for (Object[] button : buttons) {
            Intent next = click((Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(cutout, next.getStringExtra((String) button[2]));
            // A second tap waits until the result shows again.
            assertNull(click((Integer) button[0]));
            // Pausing and resuming makes the result show again, so the next row's tap starts its
            // screen instead of returning null like the repeated tap.
            controller.pause().resume();
        }
        // The editor opens on its background tool.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enter_background", false));
    }

    @Test
    public void idPhotoAfterSpiralFromACustomCutOutStillLoadsIt() throws Exception {
        // The intent from btn_edit goes straight into a real CutOutActivity, so the path that
        // comes back is a cut-out that screen made, not the file from setUp.
        CutOutActivity cut = Robolectric.buildActivity(CutOutActivity.class, click(R.id.btn_edit)).setup().get();
        // await polls until the draw view holds a bitmap and the loading view is no longer
        // visible; tapping choose before that would act on no image.
        await(() -> cut.drawView.currentBitmap != null && cut.loadingView.getVisibility() != View.VISIBLE);
        cut.findViewById(R.id.choose_btn).performClick();
        cut.findViewById(R.id.edit_btn).performClick();
        // Waiting until the cut-out screen is finishing means its broadcast has been sent before
        // it is read below.
        await(cut::isFinishing);
        // As the home screen opens the result for cutout_to_edit.
        Intent handed = shadowOf(app).getBroadcastIntents().get(0);
        controller = Robolectric.buildActivity(CutResultEditActivity.class, new Intent(app, CutResultEditActivity.class)
                .putExtra("input_path", handed.getStringExtra("cut_path"))).setup();
        activity = controller.get();
        // Only create() runs before the await, so the spiral screen loads the cut-out before it is
        // started and resumed.
        ActivityController<SpiralActivity> spiral = Robolectric.buildActivity(SpiralActivity.class, click(R.id.btn_spiral)).create();
        await(() -> spiral.get().loadingImage.getVisibility() == View.GONE);
        spiral.start().resume();
        // As in the button loop, pausing and resuming the result screen lets its next tap start a
        // screen again.
        controller.pause().resume();
        IdPhotoActivity idPhoto = Robolectric.buildActivity(IdPhotoActivity.class, click(R.id.btn_id_photo)).setup().get();
        await(() -> idPhoto.loadingView.getVisibility() == View.GONE);
        // AppState.loadError is static and shared between screens; false means the ID-photo screen
        // loaded the custom cut-out after the spiral screen had used it.
        assertFalse(AppState.loadError);
    }

    @Test
    public void backLeaves() {
        // The intent the back tap returns is ignored; only the finishing state is checked.
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }
}
