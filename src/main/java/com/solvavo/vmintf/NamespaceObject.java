/*
 * Resolves properties of a script namespace object. Names set on the object itself win. Any other
 * name becomes a newly built LibraryFunction for one of the libraries in the package-visible list.
 * With no libraries in the list, the object acts like a plain object and answers NOT_FOUND.
 */
package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A namespace such as kony.os: a name not set on it is a function served by its library (the one that
 * lists the name in getMethods, else the first).
 */
final class NamespaceObject extends ScriptableObject {
    final List<JSLibrary> libraries = new ArrayList<>();
    private final KonyJSVM vm;

    NamespaceObject(KonyJSVM vm) {
        this.vm = vm;
    }

    @Override
    public String getClassName() {
        return "Object";
    }

    @Override
    public Object get(String name, Scriptable start) {
        Object value = super.get(name, start);
        if (value != NOT_FOUND || libraries.isEmpty()) {
            return value;
        }
        // The first library is the default. The earliest library whose getMethods array contains
        // the name replaces it. A null method array is skipped.
        JSLibrary served = libraries.get(0);
        for (JSLibrary library : libraries) {
            String[] methods = library.getMethods();
            if (methods != null && Arrays.asList(methods).contains(name)) {
                served = library;
                break;
            }
        }
        return new LibraryFunction(vm, served, name, null);
    }
}
