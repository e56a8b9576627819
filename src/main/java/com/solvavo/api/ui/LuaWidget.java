/*
 * Gives a widget, which is itself a LuaTable, a readable dump of its properties: toStrings turns
 * the table's hash entries into string-keyed pairs, and getPropertiesInfo lists them sorted by
 * name under the class name.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.TreeMap;

/**
 * A widget: a table of its properties. Only what built code uses; the widget framework is not in this
 * code (README).
 */
public abstract class LuaWidget extends LuaTable {

    /** The widget's properties, one "name: value" a line, sorted by name. */
    public String getPropertiesInfo() {
        // The simple class name heads the text, so a widget with no properties yields just that
        // name.
        StringBuilder info = new StringBuilder(getClass().getSimpleName());
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(toStrings()).entrySet()) {
            info.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return info.toString();
    }

    /**
     * Only the table's hash part is read, so values in its array part never appear in the dump.
     */
    private Map<String, Object> toStrings() {
        Map<String, Object> named = new TreeMap<>();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Keys become text with String.valueOf, so two keys with the same text collapse into
            // one entry and only one of their values survives.
            named.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return named;
    }
}
