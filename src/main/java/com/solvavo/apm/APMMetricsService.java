/*
 * Holds the per-service state for metrics: the owning ApmService, the session, user and flow tag
 * stamped on events, the event-tracking table, the reporting mode and the events waiting to be
 * sent. It has no behaviour of its own. MetricsDispatcher reads and writes its package-private
 * fields and empties events when it posts them.
 */
package com.solvavo.apm;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The metrics service of kony.apm.ApmMetricsLib (params[0] is its ApmService): the session, user and
 * flow tag that events carry, how they are reported and the events kept in Buffer mode.
 * MetricsDispatcher acts on it.
 */
public class APMMetricsService extends KonyJSObject {
    /**
     * isValidEventType checks names against this list, and the comparison is case-sensitive.
     */
    private static final List<String> EVENT_TYPES = Arrays.asList("FormEntry", "FormExit", "Touch",
            "ServiceRequest", "ServiceResponse", "Gesture", "Orientation", "Error", "Exception", "Crash", "Custom");

    final ApmService service;
    /**
     * Filled by MetricsDispatcher.event and emptied by flush; it holds more than one event only in
     * Buffer mode.
     */
    final List<JSONObject> events = new ArrayList<>();
    String sessionId;
    String userId;
    String flowTag;
    LuaTable eventTracking;
    /** Buffer mode keeps events until batchSize of them wait; Instant mode posts each at once. */
    boolean buffer;
    /**
     * Stays at ten until setEventConfig or call 16 changes it.
     */
    int batchSize = 10;

    public APMMetricsService(Object[] params) {
        service = (ApmService) params[0];
    }

    public static boolean isValidEventType(String type) {
        return EVENT_TYPES.contains(type);
    }
}
