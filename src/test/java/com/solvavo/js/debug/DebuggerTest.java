/*
 * Starts the app built debuggable and answers the port dialog the runtime shows, then checks three
 * outcomes. A WebSocket debugger attaches and evaluates in the running app, a port that is no
 * number runs the app at once, and cancelling the wait runs it too. Replies from the socket thread
 * are queued and read by next(), while await polls a condition. Both call idle() between tries so
 * that main-thread work can go on.
 */
package com.solvavo.js.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyTestCase;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DebuggerTest extends KonyTestCase {
    /**
     * Filled on the WebSocket client's thread and drained by next() on the test thread, hence a
     * blocking queue.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Test
    public void debuggerConnectsRunsTheAppAndEvaluatesInIt() throws Exception {
        int port = freePort();
        // After a valid port, the dialog shown next is the wait for the debugger, and the app has
        // not run, so answer is still undefined.
        AlertDialog waiting = enterPort(String.valueOf(port));
        assertEquals("undefined", js("typeof answer"));
        WebSocketClient debugger = connect(port);
        // A connected debugger closes the waiting dialog.
        assertTrue(await(() -> !waiting.isShowing()));
        debugger.send("{\"id\":1,\"method\":\"Runtime.runIfWaitingForDebugger\"}");
        // runIfWaitingForDebugger gets an error reply, yet the app still runs, as the next check
        // shows.
        assertTrue(next().has("error"));
        assertTrue(await(() -> "number".equals(js("typeof answer"))));
        debugger.send("{\"id\":2,\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"answer + 1\"}}");
        JSONObject reply = next();
        assertEquals(2, reply.getInt("id"));
        // The remote object is nested under result.result, and 42 + 1 gives 43.
        assertEquals(43, reply.getJSONObject("result").getJSONObject("result").getInt("value"));
        debugger.closeBlocking();
        DebuggerWaitControl.agent.stop();
    }

    @Test
    public void portThatIsNoNumberRunsTheAppWithoutDebugger() {
        enterPort("no port");
        // With no usable port the app ran without waiting, so answer is already 42.0 after
        // enterPort's idle().
        assertEquals(42.0, js("answer"));
    }

    @Test
    public void cancelledWaitRunsTheAppWithoutDebugger() {
        // No client ever connects to this port, so the wait can only end by cancel.
        enterPort(String.valueOf(freePort())).cancel();
        idle();
        assertTrue(KonyMain.debuggerDialogDismissed);
        assertTrue(await(() -> "number".equals(js("typeof answer"))));
    }

    /** Starts the app built debuggable, enters the port and returns the dialog shown next. */
    private AlertDialog enterPort(String port) {
        // Setting FLAG_DEBUGGABLE before startApp is what makes the port dialog appear.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startApp("var answer = 6 * 7;");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(DebuggerWaitControl.portFieldId)).setText(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // This may be a different dialog from the port dialog, such as the wait for the debugger.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private WebSocketClient connect(int port) throws Exception {
        // Tries up to 50 times, each with a 1 second connect and a 100 ms pause, since the agent
        // may start listening some time after the port is entered.
        for (int attempt = 0; attempt < 50; attempt++) {
            WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    replies.offer(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                }
            };
            if (client.connectBlocking(1, TimeUnit.SECONDS)) {
                return client;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no debug agent on port " + port);
    }

    private JSONObject next() throws Exception {
        // Up to 100 rounds of idle() and a 50 ms poll, about 5 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            idle();
            String reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return new JSONObject(reply);
            }
        }
        throw new AssertionError("no reply");
    }

    private static boolean await(java.util.function.BooleanSupplier condition) {
        // Polls up to 100 times with 50 ms sleeps and returns the final check, so callers assert
        // on the result and not on a timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    private static int freePort() {
        // Binding port 0 lets the system pick a free port, which is released again when the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
