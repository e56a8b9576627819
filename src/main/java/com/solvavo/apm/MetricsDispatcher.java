/*
 * Executes APM metrics calls selected by a numeric id against the APMMetricsService in params[0].
 * Setters update the session, user, flow tag, tracking table and reporting mode. Calls that
 * produce events build a JSON object through event, which stamps the shared state and either
 * queues the event or triggers flush. flush turns the queue into one JSON array body and clears it
 * on the caller's thread, then hands the body to a single daemon thread that posts it. Batches
 * therefore go out one at a time in flush order, and failures are only logged.
 */
package com.solvavo.apm;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs kony.apm.ApmMetricsLib's calls by number on the metrics service in params[0]. Events are
 * posted as a JSON array to the service's metrics address, in order, on a thread of their own.
 */
public final class MetricsDispatcher {
    /**
     * One thread keeps posts in submission order, and it is a daemon so pending posts don't keep
     * the process alive.
     */
    private static final ExecutorService poster = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "MetricsDispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private MetricsDispatcher() {
    }

    /**
     * Unknown ids do nothing and return null; only ids 5 and 10 return a value.
     */
    public static Object dispatch(int id, Object[] params) {
        APMMetricsService metrics = (APMMetricsService) params[0];
        try {
            switch (id) {
                case 0: // setSessionId: the given id, or a new one
                    // A missing or nil id argument gets a random UUID, so setSessionId with no
                    // argument starts a fresh session.
                    metrics.sessionId = params.length > 1 && params[1] != LuaNil.nil
                            ? String.valueOf(params[1]) : UUID.randomUUID().toString();
                    break;
                case 1:
                    metrics.userId = (String) params[1];
                    break;
                case 2: // setEventConfig(mode, batch size)
                    // Any mode other than "Buffer", in any case, means Instant, and each event is
                    // posted as it arrives.
                    metrics.buffer = "Buffer".equalsIgnoreCase((String) params[1]);
                    if (params.length > 2) {
                        // Script numbers arrive as Double, so 25.0 becomes a batch size of 25 and
                        // a fraction is truncated.
                        metrics.batchSize = ((Double) params[2]).intValue();
                    }
                    break;
                case 3: // sendEvent(type, data)
                    // The data argument is optional; without it the event carries no data field.
                    event(metrics, params[1].toString(), params.length > 2 ? params[2] : null);
                    break;
                case 4:
                    metrics.flowTag = (String) params[1];
                    break;
                case 5:
                    return metrics.flowTag;
                case 6:
                    metrics.flowTag = null;
                    break;
                case 7: // reportError(code, type, message, details)
                case 8: // reportHandledException(code, type, message, details)
                    LuaTable error = new LuaTable();
                    error.setTable("code", params[1]);
                    error.setTable("type", params[2]);
                    error.setTable("message", params[3]);
                    error.setTable("details", params[4]);
                    // Ids 7 and 8 build the same table and differ only in the event type.
                    event(metrics, id == 7 ? "Error" : "Exception", error);
                    break;
                case 9:
                    // Anything but a table clears the tracking table.
                    metrics.eventTracking = params[1] instanceof LuaTable ? (LuaTable) params[1] : null;
                    break;
                case 10:
                    return metrics.eventTracking;
                case 11:
                    // Sends whatever is queued at once, regardless of mode or batch size.
                    flush(metrics);
                    break;
                case 12: // sendCustomMetrics(name, metrics)
                    LuaTable custom = new LuaTable();
                    custom.setTable("name", params[1]);
                    custom.setTable("metrics", params[2]);
                    event(metrics, "Custom", custom);
                    break;
                case 16:
                    metrics.batchSize = ((Double) params[1]).intValue();
                    break;
            }
        } catch (JSONException e) {
            // JSON failures, such as a non-finite number in the data, reach the script as a
            // LuaError with code 101.
            throw new LuaError(101, "Error", e.getMessage());
        }
        return null;
    }

    /** An event with the session, user, flow tag and client parameters, posted or kept. */
    private static void event(APMMetricsService metrics, String type, Object data) throws JSONException {
        JSONObject event = new JSONObject();
        // Client parameters go in first, so a parameter named eventType, ts, sessionId, userId or
        // flowTag is overwritten by the fields set below.
        for (Map.Entry<Object, Object> param : metrics.service.clientParams.entrySet()) {
            event.put(String.valueOf(param.getKey()), json(param.getValue()));
        }
        event.put("eventType", type);
        // Milliseconds since the epoch when the event is built, not when it is posted.
        event.put("ts", System.currentTimeMillis());
        // A sessionId, userId or flowTag that is still null is left out of the event, since
        // JSONObject.put removes a key given null.
        event.put("sessionId", metrics.sessionId);
        event.put("userId", metrics.userId);
        event.put("flowTag", metrics.flowTag);
        if (data != null && data != LuaNil.nil) {
            event.put("data", json(data));
        }
        metrics.events.add(event);
        // In Instant mode every event flushes immediately; in Buffer mode with batchSize 10, the
        // tenth queued event flushes all ten, and a batch size of zero or less flushes on every
        // event.
        if (!metrics.buffer || metrics.events.size() >= metrics.batchSize) {
            flush(metrics);
        }
    }

    private static Object json(Object value) throws JSONException {
        if (!(value instanceof LuaTable)) {
            // nil becomes JSON null, and other non-table values are stored as they are.
            return value == LuaNil.nil ? JSONObject.NULL : value;
        }
        LuaTable table = (LuaTable) value;
        // A table without hash entries becomes an array of its list part; one with any hash
        // entries becomes an object, and its list part is left out.
        if (table.map.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Object item : table.list) {
                array.put(json(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
            object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
        }
        return object;
    }

    private static void flush(APMMetricsService metrics) {
        if (metrics.events.isEmpty()) {
            return;
        }
        // The address is read at flush time, so queued events go to whatever address is set when
        // they are flushed.
        String url = metrics.service.metricsUrl;
        // The body is built and the queue cleared on the calling thread, so the poster thread
        // never touches the shared list.
        String body = new JSONArray(metrics.events).toString();
        metrics.events.clear();
        poster.execute(() -> post(url, body));
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code waits for the server's answer; a status of 300 or more is
            // logged, not retried.
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status >= 300) {
                KonyApplication.getLogger().log(2, "MetricsDispatcher", "metrics server answered " + status);
            }
        } catch (IOException e) {
            // An IOException is logged with the address, and that batch is dropped.
            KonyApplication.getLogger().log(2, "MetricsDispatcher", "metrics not sent to " + url + ": " + e);
        }
    }
}
