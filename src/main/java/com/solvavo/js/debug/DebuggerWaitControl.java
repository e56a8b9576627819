/*
 * Keeps one debuggable start in static state. askForPort records the app's start runnable and
 * shows a numeric port dialog; the field and its generated id are kept statically so the entered
 * port can be read back. onPortEntered shows a cancellable waiting dialog and creates a
 * JSDebugAgent whose commands go to an Inspector made on connect. It then starts the agent on its
 * own thread and posts the app runnable to the main thread once start returns. waitCancelled only
 * chooses the log message, and hide dismisses the waiting dialog.
 */
package com.solvavo.js.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * The debuggable start: asks for a port, starts the debug agent on it and waits, behind a dialog,
 * until a debugger connects and says Runtime.runIfWaitingForDebugger. Then, or when the user cancels,
 * the app's JavaScript runs.
 */
public final class DebuggerWaitControl {
    /**
     * Replaced on each askForPort call, so only the latest start request is kept.
     */
    static DebuggerWaitControl debugHandler;
    static View portDialogView;
    static int portFieldId;
    static int port;
    static JSDebugAgent agent;
    /**
     * volatile because it is read on the JSDebugAgent thread after start returns.
     */
    private static volatile boolean waitCancelled;
    private static AlertDialog waitDialog;

    private final Runnable app;

    private DebuggerWaitControl(Runnable app) {
        this.app = app;
    }

    /** Shows the port dialog; app runs the app's JavaScript, on the main thread, once the wait ends. */
    public static void askForPort(Activity activity, Runnable app) {
        debugHandler = new DebuggerWaitControl(app);
        // Reset for each start so a cancel from an earlier attempt doesn't change this one's log
        // message.
        waitCancelled = false;
        EditText field = new EditText(activity);
        // A fresh view id is generated and kept in portFieldId next to the view, so the field can
        // be found again from portDialogView.
        field.setId(portFieldId = View.generateViewId());
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        portDialogView = field;
        new AlertDialog.Builder(activity).setTitle("Debugger port").setView(field)
                .setPositiveButton(android.R.string.ok, new PortClickListener())
                .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                .setOnCancelListener(new CancelCancelListener()).show();
    }

    static void setWaitCancelled(boolean cancelled) {
        waitCancelled = cancelled;
    }

    /** Hides the waiting dialog once a debugger is connected. */
    static void hide() {
        // A second call finds waitDialog null and does nothing.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /** No debugger: the app runs. */
    void onCancel() {
        // Runs the app directly on the caller's thread without starting an agent.
        app.run();
    }

    void onPortEntered(int port) {
        // The waiting dialog is kept in waitDialog so hide can dismiss it once a debugger
        // connects.
        waitDialog = new AlertDialog.Builder(KonyMain.getActContext())
                .setMessage("Waiting for a debugger on port " + port)
                .setNegativeButton(android.R.string.cancel, new ConnectClickListener())
                .setOnCancelListener(new DisconnectCancelListener()).show();
        // The engine's inspector is a stand-in that evaluates in the app's VM.
        final JSDebugAgent started = agent = new JSDebugAgent(port) {
            // sendCommand reads this once into a local, so a disconnect after the null check can't
            // leave it calling dispatch on null.
            private volatile Inspector inspector;

            @Override
            public void connect() {
                inspector = new Inspector(this);
            }

            @Override
            public void disconnect() {
                inspector = null;
            }

            @Override
            public void sendCommand(String command) {
                Inspector connected = inspector;
                if (connected != null) {
                    // Commands that arrive while no debugger is connected are dropped.
                    connected.dispatch(command);
                }
            }
        };
        new Thread(() -> {
            // The app runnable runs only after start returns, and it is posted to the main thread
            // because this is a background thread.
            started.start();
            KonyApplication.getLogger().log(3, "DebuggerWaitControl",
                    waitCancelled ? "The app runs without the debugger" : "The app runs with the debugger");
            KonyMain.runOnMainThread(app);
        }, "JSDebugAgent").start();
    }

    void disconnectDebugger() {
        // Acts on the agent created by the most recent onPortEntered.
        agent.disconnectDebugger();
    }
}
