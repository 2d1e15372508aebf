package com.fenrovik.jdbc;

/**
 * The server did not answer in time while a connection was being set up (SQL state 08001).
 */
public class TimeoutException extends ConnectionException {

	public TimeoutException(String msg) {
		// Inside handle, this is a ConnectionException, so it leads to a reconnect and one more
		// run.
		super(msg, "08001");
	}
}
