package wearos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * STAND-IN for the Wear OS data layer and the paired watch: the phone's platform service and the
 * device can't be had here, so this keeps them in this process. It holds the connected nodes with
 * their capabilities, hands them the data items, messages and remote activities the app sends, and
 * tells the app's live listeners of what a node sends; like the platform waking an app in the
 * background, it also starts the app's ListenerService (action ACTION_EVENT) with each arrival.
 * A test plays the watch: connect(...) a Node, read what it got, send from it.
 */
public final class WearDataLayer {
    public static final String ACTION_EVENT = "wearos.EVENT";
    private static final String EXTRA_NODE = "node";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_MESSAGE = "message";
    private static WearDataLayer instance;

    /** Told of the data items and messages that nodes send. */
    public interface Listener {
        void onDataItem(String nodeId, String path, HashMap<String, Object> data);

        void onMessage(String nodeId, String path, byte[] data);
    }

    public interface CapabilityListener {
        void onCapabilityChanged(String capability, List<Node> nodes);
    }

    /** A connected watch: what it has received, and what it sends to the phone. */
    public final class Node {
        public final String id;
        public final String displayName;
        private final List<String> capabilities;
        public final Map<String, HashMap<String, Object>> dataItems = new LinkedHashMap<>();
        public final Map<String, byte[]> messages = new LinkedHashMap<>();
        public final List<String> openedUris = new ArrayList<>();

        Node(String id, String displayName, List<String> capabilities) {
            this.id = id;
            this.displayName = displayName;
            this.capabilities = capabilities;
        }

        public void putDataItem(String path, HashMap<String, Object> data) {
            for (Listener listener : listeners) {
                listener.onDataItem(id, path, data);
            }
            // The item a node puts reaches only the listeners and the service here: it is neither
            // stored in items nor passed to other nodes, while the real data layer keeps it and
            // syncs it across the network.
            context.startService(event(path).putExtra(EXTRA_DATA, data));
        }

        public void sendMessage(String path, byte[] data) {
            for (Listener listener : listeners) {
                listener.onMessage(id, path, data);
            }
            context.startService(event(path).putExtra(EXTRA_MESSAGE, data));
        }

        private Intent event(String path) {
            return new Intent(ACTION_EVENT).setPackage(context.getPackageName())
                    .putExtra(EXTRA_NODE, id).putExtra(EXTRA_PATH, path);
        }
    }

    /** The base of the app's service that the data layer starts with what arrives. */
    public abstract static class ListenerService extends Service implements Listener {
        @Override
        @SuppressWarnings("unchecked")
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null && intent.hasExtra(EXTRA_MESSAGE)) {
                onMessage(intent.getStringExtra(EXTRA_NODE), intent.getStringExtra(EXTRA_PATH),
                        intent.getByteArrayExtra(EXTRA_MESSAGE));
            } else if (intent != null) {
                onDataItem(intent.getStringExtra(EXTRA_NODE), intent.getStringExtra(EXTRA_PATH),
                        (HashMap<String, Object>) intent.getSerializableExtra(EXTRA_DATA));
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private final Context context;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, HashMap<String, Object>> items = new LinkedHashMap<>();
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, CapabilityListener> capabilityListeners = new HashMap<>();
    private boolean available = true;

    private WearDataLayer(Context context) {
        this.context = context;
    }

    /** The data layer of the app's process. */
    public static synchronized WearDataLayer getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WearDataLayer(app);
        }
        return instance;
    }

    /** Without the platform's Wear OS service no node is seen and every other call fails. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    private void check() {
        if (!available) {
            throw new IllegalStateException("Wear OS data layer API unavailable");
        }
    }

    private Node node(String id) {
        check();
        Node node = nodes.get(id);
        if (node == null) {
            throw new IllegalStateException("Node " + id + " is not connected");
        }
        return node;
    }

    /** A watch pairs: it gets the data items put so far, and listeners of its capabilities hear of it. */
    public Node connect(String id, String displayName, String... capabilities) {
        Node node = new Node(id, displayName, List.of(capabilities));
        node.dataItems.putAll(items);
        nodes.put(id, node);
        for (String capability : capabilities) {
            CapabilityListener listener = capabilityListeners.get(capability);
            if (listener != null) {
                listener.onCapabilityChanged(capability, getCapability(capability));
            }
        }
        return node;
    }

    public List<Node> getConnectedNodes() {
        return available ? new ArrayList<>(nodes.values()) : new ArrayList<>();
    }

    public List<Node> getCapability(String capability) {
        List<Node> found = new ArrayList<>();
        for (Node node : getConnectedNodes()) {
            if (node.capabilities.contains(capability)) {
                found.add(node);
            }
        }
        return found;
    }

    /** Stores the item and syncs it to every node; returns its URI. */
    public String putDataItem(String path, HashMap<String, Object> data) {
        check();
        // The caller's own map is kept and shared with every node, so later changes to it show
        // everywhere, unlike the real data layer, which serializes the item when it is put.
        items.put(path, data);
        for (Node node : nodes.values()) {
            node.dataItems.put(path, data);
        }
        // The host here is always phone, where a real data item URI names the id of the node that
        // put it.
        return "wear://phone" + path;
    }

    public void sendMessage(String nodeId, String path, byte[] data) {
        // Here an unknown node throws at once, while the real message client fails the task it
        // returns instead.
        node(nodeId).messages.put(path, data);
    }

    public void startRemoteActivity(String nodeId, String uri) {
        node(nodeId).openedUris.add(uri);
    }

    public void addListener(Listener listener) {
        check();
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** One listener a capability; a new one replaces the last. */
    public void addCapabilityListener(String capability, CapabilityListener listener) {
        check();
        // The real capability client keeps every listener added for a capability.
        capabilityListeners.put(capability, listener);
    }

    public void removeCapabilityListener(String capability) {
        capabilityListeners.remove(capability);
    }
}
