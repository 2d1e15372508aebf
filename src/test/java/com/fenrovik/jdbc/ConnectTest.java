package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The driver is found through DriverManager and logs in over each transport. */
class ConnectTest extends StandInTest {

    static String plainUrl() {
        return "jdbc:exa:127.0.0.1:" + server.getPort();
    }

    @Test
    void driverIsRegisteredAndAcceptsItsUrlForms() throws SQLException {
        Driver d = DriverManager.getDriver(server.getUrl());
        assertInstanceOf(EXADriver.class, d);
        for (String url : new String[] {"jdbc:exa:h:8563", "jdbc:exa-debug:h:8563", "jdbc:exa-worker:h:8563",
                "jdbc:exa-worker-debug:h:8563", "exa:h:8563"})
            assertTrue(d.acceptsURL(url), url);
        assertFalse(d.acceptsURL("jdbc:other:h:8563"));
        // accepted without "jdbc:", but connect leaves it to other drivers
        assertNull(d.connect("exa:127.0.0.1:" + server.getPort(), new Properties()));
    }

    /**
     * Each row gives the URL options, whether a TLS socket is expected, and whether the traffic is
     * encrypted at all. legacyencryption=1 is encrypted without TLS.
     */
    @ParameterizedTest
    @CsvSource({
        ";fingerprint=FP,           true,  true",
        ";validateservercertificate=0, true, true",
        ";legacyencryption=1,       false, true",
        ";encryption=0,             false, false",
    })
    void logsInOverEachTransport(String options, boolean tls, boolean encrypted) throws SQLException {
        String url = plainUrl() + options.replace("FP", server.getFingerprint());
        try (Connection c = DriverManager.getConnection(url, USER, PASSWORD);
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select 'round' || 'trip'")) {
            EXAConnection ec = c.unwrap(EXAConnection.class);
            assertEquals(tls, ec.usingSSLSocket());
            assertEquals(encrypted, ec.IsEncrypted());
            assertTrue(rs.next());
            assertEquals("roundtrip", rs.getString(1));
        }
    }

    @Test
    void wrongPasswordOrCertificateIsRefused() {
        // None of the three refused logins below may leave a session behind; the count is checked
        // at the end.
        int before = server.getSessionCount();
        assertThrows(SQLInvalidAuthorizationSpecException.class,
                () -> DriverManager.getConnection(server.getUrl(), USER, "wrong"));
        String fp = server.getFingerprint();
        SQLException pinned = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(plainUrl() + ";fingerprint=" + "00".repeat(32), USER, PASSWORD));
        assertTrue(pinned.getMessage().contains(fp), pinned.getMessage());
        // the self-signed certificate is not in the JVM's trust store; the message offers the pinned URL
        SQLException untrusted = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(plainUrl(), USER, PASSWORD));
        // The offered URL has the form host/fingerprint:port.
        assertTrue(untrusted.getMessage().contains("127.0.0.1/" + fp + ":" + server.getPort()), untrusted.getMessage());
        assertEquals(before, server.getSessionCount());
    }

    @Test
    void testConnectionStringOnlyOpensNoSession() throws SQLException {
        int before = server.getSessionCount();
        // With this option the driver hands back a connection that is already closed and has
        // opened no session.
        Connection c = connect(";TestConnectionStringOnly=1");
        assertTrue(c.isClosed());
        assertEquals(before, server.getSessionCount());
    }
}
