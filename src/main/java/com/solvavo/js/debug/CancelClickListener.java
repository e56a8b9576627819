/*
 * On a button click, tells the shared debug handler that the user cancelled and dismisses the
 * dialog. The button id is ignored.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int id) {
      DebuggerWaitControl.debugHandler.onCancel();
      dialog.dismiss();
   }
}
