/*
 * Covers kony.i18n as an app script uses it: resource bundles per locale, the current and default
 * locale, and the asynchronous locale change with its layout config. Results are read back with
 * js, and status codes arrive as doubles.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyTestCase;
import com.solvavo.vm.LuaNil;

import org.junit.Test;

import app.pullrefresh.KonyFlags;

public class I18nLibTest extends KonyTestCase {

    @Test
    public void appShowsTextInTheLocaleItChose() {
        startApp("kony.i18n.setResourceBundle({hello: 'Hello'}, 'en_US');"
                + "kony.i18n.setResourceBundle({hello: 'Bonjour'}, 'fr_FR');"
                + "var status = kony.i18n.setCurrentLocale('fr_FR');"
                + "var text = kony.i18n.getLocalizedString('hello'), locale = kony.i18n.getCurrentLocale();");
        assertEquals(0.0, js("status"));
        assertEquals("Bonjour", js("text"));
        assertEquals("fr_FR", js("locale"));
    }

    @Test
    public void bundlesMergeAndGoAndTheDefaultLocaleStandsInForTheCurrent() {
        // Traced: updateResourceBundle keeps a, replaces b with B2 and adds c as the number 3,
        // giving A,B2,3. xx_QQ has no bundle, so setCurrentLocale answers 101 and getCurrentLocale
        // reports the default de_DE. After deleteResourceBundle the bundle is absent and lookups
        // give nil. An unknown method throws code 308.
        startApp("kony.i18n.setResourceBundle({a: 'A', b: 'B'}, 'de_DE');"
                + "kony.i18n.updateResourceBundle({b: 'B2', c: 3}, 'de_DE');"
                + "kony.i18n.setDefaultLocale('de_DE');"
                + "var merged = ['a', 'b', 'c'].map(kony.i18n.getLocalizedString).join();"
                + "var refused = kony.i18n.setCurrentLocale('xx_QQ'), locale = kony.i18n.getCurrentLocale();"
                + "kony.i18n.deleteResourceBundle('de_DE');"
                + "var present = kony.i18n.isResourceBundlePresent('de_DE'), gone = kony.i18n.getLocalizedString('a');"
                + "var code; try { kony.i18n.noSuchMethod(); } catch (e) { code = e.code; }");
        assertEquals("A,B2,3", js("merged"));
        assertEquals(101.0, js("refused"));
        assertEquals("de_DE", js("locale"));
        assertEquals(false, js("present"));
        assertEquals(LuaNil.nil, js("gone"));
        assertEquals(308.0, js("code"));
    }

    @Test
    public void asyncChangesAnswerThroughCallbacksAndFollowTheLayoutConfig() {
        startApp("var calls = [];"
                + "kony.i18n.setLocaleLayoutConfig({ar_EG: {mirrorFlowHorizontalAlignment: true}});"
                + "kony.i18n.setCurrentLocaleAsync('ar_EG', function (from, to, info) {"
                + "  calls.push(from + '>' + to + ' ' + info.tag); }, null, {tag: 't'});"
                + "kony.i18n.setCurrentLocaleAsync('xx_QQ', null, function (code) { calls.push(code); });"
                + "var before = calls.length;");
        // before is read at the end of the script, when neither callback has run yet; both have
        // run by the time the test reads calls.
        assertEquals(0.0, js("before"));
        assertEquals("en_US>ar_EG t,101", js("calls.join()"));
        // The config for ar_EG sets mirrorFlowHorizontalAlignment, so switching to that locale
        // turns on KonyFlags.mirrorFlowLayout.
        assertTrue(KonyFlags.mirrorFlowLayout);
    }
}
