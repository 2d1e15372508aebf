package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * EXADriver is the JDBC driver for Fenrovik. It registers itself with the DriverManager when the class is
 * loaded.
 *
 */
public class EXADriver implements Driver {

	public static final int DEFAULT_CONNECTION_POOL_SIZE = 64;
	public static final int MAX_CONNECTION_POOL_SIZE = 8192;
	/**
	 * Mutable and shared by every connection made in this JVM; connect() sets it at most once to a
	 * value other than the default.
	 */
	public static int connectionPoolSize = DEFAULT_CONNECTION_POOL_SIZE;

  /*
   * Prepares the Driver to handle connection requests.
   * A failed registration is only printed.
   */
  static {
    // Runs once when the class is loaded, so Class.forName on this class is enough to make it
    // visible to DriverManager.
    try {
      // Register the JDBC driver with the driver manager
      DriverManager.registerDriver(new EXADriver());
    }
    catch (SQLException ex) {
      // Failure is only printed; the class still loads, but DriverManager will not offer this
      // driver for any URL.
      ex.printStackTrace();
    }
  }

  /**
   * Static method to test the driver from a command line.
   * 
   * @param args <code>String[]</code> the arguments
   * @exception Exception If an error occurs
   */
  public static void main(String[] args) throws Exception {
    // Print version information
    System.out.println("Fenrovik JDBC driver, version " + VersionInfo.PRODUCT_VERSION_MAJOR_JDBC + "."
        + VersionInfo.PRODUCT_VERSION_MINOR_JDBC + "." + VersionInfo.PRODUCT_VERSION_INC_JDBC);
    System.out.println("Build for JRE " + VersionInfo.FENROVIK_JDBC_MINIMUM_JAVA_VERSION + " or higher");
  }

	private DebugLog debug = null;

