/*
 * When the dialog is cancelled, marks the wait as cancelled and flags KonyMain that the debugger
 * dialog was dismissed. It then dismisses the dialog and asks the debug handler to disconnect the
 * debugger.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class DisconnectCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      DebuggerWaitControl.setWaitCancelled(true);
      KonyMain.debuggerDialogDismissed = true;
      dialog.dismiss();
      DebuggerWaitControl.debugHandler.disconnectDebugger();
   }
}
