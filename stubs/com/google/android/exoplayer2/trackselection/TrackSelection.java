// Stand-in for ExoPlayer 2, which is not served: a selection of tracks in a group.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
