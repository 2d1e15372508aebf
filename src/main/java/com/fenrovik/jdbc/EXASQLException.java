package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Error result read from the server: the SQL state followed by the message text.
 */
public class EXASQLException extends EXAResult
{
	private String sqlState;
	private String message;

	/**
	 * Reads the SQL state (5 characters) and then the message text from the stream.
	 * @param stream
	 * @param debug
	 * @throws IOException if the error cannot be read from the stream
	 */
	EXASQLException(EXAInputStream stream, DebugLog debug) throws IOException
	{
		super("EXASQLException", debug);
		// The state is read before the message text, matching the order in which the server sends
		// them.
		sqlState = stream.readString();
		message = stream.readString();
		if(debug != null)
			debug.log("created exception: " + sqlState + " " + message);
	}

	/**
	 * Error made up by the driver itself, with the given SQL state and message.
	 */
	EXASQLException(String sqlState, String message, DebugLog debug)
	{
		super("EXASQLException", debug);
		this.sqlState = sqlState;
		this.message = message;
		if(debug != null)
			debug.log("created exception: " + sqlState + " " + message);
	}

	/**
	 * Returns the SQL state string (for example "42000"), not a numeric vendor code.
	 */
	public String getSQLCode()
	{
		return sqlState;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * The JDBC exception for this error, built without a connection. Errors whose exception carries
	 * the session id (connection lost states) need getSQLExceptionIntern.
	 */
	public SQLException getSQLException()
	{
		// Uses the connection field inherited from EXAResult; getSQLExceptionIntern uses the
		// caller's connection instead.
		return ExceptionFactory.createSQLException(this, connection);
	}

	/**
	 * The JDBC exception for this error on the given connection.
	 */
	public SQLException getSQLExceptionIntern(EXAConnection con)
	{
		return ExceptionFactory.createSQLException(this, con);
	}

	/**
	 * An error holds no rows.
	 */
	public EXAResultSet toResultSet()
	{
		// Callers must check for null before using the result as rows.
		return null;
	}
}
