package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Parallel worker connections: the main connection enters parallel mode, workers log in with its token. */
class WorkerTest extends StandInTest {

    @Test
    void workersLogInWithTheTokenOfTheMainConnection() throws Exception {
        try (Connection main = connect(""); Statement s = main.createStatement()) {
            s.executeUpdate("create table shared(x int)");
            s.executeUpdate("insert into shared values (42)");
            EXAConnection m = main.unwrap(EXAConnection.class);
            int n = m.EnterParallel(2);
            assertEquals(2, n);
            for (int i = 0; i < n; i++) {
                // the empty password is never sent: the token identifies the worker; the second one
                // logs in over the legacy stream cipher instead of TLS
                String url = "jdbc:exa-worker:" + m.GetWorkerHosts()[i] + ":" + m.GetWorkerPorts()[i] + ";workertoken="
                        + m.GetWorkerToken() + ";fingerprint=" + server.getFingerprint() + (i == 1 ? ";legacyencryption=1" : "");
                try (Connection w = DriverManager.getConnection(url, USER, "");
                        ResultSet rs = w.createStatement().executeQuery("select x from shared")) {
                    assertTrue(w.unwrap(EXAConnection.class).isWorkerConnection());
                    // a success state reported as an error on a worker means its connection is lost
                    assertTrue(ExceptionFactory.createSQLException("gone", "00000", w.unwrap(EXAConnection.class)) instanceof ConnectionLost);
                    rs.next();
                    assertEquals(42, rs.getInt(1));
                }
            }
        }
    }

    @Test
    void workerWithoutTokenIsRefused() {
        String url = "jdbc:exa-worker:127.0.0.1:" + server.getPort() + ";fingerprint=" + server.getFingerprint();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, USER, PASSWORD));
        assertEquals(Translator.Worker_connection_needs_token(), e.getMessage());
    }
}
