/*
 * Holds the result of a query as an array of Column objects, each storing the values of one window
 * of fetched rows, and serves as both the JDBC ResultSet and its own ResultSetMetaData. The stream
 * constructor reads the header the server sends (handle, column count, total row count, rows in
 * the first batch), then the column descriptors, then the first batch of values, column by column.
 * The cursor is kept as myCursorPos, an index inside the current window, plus resultStartOffset,
 * the window's absolute start, so every absolute position is their sum. Navigation methods funnel
 * into seek, which refetches a window starting at the target row through fetch2 (protocol version
 * 8 and up) or fetchNextRows (older protocols) when the target lies outside the buffered rows. The
 * server handle is released once all rows have arrived or on close, and is then set to -1. Getters
 * check for NULL first and record the result for wasNull; update methods throw.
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
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

/** Result of a Select statement */
public class EXAResultSet extends EXAResult implements ResultSetMetaData,java.sql.ResultSet
{    
    /**
     * The limit is read by absolute, afterLast, next, relative, isAfterLast, isLast and toString.
     * It does not shrink totalRows, getNumberOfRows or the size of fetched windows, so it only
     * limits how far the cursor may move.
     */
    public void setMaxRows(long maxRows) {
        this.maxRows = maxRows;
    }
    
    /**
     * Base constructor shared by all others. handle keeps its -1 initializer, so for results built
     * only this way closeInServer sends nothing and fetches are refused. columns stays null until
     * another constructor or addColumn fills it.
     */
    public EXAResultSet(DebugLog debug)
    {
        super("EXAResultSet",debug);
        fetchdirection = ResultSet.FETCH_FORWARD;
        // The first window always begins at absolute row 0, so the rows read by the constructors
        // are rows 0 to rows-1 of the result.
        resultStartOffset = 0;
        
        connection = null;
        columns = null;
    }
    
    /**
     * Sum of the columns' display sizes, used by fetchNextRows only when fetchsize is 0: the fetch
     * count becomes optimalPackageSize / resultLineSize + 100. With this default of 10000 that
     * gives 2000000/10000+100 = 300 rows. The stream constructor replaces it with the real sum.
     */
    private int resultLineSize = 10000; //ambitious estimation for the size of one result line. used for dynamic fetch size
    
    /**
     * The reads below must follow the server's packet layout exactly: handle (int), column count
     * (int), total rows (long), rows in this packet (long), then name and descriptor per column,
     * then the values. Reading any field out of order shifts every later value.
     */
    public EXAResultSet(EXAInputStream socketInputStream,EXAConnection my_connection,DebugLog debug) throws SQLException{
        this(debug);
        connection = my_connection;
        // Starts from the connection's default; setFetchSize can change it later, and it governs
        // every later refetch.
        fetchsize = 	connection.getDefaultFetchSize();
        
        String name;
        
        try {
            
            // read handle from server package
            handle = socketInputStream.readInt();
            // INVALID_RESULTSET means no body follows, so the constructor returns with columns
            // still null: getColumnCount then reports 0. SMALL_RESULTSET and any other value go on
            // to read the full header; the value is kept in handle and decides whether fetches and
            // the close request are possible later.
            switch (handle){
                case Protocol.INVALID_RESULTSET:
                    if(debug != null)
                        log("Result set handle = INVALID_RESULTSET");
                    // nothing more to read
                    return;
                case Protocol.SMALL_RESULTSET:
                    if(debug != null)
                        log("Result set handle = SMALL_RESULTSET");
                    // continue reading the other fields below
                    break;
                default:
                    if(debug != null)
                        log("Result set handle = "+handle);
                    // continue reading the other fields below
            }
            
            
            // read the other fields of the result set

            //read number of columns
            columns = new Column[socketInputStream.readInt()];
            // columns.length is the count the server announced; if it is 0, the column loop below
            // does nothing and resultLineSize stays 0.
            if(debug!=null)log("Result set has "+columns.length+" columns");

            // read total number of rows
            totalRows = socketInputStream.readLong();
            if(debug!=null)log("Result set has "+totalRows+" rows");
            
            // rows counts only the values carried in this first packet and may be smaller than
            // totalRows; it becomes the size of the first window. The long is cast to int because
            // windows are indexed by int.
            rows =(int) socketInputStream.readLong();
            if(debug!=null)log("Received "+rows+" rows");
            
            // Cleared so the loop below can sum the real display sizes instead of the 10000
            // default. With no columns it stays 0, and fetchNextRows then keeps its fixed 1000-row
            // default when fetchsize is 0.
            resultLineSize = 0;
            
            // read columns
            for(int i=0;i<columns.length;i++){
                //get name
                name = socketInputStream.readString();
                if(debug!=null)log("column "+(i+1)+": "+name);
                
                // read info about the column
                columns[i] = Column.from_jdbc_type(socketInputStream,my_connection);
                
                // Decimal columns must get the connection's numeric conversion flag before any
                // value is read or fetched, because their getters depend on it.
                if (columns[i] instanceof DecimalColumn)
                    ((DecimalColumn) columns[i])
                            .setEnableNumericTypeConversion(connection.getEnableNumericTypeConversion());
                
                //make place for the values 
                columns[i].resize(rows); // value_from_jdbc sets elements in array
                // An empty name from the server leaves name and label as Column.from_jdbc_type
                // left them; otherwise both are set to the server name, which findColumn and
                // getColumnLabel rely on.
                if (name.length() > 0) {
                    columns[i].name = name;
                    columns[i].label = name;
                }
                
                // Adds this column's display size to the per-row estimate. For example, three
                // columns of sizes 10, 20 and 470 give 500, so a fetch with fetchsize 0 would ask
                // for 2000000/500+100 = 4100 rows.
                resultLineSize+= columns[i].getDisplaySize(my_connection);
            }

            // Values come after all column descriptors; the window now holds absolute rows 0 to
            // rows-1.
            readRows(socketInputStream, rows);
            // When the first packet already holds the whole result, the window covers every row,
            // so seek never needs the server again and the handle can be released at once.
            if (rows==totalRows)  //all rows received, the result is no longer needed on the server
                closeInServer();
        } catch (IOException e) {
            // Any stream failure while parsing the header or rows is reported as ConnectionLost
            // carrying the session ID, not as a plain SQLException.
            throw new ConnectionLost(e.toString(), connection.getSessionID());
        }
    }
    
    /**
     * Builds a one-column result from an in-memory string array, with no server handle behind it.
     * Only rows and columns are set here; totalRows keeps its value of 0 from the field
     * initializer.
     */
    public EXAResultSet(String name, String[] ss,DebugLog dbgLog)
    {
        this(dbgLog);
        if(dbgLog!=null)
            dbgLog.log("EXAResultSet(String,String[],DebugLog)");
        // Replaces any columns set by the base constructor with a single VarCharColumn holding the
        // strings, one per row.
        columns = new Column[1];
        columns[0] = new VarCharColumn(name,ss);
        rows = ss.length;
    }
    
    /**
     * Builds a one-column numeric result from an in-memory BigDecimal array, with no server handle
     * behind it, named by the given column name.
     */
    public EXAResultSet(String name, BigDecimal[] bs, DebugLog dbgLog)
    {
        this(dbgLog);
        columns = new Column[1];
        columns[0] = new BigDecimalColumn(name,36,0,bs);
        rows = bs.length;
    }
    
    
    /**
     * Turns any Throwable from a getter into a SQLException for the caller to throw. With a debug
     * log, the full stack trace is written there first. An existing SQLException is passed back
     * unchanged; anything else, such as an ArrayIndexOutOfBoundsException from a bad column index,
     * is wrapped with its toString as message.
     */
    private SQLException ex(Throwable t)
    {
        if(debug!=null)
        {
            try{
                // The trace is collected in memory through a PrintWriter so it can be written to
                // the debug log as one string.
                CharArrayWriter cw = new CharArrayWriter();
                t.printStackTrace(new PrintWriter(cw));
                debug.log(cw.toString(),0);
            }catch(Throwable e){log("internal log error:"+e.toString());}
        }
        // Returning an existing SQLException unchanged keeps its SQL state and error code.
        if(t instanceof SQLException)
            return (SQLException)t;
        return new SQLException(t.toString());
    }
    
