package com.fenrovik.jdbc;

/**
 * The server refused the connection (SQL state 08005).
 */
public class ConnectRefused extends ConnectionException {

	/**
	 * Always state 08005, whatever message is given.
	 */
	public ConnectRefused(String msg) {
		super(msg, "08005");
	}
}
