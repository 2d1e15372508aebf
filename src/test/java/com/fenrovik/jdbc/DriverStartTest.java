package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The command-line starts of the driver. */
class DriverStartTest {

    interface Start {
        void run() throws Exception;
    }

    static String run(Start start) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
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
}
