/*
 * Data layer service that forwards data items and messages to script functions held in static
 * fields. It delivers even while the app is in the background. The setters must have been called
 * for a delivery to have a target.
 */
package com.solvavo.api.wearable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import wearos.WearDataLayer;

/**
 * Started by the data layer with each data item and message from the watch, also while the app is
 * in the background; hands them to the script's listeners as ForegroundWearableListener does.
 */
public class KonyWearableListenerService extends WearDataLayer.ListenerService {
    /**
     * Static so the functions set from the script are seen by every instance the data layer
     * starts.
     */
    private static Function dataItemListener;
    private static Function messageListener;

    public static void setDataItemListener(Function onDataItemReceiver) {
        dataItemListener = onDataItemReceiver;
    }

    public static void setMessageListener(Function onMessageReceived) {
        messageListener = onMessageReceived;
    }

    @Override
    public void onDataItem(String nodeId, String path, HashMap<String, Object> data) {
        // Converted with the same toPayload as the foreground listener, so the script gets the
        // same table shape from both paths.
        KonyMain.postCallback(dataItemListener, path, WearableClient.toPayload(data), nodeId);
    }

    @Override
    public void onMessage(String nodeId, String path, byte[] data) {
        // Decoded as UTF-8, the same as the foreground listener.
        KonyMain.postCallback(messageListener, path, new String(data, StandardCharsets.UTF_8), nodeId);
    }
}
