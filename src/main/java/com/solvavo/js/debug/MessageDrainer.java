/*
 * Posted to the main thread, it empties the agent's debuggerMessages queue in order and hands each
 * message to the native sendCommand.
 */
package com.solvavo.js.debug;

final class MessageDrainer implements Runnable {
   private JSDebugAgent agent;

   MessageDrainer(JSDebugAgent agent) {
      this.agent = agent;
   }

   @Override
   public final void run() {
      for(String msg = this.agent.debuggerMessages.poll(); msg != null; msg = this.agent.debuggerMessages.poll()) {
         this.agent.sendCommand(msg);
      }

   }
}