  /**
   * Utility function which prints the structure and the content of the gives exception in the log file, if logging enabled.
   *
   * @param[in] methodName : the method name where the exception occured
   * @param[in] th : the exception to log
   * @param[in] debug : the debugging log object, wherein the stacktrace is logged
   */
  public static void debugError(String methodName, Throwable th, DebugLog debug) {
      final String prefix = "JDBC Exception - ";
      // Nothing is logged without both a log and an exception, so callers may pass either as null.
      if(null == debug || null == th) return;

      if(null != methodName) {
          debug.log(prefix + methodName);
      }

      // Print the exception's own stack trace
      if(null != th) {
          StackTraceElement[] traces = th.getStackTrace();

          // A throwable with an empty stack trace prints neither its class nor its message, though
          // its causes are still walked.
          if(null != traces && traces.length > 0) {
              debug.log(th.getClass() + ": " + th.getMessage());

              for(StackTraceElement trace : traces) {
                  debug.log("    at " + trace.getClassName() + '.' + trace.getMethodName() + '(' + trace.getFileName() + ':' + trace.getLineNumber() + ')');
              }
          }

          // Print all subsequent cause stack traces (root cause last)
          Throwable cause = th.getCause();
          // Walks the whole cause chain with the root cause last; a chain that loops back on
          // itself would never end.
          while(null != cause){
              traces = cause.getStackTrace();

              if(null != traces && traces.length > 0) {
                  debug.log("Caused by:");
                  debug.log(cause.getClass() + ": " + cause.getMessage());

                  for(StackTraceElement trace : traces) {
                      debug.log("    at " + trace.getClassName() + '.' + trace.getMethodName() + '(' + trace.getFileName() + ':' + trace.getLineNumber() + ')');
                  }
              }

              // Next cause or NULL if none -> end of while()
              cause = cause.getCause();
          }
      }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.sql.Driver#acceptsURL(java.lang.String)
   */
  @Override
  public boolean acceptsURL (String url) {
      // Throws NullPointerException on a null URL rather than returning false. Matching is by
      // prefix only, so "exa:" and "jdbc:exa:" are both accepted.
      return url.startsWith("jdbc:exa:") ||
              url.startsWith("jdbc:exa-debug:") ||
              url.startsWith("exa:") ||
              url.startsWith("exa-debug:") ||
              url.startsWith("jdbc:exa-worker:") ||
              url.startsWith("jdbc:exa-worker-debug:") ||
              url.startsWith("exa-worker:") ||
              url.startsWith("exa-worker-debug:");
  }

    /**
     * Tracks only the instance made by register(), not the one made in the static block, so
     * isRegistered() is false right after class loading.
     */
    private static EXADriver registeredDriver;

    /**
     * Properly ({@linkplain java.sql.DriverManager}) registers Fenrovik JDBC Driver, so that you can once again
     * initialize valid JDBC connections.<br>
     * <br>
     * To be used when driver was deregistered by using {@link #deregister()} method
     *
     * @throws IllegalStateException
     *             when driver is already registered (see {@link #isRegistered()})
     * @throws SQLException
     *             if the DriverManager fails to register the driver
     */
    public static void register( ) throws SQLException {
        // Guards against a second instance being added to DriverManager through this method.
        if(isRegistered( )) {
            throw new IllegalStateException(
                    "Driver is already registered. It can only be registered once.");
        }

        EXADriver driver = new EXADriver( );
        DriverManager.registerDriver(driver); // register the newly created driver
        // instance in the DriverManager
        registeredDriver = driver;
    }

    /**
     * <p>
     * This method is meant to deregister Fenrovik JDBC Driver (see {@link java.sql.DriverManager}) within the
     * scope. After calling this method, you cannot establish new connections. You have to call
     * {@link #register()} first.
     * </p>
     * <p>
     * Warning: This is <b>NOT</b> supposed to be used in every-day use of JDBC Driver!
     * </p>
     *
     * @throws IllegalStateException
     *             if driver is not registered (see {@link #isRegistered()})
     * @throws SQLException
     *             if the DriverManager fails to deregister the driver
     */
    public static void deregister( ) throws SQLException {
        if(!isRegistered( )) {
            throw new IllegalStateException(
                    "Driver is not registered (or it has not been registered using EXADriver.register() method)");
        }

        // Removes only the instance from register(); the one added when the class loaded stays
        // registered.
        DriverManager.deregisterDriver(registeredDriver);
        registeredDriver = null;
    }

    /**
     * Returns true if EXADriver is registered.
     *
     * @return true if EXADriver is registered, false otherwise
     */
    public static boolean isRegistered( ) {
        return (registeredDriver != null);
    }

  /*
   * (non-Javadoc)
   * 
   * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
   */
  @Override
  public Connection connect(String Url, Properties Props) throws SQLException {
        ParserResult pResult;               // URL parse result
        String user;                        // local user login
        String pwd;                         // local user password
        String sAuthMethod;                 // authentication method
		String sValidateServerCertificate;  // validate the server certificate
        Connection con = null;
        Vector<ClusterNode> clusterNodes = null;

    if (null == Url) {
      throw new SQLException(Translator.Driver_URL_can_t_be_null());
    }
    // Checked before parsing so an empty URL reports its own error instead of a parser failure.
    if (0 == Url.length()) {
      throw new SQLException(Translator.Driver_URL_can_t_be_an_empty_string());
    }

    try {
      // Java version specific parse url
      pResult = parseURL8(Url, Props);

      if(pResult != null) {
        // Process the connection pool size parameter
        int connPoolSize = 0;
        try {
            // A missing or non-numeric value falls into the catch and counts as 0, which means
            // keep the current pool size.
            connPoolSize = Integer.parseInt(pResult.params.getProperty("connectionPoolSize"));
        } catch(Exception ex) {
            // invalid parameter means the number of connections should be keps as default
            connPoolSize = 0;
        }
        // The bound is written as a literal and matches MAX_CONNECTION_POOL_SIZE. The value 0
        // passes this check and means no change.
        if(connPoolSize > 8192 || connPoolSize < 0) {
            throw new SQLException("Connection pool size can be between 1 and 8192");
        }
        // Once the size leaves 64, only that same value is accepted again. Example: first 128,
        // later 128 is fine, later 256 throws. A request for 64 while the default is still set is
        // allowed.
        if(connPoolSize != 0) { // changing the connection pool size is allowed
            // but it can be changed only one time
            if((EXADriver.connectionPoolSize != EXADriver.DEFAULT_CONNECTION_POOL_SIZE &&
                connPoolSize != EXADriver.connectionPoolSize)) {
                throw new SQLException("Connection pool size can be changed only one time in the driver.");
            }
            EXADriver.connectionPoolSize = connPoolSize;
        }

        // Handle testConnectionOnly connection parameter
        if("1".equals(pResult.params.getProperty("TestConnectionStringOnly"))) {
            // Replaces the result with one where host names resolving to several addresses become
            // one node per address.
            pResult = expandDNSPool(pResult);
        }

        // Keep only the valid cluster nodes
        clusterNodes = new Vector<ClusterNode>( );
        // The valid-node check runs on the URL hosts before Props are merged, so hosts given only
        // in Props are not counted.
        for(int i = 0; i < pResult.clusterNodes.size( ); i++) {
            if(true == pResult.clusterNodes.get(i).isValid( )) {
                clusterNodes.add(pResult.clusterNodes.get(i));
            }
        }
        if(clusterNodes.size( ) < 1) {
            // Error: Not a single valid node!
            throw new SQLException(Translator.Error_in_connection_string_no_valid_hosts( ), "HY000");
        }

        // Override connection parameters with given properties
        if(Props != null) {
            // Props win over URL parameters of the same name, so all reads below see the merged
            // values.
            pResult.params.putAll(Props);
        }

        // Handle debug connection parameter (=> enable logging)
        if("1".equals(pResult.params.getProperty("debug"))) {
            // Logging starts here, so the "no valid hosts" failure above is never written to the
            // log.
            openLog(pResult.params.getProperty("logdir"));
        }

        // Handle other connection parameters
        user = pResult.params.getProperty("user");
        pwd = pResult.params.getProperty("password");
        sAuthMethod = pResult.params.getProperty("authmethod");
        sValidateServerCertificate = pResult.params.getProperty("validateservercertificate");

        // Logging of Driver info and connection info
        log("Java Version  : " + System.getProperty("java.version"));
        log("Driver Version: " + getVersionInfo( ));
        // Connection URI is logged WITHOUT keystore password and user password (=> security)
        String urlDebug = Url;
        // Masking only works when the URL text is exactly key=value. If the value came from Props
        // or is written differently, the URL is logged unchanged.
        if(urlDebug.contains("keystorepassword")){
            String keyStorePassword = pResult.params.getProperty("keystorepassword");
            urlDebug = urlDebug.replace("keystorepassword=" + keyStorePassword, "keystorepassword=******");
        }
        if((pwd != null) && !pwd.isEmpty()){
            urlDebug = urlDebug.replace("password=" + pwd, "password=******");
        }
        log("Connection Url: " + urlDebug);
        for (int i = 0; i < clusterNodes.size( ); i++){
                // A port of 0 means none was given; this changes the shared ClusterNode objects
                // before they reach EXAConnection.
                if ( 0 == clusterNodes.get(i).GetPort( ) )
                        clusterNodes.get(i).SetPort(8563); // no port given -> use the default port

                log("Server:Port: " + clusterNodes.get(i).GetHostAndPort( ));
        }
        log("Username...: " + user);
        if ((pwd != null) && !pwd.isEmpty()) log("Password...: *****");
        if ((sAuthMethod != null) && !sAuthMethod.isEmpty()) log("AuthMethod...: " + sAuthMethod);
        if ((sValidateServerCertificate != null) && !sValidateServerCertificate.isEmpty()) log("validateServerCertificate: " + sValidateServerCertificate);

        // Cannot be true, since the same check above already threw and the list does not change
        // between them.
        if(clusterNodes.size( ) < 1) {
            // No valid hosts are available
            log(Translator.Error_in_connection_string_no_valid_hosts( ));
            throw new SQLException(Translator.Error_in_connection_string_no_valid_hosts( ));
        }

        // Create the driver connection object
        con = new EXAConnection(clusterNodes, user, pwd, this.debug, pResult.params);

        // Handle onconnection connection parameter
        String onConnect = ((EXAConnection)con).getParameter("onconnect");
        // The onconnect statement runs only on a connection that is established, and only when the
        // statement is not empty.
        if(true == ((EXAConnection)con).connected
            && null != onConnect
            && !onConnect.equals("")) {
            // There is an onconnect statement (e.g. ALTER SESSION)
            Statement ocStmt = con.createStatement( );
            try{
                ocStmt.execute(onConnect);

            } catch(SQLException ex) {
                // onconnect was not successful -> close statement and connection and
                // rethrow exception
                ocStmt.close( );
                // The connection is closed before the error is rethrown, so a failed onconnect
                // never hands back a half-set-up session.
                con.close( );
                throw ex;
            }

            // onConnect was successful -> set AutoCommit to false again if it is off
            if(false == con.getAutoCommit( )) {
                // Auto-commit is set to false again after the onconnect statement has run.
                con.setAutoCommit(false);
            }
        }
      }

      // Null when the parser returns no result; the Driver contract treats null as "this driver
      // cannot handle the URL".
      return con;
    }
    catch (SQLException se) {
      log(se);
      throw se;
    }
  }

  /** Provide info about the connection parameters */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String Url, Properties Props) {
    // Ignores the URL and Props and always returns the default parameter list.
    return EXAConnection.getDefaultProperties();
  }

