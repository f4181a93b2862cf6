/*
 * Holds what the tests of both players share. Before each test it sets a fresh host activity. It
 * has helpers that register fake tracks for a uri in Robolectric's MediaExtractor shadow, one that
 * configures a player and records its events as strings, and one that advances main-looper time.
 */
package qualetec.universalmediaplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qualetec.universalmediaplayer.core.MediaPlayerBase;

/** What the tests of both players share: the host's activity, the media and the events. */
public abstract class PlayerTestBase {
    protected static final String MEDIA = "file:///sdcard/clip.mp4";

    /**
     * Each event is stored as the state name, plus a space and the argument when there is one,
     * such as "Buffering 0.0" or "TimeChanged 1266"; the tests compare against this list.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * One texture per test, used both by the surface that open builds and by the tests'
     * onInitFrame calls.
     */
    protected final SurfaceTexture texture = new SurfaceTexture(0);

    @Before
    public void host() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Describes a track of 3 s with as many bytes as given. */
    protected static MediaFormat track(String uri, MediaFormat format, int bytes) {
        // 3_000_000 microseconds, which the players report as a duration of 3000 ms.
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri), format, new byte[bytes]);
        return format;
    }

    protected static MediaFormat audio(String uri, String language, int channels) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, channels);
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        // Returns the format so that a test can add keys such as bitrate or the default flag.
        return track(uri, format, 5000);
    }

    protected static void video(String uri) {
        track(uri, MediaFormat.createVideoFormat("video/avc", 640, 360), 20000);
    }

    /**
     * Sets the options, surface, source and listener in the same order the host example uses; it
     * does not call play.
     */
    protected <T extends MediaPlayerBase> T open(T player, String uri, String... options) {
        player.setOptions(options);
        player.setVideoSurface(new Surface(texture));
        player.setDataSource(Uri.parse(uri));
        player.setOnEventListener((state, arg) -> events.add(state + (arg != null ? " " + arg : "")));
        return player;
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
