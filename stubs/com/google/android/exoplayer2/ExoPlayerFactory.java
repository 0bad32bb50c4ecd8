// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.ExoPlayerFactory (not served).
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
