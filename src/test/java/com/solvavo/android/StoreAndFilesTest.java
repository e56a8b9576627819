/*
 * Exercises kony.store, kony.io.File and kony.io.unzip from app JavaScript against the app's real
 * files directory. setUp also hands that directory to scripts as the global base. Results are
 * collected in script arrays and joined to one string, where null and undefined entries show as
 * empty between commas. Each assertion therefore checks a whole sequence at once.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** kony.store, kony.io.File and kony.io.unzip, run from the app's JavaScript. */
public class StoreAndFilesTest extends KonyTestCase {
    private File base;
    private String prelude;

    @Before
    public void setUp() {
        base = RuntimeEnvironment.getApplication().getFilesDir();
        // The path is quoted into scripts as the global base, and every script path is built from
        // it.
        prelude = "var base = '" + base + "';\n";
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void storeKeepsValuesAsGivenAfterTheAppRestarts() {
        startApp("kony.store.setItem('name', 'Ann'); kony.store.setItem('age', 41); kony.store.setItem('ok', true);"
                + "kony.store.setItem('prefs', {colors: ['red', 'blue'], size: 2});"
                + "kony.store.setItem('gone', 1); kony.store.removeItem('gone');");
        // The activity is destroyed and onNewProcess is called before a second startApp, so the
        // second script must read what the first script stored.
        controller.pause().stop().destroy();
        KonyMain.onNewProcess(RuntimeEnvironment.getApplication());
        startApp("var age = kony.store.getItem('age'), prefs = kony.store.getItem('prefs');"
                + "var seen = [kony.store.length(), kony.store.key(0), kony.store.key(3), kony.store.getItem('name'),"
                + " typeof age, age + 1, kony.store.getItem('ok') === true, prefs.colors[1], prefs.size,"
                + " kony.store.getItem('gone'), kony.store.key(4)].join();"
                + "kony.store.clear();");
        // Four items remain once gone is removed. Keys come back in alphabetical order: age, name,
        // ok, prefs, so key(0) is age and key(3) is prefs. age is still a number, so 41 + 1 gives
        // 42 rather than '411'. ok stays a boolean, and prefs keeps its nested array and number.
        // The removed item and key(4), past the end, join as empty.
        assertEquals("4,age,prefs,Ann,number,42,true,blue,2,,", js("seen"));
        assertEquals(0.0, js("kony.store.length()"));
    }

    @Test
    public void storeRefusesKeysAndValuesItCannotKeep() {
        startApp("var codes = [];"
                + "try { kony.store.setItem('f', function () {}); } catch (e) { codes.push(e.code); }"
                + "try { kony.store.getItem(); } catch (e) { codes.push(e.code); }"
                + "var left = kony.store.length();");
        // A function value and a missing key both give 101, and the refused setItem stored
        // nothing.
        assertEquals("101,101", js("codes.join()"));
        assertEquals(0.0, js("left"));
    }

    @Test
    public void fileWorksOnTheFileSystem() throws Exception {
        startApp(prelude + "var dir = new kony.io.File(base + '/docs');"
                + "var made = [dir.createDirectory(), dir.isDirectory()];"
                + "var f = new kony.io.File(base + '/docs/a.txt');"
                + "made.push(f.createFile(), f.createFile(), f.isFile());"
                + "f.write('hello'); f.write(' world', true);"
                + "var copy = f.copyTo(base, 'b.txt');"
                + "copy.write(f.read(), true);"
                + "made.push(f.rename('c.txt'), f.exists());"
                + "var listed = dir.getFilesList();"
                + "var moved = new kony.io.File(base + '/b.txt').moveTo(base + '/docs');"
                + "made.push(listed.length, listed[0].isFile(), dir.getFilesList().length);"
                + "var old = new kony.io.File(base + '/old'); old.createDirectory();"
                + "new kony.io.File(base + '/old/x').createFile(); old.remove(true);");
        // Traced in order: the directory is made and is one; the first createFile is true and the
        // second false since the file exists; isFile is true; rename is true and f still exists
        // under its new name. docs then lists one entry, a file, and lists two after b.txt moves
        // in.
        assertEquals("true,true,true,false,true,true,true,1,true,2", js("made.join()"));
        assertEquals("hello world", read(new File(base, "docs/c.txt")));
        // b.txt was copied from 'hello world' and then had f's text appended to it.
        assertEquals("hello worldhello world", read(new File(base, "docs/b.txt")));
        assertFalse(new File(base, "b.txt").exists());
        // remove(true) deletes a directory that still holds a file.
        assertFalse(new File(base, "old").exists());
    }

    @Test
    public void fileFailuresAnswerNullOrFalse() {
        startApp(prelude + "var missing = new kony.io.File(base + '/none/a.txt');"
                + "var full = new kony.io.File(base + '/full'); full.createDirectory();"
                + "new kony.io.File(base + '/full/x').createFile(); full.remove();"
                + "var seen = [missing.copyTo(base, 'z'), missing.moveTo(base, 'z'), missing.read(), missing.write('x'),"
                + " missing.createFile(), missing.rename('b'), missing.getFilesList(), full.write(null), full.exists()];");
        // Because the parent is missing, copyTo, moveTo, read, write and getFilesList answer
        // empty, and createFile and rename answer false. Writing null to the directory is empty
        // too. remove without true leaves the non-empty full directory, so it still exists.
        assertEquals(",,,,false,false,,,true", js("seen.join()"));
    }

    @Test
    public void unzipExtractsEveryEntry() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(base, "a.zip")))) {
            zip.putNextEntry(new ZipEntry("top.txt"));
            zip.write("top".getBytes(StandardCharsets.UTF_8));
            // No directory entries precede the nested entry, so unzip must create d/e itself.
            zip.putNextEntry(new ZipEntry("d/e/deep.txt"));
            zip.write("deep".getBytes(StandardCharsets.UTF_8));
        }
        startApp(prelude + "new kony.io.File(base + '/out').createDirectory(); kony.io.unzip(base + '/a.zip', base + '/out');");
        assertEquals("top", read(new File(base, "out/top.txt")));
        assertEquals("deep", read(new File(base, "out/d/e/deep.txt")));
    }

    @Test
    public void unzipRefusesBadArguments() {
        startApp(prelude + "new kony.io.File(base + '/a.zip').createFile(); var codes = [];"
                + "[[base + '/a.zip'], [1, 2], [base + '/none.zip', base], [base + '/a.zip', base + '/none']].forEach("
                + " function (args) { try { kony.io.unzip.apply(null, args); } catch (e) { codes.push(e.code); } });");
        // One argument gives 100, numbers give 101, a missing zip gives 100 and a missing target
        // directory gives 100. The empty a.zip made by the script is left in place.
        assertEquals("100,101,100,100", js("codes.join()"));
        assertTrue(new File(base, "a.zip").exists());
    }
}
