/*
 * Routes location calls from scripts, by method name, to GeoLocationManager and GeofenceManager.
 * Position and watch requests start from the location permission set. On API level Q and above,
 * they widen it to the background set when the config's requireBackgroundAccess is true. If the
 * chosen set is already granted, the manager is called at once; otherwise a permission request
 * starts, and its callback object repeats the call later. Geofence creation and clearing also need
 * play services bundled and throw LuaError when they are not. Unknown method names fall through to
 * a null result.
 */
package com.solvavo.js.api;

import android.Manifest;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeoLocationManager;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.PlayServicesHelper;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.pullrefresh.PermissionManager;

public final class GeoLocationLib extends JSLibrary
{
	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		switch (methodName.intern()) {
			case "getCurrentPosition":
				// This labelled block lets a missing manifest entry break out past the permission
				// logic straight to the log line. A null, empty or nil first argument skips the
				// request entirely.
				currentPositionRequest:
				if (args != null && args.length > 0 && (args[0] != null) && (args[0] != LuaNil.nil)) {
					final Object successFn = args[0];
					Object errorFn = null;
					if (args.length > 1 && (args[1] != null) && (args[1] != LuaNil.nil)) {
						errorFn = args[1];
					}
					LuaTable basicconfig = null;
					if (args.length > 2 && (args[2] != null) && (args[2] != LuaNil.nil)) {
						basicconfig = (LuaTable) args[2];
					}
					boolean bgAccess = false;
					if (basicconfig != null) {
						// A config without requireBackgroundAccess yields LuaNil.nil and keeps
						// bgAccess false. Any other value must be a Boolean for the cast to
						// succeed.
						Object bgAccessTmp = basicconfig.getTable("requireBackgroundAccess");
						if (bgAccessTmp != LuaNil.nil) {
							bgAccess = (Boolean)bgAccessTmp;
						}
					}
					// 192: location permissions, 4288: location permissions with background access
					int permissions = 192;
                    if(KonyMain.mSDKVersion >= Build.VERSION_CODES.Q) {
                        if (bgAccess) {
                            permissions = 4288;
                            // The manifest is checked only when the target SDK is also Q or later.
                            // If the entry is missing, the error callback receives
                            // mMissingManifestPermission and no permission request is made.
                            if ((KonyMain.mTargetSDKVersion >= Build.VERSION_CODES.Q) && !PermissionManager.getManifestPermissions().contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                GeoLocationManager.getInstance().reportError(errorFn, GeoLocationManager.mMissingManifestPermission, GeoLocationManager.mManifestPermissionErrorMessage);
                                break currentPositionRequest;
                            }
                        }
                    }

					// 50002: all requested permissions are granted
					if (PermissionManager.checkPermissions(permissions) == 50002) {
						GeoLocationManager.getInstance().getCurrentPosition(successFn, errorFn, basicconfig);
					} else {
						// The callback keeps the success callback, error callback and config, so
						// the same request can run once the user answers.
						PermissionManager.requestPermissions(permissions, new CurrentPositionCallback(this,
								successFn, errorFn, basicconfig));
					}
				}
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.getcurrentposition");
				break;
			case "watchPosition":
				Object[] retVal = null;
				watchPositionRequest:
				if (args != null && args.length > 0 && (args[0] != null) && (args[0] != LuaNil.nil)) {
					final Object successFn = args[0];
					Object errorFn = null;
					if (args.length > 1 && (args[1] != null) && (args[1] != LuaNil.nil)) {
						errorFn = args[1];
					}
					LuaTable basicconfig = null;
					if (args.length > 2 && (args[2] != null) && (args[2] != LuaNil.nil)) {
						basicconfig = (LuaTable) args[2];
					}
					boolean bgAccess = false;
					if (basicconfig != null) {
						Object bgAccessTmp = basicconfig.getTable("requireBackgroundAccess");
						if (bgAccessTmp != LuaNil.nil) {
							bgAccess = (Boolean)bgAccessTmp;
						}
					}
					
					// The id is taken before the permission check, so it goes back to the script
					// even when the watch only starts later in WatchPositionCallback.
					final long watchID = GeoLocationManager.nextWatchId();
					int permissions = 192;
                    if(KonyMain.mSDKVersion >= Build.VERSION_CODES.Q) {
                        if (bgAccess) {
                            permissions = 4288;
                            if ((KonyMain.mTargetSDKVersion >= Build.VERSION_CODES.Q) && !PermissionManager.getManifestPermissions().contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                GeoLocationManager.getInstance().reportError(errorFn, GeoLocationManager.mMissingManifestPermission, GeoLocationManager.mManifestPermissionErrorMessage);
                                break watchPositionRequest;
                            }
                        }
                    }
					if(PermissionManager.checkPermissions(permissions) == 50002){
						GeoLocationManager.getInstance().watchPosition(successFn, errorFn, basicconfig, watchID);
					}else{
						PermissionManager.requestPermissions(permissions, new WatchPositionCallback(this, successFn, errorFn, basicconfig, watchID));
					}
					// Only a positive id is returned, wrapped as a Double for the script side. In
					// every other case null is returned, including a missing first argument or a
					// failed manifest check.
					if(watchID>0) {
						retVal = new Object[]{Double.valueOf(watchID)};
					}
				}
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.watchposition");
				// Returns here instead of breaking, because watchPosition is the only case in this
				// switch that hands back a value.
				return retVal;

			case "clearWatch":
				if (args != null && args.length > 0 && (args[0] != null) && (args[0] != LuaNil.nil)) {
					// The script passes the id as a Double, the same form watchPosition returned,
					// and it is truncated back to a long.
					final long watchID = ((Double) args[0]).longValue();
					if(GeoLocationManager.getInstance().isWatching(watchID)) {
						// For an active watch, any pending request for the location permission set
						// (192) is cancelled before the watch is removed. An id that is not being
						// watched does nothing.
						PermissionManager.cancelPermissionRequest(192, "Permission Denied for GeoLocation");
						GeoLocationManager.getInstance().clearWatch(watchID);
					}
				}
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.clearwatch");
				break;
			case "createGeofences":
				// Throws LuaError 101 before any permission work when play services are not
				// bundled.
				if(!PlayServicesHelper.isPlayServicesBundled())
					throw new LuaError(101, "Missing Library","GooglePlayLocationServices are not bundled");
				// 64: geofence permissions, 4160: geofence permissions with background access
				int requiredPermissions = 64;

                // Unlike position requests, geofences on Q and above always need the background
                // set. A missing manifest entry throws LuaError 2300 instead of reporting through
                // a callback.
                if(KonyMain.mSDKVersion >= Build.VERSION_CODES.Q) {
                    requiredPermissions = 4160;
                    if ((KonyMain.mTargetSDKVersion >= Build.VERSION_CODES.Q) && !PermissionManager.getManifestPermissions().contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        throw new LuaError(2300,
                                "PermissionError", "GeoLocation : Permission Denied : Missing " + android.Manifest.permission.ACCESS_BACKGROUND_LOCATION + " permission in AndroidManifest.xml");
                    }
                }
				if(PermissionManager.checkPermissions(requiredPermissions) == 50002){
					GeofenceManager.getInstance().createGeofences(args);
				}else{
					// CreateGeofencesCallback keeps the whole argument array and passes it to
					// createGeofences once the permissions are granted.
					PermissionManager.requestPermissions(requiredPermissions, new CreateGeofencesCallback(this, args));
				}
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.creategeofences");
				break;
			case "clearAllGeofences":
				if(!PlayServicesHelper.isPlayServicesBundled())
					throw new LuaError(101, "Missing Library","GooglePlayLocationServices are not bundled");
				GeofenceManager.getInstance().clearAllGeofences(null);
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.clearallgeofences");
				break;
			// Unlike the two geofence cases above, this case does not check that play services are
			// bundled.
			case "setGeofencesCallback":
				GeofenceManager.getInstance().setGeofencesCallback(args);
				KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location.setgeofencescallback");
				break;
			default:
		}
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.location";
	}

}
