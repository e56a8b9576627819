/*
 * Bridges script calls to an ApmService. createInstance builds a new ApmService bound to the
 * script object handle, and each later execute call expects that instance back in args[0].
 * Dispatch compares the interned method name by reference. Unknown names return null.
 */
package com.solvavo.js.api;

import com.solvavo.apm.ApmService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ApmLib extends JSLibrary {
    /**
     * Shared by all instances and filled once in the static initializer below; getMethods hands
     * out this same array rather than a copy.
     */
    private static String[] methodNames;

    public ApmLib() {
        super();
    }

    public final String[] getMethods() {
        return ApmLib.methodNames;
    }

    public final Object createInstance(Object[] args, long jsObject) {
        ApmService service = new ApmService();
        service.setJSObject(jsObject);
        return service;
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        // Interning makes the == comparisons against string literals below match by content.
        methodName = methodName.intern();
        if(methodName ==  "initWithServiceDoc") {
            // Needs at least four arguments, and the fourth must be a LuaTable. The whole args
            // array is passed on. Too few arguments raise error 100 and a wrong type raises 101;
            // on success the result is null.
            if(args.length > 3) {
                if((args[3] instanceof LuaTable)) {
                    ((ApmService)args[0]).initWithServiceDoc(args);
                    return result;
                }

                throw new LuaError(101, "Error", "Invalid type of parameters to initWithServiceDoc()");
            }

            throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()");
        }

        if(methodName ==  "getMetricsService") {
            // With no arguments this returns null instead of a one-element array.
            if(args.length > 0) {
                result = new Object[]{((ApmService)args[0]).getMetricsService()};
            }

            return result;
        }

        if(methodName ==  "setClientParams") {
            // A missing or non-table second argument is ignored silently, with no error.
            if(args.length > 1 && (args[1] instanceof LuaTable)) {
                ((ApmService)args[0]).setClientParams(((LuaTable)args[1]).map);
            }

            return result;
        }

        return result;
    }

    public final String getNameSpace() {
        return null;
    }

    static {
        String[] names = new String[3];
        names[0] = "initWithServiceDoc";
        names[1] = "getMetricsService";
        names[2] = "setClientParams";
        ApmLib.methodNames = names;
    }
}
