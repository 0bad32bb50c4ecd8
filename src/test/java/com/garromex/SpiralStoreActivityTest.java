/*
 * Tests the spiral store, which lists thumbnails from the server's config, downloads a picked
 * spiral in a progress dialog, and broadcasts its file paths to the spiral screen before
 * finishing. A spiral that is already on disk is handed on without a download, and the existing
 * dialog is not shown again. Without a network, or when the server cannot be reached, the store
 * shows a toast, hides its spinner and stays open. Local thumbnails fetched earlier still appear
 * in that case.
 */
package com.garromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.seekbar.NumberProgressBar;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.base.common.AppUtils;
import resource.server.ResourceServer;

/** The spiral store, opened from the spiral screen, downloading from the resource server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpiralStoreActivityTest {
    private File ext;

    @Before
    public void serve() throws Exception {
        ResourceServer.start();
        ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Waits for the row to be bound before clicking its item view. Unlike the spiral screen's
     * helper, it does not run the looper afterwards.
     */
    private static void clickThumb(SpiralStoreActivity store, int position) throws InterruptedException {
        RecyclerView list = store.findViewById(R.id.spiral_list);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item).performClick();
    }

    /**
     * Every broadcast the application has sent. The tests read the store's pick from this list.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** Browse the thumbnails, download a spiral in the dialog and hand it to the spiral screen; picked again, it needs no download. */
    @Test
    public void downloadsASpiralAndHandsItOn() throws Exception {
        SpiralStoreActivity store = Robolectric.buildActivity(SpiralStoreActivity.class).setup().get();
        // Nine local paths and a hidden spinner mean all thumbnail groups are unzipped. No temp
        // zip of the last group is left behind.
        await(() -> store.localPaths.size() == 9 && store.loadingView.getVisibility() == View.GONE);
        File thumb = new File(ext, "spiral_thumb/sp_group01/spiral_01.png");
        assertEquals(thumb.getAbsolutePath(), store.localPaths.get(0));
        assertFalse(new File(ext, "temp/sp_group09.zip").exists());

        clickThumb(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(store::isFinishing);
        // Once the store finishes, the dialog's bar stands at 100 and the dialog is dismissed. The
        // broadcast then carries the absolute paths under spiral_res.
        assertEquals(100, ((NumberProgressBar) dialog.findViewById(R.id.number_bar)).getProgress());
        assertFalse(dialog.isShowing());
        File res = new File(ext, "spiral_res/spiral_01");
        Intent pick = broadcasts().get(0);
        assertEquals("click_spiral_store_item", pick.getAction());
        assertEquals(thumb.getAbsolutePath(), pick.getStringExtra("spiral_store_thumb_path"));
        assertEquals(new File(res, "spiral_01_back.png").getAbsolutePath(), pick.getStringExtra("spiral_store_back_path"));
        assertEquals(new File(res, "spiral_01_front.png").getAbsolutePath(), pick.getStringExtra("spiral_store_front_path"));

        SpiralStoreActivity again = Robolectric.buildActivity(SpiralStoreActivity.class).setup().get();
        await(() -> again.localPaths.size() == 9);
        clickThumb(again, 0);
        // The latest dialog is still the first store's dialog, so the second pick showed none. It
        // reused the files already on disk and finished.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(pick.getStringExtra("spiral_store_back_path"), broadcasts().get(1).getStringExtra("spiral_store_back_path"));
        assertEquals(pick.getStringExtra("spiral_store_front_path"), broadcasts().get(1).getStringExtra("spiral_store_front_path"));
        assertTrue(again.isFinishing());
    }

    /** Without a network the store says so and stops its spinner. */
    @Test
    public void withoutANetworkSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the store stop loading during setup, with no wait needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SpiralStoreActivity store = Robolectric.buildActivity(SpiralStoreActivity.class).setup().get();
        assertEquals(View.GONE, store.loadingView.getVisibility());
        assertEquals(store.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the server out of reach the store says so; a group fetched before still shows, its
     * spiral's download fails in the dialog, and the store stays open until its back button.
     */
    @Test
    public void serverOutOfReachSaysSoAndStaysUsable() throws Exception {
        // Puts a cached config and one unzipped thumbnail group in place. The store can then list
        // one spiral without the server.
        Files.copy(new File(ResourceServer.FILES, "spiral_cfg.txt").toPath(), new File(ext, "spiral_cfg.txt").toPath());
        AppUtils.unzip(new File(ResourceServer.FILES, "spiral/thumb/sp_group01.zip").getPath(), new File(ext, "spiral_thumb/sp_group01").getPath());
        // Points OkGo at a local address where requests are expected to fail.
        System.setProperty(OkGo.SERVER_SETTING, "http://127.0.0.1:1");
        SpiralStoreActivity store = Robolectric.buildActivity(SpiralStoreActivity.class).setup().get();
        await(() -> store.localPaths.size() == 1 && store.loadingView.getVisibility() == View.GONE);
        assertEquals(store.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        clickThumb(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download fails in the dialog, which closes. No spiral folder or broadcast is
        // produced, and the store does not finish.
        await(() -> !dialog.isShowing());
        assertEquals(store.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ext, "spiral_res/spiral_01").exists());
        assertTrue(broadcasts().isEmpty());
        assertFalse(store.isFinishing());
        store.findViewById(R.id.back_btn).performClick();
        assertTrue(store.isFinishing());
    }
}
