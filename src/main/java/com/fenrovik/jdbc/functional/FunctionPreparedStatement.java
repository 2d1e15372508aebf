/*
 * Callback that works on a PreparedStatement and returns a long, and may throw SQLException.
 */
package com.fenrovik.jdbc.functional;

import java.sql.PreparedStatement;
import java.sql.SQLException;

@FunctionalInterface
public interface FunctionPreparedStatement {
    long apply(PreparedStatement statement) throws SQLException;
}
