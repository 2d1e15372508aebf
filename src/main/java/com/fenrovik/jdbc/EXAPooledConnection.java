package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Holds at most one physical connection. The occupied flag tells whether it is handed out. The
 * event listener methods keep no listeners, so no connection or statement events are ever raised.
 */
public class EXAPooledConnection implements PooledConnection  {

	private Connection conn = null;
	private String exaURL = null;
	private String exaUser = null;
	private String exaPassword = null;
    private boolean occupied = false;
	
	public EXAPooledConnection() {
	}

	public synchronized boolean isOccupied() {
		return occupied ;
	}

	public void setURL(String URL) { exaURL = URL; }

	public String getURL() { return exaURL; }

	/**
	 * Alias, so the property spellings URL and Url both set the same field.
	 */
	public void setUrl(String URL) { setURL(URL); }

	public void setUser(String User) { exaUser = User; }

	public String getUser() { return exaUser ; }

	public void setPassword(String pwd) { exaPassword = pwd; }

	public String getPassword() { return exaPassword; }

	/**
	 * Returns the stored connection as it is: null before connect() or after connectionError(). It
	 * does not set occupied; isNowOccupied() does that.
	 */
	public Connection getConnection() throws SQLException {
		return conn;
	}
	
	/**
	 * Rolls back uncommitted work and frees the slot, but keeps the session open so it can be
	 * handed out again.
	 */
	public synchronized void close() throws SQLException {
		if (conn != null)
			conn.rollback();
		occupied = false;
	}
	 
	public synchronized void closeConnection() throws SQLException  {
		// without the pool, close() ends the session instead of calling free()
		if (conn != null) {
			((AbstractEXAConnection) conn).setPool(null);
			conn.close();
		}
		occupied = false;
	}
	
	public void addConnectionEventListener(ConnectionEventListener listener) {
	}
	
	public void removeConnectionEventListener(ConnectionEventListener listener) {
	}

	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}

	public synchronized void connect() throws SQLException  {
		try {
			// Loading the driver class by name runs its static initialisation before DriverManager
			// is asked. A missing class becomes an SQLException that carries only the exception's
			// text.
			Class.forName("com.fenrovik.jdbc.EXADriver");
			} catch(ClassNotFoundException e) {
			throw new SQLException(e.toString());
			}
		conn = DriverManager.getConnection(exaURL,exaUser,exaPassword);
		// the connection reports close() and errors to this pool
		((AbstractEXAConnection) conn).setPool(this);
	}

	/**
	 * Only this method sets occupied. close(), closeConnection(), free() and connectionError()
	 * clear it.
	 */
	public synchronized void isNowOccupied() {
	    occupied = true;
	}

	/** Called when the application closes the connection: it may be handed out again. */
	public synchronized void free() {
		occupied = false;
	}

	/** Called when the connection broke: it is dropped, so the next connect() makes a new one. */
	public synchronized void connectionError(SQLException e) {
		// the dropped connection no longer reports to this pool, so its close() ends its session
		if (conn != null)
			((AbstractEXAConnection) conn).setPool(null);
		conn = null;
		occupied = false;
	}
	
}
