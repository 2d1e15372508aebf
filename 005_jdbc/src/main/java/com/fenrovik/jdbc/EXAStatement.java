/*
 * Runs plain SQL statements for a connection and sends statements that need an HTTP import or
 * export push through HttpPushTool. Each execute path first asks preparePush for a tool. With no
 * tool the SQL goes straight to the superclass; otherwise the tool's rewritten SQL is executed and
 * the tool is finished afterwards, meaning its errors are checked and it is closed. Tools for
 * batched pushes wait in httpPushes until executeBatch, executeLargeBatch or clearBatch finishes
 * and empties them. Server errors on a push are reworded to include the rewritten SQL, and a later
 * failure while finishing is merged into that error.
 */
package com.fenrovik.jdbc;

import com.fenrovik.jdbc.importExport.HttpPushTool;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Statement class for either immediate or non-prepared execution of SQL
 * statements.
 */
public class EXAStatement extends AbstractEXAStatement {
    /**
     * Holds the HttpPushTool of each batched push statement, in the order added. Each entry has to
     * be finished and the list emptied by executeBatch, executeLargeBatch or clearBatch, so that
     * every tool is checked and closed.
     */
    List httpPushes = new ArrayList<>();

    public EXAStatement(EXAConnection conn, int resultSetType, int resultSetConcurrency) {
        super(conn, resultSetType, resultSetConcurrency);
    }

    public EXAStatement(EXAConnection conn) {
        super(conn);
    }

    /**
     * Asks HttpPushTool to rewrite sql for the connection's cluster nodes and encryption setting.
     * A null result means no push is needed, and callers then run sql unchanged. An IOException
     * becomes an SQLException with state 04508, and it is logged first only when debugging is on.
     */
    private HttpPushTool preparePush(String sql) throws SQLException {
        try {
            return HttpPushTool.transformCommand(sql, this.connection.clusterNodes, this.connection.IsEncrypted());
        } catch (IOException ex) {
            if (this.connection.debug != null) {
                log("Error while perparing import / export.");
                log((Throwable)ex);
            } 
            throw new SQLException(ex.getMessage(), "04508");
        } 
    }

    /**
     * Checks the tool for transfer errors, turning an IOException into state 04509, and closes the
     * tool in every case afterwards. If closing fails, its 04510 exception is the one that
     * propagates instead.
     */
    private void finishPush(HttpPushTool tool) throws SQLException {
        try {
            try {
                tool.checkForErrors();
            } catch (IOException ex) {
                if (this.connection.debug != null)
                    log("Exception caught in import / export process:" + ex.getMessage());

                throw new SQLException(ex.toString(), "04509");
            }
        } finally {
            try {
                tool.close();
            } catch (IOException ex) {
                throw new SQLException(ex.toString(), "04510");
            }
        } 
    }

    /**
     * Never returns normally. A state from 42000 up to but not including 43000, compared as
     * strings, is rethrown with its message extended by the tool's rewritten SQL; any other state
     * is rethrown unchanged. For example, 42P01 sorts above 42000 and below 43000, so it is
     * reworded, while 40001 is rethrown as it is.
     */
    private void convertPushSQLException(SQLException ex, HttpPushTool tool) throws SQLException {
        if ((ex.getSQLState().compareTo("42000") >= 0 && ex.getSQLState().compareTo("43000") < 0)) {
            String s = Translator.MESSAGE_while_executing_SQL(ex.getMessage(), tool.getSQL());
            try {
                // Reflection keeps the same exception subclass, so callers that catch a specific
                // type still match it. This needs a public (String, String) constructor on that
                // class.
                throw (SQLException) ex.getClass().getConstructor(new Class[] { String.class, String.class }).newInstance(new Object[] { s, ex.getSQLState() });
            }
            catch (IllegalArgumentException | SecurityException | InstantiationException | IllegalAccessException
                    | InvocationTargetException | NoSuchMethodException e) {
                // Without a usable constructor the reworded message is kept but the subclass is
                // lost.
                throw new SQLException(s, ex.getSQLState());
            }
        }
        else
            throw ex;
    }

