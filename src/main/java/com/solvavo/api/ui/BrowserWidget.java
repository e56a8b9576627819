/*
 * Wraps a WebView with JavaScript enabled and a client that parks each safe-browsing callback, by
 * threat type, until setSafeBrowsingResponse answers it. The same client serves intercepted
 * requests from a URL-keyed table of responses. The static execute dispatches the browser
 * library's methods by name, checks each required argument's type through arg and fills optional
 * strings through optional.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The browser widget around an android WebView. The widget layer makes it; the browser library
 * (kony.ui.WebWidget) serves its methods with the widget at args[0]. Its page's safe-browsing checks
 * wait for the app's answer, and the responses the app sets serve the page's requests by URL.
 */
public class BrowserWidget {
    private final WebView webView;
    /**
     * Keyed by threat type, so a later hit of the same type replaces the callback stored for it.
     */
    private final Map<Integer, SafeBrowsingResponse> safeBrowsingChecks = new HashMap<>();
    /**
     * Each value is [data, mimeType]. shouldInterceptRequest reads it on a WebView background
     * thread while execute writes it, so a concurrent map is used.
     */
    private final Map<String, String[]> responses = new ConcurrentHashMap<>();

    public BrowserWidget(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
                    SafeBrowsingResponse callback) {
                safeBrowsingChecks.put(threatType, callback);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The match is on the full URL string, query included. A miss returns null and the
                // WebView loads the request normally.
                String[] response = responses.get(request.getUrl().toString());
                // The data is encoded as UTF-8 to agree with the declared encoding.
                return response == null ? null : new WebResourceResponse(response[1], "UTF-8",
                        new ByteArrayInputStream(response[0].getBytes(StandardCharsets.UTF_8)));
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /** The browser library: name is the method, args[0] the widget. */
    public static Object[] execute(String name, Object[] args) {
        // args[0] must be a BrowserWidget, or a LuaError with code 11001 is thrown. Unknown method
        // names fall through and return null.
        BrowserWidget widget = arg(args, 0, BrowserWidget.class, name);
        WebView view = widget.webView;
        switch (name.intern()) {
            case "reload":
                view.reload();
                break;
            case "goBack":
                view.goBack();
                break;
            case "goForward":
                view.goForward();
                break;
            case "canGoBack":
                return new Object[]{view.canGoBack()};
            case "canGoForward":
                return new Object[]{view.canGoForward()};
            case "clearHistory":
                view.clearHistory();
                break;
            case "loadData": // data, then optional mimeType, encoding and baseURL
                // args[1] is the required data; args[2], args[3] and args[4] are mimeType,
                // encoding and baseURL. loadData(w, "<p>x</p>") loads text/html in UTF-8 with a
                // null base URL.
                view.loadDataWithBaseURL(optional(args, 4, null), arg(args, 1, String.class, name),
                        optional(args, 2, "text/html"), optional(args, 3, "UTF-8"), null);
                break;
            case "evaluateJavaScript":
                view.evaluateJavascript(arg(args, 1, String.class, name), null);
                break;
            case "evaluateJavaScriptAsync": // the page's result (JSON text) reaches the function
                final Function callback = arg(args, 2, Function.class, name);
                // The callback receives the result string and is posted through
                // KonyMain.postCallback.
                view.evaluateJavascript(arg(args, 1, String.class, name), value -> KonyMain.postCallback(callback, value));
                break;
            case "setResponse": // url, data, optional mimeType
                // A new response for the same URL replaces the old one. Responses stay until
                // replaced.
                widget.responses.put(arg(args, 1, String.class, name),
                        new String[]{arg(args, 2, String.class, name), optional(args, 3, "text/html")});
                break;
            default:
        }
        return null;
    }

    /**
     * Answers the page's pending safe-browsing check of that threat type: the interstitial, or else
     * proceed or back to safety as the action says. No reports are sent.
     */
    public void setSafeBrowsingResponse(String action, int threat, boolean showInterstitial) {
        // Removing the check means it is answered only once. When none is pending for that threat
        // type, the call does nothing.
        SafeBrowsingResponse response = safeBrowsingChecks.remove(threat);
        if (response == null) {
            return;
        }
        if (showInterstitial) {
            response.showInterstitial(false);
        } else if ("proceed".equals(action)) {
            response.proceed(false);
        } else {
            response.backToSafety(false);
        }
    }

    private static <T> T arg(Object[] args, int index, Class<T> type, String method) {
        // Null args, too few args, or a wrong-typed or null argument all throw LuaError 11001
        // naming the method.
        if (args == null || args.length <= index || !type.isInstance(args[index])) {
            throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget "
                    + method + "() method", 11001);
        }
        return type.cast(args[index]);
    }

    private static String optional(Object[] args, int index, String fallback) {
        // args is never null here, because execute has already checked it through arg. A value
        // that is not a String, such as a number, takes the fallback.
        return args.length > index && args[index] instanceof String ? (String) args[index] : fallback;
    }
}