  /**
   * This method returns the driver's major version number
   */
  @Override
  public int getMajorVersion() {
    // Parses the string constant on each call; a non-numeric constant would throw
    // NumberFormatException here.
    return Integer.valueOf(VersionInfo.PRODUCT_VERSION_MAJOR_JDBC);
  }

  /**
   * This method returns the driver's minor version number
   */
  @Override
  public int getMinorVersion() {
    return Integer.valueOf(VersionInfo.PRODUCT_VERSION_MINOR_JDBC);
  }

  /**
   * This method returns true if Fenrovik's driver is jdbc compliant
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * No parent logger is provided, this method returns null
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Returns null instead of throwing, even though the signature declares
    // SQLFeatureNotSupportedException.
    return null;
  }

  private void openLog(String logdir) {
    // Disable slow up/down
    try {
      // Sets a JVM-wide system property that reaches beyond this driver; errors are ignored so
      // logging can still start.
      System.setProperty("java.util.prefs.syncInterval", "2000000");
    }
    catch (Exception e) {
    }

    try {
      debug = new DebugLog(logdir, "utf8");
    }
    catch (IOException e) {
      System.err.println("Cannot create logfile in " + logdir);
      // If the log cannot be created, the connection still goes ahead with logging turned off.
      debug = null;
    }

  }

  /**
   * Returns a info what is build compilation.
   * 
   * @return compilation info
   */
  public static String getCompilationInfo() {
    String tsInfo = null;
    try {
      Class c = Class.forName("com.fenrovik.jdbc.EXADriver");
      ClassLoader cl = c.getClassLoader();
      // A missing resource returns null, and the NullPointerException on read is caught below as
      // "no info".
      InputStream in = cl.getResourceAsStream("com/fenrovik/jdbc/timestamp");
      StringBuffer buf = new StringBuffer();
      for (int ch = in.read(); ch != -1; ch = in.read()) {
        // Each byte becomes one char, so only single-byte text comes through intact.
        buf.append((char) ch);
      }
      Pattern rev = Pattern.compile("Revision:");
      // Takes the text after the first "Revision:" marker; anything after a second marker is
      // dropped.
      String[] split = rev.split(buf.toString());
      if (split.length > 1) {
        tsInfo = split[1].trim();
      }
      else {
        tsInfo = Translator.No_info_available();
      }
    }
    catch (Exception e) {
      tsInfo = Translator.No_info_available();
    }
    return tsInfo;
  }

