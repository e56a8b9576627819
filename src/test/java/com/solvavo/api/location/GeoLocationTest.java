/*
 * Drives kony.location from app JavaScript against Robolectric's location manager and permission
 * shadows. CALLBACKS gives scripts success, error and geofence functions that keep the last
 * position, count successes and log geofence statuses. answer completes the permission request the
 * activity has open and checks exactly which permissions it named. move simulates a fix and drains
 * the main looper so callbacks run. Prompts arrive one at a time, so tests answer foreground
 * requests before any background request appears.
 */
package com.solvavo.api.location;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyTestCase;
import com.solvavo.vm.LuaNil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class GeoLocationTest extends KonyTestCase {
    /**
     * fence logs the status followed by the geofence id, or the error code when there is no id,
     * for example ENTER home or ERROR 2300.
     */
    private static final String CALLBACKS = "var pos, err, count = 0, events = [];"
            + "function ok(p) { pos = p; count++; } function fail(e) { err = e; }"
            + "function fence(s) { events.push(s.status + ' ' + (s.id || s.errorCode)); }";

    @Before
    public void networkLocationOn() {
        // The network provider is enabled for every test, so simulated network fixes can be
        // delivered.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the open permission prompt; asserts what it asked for. */
    private static void answer(int result, boolean rationale, String... expected) {
        KonyMain activity = (KonyMain) KonyMain.getActContext();
        // A permission request shows up as an activity started for result, carrying the requested
        // names in the standard extra. The assertion pins their exact order.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(expected, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        int[] results = new int[expected.length];
        Arrays.fill(results, result);
        // The rationale flag is set before answering. The tests expect a denial with it true to
        // report mPermissionDenied, and with it false mPermissionDeniedNeverAsk.
        for (String permission : expected) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        // Granting here as well keeps later permission checks in line with the answer delivered.
        if (result == PackageManager.PERMISSION_GRANTED) {
            grant(expected);
        }
        // The result repeats the names, with one matching result per name.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, expected)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    private static void move(String provider, double latitude, double longitude) {
        shadowOf(locationManager()).simulateLocation(location(provider, latitude, longitude));
        idle();
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // pos.timestamp is expected to carry this millisecond time unchanged, read as 1.7e12 in
        // script.
        location.setTime(1700000000000L);
        return location;
    }

    @Test
    public void currentPositionAfterThePermissionPrompt() {
        startApp(CALLBACKS + "kony.location.getCurrentPosition(ok, fail);");
        // getCurrentPosition asks for fine and coarse location together, fine first.
        answer(PackageManager.PERMISSION_GRANTED, false, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        move(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
        assertEquals(52.52, js("pos.coords.latitude"));
        assertEquals(13.40, js("pos.coords.longitude"));
        assertEquals(1.7e12, js("pos.timestamp"));
        // The error function never ran, so err is still unset.
        assertEquals(LuaNil.nil, js("err"));
    }

    @Test
    public void deniedPermissionsReachTheErrorFunction() {
        startApp(CALLBACKS + "kony.location.getCurrentPosition(ok, fail);");
        answer(PackageManager.PERMISSION_DENIED, true, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertEquals((double) GeoLocationManager.mPermissionDenied, js("err.code"));
        js("kony.location.getCurrentPosition(ok, fail)");
        answer(PackageManager.PERMISSION_DENIED, false, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertEquals((double) GeoLocationManager.mPermissionDeniedNeverAsk, js("err.code"));
        // background location is asked for once the foreground permissions are granted
        js("kony.location.watchPosition(ok, fail, {requireBackgroundAccess: true})");
        answer(PackageManager.PERMISSION_GRANTED, false, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        answer(PackageManager.PERMISSION_DENIED, true, ACCESS_BACKGROUND_LOCATION);
        // Denying background with rationale reports mPermissionDeniedWithBackground. ok never ran
        // across all three requests.
        assertEquals((double) GeoLocationManager.mPermissionDeniedWithBackground, js("err.code"));
        assertEquals(0.0, js("count"));
    }

    @Test
    public void missingBackgroundManifestEntryIsReported() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest now requests only fine and coarse location, so anything needing background
        // access fails at once. fail gets mMissingManifestPermission, createGeofences throws 2300,
        // and no prompt is started.
        info.requestedPermissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        startApp(CALLBACKS + "kony.location.getCurrentPosition(ok, fail, {requireBackgroundAccess: true});"
                + "var code; try { kony.location.createGeofences([]); } catch (e) { code = e.code; }");
        assertEquals((double) GeoLocationManager.mMissingManifestPermission, js("err.code"));
        assertEquals(2300.0, js("code"));
        assertNull(shadowOf(KonyMain.getActContext()).getNextStartedActivityForResult());
    }

    @Test
    public void currentPositionTimesOut() {
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        startApp(CALLBACKS + "kony.location.getCurrentPosition(ok, fail, {timeout: 1000});");
        // Two seconds passes the 1000 ms timeout, so fail runs, and a fix arriving afterwards does
        // not reach ok.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals((double) GeoLocationManager.mTimeout, js("err.code"));
        move(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
        assertEquals(LuaNil.nil, js("pos"));
    }

    @Test
    public void watchPositionUntilClearWatch() {
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        startApp(CALLBACKS + "var id = kony.location.watchPosition(ok, fail, {enableHighAccuracy: true});");
        // With high accuracy the watch takes GPS fixes, and each one calls ok.
        move(LocationManager.GPS_PROVIDER, 52.52, 13.40);
        move(LocationManager.GPS_PROVIDER, 52.53, 13.41);
        assertEquals(2.0, js("count"));
        assertEquals(52.53, js("pos.coords.latitude"));
        js("kony.location.clearWatch(id)");
        // After clearWatch this fix is ignored and the count stays at 2.
        move(LocationManager.GPS_PROVIDER, 52.54, 13.42);
        assertEquals(2.0, js("count"));
    }

    @Test
    public void clearWatchDropsAWatchStillWaitingForPermission() {
        // The watch is cleared while its permission prompt is still open.
        startApp(CALLBACKS + "var id = kony.location.watchPosition(ok, fail); kony.location.clearWatch(id);");
        answer(PackageManager.PERMISSION_GRANTED, false, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Permission arrives after the clear, and the fix that follows reaches no callback.
        move(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
        assertEquals(0.0, js("count"));
    }

    @Test
    public void geofencesReportEntryAndExit() {
        startApp(CALLBACKS + "kony.location.setGeofencesCallback(fence);"
                + "kony.location.createGeofences([{id: 'home', latitude: 52.52, longitude: 13.40, radius: 100}]);");
        // Geofences prompt for fine location alone, then for background location in a second
        // prompt once fine is granted.
        answer(PackageManager.PERMISSION_GRANTED, false, ACCESS_FINE_LOCATION);
        answer(PackageManager.PERMISSION_GRANTED, false, ACCESS_BACKGROUND_LOCATION);
        // 0.0001 degrees of latitude is about 11 m, so this fix and the next lie within the 100 m
        // radius and give one ENTER, not two.
        move(LocationManager.GPS_PROVIDER, 52.5201, 13.4001);
        move(LocationManager.GPS_PROVIDER, 52.5202, 13.4002);
        // 52.60 is about 9 km north of the centre, which gives EXIT.
        move(LocationManager.GPS_PROVIDER, 52.60, 13.40);
        js("kony.location.clearAllGeofences()");
        // After clearAllGeofences, the return to the centre logs nothing.
        move(LocationManager.GPS_PROVIDER, 52.52, 13.40);
        assertEquals("ENTER home,EXIT home", js("events.join()"));
    }

    @Test
    public void deniedGeofencePermissionsReachTheGeofencesCallback() {
        startApp(CALLBACKS + "kony.location.setGeofencesCallback(fence);"
                + "kony.location.createGeofences([]);");
        // Denial with rationale and denial without it report different error codes, both through
        // the geofences callback rather than as a throw.
        answer(PackageManager.PERMISSION_DENIED, true, ACCESS_FINE_LOCATION);
        js("kony.location.createGeofences([])");
        answer(PackageManager.PERMISSION_DENIED, false, ACCESS_FINE_LOCATION);
        assertEquals("ERROR 2300,ERROR 50004", js("events.join()"));
    }

    @Test
    public void backgroundUpdatesReachTheBackgroundWatch() {
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        startApp(CALLBACKS + "kony.location.watchPosition(ok, fail, {requireBackgroundAccess: true, minimumDistance: 100});");
        // The intent carries GeoLocationManager's update action, a category, and a location result
        // under the Play services extra key. It is handed to the job service's onHandleWork
        // directly.
        Intent intent = new Intent(GeoLocationManager.ACTION_PROCESS_UPDATES).addCategory("100")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(
                        location("fused", 52.52, 13.40), location("fused", 52.5201, 13.40),
                        location("fused", 52.53, 13.40))));
        Robolectric.buildService(KonyLocationUpdatesJobIntentService.class).create().get().onHandleWork(intent);
        idle();
        // The second fix is about 11 m from the first, under the 100 m minimumDistance, so only
        // the first fix and the third, about 1.1 km on, reach ok.
        assertEquals(2.0, js("count"));
        assertEquals(52.53, js("pos.coords.latitude"));
    }
}
