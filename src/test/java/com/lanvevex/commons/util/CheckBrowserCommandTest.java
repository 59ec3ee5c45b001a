/*
 * Tests CheckBrowser from outside and inside. run() starts it as a child JVM with os.name forced
 * to Mac OS X and this test's own classpath, merges stderr into stdout, requires exit code 0 and
 * returns the output split into lines. The second test calls its static methods in the same JVM.
 */
package com.lanvevex.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** CheckBrowser's command line, run as its own program (its main ends with System.exit). */
public class CheckBrowserCommandTest {

    private static List<String> run(String... args) throws Exception {
        // The child uses the java executable under the running JVM's java.home, so the same
        // classpath string works. The -D option comes before the class name so it is read as a JVM
        // option, not a program argument.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dos.name=Mac OS X",
                "-cp", System.getProperty("java.class.path"), CheckBrowser.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The whole output is read before waitFor, so the child cannot block on a full pipe while
        // the parent waits.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        // \R matches any line break, \r\n included, so the lines split the same whatever separator
        // the child prints.
        return Arrays.asList(out.split("\\R"));
    }

    @Test
    public void listsChecksAndOpensBrowsers() throws Exception {
        // no browser is installed under /Applications here
        List<String> all = run();
        // With no arguments, the first line must read 0 and the second must start with Mac, which
        // follows from the forced os.name.
        assertEquals("0", all.get(0));
        assertTrue(all.get(1), all.get(1).startsWith("Mac "));
        for (String browser : new String[] { "IE", "Chrome", "Firefox", "Safari", "Opera" })
            assertTrue(all.contains(browser + ":false"));

        List<String> one = run("firefox");
        // For a single browser name, and for a name plus URL, the result is the last line printed.
        assertEquals("firefox:false", one.get(one.size() - 1));

        List<String> open = run("opera", "http://localhost/");
        assertEquals("opera:false", open.get(open.size() - 1));

        assertEquals("not a valid url", last(run("chrome", "no url")));
        // An unknown browser name still exits with 0 and prints the usage header on its second
        // line.
        assertEquals("CheckBrowser Usage commands:", run("netscape").get(1));
    }

    @Test
    public void noBrowserFoundOpensNothing() {
        assertFalse(CheckBrowser.checkBrowser("Chrome"));
        assertFalse(CheckBrowser.open("Chrome", "http://localhost/"));
    }

    private static String last(List<String> l) {
        return l.get(l.size() - 1);
    }
}
