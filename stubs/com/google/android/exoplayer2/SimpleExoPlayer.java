// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.SimpleExoPlayer (not served): the
// members the video screens call, played by the platform's android.media.MediaPlayer. As ExoPlayer
// does, it reports READY once prepared and again when a seek leaves the end, ENDED at the end, and
// any failure through onPlayerError; a position asked for before READY is kept until then.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** ExoPlayer's C.TIME_UNSET: no duration is known before READY. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long pendingPositionMs;
    private float speed = 1f;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(player -> {
            if (pendingPositionMs > 0) {
                mediaPlayer.seekTo((int) pendingPositionMs);
            }
            report(Player.STATE_READY);
            setPlayWhenReady(playWhenReady);
        });
        mediaPlayer.setOnCompletionListener(player -> report(Player.STATE_ENDED));
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
            return true;
        });
    }

    public void prepare(ProgressiveMediaSource mediaSource) {
        // Listeners hear nothing of buffering here, whereas ExoPlayer reports STATE_BUFFERING to
        // them on prepare.
        state = Player.STATE_BUFFERING;
        try {
            mediaPlayer.setDataSource(mediaSource.dataSourceFactory.context, mediaSource.uri,
                    Collections.singletonMap("User-Agent", mediaSource.dataSourceFactory.userAgent));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // ExoPlayer reports a source it cannot open later, through the listeners.
            new Handler(Looper.getMainLooper()).post(() -> fail(new ExoPlaybackException("Cannot open " + mediaSource.uri, e)));
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurface(Surface surface) {
        // A surface that is gone (the screen stopped) is dropped until a new one is set.
        mediaPlayer.setSurface(surface != null && surface.isValid() ? surface : null);
    }

    /**
     * Changing playWhenReady alone reaches no listener in this stub, whereas ExoPlayer calls
     * onPlayerStateChanged for it.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state != Player.STATE_READY) {
            return;
        }
        if (!playWhenReady) {
            mediaPlayer.pause();
            return;
        }
        mediaPlayer.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed != 1f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Below Android M the speed is stored but never applied, so playback stays at normal speed
     * there, unlike ExoPlayer, which changes speed on any level.
     */
    public void setPlaybackParameters(PlaybackParameters parameters) {
        speed = parameters.speed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state == Player.STATE_READY && mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void seekTo(long positionMs) {
        if (state != Player.STATE_READY && state != Player.STATE_ENDED) {
            pendingPositionMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (state == Player.STATE_ENDED) {
            report(Player.STATE_READY);
            setPlayWhenReady(playWhenReady);
        }
    }

    public long getDuration() {
        // A ready source of unknown length gives MediaPlayer's -1 here, rather than ExoPlayer's
        // TIME_UNSET.
        return state == Player.STATE_READY || state == Player.STATE_ENDED ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        return state == Player.STATE_READY || state == Player.STATE_ENDED ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public void release() {
        state = Player.STATE_IDLE;
        mediaPlayer.release();
    }

    private void report(int newState) {
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void fail(ExoPlaybackException error) {
        if (state == Player.STATE_IDLE) {
            return;
        }
        state = Player.STATE_IDLE;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
