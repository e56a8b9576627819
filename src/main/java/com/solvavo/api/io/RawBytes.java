/*
 * Holds binary data either directly or as a content URI. The URI is opened through the app's
 * content resolver the first time the bytes are asked for, and the bytes read are then kept.
 */
package com.solvavo.api.io;

import android.net.Uri;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Binary data for scripts (kony.types.RawBytes): held bytes, or the content at a URI read when asked.
 */
public class RawBytes implements Serializable {
    private byte[] bytes;
    private final String uri;

    public RawBytes(byte[] bytes) {
        this.bytes = bytes;
        this.uri = null;
    }

    public RawBytes(Uri uri) {
        // The URI is kept as text and parsed back in getBytes; bytes stays null until then.
        this.uri = uri.toString();
    }

    public String getUri() {
        return uri;
    }

    public byte[] getBytes() throws IOException {
        if (bytes == null && uri != null) {
            try (InputStream in = KonyMain.getAppContext().getContentResolver().openInputStream(Uri.parse(uri))) {
                if (in == null) {
                    // The resolver can answer null, and that becomes an IOException for callers.
                    throw new IOException("no content at " + uri);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are cached, so later calls return this array without opening the URI
                // again.
                bytes = out.toByteArray();
            }
        }
        return bytes;
    }
}
