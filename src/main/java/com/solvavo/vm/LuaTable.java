/*
 * Holds script objects and arrays on the Java side in the form KonyJSVM.toJava builds and
 * tableToJS reads back: array elements go to list through add, and keyed values go to map through
 * setTable.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: an array part (list, index 0 first) and a map part (String keys for objects).
 */
public class LuaTable implements Serializable {
    public Vector<Object> list;
    public Hashtable<Object, Object> map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int listSize, int mapSize) {
        list = new Vector<>(listSize);
        map = new Hashtable<>(Math.max(mapSize, 1));
    }

    /**
     * A whole number indexes the array part; any other key the map part. Absent keys give nil.
     */
    public Object getTable(Object key) {
        // A key present in map wins over the list index, because setTable stores numeric keys in
        // map too. Example: with list [a, b, c], getTable(1.0) gives b, while getTable(1.5) fails
        // the whole-number test and falls to map, giving nil.
        if (key instanceof Number && !map.containsKey(key)) {
            int index = ((Number) key).intValue();
            if (index == ((Number) key).doubleValue() && index >= 0 && index < list.size()) {
                return list.get(index);
            }
        }
        // Hashtable rejects null keys and values, hence the null check here and the nil mapping.
        Object value = key == null ? null : map.get(key);
        return value == null ? LuaNil.nil : value;
    }

    /**
     * Setting nil or null removes the key.
     */
    public void setTable(Object key, Object value) {
        if (value == null || value == LuaNil.nil) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void add(Object value) {
        // Null becomes nil, so list never holds null.
        list.add(value == null ? LuaNil.nil : value);
    }

    @Override
    public String toString() {
        return map.isEmpty() ? list.toString() : list.isEmpty() ? map.toString() : list + " " + map;
    }
}
