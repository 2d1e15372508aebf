/*
 * Subclass of EXAConnection that adds no state or behaviour of its own: each constructor forwards
 * its arguments unchanged, in the same order, to the EXAConnection constructor with the matching
 * parameter list.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The EXASolution implementation of the java.sql.Connection interface.
 */
public class DWAConnection extends EXAConnection {
    public DWAConnection(String DBName, int port, String jdbcUserName,
            String jdbcPassword, DebugLog connectionProperties,
            Properties globalProperties) throws SQLException {
        super(DBName, port, jdbcUserName, jdbcPassword, connectionProperties,
                globalProperties);
    }

    public DWAConnection(String DBName, int port, String jdbcUserName,
            String jdbcPassword, DebugLog connectionProperties)
            throws SQLException {
        super(DBName, port, jdbcUserName, jdbcPassword, connectionProperties);
    }

    public DWAConnection(String DBName, int port, String jdbcUserName,
            String jdbcPassword) throws SQLException {
        super(DBName, port, jdbcUserName, jdbcPassword);
    }

    /**
     * Unlike the other three constructors, this one takes a Vector of nodes instead of one
     * database name and port, and passes it to the node-list constructor of EXAConnection.
     */
    public DWAConnection(Vector nodes, String jdbcUserName, String jdbcPassword,
            DebugLog connectionProperties, Properties globalProperties)
            throws SQLException {
        super(nodes, jdbcUserName, jdbcPassword, connectionProperties,
                globalProperties);
    }
}
