package com.fenrovik.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Creates the result sets and statements of a connection, so that a dialect can put its own
 * subclasses in their place.
 */
public interface DialectFactory
{
	/**
	 * Returns a result set with no columns yet; callers add columns with addColumn and then size
	 * it with resize.
	 */
	EXAResultSet createResultSet(DebugLog debugLog);

	/**
	 * Builds a result set from a reply read off the given server input stream.
	 */
	EXAResultSet createResultSet(EXAInputStream eis, EXAConnection exaconn, DebugLog debugLog) throws SQLException;

	/**
	 * Builds a one-column result set named by name, with one row per array element.
	 */
	EXAResultSet createResultSet(String name, BigDecimal[] values, DebugLog debugLog);

	EXAResultSet createResultSet(String name, String[] values, DebugLog debugLog);

	EXAStatement createStatement(EXAConnection connection);

	EXAStatement createStatement(EXAConnection connection, int resultSetType, int resultSetConcurrency);

	/**
	 * Declared with the JDBC interface type, so an implementation may return any
	 * PreparedStatement.
	 */
	PreparedStatement createPreparedStatement(String sql, EXAConnection connection) throws SQLException;
}
