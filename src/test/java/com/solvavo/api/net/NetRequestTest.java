/*
 * Drives the script-side FormData and HttpRequest objects against an HttpServer on the loopback
 * address. Each test starts an app script, then reads its variables back with js. The /echo
 * context answers with the request's method, three headers and body, one per line, so a script can
 * see what it sent. The /slow context holds its reply until the release latch opens. Asynchronous
 * results are waited for with await.
 */
package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** kony.net.FormData and kony.net.HttpRequest against an HTTP server on 127.0.0.1 that the test starts. */
public class NetRequestTest extends KonyTestCase {
    /**
     * Each test instance gets its own latch, and stopServer opens it so no /slow handler stays
     * parked when the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back later from getAddress; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> reply(exchange, exchange.getRequestMethod() + "\n"
                + exchange.getRequestHeaders().getFirst("Authorization") + "\n"
                + exchange.getRequestHeaders().getFirst("X-Test") + "\n"
                + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/slow", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, "late");
        });
        server.start();
        base = "'http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("X-Reply", "yes");
        // The length is the UTF-8 byte count, not the character count; closing the stream in the
        // try block completes the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main thread until the script condition holds. */
    private static void await(String condition) throws InterruptedException {
        // Gives up after 10 seconds through fail, which throws. Only a result equal to
        // Boolean.TRUE ends the loop, so a truthy non-boolean never does.
        for (long end = System.currentTimeMillis() + 10000; !Boolean.TRUE.equals(js(condition)); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + condition);
            }
            idle();
        }
    }

    @Test
    public void formDataKeepsEntriesInOrderAndSetReplacesAllOfAName() {
        // Traced: the appends give a=1, b=2, a=3, and set('b','4') replaces b in place. After c=5
        // is appended, set('a','6') keeps one a at the first a's place, and delete drops c,
        // leaving a=6, b=4. get('x') yields nothing, so join leaves the last field empty.
        startApp("var f = new kony.net.FormData(); f.append('a', '1'); f.append('b', '2'); f.append('a', '3');"
                + "f.set('b', '4'); f.append('c', '5'); f.set('a', '6'); f.delete('c');"
                + "var r = [f.get('a'), f.getAll('a').length, f.has('c'), f.keys().join(), f.values().join(),"
                + " f.entries()[1].join('='), f.get('x')].join('|');"
                + "var codes = [];"
                + "try { f.get(); } catch (e) { codes.push(e.code); }"
                + "try { f.sort(); } catch (e) { codes.push(e.code); }");
        assertEquals("6|1|false|a,b|6,4|b=4|", js("r"));
        assertEquals("108,108", js("codes.join()"));
    }

    @Test
    public void httpRequestPostsAFormAndTheScriptSeesEachState() throws Exception {
        startApp("var states = [], done;"
                + "var x = new kony.net.HttpRequest();"
                + "var first = x.readyState;"
                + "x.addEventListener('readystatechange', function () { states.push(x.readyState); });"
                + "x.addEventListener('load', function (e) { done = [e.type, x.status, x.statusText,"
                + " x.getResponseHeader('x-reply'), x.responseText].join('|'); });"
                + "x.open('POST', " + base + "/echo', true, 'user', 'pw');"
                + "x.setRequestHeader('X-Test', 'hi');"
                + "var form = new kony.net.FormData(); form.append('name', 'value');"
                + "x.send(form);");
        await("done !== undefined");
        assertEquals(0.0, js("first"));
        // The listener is added before open, so state 1 from open is recorded along with 2, 3 and
        // 4.
        assertEquals("1,2,3,4", js("states.join()"));
        // The lines of responseText are the method, Authorization, X-Test, Content-Type and body,
        // so the method ends the first line.
        String[] lines = ((String) js("done")).split("\n");
        assertEquals("load|200|OK|yes|POST", lines[0]);
        assertEquals("Basic dXNlcjpwdw==", lines[1]);
        assertEquals("hi", lines[2]);
        // The multipart boundary varies from request to request, so only the prefix is compared.
        assertTrue(lines[3].startsWith("multipart/form-data; boundary="));
        String body = (String) js("done");
        // The part uses CRLF line ends, so it is checked on the unsplit text.
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"name\"\r\n\r\nvalue\r\n"));
    }

    @Test
    public void synchronousRequestIsDoneWhenSendReturns() {
        startApp("var x = new kony.net.HttpRequest();"
                + "x.open('PUT', " + base + "/echo', false);"
                + "x.send('some text');"
                + "var r = x.readyState + ' ' + x.status + ' ' + x.responseText;");
        // With async false, send returns after the response, so state 4 and the body are already
        // set. Headers that were never set echo as null, and a string body goes as text/plain with
        // UTF-8.
        assertEquals("4 200 PUT\nnull\nnull\ntext/plain;charset=UTF-8\nsome text", js("r"));
    }

    @Test
    public void unreachableServerGivesErrorAndRemovedListenersStayQuiet() throws Exception {
        int port;
        // Closing the socket at once leaves a local port with no listener, so the connection fails
        // and the request ends in state 4 with status 0.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        startApp("var calls = [];"
                + "function kept() { calls.push('kept'); }"
                + "function dropped() { calls.push('dropped'); }"
                + "var x = new kony.net.HttpRequest();"
                + "x.addEventListener('error', kept); x.addEventListener('error', dropped);"
                + "x.removeEventListener('error', dropped);"
                + "x.open('GET', 'http://127.0.0.1:" + port + "/');"
                + "x.send();");
        await("calls.length > 0");
        assertEquals("kept", js("calls.join()"));
        assertEquals("4 0", js("x.readyState + ' ' + x.status"));
    }

    @Test
    public void abortEndsTheRequestWithoutLoad() throws Exception {
        startApp("var events = [];"
                + "var x = new kony.net.HttpRequest();"
                + "x.addEventListener('abort', function (e) { events.push(e.type); });"
                + "x.addEventListener('load', function (e) { events.push(e.type); });"
                + "x.open('GET', " + base + "/slow');"
                + "x.send();");
        js("x.abort()");
        // Releasing the handler lets its late reply arrive after the abort, and the sleep and idle
        // below give any load event time to appear.
        release.countDown();
        await("events.length > 0");
        Thread.sleep(300);
        idle();
        assertEquals("abort", js("events.join()"));
        assertEquals("4 0", js("x.readyState + ' ' + x.status"));
    }
}
