/*
 * Manages the script's locale settings and localized text, one object per application context. The
 * current and default locales live in the "KonyI18n" preferences, and each locale's bundle is a
 * properties file named after it. A layout config table, looked up by the current locale, sets the
 * static mirrorFlowLayout. Every locale change and every setLocaleLayoutConfig call ends in
 * applyLayoutConfig, so the flag follows the current locale.
 */
package app.pullrefresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The app's locale manager, one per app: resource bundles (key to text) per locale, kept as files in
 * the app's private storage; the current and default locale, kept in its private preferences; and the
 * layout config per locale. Locale names are like "fr_FR". Async results reach the script's functions
 * through KonyMain's main handler.
 */
public final class KonyFlags {
    /** Whether flow layouts mirror for the current locale (mirrorFlowHorizontalAlignment of its layout config). */
    public static boolean mirrorFlowLayout = false;

    private static KonyFlags instance = null;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Held in memory only: a new instance starts with none, so mirroring stays off until
     * setLocaleLayoutConfig is called again.
     */
    private LuaTable layoutConfig = null;

    private KonyFlags(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("KonyI18n", Context.MODE_PRIVATE);
        // Resetting the static flag here keeps it from carrying a previous instance's state.
        mirrorFlowLayout = false;
    }

    public static synchronized KonyFlags getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts, never activity ones, means all activities of one app
        // share an instance.
        if (instance == null || instance.context != app) {
            instance = new KonyFlags(app);
        }
        return instance;
    }

    public static Locale getCurrentDeviceLocale() {
        return Locale.getDefault();
    }

    public static ArrayList<Locale> getSupportedLocales() {
        return new ArrayList<>(Arrays.asList(Locale.getAvailableLocales()));
    }

    /** The chosen locale, else the default one, else the device's. */
    public String getCurrentLocale() {
        // The nested default gives the fallback order: with no stored currentLocale but a
        // defaultLocale of "fr_FR", the result is "fr_FR"; with neither, it is the device locale,
        // such as "en_US".
        return prefs.getString("currentLocale", prefs.getString("defaultLocale", getCurrentDeviceLocale().toString()));
    }

    /** The text for args[0] in the current locale's bundle; null when it has none. */
    public String getLocalizedString(Object[] args) {
        Object key = CommonUtil.convertToType(args.length > 0 ? args[0] : null, 2);
        // The bundle file is read again on each call; a key that can't be converted, or that the
        // bundle lacks, gives null.
        return key == null ? null : load(getCurrentLocale()).getProperty((String) key);
    }

    public boolean isLocaleSupportedByDevice(Object[] args) {
        // Underscores become hyphens for the tag, so "fr_FR" parses as the locale fr_FR and is
        // looked up among the device's available locales; a tag that doesn't parse matches none.
        return args.length > 0 && args[0] instanceof String
                && getSupportedLocales().contains(Locale.forLanguageTag(((String) args[0]).replace('_', '-')));
    }

    /** 0 when args[0] is now the current locale; 101 when it isn't a locale the device supports. */
    public Integer setCurrentLocale(Object[] args) {
        return change("currentLocale", args);
    }

    public void setDefaultLocale(Object[] args) {
        change("defaultLocale", args);
    }

    public void setCurrentLocaleAsync(Object[] args) {
        changeAsync("currentLocale", args);
    }

    public void setDefaultLocaleAsync(Object[] args) {
        changeAsync("defaultLocale", args);
    }

    private int change(String key, Object[] args) {
        if (!isLocaleSupportedByDevice(args)) {
            return 101;
        }
        // apply() writes to disk later but updates the preferences in memory at once, so
        // applyLayoutConfig and getCurrentLocale already see the new value.
        prefs.edit().putString(key, (String) args[0]).apply();
        applyLayoutConfig();
        return 0;
    }

    /** args: locale, onSuccess(oldLocale, newLocale, info), onFailure(status, message, info), info. */
    private void changeAsync(String key, Object[] args) {
        Object info = args.length > 3 ? args[3] : LuaNil.nil;
        // Read before the change so onSuccess gets the previous value: for currentLocale the
        // effective locale after the fallback, for defaultLocale the stored value or null.
        String old = key.equals("currentLocale") ? getCurrentLocale() : prefs.getString(key, null);
        // The change itself runs on the caller's thread; only the callbacks are posted.
        int status = change(key, args);
        if (status == 0) {
            KonyMain.postCallback(args.length > 1 ? args[1] : null, old, args[0], info);
        } else {
            KonyMain.postCallback(args.length > 2 ? args[2] : null, status, "Locale not supported: " + (args.length > 0 ? args[0] : null), info);
        }
    }

    /** args: table of key to text, locale. Replaces the locale's bundle. */
    public void setResourceBundle(Object[] args) {
        saveBundle(args, false, "setResourceBundle");
    }

    /** args: table of key to text, locale. Adds to the locale's bundle and replaces the keys it has. */
    public void updateResourceBundle(Object[] args) {
        saveBundle(args, true, "updateResourceBundle");
    }

    public void deleteResourceBundle(Object[] args) {
        if (args.length > 0 && args[0] instanceof String) {
            bundleFile((String) args[0]).delete();
        }
    }

    public boolean isResourceBundlePresent(Object[] args) {
        return args.length > 0 && args[0] instanceof String && bundleFile((String) args[0]).exists();
    }

    private void saveBundle(Object[] args, boolean update, String method) {
        if (args.length < 2 || !(args[0] instanceof LuaTable) || !(args[1] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to " + method + "()");
        }
        // An update starts from the stored bundle, so keys absent from the table survive; a set
        // starts empty and drops them.
        Properties bundle = update ? load((String) args[1]) : new Properties();
        for (Map.Entry<Object, Object> entry : ((LuaTable) args[0]).map.entrySet()) {
            // Values that can't be converted to text are skipped; keys are written through
            // String.valueOf.
            Object text = CommonUtil.convertToType(entry.getValue(), 2);
            if (text != null) {
                bundle.setProperty(String.valueOf(entry.getKey()), (String) text);
            }
        }
        try (OutputStream out = new FileOutputStream(bundleFile((String) args[1]))) {
            bundle.store(out, null);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, "KonyFlags", method + " failed: " + e);
        }
    }

    private Properties load(String locale) {
        Properties bundle = new Properties();
        File file = bundleFile(locale);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                bundle.load(in);
            } catch (IOException e) {
                KonyApplication.getLogger().log(2, "KonyFlags", "reading bundle " + locale + " failed: " + e);
            }
        }
        return bundle;
    }

    private File bundleFile(String locale) {
        // The locale name is the file name: "fr_FR" is kept as fr_FR.properties.
        return new File(context.getDir("i18n", Context.MODE_PRIVATE), locale + ".properties");
    }

    /** args[0]: a table of locale to its layout config. */
    public void setLocaleLayoutConfig(Object[] args) {
        if (args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to setLocaleLayoutConfig()");
        }
        layoutConfig = (LuaTable) args[0];
        applyLayoutConfig();
    }

    private void applyLayoutConfig() {
        Object config = layoutConfig == null ? LuaNil.nil : layoutConfig.getTable(getCurrentLocale());
        // Mirroring is on only when the current locale's entry is a table whose
        // mirrorFlowHorizontalAlignment is exactly Boolean.TRUE; a missing config, a missing entry
        // or any other value turns it off.
        mirrorFlowLayout = config instanceof LuaTable
                && Boolean.TRUE.equals(((LuaTable) config).getTable("mirrorFlowHorizontalAlignment"));
    }
}
