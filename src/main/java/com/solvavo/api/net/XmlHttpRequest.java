/*
 * Runs one HTTP exchange per send on a worker thread and mirrors its progress onto the script
 * object. Every state change goes through update, which wraps it in a Runnable tagged with the
 * request number. The Runnable runs on the main thread, or for a synchronous request is queued
 * until send has joined the worker, and it is ignored if open, send or abort has since raised the
 * number. The expected order is open, then any setRequestHeader calls, then send. open and abort
 * supersede whatever is in flight.
 */
package com.solvavo.api.net;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * kony.net.HttpRequest: an HTTP request (HttpURLConnection) that send runs on its own thread. As it
 * moves on, readyState, status, statusText and responseText are set on the script object (the
 * handle), then the listeners are called through KonyMain's main handler with an event {type}, so
 * that each sees the state of its change.
 */
public class XmlHttpRequest {
    /**
     * Identifies the script object whose properties update sets through KonyJSVM.setProperty.
     */
    private final long handle;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    /**
     * Keyed by event type. The same function added twice is called twice.
     */
    private final Map<String, List<Function>> listeners = new HashMap<>();
    /** Changes a synchronous request made, run by send once it is done. */
    private final List<Runnable> synchronous = new ArrayList<>();
    private String method;
    private String url;
    private boolean async = true;
    private String user;
    private String password;
    /**
     * Written by the worker and read by abort on another thread, so it is volatile.
     */
    private volatile HttpURLConnection connection;
    private volatile Map<String, List<String>> responseHeaders;
    /** Counts open, send and abort: changes from an older request are dropped. */
    private int request;
    private int readyState;

    public XmlHttpRequest(Object[] args, long handle) {
        this.handle = handle;
        // State 0 with no event. request is still 0, so this change passes the id check.
        update(request, 0, 0, "", "");
    }

