/*
 * Runs script code in a Rhino context and converts values both ways. toJava turns script values
 * into doubles, strings, LuaTable, Function or library Java values, and toJS reverses this.
 * Libraries appear as namespace objects, global LibraryFunctions and LibraryConstructors; the
 * objects they make become LibraryObjects tracked by handle, and classLibraries maps Java classes
 * to the library that serves their methods. Every entry into the engine goes through call, and
 * script errors reaching Java become KonyJSException while library failures become script
 * exceptions.
 */
package com.solvavo.vmintf;

import com.solvavo.android.JSErrorReporter;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript VM (Mozilla Rhino, interpreted) and the bridge between script values and the
 * libraries' Java values.
 */
public class KonyJSVM {
    /**
     * Set by the most recently constructed VM; createJSObject reads it, so a VM must be
     * constructed first.
     */
    private static KonyJSVM instance;

    private final ContextFactory factory = new ContextFactory();
    final ScriptableObject scope;
    private final Map<Class<?>, JSLibrary> classLibraries = new HashMap<>();
    private final Map<Long, LibraryObject> objects = new HashMap<>();
    /**
     * Handles start at 1 and only increase, so each LibraryObject gets a distinct key in objects.
     */
    private long nextHandle = 1;

    public KonyJSVM() {
        scope = call(Context::initStandardObjects);
        instance = this;
    }

    /**
     * Makes an object exactly as the script's "new className(args...)" would and returns its Java
     * value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createJSObject(String className, Object[] args) {
        final KonyJSVM vm = instance;
        return (T) vm.call(cx -> {
            // lookup walks a dotted name such as "kony.ui.Button"; a missing name yields a
            // non-function, which raises the code-100 LuaError.
            Object ctor = vm.lookup(className);
            if (!(ctor instanceof org.mozilla.javascript.Function)) {
                throw new LuaError(100, "Error", className + " is not a constructor");
            }
            Scriptable made = ((org.mozilla.javascript.Function) ctor).construct(cx, vm.scope, vm.toJSArgs(args));
            Object value = vm.toJava(made);
            return value == LuaNil.nil ? null : value;
        });
    }

    @SuppressWarnings("unchecked")
    <T> T call(ContextAction<T> action) {
        // ContextFactory.call enters a Rhino Context on the current thread around the action;
        // level -1 selects the interpreter, and the language version is set on every entry.
        return (T) factory.call(cx -> {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            return action.run(cx);
        });
    }

    /** The library at its namespace ("" is the global scope, other names get "kony." in front). */
    public void registerLibrary(JSLibrary library, String namespace) {
        namespace(jsName(namespace)).libraries.add(library);
    }

    public void registerLibrary(JSLibrary library) {
        registerLibrary(library, library.getNameSpace());
    }

    /** Global functions served by the library. */
    public void registerGlobals(JSLibrary library, String... names) {
        for (String name : names) {
            // Each name becomes a property of the global scope with no bound object, so the
            // library receives only the script's arguments.
            scope.put(name, scope, new LibraryFunction(this, library, name, null));
        }
    }

    /** A constructor at the full name: "new name(args)" calls the library's createInstance. */
    public void registerConstructor(String name, JSLibrary library) {
        // Splits at the last dot. "kony.ui.Button" puts Button into namespace kony.ui, creating it
        // if missing, while a name with no dot (dot is -1) goes straight into the global scope
        // under the whole name.
        int dot = name.lastIndexOf('.');
        Scriptable parent = dot < 0 ? scope : namespace(name.substring(0, dot));
        parent.put(name.substring(dot + 1), parent, new LibraryConstructor(this, library, name));
    }

    /** Objects of that class (made by code other than a constructor) take their methods from the library. */
    public void registerClass(Class<?> type, JSLibrary library) {
        // Read by libraryFor when toJS meets a Java value it has not wrapped yet.
        classLibraries.put(type, library);
    }

    static String jsName(String namespace) {
        // Example: "ui" becomes "kony.ui", while "kony.ui", "_kony.x" and "" are kept as given.
        if (namespace.isEmpty() || namespace.startsWith("kony.") || namespace.startsWith("_kony.")) {
            return namespace;
        }
        return "kony." + namespace;
    }

