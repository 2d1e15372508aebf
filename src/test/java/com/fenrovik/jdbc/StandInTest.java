package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.StandInServer;

/** Base of the tests that run the driver as a client does, against the stand-in server of stubs/. */
abstract class StandInTest {
    static final String USER = "sys";
    static final String PASSWORD = "secret";
    static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getUrl reports. Because this runs for
        // each test class, each class gets its own server.
        server = StandInServer.start(0, USER, PASSWORD);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    /** Connects through DriverManager with the server's URL and the given ";name=value" options. */
    static Connection connect(String options) throws SQLException {
        // The options are appended to the URL as they stand, so they must begin with ";" or be
        // empty.
        return DriverManager.getConnection(server.getUrl() + options, USER, PASSWORD);
    }
}
