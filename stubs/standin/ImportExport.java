// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Runs "IMPORT INTO t FROM CSV|FBV AT 'http(s)://host:port' FILE '<cookie>' ..." and
// "EXPORT t INTO CSV AT '...' FILE '<cookie>'": takes the open tunnel answered as host:port, speaks HTTP
// through it (TLS client for https), and loads the rows it gets into the H2 table (GET) or sends the
// table's rows as CSV (chunked PUT).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class ImportExport {
    /** SQL state of a failed transfer. */
    static final String TRANSFER_FAILED = "42000";

    /**
     * Only one http or https address followed directly by one FILE name is matched. The real
     * server also accepts other schemes such as ftp, USER ... IDENTIFIED BY credentials and
     * several FILE clauses. Here a statement with credentials or another scheme does not match,
     * and a second FILE clause reaches options as unknown text and fails with 0A000.
     */
    private static final String AT = "\\s+(CSV|FBV)\\s+AT\\s+'(https?)://([^':]+):(\\d+)'\\s+FILE\\s+'([^']+)'(.*?)\\s*;?\\s*";
    private static final String COMMENTS = "(?:/\\*.*?\\*/\\s*)*";
    private static final Pattern IMPORT = Pattern.compile("(?is)\\s*" + COMMENTS + "IMPORT\\s+INTO\\s+(.+?)\\s+FROM" + AT);
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*" + COMMENTS + "EXPORT\\s+(.+?)\\s+INTO" + AT);
    private static final Pattern MULTIPLE = Pattern.compile("(?is)MULTIPLE\\s+LOCAL\\s+FILES\\s*");
    /**
     * Only a list of SIZE=n entries is taken. The real server's other FBV column options, such as
     * START, ALIGN or PADDING, make options fail with 0A000 here.
     */
    private static final Pattern SIZES = Pattern.compile("(?is)\\(\\s*(SIZE\\s*=\\s*\\d+\\s*(?:,\\s*SIZE\\s*=\\s*\\d+\\s*)*)\\)\\s*");

    private ImportExport() {
    }

    static boolean isTransfer(String sql) {
        return IMPORT.matcher(sql).matches() || EXPORT.matcher(sql).matches();
    }

    /** Runs the transfer and appends its row count (rows loaded or sent) or its error to out. */
    static void run(StandInServer server, Connection h2, String sql, Wire.Out out) {
        try {
            Results.writeRowCount(out, transfer(server, h2, sql));
        } catch (SQLException e) {
            Results.writeError(out, e.getSQLState(), e.getMessage());
        }
    }

    private static long transfer(StandInServer server, Connection h2, String sql) throws SQLException {
        Matcher m = IMPORT.matcher(sql);
        boolean load = m.matches();
        if (!load && !(m = EXPORT.matcher(sql)).matches())
            throw new SQLException("Not an IMPORT or EXPORT through a tunnel", "42000");
        String target = m.group(1).trim();
        boolean fbv = m.group(2).equalsIgnoreCase("FBV");
        String host = m.group(4);
        int port = Integer.parseInt(m.group(5));
        String url = m.group(3).toLowerCase(Locale.ROOT) + "://" + host + ":" + port;
        String cookie = m.group(6);
        Tunnel t = Tunnel.take(server, host, port);
        if (t == null)
            throw new SQLException("No open tunnel at " + url, TRANSFER_FAILED);
        server.trace("tunnel " + url + ": " + (load ? "GET" : "PUT") + " " + cookie);
        try (Socket s = url.startsWith("https") ? tls(t.socket, host, port) : t.socket) {
            int[] sizes = options(m.group(7), fbv && load);
            // A fixed-width export fails here with SQL state 0A000, while the real server can
            // export into FBV as well as CSV.
            if (fbv && !load)
                throw new SQLException("EXPORT into FBV is not supported by the stand-in server", "0A000");
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String request = " /" + cookie + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n";
            return load ? load(h2, target, sizes, in, out, request) : unload(h2, target, in, out, request);
        } catch (IOException e) {
            throw new SQLException("Transfer through " + url + " failed: " + e.getMessage(), TRANSFER_FAILED);
        } finally {
            t.finished(); // the tunnel is closed also when the statement fails before using it
        }
    }

    /** The file options after the cookie: MULTIPLE LOCAL FILES, and for an FBV import the column sizes. */
    private static int[] options(String rest, boolean fbv) throws SQLException {
        int[] sizes = null;
        String r = rest.trim();
        while (!r.isEmpty()) {
            Matcher m;
            if ((m = MULTIPLE.matcher(r)).lookingAt()) {
                // the client sends the files one after the other in one response
            } else if (fbv && sizes == null && (m = SIZES.matcher(r)).lookingAt()) {
                String[] parts = m.group(1).split(",");
                sizes = new int[parts.length];
                for (int i = 0; i < parts.length; i++)
                    sizes[i] = Integer.parseInt(parts[i].replaceAll("\\D", ""));
            } else {
                // Besides MULTIPLE LOCAL FILES and the FBV sizes, every file option is refused
                // with 0A000. The real server also accepts options such as ENCODING, SKIP, ROW
                // SEPARATOR, COLUMN SEPARATOR or COLUMN DELIMITER, so this parser only ever uses
                // comma-separated, double-quoted UTF-8 data.
                throw new SQLException("File option not supported by the stand-in server: " + r, "0A000");
            }
            r = r.substring(m.end());
        }
        if (fbv && sizes == null)
            throw new SQLException("FBV import needs the column sizes: (SIZE=n, ...)", "42000");
        return sizes;
    }

    // ------------------------------------------------------------------ IMPORT

    private static long load(Connection h2, String target, int[] sizes, InputStream in, OutputStream out,
            String request) throws IOException, SQLException {
        out.write(("GET" + request + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String status = head(in);
        if (!status.matches("HTTP/1\\.[01] 200\\b.*"))
            throw new IOException("the client answered " + status);
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        int cols = columns(h2, target);
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(target).append(" VALUES (");
        for (int i = 0; i < cols; i++)
            insert.append(i == 0 ? "?" : ", ?");
        long rows = 0;
        try (PreparedStatement ps = h2.prepareStatement(insert.append(')').toString())) {
            List<String> f;
            while ((f = sizes == null ? csvRecord(r) : fbvRecord(r, sizes)) != null) {
                if (f.size() == 1 && f.get(0) == null)
                    continue; // empty line
                rows++;
                if (f.size() != cols)
                    throw new SQLException("Row " + rows + " has " + f.size() + " fields, " + target + " has "
                            + cols + " columns", "22000");
                for (int i = 0; i < cols; i++)
                    ps.setString(i + 1, f.get(i));
                ps.addBatch();
                if (rows % 1000 == 0)
                    ps.executeBatch();
            }
            ps.executeBatch();
        }
        return rows;
    }

    /** Number of columns the rows fill: those of the column list "t (a, b)", else all of the table. */
    private static int columns(Connection h2, String target) throws SQLException {
        int open = target.indexOf('(');
        if (open >= 0)
            return target.substring(open).split(",").length;
        try (Statement s = h2.createStatement();
                ResultSet rs = s.executeQuery("SELECT * FROM " + target + " WHERE 1 = 0")) {
            return rs.getMetaData().getColumnCount();
        }
    }

    /**
     * Next CSV record: fields separated by commas, optionally enclosed in double quotes (a doubled
     * quote inside is one quote), records ended by LF or CRLF. An empty field without quotes is NULL.
     * Null at the end of the data.
     */
    private static List<String> csvRecord(Reader r) throws IOException {
        int c = r.read();
        if (c < 0)
            return null;
        List<String> fields = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        while (true) {
            if (quoted) {
                if (c < 0)
                    throw new IOException("CSV data ends inside a quoted field");
                if (c == '"') {
                    c = r.read();
                    if (c != '"') {
                        quoted = false;
                        continue;
                    }
                }
                sb.append((char) c);
            } else if (c == '"') {
                quoted = wasQuoted = true;
            } else if (c == ',' || c == '\n' || c < 0) {
                fields.add(sb.length() == 0 && !wasQuoted ? null : sb.toString());
                sb.setLength(0);
                wasQuoted = false;
                if (c != ',')
                    return fields;
            } else if (c != '\r') {
                sb.append((char) c);
            }
            c = r.read();
        }
    }

    /** Next fixed-width record: one line cut into the given sizes, padding blanks trimmed; "" is NULL. */
    private static List<String> fbvRecord(Reader r, int[] sizes) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = r.read()) >= 0 && c != '\n')
            if (c != '\r')
                line.append((char) c);
        if (c < 0 && line.length() == 0)
            return null;
        List<String> fields = new ArrayList<>();
        if (line.length() == 0) {
            fields.add(null);
            return fields;
        }
        int at = 0;
        for (int size : sizes) {
            String v = line.substring(Math.min(at, line.length()), Math.min(at + size, line.length())).trim();
            fields.add(v.isEmpty() ? null : v);
            at += size;
        }
        return fields;
    }

    // ------------------------------------------------------------------ EXPORT

    private static long unload(Connection h2, String source, InputStream in, OutputStream out, String request)
            throws IOException, SQLException {
        String query = source.startsWith("(") && source.endsWith(")") ? source.substring(1, source.length() - 1)
                : "SELECT * FROM " + source;
        out.write(("PUT" + request + "Transfer-Encoding: chunked\r\nExpect: 100-continue\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String status = head(in);
        if (!status.matches("HTTP/1\\.[01] 100\\b.*"))
            throw new IOException("the client answered " + status);
        long rows = 0;
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery(query)) {
            int cols = rs.getMetaData().getColumnCount();
            StringBuilder line = new StringBuilder();
            while (rs.next()) {
                line.setLength(0);
                for (int i = 1; i <= cols; i++) {
                    if (i > 1)
                        line.append(',');
                    String v = rs.getString(i);
                    if (v != null)
                        line.append(v.isEmpty() || v.matches("(?s).*[,\"\r\n].*") ? '"' + v.replace("\"", "\"\"") + '"' : v);
                }
                chunk.write(line.append('\n').toString().getBytes(StandardCharsets.UTF_8));
                rows++;
                if (chunk.size() >= 65536)
                    sendChunk(out, chunk);
            }
        }
        if (chunk.size() > 0)
            sendChunk(out, chunk);
        out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        status = head(in);
        if (!status.matches("HTTP/1\\.[01] 200\\b.*"))
            throw new IOException("the client answered " + status);
        return rows;
    }

    private static void sendChunk(OutputStream out, ByteArrayOutputStream chunk) throws IOException {
        out.write((Integer.toHexString(chunk.size()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        chunk.writeTo(out);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        chunk.reset();
    }

    // ------------------------------------------------------------------ HTTP

    /** Reads a response head (status line and header lines up to the empty line); returns the status line. */
    private static String head(InputStream in) throws IOException {
        String status = line(in);
        if (status == null)
            throw new IOException("the client closed the tunnel without an answer");
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            // headers are not needed
        }
        return status;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            if (c != '\r')
                b.write(c);
        return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.US_ASCII);
    }

    /** TLS client over the tunnel socket; the client side presents a self-signed key. */
    private static Socket tls(Socket raw, String host, int port) throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { SELF_SIGNED }, null);
            SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(raw, host, port, true);
            s.setUseClientMode(true);
            s.startHandshake();
            return s;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
    }

    /** Trusts a single self-signed certificate that is valid now and verifies with its own key. */
    private static final X509TrustManager SELF_SIGNED = new X509TrustManager() {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            X509Certificate c = chain[0];
            if (chain.length != 1 || !c.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
                throw new CertificateException("the tunnel key is not self-signed");
            c.checkValidity();
            try {
                c.verify(c.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateException("the tunnel certificate does not verify with its own key", e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("no client certificates here");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
}
