/*
 * Adds BOOLEAN null handling and parameter metadata on top of the base prepared statement.
 * getParameterMetaData reads the statement's stored results array, where index 2 holds the
 * parameter column description. When the array has exactly two entries it reports no parameters,
 * using an empty result set.
 */
package com.fenrovik.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class AbstractEXAPreparedStatement_14 extends AbstractEXAPreparedStatement {

    public AbstractEXAPreparedStatement_14(String sql, EXAConnection connection) throws SQLException {
        super(sql, connection);
    }


    @Override
    public Object createNull(int type) throws SQLException {
        // BOOLEAN nulls become a BoolColumn; every other type code falls through to the
        // superclass.
        switch (type) {
        case Types.BOOLEAN:
            return new BoolColumn();

        default:
            return super.createNull(type);
        }
    }

    public synchronized ParameterMetaData getParameterMetaData() throws SQLException {

        if (debug != null)
            debug.log("getParameterMetaData()"); //$NON-NLS-1$

        // Fewer than two stored results means no metadata is available, so NoResultException is
        // raised.
        if (results == null || 2 > results.length)
            throw new NoResultException();

        // Exactly two results carry no parameter description, so the metadata wraps an empty
        // EXAResultSet capped at maxRows.
        if (results.length == 2) {
            EXAResultSet columnInfo = new EXAResultSet(debug);
            columnInfo.setMaxRows(maxRows);

            EXAParameterMetaData paramMetaData = new EXAParameterMetaData(columnInfo, debug);
            paramMetaData.setStatement(this);

            return paramMetaData;
        }

        if (results[2] instanceof EXAResultSet) {
            EXAResultSet columnInfoRS = (EXAResultSet) results[2];
            columnInfoRS.setMaxRows(maxRows);

            EXAParameterMetaData paramMetaData = new EXAParameterMetaData(columnInfoRS, debug);
            paramMetaData.setStatement(this);
            return paramMetaData;
        } else if (results[current_result] instanceof EXASQLException) {
            // When index 2 is not a result set, an EXASQLException at current_result is converted
            // against the connection and thrown.
            throw ((EXASQLException) results[current_result]).getSQLExceptionIntern(connection);
        }
        // Reached when neither case matches.
        return null;
    }


    /**
     * Only delegates; the base behaviour is unchanged.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        super.setObject(parameterIndex, x, targetSqlType);
    }

}
