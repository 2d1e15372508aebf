/*
 * Subclass of EXAConnection that adds nothing: each constructor passes its arguments unchanged to
 * the matching superclass constructor, so setup, behaviour and failures all come from
 * EXAConnection.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class DWAConnection extends EXAConnection {
	
	public DWAConnection(String hostnames, int portnr, String user,
			String password, DebugLog log, Properties prop) throws SQLException {
		super(hostnames, portnr, user, password, log, prop);
	}

	public DWAConnection(String hostnames, int portnr, 
			String user, String password, DebugLog log) throws SQLException {
		super(hostnames, portnr, user, password, log);
	}

	public DWAConnection(String hostnames, int portnr, String user,
			String password) throws SQLException {
		super(hostnames, portnr, user, password);
	}

	/**
	 * Takes a Vector of hosts in place of a host string and port.
	 */
	public DWAConnection(Vector hostnames, String user,
			String password, DebugLog log, Properties prop) throws SQLException {
		super(hostnames, user, password, log, prop);
	}
	
}
