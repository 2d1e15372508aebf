package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * A dependency between objects on the server prevents the operation (SQL state 42P02).
 */
public class DependencyException extends SQLException {

	/**
	 * Every instance carries SQL state 42P02; only the message text varies.
	 */
	public DependencyException(String msg) {
		super(msg, "42P02");
	}
}
