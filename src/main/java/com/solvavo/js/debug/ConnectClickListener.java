/*
 * On a button click, marks the debugger wait as cancelled, dismisses the dialog, and then asks the
 * shared debug handler to disconnect the debugger.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class ConnectClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      DebuggerWaitControl.setWaitCancelled(true);
      dialog.dismiss();
      DebuggerWaitControl.debugHandler.disconnectDebugger();
   }
}
