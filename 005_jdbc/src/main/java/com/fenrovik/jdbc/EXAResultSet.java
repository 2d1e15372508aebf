/*
 * Presents a query result as a read-only, scrollable JDBC result set that also serves as its own
 * metadata object. Rows arrive from the server in blocks. The stream constructor reads the column
 * descriptions and a first block. Later, seek asks the connection for another block whenever a
 * requested absolute row falls outside the buffered window from firstIndex to firstIndex + rows.
 * Column objects hold the buffered values, and the getters read the current buffered row through
 * cursorpos while recording nullness for wasNull. Other constructors build small in-memory results
 * from arrays or from one matching row of another result set.
 */
package com.fenrovik.jdbc;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Cursor arithmetic mixes two coordinates: absolute positions, which are 0-based over the whole
 * result up to totalRows, and buffer indices (cursorpos), which are relative to firstIndex. The
 * absolute position is firstIndex + cursorpos, and the JDBC row number is that plus one. Every
 * update method ends in an exception, either through readOnly or through NotImplemented.
 */
public class EXAResultSet
extends EXAResult
implements ResultSetMetaData, ResultSet {

    /**
     * Sets the max rows value.
     * @param maxRows The max rows that cannot be exceeded.
     */
    public void setMaxRows(int maxRows) {
        // Zero disables the cap: next, relative, isAfterLast, isLast and afterLast apply it only
        // when maxRows is nonzero. With maxRows 100, next stops after absolute row 99 even if the
        // server holds 5000 rows.
        this.maxRows = maxRows;
    }

    /**
     * constructs an empty EXAResultSet
     */
    public EXAResultSet(DebugLog dl) {
        // Starts with no server handle (-1) and the cursor before the first row (cursorpos -1,
        // firstIndex 0). The other constructors chain here first and then fill in columns and
        // counts.
        super("EXAResultSet", dl);
        cursorpos = -1;
        handle = -1;
        fetchdirection = FETCH_FORWARD;
        firstIndex = 0;
        connection = null;
        columns = null;
    }

    /**
     * The metadata methods return these names for every column index alike, and nothing in this
     * class assigns them after initialization.
     */
    private String catalogName = "";
    private String schemaName = "";
    private String tableName = "";
    /**
     * Holds one Column per result column, in result order; JDBC index i maps to columns[i - 1]. It
     * stays null for an invalid result handle or until addColumn is first called.
     */
    private Column[] columns;
    /**
     * Every value getter except getRef sets this before reading, so wasNull reports on the most
     * recent value read.
     */
    private boolean lastNull;
    /** Position of the cursor in the resultset */
    private int cursorpos;
    /** Number of rows currently read from the result set */
    private int rows;
    /**
     * Stored and reported only; fetching and seeking never read it.
     */
    private int fetchdirection;
    /**
     * Rows requested per block. The stream constructor replaces this default with the connection's
     * default fetch size. fetchNextRows treats 0 as "size the block by row width", and fetch2
     * multiplies the value by 1024 for its request.
     */
    private int fetchsize = 2000;

    /** Number of rows in the resultset */
    private long totalRows;
    /**
     * Server-side result handle. A negative value prevents server fetches and closes: -1 means
     * none or already closed, -3 marks a small result and -4 an invalid one, as read by the stream
     * constructor.
     */
    private int handle;
    /** index of first element received from server */
    private long firstIndex;
    /**
     * Row cap set through setMaxRows; 0 means unlimited.
     */
    private int maxRows = 0;
    /**
     * Set only by close(). isClosed reports it, but the getters and cursor methods do not consult
     * it.
     */
    private boolean closed = false;

    /**
     * Holds the sum of all columns' display sizes, the estimated width of one row, as computed by
     * the stream constructor. fetchNextRows divides optimalPackageSize by it when fetchsize is 0.
     */
    private int resultLineSize = 10000;

    /**
     * constructor for result from fetch:
     * constructs a result set from an input stream
     */
    public EXAResultSet(EXAInputStream eis, EXAConnection conn,
                        DebugLog dl) throws SQLException {
        this(dl);
        connection = conn;
        // Read before touching the stream, so even an invalid-handle result carries the
        // connection's fetch size.
        fetchsize = connection.getDefaultFetchSize();
        try {
            // The stream holds, in order: a 4-byte handle, the column count, the total row count,
            // the buffered row count, the name and type data for each column, and finally the
            // buffered values column by column.
            handle = eis.readInt();
            switch (handle) {
            case -4: // invalid result set
                if (debug != null) {
                    log("Result set handle = INVALID_RESULTSET");
                }
                // Returns with columns still null and both counts zero, so getColumnCount reports
                // 0 and every seek returns false.
                return;
            case -3: // small result set
                if (debug != null) {
                    log("Result set handle = SMALL_RESULTSET");
                }
                // A small result keeps handle -3. closeInServer then sends nothing, and
                // fetchNextRows and fetch2 refuse to fetch, so rows beyond those in this stream
                // cannot be read.
                break;
            default:
                if (debug != null) {
                    log("Result set handle = " + handle);
                }
                break;
            }
            // read column count
            columns = new Column[eis.readInt()];
            if (debug != null) {
                log("Result set has " + columns.length + " columns");
            }
            // read total row count
            totalRows = eis.readLong();
            if (debug != null) {
                log("Result set has " + totalRows + " rows");
            }
            // read available row count
            rows = (int) eis.readLong();
            if (debug != null) {
                log("Received " + rows + " rows");
            }
            String s;
            // Resets the 10000 default so the loop below can sum each column's display size into
            // the row width.
            resultLineSize = 0;
            for (int i = 0; i < columns.length; i++) {
                // read name
                s = eis.readString();
                if (debug != null) {
                    log("column " + (i + 1) + ": " + s);
                }
                // read column information
                columns[i] = Column.from_jdbc_type(eis, conn);
                // Sized to the buffered row count before readRows fills indices 0 to rows - 1.
                columns[i].resize(rows);
                // An empty name leaves the name and label that from_jdbc_type produced.
                if (s.length() > 0) {
                    columns[i].name = s;
                    columns[i].label = s;
                }
                resultLineSize += columns[i].getDisplaySize(conn);
            }

            // read rows
            readRows(eis, rows);
            // When the first block already holds every row, for example 120 of 120, the server
            // handle is released at once. seek never needs a fetch then, because every valid
            // position lies inside the buffer.
            if (rows == totalRows) {
                closeInServer();
            }
        } catch (IOException eie) {
            // Any stream failure is reported as a lost connection carrying the session ID.
            throw new ConnectionLost(eie.toString(), connection
                                     .getSessionID());
        }
    }

    /** constructs a result set holding the row of the given set whose
      fourth column matches the given catalog name */
    public EXAResultSet(EXAResultSet ers, String catalogStr,
                        DebugLog dl) throws SQLException {
        this(dl);

        // Strips backslash escapes, so an argument MY\_DB is compared as MY_DB and A\?B as A?B.
        // Every other character, including an unescaped _ or %, is compared literally.
        String catalog_regcheck =  catalogStr.replaceAll("[\\\\]_", "_")
                                   .replaceAll("[\\\\][?]", "?");

        columns = new Column[ers.getColumnCount()];
        /* create columns */
        rows = 0;
        // Scans the source from its first row, calling next once per source row. On a match the
        // loop breaks with the source cursor on that row, which the copy step below reads through
        // the source's getters.
        ers.beforeFirst();
        for (int k = 0; k < ers.getNumberOfRows(); k++) {
            ers.next();

            String catalog_act = ers.getString(4);
            // The comparison is exact and case-sensitive against the source's fourth column. Only
            // the first match is kept, and rows becomes 1.
            if ((null != catalog_act) && catalog_act.equals(catalog_regcheck)) {
                rows = 1;
                break;
            }
        }

        // Rebuilds each column with the source's name, type, precision and scale; BIGINT, INTEGER
        // and SMALLINT all become DecimalColumn. Any type not listed here, such as TIME, throws
        // ProtocolException.
        for (int i = 0; i < columns.length; i++) {
            String name = ers.getColumnName(i + 1);
            switch (ers.getColumnType(i + 1)) {
            case Types.CHAR:
                columns[i] = new CharColumn(ers.getPrecision(i + 1));
                break;
            case Types.VARCHAR:
                columns[i] = new VarCharColumn(ers.getPrecision(i + 1));
                break;
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
                columns[i] = new DecimalColumn(ers.getPrecision(i + 1),
                                               ers.getScale(i + 1));
                break;
            case Types.DOUBLE:
                columns[i] = new DoubleColumn();
                break;
            case Types.TIMESTAMP:
                columns[i] = new TimestampColumn();
                break;
            case Types.DATE:
                columns[i] = new DateColumn();
                break;
            case Types.BOOLEAN:
                columns[i] = new BoolColumn();
                break;
            default:
                throw new ProtocolException(Translator
                                            .illegal_type_code()
                                            + ers.getColumnType(i + 1));
            }
            // Sized to 1 row when a match was found and 0 otherwise.
            columns[i].resize(rows);
            if (name.length() > 0) {

                columns[i].name = name;
                columns[i].label = name;
            }
        }


        /* copy line */
        if (1 == rows) {
            for (int i = 0; i < ers.getColumnCount(); i++) {
                // A null source value is stored by clearing row 0's validity flag rather than by
                // setting a value.
                if (null == ers.getObject(i + 1)) {
                    columns[i].validMask[0] = false;
                    continue;
                }

                switch (ers.getColumnType(i + 1)) {
                case Types.CHAR:
                    ((CharColumn) columns[i]).setString(
                        0, ers.getString(i + 1));
                    break;
                case Types.VARCHAR:
                    ((VarCharColumn) columns[i]).setString(
                        0, ers.getString(i + 1));
                    break;
                case Types.BIGINT:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                    // Values with precision up to 18 and scale 0 are copied through getInt.
                    // Anything with a scale or a wider precision is copied through getBigDecimal.
                    if (ers.getPrecision(i + 1) <= 18
                            && ers.getScale(i + 1) == 0) {
                        ((DecimalColumn) columns[i]).setInt(
                            0, ers.getInt(i + 1));
                    } else {
                        ((DecimalColumn) columns[i]).setBigDecimal(
                            0, ers.getBigDecimal(i + 1));
                    }
                    break;
                case Types.DOUBLE:
                    ((DoubleColumn) columns[i]).setDouble(
                        0, ers.getDouble(i + 1));
                    break;
                case Types.BOOLEAN:
                    ((BoolColumn) columns[i]).setBoolean(0, ers.getBoolean(i
                                                         + 1));
                    break;
                case Types.TIMESTAMP:
                    ((TimestampColumn) columns[i]).setTimestamp(
                        0, ers.getTimestamp(i + 1));
                    break;
                case Types.DATE:
                    ((DateColumn) columns[i]).setDate(
                        0, ers.getDate(i + 1));
                    break;
                default:
                    throw new ProtocolException(Translator
                                                .illegal_type_code()
                                                + ers.getColumnType(i + 1));
                }
            }

        }
        // No handle is assigned, so the result lives entirely in memory: totalRows is 1 on a match
        // and 0 otherwise, and seek never fetches.
        totalRows = rows;

    }

    /**
     * constructs a result set from a column name and string data
     */
    public EXAResultSet(String cn, String[] data, DebugLog dl) {
        this(dl);
        if (dl != null) {
            dl.log("EXAResultSet(String,String[],DebugLog)");
        }
        // Builds one VARCHAR column named cn whose row count equals the array length; no server
        // handle is involved.
        columns = new Column[1];
        columns[0] = new VarCharColumn(cn, data);
        rows = data.length;
        cursorpos = -1;
    }

    /**
     * constructs a result set from a column name and decimal data (avoids
     * double conversion)
     */
    public EXAResultSet(String cn, BigDecimal data[], DebugLog dl) {
        this(dl);
        columns = new Column[1];
        // Declared with precision 36 and scale 0, and the values are stored as BigDecimal, so they
        // never pass through double.
        columns[0] = new BigDecimalColumn(cn, 36, 0, data);
        rows = data.length;
        cursorpos = -1;
    }

    /**
     * Converts any failure from the getters and metadata methods into an SQLException. An
     * SQLException passes through unchanged; anything else, such as an
     * ArrayIndexOutOfBoundsException from a bad column index, is wrapped with its toString text.
     * With a debug log, the full stack trace is written first.
     */
    private SQLException ex(Throwable e) {
        if (debug != null) {
            try {

                CharArrayWriter wr = new CharArrayWriter();
                PrintWriter pw = new PrintWriter(wr);
                e.printStackTrace(pw);
                debug.log(wr.toString(),0);

            } catch (Throwable t) {
                log("internal log error:" + t.toString());
            }
        }
        return (e instanceof SQLException) ? (SQLException) e
               : new SQLException(e.toString());
    }

    // The resultset interface

    public boolean absolute(int row) throws SQLException {
        // Maps the JDBC row argument to a 0-based absolute position. Row 3 seeks position 2. With
        // totalRows 10, row -1 seeks 9, the last row, and row -11 seeks -1, which returns false
        // without moving.
        boolean rc = false;
        if (0 == row) {
            // Row 0 means before the first row: seek(0) buffers the block holding position 0, then
            // the cursor is parked one before it. rc reports whether position 0 exists.
            rc = seek(0);
            cursorpos = -1;
        } else if (row > 0) {
            rc = seek(row - 1);
        } else {
            rc = seek(totalRows + row);
        }
        if (debug != null) {
            log("absolute(" + row + "): " + rc);
        }
        return rc;
    }

    public int getRow() throws SQLException {
        // Computes the 0-based absolute position; adding one gives the JDBC row number. With
        // firstIndex 2000 and cursorpos 5 the result is 2006, and before the first row (firstIndex
        // 0, cursorpos -1) it is 0.
        long numPosInRes = cursorpos + firstIndex;
        int numPosInRes32;
        // Positions above the int range are clamped to Integer.MAX_VALUE, without the +1.
        if (numPosInRes > Integer.MAX_VALUE) {
            numPosInRes32 = Integer.MAX_VALUE;
        } else {
            numPosInRes32 = (int) (numPosInRes + 1);
        }
        if (debug != null) {
            log("getRow(): " + numPosInRes32 + " posInResult="
                + cursorpos);
        }
        return numPosInRes32;
    }

    public void afterLast() throws SQLException {
        if (debug != null) {
            log("afterLast()");
        }
        // Puts cursorpos one past the last reachable row, in buffer coordinates and without
        // fetching. With totalRows 5000 and firstIndex 4000 the result is 1000. With maxRows 100
        // and firstIndex 0 it is 100.
        cursorpos = 0;
        if (0 == maxRows || totalRows < maxRows) {
            cursorpos = (int) (totalRows - firstIndex);
            return;
        }
        cursorpos = (int) (maxRows - firstIndex);
    }

    public void beforeFirst() throws SQLException {
        if (debug != null) {
            log("beforeFirst()");
        }
        // Calls seek(0) first so that the block holding position 0 is buffered, then sets
        // cursorpos to -1 so the following next() lands on position 0. On an empty result seek
        // fails, but cursorpos is still set to -1.
        seek(0);
        cursorpos = -1;
    }

    public void cancelRowUpdates() throws SQLException {
        if (debug != null) {
            log("cancelRowUpdates() -> not implemented");
        }
        throw new NotImplemented(debug, "ResultSet.cancelRowUpdates()");
    }

    public void clearWarnings() throws SQLException {
        if (debug != null) {
            log("clearWarnings()");
        }
    }

    public void close() throws SQLException {
        if (debug != null) {
            log("close()");
        }
        // The flag is set before the server round trip, so isClosed is true even if closeInServer
        // throws.
        closed = true;
        closeInServer();
    }

    /**
     * This closes the ResultHandle in the Server. If ResultHandle has been
     * previously closed, nothing happens. A closed ResultHandle must not be
     * queried anymore.
     */
    private void closeInServer() throws SQLException {
        if (debug != null) {
            log("closeInServer() for handle " + handle);
        }
        // Small (-3), invalid (-4) and already-closed (-1) handles return here with no message
        // sent.
        if (handle < 0) {
            return;
        }

        // Sends the handle as four bytes, low byte first.
        byte[] buf = new byte[4];
        buf[0] = (byte)handle;
        buf[1] = (byte)(handle >> 8);
        buf[2] = (byte)(handle >> 16);
        buf[3] = (byte)(handle >> 24);

        // Cleared before the round trip, so a second close, or a close after the constructor
        // released the handle, returns at the guard above even if this call fails.
        handle = -1;

        connection.communication(buf, (byte) 13, new ExecutionStatus());
    }

    public boolean isClosed() {
        return closed;
    }

    public void deleteRow() throws SQLException {
        if (debug != null) {
            log("deleteRow() -> not implemented");
        }
        throw new NotImplemented(debug, "EXAResultSet.deleteRow");
    }

    public int findColumn(String name) throws SQLException {
        // Matches names, not labels, ignoring case; with duplicate names the first column wins.
        // The result is 1-based, so the third column gives 3.
        for (int i = 0; i < columns.length; i++) {
            if (name.equalsIgnoreCase(columns[i].name)) {
                if (debug != null) {
                    log("findColumn(" + name + "): " + (i + 1));
                }
                return i + 1;
            }
        }
        if (debug != null) {
            log("findColumn(" + name + ") -> not found");
        }
        // An unknown name throws, so each name-based getter and updater fails on a missing column
        // before doing anything else.
        throw new SQLException(Translator.Column_name() + " \"" + name
                               + "\" " + Translator.not_found());
    }

    public boolean first() throws SQLException {
        if (debug != null) {
            log("first(): absolute(1)");
        }
        // Equivalent to seek(0) through absolute.
        return absolute(1);
    }

    public Array getArray(int i) throws SQLException {
        throw new NotImplemented(debug, "EXAResultSet.getArray");
    }

    public Array getArray(String cn) throws SQLException {
        return getArray(findColumn(cn));
    }

    public java.io.InputStream getAsciiStream(int i) throws SQLException {
        throw new NotImplemented(debug, "EXAResultSet.getAsciiStream");
    }

    public java.io.InputStream getAsciiStream(String cn)
    throws SQLException {
        return getAsciiStream(findColumn(cn));
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        try {
            // This is the shared getter pattern. Index i is 1-based, the current row's nullness is
            // stored in lastNull before the value is read, and any failure is converted by ex. The
            // Column receives cursorpos as it stands, including -1 before the first row.
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            BigDecimal bd = columns[i - 1].getBigDecimal(cursorpos);
            if (debug != null) {
                log("getBigDecimal(" + i + "): " + bd.toString());
            }
            return bd;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public BigDecimal getBigDecimal(int i, int s) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getBigDecimal(cursorpos, s);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public BigDecimal getBigDecimal(String cn) throws SQLException {
        return getBigDecimal(findColumn(cn));
    }

    public BigDecimal getBigDecimal(String cn, int s) throws SQLException {
        return getBigDecimal(findColumn(cn), s);
    }

    public java.io.InputStream getBinaryStream(int i) throws SQLException {
        if (debug != null) {
            log("getBinaryStream(" + i + ")");
        }
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getBinaryStream(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public java.io.InputStream getBinaryStream(String cn)
    throws SQLException {
        return getBinaryStream(findColumn(cn));
    }

    public Blob getBlob(int i) throws SQLException {
        if (debug != null) {
            log("getBlob(" + i + ")");
        }
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getBlob(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Blob getBlob(String cn) throws SQLException {
        return getBlob(findColumn(cn));
    }

    public boolean getBoolean(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                // Primitive getters cannot return null, so a NULL yields false here and 0 in the
                // numeric getters; only wasNull tells it apart from a real value.
                return false;
            }
            return columns[i - 1].getBoolean(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public boolean getBoolean(String cn) throws SQLException {
        return getBoolean(findColumn(cn));
    }

    public byte getByte(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getByte(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public byte getByte(String cn) throws SQLException {
        return getByte(findColumn(cn));
    }

    public byte[] getBytes(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getBytes(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public byte[] getBytes(String cn) throws SQLException {
        return getBytes(findColumn(cn));
    }

    public java.io.Reader getCharacterStream(int i) throws SQLException {
        if (debug != null) {
            log("getCharacterStream(" + i + ")");
        }
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }

            return columns[i - 1].getCharacterStream(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public java.io.Reader getCharacterStream(String cn)
    throws SQLException {
        return getCharacterStream(findColumn(cn));
    }

    public Clob getClob(int i) throws SQLException {
        if (debug != null) {
            log("getClob(" + i + ")");
        }
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getClob(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Clob getClob(String cn) throws SQLException {
        return getClob(findColumn(cn));
    }

    public int getConcurrency() throws SQLException {
        if (debug != null) {
            log("getConcurrency(): CONCUR_READ_ONLY");
        }
        // Consistent with the update methods, each of which throws.
        return CONCUR_READ_ONLY;
    }

    public String getCursorName() throws SQLException {
        if (debug != null) {
            log("getCursorName()");
        }
        throw new NotImplemented(debug, "Positioned update.");
    }

    public Date getDate(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getDate(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Date getDate(int i, Calendar cal) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getDate(cursorpos, cal);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Date getDate(String cn) throws SQLException {
        return getDate(findColumn(cn));
    }

    public Date getDate(String cn, Calendar cal) throws SQLException {
        return getDate(findColumn(cn), cal);
    }

    public double getDouble(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getDouble(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public double getDouble(String cn) throws SQLException {
        return getDouble(findColumn(cn));
    }

    public int getFetchDirection() throws SQLException {
        if (debug != null) {
            log("getFetchDirection(): " + fetchdirection);
        }
        return fetchdirection;
    }

    public int getFetchSize() throws SQLException {
        if (debug != null) {
	    log("EXAResultSet:getFetchSize(): "+fetchsize);
	}
        return fetchsize;
    }

    public float getFloat(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getFloat(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public float getFloat(String cn) throws SQLException {
        return getFloat(findColumn(cn));
    }

    public int getInt(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getInt(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getInt(String cn) throws SQLException {
        return getInt(findColumn(cn));
    }

    public long getLong(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getLong(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public long getLong(String cn) throws SQLException {
        return getLong(findColumn(cn));
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        if (debug != null) {
            log("EXAResultSet: getMetaData() - result set meta data");
        }
        // The same object implements ResultSetMetaData, so metadata calls read the live columns
        // array; no separate copy is made.
        return this;
    }

    public Object getObject(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getObject(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Object getObject(int i, Map m) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getObject(cursorpos, m);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Object getObject(String cn) throws SQLException {
        return getObject(findColumn(cn));
    }

    public Object getObject(String cn, Map m) throws SQLException {
        return getObject(findColumn(cn), m);
    }

    public Ref getRef(int i) throws SQLException {
        try {
            // Unlike the other value getters, this one neither checks for NULL nor sets lastNull,
            // so a later wasNull still reflects the previous getter call.
            return columns[i - 1].getRef(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Ref getRef(String cn) throws SQLException {
        return getRef(findColumn(cn));
    }

    public short getShort(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return 0;
            }
            return columns[i - 1].getShort(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public short getShort(String cn) throws SQLException {
        return getShort(findColumn(cn));
    }

    public String getString(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getString(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    /** @return a statement from which this resultset was created */
    public java.sql.Statement getStatement() {
        if (debug != null) {
            log("getStatement(): statement");
        }
        // The field is inherited and stays unset until setStatement is called. setFetchSize reads
        // it for non-positive sizes.
        return statement;
    }

    /** set a statement to which the result set belongs */
    public void setStatement(EXAStatement st) {
        if (debug != null) {
            log("setStatement(): statement");
        }
        statement = st;
    }

    public String getString(String cn) throws SQLException {
        return getString(findColumn(cn));
    }

    public Time getTime(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getTime(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Time getTime(int i, Calendar cal) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getTime(cursorpos, cal);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Time getTime(String cn) throws SQLException {
        return getTime(findColumn(cn));
    }

    public Time getTime(String cn, Calendar cal) throws SQLException {
        return getTime(findColumn(cn), cal);
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getTimestamp(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Timestamp getTimestamp(int i, Calendar cal)
    throws SQLException {
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getTimestamp(cursorpos, cal);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public Timestamp getTimestamp(String cn) throws SQLException {
        return getTimestamp(findColumn(cn));
    }

    public Timestamp getTimestamp(String cn, Calendar cal)
    throws SQLException {
        return getTimestamp(findColumn(cn), cal);
    }

    public int getType() throws SQLException {
        if (debug != null) {
            log("getType(): TYPE_SCROLL_INSENSITIVE");
        }
        // Buffered rows are read by position from the server handle, and refreshRow only logs, so
        // the data is not re-read after buffering.
        return TYPE_SCROLL_INSENSITIVE;
    }

    public java.io.InputStream getUnicodeStream(int i) throws SQLException {
        if (debug != null) {
            log("getUnicodeStream(" + i + ")");
        }
        try {
            lastNull = columns[i - 1].isNull(cursorpos);
            if (lastNull) {
                return null;
            }
            return columns[i - 1].getUnicodeStream(cursorpos);
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public java.io.InputStream getUnicodeStream(String cn)
    throws SQLException {
        return getUnicodeStream(findColumn(cn));
    }

    public URL getURL(int i) throws SQLException {
        if (debug != null) {
            log("getURL(" + i + ")");
        }
        throw new NotImplemented(debug, "getURL");
    }

    public URL getURL(String cn) throws SQLException {
        if (debug != null) {
            log("getURL(" + cn + ")");
        }
        throw new NotImplemented(debug, "getURL");
    }

    // Warnings are currently ignored

    public SQLWarning getWarnings() throws SQLException {
        if (debug != null) {
            log("getWarnings(): null");
        }

        return null;
    }

    public void insertRow() throws SQLException {
        readOnly();
    }

    public boolean isAfterLast() throws SQLException {
        if (debug != null) {
            log("isAfterLast(): "
                + (((cursorpos + firstIndex) == rows) ? true : false));
        }
        // Checks the cap first, then totalRows. With totalRows 50, position 50 is after last; with
        // maxRows 10, position 10 already is.
        if (0 != maxRows && firstIndex + cursorpos >= maxRows) {
            return true;
        }
        return ((firstIndex + cursorpos) >= totalRows) ? true : false;
    }

    public boolean isBeforeFirst() throws SQLException {
        if (debug != null) {
            log("isBeforeFirst(): "
                + (((cursorpos + firstIndex) == -1) ? true
                   : false));
        }
        // True only for absolute position -1, which beforeFirst and absolute(0) produce once
        // firstIndex is 0.
        return (cursorpos + firstIndex == -1) ? true : false;
    }

    public boolean isFirst() throws SQLException {
        if (debug != null) {
            log("isFirst(): "
                + (((cursorpos + firstIndex) == 0) ? true : false));
        }
        // Absolute position 0, whichever block is buffered.
        return (cursorpos + firstIndex == 0) ? true : false;

    }

    public boolean isLast() throws SQLException {
        if (debug != null) {
            log("isLast(): "
                + ((((totalRows - 1) == (cursorpos + firstIndex))) ? true
                   : false));
        }
        // Under a cap the last row is maxRows - 1, so maxRows 10 makes position 9 the last even
        // when totalRows is 50.
        if ((0 != maxRows) && (firstIndex + cursorpos == maxRows - 1)) {
            return true;
        }
        return (cursorpos + firstIndex == (totalRows - 1)) ? true
               : false;
    }

    public boolean last() throws SQLException {
        if (debug != null) {
            log("last(): absolute(-1)");
        }
        // Seeks absolute position totalRows - 1 through absolute.
        return absolute(-1);
    }

    public void moveToCurrentRow() throws SQLException {
        // Only logs; the cursor is left unchanged.
        if (debug != null) {
            log("moveToCurrentRow()");
        }
    }

    public void moveToInsertRow() throws SQLException {
        if (debug != null) {
            log("moveToInsertRow()");
        }
    }

    public boolean next() throws SQLException {
        // The cap check runs before seek, so no block is fetched for a row past maxRows: with
        // maxRows 100 at position 99, 99 + 1 >= 100 returns false. Otherwise seek fetches a new
        // block when the position leaves the buffer, for example moving from 1999 to 2000 with a
        // 2000-row block.
        if (0 != maxRows && cursorpos + firstIndex + 1 >= maxRows) {
            return false;
        }
        return seek(cursorpos + firstIndex + 1);
    }

    public boolean previous() throws SQLException {
        if (debug != null) {
            log("previous(): " + ((cursorpos >= 0) ? true : false));
        }
        // At position 0 this seeks -1, which fails and leaves the cursor unchanged. Stepping back
        // below firstIndex fetches a block that starts at the new position.
        return seek(cursorpos + firstIndex - 1);
    }

    public void refreshRow() throws SQLException {
        if (debug != null) {
            log("refreshRow()");
        }
    }

    public boolean relative(int i) throws SQLException {
        if (debug != null) {
            log("relative(" + i + "): "
                + (((cursorpos >= 0) && (cursorpos < rows)) ? true
                   : false));
        }
        // Offsets from the current absolute position, and a negative i moves back. With a cap, any
        // target at or above it returns false before seeking; for example, maxRows 20, position 15
        // and i 5 give target 20.
        if (0 != maxRows && cursorpos + firstIndex + i >= maxRows) {
            return false;
        }
        return seek(cursorpos + firstIndex + i);
    }

    public boolean rowDeleted() throws SQLException {
        if (debug != null) {
            log("rowDeleted(): false");
        }
        return false;
    }

    public boolean rowInserted() throws SQLException {
        if (debug != null) {
            log("rowInserted(): false");
        }
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        if (debug != null) {
            log("rowUpdated(): false");
        }
        return false;
    }

    public void setFetchDirection(int fd) throws SQLException {
        if (debug != null) {
            log("setFetchDirection(" + fd + ")");
        }
        // Accepts any value without validation; nothing in the fetch path reads it.
        fetchdirection = fd;
    }

    public void setFetchSize(int fetchSize) throws SQLException {
        if (debug != null) {
            log("EXAResultSet::setFetchSize(" + fetchSize + ")");
        }
        // A zero or negative size falls back to the owning statement's fetch size, so this path
        // needs setStatement to have been called. The new size affects the next block fetched, not
        // the rows already buffered.
        if (fetchSize <= 0) {
	    if (debug != null) {
		log("Ignoring invalid fetch size: " + fetchSize + 
				". Fetch size will be set to statement default: " + statement.getFetchSize());
		}
            fetchSize = statement.getFetchSize();
        }
        fetchsize = fetchSize;
    }

    public void updateArray(int i, Array array) throws SQLException {
        if (debug != null) {
            log("updateArray(" + i + "," + array + ")");
        }
        throw new NotImplemented(debug, "updateArray");
    }

    public void updateArray(String cn, Array array) throws SQLException {
        if (debug != null) {
            log("updateArray(" + cn + "," + array + ")");
        }
        throw new NotImplemented(debug, "updateArray");
    }

    public void updateAsciiStream(int i, java.io.InputStream is, int len)
    throws SQLException {
        readOnly();
    }

    public void updateAsciiStream(String cn, java.io.InputStream is,
                                  int len) throws SQLException {
        updateAsciiStream(findColumn(cn), is, len);
    }

    public void updateBigDecimal(int i, BigDecimal bd)
    throws SQLException {
        readOnly();
    }

    public void updateBigDecimal(String cn, BigDecimal bd)
    throws SQLException {
        updateBigDecimal(findColumn(cn), bd);
    }

    public void updateBinaryStream(int i, java.io.InputStream is, int len)
    throws SQLException {
        readOnly();
    }

    public void updateBinaryStream(String cn, java.io.InputStream is,
                                   int len) throws SQLException {
        updateBinaryStream(findColumn(cn), is, len);
    }

    public void updateBlob(int i, Blob blob) throws SQLException {
        if (debug != null) {
            log("updateBlob(" + i + "," + blob + ")");
        }
        throw new NotImplemented(debug, "updateBlob");
    }

    public void updateBlob(String cn, Blob blob) throws SQLException {
        if (debug != null) {
            log("updateBlob(" + cn + "," + blob + ")");
        }
        throw new NotImplemented(debug, "updateBlob");
    }

    public void updateBoolean(int i, boolean b) throws SQLException {
        readOnly();
    }

    public void updateBoolean(String cn, boolean b) throws SQLException {
        updateBoolean(findColumn(cn), b);
    }

    public void updateByte(int i, byte b) throws SQLException {
        readOnly();
    }

    public void updateByte(String cn, byte b) throws SQLException {
        updateByte(findColumn(cn), b);
    }

    public void updateBytes(int i, byte[] ba) throws SQLException {
        readOnly();
    }

    public void updateBytes(String cn, byte[] ba) throws SQLException {
        updateBytes(findColumn(cn), ba);
    }

    public void updateCharacterStream(int i, java.io.Reader r, int len)
    throws SQLException {
        readOnly();
    }

    public void updateCharacterStream(String cn, java.io.Reader r, int len)
    throws SQLException {
        updateCharacterStream(findColumn(cn), r, len);
    }

    public void updateClob(int i, Clob clob) throws SQLException {
        if (debug != null) {
            log("updateClob(" + i + "," + clob + ")");
        }
        throw new NotImplemented(debug, "updateClob");
    }

    public void updateClob(String cn, Clob clob) throws SQLException {
        if (debug != null) {
            log("updateClob(" + cn + "," + clob + ")");
        }
        throw new NotImplemented(debug, "updateClob");
    }

    public void updateDate(int i, Date d) throws SQLException {
        readOnly();
    }

    public void updateDate(String cn, Date d) throws SQLException {
        updateDate(findColumn(cn), d);
    }

    public void updateDouble(int i, double d) throws SQLException {
        readOnly();
    }

    public void updateDouble(String cn, double d) throws SQLException {
        updateDouble(findColumn(cn), d);
    }

    public void updateFloat(int i, float f) throws SQLException {
        readOnly();
    }

    public void updateFloat(String cn, float f) throws SQLException {
        updateFloat(findColumn(cn), f);
    }

    public void updateInt(int i, int v) throws SQLException {
        readOnly();
    }

    public void updateInt(String cn, int v) throws SQLException {
        updateInt(findColumn(cn), v);
    }

    public void updateLong(int i, long v) throws SQLException {
        readOnly();
    }

    public void updateLong(String cn, long v) throws SQLException {
        updateLong(findColumn(cn), v);
    }

    public void updateNull(int i) throws SQLException {
        readOnly();
    }

    public void updateNull(String cn) throws SQLException {
        updateNull(findColumn(cn));
    }

    public void updateObject(int i, Object o) throws SQLException {
        readOnly();
    }

    public void updateObject(int i, Object o, int scale)
    throws SQLException {
        readOnly();
    }

    public void updateObject(String cn, Object o) throws SQLException {
        updateObject(findColumn(cn), o);
    }

    public void updateObject(String cn, Object o, int scale)
    throws SQLException {
        updateObject(findColumn(cn), o, scale);
    }

    public void updateRow() throws SQLException {
        readOnly();
    }

    public void updateShort(int i, short v) throws SQLException {
        readOnly();
    }

    public void updateShort(String cn, short v) throws SQLException {
        updateShort(findColumn(cn), v);
    }

    public void updateString(int i, String v) throws SQLException {
        readOnly();
    }

    public void updateString(String cn, String v) throws SQLException {
        updateString(findColumn(cn), v);
    }

    public void updateTime(int i, Time v) throws SQLException {
        readOnly();
    }

    public void updateTime(String cn, Time v) throws SQLException {
        updateTime(findColumn(cn), v);
    }

    public void updateTimestamp(int i, Timestamp v) throws SQLException {
        readOnly();
    }

    public void updateTimestamp(String cn, Timestamp v)
    throws SQLException {
        updateTimestamp(findColumn(cn), v);
    }

    public boolean wasNull() {
        return lastNull;
    }

    /** adds a column to the data */
    protected void addColumn(Column c, String n) {
        // Grows the array by one per call, copying the old entries. The new column always goes
        // last and gets the same string as name and label. Row counts are left alone; resize sets
        // both counts and sizes every column.
        if (columns == null) {
            columns = new Column[1];
            columns[0] = c;
        } else {
            Column old[] = columns;
            columns = new Column[old.length + 1];
            for (int i = 0; i < old.length; i++) {
                columns[i] = old[i];
            }
            columns[columns.length - 1] = c;
        }
        columns[columns.length - 1].name = n;
        columns[columns.length - 1].label = n;
    }

    /**
     * The target reply size used when fetchsize is 0: the block length becomes this value divided
     * by the row width, plus 100 rows.
     */
    private static int optimalPackageSize = 2000000;

    /** retrieve rows into result set */
    private synchronized void fetchNextRows(long position)
    throws SQLException {

        // The small-result handle is rejected with its own message before the general
        // negative-handle check below.
        if (-3 == handle) {
            throw new SQLException("Result is already closed on server, can't fetch rows for this handle.");
        }
        // The block length is fetchsize when that is nonzero. Otherwise it comes from the row
        // width: resultLineSize 500 gives 2000000 / 500 + 100 = 4100 rows. With no usable width it
        // stays 1000.
        int j, numRows = 1000;
        byte buf[];
        if (0 != fetchsize) {
            numRows = fetchsize;
        } else if (resultLineSize > 0 && resultLineSize < optimalPackageSize) {
            numRows = optimalPackageSize / resultLineSize + 100;
        }
        // Any other negative handle, such as -1 after closing or -4, cannot fetch.
        if (handle < 0) {
            throw new SQLException("Invalid resultset handle.");
        }
        // position is absolute; seek has already restricted it to 0 through totalRows - 1.
        if ( position >= totalRows ) {
            throw new SQLException("Invalid row num!");
        }
        // The new block starts exactly at the requested row, so seek then sets cursorpos to 0.
        firstIndex = position;
        // Clamps the last block to what remains: totalRows 5000, position 4000 and numRows 2000
        // give 1000.
        if (totalRows - firstIndex < numRows) {
            numRows = (int) (totalRows - firstIndex);
        }


        // Columns are resized only when the block length changes, so equally sized blocks reuse
        // their storage.
        if (numRows != rows) {
            for (j = 0; j < columns.length; j++) {
                columns[j].resize(numRows);
            }
        }
        rows = numRows;

        // Builds a 20-byte request with each field low byte first: the handle in bytes 0-3, the
        // first absolute row in 4-11, the row count in 12-15, and four zero bytes.
        buf = new byte[20];
        buf[0] = (byte)handle;
        buf[1] = (byte)(handle >> 8);
        buf[2] = (byte)(handle >> 16);
        buf[3] = (byte)(handle >> 24);

        buf[4] = (byte)(firstIndex);
        buf[5] = (byte)(firstIndex >> 8);
        buf[6] = (byte)(firstIndex >> 16);
        buf[7] = (byte)(firstIndex >> 24);
        buf[8] = (byte)(firstIndex >> 32);
        buf[9] = (byte)(firstIndex >> 40);
        buf[10] = (byte)(firstIndex >> 48);
        buf[11] = (byte)(firstIndex >> 56);

        buf[12] = (byte)(numRows);
        buf[13] = (byte)(numRows >> 8);
        buf[14] = (byte)(numRows >> 16);
        buf[15] = (byte)(numRows >> 24);

        buf[16] = 0;
        buf[17] = 0;
        buf[18] = 0;
        buf[19] = 0;

        buf = connection.communication(buf, (byte) 14, new ExecutionStatus());
        EXAInputStream eis = new EXAInputStream(buf, connection);
        try {
            // The reply is read as numRows values per column. An IOException prints its stack
            // trace and surfaces as an SQLException.
            readRows(eis, numRows);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException("Error while reading data.");
        }
    }


    private synchronized void fetch2(long position) throws SQLException {
        log("EXAResultSet.fetch2("+position+")");
        if (-3 == handle) {
            throw new SQLException("Result is already closed on server, can't fetch rows for this handle.");
        }

        byte buf[];
        // Computed as fetchsize times 1024 in int arithmetic and then widened, so 2000 gives
        // 2,048,000; it is sent as an 8-byte field. The reply states how many rows actually came
        // back.
        long rowsToFetch = fetchsize * 1024;

        buf = new byte[20];
        buf[0] = (byte)handle;
        buf[1] = (byte)(handle >> 8);
        buf[2] = (byte)(handle >> 16);
        buf[3] = (byte)(handle >> 24);

        // Uses the same layout as fetchNextRows except for the last field: handle in 0-3, absolute
        // start row in 4-11, and requested size in 12-19, each low byte first.
        buf[4] = (byte)position;
        buf[5] = (byte)(position >> 8);
        buf[6] = (byte)(position >> 16);
        buf[7] = (byte)(position >> 24);
        buf[8] = (byte)(position >> 32);
        buf[9] = (byte)(position >> 40);
        buf[10] = (byte)(position >> 48);
        buf[11] = (byte)(position >> 56);

        buf[12] = (byte)rowsToFetch;
        buf[13] = (byte)(rowsToFetch >> 8);
        buf[14] = (byte)(rowsToFetch >> 16);
        buf[15] = (byte)(rowsToFetch >> 24);
        buf[16] = (byte)(rowsToFetch >> 32);
        buf[17] = (byte)(rowsToFetch >> 40);
        buf[18] = (byte)(rowsToFetch >> 48);
        buf[19] = (byte)(rowsToFetch >> 56);

        buf = connection.communication(buf, (byte) 36, new ExecutionStatus());
        // A null reply throws before any buffer state changes.
        if (null == buf) {
            throw new SQLException(Translator.Error_fetching_lines_from_server());
        }
        EXAInputStream eis = new EXAInputStream(buf, connection);
        // Set before parsing, so after an error below, firstIndex already refers to the requested
        // position.
        firstIndex  = position;
        try {
            // From protocol version 9 on, the reply starts with a status byte that is consumed
            // before the row count whatever its value.
            if (connection.getActiveProtocolVersion() >= 9) {
                if (-1 == eis.readByte()) {
                    // Error packet received, the exception is ready to be thrown.
                    EXASQLException sqlex = new EXASQLException(eis, debug);
                    throw sqlex.getSQLExceptionIntern(connection);
                }
            }

            // The server decides the block length, so the columns are resized to it on every call
            // before being filled.
            rows = (int) eis.readLong();
            for (int j = 0; j < columns.length; j++) {
                columns[j].resize(rows);
            }
            readRows(eis, rows);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(Translator.Error_fetching_lines_from_server());
        }
    }



    private void readRows(EXAInputStream eis, int numRows)
    throws SQLException, IOException {
        // Values arrive column-major: all numRows values of the first column, then all of the
        // second, and so on. Each value_from_jdbc call fills row index i of one column, and
        // swapping the loops would misread the stream.
        for (int j = 0; j < columns.length; j++) {
            for (int i = 0; i < numRows; i++) {
                columns[j].value_from_jdbc(
                    eis,
                    i);
            }
        }
    }

    /** assigns a handle to a result set */
    protected void setHandle(int h) {
        // A non-negative value lets fetchNextRows, fetch2 and closeInServer use the handle; a
        // negative one disables them.
        handle = h;
    }

    public int GetHandle() {
        return handle;
    }

    public String getCatalogName(int i) throws SQLException {
        if (debug != null) {
            log("getCatalogName(" + i + "): " + catalogName);
        }
        return (catalogName);
    }

    public String getColumnClassName(int i) throws SQLException {
        try {
            String rc = columns[i - 1].getClassName();
            if (debug != null) {
                log("getColumnClassName(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getColumnCount() throws SQLException {
        try {
            // A result without columns, such as one from an invalid handle, reports 0 instead of
            // failing.
            if (null == columns) {
                return 0;
            }
            int rc = columns.length;
            if (debug != null) {
                log("getColumnCount(): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getColumnDisplaySize(int i) throws SQLException {
        try {
            // Passes the connection, which is null for results built by the array and copying
            // constructors.
            int rc = columns[i - 1].getDisplaySize(connection);
            if (debug != null) {
                log("getColumnDisplaySize(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public String getColumnLabel(int i) throws SQLException {
        try {
            // Wherever this class assigns names, the label gets the same string as the name.
            String rc = columns[i - 1].label;
            if (debug != null) {
                log("getColumnLabel(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public String getColumnName(int i) throws SQLException {
        try {
            String rc = columns[i - 1].name;
            if (debug != null) {
                log("getColumnName(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getColumnType(int i) throws SQLException {
        try {
            // Returns a java.sql.Types code; the copying constructor switches on these codes when
            // rebuilding columns.
            int rc = columns[i - 1].getType();
            if (debug != null) {
                log("getColumnType(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public String getColumnTypeName(int i) throws SQLException {
        try {
            String rc = columns[i - 1].getTypeName();
            if (debug != null) {
                log("getColumnTypeName(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getPrecision(int i) throws SQLException {
        try {
            int rc = columns[i - 1].getPrecision();
            if (debug != null) {
                log("getPrecision(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public int getScale(int i) throws SQLException {
        try {
            int rc = columns[i - 1].getScale();
            if (debug != null) {
                log("getScale(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public String getSchemaName(int i) throws SQLException {
        if (debug != null) {
            log("getSchemaName(" + i + "): " + schemaName);
        }
        return schemaName;
    }

    public String getTableName(int i) throws SQLException {
        if (debug != null) {
            log("getTableName(" + i + "): " + tableName);
        }
        return tableName;
    }

    public boolean isAutoIncrement(int i) throws SQLException {
        if (debug != null) {
            log("isAutoIncrement(" + i + "): false");
        }
        return false;
    }

    public boolean isCaseSensitive(int i) throws SQLException {
        if (debug != null) {
            log("isCaseSensitive(" + i + "): true");
        }
        // A fixed answer for every column, independent of its type.
        return true;
    }

    public boolean isCurrency(int i) throws SQLException {
        if (debug != null) {
            log("isCurrency(" + i + "): false");
        }
        return false;
    }

    public boolean isDefinitelyWritable(int i) throws SQLException {
        if (debug != null) {
            log("isDefinitelyWritable(" + i + "): false");
        }
        return false;
    }

    public int isNullable(int i) {
        if (debug != null) {
            log("isNullable(" + i + "): " + columnNullableUnknown);
        }
        // Nullability is not tracked, so every column reports columnNullableUnknown.
        return columnNullableUnknown;
    }

    public boolean isReadOnly(int i) throws SQLException {
        if (debug != null) {
            log("isReadOnly(" + i + "): true");
        }
        return true;
    }

    public boolean isSearchable(int i) throws SQLException {
        if (debug != null) {
            log("isSearchable(" + i + ": true");
        }
        return true;
    }

    public boolean isSigned(int i) throws SQLException {
        try {
            boolean rc = columns[i - 1].isSigned();
            if (debug != null) {
                log("isSigned(" + i + "): " + rc);
            }
            return rc;
        } catch (Throwable ex) {
            throw ex(ex);
        }
    }

    public boolean isWritable(int i) throws SQLException {
        if (debug != null) {
            log("isWritable(" + i + "): false");
        }
        return false;
    }

    private void readOnly() throws SQLException {
        if (debug != null) {
            log("readOnly() -> error");
        }
        // The common exit for the update methods; it always throws, so its callers never continue
        // past it.
        throw new SQLException("resultset is read only");
    }


    public int[] calcOptimalColumnWidths() throws SQLException {
        // Each width is the largest of the label length, 4, and the column's display size. A label
        // ID with display size 3 gives 4, and a label NAME with display size 50 gives 50.
        int colWidths[] = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {

            int len = columns[i].label.length();
            if (len > colWidths[i]) {
                colWidths[i] = len;
            }
            if (4 > colWidths[i]) {
                colWidths[i] = 4;
            }
            len = columns[i].getDisplaySize(connection);
            if (len > colWidths[i]) {
                colWidths[i] = len;
            }

        }
        return colWidths;
    }


    public void updateRef(int columnIndex, Ref x)
    throws SQLException {
        if (debug != null) {
            log("updateRef(" + columnIndex + "," + x + ")");
        }
        throw new NotImplemented(debug, "updateRef");
    }

    public void updateRef(String columnName, Ref x)
    throws SQLException {
        if (debug != null) {
            log("updateRef(" + columnName + "," + x + ")");
        }
        throw new NotImplemented(debug, "updateRef");
    }


    /** @return column by index, counting starts at 0 */
    protected Column getColumn(int idx) {
        // Uses a 0-based index, unlike the JDBC methods. It returns null only when there are no
        // columns; an out-of-range index still throws.
        if (columns == null) {
            return null;
        }
        return columns[idx];
    }

    /** resizes the result set */
    protected void resize(int r) {
        // Sets the buffered and total counts to the same value, so the whole result counts as in
        // memory and seek never fetches for positions below r.
        rows = r;
        totalRows = r;
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].resize(r);
            }
        }
    }

    /**
     * @return this resultset, which already implements the resultset
     *      interface
     */
    @Override
    public EXAResultSet toResultSet() {
        return this;
    }

    /**
     * CHECKS if the parameter is too big, or if it it isn't present in the
     * rows already received it retrieves the requested row, and sets
     * cursorpos
     *
     * at the time of the call firstIndex is set to the position of the first
     * row in the rows array, and cursorpos is the position of actual row.
     */
    private boolean seek(long position)
    throws SQLException {
        // position is absolute and 0-based. Outside 0 through totalRows - 1 it returns false with
        // cursorpos untouched, so on an empty result every call fails.
        if (position < 0 || position > totalRows - 1) {
            return false;
        }
        // Inside the buffered window only cursorpos changes: with firstIndex 2000 and rows 2000,
        // position 2500 gives cursorpos 500. At or beyond firstIndex + rows, a new block starting
        // at position is fetched.
        if (position >= firstIndex) {
            if (position >= firstIndex + rows) {
		// Protocol version 8 and later use fetch2, where the server returns the block length.
		// Older versions use fetchNextRows with a block length computed here.
		if (connection.getActiveProtocolVersion() >= 8) {
		    fetch2(position);
		} else {
                    fetchNextRows(position);
		}
            }
            // After a fetch firstIndex equals position, so this yields 0.
            cursorpos = (int) (position - firstIndex);
            return true;
        }
	// A position before firstIndex cannot be served from the buffer either, so a block starting at
	// position is fetched and cursorpos becomes 0.
	if (connection.getActiveProtocolVersion() >= 8) {
	    fetch2(position);
	} else {
	    fetchNextRows(position);
	}
        cursorpos = (int) (position - firstIndex);
        return true;
    }

    public long getNumberOfRows() {
        // Counts the whole result, not just the buffered block.
        return totalRows;
    }

    public boolean isAscii(int column) throws SQLException {
        // A CharColumn counts as ASCII when its octet length equals its display size, for example
        // 10 characters in 10 bytes. Any other column type answers false.
        if (columns[column - 1] instanceof CharColumn) {
            int octetl = ((CharColumn) columns[column - 1]).getOctetLength();
            int displ = ((CharColumn) columns[column - 1])
                        .getDisplaySize(connection);
            if (displ == octetl) {
                return true;
            }
        }
        return false;
    }

    /** compareTo compares other ResultSet with the current object
         @param other target object to compareWith *
         @return a number of differences between the two objects */
    public int compareTo(EXAResultSet other) {
        // Returns 1 at once when type, column count or total rows differ. Otherwise it counts
        // metadata differences and, only if there are none, value differences row by row, printing
        // each to standard output. Any exception adds one and ends the comparison.
        int diffCntr = 0;
        try {
            // check result set properties
            if (getType() != other.getType()) {
                return 1; // do not continue if type is different
            }
            if (getColumnCount() != other.getColumnCount()) {
                return 1; // do not continue if column count different
            }
            if (getNumberOfRows() != other.getNumberOfRows()) {
                return 1; // do not continue if row count different
            }

            // check result set meta data
            beforeFirst();
            // Both cursors are reset here and again at the end, so comparing moves both results
            // and may fetch blocks from the server.
            other.beforeFirst();
            for (int i = 1; i <= getColumnCount(); i++) {
                if (getColumnType(i) != other.getColumnType(i)) {
                    System.out.println("Difference at getColumnType(" + i
                                       + ") this: " + getColumnType(i)
                                       + ", ref:"
                                       + other.getColumnType(i));
                    diffCntr++;
                }
                if (getColumnDisplaySize(i) != other
                        .getColumnDisplaySize(i)) {
                    System.out.println("Difference at getColumnDisplaySize("
                                       + i + ") this: "
                                       + getColumnDisplaySize(i)
                                       + ", ref:"
                                       + other.getColumnDisplaySize(i));
                    diffCntr++;
                }
                if (getPrecision(i) != other.getPrecision(i)) {
                    System.out.println("Difference at getPrecision(" + i
                                       + ") this: " + getPrecision(i)
                                       + ", ref:"
                                       + other.getPrecision(i));
                    diffCntr++;
                }
                if (getScale(i) != other.getScale(i)) {
                    System.out.println("Difference at getScale(" + i
                                       + ") this: " + getScale(i) + ", ref:"
                                       + other.getScale(i));
                    diffCntr++;
                }
                if (!getColumnTypeName(i).equals(other.getColumnTypeName(i))) {
                    System.out.println("Difference at getColumnTypeName("
                                       + i + ") this: "
                                       + getColumnTypeName(i) + ", ref:"
                                       + other.getColumnTypeName(i));
                    diffCntr++;
                }
                if (!getColumnClassName(i).equals(other.getColumnClassName(i))) {
                    System.out.println("Difference at getColumnClassName("
                                       + i + ") this: "
                                       + getColumnClassName(i) + ", ref:"
                                       + other.getColumnClassName(i));
                    diffCntr++;
                }
                if (!getColumnName(i).equals(other.getColumnName(i))) {
                    System.out.println("Difference at getColumnName(" + i
                                       + ") this: " + getColumnName(i)
                                       + ", ref:"
                                       + other.getColumnName(i));
                    diffCntr++;
                }
                if (!getColumnLabel(i).equals(other.getColumnLabel(i))) {
                    System.out.println("Difference at getColumnLabel(" + i
                                       + ") this: " + getColumnLabel(i)
                                       + ", ref:"
                                       + other.getColumnLabel(i));
                    diffCntr++;
                }
            }
            if (diffCntr != 0) {
                return diffCntr; // do not continue if meta data differs
            }

            // && short-circuits, so once this result runs out, the other's next() is not called.
            // Both have the same totalRows by this point.
            while (this.next() && other.next()) {
                // compare cursor positions
                if (this.cursorpos != other.cursorpos) {
                    System.out.println(
                        "Difference: cursorpos does not match. this:"
                        + cursorpos + ", " + other.cursorpos);
                    // Returns without resetting either cursor.
                    return ++diffCntr;
                }

                // compare result set rows
                for (int i = 1; i <= getColumnCount(); i++) {
                    // compare data
                    Object thisObj = getObject(i);
                    Object fromObj = other.getObject(i);
                    // Two nulls count as equal, and exactly one null counts as a difference.
                    if ((null != thisObj) && (null != fromObj)) {
                        if (!thisObj.equals(fromObj)) {
                            System.out.println("Difference at row:" + cursorpos
                                               + ", col:" + i + "   this:"
                                               + getObject(i) + ", ref:"
                                               + other.getObject(i));
                            this.PrintRows(this, other);
                            diffCntr++;
                        } // end if
                    } // end if
                    else if ((null != thisObj) || (null != fromObj)) {
                        if (null == thisObj) {
                            System.out.println("Difference at row:" + cursorpos
                                               + ", col:" + i + "   null!="
                                               + other.getObject(i));
                        }
                        if (null == fromObj) {
                            System.out.println("Difference at row:" + cursorpos
                                               + ", col:" + i + "   "
                                               + getObject(i) + "!=null");
                        }
                        this.PrintRows(this, other);
                        diffCntr++;
                    }
                } // end for column
            } // end while
            beforeFirst();
            other.beforeFirst();

        } catch (Exception ex) {
            diffCntr++;
            return diffCntr;
        }

        return diffCntr;
    } // end compareTo

    private void PrintRows(EXAResultSet thisObj, EXAResultSet fromObj)
    throws SQLException {
        // Prints the current row of each result on its own line, writing null for NULL values;
        // getObject is called twice per non-null value.
        for (int k = 1; k <= thisObj.getColumnCount(); k++) {
            if (null == thisObj.getObject(k)) {
                System.out.print("null ");
            } else {
                System.out.print(thisObj.getObject(k) + " ");
            }
        }
        System.out.println();
        for (int k = 1; k <= fromObj.getColumnCount(); k++) {
            if (null == fromObj.getObject(k)) {
                System.out.print("null ");
            } else {
                System.out.print(fromObj.getObject(k) + " ");
            }
        } // end for k
        System.out.println();
    } // end PrintRows


    @Override
    public String toString() {
        try {
            // Puts column names on the first line, then one line per row, and leaves the cursor
            // before the first row. Walking all rows may fetch every block from the server, and an
            // exception returns its message instead.
            String rs = "";
            for (int i = 1; i <= this.getColumnCount(); i++) {
                rs += this.getColumnName(i) + " ";
            }
            this.beforeFirst();
            while (this.next()) {
                rs += "\n";
                for (int i = 1; i <= this.getColumnCount(); i++) {
                    rs += this.getObject(i) + " ";
                }
            }
            this.beforeFirst();
            return rs;
        } catch (Exception ex) {
            return ex.getMessage();
        }
    }

}
