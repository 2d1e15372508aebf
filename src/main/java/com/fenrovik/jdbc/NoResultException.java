package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * A statement gave no result where one was expected (SQL state class 02, no data).
 */
public class NoResultException extends SQLException {

	/** The translated "query did not return a result" text with state "02000". */
	public NoResultException() {
		super(Translator.Query_did_not_return_a_result(), "02000");
	}

	/**
	 * Takes a caller-supplied text and state instead of the translated "02000" default.
	 */
	public NoResultException(String msg, String sqlstate) {
		super(msg, sqlstate);
	}
}
