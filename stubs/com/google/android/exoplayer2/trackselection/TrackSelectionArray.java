// Stand-in for ExoPlayer 2, which is not served: the selections of all renderers, which the stand-in does not report.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
