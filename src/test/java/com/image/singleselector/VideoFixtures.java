package com.image.singleselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test video, src/test/resources/clip.mp4, made with ffmpeg: 4 s of blue, 32×32, 5 frames a
 * second, every frame a key frame, no sound. Robolectric's media classes cannot decode it, so the
 * player, the metadata retriever and the extractor are told what it holds, as the device would
 * read it; and the device's media store is played as far as the screens use it.
 */
public final class VideoFixtures {
    public static final int DURATION_MS = 4000, FRAME_MS = 200, FRAMES = DURATION_MS / FRAME_MS;

    /** Puts the video among the saved works, DCIM/cool cutout, and returns its path. */
    public static String savedVideo(Context context) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cool cutout/VID_20240101_120000.mp4");
        file.getParentFile().mkdirs();
        try (InputStream in = VideoFixtures.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Uri uri = Uri.fromFile(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        describe(DataSource.toDataSource(context, uri));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return file.getPath();
    }

    /** What the metadata retriever reads from the video: size, length, and a frame for each 100 ms. */
    public static void describe(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MS));
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (long ms = 0; ms <= DURATION_MS; ms += 100) {
            ShadowMediaMetadataRetriever.addFrame(source, ms * 1000, frame);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until background work has brought the condition about. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The extractor's view of the video's one track (Robolectric's own extractor has no sample
     * times): a key frame every 200 ms. Each sample holds its own time in µs, so a clip written from
     * them tells which samples it took.
     */
    @Implements(MediaExtractor.class)
    public static class VideoTrack {
        private int sample;

        @Implementation
        protected void setDataSource(String path) {
            sample = 0;
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createVideoFormat("video/avc", 32, 32);
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            sample = (int) (timeUs / 1000 / FRAME_MS);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (sample >= FRAMES) {
                return -1;
            }
            buffer.clear();
            buffer.putLong(offset, getSampleTime()).position(offset).limit(offset + 8);
            return 8;
        }

        @Implementation
        protected long getSampleTime() {
            return sample < FRAMES ? sample * FRAME_MS * 1000L : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return 0;
        }

        @Implementation
        protected boolean advance() {
            return ++sample < FRAMES;
        }

        @Implementation
        protected void release() {
        }
    }

    /** The media store: a row inserted with a name and an album folder is a file there. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get((int) ContentUris.parseId(uri));
            // Robolectric's getExternalStoragePublicDirectory makes a directory of any path it is
            // given, the screens' own for the file they are about to save.
            file.delete();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
