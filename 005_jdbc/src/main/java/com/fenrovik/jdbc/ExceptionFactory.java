/*
 * Turns a server error message and SQLState into the most specific SQLException subclass the
 * driver defines, choosing by state prefix first and then by exact code. The connection is read
 * only for the session ID of ConnectionLost results and for the slave check on state 00000, so it
 * must be non-null for those states. States that match no branch end as a plain SQLException,
 * except that unmatched 08 and 42P states get their family's default class.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

public abstract class ExceptionFactory {
    /**
     * Uses the server error's SQL code as the SQLState for the mapping.
     */
    public static SQLException createSQLException(EXASQLException sqlEx, EXAConnection con) {
        return createSQLException(sqlEx.getMessage(), sqlEx.getSQLCode(), con);
    }

    public static SQLException mergeSQLExceptions(SQLException ex1, SQLException ex2) {
        // The result keeps ex1's state, and ex2 adds only text. For ex1 in state 42000 and ex2 in
        // state 04509, the message is ex1.toString(), then "; 04509 ", then ex2.toString(), and
        // the state is 42000.
        return new SQLException((new StringBuilder()).append(ex1.toString()).append("; ").append(ex2.getSQLState().toString()).append(" ").append(ex2.toString()).toString(), ex1.getSQLState());
    }

    public static SQLException createSQLException(String errMessage, String sqlState, EXAConnection con) {
        // The prefix families 22, 08, 42P, 425, X0, 02 and 400 do not overlap, so each state
        // enters at most one of these blocks.
        if (sqlState.startsWith("22"))
            return new DataException(errMessage, sqlState);
        if (sqlState.startsWith("08")) {
            if ("08003".equals(sqlState))
                return new InvalidSessionID(errMessage);
            if ("08004".equals(sqlState))
                return new LoginRefused(errMessage);
            // 08X00 maps to LoginRefused, just as 08004 does.
            if ("08X00".equals(sqlState))
                return new LoginRefused(errMessage);
            if ("08005".equals(sqlState))
                return new ConnectRefused(errMessage);
            // This ConnectionLost is built without the state argument, unlike the ConnectionLost
            // results in the 400 block.
            if ("08006".equalsIgnoreCase(sqlState))
                return new ConnectionLost(errMessage, con.getSessionID());
            if ("08007".equals(sqlState))
                return new ProtocolException(errMessage);
            return new ConnectionException(errMessage, sqlState);
        }
        if (sqlState.startsWith("42P")) {
            if ("42P01".equals(sqlState))
                return new PolicyException(errMessage);
            if ("42P02".equals(sqlState))
                return new DependencyException(errMessage);
            // Any other 42P code becomes QueueServerException and keeps its state.
            return new QueueServerException(errMessage, sqlState);
        }
        if (sqlState.startsWith("425"))
            return new AccessRuleViolation(errMessage, sqlState);
        if (sqlState.startsWith("X0"))
            return new LoaderException(errMessage, sqlState);
        if (sqlState.startsWith("02"))
            return new NoResultException(errMessage, sqlState);
        // Codes starting with 400, and 00000, reach this block. Codes like 40006, and 00000 off a
        // slave connection, fall through to a plain SQLException.
        if (sqlState.startsWith("400") || "00000".equals(sqlState)) {
            if ("40001".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40002".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40003".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40004".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40005".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40007".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40008".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40009".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40010".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40011".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40017".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40018".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40019".equals(sqlState))
                return new RollbackException(errMessage, sqlState);
            if ("40020".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40021".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40022".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40021".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40022".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            // This check sits inside the 400 block because 00000 also enters that block, and
            // con.isSlaveConnection() is called for every 00000 state.
            if ("00000".equals(sqlState) && con.isSlaveConnection())
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40023".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
            if ("40024".equals(sqlState))
                return new ConnectionLost(errMessage, sqlState, con.getSessionID());
        }
        // Reached by every state not returned above, for example 42000 or 01000.
        return new SQLException(errMessage, sqlState);
    }
}
