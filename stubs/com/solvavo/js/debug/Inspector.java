package com.solvavo.js.debug;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.RhinoException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the JavaScript engine's inspector behind JSDebugAgent's native connect, disconnect and
 * sendCommand (the product's engine is native and can't be had). It answers Runtime.evaluate by
 * evaluating the expression in the app's VM on the main thread; any other method gets an error reply.
 * Replies go back through the agent's handleMessage.
 */
final class Inspector {
    private final JSDebugAgent agent;

    Inspector(JSDebugAgent agent) {
        this.agent = agent;
    }

    /**
     * Only Runtime.evaluate is answered here. Every other method, including
     * Runtime.runIfWaitingForDebugger, which a Chrome DevTools Protocol inspector accepts, gets a
     * -32601 error.
     */
    void dispatch(final String command) {
        KonyMain.runOnMainThread(() -> agent.handleMessage(answer(command)));
    }

    private static String answer(String command) {
        Map<String, Object> reply = new HashMap<>();
        try {
            JSONObject message = new JSONObject(command);
            reply.put("id", message.opt("id"));
            String method = message.optString("method");
            if (method.equals("Runtime.evaluate")) {
                reply.put("result", evaluate(message.getJSONObject("params").getString("expression")));
            } else {
                reply.put("error", error(-32601, "'" + method + "' wasn't found"));
            }
        } catch (JSONException e) {
            reply.put("error", error(-32600, e.getMessage()));
        }
        return new JSONObject(reply).toString();
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    /** The value as a remote object, or the error the expression threw. */
    private static Map<String, Object> evaluate(String expression) {
        Map<String, Object> remote = new HashMap<>();
        Map<String, Object> result = new HashMap<>();
        result.put("result", remote);
        try {
            Object value = KonyMain.getVM().evaluate(expression, "debugger");
            if (value == LuaNil.nil) {
                remote.put("type", "undefined");
            } else if (value instanceof Double || value instanceof String || value instanceof Boolean) {
                remote.put("type", value instanceof Double ? "number" : value instanceof String ? "string" : "boolean");
                remote.put("value", value);
            } else {
                // Objects get only a type and description and no objectId, so, unlike a DevTools
                // inspector, their properties can't be fetched.
                remote.put("type", "object");
                remote.put("description", String.valueOf(value));
            }
        } catch (RhinoException e) {
            remote.put("type", "object");
            remote.put("subtype", "error");
            remote.put("description", e.details());
            result.put("exceptionDetails", Collections.singletonMap("text", e.details()));
        }
        return result;
    }
}
