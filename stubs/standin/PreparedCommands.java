// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Prepared statements: create (10), execute (11) and close (18). Each handle keeps its H2
// PreparedStatement; parameter rows arrive in one or more packet parts and are bound into H2 when
// the last part is in.
package standin;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PreparedCommands {
    static final byte CMD_CREATE_PREPARED = 10, CMD_EXECUTE_PREPARED = 11, CMD_CLOSE_PREPARED = 18;
    /** handle of the result set that describes the parameters in the create reply */
    static final int HANDLE_PARAMETERS = -5;

    /** One prepared statement and the parameter rows of an execution still coming in parts. */
    private static final class Prepared {
        final PreparedStatement ps;
        final int[] paramTypes;
        final List<Object[]> rows = new ArrayList<>();
        long totalRows = -1;
        SQLException partError;

        Prepared(PreparedStatement ps, int[] paramTypes) {
            this.ps = ps;
            this.paramTypes = paramTypes;
        }
    }

    private final Session.State st;
    private final Map<Integer, Prepared> prepared = new ConcurrentHashMap<>();
    private int nextHandle = 1;

    PreparedCommands(Session.State st) {
        this.st = st;
    }

    /** Answers one of the commands 10, 11, 18 into r. */
    void answer(StandInServer server, Wire.Message m, Wire.Reply r) throws IOException {
        try {
            switch (m.mode) {
            case CMD_CREATE_PREPARED:
                create(new String(m.data, StandardCharsets.UTF_8), r);
                break;
            case CMD_EXECUTE_PREPARED:
                execute(server, m, r);
                break;
            default:
                close(m, r);
            }
        } catch (SQLException e) {
            r.results = 1;
            Results.writeError(r.body, e.getSQLState(), e.getMessage());
        }
    }

    /** 10: handle, then (with parameters) their description, then the result description or a row count. */
    private void create(String sql, Wire.Reply r) throws SQLException, IOException {
        PreparedStatement ps = st.h2.prepareStatement(Session.toH2(sql));
        Wire.Out o = new Wire.Out();
        int[] types;
        Results.Col[] params;
        Results.Col[] cols = null;
        try {
            ParameterMetaData pmd = ps.getParameterMetaData();
            types = new int[pmd.getParameterCount()];
            params = new Results.Col[types.length];
            ResultSetMetaData asColumns = asColumns(pmd);
            for (int i = 0; i < types.length; i++) {
                types[i] = pmd.getParameterType(i + 1);
                params[i] = Results.columnFor(asColumns, i + 1);
            }
            ResultSetMetaData md = ps.getMetaData();
            if (md != null) {
                cols = new Results.Col[md.getColumnCount()];
                for (int i = 0; i < cols.length; i++)
                    cols[i] = Results.columnFor(md, i + 1);
            }
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        int handle;
        synchronized (this) {
            handle = nextHandle++;
        }
        o.writeByte(Results.KIND_HANDLE).writeInt(handle);
        if (params.length > 0)
            new Results.Table(params).writeResultSet(o, HANDLE_PARAMETERS, 0);
        if (cols != null)
            new Results.Table(cols).writeResultSet(o, Results.HANDLE_ALL_ROWS, 0);
        else
            Results.writeRowCount(o, 0);
        prepared.put(handle, new Prepared(ps, types));
        r.results = params.length > 0 ? 3 : 2;
        r.body.writeBytes(o.toByteArray());
    }

    /**
     * H2's parameter description seen as result columns, so that Results.columnFor maps parameters
     * exactly as it maps the columns of a result.
     */
    private static ResultSetMetaData asColumns(ParameterMetaData pmd) {
        return (ResultSetMetaData) Proxy.newProxyInstance(PreparedCommands.class.getClassLoader(),
                new Class<?>[] { ResultSetMetaData.class }, (proxy, method, args) -> {
                    int i = args == null || args.length == 0 ? 0 : (Integer) args[0];
                    switch (method.getName()) {
                    case "getColumnCount":
                        return pmd.getParameterCount();
                    case "getColumnLabel":
                    case "getColumnName":
                        return "param" + i;
                    case "getColumnType":
                        return pmd.getParameterType(i);
                    case "getColumnTypeName":
                        return pmd.getParameterTypeName(i);
                    case "getPrecision":
                        return pmd.getPrecision(i);
                    case "getScale":
                        return pmd.getScale(i);
                    default:
                        throw new SQLException("not a parameter property: " + method.getName());
                    }
                });
    }

    /**
     * 11: int handle, int 1, byte 1 (a result set), int columns, long rows in all parts, long rows in
     * this part, name and type of each column, then this part's rows one after another, each
     * value with its null marker. ATTR_PACKET_PART_NUMBER, when present and not negative, says
     * more parts follow; those parts get an empty answer.
     */
    private void execute(StandInServer server, Wire.Message m, Wire.Reply r) throws SQLException, IOException {
        Wire.In d = new Wire.In(m.data);
        int handle = d.readInt();
        Prepared p = get(handle);
        Attrs.Attr part = m.attr(Attrs.PACKET_PART_NUMBER);
        boolean last = part == null || part.number() < 0;
        try {
            readPart(d, p);
        } catch (IOException e) {
            if (p.partError == null)
                p.partError = new SQLException("Parameter data not understood: " + e.getMessage(), "HY000");
        } catch (SQLException e) {
            if (p.partError == null)
                p.partError = e;
        }
        if (!last)
            return;
        List<Object[]> rows = new ArrayList<>(p.rows);
        SQLException partError = p.partError;
        long total = p.totalRows;
        p.rows.clear();
        p.partError = null;
        p.totalRows = -1;
        if (partError != null)
            throw partError;
        if (rows.size() != total)
            throw new SQLException("Parameter data incomplete: " + rows.size() + " of " + total + " rows arrived",
                    "HY000");
        Wire.Out o = new Wire.Out();
        run(server, p, rows, o);
        r.results = 1;
        r.body.writeBytes(o.toByteArray());
    }

    private Prepared get(int handle) throws SQLException {
        Prepared p = prepared.get(handle);
        if (p == null)
            throw new SQLException("Invalid prepared statement handle " + handle, "HY000");
        return p;
    }

    /** Decodes one packet part into p.rows. */
    private static void readPart(Wire.In d, Prepared p) throws IOException, SQLException {
        d.readInt(); // number of results that follow: 1
        if (d.readByte() != Results.KIND_RESULTSET)
            throw new IOException("parameter data is not a result set");
        int ncols = d.readInt();
        long total = d.readLong();
        long inPart = d.readLong();
        if (p.totalRows >= 0 && p.totalRows != total)
            throw new IOException("parts disagree on the row count: " + p.totalRows + " and " + total);
        p.totalRows = total;
        int[] codes = new int[ncols];
        int[] scales = new int[ncols];
        for (int c = 0; c < ncols; c++) {
            d.readString(); // name
            codes[c] = d.readInt();
            switch (codes[c]) {
            case Results.C_DECIMAL:
            case Results.C_SMALL_DECIMAL:
            case Results.C_BIG_DECIMAL:
                d.readInt(); // precision
                scales[c] = d.readInt();
                break;
            case Results.C_CHAR:
            case Results.C_INTERVAL_YM:
            case Results.C_INTERVAL_DS:
                d.readByte(); // varchar flag
                d.readInt(); // width in characters
                d.readInt(); // width in bytes
                break;
            case Results.C_DOUBLE:
            case Results.C_BOOLEAN:
            case Results.C_DATE:
            case Results.C_TIMESTAMP:
                break;
            default:
                throw new IOException("parameter " + (c + 1) + " has the unknown type code " + codes[c]);
            }
        }
        if (ncols != p.paramTypes.length)
            throw new SQLException(ncols + " parameters sent, the statement has " + p.paramTypes.length, "07001");
        for (long r = 0; r < inPart; r++) {
            Object[] row = new Object[ncols];
            for (int c = 0; c < ncols; c++)
                row[c] = readValue(d, codes[c], scales[c]);
            p.rows.add(row);
        }
        if (d.available() > 0)
            throw new IOException(d.available() + " bytes left after " + inPart + " rows");
    }

    /** One value as the driver's column classes write it: marker byte 0 (null) or 1, then the value. */
    private static Object readValue(Wire.In d, int code, int scale) throws IOException {
        if (d.readByte() == 0)
            return null;
        switch (code) {
        case Results.C_DECIMAL:
        case Results.C_SMALL_DECIMAL:
            return BigDecimal.valueOf(d.readLong(), scale);
        case Results.C_BIG_DECIMAL:
            return new BigDecimal(d.readBigInteger(), scale);
        case Results.C_DOUBLE:
            return d.readDouble();
        case Results.C_BOOLEAN:
            return d.readByte() != 0;
        case Results.C_DATE:
            return LocalDate.ofEpochDay(d.readInt());
        case Results.C_TIMESTAMP: {
            int year = d.readShort();
            int month = d.readByte(), day = d.readByte(), hour = d.readByte(), min = d.readByte(), sec = d.readByte();
            return LocalDateTime.of(year, month, day, hour, min, sec, d.readInt());
        }
        default:
            return d.readString();
        }
    }

    /**
     * Binds the rows and runs the statement: one row (or none) as one execution, answered with its
     * row count or result set; several rows as one H2 batch, answered with the sum of the counts,
     * all rows or none.
     */
    private void run(StandInServer server, Prepared p, List<Object[]> rows, Wire.Out o) throws SQLException, IOException {
        PreparedStatement ps = p.ps;
        ps.setQueryTimeout(Math.max(0, st.queryTimeout));
        st.running = ps;
        try {
            if (rows.size() <= 1) {
                if (rows.size() == 1)
                    bind(p, rows.get(0));
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) {
                        Results.Table t = Results.take(rs);
                        int total = t.rows.size();
                        int n = total == 0 ? 0 : t.rowsFitting(0, server.firstReplyBytes());
                        t.writeResultSet(o, n == total ? Results.HANDLE_ALL_ROWS : st.store(t), n);
                    }
                } else {
                    Results.writeRowCount(o, Math.max(0, ps.getLargeUpdateCount()));
                }
                return;
            }
            Connection h2 = st.h2;
            boolean auto = h2.getAutoCommit();
            Savepoint sp = auto ? null : h2.setSavepoint();
            h2.setAutoCommit(false);
            try {
                for (Object[] row : rows) {
                    bind(p, row);
                    ps.addBatch();
                }
                long sum = 0;
                for (long n : ps.executeLargeBatch())
                    sum += Math.max(0, n);
                if (auto)
                    h2.commit();
                Results.writeRowCount(o, sum);
            } catch (SQLException e) {
                ps.clearBatch();
                if (auto)
                    h2.rollback();
                else
                    h2.rollback(sp);
                if (e instanceof BatchUpdateException && e.getNextException() != null)
                    e = e.getNextException();
                throw e;
            } finally {
                h2.setAutoCommit(auto);
            }
        } finally {
            st.running = null;
        }
    }

    private static void bind(Prepared p, Object[] row) throws SQLException {
        PreparedStatement ps = p.ps;
        for (int i = 0; i < row.length; i++) {
            Object v = row[i];
            if (v == null)
                ps.setNull(i + 1, p.paramTypes[i]);
            else if (v instanceof String)
                ps.setString(i + 1, (String) v);
            else
                ps.setObject(i + 1, v);
        }
    }

    /** 18: the 4-byte handle; the H2 statement is closed and the handle forgotten. */
    private void close(Wire.Message m, Wire.Reply r) throws SQLException, IOException {
        int handle = new Wire.In(m.data).readInt();
        Prepared p = prepared.remove(handle);
        if (p == null)
            throw new SQLException("Invalid prepared statement handle " + handle, "HY000");
        p.ps.close();
    }
}
