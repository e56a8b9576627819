/*
 * Stores string data per identifier in a private SharedPreferences file and answers with
 * keychain-style status codes. Every call reopens the same preferences by name.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;

/**
 * The keychain: secure data by identifier, kept in the app's private storage. Answers with a
 * keychain's status numbers: 0 success, -25300 not found.
 */
final class KeyChainStore {
    private KeyChainStore() {
    }

    private static SharedPreferences store() {
        return KonyMain.getAppContext().getSharedPreferences("KonyKeyChain", Context.MODE_PRIVATE);
    }

    /** Saves the data, replacing what the identifier had. */
    static int save(String identifier, String data) {
        // apply writes in the background, so 0 is returned before the data reaches disk.
        store().edit().putString(identifier, data).apply();
        return 0;
    }

    /** The data, or Integer -25300 when the identifier has none. */
    static Object retrieve(String identifier) {
        String data = store().getString(identifier, null);
        // The not-found code is returned in place of the data, so callers must check the result's
        // type to tell them apart.
        return data != null ? data : Integer.valueOf(-25300);
    }

    static int remove(String identifier) {
        // An unknown identifier answers -25300 and changes nothing.
        if (!store().contains(identifier)) {
            return -25300;
        }
        store().edit().remove(identifier).apply();
        return 0;
    }
}
