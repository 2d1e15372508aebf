package com.fenrovik.jdbc;

/**
 * No connection to a server could be established (SQL state 08001).
 */
public class ConnectFailed extends ConnectionException {

	/**
	 * Always state 08001; only the message differs.
	 */
	public ConnectFailed(String msg) {
		super(msg, "08001");
	}
}
