/*
 * When the dialog is cancelled, tells the shared debug handler and then dismisses the dialog.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class CancelCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      DebuggerWaitControl.debugHandler.onCancel();
      dialog.dismiss();
   }
}
