/*
 * Looks up a class named AppJavaScriptSource in the same package by reflection and returns an
 * instance of it, or an instance of this base class when that class is missing or cannot be
 * created. The base methods report no sources: a null array, a count of zero and null names.
 * Callers therefore always get a usable object.
 */
package com.solvavo.js.appsrc;

import android.util.Log;

import com.solvavo.android.KonyApplication;

public class KonyJavaScriptSource {
    /**
     * Loads the generated AppJavaScriptSource class, falling back to an empty source.
     */
    public static KonyJavaScriptSource getInstance() {
        KonyJavaScriptSource source = null;
        try {
            String className = "com.solvavo.js.appsrc.AppJavaScriptSource";
            Class<?> c = Class.forName(className);
            // The class needs a public no-argument constructor. The cast expects it to extend this
            // class.
            source = (KonyJavaScriptSource) c.newInstance();
        } catch (ClassNotFoundException e) {
            KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
        } catch (InstantiationException e) {
            KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
        }
        // Each caught failure leaves source null. This fallback is what makes the result never
        // null.
        if (source == null) {
            source = new KonyJavaScriptSource();
        }
        return source;
    }

    /**
     * Returns the JavaScript raw source.
     *
     * @return String[] - always null in this base class.
     */
    public String[] getSource() {
        return null;
    }

    public int getSourceCount() {
        return 0;
    }

    /**
     * The index is ignored here, and the result is always null.
     */
    public KonyJavaScriptSource getSource(int index) {
        return null;
    }

    public String getSourceName() {
        return null;
    }
}
