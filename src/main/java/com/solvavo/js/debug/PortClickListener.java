/*
 * Reads a port number from the field in DebuggerWaitControl's port dialog view, stores it, and
 * passes it to the debug handler. Text that does not parse cancels instead. In both cases it then
 * hides the soft keyboard for that field and dismisses the dialog.
 */
package com.solvavo.js.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvavo.android.KonyMain;

final class PortClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      EditText field = DebuggerWaitControl.portDialogView.findViewById(DebuggerWaitControl.portFieldId);

      try {
         // Empty or non-numeric text, such as "80a", throws before the assignment, so the
         // previously stored port is kept.
         DebuggerWaitControl.port = Integer.parseInt(field.getText().toString());
         DebuggerWaitControl.debugHandler.onPortEntered(DebuggerWaitControl.port);
      } catch (NumberFormatException e) {
         DebuggerWaitControl.debugHandler.onCancel();
      }

      InputMethodManager imm = (InputMethodManager)KonyMain.getActContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm.isActive()) {
         imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
      }

      dialog.dismiss();
   }
}
