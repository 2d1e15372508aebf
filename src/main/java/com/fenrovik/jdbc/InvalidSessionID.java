package com.fenrovik.jdbc;

/**
 * The session does not exist on the server (SQL state 08003, connection does not exist).
 */
public class InvalidSessionID extends ConnectionException {

	/**
	 * Being a ConnectionException, it is caught by handlers for that type too.
	 */
	public InvalidSessionID(String msg) {
		super(msg, "08003");
	}
}
