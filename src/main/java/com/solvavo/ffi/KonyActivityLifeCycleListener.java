/*
 * Base class whose onCreate does nothing, so subclasses override only the callbacks they need.
 */
package com.solvavo.ffi;

import android.os.Bundle;

/**
 * Told of the activity's life cycle; registered with KonyMain.addActivityLifeCycleListener.
 */
public abstract class KonyActivityLifeCycleListener {
    public void onCreate(Bundle savedInstanceState) {
    }
}
