package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script object made by a library: properties set on it stay, any other name is a method that its
 * library serves with the object's Java value as args[0].
 */
final class LibraryObject extends ScriptableObject {
    private final KonyJSVM vm;
    private final JSLibrary library;
    final long handle;
    Object value;

    LibraryObject(KonyJSVM vm, JSLibrary library, long handle, Object value) {
        this.vm = vm;
        this.library = library;
        this.handle = handle;
        this.value = value;
    }

    @Override
    public String getClassName() {
        return "Object";
    }

    @Override
    public Object get(String name, Scriptable start) {
        // Own properties, such as those set through setProperty, win over method lookup.
        Object found = super.get(name, start);
        if (found != NOT_FOUND) {
            return found;
        }
        // Builds a new function on each access. Because NOT_FOUND is never returned, Rhino never
        // consults the prototype, so even names like toString go to the library.
        return new LibraryFunction(vm, library, name, this);
    }
}
