package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * Base class of the errors of SQL state class 08 (connection exception).
 */
public class ConnectionException extends SQLException {

	/** State "08000", connection exception without a subclass. */
	public ConnectionException(String msg) {
		super(msg, "08000");
	}

	/**
	 * Subclasses pass their own 08 state; the one-argument form uses 08000.
	 */
	public ConnectionException(String msg, String sqlstate) {
		super(msg, sqlstate);
	}
}
