/*
 * Looks up a global function by name in the app's VM and calls it with one table argument.
 */
package com.solvavo.hybrid;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The native context of kony.hybrid: the app's own JavaScript.
 */
public final class NativeContextBridge {
    private NativeContextBridge() {
    }

    /** Calls the app's global function of that name with the table; its result comes first. */
    public static Object[] executeFunction(String name, LuaTable args) {
        Object function = KonyMain.getVM().evaluate(name, "kony.hybrid");
        // A name that doesn't evaluate to a function gives null rather than an empty result array.
        return function instanceof Function ? ((Function) function).execute(args) : null;
    }
}
