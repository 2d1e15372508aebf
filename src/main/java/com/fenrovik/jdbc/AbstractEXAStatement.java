package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Plain statement: sends SQL text (command 12) and batches of SQL texts (command 17) and walks
 * the results of the reply. The results of the last execution stay in results; current_result
 * is the one getResultSet and getUpdateCount report.
 */
public abstract class AbstractEXAStatement extends ServerCommunication implements Statement
{
	protected EXAResult[] results = new EXAResult[0];
	/**
	 * May equal results.length once getMoreResults has passed the last result.
	 */
	protected int current_result = 0;
	protected int maxRows = 0;
	protected boolean IsClosed = false;

	/** status of the running execution; cancel() requests its cancellation */
	protected volatile ExecutionStatus execStatus = null;

	private Vector batch = new Vector();
	private int resultSetType;
	private int resultSetConcurrency;
	/** 0 = the connection's default fetch size */
	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int maxFieldSize = 0;
	/** kept only: the server enforces the session's query timeout (Connection.setQueryTimeout) */
	private int queryTimeout = 0;
	private boolean poolable = false;

	public AbstractEXAStatement(EXAConnection connection)
	{
		// Defaults to forward-only, read-only result sets.
		this(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public AbstractEXAStatement(EXAConnection connection, int type, int concurrency)
	{
		super(connection.debug, "EXAStatement", connection);
		resultSetType = type;
		resultSetConcurrency = concurrency;
	}

	/**
	 * Sends one SQL text (command 12) and keeps the reply in results. The results of the previous
	 * execution stay open until the caller closes them; close() reaches only the last ones.
	 * @return true if the first result is a result set
	 */
	private boolean executeSQL(String sql) throws SQLException
	{
		byte[] cmd;
		try {
			// getBytes with a charset name throws UnsupportedEncodingException, an IOException,
			// for an unknown encoding.
			cmd = sql.getBytes(connection.getEncoding());
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		// A new status for each execution, so cancel() reaches only the latest one.
		execStatus = new ExecutionStatus();
		setResults(connection.communication_resultset(cmd, Protocol.CMD_EXECUTE, execStatus, null));
		// An error in the first result is thrown here. Errors in later results are thrown only
		// when getResultSet, getUpdateCount or getMoreResults reaches them.
		if (results.length > 0 && results[0] instanceof EXASQLException)
			throw ((EXASQLException) results[0]).getSQLExceptionIntern(connection);
		return results.length > 0 && results[0] instanceof EXAResultSet;
	}

	private void setResults(EXAResult[] r)
	{
		// results is never null afterwards; a null reply becomes an empty array.
		results = (r == null) ? new EXAResult[0] : r;
		current_result = 0;
	}

	/**
	 * The result at current_result, or null when there is none.
	 */
	private EXAResult currentResult() throws SQLException
	{
		if (results == null || current_result < 0 || current_result >= results.length)
			return null;
		// An error result is thrown when it is reached rather than returned.
		if (results[current_result] instanceof EXASQLException)
			throw ((EXASQLException) results[current_result]).getSQLExceptionIntern(connection);
		return results[current_result];
	}

	public synchronized boolean execute(String sql) throws SQLException
	{
		log("execute(" + sql + ")");
		return executeSQL(sql);
	}

	public synchronized ResultSet executeQuery(String sql) throws SQLException
	{
		log("executeQuery(" + sql + ")");
		// The SQL has already run when this throws, and its results replace the previous ones.
		if (!execute(sql))
			throw new SQLException(Translator.Query_returned_update_count());
		return getResultSet();
	}

	/**
	 * Runs SQL that returns no result set.
	 * @return the row count, 0 for SQL without one
	 */
	protected synchronized long exaExecuteLargeUpdate(String sql) throws SQLException
	{
		log("executeLargeUpdate(" + sql + ")");
		// As in executeQuery, the statement has run and its results are kept when this throws.
		if (executeSQL(sql))
			throw new SQLException(Translator.Statement_returned_resultset());
		// 0 whenever the first result is not a row count.
		if (results.length > 0 && results[0] instanceof EXARowCount)
			return ((EXARowCount) results[0]).getLongRowCount();
		return 0;
	}

	public synchronized void addBatch(String sql) throws SQLException
	{
		log("addBatch(" + sql + ")");
		batch.addElement(sql);
	}

	public synchronized void clearBatch() throws SQLException
	{
		log("clearBatch()");
		batch = new Vector();
	}

	/**
	 * Sends the batch (command 17) and empties it. Row counts are returned per command; a result
	 * set gives SUCCESS_NO_INFO and stays readable through getResultSet/getMoreResults. If a
	 * command failed, a BatchUpdateException carries the counts with EXECUTE_FAILED for it.
	 */
	protected synchronized long[] exaExecuteLargeBatch() throws SQLException
	{
		log("executeBatch() - " + batch.size() + " commands");
		// The batch is swapped out before anything is sent, so it is empty afterwards even if
		// sending fails.
		Vector cmds = batch;
		batch = new Vector();
		// An empty batch returns at once, without a round trip and without closing the current
		// results.
		if (cmds.size() == 0)
			return new long[0];
		// Closes the previous result sets before the array holding them is replaced, since close()
		// can reach only the results in the array.
		closeResultSets(results);
		execStatus = new ExecutionStatus();
		setResults(connection.communication_vector(cmds, Protocol.CMD_EXECUTE_BATCH, execStatus, null));
		long[] counts = new long[results.length];
		SQLException failure = null;
		for (int i = 0; i < results.length; i++) {
			if (results[i] instanceof EXARowCount) {
				counts[i] = ((EXARowCount) results[i]).getLongRowCount();
			} else if (results[i] instanceof EXASQLException) {
				counts[i] = Statement.EXECUTE_FAILED;
				// Only the first failing command becomes the exception's cause; later failures are
				// marked EXECUTE_FAILED only.
				if (failure == null)
					failure = ((EXASQLException) results[i]).getSQLExceptionIntern(connection);
			} else {
				counts[i] = Statement.SUCCESS_NO_INFO;
			}
		}
		if (failure != null)
			throw new BatchUpdateException(failure.getMessage(), failure.getSQLState(), failure.getErrorCode(), counts, failure);
		return counts;
	}

	public synchronized int[] executeBatch() throws SQLException
	{
		long[] l = exaExecuteLargeBatch();
		int[] counts = new int[l.length];
		for (int i = 0; i < l.length; i++)
			counts[i] = (l[i] >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) l[i];
		return counts;
	}

	/**
	 * The current result if it is a result set, with this statement's settings; else null.
	 */
	public synchronized ResultSet getResultSet() throws SQLException
	{
		log("getResultSet()");
		EXAResult r = currentResult();
		if (!(r instanceof EXAResultSet))
			return null;
		EXAResultSet rs = (EXAResultSet) r;
		// This object must be an EXAStatement; the cast fails otherwise.
		rs.setStatement((EXAStatement) this);
		// The statement's settings are applied each time the result set is handed out, so later
		// setter calls take effect on the next call.
		rs.setMaxRows(maxRows);
		rs.setFetchDirection(fetchDirection);
		// With fetchSize 0 the result set keeps its own fetch size.
		if (fetchSize > 0)
			rs.setFetchSize(fetchSize);
		return rs;
	}

	/**
	 * The row count of the current result, -1 if it is a result set or there is none.
	 */
	public synchronized int getUpdateCount() throws SQLException
	{
		EXAResult r = currentResult();
		int count = (r instanceof EXARowCount) ? ((EXARowCount) r).getRowCount() : -1;
		log("getUpdateCount(): " + count);
		return count;
	}

	/**
	 * Moves to the next result. Result sets are closed by getMoreResults(int) and close().
	 * @return true if the next result is a result set
	 */
	public synchronized boolean getMoreResults() throws SQLException
	{
		log("getMoreResults()");
		// current_result stops at results.length, one past the last result. There currentResult()
		// is null, so this returns false and getUpdateCount returns -1 on every further call.
		if (results != null && current_result < results.length)
			current_result++;
		return currentResult() instanceof EXAResultSet;
	}

	/**
	 * Closes every result set in r.
	 */
	protected void closeResultSets(EXAResult[] r) throws SQLException
	{
		if (r == null)
			return;
		for (int i = 0; i < r.length; i++) {
			if (r[i] instanceof EXAResultSet)
				((EXAResultSet) r[i]).close();
		}
	}

	/**
	 * Requests the cancellation of the running execution; the connection sends the abort
	 * (command 37) while it waits for the reply. Not synchronized, since the execution holds the
	 * statement's lock.
	 */
	public void cancel() throws SQLException
	{
		log("cancel()");
		// Reads the volatile field once, so the null check and the call use the same status even
		// if an execution replaces it meanwhile.
		ExecutionStatus es = execStatus;
		if (es != null)
			es.cancel();
	}

	public synchronized void close() throws SQLException
	{
		log("close()");
		// The statement counts as closed even if closing a result set throws.
		try {
			closeResultSets(results);
		} finally {
			IsClosed = true;
		}
	}

	public boolean isClosed() throws SQLException
	{
		return IsClosed;
	}

	/**
	 * The server's list of SQL commands (columns COMMAND, IS_PLSQL), read from the sys schema.
	 */
	public synchronized ResultSet GetCommands() throws SQLException
	{
		log("GetCommands()");
		StringBuffer buf = new StringBuffer("select \"COMMAND\",\"IS_PLSQL\" from ");
		buf.append(connection.getSysSchema());
		buf.append(".SQL_COMMANDS order by \"COMMAND\"");
		if (executeSQL(buf.toString()))
			return getResultSet();
		return null;
	}

	/**
	 * Database metadata properties (command 122). Each argument is sent as a length-prefixed
	 * string, -1 for null; the third argument is not used.
	 * @param key name of one property, null for all
	 * @param isStatic "true" for the static properties only, null for no restriction
	 */
	public synchronized ResultSet GetDbMetadata(String key, String isStatic) throws SQLException
	{
		log("GetDbMetadata(" + key + ", " + isStatic + ")");
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(ba, connection);
		try {
			writeArgument(os, key);
			writeArgument(os, isStatic);
			// The unused third argument is always sent as null.
			os.writeInt(-1);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		// Closes the previous result sets before replacing them, as in exaExecuteLargeBatch.
		closeResultSets(results);
		execStatus = new ExecutionStatus();
		setResults(connection.communication_resultset(ba.toByteArray(), Protocol.CMD_DB_METADATA, execStatus, null));
		connection.metadataAcquired();
		return getResultSet();
	}

	private void writeArgument(EXAOutputStream os, String s) throws IOException
	{
		if (s == null) {
			// -1 marks null, so an empty string (length 0) stays distinct from null.
			os.writeInt(-1);
		} else {
			// The length is the number of encoded bytes, not characters. For example, "ab" in a
			// single-byte encoding is sent as the int 2 followed by 2 bytes.
			byte[] b = s.getBytes(connection.getEncoding());
			os.writeInt(b.length);
			os.write(b);
		}
	}

	public int getActiveProtocolVersion()
	{
		return connection.getActiveProtocolVersion();
	}

	/**
	 * The name of a java.sql.Types code.
	 */
	public String getSQLTypeName(int type)
	{
		switch (type) {
			case Types.ARRAY: return "ARRAY";
			case Types.BIGINT: return "BIGINT";
			case Types.BINARY: return "BINARY";
			case Types.BIT: return "BIT";
			case Types.BLOB: return "BLOB";
			case Types.BOOLEAN: return "BOOLEAN";
			case Types.CHAR: return "CHAR";
			case Types.CLOB: return "CLOB";
			case Types.DATALINK: return "DATALINK";
			case Types.DATE: return "DATE";
			case Types.DECIMAL: return "DECIMAL";
			case Types.DISTINCT: return "DISTINCT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.FLOAT: return "FLOAT";
			case Types.INTEGER: return "INTEGER";
			case Types.JAVA_OBJECT: return "JAVA_OBJECT";
			case Types.LONGNVARCHAR: return "LONGNVARCHAR";
			case Types.LONGVARBINARY: return "LONGVARBINARY";
			case Types.LONGVARCHAR: return "LONGVARCHAR";
			case Types.NCHAR: return "NCHAR";
			case Types.NCLOB: return "NCLOB";
			case Types.NULL: return "NULL";
			case Types.NUMERIC: return "NUMERIC";
			case Types.NVARCHAR: return "NVARCHAR";
			case Types.OTHER: return "OTHER";
			case Types.REAL: return "REAL";
			case Types.REF: return "REF";
			case Types.REF_CURSOR: return "REF_CURSOR";
			case Types.ROWID: return "ROWID";
			case Types.SMALLINT: return "SMALLINT";
			case Types.SQLXML: return "SQLXML";
			case Types.STRUCT: return "STRUCT";
			case Types.TIME: return "TIME";
			case Types.TIME_WITH_TIMEZONE: return "TIME_WITH_TIMEZONE";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.TIMESTAMP_WITH_TIMEZONE: return "TIMESTAMP_WITH_TIMEZONE";
			case Types.TINYINT: return "TINYINT";
			case Types.VARBINARY: return "VARBINARY";
			case Types.VARCHAR: return "VARCHAR";
			// Unknown codes come back as their decimal text, e.g. 9999 gives "9999".
			default: return Integer.toString(type);
		}
	}

	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	public int getMaxRows() throws SQLException
	{
		return maxRows;
	}

	/**
	 * Limits the rows of the result sets this statement returns; 0 = no limit.
	 */
	public void setMaxRows(int max) throws SQLException
	{
		log("setMaxRows(" + max + ")");
		// 0 is allowed and means no limit; only negatives are rejected.
		if (max < 0)
			throw new SQLException("Invalid maximum number of rows: " + max);
		maxRows = max;
	}

	/**
	 * The fetch size of this statement, or the connection's default fetch size if none is set.
	 */
	public int getFetchSize() throws SQLException
	{
		// Unless a fetch size has been set, this follows the connection's default at the time of
		// the call.
		return (fetchSize > 0) ? fetchSize : connection.getDefaultFetchSize();
	}

	/**
	 * Sets the fetch size of the result sets this statement returns; 0 = the connection's default.
	 */
	public void setFetchSize(int rows) throws SQLException
	{
		log("setFetchSize(" + rows + ")");
		if (rows < 0)
			throw new SQLException("Invalid fetch size: " + rows);
		fetchSize = rows;
	}

	public int getFetchDirection() throws SQLException
	{
		return fetchDirection;
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		log("setFetchDirection(" + direction + ")");
		// Only the three ResultSet fetch constants are accepted.
		if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN)
			throw new SQLException("Invalid fetch direction: " + direction);
		fetchDirection = direction;
	}

	public int getQueryTimeout() throws SQLException
	{
		return queryTimeout;
	}

	/**
	 * Kept on the statement only. The server enforces the session's query timeout, which is set
	 * with the connection property querytimeout or EXAConnection.setQueryTimeout.
	 */
	public void setQueryTimeout(int seconds) throws SQLException
	{
		log("setQueryTimeout(" + seconds + ")");
		if (seconds < 0)
			throw new SQLException("Invalid query timeout: " + seconds);
		queryTimeout = seconds;
	}

	/**
	 * Kept only; values are not truncated.
	 */
	public int getMaxFieldSize() throws SQLException
	{
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		log("setMaxFieldSize(" + max + ")");
		if (max < 0)
			throw new SQLException("Invalid maximum field size: " + max);
		maxFieldSize = max;
	}

	/**
	 * The SQL text is sent unchanged; the server reads it.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		log("setEscapeProcessing(" + enable + ")");
	}

	/**
	 * Positioned update and delete are not supported, so cursor names are not used.
	 */
	public void setCursorName(String name) throws SQLException
	{
		log("setCursorName(" + name + ")");
	}

	/**
	 * Auto-generated keys are not supported.
	 */
	public ResultSet getGeneratedKeys() throws SQLException
	{
		throw new NotImplemented(debug, "getGeneratedKeys()");
	}

	public int getResultSetType() throws SQLException
	{
		return resultSetType;
	}

	public int getResultSetConcurrency() throws SQLException
	{
		return resultSetConcurrency;
	}

	public int getResultSetHoldability() throws SQLException
	{
		return connection.getHoldability();
	}

	/**
	 * Statements collect no warnings.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return null;
	}

	public void clearWarnings() throws SQLException
	{
	}

	public boolean isPoolable() throws SQLException
	{
		return poolable;
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		this.poolable = poolable;
	}
}
