/*
 * Tests the ExoPlayer-backed player through the host's calls, and uses reflection to read its
 * private fields and the SimpleExoPlayer's mVolume. playing() builds the common case: a 640x360
 * video, an English stereo track at 128 kbps and a French six-channel default track, opened and
 * played for 10 ms of looper time. Playback time follows the main looper's clock, so idle(ms)
 * moves getTime by ms times the rate. The tests check events, times, track names and track
 * overrides against that.
 */
package qualetec.universalmediaplayer.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.MediaFormat;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import qualetec.universalmediaplayer.PlayerTestBase;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerExoTest extends PlayerTestBase {

    private MediaPlayerExo playing() {
        video(MEDIA);
        // The 128000 bits per second give the "128 kbps" part of the track name, since 128000 /
        // 1000 = 128.
        audio(MEDIA, "eng", 2).setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // The tests expect this default track to be the selected audio track.
        audio(MEDIA, "fra", 6).setInteger(MediaFormat.KEY_IS_DEFAULT, 1);
        MediaPlayerExo player = open(new MediaPlayerExo(), MEDIA);
        player.play();
        idle(10);
        return player;
    }

    private static SimpleExoPlayer engine(MediaPlayerExo player) {
        // The engine inside the player, read by its field name; it is null after release or after
        // a stop while opening.
        return getField(player, "mMediaPlayer");
    }

    @Test
    public void putsTheAppNameIntoTheUserAgent() {
        String userAgent = getField(new MediaPlayerExo(), "mUserAgent");
        assertTrue(userAgent, userAgent.startsWith("Game/"));
    }

    @Test
    public void opensAStreamingAssetAndPlaysItToTheEnd() {
        video("asset:///clip.mp4");
        MediaPlayerExo player = open(new MediaPlayerExo(),
                "jar:file:///data/app/com.BF.brainfitGame/base.apk!/assets/clip.mp4");
        assertTrue(player.play());
        assertFalse(player.isReady());
        idle(10);
        // After 10 ms, only Opening and Buffering at 0.0 percent have been reported; reaching the
        // ready state adds no event.
        assertEquals(Arrays.asList("Opening", "Buffering 0.0"), events);
        assertTrue(player.isReady());
        assertTrue(player.isPlaying());
        assertEquals(640, player.getVideoWidth());
        assertEquals(360, player.getVideoHeight());
        // The clip lasts 3000 ms, so this much looper time reaches its end.
        idle(3000);
        assertTrue(events.contains("EndReached"));
    }

    @Test
    public void theUriPicksTheSource() {
        MediaPlayerExo player = new MediaPlayerExo();
        // Each pair is a uri and the source class the player should build for it: .mpd for DASH,
        // .m3u8 for HLS, .ism/Manifest for Smooth Streaming, and anything else for the extractor
        // source.
        String[][] cases = {{"http://host/a.mpd", "DashMediaSource"}, {"http://host/a.m3u8", "HlsMediaSource"},
                {"http://host/a.ism/Manifest", "SsMediaSource"}, {"file:///sdcard/a.mp4", "ExtractorMediaSource"},
                {"file:///data/app/base.apk!/assets/a.mp4", "ExtractorMediaSource"}};
        for (String[] source : cases) {
            player.setDataSource(Uri.parse(source[0]));
            Object media = getField(player, "mMedia");
            assertEquals(source[0], source[1], media.getClass().getSimpleName());
        }
        // A file uri that contains !/assets/ is passed on unchanged, unlike the jar:file form in
        // the test above.
        assertEquals(Uri.parse("file:///data/app/base.apk!/assets/a.mp4"),
                ((ExtractorMediaSource) getField(player, "mMedia")).getUri());
    }

    @Test
    public void appliesStoredVolumeAndRateOnceWhenReady() {
        video(MEDIA);
        MediaPlayerExo player = open(new MediaPlayerExo(), MEDIA);
        player.setVolume(30);
        player.setPlaybackRate(2f);
        player.play();
        // The first-frame callback is called directly, before any looper time, so the player
        // becomes ready at once.
        player.onRenderedFirstFrame();
        assertTrue(player.isReady());
        // The stored volume 30 of 100 reaches the engine as 0.3 as soon as the player is ready.
        assertEquals(0.3f, (float) getField(engine(player), "mVolume"), 0.001f);
        engine(player).setVolume(1f);
        idle(10);
        // After the engine's volume is changed and more looper time passes, it stays at 1, so the
        // stored volume was applied only once.
        assertEquals(1f, (float) getField(engine(player), "mVolume"), 0.001f);
        long time = player.getTime();
        idle(500);
        // At rate 2, 500 ms of looper time move playback by 1000 ms.
        assertEquals(time + 1000, player.getTime());
    }

    @Test
    public void pausesResumesAndStops() {
        MediaPlayerExo player = playing();
        player.pause();
        assertFalse(player.isPlaying());
        long time = player.getTime();
        idle(500);
        assertEquals(time, player.getTime());
        player.play();
        assertTrue(player.isPlaying());
        player.stop();
        // stop leaves the player not ready, at time 0, with no audio tracks listed, and the last
        // two events are Paused then Stopped.
        assertFalse(player.isReady());
        assertEquals(0, player.getTime());
        assertEquals(0, player.getAudioTracksLength());
        assertEquals(Arrays.asList("Paused", "Stopped"), events.subList(events.size() - 2, events.size()));
        player.release();
        assertNull(engine(player));
    }

    @Test
    public void stopWhileOpeningFreesThePlayer() {
        video(MEDIA);
        MediaPlayerExo player = open(new MediaPlayerExo(), MEDIA);
        player.play();
        // A stop right after play, before any looper time, drops the engine at once, and the
        // player never becomes ready afterwards.
        player.stop();
        assertNull(engine(player));
        idle(10);
        assertFalse(player.isReady());
        assertFalse(player.isPlaying());
    }

    @Test
    public void keepsTimeAndReportsItEvery265ms() {
        MediaPlayerExo player = playing();
        assertEquals(3000, player.duration());
        player.setPosition(0.5f);
        // 0.5 of the 3000 ms duration is 1500 ms, which is read back at once.
        assertEquals(1500, player.getTime());
        assertEquals(0.5f, player.getPosition(), 0.001f);
        player.setTime(1000);
        player.onUpdate();
        // Clears whatever the update right after the seek reported, so only later reports are
        // checked.
        events.clear();
        idle(265);
        player.onUpdate();
        // 265 ms after that update, onUpdate reports nothing.
        assertTrue(events.isEmpty());
        idle(1);
        player.onUpdate();
        // One more ms makes 266, so the update reports time 1000 + 266 = 1266 and position 1266 /
        // 3000 ≈ 0.422; a report needs more than 265 ms since the last one.
        assertEquals(Arrays.asList("PositionChanged " + 1266 / 3000f, "TimeChanged 1266"), events);
    }

    @Test
    public void volumeAndRate() {
        MediaPlayerExo player = playing();
        player.setVolume(40);
        assertEquals(40, player.getVolume());
        // Volume 40 of 100 reaches the engine as 0.4.
        assertEquals(0.4f, (float) getField(engine(player), "mVolume"), 0.001f);
        player.setPlaybackRate(0.5f);
        assertEquals(0.5f, player.getPlaybackRate(), 0f);
        long time = player.getTime();
        idle(1000);
        // At half rate, 1000 ms of looper time move playback by 500 ms.
        assertEquals(time + 500, player.getTime());
    }

    @Test
    public void listsAndSelectsTracks() {
        track(MEDIA, MediaFormat.createSubtitleFormat("text/vtt", "eng"), 100);
        // The three subtitle tracks are a plain English one, a German one that is default and
        // forced, and a French default one; the test expects the forced one, at index 1, to be
        // selected.
        MediaFormat forced = track(MEDIA, MediaFormat.createSubtitleFormat("text/vtt", "deu"), 100);
        forced.setInteger(MediaFormat.KEY_IS_DEFAULT, 1);
        forced.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1);
        track(MEDIA, MediaFormat.createSubtitleFormat("text/vtt", "fra"), 100).setInteger(MediaFormat.KEY_IS_DEFAULT, 1);
        MediaPlayerExo player = playing();
        assertEquals(2, player.getAudioTracksLength());
        assertEquals(1, player.getAudioTrackId(1));
        // The names match buildTrackName: language, channel count and then the bitrate where one
        // is set; the French track has no bitrate, so its name ends at "6ch".
        assertEquals("eng, 2ch, 128 kbps", player.getAudioTrackName(0));
        assertEquals("fra, 6ch", player.getAudioTrackName(1));
        assertEquals(1, player.getAudioTrack());
        assertEquals(3, player.getSpuTracksLength());
        assertEquals("deu", player.getSpuTrackName(1));
        assertEquals(1, player.getSpuTrack());
        // This player refuses an outside subtitle file and returns false.
        assertFalse(player.setSubtitleFile("file:///sdcard/clip.srt"));

        SparseArray<DefaultTrackSelector.SelectionOverride> overrides =
                getField(getField(player, "mTrackSelector"), "mSelectionOverrides");
        // Id 2 is past the two audio tracks and id 3 past the three subtitle tracks, so neither
        // adds an override.
        player.setAudioTrack(2);
        player.setSpuTrack(3);
        assertEquals(0, overrides.size());
        player.setAudioTrack(1);
        player.setSpuTrack(2);
        // Overrides are keyed by renderer index, 1 for audio and 2 for text, and each one selects
        // the track whose index equals the id.
        assertEquals(1, overrides.get(1).tracks[0]);
        assertEquals(2, overrides.get(2).tracks[0]);
    }

    @Test
    public void reportsAnEngineError() {
        // No track is registered for this uri, so the engine fails and EncounteredError follows
        // Opening.
        MediaPlayerExo player = open(new MediaPlayerExo(), "file:///sdcard/missing.mp4");
        player.play();
        idle(10);
        assertEquals(Arrays.asList("Opening", "EncounteredError"), events);
    }
}
