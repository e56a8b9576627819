/*
 * Makes no assertions. It loads the app directory named by the system property app (default
 * example) and starts KonyMain against it. It then drains the main looper and prints the message
 * text of every alert dialog shown, one ALERT line each.
 */
package com.solvavo.android;

import android.app.AlertDialog;
import android.widget.TextView;

import com.solvavo.js.appsrc.AppJavaScriptSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

/**
 * Starts the program on the example app in example/ (README: the start command) and prints what its
 * alerts show.
 */
public class ExampleApp extends KonyTestCase {

    @Test
    public void start() throws Exception {
        AppJavaScriptSource.load(Paths.get(System.getProperty("app", "example")));
        Robolectric.buildActivity(KonyMain.class).setup();
        idle();
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("ALERT: " + message.getText());
        }
    }
}
