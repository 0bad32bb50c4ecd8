package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static resource.server.Downloads.await;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import resource.server.ResourceServer;

/** The background web search, opened as the background page opens it, against the resource server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BgWebActivityTest {
    @Before
    public void serve() throws Exception {
        ResourceServer.start();
    }

    private static BgWebActivity open(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgWebActivity.class);
        if (word != null) intent.putExtra("search_name", word);
        return Robolectric.buildActivity(BgWebActivity.class, intent).setup().get();
    }

    /** A search lists the pictures whose names hold the word; the one picked is downloaded, its path handed on in web_bg_path, and the screen closes. */
    @Test
    public void searchesPicksAndHandsThePathOn() throws Exception {
        BgWebActivity web = open("s");
        await(() -> !web.names.isEmpty() && web.list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(Arrays.asList("forest.png", "sea.png", "sky.png", "sunset.png"), web.names);

        web.list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(web::isFinishing);
        String path = PreferenceManager.getDefaultSharedPreferences(web).getString("web_bg_path", null);
        assertArrayEquals(Files.readAllBytes(new File(ResourceServer.FILES, "backgrounds/sea.png").toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    /** Without a word every picture is listed; a word that matches none shows the note and hands nothing on. */
    @Test
    public void browsesAllAndTellsWhenNothingIsFound() throws Exception {
        BgWebActivity all = open(null);
        await(() -> all.names.size() == 6);

        BgWebActivity none = open("zebra");
        await(() -> none.emptyText.getVisibility() == View.VISIBLE);
        List<String> found = none.names;
        assertEquals(0, found.size());
        assertFalse(none.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(none).getString("web_bg_path", null));
    }
}
