/*
 * Plays and records media through kony.media from app JavaScript, with Robolectric's shadow media
 * player, recorder and audio manager in place of the device. setUp registers a 2500 ms file,
 * captures each new player's shadow, and builds a prelude. The prelude's callbacks append progress
 * values, completion and failure messages to a global events list. Tests advance the main looper's
 * clock with play and compare the joined events.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/** kony.media playback and recording, run from the app's JavaScript. */
public class MediaTest extends KonyTestCase {
    private String song;
    private String prelude;
    private ShadowMediaPlayer player;
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        File base = RuntimeEnvironment.getApplication().getFilesDir();
        song = new File(base, "song.mp3").getPath();
        prelude = "var base = '" + base + "', events = [];\n"
                + "var callbacks = {onProgressCallBack: function (s) { events.push(s); },"
                + " onMediaCompleted: function () { events.push('done'); },"
                + " onMediaFailed: function (m) { events.push(m); }};\n";
        // Robolectric's MediaInfo takes the duration and the preparation delay in ms: a 2500 ms
        // track that is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2500, 0));
        // Each new player's shadow replaces the last, so player is whichever player the script
        // created most recently.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    private static void play(long millis) {
        // Advancing the main looper's clock lets playback, progress and completion run as if that
        // much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void filePlaysItsRepeatsWithProgressThenCompletes() {
        startApp(prelude + "var media = kony.media.createFromFile(new kony.io.File(base + '/song.mp3'));"
                + "media.setCallbacks(callbacks); media.play(2);");
        assertNotNull(audio.getLastAudioFocusRequest());
        // 8000 ms covers both 2500 ms passes. The expected events are progress 1 and 2 for each
        // pass, then a single done after the second pass.
        play(8000);
        assertEquals("1,2,1,2,done", js("events.join()"));
        // Focus is given up with the same listener it was requested with.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void uriPlaysForeverUntilPausedStoppedAndReleased() {
        String uri = "content://media/external/audio/media/7";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(2500, 0));
        startApp(prelude + "var media = kony.media.createFromUri('" + uri + "'); media.play(-1);");
        // 6000 ms is more than two durations, so play(-1) has looped and is still playing.
        play(6000);
        assertTrue(player.isReallyPlaying());
        js("media.pause()");
        assertFalse(player.isReallyPlaying());
        js("media.seek(1.7)");
        idle();
        assertEquals(1000, player.getCurrentPositionRaw());
        js("media.play(); media.stop()");
        idle();
        // stop rewinds to position 0 and gives up audio focus.
        assertEquals(0, player.getCurrentPositionRaw());
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        js("media.releaseMedia()");
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void failuresReachOnMediaFailed() {
        // Robolectric's arguments are offset, what and extra: error 1 with extra -1004 at 1500 ms,
        // after progress 1 has been reported.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(song)).scheduleErrorAtOffset(1500, 1, -1004);
        startApp(prelude + "var media = kony.media.createFromFile(new kony.io.File(base + '/song.mp3'));"
                + "media.setCallbacks(callbacks); media.play();");
        play(3000);
        // The next focus request fails, so the second play reports a message through onMediaFailed
        // instead of playing.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        js("media.play()");
        idle();
        assertEquals("1,Media error 1, -1004,Audio focus not granted", js("events.join()"));
    }

    @Test
    public void mediaRefusesBadArguments() {
        // Setting a data source for the path ending in x throws IOException, so creating media
        // from that file must fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song + "x"), new IOException("unreadable"));
        startApp(prelude + "var media = kony.media.createFromFile(new kony.io.File(base + '/song.mp3')), errors = [];"
                + "var file = new kony.io.File(base + '/song.mp3x');"
                + "[function () { kony.media.createFromFile(base); }, function () { kony.media.createFromUri(5); },"
                + " function () { kony.media.createFromFile(file); }, function () { kony.media.record(file, {onSuccess: 5}); },"
                + " function () { media.play('twice'); }, function () { media.seek(); },"
                + " function () { media.setCallbacks({onMediaCompleted: true}); }].forEach(function (call) {"
                + "  try { call(); errors.push('none'); } catch (e) { errors.push(e.code); } });");
        // Every bad call gives code 100: a path string for a File, a number as URI, an unreadable
        // file, a non-function onSuccess, a string repeat count, seek with no position, and a
        // non-function callback.
        assertEquals("100,100,100,100,100,100,100", js("errors.join()"));
    }

    @Test
    public void recordWritesTheFileAndReportsSuccess() throws Exception {
        startApp(prelude + "var rec = kony.media.record(new kony.io.File(base + '/memo.m4a'),"
                + " {onSuccess: function () { events.push('saved'); }, onFailure: function (m) { events.push(m); }});"
                + "rec.startRecording();");
        // js hands back the Java Record behind rec, and its private recorder field is read by
        // reflection. Renaming that field breaks this test.
        Field field = app.pullrefresh.Record.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(js("rec")));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The recorder writes to the kony.io.File's path under the files directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.m4a").getPath(), recorder.getOutputPath());
        js("rec.stopRecording(); rec.releaseMedia()");
        idle();
        // onSuccess has run once the looper drains after stopRecording.
        assertEquals("saved", js("events.join()"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
