/*
 * Unpacks a zip archive entry by entry into a destination folder, streaming each file through one
 * 8 KB buffer. An I/O failure stops the extraction and is only logged, and entries already written
 * stay in place.
 */
package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Archive extraction for kony.io.unzip.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Extracts every entry of the archive under the destination folder, making the folders it needs. */
    public static void unzip(File zipFile, String destination) {
        final byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                final File target = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    // A folder entry only creates folders, including any missing parents.
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made first because an archive may list a file before its
                // folder entry, or without one.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, "ZipUtils", "unzip of " + zipFile + " failed: " + e);
        }
    }
}