  /**
   * Function to parse Java 8 conforme URL
   * @param URL to parse
   * @param Props properties
   * @return Parser result
   */
  public ParserResult parseURL8(String URL, Properties Props) throws SQLException {
    EXAURLParser parser = new EXAURLParser();
    // The Props overload runs before the URL overload on the same parser, so the parser holds both
    // sets of values before it builds its result.
    parser.URLParser(Props);
    return parser.URLParser(URL);
  }

  /**
   * Function to parse Java 8 conforme URL
   * @param URL to parse
   * @return Parser result
   */
  public ParserResult parseURL8(String URL) throws SQLException {
    return parseURL8(URL, new Properties());
  }

  /**
   * Translate all DNS-pool entries to their real counterparts. Take all other elements unchanged.
   *
   * @param inputHosts List of hosts to parse
   * @return List of the parsed hosts
   *
   * Note: This function builds a copy of the ParserResult data structre with additionally
   * expanded DNS names.
   */
  private ParserResult expandDNSPool(ParserResult inputHosts) {
      ParserResult outputHosts = new ParserResult( );
      // The params object is shared with the input, not copied, so later putAll calls affect both.
      outputHosts.params = inputHosts.params;
      ClusterNode icn;

      for (int i = 0; i < inputHosts.clusterNodes.size( ); i++) {
        icn = inputHosts.clusterNodes.get(i);
        try {
            // Get all IPs for the given DNS entry (can be empty array)
            InetAddress[] expandedHosts = InetAddress.getAllByName(icn.GetHost( ));
            // A name that resolves to a single address keeps its original host text and is not
            // replaced by that address.
            if (expandedHosts.length > 1) {
              // Collect the expanded nodes, then sort them by host and port
              ParserResult unsortedNodes = new ParserResult( );
              for (int j = 0; j < expandedHosts.length; j++) {
                  ClusterNode cn = new ClusterNode(expandedHosts[j].getHostAddress( ), icn.GetPort( ));
                  unsortedNodes.clusterNodes.add(cn);
              }
              // Sorting gives the same node order every time for the same set of addresses,
              // whatever order the resolver returns them in.
              ParserResult sortedNodes = sortNodesByHostAndPort(unsortedNodes);

              // Add all sorted hosts to the output list
              int sizeBeforeExpanding = outputHosts.clusterNodes.size( );
              for (int j = 0; j < sortedNodes.clusterNodes.size( ); j++) {
                  // Add expanded DNS server(s)
                  outputHosts.clusterNodes.add(sortedNodes.clusterNodes.get(j));
              }
            } else {
              // No expanding possible, add the original host to list
                outputHosts.clusterNodes.add(icn);
            }
        }
        catch (Exception ex) {
            // Don't expand, take the host as it is
        	outputHosts.clusterNodes.add(icn);
        }
      }

    return outputHosts;
  }

