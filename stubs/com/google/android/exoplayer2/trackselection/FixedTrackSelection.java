// Stand-in for ExoPlayer 2, which is not served: a selection of one fixed track.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}
