/*
 * Runs kony.apm from app scripts against a MetricsServer whose url serves as the reporting
 * service, then reads the JSON arrays it received. init is prepended to each script: it builds
 * ApmLib, initializes it with the server as reportingsvc and keeps the metrics service in m.
 * nextPost takes posts in arrival order, so each call matches one batch the app sent.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solvavo.android.KonyTestCase;
import com.solvavo.vm.LuaNil;

import apmserver.MetricsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

/** kony.apm from the app's JavaScript, posting to the metrics server stand-in. */
public class ApmTest extends KonyTestCase {
    private MetricsServer server;
    private String init;

    @Before
    public void startServer() throws Exception {
        server = new MetricsServer();
        init = "var apm = new kony.apm.ApmLib();"
                + "apm.initWithServiceDoc('appKey', 'appSecret', {reportingsvc: '" + server.url() + "'});"
                + "var m = apm.getMetricsService();";
    }

    @After
    public void stopServer() {
        server.close();
    }

    private JSONArray nextPost() throws Exception {
        // Waits up to 10 seconds for a posted body; a null means nothing arrived in time.
        String body = server.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing posted", body);
        return new JSONArray(body);
    }

    @Test
    public void instantEventCarriesSessionUserFlowTagAndClientParams() throws Exception {
        startApp(init
                + "apm.setClientParams({appVersion: '1.2'});"
                + "m.setSessionId('s1'); m.setUserId('u1'); m.setFlowTag('checkout');"
                + "m.sendEvent('FormEntry', {form: 'home'});"
                + "var tag = m.getFlowTag(); m.clearFlowTag();"
                + "var same = apm.getMetricsService() === m;");
        JSONArray post = nextPost();
        // With no event config set, the one sendEvent arrives as a post of its own.
        assertEquals(1, post.length());
        JSONObject event = post.getJSONObject(0);
        assertEquals("FormEntry", event.getString("eventType"));
        assertEquals("s1", event.getString("sessionId"));
        assertEquals("u1", event.getString("userId"));
        assertEquals("checkout", event.getString("flowTag"));
        assertEquals("1.2", event.getString("appVersion"));
        assertEquals("home", event.getJSONObject("data").getString("form"));
        assertEquals("checkout", js("tag"));
        assertEquals(Boolean.TRUE, js("same"));
        assertEquals(LuaNil.nil, js("m.getFlowTag()"));
    }

    @Test
    public void bufferModeKeepsEventsUntilTheBatchIsFullOrFlushed() throws Exception {
        // Traced: with a batch size of 3, the error, the custom metric and the handled exception
        // fill the batch and go out as one post. The first Touch waits until flushEvents posts it
        // alone. After setBatchSize(2), the next two events make a post of two.
        startApp(init
                + "m.setEventConfig('buffer', 3);"
                + "m.reportError('E1', 'net', 'down', 'none');"
                + "m.sendCustomMetrics('cart', {items: 2});"
                + "m.reportHandledException('X1', 'io', 'closed', 'none');"
                + "m.sendEvent('Touch');"
                + "m.flushEvents();"
                + "m.setBatchSize(2);"
                + "m.sendEvent('Touch'); m.sendEvent('Gesture');");
        JSONArray batch = nextPost();
        assertEquals(3, batch.length());
        assertEquals("Error", batch.getJSONObject(0).getString("eventType"));
        assertEquals("down", batch.getJSONObject(0).getJSONObject("data").getString("message"));
        // sendCustomMetrics puts its table under data.metrics.
        assertEquals(2, batch.getJSONObject(1).getJSONObject("data").getJSONObject("metrics").getInt("items"));
        assertEquals("Exception", batch.getJSONObject(2).getString("eventType"));
        assertEquals(1, nextPost().length());
        assertEquals(2, nextPost().length());
    }

    @Test
    public void badArgumentsAreRefusedWithTheirCodes() {
        startApp(init
                + "var codes = [];"
                + "function code(f) { try { f(); codes.push('ok'); } catch (e) { codes.push(e.code); } }"
                + "code(function () { m.setUserId(); });"
                + "code(function () { m.setUserId(5); });"
                + "code(function () { m.setEventConfig('Later'); });"
                + "code(function () { m.setEventConfig('INSTANT', '3'); });"
                + "code(function () { m.sendEvent('Nope'); });"
                + "code(function () { m.reportError('E1', 'net', 'down'); });"
                + "code(function () { m.setBatchSize('3'); });"
                + "code(function () { new kony.apm.ApmMetricsLib(); });"
                + "code(function () { apm.initWithServiceDoc('appKey', 'appSecret'); });"
                + "code(function () { apm.initWithServiceDoc('appKey', 'appSecret', 'doc'); });");
        // In the paired cases a missing argument gives 100 and a wrong type or unknown value gives
        // 101. reportError without its fourth argument gives 100, and constructing ApmMetricsLib
        // directly gives 103.
        assertEquals("100,101,101,101,101,100,101,103,100,101", js("codes.join()"));
    }
}
