// Stand-in for ExoPlayer 2, which is not served: the structure of a media, which the stand-in does not report.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
