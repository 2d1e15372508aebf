package com.fenrovik.jdbc;

/**
 * Class implementing a Connection error.
 */

public class ConnectionLost extends ConnectionException {

	/**
	* Create an exception with the translated "connection lost" message
	* (used when msg is null) and SQLstate "08006". SQLstate code is in
	* the 08.... class which is the class for "Connection Exception".
	*/
	public ConnectionLost (String msg) {
		// A null message is replaced by the translated default; the second constructor passes both
		// arguments on unchanged.
		super (msg == null ? Translator.Connection_lost () : msg, "08006");
	}

	public ConnectionLost (String msg, String sqlstate) {
		super (msg, sqlstate);
	}

	/** As ConnectionLost(String), with " (SessionID: id)" appended to the message. */
	public ConnectionLost (String msg, long sessionId) {
		this (msg, "08006", sessionId);
	}

	public ConnectionLost (String msg, String sqlstate, long sessionId) {
		super ((msg == null ? Translator.Connection_lost () : msg) + " (SessionID: " + sessionId + ")", sqlstate);
	}
}
