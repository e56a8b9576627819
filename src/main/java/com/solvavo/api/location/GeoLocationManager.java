/*
 * Keeps the location state for the process: one instance, a map of watches by id, and at most one
 * background PendingIntent. A script first takes an id from nextWatchId, then watchPosition fills
 * that id's Watch. For a foreground watch it starts a LocationManager listener; background watches
 * share fused-provider updates. clearWatch undoes both. Every fix becomes a position table posted
 * to the script's function on the main handler, and failures go to reportError.
 */
package com.solvavo.api.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * kony.location's positions and watches: fixes from android.location.LocationManager, handed to the
 * script's functions through KonyMain's main handler as {coords: {...}, timestamp}. A watch with
 * requireBackgroundAccess gets the fused provider's updates instead (KonyLocationUpdatesJobIntentService).
 * Config keys: enableHighAccuracy (GPS rather than network), timeout (ms, getCurrentPosition),
 * minimumTime (ms) and minimumDistance (m) between a watch's updates, requireBackgroundAccess.
 */
public final class GeoLocationManager {
    /** Error codes the error function gets with a message. */
    public static final byte mPermissionDenied = 1;
    public static final byte mPositionUnavailable = 2;
    public static final byte mTimeout = 3;
    public static final byte mPermissionDeniedWithBackground = 4;
    public static final byte mPermissionDeniedNeverAsk = 5;
    public static final byte mMissingManifestPermission = 6;
    public static final String mPermissionErrorMessage = "GeoLocation : Permission Denied";
    public static final String mManifestPermissionErrorMessage = "GeoLocation : Permission Denied : Missing "
            + Manifest.permission.ACCESS_BACKGROUND_LOCATION + " permission in AndroidManifest.xml";
    /**
     * The action of the broadcast PendingIntent that carries background updates to
     * LocationUpdateProcessor.
     */
    static final String ACTION_PROCESS_UPDATES =
            "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES";

    private static GeoLocationManager instance;
    /**
     * Counts up from 1 and is never reset, so no id is reused while the process lives.
     */
    private static long lastWatchId;
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Keyed by watch id; an entry exists from nextWatchId until clearWatch.
     */
    final Map<Long, Watch> watches = new ConcurrentHashMap<>();
    /**
     * Shared by all background watches; it is non-null while fused updates are requested.
     */
    private PendingIntent backgroundUpdates;

    /**
     * The state of one watch: the script's functions, the foreground listener (null for a
     * background watch) and the last fix delivered.
     */
    static final class Watch {
        Object successFn;
        Object errorFn;
        LocationListenerCompat listener;
        boolean background;
        Location last;
    }

    private GeoLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One per app process. */
    public static synchronized GeoLocationManager getInstance() {
        Context context = KonyMain.getAppContext();
        // A new app context, as after onNewProcess, creates a new instance, and the watches of the
        // old one are dropped.
        if (instance == null || instance.context != context) {
            instance = new GeoLocationManager(context);
        }
        return instance;
    }

    /** A new watch id, known to isWatching from now on. */
    public static synchronized long nextWatchId() {
        // This placeholder Watch has no functions; watchPosition later replaces it under the same
        // id.
        getInstance().watches.put(++lastWatchId, new Watch());
        return lastWatchId;
    }

    public boolean isWatching(long watchID) {
        return watches.containsKey(watchID);
    }

    public void getCurrentPosition(final Object successFn, final Object errorFn, LuaTable config) {
        final CancellationSignal cancel = new CancellationSignal();
        // On timeout the request is cancelled first, so a fix that still arrives later is ignored
        // by the isCanceled check.
        final Runnable onTimeout = () -> {
            cancel.cancel();
            reportError(errorFn, mTimeout, "GeoLocation : Timeout");
        };
        LocationManagerCompat.getCurrentLocation(locationManager, provider(config), cancel,
                ContextCompat.getMainExecutor(context), location -> {
                    // Whichever comes first wins: an answer removes the pending timeout, and after
                    // a timeout the cancelled flag makes the answer return early.
                    KonyMain.getMainHandler().removeCallbacks(onTimeout);
                    if (cancel.isCanceled()) {
                        return;
                    }
                    if (location == null) {
                        reportError(errorFn, mPositionUnavailable, "GeoLocation : Position Unavailable");
                    } else {
                        KonyMain.postCallback(successFn, toPosition(location));
                    }
                });
        // With a timeout of 5000 the error comes after 5 s without a fix. A missing timeout, a
        // value that is not a number, or 0 sets no timer.
        long timeout = (long) number(config, "timeout");
        if (timeout > 0) {
            KonyMain.getMainHandler().postDelayed(onTimeout, timeout);
        }
    }

