/*
 * Base for classes that talk to the server for one connection. It supplies the string keys of
 * connection properties, default date, timestamp and numeric formats, and a reusable output buffer
 * for building messages. It also holds scratch fields for subclasses and a logger that prefixes
 * each line with the instance id and class name. handle() runs an operation and, after an IO or
 * connection failure, reconnects and runs it once more.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLWarning;

/*****************************************************************************
 *   ServerCommunication
 *
 *   This class provides the basic functions for server communication.
 ****************************************************************************/
public abstract class ServerCommunication
{

  //=== static variables ===========================================================================
  public static final String AUTOCOMMIT                 = "autocommit";
  public static final String FETCHSIZE                  = "fetchsize";
  public static final String SCHEMA                     = "schema";
  public static final String FINGERPRINT                = "fingerprint";
  public static final String CLIENT_NAME                = "clientname";
  public static final String CLIENT_VERSION             = "clientversion";
  public static final String LOGINTIMEOUT               = "logintimeout";
  public static final String CONNECTTIMEOUT             = "connecttimeout";
  public static final String ENCRYPTION                 = "encryption";
  public static final String QUERYTIMEOUT               = "querytimeout";
  public static final String SUPERCONNECTION            = "superconnection";
  public static final String FEEDBACKINTERVAL           = "feedbackinterval";
  public static final String SNAPSHOTTRANSACTIONS       = "snapshottransactions";
  /**
   * These three are format values, not property keys like the names around them.
   */
  public static final String DEFAULT_DATEFORMAT         = "YYYY-MM-DD";
  public static final String DEFAULT_TIMESTAMPFORMAT    = "YYYY-MM-DD HH:MI:SS.FF3";
  public static final String DEFAULT_NUMERIC_CHARACTERS = ".,";
  public static final String KERBEROS_SERVICE_NAME      = "kerberosservicename";
  public static final String KERBEROS_HOST_NAME         = "kerberoshostname";
  public static final String KERBEROS_REALM             = "kerberosrealm";
  public static final String KERBEROS_USER_NAME         = "kerberosusername";
  public static final String KERBEROS_CONFIG_FILE       = "kerberosconfig";
  public static final String KERBEROS_GSS_CONFIG_FILE   = "kerberosgssconfig";
  public static final String LOGIN_TYPE                 = "loginType";
  public static final String TESTCONNECTIONSTRINGONLY   = "TestConnectionStringOnly";
  public static final String CONNECTION_POOL_SIZE       = "connectionPoolSize";
  public static final String WORKER                     = "worker";
  public static final String WORKER_TOKEN               = "workertoken";
  public static final String METADATA_USE_SQL           = "metadataSQL";

  public static final String DEBUG                      = "debug";
  public static final String USER_ID                    = "user";
  public static final String PASSWORD                   = "password";
  public static final String LOG_DIR                    = "logdir";
  public static final String AUTH_METHOD                = "authmethod";
  public static final String VALIDATE_SERVER_CERTIFICATE= "validateservercertificate";
  public static final String USE_LEGACY_ENCRYPTION      = "legacyencryption";
  public static final String SOCKET_FACTORY             = "socketfactory";

  public static final String ENABLE_NUMERIC_TYPE_CONVERSION = "enablenumerictypeconversion";
  public static final String SOCKET_FACTORY_ARG             = "socketfactoryarg";

  //=== variables ==================================================================================

  protected ByteArrayOutputStream outData;
  /**
   * outStream writes into outData, so anything a subclass writes through it collects in that byte
   * buffer.
   */
  protected EXAOutputStream outStream;
  protected byte[] tmpBytes;
  protected byte[] tmpBytes2;
  protected InMessage tmpInMessage;
  protected OutMessage tmpOutMessage;
  protected EXAResult[] tmpEXAResults;
  protected DebugLog debug;
  protected String className;
  /**
   * the instance of the EXAConnection which this instance belongs to
   */
  protected EXAConnection connection;

  //=== construction ===============================================================================

