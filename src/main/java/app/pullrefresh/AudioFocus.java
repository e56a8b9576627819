package app.pullrefresh;

import android.content.Context;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

/*
 * Requests and abandons audio focus through a shared AudioManager.
 */
public final class AudioFocus {

    private static AudioManager audioManager;

    /**
     * Each construction replaces the shared static manager, so the static methods use whichever
     * instance was created last.
     */
    public AudioFocus(final Context ctx) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /*
     * Requests permanent focus on the music stream; the stream type and duration arguments are not used.
     */
    public static boolean requestFocus(final AudioManager.OnAudioFocusChangeListener listen, final int streamtype, final int duration) {
        // An instance must have been constructed first, because audioManager stays null until
        // then.
        final int result = audioManager.requestAudioFocus(listen, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus received");
            return true;
        } else {
            KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus not received");
            return false;
        }

    }

    /**
     * Abandons audio focus for the given listener.
     */
    public static void abandonFocus(final AudioManager.OnAudioFocusChangeListener listener) {
        // Before any construction there is nothing to abandon, so this returns quietly.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }

    }

}
