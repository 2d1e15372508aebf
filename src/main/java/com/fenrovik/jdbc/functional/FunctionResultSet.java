/*
 * Callback that consumes a ResultSet, returns nothing, and may throw SQLException.
 */
package com.fenrovik.jdbc.functional;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface FunctionResultSet {
    void apply(ResultSet resultSet) throws SQLException;
}
