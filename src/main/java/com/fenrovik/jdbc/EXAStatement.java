package com.fenrovik.jdbc;

import com.fenrovik.jdbc.importExport.HttpPushTool;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/* This class describes a statement.
   IMPORT FROM / EXPORT INTO commands are executed through an HTTP push/pull tool.
*/
public class EXAStatement extends AbstractEXAStatement {
	//http push/pull import/export
	//this list accumulates the import / export tools of batched SQL commands
	//for this Statement Object. They are released by clearBatch and executeBatch.
	List httpPushes = new ArrayList();

	
	//set accordingly to JDBC specification on closeOnCompletion()
	boolean isCloseOnCompletion = false;


	public EXAStatement(EXAConnection connection, int type, int concurrency) {
		super(connection, type, concurrency);
	}
	public EXAStatement(EXAConnection connection) {
		super(connection);
	}
	/**
	 * Try to transform IMPORT FROM or EXPORT INTO command to an 
	 * internal API call to import/export data
	 * 
	 * @param sql command to inspect and transform
	 * @return http push object ready to accept data streams for import / export.
	 * null if SQL yields in no HTTP tunnel.
	 * @throws SQLException
	 */
	private HttpPushTool preparePush(String sql) throws SQLException {
		try {
			// Returns null for SQL that needs no HTTP tunnel; callers treat null as plain SQL.
			return HttpPushTool.transformCommand(sql, connection.clusterNodes, connection.IsEncrypted(),debug);
		} catch (IOException e) {
			if (debug!=null) EXADriver.debugError("Error while perparing import / export. ",e,debug);
			// I/O failures while setting up the tunnel surface as SQL state 04508.
			throw new SQLException(e.getMessage(), "04508");
		}
	}
	/**
	 * tidy up method to make sure that the HTTP push streams are always closed and
	 * detect errors and transform to SQLException.
	 * @param hp the import / export tool to finish
	 * @throws SQLException
	 */
	private void finishPush(HttpPushTool hp) throws SQLException {
		try {
			// Tunnel errors become 04509. close() runs in every case. A close failure (04510) is
			// thrown from the finally block and replaces a 04509 error.
			hp.checkForErrors(); //check status of HTTP tunnel
		} catch (IOException e) { 
			if (connection.debug != null) {
				log("Exception caught in import / export process:" + e.getMessage());
			}
			throw new SQLException(e.toString(), "04509");
		}
		finally {
			try {
				hp.close();
			} catch (IOException e2) {
				throw new SQLException(e2.toString(), "04510");
			}
		} 
	}
	
	
	/**
	 * inspect the original import / export SQL command and its errorstate
	 * This is used when error occurred in 
	 * 	executeUpdate(),execute() or executeLargeUpdate().
	 * For SQL states from 42000 up to 43000 an exception of the same class is thrown,
	 * whose message includes the executed SQL. Otherwise the original SQLException itself is re-thrown.
	 * @param e exception being inspected
	 * @param hp import / export tool holding the executed SQL command
	 * @throws SQLException always
	 */
	private  void convertPushSQLException(final SQLException e, final HttpPushTool hp) throws SQLException {
		// SQL states are compared as strings, so the range is lexicographic: "42000" through
		// "42ZZZ", including "42P01", are rewritten; "43000" and above are not.
		if (e.getSQLState().compareTo("42000") >= 0 && e.getSQLState().compareTo("43000") < 0) {
			String msg = Translator.MESSAGE_while_executing_SQL(e.getMessage(), hp.getSQL());
			//create a new instance of the same exception (subclass) which is passed into this method
			final SQLException e2;
			try {
				// Rebuilds the same exception subclass through reflection. This needs a public
				// (String, String) constructor; any subclass without one falls back to a plain
				// SQLException, losing its type.
				e2 = e.getClass().getConstructor(new Class[] { String.class, String.class }).newInstance(new Object[] { msg, e.getSQLState() });
			} catch (IllegalArgumentException e1) {
				throw new SQLException(msg, e.getSQLState());
			} catch (SecurityException e1) {
				throw new SQLException(msg, e.getSQLState());
			} catch (InstantiationException e1) {
				throw new SQLException(msg, e.getSQLState());
			} catch (IllegalAccessException e1) {
				throw new SQLException(msg, e.getSQLState());
			} catch (InvocationTargetException e1) {
				throw new SQLException(msg, e.getSQLState());
			} catch (NoSuchMethodException e1) {
				throw new SQLException(msg, e.getSQLState());
			}
			throw e2; 
		}
		 else throw e;
	} 
		
	
	/**
	 * adds Import / Export command to batch list for later execution
	 */
	public synchronized void addBatch(final String sql) throws SQLException {
		log("EXAStatement.addBatch()");
		// The batch stores the rewritten SQL from the tool, not the caller's text. The tool stays
		// open in httpPushes until clearBatch or executeBatch finishes it.
		final HttpPushTool hp = preparePush(sql);
		if (hp == null) {
			//plain SQL
			super.addBatch(sql);
		} else {
			httpPushes.add(hp);
			super.addBatch(hp.getSQL());
		}
	};
	/**
	 * remove all batch commands from batch list, including their intermediate data
	 * @throws SQLException
	 */
	public synchronized void clearBatch() throws SQLException {
		try {
			super.clearBatch();
		} finally {
			// Tunnels are finished even if clearing the parent batch failed. The first finishPush
			// error stops the loop and propagates.
			for (int x=0;x<httpPushes.size();x++) {
				finishPush((HttpPushTool)httpPushes.get(x));
			}
			httpPushes.clear();
		}
	};
	/**
	 * execute all batched commands, including import / export
	 */
	public synchronized int[] executeBatch() throws SQLException {
		log("EXAStatement.executeBatch()");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		boolean batchDone = false;
		try {
			int[] counts = super.executeBatch();
			batchDone = true;
			return counts;
		} finally {
			// Unlike clearBatch, all tunnels are finished; a tunnel error cannot replace the
			// batch exception and is thrown only when the batch itself succeeded.
			SQLException tunnelExcp = finishBatchPushes();
			if (batchDone && tunnelExcp != null) throw tunnelExcp;
		}
	};
	/**
	 * finish and remove all batched import / export tools
	 * @return the first tunnel error, or null
	 */
	private SQLException finishBatchPushes() {
		SQLException first = null;
		for (int x=0;x<httpPushes.size();x++) {
			try {
				finishPush((HttpPushTool)httpPushes.get(x));
			} catch (SQLException e) {
				if (first == null) first = e;
			} catch (Exception ignoredE) {
			}
		}
		httpPushes.clear();
		return first;
	}
	/* JDBC-4 methods for auto-generated keys
	*  auto-generated keys are not supported; only calls requesting none of them are executed. */
	public synchronized boolean execute(final String sql, final int AutoGeneratedKeys) throws SQLException {
		log("EXAStatement.execute(" + AutoGeneratedKeys + ")");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		// Only NO_GENERATED_KEYS is accepted; any other value fails before the SQL runs.
		if (AutoGeneratedKeys != NO_GENERATED_KEYS) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,RETURN_GENERATED_KEYS)");
		return execute(sql);
	}
	public synchronized boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
		log("EXAStatement.execute(columnIndexes[])");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		// A null or empty array means no keys are requested and is treated like plain execute.
		if ((columnIndexes != null) && (columnIndexes.length > 0)) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,int[] columnIndexes)");
		return execute(sql);
	}
	public synchronized boolean execute(final String sql, final String[] colNames) throws SQLException {
		log("EXAStatement.execute(columnNames[])");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		if ((colNames!=null) && (colNames.length>0)) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,String[] columnNames)");
		return execute(sql);
	} 
	
	
	/* JDBC-4.1 methods */

	/**
	 * required for JDBC 4.1 compliance
	 */
	@Override
	public void closeOnCompletion() throws SQLException {
		log("closeOnCompletion()");
		isCloseOnCompletion = true;
		
	}
	
	/**
	 * required for JDBC 4.1 compliance
	 */
	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		log("isCloseOnCompletion() - " + isCloseOnCompletion);
		return isCloseOnCompletion;
	}
	
	 
	/* JDBC-compliant methods for SQL execution
	 * Any incoming SQL command is inspected if it is IMPORT FROM / EXPORT INTO.
	 * This will be executed differently compared to "normal" SQL command.
	 */
	
	/**
	 * Execute IMPORT FROM / EXPORT INTO command with HTTP push/pull on client side.
	 * In any case we must make sure 
	 * that the network connections are closed here and error to be handled correctly.
	 * And the finally block must execute inside any cases. For this reason
	 * the "finally" block contains a try/catch block which may result in an exception.
	 * Note: exception from finally-block has precedence over other blocks.
	 * @param sql command to execute
	 * @return see interface description
	 * @throws SQLException
	 */
	public synchronized boolean execute(final String sql) throws SQLException {
		log("EXAStatement.execute()");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		final HttpPushTool httppushtool = preparePush(sql);
		if (httppushtool == null) { 
			//plain SQL. no import / export
			return (super.execute(sql));
		} else {
			SQLException threadExcp = null;
			try {
				return super.execute(httppushtool.getSQL());
			} catch (SQLException e) {
				// convertPushSQLException always throws, so the inner catch always runs: it stops
				// the push thread and records the error for merging in the finally block.
				try {
					//convert error message text to correct description of the error situation
					convertPushSQLException(e,httppushtool); //add our description to original error message of internal SQL command 
				}
				catch(SQLException downCastException) {
				  httppushtool.KillHttpPushToolThread();
	              threadExcp = downCastException;
				  throw downCastException;
				}
				
				// Reached only if the conversion returns normally, which it never does.
				throw e; //re-throw exception (if case error isn't re-thrown by function above)
				
			} finally {
				// An exception thrown from this finally block replaces both a normal return value
				// and any exception already in flight. If the statement failed and closing the
				// tunnel also fails, both errors are merged so neither is lost.
				try {
					finishPush(httppushtool);
					log("execution done.");
				} catch(SQLException closeExcp) {
					// The merged exception keeps the SQL state of the statement error, not of the
					// tunnel error.
					if (null != threadExcp) { throw ExceptionFactory.mergeSQLExceptions(threadExcp, closeExcp); }
					throw closeExcp;
				} finally {
					log("execution ended with exception.");
				}
			}
		}//else of if (httppush)
	}
	/**
	 * executes UPDATE SQL command. Auto-generated keys are not supported.
	 * @return see interface description
	 */
	public synchronized int executeUpdate(final String sql, final int AutoGeneratedKeys) throws SQLException {
		log("EXAStatement.executeUpdate(" + AutoGeneratedKeys + ")");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		if (AutoGeneratedKeys != NO_GENERATED_KEYS) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,RETURN_GENERATED_KEYS)");
		return executeUpdate(sql);
	}
	/**
	 * executes UPDATE SQL command. Column indexes are not supported.
	 * @return see interface description
	 */
	public synchronized int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
		log("EXAStatement.executeUpdate(" + columnIndexes + ")");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		if (columnIndexes != null && columnIndexes.length > 0) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,int columnIndexes[])");
		return executeUpdate(sql);
	} 
	/**
	 * executes UPDATE SQL command. Column names are not supported.
	 * @return see interface description
	 */
	public synchronized int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
		log("EXAStatement.executeUpdate(" + columnNames + ")");
		//flag that schema of database may have changed
		connection.setSchemaMayHaveChanged();
		if (columnNames != null && columnNames.length > 0) throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String sql,String columnNames[])");
		return executeUpdate(sql);
	} 
	
	
	/* JDBC-4.2 methods */
	
	/**
	 * executes UPDATE SQL command. Check, if we have an IMPORT / EXPORT command
	 * to be executed through HTTP push/pull.
	 * @return see interface description
	 */
	@Override
	public synchronized long executeLargeUpdate(final String sql) throws SQLException {
		log("EXAStatement.executeLargeUpdate()");
		// preparePush runs before the schema flag is set, so a failing transform leaves the flag
		// untouched.
		final HttpPushTool httppushtool = preparePush(sql);
		connection.setSchemaMayHaveChanged();
		if (httppushtool == null) { 
			//plain SQL. no import / export
			return super.exaExecuteLargeUpdate(sql);
		} else {
			SQLException threadExcp = null;
			try {
				try { 
					// Same error handling as execute(String): the conversion always throws, the
					// push thread is stopped, and the error is kept for merging with a tunnel
					// close failure.
					return super.exaExecuteLargeUpdate(httppushtool.getSQL());
				} catch (SQLException e) {
					try {
						//convert error message text to correct description of the error situation
						convertPushSQLException(e, httppushtool); //add our description to original error message of internal SQL command 
					}
					catch(SQLException downCastException) {
					  httppushtool.KillHttpPushToolThread();
		              threadExcp = downCastException;
					  throw downCastException;
					}
					throw e; //re-throw exception (if case error isn't re-thrown by function above)
				}//catch
			}
			finally {
				try {
					// An exception from this finally block replaces the returned count or the
					// statement error.
					finishPush(httppushtool); //close connection when Data channel was established
				} catch(SQLException closeExcp) {
					if (null != threadExcp) { throw ExceptionFactory.mergeSQLExceptions(threadExcp, closeExcp); }
					throw closeExcp;
				}
			}
		}//else of if(httppushtool);

		
	}


	/**
	 * required for JDBC 4.2 compliance
	 */
	@Override
	public synchronized long[] executeLargeBatch() throws SQLException {
		boolean batchDone = false;
		try {
			long[] counts = super.exaExecuteLargeBatch();
			batchDone = true;
			return counts;
		} finally {
			SQLException tunnelExcp = finishBatchPushes();
			if (batchDone && tunnelExcp != null) throw tunnelExcp;
		}
	}
	
	/**
	 * delegates to executeLargeUpdate
	 */
	@Override
	public synchronized int executeUpdate(String sql) throws SQLException {
		// Narrowing cast: counts above 2147483647 wrap, for example 3000000000 becomes
		// -1294967296. Use executeLargeUpdate for exact values.
		return (int)executeLargeUpdate(sql);
	}
	
	public synchronized boolean getMoreResults(int current) throws SQLException {
		if (null != debug) { debug.log("getMoreResults(" + current + ")"); };
		if (current == CLOSE_CURRENT_RESULT) {
			// Only the current result set is closed, and only when the index lies within results;
			// other indexes are ignored.
			if ((current_result >= 0) && (current_result < results.length)) {
				if (results[current_result] instanceof EXAResultSet) ((EXAResultSet)results[current_result]).close();
			}
		} else if (current == CLOSE_ALL_RESULTS) {
			closeResultSets(results);
		}	
		return getMoreResults();
	}
	
	/**
	 * get the SQL type name as string, which is usually returned by the database
	 * @param type the SQL type of the value, see types of "Types"
	 * @return the database type name
	 */
	public String getSQLTypeName(int type) {
		switch (type) {
			case Types.BOOLEAN: return "BOOLEAN";
			case Types.DATALINK: return "DATALINK";
			default: return super.getSQLTypeName(type);
		}
	}    
	
	/**
	 * see java.sql.Wrapper
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True only for types this class itself extends or implements; no wrapped delegate is
		// consulted.
		return iface.isAssignableFrom(getClass());
	}

	/**
	 * see java.sql.Wrapper
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isAssignableFrom(getClass())) {
			return iface.cast(this);
		} else {
            throw new SQLException("Cannot unwrap to " + iface.getName());
        }
	}	
}
