/*
 * Posted to the main thread when a debugger client connects. It hides the debugger wait UI through
 * DebuggerWaitControl.
 */
package com.solvavo.js.debug;

final class HideDebuggerRunnable implements Runnable {
   private JSDebugAgent.DebugServer server;

   HideDebuggerRunnable(JSDebugAgent.DebugServer server) {
      this.server = server;
   }

   @Override
   public final void run() {
      DebuggerWaitControl.hide();
   }
}
