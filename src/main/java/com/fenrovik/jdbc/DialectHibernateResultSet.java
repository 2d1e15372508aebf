/*
 * Result set that accepts double-quoted column labels in findColumn. It removes the quotes and
 * then does the normal lookup, and every constructor forwards straight to EXAResultSet.
 */
package com.fenrovik.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

public class DialectHibernateResultSet extends EXAResultSet {

    public DialectHibernateResultSet(DebugLog debug) {
        super(debug);
    }

    public DialectHibernateResultSet(EXAInputStream stream, EXAConnection exaConnection, DebugLog debugLog) throws SQLException {
        super(stream, exaConnection, debugLog);
    }

    public DialectHibernateResultSet(String result, BigDecimal[] precisions, DebugLog debug) {
        super(result, precisions, debug);
    }

    public DialectHibernateResultSet(String result, String[] nullString, DebugLog debug) {
        super(result, nullString, debug);
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Only a leading quote is checked, but the last character is dropped as well, so
        // "\"NAME\"" becomes NAME before lookup.
        if (columnLabel.startsWith("\"")) {
            columnLabel = columnLabel.substring(1, columnLabel.length()-1);
        }
        return super.findColumn(columnLabel);
    }
}
