// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.PlaybackParameters (not served).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
