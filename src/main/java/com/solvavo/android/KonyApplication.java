/*
 * Holds the process-wide logger and, each time a process starts, hands KonyMain the context and
 * has it drop any VM and error handler left in its static fields.
 */
package com.solvavo.android;

import android.app.Application;

/**
 * The app's Application: a new one means a new app process, whose first KonyMain starts the app's
 * JavaScript.
 */
public class KonyApplication extends Application {
    private static final KonyLogger logger = new KonyLogger();

    public static KonyLogger getLogger() {
        return logger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KonyMain.onNewProcess(this);
    }
}
