/*
 * Bridges a script call to JSLibrary.execute: arguments pass through toJava, failures through
 * toScriptError, and the first result through toJS.
 */
package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A script function that calls library.execute(name, args); on an object, the object's Java value
 * comes first. A null result is undefined, an array gives its first element.
 */
final class LibraryFunction extends BaseFunction {
    private final KonyJSVM vm;
    private final JSLibrary library;
    private final String name;
    private final LibraryObject self;

    LibraryFunction(KonyJSVM vm, JSLibrary library, String name, LibraryObject self) {
        this.vm = vm;
        this.library = library;
        this.name = name.intern();
        this.self = self;
        setParentScope(vm.scope);
        setPrototype(getFunctionPrototype(vm.scope));
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // The receiver is the self fixed at creation, not thisObj. For example, obj.move(1, 2) on
        // a library object calls execute("move", [value, 1.0, 2.0]).
        int first = self == null ? 0 : 1;
        Object[] javaArgs = new Object[args.length + first];
        if (self != null) {
            javaArgs[0] = self.value;
        }
        for (int i = 0; i < args.length; i++) {
            javaArgs[i + first] = vm.toJava(args[i]);
        }
        Object[] result;
        try {
            result = library.execute(name, javaArgs);
        } catch (RuntimeException e) {
            // Any runtime failure, LuaError or not, reaches the script as a catchable exception.
            throw vm.toScriptError(e);
        }
        // A null or empty result array gives undefined; any elements after the first are dropped.
        return result == null || result.length == 0 ? Undefined.instance : vm.toJS(result[0]);
    }

    @Override
    public String getFunctionName() {
        return name;
    }
}
