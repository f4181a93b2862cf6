package qualetec.universalmediaplayer.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.unity3d.player.UnityPlayer;

import qualetec.universalmediaplayer.core.Constants;
import qualetec.universalmediaplayer.core.MediaPlayerBase;

@SuppressWarnings("unused")
public class MediaPlayerExo implements MediaPlayerBase, Player.EventListener, MetadataOutput, SimpleExoPlayer.VideoListener {

    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

    private MediaSource mMedia;
    private String[] mMediaOptions;
    private OnEventListener mOnEventListener;
    private Surface mSurface;

    private float mVolume;
    private float mPlaybackRate = 1f;
    private long mTmpPosition;

    private boolean mIsReady;
    private int mWidth, mHeight;

    private Activity mActivity;

    private SimpleExoPlayer mMediaPlayer;
    private DefaultTrackSelector mTrackSelector;
    private DefaultBandwidthMeter mBandMeter;

    // media factories
    private String mUserAgent;
    private DataSource.Factory mDataSourceFactory;

    public MediaPlayerExo() {
        mActivity = UnityPlayer.currentActivity;

        String strAppName = getApplicationName(mActivity);
        mUserAgent = Util.getUserAgent(mActivity, strAppName);

        mBandMeter = new DefaultBandwidthMeter();

        // create track selector
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(mBandMeter);
        // The adaptive selector uses the shared bandwidth meter, so quality follows the throughput
        // measured by the same data sources.
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        mDataSourceFactory = buildDataSourceFactory(mUserAgent, mBandMeter);
    }

    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // When the label has no resource id, the non-localized label from the manifest is used
        // instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private DataSource.Factory buildDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(mActivity, bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The content type is inferred from the uri, mainly from its extension, and selects DASH,
        // SmoothStreaming, HLS or a plain extractor source.
        int type = Util.inferContentType(uri);
        MediaSource mediaSource;

        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mDataSourceFactory),
                        buildDataSourceFactory(mUserAgent, mBandMeter)).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mDataSourceFactory),
                        buildDataSourceFactory(mUserAgent, mBandMeter)).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
                break;
            default:
                // Any content type outside the four handled ones stops loading with an exception
                // instead of returning a source.
                throw new IllegalStateException(this.getClass().toString() +
                        "Can't create media source - unsupported type: " + type);
        }

        return mediaSource;
    }

    /**
     * Returns the first renderer of the requested type that has at least one track group, or null
     * when tracks are not yet mapped or no such renderer exists.
     */
    private TrackInfo getTrackGroups(SimpleExoPlayer player, DefaultTrackSelector selector, int trackType) {
        TrackInfo trackInfo = null;

        MappingTrackSelector.MappedTrackInfo trackInfos = selector.getCurrentMappedTrackInfo();

        if (trackInfos != null && player != null) {
            for (int i = 0; i < trackInfos.length; i++) {
                TrackGroupArray groups = trackInfos.getTrackGroups(i);

                // The renderer type is read from the player, so there are no tracks while it
                // doesn't exist, before play or after stop.
                if (groups.length != 0 && player.getRendererType(i) == trackType) {
                    trackInfo = new TrackInfo(i, groups);
                    break;
                }
            }
        }

        return trackInfo;
    }

    /**
     * @return this player instance.
     */
    @Override
    public Object getPlayer() {
        return this;
    }

    /**
     * Set various options.
     *
     * @param options String array of options
     */
    @Override
    public void setOptions(String[] options) {
        mMediaOptions = options;
    }

    /**
     * Set the surface this MediaPlayer will render onto.
     *
     * @param surface the surface to render on
     */
    @Override
    public void setVideoSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Sets the media source this MediaPlayer will use.
     * Paths inside the application assets are converted to an asset uri.
     *
     * @param path media location
     */
    @Override
    public void setDataSource(Uri path) {
        String strPath = path.toString();

        if (strPath.startsWith(Constants.ROOT_PACKAGE) && strPath.contains(Constants.ROOT_ASSETS)) {
            // check asset position
            int index = strPath.lastIndexOf(Constants.ROOT_ASSETS) + Constants.ROOT_ASSETS.length();
            strPath = strPath.substring(index);

            // load asset
            path = Uri.parse("asset:///" + strPath);
        }

        mMedia = buildMediaSource(path);
    }

    /**
     * Start playback
     */
    @Override
    public boolean play() {
        if (mMediaPlayer == null) {
            // The underlying player is created lazily on the first play, so a surface and data
            // source must already be set; later calls only resume playback.
            mMediaPlayer = ExoPlayerFactory.newSimpleInstance(mActivity, mTrackSelector);
            mMediaPlayer.addListener(this);
            mMediaPlayer.addMetadataOutput(this);
            mMediaPlayer.addVideoListener(this);
            mMediaPlayer.setVideoSurface(mSurface);

            if (mOnEventListener != null) mOnEventListener.onEventListener(PlayerStates.Opening, null);

            mMediaPlayer.setPlayWhenReady(true);
            // Play-when-ready is set before prepare so playback starts as soon as the media is
            // ready, without a second call.
            mMediaPlayer.prepare(mMedia, false, false);
        } else {
            mMediaPlayer.setPlayWhenReady(true);
        }

        return true;
    }

    /**
     * Pause playback
     */
    @Override
    public void pause() {
        if (mIsReady) {
            mMediaPlayer.setPlayWhenReady(false);
            if (mOnEventListener != null) mOnEventListener.onEventListener(PlayerStates.Paused, null);
        }
    }

    /**
     * Stop playback and release the player
     */
    @Override
    public void stop() {
        // Whatever player exists is stopped and released, also while the media is still opening.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mIsReady = false;
        if (mOnEventListener != null) mOnEventListener.onEventListener(PlayerStates.Stopped, null);
    }

    /**
     * Free player resources
     */
    @Override
    public void release() {
        stop();
    }

    @Override
    public long duration() {
        return mIsReady ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Sets the current volume for this player.
     *
     * @param value 0-100
     */
    @Override
    public void setVolume(int value) {
        // Volume is stored as 0 to 1; 50 becomes 0.5, and reading it back gives 50.
        mVolume = value / 100f;
        // Before the player is ready the value is only stored and is applied in the ready
        // handling.
        if (mIsReady) mMediaPlayer.setVolume(mVolume);
    }

    /**
     * Gets the current volume for this player.
     *
     * @return the current volume 0-100.
     */
    @Override
    public int getVolume() {
        return (int) (mVolume * 100);
    }


    /**
     * @return the number of available audio tracks, or 0 if none.
     */
    @Override
    public int getAudioTracksLength() {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_AUDIO);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;
        return trackGroup != null ? trackGroup.length : 0;
    }

    /**
     * @param index the audio track index. Return the corresponding id based on the position in the list of track names.
     * @return the corresponding local audio track id.
     */
    @Override
    public int getAudioTrackId(int index) {
        return index;
    }

    /**
     * @param index the audio track index. Return the description of the given audio track index.
     * @return the description of the corresponding audio track.
     */
    @Override
    public String getAudioTrackName(int index) {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_AUDIO);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;
        return trackGroup != null ? ExpandedUtil.buildTrackName(trackGroup.getFormat(index)) : "";
    }

    /**
     * @return the current audio track.
     */
    @Override
    public int getAudioTrack() {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_AUDIO);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        if (trackGroup != null) {
            for (int i = 0; i < trackGroup.length; ++i) {
                // A track counts as current when its selection flags include the default flag.
                if ((trackGroup.getFormat(i).selectionFlags
                        & C.SELECTION_FLAG_DEFAULT) != 0) {
                    return i;
                }

            }
        }
        return 0;
    }

    /**
     * Set the new index for the current audio track.
     *
     * @param trackId the new audio track index
     */
    @Override
    public void setAudioTrack(int trackId) {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_AUDIO);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        DefaultTrackSelector.SelectionOverride override = null;
        // Indices at or beyond the group length are ignored and leave the current selection
        // unchanged; the override always targets group 0, matching the group used for counts and
        // names.
        if (trackGroup != null && trackId < trackGroup.length)
            override = new DefaultTrackSelector.SelectionOverride(0, trackId);

        if (override != null)
            mTrackSelector.setSelectionOverride(trackInfo.GetRendererIndex(), trackInfo.GetTrackGroups(), override);
    }

    /**
     * @return the number of available spu tracks, or 0 if none.
     */
    @Override
    public int getSpuTracksLength() {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_TEXT);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        return trackGroup != null ? trackGroup.length : 0;
    }

    /**
     * @param index the spu track index
     * @return the spu id from the given index.
     */
    @Override
    public int getSpuTrackId(int index) {
        return index;
    }

    /**
     * @param index the spu track index
     * @return the name of the spu with the given index.
     */
    @Override
    public String getSpuTrackName(int index) {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_TEXT);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        return trackGroup != null ? ExpandedUtil.buildTrackName(trackGroup.getFormat(index)) : "";
    }

    /**
     * @return the current subtitle track.
     */
    @Override
    public int getSpuTrack() {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_TEXT);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        if (trackGroup != null) {
            for (int i = 0; i < trackGroup.length; ++i) {
                if ((trackGroup.getFormat(i).selectionFlags
                        & C.SELECTION_FLAG_DEFAULT) != 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Set the new index for the current subtitle track.
     *
     * @param trackId the new subtitle track index
     */
    @Override
    public void setSpuTrack(int trackId) {
        TrackInfo trackInfo = getTrackGroups(mMediaPlayer, mTrackSelector, C.TRACK_TYPE_TEXT);
        TrackGroup trackGroup = trackInfo != null ? trackInfo.GetDefaultTrackGroup() : null;

        DefaultTrackSelector.SelectionOverride override = null;
        // As with audio, only indices inside the first text group are applied.
        if (trackGroup != null && trackId < trackGroup.length)
            override = new DefaultTrackSelector.SelectionOverride(0, trackId);

        if (override != null)
            mTrackSelector.setSelectionOverride(trackInfo.GetRendererIndex(), trackInfo.GetTrackGroups(), override);
    }

    /**
     * Not available
     */
    @Override
    public boolean setSubtitleFile(String path) {
        return false;
    }

    /**
     * Sets the media time
     *
     * @param value desired time
     */
    @Override
    public void setTime(long value) {
        if (mIsReady) mMediaPlayer.seekTo(value);
    }

    /**
     * Gets the time this player is at.
     *
     * @return the current time
     */
    @Override
    public long getTime() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Sets the current position of the player
     *
     * @param value 0-1
     */
    @Override
    public void setPosition(float value) {
        if (mIsReady) {
            // The fraction is scaled by the duration in milliseconds, so 0.5 of a 120000 ms video
            // seeks to 60000 ms.
            float newPosition = value * mMediaPlayer.getDuration();
            mMediaPlayer.seekTo((int) newPosition);
        }
    }

    /**
     * Gets current video position
     *
     * @return the current position being 0 at the beginning to 1 at the end.
     */
    @Override
    public float getPosition() {
        // Returns current position over duration, so 30000 ms into a 120000 ms video gives 0.25.
        return mIsReady ? ((float) mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration()) : 0f;
    }

    /**
     *
     * @return true if player is playing
     */
    @Override
    public boolean isPlaying() {
        return mIsReady && mMediaPlayer.getPlayWhenReady();
    }

    /**
     *
     * @return true if media is opened and ready to play
     */
    @Override
    public boolean isReady() {
        return mIsReady;
    }

    /**
     *
     * @return always false
     */
    @Override
    public boolean isSeekable() {
        return false;
    }

    /**
     *
     * @return always false
     */
    @Override
    public boolean isReleased() {
        return false;
    }

    /**
     * Set speed rate
     *
     * @param value 1 is the nominal speed, less is slower, more is faster
     */
    @Override
    public void setPlaybackRate(float value) {
        mPlaybackRate = value;
        // Pitch stays at 1 so only speed changes.
        if (mIsReady) mMediaPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackRate, 1f));
    }

    /**
     *
     * @return current playback speed rate
     */
    @Override
    public float getPlaybackRate() {
        return mPlaybackRate;
    }

    /**
     *
     * @return video width
     */
    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    /**
     *
     * @return video height
     */
    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    /**
     * Registers an event listener.
     * This will replace the actual one.
     *
     * @param listener the new listener that will receive all events
     */
    @Override
    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Reports position and time changes to the listener
     */
    @Override
    public void onUpdate() {
        // check for position
        if (mIsReady && Math.abs(mMediaPlayer.getCurrentPosition() - mTmpPosition) > 265L) {
            if (mOnEventListener != null) {
                mOnEventListener.onEventListener(PlayerStates.PositionChanged, getPosition());
                mOnEventListener.onEventListener(PlayerStates.TimeChanged, getTime());
            }

            // The reference position is reset only when an event is sent, so slow movement
            // accumulates until it crosses the 265 ms threshold.
            mTmpPosition = mMediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public void onInitFrame(SurfaceTexture surfaceTexture) {
    }
    @Override
    public void onMetadata(Metadata metadata) {
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                if (mOnEventListener != null) mOnEventListener.onEventListener(PlayerStates.Buffering,
                        (float) mMediaPlayer.getBufferedPercentage());
                break;
            case Player.STATE_READY:
                // Volume and rate set before the player existed are stored in fields and applied
                // here once, on the first transition to ready.
                if (!mIsReady) {
                    // set params
                    mMediaPlayer.setVolume(mVolume);
                    mMediaPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackRate, 1f));
                    mTmpPosition = mMediaPlayer.getCurrentPosition();
                }

                // Readiness stays true after ending or buffering; only stop clears it.
                mIsReady = true;
                break;
            case Player.STATE_ENDED:
                if (mOnEventListener != null) mOnEventListener.onEventListener(PlayerStates.EndReached, null);
                break;
        }
    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (mOnEventListener != null)
            mOnEventListener.onEventListener(PlayerStates.EncounteredError, null);
    }
    @Override
    public void onPositionDiscontinuity(int reason) {
    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onRenderedFirstFrame() {
        // The same first-ready setup runs here as in the ready state, so whichever callback comes
        // first applies the stored volume and rate, and the other skips it.
        if (!mIsReady) {
            // set params
            mMediaPlayer.setVolume(mVolume);
            mMediaPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackRate, 1f));
            mTmpPosition = mMediaPlayer.getCurrentPosition();
        }

        mIsReady = true;
    }

    private class TrackInfo {
        private int mRendererIndex;
        private TrackGroupArray mTrackGroups;

        public TrackInfo(int rendererIndex, TrackGroupArray trackGroups) {
            mRendererIndex = rendererIndex;
            mTrackGroups = trackGroups;
        }

        public int GetRendererIndex() {
            return mRendererIndex;
        }

        public TrackGroupArray GetTrackGroups() {
            return mTrackGroups;
        }

        /**
         * The first group is treated as the default; an empty array yields null.
         */
        public TrackGroup GetDefaultTrackGroup() {
            return mTrackGroups.length > 0 ? mTrackGroups.get(0) : null;
        }

    }
}
