/*
 * Exercises IMPORT and EXPORT statements that name LOCAL files, through connections opened by the
 * inherited connect helper. Each test writes its input into a per-test temporary directory,
 * creates a table, runs the statement and checks the reported row count and then the table rows or
 * the written file. Both a connection opened with encryption off and a default one are used, and
 * the failure cases are checked by SQL state and message text.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IMPORT and EXPORT of local files, served by the driver through the tunnel. */
class ImportExportTest extends StandInTest {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so file names can
     * repeat across tests.
     */
    @TempDir
    Path dir;

    @Test
    void importsCsvFileOverHttpOnPlainConnection() throws Exception {
        Path f = write("plain.csv", "1,Ann\n2,Bob\n3,Cy\n");
        // The ";encryption=0" suffix is the only difference from the TLS test below and selects
        // the unencrypted connection that the test name ties to an http transfer.
        try (Connection c = connect(";encryption=0"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE imp_http (id INT, name VARCHAR(10))");
            // executeUpdate returns the number of imported rows, one per CSV line, so three lines
            // give 3.
            assertEquals(3, s.executeUpdate("IMPORT INTO imp_http FROM LOCAL CSV FILE '" + f + "'"));
            assertEquals("1 Ann;2 Bob;3 Cy", rows(s, "SELECT * FROM imp_http ORDER BY id"));
        }
    }

    @Test
    void importsCsvFileOverHttpsOnTlsConnection() throws Exception {
        Path f = write("tls.csv", "1,Ann\n2,Bob\n");
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE imp_https (id INT, name VARCHAR(10))");
            // execute returns false because the IMPORT yields an update count rather than a result
            // set, and the count is then read with getUpdateCount.
            assertFalse(s.execute("IMPORT INTO imp_https FROM LOCAL CSV FILE '" + f + "'"));
            assertEquals(2, s.getUpdateCount());
            assertEquals("1 Ann;2 Bob", rows(s, "SELECT * FROM imp_https ORDER BY id"));
        }
    }

    /** Two files in one statement arrive one after the other; fixed-width columns, through a batch. */
    @Test
    void importsTwoFbvFilesAtOnce() throws Exception {
        // With SIZE=1 and SIZE=5 each line splits into a one-character id and a five-character
        // name, so "2Bob  " gives 2 and "Bob  ".
        Path a = write("a.fbv", "1Ann  \n2Bob  \n"), b = write("b.fbv", "3Cy   \n");
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE imp_two (id INT, name VARCHAR(10))");
            s.addBatch("IMPORT INTO imp_two FROM LOCAL FBV FILE '" + a + "' FILE '" + b + "' (SIZE=1, SIZE=5)");
            // The batch holds one statement, so a single count comes back, 3, covering both files
            // together.
            assertArrayEquals(new int[] { 3 }, s.executeBatch());
            assertEquals("1 Ann;2 Bob;3 Cy", rows(s, "SELECT * FROM imp_two ORDER BY id"));
        }
    }

    @Test
    void exportsTableIntoNewCsvFile() throws Exception {
        // The output file is not created in advance and is produced by the EXPORT.
        Path f = dir.resolve("out.csv");
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE exp_t (id INT, name VARCHAR(10))");
            s.execute("INSERT INTO exp_t VALUES (1, 'Ann'), (2, 'Bob')");
            assertEquals(2, s.executeUpdate("EXPORT exp_t INTO LOCAL CSV FILE '" + f + "'"));
        }
        // The file is read after the connection closes and holds one comma-separated line per row
        // in insertion order.
        assertEquals("1,Ann\n2,Bob\n", Files.readString(f));
    }

    @Test
    void localFileErrors() throws Exception {
        Path missing = dir.resolve("missing.csv");
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE imp_err (id INT)");
            SQLException e = assertThrows(SQLException.class,
                    () -> s.executeUpdate("IMPORT INTO imp_err FROM LOCAL CSV FILE '" + missing + "'"));
            assertEquals("42000", e.getSQLState());
            // the driver answered 404; the server's error names the statement as rewritten (https: TLS session)
            assertTrue(e.getMessage().contains("404") && e.getMessage().contains("while executing 'IMPORT INTO imp_err FROM CSV AT 'https://"),
                    e.getMessage());
            // a line comment goes along whole, as a block comment in front
            e = assertThrows(SQLException.class,
                    () -> s.executeUpdate("-- no file\nIMPORT INTO imp_err FROM LOCAL CSV FILE '" + missing + "'"));
            assertTrue(e.getMessage().contains("while executing '/* no file*/ IMPORT INTO imp_err"), e.getMessage());
            // Writing one FBV export into two files is rejected with state 04503.
            e = assertThrows(SQLException.class, () -> s.executeUpdate(
                    "EXPORT imp_err INTO LOCAL FBV FILE '" + dir.resolve("x") + "' FILE '" + dir.resolve("y") + "'"));
            assertEquals("04503", e.getSQLState());
            // a file that fails after the transfer began fails the batch too
            Path one = write("one.csv", "1\n");
            // The second FILE names the temporary directory itself, which cannot be read as a
            // file, after a readable first file.
            s.addBatch("IMPORT INTO imp_err FROM LOCAL CSV FILE '" + one + "' FILE '" + dir + "'");
            assertEquals("04509", assertThrows(SQLException.class, s::executeBatch).getSQLState());
            // The same statement is added again so the failure is also checked through
            // executeLargeBatch.
            s.addBatch("IMPORT INTO imp_err FROM LOCAL CSV FILE '" + one + "' FILE '" + dir + "'");
            assertEquals("04509", assertThrows(SQLException.class, s::executeLargeBatch).getSQLState());
        }
    }

    private Path write(String name, String text) throws Exception {
        // Files.write creates or replaces the file with the UTF-8 bytes and returns the path for
        // use in statements.
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String rows(Statement s, String sql) throws SQLException {
        StringBuilder sb = new StringBuilder();
        // Only columns 1 and 2 are read, so the query must return at least two columns.
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next())
                sb.append(sb.length() == 0 ? "" : ";").append(rs.getString(1)).append(' ').append(rs.getString(2));
        }
        // An empty result gives the empty string.
        return sb.toString();
    }
}
