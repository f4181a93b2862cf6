// Stand-in for LibVLC's media player: it opens its media through android.media.MediaExtractor
// and plays it on the main looper's clock, reporting its events on the main looper.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stands in for LibVLC's player with no decoding or sound: the media is opened on the first play
 * through Media.parse, and playback is only a clock of uptime scaled by the rate, reported every
 * quarter second until the length is reached.
 */
public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;

        public final int type;
        private final long mTime;
        private final float mValue;

        Event(int type, long time, float value) {
            this.type = type;
            mTime = time;
            mValue = value;
        }

        public float getBuffering() {
            return mValue;
        }

        public long getTimeChanged() {
            return mTime;
        }

        public float getPositionChanged() {
            return mValue;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** How often time is reported while playing, in ms. */
    private static final long TICK = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private EventListener mEventListener;
    private Media mMedia;
    private boolean mOpened, mReleased;
    private int mAudioTrack = -1, mSpuTrack = -1, mVolume = 100;
    private float mRate = 1f;
    /** The time at mStartedAt, and the uptime at which playing went on from it (-1 when not playing). */
    private long mTime, mStartedAt = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long time = getTime();
            send(Event.TimeChanged, time, 0);
            send(Event.PositionChanged, 0, getPosition());
            if (time >= mMedia.mLength) {
                mTime = mMedia.mLength;
                mStartedAt = -1;
                send(Event.EndReached, 0, 0);
            } else
                mHandler.postDelayed(this, TICK);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    private final Runnable mStart = () -> {
        if (!mOpened && !open())
            return;
        if (mTime >= mMedia.mLength)
            mTime = 0;
        mStartedAt = SystemClock.uptimeMillis();
        send(Event.Playing, 0, 0);
        mHandler.postDelayed(mTick, TICK);
    };

    public void play() {
        if (mReleased || mStartedAt >= 0)
            return;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(mStart);
    }

    private boolean open() {
        send(Event.Opening, 0, 0);
        if (!mMedia.parse()) {
            mStartedAt = -1;
            send(Event.EncounteredError, 0, 0);
            return false;
        }
        mOpened = true;
        if (mAudioTrack < 0 && !mMedia.mAudioTracks.isEmpty())
            mAudioTrack = mMedia.mAudioTracks.get(0).id;
        // Buffering is reported as complete at once, with nothing buffered in between.
        send(Event.Buffering, 0, 0f);
        send(Event.Buffering, 0, 100f);
        Media.VideoTrack video = mMedia.mVideoTrack;
        IVLCVout.OnNewVideoLayoutListener layoutListener = mVout.mLayoutListener;
        // The layout always reports the full size as visible and a 1:1 sample aspect ratio.
        if (video != null && layoutListener != null)
            mHandler.post(() -> layoutListener.onNewVideoLayout(mVout, video.width, video.height,
                    video.width, video.height, 1, 1));
        return true;
    }

    public void pause() {
        if (mStartedAt < 0)
            return;
        mTime = getTime();
        halt();
        send(Event.Paused, 0, 0);
    }

    private void halt() {
        mHandler.removeCallbacks(mStart);
        mHandler.removeCallbacks(mTick);
        mStartedAt = -1;
    }

    public void stop() {
        halt();
        mTime = 0;
        send(Event.Stopped, 0, 0);
    }

    public void release() {
        halt();
        mReleased = true;
        mEventListener = null;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public boolean isPlaying() {
        return mStartedAt >= 0;
    }

    public boolean isSeekable() {
        return mOpened && mMedia.mLength > 0;
    }

    public long getLength() {
        return mOpened ? mMedia.mLength : 0;
    }

    public long getTime() {
        if (!mOpened || mStartedAt < 0)
            return mTime;
        return Math.min(mMedia.mLength,
                mTime + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mRate));
    }

    public void setTime(long time) {
        mTime = Math.max(0, Math.min(time, getLength()));
        if (mStartedAt >= 0)
            mStartedAt = SystemClock.uptimeMillis();
    }

    public float getPosition() {
        return getLength() > 0 ? (float) getTime() / getLength() : 0f;
    }

    public void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    /** A rate that isn't positive is refused. */
    public void setRate(float rate) {
        if (rate <= 0)
            return;
        setTime(getTime());
        mRate = rate;
    }

    /**
     * The volume is only stored; it changes no sound, and the call always returns 0.
     */
    public int setVolume(int volume) {
        mVolume = volume;
        return 0;
    }

    public int getAudioTracksCount() {
        return mOpened ? mMedia.mAudioTracks.size() : 0;
    }

    public int getVideoTracksCount() {
        return mOpened && mMedia.mVideoTrack != null ? 1 : 0;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return mOpened ? mMedia.mVideoTrack : null;
    }

    public TrackDescription[] getAudioTracks() {
        return mOpened ? mMedia.mAudioTracks.toArray(new TrackDescription[0]) : null;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    public boolean setAudioTrack(int index) {
        return (mAudioTrack = select(getAudioTracks(), index, mAudioTrack)) == index;
    }

    public TrackDescription[] getSpuTracks() {
        return mMedia.mSpuTracks.isEmpty() ? null : mMedia.mSpuTracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }

    public boolean setSpuTrack(int index) {
        return (mSpuTrack = select(getSpuTracks(), index, mSpuTrack)) == index;
    }

    /** The id asked for when a track has it, else the current one. */
    private static int select(TrackDescription[] tracks, int id, int current) {
        if (tracks != null)
            for (TrackDescription track : tracks)
                if (track.id == id)
                    return id;
        return current;
    }

    /**
     * The type is ignored and the file is never read, so any uri becomes a new subtitle track
     * named by its last path segment, and the call always returns true.
     */
    public boolean addSlave(int type, Uri uri, boolean select) {
        TrackDescription track = mMedia.addSlave(uri);
        if (select)
            mSpuTrack = track.id;
        return true;
    }

    private void send(int type, long time, float value) {
        EventListener listener = mEventListener;
        if (listener != null)
            mHandler.post(() -> listener.onEvent(new Event(type, time, value)));
    }

    private static class Vout implements IVLCVout {
        private OnNewVideoLayoutListener mLayoutListener;

        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {
            if (videoSurface == null)
                throw new IllegalArgumentException("no surface to draw on");
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            mLayoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            mLayoutListener = null;
        }
    }
}
