/*
 * Wraps a debug server so that its agent's native disconnect can be posted to the main thread
 * handler when a connection closes.
 */
package com.solvavo.js.debug;

final class DisconnectRunnable implements Runnable {
   private JSDebugAgent.DebugServer server;

   DisconnectRunnable(JSDebugAgent.DebugServer server) {
      this.server = server;
   }

   @Override
   public final void run() {
      this.server.agent.disconnect();
   }
}
