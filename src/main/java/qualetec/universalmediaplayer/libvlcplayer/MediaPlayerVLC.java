/*
 * Wraps a LibVLC MediaPlayer behind the MediaPlayerBase interface for playback inside a Unity
 * activity. The setters for options, surface and data source only store values; play() reads them
 * to build the LibVLC instance, the player, its video output and the Media, creating them lazily.
 * The readiness flag gates most queries and track or seek calls. It is set either in onInitFrame
 * once the video size is known, or in onUpdate for media without video once buffering reaches 100.
 * LibVLC events arrive in onEvent and are forwarded to the registered listener, and stop() and
 * release() tear the objects down in reverse order.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import qualetec.universalmediaplayer.core.MediaPlayerBase;

/**
 * This is a class, which implements 'MediaPlayerBase' interface.
 * It controls the video playback and audio output, using the 'MediaPlayer' class of LibVLC library.
 */
public class MediaPlayerVLC implements MediaPlayerBase, MediaPlayer.EventListener,
        IVLCVout.OnNewVideoLayoutListener {
    /**
     * LibVLC options
     */
    private final String[] DEFINED_LIB_OPTIONS = {"--aout=opensles"};

    /**
     * Hardware acceleration operation mode
     */
    private static final String HW_ACCELERATION_STATE_KEY = "hw-state",
            HW_ACCELERATION_DISABLED = "0",
            HW_ACCELERATION_AUTOMATIC = "-1",
            HW_ACCELERATION_DECODING = "1";

    /**
     * The option key for the display chroma
     */
    private static final String VIDEO_CHROMA_KEY = "android-display-chroma";

    /**
     * Captured from UnityPlayer.currentActivity at construction and passed as the context when
     * LibVLC is created.
     */
    private Activity mActivity = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    private MediaPlayerBase.OnEventListener mOnEventListener = null;
    private Uri mDataPath;
    private Surface mSurface;

    /**
     * Zero means unknown. Set by onNewVideoLayout or, as a fallback, from the current video track
     * in onInitFrame, and reset to 0 by stop().
     */
    private int mVideoHeight, mVideoWidth;
    /**
     * The rate is kept here so a value set before readiness is applied later by onInitFrame or
     * onUpdate. mBuffering holds the last buffering percentage from a Buffering event, which
     * onUpdate compares with 100.
     */
    private float mPlaybackRate, mBuffering;
    /**
     * Gates duration, time, position, track and stats calls, which return 0, "" or null, or do
     * nothing, until it is true; stop() clears it.
     */
    private boolean mIsReady;
    private int mVolume;
    /**
     * One array serves both levels: entries containing "--" configure LibVLC in initLibVLC, and
     * initMedia reads every entry again for the media.
     */
    private String[] mOptions;

    /**
     * Builds the option list with the fixed options first, then every caller option that contains
     * "--". The chroma option is split at "=" into a key and a value entry, so
     * "--android-display-chroma=X" becomes two entries; a chroma option without "=" is dropped,
     * and pieces after a second "=" are ignored. Any exception is logged and yields null.
     */
    private LibVLC initLibVLC(String[] options) {
        LibVLC libVLC;
        try {
            ArrayList<String> libOptions = new ArrayList<>();
            // Process the LibVLC library common options
            libOptions.addAll(Arrays.asList(DEFINED_LIB_OPTIONS));

            for (String option : options) {
                // Process the LibVLC library new options
                if (option.contains("--")) {
                    if (option.contains(VIDEO_CHROMA_KEY)) {
                        String[] chromaValue = option.split("=");
                        if (chromaValue.length > 1) {
                            libOptions.add(chromaValue[0]);
                            libOptions.add(chromaValue[1]);
                        }
                    } else
                        libOptions.add(option);
                }
            }
            libVLC = new LibVLC(mActivity, libOptions);
            libOptions.clear();

            Log.d("Unity", "LibVLC Version: " + libVLC.version());
        } catch (Exception e) {
            Log.e("Unity", this.getClass().toString() +
                    "Can't initialize the new instance of 'LibVLC' class: " +
                    e.toString());

            libVLC = null;
        }
        return libVLC;
    }

    /**
     * Options containing the hardware key are matched by substring, so the order of the checks
     * matters. "hw-state=-1" also contains "1", which is why automatic mode must be ruled out
     * before the decoding check. For example, "hw-state=1" enables the hardware decoder and adds
     * ":no-omxil-dr", while "hw-state=-1" leaves the defaults. Every other option, including the
     * "--" LibVLC ones, is added to the media verbatim.
     */
    private Media initMedia(Uri path, String[] options) {
        Media media = new Media(mLibVLC, path);

        for (String option : options) {
            if (option.contains(HW_ACCELERATION_STATE_KEY)) {
                // Process hardware acceleration
                if (option.contains(HW_ACCELERATION_DISABLED))
                    media.setHWDecoderEnabled(false, false);
                else if (!option.contains(HW_ACCELERATION_AUTOMATIC)) {
                    media.setHWDecoderEnabled(true, true);
                    if (option.contains(HW_ACCELERATION_DECODING))
                        media.addOption(":no-omxil-dr");
                }
            } else
                media.addOption(option);
        }
        return media;
    }

    public MediaPlayerVLC() {
        mActivity = UnityPlayer.currentActivity;
    }

    @Override
    public Object getPlayer() {
        return this;
    }

    @Override
    public void setOptions(String[] options) {
        mOptions = options;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setDataSource(Uri path) {
        mDataPath = path;
    }

    @Override
    public boolean play() {
        // Set-up runs only on the first play after construction, stop() or a failed set-up; later
        // calls just resume the existing player. The LibVLC instance survives stop() and is reused
        // until release().
        if (mMediaPlayer == null) {
            try {
                // Create the new LibVLC instance
                if (mLibVLC == null)
                    mLibVLC = initLibVLC(mOptions);

                // Create the new MediaPlayer instance
                mMediaPlayer = new MediaPlayer(mLibVLC);
                // Registered before the media is set, so that events from opening onward reach
                // onEvent.
                mMediaPlayer.setEventListener(this);

                // Initialize the output video scheme
                IVLCVout vout = mMediaPlayer.getVLCVout();
                vout.setVideoSurface(mSurface, null);
                // Attaching with this listener makes LibVLC report video sizes through
                // onNewVideoLayout.
                vout.attachViews(this);

                // Set the input media file 'Uri' path
                Media media = initMedia(mDataPath, mOptions);
                mMediaPlayer.setMedia(media);

                // The local Media handle is released once it has been handed to the player with
                // setMedia.
                media.release();
            } catch (Exception e) {
                Log.e("Unity", this.getClass().toString() +
                        "Can't initialize the new instance of 'MediaPlayer' class: " +
                        e.toString());
                // A half set-up player is freed, so the next play() sets it up anew.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                return false;
            }
        }
        // Reached both after a fresh set-up and when resuming a paused player.
        mMediaPlayer.play();
        return true;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            // The player is stopped, then its views are detached, then it is released, and the
            // field is nulled so that the next play() rebuilds everything. The size, buffering and
            // readiness resets below make readiness detection start over for the next media.
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mVideoWidth = 0;
        mVideoHeight = 0;
        mBuffering = 0.0f;
        mIsReady = false;
    }

    @Override
    public void release() {
        // Runs stop() first so that the player is freed before the LibVLC instance it was created
        // from.
        stop();

        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    @Override
    public long duration() {
        return mIsReady ? mMediaPlayer.getLength() : 0;
    }

    @Override
    public void setVolume(int value) {
        mVolume = value;
        if (mIsReady)
            mMediaPlayer.setVolume(mVolume);
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public int getAudioTracksLength() {
        if (mIsReady) {
            // Returns 0 when the player reports no track array.
            MediaPlayer.TrackDescription[] track = mMediaPlayer.getAudioTracks();

            if (track != null)
                return track.length;
        }
        return 0;
    }

    @Override
    public int getAudioTrackId(int index) {
        // The index is a position in the track array, from 0 to getAudioTracksLength() - 1. The
        // returned id, not the index, is what setAudioTrack expects.
        return mIsReady ? mMediaPlayer.getAudioTracks()[index].id : 0;
    }

    @Override
    public String getAudioTrackName(int index) {
        return mIsReady ? mMediaPlayer.getAudioTracks()[index].name : "";
    }

    @Override
    public int getAudioTrack() {
        return mIsReady ? mMediaPlayer.getAudioTrack() : 0;
    }

    @Override
    public void setAudioTrack(int trackId) {
        if (mIsReady)
            mMediaPlayer.setAudioTrack(trackId);
    }

    @Override
    public int getSpuTracksLength() {
        if (mIsReady) {
            MediaPlayer.TrackDescription[] track = mMediaPlayer.getSpuTracks();

            if (track != null)
                return track.length;
        }
        return 0;
    }

    @Override
    public int getSpuTrackId(int index) {
        // As with audio, this takes an array index and returns the id that setSpuTrack takes.
        return mIsReady ? mMediaPlayer.getSpuTracks()[index].id : 0;
    }

    @Override
    public String getSpuTrackName(int index) {
        return mIsReady ? mMediaPlayer.getSpuTracks()[index].name : "";
    }

    @Override
    public int getSpuTrack() {
        return mIsReady ? mMediaPlayer.getSpuTrack() : 0;
    }

    @Override
    public void setSpuTrack(int trackId) {
        if (mIsReady)
            mMediaPlayer.setSpuTrack(trackId);
    }

    @Override
    public boolean setSubtitleFile(String path) {
        // Needs only an existing player, not readiness. The path is parsed as a Uri, and true asks
        // LibVLC to select the added subtitle.
        return mMediaPlayer != null ?
                mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(path), true) : false;
    }

    @Override
    public void setTime(long value) {
        if (mIsReady)
            mMediaPlayer.setTime(value);
    }

    @Override
    public long getTime() {
        return mIsReady ? mMediaPlayer.getTime() : 0;
    }

    @Override
    public void setPosition(float value) {
        if (mIsReady)
            mMediaPlayer.setPosition(value);
    }

    @Override
    public float getPosition() {
        return mIsReady ? mMediaPlayer.getPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isReady() {
        // Reports false whenever no player exists, whatever the flag holds.
        return mMediaPlayer != null ? mIsReady : false;
    }

    @Override
    public boolean isSeekable() {
        return mMediaPlayer != null ? mMediaPlayer.isSeekable() : false;
    }

    @Override
    public boolean isReleased() {
        // With no player, for example before play() or after stop(), this reports released.
        return mMediaPlayer != null ? mMediaPlayer.isReleased() : true;
    }

    @Override
    public void setPlaybackRate(float value) {
        // The value is stored even when not ready, so onInitFrame or onUpdate can apply it once
        // playback starts.
        mPlaybackRate = value;
        if (mIsReady)
            mMediaPlayer.setRate(mPlaybackRate);
    }

    @Override
    public float getPlaybackRate() {
        return mPlaybackRate;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void setOnEventListener(MediaPlayerBase.OnEventListener listener) {
        mOnEventListener = listener;
    }

    @Override
    public void onInitFrame(SurfaceTexture surfaceTexture) {
        // Reapplies the stored volume and rate. For each dimension it prefers the size from
        // onNewVideoLayout and falls back to the current video track only if that dimension is
        // still 0. For example, a layout of 1920x0 and a track of 1920x1080 give 1920x1080.
        // Readiness is set, and the texture buffer sized, only when both dimensions are positive.
        mMediaPlayer.setVolume(mVolume);
        mMediaPlayer.setRate(mPlaybackRate);

        Media.VideoTrack videoTrack = mMediaPlayer.getCurrentVideoTrack();
        if (videoTrack != null) {
            if (mVideoWidth <= 0)
                mVideoWidth = videoTrack.width;
            if (mVideoHeight <= 0)
                mVideoHeight = videoTrack.height;
        }

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            mIsReady = true;
        }
    }

    @Override
    public void onUpdate() {
        // Readiness for media without video is detected here. While not ready, any audio track
        // causes the rate and volume to be reapplied on each call. The flag is set only when there
        // are no video tracks and buffering has reached 100.
        if (mMediaPlayer != null && !mIsReady) {
            if (mMediaPlayer.getAudioTracksCount() > 0) {
                mMediaPlayer.setRate(mPlaybackRate);
                mMediaPlayer.setVolume(mVolume);

                if (mMediaPlayer.getVideoTracksCount() <= 0 && mBuffering >= 100.0f)
                    mIsReady = true;
            }
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                                 int visibleHeight, int sarNum, int sarDen) {
        // Stores the full frame size, not the visible size, and leaves the visible size and aspect
        // ratio values unused.
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // The listener is called without a null check, so setOnEventListener must be called before
        // play(). Event types without a case are ignored.
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.Opening, null);
                break;
            case MediaPlayer.Event.Buffering:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.Buffering, event.getBuffering());
                // The buffering percentage is recorded after the listener has been notified, so
                // that onUpdate can test it against 100.
                mBuffering = event.getBuffering();
                break;
            case MediaPlayer.Event.TimeChanged:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.TimeChanged, event.getTimeChanged());
                break;
            case MediaPlayer.Event.PositionChanged:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.PositionChanged, event.getPositionChanged());
                break;
            case MediaPlayer.Event.Paused:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.Paused, null);
                break;
            case MediaPlayer.Event.Stopped:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.Stopped, null);
                break;
            case MediaPlayer.Event.EndReached:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.EndReached, null);
                break;
            case MediaPlayer.Event.EncounteredError:
                mOnEventListener.onEventListener(MediaPlayerBase.PlayerStates.EncounteredError, null);
                break;
        }
    }

    /**
     * Joins 15 statistics with "@" in a fixed order, from readBytes to sendBitrate, with no
     * trailing separator. A receiver splitting on "@" depends on this order. Returns null when the
     * player is not ready or the media gives no stats.
     */
    public String expandedGetMediaStats() {
        if (mIsReady) {
            Media.Stats stats = mMediaPlayer.getMedia().getStats();
            if (stats != null) {
                String statsResult = stats.readBytes + "@";
                statsResult += stats.inputBitrate + "@";
                statsResult += stats.demuxReadBytes + "@";
                statsResult += stats.demuxBitrate + "@";
                statsResult += stats.demuxCorrupted + "@";
                statsResult += stats.demuxDiscontinuity + "@";
                statsResult += stats.decodedVideo + "@";
                statsResult += stats.decodedAudio + "@";
                statsResult += stats.displayedPictures + "@";
                statsResult += stats.lostPictures + "@";
                statsResult += stats.playedAbuffers + "@";
                statsResult += stats.lostAbuffers + "@";
                statsResult += stats.sentPackets + "@";
                statsResult += stats.sentBytes + "@";
                statsResult += stats.sendBitrate;
                return statsResult;
            }
        }
        return null;
    }
}
