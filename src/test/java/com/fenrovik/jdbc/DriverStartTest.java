/*
 * Runs the command-line main methods of EXADriver and Translator with System.out redirected into a
 * buffer, then checks what they printed. run swaps System.out, restores it in finally even when
 * the start throws, and returns the captured text.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The command-line starts of the driver. */
class DriverStartTest {

    /**
     * Like Runnable, but run may throw checked exceptions, so main methods declaring Exception fit
     * in a lambda.
     */
    interface Start {
        void run() throws Exception;
    }

    static String run(Start start) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With autoflush and UTF-8 on both the encoding and the decoding side, umlauts in the
        // messages arrive intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            start.run();
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void versionStartPrintsWhatVersionResHolds() throws Exception {
        String out = run(() -> EXADriver.main(new String[0]));
        assertTrue(out.contains("Fenrovik JDBC driver, version 25.2.2"), out);
    }

    @Test
    void translatorPrintsEveryMessageInTheLanguageAsked() throws Exception {
        // The locale is restored afterwards, so any change made by Translator.main cannot reach
        // later tests.
        Locale before = Locale.getDefault();
        try {
            String de = run(() -> Translator.main(new String[] {"de"}));
            String en = run(() -> Translator.main(new String[] {"en"}));
            String ja = run(() -> Translator.main(new String[] {"ja"}));
            assertTrue(de.contains("Zugriff verweigert.") && !de.contains("Permission denied."), de);
            assertTrue(en.contains("Permission denied.") && !en.contains("Zugriff verweigert."), en);
            // For Japanese the test expects the English messages.
            assertTrue(ja.contains("Permission denied."), ja);
            // Equal line counts above 100 show that both languages print the full message list,
            // not just a few lines.
            assertTrue(de.lines().count() > 100 && de.lines().count() == en.lines().count());
        } finally {
            Locale.setDefault(before);
        }
    }
}