  static int UNIQUE_ID = 0;
  /**
   * Each instance takes the next value of the shared counter when constructed, giving ids 1, 2, 3
   * in creation order; log uses it to tell instances apart.
   */
  int uid = ++UNIQUE_ID;
  
  protected int getObjectId() { return uid; }
    
  public ServerCommunication(DebugLog dl, String className, EXAConnection connection) {
      this.connection = connection;
      this.className = className;

      this.debug = dl;
      outData = new ByteArrayOutputStream();
      outStream = new EXAOutputStream(outData, this.connection);
      tmpBytes = null;
      tmpBytes2 = null;
      tmpInMessage = null;
      tmpOutMessage = null;
  }

  /**
   * Puts the throwable's text and one line per stack frame into a single log entry.
   */
  protected void logStackTrace(Throwable t)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(t.toString()).append("\n");
    StackTraceElement[] st = t.getStackTrace();
    for (int i =0 ; i< st.length; i++) {
      StackTraceElement ste = st[i];
      sb.append(ste.toString() + "\n");
    }
    log(sb.toString());
  }

  public void clientLog(Object b) { log(b);}

  protected void log(Object b) {
      // Nothing is logged without a DebugLog; with id 3 and class name "X", a message "text" is
      // logged as "3 X: text".
      if(debug != null) debug.log(getObjectId() + " " + className + ": " + b.toString());
  }

  /**
   * The level is ignored; every message goes to the same log.
   */
  protected void log(Object s, int level) {
      log(s);
  }


  /**
   * Positive only while this instance's handle is inside connection.reconnect(); a failing handle
   * call on this same object nested in that reconnect throws instead of reconnecting again.
   */
  private int reconnectWatcher = 0;

  /**
   * Runs the operation; on an IO or connection failure the connection is
   * reconnected and the operation is tried once more.
   */
  protected void handle(RecoverableOperation op) throws IOException, SQLException {
      boolean doReconnect;
      // tries counts runs of op; the loop ends on the first success or after the second failed
      // run.
      for (int tries=0; ; ) {
          doReconnect = false;
          Exception failure = null;

          ++tries;
          try {
              // Success returns at once, so the warning check below only runs after a failure.
              op.op();
              return;
          } catch (IOException e) {
              StringWriter sw = new StringWriter();
              e.printStackTrace(new PrintWriter(sw));
              final String clientLogString = " got IOException: " + e.getMessage() + "\n" + sw.toString();
              log(clientLogString);
              failure = e;
              doReconnect = true;
          } catch (ConnectionException | SQLInvalidAuthorizationSpecException e) { // "derived" from SQLException - but it is a different problem
              StringWriter sw = new StringWriter();
              e.printStackTrace(new PrintWriter(sw));
              final String clientLogString = " got ConnectionException: " + e.getSQLState() + " " + e.getMessage() + "\n" + sw.toString();
              log(clientLogString);
              failure = e;
              doReconnect = true;
          }

          // Every failed run reconnects, the second one included, so the connection is rebuilt
          // even when the failure is then thrown.
          if (doReconnect) {
              // drop pending warnings before reconnecting
              connection.clearWarnings();
              if (reconnectWatcher>0) {
                  // either a reconnection failed or someone in our call stack (!) keeps occurring exceptions
                  throw new ConnectionException(failure.toString()+" Reconnect not possible, check for previous errors.");
              }
              ++reconnectWatcher;
              try {
                  connection.reconnect();
              } finally{
                  --reconnectWatcher;
              }
          }
          // A warning left after reconnecting is thrown, since SQLWarning is an SQLException, in
          // place of a retry or the original failure. It is cleared first so it is reported once.
          SQLWarning w = connection.getWarnings();
          if(w != null) {
              connection.clearWarnings();
              throw w;
          }
          // tries counts runs; after the second one the failure is thrown.
          if (!(tries<2)) {
              // Only the two catch blocks set failure, so it is an IOException or one of the
              // caught SQLException types and this cast cannot fail.
              if (failure instanceof IOException) throw (IOException) failure;
              throw (SQLException) failure;
          }
      }
  }

}
