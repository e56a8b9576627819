/*
 * Bridges script "new" to a library. Arguments are converted with toJava, a LibraryObject is
 * created, and createInstance fills in its Java value.
 */
package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * "new name(args)": a script object whose Java value the library's createInstance makes.
 */
final class LibraryConstructor extends BaseFunction {
    private final KonyJSVM vm;
    private final JSLibrary library;
    private final String name;

    LibraryConstructor(KonyJSVM vm, JSLibrary library, String name) {
        this.vm = vm;
        this.library = library;
        this.name = name;
        setParentScope(vm.scope);
        setPrototype(getFunctionPrototype(vm.scope));
    }

    @Override
    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
        Object[] javaArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            javaArgs[i] = vm.toJava(args[i]);
        }
        // The object and its handle exist before createInstance runs, so the library receives the
        // handle and can use it with setProperty while constructing; value stays null until
        // createInstance returns.
        LibraryObject object = vm.newObject(library, null);
        try {
            object.value = library.createInstance(javaArgs, object.handle);
        } catch (RuntimeException e) {
            throw vm.toScriptError(e);
        }
        // Registering the class lets toJS wrap other values of this class with the same library.
        vm.created(object.value, library);
        return object;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Calling without new also constructs.
        return construct(cx, scope, args);
    }

    @Override
    public String getFunctionName() {
        return name;
    }
}
