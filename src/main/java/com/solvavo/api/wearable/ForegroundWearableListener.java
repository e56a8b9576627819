/*
 * Singleton that forwards data items and messages from the watch to whichever script functions are
 * currently set, posting them through KonyMain's main handler. Adding either kind of listener
 * registers this object with the data layer. It is unregistered only once both receivers are
 * cleared, so removing one kind keeps the other one working. Data maps are converted with
 * WearableClient.toPayload and message bytes are decoded as UTF-8 before they are posted.
 */
package com.solvavo.api.wearable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import wearos.WearDataLayer;

/**
 * The script's live listeners for what the watch sends while the app runs: data items reach the
 * receiver as (path, payload, nodeId), messages as (path, text, nodeId). A failed registration goes to
 * the error callback.
 */
public final class ForegroundWearableListener implements WearDataLayer.Listener {
    private static final ForegroundWearableListener instance = new ForegroundWearableListener();
    private Function dataItemReceiver;
    private Function messageReceiver;

    private ForegroundWearableListener() {
    }

    public static ForegroundWearableListener getInstance() {
        return instance;
    }

    public void addDataItemListener(Function onDataItemReceiver, Function errorCallback) {
        try {
            // Registration comes first, so the receiver is stored only when the data layer
            // accepted it; on IllegalStateException the previous receiver stays in place.
            WearableClient.dataLayer().addListener(this);
            dataItemReceiver = onDataItemReceiver;
        } catch (IllegalStateException e) {
            KonyMain.postCallback(errorCallback, e.getMessage());
        }
    }

    public void removeDataItemListener() {
        dataItemReceiver = null;
        // The shared registration is dropped only when no message receiver is left either.
        if (messageReceiver == null) {
            WearableClient.dataLayer().removeListener(this);
        }
    }

    public void addMessageListener(Function messageListener, Function errorCallback) {
        try {
            WearableClient.dataLayer().addListener(this);
            messageReceiver = messageListener;
        } catch (IllegalStateException e) {
            KonyMain.postCallback(errorCallback, e.getMessage());
        }
    }

    public void removeMessageListener() {
        messageReceiver = null;
        // Mirror of removeDataItemListener: unregisters only when the data item receiver is also
        // gone.
        if (dataItemReceiver == null) {
            WearableClient.dataLayer().removeListener(this);
        }
    }

    @Override
    public void onDataItem(String nodeId, String path, HashMap<String, Object> data) {
        // The payload is converted to the script's table before posting, so the script never sees
        // the raw HashMap.
        KonyMain.postCallback(dataItemReceiver, path, WearableClient.toPayload(data), nodeId);
    }

    @Override
    public void onMessage(String nodeId, String path, byte[] data) {
        // Message bytes are decoded as UTF-8, matching how WearableClient.sendMessage encodes
        // string payloads.
        KonyMain.postCallback(messageReceiver, path, new String(data, StandardCharsets.UTF_8), nodeId);
    }
}
