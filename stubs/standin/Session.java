// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// One client socket: transport detection (TLS or plain), login, then one method per command.
// Every SQL text goes to the session's own H2 connection; the answers are encoded from what H2 returns.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.SSLSocket;

final class Session implements Runnable {
    static final int LOGIN_MAGIC = 0x01121201;
    static final int PROXY_MAGIC = 0x02212102;
    static final int MAX_PROTOCOL = 18;

    // command codes
    static final byte CMD_EXECUTE = 12, CMD_CLOSE_RESULTSET = 13, CMD_FETCH = 14, CMD_EXECUTE_BATCH = 17,
            CMD_DISCONNECT = 32, CMD_GET_ATTRIBUTES = 34, CMD_SET_ATTRIBUTES = 35, CMD_FETCH2 = 36,
            CMD_ABORT_QUERY = 37, CMD_JDBC_TYPE_INFO = 70;

    /**
     * What outlives one socket: the H2 connection, the settings and the open results. A client that
     * lost its socket logs in again with the session id and gets the same state back.
     */
    static final class State {
        final long id;
        final String user;
        final Connection h2;
        final Map<Integer, Results.Table> results = new ConcurrentHashMap<>();
        int nextHandle = 1;
        boolean autocommit = true;
        String clientName = "";
        int queryTimeout = 0;
        int feedbackInterval = 30;
        boolean snapshot = false;
        String reportedSchema;
        volatile Statement running;
        volatile Session attachedTo;
        final PreparedCommands prepared = new PreparedCommands(this);

        State(long id, String user, Connection h2) {
            this.id = id;
            this.user = user;
            this.h2 = h2;
        }

        synchronized int store(Results.Table t) {
            int h = nextHandle++;
            results.put(h, t);
            return h;
        }

        String schema() {
            try {
                return h2.getSchema();
            } catch (SQLException e) {
                return null;
            }
        }
    }

    private final StandInServer server;
    private final Socket raw;
    private Socket sock;
    private StreamCipher.In cin;
    private StreamCipher.Out cout;
    private InputStream in;
    private OutputStream out;
    private int protocol = MAX_PROTOCOL;
    private State st;
    private byte[] phrase;
    private boolean tls;
    private volatile boolean closing;
    private KerberosLogin kerberos;

