/*
 * Statement that rewrites DDL before running or batching it. SQL that starts with lowercase
 * "create table" has its first primary key clause removed. Every "not null" is then deleted, but
 * only when the connection's hibernate flag is set. Matching is case-sensitive, so uppercase
 * keywords pass through unchanged.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

public class DialectHibernateStatement extends EXAStatement {
    public DialectHibernateStatement(EXAConnection conn, int resultSetType, int resultSetConcurrency) {
        super(conn, resultSetType, resultSetConcurrency);
    }

    public DialectHibernateStatement(EXAConnection conn) {
        super(conn);
    }


    @Override
    public synchronized void addBatch(String sql) throws SQLException {
        if (this.connection.hibernate && sql.startsWith("create table")) {
            sql = stripNotNull(stripPrimaryKey(sql));
        }
        super.addBatch(sql);
    }
    
    @Override
    public synchronized boolean execute(String sql) throws SQLException {
        if (this.connection.hibernate && sql.startsWith("create table")) {
            sql = stripNotNull(stripPrimaryKey(sql));
        }
        return super.execute(sql);
    }

    /**
     * Removes only the first primary key constraint of the statement.
     */
    private String stripPrimaryKey(String createStatement) {
        int pkPos = createStatement.indexOf("primary key");   
        if (pkPos == -1) {
            // no pk
            return createStatement;
        }
        
        // Searching back to the preceding comma lets a table-level clause be cut whole: "create
        // table t (id int, primary key (id))" becomes "create table t (id int)".
        int nearestCommaPos = createStatement.lastIndexOf(",", pkPos);
        // Without an earlier comma the cut starts at the keyword itself.
        if (nearestCommaPos == -1) {
            nearestCommaPos = pkPos;
        }
        
        int endOfBracketPos = createStatement.indexOf(")", pkPos);
        // An inline column constraint has no column list after it; only the keyword itself is cut.
        if (!createStatement.substring(pkPos + 11).trim().startsWith("(")) {
            nearestCommaPos = pkPos;
            // pkPos + 10 is the last character of the 11-character keyword, so the cut ends right
            // after it: "id int primary key, x int" becomes "id int , x int".
            endOfBracketPos = pkPos + 10;
        }

        String strippedStatement = createStatement.substring(0, nearestCommaPos) + createStatement.substring(endOfBracketPos+1, createStatement.length());
        log("Removed primary key constrain for hibernate compatibility.");
        log("New stmt: " + strippedStatement);

        return strippedStatement;
    }

    /**
     * Removes every "not null" constraint from the statement.
     */
    private String stripNotNull(String createStatement) {        
        int notNullPos;
        // Each pass searches from the start again and removes the 8 characters of "not null" but
        // not the spaces around them, so "a int not null," becomes "a int  ,". The loop ends once
        // no match remains.
        while (-1 != (notNullPos = createStatement.indexOf("not null"))) {
            createStatement = createStatement.substring(0, notNullPos) + createStatement.substring(notNullPos+8, createStatement.length());
            log("Removed not null constrain for hibernate compatibility.");
            log("New stmt: " + createStatement);
        }
        
        return createStatement;
    }

}
