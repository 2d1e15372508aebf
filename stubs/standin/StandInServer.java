// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Listens on 127.0.0.1, serves TLS and plain connections on the same port, and hands every SQL text
// to one in-memory H2 database per server instance.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the database server for the driver's tests. Start it in-process with
 * {@link #start(int, String, String)} (port 0 = a free port) or from the command line with
 * {@code java standin.StandInServer <port> <user> <password>}.
 */
public final class StandInServer implements AutoCloseable {
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final String user;
    private final String password;
    private final ServerSocket listener;
    private final TlsKeys tls;
    private final KeyPair rsa;
    private final String dbName;
    private final String h2Url;
    private final String catalog;
    private final Connection h2Anchor;
    private final Map<Long, Session.State> sessions = new ConcurrentHashMap<>();
    private final Set<Session> live = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextSessionId;
    private final Thread acceptor;
    private final boolean tracing = Boolean.getBoolean("standin.trace");
    private volatile boolean closed;

    private volatile String releaseVersion = "25.2.2";
    private volatile String productName = "StandIn";
    private volatile boolean encryptionRequired = false;
    private volatile long firstReplyBytes = 64 * 1024;
    private volatile int dataMessageSize = 64 * 1024 * 1024;
    private volatile int maxProtocol = Session.MAX_PROTOCOL;
    private volatile String kerberosPrincipal;
    private volatile java.io.File kerberosKeytab;

    private StandInServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        this.tls = TlsKeys.get();
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            this.rsa = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot make the RSA key pair", e);
        }
        int n = INSTANCES.incrementAndGet();
        this.dbName = "standin" + n;
        this.h2Url = "jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1";
        try {
            this.h2Anchor = DriverManager.getConnection(h2Url, "sa", "");
        } catch (SQLException e) {
            throw new IOException("cannot open the H2 database " + h2Url + ": " + e.getMessage(), e);
        }
        String cat;
        try {
            cat = h2Anchor.getCatalog();
        } catch (SQLException e) {
            cat = dbName.toUpperCase(java.util.Locale.ROOT);
        }
        this.catalog = cat;
        try {
            MetaSchema.create(h2Anchor, productName, releaseVersion, dbName);
        } catch (SQLException e) {
            throw new IOException("cannot create the metadata schema: " + e.getMessage(), e);
        }
        this.nextSessionId = new AtomicLong(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50));
        this.listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
        this.acceptor = new Thread(this::acceptLoop, "standin-accept-" + listener.getLocalPort());
        acceptor.setDaemon(true);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) that accepts the given user and password. */
    public static StandInServer start(int port, String user, String password) throws IOException {
        StandInServer s = new StandInServer(port, user, password);
        s.acceptor.start();
        return s;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** SHA-256 of the server certificate, hex, as the driver's {@code fingerprint=} property takes it. */
    public String getFingerprint() {
        return tls.fingerprint;
    }

    /** {@code jdbc:exa:127.0.0.1:<port>;fingerprint=<fingerprint>} */
    public String getUrl() {
        return "jdbc:exa:127.0.0.1:" + getPort() + ";fingerprint=" + getFingerprint();
    }

    /** The H2 URL of the database behind this server, to look at the data directly. */
    public String getH2Url() {
        return h2Url;
    }

    /** Release version reported at login (ATTR_RELEASE_VERSION). */
    public void setReleaseVersion(String v) {
        releaseVersion = v;
        try {
            MetaSchema.identity(h2Anchor, productName, v, dbName);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot update the metadata schema", e);
        }
    }

    /** Whether the server reports that it requires encryption (and refuses plain logins). */
    public void setEncryptionRequired(boolean b) {
        encryptionRequired = b;
    }

    /** Byte budget for the rows sent with the first reply of a result; the rest is fetched. */
    public void setFirstReplyBytes(long bytes) {
        firstReplyBytes = bytes;
    }

    /** Highest protocol version the server agrees to (the client's is used when lower). */
    public void setMaxProtocolVersion(int v) {
        maxProtocol = v;
    }

    /** Service principal (e.g. {@code fenrovik/localhost@EXAMPLE.COM}) and its keytab for Kerberos logins. */
    public void setKerberos(String principal, java.io.File keytab) {
        kerberosPrincipal = principal;
        kerberosKeytab = keytab;
    }

    /**
     * Closes every client socket but keeps the sessions, as a lost network connection would; a
     * client that logs in again with its session id gets its session back.
     */
    public void dropConnections() {
        for (Session s : live)
            s.close();
    }

    /** Number of sessions that are logged in and not disconnected. */
    public int getSessionCount() {
        return sessions.size();
    }

    @Override
    public void close() {
        if (closed)
            return;
        closed = true;
        try {
            listener.close();
        } catch (IOException e) {
            // ignored
        }
        for (Session s : live)
            s.close();
        for (Session.State st : sessions.values()) {
            try {
                st.h2.close();
            } catch (SQLException e) {
                // ignored
            }
        }
        sessions.clear();
        try (Statement s = h2Anchor.createStatement()) {
            s.execute("SHUTDOWN");
        } catch (SQLException e) {
            // ignored
        }
        try {
            h2Anchor.close();
        } catch (SQLException e) {
            // ignored
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = listener.accept();
                s.setTcpNoDelay(true);
                Session session = new Session(this, s);
                live.add(session);
                Thread t = new Thread(session, "standin-session-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed)
                    error("accept failed", e);
            }
        }
    }

    // ------------------------------------------------------------------ for the sessions

    String user() {
        return user;
    }

    String password() {
        return password;
    }

    TlsKeys tls() {
        return tls;
    }

    KeyPair rsa() {
        return rsa;
    }

    String releaseVersion() {
        return releaseVersion;
    }

    String productName() {
        return productName;
    }

    String catalog() {
        return catalog;
    }

    String databaseName() {
        return dbName;
    }

    boolean encryptionRequired() {
        return encryptionRequired;
    }

    long firstReplyBytes() {
        return firstReplyBytes;
    }

    int dataMessageSize() {
        return dataMessageSize;
    }

    int maxProtocol() {
        return maxProtocol;
    }

    String kerberosPrincipal() {
        return kerberosPrincipal;
    }

    java.io.File kerberosKeytab() {
        return kerberosKeytab;
    }

    long newSessionId() {
        return nextSessionId.getAndIncrement();
    }

    Connection openH2() throws SQLException {
        return DriverManager.getConnection(h2Url, "sa", "");
    }

    void register(Session.State st) {
        sessions.put(st.id, st);
    }

    Session.State session(long id) {
        return sessions.get(id);
    }

    void drop(Session.State st) {
        sessions.remove(st.id);
    }

    void sessionEnded(Session s) {
        live.remove(s);
    }

    void trace(String s) {
        if (tracing)
            System.err.println("[standin] " + s);
    }

    void error(String what, Throwable t) {
        System.err.println("[standin] " + what + ": " + t);
        if (tracing)
            t.printStackTrace();
    }

    /** {@code port user password}: starts the server and prints its port and TLS fingerprint. */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java standin.StandInServer <port (0 = free port)> <user> <password>");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Stand-in server (not the real database server) on 127.0.0.1:" + s.getPort());
        System.out.println("port=" + s.getPort());
        System.out.println("fingerprint=" + s.getFingerprint());
        System.out.println("url=" + s.getUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        s.acceptor.join();
    }
}
