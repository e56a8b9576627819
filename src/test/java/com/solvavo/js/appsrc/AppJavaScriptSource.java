/*
 * Serves the app's scripts to the runtime from a static map of names to sources, which use or load
 * fills before a test starts the app. The default instance stands for app.js. getSourceCount and
 * getSource(int) list every other name as a child source, each one a new instance that reads its
 * own entry.
 */
package com.solvavo.js.appsrc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The app's generated source, as tests and the example give it: "app.js" is the app, every other
 * name a child source that importScripts/require loads.
 */
public class AppJavaScriptSource extends KonyJavaScriptSource {
    /**
     * Static and shared by every instance, so the next use or load replaces what came before. Its
     * insertion order gives the child indices.
     */
    public static final Map<String, String> scripts = new LinkedHashMap<>();
    private final String name;

    public AppJavaScriptSource() {
        this("app.js");
    }

    private AppJavaScriptSource(String name) {
        this.name = name;
    }

    /** The app: its main script, then pairs of child name and source. */
    public static void use(String app, String... children) {
        scripts.clear();
        scripts.put("app.js", app);
        // An unpaired last name is dropped: with children ("a.js", "x", "b.js") only a.js is
        // added.
        for (int i = 0; i + 1 < children.length; i += 2) {
            scripts.put(children[i], children[i + 1]);
        }
    }

    /** The app in a folder: app.js and the .js files under it, named by their path in the folder. */
    public static void load(Path folder) throws IOException {
        scripts.clear();
        try (Stream<Path> files = Files.walk(folder)) {
            // Sorting fixes the child order, and backslashes become '/' so names match on every
            // platform. Without an app.js file, getSource() on the default instance returns null.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".js")).sorted()::iterator) {
                scripts.put(folder.relativize(file).toString().replace('\\', '/'),
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        }
    }

    private List<String> children() {
        List<String> names = new ArrayList<>(scripts.keySet());
        names.remove("app.js");
        return names;
    }

    @Override
    public String[] getSource() {
        String source = scripts.get(name);
        return source == null ? null : new String[]{source};
    }

    @Override
    public int getSourceCount() {
        // Recomputed from the map on each call, so counts and indices follow any later use or
        // load.
        return children().size();
    }

    @Override
    public KonyJavaScriptSource getSource(int index) {
        return new AppJavaScriptSource(children().get(index));
    }

    @Override
    public String getSourceName() {
        return name;
    }
}
