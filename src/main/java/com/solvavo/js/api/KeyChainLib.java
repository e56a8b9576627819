/*
 * Implements keychain save, retrieve and remove for scripts. Each call reads String fields from
 * the table in args[0], calls KeyChainStore, and wraps the outcome in a one-element array. Integer
 * codes report early failures: -4 when the platform is older than API 18 and -50 for missing or
 * wrongly typed arguments. An unknown method name returns null.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class KeyChainLib extends JSLibrary {
    public KeyChainLib() {
        super();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object resultCode;
        KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
        Object[] results = null;
        // keychain access needs API level 18 or higher
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName + " via api not supported less that 18");
            results = new Object[1];
            // The -4 result is returned before any argument checks, for every method name.
            results[0] = -4;
            return results;
        }

        // An empty argument list yields -50 regardless of which method was requested.
        if(args.length <= 0) {
            KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName + " via invalid args");
            results = new Object[1];
            results[0] = -50;
            return results;
        }

        String method = methodName.intern();
        if(method ==  "save") {
            results = new Object[1];
            Object params = args[0];
            // status starts at -50. If securedata is valid but identifier is not a String, save is
            // skipped and -50 is still returned.
            int status = -50;
            if((params instanceof LuaTable)) {
                // Both securedata and identifier must be Strings. For example, a table with a
                // String securedata and a numeric identifier returns -50 without calling save.
                Object secureData = ((LuaTable)params).getTable("securedata");
                if((secureData instanceof String)) {
                    Object identifier = ((LuaTable)params).getTable("identifier");
                    if((identifier instanceof String)) {
                        status = KeyChainStore.save(((String)identifier), ((String)secureData));
                    }

                    resultCode = status;
                }
                else {
                    resultCode = -50;
                }
            }
            else {
                resultCode = -50;
            }

            results[0] = resultCode;
            KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
            return results;
        }

        if(method ==  "retrieve") {
            results = new Object[1];
            Object value = args[0];
            if(!(value instanceof LuaTable)) {
                // retrieve yields either the Integer -50 or whatever KeyChainStore.retrieve
                // returns, so callers must check the type of the result.
                value = Integer.valueOf(-50);
            }
            else {
                value = ((LuaTable)value).getTable("identifier");
                if(!(value instanceof String)) {
                    value = Integer.valueOf(-50);
                }
                else {
                    value = KeyChainStore.retrieve(((String)value));
                }
            }

            results[0] = value;
            KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
            return results;
        }

        if(method ==  "remove") {
            results = new Object[1];
            Object params = args[0];
            // remove follows the same pattern: -50 unless args[0] is a table whose identifier is a
            // String.
            int status = -50;
            if((params instanceof LuaTable)) {
                params = ((LuaTable)params).getTable("identifier");
                if((params instanceof String)) {
                    status = KeyChainStore.remove(((String)params));
                }

                resultCode = status;
            }
            else {
                resultCode = -50;
            }

            results[0] = resultCode;
            KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
            return results;
        }

        // Unrecognised names fall through with results still null.
        return results;
    }

    public final String getNameSpace() {
        return "keychain";
    }
}
