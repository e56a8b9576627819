/*
 * Serves the UI library calls that exist here and builds placeholder libraries for widgets that do
 * not. Only Alert does any work: it reads the message from the config table and shows a one-button
 * dialog over the current activity on the main thread. Every other name, and any Alert call
 * without a table, does nothing and returns null.
 */
package com.solvavo.api;

import android.app.Activity;
import android.app.AlertDialog;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Serves "Alert" (an AlertDialog with the config's message) and hands out the widget libraries. No
 * widget of the form, picker or image kinds exists in this code, so theirs refuse every call.
 */
public class LibraryFactory implements Library {

    @Override
    public Object[] execute(String name, Object[] args) {
        if ("Alert".equals(name) && args.length > 0 && args[0] instanceof LuaTable) {
            // String.valueOf turns whatever getTable gives for the message key into text before
            // the hop to the main thread.
            final String message = String.valueOf(((LuaTable) args[0]).getTable(AlertKeys.MESSAGE));
            KonyMain.runOnMainThread(() -> {
                Activity activity = KonyMain.getActContext();
                // If there is no activity yet, the alert is dropped silently.
                if (activity != null) {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }
        return null;
    }

    public static Library getFormLibrary() {
        return missingWidget("Form");
    }

    public static Library createPickerViewLibrary() {
        return missingWidget("PickerView");
    }

    public static Library getImageLibrary() {
        return missingWidget("Image");
    }

    /** The browser widget's library: each call goes to the BrowserWidget at args[0]. */
    public static Library createBrowserLibrary() {
        return BrowserWidget::execute;
    }

    /** A library that refuses every call with a LuaError naming the missing widget. */
    static Library missingWidget(final String widget) {
        return (name, args) -> {
            // For missingWidget("Form") and a call named show, the message reads:
            // kony.ui.Form.show: no Form widget exists in this runtime.
            throw new LuaError(100, "Error", "kony.ui." + widget + "." + name
                    + ": no " + widget + " widget exists in this runtime");
        };
    }
}
