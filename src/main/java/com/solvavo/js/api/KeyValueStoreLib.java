/*
 * Backs script form-data objects: createInstance returns a fresh FormData, and execute treats the
 * first argument as that FormData and runs the named operation on it. Keys, values and hosts given
 * as script nil or Java null are passed on as null. Queries return their result in a one-element
 * array, while set, append and delete return null. Too few arguments raise LuaError 108, as does
 * an unmatched method name.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.FormData;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class KeyValueStoreLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
      return null;
    }

    @Override
    public final Object createInstance(Object[] params, long jsObject) {
        // Constructor arguments are ignored; every instance starts as an empty FormData.
        return new FormData();
    }

    @Override
    public final String[] getMethods() {
      return null;
    }

    @Override
    public final Object[] execute(String name, Object[] params) {

        Object[] ret_array = null;
        Object valueResult = null;

        // Interning lets the branches below compare with == against string literals.
        name = name.intern();
        if (name == "get") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            if (params.length < 2) {
                throw new LuaError("Invlaid number of arguments", 108);
            }

            String key = null;

            // A nil or null key reaches FormData as null rather than as the nil marker.
            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            valueResult = ((FormData)params[0]).get(key);
            ret_array = new Object[] {valueResult};
        }else if(name == "set"){
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            // Target, key and value are required; host is a fourth, optional entry.
            if (params.length < 3) {
                throw new LuaError("Invlaid number of arguments", 108);
            }

            String key = null, value = null, host = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            if (params[2] != null && params[2] != LuaNil.nil) {
                value = (String)params[2];
            }

            // Host is optional: omitted, null or nil all pass null.
            if (params.length > 3) {
                if (params[3] != null && params[3] != LuaNil.nil) {
                    host = (String)params[3];
                }
            }
            ((FormData)params[0]).set(key, value, host);

        } else if (name == "append") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            if (params.length < 3) {
                throw new LuaError("Invlaid number of arguments", 108);
            }

            String key = null, value = null, host = null;
            RawBytes bytes = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            if (params[2] != null && params[2] != LuaNil.nil) {
                // Binary content uses the two-argument append and returns at once, so a host
                // argument is ignored for RawBytes.
                if (params[2] instanceof RawBytes) {
                    bytes = (RawBytes)params[2];
                    ((FormData)params[0]).append(key, bytes);
                    return ret_array;
                }
                // Any other non-nil value is taken as text and joined with the optional host
                // below.
                value = (String)params[2];
            }

            if (params.length > 3) {
                if (params[3] != null && params[3] != LuaNil.nil) {
                    host = (String)params[3];
                }
            }
            ((FormData)params[0]).append(key, value, host);

        } else if (name == "delete") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            if (params.length < 2) {
                throw new LuaError("Invlaid number of arguments", 108);
            }
            String key = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            ((FormData)params[0]).delete(key);
        } else if (name == "getAll") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            if (params.length < 2) {
                throw new LuaError("Invlaid number of arguments", 108);
            }
            String key = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            // Returns FormData's getAll result directly instead of through ret_array.
            return new Object[] {((FormData)params[0]).getAll(key)};

        } else if (name == "has") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return new Object[] {Boolean.FALSE};
            if (params.length < 2) {
                throw new LuaError("Invlaid number of arguments", 108);
            }
            String key = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                key = (String)params[1];
            }

            // The membership result is returned in a one-element array.
            return new Object[]{((FormData)params[0]).has(key)};

        } else if (name == "keys") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            // Keys, values and entries need only the target object, so no argument count is
            // checked.
            return new Object[] {((FormData)params[0]).keys()};

        } else if (name == "values") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            return new Object[] {((FormData)params[0]).values()};

        } else if (name == "entries") {
            if (params[0] == null && params[0] == LuaNil.nil)
                return ret_array;
            return new Object[] {((FormData)params[0]).entries()};

        }else{
            throw new LuaError("No such smethod error", 108);
        }

        return ret_array;
    }

}
