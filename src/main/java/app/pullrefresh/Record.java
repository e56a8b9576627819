/*
 * Records microphone audio to the path of a kony.io.File and reports through optional onSuccess
 * and onFailure functions. startRecording sets up and starts the recorder, and stopRecording ends
 * the recording and reports. The recorder is reused across recordings until releaseMedia.
 */
package app.pullrefresh;

import android.media.MediaRecorder;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;

import java.io.IOException;

/**
 * kony.media.Record: records from the microphone into a kony.io.File (AAC in MPEG-4) through
 * MediaRecorder. onSuccess comes when a recording is stopped and kept, onFailure with the reason;
 * both through KonyMain's main handler.
 */
public final class Record extends KonyJSObject {
    private final MediaRecorder recorder = new MediaRecorder();
    private final String path;
    private Object onSuccess;
    private Object onFailure;

    public Record(Object[] params, long handle) {
        setJSObject(handle);
        path = ((KonyFile) params[0]).getPath();
        // Without a callbacks table, both callbacks stay null.
        if (params.length > 1 && params[1] instanceof LuaTable) {
            onSuccess = ((LuaTable) params[1]).getTable("onSuccess");
            onFailure = ((LuaTable) params[1]).getTable("onFailure");
        }
    }

    public void startRecording() {
        try {
            // reset returns the recorder to its initial state so it can be set up again after an
            // earlier recording; the setters must run in this order before prepare and start.
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            KonyMain.postCallback(onFailure, "Recording can't start: " + e.getMessage());
        }
    }

    public void stopRecording() {
        try {
            // stop throws when no valid audio was recorded, for example right after start; the
            // failure is reported and onSuccess is skipped.
            recorder.stop();
        } catch (RuntimeException e) {
            KonyMain.postCallback(onFailure, "Recording failed: " + e.getMessage());
            return;
        }
        KonyMain.postCallback(onSuccess);
    }

    public void releaseMedia() {
        recorder.release();
    }
}
