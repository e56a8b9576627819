/*
 * Wraps the WearDataLayer singleton for the script: each operation fetches the layer with the app
 * context, converts script tables to data maps or back, and reports through KonyMain.postCallback.
 * toDataMap/toDataValue and toPayload/toScriptValue mirror each other recursively, so a nested
 * object or array keeps its shape through a data item. The two listener classes in this package
 * reuse dataLayer and toPayload.
 */
package com.solvavo.api.wearable;


import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wearos.WearDataLayer;

/**
 * The phone's side of the Wear OS data layer for kony.wearable. Status callbacks get (true, result)
 * or (false, error message); node lists are arrays of {id, displayName}. Every callback reaches the
 * script through KonyMain's main handler.
 */
public final class WearableClient {
    private static final WearableClient instance = new WearableClient();

    private WearableClient() {
    }

    public static WearableClient getInstance() {
        return instance;
    }

    static WearDataLayer dataLayer() {
        // The layer is looked up on every call; nothing here holds on to it.
        return WearDataLayer.getInstance(KonyMain.getAppContext());
    }

    /** The data item's URI, or the failure, goes to statusCallback; a nil payload puts an empty item. */
    public void putDataItem(String path, LuaTable payload, Function statusCallback, LuaTable options) {
        try {
            // A nil payload becomes an empty map, so an item is still put at the path.
            String uri = dataLayer().putDataItem(path, payload == null ? new HashMap<>() : toDataMap(payload));
            KonyMain.postCallback(statusCallback, true, uri);
        } catch (IllegalStateException e) {
            KonyMain.postCallback(statusCallback, false, e.getMessage());
        }
    }

    /** Sends to every connected node; statusCallback gets the ids of the nodes reached. */
    public void sendMessage(String path, Object payload, Function statusCallback, LuaTable options) {
        try {
            // RawBytes payloads are sent as their bytes, strings as UTF-8 and null as zero bytes.
            byte[] data = payload instanceof RawBytes ? ((RawBytes) payload).getBytes()
                    : payload == null ? new byte[0] : ((String) payload).getBytes(StandardCharsets.UTF_8);
            LuaTable reached = new LuaTable();
            // Nodes are sent to one at a time, so an IOException on a later node stops the loop
            // and reports failure even though earlier nodes already got the message.
            for (WearDataLayer.Node node : dataLayer().getConnectedNodes()) {
                dataLayer().sendMessage(node.id, path, data);
                reached.add(node.id);
            }
            // With no connected node the loop adds nothing, and the thrown exception routes that
            // case to the failure callback as "No connected node".
            if (reached.list.isEmpty()) {
                throw new IllegalStateException("No connected node");
            }
            KonyMain.postCallback(statusCallback, true, reached);
        } catch (IOException | IllegalStateException e) {
            KonyMain.postCallback(statusCallback, false, e.getMessage());
        }
    }

    /** onCapabilityChanged gets the capability and its reachable nodes each time they change. */
    public void addCapabilityChangeListener(String capability, Function onCapabilityChanged, Function errorCallback) {
        try {
            dataLayer().addCapabilityListener(capability,
                    (name, nodes) -> KonyMain.postCallback(onCapabilityChanged, name, toTable(nodes)));
        } catch (IllegalStateException e) {
            KonyMain.postCallback(errorCallback, e.getMessage());
        }
    }

    public void removeCapabilityChangeListener(String capability) {
        dataLayer().removeCapabilityListener(capability);
    }

    public void getCapabilityAsync(String capability, Function capabilityCallback) {
        // There is no try block here, so an IllegalStateException from getCapability reaches the
        // caller instead of the callback.
        KonyMain.postCallback(capabilityCallback, capability, toTable(dataLayer().getCapability(capability)));
    }

    public void openAppListingInPlayStoreOnRemoteDevice(String appPackageName, String nodeId, Function statusCallback) {
        try {
            // Asks the node to open the market URI for the package; on success the node id is
            // reported back.
            dataLayer().startRemoteActivity(nodeId, "market://details?id=" + appPackageName);
            KonyMain.postCallback(statusCallback, true, nodeId);
        } catch (IllegalStateException e) {
            KonyMain.postCallback(statusCallback, false, e.getMessage());
        }
    }

    public static Object[] getConnectedNodes() {
        // The node table is returned as the only element of a one-element array.
        return new Object[]{toTable(dataLayer().getConnectedNodes())};
    }

    /**
     * Builds an array table with one {id, displayName} table per node, in list order; an empty
     * list gives an empty table.
     */
    private static LuaTable toTable(List<WearDataLayer.Node> nodes) {
        LuaTable table = new LuaTable();
        for (WearDataLayer.Node node : nodes) {
            LuaTable item = new LuaTable();
            item.setTable("id", node.id);
            item.setTable("displayName", node.displayName);
            table.add(item);
        }
        return table;
    }

    /** A payload table as a data map: objects become maps, arrays lists, other values stay. */
    static HashMap<String, Object> toDataMap(LuaTable table) {
        HashMap<String, Object> map = new HashMap<>();
        // Only the hash part is read, and keys become text with String.valueOf, so a number key is
        // stored under its text form.
        for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
            map.put(String.valueOf(entry.getKey()), toDataValue(entry.getValue()));
        }
        return map;
    }

    private static Object toDataValue(Object value) {
        if (!(value instanceof LuaTable)) {
            return value;
        }
        LuaTable table = (LuaTable) value;
        // A table with any hash entries is treated as an object and its array part is dropped; a
        // table with none becomes a list, so an empty table turns into an empty list.
        if (!table.map.isEmpty()) {
            return toDataMap(table);
        }
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : table.list) {
            list.add(toDataValue(item));
        }
        return list;
    }

    /** A data map as the script's object. */
    static LuaTable toPayload(Map<String, Object> map) {
        LuaTable table = new LuaTable();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each value is converted recursively, so nested maps become string-keyed tables and
            // lists become array tables.
            table.setTable(entry.getKey(), toScriptValue(entry.getValue()));
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static Object toScriptValue(Object value) {
        if (value instanceof Map) {
            return toPayload((Map<String, Object>) value);
        }
        if (value instanceof List) {
            LuaTable table = new LuaTable();
            for (Object item : (List<Object>) value) {
                table.add(toScriptValue(item));
            }
            return table;
        }
        // Strings, numbers and other plain values pass through unchanged.
        return value;
    }
}
