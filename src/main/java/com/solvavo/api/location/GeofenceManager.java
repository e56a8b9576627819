/*
 * Keeps circular geofences keyed by id and turns GPS fixes into ENTER and EXIT reports.
 * createGeofences fills the map and, on its first call, registers check as a GPS listener. Each
 * fix is measured against every circle, and a change of side is passed to notifyGeofenceStatus,
 * which posts a table to the function stored by setGeofencesCallback. clearAllGeofences empties
 * the map and unregisters the listener, so the next createGeofences registers it again. The
 * per-geofence inside flag is the only memory kept between fixes.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.location.LocationListenerCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * kony.location's geofences: circles ({id, latitude, longitude, radius in metres}) checked against
 * GPS updates. The script's geofences callback gets {id, latitude, longitude, status} with status
 * ENTER or EXIT, or ERROR with errorCode and errorMessage.
 */
public final class GeofenceManager {
    private static GeofenceManager instance;
    private final Context context;
    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private Object callback;
    private LocationListenerCompat listener;

    private static final class Geofence {
        double latitude;
        double longitude;
        double radius;
        Boolean inside;
    }

    private GeofenceManager(Context context) {
        this.context = context;
    }

    /** One per app process. */
    public static synchronized GeofenceManager getInstance() {
        Context context = KonyMain.getAppContext();
        // A new manager is made whenever the app context differs from the stored one, and that new
        // manager starts with no geofences, callback or listener.
        if (instance == null || instance.context != context) {
            instance = new GeofenceManager(context);
        }
        return instance;
    }

    /** args[0]: the geofences, an array of tables. */
    public void createGeofences(Object[] args) {
        // args[0] must be a LuaTable whose list part holds tables. A missing or non-numeric field
        // fails its cast and ends the loop, and the geofences read before it stay added.
        for (Object item : ((LuaTable) args[0]).list) {
            LuaTable table = (LuaTable) item;
            Geofence geofence = new Geofence();
            geofence.latitude = ((Number) table.getTable("latitude")).doubleValue();
            geofence.longitude = ((Number) table.getTable("longitude")).doubleValue();
            geofence.radius = ((Number) table.getTable("radius")).doubleValue();
            // The id goes through convertToType and is cast to String. A duplicate id replaces the
            // earlier circle and keeps its place in the LinkedHashMap order. Its inside flag
            // starts again at null, so the next fix counts as its first.
            geofences.put((String) CommonUtil.convertToType(table.getTable("id"), 2), geofence);
        }
        // Only the first call registers. Later calls just add circles that the running listener
        // will see on its next fix.
        if (listener == null) {
            listener = this::check;
            // A minimum time of 0 and a distance of 0 deliver every GPS fix. The main looper makes
            // check run on the main thread.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
    }

    private void check(Location location) {
        // distanceBetween writes the distance in metres into element 0.
        float[] distance = new float[1];
        for (Map.Entry<String, Geofence> entry : geofences.entrySet()) {
            Geofence geofence = entry.getValue();
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude,
                    geofence.longitude, distance);
            // A point on the boundary counts as inside. With radius 100 and distance 100.0, inside
            // is true. If the first fix is outside, nothing is reported, and a later fix inside
            // reports ENTER.
            boolean inside = distance[0] <= geofence.radius;
            // The first fix reports an entry only.
            if (geofence.inside == null ? inside : geofence.inside != inside) {
                notifyGeofenceStatus(entry.getKey(), location.getLatitude(), location.getLongitude(),
                        inside ? "ENTER" : "EXIT", null, null);
            }
            geofence.inside = inside;
        }
    }

    /**
     * args is not read. Setting listener to null lets the next createGeofences register a new one.
     */
    public void clearAllGeofences(Object[] args) {
        geofences.clear();
        if (listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
    }

    /** args[0]: the function that gets every geofence status. */
    public void setGeofencesCallback(Object[] args) {
        // A null or absent function makes notifyGeofenceStatus drop every status.
        callback = args[0];
    }

    public void notifyGeofenceStatus(String id, double latitude, double longitude, String status, String errorCode,
                                     String errorMessage) {
        // Without a callback the status is discarded, not queued for later.
        if (callback == null) {
            return;
        }
        LuaTable info = new LuaTable();
        info.setTable("id", id);
        info.setTable("latitude", latitude);
        info.setTable("longitude", longitude);
        info.setTable("status", status);
        // errorCode and errorMessage are null for ENTER and EXIT reports.
        info.setTable("errorCode", errorCode);
        info.setTable("errorMessage", errorMessage);
        KonyMain.postCallback(callback, info);
    }

    private LocationManager locationManager() {
        // Looked up on every call, from the context the manager was built with.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
