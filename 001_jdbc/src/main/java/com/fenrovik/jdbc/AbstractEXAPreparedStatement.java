/*
 * Implements JDBC prepared statements by keeping parameter values on the client and sending them
 * to the server in one request per execution. The constructor sends the SQL text to be prepared
 * and keeps the returned handle and metadata. Each setter then stores its value in a typed Column
 * held in the columns Vector at index i-1, in slot batch_pos. addBatch advances batch_pos and
 * grows every column's storage, and execute writes a header, one type description per column and
 * the buffered rows into a byte buffer sent with the handle. The columns, batch_pos and capacity
 * fields are shared state that clearParameters and executeBatch reset, and close releases the
 * server handle.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * The results array, current_result, connection, debug and MyStatementID are not declared here and
 * come from EXAStatement. results is filled both by the prepare reply and by every execute, so the
 * prepare-time entries are replaced after the first execute, while statementMetadata keeps its own
 * reference.
 */
public abstract class AbstractEXAPreparedStatement extends EXAStatement implements PreparedStatement {
    /**
     * PreparedStatement is executed with simple Vectors of Columns to get a maximum of speed
     * A Column class encapsualtes the type of values in a very basic, non type safe way
     */
    protected Vector columns;
    // Pointer to the current position in the columns
    protected int batch_pos;
    // Execution status of the last server request
    protected ExecutionStatus execStatus = null;
    // Handle of the Prepared Statement in the database
    private int handle = -1;
    /**
     * capacity is the number of values in the columns,
     * batch_pos is always smaller than capacity
     */
    protected static int capacityDefault = 32;
    /**
     * Number of row slots each Column is sized to. It starts from the static default, doubles in
     * addBatch and is passed to resize for every newly created column, so the columns share one
     * slot count. Because capacityDefault is static, changing it affects every statement created
     * or cleared afterwards.
     */
    protected int capacity = capacityDefault;
    /**
     * Prepared statement contains also ResultSetMetaData and ParameterMetaData.
     * Returned are the values CMD_CREATE_PREPARED as array like
     * <br>results[0] = handle
     * <br>results[1] = statement ResultSetMetaData
     * <br>results[2] = parameter ResultSetMetaData
     */
    // meta data
    private EXAResultSet statementMetadata = null;
    /**
     * Set only when the third entry of the prepare reply is a result set carrying handle -5;
     * getMetaData returns statementMetadata, not this field.
     */
    private EXAResultSet parameterMetadata = null;

    /**
     * The SQL is prepared while the object is built, so a failed prepare surfaces as an
     * SQLException from the constructor and no statement is returned. The text is encoded with the
     * connection's encoding and sent with request code 10, and an IOException while communicating
     * becomes ConnectionLost.
     */
    AbstractEXAPreparedStatement(String sql, EXAConnection c) throws SQLException {
        super(c);
        log("EXAPreparedStatement() created, statement ID: " + MyStatementID);

        // A fresh ExecutionStatus is created for each server request: the prepare, every execute
        // and the handle close each replace the previous one.
        execStatus = new ExecutionStatus();
        // init next parameter position
        batch_pos = 0;
        /**
         * We have to send the SQL to the server and offer to prepare it
         * <br>The sending and receiving works as the simple execute
         */
        try {
            // send sql
            results = connection.communication_resultset(sql.getBytes(c.getEncoding()), (byte) 10, execStatus);
            // A null or empty reply leaves handle at -1 and both metadata fields null, but columns
            // is still created below, so setters work and the failure shows only when executing.
            if (results != null && results.length > 0) {
                if (results[0] instanceof EXAHandle) {
                    handle = ((EXAHandle) results[0]).getHandle();
                }
                // The first entry is either the prepared handle or a server error; an error is
                // rethrown as an SQLException built by ExceptionFactory before any metadata is
                // read.
                if (results[0] instanceof EXASQLException) {
                    throw ExceptionFactory.createSQLException(((EXASQLException) results[0]));
                }
                // Swap the metadata results if the parameter metadata came first
                if (results.length == 3
                    && results[1] instanceof EXAResultSet
                    && ((EXAResultSet) results[1]).getHandle() == -5) {
                    // Handle -5 marks the parameter metadata in this reply. If it arrives at index
                    // 1, the two entries are swapped so index 1 holds the statement metadata. For
                    // example, [handle, params(-5), stmt] becomes [handle, stmt, params]. The
                    // length check that follows runs after this swap.
                    EXAResult result = results[1];
                    results[1] = results[2];
                    results[2] = result;
                }
                // Check protocoll
                if (results.length != 2 && results.length != 3)
                    throw new SQLException(
                        "Unknown protocoll change in CMD_CREATE_PREPARED, " + "results.length="
                            + results.length
                            + ", SessionID: "
                            + connection.getSessionID());
                // Only replies of two or three entries get here. Index 1 becomes statementMetadata
                // only when it is a result set. Index 2 is kept as parameter metadata only when it
                // also carries handle -5, so a third entry without that marker is ignored.
                if (results[1] instanceof EXAResultSet) {
                    statementMetadata = (EXAResultSet) results[1];
                    if (results.length == 3 && results[2] instanceof EXAResultSet) {
                        if (((EXAResultSet) results[2]).getHandle() == -5) {
                            parameterMetadata = (EXAResultSet) results[2];
                        }
                    }
                    // current_result points at the statement metadata entry until the first
                    // execute, which resets it to 0.
                    current_result = 1;
                }
            }
            // The column list starts empty and is grown by the setters; the parameter metadata
            // from the server is not used to size or type it.
            columns = new Vector();
        } catch (IOException e) {
            // Any IO failure during the prepare is reported as ConnectionLost carrying the
            // exception's toString text.
            throw new ConnectionLost(e.toString());
        }
    }


