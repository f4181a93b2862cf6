package qualetec.universalmediaplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import qualetec.universalmediaplayer.core.MediaPlayerBase;

/**
 * Does Unity's part for one player, named on the command line:
 * mvn test -Dtest=HostExample -Dplayer=libvlcplayer.MediaPlayerVLC (or exoplayer.MediaPlayerExo)
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** A Unity streaming asset: LibVLC opens it as it is, ExoPlayer as asset:///intro.mp4. */
    private static final String MEDIA = "jar:file:///data/app/com.BF.brainfitGame/base.apk!/assets/intro.mp4";

    /**
     * The player that frames and tracks act on; run reassigns it for the failing cases at the end.
     */
    private MediaPlayerBase mPlayer;
    /**
     * Texture of the latest create: its surface goes to the player, and frames hands it to
     * onInitFrame.
     */
    private SurfaceTexture mTexture;

    @Test
    public void run() throws Exception {
        for (String uri : new String[]{MEDIA, "asset:///intro.mp4"}) {
            // Bitrates follow from addTrack as bytes * 8 / 3, for example 48000 * 8 / 3 = 128000
            // for the video and 16000 * 8 / 3 = 42666 for each audio track; only the English audio
            // track is marked default.
            addTrack(uri, MediaFormat.createVideoFormat("video/avc", 640, 360), 0, null, 48000);
            addTrack(uri, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), 1, "eng", 16000);
            addTrack(uri, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 6), 0, "fra", 16000);
            addTrack(uri, MediaFormat.createSubtitleFormat("text/vtt", "eng"), 0, "eng", 500);
        }
        // Gives UnityPlayer.currentActivity a live activity before any player is created, as a
        // running Unity game would.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        mPlayer = create(MEDIA, true);
        say("play: " + mPlayer.play());
        frames(20);
        say("ready: " + mPlayer.isReady() + ", playing: " + mPlayer.isPlaying() + ", duration: "
                + mPlayer.duration() + " ms, seekable: " + mPlayer.isSeekable() + ", video: "
                + mPlayer.getVideoWidth() + "x" + mPlayer.getVideoHeight());
        tracks();
        // Switches to the second listed audio track by passing its id, not its index.
        mPlayer.setAudioTrack(mPlayer.getAudioTrackId(1));
        say("subtitle file: " + mPlayer.setSubtitleFile("file:///sdcard/intro.srt"));
        // Listing the tracks again shows whether the switch and the subtitle file changed the
        // current tracks.
        tracks();
        // expandedGetMediaStats is not part of MediaPlayerBase, so it is found by reflection and
        // is printed only when the chosen player has it.
        for (Method method : mPlayer.getClass().getMethods())
            if (method.getName().equals("expandedGetMediaStats"))
                say("stats: " + method.invoke(mPlayer));

        mPlayer.setVolume(50);
        mPlayer.setPlaybackRate(2f);
        say("volume " + mPlayer.getVolume() + ", rate " + mPlayer.getPlaybackRate());
        // 30 frames of 16 ms at rate 2 should move playback by about 30 * 16 * 2 = 960 ms.
        frames(30);
        mPlayer.pause();
        frames(10);
        say("paused at " + mPlayer.getTime() + " ms, playing: " + mPlayer.isPlaying());
        mPlayer.play();
        mPlayer.setTime(1000);
        frames(10);
        // 0.9 of the 3000 ms duration is 2700 ms, so the 40 frames (640 ms of looper time) that
        // follow run past the end and should bring EndReached.
        mPlayer.setPosition(0.9f);
        frames(40);
        say("time " + mPlayer.getTime() + " ms, position " + mPlayer.getPosition());
        mPlayer.stop();
        frames(2);
        say("stopped, ready: " + mPlayer.isReady());
        mPlayer.release();
        say("released: " + mPlayer.isReleased());

        say("a media that can't be opened:");
        mPlayer = create("file:///sdcard/missing.mp4", true);
        mPlayer.play();
        frames(5);
        say("no surface:");
        // The player is given no surface here; the VLC tests expect play to return false in this
        // case.
        mPlayer = create(MEDIA, false);
        say("play: " + mPlayer.play());
        frames(5);
    }

    /**
     * KEY_DURATION is in microseconds, so 3_000_000 means 3 s; isDefault is 0 or 1, and language
     * null leaves the key unset.
     */
    private static void addTrack(String uri, MediaFormat format, int isDefault, String language, int bytes) {
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        format.setInteger(MediaFormat.KEY_IS_DEFAULT, isDefault);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bytes * 8 / 3);
        if (language != null)
            format.setString(MediaFormat.KEY_LANGUAGE, language);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri), format, new byte[bytes]);
    }

    private MediaPlayerBase create(String media, boolean surface) throws Exception {
        MediaPlayerBase player = (MediaPlayerBase) Class.forName("qualetec.universalmediaplayer."
                + System.getProperty("player", "libvlcplayer.MediaPlayerVLC"))
                .getDeclaredConstructor().newInstance();
        // The option starting with -- is a library option and the ones starting with : are media
        // options, as MediaPlayerVLCTest shows; both players get the same list.
        player.setOptions(new String[]{"--android-display-chroma=RV32", ":hw-state=-1", ":network-caching=300"});
        mTexture = new SurfaceTexture(0);
        player.setVideoSurface(surface ? new Surface(mTexture) : null);
        player.setDataSource(Uri.parse(media));
        player.setOnEventListener((state, arg) -> say("event " + state + (arg != null ? " " + arg : "")));
        // Volume and rate are set before the player is ready; the tests show that both players
        // keep them and apply them once ready.
        player.setVolume(80);
        player.setPlaybackRate(1f);
        return player;
    }

    /** Unity's frames: the texture until the player is ready, then an update each frame. */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // 16 ms of main-looper time, about one frame at 60 fps, so the player's queued events
            // and timers run between frames.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // A released player is not given the texture again.
            if (!mPlayer.isReady() && !mPlayer.isReleased())
                mPlayer.onInitFrame(mTexture);
            mPlayer.onUpdate();
        }
    }

    private void tracks() {
        for (int i = 0; i < mPlayer.getAudioTracksLength(); i++)
            say("audio " + i + ": id " + mPlayer.getAudioTrackId(i) + ", " + mPlayer.getAudioTrackName(i));
        for (int i = 0; i < mPlayer.getSpuTracksLength(); i++)
            say("subtitle " + i + ": id " + mPlayer.getSpuTrackId(i) + ", " + mPlayer.getSpuTrackName(i));
        say("current audio " + mPlayer.getAudioTrack() + ", subtitle " + mPlayer.getSpuTrack());
    }

    private static void say(String line) {
        System.out.println("[host] " + line);
    }
}
