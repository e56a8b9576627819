/*
 * Plays one audio source for the script and reports progress, completion and failure. The
 * constructor prepares the player synchronously. play asks for audio focus, then start begins
 * playback and a one-second tick on the main handler that lasts only while the player plays.
 * onCompletion counts down the repeats, and focus is given up by onError, stop, releaseMedia and
 * the last completion.
 */
package app.pullrefresh;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.IOException;

/**
 * kony.media.Media: plays a kony.io.File or a URI through MediaPlayer, holding audio focus while it
 * plays. onProgress gets the position in seconds every second of play, onCompleted comes after the
 * last repeat and onFailed gets the reason; all through KonyMain's main handler.
 */
public final class Media extends KonyJSObject implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener, Runnable {
    private static final int PROGRESS_INTERVAL = 1000;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = KonyMain.getMainHandler();
    private Object onProgress;
    private Object onCompleted;
    private Object onFailed;
    /**
     * Plays still to go, with -1 for no limit; set by play and counted down in onCompletion.
     */
    private int playsLeft;

    public Media(Object[] params, long handle) {
        setJSObject(handle);
        final Context context = KonyMain.getAppContext();
        new AudioFocus(context);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (params[0] instanceof KonyFile) {
                player.setDataSource(((KonyFile) params[0]).getPath());
            } else {
                player.setDataSource(context, Uri.parse((String) params[0]));
            }
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // The player is released before throwing, so a Media that fails to open holds no
            // player.
            player.release();
            throw new LuaError(100, "Error", "Media can't be opened: " + e.getMessage());
        }
    }

    /** Plays repeatCount times in all; -1 repeats until stopped. */
    public void play(int repeatCount) {
        if (!AudioFocus.requestFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            KonyMain.postCallback(onFailed, "Audio focus not granted");
            return;
        }
        // Each play resets the count, so playing again after a pause starts the repeats over.
        playsLeft = repeatCount;
        start();
    }

    private void start() {
        player.start();
        // Removing first keeps a single tick chain when start runs again for a repeat.
        handler.removeCallbacks(this);
        handler.postDelayed(this, PROGRESS_INTERVAL);
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops and goes back to the start, giving up audio focus. */
    public void stop() {
        pause();
        player.seekTo(0);
        AudioFocus.abandonFocus(this);
    }

    public void seek(int seconds) {
        player.seekTo(seconds * 1000);
    }

    public void releaseMedia() {
        handler.removeCallbacks(this);
        AudioFocus.abandonFocus(this);
        player.release();
    }

    public void setCallbacks(Object onProgress, Object onCompleted, Object onFailed) {
        this.onProgress = onProgress;
        this.onCompleted = onCompleted;
        this.onFailed = onFailed;
    }

    /** The progress tick, while it plays. */
    @Override
    public void run() {
        if (player.isPlaying()) {
            // Milliseconds to seconds: 2500 becomes 2.5.
            KonyMain.postCallback(onProgress, player.getCurrentPosition() / 1000.0);
            // The tick reposts itself only while playing, so a pause or stop ends the chain.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The count includes the play just finished: with play(2), the first completion leaves 1
        // and restarts, and the second leaves 0 and reports onCompleted; play(1) or play(0)
        // reports after one play.
        if (playsLeft == -1 || --playsLeft > 0) {
            start();
        } else {
            AudioFocus.abandonFocus(this);
            KonyMain.postCallback(onCompleted);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(this);
        AudioFocus.abandonFocus(this);
        KonyMain.postCallback(onFailed, "Media error " + what + ", " + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Another app took the audio: playing pauses. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss codes are negative; regaining focus doesn't resume playback.
        if (focusChange < 0) {
            pause();
        }
    }
}
