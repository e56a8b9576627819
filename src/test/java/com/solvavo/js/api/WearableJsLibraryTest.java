/*
 * Drives kony.wearable from scripts against an in-process WearDataLayer. Its connect pairs a node
 * that records the data items, messages and opened URIs it receives, and that node can also send
 * data back to the phone. Most scripts log each callback's arguments as a JSON array through note,
 * so a test compares one joined string in order of arrival. Where the watch, the system or a
 * listener starts the callbacks, the test calls idle() before reading the log.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvavo.android.KonyTestCase;
import com.solvavo.api.wearable.KonyWearableListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wearos.WearDataLayer;

public class WearableJsLibraryTest extends KonyTestCase {
    /**
     * note turns its arguments into one JSON array, so a callback given (true, "x") logs
     * [true,"x"], and log.join() separates the calls with commas.
     */
    private static final String LOG = "var log = [];"
            + "function note() { log.push(JSON.stringify(Array.prototype.slice.call(arguments))); }"
            + "var wear = kony.wearable;";

    /**
     * Obtained from the application context; tests pair nodes on it with connect and switch it off
     * with setAvailable.
     */
    private final WearDataLayer dataLayer = WearDataLayer.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds a HashMap from alternating keys and values, so map("a", 1.0, "b", 2.0) gives {a=1.0,
     * b=2.0}. An odd count throws ArrayIndexOutOfBoundsException on the last entries[i + 1].
     */
    private static HashMap<String, Object> map(Object... entries) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put((String) entries[i], entries[i + 1]);
        }
        return map;
    }

    @Test
    public void theAppSendsDataItemsMessagesAndStoreListingsToTheWatch() {
        // Pairs a node with id w1, display name Watch and the capability health.
        WearDataLayer.Node watch = dataLayer.connect("w1", "Watch", "health");
        startApp(LOG + "wear.putDataItem('/steps', {count: 42, goal: {daily: 8000}, days: [1, 2]}, note);"
                + "wear.putDataItem('/empty', null, null);"
                + "wear.sendMessage('/ping', 'hello', note);"
                + "wear.openAppListingInPlayStoreOnRemoteDevice('com.example.watch', 'w1', note);"
                + "var nodes = wear.getConnectedNodes();");
        // Script numbers arrive as Double, and nested objects and arrays arrive as maps and lists,
        // so 42 becomes 42.0 and [1, 2] becomes List.of(1.0, 2.0).
        assertEquals(map("count", 42.0, "goal", map("daily", 8000.0), "days", List.of(1.0, 2.0)),
                watch.dataItems.get("/steps"));
        // A null payload is stored as an empty map, and the null callback is accepted without
        // error.
        assertEquals(map(), watch.dataItems.get("/empty"));
        assertEquals("hello", new String(watch.messages.get("/ping"), StandardCharsets.UTF_8));
        // Opening the store listing sends that node a market: URI for the package.
        assertEquals(List.of("market://details?id=com.example.watch"), watch.openedUris);
        assertEquals("[true,\"wear://phone/steps\"],[true,[\"w1\"]],[true,\"w1\"]", js("log.join()"));
        assertEquals("[{\"id\":\"w1\",\"displayName\":\"Watch\"}]", js("JSON.stringify(nodes)"));
        // a watch that pairs later gets the items put before
        assertEquals(watch.dataItems, dataLayer.connect("w2", "Other").dataItems);
    }

    @Test
    public void whatTheWatchSendsReachesTheForegroundListenersUntilRemoved() {
        WearDataLayer.Node watch = dataLayer.connect("w1", "Watch");
        startApp(LOG + "wear.addForegroundDataItemListener(note, null);"
                + "wear.addForegroundMessageListener(note, null);");
        // Data item payloads reach the script as objects, so the 1.0 inside the list is logged as
        // 1.
        watch.putDataItem("/reply", map("ok", true, "list", List.of(map("n", 1.0))));
        watch.sendMessage("/pong", "hi".getBytes(StandardCharsets.UTF_8));
        // The expected log shows that /reply and /pong still arrive although idle() runs only
        // after the removal, while the /late item and message sent afterwards never do.
        js("wear.removeForegroundDataItemListener(); wear.removeForegroundMessageListener()");
        watch.putDataItem("/late", map("ok", false));
        watch.sendMessage("/late", new byte[0]);
        idle();
        assertEquals("[\"/reply\",{\"ok\":true,\"list\":[{\"n\":1}]},\"w1\"],[\"/pong\",\"hi\",\"w1\"]",
                js("log.join()"));
    }

    @Test
    public void theListenerServiceDeliversWhatArrivesInTheBackground() {
        WearDataLayer.Node watch = dataLayer.connect("w1", "Watch");
        // These are the background listeners, which KonyWearableListenerService feeds, unlike the
        // foreground listeners of the previous test.
        startApp(LOG + "wear.setDataItemListener(note); wear.setMessageListener(note);");
        watch.putDataItem("/sync", map("v", 2.0));
        watch.sendMessage("/wake", "up".getBytes(StandardCharsets.UTF_8));
        // the system starts the service with each event the data layer sent
        for (Intent event; (event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(KonyWearableListenerService.class, event).create().startCommand(0, 1);
        }
        idle();
        // Message bytes reach the script decoded as UTF-8 text, with the sender's node id as the
        // last argument.
        assertEquals("[\"/sync\",{\"v\":2},\"w1\"],[\"/wake\",\"up\",\"w1\"]", js("log.join()"));
    }

    @Test
    public void capabilityListenersHearOfPairedNodesUntilRemoved() {
        // getCapabilityAsync answers with the nodes that have the capability when asked, which is
        // none here, so it logs ["health",[]].
        startApp(LOG + "wear.getCapabilityAsync('health', note);"
                + "wear.addCapabilityChangeListener('health', note, null);");
        dataLayer.connect("w1", "Watch", "health");
        // The Band has only maps, so the health listener hears nothing of it.
        dataLayer.connect("w2", "Band", "maps");
        js("wear.removeCapabilityChangeListener('health')");
        // w3 pairs after the listener is removed, so only w1 appears in the second log entry.
        dataLayer.connect("w3", "Ring", "health");
        idle();
        assertEquals("[\"health\",[]],[\"health\",[{\"id\":\"w1\",\"displayName\":\"Watch\"}]]", js("log.join()"));
    }

    @Test
    public void failuresReachTheStatusAndErrorCallbacks() {
        startApp(LOG + "wear.sendMessage('/ping', 'x', note);"
                + "wear.openAppListingInPlayStoreOnRemoteDevice('com.example', 'ghost', note);");
        // The two calls above ran while the layer was available and failed on node lookup. Every
        // call after this line fails with the unavailable message instead.
        dataLayer.setAvailable(false);
        // alert only fills the listener argument, and failures go to note. As error callback, note
        // gets the message alone, while status callbacks get [false, message].
        js("wear.putDataItem('/a', {k: 1}, note); wear.addForegroundMessageListener(alert, note);"
                + "wear.addCapabilityChangeListener('health', alert, note);");
        idle();
        assertEquals("[false,\"No connected node\"],[false,\"Node ghost is not connected\"],"
                + "[false,\"Wear OS data layer API unavailable\"],[\"Wear OS data layer API unavailable\"],"
                + "[\"Wear OS data layer API unavailable\"]", js("log.join()"));
    }

    @Test
    public void argumentsAreCheckedBeforeTheDataLayerIsReached() {
        WearDataLayer.Node watch = dataLayer.connect("w1", "Watch");
        // error() returns the thrown code and message joined by a space, or 'none' when nothing is
        // thrown.
        startApp("function error(call) { try { call(); return 'none'; } catch (e) { return e.code + ' ' + e.message; } }"
                + "var wear = kony.wearable;");
        // Map.of has no fixed iteration order, so each case stands alone. The messages are
        // compared exactly, trailing spaces included.
        Map<String, String> cases = Map.of(
                "wear.putDataItem('/a', {k: 1})",
                "100 Insufficient number of arguments passed to kony.wearable.putDataItem()",
                "wear.putDataItem(null, {k: 1}, null)",
                "101 path argument of kony.wearable.putDataItem() can't be null ",
                "wear.putDataItem('a/', {k: 1}, null)",
                "101 path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ",
                "wear.putDataItem('/a', {}, null)", "101 Invalid type of argument passed to payloadTable parameter of "
                        + "kony.wearable.putDataItem(): Expected type is object with key:value pair's",
                "wear.sendMessage('/a', 5, null)",
                "101 Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()",
                "wear.putDataItem('/a', {k: 1}, null, 'urgent')",
                "101 Invalid type of argument passed to options parameter of kony.wearable.putDataItem()",
                "wear.getCapabilityAsync('health', null)",
                "101 capabilityCallback parameter of getCapabilityAsync can't be null ",
                "wear.addForegroundMessageListener('x', null)", "101 Invalid type of argument passed to "
                        + "MessageListener of kony.wearable.addForegroundMessageListener()",
                "wear.unknownCall()", "none");
        for (Map.Entry<String, String> call : cases.entrySet()) {
            // The call text is the assertion message, so a failure names its case.
            assertEquals(call.getKey(), call.getValue(), js("error(function() { " + call.getKey() + "; })"));
        }
        // No case may reach the watch: every refused call must throw before anything is stored or
        // sent.
        assertEquals(0, watch.dataItems.size() + watch.messages.size());
    }
}
