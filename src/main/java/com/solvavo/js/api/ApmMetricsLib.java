/*
 * Exposes application performance metrics calls to scripts: execute checks the arguments of each
 * named call, maps the name to a numeric action id and hands the unchanged params array to
 * MetricsDispatcher.dispatch. Failed checks raise LuaError with code 100 for too few arguments and
 * 101 for a wrong type or value. Most calls return null, but getFlowTag and getEventTracking
 * return the dispatcher's result in a one-element array. createInstance builds an
 * APMMetricsService from the constructor params and binds it to the script object handle.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.APMMetricsService;
import com.solvavo.apm.MetricsDispatcher;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ApmMetricsLib extends JSLibrary {

    /**
     * Execute matches by name, not by position, so the order of this array does not affect
     * dispatch.
     */
    private final static String[] methodNames = {"setSessionId", "setUserId", "setEventConfig", "sendEvent", "setFlowTag", "clearFlowTag", "getFlowTag", "reportError", "reportHandledException", "setEventTracking", "getEventTracking", "flushEvents", "sendCustomMetrics", "setBatchSize"};

    @Override
    public final String[] getMethods() {
      return methodNames;
    }

    @Override
    public final Object[] execute(String name, Object[] params) {

        // Interning lets the branches below compare with == against string literals, which are
        // interned; without it an equal but distinct string object would match no branch.
        name = name.intern();
        // action id passed to the dispatcher, -1 when no action applies
        int id = -1;

        if (name == "setSessionId") {
            id = 0;
        }else if (name == "setUserId") {
            // Index 1 holds the first value checked, so at least two entries are needed.
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
            }
            if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
            }
            id = 1;
        }else if (name == "setEventConfig") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
            }
            if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }else{
                // Reporting mode is matched ignoring case, e.g. "buffer" or "INSTANT" pass while
                // "stream" fails with code 101.
                if(!((String)params[1]).equalsIgnoreCase("Buffer") && !((String)params[1]).equalsIgnoreCase("Instant")){
                    throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
                }
            }
            // The optional third and fourth arguments are only type-checked when present; each
            // must arrive as a Double.
            if ((params.length>2)&&!(params[2] instanceof Double)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            if ((params.length>3)&&!(params[3] instanceof Double)){
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            id = 2;
        } else if (name == "sendEvent") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
            }
			// Script nil is rejected first; any other value is judged by its toString text through
			// APMMetricsService.isValidEventType.
			if(params[1] == LuaNil.nil || !APMMetricsService.isValidEventType(params[1].toString())){
				throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
			}
            id = 3;
        } else if (name == "setFlowTag") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
            }
            if (!(params[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
            }
            id = 4;
        } else if (name == "clearFlowTag") {
            id = 6;
        } else if (name == "getFlowTag") {
            // Reads a value, so the dispatcher's result is returned at once and the dispatch at
            // the end is skipped.
            return new Object[] {MetricsDispatcher.dispatch(5, params)};
        } else if (name == "reportError") {
            // Only the count is checked; the values are passed on to the dispatcher as they are.
            if (params.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
            }
            id = 7;
        } else if (name == "reportHandledException") {
            if (params.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
            }
            id = 8;
        } else if (name == "setEventTracking") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
            }
            // Script nil is accepted alongside a table.
            if (!(params[1] == LuaNil.nil) && !(params[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
            }
            id = 9;
        } else if (name == "getEventTracking") {
            return new Object[] {MetricsDispatcher.dispatch(10, params)};
        } else if (name == "flushEvents") {
            id = 11;
        } else if (name == "sendCustomMetrics") {
            if (params.length < 3) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
            }
            // Both a String name and a LuaTable payload are required; either wrong type gives code
            // 101.
            if (!(params[1] instanceof String) || !(params[2] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
            }
            id = 12;
        } else if (name == "setBatchSize") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
            }
            if (!(params[1] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
            }
            // The id jumps from 12 to 16; the dispatcher receives 16 for this call.
            id = 16;
        }

        // Names with no branch keep id -1, so nothing is dispatched and null is returned without
        // an error.
        if (id != -1) {
            MetricsDispatcher.dispatch(id, params);
        }

        return null;
    }

    @Override
    public final String getNameSpace() {
        return null;
    }

    @Override
    public final Object createInstance(Object[] params, long jsObject) {

        // Any failure while constructing or binding the service is logged and rethrown as LuaError
        // code 103 with the original message, so scripts get an error instead of a null instance.
        KonyJSObject obj = null;
        try {
            obj = new APMMetricsService(params);
            obj.setJSObject(jsObject);
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "JSAPMMetricsLib",
                                  "Exception while creating KonyAPMMetricsService object : " + e.getMessage());
            throw new LuaError(103, "Error", e.getMessage());
        }

        return obj;
    }
}