    /**
     * addBatch increments the batch_pos counter
     * and ensures that the column vectors are big enough
     */
    public void addBatch() throws SQLException {
        // reallocate the column values, if necessary
        if (capacity <= (batch_pos + 1)) {
            // Growth happens one slot before the end. With capacity 32 and batch_pos 31, the test
            // 32 <= 32 doubles capacity to 64 before batch_pos becomes 32, so the slot the next
            // setter writes to always exists.
            capacity *= 2;
            // Every column present is resized, including placeholders. Columns created later by a
            // setter receive the current capacity at creation, so they match.
            for (int i = 0; i < columns.size(); i++)
                ((Column) columns.get(i)).resize(capacity);
        }
        // adjust the batch_pos pointer
        batch_pos++;
    }

    /**
     * clearParameter removes all columns and resets the counter
     */
    public void clearParameters() throws SQLException {
        // Dropping the columns also forgets the types chosen by earlier setter calls, so the next
        // setters pick column types afresh and placeholders are swapped again while batch_pos is
        // 0.
        columns.clear();
        batch_pos = 0;
        // capacity goes back to the static default; the old column objects are discarded, so
        // nothing has to be shrunk.
        capacity = capacityDefault;
    }

    /**
     * clearParameter removes all columns and resets the counter
     */
    public void clearBatch() throws SQLException {
        // Clearing the batch also discards values set for the current unbatched row, because
        // clearParameters removes every column.
        try {
            clearParameters();
        } catch (SQLException e) {
            // clearBatch declares SQLException, but any SQLException from clearParameters is
            // rethrown unchecked as an IllegalArgumentException with the original text.
            throw new IllegalArgumentException(e.toString());
        }
    }

    /*
     * executeBatch calls executeUpdate and creates a -2 array
     * because we can't tell for sure how many succeeded
     */
    public synchronized int[] executeBatch() throws SQLException {
        // Runs the whole batch as one request; the array has one entry per batched row.
        int rows = executeUpdate();
        // create result array
        int[] i = new int[batch_pos];
        // set return status
        for (int j = 0; j < batch_pos; j++) {
            // Every entry is SUCCESS_NO_INFO (-2), and the array length is batch_pos. Three
            // addBatch calls give {-2, -2, -2}. Calling executeBatch without addBatch gives an
            // empty array, although executeUpdate still sent the single row at slot 0 if columns
            // exist.
            i[j] = Statement.SUCCESS_NO_INFO;
        }
        // Parameters are cleared only after executeUpdate returns; if it throws, the buffered rows
        // and batch_pos stay in place for a retry or clearBatch.
        clearParameters();
        // return result
        return i;
    }

    /**
     * execute calls _execute and sends the results to the results variable,
     * returns true if the first result is a result set.
     */
    public boolean execute() throws SQLException {
        // Logging runs only when a debug logger is attached to the statement.
        if (debug != null)
            debug.log("execute() for statement ID: " + MyStatementID + ", handle: " + handle);
        // _execute replaces results with the server reply; an IOException from building or sending
        // the request becomes ConnectionLost with the exception's message.
        try {
            _execute();
        } catch (IOException e) {
            // an IOException here means the connection is gone
            throw new ConnectionLost(e.getMessage());
        }
        // current_result restarts at 0, pointing at the first entry of the new reply rather than
        // the prepare-time metadata entry.
        current_result = 0;
        if ((results != null) && (results.length > 0)) {
            // A server error in the first entry is thrown as the SQLException it carries; later
            // entries are not examined for errors here.
            if (results[0] instanceof EXASQLException)
                throw ((EXASQLException) (results[0])).getSQLException();
            // The result is true only when the first entry is a result set. An update count or any
            // other entry gives false, and a null or empty reply falls through to false below.
            return (results[0] instanceof EXAResultSet);
        }
        return false;
    }

