/*
 * Exercises kony.os from app scripts: number and currency parsing, device features and info,
 * UUIDs, orientation, and battery reporting. battery posts a sticky battery broadcast. That
 * broadcast reaches the callback registered through registerBatteryService and sets the values
 * that getBatteryLevel and getBatteryState return.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.solvavo.android.KonyTestCase;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OsLibraryTest extends KonyTestCase {

    @Test
    public void appReadsNumbersCurrencyAndTheDevice() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // ' 12.5' parses despite its leading space, while trailing text makes toNumber give nil.
        // '1234.5' becomes $1,234.50, with grouping and two decimals. GPS is declared as a feature
        // and the camera is not.
        startApp("var n = kony.os.toNumber(' 12.5'), bad = kony.os.toNumber('12 apples');"
                + "var money = kony.os.toCurrency('1234.5'), gps = kony.os.hasGPSSupport();"
                + "var camera = kony.os.hasCameraSupport(), info = kony.os.deviceInfo();"
                + "var id = kony.os.createUUID(), side = kony.os.getDeviceCurrentOrientation();");
        assertEquals(12.5, js("n"));
        assertEquals(LuaNil.nil, js("bad"));
        assertEquals("$1,234.50", js("money"));
        assertEquals(true, js("gps"));
        assertEquals(false, js("camera"));
        assertEquals("android", js("info.name"));
        assertTrue((Double) js("info.deviceWidth") > 0);
        // The UUID is lower-case hexadecimal in the 8-4-4-4-12 grouping.
        assertTrue(((String) js("id")).matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals("portrait", js("side"));
    }

    @Test
    public void batteryChangesReachTheCallbackUntilUnregistered() {
        startApp("var seen = []; kony.os.registerBatteryService(function (b) { seen.push(b); });");
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(40.0, js("seen[seen.length - 1].batterylevel"));
        assertEquals((double) BatteryManager.BATTERY_STATUS_CHARGING, js("seen[seen.length - 1].batterystate"));
        assertEquals(40.0, js("kony.os.getBatteryLevel()"));
        // The count is read in the same call as the unregister, so the next broadcast must leave
        // it unchanged.
        Object count = js("kony.os.unregisterBatteryService(); seen.length");
        battery(35, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(count, js("seen.length"));
        // getBatteryState still reports the later broadcast's status after the callback is
        // unregistered.
        assertEquals((double) BatteryManager.BATTERY_STATUS_DISCHARGING, js("kony.os.getBatteryState()"));
    }

    @Test
    public void badArgumentsRaiseScriptErrors() {
        startApp("function codeOf(f) { try { f(); return 0; } catch (e) { return e.code; } }");
        assertEquals(101.0, js("codeOf(function () { kony.os.loadLibrary('no_such_library'); })"));
        assertEquals(101.0, js("codeOf(function () { kony.os.registerBatteryService('not a function'); })"));
    }

    private static void battery(int level, int status) {
        // A scale of 100 makes the level read back unchanged, so sending 40 gives 40.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }
}
