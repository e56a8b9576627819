/*
 * Funnels script errors to one place: each is logged at error level with its status and file, then
 * passed to the uncaught-exception handler that KonyMain holds, if there is one.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;

/**
 * Where script errors end: logged, then handed to the kony.lang uncaught-exception handler if the app
 * set one.
 */
public final class JSErrorReporter {
    private static final JSErrorReporter instance = new JSErrorReporter();
    private boolean reporting;

    public static JSErrorReporter getInstance() {
        return instance;
    }

    public void reportError(int status, String fileName, KonyJSException error) {
        KonyApplication.getLogger().log(2, "JSErrorReporter",
                "status=" + status + " file=" + fileName + " error=" + error);
        Function handler = KonyMain.getUncaughtExceptionHandler();
        // An error thrown by the handler itself is only logged.
        if (handler != null && !reporting) {
            reporting = true;
            try {
                // The handler gets the error's own script value when it has one, otherwise only
                // its message text.
                handler.execute(error.getError() != null ? error.getError() : error.getMessage());
            } finally {
                // This is cleared in finally, so a handler that throws still leaves the next
                // report free to reach it.
                reporting = false;
            }
        }
    }
}
