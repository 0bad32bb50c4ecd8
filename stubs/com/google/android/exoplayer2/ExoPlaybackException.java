// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.ExoPlaybackException (not served).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
