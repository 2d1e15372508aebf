package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * This class provides the common parts of the communication with
 * the server.
 */
public abstract class ServerCommunication {

  /**
   * outData is the buffer written through outStream. The two are created together and must stay
   * paired.
   */
  protected ByteArrayOutputStream outData;
  protected EXAOutputStream outStream;
  protected byte[] tmpBytes;
  protected byte[] tmpBytes2;
  protected InMessage tmpInMessage;
  protected OutMessage tmpOutMessage;
  protected EXAResult[] tmpEXAResults;
  protected DebugLog debug;
  protected static boolean trace_exception = false;


  /**
   * Guardo il nome della classe per differenziare nelle stampe
   * del log l' ambito di appartenenza
   */
  protected String className;

  /**
   * Reference to the parent connection object.
   */
  protected EXAConnection connection;

  public ServerCommunication(DebugLog log, String name, EXAConnection conn) {
    this.connection = conn;
    this.className = name;
    this.debug = log;

    // initialize common internal objects to be used
    this.outData = new ByteArrayOutputStream();
    this.outStream = new EXAOutputStream(this.outData, this.connection);
    this.tmpBytes = null;
    this.tmpBytes2 = null;
    this.tmpInMessage = null;
    this.tmpOutMessage = null;
  }

  protected void logStackTrace(Throwable t) {
    StringBuffer msg = new StringBuffer();
    msg.append(t.toString()).append("\n");
    StackTraceElement[] elements = t.getStackTrace();
    for (int i = 0; i < elements.length; i++) {
      StackTraceElement e = elements[i];
      msg.append(e.toString()+"\n");
    }
    this.log(msg.toString());
  }

  protected void log(Object msg) {
    if (this.debug != null)
    {
      this.debug.log(this.className + ": " + msg.toString());
    }
  }

  /**
   * The level is ignored; every message goes through log(Object), which does nothing when debug is
   * null.
   */
  protected void log(Object msg, int lvl) {
    this.log(msg);
  }

  /**
   * A positive value means handle() was entered again while reconnect() was running. That nested
   * failure is thrown instead of starting another reconnect.
   */
  private int reconnectWatcher = 0;

  /**
   * Runs the operation, reconnecting and retrying once after a connection failure.
   *
   * @param rop the operation to be run
   */
  protected void handle(RecoverableOperation rop) throws IOException, SQLException {
    // At most two attempts are made. A failed attempt triggers reconnect() before the loop runs
    // again.
    int nTries = 0;
    do {
      nTries++;
      try {
        rop.op();
        return;
      }
      catch (IOException ex) {
        StringWriter s = new StringWriter();
        ex.printStackTrace(new PrintWriter(s));
        this.log(" got IOException: " + ex.getMessage() + "\n" + s.toString());
        // Warnings are cleared before reconnecting, so the check after the catch sees only
        // warnings raised by the reconnect.
        this.connection.clearWarnings();

	// try to re-connect and fail otherwise
        if (this.reconnectWatcher > 0) {
          throw new ConnectionException(ex.toString() + " Reconnect not possible, check for previous errors.");
        }

        this.reconnectWatcher++;
        try {
          this.connection.reconnect();
        }
        finally {
          this.reconnectWatcher--;
        }
      }
      catch (ConnectionException ce) {
        StringWriter s = new StringWriter();
        ce.printStackTrace(new PrintWriter(s));
        this.log(" got ConnectionException: " + ce.getSQLState() + " " + ce.getMessage() + "\n" + s.toString());
        this.connection.clearWarnings();

	// try to re-connect and fail otherwise
        if (this.reconnectWatcher > 0) {
          throw new ConnectionException(ce.toString() + " Reconnect not possible, check for previous errors.");
        }

        this.reconnectWatcher++;
        try {
          this.connection.reconnect();
        }
        finally {
          this.reconnectWatcher--;
        }
      }
      // A warning from the reconnect is thrown instead of retrying. It is cleared first so it is
      // not reported a second time.
      SQLWarning w = this.connection.getWarnings();
      if (w != null) {
        this.connection.clearWarnings();
        throw w;
      }
    }
    while (nTries < 2);
    throw new ConnectionException("Operation could not be completed after reconnect.");
  }
}
