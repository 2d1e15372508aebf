/*
 * Adds nothing to AbstractEXAPreparedStatement; its constructor only passes the SQL text and
 * connection up.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

/** Class Definition for AbstractEXAPreparedStatement API Level 14. */

public abstract class AbstractEXAPreparedStatement_14 extends AbstractEXAPreparedStatement {

    public AbstractEXAPreparedStatement_14(final String sql, final EXAConnection con) throws SQLException {
        super(sql,con);
    }    
    
}
