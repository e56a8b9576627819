/*
 * Exposes createFromFile, createFromUri and record to script code. Each checks the type of the
 * first argument, and record also checks its optional callback table, before asking KonyJSVM to
 * build a kony.media.Media or kony.media.Record object from the full argument array. Bad input
 * raises LuaError with code 100. Otherwise the result is a one-element array holding the new
 * object, or null when no arguments were given or the name matched no branch.
 */
package app.pullrefresh;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaFactoryLib extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return null;
    }

    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
        // Interning lets the branches below compare with == against string literals, which the JVM
        // interns, so each test is an identity check rather than a call to equals.
        final String method = methodName.intern();
        KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " ENTER kony.media." + methodName);

        // Stays null when args is null or empty, or when the method name matches no branch, so the
        // caller still gets a one-element array, holding null.
        KonyJSObject retVal = null;

        if (method == "createFromFile") {
            if (args != null && args.length != 0) {
                // The first argument must be a com.solvavo.api.io.KonyFile. The whole args array, extras
                // included, is handed to the Media constructor.
                if (args[0] == null || !(args[0] instanceof com.solvavo.api.io.KonyFile)) {
                    throw new LuaError(100, "Error", "Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
                }
                retVal = (Media) KonyJSVM.createJSObject("kony.media.Media", args);

            }
            KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + methodName);
        } else if (method == "createFromUri") {
            if (args != null && args.length != 0) {
                if (args[0] == null || !(args[0] instanceof String)) {
                    throw new LuaError(100, "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
                }
                retVal = (Media) KonyJSVM.createJSObject("kony.media.Media", args);
            }
            KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + methodName);
        } else if (method == "record") {
            if (args != null && args.length != 0) {
                if (args[0] == null || !(args[0] instanceof com.solvavo.api.io.KonyFile)) {
                    throw new LuaError(100, "Error", "Input is null or Invalid input type passed to record,Expected:Type KonyFile");
                }
                if (args.length > 1) {
                    // Callbacks are checked only when the second argument is a LuaTable; a missing
                    // or non-table second argument skips this check and the Record is still
                    // created.
                    if (args[1] != null && args[1] instanceof LuaTable) {
                        final LuaTable callbacks = (LuaTable) args[1];
                        final Object onSuccess = callbacks.getTable("onSuccess");
                        final Object onFailure = callbacks.getTable("onFailure");


                        // A value of LuaNil.nil passes, so either callback may be left out; only a
                        // present value that is not a Function is rejected, for example onSuccess
                        // set to 5 raises code 100.
                        if ((onSuccess != LuaNil.nil) && (!(onSuccess instanceof Function))) {
                            throw new LuaError(100, "Error", "onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");

                        }

                        if ((onFailure != LuaNil.nil) && (!(onFailure instanceof Function))) {
                            throw new LuaError(100, "Error", "OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
                        }
                    }
                }

                retVal = (Record) KonyJSVM.createJSObject("kony.media.Record", args);
            }
            KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + methodName);
        }

        return new Object[]{retVal};
    }
}
