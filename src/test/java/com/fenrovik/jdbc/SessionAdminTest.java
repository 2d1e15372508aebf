package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Session settings, the administration calls and cancel of a running statement. */
class SessionAdminTest extends StandInTest {
    /** Runs until it is cancelled or timed out: the database scans a range that never matches. */
    static final String ENDLESS = "select count(*) from system_range(1, 1000000000000) where mod(x, 7) = 9";

    /**
     * Reads the first column of the first row as a long; the result of rs.next() is not checked,
     * so the query must give at least one row.
     */
    private static long count(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** The endless statement must end with an error, soon. */
    private static void endsInError(Statement s) {
        // assertTimeoutPreemptively runs the query on another thread and aborts it after 15
        // seconds; the inner assertThrows fails if the count comes back normally.
        assertTimeoutPreemptively(Duration.ofSeconds(15), () -> assertThrows(SQLException.class, () -> count(s, ENDLESS)));
    }

    @Test
    void settingsReachTheSession() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            EXAConnection x = c.unwrap(EXAConnection.class);
            s.executeUpdate("create schema settings");
            // The schema was created unquoted and is read back in upper case, so SETTINGS is the
            // name the server knows.
            c.setSchema("SETTINGS");
            assertEquals("SETTINGS", c.getSchema());
            s.executeUpdate("create table t(x int)");
            c.setAutoCommit(false);
            s.executeUpdate("insert into t values (1)");
            // The rollback discards the insert, so the count after auto-commit is turned back on
            // must be 0.
            c.rollback();
            c.setAutoCommit(true);
            assertEquals(0, count(s, "select count(*) from t"));
            c.setClientInfo("clientname", "settings test");
            assertEquals("settings test", c.getClientInfo("clientname"));
            x.SetSnapshotTransactions(true);
            assertTrue(x.getSnapshotTransactionsEnabled());
            // A timeout of 1 must end ENDLESS with an error; the 0 set after it must switch the
            // timeout off again, which the final select 1 confirms.
            x.setQueryTimeout(1);
            endsInError(s);
            x.setQueryTimeout(0);
            assertEquals(1, count(s, "select 1"));
        }
    }

    @Test
    void schemaThatDoesNotExistIsRefused() throws Exception {
        try (Connection c = connect("")) {
            String before = c.getSchema();
            assertThrows(SQLException.class, () -> c.setSchema("NO_SUCH_SCHEMA"));
            // A refused setSchema must leave the current schema as it was.
            assertEquals(before, c.getSchema());
        }
    }

    @Test
    void adminCalls() throws Exception {
        // a and b are separate sessions, so a can kill b and still run statements itself.
        try (Connection a = connect(""); Connection b = connect(""); Statement s = a.createStatement()) {
            EXAConnection x = a.unwrap(EXAConnection.class);
            assertTrue(a.isValid(5));
            assertArrayEquals(new String[] { "127.0.0.1" }, x.getClusterNodes());

            // a result larger than the first reply stays open on the server under its handle
            s.executeUpdate("create table described(n int, name varchar(20))");
            s.executeUpdate("insert into described values (1, 'one'), (2, 'two'), (3, 'three')");
            // A first reply of 1 byte cannot hold the three rows, so the result stays open on the
            // server with a handle; the finally puts back 64 * 1024 = 65536 bytes because the
            // static server is shared by every test of the class.
            server.setFirstReplyBytes(1);
            try (ResultSet rs = s.executeQuery("select n, name from described")) {
                // The header gives the columns (n, name) but no rows.
                ResultSet header = x.DescribeResult(rs.unwrap(EXAResultSet.class).GetHandle());
                assertEquals(2, header.getMetaData().getColumnCount());
                assertEquals("NAME", header.getMetaData().getColumnName(2));
                assertFalse(header.next());
            } finally {
                server.setFirstReplyBytes(64 * 1024);
            }

            x.killSession(b.unwrap(EXAConnection.class).getSessionID());
            // Both creating the statement and running it are inside the lambda, so an SQLException
            // from either passes.
            assertThrows(SQLException.class, () -> count(b.createStatement(), "select 1"));
        }
    }

    @Test
    void cancelStopsARunningStatement() throws Exception {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // "still executing" comes every second; the driver sends the abort after the first one
            c.unwrap(EXAConnection.class).setFeedbackInterval(1);
            // Cancels are sent every 300 ms from 300 ms on, so one reaches the statement even if
            // an early one comes before it starts; an SQLException from cancel is rethrown
            // unchecked, which stops all later runs of the task.
            timer.scheduleAtFixedRate(() -> {
                try {
                    s.cancel();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }, 300, 300, TimeUnit.MILLISECONDS);
            endsInError(s);
            // The timer is stopped and awaited before the check query, so a late cancel cannot hit
            // select 1.
            timer.shutdownNow();
            timer.awaitTermination(5, TimeUnit.SECONDS);
            assertEquals(1, count(s, "select 1"));
        } finally {
            // Shuts the timer down again when an assertion failed before the shutdown above.
            timer.shutdownNow();
        }
    }
}