    //////////////////////
    // java.sql interface
    
    public boolean absolute(int row) throws SQLException{
        // Converts the JDBC 1-based row to a 0-based absolute position and delegates to seek. A
        // row past the end returns false without moving the cursor. Row 0 loads the window at row
        // 0 and parks the cursor before it. A negative row counts back from the end: with 100
        // rows, absolute(-1) seeks 99, and absolute(-101) seeks -1, which seek rejects.
        boolean result = false;
        // end is the effective row count. With maxRows 50: totalRows 100 gives 50, and totalRows
        // 30 gives 30. With maxRows 0 it is always totalRows.
        long end = (0 != maxRows && totalRows >= maxRows) ? maxRows : totalRows;
        if (row > end){
            result = false;
        }
        else if(row == 0) {
            // seek(0) makes sure the window starts at row 0, so that setting the window index to
            // -1 gives absolute position -1, the before-first state that next() steps out of to
            // row 0.
            result = seek(0);
            myCursorPos = -1;
        }
        else if(row>0)
            result = seek(row-1);
        else 
            result = seek(end+row);
        if(debug!=null)log("absolute("+row+"): "+result);
        
        return result;
    }
    public int getRow() throws SQLException{
        
        long r=0;
        // die absolute Position aus dem result Objekts, nicht nur das, was man gefetcht hat merken
        long posInResult= myCursorPos+resultStartOffset;
        
        // JDBC returns the row as an int, so positions beyond its range are reported as
        // Integer.MAX_VALUE instead of wrapping negative.
        if (posInResult >Integer.MAX_VALUE){
            r = Integer.MAX_VALUE;
        }
        else{
            r = posInResult+1;
            
        }
        
        
        if(debug!=null)log("getRow(): "+r+" posInResult="+ myCursorPos);
        return (int)r;
    }
    /**
     * There is no fetch. The cursor is parked one past the end (totalRows or the maxRows limit),
     * so isAfterLast holds. When the end lies just past the buffered rows the window stays, so a
     * result that came whole (handle -3, nothing left on the server) can still step back;
     * otherwise the window moves to the end and the next seek refetches.
     */
    public void afterLast() throws SQLException{
        
        if(debug!=null)log("afterLast()");
        
        long end = (0 != maxRows && totalRows >= maxRows) ? maxRows : totalRows;
        // With totalRows 100, offset 0 and 100 buffered rows, 100 is not greater than 100, so the
        // window stays and the cursor index becomes 100. With only 20 rows buffered, the offset
        // jumps to 100 and the index becomes 0.
        if (end - resultStartOffset > rows)
            resultStartOffset = end;
        myCursorPos = (int) (end - resultStartOffset);
    }
    public void beforeFirst() throws SQLException{
        
        if(debug!=null)log("beforeFirst()");
        
        // seek(0) loads a window starting at row 0 if the current one does not contain it, so the
        // following index of -1 makes the absolute position exactly -1. On an empty result, seek
        // returns false and the offset is left as it was.
        seek(0);
        
        myCursorPos = -1;
    }
    public void cancelRowUpdates() throws SQLException{
        if(debug!=null)log("cancelRowUpdates() -> not implemented");
        // The method name for the error is taken from frame 0 of a fresh exception's stack trace,
        // which is the current method. The same pattern is used by every method that throws
        // NotImplemented below.
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    /**
     * Nothing is stored to clear; getWarnings always returns null.
     */
    public void clearWarnings() throws SQLException{
        if(debug!=null)log("clearWarnings()");
    }
    
    public void close() throws SQLException{
        
        if(debug!=null)log("close()");
        // The flag is set before the server request, so isClosed reports true even if
        // closeInServer throws. A second close finds handle at -1 and sends nothing.
        closed = true;
        closeInServer();
    }
    private void closeInServer() throws SQLException
    {
        
        // Sends the release request for the server-side result at most once per positive handle.
        // Negative handles, including the -1 left after a close and the one in locally built
        // results, return without any traffic.
        if(debug!=null)log("closeInServer() for handle "+handle);
        
        // in server schliessen
        if(handle<0)
            return;
        
        // The handle is sent as 4 little-endian bytes: handle 0x01020304 goes out as 04 03 02 01.
        byte[] a = new byte[4];
        a[0] = (byte)handle;
        a[1] = (byte)(handle>>8);
        a[2] = (byte)(handle>>16);
        a[3] = (byte)(handle>>24);
        // The handle is cleared before the request is sent, so a failing request is not retried by
        // later close calls and fetchNextRows will refuse to fetch from it.
        handle = -1; // noch mehrfaches schliessen verhindern
        
        ExecutionStatus dummyExecutionStatus = new ExecutionStatus();
        // The status object exists only to satisfy the communication signature; its contents are
        // not read after the call.
        connection.communication(a, Protocol.CMD_CLOSE_RESULTSET, dummyExecutionStatus, null);
        
    }
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * The national-character, XML, RowId, LOB and length-taking stream update variants throw
     * NotImplemented, while the plain typed update methods further down throw the read-only error
     * instead.
     */
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNString(String columnLabel, String nString)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateSQLXML(int columnIndex, SQLXML xmlObject)
    throws SQLException {
        
    }
    
    public void updateSQLXML(String columnLabel, SQLXML xmlObject)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public String getNString(int columnIndex) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public String getNString(String columnLabel) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNCharacterStream(int columnIndex, Reader x, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNCharacterStream(String columnLabel, Reader reader,
            long length) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateAsciiStream(int columnIndex, InputStream x, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateBinaryStream(int columnIndex, InputStream x, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateCharacterStream(int columnIndex, Reader x, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateAsciiStream(String columnLabel, InputStream x, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateBinaryStream(String columnLabel, InputStream x,
            long length) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateCharacterStream(String columnLabel, Reader reader,
            long length) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateBlob(int columnIndex, InputStream inputStream, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateBlob(String columnLabel, InputStream inputStream,
            long length) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateClob(int columnIndex, Reader reader, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateClob(String columnLabel, Reader reader, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNClob(int columnIndex, Reader reader, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNClob(String columnLabel, Reader reader, long length)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNCharacterStream(int columnIndex, Reader x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNCharacterStream(String columnLabel, Reader reader)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateAsciiStream(int columnIndex, InputStream x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateBinaryStream(int columnIndex, InputStream x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateCharacterStream(int columnIndex, Reader x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateAsciiStream(String columnLabel, InputStream x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateBinaryStream(String columnLabel, InputStream x)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateCharacterStream(String columnLabel, Reader reader)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateBlob(int columnIndex, InputStream inputStream)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateBlob(String columnLabel, InputStream inputStream)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateClob(String columnLabel, Reader reader)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateNClob(String columnLabel, Reader reader)
    throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    
    /**
     * Row deletion is not supported; rowDeleted likewise always reports false.
     */
    public void deleteRow() throws SQLException{
        if(debug!=null)log("deleteRow() -> not implemented");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    
    public int findColumn(String columnLabel) throws SQLException{
        
        // The search is linear and case-insensitive, and matches the column name, not the label.
        // The first match wins, so with duplicate names the earlier column is returned. For
        // columns A and b, findColumn("B") returns 2, the 1-based index that every getter expects.
        for(int i=0;i<columns.length;i++){
            if(columnLabel.equalsIgnoreCase(columns[i].name)){
                if (debug!=null)
                    log("findColumn("+columnLabel+"): "+(i+1));
                return i+1;
            }
        }
        if(debug!=null)log("findColumn("+columnLabel+") -> not found");
        // An unknown name raises a SQLException with a translated message, so each name-based
        // getter and update fails here before touching any column.
        throw new SQLException(Translator.Column_name()+" \""+columnLabel+"\" "+Translator.not_found());
    }
    
    public boolean first() throws SQLException{
        // Same as absolute(1): seeks absolute row 0, refetching if the current window starts
        // later.
        if(debug!=null)log("first(): absolute(1)");
        return absolute(1);
    }
    
    public java.sql.Array getArray(int col) throws SQLException{
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    /**
     * The name is resolved first, so an unknown name reports column-not-found before the
     * NotImplemented error.
     */
    public java.sql.Array getArray(String colName) throws SQLException{
        return getArray(findColumn(colName));
    }
    public java.io.InputStream getAsciiStream(int col) throws SQLException{
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public java.io.InputStream getAsciiStream(String colName) throws SQLException{
        return getAsciiStream(findColumn(colName));
    }
    public BigDecimal getBigDecimal(int col) throws SQLException{
        try
        {
            // Each getter follows this pattern: check NULL at the current window index, store the
            // result for wasNull, and return null (or 0 or false for primitives) without calling
            // the typed getter. col is 1-based; 0 or a value above the column count fails with an
            // index error, which ex wraps into a SQLException.
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            BigDecimal bd = columns[col-1].getBigDecimal(myCursorPos);
            // Logging calls toString on the value, which is known to be non-null here because the
            // NULL case returned above.
            if(debug!=null)log("getBigDecimal("+col+"): "+bd.toString());
            return bd;
        }catch(Throwable t){throw ex(t);}
    }
    public BigDecimal getBigDecimal(int col,int scale) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            // The scale argument is passed to the column, which builds the value at that scale.
            return columns[col-1].getBigDecimal(myCursorPos,scale);
        }catch(Throwable t){throw ex(t);}
    }
    public BigDecimal getBigDecimal(String colName) throws SQLException{
        return getBigDecimal(findColumn(colName));
    }
    public BigDecimal getBigDecimal(String colName,int scale) throws SQLException{
        return getBigDecimal(findColumn(colName),scale);
    }
    public java.io.InputStream getBinaryStream(int col) throws SQLException{
        if(debug!=null)log("getBinaryStream("+col+")");
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            // The stream comes from the column's stored value for the current row, not from the
            // server, so it can be read after the cursor moves.
            return columns[col-1].getBinaryStream(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    
    public java.io.InputStream getBinaryStream(String colName) throws SQLException{
        return getBinaryStream(findColumn(colName));
    }
    public java.sql.Blob getBlob(int col) throws SQLException{
        if(debug!=null)log("getBlob("+col+")");
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getBlob(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Blob getBlob(String colName) throws SQLException{
        return getBlob(findColumn(colName));
    }
    public boolean getBoolean(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            // For SQL NULL the JDBC default false is returned; only wasNull tells it apart from a
            // stored false.
            if(lastNull) return false;
            return columns[col-1].getBoolean(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public boolean getBoolean(String colName) throws SQLException{
        return getBoolean(findColumn(colName));
    }
    public byte getByte(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            // SQL NULL yields 0 here and in the other numeric getters below; callers must check
            // wasNull to distinguish it from a stored zero.
            if(lastNull) return 0;
            return columns[col-1].getByte(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public byte getByte(String colName) throws SQLException{
        return getByte(findColumn(colName));
    }
    public byte[] getBytes(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getBytes(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public byte[] getBytes(String colName) throws SQLException{
        return getBytes(findColumn(colName));
    }
    public java.io.Reader getCharacterStream(int col) throws SQLException{
        if(debug!=null)log("getCharacterStream("+col+")");
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getCharacterStream(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.io.Reader getCharacterStream(String colName) throws SQLException{
        return getCharacterStream(findColumn(colName));
    }
    public java.sql.Clob getClob(int col) throws SQLException{
        if(debug!=null)log("getClob("+col+")");
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getClob(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Clob getClob(String colName) throws SQLException{
        return getClob(findColumn(colName));
    }
    public int getConcurrency() throws SQLException{
        if(debug!=null)log("getConcurrency(): CONCUR_READ_ONLY");
        // Matches the update methods, each of which throws instead of changing data.
        return ResultSet.CONCUR_READ_ONLY;
    }
    
    public java.lang.String getCursorName() throws SQLException{
        if(debug!=null)log("getCursorName()");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public java.sql.Date getDate(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getDate(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Date getDate(int col, java.util.Calendar cal) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            // Converting the value with the calendar is left to the column.
            return columns[col-1].getDate(myCursorPos,cal);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Date getDate(String colName) throws SQLException{
        return getDate(findColumn(colName));
    }
    public java.sql.Date getDate(String colName,java.util.Calendar cal) throws SQLException{
        return getDate(findColumn(colName),cal);	
    }
    public double getDouble(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return 0;
            return columns[col-1].getDouble(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public double getDouble(String colName) throws SQLException{
        return getDouble(findColumn(colName));
    }
    
    public int getFetchDirection() throws SQLException{
        if(debug!=null)log("getFetchDirection(): "+fetchdirection);
        // The direction is only stored and reported; neither fetch routine reads it, so windows
        // always start at the requested row whatever the direction.
        return fetchdirection;
    }
    public int getFetchSize() throws SQLException{
        if(debug!=null)log("EXAResultSet:getFetchSize(): "+fetchsize);
        // Reports the stored value, which fetchNextRows treats as a row count and fetch2 as a size
        // in kibibytes.
        return fetchsize;
    }
    public float getFloat(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return 0;
            return columns[col-1].getFloat(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public float getFloat(String colName) throws SQLException{
        return getFloat(findColumn(colName));
    }
    public int getInt(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return 0;
            return columns[col-1].getInt(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public int getInt(String colName) throws SQLException{
        return getInt(findColumn(colName));
    }
    
    public long getLong(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return (long)0;
            return columns[col-1].getLong(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public long getLong(String colName) throws SQLException{
        return getLong(findColumn(colName));
    }
    public ResultSetMetaData getMetaData() throws SQLException{
        if(debug!=null)log("EXAResultSet: getMetaData() - result set meta data");
        // The result set is its own metadata object, so the metadata always reflects the current
        // columns array.
        return this;
    }
    
    public <T> T getObject(int columnIndex, Class<T> clazz)
    throws SQLException {
        
        try {
            
            // The NULL check comes before the class check, so SQL NULL returns null for any
            // requested class, even one that would otherwise be rejected.
            lastNull = columns[columnIndex - 1].isNull(myCursorPos);
            if (lastNull)
                return null;
            
            // Classes are matched by identity, so subclasses and primitive class objects such as
            // int.class fall through to the final exception. Primitive results from the column
            // getters are boxed before cast.
            if (clazz == BigDecimal.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getBigDecimal(myCursorPos));
            }
            
            if (clazz == Integer.class) {
                return clazz.cast(columns[columnIndex - 1].getInt(myCursorPos));
            }
            
            if (clazz == Boolean.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getBoolean(myCursorPos));
            }
            
            if (clazz == String.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getString(myCursorPos));
            }
            
            if (clazz == Long.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getLong(myCursorPos));
            }
            
            if (clazz == Double.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getDouble(myCursorPos));
            }
            
            if (clazz == Float.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getFloat(myCursorPos));
            }
            
            if (clazz == java.sql.Date.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getDate(myCursorPos));
            }
            
            if (clazz == java.sql.Timestamp.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getTimestamp(myCursorPos));
            }
            
            if (clazz == java.sql.Time.class) {
                return clazz.cast(columns[columnIndex - 1]
                        .getTime(myCursorPos));
            }
            
            // This exception reaches the catch below, and ex passes it back unchanged.
            throw new SQLException("Type conversion not supported: getObject("
                    + columnIndex + ", " + clazz + ")");
        } catch (Throwable t) {
            throw ex(t);
        }
    }
    
    public <T> T getObject(String columnLabel, Class<T> clazz)
    throws SQLException {
        return getObject(findColumn(columnLabel), clazz);
    }
    
    public Object getObject(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            // The column decides which Java type represents its value.
            return columns[col-1].getObject(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public Object getObject(int col,java.util.Map map) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            // The type map is passed to the column unchanged.
            return columns[col-1].getObject(myCursorPos,map);
        }catch(Throwable t){throw ex(t);}
    }
    public Object getObject(String colName) throws SQLException{
        return getObject(findColumn(colName));
    }
    public Object getObject(String colName,java.util.Map map) throws SQLException{
        return getObject(findColumn(colName),map);
    }
    /**
     * Unlike the other getters, this one performs no NULL check and does not update lastNull, so
     * wasNull afterwards still reports the previous getter's result.
     */
    public Ref getRef(int col) throws SQLException{
        try
        {return columns[col-1].getRef(myCursorPos);	
        }catch(Throwable t){throw ex(t);}
    }
    public Ref getRef(String colName) throws SQLException{
        return getRef(findColumn(colName));
    }
    
    public short getShort(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return 0;
            return columns[col-1].getShort(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public short getShort(String colName) throws SQLException{
        return getShort(findColumn(colName));
    }
    public java.lang.String getString(int col) throws SQLException{
        try
        {
            // The column formats its value as a string for the current row.
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getString(myCursorPos); 
            
        }catch(Throwable t){throw ex(t);}
    }
    
    public java.sql.Statement getStatement(){
        if(debug!=null)log("getStatement(): statement");
        // Returns whatever setStatement last stored; the result set itself does not create its
        // statement.
        return statement;
    }
    
    public void setStatement(EXAStatement stmt) {
        if(debug!=null)log("setStatement(): statement");
        // The stored statement is also the source of the fallback fetch size used by setFetchSize.
        statement = stmt;
    }
    
    public java.lang.String getString(String colName) throws SQLException{
        return getString(findColumn(colName));
    }
    public java.sql.Time getTime(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getTime(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Time getTime(int col,java.util.Calendar cal) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getTime(myCursorPos,cal);
            
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Time getTime(String colName) throws SQLException{
        return getTime(findColumn(colName));
    }
    public java.sql.Time getTime(String colName,java.util.Calendar cal) throws SQLException{
        return getTime(findColumn(colName),cal);
    }
    public java.sql.Timestamp getTimestamp(int col) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getTimestamp(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Timestamp getTimestamp(int col,java.util.Calendar cal) throws SQLException{
        try
        {
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getTimestamp(myCursorPos,cal);
        }catch(Throwable t){throw ex(t);}
    }
    public java.sql.Timestamp getTimestamp(String colName) throws SQLException{
        return getTimestamp(findColumn(colName));
    }
    public java.sql.Timestamp getTimestamp(String colName,java.util.Calendar cal) throws SQLException{
        return getTimestamp(findColumn(colName),cal);
    }
    public int getType() throws SQLException{
        if(debug!=null)log("getType(): TYPE_SCROLL_INSENSITIVE");
        // Scrolling in both directions is supported by refetching windows from the server, which
        // does not reflect later changes to the data.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }
    
    public java.io.InputStream getUnicodeStream(int col) throws SQLException{
        if(debug!=null)log("getUnicodeStream("+col+")");
        try
        {
            // Conversion to the stream is left to the column; NULL returns null.
            lastNull = columns[col-1].isNull(myCursorPos);
            if(lastNull) return null;
            return columns[col-1].getUnicodeStream(myCursorPos);
        }catch(Throwable t){throw ex(t);}
    }
    public java.io.InputStream getUnicodeStream(String colName) throws SQLException{
        return getUnicodeStream(findColumn(colName));
    }
    public java.net.URL getURL(int col) throws SQLException{
        if(debug!=null)log("getURL("+col+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public java.net.URL getURL(String colName) throws SQLException{
        if(debug!=null)log("getURL("+colName+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public java.sql.SQLWarning getWarnings() throws SQLException{
        if(debug!=null)log("getWarnings(): null");
        // Always null; no warnings are collected by this class.
        return null;
    }
    
    public void insertRow() throws SQLException{
        // Throws the read-only SQLException; no insert row exists.
        readOnly();
    }
    
    public boolean	isAfterLast() throws SQLException{
        if(debug!=null)log("isAfterLast(): "+(myCursorPos+resultStartOffset==rows));
        
        // The absolute position counts as after last once it reaches the maxRows limit or
        // totalRows. After afterLast on 100 rows the position is 100, so this returns true. On an
        // empty result before first the position is -1, which is below 0, so it returns false.
        if ( 0 != maxRows && resultStartOffset + myCursorPos >= maxRows)
            return true;
        
        return (resultStartOffset + myCursorPos >=totalRows);
    }
    public boolean	isBeforeFirst() throws SQLException{
        if(debug!=null)log("isBeforeFirst(): "+((myCursorPos+resultStartOffset)==-1));
        // True only at absolute position -1, the state left by beforeFirst or absolute(0).
        return (myCursorPos+resultStartOffset)==-1;
    }
    public boolean	isFirst() throws SQLException{
        if(debug!=null)log("isFirst(): "+((myCursorPos+resultStartOffset)==0));
        // True at absolute position 0, whichever window is loaded.
        return (myCursorPos+resultStartOffset)==0;
    }
    public boolean	isLast() throws SQLException{
        if(debug!=null)log("isLast(): "+(totalRows-1==(myCursorPos+resultStartOffset)));
        
        // With a limit, the last allowed row is maxRows-1: with maxRows 50 and 100 rows, position
        // 49 is last. When maxRows exceeds totalRows, the check below decides at totalRows-1.
        if (0 != maxRows && (resultStartOffset + myCursorPos == maxRows-1))
            return true;
        
        return (myCursorPos + resultStartOffset == totalRows-1);    
    }
    public boolean last() throws SQLException{
        if(debug!=null)log("last(): absolute(-1)");
        // absolute(-1) seeks end-1, where end is totalRows or the smaller maxRows, refetching if
        // that row is not buffered.
        return absolute(-1);
    }
    public void moveToCurrentRow() throws SQLException{
        // Only logs; with no insert row the cursor stays where it was. moveToInsertRow and
        // refreshRow below likewise only log.
        if(debug!=null)log("moveToCurrentRow()");
    }
    public void moveToInsertRow() throws SQLException{
        if(debug!=null)log("moveToInsertRow()");
    }
    public boolean next() throws SQLException{
        
        // At the limit, next returns false without moving the cursor. With maxRows 50 at position
        // 49, 49+1 >= 50 stops it on row 49.
        if ( 0 != maxRows && myCursorPos + resultStartOffset + 1 >= maxRows)
            return false;
        
        // seek rejects positions at or past totalRows without changing the cursor, so next at the
        // last row returns false and leaves the cursor there. A target past the window triggers a
        // refetch.
        return (seek(myCursorPos + resultStartOffset + 1));
    }
    
    public boolean previous() throws SQLException{
        if(debug!=null)log("previous(): "+(myCursorPos>=0));
        // From row 0 this seeks -1, which seek rejects, so the cursor stays on row 0 and false is
        // returned. From after last (position 100 of 100) it seeks 99.
        return (seek(myCursorPos + resultStartOffset - 1));
    }
    public void refreshRow() throws SQLException{
        if(debug!=null)log("refreshRow()");
    }
    public boolean relative(int row) throws SQLException{
        if(debug!=null)log("relative("+row+"): "+(myCursorPos>=0 && myCursorPos<rows));
        
        // The limit check only stops forward moves; a negative offset that reaches before row 0 is
        // rejected by seek. At position 10, relative(-20) seeks -10, returns false and keeps the
        // cursor.
        if ( 0 != maxRows && myCursorPos + resultStartOffset + row >= maxRows)
            return false;
        
        return seek(myCursorPos+resultStartOffset+row);
    }
    public boolean	rowDeleted() throws SQLException{
        if(debug!=null)log("rowDeleted(): false");
        // No modification is possible, so this and the next two methods always return false.
        return false;
    }
    public boolean rowInserted() throws SQLException{
        if(debug!=null)log("rowInserted(): false");
        return false;
    }
    public boolean rowUpdated() throws SQLException{
        if(debug!=null)log("rowUpdated(): false");
        return false;
    }
    
    public void setFetchDirection(int fdir) throws SQLException{
        if(debug!=null)log("setFetchDirection("+fdir+")");
        // Stored without validation and never read by the fetch logic.
        fetchdirection = fdir;
    }
    
    public void setFetchSize(int size) throws SQLException{
        if(debug!=null)log("EXAResultSet::setFetchSize("+size+")");
        
        // A non-positive size is replaced by the statement's fetch size, so setStatement must have
        // been called first. setFetchSize(0) with a statement fetch size of 500 stores 500.
        if ( size <= 0) {
            if (debug != null){
                log("Ignoring invalid fetch size: "+size+". Fetch size will be set to statement default: "+statement.getFetchSize());
            }
            //Ignore invalid (0 or negative) fetch size and set it to the fetch size set at statement.
            size = statement.getFetchSize();
        }
        // Takes effect at the next refetch; the rows already buffered are not refetched.
        fetchsize = size;
    }
    public void updateArray(int col, Array x) throws SQLException{
        if(debug!=null)log("updateArray("+col+","+x+")");
        
        // Array columns cannot be written; the name-based overload below throws the same error
        // without resolving the name.
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public void updateArray(String col, Array x) throws SQLException{
        if(debug!=null)log("updateArray("+col+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public RowId getRowId(int columnIndex) throws SQLException {
        // RowId is not supported for reading or writing.
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());   
    }
    
    public RowId getRowId(String columnLabel) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
        
    }
    
    public int getHoldability() throws SQLException {
        // Reports holdability over commit; nothing in this class closes the result on commit.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
    throws SQLException {
        // The plain typed update methods from here on all throw the read-only SQLException. Their
        // label-based overloads resolve the name first, so an unknown name reports
        // column-not-found instead.
        readOnly();
    }
    public void updateAsciiStream(String columnLabel, InputStream x, int length)
    throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }
    public void updateBigDecimal(int columnIndex, BigDecimal x)
    throws SQLException {
        readOnly();
    }
    public void updateBigDecimal(String columnLabel, BigDecimal x)
    throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
    throws SQLException {
        readOnly();
    }
    public void updateBinaryStream(String columnLabel, InputStream x, int length)
    throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        // Blob and Clob updates throw NotImplemented rather than the read-only error used by the
        // typed updates.
        if(debug!=null)log("updateBlob("+columnIndex+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        if(debug!=null)log("updateBlob("+columnLabel+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        readOnly();
    }
    public void updateBoolean(String columnLabel, boolean x)
    throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }
    public void updateByte(int columnIndex, byte x) throws SQLException {
        readOnly();
    }
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        readOnly();
    }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }
    public void updateCharacterStream(int columnIndex, Reader x, int length)
    throws SQLException {
        readOnly();
    }
    public void updateCharacterStream(String columnLabel, Reader reader,
            int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        if(debug!=null)log("updateClob("+columnIndex+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        if(debug!=null)log("updateClob("+columnLabel+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    public void updateDate(int columnIndex, Date x) throws SQLException {
        readOnly();
    }
    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }
    public void updateDouble(int columnIndex, double x) throws SQLException {
        readOnly();
    }
    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }
    public void updateFloat(int columnIndex, float x) throws SQLException {
        readOnly();
    }
    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }
    public void updateInt(int columnIndex, int x) throws SQLException {
        readOnly();
    }
    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }
    public void updateLong(int columnIndex, long x) throws SQLException {
        readOnly();
    }
    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }
    public void updateNull(int columnIndex) throws SQLException {
        readOnly();
    }
    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }
    public void updateObject(int columnIndex, Object x) throws SQLException {
        readOnly();
    }
    public void updateObject(int columnIndex, Object x, int scale)
    throws SQLException {
        readOnly();
    }
    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }
    public void updateObject(String columnLabel, Object x, int scale)
    throws SQLException {
        updateObject(findColumn(columnLabel), x, scale);
    }
    public void updateRow() throws SQLException {
        readOnly();
    }
    public void updateShort(int columnIndex, short x) throws SQLException {
        readOnly();
    }
    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }
    public void updateString(int columnIndex, String x) throws SQLException {
        readOnly();
    }
    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }
    public void updateTime(int columnIndex, Time x) throws SQLException {
        readOnly();
    }
    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        readOnly();
    }
    public void updateTimestamp(String columnLabel, Timestamp x)
    throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }
    public boolean wasNull(){
        // Reflects only the most recent getter that ran its NULL check; getRef does not update it.
        return lastNull;
    }
    
    ////////////////////////
    // internal functions
    
    protected void addColumn(Column c,String name)
    {
        // Appends one column by copying the array into a new one a slot longer, so adding n
        // columns costs O(n²) copies. The new column is not sized here; resize(int) sizes all
        // columns together.
        if(columns==null)
        {
            columns = new Column[1];
            columns[0] = c;	
        }
        else
        {
            Column[] tmp = columns;
            columns = new Column[tmp.length+1];
            for(int i=0;i<tmp.length;i++)
                columns[i] = tmp[i];
            columns[columns.length-1] = c;
        }
        // Both name and label take the given name, so findColumn matches it and getColumnLabel
        // returns it.
        columns[columns.length-1].name = name;
        columns[columns.length-1].label = name;
    }
    
    /**
     * Byte budget per fetch packet used to turn the per-row size estimate into a row count when
     * fetchsize is 0.
     */
    private static int optimalPackageSize = 2000000;
    /**
     * Row-count fetch used for protocol versions below 8. It replaces the window with up to fetch
     * rows starting at absolute row fetchstart, so after it returns, fetchstart is window index 0.
     */
    private synchronized void fetchNextRows(long fetchstart) throws SQLException
    {
        
        // A SMALL_RESULTSET handle has no server-side result left, so any row outside the buffered
        // window cannot be fetched.
        if(Protocol.SMALL_RESULTSET == handle)
        {
            // the result was already closed on the server, no further rows can be fetched
            throw new SQLException("Result is already closed on server, can't fetch rows for this handle.");
        }
        
        // Fallback of 1000 rows when fetchsize is 0 and no usable line-size estimate exists (0, or
        // at least the package size).
        int fetch = 1000;
        
        // An explicit fetchsize always wins over the size estimate.
        if (0 != fetchsize)
            fetch = fetchsize;
        else if (resultLineSize > 0 && resultLineSize < optimalPackageSize) { //optimize fetchsize only for positive line sizes
            // Example: a line size of 500 bytes gives 2000000/500+100 = 4100 rows per fetch.
            fetch = optimalPackageSize / resultLineSize + 100; //use optimal package size calculated from the result line size estimation
        }
        
        // A negative handle means the server result is gone or never existed, for example after
        // closeInServer.
        if(handle<0)
            throw new SQLException("Invalid resultset handle.");
        // fetchstart is 0-based, so it must be below totalRows; seek only calls this for positions
        // in range.
        if(fetchstart<totalRows)
        {
            // The window offset moves before the request, since the rows that arrive start at
            // fetchstart.
            resultStartOffset = fetchstart;
            // The last window is clipped: with 2500 rows, start 2000 and fetch 1000, only 500 rows
            // are requested.
            if(totalRows-fetchstart<fetch)
                fetch =(int)( totalRows-fetchstart);
            // Columns are resized only when the window size changes; otherwise the new values
            // overwrite the old slots.
            if(fetch!=rows)
            {
                // alle spalten auf die neue groesse resizen
                for(int i=0;i<columns.length;i++)
                {
                    columns[i].resize(fetch);
                }
            }
            // rows now equals the number of rows requested, which readRows below expects in the
            // reply.
            rows = fetch;
            
            // handle + start position + number of rows + 4 zero bytes
            byte[] a = new byte[20];
            // The request has 20 little-endian bytes: 4 for the handle, 8 for the start row, 4 for
            // the row count and 4 zero bytes.
            a[0] = (byte)handle;
            a[1] = (byte)(handle>>8);
            a[2] = (byte)(handle>>16);
            a[3] = (byte)(handle>>24);
            // All 8 bytes of the long start row are sent, so starts above the int range are
            // encoded correctly.
            a[4] = (byte)fetchstart;
            a[5] = (byte)(fetchstart>>8);
            a[6] = (byte)(fetchstart>>16);
            a[7] = (byte)(fetchstart>>24);
            a[8] = (byte)(fetchstart>>32);
            a[9] = (byte)(fetchstart>>40);
            a[10] = (byte)(fetchstart>>48);
            a[11] = (byte)(fetchstart>>56);
            a[12] = (byte)fetch;
            a[13] = (byte)(fetch>>8);
            a[14] = (byte)(fetch>>16);
            a[15] = (byte)(fetch>>24);
            a[16] = 0;
            a[17] = 0;
            a[18] = 0;
            a[19] = 0;
            
            ExecutionStatus dummyExecutionStatus = new ExecutionStatus();
            // The reply holds only the values, column by column, with no leading row count, unlike
            // the fetch2 reply.
            byte[] b = connection.communication(a, Protocol.CMD_FETCH, dummyExecutionStatus, null);
            
            EXAInputStream si = new EXAInputStream(b,connection);
            try{
                // Exactly fetch values per column are read, matching the count just requested.
                readRows(si, fetch);
            }
            catch(IOException e)
            {
                // The IOException is printed and replaced by a generic message, so the caller sees
                // only that reading failed.
                e.printStackTrace();
                throw new SQLException("Error while reading data.");
            }
        }
        else{
            throw new SQLException("Invalid row num!");
        }
        
        
        
    }
    
    
    /**
     * Byte-budget fetch used for protocol version 8 and up: it asks for rows starting at pos and
     * lets the server decide how many fit in fetchsize kibibytes, reading that count from the
     * reply.
     */
    private synchronized void fetch2(long pos) throws SQLException{
        
        log("EXAResultSet.fetch2("+pos+")");
        
        // A SMALL_RESULTSET handle has no server-side result, so no window can be fetched.
        if(Protocol.SMALL_RESULTSET == handle)
        {
            // the result was already closed on the server, no further rows can be fetched
            throw new SQLException("Result is already closed on server, can't fetch rows for this handle.");
        }
        
        
        
        
        // requested size in bytes
        long requestedBytes = fetchsize*1024;
        
        // Build and send the message
        byte[] a = new byte[20];
        // Same 20-byte little-endian layout as fetchNextRows, except the last 8 bytes carry the
        // byte budget fetchsize*1024 instead of a row count. With fetchsize 2000 the budget is
        // 2048000 bytes.
        a[0] = (byte)handle;
        a[1] = (byte)(handle>>8);
        a[2] = (byte)(handle>>16);
        a[3] = (byte)(handle>>24);
        a[4] = (byte)pos;
        a[5] = (byte)(pos>>8);
        a[6] = (byte)(pos>>16);
        a[7] = (byte)(pos>>24);
        a[8] = (byte)(pos>>32);
        a[9] = (byte)(pos>>40);
        a[10] = (byte)(pos>>48);
        a[11] = (byte)(pos>>56);
        a[12] = (byte)requestedBytes;
        a[13] = (byte)(requestedBytes>>8);
        a[14] = (byte)(requestedBytes>>16);
        a[15] = (byte)(requestedBytes>>24);
        a[16] = (byte)(requestedBytes>>32);
        a[17] = (byte)(requestedBytes>>40);
        a[18] = (byte)(requestedBytes>>48);
        a[19] = (byte)(requestedBytes>>56);
        
        ExecutionStatus dummyExecutionStatus = new ExecutionStatus();
        byte[] b = connection.communication(a, Protocol.CMD_FETCH2, dummyExecutionStatus, null);
        // A null reply means no rows arrived and is reported with a translated error.
        if (b == null){
            throw new SQLException(Translator.Error_fetching_lines_from_server());
        }
        EXAInputStream si = new EXAInputStream(b,connection);
        // The new window always begins at pos, so seek can set the window index to pos minus this
        // offset.
        resultStartOffset = pos;
        try
        {
            // From protocol 9 on the reply starts with a status byte, which is consumed even when
            // it is not 0xFF; 0xFF means an error description follows, which is thrown as its
            // SQLException. Before protocol 9 the && short-circuits and no byte is read.
            if ((connection.getActiveProtocolVersion() >= 9) && si.readByte() == (byte) 0xFF) {
                EXASQLException fetchException = new EXASQLException(si, debug);
                throw fetchException.getSQLExceptionIntern(connection);
            } else {
                
                // The server's row count, an 8-byte long, is cast to int because windows are
                // indexed by int.
                long numrows = si.readLong();
                
                rows = (int)numrows;
                for(int i=0;i<columns.length;i++)
                {
                    // Every column is resized to the server's count before the values are read
                    // into it.
                    columns[i].resize(rows);
                }
                
                // The new window holds absolute rows pos to pos+rows-1.
                readRows(si, rows);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new SQLException(Translator.Error_fetching_lines_from_server());
        }
    }
    
    
    /**
     * Values arrive column-major: every row of column 0, then every row of column 1, and so on, so
     * swapping the loops would put values in the wrong cells. The parameter rows shadows the field
     * and gives the count to read per column.
     */
    private void readRows(EXAInputStream si, int rows) throws SQLException, IOException{
        // values are sent column by column
        for(int i=0;i<columns.length;i++){
            for(int j = 0; j < rows; j++){
                columns[i].value_from_jdbc(si, j);
            }
        }
    }
    
    /**
     * Lets the creator set the server handle after construction, which enables fetches and the
     * close request for it.
     */
    protected void setHandle(int i)
    {
        handle=i;
    }
    /**
     * Exposes the current handle, which is -1 once the server result has been released.
     */
    public int GetHandle()
    {
        return handle;
    }
    ///////////////////////////////
    // internal info
    
    private int rows = 0;
    /**
     * -1 means there is no server result to fetch from or close; closeInServer resets it to -1.
     */
    private int handle = -1;
    /**
     * Index inside the current window, not an absolute row: -1 before the first row, and it may
     * equal rows after afterLast.
     */
    protected int myCursorPos = -1;
    
    /**
     * Row count of the whole result as reported by the server; seek rejects positions at or beyond
     * it.
     */
    private long totalRows = 0;
    
    private long resultStartOffset ; // absolute row offset of the fetched rows in the result
    
    private long maxRows = 0; // row limit, 0 = unlimited
    
    /**
     * One Column per result column, in result order, each holding the values of the current
     * window; null when the result carries no columns.
     */
    private Column[] columns = null;
    /**
     * These three strings are returned for every column by the metadata getters and are not
     * changed anywhere in this class.
     */
    private String catalogName="";
    private String schemaName="";
    private String tableName="";
    /**
     * Set by each checked getter from the column's NULL flag and read by wasNull.
     */
    private boolean lastNull = false;
    
    /**
     * Set only by close; no getter checks it.
     */
    private boolean closed = false;
    
    /**
     * A fetchsize of 0 lets fetchNextRows estimate a row count; any positive value is a row count
     * there and a kibibyte budget in fetch2.
     */
    private int fetchdirection = ResultSet.FETCH_FORWARD, fetchsize = 2000;
    
    ///////////////////////////////
    //
    //	interface java.sql.ResultSetMetaData
    //
    
    public String getCatalogName(int col) throws SQLException{
        // The same catalog string is returned for any col, without checking that the index exists.
        if(debug!=null)log("getCatalogName("+col+"): "+catalogName);
        return catalogName;
    }
    public String getColumnClassName(int col) throws SQLException{
        try
        {
            // The Java class name comes from the column; a bad index is wrapped by ex into a
            // SQLException.
            String cn = columns[col-1].getClassName();
            if(debug!=null)log("getColumnClassName("+col+"): "+cn);
            return cn;
        }catch(Throwable t){throw ex(t);}
        
    }
    public int getColumnCount() throws SQLException{
        try
        {
            // A result built from an INVALID_RESULTSET handle or the base constructor has no
            // columns and reports 0.
            if(null==columns)
                return 0;
            int r = columns.length;
            if(debug!=null)log("getColumnCount(): "+r);
            return r;
            
        }catch(Throwable t){throw ex(t);}
    }
    public int getColumnDisplaySize(int col) throws SQLException{
        try
        {
            // Display size is computed from the connection passed in, so the same column can
            // report different sizes on different connections.
            int e = columns[col-1].getDisplaySize(connection);	
            if(debug!=null)log("getColumnDisplaySize("+col+"): "+e);
            return e;
            
        }catch(Throwable t){throw ex(t);}
    }
    public String getColumnLabel(int col) throws SQLException{
        try
        {
            // The label usually equals the name, since the constructors and addColumn set both to
            // the same string.
            String cl = columns[col-1].label;
            if(debug!=null)log("getColumnLabel("+col+"): "+cl);
            return cl;
        }catch(Throwable t){throw ex(t);}
    }
    public String getColumnName(int col) throws SQLException{
        try
        {
            String cn = columns[col-1].name;
            if(debug!=null)log("getColumnName("+col+"): "+cn);
            return cn; 
        }catch(Throwable t){throw ex(t);}
    }
    
    public int getColumnType(int col) throws SQLException{
        try
        {
            // The java.sql.Types code comes from the column.
            int ct = columns[col-1].getType();
            if(debug!=null)log("getColumnType("+col+"): "+ct);
            return ct;
        }catch(Throwable t){throw ex(t);}
    }
    public String getColumnTypeName(int col) throws SQLException{
        try
        {
            String ctn= columns[col-1].getTypeName();
            if(debug!=null)log("getColumnTypeName("+col+"): "+ctn);
            return ctn;
            
        }catch(Throwable t){throw ex(t);}
    }
    public int getPrecision(int col) throws SQLException{
        try
        {
            // Precision and scale are reported by the column; this class adds nothing to them.
            int p = columns[col-1].getPrecision();
            if(debug!=null)log("getPrecision("+col+"): "+p);
            return p;
            
        }catch(Throwable t){throw ex(t);}
    }
    public int getScale(int col) throws SQLException{
        try
        {
            int s = columns[col-1].getScale();
            if(debug!=null)log("getScale("+col+"): "+s);  
            return s;
        }catch(Throwable t){throw ex(t);}
    }
    /**
     * Same string for every column, like the catalog name.
     */
    public String getSchemaName(int col) throws SQLException{
        if(debug!=null)log("getSchemaName("+col+"): "+schemaName);
        return schemaName;
    }
    public String getTableName(int col) throws SQLException{
        if(debug!=null)log("getTableName("+col+"): "+tableName);
        return tableName;
    }
    /**
     * Auto-increment, currency and definitely-writable are reported as false for every column,
     * without checking the index.
     */
    public boolean isAutoIncrement(int col) throws SQLException{
        if(debug!=null)log("isAutoIncrement("+col+"): false");
        return false;
    }
    public boolean isCaseSensitive(int col) throws SQLException{
        if(debug!=null)log("isCaseSensitive("+col+"): true");
        return true;
    }
    public boolean isCurrency(int col) throws SQLException{
        if(debug!=null)log("isCurrency("+col+"): false");
        return false;
    }
    public boolean isDefinitelyWritable(int col) throws SQLException{
        if(debug!=null)log("isDefinitelyWritable("+col+"): false");
        return false;
    }
    
    /**
     * Nullability is reported as unknown for every column, and this method never throws.
     */
    public int isNullable(int col) {
        if(debug!=null)log("isNullable("+col+"): "+
                ResultSetMetaData.columnNullableUnknown); 
        return ResultSetMetaData.columnNullableUnknown;
    }  
    
    /**
     * Consistent with the update methods, each of which throws rather than writing.
     */
    public boolean isReadOnly(int col) throws SQLException{
        if(debug!=null)log("isReadOnly("+col+"): true");
        return true;
    }
    /**
     * Every column is reported as searchable and case-sensitive, regardless of type.
     */
    public boolean isSearchable(int col) throws SQLException{
        if(debug!=null)log("isSearchable("+col+": true");
        return true;
    }
    public boolean isSigned(int col) throws SQLException{
        try
        {
            // Signedness comes from the column.
            boolean s = columns[col-1].isSigned();
            if(debug!=null)log("isSigned("+col+"): "+s);
            return s;
        }catch(Throwable t){throw ex(t);}
    }
    /**
     * No column can be written.
     */
    public boolean isWritable(int col) throws SQLException{
        if(debug!=null)log("isWritable("+col+"): false");
        return false;
    }
    
    ///////////////////////////////
    //
    //	internal functions
    //
    
    private void readOnly() throws SQLException{
        // Shared failure for every plain typed update and for insertRow and updateRow.
        if(debug!=null)log("readOnly() -> error");
        throw new SQLException("resultset is read only");
    }
    
    public int[] calcOptimalColumnWidths() throws SQLException {
        
        // For each column, the width is the largest of the label length, 4 and the display size.
        // Label "ID" with display size 10 gives 10; label "DESCRIPTION" with display size 3 gives
        // 11. columns must be non-null.
        int [] maxColumnWidth = new int [this.columns.length];
        
        for (int i = 0; i < this.columns.length; i++) {
            //find size columnLabel //initialize 
            int colWidth = this.columns[i].label.length();
            if(colWidth>maxColumnWidth[i])
                maxColumnWidth[i]=colWidth;    
            
            colWidth = 4; //Length of String "null"
            if(colWidth>maxColumnWidth[i])
                maxColumnWidth[i]=colWidth;
            
            // Display size is taken with this result's connection, as in getColumnDisplaySize.
            colWidth = this.columns[i].getDisplaySize(this.connection);
            if(colWidth>maxColumnWidth[i])
                maxColumnWidth[i]=colWidth;
        }
        return maxColumnWidth;
    }
    
    
    
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        // Ref columns cannot be written, by index or by label.
        if(debug!=null) log("updateRef("+columnIndex+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        if(debug!=null)log("updateRef("+columnLabel+","+x+")");
        throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
    }
    
    
    
    /**
     * Takes a 0-based index, unlike the 1-based JDBC getters; returns null when the result has no
     * columns.
     */
    protected Column getColumn(int i) {
        if (columns == null) return null;
        return columns[i];
    }
    
    /**
     * Makes the window the whole result by setting rows and totalRows to the same count and sizing
     * every column to it. resultStartOffset is not changed. With no columns, only the counters
     * change.
     */
    protected void resize(int rows_i) {
        rows = rows_i;
        totalRows = rows_i;
        
        if (columns == null)
            return;
        
        for (int i = 0; i < columns.length; i++) {
            columns[i].resize(rows_i);
        }
    }
    
    /**
     * Lets callers holding this object through a wider type get the concrete result set back.
     */
    public EXAResultSet toResultSet(){ return this;}
    
    /**
     * The one place that moves the cursor to an absolute 0-based position. A position outside 0 to
     * totalRows-1 returns false and changes nothing. Inside the window, only the index is set.
     * Otherwise a new window starting exactly at the target is fetched, so the index becomes 0.
     * Example: window 0 to 999, seek(1500) fetches from 1500; then seek(10) fetches from 10.
     */
    private boolean seek(long absolutePos) throws SQLException{
        boolean ret = false;
        // With totalRows 0, totalRows-1 is -1, so every position is rejected and an empty result
        // never fetches.
        if(!(absolutePos<0 || absolutePos>totalRows-1)) { //seek to a valid absolute position
            ret = true;
            if(absolutePos>=resultStartOffset) {
                // The position is at or after the window start but past its last buffered row, so
                // a new window must be loaded.
                if (absolutePos>=resultStartOffset + rows) {
                    // position lies behind the fetched rows
                    if (connection.getActiveProtocolVersion() >= 8)
                        fetch2(absolutePos);
                    else
                        fetchNextRows(absolutePos);
                }
                // The index is computed after any fetch, using the offset that fetch set to the
                // target.
                myCursorPos=(int)(absolutePos-resultStartOffset);
            }
            else{
                // position lies before the fetched rows
                if (connection.getActiveProtocolVersion() >= 8)
                fetch2(absolutePos);
                else 
                    fetchNextRows(absolutePos);
                // A backward jump also fetches a window beginning at the target, so the index here
                // is 0.
                myCursorPos=(int)(absolutePos-resultStartOffset);
            }
        }
        return ret;
    }
    
    public long getNumberOfRows() {
        // Total row count from the server, not limited by maxRows.
        return this.totalRows;
    }
    
    public boolean isAscii(int columnIndex) throws SQLException{
        // Only character columns can qualify. The column counts as ASCII when its length in the
        // server's charset equals its display size. Octet length 20 with display size 20 gives
        // true; 80 with 20 gives false. Non-character columns always give false.
        if(this.columns[columnIndex-1] instanceof CharColumn){
            CharColumn cc = (CharColumn) this.columns[columnIndex-1];
            int colLengthInBytes = cc.getOctetLength(); // length in servers charset
            int defaultDisplaySize = this.columns[columnIndex-1].getDisplaySize(connection);// length in UTF-8
            return defaultDisplaySize == colLengthInBytes;
        }
        return false;
    }
    
    
    public int compareTo(EXAResultSet rhsEXAResultSet) {
        // Returns 1 for a mismatch in type, column count or total row count. Otherwise returns the
        // number of metadata differences, if there are any. Otherwise it counts differing cells
        // row by row. Any exception adds 1. Differences are printed to standard output. Only zero
        // versus non-zero is meaningful; it is not an ordering. Both results end positioned before
        // first.
        int retVal = 0;
        try {
            
            if (this.getType() != rhsEXAResultSet.getType()) {
                return 1;
            }
            
            if (this.getColumnCount() != rhsEXAResultSet.getColumnCount()) {
                return 1;
            }
            
            if (this.getNumberOfRows() != rhsEXAResultSet.getNumberOfRows()) {
                return 1;
            }
            
            // Both cursors are rewound first so the row loop starts at row 0 on each side.
            this.beforeFirst();
            rhsEXAResultSet.beforeFirst();
            
            // Metadata is compared per column before any data, and any difference returns before
            // rows are read.
            for (int i = 1; i <= this.getColumnCount(); i++){
                
                if(this.getColumnType(i) != rhsEXAResultSet.getColumnType(i)) {
                    System.out.println("Difference at getColumnType(" + i +") this: " + this.getColumnType(i) + ", ref:" + rhsEXAResultSet.getColumnType(i) );
                    retVal++;
                }
                if(this.getColumnDisplaySize(i) != rhsEXAResultSet.getColumnDisplaySize(i)) {
                    System.out.println("Difference at getColumnDisplaySize(" + i +") this: " + this.getColumnDisplaySize(i) + ", ref:" + rhsEXAResultSet.getColumnDisplaySize(i) );
                    retVal++;
                }
                if(this.getPrecision(i) != rhsEXAResultSet.getPrecision(i)) {
                    System.out.println("Difference at getPrecision(" + i +") this: " + this.getPrecision(i) + ", ref:" + rhsEXAResultSet.getPrecision(i) );
                    retVal++;
                }
                if(this.getScale(i) != rhsEXAResultSet.getScale(i)) {
                    System.out.println("Difference at getScale(" + i +") this: " + this.getScale(i) + ", ref:" + rhsEXAResultSet.getScale(i) );
                    retVal++;
                }
                if(!this.getColumnTypeName(i).equals(rhsEXAResultSet.getColumnTypeName(i))) {
                    System.out.println("Difference at getColumnTypeName(" + i +") this: " + this.getColumnTypeName(i) + ", ref:" + rhsEXAResultSet.getColumnTypeName(i) );
                    retVal++;
                }
                if(!this.getColumnClassName(i).equals(rhsEXAResultSet.getColumnClassName(i))) {
                    System.out.println("Difference at getColumnClassName(" + i +") this: " + this.getColumnClassName(i) + ", ref:" + rhsEXAResultSet.getColumnClassName(i) );
                    retVal++;
                }
                if(!this.getColumnName(i).equals(rhsEXAResultSet.getColumnName(i))) {
                    System.out.println("Difference at getColumnName(" + i +") this: " + this.getColumnName(i) + ", ref:" + rhsEXAResultSet.getColumnName(i) );
                    retVal++;
                }
                if(!this.getColumnLabel(i).equals(rhsEXAResultSet.getColumnLabel(i))) {
                    System.out.println("Difference at getColumnLabel(" + i +") this: " + this.getColumnLabel(i) + ", ref:" + rhsEXAResultSet.getColumnLabel(i) );
                    retVal++;
                }
            }
            
            if (retVal != 0) {
                return retVal;
            }
            
            // The && short-circuits, so the right-hand next() is skipped once this side runs out,
            // and the loop ends when either side has no more rows.
            while(this.next() && rhsEXAResultSet.next()){
                
                // Window indexes, not absolute rows, are compared, and a mismatch stops the
                // comparison at once.
                if (this.myCursorPos != rhsEXAResultSet.myCursorPos) {
                    System.out.println("Difference: cursorpos does not match. this:" + this.myCursorPos + ", " + rhsEXAResultSet.myCursorPos);
                    return ++retVal;
                }
                
                for (int i = 1; i <= this.getColumnCount(); i++){
                    // Two non-null values are compared with equals; exactly one null counts as a
                    // difference; two nulls count as equal.
                    if(null!=this.getObject(i) && null!=rhsEXAResultSet.getObject(i)){
                        if(!this.getObject(i).equals(rhsEXAResultSet.getObject(i))) {
                            System.out.println("Difference at row:" + this.myCursorPos + ", col:" + i + "   this:" + this.getObject(i) + ", ref:" + rhsEXAResultSet.getObject(i) );
                            
                            this.PrintRows(this, rhsEXAResultSet);
                            
                            retVal++;
                        }
                    }else if(this.getObject(i) != null || rhsEXAResultSet.getObject(i) != null){
                        if(null==this.getObject(i)){
                            System.out.println("Difference at row:" + this.myCursorPos + ", col:" + i + "   null" + "!=" + rhsEXAResultSet.getObject(i));
                        }
                        if(null==rhsEXAResultSet.getObject(i)){
                            
                            System.out.println("Difference at row:" + this.myCursorPos + ", col:" + i + "   " + this.getObject(i) + "!=" + "null");
                        }
                        
                        this.PrintRows(this,rhsEXAResultSet);
                        
                        retVal++;
                    }
                }            
            }
            
            // Both cursors are left before first, not where they were before the call.
            this.beforeFirst();
            rhsEXAResultSet.beforeFirst();
        } catch (Exception e) {
            retVal++;
        }
        return retVal;
    }
    
    /**
     * Prints the current row of each result on its own line, writing "null" for SQL NULL values.
     */
    private void PrintRows(EXAResultSet rs1, EXAResultSet rs2) throws SQLException {
        for (int i = 1; i <= rs1.getColumnCount(); i++){
            if (null == rs1.getObject(i)) {
                System.out.print("null ");
            }
            else {
                System.out.print(rs1.getObject(i) + " ");
            }
        }
        System.out.println();
        for (int i = 1; i <= rs2.getColumnCount(); i++){        
            if (null == rs2.getObject(i)) {
                System.out.print("null ");
            }
            else {
                System.out.print(rs2.getObject(i) + " ");
            }
        }
        System.out.println();
    }
    
    public String toString() {
        // Renders column names, then the rows of the current window only. A "....." line marks
        // rows before the window when its offset is not 0, and rows beyond those printed. The
        // cursor index is restored afterwards, so printing does not disturb iteration.
        String ret = "";
        int myCurrentRow = this.myCursorPos; //loop through the result set without changing the objects cursor
                
        try {
            for (int i = 1; i <= this.getColumnCount(); i++)
                ret += this.getColumnName(i) + " ";
            
            if (this.rows > 0) {
                // The window offset is a buffered row whenever rows is positive, so this seek
                // moves the cursor to window index 0 without a server round trip.
                this.seek(this.resultStartOffset);
                int numberRead = 0;
                
                if (this.resultStartOffset != 0) {
                    ret += "\n..........";
                }

                // At least one row is printed, since rows is positive.
                do {
                    numberRead++;
                    ret += "\n";
                    for (int i = 1; i <= this.getColumnCount(); i++) {
                        ret += this.getObject(i) + " ";
                    }
                }
                while ((numberRead < this.rows) && (maxRows == 0 || numberRead < maxRows) && this.next());

                // With 5000 total rows and a 1000-row window at offset 0, 1000 rows are printed
                // and the trailing marker shows that more exist.
                if (numberRead < this.totalRows && (maxRows == 0 || numberRead < maxRows)) {
                    ret += "\n..........";
                }
                // Index -1 meant before first, restored through beforeFirst, which refetches from
                // row 0 if the window starts later. Otherwise the saved index is re-seeked inside
                // the current window.
                if (myCurrentRow == -1) {
                    this.beforeFirst();
                }
                else {
                    this.seek(this.resultStartOffset + myCurrentRow);
                }
            }
        }
        catch (Exception e) {
            // On failure the exception message is returned in place of the text.
            return e.getMessage();
        } finally {
            // Runs even after a failure, so the caller's window index is always put back.
            this.myCursorPos = myCurrentRow;
        }
        return ret;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True for any interface or superclass of this concrete class, including ResultSet and
        // ResultSetMetaData.
        return iface.isAssignableFrom(getClass());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this object cast to the requested type; any type it does not implement raises a
        // SQLException naming that type.
        if (iface.isAssignableFrom(getClass())){
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to "+iface.getName());
    }
    
}
