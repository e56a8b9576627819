/*
 * Checks core runtime behaviour as seen from app JavaScript: alert text, importScripts of child
 * sources, and the uncaught-exception handler for both the start script and callbacks posted to
 * the main handler. It also checks the code and message that library errors carry when no widget
 * backs the call.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CoreTest extends KonyTestCase {

    @Test
    public void alertShowsTheValueAsText() {
        startApp("alert(42 + ' apples');");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("42 apples", message.getText().toString());
    }

    @Test
    public void importScriptsRunsTheChildSourceAndReportsItsErrors() {
        startApp("var log = [];"
                        + "kony.lang.setUncaughtExceptionHandler(function (e) { log.push('handler:' + e.message); });"
                        + "importScripts('./lib/x.js'); importScripts('./lib/broken.js'); importScripts('./lib/none.js');",
                "lib/x.js", "log.push('x ran');",
                "lib/broken.js", "log.push('broken ran'); null.boom;");
        // Children run in call order. broken.js logs before its error reaches the handler, and the
        // next import still runs. The missing file is reported by its path without the leading ./.
        assertEquals("x ran,broken ran,handler:Cannot read property \"boom\" from null,handler:require: no script lib/none.js",
                js("log.join()"));
    }

    @Test
    public void uncaughtErrorsOfScriptsAndCallbacksReachTheHandler() {
        startApp("var seen = [];"
                + "kony.lang.setUncaughtExceptionHandler(function (e) { seen.push(e.message || e); });"
                + "var same = kony.lang.getUncaughtExceptionHandler() !== undefined;"
                + "function later(a, b) { throw new Error('late ' + a + b.k); }"
                + "throw new Error('early');");
        assertEquals(Boolean.TRUE, js("same"));
        Function later = (Function) js("later");
        // A message with what 1 and the Function as obj is sent to KonyMain's main handler. The
        // expected 'late 7!' shows that key0 and key1 of its Bundle arrive as the two arguments:
        // 7.0 prints as 7 and the table's k as !.
        Message msg = Message.obtain(KonyMain.getMainHandler(), 1, later);
        Bundle data = new Bundle();
        data.putSerializable("key0", 7.0);
        LuaTable table = new LuaTable();
        table.setTable("k", "!");
        data.putSerializable("key1", table);
        msg.setData(data);
        msg.sendToTarget();
        idle();
        // early, thrown at the end of the start script, reached the handler before the callback's
        // error.
        assertEquals("early,late 7!", js("seen.join()"));
        js("kony.lang.setUncaughtExceptionHandler(null)");
        // Passing null from script clears the handler KonyMain holds.
        assertEquals(null, KonyMain.getUncaughtExceptionHandler());
    }

    @Test
    public void libraryErrorsAreCatchableWithCodeAndMessage() {
        startApp("var out = [];"
                + "[function () { kony.ui.form.show(); }, function () { kony.ui.FlexContainer.add(); },"
                + " function () { _kony.mvc.showForm(); }, function () { kony.ui.PickerView.setData(); },"
                + " function () { kony.ui.Image2.addOverlayWidgets(); }].forEach(function (f) {"
                + "  try { f(); } catch (e) { out.push(e.code + ' ' + e.message); } });");
        // Aliases report under one name: kony.ui.form and _kony.mvc.showForm both as
        // kony.ui.Form.show, and Image2 as Image. Each error is catchable with code 100.
        assertEquals("100 kony.ui.Form.show: no Form widget exists in this runtime,"
                + "100 kony.ui.FlexContainer.add: no FlexContainer widget exists in this runtime,"
                + "100 kony.ui.Form.show: no Form widget exists in this runtime,"
                + "100 kony.ui.PickerView.setData: no PickerView widget exists in this runtime,"
                + "100 kony.ui.Image.addOverlayWidgets: no Image widget exists in this runtime", js("out.join()"));
    }
}
