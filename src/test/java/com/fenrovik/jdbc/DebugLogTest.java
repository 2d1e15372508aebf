/*
 * Checks that a connection with debugging on writes one log file into logdir, holding the login
 * user and the executed SQL but never the password. Debugging can be switched on by the
 * jdbc:exa-debug: URL prefix, by a debug=1 property or by debug=1 among the URL options. query
 * runs a single statement that must return 42 and then closes the connection. log reads back the
 * only file in a directory after checking its name. A second test points logdir below a plain file
 * and expects the query to succeed with nothing created.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The debug log file of a connection (exa-debug URL, debug=1, logdir). */
class DebugLogTest extends StandInTest {

    /** Runs one query on the connection, which is closed afterwards. */
    static void query(Connection c, String sql) throws SQLException {
        // Listing c as a resource closes the connection as well as the result set. Every SQL
        // passed here must therefore select 42 in its first column.
        try (c; ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    /** The one log file in dir, as text. */
    static String log(Path dir) throws IOException {
        // The stream from Files.list holds the directory open until it is closed, hence the
        // try-with-resources.
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> logs = files.collect(Collectors.toList());
            // Exactly one file is expected, so a second connection that wrote into the same
            // directory fails here. The listing goes into the failure message.
            assertEquals(1, logs.size(), logs.toString());
            assertTrue(logs.get(0).getFileName().toString().matches("jdbc_\\d{8}_\\d{6}\\.log"), logs.toString());
            return Files.readString(logs.get(0), StandardCharsets.UTF_8);
        }
    }

    @Test
    void debugUrlAndDebugOptionWriteTheLoginAndTheSqlWithoutThePassword(@TempDir Path urlDir, @TempDir Path optDir,
            @TempDir Path credDir) throws Exception {
        // Debugging comes from the URL prefix alone; logdir is the only option added.
        String debugUrl = server.getUrl().replace("jdbc:exa:", "jdbc:exa-debug:") + ";logdir=" + urlDir;
        query(DriverManager.getConnection(debugUrl, USER, PASSWORD), "select 42 as from_debug_url");
        Properties p = new Properties();
        p.setProperty("user", USER);
        p.setProperty("password", PASSWORD);
        p.setProperty("debug", "1");
        p.setProperty("logdir", optDir.toString());
        // Same login as above, but debugging is switched on through properties.
        query(DriverManager.getConnection(server.getUrl(), p), "select 42 as from_debug_option");
        // user and password as URL options
        query(DriverManager.getConnection(server.getUrl() + ";user=" + USER + ";password=" + PASSWORD
                + ";debug=1;logdir=" + credDir), "select 42 as from_url_options");
        // a later connection without debug keeps out of the earlier log
        query(connect(""), "select 42 as without_debug");

        // The log in credDir is read only for the password check below.
        String a = log(urlDir), b = log(optDir);
        assertTrue(a.startsWith("Log opened: ") && a.contains("Username...: " + USER), a);
        assertTrue(a.contains("select 42 as from_debug_url") && !a.contains("from_debug_option"), a);
        assertTrue(b.contains("Username...: " + USER) && b.contains("select 42 as from_debug_option"), b);
        // The last connection has no debug option, so its SQL must not reach the log written by an
        // earlier debugging connection.
        assertFalse(b.contains("without_debug"), b);
        String c = log(credDir);
        // This covers a password given as a property, in the URL, and together with the exa-debug
        // prefix.
        assertFalse(a.contains(PASSWORD) || b.contains(PASSWORD) || c.contains(PASSWORD), "password in the log");
    }

    @Test
    void logdirThatCannotBeWrittenLeavesTheConnectionWorking(@TempDir Path dir) throws Exception {
        // A subdirectory of a regular file can never be created, so the driver cannot open its log
        // there.
        Path notADir = Files.createFile(dir.resolve("plainfile"));
        query(connect(";debug=1;logdir=" + notADir.resolve("sub")), "select 42");
        // Nothing but the plain file may exist afterwards: no log and no partly created directory.
        assertEquals(List.of(notADir), Files.list(dir).collect(Collectors.toList()));
    }
}
