/*
 * Gives a UriResultCallback a script function and calls deliverResult directly, then runs queued
 * work with idle() before reading the script's globals. On success the picked Uri arrives as
 * RawBytes holding that Uri; on failure the first argument is nil, while the code and text still
 * arrive.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.solvavo.android.KonyTestCase;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.junit.Test;

/** The pickers that make a UriResultCallback are not in this code: the tests deliver as a picker would. */
public class UriResultCallbackTest extends KonyTestCase {

    @Test
    public void pickedUriReachesTheScriptAsRawBytes() {
        startApp("function picked(raw, code, text) { got = raw; result = code + ' ' + text; }");
        new UriResultCallback(null, (Function) js("picked")).deliverResult(true, Uri.parse("content://media/7"), "ok", 0);
        idle();
        assertEquals("content://media/7", ((RawBytes) js("got")).getUri());
        assertEquals("0 ok", js("result"));
    }

    @Test
    public void failedPickGivesNil() {
        startApp("function picked(raw, code, text) { got = raw; result = code + ' ' + text; }");
        // A Uri is passed even with success false, and the expected nil shows it does not reach
        // the script.
        new UriResultCallback(null, (Function) js("picked")).deliverResult(false, Uri.parse("content://media/7"), "cancelled", 3);
        idle();
        assertEquals(LuaNil.nil, js("got"));
        assertEquals("3 cancelled", js("result"));
    }
}
