/*
 * Dispatches script calls on a kony.media Media instance to the matching Java method, after
 * converting and checking arguments. execute expects the Media object itself as args[0], with any
 * parameters after it; a missing receiver ends the call with null before any dispatch. Numeric
 * parameters go through CommonUtil.convertToType, are cast to Double and truncated to int, and bad
 * parameters raise LuaError code 100. Every return path yields null, so these calls give the
 * script no value.
 */
package app.pullrefresh;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaLib extends JSLibrary {

    /**
     * Names advertised through getMethods; each has a branch in execute, and a name outside this
     * list falls through every branch and returns null.
     */
    private static String[] methodNames = {"play", "pause", "stop", "seek", "releaseMedia", "setCallbacks"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object createInstance(final Object[] params, final long objectId) {
        // Builds the Java object behind each script-side Media, passing on the creation parameters
        // and the object id.
        return new Media(params, objectId);
    }

    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
        KonyApplication.getLogger().log(1, "JSMediaLib", " ENTER kony.media." + methodName);
        Media mediaObj = null;
        if (args != null && args.length != 0) {
            // args[0] is the receiver; a value that is not a Media fails this cast with
            // ClassCastException rather than a LuaError.
            mediaObj = (Media) args[0];
        }

        if (mediaObj == null) {
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName + "via null mediaserver");
            return null;
        }

        int repeatCount;


        // Interned so the == comparisons against literals below work.
        final String method = methodName.intern();

        if (method == "play") {
            // An absent, null or nil count goes to the else branch, which plays once.
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                final Object count = CommonUtil.convertToType(args[1], 1);
                if (count == null) {
                    KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName + "via exception expected double");
                    throw new LuaError(100, "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");

                }
                // intValue truncates toward zero: 2.9 plays with count 2, and -0.5 becomes 0,
                // which is not negative and so reaches play as 0.
                repeatCount = ((Double) count).intValue();
                // Any negative count means repeat indefinitely
                if (repeatCount < 0) {
                    repeatCount = -1;
                }
                mediaObj.play(repeatCount);
                KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);
            } else {
                repeatCount = 1;
                mediaObj.play(repeatCount);
            }

        } else if (method == "pause") {
            mediaObj.pause();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);

        } else if (method == "stop") {
            mediaObj.stop();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);

        } else if (method == "seek") {
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                final Object position = CommonUtil.convertToType(args[1], 1);
                if (position == null) {
                    KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName + "via exception expected double");
                    throw new LuaError(100, "Error", "Invalid position Object  passed to seek,Expected:Type-Double");

                }
                // Truncated like the repeat count, so 12.8 seeks to 12; no range check is done
                // here, so a negative position reaches Media.seek as given.
                final int seekPosition = ((Double) position).intValue();
                mediaObj.seek(seekPosition);
                KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);
            } else {
                KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName + "via exception seek position not passed");
                // Unlike play, seek has no default, so an absent or nil position is an error.
                throw new LuaError(100, "Error", "Seek Seconds not  passed to seek API");
            }
        } else if (method == "releaseMedia") {
            mediaObj.releaseMedia();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);

        } else if (method == "setCallbacks") {
            // Without a LuaTable as the second argument, this call does nothing and still returns
            // null.
            if (args.length > 1 && args[1] != null && args[1] instanceof LuaTable) {
                final LuaTable callbacks = (LuaTable) args[1];
                final Object onProgress = callbacks.getTable("onProgressCallBack");
                final Object onComplete = callbacks.getTable("onMediaCompleted");
                final Object onFailure = callbacks.getTable("onMediaFailed");

                // A LuaNil.nil value is accepted, so any of the three callbacks can be left out;
                // such values are passed on to setCallbacks as they are.
                if ((onProgress != LuaNil.nil) && (!(onProgress instanceof Function))) {
                    throw new LuaError(100, "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");

                }

                if ((onComplete != LuaNil.nil) && (!(onComplete instanceof Function))) {
                    throw new LuaError(100, "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                }

                if ((onFailure != LuaNil.nil) && (!(onFailure instanceof Function))) {
                    throw new LuaError(100, "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
                }
                mediaObj.setCallbacks(onProgress, onComplete, onFailure);
                KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + methodName);
            }
        }

        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.media";
    }
}
