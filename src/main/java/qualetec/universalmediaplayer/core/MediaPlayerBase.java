/*
 * Declares the player that a Unity script builds by its class name. The host gives it options, a
 * video surface and a data source, and sets an event listener. It then calls play and, once per
 * frame, calls onInitFrame with its texture until isReady is true, and onUpdate after that. Events
 * come back as a PlayerStates value plus an optional argument. Tracks are read by index, from 0 to
 * the length minus one, to get an id. The track getters and setters work with these ids, not with
 * indexes.
 */
package qualetec.universalmediaplayer.core;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

/**
 * The media player that a Unity script creates by its class name and calls.
 */
public interface MediaPlayerBase {

    enum PlayerStates {
        Opening,
        Buffering,
        TimeChanged,
        PositionChanged,
        Paused,
        Stopped,
        EndReached,
        EncounteredError
    }

    /**
     * In the tests, Buffering carries a percentage such as 0.0 or 100.0, TimeChanged a time in ms
     * and PositionChanged a fraction of the duration; the other events seen there carry no
     * argument.
     */
    interface OnEventListener {
        void onEventListener(PlayerStates state, Object arg);
    }

    Object getPlayer();

    void setOptions(String[] options);

    void setVideoSurface(Surface surface);

    void setDataSource(Uri path);

    boolean play();

    void pause();

    void stop();

    void release();

    long duration();

    void setVolume(int value);

    int getVolume();

    int getAudioTracksLength();

    int getAudioTrackId(int index);

    String getAudioTrackName(int index);

    int getAudioTrack();

    void setAudioTrack(int trackId);

    int getSpuTracksLength();

    int getSpuTrackId(int index);

    String getSpuTrackName(int index);

    int getSpuTrack();

    void setSpuTrack(int trackId);

    boolean setSubtitleFile(String path);

    void setTime(long value);

    long getTime();

    void setPosition(float value);

    float getPosition();

    boolean isPlaying();

    boolean isReady();

    boolean isSeekable();

    boolean isReleased();

    void setPlaybackRate(float value);

    float getPlaybackRate();

    int getVideoWidth();

    int getVideoHeight();

    void setOnEventListener(OnEventListener listener);

    void onInitFrame(SurfaceTexture surfaceTexture);

    void onUpdate();
}
