package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * The server rolled the transaction back (SQL state class 40).
 */
public class RollbackException extends SQLException {

	public RollbackException(String msg, String sqlstate) {
		// This is not a ConnectionException, so handle rethrows it on the first try without
		// reconnecting.
		super(msg, sqlstate);
	}
}
