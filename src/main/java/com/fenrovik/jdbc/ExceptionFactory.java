/*
 * Maps a server error message and SQL state code to a JDBC exception class, so callers can catch
 * by type instead of by state string. The checks run in a fixed order and the first match wins;
 * message-text tests run before most state-family tests. Several codes become driver-specific
 * subclasses, and connection-loss cases also carry the session ID read from the connection. A
 * separate helper merges two exceptions into one, which EXAStatement uses when closing an
 * import/export tunnel fails after the statement itself has already failed.
 */
package com.fenrovik.jdbc;

import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLSyntaxErrorException;

public abstract class ExceptionFactory {
	/**
	 * Takes the message and SQL code from the driver's own exception, so every state mapping is
	 * handled by the string-based overload below.
	 */
	public static SQLException createSQLException(EXASQLException e, EXAConnection connection) {
		return createSQLException(e.getMessage(),e.getSQLCode(),connection);
	}
	/**
	 * The result is always a plain SQLException with e1's state, so any subclass type of e1 is
	 * lost. Example: e1 with state 42000 and e2 with state 04510 give the message "<e1 text>;
	 * 04510 <e2 text>" and the state 42000.
	 */
	public static SQLException mergeSQLExceptions(SQLException e1, SQLException e2) {
		return new SQLException(e1.toString() + "; " + e2.getSQLState() + " " + e2.toString(),e1.getSQLState());
	}
	/**
	 * sqlStateCode must not be null. errorMessage must not be null unless the state starts with
	 * "22" or "27", which return before the message is read. The connection is only read on the
	 * ConnectionLost paths, so a null connection fails only for those codes.
	 */
	public static SQLException createSQLException(String errorMessage, String sqlStateCode, EXAConnection connection) {
		if (sqlStateCode.startsWith("22")) return new SQLDataException(errorMessage,sqlStateCode);
		// The message test lowercases the text, so "Constraint Violation" also matches, and it
		// does so for any state, for example a 23xxx code.
		if (sqlStateCode.startsWith("27") 
			|| (errorMessage.toLowerCase().contains("constraint violation")) ) return new SQLIntegrityConstraintViolationException(errorMessage,sqlStateCode);
		// Because this message test runs before the state families below, state 08006 with a
		// message containing "Syntax error" becomes SQLSyntaxErrorException rather than
		// ConnectionLost.
		if (errorMessage.toLowerCase().contains("syntax error")) return new SQLSyntaxErrorException(errorMessage,sqlStateCode);
		// Within the 08 family, codes without their own case, such as 08001, become
		// ConnectionException and keep their state code.
		if (sqlStateCode.startsWith("08")) {
			if ("08003".equals(sqlStateCode))
				return new InvalidSessionID(errorMessage);
			if ("08004".equals(sqlStateCode))
				return new SQLInvalidAuthorizationSpecException(errorMessage,sqlStateCode);
			if ("08X00".equals(sqlStateCode))
				return new SQLInvalidAuthorizationSpecException(errorMessage,sqlStateCode);
			if ("08005".equals(sqlStateCode))
				return new ConnectRefused(errorMessage);
			// This is the only 08 case that reads the connection, to attach its session ID to the
			// exception.
			if ("08006".equalsIgnoreCase(sqlStateCode)) 
				return new ConnectionLost(errorMessage, connection.getSessionID());

			if ("08007".equals(sqlStateCode))
				return new ProtocolException(errorMessage);
			return new ConnectionException(errorMessage,sqlStateCode);
		}
		// Codes other than 42P01 and 42P02 in this family, for example 42P07, become
		// QueueServerException.
		if (sqlStateCode.startsWith("42P")) {
			if ("42P01".equals(sqlStateCode))
				return new PolicyException(errorMessage);
			if ("42P02".equals(sqlStateCode))
				return new DependencyException(errorMessage);
			return new QueueServerException(errorMessage,sqlStateCode);
		}
		// Matches codes such as 42500. Other 42xxx codes without a "P" or "5" at the third
		// position skip every family test and end at the plain SQLException.
		if (sqlStateCode.startsWith("425"))
			return new AccessRuleViolation(errorMessage,sqlStateCode);
		if (sqlStateCode.startsWith("X0"))
				return new LoaderException(errorMessage,sqlStateCode);
		if (sqlStateCode.startsWith("02")) 
			return new NoResultException(errorMessage,sqlStateCode);
		// Codes in 400xx that are not listed, and 00000 off a worker connection, fall through to
		// the plain SQLException at the end.
		if (sqlStateCode.startsWith("400") || "00000".equals(sqlStateCode)) {
			// Each listed 400xx code maps to either RollbackException or ConnectionLost. A code in
			// the 400 range that is not listed, such as 40006, matches none of these cases.
			if ("40001".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			
			if ("40002".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40003".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40004".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40005".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40007".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40008".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40009".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40010".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40011".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40017".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40018".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40019".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40020".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40021".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40022".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			
			if ("40021".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40022".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			// Only at this point is 00000 turned into a connection loss, and only when the
			// connection reports that it is a worker connection.
			if ("00000".equals(sqlStateCode) && connection.isWorkerConnection()) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40023".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40024".equals(sqlStateCode)) 
			{ return new ConnectionLost(errorMessage,sqlStateCode,connection.getSessionID()); }
			if ("40025".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40026".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40027".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40028".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40029".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40030".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40031".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40032".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			if ("40033".equals(sqlStateCode)) 
			{ return new RollbackException(errorMessage,sqlStateCode); }
			
			if ("R0007".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0008".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0009".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0010".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0011".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0012".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			
			if ("R0013".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			if ("R0014".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }
			
			if ("R0033".equals(sqlStateCode)) 
			{ return new SQLException(errorMessage,sqlStateCode); }			
			
		}
	    
		// Reached by any state that no earlier test claimed, and the original message and code are
		// kept unchanged.
		return new SQLException(errorMessage,sqlStateCode);
	};
}
