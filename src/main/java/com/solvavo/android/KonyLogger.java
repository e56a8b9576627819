/*
 * Maps the runtime's numeric log levels onto Android's Log methods.
 */
package com.solvavo.android;

import android.util.Log;

/**
 * The runtime's log: level 0 debug, 1 trace, 2 error, 3 info.
 */
public final class KonyLogger {
    public void log(int level, String tag, String message) {
        // A null message becomes the text "null", so Log always gets a string.
        String text = String.valueOf(message);
        switch (level) {
            case 1:
                Log.v(tag, text);
                break;
            case 2:
                Log.e(tag, text);
                break;
            case 3:
                Log.i(tag, text);
                break;
            // Level 0 and any unlisted level are logged as debug.
            default:
                Log.d(tag, text);
        }
    }
}
