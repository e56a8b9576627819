/*
 * Reports whether the Play Services location classes can be loaded.
 */
package com.solvavo.api.location;

/**
 * Whether Google Play location services are in the app.
 */
public final class PlayServicesHelper {
    private PlayServicesHelper() {
    }

    public static boolean isPlayServicesBundled() {
        try {
            // Loading the class by name fails with ClassNotFoundException when the library is
            // absent, and that becomes false.
            Class.forName("com.google.android.gms.location.LocationServices");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
