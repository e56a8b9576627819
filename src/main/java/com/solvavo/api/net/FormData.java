/*
 * Holds an ordered list of name, value and file name triples. The accessors match names with
 * Objects.equals, so a null name matches entries named null. encode writes the list as the
 * multipart body that XmlHttpRequest sends.
 */
package com.solvavo.api.net;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Form fields for kony.net.FormData, in the order they were added: a name, a value (String or
 * RawBytes) and an optional file name. XmlHttpRequest sends them as multipart/form-data.
 */
public class FormData {
    /**
     * Each entry is an Object[3]: name, value and file name, with the file name null when none was
     * given.
     */
    private final List<Object[]> entries = new ArrayList<>();

    /** The first value of that name, or null. */
    public Object get(String name) {
        for (Object[] entry : entries) {
            if (Objects.equals(entry[0], name)) {
                return entry[1];
            }
        }
        return null;
    }

    /** Replaces every entry of that name by one, at the place of the first. */
    public void set(String name, String value, String fileName) {
        int index = entries.size();
        // Walks backwards so that each removal leaves the indexes still to be visited in place,
        // and index ends at the lowest match. With entries a, b, a, it removes 2 and then 0, and
        // inserts the new a at 0, giving a, b. With no match, the entry is appended at the end.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (Objects.equals(entries.get(i)[0], name)) {
                entries.remove(i);
                index = i;
            }
        }
        entries.add(index, new Object[]{name, value, fileName});
    }

    public void append(String name, Object value) {
        // No file name, but a RawBytes value is still encoded as a file part.
        append(name, value, null);
    }

    public void append(String name, Object value, String fileName) {
        entries.add(new Object[]{name, value, fileName});
    }

    public void delete(String name) {
        entries.removeIf(entry -> Objects.equals(entry[0], name));
    }

    public LuaTable getAll(String name) {
        LuaTable values = new LuaTable();
        for (Object[] entry : entries) {
            if (Objects.equals(entry[0], name)) {
                values.add(entry[1]);
            }
        }
        return values;
    }

    public boolean has(String name) {
        // Builds the full table of matching values only to test whether it is empty.
        return !getAll(name).list.isEmpty();
    }

    public LuaTable keys() {
        return column(0);
    }

    public LuaTable values() {
        return column(1);
    }

    /** Each entry as a pair [name, value]. */
    public LuaTable entries() {
        LuaTable pairs = new LuaTable();
        for (Object[] entry : entries) {
            LuaTable pair = new LuaTable();
            pair.add(entry[0]);
            pair.add(entry[1]);
            pairs.add(pair);
        }
        return pairs;
    }

    private LuaTable column(int index) {
        LuaTable column = new LuaTable();
        for (Object[] entry : entries) {
            column.add(entry[index]);
        }
        return column;
    }

    /** The entries as a multipart/form-data body with that boundary. */
    byte[] encode(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] entry : entries) {
            // An entry becomes a file part when its value is RawBytes or a file name was given, so
            // a String with a file name is also sent as application/octet-stream.
            boolean file = entry[1] instanceof RawBytes || entry[2] != null;
            // Names and file names go inside the quotes as they are, encoded as UTF-8.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry[0] + "\""
                    + (entry[2] != null ? "; filename=\"" + entry[2] + "\"" : "") + "\r\n"
                    + (file ? "Content-Type: application/octet-stream\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(entry[1] instanceof RawBytes ? ((RawBytes) entry[1]).getBytes()
                    : String.valueOf(entry[1] == null ? "" : entry[1]).getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter ends the body. An empty FormData encodes to this line only.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
