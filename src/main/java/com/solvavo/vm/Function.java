/*
 * Wraps a script function value so that Java code can hold it, call it back through the VM that
 * made it, and use it as a map key.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

/**
 * A script function held on the Java side. execute calls it in the VM on the calling thread; callbacks
 * reach the main thread through KonyMain's main handler.
 */
public class Function {
    private final KonyJSVM vm;
    private final Object jsFunction;

    public Function(KonyJSVM vm, Object jsFunction) {
        this.vm = vm;
        this.jsFunction = jsFunction;
    }

    public Object getJSFunction() {
        return jsFunction;
    }

    /**
     * Returns the function's result as the first element; null when the function threw, whose error
     * goes to the uncaught-exception handler.
     */
    public Object[] execute(Object... args) {
        return vm.callFunction(this, args);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is the identity of the wrapped script function, so the separate wrappers toJava
        // makes each time the same function crosses over compare equal; hashCode uses
        // identityHashCode to match.
        return o instanceof Function && ((Function) o).jsFunction == jsFunction;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(jsFunction);
    }
}
