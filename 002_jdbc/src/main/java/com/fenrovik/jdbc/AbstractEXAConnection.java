/*
 * Implements the client side of a JDBC connection on top of the ServerCommunication message layer.
 * Construction picks cluster nodes at random, resolves and shuffles each node's addresses, opens a
 * plain, TLS or factory-made socket and runs a two-step binary login; after that the JDBC methods
 * create statements through the dialect factory and exchange framed messages. Session state such
 * as the session id, protocol version, current schema, formats and keys lives in fields that
 * updateSessionAttributes refreshes from reply header attributes. Requests go through the
 * synchronized communication overloads, which build a serial-numbered Header, run the
 * write-and-read cycle as a CommOp passed to handle, and leave the reply header in lastHeader for
 * result parsing. The close paths differ in whether a close command is sent, whether the pool is
 * told and whether wasDisconnected, which CheckDisconnected tests before most operations, blocks
 * further use.
 */
package com.fenrovik.jdbc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverPropertyInfo;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class AbstractEXAConnection extends ServerCommunication implements Connection, Protocol {
	
	/**
	 * Client info kept locally for getClientInfo; setClientInfoBase stores only the keys
	 * clientname and clientversion here.
	 */
	Properties clientInfo = new Properties();
	/**
	 * Set by Connect when the worker parameter is "1"; such a connection must also carry a
	 * non-zero workerToken, or Connect throws ConnectFailed.
	 */
	private boolean isWorkerNode = false;
	/**
	 * Token of a parallel worker, taken from the workertoken parameter or replaced by
	 * EnterParallel and RequestParallelConnections; when non-zero it is sent at login and changes
	 * how the session id and the password are handled.
	 */
	private long workerToken = 0;
	/**
	 * Switched on only when feedbackinterval is given as -1701 in Connect, which also forces the
	 * interval to 1.
	 */
	public boolean testReadTimeout = false;
	public static int testReadTimeoutVal = 1;

	public boolean isWorkerConnection() {
		return isWorkerNode;
	}

	/**
	 * validateservercertificate=0 clears it in setDefaultAttributes and it is passed to the TLS
	 * socket factory; getEXAServerSSLParam reports "nocertcheck" when it is false and no
	 * fingerprint is set.
	 */
	protected boolean validateServerCertificate = true;
	protected boolean useLegacyEncryption = false;
	protected boolean enableNumericTypeConversion = true;
	protected String socketFactory = null;
	protected String socketFactoryArg = null;
	protected Exception lastException = null;
	private static final boolean defaultAutocomitMode = true;
	private static final boolean defaultSuperconnectionMode = false;
	private static final String defaultKerberosServiceName = "fenrovik";
	private static final String defaultClientName = "Generic JDBC client";
	
	/**
	 * Source of message serial numbers; getNextSerialNumber returns the current value and then
	 * increments it, so the first message gets 0.
	 */
	private int lastSerialNumber = 0;
	
	private static final int MAX_ATTRIBS = 1000;
	
	/**
	 * Both are read in Connect: hostTimeout is passed to the socket factories as the connect
	 * timeout, and loginTimeout becomes the socket read timeout during login and the limit on
	 * login time per node.
	 */
	private int hostTimeout = 0;
	private int loginTimeout = 0;

	/**
	 * Stays -1 until the parameter, setFeedbackInterval or the server sets it; while -1,
	 * getFeedbackInterval returns defaultFeedbackInterval and no feedback attribute is sent at
	 * login.
	 */
	private int feedbackInterval = -1; // -1 means not set
	public static int defaultFeedbackInterval = 1;
	private int maxIdentifierLen = 128;
	private boolean snapshotTransactions = false;
	
	/**
	 * Filled by updateSessionAttributes from a server kerberos token attribute and returned by
	 * exchangeTicket.
	 */
	private byte[] kerberosToken = null;
	
	private String encoding = "utf-8";
	
	/**
	 * Last mode byte given to any communication method, exposed through getExecutionMode.
	 */
	private int executionMode = 0;
	
	private DatabaseMetaData metadata;
	
	protected InetAddress exaServer;
	protected int exaPort;
	protected String exaFingerprint;
	/**
	 * Copy of the cluster description made in Connect; each ClusterNode is marked once tried, so
	 * the random node choice never repeats it.
	 */
	protected java.util.Vector clusterNodes;
	
	private String user;
	private String password;
	
	/**
	 * Header of the most recent reply; communication_resultset and processMessageBody take the
	 * number of results from it, so it must come from the exchange that produced the bytes being
	 * parsed.
	 */
	private Header lastHeader;
	
	private String currentCatalog = null;
	private int transactionIsolation;
	
	/**
	 * Socket and its two wrapped streams, set in connectAndLogin; isClosed and the communication
	 * guard treat a null csocket as not connected.
	 */
	protected Socket csocket;
	protected InputStream from_database;
	protected EXAOutputStream to_database;
	
	private boolean vmuMode = false;

	private Properties connectionParam = null;
	
	/**
	 * connected marks a finished login; wasDisconnected blocks further use through
	 * CheckDisconnected and makes closeBase and closeAbort return early.
	 */
	boolean connected = false;
	boolean wasDisconnected = false;
	private int queryTimeout = 0;
	private static final boolean defaultEncryptionMode = true;
	private boolean encryptionEnabled = true; 
	boolean encryptionRequiredByServer = false; // set from the session attributes sent by the server
	/**
	 * Stream cipher chosen in connectAndLogin when encryption is on but the socket is not TLS; it
	 * is installed on both streams only after the second login reply has been read.
	 */
	private StreamEncoder encryptor = null;
	
	public static int defaultDriverProtocollVersion =  21;
	
	/**
	 * Defaults to 64 MiB (67108864 bytes) and is replaced by the data message size attribute from
	 * the server.
	 */
	private long maxMessageSize = 64 * 1024 * 1024;
	
	protected long GetMaxMessageSize() {
		return maxMessageSize;
	}
	
	private String kerberosServiceName = null;
	private String kerberosHostName = null;
	private String kerberosUserName = null;
	private String kerberosConfigFile = null;
	private String kerberosRealm = null;
	private String kerberosTargetName = null;

	/**
	 * Kerberos login types that match the logintype values "1"/"sspi" and "2"/"gss"; 0 leaves the
	 * choice to connectAndLogin.
	 */
	private static final int notSpecified = 0;
	private static final int useSSPI = 1;
	private static final int useGSSAPI = 2;

	private static final int defaultKerberosLoginType = notSpecified;

	private int kerberosLoginType = defaultKerberosLoginType;
	private String keystoretype = null;
	private String keystorepath = null;
	private String keystorePassword = null;
	private KeyStore keyStore = null;
	private int loginType = 0;
	private boolean kerberosLogin = false;
	/**
	 * Set through setPool. close then hands the connection back to the pool instead of closing it,
	 * and error paths report to the pool through connectionError.
	 */
	EXAPooledConnection connectionPool = null;
	private boolean certificatePrinted = false;

	public void setPool(EXAPooledConnection pool) {
		connectionPool = pool;
	}

	/**
	 * Set from status feedback text in CommOp.op to one of the ConnectionStatus values; stays null
	 * until such feedback arrives.
	 */
	private String connectionStatus = null; 

	// Connection Status
	private static final class ConnectionStatus {
		/**
		 * Strings compared against connectionStatus; EXECUTING and QUEUED are set from the status
		 * tag in feedback messages.
		 */
		public static final String EXECUTING = "EXECUTING";
		public static final String QUEUED = "QUEUED";
		public static final String UNKNOWN = "UNKNOWN";
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Static, so the flag is shared by every connection in the class loader:
	 * setSchemaMayHaveChanged on one connection is seen by all, and metadataAcquired on any one
	 * clears it.
	 */
	protected static boolean schemaChanged = false;
	
	public boolean getEnableNumericTypeConversion() {
		return enableNumericTypeConversion;
	}
	
	public boolean getSchemaMayHaveChanged() {
		return schemaChanged;
	}
	
	public void setSchemaMayHaveChanged() {
		schemaChanged = true;
	}
	
	public int getMaxIdentifierLen() {
		return maxIdentifierLen;
	}

	public void metadataAcquired() {
		schemaChanged = false;
	}
	
	/**
	 * Reset to the compiled default before each login attempt, then replaced by the protocol
	 * version attribute from the server; many branches below compare against it.
	 */
	private int activeProtocolVersion = defaultDriverProtocollVersion;
	private String dateFormat;
	private String timestampFormat;
	/**
	 * Number of fractional-second digits, taken from the last character of the timestamp format in
	 * updateSessionAttributes.
	 */
	private int timestampPrecision = 6;
	private String dateLanguage;
	private String currentSchema;
	private String databaseName;
	private String databaseProductName;
	private String databaseProductVersion = null;
	private String numericCharacters;
	/**
	 * -1 means no session yet. Set from the session id attribute and, for workers, from the
	 * sessionid parameter; sent back to the server on reconnect.
	 */
	private long sessionID = -1;
	/**
	 * The public key and random phrase arrive in the first login reply and are used to encode the
	 * password and the stream keys in connectAndLogin.
	 */
	private byte[] publicKey;
	private byte[] randomPhrase;
	private byte[] encodedPwd;
	
	/**
	 * A fetchsize parameter that is missing or not positive falls back to 2048.
	 */
	static final int _defaultFetchSize = 2048;
	static final int _maxFetchSize     = 64 * 1024;
	private int defaultFetchSize = _defaultFetchSize;
	
	static final int defaultConnectTimeout = (0);
	static final int defaultHostTimeout    = (2 * 1000);
	static final int defaultLoginTimeout   = (0);
	static final int defaultQueryTimeout   = (0);
	
	private java.util.Map typeMap = null;
	
	private SQLWarning warnings;
	
	/**
	 * reconnect() allows maxReconnects attempts. A successful reconnect resets the count to 0, and
	 * closeBase sets it to the limit.
	 */
	private int reconnectCount = 0; // Reconnect count
	private static final int maxReconnects = 1; // Max number of reconnect to attempt e.g. 1
	
	/**
	 * Created only after Connect has logged in; before that, addSchemaListener and
	 * removeSchemaListener do nothing.
	 */
	private List schemaListeners = null;
 	
	protected int defaultHoldability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
	
	public void Log(String message) {
		log(message);
	}
	
	public synchronized PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Only NO_GENERATED_KEYS is accepted; any other value throws NotImplemented before
		// anything is prepared.
		log("prepareStatement(" + sql + "," + autoGeneratedKeys + ")", 0);
		
		if (autoGeneratedKeys != java.sql.Statement.NO_GENERATED_KEYS)
			throw new NotImplemented(debug, "Auto-generated keys.");
		
		return prepareStatement(sql);
	}

	public Clob createClob() throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}

	public Blob createBlob() throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}

	public NClob createNClob() throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}

	public Array createArrayOf(String typeName, Object [] elements) throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}

	public Struct createStruct(String typeName, Object [] attributes) throws SQLException {
		throw new NotImplemented(debug, "Not supported.");
	}
	
	public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		log("prepareStatement(" + sql + "," + resultSetType + "," + resultSetConcurrency + "," + resultSetHoldability + ")", 0);
		
		// Only read-only result sets are supported; type and holdability are not checked, and the
		// plain prepareStatement is used.
		if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY)
			throw new NotImplemented(debug, "Updatable ResultSets");
		
		return prepareStatement(sql);
	}

	public void setHoldability(int holdability) throws SQLException {
		log("setHoldability(" + holdability + ")", 0);
		defaultHoldability = holdability;
		throw new NotImplemented(debug, "setHoldability");
	}

	public int getHoldability() throws SQLException {
		log("getHoldability()", 0);
		return defaultHoldability;
	}

	public synchronized Savepoint setSavepoint() throws SQLException {
		log("setSavepoint()", 0);
		throw new NotImplemented(debug, "setSavepoint");
	}

	public synchronized Savepoint setSavepoint(String s) throws SQLException {
		log("setSavepoint(s)", 0);
		throw new NotImplemented(debug, "setSavepoint");
	}

	public synchronized void rollback(Savepoint s) throws SQLException {
		log("rollback(Savepoint)", 0);
		throw new NotImplemented(debug, "rollback to savepoint");
	}

	public synchronized void releaseSavepoint(Savepoint s) throws SQLException {
		log("releaseSavepoint()", 0);
		throw new NotImplemented(debug, "releaseSavepoint");
	}

	protected synchronized byte[] communication(byte[] to_send, int size, byte mode, ExecutionStatus execStatus) throws SQLException {
		// Refuses to send when there is no socket or it is closed or unconnected, reporting the
		// current session id; otherwise delegates with no extra attributes.
		if (csocket == null || !csocket.isConnected() || csocket.isClosed() == true)
			throw new ConnectionLost("Not connected.", getSessionID());

		return communication(to_send, size, mode, execStatus, null);
	}

	// Implementation of the java.sql.Wrapper interface
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True for any interface or superclass that this object implements; unwrap returns this
		// object cast to such a type and throws for anything else.
		return iface.isAssignableFrom(getClass());
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isAssignableFrom(getClass())) {
			return iface.cast(this);
		} else
			throw new SQLException("Cannot unwrap to "+iface.getName());	
	}

	public java.util.Vector getNodes (){
		return clusterNodes;
	}
	
	public boolean IsEncrypted() {
		return encryptionEnabled;
	}

	public boolean IsEncryptionRequiredByServer() {
		return encryptionRequiredByServer;
	}
	
	public synchronized boolean isValid(int timeout) throws SQLException {
		// JDBC gives the timeout in seconds, and it is converted to milliseconds here, so 5
		// becomes 5000; the probe is sent with command byte 70 as its mode.
		return isValidMS(timeout * 1000, (byte) 70);
	}
	
	public synchronized boolean isValidMS(int timeout, byte command) throws SQLException {
		// Cleared first because the finally block reports to the pool only when this call recorded
		// an error.
		lastException = null; 
		if (connected == false) return false;
		try {
			// Below protocol 14 the probe runs a statement that is only a comment. From 14 on, an
			// empty message is sent, and the reply must contain at least one result.
			if (activeProtocolVersion < 14) {
				// older protocols: probe the connection with an empty statement
				Statement st = createStatement();
				st.executeUpdate("/*EXAConnection.isValid(" + timeout + ")*/");
				st.close();
			} else {
				EXAResult [] results;		
				results = communication_resultset(new byte[0], command, timeout, new ExecutionStatus(), null);
				if (results != null && results.length > 0) {
					if (results[0] instanceof EXASQLException) {
						throw ((EXASQLException)results[0]).getSQLExceptionIntern((EXAConnection)this);
					}
				} else {
					throw new IOException("No valid response from server, connection is not open");
				}
			}
			return connected;
		
		} catch(Exception ex) {
			// EOFException and ConnectionLost are only logged, and the current connected flag is
			// returned instead of throwing.
			if(ex instanceof EOFException) {
				// io-error, the connection is gone
				log("IOException in isValid("+timeout+"): " + ex.getMessage() +"\nSessionID=" + getSessionID());

				return connected;
			} else if(ex instanceof ConnectionLost) {
				log("ConnectionLost in isValid("+timeout+"): " + ex.getMessage() +"\nSessionID=" + getSessionID());
				return connected; 
			} else if(ex instanceof SQLException) {
				log("SQLException in isValid("+timeout+"): " + ((SQLException)ex).getSQLState()+" - "+((SQLException)ex).getMessage());
				lastException = ex;
				throw (SQLException)ex;
			} else {
				// connection is broken - throw the exception
				log(ex.toString() + " caught in isValid("+timeout+")\nSessionID=" + getSessionID());
			
				// Any other failure is thrown only while the connection still counts as connected;
				// otherwise control falls through and returns false.
				if (connected) {
					throw new SQLException(ex);
				}
			}
		} finally {
			// Runs on every exit path and notifies the pool only when this call stored an
			// exception.
			if (lastException != null && connectionPool != null) {
				if (lastException instanceof SQLException) {
					connectionPool.connectionError((SQLException)lastException);
				} else {
					connectionPool.connectionError(new SQLException(lastException.getMessage()));
				}
			}
		}

		return connected;
	}

	/**
	 * Creates the statements, prepared statements and result sets that this connection hands out.
	 */
	DialectFactory dialectFactory = new DialectGeneric();

	/**
	 * Every constructor ends in Connect with a vector of cluster nodes; the single-host forms wrap
	 * host and port in one ClusterNode.
	 */
	public AbstractEXAConnection(String host, int port, String login, String password, DebugLog log, java.util.Properties params ) throws SQLException {
		this(host, port, login, password, log, params, null);
	}
	
	public AbstractEXAConnection(String host, int port, String login, String password) throws SQLException {
		this(host, port, login, password, null, new java.util.Properties(), null);
	}
	
	public AbstractEXAConnection(String host, int port, String login, String password, DebugLog _debug) throws SQLException {
		this(host, port, login, password, _debug, new java.util.Properties(), null);
	}

	public AbstractEXAConnection(java.util.Vector clusterDescription, String login, String password, DebugLog log, java.util.Properties params, HashMap _attribs) throws SQLException {
		super(log, "EXAConnection", null);
		Connect(clusterDescription, login, password, log, params, _attribs);
	}
	
	public AbstractEXAConnection(String server, int port, String login, String password, DebugLog log, java.util.Properties params, HashMap _attribs) throws SQLException {
		super(log, "EXAConnection", null);
		java.util.Vector v = new java.util.Vector();
		v.add(new ClusterNode(server, port)); 
		Connect(v, login, password, log, params, _attribs);
	}

	public void clearWarnings() {
		log("clearWarnings");
		warnings = null;
	}

	/**
	 * Sends a mode 32 message and closes the socket. Failures in either step are only logged, so
	 * the close always completes.
	 */
	public synchronized void closeBase() throws SQLException {
		log("closeBase()");
		try {
			// A call after a disconnect returns without sending anything.
			if (wasDisconnected) {
				log(" Info: this connection was already disconnected, exiting closeBase()");
				return;
			}
			try {
				communication(null, 0, (byte) 32, 0, new ExecutionStatus(), null);
			} catch(Exception e) {
				log(e.toString(), 0);
			}
			try {
				if (csocket != null) csocket.close();
			} catch(Exception e) {
				log(e.toString(), 0);
			}
			csocket = null;
			log("connection closed", 0);
		} finally {
			// Runs even if sending fails: marks the connection closed and sets the reconnect
			// counter to its limit, so reconnect() will not reopen it.
			connected = false;
			wasDisconnected = true;
			reconnectCount = maxReconnects;
		}	
	}

	public synchronized void close() throws SQLException {
		log("close()", 0);
		// A pooled connection is handed back through free() and its socket stays open; only an
		// unpooled one is really closed.
		if (connectionPool != null) {
			log(" Closing a connection from the pool: make it available for reuse.");
			connectionPool.free();
		} else {
			closeBase();
		}
	}

	/**
	 * Runnable used by abort(Executor) so the abort can run on an executor the caller supplies.
	 */
	public class AbortCommand implements Runnable {

		@Override
		public void run() {
			abort();
		}
		
	} 
	
	/**
	 * abort() and closeAbort() are used to close the connection without sending
	 * the close-session command to the server.
	 */
	protected void abort() {
		// Closes the socket without telling the server, then blocks further use and closes the
		// pool; failures are logged, not thrown.
		log("abort()");
		try {
			closeAbort(false);
		} catch (Exception ex) {
			log("Exception in abort(): " + ex);
		}
		wasDisconnected = true;
				
		if(connectionPool != null) {
			try {
				connectionPool.close();
			} catch (Exception ex) {
				log("Exception in abort() in connectionPool.close(): " + ex);
			}
		}
	}

	protected void CheckDisconnected() throws SQLException {
		// Guard called by most public operations; throws with SQL state JY000 once any close path
		// has set wasDisconnected.
		if (wasDisconnected)
		{
			log("ERROR: connection was already disconnected!", 1);
			throw new SQLException(Translator.No_operations_allowed_on_this_connection_because_it_was_already_closed(),
					"JY000");
		}
	}
	
	public void abort (Executor executor) throws SQLException {
		log("abort(" + executor + ")");
	    AbortCommand command = new AbortCommand();
		// Without an executor the abort runs on the calling thread.
		if (executor != null) {
			executor.execute(command);
		} else {
			command.run();
		}
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());		
	}

	public int getNetworkTimeout() throws SQLException {
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());		
	}

	/**
	 * The socket is closed in both modes. When silent is set, the csocket reference and the
	 * connected flag are kept and the pool is not told; otherwise both are cleared and the pool
	 * gets connectionError(null). wasDisconnected is not changed here.
	 */
	public void closeAbort(boolean silent) throws SQLException {
		try {
			log("closeAbort(" + silent + ")", 0);
			if (wasDisconnected) {
				log(" Info: this connection was already disconnected, exiting closeAbort()");
				return;
			}

			try {
				if (csocket != null) {
					csocket.close();
				}
			} catch (Exception e) {
				log(e.toString(), 0);
			}
			log("connection closed" + (silent ? " without  disconnect" : ""), 0);
		} finally {
			if (!silent) {
				csocket = null;
				connected = false;
				if (connectionPool != null) {
					connectionPool.connectionError(null);
				}
			}		
		}
	}

	protected void closeSocket() throws SQLException {
		closeSocket(true);
	}
	
	/**
	 * Close socket
	 * @param disconnected - true if disconnected, false if reusable
	 * @throws SQLException
	 */
	protected void closeSocket(boolean disconnected) throws SQLException  {
		log("closeSocket()");
		// Logs the full call stack before closing, which shows which path dropped the socket.
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			log(ste);
		}
		// With no socket nothing happens, and wasDisconnected keeps its old value.
		if (csocket == null) return;
		try {
			if (csocket != null) {
				csocket.close();
			}
		} catch (Exception e) {
			log(e.toString(), 0);
		}
		csocket = null;
		connected = false;
		if (connectionPool != null) {
			connectionPool.connectionError(null);
		}
		// true blocks the object for good; Connect passes false after an aborted handshake so the
		// same object can still try the next address.
		wasDisconnected = disconnected;
	}

	public synchronized void commit() throws SQLException {
		log("commit", 1);
		
		// Commit and rollback run as SQL statements through a new statement, not through a
		// protocol command.
		CheckDisconnected();
		
		log("createStatement to execute commit");
		
		Statement st = createStatement();
		st.executeUpdate("/*EXAConnection.commit()*/ commit;");
		st.close();
	}

	public java.sql.Statement createStatement() throws SQLException {
		log("createStatement()", 1);

		// Every statement factory checks for a closed connection first and delegates to the
		// dialect factory; only read-only concurrency is accepted, and holdability is not used.
		CheckDisconnected();
		
		return dialectFactory.createStatement((EXAConnection)this);
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		log("createStatement()", 1);
		
		CheckDisconnected();
		
		if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY)
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		
		return dialectFactory.createStatement((EXAConnection)this, resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		log("createStatement()", 1);
		
		CheckDisconnected();
		
		if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY)
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		
		return dialectFactory.createStatement((EXAConnection)this, resultSetType, resultSetConcurrency);
	}

	public boolean getAutoCommit() {
		// Read from the connection parameters on every call, defaulting to true. setAutoCommit
		// writes "1" or "0" there after the server accepts the change, so this value follows the
		// last successful call.
		boolean autoCommit = getBooleanParameter("autocommit", defaultAutocomitMode);
		log("EXAConnection.getAutoCommit(): " + autoCommit);
		return autoCommit;
	}
	
	public boolean isSuperConnection() {
		boolean superConnection = getBooleanParameter("superconnection", defaultSuperconnectionMode);
		log("EXAConnection.SUPERCONNECTION_DEFAULT(): " + superConnection);
		return superConnection;
	}

	public String getCatalog() throws SQLException {
		log("getCatalog(): " + currentCatalog, 1);
		return currentCatalog;
	}

	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
	  	log("getMetaData() - connection meta data");

	  	CheckDisconnected();
		
	  	if (metadata == null) {
	  		// Created lazily here; setupConnection also replaces it after every first login.
	  		metadata = new EXADatabaseMetaData((EXAConnection)this, debug);
	  	}
	  	return metadata;
	}

	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	public java.util.Map getTypeMap() throws SQLException {
		log("getTypeMap()", 0);
		return typeMap;
	}

	public SQLWarning getWarnings() {
		return warnings;
	}

	public boolean isClosed() {
		log("isClosed:" + (csocket == null), 3);
		// A pooled connection that is not currently handed out reports itself as closed, even
		// though its socket may be open.
		if (connectionPool != null && !connectionPool.isOccupied()) {
			return true;
		}
		return (csocket == null);
	}

	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()", 0);
		return false;
	}
	
	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	//method not suppported.
	public synchronized CallableStatement prepareCall(String sql) throws SQLException {
		log("prepareCall(" + sql + ")", 0);

		// Callable statements are not supported: each prepareCall form only checks the connection
		// and then throws NotImplemented.
		CheckDisconnected();
		
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());
	}

	//method not supported.
	public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		log("prepareCall(" + sql + "," + resultSetType + "," + resultSetConcurrency + ")", 0);

		CheckDisconnected();
		
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());
	}

	//method not supported.
	public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int dontknow) throws SQLException {
		log("prepareCall(" + sql + "," + resultSetType + "," + resultSetConcurrency + "," + dontknow + ")", 0);

		CheckDisconnected();
		
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
		log("prepareStatement(" + sql + ")", 0);

		CheckDisconnected();

		return dialectFactory.createPreparedStatement(sql, (EXAConnection)this);
	}
	
	public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		log("prepareStatement(" + sql + "," + resultSetType + "," + resultSetConcurrency + ")", 0);

		CheckDisconnected();
		
		if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY)
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		
		return prepareStatement(sql);
	}
	
	//method not suppported.
	public synchronized PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		log("prepareStatement(" + sql + "," + columnIndexes + ")", 0);

		// Requests for generated keys by column are rejected the same way.
		CheckDisconnected();
		
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(sql,int[])");
	}
	
	//method not suppported.
	public synchronized PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		log("prepareStatement(" + sql + "," + columnNames + ")", 0);

		CheckDisconnected();
		
		throw new NotImplemented(debug, new Exception().getStackTrace()[0].getMethodName() + "(String,String[])");
	}

	public String getHostsList() {
		String hostList = "";
		
		// Joins every node as host:port separated by commas; for example, nodes a/1 and b/2 give
		// "a:1,b:2".
		for (int i = 0; i < clusterNodes.size(); i++) {
			hostList += ((ClusterNode)clusterNodes.get(i)).GetHost() + ":" + ((ClusterNode)clusterNodes.get(i)).GetPort();
			
			if (i < clusterNodes.size() - 1) {
				hostList += ",";
			}
		}
		
		return hostList;
	}

	private void Connect(java.util.Vector clusterDescription, String login, String password, DebugLog log, java.util.Properties params, HashMap _attribs) throws SQLException {
		log("Connect() start");
		warnings = null;
		// connection belongs to the superclass and must point at this object before any message is
		// built.
		connection = (EXAConnection)this;
		clusterNodes = new java.util.Vector();
		// Nodes are copied unmarked together with their fingerprints, so the attempts below never
		// mark the caller's description.
		for (int i = 0; i < clusterDescription.size(); i++) {
			ClusterNode node = new ClusterNode((((ClusterNode)clusterDescription.get(i)).GetHost()),
				((ClusterNode)clusterDescription.get(i)).GetPort());
			node.UnMark();
			node.SetFingerprint(((ClusterNode)clusterDescription.get(i)).GetFingerprint());
			clusterNodes.add(node);
		}
		int nodesLeft = clusterNodes.size();
		
		// The parameters are cloned so that later changes, such as autocommit or legacyencryption,
		// do not reach the caller's Properties.
		connectionParam = (java.util.Properties)params.clone();
		
		//Creating another properties class for the debug logging:
		java.util.Properties debugOutputParams = (java.util.Properties)params.clone();
		// A second copy is masked for logging: password becomes asterisks, and the keystore
		// password is replaced both under its own key and inside the url string.
		if(debugOutputParams.getProperty("password") != null && ! debugOutputParams.getProperty("password").equals("")) {
			debugOutputParams.setProperty("password", "*****");
		}

		// Mask keystorepassword in debugOutputParams (connection string)
		if(debugOutputParams.getProperty("keystorepassword") != null && ! debugOutputParams.getProperty("keystorepassword").equals("")) {
			String strToReplace = "keystorepassword=" + debugOutputParams.getProperty("keystorepassword");
			debugOutputParams.setProperty("keystorepassword", "******");
			if(debugOutputParams.getProperty("url") != null && ! debugOutputParams.getProperty("url").equals("")) {
				String url = debugOutputParams.getProperty("url").replace(strToReplace, "keystorepassword=******");
				debugOutputParams.setProperty("url", url);
			}
		}

		log("Connect connection param: " + debugOutputParams.toString());

		// Log the systems default Locale and decimal point at connection
		java.util.Locale locale = java.util.Locale.getDefault();

		log("Locale: " + locale.toString() + ", Display Name: " + locale.getDisplayName());

		// Decimal Separator
		DecimalFormat decimalPoint =
				(DecimalFormat) DecimalFormat.getInstance();
		log("Decimal Point Separator: " + decimalPoint.getDecimalFormatSymbols().getDecimalSeparator());

		// With TestConnectionStringOnly=1 the parameters are only parsed and logged, and no socket
		// is opened.
		if (getParameter("TestConnectionStringOnly") != null && getParameter("TestConnectionStringOnly").equals("1")) {
			return;
		}

		// check if this is a worker connection
		if (getParameter("worker") != null && getParameter("worker").equals("1")) {
			isWorkerNode = true;
		}
		
		if (getParameter("workertoken") != null) {
			// Long.valueOf throws NumberFormatException for a non-numeric token, and it is not
			// caught here.
			workerToken = Long.valueOf(getParameter("workertoken"));
		}
		
		if (isWorkerConnection() && workerToken == 0) {
			throw new ConnectFailed(Translator.Worker_connection_needs_token());
		}
		
		feedbackInterval = getIntParameter("feedbackinterval", -1);
		// special value that switches on read timeout testing
		if (-1701 == feedbackInterval) {
			feedbackInterval = 1;
			testReadTimeout = true;
		}

		keystoretype = getStringParameter("keystoretype", null);
		keystorepath = getStringParameter("keystore", null);
		// The keystore password is read with hideResult, so only asterisks reach the log.
		keystorePassword = getStringParameter("keystorepassword", null, true);
		if (keystoretype != null)
			log("Keystore Type " + keystoretype);
		if (keystorepath != null)
			log("Keystore " + keystorepath);
		if (keystorePassword != null) {
			log("Keystore Password ******");
		}

		// Preset so that the final throw reports a refused connection if every node fails without
		// a more specific error.
		lastException = new ConnectRefused(Translator.Connection_refused());
		// Draws random indexes until it finds an unmarked node, so each node is tried at most
		// once. The loop ends when nodesLeft reaches 0 or a login succeeds. With an empty node
		// list, nextInt throws, and the error is rethrown as SQLException.
		for (Random rand = new Random(System.nanoTime()); ; ) {
			int current = 0;
			try {
				current = rand.nextInt(clusterNodes.size());				
			} catch (Exception ex) {
		    throw new SQLException(ex.toString());
			}
			if (((ClusterNode) clusterNodes.get(current)).IsMarked()) {
			  // this node was already tried, draw again
			  continue;
			}
			// Mark this node as tried, whether the attempt succeeds or not
			nodesLeft -= 1;
			((ClusterNode) clusterNodes.get(current)).Mark();

			InetAddress[] expandedHosts = null;
			String currentHostName = ((ClusterNode) clusterNodes.get(current)).GetHost();
			try {
				// Resolves every address of the host name and shuffles them in place with a
				// Fisher–Yates pass. For three addresses, i runs 2, 1, 0, and each position i is
				// swapped with a random index no greater than i.
				expandedHosts = InetAddress.getAllByName(currentHostName);

				Random rnd = ThreadLocalRandom.current();
				for (int i = expandedHosts.length - 1; i >= 0; i--) {
					int index = rnd.nextInt(i + 1);
					// Simple swap
					InetAddress swap = expandedHosts[index];
					expandedHosts[index] = expandedHosts[i];
					expandedHosts[i] = swap;
				}
			} catch (UnknownHostException uhex) {
				// An unresolvable node only records the error, and the next node is drawn unless
				// none is left.
				lastException = new ConnectFailed(Translator.Unknown_host_name() + uhex.getMessage());
				// try the next node, give up when none is left
				if (0 == nodesLeft) {
					break;
				}
				continue;
			}

			// Reset certificatePrinted flag.
			certificatePrinted = false;

			// One start time covers every address of this node, so the login timeout check below
			// limits the total time spent on the node.
			long loginTimeStart = System.currentTimeMillis();
			for (InetAddress addr : expandedHosts) {
				this.exaServer = addr;
				log("EXAServer " + exaServer.getHostAddress());

				exaPort = ((ClusterNode) clusterNodes.get(current)).GetPort();
				log("EXAPort " + exaPort);

				// The fingerprint may come from the parameter or from the node description. If
				// both are given they must match ignoring case, so "AB12" and "ab12" are accepted,
				// while two different values throw.
				String argsFingerprint = getStringParameter("fingerprint", null);
				String hostFingerprint = ((ClusterNode) clusterDescription.get(current)).GetFingerprint();

				if ((argsFingerprint == null && hostFingerprint != null)) {
					exaFingerprint = hostFingerprint;
				} else if ((argsFingerprint != null && hostFingerprint == null)) {
					exaFingerprint = argsFingerprint;
				} else if ((argsFingerprint != null && hostFingerprint != null)
						&& argsFingerprint.equalsIgnoreCase(hostFingerprint)) {
					exaFingerprint = argsFingerprint;
				} else if (argsFingerprint == hostFingerprint && hostFingerprint == null) {
					exaFingerprint = null;
				} else {
					throw new SQLException(
							"[ERROR] Fingerprint is provided in the hostname and in the Fingerprint argument." +
							" Provide only one Fingerprint."
					);
				}
				log("EXAFingerprint " + exaFingerprint);

				log("new EXAConnection: " + exaServer.getHostAddress() + ":" + exaPort + " User: " + login);

				user = login;
				this.password = password;

				// The test-only switch is checked again for each address; it returns after user
				// and password are stored.
				if (getParameter("TestConnectionStringOnly") != null && getParameter("TestConnectionStringOnly").equals("1")) {
					return;
				}

				currentSchema = getParameter("schema");
				transactionIsolation = java.sql.Connection.TRANSACTION_SERIALIZABLE;
				defaultFetchSize = getIntParameter("fetchsize", _defaultFetchSize);

				// A fetch size of zero or less falls back to 2048.
				if (defaultFetchSize <= 0) {
					log("Connect(): Ignoring invalid fetch size: " + defaultFetchSize +
							". Fetch size remains: " + _defaultFetchSize);
					defaultFetchSize = _defaultFetchSize;
				}

				loginTimeout = getIntParameter("logintimeout", defaultLoginTimeout);
				// Timeouts below 0 or at 2147483 and above are reset to 0, which is treated as no
				// limit.
				if (loginTimeout < 0 || loginTimeout >= 2147483) {
					loginTimeout = 0;
				}
				hostTimeout = getIntParameter("hosttimeout", defaultHostTimeout);
				if (hostTimeout < 0 || hostTimeout >= 2147483) {
					hostTimeout = 0;
				}
				encryptionEnabled = getBooleanParameter("encryption", defaultEncryptionMode);
				queryTimeout = getIntParameter("querytimeout", defaultQueryTimeout);
				kerberosServiceName = getStringParameter("kerberosservicename", null);
				kerberosHostName = getStringParameter("kerberoshostname", null);
				kerberosRealm = getStringParameter("kerberosrealm", null);
				kerberosUserName = getStringParameter("kerberosusername", null);
				kerberosConfigFile = getStringParameter("kerberosconfig", null);
				kerberosLoginType = defaultKerberosLoginType;
				// Both spellings of the key are accepted; an unrecognised value keeps the
				// not-specified type.
				String s = getStringParameter("logintype", null);
				if (null == s) {
					s = getStringParameter("loginType", null);
				}
				if (null != s) {
					switch (s) {
						case "1":
						case "sspi":
							kerberosLoginType = useSSPI;
							break;
						case "2":
						case "gss":
							kerberosLoginType = useGSSAPI;
							break;
					}
				}
				// A service name alone or a host name alone is enough: the missing one is filled
				// with the node host name or with the default service name, and either one turns
				// on Kerberos login.
				if (kerberosServiceName != null && kerberosHostName == null) {
					kerberosHostName = currentHostName;
				}
				if (kerberosServiceName == null && kerberosHostName != null) {
					kerberosServiceName = defaultKerberosServiceName;
				}
				kerberosLogin = (kerberosServiceName != null || kerberosHostName != null );
				if (kerberosLogin && null != user && null == kerberosUserName) {
					kerberosUserName = user;
				}
				// A user name of the form "Kerberos:<target>" also turns on Kerberos and keeps the
				// rest of the name as the explicit target.
				if (null != user && user.startsWith("Kerberos:")) { 
					kerberosTargetName = user.replaceFirst("Kerberos:", "");
					kerberosLogin = true;
				}
				// When no Kerberos user name is set, the OS user running the JVM is used.
				if (null == kerberosUserName) {
					kerberosUserName = System.getProperty("user.name");
				}

				log("kerberosUserName = " + kerberosUserName);
				log("kerberosServiceName = " + kerberosServiceName);
				log("kerberosHostName = " + kerberosHostName);
				log("kerberosLogin = " + kerberosLogin);
				log("activeProtocolVersion = " + getActiveProtocolVersion());
				log("kerberosConfigFile = " + kerberosConfigFile);
				log("kerberosTargetName = " + kerberosTargetName);

				// Kerberos is switched off when the protocol version known before this attempt is
				// below 15.
				if (getActiveProtocolVersion() < 15) {
					kerberosLogin = false;
				}

				long loginTimeStop = 0;
				try {
					// Cleared before each attempt so that CheckDisconnected and the closing
					// helpers treat the object as live during login.
					wasDisconnected = false;
					setupConnection(false, _attribs);
					loginTimeStop = System.currentTimeMillis();
				} catch (ConnectRefused crex) {
					// Refusals, timeouts and a worker slot already taken only record the error and
					// close the socket; the loop then moves on to the next address or node.
					loginTimeStop = System.currentTimeMillis();
					lastException = crex;
					log("Connection refused to " + this.exaServer.getHostAddress() +
							":" + exaPort + " - " + crex.toString());
					closeSocket();
				} catch (TimeoutException tex) {
					loginTimeStop = System.currentTimeMillis();
					lastException = tex;
					log("Connection attempt timed out on " + this.exaServer.getHostAddress() +
							":" + exaPort + " - " + tex.toString());
					closeSocket();
				} catch (ConnectionToWrongWorker cwrex) {
					loginTimeStop = System.currentTimeMillis();
					lastException = cwrex;
					log("Host already taken: " + this.exaServer.getHostAddress() +
							":" + exaPort + " - " + cwrex.toString());
					closeSocket();
				} catch (ConnectFailed cfex) {
					loginTimeStop = System.currentTimeMillis();
					lastException = cfex;
					log("Connect - got an ConnectFailed exception: "
							+ cfex.getClass().getCanonicalName()
							+ " from " + this.exaServer.getHostAddress()
							+ ":" + exaPort + " - "
							+ cfex.toString()
					);
					// A ConnectFailed that reads like a handshake ended by the server, or one that
					// reports a software-caused connection abort, closes the socket with
					// disconnected false; any other ConnectFailed closes it for good.
					String errorMsgRemoteHost = "Remote host closed connection during handshake";
					String errorFingerprintMsg = "If you trust the server, you can include the fingerprint in the " +
							"connection string";
					boolean isServerReachableButHandshakeTerminated = (cfex.getMessage().contains(errorMsgRemoteHost)) &&
							(cfex.getMessage().contains(errorFingerprintMsg));
					if (!isServerReachableButHandshakeTerminated && !cfex.getMessage().contains("Software caused" +
							" connection abort: recv failed")) {
						closeSocket(true);

						// Certificate and keystore errors end the whole connect at once instead of
						// trying further addresses. The keystore case arrives here because
						// loadKeystore prefixes its messages with the text checked here, and
						// setupConnection wraps them in ConnectFailed.
						if (cfex.getMessage().contains("Fingerprint did not match.") ||
								cfex.getMessage().contains("If you trust the server, you can include the fingerprint " +
										"in")
								|| cfex.getMessage().contains("Certificate was not received from the server.") ||
								cfex.getMessage().contains("[ERROR] Keystore Error:")
						) {
							throw cfex;
						}
					} else {
						closeSocket(false);
					}
				} catch (SQLException sqlex) {
					lastException = sqlex;
					log("Connect - got an SQLException exception: "
							+ sqlex.getClass().getCanonicalName()
							+ " from " + this.exaServer.getHostAddress()
							+ ":" + exaPort + " - "
							+ sqlex.toString()
					);
					// No csocket on connection reset
					if (!wasDisconnected) {
						// The socket is closed only if the failure has not already marked the
						// object disconnected.
						closeSocket();
					}
					throw sqlex;
				} catch (Exception ex) {
					lastException = new SQLException(ex);
					log("Connect - got an SQLException exception: "
							+ ex.getClass().getCanonicalName()
							+ " from " + this.exaServer.getHostAddress()
							+ ":" + exaPort + " - "
							+ ex.toString()
					);
					closeSocket();
					// Unexpected exceptions also end the connect once the socket is closed.
					throw ex;
				}

				// A successful login ends the address loop. schemaListeners is created here; when
				// the reflective lookup by class name fails, it falls back to a Vector.
				if (IsConnected()) {
					try {
						schemaListeners = (List) Class.forName("ArrayList").getDeclaredConstructor().newInstance();
					} catch (Exception e) {
						schemaListeners = new Vector();
					}
					break;
				}

				// If the time spent on this node reached loginTimeout milliseconds, the connect
				// stops with ConnectionException instead of trying the next address. For example,
				// with start 1000, stop 4000 and loginTimeout 2500, the elapsed 3000 ≥ 2500
				// throws.
				long loginTimeElapsed = loginTimeStop - loginTimeStart;
				if (loginTimeout > 0 && loginTimeElapsed >= loginTimeout) {
					log("Connection attempt timed out on " + ((ClusterNode) clusterNodes.get(current)).GetHost()
							+ ":" + ((ClusterNode) clusterNodes.get(current)).GetPort());
					throw new ConnectionException("Connection attempt timed out on "
							+ ((ClusterNode) clusterNodes.get(current)).GetHost()
							+ ":" + ((ClusterNode) clusterNodes.get(current)).GetPort()
					);
				}
			}

			// After a node's addresses, the outer loop stops once a login succeeded or no unmarked
			// node remains.
			if (0 == nodesLeft || IsConnected()) {
				break;
			}

		}
		// When every node failed, the last recorded error is thrown.
		if (0 == nodesLeft && !IsConnected()) {
			log("0 nodes left to try");
			throw (SQLException) lastException;
		}
		wasDisconnected = false;
		log("Connect() end");
	}
	
	private boolean IsConnected() {
		return connected;
	}

	public void addSchemaListener(SchemaListener schemaListener) {
		if (null != schemaListeners) {
			schemaListeners.add(schemaListener);
		}
	}

	public void removeSchemaListener(SchemaListener schemaListener) {
		if (null != schemaListeners) {
			schemaListeners.remove(schemaListener);
		}
	}

	public void fireSchemaChanged(String oldName, String newName) {
		if (null == schemaListeners) {
			return;
		}
		if (schemaListeners.isEmpty()) {
			return;
		}
		SchemaEvent event = new SchemaEvent((EXAConnection) this, oldName, newName);
		for (int i = 0; i < schemaListeners.size(); i++) {
			((SchemaListener) schemaListeners.get(i)).schemaChanged(event);
		}
	}

	private void setupConnection(boolean reconnect, HashMap _attribs) throws SQLException {
		log("setupConnection(" + reconnect + ")");

		// The body runs once: every path either sets connected or throws, so the do-while
		// condition is checked only after success.
		connected = false;
		do {
			try {
				// Each attempt starts from the compiled protocol version, which the reply
				// attributes may then replace through updateSessionAttributes.
				activeProtocolVersion = defaultDriverProtocollVersion;
				connectAndLogin(reconnect, exaServer, exaPort, _attribs);
				connected = true;
			} catch (ConnectionLost cl) {
				log(cl.getClass().getCanonicalName() + ": " + cl);

				// We lost the connection, there's no reason to try the login again.
				throw cl;
			} catch (ProtocolException pex) {
				connected = false;
				if (connectionPool != null ) {
					connectionPool.connectionError(pex);
				}
				log("ProtocolException from " + this.exaServer.getHostAddress()
						+ ":" + exaPort + "  - " + pex.getMessage());
				// Only the message saying encrypted connections need a newer server passes
				// through; any other protocol error becomes a plain Connection refused.
				if (0 == pex.getMessage().compareTo(Translator.To_create_an_encrypted_connection_the_server_must_be_at_least_5_0())) {
					throw pex;
				}
				throw new ProtocolException(Translator.Connection_refused());
			} catch (SQLException e) {
				log("Exception for " + this.exaServer.getHostAddress() + ":" + exaPort + " " + e.toString(), 0);

				// ConnectFailed is always rethrown, and so are authorization, refusal, lost
				// connection, timeout and wrong-worker errors while a socket exists. Any other
				// SQLException becomes a warning, and the login counts as successful.
				if (e instanceof ConnectFailed) {
					throw e;
				}

				if ((csocket != null)
						&& ((e instanceof SQLInvalidAuthorizationSpecException)
						|| (e instanceof ConnectRefused)
						|| (e instanceof com.fenrovik.jdbc.ConnectionLost)
						|| (e instanceof com.fenrovik.jdbc.TimeoutException)
						|| (e instanceof com.fenrovik.jdbc.ConnectionToWrongWorker))) {
					throw e;
				}
				addWarning(e);
				connected = true;
			} catch (Exception e) {
				log(e.getClass().getCanonicalName() + " for " + this.exaServer.getHostAddress() + ":" + exaPort + " " + e.toString(), 0);
				// Non-SQL failures such as I/O errors become ConnectFailed; an unknown host gets
				// the translated unknown-host prefix.
				if (e instanceof UnknownHostException) {
					throw new com.fenrovik.jdbc.ConnectFailed(Translator.Unknown_host_name() + e.getMessage());
				} else {
					throw new com.fenrovik.jdbc.ConnectFailed(e.getMessage());
				}
			}
		} while (!connected);

		// On a first login the metadata object is replaced. Below protocol 14 the schema is opened
		// with a separate command, because only from 14 on does setDefaultAttributes send it as a
		// login attribute.
		if (!reconnect) {
			metadata = new EXADatabaseMetaData((EXAConnection) this, debug);
			if (getActiveProtocolVersion() < 14) {

				try {
					if (currentSchema != null && currentSchema.length() > 0)
						setSchema(currentSchema);
				} catch (SQLException sqlex) {
					// If the default schema cannot be opened, the connection is closed before the
					// error is rethrown.
					log("Error in EXAConnection - failed to open default schema, aborting. " + sqlex.toString(), 0);
					close();
					throw sqlex;
				}
			}
		}
	}

	protected boolean isParameterAvailable( String key ) {
		if (null != connectionParam)
			return connectionParam.containsKey( key );
		else
			return false;
	}
	
	private void addWarning( SQLException ex ) {
		// The first warning carries the session id, and later ones are chained after it.
		if( warnings == null ) 
			warnings = new SQLWarning( ex.getMessage() + " (SessionID: " + getSessionID() + ")", ex.getSQLState() );
		else
			warnings.setNextWarning( new SQLWarning( ex.getMessage(), ex.getSQLState() ));
	}
	
	protected int getDefaultFetchSize() {
		// A non-positive value is reset to 2048 before it is returned.
		if (defaultFetchSize <= 0) {
			if (null != debug) {
				log("getDefaultFetchSize(): Ignoring invalid fetch size: " + defaultFetchSize +
				    ". Fetch size will be set to connection default: " + _defaultFetchSize);
			}
			defaultFetchSize = _defaultFetchSize;
		}
		return defaultFetchSize;
	}

	// Returns the value for key from the connectionParam properties,
	// or null if the value is not set
	protected String getParameter( String key ) {
		return getParameter(key, false);
	}
	
	protected String getParameter( String key, boolean hideResult) {
		// Values are converted with toString, so non-string entries come back as text; a missing
		// key or a null connectionParam gives null.
		String result = null;
		if (null != connectionParam) {
			Object obj = connectionParam.get(key);
			if (obj != null) {
				result = obj.toString();
			}
		}
		// Only non-empty values are logged, and hidden ones appear as asterisks.
		if(result != null && result != "") {
			if (hideResult) {
				log(" getParameter(" + key + "): ******");
			} else {
				log(" getParameter(" + key + "): " + result);
			}
		}
		return result;
	}
	
	protected String getStringParameter( String key, String def /*Defaultvalue*/) {
		return getStringParameter(key, def, false);
	}
	
	protected String getStringParameter( String key, String def /*Defaultvalue*/, boolean hideResult) {
		String res = getParameter(key, hideResult);
		// A missing value gives the default.
		if( res == null || res.trim() == "" ) 	
			return def;
		return res;
	}
	
	private boolean getBooleanParameter( String key, boolean def /*Defaultvalue*/) {
		String val = getParameter(key);
		if( val == null ) 
			return def;
		// Only "0" and "false" (in any case) mean false; any other text, such as "no" or "yes",
		// means true, and a missing key gives the default.
		return !(("0".equals(val)) || ("false".equalsIgnoreCase(val)));
	}
	
	private int getIntParameter( String key, int def /*Defaultvalue*/) {
		String val = getParameter(key);
		// A non-numeric value is logged and the default returned; for example, "abc" with default
		// 2048 gives 2048.
		if (val != null) 	
			try {
				return (java.lang.Integer.parseInt(val));
			} catch (NumberFormatException ne) {
				log("EXAConnection.getIntParameter: non-numeric value for property \""
						+ key + "\"");
			}	
		return def;
	}
			
	private long getLongParameter( String key, long def /*Defaultvalue*/) {
		String val = getParameter(key);
		if( val != null ) 	
			try {
				return (java.lang.Long.parseLong(val));
			} catch (NumberFormatException ne){
				log("EXAConnection.getIntParameter: non-numeric value for property \"" + key + "\"");
			}	
		return def;
	}

	private final void putAttribute( HashMap map, ProtocolAttribute attrib ) {
		// Attributes are keyed by id, so putting one with an existing id replaces the earlier
		// entry.
		map.put( attrib.id , attrib );
	}

	private final void putAttribute( HashMap map, ProtocolAttribute attrib, Object value ) {
		// The value-taking forms build a new attribute carrying the template's id and leave the
		// shared template object untouched.
		ProtocolAttribute attr = new ProtocolAttribute( attrib.id );
		attr.value = value;
		map.put( attrib.id , attr );
	}

	private final void putAttribute( HashMap map, ProtocolAttribute attrib, Object value, int length ) {
		ProtocolAttribute attr = new ProtocolAttribute( attrib.id );
		attr.value = value;
		attr.binaryLength = length;
		map.put( attrib.id , attr );
	}

	// Sets all default attributes which are sent at login to the server
	private HashMap setDefaultAttributes( boolean reconnect, HashMap _attribs /* Restored session attributes */) throws SQLException {

		// Collects the attributes for the first login message. Because the map is keyed by id,
		// later puts replace earlier ones, and the restored session attributes merged last win
		// over every default.
		HashMap result = new HashMap();
		
		// The encryption flags are re-read from the parameters on every login attempt; this is
		// what lets connectAndLogin switch to legacy encryption by setting legacyencryption to 1.
		useLegacyEncryption = !(connectionParam.getProperty("legacyencryption", "0").equals("0"));

		enableNumericTypeConversion = !(connectionParam.getProperty("enablenumerictypeconversion", "1").equals("0"));

		//a custom socket factory
		socketFactory = connectionParam.getProperty("socketfactory", null);
		socketFactoryArg = connectionParam.getProperty("socketfactoryarg", null);

		// Only "0" and "1" are accepted. Any other value fails the login with ConnectFailed, and a
		// missing value keeps the current setting.
		String vsc = connectionParam.getProperty("validateservercertificate", null);
		if (vsc != null && vsc.equals("0")) {
			this.validateServerCertificate = false;
		} else if (vsc != null && vsc.equals("1")) {
			this.validateServerCertificate = true;
		} else if (vsc != null) {
			throw new ConnectFailed("Invalid value for validateservercertificate: " + vsc);
		}

		// A Kerberos login sends an empty ticket attribute in place of the user name.
		if (kerberosLogin) {
			ProtocolAttribute attrKerberosTicket = new ProtocolAttribute(ProtocolAttribute.ATTR_KERBEROS_TICKET.id);
			attrKerberosTicket.value = null;
			attrKerberosTicket.binaryLength = 0;
			putAttribute(result, attrKerberosTicket);
		} else if (user != null && user.length() > 0) {
			putAttribute(result, ProtocolAttribute.ATTR_USERNAME, user);
		}

		// if we want to transmit in one round-trip and connection to specific already opened schema
		if (getActiveProtocolVersion() >= 14 && null != currentSchema && !reconnect) {
			putAttribute(result, ProtocolAttribute.ATTR_CURRENT_SCHEMA, currentSchema);
		}
		 // Driver name
		putAttribute(result, ProtocolAttribute.ATTR_DRIVERNAME, EXADriver.getEXADriverName());

		// worker token
		if (workerToken != 0) {
			putAttribute(result, ProtocolAttribute.ATTR_PARALLEL_TOKEN, workerToken);
		}

		putAttribute(result, ProtocolAttribute.ATTR_LANGUAGE, java.util.Locale.getDefault().getLanguage());

		putAttribute(result, ProtocolAttribute.ATTR_RELEASE_VERSION, EXADriver.getVersionInfo());

		// The client name is stored in clientInfo and then put twice under the same id, so the raw
		// parameter value is the one sent.
		String attr = connectionParam.getProperty("clientname", defaultClientName);
		setClientInfoBase("clientname", attr, false);
		putAttribute(result, ProtocolAttribute.ATTR_CLIENTNAME, getClientInfo("clientname"));
		putAttribute(result, ProtocolAttribute.ATTR_CLIENTNAME, attr);

		attr = connectionParam.getProperty("clientversion", "unknown");
		putAttribute(result, ProtocolAttribute.ATTR_CLIENTVERSION, attr);

		// authentication method
		attr = connectionParam.getProperty("authmethod", null);
		// The authentication method is sent only from protocol 18 on.
		if (getActiveProtocolVersion() >= 18 && attr != null) {
			putAttribute(result, ProtocolAttribute.ATTR_AUTH_METHOD, attr);
		}

		// OS name, version and architecture are joined with " - ", with placeholder text where a
		// property is missing.
		StringBuffer os = new StringBuffer();
		os.append(System.getProperty("os.name",    "unknown os"));
		os.append(" - ");
		os.append(System.getProperty("os.version", "unknown version"));
		os.append(" - ");
		os.append(System.getProperty("os.arch",    "unknown arch"));
		putAttribute(result, ProtocolAttribute.ATTR_CLIENTOS, os.toString());

		attr = System.getProperty("user.name");
		if (attr != null)
			putAttribute(result, ProtocolAttribute.ATTR_CLIENTOS_USERNAME, attr);

		StringBuffer rtm = new StringBuffer();
		rtm.append(System.getProperty("java.vendor"));
		rtm.append(" - ");
		rtm.append(System.getProperty("java.version"));
		rtm.append(" - ");
		rtm.append(System.getProperty("java.vm.name"));
		rtm.append(" - ");
		rtm.append(System.getProperty("java.vm.info"));
		putAttribute(result, ProtocolAttribute.ATTR_CLIENTRUNTIME, rtm.toString());

		// A worker without a known session takes its session id from the sessionid parameter.
		if (workerToken != 0 && sessionID == -1) {
			String ssid = connectionParam.getProperty("sessionid", null);
			if (ssid != null) {
				sessionID = Long.valueOf(ssid);
			}
		}
		
		// On a first login of a non-worker, only autocommit false is sent, and only when no
		// onconnect SQL is given; otherwise no autocommit attribute is sent.
		if (!reconnect && workerToken == 0) {
			boolean ac = getAutoCommit();
			String onConnect = getParameter("onconnect");
			
			ProtocolAttribute autocommitAttr = new ProtocolAttribute( ProtocolAttribute.ATTR_AUTOCOMMIT.id );
			
			if( ! ac && (null == onConnect || onConnect.equals("")) ) {
				autocommitAttr.value = false;
				result.put( autocommitAttr.id, autocommitAttr );
			}
		} else {

			// Reconnects and workers send the known session id. A non-worker reconnect without one
			// fails, because the session cannot be restored.
			if (-1 == sessionID && workerToken == 0) {
				throw new SQLException(Translator.Connection_was_lost_and_reconnect_could_not_restore_the_session());
			} else if (sessionID != -1) {
				putAttribute(result, ProtocolAttribute.ATTR_SESSIONID, sessionID);
			}
			
		}
	
		if( isSuperConnection() ) {
			putAttribute( result, ProtocolAttribute.ATTR_SUPER_CONNECTION, true );
		}
		
		if( -1 != feedbackInterval ) {
			putAttribute( result, ProtocolAttribute.ATTR_FEEDBACK_INTERVAL, feedbackInterval );
		}
		
		// Re-read with -1 meaning absent: only an explicit value is sent, and when the key is
		// absent queryTimeout becomes 0.
		queryTimeout = getIntParameter("querytimeout", -1);
		
		if( -1 != queryTimeout ) {
			putAttribute( result, ProtocolAttribute.ATTR_QUERY_TIMEOUT, queryTimeout );
		} else {
			queryTimeout = 0;
		}
		//restore session
		if( _attribs != null) {
			 // Restored attributes are merged last, so they override every default set above.
			 result.putAll(_attribs);
		}
		return result;
	}
	
	private void setClientInfoBase(String name, String value, boolean setInDb) throws SQLClientInfoException {
		// Only clientname and clientversion are kept; other names are logged and ignored. With
		// setInDb the value is also sent to the server, and a failure there is wrapped in
		// SQLClientInfoException with the original as its cause.
		switch(name) {
			case "clientname":
				clientInfo.setProperty(name,value);
				if(setInDb) {
					try {
						setClientName(value);
					} catch (SQLException ex) {
						SQLClientInfoException clientEx = new SQLClientInfoException();
						clientEx.initCause(ex);
						throw clientEx;
					}
				}
				break;
			case "clientversion":
				clientInfo.setProperty(name,value);
				if(setInDb) {
					try {
						setClientVersion(value);
					} catch (SQLException ex) {
						SQLClientInfoException clientEx = new SQLClientInfoException();
						clientEx.initCause(ex);
						throw clientEx;
					}
				}
				break;
			default:
				log("[ERROR] Client info (" + name + " -> \"" + value + "\") not known. ");
				break;
		}	
	}
	
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		setClientInfoBase(name, value, true);
	}
	
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// Properties are applied one at a time, so a server failure stops the loop with the
		// earlier ones already set.
		Enumeration names = properties.propertyNames();
		while(names.hasMoreElements()) {
			String propName = (String) names.nextElement();
			setClientInfo(propName, properties.getProperty(propName));
		}
	}
	
	public String getClientInfo(String name) throws SQLException {
		return clientInfo.getProperty(name);
	}
	
	public Properties getClientInfo() throws SQLException {
		// Returns the field itself, so changes the caller makes show up in later getClientInfo
		// calls.
		return clientInfo;
	}

	private int[] workerPorts = null;

	public int[] GetWorkerPorts() {
		// Logs the ports joined by ", " before returning the array; it stays null until
		// EnterParallel fills it.
		String dbg = "";
		if (null != workerPorts) {
			for (int i = 0; i < workerPorts.length; i++) {
				dbg = dbg + workerPorts[i] + (i == workerPorts.length - 1 ? "" : ", ");
			}
		}
		log("GetWorkerPorts() - " + dbg);
		return workerPorts;
	}

	private String[] workerHosts = null;
	private String[] availableWorkerHosts = null;

	public String[] GetWorkerHosts() {
		String dbg = "";
		if (null != workerHosts) {
			for (int i = 0; i < workerHosts.length; i++) {
				dbg = dbg + workerHosts[i] + (i == workerHosts.length - 1 ? "" : ", ");
			}
		}
		log("GetWorkerHosts() - " + dbg);
		return workerHosts;
	}

	public String[] GetAvailableWorkerHosts() {
		String dbg = "";
		if (null != availableWorkerHosts) {
			for (int i = 0; i < availableWorkerHosts.length; i++) {
				dbg = dbg + availableWorkerHosts[i] + (i == availableWorkerHosts.length - 1 ? "" : ", ");
			}
		}
		log("GetAvailableWorkerHosts() - " + dbg);
		return availableWorkerHosts;
	}
	
	public long GetWorkerToken() {
		return workerToken;
	}
	
	private boolean commandWasEnterParallel = false;
	
	public synchronized int EnterParallel(int maxWorkers) throws SQLException {
		log("EnterParallel(" + maxWorkers + ")");
		CheckDisconnected();
		try {
			// The flag makes CommOp.op treat a reply body that starts with byte 5 as the answer
			// rather than as status feedback; the finally block clears it on every exit.
			commandWasEnterParallel = true;
			int nWorkers = 0;
			ExecutionStatus execStatus = new ExecutionStatus();
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			EXAOutputStream os = new EXAOutputStream(bas, (EXAConnection)this);
			try {
				// Request body: the requested worker count, then the byte length and bytes of the
				// server IP address in the connection encoding.
				os.writeInt(maxWorkers);
				String ip = exaServer.getHostAddress();
				os.writeInt(ip.getBytes(connection.getEncoding()).length);
				os.write(ip.getBytes(connection.getEncoding()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
			byte[] to_send = bas.toByteArray();

			// Sent with mode 30. The reply holds the worker count and the worker token, then for
			// each worker a port, a name length and the name bytes in UTF-8.
			byte[] res = communication(to_send, to_send != null ? to_send.length : 0, (byte) 30, execStatus, null);
			EXAInputStream is = new EXAInputStream(res, (EXAConnection)this);

			try {
				int available = (res != null) ? res.length : 0;
				nWorkers = is.readInt();
				// Counts and lengths are checked against the reply size before arrays are
				// allocated; for example, a count of 1000000 in a 40-byte reply throws.
				if (nWorkers < 0 || nWorkers > available) {
					throw new SQLException("Invalid number of workers received from server: " + nWorkers);
				}
				workerToken = is.readLong();
				workerPorts = new int[nWorkers];
				workerHosts = new String[nWorkers];
				for (int i = 0;  i < nWorkers; i++) {
					workerPorts[i] = is.readInt();
					int hostLen = is.readInt();
					if (hostLen < 0 || hostLen > available) {
						throw new SQLException("Invalid host name length received from server: " + hostLen);
					}
					byte[] hostNameBytes = new byte[hostLen];
					is.read(hostNameBytes);
					workerHosts[i] = new String(hostNameBytes, StandardCharsets.UTF_8);
				}
				return nWorkers;			
			} catch(IOException e) {
				throw new SQLException(e.getMessage());
			}
		} finally {
			commandWasEnterParallel = false;
		}
	}

	public synchronized int RequestParallelConnections(int maxWorkers) throws SQLException {
		log("Request Parallel Connections(" + maxWorkers + ")");
		CheckDisconnected();
		// Needs protocol 20 or later, as IsRequestParallelConnectionsSupported checks.
		if (!IsRequestParallelConnectionsSupported()) {
			log("Request Parallel Connections is not supported. Please use EnterParallel.");
			throw new SQLException("Request Parallel Connections is not supported. Please use EnterParallel.");
		}
		try {
			commandWasEnterParallel = true;
			int nWorkers = 0;
			ExecutionStatus execStatus = new ExecutionStatus();
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			EXAOutputStream os = new EXAOutputStream(bas, (EXAConnection)this);
			try {
				os.writeInt(maxWorkers);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}

			byte[] to_send = bas.toByteArray();
			// A mode 29 request carrying only the requested worker count; the reply holds the
			// granted count and the worker token.
			byte[] res = communication(to_send, to_send != null ? to_send.length : 0, (byte) 29, 0, execStatus, null);

			EXAInputStream is = new EXAInputStream(res, (EXAConnection) this);
			try {
				Vector<String> ips = new Vector<String>();

				// Collects host:port for every IPv4 address of every cluster node; IPv6 and other
				// addresses, as well as unknown hosts, are only logged.
				for (int i = 0; i < clusterNodes.size(); i++) {
					String currentHostName = ((ClusterNode) clusterNodes.get(i)).GetHost();
					int currentHostPort = ((ClusterNode) clusterNodes.get(i)).GetPort();
					try {
						InetAddress[] expandedHosts = InetAddress.getAllByName(currentHostName);
						for (InetAddress ip : expandedHosts) {
							if (ip instanceof Inet4Address) {
								ips.add(ip.getHostAddress() + ":" + currentHostPort);
							} else if (ip instanceof Inet6Address) {
								log("IPv6 Address: " + ip.getHostAddress());
							} else {
								log("Not an valid IP Address (" + ip.getHostAddress() + ")");
							}
						}
					} catch (UnknownHostException uhex) {
						log(Translator.Unknown_host_name() + uhex.getMessage());
					}
				}
				nWorkers = is.readInt();
				if (nWorkers < 0) {
					throw new SQLException("Invalid number of workers received from server: " + nWorkers);
				}
				// At least one IPv4 address is needed per granted worker.
				if (ips.size() < nWorkers) {
					log("Insufficient Hosts are provided. Required Hosts: " + nWorkers + ", Provided Hosts: " + ips.size());
					throw new SQLException("Insufficient Hosts are provided. Required Hosts: " + nWorkers + ", Provided Hosts: " + ips.size() );
				}
				workerToken = is.readLong();

				// Each worker gets its own address first, followed by all surplus addresses. For
				// example, addresses A, B, C, D with 2 workers give "A,C,D" and "B,C,D".
				availableWorkerHosts = new String[nWorkers];
				for (int i = 0; i < nWorkers; i++) {
					StringBuilder consHostname = new StringBuilder(ips.get(i));  
					for (int j = nWorkers; j < ips.size(); j++) {
						consHostname.append(",").append(ips.get(j));
					}
					availableWorkerHosts[i] = consHostname.toString(); 
				}

				return nWorkers;
			} catch (IOException e) {
				throw new SQLException(e.getMessage());
			}
		} finally {
			commandWasEnterParallel = false;
		}
	}

	public boolean IsRequestParallelConnectionsSupported() {
		return getActiveProtocolVersion() >= 20;
	}

	public synchronized ResultSet DescribeResult(int handle) throws SQLException {
		log("DescribeResult(" + handle + ")");
		CheckDisconnected();
		ExecutionStatus execStatus = new ExecutionStatus();
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(bas, connection);
		try {
			os.writeInt(handle);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}

		// Sent with mode 31 and the handle as body; the schema-changed flag is then cleared. The
		// first result is thrown if it is an error and otherwise returned as a result set; with no
		// results the method returns null.
		EXAResult[] results = connection.communication_resultset(bas.toByteArray(), (byte) 31, execStatus, null);
		connection.metadataAcquired();
		if (results != null && results.length > 0) {
			if (results[0] instanceof EXASQLException) {
				throw ((EXASQLException) results[0]).getSQLExceptionIntern(connection);
			} else {
				return (EXAResultSet) results[0];
			}
		}
		return null;
	}

	public String getKerberosUserName() {
		return kerberosUserName;
	}
	
	public String getKerberosHostName() {
		return kerberosHostName;
	}

	public String getKerberosTargetNameSSPI() {
		// Chooses the SSPI target in this order: the explicit Kerberos target; "svc/h@R" when host
		// and realm are both known; the bare service when neither is known; "svc/h" with the host
		// only; "svc/@R" with the realm only.
		String ret = null;
		if (null != kerberosTargetName) {
			ret = kerberosTargetName;
 			}
		else if (null != kerberosHostName && null != kerberosRealm) {
			ret = kerberosServiceName + "/" + kerberosHostName + "@" + kerberosRealm;
 			}
		else if (null == kerberosHostName && null == kerberosRealm) {
			ret = kerberosServiceName;
 			}
		else if (null != kerberosHostName) {
			ret = kerberosServiceName + "/" + kerberosHostName;
 			}
		else {
			ret = kerberosServiceName + "/@" + kerberosRealm;
		}
		log("getKerberosTargetNameSSPI: " + ret);
		return ret;
	}

	public String getKerberosTargetNameGSS() {
		String ret = null;
		// Uses the explicit target, or else service@host, for example "svc@h"; a missing host
		// shows as "null".
		if (null != kerberosTargetName) {
			ret = kerberosTargetName;
			}
		else {
			ret = kerberosServiceName + "@" + kerberosHostName;
		}
		log("getKerberosTargetNameGSS: " + ret);
		return ret;
	}

	void UseSSPI() throws java.io.IOException, SQLException {
	}

	/**
	 * Socket creation comes from the base class methods used in connectAndLogin; the custom-socket
	 * hook of this subclass returns null.
	 */
	private class EXASocketFactoryInstance extends EXASocketFactory {
		@Override
		public java.net.Socket createCustomSocket(java.net.InetAddress host,
													int port, int timeout) {
			return null;
		}
	}
			
	public void SetSocketTimeout(int timeout) throws SocketException {
		// Without a socket nothing is applied, and GetSocketTimeout reports -1.
		if (null != csocket) {
			csocket.setSoTimeout(timeout);
		}
	}
	
	public int GetSocketTimeout() throws SocketException {
		if (null != csocket) {
			return csocket.getSoTimeout();
		}
		return -1;
	}
	
	private void connectAndLogin( boolean reconnect, InetAddress host, int port, HashMap _attribs /* Restored session attributes */) throws Exception, SQLException {
		// Index 1 of the stack trace is this method, and its name prefixes the log lines.
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		String methodName = ste[1].getMethodName();

		boolean successfull = true;

		log(methodName + "(" + reconnect + ", " + host.getHostAddress() + ", " + port + ")");
		
		// The login body is built in memory first: protocol version, the current date as an int,
		// then every default attribute.
		ByteArrayOutputStream outMsg = new ByteArrayOutputStream(); // We put the login header here
		EXAOutputStream to_msg = new EXAOutputStream(outMsg, (EXAConnection)this);
		
		to_msg.writeInt(getActiveProtocolVersion()); 
		
		SimpleDate protocolDate = new SimpleDate();
		protocolDate.fromCalendar(Calendar.getInstance());
		to_msg.writeInt(protocolDate.toInt());

		HashMap attributes = setDefaultAttributes(reconnect, _attribs);
		
		Iterator it = attributes.values().iterator();
		while (it.hasNext()) {
			ProtocolAttribute attr = (ProtocolAttribute)it.next();
			to_msg.writeAttribute(attr);
		}		
		
		to_msg.flush();

		// Without a password only a Kerberos login may go on; setupConnection turns this
		// IOException into ConnectFailed.
		if (password == null && !kerberosLogin)
			throw new java.io.IOException(com.fenrovik.jdbc.Translator.Password_is_null_connect_aborted());
	
		try {
			// A socket left over from an earlier attempt is treated as an error.
			if (csocket != null) {
				throw new SQLException("Socket connection broken.");
			}
			
			// A custom factory class is loaded by name and built either with a no-argument
			// constructor or with one that takes socketfactoryarg. EXASocketFactory subclasses
			// receive the host timeout; plain SocketFactory ones do not.
			if (null != socketFactory) {
				log(methodName + " - create custom socket from factory: " + socketFactory + " (" + host.getHostAddress() + ", " + port + ", " + hostTimeout + " MS)");
				Class<?> socketFactoryClass = null;
				try {
					socketFactoryClass = Class.forName(socketFactory);
				} catch (ClassNotFoundException e) {
					throw e;
				}
				if (null == socketFactoryClass) {
					throw new ClassNotFoundException("Not found: " + socketFactory);
				}
				if (null == socketFactoryArg) {
					if (EXASocketFactory.class.isAssignableFrom(socketFactoryClass)) {
						EXASocketFactory esf = (EXASocketFactory) socketFactoryClass.getDeclaredConstructor().newInstance();
						csocket = esf.createCustomSocket(host, port, hostTimeout);
					} else {
						csocket = ((SocketFactory)socketFactoryClass.getDeclaredConstructor().newInstance()).createSocket(host, port);
					}
				} else {
					Class cArg[] = new Class[1];
					cArg[0] = java.lang.String.class;
					// A missing String constructor ends in NoSuchMethodException, which is
					// reported below as ConnectFailed.
					Constructor ct = socketFactoryClass.getConstructor(cArg);
					if (null == ct) {
						throw new ConnectFailed("Cannot find a constructor for the custom socket factory "
								+ socketFactoryClass.getName() + " with an argument of type String.");
					}
					if (EXASocketFactory.class.isAssignableFrom(socketFactoryClass)) {
						EXASocketFactory esf =
							(EXASocketFactory) ct.newInstance(socketFactoryArg);
						csocket = esf.createCustomSocket(host, port, hostTimeout);
					} else {
						SocketFactory sf =
							(SocketFactory) ct.newInstance(socketFactoryArg);
						csocket = sf.createSocket(host, port);
					}
				}
				// After a custom factory, encryption counts as on exactly when the factory
				// returned a TLS socket, and legacy encryption is switched off.
				encryptionEnabled = csocket instanceof SSLSocket;
				useLegacyEncryption = false;
			} else {
				// The default path builds a TLS 1.2 socket with the optional keystore, the
				// fingerprint and the validation flag. With encryption off or legacy encryption
				// requested, a plain socket is made instead. Certificates are listed once per
				// connect.
				if (encryptionEnabled && !useLegacyEncryption) {
					if (keystorepath != null) {
						keyStore = loadKeystore(keystoretype, keystorepath, keystorePassword);
					}
					if (!certificatePrinted) {
						listCertificates(keyStore);
						certificatePrinted = true;
					}
					log(methodName + " - createTLSSocket(" + host.getHostAddress() + ", " + port + ", " + hostTimeout + " MS)");
					csocket = new EXASocketFactoryInstance()
							.createSSLSocket(connectionParam, keyStore, host, port, "TLS", "TLSv1.2", exaFingerprint, validateServerCertificate, hostTimeout);
				}
				if (useLegacyEncryption || !encryptionEnabled) {
					log(methodName + " - createSocket(" + host.getHostAddress() + ", " + port + ", " + hostTimeout + " MS)");
					csocket = new EXASocketFactoryInstance().createSocket(host, port, hostTimeout);
				}
                // Reached when neither branch produced a socket.
                if (csocket == null) {
                    throw new SQLException("Invalid encryption settings requested in the connection string. encryption:" +
                            encryptionEnabled + " validateservercertificate: " + validateServerCertificate +
                            ", useLegacyEncryption:" + useLegacyEncryption);
                }
			} 
			// Keep-alive is enabled, and the login timeout becomes the socket read timeout for the
			// login exchange.
			csocket.setKeepAlive(true);
			SetSocketTimeout(loginTimeout);

		} catch (java.lang.InstantiationException e1) {
			// Factory and socket errors become ConnectFailed. Keystore errors pass through
			// unchanged, so setupConnection wraps them with their prefixed message intact.
			log(methodName + " - got an exception: InstantiationException: " + e1.getMessage());
			throw new ConnectFailed("Socket factory failure: " + e1.toString());
		} catch (java.lang.NoSuchMethodException e2) {
			log(methodName + " - got an exception: NoSuchMethodException: " + e2.getMessage());
			throw new ConnectFailed("Socket factory constructor not found: " + e2.toString());
		} catch (KeyStoreException e3) {
			log(methodName + " - got an exception: KeyStoreException: " + e3.getMessage());
			throw e3;
		} catch (Exception e4){
			log(methodName + " - got an exception: " + e4.getClass().getCanonicalName() + ": " + e4.getMessage());
			throw new ConnectFailed(e4.toString());
		} 

		log(methodName + " - creating socket connection");

		// Both streams are wrapped so that a cipher can be installed later; SetEncryptor is called
		// only after the second login reply.
		from_database = new EncryptedInputStream(new BufferedInputStream(csocket.getInputStream()));
		to_database = new EXAOutputStream(new EncryptedOutputStream(csocket.getOutputStream()), (EXAConnection)this);

		// First frame: a fixed int, the body length, then the body built above.
		to_database.writeInt(17961473);
		to_database.writeInt(outMsg.size());
		to_database.write(outMsg.toByteArray());

		try {
			to_database.flush(); 
		} catch (Exception ex) {
			log(methodName + " - to_database.flush() - got an exception: "
					+ ex.getClass().getCanonicalName() + ": "
					+ ex.getMessage());
			throw ex;
		}

		if (csocket instanceof SSLSocket) {
			log(methodName + " - SSLSocket created");
		} else {
			log(methodName + " - Socket created");
		}

		// The first reply header supplies the public key, random phrase, session id and protocol
		// version through updateSessionAttributes, and its body is checked for a server error.
		lastHeader = new Header((EXAConnection)this, debug, getNextSerialNumber());
		((EncryptedInputStream)from_database).SetMemoryStream(lastHeader.read_from(from_database, null, loginTimeout));
		// Both the first and second replies use loginTimeout as the read limit.
		Vector attribs = lastHeader.getAttributes();

		 //update the session context - we will need it to build the response
		 updateSessionAttributes(attribs);

		if (lastHeader.getSize() > 0) {
			byte [] bytes = new byte [ lastHeader.getSize() ];
			from_database.read( bytes );
			EXAResult[] results = processMessageBody(bytes);
			if (results != null) {
				for (int i = 0; i < results.length; i++) {
					if (results[i] instanceof EXASQLException) {
						throw ExceptionFactory.createSQLException((EXASQLException)results[i], (EXAConnection)this);
					}
				}
			}
		}

		// The final login type is decided here: when it is not specified and the OS is Windows,
		// SSPI is used; every other case ends as GSSAPI.
		if (kerberosLoginType == notSpecified && System.getProperty("os.name").startsWith("Windows")) {
			kerberosLoginType = useSSPI;
		} else {
			kerberosLoginType = useGSSAPI;
		}

		// Kerberos settings are written into JVM-wide system properties, so they affect every
		// Kerberos user in the process.
		if (kerberosLogin) {
			if (null != kerberosConfigFile) {
				System.setProperty("java.security.krb5.conf", kerberosConfigFile);
			}
			log(" System.setProperty(java.security.krb5.conf): " +
					System.getProperties().getProperty("java.security.krb5.conf"));

			if (null != kerberosRealm) {
				System.setProperty("java.security.krb5.realm", kerberosRealm);
			}
			log(" System.setProperty(java.security.krb5.realm): " +
					System.getProperties().getProperty("java.security.krb5.realm"));

			try {
				switch (kerberosLoginType) {
				case useSSPI:
					UseSSPI();
					break;
				case useGSSAPI:
					// For GSS, credentials may come from outside the Subject, and the principal
					// user@realm is set when both parts are known; any failure becomes SQL state
					// 28900.
					System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
					if (null != kerberosUserName && null != kerberosRealm) {
						System.setProperty("sun.security.krb5.principal", kerberosUserName + "@" + kerberosRealm);
					}
					GSSAuthentication.authenticate((EXAConnection)this, false);
					break;
				}
			} catch (Exception ex) {
				throw new SQLInvalidAuthorizationSpecException(ex.getMessage(), "28900" );
			}
		}

		log(methodName + " - encrypt password");
						
		// The password and the stream keys are encoded with the public key and random phrase from
		// the first reply.
		RSA_encoder encoder = new RSA_encoder();
		encoder.SetPublicKey(publicKey);

		ProtocolAttribute attrPwd = null;

		// Workers skip the password on protocol 19 or older, or when no session id is known.
		boolean isLoginCredentialsRequired = !this.kerberosLogin;
		if (isLoginCredentialsRequired && workerToken != 0) {
			if (getActiveProtocolVersion() <= 19 || sessionID <= 0L) {
				isLoginCredentialsRequired = false;
			}
		}
		if (isLoginCredentialsRequired) {
			// A password shorter than the random phrase is padded: password bytes, a zero byte,
			// then random bytes. For example, a 32-byte phrase and a 10-character password give 20
			// padding bytes and a 31-byte buffer.
			int passwordPaddingLength = randomPhrase.length - password.length() - 2;
			if (passwordPaddingLength > 0) {
				// pad the password up to the length of the random phrase
				StreamEncoder chachaEncoder = new ChaCha20_encoder();
				byte[] passwordPadding = chachaEncoder.getRandomKey("vuu3jqq08otj0zn1k5jq6".getBytes(getEncoding()), passwordPaddingLength);

				ByteArrayOutputStream paddedPassword = new ByteArrayOutputStream();
				paddedPassword.write(password.getBytes(encoding));
				paddedPassword.write(0);
				paddedPassword.write(passwordPadding);
				byte[] passwordBinary = paddedPassword.toByteArray();
				encodedPwd = encoder.EncodePwd(passwordBinary, randomPhrase);

			} else {
				byte[] passwordBinary = password.getBytes(encoding);
				encodedPwd = encoder.EncodePwd(passwordBinary, randomPhrase);
			}

			attrPwd = new ProtocolAttribute( ProtocolAttribute.ATTR_ENCODED_PASSWORD.id );
			attrPwd.value = encodedPwd;
			attrPwd.binaryLength = encodedPwd.length;
		}

		// initialize encryption (RC4 or ChaCha20)
		byte[] encodedSendKey = null;
		byte[] encodedReceiveKey = null;

		// Stream encryption is used only when encryption is on over a non-TLS socket: ChaCha20
		// from protocol 14, RC4 below. The keys are set in the encryptor now and sent to the
		// server encoded.
		if (encryptionEnabled && !(csocket instanceof SSLSocket)) {
			byte[] sendKey = null;
			byte[] receiveKey = null;

			if (getActiveProtocolVersion() >= 14) {
 				encryptor = new ChaCha20_encoder();
				sendKey = encryptor.getRandomKey("xewd9j439cnr4urdu4ru3".getBytes(getEncoding()),
						ChaCha20_encoder.ENCRYPTION_KEY_LEN);
				receiveKey = encryptor.getRandomKey("yrke9ek4yy9kd44dk88".getBytes(getEncoding()),
						ChaCha20_encoder.ENCRYPTION_KEY_LEN);
			} else {
				encryptor = new RC4_encoder();
				sendKey = encryptor.getRandomKey("kmewd9j43239cnre3e324dkurdu4ru3".getBytes(getEncoding()),
						RC4_encoder.ENCRYPTION_KEY_LEN);
				receiveKey = encryptor.getRandomKey("ke32rke9ek4yy9kdxefwfef234d44dk88".getBytes(getEncoding()),
						RC4_encoder.ENCRYPTION_KEY_LEN);
			}
			encryptor.SetKeys(sendKey, receiveKey);
			encodedSendKey = encoder.EncodePwd(sendKey, this.randomPhrase);
			encodedReceiveKey = encoder.EncodePwd(receiveKey, this.randomPhrase);
		}
		
		/* SnapshotTransactions: 0=Disable, 1=Enable, 2=dontSet */
		int snapshotTransInt = getIntParameter("snapshottransactions", 2);
		// A snapshottransactions value of 0 or 1 sends the attribute from protocol 14 on; 2 or any
		// other value leaves the session default.
		ProtocolAttribute snapshotTransactionsAttr = null;
		if ((0 == snapshotTransInt || 1 == snapshotTransInt) && getActiveProtocolVersion() >= 14) {
			snapshotTransactionsAttr =
				new ProtocolAttribute(ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
			snapshotTransactionsAttr.value = (1 == snapshotTransInt);
			snapshotTransactionsAttr.binaryLength = 1;
		}

		if (encryptionEnabled && !(csocket instanceof SSLSocket)) {
			ProtocolAttribute attrSendKey = new ProtocolAttribute( ProtocolAttribute.ATTR_CLIENT_SEND_KEY.id );
			attrSendKey.value = encodedSendKey;
			attrSendKey.binaryLength = encodedSendKey.length;

			ProtocolAttribute attrReceiveKey = new ProtocolAttribute( ProtocolAttribute.ATTR_CLIENT_RECEIVE_KEY.id );
			attrReceiveKey.value = encodedReceiveKey;
			attrReceiveKey.binaryLength = encodedReceiveKey.length;

			ProtocolAttribute attrKeyLen = new ProtocolAttribute(ProtocolAttribute.ATTR_CLIENT_KEYS_LEN.id);
			if (encryptor instanceof ChaCha20_encoder) {
				attrKeyLen.value = ChaCha20_encoder.ENCRYPTION_KEY_LEN;
			} else if (encryptor instanceof RC4_encoder) {
				attrKeyLen.value = RC4_encoder.ENCRYPTION_KEY_LEN;
			} else {
				throw new IOException("Unknown encryption class");
			}
			attrKeyLen.binaryLength = 4;

			// The same total is written as the frame length and again after the attribute count.
			// Binary attributes count their length plus 6, the one-byte snapshot flag plus 2, and
			// the 4-byte key length plus 2. For example, 256-byte password and keys plus the flag
			// give 262 × 3 + 6 + 3 = 795.
			to_database.writeInt(6 + ((null != attrPwd)? attrPwd.binaryLength + 6 : 0)
				  					  + attrSendKey.binaryLength + 6
										  + attrReceiveKey.binaryLength
										  + 2 + attrKeyLen.binaryLength 
										  + ((null != snapshotTransactionsAttr) ?
												  snapshotTransactionsAttr.binaryLength + 2 : 0));
			// Written in order: mode byte 35, the next serial number, the attribute count (4, plus
			// 1 for snapshot), the size again and a zero, then the attributes.
			to_database.write(35);
			to_database.writeInt(getNextSerialNumber());
			to_database.writeInt(4 +  ((null != snapshotTransactionsAttr) ? 1 : 0));
			to_database.writeInt(6 + ((null != attrPwd)? attrPwd.binaryLength + 6 : 0)
												  + attrSendKey.binaryLength + 6
					  + attrReceiveKey.binaryLength
					  + 2 + attrKeyLen.binaryLength 
					  + ((null != snapshotTransactionsAttr) ?
							  snapshotTransactionsAttr.binaryLength + 2 : 0));
			to_database.writeInt(0);

			if (null != snapshotTransactionsAttr) {
				to_database.writeAttribute(snapshotTransactionsAttr);
			}
			if (null != attrPwd) {
				to_database.writeAttribute(attrPwd);
			}
			to_database.writeAttribute(attrSendKey);
			to_database.writeAttribute(attrReceiveKey);
			to_database.writeAttribute(attrKeyLen);
		} else {
			// Without stream encryption only the password and snapshot attributes follow; for
			// example, a 256-byte password plus the flag gives 262 + 3 = 265 bytes and a count of
			// 2.
			to_database.writeInt(((null != attrPwd) ? attrPwd.binaryLength + 6 : 0)
				  					  	  	  	  + ((null != snapshotTransactionsAttr) ?
				  					  	  	  		  snapshotTransactionsAttr.binaryLength + 2 : 0));
			to_database.write(35);
			to_database.writeInt(getNextSerialNumber());
			to_database.writeInt(((null != attrPwd) ? 1 : 0) + ((null != snapshotTransactionsAttr) ? 1 : 0));
			to_database.writeInt(((null != attrPwd) ? attrPwd.binaryLength + 6 : 0)
												  + ((null != snapshotTransactionsAttr) ?
													  snapshotTransactionsAttr.binaryLength + 2 : 0));
			to_database.writeInt(0);
			
			if (null != snapshotTransactionsAttr) {
				to_database.writeAttribute(snapshotTransactionsAttr);
			}
			if (null != attrPwd) {
				to_database.writeAttribute(attrPwd);
			}
		}
		to_database.flush();

		log(methodName + " - read answer");

		// The second reply completes the login and carries the session settings.
		lastHeader = new Header((EXAConnection)this, debug, getNextSerialNumber());
		((EncryptedInputStream)from_database).SetMemoryStream(lastHeader.read_from( from_database, null, loginTimeout));

		// On a first login the formats get defaults before the reply attributes can override them.
		if (!reconnect) {
			dateFormat = "YYYY-MM-DD";
			timestampFormat = "YYYY-MM-DD HH:MI:SS.FF3"; 
			numericCharacters = ".,";
		}
		attribs = lastHeader.getAttributes();

		//update the session context - we will need it to build the response
		updateSessionAttributes(attribs);

		try {
			if( lastHeader.getSize() > 0 ) {
				byte[] bytes = new byte [ lastHeader.getSize() ];
				from_database.read( bytes );

				EXAResult[] results = processMessageBody(bytes);
				if (results != null) {
					for (int i = 0; i < results.length; i++) {
						if (results[i] instanceof EXASQLException) {
							throw ExceptionFactory.createSQLException((EXASQLException)results[i], (EXAConnection)this);
						}
					}
				}
			}
		} catch (RollbackException rex) {
			// On a rollback error the cipher is still installed (protocol 12 and up) and the
			// attributes are fetched before the exception is rethrown.
			log(methodName + " - got an exception: RollbackException: " + rex.getMessage());
			if (getActiveProtocolVersion() >= 12) {
				if (encryptionEnabled && !(csocket instanceof SSLSocket))  {
					to_database.SetEncryptor(encryptor);
					((EncryptedInputStream)from_database).SetEncryptor(encryptor);
				}	
				getAttributes();
				updateSessionAttributes(attribs);							
			}
			throw rex;
		}
		
		// From here on both streams use the cipher, so it must be in place before getAttributes
		// sends the next message.
		if (encryptionEnabled && !(csocket instanceof SSLSocket)) {
			to_database.SetEncryptor(encryptor);
			((EncryptedInputStream)from_database).SetEncryptor(encryptor);
		}

		getAttributes();
		updateSessionAttributes(attribs);							

		// For server releases that MustUseLegacyEncryption lists, the connection is closed and
		// logs in again once with legacyencryption=1; the useLegacyEncryption check stops a second
		// round.
		if (!useLegacyEncryption && MustUseLegacyEncryption()) {
			useLegacyEncryption = true;
			connectionParam.setProperty("legacyencryption", "1");
			close();
			wasDisconnected = false;
			reconnectCount = 0;
			connectAndLogin(reconnect, host, port, _attribs);
			return;
		}
	}

	/**
	 * @return TRUE if SSL socket has been successfully created, FALSE otherwise
	 */
	public boolean usingSSLSocket() {
		return (csocket instanceof SSLSocket);
	}

	private String toHexStr( byte[] b ) {
		StringBuilder sb = new StringBuilder();
		  for(int i=0;i< b.length; i++)
		    sb.append(String.format("%02x", b[i]));
		return sb.toString();
	}
	/**
	 * Set the current working schema.
	 * @param schema Schema name, if such a schema exists in the database.
	 * @exception java.sql.SQLException
	 */
	public synchronized void setSchema(String schema) throws SQLException {
		// From protocol 14 a schema is set through an attribute. Older protocols, and null for
		// closing, run "open schema X" or "close schema" with mode 12. getSchema then reloads the
		// session attributes so currentSchema and the listeners follow the server.
		log("EXAConnection.setSchema(" + schema + ") protocolVersion=" + getActiveProtocolVersion());
		CheckDisconnected();
		
		if (getActiveProtocolVersion() >= 14 && schema != null) {
			ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_CURRENT_SCHEMA.id );
			attr.value = schema;
			ProtocolAttribute[] attribs = new ProtocolAttribute[1];
			attribs[0] = attr;
			try {
				setAttributes(attribs);
			} catch (java.io.IOException e) {
				log("EXAConnection.setSchema(): caught IOException: " + e);
				throw new ConnectionLost(e.toString(), getSessionID());
			} catch (SQLException se) {
				log("EXAConnection.setSchema(): caught SQLException: " + se);
				throw se;
			}
		} else {
			String sql = null;
			if (schema == null) {
				sql = "close schema";
			} else {
				sql = "open schema " + schema;
			}

			EXAResult[] results = null;
			ExecutionStatus execStatus = new ExecutionStatus();
			try {
				results = connection.communication_resultset(sql.getBytes(connection.getEncoding()), (byte) 12, execStatus, null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
			if (results != null && results.length > 0) {
				if (results[0] instanceof EXASQLException) {
					throw ((EXASQLException)results[0]).getSQLExceptionIntern(connection);
				}
			}
		}
		getSchema();
	}
	
	/**
	 * Get the current working schema.
	 * @exception java.sql.SQLException
	 */
	public synchronized String getSchema() throws SQLException {
		log("EXAConnection.getSchema()");
		CheckDisconnected();
		
		try {
			// The schema is not read from a reply body: the mode 34 exchange updates currentSchema
			// through updateSessionAttributes in CommOp.op.
			getAttributes();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "HY000");
		}
		log("EXAConnection.getSchema() returns " + getCurrentSchema());
		return getCurrentSchema();
	}

	protected int getNextSerialNumber() {
		// Post-increment: returns the current number, for example 0, and leaves 1 for the next
		// message.
		return lastSerialNumber++;
	}

	public final synchronized byte[] communication(byte[] to_send, byte mode, ExecutionStatus execStatus, ProtocolAttribute[] attribs) throws SQLException {
		byte[] res;

		// A null payload gives size -1, so the lower overload builds no header and only reads a
		// reply.
		executionMode = mode;

		res = communication(to_send, to_send == null ? -1 : to_send.length, mode, execStatus, attribs);

		// If a cancel was started during the exchange, a bodiless mode 37 message is sent and its
		// reply replaces the result.
		if (execStatus.cancelInitiated()) {
			res = communication(null, 0, (byte) 37, execStatus, attribs);
		}

		return res;
	}

	private final synchronized InMessage _communication(OutMessage msg) throws IOException, SQLException {
		// Writes the prepared message, then reads the reply straight from the input stream.
		msg.write_to_and_no_clean(to_database, (EXAConnection)this);
		return new InMessage(debug, from_database, (EXAConnection)this);
	}

	private final synchronized InMessage communication(OutMessage msg) throws IOException, SQLException {
		// Message and reply live in the shared tmpOutMessage and tmpInMessage fields so the
		// anonymous operation given to handle can reach them; synchronized stops calls from
		// overwriting each other.
		this.tmpOutMessage = msg;
		tmpOutMessage.flush();

		handle(new ServerCommunication.RecoverableOperation() {
			public void op() throws SQLException, IOException {
				tmpInMessage = _communication(tmpOutMessage);
			}
		});
		return tmpInMessage;
	}

	protected final synchronized EXAResult[] communication_resultset( byte[] to_send, byte mode, ExecutionStatus execStatus, ProtocolAttribute[] attribs ) throws SQLException {
		return communication_resultset(to_send, mode, 0, execStatus, attribs);
	}

	protected final synchronized EXAResult[] communication_resultset( byte[] to_send, byte mode, int timeout, ExecutionStatus execStatus, ProtocolAttribute[] attribs ) throws SQLException {
		byte[] res;

		executionMode = mode;

		int to_send_len = (null != to_send)? to_send.length : 0;
		
		try {
			log("start communication_resultset(nBytes: " + to_send_len + ", mode: " + mode + ")");
			// Results are parsed with the count in lastHeader, which communication has just set to
			// the reply header; I/O failures become ConnectionLost with the session id.
			res = communication(to_send, to_send != null ? to_send.length : 0, mode, timeout, execStatus, attribs);
			
			if (execStatus.cancelInitiated()) {
				res = communication(null, 0, (byte) 37, timeout, execStatus, attribs);
			}

			return readResults(res, lastHeader.getNumberOfResults());
		} catch (IOException e) {
			log(e);
			throw new ConnectionLost(e.toString(), getSessionID());
		} finally {
			log("end communication_resultset(nBytes: " + to_send_len + ", mode: " + mode + ")");			
		}
	}
	
	/**
	 * Used only during login: flags -1, 0 and 1 yield an error, a row count or a result set, and
	 * any other flag ends with an IOException.
	 */
	private EXAResult[] processMessageBody(byte[] bytes) throws IOException, SQLException {
		if (bytes == null)
			return null;

		EXAInputStream is = new EXAInputStream(bytes, (EXAConnection)this);

		int nr_of_results = lastHeader.getNumberOfResults();
		EXAResult[] results = new EXAResult[nr_of_results];
		for( int i = 0; i < nr_of_results; i++ ) {
			byte flag = is.readByte();
			switch( flag ) {
				case -1:
					results[i] = new EXASQLException(is, debug);  
					break;
				case 0:
					results[i] = new EXARowCount(is, debug);
					break;
				case 1:
					results[i] = dialectFactory.createResultSet(is, (EXAConnection)this, debug);
					break;
				default:
					throw new IOException();		
			}
		}
		return results;
	}


	public final synchronized EXAResult[] communication_vector(java.util.Vector commands, byte mode, ExecutionStatus execStatus, ProtocolAttribute[] attribs) throws SQLException {
		executionMode = mode;
		
		EXAResult[] results = null;

		try {

			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			EXAOutputStream os = new EXAOutputStream(out, (EXAConnection)this);

			// Request body: the number of commands, then each command string; with no commands a
			// header without a body is sent.
			os.writeInt(commands.size());

			for (int i = 0; i < commands.size(); i++) {
				os.writeString( (String)commands.elementAt(i) );
			}

			os.flush();

			if ( commands.size() > 0 ) {
				results = communication_resultset(out.toByteArray(), mode, execStatus, attribs);
			} else {
				results = communication_resultset(null, mode, execStatus, attribs);
			}

			return results;
		} catch (java.io.IOException e) {
			log(e);
			throw new ConnectionLost(e.toString(), getSessionID());
		}
	}

	private EXAResult readSingleResult(EXAInputStream is) throws IOException, SQLException {
		EXAResult result = null;
		// Flags map to an error (-1), a row count (0), a result set (1), a handle (2) and a
		// still-executing result (5). A result set with handle -4 becomes an HY000 error saying no
		// result set was returned; unknown flags raise ProtocolException with the session id.
		byte flag = is.readByte();
		switch( flag ) {
			case -1:
				result = new EXASQLException(is, debug);
				break;
			case 0:
				result = new EXARowCount(is, debug);
				break;
			case 1:
				result = dialectFactory.createResultSet(is, (EXAConnection)this, debug);
				if (-4 == ((EXAResultSet)result).GetHandle()) {
					result = new EXASQLException("HY000", Translator.Query_did_not_return_a_result_set(), debug);
				}
				break;
			case 2:
				result = new EXAHandle(is, debug);
				break;
			case 5:
				result = new EXAStillExecuting(is, debug);
				break;
			default:
				throw new ProtocolException(Translator.Server_returned_unknow_type_of_result()
					+ " (Type: " + flag + ", SessionID: " + getSessionID() + ")"
				);
		}
		return result;
	}

	private  EXAResult[] readResults(byte[] res, int numberOfResults) throws IOException, SQLException, ProtocolException {
		if (res == null) {
			return null;
		}
			
		return readResults(new EXAInputStream(res, (EXAConnection)this), numberOfResults);
	}

	private EXAResult[] readResults(EXAInputStream is, int numberOfResults) throws IOException, SQLException {
		EXAResult[] results =  null; 
		int nr_of_results =  numberOfResults;
		
		log(nr_of_results + " results in message");
		// A count of zero or less gives null, not an empty array.
		if (nr_of_results > 0) {
			results = new EXAResult[nr_of_results];
			for ( int i = 0; i < nr_of_results; i++ )
				results[i] = readSingleResult(is);
		}
		return results;
	}

	private void checkResults(ServerCommunication.InMessage msg) throws ProtocolException, IOException, SQLException { 
		// A missing message throws ProtocolException; otherwise the first error result found is
		// thrown.
		if (null == msg) {
			throw new ProtocolException("Unexpectedly the input message was null, date: "
				+ LocalDateTime.now() + ", Session ID: " + getSessionID());
		}

		EXAResult[] res = readResults(msg.getStream(), msg.getHeader().getNumberOfResults());
		if (null != res) {
			for (int i = 0; i < res.length; i++) {
				if (res[i] instanceof EXASQLException) {
					throw ((EXASQLException)res[i]).getSQLExceptionIntern(connection);
				}
			}
		}
	}

	/**
	 * One request/response cycle: writes the optional header and body, then reads replies until a
	 * final one arrives, leaving the answer in header and inBytes for the caller.
	 */
	private class CommOp implements RecoverableOperation {
		protected Header header;
		protected byte[] outBytes;
		protected byte[] inBytes;
		/**
		 * Passed to Header.read_from for every reply read by this operation.
		 */
		protected int responseTimeout = 0;
		ExecutionStatus execStatus = null;

		protected CommOp() {
			header = null;
			outBytes = null;
			inBytes = null;
		}

		public void op() throws IOException, SQLException {

			if (null != header) {
				header.write_to(to_database);
			}
			if (null != outBytes) {
				to_database.write(outBytes, 0, outBytes.length);
			}

			to_database.flush();

			boolean gotResponse = false;
			// The reply header is created from the request header; the finally block copies its
			// serial number back.
			Header readHeader = new Header(header);
			try {
				while (false == gotResponse) {
					// A pending cancel stops the reading and returns with no body.
					if (null != execStatus && execStatus.mustCancel()) {
						inBytes = null;
						return;
					}
					((EncryptedInputStream)from_database).SetMemoryStream(readHeader.read_from(from_database, execStatus, responseTimeout));

					updateSessionAttributes(readHeader.getAttributes());

					inBytes = readMessageBody(readHeader);

					// Protocol 8 or older takes the first reply as final. Later versions treat a
					// body whose first byte is 5 as status feedback, unless a parallel request is
					// running, and keep reading after it.
					if (getActiveProtocolVersion() <= 8) {
						gotResponse = true;
					} else if ((null != inBytes) && (5 == inBytes[0]) && (!commandWasEnterParallel)) {
						// status feedback from the server while the query is running
						byte[] msgBytes = new byte[inBytes.length - 5];
						// The feedback text starts at offset 5 and is decoded as UTF-8; for
						// example, a 25-byte body yields 20 bytes of text.
						System.arraycopy(inBytes, 5, msgBytes, 0, msgBytes.length);

						String statusMessage = null;
						try {
							statusMessage = new String(msgBytes, StandardCharsets.UTF_8);
							if (statusMessage.length() > 0) {
								execStatus.connection.clientLogExternal(statusMessage);
							}
							// The status tag is matched regardless of case. A queued query that
							// the caller has cancelled closes the socket at once and returns with
							// no body.
							if (statusMessage.toUpperCase(Locale.ENGLISH).contains("<status>EXECUTING</status>".toUpperCase())) {
								connectionStatus = ConnectionStatus.EXECUTING;
							}
							if (statusMessage.toUpperCase(Locale.ENGLISH).contains("<status>QUEUED</status>".toUpperCase())){
								connectionStatus = ConnectionStatus.QUEUED;
							}
							if (connectionStatus.equals(ConnectionStatus.QUEUED) && true == execStatus.isCanceled()) {
								inBytes = null;
								closeAbort(false);
								return;
							}
						} catch (Exception ex) {
							// Any failure while handling the feedback is swallowed, so the read
							// loop continues.
							statusMessage = ConnectionStatus.UNKNOWN;
						}
					} else if ((null != inBytes) && (5 == inBytes[0]) && (!commandWasEnterParallel) ) {
						continue;
					} else {
						gotResponse = true;
					}
				}
			} finally {
				// The request header receives the reply's serial number even when reading fails;
				// on success, header is replaced by the reply header.
				header.setSerialNumber(readHeader.getSerialNumber());
			}
			header = readHeader;
		}
	}

	protected synchronized byte[] communication(byte[] to_send, int size, byte mode, ExecutionStatus execStatus, ProtocolAttribute[] attribs) throws SQLException {
		return communication(to_send, size, mode, 0, execStatus, attribs);
	}

	protected synchronized byte[] communication(byte[] to_send, int size, byte mode, int timeout, ExecutionStatus execStatus, ProtocolAttribute[] attribs) throws SQLException {
		// The request header (next serial number, attributes, size, mode, zero results) is built
		// only when size is 0 or more; -1 means a read-only exchange.
		executionMode = mode;
		
		try {
			CommOp operation = new CommOp();

			operation.execStatus = execStatus;
			operation.execStatus.connection = (EXAConnection)this;
			operation.responseTimeout = timeout;

			if (size >= 0) {
				operation.header = new Header((EXAConnection)this, debug, getNextSerialNumber());
				if (null != attribs) {
					for (int i = 0; i < attribs.length; i++) {
						operation.header.addAttribute(attribs[i]);
					}
				}
				operation.header.setSize(size);
				operation.header.setMode(mode);
				operation.header.setNumberOfResults(0);
			}
			operation.outBytes = to_send;

			handle(operation);

			// op replaced operation.header with the reply header, so lastHeader describes the
			// reply that inBytes came from.
			lastHeader = operation.header;
			return operation.inBytes;
		} catch (IOException e) {
			log(e.toString());
			throw new ConnectionLost(e.toString(), getSessionID());
		}
	}

	private byte[] readMessageBody( Header h ) throws ConnectionException, IOException, ConnectionLost {
		int r;
		byte[] resbuffer = null;
		// Reads exactly the size in the header, looping over partial reads; a size of 0 or less
		// gives null.
		int left = h.getSize();
		int pos = 0;
		if (left > 0) {
			resbuffer = new byte[h.getSize()];

			while (left > 0) {
				r = 0;

				try {
					// End of stream raises ConnectionLost; an interrupted read counts the bytes it
					// did transfer and carries on.
					r = from_database.read(resbuffer, pos, left);
					if (r < 0) {
						throw new ConnectionLost(Translator.Failed_to_read_from_server(), getSessionID());
					}
				} catch (InterruptedIOException io) {
					r = io.bytesTransferred;
				}
				left -= r;
				pos += r;
			}
		}
		return resbuffer;
	}

	public synchronized void rollback() throws SQLException {
		log("rollback", 1);
		
		CheckDisconnected();
		
		log("createStatement to execute rollback");
		Statement st = createStatement();
		st.executeUpdate("/*EXAConnection.rollback()*/ rollback;");
		st.close();
	}
		
	public synchronized void setAutoCommit(boolean autoCommit) throws SQLException {
		log("EXAConnection.setAutoCommit(" + autoCommit + ")");
		
		CheckDisconnected();
		
		// The attribute is sent first, and the parameter that getAutoCommit reads is updated only
		// after the server has accepted it.
		ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_AUTOCOMMIT.id );
		attr.value = autoCommit;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes(attribs);
			connectionParam.put("autocommit", autoCommit ? "1" : "0");
		} catch (IOException e) {
			log("EXAConnection.setAutoCommit(): caught exception: " + e);
			throw new ConnectionLost(Translator.Failed_to_set_autocommit_mode_to() + e.toString(), getSessionID());
		} 
	} 
	
	public synchronized void setClientName(String value) throws SQLException {
		log("EXAConnection.setClientName(" + value + ")");
		
		CheckDisconnected();

		// Client name and version are each sent as a single attribute; an I/O failure surfaces as
		// ConnectionLost.
		ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_CLIENTNAME.id );
		attr.value = value;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes( attribs );
		} catch (IOException e) {
			log("EXAConnection.setClientName(): caught exception: " + e);
			throw new ConnectionLost("Failed to set the client name in the server: "+e.toString(), getSessionID());
		} 
	}
		

	public synchronized void setClientVersion(String value) throws SQLException {
		log("EXAConnection.setClientVersion(" + value + ")");
		
		CheckDisconnected();

		ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_CLIENTVERSION.id );
		attr.value = value;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes(attribs);
		} catch (IOException e) {
			log("EXAConnection.setClientVersion(): caught exception: " + e);
			throw new ConnectionLost("Failed to set the client version in the server: " + e.toString(), getSessionID());
		}
	}
		
		
	public synchronized void SetSnapshotTransactions(boolean useST) throws SQLException {
		log("EXAConnection.useSnpashotTransaction("+useST+")");
		
		CheckDisconnected();
		
		// Below protocol 12 the call only logs and changes nothing.
		if (getActiveProtocolVersion() >= 12) {
			ProtocolAttribute attr = new ProtocolAttribute(ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
			attr.value = useST;
			ProtocolAttribute[] attribs = new ProtocolAttribute[1];
			attribs[0] = attr;
			try {
				setAttributes(attribs);
			} catch (IOException e) {
				log("EXAConnection.useSnpashotTransaction(): caught exception: " + e);	
				throw new ConnectionLost(Translator.Failed_to_set_use_snapshot_transactions_to() + e.toString(), getSessionID());
			}
		} else {
			log("Attribute ATTR_SNAPSHOT_TRANSACTIONS_ENABLED not implemented for protocol V" + getActiveProtocolVersion());
		}
	}
	
	public synchronized void setFeedbackInterval(int sec) throws SQLException {
		log("EXAConnection.setFeedbackInterval(" + sec + ")");
		
		CheckDisconnected();
		
		// Needs protocol 9 or later. The new value is stored before the server is asked, so it
		// stays even if sending fails.
		if (getActiveProtocolVersion() < 9) {
			throw new SQLException(Translator.Failed_to_set_feedback_interval_to()
					+ sec + ". Active protocol version: " + this.getActiveProtocolVersion());
		}

		feedbackInterval = sec;

		ProtocolAttribute attr = new ProtocolAttribute(ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id);
		attr.value = sec;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes(attribs);
		} catch (IOException e) {
			log("EXAConnection.setFeedbackInterval(): caught exception: " + e);	
			throw new ConnectionLost(Translator.Failed_to_set_feedback_interval_to()
					+ sec + ". " + e.toString(), getSessionID());
		}
	}

	public int getFeedbackInterval() {
		// -1 means unset and maps to defaultFeedbackInterval.
		if (-1 == feedbackInterval) {
			return defaultFeedbackInterval;
		} else {
			return feedbackInterval;
		}
	}

	// Returns whether the snapshot transactions mode is used
	public boolean getSnapshotTransactionsEnabled() {
 		return snapshotTransactions;
	}


	public int getExecutionMode() {
		return executionMode;
	}

	public synchronized void setCatalog(String catalog) throws SQLException {
		log("setCatalog(" + catalog + ")", 1);
		
		CheckDisconnected();
		
		// Only the catalog the server reported can be selected, compared ignoring case; any other
		// name throws.
		if (!currentCatalog.equalsIgnoreCase(catalog))
			throw new SQLException(Translator.No_such_catalog() + catalog);
	}
		
	public synchronized void setReadOnly(boolean ro) throws SQLException {
		// Accepted and ignored; isReadOnly always returns false.
		log("setReadOnly(" + ro + ")", 0);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// Stored locally only; nothing is sent to the server.
		transactionIsolation = level;
	}
	
	
	public void setTypeMap(java.util.Map map) throws SQLException {
		log("setTypeMap(" + map + ")", 0);
		typeMap = map;
	}
		
	public synchronized void setQueryTimeout(int seconds) throws SQLException {
		log("EXAConnection.setQueryTimeout(" + seconds + ")");

		CheckDisconnected();

		ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_QUERY_TIMEOUT.id );
		attr.value = seconds;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes(attribs);
		} catch (IOException e) {
			log("EXAConnection.setQueryTimeout(" + seconds + "): caught IOException: " + e.toString());
			throw new SQLException(e.toString());
		} catch(SQLException sqlex) {
			log("EXAConnection.setQueryTimeout(" + seconds + "): caught SQLException: " + sqlex.toString());
			throw sqlex;
		}

		// Stored only after the server has accepted the timeout.
		queryTimeout = seconds;
	}
	
	public int getQueryTimeout() {
		return queryTimeout;
	}

	public synchronized String[] getClusterNodes() throws IOException, SQLException {
		log("getClusterNodes()");
		
		CheckDisconnected();
		
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(buf, (EXAConnection)this);

		// Sends the server IP as a string with mode 16; the reply holds a count, checked against
		// the reply size, followed by that many strings.
		String ip = exaServer.getHostAddress();
		os.writeString( ip );
		os.flush();
		log("    sending IP: " + ip);

		byte[] res = communication(buf.toByteArray(), buf.size(), (byte) 16, new ExecutionStatus(), null);
		EXAInputStream is = new com.fenrovik.jdbc.EXAInputStream(res, (EXAConnection)this);
		int number = is.readInt();
		if (number < 0 || number > (res != null ? res.length : 0)) {
			throw new SQLException("Invalid number of cluster nodes received from server: " + number);
		}
		String[] names = new String[number];
		for( int i = 0; i < number; i++ ) {
			names[i] = is.readString();
			log("EXA reports ip " + i + " of " + number + ": " + names[i]);			
		}
		return names;
	}

	public java.util.Vector getClusterNodesVector() {
		return clusterNodes;
	}

	public DebugLog getDebug() {
		return debug;
	}

	protected int uploadJob(String description, byte flags, java.util.Vector sql, java.util.Vector dependencies, String owner) throws SQLException, IOException {
		// Queueing is not supported: both uploadJob forms and setQueuePolicy throw.
		throw new SQLException (Translator.Queueing_system_not_supported());
	}
	
	protected int uploadJob(String description, byte flags, java.util.Vector sql, java.util.Vector dependencies) throws SQLException, IOException {
		return uploadJob(description,flags, sql, dependencies, user);
	}
	
	protected void setQueuePolicy(int policy) throws SQLException, IOException {
		throw new SQLException (Translator.Queueing_system_not_supported());		
	}
			
	public synchronized void killSession(long id) throws SQLException {	
		log("killSession(" + id + ")", 0);

		CheckDisconnected();

		// Negative ids are rejected with SQL state 08003.
		if (id < 0) {
			throw ExceptionFactory.createSQLException(Translator.Invalid_process_number(), "08003", (EXAConnection)this);
		}
		
		ExecutionStatus execStatus = new ExecutionStatus();
		EXAResult[] results = null;
			
		byte b[] = null;
		// The id is sent little-endian, as 8 bytes from protocol 8 on and as the low 4 bytes
		// before that; for example, 258 gives 02 01 00 00 00 00 00 00.
		if (getActiveProtocolVersion() >= 8) {
			b = new byte[8];
			for (int i = 0; i < 8; i++) {
				b[i] = (byte) (id >>> (i * 8));
			}
		} else {
			b = new byte[4];
			for (int i = 0; i < 4; i++) {
				b[i] = (byte) (id >>> (i * 8));
			}
		}
		results = connection.communication_resultset( b, (byte) 27, execStatus, null );
		if (results != null && results.length > 0) {
			if (results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(connection);
			}
		}
	}

	protected boolean isInVMUMode() {
		return vmuMode;
	}

	private String[] ColSplitter(String withClause) throws LoaderException {
		// split the clause into column descriptions
		if(null == withClause || withClause.length() == 0)
			return null;

		// Splits a column list at top-level commas, ignoring commas inside double quotes or
		// parentheses. A comma is appended so the last column is closed too. For example, "a int,
		// b decimal(10,2)" gives "a int" and " b decimal(10,2)", keeping the leading space. A
		// piece shorter than 3 characters throws with its column number, and null or empty input
		// gives null.
		int pos = 0;
		int lastPos = 0;
		int klammer = 0;
		int anf = 0;
		int colNum = 1;
		String[] result = null;
		int currentResult = 0;

		withClause = withClause + ",";

		char[] buff = new char[withClause.length()];
		withClause.getChars(0, withClause.length(), buff, 0);

		for (; pos < buff.length; pos++) {
			switch (buff[pos]) {
			case ',':
				if (0 == klammer && 0 == anf) {
					if (pos - lastPos < 3) {
						throw new LoaderException(Translator
								.Sytax_error_missing_column_description_for_col()
								+ colNum);
					}
					colNum++;
					if (0 == currentResult) {
						result = new String[1];
					} else {
						String tmp[] = new String[currentResult + 1];
						for (int i = 0; i < currentResult; i++) {
							tmp[i] = result[i];
						}
						result = tmp;
					}
					result[currentResult] = new String(buff, lastPos, pos
							- lastPos);
					lastPos = pos + 1;
					currentResult++;
				}
				break;
			case '"':
				if (0 == anf) {
					anf = 1;
				} else {
					anf = 0;
				}
				break;
			case '(':
				if (0 == anf) {
					klammer++;
				}
				break;
			case ')':
				if (0 == anf) {
					klammer--;
				}
				break;
			default:
				break;
			}
		}
		// If no top-level comma was found, for example because of an unbalanced quote, the whole
		// buffer, including the appended comma, is returned as one piece.
		if (0 == currentResult) {
			result = new String[1];
			result[0] = new String(buff);
		}
		return result;
	}

	/**
	 * Determines the column name and datatype for each column in the created table
	 * @param cols
	 * @param types
	 * @param parts
	 * @throws LoaderException
	 */
	@SuppressWarnings("unused")
  private void GetCollsAndTypes(String[] cols, String[] types, String[] parts) throws LoaderException {
    // determines column names and data types
    for(int i = 0; i < parts.length; i++) { // loop over the columns
      // For each column description the first word outside quotes becomes the name and the next
      // word the type; a type may carry one parenthesised group after spaces. For example, "c
      // decimal (10,2)" gives name "c" and type "decimal (10,2)".
      char[] buff = new char[parts[i].length()];
      parts[i].getChars(0,parts[i].length(),buff,0);
      int pos = 0;
      int lastPos = 0;
      int anf = 0;
      int klam = 0;
      boolean wasChar = false;
      while(pos < buff.length && null == cols[i]) {
        switch (buff[pos]) {
          case ' ':
            if(0 == anf && true == wasChar) {
              cols[i] = new String(buff, lastPos, pos - lastPos);
              lastPos = pos + 1;
            } else if(false == wasChar) {
              lastPos++;
            }
            break;
          case '"':
            if(0 == anf) {
              anf = 1;
            } else {
              anf = 0;
            }
            break;
          default:
            wasChar = true;
            break;
        }
        pos++;
      }
      if(null == cols[i]) {
        throw new LoaderException(Translator.No_column_name_found_for_column() + (i+1));
      }

      wasChar = false;
      boolean wasKlammer = false;
      while (pos < buff.length && null == types[i]) {
        switch (buff[pos]) {
          case ' ':
            if(0 == klam && true == wasChar) {
              boolean end = true;
              if(false == wasKlammer) {
                end = false;
                int count = 0;
                while(pos + count < buff.length && buff[pos + count] == ' ') {
                  count++;
                }
                if(pos + count == buff.length) {
                  end = true;
                } else if ('(' != buff[pos + count]) {
                  end = true;
                }
              }
              if(true == end) {
                types[i] = new String(buff, lastPos, pos - lastPos);
              }
            } else if(false == wasChar) {
              lastPos++;
            }
            break;
          case '(':
            klam++;
            if(true == wasKlammer) {
              throw new LoaderException(Translator.To_many_parantheses_describing_datatype_for_col() + (i + 1));
            }
            wasKlammer = true;
            break;
          case ')':
            klam--;
            break;
          default:
            wasChar = true;
            break;
        }
        pos++;
      }      
      
      // Unbalanced parentheses or a missing type throw with the one-based column number.
      if(0 != klam) {
        throw new LoaderException(Translator.Error_found_counting_parantheses_in_datatype_description_for_col() + (i + 1));
      }
      if(lastPos + 1 < pos && null == types[i]) {
        types[i] = new String(buff, lastPos, pos - lastPos);
      }
      if(null == types[i]) {
        throw new LoaderException(Translator.No_datataype_found_for_column() + (i + 1));
      }

      // Anything other than spaces after the type throws "too many words" with the column number.
      while (pos < buff.length) {
        switch (buff[pos]) {
          case ' ':
            pos++;
            continue;
          default:
            throw new LoaderException((i + 1) + Translator.Too_many_words_found());
        }
      }
    }
  }

	protected static String sqlQuote(String str, char quoteChar) {
		// There is room for every character doubled plus two quotes; each quote character inside
		// is doubled, so ab'c quoted with ' gives 'ab''c'.
		char[] ret = new char[(str.length() << 1) + 2];
		int pos = 0;

		ret[pos++] = (char)quoteChar;

            	int len = str.length();
	    	for (int i = 0; i < len; i++) {
                	char ch = str.charAt(i);
                	if (ch == quoteChar)
                    		ret[pos++] = ch;
                	ret[pos++] = ch;
            	}

            	ret[pos++] = quoteChar;

            	return new String(ret, 0, pos);
	}

	protected int compiledDriverVersion() {
		return defaultDriverProtocollVersion;
	}

	public int getEXAPort() {
		return exaPort;
	}

	public String getEXAServer() {
		// getHostString gives the host name when the address was created from one and the literal
		// IP otherwise; the calling method's name is logged from the stack.
		String ip =  new InetSocketAddress(exaServer, exaPort).getHostString();
		
		log(Thread.currentThread().getStackTrace()[2].getMethodName() + "() : " + ip);
		
		return ip;
	}


	
	public String getEXAServerSSLParam() {
		// Returns the fingerprint first, then "nocertcheck" when validation is off, otherwise
		// null.
		if (null != exaFingerprint) {
			return exaFingerprint;
		}
		if (!validateServerCertificate) {
			return "nocertcheck";
		}
		return null;
	}

	public String getEXAServerIP() {
		String ip = exaServer.getHostAddress();
		log(Thread.currentThread().getStackTrace()[2].getMethodName() + "() : " + ip);
		return ip;
	}

	protected String getUser() {
		// Kerberos logins report the Kerberos user name instead of the login name.
		if (kerberosLogin && null != kerberosUserName) {
			return kerberosUserName;
		} else {
			return user;
		}
	}
	
	protected String getURL() {
		return connectionParam.getProperty("url");
	}

	protected static DriverPropertyInfo[] getDefaultProperties() {

		// Describes every supported connection property with its default and description; the list
		// is sorted by name before it is turned into an array.
		List<DriverPropertyInfo> resultProps = new ArrayList<DriverPropertyInfo>();
		DriverPropertyInfo newVal;

		newVal = new DriverPropertyInfo("autocommit", "1");
		newVal.description = Translator.Auto_commit_0_disabled_1_enabled();
		newVal.required = false;
		resultProps.add(newVal);

				
		newVal = new DriverPropertyInfo("fetchsize", Integer.toString(_defaultFetchSize));
		newVal.description = Translator.Default_fetch_size();
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("schema", null);
		newVal.description = Translator.Name_of_initially_opened_schema();
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("fingerprint", null);
		newVal.description = "The fingerprint used by the ssl connection.";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("debug", "0");
		newVal.description = Translator.Set_to_1_to_activate_logging();
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("logdir", "");
		newVal.description = "Directory name where to save the logfiles to.";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("clientname", defaultClientName);
		newVal.description = "Name of the client application.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("clientversion", null);
		newVal.description = "Version of the client application.";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("logintimeout", String.valueOf(defaultLoginTimeout));
		newVal.description =
			"A timeout in milli seconds that specifies the maximum time interval the driver will try " +
			"to establish a socket connection for the host available in the connection string.";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("hosttimeout", String.valueOf(defaultHostTimeout));
		newVal.description =
			"A timeout in milli seconds that specifies the maximum time interval the driver will try " +
			"to establish a socket connection on each node given in the connection string.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal =  new DriverPropertyInfo("encryption", (defaultEncryptionMode ? "1" : "0"));
		newVal.description = "Encrypt the client server communication.";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("querytimeout", String.valueOf(defaultQueryTimeout) );
		newVal.description = "Query timeout in seconds, default is 0 (infinite).";
		newVal.required = false;
		resultProps.add(newVal);
		
		newVal = new DriverPropertyInfo("superconnection", ((defaultSuperconnectionMode) ? "1":"0"));
		newVal.description = "Enables the SuperConnection mode.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("feedbackinterval", String.valueOf(defaultFeedbackInterval) );
		newVal.description =
			"While a query is running, the server sends status feedback to the client. " +
			"This is also used by the driver to cancel queries. The interval is seconds.";
			
		newVal.required = false;
		resultProps.add(newVal);
				
		//SnapshotTransactions: 0=disable, 1=enabled, 2=deliver default
			
		newVal = new DriverPropertyInfo("snapshottransactions", String.valueOf(2));
		newVal.description =
			"Enables snapshot transactions in this session. " +
			"Accepted Values: 0 (Disable), 1 (Enable), and 2 (the default in the " +
			"session is used). Default Option: 2";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("kerberosservicename", defaultKerberosServiceName );
		newVal.description = "Kerberos service name. The default (" + defaultKerberosServiceName
			+ ") is used if neither database user nor password are specified in the connection string.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("kerberoshostname", "");
		newVal.description = "Kerberos host name. If not specified, the default kerberos host name " +
			"will be the same as the one the driver is connecting to the database server.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("kerberosusername", System.getProperty("user.name", ""));
		newVal.description = "Kerberos user name. The default is the name of the OS user running " +
			"the application.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("kerberosrealm", "");
		newVal.description = "Kerberos REALM name.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("kerberosconfig", "");
		newVal.description = "Kerberos config file (krb5.conf).";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("logintype", String.valueOf(defaultKerberosLoginType) );
		newVal.description = "Kerberos login type: 0=not specified, 1=use SSPI, 2=use GSSAPI.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("connectionPoolSize", String.valueOf(64));		
		newVal.description = "Size of the connection pool if any is used.";		
		newVal.required =  false;
		resultProps.add( newVal );
				
		newVal = new DriverPropertyInfo("metadataSQL", "0");
		newVal.description = "Data for DatabaseMetaData results will be read using SQL from the server.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("user", null);
		newVal.description = "Database user name.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("password", null);
		newVal.description = "Database users password.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("authmethod", null);
		newVal.description = "Authentication method (accesstoken or refreshtoken), used for OpenID authentication.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("validateservercertificate", "1");
		newVal.description = "Can be used to disable server certificate validation in ssl connections.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("legacyencryption", "0");
		newVal.description = "Enables usage of deprecated ChaCha encryption instead of ssl in the client-server communication.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("socketfactory", null);
		newVal.description = "A custom socket factory.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("enablenumerictypeconversion", "1");
		newVal.description = "Decimal columns in result sets are shown as int types if this is possible.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("socketfactoryarg", null);
		newVal.description = "Parameter for the constructor of the custom socket factory.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("worker", "0");
		newVal.description = "Used in parallel connections, specifies if this connection is a worker connection.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("workertoken", "0");
		newVal.description = "Used in parallel connections to give a recognition token to the worker connection.";
		newVal.required = false;
		resultProps.add(newVal);

		newVal = new DriverPropertyInfo("keystoretype", null);
		newVal.description = "Keystore Type.";		
		newVal.required =  false;
		resultProps.add( newVal );

		newVal = new DriverPropertyInfo("keystore", null);
		newVal.description = "Keystore Path File Location.";		
		newVal.required =  false;
		resultProps.add( newVal );

		newVal = new DriverPropertyInfo("keystorepassword", null);
		newVal.description = "Keystore Password.";		
		newVal.required =  false;
		resultProps.add( newVal );

		newVal = new DriverPropertyInfo("onconnect", null);
		newVal.description = "SQL to execute right after the connection is established.";		
		newVal.required =  false;
		resultProps.add( newVal );

		newVal = new DriverPropertyInfo("sessionid", null);
		newVal.description = "Main Session ID";		
		newVal.required =  false;
		resultProps.add( newVal );

		resultProps.sort(new Comparator() {
			@Override
			public int compare(Object synchronizedListOne, Object synchronizedListTwo) {
				// Sorting by name gives the same order whatever the insertion order above.
				return ((DriverPropertyInfo)synchronizedListOne).name.compareTo(((DriverPropertyInfo)synchronizedListTwo).name);
			}
		});
		
		DriverPropertyInfo[] result = resultProps.toArray(new DriverPropertyInfo[resultProps.size()]);

		return result;
	}

	// Sets some attributes
	protected synchronized void setAttributes( ProtocolAttribute[] attribs ) throws IOException, SQLException {
		// Sends a mode 35 message whose header carries the attributes; checkResults throws the
		// first error the server returns.
		log("setAttributes(), setting " + attribs.length + " attributes.");

		CheckDisconnected();
		
		tmpOutMessage = new OutMessage(debug, (EXAConnection)this);
		tmpOutMessage.getHeader().setMode( (byte) 35 );
		
		for( int i = 0; i < attribs.length; i++ ) {
			tmpOutMessage.getHeader().addAttribute( attribs[i] );
		}

		tmpInMessage = communication(tmpOutMessage);
		checkResults(tmpInMessage);
	}
	
	// Gets all the session relevant informations
	protected synchronized void getAttributes() throws SQLException, IOException {
		log("getAttributes()");
		
		CheckDisconnected();

		// A header-only mode 34 exchange; its reply header attributes refresh the session fields
		// in CommOp.op, and there is no body to parse.
		communication(null, 0, (byte) 34, new ExecutionStatus(), null);

		log("getAttributes() numeric_characters=" + numericCharacters);

		return;
	}

	
	public synchronized byte[] exchangeTicket(byte[] ticket) throws SQLException {
		log("exchangeTicket(nBytes=" + ticket.length + ")");
	 
		CheckDisconnected();
		
		ProtocolAttribute attr = new ProtocolAttribute( ProtocolAttribute.ATTR_KERBEROS_TICKET.id );
		attr.value = ticket;
		ProtocolAttribute[] attribs = new ProtocolAttribute[1];
		attribs[0] = attr;
		try {
			setAttributes(attribs);
			// Returns kerberosToken, which updateSessionAttributes fills from a kerberos token
			// attribute; without one it keeps its previous value.
			return kerberosToken;
		} catch (java.io.IOException e) {
			log("exchangeTicket(): caught exception: " + e);	
			// Lost connections here are reported with session id 0.
			throw new ConnectionLost(e.getMessage(), 0);
		}
	}
	
	/**
	 * Do an autoreconnect if possible.
	 *
	 * @throws SQLException if the reconnect fails or is not possible
	 */
	protected void reconnect() throws SQLException {

		// A closed connection cannot be reconnected. The socket is closed first; then up to
		// maxReconnects attempts follow, each after 600 ms, reusing the session id through
		// setupConnection(true). ConnectionLost is rethrown, other failures become ConnectFailed,
		// and going past the limit closes the socket for good.
		log("reconnect()");

		CheckDisconnected();

		// Make sure this connection cannot be used for anything until we finish the reconnect attempt
		closeAbort(false);

		// Post-increment: with maxReconnects 1, the first call tries (0 < 1), while a second call
		// before any success fails (1 < 1 is false).
		if(reconnectCount++ < maxReconnects) {

			// Pause for a short time before trying to reconnect.
			try {
				Thread.sleep(600);
			} catch (InterruptedException e1) {
				throw new SQLException(e1.toString());
			}

			try {
				setupConnection(true, null);
			} catch (ConnectionException e) {

				// If this was a connection lost, rethrow the ConnectionLost
				if (e instanceof ConnectionLost) {
					log ("ConnectionLost exception: " + e.toString());
					closeSocket();
					throw e;
				}

				log ("Exception: " + e.toString());
				closeSocket();
				throw new ConnectFailed(Translator.Connection_was_lost_and_could_not_be_reestablished() + " (SessionID: " + getSessionID() + ")");
			}
			reconnectCount = 0;
		} else {
			closeSocket();
			throw new ConnectFailed(Translator.Connection_was_lost_and_could_not_be_reestablished() + " (SessionID: " + getSessionID() + ")");
		}
	}

	protected static int getProtocolVersion() {
		return defaultDriverProtocollVersion;
	}
		
	void updateSessionAttributes(Vector attribs) throws SQLException {
		// Each known attribute id updates its field, and unknown ids are ignored. Values are cast
		// to the expected type, so an attribute of another type raises ClassCastException.
		for (int i = 0; i < attribs.size(); i++) {
			ProtocolAttribute inAttr = (ProtocolAttribute)attribs.elementAt(i);
			if (inAttr.id == ProtocolAttribute.ATTR_SESSIONID.id) {
			sessionID = (Long)inAttr.value;
			log("Session id received: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_CURRENT_SCHEMA.id) {
				if (inAttr.value != null ) {
					// Schema changes go through changeCurrentSchema so that listeners are
					// notified.
					changeCurrentSchema(inAttr.value.toString());
					log("Current schema: " + inAttr.value);
				} else {
					changeCurrentSchema(null);
					log("Current schema: <none>");
				}
			} else if (inAttr.id == ProtocolAttribute.ATTR_CURRENT_CATALOG.id) {
				if (inAttr.value != null ) {
					currentCatalog = inAttr.value.toString();
					log("Current catalog: " + inAttr.value);
				} else {
					currentCatalog = null;
					log("Current catalog: <none>");
				}
			} else if (inAttr.id == ProtocolAttribute.ATTR_PROTOCOL_VERSION.id) {
			activeProtocolVersion = (Integer)inAttr.value;
			log("Protocol version: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_DATA_MESSAGE_SIZE.id) {
			maxMessageSize = (Long)inAttr.value;
			log("maxDataMessageSize: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_DATE_FORMAT.id) {
				if (inAttr.value != null) {
					dateFormat = inAttr.value.toString();
				} else {
					dateFormat = "YYYY-MM-DD";
				}
				log("NLS date format: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_DATETIME_FORMAT.id) {
				if (inAttr.value != null) {
					timestampFormat = inAttr.value.toString();
				} else {
					timestampFormat = "YYYY-MM-DD HH:MI:SS.FF3";
				}
				// The precision is the format's trailing digit: "…FF3" gives 3 and "…FF9" gives 9,
				// while a trailing 0 or a non-digit gives 0.
				char last = timestampFormat.toCharArray()[timestampFormat.length() - 1];
				if (last > '0' && last <= '9')
					timestampPrecision = ((int)last) - '0';
				else
					timestampPrecision = 0;
				log("NLS timestamp format: " + timestampFormat);
			} else if (inAttr.id == ProtocolAttribute.ATTR_DATE_LANGUAGE.id) {
				if (inAttr.value != null) {
					dateLanguage = inAttr.value.toString();
				} else {
					dateLanguage = "german";
				}
				log("NLS date language: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_NUMERIC_CHARACTERS.id) {
				if (inAttr.value != null) {
					numericCharacters = inAttr.value.toString();
				} else {
					numericCharacters = ".,";
				}
				log("Numeric characters: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_PUBLIC_KEY.id) {
				publicKey = (byte[])inAttr.value; 
				log("Public Key: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_RANDOM_PHRASE.id) {
				randomPhrase = (byte[])inAttr.value;
				log("Random phrase: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_DB_NAME.id) {
				databaseName = inAttr.value.toString();
				log("Database Name: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_PRODUCT_NAME.id) {
				databaseProductName = inAttr.value.toString();
				log("Database Product Name: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_RELEASE_VERSION.id) {
				databaseProductVersion = inAttr.value.toString();
				log("Database Product Version: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_QUERY_CACHE_ACCESS.id) {
				log("Query cache access: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_ENCRYPTION_REQUIRED.id) {
				// When the server requires encryption, a session whose user turned encryption off
				// is refused.
				encryptionRequiredByServer = (Boolean)inAttr.value;
				log("Encryption required: " + inAttr.value);
				if (encryptionRequiredByServer == true && encryptionEnabled == false) {
					throw new ConnectRefused("Illegal encryption settings: " 
						+ "server requires encryption but the user has turned encryption off. ");
				}
			} else if (inAttr.id == ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id) {
				feedbackInterval = (Integer)inAttr.value;
				log("Feedback interval: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id) {
				snapshotTransactions = (Boolean)inAttr.value;
				log("Snapshot transactions enabled: " + inAttr.value);
			} else if (inAttr.id == ProtocolAttribute.ATTR_KERBEROS_TOKEN.id) {
				kerberosToken = (byte[])inAttr.value;
				log("kerberosToken recieved, bytes: " + kerberosToken.length);
			} else if (inAttr.id == ProtocolAttribute.ATTR_MAX_IDENTIFIER_LENGTH.id) {
				maxIdentifierLen = (Integer)inAttr.value;
				log("Max identifier len: " + maxIdentifierLen);
			}
		}
	}

	/**
	 * Return the active protocol version.
	 * 
	 * @return The protocol version in use.
	 */
	public int getActiveProtocolVersion() {
		return activeProtocolVersion;
	}

	/**
	 * Return the name of the current schema. "Current Schema" is the name of the schema under which fully unqualified
	 * identifiers are referenced. Example:</p> If schema "A" is selected as the current schema, than
	 * <code>SELECT * FROM T</code> will access object t in the global namespace of schema A.
	 * 
	 * @return The name of the current schema, e.g. "A".
	 */
	public String getCurrentSchema() throws SQLException {
		return currentSchema;
	}
			
	/**
	 * 
	 * Use this method <b>only</b>in the package protocol
	 *	 
	 */
	protected void changeCurrentSchema(String schema) {
		String oldSchema = currentSchema;
		// Listeners get the old and new name, even when both are equal.
		currentSchema = schema;
		fireSchemaChanged(oldSchema, currentSchema);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimestampFormat() {
		return timestampFormat;
	}

	public int getTimestampPrecision() {
		return timestampPrecision;
	}

	public String getDateLanguage() {
		return dateLanguage;
	}

	public String getNumericCharacters() {
		return numericCharacters;
	}

	protected static int getDateFormatWidth(String s) {
		// null counts as "YYYY-MM-DD", which is 10 characters.
		if (s == null)
			return "YYYY-MM-DD".length();

		return s.length();
	}

	protected static int getTimestampFormatWidth(String s) {
		// Width of a formatted timestamp: a trailing digit n replaces the three characters "FF<n>"
		// with n digits, a bare ".FF" ending removes those three characters, and HH24 or HH12
		// subtracts 2. For example, "YYYY-MM-DD HH24:MI:SS.FF6" has length 25, giving 25 - 3 + 6 =
		// 28 and then 26; null gives 29.
		if (s == null)
			return "YYYY-MM-DD HH:MI:SS.123456789".length();

		char[] ch = s.toCharArray();
		int len = ch.length;

		int f = 0;

		if (ch[len - 1] >= '0' && ch[len - 1] <= '9') {
			f = ((int)ch[len - 1]) - '0';
			len -= 3;
			len += f;
		} else
			if (s.endsWith(".FF"))
				len -= 3;

		if (s.contains("HH24") || s.contains("HH12"))
				len -= 2;

		return len;
	}

	public long getSessionID() {
		return sessionID;
	}

	public String getEncoding() {
		return encoding;
	}
	
	protected String GetDatabaseName() {
		return databaseName;
	}
	
	protected String GetDatabaseProductName() {
		return databaseProductName;
	}

	protected String GetDatabaseProductVersion() {
		return databaseProductVersion;
	}

	private boolean MustUseLegacyEncryption() {
		// Compares the server release with fixed 6.2 and 7.0 patch lists using its first 5 or 6
		// characters; for example, "6.2.10" and "7.0.3" match, while "6.2.15" does not.
		String dbVersion = GetDatabaseProductVersion();
		if (dbVersion.startsWith("6.2")) {
			String db62 = dbVersion.substring(0, 5);
			if (dbVersion.length() > 5) {
				db62 = dbVersion.substring(0, 6);
			}
			switch (db62) {
				case "6.2.0":
				case "6.2.1":
				case "6.2.2":
				case "6.2.3":
				case "6.2.4":
				case "6.2.5":
				case "6.2.6":
				case "6.2.7":
				case "6.2.8":
				case "6.2.9":
				case "6.2.10":
				case "6.2.11":
				case "6.2.12":
				case "6.2.13":
				case "6.2.14":
					return true;
			}
		} else if (dbVersion.startsWith("7.0")) {
			String db70 = dbVersion.substring(0, 5);
			if (dbVersion.length() > 5) {
				db70 = dbVersion.substring(0, 6);
			}
			switch (db70) {
				case "7.0.0":
				case "7.0.1":
				case "7.0.2":
				case "7.0.3":
				case "7.0.4":
				case "7.0.5":
				case "7.0.6":
				case "7.0.7":
				case "7.0.8":
				case "7.0.9":
					return true;
			}
		}
		return false;
	}

	/**
	 * Logs every accepted issuer of the default trust manager built on the given keystore, or on
	 * the JVM default trust store when it is null; errors are only logged.
	 */
	public void listCertificates(KeyStore _keystore) {
		if (_keystore != null) {
			log("Listing available certificates from the Keystore");
		} else {
			log("Listing available certificates from the default Keystore");
		}
		TrustManagerFactory trustManagerFactory = null;
		try {
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());	
			trustManagerFactory.init(_keystore);

			final X509TrustManager certificateValidator = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
			for (X509Certificate cert: certificateValidator.getAcceptedIssuers()) {
				Map<String, String> certData = certificateData(cert);
				String certficateInfo = "Certificate: ";
				// Each line shows the CN, or otherwise the second parsed entry, followed by the
				// validity state and the end date.
				if (certData.containsKey("CN")) {
					certficateInfo +=  certData.get("CN");
				} else {
					certficateInfo += certData.values().toArray()[1];
				}
				certficateInfo += " | " + certData.get("Validity") + " | " + certData.get("Valid Until: ");
				log(certficateInfo);
			}
		} catch (NoSuchAlgorithmException | KeyStoreException ex) {
			log("[Error] Certificate Listing Error. " + ex.getLocalizedMessage());
		}
	}

	private Map<String, String> certificateData(X509Certificate cert) {
		Map<String, String> certData = new LinkedHashMap<String, String>();
		certData.put("Subject", cert.getSubjectDN().toString());
		// Subject fields are split at ", " and "="; for example, "CN=db, O=x" adds CN=db and O=x,
		// and parts without "=" are skipped.
		String[] issuer = cert.getSubjectDN().getName().split(", ");
		for (String name : issuer) {
			String[] parts = name.split("=");
			if (parts.length > 1) {
				certData.put(parts[0], parts[1]);
			}
		}
		Date currentDate = new Date();
		certData.put("Valid From: ", cert.getNotBefore().toString());
		certData.put("Valid Until: ", cert.getNotAfter().toString());

		// Validity is VALID within the period, EXPIRED after it, VALID FROM <date> before it, and
		// INVALID otherwise.
		if (cert.getNotAfter().after(currentDate) && cert.getNotBefore().before(currentDate)) {
			certData.put("Validity", "VALID");
		} else if (cert.getNotAfter().before(currentDate)) {
			certData.put("Validity", "EXPIRED");
		} else if (cert.getNotBefore().after(currentDate)) {
			certData.put("Validity", "VALID FROM " + cert.getNotBefore().toString());
		} else {
			certData.put("Validity", "INVALID");
		}
		return certData;
	}

	private KeyStore loadKeystore(String keyStoreType, String keyStore, String keyStorePassword) throws KeyStoreException {
		KeyStore KS = null;
		String defaultKeystoreType = KeyStore.getDefaultType();
		String errorMsg = "[ERROR] Keystore Error: ";

		// A keystore needs a password. Every failure is rethrown as KeyStoreException carrying the
		// "[ERROR] Keystore Error: " prefix that Connect looks for.
		if (keyStorePassword == null) {
			throw new KeyStoreException(errorMsg + "Keystore password is empty.");
		}

		try {
			// Without a keystore type the JVM default type is used.
			if (keyStoreType != null) {
				KS = KeyStore.getInstance(keyStoreType);
			} else {
				log("Using Default Keystore Type: " + defaultKeystoreType);
				KS = KeyStore.getInstance(defaultKeystoreType);
			}

			KS.load(new FileInputStream(keyStore), keyStorePassword.toCharArray());
			return KS;
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyStoreException(errorMsg + ex.getLocalizedMessage());
		} catch (KeyStoreException ex) {
			throw new KeyStoreException(errorMsg + ex.getLocalizedMessage());
		} catch (FileNotFoundException ex) {
			throw new KeyStoreException(errorMsg + ex.getLocalizedMessage());
		} catch (CertificateException ex) {
			throw new KeyStoreException(errorMsg + ex.getLocalizedMessage());
		} catch (IOException ex) {
			throw new KeyStoreException(errorMsg + ex.getLocalizedMessage());
		} 
	}
}
