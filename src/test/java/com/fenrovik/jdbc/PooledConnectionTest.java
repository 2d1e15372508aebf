/*
 * Exercises EXAPooledConnection as a holder of a single connection, watching the server's session
 * count. pool() sets URL, user and password and then connects. Each test marks the pool occupied
 * before taking the connection. Closing the handed-out connection returns it: the application sees
 * it closed, its session stays open, and the next getConnection gives the same object open again.
 * After the server drops connections the pool lets go of its connection, so connect makes a new
 * one while the old object still belongs to the application.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** EXAPooledConnection hands out one connection and takes it back. */
class PooledConnectionTest extends StandInTest {

    /**
     * The setters must come before connect, which opens the session with them.
     */
    static EXAPooledConnection pool() throws SQLException {
        EXAPooledConnection pool = new EXAPooledConnection();
        pool.setURL(server.getUrl());
        pool.setUser(USER);
        pool.setPassword(PASSWORD);
        pool.connect();
        return pool;
    }

    /**
     * Needs the table pooled, which only the first test creates.
     */
    static int count(Connection c) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from pooled")) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void closeReturnsTheConnectionToThePoolWithItsSessionOpen() throws Exception {
        EXAPooledConnection pool = pool();
        // The baseline already includes the session the pool opened in connect.
        int sessions = server.getSessionCount();
        pool.isNowOccupied();
        Connection c = pool.getConnection();
        try (Statement s = c.createStatement()) {
            s.executeUpdate("create table pooled (id int)");
            assertEquals(1, s.executeUpdate("insert into pooled values (1)"));
        }
        c.close();
        assertFalse(pool.isOccupied());
        assertTrue(c.isClosed()); // to the application, while its session stays open
        // An unchanged count shows that close kept the session open.
        assertEquals(sessions, server.getSessionCount());

        pool.isNowOccupied();
        // The same object comes back, open again, and still sees the row inserted before it was
        // returned.
        assertSame(c, pool.getConnection());
        assertFalse(c.isClosed());
        assertEquals(1, count(c));
        pool.closeConnection();
        assertTrue(c.isClosed());
        // closeConnection is what actually ends the session: one fewer than the baseline.
        assertEquals(sessions - 1, server.getSessionCount());
    }

    @Test
    void lostConnectionMarksThePoolSoTheNextConnectMakesANewOne() throws Exception {
        EXAPooledConnection pool = pool();
        pool.isNowOccupied();
        Connection c = pool.getConnection();
        server.dropConnections();
        try (Statement s = c.createStatement()) {
            s.execute("select 5"); // finds the socket lost (and logs in again)
        }
        // After the loss the pool holds no connection and counts as free.
        assertNull(pool.getConnection());
        assertFalse(pool.isOccupied());
        // Both closing calls must also work on a pool with no connection.
        pool.close(); // a pool manager may still close it, with no connection left
        pool.closeConnection();

        // connect now opens a fresh connection for the pool.
        pool.connect();
        assertNotNull(pool.getConnection());
        pool.isNowOccupied();
        int sessions = server.getSessionCount();
        // the application closes the dropped connection: its session ends, the new one stays the pool's
        c.close();
        assertEquals(sessions - 1, server.getSessionCount());
        // The pool stays occupied and its new connection stays open and usable.
        assertTrue(pool.isOccupied());
        assertFalse(pool.getConnection().isClosed());
        try (Statement s = pool.getConnection().createStatement(); ResultSet rs = s.executeQuery("select 7")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
        pool.closeConnection();
    }
}
