/*
 * Implements the connection side of a JDBC driver that talks to a database server over a socket
 * using a binary request and response protocol. Construction runs Connect, which tries the
 * configured cluster nodes in random order and calls setupConnection and then connectAndLogin for
 * each one. connectAndLogin sends the login attributes, reads the server's public key and random
 * phrase, sends the RSA-encoded password and optional stream keys, and then switches both streams
 * to the chosen encryptor. After login, requests go through the communication methods: CommOp
 * writes a header and body through handle(), lastHeader keeps the response header, and readResults
 * turns the body into EXAResult objects. Attributes sent by the server are applied by
 * updateSessionAttributes, and the activeProtocolVersion it sets decides which message form each
 * session setter and login step uses. Helpers near the end split column DDL text into names and
 * types and quote SQL strings.
 */
package com.fenrovik.jdbc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * Subclasses only have to supply createSocket. Every method that casts this to EXAConnection
 * expects the runtime object to be one, otherwise the cast throws ClassCastException.
 */
public abstract class AbstractEXAConnection extends ServerCommunication implements Connection, Protocol
{
	// names of the connection properties
	public static final String AUTOCOMMIT = "autocommit";
	public static final String FETCHSIZE =  "fetchsize";
	public static final String SCHEMA = "schema"; //initial schema
	public static final String CLIENT_NAME = "clientname";
	public static final String CLIENT_VERSION = "clientversion";
	public static final String LOGINTIMEOUT = "logintimeout";
	public static final String CONNECTTIMEOUT = "connecttimeout";
	public static final String ENCRYPTION = "encryption";
	public static final String QUERYTIMEOUT = "querytimeout";
	public static final String SUPERCONNECTION = "superconnection";
	public static final String FEEDBACKINTERVAL = "feedbackinterval";
	public static final String SNAPSHOTTRANSACTIONS = "snapshottransactions";
	/**
	 * Used as dateFormat when a fresh login starts and whenever the server sends a null
	 * ATTR_DATE_FORMAT; its 10 characters also match the null fallback in getDateFormatWidth.
	 */
	public static final String DEFAULT_DATEFORMAT = "YYYY-MM-DD";
	/**
	 * Its 23 characters are the width that getTimestampFormatWidth returns for a null format.
	 */
	public static final String DEFAULT_TIMESTAMPFORMAT = "YYYY-MM-DD HH:MI:SS.FF3";
	/**
	 * Used as numericCharacters at the start of a fresh login and when the server sends a null
	 * ATTR_NUMERIC_CHARACTERS.
	 */
	public static final String DEFAULT_NUMERIC_CHARACTERS = ".,";
		
	/**
	 * Setting either the service name or the host name turns on Kerberos login in Connect, and the
	 * missing one of the two is then filled in there.
	 */
	public static final String KERBEROS_SERVICE_NAME = "kerberosservicename";
	public static final String KERBEROS_HOST_NAME = "kerberoshostname";
	public static final String KERBEROS_REALM = "kerberosrealm";
	public static final String KERBEROS_USER_NAME = "kerberosusername";
	public static final String KERBEROS_CONFIG_FILE = "kerberosconfig";
	public static final String KERBEROS_GSS_CONFIG_FILE = "kerberosgssconfig";
	/**
	 * Parsed as an integer: 1 selects SSPI and 2 GSSAPI, while 0 (the default) is resolved from
	 * the os.name property in connectAndLogin; any other number reaches the empty default branch
	 * of the login switch.
	 */
	public static final String LOGIN_TYPE = "loginType";
	
	// if set to "1", Connect() returns right after reading the connection parameters
	public static final String TESTCONNECTIONSTRINGONLY = "TestConnectionStringOnly";
	
	// For slave nodes in parallel execution
	public static final String SLAVE = "slave";
	/**
	 * Parsed with new Long in Connect, so a non-numeric token throws NumberFormatException out of
	 * the constructor; a non-zero token is sent as ATTR_PARALLEL_TOKEN and suppresses the encoded
	 * password attribute.
	 */
	public static final String SLAVE_TOKEN = "slavetoken";
	/**
	 * True only when the slave property was exactly "1" at connect time.
	 */
	public boolean isSlaveConnection() {
		return isSlaveNode;
	}
	private boolean isSlaveNode = false;
	private long slavetoken = 0;
	
	public static final String HIBERNATE = "hibernate";
	
	/**
	 * Assigned to sysSchema after every login message, fresh or reconnect; getSysSchema returns it
	 * with its double quotes.
	 */
	private static final String SYSSCHEMA_NEW = "\"$ODBCJDBC\"";
	
	protected static final String DEBUG = "debug";
	protected static final String USER_ID = "user";
	protected static final String PASSWORD = "password";
	protected static final String LOG_DIR = "logdir";
	
	// default values
	private static final boolean AUTOCOMMIT_DEFAULT = true;	
	/**
	 * Applies when the superconnection property is absent; see getBooleanParameter for how values
	 * are read.
	 */
	private static final boolean SUPERCONNECTION_DEFAULT = false;
	/**
	 * Sent as ATTR_CLIENTNAME when the clientname property is missing.
	 */
	private static final String CLIENT_NAME_DEFAULT = "Generic JDBC client";
	
	/**
	 * getNextSerialNumber returns the value before incrementing it, so the first header of a
	 * connection carries 0, and the counter is never reset across reconnects.
	 */
	private int lastSerialNumber = 0;
	private static final int MAX_ATTRIBS = 1000;
	/**
	 * Passed unchanged to createSocket and added to responseTimeout for the close message; Connect
	 * maps negative values and values from 2147483 upward to 0.
	 */
	private int connectTimeout = 2000;
	/**
	 * -1 means not configured, in which case getFeedbackInterval reports 30; the server can
	 * overwrite it through ATTR_FEEDBACK_INTERVAL.
	 */
	private int feedbackInterval = -1;
	private boolean snapshotTransactions = false;
	/**
	 * Filled by updateSessionAttributes from ATTR_KERBEROS_TOKEN and handed back by
	 * exchangeTicket.
	 */
	private byte[] kerberosToken = null;
	/**
	 * Charset for the password bytes, the parallel master address and the open-schema command
	 * text.
	 */
	private String encoding = "utf-8";
	/**
	 * Last mode byte passed to any of the communication methods; getExecutionMode exposes it.
	 */
	private int executionMode = 0;
	
	/**
	 * Created lazily by getMetaData and replaced on each fresh (non-reconnect) login in
	 * setupConnection.
	 */
	private DatabaseMetaData metadata;
	
	//valid after call to connect()
	protected String exaServer;
	protected int exaPort;
	
	/**
	 * Connect's own copy of the caller's nodes; each node's mark records that it was already
	 * tried.
	 */
	protected Vector clusterNodes;
	
	//valid until called to close()
	private String user;
	/**
	 * Kept for reconnects, which run connectAndLogin again and encode the password afresh.
	 */
	private String password;	
	
	/**
	 * Header of the most recent response. communication_resultset and processMessageBody read the
	 * result count from it, so it has to belong to the message whose body they decode.
	 */
	private Header lastHeader;
	
	/**
	 * Set only from ATTR_CURRENT_CATALOG; setCatalog compares against it but never changes it.
	 */
	private String currentCatalog = null;
	/**
	 * Connect sets SERIALIZABLE, and setTransactionIsolation only stores a new value locally
	 * without telling the server.
	 */
	private int transactionIsolation;
	/**
	 * Null means closed for isClosed; closeSocket, close and closeAbort all set it to null.
	 */
	protected Socket csocket;
	protected InputStream from_database;
	protected EXAOutputStream to_database;
	private boolean vmuMode = false;
	/**
	 * A clone of the caller's Properties; getAutoCommit and isSuperConnection read from it, so
	 * setAutoCommit and changeAutoCommit write the new autocommit value back here.
	 */
	private Properties connectionParam;
	/**
	 * Set by setupConnection, cleared by every close path and by a failed isValid.
	 */
	boolean connected = false;

	/**
	 * Once true, reconnect refuses to run; Connect sets it back to false only after a successful
	 * login.
	 */
	boolean wasDisconnected = false;  // set once the connection was closed

	/**
	 * Milliseconds, because Connect multiplies the logintimeout value by 1000; it bounds the first
	 * login read and the close message, and isValid swaps it temporarily.
	 */
	private int responseTimeout = 0;
	/**
	 * Seconds, as passed to setQueryTimeout; the querytimeout property is parsed with default 0 in
	 * Connect and again with default -1 in setDefaultAttributes.
	 */
	private int queryTimeout = 0;
	
	//specifies if the default for encryption of connection is true or false
	public static boolean defaultEncryptionEnabled = true;
	
	private boolean encryptionEnabled = AbstractEXAConnection.defaultEncryptionEnabled;
	/**
	 * Chosen in connectAndLogin, ChaCha20_encoder for protocol 14 and up and RC4_encoder for 12
	 * and 13, and installed on both streams only after the login answer was read.
	 */
	private StreamEncoder encryptor = null;
	
	/**
	 * Set from ATTR_ENCRYPTION_REQUIRED in the first login answer; connectAndLogin then forces
	 * encryptionEnabled on.
	 */
	private boolean encryptionRequired = false; // set when the server requires encryption
	
	/**
	 * Version offered in the login message; setupConnection resets activeProtocolVersion to it
	 * before each attempt, and the server's ATTR_PROTOCOL_VERSION then replaces the active value.
	 */
	public static int defaultDriverProtocollVersion = 15;
	
	/**
	 * Replaced by ATTR_DATA_MESSAGE_SIZE when the server sends it; GetMaxMessageSize returns the
	 * current value.
	 */
	private long maxMessageSize = 64*1024*1024; // some sane default
	
	private String kerberosServiceName = null;
	private String kerberosHostName = null;
	private String kerberosUserName = null;
	private String kerberosConfigFile = null;
	private String kerberosGssConfigFile = null;
	private String kerberosRealm = null;
	/**
	 * Set when the user name starts with "Kerberos:"; when present it is used as the target name
	 * by both getKerberosTargetName methods without composing one.
	 */
	private String kerberosTargetName = null;
	
	// LOGIN _TYPES
	private final int notSpecified = 0; // default depending on OS
	private final int useSSPI = 1;
	private final int useGSSAPI = 2;
	/**
	 * Resolved by connectAndLogin on the first login when still notSpecified, and the resolved
	 * value is kept for later reconnects.
	 */
	private int loginType = notSpecified; // default depending on OS
	
	/**
	 * Decides whether setDefaultAttributes sends an empty Kerberos ticket attribute instead of the
	 * user name, and whether the password is required and encoded.
	 */
	private boolean kerberosLogin = false;	
	protected long GetMaxMessageSize()
	{ return this.maxMessageSize; }
	
	/**
	 * Null until the first status message; CommOp sets it to EXECUTING or QUEUED from the text of
	 * status replies.
	 */
	private String connectionStatus = null;
	
	/**
	 * Status strings compared with connectionStatus by equals, so they must match the values
	 * CommOp assigns.
	 */
	private static final class ConnectionStatus {
		public static final String EXECUTING = "EXECUTING";
		public static final String QUEUED = "QUEUED";
		public static final String UNKNOWN = "UNKNOWN";
	}
	
	public String getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Static, so a flag set through one connection is seen by every connection loaded by the same
	 * class loader, while the synchronized accessors lock only on their own instance.
	 */
	protected static boolean schemaChanged = false;

	public synchronized boolean getSchemaMayHaveChanged() {
		return schemaChanged;
	}

	public synchronized void setSchemaMayHaveChanged() {
		schemaChanged = true;
	}

	/**
	 * Called by DescribeResult after it has fetched result metadata.
	 */
	public synchronized void metadataAcquired() {
		schemaChanged = false;
	}

	/**
	 * Drives every version branch below: login message layout, encryption choice, schema handling,
	 * ping, killSession width and status-message parsing.
	 */
	private int activeProtocolVersion = AbstractEXAConnection.defaultDriverProtocollVersion;
	private String dateFormat;
	private String timestampFormat;
	private String dateLanguage;
	private String currentSchema;
	private String databaseName;
	private String databaseProductName;
	private String databaseProductVersion;
	private String numericCharacters;
	/**
	 * -1 means no session yet; reconnect sends this id to resume the session and fails in
	 * setDefaultAttributes while it is still -1.
	 */
	private long sessionID = -1;
	/**
	 * Both publicKey and randomPhrase come from the first login answer; if either is missing
	 * connectAndLogin throws WrongHostException.
	 */
	private byte[] publicKey;
	private byte[] randomPhrase;
	private byte[] encodedPwd;
	/**
	 * Fallback for the fetchsize property and for any non-positive value found later by
	 * getDefaultFetchSize.
	 */
	static final int _defaultFetchSize = 2000;
	private int defaultFetchSize = _defaultFetchSize;
	private Map typeMap = null;
	private SQLWarning warnings;
	/**
	 * Login attributes built by setDefaultAttributes and keyed by Short attribute id;
	 * connectAndLogin writes all of them into the login message.
	 */
	private HashMap attributes;

	private String sysSchema;

	/**
	 * Counts consecutive reconnect attempts; a successful reconnect sets it back to 0, and close
	 * sets it to maxReconnects.
	 */
	private int reconnectCount = 0;
	private static final int maxReconnects = 1;
	/**
	 * Read timeout in milliseconds set with setSoTimeout on every new socket.
	 */
	static final int exa_so_timeout = 10000;

	/**
	 * Stays null until a login succeeds in Connect, so listeners added before that are silently
	 * dropped.
	 */
	private List schemaListeners = null;

	/**
	 * Returns the internal vector itself, not a copy.
	 */
	public Vector getNodes() {
		return clusterNodes;
	}

	/**
	 * Reports the flag used at login, which includes the case where the server forced encryption
	 * on.
	 */
	public boolean IsEncrypted() {
		return encryptionEnabled;
	}

