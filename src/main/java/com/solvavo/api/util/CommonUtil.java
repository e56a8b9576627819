/*
 * Static helpers that turn script values into plain Java values: conversion to a number or a
 * string chosen by a type code, nil mapped to null, and boolean text mapped to Boolean.
 */
package com.solvavo.api.util;

import com.solvavo.vm.LuaNil;

/**
 * Conversions of script values.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    /**
     * type 1: a number (Double) from a number or a numeric string; type 2: a string from a string,
     * number or boolean. null when the value can't be converted.
     */
    public static Object convertToType(Object value, int type) {
        if (type == 1) {
            if (value instanceof Number) {
                // Any Number, whether Integer or Double, comes back as a Double.
                return ((Number) value).doubleValue();
            }
            if (value instanceof String) {
                try {
                    // Surrounding whitespace is trimmed first, so " 3.5 " gives 3.5; text that
                    // doesn't parse yields null rather than an exception.
                    return Double.valueOf(((String) value).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if (type == 2) {
            // A whole, finite Double is written without a fraction, so 3.0 gives "3" instead of
            // "3.0"; NaN fails the modulo test and falls through to toString.
            if (value instanceof Double && (Double) value % 1 == 0 && !((Double) value).isInfinite()) {
                return String.valueOf(((Double) value).longValue());
            }
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
        }
        // Any other type code, or a value of an unlisted type such as a table, gives null.
        return null;
    }

    /** A script value as its plain Java value: nil is null and "true"/"false" are booleans. */
    public static Object convertValue(Object value) {
        if (value == LuaNil.nil) {
            return null;
        }
        // Only true or false, as Booleans or as text, are changed; every other value passes
        // through as it is.
        Boolean bool = toBoolean(value);
        return bool != null ? bool : value;
    }

    /** A boolean, or "true"/"false" in any case, as a Boolean; null for anything else. */
    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // The comparison ignores case, so "TRUE" counts, and Boolean.valueOf also ignores case, so
        // the result matches the text.
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }
}
