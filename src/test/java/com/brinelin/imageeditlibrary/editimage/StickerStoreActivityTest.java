/*
 * Runs StickerStoreActivity under Robolectric and checks what it leaves on external storage. That
 * covers the saved config, packs unzipped under PhotoEditor/Sticker, the temp zip, the
 * sticker_tab.txt list and the broadcasts it sends. Tests differ in what sits on disk before
 * launch and where OkGo.SERVER_SETTING points: ResourceServer, a one-pack HTTP server, or the
 * refused port 1. The list holds one header row per pack followed by that pack's pictures in name
 * order. Because downloads finish off the main thread, tests wait on stickerItems or the loading
 * view through await.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.core.util.io.FileUtils;
import resource.server.ResourceServer;

/** The sticker store, opened from the editor's sticker panel, downloading from the resource server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {
    private File ext;

    @Before
    public void serve() throws Exception {
        ResourceServer.start();
        // The app's external files directory, the root of every path these tests check.
        ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Waits until the list has bound a holder at that position, then returns the child with the
     * given id. The holder is null until the list lays that row out.
     */
    private static View cell(StickerStoreActivity store, int position, int id) throws InterruptedException {
        RecyclerView list = store.findViewById(R.id.sticker_list);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Serves a config of one pack, emoji, whose zip is not a zip, in place of the resource server. */
    private static HttpServer serveOnePack() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the property below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Any path ending in .txt gets a config naming one pack, emoji. Every other path gets
            // plain text, which cannot be unzipped.
            String text = exchange.getRequestURI().getPath().endsWith(".txt")
                    ? "{\"sticker\": [{\"1\": \"https://cdn.example/sticker/emoji.zip\"}], \"cutbg_free\": []}" : "not a zip";
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length sent in the headers must match the body exactly, and headers must go
            // before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // Points the app's server setting at this server's chosen port, replacing what the
        // property held before.
        System.setProperty(OkGo.SERVER_SETTING, "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    private static List<Intent> broadcasts() {
        // Broadcasts sent by the app so far, in sending order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** Browse, download and unzip every pack of the config, add one to the tabs, pick a sticker. */
    @Test
    public void downloadsThePacksThenPicksASticker() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // 52 rows are four packs, each a header plus twelve stickers. The last row, index 51, is
        // therefore party's twelfth picture.
        await(() -> store.stickerItems.size() == 4 * 13);
        File sticker = new File(ext, "PhotoEditor/Sticker/party/12.png");
        assertTrue(sticker.isFile());
        // The config saved at configPath must have the same byte count as the served file.
        assertEquals(Files.size(new File(ResourceServer.FILES, "sticker_cfg.txt").toPath()), new File(store.configPath).length());
        // Each pack's zip in temp is removed once it has been unzipped.
        assertFalse(new File(ext, "temp/party.zip").exists());
        assertEquals(View.GONE, store.loadingView.getVisibility());
        assertEquals(sticker.getAbsolutePath(), store.stickerItems.get(4 * 13 - 1).path);

        // The header at row 0 belongs to emoji. Adding it writes the comma-ended list "emoji," and
        // broadcasts update_sticker_tab. The header's icon then becomes the delete icon.
        cell(store, 0, R.id.add_tab).performClick();
        assertEquals("emoji,", FileUtils.readFile(new File(ext, "sticker_tab.txt")));
        assertEquals("update_sticker_tab", broadcasts().get(0).getAction());
        assertEquals(R.drawable.ic_sticker_delete_tab, shadowOf(((ImageView) cell(store, 0, R.id.add_tab)).getDrawable()).getCreatedFromResId());

        // Row 1 is emoji's first picture. Tapping it broadcasts that picture's path and finishes
        // the store.
        cell(store, 1, R.id.item).performClick();
        Intent pick = broadcasts().get(1);
        assertEquals("click_sticker_store_item", pick.getAction());
        assertEquals(new File(ext, "PhotoEditor/Sticker/emoji/01.png").getAbsolutePath(), pick.getStringExtra("sticker_store_item_path"));
        assertTrue(store.isFinishing());
    }

    /** A pack on disk is listed from there, with the tab state the tab file gives, without a download. */
    @Test
    public void aPackOnDiskShowsWithoutDownload() throws Exception {
        // With the config copied beside the tab file and port 1 refusing connections, the list can
        // only come from disk.
        Files.copy(new File(ResourceServer.FILES, "sticker_cfg.txt").toPath(), new File(ext, "sticker_cfg.txt").toPath());
        File pack = new File(ext, "PhotoEditor/Sticker/emoji");
        pack.mkdirs();
        FileUtils.writeFile(new File(pack, "b.png"), "b");
        // Written after b.png, yet a.png is expected first, so pictures are listed by name, not by
        // creation order.
        FileUtils.writeFile(new File(pack, "a.png"), "a");
        FileUtils.writeFile(new File(ext, "sticker_tab.txt"), "emoji,");
        System.setProperty(OkGo.SERVER_SETTING, "http://127.0.0.1:1");

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // Three rows are emoji's header plus its two pictures. Packs of the config with nothing on
        // disk are not listed.
        await(() -> store.loadingView.getVisibility() == View.GONE && store.stickerItems.size() == 3);
        // The header is marked as in the tabs because sticker_tab.txt already names emoji.
        assertEquals(1, store.stickerItems.get(0).inTab);
        assertEquals(new File(pack, "a.png").getAbsolutePath(), store.stickerItems.get(1).path);
        // No folder is made for another pack, so no download was attempted.
        assertFalse(new File(ext, "PhotoEditor/Sticker/animal").exists());
    }

    /** A config of fewer than four packs lists them and stops the spinner. */
    @Test
    public void fewerThanFourPacksStopTheSpinner() throws Exception {
        HttpServer http = serveOnePack();
        File pack = new File(ext, "PhotoEditor/Sticker/emoji");
        pack.mkdirs();
        FileUtils.writeFile(new File(pack, "a.png"), "a");

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // Two rows are the header plus a.png. The spinner still stops although the config names
        // only one pack.
        await(() -> store.stickerItems.size() == 2 && store.loadingView.getVisibility() == View.GONE);
        // stop(0) closes the server at once, without waiting for open exchanges.
        http.stop(0);
    }

    /** A downloaded pack that does not unzip is deleted and the spinner stops. */
    @Test
    public void aPackThatDoesNotUnzipIsDeleted() throws Exception {
        HttpServer http = serveOnePack();

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        await(() -> store.loadingView.getVisibility() == View.GONE);
        // The zip that failed to unzip is gone, and no rows were added for its pack.
        assertFalse(new File(ext, "temp/emoji.zip").exists());
        assertTrue(store.stickerItems.isEmpty());
        http.stop(0);
    }

    /** With the server out of reach the store says so, stops its spinner and still leaves by its back button. */
    @Test
    public void serverOutOfReachSaysSoAndLeaves() throws Exception {
        // Port 1 on the loopback address refuses connections, so the config download fails.
        System.setProperty(OkGo.SERVER_SETTING, "http://127.0.0.1:1");
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        await(() -> store.loadingView.getVisibility() == View.GONE);
        assertEquals(store.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(store.stickerItems.isEmpty());
        // The back button still finishes the store after the failure.
        store.findViewById(R.id.back_btn).performClick();
        assertTrue(store.isFinishing());
    }
}
