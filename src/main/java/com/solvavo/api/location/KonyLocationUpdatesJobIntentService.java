package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.LocationResult;

import java.util.List;
import java.util.Set;

/**
 * The JobIntentService receives location updates.
 */
public class KonyLocationUpdatesJobIntentService extends JobIntentService {

    /**
     * -1 marks "not yet computed"; the ID is then reused, so every enqueue shares one job ID.
     */
    private static int jobId = -1;

    // Convenience method for enqueuing work in to this service.
    public static void startLocationWork(Context context, Intent intent) {
        if (jobId == -1) {
            // Use a deterministic hash of the package name and a fixed service name.
            jobId = (context.getApplicationContext().getPackageName()
                    + "KonyLocationUpdatesIntentService").hashCode();
        }

        // Enqueue work to be executed at some future point in time
        enqueueWork(context, KonyLocationUpdatesJobIntentService.class, jobId, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES".equals(action)) {
                // Null when the intent holds no location result.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    Set<String> categorySet = intent.getCategories();
                    // No category means a 0-metre minimum distance.
                    long location_update_min_distance_in_meters = 0;
                    if (categorySet != null && categorySet.size() > 0) {
                        // The first category holds the minimum distance as a decimal string; with
                        // several categories the pick is unordered, and non-numeric text makes
                        // parseLong throw.
                        String value = categorySet.toArray()[0].toString();
                        location_update_min_distance_in_meters = Long.parseLong(value);
                    }
                    LocationUpdateProcessor.processLocations(locations, location_update_min_distance_in_meters);
                }
            }
        }
    }
}