    /**
     * _execute sends an execute prepared fetch request and thereby
     *  the values for the prepared statement
     */
    private void _execute() throws IOException, SQLException {

        // A new status object for this execute request, passed to communication_resultset at the
        // end.
        execStatus = new ExecutionStatus();
        // prepare the writing to a byte array,
        // because we need to know the length
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // All request bytes are collected in b through the EXAOutputStream wrapper and sent in one
        // piece once the header, descriptions and rows are complete.
        EXAOutputStream out = new EXAOutputStream(b, connection);
        // statement handle
        out.writeInt(handle);
        // blank write
        out.writeInt(1);
        // has parameter
        out.writeByte((byte) 1);
        // num columns
        int numcols = columns.size();
        // numcols includes placeholder columns, so gaps left between set indexes still count as
        // parameters in the header and in every row.
        out.writeInt(numcols);
        // With columns but no addBatch call, the single row at slot 0 is sent. After addBatch
        // calls, batch_pos rows are sent, so values set after the last addBatch are not included.
        // For example, setInt, addBatch, setInt, addBatch gives batch_pos 2 and sends slots 0 and
        // 1.
        if ((numcols > 0) && (batch_pos == 0)) {
            // write: 1 row
            out.writeLong(1);
            out.writeLong(1);
        } else if (numcols > 0) {
            // write: batch_pos rows
            out.writeLong(batch_pos);
            out.writeLong(batch_pos);
        }
        // don't know what to put here, because we have no values, so set 0
        else {
            // Without columns, both counts are zero and no column descriptions or data follow the
            // header.
            out.writeLong(0);
            out.writeLong(0);
        }

        // Write name, type, full length
        for (int i = 0; i < numcols; i++) {
            // Each column description is a name string, the EXA type code and, for character and
            // decimal types, extra fields chosen by the JDBC type code from getType.
            Column c = (Column) columns.get(i);
            // The name is built from the zero-based index and the column's type name, so the third
            // column is sent as "param2: " followed by that type name.
            out.writeString("param" + i + ": " + c.getTypeName());

            // Write type, precision, scale
            int type = c.getType();
            // An unknown type code is reported on stderr and the request is not sent.
            try {
                // Any exception from getEXAType, not only an unknown code, becomes the
                // SQLException below; its original cause is not attached, and nothing has been
                // sent to the server yet.
                out.writeInt(c.getEXAType());
            } catch (Exception e) {
                System.err.println(
                    "EXAPreparedStatement.executeUpdate(): " + "Tried to send unknown type code!");
                throw new SQLException(
                    "EXAPreparedStatement.executeUpdate(): " + "Tried to send unknown type code!");
            }

            // Types not listed, which fall to the default branch, send only the EXA type code
            // without precision, scale or length fields.
            switch (type) {
                case Types.CHAR :
                    // CHAR and VARCHAR use the same layout: a leading byte, display size and octet
                    // length. The leading byte is 0 here and 1 for VARCHAR. Both branches cast to
                    // CharColumn, so any column reporting these types has to be a CharColumn for
                    // getOctetLength to be read.
                    out.writeByte((byte) 0);
                    out.writeInt(((Column) c).getDisplaySize(connection));
                    out.writeInt(((CharColumn) c).getOctetLength());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    // DECIMAL and NUMERIC send precision and then scale. BigDecimalColumn exposes
                    // them through accessors, and any other column reporting these types is read
                    // through the DecimalColumn fields prec and scale.
                    if (c instanceof BigDecimalColumn) {
                        out.writeInt(((BigDecimalColumn) c).GetPrecision());
                        out.writeInt(((BigDecimalColumn) c).GetScale());
                    } else {
                        out.writeInt(((DecimalColumn) c).prec);
                        out.writeInt(((DecimalColumn) c).scale);
                    }
                    break;
                case Types.VARCHAR :
                    out.writeByte((byte) 1);
                    out.writeInt(((Column) c).getDisplaySize(connection));
                    out.writeInt(((CharColumn) c).getOctetLength());
                    break;
                default :
                    break;
            }
        }

        // access columns & write data
        if (0 == batch_pos) {
            // With batch_pos 0, the loop runs once, for slot 0. Data is written row by row, each
            // row holding one value per column in column order, matching the descriptions written
            // above.
            for (int actbpos = 0; actbpos <= batch_pos; actbpos++) {
                for (int col = 0; col < columns.size(); col++)
                    ((Column) columns.get(col)).value_to_jdbc(out, actbpos);
            }
        } else {
            // Slots 0 to batch_pos-1 are written here, matching the row count in the header. The
            // reply sent back for this request then replaces results.
            for (int actbpos = 0; actbpos < batch_pos; actbpos++) {
                for (int col = 0; col < columns.size(); col++)
                    ((Column) columns.get(col)).value_to_jdbc(out, actbpos);
            }
        }

        //	 created the packet ==> communicate with server
        results = connection.communication_resultset(b.toByteArray(), (byte) 11, execStatus);
    }

    /**
     * executeQuery returns the ResultSet of the query
     */
    public ResultSet executeQuery() throws SQLException {
        // The query goes through execute, so it must return a result set as its first entry. A
        // reply with more than one entry is rejected, and an update count is reported with its own
        // message.
        if (this.execute()) {
            if (results.length == 0) {
                throw new SQLException(Translator.Query_did_not_return_a_result());
            } else if (results.length > 1) {
                throw new SQLException(Translator.Query_returned_more_than_one_result());
            }
            return getResultSet();
        } else {
            throw new SQLException(Translator.Query_returned_update_count());
        }
    }

    /**
     * executeUpdate calls execute() returns the updatecount of the query
     */
    public int executeUpdate() throws SQLException {
        // A result-set reply is an error for an update; the result set is not closed or returned.
        if (this.execute()) {
            throw new SQLException(Translator.Statement_returned_resultset());
        }
        int rows = getUpdateCount();
        // A negative update count becomes 0, so a count of -1 (no count available) is returned as
        // 0.
        return (rows < 0) ? 0 : rows;
    }

    /**
     * Returns the metadata captured at prepare time, cast from EXAResultSet. It is null when the
     * prepare reply had no result set at index 1, and executing the statement does not change it.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        if (debug != null)
            debug.log("getMetaData() - prepared stmt result set meta data");
        return (ResultSetMetaData) statementMetadata;
    }

    /**
     * Array parameters are not supported; the call always throws NotImplemented, which also
     * receives the debug logger.
     */
    public void setArray(int i, Array x) throws SQLException, ArrayIndexOutOfBoundsException {
        throw new NotImplemented(debug, "PreparedStatement.setArray(int,Array)");
    }

