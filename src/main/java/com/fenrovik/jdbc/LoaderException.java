package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * Error of the bulk loader (SQL state class X0).
 */
public class LoaderException extends SQLException {

	/** State "X0000", used for errors the driver finds itself. */
	public LoaderException(String msg) {
		super(msg, "X0000");
	}

	/**
	 * For errors that already carry their own SQL state.
	 */
	public LoaderException(String msg, String sqlstate) {
		super(msg, sqlstate);
	}
}
