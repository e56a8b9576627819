/*
 * Builds a JavaScript call from a function name and a LuaTable converted to JSON. The call is
 * evaluated in the WebView of the BrowserWidget the widget layer stored for the SPA or the
 * thin-client context. Both public entry points share execute and always return null.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The web contexts of kony.hybrid: the SPA and thin-client pages, each in a BrowserWidget's WebView.
 */
public final class HybridContextBridge {
    /** The widgets whose pages host the SPA and thin-client contexts; the widget layer sets them. */
    public static BrowserWidget spaContext;
    public static BrowserWidget tcContext;

    private HybridContextBridge() {
    }

    public static Object[] executeInSPAContext(String function, LuaTable args) {
        return execute(spaContext, "SPA", function, args);
    }

    public static Object[] executeInTCContext(String function, LuaTable args) {
        return execute(tcContext, "TC", function, args);
    }

    /** Calls the page's function with the table as its JSON argument; the page answers nothing back. */
    private static Object[] execute(BrowserWidget host, String context, String function, LuaTable args) {
        // With no widget set for the context, the call is only logged.
        if (host == null) {
            KonyApplication.getLogger().log(2, "HybridContextBridge", "no page hosts the " + context + " context");
            return null;
        }
        try {
            // The function name is used as it is. Null args give a call with no argument, and a
            // list table {1, 2} gives "f([1,2])".
            host.getWebView().evaluateJavascript(function + "(" + (args == null ? "" : toJSON(args)) + ")", null);
        } catch (JSONException e) {
            KonyApplication.getLogger().log(2, "HybridContextBridge", e.toString());
        }
        return null;
    }

    private static Object toJSON(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // A table with no keyed entries becomes an array of its list part. Any keyed entry
            // makes an object built from the map alone, so {x=1, 5} gives {"x":1}.
            if (table.map.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Object item : table.list) {
                    array.put(toJSON(item));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
                // Keys are turned to strings with String.valueOf, so a numeric key 1 becomes "1".
                object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return object;
        }
        // nil becomes JSON null. Other values are handed to JSONObject or JSONArray as they are.
        return value == LuaNil.nil ? JSONObject.NULL : value;
    }
}
