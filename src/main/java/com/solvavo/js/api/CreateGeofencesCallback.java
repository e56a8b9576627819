/*
 * Handles the result of the permission request that GeoLocationLib starts when geofence
 * permissions are missing. It holds the script arguments until the result arrives. When every
 * result is granted, it posts geofence creation to the main handler. Otherwise it sends an ERROR
 * status, with a code and a message, through GeofenceManager's notifyGeofenceStatus.
 */
package com.solvavo.js.api;

import android.os.Handler;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;

import app.pullrefresh.PermissionHandler;

final class CreateGeofencesCallback extends PermissionHandler.Callback {
    private GeoLocationLib owner = null;
    /**
     * The original createGeofences argument array, which is handed to GeofenceManager once the
     * permissions are granted.
     */
    private Object[] args;
    CreateGeofencesCallback(GeoLocationLib owner, Object[] args){
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        int length = grantResults.length;
        // 50002: granted, 50004: denied with don't ask again
        int permissionsGranted = 50002;
        int errorCode = 2300;
        String errorMessage = "";
        String permission = "";
        // Finds the first result that is not granted and records its code and permission name. For
        // example, results {50002, 50004} leave permissionsGranted at 50004 with the second
        // permission's name. An empty array leaves 50002, so creation goes ahead.
        for (int i = 0; i < length; i++) {
            if (grantResults[i] == 50002)
                continue;
            permissionsGranted = grantResults[i];
            permission = permissions[i];
            break;
        }

        if (permissionsGranted == 50002) {
            Handler handler = KonyMain.getMainHandler();
            final Object[] dataObj = args;
            handler.post(new Runnable() {
                public void run() {
                    runCreateGeofences(dataObj);
                }
            });
        }else{
            // Any other denial code keeps errorCode 2300, and the message names only the
            // permission.
            if (permissionsGranted == 50004) {
                errorCode = 50004;
                permission += " with Don't Ask Again";
            }
            errorMessage = "GeoLocation : Permission Denied for " + permission;
            GeofenceManager.getInstance().notifyGeofenceStatus(null, 0.0, 0.0, "ERROR", ""+errorCode,errorMessage);
        }

    }

    /*
     * Creates the geofences; posted to the main thread.
     */
    private static void runCreateGeofences(Object[] args) {
        GeofenceManager.getInstance().createGeofences(args);
    }


}
