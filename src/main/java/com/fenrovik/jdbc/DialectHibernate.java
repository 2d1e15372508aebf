/*
 * Dialect factory that supplies Hibernate-specific result sets and statements in place of the
 * generic ones. Each overload passes its arguments unchanged to the matching constructor of
 * DialectHibernateResultSet or DialectHibernateStatement. Callers therefore get quoted-label
 * lookup and DDL rewriting without changing how they create objects.
 */
package com.fenrovik.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

public class DialectHibernate extends DialectGeneric {
    @Override
    public EXAResultSet createResultSet(DebugLog debugLog) {
        return (new DialectHibernateResultSet(debugLog));
    }

    @Override
    public EXAResultSet createResultSet(EXAInputStream eis, EXAConnection exaconn, DebugLog debugLog) throws SQLException {
        return (new DialectHibernateResultSet(eis, exaconn, debugLog));
    }

    @Override
    public EXAResultSet createResultSet(String rawDataStr, BigDecimal[] bigDecArr, DebugLog debugLog) {
        return (new DialectHibernateResultSet(rawDataStr, bigDecArr, debugLog));
    }

    @Override
    public EXAResultSet createResultSet(String rawDataStr, String[] nullValueArr, DebugLog debugLog) {
        return (new DialectHibernateResultSet(rawDataStr, nullValueArr, debugLog));
    }

    /**
     * Statements made here rewrite "create table" SQL only when the connection's hibernate flag is
     * set.
     */
    @Override
    public EXAStatement createStatement(EXAConnection connection) {
        return (new DialectHibernateStatement(connection));
    }

    @Override
    public EXAStatement createStatement(EXAConnection connection, int resultSetType, int resultSetConcurrency) {
        return (new DialectHibernateStatement(connection, resultSetType, resultSetConcurrency));
    }

}