    public void open(String method, String url, Boolean async, String user, String password) {
        this.method = method;
        this.url = url;
        // The Boolean is unboxed, so a null async throws NullPointerException.
        this.async = async;
        this.user = user;
        this.password = password;
        // Headers from an earlier open are dropped, so setRequestHeader only counts after open.
        requestHeaders.clear();
        responseHeaders = null;
        // Raising request first makes any change still coming from an earlier send stale.
        update(++request, 1, 0, "", "", "readystatechange");
    }

    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /** Sends the body: none, a string, RawBytes, or FormData as multipart/form-data. */
    public void send(Object body) {
        // The worker keeps this id. Its changes apply only while no later open, send or abort has
        // raised request.
        int id = ++request;
        Thread worker = new Thread(() -> run(id, body), "XmlHttpRequest");
        worker.start();
        // For a synchronous request the caller blocks until the worker ends. The worker's changes
        // were queued in synchronous and are replayed here in order, so listeners see states 2, 3
        // and 4 (or 4 with error) on the caller's thread.
        if (!async) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the queued changes still run.
                Thread.currentThread().interrupt();
            }
            for (Runnable change : synchronous) {
                change.run();
            }
            synchronous.clear();
        }
    }

    public void abort() {
        // Disconnecting makes the worker's pending I/O fail. Because abort raises request below,
        // the worker's later error update is stale, so listeners get abort and not error.
        HttpURLConnection running = connection;
        if (running != null) {
            running.disconnect();
        }
        // Only states 1 to 3 are aborted; an idle (0) or finished (4) request fires nothing.
        if (readyState > 0 && readyState < 4) {
            update(++request, 4, 0, "", "", "readystatechange", "abort");
        }
    }

    public String getResponseHeader(String name) {
        Map<String, List<String>> headers = responseHeaders;
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
                    // Names match case-insensitively, and several values of one header are joined
                    // with ", ".
                    return TextUtils.join(", ", header.getValue());
                }
            }
        }
        return null;
    }

    public String getAllResponseHeaders() {
        Map<String, List<String>> headers = responseHeaders;
        StringBuilder all = new StringBuilder();
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // getHeaderFields puts the status line under a null key, which is left out. The
                // names are lowercased.
                if (header.getKey() != null) {
                    all.append(header.getKey().toLowerCase()).append(": ")
                            .append(TextUtils.join(", ", header.getValue())).append("\r\n");
                }
            }
        }
        return all.toString();
    }

    public void addEventListener(String type, Object listener) {
        List<Function> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // A listener that is not a Function throws ClassCastException.
        list.add((Function) listener);
    }

    public void removeEventListener(String type, Object listener) {
        List<Function> list = listeners.get(type);
        if (list != null) {
            // List.remove(Object) removes only the first equal occurrence.
            list.remove(listener);
        }
    }

    private void run(int id, Object body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setRequestMethod(method);
            if (user != null) {
                // Basic credentials are "user:password" in Base64 without line breaks, with an
                // empty password for null. User "a" with no password sends the Base64 of "a:".
                String login = user + ":" + (password == null ? "" : password);
                c.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                // Script headers are set after Authorization, so a script Authorization header
                // replaces the one built above.
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] bytes = null;
            if (body instanceof FormData) {
                String boundary = "FormBoundary" + System.nanoTime();
                // Set after the script headers, so it overrides any Content-Type the script set
                // for a FormData body.
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                bytes = ((FormData) body).encode(boundary);
            } else if (body instanceof RawBytes) {
                bytes = ((RawBytes) body).getBytes();
            } else if (body != null && body != LuaNil.nil) {
                // Strings get a default Content-Type only when the script set none.
                if (c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
                }
                bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            }
            // A body given with GET or HEAD is not written.
            if (bytes != null && !"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // getResponseCode sends the request if it has not gone yet, and waits for the status
            // line.
            int status = c.getResponseCode();
            String statusText = c.getResponseMessage() == null ? "" : c.getResponseMessage();
            responseHeaders = c.getHeaderFields();
            // States 2 and 3 both fire once the headers have arrived, before the body is read.
            update(id, 2, status, statusText, "", "readystatechange");
            update(id, 3, status, statusText, "", "readystatechange");
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Status 400 and above reads the error stream, which can be null. The loop guard
            // handles that, and try-with-resources skips closing a null resource.
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            update(id, 4, status, statusText, text.toString("UTF-8"), "readystatechange", "load");
        } catch (IOException | RuntimeException e) {
            KonyApplication.getLogger().log(2, "XmlHttpRequest", method + " " + url + " failed: " + e);
            update(id, 4, 0, "", "", "readystatechange", "error");
        } finally {
            // The connection is released on both the success and the failure paths.
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** Sets the state on the script object and calls the listeners of the events, on the main thread. */
    private void update(int id, int state, int status, String statusText, String text, String... events) {
        Runnable change = () -> {
            // Example: send runs with id 3, then abort raises request to 4. Every later update(3,
            // ...) from the worker returns here.
            if (id != request) {
                return;
            }
            readyState = state;
            KonyJSVM vm = KonyMain.getVM();
            // Properties are set before any listener runs, so each listener reads the state of its
            // own change.
            vm.setProperty(handle, "readyState", state);
            vm.setProperty(handle, "status", status);
            vm.setProperty(handle, "statusText", statusText);
            vm.setProperty(handle, "responseText", text);
            for (String type : events) {
                for (Function listener : listeners.getOrDefault(type, Collections.emptyList())) {
                    // Each listener gets a fresh event table carrying only type.
                    LuaTable event = new LuaTable();
                    event.setTable("type", type);
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", event);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = listener;
                    msg.setData(data);
                    // dispatchMessage hands the message to the handler directly on the current
                    // thread instead of queueing it, so listeners run inside this change.
                    KonyMain.getMainHandler().dispatchMessage(msg);
                }
            }
        };
        // On the main thread the change runs at once. A synchronous request's worker queues it for
        // send to replay. An asynchronous worker posts it to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else if (!async) {
            synchronous.add(change);
        } else {
            KonyMain.runOnMainThread(change);
        }
    }
}