    public void watchPosition(Object successFn, Object errorFn, LuaTable config, long watchID) {
        final Watch watch = new Watch();
        watch.successFn = successFn;
        watch.errorFn = errorFn;
        watches.put(watchID, watch);
        long minimumTime = (long) number(config, "minimumTime");
        float minimumDistance = (float) number(config, "minimumDistance");
        // A background watch also needs Play services bundled; without them it silently runs as a
        // foreground watch.
        watch.background = config != null && Boolean.TRUE.equals(config.getTable("requireBackgroundAccess"))
                && PlayServicesHelper.isPlayServicesBundled();
        if (!watch.background) {
            watch.listener = location -> deliver(watch, location);
            // Fixes arrive on the main looper, no more often than minimumTime and minimumDistance
            // allow; both default to 0.
            locationManager.requestLocationUpdates(provider(config), minimumTime, minimumDistance, watch.listener,
                    Looper.getMainLooper());
        } else if (backgroundUpdates == null) {
            // The job reads the minimum distance back from the category.
            Intent intent = new Intent(context, LocationUpdateProcessor.class).setAction(ACTION_PROCESS_UPDATES)
                    .addCategory(String.valueOf((long) minimumDistance));
            // Only the first background watch starts fused updates, and later ones share them, so
            // their own minimumTime and minimumDistance go unused. The PendingIntent is mutable so
            // that the fused provider can attach its results to it.
            backgroundUpdates = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // A minimumDistance of 12.7 goes into the category as 12, but the request itself uses
            // 12.7.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                    new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, minimumTime)
                            .setMinUpdateDistanceMeters(minimumDistance).build(), backgroundUpdates);
        }
    }

    public void clearWatch(long watchID) {
        Watch watch = watches.remove(watchID);
        // Background watches have no listener, so only foreground ones unregister here.
        if (watch != null && watch.listener != null) {
            locationManager.removeUpdates(watch.listener);
        }
        // Fused updates keep running while any remaining watch is a background one; the loop
        // returns at the first it finds.
        for (Watch other : watches.values()) {
            if (other.background) {
                return;
            }
        }
        if (backgroundUpdates != null) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(backgroundUpdates);
            backgroundUpdates.cancel();
            backgroundUpdates = null;
        }
    }

    void deliver(Watch watch, Location location) {
        // The fix is stored before posting, so last always matches the latest delivery.
        watch.last = location;
        KonyMain.postCallback(watch.successFn, toPosition(location));
    }

    /** Calls the error function, if there is one, with {code, message}. */
    public void reportError(Object errorFn, int code, String message) {
        // This is logged even when there is no error function.
        KonyApplication.getLogger().log(2, "GeoLocationManager", code + " " + message);
        if (errorFn != null) {
            LuaTable error = new LuaTable();
            error.setTable("code", (double) code);
            error.setTable("message", message);
            KonyMain.postCallback(errorFn, error);
        }
    }

    private static LuaTable toPosition(Location location) {
        // Every value is sent as a double, the VM's number type; the timestamp is the fix time in
        // milliseconds since the epoch.
        LuaTable coords = new LuaTable();
        coords.setTable("latitude", location.getLatitude());
        coords.setTable("longitude", location.getLongitude());
        coords.setTable("altitude", location.getAltitude());
        coords.setTable("accuracy", (double) location.getAccuracy());
        coords.setTable("altitudeAccuracy", (double) LocationCompat.getVerticalAccuracyMeters(location));
        coords.setTable("heading", (double) location.getBearing());
        coords.setTable("speed", (double) location.getSpeed());
        LuaTable position = new LuaTable();
        position.setTable("coords", coords);
        position.setTable("timestamp", (double) location.getTime());
        return position;
    }

    private static String provider(LuaTable config) {
        // Only enableHighAccuracy set to true picks GPS; anything else, including no config, picks
        // the network provider.
        return config != null && Boolean.TRUE.equals(config.getTable("enableHighAccuracy"))
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private static double number(LuaTable config, String key) {
        Object value = config == null ? null : config.getTable(key);
        // A missing key, a null config or a value that is not a Double counts as 0.
        return value instanceof Double ? (Double) value : 0;
    }
}
