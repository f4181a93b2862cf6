/*
 * Tests the LibVLC-backed player through the host's calls, and uses reflection to read its LibVLC
 * and media player and the Media's options and decoder flags. For media with video, the player
 * becomes ready only when onInitFrame comes after buffering. For audio-only media, onUpdate alone
 * makes it ready. stop leaves it released, so a later play opens the media again. playing()
 * registers a video, two audio tracks and one subtitle, then plays, lets 10 ms pass and hands over
 * the texture, which leaves the player ready.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.Arrays;
import java.util.List;

import qualetec.universalmediaplayer.PlayerTestBase;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVLCTest extends PlayerTestBase {

    private MediaPlayerVLC playing(String... options) {
        video(MEDIA);
        audio(MEDIA, "eng", 2);
        audio(MEDIA, "fra", 6);
        track(MEDIA, MediaFormat.createSubtitleFormat("text/vtt", "eng"), 100);
        MediaPlayerVLC player = open(new MediaPlayerVLC(), MEDIA, options);
        assertTrue(player.play());
        idle(10);
        // Called after the 10 ms of buffering; before that, onInitFrame does not make the player
        // ready, as the first test shows.
        player.onInitFrame(texture);
        return player;
    }

    private static MediaPlayer engine(MediaPlayerVLC player) {
        return getField(player, "mMediaPlayer");
    }

    @Test
    public void opensAndPlaysVideoOnceLaidOutAndGivenTheTexture() {
        video(MEDIA);
        MediaPlayerVLC player = open(new MediaPlayerVLC(), MEDIA);
        assertTrue(player.play());
        player.onInitFrame(texture);
        assertFalse(player.isReady());
        idle(10);
        // Within 10 ms, buffering goes from 0.0 to 100.0.
        assertEquals(Arrays.asList("Opening", "Buffering 0.0", "Buffering 100.0"), events);
        player.onUpdate();
        // onUpdate does not make a player with video ready; the second onInitFrame, after
        // buffering, does.
        assertFalse(player.isReady());
        player.onInitFrame(texture);
        assertTrue(player.isReady());
        assertTrue(player.isPlaying());
        assertEquals(640, player.getVideoWidth());
        assertEquals(360, player.getVideoHeight());
    }

    @Test
    public void audioWithoutVideoIsReadyThroughUpdateOnceBuffered() {
        audio(MEDIA, "eng", 2);
        MediaPlayerVLC player = open(new MediaPlayerVLC(), MEDIA);
        player.play();
        player.onUpdate();
        // Before any looper time the update finds nothing buffered; after 10 ms it makes the
        // audio-only player ready without any texture.
        assertFalse(player.isReady());
        idle(10);
        player.onUpdate();
        assertTrue(player.isReady());
        assertEquals(3000, player.duration());
    }

    @Test
    public void optionsGoToTheLibraryAndTheMedia() {
        MediaPlayerVLC player = playing("--android-display-chroma=RV32", "--android-display-chroma",
                "--no-audio-time-stretch", ":network-caching=300", ":hw-state=1");
        List<String> libOptions = getField(getField(player, "mLibVLC"), "mOptions");
        // The library gets --aout=opensles first, then --android-display-chroma=RV32 split at the
        // = into a name and a value, and --no-audio-time-stretch; the second, bare chroma option
        // does not appear again, and options starting with : never reach the library.
        assertEquals(Arrays.asList("--aout=opensles", "--android-display-chroma", "RV32",
                "--no-audio-time-stretch"), libOptions);
        Media media = engine(player).getMedia();
        // The media gets every option except :hw-state=1, plus :no-omxil-dr, and hw-state 1
        // enables and forces hardware decoding.
        assertEquals(Arrays.asList("--android-display-chroma=RV32", "--android-display-chroma",
                "--no-audio-time-stretch", ":network-caching=300", ":no-omxil-dr"), getField(media, "mOptions"));
        assertTrue(getField(media, "mHWDecoderEnabled"));
        assertTrue(getField(media, "mHWDecoderForced"));
    }

    @Test
    public void hardwareStateSetsTheDecoder() {
        // Each case is a hw-state value, the expected enabled and forced flags, and the expected
        // size of the media option list.
        String[][] cases = {{"0", "false", "false", "0"}, {"-1", "true", "false", "0"}, {"2", "true", "true", "0"}};
        for (String[] hw : cases) {
            MediaPlayerVLC player = playing(":hw-state=" + hw[0]);
            Media media = engine(player).getMedia();
            assertEquals(hw[0], Boolean.valueOf(hw[1]), getField(media, "mHWDecoderEnabled"));
            assertEquals(hw[0], Boolean.valueOf(hw[2]), getField(media, "mHWDecoderForced"));
            // For 0, -1 and 2, the hw-state option is removed and nothing else is added, unlike 1
            // in the test above, which adds :no-omxil-dr.
            assertEquals(hw[0], 0, ((List<?>) getField(media, "mOptions")).size());
            player.release();
        }
    }

    @Test
    public void pausesResumesStopsAndReleases() {
        MediaPlayerVLC player = playing();
        player.pause();
        idle(10);
        assertFalse(player.isPlaying());
        assertTrue(events.contains("Paused"));
        player.play();
        idle(10);
        assertTrue(player.isPlaying());
        player.stop();
        idle(10);
        assertTrue(events.contains("Stopped"));
        assertFalse(player.isReady());
        // stop reports Stopped and leaves the player not ready, released and with width 0.
        assertTrue(player.isReleased());
        assertEquals(0, player.getVideoWidth());
        events.clear();
        player.play();
        idle(10);
        // A play after stop opens the media again and reports Opening first.
        assertEquals("Opening", events.get(0));
        player.release();
        assertTrue(player.isReleased());
    }

    @Test
    public void keepsTimeAndReportsItToTheEnd() {
        MediaPlayerVLC player = playing();
        assertEquals(3000, player.duration());
        assertTrue(player.isSeekable());
        idle(990);
        // The 10 ms in playing() plus 990 ms make 1000 ms of playback, reported as TimeChanged
        // 1000 and PositionChanged 1000 / 3000 ≈ 0.333.
        assertEquals(1000, player.getTime());
        assertTrue(events.contains("TimeChanged 1000"));
        assertTrue(events.contains("PositionChanged " + 1000 / 3000f));
        player.setTime(2000);
        // setTime and setPosition are read back at once, before any looper time.
        assertEquals(2000, player.getTime());
        player.setPosition(0.5f);
        assertEquals(0.5f, player.getPosition(), 0.001f);
        // From 0.5 of 3000 ms, 2000 ms of looper time pass the 1500 ms left, so the end is reached
        // and playing stops.
        idle(2000);
        assertTrue(events.contains("EndReached"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void volumeAndRateAreKeptUntilReadyThenAppliedAtOnce() {
        video(MEDIA);
        MediaPlayerVLC player = open(new MediaPlayerVLC(), MEDIA);
        player.setVolume(30);
        player.setPlaybackRate(2f);
        player.play();
        idle(10);
        // Before the texture arrives, the engine keeps its own volume of 100; the stored 30 is
        // applied with onInitFrame.
        assertEquals(100, (int) getField(engine(player), "mVolume"));
        player.onInitFrame(texture);
        assertEquals(30, (int) getField(engine(player), "mVolume"));
        long time = player.getTime();
        idle(500);
        // At rate 2, 500 ms of looper time give 1000 ms of playback.
        assertEquals(time + 1000, player.getTime());
        player.setVolume(60);
        // Once the player is ready, a new volume reaches the engine at once.
        assertEquals(60, (int) getField(engine(player), "mVolume"));
        assertEquals(60, player.getVolume());
    }

    @Test
    public void listsAndSelectsAudioAndSubtitleTracks() {
        MediaPlayerVLC player = playing();
        assertEquals(2, player.getAudioTracksLength());
        assertEquals("Track 2 - [fra]", player.getAudioTrackName(1));
        // The test never assumes that ids equal indexes; each check goes through getAudioTrackId
        // or getSpuTrackId.
        assertEquals(player.getAudioTrackId(0), player.getAudioTrack());
        player.setAudioTrack(player.getAudioTrackId(1));
        assertEquals(player.getAudioTrackId(1), player.getAudioTrack());
        assertEquals(1, player.getSpuTracksLength());
        player.setSpuTrack(player.getSpuTrackId(0));
        assertEquals(player.getSpuTrackId(0), player.getSpuTrack());
        // The loaded subtitle file becomes a second subtitle track, named after the file, and is
        // selected at once.
        assertTrue(player.setSubtitleFile("file:///sdcard/clip.srt"));
        assertEquals(2, player.getSpuTracksLength());
        assertEquals("clip.srt", player.getSpuTrackName(1));
        assertEquals(player.getSpuTrackId(1), player.getSpuTrack());
    }

    @Test
    public void givesMediaStatsOnceReady() {
        video(MEDIA);
        audio(MEDIA, "eng", 2);
        MediaPlayerVLC player = open(new MediaPlayerVLC(), MEDIA);
        player.play();
        // The stats are null until the player is ready.
        assertNull(player.expandedGetMediaStats());
        idle(10);
        player.onInitFrame(texture);
        String[] stats = player.expandedGetMediaStats().split("@");
        // The stats are 15 fields joined by @, and the test pins four of them for this video and
        // stereo track.
        assertEquals(15, stats.length);
        assertArrayEquals(new String[]{"25000", "25000", "5", "2"},
                new String[]{stats[0], stats[2], stats[6], stats[7]});
    }

    @Test
    public void reportsMediaThatCantBeOpenedAndRefusesPlayWithoutSurface() {
        MediaPlayerVLC player = open(new MediaPlayerVLC(), "file:///sdcard/missing.mp4");
        player.play();
        idle(10);
        // No track is registered for missing.mp4, so EncounteredError follows Opening.
        assertEquals(Arrays.asList("Opening", "EncounteredError"), events);
        video(MEDIA);
        player = open(new MediaPlayerVLC(), MEDIA);
        player.setVideoSurface(null);
        // With the surface set to null, play returns false; once a surface is given again, the
        // same player plays and buffers to 100.
        assertFalse(player.play());
        player.setVideoSurface(new Surface(texture));
        assertTrue(player.play());
        idle(10);
        assertTrue(events.toString(), events.contains("Buffering 100.0"));
    }
}
