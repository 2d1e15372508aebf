package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * A server policy forbids the operation (SQL state 42P01).
 */
public class PolicyException extends SQLException {

	public PolicyException(String msg) {
		// Every instance has state 42P01; no constructor accepts another.
		super(msg, "42P01");
	}
}
