package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * The operation violates an access rule (SQL state class 425).
 */
public class AccessRuleViolation extends SQLException {

	/**
	 * Both arguments go straight to SQLException, which leaves the vendor error code at 0.
	 */
	public AccessRuleViolation(String msg, String sqlstate) {
		super(msg, sqlstate);
	}
}
