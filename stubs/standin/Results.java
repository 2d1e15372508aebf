// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Turns what H2 returns into the wire forms the driver reads: row counts, errors, and result sets
// (handle, column count, total rows, rows included, name + type per column, column-major data).
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class Results {
    private Results() {
    }

    // result kinds
    static final int KIND_ERROR = -1, KIND_ROWCOUNT = 0, KIND_RESULTSET = 1, KIND_HANDLE = 2, KIND_STILL_EXECUTING = 5;
    /** handle of a result whose rows all came in the first reply (nothing kept on the server) */
    static final int HANDLE_ALL_ROWS = -3;
    /** handle of a statement that produced no result set */
    static final int HANDLE_INVALID = -4;

    // column type codes
    static final int C_DECIMAL = 6, C_DOUBLE = 8, C_BOOLEAN = 9, C_CHAR = 10, C_DATE = 14, C_INTERVAL_YM = 16,
            C_INTERVAL_DS = 17, C_TIMESTAMP = 21, C_SMALL_DECIMAL = 63, C_BIG_DECIMAL = 64;

    static final int MAX_DECIMAL_PRECISION = 36;
    static final int MAX_VARCHAR = 2000000;

    /**
     * Exact numerics of precision 9 or less go out as small decimal (63), 10 to 18 as decimal (6),
     * both as a long scaled by 10^scale; above 18 as big decimal (64), 16 bytes.
     */
    static final int SMALL_DECIMAL_MAX_PRECISION = 9;

    /** One result column: wire type and its fields, and how its values are taken and written. */
    static final class Col {
        final String name;
        final int code;
        int precision, scale;
        boolean varchar;
        /** binary H2 values go out as hex text */
        boolean binary;
        int width;

        Col(String name, int code) {
            this.name = name;
            this.code = code;
        }

        void writeType(Wire.Out o) {
            o.writeInt(code);
            switch (code) {
            case C_DECIMAL:
            case C_SMALL_DECIMAL:
            case C_BIG_DECIMAL:
                o.writeInt(precision).writeInt(scale);
                break;
            case C_CHAR:
            case C_INTERVAL_YM:
            case C_INTERVAL_DS:
                o.writeByte(varchar ? 1 : 0).writeInt(width).writeInt(octets(width));
                break;
            default:
                break;
            }
        }

        /** Bytes one value takes on the wire, with its null marker. */
        int size(Object v) {
            if (v == null)
                return 1;
            switch (code) {
            case C_DECIMAL:
            case C_SMALL_DECIMAL:
            case C_DOUBLE:
                return 9;
            case C_BIG_DECIMAL:
                return 17;
            case C_BOOLEAN:
                return 2;
            case C_DATE:
                return 5;
            case C_TIMESTAMP:
                return 12;
            default:
                return 5 + ((String) v).getBytes(StandardCharsets.UTF_8).length;
            }
        }

        void writeValue(Wire.Out o, Object v) throws IOException {
            if (v == null) {
                o.writeByte(0);
                return;
            }
            o.writeByte(1);
            switch (code) {
            case C_DECIMAL:
            case C_SMALL_DECIMAL:
                o.writeLong(((BigDecimal) v).unscaledValue().longValueExact());
                break;
            case C_BIG_DECIMAL:
                o.writeBigInteger(((BigDecimal) v).unscaledValue());
                break;
            case C_DOUBLE:
                o.writeDouble((Double) v);
                break;
            case C_BOOLEAN:
                o.writeBoolean((Boolean) v);
                break;
            case C_DATE:
                o.writeInt((int) ((LocalDate) v).toEpochDay());
                break;
            case C_TIMESTAMP: {
                LocalDateTime t = (LocalDateTime) v;
                o.writeShort(t.getYear()).writeByte(t.getMonthValue()).writeByte(t.getDayOfMonth())
                        .writeByte(t.getHour()).writeByte(t.getMinute()).writeByte(t.getSecond()).writeInt(t.getNano());
                break;
            }
            default:
                o.writeString((String) v);
            }
        }

        /** Reads column i of the current H2 row into the form writeValue takes. */
        Object take(ResultSet rs, int i) throws SQLException {
            switch (code) {
            case C_DECIMAL:
            case C_SMALL_DECIMAL:
            case C_BIG_DECIMAL: {
                BigDecimal d = rs.getBigDecimal(i);
                if (d == null)
                    return null;
                BigDecimal s = d.setScale(scale, RoundingMode.HALF_UP);
                int bits = code == C_BIG_DECIMAL ? 127 : 63;
                if (s.unscaledValue().bitLength() > bits)
                    throw new SQLException("numeric value out of range: " + d, "22003");
                return s;
            }
            case C_DOUBLE: {
                double d = rs.getDouble(i);
                return rs.wasNull() ? null : d;
            }
            case C_BOOLEAN: {
                boolean b = rs.getBoolean(i);
                return rs.wasNull() ? null : b;
            }
            case C_DATE:
                return rs.getObject(i, LocalDate.class);
            case C_TIMESTAMP:
                return rs.getObject(i, LocalDateTime.class);
            case C_INTERVAL_YM:
            case C_INTERVAL_DS:
                return intervalText(rs.getObject(i), code);
            default:
                return binary ? hex(rs.getBytes(i)) : rs.getString(i);
            }
        }
    }

    static int octets(int width) {
        long o = 4L * width;
        return o > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) o;
    }

    /** A result taken in full from H2: columns and rows. */
    static final class Table {
        final Col[] cols;
        final List<Object[]> rows = new ArrayList<>();

        Table(Col[] cols) {
            this.cols = cols;
        }

        int rowSize(int r) {
            Object[] row = rows.get(r);
            int n = 0;
            for (int c = 0; c < cols.length; c++)
                n += cols[c].size(row[c]);
            return n;
        }

        /** How many rows from 'from' fit into 'budget' bytes; at least one while rows remain. */
        int rowsFitting(int from, long budget) {
            int n = 0;
            long used = 0;
            for (int r = from; r < rows.size(); r++) {
                used += rowSize(r);
                if (used > budget && n > 0)
                    break;
                n++;
            }
            return n;
        }

        /** Writes rows [from, from+n) column after column. */
        void writeRows(Wire.Out o, int from, int n) throws IOException {
            for (int c = 0; c < cols.length; c++)
                for (int r = from; r < from + n; r++)
                    cols[c].writeValue(o, rows.get(r)[c]);
        }

        /** The result-set result: kind, handle, counts, column descriptions and the first n rows. */
        void writeResultSet(Wire.Out o, int handle, int n) throws IOException {
            o.writeByte(KIND_RESULTSET).writeInt(handle).writeInt(cols.length).writeLong(rows.size()).writeLong(n);
            for (Col c : cols) {
                o.writeString(c.name);
                c.writeType(o);
            }
            writeRows(o, 0, n);
        }
    }

    /** Reads the whole H2 result. */
    static Table take(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Col[] cols = new Col[md.getColumnCount()];
        for (int i = 0; i < cols.length; i++)
            cols[i] = columnFor(md, i + 1);
        Table t = new Table(cols);
        while (rs.next()) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++)
                row[i] = cols[i].take(rs, i + 1);
            t.rows.add(row);
        }
        return t;
    }

    /** H2 column type -> wire column type. */
    static Col columnFor(ResultSetMetaData md, int i) throws SQLException {
        String name = md.getColumnLabel(i);
        int type = md.getColumnType(i);
        String typeName = md.getColumnTypeName(i);
        typeName = typeName == null ? "" : typeName.toUpperCase();
        Col c;
        if (typeName.startsWith("DECFLOAT"))
            return new Col(name, C_DOUBLE);
        switch (type) {
        case Types.TINYINT:
            return decimal(name, 3, 0);
        case Types.SMALLINT:
            return decimal(name, 4, 0);
        case Types.INTEGER:
            return decimal(name, 9, 0);
        case Types.BIGINT:
            return decimal(name, 18, 0);
        case Types.DECIMAL:
        case Types.NUMERIC: {
            int p = md.getPrecision(i), s = Math.max(0, md.getScale(i));
            p = Math.max(1, Math.min(p, MAX_DECIMAL_PRECISION));
            s = Math.min(s, p);
            return decimal(name, p, s);
        }
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return new Col(name, C_DOUBLE);
        case Types.BOOLEAN:
        case Types.BIT:
            return new Col(name, C_BOOLEAN);
        case Types.DATE:
            return new Col(name, C_DATE);
        case Types.TIMESTAMP:
            return new Col(name, C_TIMESTAMP);
        case Types.CHAR:
        case Types.NCHAR:
            c = new Col(name, C_CHAR);
            c.width = clampWidth(md.getPrecision(i));
            return c;
        default:
            break;
        }
        if (typeName.startsWith("INTERVAL")) {
            boolean ym = typeName.contains("YEAR") || typeName.contains("MONTH");
            c = new Col(name, ym ? C_INTERVAL_YM : C_INTERVAL_DS);
            c.width = ym ? 13 : 29;
            return c;
        }
        // everything else goes out as text
        c = new Col(name, C_CHAR);
        c.varchar = true;
        int p = md.getPrecision(i);
        if (type == Types.TIME || type == Types.TIME_WITH_TIMEZONE || type == Types.TIMESTAMP_WITH_TIMEZONE)
            p = 40;
        else if (typeName.equals("UUID"))
            p = 36;
        else if (typeName.contains("BINARY") || typeName.contains("BLOB")) {
            c.binary = true;
            p = p > MAX_VARCHAR / 2 ? MAX_VARCHAR : 2 * p;
        }
        c.width = clampWidth(p);
        return c;
    }

    static int clampWidth(int p) {
        return p <= 0 ? 1 : Math.min(p, MAX_VARCHAR);
    }

    static Col decimal(String name, int p, int s) {
        int code;
        if (p <= SMALL_DECIMAL_MAX_PRECISION)
            code = C_SMALL_DECIMAL;
        else if (p <= 18)
            code = C_DECIMAL;
        else
            code = C_BIG_DECIMAL;
        Col c = new Col(name, code);
        c.precision = p;
        c.scale = s;
        return c;
    }

    static String hex(byte[] b) {
        if (b == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    /** Intervals as text: "+YY-MM" for year-month, "+DD HH:MI:SS.FFF" for day-second. */
    static String intervalText(Object v, int code) {
        if (v == null)
            return null;
        if (!(v instanceof org.h2.api.Interval))
            return v.toString();
        org.h2.api.Interval iv = (org.h2.api.Interval) v;
        String sign = iv.isNegative() ? "-" : "+";
        if (code == C_INTERVAL_YM) {
            long months = Math.abs(iv.getYears()) * 12 + Math.abs(iv.getMonths());
            return String.format("%s%02d-%02d", sign, months / 12, months % 12);
        }
        BigInteger nanos = BigInteger.valueOf(Math.abs(iv.getDays())).multiply(BigInteger.valueOf(86400))
                .add(BigInteger.valueOf(Math.abs(iv.getHours()) * 3600 + Math.abs(iv.getMinutes()) * 60
                        + Math.abs(iv.getSeconds())))
                .multiply(BigInteger.valueOf(1_000_000_000L)).add(BigInteger.valueOf(Math.abs(iv.getNanosOfSecond())));
        long totalMillis = nanos.divide(BigInteger.valueOf(1_000_000)).longValue();
        long ms = totalMillis % 1000, s = totalMillis / 1000;
        return String.format("%s%02d %02d:%02d:%02d.%03d", sign, s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60, ms);
    }

    /**
     * Error result: kind -1, SQL state, message text. H2's integrity errors (class 23) go out in
     * the server's form: class 27, "constraint violation" in the text.
     */
    static void writeError(Wire.Out o, String state, String message) {
        String text = message == null ? "" : message;
        state = state(state);
        if (state.startsWith("23")) {
            state = "27" + state.substring(2);
            text = "constraint violation - " + text;
        }
        o.writeByte(KIND_ERROR).writeString(state).writeString(text);
    }

    static String state(String s) {
        if (s == null || s.length() != 5)
            return "HY000";
        return s;
    }

    static void writeRowCount(Wire.Out o, long n) {
        o.writeByte(KIND_ROWCOUNT).writeLong(n);
    }
}
