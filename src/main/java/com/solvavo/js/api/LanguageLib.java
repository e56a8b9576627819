/*
 * Lets scripts set and read the global uncaught-exception handler held by KonyMain. Entry and exit
 * are logged around each call.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class LanguageLib extends JSLibrary {
    public LanguageLib() {
        super();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        KonyApplication.getLogger().log(1, "JSLanguageLib", " ENTER kony.lang." + methodName);
        methodName = methodName.intern();
        if(methodName ==  "setUncaughtExceptionHandler") {
            if(args != null && args.length > 0) {
                // A null or LuaNil argument clears the handler and a Function installs it. Any
                // other value, or no argument at all, leaves the current handler untouched.
                if(args[0] == null || args[0] == LuaNil.nil) {
                    KonyMain.setUncaughtExceptionHandler(null);
                }
                else if((args[0] instanceof Function)) {
                    KonyMain.setUncaughtExceptionHandler(((Function)args[0]));
                }
            }

            KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
            return result;
        }

        if(methodName ==  "getUncaughtExceptionHandler") {
            Function handler = KonyMain.getUncaughtExceptionHandler();
            // When no handler is set, null is returned instead of a one-element array.
            if(handler != null) {
                KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
                return new Object[]{handler};
            }

            KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
            return result;
        }

        // Unknown names return null without writing an exit log entry.
        return result;
    }

    public final String getNameSpace() {
        return "kony.lang";
    }
}
