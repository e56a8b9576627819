/*
 * Extends the VM with entry points that take script text from KonyJavaScriptSource and run it
 * through runScript, turning failures into reports or listener callbacks.
 */
package com.solvavo.vmintf;

import android.text.TextUtils;

import com.solvavo.android.JSErrorReporter;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.vm.KonyJSException;

/**
 * The app's VM: runs the app's JavaScript and the child sources that importScripts and require load.
 */
public class KonyJavaScriptVM extends KonyJSVM {

    /** Told how a loaded script went: status 0 when it ran, 1 when it was not found or failed. */
    public interface CompileListener {
        void onFileCompiled(String fileName, int status, KonyJSException excp);
    }

    /** Runs the app's main source; an error that escapes it goes to JSErrorReporter. */
    public void runApp(KonyJavaScriptSource source) {
        String[] parts = source.getSource();
        if (parts != null) {
            // A source without a name is reported as app.js. The parts are joined with newlines,
            // so reported line numbers count across all parts.
            String name = source.getSourceName() == null ? "app.js" : source.getSourceName();
            KonyJSException error = runScript(TextUtils.join("\n", parts), name);
            if (error != null) {
                JSErrorReporter.getInstance().reportError(1, name, error);
            }
        }
    }

    /**
     * Loads the app's child source of that name through the given loader function ("require") and
     * runs it.
     */
    public void executeScript(String function, String fileName, CompileListener listener) {
        KonyJavaScriptSource app = KonyJavaScriptSource.getInstance();
        // Searches the app's child sources in order; the first whose name equals fileName runs,
        // and the listener is told once.
        for (int i = 0; i < app.getSourceCount(); i++) {
            KonyJavaScriptSource child = app.getSource(i);
            if (child != null && fileName.equals(child.getSourceName())) {
                KonyJSException error = runScript(TextUtils.join("\n", child.getSource()), fileName);
                listener.onFileCompiled(fileName, error == null ? 0 : 1, error);
                return;
            }
        }
        String message = function + ": no script " + fileName;
        listener.onFileCompiled(fileName, 1, new KonyJSException(message, fileName, 0, newError("Error", message)));
    }
}
