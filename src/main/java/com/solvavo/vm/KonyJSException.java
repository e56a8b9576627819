/*
 * Carries a script failure to Java callers as a checked exception, keeping the source name, line
 * and thrown script value for reporting.
 */
package com.solvavo.vm;

/**
 * The Java side of a JavaScript error: its message, where it happened and the script's error value.
 */
public class KonyJSException extends Exception {
    private final String fileName;
    private final int line;
    /**
     * Transient because a script value need not be serializable; after deserialization it is null.
     */
    private final transient Object error;

    public KonyJSException(String message, String fileName, int line, Object error) {
        super(message);
        this.fileName = fileName;
        this.line = line;
        this.error = error;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLine() {
        return line;
    }

    /**
     * The value the script threw (an Error object for the engine's own errors); null if none.
     */
    public Object getError() {
        return error;
    }

    @Override
    public String toString() {
        // Gives, for example, "x is not defined (app.js#3)".
        return getMessage() + " (" + fileName + "#" + line + ")";
    }
}
