/*
 * Holds the process-wide runtime state in static fields: the app context, the current activity,
 * the JavaScript VM and the script's uncaught-exception handler. The first activity created after
 * onNewProcess builds the VM, registers every library and starts the app script. Later activities
 * in the same process only refresh the context fields and notify listeners. Other threads reach
 * script code through postCallback, which packs the arguments into a Bundle and sends a message
 * that the main-thread handler turns back into a Function call.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.pullrefresh.PermissionManager;

import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: creates the VM once per app process, registers the libraries and runs the
 * app's JavaScript. Its main handler runs script callbacks: what 1, the Function in obj, its
 * arguments in the data Bundle as key0, key1, ...
 */
public class KonyMain extends FragmentActivity {
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static int mTargetSDKVersion;
    public static boolean debuggerDialogDismissed;

    private static Context appContext;
    private static KonyMain activity;
    private static Handler mainHandler;
    private static KonyJavaScriptVM vm;
    private static Function uncaughtExceptionHandler;
    private static final List<KonyActivityLifeCycleListener> lifeCycleListeners = new ArrayList<>();

    /**
     * Called from KonyApplication.onCreate; clearing vm makes the next onCreate build and start a
     * fresh VM.
     */
    static void onNewProcess(Context context) {
        appContext = context;
        vm = null;
        uncaughtExceptionHandler = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new activity replaces this field, so getActContext returns the most recently
        // created one.
        activity = this;
        appContext = getApplicationContext();
        mTargetSDKVersion = getApplicationInfo().targetSdkVersion;
        // Makes sure the main handler exists before the script starts.
        getMainHandler();
        // The loop runs over a copy, so a listener that registers another listener during onCreate
        // does not break it.
        for (KonyActivityLifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onCreate(savedInstanceState);
        }
        if (vm == null) {
            vm = new KonyJavaScriptVM();
            JSLibraryRegistry.registerAll(vm, appContext);
            // The runnable captures this VM object, so it starts the VM made here even if the
            // static field is replaced before it runs.
            final KonyJavaScriptVM started = vm;
            Runnable app = () -> started.runApp(KonyJavaScriptSource.getInstance());
            // A debuggable app waits for a debugger first, unless the user cancels.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                DebuggerWaitControl.askForPort(this, app);
            } else {
                app.run();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static KonyJSVM getVM() {
        return vm;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getActContext() {
        return activity;
    }

    public static Activity getActivityContext() {
        return activity;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with any other what, or with an obj that is not a Function, are
                    // ignored.
                    if (msg.what == 1 && msg.obj instanceof Function) {
                        Bundle data = msg.getData();
                        List<Object> args = new ArrayList<>();
                        // Arguments are read from key0 upward until the first missing key. A
                        // Bundle holding key0 and key1 gives a two-element array, and a gap at
                        // key1 would drop key2 as well.
                        for (int i = 0; data.containsKey("key" + i); i++) {
                            args.add(data.get("key" + i));
                        }
                        ((Function) msg.obj).execute(args.toArray());
                    }
                }
            };
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static void runOnMainThread(Runnable runnable) {
        // This always posts, so even on the main thread the runnable runs later rather than
        // inline.
        getMainHandler().post(runnable);
    }

    /** Has the main handler call the script function with the (Serializable) arguments; not a function: nothing. */
    public static void postCallback(Object callback, Object... args) {
        if (callback instanceof Function) {
            Bundle data = new Bundle(args.length);
            for (int i = 0; i < args.length; i++) {
                // Every argument must be Serializable; otherwise the cast throws
                // ClassCastException before any message is sent.
                data.putSerializable("key" + i, (Serializable) args[i]);
            }
            // A what of 1 with the Function as obj is the only form that handleMessage acts on.
            Message msg = Message.obtain(getMainHandler(), 1, callback);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    public static void setUncaughtExceptionHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        lifeCycleListeners.add(listener);
    }
}