    /**
     * A push statement is queued by its rewritten SQL while its tool is kept in httpPushes. The
     * tool is finished only after the batch has run.
     */
    public synchronized void addBatch(String sql) throws SQLException {
        HttpPushTool tool = preparePush(sql);
        if (tool == null) {
            super.addBatch(sql);
        } else {
            this.httpPushes.add(tool);
            super.addBatch(tool.getSQL());
        } 
    }

    public synchronized void clearBatch() throws SQLException {
        try {
            // The finally block finishes every queued tool even when the superclass fails to
            // clear, and only then empties the list.
            super.clearBatch();
        } finally {
            for (int i = 0; i < this.httpPushes.size(); i++)
                finishPush((HttpPushTool)this.httpPushes.get(i));

            this.httpPushes.clear();
        } 
    }

    public synchronized int[] executeBatch() throws SQLException {
        log("executeBatch()");
        this.connection.setSchemaMayHaveChanged();
        int[] batchResults = null;
        SQLException pushError = null;
        try {
            // The push tools stay open while the superclass runs the batch, and they are finished
            // only afterwards in the finally block.
            batchResults = super.executeBatch();
        } finally {
            // The first error from finishing individual pushes is kept and thrown after the loop,
            // so a batch exception still wins and every tool gets closed.
            for (int i = 0; i < this.httpPushes.size(); i++) {
                try {
                    finishPush((HttpPushTool)this.httpPushes.get(i));
                } catch (SQLException e) {
                    if (pushError == null)
                        pushError = e;
                } catch (Exception exception) {}
            } 

            this.httpPushes.clear();
        } 
        // This line is reached only if the batch itself succeeded, so a push error is thrown only
        // in that case.
        if (pushError != null)
            throw pushError;

        return batchResults;
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        log("execute(" + sql + "," + autoGeneratedKeys + ")");
        this.connection.setSchemaMayHaveChanged();
        // 2 is the value of java.sql.Statement.NO_GENERATED_KEYS. Only that request is supported;
        // any other value is rejected as not implemented.
        if (autoGeneratedKeys == 2)
            return execute(sql);  

        throw new NotImplemented(this.debug, "execute(String sql,RETURN_GENERATED_KEYS)");
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        log("execute(" + sql + ",columnIndexes[])");
        this.connection.setSchemaMayHaveChanged();
        // A null or empty list asks for no key columns, so the call is the same as execute(sql).
        // Any non-empty list is rejected.
        if (columnIndexes == null || columnIndexes.length <= 0)
            return execute(sql);  

        throw new NotImplemented(this.debug, "execute(String sql,int[] columnIndexes)");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        log("execute(" + sql + ",columnNames[])");
        this.connection.setSchemaMayHaveChanged();
        if (columnNames == null || columnNames.length <= 0)
            return execute(sql);  

        throw new NotImplemented(this.debug, "execute(String sql,String[] columnNames)");
    }

    /**
     * With a push, the rewritten SQL is executed and the tool is finished in the finally block
     * whatever happens. On an execution failure the exception is reworded, the tool's thread is
     * killed, and the reworded exception is kept in ex. A later failure while finishing is then
     * merged into ex instead of replacing it.
     */
    public synchronized boolean execute(String sql) throws SQLException {
        log("execute(" + sql + ")");
        this.connection.setSchemaMayHaveChanged();
        HttpPushTool tool = preparePush(sql);
        if (tool == null)
            return super.execute(sql); 
        boolean ret;
        SQLException ex = null;
        try {
            ret = super.execute(tool.getSQL());
        } catch (SQLException e) {
          try {
            // convertPushSQLException always throws, so control always passes to the catch block
            // below.
            convertPushSQLException(e, tool);
          } 
          catch (SQLException m2) {
            tool.KillHttpPushToolThread();
            ex = m2;
            throw m2;
          } 
          throw e;
        } finally {
            try {
                finishPush(tool);
            } catch (SQLException e) {
                // An exception thrown from finally would otherwise replace the execution error.
                // The merged exception keeps the execution error's state.
                if (null != ex)
                    throw ExceptionFactory.mergeSQLExceptions(ex, e); 
                throw e;
            } 
        } 
        return ret;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        log("executeUpdate(" + sql + "," + autoGeneratedKeys + ")");
        this.connection.setSchemaMayHaveChanged();
        if (autoGeneratedKeys == 2)
            return executeUpdate(sql);  

        throw new NotImplemented(this.debug, "executeUpdate(String sql,RETURN_GENERATED_KEYS)");
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        log("executeUpdate(" + sql + "," + columnIndexes + ")");
        this.connection.setSchemaMayHaveChanged();
        if (columnIndexes == null || columnIndexes.length <= 0)
            return executeUpdate(sql);  

        throw new NotImplemented(this.debug, "executeUpdate(String sql,int columnIndexes[])");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        log("executeUpdate(" + sql + "," + columnNames + ")");
        this.connection.setSchemaMayHaveChanged();
        if (columnNames == null || columnNames.length <= 0)
            return executeUpdate(sql);  

        throw new NotImplemented(this.debug, "executeUpdate(String sql,String columnNames[])");
    }


