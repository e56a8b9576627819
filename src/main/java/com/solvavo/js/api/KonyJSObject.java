/*
 * Holds the native handle of the script object that this Java object backs; it is zero until
 * setJSObject is called.
 */
package com.solvavo.js.api;

/**
 * A Java object that stands behind a script object; the handle names that script object.
 */
public class KonyJSObject {
    protected long jsObject;

    public void setJSObject(long jsObject) {
        this.jsObject = jsObject;
    }

    public long getJSObject() {
        return jsObject;
    }
}