    /** Messages read by the reader thread after login. */
    private final BlockingDeque<Object> inbox = new LinkedBlockingDeque<>();
    /** Messages that came while a statement ran and still wait for their turn. */
    private final Deque<Wire.Message> pending = new ArrayDeque<>();
    private static final Object EOF_MARK = new Object();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-sql");
        t.setDaemon(true);
        return t;
    });

    Session(StandInServer server, Socket raw) {
        this.server = server;
        this.raw = raw;
        this.sock = raw;
    }

    void trace(String s) {
        server.trace("[session " + (st == null ? "-" : st.id) + "] " + s);
    }

    @Override
    public void run() {
        try {
            openTransport();
            if (in == null)
                return;
            Wire.In win = new Wire.In(in);
            int magic = win.readInt();
            if (magic == LOGIN_MAGIC) {
                if (!login(win))
                    return;
                serve();
            } else if (magic == PROXY_MAGIC) {
                Tunnel.serve(server, raw, win); // IMPORT/EXPORT tunnel, see Tunnel.java
            } else {
                trace("unknown magic " + Integer.toHexString(magic) + ", closing");
            }
        } catch (EOFException | SocketException | javax.net.ssl.SSLException e) {
            trace("connection ended: " + e);
        } catch (Exception e) {
            if (!closing)
                server.error("session failed", e);
        } finally {
            shutdown();
        }
    }

    void close() {
        closing = true;
        try {
            sock.close();
        } catch (IOException e) {
            // ignored
        }
        try {
            raw.close();
        } catch (IOException e) {
            // ignored
        }
    }

    private void shutdown() {
        close();
        worker.shutdownNow();
        if (st != null && st.attachedTo == this)
            st.attachedTo = null;
        server.sessionEnded(this);
    }

    // ------------------------------------------------------------------ transport

    /** TLS if the client starts with a handshake record (0x16), else plain bytes. */
    private void openTransport() throws IOException {
        InputStream rin = raw.getInputStream();
        int first = rin.read();
        if (first < 0)
            return;
        InputStream tin;
        OutputStream tout;
        if (first == 0x16) {
            SSLSocket s = (SSLSocket) server.tls().context.getSocketFactory().createSocket(raw,
                    new ByteArrayInputStream(new byte[] { (byte) first }), true);
            s.setUseClientMode(false);
            s.startHandshake();
            sock = s;
            tls = true;
            tin = s.getInputStream();
            tout = s.getOutputStream();
            trace("TLS " + s.getSession().getProtocol());
        } else {
            PushbackInputStream p = new PushbackInputStream(rin, 1);
            p.unread(first);
            tin = p;
            tout = raw.getOutputStream();
        }
        cin = new StreamCipher.In(new BufferedInputStream(tin, 65536));
        cout = new StreamCipher.Out(new BufferedOutputStream(tout, 65536));
        in = cin;
        out = cout;
    }

    private void send(Wire.Reply r, byte mode, int serial) throws IOException {
        trace("reply to mode " + mode + ": attrs " + r.attrs + ", results " + r.results + ", body "
                + r.body.size() + " bytes");
        r.send(out, mode, serial);
    }

    // ------------------------------------------------------------------ login

    /** Login message, key exchange, password check; true when the session is ready for commands. */
    private boolean login(Wire.In win) throws IOException, GeneralSecurityException {
        int len = win.readInt();
        if (len < 8 || len > 1 << 20)
            throw new IOException("bad login length " + len);
        Wire.In body = new Wire.In(win.readBytes(len));
        int clientProtocol = body.readInt();
        body.readInt(); // client date
        Map<Integer, Attrs.Attr> login = new java.util.HashMap<>();
        Wire.Reply first = new Wire.Reply();
        try {
            ByteCounter counter = new ByteCounter(body.readBytes(len - 8));
            Wire.In ain = new Wire.In(counter);
            while (counter.left() > 0) {
                Attrs.Attr a = Attrs.read(ain);
                login.put(a.id, a);
            }
        } catch (IOException e) {
            first.results = 1;
            Results.writeError(first.body, "08007", "Login message not understood: " + e.getMessage());
            send(first, (byte) 0, 0);
            return false;
        }
        protocol = Math.max(1, Math.min(clientProtocol, server.maxProtocol()));
        trace("login protocol " + clientProtocol + " -> " + protocol + ", attributes " + login.values());

        phrase = new byte[64];
        new SecureRandom().nextBytes(phrase);
        long sessionId = server.newSessionId();
        Attrs.Attr resume = login.get(Attrs.SESSIONID);
        if (resume != null)
            sessionId = resume.number();
        first.attr(Attrs.SESSIONID, sessionId)
                .attr(Attrs.PROTOCOL_VERSION, protocol)
                .attr(Attrs.RELEASE_VERSION, server.releaseVersion())
                .attr(Attrs.PRODUCT_NAME, server.productName())
                .attr(Attrs.DB_NAME, server.databaseName())
                .attr(Attrs.PUBLIC_KEY, server.rsa().getPublic().getEncoded())
                .attr(Attrs.RANDOM_PHRASE, phrase.clone())
                .attr(Attrs.MAX_IDENTIFIER_LENGTH, 128)
                .attr(Attrs.ENCRYPTION_REQUIRED, server.encryptionRequired());
        Attrs.Attr schema = login.get(Attrs.CURRENT_SCHEMA);
        first.attr(Attrs.CURRENT_SCHEMA, schema != null && !schema.string().isEmpty() ? schema.string() : "PUBLIC")
                .attr(Attrs.CURRENT_CATALOG, server.catalog());
        formats(first);
        send(first, (byte) 0, 0);

        // mode-35 messages until the one with the password
        while (true) {
            Wire.Message m = Wire.Message.read(in);
            if (m == null)
                return false;
            trace("login step: " + m);
            if (m.mode == CMD_GET_ATTRIBUTES && kerberos != null && kerberos.established()) {
                send(first, m.mode, m.serial); // asked by the client once its Kerberos context is established
                continue;
            }
            if (m.mode != CMD_SET_ATTRIBUTES) {
                refuse(m, "08007", "Protocol error: login expects the set attributes message, got mode " + m.mode);
                return false;
            }
            if (m.attr(Attrs.KERBEROS_TICKET) != null) {
                if (!kerberosStep(m))
                    return false;
                continue;
            }
            return finishLogin(m, login, resume != null, sessionId);
        }
    }

    /** Counts how many bytes are left while attributes are parsed. */
    private static final class ByteCounter extends ByteArrayInputStream {
        ByteCounter(byte[] b) {
            super(b);
        }

        int left() {
            return count - pos;
        }
    }

    /** Kerberos ticket exchange (KerberosLogin): answers the server token, or refuses. */
    private boolean kerberosStep(Wire.Message m) throws IOException {
        if (kerberos == null)
            kerberos = new KerberosLogin(server.kerberosPrincipal(), server.kerberosKeytab());
        Wire.Reply r = kerberos.accept(m.attr(Attrs.KERBEROS_TICKET).bytes());
        send(r, m.mode, m.serial);
        return r.results == 0;
    }

    private void refuse(Wire.Message m, String state, String text) throws IOException {
        Wire.Reply r = new Wire.Reply();
        r.results = 1;
        Results.writeError(r.body, state, text);
        send(r, m.mode, m.serial);
    }

    private boolean finishLogin(Wire.Message m, Map<Integer, Attrs.Attr> login, boolean resuming, long sessionId)
            throws IOException, GeneralSecurityException {
        Attrs.Attr userAttr = login.get(Attrs.USERNAME);
        Attrs.Attr pwd = m.attr(Attrs.ENCODED_PASSWORD);
        String user = userAttr == null ? null : userAttr.string();
        String password = pwd == null ? null : decodePassword(pwd.bytes());
        Attrs.Attr workerToken = login.get(Attrs.PARALLEL_TOKEN);
        if (workerToken != null && pwd == null && AdminCommands.workerLogin(server, workerToken.number(), user))
            password = server.password(); // a worker shows the token of its main session instead of a password
        boolean kerberosUser = kerberos != null && kerberos.established();
        if (kerberosUser)
            user = kerberos.user(); // the client principal of the accepted Kerberos ticket, no password
        if (!kerberosUser && (user == null || password == null || !user.equalsIgnoreCase(server.user())
                || !password.equals(server.password()))) {
            trace("login refused for user " + user);
            refuse(m, "08004", "Connection exception - authentication failed.");
            return false;
        }

        // stream keys for the legacy cipher
        Attrs.Attr sendKey = m.attr(Attrs.CLIENT_SEND_KEY), recvKey = m.attr(Attrs.CLIENT_RECEIVE_KEY);
        Cipher inCipher = null, outCipher = null;
        if (sendKey != null || recvKey != null) {
            if (sendKey == null || recvKey == null) {
                refuse(m, "08007", "Protocol error: only one stream key was sent");
                return false;
            }
            Attrs.Attr keyLenAttr = m.attr(Attrs.CLIENT_KEYS_LEN);
            byte[] ks = decodeRsa(sendKey.bytes()), kr = decodeRsa(recvKey.bytes());
            int keyLen = keyLenAttr == null ? ks.length : (int) keyLenAttr.number();
            boolean chacha = protocol >= 14;
            if (keyLen != (chacha ? 32 : 16) || ks.length < keyLen || kr.length < keyLen) {
                refuse(m, "08007", "Protocol error: stream key length " + keyLen + " does not fit protocol " + protocol);
                return false;
            }
            ks = java.util.Arrays.copyOf(ks, keyLen);
            kr = java.util.Arrays.copyOf(kr, keyLen);
            inCipher = chacha ? StreamCipher.chacha20(ks) : StreamCipher.rc4(ks);
            outCipher = chacha ? StreamCipher.chacha20(kr) : StreamCipher.rc4(kr);
            trace("legacy stream cipher " + (chacha ? "ChaCha20" : "RC4"));
        } else if (server.encryptionRequired() && !tls) {
            refuse(m, "08004", "Connection exception - encryption is required by the server.");
            return false;
        }

        // session state: new, or the one this id had before the socket was lost
        if (resuming) {
            State old = server.session(sessionId);
            if (old == null || !old.user.equalsIgnoreCase(user) || old.attachedTo != null) {
                refuse(m, "08003", "Invalid session id " + sessionId);
                return false;
            }
            st = old;
        } else {
            try {
                st = new State(sessionId, user, server.openH2());
            } catch (SQLException e) {
                refuse(m, "08004", "Cannot open the session: " + e.getMessage());
                return false;
            }
            server.register(st);
        }
        st.attachedTo = this;

        Wire.Reply r = new Wire.Reply();
        try {
            if (!resuming)
                applyLoginSettings(login, m);
        } catch (SQLException e) {
            r.results = 1;
            Results.writeError(r.body, e.getSQLState(), e.getMessage());
            send(r, m.mode, m.serial);
            return false;
        }
        sessionAttributes(r);
        if (inCipher != null)
            cin.setCipher(inCipher); // the client sends nothing more before it has this reply
        send(r, m.mode, m.serial);
        if (outCipher != null)
            cout.setCipher(outCipher);
        trace("logged in as " + user);
        return true;
    }

    private void applyLoginSettings(Map<Integer, Attrs.Attr> login, Wire.Message m) throws SQLException {
        Attrs.Attr a;
        if ((a = login.get(Attrs.AUTOCOMMIT)) != null)
            st.autocommit = a.bool();
        st.h2.setAutoCommit(st.autocommit);
        if ((a = login.get(Attrs.CLIENTNAME)) != null)
            st.clientName = a.string();
        if ((a = login.get(Attrs.FEEDBACK_INTERVAL)) != null)
            st.feedbackInterval = (int) a.number();
        if ((a = login.get(Attrs.QUERY_TIMEOUT)) != null)
            st.queryTimeout = Math.max(0, (int) a.number());
        if ((a = m.attr(Attrs.SNAPSHOT_TRANSACTIONS)) != null)
            st.snapshot = a.bool();
        if ((a = login.get(Attrs.CURRENT_SCHEMA)) != null && a.string() != null && !a.string().isEmpty())
            st.h2.setSchema(a.string());
    }

    /** RSA with the server's private key, then XOR with the random phrase. */
    private byte[] decodeRsa(byte[] enc) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, server.rsa().getPrivate());
        byte[] plain = c.doFinal(enc);
        for (int i = 0; i < plain.length; i++)
            plain[i] ^= phrase[i % phrase.length];
        return plain;
    }

    /** The password is the decoded bytes before the first 0x00 (all bytes if there is none). */
    private String decodePassword(byte[] enc) {
        try {
            byte[] p = decodeRsa(enc);
            int n = 0;
            while (n < p.length && p[n] != 0)
                n++;
            return new String(p, 0, n, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            trace("password not decodable: " + e);
            return null;
        }
    }

    /** The attributes of the session as get attributes (34) returns them. */
    private void sessionAttributes(Wire.Reply r) {
        String schema = st.schema();
        st.reportedSchema = schema;
        r.attr(Attrs.SESSIONID, st.id)
                .attr(Attrs.PROTOCOL_VERSION, protocol)
                .attr(Attrs.RELEASE_VERSION, server.releaseVersion())
                .attr(Attrs.PRODUCT_NAME, server.productName())
                .attr(Attrs.DB_NAME, server.databaseName())
                .attr(Attrs.CURRENT_SCHEMA, schema == null ? "" : schema)
                .attr(Attrs.CURRENT_CATALOG, server.catalog())
                .attr(Attrs.AUTOCOMMIT, st.autocommit)
                .attr(Attrs.MAX_IDENTIFIER_LENGTH, 128)
                .attr(Attrs.FEEDBACK_INTERVAL, st.feedbackInterval)
                .attr(Attrs.QUERY_TIMEOUT, st.queryTimeout)
                .attr(Attrs.SNAPSHOT_TRANSACTIONS, st.snapshot)
                .attr(Attrs.ENCRYPTION_REQUIRED, server.encryptionRequired())
                .attr(Attrs.DATA_MESSAGE_SIZE, (long) server.dataMessageSize())
                .attr(Attrs.CLIENTNAME, st.clientName);
        formats(r);
    }

    /** Date and number formats of the session. */
    private static void formats(Wire.Reply r) {
        r.attr(Attrs.DATE_FORMAT, "YYYY-MM-DD")
                .attr(Attrs.DATETIME_FORMAT, "YYYY-MM-DD HH24:MI:SS.FF6")
                .attr(Attrs.NUMERIC_CHARACTERS, ".,")
                .attr(Attrs.DATE_LANGUAGE, "ENG");
    }

    /** Adds the current schema to a reply when it changed since it was last reported. */
    private void schemaIfChanged(Wire.Reply r) {
        String s = st.schema();
        if (s != null && !s.equals(st.reportedSchema)) {
            st.reportedSchema = s;
            r.attr(Attrs.CURRENT_SCHEMA, s);
        }
    }

    // ------------------------------------------------------------------ command loop

    private void serve() throws IOException {
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    Wire.Message m = Wire.Message.read(in);
                    if (m == null)
                        break;
                    inbox.put(m);
                }
            } catch (Exception e) {
                if (!closing)
                    trace("reader ended: " + e);
            } finally {
                inbox.offer(EOF_MARK);
            }
        }, "standin-reader-" + st.id);
        reader.setDaemon(true);
        reader.start();

        while (true) {
            Wire.Message m = next();
            if (m == null)
                return;
            trace("command: " + m);
            if (!dispatch(m))
                return;
        }
    }

    private Wire.Message next() {
        if (!pending.isEmpty())
            return pending.poll();
        try {
            Object o = inbox.take();
            if (o == EOF_MARK) {
                inbox.offer(EOF_MARK);
                return null;
            }
            return (Wire.Message) o;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** One method per command; false ends the session. */
    private boolean dispatch(Wire.Message m) throws IOException {
        switch (m.mode) {
        case CMD_EXECUTE:
            cmdExecute(m);
            return true;
        case CMD_CLOSE_RESULTSET:
            cmdCloseResultSet(m);
            return true;
        case CMD_FETCH:
            cmdFetch(m);
            return true;
        case CMD_EXECUTE_BATCH:
            cmdExecuteBatch(m);
            return true;
        case CMD_DISCONNECT:
            cmdDisconnect(m);
            return false;
        case CMD_GET_ATTRIBUTES:
            cmdGetAttributes(m);
            return true;
        case CMD_SET_ATTRIBUTES:
            cmdSetAttributes(m);
            return true;
        case CMD_FETCH2:
            cmdFetch2(m);
            return true;
        case CMD_ABORT_QUERY:
            cmdAbortQuery(m);
            return true;
        case MetaCommands.CMD_JDBC_COLUMNS: case MetaCommands.CMD_JDBC_CATALOGS:
        case MetaCommands.CMD_JDBC_COLUMN_PRIVILEGES: case MetaCommands.CMD_JDBC_PRIMARY_KEYS:
        case MetaCommands.CMD_JDBC_PROCEDURE_COLUMNS: case MetaCommands.CMD_JDBC_PROCEDURES:
        case MetaCommands.CMD_JDBC_SCHEMAS: case MetaCommands.CMD_JDBC_TABLE_PRIVILEGES:
        case MetaCommands.CMD_JDBC_TABLES: case MetaCommands.CMD_JDBC_TABLE_TYPES:
        case CMD_JDBC_TYPE_INFO:
        case MetaCommands.CMD_DB_METADATA:
            cmdJdbcMetadata(m);
            return true;
        case AdminCommands.CMD_GET_HOSTS:
        case AdminCommands.CMD_SESSION_KILL:
        case AdminCommands.CMD_ENTER_PARALLEL:
        case AdminCommands.CMD_GET_TABLEHEADER:
            send(AdminCommands.answer(server, st, raw, m), m.mode, m.serial);
            return true;
        case PreparedCommands.CMD_CREATE_PREPARED:
        case PreparedCommands.CMD_EXECUTE_PREPARED:
        case PreparedCommands.CMD_CLOSE_PREPARED:
            runSql(m, r -> st.prepared.answer(server, m, r));
            return true;
        default:
            refuse(m, "0A000", "Command " + m.mode + " is not supported by the stand-in server");
            return true;
        }
    }

    // ------------------------------------------------------------------ SQL

    private interface Work {
        void run(Wire.Reply r) throws Exception;
    }

    /**
     * Runs work on the worker thread; meanwhile sends "still executing" at the feedback interval and
     * takes an abort (37) by cancelling the running H2 statement. The reply of the work is the answer
     * to the command (and, after an abort, also the answer to the abort).
     */
    private void runSql(Wire.Message m, Work work) throws IOException {
        Wire.Reply r = new Wire.Reply();
        Future<?> f = worker.submit(() -> {
            work.run(r);
            return null;
        });
        long interval = st.feedbackInterval > 0 ? st.feedbackInterval * 1000L : Long.MAX_VALUE;
        long nextFeedback = System.currentTimeMillis() + interval;
        boolean aborted = false;
        while (true) {
            try {
                f.get(50, TimeUnit.MILLISECONDS);
                break;
            } catch (TimeoutException e) {
                // still running
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                Throwable c = e.getCause();
                Wire.Reply err = new Wire.Reply();
                err.results = 1;
                if (c instanceof SQLException)
                    Results.writeError(err.body, ((SQLException) c).getSQLState(), c.getMessage());
                else
                    Results.writeError(err.body, "HY000", String.valueOf(c));
                send(err, m.mode, m.serial);
                return;
            }
            Object o = inbox.poll();
            if (o == EOF_MARK) {
                inbox.offer(EOF_MARK);
                cancelRunning();
                aborted = true;
            } else if (o instanceof Wire.Message) {
                Wire.Message x = (Wire.Message) o;
                if (x.mode == CMD_ABORT_QUERY) {
                    trace("abort while executing");
                    aborted = true;
                    cancelRunning();
                } else {
                    pending.add(x);
                }
            }
            long now = System.currentTimeMillis();
            if (!aborted && protocol >= 9 && now >= nextFeedback) {
                Wire.Reply fb = new Wire.Reply();
                fb.results = 1;
                fb.body.writeByte(Results.KIND_STILL_EXECUTING).writeString("<status>EXECUTING</status>");
                send(fb, m.mode, m.serial);
                nextFeedback = now + interval;
            }
        }
        schemaIfChanged(r);
        send(r, m.mode, m.serial);
    }

    private void cancelRunning() {
        Statement s = st.running;
        if (s != null) {
            try {
                s.cancel();
            } catch (SQLException e) {
                trace("cancel failed: " + e);
            }
        }
    }

    private static final Pattern OPEN_SCHEMA = Pattern.compile("(?is)\\s*open\\s+schema\\s+(.+?)\\s*;?\\s*");
    private static final Pattern CLOSE_SCHEMA = Pattern.compile("(?is)\\s*close\\s+schema\\s*;?\\s*");

    /** The few statements H2 spells differently; everything else goes to H2 as it came. */
    static String toH2(String sql) {
        Matcher mo = OPEN_SCHEMA.matcher(sql);
        if (mo.matches())
            return "SET SCHEMA " + mo.group(1);
        if (CLOSE_SCHEMA.matcher(sql).matches())
            return "SET SCHEMA PUBLIC";
        return sql;
    }

    /** Runs one SQL text and appends one result (row count, result set or error) to out. */
    private void runOne(String sql, Wire.Out out) throws IOException {
        if (ImportExport.isTransfer(sql)) { // IMPORT/EXPORT through a tunnel, see ImportExport.java
            ImportExport.run(server, st.h2, sql, out);
            return;
        }
        Wire.Out one = new Wire.Out();
        try (Statement s = st.h2.createStatement()) {
            if (st.queryTimeout > 0)
                s.setQueryTimeout(st.queryTimeout);
            st.running = s;
            boolean isResult = s.execute(toH2(sql));
            if (isResult) {
                try (ResultSet rs = s.getResultSet()) {
                    writeTable(one, Results.take(rs));
                }
            } else {
                long n = s.getLargeUpdateCount();
                Results.writeRowCount(one, Math.max(0, n));
            }
        } catch (SQLException e) {
            one = new Wire.Out();
            Results.writeError(one, e.getSQLState(), e.getMessage());
        } catch (ArithmeticException | IOException e) {
            one = new Wire.Out();
            Results.writeError(one, "22003", "Value out of range: " + e.getMessage());
        } finally {
            st.running = null;
        }
        out.writeBytes(one.toByteArray());
    }

    /** First reply of a result: the rows that fit the first-reply budget; the rest stay for fetching. */
    private void writeTable(Wire.Out o, Results.Table t) throws IOException {
        int total = t.rows.size();
        int n = total == 0 ? 0 : t.rowsFitting(0, server.firstReplyBytes());
        int handle = n == total ? Results.HANDLE_ALL_ROWS : st.store(t);
        t.writeResultSet(o, handle, n);
    }

    private static boolean isError(byte[] result) {
        return result.length > 0 && result[0] == Results.KIND_ERROR;
    }

    /** 12: the data part is one SQL text. */
    private void cmdExecute(Wire.Message m) throws IOException {
        String sql = new String(m.data, StandardCharsets.UTF_8);
        runSql(m, r -> {
            r.results = 1;
            runOne(sql, r.body);
        });
    }

    /** 17: int count, then that many strings; one result per statement, up to the first error. */
    private void cmdExecuteBatch(Wire.Message m) throws IOException {
        List<String> sqls = new java.util.ArrayList<>();
        if (m.data.length > 0) {
            Wire.In d = new Wire.In(m.data);
            int n = d.readInt();
            for (int i = 0; i < n; i++)
                sqls.add(d.readString());
        }
        runSql(m, r -> {
            for (String sql : sqls) {
                Wire.Out one = new Wire.Out();
                runOne(sql, one);
                byte[] b = one.toByteArray();
                r.body.writeBytes(b);
                r.results++;
                if (isError(b))
                    break;
            }
        });
    }

    /** 36: handle, start row, byte budget; marker byte, row count and the rows that fit. */
    private void cmdFetch2(Wire.Message m) throws IOException {
        Wire.In d = new Wire.In(m.data);
        int handle = d.readInt();
        long start = d.readLong();
        long budget = d.readLong();
        Wire.Reply r = new Wire.Reply();
        r.results = 1;
        Results.Table t = st.results.get(handle);
        if (t == null || start < 0) {
            Results.writeError(r.body, "HY000", "Invalid result set handle " + handle);
        } else {
            int from = (int) Math.min(start, t.rows.size());
            int n = t.rowsFitting(from, budget);
            r.body.writeByte(Results.KIND_RESULTSET).writeLong(n);
            t.writeRows(r.body, from, n);
        }
        send(r, m.mode, m.serial);
    }

    /** 14: handle, start row, row count (then 4 unused bytes); exactly that many rows, no count. */
    private void cmdFetch(Wire.Message m) throws IOException {
        Wire.In d = new Wire.In(m.data);
        int handle = d.readInt();
        long start = d.readLong();
        int count = d.readInt();
        Wire.Reply r = new Wire.Reply();
        r.results = 1;
        Results.Table t = st.results.get(handle);
        if (t == null || start < 0 || count < 0) {
            Results.writeError(r.body, "HY000", "Invalid result set handle " + handle);
        } else {
            int from = (int) Math.min(start, t.rows.size());
            int n = Math.min(count, t.rows.size() - from);
            t.writeRows(r.body, from, n);
        }
        send(r, m.mode, m.serial);
    }

    /** 13: int handle; the result is dropped. */
    private void cmdCloseResultSet(Wire.Message m) throws IOException {
        if (m.data.length >= 4)
            st.results.remove(new Wire.In(m.data).readInt());
        send(new Wire.Reply(), m.mode, m.serial);
    }

    /** 60-70, 122: the JDBC metadata commands, from the "$ODBCJDBC" views (MetaCommands); 70 is also the ping of isValid. */
    private void cmdJdbcMetadata(Wire.Message m) throws IOException {
        runSql(m, r -> {
            r.results = 1;
            try {
                writeTable(r.body, MetaCommands.answer(st.h2, m.mode, m.data));
            } catch (SQLException e) {
                Results.writeError(r.body, e.getSQLState(), e.getMessage());
            }
        });
    }

    /** 37 with nothing running: there is nothing to abort and nothing to answer. */
    private void cmdAbortQuery(Wire.Message m) {
        trace("abort with nothing running, ignored");
    }

    /** 32: answer, then end the session and its H2 connection (uncommitted work is rolled back). */
    private void cmdDisconnect(Wire.Message m) throws IOException {
        server.drop(st);
        send(new Wire.Reply(), m.mode, m.serial);
        try {
            if (!st.h2.getAutoCommit())
                st.h2.rollback();
            st.h2.close();
        } catch (SQLException e) {
            trace("closing H2 connection: " + e);
        }
    }

    /** 34: the session attributes. */
    private void cmdGetAttributes(Wire.Message m) throws IOException {
        Wire.Reply r = new Wire.Reply();
        sessionAttributes(r);
        send(r, m.mode, m.serial);
    }

    /** 35: applies each attribute; answers with the changed ones, or an error. */
    private void cmdSetAttributes(Wire.Message m) throws IOException {
        Wire.Reply r = new Wire.Reply();
        try {
            for (Attrs.Attr a : m.attrs) {
                switch (a.id) {
                case Attrs.AUTOCOMMIT:
                    st.h2.setAutoCommit(a.bool());
                    st.autocommit = a.bool();
                    r.attr(Attrs.AUTOCOMMIT, st.autocommit);
                    break;
                case Attrs.CURRENT_SCHEMA:
                    st.h2.setSchema(a.string());
                    break;
                case Attrs.CLIENTNAME:
                    st.clientName = a.string();
                    break;
                case Attrs.QUERY_TIMEOUT:
                    st.queryTimeout = Math.max(0, (int) a.number());
                    break;
                case Attrs.FEEDBACK_INTERVAL:
                    st.feedbackInterval = (int) a.number();
                    r.attr(Attrs.FEEDBACK_INTERVAL, st.feedbackInterval);
                    break;
                case Attrs.SNAPSHOT_TRANSACTIONS:
                    st.snapshot = a.bool();
                    r.attr(Attrs.SNAPSHOT_TRANSACTIONS, st.snapshot);
                    break;
                case Attrs.KERBEROS_TICKET:
                    throw new SQLException("Kerberos is not supported by the stand-in server", "0A000");
                default:
                    trace("attribute " + a + " taken without effect");
                }
            }
            schemaIfChanged(r);
        } catch (SQLException e) {
            r = new Wire.Reply();
            r.results = 1;
            Results.writeError(r.body, e.getSQLState(), e.getMessage());
        }
        send(r, m.mode, m.serial);
    }
}
