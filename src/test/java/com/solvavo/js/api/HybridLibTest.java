/*
 * Checks the three ways kony.hybrid runs a named function. It can run in the app's own script, or
 * as JavaScript evaluated in the WebView of the BrowserWidget held in the static spaContext or
 * tcContext of HybridContextBridge. The shadowed WebView records the last script it evaluated, and
 * the test compares that.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solvavo.android.KonyTestCase;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.ui.HybridContextBridge;
import com.solvavo.vm.LuaNil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HybridLibTest extends KonyTestCase {

    @After
    public void noPages() {
        // The contexts are static, so they are cleared after each test to keep pages from reaching
        // the next one.
        HybridContextBridge.spaContext = null;
        HybridContextBridge.tcContext = null;
    }

    @Test
    public void nativeContextCallsTheAppsFunction() {
        startApp("function add(t) { return t.a + t.b; }\n"
                + "var sum = kony.hybrid.executeFunctionInNativeContext('add', {a: 2, b: 3});");
        assertEquals(5.0, js("sum"));
    }

    @Test
    public void spaAndTcFunctionsRunInTheirPages() {
        // The widget layer that makes BrowserWidgets is not in this code: the test makes both pages.
        BrowserWidget spa = new BrowserWidget(RuntimeEnvironment.getApplication());
        BrowserWidget tc = new BrowserWidget(RuntimeEnvironment.getApplication());
        HybridContextBridge.spaContext = spa;
        HybridContextBridge.tcContext = tc;
        startApp("kony.hybrid.executeFunctionInSPAContext('show', {items: [1, 'two']});\n"
                + "kony.hybrid.executeFunctionInTCContext('refresh');");
        // The table is written as JSON into the call's parentheses; with no table the parentheses
        // stay empty.
        assertEquals("show({\"items\":[1,\"two\"]})", shadowOf(spa.getWebView()).getLastEvaluatedJavascript());
        assertEquals("refresh()", shadowOf(tc.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void nilNameRunsNothingAndNilTablePassesNull() {
        startApp("var calls = []; function f(t) { calls.push(t === null); return 'ran'; }\n"
                + "var noName = kony.hybrid.executeFunctionInNativeContext(null, {});\n"
                + "var noTable = kony.hybrid.executeFunctionInNativeContext('f', null);");
        // A nil name returns nil without calling anything, so calls holds only the entry from the
        // second call, where the null table reaches f as null.
        assertEquals(LuaNil.nil, js("noName"));
        assertEquals("ran", js("noTable"));
        assertEquals("[true]", js("calls").toString());
    }
}