    /**
     * Follows the same push flow as execute(String) but returns the superclass's long update
     * count. executeUpdate(String) also routes through here.
     */
    public long executeLargeUpdate(String sql) throws SQLException {
        log("executeLargeUpdate(" + sql + ")");
        HttpPushTool tool = preparePush(sql);
        this.connection.setSchemaMayHaveChanged();
        if (tool == null)
            return super.exaExecuteLargeUpdate(sql);
        long ret;
        SQLException ex = null;
        try {
            ret = super.exaExecuteLargeUpdate(tool.getSQL());
        } catch (SQLException e) {
            try {
                convertPushSQLException(e, tool);
            }
            catch (SQLException m2) {
                tool.KillHttpPushToolThread();
                ex = m2;
                throw m2;
            }
            throw e;
        } finally {
            try {
                finishPush(tool);
            } catch (SQLException e) {
                if (null != ex)
                    throw ExceptionFactory.mergeSQLExceptions(ex, e);
                throw e;
            }
        }
        return ret;
    }

    /**
     * Finishes queued push tools the same way executeBatch does. The first finishing error is
     * thrown only if the large batch succeeded, and the list is emptied in either case.
     */
    public long[] executeLargeBatch() throws SQLException{
        long[] batchResults = null;
        SQLException pushError = null;
        try {
            batchResults = super.exaExecuteLargeBatch();
        } finally {
            for (int i = 0; i < this.httpPushes.size(); i++) {
                try {
                    finishPush((HttpPushTool)this.httpPushes.get(i));
                } catch (SQLException e) {
                    if (pushError == null)
                        pushError = e;
                } catch (Exception exception) {}
            }

            this.httpPushes.clear();
        }
        if (pushError != null)
            throw pushError;

        return batchResults;
    }

    public int executeUpdate(String sql) throws SQLException {
        // Narrows the long count with a plain cast, so int update counts share the push handling
        // of executeLargeUpdate.
        return (int) executeLargeUpdate(sql);
    }

    public boolean getMoreResults(int current) throws SQLException {
        if (this.debug != null)
            this.debug.log("getMoreResults(" + current + ")");

        // The values follow java.sql.Statement. 1 (CLOSE_CURRENT_RESULT) closes only the current
        // result, and only when its index is inside results and it holds an EXAResultSet. 3
        // (CLOSE_ALL_RESULTS) closes all of them. Any other value closes nothing before
        // getMoreResults() advances.
        if (current == 1) {
            if (this.current_result >= 0 && this.current_result < this.results.length &&
                    this.results[this.current_result] instanceof EXAResultSet)
                ((EXAResultSet)this.results[this.current_result]).close();

        } else if (current == 3) {
            closeResultSets(this.results);
        }
        return getMoreResults();
    }

    public String getSQLTypeName(int sqlTypeCode) {
        // 16 and 70 are the java.sql.Types codes for BOOLEAN and DATALINK. Every other code goes
        // to the superclass's name lookup.
        switch (sqlTypeCode) {
            case 16:
                return "BOOLEAN";
            case 70:
                return "DATALINK";
        }
        return super.getSQLTypeName(sqlTypeCode);
    }
}
