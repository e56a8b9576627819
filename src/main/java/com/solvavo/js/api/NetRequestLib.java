/*
 * Exposes XmlHttpRequest operations to scripts. createInstance builds the request object, and each
 * method then receives that object as its first argument and forwards the remaining arguments to
 * it. getMethods lists the eight supported names, and getNameSpace returns null. Most methods
 * return null, while the two header getters return a one-element array whose element may be null.
 * Unknown names throw LuaError 108.
 */
package com.solvavo.js.api;

import com.solvavo.api.net.XmlHttpRequest;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class NetRequestLib extends JSLibrary
{
	/**
	 * The names here match the switch cases in execute one for one.
	 */
	private static String[] methodNames = new String[] { "open", "setRequestHeader", "send", "abort", "getResponseHeader", "getAllResponseHeaders" ,"addEventListener", "removeEventListener"};


	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		Object[] retVal = null;
		
		switch (methodName.intern()) {
			case "open":
				if (args[0] != null || args[0] != LuaNil.nil) {
					// method defaults to POST
					String method = "POST";
					// args[1] and args[2] are read without length checks, so open needs at least
					// three arguments. A nil url stays null and is passed on as null.
					if ((args[1] != null) && (args[1] != LuaNil.nil)) {
						method = (String) args[1];
					}
					String url = null;
					if ((args[2] != null) && (args[2] != LuaNil.nil)) {
						url = (String) args[2];
					}
					// requests are asynchronous by default
					Boolean async = Boolean.TRUE;
					// Only the arguments after the url are length-checked. For example, open(req,
					// "GET", url) leaves async TRUE and both credentials null.
					if (args.length > 3 && (args[3] != null) && (args[3] != LuaNil.nil)) {
						async = (Boolean) args[3];
					}
					String username = null;
					if (args.length > 4 && (args[4] != null) && (args[4] != LuaNil.nil)) {
						username = (String) args[4];
					}
					String password = null;
					if (args.length > 5 && (args[5] != null) && (args[5] != LuaNil.nil)) {
						password = (String) args[5];
					}
					((XmlHttpRequest) args[0]).open(method, url, async, username, password);
				}
				break;
				
			case "setRequestHeader":
				// The header is set only when the request, name and value are all present and
				// non-nil; otherwise the call does nothing.
				if (args[0] != null && args[0] != LuaNil.nil && args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
					((XmlHttpRequest) args[0]).setRequestHeader((String) args[1], (String) args[2]);
				}
				break;
				
			case "send":
				if (args[0] != null && args[0] != LuaNil.nil) {
					// With only the request argument, send receives null as the body. A second
					// argument, even LuaNil.nil, is passed on as it is.
					if (args.length > 1) {
						((XmlHttpRequest) args[0]).send(args[1]);
					} else {
						((XmlHttpRequest) args[0]).send(null);
					}
				}
				break;
				
			case "abort":
				if (args[0] != null && args[0] != LuaNil.nil) {
					((XmlHttpRequest) args[0]).abort();
				}
				break;
				
			case "getResponseHeader":
				// The array is created before the checks, so a missing request or header name
				// still returns a one-element array holding null.
				retVal = new Object[1];
				Object header = null;
				if (args[0] != null && args[0] != LuaNil.nil && args[1] != null && args[1] != LuaNil.nil) {
					header = ((XmlHttpRequest) args[0]).getResponseHeader((String) args[1]);
				}
				retVal[0] = header;
				break;
				
			case "getAllResponseHeaders":
				retVal = new Object[1];
				Object allHeaders = null;
				if (args[0] != null && args[0] != LuaNil.nil) {
					allHeaders = ((XmlHttpRequest) args[0]).getAllResponseHeaders();
				}
				retVal[0] = allHeaders;
				break;
				
			case "addEventListener":
				// The listener in args[2] is passed without a cast. removeEventListener below
				// needs the same three non-nil arguments.
				if (args[0] != null && args[0] != LuaNil.nil && args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
					((XmlHttpRequest) args[0]).addEventListener((String) args[1], args[2]);
				}
				break;
				
			case "removeEventListener":
				if (args[0] != null && args[0] != LuaNil.nil && args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
					((XmlHttpRequest) args[0]).removeEventListener((String) args[1], args[2]);
				}
				break;
				
			default:
				throw new LuaError("No such smethod error", 108);
		}
		
		return retVal;
	}

	@Override
	public final String getNameSpace() {
		return null;
	}


	/**
	 * Called when a script constructs a request; the script's arguments and the handle are given
	 * to the XmlHttpRequest constructor.
	 */
	@Override
	public final Object createInstance(final Object[] args, long handle) {
		return new XmlHttpRequest(args, handle);
	}

}
