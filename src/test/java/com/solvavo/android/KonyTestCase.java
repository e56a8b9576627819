/*
 * Base for the Robolectric tests. startApp installs the main script and its child sources before
 * building and setting up KonyMain, then drains the main looper. js evaluates in the VM that
 * KonyMain holds, so it is only meaningful after startApp. controller is kept so a test can drive
 * later lifecycle steps such as destroy.
 */
package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.js.appsrc.AppJavaScriptSource;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program as it starts on a device: KonyMain runs the app's JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KonyTestCase {
    protected ActivityController<KonyMain> controller;

    /** Starts KonyMain with the app's main script and its child sources (name, source, ...). */
    protected KonyMain startApp(String app, String... children) {
        AppJavaScriptSource.use(app, children);
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        idle();
        return controller.get();
    }

    /** Runs what is waiting on the main thread (callbacks, dialogs). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A script expression's value in the app's VM, as the libraries see it. */
    protected static Object js(String expression) {
        return KonyMain.getVM().evaluate(expression, "test");
    }
}
