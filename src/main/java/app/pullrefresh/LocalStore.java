/*
 * Serves the kony.store calls by method name, opening the "kony.store" preferences on every call.
 * length, clear and key work on the whole store, while getItem, setItem and removeItem need a key
 * that converts to text. setItem keeps a value as Java-serialized bytes in Base64 text, and
 * getItem turns that text back into an object.
 */
package app.pullrefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * kony.store: the app's key/value store, kept in its private SharedPreferences so that the values
 * outlive the activity. Each value is kept serialized, so a string, number, boolean or table comes
 * back as the script gave it. Keys are ordered by name for key(index).
 */
public final class LocalStore {
    private static final String PREFERENCES = "kony.store";

    public Object[] execute(String methodName, Object[] args) {
        final SharedPreferences preferences = KonyMain.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Interning lets the == comparisons below match the string literals, which are interned.
        final String method = methodName.intern();
        if (method == "length") {
            return new Object[]{(double) preferences.getAll().size()};
        }
        if (method == "clear") {
            preferences.edit().clear().apply();
            return null;
        }
        if (method == "key") {
            final Object index = CommonUtil.convertToType(arg(args, 0), 1);
            // The TreeSet sorts the key names, so with keys "b" and "a", key(0) is "a".
            final List<String> keys = new ArrayList<>(new TreeSet<>(preferences.getAll().keySet()));
            // The index is truncated, so 1.7 reads as 1; a missing index, a negative one or one
            // past the end gives null.
            final int i = index == null ? -1 : ((Double) index).intValue();
            return new Object[]{i >= 0 && i < keys.size() ? keys.get(i) : null};
        }
        final String key = (String) CommonUtil.convertToType(arg(args, 0), 2);
        if (key == null) {
            throw new LuaError(101, "Error", "Invalid type of key for kony.store." + methodName + "()");
        }
        if (method == "getItem") {
            final String stored = preferences.getString(key, null);
            return new Object[]{stored == null ? null : decode(stored)};
        } else if (method == "setItem") {
            // A missing value argument is stored as LuaNil.nil.
            preferences.edit().putString(key, encode(arg(args, 1))).apply();
        } else if (method == "removeItem") {
            preferences.edit().remove(key).apply();
        }
        // setItem, removeItem and any other method name given a valid key return null.
        return null;
    }

    private static Object arg(Object[] args, int index) {
        return args != null && args.length > index ? args[index] : LuaNil.nil;
    }

    private static String encode(Object value) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // a function or a library's object can't be kept
            throw new LuaError(101, "Error", "Invalid type of value for kony.store.setItem()");
        }
        // NO_WRAP keeps the text on one line; decode must use the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Object decode(String stored) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Text that isn't a serialized object, or that names a class that can't be loaded,
            // reads back as null, the same as a missing key.
            return null;
        }
    }
}
