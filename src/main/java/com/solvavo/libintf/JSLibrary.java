/*
 * Base for script libraries: subclasses name their namespace and serve calls through
 * Library.execute. By default a library lists no method names and creates no instances.
 */
package com.solvavo.libintf;

/**
 * A library the VM shows to scripts at its namespace. A library that makes objects (createInstance)
 * is a constructor; calls on its objects reach execute with the object as args[0].
 */
public abstract class JSLibrary implements Library {
    public abstract String getNameSpace();

    /**
     * The names served at the namespace, where several libraries share one; null for any name.
     */
    public String[] getMethods() {
        return null;
    }

    /**
     * A null result means the library makes no objects.
     */
    public Object createInstance(Object[] args, long jsObject) {
        return null;
    }
}
