/*
 * Forwards web widget script calls by name to a browser library that LibraryFactory creates once
 * and that all instances share. Every recognised name except one passes args unchanged to that
 * library and returns its result. setSafeBrowsingResponse is handled here instead: it checks four
 * arguments and calls the widget passed in args[0].
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public final class WebWidgetJsLibrary extends JSLibrary {

	/**
	 * The delegate is static, and the first construction fills it. execute therefore relies on at
	 * least one instance having been constructed.
	 */
	private static Library delegate;

	public WebWidgetJsLibrary() {
		if (delegate != null) {
			return;
		}
		delegate = LibraryFactory.createBrowserLibrary();
	}

	public Object[] execute(String name, Object[] args) {

		String method = name.intern();
		Object[] retvalue = null;

		if (method == "reload") {

			retvalue = delegate.execute("reload", args);

		} else if (method == "goBack") {

			retvalue = delegate.execute("goBack", args);

		} else if (method == "goForward") {

			retvalue = delegate.execute("goForward", args);

		} else if (method == "canGoBack") {

			retvalue = delegate.execute("canGoBack", args);

		} else if (method == "canGoForward") {

			retvalue = delegate.execute("canGoForward", args);

		} else if (method == "clearHistory") {

			retvalue = delegate.execute("clearHistory", args);

		} else if (method == "loadData") {

			retvalue = delegate.execute("loadData", args);

		} else if (method == "evaluateJavaScript") {

			retvalue = delegate.execute("evaluateJavaScript", args);

		} else if (method == "evaluateJavaScriptAsync") {

			retvalue = delegate.execute("evaluateJavaScriptAsync", args);

		} else if (method == "setResponse") {

			retvalue = delegate.execute("setResponse", args);

		} else if (method == "setSafeBrowsingResponse") {

			// This is computed before the validation below. It is null when the argument count is
			// wrong or toBoolean yields null, so a single check covers both cases.
			Object presentInterstitial = (args != null && args.length == 4) ? CommonUtil.toBoolean(args[3]) : null;

			// The check requires four arguments with a String at index 1 and a Double at index 2.
			// For example, 3.0 at index 2 becomes 3 through intValue.
			if (args == null || args.length != 4
					|| !(args[1] instanceof String)
					|| !(args[2] instanceof Double) || (presentInterstitial  == null)){
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method",
						11001);
			}

			((BrowserWidget) args[0]).setSafeBrowsingResponse((String) args[1], ((Double) args[2]).intValue(),
					(Boolean) presentInterstitial);
		}
		// This is null for setSafeBrowsingResponse and for any name that matches no branch.
		return retvalue;
	}

	public String getNameSpace() {
		return "kony.ui.WebWidget";
	}

}
