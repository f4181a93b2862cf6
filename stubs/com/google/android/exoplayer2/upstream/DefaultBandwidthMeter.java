// Stand-in for ExoPlayer 2, which is not served: the meter of the bandwidth that data sources measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
