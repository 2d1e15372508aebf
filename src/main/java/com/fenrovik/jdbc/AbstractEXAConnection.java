/*
 * Implements a JDBC connection that talks a binary request and answer protocol over one socket to
 * one node of a database cluster. Each constructor runs Connect, which tries the cluster nodes in
 * random order; setupConnection and connectAndLogin then open a TLS, plain or custom-factory
 * socket, send a login packet, send a password encoded with the server's public key (plus optional
 * stream keys), and load the session attributes. After login every request goes through the
 * communication overloads: a header and a command are written, answer headers are read until a
 * final one arrives, and updateSessionAttributes folds each header's attributes into the
 * connection state. Statements come from a dialect factory, and a pooled connection turns close
 * into a release back to the pool.
 */
package com.fenrovik.jdbc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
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
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * This is the connection implementation that represents a session within the
 * database. DatabaseMetaData objects can be received via getMetaData(). The
 * statement factory methods are implemented in DialectFactory and the dialect
 * based classes. For pooled connections <code>close()</code> does not
 * close the connection but releases it for further usage.
 * <code>closeBase()</code> is used for normal closing.
 */
public abstract class AbstractEXAConnection extends ServerCommunication
    implements Connection, Protocol
{
    /**
     * Holds only the "clientname" entry. setDefaultAttributes fills it at login and setClientInfo
     * stores a new value before sending it, so a failed send still leaves the new name here;
     * getClientInfo() hands out this same object, so callers see later changes.
     */
    Properties clientInfo = new Properties();

    /**
     * Set only when the "worker" property is "1". Connect then requires a non-zero workerToken,
     * and closeBase sends the disconnect of such a connection with a zero timeout.
     */
    private boolean isWorkerNode = false;
    /**
     * Comes from the "workertoken" property or, on a main connection, from the EnterParallel
     * answer. A non-zero value is sent as ATTR_PARALLEL_TOKEN in every later login and makes
     * connectAndLogin skip the password attribute.
     */
    private long workerToken = 0;

    /**
     * Switched on only by the feedbackinterval test value -1701 in Connect; testReadTimeoutVal is
     * the matching interval and is static, so all connections share it.
     */
    public boolean testReadTimeout = false;
    public static int testReadTimeoutVal = 1; // 1 second

    public boolean isWorkerConnection()
    {
        return isWorkerNode;
    }

    // Do we do a strict validation of the server certificate
    protected boolean validateServerCertificate = true;

    // Should the driver use its own stream encryption instead of TLS
    protected boolean useLegacyEncryption = false;
    // Should numeric types be converted to integer or leave them at double
    protected boolean enableNumericTypeConversion = true;

    // Implementation of a custom Socket Factory
    protected String socketFactory = null;
    /**
     * socketFactory and socketFactoryArg are re-read from the properties by setDefaultAttributes
     * on each login. A non-null class name makes connectAndLogin create the socket by reflection,
     * and a non-null argument selects the factory's single-String constructor instead of its
     * no-argument one.
     */
    protected String socketFactoryArg = null;

    public static final String HIBERNATE = "hibernate";

    /**
     * Assigned to sysSchema after each login; the value already contains its double quotes, so it
     * can go into SQL text unchanged.
     */
    private static final String SYSSCHEMA_NEW = "\"$ODBCJDBC\"";

    /**
     * Fallbacks used when the connection properties leave out autocommit, superconnection or
     * clientname.
     */
    private static final boolean AUTOCOMMIT_DEFAULT = true;
    private static final boolean SUPERCONNECTION_DEFAULT = false;
    private static final String CLIENT_NAME_DEFAULT = "Generic JDBC client";
    /**
     * getNextSerialNumber returns this value and then increments it, so the first header carries 0
     * and each later header the next integer.
     */
    private int lastSerialNumber = 0;

    private static final int MAX_ATTRIBS = 1000;
    /**
     * Milliseconds allowed for opening the socket. Connect replaces it with the "connecttimeout"
     * property and sets 0 for negative values or values of 2147483 and above.
     */
    private int connectTimeout = defaultConnectTimeout;
    /**
     * -1 means no interval was configured: setDefaultAttributes then sends none and
     * getFeedbackInterval reports defaultFeedbackInterval (30). The server can overwrite it
     * through ATTR_FEEDBACK_INTERVAL in any header.
     */
    private int feedbackInterval = -1;
    public static int defaultFeedbackInterval = 30;
    /**
     * Stays 128 until a header carries ATTR_MAX_IDENTIFIER_LENGTH.
     */
    private int maxIdentifierLen = 128;

    /**
     * Set from the "snapshottransactions" property (0 or 1) in connectAndLogin and overwritten
     * whenever a header reports ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.
     */
    private boolean snapshotTransactions = false;
    /**
     * Latest token received as ATTR_KERBEROS_TOKEN; exchangeTicket returns whatever this holds
     * after its own round trip.
     */
    private byte[] kerberosToken = null;
    /**
     * This is the only assignment. Password bytes, key-generator seeds, the host address sent by
     * EnterParallel and the schema commands of old protocols are all encoded with it.
     */
    private String encoding = "utf-8";
    /**
     * Each communication overload stores the request's mode byte here before sending, so
     * getExecutionMode reflects the last command issued.
     */
    private int executionMode = 0; // to resolve relative date, time and timestamps during result set processing

    /**
     * Created lazily by getMetaData and replaced by setupConnection after every login that is not
     * a reconnect.
     */
    private DatabaseMetaData metadata;
    /**
     * exaServer and exaPort name the address Connect is currently trying and, after login, the one
     * in use; EnterParallel and getClusterNodes send this address text to the server.
     */
    protected InetAddress exaServer;
    protected int exaPort;
    /**
     * Handed to createSSLSocket. Connect takes it from either the node entry or the "fingerprint"
     * property and rejects a configuration that names both.
     */
    protected String exaFingerprint;

    // list of ClusterNodes for cluster. Each ClusterNode represents a
    // host/port-combination
    protected Vector clusterNodes;
    // username in the connection URL
    private String user;
    /**
     * Kept after login because a reconnect runs connectAndLogin again, which encodes it anew with
     * the key from the new answer. A null password is accepted only with a Kerberos login.
     */
    private String password;
    /**
     * Header of the most recent answer. Result decoding takes the result count from it, so results
     * must be read before another request replaces it.
     */
    private Header lastHeader;
    /**
     * Set from ATTR_CURRENT_CATALOG; null until a header carries it. setCatalog compares its
     * argument with this value.
     */
    private String currentCatalog = null;
    /**
     * Reset to TRANSACTION_SERIALIZABLE on each connect attempt; setTransactionIsolation only
     * stores the value and sends nothing.
     */
    private int transactionIsolation;

    /**
     * A null socket means closed for isClosed, and connectAndLogin refuses to start while it is
     * non-null, so every close path sets it back to null.
     */
    public Socket csocket;
    /**
     * from_database and to_database wrap the socket streams in encrypting layers created in
     * connectAndLogin; they pass data unchanged until an encryptor is attached after the key
     * exchange.
     */
    protected InputStream from_database;
    protected EXAOutputStream to_database;
    private boolean vmuMode = false;

    /**
     * A clone of the caller's properties. Every parameter getter reads it, and setAutoCommit and
     * the legacy-encryption fallback write values back into it.
     */
    private Properties connectionParam = null;
    /**
     * connected means a login finished and the session is usable; wasDisconnected makes
     * CheckDisconnected reject later calls. closeSocket sets wasDisconnected, so Connect clears it
     * again before each login attempt.
     */
    boolean connected = false;
    boolean wasDisconnected = false;
    /**
     * Milliseconds. Connect reads "logintimeout" in seconds and multiplies by 1000; the value
     * bounds the wait for the first login answer, isValid swaps it for its own check, and
     * closeBase adds connectTimeout to it for the disconnect.
     */
    private int responseTimeout = 0;
    /**
     * Sent to the server as given; 0 when no query timeout was set.
     */
    private int queryTimeout = 0;
    /**
     * From the "encryption" property, default true. With a custom socket factory it is overwritten
     * by whether the socket is an SSLSocket, and the server can refuse the login while it is
     * false.
     */
    private boolean encryptionEnabled = true;
    /**
     * Mirrors ATTR_ENCRYPTION_REQUIRED from the server.
     */
    boolean encryptionRequiredByServer = false;

    // encryption functionality
    private StreamEncoder encryptor = null;

    // Default protocol version. Can be reset by the server during login
    public static int defaultDriverProtocollVersion = 18;

    /**
     * 4 * 16 * 1024 * 1024 = 67,108,864 bytes; the leading (long) cast keeps the product in long
     * arithmetic. The server can replace it through ATTR_DATA_MESSAGE_SIZE.
     */
    private long maxMessageSize = (long) 4 * 16 * 1024 * 1024L;

    //
    // Kerberos settings
    //
    // null indicates whether Kerberos is asked for or not.
    private String kerberosServiceName = null;
    /**
     * Filled from the connection properties in Connect. A service name without a host gets the
     * server's IP address as host, a host without a service name gets a fixed default service
     * name, and either one switches kerberosLogin on.
     */
    private String kerberosHostName = null;
    private String kerberosUserName = null;
    private String kerberosConfigFile = null;
    private String kerberosGssConfigFile = null;
    private String kerberosRealm = null;
    private String kerberosTargetName = null;
    /**
     * Values for loginType. The "loginType" property seeds it, but connectAndLogin overwrites it
     * after the first answer: SSPI only when it is notSpecified on Windows, GSSAPI in every other
     * case.
     */
    private final int notSpecified = 0;
    private final int useSSPI = 1;
    private final int useGSSAPI = 2;
    private int loginType = notSpecified; // 0 detect SSPI or GSSAPI from OS
    /**
     * True when Kerberos settings or a user of the form "Kerberos:<target>" were given, then
     * forced to false when the active protocol is below 15. When true, an empty ticket attribute
     * replaces the user name and no password attribute is sent.
     */
    private boolean kerberosLogin = false;

    // connection pool object
    EXAPooledConnection connectionPool = null;

    /**
     * Reported by the server in a header; 67,108,864 bytes until then.
     */
    protected long GetMaxMessageSize()
    {
        return (maxMessageSize);
    }

    /**
     * Null until a still-executing packet arrives, then EXECUTING or QUEUED from that packet's
     * status text; it keeps its last value after the command ends.
     */
    private String connectionStatus = null;

    /**
     * Once a pool is set, close() only frees the connection for reuse, and failures found by
     * isValid, closeAbort, closeSocket and setupConnection are reported to the pool.
     */
    public void setPool(EXAPooledConnection pool)
    {
        connectionPool = pool;
    }

    // values for the connection status reported while a command is running
    private static final class ConnectionStatus
    {
        /**
         * EXECUTING and QUEUED are matched, wrapped in status tags and upper-cased, against the
         * text of still-executing packets in CommOp.op.
         */
        public static final String EXECUTING = "EXECUTING";
        public static final String QUEUED = "QUEUED";
        public static final String UNKNOWN = "UNKNOWN";
    }

    public String getConnectionStatus()
    {
        return connectionStatus;
    }

    /*
     * do we know for sure, that schema has been changed ?
     */
    protected static boolean schemaChanged = false;

    /*
     * metadata class needs to know if connection has attribute
     * 'enablenumerictypeconversion' set to "true" to then map decimal types
     * with scale 0 to integer type
     */
    public boolean getEnableNumericTypeConversion()
    {
        return enableNumericTypeConversion;
    }

    /**
     * schemaChanged is static, so one connection's setSchemaMayHaveChanged is seen by every
     * connection in the JVM, and metadataAcquired, called after DescribeResult, clears it for all
     * of them.
     */
    public boolean getSchemaMayHaveChanged()
    {
        return schemaChanged;
    }

    public void setSchemaMayHaveChanged()
    {
        schemaChanged = true;
    }

    public int getMaxIdentifierLen()
    {
        return maxIdentifierLen;
    }

    public void metadataAcquired()
    {
        schemaChanged = false;
    }

    /**
     * Reset to the driver default before every login attempt and replaced by ATTR_PROTOCOL_VERSION
     * from the server. Feature switches compare against it, for example schema by attribute from
     * 14, Kerberos from 15 and authmethod from 18.
     */
    private int activeProtocolVersion = defaultDriverProtocollVersion;

    /**
     * On a fresh login connectAndLogin sets default formats before reading the final login answer,
     * and server attributes then overwrite them; a reconnect keeps the previous values unless the
     * server sends them again.
     */
    private String dateFormat;
    private String timestampFormat;
    private String dateLanguage;
    private String currentSchema;
    private String databaseName;
    private String databaseProductName;
    private String databaseProductVersion = null;

    private String numericCharacters;

    /**
     * -1 until a header reports ATTR_SESSIONID. A reconnect refuses to restore the session while
     * it is still -1.
     */
    private long sessionID = -1;

    /**
     * publicKey and randomPhrase arrive in the first login answer and are used right after it to
     * encode the password and stream keys, so that answer has to carry both.
     */
    private byte[] publicKey;
    private byte[] randomPhrase;
    // password encoded with key and random phrase from server
    private byte[] encodedPwd;

    /**
     * 2048 applies when "fetchsize" is missing, non-numeric or not positive; getDefaultFetchSize
     * repairs a non-positive value again on every read.
     */
    static final int _defaultFetchSize = 2048;
    static final int _maxFetchSize = 65536;
    private int defaultFetchSize = _defaultFetchSize;
    /**
     * Milliseconds; also listed as the default of the connecttimeout driver property.
     */
    static final int defaultConnectTimeout = 2000;

    private Map typeMap = null;
    private SQLWarning warnings;
    private String sysSchema;
    /**
     * reconnect tries only while reconnectCount++ < maxReconnects, so with a limit of 1 a single
     * attempt is made until a success resets the count to 0; closeBase sets it to 1 to block
     * further tries.
     */
    private int reconnectCount = 0;
    private static final int maxReconnects = 1;
    /**
     * Read timeout in ms set on every new socket; readMessageBody keeps waiting after such a
     * timeout and counts the bytes already moved.
     */
    static final int exa_so_timeout = 10000; // 10 seconds

    /**
     * Null until a login succeeds, so listeners added before that are dropped without error.
     */
    private List schemaListeners = null;

    /**
     * 1 equals ResultSet.HOLD_CURSORS_OVER_COMMIT; only getHoldability and setHoldability use it.
     */
    protected int defaultHoldability = 1;

    public synchronized PreparedStatement prepareStatement(String sql,
        int autoGeneratedKeys) throws SQLException
    {
        log("prepareStatement(" + sql + "," + autoGeneratedKeys + ")", 0);
        // Only NO_GENERATED_KEYS is accepted; any other flag raises NotImplemented before anything
        // is prepared.
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
        {
            throw new NotImplemented(debug, "Auto-generated keys.");
        }
        return prepareStatement(sql);
    }

    /**
     * Like the other LOB, XML, array and struct factories below, this always throws
     * NotImplemented, so such values cannot be created through this connection.
     */
    public Clob createClob() throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public Blob createBlob() throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public NClob createNClob() throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public SQLXML createSQLXML() throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public Array createArrayOf(String typeName, Object[] elements)
        throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public Struct createStruct(String typeName, Object[] attributes)
        throws SQLException
    {
        throw new NotImplemented(debug, "Not supported.");
    }

    public synchronized PreparedStatement prepareStatement(String sql,
        int arg1, int arg2, int arg3) throws SQLException
    {
        log("prepareStatement(" + sql + "," + arg1 + "," + arg2 + "," + arg3
            + ")", 0);
        // Only the concurrency argument arg2 is checked; the result set type and holdability are
        // dropped, and the one-argument prepareStatement does the rest, including the closed
        // check.
        if (arg2 != ResultSet.CONCUR_READ_ONLY)
        {
            throw new NotImplemented(debug, "Updatable ResultSets");
        }
        return prepareStatement(sql);
    }

    /**
     * Stores the holdability but always reports that it is not implemented.
     */
    public void setHoldability(int holdability) throws SQLException
    {
        log("setHoldability(" + holdability + ")", 0);
        // The value is stored before the exception, so getHoldability reports it even though the
        // call failed.
        this.defaultHoldability = holdability;
        throw new NotImplemented(debug, "setHoldability");
    }

    public int getHoldability() throws SQLException
    {
        log("getHoldability()", 0);
        return defaultHoldability;
    }

    /**
     * All four savepoint methods log and throw NotImplemented.
     */
    public synchronized Savepoint setSavepoint() throws SQLException
    {
        log("setSavepoint()", 0);
        throw new NotImplemented(debug, "setSavepoint");
    }

    public synchronized Savepoint setSavepoint(String name)
        throws SQLException
    {
        log("setSavepoint(s)", 0);
        throw new NotImplemented(debug, "setSavepoint");
    }

    public synchronized void rollback(Savepoint savepoint)
        throws SQLException
    {
        log("rollback(Savepoint)", 0);
        throw new NotImplemented(debug, "rollback to savepoint");
    }

    public synchronized void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        log("releaseSavepoint()", 0);
        throw new NotImplemented(debug, "releaseSavepoint");
    }

    /**
     * Communication that is only allowed on an open socket.
     */
    protected synchronized byte[] communication(byte[] cmd, int nBytes,
        byte mode, ExecutionStatus executionStatus) throws SQLException
    {
        // The socket must exist, be connected and not be closed; otherwise ConnectionLost carries
        // the session id. The request continues with response timeout 0 and no extra attributes.
        if (csocket != null && csocket.isConnected() && !csocket.isClosed())
        {
            return communication(cmd, nBytes, mode, 0, executionStatus, null);
        }
        throw new ConnectionLost("Not connected.", getSessionID());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Only the connection's own class is considered; nothing is delegated, so unwrap either
        // casts this object or fails.
        return iface.isAssignableFrom(getClass());
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isAssignableFrom(getClass()))
        {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    /**
     * Returns the live node list Connect works with, not a copy.
     */
    public Vector getNodes()
    {
        return clusterNodes;
    }

    public boolean IsEncrypted()
    {
        return encryptionEnabled;
    }

    public boolean IsEncryptionRequiredByServer()
    {
        return encryptionRequiredByServer;
    }

    /**
     * Checks the connection with a round trip to the server. A failed check
     * marks the connection as not connected and reports the error to the pool.
     */
    public synchronized boolean isValid(int timeout) throws SQLException
    {
        // A connection already marked as not connected reports false without touching the network.
        if (!connected)
        {
            return false;
        }
        int oldResponseTimeout = this.responseTimeout;
        // timeout is in seconds. 0 keeps the current response timeout, and values of 2147483 or
        // more are ignored because timeout * 1000 would overflow an int; 5 becomes 5000 ms for
        // this check only.
        if (0 != timeout && timeout < Integer.MAX_VALUE / 1000)
        {
            this.responseTimeout = timeout * 1000;
        }
        try
        {
            // Servers below protocol 14 are probed by executing a statement that consists only of
            // a comment.
            if (activeProtocolVersion < 14)
            {
                Statement st = createStatement();
                st.executeUpdate("/*EXAConnection.isValid(" + timeout + ")*/");
                st.close();
            }
            else
            {
                // From protocol 14 on an empty command with mode 70 is sent under the temporary
                // timeout, and its answer must carry at least one result.
                byte[] answer = communication(new byte[0], 0, (byte) 70,
                    this.responseTimeout, new ExecutionStatus(), null);
                EXAResult[] results = readResults(answer,
                    lastHeader.getNumberOfResults());
                if (results == null || results.length <= 0)
                {
                    throw new IOException(
                        "No vaild response from server, connection is not open");
                }
                // A server error result is turned into its SQLException and handled by the catch
                // below like any other failure.
                if (results[0] instanceof EXASQLException)
                {
                    throw ((EXASQLException) results[0])
                        .getSQLExceptionIntern((EXAConnection) this);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure marks the connection unusable, wraps a non-SQL exception in an
            // SQLException with the same message, reports it to the pool and rethrows it.
            connected = false;
            SQLException sx;
            if (ex instanceof SQLException)
            {
                sx = (SQLException) ex;
            }
            else
            {
                sx = new SQLException(ex.getMessage());
            }
            if (connectionPool != null)
            {
                connectionPool.connectionError(sx);
            }
            throw sx;
        }
        finally
        {
            // Restored in finally, so the per-check timeout does not carry over into later
            // requests.
            this.responseTimeout = oldResponseTimeout;
        }
        return connected;
    }

    /**
     * Set from the "hibernate" property in Connect; true switches the statement dialect to
     * DialectHibernate.
     */
    public boolean hibernate = false;

    // handle any differences in the dialects
    DialectFactory dialectFactory = new DialectGeneric();

    public AbstractEXAConnection(String host, int port, String user,
        String password, DebugLog debug, Properties props) throws SQLException
    {
        this(host, port, user, password, debug, props, null);
    }

    public AbstractEXAConnection(String host, int port, String user,
        String password) throws SQLException
    {
        this(host, port, user, password, null, new Properties(), null);
    }

    public AbstractEXAConnection(String host, int port, String user,
        String password, DebugLog debug) throws SQLException
    {
        this(host, port, user, password, debug, new Properties(), null);
    }

    /*
     * Connect to one of the given cluster nodes
     */
    public AbstractEXAConnection(Vector other, String user, String password,
        DebugLog debug, Properties props, HashMap otherAttributes)
        throws SQLException
    {
        super(debug, "EXAConnection", null);

        // Connect does all its work inside the constructor: the object ends up logged in or the
        // constructor throws the last connect error, except when TestConnectionStringOnly is "1",
        // which returns before any network access.
        Connect(other, user, password, debug, props, otherAttributes);
    }

    /*
     * normal constructor -- we just create a single element vector and proceed
     */
    public AbstractEXAConnection(String host, int port, String user,
        String password, DebugLog debug, Properties props,
        HashMap otherAttributes) throws SQLException
    {
        super(debug, "EXAConnection", null);
        // A single host and port become a one-node list, so Connect's node selection runs
        // unchanged with exactly one try.
        Vector other = new Vector();
        other.add(new ClusterNode(host, port));

        Connect(other, user, password, debug, props, otherAttributes);
    }

    /**
     * Clears the warnings of this connection.
     */
    public void clearWarnings()
    {
        log("clearWarnings");
        warnings = null;
    }

    /**
     * Close the connection. Note that this call might block indefinitely in
     * case of connection error, so you probably want to guard the call with a
     * timer.
     */
    public synchronized void closeBase() throws SQLException
    {
        log("closeBase()");
        try
        {
            // A second closeBase, or one after closeSocket or abort, sends nothing; the finally
            // block below still re-applies the closed flags.
            if (wasDisconnected)
            {
                log(" Info: this connection was allready disconnected, exiting closeBase()");
                return;
            }

            // Send close packet to FENROVIK
            try
            {
                // A null command with size 0 sends a header without body. Worker connections pass
                // timeout 0, others allow responseTimeout + connectTimeout ms; errors are only
                // logged so the socket still gets closed.
                communication((byte[]) null, 0, Protocol.CMD_DISCONNECT,
                    isWorkerNode ? 0 : (responseTimeout + connectTimeout),
                    new ExecutionStatus(), null);
            }
            catch (Exception e)
            {
                // catch any exception and discard, handles problems with bad
                // networks (eg: host crash, process crash, etc)
                log(e.toString(), 0);
            }

            // Close socket
            try
            {
                if (csocket != null)
                {
                    csocket.close();
                }
            }
            catch (Exception e)
            {
                log(e.toString(), 0);
            }
            // Cleared even when closing threw, so isClosed reports true and a later
            // connectAndLogin may open a new socket.
            csocket = null;

            log("connection closed", 0);
        }
        finally
        {
            // Runs on every path, including the early return; reconnectCount 1 makes reconnect
            // give up immediately.
            connected = false;
            wasDisconnected = true;
            reconnectCount = 1; // don't try to reconnect any more
        }
    }

    /**
     * Close the connection. A pooled connection is only made available for
     * reuse.
     */
    public synchronized void close() throws SQLException
    {
        log("close()", 0);
        // Pool connection: free instead of closing
        if (connectionPool != null)
        {
            log(" Closing a connection from the pool: make it available for reuse.");
            connectionPool.free();
            return;
        }
        // Only a connection without a pool gets here; a pooled one is merely handed back through
        // free above and its socket stays open.
        closeBase();
    }

    /**
     * AbortCommand is implementation of Runnable, that can be executed in an
     * Executor instance. The command calls the abort method of the connection
     * object to free the resources of the Object
     */
    public class AbortCommand implements Runnable
    {
        /**
         * Runs the enclosing connection's abort, so the whole teardown can be handed to any
         * Executor.
         */
        public void run()
        {
            abort();
        }
    }

    /*
     * Method implementing the abort functionality
     */
    protected void abort()
    {
        log("abort()");

        // first, close the connection itself (inner layer)
        try
        {
            // closeAbort(false) closes the socket without a disconnect message, marks the
            // connection as not connected and tells the pool; its failures are only logged.
            closeAbort(false);
        }
        catch (Exception e)
        {
            log("Exception in abort(): " + e);
        }
        // Set even when closeAbort failed, so every later checked call throws.
        wasDisconnected = true;

        // now, close the pooled connection, if any
        if (connectionPool != null)
        {
            // After the inner connection, the pool object is closed too, with its errors only
            // logged.
            try
            {
                connectionPool.close();
            }
            catch (Exception e)
            {
                log("Exception in abort() in connectionPool.close(): " + e);
            }
        }
    }

    /*
     * helper method to check whether an operation is allowed on this connection
     * after close / abort
     */
    protected void CheckDisconnected() throws SQLException
    {
        // Only the wasDisconnected flag is checked, not the socket; SQLState JY000 marks use after
        // close or abort.
        if (wasDisconnected)
        {
            log("ERROR: connection was already disconnected!", 1);
            throw new SQLException(
                Translator.No_operations_allowed_on_this_connection_because_it_was_already_closed(),
                "JY000");
        }
    }

    /**
     * Abort this connection. Schedules the Executor-object given as argument to
     * call the internal abort() method.
     *
     * @param e An executor object that will call the abort() method of this
     *            connection object
     */
    public void abort(Executor e) throws SQLException
    {
        log("abort(" + e + ")");

        // create command object for executor
        AbortCommand abortCmd = new AbortCommand();

        // if there is a valid executor, schedule the command
        if (e != null)
        {
            // With an executor this call returns before the connection is closed; with a null
            // executor the abort runs on the caller's thread.
            e.execute(abortCmd);
        }
        else
        {
            // else run command directly
            abortCmd.run();
        }
    }

    /**
     * Not implemented.
     */
    public void setNetworkTimeout(Executor e, int milliseconds)
        throws SQLException
    {
        // The method name for the message comes from the stack trace of a new exception, which
        // here names setNetworkTimeout.
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName());
    }

    /**
     * Not implemented.
     *
     * @return always throws a NotImplemented exception
     */
    public int getNetworkTimeout() throws SQLException
    {
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName());
    }

    /**
     * Close the socket of the connection as quickly as possible, without
     * sending a close message to the server.
     *
     * @param keepConnectedFlag
     *            if false, the connection is marked as not connected and the
     *            pool is informed
     * @throws SQLException
     */
    public void closeAbort(boolean keepConnectedFlag) throws SQLException
    {
        try
        {
            log("closeAbort(" + keepConnectedFlag + ")", 0);

            // The early return still runs the finally block, so with false the connection is
            // marked unusable and the pool is told again.
            if (wasDisconnected)
            {
                log(" Info: this connection was already disconnected, exiting closeAbort()");
                return;
            }

            // Close socket
            try
            {
                // Only the socket is closed: no disconnect message goes to the server and
                // wasDisconnected stays unchanged, which lets reconnect open a new session right
                // after this call.
                if (csocket != null)
                {
                    csocket.close();
                }
            }
            catch (Exception e)
            {
                log(e.toString(), 0);
            }
            csocket = null;

            log("connection closed", 0);
        }
        finally
        {
            // With true the connected flag and the pool stay untouched; reconnect, abort and the
            // canceled-queued case in CommOp all pass false.
            if (keepConnectedFlag == false)
            {
                connected = false;
                if (connectionPool != null)
                {
                    connectionPool.connectionError(null);
                }
            }
        }
    }

    /*
     * only to be used for certain cases when operation has failed and we
     * basically want to free the underlying resources as quickly as possible
     */
    protected void closeSocket() throws SQLException
    {
        log("closeSocket()");
        // The whole call stack is logged to show which failure path dropped the socket.
        StackTraceElement[] stElements = Thread.currentThread()
            .getStackTrace();
        for (StackTraceElement elem : stElements)
        {
            log(elem);
        }

        // Without a socket nothing happens and all flags stay as they are.
        if (csocket == null)
            return;

        // Close socket
        try
        {
            if (csocket != null)
            {
                csocket.close();
            }
        }
        catch (Exception e)
        {
            log(e.toString(), 0);
        }
        csocket = null;
        // Besides closing the socket, the connection is marked unusable, the pool is told and
        // wasDisconnected is set; Connect resets that flag before its next login attempt.
        connected = false;

        if (connectionPool != null)
        {
            connectionPool.connectionError(null);
        }

        wasDisconnected = true;
    }

    /**
     * Commits a transaction by sending "COMMIT".
     */
    public synchronized void commit() throws SQLException
    {
        log("commit", 1);
        // Sent as an ordinary statement whatever the auto-commit mode; a closed connection fails
        // in CheckDisconnected first.
        CheckDisconnected();

        log("createStatement to execute commit");
        Statement st = createStatement();

        // The leading SQL comment puts the calling method's name into the statement text seen by
        // the server.
        st.executeUpdate("/*EXAConnection.commit()*/ commit;");
        st.close();
    }

    /**
     * Create a statement based on an open connection.
     */
    public Statement createStatement() throws SQLException
    {
        log("createStatement()", 1);
        CheckDisconnected();
        // Like every cast to EXAConnection here, this assumes the concrete object is an
        // EXAConnection; any other subclass would get a ClassCastException.
        return dialectFactory.createStatement((EXAConnection) this);
    }

    public Statement createStatement(int a, int b) throws SQLException
    {
        log("createStatement()", 1);
        CheckDisconnected();
        // Only read-only result sets are offered; any other concurrency raises NotImplemented
        // before a statement is created.
        if (b != ResultSet.CONCUR_READ_ONLY)
        {
            throw new NotImplemented(debug,
                Translator.Updatable_result_sets());
        }
        return dialectFactory.createStatement((EXAConnection) this, a, b);
    }

    public Statement createStatement(int a, int b, int c) throws SQLException
    {
        log("createStatement()", 1);
        CheckDisconnected();
        if (b != ResultSet.CONCUR_READ_ONLY)
        {
            throw new NotImplemented(debug,
                Translator.Updatable_result_sets());
        }
        // The holdability argument c is dropped.
        return dialectFactory.createStatement((EXAConnection) this, a, b);
    }

    /**
     * Get auto-commit mode.
     */
    public boolean getAutoCommit()
    {
        // Read from the connection properties, not from the server: default true, and "0" or
        // "false" give false. setAutoCommit writes "1" or "0" back, so this value and later logins
        // follow it.
        boolean autoCommit = getBooleanParameter("autocommit",
            AUTOCOMMIT_DEFAULT);

        log("EXAConnection.getAutoCommit(): " + autoCommit);
        return autoCommit;
    }

    /**
     * check SuperUser mode at client side.
     */
    public boolean isSuperConnection()
    {
        // Client-side flag from the "superconnection" property, default false; when true the login
        // carries ATTR_SUPER_CONNECTION.
        boolean superConnection = this.getBooleanParameter("superconnection",
            SUPERCONNECTION_DEFAULT);

        log("EXAConnection.SUPERCONNECTION_DEFAULT(): " + superConnection);
        return superConnection;
    }

    /**
     * @return the current catalog as reported by the server
     */
    public String getCatalog() throws SQLException
    {
        log("getCatalog(): " + currentCatalog, 1);
        return (currentCatalog);
    }

    /**
     * Get meta data for this connection, creates EXADatabaseMetaData object if
     * this has not already been created.
     */
    public DatabaseMetaData getMetaData() throws SQLException
    {
        log("getMetaData() - connection meta data");
        CheckDisconnected();
        // Built once and cached; setupConnection replaces it after every fresh login.
        if (metadata == null)
        {
            metadata = new EXADatabaseMetaData((EXAConnection) this, debug);
        }
        return (metadata);
    }

    public int getTransactionIsolation()
    {
        return (transactionIsolation);
    }

    public Map getTypeMap() throws SQLException
    {
        log("getTypeMap()", 0);
        return typeMap;
    }

    public SQLWarning getWarnings()
    {
        return warnings;
    }

    /**
     * simply check whether we are disconnected
     */
    public boolean isClosed()
    {
        log("isClosed:" + (csocket == null), 3);
        // connectionPool is occupied when it is used by the application
        if (connectionPool != null && connectionPool.isOccupied() == false)
        {
            // A pooled connection that the application does not currently hold counts as closed,
            // even though its socket is open.
            return true;
        }
        // Otherwise only the socket reference decides; closeBase, closeAbort and closeSocket all
        // set it to null.
        return csocket == null;
    }

    /**
     * read-only is not supported
     */
    public boolean isReadOnly() throws SQLException
    {
        log("isReadOnly()", 0);
        // setReadOnly is ignored, so this is false whatever was requested.
        return false;
    }

    /**
     * no explicit conversion of JDBC escapes is offered so simply return SQL as
     * is
     */
    public String nativeSQL(String sql) throws SQLException
    {
        // No escape processing takes place; the SQL is returned unchanged.
        return sql;
    }

    /*
     * no stored procedures are supported
     */
    public synchronized CallableStatement prepareCall(String sql)
        throws SQLException
    {
        log("prepareCall(" + sql + ")", 0);
        // The closed check runs first, so a closed connection reports that instead of
        // NotImplemented.
        CheckDisconnected();
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName());
    }

    /**
     * No stored procedures are supported
     */
    public synchronized CallableStatement prepareCall(String sql, int arg1,
        int arg2) throws SQLException
    {
        log("prepareCall(" + sql + "," + arg1 + "," + arg2 + ")", 0);
        CheckDisconnected();
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName());
    }

    public synchronized CallableStatement prepareCall(String sql, int arg1,
        int arg2, int arg3) throws SQLException
    {
        log("prepareCall(" + sql + "," + arg1 + "," + arg2 + "," + arg3 + ")",
            0);
        CheckDisconnected();
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName());
    }

    public synchronized PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        log("prepareStatement(" + sql + ")", 0);
        CheckDisconnected();
        // The dialect chosen in Connect, generic or hibernate, builds the statement.
        return dialectFactory.createPreparedStatement(sql, ((EXAConnection) this));
    }

    /**
     * Updatable result sets are not supported, the result set type is
     * ignored.
     */
    public synchronized PreparedStatement prepareStatement(String sql,
        int arg1, int arg2) throws SQLException
    {
        log("prepareStatement(" + sql + "," + arg1 + "," + arg2 + ")",
            0);
        CheckDisconnected();
        if (arg2 != ResultSet.CONCUR_READ_ONLY)
        {
            throw new NotImplemented(debug,
                Translator.Updatable_result_sets());
        }
        return (prepareStatement(sql));
    }

    /**
     * We do not support auto-generated keys so simply throw not-implemented
     * exception all the time.
     */
    public synchronized PreparedStatement prepareStatement(String sql,
        int[] arg1) throws SQLException
    {
        log("prepareStatement(" + sql + "," + arg1 + ")", 0);
        CheckDisconnected();
        // The appended suffix tells the int[] and String[] overloads apart in the message.
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName() + "(sql,int[])");
    }

    /**
     * We do not support auto-generated keys so simply throw not-implemented
     * exception all the time.
     */
    public synchronized PreparedStatement prepareStatement(String sql,
        String[] arg1) throws SQLException
    {
        log("prepareStatement(" + sql + "," + arg1 + ")", 0);
        CheckDisconnected();
        throw new NotImplemented(debug, new Exception().getStackTrace()[0]
            .getMethodName() + "(String,String[])");
    }

    /**
     * getHostsList - return list of host/ports as host:port,host:port,...
     */
    public String getHostsList()
    {
        String hostlist = "";

        // Joins host:port pairs with commas and no trailing comma; nodes a:1 and b:2 give
        // "a:1,b:2".
        for (int i = 0; i < clusterNodes.size(); i++)
        {
            hostlist += ((ClusterNode) clusterNodes.get(i)).GetHost() + ":"
                + ((ClusterNode) clusterNodes.get(i)).GetPort();
            if (i < clusterNodes.size() - 1)
            {
                hostlist += ",";
            }
        }

        return hostlist;
    }

    /**
     * Logs in and tries to connect to one of the ClusterNodes, starting with a
     * random one.
     */
    private void Connect(Vector other, String user, String password,
        DebugLog debug, Properties props, HashMap otherAttributes)
        throws SQLException
    {
        log("Connect()");
        this.warnings = null;

        // The inherited connection field must point at this object before any protocol helper
        // runs, because the helpers encode and communicate through it.
        this.connection = (EXAConnection) this;

        int numConnectTries;
        clusterNodes = new Vector();

        // Nodes are copied with their marks cleared, so only the copies get marked and the
        // caller's list stays unchanged; each copy keeps the node's fingerprint.
        for (int i = 0; i < other.size(); i++)
        {
            ClusterNode cn = new ClusterNode(
                ((ClusterNode) other.get(i)).GetHost(),
                ((ClusterNode) other.get(i)).GetPort());
            cn.UnMark();
            cn.setFingerprint(((ClusterNode) other.get(i)).getFingerprint());
            clusterNodes.add(cn);
        } // store as copy
        // One try per node; the counter drops each time a node is marked.
        numConnectTries = clusterNodes.size(); // try once with each node

        // connectionParam keeps the real values; the second clone serves only logging, with the
        // password masked and any password=... part of the URL masked, so
        // "h;password=abc;schema=s" is logged as "h;password=*****;schema=s".
        connectionParam = (Properties) props.clone();
        Properties clonedParam = (Properties) props.clone();
        // hide sensitive data like password
        if (clonedParam.getProperty("password") != null
            && !clonedParam.getProperty("password").equals(""))
            clonedParam.setProperty("password", "*****");
        if (clonedParam.getProperty("url") != null)
            clonedParam.setProperty("url", clonedParam.getProperty("url")
                .replaceAll("(?i)(password=)[^;]*", "$1*****"));
        log("Connect connection param: " + clonedParam.toString());

        // if TestConnectionStringOnly property is set, stop here
        if (getParameter("TestConnectionStringOnly") != null
            && getParameter("TestConnectionStringOnly").equals("1"))
            return;
        //
        // Worker properties set ?
        //
        if (null != getParameter("worker")
            && getParameter("worker").equals("1"))
            isWorkerNode = true;
        // The token is parsed as a long; a non-numeric value ends Connect with
        // NumberFormatException.
        if (null != getParameter("workertoken"))
            workerToken = (new Long(getParameter("workertoken")))
                .longValue();
        // A worker sends no password, so a worker without a token is rejected before any network
        // access.
        if (isWorkerNode && workerToken == 0)
        {
            throw new ConnectFailed(
                Translator.Worker_connection_needs_token());
        }

        // initialize feedbackinterval
        feedbackInterval = getIntParameter("feedbackinterval", -1);
        /*
         * special feedbackInterval value -1701 indicates a testmode which sets
         * the feedback interval to 1 and enables the read timeout test
         */
        if (-1701 == feedbackInterval)
        {
            // -1701 is a test switch: feedback interval 1 plus the read-timeout test flag.
            feedbackInterval = 1;
            this.testReadTimeout = true;
        }

        // we start with a random node
        Random rand = new Random(System.currentTimeMillis());
        int c;
        // Thrown at the end if every node fails without a more specific error replacing it.
        ConnectionException e = new ConnectRefused(
            Translator.Connection_refused());

        // Left only by return or throw: each round draws a random node index, tries an unmarked
        // node, and the exit check below ends the loop once all tries are used or a login
        // succeeded.
        while (true)
        {
            try
            {
                // nextInt throws for an empty node list; the catch turns that into an
                // SQLException.
                c = rand.nextInt(clusterNodes.size());
            }
            catch (Exception x)
            {
                throw new SQLException(x.toString());
            }

            // A marked node is skipped and only the exit check runs, so the loop keeps drawing
            // until it hits an unmarked node.
            if (((ClusterNode) clusterNodes.get(c)).IsMarked() != true)
            {
                // each node is tried once; when no untried node is left the
                // loop ends with the last error
                numConnectTries--;
                ((ClusterNode) clusterNodes.get(c)).Mark();

                // resolve hostname to IP before we try to connect
                InetAddress[] add = null;

                try
                {
                    // Every address the host name resolves to is tried in turn; a name with two
                    // addresses gives up to two login attempts for one node try.
                    add = InetAddress
                        .getAllByName(((ClusterNode) clusterNodes.get(c))
                            .GetHost());
                }
                catch (UnknownHostException ue)
                {
                    // An unknown host uses up the node's try, becomes the error to report, and
                    // leaves no address to connect to.
                    e = new ConnectFailed(Translator.Unknown_host_name()
                        + ue.getMessage());
                    // nothing to try on this node
                    add = new InetAddress[0];
                }

                for (InetAddress ia : add)
                {
                    exaServer = ia;
                    log("EXAServer " + exaServer.getHostAddress());

                    exaPort = ((ClusterNode) clusterNodes.get(c)).GetPort();
                    log("EXAPort " + exaPort);

                    // Fingerprint check
                    String exaFingerprint_Param = getStringParameter(
                        "fingerprint", null);
                    // The node's fingerprint is read from the caller's vector at index c, which
                    // matches the copy because both lists have the same order.
                    String exaFingerprint_ClusterNode = ((ClusterNode) other
                        .get(c)).getFingerprint();
                    // Check if fingerprint exists in one of the places, but
                    // not in the other place
                    if ((exaFingerprint_Param == null)
                        && (exaFingerprint_ClusterNode != null))
                    {
                        // Exactly one source may name a fingerprint: a node-only or property-only
                        // value is taken, none gives null, and both together fail the whole
                        // connect at once, not just this node.
                        exaFingerprint = exaFingerprint_ClusterNode;
                    }
                    else if ((exaFingerprint_Param != null)
                        && (exaFingerprint_ClusterNode == null))
                    {
                        exaFingerprint = exaFingerprint_Param;
                    }
                    else if ((exaFingerprint_Param == exaFingerprint_ClusterNode)
                        && (exaFingerprint_Param == null))
                    {
                        exaFingerprint = null; // no connect with fingerprint
                    }
                    else
                    { // two not null -> ERROR
                        throw new SQLException(
                            "[ERROR] Fingerprint is provided in the hostname and in the Fingerprint argument. Provide only one Fingerprint.");
                    }
                    log("EXAFingerprint " + exaFingerprint);

                    log("new EXAConnection: " + exaServer.getHostAddress()
                        + ":" + exaPort + " User: " + user);
                    // Stored because setDefaultAttributes and connectAndLogin read the fields, not
                    // these arguments.
                    this.user = user;
                    this.password = password;

                    // if TestConnectionStringOnly property is set, stop here
                    if (getParameter("TestConnectionStringOnly") != null
                        && getParameter("TestConnectionStringOnly")
                            .equals("1"))
                    {
                        return;
                    }
                    {
                        currentSchema = getParameter("schema");
                        transactionIsolation = Connection.TRANSACTION_SERIALIZABLE;

                        // A value like "0" or "-5" is logged and replaced by 2048; a non-numeric
                        // value already yields 2048 from getIntParameter.
                        defaultFetchSize = getIntParameter("fetchsize",
                            _defaultFetchSize);
                        if (defaultFetchSize <= 0)
                        {
                            log("Connect(): Ignoring invalid fetch size: "
                                + defaultFetchSize
                                + ". Fetch size remains: "
                                + _defaultFetchSize);
                            defaultFetchSize = _defaultFetchSize;
                        }
                        // The connect timeout stays in milliseconds: "5000" allows five seconds
                        // per socket, while "-1" is replaced by 0.
                        connectTimeout = getIntParameter("connecttimeout",
                            AbstractEXAConnection.defaultConnectTimeout);
                        if (connectTimeout < 0
                            || connectTimeout >= Integer.MAX_VALUE / 1000)
                        {
                            // not allowed, disable timeout
                            connectTimeout = 0;
                        }

                        // The login timeout is given in seconds and stored in milliseconds: "30"
                        // becomes 30000, while negatives or values of 2147483 and above become 0.
                        responseTimeout = getIntParameter("logintimeout", 0);
                        if (responseTimeout < 0
                            || responseTimeout >= Integer.MAX_VALUE / 1000)
                        { // not allowed, disable timeout
                            responseTimeout = 0;
                        }
                        else // internally we need the timeout value in msecs
                        {
                            responseTimeout *= 1000;
                        }

                        encryptionEnabled = getBooleanParameter("encryption",
                            true);

                        // Read here with default 0; setDefaultAttributes reads it again with
                        // default -1 to tell an absent property apart.
                        queryTimeout = getIntParameter("querytimeout", 0);

                        hibernate = getBooleanParameter(HIBERNATE, false);
                        if (hibernate)
                        {
                            dialectFactory = new DialectHibernate();
                        }

                        // kerberos parameters
                        kerberosServiceName = getStringParameter(
                            "kerberosservicename", null);
                        kerberosHostName = getStringParameter(
                            "kerberoshostname", null);
                        kerberosRealm = getStringParameter("kerberosrealm",
                            null);
                        kerberosUserName = getStringParameter(
                            "kerberosusername", null);
                        // kerberos configuration file (krb5.conf)
                        kerberosConfigFile = getStringParameter(
                            "kerberosconfig", null);
                        // kerberos gss configuration file (gss-jaas.conf)
                        kerberosGssConfigFile = getStringParameter(
                            "kerberosgssconfig", null);
                        loginType = getIntParameter("loginType",
                            notSpecified);

                        // A service name alone takes the server's IP address as Kerberos host; a
                        // host alone takes a fixed default service name.
                        if ((kerberosServiceName != null)
                            && (kerberosHostName == null))
                            kerberosHostName = exaServer.getHostAddress();
                        if ((kerberosServiceName == null)
                            && (kerberosHostName != null))
                            kerberosServiceName = "fenrovik";

                        // determine if kerberos login should be used before
                        // connectAndLogin is called
                        kerberosLogin = (kerberosServiceName != null)
                            || (kerberosHostName != null);

                        // With Kerberos the login user also serves as Kerberos user unless
                        // kerberosusername was given.
                        if (kerberosLogin && (this.user != null)
                            && (kerberosUserName == null))
                            kerberosUserName = this.user;

                        // a user of the form "Kerberos:<target>" names the
                        // kerberos target
                        if ((this.user != null)
                            && this.user.startsWith("Kerberos:"))
                        {
                            // A user "Kerberos:svc/host" sets the target "svc/host" and forces
                            // Kerberos login whatever the other settings say.
                            kerberosTargetName = this.user.replaceFirst(
                                "Kerberos:", "");
                            kerberosLogin = true;
                        }

                        // Falls back to the operating-system user, even when Kerberos is not used.
                        if (kerberosUserName == null)
                            kerberosUserName = System.getProperty("user.name");

                        log("kerberosUserName = " + kerberosUserName);
                        log("kerberosServiceName = " + kerberosServiceName);
                        log("kerberosHostName = " + kerberosHostName);
                        log("kerberosLogin = " + kerberosLogin);
                        log("activeProtocolVersion = "
                            + getActiveProtocolVersion());
                        log("kerberosConfigFile = " + kerberosConfigFile);
                        log("kerberosGssConfigFile = "
                            + kerberosGssConfigFile);
                        log("kerberosTargetName = " + kerberosTargetName);

                        // disable kerberos login if protocol version < 15
                        if (getActiveProtocolVersion() < 15)
                            kerberosLogin = false;

                        // login to EXASolution
                        wasDisconnected = false;
                        // wasDisconnected is cleared just above because closeSocket from an
                        // earlier attempt set it, and the login's own getAttributes call passes
                        // through CheckDisconnected. Refusals, timeouts and connect failures below
                        // drop the socket and move on to the next address or node.
                        try
                        {
                            setupConnection(false, otherAttributes);
                        }
                        catch (ConnectRefused x)
                        {
                            e = x;
                            log("Connection refused to "
                                + exaServer.getAddress() + ":" + exaPort
                                + " - " + x.toString());
                            closeSocket();
                        }
                        catch (TimeoutException x)
                        {
                            e = x;
                            log("Connection attempt timed out on "
                                + exaServer.getAddress() + ":" + exaPort
                                + " - " + x.toString());
                            closeSocket();
                        }
                        catch (ConnectFailed x)
                        {
                            e = x;
                            log("Connection failed to "
                                + exaServer.getAddress() + ":" + exaPort
                                + " - " + x.toString());
                            closeSocket();
                        }
                        catch (SQLException x)
                        {
                            // other SQL exceptions do not drop to the next
                            // node
                            log("Connection exception from "
                                + exaServer.getAddress() + ":" + exaPort
                                + " - " + x.toString());

                            // Any other SQL error ends the whole connect: the socket is closed
                            // unless setupConnection already closed the connection, and the error
                            // reaches the caller.
                            if (wasDisconnected == false)
                            {
                                closeSocket();
                            }
                            throw x;
                        }
                        catch (final Exception ex)
                        {
                            // Only unchecked exceptions can arrive here, so the rethrow below
                            // passes them on unchanged after closing the socket.
                            new SQLException(ex);
                            log("Exception for the connection "
                                + exaServer.getAddress() + ":" + exaPort
                                + " - " + ex.toString());
                            closeSocket();
                            throw ex;
                        }

                        // Here we have managed to connect...

                        if (this.IsConnected())
                        {
                            try
                            {
                                // If the reflective creation fails, a Vector is used; either way
                                // listeners can be registered only from this point on.
                                schemaListeners = (List) Class
                                    .forName("ArrayList").newInstance();
                            }
                            catch (Exception ex)
                            {
                                schemaListeners = new Vector();
                            }
                            // The first address with a finished login ends the address loop, and
                            // the exit check below then returns.
                            break; // leave for-loop with first socket for which
                                   // configuration data could be exchanged
                        }
                    }
                }
            } // if

            // Exit check after each round: success returns, and when no untried node is left the
            // last recorded error is thrown.
            if ((0 >= numConnectTries) || this.IsConnected())
            {
                if ((0 == numConnectTries) && this.IsConnected() == false)
                {
                    // all connection attempts used up without success, the
                    // last error determines the final message
                    log("0 nodes left to try");
                    throw e;
                }
                else
                {
                    // connect was successful
                    wasDisconnected = false;
                    return;
                }
            }
        } // while ...
    }

    private boolean IsConnected()
    {
        return connected;
    }

    public void addSchemaListener(SchemaListener listener)
    {
        if (null != schemaListeners)
            schemaListeners.add(listener);
    }

    public void removeSchemaListener(SchemaListener listener)
    {
        if (null != schemaListeners)
            schemaListeners.remove(listener);
    }

    public void fireSchemaChanged(String oldSchemaName, String newSchemaName)
    {
        if (null == schemaListeners)
            return;

        if (schemaListeners.isEmpty())
            return;

        // Listeners run synchronously, in registration order and with one shared event object, on
        // the thread whose answer header carried the schema attribute.
        SchemaEvent e = new SchemaEvent((EXAConnection) this, oldSchemaName,
            newSchemaName);
        for (int i = 0; i < schemaListeners.size(); i++)
        {
            SchemaListener sl = (SchemaListener) schemaListeners.get(i);
            sl.schemaChanged(e);
        }
    }

    /**
     * Connects to the current server and logs in.
     *
     * @param reconnecting
     *            true if an existing session is to be restored
     */
    private void setupConnection(boolean reconnecting,
        HashMap otherAttributes) throws SQLException
    {
        log("setupConnection(" + reconnecting + ")");

        // Cleared first so any failure leaves the connection marked unusable.
        connected = false;

        do
        {
            try
            {
                // Each try starts from the driver's own protocol version, so a version reported
                // during an earlier attempt is not carried over.
                activeProtocolVersion = defaultDriverProtocollVersion;
                connectAndLogin(reconnecting, exaServer, exaPort,
                    otherAttributes);
                connected = true;
            }
            catch (ConnectionLost ce)
            {
                // A lost connection is passed on unchanged.
                log(ce.getClass().getCanonicalName() + ": " + ce);
                throw ce;
            }
            catch (ProtocolException pe)
            { // login to EXASolution failed
                // A login rejected by the protocol is reported to the pool; only the message
                // saying encryption needs a newer server is kept, every other reason becomes a
                // generic connection refusal.
                connected = false;
                if (connectionPool != null)
                {
                    connectionPool.connectionError(pe);
                }

                log("ProtocolException from " + exaServer.getHostAddress()
                    + ":" + exaPort + " " + " - " + pe.getMessage());

                if (0 == pe.getMessage().compareTo(
                    Translator
                        .To_create_an_encrypted_connection_the_server_must_be_at_least_5_0()))
                {
                    throw pe;
                }
                else
                {
                    throw new ProtocolException(
                        Translator.Connection_refused());
                }
            }
            catch (SQLException ex)
            {
                log("Exception for " + exaServer.getHostAddress() + ":"
                    + exaPort + " " + ex.toString(), 0);

                // ConnectFailed is passed on at once.
                if (ex instanceof ConnectFailed)
                    throw ex; // no retries

                // While a socket exists, authorization errors, refusals, lost connections and
                // timeouts are passed on.
                if (csocket != null
                    && ((ex instanceof SQLInvalidAuthorizationSpecException)
                        || (ex instanceof ConnectRefused)
                        || (ex instanceof ConnectionLost)
                        || (ex instanceof TimeoutException)))
                {
                    throw ex;
                }

                // all other exceptions are kept as warnings
                addWarning(ex);
                // Any other SQL error is recorded as a warning and the login counts as done, which
                // also ends the loop.
                connected = true;
            }
            catch (final Exception ex)
            {
                // Non-SQL exceptions, such as the IOException for a missing password, become
                // ConnectFailed; an unknown host gets its own message prefix.
                log(ex.getClass().getCanonicalName() + " for "
                    + exaServer.getHostAddress() + ":" + exaPort + " "
                    + ex.toString(), 0);

                if (ex instanceof UnknownHostException)
                {
                    throw new ConnectFailed(
                        Translator.Unknown_host_name() + ex.getMessage());
                }
                else
                {
                    throw new ConnectFailed(ex.getMessage());
                }
            }
        }
        while (!connected);

        // After a fresh login, not a reconnect, metadata is rebuilt and, below protocol 14, the
        // schema from the properties is opened by command because such logins cannot carry it.
        if (reconnecting == false)
        {
            metadata = new EXADatabaseMetaData((EXAConnection) this, debug);

            // older protocols open the initial schema with a command
            if (getActiveProtocolVersion() < 14)
            {
                try
                {
                    if (currentSchema != null && currentSchema.length() > 0)
                    {
                        setSchema(currentSchema);
                    }
                }
                catch (SQLException sx)
                {
                    log("Error in EXAConnection - failed to open default schema, aborting. "
                        + sx.toString(), 0);
                    // A schema that cannot be opened closes the new connection before the error
                    // goes up.
                    close();

                    throw sx;
                }
            }
        }
    }

    private void addWarning(SQLException ex)
    {
        if (warnings == null)
        {
            // Only the first warning gets the session id appended; later ones are chained
            // unchanged.
            warnings = new SQLWarning(ex.getMessage() + " (SessionID: "
                + getSessionID() + ")", ex.getSQLState());
        }
        else
        {
            warnings.setNextWarning(new SQLWarning(ex.getMessage(), ex
                .getSQLState()));
        }
    }

    /**
     * Returns the default fetch size, resetting an invalid value to the
     * connection default.
     */
    protected int getDefaultFetchSize()
    {
        // Repairs a non-positive value to 2048 before returning it, logging only when a debug log
        // exists.
        if (defaultFetchSize <= 0)
        {
            if (debug != null)
            {
                log("getDefaultFetchSize(): Ignoring invalid fetch size: "
                    + defaultFetchSize
                    + ". Fetch size will be set to connection default: "
                    + _defaultFetchSize);
            }
            defaultFetchSize = _defaultFetchSize;
        }
        return defaultFetchSize;
    }

    /**
     * Returns a connection parameter as string, or null if it is not set.
     */
    protected String getParameter(String key)
    {
        String sParameter = null;
        final Object value;
        // Values are read with Properties.get and turned into text with toString, so non-string
        // entries work as well; null when the key is absent.
        if (null != connectionParam)
        {
            value = connectionParam.get(key);

            if (null != value)
            {
                sParameter = value.toString();
            }
        }

        if ((null != sParameter) && (sParameter != ""))
        {
            log(" getParameter(" + key + "): " + sParameter);
        }

        return sParameter;
    }

    protected String getStringParameter(String key, String defaultvalue)
    {
        // Returns the default when the key is absent.
        String sParameter = getParameter(key);

        if ((null == sParameter) || (sParameter == ""))
            sParameter = defaultvalue;

        return sParameter;
    }

    /**
     * Get a parameter as a Boolean value. "0" and "false" are false,
     * anything else is true.
     */
    private boolean getBooleanParameter(String key, boolean defaultvalue)
    {
        String sParameter = getParameter(key);
        boolean bParameter;

        if (sParameter == null)
        {
            bParameter = defaultvalue;
        }
        else
        {
            final String zero = "0";
            // Only "0" and "false" in any case count as false: "FALSE" gives false, while "no" or
            // "off" give true.
            bParameter = (!zero.equals(sParameter)
                && !("false").equalsIgnoreCase(sParameter));
        }

        return (bParameter);
    }

    /**
     * Get a parameter as an integer value. If the value cannot be parsed as an
     * integer, the invalidInput value will be returned.
     */
    private int getIntParameter(String key, int invalidInput)
    {
        int iParameter;
        String sParameter = getParameter(key);

        if (sParameter != null)
        {
            try
            {
                // A non-numeric value such as "12a" yields invalidInput and a log line; a missing
                // key yields invalidInput without logging.
                iParameter = Integer.parseInt(sParameter);
            }
            catch (NumberFormatException nfe)
            {
                iParameter = invalidInput;
                log("EXAConnection.getIntParameter: non-numeric value for property \""
                    + key + "\"");
            }
        }
        else
        {
            iParameter = invalidInput;
        }

        return (iParameter);
    }

    private long getLongParameter(String key, long invalidInput)
    {
        long lParameter;
        String sParameter = getParameter(key);

        if (sParameter != null)
        {
            try
            {
                // Same rules as getIntParameter, for long values.
                lParameter = java.lang.Long.parseLong(sParameter);
            }
            catch (NumberFormatException nfe)
            {
                lParameter = invalidInput;
                log("EXAConnection.getIntParameter: non-numeric value for property \""
                    + key + "\"");
            }
        }
        else
        {
            lParameter = invalidInput;
        }

        return (lParameter);
    }

    /**
     * putAttribute - all-purpose method
     */
    private final void putAttribute(HashMap attributes,
        ProtocolAttribute attribute)
    {
        // Attributes are keyed by their id as a Short, so putting the same id twice keeps only the
        // later one.
        attributes.put(new Short(attribute.id), attribute);
    }

    /**
     * putAttribute - generate ProtocolAttribute object with given attribute,
     * value and default binary length
     */
    private final void putAttribute(HashMap attributes,
        ProtocolAttribute attribute, Object objValue)
    {
        // A new attribute is built from the template's id, so the template object passed in is not
        // modified.
        ProtocolAttribute attr = new ProtocolAttribute(attribute.id);
        attr.value = objValue;
        attributes.put(new Short(attribute.id), attr);
    }

    /**
     * putAttribute generate a ProtocolAttribute object with specified
     * attribute, value and binary length
     */
    private final void putAttribute(HashMap attributes,
        ProtocolAttribute attribute, Object objValue, int BinaryLength)
    {
        ProtocolAttribute attr = new ProtocolAttribute(attribute.id);
        attr.value = objValue;
        attr.binaryLength = BinaryLength;
        attributes.put(new Short(attribute.id), attr);
    }

    /**
     * setDefaultAttributes
     */
    private HashMap setDefaultAttributes(boolean reconnecting,
        HashMap otherAttributes) throws SQLException
    {
        // Builds the login attributes keyed by id; it also re-reads the legacy-encryption,
        // numeric-conversion, socket-factory and certificate options, so those take effect on
        // every login, including retries and reconnects.
        HashMap hm_identify = new HashMap();

        // legacy encryption => driver's own stream encryption instead of TLS
        useLegacyEncryption = !connectionParam.getProperty(
                "legacyencryption", "0").equals("0") ? true : false;
        // boolean value. Should the driver convert numeric types to integers
        enableNumericTypeConversion = !connectionParam.getProperty(
                "enablenumerictypeconversion", "1").equals("0") ? true
                : false;

        // get info about our own custom socket factory
        socketFactory = connectionParam.getProperty("socketfactory", null);
        // Both socket-factory settings come from the properties on every login; absent keys give
        // null.
        socketFactoryArg = connectionParam.getProperty(
                "socketfactoryarg", null);

        // get information about our custom validateservercertificate property.
        String validateParameter = connectionParam.getProperty(
                "validateservercertificate", null);
        // Only "0" or "1" are accepted; another value fails the login with ConnectFailed, and a
        // missing one keeps the current setting.
        if (validateParameter != null && validateParameter.equals("0") )
        {
            validateServerCertificate = false;
        }
        else if (validateParameter != null && validateParameter.equals("1") )
        {
            validateServerCertificate = true;
        }
        else if( validateParameter != null)
        {
            throw new ConnectFailed("Invalid value for validateservercertificate: " + validateParameter);
        }

        // Kerberos login sends an empty ticket instead of the user name
        if (kerberosLogin)
        {
            ProtocolAttribute attr = new ProtocolAttribute(
                ProtocolAttribute.ATTR_KERBEROS_TICKET.id);
            attr.value = null; // token will be sent after server response
            attr.binaryLength = 0;
            putAttribute(hm_identify, attr);
        }
        else if ((user != null) && (user.length() > 0))
        {
            // A null or empty user sends no user-name attribute.
            putAttribute(hm_identify, ProtocolAttribute.ATTR_USERNAME, user);
        }

        // current_schema may be sent by protocol if configured through the
        // connection string.
        if (getActiveProtocolVersion() >= 14 && null != currentSchema
                && !reconnecting)
        {
            // From protocol 14 the initial schema travels in the login itself, but not on a
            // reconnect.
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_CURRENT_SCHEMA,
                currentSchema);
        }

        putAttribute(hm_identify, ProtocolAttribute.ATTR_DRIVERNAME,
            EXADriver.getEXADriverName());

        // Non-zero only for worker connections or after EnterParallel.
        if (0 != workerToken)
        {
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_PARALLEL_TOKEN, workerToken);
        }

        putAttribute(hm_identify, ProtocolAttribute.ATTR_LANGUAGE,
            Locale.getDefault().getLanguage());

        putAttribute(hm_identify,
            ProtocolAttribute.ATTR_RELEASE_VERSION, EXADriver
                .getVersionInfo());

        // client name from the connection properties, also stored in
        // clientInfo
        String clientName = connectionParam.getProperty("clientname",
            AbstractEXAConnection.CLIENT_NAME_DEFAULT);
        // Stored locally without a server call, since no session exists yet.
        setClientInfoBase("clientname", clientName, false);
        putAttribute(hm_identify, ProtocolAttribute.ATTR_CLIENTNAME,
            getClientInfo("clientname"));

        // Same key as the line above, so this entry replaces it with the same value.
        putAttribute(hm_identify,
                ProtocolAttribute.ATTR_CLIENTNAME,
                clientName );

        // clientversion
        String clientVersion = connectionParam.getProperty("clientversion",
            "unknown");
        putAttribute(hm_identify, ProtocolAttribute.ATTR_CLIENTVERSION,
            clientVersion);

        /*
         * supported authentication methods
         */

        String authMethod = connectionParam.getProperty("authmethod", null);
        // authmethod is sent only from protocol 18 on and only when given.
        if (getActiveProtocolVersion() >= 18
            && null != authMethod)
        {
            putAttribute(hm_identify, ProtocolAttribute.ATTR_AUTH_METHOD,
                authMethod);
        }

        /*
         * operating system information below
         */
        String ostype;
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(System.getProperty("os.name", "unknown os"));
        strBuf.append(" - ");
        strBuf.append(System.getProperty("os.version", "unknown version"));
        strBuf.append(" - ");
        strBuf.append(System.getProperty("os.arch", "unknown arch"));
        // Format "os.name - os.version - os.arch", with "unknown ..." texts for missing
        // properties.
        ostype = strBuf.toString();

        putAttribute(hm_identify, ProtocolAttribute.ATTR_CLIENTOS,
            ostype);

        // user operating system login username
        String osuserName = System.getProperty("user.name");
        if (null != osuserName)
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_CLIENTOS_USERNAME, osuserName);

        // jvm vendor and version
        strBuf = new StringBuffer();
        // Missing Java properties appear as the text "null", since StringBuffer appends a null
        // String that way.
        strBuf.append(System.getProperty("java.vendor"));
        strBuf.append(" - ");
        strBuf.append(System.getProperty("java.version"));
        strBuf.append(" - ");
        strBuf.append(System.getProperty("java.vm.name"));
        strBuf.append(" - ");
        strBuf.append(System.getProperty("java.vm.info"));

        String runtime = strBuf.toString();
        putAttribute(hm_identify, ProtocolAttribute.ATTR_CLIENTRUNTIME,
            runtime);

        // A reconnect names the session to restore by its id; a fresh login sends the auto-commit
        // mode instead.
        if (true == reconnecting)
        {
            if (-1 == sessionID) // check for valid session ID
            {
                throw new SQLException(
                    Translator
                        .Connection_was_lost_and_reconnect_could_not_restore_the_session());
            }

            putAttribute(hm_identify, ProtocolAttribute.ATTR_SESSIONID,
                new Long(sessionID));
        }
        else
        {
            ProtocolAttribute attr_ac = new ProtocolAttribute(
                ProtocolAttribute.ATTR_AUTOCOMMIT.id);
            attr_ac.value = new Boolean(
                this.getAutoCommit());
            hm_identify.put(new Short(attr_ac.id), attr_ac);
        }

        if (isSuperConnection())
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_SUPER_CONNECTION, new Boolean(true));

        // -1 means none configured, so nothing is sent.
        if (-1 != feedbackInterval)
        {
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_FEEDBACK_INTERVAL, new Integer(
                    feedbackInterval));
        }

        // query timeout is only sent when set
        queryTimeout = getIntParameter("querytimeout", -1);
        // Read with default -1 so an absent property sends nothing and leaves the field at 0; "60"
        // is sent and kept as 60.
        if (-1 != queryTimeout)
        {
            putAttribute(hm_identify,
                ProtocolAttribute.ATTR_QUERY_TIMEOUT, new Integer(
                    queryTimeout));
        }
        else
        {
            queryTimeout = 0;
        }

        // put additional other attributes
        if (null != otherAttributes)
        {
            // Caller attributes are added last and replace any default with the same id.
            hm_identify.putAll(otherAttributes);
        }

        return hm_identify;
    }

    private void setClientInfoBase(String key, String value,
        boolean needSendToServer) throws SQLClientInfoException
    {
        if (key.equals("clientname"))
        {
            clientInfo.setProperty(key, value);
            // false at login, where the name is only stored; true from setClientInfo, which also
            // sends it and wraps a failure in SQLClientInfoException. The local value is stored
            // first in both cases.
            if (needSendToServer)
            {
                try
                {
                    setClientName(value);
                }
                catch (SQLException ex)
                {
                    SQLClientInfoException sqlEx = new SQLClientInfoException();
                    sqlEx.initCause(ex);
                    throw sqlEx;
                }
            }
        }
        else
        {
            // Any key other than clientname is rejected, the key listed with REASON_UNKNOWN inside
            // the cause.
            SQLClientInfoException sqlEx = new SQLClientInfoException();
            Map<String, ClientInfoStatus> failedProps = new HashMap<String, ClientInfoStatus>();
            failedProps.put(key, ClientInfoStatus.REASON_UNKNOWN);
            sqlEx.initCause(new SQLClientInfoException(
                "Client info name not known: " + key + " ", failedProps));
            throw sqlEx;

        }
    }

    @Override
    public void setClientInfo(String key, String value)
        throws SQLClientInfoException
    {
        setClientInfoBase(key, value, true);
    }

    @Override
    public void setClientInfo(Properties prop) throws SQLClientInfoException
    {
        // Keys are applied one by one; the first unknown key stops the loop and leaves earlier
        // keys applied.
        Enumeration<String> en = (Enumeration<String>) prop.propertyNames();
        while (en.hasMoreElements())
        {
            String key = en.nextElement();
            String value = prop.getProperty(key);
            setClientInfo(key, value);
        }
    }

    @Override
    public String getClientInfo(String key) throws SQLException
    {
        return clientInfo.getProperty(key);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        // Returns the internal object, not a copy.
        return clientInfo;
    }

    // Ports of the worker connections of a parallel import or export,
    // retrieved using EnterParallel()
    private int[] workerPorts = null;

    public int[] GetWorkerPorts()
    {
        // The string only feeds the log line; the array itself is returned, null before
        // EnterParallel.
        String ports = "";
        if (null != workerPorts)
        {
            for (int i = 0; i < workerPorts.length; i++)
            {
                ports += workerPorts[i] + (i == workerPorts.length - 1 ? ""
                    : ", ");
            }
        }
        log("GetWorkerPorts() - " + ports);
        return workerPorts;
    }

    // Hosts of the worker connections of a parallel import or export,
    // retrieved using EnterParallel()
    private String[] workerHosts = null;

    public String[] GetWorkerHosts()
    {
        String hosts = "";
        if (null != workerHosts)
        {
            for (int i = 0; i < workerHosts.length; i++)
            {
                hosts += workerHosts[i] + (i == workerHosts.length - 1 ? ""
                    : ", ");
            }
        }
        log("GetWorkerHosts() - " + hosts);
        return workerHosts;
    }

    // Token that a worker connection uses to identify itself
    // Is retrieved using EnterParallel() on the server connection
    public long GetWorkerToken()
    {
        return workerToken;
    }

    /**
     * True only while EnterParallel waits for its answer; CommOp.op then skips the still-executing
     * check, because that answer begins with an integer instead of a result type byte.
     */
    private boolean commandWasEnterParallel = false;

    // Retrieve the number for worker connections that the server wants to open,
    // together with auxiliary information used for parallel import and export
    public synchronized int EnterParallel(int numWorkerHint)
        throws SQLException
    {
        log("EnterParallel(" + numWorkerHint + ")");
        CheckDisconnected();

        try
        {
            // Set inside the try so the finally below clears it even when the request fails.
            commandWasEnterParallel = true;

            int numWorker = 0;
            String sExaServer = null;

            EXAOutputStream buffer = null;

            ExecutionStatus execStatus = new ExecutionStatus();
            // cmd buffer
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            buffer = new EXAOutputStream(buf, (EXAConnection) this);

            try
            {
                // Request layout: worker-count hint, byte length of the server's address text,
                // then those bytes; an address text of 8 characters is written as 8 followed by 8
                // bytes.
                buffer.writeInt(numWorkerHint); // this could be 0 if user does
                                                // not care
                sExaServer = exaServer.getHostAddress();
                buffer.writeInt(sExaServer.getBytes((connection)
                    .getEncoding()).length);
                buffer.write(sExaServer.getBytes((connection).getEncoding()));
            }
            catch (UnsupportedEncodingException uee)
            {
                uee.printStackTrace();
                throw new SQLException(uee.getMessage());
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw new SQLException(ioe.getMessage());
            }

            byte[] cmd = buf.toByteArray();
            byte mode = Protocol.CMD_ENTER_PARALLEL;

            // Sent with response timeout 0; the answer body is parsed directly rather than as
            // results.
            byte[] results = communication(cmd,
                (cmd != null ? cmd.length : 0), mode, 0, execStatus,
                null);

            EXAInputStream currentBytes = new EXAInputStream(results,
                (EXAConnection) this);
            // Each worker entry needs at least 8 bytes (port and host length), so a 100-byte
            // answer allows at most 12 workers; a negative count fails too.
            int available = (results != null) ? results.length : 0;

            try
            {
                numWorker = currentBytes.readInt();
                // each worker entry holds at least a port and a length
                if (numWorker < 0 || numWorker > available / 8)
                {
                    throw new IOException("Invalid number of workers: "
                        + numWorker);
                }
                // Overwrites workerToken, which GetWorkerToken returns and which later logins
                // send.
                workerToken = currentBytes.readLong();
                workerPorts = new int[numWorker];
                workerHosts = new String[numWorker];
                for (int i = 0; i < numWorker; i++)
                {
                    workerPorts[i] = currentBytes.readInt();
                    int nLen = currentBytes.readInt();
                    // A host length below 0 or beyond the whole answer fails before any
                    // allocation; host names are decoded as UTF-8.
                    if (nLen < 0 || nLen > available)
                    {
                        throw new IOException("Invalid worker host length: "
                            + nLen);
                    }
                    byte[] bytes = new byte[nLen];
                    currentBytes.read(bytes);
                    workerHosts[i] = new String(bytes,
                        StandardCharsets.UTF_8);
                }

            }
            catch (IOException ioe)
            {
                // wrap IOException in a proper SQL Exception
                throw new SQLException(ioe.getMessage());
            }

            return (numWorker);
        }
        finally
        {
            commandWasEnterParallel = false;
        }
    }

    /**
     * Asks the server for the table header of a column index and returns it as a result set, or
     * null when the answer holds no result.
     */
    public synchronized ResultSet DescribeResult(int iColumnIdx)
        throws SQLException
    {
        final EXAConnection con_communication = (EXAConnection) this;

        log("DescribeResult(" + iColumnIdx + ")");
        CheckDisconnected();

        ExecutionStatus execStatus = new ExecutionStatus();
        EXAOutputStream os_cmd_buffer = null;
        EXAResult[] result;

        // cmd buffer
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // command as byte array
        byte[] cmd;
        EXAResultSet rs = null;

        os_cmd_buffer = new EXAOutputStream(buf, con_communication);
        try
        {
            // The request body is just the column index as an int.
            os_cmd_buffer.writeInt(iColumnIdx);
        }
        catch (java.io.IOException ioe)
        {
            ioe.printStackTrace();
            throw new SQLException(ioe.getMessage());
        }

        cmd = buf.toByteArray();

        result = con_communication.communication_resultset(cmd,
            Protocol.CMD_GET_TABLEHEADER, execStatus, null);
        // Clears the shared schema-changed flag once the header has been fetched.
        con_communication.metadataAcquired();

        // error handling
        if ((result != null) && (result.length > 0))
        {
            // A server error result becomes an exception; otherwise the first result is taken as
            // the result set.
            if (result[0] instanceof EXASQLException)
            {
                throw ((EXASQLException) result[0])
                    .getSQLExceptionIntern(con_communication);
            }
            else
            {
                rs = ((EXAResultSet) result[0]);
            }
        }

        return rs;
    }

    public String getKerberosUserName()
    {
        return kerberosUserName;
    }

    public String getKerberosTargetNameSSPI()
    {
        String retVal = null;

        // First match wins: explicit target; service/host@realm; service alone when neither host
        // nor realm is set; service/host; service/@realm. Service svc, host h and realm R give
        // "svc/h@R".
        if (kerberosTargetName != null)
            retVal = kerberosTargetName;
        else if ((kerberosHostName != null) && (kerberosRealm != null))
            retVal = kerberosServiceName + "/" + kerberosHostName + "@"
                + kerberosRealm;
        else if ((kerberosHostName == null) && (kerberosRealm == null))
            retVal = kerberosServiceName;
        else if (kerberosHostName != null)
            retVal = kerberosServiceName + "/" + kerberosHostName;
        else
            retVal = kerberosServiceName + "/@" + kerberosRealm;

        log("getKerberosTargetNameSSPI: " + retVal);
        return retVal;
    }

    public String getKerberosTargetNameGSS()
    {
        String retVal = null;

        // Explicit target, else service@host; svc and h give "svc@h".
        if (kerberosTargetName != null)
            retVal = kerberosTargetName;
        else
            retVal = kerberosServiceName + "@" + kerberosHostName;

        log("getKerberosTargetNameGSS: " + retVal);
        return retVal;
    }

    /**
     * Empty here, so the SSPI branch of connectAndLogin exchanges no ticket.
     */
    void UseSSPI() throws IOException, SQLException
    {
        // dummy to compile src without JNI
    }

    /**
     * Gives access to the inherited TLS and plain socket helpers used in connectAndLogin; its own
     * custom-socket method returns null.
     */
    private class EXASocketFactoryInstance extends EXASocketFactory
    {
        @Override
        public Socket createCustomSocket(InetAddress host, int port,
            int timeOut)
        {
            return null;
        }
    }

    /**
     * Opens a socket to the given server and logs in using it.
     *
     * @throws Exception
     *             if something goes wrong
     */
    private void connectAndLogin(boolean reconnecting, InetAddress exaServer,
        int exaPort, HashMap otherAttributes) throws Exception,
        SQLException
    {
        log("connectAndLogin(" + reconnecting + ", " + exaServer.getHostAddress() + ", " + exaPort + ")");

        Vector attributes = null;
        byte[] buffer;

        // write login information to 'buffer'
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The login body is built in memory first: requested protocol version, client date as an
        // int, then every identify attribute; its size is written in front of it once the socket
        // exists.
        EXAOutputStream dos = new EXAOutputStream(baos,
            (EXAConnection) this);
        // requested protocol version
        dos.writeInt(getActiveProtocolVersion());
        // current datetime on client side
        SimpleDate sd = new SimpleDate();
        sd.fromCalendar(Calendar.getInstance());
        dos.writeInt(sd.toInt());

        HashMap hmIdentify = setDefaultAttributes(reconnecting,
            otherAttributes);
        // Attributes are written in the HashMap's iteration order, which does not follow key
        // order.
        for (ProtocolAttribute identifyAttr : (Collection<ProtocolAttribute>) hmIdentify.values())
        {
            dos.writeAttribute(identifyAttr);
        }

        dos.flush();

        // Without Kerberos a password is required; this IOException becomes ConnectFailed in
        // setupConnection, so Connect moves on to the next node.
        if (null == password && !kerberosLogin)
        {
            throw new IOException(
                Translator.Password_is_null_connect_aborted());
        }

        try
        {
            // A socket from an earlier attempt must have been closed and set to null. Like every
            // error in this block, this one reaches the caller as ConnectFailed.
            if (csocket != null)
            {
                throw new SQLException("Socket connection broken.");
            }

            if (socketFactory != null)
            {
                log("connectAndLogin - create custom socket from factory: " + socketFactory + " (" + exaServer.getHostAddress() + ", " + exaPort + ", " + connectTimeout + ")");

                Class customSocketFactoryClass = null;
                Constructor constructorGeneric = null;

                try
                {
                    // The factory class is loaded by the configured name.
                    customSocketFactoryClass = java.lang.Class
                        .forName(socketFactory);
                }
                catch (ClassNotFoundException cnfee)
                {
                    throw cnfee;
                }

                if (null == customSocketFactoryClass)
                    throw new ClassNotFoundException("Not found: "
                        + socketFactory);

                if (null == socketFactoryArg)
                {

                    // Factories extending EXASocketFactory get the connect timeout; plain
                    // javax.net.SocketFactory ones are called with host and port only, so
                    // connectTimeout does not apply to them.
                    if (EXASocketFactory.class
                        .isAssignableFrom(customSocketFactoryClass))
                    {
                        EXASocketFactory customSocketFactoryObject = (EXASocketFactory) customSocketFactoryClass
                            .newInstance();
                        csocket = null;
                        csocket = customSocketFactoryObject
                            .createCustomSocket(exaServer, exaPort,
                                connectTimeout);
                    }
                    else
                    {
                        SocketFactory customSocketFactoryObject = (SocketFactory) customSocketFactoryClass
                            .newInstance();
                        csocket = null;
                        csocket = customSocketFactoryObject.createSocket(
                            exaServer, exaPort);
                    }
                }
                else
                {
                    // custom socket factory with a constructor taking the
                    // String argument socketFactoryArg
                    Class[] argsClass = new Class[1];

                    argsClass[0] = String.class;

                    // With socketfactoryarg set, the class needs a public constructor taking one
                    // String; getConstructor otherwise throws NoSuchMethodException, mapped to
                    // ConnectFailed below.
                    constructorGeneric = customSocketFactoryClass
                        .getConstructor(argsClass);

                    if (null == constructorGeneric)
                        throw new ConnectFailed(
                            "Cannot find a constructor for the custom socket factory "
                                + customSocketFactoryClass.getName()
                                + " with an argument of type String.");

                    if (EXASocketFactory.class
                        .isAssignableFrom(customSocketFactoryClass))
                    {
                        EXASocketFactory localMyCustomEXASocketFactory = (EXASocketFactory) constructorGeneric
                            .newInstance(socketFactoryArg);
                        csocket = null;
                        csocket = localMyCustomEXASocketFactory
                            .createCustomSocket(exaServer, exaPort,
                                connectTimeout);
                    }
                    else
                    {
                        SocketFactory localMySSLSocketFactory = (SocketFactory) constructorGeneric
                            .newInstance(socketFactoryArg);
                        csocket = null;
                        csocket = localMySSLSocketFactory.createSocket(
                            exaServer, exaPort);
                    }
                }

                // a custom socket is only encrypted if it is an SSL socket
                encryptionEnabled = (csocket instanceof SSLSocket);
                // With a custom factory, encryption means exactly that the socket is an SSLSocket,
                // and the driver's own stream encryption is off.
                useLegacyEncryption = false;
            }
            else
            { // common case

                // TLS connection with optional server certificate validation
                if (encryptionEnabled && !useLegacyEncryption)
                {
                    // Default path: a TLS 1.2 socket with optional fingerprint and certificate
                    // check when encryption is on and legacy mode off; the next block covers the
                    // other cases, so exactly one of the two runs.
                    log("connectAndLogin - createTLSSocket(" + exaServer.getHostAddress() + ", " + exaPort + ", " + connectTimeout + ")");

                    EXASocketFactoryInstance instEXASocketFactory = new EXASocketFactoryInstance();
                    csocket = instEXASocketFactory.createSSLSocket(connectionParam, exaServer, exaPort, "TLS", "TLSv1.2", exaFingerprint, validateServerCertificate,
                        connectTimeout);
                }

                // plain socket for legacy encryption or no encryption
                if (useLegacyEncryption || !encryptionEnabled)
                {
                    log("connectAndLogin - createSocket(" + exaServer.getHostAddress() + ", " + exaPort + ", " + connectTimeout + ")");

                    EXASocketFactoryInstance instEXASocketFactory = new EXASocketFactoryInstance();
                    csocket = instEXASocketFactory.createSocket(exaServer, exaPort, connectTimeout);
                }

                // A missing socket fails the login and reports the encryption settings in the
                // message.
                if (csocket == null)
                {
                    throw new SQLException(
                        "Invalid encryption settings requested in the connection string. encryption:"
                            + (encryptionEnabled)
                            + " validateservercertificate: "
                            + validateServerCertificate
                            + ", useLegacyEncryption:"
                            + useLegacyEncryption);
                }
            }

            // Keep-alive on, and reads time out after exa_so_timeout ms.
            csocket.setKeepAlive(true);
            csocket.setSoTimeout(exa_so_timeout);

        }
        catch (InstantiationException ie)
        {
            // socket factory cannot be instantiated
            throw new ConnectFailed(
                "Socket factory failure: " + ie.toString());
        }
        catch (NoSuchMethodException nsme)
        {
            // socket factory constructor cannot be found
            throw new ConnectFailed(
                "Socket factory constructor not found: " + nsme.toString());
        }
        catch (Exception e)
        {
            // various other issues during connect
            throw new ConnectFailed(e.toString());
        }

        // Every socket setup failure above, including those thrown as SQLException, has left as
        // ConnectFailed by this point.
        log("connectAndLogin - creating socket connection");

        // Both streams start unencrypted; SetEncryptor switches them only after the key exchange
        // in legacy mode.
        from_database = new EncryptedInputStream(new BufferedInputStream(
            csocket.getInputStream()));
        to_database = new EXAOutputStream(new EncryptedOutputStream(
            csocket.getOutputStream()), (EXAConnection) this);

        // Login packet: magic number, body size, body.
        to_database.writeInt(ProtocolTypes.LOGIN_MAGIC);
        to_database.writeInt(baos.size());
        to_database.write(baos.toByteArray());

        to_database.flush();

        if (csocket instanceof SSLSocket)
        {
            log("connectAndLogin - SSLSocket created");
        }
        else
        {
            log("connectAndLogin - Socket created");
        }

        // The first answer header is read under the login timeout and installed in the input
        // stream, from which its body is read next.
        lastHeader = new Header((EXAConnection) this, debug,
            getNextSerialNumber());
        ((EncryptedInputStream) from_database).SetMemoryStream(lastHeader
            .read_from(from_database, null, this.responseTimeout));

        // Applies session id, protocol version, public key, random phrase and the encryption
        // requirement; a server demanding encryption while it is off throws ConnectRefused here.
        this.updateSessionAttributes(lastHeader.getAttributes());

        if (lastHeader.getSize() > 0)
        {
            buffer = new byte[lastHeader.getSize()];
            from_database.read(buffer);
            EXAResult[] resultList = this.processMessageBody(buffer);
            if (resultList != null)
            {
                for (int i = 0; i < resultList.length; i++)
                {
                    // The first error result in the login answer is thrown.
                    if (resultList[i] instanceof EXASQLException)
                    {
                        throw ExceptionFactory.createSQLException((EXASQLException)resultList[i], (EXAConnection) this);
                    }
                }
            }
        }

        // SSPI only on Windows with unspecified login type, else GSSAPI
        if (loginType == notSpecified
            && System.getProperty("os.name").startsWith("Windows"))
        {
            // Only an unspecified login type on Windows selects SSPI; every other combination,
            // including an explicit 1, ends as GSSAPI.
            this.loginType = useSSPI;
        }
        else
        {
            this.loginType = useGSSAPI;
        }

        if (kerberosLogin)
        {
            // These are JVM-wide system properties, so they affect every other connection and
            // Kerberos user in the process.
            if (kerberosConfigFile != null)
            {
                System.setProperty("java.security.krb5.conf",
                    kerberosConfigFile);
            }

            log(" System.setProperty(java.security.krb5.conf): "
                + System.getProperties().getProperty(
                    "java.security.krb5.conf"));

            // Set GSS-API JAAS config file.
            if (kerberosGssConfigFile != null)
            {
                System.setProperty("java.security.auth.login.config",
                    kerberosGssConfigFile);
            }

            log(" System.setProperty(java.security.auth.login.config): "
                + System.getProperties().getProperty(
                    "java.security.auth.login.config"));

            if (kerberosRealm != null)
            {
                System.setProperty("java.security.krb5.realm",
                    kerberosRealm);
            }

            log(" System.setProperty(java.security.krb5.realm): "
                + System.getProperties().getProperty(
                    "java.security.krb5.realm"));

            try
            {
                switch (loginType)
                {
                case useSSPI:
                {
                    UseSSPI();
                    break;
                }
                case useGSSAPI:
                {
                    // Credentials need not come from a JAAS Subject, and with user and realm both
                    // given the principal is set as user@realm, for example "u@R".
                    System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
                    if ((kerberosUserName != null) && (kerberosRealm != null))
                    { // optional
                        System.setProperty("sun.security.krb5.principal",
                            kerberosUserName + "@" + kerberosRealm);
                    }
                    GSSAuthentication.authenticate((EXAConnection) this, false);
                    break;
                }
                default:
                    break;
                }
            }
            catch (Exception ex)
            {
                // Any Kerberos failure becomes an authorization error with SQLState 28900, which
                // setupConnection passes on while the socket is open.
                throw new SQLInvalidAuthorizationSpecException(
                    ex.getMessage(), "28900");
            }
        }

        log("connectAndLogin - encrypt password");

        // encrypt connect password with RSA public key and unique random phrase
        // from server
        RSA_encoder passwordEncoder = new RSA_encoder();
        passwordEncoder.SetPublicKey(publicKey);

        ProtocolAttribute attr = null;

        /*
         * Encode and add the password if we are neither a worker connection
         * nor using kerberos.
         */
        if ((workerToken == 0) && (kerberosLogin == false))
        {
            // With a 64-byte random phrase and a 10-character password, 64 - 10 - 2 = 52 pad bytes
            // follow the password and its 0x00 end marker, giving 63 bytes for any shorter
            // password. The length counts characters, not encoded bytes.
            int maxPasswSize = randomPhrase.length - password.length() - 2;
            if (maxPasswSize > 0)
            {
                // pad random bytes so that the password size can not be
                // derived from the encrypted password
                String rand = "vui4sxz28dpg3da9s1hc7";
                // Pad bytes come from the ChaCha20 key generator seeded with a fixed literal.
                ChaCha20_encoder randGen = new ChaCha20_encoder();
                byte[] pwdpad = randGen.getRandomKey(
                    rand.getBytes(getEncoding()), maxPasswSize);
                ByteArrayOutputStream baos_pwd = new ByteArrayOutputStream();
                baos_pwd.write(password.getBytes(encoding));
                baos_pwd.write(
                    0x00); /* End of password marker */
                baos_pwd.write(pwdpad);
                encodedPwd = passwordEncoder.EncodePwd(
                    baos_pwd.toByteArray(), randomPhrase);
            }
            else
            {
                // A password too long to pad is encoded as it is.
                encodedPwd = passwordEncoder.EncodePwd(
                    password.getBytes(encoding), randomPhrase);
            }

            // The encoded password travels as its own attribute in the set-attributes message
            // below; worker and Kerberos logins send none.
            attr = new ProtocolAttribute(
                ProtocolAttribute.ATTR_ENCODED_PASSWORD.id);
            attr.value = encodedPwd;
            attr.binaryLength = encodedPwd.length;
        }

        byte[] encoded_clientkey = null;
        byte[] encoded_serverkey = null;
        // stream encryption keys, encoded with the server public key
        if (encryptionEnabled && !(csocket instanceof SSLSocket))
        {
            byte[] clientkey = null;
            byte[] serverkey = null;

            // Legacy stream encryption: ChaCha20 keys from protocol 14 on, RC4 keys below. Both
            // keys are made locally, installed in the encryptor, and sent encoded with the server
            // key.
            if (getActiveProtocolVersion() >= 14)
            {
                encryptor = new ChaCha20_encoder();
                clientkey = encryptor.getRandomKey(
                    "xewd9j439cnr4urdu4ru3".getBytes(getEncoding()),
                    ChaCha20_encoder.ENCRYPTION_KEY_LEN);
                serverkey = encryptor.getRandomKey(
                    "yrke9ek4yy9kd44dk88".getBytes(getEncoding()),
                    ChaCha20_encoder.ENCRYPTION_KEY_LEN);
            }
            else
            {
                encryptor = new RC4_encoder();
                clientkey = encryptor.getRandomKey(
                    "kmewd9j43239cnre3e324dkurdu4ru3"
                        .getBytes(getEncoding()),
                    RC4_encoder.ENCRYPTION_KEY_LEN);
                serverkey = encryptor.getRandomKey(
                    "ke32rke9ek4yy9kdxefwfef234d44dk88"
                        .getBytes(getEncoding()),
                    RC4_encoder.ENCRYPTION_KEY_LEN);
            }

            encryptor.SetKeys(clientkey, serverkey);
            encoded_clientkey = passwordEncoder.EncodePwd(clientkey,
                randomPhrase);
            encoded_serverkey = passwordEncoder.EncodePwd(serverkey,
                randomPhrase);
        }

        // snapshot transactions: 0 off, 1 on, anything else server setting
        int snapshotTransactionsOptionVal = getIntParameter(
            "snapshottransactions", 2 /* auto */);
        // 0 and 1 force the setting; any other value, including the default 2, keeps what the
        // server reports.
        switch (snapshotTransactionsOptionVal)
        {
        case 0:
            snapshotTransactions = false;
            break;
        case 1:
            snapshotTransactions = true;
            break;
        default: // use server settings
        }

        ProtocolAttribute snapshotTransactionsAttribute = null;
        // initialize value on server
        if ((0 == snapshotTransactionsOptionVal || 1 == snapshotTransactionsOptionVal)
            && getActiveProtocolVersion() >= 14)
        {
            // Sent at login only from protocol 14 on; older servers get SetSnapshotTransactions
            // after login instead.
            snapshotTransactionsAttribute = new ProtocolAttribute(
                ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
            snapshotTransactionsAttribute.value = new Boolean(snapshotTransactions);
            snapshotTransactionsAttribute.binaryLength = 1;
        }

        if (encryptionEnabled && !(csocket instanceof SSLSocket))
        {
            ProtocolAttribute clientSendKeyAttribute = new ProtocolAttribute(
                ProtocolAttribute.ATTR_CLIENT_SEND_KEY.id);
            clientSendKeyAttribute.value = encoded_clientkey;
            clientSendKeyAttribute.binaryLength = encoded_clientkey.length;

            ProtocolAttribute clientRecvKeyAttribute = new ProtocolAttribute(
                ProtocolAttribute.ATTR_CLIENT_RECEIVE_KEY.id);
            clientRecvKeyAttribute.value = encoded_serverkey;
            clientRecvKeyAttribute.binaryLength = encoded_serverkey.length;

            ProtocolAttribute clientKeysLenAttribute = new ProtocolAttribute(
                ProtocolAttribute.ATTR_CLIENT_KEYS_LEN.id);
            if (encryptor instanceof ChaCha20_encoder)
            {
                clientKeysLenAttribute.value = new Integer(
                    ChaCha20_encoder.ENCRYPTION_KEY_LEN);
            }
            else if (encryptor instanceof RC4_encoder)
            {
                clientKeysLenAttribute.value = new Integer(
                    RC4_encoder.ENCRYPTION_KEY_LEN);
            }
            else
            {
                throw new IOException("Unknown encryption class");
            }

            clientKeysLenAttribute.binaryLength = 4;

            // Message size and attribute buffer size are the same sum written twice: 6, password +
            // 6, send key + 6, receive key + 2, key length, snapshot + 2. With a 256-byte
            // password, 256-byte keys, length 4 and no snapshot: 6 + 262 + 262 + 258 + 4 = 792.
            // Both copies must change together.
            to_database.writeInt(6
                + ((null != attr) ? (attr.binaryLength + 6) : 0)
                + (clientSendKeyAttribute.binaryLength + 6)
                + (clientRecvKeyAttribute.binaryLength + 2)
                + clientKeysLenAttribute.binaryLength
                + ((null != snapshotTransactionsAttribute) ? (snapshotTransactionsAttribute.binaryLength + 2) : 0));
            to_database.write(Protocol.CMD_SET_ATTRIBUTES); // (mode)

            to_database.writeInt(getNextSerialNumber()); // serial number
            // Attribute count: the three key attributes plus the password and snapshot attributes
            // when present.
            to_database.writeInt(3 + ((null != attr) ? 1 : 0)
                + ((null != snapshotTransactionsAttribute) ? 1 : 0));
            to_database.writeInt(6
                + ((null != attr) ? (attr.binaryLength + 6) : 0)
                + (clientSendKeyAttribute.binaryLength + 6)
                + (clientRecvKeyAttribute.binaryLength + 2)
                + clientKeysLenAttribute.binaryLength
                + ((null != snapshotTransactionsAttribute) ? (snapshotTransactionsAttribute.binaryLength + 2) : 0)); // attrBufferSize
            // A literal 0 follows the sizes; the attributes come next in the order snapshot,
            // password, send key, receive key, key length.
            to_database.writeInt(0);

            if (null != snapshotTransactionsAttribute)
            {
                to_database.writeAttribute(snapshotTransactionsAttribute);
            }

            if (null != attr)
            {
                to_database.writeAttribute(attr);
            }

            to_database.writeAttribute(clientSendKeyAttribute);
            to_database.writeAttribute(clientRecvKeyAttribute);
            to_database.writeAttribute(clientKeysLenAttribute);
        }
        else
        {
            // Without stream keys only password and snapshot are counted: a 256-byte password and
            // the 1-byte snapshot flag give 262 + 3 = 265 bytes and count 2; with neither the
            // message has size 0 and count 0.
            to_database.writeInt(((null != attr) ? (attr.binaryLength + 6) : 0)
                + ((null != snapshotTransactionsAttribute) ? (snapshotTransactionsAttribute.binaryLength + 2) : 0));

            to_database.write(Protocol.CMD_SET_ATTRIBUTES);
            to_database.writeInt(getNextSerialNumber()); // serial number
            to_database
                .writeInt((null != attr ? 1 : 0) + (null != snapshotTransactionsAttribute ? 1 : 0));
            to_database.writeInt(((null != attr) ? (attr.binaryLength + 6) : 0)
                + ((null != snapshotTransactionsAttribute) ? (snapshotTransactionsAttribute.binaryLength + 2) : 0)); // attrBufferSize
            to_database.writeInt(0);

            if (null != snapshotTransactionsAttribute)
            {
                to_database.writeAttribute(snapshotTransactionsAttribute);
            }

            if (null != attr)
            {
                to_database.writeAttribute(attr);
            }
        }

        // Done writing
        to_database.flush();

        log("connectAndLogin - read answer");

        // The answer to the attributes message is read without a timeout.
        lastHeader = new Header((EXAConnection) this, debug,
            getNextSerialNumber());
        ((EncryptedInputStream) from_database).SetMemoryStream(lastHeader
            .read_from(from_database, null, 0));

        // Defaults only on a fresh login; a reconnect keeps the previous session formats.
        if (reconnecting == false)
        {
            // set default values
            dateFormat = "YYYY-MM-DD";
            timestampFormat = "YYYY-MM-DD HH:MI:SS.FF3";
            numericCharacters = ".,";
        }

        attributes = lastHeader.getAttributes();
        this.updateSessionAttributes(attributes);
        sysSchema = SYSSCHEMA_NEW;

        try
        {
            if (lastHeader.getSize() > 0)
            {
                buffer = new byte[lastHeader.getSize()];
                from_database.read(buffer);
                EXAResult[] resultList = this.processMessageBody(buffer);
                if (resultList != null)
                {
                    for (int i = 0; i < resultList.length; i++)
                    {
                        if (resultList[i] instanceof EXASQLException)
                        {
                            throw ExceptionFactory.createSQLException((EXASQLException)resultList[i], (EXAConnection) this);
                        }
                    }
                }
            }

        }
        catch (RollbackException re)
        {
            // From protocol 12 a rollback result still completes the setup: stream encryption is
            // switched on and attributes refreshed before the exception goes up.
            if (getActiveProtocolVersion() >= 12)
            {
                if (encryptionEnabled && !(csocket instanceof SSLSocket))
                {
                    to_database.SetEncryptor(encryptor);
                    ((EncryptedInputStream) from_database).SetEncryptor(encryptor);
                }

                this.getAttributes();
                this.updateSessionAttributes(attributes);
            }
            throw re;
        }

        // from now on the streams are encrypted
        if (encryptionEnabled && !(csocket instanceof SSLSocket))
        {
            // The keys reached the server in the message just answered, so both streams switch to
            // encrypted transfer only now, after that answer was read.
            to_database.SetEncryptor(encryptor);
            ((EncryptedInputStream) from_database).SetEncryptor(encryptor);
        }

        // time to query server for information
        this.getAttributes();
        this.updateSessionAttributes(attributes);

        // This must happen after getAttributes()
        if ((false != snapshotTransactions)
            && getActiveProtocolVersion() < 14)
            SetSnapshotTransactions(snapshotTransactions);

        // servers that require legacy encryption: close and reconnect with it
        if (useLegacyEncryption != true && MustUseLegacyEncryption()) {
            // For releases that need the legacy scheme the flag and property are set
            // (setDefaultAttributes re-reads the property), the connection is closed, the close
            // flags reset, and the login runs again; the set flag keeps the retry from repeating.
            useLegacyEncryption = true;
            connectionParam.setProperty("legacyencryption", "1");
            close();
            wasDisconnected = false;
            reconnectCount = 0;
            this.connectAndLogin(reconnecting, exaServer, exaPort, otherAttributes);
            return;
        }
    }

    public boolean usingSSLSocket()
    {
        return csocket instanceof SSLSocket;
    }

    private String toHexStr(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++)
        {
            // Two lowercase hex digits per byte, negative bytes taken as unsigned: {10, -1} gives
            // "0aff".
            sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }

    public synchronized void setSchema(String schema) throws SQLException
    {
        log("EXAConnection.setSchema(" + schema + ") protocolVersion="
            + getActiveProtocolVersion());
        CheckDisconnected();

        // From protocol 14 a non-null schema is set through ATTR_CURRENT_SCHEMA; a null schema
        // always takes the command path and closes the schema.
        if (getActiveProtocolVersion() >= 14 && null != schema)
        {
            // use protocol attribute to set schema
            ProtocolAttribute argsSchema[] = new ProtocolAttribute[1];
            ProtocolAttribute clmSchema = new ProtocolAttribute(
                ProtocolAttribute.ATTR_CURRENT_SCHEMA.id);
            clmSchema.value = schema;
            argsSchema[0] = clmSchema;

            try
            {
                this.setAttributes(argsSchema);
            }
            catch (IOException e)
            {
                log("EXAConnection.setSchema(): caught IOException: " + e);
                // An I/O error while setting the attribute counts as a lost connection.
                throw new ConnectionLost(e.toString(), this.getSessionID());
            }
            catch (SQLException e)
            {
                log("EXAConnection.setSchema(): caught SQLException: " + e);
                throw e; // just tunnel it
            }
        }
        else
        {   // old code path prior to protocol v14
            String sSchemaCmd = null;

            // Older path: the command "open schema S", or "close schema" for null, executed as a
            // statement.
            sSchemaCmd = (schema == null) ? "close schema" : "open schema "
                + schema;

            ExecutionStatus executionStatus = new ExecutionStatus();
            EXAResult[] res;

            // send the command
            try
            {
                res = connection.communication_resultset(sSchemaCmd
                    .getBytes((this.connection).getEncoding()),
                    Protocol.CMD_EXECUTE, executionStatus, null);
            }
            catch (UnsupportedEncodingException use)
            {
                use.printStackTrace();
                throw new SQLException(use.getMessage());
            }

            if (res != null && res.length > 0)
            {
                if (res[0] instanceof EXASQLException)
                {
                    throw ((EXASQLException) res[0])
                        .getSQLExceptionIntern(this.connection);
                }
            }
        }
        // The schema is read back from the server afterwards, so currentSchema and the listeners
        // follow the server's answer, not the argument.
        this.getSchema(); // reload the current schema from the server
    }

    public synchronized String getSchema() throws SQLException
    {
        log("EXAConnection.getSchema()");
        CheckDisconnected();

        try
        {
            // getAttributes updates currentSchema from the answer header; the stored value is then
            // returned.
            this.getAttributes();
        }
        catch (IOException e)
        {
            throw new SQLException(e.getMessage(), "HY000");
        }

        log("EXAConnection.getSchema() returns " + getCurrentSchema());
        return getCurrentSchema();
    }

    protected int getNextSerialNumber()
    {
        return (lastSerialNumber++);
    }

    public final synchronized byte[] communication(byte[] cmd, byte mode,
            ExecutionStatus executionStatus, ProtocolAttribute attrList[])
            throws SQLException
    {
        this.executionMode = mode; // to resolve relative dateformats
        // A null command is sent with size -1, so no header is written and only an answer is read.
        byte[] results = communication(cmd, cmd == null ? -1 : cmd.length,
            mode, 0, executionStatus, attrList);

        if (executionStatus.cancelInitiated())
        {   // after a cancel the rest of the answer has to be read
            results = communication((byte[]) null, 0, Protocol.CMD_ABORT_QUERY, 0,
                executionStatus, attrList);
        }
        return results;
    }

    /**
     * Implement a single server communication.
     *
     * @param tmpOutMessage
     * @return the answer of the server
     * @throws IOException
     * @throws SQLException
     */
    private final synchronized InMessage _communication(
            OutMessage tmpOutMessage) throws IOException, SQLException
    {   // write 'outMessage' to outstream, get server answer from 'from_database'
        // Writes the message without clearing it and reads the complete answer into an InMessage.
        tmpOutMessage.write_to_and_no_clean(to_database, (EXAConnection) this);
        InMessage res = new InMessage(debug, from_database, (EXAConnection) this);
        return (res);
    }

    private final synchronized InMessage communication(
            OutMessage tmpOutMessage) throws IOException, SQLException
    {   // called when we have an outMessage generated outside
        // The message is kept in the field while handle runs the operation; the anonymous op
        // stores its answer in tmpInMessage, which is returned.
        this.tmpOutMessage = tmpOutMessage;
        this.tmpOutMessage.flush();

        handle(new RecoverableOperation()
              {
                  public void op() throws IOException, SQLException
                  {
                      tmpInMessage = _communication(tmpOutMessage);
                  }
              });
        return (tmpInMessage);
    }

    protected final synchronized EXAResult[] communication_resultset(
        byte[] cmd, byte mode, ExecutionStatus executionStatus,
        ProtocolAttribute attrList[]) throws SQLException
    {
        this.executionMode = mode;
        // Used only in the log lines; the sent size is derived again below, 0 for a null command.
        int nBytes = (null != cmd) ? cmd.length : 0;
        try
        {
            log("start communication_resultset(nBytes: " + nBytes
                + ", mode: " + mode + ")");
            byte[] results = communication(cmd, (cmd != null) ? cmd.length
                : 0, mode, 0, executionStatus, attrList);
            if (executionStatus.cancelInitiated())
            {
                results = communication((byte[]) null, 0, Protocol.CMD_ABORT_QUERY, 0,
                    executionStatus, attrList);
            }
            // Results are decoded with the count from lastHeader, which the communication call
            // just set to the answer header.
            return readResults(results, lastHeader.getNumberOfResults());
        }
        catch (IOException ioe)
        {
            log(ioe);
            // An I/O failure while decoding becomes ConnectionLost.
            throw new ConnectionLost(ioe.toString(), getSessionID());
        }
        finally
        {
            log("end communication_resultset(nBytes: " + nBytes
                + ", mode: " + mode + ")");
        }
    }

    private EXAResult[] processMessageBody(byte[] body) throws IOException,
        SQLException
    {
        // Used during login; unlike readSingleResult it knows only error, row count and result set
        // results and rejects any other type with an IOException.
        if (body == null)
        {
            return null;
        }
        EXAInputStream currentBytes = new EXAInputStream(body,
            (EXAConnection) this);
        int numResults = lastHeader.getNumberOfResults();
        EXAResult[] results = new EXAResult[numResults];
        for (int i = 0; i < numResults; i++)
        {
            switch (currentBytes.readByte())
            {
            case Protocol.R_Exception:
                results[i] = new EXASQLException(currentBytes, debug);
                break;
            case Protocol.R_RowCount:
                results[i] = new EXARowCount(currentBytes, debug);
                break;
            case Protocol.R_ResultSet:
                results[i] = dialectFactory.createResultSet(currentBytes,
                    (EXAConnection) this, debug);
                break;
            default:
                throw new IOException();
            }
        }
        return results;
    }

    public final synchronized EXAResult[] communication_vector(Vector cmds,
        byte mode, ExecutionStatus executionStatus,
        ProtocolAttribute attrList[]) throws SQLException
    {
        this.executionMode = mode;
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            EXAOutputStream buffer = new EXAOutputStream(buf,
                (EXAConnection) this);
            // Batch layout: count, then each command string; an empty batch sends a header with no
            // body.
            buffer.writeInt(cmds.size());
            for (int i = 0; i < cmds.size(); i++)
            {
                buffer.writeString((String) cmds.elementAt(i));
            }
            buffer.flush();
            EXAResult[] results;
            if (cmds.size() > 0)
            {
                results = communication_resultset(buf.toByteArray(), mode,
                    executionStatus, attrList);
            }
            else
            {
                results = communication_resultset(null, mode,
                    executionStatus, attrList);
            }
            return results;
        }
        catch (IOException ioe)
        {
            log(ioe);
            throw new ConnectionLost(ioe.toString(), getSessionID());
        }
    }

    /**
     * Decodes one result by its leading type byte; besides errors, row counts and result sets it
     * also knows handles and still-executing markers.
     */
    private EXAResult readSingleResult(EXAInputStream currentBytes)
        throws IOException, SQLException
    {
        byte resultType = currentBytes.readByte();
        EXAResult result;
        switch (resultType)
        {
        case Protocol.R_Exception:
            result = new EXASQLException(currentBytes, debug);
            break;
        case Protocol.R_RowCount:
            result = new EXARowCount(currentBytes, debug);
            break;
        case Protocol.R_ResultSet:
            result = dialectFactory.createResultSet(currentBytes,
                (EXAConnection) this, debug);
            // a handle of -4 means the query did not produce a result set
            if (Protocol.INVALID_RESULTSET == ((EXAResultSet) result).GetHandle())
            {
                // Replaced by an error result, so callers get an exception instead of an unusable
                // result set.
                result = new EXASQLException("HY000",
                    Translator.Query_did_not_return_a_result_set(), debug);
            }
            break;
        case Protocol.R_Handle:
            result = new EXAHandle(currentBytes, debug);
            break;
        case Protocol.R_StillExecuting:
            result = new EXAStillExecuting(currentBytes, debug);
            break;
        default:
            // Unknown result types are protocol errors naming the type byte and the session id.
            throw new ProtocolException(
                Translator.Server_returned_unknow_type_of_result()
                    + " (Type: " + resultType + ", SessionID: "
                    + getSessionID() + ")");
        }
        return result;
    }

    private EXAResult[] readResults(byte[] body, int numResults)
        throws IOException, SQLException, ProtocolException
    {
        if (body == null)
        {
            return null;
        }
        // A null body gives null, not an empty array.
        return readResults(new EXAInputStream(body, (EXAConnection) this),
            numResults);
    }

    private EXAResult[] readResults(EXAInputStream currentBytes,
        int numResults) throws IOException, SQLException
    {
        EXAResult[] results = null;
        log(numResults + " results in message");
        // A count of 0 or less also gives null.
        if (numResults > 0)
        {
            results = new EXAResult[numResults];
            for (int i = 0; i < numResults; i++)
            {
                results[i] = readSingleResult(currentBytes);
            }
        }
        return results;
    }

    private void checkResults(InMessage message) throws ProtocolException,
        IOException, SQLException
    {
        // Decodes every result of the message and throws the first error; other results are
        // discarded.
        EXAResult[] results = readResults(message.getStream(), message
            .getHeader().getNumberOfResults());
        if (results != null)
        {
            for (int i = 0; i < results.length; i++)
            {
                if (results[i] instanceof EXASQLException)
                {
                    throw ((EXASQLException) results[i])
                        .getSQLExceptionIntern(connection);
                }
            }
        }
    }

    /**
     * Sends a header and command and reads the answer, skipping packets that
     * only report that the command is still executing.
     */
    private class CommOp implements RecoverableOperation
    {
        /**
         * Filled by communication before handle runs op; h is the request header and, after op,
         * the answer header.
         */
        protected Header h;
        protected byte[] cmd;
        protected byte[] res;
        /**
         * Passed to every header read; 0 for most requests.
         */
        protected int responseTimeout = 0;
        ExecutionStatus execStatus = null;

        protected CommOp()
        {
            h = null;
            cmd = null;
            res = null;
        }

        public void op() throws IOException, SQLException
        {
            boolean brk = false;

            // A null header means only the raw command bytes, if any, are written.
            if (h != null)
            {
                h.write_to(to_database);
            }

            if (cmd != null)
            {
                to_database.write(cmd, 0, cmd.length);
            }

            to_database.flush();

            // The answer header starts as a copy of the request header and is filled by read_from.
            Header rmsg_header = new Header(h);
            try
            {
                do
                {
                    // abort here if we want to cancel
                    if ((null != execStatus) && execStatus.mustCancel())
                    {
                        // A requested cancel stops reading and leaves res null; the caller's abort
                        // request then reads the rest.
                        this.res = null;
                        return;
                    }

                    ((EncryptedInputStream) from_database).SetMemoryStream(rmsg_header
                        .read_from(from_database, execStatus, responseTimeout));

                    // Every answer header, interim ones included, updates session state before its
                    // body is read.
                    updateSessionAttributes(rmsg_header.getAttributes());
                    res = readMessageBody(rmsg_header);

                    // Protocols up to 8 have no interim packets, so one answer ends the loop.
                    if (getActiveProtocolVersion() <= 8)
                    {
                        brk = true;
                    }
                    else if ((null != res) && (Protocol.R_StillExecuting == res[0])
                        && (false == commandWasEnterParallel))
                    { // still executing: read the status and loop again
                        // In a still-executing packet the bytes after the first five are read as
                        // UTF-8 status text.
                        byte[] query = new byte[res.length - 5];
                        String rst = null;
                        System.arraycopy(res, 5, query, 0, query.length);
                        try
                        {
                            rst = new String(query, StandardCharsets.UTF_8);

                            if (rst.toUpperCase(Locale.ENGLISH)
                                .contains("<status>EXECUTING</status>"
                                    .toUpperCase()))
                            {
                                connectionStatus = ConnectionStatus.EXECUTING;
                            }
                            if (rst.toUpperCase(Locale.ENGLISH)
                                .contains("<status>QUEUED</status>"
                                    .toUpperCase()))
                            {
                                connectionStatus = ConnectionStatus.QUEUED;
                            }
                            // A queued command that was canceled drops the socket with
                            // closeAbort(false) and returns no answer; an executing one keeps
                            // waiting for the next packet.
                            if (connectionStatus
                                .equals(ConnectionStatus.QUEUED)
                                && true == execStatus.isCanceled())
                            {
                                // a queued command that is canceled frees
                                // the socket
                                res = null;
                                closeAbort(false);
                                return;
                            }
                        }
                        catch (Exception ex)
                        {
                            // Errors while reading the status are ignored and the loop reads the
                            // next packet.
                            rst = ConnectionStatus.UNKNOWN;
                        }
                    }
                    else
                    { // normal packet, without any follow up
                        brk = true;
                    }
                }
                while (brk == false);
            }
            finally
            {
                // The request header takes the answer's serial number on every path; after a
                // normal end h becomes the answer header for the caller.
                h.setSerialNumber(rmsg_header.getSerialNumber());
            }

            h = rmsg_header;
        }
    }

    /**
     * Core request path behind the other overloads: builds the header, runs CommOp through handle
     * and returns the answer body, null for an empty body or a cancel.
     */
    protected synchronized byte[] communication(byte[] cmd, int nBytes,
            byte mode, int responseTimeout, ExecutionStatus execStatus,
            ProtocolAttribute attrList[]) throws SQLException
    {
        this.executionMode = mode; // to resolve relative dateformats

        try
        {
            final CommOp comm = new CommOp();
            comm.execStatus = execStatus;

            comm.responseTimeout = responseTimeout;
            // a negative size sends no header
            if (nBytes < 0)
            {
                // Negative sizes send no header; the command, if any, is written raw.
                comm.h = null;
            }
            else
            {
                // Each request header gets the next serial number, the extra attributes, the body
                // size and mode; the result count starts at 0.
                comm.h = new Header((EXAConnection) this, debug,
                    getNextSerialNumber());

                // Add the additional attributes
                if (null != attrList)
                {
                    for (int i = 0; i < attrList.length; i++)
                    {
                        comm.h.addAttribute(attrList[i]);
                    }
                }

                comm.h.setSize(nBytes);

                comm.h.setMode(mode);
                comm.h.setNumberOfResults(0);
            }

            comm.cmd = cmd;

            // After handle runs the operation, lastHeader becomes the answer header, which result
            // decoding relies on.
            handle(comm);

            this.lastHeader = comm.h;
            return (comm.res);
        }
        catch (IOException ioe)
        {
            log(ioe.toString());
            throw new ConnectionLost(ioe.toString(), this.getSessionID());
        }
    }

    private byte[] readMessageBody(Header header)
        throws ConnectionException, IOException, ConnectionLost
    {
        int nBytesLeft;
        int nStart;
        byte[] res = null;
        int nRead;

        nBytesLeft = nStart = 0;
        nBytesLeft = header.getSize();

        // Reads until the whole body declared in the header has arrived; for a 100-byte body,
        // reads of 60 and 40 bytes fill it.
        if (nBytesLeft > 0)
        { // body is non-empty
            res = new byte[header.getSize()];
            while (nBytesLeft > 0)
            {
                try
                {
                    nRead = from_database.read(res, nStart,
                        nBytesLeft); // need to read fully
                    // End of stream before the body is complete counts as a lost connection.
                    if (nRead < 0)
                    {
                        throw new ConnectionLost(
                            Translator.Failed_to_read_from_server(),
                            this.getSessionID());
                    }
                }
                catch (InterruptedIOException ioe)
                {
                    // A read timeout (SocketTimeoutException is an InterruptedIOException) only
                    // adds the bytes it moved, and the loop waits again.
                    nRead = ioe.bytesTransferred;
                }

                nStart += nRead;
                nBytesLeft -= nRead;
            }
        }

        return (res);
    }

    /**
     * Roll back a transaction. Same as above for commit, except for rollback of
     * course.
     */
    public synchronized void rollback() throws SQLException
    {
        log("rollback", 1);
        CheckDisconnected();

        log("createStatement to execute rollback");
        Statement st = this.createStatement();
        // Like commit, sent as a statement whatever the auto-commit mode.
        st.executeUpdate("/*EXAConnection.rollback()*/ rollback;");
        st.close();
    }

    /**
     * Set auto-commit mode.
     */
    public synchronized void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        log("EXAConnection.setAutoCommit(" + autoCommit + ")");
        CheckDisconnected();

        ProtocolAttribute argsAutocommit[] = new ProtocolAttribute[1];
        ProtocolAttribute clmAutoCommit = new ProtocolAttribute(
            ProtocolAttribute.ATTR_AUTOCOMMIT.id);
        clmAutoCommit.value = new Boolean(autoCommit);
        argsAutocommit[0] = clmAutoCommit;

        try
        {
            this.setAttributes(argsAutocommit);
            // Stored in the properties only after the server accepted it, so getAutoCommit and
            // later logins use the new value.
            connectionParam.put("autocommit", autoCommit ? "1" : "0");
        }
        catch (IOException e)
        {
            log("EXAConnection.setAutoCommit(): caught exception: " + e);
            throw new ConnectionLost(Translator.Failed_to_set_autocommit_mode_to()
                + e.toString(), this.getSessionID());
        }
    }

    public synchronized void setClientName(String strClientname)
        throws SQLException
    {
        log("EXAConnection.setClientName(" + strClientname + ")");

        CheckDisconnected();

        ProtocolAttribute argsClientName[] = new ProtocolAttribute[1];
        ProtocolAttribute clmClientname = new ProtocolAttribute(
            ProtocolAttribute.ATTR_CLIENTNAME.id);
        clmClientname.value = strClientname;
        argsClientName[0] = clmClientname;

        try
        {
            // Sent as ATTR_CLIENTNAME; the local clientInfo is not touched here.
            this.setAttributes(argsClientName);
        }
        catch (IOException e)
        {
            log("EXAConnection.setClientName(): caught exception: " + e);
            throw new ConnectionLost("Failed to set the client name in the server: " + e.toString(), this.getSessionID());
        }
    }

    /**
     * Enable/Disable use of snapshot transactions.
     */
    public synchronized void SetSnapshotTransactions(boolean enable)
        throws SQLException
    {
        log("EXAConnection.useSnpashotTransaction(" + enable + ")");

        CheckDisconnected();

        // From protocol 12 the setting is sent; below that the call only logs. The local flag
        // changes only when a header reports ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.
        if (getActiveProtocolVersion() >= 12)
        {
            ProtocolAttribute argsSnapshotTransactions[] = new ProtocolAttribute[1];
            ProtocolAttribute clmSnapshotTransactions = new ProtocolAttribute(
                ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id);
            clmSnapshotTransactions.value = new Boolean(enable);
            argsSnapshotTransactions[0] = clmSnapshotTransactions;

            try
            {
                this.setAttributes(argsSnapshotTransactions);
            }
            catch (IOException e)
            {
                log("EXAConnection.useSnpashotTransaction(): caught exception: "
                    + e);
                throw new ConnectionLost(Translator.Failed_to_set_use_snapshot_transactions_to()
                    + e.toString(), this.getSessionID());
            }
        }
        else
        {
            log("Attribute ATTR_SNAPSHOT_TRANSACTIONS_ENABLED not implemented for protocol V"
                + getActiveProtocolVersion());
        }
    }

    /**
     * Enable/disable feedback on lengthy fetch operations
     */
    public synchronized void setFeedbackInterval(int feedback_interval)
        throws SQLException
    {
        log("EXAConnection.setFeedbackInterval(" + feedback_interval + ")");

        CheckDisconnected();

        // Below protocol 9 the call fails; otherwise the field is updated before sending, so it
        // keeps the new value even when the send fails.
        if (getActiveProtocolVersion() < 9)
        {
            // protocol does not support this
            throw new SQLException(Translator.Failed_to_set_feedback_interval_to()
                + feedback_interval
                + ". Active protocol version: "
                + getActiveProtocolVersion());
        }
        else
        {
            this.feedbackInterval = feedback_interval;
        }

        ProtocolAttribute argsFeedbackInterval[] = new ProtocolAttribute[1];
        ProtocolAttribute clmFeedbackInterval = new ProtocolAttribute(
            ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id);
        clmFeedbackInterval.value = new Integer(feedback_interval);
        argsFeedbackInterval[0] = clmFeedbackInterval;

        try
        {
            this.setAttributes(argsFeedbackInterval);
        }
        catch (IOException e)
        {
            log("EXAConnection.setFeedbackInterval(): caught exception: " + e);
            throw new ConnectionLost(Translator.Failed_to_set_feedback_interval_to() + feedback_interval + ". "
                + e.toString(), this.getSessionID());
        }
    }

    /**
     * get Feedback interval from class private field
     */
    public int getFeedbackInterval()
    {
        // -1 stands for not set and reports the static default of 30.
        if (feedbackInterval == -1)
        {
            // value not set yet, use the default
            return AbstractEXAConnection.defaultFeedbackInterval;
        }
        else
        {
            return (this.feedbackInterval);
        }
    }

    public boolean getSnapshotTransactionsEnabled()
    {
        return snapshotTransactions;
    }

    /*
     * get last execution mode
     */
    public int getExecutionMode()
    {
        return executionMode;
    }

    /**
     * The catalog cannot be changed; only the current catalog is accepted,
     * for all other names an exception is thrown.
     */
    public synchronized void setCatalog(String catalog) throws SQLException
    {
        log("setCatalog(" + catalog + ")", 1);
        CheckDisconnected();

        // Only the current catalog is accepted, compared ignoring case; nothing changes either
        // way.
        if (!currentCatalog.equalsIgnoreCase(catalog))
        {
            throw new SQLException(
                Translator.No_such_catalog() + catalog);
        }
    }

    /**
     * no read-only so simply ignore the call
     */
    public synchronized void setReadOnly(boolean arg0) throws SQLException
    {
        log("setReadOnly(" + arg0 + ")", 0);
    }

    /**
     * simply set transaction isolation mode.
     */
    public void setTransactionIsolation(int arg0) throws SQLException
    {
        // Stored only; nothing is sent to the server.
        transactionIsolation = arg0;
    }

    /**
     * simply set the type mapping
     */
    public void setTypeMap(Map arg0) throws SQLException
    {
        log("setTypeMap(" + arg0 + ")", 0);
        typeMap = arg0;
    }

    public synchronized void setQueryTimeout(int querytimeout)
        throws SQLException
    {
        log("EXAConnection.setQueryTimeout(" + querytimeout + ")");

        CheckDisconnected();

        ProtocolAttribute argsQueryTimeout[] = new ProtocolAttribute[1];
        ProtocolAttribute clmQueryTimeout = new ProtocolAttribute(
            ProtocolAttribute.ATTR_QUERY_TIMEOUT.id);
        clmQueryTimeout.value = new Integer(querytimeout);
        argsQueryTimeout[0] = clmQueryTimeout;

        try
        {
            this.setAttributes(argsQueryTimeout);
        }
        catch (IOException ioe)
        {
            log("EXAConnection.setQueryTimeout(" + querytimeout
                + "): caught IOException: " + ioe.toString());
            throw new SQLException(ioe.toString());
        }
        catch (SQLException x)
        {
            log("EXAConnection.setQueryTimeout(" + querytimeout
                + "): caught SQLException: " + x.toString());
            throw x;
        }
        // The local value changes only after the server accepted the attribute.
        queryTimeout = querytimeout;
    }

    public int getQueryTimeout()
    {
        return queryTimeout;
    }

    /**
     * Asks the server for the IP addresses of the cluster nodes.
     */
    public synchronized String[] getClusterNodes() throws IOException,
        SQLException
    {

        log("getClusterNodes()");

        CheckDisconnected();

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        EXAOutputStream buffer = new EXAOutputStream(buf,
            (EXAConnection) this);
        String hostName;

        // the ip address this connection uses
        hostName = exaServer.getHostAddress();
        // Request body: this connection's server address as a string.
        buffer.writeString(hostName);
        buffer.flush();

        log("    sending IP: " + hostName);

        // send request to server and receive list of IP addresses
        byte[] results = this.communication(buf.toByteArray(), buf.size(),
            Protocol.CMD_GET_HOSTS, 0, new ExecutionStatus(), null);

        EXAInputStream currentBytes = new EXAInputStream(results,
            (EXAConnection) this);

        int numResults = currentBytes.readInt();
        int available = (results != null) ? results.length : 0;
        // The count must lie between 0 and the answer's byte size; a 40-byte answer allows at most
        // 40 entries.
        if (numResults < 0 || numResults > available)
        {
            throw new IOException("Invalid number of cluster nodes: "
                + numResults);
        }
        String[] listIPs = new String[numResults];

        for (int i = 0; i < numResults; i++)
        {
            listIPs[i] = currentBytes.readString();
            log("EXA reports ip " + i + " of " + numResults + ": "
                + listIPs[i]);
        }

        return (listIPs);
    }

    public Vector getClusterNodesVector()
    {
        return clusterNodes;
    }

    protected DebugLog getDebug()
    {
        return debug;
    }

    protected int uploadJob(String jobName, byte command, Vector launch_strings,
        Vector destinations, String owner) throws SQLException, IOException
    {
        // Always refused; the four-argument form fills in the login user.
        throw new SQLException(Translator.Queueing_system_not_supported());
    }

    protected int uploadJob(String jobName, byte command, Vector launch_strings,
        Vector destinations) throws SQLException, IOException
    {
        return (uploadJob(jobName, command, launch_strings, destinations,
            this.user));
    }

    protected void setQueuePolicy(int policy) throws SQLException, IOException
    {
        throw new SQLException(Translator.Queueing_system_not_supported());
    }

    /**
     * killSession
     */
    public synchronized void killSession(long SessionID) throws SQLException
    {
        log("killSession(" + SessionID + ")", 0);

        CheckDisconnected();

        // Negative ids fail with SQLState 08003 before anything is sent.
        if (SessionID < 0) {
            throw ExceptionFactory.createSQLException(
                Translator.Invalid_process_number(), "08003", (EXAConnection) this);
        }

        ExecutionStatus execStatus = new ExecutionStatus();
        EXAResult[] result;
        byte[] sID;

        int check = 0;

        // session id as little endian, 8 bytes from protocol V8 on
        if (this.getActiveProtocolVersion() >= 8)
        {
            // Little-endian: from protocol 8 all 8 bytes, below only the low 4; id 0x0102 becomes
            // 02 01 00 00 followed by zeros.
            sID = new byte[8];
            for (int i = 0; i < 8; i++)
            {
                check = (int) (SessionID >>> (i * 8));
                sID[i] = (byte) check;
            }
        }
        else
        {
            sID = new byte[4];
            for (int i = 0; i < 4; i++)
            {
                check = (int) (SessionID >>> (i * 8));
                sID[i] = (byte) check;
            }
        }

        // Sent through the inherited connection field, which Connect set to this object.
        result = connection.communication_resultset(sID,
            Protocol.CMD_SESSION_KILL, execStatus, null);

        if ((result != null) && (result.length > 0))
        {
            if (result[0] instanceof EXASQLException)
            {
                throw ((EXASQLException) result[0])
                    .getSQLExceptionIntern(connection);
            }
        }
    }

    protected boolean isInVMUMode()
    {
        return (vmuMode);
    }

    /**
     * Splits a column list at commas outside double quotes and parentheses, after appending one
     * comma to close the last entry; "a INT, b DECIMAL(10,2)" gives "a INT" and " b
     * DECIMAL(10,2)". A null or empty input gives null.
     */
    private String[] ColSplitter(String complColSpecs) throws LoaderException
    {
        int colidx = 0;
        int countOpenPara = 0;
        String[] resCols = null;
        int lastColidx = 0;
        int countCols = 0;
        boolean withinQuotes = false;
        int cmdLen = 0;
        char[] buf;
        if ((null != complColSpecs) && (0 != complColSpecs.length()))
        {
            complColSpecs = complColSpecs + ",";
            cmdLen = complColSpecs.length();
            buf = new char[cmdLen];
            complColSpecs.getChars(0, cmdLen, buf, 0);
            // scan for column name or delimiter
            while (colidx < buf.length)
            {
                switch (buf[colidx])
                {
                case '"':
                    if (false == withinQuotes)
                    {
                        withinQuotes = true;
                    }
                    else
                    {
                        withinQuotes = false;
                    }
                    break;

                case '(':
                    if (false == withinQuotes)
                    {
                        countOpenPara++;
                    }
                    break;
                case ')':
                    if (false == withinQuotes)
                    {
                        countOpenPara--;
                    }
                    break;
                // a comma is a delimiter only outside quotes and parentheses
                case ',':
                    if ((0 == countOpenPara) && (false == withinQuotes))
                    {
                        // An entry shorter than 3 characters, as in "a,,b", counts as a missing
                        // description and names the column number.
                        int colLen = (colidx - lastColidx);
                        // check if column spec is non-empty
                        if (colLen < 3)
                        {
                            throw new LoaderException(
                                Translator.Sytax_error_missing_column_description_for_col()
                                    + (countCols + 1));
                        }
                        else
                        {
                            countCols++;
                            if (0 == countCols - 1)
                            {
                                resCols = new String[1];
                            }
                            else
                            {
                                // The result grows by one slot per entry, copying the earlier
                                // entries.
                                String[] tmp = new String[countCols];
                                for (int k = 0; k < countCols - 1; k++)
                                {
                                    tmp[k] = resCols[k];
                                }
                                resCols = tmp;
                            }
                            resCols[countCols - 1] = new String(buf,
                                lastColidx, colidx - lastColidx);

                            // store position of continuation in lastColidx
                            lastColidx = colidx + 1;
                        }
                    }
                    break;
                default:
                    break;
                }
                colidx++;
            } // while
            // When no delimiter was found, as with an unclosed quote or parenthesis, the whole
            // text, appended comma included, becomes the only entry.
            if ((0 == countCols) && (null == resCols))
            {
                resCols = new String[1];
                resCols[0] = new String(buf);
            }
        }
        return resCols;
    }

    /**
     * Get column name and datatype from column descriptions of the form
     * <i>colName colDatatype</i>.
     */
    private void GetCollsAndTypes(String[] colNames, String[] colTypes,
        String[] complColSpecs) throws LoaderException
    {
        // Fills colNames[i] and colTypes[i] for each spec; both arrays need at least as many slots
        // as specs and must start with nulls, because a non-null slot ends its scan.
        for (int i = 0; i < complColSpecs.length; i++)
        {
            char[] charSpec = new char[complColSpecs[i].length()];
            complColSpecs[i].getChars(0, complColSpecs[i].length(),
                charSpec, 0);

            // scan name
            int colIdx = 0;

            int startField = 0;
            boolean inQuotes = false;
            int parenCount = 0; // for datatype spec
            boolean typeStarted = false;
            boolean parenStarted = false;

            // typeStarted here means a name character was seen: spaces before it are skipped, the
            // first unquoted space after it ends the name; " b INT" gives "b".
            while ((colIdx < charSpec.length) && (null == colNames[i]))
            {
                switch (charSpec[colIdx])
                {
                case ' ':
                    if ((false == inQuotes) && (true == typeStarted))
                    {
                        // end of the column name
                        colNames[i] = new String(charSpec,
                            startField, colIdx - startField);
                        startField = colIdx + 1;
                    }
                    else if (false == typeStarted)
                    {
                        // consume spaces before the column name
                        startField++;
                    }
                    break;
                case '"':
                    if (false == inQuotes)
                    {
                        inQuotes = true;
                    }
                    else
                    {
                        inQuotes = false;
                    }
                    break;

                default:
                    typeStarted = true;
                    break;
                } // switch
                colIdx++;

            } // while

            // A spec without a space after the name, such as "abc", leaves the name unset and
            // fails.
            if (null == colNames[i])
            {
                throw new LoaderException(
                    Translator
                        .No_column_name_found_for_column() + (i + 1));
            }

            // now parse column type (datatype)
            startField = colIdx;

            typeStarted = false;

            while (colIdx < charSpec.length && null == colTypes[i])
            {
                switch (charSpec[colIdx])
                {
                case ' ':
                    // A space at depth 0 after the type began ends it, unless no parenthesis was
                    // seen yet and the next non-space character is "(", so "VARCHAR (20)" stays
                    // one type.
                    if ((0 == parenCount) && (true == typeStarted))
                    {
                        boolean verified = true;

                        // without parentheses so far the type ends here,
                        // unless a parenthesis follows
                        if (false == parenStarted)
                        {
                            verified = false;
                            int follow = 0;
                            while ((colIdx + follow < charSpec.length) && (charSpec[colIdx + follow] == ' '))
                            {
                                follow++;
                            }

                            if (colIdx + follow == charSpec.length)
                            {
                                verified = true;
                            }
                            else if (charSpec[colIdx + follow] != '(')
                            {
                                verified = true;
                            }
                        }
                        if (true == verified)
                        {
                            colTypes[i] = new String(charSpec,
                                startField, colIdx - startField);
                        }
                    }
                    else if (false == typeStarted)
                    { // we are before type name, consume spaces
                        startField++;
                    }
                    break;

                // A second "(" anywhere, as in "X(1)(2)", fails.
                case '(':
                    parenCount++;
                    if (parenStarted == true)
                    {
                        String msg = Translator
                            .To_many_parantheses_describing_datatype_for_col()
                            + (i + 1);
                        throw new LoaderException(msg);
                    }
                    else
                    {
                        parenStarted = true;
                    }
                    break;

                case ')':
                    parenCount--;
                    break;

                default:
                    typeStarted = true;
                    break;
                } // switch

                colIdx++;
            } // while

            // Unbalanced parentheses fail.
            if (0 != parenCount)
            {
                throw new LoaderException(
                    Translator
                        .Error_found_counting_parantheses_in_datatype_description_for_col()
                        + (i + 1));
            }

            // the type reaches to the end of the string
            if ((startField + 1 < colIdx) && (null == colTypes[i]))
            {
                // Trace "a INT": the name is "a", the type scan starts at index 2 and ends at 5,
                // so 3 < 5 and "INT" is taken.
                colTypes[i] = new String(charSpec, startField, colIdx
                    - startField);
            }

            if (null == colTypes[i])
            {
                throw new LoaderException(
                    Translator
                        .No_datataype_found_for_column() + (i + 1));
            }

            // check that there are no more words at the end of the string
            while (colIdx < charSpec.length)
            {
                switch (charSpec[colIdx])
                {
                case ' ':
                    colIdx++;
                    break;
                default:
                    // Any text after the type, as in "a INT NOT", fails.
                    throw new LoaderException((i + 1)
                        + Translator.Too_many_words_found());
                }
            }
        } // for
    }

    /**
     * Encloses a string in the quote character, doubling quote characters
     * inside it.
     */
    protected static String sqlQuote(String s, char quote)
    {
        // In the worst case every character is a quote, so 2 * length + 2 slots suffice; a'b with
        // quote ' becomes 'a''b'.
        char[] newS = new char[(s.length() << 1) + 2];
        int newSI = 0; // next char to write to

        newS[newSI++] = quote;

        int sLen = s.length();
        for (int i = 0; i < sLen; i++)
        {
            char toCpy = s.charAt(i);
            // double the quote character
            if (toCpy == quote)
                newS[newSI++] = toCpy;
            newS[newSI++] = toCpy;
        }

        newS[newSI++] = quote; // terminate it

        return (new String(newS, 0, newSI));
    }

    protected int compiledDriverVersion()
    {
        return (AbstractEXAConnection.defaultDriverProtocollVersion);
    }

    // return the port this object uses to connect to exasolution
    public int getEXAPort()
    {
        return exaPort;
    }

    public String getEXAServer()
    {
        // getHostString gives the name the address was created with, or its literal text, without
        // a reverse lookup.
        InetSocketAddress addr = new InetSocketAddress(exaServer, exaPort);
        return (addr.getHostString());
    }

    // return the user the driver uses to connect to exasolution
    protected String getUser()
    {
        // Kerberos logins report the Kerberos user instead of the login user.
        if (kerberosLogin && (kerberosUserName != null))
            return kerberosUserName;

        return (user);
    }

    protected String getURL()
    {
        String url = connectionParam.getProperty("url");

        return (url);
    }

    protected static DriverPropertyInfo[] getDefaultProperties()
    {
        // numProperties must equal the number of entries added below; a mismatch returns null
        // instead of a partly filled array.
        final int numProperties = 18;

        DriverPropertyInfo[] pi = new DriverPropertyInfo[numProperties];
        int iCurrentProperty = 0;

        pi[iCurrentProperty] = new DriverPropertyInfo("autocommit",
            "1");
        pi[iCurrentProperty].description = Translator.Auto_commit_0_disabled_1_enabled();
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("debug", "0");
        pi[iCurrentProperty].description = Translator.Set_to_1_to_activate_logging();
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("clientname",
            "Generic client");
        pi[iCurrentProperty].description = "Name of the client application.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("connecttimeout",
            String.valueOf(AbstractEXAConnection.defaultConnectTimeout));
        pi[iCurrentProperty].description = "A timeout in milli seconds that specifies the maximum time interval the driver will try to establish a connection on each node given in the connection string.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("encryption", "1");
        pi[iCurrentProperty].description = "Encrypted client server communication.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("fetchsize",
            Integer
                .toString(_defaultFetchSize));
        pi[iCurrentProperty].description = Translator.Default_fetch_size();
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo(
            "kerberosservicename", "fenrovik");
        pi[iCurrentProperty].description = "Kerberos service name.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("kerberoshostname",
            "");
        pi[iCurrentProperty].description = "Kerberos host name.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo(
            "kerberosusername", System.getProperty("user.name", ""));
        pi[iCurrentProperty].description = "Kerberos user name.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("kerberosrealm", "");
        pi[iCurrentProperty].description = "Kerberos REALM name.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("kerberosconfig", "");
        pi[iCurrentProperty].description = "Kerberos config file (krb5.conf).";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo(
            "kerberosgssconfig", "");
        pi[iCurrentProperty].description = "Kerberos config file (gss-jaas.conf).";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        // A null default means no value is set for that property.
        pi[iCurrentProperty] = new DriverPropertyInfo("schema", null);
        pi[iCurrentProperty].description = Translator.Name_of_initially_opened_schema();
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo(
            "snapshottransactions", null);
        pi[iCurrentProperty].description = "Enables snapshot transactions in the current session.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo(
            "superconnection", "0");
        pi[iCurrentProperty].description =
                "Enables the SuperConnection mode.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("logdir", "");
        pi[iCurrentProperty].description =
                "Directory name where to save the logfiles to.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("logintimeout", "0");
        pi[iCurrentProperty].description =
                "A timeout in seconds that specifies how long the driver will "
                        + "wait for the server until the answer package for a connect request "
                        + "arrives. This timeout has effect only after a socket connection to the"
                        + " server was already established.";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        pi[iCurrentProperty] = new DriverPropertyInfo("querytimeout",
            "0");
        pi[iCurrentProperty].description =
                "Query timeout, default is 0 (infinte).";
        pi[iCurrentProperty].required = false;
        iCurrentProperty++;

        if (numProperties != iCurrentProperty)
        {
            return null;
        }
        return pi;
    }

    /**
     * Sends the given attributes to the server and throws the exceptions
     * found in the server response.
     */
    protected synchronized void setAttributes(
                ProtocolAttribute attributes[])
        throws IOException, SQLException
    {
        log("setAttributes(), setting " + attributes.length
            + " attributes.");
        CheckDisconnected();

        // The message is kept in the shared tmpOutMessage field; each attribute goes into its
        // header.
        tmpOutMessage = new OutMessage(debug,
            (EXAConnection) this);
        tmpOutMessage.getHeader().setMode(Protocol.CMD_SET_ATTRIBUTES);

        for (int i = 0; i < attributes.length; i++)
        {
            tmpOutMessage.getHeader().addAttribute(attributes[i]);
        }

        tmpInMessage = communication(tmpOutMessage);
        // Throws the first error result; attributes in the answer header were already applied
        // while it was read.
        checkResults(tmpInMessage);
    }

    /**
     * Requests the session attributes from the server; they are read in
     * communication.
     */
    protected synchronized void getAttributes() throws SQLException,
        IOException
    {
        log("getAttributes()");

        CheckDisconnected();
        // A header without body; the answer header carries the attributes, which CommOp.op
        // applies.
        communication((byte[]) null, 0,
            Protocol.CMD_GET_ATTRIBUTES, 0, new ExecutionStatus(),
            null);

        log("getAttributes() numeric_characters=" + numericCharacters);
    }

    /**
     * Exchange the ticket with the server
     *
     * @param token -
     *            A byte array containing the client token
     * @return The token received from the server
     */
    public synchronized byte[] exchangeTicket(byte[] token)
        throws SQLException
    {
        log("exchangeTicket(nBytes=" + token.length + ")");
        CheckDisconnected();

        ProtocolAttribute argsTicket[] = new ProtocolAttribute[1];
        ProtocolAttribute clientToken = new ProtocolAttribute(
            ProtocolAttribute.ATTR_KERBEROS_TICKET.id);
        // Sent as ATTR_KERBEROS_TICKET; the reply's ATTR_KERBEROS_TOKEN lands in kerberosToken,
        // and the previous token is returned if the reply carries none.
        clientToken.value = token;
        argsTicket[0] = clientToken;

        try
        {
            this.setAttributes(argsTicket);
        }
        catch (IOException e)
        {
            log("exchangeTicket(): caught exception: " + e);
            throw new ConnectionLost(e.getMessage(), 0);
        }
        return kerberosToken;
    }

    /**
     * reconnect after an error.
     *
     * @throws SQLException
     *             if something goes wrong during reconnect
     */
    protected void reconnect() throws SQLException
    {
        log("reconnect()");

        // After close or abort, reconnect fails here at once.
        CheckDisconnected();

        // The old socket is dropped first, because connectAndLogin refuses to start while one
        // exists.
        closeAbort(false);

        if (reconnectCount++ < maxReconnects)
        {

            try
            { // wait somewhat before we try again
                // Waits 600 ms before the single retry.
                Thread.sleep(600);
            }
            catch (InterruptedException x)
            {
                throw new SQLException(x.toString());
            }

            try
            {
                // Reconnect login: the session id is sent instead of auto-commit, with no initial
                // schema and no metadata rebuild.
                setupConnection(true, null);

            }
            catch (ConnectionException x)
            {
                // A lost connection is passed on; any other connect error becomes ConnectFailed
                // naming the session id.
                if (x instanceof ConnectionLost)
                {
                    log("ConnectionLost exception: " + x);
                    closeSocket();

                    throw x;
                }
                else
                {
                    log("Exception: " + x);
                    closeSocket();
                    throw new ConnectFailed(
                        Translator
                            .Connection_was_lost_and_could_not_be_reestablished()
                            + " (SessionID: " + getSessionID() + ")");
                }
            }
            // Success re-arms the retry for the next loss.
            reconnectCount = 0;
            return;
        } // retry

        // With the retry already used, the socket is dropped and the loss is final.
        closeSocket();
        throw new ConnectFailed(
            Translator
                .Connection_was_lost_and_could_not_be_reestablished()
                + " (SessionID: " + getSessionID() + ")");
    }

    /**
     * Returns the compiled protocol version of the driver.
     **/
    protected static int getProtocolVersion()
    {
        return defaultDriverProtocollVersion;
    }

    void updateSessionAttributes(Vector attributes) throws SQLException
    {
        // Applies each attribute by id and ignores unknown ids. Values are cast to the type each
        // id carries (Long, Integer, Boolean, byte[] or text), so a mismatched type throws
        // ClassCastException.
        for (int i = 0; i < attributes.size(); i++)
        {
            ProtocolAttribute attr = (ProtocolAttribute) attributes
                .elementAt(i);
            if (attr.id == ProtocolAttribute.ATTR_SESSIONID.id)
            {
                this.sessionID = ((Long) (attr.value)).longValue();
                log("Session id received: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_CURRENT_SCHEMA.id)
            {
                if (attr.value != null)
                {
                    // Each schema attribute goes through changeCurrentSchema, which notifies
                    // listeners even when the name is unchanged.
                    changeCurrentSchema(attr.value != null ? attr.value
                        .toString() : null);
                    log("Current schema: " + attr.value.toString());
                }
                else
                {
                    changeCurrentSchema(null);
                    log("Current schema: <none>");
                }
            }
            else if (attr.id == ProtocolAttribute.ATTR_CURRENT_CATALOG.id)
            {
                if (attr.value != null)
                {
                    currentCatalog = attr.value.toString();
                    log("Current catalog: " + attr.value);
                }
                else
                {
                    currentCatalog = null;
                    log("Current catalog: <none>");
                }
            }
            else if (attr.id == ProtocolAttribute.ATTR_PROTOCOL_VERSION.id)
            {
                // A new protocol version takes effect at once for all later checks, including
                // those later in the same login.
                this.activeProtocolVersion = ((Integer) attr.value)
                    .intValue();
                log("Protocol version: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_DATA_MESSAGE_SIZE.id)
            {
                this.maxMessageSize = ((Long) attr.value).longValue();
                log("maxDataMessageSize: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_DATE_FORMAT.id)
            {
                // Null values fall back to fixed defaults here and below: date and timestamp
                // formats, "german" as language, ".," as numeric characters.
                this.dateFormat = attr.value != null ? attr.value
                        .toString() : "YYYY-MM-DD";
                log("NLS date format: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_DATETIME_FORMAT.id)
            {
                this.timestampFormat = attr.value != null ? attr.value
                        .toString() : "YYYY-MM-DD HH:MI:SS.FF3";
                log("NLS timestamp format: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_DATE_LANGUAGE.id)
            {
                this.dateLanguage = attr.value != null ? attr.value.toString()
                        : "german";
                log("NLS date language: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_NUMERIC_CHARACTERS.id)
            {
                this.numericCharacters = attr.value != null ? attr.value
                        .toString() : ".,";
                log("Numeric characters: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_PUBLIC_KEY.id)
            {
                // Key and phrase are logged as array references, not contents.
                publicKey = (byte[]) attr.value;
                log("Public Key: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_RANDOM_PHRASE.id)
            {
                randomPhrase = (byte[]) attr.value;
                log("Random phrase: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_DB_NAME.id)
            {
                databaseName = attr.value.toString();
                log("Database Name: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_PRODUCT_NAME.id)
            {
                databaseProductName = attr.value.toString();
                log("Database Product Name: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_RELEASE_VERSION.id)
            {
                databaseProductVersion = attr.value.toString();
                log("Database Product Version: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_QUERY_CACHE_ACCESS.id)
            {
                log("Query cache access: " + attr.value);
            }
            // Store the encryption required flag send by the server
            else if (attr.id == ProtocolAttribute.ATTR_ENCRYPTION_REQUIRED.id)
            {
                encryptionRequiredByServer = ((Boolean) attr.value)
                    .booleanValue();
                log("Encryption required: " + attr.value);
                // A server requiring encryption while it is switched off refuses the login here;
                // Connect then tries the next node.
                if (encryptionRequiredByServer == true
                    && encryptionEnabled == false)
                {
                    throw new ConnectRefused(
                        "Illegal encryption settings: server requires encryption but the user has turned encryption off. ");
                }
            }
            // set feedback interval
            else if (attr.id == ProtocolAttribute.ATTR_FEEDBACK_INTERVAL.id)
            {
                this.feedbackInterval = (((Integer) attr.value).intValue());
                log("Feedback interval: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_SNAPSHOT_TRANSACTIONS_ENABLED.id)
            {
                snapshotTransactions = (((Boolean) attr.value).booleanValue());
                log("Snapshot transactions enabled: " + attr.value);
            }
            else if (attr.id == ProtocolAttribute.ATTR_KERBEROS_TOKEN.id)
            {
                kerberosToken = ((byte[]) attr.value);
                log("kerberosToken recieved, bytes: " + kerberosToken.length);
            }
            // store the maxIdentifierLen into the connection
            else if (attr.id == ProtocolAttribute.ATTR_MAX_IDENTIFIER_LENGTH.id)
            {
                this.maxIdentifierLen = (((Integer) attr.value).intValue());
                log("Max identifier len: " + maxIdentifierLen);
            }
        }
    }

    public int getActiveProtocolVersion()
    {
        return (activeProtocolVersion);
    }

    public String getCurrentSchema() throws SQLException
    {
        return (currentSchema);
    }

    protected void changeCurrentSchema(String newSchemaName)
    {
        // Listeners get the old and the new name, for example null and "S" at the first schema
        // report.
        String oldSchemaName = currentSchema;
        currentSchema = newSchemaName;

        fireSchemaChanged(oldSchemaName, currentSchema);
    }

    public String getDateFormat()
    {
        return (dateFormat);
    }

    public String getTimestampFormat()
    {
        return (timestampFormat);
    }

    public String getDateLanguage()
    {
        return (dateLanguage);
    }

    public String getNumericCharacters()
    {
        return (numericCharacters);
    }

    protected static int getDateFormatWidth(String dateFormat)
    {
        if (dateFormat == null)
        {
            // Null means the 10-character default; otherwise the format's own length.
            return (10); // "YYYY-MM-DD"
        }
        else
        {
            return (dateFormat.length());
        }
    }

    protected static int getTimestampFormatWidth(String timestampFormat)
    {   // default timestamp format is "YYYY-MM-DD HH:MI:SS.FF3" (23 chars),
        // the character after FF changes the width
        int size = 23;

        // The width is the format length, with a digit after "FF" replacing the three-character
        // default: "YYYY-MM-DD HH:MI:SS.FF6" has 23 characters and gives 23 - 3 + 6 = 26; null
        // gives 23.
        if (timestampFormat == null)
        {
            size = 23;
        }
        else
        {

            char[] formatString = timestampFormat.toCharArray();
            size = formatString.length;
            int countF = 0;

            for (int i = 0; i < formatString.length; i++)
            {
                // count next chars after F or FF
                if (countF < 2)
                {
                    if ((formatString[i] == 'f') || (formatString[i] == 'F'))
                    {
                        countF++;
                    }
                    else
                    {
                        countF = 0;
                    }
                }
                else
                {
                    if ((formatString[i] >= 0) || (formatString[i] <= 9))
                    {
                        size = size - 3 + (formatString[i] - '0');
                    }
                    countF = 0;
                }
            }
        }
        return size;
    }

    public String getSysSchema()
    {
        return (this.sysSchema);
    }

    public long getSessionID()
    {
        return (sessionID);
    }

    public String getEncoding()
    {
        return (this.encoding);
    }

    /**
     * @return Database name as reported by the server
     */
    protected String GetDatabaseName()
    {
        return (databaseName);
    }

    /**
     * @return Product
     */
    protected String GetDatabaseProductName()
    {
        return (databaseProductName);
    }

    /**
     * @return Database Release Version
     */
    protected String GetDatabaseProductVersion()
    {
        return (databaseProductVersion);
    }

    private boolean MustUseLegacyEncryption()
    {
        String release = GetDatabaseProductVersion();

        // Releases 6.2.0 to 6.2.14 and 7.0.0 to 7.0.9 need legacy encryption. The first five
        // characters are compared, or six when longer: "6.2.3" and "6.2.14" match, "6.2.15" does
        // not.
        if (release.startsWith("6.2")) {
            String releaseCompareString = release.substring(0, 5);
            if (release.length() > 5) {
                releaseCompareString = release.substring(0, 6);
            }

            switch (releaseCompareString) {
                case "6.2.0": // 6.2.0 - 6.2.14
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
                default:
                    break;
            }
        } else if (release.startsWith("7.0")) {
            String releaseCompareString = release.substring(0, 5);
            if (release.length() > 5) {
                releaseCompareString = release.substring(0, 6);
            }

            switch (releaseCompareString) {
                case "7.0.0": // 7.0.0 - 7.0.9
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
                default:
                    break;
            }
        }

        // Any other release keeps the current encryption mode.
        return false;
    }
}