    private NamespaceObject namespace(String path) {
        Scriptable parent = scope;
        NamespaceObject found = null;
        for (String part : path.split("\\.")) {
            Object child = parent.get(part, parent);
            // An existing value that is not a NamespaceObject is replaced by a fresh namespace, so
            // registering overwrites a same-named global.
            if (!(child instanceof NamespaceObject)) {
                child = new NamespaceObject(this);
                ((NamespaceObject) child).setParentScope(scope);
                parent.put(part, parent, child);
            }
            found = (NamespaceObject) child;
            parent = found;
        }
        return found;
    }

    private Object lookup(String path) {
        Object value = scope;
        for (String part : path.split("\\.")) {
            // A part that is not an object ends the walk with null instead of throwing; a missing
            // last part yields Rhino's NOT_FOUND marker.
            if (!(value instanceof Scriptable)) {
                return null;
            }
            value = ((Scriptable) value).get(part, (Scriptable) value);
        }
        return value;
    }

    /** Evaluates a script in the global scope and returns its value as a Java value. */
    public Object evaluate(String source, String name) {
        return call(cx -> toJava(cx.evaluateString(scope, source, name, 1, null)));
    }

    /** Runs a script; returns the error that escaped it, or null. */
    public KonyJSException runScript(String source, String name) {
        try {
            evaluate(source, name);
            return null;
        } catch (RhinoException e) {
            return toKonyJSException(e);
        }
    }

    public Object[] callFunction(Function function, Object[] args) {
        try {
            return call(cx -> {
                org.mozilla.javascript.Function fn = (org.mozilla.javascript.Function) function.getJSFunction();
                // The global scope serves as both scope and this for the call, and the result is
                // wrapped in a one-element array.
                return new Object[]{toJava(fn.call(cx, scope, scope, toJSArgs(args)))};
            });
        } catch (RhinoException e) {
            KonyJSException error = toKonyJSException(e);
            JSErrorReporter.getInstance().reportError(1, error.getFileName(), error);
            return null;
        }
    }

    KonyJSException toKonyJSException(RhinoException e) {
        // An EcmaError gives the bare message without the error name; other Rhino errors give
        // details().
        String message = e instanceof EcmaError ? ((EcmaError) e).getErrorMessage() : e.details();
        Object value;
        if (e instanceof JavaScriptException) {
            // A script throw keeps its own thrown value. Engine errors get a new Error object of
            // the matching type: the EcmaError's own name, SyntaxError for an EvaluatorException,
            // or plain Error otherwise.
            value = ((JavaScriptException) e).getValue();
        } else {
            value = newError(e instanceof EcmaError ? ((EcmaError) e).getName()
                    : e instanceof EvaluatorException ? "SyntaxError" : "Error", message);
        }
        return new KonyJSException(message, e.sourceName(), e.lineNumber(), value);
    }

    /** A script Error object of that type ("Error", "TypeError", ...). */
    public Scriptable newError(String type, String message) {
        // Runs the named global constructor, so type must name a constructor present in scope.
        return call(cx -> cx.newObject(scope, type, new Object[]{message}));
    }

    /**
     * A library's failure as a script exception with code, name and message; a LuaError keeps its own,
     * any other failure is code 0.
     */
    RuntimeException toScriptError(RuntimeException failure) {
        if (failure instanceof RhinoException) {
            // Rhino errors, including script values thrown from a library call back into script,
            // pass through unchanged.
            return failure;
        }
        LuaError e = failure instanceof LuaError ? (LuaError) failure : new LuaError(0, "Error", failure.toString());
        Scriptable error = newError("Error", e.getMessage());
        // The code is stored as a double because script numbers are doubles; it is set under both
        // code and errorCode.
        error.put("code", error, (double) e.code);
        error.put("errorCode", error, (double) e.code);
        error.put("name", error, e.name);
        return new JavaScriptException(error, null, 0);
    }

