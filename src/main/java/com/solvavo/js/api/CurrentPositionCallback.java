/*
 * Completes a getCurrentPosition call that had to ask for location permissions. The success
 * callback, error callback and config captured at construction are used once the grant results
 * arrive. If every result is granted, the position is requested through GeoLocationManager.
 * Otherwise reportError gives the error callback a code that tells plain denial,
 * background-location denial and never-ask denial apart.
 */
package com.solvavo.js.api;

import android.Manifest;

import com.solvavo.api.location.GeoLocationManager;
import com.solvavo.vm.LuaTable;

import app.pullrefresh.PermissionHandler;

final class CurrentPositionCallback extends PermissionHandler.Callback {
	private GeoLocationLib owner = null;
	private Object successFn;
	private Object errorFn;
	private LuaTable basicconfig;
	 
	CurrentPositionCallback(GeoLocationLib owner, Object successfn, Object errorFn,LuaTable basicconfig) {
		this.owner = owner;
		this.successFn = successfn;
		this.errorFn = errorFn;
		this.basicconfig = basicconfig;
	}

	@Override
	public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		int length = grantResults.length;
		byte error = GeoLocationManager.mPermissionDenied;
		String errorMessage = GeoLocationManager.mPermissionErrorMessage;
		// 50002: granted, 50001: denied, 50004: denied with don't ask again
		int permissionGranted = 50002;
		String permission = "";
		// An empty result array leads to neither a position request nor an error report, so
		// neither callback runs.
		if (length > 0) {
			// Stop at the first result that is not granted;
			// if all are granted the position is requested.
			for (int i = 0; i < length; i++) {
				if (grantResults[i] == 50002)
					continue;
				permissionGranted = 50001;
				permission = permissions[i];
				if(permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
					error = GeoLocationManager.mPermissionDeniedWithBackground;
				// This check runs after the background test, so never-ask takes precedence. A
				// background permission denied with don't ask again reports
				// mPermissionDeniedNeverAsk, not mPermissionDeniedWithBackground.
				if (grantResults[i] == 50004) {
					error = GeoLocationManager.mPermissionDeniedNeverAsk;
					errorMessage = "Current Position : Permission Denied for " + permission + " with Don't Ask Again";
				}
				break;
			}

			if(permissionGranted==50002)
				GeoLocationManager.getInstance().getCurrentPosition(successFn, errorFn, basicconfig);
			else
				GeoLocationManager.getInstance().reportError(errorFn, error, errorMessage);
		}
	}

}
