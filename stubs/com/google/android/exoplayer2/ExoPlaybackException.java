// Stand-in for ExoPlayer 2, which is not served: an error of playback.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message) {
        super(message);
    }
}
