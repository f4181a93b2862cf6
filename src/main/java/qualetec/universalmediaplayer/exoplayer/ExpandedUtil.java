package qualetec.universalmediaplayer.exoplayer;

import com.google.android.exoplayer2.Format;

public final class ExpandedUtil {

    private ExpandedUtil() {
    }

    /**
     * Builds a readable name of a track from its format: its language, its size or its channels,
     * and its bitrate, each where known.
     *
     * @param format the format of the track
     * @return the name of the track, or "unknown" when nothing is known
     */
    public static String buildTrackName(Format format) {
        StringBuilder trackName = new StringBuilder();

        if (format.language != null && !format.language.equals("und"))
            append(trackName, format.language);
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE)
            append(trackName, format.width + "x" + format.height);
        else if (format.channelCount != Format.NO_VALUE)
            append(trackName, format.channelCount + "ch");
        if (format.bitrate != Format.NO_VALUE)
            append(trackName, format.bitrate / 1000 + " kbps");

        return trackName.length() > 0 ? trackName.toString() : "unknown";
    }

    private static void append(StringBuilder trackName, String part) {
        if (trackName.length() > 0)
            trackName.append(", ");
        trackName.append(part);
    }
}
