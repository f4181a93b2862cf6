// Stand-in for LibVLC's media: it keeps its uri, its options and decoder settings, and reads what
// the media holds through android.media.MediaExtractor.
package org.videolan.libvlc;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a media object whose tracks, length and byte counts come from one pass over every
 * sample with MediaExtractor when the player opens it, not from LibVLC's native parser.
 */
public class Media {
    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }
    }

    public static class VideoTrack {
        public final int width, height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class Stats {
        public int readBytes;
        public float inputBitrate;
        public int demuxReadBytes;
        public float demuxBitrate;
        public int demuxCorrupted;
        public int demuxDiscontinuity;
        public int decodedVideo;
        public int decodedAudio;
        public int displayedPictures;
        public int lostPictures;
        public int playedAbuffers;
        public int lostAbuffers;
        public int sentPackets;
        public int sentBytes;
        public float sendBitrate;
    }

    private static final int READ_SIZE = 4096;

    private final Uri mUri;
    private final List<String> mOptions = new ArrayList<>();
    private boolean mHWDecoderEnabled = true, mHWDecoderForced;

    final List<MediaPlayer.TrackDescription> mAudioTracks = new ArrayList<>();
    final List<MediaPlayer.TrackDescription> mSpuTracks = new ArrayList<>();
    VideoTrack mVideoTrack;
    long mLength;
    private int mNextTrackId;
    private Stats mStats;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    /**
     * Stored only; nothing here reads these flags.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        mHWDecoderEnabled = enabled;
        mHWDecoderForced = force;
    }

    /**
     * Options are kept but never applied to the media.
     */
    public void addOption(String option) {
        mOptions.add(option);
    }

    /** The player keeps its own reference to the media; the stand-in holds nothing to free. */
    public void release() {
    }

    public Stats getStats() {
        return mStats;
    }

    /** Reads the media's tracks, its length and its samples; false when it can't be opened. */
    boolean parse() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mUri.toString());
        } catch (IOException e) {
            return false;
        }
        int trackCount = extractor.getTrackCount();
        Stats stats = new Stats();
        ByteBuffer buffer = ByteBuffer.allocate(READ_SIZE);
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME, "");
            mLength = Math.max(mLength, format.getLong(MediaFormat.KEY_DURATION, 0) / 1000);
            int id = format.getInteger(MediaFormat.KEY_TRACK_ID, mNextTrackId);
            mNextTrackId = Math.max(mNextTrackId, id + 1);
            String language = format.getString(MediaFormat.KEY_LANGUAGE);
            String name = language != null ? " - [" + language + "]" : "";

            int samples = 0;
            extractor.selectTrack(i);
            for (int read; (read = extractor.readSampleData(buffer, 0)) >= 0; extractor.advance()) {
                stats.readBytes += read;
                samples++;
                buffer.clear();
            }
            extractor.unselectTrack(i);

            if (mime.startsWith("video/")) {
                mVideoTrack = new VideoTrack(format.getInteger(MediaFormat.KEY_WIDTH, 0),
                        format.getInteger(MediaFormat.KEY_HEIGHT, 0));
                // These counts are samples read, not frames decoded, since nothing is decoded
                // here.
                stats.decodedVideo += samples;
            } else if (mime.startsWith("audio/")) {
                mAudioTracks.add(new MediaPlayer.TrackDescription(id, "Track " + (mAudioTracks.size() + 1) + name));
                stats.decodedAudio += samples;
            } else {
                mSpuTracks.add(new MediaPlayer.TrackDescription(id, "Track " + (mSpuTracks.size() + 1) + name));
            }
        }
        extractor.release();
        stats.demuxReadBytes = stats.readBytes;
        mStats = stats;
        return trackCount > 0;
    }

    MediaPlayer.TrackDescription addSlave(Uri uri) {
        MediaPlayer.TrackDescription track = new MediaPlayer.TrackDescription(mNextTrackId++,
                uri.getLastPathSegment());
        mSpuTracks.add(track);
        return track;
    }
}
