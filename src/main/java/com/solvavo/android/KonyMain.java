package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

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

    private static Context appContext;
    private static KonyMain activity;
    private static Handler mainHandler;
    private static KonyJavaScriptVM vm;
    private static Function uncaughtExceptionHandler;
    private static final List<KonyActivityLifeCycleListener> lifeCycleListeners = new ArrayList<>();

    static void onNewProcess(Context context) {
        appContext = context;
        vm = null;
        uncaughtExceptionHandler = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        mTargetSDKVersion = getApplicationInfo().targetSdkVersion;
        getMainHandler();
        for (KonyActivityLifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onCreate(savedInstanceState);
        }
        if (vm == null) {
            vm = new KonyJavaScriptVM();
            JSLibraryRegistry.registerAll(vm, appContext);
            vm.runApp(KonyJavaScriptSource.getInstance());
        }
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
                    if (msg.what == 1 && msg.obj instanceof Function) {
                        Bundle data = msg.getData();
                        List<Object> args = new ArrayList<>();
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
        getMainHandler().post(runnable);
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
