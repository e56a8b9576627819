/*
 * Receives the fused provider's location broadcasts and passes each intent on to
 * KonyLocationUpdatesJobIntentService. processLocations is the step that work runs: it filters the
 * locations, per watch of GeoLocationManager, before calling deliver.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.List;

/**
 * Background location updates: the fused provider's broadcasts become KonyLocationUpdatesJobIntentService
 * work, whose job hands them to the watches that asked for background access.
 */
public class LocationUpdateProcessor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast itself does no location work; the intent is handed on unchanged.
        KonyLocationUpdatesJobIntentService.startLocationWork(context, intent);
    }

    /** Skips, per watch, a location nearer than minDistance metres to the one it got last. */
    public static void processLocations(List<Location> locations, long minDistance) {
        GeoLocationManager manager = GeoLocationManager.getInstance();
        for (Location location : locations) {
            for (GeoLocationManager.Watch watch : manager.watches.values()) {
                // Watches without the background flag never get these locations. A watch with no
                // last location always gets the first one. With minDistance 0, every location
                // passes, since distanceTo is never negative.
                if (watch.background && (watch.last == null || watch.last.distanceTo(location) >= minDistance)) {
                    manager.deliver(watch, location);
                }
            }
        }
    }
}
