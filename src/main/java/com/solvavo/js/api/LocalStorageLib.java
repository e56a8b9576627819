/*
 * Exposes key-value storage to scripts by forwarding method names to a single LocalStore. That
 * store is created lazily on the first execute call and shared by every instance.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import app.pullrefresh.LocalStore;

public final class LocalStorageLib extends JSLibrary {
    /**
     * Public and static, so all LocalStorageLib instances, and any other code, see the same store.
     */
    public static LocalStore store;

    public LocalStorageLib() {
        super();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        // Creating the store here rather than in the constructor means it exists only once execute
        // has been called.
        if(LocalStorageLib.store == null) {
            LocalStorageLib.store = new LocalStore();
        }

        methodName = methodName.intern();
        // key, getItem and length return the store's result. setItem, removeItem and clear discard
        // it and return null, as do unknown names.
        if(methodName ==  "key") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            result = LocalStorageLib.store.execute("key", args);
        }
        else if(methodName ==  "getItem") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            result = LocalStorageLib.store.execute("getItem", args);
        }
        else if(methodName ==  "setItem") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            LocalStorageLib.store.execute("setItem", args);
        }
        else if(methodName ==  "removeItem") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            LocalStorageLib.store.execute("removeItem", args);
        }
        else if(methodName ==  "clear") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            LocalStorageLib.store.execute("clear", args);
        }
        else if(methodName ==  "length") {
            KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + "");
            result = LocalStorageLib.store.execute("length", args);
        }

        return result;
    }

    public final String getNameSpace() {
        return "kony.store";
    }
}
