package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * Error of the server's queueing system (SQL states 42P.. other than 42P01 and 42P02).
 */
public class QueueServerException extends SQLException {

	public QueueServerException(String msg, String sqlstate) {
		// This is not a ConnectionException, so handle passes it on at once, without a reconnect.
		super(msg, sqlstate);
	}
}
