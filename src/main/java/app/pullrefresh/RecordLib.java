/*
 * Routes script calls on a kony.media Record instance to startRecording, stopRecording or
 * releaseMedia on the Java object passed as args[0]. Null or empty args return null before
 * dispatch, and an unmatched name does nothing. These calls read no further arguments and always
 * return null.
 */
package app.pullrefresh;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class RecordLib extends JSLibrary {

    private static String[] methodNames = {"startRecording", "stopRecording", "releaseMedia"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object createInstance(final Object[] params, final long objectId) {
        // Creates the Java recorder behind each script Record from the creation parameters and the
        // object id.
        return new Record(params, objectId);
    }

    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
        KonyApplication.getLogger().log(1, "jSRecordLIb", " ENTER kony.media.record" + methodName);
        Record record = null;
        if (args != null && args.length != 0) {
            // A value that is not a Record fails this cast with ClassCastException.
            record = (Record) args[0];
        }

        if (record == null) {
            KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" + methodName + " via recorder object is null");
            return null;
        }
        // Interned so the literal comparisons below can use ==.
        final String method = methodName.intern();
        if (method == "startRecording") {
            record.startRecording();
            KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" + methodName);
        } else if (method == "stopRecording") {
            record.stopRecording();
            KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" + methodName);
        } else if (method == "releaseMedia") {
            record.releaseMedia();
            KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" + methodName);
        }
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.media";
    }
}
