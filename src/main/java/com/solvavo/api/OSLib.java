/*
 * Answers kony.os calls by name, using Android system services, the package manager and the app
 * context's resources, and wraps each result in a one-element array. Names it does not know, and
 * calls that have no result, return null. Numbers go back as doubles. A single BroadcastReceiver
 * field lets a script keep at most one battery listener: registering replaces it, and
 * unregistering removes it.
 */
package com.solvavo.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.NumberFormat;
import java.util.UUID;

/**
 * kony.os from the device, through Android's own classes. Battery changes reach the registered
 * callback through KonyMain's main handler as a table of batterylevel and batterystate.
 */
public final class OSLib implements Library {
    /**
     * The current battery listener, or null; only registerBatteryService sets it and only
     * unregisterBatteryService clears it.
     */
    private BroadcastReceiver batteryReceiver;

    @Override
    public Object[] execute(String name, Object[] args) {
        Context context = KonyMain.getAppContext();
        switch (name.intern()) {
            case "toNumber":
                // A missing argument is converted as null, and a null result becomes LuaNil.nil so
                // the script sees nil.
                return new Object[]{nilIfNull(CommonUtil.convertToType(args.length > 0 ? args[0] : null, 1))};
            case "toCurrency": {
                Object amount = CommonUtil.convertToType(args.length > 0 ? args[0] : null, 1);
                // The amount is formatted for the first locale of the current configuration; an
                // amount the conversion cannot produce gives nil.
                return new Object[]{amount == null ? LuaNil.nil : NumberFormat.getCurrencyInstance(
                        context.getResources().getConfiguration().getLocales().get(0)).format(amount)};
            }
            case "freeMemory": {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
                // availMem is a byte count, sent as a double.
                return new Object[]{(double) memory.availMem};
            }
            case "userAgent":
                return new Object[]{WebSettings.getDefaultUserAgent(context)};
            case "deviceInfo": {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Sized for the eight keys set below.
                LuaTable info = new LuaTable(0, 8);
                info.setTable("name", "android");
                info.setTable("model", Build.MODEL);
                info.setTable("manufacturer", Build.MANUFACTURER);
                info.setTable("version", Build.VERSION.RELEASE);
                info.setTable("APILevel", (double) Build.VERSION.SDK_INT);
                info.setTable("deviceWidth", (double) metrics.widthPixels);
                info.setTable("deviceHeight", (double) metrics.heightPixels);
                info.setTable("density", (double) metrics.densityDpi);
                return new Object[]{info};
            }
            case "platform": {
                PackageManager pm = context.getPackageManager();
                LuaTable platform = new LuaTable(0, 5);
                platform.setTable("hasgps", pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
                platform.setTable("hascamera", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
                platform.setTable("hastouchsupport", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
                // Orientation support needs both the portrait and the landscape feature.
                platform.setTable("hasorientationsupport", pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
                        && pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE));
                platform.setTable("hasaccelerometer", pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
                return new Object[]{platform};
            }
            case "getDeviceCurrentOrientation":
                // Any orientation other than landscape, including undefined, reports portrait.
                return new Object[]{context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"};
            case "loadLibrary":
                if (args.length == 0 || !(args[0] instanceof String)) {
                    // A missing or non-string name raises LuaError 101, and a load failure is
                    // turned into the same code with the linker's message.
                    throw new LuaError(101, "Error", "Invalid type of arguments to loadLibrary()");
                }
                try {
                    System.loadLibrary((String) args[0]);
                } catch (UnsatisfiedLinkError e) {
                    throw new LuaError(101, "Error", e.getMessage());
                }
                return null;
            case "gc":
                // This only asks the runtime to collect, and the script gets no result.
                Runtime.getRuntime().gc();
                return null;
            case "getBatteryLevel":
                // Each call reads the sticky battery broadcast afresh, so no listener is needed.
                return new Object[]{batteryLevel(batteryStatus(context))};
            case "getBatteryState":
                return new Object[]{batteryState(batteryStatus(context))};
            case "registerBatteryService":
                if (args.length == 0 || !(args[0] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of arguments to registerBatteryService()");
                }
                registerBatteryService(context, (Function) args[0]);
                return null;
            case "unregisterBatteryService":
                if (batteryReceiver != null) {
                    // A second call finds the field null and does nothing.
                    context.unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                }
                return null;
            case "createUUID":
                return new Object[]{UUID.randomUUID().toString()};
            case "getDeviceId":
                // ANDROID_ID can be null, and then the script gets nil.
                return new Object[]{nilIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))};
            case "getOpenGlESVersion":
                // The reported OpenGL ES version goes back as text.
                return new Object[]{((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo().getGlEsVersion()};
            default:
                return null;
        }
    }

    /**
     * Maps Java null to the VM's nil value.
     */
    private static Object nilIfNull(Object value) {
        return value == null ? LuaNil.nil : value;
    }

    /** The last battery broadcast, which the system keeps (sticky); null before the first. */
    private static Intent batteryStatus(Context context) {
        // With a null receiver nothing is registered; the call only returns the sticky intent.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The charge in percent; -1 when unknown. */
    private static double batteryLevel(Intent status) {
        int level = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For level 45 and scale 50 this gives 90.0. A missing extra, or a scale of 0, gives -1
        // instead of dividing by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100.0 / scale;
    }

    /** BatteryManager's BATTERY_STATUS_* value. */
    private static double batteryState(Intent status) {
        // A missing intent and a missing status extra both report BATTERY_STATUS_UNKNOWN.
        return status == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : status.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    private void registerBatteryService(Context context, final Function callback) {
        // Any earlier listener is removed first, so two registrations never leave two receivers
        // running.
        execute("unregisterBatteryService", new Object[0]);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast is turned into a fresh two-key table.
                LuaTable info = new LuaTable(0, 2);
                info.setTable("batterylevel", batteryLevel(intent));
                info.setTable("batterystate", batteryState(intent));
                // This goes through postCallback like every other script call here, so the table
                // must be Serializable.
                KonyMain.postCallback(callback, info);
            }
        };
        // Registering for this sticky action also hands the receiver the current battery intent
        // right away, so the script gets a first report without waiting for a change.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
