/*
 * Opens a connection exactly as EXAConnection does: it adds no state or methods, and each
 * constructor passes its arguments unchanged to the matching superclass constructor, which also
 * raises any SQLException.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class DWAConnection extends EXAConnection
{
    public DWAConnection(String host, int port, String user, String password, DebugLog log, Properties properties)
        throws SQLException
    {
        super(host, port, user, password, log, properties);
    }

    /**
     * Without a log or properties, the superclass overload alone decides the defaults.
     */
    public DWAConnection(String host, int port, String user, String password)
        throws SQLException
    {
        super(host, port, user, password);
    }

    public DWAConnection(String host, int port, String user, String password, DebugLog log)
        throws SQLException
    {
        super(host, port, user, password, log);
    }

    /**
     * Takes a raw Vector of hosts in place of a single host and port.
     */
    public DWAConnection(Vector hosts, String user, String password, DebugLog log, Properties properties)
        throws SQLException
    {
        super(hosts, user, password, log, properties);
    }
}