  /**
   * Sorts a list of given cluster nodes
   *
   * @param unsortedNodes Nodes (adresses&ports) to sort
   * @return List of sorted nodes
   */
  private ParserResult sortNodesByHostAndPort(ParserResult unsortedNodes) throws ConnectionException {

      // Give string into string array for sorting
      String[] strSortedNodes = new String[unsortedNodes.clusterNodes.size( )];
      for (int i = 0; i < unsortedNodes.clusterNodes.size( ); i++) {
        strSortedNodes[i] = unsortedNodes.clusterNodes.get(i).GetHostAndPort( );
      }
      Arrays.sort(strSortedNodes);

      // Create result with sorted values, taken from string array
      ParserResult result = new ParserResult( );
      result.params = unsortedNodes.params;
      for (int i = 0; i < unsortedNodes.clusterNodes.size( ); i++) {
          // Nodes are rebuilt from "host:port" text, so only host and port carry over from the
          // unsorted nodes.
          ClusterNode cn = new ClusterNode(strSortedNodes[i]);
          result.clusterNodes.add(cn);
      }

      return result;
    }

  private String FormatNumWithLeadingNulls(int length, int num) {
    String res = "";
    // Pads with zeros up to the given length, for example length 3 and num 7 give "007". Wider
    // numbers are left as they are, and negative numbers count the minus sign toward the length.
    for (int i = 0; i < length - Integer.toString(num).length(); i++) {
      res += "0";
    }
    res += Integer.toString(num);
    return res;
  }

  private void log(Object o) {
    if (null != debug) {
      // Calls toString on the object, so a null object throws, but only while logging is enabled.
      debug.log(o.toString());
    }
  }

  /**
   * Get protocol version as int
   * 
   * @return protocol version
   */
  public static int getProtocolVersion() {
    return EXAConnection.getProtocolVersion();
  }

  /**
   * Get driver version info
   * 
   * @return version info
   */
  public static String getVersionInfo() {
      // Built from the JDBC constants, so it can differ from the product version fields.
      final String sVersion = VersionInfo.PRODUCT_VERSION_MAJOR_JDBC +
                        "." + VersionInfo.PRODUCT_VERSION_MINOR_JDBC +
                        "." + VersionInfo.PRODUCT_VERSION_INC_JDBC
      ;
      return sVersion;
  }

  /**
   * Get Revision Info
   * 
   * @return revision info
   */
  public static String getRevisionInfo() {
    return VersionInfo.PRODUCT_BUILD_REVISION;
  }

  /**
   * Get driver name
   * 
   * @return driver name
   */
  public static String getEXADriverName() {
    return VersionInfo.PRODUCT_NAME + " JDBC Driver";
  };
} // public class EXADriver
