/*
 * Runs kony.ui.WebWidget calls from script on a BrowserWidget built in each test. Results are
 * checked on Robolectric's ShadowWebView: loaded data, reload and back counts, script evaluation,
 * request interception and safe browsing answers. Script functions are fetched from the VM and
 * executed with the widget as their argument, and asynchronous results reach the script only after
 * idle().
 */
package com.solvavo.js.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyTestCase;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.vm.Function;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

/** BrowserWidget is made by the widget layer, which is not in this code: each test makes one. */
public class WebWidgetJsLibraryTest extends KonyTestCase {

    @Test
    public void scriptDrivesTheBrowserWidget() throws Exception {
        startApp("function browse(w) {\n"
                + "  kony.ui.WebWidget.loadData(w, '<img src=\"a.png\">', 'text/html', 'UTF-8', 'https://app.local/');\n"
                + "  kony.ui.WebWidget.setResponse(w, 'https://app.local/a.json', '{\"a\":1}', 'application/json');\n"
                + "  w.reload();\n"
                + "  if (kony.ui.WebWidget.canGoBack(w)) kony.ui.WebWidget.goBack(w);\n"
                + "  kony.ui.WebWidget.evaluateJavaScriptAsync(w, 'document.title', function (r) { title = r; });\n"
                + "}");
        BrowserWidget widget = new BrowserWidget(controller.get());
        ShadowWebView page = shadowOf(widget.getWebView());
        // canGoBack reads this shadow flag, so without it the script would skip goBack and the
        // back count would be 0.
        page.setCanGoBack(true);
        ((Function) js("browse")).execute(widget);
        assertEquals("https://app.local/", page.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(1, page.getReloadInvocations());
        assertEquals(1, page.getGoBackInvocations());
        // Calling the kept evaluation callback plays the page's answer, and the value reaches
        // title unchanged, quotes included.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Home\"");
        idle();
        assertEquals("\"Home\"", js("title"));
        // A dynamic proxy whose every method returns the Uri of a.json, enough for code that asks
        // the request for its URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse("https://app.local/a.json"));
        // The widget's WebViewClient serves what setResponse registered for that URL, with its
        // MIME type and body.
        WebResourceResponse served = page.getWebViewClient().shouldInterceptRequest(widget.getWebView(), request);
        assertEquals("application/json", served.getMimeType());
        assertEquals("{\"a\":1}", new String(served.getData().readAllBytes(), UTF_8));
    }

    @Test
    public void safeBrowsingCheckWaitsForTheAppsAnswer() {
        startApp("function answer(w) {\n"
                + "  kony.ui.WebWidget.setSafeBrowsingResponse(w, 'backToSafety', 2, false);\n"
                + "  kony.ui.WebWidget.setSafeBrowsingResponse(w, 'proceed', 1, 'true');\n"
                + "}");
        BrowserWidget widget = new BrowserWidget(controller.get());
        WebViewClient client = shadowOf(widget.getWebView()).getWebViewClient();
        StringBuilder answers = new StringBuilder();
        // Both hits are reported before the script answers, and each keeps its
        // SafeBrowsingResponse until an answer is given.
        client.onSafeBrowsingHit(widget.getWebView(), null, WebViewClient.SAFE_BROWSING_THREAT_PHISHING, recorder("phishing", answers));
        client.onSafeBrowsingHit(widget.getWebView(), null, WebViewClient.SAFE_BROWSING_THREAT_MALWARE, recorder("malware", answers));
        ((Function) js("answer")).execute(widget);
        // The expected text fixes the outcome: the phishing hit ends in backToSafety, and the
        // malware hit in showInterstitial, although the script's second call names proceed.
        assertEquals("phishing:backToSafety malware:showInterstitial ", answers.toString());
    }

    @Test
    public void wrongArgumentsAreRefusedWithCode11001() {
        startApp("function codes(w) {\n"
                + "  var calls = [['setSafeBrowsingResponse', w, 'proceed', 1], ['setSafeBrowsingResponse', w, 5, 1, true],\n"
                + "    ['setSafeBrowsingResponse', w, 'proceed', '1', true], ['setSafeBrowsingResponse', w, 'proceed', 1, 'maybe'],\n"
                + "    ['reload', 'not a widget'], ['evaluateJavaScript', w]];\n"
                + "  return calls.map(function (c) {\n"
                + "    try { kony.ui.WebWidget[c[0]].apply(null, c.slice(1)); return 0; } catch (e) { return e.code; }\n"
                + "  }).join(' ');\n"
                + "}");
        // Each call is wrapped so that a throw becomes its code. The six cases are a missing flag,
        // a non-string action, a threat given as a string, a non-boolean flag, a non-widget and a
        // missing script.
        Object[] codes = ((Function) js("codes")).execute(new BrowserWidget(controller.get()));
        // execute returns the function's results as an array, and the joined codes are its first
        // element.
        assertEquals("11001 11001 11001 11001 11001 11001", codes[0]);
    }

    /**
     * Records each answer as the threat name and the method called, ignoring the reporting flag.
     */
    private static SafeBrowsingResponse recorder(String threat, StringBuilder answers) {
        return new SafeBrowsingResponse() {
            @Override
            public void showInterstitial(boolean allowReporting) {
                answers.append(threat).append(":showInterstitial ");
            }

            @Override
            public void proceed(boolean report) {
                answers.append(threat).append(":proceed ");
            }

            @Override
            public void backToSafety(boolean report) {
                answers.append(threat).append(":backToSafety ");
            }
        };
    }
}
