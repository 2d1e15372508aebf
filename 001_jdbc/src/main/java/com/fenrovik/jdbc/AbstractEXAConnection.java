package com.fenrovik.jdbc;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * This is the main class for the JDBC driver of the FENROVIK engine.
 */
public abstract class AbstractEXAConnection extends ServerCommunication implements
		java.sql.Connection, Protocol {

	/* Name of client connection properties */
	public static final String AUTOCOMMIT = "autocommit"; //$NON-NLS-1$

	public static final String FETCHSIZE = "fetchsize"; //$NON-NLS-1$

	public static final String INITIAL_SCHEMA = "schema"; //$NON-NLS-1$
	
    public static final String CLIENT_NAME = "clientname";

    public static final String CLIENT_VERSION = "clientversion";

	public static final String CONNECTTIMEOUT = "connecttimeout"; //$NON-NLS-1$

	public static final String ENCRYPTION = "encryption"; //$NON-NLS-1$

	public static final String QUERYTIMEOUT = "querytimeout"; //$NON-NLS-1$

	public static final String DEFAULT_DATEFORMAT = "YYYY-MM-DD"; //$NON-NLS-1$

	public static final String DEFAULT_TIMESTAMPFORMAT = "YYYY-MM-DD HH:MI:SS.FF3"; //$NON-NLS-1$

	public static final String DEFAULT_NUMERIC_CHARACTERS = ".,"; //$NON-NLS-1$

	public static final String HIBERNATE = "hibernate";

    /* Name of the system schema used by the driver. */
    private static final String SYSSCHEMA_NEW = "\"$ODBCJDBC\"";

	/* Name of debug parameter */
	protected static final String DEBUG = "debug";

	/* If set to true, the autocommit mode is enabled, until changed by user. */
	private static final boolean AUTOCOMMIT_DEFAULT = true;

	private static final String CLIENT_NAME_DEFAULT = "Generic JDBC client";
	
	/* Last serial number we used. */
	private int lastSerialNumber = 0;

	/* Max number of attribs for our driver in instruction HANDSHAKE */
	private static final int MAX_ATTRIBS = 1000;

    private int feedbackInterval = -1;

    /* default encoding = UTF-8 */
    private String encoding = "utf-8";
    
    /* the execution mode (command) of the last communication */
    private int executionMode = 0;
    
	/* Cached database meta data. */
	private DatabaseMetaData metadata;

	/*
	 * Hostname or IP adress and port of the FENROVIK cluster node we are
	 * connected to.
	 */
	protected String exaServer;
	protected int exaPort;
	protected Vector clusterNodes;

	/* username used for login */
	private String user;

	/* Password for login */
	private String password;

	/* Header of last message we sent to the server */
	private Header lastHeader;

    /* current catalog as reported by the server */
    private String currentCatalog = null;

	/* transaction isolation level */
	private int transactionIsolation;

	/* Connection to the server */
	protected Socket csocket;

	protected InputStream from_database;

	protected EXAOutputStream to_database;

	/* Is the connection used in VMU (virtual machine update) mode? */
	private boolean vmuMode = false;
	/* Connection parameter, taken over at constructor time */
	private Properties connectionParam;

	boolean connected = false;

	boolean disconnected = false;

	private int responseTimeout = 0;
	private int queryTimeout = 0;
	private boolean encryptionEnabled = false;
	private RC4_encoder encryptor = null;
	private boolean encryptionRequired = false;

	/* Default protocol version */
	public static int defaultDriverProtocollVersion = 13;

	/* Value of data message size */
	private long maxMessageSize = 0x04000000;

	/** @return maxMessageSize */
	protected long GetMaxMessageSize() {
	    // 0x04000000 is 67108864 bytes, in force until the server sends ATTR_DATA_MESSAGE_SIZE.
	    return maxMessageSize;
	}
	
	/* Active protocol version */
	private int activeProtocolVersion = defaultDriverProtocollVersion; // until handshake happened

	/**
	 * NLS settings: date format, ...
	 */
	private String dateFormat;

	private String timestampFormat;

	private String dateLanguage;

	/**
	 * This is the current schema. On database side in JDBC case property
	 * "CURRENT_SCHEMA" is always null but as long as ATTR_CURRENT_SCHEMA is set
	 * during attribute exchange we store it here.
	 */
	private String currentSchema;

	/**
	 * This is the database name received from server in attr DB_NAME
	 */
	private String databaseName;

	private String databaseProductName;

	private String databaseProductVersion;

	private String numericCharacters;

	/**
	 * Session id send by DB server after successful login
	 */
	private long sessionID = -1;

	/**
	 * Public key send by DB server
	 */
	private byte[] publicKey;

	/**
	 * Random phrase as set by DB server during connection phase
	 */
	private byte[] randomPhrase;

	private byte[] encodedPwd;

	static final int _defaultFetchSize = 2000;

	/**
	 * Default fetch size of 2000 rows.
	 */
	private int defaultFetchSize = _defaultFetchSize;

	/**
	 * FIXME: Need to implement TypeMap
	 * 
	 * @see #setTypeMap
	 */
	private Map typeMap = null;

	/**
	 * Currently open warnings.
	 * 
	 * @see #clearWarnings
	 * @see #getWarnings
	 */
	private SQLWarning warnings;

	/**
	 * If you need to modify the default attributes, then add them to this hash
	 * map. The contents of this map is used in connectAndLogin().
	 */
	private HashMap attributes;

	/**
	 * This contains the name of the "System Schema", which is a schema thats
	 * name is like a constant, and thats content is additionally created data
	 * (not predefined data) of EXASolution that is used by EXADriver.
	 */
	private String sysSchema;

	/**
	 * Count number of reconnects, will be reset to 0 after a successful
	 * reconnect. Connections will be reconnected at most maxReconnects times.
	 */
	private int reconnectCount = 0;

	/** Maximum number of automatic reconnects */
	private static final int maxReconnects = 1;

	private List schemaListeners = null;

	public Vector getNodes() {
		return this.clusterNodes;
	}
	
	public boolean IsEncrypted() {
	    return this.encryptionEnabled;
	}
	
	public boolean hibernate = false;

	DialectFactory dialectFactory = new DialectGeneric();

	public AbstractEXAConnection(String host, int port, String username, String password, DebugLog debug, Properties prop) throws SQLException {
		this(host, port, username, password, debug, prop, null);
	}	
	
	/**
	 * Constructor for class.
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @throws SQLException
	 */
	public AbstractEXAConnection(String host, int port, String username,
			String password) throws SQLException {
		this(host, port, username, password, null, new Properties(), null);
	}

	/**
	 * Constructor for class. </P>
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param debug
	 * @throws SQLException
	 */
	public AbstractEXAConnection(String host, int port, String username,
			String password, DebugLog debug) throws SQLException {
		this(host, port, username, password, debug, new Properties(), null);
	}

	public AbstractEXAConnection(Vector clusterNodes, String username,
			String password, DebugLog debug, Properties prop, HashMap initialAttribs) throws SQLException {
		super(debug, "EXAConnection", null);
		/* create connection */
		Connect(clusterNodes, username, password, debug, prop, initialAttribs);
	}
	
	public AbstractEXAConnection(String host, int port, String username,
			String password, DebugLog debug, Properties prop, HashMap initialAttribs) throws SQLException {
		super(debug, "EXAConnection", null);
		/* A Collection instance of ClusterNodes */
		Vector clusterNodes = new Vector();

		/* add the only element */
		clusterNodes.add(new ClusterNode(host, port));

		/* create connection */
		Connect(clusterNodes, username, password, debug, prop, initialAttribs);
	}

	/**
	 * JavaDoc says: Clears all warnings reported for this Connection object.
	 * After a call to this method, the method getWarnings returns null until a
	 * new warning is reported for this Connection object.
	 */
	public void clearWarnings() {
		log("clearWarnings"); //$NON-NLS-1$
		warnings = null;
	}

	/**
	 * @see java.sql.Connection#close()
	 */
	public synchronized void close() throws SQLException {
		log("close connection", 0); //$NON-NLS-1$

		// A second close returns at once. disconnected also blocks any later reconnect.
		if (disconnected)
			return;

		boolean tmpTrace = trace_exception;

		// Exception traces are suppressed during close. Errors from the close command and the
		// socket are only logged, so close always completes.
		trace_exception = false;
		// Command 32 is sent with a response timeout of 30 before the socket is closed.
		try {
			// Close the communicatin (allow a timeout)
			this.communication(null, 0, (byte) 32, 30,
					new ExecutionStatus());
		} catch (Exception ex) {
			log(ex.toString(), 0);
		}
		 
		try {
			csocket.close();
		} catch (Exception ex) {
			log(ex.toString(), 0);
		}

		trace_exception = tmpTrace;
		csocket = null;
		if (debug != null)
			debug.log("connection closed", 0);
		connected = false;
		disconnected = true;
	}

	public void commit() throws SQLException {
		log("commit", 1); //$NON-NLS-1$
		log("createStatement to execute commit"); //$NON-NLS-1$
		Statement st = createStatement();
		st.executeUpdate("/*EXAConnection.commit()*/ commit;"); //$NON-NLS-1$
		st.close();
	}

	public Statement createStatement() throws SQLException {
		log("createStatement()", 1); //$NON-NLS-1$
		// The cast requires this object to be an EXAConnection subclass. The factory chosen in
		// Connect (Hibernate or generic) creates the statement.
		return dialectFactory.createStatement((EXAConnection) this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		log("createStatement()", 1); //$NON-NLS-1$
		/* FENROVIK only supports read-only result sets */
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		}
		return dialectFactory.createStatement((EXAConnection) this, resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		log("createStatement()", 1); //$NON-NLS-1$
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		}
		// Holdability is not passed on to the factory.
		return dialectFactory.createStatement((EXAConnection) this, resultSetType,
				resultSetConcurrency);
	}

	/**
	 * Determine auto commit status of the connection. The default value is
	 * "true".
	 */
	public boolean getAutoCommit() {
		// Read from the connection properties, so the value reflects the last successful
		// setAutoCommit or the "autocommit" property, defaulting to true.
		boolean autoCommit = getBooleanParameter(AUTOCOMMIT,
				AbstractEXAConnection.AUTOCOMMIT_DEFAULT);
		log("EXAConnection.getAutoCommit(): " + autoCommit); //$NON-NLS-1$
		return autoCommit;
	}

	/**
	 * JDBC Interface: Retrieves the current catalog name as reported by the
	 * server, or <code>null</code> if none was reported.
	 */
	public String getCatalog() throws SQLException {
		log("getCatalog(): " + currentCatalog, 1); //$NON-NLS-1$
		return currentCatalog;
	}

	/**
	 * JavaDoc says: the database meta data about the database to which the
	 * Connection object represents a connection.
	 * 
	 * @return DatabaseMetaData
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		log("getMetaData() - connection meta data"); //$NON-NLS-1$
		if (metadata == null) {
			// Created once and cached until recreateMetaData replaces it. Login also replaces it
			// on a first connect.
			metadata = new EXADatabaseMetaData((EXAConnection) this, debug);
		}
		/* return meta data */
		return metadata;
	}

	/**
	 * FIXME: This is NOT part of the JDBC spec nor is it defined anywhere.
	 * recreateMetaData is a HACK for getCatalogs. It it not yet 100% clear what
	 * to do here - it should be called directly after metadata HAS been created
	 * and NOT before.
	 */
	public DatabaseMetaData recreateMetaData() throws SQLException {
		// only try to create metadata if connected with server
		if (IsConnected()) {
			// While not connected, the cached metadata is dropped and null is returned.
			metadata = new EXADatabaseMetaData((EXAConnection) this, debug);
		} else metadata = null;
		return metadata;
	}

	/**
	 * JavaDoc: Returns to active transaction isolation level
	 * 
	 * Transaction isolation level will be set on the connection during
	 * connection phase. So no additional communication with server is necessary
	 * to retrieve setting. Default value is "8". TRANSACTION_SERIALIZABLE
	 */
	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	/**
	 * @see java.sql.Connection#getTypeMap()
	 */
	public Map getTypeMap() throws SQLException {
		log("getTypeMap()", 0); //$NON-NLS-1$
		return typeMap;
	}

	/**
	 * Retrieves the first warning reported by calls on this Connection object.
	 * JavaDoc says: If a Connection method reports multiple warnings, the
	 * SQLWarning object returned by this method is the first one reported. All
	 * others are chained to the getNextWarning() method of the SQLWarning
	 * object. If no warnings have been reported for this Connection object, the
	 * return value of null is returned.
	 */
	public SQLWarning getWarnings() {
		return warnings;
	}

	public boolean isClosed() {
		log("isClosed:" + (csocket == null), 3); //$NON-NLS-1$
		return csocket == null;
	}

	public boolean isReadOnly() throws SQLException {
		log("isReadOnly()", 0); //$NON-NLS-1$
		// FIXME: check if comments are allowed.
		return false;
	}

	public String nativeSQL(String sql) throws SQLException {
		// FIXME: should be made up to support escaping according to jdbc spec
		// 1.22.4
		return sql;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		log("prepareCall(" + sql + ")", 0); //$NON-NLS-1$, //$NON-NLS-2$
		throw new NotImplemented(debug, "prepareCall(String)");//$NON-NLS-1$
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		log("prepareCall(" + sql + "," + resultSetType + "," //$NON-NLS-1$, //$NON-NLS-2$, //$NON-NLS-3$
				+ resultSetConcurrency + ")", 0); //$NON-NLS-1$
		throw new NotImplemented(debug, "prepareCall(String,int,int)");//$NON-NLS-1$
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		log("prepareCall(" + sql + "," + resultSetType + "," //$NON-NLS-1$, //$NON-NLS-2$, //$NON-NLS-3$
				+ resultSetConcurrency + "," + resultSetHoldability + ")", //$ //$NON-NLS-2$
				0); //$NON-NLS-1$
		throw new NotImplemented(debug, "prepareCall(String,int,int,int)");//$NON-NLS-1$
	}

	/**
	 * JavaDoc says: Creates a PreparedStatement object for sending parameterized
	 * SQL statements to the database.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		log("prepareStatement(" + sql + ")", 0); //$NON-NLS-1$ //$NON-NLS-2$
		return dialectFactory.createPreparedStatement(sql, (EXAConnection) this);
	}

	/**
	 * JavaDoc says: Creates a PreparedStatement object that will generate
	 * ResultSet objects with the given type and concurrency.
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		log("prepareStatement(" + sql + "," + resultSetType + "," //$NON-NLS-1$, //$NON-NLS-2$, //$NON-NLS-3$
				+ resultSetConcurrency + ")", 0); //$NON-NLS-1$

		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new NotImplemented(debug, Translator.Updatable_result_sets());
		}
		// resultSetType is not passed on; only read-only concurrency is checked.
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		log("prepareStatement(" + sql + "," + columnIndexes + ")", 0); //$NON-NLS-1$,//$NON-NLS-2$
		throw new NotImplemented(debug, "prepareStatement(sql,int[]");//$NON-NLS-1$
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		log("prepareStatement(" + sql + "," + columnNames + ")", 0); //$NON-NLS-1$,//$NON-NLS-2$
		throw new NotImplemented(debug, "prepareStatement(String,String[])");//$NON-NLS-1$
	}

	/**
	 * Connects to one of the given cluster nodes. Nodes are tried in random
	 * order until a connection succeeds or all nodes were tried.
	 */
	private void Connect(Vector clusterNodes, String username, String password,
			DebugLog debug, Properties prop, HashMap initialAttribs) throws SQLException {
		log("Connect()");
		SQLException lastException = null;
		warnings = null;
		connection = (EXAConnection) this;

		this.clusterNodes = new Vector();
		// Copy the clusterNodes into our own collection
		for (int i = 0; i < clusterNodes.size(); i++) {
			ClusterNode node = new ClusterNode(((ClusterNode) clusterNodes
					.get(i)).GetHost(), ((ClusterNode) clusterNodes.get(i))
					.GetPort());
			node.UnMark();
			this.clusterNodes.add(node);
		}
		
		int numLeft = this.clusterNodes.size();

		Random rand = new Random(System.currentTimeMillis());
		
		lastException = new ConnectRefused(Translator.Connection_refused());
		
		/* pick random nodes until connected or all nodes were tried */
		while (true) {
			int n;
			
			try {
				// An empty node list makes nextInt(0) throw IllegalArgumentException, which
				// surfaces as SQLException before any connect is attempted.
				n = rand.nextInt(this.clusterNodes.size());

			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
			
			/* skip nodes that were already tried */
			if (((ClusterNode)this.clusterNodes.get(n)).IsMarked()) {
				// Random picks repeat until an untried node comes up, so with n nodes each one is
				// tried exactly once.
				continue;
			}
			// numLeft counts the nodes not yet tried, including failures. At 0 with no connection,
			// the last recorded exception is thrown.
			numLeft--;
		
			((ClusterNode)this.clusterNodes.get(n)).Mark();
		
			this.exaServer = ((ClusterNode)this.clusterNodes.get(n)).GetHost();
			this.exaPort = ((ClusterNode)this.clusterNodes.get(n)).GetPort();
		
			this.debug = debug;
			if (this.debug != null)
				this.debug.log("new EXAConnection: " + exaServer + ":" + exaPort
						+ " User: " + username);

			this.user = username;
			this.password = password;
			// The properties are copied per attempt, so later changes made through connectionParam
			// (such as setAutoCommit) never touch the caller's Properties object.
			connectionParam = (Properties) prop.clone();

			// JavaDoc says: Sets the given transaction isolation level, which must
			// be one of the following Connection constants: Connection.TRANSACTION_READ_UNCOMMITTED,
			// Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ,
			// or Connection.TRANSACTION_SERIALIZABLE.
			// (Note that Connection.TRANSACTION_NONE cannot be used because it specifies that
			// transactions are not supported.)
			transactionIsolation = Connection.TRANSACTION_SERIALIZABLE;

			this.defaultFetchSize = this.getIntParameter(FETCHSIZE,
					AbstractEXAConnection._defaultFetchSize);
			// A fetch size of zero or less, including one parsed from the "fetchsize" property,
			// falls back to 2000.
			if (defaultFetchSize <= 0) {
				if (debug != null)
					log("EXAConnection::Connect(): Ignoring invalid fetch size: " + //$NON-NLS-1$
							defaultFetchSize + ". Fetch size remains: "
							+ AbstractEXAConnection._defaultFetchSize);
				defaultFetchSize = AbstractEXAConnection._defaultFetchSize;
			}

			// Read connection timeout from prop's
			this.responseTimeout = getIntParameter(CONNECTTIMEOUT, 0);
			// Read encryption parameter
			this.encryptionEnabled = getBooleanParameter(ENCRYPTION, false);
			// Read query timeout parameter
			this.queryTimeout = getIntParameter(QUERYTIMEOUT, 0);
	
			// Check if the connection is from Hibernate
			this.hibernate = getBooleanParameter(HIBERNATE, false); 

			if (this.hibernate) {
				this.dialectFactory = new DialectHibernate();
			}
		
			/*
			 * If setupConnection raises ConnectRefused or ConnectFailed, we
			 * try the next node in the next round of the loop.
			 */
			try {
				// Only ConnectRefused and ConnectFailed move on to the next node. Any other
				// SQLException, including a failure opening the initial schema, ends Connect
				// without trying the remaining nodes.
				setupConnection(false, initialAttribs);
			}
			catch (ConnectRefused ex) {
				lastException = ex;
				log("Connection refused to " + this.exaServer + ":" + this.exaPort + " - " + ex.toString());
			}
			catch (ConnectFailed ex) {
				lastException = ex;
				this.closeSocket();
				log("Connection failed to " + this.exaServer + ":" + this.exaPort + " - " + ex.toString());
			}
			catch(SQLException ex) {
				// Closes the socket before rethrowing so that the failed attempt leaves no open
				// connection behind.
				this.closeSocket();
				log("Connection exception from " + this.exaServer + ":" + this.exaPort + " - " + ex.toString());
				throw ex;
			}
		
			/* Setup message listener */
			if (IsConnected()) {
				try {
					// The listener list exists only after a successful connect. Before that, add
					// and remove are silently ignored.
					this.schemaListeners = (List) Class.forName("ArrayList").newInstance();
				}
				catch (Exception ex) {
					this.schemaListeners = new Vector();
				}
			}

			/*
			 * If there are untried nodes left and we are not connected, retry
			 */
			if (numLeft > 0 && !IsConnected()) {
				continue;
			}
				
			/*
			 * If all nodes were tried and still we did not connect, throw the
			 * exception.
			 */
			if (numLeft == 0 && !IsConnected()) {
				// lastException starts as ConnectRefused, so something meaningful is thrown even
				// if no attempt recorded its own exception.
				this.closeSocket();
				throw lastException;
			}

			// A positive "querytimeout" property is pushed to the server only after login, because
			// setAttributes needs a live connection.
			if (queryTimeout > 0)
				setQueryTimeout(queryTimeout);
			disconnected = false;
			return;
		}
	}
	
	/**
	 * If we connected yet. Return true or false;
	 * 
	 * @return
	 */
	private boolean IsConnected() {
		return this.connected;
	}
	
	public void addSchemaListener(SchemaListener listener) {
		if (null != this.schemaListeners) {
			schemaListeners.add(listener);
		}
	}

	public void removeSchemaListener(SchemaListener listener) {
		if (null != this.schemaListeners) {
			schemaListeners.remove(listener);
		}
	}

	/**
	 * Listeners run on the calling thread in registration order. An exception from one stops the
	 * rest and propagates to whoever changed the schema.
	 */
	public void fireSchemaChanged(String oldSchema, String newSchema) {
		if (null == this.schemaListeners) {
			return;
		}
		if (this.schemaListeners.isEmpty()) {
			return;
		}

		SchemaEvent event = new SchemaEvent((EXAConnection) this, oldSchema, newSchema);

		for (int i = 0; i < this.schemaListeners.size(); i++) {
			((SchemaListener) schemaListeners.get(i))
					.schemaChanged(event);
		}
	}
	
	/**
	 * Connect to database, create connection @ param IsReconnectMode true if
	 * methods reconnects and restores a valid session, false for initial
	 * connect
	 */
	private void setupConnection(boolean IsReconnectMode, HashMap initialAttribs)
			throws SQLException {
		/* Setup default connection attributes */
		this.attributes = setDefaultAttributes(IsReconnectMode, initialAttribs);

		boolean success = false;

		// The loop repeats only after WrongHostException. Every other outcome either throws or
		// sets connected.
		do {
			/* Prepare to reconnect as necessary */
			this.connected = false;
			try {
				// Each login attempt starts from the driver default version. The server's
				// ATTR_PROTOCOL_VERSION then replaces it during login.
				this.activeProtocolVersion = defaultDriverProtocollVersion;

				/****
				 * Try to make a connection to the server
				 **/

				this.connectAndLogin(exaServer, exaPort);

				this.connected = true;
			} catch (ConnectionLost e) {
				this.closeSocket();
				throw e;
			} catch (IOException ex) {
				// Any I/O failure during login, including an unknown host, becomes ConnectFailed
				// so that Connect tries the next node.
				if (trace_exception)
					ex.printStackTrace();
				if (this.debug != null)
					this.debug.log("EXAConnection.setupConnection(): "
							+ ex.toString(), 0);

				/* Connection lost during login */
				if (ex instanceof UnknownHostException) {
					this.closeSocket();
					throw new ConnectFailed(
							Translator.Unknown_host_name() + ex.getMessage());
				} else {
					this.closeSocket();
					throw new ConnectFailed(ex.getMessage());
				}
			} catch (ProtocolException ex) {
				this.connected = false;
				log("Connection exception from " + this.exaServer + ":" + this.exaPort + " - " + ex.getMessage());
				if (0 == ex
						.getMessage()
						.compareTo(
								Translator
										.To_create_an_encrypted_connection_the_server_must_be_at_least_5_0())) {
					throw ex;
				} else {
					throw new ProtocolException(Translator.Connection_refused());
				}
			} catch (SQLException ex) {
				if (trace_exception)
					ex.printStackTrace();
				if (this.debug != null)
					this.debug.log("EXAConnection.setupConnection(): "
							+ ex.toString(), 0);

				/* Handle exceptions during communication */
				if (csocket != null
						&& (ex instanceof LoginRefused
								|| ex instanceof ConnectRefused
								|| ex instanceof ConnectionLost
								|| ex instanceof TimeoutException)) {
					this.closeSocket();
					throw ex;
				} else {
					// SQL errors other than login refusal, connect refusal, lost connection or
					// timeout, or any error once the socket is gone, are kept as connection
					// warnings. The connection then counts as established.
					this.addWarning(ex);
					this.connected = true;
				}
			} catch (WrongHostException ex) {
				/*
				 * The server names another node; retry there if it is a
				 * different host.
				 */
				if (!ClusterEntryUtil.hostEquals(exaServer, ex.getServerNode())) {
					// If the server names the same host again, exaServer is left unchanged and the
					// next round retries that host.
					exaServer = ex.getServerNode();
					activeProtocolVersion = defaultDriverProtocollVersion;
				}
			}

			/* if ok, continue */
			if (this.connected)
				success = true;
		} while (!success);

		/* If this is not a reconnect, at the beginning of a session */
		if (!IsReconnectMode) {
			/* init meta data of database */
			this.metadata = new EXADatabaseMetaData((EXAConnection) this, this.debug);

			/* Open the initial schema, if one is given */
			try {
				// The initial schema opens only on a first connect. A reconnect restores the
				// session instead, identified by the session id.
				this.openDefaultSchema(this.getParameter(INITIAL_SCHEMA));
			} catch (SQLException ex) {
				if (null != this.debug)
					this.debug
							.log(
									"Error in EXAConnection - failed to open default schema, aborting. "
											+ ex.toString(), 0);
				// close() marks the connection disconnected, so a later reconnect() refuses to run
				// after this failure.
				this.close();

				throw ex;
			}
		}
	}


	/**
	 * Save the warning
	 */
	private void addWarning(SQLException ex) {
		// Warnings are chained in the order they arrive. getWarnings returns the first one until
		// clearWarnings resets the chain.
		if (warnings == null)
			warnings = new SQLWarning(ex.getMessage(), ex.getSQLState());
		else
			warnings.setNextWarning(new SQLWarning(ex.getMessage(), // FIXME
					// vendor
					// code
					ex.getSQLState()));
	}

	/**
	 * Open the initial schema given by the connect property "schema". Nothing
	 * is done if the property is not set or empty.
	 * 
	 * @param schemaName the schema name
	 */
	private void openDefaultSchema(String schemaName)
			throws SQLException {
		// A null or empty "schema" property does nothing. The name is inserted into the SQL as
		// given, so quoting is the caller's job.
		if (schemaName != null && schemaName.length() > 0) {
			log("createStatement to open initial schema"); //$NON-NLS-1$
			Statement st = createStatement();

			String sql = "open schema " + schemaName + "; /*initial schema*/";
			st.execute(sql);
			st.close();
		}
	}

	/**
	 * Get the default fetch size which is either the value of the connection
	 * property "fetchsize" or _defaultFetchSize.
	 */
	protected int getDefaultFetchSize() {
		if (defaultFetchSize <= 0) {
			if (debug != null)
				log("EXAConnection::getDefaultFetchSize(): Ignoring invalid fetch size: " + //$NON-NLS-1$
						defaultFetchSize
						+ ". Fetch size will be set to connection default: " + AbstractEXAConnection._defaultFetchSize); //$NON-NLS-1$
			defaultFetchSize = AbstractEXAConnection._defaultFetchSize;
		}
		return defaultFetchSize;
	}

	/**
	 * Returns connect property as String
	 * 
	 * @param name
	 *            Name of connect property
	 */

	protected String getParameter(String name) {
		String val = null;
		/* Check if any connect properties are defined at all */
		if (connectionParam != null) {
			Object prop = connectionParam.get(name);
			if (prop != null)
				val = prop.toString();
		}
		return val;
	}

	/**
	 * Returns the value of the connection property "name"
	 * 
	 * @param name:
	 *            name of the parameter
	 * @return value of the parameter, false if it is "0" or "false"
	 */
	private boolean getBooleanParameter(String name, boolean defValue) {
		String param = getParameter(name);
		if (param == null)
			return defValue;
		// Only "0" and "false" (in any case) mean false. Every other value, including "", "no" or
		// "off", counts as true.
		if ("0".equals(param) || "false".equalsIgnoreCase(param))
			return false;
		else
			return true;
	}

	/**
	 * Get int value of connection property.
	 * 
	 * @param name
	 *            Name of connection property
	 * @param defValue
	 *            Used as default value if connection property not set or cannot
	 *            be converted to a number
	 */
	private int getIntParameter(String name, int defValue) {
		String param = getParameter(name);
		if (param != null) {
			try {
				// A value that is not numeric is logged and replaced by defValue. It does not
				// raise an error.
				return Integer.parseInt(param);
			} catch (NumberFormatException err) {
				log("EXAConnection.getIntParameter: non-numeric value for property \""
						+ name + "\"");
			}
		}
		return defValue;
	}

	/**
	 * Get long value of connection property.
	 * 
	 * @param name
	 *            Name of connection property
	 * @param defValue
	 *            Used as default value if connection property not set or cannot
	 *            be converted to a number
	 */
	private long getLongParameter(String name, long defValue) {
		String param = getParameter(name);
		if (param != null) {
			try {
				return Long.parseLong(param);
			} catch (NumberFormatException err) {
				log("EXAConnection.getIntParameter: non-numeric value for property \""
						+ name + "\"");
			}
		}
		return defValue;
	}

	/**
	 * Add constructed attribute to attribute map
	 */
	private final void putAttribute(
		HashMap map,
		ProtocolAttribute a,
		Object value) {
		ProtocolAttribute newAttr = new ProtocolAttribute(a.id);
		newAttr.value = value;
		// The map is keyed by attribute id, so a later put for the same id replaces the earlier
		// attribute.
		map.put(new Short(a.id), newAttr);
	}
	
	/**
	 * Add constructed attribute to attribute map
	 */
	private final void putAttribute(
		HashMap map,
		ProtocolAttribute a,
		Object value,
		int binaryLength) {
		ProtocolAttribute newAttr = new ProtocolAttribute(a.id);
		newAttr.value = value;
		newAttr.binaryLength = binaryLength;
		map.put(new Short(a.id), newAttr);
	}

	/**
	 * Sets default attributes
	 * 
	 * @param IsReconnectMode
	 *            true if methods reconects and restores a valid session, false
	 *            for initial connect
	 */
	private HashMap setDefaultAttributes(
		boolean IsReconnectMode,
		HashMap initialAttribs)
		throws SQLException {

		// Builds the login attributes afresh for each setupConnection call. Only entries in this
		// map are sent in the login body.
		HashMap h = new HashMap();

		/* Transmit user name: */
		putAttribute(h, ProtocolAttribute.ATTR_USERNAME, this.user);

		/* Driver name */
		putAttribute(h, ProtocolAttribute.ATTR_DRIVERNAME, EXADriver.getEXADriverName());

        putAttribute(h, ProtocolAttribute.ATTR_LANGUAGE, Locale.getDefault().getLanguage());
		

        /**
         * Driver product name and version information
         */
        putAttribute(h, ProtocolAttribute.ATTR_RELEASE_VERSION, EXADriver.getVersionInfo());
        // clientname defaults to "Generic JDBC client" and clientversion to "unknown" when the
        // properties are missing.
        String clientnameattr = this.connectionParam.getProperty(CLIENT_NAME, CLIENT_NAME_DEFAULT);
        putAttribute(h, ProtocolAttribute.ATTR_CLIENTNAME, clientnameattr);
        String clientversionattr = this.connectionParam.getProperty(CLIENT_VERSION);
        if ( clientversionattr == null )
        	clientversionattr = "unknown";
        putAttribute(h, ProtocolAttribute.ATTR_CLIENTVERSION, clientversionattr);
        
    	StringBuffer tmpBuf = new StringBuffer();
        tmpBuf.append(System.getProperty("os.name", "unknown os"));
        tmpBuf.append(" - ");
        tmpBuf.append(System.getProperty("os.version", "unknown version"));
        tmpBuf.append(" - ");
        tmpBuf.append(System.getProperty("os.arch", "unknown arch"));
        putAttribute(h, ProtocolAttribute.ATTR_CLIENTOS, tmpBuf.toString());

        // The OS user name is sent only when the JVM reports one. Missing os.* properties are
        // replaced by "unknown ..." texts.
        String clientosusername = System.getProperty("user.name");
        if ( clientosusername != null )
        {
    		putAttribute(h, ProtocolAttribute.ATTR_CLIENTOS_USERNAME, clientosusername);
        }
        
        tmpBuf = new StringBuffer();
        tmpBuf.append(System.getProperty("java.vendor"));
        tmpBuf.append(" - ");
        tmpBuf.append(System.getProperty("java.version"));
        tmpBuf.append(" - ");
        tmpBuf.append(System.getProperty("java.vm.name"));
        tmpBuf.append(" - ");
        tmpBuf.append(System.getProperty("java.vm.info"));
        putAttribute(h, ProtocolAttribute.ATTR_CLIENTRUNTIME, tmpBuf.toString());

		/* Add attributes needed for RECONNECT situation or IS a reconnect */
		if (true == IsReconnectMode) {
			/* We need a session id to reconnect */
			if (-1 == this.sessionID) {
				// A reconnect can only resume a session whose id the server sent earlier. -1 means
				// none was ever received.
				throw new SQLException(
					Translator
						.Connection_was_lost_and_reconnect_could_not_restore_the_session());
			}

			/* Add our SESSIONID into the attributes structure */
			putAttribute(h, ProtocolAttribute.ATTR_SESSIONID, new Long(this.sessionID));
		} else {
			/* Set auto commit mode */
			ProtocolAttribute pa = new ProtocolAttribute(ProtocolAttribute.ATTR_AUTOCOMMIT.id);
			// The autocommit attribute goes only into a first login. On reconnect the resumed
			// session keeps its own mode.
			pa.value = new Boolean(this.getAutoCommit());
			h.put(new Short(pa.id), pa);
		}

		/**
		 * Add initial attributes
		 */
		if (null != initialAttribs) {
			// Caller-supplied attributes are added last, so they override any default with the
			// same id.
			h.putAll(initialAttribs);
		}
		
		return h;
	}

	/**
	 * Create socket for connection. Must be implemented differently for JDBC
	 * and ODBC driver
	 */
	abstract protected Socket createSocket(String host, int port)
			throws IOException;

	/**
	 * Connect to server and perform login protocol.
	 * 
	 * @param host
	 * @param port
	 */
	private void connectAndLogin(String host, int port) throws IOException,
			SQLException, WrongHostException {
		
		// The login body is built in memory first so that its length can be written ahead of it.
		// The body holds the protocol version, the client's current date, and every attribute in
		// this.attributes.
		ByteArrayOutputStream tmp_login_buffer = new ByteArrayOutputStream();

		EXAOutputStream tmp_login_out = new EXAOutputStream(tmp_login_buffer,
				(EXAConnection) this);

		tmp_login_out.writeInt(activeProtocolVersion);

		/**
		 * set the date according to the client's default calendar
		 */
		SimpleDate date = new SimpleDate();
		date.fromCalendar(Calendar.getInstance());

		tmp_login_out.writeInt(date.toInt());

		for (Iterator it = this.attributes.values().iterator(); it.hasNext();) {
			ProtocolAttribute attr = (ProtocolAttribute) it.next();
			tmp_login_out.writeAttribute(attr);
		}

		tmp_login_out.flush();

		// Checked after the body is built but before any socket is opened. A null password is
		// therefore reported as an IOException, which setupConnection turns into ConnectFailed.
		if (null == this.password) {
			throw new IOException(
					Translator.Password_is_null_connect_aborted());
		}
		/*
		 * Open the connection socket.
		 */
		for (boolean success = true;;) {
			try {
				success = true;
				this.csocket = this.createSocket(host, port);
                // The 10 second read timeout guards the login exchange against a broken network.
                // Later reads pass their own responseTimeout to Header.read_from.
                this.csocket.setKeepAlive(true);
                // timeout in case the network is broken during connection establishing
                this.csocket.setSoTimeout(10000);
			} catch (IOException ex) {
				success = false;
				throw ex;
			}
			if (success)
				break;
		}

		/* Connected successful */
		this.from_database = new EncryptedInputStream(this.csocket
				.getInputStream());
		// Both directions go through encrypting wrappers from the start. The encryptor is attached
		// to them only after the password message has been answered.
		this.to_database = new EXAOutputStream(new EncryptedOutputStream(
			this.csocket.getOutputStream()),
			(EXAConnection) this);

		/* HANDSHAKE: Add magic code, size and data to out stream */
		this.to_database.writeInt(17961473);
		// The handshake is the magic int, then the body length, then the body. The server reads
		// the body by this length, so the int must match the bytes written next.
		this.to_database.writeInt(tmp_login_buffer.size());
		this.to_database.write(tmp_login_buffer.toByteArray());

		/****
		 * Login: Get handshake information, public key, for encryption password
		 **/

		this.lastHeader = new Header((EXAConnection) this, this.debug, this.getNextSerialNumber());
		this.lastHeader.read_from(this.from_database, this.responseTimeout);

		this.updateSessionAttributes(this.lastHeader.getAttributes());

		// Encryption needs protocol version 12 or higher, which the server has just reported in
		// the first header. setupConnection rethrows this exact message unchanged; any other
		// ProtocolException becomes "connection refused".
		if (this.encryptionEnabled
				&& this.activeProtocolVersion < 12)
			throw new ProtocolException(
					Translator
							.To_create_an_encrypted_connection_the_server_must_be_at_least_5_0());
		// A server that requires encryption switches it on even when the "encryption" property was
		// false or absent.
		if (this.encryptionRequired)
			this.encryptionEnabled = true;

		/* If the message has a body, then read it from the server */
		if (this.lastHeader.getSize() > 0) {
			// Treat message from server
			byte[] tmp_buffer = new byte[this.lastHeader.getSize()];
			this.from_database.read(tmp_buffer);

			/**
			 * Transform internal presentation into the request command. Trow a
			 * EXASQLException if necessary.
			 */
			EXAResult[] result = this.processMessageBody(tmp_buffer);
			if (result == null) {
			} else {
				for (int i = 0; i < result.length; i++) {
					if (result[i] instanceof EXASQLException) {
						throw ExceptionFactory
								.createSQLException((EXASQLException) result[i]);
					}
				}
			}
		}

		/* Send our password encoded now */
		RSA_encoder enc = new RSA_encoder();
		// The password is RSA-encoded with the server's public key and random phrase from the
		// first response. Without both, the else branch raises WrongHostException with the first
		// node the server reports.
		if ((null != this.publicKey) && (null != this.randomPhrase)) {
			enc.SetPublicKey(this.publicKey);
			this.encodedPwd = enc.EncodePwd(
				this.password.getBytes(this.encoding),
				this.randomPhrase);

			/* Put Password into Attributes */
			ProtocolAttribute attr =
				new ProtocolAttribute(ProtocolAttribute.ATTR_ENCODED_PASSWORD.id);
			attr.value = this.encodedPwd;
			attr.binaryLength = this.encodedPwd.length;

			/* Compute client send and receive key */
			byte[] client_send_key = null;
			byte[] client_receive_key = null;
			if ((this.activeProtocolVersion >= 12)
					&& (this.encryptionEnabled)) {
				// Fresh RC4 send and receive keys are made per login and set on the local
				// encryptor in plain form. Only their RSA-encoded copies are sent.
				encryptor = new RC4_encoder();
				client_send_key =
					encryptor.getRandomKey("<SEND_KEY_SEED>"
						.getBytes(this.getEncoding()));
				client_receive_key =
					encryptor.getRandomKey("<RECEIVE_KEY_SEED>"
						.getBytes(this.getEncoding()));
				encryptor.SetKeys(client_send_key, client_receive_key);

				client_send_key =
					enc
						.EncodePwd(client_send_key, this.randomPhrase);
				client_receive_key =
					enc.EncodePwd(
						client_receive_key,
						this.randomPhrase);
			}

			if ((this.activeProtocolVersion >= 12)
					&& (this.encryptionEnabled)) {
				/* Put sending key into Attributes */
				ProtocolAttribute attr2 = new ProtocolAttribute(
						ProtocolAttribute.ATTR_CLIENT_SEND_KEY.id);
				attr2.value = client_send_key;
				attr2.binaryLength = client_send_key.length;

				/* Put receiving key into Attributes */
				ProtocolAttribute attr3 = new ProtocolAttribute(
						ProtocolAttribute.ATTR_CLIENT_RECEIVE_KEY.id);
				attr3.value = client_receive_key;
				attr3.binaryLength = client_receive_key.length;

				/* Put key length into Attributes */
				ProtocolAttribute attr4 = new ProtocolAttribute(
						ProtocolAttribute.ATTR_CLIENT_KEYS_LEN.id);
				attr4.value = new Integer(RC4_encoder.RC4_KEY_LEN);
				int keylenDummy = ((Integer) attr4.value).intValue();
				// The key-length attribute carries a 32-bit int, so its binary length is 4 bytes.
				attr4.binaryLength = 32 / 8;

				/* Create message */
				this.to_database.writeInt(6
						+ attr.binaryLength
						+ 6
						+ attr2.binaryLength
						+ 6
						+ attr3.binaryLength
						+ 2
						+ attr4.binaryLength);
				// The length is written once before command byte 35 and again after the serial
				// number and attribute count. Both must equal the sum of the four attributes
				// written below. 35 is the same command setAttributes uses.
				this.to_database.write(35);
				this.to_database.writeInt(this.getNextSerialNumber());
				// This is the attribute count and must match the four writeAttribute calls that
				// follow.
				this.to_database.writeInt(0x00000004);
				this.to_database.writeInt(6
						+ attr.binaryLength
						+ 6
						+ attr2.binaryLength
						+ 6
						+ attr3.binaryLength
						+ 2
						+ attr4.binaryLength);
				this.to_database.writeInt(0x00000000);
				this.to_database.writeAttribute(attr);
				this.to_database.writeAttribute(attr2);
				this.to_database.writeAttribute(attr3);
				this.to_database.writeAttribute(attr4);
			} else {
				this.to_database.writeInt(6 + attr.binaryLength);
				this.to_database.write(35);
				this.to_database.writeInt(this.getNextSerialNumber());
				// This is the attribute count for the password-only message, matching the single
				// writeAttribute below.
				this.to_database.writeInt(0x00000001);
				this.to_database.writeInt(6 + attr.binaryLength);
				this.to_database.writeInt(0x00000000);
				this.to_database.writeAttribute(attr);
			}
			this.to_database.flush();

			/* Read handshake response which should be ok */
			this.lastHeader =
				new Header((EXAConnection) this, this.debug, this.getNextSerialNumber());
			this.lastHeader.read_from(this.from_database, 0);
			
			// Defaults are set before the header attributes are applied, so any NLS values the
			// server sent in this response override them.
			this.dateFormat = AbstractEXAConnection.DEFAULT_DATEFORMAT;
			this.timestampFormat = AbstractEXAConnection.DEFAULT_TIMESTAMPFORMAT;
			this.numericCharacters = AbstractEXAConnection.DEFAULT_NUMERIC_CHARACTERS;

			Vector headerAttrs = lastHeader.getAttributes();
			this.updateSessionAttributes(headerAttrs);

			/**
			 * Define system default schema as "\"$ODBCJDBC\""
			 */
			this.sysSchema = SYSSCHEMA_NEW;

			try {
				if (this.lastHeader.getSize() > 0) {
					// Treat message from server
					byte[] tmp_buffer = new byte[this.lastHeader.getSize()];
					this.from_database.read(tmp_buffer);

					EXAResult[] result = this.processMessageBody(tmp_buffer);
					if (result == null) {
					} else {
						for (int i = 0; i < result.length; i++) {
							if (result[i] instanceof EXASQLException) {
								throw ExceptionFactory
										.createSQLException((EXASQLException) result[i]);
							}
						}
					}
				}
			}
			/*
			 * On a rollback, still switch on encryption and fetch the session
			 * attributes before rethrowing.
			 */
			catch (RollbackException ex) {

				// Even when the server answers with a rollback, encryption is attached and the
				// session attributes are fetched before the exception is rethrown. The stream
				// state then matches the success path below.
				if (this.activeProtocolVersion >= 12) {
					if (this.encryptionEnabled) {
						this.to_database.SetEncryptor(encryptor);
						((EncryptedInputStream) this.from_database).SetEncryptor(encryptor);
					}

					this.getAttributes();

					this.updateSessionAttributes(headerAttrs);
				}
				throw ex;
			}

			// The encryptor is attached only after the password response has been read in plain
			// form. From here on, all traffic in both directions is encrypted.
			if (this.activeProtocolVersion >= 12) {
				if (this.encryptionEnabled) {
					this.to_database.SetEncryptor(encryptor);
					((EncryptedInputStream) this.from_database).SetEncryptor(encryptor);
				}

				/* now ask for some attributes */
				this.getAttributes();

				/* treat result */
				this.updateSessionAttributes(headerAttrs);
			}
		} else {
			// getClusterNodes talks over the socket just opened. Index 0 needs the server to
			// report at least one node; setupConnection then retries on that host.
			throw new WrongHostException(this.getClusterNodes()[0]);
		}
	}

	/**
	 * Open the specified schema. The name is passed to the server as given.
	 *
	 */
	public void setSchema(String newSchema) throws SQLException {
		log("EXAConnection.setSchema(" + newSchema + ")");
		
		// The name goes into the statement unquoted, so quoted or case-sensitive names must arrive
		// already quoted.
		String tmpSchema = "open schema "+newSchema;
    	
    	EXAResult[] result = null;
    	ExecutionStatus execStatus = new ExecutionStatus();
    	
    	try {
			// Only the first result is checked for an error.
			result = connection.communication_resultset(tmpSchema.getBytes(connection.getEncoding()), (byte) 12, execStatus);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (result != null && result.length > 0)
		{
			if (result[0] instanceof EXASQLException)
			{
				throw ((EXASQLException)result[0]).getSQLException();
			}
		}
	}

	/**
	 * Get the current schema. If no schema is open, then null will be returned.
	 * 
	 * @return current schema or null if no schema is open
	 */
	public String getSchema() throws SQLException {
		log("EXAConnection.getSchema()");
		try {
			// Refreshes session attributes from the server. The response's ATTR_CURRENT_SCHEMA
			// updates currentSchema before it is read below.
			this.getAttributes();
		}
		catch (IOException e) {
			throw new SQLException(e.getMessage(), "HY000");
		}

		log("EXAConnection.getSchema() returns "+getCurrentSchema());
		return getCurrentSchema();
	}

	/*
	 * Returns the serial number which a message gets, when it is send to the
	 * server. Message parts shall exchange the serial number (use header). the
	 * serial number of the last sended header has to match with the sender of
	 * the newly received message.
	 */
	protected int getNextSerialNumber() {
		// Post-increment, so the first message uses serial 0. Login consumes several numbers
		// before normal traffic starts.
		return lastSerialNumber++;
	}

	final synchronized byte[] communication(
		byte[] indata,
		byte command,
		ExecutionStatus exe)
		throws SQLException {
		// A null payload passes a size of -1, which makes the five-argument communication skip
		// building a request header.
		this.executionMode = command;
		byte[] result = communication(
				indata,
				(indata) == null ? -1 : indata.length,
				command,
				0,
				exe);
		/* If a cancel was initiated, send the cancel command */
		if (exe.cancelInitiated()) {
			// Command 37 is the cancel. Its response replaces the original result, so callers see
			// the cancel's answer.
			result =
				communication(null, 0, (byte) 37, 0, exe);
		}
		return result;
	}

	final synchronized InMessage _communication(OutMessage out)
		throws IOException, SQLException {
		out.write_to_and_no_clean(to_database, (EXAConnection) this);
		InMessage in = new InMessage(this.debug, from_database, (EXAConnection) this);
		return in;
	}

	final InMessage communication(OutMessage out)
		throws IOException, SQLException {
		// The result travels through tmpInMessage because op() cannot return a value, and handle()
		// may run op() more than once.
		this.tmpOutMessage = out;
		this.tmpOutMessage.flush();
		handle(new RecoverableOperation() {
			public void op() throws IOException, SQLException {
				AbstractEXAConnection.this.tmpInMessage =
					AbstractEXAConnection.this._communication(AbstractEXAConnection.this.tmpOutMessage);
			}
		});
		return tmpInMessage;
	}

	final EXAResult[] communication_resultset(
		byte[] indata,
		byte command,
		ExecutionStatus exe)
		throws SQLException {
		this.executionMode = command;
		try {
			// Unlike the byte-array overload above, a null payload here passes size 0, so a header
			// carrying only the command is still sent.
			byte[] result = communication(
					indata,
					indata != null ? indata.length : 0,
					command,
					0,
					exe);
			/* If a cancel was initiated, send the cancel command */
			if (exe.cancelInitiated()) {
				result = communication(null, 0, (byte) 37, 0, exe);
			}
			// The result count comes from lastHeader, which the five-argument communication sets
			// from the final response header.
			return readResults(result, lastHeader.getNumberOfResults());
		} catch (IOException e) {
			if (trace_exception) {
				e.printStackTrace();
			}
			log(e);
			throw new ConnectionLost(e.toString());
		}
	}

	/**
	 * Read the results of a login message body.
	 */
	private EXAResult[] processMessageBody(byte[] body)
		throws IOException, SQLException {
		if (body == null) {
			return null;
		}
		EXAInputStream stream = new EXAInputStream(body, (EXAConnection) this);
		// The result count comes from the login response header just read into lastHeader.
		int nrResults = lastHeader.getNumberOfResults();
		EXAResult[] result = new EXAResult[nrResults];
		for (int i = 0; i < nrResults; i++) {
			switch (stream.readByte()) {
				case -1 :
					result[i] = new EXASQLException(stream, debug);
					break;
				case 0 :
					result[i] = new EXARowCount(stream, debug);
					break;
				case 1 :
					result[i] = dialectFactory.createResultSet(stream, (EXAConnection) this, debug);
					break;
				default :
					// Login responses may only carry errors, row counts or result sets. Any other
					// type byte aborts the login as an I/O error.
					throw new IOException();
			}
		}
		return result;
	}

	final EXAResult[] communication_vector(
		Vector sqlTexts,
		byte command,
		ExecutionStatus exe)
		throws SQLException {
		this.executionMode = command;
		try {
			ByteArrayOutputStream bsout = new ByteArrayOutputStream();
			EXAOutputStream out = new EXAOutputStream(bsout, (EXAConnection) this);
			// The payload is the number of statements followed by each statement string.
			out.writeInt(sqlTexts.size());
			for (int i = 0; i < sqlTexts.size(); i++) {
				out.writeString((String) sqlTexts.elementAt(i));
			}
			out.flush();
			EXAResult[] result;
			if (sqlTexts.size() > 0) {
				result = communication_resultset(bsout.toByteArray(), command, exe);
			} else {
				// An empty list sends no payload, only the command header.
				result = communication_resultset(null, command, exe);
			}
			return result;
		} catch (IOException e) {
			if (trace_exception) {
				e.printStackTrace();
			}
			log(e);
			throw new ConnectionLost(e.toString());
		}
	}

	private EXAResult readSingleResult(EXAInputStream stream)
		throws IOException, SQLException {
		EXAResult result;
		switch (stream.readByte()) {
			case -1 :
				result = new EXASQLException(stream, debug);
				break;
			case 0 :
				result = new EXARowCount(stream, debug);
				break;
			case 1 :
				result = dialectFactory.createResultSet(stream, (EXAConnection) this, debug);
				/* a handle of -4 means the query did not return a result set */
				if (-4 == ((EXAResultSet) result).getHandle()) {
					// A result set with handle -4 is reported as an error result, not returned as
					// an empty result set.
					result = new EXASQLException(
						"HY000",
						Translator.Query_did_not_return_a_result_set(),
						debug);
				}
				break;
			case 2 :
				result = new EXAHandle(stream, debug);
				break;
			case 5 :
				result = new EXAStillExecuting(stream, debug);
				break;
			default :
				throw new ProtocolException(Translator.Server_returned_unknow_type_of_result());
		}
		return result;
	}

	private EXAResult[] readResults(byte[] data, int nrResults)
		throws IOException, SQLException, ProtocolException {
		if (data == null) {
			return null;
		}
		return readResults(new EXAInputStream(data, (EXAConnection) this), nrResults);
	}

	private EXAResult[] readResults(EXAInputStream stream, int nrResults)
		throws IOException, SQLException, ProtocolException {
		EXAResult[] result = null;
		log(nrResults + " results in message");
		// Zero or a negative count yields null, not an empty array. Callers must check for null.
		if (nrResults > 0) {
			result = new EXAResult[nrResults];
			for (int i = 0; i < nrResults; i++) {
				result[i] = readSingleResult(stream);
			}
		}
		return result;
	}

	private class CommOp implements RecoverableOperation {
		protected Header header = null;

		protected byte[] outBytes = null;

		protected byte[] inBytes = null;

		protected int responseTimeout = 0;

		ExecutionStatus execStatus = null;

		/**
		 * Sends the request once, then reads responses until a final one arrives. A null header
		 * with a payload sends the raw bytes only. A null header with no payload sends nothing and
		 * only reads.
		 */
		public void op() throws IOException, SQLException {
			int numSends = 0;
			while (true) {
				if (0 == numSends) {

					if (outBytes == null || outBytes.length <= 0) {
						if ((header) != null) {
							/* only send command */
							ByteArrayOutputStream baos =
								new ByteArrayOutputStream(512);
							header.write_to(baos);
							baos.writeTo(to_database);
						}
					} else {
						if (header != null) {
							/*
							 * Try to write header and data to the socket in one
							 * piece.
							 */
							ByteArrayOutputStream baos =
								new ByteArrayOutputStream(512);
							header.write_to(baos);
							int headerSize = baos.size();

							if (null == csocket)
								throw new ConnectionException(
									Translator
										.Not_connected());

							// Caps the single packet at the socket send buffer size. For example,
							// with a 40-byte header and 100 data bytes under an 8192-byte buffer,
							// reqBufSize is 140 and everything goes in one write. With 10000 data
							// bytes, reqBufSize is 8192.
							int reqBufSize =
								Math.min(
									headerSize + (outBytes.length),
									csocket.getSendBufferSize());

							// The send buffer is no larger than the header itself, so packing data
							// behind it gains nothing. The header and data go out as two writes.
							if (reqBufSize <= baos.size()) {
								/*
								 * Send header an data in two pieces
								 */
								baos.writeTo(to_database);
								to_database.write(
									outBytes,
									0,
									outBytes.length);
							} else {
								/*
								 * Try to send everything in one piece.
								 */
								byte[] pkg = new byte[reqBufSize];
								// This is the part of the data that fits behind the header. In the
								// 10000-byte example, 8152 bytes ride in pkg and the remaining
								// 1848 are written straight after it.
								int dataCount =
									Math.min(
										outBytes.length,
										reqBufSize - headerSize);

								System.arraycopy(
									baos.toByteArray(),
									0,
									pkg,
									0,
									headerSize);
								System.arraycopy(
									outBytes,
									0,
									pkg,
									headerSize,
									dataCount);

								to_database.write(pkg, 0, pkg.length);
								if (dataCount < outBytes.length)
									to_database.write(
										outBytes,
										dataCount,
										outBytes.length - dataCount);
							}
						} else { /* command only one */
							to_database.write(
								outBytes,
								0,
								outBytes.length);
						}
					}
					to_database.flush();
				}

				boolean readIt = false;

				Header respHeader = new Header(header);
				try {
					while (readIt == false) {
						// A requested cancel abandons the read loop before the next header is
						// read. inBytes is left null, so callers get no result bytes for this
						// exchange.
						if (null != execStatus
								&& execStatus.mustCancel()) {
							inBytes = null;
							return;
						}
						respHeader.read_from(
							from_database,
							responseTimeout);

						updateSessionAttributes(respHeader
							.getAttributes());

						inBytes =
							readMessageBody(respHeader);
						/*
						 * If protocol version is 8 or less we don't know if
						 * the statement is still executing
						 */
						if (getActiveProtocolVersion() <= 8) {
							readIt = true;
						} else {
							/*
							 * If the server reports the statement as still
							 * executing we have to read again
							 */
							if (null != inBytes
									&& 5 == inBytes[0]
									&& 1 != numSends) {
								/* read the next response */
							} else {
								// Any other first byte, or an empty body, ends the loop. A first
								// byte of 5 (the code readSingleResult turns into
								// EXAStillExecuting) makes the loop read another response header
								// without resending the request.
								readIt = true;
							}
						}
					}
				} finally {
					// The response serial number is copied onto the request header even when
					// reading throws. The header the caller keeps then reflects the last exchange.
					header.setSerialNumber(respHeader
						.getSerialNumber());
				}

				/* Got answer */
				header = respHeader;
				break;
			}
		}
	}

	/**
	 * Write a command including parameter to OutputStream
	 * 
	 * @throws ConnectionLost
	 */
	synchronized byte[] communication(
		byte[] data,
		int size,
		byte command,
		int responseTimeout,
		ExecutionStatus exe)
		throws SQLException {
		this.executionMode = command;
		try {
			/*
			 * response is a byte array because communication() does not parse
			 * the returned answer.
			 */
			CommOp op = new CommOp();
			op.execStatus = exe;
			op.responseTimeout = responseTimeout;

			// A negative size leaves op.header null. CommOp then sends only the raw bytes, or
			// nothing at all.
			if (size >= 0) {
				op.header =
					new Header((EXAConnection) this, debug, getNextSerialNumber());
				op.header.setSize(size);
				op.header.setMode(command);
				op.header.setNumberOfResults(0);
			}
			op.outBytes = data;

			/*
			 * The RecoverableOperation repeats things if necessary.
			 */
			handle(op);
			// lastHeader becomes the response header that CommOp stored back in op.header.
			// readResults takes its result count from there.
			lastHeader = op.header;
			return op.inBytes;
		} catch (IOException e) {
			if (AbstractEXAConnection.trace_exception) {
				e.printStackTrace();
			}
			log(e.toString());
			throw new ConnectionLost(e.toString());
		}
	}

	private byte[] readMessageBody(Header respHeader)
			throws ConnectionException, IOException, ConnectionLost {
		/* Read Message from the server */
		int sz = respHeader.getSize();

		/* Read bytes from socket */
		int location = 0;
		byte[] dbytes = null;
		// A size of 0 returns null, not an empty array. Callers such as CommOp test for null
		// before looking at the first byte.
		if (sz > 0) {
			dbytes = new byte[respHeader.getSize()];

			// A single read may return fewer bytes than asked for, so the loop repeats until the
			// whole body of respHeader.getSize() bytes is in. End of stream raises ConnectionLost
			// instead of looping forever.
			while (sz > 0) {
				int got = 0;
				try {
					int newLoc =
						from_database.read(dbytes, location, sz);
					if (newLoc >= 0)
						got = newLoc;
					else
						throw new ConnectionLost(
							Translator
								.Failed_to_read_from_server());
				} catch (InterruptedIOException ex) {
					// A read timeout may still have delivered some bytes. Counting
					// bytesTransferred keeps those bytes and continues where they end.
					got = ex.bytesTransferred;
				}
				location += got;
				sz -= got;
			}
		}
		return dbytes;
	}

	/** Abort a connection, without sending other messages to database */
	public void closeAbort() throws SQLException {

		/* To be sure the reconnector doesn't connect */
		this.reconnectCount = maxReconnects;

		log("closeAbort connection", 0); //$NON-NLS-1$

		boolean tmpTrace = trace_exception;

		trace_exception = false;
		// A connection that is already aborted returns early. reconnectCount has still been
		// raised, so no automatic reconnect follows.
		if (csocket == null) {
			return;
		}

		try {
			// Close the communication
			csocket.close();
		} catch (Exception ex) {
			log(ex.toString(), 0);
		}

		trace_exception = tmpTrace;
		csocket = null;
		if (debug != null)
			debug.log("connection aborted", 0);
		connected = false;
	}

	/** Close a connection without sending a disconnect message to the DB */
	protected synchronized void closeDisconnect() throws SQLException {
		log("closeDisconnect connection", 0); //$NON-NLS-1$

		boolean tmpTrace = trace_exception;

		trace_exception = false;

		if (csocket == null) {
			return;
		}

		try {
			csocket.close();
		} catch (Exception ex) {
			log(ex.toString(), 0);
		}
		trace_exception = tmpTrace;
		csocket = null;
		if (debug != null)
			debug.log("connection aborted", 0);
		connected = false;
	}

	/** Close old connection without sending a disconnect message to the DB */
	protected synchronized void closeSocket() throws SQLException {
		// save old values
		boolean tmpTrace = trace_exception;
		trace_exception = false;

		if (csocket == null)
			return;
		try {
			// Close the communication
			csocket.close();
		} catch (Exception ex) {
			log(ex.toString(), 0);
		}

		// set old values
		trace_exception = tmpTrace;

		csocket = null;
		connected = false;
	}

	/**
	 * JavaDoc says: Undoes all changes made in the current transaction. This
	 * method should be used only when auto-commit mode has been disabled.
	 */
	public void rollback() throws SQLException {
		log("rollback", 1); //$NON-NLS-1$
		log("createStatement to execute rollback"); //$NON-NLS-1$
		Statement st = createStatement();
		st.executeUpdate("/*EXAConnection.rollback()*/ rollback;"); //$NON-NLS-1$
		st.close();
	}

	/**
	 * Sets the auto commit mode for the current session
	 * 
	 * @param autocommit
	 *            true if autocommit is on, otherwise false.
	 * @throws SQLException
	 *             if autocommit attribute is not set successfully
	 */
	public void setAutoCommit(boolean autocommit) throws SQLException {
		log("EXAConnection.setAutoCommit(" + autocommit + ")"); //$NON-NLS-1$,//$NON-NLS-2$
		ProtocolAttribute attr = new ProtocolAttribute(ProtocolAttribute.ATTR_AUTOCOMMIT.id);;
		attr.value = new Boolean(autocommit);

		/* set attributes */
		ProtocolAttribute[] attrs = new ProtocolAttribute[1];
		attrs[0] = attr;
		try {
			setAttributes(attrs);
			// The "autocommit" property is updated only after the server accepted the change,
			// since getAutoCommit and later logins read it from there.
			connectionParam.put(AUTOCOMMIT,
					autocommit ? "1" : "0");
		} catch (IOException e) {
			log("EXAConnection.setAutoCommit(): caught exception: " + e); //$NON-NLS-1$
			throw new ConnectionLost(Translator
					.Failed_to_set_autocommit_mode_to()
					+ e.toString());
		}
	}

	/**
	 * Sets for current session the specified snapshot transactions mode on or off
	 * 
	 * @param snapMode
	 *            true if snapshot transaction are to be used, else false.
	 * @throws SQLException
	 */
	public void useSnapshotTransaction(boolean snapMode) throws SQLException {
		log("EXAConnection.useSnpashotTransaction(" + snapMode + ")");
		
		// send ATTR_SNAPSHOT_TRANSACTION_ENABLED only when protocol version
		// is 12 or higher
		if (activeProtocolVersion >= 12) {
			ProtocolAttribute attr = new ProtocolAttribute(
					ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
			attr.value = new Boolean(snapMode);

			/* set attributes */
			ProtocolAttribute[] attrs = new ProtocolAttribute[1];
			attrs[0] = attr;
			try {
				setAttributes(attrs);
			} catch (IOException e) {
				log(
						"EXAConnection.useSnpashotTransaction(): caught exception: " + e); //$NON-NLS-1$
				throw new ConnectionLost(
						Translator.Failed_to_set_use_snapshot_transactions_to() +
							e.toString());
			}
		}
		else {
			// Below version 12 the request is only logged. The caller gets no error.
			log("Attribute ATTR_SNAPSHOT_TRANSACTIONS_ENABLED not implemented for protocol V"
					+ activeProtocolVersion);
		}
	}
	
	/**
	 * Define the interval after how many parsed rows some feedback is 
	 * send to the client.
	 */
	public void setFeedbackInterval(int feedbackInterval) throws SQLException {
		log("EXAConnection.setFeedbackInterval(" + feedbackInterval + ")"); //$NON-NLS-1$,//$NON-NLS-2$

		// Feedback intervals need protocol version 9 or higher.
		if (getActiveProtocolVersion() < 9)
			throw new SQLException(Translator.Failed_to_set_feedback_interval_to() +
								   feedbackInterval +
								   ". Active protocol version: " + getActiveProtocolVersion());
	
		// The local value is stored before the server confirms it, so the getter returns the new
		// value even if setAttributes fails.
		this.feedbackInterval = feedbackInterval;

		ProtocolAttribute attr = new ProtocolAttribute(
				ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id);
		attr.value = new Integer(feedbackInterval);

		/* set attributes */
		ProtocolAttribute[] attrs = new ProtocolAttribute[1];
		attrs[0] = attr;
		try {
			setAttributes(attrs);
		} catch (IOException e) {
			log("EXAConnection.setFeedbackInterval(): caught exception: " + e); //$NON-NLS-1$
			throw new ConnectionLost(Translator
					.Failed_to_set_feedback_interval_to()
					+ feedbackInterval
					+ ". "
					+ e.toString());
		}
	}
	
	public int getFeedbackInterval() {
		// -1 means the interval was never set, and 30 is reported instead.
		if (-1 == this.feedbackInterval)
			return 30;
		else
			return this.feedbackInterval;
	}

	/**
	 * Gets the type of the execution mode (command)
	 */	
	public int getExecutionMode() {
		return executionMode;
	}

	/**
	 * @see java.sql.Connection#setCatalog(String)
	 */
	public void setCatalog(String catalog) throws SQLException {
		log("setCatalog(" + catalog + ")", 1); //$NON-NLS-1$, //$NON-NLS-2$
		if (!currentCatalog.equalsIgnoreCase(catalog)) {
			throw new SQLException(Translator.No_such_catalog() + catalog);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// EXASolution does not support different read only modes.
		log("setReadOnly(" + readOnly + ")", 0); //$NON-NLS-1$, //$NON-NLS-2$
	}

	/**
	 * Stores the given transaction isolation level. The level is not sent to
	 * the server.
	 * 
	 * @see #getTransactionIsolation()
	 */
	public void setTransactionIsolation(int transactionIsolation) throws SQLException {
		// Stored locally only. Connect resets it to TRANSACTION_SERIALIZABLE on each attempt.
		this.transactionIsolation = transactionIsolation;
	}

	/**
	 * @see java.sql.Connection#setTypeMap(Map)
	 */
	public void setTypeMap(Map map) throws SQLException {
		log("setTypeMap()", 0); //$NON-NLS-1$
		typeMap = map;
	}

	/**
	 * Sets the query timeout of the session on the server.
	 */
	public void setQueryTimeout(int timeoutMilliseconds) throws SQLException {
		log("EXAConnection.setQueryTimeout("
				+ timeoutMilliseconds + ")"); //$NON-NLS-1$, //$NON-NLS-2$

		ProtocolAttribute attr;
		attr = new ProtocolAttribute(ProtocolAttribute.ATTR_QUERY_TIMEOUT.id);
		attr.value = new Integer(timeoutMilliseconds);

		/* set attributes */
		ProtocolAttribute[] attrs = new ProtocolAttribute[1];
		attrs[0] = attr;
		try {
			setAttributes(attrs);
		} catch (IOException e) {
			log("EXAConnection.setQueryTimeout("
					+ timeoutMilliseconds + "): caught IOException: " + e.toString()); //$NON-NLS-1$, //$NON-NLS-2$
			throw new SQLException(e.toString());
		}
		catch (SQLException e) {
			log("EXAConnection.setQueryTimeout("
					+ timeoutMilliseconds + "): caught SQLException: " + e.toString()); //$NON-NLS-1$, //$NON-NLS-2$
			throw e;
		}
		/* Remember the query timeout once the server accepted it */
		this.queryTimeout = timeoutMilliseconds;
	}

	/** Get Query Timeout */
	public int getQueryTimeout() {
		return this.queryTimeout;
	}

	public String[] getClusterNodes() throws IOException, SQLException {
		ByteArrayOutputStream bsout = new ByteArrayOutputStream();
		EXAOutputStream out = new EXAOutputStream(bsout, (EXAConnection) this);
		/* Send the IP address of the server we are connected to. */
		String ipAdr = InetAddress.getByName(exaServer).getHostAddress();
		// The resolved address of the current server is sent as a single string with command 16.
		out.writeString(ipAdr);
		out.flush();
		log("getClusterNodes(), sending ip: " + ipAdr, 0);

		// Read result from the server
		byte[] result = this.communication(
				bsout.toByteArray(),
				bsout.size(),
				(byte) 16,
				0,
				new ExecutionStatus());

		EXAInputStream in = new EXAInputStream(result, (EXAConnection) this);

		/* read the reported address of each node */
		int nrNodes = in.readInt();
		// The response holds an int count followed by that many address strings.
		String[] clusterNodes =
			new String[nrNodes];
		for (int i = 0; i < nrNodes; i++) {
			clusterNodes[i] = in.readString();
			log(
					"EXA reports ip " +
							i +
							" of " +
							nrNodes +
							": " +
							clusterNodes[i]);
		}

		return clusterNodes;
	}

	public Vector getClusterNodesVector() {
		return this.clusterNodes;
	}

	protected void startParallel(int numCons) {
		try {
			Header header = new Header((EXAConnection) this, debug, getNextSerialNumber());
			header.setMode((byte) 30);
			header.setSize(4);

			header.write_to(to_database);
			to_database.writeInt(numCons);
			to_database.flush();

			byte[] result =
				communication(null, -1, header.getMode(), 0, new ExecutionStatus());

			EXAInputStream stream =
				new EXAInputStream(result, (EXAConnection) this);
			int nrResults = header.getNumberOfResults();
			System.out.println("Number of Ports: " + nrResults); //$NON-NLS-1$
			long tocken;
			tocken = stream.readLong();
			System.out.println("Token: " + tocken); //$NON-NLS-1$
			while (nrResults > 0) {
				int Port = stream.readInt();
				String IP = stream.readString();
				System.out.println(IP + ":" + Port);
				nrResults--;
			}
		} catch (IOException e) {
		} catch (SQLException e) {
		}
	}

	protected DebugLog getDebug() {
		return debug;
	}

	//	 10 Queueing
	protected int uploadJob(
		String push_str,
		byte execAs,
		Vector arguments,
		Vector environment,
		String vmu_user)
		throws SQLException, IOException {
		throw new SQLException(Translator.Queueing_system_not_supported());
	}

	protected int uploadJob(
		String push_str,
		byte execAs,
		Vector arguments,
		Vector environment)
		throws SQLException, IOException {
		// Delegates with the login user, and the five-argument form always throws.
		return uploadJob(
			push_str,
			execAs,
			arguments,
			environment,
			this.user);
	}

	protected void setQueuePolicy(int maxInputJobs)
		throws SQLException, IOException {
		throw new SQLException(Translator.Queueing_system_not_supported());
	}

	/**
	 * Tries to kill a long running session
	 * 
	 * @param sessionID
	 *            of the session we want to kill
	 * @throws SQLException
	 */
	public void killSession(long sessionID) throws SQLException, ConnectionException {
		log("killSession(" + sessionID + ")", 0); //$NON-NLS-1$, //$NON-NLS-2$
		// A negative id is rejected locally with SQLState 08003 before anything is sent.
		if (sessionID < 0)
			throw ExceptionFactory.createSQLException(
					Translator.Invalid_process_number(),
					"08003");

		ExecutionStatus exe = new ExecutionStatus();
		byte[] result = null;
		EXAResult[] res = null;

		/* The session id as little endian byte array */
		byte[] idVec = null;
		if (activeProtocolVersion >= 8) {
			idVec = new byte[8];
			for (int i = 0; i < 8; i++) {
				// The id is written little-endian. For example, 0x0102 becomes bytes 02 01
				// followed by zeros.
				idVec[i] = (byte) (sessionID >>> (i * 8));
			}
		} else {
			// Below protocol version 8 only the low four bytes of the id are sent.
			idVec = new byte[4];
			for (int i = 0; i < 4; i++) {
				idVec[i] = (byte) (sessionID >>> (i * 8));
			}
		}
		res = this.connection.communication_resultset(
				idVec,
				(byte) 27,
				exe);

		if (res != null && res.length > 0)
		{
			// if we get an exception back, we throw this one
			if (res[0] instanceof EXASQLException)
			{
				throw ((EXASQLException)res[0]).getSQLException();
			}
		}
	}
	protected boolean isInVMUMode() {
		return vmuMode;
	}

	/**
	 * Checks the String sent by the user for correct colDesc structure
	 * 
	 * @param input
	 *            The column description as one single String
	 * @return An array of Strings where every String represents one column
	 * @throws LoaderException
	 */
	private String[] ColSplitter(String input) throws LoaderException {
		// Splits a column list at commas that are outside parentheses and double quotes. For
		// example, "id INT, x DECIMAL(18,2)" gives "id INT" and " x DECIMAL(18,2)". A null or
		// empty input returns null.
		if ((null == input) || (input.length() == 0))
			return null;
		else {
			int cbrCtr = 0;
			int distance;
			int colBegin = 0;
			String[] colDesc = null;
			int colDescNr = 0;
			// The appended comma ends the last column the same way as the others.
			String dummy =
				new StringBuffer().append(input).append(",").toString();
			char tmpChar[] = new char[dummy.length()];
			boolean dquote = false;
			dummy.getChars(0, dummy.length(), tmpChar, 0);
			for (int i = 0; i < tmpChar.length; i++) {
				switch (tmpChar[i]) {
					case '"' :
						dquote = (false == dquote);
						break;
					case '(' :
						if (false == dquote)
							cbrCtr++;
						break;
					case ')' :
						if (false == dquote)
							cbrCtr--;
						break;
					case ',' :
						if ((0 == cbrCtr) && (false == dquote)) {
							distance = i - colBegin;
							// Each piece between separators needs at least 3 characters, so ",,"
							// or "a," fails with the 1-based column number.
							if (distance < 3) {
								throw new LoaderException(
									Translator
										.Sytax_error_missing_column_description_for_col()
										+ (colDescNr + 1));
							}
							colDescNr++;
							if (0 == colDescNr - 1) {
								colDesc = new String[1];
							} else {
								String[] dummy2 = new String[colDescNr];
								for (int k = 0; k < colDescNr - 1; k++) {
									dummy2[k] = colDesc[k];
								}
								colDesc = dummy2;
							}
							colDesc[colDescNr - 1] =
								new String(tmpChar, colBegin, distance);
							colBegin = i + 1;
						}
						break;
				}
			}
			// Reached when no comma sits at depth zero outside quotes, for example with unbalanced
			// parentheses. The whole buffer, appended comma included, becomes the one entry.
			if (0 == colDescNr) {
				colDesc = new String[1];
				colDesc[0] = new String(tmpChar);
			}
			return colDesc;
		}
	}

	/**
	 * Gets the column name and datatype for every column description
	 * 
	 * @param colNames
	 *            The column names (still to be retrieved)
	 * @param colTypes
	 *            The column datatypes (still to be retrieved)
	 * @param colDesc
	 *            The raw column description
	 * @throws LoaderException
	 */
	private void GetCollsAndTypes(
		String[] colNames,
		String[] colTypes,
		String[] colDesc)
		throws LoaderException {
		// colNames and colTypes must be at least as long as colDesc, with null entries, because
		// the loops run until the entry is set. For example, " id DECIMAL (18, 2) " gives name
		// "id" and type "DECIMAL (18, 2)".
		for (int i = 0; i < colDesc.length; i++) {
			char tmpChar[] = new char[colDesc[i].length()];
			colDesc[i].getChars(0, colDesc[i].length(), tmpChar, 0);
			int pointer = 0;
			int anchor = 0;
			boolean dquote = false;
			int cbrCtr = 0;
			boolean rowWritten = false;
			// The name is the first word ended by a space outside quotes, and leading spaces move
			// anchor forward. A description with no space after its name, such as "id", fails.
			while ((pointer < tmpChar.length) && (null == colNames[i])) {
				switch (tmpChar[pointer]) {
					case ' ' :
						if ((false == dquote) && (true == rowWritten)) {
							colNames[i] =
								new String(tmpChar, anchor, pointer - anchor);
							anchor = pointer + 1;
						} else {
							if (false == rowWritten) {
								anchor++;
							}
						}
						break;
					case '"' :
						dquote = (false == dquote);
						break;
					default :
						rowWritten = true;
						break;
				}
				pointer++;
			}
			if (null == colNames[i]) {
				throw new LoaderException(
					Translator.No_column_name_found_for_column() + (i + 1));
			}
			rowWritten = false;
			boolean hasCbracket = false;
			while ((pointer < tmpChar.length) && (null == colTypes[i])) {
				switch (tmpChar[pointer]) {
					case ' ' :
						if ((0 == cbrCtr) && (true == rowWritten)) {
							boolean addType = true;
							// Before any parenthesis, a space ends the type unless the next
							// non-space character is '(', so "VARCHAR (10)" stays one type.
							if (false == hasCbracket) {
								addType = false;
								int offset = 0;
								while ((pointer + offset < tmpChar.length)
									&& (tmpChar[pointer + offset] == ' ')) {
									offset++;
								}
								if (pointer + offset == tmpChar.length) {
									addType = true;
								} else {
									if ('(' != tmpChar[pointer + offset]) {
										addType = true;
									}
								}
							}
							if (true == addType) {
								colTypes[i] =
									new String(tmpChar, anchor, pointer - anchor);
							}
						} else {
							if (false == rowWritten) {
								anchor++;
							}
						}
						break;
					case '(' :
						cbrCtr++;
						// Only one parenthesised group is allowed per type.
						if (true == hasCbracket) {
							throw new LoaderException(
								Translator
									.To_many_parantheses_describing_datatype_for_col()
									+ (i + 1));
						}
						hasCbracket = true;
						break;
					case ')' :
						cbrCtr--;
						break;
					default :
						rowWritten = true;
						break;
				}
				pointer++;
			}
			if (0 != cbrCtr) {
				throw new LoaderException(
					Translator
						.Error_found_counting_parantheses_in_datatype_description_for_col()
						+ (i + 1));
			}
			// A type ending at the end of the text is taken when at least two characters remain
			// after anchor.
			if ((anchor + 1 < pointer) && (null == colTypes[i])) {
				colTypes[i] =
					new String(tmpChar, anchor, pointer - anchor);
			}
			if (null == colTypes[i]) {
				throw new LoaderException(
					Translator.No_datataype_found_for_column() + (i + 1));
			}
			// After the type, only spaces may follow. Any other character is reported as too many
			// words.
			while (pointer < tmpChar.length) {
				switch (tmpChar[pointer]) {
					case ' ' :
						break;
					default :
						throw new LoaderException(
							(i + 1) + Translator.Too_many_words_found());
				}
				pointer++;
			}
		}
	}

	/**
	 * Encloses the string in the separator and doubles every separator
	 * character inside it.
	 * 
	 * @param colName
	 *            The string that appears after the select and has to be changed
	 */
	protected static String sqlQuote(String colName, char separator) {
		// Wraps the text in the separator and doubles each separator inside it. With '"', the name
		// a"b becomes "a""b".
		StringBuffer buf = new StringBuffer();
		buf.append(separator);

		char chars[] = colName.toCharArray();
		for (int i = 0; (i < chars.length); i++) {
			if (chars[i] == separator) {
				buf.append(separator);
			}
			buf.append(chars[i]);
		}

		buf.append(separator);
		return buf.toString();
	}

	protected int compiledDriverVersion() {
		return defaultDriverProtocollVersion;
	}

	public int getEXAPort() {
		return exaPort;
	}

	public String getEXAServer() {
		return exaServer;
	}

	protected String getUser() {
		return user;
	}

	protected String getURL() {
		return connectionParam.getProperty("url");
	}

	/**
	 * Returns all valid connection properties
	 * 
	 * @return array of all valid properties
	 */
	protected static DriverPropertyInfo[] getDefaultProperties() {
		DriverPropertyInfo props[];
		props = new DriverPropertyInfo[4];

		props[0] = new DriverPropertyInfo(INITIAL_SCHEMA, null);
		props[0].description = Translator.Name_of_initially_opened_schema();
		props[0].required = false;

		props[1] = new DriverPropertyInfo(DEBUG, "0");
		props[1].description = Translator.Set_to_1_to_activate_logging();
		props[1].required = false;

		props[2] = new DriverPropertyInfo(FETCHSIZE, Integer
				.toString(_defaultFetchSize));
		props[2].description = Translator.Default_fetch_size();
		props[2].required = false;

		props[3] = new DriverPropertyInfo(AUTOCOMMIT, "1");
		props[3].description = Translator.Auto_commit_0_disabled_1_enabled();
		props[3].required = false;

		return props;
	}

	/**
	 * Sets session attributes
	 * 
	 * @param attrs
	 *            ProtocolAttributes that shall be set on the server for the
	 *            session
	 */
	protected void setAttributes(ProtocolAttribute attrs[])
		throws IOException, SQLException {

		log("EXAConnection.setAttributes(), setting "
				+ attrs.length
				+ " attributes."); //$NON-NLS-1$

		// fill output stream
		tmpOutMessage = new OutMessage(this.debug, (EXAConnection) this);
		// All attributes go out in the header of a single message with command 35. The first error
		// result in the reply is thrown.
		tmpOutMessage.getHeader().setMode((byte) 35);
		for (int i = 0; i < attrs.length; i++) {
			tmpOutMessage.getHeader().addAttribute(attrs[i]);
		}

		// communication
		tmpInMessage = communication(tmpOutMessage);

		// process result
		checkResults(tmpInMessage);
	}

	/**
	 * Gets session attributes
	 * 
	 * Issues a get attributes command to the server; the returned attributes
	 * are processed while reading the response.
	 * 
	 */
	protected void getAttributes() throws SQLException, IOException {

		log("EXAConnection.getAttributes()");

		// no out message is necessary as the command itself contains all necessary information
		communication(null, 0, (byte) 34, 0, new ExecutionStatus());
	
		// numericCharacters reflects the response to command 34, which updateSessionAttributes
		// applied inside CommOp.
		log("EXAConnection.getAttributes() numeric_characters="+numericCharacters);
	}

	/**
	 * Tries to reconnect to database
	 * 
	 * @throws SQLException
	 *             if connection fails or other consistency checks fail.
	 */
	protected void reconnect() throws SQLException {
		// A connection closed through close() is never reopened.
		if (true == disconnected) {
			throw new SQLException(
				Translator
					.No_operations_allowed_on_this_connection_because_it_was_already_closed());
		}

		// The old socket is dropped without sending the disconnect command, so the server-side
		// session can be resumed.
		closeDisconnect();

		// With maxReconnects = 1, one attempt is allowed. The count resets to 0 only after a
		// successful reconnect.
		if (reconnectCount++ < maxReconnects) {
			/*
			 * Let database have some time for restart and cleaning up
			 */
			try {
				// Waits one second before resuming. An interrupt during the wait turns into
				// SQLException.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				throw new SQLException(ex.toString());
			}

			/* Try to open the connection again and restore the session */
			try {
				// This path needs a session id from the earlier login, or setDefaultAttributes
				// throws.
				this.setupConnection(true, null);
			} catch (ConnectionException ex) {
				if (ex instanceof ConnectionLost) {
					closeSocket();
					throw ex;
				} else {
					closeSocket();
					throw new ConnectFailed(
						Translator
							.Connection_was_lost_and_could_not_be_reestablished());
				}
			}
			// Connection restored
			reconnectCount = 0;
		} else {
			closeSocket();
			throw new ConnectFailed(
				Translator
					.Connection_was_lost_and_could_not_be_reestablished());
		}
	}

	private void checkResults(InMessage resp) throws ProtocolException,
			IOException, SQLException {
		EXAResult[] result =
			readResults(
				resp.getStream(),
				resp.getHeader().getNumberOfResults());
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				if (result[i] instanceof EXASQLException) {
					throw ((EXASQLException) result[i]).getSQLException();
				}
			}
		}
	}

	/**
	 * Static getter to retrieve default driver protocol version
	 */
	protected static int getProtocolVersion() {
		return defaultDriverProtocollVersion;
	}

	private void updateSessionAttributes(Vector attrs) {
		for (int i = 0; i < attrs.size(); i++) {
			ProtocolAttribute prop = (ProtocolAttribute) attrs.elementAt(i);
			/* catch session id */
			if (prop.id == ProtocolAttribute.ATTR_SESSIONID.id) {
				// The value must be a Long, as must ATTR_DATA_MESSAGE_SIZE. Protocol version must
				// be an Integer and ATTR_ENCRYPTION_REQUIRED a Boolean, or the cast throws.
				this.sessionID = ((Long) prop.value).longValue();
				log("Session id received: " + 
						prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_CURRENT_SCHEMA.id) {
				/* Update cached current schema */
				if (prop.value != null) {
					// setCurrentSchema notifies listeners on every received schema attribute, even
					// when the name has not changed.
					this.setCurrentSchema(prop.value.toString());
					log("Current schema: "
							+ prop.value.toString());
				} else {
					this.setCurrentSchema(null);
					log("Current schema: <none>");
				}
			} else if (prop.id == ProtocolAttribute.ATTR_CURRENT_CATALOG.id) {
				if (prop.value != null) {
				    this.currentCatalog = prop.value.toString();
				    log("Current catalog: " +
						prop.value);
				} else {
				    this.currentCatalog = null;
				    log("Current catalog: <none>");
				}
			} else if (prop.id == ProtocolAttribute.ATTR_PROTOCOL_VERSION.id) {
				this.activeProtocolVersion =
					((Integer) prop.value).intValue();
				log("Protocol version: " + prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_DATA_MESSAGE_SIZE.id) {
			    // server sends long value
                maxMessageSize = ((Long)prop.value).longValue();
                log("maxDataMessageSize: " + prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_DATE_FORMAT.id) {
				if (prop.value != null) {
					this.dateFormat = prop.value.toString();
			    } else {
					this.dateFormat = AbstractEXAConnection.DEFAULT_DATEFORMAT;
				}
				log("NLS date format: "
						+ prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_DATETIME_FORMAT.id) {
				if (prop.value != null) {
					this.timestampFormat = prop.value.toString();
				} else {
					this.timestampFormat = AbstractEXAConnection.DEFAULT_TIMESTAMPFORMAT;
				}
				log("NLS timestamp format: "
						+ prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_DATE_LANGUAGE.id) {
				if (prop.value != null) {
					this.dateLanguage = prop.value.toString();
				} else {
					// A null date language falls back to "german".
					this.dateLanguage = "german";
				}
				log("NLS date language: "
						+ prop.value);
			} else if (prop.id == ProtocolAttribute.ATTR_NUMERIC_CHARACTERS.id) {
				if (prop.value != null) {
					this.numericCharacters = prop.value.toString();
				} else {
					this.numericCharacters = DEFAULT_NUMERIC_CHARACTERS;
				}
                log("Numeric characters: "
                        + prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_PUBLIC_KEY.id) {
                this.publicKey = (byte[]) prop.value;
                log("Public Key: "
                        + prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_RANDOM_PHRASE.id) {
                this.randomPhrase = (byte[]) prop.value;
                log("Random phrase: "
                        + prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_DB_NAME.id) {
                this.databaseName = prop.value.toString();
                log("Database Name: " +
						prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_PRODUCT_NAME.id) {
                this.databaseProductName = prop.value.toString();
                log("Database Product Name: " +
						prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_RELEASE_VERSION.id) {
                this.databaseProductVersion = prop.value.toString();
                log("Database Product Version: " +
						prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_QUERY_CACHE_ACCESS.id) {
                log("Query cache access: " +
						prop.value);
            } else if (prop.id == ProtocolAttribute.ATTR_ENCRYPTION_REQUIRED.id) {
                // Login reads this right after applying the first header and switches encryption
                // on when it is true.
                this.encryptionRequired = ((Boolean) prop.value).booleanValue();
                log("Encryption required: " +
						prop.value);
            }
		}
	}

	/**
	 * @return activeProtocolVersion
	 */
	protected int getActiveProtocolVersion() {
		return activeProtocolVersion;
	}

	public String getCurrentSchema() throws SQLException {
		return currentSchema;
	}

	protected void setCurrentSchema(String currentSchema) {
        // Listeners receive the old and new values even when they are equal.
        String oldSchema = this.currentSchema;
		this.currentSchema = currentSchema;
        this.fireSchemaChanged(oldSchema, this.currentSchema);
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
	 * A null format returns 10, the length of DEFAULT_DATEFORMAT "YYYY-MM-DD". Otherwise the
	 * pattern length is taken as the rendered width.
	 */
	protected static int getDateFormatWidth(String dateFormat) {
		if (dateFormat == null) {
			return 10;
		} else {
			return dateFormat.length();
		}
	}

	/**
	 * Computes the rendered width of a timestamp format. A run of two F characters followed by a
	 * digit n renders as n fraction digits, while "FF" plus the digit take only 3 characters in
	 * the pattern. For example, "YYYY-MM-DD HH:MI:SS.FF3" gives 23 and "YYYY-MM-DD HH:MI:SS.FF6"
	 * gives 26. A null format returns 23, the width of DEFAULT_TIMESTAMPFORMAT.
	 */
	protected static int getTimestampFormatWidth(String tsFormat) {
		if (tsFormat == null) {
			return 23;
		} else {
			char fmt[] = tsFormat.toCharArray();
			int skipZeros = 0;
			int sz = fmt.length;
			for (int i = 0; i < fmt.length; i++) {
				if (skipZeros < 2) {
					if ((fmt[i] == 'f') || (fmt[i] == 'F')) // add digit
						++skipZeros;
					else
						skipZeros = 0;
				} else {
					/* a digit after "FF" gives the number of fraction digits */
					if ((fmt[i] >= '0') && (fmt[i] <= '9')) {
						// Adjusts by n - 3 because the pattern already counted the three
						// characters "FFn". FF9 adds 6, FF1 subtracts 2, and FF3 leaves the length
						// as it is. skipZeros is then reset whatever the character was.
						sz += ((int) (fmt[i] - '0')) - 3;
					}
					skipZeros = 0;
				}
			}
			return sz;
		}
	}

	public String getSysSchema() {
		return sysSchema;
	}

	public long getSessionID() {
		return sessionID;
	}
	
	public String getEncoding() {
		return encoding;
	}

	protected String GetDatabaseName() {
		return this.databaseName;
	}

	protected String GetDatabaseProductName() {
		return this.databaseProductName;
	}

	protected String GetDatabaseProductVersion() {
		return this.databaseProductVersion;
	}
}