    LibraryObject newObject(JSLibrary library, Object value) {
        // The object is registered before it is returned, so setProperty can find it by handle and
        // toJS can map the same Java value back to it.
        long handle = nextHandle++;
        LibraryObject object = new LibraryObject(this, library, handle, value);
        object.setParentScope(scope);
        object.setPrototype(ScriptableObject.getObjectPrototype(scope));
        objects.put(handle, object);
        return object;
    }

    /** Sets a property on the script object of that handle (an object a library made). */
    public void setProperty(long handle, String name, Object value) {
        LibraryObject object = objects.get(handle);
        // An unknown handle is ignored; the value goes through toJS, so a LuaTable arrives as a
        // script array or object.
        if (object != null) {
            object.put(name, object, toJS(value));
        }
    }

    void created(Object value, JSLibrary library) {
        if (value != null) {
            // Registers the value's concrete class, so values of that class or its subclasses that
            // reach toJS later get this library's methods.
            classLibraries.put(value.getClass(), library);
        }
    }

    private JSLibrary libraryFor(Class<?> type) {
        // Walks superclasses only, without consulting interfaces; the first registered class up
        // the chain wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            JSLibrary library = classLibraries.get(c);
            if (library != null) {
                return library;
            }
        }
        return null;
    }

    Object[] toJSArgs(Object[] args) {
        // A null argument array gives an empty one.
        Object[] out = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = toJS(args[i]);
        }
        return out;
    }

    /** A Java value as the script sees it. */
    public Object toJS(Object value) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        if (value instanceof Number) {
            // All numbers become doubles, the script's number type; for example, Integer 3 becomes
            // 3.0.
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Scriptable) {
            return value;
        }
        if (value instanceof Function) {
            return ((Function) value).getJSFunction();
        }
        if (value instanceof LuaTable) {
            // Built inside call because making arrays and objects needs an entered Context.
            return call(cx -> tableToJS(cx, (LuaTable) value));
        }
        // Returns the first script object already holding this exact value, so a value that was
        // wrapped before keeps its script object.
        for (LibraryObject object : objects.values()) {
            if (object.value == value) {
                return object;
            }
        }
        JSLibrary library = libraryFor(value.getClass());
        if (library != null) {
            return newObject(library, value);
        }
        return Context.javaToJS(value, scope);
    }

    private Scriptable tableToJS(Context cx, LuaTable table) {
        // A table without map entries becomes a script array. Any map entry makes the whole table
        // a plain object, with the list items under indexes 0, 1 and so on.
        if (table.map.isEmpty()) {
            Object[] items = new Object[table.list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJS(table.list.get(i));
            }
            return cx.newArray(scope, items);
        }
        Scriptable object = cx.newObject(scope);
        for (int i = 0; i < table.list.size(); i++) {
            object.put(i, object, toJS(table.list.get(i)));
        }
        for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
            // Whole-number Double keys are written without a fraction: key 2.0 becomes property
            // "2", while 2.5 stays "2.5".
            object.put(String.valueOf(entry.getKey() instanceof Double && (Double) entry.getKey() % 1 == 0
                    ? (Object) ((Double) entry.getKey()).longValue() : entry.getKey()), object, toJS(entry.getValue()));
        }
        return object;
    }

    /** A script value as the libraries see it. */
    public Object toJava(Object value) {
        // Both null and undefined become the single nil.
        if (value == null || value instanceof Undefined) {
            return LuaNil.nil;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        // The order of these checks matters: LibraryObject, functions and arrays are all
        // Scriptable too, so they must be tested before the generic Scriptable case.
        if (value instanceof LibraryObject) {
            return ((LibraryObject) value).value;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof org.mozilla.javascript.Function) {
            return new Function(this, value);
        }
        // Arrays fill the list part in index order through add, so undefined entries become nil.
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            LuaTable table = new LuaTable((int) array.getLength(), 0);
            for (int i = 0; i < array.getLength(); i++) {
                table.add(toJava(array.get(i, array)));
            }
            return table;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            for (Object id : object.getIds()) {
                // Every property id, numeric or not, is stored as a String key in the map part;
                // for example, {0: 'a'} gives map key "0", not a list element.
                Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
                table.setTable(id.toString(), toJava(item));
            }
            return table;
        }
        return value;
    }
}
