/*
 * Callback through which a picker reports whether it succeeded, the chosen URI, a text and a code.
 */
package com.solvavo.api.ui;

import android.net.Uri;

/**
 * Told the outcome of a picker: the picked URI when it succeeded, a text and a code.
 */
public interface ImageResultListener {
    void deliverResult(boolean success, Uri uri, String text, int code);
}
