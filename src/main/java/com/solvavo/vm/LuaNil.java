/*
 * Single sentinel that the VM bridge compares by identity (== LuaNil.nil).
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script's null and undefined on the Java side; one shared instance.
 */
public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    /**
     * Returns the shared instance on deserialization, so identity checks still hold for a
     * deserialized nil.
     */
    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
