/*
 * Unchecked error that library code throws; KonyJSVM.toScriptError turns it into a script
 * exception carrying its code and name.
 */
package com.solvavo.vm;

/**
 * An error a library raises; the script receives it as an exception with its code, name and message.
 */
public class LuaError extends RuntimeException {
    public final int code;
    public final String name;

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
        this.name = name;
    }

    /**
     * The name defaults to "Error"; the argument order is message before code.
     */
    public LuaError(String message, int code) {
        this(code, "Error", message);
    }
}
