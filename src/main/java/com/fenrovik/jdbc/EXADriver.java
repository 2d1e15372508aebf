package com.fenrovik.jdbc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is the main access point of the driver. It can be retrieved using the jdbc look up
 * mechanism. Each connection string that starts with jdbc:exa: will be accepted from this driver
 * whenever new connections are established.
 */
public class EXADriver implements Driver {
    private final static String DRIVER_NAME = "EXASolution JDBC Driver";
    
    /**
     * Default connection pool size.
     */
    public final static int DEFAULT_CONNECTION_POOL_SIZE = 64;
    
    /*
     * Maximum connection pool size.
     */
    public final static int MAX_CONNECTION_POOL_SIZE = 8192;
    
    /**
     * A connection pool can be defined for external processes, on 
     * a cluster when a set of Fenrovik node addresses are given.
     * connectionPoolSize is the number of connections that will be used 
     * for executing of external processes.
     */
    public static int connectionPoolSize = DEFAULT_CONNECTION_POOL_SIZE;

    /**
     * For the rc file.
     */
    private static Map versionInfo = null;
        
    private DebugLog debug = null;
    private static EXADriver registeredDriver;

    static {
        try {
            // The instance registered here is not kept in registeredDriver, so isRegistered()
            // reflects only register(), and register() adds a second instance to DriverManager.
            // Version-file errors are printed and do not stop class loading.
            DriverManager.registerDriver(new EXADriver());
            readVersionRC();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }
    
    /**
     * A main method to test printing the version number
     * @param argv Not used
     * 
     * @throws Exception ...
     */
    public static void main(String[] argv) throws Exception {
        System.out.println("Fenrovik JDBC driver, version " + EXADriver.getEXADriverMajorVersion() + "." + 
                EXADriver.getEXADriverMinorVersion() + "." + EXADriver.getEXADriverVersionInc());
        System.out.println("Build for JRE 6 or higher");
    }


    /**
     * Prints an error message and throwable to the given DebugLogger if they're non-null.
     * @param errorMsg An error message
     * @param th A Throwable
     * @param debug A DebugLog object
     */
    public static void debugError(String errorMsg, Throwable th, DebugLog debug) {
        String outputMsg = "JDBC Exception - " + errorMsg;
        // Nothing is logged without a throwable, even when a message is given.
        if (null == debug || null == th) {
            return;
        }
        if (null != errorMsg) {
            debug.log(outputMsg);
        }
        if (null != th) {
            StackTraceElement[] stack = th.getStackTrace();
            // A throwable with an empty stack trace has its class and message skipped as well.
            if (null != stack && stack.length > 0) {
                debug.log(th.getClass() + ": " + th.getMessage());
                for (StackTraceElement stElem: stack) {
                    debug.log("    at " + stElem.getClassName() + '.' + stElem.getMethodName() + 
                            '(' + stElem.getFileName() + ':' + stElem.getLineNumber() + ')');
                }
            }
            Throwable throwable = th.getCause();
            // The cause chain is logged outermost first, each under "Caused by:".
            while (null != throwable) {
                stack = throwable.getStackTrace();
                if (null != stack && stack.length > 0) {
                    debug.log("Caused by:");
                    debug.log(throwable.getClass() + ": " + throwable.getMessage());
                    for (StackTraceElement stElem : stack) {
                        debug.log("    at " + stElem.getClassName() + '.' + stElem.getMethodName() +
                                '(' + stElem.getFileName() + ':' + stElem.getLineNumber() + ')');
                    }
                }
                throwable = throwable.getCause();
            }
        }
    }

    /**
     * Determines whether the driver can handle the specified URL.
     * 
     * Accepted are URLs starting with "exa:", "exa-debug:", "exa-worker:" or
     * "exa-worker-debug:", each with or without a leading "jdbc:".
     * 
     * @param prefix the URL to scan for the prefix
     * @return true if the prefix is a valid prefix for this driver
     * @see java.sql.Driver#acceptsURL(String)
     */
    public boolean acceptsURL(String prefix) {
        // Forms without "jdbc:" are accepted here, but parseURL8 returns null for them, so connect
        // returns null.
        return prefix.startsWith("jdbc:exa:") || prefix.startsWith("jdbc:exa-debug:") ||
                prefix.startsWith("exa:") || prefix.startsWith("exa-debug:") || 
                prefix.startsWith("jdbc:exa-worker:") || prefix.startsWith("jdbc:exa-worker-debug:") || 
                prefix.startsWith("exa-worker:") || prefix.startsWith("exa-worker-debug:");
    }

    /**
     * Registers the driver in the Java Driver Manager
     * 
     * @throws SQLException when the driver cannot be registered
     */
    public static void register() throws SQLException {
        if (isRegistered()) {
            throw new IllegalStateException(
                    "Driver is already registered. It can only be registered once.");
        }
        EXADriver driver = new EXADriver();
        DriverManager.registerDriver(driver);
        EXADriver.registeredDriver = driver;
    }

    /**
     * Deregisters the driver in the Java Driver Manager
     * 
     * @throws SQLException when the driver cannot be deregistered
     */
    public static void deregister() throws SQLException {
        if (!isRegistered()) {
            throw new IllegalStateException("Driver is not registered " + "(or it has not been "
                    + "registered using EXADriver.register() method)");
        }

        DriverManager.deregisterDriver(registeredDriver);
        EXADriver.registeredDriver = null;
    }

    /**
     * Returns if the driver is registered in the Java Driver Manager
     * 
     * @return true if the driver is registered
     */
    public static boolean isRegistered() {
        return registeredDriver != null;
    }

    /**
     * 
     * @param url an URL pointing to a FENROVIK service
     * @param info callee supplied properties
     * @return a new EXAConnection, or null if the URL is not handled by this driver
     * @see java.sql.Driver#connect(String, java.util.Properties)
     */
    public Connection connect(String url, Properties info) throws SQLException {
        EXAConnection con = null;
        ParserResult res;
        if (null == url) {
            throw new SQLException(Translator.Driver_URL_can_t_be_null());
        }
        if (0 == url.length()) {
            throw new SQLException(Translator.Driver_URL_can_t_be_an_empty_string());
        }

        try {
            if (null != (res = parseURL8(url))) {
                
                /*
                 * Determine connection pool size.
                 */
                int connectionPoolSize = 0;
                // A missing or non-numeric connectionPoolSize stays 0, which means not given and
                // leaves the pool size unchanged; an explicit 0 is treated the same.
                try {
                    connectionPoolSize = 
                        Integer.parseInt(res.params.getProperty("connectionPoolSize"));
                } catch(Exception e) {
                    //Do nothing if connection pool size could not be parsed
                }
                if (connectionPoolSize > MAX_CONNECTION_POOL_SIZE || connectionPoolSize < 0) {
                    throw new SQLException("Connection pool size can be between 1 and 8192");
                }
                if (connectionPoolSize != 0) {
                    // connectionPoolSize is static, so one size is shared by every connection made
                    // through any EXADriver instance. Once it holds a value other than the
                    // default, only that same value is accepted again; setting it to 64 leaves it
                    // changeable.
                    if (this.connectionPoolSize != DEFAULT_CONNECTION_POOL_SIZE && 
                                                connectionPoolSize != this.connectionPoolSize) {
                        throw new SQLException(
                                "Connection pool size can be changed only one time in the driver.");
                    } else {
                        this.connectionPoolSize = connectionPoolSize;
                    }
                }
                
                // when only testing the connection string, expand DNS pools
                if ("1".equals(res.params.getProperty("TestConnectionStringOnly"))) {
                    // This runs before the caller's Properties are merged below, so only the URL's
                    // own TestConnectionStringOnly triggers the DNS expansion.
                    res = expandDNSPool(res);
                }
                Vector toConnect = new Vector();
                for (int i = 0; i < res.clusterNodes.size(); ++i) {
                    if (true == ((ClusterNode) res.clusterNodes.get(i)).isValid()) {
                        toConnect.add(res.clusterNodes.get(i));
                    }
                }
                if (toConnect.size() < 1) {
                    throw new SQLException(Translator.Error_in_connection_string_no_valid_hosts(), 
                            "HY000");
                }

                if (info != null) {
                    // Caller-supplied properties override URL options of the same name. The debug
                    // check below sees the merged set, so either source can turn logging on.
                    res.params.putAll(info);
                }
                if ("1".equals(res.params.getProperty("debug"))) {
                    this.openLog(res.params.getProperty("logdir"));
                } else {
                    // the log of an earlier debug connection is not this connection's
                    this.debug = null;
                }
                String user = res.params.getProperty("user");
                String password = res.params.getProperty("password");
                String authmethod = res.params.getProperty("authmethod");;
                String validateServerCerificate = res.params.getProperty("validateservercertificate");
                
                this.log("Java Version  : " + System.getProperty("java.version"));
                this.log("Driver Version: " + EXADriver.getVersionInfo());
                // a password given in the URL is masked in the log
                this.log("Connection Url: " + url.replaceAll("(?i)(password=)[^;]*", "$1*****"));
                int clusterInd;
                for (clusterInd = 0; clusterInd < toConnect.size(); clusterInd++){
                    // Nodes without a port get 8563.
                    if (0 == ((ClusterNode) toConnect.get(clusterInd)).GetPort()) {
                        ((ClusterNode) toConnect.get(clusterInd)).SetPort(8563);
                    }
                    this.log("Server:Port: " + ((ClusterNode) toConnect.get(clusterInd)).GetHostAndPort());
                }
                this.log("Username...: " + user);
                if (password != null && password != "") {
                    this.log("Password...: *****");
                }
                if (authmethod != null && authmethod != "") {
                    this.log("AuthMethod...: " + authmethod);
                }
                if (validateServerCerificate != null && validateServerCerificate != "") {
                    this.log("validateServerCertificate: " + validateServerCerificate);
                }
                
                if (clusterInd < 1) {
                    this.log(Translator.Error_in_connection_string_no_valid_hosts());
                    throw new SQLException(Translator.Error_in_connection_string_no_valid_hosts());
                }
                con = new EXAConnection(toConnect, user, password, debug, res.params);
            }
        } catch (SQLException e) {
            this.log(e);
            throw e;
        }
        return con;
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getMajorVersion()
     */
    public int getMajorVersion() {
        return EXADriver.getEXADriverMajorVersion();
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getMinorVersion()
     */
    public int getMinorVersion() {
        return EXADriver.getEXADriverMinorVersion();
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) {
        return EXAConnection.getDefaultProperties();
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#jdbcCompliant()
     */
    public boolean jdbcCompliant() {
        return false;
    }
    
    /**
     * Returns the parent Logger. JDBC 4.1 feature.
     * @throws SQLFeatureNotSupportedException 
     */
    @Override  
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    private void openLog(String localdir) {
        // set jvm property, that the preferences are synchronised
        // to the preferences backend only rarely
        try {
            // This sets the property for the whole JVM, not only for this driver.
            System.setProperty("java.util.prefs.syncInterval", "2000000");
        } catch(Exception e) {
        }

        // encoding of the log file
        String encoding = "utf8";

        try {
            // If the log file cannot be created, debug stays null and every later log call does
            // nothing.
            this.debug = new DebugLog(localdir, encoding);
        } catch (java.io.IOException e) {
            System.err.println("Cannot create logfile in " + localdir);
            this.debug = null;
        }

    }

    /**
     * Returns the major version of the driver.
     * @return The major version of the driver.
     */
    protected static int getEXADriverMajorVersion() {
        // 0 stands for a missing resource, a missing key or a non-numeric value; the minor and
        // increment getters behave the same, but only this one prints the parse error.
        if (versionInfo == null) {
            readVersionRC();
        }

        if (versionInfo != null) {
            String majorInfo = (String) versionInfo.get("PRODUCT_VERSION_MAJOR");

            if (majorInfo != null) {
                try {
                    return Integer.parseInt(majorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }

    }

    /**
     * Returns the minor version of the driver.
     * @return The minor version of the driver.
     */
    protected static int getEXADriverMinorVersion() {
        if (versionInfo == null) {
            readVersionRC();
        }

        if (versionInfo != null) {
            String minorInfo = (String) versionInfo.get("PRODUCT_VERSION_MINOR");

            if (minorInfo != null) {
                try {
                    return Integer.parseInt(minorInfo);
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }

    }

    /**
     * Returns the version increment of the driver.
     * @return The version increment of the driver.
     */
    protected static int getEXADriverVersionInc() {
        if (versionInfo == null) {
            readVersionRC();
        }

        if (versionInfo != null) {
            String incInfo = (String) versionInfo.get("PRODUCT_VERSION_INC_jdbc");
            if (incInfo != null) {
                try {
                    return Integer.parseInt(incInfo);
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }

    }

    /**
     * Gets name of driver.
     * 
     * @return The name of driver.
     */
    protected static String getEXADriverName() {
        return DRIVER_NAME;
    }

    /**
     * Reads the revision from the timestamp resource of the driver.
     * @return A string representing the revision and time of compilation
     */
    public static String getCompilationInfo() {
        try {
            InputStream f;
            f = Class.forName("com.fenrovik.jdbc.EXADriver").getClassLoader().getResourceAsStream(
                    "com/fenrovik/jdbc/timestamp");
            StringBuffer sbOut = new StringBuffer();
            // Each byte becomes one char, so only single-byte text comes through unchanged.
            int c = f.read();
            while (c != -1) {
                sbOut.append((char) c);
                c = f.read();
            }
            Pattern p = Pattern.compile("Revision:");
            // The trimmed text between the first "Revision:" and any later one is returned. A
            // missing resource fails on the first read and yields No_info_available.
            String result[] = p.split(sbOut.toString());
            if (result.length > 1) {
                return result[1].trim();
            } else {
                return Translator.No_info_available();
            }
        } catch (Exception e) {
            return Translator.No_info_available();
        }
    }
    
    /**
     * Reads up to the next ',' or ':' and consumes that separator. An empty word, as between ",,",
     * returns null, which ends the host list in parseURL8 at that point. Read errors are swallowed
     * and end the word the same way.
     */
    private String GetNextWord(InputStream ba) throws IOException {
        String s = "";
        
        try {
            int c = ba.read();
            while (c != ',' && c != ':' && c != -1){
                s += (char)c;
                c = ba.read();
            }
        } catch (IOException e) {
        }
        if (!s.equals("")) {
            return s;
        } else {
            return null;
        }
    }
    
    /**************************************************************************
    // Function     : EXADriver::parseURL8()
     *************************************************************************/
    /**
     * Parses a jdbc:exa URL and returns the decoded address information and
     * list of connection properties.
     * 
     * @param c
     *            the special url
     * @return null if c does not start with jdbc:exa:, jdbc:exa-debug:,
     *         jdbc:exa-worker: or jdbc:exa-worker-debug:
     * @throws SQLException
     */
    public ParserResult parseURL8(String c) throws SQLException {
        String d;
        ParserResult res = null;
        InputStream ba;
        String s, t;
        int i, k, p, q;

        // Options follow the first ';' as name=value pairs; element 0 holds the scheme and the
        // hosts.
        String[] connectionParameters = TextUtil.split(";", c);
        String[] headerParameters = TextUtil.split(":", connectionParameters[0]);
        if (headerParameters == null) {
            return null;
        }
        // is this is a jdbc url
        if (0 != headerParameters[0].compareToIgnoreCase("jdbc")) {
            return null;
        }

        if (! ("exa".equals(headerParameters[1]) || "exa-debug".equals(headerParameters[1])
                || "exa-worker".equals(headerParameters[1]) || "exa-worker-debug".equals(headerParameters[1]))) {
            return null;
        }
        
        // A fingerprint follows a '/' in one of the host parts, e.g. "jdbc:exa:host/ABC:8563". At
        // most one part may carry one, with a single '/', or the URL is rejected.
        int containsFingerprint = 0;
        int fpIndex = 0;
        
        for (i = 2; i < headerParameters.length; ++i) {
            if (headerParameters[i].contains("/")) {
                fpIndex = i;
                containsFingerprint++;
            }
            if(containsFingerprint > 1 || headerParameters[i].chars().filter(ch -> ch == '/').count() > 1) {
                throw new SQLException("[ERROR] More than one fingerprint was provided.");
            }
        }
        String[] tmpFp = null;
        String fp = null;
        if (containsFingerprint == 1) {
            tmpFp = TextUtil.split("/", headerParameters[fpIndex]);
        }
        
        if (tmpFp != null && tmpFp.length == 2) {
            String[] split = TextUtil.split(",", tmpFp[1]);
            if (split.length > 1) {
                if (split[0].contains(":")) {
                    fp = split[0].substring(0, split[0].indexOf(":"));
                } else {
                    fp = split[0];
                }
            } else {
                if (split[0].contains(":")) {
                    fp = split[0].substring(0, split[0].indexOf(":"));
                } else {
                    fp = split[0].substring(0);
                }
            }

            // An empty fingerprint ("host/:8563") leaves fp null. Otherwise the fingerprint is cut
            // out of the host part, leaving "host", and out of the URL stored under "url" below,
            // giving "jdbc:exa:host:8563".
            if (fp.length() == 0) {
                fp = null;
                headerParameters[fpIndex] = tmpFp[0] + tmpFp[1];
            } else {
                headerParameters[fpIndex] = tmpFp[0] + tmpFp[1].replaceAll(fp, "");
            }

            if (c.contains("/" + fp)) {
                c = c.replace("/" + fp, "");
            }
        } else if (tmpFp != null && tmpFp.length > 0) {
            headerParameters[fpIndex] = tmpFp[0];
        }

        res = new ParserResult();
        res.params.setProperty("url", c);

        // Debug logging is on for the -debug subtypes, or when the JVM property
        // com.fenrovik.jdbc.debug is "true" in any case.
        if (((System.getProperty("com.fenrovik.jdbc.debug") != null) && System.getProperty(
                "com.fenrovik.jdbc.debug").equalsIgnoreCase("true")) || "exa-debug".equals(headerParameters[1]) || "exa-worker-debug".equals(headerParameters[1])) {
            res.params.setProperty("debug", "1");
        } 
        if ("exa-worker".equals(headerParameters[1]) || "exa-worker-debug".equals(headerParameters[1])) {
            res.params.setProperty("worker", "1");
        }

        // There are not enough : in the URL for the address
        // you have at least to give once: exa:, exa-debug: exa-worker, exa-worker-debug
        if (headerParameters.length < 3) {
            throw new SQLException(
                    Translator.Error_reading_the_hosts_form_cluster_string());
        }

        i = 0;

        // Read the cluster string from file ...
        if (headerParameters[2].startsWith("//")) {
            // Remove the // from the url to find the real file
            char[] clusterCharB = headerParameters[2].toCharArray();
            char[] clusterCharBsub = new char[clusterCharB.length - 2];
            for (i = 2; i < clusterCharB.length; ++i) {
                clusterCharBsub[i - 2] = clusterCharB[i];
            }
            // and set the no more sticky headerParameters
            headerParameters[2] = new String(clusterCharBsub);

            s = "";
            // Parts are joined without ':' because the split removed those colons from the path.
            for (i = 2; i < headerParameters.length; ++i) {
                s += headerParameters[i];
            }
            try {
                File f = new File(s);
                f.canRead();
                ba = new FileInputStream(f);
            } catch (IOException e) {
                if (1 != headerParameters[2].length()) {
                    throw new SQLException(
                            Translator.Error_reading_cluster_string_form_the_file() + s + ". " + e.toString());
                }
                // a single character in front is taken as a drive letter,
                // so the ':' split off after it belongs to the filename
                s = "";
                headerParameters[2] += ":";
                for (i = 2; i < headerParameters.length; ++i) {
                    s += headerParameters[i];
                }
                try {
                    File f = new File(s);
                    f.canRead();
                    ba = new FileInputStream(f);
                } catch (IOException f) {
                    throw new SQLException(
                            Translator.Error_reading_cluster_string_form_the_file() + s + ". " + f.toString());
                }
            }
        } else { // ... or from the URL. Read from URL
            // Rejoining with ':' restores "host:8563" as written; the header split had removed the
            // colons.
            s = "";
            for (i = 2; i < headerParameters.length; ++i) {
                s += headerParameters[i];
                // dont write the last :
                if (i < headerParameters.length - 1) {
                    s += ":";
                }
            }
            ba = new ByteArrayInputStream(s.getBytes());
        }

        // ba is here a stream from file or from URL. Convert now to normal 
        // cluster string, where ".." becomes '#'
        i = 0;
        d = "";
        int last = 0; // last read char
        try {
            while (-1 != (i = ba.read())) {
                if ((0 == i) || (10 == i) || (13 == i) || (32 == i)) {
                    // skip null, CR, LF, space
                } 
                else if ((i >= 'a' && i <= 'z') || (i >= 'A' && i <= 'Z') ||
                        (i >= '0' && i <= '9') || ':' == i || ',' == i || 95 == i || 
                        '-' == i || '.' == i || i <= 32) {
                    if (last == '.' && i == '.') {
                        d += '#';
                        last = 0;
                    } else {
                        if (last == '.' && i != '.') {
                            // A control character right after a dot flushes the dot but is itself
                            // dropped.
                            if (i <= 32) {
                                d += (char) last;
                            } else {
                                d += (char) last;
                                d += (char) i;
                            }
                        } else if (i != '.' && i > 32) {
                            d += (char) i;
                        }
                        last = i;
                    }
                } else {
                    // Any character other than letters, digits, ':', ',', '_', '-', '.' or control
                    // characters rejects the whole URL.
                    throw new SQLException(Translator.Invalid_character_in_cluster_string());
                }
            }
        } catch (IOException e) {
            throw new SQLException(Translator.Error_interpreting_the_cluster_string() + e.toString());
        }

        long l, m;

        // Now extend ranges in the cluster string
        String[] ranges = TextUtil.split("#", d);
        try {
            if (ranges.length > 1) {
                d = "";
                for (i = 0; i < ranges.length - 1; ++i) {
                    boolean leadingNulls = false;
                    char ch;
                    String before = ""; // text in front of the start number, read backwards
                    String suffix = ""; // text behind the end number
                    m = 0;
                    s = "";
                    t = ""; // digits of the start number, read backwards
                    k = 1;

                    // Read the start number backwards from the end of the part in front of the range
                    do {
                        ch = ranges[i].charAt(ranges[i].length() - k);
                        if (ch >= '0' && ch <= '9') {
                            t += ch;
                        }
                        ++k;
                    } while ((k <= ranges[i].length()) && ((ch >= '0') && (ch <= '9')));

                    if (t.length() == 0) {
                        throw new SQLException(
                                Translator.A_range_must_be_between_numbers());
                    }

                    // see if there is a leading zero, if so the number will be formated
                    // with leading zeros for each number to. F.e. [01 .. 03] it
                    // will be [01 .. 02 .. 03]
                    byte ab[] = t.getBytes();
                    for (int n = ab.length - 1; n >= 0; --n) {
                        s += (char) ab[n];
                    }
                    m = Integer.parseInt(s);
                    // A start number written with more digits than its value needs turns on
                    // padding to the start's width. "n08..10" yields n08,n09,n10, while "n8..10"
                    // yields n8,n9,n10.
                    leadingNulls = 0 < (s.length() - (Integer.toString((int)m).length()));

                    // Now read everything back to a ',' or ':' in front of the start number
                    for (; k <= ranges[i].length() && ch != ',' && ch != ':';
                            ch = ranges[i].charAt(ranges[i].length() - k), ++k) {
                        before += ch;
                    }

                    if (ranges[i].length() - k < 0) {
                        // dont forget the first char of the part
                        before += ranges[i].charAt(0);
                    } else if (before.length() > 0 && ch != ',' && ch != ':' && ch != '.') {
                        before += ch;
                    }

                    String prefix = "";
                    byte ab2[] = before.getBytes();

                    if (ab2.length > 0) {
                        for (k = ab2.length - 1; k >= 0; --k) {
                            prefix += (char) ab2[k];
                        }
                    }

                    // Read the end number of the range
                    q = 0;
                    s = ""; 
                    do {
                        ch = ranges[i + 1].charAt(q);
                        if (ch >= '0' && ch <= '9') {
                            s += ch;
                        }
                        ++q;
                    } while (q < ranges[i + 1].length() && ch >= '0' && ch <= '9');

                    if (s.length() == 0) {
                        throw new SQLException(
                                Translator.A_range_must_be_between_numbers());
                    }
                    l = Integer.parseInt(s);

                    d += ranges[i];

                    // a range in reverse order (6..3) is rejected
                    if (m > l) {
                        throw new SQLException(
                                Translator.A_range_must_begin_with_the_smaller_number());
                    }

                    // the text behind the end number up to the next ',' or ':'
                    if ((q < ranges[i + 1].length())) {
                        for (; q <= ranges[i + 1].length() && (ch != ',' && ch != ':') ; ++q) {
                            suffix += ch;
                            if (q<ranges[i + 1].length()) {
                                ch = ranges[i + 1].charAt(q);
                            }
                        }
                    }
                    // Text behind the end number is attached to the start and to every inserted
                    // address, so "n1..3suf" gives n1suf,n2suf,n3suf.
                    d += suffix;

                    // Insert all addresses between the start and the end number
                    if (m < l) {
                        // Only the numbers strictly between start and end are written here. The
                        // start came in with ranges[i], and the end number arrives with the next
                        // part, so the loop closes by emitting just the prefix that the end number
                        // is appended to.
                        for (k = (int) m + 1; k < l; ++k) {
                            if (leadingNulls) {
                                d += "," + prefix + FormatNumWithLeadingNulls(t.length(), k) + suffix;
                            }
                            else {
                                d += "," + prefix + k + suffix;
                            }
                        }
                        d += "," + prefix;
                    }

                }
                d += ranges[ranges.length - 1];
            }
        } catch (NumberFormatException e) {
            throw new SQLException(
                    Translator.Error_parsing_a_range_in_the_cluster_string() + e.toString());
        }

        // Now we have read the hole file or the Url and 
        // we know all ranges

        // b) find all hosts and all ports
        ByteArrayInputStream baip = new ByteArrayInputStream(d.getBytes());
        boolean expectingPort = false;
        Vector rettval = res.clusterNodes;
        int nFoundNames = 0;
        Long l1;
        l1 = new Long(0);
        boolean bNumError;

        try {
            // Words are split at ',' and ':'. A non-numeric word is a host with port 0. A number
            // right after one or more hosts sets the port of every host since the last port, so
            // "a,b:8564" gives a:8564 and b:8564. A further number, as in "a:8563,8564", adds the
            // last host again with that port. After several hosts ("a,b:1,2") that is rejected as
            // a Cartesian product, and two numbers with no host before them are rejected as
            // unassignable.
            while (null != (s = GetNextWord(baip))) {
                bNumError = true;
                try {
                    l1 = new Long(s);
                    bNumError = false;
                } catch (NumberFormatException e) {
                }
                if (bNumError){
                    // A host after a port starts a new group, so a following port applies only to
                    // hosts from here on.
                    if (expectingPort) {
                        nFoundNames = 0;
                    }
                    // Service: found a host add it
                    rettval.add(new ClusterNode(s,0));
                    ++nFoundNames;
                    expectingPort = false;
                } else {
                    if (expectingPort) {
                        if (0 == nFoundNames) {
                            throw new SQLException(
                                    Translator.A_port_was_that_cannot_be_assigned_to_any_host());
                        }
                        if (nFoundNames > 1) {
                            throw new SQLException(
                                    Translator.Cartesian_product_hosts_ports_found());
                        }
                        if (rettval.size() > 0) {
                            // Add the port right in the list
                            rettval.add(
                                    new ClusterNode(((ClusterNode) rettval.get(rettval.size()-1)).GetHost(),
                                    new Long(s).intValue()));
                        } else {
                            throw new SQLException(
                                    Translator.A_port_was_that_cannot_be_assigned_to_any_host());
                        }
                    } else {
                        // Port: update all
                        for (p = rettval.size()-1; p >= rettval.size() - nFoundNames ; --p) {
                            ((ClusterNode) rettval.get(p)).SetPort(l1.intValue());
                        }
                    }
                    expectingPort = true;
                }
            }
        } catch (IOException e) {
            throw new SQLException(
                    Translator.Error_reading_the_hosts_form_cluster_string() + e.toString());
        }

        // The one fingerprint is given to every node, including those expanded from ranges or read
        // from a cluster file.
        if (fp != null) {
            for (int idx = 0; idx < rettval.size(); ++idx) {
                ((ClusterNode) rettval.get(idx)).setFingerprint(fp);
            }
        }

        // URL options are applied after the hosts are parsed and may replace "url", "debug" or
        // "worker" set above. An option that does not split into exactly a name and a value
        // rejects the URL.
        for (int idx = 1; idx < connectionParameters.length; ++idx) {
            String[] params = TextUtil.split("=", connectionParameters[idx]);
            if (params == null || params.length != 2) {
                this.log("Cannot parse option: " + connectionParameters[idx]);
                throw new SQLException(
                        Translator.Cannot_parse_option() + connectionParameters[idx] +
                        " from URL: " + c);
            } else {
                res.params.put(params[0], params[1]);
            }
        }

        return res;
    }
    
    //  Function     : EXADriver::expandDNSPool()
    /**
     * Goes through all nodes of incoming ParserResult object. If for some of them more than one address could be
     * found by calling InetAddress.getAllByName then these ClusterNode objects will be replaced with several new ones
     * to "dereference" DNS pool.
     *
     * @param inCpr
     *            incoming ParserResult
     * @return new ParserResult with dereferenced DNS pools
     */
    private ParserResult expandDNSPool(ParserResult inCpr) {
        ParserResult cpr = new ParserResult();
        cpr.params = inCpr.params;
        for (int i = 0; i < inCpr.clusterNodes.size(); i++) {
            ClusterNode node = (ClusterNode) inCpr.clusterNodes.get(i);
            try
            {
                // A host resolving to several addresses is replaced by one node per address, all
                // with the original port. A host with one address, or a failed lookup, keeps the
                // original node.
                InetAddress[] allByName = InetAddress.getAllByName(node.GetHost());
                if (allByName.length > 1) {
                    ParserResult cprTmp = new ParserResult();
                    for (int n = 0; n < allByName.length; n++) {
                        ClusterNode nodeNew = new ClusterNode(allByName[n].getHostAddress(), node.GetPort());
                        cprTmp.clusterNodes.add(nodeNew);
                    }
                    ParserResult cprTmpSorted = sortNodesByHostAndPort(cprTmp);
                    int nodesSize = cpr.clusterNodes.size();
                    for (int j=0;j<cprTmpSorted.clusterNodes.size();j++)
                    {
                        cpr.clusterNodes.add(cprTmpSorted.clusterNodes.get(j));
                    }
                } else {
                    cpr.clusterNodes.add(node);
                }
            }
            catch (Exception ignored)
            {
                cpr.clusterNodes.add(node);
            }
        }
        return cpr;
    }

    /**
     * Accepts ParserResult and sorts list of ClusterNode objects inside of it by host and port of each node
     * (sorting performed through string) and return ParserResult.
     *
     * @param inCpr incoming ParserResult
     * @return sorted ParserResult
     * @throws ConnectionException if a node cannot be created from its host and port
     */
    private ParserResult sortNodesByHostAndPort(ParserResult inCpr) throws ConnectionException {
        String[] nodeData = new String[inCpr.clusterNodes.size()];
        for (int i = 0; i < inCpr.clusterNodes.size(); i++) {
            nodeData[i] = ((ClusterNode)inCpr.clusterNodes.get(i)).GetHostAndPort();
        }
        java.util.Arrays.sort(nodeData);
        ParserResult cpr = new ParserResult();
        cpr.params = inCpr.params;
        for (int i = 0; i < inCpr.clusterNodes.size(); i++) {
            // Nodes are rebuilt from the sorted strings because the sort only reorders the text.
            ClusterNode node = new ClusterNode(nodeData[i]);
            cpr.clusterNodes.add(node);
        }
        return cpr;
    }

    /**
     * Formats a sting in a similar way formats numbers with %02d in C
     * @param nLeading How many character 
     * @param nNumber The number to insert
     * @return The string like "04"
     */
    private String FormatNumWithLeadingNulls(int nLeading, int nNumber) {
        // (2, 5) gives "05"; a number already as wide or wider, like (2, 123), is returned
        // unchanged.
        String t = "";
        for (int i = 0; i < (nLeading - Integer.toString(nNumber).length()); ++i) {
            t += "0";
        }
        t += Integer.toString(nNumber);
        return t;
    }

    /**
     * Prints a message to the debug log, if one is open.
     * @param m An object that gets converted to a string
     */
    private void log(Object m) {
        if (this.debug != null) {
            this.debug.log(m.toString());
        }
    }

    /**
     * Returns the protocol version of the client implementation. This does not equate to the server
     * version.
     * @return The protocol version
     */
    public static int getProtocolVersion() {
        return EXAConnection.getProtocolVersion();
    }

    /**
     * Returns the version number of the driver
     * @return The driver's version number
     */
    public static String getVersionInfo() {
        if (versionInfo == null) {
            readVersionRC();
        }

        // A missing key is appended as "null", e.g. "7.1.null".
        if (versionInfo != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(versionInfo.get("PRODUCT_VERSION_MAJOR"));
            sb.append(".");
            sb.append(versionInfo.get("PRODUCT_VERSION_MINOR"));
            sb.append(".");
            sb.append(versionInfo.get("PRODUCT_VERSION_INC_jdbc"));
            return sb.toString();
        } else {
            return Translator.No_info_available();
        }
    }

    /**
     * Reads the version information from the version.res resource.
     */
    protected static void readVersionRC() {
        try {
            // Both groups are greedy, so the key ends at the last comma. A line
            // versioninfo(PRODUCT_VERSION_MAJOR,"7") gives key PRODUCT_VERSION_MAJOR and value "7"
            // before TextUtil.stripQuotes.
            Pattern pattern = Pattern.compile("^\\s*versioninfo\\((.*),(.*)\\)\\s*$");
            Matcher matcher;
            Class cl = Class.forName("com.fenrovik.jdbc.EXADriver");
            InputStream versionRCInput =
                    cl.getClassLoader().getResourceAsStream("com/fenrovik/jdbc/version.res");

            // A missing resource leaves versionInfo null, so each version getter tries again. A
            // failure after the map is created leaves it partly filled, and it is not reread.
            if (versionRCInput == null) {
                throw new Exception("File version.res missing.");
            }
            versionInfo = new HashMap();
            BufferedReader rc_file = new BufferedReader(new InputStreamReader(versionRCInput));
            String sCurrent = null;

            for (sCurrent = rc_file.readLine(); sCurrent != null; sCurrent = rc_file.readLine()) {
                matcher = pattern.matcher(sCurrent);

                if (matcher.find()) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    versionInfo.put(key, TextUtil.stripQuotes(value));
                }

            }
        } catch (Exception ex) {

            System.err.println("Error when reading file version number: " + ex.getMessage());
        }
    }
}
