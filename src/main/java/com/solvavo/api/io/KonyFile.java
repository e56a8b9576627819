/*
 * Wraps one java.io.File for a script object and turns every file-system failure into a false or
 * null result instead of an exception. The wrapped path can change: moveTo and rename point the
 * same object at the new location. copyTo and getFilesList instead create new script objects for
 * other paths through the VM. Copying and deleting a folder walk its tree recursively.
 */
package com.solvavo.api.io;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * kony.io.File: a file or folder on the device's file system. Failures answer false or null.
 */
public class KonyFile extends KonyJSObject {
    /**
     * This is not final because moveTo and rename point it at the new path after a successful
     * rename.
     */
    private File file;

    public KonyFile(String path, long jsObject) {
        this(new File(path), jsObject);
    }

    public KonyFile(File file, long jsObject) {
        this.file = file;
        setJSObject(jsObject);
    }

    public String getPath() {
        return file.getPath();
    }

    /** A copy in the destination folder, under newName when one is given; null when it fails. */
    public KonyFile copyTo(String destination, String newName) {
        final File target = new File(destination, newName != null ? newName : file.getName());
        try {
            copy(file, target);
        } catch (IOException e) {
            return null;
        }
        // The result is a new script object made through the VM's kony.io.File constructor, which
        // is given the target File.
        return (KonyFile) KonyJSVM.createJSObject("kony.io.File", new Object[]{target});
    }

    /** This file, moved into the destination folder (under newName when one is given); null when it fails. */
    public KonyFile moveTo(String destination, String newName) {
        final File target = new File(destination, newName != null ? newName : file.getName());
        // renameTo can fail, for example across file systems, and the object then keeps its old
        // path.
        if (!file.renameTo(target)) {
            return null;
        }
        file = target;
        return this;
    }

    /** Deletes the file, or the folder; a folder's content only with deleteAll. */
    public void remove(boolean deleteAll) {
        delete(file, deleteAll);
    }

    public boolean rename(String newName) {
        final File target = new File(file.getParentFile(), newName);
        if (!file.renameTo(target)) {
            return false;
        }
        file = target;
        return true;
    }

    public boolean createFile() {
        try {
            // Gives false when the file already exists or its folder is missing.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean createDirectory() {
        // mkdir makes one level only, so a missing parent gives false.
        return file.mkdir();
    }

    public boolean exists() {
        return file.exists();
    }

    /** The folder's entries as kony.io.File objects, by name; null for a file. */
    public LuaTable getFilesList() {
        final File[] children = file.listFiles();
        // listFiles is null for a plain file and also for a missing or unreadable folder.
        if (children == null) {
            return null;
        }
        // File ordering compares full paths, which within one folder means names compared
        // character by character.
        Arrays.sort(children);
        final LuaTable list = new LuaTable(children.length, 0);
        for (File child : children) {
            list.add(KonyJSVM.createJSObject("kony.io.File", new Object[]{child}));
        }
        return list;
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** The file's content; null when it can't be read. */
    public RawBytes read() {
        final byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            return null;
        }
        return new RawBytes(bytes);
    }

    /** Writes a string (or number, or boolean) as UTF-8, or RawBytes, after the content or over it; null when it fails. */
    public KonyFile write(Object data, boolean append) {
        final Object text = CommonUtil.convertToType(data, 2);
        try {
            final byte[] bytes = data instanceof RawBytes ? ((RawBytes) data).getBytes()
                    : text != null ? ((String) text).getBytes(StandardCharsets.UTF_8) : null;
            if (bytes == null) {
                return null;
            }
            // With append false the file is truncated first. A RawBytes whose URI can't be read
            // fails earlier, in getBytes, and also gives null.
            try (OutputStream out = new FileOutputStream(file, append)) {
                out.write(bytes);
            }
        } catch (IOException e) {
            return null;
        }
        return this;
    }

    private static void copy(File from, File to) throws IOException {
        // The folder is recreated and its entries are copied one by one, depth first.
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void delete(File file, boolean deleteAll) {
        // Without deleteAll no children are listed, so deleting a non-empty folder simply fails
        // and nothing is reported.
        final File[] children = deleteAll ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        // Children are deleted first, so each folder is empty by the time its own delete runs.
        file.delete();
    }
}
