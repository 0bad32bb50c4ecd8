package lib.video.clip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.widget.ProgressBar;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/** Video times as text, and the video trimmer with its progress dialog. */
public class TimeFormatter {
    /** The dialog shown while a trim runs; trimVideo closes it when it is done. */
    public static Dialog progressDialog;
    private static ProgressBar progressBar;

    /** Milliseconds as minutes and seconds: 83500 is "01:23". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(long ms) {
        return formatTime(ms);
    }

    /** Shows the message with a bar that fills as the trim writes the clip's durationMs. */
    public static void showProgressDialog(Activity activity, int durationMs, String message) {
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(Math.max(1, durationMs));
        progressDialog = new AlertDialog.Builder(activity).setMessage(message).setView(progressBar).setCancelable(false).show();
    }

    /**
     * Copies the part of the video between startMs and endMs into a new MP4 at out, without
     * re-encoding: every video and audio sample from the key frame at or before startMs up to endMs,
     * with times counted from the first sample written.
     */
    public static void trimVideo(String in, String out, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in);
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] muxerTracks = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < muxerTracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            long firstUs = -1;
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                if (timeUs > endMs * 1000) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                info.presentationTimeUs = Math.max(0, timeUs - firstUs);
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                if (progressBar != null) {
                    progressBar.setProgress((int) (info.presentationTimeUs / 1000));
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
