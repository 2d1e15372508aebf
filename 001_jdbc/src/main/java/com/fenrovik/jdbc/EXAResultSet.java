/*
 * Presents a database query result to JDBC callers as a read-only, scrollable cursor that also
 * serves as its own column metadata. Rows are held as one block in per-column buffers. The stream
 * constructor reads the handle, the column descriptions and the first block. seek() loads further
 * blocks from the server when needed, using the size-based command 36 on protocol 8 or later and
 * the row-count command 14 otherwise. Most navigation methods pass through seek(), which turns a
 * global row index into cursorpos relative to firstIndex, and an optional maxRows cap limits how
 * far several of them may move. Value getters read the current row and record NULL for wasNull(),
 * while every update method ends in an exception.
 */
package com.fenrovik.jdbc;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

//----------------------------------------------------------------------
// EXAResultSet: Implementation of ResultSet and ResultSetMetaData
//----------------------------------------------------------------------

public class EXAResultSet extends EXAResult implements
        java.sql.ResultSetMetaData, ResultSet {
    
    
    /**
     * Zero means no cap, and the value is stored without a range check. absolute, afterLast,
     * isAfterLast, isLast, last, next and relative consult it. first, previous and getNumberOfRows
     * do not.
     */
    public void setMaxRows(int max) {
	maxRows = max;
    }
    
    // In case the ResultSet is from metadata-calls, use this to set the catalog name:
    private String catalogName = "";
    // In case the ResultSet is from metadata-calls, use this to set the schema name:
    private String schemaName = "";
    // In case the ResultSet is from metadata-calls, use this to set the table name:
    private String tableName = "";

    private Column[] columns;      // contains the columns
    private boolean  lastNull;     // was the last column read NULL ?
    private int      cursorpos;    // cursor position in active rowrange
    private int      rows;         // number of filled rows in columns[]
    /**
     * Stored and reported back only; neither fetch method in this class reads it.
     */
    private int      fetchdirection;
    /**
     * fetchNextRows uses it as a row count, and fetch2 multiplies it by 1024. The stream
     * constructor replaces this 2000 with the connection default.
     */
    private int      fetchsize = 2000;
    /**
     * Row count of the whole result as reported by the server; seek() rejects any index at or
     * beyond it.
     */
    private long     totalRows;
    /**
     * close() sends nothing for a negative handle. -1 means none or already closed, -3 a result
     * delivered whole, and -4 an empty entry.
     */
    private int handle;
    /**
     * Global zero-based index of the row held at buffer position 0, so the current row is
     * firstIndex + cursorpos.
     */
    private long firstIndex;
    private int maxRows = 0;

    /**
     * Shared starting state: the cursor sits before the first row, with no server handle, no
     * connection and no columns. The other constructors begin from here.
     */
    public EXAResultSet(DebugLog p_debug) {
        super("EXAResultSet", p_debug);
        cursorpos = -1;
        handle = -1;
        fetchdirection = FETCH_FORWARD;
        firstIndex = 0;
        connection = null;
        columns = null;
    }

    /**
     * Estimated width of one row, summed from column display sizes by the stream constructor.
     * fetchNextRows uses it to size a fetch only when fetchsize is 0.
     */
    private int resultLineSize = 10000;

    /**
     * Reads from the stream in this order: the handle, column count, total rows and rows sent now,
     * then each column's name followed by its type description, then the row data. Any other order
     * would misread the stream.
     */
    public EXAResultSet(EXAInputStream is, EXAConnection p_connection,
            DebugLog p_debug) throws SQLException {
        this(p_debug);
        connection = p_connection;
        // Needs a non-null connection; this replaces the 2000 default.
        fetchsize = connection.getDefaultFetchSize();
        try {
            handle = is.readInt(); // read result handle

            switch (handle) {
                case -4:
                    if (debug != null)
                        log("Result set handle = INVALID_RESULTSET");
                    // Leaves columns null and totalRows 0, so seek() refuses every index and
                    // getColumnCount() reports 0.
                    return; // empty resultset from list of result sets
                case -3:
                    if (debug != null)
                        log("Result set handle = SMALL_RESULTSET");
                    // Handle -3 is kept, so close() later sends nothing and both fetch methods
                    // refuse to ask the server for rows.
                    break; // resultset already completely loaded into memory
                default:
                    if (debug != null)
                        log("Result set handle = " + handle);
            }

            // if we come here, we have a real resultset!
            columns = new Column[is.readInt()]; // read number of columns
            if (debug != null)
                log("Result set has " + columns.length + " columns");

            totalRows = is.readLong();
            if (debug != null)
                log("Result set has " + totalRows + " rows");

            // The rows sent with this reply form the first block, which starts at index 0 because
            // firstIndex is still 0.
            rows = (int) (is.readLong());
            if (debug != null)
                log("Received " + rows + " rows");
            // Replaces the 10000 default with the sum of the display sizes; columns of size 10 and
            // 20 give 30.
            resultLineSize = 0;
            // fetch jdbc meta data from the database
            for (int i = 0; i < columns.length; i++) {
                String columnName = is.readString();
                if (debug != null)
                    log("column " + (i + 1) + ": " + columnName);

                // call a (static) member function to create
                // the column, saving some effort here:

                columns[i] = Column.from_jdbc_type(is, p_connection);
                columns[i].resize(rows); // initialize databuffer

                // An empty name keeps whatever name and label the Column already carries.
                if (columnName.length() > 0) {
                    columns[i].name = columnName;
                    columns[i].label = columnName;
                }

                resultLineSize += columns[i].getDisplaySize(connection);
            }

            // Read rows from initial result - this could lead to an exception
            readRows(is, rows);

            // If all rows have been sent by server -> close the result set
            if (rows == totalRows) {
                // With every row already in the first block, seek() never needs the server again,
                // so the handle is released at once. For handle -3, close() does nothing.
                close();
            }

            // no problems occured
        } catch (IOException ex) {
            // Any read failure is reported as a lost connection carrying only the exception's
            // text.
            throw new ConnectionLost(ex.toString());
        }
    }

    // Creates Resultset with one column
    public EXAResultSet(String column, String[] data, DebugLog debug) {
        this(debug);
        if (debug != null)
            debug.log("EXAResultSet(String,String[],DebugLog)");
        columns = new Column[1];
        // The whole array becomes the single block at firstIndex 0. The handle stays -1, so
        // close() sends nothing.
        columns[0] = new VarCharColumn(column, data);
        rows = data.length;
        cursorpos = -1;
    }

    public EXAResultSet(String column, BigDecimal[] data, DebugLog debug) {
        this(debug);
        columns = new Column[1];
        // The single numeric column is given precision 36 and scale 0, and the row count comes
        // from the array length.
        columns[0] = new BigDecimalColumn(column, 36, 0, data);
        rows = data.length;
        cursorpos = -1;
    }

    // Returns a SQLException built from the given exception's text.
    // If the given exception already is a sql exception the exception
    // itself is returned.
    //
    private SQLException ex(Throwable cause) {
        // Write stacktrace for class EXAResultSet to debug file
        if (debug != null) {
            // The stack trace is printed into an in-memory buffer and logged at level 0. A failure
            // while logging is itself logged and swallowed, so the caller still gets its
            // SQLException.
            try {
                CharArrayWriter ca = new CharArrayWriter();
                cause.printStackTrace(new PrintWriter(ca));
                debug.log(ca.toString(), 0);
            } catch (Throwable t) {
                log("internal log error:" + t.toString());
            }
        }
        if (cause instanceof SQLException) {
            return (SQLException) cause;
        }
        // Only the text of toString() is carried over, which includes the class name. The original
        // Throwable is not attached as the cause.
        return new SQLException(cause.toString());
    }

    // ////////////////////////////////////////
    // public implementations
    // //////////////////////////////////////

    public boolean absolute(int row) throws SQLException {
        if (debug != null)
            log("absolute(" + row + "): " + (row >= 0 && row < rows));
        // check maxRows
	
	if (0 == row) {
	    // Row 0 is the before-first position, which JDBC reports as no row.
	    beforeFirst();
	    return false;
	}
	// limit is the count that negative rows are measured back from: maxRows when it is set and
	// below totalRows, otherwise totalRows.
	long limit = ((0 != maxRows) && (maxRows < totalRows)) ? maxRows : totalRows;
	// Positive rows are one-based from the front, negative ones count back from limit. With
	// totalRows 100 and maxRows 10, row 3 gives index 2 and row -1 gives 9, while row -20 gives
	// -10 and then fails in seek().
	long index = (row > 0) ? ((long) row - 1) : (limit + row);
	// Indices at or past the cap fail before any fetch, leaving the cursor where it was.
	if ( (0 != maxRows) &&( index >= maxRows ) )
	   return false;
	   
        // seek() also fails, without moving, for any index outside 0..totalRows-1.
        return seek(index);
    }

    /**
     * Puts the position just past the last row, that is totalRows, or maxRows when a smaller
     * limit is set. isAfterLast() reports that position as true, and next() then fails. When the
     * end lies just past the loaded block the block stays, so a small result can step back.
     */
    public void afterLast() throws SQLException {
        if (debug != null)
            log("afterLast()");
	// With totalRows 100 and maxRows 10, end is 10. With maxRows 0 or 500, end is 100.
	long end = ((0 != maxRows) && (totalRows >= maxRows)) ? maxRows : totalRows;
	// With firstIndex 0, rows 2000 and end 10000, firstIndex moves to 10000 and cursorpos becomes
	// 0, with no fetch. With rows 50 and end 50 the block stays and cursorpos becomes 50.
	if (end - firstIndex > rows)
	    firstIndex = end;
	cursorpos = (int) (end - firstIndex);
    }

    public void beforeFirst() throws SQLException {
        if (debug != null)
            log("beforeFirst()");
        // The block holding row 0 is loaded if needed, so the next next() seeks row 0.
        seek(0);
        // Set after seek(), which would otherwise leave cursorpos at 0. On an empty result seek(0)
        // fails, and only this line takes effect.
        cursorpos = -1;
    }

    public void cancelRowUpdates() throws SQLException {
        if (debug != null)
            log("cancelRowUpdates() -> not implemented");
        throw new NotImplemented(debug, "ResultSet.cancelRowUpdates()");
    }

    public void clearWarnings() throws SQLException {
        // Nothing to clear, since getWarnings() always returns null.
        if (debug != null)
            log("clearWarnings()"); // for now no warnings are supported
    }

    // Closes the result set
    public void close() throws SQLException {
        if (debug != null)
            log("close() for handle " + handle);

        // negative handles denote a resultset that doesn't need closing
        if (handle < 0)
            return; // nothing to do

        // The handle goes out as four little-endian bytes; 258 becomes 2, 1, 0, 0.
        byte[] request = new byte[4]; // so send close command to server
        request[0] = (byte) handle;
        request[1] = (byte) (handle >> 8);
        request[2] = (byte) (handle >> 16);
        request[3] = (byte) (handle >> 24);
        // Reset before the request is sent, so a second close() sends nothing, and neither does
        // one made after a failed request.
        handle = -1;
        // Command code 13 goes with the handle bytes, and the returned reply is not used here.
        connection.communication(request, (byte) 13,
                new ExecutionStatus());
    }

    public void deleteRow() throws SQLException {
        if (debug != null)
            log("deleteRow() -> not implemented");
        throw new NotImplemented(debug, "EXAResultSet.deleteRow");
    }

    // find column by name
    public int findColumn(String columnName) throws SQLException {
        // Names match case-insensitively and the first match wins, so duplicate names resolve to
        // the lowest index; the result is one-based.
        for (int i = 0; i < columns.length; i++) {
            if (columnName.equalsIgnoreCase(columns[i].name)) {
                if (debug != null)
                    log("findColumn(" + columnName + "): " + (i + 1));
                return i + 1;
            }
        }
        if (debug != null)
            log("findColumn(" + columnName + ") -> not found");
        // not found -> return exception
        throw new SQLException(Translator.Column_name() + " \"" + columnName
                + "\" " + Translator.not_found());
    }

    public boolean first() throws SQLException {
        if (debug != null)
            log("first(): " + (rows > 0));

        // Fetch data if necessary
        if ((firstIndex > 0)
                || ((firstIndex == 0) && (totalRows > 0) && (rows == 0))) {
            // A fetch is needed when the block does not start at row 0, or when it does but holds
            // no rows although the result has some. Protocol 8 and later use the size-based fetch.
            if (connection.getActiveProtocolVersion() >= 8) {
                fetch2(0);
            } else {
                fetchNextRows(0);
            }
        }

        // Set even on an empty result, where no fetch happens and the method then returns false.
        cursorpos = 0;
        // return only true if any data has been sent by server
        return (rows > 0);
    }

    public Array getArray(int colIdx) throws SQLException {
        throw new NotImplemented(debug, "EXAResultSet.getArray");
    }

    public Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    public InputStream getAsciiStream(int colIdx) throws SQLException {
        throw new NotImplemented(debug, "EXAResultSet.getAsciiStream");
    }

    public InputStream getAsciiStream(String colName) throws SQLException {
        return getAsciiStream(findColumn(colName));
    }

    public BigDecimal getBigDecimal(int colIdx) throws SQLException {
        try {
            // Each value getter first records whether the current row is NULL, for wasNull(). On
            // NULL it returns null, 0 or false without reading the value. Because Throwable is
            // caught, a column index outside 1..getColumnCount() or any runtime failure in the
            // Column is rethrown by ex() as a SQLException.
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            BigDecimal d = columns[colIdx - 1].getBigDecimal(cursorpos);
            if (debug != null)
                log("getBigDecimal(" + colIdx + "): " + d.toString());
            return d;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public BigDecimal getBigDecimal(int colIdx, int decimals)
            throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            // The second argument is handed to the Column as the number of decimals; any rounding
            // happens there.
            return columns[colIdx - 1].getBigDecimal(cursorpos, decimals);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public BigDecimal getBigDecimal(String colName) throws SQLException {
        return getBigDecimal(findColumn(colName));
    }

    public BigDecimal getBigDecimal(String colName, int scale)
            throws SQLException {
        return getBigDecimal(findColumn(colName), scale);
    }

    public InputStream getBinaryStream(int colIdx) throws SQLException {
        if (debug != null)
            log("getBinaryStream(" + colIdx + ")");
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getBinaryStream(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public InputStream getBinaryStream(String colName) throws SQLException {
        return getBinaryStream(findColumn(colName));
    }

    public java.sql.Blob getBlob(int colIdx) throws SQLException {
        if (debug != null)
            log("getBlob(" + colIdx + ")");
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getBlob(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public java.sql.Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    public boolean getBoolean(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            // A NULL reads as false here, and wasNull() is the only way to tell it from a stored
            // false.
            if (lastNull)
                return false; // just a NULL
            return columns[colIdx - 1].getBoolean(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public boolean getBoolean(String colName) throws SQLException {
        return getBoolean(findColumn(colName));
    }

    public byte getByte(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return (byte) 0; // just a NULL
            return columns[colIdx - 1].getByte(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public byte getByte(String colName) throws SQLException {
        return getByte(findColumn(colName));
    }

    public byte[] getBytes(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getBytes(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public byte[] getBytes(String colName) throws SQLException {
        return getBytes(findColumn(colName));
    }

    public Reader getCharacterStream(int colIdx) throws SQLException {
        if (debug != null)
            log("getCharacterStream(" + colIdx + ")");
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getCharacterStream(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Reader getCharacterStream(String colName) throws SQLException {
        return getCharacterStream(findColumn(colName));
    }

    public Clob getClob(int colIdx) throws SQLException {
        if (debug != null)
            log("getClob(" + colIdx + ")");
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getClob(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    public int getConcurrency() throws SQLException {
        if (debug != null)
            log("getConcurrency(): " + "CONCUR_READ_ONLY");
        // Fixed value, matching the fact that every update method throws.
        return CONCUR_READ_ONLY;
    }

    public String getCursorName() throws SQLException {
        if (debug != null)
            log("getCursorName()");
        throw new NotImplemented(debug, "Positioned update.");
    }

    public Date getDate(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getDate(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Date getDate(int colIdx, Calendar cal) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            // The Calendar is passed to the Column unchanged, and any shift it causes is applied
            // there.
            return columns[colIdx - 1].getDate(cursorpos, cal);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Date getDate(String colName) throws SQLException {
        return getDate(findColumn(colName));
    }

    public Date getDate(String colName, Calendar cal) throws SQLException {
        return getDate(findColumn(colName), cal);
    }

    public double getDouble(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return 0.0; // just a NULL -> return default 0.0
            return columns[colIdx - 1].getDouble(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public double getDouble(String colName) throws SQLException {
        return getDouble(findColumn(colName));
    }

    public int getFetchDirection() throws SQLException {
        if (debug != null)
            log("getFetchDirection(): " + fetchdirection);
        return fetchdirection;
    }

    public int getFetchSize() throws SQLException {
        if (debug != null)
            log("EXAResultSet:getFetchSize(): " + fetchsize);
        return fetchsize;
    }

    public float getFloat(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return 0.0f; // just a NULL -> return default 0.0f
            return columns[colIdx - 1].getFloat(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public float getFloat(String colName) throws SQLException {
        return getFloat(findColumn(colName));
    }

    public int getInt(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            // A NULL reads as 0, so callers must check wasNull() to tell it from a stored zero;
            // the other numeric getters behave the same way.
            if (lastNull)
                return 0; // just a NULL -> return default 0
            return columns[colIdx - 1].getInt(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public int getInt(String colName) throws SQLException {
        return getInt(findColumn(colName));
    }

    public long getLong(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return (long) 0; // just a NULL -> return default 0
            return columns[colIdx - 1].getLong(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public long getLong(String colName) throws SQLException {
        return getLong(findColumn(colName));
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        if (debug != null)
            log("EXAResultSet: getMetaData() - result set meta data");
        // The result set is its own metadata, so the metadata calls read the same columns array as
        // the getters.
        return (java.sql.ResultSetMetaData) this;
    }

    public Object getObject(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getObject(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Object getObject(int colIdx, Map map) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            // The type map is passed through to the Column as given.
            return columns[colIdx - 1].getObject(cursorpos, map);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Object getObject(String colName) throws SQLException {
        return getObject(findColumn(colName));
    }

    public Object getObject(String colName, Map map) throws SQLException {
        return getObject(findColumn(colName), map);
    }

    public Ref getRef(int colIdx) throws SQLException {
        try {
            // This getter does not consult isNull or set lastNull, so wasNull() still reports the
            // previous read.
            return columns[colIdx - 1].getRef(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    /**
     * The position is one-based across the whole result and clamped into the int range. Before
     * the first row it gives 0. For example, firstIndex 4000 and cursorpos 5 give
     * 4006.
     */
    public int getRow() throws SQLException {
        if (debug != null)
            log("getRow(): " + cursorpos);
        // The sum is done in long because firstIndex is long; before the first row it is -1 + 0 +
        // 1.
        long row = cursorpos + firstIndex + 1;
        if (row > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (row < 0) {
            return 0;
        } else {
            return (int) row;
        }
    }

    public short getShort(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return (short) 0; // just a NULL -> return default 0
            return columns[colIdx - 1].getShort(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public short getShort(String colName) throws SQLException {
        return getShort(findColumn(colName));
    }

    public String getString(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getString(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Statement getStatement() {
        if (debug != null)
            log("getStatement(): " + "statement");
        return statement;
    }

    /**
     * Links the result back for getStatement() and for setFetchSize(), which reads the statement's
     * fetch size.
     */
    public void setStatement(EXAStatement stmt) {
        if (debug != null)
            log("setStatement(): " + "statement");
        this.statement = stmt;
    }

    public String getString(String colName) throws SQLException {
        return getString(findColumn(colName));
    }

    public Time getTime(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getTime(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Time getTime(int colIdx, Calendar cal) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getTime(cursorpos, cal);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Time getTime(String colName) throws SQLException {
        return getTime(findColumn(colName));
    }

    public Time getTime(String colName, Calendar cal) throws SQLException {
        return getTime(findColumn(colName), cal);
    }

    public Timestamp getTimestamp(int colIdx) throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getTimestamp(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Timestamp getTimestamp(int colIdx, Calendar cal)
            throws SQLException {
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getTimestamp(cursorpos, cal);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public Timestamp getTimestamp(String colName) throws SQLException {
        return getTimestamp(findColumn(colName));
    }

    public Timestamp getTimestamp(String colName, Calendar cal)
            throws SQLException {
        return getTimestamp(findColumn(colName), cal);
    }

    public int getType() throws SQLException {
        if (debug != null)
            log("getType(): " + "TYPE_SCROLL_INSENSITIVE");
        // seek() can reach any index by fetching a block again, so the whole result is scrollable.
        return TYPE_SCROLL_INSENSITIVE;
    }

    public InputStream getUnicodeStream(int colIdx) throws SQLException {
        if (debug != null)
            log("getUnicodeStream(" + colIdx + ")");
        try {
            lastNull = columns[colIdx - 1].isNull(cursorpos);
            if (lastNull)
                return null; // just a NULL
            return columns[colIdx - 1].getUnicodeStream(cursorpos);
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public InputStream getUnicodeStream(String colName) throws SQLException {
        return getUnicodeStream(findColumn(colName));
    }

    public java.net.URL getURL(int colIdx) throws SQLException {
        if (debug != null)
            log("getURL(" + colIdx + ")");
        throw new NotImplemented(debug, "getURL");
    }

    public java.net.URL getURL(String colName) throws SQLException {
        if (debug != null)
            log("getURL(" + colName + ")");
        throw new NotImplemented(debug, "getURL");
    }

    public SQLWarning getWarnings() throws SQLException {
        if (debug != null)
            log("getWarnings(): " + "null");
        return null; // currently no warnings supported
    }

    public void insertRow() throws SQLException {
        // Always throws, as every update method does.
        readOnly();
    }

    public boolean isAfterLast() throws SQLException {
        if (debug != null)
            log("isAfterLast(): " + ((cursorpos + firstIndex) == rows));

        // A position equal to the cap counts as after last even when more rows exist. With maxRows
        // 10 and totalRows 100, position 10 returns true.
        if ((0!=maxRows) && (firstIndex + cursorpos) >= maxRows) {
            return true;
        }

        // On an empty result before the first row the position is -1, so this returns false.
        return ((firstIndex + cursorpos) >= totalRows);
    }

    public boolean isBeforeFirst() throws SQLException {
        if (debug != null)
            log("isBeforeFirst(): " + ((cursorpos + firstIndex) == -1));

        // The state left by beforeFirst() and by the constructors, cursorpos -1 with firstIndex 0,
        // gives exactly -1.
        return ((cursorpos + firstIndex) == -1);
    }

    public boolean isFirst() throws SQLException {
        if (debug != null)
            log("isFirst(): " + ((cursorpos + firstIndex) == 0));
        return ((cursorpos + firstIndex) == 0);
    }

    public boolean isLast() throws SQLException {
        if (debug != null)
            log("isLast(): " + (((totalRows - 1) == (cursorpos + firstIndex))));

        // With maxRows 10 and totalRows 100, position 9 is last. When maxRows is 0, or larger than
        // the result, the test against totalRows decides.
        if ((0!=maxRows) && (firstIndex + cursorpos) == (maxRows -1)) {
            return true;
        }
        
        return ((cursorpos + firstIndex) == (totalRows - 1));
    }

    public boolean last() throws SQLException {
        if (debug != null)
            log("last(): " + (rows > 0));
	// A limit only moves the last row when it is smaller than the result.
	if ((0!=maxRows) && (maxRows < totalRows))
	    return seek( maxRows - 1 );
        // On an empty result this seeks -1 and returns false without moving.
        return seek(totalRows - 1);
    }

    public void moveToCurrentRow() throws SQLException {
        // There is no insert row, so the cursor never leaves the current row and nothing needs
        // restoring.
        if (debug != null)
            log("moveToCurrentRow()");
    }

    public void moveToInsertRow() throws SQLException {
        // Only logs; a following insertRow() or update call still throws.
        if (debug != null)
            log("moveToInsertRow()");
    }

    public boolean next() throws SQLException {
	// Stops at the cap: with maxRows 10 and the cursor on index 9, 9 + 1 >= 10 returns false.
	if ((0 != maxRows) && ((cursorpos + firstIndex + 1) >= maxRows) )
	   return false;
	   
        // From before the first row, -1 + 0 + 1 seeks index 0. Past the last row seek() fails and
        // the cursor stays on the last row.
        return seek(cursorpos + firstIndex + 1);
    }

    public boolean previous() throws SQLException {
        if (debug != null)
            log("previous(): " + (cursorpos >= 0));
        // At index 0 this seeks -1 and fails, so the cursor stays on row 0 rather than moving
        // before it. maxRows is not checked here.
        return seek(cursorpos + firstIndex - 1);
    }

    public void refreshRow() throws SQLException {
        if (debug != null)
            log("refreshRow()");
    }

    public boolean relative(int rows) throws SQLException {
        // The parameter rows shadows the block-size field, so the field is reached as this.rows.
        if (debug != null)
            log("relative(" + rows + "): "
                    + (cursorpos >= 0 && cursorpos < this.rows));
        // check maxRows limit
        if ( (0!=maxRows) && ((cursorpos + firstIndex + rows) >= maxRows) )
            return false;

        // At index 5, relative(-10) seeks -5 and returns false. With maxRows 8, relative(3) is
        // refused above because 5 + 3 >= 8.
        return seek(cursorpos + firstIndex + rows);
    }

    public boolean rowDeleted() throws SQLException {
        if (debug != null)
            log("rowDeleted(): " + "false"); // (currently no deletes supported)
        return false; // no row deletes supported (result always scrollable)
    }

    public boolean rowInserted() throws SQLException {
        if (debug != null)
            log("rowInserted(): " + "false"); // (currently no inserts
                                                // supported)
        return false; // no row inserts supported (result always scrollable)
    }

    public boolean rowUpdated() throws SQLException {
        if (debug != null)
            log("rowUpdated(): " + "false"); // (currently no updates
                                                // supported)
        return false; // no row updates supported (result always scrollable)
    }

    public void setFetchDirection(int direction) throws SQLException {
        if (debug != null)
            log("setFetchDirection(" + direction + ")");
        fetchdirection = direction;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (debug != null)
            log("EXAResultSet::setFetchSize(" + rows + ")");

        if (rows <= 0) {
            if (debug != null) {
                log("Ignoring invalid fetch size: " + rows
                        + ". Fetch size will be set to statement default: "
                        + statement.getFetchSize());
            }
            // A zero or negative size falls back to the statement's fetch size, which needs
            // setStatement() to have run first.
            rows = statement.getFetchSize();
        }
        // The new size applies from the next fetch; the rows already loaded stay as they are.
        fetchsize = rows;
    }

    public void updateArray(int colIdx, Array x) throws SQLException {
        if (debug != null)
            log("updateArray(" + colIdx + "," + x + ")");
        throw new NotImplemented(debug, "updateArray");
    }

    public void updateArray(String colName, Array x) throws SQLException {
        if (debug != null)
            log("updateArray(" + colName + "," + x + ")");
        throw new NotImplemented(debug, "updateArray");
    }

    public void updateAsciiStream(int colIdx, InputStream x, int length)
            throws SQLException {
        readOnly();
    }

    public void updateAsciiStream(String colName, InputStream x, int length)
            throws SQLException {
        // By-name updates resolve the column first, so an unknown name raises the not-found error
        // instead of the read-only one.
        updateAsciiStream(findColumn(colName), x, length);
    }

    public void updateBigDecimal(int colIdx, BigDecimal x) throws SQLException {
        readOnly();
    }

    public void updateBigDecimal(String colName, BigDecimal x)
            throws SQLException {
        updateBigDecimal(findColumn(colName), x);
    }

    public void updateBinaryStream(int colIdx, InputStream x, int length)
            throws SQLException {
        readOnly();
    }

    public void updateBinaryStream(String colName, InputStream x, int length)
            throws SQLException {
        updateBinaryStream(findColumn(colName), x, length);
    }

    public void updateBlob(int colIdx, Blob x) throws SQLException {
        if (debug != null)
            log("updateBlob(" + colIdx + "," + x + ")");
        // Blob, Clob, Array and Ref updates report NotImplemented rather than the read-only error.
        throw new NotImplemented(debug, "updateBlob");
    }

    public void updateBlob(String colName, Blob x) throws SQLException {
        if (debug != null)
            log("updateBlob(" + colName + "," + x + ")");
        throw new NotImplemented(debug, "updateBlob");
    }

    public void updateBoolean(int colIdx, boolean x) throws SQLException {
        readOnly();
    }

    public void updateBoolean(String colName, boolean x) throws SQLException {
        updateBoolean(findColumn(colName), x);
    }

    public void updateByte(int colIdx, byte x) throws SQLException {
        readOnly();
    }

    public void updateByte(String colName, byte x) throws SQLException {
        updateByte(findColumn(colName), x);
    }

    public void updateBytes(int colIdx, byte[] x) throws SQLException {
        readOnly();
    }

    public void updateBytes(String colName, byte[] x) throws SQLException {
        updateBytes(findColumn(colName), x);
    }

    public void updateCharacterStream(int colIdx, Reader x, int length)
            throws SQLException {
        readOnly();
    }

    public void updateCharacterStream(String colName, Reader reader, int length)
            throws SQLException {
        updateCharacterStream(findColumn(colName), reader, length);
    }

    public void updateClob(int colIdx, Clob x) throws SQLException {
        if (debug != null)
            log("updateClob(" + colIdx + "," + x + ")");
        throw new NotImplemented(debug, "updateClob");
    }

    public void updateClob(String colName, Clob x) throws SQLException {
        if (debug != null)
            log("updateClob(" + colName + "," + x + ")");
        throw new NotImplemented(debug, "updateClob");
    }

    public void updateDate(int colIdx, Date x) throws SQLException {
        readOnly();
    }

    public void updateDate(String colName, Date x) throws SQLException {
        updateDate(findColumn(colName), x);
    }

    public void updateDouble(int colIdx, double x) throws SQLException {
        readOnly();
    }

    public void updateDouble(String colName, double x) throws SQLException {
        updateDouble(findColumn(colName), x);
    }

    public void updateFloat(int colIdx, float x) throws SQLException {
        readOnly();
    }

    public void updateFloat(String colName, float x) throws SQLException {
        updateFloat(findColumn(colName), x);
    }

    public void updateInt(int colIdx, int x) throws SQLException {
        readOnly();
    }

    public void updateInt(String colName, int x) throws SQLException {
        updateInt(findColumn(colName), x);
    }

    public void updateLong(int colIdx, long x) throws SQLException {
        readOnly();
    }

    public void updateLong(String colName, long x) throws SQLException {
        updateLong(findColumn(colName), x);
    }

    public void updateNull(int colIdx) throws SQLException {
        readOnly();
    }

    public void updateNull(String colName) throws SQLException {
        updateNull(findColumn(colName));
    }

    public void updateObject(int colIdx, Object x) throws SQLException {
        readOnly();
    }

    public void updateObject(int colIdx, Object x, int scale)
            throws SQLException {
        readOnly();
    }

    public void updateObject(String colName, Object x) throws SQLException {
        updateObject(findColumn(colName), x);
    }

    public void updateObject(String colName, Object x, int scale)
            throws SQLException {
        updateObject(findColumn(colName), x, scale);
    }

    public void updateRow() throws SQLException {
        readOnly();
    }

    public void updateShort(int colIdx, short x) throws SQLException {
        readOnly();
    }

    public void updateShort(String colName, short x) throws SQLException {
        updateShort(findColumn(colName), x);
    }

    public void updateString(int colIdx, String x) throws SQLException {
        readOnly();
    }

    public void updateString(String colName, String x) throws SQLException {
        updateString(findColumn(colName), x);
    }

    public void updateTime(int colIdx, Time x) throws SQLException {
        readOnly();
    }

    public void updateTime(String colName, Time x) throws SQLException {
        updateTime(findColumn(colName), x);
    }

    public void updateTimestamp(int colIdx, Timestamp x) throws SQLException {
        readOnly();
    }

    public void updateTimestamp(String colName, Timestamp x)
            throws SQLException {
        updateTimestamp(findColumn(colName), x);
    }

    public boolean wasNull() {
        // Reflects the most recent value getter that checks isNull, and is false before any read.
        return lastNull;
    }

    // ////////////////////////////////////////////
    // internal EXAResultSet stuff
    // /////////////////////////////////////////////

    // add a column to the resultset
    protected void addColumn(Column column, String label) {
        // create a new columns array
        if (columns == null) {
            // The first call creates a one-element array. Each later call copies everything into
            // an array one longer, so adding three columns copies 0 + 1 + 2 = 3 references.
            columns = new Column[1];
            columns[0] = column;
        } else {
            Column[] old_array = columns;

            columns = new Column[old_array.length + 1];
            for (int i = 0; i < old_array.length; i++)
                columns[i] = old_array[i];
            columns[columns.length - 1] = column;
        }
        // The label overwrites both the name and the label of the new column, so findColumn()
        // matches on it.
        columns[columns.length - 1].name = label;
        columns[columns.length - 1].label = label;

    }

    /**
     * Target size of one reply when fetchNextRows derives its row count from resultLineSize.
     */
    private static int optimalPackageSize = 2000000;

    /**
     * @param firstIndex --
     *            index of first row in result set
     * @throws SQLException
     */
    private synchronized void fetchNextRows(long firstIndex)
            throws SQLException {
        // Handle -3 means the whole result was already delivered. This message comes before the
        // general negative-handle check below.
        if (-3 == handle) {
            throw new SQLException("Result is already "
                    + "closed on server, can't fetch rows for this handle.");
        }

        // The row count is fetchsize when that is non-zero. Otherwise, for a known row width below
        // 2000000, it is 2000000 / resultLineSize + 100, so a width of 200 gives 10100. In all
        // other cases it is 1000.
        int num = 1000; // rows to fetch
        if (0 != fetchsize)
            num = fetchsize;
        else if (resultLineSize > 0) {
            if (resultLineSize < optimalPackageSize) {
                num = optimalPackageSize / resultLineSize + 100;
            }
        }

        // Other negative handles, including -1 after close(), cannot be fetched from.
        if (handle < 0) {
            throw new SQLException("Invalid resultset handle.");
        }
        // The parameter shadows the field, and the field moves only once the start is known to lie
        // inside the result.
        if (firstIndex < totalRows) {
            this.firstIndex = firstIndex;
            // The last block is trimmed: totalRows 10500 with a start of 10000 asks for 500 rows
            // instead of 2000.
            if ((totalRows - firstIndex) < num) {
                num = (int) (totalRows - firstIndex);
            }

            // Buffers are resized only when the count changes, so blocks of equal size reuse them.
            if (num != rows) {
                // we need to redimension the Storage of all columns
                for (int i = 0; i < columns.length; i++)
                    columns[i].resize(num);
            }
            rows = num;

            // send fetch command to the server to get the next rows
            byte[] request = new byte[20]; // set request for next batch of
                                            // rows
            request[0] = (byte) handle;
            // Request layout, all little-endian: handle in bytes 0-3, start index in bytes 4-11,
            // row count in bytes 12-15, then four zero bytes.
            request[1] = (byte) (handle >> 8);
            request[2] = (byte) (handle >> 16);
            request[3] = (byte) (handle >> 24);
            request[4] = (byte) firstIndex;
            request[5] = (byte) (firstIndex >> 8);
            request[6] = (byte) (firstIndex >> 16);
            request[7] = (byte) (firstIndex >> 24);
            request[8] = (byte) (firstIndex >> 32);
            request[9] = (byte) (firstIndex >> 40);
            request[10] = (byte) (firstIndex >> 48);
            request[11] = (byte) (firstIndex >> 56);
            request[12] = (byte) num;
            request[13] = (byte) (num >> 8);
            request[14] = (byte) (num >> 16);
            request[15] = (byte) (num >> 24);
            request[16] = 0;
            request[17] = 0;
            request[18] = 0;
            request[19] = 0;
            // Command 14 returns the raw reply, from which readRows below consumes num values per
            // column.
            byte[] fetch_result = connection.communication(request,
                    (byte) 14, new ExecutionStatus());

            // Read data comming from server
            EXAInputStream ExaStream = new EXAInputStream(fetch_result,
                    connection);
            try {
                readRows(ExaStream, num);
            } catch (IOException e) {
                // The IOException is printed and replaced, so the SQLException carries only a
                // fixed message.
                e.printStackTrace();
                throw new SQLException("Error while reading data.");
            }
        } else {
            // Reached when the start lies at or beyond totalRows, which seek() never asks for.
            throw new SQLException("Invalid row num!");
        }
    }

    private synchronized void fetch2(long index) throws SQLException {
        log("EXAResultSet.fetch2(" + index + ")");

        // Same refusal as in fetchNextRows for handle -3.
        if (-3 == handle) {
            throw new SQLException("Result is already "
                    + "closed on server, can't fetch rows for this handle.");
        }

        // The request carries a size rather than a row count: fetchsize 2000 gives 2048000. The
        // reply states how many rows actually came back.
        long size = fetchsize * 1024;
        // compile fetch message
        byte[] request = new byte[20]; // request -> contains the request for
                                        // next package
        request[0] = (byte) handle;
        // Layout, all little-endian: handle in bytes 0-3, start index in bytes 4-11, size in bytes
        // 12-19; it goes out with command 36 below.
        request[1] = (byte) (handle >> 8);
        request[2] = (byte) (handle >> 16);
        request[3] = (byte) (handle >> 24);
        request[4] = (byte) index;
        request[5] = (byte) (index >> 8);
        request[6] = (byte) (index >> 16);
        request[7] = (byte) (index >> 24);
        request[8] = (byte) (index >> 32);
        request[9] = (byte) (index >> 40);
        request[10] = (byte) (index >> 48);
        request[11] = (byte) (index >> 56);
        request[12] = (byte) size;
        request[13] = (byte) (size >> 8);
        request[14] = (byte) (size >> 16);
        request[15] = (byte) (size >> 24);
        request[16] = (byte) (size >> 32);
        request[17] = (byte) (size >> 40);
        request[18] = (byte) (size >> 48);
        request[19] = (byte) (size >> 56);
        byte[] fetch_result = connection.communication(request,
                (byte) 36, new ExecutionStatus());

        // A null reply is reported as a fetch error before any field changes.
        if (null == fetch_result)
            throw new SQLException(Translator
                    .Error_fetching_lines_from_server());

        // create an input stream from the fetch_result
        EXAInputStream ExaStream = new EXAInputStream(fetch_result, connection);

        // From here the block is taken to start at index, so seek() computes cursorpos as index -
        // firstIndex = 0.
        this.firstIndex = index;

        try {
            // newer protocols start with a marker byte; -1 signals an error
            if (connection.getActiveProtocolVersion() >= 9){
                // The server's error is rebuilt from the rest of the stream and thrown. It is not
                // an IOException, so it passes the catch below unchanged.
                int type = ExaStream.readByte();
                if(type == -1)
                    throw new EXASQLException(ExaStream, debug).getSQLException();
            }

            // how many rows?
            rows = (int) ExaStream.readLong();

            // preparing the data-arrays for columns
            for (int i = 0; i < columns.length; i++) {
                // The reply's row count can differ from fetchsize, so every column is resized to
                // exactly that many rows before reading.
                columns[i].resize(rows);
            }

            // read the row data completely from the stream
            readRows(ExaStream, rows);

            // no problems occured
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(Translator
                    .Error_fetching_lines_from_server());
        }
    }

    // read 'numrows' from the data-stream, into the columns
    // contructed internally
    private void readRows(EXAInputStream is, int numrows) throws SQLException,
            IOException {
        // Data arrives column by column: all numrows values of the first column, then all of the
        // second, and so on. With 2 columns and 3 rows the stream order is c1r0, c1r1, c1r2, c2r0,
        // c2r1, c2r2, and the columns must already hold at least numrows slots.
        for (int i = 0; i < columns.length; i++) // run through the columns
        {
            for (int j = 0; j < numrows; j++) {
                columns[i].value_from_jdbc(is, j);
            }
        }
    }

    /**
     * close() releases a handle set here only when it is not negative.
     */
    protected void setHandle(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }

    public String getCatalogName(int column) throws SQLException {
        if (debug != null)
            log("getCatalogName(" + column + "): " + catalogName);
        // Schema and table names work the same way: one value for every column index, and the
        // index is never checked.
        return catalogName;
    }

    public String getColumnClassName(int column) throws SQLException {
        try {
            // Metadata calls use the same one-based index as the getters. An index out of range
            // becomes a SQLException through ex().
            String className = columns[column - 1].getClassName();
            if (debug != null)
                log("getColumnClassName(" + column + "): " + className);
            return className;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public int getColumnCount() throws SQLException {
        try {
            // Columns are null for the handle -4 result, which therefore reports zero columns.
            if (null == columns)
                return 0;
            int count = columns.length;
            if (debug != null)
                log("getColumnCount(): " + count);
            return count;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            // The same connection-dependent size that the stream constructor sums into
            // resultLineSize.
            int size = columns[column - 1].getDisplaySize(connection);
            if (debug != null)
                log("getColumnDisplaySize(" + column + "): " + size);
            return size;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        try {
            String label = columns[column - 1].label;
            if (debug != null)
                log("getColumnLabel(" + column + "): " + label);
            return label;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public String getColumnName(int column) throws SQLException {
        try {
            String name = columns[column - 1].name;
            if (debug != null)
                log("getColumnName(" + column + "): " + name);
            return name;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public int getColumnType(int column) throws SQLException {
        try {
            int type = columns[column - 1].getType();
            if (debug != null)
                log("getColumnType(" + column + "): " + type);
            return type;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            // access internal column type names
            String typeName = columns[column - 1].getTypeName();
            if (debug != null)
                log("getColumnTypeName(" + column + "): " + typeName);
            return typeName;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    // return "decimal precision of the column"
    public int getPrecision(int column) throws SQLException {
        try {
            int precision = columns[column - 1].getPrecision();
            if (debug != null)
                log("getPrecision(" + column + "): " + precision);
            return precision;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    // return "decimal scale of the column"
    public int getScale(int column) throws SQLException {
        try {
            int scale = columns[column - 1].getScale();
            if (debug != null)
                log("getScale(" + column + "): " + scale);
            return scale;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public String getSchemaName(int column) throws SQLException {
        if (debug != null)
            log("getSchemaName(" + column + "): " + schemaName);
        return schemaName;
    }

    public String getTableName(int column) throws SQLException {
        if (debug != null)
            log("getTableName(" + column + "): " + tableName);
        return tableName;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        if (debug != null)
            log("isAutoIncrement(" + column + "): " + false);
        return false; // not supported
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        if (debug != null)
            log("isCaseSensitive(" + column + "): " + true);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        if (debug != null)
            log("isCurrency(" + column + "): " + false);
        return false; // not supported
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        if (debug != null)
            log("isDefinitelyWritable(" + column + "): " + false);
        return false; // not supported
    }

    // returns columnNullableUnknown (no check, nullability is not tracked)
    public int isNullable(int column) {
        if (debug != null)
            log("isNullable(" + column + "): " + columnNullableUnknown);
        return columnNullableUnknown;
    }

    public boolean isReadOnly(int column) throws SQLException {
        if (debug != null)
            log("isReadOnly(" + column + "): " + true);
        return true; // result sets are only scrollable and readonly
    }

    public boolean isSearchable(int column) throws SQLException {
        if (debug != null)
            log("isSearchable(" + column + ": " + true);
        return true;
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            boolean sign = columns[column - 1].isSigned();
            if (debug != null)
                log("isSigned(" + column + "): " + sign);
            return sign;
        } catch (Throwable t) {
            throw ex(t);
        }
    }

    public boolean isWritable(int column) throws SQLException {
        if (debug != null)
            log("isWritable(" + column + "): " + false);
        return false; // not supported
    }

    // return a SQLException to notify the user that we don't support updates
    private void readOnly() throws SQLException {
        if (debug != null)
            log("readOnly() -> error");
        // Shared by the insert and update methods, and always throws with the same fixed message.
        throw new SQLException("resultset is read only");
    }

    /**
     * Gives one width per column, in column order: the label length, raised to at least 4, then
     * raised again to the display size when that is larger. Label ID with display size 10 gives
     * 10, and label AMOUNT with display size 3 gives 6.
     */
    public int[] calcOptimalColumnWidths() throws SQLException {
        int[] widths = new int[columns.length];

        for (int i = 0; i < columns.length; i++) {
            int width = columns[i].label.length();
            if (width > widths[i])
                widths[i] = width;

            // allow some length for null
            if (4 > widths[i])
                widths[i] = 4;

            // This is a dirty calculation since there is no method to
            // calculate with of a value.

            width = columns[i].getDisplaySize(connection);
            if (width > widths[i])
                widths[i] = width;
        }

        return widths;
    }

    public void updateRef(int colIdx, Ref x) throws SQLException {
        if (debug != null)
            log("updateRef(" + colIdx + "," + x + ")");
        throw new NotImplemented(debug, "updateRef");
    }

    public void updateRef(String colName, Ref x) throws SQLException {
        if (debug != null)
            log("updateRef(" + colName + "," + x + ")");
        throw new NotImplemented(debug, "updateRef");
    }

    /**
     * Takes a zero-based index, unlike the public one-based methods. It returns null when there
     * are no columns, and an index out of range throws.
     */
    protected Column getColumn(int colidx) {
        if (columns == null)
            return null;
        else
            return columns[colidx];
    }

    /**
     * Makes the whole result one in-memory block of newSize rows by setting both rows and
     * totalRows. While firstIndex is 0, seek() then reaches every row without fetching.
     */
    protected void resize(int newSize) {
        this.rows = newSize;
        this.totalRows = newSize;
        if (null != columns) {
            for (int i = 0; i < columns.length; i++) {
                columns[i].resize(newSize);
            }
        }
    }

    public EXAResultSet toResultSet() {
        return this;
    }

    /*
     * Moves cursor to given index. Returns true if the index was set, false if
     * the index is invalid for the whole result set
     */
    private boolean seek(long index) throws SQLException {
        // Valid indices are 0..totalRows-1. Anything else returns false before any state changes,
        // so callers keep their position.
        if (index < 0 || index > (totalRows - 1))
            return false;

        // With firstIndex 4000 and rows 2000, index 4100 only sets cursorpos to 100. Index 6500
        // fetches a block starting at 6500, giving cursorpos 0.
        if (index >= firstIndex) {
            if (index >= (firstIndex + rows)) {
                // exceeded row set -> fetch next rows
                if (connection.getActiveProtocolVersion() >= 8) {
                    fetch2(index);
                } else {
                    fetchNextRows(index);
                }
            }
            this.cursorpos = (int) (index - firstIndex);
        } else {
            // The new block starts at the requested index itself, so rows before it are not
            // loaded. From the example above, index 3999 fetches a block starting at 3999.
            if (connection.getActiveProtocolVersion() >= 8) {
                fetch2(index);
            } else {
                fetchNextRows(index);
            }
            // Reset cursor to first row of the fetched block
            this.cursorpos = (int) (index - firstIndex);
        }
        return true;
    }

    public long getNumberOfRows() {
        // The server's total, not capped by maxRows.
        return this.totalRows;
    }

    public boolean isAscii(int colIdx) {
        // Only a CharColumn can be reported as ASCII, and only when its octet length equals its
        // display size. Every other column type gives false.
        if (columns[colIdx - 1] instanceof CharColumn) {
            int octetSize = ((CharColumn) columns[colIdx - 1]).getOctetLength();
            if (((CharColumn) columns[colIdx - 1]).getDisplaySize(connection) == octetSize) {
                return true;
            }
        }
        return false;
    }
}
