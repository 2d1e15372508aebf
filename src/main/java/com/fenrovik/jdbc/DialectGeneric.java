/*
 * Each factory method calls the matching constructor of EXAResultSet, EXAStatement or
 * EXAPreparedStatement and passes its arguments on unchanged. It adds no state and no checks of
 * its own, so callers get exactly what those constructors produce.
 */
package com.fenrovik.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The driver's own classes, used unless a dialect replaces them.
 */
public class DialectGeneric implements DialectFactory
{
	public EXAResultSet createResultSet(DebugLog debugLog)
	{
		return new EXAResultSet(debugLog);
	}

	/**
	 * Reads the result set from eis. Any SQLException from that constructor reaches the caller.
	 */
	public EXAResultSet createResultSet(EXAInputStream eis, EXAConnection exaconn, DebugLog debugLog) throws SQLException
	{
		return new EXAResultSet(eis, exaconn, debugLog);
	}

	public EXAResultSet createResultSet(String name, BigDecimal[] values, DebugLog debugLog)
	{
		return new EXAResultSet(name, values, debugLog);
	}

	/**
	 * The same as the BigDecimal overload except for the element type of values.
	 */
	public EXAResultSet createResultSet(String name, String[] values, DebugLog debugLog)
	{
		return new EXAResultSet(name, values, debugLog);
	}

	public EXAStatement createStatement(EXAConnection connection)
	{
		return new EXAStatement(connection);
	}

	/**
	 * The type and concurrency go to the statement without being checked here.
	 */
	public EXAStatement createStatement(EXAConnection connection, int resultSetType, int resultSetConcurrency)
	{
		return new EXAStatement(connection, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement createPreparedStatement(String sql, EXAConnection connection) throws SQLException
	{
		return new EXAPreparedStatement(sql, connection);
	}
}
