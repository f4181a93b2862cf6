// Stand-in for ExoPlayer 2, which is not served: what a track holds; NO_VALUE where it is not known.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String language;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int selectionFlags;

    public Format(String language, int bitrate, int width, int height, int channelCount,
                  int selectionFlags) {
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.selectionFlags = selectionFlags;
    }
}
