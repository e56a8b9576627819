/*
 * Completes a watchPosition call that had to ask for location permissions, holding the callbacks,
 * the config and the watch id already returned to the script. If every result is granted, the
 * watch starts under that same id. Otherwise the first result that is not granted goes to the
 * error callback, with a code for plain, background-location or never-ask denial.
 */
package com.solvavo.js.api;

import android.Manifest;

import com.solvavo.api.location.GeoLocationManager;
import com.solvavo.vm.LuaTable;

import app.pullrefresh.PermissionHandler;

final class WatchPositionCallback extends PermissionHandler.Callback {
	
	private GeoLocationLib owner = null;
	private LuaTable basicconfig;
	private Object successFn;
	private Object errorFn;
	/**
	 * GeoLocationLib issues this id before the request, so the watch started here matches the id
	 * the script received and can pass to clearWatch.
	 */
	private long watchID;

	WatchPositionCallback(GeoLocationLib owner, Object successFn, Object errorFn, LuaTable basicconfig, long watchID) {
		this.owner = owner;
		this.successFn = successFn;
		this.errorFn = errorFn;
		this.basicconfig = basicconfig;
		this.watchID = watchID;
	}

	@Override
	public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

		int length = grantResults.length;
		// 50002: granted, 50001: denied, 50004: denied with don't ask again
		int permissionGranted = 50002;
		byte error = GeoLocationManager.mPermissionDenied;
		String permission = "";
		String errorMessage = GeoLocationManager.mPermissionErrorMessage;
		// With no results, nothing is called and no watch starts under this id.
		if (length > 0) {
			// Stop at the first result that is not granted;
			// if all are granted the position is watched.
			for (int i = 0; i < length; i++) {
				if (grantResults[i] == 50002)
					continue;
				permissionGranted = 50001;
				permission = permissions[i];
				if(permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
					error = GeoLocationManager.mPermissionDeniedWithBackground;
				// This check runs after the background test, so a background permission denied
				// with don't ask again reports mPermissionDeniedNeverAsk.
				if (grantResults[i] == 50004) {
					error = GeoLocationManager.mPermissionDeniedNeverAsk;
					errorMessage = "WatchPosition : Permission Denied for "+permission+" with Don't Ask Again";
				}
				break;
			}

			if(permissionGranted==50002) {
				GeoLocationManager.getInstance().watchPosition(successFn, errorFn, basicconfig, watchID);
			}else {
				GeoLocationManager.getInstance().reportError(errorFn, error, errorMessage);
			}
		}
	}

}
