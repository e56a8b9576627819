/*
 * Bridges native JavaScript debugging code and a remote debugger that connects to a WebSocket
 * server on the given port. Messages passed to handleMessage go into inputMessages, and a
 * SocketSender thread writes them to the socket. Messages from the debugger go into
 * debuggerMessages, where waitForMessage takes them, or MessageDrainer forwards them to
 * sendCommand on the main thread. start() blocks its caller on waitLock until the debugger sends
 * Runtime.runIfWaitingForDebugger or the wait is cancelled. Messages received before that point
 * are held in pendingCommands and replayed once the wait ends.
 */
package com.solvavo.js.debug;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class JSDebugAgent {
   private final Object waitLock;
   /**
    * Starts true and is cleared under waitLock, either by the run request or by DisconnectThread.
    * start() checks it so that an earlier notify cannot leave start() waiting forever.
    */
   private boolean waitingForDebugger;
   private final int port;
   private DebugServer server;
   private final String sdkVersion;
   /**
    * This is a single Thread object, so disconnectDebugger can start it only once; starting it a
    * second time throws IllegalThreadStateException.
    */
   private DisconnectThread disconnectThread;
   private AtomicBoolean debuggerConnected;
   /**
    * Outgoing messages for the debugger, consumed by SocketSender. The STOP_MESSAGE sentinel ends
    * that consumer's loop.
    */
   private LinkedBlockingQueue<String> inputMessages;
   /**
    * Package-private so that MessageDrainer can poll it. It also carries the "stop" sentinel,
    * which makes waitForMessage return null.
    */
   LinkedBlockingQueue<String> debuggerMessages;
   private LinkedBlockingQueue<String> pendingCommands;
   private final Runnable messageDrainer;

   public JSDebugAgent(int port) {
      this.waitingForDebugger = true;
      this.debuggerConnected = new AtomicBoolean(false);
      this.inputMessages = new LinkedBlockingQueue<>();
      this.debuggerMessages = new LinkedBlockingQueue<>();
      this.pendingCommands = new LinkedBlockingQueue<>();
      this.messageDrainer = new MessageDrainer(this);
      this.port = port;
      this.sdkVersion = "" + KonyMain.mSDKVersion;
      this.disconnectThread = new DisconnectThread();
      this.waitLock = new Object();
   }

   public void handleMessage(String message) {
      this.inputMessages.offer(message);
   }

   public String waitForMessage() {
      try {
         // Blocks until the debugger sends something or onClose enqueues "stop". A null result
         // means the session has ended, and an interrupt also yields null.
         String message = this.debuggerMessages.take();
         return message.equals("stop") ? null : message;
      } catch (InterruptedException e) {
         KonyApplication.getLogger().log(2, "JSDebugAgent", "Failed to retrieve next message from debugger" + e);
         return null;
      }
   }

   public void start() {
      try {
         // If the server cannot be created or started, the failure is only logged. connect() and
         // the wait below still run.
         this.server = new DebugServer(this.port);
         this.server.start();
      } catch (Exception e) {
         KonyApplication.getLogger().log(2, "JSDebugAgent", "Failed to start websocket server agent to handle debugger connection" + e);
      }

      this.connect();
      // Blocks until the debugger asks to run or the wait is cancelled.
      synchronized(this.waitLock) {
         try {
            if (this.waitingForDebugger) {
               this.waitLock.wait();
            }
         } catch (InterruptedException e) {
            KonyApplication.getLogger().log(3, "JSDebugAgent", "Debugger did not connect within 60 seconds");
         } finally {
            // However the wait ended, onMessage stops queuing from here on and posts
            // MessageDrainer instead. Commands received during the wait are replayed in the order
            // they arrived.
            this.debuggerConnected.getAndSet(true);
            this.sendPendingCommands();
         }

      }
   }

   public void stop() {
      // disconnect() runs only when a server was created. Stopping the WebSocket server can throw
      // InterruptedException while it shuts down.
      if (this.server != null) {
         this.disconnect();
      }

      try {
         if (this.server != null) {
            this.server.stop();
         }
      } catch (IOException e) {
         KonyApplication.getLogger().log(2, "JSDebugAgent", Log.getStackTraceString(e));
      } catch (InterruptedException e) {
         KonyApplication.getLogger().log(2, "JSDebugAgent", Log.getStackTraceString(e));
      }

   }

   private void sendPendingCommands() {
      // Replays the early messages in FIFO order through the native sendCommand.
      while(!this.pendingCommands.isEmpty()) {
         this.sendCommand(this.pendingCommands.poll());
      }

   }

   public void disconnectDebugger() {
      this.disconnectThread.start();
   }

   public native void connect();

   public native void disconnect();

   public native void sendCommand(String command);

   /**
    * Its callbacks run on the WebSocket library's threads. It holds only one sender, so a newer
    * connection replaces the reference to an older one.
    */
   final class DebugServer extends WebSocketServer {
      JSDebugAgent agent;
      private JSDebugAgent.SocketSender sender;

      public DebugServer(int port) throws UnknownHostException {
         // An InetSocketAddress built from just a port binds the wildcard address, so the server
         // listens on all interfaces.
         super(new InetSocketAddress(port));
         this.agent = JSDebugAgent.this;
      }

      public final void onOpen(WebSocket conn, ClientHandshake handshake) {
         try {
            // The UI change is posted to the main thread because this callback runs on a server
            // thread.
            KonyMain.runOnMainThread(new HideDebuggerRunnable(this));
            KonyApplication.getLogger().log(3, "JSDebugAgent", "Debugger client connected");
            // Each connection gets its own thread that moves inputMessages into that socket.
            this.sender = new SocketSender(conn);
            (new Thread(this.sender)).start();
         } catch (Exception e) {
         }

      }

      public final void onClose(WebSocket conn, int code, String reason, boolean remote) {
         // Acts only while a sender exists, so a close without a successful open, or a second
         // close, does nothing. The "stop" message wakes any waitForMessage caller with null.
         if (this.sender != null) {
            this.agent.debuggerMessages.offer("stop");
            this.sender.stop();
            this.sender = null;
            KonyMain.getMainHandler().post(new DisconnectRunnable(this));
         }

      }

      public final void onError(WebSocket conn, Exception ex) {
         KonyApplication.getLogger().log(2, "JSDebugAgent", "Error with websocket server" + ex);
      }

      public final void onMessage(WebSocket conn, String message) {
         this.agent.debuggerMessages.offer(message);
         if (!this.agent.debuggerConnected.get()) {
            // Until the wait in start() ends, messages are queued for later.
            for(String msg = this.agent.debuggerMessages.poll(); msg != null; msg = this.agent.debuggerMessages.poll()) {
               this.agent.pendingCommands.offer(msg);
            }

            // Example: a first message for some other method stays queued and returns here. A
            // later message containing the quoted method name is queued as well and then releases
            // start(), which replays both in order.
            if (!message.contains("\"Runtime.runIfWaitingForDebugger\"")) {
               return;
            }

            synchronized(this.agent.waitLock) {
               // The flag is cleared under the lock, so start() will not wait even if it has not
               // reached wait() yet.
               this.agent.waitingForDebugger = false;
               this.agent.waitLock.notify();
            }
         } else {
            // Each drainer run empties the whole queue, so a drainer posted after the queue is
            // already empty does nothing.
            KonyMain.getMainHandler().post(this.agent.messageDrainer);
         }

      }

      /**
       * Binary frames, fragments and the start callback are deliberately ignored.
       */
      public final void onMessage(WebSocket conn, ByteBuffer message) {
      }

      public final void onWebsocketMessageFragment(WebSocket conn, Framedata frame) {
      }

      public final void onStart() {
      }
   }

   private final class SocketSender implements Runnable {
      private JSDebugAgent agent;
      private WebSocket socket;
      private AtomicBoolean stopped;

      public SocketSender(WebSocket socket) throws IOException {
         this.agent = JSDebugAgent.this;
         this.stopped = new AtomicBoolean(false);
         this.socket = socket;
      }

      /**
       * Setting the flag alone would not wake a thread blocked in take(), so the sentinel is
       * enqueued as well.
       */
      public final void stop() {
         this.stopped.set(true);
         this.agent.inputMessages.offer("STOP_MESSAGE");
      }

      @Override
      public final void run() {
         while(!this.stopped.get()) {
            try {
               String message = this.agent.inputMessages.take();
               // Only the sentinel reaches the break. Any failure in take or send is swallowed,
               // and the loop checks the flag again.
               if (!message.equals("STOP_MESSAGE")) {
                  this.socket.send(message);
                  continue;
               }
            } catch (Throwable e) {
               continue;
            }

            break;
         }

         // The connection is closed only after the loop exits.
         this.socket.close();
      }
   }

   /**
    * Releases a caller blocked in start(), then disconnects natively and stops the server. Any
    * exception is only logged.
    */
   private final class DisconnectThread extends Thread {
      private JSDebugAgent agent;

      private DisconnectThread() {
         this.agent = JSDebugAgent.this;
      }

      @Override
      public final void run() {
         try {
            synchronized(this.agent.waitLock) {
               // notify comes before the flag is cleared, but both happen while holding the lock.
               // The waiting thread cannot resume until the block exits, so it sees the cleared
               // flag.
               this.agent.waitLock.notify();
               this.agent.waitingForDebugger = false;
            }

            this.agent.disconnect();
            if (this.agent.server != null) {
               this.agent.server.stop();
            }
         } catch (Exception e) {
            KonyApplication.getLogger().log(2, "JSDebugAgent", Log.getStackTraceString(e));
         }

      }
   }
}