    /**
     * A null stream becomes a CHAR null, which createNull turns into a VarCharColumn, the same
     * class used for non-null streams.
     */
    public void setAsciiStream(int i, InputStream x, int length)
        throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x) {
            setNull(i, Types.CHAR);
        } else {
            /**
             * if the current index > the number of columns
             * we have to make a new one
             */
            if (i > columns.size()) {
                // Parameter indexes are 1-based and map to column index i-1. When i lies beyond
                // the next free index, each missing slot before it gets one shared DummyColumn,
                // which is not resized. For example, with one column and i = 4, slots 1 and 2
                // receive the placeholder and the new column is added at index 3.
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c =
                    new VarCharColumn(); // *don't* change the type
                // New columns are sized to the current capacity, so slot batch_pos exists even
                // when a parameter first appears after some addBatch calls.
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            // An index that already holds a real column keeps its type; the value is handed to
            // that column's setter whatever setter the caller used.
            Column c = (Column) columns.get(i - 1);

            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                // A placeholder is replaced by a real column only while batch_pos is 0, that is,
                // on the first row. From the second row on, the value goes to the DummyColumn
                // object at that index.
                c = new VarCharColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            // The length is passed through unchanged; reading the stream is left to the column.
            c.setAsciiStream(batch_pos, x, length);
        }
    }

    public void setBigDecimal(int i, BigDecimal x)
        throws SQLException, ArrayIndexOutOfBoundsException {
        // A null value becomes a DECIMAL null, which createNull maps to a BigDecimalColumn with
        // precision and scale 0.
        if (null == x)
            setNull(i, Types.DECIMAL);
        else {
            // The scale of the incoming value decides the scale of a new column and may widen an
            // existing one below.
            int scale = x.scale();
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                // Precision is fixed at 36 whatever the value; only the scale follows the data.
                Column c = new BigDecimalColumn(36, scale); // max prec
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new BigDecimalColumn(36, scale); // max prec
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            // The scale only grows. A first value 1.5 (scale 1) followed by 2.125 (scale 3) leaves
            // the column at scale 3, and a later 3.1 keeps 3. The cast requires the column at i-1
            // to be a BigDecimalColumn, as created here, by setLong or by a DECIMAL, NUMERIC or
            // BIGINT null.
            int oldscale = ((BigDecimalColumn) c).GetScale();
            if (scale > oldscale)
                ((BigDecimalColumn) c).SetScale(scale);
            c.setBigDecimal(batch_pos, x);
        }
    }

    /**
     * Binary streams are not supported; the call always throws NotImplemented.
     */
    public void setBinaryStream(int i, InputStream x, int length)
        throws SQLException, ArrayIndexOutOfBoundsException {
        throw new NotImplemented(debug, "PreparedStatement.setBinaryStream(i,InputStream,int");
    }

    /**
     * Blob parameters are not supported; the call always throws NotImplemented.
     */
    public void setBlob(int i, Blob x) throws SQLException {
        throw new NotImplemented(debug, "PreparedStatement.setBlob(i,Blob)");
    }

    /**
     * Booleans are stored in a BoolColumn. There is no null branch because the primitive cannot be
     * null; setNull or setObject with null covers that case.
     */
    public void setBoolean(int i, boolean x) throws SQLException, ArrayIndexOutOfBoundsException {
        /*
         * if the current index > number of columns,
         * we have to make a new one
         */
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new BoolColumn();
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new BoolColumn();
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setBoolean(batch_pos, x);
    }

    /**
     * A byte is stored in a SmallDecimalColumn with precision 3 and scale 0; three digits cover
     * the byte range -128 to 127.
     */
    public void setByte(int i, byte x) throws SQLException, ArrayIndexOutOfBoundsException {
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new SmallDecimalColumn(3, 0);
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new SmallDecimalColumn(3, 0);
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setByte(batch_pos, x);
    }

    public void setBytes(int i, byte[] x) throws SQLException, ArrayIndexOutOfBoundsException {
        // Null arrays become CHAR nulls, which are VarCharColumns, while non-null arrays use a
        // CharColumn.
        if (null == x)
            setNull(i, Types.CHAR);
        else {
            /*
             * if the current index > number of columns
             * we have to make a new one
             */
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new CharColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);

            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new CharColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            // The bytes are stored as text: new String(x) decodes them with the platform default
            // charset before they reach the column's setString.
            c.setString(batch_pos, new String(x));
        }
    }

    /**
     * There is no null check here: a null reader is passed on to the column's setCharacterStream,
     * unlike setAsciiStream, which turns null into a CHAR null.
     */
    public void setCharacterStream(int i, Reader reader, int length)
        throws SQLException, ArrayIndexOutOfBoundsException {

        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new VarCharColumn();
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);
        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new VarCharColumn();
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setCharacterStream(batch_pos, reader, length);
    }

    /**
     * Clob parameters are not supported; the call always throws NotImplemented.
     */
    public void setClob(int i, Clob x) throws SQLException, ArrayIndexOutOfBoundsException {
        throw new NotImplemented(debug, "PreparedStatement.setClob(i,Clob)");
    }

    /**
     * Dates are stored in a DateColumn; a null date becomes a DATE null, which createNull also
     * maps to a DateColumn.
     */
    public void setDate(int i, Date x) throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.DATE);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new DateColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new DateColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setDate(batch_pos, x);
        }
    }

    /**
     * Chooses the same column as setDate(int,Date); the calendar is only handed to the column's
     * setter and does not affect which column is created.
     */
    public void setDate(int i, Date x, Calendar cal)
        throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.DATE);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new DateColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new DateColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setDate(batch_pos, x, cal);
        }
    }

    /**
     * Doubles are stored in a DoubleColumn; as a primitive, the value needs no null branch.
     */
    public void setDouble(int i, double x) throws SQLException, ArrayIndexOutOfBoundsException {

        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new DoubleColumn();
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new DoubleColumn();
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setDouble(batch_pos, x);
    }

    /**
     * Floats share the DoubleColumn class with setDouble; the float itself is passed to the
     * column's setFloat.
     */
    public void setFloat(int i, float x) throws SQLException, ArrayIndexOutOfBoundsException {
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new DoubleColumn();
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new DoubleColumn();
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setFloat(batch_pos, x);
    }

    /**
     * An int is stored in a DecimalColumn with precision 18 and scale 0, the same class setShort
     * uses, while setLong uses a BigDecimalColumn.
     */
    public void setInt(int i, int x) throws SQLException, ArrayIndexOutOfBoundsException {
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c = new DecimalColumn(18, 0);
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new DecimalColumn(18, 0);
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setInt(batch_pos, x);
    }

    public void setLong(int i, long x) throws SQLException, ArrayIndexOutOfBoundsException {
        /**
         * Let's use BigDecimal to be clear
         */
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            // Precision 20 with scale 0 covers the 19 digits of any long. Using a BigDecimalColumn
            // here lets a later setBigDecimal on the same index widen its scale.
            Column c = new BigDecimalColumn(20, 0);
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = new BigDecimalColumn(20, 0);
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setLong(batch_pos, x);
    }

    /**
     * The gap placeholders are added before createNull runs, so an unsupported sqltype throws
     * after the list may already have grown.
     */
    public void setNull(int i, int sqltype) throws SQLException, ArrayIndexOutOfBoundsException {
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            // put a new sqltype value
            Column c = (Column) this.createNull(sqltype);
            // The column returned by createNull is sized like any other new column so that slot
            // batch_pos exists.
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            c = (Column) this.createNull(sqltype);
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        // The slot batch_pos is marked null on whatever column sits at i-1, including an existing
        // column of another type than sqltype.
        c.setNull(batch_pos);
    }

    /**
     * Maps a JDBC type code to the column class used for nulls. INTEGER gets
     * BigDecimalColumn(19,0) where setInt uses DecimalColumn(18,0), SMALLINT gets
     * DecimalColumn(18,0), CHAR and VARCHAR both get VarCharColumn, and DECIMAL and NUMERIC get
     * precision and scale 0. TIME, BINARY and every unlisted code reach the default branch.
     */
    protected Object createNull(int sqltype) throws SQLException {
        Object result = null;
        switch (sqltype) {
            case Types.BIGINT :
                result = new BigDecimalColumn(20, 0);
                break;
            case Types.CHAR :
            case Types.VARCHAR :
                result = new VarCharColumn();
                break;
            case Types.BIT :
            case Types.BOOLEAN :
                result = new BoolColumn();
                break;
            case Types.DECIMAL :
            case Types.NUMERIC :
                result = new BigDecimalColumn(0, 0);
                break;
            case Types.DOUBLE :
            case Types.FLOAT :
                result = new DoubleColumn();
                break;
            case Types.INTEGER :
                result = new BigDecimalColumn(19, 0);
                break;
            case Types.SMALLINT :
                result = new DecimalColumn(18, 0);
                break;
            case Types.DATE :
                result = new DateColumn();
                break;
            case Types.TIMESTAMP :
                result = new TimestampColumn();
                break;
            default :
                // The message is the translated text followed by the numeric code; Types.TIME, for
                // example, gives the text followed by 92.
                throw new SQLException(Translator.Cannot_handle_datatype() + sqltype);
        }
        return result;
    }

    /**
     * typeName is ignored; only sqltype selects the column class.
     */
    public void setNull(int i, int sqltype, String typeName) throws SQLException {
        setNull(i, sqltype);
    }

    /**
     * setObject checks which of the object types is set and calls this type !
     * <br>setObject doesn't know the Types codes
     */
    public void setObject(int i, Object x) throws SQLException {
        // A null without a type keeps the type of an existing column at i-1 and marks slot
        // batch_pos null. Vector.get throws ArrayIndexOutOfBoundsException when i-1 is past the
        // end, and a VARCHAR null column is created instead.
        if (null == x) {
            Column value = null;
            try {
                /**
                 * if the parameter has a type, it can be set
                 */
                value = (Column) columns.get(i - 1);
                value.setNull(batch_pos);
            } catch (ArrayIndexOutOfBoundsException e) {
                /**
                 * but if it is not a parameter yet
                 * it has to have a type
                 */
                setNull(i, Types.VARCHAR);
            }
        } else if (x instanceof String) {
            // Each branch calls the matching typed setter, so the column class is the one that
            // setter chooses: a String leads to a VarCharColumn, an Integer to a DecimalColumn,
            // and so on.
            setString(i, (String) x);
        } else if (x instanceof java.math.BigDecimal) {
            setBigDecimal(i, (BigDecimal) x);
        } else if (x instanceof Boolean) {
            setBoolean(i, ((Boolean) x).booleanValue());
        } else if (x instanceof Date) {
            setDate(i, (Date) x);
        } else if (x instanceof Double) {
            setDouble(i, ((Double) x).doubleValue());
        } else if (x instanceof Float) {
            setFloat(i, ((Float) x).floatValue());
        } else if (x instanceof Integer) {
            setInt(i, ((Integer) x).intValue());
        } else if (x instanceof Long) {
            setLong(i, ((Long) x).longValue());
        } else if (x instanceof Short) {
            setShort(i, ((Short) x).shortValue());
        } else if (x instanceof Time) {
            setTime(i, (Time) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(i, (Timestamp) x);
        } else if (x instanceof Byte) {
            setByte(i, ((Byte) x).byteValue());
        } else if (x instanceof byte[]) {
            // A primitive byte array is stored as text through setBytes.
            setBytes(i, (byte[]) x);
        } else {
            // Any other class is rejected, for example Character, or a java.util.Date that is not
            // one of the java.sql date types.
            throw new NotImplemented(
                debug,
                Translator.Datatype_not_supported_in()
                    + "PreparedStatement.setObject(int,Object)");
        }
    }

    /**
     * setObject checks depending on targetType the targetType
     * and the dataType - if it doesn't exist, it throws an exception
     */
    public void setObject(int i, Object x, int targetType)
        throws SQLException, ArrayIndexOutOfBoundsException {
        // With a null value, targetType is used directly, so an unsupported code throws from
        // createNull.
        if (null == x)
            setNull(i, targetType);
        else if (x instanceof String)
            setString(i, x.toString());
        else if (x instanceof java.math.BigDecimal)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.math.BigDecimal) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    // The value is cut to a long first, so 0.5 gives longValue 0 and false, while
                    // 1.2 gives 1 and true.
                    if (0 == ((BigDecimal) x).longValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    setBigDecimal(i, (java.math.BigDecimal) x);
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.math.BigDecimal) x).doubleValue());
                    break;
                case Types.BIGINT :
                    // longValue drops the fraction, and values beyond the long range keep only
                    // their low 64 bits.
                    setLong(i, ((java.math.BigDecimal) x).longValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    // INTEGER and SMALLINT targets both go through setInt, so both end up in a
                    // DecimalColumn(18,0).
                    setInt(i, ((java.math.BigDecimal) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.math.BigDecimal) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "BigDecimal to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Boolean)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((Boolean) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    setBoolean(i, ((Boolean) x).booleanValue());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    // In every numeric target of this branch, true is stored as 1 and false as 0.
                    if (true == ((Boolean) x).booleanValue())
                        setBigDecimal(i, new java.math.BigDecimal(1));
                    else
                        setBigDecimal(i, new java.math.BigDecimal(0));
                    break;
                case Types.DOUBLE :
                    if (true == ((Boolean) x).booleanValue())
                        setDouble(i, (double) 1);
                    else
                        setDouble(i, (double) 0);
                    break;
                case Types.BIGINT :
                    if (true == ((Boolean) x).booleanValue())
                        setLong(i, (long) 1);
                    else
                        setLong(i, (long) 0);
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    if (true == ((Boolean) x).booleanValue())
                        setInt(i, (int) 1);
                    else
                        setInt(i, (int) 0);
                    break;
                case Types.FLOAT :
                    if (true == ((Boolean) x).booleanValue())
                        setFloat(i, (float) 1);
                    else
                        setFloat(i, (float) 0);
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Boolean to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Date)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    // The text comes from java.sql.Date.toString, in the yyyy-mm-dd form.
                    setString(i, ((java.util.Date) x).toString());
                    break;
                case Types.DATE :
                    setDate(i, (java.sql.Date) x);
                    break;
                case Types.TIMESTAMP :
                    // Converting to TIMESTAMP keeps the millisecond value of the date.
                    setTimestamp(i, new java.sql.Timestamp(((java.util.Date) x).getTime()));
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Date to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Double)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Double) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    // Both 0.0 and -0.0 compare equal to 0 and give false; NaN is not equal to 0
                    // and gives true.
                    if (0 == ((java.lang.Double) x).doubleValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.BIGINT :
                    // longValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
                    setLong(i, ((java.lang.Double) x).longValue());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    // BigDecimal.valueOf uses the shortest decimal form of the double, so 0.1
                    // keeps a scale of 1, and 1.0E7 gets scale 0, not -6.
                    BigDecimal d = BigDecimal.valueOf(((java.lang.Double) x).doubleValue());
                    // setScale(0) on a negative scale only appends zeros, so no rounding mode is
                    // needed; 1.0E7 is passed on as 10000000.
                    setBigDecimal(i, d.scale() < 0 ? d.setScale(0) : d);
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Double) x).doubleValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    // intValue truncates toward zero, and doubles outside the int range clamp to
                    // Integer.MIN_VALUE or Integer.MAX_VALUE.
                    setInt(i, ((java.lang.Double) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Double) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Double to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Float)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Float) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    if (0 == ((java.lang.Float) x).floatValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    // new BigDecimal(double) keeps the exact binary value of the widened float.
                    // 0.5f gives 0.5 with scale 1, while 0.1f gives a value with many digits, and
                    // that larger scale is then applied to the column by setBigDecimal.
                    setBigDecimal(i, new BigDecimal(((java.lang.Float) x).doubleValue()));
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Float) x).doubleValue());
                    break;
                case Types.BIGINT :
                    setLong(i, ((java.lang.Float) x).longValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    setInt(i, ((java.lang.Float) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Float) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Float to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Integer)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Integer) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    if (0 == ((java.lang.Integer) x).intValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    // new BigDecimal(int) has scale 0, so an Integer never raises a column's
                    // scale.
                    setBigDecimal(i, new BigDecimal(((java.lang.Integer) x).intValue()));
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Integer) x).doubleValue());
                    break;
                case Types.BIGINT :
                    setLong(i, ((java.lang.Integer) x).longValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    setInt(i, ((java.lang.Integer) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Integer) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Integer to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Long)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Long) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    if (0 == ((java.lang.Long) x).longValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.BIGINT :
                    setLong(i, ((java.lang.Long) x).longValue());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    setBigDecimal(i, new BigDecimal(((java.lang.Long) x).longValue()));
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Long) x).doubleValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    // intValue keeps only the low 32 bits of the long, so 4294967297L becomes 1.
                    setInt(i, ((java.lang.Long) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Long) x).floatValue());
                    break;
                case Types.TIMESTAMP :
                    // The long is read as milliseconds since the epoch for TIMESTAMP, DATE and
                    // TIME. The TIME case goes through setTime and so ends up in a
                    // TimestampColumn.
                    setTimestamp(i, new java.sql.Timestamp(((java.lang.Long) x).longValue()));
                    break;
                case Types.DATE :
                    setDate(i, new java.sql.Date(((java.lang.Long) x).longValue()));
                    break;
                case Types.TIME :
                    setTime(i, new java.sql.Time(((java.lang.Long) x).longValue()));
                    break;

                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Long to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Short)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Short) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    if (0 == ((java.lang.Short) x).longValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.BIGINT :
                    // shortValue is widened to long for setLong, so the value is kept exactly.
                    setLong(i, ((java.lang.Short) x).shortValue());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    setBigDecimal(i, new BigDecimal(((java.lang.Short) x).longValue()));
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Short) x).doubleValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    setInt(i, ((java.lang.Short) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Short) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Short to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Time)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.sql.Time) x).toString());
                    break;
                case Types.TIMESTAMP :
                    // Time values accept only CHAR, VARCHAR and TIMESTAMP as targets; the
                    // timestamp keeps the time's millisecond value.
                    setTimestamp(i, new java.sql.Timestamp(((java.sql.Time) x).getTime()));
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Time to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Timestamp)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.sql.Timestamp) x).toString());
                    break;
                case Types.DATE :
                    // The java.sql.Date built here keeps the full millisecond value, including the
                    // time of day, before it reaches setDate.
                    setDate(i, new java.sql.Date(((java.sql.Timestamp) x).getTime()));
                    break;
                case Types.TIMESTAMP :
                    setTimestamp(i, (java.sql.Timestamp) x);
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Timestamp to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Byte)
            switch (targetType) {
                case Types.CHAR :
                case Types.VARCHAR :
                    setString(i, ((java.lang.Byte) x).toString());
                    break;
                case Types.BIT :
                case Types.BOOLEAN :
                    // Any nonzero byte gives true; only 0 gives false.
                    if (0 == ((java.lang.Byte) x).byteValue())
                        setBoolean(i, false);
                    else
                        setBoolean(i, true);
                    break;
                case Types.BIGINT :
                    setLong(i, ((java.lang.Byte) x).longValue());
                    break;
                case Types.DECIMAL :
                case Types.NUMERIC :
                    setBigDecimal(i, new BigDecimal(((java.lang.Byte) x).longValue()));
                    break;
                case Types.DOUBLE :
                    setDouble(i, ((java.lang.Byte) x).doubleValue());
                    break;
                case Types.INTEGER :
                case Types.SMALLINT :
                    setInt(i, ((java.lang.Byte) x).intValue());
                    break;
                case Types.FLOAT :
                    setFloat(i, ((java.lang.Byte) x).floatValue());
                    break;
                default :
                    throw new NotImplemented(
                        debug,
                        Translator.Conversion_form() + "Byte to " + getSQLTypeName(targetType));
            }
        else if (x instanceof Byte[]) {
            // Boxed Byte[] arrays are rejected with a conversion message naming the target type; a
            // primitive byte[] does not match here and reaches the final branch.
            throw new NotImplemented(
                debug,
                Translator.Conversion_form() + "Byte[] to " + getSQLTypeName(targetType));
        } else
            throw new NotImplemented(
                debug,
                Translator.Datatype_not_supported_in() + "PreparedStatement.setObject(int,Object,int)");
    }

    /**
     * The overload that takes a scale is not supported; the call always throws NotImplemented.
     */
    public void setObject(int i, Object x, int targetType, int scale)
        throws SQLException, ArrayIndexOutOfBoundsException {
        throw new NotImplemented(debug, "PreparedStatement.setObject(int,Object,int,int)");
    }

    /**
     * Ref parameters are not supported; the call always throws NotImplemented.
     */
    public void setRef(int i, Ref x) throws SQLException, ArrayIndexOutOfBoundsException {
        throw new NotImplemented(debug, "PreparedStatement.setRef");
    }

    public void setShort(int i, short x) throws SQLException, ArrayIndexOutOfBoundsException {
        // if the current index > number of columns
        // we have to make a new one
        if (i > columns.size()) {
            if (i > columns.size() + 1) {
                DummyColumn c = new DummyColumn();
                // fill the gaps with dummys
                for (int j = columns.size(); j < i - 1; j++)
                    columns.add(j, c);
            }
            Column c =
                new DecimalColumn(
                    18,
                    0); // a DecimalColumn is used for short, not a SmallDecimalColumn
            c.resize(this.capacity);
            columns.add(i - 1, c);
        }
        Column c = (Column) columns.get(i - 1);

        // change the current column to the correct type
        if ((0 == batch_pos) && c instanceof DummyColumn) {
            // Like setInt, a short is stored with precision 18 and scale 0, both for a new index
            // and for a replaced placeholder.
            c = new DecimalColumn(18, 0);
            c.resize(this.capacity);
            columns.set((i - 1), c);
        }
        c.setShort(batch_pos, x);
    }

    public void setString(int i, String x) throws SQLException, ArrayIndexOutOfBoundsException {
        // A null string becomes a CHAR null, which createNull maps to VarCharColumn, the same
        // class used for non-null strings.
        if (null == x)
            setNull(i, Types.CHAR);
        else {
            // if the current index > number of columns
            // we have to make a new one
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    // fill the gaps with dummys
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new VarCharColumn(); // we are not taking the string length, nor do we throw an
                // exception here if the string is too long
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);

            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                // for server update, we have to use VarChar
                c = new VarCharColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            // On an existing column of another type, the string is handed to that column's
            // setString, so that column's conversion rules apply.
            c.setString(batch_pos, x);
        }
    }

    /**
     * Times are stored in a TimestampColumn, and a null time becomes a TIMESTAMP null, so both
     * paths use the same column class.
     */
    public void setTime(int i, Time x) throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.TIMESTAMP);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new TimestampColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new TimestampColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setTime(batch_pos, x);
        }
    }

    /**
     * Chooses the same TimestampColumn as setTime(int,Time); the calendar is passed only to the
     * column's setTime.
     */
    public void setTime(int i, Time x, Calendar cal)
        throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.TIMESTAMP);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new TimestampColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new TimestampColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setTime(batch_pos, x, cal);
        }
    }

    /**
     * Timestamps use a TimestampColumn for new indexes, replaced placeholders and nulls alike.
     */
    public void setTimestamp(int i, Timestamp x)
        throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.TIMESTAMP);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new TimestampColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new TimestampColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setTimestamp(batch_pos, x);
        }
    }

    /**
     * Same column choice as setTimestamp(int,Timestamp); the calendar only reaches the column's
     * setter.
     */
    public void setTimestamp(int i, Timestamp x, Calendar cal)
        throws SQLException, ArrayIndexOutOfBoundsException {
        if (null == x)
            setNull(i, Types.TIMESTAMP);
        else {
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new TimestampColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);
            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new TimestampColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            c.setTimestamp(batch_pos, x, cal);
        }
    }

    /**
     * setUnicodeStream sends the stream as a varchar
     */
    public void setUnicodeStream(int i, java.io.InputStream x, int length)
        throws SQLException, ArrayIndexOutOfBoundsException {
        // A null stream becomes a CHAR null, which createNull maps to a VarCharColumn, matching
        // the non-null path.
        if (null == x) {
            setNull(i, Types.CHAR);
        } else {
            /**
             * if the current index > number of columns
             * we have to make a new one
             */
            if (i > columns.size()) {
                if (i > columns.size() + 1) {
                    DummyColumn c = new DummyColumn();
                    for (int j = columns.size(); j < i - 1; j++)
                        columns.add(j, c);
                }
                Column c = new VarCharColumn();
                c.resize(this.capacity);
                columns.add(i - 1, c);
            }
            Column c = (Column) columns.get(i - 1);

            // change the current column to the correct type
            if ((0 == batch_pos) && c instanceof DummyColumn) {
                c = new VarCharColumn();
                c.resize(this.capacity);
                columns.set((i - 1), c);
            }
            // The length is passed through; decoding the stream is left to the column's
            // setUnicodeStream.
            c.setUnicodeStream(batch_pos, x, length);
        }
    }

    /**
     * The call is logged when debugging is on, then always fails with NotImplemented.
     */
    public void setURL(int i, URL url) throws SQLException, ArrayIndexOutOfBoundsException {
        if (debug != null)
            debug.log("setURL(" + i + "," + url + ")");
        throw new NotImplemented(debug, "setURL(int i,URL u)");
    }

    /**
     * Sends the handle as four little-endian bytes with request code 18 through communication,
     * whose reply is not kept. For example, handle 258 (0x102) gives the bytes {2, 1, 0, 0}.
     */
    private void closePreparedHandle() throws SQLException {
        execStatus = new ExecutionStatus();
        // Negative handles, including the -1 left after a failed prepare or a previous close, send
        // nothing.
        if (handle >= 0) {
            byte[] array = new byte[4];
            array[3] = (byte) (handle >> 24);
            array[2] = (byte) (handle >> 16);
            array[1] = (byte) (handle >> 8);
            array[0] = (byte) handle;
            log("Closing prepared handle " + handle);
            // use communication because we don't need the results array
            connection.communication(array, (byte) 18, execStatus);
        }
        // Resetting to -1 means a second call sends no request.
        handle = -1;
    }

    /**
     * Result sets in the current results array are closed first, then the prepared handle is
     * released. Both steps are skipped when results is null, and any exception is swallowed so
     * close never throws.
     */
    public void close() {
        log(
            "EXAPreparedStatement.close() for statement ID: "
                + MyStatementID
                + ", handle: "
                + handle);
        try {
            if (results != null) {
                // If closeResultSets throws, closePreparedHandle is not reached and the handle
                // keeps its value.
                closeResultSets(results);
                closePreparedHandle();
            }
        } catch (Exception e) {
            // just to be sure we don't throw an exception on a close
        }
    }
}
