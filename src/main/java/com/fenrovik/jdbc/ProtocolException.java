package com.fenrovik.jdbc;

/**
 * The client/server protocol was violated (SQL state 08007).
 */
public class ProtocolException extends ConnectionException {

	/**
	 * Being a ConnectionException, this makes ServerCommunication.handle reconnect and run the
	 * operation once more.
	 */
	public ProtocolException(String msg) {
		super(msg, "08007");
	}
}
