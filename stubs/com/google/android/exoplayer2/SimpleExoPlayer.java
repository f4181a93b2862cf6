// Stand-in for ExoPlayer 2, which is not served: a player that opens its media's uri through
// android.media.MediaExtractor, maps its tracks to the video, audio and text renderers, and plays
// it on the main looper's clock, reporting its events on the main looper.
package com.google.android.exoplayer2;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final int[] RENDERER_TYPES =
            {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MappingTrackSelector mTrackSelector;
    private final List<Player.EventListener> mListeners = new ArrayList<>();
    private final List<VideoListener> mVideoListeners = new ArrayList<>();
    private Surface mSurface;
    private boolean mPlayWhenReady;
    private int mState = Player.STATE_IDLE;
    private float mVolume = 1f;
    private PlaybackParameters mPlaybackParameters = new PlaybackParameters(1f, 1f);
    /** The position at mStartedAt, the uptime from which it advances while playing. */
    private long mDuration, mPosition, mStartedAt;

    private final Runnable mEnd = () -> setState(Player.STATE_ENDED);

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Ignores the output, so no metadata is ever delivered; ExoPlayer registers it.
     */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void addVideoListener(VideoListener listener) {
        mVideoListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Reads the tracks at once through MediaExtractor and hands them straight to the track
     * selector. resetPosition and resetState are ignored, and the position always starts at 0.
     * Unlike ExoPlayer, it never calls onTimelineChanged or onTracksChanged.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        MediaExtractor extractor = new MediaExtractor();
        List<List<Format>> formats = new ArrayList<>();
        for (int ignored : RENDERER_TYPES)
            formats.add(new ArrayList<>());
        try {
            extractor.setDataSource(mediaSource.getUri().toString());
        } catch (IOException ignored) {
        }
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME, "");
            mDuration = Math.max(mDuration, format.getLong(MediaFormat.KEY_DURATION, 0) / 1000);
            int flags = (format.getInteger(MediaFormat.KEY_IS_DEFAULT, 0) != 0 ? C.SELECTION_FLAG_DEFAULT : 0)
                    | (format.getInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 0) != 0 ? C.SELECTION_FLAG_FORCED : 0);
            Format track = new Format(format.getString(MediaFormat.KEY_LANGUAGE),
                    format.getInteger(MediaFormat.KEY_BIT_RATE, Format.NO_VALUE),
                    format.getInteger(MediaFormat.KEY_WIDTH, Format.NO_VALUE),
                    format.getInteger(MediaFormat.KEY_HEIGHT, Format.NO_VALUE),
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, Format.NO_VALUE), flags);
            formats.get(mime.startsWith("video/") ? 0 : mime.startsWith("audio/") ? 1 : 2).add(track);
        }
        extractor.release();
        if (trackCount == 0) {
            mHandler.post(() -> {
                for (Player.EventListener listener : new ArrayList<>(mListeners))
                    listener.onPlayerError(new ExoPlaybackException("Can't open " + mediaSource.getUri()));
                setState(Player.STATE_IDLE);
            });
            return;
        }

        TrackGroupArray[] groups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int i = 0; i < groups.length; i++)
            groups[i] = formats.get(i).isEmpty() ? new TrackGroupArray()
                    : new TrackGroupArray(new TrackGroup(formats.get(i).toArray(new Format[0])));
        mTrackSelector.onMapped(new MappingTrackSelector.MappedTrackInfo(groups));

        mPosition = 0;
        mHandler.post(() -> setState(Player.STATE_BUFFERING));
        mHandler.post(() -> {
            setState(Player.STATE_READY);
            if (formats.get(0).isEmpty())
                return;
            Format video = formats.get(0).get(0);
            for (VideoListener listener : new ArrayList<>(mVideoListeners)) {
                if (video.width > 0 && video.height > 0)
                    listener.onVideoSizeChanged(video.width, video.height, 0, 1f);
                if (mSurface != null)
                    listener.onRenderedFirstFrame();
            }
        });
    }

    private boolean isPlaying() {
        return mPlayWhenReady && mState == Player.STATE_READY;
    }

    /** Goes on from the given position, and plans the end when playing. */
    private void restart(long position) {
        mPosition = position;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mEnd);
        if (isPlaying())
            mHandler.postDelayed(mEnd, (long) Math.ceil((mDuration - position) / mPlaybackParameters.speed));
    }

    private void setState(int state) {
        long position = state == Player.STATE_ENDED ? mDuration : getCurrentPosition();
        mState = state;
        restart(position);
        for (Player.EventListener listener : new ArrayList<>(mListeners))
            listener.onPlayerStateChanged(mPlayWhenReady, state);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        long position = getCurrentPosition();
        mPlayWhenReady = playWhenReady;
        restart(position);
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        setState(Player.STATE_IDLE);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mVideoListeners.clear();
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCurrentPosition() {
        long position = mPosition;
        if (isPlaying())
            position += (long) ((SystemClock.uptimeMillis() - mStartedAt) * mPlaybackParameters.speed);
        return Math.min(position, mDuration);
    }

    /**
     * Seeking sends no onSeekProcessed or discontinuity event, and from the ended state it goes
     * straight back to ready without telling listeners; ExoPlayer reports its seeks and state
     * changes.
     */
    public void seekTo(long positionMs) {
        long position = Math.max(0, Math.min(positionMs, mDuration));
        if (mState == Player.STATE_ENDED && position < mDuration)
            mState = Player.STATE_READY;
        restart(position);
    }

    /**
     * Fixed at 100 when ready or ended and 0 otherwise, instead of being computed from what
     * ExoPlayer has buffered.
     */
    public int getBufferedPercentage() {
        return mState == Player.STATE_READY || mState == Player.STATE_ENDED ? 100 : 0;
    }

    /**
     * The volume is only stored here; unlike ExoPlayer, no audio is affected.
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * Pitch is ignored, and onPlaybackParametersChanged is never sent as ExoPlayer would.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        long position = getCurrentPosition();
        mPlaybackParameters = playbackParameters;
        restart(position);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }
}