	/**
	* Checks the connection: older protocol versions send an empty statement, newer ones a ping message.
	* A non-zero timeout temporarily replaces the response timeout.
	*/
	public boolean isValid(int timeout) throws SQLException {
		// Saved so the finally block can restore the normal timeout even when the check throws.
		int oldResponseTimeout = this.responseTimeout;
		if (0 != timeout) {
			this.responseTimeout = timeout;
		}
		try {
			// Below protocol 14 the check executes a comment-only statement through an ordinary
			// Statement.
			if (activeProtocolVersion < 14) {
				Statement nothing = createStatement();
				nothing.executeUpdate("/*EXAConnection.isValid(" + timeout + ")*/");
				nothing.close();
			} else {
				// Mode 70 with an empty body; the reply must contain at least one result, and an
				// error result is rethrown as the server's SQLException.
				EXAResult[] results = communication_resultset(new byte[0], (byte) 70, new ExecutionStatus());
				if (results == null || results.length <= 0) {
					throw new IOException("No vaild response from server, connection is not open");
				}
				if (results[0] instanceof EXASQLException) {
					throw ((EXASQLException) results[0]).getSQLExceptionIntern((EXAConnection) this);
				}
			}
		} catch (Exception e) {
			// Any failure clears connected, so a broken connection is reported as closed by later
			// calls to IsConnected.
			connected = false;
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e.getMessage());
		} finally {
			this.responseTimeout = oldResponseTimeout;
		}
		// Returns the current connected flag, which a successful exchange does not change.
		return connected;
	}

	public boolean hibernate = false;
	/**
	 * Creates statements, prepared statements and result sets for this connection; DialectGeneric
	 * is used unless something replaces the field.
	 */
	DialectFactory dialectFactory = new DialectGeneric();

	/**
	 * Delegates with no extra attributes; the host and port become a one-node cluster.
	 */
	public AbstractEXAConnection(String host, int port, String user, String password, DebugLog debug_file, Properties connectionParam) throws SQLException {
		this(host, port, user, password, debug_file, connectionParam, null);
	}

	/**
	* Constructor that will create a new database connection.
	* @param exaServer 	server host
	* @param exaPort	server port
	* @param user     	username
	* @param password 	password
	*/
	public AbstractEXAConnection(String exaServer, int exaPort, String user, String password) throws SQLException {
		// Uses empty Properties, so every setting takes its default.
		this(exaServer, exaPort, user, password, null, new Properties(), null);
	}

	public AbstractEXAConnection(String exaServer, int exaPort, String user, String password, DebugLog debug_file) throws SQLException {
		this(exaServer, exaPort, user, password, debug_file, new Properties(), null);
	}

	/**
	 * Connect copies the node vector into fresh unmarked nodes, so the caller's vector is neither
	 * changed nor referenced afterwards.
	 */
	public AbstractEXAConnection(Vector clusterNodes, String user, String password, DebugLog debug_file, Properties connectionParam, HashMap extraAttributes) throws SQLException {
		super(debug_file, "EXAConnection", null);
		Connect(clusterNodes, user, password, debug_file, connectionParam, extraAttributes);
	}

	public AbstractEXAConnection(String exaServer, int exaPort, String user, String password, DebugLog debug_file, Properties connectionParam, HashMap extraAttributes) throws SQLException {
		super(debug_file, "EXAConnection", null);
		// A single host is wrapped in a one-node vector so the same random-node loop in Connect
		// handles it.
		Vector clusterNodes = new Vector();
		clusterNodes.add(new ClusterNode(exaServer, exaPort));
		Connect(clusterNodes, user, password, debug_file, connectionParam, extraAttributes);
	}

	/**
	* Method will clear all warnings for this connection.
	*/
	public void clearWarnings() {
		log("clearWarnings");
		warnings = null;
	}

	/**
	* Method will close the connection and free all connection-related resources.
	*/
	public synchronized void close() throws SQLException {
		try {
			log("EXAConnection.close()", 0);
			// A second call returns early; the finally block still runs and keeps the closed
			// state.
			if (wasDisconnected) {
				log(" Info: this connection was allready disconnected, exiting close()");
				return;
			}

			// trace_exception is switched off for the close message and socket close, whose
			// failures are only logged, and restored afterwards.
			boolean my_trace_exception = trace_exception;
			trace_exception = false;
			ExecutionStatus executionStatus = new ExecutionStatus();
			// Mode 32 close message; slave nodes pass 0 as response timeout, others wait
			// responseTimeout plus connectTimeout.
			try {
				// close message
				communication(null, 0, (byte) 32, (isSlaveNode ? 0 : (responseTimeout + connectTimeout)), executionStatus);
			} catch (Exception e) {
				log(e.toString(), 0);
			}

			try {
				csocket.close();
			} catch (Exception e) {
				log(e.toString(), 0);
			}
			trace_exception = my_trace_exception;
			csocket = null;
			log("connection closed", 0);
		} finally {
			// reconnectCount is set to maxReconnects so reconnect cannot start another attempt on
			// a connection the user closed.
			connected = false;
			wasDisconnected = true;
			reconnectCount = maxReconnects;  // no reconnect - for connection.close()
		}

	}

	/**
	 * Drops the socket without a close message. With keepConnectedStatus true the connected flag
	 * stays as it was; wasDisconnected is not set, so reconnect can still follow, which is how
	 * reconnect and a cancelled queued command use it.
	 */
	public void closeAbort(boolean keepConnectedStatus) throws SQLException {
		try {
			log("closing socket ...", 0);
			if (wasDisconnected) {
				log(" Info: this connection was allready disconnected, exiting closeAbort()");
				return;
			}

			boolean my_trace_exception = trace_exception;
			trace_exception = false;

			try {
				// A null socket throws NullPointerException here, which the catch only logs.
				csocket.close();
			} catch (Exception e) {
				log(e.toString(), 0);
			}
			trace_exception = my_trace_exception;
			csocket = null;
			log("connection closed", 0);
		} finally {
			if (!keepConnectedStatus)
				connected = false;
		}
	}

	/**
	 * Does nothing when the socket is already gone; otherwise it also sets wasDisconnected, after
	 * which reconnect throws.
	 */
	protected synchronized void closeSocket() throws SQLException {
		if (csocket == null) return;
		// Keine Ablaufmeldungen!
		boolean my_trace_exception = trace_exception;
		trace_exception = false;
		
		try {
			csocket.close();

		} catch (Exception e) {
			log(e.toString(), 0);
		}
		trace_exception = my_trace_exception;
		csocket = null;
		connected = false;
		wasDisconnected = true;
	}

	/**
	* Method will commit all changes when called while this connection is in non-auto-commit mode.
	*/
	public void commit() throws SQLException {
		// Runs the commit as ordinary SQL through a throwaway statement whose result is discarded;
		// the leading comment only labels the statement text.
		log("commit", 1);
		log("createStatement to execute commit");

		// data will be discarded
		Statement nothing = createStatement();

		nothing.executeUpdate("/*EXAConnection.commit()*/ commit;");
		nothing.close();
	}

	public Statement createStatement() throws SQLException {
		log("createStatement()", 1);
		// The dialect factory decides the concrete Statement class.
		return dialectFactory.createStatement((EXAConnection) this);
	}

	/**
	* Only CONCUR_READ_ONLY is supported; any other concurrency throws NotImplemented.
	*
	* @param 	resultSetType the type of result sets for their statements (TYPE_FORWARD_ONLY, SCROLL_SENSITIVE, SCROLL_INSENSITIVE)
	* @param 	resultSetConcurrency the concurrency for result sets (CONCUR_READ_ONLY, CONCUR_UPDATABLE)
	* @return  An object that implements the Statement interface
	*/
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		log("createStatement()", 1);

		// Only CONCUR_READ_ONLY passes; resultSetType is handed to the factory unchecked.
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(super.debug, Translator.Updatable_result_sets());
		}

		return dialectFactory.createStatement((EXAConnection) this, resultSetType, resultSetConcurrency);
	}

	/**
	 * Holdability is accepted but not passed on to the created statement.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		log("createStatement()", 1);

		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(super.debug, Translator.Updatable_result_sets());
		}
		return dialectFactory.createStatement((EXAConnection) this, resultSetType, resultSetConcurrency);
	}

	/**
	* Method will get the autocommit status of the database.
	*/
	public boolean getAutoCommit() {
		// Read from the local properties, not from the server; absent means true, "0" or "false"
		// mean false, any other text means true.
		boolean autocommit = getBooleanParameter(AUTOCOMMIT, AUTOCOMMIT_DEFAULT);
		log("EXAConnection.getAutoCommit(): " + autocommit);
		return autocommit;
	}

	/**
	* Method will get the superconnection mode.
	*/
	public boolean isSuperConnection() {
		// Same parsing as getAutoCommit, with false as the default.
		boolean superconnection = getBooleanParameter(SUPERCONNECTION, SUPERCONNECTION_DEFAULT);
		log("EXAConnection.SUPERCONNECTION_DEFAULT(): " + superconnection);
		return superconnection;
	}

	/**
	* Getting the current catalog name.
	*
	* @return             The catalog name.
	*/
	public String getCatalog() throws SQLException {
		log("getCatalog(): " + currentCatalog, 1);
		return currentCatalog;
	}

	/**
	* Get meta data of current connection.
	*
	* @return  Returns the meta data of current connection.
	*/
	public DatabaseMetaData getMetaData() throws SQLException {
		log("getMetaData() - connection meta data");
		// Created once and reused until recreateMetaData or a fresh login replaces it.
		if (metadata == null) {
			metadata = new EXADatabaseMetaData((EXAConnection) this, super.debug);
		}
		return metadata;
	}

	/**
	 * Builds a new metadata object only while connected; otherwise it clears the cached one and
	 * returns null.
	 */
	public DatabaseMetaData recreateMetaData() throws SQLException {
		if (IsConnected()) {
			metadata = new EXADatabaseMetaData((EXAConnection) this, super.debug);
		} else {
			metadata = null;
		}
		return metadata;
	}

	/**
	* Get transaction isolation.
	*/
	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	/**
	* Get the type map.
	*/
	public Map getTypeMap() throws SQLException {
		log("getTypeMap()", 0);
		return typeMap;
	}

	/**
	* Get first warning of this connection.
	*
	* @return     The first warning of this connection.
	*/
	public SQLWarning getWarnings() {
		return warnings;
	}

	/**
	* Method will return false if the connection in open.
	*/
	public boolean isClosed() {
		log("isClosed:" + (csocket == null), 3);

		// Based only on the socket reference, so after closeAbort(true) this reports closed while
		// connected may still be true.
		return (csocket == null);
	}

	/**
	* Method will return always readable.
	*/
	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()", 0);
		// Always false; setReadOnly only logs its argument.
		return false;
	}

	public String nativeSQL(String sql) throws SQLException {
		// Returns the text unchanged; no escape translation is done.
		return sql;
	}

	/**
	* Prepare a call.  (not implemented at the moment!)
	*
	* @throws NotImplemented    always
	*/
	public CallableStatement prepareCall(String query) throws SQLException {
		log("prepareCall(" + query + ")", 0);
		throw new NotImplemented(super.debug, "prepareCall(String)");
	}

	/**
	* Prepare a call.  (not implemented at the moment!)
	*
	* @throws NotImplemented    always
	*/
	public CallableStatement prepareCall(
		String query,
		int resultSetType,
		int resultSetConcurrency)
		throws SQLException {
		log("prepareCall(" + query + "," + resultSetType + "," + resultSetConcurrency + ")", 0);
		throw new NotImplemented(super.debug, "prepareCall(String,int,int)");
	}

	/**
	* Prepare a call.  (not implemented at the moment!)
	*
	* @throws NotImplemented    always
	*/
	public CallableStatement prepareCall(
		String query,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException {
		log("prepareCall(" + query + "," + resultSetType + "," + resultSetConcurrency + "," + resultSetHoldability + ")", 0);
		throw new NotImplemented(super.debug, "prepareCall(String,int,int,int)");
	}

	public PreparedStatement prepareStatement(String query) throws SQLException {
		log("prepareStatement(" + query + ")", 0);
		return dialectFactory.createPreparedStatement(query, (EXAConnection) this);
	}

	/**
	 * resultSetType is ignored; a read-only concurrency falls through to the plain
	 * prepareStatement.
	 */
	public PreparedStatement prepareStatement(String query, int resultSetType, int resultSetConcurrency) throws SQLException {
		log("prepareStatement(" + query + "," + resultSetType + "," + resultSetConcurrency + ")", 0);

		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(super.debug, Translator.Updatable_result_sets());
		}
		return prepareStatement(query);
	}

	public PreparedStatement prepareStatement(String query, int columnIndices[]) throws SQLException {
		log("prepareStatement(" + query + "," + columnIndices + ")", 0);
		throw new NotImplemented(super.debug, "prepareStatement(sql,int[]");
	}

	public PreparedStatement prepareStatement(String query, String columnNames[]) throws SQLException {
		log("prepareStatement(" + query + "," + columnNames + ")", 0);
		throw new NotImplemented(super.debug, "prepareStatement(String,String[])");
	}

	/**
	 * Joins host:port pairs with commas, for example nodes a:8563 and b:8563 give "a:8563,b:8563";
	 * an empty vector gives an empty string.
	 */
	public String getHostsList() {
		String clusterServers = "";
		for (int i = 0; i < clusterNodes.size(); i++) {
			clusterServers += ((ClusterNode) clusterNodes.get(i)).GetHost() + ":" + ((ClusterNode) clusterNodes.get(i)).GetPort();
			if (i < clusterNodes.size() - 1) {
				clusterServers += ",";
			}
		}
		return clusterServers;
	}

	/** connects to the cluster nodes in random order until one accepts the login
	*
	*/
	private void Connect(Vector clusterNodes, String user, String password, DebugLog debug_file, Properties connectionParam, HashMap extraAttributes) throws SQLException {
		log("Connect()");
		warnings = null;
		// Sets the inherited connection field to this object so shared code and the methods below
		// that call connection.* reach this instance.
		connection = (EXAConnection) this;
		this.clusterNodes = new Vector();
		// copy the clusterNodes vector
		for (int i = 0; i < clusterNodes.size(); i++) {
			ClusterNode node = new ClusterNode(((ClusterNode) clusterNodes.get(i)).GetHost(), ((ClusterNode) clusterNodes.get(i)).GetPort());
			node.UnMark();
			this.clusterNodes.add(node);
		}
		// Counts untried nodes; the loop throws the last connection error once it reaches 0
		// without a login.
		int clusterNodesRemaining = this.clusterNodes.size();

		// we copy the connectionParam
		this.connectionParam = (Properties) connectionParam.clone();
		log("Connect connection param: " + this.connectionParam.toString());

		// With TestConnectionStringOnly set to "1", the constructor returns before any node is
		// tried, leaving connected false and no socket open.
		if (null != getParameter(EXAConnection.TESTCONNECTIONSTRINGONLY)
				&& getParameter(EXAConnection.TESTCONNECTIONSTRINGONLY).equals("1")) {
				return;
		}
		
		if ((null != getParameter(EXAConnection.SLAVE))
			&& (getParameter(EXAConnection.SLAVE).equals("1"))) {
				isSlaveNode = true;
		}
			
		// Accepts any long the property holds; 0 counts as no token.
		if (null != getParameter(EXAConnection.SLAVE_TOKEN)) {
				this.slavetoken = new Long(getParameter(EXAConnection.SLAVE_TOKEN)).longValue();
		}		

		// A slave connection must carry a non-zero token from the master's EnterParallel.
		if ((isSlaveNode) && (this.slavetoken == 0)) {
				throw new ConnectFailed(Translator.Slave_connection_needs_token());
		}

		//randomly choose cluster nodes
		Random generator = new Random(System.currentTimeMillis());
		// Default error if all nodes fail without a more specific one; each ConnectRefused or
		// ConnectFailed below replaces it.
		ConnectionException connectError = new ConnectRefused(Translator.Connection_refused());
		int clusterNodesIndex;

		do {
			/*
			 *  go through cluster nodes in random order, already tried nodes are marked
			 */
			try {
				// nextInt throws IllegalArgumentException for an empty node vector, which surfaces
				// as an SQLException.
				clusterNodesIndex = generator.nextInt(this.clusterNodes.size());
			} catch (Exception e) {
				throw new SQLException(e.toString());
			}
			// A marked node means another draw; with three nodes the loop may draw node 1 several
			// times before reaching 0 and 2, so the number of draws is not fixed but each node is
			// tried once.
			if (((ClusterNode) this.clusterNodes.get(clusterNodesIndex)).IsMarked()) {
				continue;
			}
			clusterNodesRemaining--;

			((ClusterNode) this.clusterNodes.get(clusterNodesIndex)).Mark();
			// exaServer and exaPort are the node of the current attempt; setupConnection may
			// change exaServer on a WrongHostException redirect.
			this.exaServer = ((ClusterNode) this.clusterNodes.get(clusterNodesIndex)).GetHost();
			log("EXAServer " + this.exaServer);
			this.exaPort = ((ClusterNode) this.clusterNodes.get(clusterNodesIndex)).GetPort();
			log("EXAPort " + this.exaPort);
			log("new EXAConnection: " + exaServer + ":" + exaPort + " User: " + user);

			{
				this.user = user;
				this.password = password;
				this.connectionParam = (Properties) connectionParam.clone();
				if (null != getParameter(EXAConnection.TESTCONNECTIONSTRINGONLY)
						&& getParameter(EXAConnection.TESTCONNECTIONSTRINGONLY).equals("1")) {
						return;
				}
				// May be null; for protocol 14 and up setDefaultAttributes sends it at login,
				// older servers get it through setSchema afterwards.
				this.currentSchema = getParameter(EXAConnection.SCHEMA);

				transactionIsolation = Connection.TRANSACTION_SERIALIZABLE;

				// A non-numeric fetch size already falls back in getIntParameter; zero or negative
				// ones, such as fetchsize=0, are logged and replaced by 2000.
				defaultFetchSize = getIntParameter(EXAConnection.FETCHSIZE, EXAConnection._defaultFetchSize);
				if (defaultFetchSize <= 0) {
					log(
						"Connect(): "
							+ "Ignoring invalid fetch size: "
							+ defaultFetchSize
							+ ". Fetch size remains: "
							+ EXAConnection._defaultFetchSize);
					defaultFetchSize = EXAConnection._defaultFetchSize;
				}
				// The default here is 2000 when the property is missing or non-numeric.
				connectTimeout = getIntParameter(EXAConnection.CONNECTTIMEOUT, 2000);
				if (connectTimeout < 0 || connectTimeout >= 2147483)
					connectTimeout = 0;
				// logintimeout is given in seconds, so 30 becomes 30000; negative values and
				// values from 2147483 upward become 0 instead, keeping the product within int
				// range (2147484 times 1000 would exceed Integer.MAX_VALUE).
				responseTimeout = getIntParameter(EXAConnection.LOGINTIMEOUT, 0);
				if (responseTimeout < 0 || responseTimeout >= 2147483)
					responseTimeout = 0;
				else {
					// responseTimeout is in milliseconds
					responseTimeout *= 1000;
				}

				// Defaults to true when the property is absent; only "0" or "false" switch
				// encryption off.
				encryptionEnabled = getBooleanParameter(EXAConnection.ENCRYPTION, true);
				queryTimeout = getIntParameter(EXAConnection.QUERYTIMEOUT, 0);
				
				kerberosServiceName = getStringParameter(EXAConnection.KERBEROS_SERVICE_NAME, null);
				kerberosHostName =  getStringParameter(EXAConnection.KERBEROS_HOST_NAME, null);
				kerberosRealm = getStringParameter(EXAConnection.KERBEROS_REALM, null);
				kerberosUserName =  getStringParameter(EXAConnection.KERBEROS_USER_NAME, null);
				kerberosConfigFile =  getStringParameter(EXAConnection.KERBEROS_CONFIG_FILE, null);				
				kerberosGssConfigFile =  getStringParameter(EXAConnection.KERBEROS_GSS_CONFIG_FILE, null);
				
				loginType = getIntParameter(EXAConnection.LOGIN_TYPE, notSpecified);
				
				// Service name without host name: the host becomes the server of this attempt, so
				// redirects or other nodes can give a different host per attempt.
				if((kerberosServiceName != null) && (kerberosHostName == null)) {
					kerberosHostName = new String(exaServer);
				}
				
				// Host name without service name: a fixed default service name is used.
				if((kerberosServiceName == null) && (kerberosHostName != null)) {
					kerberosServiceName = new String("fenrovik");
				}
				
				// Kerberos login is on as soon as either value is known after the two fill-ins
				// above.
				if ((kerberosServiceName == null) && (kerberosHostName == null)) {
					kerberosLogin = false;
				}
				else {
					kerberosLogin = true;
				}
				
				// With Kerberos on and no explicit Kerberos user, the JDBC user name is reused.
				if( (kerberosLogin == true) && (null != this.user) && (null==kerberosUserName)) {
					kerberosUserName = this.user;
				}
				
				// A user such as "Kerberos:svc/host@REALM" turns Kerberos on and sets the target
				// name to "svc/host@REALM".
				if( (null != this.user) && (true == this.user.startsWith("Kerberos:"))) {
					kerberosTargetName = this.user.replaceFirst("Kerberos:","");
					kerberosLogin = true;
				}
				
				// Last fallback is the user.name system property, which may itself be null.
				if(null == kerberosUserName) {
					kerberosUserName = System.getProperty("user.name");
				}
				log("kerberosUserName = " + kerberosUserName);				
				log("kerberosLogin = " + kerberosLogin);
				
				log("activeProtocolVersion=" + this.getActiveProtocolVersion());
				log("kerberosConfigFile=" + kerberosConfigFile);
				log("kerberosGssConfigFile=" + kerberosGssConfigFile);
				
				// The version checked here is the default 15 on the first node, or whatever the
				// previous attempt's server reported, since setupConnection resets it only after
				// this point.
				if(getActiveProtocolVersion() < 15) {
					kerberosLogin = false;
				}

				// ConnectRefused leaves the socket as is and moves on, ConnectFailed closes it and
				// moves on, and any other SQLException closes the socket and aborts the whole
				// connect.
				try {
					setupConnection(false, extraAttributes);
				} catch (ConnectRefused e) {
					connectError = e;
					log("Connection refused to " + exaServer + ":" + exaPort + " - " + e.toString());
				} catch (ConnectFailed e) {
					connectError = e;
					closeSocket();
					log("Connection failed to " + exaServer + ":" + exaPort + " - " + e.toString());
				} catch (SQLException sqle) {
					closeSocket();
					log("Connection exception from " + exaServer + ":" + exaPort + " - " + sqle.toString());
					throw sqle;
				}

				// Listener storage exists only after a successful login.
				if (connected) {
					try {
						// Class.forName needs a fully qualified name; whenever loading or
						// instantiation throws, the catch below stores a Vector instead.
						schemaListeners = (List) Class.forName("ArrayList").newInstance();
					} catch (Exception ex) {
						// fall back to a Vector
						schemaListeners = new Vector();
					}
				}
			}

			// More nodes left and no login: draw again. Last node failed: throw the latest error.
			// Otherwise the connection is up and marked as not disconnected.
			if (clusterNodesRemaining > 0 && !connected) {
				continue;
			} else if (clusterNodesRemaining == 0 && !connected) {
				closeSocket();
				throw connectError;
			} else {
				wasDisconnected = false;
				break;
			}
		} while (true);

	}

	private boolean IsConnected() {
		return connected;
	}
	
	/**
	 * Ignored while schemaListeners is null, that is before the first successful login.
	 */
	public void addSchemaListener(SchemaListener listener) {
		if (null != schemaListeners) {
			schemaListeners.add(listener);
		}
	}

	public void removeSchemaListener(SchemaListener listener) {
		if (null != schemaListeners) {
			schemaListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called synchronously in registration order on the thread that applied the
	 * attribute; an exception from one stops the remaining ones and propagates to
	 * updateSessionAttributes.
	 */
	public void fireSchemaChanged(String oldSchema, String newSchema) {
		if (null == schemaListeners)
			return;
		if (schemaListeners.isEmpty())
			return;
		SchemaEvent event = new SchemaEvent((EXAConnection) this, oldSchema, newSchema);
		for (int i = 0; i < schemaListeners.size(); i++) {
			((SchemaListener) schemaListeners.get(i)).schemaChanged(event);
		}
	}

	/////////////////////////////////////////////////////////////////////
	//   utility methods for use internally                          ////
	/////////////////////////////////////////////////////////////////////

	private void setupConnection(boolean reconnect, HashMap extraAttributes) throws SQLException {
		log("setupConnection(" + reconnect + ")");
		// Built once per call and reused unchanged for every retry in the loop, including
		// WrongHostException redirects.
		attributes = setDefaultAttributes(reconnect, extraAttributes);
		connected = false;
		do {
			try {
				// Reset before each attempt so a version reported by an earlier server or attempt
				// does not shape the new login message.
				activeProtocolVersion = defaultDriverProtocollVersion;
				connectAndLogin(reconnect, exaServer, exaPort);
				connected = true;
			} catch (ConnectionLost ce) {
				// Caught before the IOException branch so a lost connection passes through
				// unchanged after the socket is closed.
				closeSocket();
				throw ce;
			} catch (IOException e) {
				if(trace_exception) {
					e.printStackTrace();
				}
				log("EXAConnection.setupConnection(): " + e.toString(), 0);
				if(e instanceof UnknownHostException) {
					closeSocket();
					throw new ConnectFailed(Translator.Unknown_host_name()+e.getMessage());
				}
				closeSocket();
				throw new ConnectFailed(e.getMessage());
			} catch (ProtocolException e) {
				connected = false;
				log("Connection exception from " + exaServer + ":" + exaPort + " - " + e.getMessage());
				if(0==e.getMessage().compareTo(Translator.To_create_an_encrypted_connection_the_server_must_be_at_least_5_0())) {
					throw e;
				} else {
					throw new ProtocolException(Translator.Connection_refused());
				}
			} catch (SQLException e) {
				if(trace_exception) {
					e.printStackTrace();
				}
				log("EXAConnection.setupConnection(): " + e.toString(), 0);
				// With an open socket, login refusals, connection losses and timeouts close it and
				// propagate; every other SQLException, or any when the socket is null, becomes a
				// warning and the connection counts as established.
				if(null != csocket && 
					(e instanceof LoginRefused 
						|| e instanceof ConnectRefused 
						|| e instanceof ConnectionLost
						|| e instanceof TimeoutException) ) {
					closeSocket();
					throw e;
				}
				addWarning(e);
				connected = true;
			} catch (WrongHostException e) {
				// A redirect to the same host retries that host; hostEquals decides what counts as
				// the same.
				if(ClusterEntryUtil.hostEquals(exaServer, e.getServerNode())) {
					continue;
				}
				String errorServer = e.getServerNode();
				// Only the host changes on a redirect; the port of the current node is kept.
				exaServer = errorServer;
				activeProtocolVersion = defaultDriverProtocollVersion;
			}
		} while (!connected);

		// Only a fresh login rebuilds metadata; a reconnect keeps the existing object.
		if (!reconnect) {
			metadata = new EXADatabaseMetaData((EXAConnection) this, super.debug);
			// Below protocol 14 the schema is not part of the login attributes, so it is opened
			// afterwards with a separate command.
			if (getActiveProtocolVersion() < 14) {
				try {
					if (null != currentSchema && currentSchema.length() > 0) {
						setSchema(currentSchema);
					}
				} catch (SQLException e) {
					log("Error in EXAConnection - failed to open default schema, aborting. " + e.toString(), 0);
					// A failing initial schema closes the whole connection before the error is
					// rethrown.
					close();
					throw e;
				}
			}
		}
	}

	/**
	 * The first warning carries the session id in its text; later ones are chained through
	 * setNextWarning without it.
	 */
	private void addWarning(SQLException e) {

		if (warnings == null) {
			warnings = new SQLWarning(e.getMessage() + " (SessionID: " + getSessionID() + ")", e.getSQLState());
		} else {
			warnings.setNextWarning(new SQLWarning(e.getMessage(), e.getSQLState()));
		}
	}

	protected int getDefaultFetchSize() {
		// Guards against a non-positive value reaching here by any path, replacing it with 2000.
		if (defaultFetchSize <= 0) {
			if (super.debug != null) {
				log(
					"getDefaultFetchSize(): "
						+ "Ignoring invalid fetch size: "
						+ defaultFetchSize
						+ ". Fetch size will be set to connection default: "
						+ EXAConnection._defaultFetchSize);
			}
			defaultFetchSize = EXAConnection._defaultFetchSize;
		}
		return defaultFetchSize;
	}

	protected String getParameter(String paramName) {
		String ret = null;
		if (null != this.connectionParam) {
			// Properties.get is used instead of getProperty, so non-String values are returned
			// through toString rather than being treated as absent.
			Object tmp = this.connectionParam.get(paramName);
			if (null != tmp) {
				ret = tmp.toString();
			}
		}
		if ((null != ret) && (ret != "")) {
			log(" getParameter(" + paramName + "): " + ret);
		}
		return ret;
	}

	/**
	 * An empty string counts as absent, so the property "" yields the default value.
	 */
	protected String getStringParameter(String paramName, String defaultValue) {
		String ret = getParameter(paramName);
		if ((null != ret) && !ret.isEmpty()) {
			return ret;
		}
		return defaultValue;
	}
	
	/**
	 * Absent gives the default; "0" or "false" in any case give false; everything else, including
	 * "" and "no", gives true.
	 */
	private boolean getBooleanParameter(String paramName, boolean defaultValue) {
		boolean returnValue;
		String tmp = getParameter(paramName);
		if (null == tmp) {
			returnValue = defaultValue;
		} else if ("0".equals(tmp) || "false".equalsIgnoreCase(tmp)) {
			returnValue = false;
		} else {
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * A non-numeric value such as "abc" is logged and replaced by the default; the same happens
	 * for numbers outside int range.
	 */
	private int getIntParameter(String paramName, int defaultValue) {
		int retInt;
		String ret = getParameter(paramName);
		if (null != ret) {
			try {
				retInt = Integer.parseInt(ret);
			} catch (NumberFormatException nfe) {
				log("EXAConnection.getIntParameter: non-numeric value for property \"" + paramName + "\"");
				retInt = defaultValue;
			}
		} else {
			retInt = defaultValue;
		}
		return retInt;
	}

	private long getLongParameter(String paramName, long defaultValue) {
		long retLong;
		String ret = getParameter(paramName);
		if (null != ret) {
			try {
				retLong = Long.parseLong(ret);
			} catch (NumberFormatException nfe) {
				log("EXAConnection.getIntParameter: non-numeric value for property \"" + paramName + "\"");
				retLong = defaultValue;
			}
		} else {
			retLong = defaultValue;
		}
		return retLong;
	}

	/**
	 * Keys are Short ids, so putting an attribute with an id already present replaces the earlier
	 * entry.
	 */
	private final void putAttribute(HashMap attributes, ProtocolAttribute a) {
		attributes.put(new Short(a.id), a);
	}

	/**
	 * A new ProtocolAttribute is created so the shared ProtocolAttribute constants are never given
	 * a value.
	 */
	private final void putAttribute(HashMap attributes, ProtocolAttribute a, Object value) {
		ProtocolAttribute na = new ProtocolAttribute(a.id);
		na.value = value;
		attributes.put(new Short(a.id), na);
	}

	private final void putAttribute(HashMap attributes, ProtocolAttribute a, Object value, int binaryLength) {
		ProtocolAttribute na = new ProtocolAttribute(a.id);
		na.value = value;
		na.binaryLength = binaryLength;
		attributes.put(new Short(a.id), na);
	}

	private HashMap setDefaultAttributes(boolean reconnect, HashMap extraAttributes) throws SQLException {
		HashMap attributes = new HashMap();
		//		put the username in	
		if(kerberosLogin) {
			ProtocolAttribute userName = new ProtocolAttribute(ProtocolAttribute.ATTR_KERBEROS_TICKET.id);
			userName.value = null;
			userName.binaryLength = 0;
			putAttribute(attributes, userName);
		} else {
			putAttribute(attributes, ProtocolAttribute.ATTR_USERNAME, this.user);
		}
		// put the current Schema the session (protocol version >= 14, not during reconnect)
		if (getActiveProtocolVersion() >= 14 && null != currentSchema && !reconnect) {
			putAttribute(attributes, ProtocolAttribute.ATTR_CURRENT_SCHEMA, currentSchema);
		}
		// put the driver name in connection
		putAttribute(attributes, ProtocolAttribute.ATTR_DRIVERNAME, EXADriver.getEXADriverName()); // interner Name
		//
		// setting the slave token
		if (0 != this.slavetoken) {
			putAttribute(attributes, ProtocolAttribute.ATTR_PARALLEL_TOKEN, new Long(slavetoken));
		}

		// language support
		putAttribute(attributes, ProtocolAttribute.ATTR_LANGUAGE, Locale.getDefault().getLanguage());

		// version support
		putAttribute(attributes, ProtocolAttribute.ATTR_RELEASE_VERSION, EXADriver.getVersionInfo());

		// client information
		String clientName = this.connectionParam.getProperty(EXAConnection.CLIENT_NAME, CLIENT_NAME_DEFAULT);
		putAttribute(attributes, ProtocolAttribute.ATTR_CLIENTNAME, clientName);

		String clientVersion = this.connectionParam.getProperty(EXAConnection.CLIENT_VERSION, "unknown");
		putAttribute(attributes, ProtocolAttribute.ATTR_CLIENTVERSION, clientVersion);

		// Sent as "os.name - os.version - os.arch", with fixed placeholder text for any property
		// that is missing.
		StringBuffer clientOS = new StringBuffer();
		clientOS.append(System.getProperty("os.name", "unknown os"));
		clientOS.append(" - ");
		clientOS.append(System.getProperty("os.version", "unknown version"));
		clientOS.append(" - ");
		clientOS.append(System.getProperty("os.arch", "unknown arch"));
		putAttribute(attributes, ProtocolAttribute.ATTR_CLIENTOS, clientOS.toString());

		// Omitted when the user.name system property is not set.
		String clientOSUser = System.getProperty("user.name");
		if (null != clientOSUser) {
			putAttribute(attributes, ProtocolAttribute.ATTR_CLIENTOS_USERNAME, clientOSUser);
		}

		// StringBuffer.append writes "null" for any of these properties that is missing.
		StringBuffer clientRuntime = new StringBuffer();
		clientRuntime.append(System.getProperty("java.vendor"));
		clientRuntime.append(" - ");
		clientRuntime.append(System.getProperty("java.version"));
		clientRuntime.append(" - ");
		clientRuntime.append(System.getProperty("java.vm.name"));
		clientRuntime.append(" - ");
		clientRuntime.append(System.getProperty("java.vm.info"));
		putAttribute(attributes, ProtocolAttribute.ATTR_CLIENTRUNTIME, clientRuntime.toString());

		// A reconnect must present the previous session id to resume it; a fresh login sends the
		// autocommit setting instead.
		if (true == reconnect) {
			if (-1 == sessionID) {
				throw new SQLException(Translator.Connection_was_lost_and_reconnect_could_not_restore_the_session());
			}
			putAttribute(attributes, ProtocolAttribute.ATTR_SESSIONID, new Long(sessionID));
		} else {
			// The autocommit value comes from the local properties through getAutoCommit.
			ProtocolAttribute autocommit = new ProtocolAttribute(ProtocolAttribute.ATTR_AUTOCOMMIT.id);
			autocommit.value = new Boolean(getAutoCommit());
			attributes.put(new Short(autocommit.id), autocommit);
		}

		if (isSuperConnection()) {
			putAttribute(attributes, ProtocolAttribute.ATTR_SUPER_CONNECTION, new Boolean(true));
		}
		// feedbackInterval: -1 means not set, otherwise
		// the interval of feedback polling in seconds
		this.feedbackInterval = getIntParameter(EXAConnection.FEEDBACKINTERVAL, -1);
		// Only an explicitly configured interval is sent; -1 means the server keeps its own.
		if (-1 != this.feedbackInterval) {
			putAttribute(attributes, ProtocolAttribute.ATTR_FEEDBACK_INTERVAL, new Integer(this.feedbackInterval));
		}

		// querytimeout
		this.queryTimeout = getIntParameter(EXAConnection.QUERYTIMEOUT, -1);
		// The default -1 tells an absent property apart from an explicit 0; an absent value stores
		// 0 locally and sends nothing.
		if (-1 != this.queryTimeout) {
			putAttribute(attributes, ProtocolAttribute.ATTR_QUERY_TIMEOUT, new Integer(this.queryTimeout));
		} else {
			this.queryTimeout = 0;
		}

		// when occurring, extraAttributes always overwrite any previously existing attributes
		if (extraAttributes != null) {
			// Entries from extraAttributes replace earlier ones only when their keys are Short ids
			// like the ones put here.
			attributes.putAll(extraAttributes);
		}
		return attributes;
	}

	/**
	 * Filled by EnterParallel in the same order as slaveHosts; GetSlavePorts returns the array
	 * itself.
	 */
	private int[] slavePorts = null;
	public int[] GetSlavePorts() {
		String tmp = "";
		if (null != slavePorts) {
			for (int i = 0; i < slavePorts.length; i++) {
				tmp = tmp + slavePorts[i] + ( i==(slavePorts.length-1) ? "": ", " );
			}
		}
		// Logs the list as comma-separated text, or empty when no parallel mode was entered.
		log("GetSlavePorts() - " + tmp);
		return slavePorts;
	}	
	
	private String[] slaveHosts = null;
	public String[] GetSlaveHosts() {
		String tmp = "";
		if (null != slaveHosts) {
			for (int i = 0; i < slaveHosts.length; i++) {
				tmp = tmp + slaveHosts[i] + ( i==(slaveHosts.length-1) ? "": ", " );
			}
		}
		log("GetSlaveHosts() - " + tmp);
		return slaveHosts;
		
	}
	
	public long GetSlaveToken() {
		return slavetoken;
	}
	
	/**
	 * While true, CommOp treats a reply whose first byte is 5 as data instead of a status message.
	 */
	private boolean commandWasEnterParallel = false;
	/**
	 * The request body is the worker count followed by the length-prefixed master address. The
	 * reply holds the connection count, the parallel token, and for each connection a port and a
	 * length-prefixed UTF-8 host. The flag is reset in finally even on failure.
	 */
	public synchronized int EnterParallel(int numberOfWorkerAgents) throws SQLException {
		try {
			commandWasEnterParallel = true;
			int numberOfConnections = 0;
			ExecutionStatus executionStatus = new ExecutionStatus();
			byte[] data = null;
			ByteArrayOutputStream p_out = new ByteArrayOutputStream();
			EXAOutputStream ps_out = new EXAOutputStream(p_out, (EXAConnection) this);
			String master_ip; 
			try {
				ps_out.writeInt(numberOfWorkerAgents);
				// Resolves exaServer to its numeric address text so the workers get an address
				// rather than a name.
				master_ip = InetAddress.getByName(this.exaServer).getHostAddress();
				ps_out.writeInt(master_ip.getBytes(connection.getEncoding()).length);
				ps_out.write(master_ip.getBytes(connection.getEncoding()));
			} catch (UnsupportedEncodingException unse) {
				unse.printStackTrace();
				throw new SQLException(unse.getMessage());
			} catch (IOException ioex) {
				ioex.printStackTrace();
				throw new SQLException(ioex.getMessage());
			}
			data = p_out.toByteArray();
			// enter parallel mode
			data = communication(data, ((null != data) ? data.length : 0), (byte) 30, 0, executionStatus);
			EXAInputStream ps_in = new EXAInputStream(data, (EXAConnection) this);	
			try {
				numberOfConnections = ps_in.readInt();
				// The new token replaces slavetoken, which is what GetSlaveToken returns to the
				// caller for the worker connections.
				slavetoken = ps_in.readLong();
				slavePorts = new int[numberOfConnections]; 
				slaveHosts = new String[numberOfConnections]; 
				for (int sl=0; sl < numberOfConnections; sl++) {
					slavePorts[sl] = ps_in.readInt();
					byte[] host = new byte[ps_in.readInt()];
					ps_in.read(host);
					slaveHosts[sl] = new String(host, "UTF-8");
				}
			} catch (IOException ioex) {
				throw new SQLException(ioex.getMessage());
			}
			return numberOfConnections;
		} finally {
			commandWasEnterParallel = false;
		}		
	}
	
	/**
	 * Sends the parallel handle with mode 31 and clears the schema-changed flag. An error result
	 * is thrown, the first result is returned as a result set, and no results give null.
	 */
	public synchronized ResultSet DescribeResult(int parallel_handle) throws SQLException {
		ExecutionStatus executionStatus = new ExecutionStatus();
		ByteArrayOutputStream p_out = new ByteArrayOutputStream();
		EXAOutputStream ps_out = new EXAOutputStream(p_out, this.connection);	
		try {
			ps_out.writeInt(parallel_handle);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new SQLException(ioex.getMessage());
		}
		// describe result
		EXAResult[] results  = connection.communication_resultset(p_out.toByteArray(), (byte) 31, executionStatus);
		this.connection.metadataAcquired();
		if (results != null && results.length > 0) {
			if (results[0] instanceof EXASQLException) {
				throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
			} else {
				return (EXAResultSet)results[0];
			}			
		}
		
		return null;
		
	}
	
	/**
	 * Receives connectTimeout unchanged; connectAndLogin then sets keep-alive and the read timeout
	 * on the returned socket.
	 */
	protected abstract Socket createSocket(String server, int port, int connTimeout) throws IOException;
	
	public String getKerberosUserName()
	{
		return this.kerberosUserName;
	}

	public String getKerberosTargetNameSSPI()
	{
		String targetName = null;
		
		if( null != this.kerberosTargetName)
		{
			targetName = this.kerberosTargetName;
		}
		else
		{
			if( (null != this.kerberosHostName) && (null != this.kerberosRealm) )
			{
				targetName = this.kerberosServiceName + "/" + this.kerberosHostName + "@" + this.kerberosRealm;
			}
			else if( (null == this.kerberosHostName) && (null == this.kerberosRealm))
			{
				targetName = this.kerberosServiceName;
			}
			else if( null != this.kerberosHostName)
			{
				targetName =this.kerberosServiceName + "/" + this.kerberosHostName;
			}
			else
			{
				targetName =this.kerberosServiceName + "/@" + this.kerberosRealm;
			}
		}
		log("getKerberosTargetNameSSPI: " + targetName);
		return targetName;
	}
	
	/**
	 * The explicit target name wins; otherwise service and host are joined with "@", for example
	 * "svc@h".
	 */
	public String getKerberosTargetNameGSS() 
	{		
		String targetName = null;
		
		if( null != this.kerberosTargetName)
		{
			targetName = this.kerberosTargetName;
		}
		else
		{
			targetName = this.kerberosServiceName + "@" + this.kerberosHostName;
		}
		
		log("getKerberosTargetNameGSS: " + targetName);
		return targetName;
	}
	
	private void connectAndLogin(boolean reconnect, String servername, int port) throws IOException, SQLException, WrongHostException {
		log("connectAndLogin(" + reconnect + ", " + servername + ", " + port + ")");

		// The login body is built in memory first so its length can be written before it on the
		// socket.
		ByteArrayOutputStream p_out = new ByteArrayOutputStream();
		EXAOutputStream ps_out = new EXAOutputStream(p_out, (EXAConnection) this);
		// Body starts with the offered protocol version and the current date as an int, followed
		// by every login attribute.
		ps_out.writeInt(getActiveProtocolVersion());
		SimpleDate date = new SimpleDate();
		date.fromCalendar(Calendar.getInstance());
		ps_out.writeInt(date.toInt());

		// HashMap iteration decides the attribute order, so no fixed order can be relied on.
		for (ProtocolAttribute attribute : (Collection<ProtocolAttribute>) this.attributes.values()) {
			ps_out.writeAttribute(attribute);
		}
		ps_out.flush();
		// Checked before any socket is opened, so a null password without Kerberos costs no
		// network round trip.
		if ((null == this.password) && !kerberosLogin)
		{
			throw new IOException(Translator.Password_is_null_connect_aborted());
		}

		// the loop runs only once, a failed socket creation is passed on
		boolean success = true;
		do {
			success = true;
			try {
				// Any IOException from socket creation propagates at once to setupConnection,
				// which maps it to ConnectFailed.
				csocket = createSocket(servername, port, this.connectTimeout);
				csocket.setKeepAlive(true);
				csocket.setSoTimeout(exa_so_timeout);

			} catch (IOException e) {
				success = false;
				throw e;
			}
		} while (!success);

		log("connectAndLogin - socket created");

		// BufferedInputStream zum db API
		from_database = new EncryptedInputStream(new BufferedInputStream(csocket.getInputStream()));
		// Both streams are wrapped in the encrypted stream classes now, but no encryptor is set on
		// them until the login answer has been read.
		to_database = new EXAOutputStream(new EncryptedOutputStream(csocket.getOutputStream()), (EXAConnection) this);

		// This is the MAGIC_NUMBER for new logins
		to_database.writeInt(0x01121201);
		// Length prefix of the body built above.
		to_database.writeInt(p_out.size());
		to_database.write(p_out.toByteArray());
		to_database.flush();
		log("connectAndLogin - create header");

		// Each header takes the next serial number; this read is bounded by responseTimeout.
		lastHeader = new Header((EXAConnection) this, super.debug, getNextSerialNumber());
		EXAInputStream from_in = lastHeader.read_from(from_database, responseTimeout); // wait for server responding during login
		((EncryptedInputStream)from_database).SetMemoryStream(from_in);
		
		// This answer supplies session id, protocol version, public key, random phrase and the
		// encryption-required flag used in the steps below.
		updateSessionAttributes(lastHeader.getAttributes()); // this gets id and changed attributes from answer package

		// Encryption needs protocol 12 or newer; setupConnection passes this specific message
		// through unchanged.
		if (true == encryptionEnabled && getActiveProtocolVersion() < 12) {
			throw new ProtocolException(Translator.To_create_an_encrypted_connection_the_server_must_be_at_least_5_0());
		}

		// if server requires encryption, force it
		if (true == encryptionRequired) {
			encryptionEnabled = true;
		}

		// A non-empty answer body is decoded with the result count of this header, and its first
		// error result is thrown.
		if (lastHeader.getSize() > 0) {
			byte buffer[] = new byte[lastHeader.getSize()];
			from_database.read(buffer);

			// if error, it could be a SQLException etc., so throw it
			EXAResult[] loginResults = processMessageBody(buffer);
			if (null != loginResults) {
				int loginResultSize = loginResults.length;
				for (int i = 0; i < loginResultSize; i++) {
					if (loginResults[i] instanceof EXASQLException) {
						throw ExceptionFactory.createSQLException((EXASQLException)loginResults[i], (EXAConnection) this);
					}
				}
			}
		}

		// Windows defaults to SSPI, every other os.name to GSSAPI.
		if(loginType == notSpecified)
		{
			if(System.getProperty("os.name").startsWith("Windows")) {
				loginType = useSSPI;
			} else {
				loginType = useGSSAPI;
			}
		}
		
		// The Kerberos settings are written as JVM-wide system properties, so they also apply to
		// every other connection in the same JVM. Any failure during the exchange becomes
		// LoginRefused, which setupConnection rethrows after closing the socket.
		if(kerberosLogin) {
			
			if(null != kerberosConfigFile) {
				System.setProperty("java.security.krb5.conf", kerberosConfigFile);
				log(" getProperty: kerberosConfigFile: " + System.getProperties().getProperty("java.security.krb5.conf"));
			}
	    	
			if(null != kerberosGssConfigFile) {
				System.setProperty("java.security.auth.login.config", kerberosGssConfigFile);
				log(" getProperty: kerberosGssConfigFile: " + System.getProperties().getProperty("java.security.auth.login.config"));
			}
	    	
			if(null != kerberosRealm)		
			{
				System.setProperty("java.security.krb5.realm", kerberosRealm);
				log(" getProperty: kerberosRealm: " + System.getProperties().getProperty("java.security.krb5.realm"));
			}
	    	
			try {
				switch(loginType) {
					// SSPI auf Windows Betriebssystemen
					case useSSPI: {
						SSPIClient sspiClient = new SSPIClient((EXAConnection) this);
						// Without SSPI support the GSSAPI path runs instead.
						if (!sspiClient.isSSPISupported())
						{		    
							// fall back to GSSAPI
							GSSAuthentication.authenticate((EXAConnection) this,false); 
						}
						else 
						{
							sspiClient.startSSPI();
						}
						break;
					}
					// GSSAPI - Kerberos
					case useGSSAPI: {
						// The principal is set only when both user name and realm are known, for
						// example "alice@R".
						System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
						if((null != kerberosUserName) && (null != kerberosRealm)) {				    			
							System.setProperty("sun.security.krb5.principal", kerberosUserName+"@"+kerberosRealm);
						}
						GSSAuthentication.authenticate((EXAConnection) this,false);
						break;
					}
					default: {
						
					}
				}
			}
			catch (Exception loginFailed) {
				throw new LoginRefused(loginFailed.getMessage(), true);				
			}
		}
		
		
		//login passed
		log("connectAndLogin - encrypt password");
		RSA_encoder rsa_encoder = new RSA_encoder();

		// A server that sent no key material triggers a redirect to the first address returned by
		// getClusterNodes, which itself costs another round trip with mode 16.
		if (    null == this.publicKey
				|| null == this.randomPhrase ) {
			throw new WrongHostException(getClusterNodes()[0]);
		}

		rsa_encoder.SetPublicKey(this.publicKey);
		ProtocolAttribute encodedPasswordAttributes = null;

		ProtocolAttribute clientSendKeyAttribute;
		ProtocolAttribute clientRecvKeyAttribute;
		ProtocolAttribute clientKeysLenAttribute;

		// Only master connections with password login send an encoded password; slaves
		// authenticate with the parallel token and Kerberos with tickets.
		if(0==this.slavetoken && !(kerberosLogin)) {
			// Padding length is the random phrase length minus password length minus 2; for a
			// 64-byte phrase and a 10-character password that gives 52, so the encoded input is 10
			// password bytes, one zero byte and 52 padding bytes.
			int paddedPasswordLegth = randomPhrase.length - password.length() - 2;
			if (paddedPasswordLegth > 0) {
				// pad the password with random bytes so that its length is not predictable by an eavesdropper
				byte[] salt = new byte[paddedPasswordLegth];
				StreamEncoder addSalt = new ChaCha20_encoder();
				salt = addSalt.getRandomKey("vui4sxz28dpg3da9s1hc7".getBytes(this.getEncoding()), salt.length);
				// encrypt password
				ByteArrayOutputStream p_passwordSalt = new ByteArrayOutputStream();
				p_passwordSalt.write(this.password.getBytes(this.encoding));
				p_passwordSalt.write(0); // terminator between password and padding
				p_passwordSalt.write(salt);
				encodedPwd = rsa_encoder.EncodePwd(p_passwordSalt.toByteArray(), randomPhrase);
			}
			else {
				// When no room is left for padding, the bare password bytes are encoded with no
				// terminator.
				encodedPwd = rsa_encoder.EncodePwd(this.password.getBytes(this.encoding), randomPhrase);
			}

			encodedPasswordAttributes = new ProtocolAttribute(ProtocolAttribute.ATTR_ENCODED_PASSWORD.id);
			encodedPasswordAttributes.value = encodedPwd;
			encodedPasswordAttributes.binaryLength = encodedPwd.length;
		}
		byte[] sendPwd = null;
		byte[] recvPwd = null;
		// Stream keys are created only when encryption is on and the server speaks protocol 12 or
		// newer; both keys are RSA-encoded with the server's public key and random phrase before
		// they are sent.
		if (   getActiveProtocolVersion() >= 12
				&& encryptionEnabled ){
			byte[] sPwd = null;
			byte[] rPwd = null;
			if (getActiveProtocolVersion() >= 14) {
				encryptor = new ChaCha20_encoder();
				sPwd = new byte[ChaCha20_encoder.ENCRYPTION_KEY_LEN];
				rPwd = new byte[ChaCha20_encoder.ENCRYPTION_KEY_LEN];
				sPwd = encryptor.getRandomKey("xewd9j439cnr4urdu4ru3".getBytes(this.getEncoding()), sPwd.length);
				rPwd = encryptor.getRandomKey("yrke9ek4yy9kd44dk88".getBytes(this.getEncoding()), rPwd.length);
			} else {
				encryptor = new RC4_encoder();
				sPwd = new byte[RC4_encoder.ENCRYPTION_KEY_LEN];
				rPwd = new byte[RC4_encoder.ENCRYPTION_KEY_LEN];
				sPwd = encryptor.getRandomKey("kmewd9j43239cnre3e324dkurdu4ru3".getBytes(this.getEncoding()), sPwd.length);
				rPwd = encryptor.getRandomKey("ke32rke9ek4yy9kdxefwfef234d44dk88".getBytes(this.getEncoding()), rPwd.length);
			}
			// The encryptor holds the send and receive keys from here on, but the streams keep
			// plain text until the answer to this message is read.
			encryptor.SetKeys(sPwd, rPwd);
			sendPwd = rsa_encoder.EncodePwd(sPwd, randomPhrase);
			recvPwd = rsa_encoder.EncodePwd(rPwd, randomPhrase);
		}

		// set attribute to use snapshot transactions in current session
		this.snapshotTransactions = getBooleanParameter(EXAConnection.SNAPSHOTTRANSACTIONS, false);
		ProtocolAttribute snapshotTransactionsAttribute = null;
		if ((false != this.snapshotTransactions) && (getActiveProtocolVersion() >= 14)) {
			snapshotTransactionsAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
			snapshotTransactionsAttribute.value = new Boolean(this.snapshotTransactions);
			snapshotTransactionsAttribute.binaryLength = 1;
		} 

		// The message is a length int, mode byte 35, serial number, attribute count, the body
		// length again, a depth of 0 and then the attributes. Binary attributes count their length
		// plus 6 bytes and fixed-size ones their length plus 2, so a 128-byte encoded password
		// adds 134.
		if (   getActiveProtocolVersion() >= 12
				&& encryptionEnabled) {
			clientSendKeyAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_CLIENT_SEND_KEY.id);
			clientSendKeyAttribute.value = sendPwd;
			clientSendKeyAttribute.binaryLength = sendPwd.length;

			clientRecvKeyAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_CLIENT_RECEIVE_KEY.id);
			clientRecvKeyAttribute.value = recvPwd;
			clientRecvKeyAttribute.binaryLength = recvPwd.length;

			clientKeysLenAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_CLIENT_KEYS_LEN.id);
			if( encryptor instanceof ChaCha20_encoder) {
				clientKeysLenAttribute.value = new Integer(ChaCha20_encoder.ENCRYPTION_KEY_LEN);
			} else if(encryptor instanceof RC4_encoder) {
				clientKeysLenAttribute.value = new Integer(RC4_encoder.ENCRYPTION_KEY_LEN);
			} else {
				throw new IOException("Unknown encryption class");
			}
			// The key length attribute is 4 bytes long and so adds 6 to the body length.
			Integer clientKeysLen = (Integer) clientKeysLenAttribute.value;
			// the key length attribute is sent as a 32 bit integer
			int clientKeysByteLen = 32/8 ;
			clientKeysLenAttribute.binaryLength = clientKeysByteLen;

			//Body Length
			to_database.writeInt(
					(null != encodedPasswordAttributes ? (encodedPasswordAttributes.binaryLength + 2 * 3) : 0) +
					(clientSendKeyAttribute.binaryLength + 2 * 3) +
					(clientRecvKeyAttribute.binaryLength + 2 * 3) +
					(clientKeysLenAttribute.binaryLength + 2) +
					(null != snapshotTransactionsAttribute ? (snapshotTransactionsAttribute.binaryLength + 2) : 0)
					);
			// Header: login information
			to_database.write(35);
			to_database.writeInt(getNextSerialNumber());
			// Three key attributes plus the optional password and snapshot ones, so a password
			// login with snapshot transactions announces 5.
			to_database.writeInt(3 + (null != encodedPasswordAttributes ? 1 : 0) + (null != snapshotTransactionsAttribute ? 1 : 0) ); // number of attributes
			// Body
			to_database.writeInt(
					(null != encodedPasswordAttributes ? (encodedPasswordAttributes.binaryLength + 2 * 3) : 0) +
					(clientSendKeyAttribute.binaryLength + 2 * 3) +
					(clientRecvKeyAttribute.binaryLength + 2 * 3) +
					(clientKeysLenAttribute.binaryLength + 2) +
					(null != snapshotTransactionsAttribute ? (snapshotTransactionsAttribute.binaryLength + 2) : 0)
					);
			// Body depth - should be 0
			to_database.writeInt(0);
			// Attribute Transactions activation
			if (null != snapshotTransactionsAttribute) to_database.writeAttribute(snapshotTransactionsAttribute);
			// Snapshot first, then password, then the three key attributes; the count and lengths
			// above must match exactly what is written here.
			if (null != encodedPasswordAttributes)
				to_database.writeAttribute(encodedPasswordAttributes);

			to_database.writeAttribute(clientSendKeyAttribute);
			to_database.writeAttribute(clientRecvKeyAttribute);
			to_database.writeAttribute(clientKeysLenAttribute);
		} else {
			//		Body Length + Header
			to_database.writeInt(
				(null != encodedPasswordAttributes ? (encodedPasswordAttributes.binaryLength + 2 * 3) : 0)
				+ (null != snapshotTransactionsAttribute ? (snapshotTransactionsAttribute.binaryLength + 2) : 0)
				);
			// Header: login information
			to_database.write(35);
			to_database.writeInt(getNextSerialNumber());
			// Without stream keys only the optional password and snapshot attributes are announced
			// and written.
			to_database.writeInt(
				null != encodedPasswordAttributes ? 1 : 0
				+ (null != snapshotTransactionsAttribute ? 1 : 0) );
			// Body
			to_database.writeInt(
				(null != encodedPasswordAttributes ? (encodedPasswordAttributes.binaryLength + 2 * 3) : 0)
				+ (null != snapshotTransactionsAttribute ? (snapshotTransactionsAttribute.binaryLength + 2) : 0) );
			// Body depth - should always be 0
			to_database.writeInt(0);
			// Attribute Transactions activation
			if (null != snapshotTransactionsAttribute) to_database.writeAttribute(snapshotTransactionsAttribute);
			if (null != encodedPasswordAttributes) to_database.writeAttribute(encodedPasswordAttributes);
		}
		// Nothing reaches the server until this flush.
		to_database.flush();

		log("connectAndLogin - read answer");

		lastHeader = new Header((EXAConnection) this, super.debug, getNextSerialNumber());
		from_in = lastHeader.read_from(from_database, 0); // wait for server responding during login forever
		((EncryptedInputStream)from_database).SetMemoryStream(from_in);
		
		// A fresh login resets the NLS formats before the server's attributes override them; a
		// reconnect keeps the values of the old session.
		if (!reconnect) {
			this.dateFormat = DEFAULT_DATEFORMAT;
			this.timestampFormat = DEFAULT_TIMESTAMPFORMAT;
			this.numericCharacters = EXAConnection.DEFAULT_NUMERIC_CHARACTERS;
		}

		// Hole relevante Attribute aus der Headerstruktur
		Vector resultServerProperties = lastHeader.getAttributes();

		// Applied before the error check below, so session id and schema from this answer are
		// stored even when the body contains an error.
		updateSessionAttributes(resultServerProperties);
		this.sysSchema = SYSSCHEMA_NEW;

		// if error is in buffer, action depends on protocol version
		try {
			// A non-empty body carrying an error result is thrown as SQLException through
			// ExceptionFactory.
			if( lastHeader.getSize() > 0 ) {

				byte buffer[] = new byte[lastHeader.getSize()];
				from_database.read(buffer);

				// if error, it could be a SQLException etc., so throw it
				EXAResult[] loginResults = processMessageBody(buffer);
				if (null != loginResults) {
					int resultSize = loginResults.length;
					for (int i = 0; i < resultSize; i++) {
						if (loginResults[i] instanceof EXASQLException) {
							throw ExceptionFactory.createSQLException((EXASQLException)loginResults[i], (EXAConnection) this);
						}
					}
				}
			}
		}
		catch (RollbackException e) {

			//login failed, terminate encryption if it has been started
			if (   getActiveProtocolVersion() >= 12 ) {
				// A RollbackException runs the same activation steps as the success path before it
				// is rethrown.
				if (encryptionEnabled) {
					to_database.SetEncryptor(encryptor);
					((EncryptedInputStream)from_database).SetEncryptor(encryptor);
				}
				getAttributes();        				
				updateSessionAttributes(resultServerProperties);
			}
			throw e;
		}

		// The encryptor is installed on both streams first, so the following getAttributes round
		// trip is already encrypted. The login answer's attributes are applied again afterwards,
		// so for matching ids they override what getAttributes returned.
		if (   getActiveProtocolVersion() >= 12 ) {
			if (encryptionEnabled) {
				to_database.SetEncryptor(encryptor);
				((EncryptedInputStream)from_database).SetEncryptor(encryptor);
			}
			getAttributes();
			updateSessionAttributes(resultServerProperties);
			// activate now snapshotTransactions if not already activated because protocol version was too low
			if ((false != this.snapshotTransactions) && (getActiveProtocolVersion() < 14)) {
				// Protocol 12 and 13 servers had no snapshot attribute in the login message, so it
				// is set here in a separate request.
				SetSnapshotTransactions(this.snapshotTransactions);
			}
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits, and Formatter treats a negative byte as
	 * unsigned, so {1, -1} gives "01ff".
	 */
	private String toHexStr(byte[] toConvert) {
		// Bytes in Hex konvertieren
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < toConvert.length; i++) {
			sb.append(String.format("%02x", toConvert[i]));
		}
		return sb.toString();
	}

	public void setSchema(String schema) throws SQLException {
		log("EXAConnection.setSchema(" + schema + ") protocolVersion=" + getActiveProtocolVersion());
		// Null is rejected before any server traffic.
		if (schema == null) {
			throw new SQLException("Schema name cannot be null");
		}
		if (getActiveProtocolVersion() < 14) {

			// Below protocol 14 the schema is opened by sending this command text with mode 12;
			// the name is appended exactly as given.
			String comm = "open schema " + schema;
			byte[] data = null;
			ExecutionStatus executionStatus = new ExecutionStatus();
			try {
				data = comm.getBytes(this.getEncoding());
			} catch (UnsupportedEncodingException ue) {
				ue.printStackTrace();
				throw new SQLException(ue.getMessage());
			}
			// open schema
			EXAResult[] results = connection.communication_resultset(data, (byte) 12, executionStatus);
			if (results != null && results.length > 0) {
				if (results[0] instanceof EXASQLException) {
					throw ((EXASQLException)results[0]).getSQLExceptionIntern(this.connection);
				}
			}
		} else {
			// Protocol 14 and up set ATTR_CURRENT_SCHEMA instead; an I/O failure is reported as
			// ConnectionLost.
			ProtocolAttribute attrib = new ProtocolAttribute(ProtocolAttribute.ATTR_CURRENT_SCHEMA.id);
			attrib.value = schema;
			try {
				setAttributes(new ProtocolAttribute[] {attrib});
			} catch (IOException e) {
				log("EXAConnection.setSchema(): caught IOException: " + e);
				throw new ConnectionLost(e.toString(), getSessionID());
			} catch (SQLException se) {
				log("EXAConnection.setSchema(): caught SQLException: " + se);
				throw se;
			}
		}
		// A getAttributes round trip refreshes currentSchema from the server's answer.
		getSchema();
	}

	public String getSchema() throws SQLException {
		log("EXAConnection.getSchema()");
		try {
			// The answer's attributes pass through CommOp into updateSessionAttributes, which
			// updates currentSchema before it is returned below.
			getAttributes();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "HY000");
		}
		log("EXAConnection.getSchema() returns " + getCurrentSchema());
		return getCurrentSchema();
	}

	protected int getNextSerialNumber() {
		// Post-increment: returns the current number and then advances it.
		return lastSerialNumber++;
	}

	final synchronized byte[] communication(
		byte[] data,
		byte mode,
		ExecutionStatus executionStatus) throws SQLException
	{
		this.executionMode = mode;
		// A null body is sent with size -1, which makes the lower communication skip the header
		// entirely.
		byte[] result = communication(data, (null == data) ? -1 : data.length, mode, 0, executionStatus);
		
		// When an asynchronous cancel reached the server, a mode 37 message collects the final
		// answer, and that answer replaces the result.
		if (executionStatus.cancelInitiated())
		{
			// a second communication (cancel) is needed when an async cancel was made to the server
			result = communication(null, 0, (byte) 37, 0, executionStatus);
		}

        return result;
	}

	/**
	 * Writes the whole out message and reads the reply as one InMessage.
	 */
	final synchronized InMessage _communication(OutMessage outMessage) throws IOException, SQLException {
		outMessage.write_to_and_no_clean(to_database, (EXAConnection) this);
		return new InMessage(debug, from_database, (EXAConnection) this);
	}

	/*
	 * The exchange runs as a RecoverableOperation through handle().
	 */
	final InMessage communication(final OutMessage outMessage) throws IOException, SQLException	{
		
		// The message and its reply go through the shared tmpOutMessage and tmpInMessage fields so
		// the anonymous operation can reach them and handle() can run it again.
		this.tmpOutMessage = outMessage;
		this.tmpOutMessage.flush();
		
		RecoverableOperation communication_op = new RecoverableOperation() {
			
				public void op() throws IOException, SQLException {
					tmpInMessage = _communication(tmpOutMessage);
				}
			};
		
		handle(communication_op);
		return tmpInMessage;
	}
	
	final EXAResult[] communication_resultset(
		byte[] data,
		byte mode, // which further processing method will be used?
		ExecutionStatus executionStatus) throws SQLException
	{
		this.executionMode = mode;
		try {
			byte[] dataRaw = communication(data, (null != data) ? data.length : 0, mode, 0, executionStatus);
			// The result count comes from lastHeader, which the communication call just set from
			// the response header.
			if (executionStatus.cancelInitiated()) {
				// a second communication (cancel) is needed when an async cancel was made to the server
				dataRaw = communication(null, 0, (byte) 37, 0, executionStatus);
			}
			// result is read, response of server is analysed according to how many answers (length of results)


			return readResults(dataRaw, lastHeader.getNumberOfResults());

		} catch (IOException e) {
			if (trace_exception) {
				e.printStackTrace();
			}
			log(e);
			// Any I/O failure while decoding surfaces as ConnectionLost with the session id.
			throw new ConnectionLost(e.toString(), getSessionID());
		}
	}

	/**
	 * Used only for login answers; knows result sets (1), errors (-1) and row counts (0), and any
	 * other type byte throws IOException.
	 */
	private EXAResult[] processMessageBody (byte[] messageBody) throws IOException, SQLException {

		EXAResult[] buffer = null;
		// A null body gives null, which the login code treats as no results.
		if (null == messageBody) return (buffer);

		EXAInputStream from_in = new EXAInputStream(messageBody, (EXAConnection) this);

		int length = lastHeader.getNumberOfResults();
		buffer = new EXAResult[length];
		for (int n=0; n<length; n++) {
			byte TypOfAnswer = from_in.readByte();
			switch (TypOfAnswer) {
				case 1: // result set
					buffer[n] = dialectFactory.createResultSet(from_in, (EXAConnection) this, debug);
					break;
				case -1: // error
					buffer[n] = new EXASQLException(from_in, this.debug);
					break;
				case 0: // row count
					buffer[n] = new EXARowCount(from_in, this.debug);
					break;
				default:
					throw new IOException();
			}
		}

		return buffer;

	}

	final EXAResult[] communication_vector(
		Vector sqlStrings,
		byte mode,
		ExecutionStatus executionStatus) throws SQLException
	{
		this.executionMode = mode;
		EXAResult result[] = null;

		try {
			ByteArrayOutputStream p_out = new ByteArrayOutputStream();
			EXAOutputStream ps_out = new EXAOutputStream(p_out, (EXAConnection) this);

			// Body is the statement count followed by each statement as an EXAOutputStream string.
			ps_out.writeInt(sqlStrings.size());
			for (int i = 0; i < sqlStrings.size(); i++) {
				ps_out.writeString((String) sqlStrings.elementAt(i));
			}
			ps_out.flush();

			// An empty vector sends a null body, so the server gets size 0 and no payload.
			if (sqlStrings.size() > 0) {
				result = communication_resultset(p_out.toByteArray(), mode, executionStatus);
			} else {
				result = communication_resultset(null, mode, executionStatus);
			}
		} catch (IOException e) {
			if ((trace_exception) ) {
				e.printStackTrace();
			}
			log(e);
			throw new ConnectionLost(e.toString(), getSessionID());
		}
		return result;
	}

	/**
	 * One type byte selects the decoder: -1 error, 0 row count, 2 handle, 1 result set, 5 still
	 * executing; any other value throws ProtocolException with the session id.
	 */
	private EXAResult readSingleResult(EXAInputStream from_in) throws IOException, SQLException {
		EXAResult result  = null;
		byte TypOfAnswer = from_in.readByte();
		switch (TypOfAnswer) {
			case -1 : // error
				result = new EXASQLException(from_in, this.debug);
				break;
			case 0 : // row count
				result = new EXARowCount(from_in, this.debug);
				break;
			case 2 : // handle
				result = new EXAHandle(from_in, this.debug);
				break;
			case 1 : // result set
				result = dialectFactory.createResultSet(from_in, (EXAConnection) this, debug);
				// A result set with handle -4 is replaced by an HY000 error saying the query
				// returned no result set.
				if (-4 == ((EXAResultSet)result).GetHandle()) {
					result = new EXASQLException(new String("HY000"), new String(Translator.Query_did_not_return_a_result_set()), this.debug);
				}
				break;
			case 5 : // still executing
				result = new EXAStillExecuting(from_in, this.debug);
				break;
			default :
				throw new ProtocolException(Translator.Server_returned_unknow_type_of_result() + " (Type: "+TypOfAnswer + ", SessionID: "+getSessionID()+")");
		}
		return result;
	}



	private EXAResult[] readResults(byte[] data, int numberOfResults) throws IOException, SQLException, ProtocolException {

		EXAResult result[] = null;
		// Null data or a count of 0 both give null rather than an empty array.
		if (null == data) return result;

		EXAInputStream from_in = new EXAInputStream(data, (EXAConnection) this);

		return readResults(from_in,numberOfResults);
	}

	private EXAResult[] readResults(EXAInputStream from_in, int numberOfResults) throws IOException, SQLException, ProtocolException {
		EXAResult result[] = null;

		int results = numberOfResults;
		log(results + " results in message");
		if (results > 0) {
			result = new EXAResult[results];
			for (int i = 0; i < results; i++) {
				result[i] = readSingleResult(from_in);
			}
		}
		return result;
	}

	private void checkResults(InMessage responseMessage) throws ProtocolException, IOException, SQLException
	{
		// The first error result among the reply's results is thrown; a reply without results
		// passes.
		EXAResult result[] = readResults(responseMessage.getStream(), responseMessage.getHeader().getNumberOfResults());

		if (null == result) return;

		for (int i = 0; i < result.length; i++) {
			if(result[i] instanceof EXASQLException) {
				EXASQLException exa = ((EXASQLException)result[i]);
				throw exa.getSQLExceptionIntern(this.connection);
			}
		}
	}

	/**
	 * Wraps one request and its reply so handle() can run it. It writes the optional header and
	 * body, then reads reply packets until a data packet arrives. After op, header holds the
	 * response header, which communication copies into lastHeader.
	 */
	private class CommOp implements RecoverableOperation {

		protected Header header = null;
		protected byte[] outBytes = null;
		protected byte[] inBytes = null;
		/**
		 * Timeout for each reply packet; 0 is what most callers pass.
		 */
		protected int responseTimeout = 0;
		ExecutionStatus execStatus = null;

		public void op() throws IOException, SQLException {

			// Header und Body schreiben
			int perPacketResponseTimeout = responseTimeout;
			// A null header writes only the body, which startParallel relies on after writing its
			// own header.
			if(null != header) header.write_to(to_database);
			if(null != outBytes) to_database.write(outBytes, 0, outBytes.length);
			to_database.flush();

			// nun die Erfolgsmeldung abholen
			boolean respDataReceived = false;

			// loop only repeats for protocol version > 8 while the server sends status messages
			Header response_header = new Header(header);
			// The cancel check runs before every packet read, so a cancel requested while status
			// messages arrive stops the loop with no data.
			try {
				while (!respDataReceived) {
					if (null != execStatus) {
						if (execStatus.mustCancel()) {
							this.inBytes = null;
							return;
						}
					}

					EXAInputStream from_in = response_header.read_from(from_database, perPacketResponseTimeout);
					((EncryptedInputStream)from_database).SetMemoryStream(from_in);
					// Attributes of every packet, status packets included, are applied as they
					// arrive.
					updateSessionAttributes(response_header.getAttributes());
					this.inBytes = readMessageBody(response_header);
					// check if we got a status message (type 5) instead of data
					if (   getActiveProtocolVersion() > 8
							&& (null != this.inBytes)
							&&  (5 == this.inBytes[0])
							&& (false == commandWasEnterParallel) ) {

						// The first five bytes are dropped and the remainder is decoded as UTF-8
						// text to look for a status tag.
						byte[] empty_msg = new byte[this.inBytes.length-5];
						System.arraycopy(this.inBytes,5,empty_msg,0,empty_msg.length);
						String msg_str = null;
						try {
							msg_str = new String(empty_msg, "UTF-8");
							// The comparison is case-insensitive, so "<Status>queued</Status>"
							// also matches.
							if (msg_str.toUpperCase(Locale.ENGLISH).contains("<status>EXECUTING</status>".toUpperCase())) {
								connectionStatus = ConnectionStatus.EXECUTING;
							}
							if (msg_str.toUpperCase(Locale.ENGLISH).contains("<status>QUEUED</status>".toUpperCase())) {
								connectionStatus = ConnectionStatus.QUEUED;
							}
							// A cancel issued while the command is still queued drops the socket
							// with closeAbort and returns no data.
							if ((ConnectionStatus.QUEUED.equals(connectionStatus))
									&& (true == execStatus.isCanceled()) ) {
								this.inBytes = null;
								AbstractEXAConnection.this.closeAbort(false);
								return;
							}

						}catch (Exception encEx) {
							// the connection status stays unchanged
						}

						// Status packets are skipped and the next packet is read.
						continue; // continue reading
					  } else {
							respDataReceived = true;
					  }
				}
			} finally {
				// must continue numbering by serial number
				this.header.setSerialNumber(response_header.getSerialNumber());
			}
			// The response header replaces the request header; the finally block above has already
			// carried its serial number over.
			this.header = response_header;
		}
	}
	
	synchronized byte[] communication(
		byte[] data,
		int size,
		byte mode,
		int responseTimeout,
		ExecutionStatus execStatus) throws SQLException
	{
		this.executionMode = mode;
		try {
			CommOp comm_op = new CommOp();
			comm_op.execStatus = execStatus;
			comm_op.responseTimeout = responseTimeout;
			// if size == -1, no Header will be written
			if (size >= 0) {
				comm_op.header = new Header((EXAConnection) this, super.debug, getNextSerialNumber());
				comm_op.header.setSize(size);
				comm_op.header.setMode(mode);
				comm_op.header.setNumberOfResults(0);
			}

			comm_op.outBytes = data;
			// If handle throws, lastHeader keeps its previous value because the assignment below
			// is skipped.
			handle(comm_op);

			lastHeader = comm_op.header;
			return comm_op.inBytes;

		} catch (IOException e) {
			if (trace_exception) {
				e.printStackTrace();
			}
			log(e.toString());
			// I/O failures become ConnectionLost with the session id.
			throw new ConnectionLost(e.toString(), getSessionID());
		}
	}

	private byte[] readMessageBody(Header header)
		throws ConnectionException, IOException, ConnectionLost
	{
		// Reads exactly header.getSize() bytes: a 10-byte body read as 4 and then 6 bytes finishes
		// after two rounds; a size of 0 returns null.
		int nToRead = header.getSize();
		int iReadedTotal = 0;
		int iReaded;
		byte[] data = null;

		if (nToRead > 0) {
			data = new byte[header.getSize()];
			do {
				iReaded = 0;
				try {
					iReaded = from_database.read(data, iReadedTotal, nToRead);
					// End of stream before the body is complete is reported as ConnectionLost.
					if (iReaded<0){
						throw new ConnectionLost(Translator.Failed_to_read_from_server(), getSessionID());
					}
				} catch (InterruptedIOException e) {
					// A timed-out read still counts the bytes it delivered, so the loop resumes at
					// the right offset.
					iReaded = e.bytesTransferred;
				}
				nToRead -= iReaded;
				iReadedTotal += iReaded;
			} while (nToRead > 0);
		}
		return data;
	}

	public void rollback() throws SQLException {
		log("rollback", 1);
		log("createStatement to execute rollback");

		Statement nothing = createStatement();

		// Same throwaway-statement approach as commit.
		nothing.executeUpdate("/*EXAConnection.rollback()*/ rollback;");
		nothing.close();
	}

	/**
	 * Only updates the local autocommit property; nothing is sent to the server. A zero byte
	 * stores "0", any other value "1".
	 */
	public void changeAutoCommit(Byte bAutoCommit) {
		int autocommit = bAutoCommit.byteValue() == 0 ? 0 : 1;
		this.connectionParam.put(EXAConnection.AUTOCOMMIT, autocommit == 0 ? "0" : "1");
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		log("EXAConnection.setAutoCommit("+autoCommit+")");

		ProtocolAttribute attrib = new ProtocolAttribute(ProtocolAttribute.ATTR_AUTOCOMMIT.id);
		attrib.value = new Boolean(autoCommit);

		try {
			setAttributes(new ProtocolAttribute[] {attrib});
			// The local property changes only after the server accepted the attribute; an
			// SQLException from setAttributes propagates with the old value kept.
			connectionParam.put(EXAConnection.AUTOCOMMIT, autoCommit ? "1" : "0");
		} catch (IOException e) {
			log("EXAConnection.setAutoCommit(): caught exception: " + e);
			throw new ConnectionLost(Translator.Failed_to_set_autocommit_mode_to() + e.toString(), getSessionID());
		}
	}

	public void SetSnapshotTransactions(boolean useSnapshotTransactions) throws SQLException {
		log("EXAConnection.useSnpashotTransaction(" + useSnapshotTransactions + ")");
		// Protocol 12 and up send the attribute; older servers only get a log line. The local
		// snapshotTransactions field is not changed here.
		if (getActiveProtocolVersion() >= 12) {
			ProtocolAttribute snapshotTransactionsAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
			snapshotTransactionsAttribute.value = new Boolean(useSnapshotTransactions);

			try {
				setAttributes(new ProtocolAttribute[] {snapshotTransactionsAttribute});
			} catch (IOException e) {
				log("EXAConnection.useSnpashotTransaction(): caught exception: " + e);
				throw new ConnectionLost(Translator.Failed_to_set_use_snapshot_transactions_to() + e.toString(), getSessionID());
			}
		} else {
			log("Attribute ATTR_SNAPSHOT_TRANSACTIONS_ENABLED not implemented for protocol V"
						+ getActiveProtocolVersion()
						);
		}
	}

	public void setFeedbackInterval(int polling_intervall) throws SQLException {
		log("EXAConnection.setFeedbackInterval(" + polling_intervall + ")");
		// Versions below 9 are rejected before anything is stored or sent.
		if (getActiveProtocolVersion() < 9) {
			throw new SQLException(
				Translator.Failed_to_set_feedback_interval_to() +polling_intervall+ ". Active protocol version: " + getActiveProtocolVersion());
		}
		// Stored before the server call, so a failed call still leaves the new value in the field.
		this.feedbackInterval = polling_intervall;

		ProtocolAttribute feedbackIntervalAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id);
		feedbackIntervalAttribute.value = new Integer(polling_intervall);

		try {
			setAttributes(new ProtocolAttribute[] {feedbackIntervalAttribute});
		} catch (IOException e) {
			log("EXAConnection.setFeedbackInterval(): caught exception: " + e);
			throw new ConnectionLost(Translator.Failed_to_set_feedback_interval_to() + polling_intervall + ". "+ e.toString(), getSessionID());
		}
	}

	public int getFeedbackInterval() {
		// -1, meaning never configured, is reported as 30.
		return (-1 == this.feedbackInterval) ? 30 : this.feedbackInterval;
	}

	public boolean getSnapshotTransactionsEnabled() {
		return this.snapshotTransactions;
	}

	public int getExecutionMode() {
		return this.executionMode;
	}

	public void setCatalog(String catalog) throws SQLException {
		log("setCatalog("+catalog+")",1);
		// Only the current catalog name, compared case-insensitively, is accepted; the catalog is
		// never switched.
		if (!currentCatalog.equalsIgnoreCase(catalog)) {
			throw new SQLException(Translator.No_such_catalog()+catalog);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		log("setReadOnly("+readOnly+")",0);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		this.transactionIsolation = level;
	}

	public void setTypeMap(Map map) throws SQLException {
		log("setTypeMap()",0);
		this.typeMap = map;
	}

	/**
	 * The local value is updated only after the server accepted the attribute.
	 */
	public void setQueryTimeout(int timeoutSeconds) throws SQLException {
		log("EXAConnection.setQueryTimeout(" + timeoutSeconds +")");
		ProtocolAttribute queryTimeoutAttribute = new ProtocolAttribute(ProtocolAttribute.ATTR_QUERY_TIMEOUT.id);
		queryTimeoutAttribute.value = new Integer(timeoutSeconds);

		try {
			setAttributes(new ProtocolAttribute[] {queryTimeoutAttribute});
		} catch (IOException e) {
			log("EXAConnection.setQueryTimeout(" + timeoutSeconds +"): caught IOException: " + e.toString());
			throw new SQLException(e.toString());
		} catch (SQLException e) {
			log("EXAConnection.setQueryTimeout(" + timeoutSeconds + "): caught SQLException: " + e.toString());
			throw e;
		}
		queryTimeout = timeoutSeconds;
	}

	public int getQueryTimeout(){
		return queryTimeout;		
	}

	/* asks the server for the addresses of the cluster nodes
	*/
	public String[] getClusterNodes() throws IOException, SQLException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EXAOutputStream out_stream = new EXAOutputStream(out, (EXAConnection) this);
		String localIP = InetAddress.getByName(exaServer).getHostAddress();
		out_stream.writeString(localIP);
		out_stream.flush();

		log("getClusterNodes(), sending ip: "+localIP, 0);
		// get cluster nodes
		byte buffer[] = communication(out.toByteArray(), out.size(), (byte) 16, 0, new ExecutionStatus());


		EXAInputStream buffer_in = new EXAInputStream(buffer, (EXAConnection) this);

		int nIP = buffer_in.readInt();
		String[] result = new String[nIP];
		for (int i = 0; i < nIP; i++) {
			result[i] = buffer_in.readString();
			log("EXA reports ip " + i + " of " + nIP + ": " + result[i]);
		}
		return result;
	}

	public Vector getClusterNodesVector() {
		return clusterNodes;
	}

	/**
	 * Writes its own mode 30 header and the 4-byte worker count directly, then calls communication
	 * with size -1 so no second header or body is sent. The token and each port and address in the
	 * reply are read and discarded, and any I/O or SQL error is caught, so the method returns
	 * normally either way.
	 */
	protected void startParallel(int dostart) {
		try {
			Header header = new Header((EXAConnection) this, super.debug, getNextSerialNumber());
			header.setMode((byte) 30);
			header.setSize(4);
    		
			//send header to database
			header.write_to(to_database);
    
			//send number of workers to database
			to_database.writeInt(dostart);
			to_database.flush();
 
			//read result from database
			byte[] dataRaw = communication(null, -1, header.getMode(), 0, new ExecutionStatus());
			EXAInputStream dataStream = new EXAInputStream(dataRaw, (EXAConnection) this);
			int numberOfResults = header.getNumberOfResults();

			dataStream.readLong();

			for (int i=0; i < numberOfResults; i++) {
				// port
				dataStream.readInt();
       
				// ip
				dataStream.readString();
			}

		} catch (IOException ioException) {
		} catch (SQLException se) {}
	}

	protected DebugLog getDebug() {
		return debug;
	}

	/* vmu functions */
	protected int uploadJob(String schema, byte type, Vector imageIds, Vector extendedParams, String clusterName) throws SQLException, IOException {
		// Always throws; the queueing functions are not supported by this connection.
		throw new SQLException(Translator.Queueing_system_not_supported());
	}

	protected int uploadJob(String schema, byte type, Vector imageIds, Vector extendedParams) throws SQLException, IOException {
		// Passes the login user as the clusterName argument.
		return uploadJob(schema, type, imageIds, extendedParams, user);
	}

	protected void setQueuePolicy(int queuePolicy) throws SQLException, IOException {
		throw new SQLException(Translator.Queueing_system_not_supported());
	}

	public void killSession(long id) throws SQLException, ConnectionException {
		log("killSession(" + id + ")", 0);
		// Negative ids fail with SQL state 08003 before any traffic.
		if (id < 0) {
			throw ExceptionFactory.createSQLException(
				Translator.Invalid_process_number(),
				"08003",
				(EXAConnection) this
			);
		}
		ExecutionStatus executionStatus = new ExecutionStatus();
		ByteArrayOutputStream p_out;
		// session id in little endian byte order
		if (getActiveProtocolVersion() >= 8) {
			// The id is written little-endian: 8 bytes from protocol 8 on, otherwise only the low
			// 4 bytes; id 258 starts with the bytes 02 01 00.
			p_out = new ByteArrayOutputStream(8);
			for (int i=0; i<8; i++){
				p_out.write((int)(id >>> (i*8)));
			}
		} else {
			p_out = new ByteArrayOutputStream(4);
			for (int i=0; i<4; i++){
				p_out.write((int)(id >>> (i*8)));
			}
		}
		// kill session
		EXAResult[] result  = connection.communication_resultset(p_out.toByteArray(), (byte) 27, executionStatus);
		if (result != null && result.length > 0) {
			if(result[0] instanceof EXASQLException) {
				throw ((EXASQLException)result[0]).getSQLExceptionIntern(connection);
			}
		}
	}

	protected boolean isInVMUMode() {
		return vmuMode;
	}

	/**
	 * Splits a column list at commas that are outside double quotes and parentheses. A comma is
	 * appended first so the last column is also cut off. For "a int, b decimal(10,2)" the result
	 * is "a int" and " b decimal(10,2)". A piece shorter than three characters throws
	 * LoaderException, and null or empty input returns null.
	 */
	private String[] ColSplitter(String ddlString) throws LoaderException {
		if (null == ddlString || ddlString.length() == 0) return null;

		int startPos = 0;
		int findPos = 0;
		int depth = 0;
		boolean in_quotes = false;
		int index=1;
		String returnString[] = null;
		int sizeOfReturnString = 0;

		// The appended comma ends the final piece; without it the last column would never be
		// stored.
		ddlString += ",";
		char[] ddlminimal = new char[ddlString.length()];
		ddlString.getChars(0,ddlString.length(),ddlminimal,0);

		for (findPos=0; findPos < ddlminimal.length; findPos++) {
			switch (ddlminimal[findPos]) {
				case '"':
					if (in_quotes == false) {
						in_quotes = true;
					} else {
						in_quotes = false;
					}
					break;
				case '(':
					if (in_quotes == false) {
						depth++;
					}
					break;
				case ')':
					if (in_quotes == false) {
						depth--;
					}
					break;
				case ',':
					if ((depth == 0) && (in_quotes == false)) {
						if ((findPos - startPos)<3) {
							throw new LoaderException(Translator.Sytax_error_missing_column_description_for_col()+index);
						}
						index++;
						// The array grows by one element per column, copying the earlier entries
						// each time.
						if (sizeOfReturnString ==0) {
							returnString = new String[1];
						} else {
							String tmp[] = new String[sizeOfReturnString+1];
							for (int i=0; i<sizeOfReturnString; i++) {
								tmp[i]=returnString[i];
							}
							returnString = tmp;
						}
						returnString[sizeOfReturnString] = new String(ddlminimal, startPos, findPos-startPos);
						startPos = findPos+1;
						sizeOfReturnString++;
					} else {
						continue;
					}
					break;
				default:
					continue;
			}
		}
		// No top-level comma was found, for example with unbalanced parentheses, so the whole text
		// including the appended comma becomes the only entry.
		if (sizeOfReturnString == 0) {
			returnString = new String[1];
			returnString[0] = new String(ddlminimal);
		}
		return returnString;
	}

	/**
	 * For each piece, the first word outside quotes becomes the column name and the following text
	 * the type. A blank followed by "(" keeps belonging to the type, so "a varchar (20)" gives
	 * name "a" and type "varchar (20)". Only one parenthesis group is allowed, and any word after
	 * the type throws LoaderException.
	 */
	private void GetCollsAndTypes(String collsNames[], String collsTypes[], String ddl[]) throws LoaderException {

		for (int k=0; k<ddl.length; k++) {
			char[] ddlminimal = new char[ddl[k].length()];
			ddl[k].getChars(0,ddl[k].length(),ddlminimal,0);
			int j=0;
			int startPos = 0;
			boolean in_quotes = false;
			int depth = 0;
			boolean wordfound = false;
			for (j=0; j<ddlminimal.length; j++) {
				// After the name is stored the loop breaks on its next step, so j ends one
				// position past the blank that closed the name.
				if (null != collsNames[k]) {
					break;
				}
				switch (ddlminimal[j]) {
					case '"':
						if (in_quotes == false) {
							in_quotes = true;
						} else {
							in_quotes=false;
						}
						break;
					case ' ':
						if ((in_quotes==false) && wordfound) {
							collsNames[k] = new String(ddlminimal,startPos,j-startPos);
							startPos = j+1;
						} else {
							// Leading blanks advance startPos, so " b int" yields the name "b".
							if (!wordfound) {
								startPos++;
							}
						}
						break;
					default:
						wordfound=true;
				}
			}
			if (null == collsNames[k]) {
				throw new LoaderException(Translator.No_column_name_found_for_column()+(k+1));
			}
			/*
			* found:
			* 1. a normal single word (without space) ==> datatype
			* 2. a double word (with space)
			*    2.1. a datatype with (part of another word in front) e.g. varchar()
			*    2.2. a datatype that must be used completly e.g. ...
			*
			* the rest of the datatypes must be analysed  ...
			*/
			wordfound = false;

			boolean bracket = false;
			for (; j<ddlminimal.length; j++) {
				if (null != collsTypes[k]) {
					break;
				}
				switch (ddlminimal[j]) {
					case ' ':
						if ((depth==0) && wordfound) {
							boolean accept = true;
							// Without a parenthesis yet, the look-ahead skips blanks; if the next
							// character is "(" the type is not cut off here.
							if (false == bracket) {
								accept = false;
								int l = 0;
								while (((j+l)<ddlminimal.length) && (ddlminimal[j+l] == ' ')) {
									l++;
								}
								if ((j+l) == ddlminimal.length) {
									// end of string found
									accept = true;
								} else if ('(' != ddlminimal[j+l]) {
									// the next word is not an opening bracket
									accept = true;
								}
								// a blank followed by an opening bracket, e.g. DECIMAL ( 10 ),
								// belongs to the datatype
							}
							if (accept == true) {
								collsTypes[k] = new String(ddlminimal,startPos,j-startPos);
							}
						} else {
							if (!wordfound) {
								startPos++;
							}
						}
						break;
					case '(':
						depth++;
						if (bracket==true) {
							throw new LoaderException(Translator.To_many_parantheses_describing_datatype_for_col()+(k+1));
						}
						bracket=true;
						break;
					case ')':
						depth--;
						break;
					default:
						wordfound=true;
				}
			}
			if (depth != 0) {
				throw new LoaderException(Translator.Error_found_counting_parantheses_in_datatype_description_for_col()+(k+1));
			}
			// A type running to the end of the text, such as "decimal(10,2)" with no trailing
			// blank, is taken here.
			if ((startPos + 1 < j) && (null == collsTypes[k])) {
				collsTypes[k] = new String(ddlminimal,startPos,j-startPos);
			}
			if (null == collsTypes[k]) {
				throw new LoaderException(Translator.No_datataype_found_for_column()+(k+1));
			}
			// Only blanks may follow the type; "a decimal(10) x" fails because of the "x".
			for (; j<ddlminimal.length; j++) {
				switch (ddlminimal[j]) {
					case ' ':
						continue;
					default:
						throw new LoaderException((k+1)+Translator.Too_many_words_found());
				}
			}
		}
	}

	/**
	 * Wraps the text in the delimiter and doubles each delimiter inside it, so "it's" with a
	 * single quote becomes "'it''s'". The buffer of twice the length plus two fits the case where
	 * every character is doubled.
	 */
	protected static String sqlQuote(String str, char delimiter) {
		char[] charData = new char[(str.length() << 1) + 2];
		int index=0;
		charData[index++]=delimiter;
		char c;
		for (int i=0,len=str.length();i<len;) {
			c = str.charAt(i++);
			if(c==delimiter) { // double quote
				charData[index++]=c;
			}
			charData[index++]=c;
		}
		charData[index++]=delimiter;
		return new String(charData,0,index);
	}

	protected int compiledDriverVersion() {
		return defaultDriverProtocollVersion;
	}

	public int getEXAPort(){
		return exaPort;
	}

	public String getEXAServer(){
		return exaServer;
	}

	protected String getUser(){
		// For Kerberos logins the Kerberos user name is reported instead of the JDBC user.
		if(kerberosLogin && (null!=kerberosUserName)) return kerberosUserName;
		return user;
	}

	/**
	 * Reads the "url" property, which is null when the caller did not put one in.
	 */
	protected String getURL(){
		return connectionParam.getProperty("url");
	}

	/**
	 * Builds the property descriptions shown to tools; these defaults are descriptive only, since
	 * Connect and setDefaultAttributes apply their own. The array holds exactly 18 entries, and a
	 * count mismatch returns null, so adding a property requires enlarging the array.
	 */
	protected static DriverPropertyInfo[] getDefaultProperties(){
		DriverPropertyInfo[] defaultProperties=new DriverPropertyInfo[18];
		int properties_counter=0;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.AUTOCOMMIT, "1");
		defaultProperties[properties_counter].description=Translator.Auto_commit_0_disabled_1_enabled();
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.DEBUG, "0");
		defaultProperties[properties_counter].description=Translator.Set_to_1_to_activate_logging();
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.CLIENT_NAME, "Generic client");
		defaultProperties[properties_counter].description="Name of the client application.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.CONNECTTIMEOUT, "0");
		defaultProperties[properties_counter].description="A timeout in seconds that specifies the maximum time interval the driver will try to establish a connection on each node given in the connection string.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.ENCRYPTION, (EXAConnection.defaultEncryptionEnabled ? "1" : "0"));
		defaultProperties[properties_counter].description="Encrypted client server communication.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.FETCHSIZE,Integer.toString(EXAConnection._defaultFetchSize));
		defaultProperties[properties_counter].description=Translator.Default_fetch_size();
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_SERVICE_NAME,"fenrovik");
		defaultProperties[properties_counter].description="Kerberos service name.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_HOST_NAME,"");
		defaultProperties[properties_counter].description="Kerberos host name.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_USER_NAME, System.getProperty("user.name", "") );
		defaultProperties[properties_counter].description="Kerberos user name.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_REALM,"");
		defaultProperties[properties_counter].description="Kerberos REALM name.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_CONFIG_FILE,"");
		defaultProperties[properties_counter].description="Kerberos config file (krb5.conf).";
		defaultProperties[properties_counter].required=false;
		properties_counter++;

		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.KERBEROS_GSS_CONFIG_FILE,"");
		defaultProperties[properties_counter].description="Kerberos config file (gss-jaas.conf).";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
 		
		defaultProperties[properties_counter]=new DriverPropertyInfo(EXAConnection.SCHEMA,null);
		defaultProperties[properties_counter].description=Translator.Name_of_initially_opened_schema();
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(
			EXAConnection.SNAPSHOTTRANSACTIONS, "0");
		defaultProperties[properties_counter].description="Enables snapshot transactions in the current session.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(
			EXAConnection.SUPERCONNECTION, (SUPERCONNECTION_DEFAULT ? "1" : "0"));
		defaultProperties[properties_counter].description="Enables the SuperConnection mode.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(
			EXAConnection.LOG_DIR, "");
		defaultProperties[properties_counter].description="Directory name where to save the logfiles to.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(
			EXAConnection.LOGINTIMEOUT, "0");
		defaultProperties[properties_counter].description="A timeout in seconds that specifies how long the driver will wait for the server until the answer package for a connect request arrives. This timeout has effect only after a socket connection to the server was already established.";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		defaultProperties[properties_counter]=new DriverPropertyInfo(
			EXAConnection.QUERYTIMEOUT, "0");
		defaultProperties[properties_counter].description="Query timeout, default is 0 (infinte).";
		defaultProperties[properties_counter].required=false;
		properties_counter++;
		if (defaultProperties.length != properties_counter){
			return null;
		}
		return defaultProperties;
	}

	protected synchronized void setAttributes(ProtocolAttribute[] attribunts) throws IOException, SQLException {
		log("EXAConnection.setAttributes(), setting " + attribunts.length + " attributes.");
		// Sends mode 35 with the given attributes in the message header and throws the first error
		// result of the reply.
		tmpOutMessage = new OutMessage(debug, (EXAConnection) this);
		// set attributes
		tmpOutMessage.getHeader().setMode((byte) 35);
		
		for (int i = 0; i < attribunts.length; i++) {
			tmpOutMessage.getHeader().addAttribute(attribunts[i]);
		}
		
		tmpInMessage = communication(tmpOutMessage);			
		checkResults(tmpInMessage);
	}
	
	/**
	 * Mode 34 with an empty body; its only effect is that CommOp applies the attributes of the
	 * reply through updateSessionAttributes.
	 */
	protected synchronized void getAttributes() throws SQLException, IOException	{
		log("EXAConnection.getAttributes()");
		ExecutionStatus executionStatus = new ExecutionStatus();
		// get attributes
		communication(null, 0, (byte) 34, 0, executionStatus);
		log("EXAConnection.getAttributes() numeric_characters=" + numericCharacters);
	}

	/**
	 * Sends the ticket as ATTR_KERBEROS_TICKET and returns kerberosToken, which holds the last
	 * ATTR_KERBEROS_TOKEN stored by updateSessionAttributes and is null if none has arrived. I/O
	 * failures are reported as ConnectionLost with session id 0.
	 */
	public byte[] exchangeTicket(byte[] ticket) throws SQLException {
		log("EXAConnection.exchangeTicket(nBytes="+ ticket.length + ")");

		ProtocolAttribute attrib = new ProtocolAttribute(ProtocolAttribute.ATTR_KERBEROS_TICKET.id);
		attrib.value = ticket;

		try {
			setAttributes(new ProtocolAttribute[] {attrib});
		} catch (IOException e) {
			log("EXAConnection.exchangeTicket(): caught exception: " + e);
			throw new ConnectionLost( e.getMessage(), 0L);
		}
		return kerberosToken;
	}
	
	/**
	 * Reconnect to the database, at most maxReconnects
	 * times in a row.
	 */
	protected void reconnect() throws SQLException {
		// A connection closed by the user, or by closeSocket, is never reopened.
		if (true == this.wasDisconnected) {
			throw new SQLException (Translator.No_operations_allowed_on_this_connection_because_it_was_already_closed(), "JY000");
		}
		closeAbort(false);  // connected flag will be unset

		// With maxReconnects 1 the first call sees 0, tries once and reaches 1; success resets it
		// to 0, while a failed attempt leaves 1 so the next call goes straight to the failure
		// branch.
		if (reconnectCount++ < maxReconnects) {

			try {
				// Waits one second before logging in again; an interrupt aborts with SQLException.
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				throw new SQLException(ie.toString());
			}

			try {
				// Logs in again with the stored user, password and session id; the session's
				// schema and formats are kept.
				setupConnection(true, null);
			} catch (ConnectionException e) {
				// in case connection was lost during login the connection must be terminated
				if (e instanceof ConnectionLost) {
					closeSocket(); // be sure to have no more socket on client
					throw e;
				}
				// Any other connection error is reported as a failed reconnect including the
				// session id.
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

	/**
	 * Dispatches each attribute by id and ignores unknown ids. The casts expect the server's
	 * types, for example a Long session id and an Integer protocol version, and a mismatch throws
	 * ClassCastException. A null date language falls back to "german".
	 */
	void updateSessionAttributes(Vector attributes) {

		ProtocolAttribute currentAttribute;
		for (int i = 0; i < attributes.size(); i++) {
			currentAttribute = ((ProtocolAttribute) attributes.elementAt(i));
			if (currentAttribute.id == ProtocolAttribute.ATTR_SESSIONID.id) {
				this.sessionID = ((Long) currentAttribute.value).longValue();
				log("Session id received: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_CURRENT_SCHEMA.id) {
				// A null schema is passed on as null, and listeners are notified either way.
				if (null != currentAttribute.value) {
					changeCurrentSchema(currentAttribute.value.toString());
					log("Current schema: " + currentAttribute.value.toString());
				} else {
					changeCurrentSchema(null);
					log("Current schema: <none>");
				}
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_CURRENT_CATALOG.id) {
				if (null != currentAttribute.value) {
					this.currentCatalog = currentAttribute.value.toString();
					log("Current catalog: " + currentAttribute.value);
				} else {
					this.currentCatalog = null;
					log("Current catalog: <none>");
				}
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_PROTOCOL_VERSION.id) {
				// Changing this value switches the message forms used by every later call.
				this.activeProtocolVersion = ((Integer)currentAttribute.value).intValue();
				log("Protocol version: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_DATA_MESSAGE_SIZE.id) {
				this.maxMessageSize = ((Long)currentAttribute.value).longValue();
				log("maxDataMessageSize: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_DATE_FORMAT.id) {
				if (null != currentAttribute.value) {
					this.dateFormat = currentAttribute.value.toString();
				} else {
					this.dateFormat = DEFAULT_DATEFORMAT;
				}
				log("NLS date format: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_DATETIME_FORMAT.id) {
				if (null != currentAttribute.value) {
					this.timestampFormat = currentAttribute.value.toString();
				} else {
					this.timestampFormat = DEFAULT_TIMESTAMPFORMAT;
				}
				log("NLS timestamp format: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_DATE_LANGUAGE.id) {
				if (null != currentAttribute.value) {
					this.dateLanguage = currentAttribute.value.toString();
				} else {
					this.dateLanguage = "german";
				}
				log("NLS date language: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_NUMERIC_CHARACTERS.id) {
				if (null != currentAttribute.value) {
					this.numericCharacters = currentAttribute.value.toString();
				} else {
					this.numericCharacters = DEFAULT_NUMERIC_CHARACTERS;
				}
				log("Numeric characters: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_PUBLIC_KEY.id) {
				this.publicKey = ((byte[]) currentAttribute.value);
				log("Public Key: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_RANDOM_PHRASE.id) {
				this.randomPhrase = ((byte[]) currentAttribute.value);
				log("Random phrase: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_DB_NAME.id) {
				this.databaseName = currentAttribute.value.toString();
				log("Database Name: " + currentAttribute.value);	
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_PRODUCT_NAME.id) {
				this.databaseProductName = currentAttribute.value.toString();
				log("Database Product Name: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_RELEASE_VERSION.id) {
				this.databaseProductVersion = currentAttribute.value.toString();
				log("Database Product Version: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_QUERY_CACHE_ACCESS.id) {
				log("Query cache access: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_ENCRYPTION_REQUIRED.id) {
				this.encryptionRequired = ((Boolean)currentAttribute.value).booleanValue();
				log("Encryption required: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id) {
				this.feedbackInterval = ((Integer)currentAttribute.value).intValue();
				log("Feedback interval: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id) {
				this.snapshotTransactions = ((Boolean)currentAttribute.value).booleanValue();
				log("Snapshot transactions enabled: " + currentAttribute.value);
			} else if (currentAttribute.id == ProtocolAttribute.ATTR_KERBEROS_TOKEN.id) {
				this.kerberosToken = ((byte[])currentAttribute.value);
				log("kerberosToken recieved, bytes: " + kerberosToken.length);
			}
		}
	}

	public int getActiveProtocolVersion() {
		return activeProtocolVersion;
	}

	public String getCurrentSchema() throws SQLException {
		return  currentSchema;
	}

	/**
	 * Listeners are notified on every call, even when the new name equals the old one.
	 */
	protected void changeCurrentSchema(String newSchema) {
		String oldSchema = currentSchema;
		currentSchema = newSchema;
		fireSchemaChanged(oldSchema, currentSchema);
	}


	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimestampFormat() {
		return timestampFormat;
	}

	public String getDateLanguage() {
		return dateLanguage;
	}

	public String getNumericCharacters() {
		return numericCharacters;
	}

	/**
	 * Null gives 10, the length of the default date format; otherwise the format's length is used.
	 */
	protected static int getDateFormatWidth(String dateFormat) {
		if (null == dateFormat) {
			return 10;
		}
		return dateFormat.length();
	}

	/**
	 * Starts from the format's length and adjusts it for an "FF" followed by a digit: "YYYY-MM-DD
	 * HH:MI:SS.FF6" has 23 characters and gives 23 - 3 + 6 = 26.
	 */
	protected static int getTimestampFormatWidth(String timestampFormat) {
		int width = 23;//YYYY-MM-DD HH:MI:SS.FF3 is default
		if (null == timestampFormat) {
			return width;
		}
		char[] timestampFormatChars = timestampFormat.toCharArray();
		width = timestampFormatChars.length;
		int byLevel=0;
		for (int i=0; i < timestampFormatChars.length; i++) {
			switch (byLevel) {
				case 0:
				case 1:
					if( (timestampFormatChars[i] =='f')|| (timestampFormatChars[i] =='F')) {
						byLevel++;
					} else {
						byLevel = 0;
					}
					break;
				case 2:
					if ((Byte.MIN_VALUE <= timestampFormatChars[i]) || (9 >= timestampFormatChars[i]) ) {
						// replace the three characters of "FFn" by n digits
						width -= 3;
						width += (timestampFormatChars[i] - '0');
					}
				default:
					byLevel = 0;
			}
		}
		return width;
	}

	public String getSysSchema() {
		return this.sysSchema;
	}

	public long getSessionID(){
		return this.sessionID;
	}

	public String getEncoding(){
		return this.encoding;
	}

	protected String GetDatabaseName()
	{
		return this.databaseName;
	}	
        
        protected String GetDatabaseProductName()
        {
                return this.databaseProductName;
        }
        
        protected String GetDatabaseProductVersion()
        {
                return this.databaseProductVersion;
        }

}
