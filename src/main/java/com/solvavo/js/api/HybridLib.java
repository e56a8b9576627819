/*
 * Forwards script calls that run a named function in one of three other contexts: two go through
 * HybridContextBridge and one through NativeContextBridge. The array the bridge returns is passed
 * back unchanged. Each case needs a non-nil first argument, which is cast to String. An optional
 * second argument is cast to LuaTable and passed along; when it is absent or nil, null is passed
 * instead.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.HybridContextBridge;
import com.solvavo.hybrid.NativeContextBridge;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class HybridLib extends JSLibrary {

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		Object[] res = null;
		switch (methodName.intern()) {
			case "executeFunctionInSPAContext":
				// A missing or nil function name skips the bridge and leaves res null.
				if (args==null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil)
					break;
				if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil)
					res = HybridContextBridge.executeInSPAContext((String) args[0], (LuaTable) args[1]);
				else
					res = HybridContextBridge.executeInSPAContext((String) args[0], null);
				break;
			case "executeFunctionInTCContext":
				if (args==null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil)
					break;
				if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil)
					res = HybridContextBridge.executeInTCContext((String) args[0], (LuaTable) args[1]);
				else
					res = HybridContextBridge.executeInTCContext((String) args[0], null);
				break;
			case "executeFunctionInNativeContext":
				if (args==null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil)
					break;
				if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil)
					res = NativeContextBridge.executeFunction((String) args[0], (LuaTable) args[1]);
				else
					res = NativeContextBridge.executeFunction((String) args[0], null);
				break;
			// Unknown method names return null instead of throwing.
			default:
		}
		return res;
	}

	@Override
	public final String getNameSpace() {
		return "kony.hybrid";
	}

}
