// Stand-in for ExoPlayer 2, which is not served: metadata of a media, which the stand-in does not report.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
