/*
 * Bridges script calls to a shared native OS library. execute matches the requested function name
 * and forwards the call, usually under the same name, and wraps most calls in ENTER and EXIT log
 * lines at level 1. The capability checks such as hasGPSSupport have no native entry of their own:
 * each calls the native "platform" function and picks one key out of the table it returns. Every
 * instance uses the single static library object created by the first constructor call.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.OSLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public final class OsLibrary extends JSLibrary {

    /**
     * Shared by all instances; it stays null until a constructor has run, and execute relies on it
     * being set.
     */
    private static Library osLibrary = null;

    public OsLibrary() {
        // Only the first construction creates the native library; later instances reuse it, so any
        // state inside it is shared.
        if (osLibrary != null) {
            return;
        }
        osLibrary = new OSLib();
    }

    /**
     * Returns the native result for pass-through names and a one-element array for capability
     * checks. It returns null for unmatched names and for loadLibrary, gc and the battery service
     * registration calls, whose results are dropped.
     */
    public final Object[] execute(String name, Object[] args) {
        Object[] ret = null;
        // Interning lets the chain below compare with == against string literals, which are
        // interned too; without it, an equal but distinct string would fall through every branch.
        name = name.intern();
        if (name == "toNumber") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.toNumber");
            ret = osLibrary.execute("toNumber", args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.toNumber");
        } else if (name == "toCurrency") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.toCurrency");
            ret = osLibrary.execute("toCurrency", args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.toCurrency");
        } else if (name == "freeMemory") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.freeMemory");
            ret = osLibrary.execute("freeMemory", args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.freeMemory");
        } else if (name == "userAgent") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.useragent");
            ret = osLibrary.execute("userAgent", args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.useragent");
        } else if (name == "deviceInfo") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.deviceinfo");
            ret = osLibrary.execute("deviceInfo", args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.deviceinfo");
        } else if (name == "hasGPSSupport") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.platform");
            // A fresh one-element array carries only the chosen capability entry back to the
            // caller, not the whole platform table.
            ret = new Object[1];
            // Expects the platform call to return an array whose first element is a LuaTable; any
            // other type makes this cast throw ClassCastException.
            LuaTable tblReturned = (LuaTable) osLibrary.execute("platform", args)[0];
                // Reads a lowercase key; for example, hasGPSSupport returns whatever the platform
                // table stores under hasgps.
                ret[0] = tblReturned.getTable("hasgps");
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.platform");
        } else if (name == "hasCameraSupport") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.hasCamera");
            ret = new Object[1];
            LuaTable tblReturned = (LuaTable) osLibrary.execute("platform", args)[0];
                ret[0] = tblReturned.getTable("hascamera");
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.hasCamera");
        }
        else if (name == "hasTouchSupport") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.hasTouchSupport");
            ret = new Object[1];
            LuaTable tblReturned = (LuaTable) osLibrary.execute("platform", args)[0];
                ret[0] = tblReturned.getTable("hastouchsupport");
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.hasTouchSupport");
        }else if (name == "hasOrientationSupport") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.hasOrientationSupport");
            ret = new Object[1];
            LuaTable tblReturned = (LuaTable) osLibrary.execute("platform", args)[0];
                ret[0] = tblReturned.getTable("hasorientationsupport");
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.hasOrientationSupport");
        } else if (name == "getDeviceCurrentOrientation") {
                KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.getDeviceCurrentOrientation");
                ret = osLibrary.execute("getDeviceCurrentOrientation", args);
                KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.getDeviceCurrentOrientation");
        }else if (name == "hasAccelerometerSupport") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.hasAccelerometer");
            ret = new Object[1];
            LuaTable tblReturned = (LuaTable) osLibrary.execute("platform", args)[0];
                ret[0] = tblReturned.getTable("hasaccelerometer");
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.hasAccelerometer");
        } else if(name == "loadLibrary") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.loadlibrary");
            // The native result is discarded, so this branch returns null to the script.
            osLibrary.execute("loadLibrary",args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.loadlibrary");
        } else if(name == "gc") {
            KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.gc");
            osLibrary.execute("gc",args);
            KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.gc");
        } else if (name == "getBatteryLevel") {
        	// Battery calls are forwarded without the ENTER and EXIT logging used by most other
        	// branches.
        	ret = osLibrary.execute("getBatteryLevel", args);
        } else if (name == "getBatteryState") {
        	ret = osLibrary.execute("getBatteryState", args);
        } else if(name == "registerBatteryService") {
            osLibrary.execute("registerBatteryService",args);
        } else if(name == "unregisterBatteryService") {
            osLibrary.execute("unregisterBatteryService",args);
		} else if (name == "createUUID") {
			KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.createUUID");
			ret = osLibrary.execute("createUUID", args);
			KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.createUUID");
		} else if (name == "getDeviceId") {
			KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.getDeviceId");
			ret = osLibrary.execute("getDeviceId", args);
			KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.getDeviceId");
		}
                else if (name == "getOpenGlESVersion") {
                    KonyApplication.getLogger().log(1, "JSOSLib", " ENTER " + " kony.os.getOpenGlESVersion");
                    ret = osLibrary.execute("getOpenGlESVersion", args);
                    KonyApplication.getLogger().log(1, "JSOSLib", " EXIT " + " kony.os.getOpenGlESVersion");
                }
        // Still null if no branch matched, so an unknown name yields null rather than an error.
        return ret;
    }

    public final String getNameSpace() {
        return "kony.os";
    }
}
